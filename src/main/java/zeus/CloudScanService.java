/*
 * Cloud operations the scanner needs: single and batched package checks keyed by file path, update
 * checks for an app id, and virus-detail lookups by id.
 */
package zeus;

import com.alibaba.wlc.common.Exception.WlcException;
import com.alibaba.wlc.service.app.bean.VirusInfo;
import com.alibaba.wlc.service.bean.ClientInfo;
import com.alibaba.wlc.service.update.bean.UpdateResponse;
import com.alibaba.wlc.zeus.ScanResult;

import java.util.List;
import java.util.Map;

/**
 * AbstractCloudScanner implements the two scan methods, and CloudServiceHolder hands out one
 * shared instance.
 */
public interface CloudScanService {
    /**
     * 设置客户端信息
     */
    public void setClientInfo(ClientInfo clientInfo);

    /**
     * 扫描软件包状态
     */
    public ScanResult scan(ScanResult result, ScanInfo info, boolean scanSegment, boolean detailed) throws WlcException;

    /**
     * 批量扫描
     */
    public Map<String, ScanResult> scanBatch(List<ScanResult> results, Map<String, ScanInfo> infoMap, boolean scanSegment,
                                             boolean detailed) throws WlcException;

    /**
     * 检查更新
     */
    public UpdateResponse checkUpdate(long appId, boolean includeRules) throws WlcException;

    /**
     * Returns virus details keyed by the requested virus id.
     */
    public Map<Integer, VirusInfo> queryVirusInfo(List<Integer> virusIds) throws WlcException;
}
