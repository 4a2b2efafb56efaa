/*
 * Names the keys for update information and nests a status holder whose fields start empty, with
 * ErrNone and zero progress.
 */
package com.ali.money.sheild.rwj.api;

/**
 * 提供向服务器升级特征库所需的内容和服务器升级后返回的信息。
 */
public class UpdateRequest {
    /**
     * The key constants are public and non-final, so any code can reassign them.
     */
    public static String KEY_TO_VERSION = "TO_VERSION";
    public static String KEY_DESCRIPTION = "DESCRIPTION";
    public static String KEY_ERROR_CODE = "ERROR_CODE";
    public static String KEY_SIZE = "SIZE";

    public void setToVersion(String toVersion) {
    }

    public void setDescription(String desc) {
    }

    public void setErrorCode(String code) {
    }

    public static class UpdateStatus {
        public String version = "";
        public String description = "";
        public String message = "";
        public IFileScanResult.FScanErrorCode errorCode = IFileScanResult.FScanErrorCode.ErrNone;
        public float progress = 0f;
    }
}
