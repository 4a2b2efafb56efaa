/*
 * Checks whether the clipboard holds text and reads two flags from VirusScanPrefs.
 * hasClipboardContext looks at the text of the first item of the primary clip, and any exception
 * there counts as no content. isRiskFound returns the real-time protection switch, and checkRisks
 * returns hasUpdate only while the device is on Wi-Fi and false otherwise.
 */
package com.alibaba.mobile.security.antivirus.risk;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.alibaba.mobile.security.antiviruslib.preferences.VirusScanPrefs;
import com.alibaba.mobile.security.antivirus.util.NetUtils;
import com.alibaba.mobile.security.common.AppContext;

public class ClipboardRiskChecker {

    private Context context;
    private ClipboardManager clipboardManager;
    private VirusScanPrefs riskChecker;

    public ClipboardRiskChecker(Context context) {
        this.context = context;
        riskChecker = new VirusScanPrefs(this.context);
        clipboardManager = (ClipboardManager) this.context
                .getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     *
     * @return true 存在 false 不存在
     */
    public boolean hasClipboardContext() {

        boolean result = false;
        try {
            if (null != clipboardManager && clipboardManager.hasPrimaryClip()) {
                if ("samsung".equals(Build.BRAND)) {
                    // On Samsung devices a single space counts as empty and on others the empty
                    // string does; a clip with no text makes getText return null, and the
                    // resulting exception is caught and gives false.
                    result = !(getClipData().getItemAt(0).getText().toString().equals(" "));
                }else {
                    result = !(getClipData().getItemAt(0).getText().toString().equals(""));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        Log.e("RisksChecker", "hasClipboardContext - " + result);
        return result;
    }

    /**
     * Returns null when there is no primary clip.
     */
    public ClipData getClipData() {
        ClipData cData = null;
        if (clipboardManager.hasPrimaryClip()) {
            cData = clipboardManager.getPrimaryClip();
        }
        return cData;
    }

    public boolean isRiskFound() {
        if (null != riskChecker) {
            return riskChecker.getRealTimeProtectionSwitch();
        } else {
            return false;
        }
    }

    public boolean checkRisks() {
        // Both conditions must hold; without Wi-Fi the update flag is not read and false is
        // returned.
        if (null != riskChecker && NetUtils.isUsingWifi(AppContext.getContext()))  {
            return riskChecker.hasUpdate();
        } else {
            return false;
        }
    }

}
