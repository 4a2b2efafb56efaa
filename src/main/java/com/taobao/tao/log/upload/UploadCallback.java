package com.taobao.tao.log.upload;

/**
 * 上传回调
 */
public interface UploadCallback {

}
