/*
 * Manages one log file on disk that entries are appended to in encrypted, length-prefixed blocks.
 * open() picks or creates the file, checks its five-byte header and positions the channel at the
 * end. write() gathers entry bytes in a 51200-byte heap buffer; when the next entry will not fit,
 * it encrypts the buffered bytes and hands the framed block to writeBytes(). writeBytes() moves to
 * a new file when the single-file expiry has passed or the file has reached maxFileSize, and each
 * new file gets a header from writeHeader(). open() must succeed before write(), flush() or
 * rotateFile(), because the buffer and channel are created there.
 */
package com.taobao.tao.log.cache;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.pnf.dex2jar0;
import com.taobao.tao.log.LogConfig;
import com.taobao.tao.log.LogFileHeader;
import com.taobao.tao.log.LogFileUtils;
import com.taobao.tao.log.MonitorReporter;
import com.taobao.tao.log.TLogFileSaveStrategy;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class LogFileManager {
	/**
	 * Always replaced together with randomAccessFile and currentFile whenever another file is
	 * opened.
	 */
	private FileChannel fileChannel;
	private RandomAccessFile randomAccessFile;
	private File currentFile;
	private String filePath;
	/**
	 * Holds plaintext entries that are not yet written; position() is the pending byte count, and
	 * rewind() sets it back to 0 so the array is reused.
	 */
	private ByteBuffer buffer;
	/**
	 * Static, so it is shared by every instance and reset by each call to open().
	 */
	private static long maxFileSize;

	protected LogFileManager(String filePath) {
		this.filePath = filePath;
	}

	protected boolean open() {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		boolean isSuccess = true;
		if (TextUtils.isEmpty(filePath)) {
			return false;
		}
		try {
			// When the configured size is 0 or less, open() fails before the buffer is allocated,
			// so a later write() on this instance would find no buffer.
			maxFileSize = LogFileUtils.getMaxFileSize(LogConfig.getContext());
			if(maxFileSize<=0)
				return false;
			//50KB的缓存，缓存满后统一写入
			buffer = ByteBuffer.allocate(51200);
			currentFile = new File(filePath);
			if (currentFile.exists()) {
				int i;		
				FileInputStream fis=new FileInputStream(currentFile);
				BufferedInputStream bis=new BufferedInputStream(fis);
				// A read can return fewer than five bytes; slots it does not fill stay 0, so a
				// file with only the four magic bytes fails the check on the fifth byte.
				byte[] b=new byte[5];
				bis.read(b);			
				boolean empty = false;				
				// The first four bytes must equal MAGIC and the fifth must equal 4. Every path
				// through the loop closes both streams exactly once before it breaks.
				for(i=0; i<5; i++){
					if(i<5-1){
						if(LogFileHeader.MAGIC[i] != b[i]){
							empty = true;
							bis.close();
							fis.close();
							break;
						}
					}else{
						if(b[i]!=4){
							empty = true;
						}
						bis.close();
						fis.close();
						break;
					}
				}
				//文件头不符合定义的文件标准，清空文件
				if(empty){
					// An invalid file is deleted and recreated with a fresh header; unlike the
					// new-file branch below, history cleanup is not run here.
					currentFile.delete();
					if(createFile(currentFile)){
						randomAccessFile = new RandomAccessFile(currentFile, "rwd");
						fileChannel = randomAccessFile.getChannel();
						writeHeader(fileChannel);
					}else{
						return false;
					}
				}
				else {
					// Mode "rwd" makes each content write go synchronously to storage.
					randomAccessFile = new RandomAccessFile(currentFile, "rwd");
					fileChannel = randomAccessFile.getChannel();
					// 在原有文件后追加
					fileChannel.position(randomAccessFile.length());
				}
			} else {
				if(!createFile(currentFile)){
					return false;
				}
				//清理历史文件
				String fileName = currentFile.getName();
				if(!TextUtils.isEmpty(fileName)){
					fileName = LogFileUtils.getBaseName(fileName);
					// History cleanup is keyed by the base name of the file, not by its full path.
					LogFileUtils.cleanHistoryFiles(fileName);
				}	
				
				randomAccessFile = new RandomAccessFile(currentFile, "rwd");
				fileChannel = randomAccessFile.getChannel();
				writeHeader(fileChannel);
			}	
			
			// Under the multi-file strategy, the absolute path is stored under a key with a
			// per-process suffix, so each process records its own current file.
			if (LogConfig.getFileSaveStrategy() == TLogFileSaveStrategy.MOREFILE) {
				SharedPreferences editor = PreferenceManager
						.getDefaultSharedPreferences(LogConfig.getContext());
				SharedPreferences.Editor ed = editor.edit();
				if (currentFile != null) {
					ed.putString("tlog_current_file_name"
							+ LogFileUtils.getProcessSuffix(LogConfig.getContext()),
							currentFile.getAbsolutePath());
					ed.apply();
				}
			}

		}

		catch (IOException e) {
			isSuccess = false;
			e.printStackTrace();
		}
		

		return isSuccess;
	}
	
	/**
	 * Returns true only when the parent directory exists or is created and createNewFile() returns
	 * true; createNewFile() returns false when the file already exists.
	 */
	private boolean createFile(File currentFile){
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		boolean isSuccess = true;
		if(currentFile != null){
			File dir = currentFile.getParentFile();
			if(!dir.exists()){
				isSuccess = isSuccess & dir.mkdirs();
			}
			if(isSuccess){
				try {
					isSuccess  = isSuccess & currentFile.createNewFile();
					MonitorReporter.reportEvent("tlog_monitor_module", "file_create_successed", "");
				} catch (IOException e) {
					isSuccess = false;
					MonitorReporter.reportEvent("tlog_monitor_module", "file_create_failed", currentFile.getAbsolutePath(),  e.getMessage());
					e.printStackTrace();
				}
			}else {
				isSuccess = false;
				MonitorReporter.reportEvent("tlog_monitor_module", "file_create_failed", currentFile.getAbsolutePath(),  "Directory create failed");
			}
			
		}else {
			isSuccess = false;
		}
		return isSuccess;
	}

	public void write(String data) {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		// Empty or null strings are ignored, and with no encryptor set the entry is dropped before
		// it is buffered. getBytes() uses the platform default charset.
		if (!TextUtils.isEmpty(data)) {
			byte[] dataBytes = data.getBytes();
			if(LogConfig.getEncryptor() == null){
				return;
			}
			//日志长度超出缓存大小，直接写入文件，否则写入buffer
			if (buffer.position() + dataBytes.length <= buffer.array().length) {
				buffer.put(dataBytes);
			} else {
				byte[] bufferBytes = new byte[buffer.position()];
				System.arraycopy(buffer.array(), 0, bufferBytes, 0, buffer.position());
				byte[] finalBytes = LogConfig.getEncryptor().encrypt(bufferBytes);
				if(finalBytes != null){
					// Block framing is the ciphertext length from intToBytes() followed by the
					// ciphertext; flush() writes the same framing in two separate writes.
					byte[] srcLenBytes = LogFileUtils.intToBytes(finalBytes.length);
					byte[] dest = new byte[srcLenBytes.length + finalBytes.length];
					for(int i=0;i<srcLenBytes.length;i++){
						dest[i] = srcLenBytes[i];
					}
					for(int i=0;i<finalBytes.length;i++){
						dest[srcLenBytes.length+i] = finalBytes[i];
					}
					writeBytes(dest);
				}else{
					if(LogConfig.isDebug())
						Log.e("TLog.LogFileManager", "日志加密失败");
				}								
				((Buffer) buffer).rewind();
				
				// The position is now 0, so only an entry larger than 51200 bytes takes the else
				// branch. Example: a 60000-byte entry is encrypted and written as its own block.
				if (buffer.position() + dataBytes.length <= buffer.array().length) {
					try{
						buffer.put(dataBytes);
					} catch (BufferOverflowException e) {
						// 长度已检查，溢出时丢弃该条日志
					}
				}else{	
					
					finalBytes = LogConfig.getEncryptor().encrypt(dataBytes);
					if(finalBytes != null){
						byte[] srcLenBytes = LogFileUtils.intToBytes(finalBytes.length);
						byte[] dest = new byte[srcLenBytes.length + finalBytes.length];
						for(int i=0;i<srcLenBytes.length;i++){
							dest[i] = srcLenBytes[i];
						}
						for(int i = 0; i<finalBytes.length;i++){
							dest[srcLenBytes.length+i] = finalBytes[i];
						}
						writeBytes(dest);
					}else{
						if(LogConfig.isDebug())
							Log.e("TLog.LogFileManager", "日志加密失败");
					}
					 
				}
				 
			}
		}
	}
	
	/**
	 * 将一段字节数组写入到文件中去。
	 */
	private void writeBytes(byte[] data) {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		if(data == null){
			return;
		}
		
		try {
			// Under the single-file strategy, an expiry time in the past switches to the path from
			// getNewFilePath(). An existing file there is appended to; otherwise one is created
			// with a header. The expiry is renewed in both cases.
			if(LogConfig.getFileSaveStrategy() == TLogFileSaveStrategy.ONEFILE){
				long currentTime = System.currentTimeMillis();
				if(LogConfig.getFileExpireTime()<currentTime){
					fileChannel.close();
					randomAccessFile.close();
					
					String fileName = currentFile.getName();
					fileName = LogFileUtils.getBaseName(fileName);
					String newFilePath = LogFileUtils.getNewFilePath(LogConfig.getContext(), fileName);
					if(TextUtils.isEmpty(newFilePath)){
						// Returning here leaves the old channel closed and the expiry unchanged,
						// so the block is lost and the next call tries the switch again.
						return;
					}
					currentFile = new File(newFilePath);
					
					if(currentFile.exists()){
						//文件存在,在原有文件后追加
						randomAccessFile = new RandomAccessFile(currentFile, "rwd");
						fileChannel = randomAccessFile.getChannel();
						fileChannel.position(randomAccessFile.length());
						LogConfig.setFileExpireTime(LogFileUtils.getExpireTime());
					}else {
						//新打开的文件不存在
						if(createFile(currentFile)){
							//清理历史文件
							LogFileUtils.cleanHistoryFiles(fileName);
							randomAccessFile = new RandomAccessFile(currentFile, "rwd");
							fileChannel = randomAccessFile.getChannel();
							writeHeader(fileChannel);
							LogConfig.setFileExpireTime(LogFileUtils.getExpireTime());
						}else{
							return;
						}
					}
				}
			}
			// The on-disk length is checked before the block is written, so a file can exceed the
			// limit by one block. Example: limit 1000, length 990, block 500 gives 1490 bytes.
			if ((currentFile != null) && (currentFile.length() >= maxFileSize)) {
				fileChannel.close();
				randomAccessFile.close();
				
				if(LogConfig.getFileSaveStrategy() == TLogFileSaveStrategy.ONEFILE){
					// Only the single-file strategy deletes the full file; the multi-file strategy
					// keeps it beside the new one.
					currentFile.delete();
				}
					
				String fileName = currentFile.getName();
				fileName = LogFileUtils.getBaseName(fileName);
				String newFilePath = LogFileUtils.getNewFilePath(LogConfig.getContext(), fileName);
				if(LogConfig.isDebug())
					Log.i("TLog.LogFileManager", "Create new File and the new file name is : " + newFilePath);
				if(TextUtils.isEmpty(newFilePath)){
					return;
				}
				currentFile = new File(newFilePath);

				// The block is written only when the new file is created; otherwise it is dropped
				// and the channel stays closed.
				if(createFile(currentFile)){
						//清理历史文件
						LogFileUtils.cleanHistoryFiles(fileName);
						randomAccessFile = new RandomAccessFile(currentFile, "rwd");
						fileChannel = randomAccessFile.getChannel();
						writeHeader(fileChannel);
						//保存新创建的日日志文件，当使用多个日志文件时。
						if (LogConfig.getFileSaveStrategy() == TLogFileSaveStrategy.MOREFILE) {
							SharedPreferences editor = PreferenceManager
									.getDefaultSharedPreferences(LogConfig.getContext());
							SharedPreferences.Editor ed = editor.edit();
							if (currentFile != null) {
								ed.putString("tlog_current_file_name"
										+ LogFileUtils.getProcessSuffix(LogConfig.getContext()),
										currentFile.getAbsolutePath());
								ed.apply();
							}
						}	

						int dataLength = data.length;
						
						long allPosition = fileChannel.position();						
						int result = fileChannel.write(ByteBuffer.wrap(data));
						
						// On a short write the file is truncated back to the block's start, so a
						// partial block never breaks the length-prefixed framing.
						if(dataLength != result){
							fileChannel.truncate(allPosition);
							MonitorReporter.reportAlarm("tlog_monitor_module", "write_failed", "1", "dataLength = "+dataLength + "  writeLength = "+result);
						}else{
							MonitorReporter.reportAlarm("tlog_monitor_module", "write_sucessed", "");
						}
						

				}
			} else {
				// The file is recreated only when it is missing and the channel is also closed.
				if (!(currentFile.exists()) && !(fileChannel.isOpen())) {
					String fileName = currentFile.getName();
					fileName = LogFileUtils.getBaseName(fileName);
					String newFilePath = LogFileUtils.getNewFilePath(LogConfig.getContext(), fileName);
					if(TextUtils.isEmpty(newFilePath)){
						return;
					}
					currentFile = new File(newFilePath);
					if(!createFile(currentFile)){
						return;
					}
					LogFileUtils.cleanHistoryFiles(fileName);
					randomAccessFile = new RandomAccessFile(currentFile, "rwd");
					fileChannel = randomAccessFile.getChannel();
					writeHeader(fileChannel);
				}
				int dataLength = data.length;
				long allPosition = fileChannel.position();
				int result = fileChannel.write(ByteBuffer.wrap(data));
				if(dataLength != result){
					fileChannel.truncate(allPosition);
					MonitorReporter.reportAlarm("tlog_monitor_module", "write_failed", "1", "dataLength = "+dataLength + "  writeLength = "+result);
				}else{
					MonitorReporter.reportAlarm("tlog_monitor_module", "write_sucessed", "");
				}
			} 
			
		} catch (IOException e) {
			MonitorReporter.reportAlarm("tlog_monitor_module", "write_failed", "2", e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	protected void finalize() {
		try {
			if (fileChannel != null) {
				fileChannel.close();
			}
			if (randomAccessFile != null) {
				randomAccessFile.close();
			}

			super.finalize();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false when there is no channel or encryptor, nothing is pending, encryption fails or
	 * an IOException occurs. This path bypasses the rotation and size checks in writeBytes() and
	 * forces the data to storage.
	 */
	public boolean flush() {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		boolean isSuccess = true;
		try {
			if((fileChannel == null) || (LogConfig.getEncryptor() == null)){
				return false;
			}
			if(LogConfig.isDebug())
				Log.i("TLog.LogFileManager",
					"flushBuffer and the length of bytebuffer is : "
							+ buffer.position());
			if (buffer.position() > 0) {
				byte[] bufferBytes = new byte[buffer.position()];
				System.arraycopy(buffer.array(), 0, bufferBytes, 0, buffer.position());
				
				byte[] finalBytes = LogConfig.getEncryptor().encrypt(bufferBytes);	
				
				// On encryption failure the buffer is not rewound, so the same entries remain for
				// a later flush.
				if(finalBytes != null){
					byte[] srcLenBytes = LogFileUtils.intToBytes(finalBytes.length);
					fileChannel.write(ByteBuffer.wrap(srcLenBytes));
					fileChannel.write(ByteBuffer.wrap(finalBytes));
					fileChannel.force(true);
					((Buffer) buffer).rewind();
				}else{
					isSuccess = false;
					if(LogConfig.isDebug())
						Log.i("TLog.LogFileManager", "日志加密失败");
				}
			}
			else {
				isSuccess = false;
			}

		} catch (IOException e) {
			isSuccess = false;
			e.printStackTrace();
		}
		return isSuccess;
	}

	/**
	 * 关闭FileChannel，同时关闭FileChannel那将会产生一个写操作
	 */

	public void close() {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);

		try {
			if (fileChannel != null) {
				// Pending entries are pushed before the channel closes; flush()'s result is not
				// checked.
				flush();
				fileChannel.close();
			}
			if (randomAccessFile != null) {
				randomAccessFile.close();
			}
		} catch (IOException e) {
			Log.i("TLog.LogFileManager", "Close the outputStream failed!");
		}
	}

	/**
	 * 关闭一个打开的文件，并把这个文件经过重命名后放入待上传队列, 并打开一个新的文件。
	 */
	public void rotateFile() {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		// 第一步：重命名被切分的文件名
		String basicaddr = currentFile.getParent();
		String name = currentFile.getName();
		String name1 = name.substring(0, name.lastIndexOf(".tlog"));
		String name2 = name1 + "_" + System.currentTimeMillis() + ".tlog";
		final String new_addr = basicaddr + File.separator + name2;
		File newname = new File(new_addr);
		// The rename happens while the channel is still open; isRenamed tells the upload manager
		// whether new_addr holds the rotated file.
		boolean isRenamed = currentFile.renameTo(newname); // 判断是否需要重命名该文件是由renameTo返回值决定的。
		try {
			close();

			// After a successful rename the old path is gone, so a fresh file with a header is
			// created. If the rename failed, the same file is reopened for appending and no
			// rotation is reported.
			if (!currentFile.exists()) {
				createFile(currentFile);
				//清理历史文件
				LogFileUtils.cleanHistoryFiles(LogFileUtils.getBaseName(currentFile.getName()));
				randomAccessFile = new RandomAccessFile(currentFile, "rwd");
				fileChannel = randomAccessFile.getChannel();
				// Clears any bytes still pending after close(), for example when flush() could not
				// encrypt them.
				if (buffer.position() != 0) {
					((Buffer) buffer).rewind();
				}
				writeHeader(fileChannel);
				com.taobao.tao.log.upload.UploadManager.getInstance(LogConfig.getContext()).onFileRotated(isRenamed,
						new_addr);
			} else {
				randomAccessFile = new RandomAccessFile(currentFile, "rwd");
				fileChannel = randomAccessFile.getChannel();
				fileChannel.position(randomAccessFile.length());
			}

		} catch (IOException e) {
			e.printStackTrace();
			// On I/O failure the upload manager is told the rotation failed and is given the
			// current path.
			com.taobao.tao.log.upload.UploadManager.getInstance(LogConfig.getContext()).onFileRotated(false,
					currentFile.getAbsolutePath());
		}

	}
	
	private void writeHeader(FileChannel channel){
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		byte[] bytes = LogFileUtils.getFileHeader();
		try {
			// The header is always written at offset 0, over any existing bytes. On a short write
			// it is retried once without a check, and force() runs only when the first write is
			// complete.
			channel.position(0);
			int result = channel.write(ByteBuffer.wrap(bytes));
			if(bytes.length != result){
				MonitorReporter.reportAlarm("tlog_monitor_module", "write_failed", "3", "header = "+bytes.length + "  result = "+result);
				channel.position(0);
				channel.write(ByteBuffer.wrap(bytes));
			}else{
				MonitorReporter.reportAlarm("tlog_monitor_module", "write_sucessed", "");
				channel.force(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
