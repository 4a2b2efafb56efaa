/*
 * Checked exception for the zeus package that holds a scan error code, starting at ErrNone.
 */
package com.ali.money.sheild.rwj.antivirus.zeus;

import com.ali.money.sheild.rwj.api.IFileScanResult;

/**
 * Exception carrying a scan error code.
 */
public class RZException extends Exception {

    private static final long serialVersionUID = 1L;

    protected IFileScanResult.FScanErrorCode errorCode = IFileScanResult.FScanErrorCode.ErrNone;

}
