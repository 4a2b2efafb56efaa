package mtopsdk.mtop.domain;

/**
 * Stand-in for the mtop server gateway SDK (not available): the reply of the server stand-in. The
 * body is JSON with a "ret" array whose first entry starts with the result code.
 */
public class MtopResponse {

    private final int httpCode;
    private final byte[] bytedata;
    private final String retCode;

    public MtopResponse(int httpCode, byte[] bytedata, String retCode) {
        this.httpCode = httpCode;
        this.bytedata = bytedata;
        this.retCode = retCode;
    }

    public byte[] getBytedata() {
        return bytedata;
    }

    public boolean isApiSuccess() {
        return httpCode == 200 && "SUCCESS".equals(retCode);
    }

    public boolean isNetworkError() {
        return httpCode < 0;
    }

    public boolean isSystemError() {
        return httpCode >= 500 || (retCode != null && retCode.startsWith("FAIL_SYS"));
    }

    public boolean isSessionInvalid() {
        return "FAIL_SYS_SESSION_EXPIRED".equals(retCode);
    }

    public boolean isExpiredRequest() {
        return "FAIL_SYS_REQUEST_EXPIRED".equals(retCode);
    }

    public boolean is41XResult() {
        return httpCode >= 410 && httpCode < 420;
    }

    public boolean isApiLockedResult() {
        return httpCode == 420;
    }

    public boolean isMtopSdkError() {
        return httpCode == 0;
    }
}
