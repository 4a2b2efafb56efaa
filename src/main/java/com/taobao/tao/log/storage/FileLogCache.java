/*
 * Buffers log entries in memory and writes them as encrypted, length-prefixed records to an
 * assist_data .tlog file in the log directory. enqueue opens the file on first use and adds
 * entries under both an entry count and a byte cap, evicting the eldest first; an F-level entry or
 * a direct flush call writes out the whole buffer and empties it. flush also starts a new file
 * once the expiry time passes or the file reaches its size limit, and sends D-level entries with
 * arguments to separate files in the memory directory.
 */
package com.taobao.tao.log.storage;

import android.text.TextUtils;

import com.taobao.tao.log.Encryptor;
import com.taobao.tao.log.LogFileHeader;
import com.taobao.tao.log.LogEntry;
import com.taobao.tao.log.LogConfig;
import com.taobao.tao.log.LogFileUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

/**
 * 
 * Buffers log entries in memory and writes them to log files
 *
 * {@hide}
 */
public class FileLogCache {
	
	private static FileLogCache instance = new FileLogCache();
	
	/**
	 * With head and tail stepping modulo this value, the buffer reports full after 300 entries, so
	 * the 301st add evicts the eldest.
	 */
	private static int capacity = 300;			// number of log entries in buffer
	private List<LogEntry> entries = new ArrayList<LogEntry>(capacity);
	private StringBuilder lineBuilder = new StringBuilder(512);
	private StringBuilder formatBuilder = new StringBuilder(512);
	private Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
	
	/**
	 * Byte cap of 300 * 1024 = 307200; a single entry longer than this is dropped, otherwise
	 * eldest entries are evicted until the new one fits.
	 */
	private static int maxBufferBytes = 300 * 1024;		// max bytes allowed 
	private int cachedBytes = 0;						// current cached bytes
	
	/**
	 * head and tail only count removals and additions modulo capacity; the entries list itself
	 * stays in insertion order with the eldest at index 0.
	 */
	private boolean full = false;			// if log entries are full	
	private int head = 0;					// head pointer
	private int tail = 0;					// tail pointer
	
	private File file;						// current log file
	private FileOutputStream fileOut;		// file output stream
	private BufferedOutputStream bufferedOut;	// buffered output stream
	/**
	 * Time after which flush starts a new file; -1 until openFile sets it.
	 */
	private long expireTime = -1;
	/**
	 * Read in openFile; a negative value keeps the cache closed, and flush recreates the file once
	 * it reaches this size.
	 */
	private static long maxFileSize;
	
	private boolean opened = false;			// is the file opened ?

	
	private FileLogCache(){
		
	}
	
	public static FileLogCache getInstance(){
		return instance;
	}
	
	
	/**
	 * open file
	 */
	private boolean openFile() {
		// Does work only until a file opens; afterwards it returns true without touching the disk,
		// and a failure leaves opened false so the next call retries.
		if (!opened) {
			try {
				maxFileSize = LogFileUtils
						.getMaxFileSize(LogConfig.getContext());
				if (maxFileSize < 0) {
					return false;
				}
				String fileName = "assist_data_" + LogFileUtils.getFileSuffix()
						+ ".tlog";
				File logDir = new File(LogConfig.getLogDir());
				file = new File(logDir, fileName);
				if (!logDir.exists()) {
					logDir.mkdirs();
				}
				// Only a newly created file gets the header and triggers trimming of assist_data
				// files with limit 3; an existing file is appended to as it is.
				if (!file.exists()) {
					file.createNewFile();
					fileOut = new FileOutputStream(file, true);
					bufferedOut = new BufferedOutputStream(fileOut);
					
					// write head
					bufferedOut.write(LogFileUtils.getFileHeader());

					// manage log directory
					LogFileUtils.trimLogFiles(LogConfig.getLogDir(), "assist_data", 3);
				} else {
					fileOut = new FileOutputStream(file, true);
					bufferedOut = new BufferedOutputStream(fileOut);
				}
				expireTime = LogFileUtils.getExpireTime();
				opened = true;
			} catch (Exception e) {
				e.printStackTrace();
				opened = false;
			}
		}
		return opened;
	}
	
	
	/**
	 * add one log entry to buffer
	 * too old entries will be removed from buffer
	 * @param entry
	 */
	public void enqueue(LogEntry entry) {
		// Nothing is buffered until the file can be opened.
		if (!openFile()) {
			return;
		}
		if (entry != null) {
			addToBuffer(entry);
			// Level name F forces an immediate flush, so such an entry reaches disk together with
			// everything buffered before it.
			if (entry.level.getName().equals("F")) {
				flush();
			}
		}
	}
	
	/**
	 * write the given entry to the buffer based on FIFO policy
	 * @param entry
	 */
	private void addToBuffer(LogEntry entry) {
		if (entry != null) {
			try {
				if (entry.length > maxBufferBytes) {
					return;
				}
				// Example: cachedBytes 307000 plus a 500-byte entry exceeds 307200, so the eldest
				// entry is removed and the add is retried, repeating until it fits.
				if (full || cachedBytes + entry.length >maxBufferBytes) {
					// remove the eldest log data to cache it
					LogEntry last = entries.remove(0);
					head = (head + 1) % capacity;
					cachedBytes -= last.length;
					full = false;
					addToBuffer(entry);
				} else {
					cachedBytes += entry.length;
					entries.add(entry);
					tail = (tail + 1) % capacity;
					// After 300 adds with no removal, tail wraps back to head and marks the buffer
					// full.
					if (head == tail) {
						full = true;
					} else {
						full = false;
					}
				}
			} catch (Exception e) {

			}
		}
	}
	
	/**
	 * flush-to-disk
	 */
	public boolean flush() {
		try {
			if (!opened) {
				return false;
			}
			Encryptor encryptor = LogConfig.getEncryptor();
			long curTime = System.currentTimeMillis();
			// Once expireTime has passed, the current file is closed and a new one named by the
			// current suffix is started with a header before any entry is written.
			if (expireTime < curTime) {
				if (bufferedOut != null) {
					bufferedOut.close();
					fileOut.close();
				}
				String fileName = "assist_data_" + LogFileUtils.getFileSuffix()
						+ ".tlog";
				file = new File(LogConfig.getLogDir(), fileName);
				file.createNewFile();
				fileOut = new FileOutputStream(file, true);
				bufferedOut = new BufferedOutputStream(fileOut);
				
				// write head
				bufferedOut.write(LogFileUtils.getFileHeader());

				// manage log directory
				LogFileUtils.trimLogFiles(LogConfig.getLogDir(), "assist_data", 3);
				expireTime = LogFileUtils.getExpireTime();
			}
			// The loop runs only when an encryptor is set; the buffer is cleared afterwards either
			// way.
			for (int i = 0; i < entries.size() && encryptor != null; i++) {
				LogEntry entry = entries.get(i);
				if (entry != null) {
					// D entries with arguments go to their own memory files instead of the main
					// file; D entries without arguments are skipped.
					if (entry.level.getName().equals("D")) {
						if (entry.args != null) {
							writeMemoryEntry(entry);
						}
					} else {
						String line = format(entry);
						if (line != null) {
							byte[] rawData = line.getBytes();
							byte[] data = encryptor.encrypt(rawData);
							if (data != null) {
								// Each record is a length prefix from intToBytes followed by the
								// encrypted line.
								byte[] length = LogFileUtils
										.intToBytes(data.length);
								// A file that has reached maxFileSize is deleted and recreated
								// with a fresh header, so its earlier records are replaced.
								if (file != null && file.length() >= maxFileSize) {
									bufferedOut.close();
									fileOut.close();
									file.delete();
									file.createNewFile();
									fileOut = new FileOutputStream(file, true);
									bufferedOut = new BufferedOutputStream(
											fileOut);
									
									//write header
									bufferedOut.write(LogFileUtils.getFileHeader());
									

									// manage log directory
									LogFileUtils.trimLogFiles(LogConfig.getLogDir(),
											"assist_data", 3);

								}
								bufferedOut.write(length);
								bufferedOut.write(data);
								// Flushing after each record keeps file.length() current for the
								// size check above.
								bufferedOut.flush();
							}
						}
					}
				}
			}
			// Resets to the empty state that the head, tail and full bookkeeping expects.
			entries.clear();
			cachedBytes = 0;
			tail = 0;
			head = 0;
			full = false;
			return true;
		} catch (Exception e) {
			return false;
		}

	}
	
	/**
	 * make sure that the fold contains only limited files some would be delete if the number exceed the maximum
	 */
	private void trimDirectory(String path) {
		if (path != null) {
			File dir = new File(path);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File[] results = dir.listFiles();
			// At 10 or more directory entries, one oldest file is deleted before the new one is
			// added.
			if (results.length >= 10) {
				int index = findOldest(results);
				if (index >= 0) {
					results[index].delete();
				}
			}
		}
	}
	
	/**
	 *	write a log entry to its own file in the memory data directory
	 * @param entry
	 */
	private void writeMemoryEntry(LogEntry entry) {
		if (entry != null) {
			try {
				File memoryFold = new File(LogConfig.getMemoryDir());
				trimDirectory(LogConfig.getMemoryDir());

				// The name combines the current time and the file suffix; if createNewFile returns
				// false, as when the name exists, the entry is skipped.
				File file = new File(memoryFold, "memory_data"
							+ System.currentTimeMillis() + "_"
							+ LogFileUtils.getFileSuffix() + ".tlog");
				if (file.createNewFile()) {
					FileOutputStream fileOut = new FileOutputStream(file);
					BufferedOutputStream bufferedOut = new BufferedOutputStream(
							fileOut);
					// The finally block closes both streams even when writing or encrypting fails.
					try {
					
					//write header
					bufferedOut.write(LogFileUtils.getFileHeader());
					
					String line = format(entry);
					byte[] rawData = line.getBytes();
					byte[] data = LogConfig.getEncryptor().encrypt(rawData);
					if (data != null) {
						byte[] length = LogFileUtils.intToBytes(data.length);
						bufferedOut.write(length);
						bufferedOut.write(data);
						bufferedOut.flush();
					}
					} finally {
						bufferedOut.close();
						fileOut.close();
					}
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * find the oldest file
	 */
	private int findOldest(File[] files) {
		if (files != null && files.length > 0) {
			int index = 0;
			File temp = files[0];
			for (int i = 1; i < files.length; i++) {
				File t = files[i];
				// Keeps the smallest lastModified, and on ties the earlier index wins; times 5, 3,
				// 3 give index 1.
				if (temp.lastModified() - t.lastModified() > 0) {
					temp = t;
					index = i;
				}
			}
			return index;
		}
		return -1;
	}
	
	/**
	 * format entry to single log line
	 * @param entry
	 */
	private String format(LogEntry entry) {
		// Line layout: trace id, time, level, pid,tid, tag and message, each after a
		// FIELD_SEPARATOR except the first, then LINE_END; any exception returns null.
		String line = null;
		if (entry != null) {
			try {
				lineBuilder.setLength(0);
				
				// trace id
				if (entry.trace != null) {
					lineBuilder.append(entry.trace.getId());
				}
				
				// timestamp
				lineBuilder.append(LogFileHeader.FIELD_SEPARATOR);
				lineBuilder.append(entry.time);

				// level
				lineBuilder.append(LogFileHeader.FIELD_SEPARATOR);
				lineBuilder.append(entry.level);
				
				// thread id
				lineBuilder.append(LogFileHeader.FIELD_SEPARATOR);
				lineBuilder.append(entry.processId);
				lineBuilder.append(",");
				lineBuilder.append(entry.threadId);
				
				// tag
				lineBuilder.append(LogFileHeader.FIELD_SEPARATOR);
				lineBuilder.append(entry.tag);

				// message
				lineBuilder.append(LogFileHeader.FIELD_SEPARATOR);
				if (TextUtils.isEmpty(entry.format)) {
					// Without a format string the args are joined by single spaces, so {a, 1}
					// gives "a 1".
					if (entry.args != null) {
						for (int i = 0; i < entry.args.length; i++) {
							lineBuilder.append(entry.args[i]);
							if (i != entry.args.length - 1) {
								lineBuilder.append(" ");
							}
						}
					}
				} else {
					// The formatter appends into formatBuilder, so it is emptied first or earlier
					// messages would repeat in this line.
					formatBuilder.setLength(0);
					lineBuilder.append(formatter.format(entry.format, entry.args).toString());
				}
				
				// new line
				lineBuilder.append(LogFileHeader.LINE_END);
				line = lineBuilder.substring(0);
			} catch (Exception e) {
			}

		}
		return line;
	}

}
