package com.alibaba.wlc.service.app.bean;

import java.util.List;
import java.util.Map;

/**
 * Cloud verdict for one file.
 */
public class ScanResult {

    public Const.ScanResultCode resultCode;
    public VirusInfo virusInfo;
    public List<PluginInfo> pluginInfos;
    public List<SegmentInfo> segmentInfos;
    public Map<String, String> extraInfos;

    public String getExtraInfoValue(String key) {
        return extraInfos == null || key == null ? null : extraInfos.get(key);
    }
}
