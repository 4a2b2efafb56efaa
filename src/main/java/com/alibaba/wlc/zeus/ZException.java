package com.alibaba.wlc.zeus;

import com.alibaba.wlc.common.Exception.WlcException;

/**
 * Engine failure with its error code; the code is never null (ZErrOther when none is known).
 */
public class ZException extends WlcException {
    private static final long serialVersionUID = 1L;

    private ScanResult.ZErrCode error = ScanResult.ZErrCode.ZErrOther;

    public ZException(String message) {
        super(message);
    }

    public ZException(Throwable cause) {
        super(cause);
        if (cause instanceof ZException) {
            error = ((ZException) cause).getError();
        }
    }

    public ZException(ScanResult.ZErrCode error, String message) {
        super(message);
        if (error != null) {
            this.error = error;
        }
    }

    public ScanResult.ZErrCode getError() {
        return error;
    }
}
