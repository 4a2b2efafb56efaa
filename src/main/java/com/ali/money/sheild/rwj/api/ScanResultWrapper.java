/*
 * Default IFileScanResult that holds one engine ScanResult and derives every getter from it,
 * answering null, ERROR or an empty list while none has been set.
 */
package com.ali.money.sheild.rwj.api;

import com.alibaba.wlc.service.app.bean.VirusInfo;
import com.alibaba.wlc.zeus.ScanResult;
import com.pnf.dex2jar0;

import java.util.ArrayList;
import java.util.List;

public class ScanResultWrapper implements IFileScanResult {

    private ScanResult result;

    @Override
    public void setScanResult(ScanResult r) {
        this.result = r;
    }

    @Override
    public List<VirusInfo> getVirusInfos() {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        List<VirusInfo> virusInfos = new ArrayList<VirusInfo>();
        if (null != result) {
            // Adds one VirusInfo per risk target, in risk order; a risk whose getVirusInfo returns
            // null still adds a null entry.
            List<ScanResult.RiskTarget> risks = result.getRisks();
            if (null != risks && risks.size() > 0) {
                for (int i = 0; i < risks.size(); i++) {
                    ScanResult.RiskTarget risk = risks.get(i);
                    VirusInfo virusInfo = risk.getVirusInfo();
                    virusInfos.add(virusInfo);
                }
            }
        }
        return virusInfos;
    }

    @Override
    public FScanResultCode getResultCode() {
        // The mapped code can still be null if the engine returns a code with no FScanResultCode
        // constant.
        return result != null ? IFileScanResult.FScanResultCode.fromZResultCode(result.getResultCode())
                : IFileScanResult.FScanResultCode.ERROR;
    }

    @Override
    public String getPath() {
        return result != null ? result.getPath() : null;
    }

    public String getExtra(String key) {
        return result != null ? result.getExtra(key) : null;
    }

    @Override
    public String getPackageName() {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        return result != null ? result.getExtra("PKGNAME") : null;
    }
}
