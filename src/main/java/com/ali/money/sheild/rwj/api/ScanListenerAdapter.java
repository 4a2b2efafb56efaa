/*
 * Adapts the engine's ScanListener callbacks to overridable onFileScan hooks, which do nothing by
 * default. Results are filtered and wrapped on the way through, and subclasses pick the wrapper
 * type by overriding genResultWrapper.
 */
package com.ali.money.sheild.rwj.api;

import com.ali.money.sheild.rwj.api.IFileScanResult.FScanErrorCode;
import com.alibaba.wlc.zeus.ScanListener;
import com.alibaba.wlc.zeus.ScanResult;
import com.pnf.dex2jar0;

import java.util.ArrayList;
import java.util.List;

public class ScanListenerAdapter implements ScanListener {

    /**
     * Called once for each non-safe result; override it to return a subtype such as a
     * package-specific wrapper.
     */
    public IFileScanResult genResultWrapper() {
        return new ScanResultWrapper();
    }

    @Override
    public void onScanList(List<String> packages) {
        onFileScanList(packages);
    }

    @Override
    public void onScan(String filename) {
        onFileScan(filename);
    }

    @Override
    public void onResult(List<ScanResult> __result) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        List<IFileScanResult> fileScanResults = new ArrayList<IFileScanResult>();
        if (__result != null) {
            for (int i = 0; i < __result.size(); i++) {
                ScanResult r = __result.get(i);
                // SAFE entries are dropped, so for three results SAFE, UNSAFE and UNKNOWN the hook
                // receives two wrappers.
                if (r.getResultCode() != ScanResult.ZResultCode.SAFE) {
                    IFileScanResult wrapper = genResultWrapper();
                    wrapper.setScanResult(r);
                    fileScanResults.add(wrapper);
                }
            }
        }
        // Called even when the input is null or all safe, with an empty list.
        onFileScanResult(fileScanResults);
    }

    @Override
    public void onProgress(double progress) {
        onFileScanProgress(progress);
    }

    public void onFileScanList(List<String> packages) {
    }

    public void onFileScan(String filename) {
    }

    public void onFileScanProgress(double progress) {
    }

    public void onFileScanResult(List<IFileScanResult> __result) {
    }

    public void onFileScanError(FScanErrorCode errorCode, String fileName) {
    }

}
