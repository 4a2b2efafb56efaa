/*
 * A checked exception that the utilities raise; each constructor passes its message and/or cause
 * straight on to Exception.
 */
package com.alibaba.wlc.common.Exception;

public class WlcException extends Exception {
    private static final long serialVersionUID = 1L;

    public WlcException() {
    }

    public WlcException(String message) {
        super(message);
    }

    public WlcException(String message, Throwable cause) {
        super(message, cause);
    }

    public WlcException(Throwable cause) {
        super(cause);
    }
}
