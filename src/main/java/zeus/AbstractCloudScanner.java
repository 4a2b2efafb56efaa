/*
 * Builds cloud lookup requests for APK files from local scan results and saved ScanInfo, sends
 * them through the subclass's doCloudScan, and turns the server replies into local ScanResult
 * objects. Each request is keyed by the file path and uses the cached MF_SHA1 or file MD5 when
 * ScanInfo has one. Otherwise the hashes are computed from the local result's extras and written
 * back into ScanInfo so later scans can reuse them. When the server answers UNKNOWN, a second
 * request follows, with full APK info if the reply sets moredata_apkinfo to "1", or else with the
 * file MD5 unless MD5 was already the key. After every reply, any segments the server asks for are
 * handed to the segmenter.
 */
package zeus;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.wlc.common.Exception.WlcException;
import com.alibaba.wlc.common.config.WlcConfig;
import com.alibaba.wlc.common.log.Logger;
import com.alibaba.wlc.service.app.bean.ApkInfo;
import com.alibaba.wlc.service.app.bean.Const;
import com.alibaba.wlc.service.app.bean.PluginInfo;
import com.alibaba.wlc.service.app.bean.ScanParameter;
import com.alibaba.wlc.service.bean.ClientInfo;
import com.alibaba.wlc.utils.HashUtils;
import com.alibaba.wlc.zeus.ScanResult;
import com.alibaba.wlc.zeus.ZException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclasses supply the transport in doCloudScan and also implement checkUpdate and
 * queryVirusInfo, which this class leaves open.
 */
abstract class AbstractCloudScanner implements CloudScanService {

    /**
     * Used by AppUtils to look up package name, system flag and install state on the device.
     */
    protected Context context = null;
    /**
     * Stays null if creating or starting it threw; uploadSegments then only logs and skips the
     * upload.
     */
    private UnsupportedSegmenter uploadHandler = null;
    /**
     * Stored for subclasses; nothing in this class reads it.
     */
    protected ClientInfo clientInfo;

    /**
     * A failure to create or start the segmenter is logged, not rethrown, so scanning still works
     * without segment uploads.
     */
    AbstractCloudScanner(WlcConfig config, Context context) {
        this.context = context;
        try {
            uploadHandler = new UnsupportedSegmenter(config, context);
            uploadHandler.start();
        }
        catch (WlcException e) {
            Logger.debug("CloudService", "init UploadHandler error: " + e.getMessage());
        }
    }

    /**
     * Returns server results keyed by ScanParameter.id, which is the file path here; scan and
     * scanBatch treat a null map as a server error.
     */
    abstract protected Map<String, com.alibaba.wlc.service.app.bean.ScanResult> doCloudScan(
            List<ScanParameter> params,
            boolean scanSegment,
            boolean detailed) throws WlcException;
    
    @Override
    public void setClientInfo(ClientInfo clientInfo) {
        this.clientInfo = clientInfo;
    }

    /**
     * Throws ZException if the first reply lacks this path, but a WlcException from the second
     * request is only logged and the first reply is converted instead.
     */
    @Override
    public ScanResult scan(ScanResult result, ScanInfo info, boolean scanSegment, boolean detailed) throws WlcException {
        String id = result.getPath();
        File file = new File(id);
        ScanParameter param;
        // isUnidentified being false guarantees a stored hash, so createScanParameter sets type
        // and data; id and size are not stored in ScanInfo and are set here.
        if (!info.isUnidentified()) {
            param = createScanParameter(info);
            param.id = id;
            param.size = file.length();
            // The first risk's family id is sent as virusId, e.g. a risk with family id 42 adds
            // virusId "42".
            if (result.getRisks().size() > 0) {
                //有风险
                param.addExtraInfo("virusId", result.getRisks().get(0).getmFamilyId() + "");
            }
        }
        else {
            // Copies the computed fields into info so the caller's ScanInfo identifies this file
            // on the next scan.
            param = buildScanParameter(result);
            info.setPkgName(param.pkgName);
            info.setAppName(param.appName);
            info.setCertMd5(param.certMd5);
            info.setSystemApp(param.getExtraInfoValue("systemapp"));
            info.setInstalled(param.getExtraInfoValue("installed"));
            info.setDexSize(param.getExtraInfoValue("dexsize"));
            // Only the hash actually sent is cached; the other one stays null in info.
            if (param.type == Const.ScanType.MF_SHA1) {
                info.setMfSha1(param.data);
            }
            else if (param.type == Const.ScanType.APK_HASH_MD5) {
                info.setFileMd5(param.data);
            }
        }
        List<ScanParameter> params = new ArrayList<ScanParameter>();
        params.add(param);
        Map<String, com.alibaba.wlc.service.app.bean.ScanResult> resultMap = doCloudScan(params, scanSegment, detailed);
        // A reply without this path counts as a server error, since the result is looked up by
        // path below.
        if (resultMap == null || !resultMap.containsKey(id)) {
            throw new ZException("get wrong result from server when doing cloud scan.");
        }
        com.alibaba.wlc.service.app.bean.ScanResult cloudResult = resultMap.get(id);
        // Segment uploads run before the retry decision, so a request for segments is acted on
        // even when the file stays UNKNOWN.
        uploadSegments(id, cloudResult);
        // The retry reuses the same param object, so id, size and extras carry over and only type
        // and data change.
        if (cloudResult.resultCode == Const.ScanResultCode.UNKNOWN) {
            params.clear();
            String mdi = cloudResult.getExtraInfoValue("moredata_apkinfo");
            if ("1".equals(mdi)) {
                param.type = Const.ScanType.APK_INFO;
                // Reuses APK info JSON saved from an earlier scan; otherwise it is built and
                // cached in info.
                param.data = info.getApkInfo();
                if (param.data == null) {
                    ApkInfo apkInfo = buildApkInfo(result, info);
                    param.data = JSONObject.toJSONString(apkInfo);
                    info.setApkInfo(param.data);
                }
                params.add(param);
            }
            else if (param.type == Const.ScanType.APK_HASH_MD5) {
                // has already tried
            }
            else {
                // Falls back to a whole-file MD5 when the first key was MF_SHA1; if MD5 was
                // already the key, params stays empty and no second request is made.
                param.type = Const.ScanType.APK_HASH_MD5;
                param.data = info.getFileMd5();
                if (param.data == null) {
                    // Lower-cased so it matches MD5 values computed elsewhere in this class.
                    param.data = HashUtils.getFileMd5Native(result.getPath()).toLowerCase();
                    info.setFileMd5(param.data);
                }
                params.add(param);
            }
            // Empty only when the first key was already the file MD5 and the server did not ask
            // for APK info.
            if (!params.isEmpty()) {
                try {
                    Map<String, com.alibaba.wlc.service.app.bean.ScanResult> resultMap2 = doCloudScan(params, scanSegment, detailed);
                    if (resultMap2 == null || !resultMap2.containsKey(id)) {
                        throw new ZException("get wrong result from server when doing cloud scan.");
                    }
                    cloudResult = resultMap2.get(id);
                    uploadSegments(id, cloudResult);
                }
                catch (WlcException e) {
                    Logger.debug("CloudService", String.format("second cloud scan fail %s", e.getMessage()));
                }
            }
        }
        // The detailed flag is passed as the switch that copies plugin info in convertResult.
        return convertResult(id, detailed, cloudResult);
    }

    /**
     * Same two-round flow as scan, but all files go in one request per round; paths missing from
     * the first reply are absent from the returned map.
     */
    @Override
    public Map<String, ScanResult> scanBatch(List<ScanResult> results, Map<String, ScanInfo> infoMap, boolean scanSegment,
                                             boolean detailed) throws WlcException {
        List<ScanParameter> params = new ArrayList<ScanParameter>();
        Map<String, ScanParameter> paramMap = new HashMap<String, ScanParameter>();
        // Local results by path, needed to build ApkInfo for files retried with full APK info.
        Map<String, ScanResult> resultMap = new HashMap<String, ScanResult>();
        // building cloud scan requests
        for (ScanResult result : results) {
            String id = result.getPath();
            resultMap.put(id, result);
            // Every result's path must have a ScanInfo in infoMap.
            ScanInfo info = infoMap.get(id);
            ScanParameter param;
            if (!info.isUnidentified()) {
                param = createScanParameter(info);
                param.id = id;
                param.size = new File(id).length();
                if (result.getRisks().size() > 0) {
                    // 有风险
                    param.addExtraInfo("virusId", result.getRisks().get(0).getmFamilyId() + "");
                }
            }
            else {
                param = buildScanParameter(result);
                info.setPkgName(param.pkgName);
                info.setAppName(param.appName);
                info.setCertMd5(param.certMd5);
                info.setSystemApp(param.getExtraInfoValue("systemapp"));
                info.setInstalled(param.getExtraInfoValue("installed"));
                info.setDexSize(param.getExtraInfoValue("dexsize"));
                if (param.type == Const.ScanType.MF_SHA1) {
                    info.setMfSha1(param.data);
                }
                else if (param.type == Const.ScanType.APK_HASH_MD5) {
                    info.setFileMd5(param.data);
                }
                infoMap.put(id, info);
            }
            // Keeps each param so the second round can change its type and data in place.
            paramMap.put(result.getPath(), param);
            params.add(param);
        }
        // first cloud scan
        Map<String, com.alibaba.wlc.service.app.bean.ScanResult> cloudResults = doCloudScan(params, scanSegment, detailed);
        // Only a null map fails here; unlike scan, missing paths are tolerated and simply left
        // out.
        if (cloudResults == null) {
            throw new ZException("get wrong result from server when doing cloud scan.");
        }
        params.clear();
        for (Map.Entry<String, com.alibaba.wlc.service.app.bean.ScanResult> entry : cloudResults.entrySet()) {
            String id = entry.getKey();
            uploadSegments(id, entry.getValue());
            // Assumes each reply key is a path that was sent, so paramMap has its param.
            ScanParameter param = paramMap.get(id);
            if (entry.getValue().resultCode == Const.ScanResultCode.UNKNOWN) {
                ScanInfo info = infoMap.get(id);
                String mdi = entry.getValue().getExtraInfoValue("moredata_apkinfo");
                if ("1".equals(mdi)) {
                    param.type = Const.ScanType.APK_INFO;
                    param.data = info.getApkInfo();
                    if (param.data == null) {
                        ScanResult scanResult = resultMap.get(id);
                        ApkInfo apkInfo = buildApkInfo(scanResult, info);
                        param.data = JSONObject.toJSONString(apkInfo);
                        info.setApkInfo(param.data);
                        infoMap.put(id, info);
                    }
                    params.add(param);
                }
                else if (param.type == Const.ScanType.APK_HASH_MD5) {
                    // has already tried
                }
                else {
                    param.type = Const.ScanType.APK_HASH_MD5;
                    param.data = info.getFileMd5();
                    if (param.data == null) {
                        param.data = HashUtils.getFileMd5Native(id).toLowerCase();
                        info.setFileMd5(param.data);
                        infoMap.put(id, info);
                    }
                    params.add(param);
                }
            }
        }
        // second cloud scan
        if (params.size() > 0) {
            try {
                Map<String, com.alibaba.wlc.service.app.bean.ScanResult> resultMap2 = doCloudScan(params, scanSegment, detailed);
                if (resultMap2 != null) {
                    for (Map.Entry<String, com.alibaba.wlc.service.app.bean.ScanResult> entry : resultMap2.entrySet()) {
                        uploadSegments(entry.getKey(), entry.getValue());
                        // Replaces the first-round reply for that path; paths the retry leaves out
                        // keep their UNKNOWN first reply.
                        cloudResults.put(entry.getKey(), entry.getValue());
                    }
                }
            }
            catch (WlcException e) {
                Logger.debug("CloudService", String.format("second cloud scan fail %s", e.getMessage()));
            }
        }
        Map<String, ScanResult> ret = new HashMap<String, ScanResult>();
        for (Map.Entry<String, com.alibaba.wlc.service.app.bean.ScanResult> entry : cloudResults.entrySet()) {
            ScanResult result = convertResult(entry.getKey(), detailed, entry.getValue());
            ret.put(entry.getKey(), result);
        }
        return ret;
    }

    /**
     * Maps SAFE, UNSAFE and UNKNOWN one to one and any other code to ERROR; risk and plugin info
     * are copied only for those three codes.
     */
    private ScanResult convertResult(String id, boolean scanSegment, com.alibaba.wlc.service.app.bean.ScanResult cloudResult) {
        ScanResult result = new ScanResult();
        result.setPath(id);
        if (cloudResult.resultCode == Const.ScanResultCode.SAFE || cloudResult.resultCode == Const.ScanResultCode.UNSAFE
                || cloudResult.resultCode == Const.ScanResultCode.UNKNOWN) {
            switch (cloudResult.resultCode) {
                case SAFE:
                    result.setResultCode(ScanResult.ZResultCode.SAFE);
                    break;
                case UNSAFE:
                    result.setResultCode(ScanResult.ZResultCode.UNSAFE);
                    break;
                case UNKNOWN:
                    result.setResultCode(ScanResult.ZResultCode.UNKNOWN);
                    break;
            }
            if (cloudResult.virusInfo != null) {
                result.addRisk(cloudResult.virusInfo);
            }
            // With the flag set, the result is marked as a plugin scan even when the server sent
            // no plugin list.
            if (scanSegment) {
                result.setPluginScan();
                if (cloudResult.pluginInfos != null) {
                    for (PluginInfo plugin : cloudResult.pluginInfos) {
                        result.addPlugin(plugin);
                    }
                }
            }
        }
        else {
            result.setResultCode(ScanResult.ZResultCode.ERROR);
        }
        return result;
    }

    /**
     * 上传云扫描返回的需要上传的内容
     */
    private void uploadSegments(String id, com.alibaba.wlc.service.app.bean.ScanResult cloudResult) {
        // Without a handler the segments are dropped and only logged.
        if (uploadHandler != null) {
            // A null or empty segment list means the server wants nothing uploaded.
            if (cloudResult.segmentInfos != null && cloudResult.segmentInfos.size() > 0) {
                try {
                    uploadHandler.uploadSegments(id, cloudResult.segmentInfos);
                }
                catch (WlcException e) {
                    Logger.debug("CloudService", "handle upload requests error: " + e.getMessage());
                }
            }
        }
        else {
            Logger.debug("CloudService", "uploadHandler is null");
        }
    }

    /**
     * 本地扫描的结果，生成一个扫描参数
     */
    private ScanParameter buildScanParameter(ScanResult result) throws WlcException {
        // Prefers an MF_SHA1 key, made by AppUtils.sha1Of from the manifest SHA1, package name,
        // cert MD5 and file length, when all three extras exist; otherwise it hashes the whole
        // file.
        ScanParameter ret = new ScanParameter();
        String id = result.getPath();
        File file = new File(id);
        ret.id = id;
        ret.size = file.length();
        String pkgName = result.getExtra("PKGNAME");
        // Package details come from the device, not the file, so appName, systemApk and installed
        // reflect the installed copy of pkgName.
        AppUtils.AppInfo appInfo = AppUtils.getAppInfo(pkgName, context);
        String mfSha1 = result.getExtra("MFSHA1");
        String certMd5 = result.getExtra("CERTMD5");
        String dexsize = result.getExtra("DEXSIZE");
        // Same "0" default that ScanInfo.getDexSize returns when none is stored.
        if (dexsize == null) {
            dexsize = "0";
        }
        ret.addExtraInfo("dexsize", dexsize);
        ret.pkgName = pkgName;
        ret.certMd5 = certMd5;
        ret.appName = appInfo.name;
        ret.systemApk = appInfo.system;
        ret.addExtraInfo("systemapp", appInfo.system.toString());
        ret.addExtraInfo("installed", appInfo.found.toString());
        if (pkgName != null && mfSha1 != null && certMd5 != null) {
            ret.type = Const.ScanType.MF_SHA1;
            ret.data = AppUtils.sha1Of(mfSha1, pkgName, certMd5, file.length());
        }
        else {
            ret.type = Const.ScanType.APK_HASH_MD5;
            ret.data = HashUtils.getFileMd5Native(file.getAbsolutePath()).toLowerCase();
        }

        if (result.getRisks().size() > 0) {
            //有风险
            ret.addExtraInfo("virusId", result.getRisks().get(0).getmFamilyId() + "");
        }
        return ret;
    }

    /**
     * 由已保存的扫描信息生成扫描参数
     */
    private ScanParameter createScanParameter(ScanInfo info) {
        // MF_SHA1 wins when both hashes are stored; id and size are left unset for the caller.
        ScanParameter ret = new ScanParameter();
        ret.certMd5 = info.getCertMd5();
        ret.pkgName = info.getPkgName();
        ret.appName = info.getAppName();
        ret.addExtraInfo("systemapp", info.getSystemApp());
        // getSystemApp defaults to "false", so a missing flag parses as false.
        ret.systemApk = Boolean.parseBoolean(info.getSystemApp());
        ret.addExtraInfo("installed", info.getInstalled());
        ret.addExtraInfo("dexsize", info.getDexSize());
        String mfSha1 = info.getMfSha1();
        if (mfSha1 != null) {
            ret.type = Const.ScanType.MF_SHA1;
            ret.data = mfSha1;
        }
        else {
            String fileMd5 = info.getFileMd5();
            if (fileMd5 != null) {
                ret.type = Const.ScanType.APK_HASH_MD5;
                ret.data = fileMd5;
            }
        }
        return ret;
    }

    /**
     * Computing the file MD5 here also caches it in info, so a later fallback to APK_HASH_MD5
     * reuses it.
     */
    private ApkInfo buildApkInfo(ScanResult result, ScanInfo info) {
        ApkInfo ret = new ApkInfo();
        ret.pkgName = result.getExtra("PKGNAME");
        ret.installed = AppUtils.isPackageInstalled(ret.pkgName, context);
        ret.md5 = info.getFileMd5();
        if (ret.md5 == null) {
            ret.md5 = HashUtils.getFileMd5Native(result.getPath()).toLowerCase();
            info.setFileMd5(ret.md5);
        }
        String versionCode = result.getExtra("VERSIONCODE");
        // A non-numeric VERSIONCODE is ignored and versionCode keeps its default.
        if (versionCode != null) {
            try {
                ret.versionCode = Integer.parseInt(versionCode);
            }
            catch (Exception e) {
            }
        }
        ret.versionName = result.getExtra("VERSIONNAME");
        ret.certSha1s = splitList(result.getExtra("CERTSHA1"), ",");
        // Strips the package prefix, e.g. with package com.example.app,
        // "com.example.app.MainActivity" becomes ".MainActivity"; non-matching names are kept
        // whole.
        ret.activities = splitStripPrefix(result.getExtra("ACTIVITYLIST"), ret.pkgName, ",");
        ret.services = splitStripPrefix(result.getExtra("SERVICELIST"), ret.pkgName, ",");
        ret.providers = splitStripPrefix(result.getExtra("PROVIDERLIST"), ret.pkgName, ",");
        ret.receivers = splitStripPrefix(result.getExtra("RECEIVERLIST"), ret.pkgName, ",");
        ret.permissions = splitPermissions(result.getExtra("PERMISSION"), ",");
        return ret;
    }

    /**
     * Returns null for null or empty input, otherwise the distinct non-empty items in first-seen
     * order, e.g. "a,,b,a" gives [a, b]; sep is a regular expression.
     */
    static List<String> splitList(String list, String sep) {
        if (list != null && list.length() > 0) {
            String[] l = list.split(sep);
            if (l.length > 0) {
                List<String> result = new ArrayList<String>();
                for (String s : l) {
                    if (s.length() > 0) {
                        if (!result.contains(s)) {
                            result.add(s);
                        }
                    }
                }
                return result;
            }
        }
        return null;
    }

    /**
     * Unlike the other two splitters, duplicates are kept.
     */
    static List<String> splitStripPrefix(String list, String prefix, String sep) {
        if (list != null && list.length() > 0) {
            String[] l = list.split(sep);
            if (l.length > 0) {
                List<String> result = new ArrayList<String>(l.length);
                for (String s : l) {
                    if (s.length() > 0) {
                        if (s.startsWith(prefix)) {
                            s = s.substring(prefix.length());
                        }
                        result.add(s);
                    }
                }
                return result;
            }
        }
        return null;
    }

    /**
     * Entries without the android.permission. prefix are dropped, e.g.
     * "android.permission.CAMERA,com.x.P,android.permission.CAMERA" gives [CAMERA].
     */
    static List<String> splitPermissions(String list, String sep) {
        if (list != null && list.length() > 0) {
            String[] l = list.split(sep);
            if (l.length > 0) {
                List<String> result = new ArrayList<String>(l.length);
                for (String s : l) {
                    if (s.length() > 0 && s.startsWith("android.permission.")) {
                        s = s.substring("android.permission.".length());
                        if (!result.contains(s)) {
                            result.add(s);
                        }
                    }
                }
                return result;
            }
        }
        return null;
    }
}
