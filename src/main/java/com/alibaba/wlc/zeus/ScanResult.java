/*
 * Carries the outcome of scanning one path: an overall result code, an error code, the risks and
 * plugins found, a string map of package details keyed by the EXTRA_ constants, a validity flag
 * and bit flags for deep and plugin scans. The three collections are created empty in the
 * constructor and never replaced, so the adders append without null checks. Numeric codes from
 * callers are turned into enum values through lookup tables built once per enum.
 */
package com.alibaba.wlc.zeus;

import android.util.SparseArray;

import com.alibaba.wlc.common.log.Logger;
import com.alibaba.wlc.service.app.bean.Const.PluginAction;
import com.alibaba.wlc.service.app.bean.Const.PluginType;
import com.alibaba.wlc.service.app.bean.Const.RiskLevel;
import com.alibaba.wlc.service.app.bean.Const.VirusType;
import com.alibaba.wlc.service.app.bean.PluginInfo;
import com.alibaba.wlc.service.app.bean.VirusInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScanResult implements Serializable {
    public enum ZErrCode {
        ZErrNone(0),
        ZErrOpenFile(-1),
        ZErrMemory(-2),
        ZErrUnpackAegis(-3),
        ZErrNotFound(-4),
        ZErrCompress(-5),
        ZErrVerify(-6),
        ZErrRemove(-7),
        ZErrRename(-8),
        ZErrAegisMerge(-9),
        ZErrLoadPatch(-10),
        ZErrEmptyFile(-11),
        ZErrFileNotFound(-12),
        ZErrFatal(-13),
        ZErrOther(-100);

        /**
         * Maps each numeric code to its constant; it is filled once when the enum class
         * initializes, after all constants exist.
         */
        private static SparseArray<ZErrCode> codeMap;
        static {
            codeMap = new SparseArray<ZErrCode>();
            for (ZErrCode code : ZErrCode.values()) {
                // The codes here run 0, -1, -2 and so on downward, so append cannot take its
                // end-of-array shortcut and inserts each key in sorted position instead.
                codeMap.append(code.code, code);
            }
        }

        /**
         * Returns null for any code not listed, for example fromInt(-50), so callers that store
         * the result must allow for null.
         */
        public static ZErrCode fromInt(int i) {
            return codeMap.get(i);
        }

        public int getCode() {
            return code;
        }

        private int code;

        private ZErrCode(int code) {
            this.code = code;
        }
    }

    public enum ZResultCode {
        SAFE(1),
        UNSAFE(2),
        UNKNOWN(3),
        ERROR(4);

        private static SparseArray<ZResultCode> codeMap;
        static {
            codeMap = new SparseArray<ZResultCode>();
            for (ZResultCode code : ZResultCode.values()) {
                codeMap.append(code.code, code);
            }
        }

        /**
         * Works like ZErrCode.fromInt: the numbers 1 to 4 map to a constant, and any other number
         * gives null.
         */
        public static ZResultCode fromInt(int i) {
            return codeMap.get(i);
        }

        public int getCode() {
            return code;
        }

        private int code;

        private ZResultCode(int code) {
            this.code = code;
        }
    }

    /**
     * Pairs a path with plugin details; its setters are package-private, so only code in this
     * package fills it in.
     */
    public static class PluginResult implements Serializable {
        private String target = null;
        private PluginInfo pluginInfo = null;

        void setTarget(String target) {
            this.target = target;
        }

        void setPluginInfo(PluginInfo pluginInfo) {
            this.pluginInfo = pluginInfo;
        }

        public PluginInfo getPluginInfo() {
            return pluginInfo;
        }

        public String getmTarget() { return target; }
    }

    /**
     * One detected risk: the path, a family id and the virus details.
     */
    public static class RiskTarget implements Serializable {
        private String target;
        private int familyId;
        private VirusInfo virusInfo;

        public void setVirusInfo(VirusInfo virusInfo) {
            this.virusInfo = virusInfo;
        }

        public VirusInfo getVirusInfo() {
            return virusInfo;
        }

        public int getmFamilyId() { return familyId; }
        public String getmTarget() { return target; }

        public void setmFamilyId(int mFamilyId) { this.familyId = mFamilyId; }
        public void setmTarget(String mTarget) { this.target = mTarget; }
    }

    /**
     * Keys for the extras map, used with setExtra and getExtra.
     */
    public static final String EXTRA_PKGNAME = "PKGNAME";
    public static final String EXTRA_CERTMD5 = "CERTMD5";
    public static final String EXTRA_CERTSHA1 = "CERTSHA1";
    public static final String EXTRA_VERSIONNAME = "VERSIONNAME";
    public static final String EXTRA_VERSIONCODE = "VERSIONCODE";
    public static final String EXTRA_PERMISSION = "PERMISSION";
    public static final String EXTRA_ACTIVITY_LIST = "ACTIVITYLIST";
    public static final String EXTRA_RECEIVER_LIST = "RECEIVERLIST";
    public static final String EXTRA_SERVICE_LIST = "SERVICELIST";
    public static final String EXTRA_PROVIDER_LIST = "PROVIDERLIST";
    public static final String EXTRA_MFSHA1 = "MFSHA1";
    public static final String EXTRA_DEX_SIZE = "DEXSIZE";

    private String path;
    /**
     * Stays UNKNOWN until it is set; Zeus.scanTarget replaces it with ERROR, UNSAFE or SAFE.
     */
    private ZResultCode resultCode = ZResultCode.UNKNOWN;
    private ZErrCode errCode = ZErrCode.ZErrNone;
    private List<RiskTarget> risks = null;
    private List<PluginResult> plugins = null;
    private Map<String, String> extras = null;
    private boolean valid = true;
    /**
     * Bit 0x1 marks a deep scan and bit 0x2 a plugin scan; the setters only OR bits in, and
     * nothing here clears them.
     */
    private int flags = 0;

    public ScanResult() {
        risks = new ArrayList<RiskTarget>();
        plugins = new ArrayList<PluginResult>();
        extras = new HashMap<String, String>();
    }

    /**
     * Copies every entry into the existing map, overwriting values for equal keys; a null argument
     * makes putAll throw NullPointerException.
     */
    public void addExtras(Map<String, String> extras) {
        this.extras.putAll(extras);
    }

    /**
     * Stores the given info as is, so the new entry has no target path.
     */
    public void addPlugin(PluginInfo plugin) {

        PluginResult result = new PluginResult();
        result.setPluginInfo(plugin);

        plugins.add(result);
    }

    public void addPlugin(String path, int id, long time, String name,
                          String company, String typeList, String actionList) {

        PluginResult result = new PluginResult();
        result.setTarget(path);

        PluginInfo info = new PluginInfo();
        info.id = id;
        info.time = time;
        info.name = name;
        info.company = company;

        // Both lists are comma-separated numbers and must not be null. Any entry that fails to
        // parse, or maps to no PluginType, is skipped, and a parse failure is only logged at debug
        // level. For "1,x,3" only 1 and 3 are tried; an empty string yields one empty entry that
        // fails to parse, so no types are added.
        String[] types = typeList.split(",");
        for (String type : types) {
            try {
                PluginType pluginType = PluginType.fromInt(Integer.valueOf(Integer.parseInt(type)));
                if (pluginType != null) {
                    info.addToTypes(pluginType);
                }
            } catch (Exception ex) {
                Logger.debug("ScanResult", ex.getMessage());
            }
        }

        // The same rules as for the type list apply here, with PluginAction.
        String[] actions = actionList.split(",");
        for (String action : actions) {
            try {
                PluginAction pluginAction = PluginAction.fromInt(Integer.valueOf(Integer.parseInt(action)));
                if (pluginAction != null) {
                    info.addToActions(pluginAction);
                }
            } catch (Exception ex) {
                Logger.debug("ScanResult", ex.getMessage());
            }
        }

        result.setPluginInfo(info);
        this.plugins.add(result);
    }

    /**
     * Takes the family id from virusInfo.id and leaves the target path null; a null virusInfo
     * throws NullPointerException.
     */
    public void addRisk(VirusInfo virusInfo) {
        RiskTarget target = new RiskTarget();
        target.virusInfo = virusInfo;
        target.familyId = virusInfo.id;

        risks.add(target);
    }

    public void addRisk(String path, int type, long time, String name,
                        int riskLevel, int virusType) {

        RiskTarget target = new RiskTarget();
        // In this overload the type argument becomes the family id, while virusType and riskLevel
        // are converted into the virus details.
        target.familyId = type;
        target.target = path;
        target.virusInfo = new VirusInfo();

        target.virusInfo.name = name;
        target.virusInfo.time = time;
        target.virusInfo.type = VirusType.fromInt(virusType);
        target.virusInfo.level =  RiskLevel.fromInt(riskLevel);

        risks.add(target);
    }

    public boolean deepScanned() {
        return (flags & 0x1) != 0;
    }

    public boolean pluginScanned() {
        return (flags & 0x2) != 0;
    }

    /**
     * This map, and the lists returned by getPlugins and getRisks, are the live objects, so a
     * caller's changes show up in this result.
     */
    public Map<String, String> getAllExtras() {
        return extras;
    }

    public ZErrCode getErrCode() {
        return errCode;
    }

    public String getExtra(String key) {
        return extras.get(key);
    }

    public String getPath() {
        return path;
    }

    public List<PluginResult> getPlugins() {
        return plugins;
    }

    public ZResultCode getResultCode() {
        return resultCode;
    }

    public List<RiskTarget> getRisks() {
        return risks;
    }

    public boolean isValid() {
        return valid;
    }

    public void setDeepScan() {
        flags |= 0x1;
    }

    /**
     * An unknown number stores null, for example setErrCode(-50); Zeus.scanTarget then marks the
     * result ERROR, because null differs from ZErrNone.
     */
    public void setErrCode(int errCode) {
        this.errCode = ZErrCode.fromInt(errCode);
    }

    public void setErrCode(ZErrCode errCode) {
        this.errCode = errCode;
    }

    public void setExtra(String key, String value) {
        extras.put(key, value);
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPluginScan() {
        flags |= 0x2;
    }

    public void setResultCode(ZResultCode resultCode) {
        this.resultCode = resultCode;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }
}
