/*
 * Hands log entries from caller threads to one background HandlerThread, which turns each entry
 * into a delimited text line and sends it to a file writer, to the realtime uploader or to a
 * file-based cache. write() starts the thread through init() on first use, adds the entry's length
 * to queueSize and posts a message whose code picks the destination. The handler subtracts that
 * length again for file and upload entries, so isOverLimit() reports bytes still waiting. flush()
 * posts a flush at the front of the queue, and stop() quits the looper and closes the writer,
 * which the handler creates lazily on the first file write.
 */
package com.taobao.tao.log.cache;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.pnf.dex2jar0;
import com.taobao.tao.log.LogConfig;
import com.taobao.tao.log.LogEntry;
import com.taobao.tao.log.LogFileHeader;
import com.taobao.tao.log.LogFileUtils;
import com.taobao.tao.log.TLogFileSaveStrategy;
import com.taobao.tao.log.storage.FileLogCache;
import com.taobao.tao.log.upload.RealtimeUploader;
import com.taobao.tao.log.upload.UploadManager;

import java.util.Formatter;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class LogCache {

	private static AtomicInteger counter = new AtomicInteger();

	private HandlerThread handlerThread;

	private Handler handler;

	private volatile boolean started = false;

	private LogFileManager writer;

	/**
	 * Running total of entry.length values; write() adds to it and the handler subtracts from it,
	 * and isOverLimit() compares it with maxQueueSize.
	 */
	private long queueSize = 0;

	/**
	 * 1024 * 500 = 512000, the queueSize above which isOverLimit() returns true.
	 */
	private long maxQueueSize = 1024 * 500;

	/**
	 * Reused by every formatMessage call, which runs on the handler thread.
	 */
	private StringBuilder logBuilder;

	private static LogCache INSTANCE = new LogCache();

	// 格式化字符串相关
	private StringBuilder formatBuilder = new StringBuilder(512);
	/**
	 * The Formatter appends into formatBuilder, so formatMessage clears formatBuilder before each
	 * use or earlier output would be repeated.
	 */
	private Formatter formatter = new Formatter(formatBuilder,
			Locale.getDefault());

	/**
	 * Starting priority of the handler thread; message code 5 can change it later.
	 */
	private int threadPriority = Process.THREAD_PRIORITY_LOWEST;

	private LogCache() {
		logBuilder = new StringBuilder(512);
	}

	public static LogCache getInstance() {
		return INSTANCE;
	}

	/**
	 * Builds "level, time, module, pid,tid, tag, message" joined by LogFileHeader.SEPARATOR and
	 * ended by LINE_END; a null level leaves its field empty. Returns null for a null entry or
	 * when any step throws.
	 */
	private String formatMessage(LogEntry entry) {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		String str = null;
		if (entry != null) {
			try {
				logBuilder.setLength(0);
				if (entry.level != null) {
					logBuilder.append(entry.level.getName());
				}
				logBuilder.append(LogFileHeader.SEPARATOR);
				logBuilder.append(entry.time);
				logBuilder.append(LogFileHeader.SEPARATOR);
				logBuilder.append(entry.module);
				logBuilder.append(LogFileHeader.SEPARATOR);
				logBuilder.append(entry.processId);
				logBuilder.append(",");
				logBuilder.append(entry.threadId);
				logBuilder.append(LogFileHeader.SEPARATOR);
				logBuilder.append(entry.tag);
				logBuilder.append(LogFileHeader.SEPARATOR);
				// With no format string the args are joined by single spaces, e.g. args {"a", 1}
				// give "a 1"; otherwise the args are applied to the format string.
				if (TextUtils.isEmpty(entry.format))
					for (int i = 0; entry.args != null && (i < entry.args.length); i++) {
						logBuilder.append(entry.args[i]);
						if (i != entry.args.length - 1)
							logBuilder.append(" ");

					}
				else {
					// 优化GC
					formatBuilder.setLength(0);
					logBuilder.append(formatter.format(entry.format, entry.args)
							.toString());
				}
				logBuilder.append(LogFileHeader.LINE_END);
				// substring(0) copies the text out, so clearing logBuilder on the next call does
				// not change the returned string.
				str = logBuilder.substring(0);
			} catch (Exception e) {
			}
		}
		return str;
	}

	public void init() {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		// Holding the lock and checking started makes repeated or concurrent init() calls create
		// only one thread.
		synchronized (this) {
			if (!started) {
				handlerThread = new HandlerThread("LogCache", threadPriority);
				handlerThread.start();
				handler = new Handler(handlerThread.getLooper()) {
					@Override
					public void handleMessage(Message msg) {
						dex2jar0.b(dex2jar0.a() ? 1 : 0);
						// Message codes: 1 writes to the log file, 2 flushes, 3 rotates the file,
						// 4 sends to the realtime uploader, 5 sets the thread priority from arg1,
						// and 9 passes the entry to FileLogCache.
						switch (msg.what) {
						case 1: {
							LogEntry entry = (LogEntry) msg.obj;
							// The length is subtracted before formatting, so an entry that fails
							// to format still frees its share of the limit.
							queueSize -= entry.length;
							if (LogConfig.isDebug()) {
								Log.v("TLog.LogCache",
										"The deal message length is : "
												+ entry.length
												+ "  and the messageQueue size is : "
												+ queueSize);
							}
							String formatMsg = formatMessage(entry);
							if (formatMsg != null) {
								if (writer != null) {
									writer.write(formatMsg);
								} else {
									// The writer opens on the first file write; under the MOREFILE
									// strategy it reuses the per-process file name stored in
									// default SharedPreferences, otherwise it asks for a new path.
									String curFileName = null;
									if (LogConfig.getFileSaveStrategy() == TLogFileSaveStrategy.MOREFILE) {
										SharedPreferences preferences = PreferenceManager
												.getDefaultSharedPreferences(LogConfig
														.getContext());
										String processFileKey = "tlog_current_file_name"
												+ LogFileUtils.getProcessSuffix(LogConfig
														.getContext());
										curFileName = preferences.getString(
												processFileKey, null);
										if (LogConfig.isDebug()) {
											Log.i("TLog.LogCache",
													"The preFileName is : "
															+ curFileName);
										}
									}
									if (TextUtils.isEmpty(curFileName)) {
										writer = new LogFileManager(
												LogFileUtils.getNewFilePath(
														LogConfig.getContext(), null));
									} else
										writer = new LogFileManager(curFileName);
									if (writer.open()) {
										writer.write(formatMsg);
									} else {
										// If the file cannot be opened the looper quits, the
										// thread ends, and later write() and flush() calls find it
										// dead and post nothing.
										handler.getLooper().quit();
									}
								}
							}
							break;

						}
						case 2: // 同步缓冲区日志
							if (writer != null) {
								writer.flush();
								// UploadManager is told whether a writer existed to flush.
								UploadManager.getInstance(LogConfig.getContext()).onLogFlushed(true);
							} else {
								UploadManager.getInstance(LogConfig.getContext()).onLogFlushed(false);
							}

							break;
						case 3:
							if (writer != null) {
								writer.rotateFile();
							}
							break;
						case 4: {
							// 实时上传
							LogEntry entry = (LogEntry) msg.obj;
							if (entry != null) {
								queueSize -= entry.length;
								String formatMsg = formatMessage(entry);
								if (formatMsg != null) {
									RealtimeUploader.getInstance().addLog(
											formatMsg);
								}
							}
							break;
						}
						case 5: {
							try {
								// arg1 carries the new priority; a value Process rejects is caught
								// and printed.
								int threadPriority = msg.arg1;
								Process.setThreadPriority(
										handlerThread.getThreadId(),
										threadPriority);
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							}

							break;
						}
						case 9: {
							LogEntry logEntry = (LogEntry) msg.obj;
							FileLogCache.getInstance().enqueue(logEntry);
							break;
						}
						}

					}
				};
				// started is volatile and set only after handler is assigned, so a thread that
				// sees it true also sees the handler.
				started = true;
			}
		}
	}

	/**
	 * 增加到缓存中
	 * 
	 * @param entry
	 */
	public void write(LogEntry entry, String type) {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);

		// Starts the thread on demand and returns quietly if it still is not running; type must be
		// non-null because equals is called on it.
		if (!started) {
			init();
		}
		if (!started)
			return;
		if (entry == null)
			return;

		queueSize += entry.length;

		if (type.equals("normal")) {
			counter.incrementAndGet();
			Message msg = handler.obtainMessage();
			msg.obj = entry;
			if (LogConfig.isDebug()) {
				Log.v("TLog.LogCache", "the message length is : " + entry.length
						+ "   and the messageQueue size is : " + queueSize);
			}
			// When the uploader's interval has elapsed the entry goes to the file (code 1);
			// otherwise it goes to realtime upload (code 4).
			if (RealtimeUploader.getInstance().isBlocked()) {
				if (handler.getLooper().getThread().isAlive()) {
					msg.what = 1;
					handler.sendMessage(msg);
				}
			} else {
				if (handler.getLooper().getThread().isAlive()) {
					msg.what = 4;
					handler.sendMessage(msg);
				}
			}
		} else {
			Message msg = handler.obtainMessage();
			msg.obj = entry;
			if (handler.getLooper().getThread().isAlive()) {
				msg.what = 9;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * 缓存队列大小是否超过上限
	 * 
	 * @return 超过上限时为true，否则为false
	 */
	public boolean isOverLimit() {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		return queueSize > maxQueueSize;
	}

	/**
	 * Could stop the cache , should start it again
	 */
	public void stop() {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		// Pending file writes are removed first, and quitting the looper drops what is left; the
		// writer is then closed from the caller's thread.
		started = false;
		if (handler != null) {
			handler.removeMessages(1);
			handler.getLooper().quit();
		}
		if (writer != null) {
			writer.close();
			writer = null;
		}
	}

	/**
	 * 同步缓冲区日志
	 */
	public void flush() {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		if (handler != null
				&& handler.getLooper().getThread().isAlive()) {
			Message msg = handler.obtainMessage();
			msg.what = 2;
			// Placed at the front so the flush runs before entries already queued.
			handler.sendMessageAtFrontOfQueue(msg);
		}
	}

}
