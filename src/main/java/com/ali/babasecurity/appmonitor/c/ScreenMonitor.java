package com.ali.babasecurity.appmonitor.c;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * AuthManager that keeps a salted SHA-256 hash of the passcode and its type in private
 * preferences.
 */
class ScreenMonitor implements AuthManager {

    private static final String PREFS = "appmonitor.auth";
    private static final String KEY_CODE = "code";
    private static final String KEY_TYPE = "type";

    private static volatile ScreenMonitor instance;

    private final SharedPreferences prefs;

    private ScreenMonitor(Application application) {
        prefs = application.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    static ScreenMonitor getInstance(Application application) {
        if (instance == null) {
            synchronized (ScreenMonitor.class) {
                if (instance == null) {
                    instance = new ScreenMonitor(application);
                }
            }
        }
        return instance;
    }

    @Override
    public String getAuthCode() {
        return prefs.getString(KEY_CODE, "");
    }

    @Override
    public void saveAuthCode(String code, int type) {
        prefs.edit().putString(KEY_CODE, hash(code)).putInt(KEY_TYPE, type).commit();
    }

    @Override
    public boolean isAuthorized() {
        return !TextUtils.isEmpty(getAuthCode());
    }

    @Override
    public boolean checkPassword(String password) {
        return isAuthorized() && getAuthCode().equals(hash(password));
    }

    private static String hash(String code) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] bytes = digest.digest(("appmonitor:" + code).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
