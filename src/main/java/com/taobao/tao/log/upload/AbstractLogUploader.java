package com.taobao.tao.log.upload;

import com.taobao.tao.log.LogConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * \if English
 * The interface describes how to upload log.
 * \endif
 * \if Chinese
 * 日志上传需要实现的方法定义.
 * \endif
 */
public abstract class AbstractLogUploader {

    /**
     * \if English
     * start to upload the specified log file. The file is zipped first; if zipping fails, the original file is uploaded.
     * \endif
     * \if Chinese
     * 上传指定的日志文件。先压缩再上传，压缩失败则上传原文件.
     * \endif
     *
     * @param logFilePath \if English path of the log file \endif \if Chinese 即将上传的日志文件路径 \endif
     * @param uploadCallback       \if English uploading callback \endif \if Chinese 上传回调 \endif
     */
    public void upload(final String logFilePath,UploadCallback uploadCallback) {
        // zipFile returns null when no log directory is configured or zipping throws, so the
        // original file is uploaded instead.
        String filePath = zipFile(logFilePath);
        if(filePath != null) {
            doUpload(filePath,uploadCallback);
        }else{
            doUpload(logFilePath,uploadCallback);
        }
    }

    /**
     * zip file into the tmp directory of the log directory
     *
     * @param logPath path of the file to zip
     * @return path of the zipped file, or null if there is no log directory or zipping failed
     */
    public String zipFile(final String logPath) {

        String dstPath = null;
        File file = new File(logPath);
        try {
            int len = -1;
            if (LogConfig.getLogDir() != null) {
                // The archive goes to <logDir>/tmp and keeps the source name plus ".log", e.g.
                // "a.txt" becomes "tmp/a.txt.log", even though its content is zip data.
                File targetFile = new File(LogConfig.getLogDir() + File.separator
                        + "tmp");
                if (!targetFile.exists()) {
                    targetFile.mkdirs();
                }
                File zipFile = new File(targetFile.getAbsolutePath()
                        + File.separator + file.getName() + ".log");
                FileInputStream fis = new FileInputStream(file);
                try {
                BufferedInputStream bis = new BufferedInputStream(fis);
                // Copies in 1024-byte chunks: a 2500-byte file takes three reads (1024, 1024, 452)
                // before read returns -1.
                byte[] buf = new byte[1024];
                FileOutputStream fos = new FileOutputStream(zipFile);
                try {
                BufferedOutputStream bos = new BufferedOutputStream(fos);
                ZipOutputStream zos = new ZipOutputStream(bos);
                ZipEntry ze = new ZipEntry(file.getName());
                zos.putNextEntry(ze);
                while ((len = bis.read(buf)) != -1) {
                    zos.write(buf, 0, len);
                    zos.flush();
                }
                bis.close();
                // Closing the zip stream finishes the archive and closes the buffered and file
                // streams beneath it; the path is set only after that succeeds.
                zos.close();
                } finally {
                    fos.close();
                }
                } finally {
                    fis.close();
                }
                dstPath = zipFile.getAbsolutePath();
            }
        } catch (IOException e) {
            // The IOException is not rethrown; the null return makes callers fall back to the
            // original file.
            e.printStackTrace();
        }
        return dstPath;
    }

    /**
     * \if English
     * do something to deal with uploading
     *
     * @param filePath       path of the file.
     * @param uploadCallback uploading callback
     * \endif
     * \if Chinese
     * 上传文件
     *
     * @param filePath       待上传文件
     * @param uploadCallback 上传回调
     * \endif
     */
    public abstract void doUpload(final String filePath,UploadCallback uploadCallback);


    /**
     * \if English
     * cancel uploading task.
     * \endif
     * \if Chinese
     * 取消上传.
     * \endif
     */
    public abstract void cancel();

}
