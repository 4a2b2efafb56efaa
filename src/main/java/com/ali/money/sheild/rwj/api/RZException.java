/*
 * Checked exception raised by the engine API that carries an FScanErrorCode, which stays ErrNone
 * unless the exception is built from an engine ZErrCode.
 */
package com.ali.money.sheild.rwj.api;

import com.alibaba.wlc.zeus.ScanResult;

/**
 * 杀毒引擎抛出的异常基类。
 */
public class RZException extends Exception {

    private static final long serialVersionUID = 1L;

    protected IFileScanResult.FScanErrorCode errorCode = IFileScanResult.FScanErrorCode.ErrNone;

    public RZException() {
        super();
    }

    public RZException(ScanResult.ZErrCode code, String detailMessage) {
        super(detailMessage);
        // Null if the engine code has no mapped constant.
        this.errorCode = IFileScanResult.FScanErrorCode.fromZErrCode(code);
    }

    ///@cond PRIVATE
    public RZException(String detailMessage) {
        super(detailMessage);
    }
    ///@endcond
}
