/*
 * File helpers for moving a file by copy, verify and delete, and for deleting files or directory
 * trees. copyFile streams the source into a new target, compares MD5 digests from HashUtils2,
 * reports a mismatch or I/O error as a "vault_move_file_err" statistics event, then deletes the
 * source; on failure it deletes the target and keeps the source. deleteFile removes directory
 * contents depth first before the directory.
 */
package com.alibaba.mobile.security.common.util;

import android.text.TextUtils;

import com.alibaba.mobile.security.common.statistics.Statistics;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

public class FileUtils2 {
	/**
	 * 使用传统IO复制文件，校验成功后删除源文件
	 * @param sourceFilePath 源文件路径名
	 * @param targetFilePath 目标文件路径名
	 * @return boolean
	 */
	public static boolean copyFile(String sourceFilePath, String targetFilePath) {
		boolean ret = false;

		// Empty paths, a missing source or an existing target all return false before anything is
		// written, so an existing target is never overwritten.
		if (TextUtils.isEmpty(sourceFilePath) ||TextUtils.isEmpty(targetFilePath)) {
			return ret;
		}

		File sourceFile = new File(sourceFilePath);
		File targetFile = new File(targetFilePath);
		if (!sourceFile.exists() || targetFile.exists()) {
			// 源文件不存在，或者目标文件存在
			return ret;
		} else {
			// targetFilePath needs a parent directory; a bare name such as "out.bin" has a null
			// parent.
			File targetParent = targetFile.getParentFile();
			if (!targetParent.exists()) {
				// 如果目的文件所在的目录不存在，则创建目录
				if(!targetParent.mkdirs()){
					// 创建目录失败
					return ret;
				}

			}
		}

		// 妥善删除被复制的文件
	    boolean deleteSrcFile = true;
	    // 文件复制成功
	    boolean isSuccess = false;
		InputStream fosfrom = null;
		OutputStream fosto = null;
		try {
			fosfrom = new FileInputStream(sourceFilePath);
			fosto = new FileOutputStream(targetFilePath);
			byte bt[] = new byte[1024];
			int c;
			// Copies in 1024-byte chunks until read reports end of stream.
			while ((c = fosfrom.read(bt)) > 0) {
				fosto.write(bt, 0, c);
			}
			fosto.flush();
			// Both streams are closed here so the target is completely written before it is
			// hashed; the later closeQuietly calls close them again.
			fosto.close();
			fosfrom.close();
			// 比对源文件和目标文件的md5
			File srcFile = new File(sourceFilePath);
			File dstFile = new File(targetFilePath);

			// An IOException while hashing is handled the same way as a copy error in the catch
			// below.
			String srcMd5 = HashUtils2.md5OfFile(srcFile);
			String dstMd5 = HashUtils2.md5OfFile(dstFile);

			if (targetFile.exists() && srcMd5.equals(dstMd5)) {
				isSuccess = true;
			} else {
				StringBuilder errorMessage = new StringBuilder();
				errorMessage.append("dst file:").append(dstFile).append(" exist?").append(String.valueOf(dstFile.exists())).append("\n").append("dst file md5:").append(dstMd5).append(" src file md5:").append(srcMd5).append(" same?").append(String.valueOf(targetFile.exists())).append("\n");
				HashMap<String, String> attrs = new HashMap<String, String>(1);
				attrs.put("desc", errorMessage.toString());
				Statistics.onEvent("vault_move_file_err",attrs);
				isSuccess = false;
			}

		} catch (IOException ex) {
			// Reporting has its own try, so a failure while building the event still lets the
			// error path finish and mark the copy failed.
			try {
				StackTraceElement[] stackTrace = ex.getStackTrace();
				StringBuilder errorMessage = new StringBuilder();
				errorMessage.append(ex.getMessage()).append("\n");
				for (int i = 0; i < stackTrace.length; i++) {
					errorMessage.append(stackTrace[i].toString()).append("\n");
				}
				HashMap attrs = new HashMap<String, String>(1);
				attrs.put("desc", errorMessage.toString());
				Statistics.onEvent("vault_move_file_err",attrs);
			} catch (Exception e) {
				e.printStackTrace();
			}
			ex.printStackTrace();
			isSuccess = false;
		} finally {
			closeQuietly(fosfrom);
			closeQuietly(fosto);
		}
		// A failed copy or verification keeps the source and deletes the partial target.
		if (!isSuccess) {
			targetFile.delete();
		}
		if (isSuccess && deleteSrcFile) {
			// If the source cannot be deleted, the target is removed as well, and false is
			// returned even though the copy was verified.
			boolean deleteRet = sourceFile.delete();
			if(!deleteRet){
				// 源文件未删除掉，则也删掉目标文件
				targetFile.delete();
			}else{
				ret = true;
			}
		}
		return ret;
	}

	private static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 删除文件或目录。如果是目录则递归删除。<br/>
	 * 如果要删除的项为null或者文件不存在则返回false
	 * @param file File 文件或者目录
	 * @return boolean
	 */
	public static boolean deleteFile(File file){
    	// A missing path is neither file nor directory and returns false.
    	boolean result = false;
    	if(null==file){
    		return result;
    	}
    	
    	if(file.isFile()){
    		// 文件直接删除
    		result = file.delete();
    	}else if(file.isDirectory()){
    		// 目录先删除子项，再删除目录本身
    		File[] childrenFiles = file.listFiles();
    		if(null!=childrenFiles && 0<childrenFiles.length){
    			for(File child:childrenFiles){
    				if(null!=child){
    					deleteFile(child);
    				}
    			}
    		}
    		// File.delete only removes empty directories, and child results are ignored, so any
    		// child that survives makes this delete and the result false.
    		result = file.delete();
    	}
    	
        return result;
    }
}
