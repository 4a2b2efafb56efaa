package com.ali.babasecurity.appmonitor.c;

/**
 * Keeps the passcode: a PIN (type 1) or a pattern (type 0) as its digit string.
 */
public interface AuthManager {

    /**
     * The stored code in its kept (hashed) form; "" when no passcode is set.
     */
    public String getAuthCode();

    public void saveAuthCode(String code, int type);

    public boolean isAuthorized();

    public boolean checkPassword(String password);
}
