/*
 * Groups the integer-coded enums and bit flags shared by the scan beans. Each enum carries a fixed
 * int code. RiskLevel, VirusType, PluginType and PluginAction also build a static code-to-constant
 * map, so fromInt can turn an int back into a constant. ScanResultCode, ScanType and ScanMode only
 * go from constant to code. ScanFlag values are single bits that combine with bitwise OR into one
 * int.
 */
package com.alibaba.wlc.service.app.bean;

import java.util.HashMap;
import java.util.Map;

public interface Const {

    /**
     * the result code of a scan
     */
    public static enum ScanResultCode {
        /**
         * Codes 0, 1, 2 and 10 describe a scan outcome, and codes from 10001 upward are error
         * conditions; there is no reverse lookup from a code.
         */
        SAFE(0),
        UNSAFE(1),
        UNKNOWN(2),
        MORE_DATA_APPINFO(10),

        ErrFileNotFound(10001),
        ErrFileOpen(10002),
        ErrType(10003),
        ErrVersion(10004),
        ErrLength(10005),
        ErrPassword(10006),
        ErrNullPointer(10007),
        ErrNotInitialized(10008),
        ErrOther(10010);

        private int code;

        private ScanResultCode(int code){
            this.code = code;
        }

        public int getCode(){
            return code;
        }
    }


    /**
     * the risk level of the scanning result
     */
    public static enum RiskLevel {
        High(1),
        Low(2),
        Weak(3),
        Ctu(4);

        private int code;
        /**
         * Filled by the static block below. It is declared before that block, and static
         * initializers run in textual order after the enum constants, so the map already exists
         * when the loop runs.
         */
        private static Map<Integer, RiskLevel> levelMap = new HashMap<Integer, RiskLevel>();

        static{
            for(RiskLevel level : RiskLevel.values()){
                levelMap.put(level.getCode(), level);
            }
        }

        private RiskLevel(int code){
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Returns null for any code without a constant, e.g. fromInt(0) or fromInt(5).
         */
        public static RiskLevel fromInt(int code) {
            return levelMap.get(code);
        }
    }


    /**
     * the virus type of the scanning result
     */
    public static enum VirusType {
        Invalid(0),
        Steal_Account(1),
        SMS_Intercept(2),
        Fake_App(3),
        Deduct_Money(4),
        Privacy_spy(5),
        Remote_Ctl(6),
        Privacy_Spy(5),
        Remote_Ctrl(6),
        System_Destroy(7),
        Fraud_Trick(8),
        Rogue_Action(9),
        Others(10);

        private int code;
        /**
         * Codes 5 and 6 each appear on two constants. values() iterates in declaration order, so
         * the later put wins: fromInt(5) yields Privacy_Spy and fromInt(6) yields Remote_Ctrl, and
         * fromInt never returns Privacy_spy or Remote_Ctl.
         */
        private static Map<Integer, VirusType> typeMap = new HashMap<Integer, VirusType>();

        static{
            for(VirusType type : VirusType.values()){
                typeMap.put(type.getCode(), type);
            }
        }

        private VirusType(int code){
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Returns null for codes outside 0 to 10.
         */
        public static VirusType fromInt(int code) {
            return typeMap.get(code);
        }
    }


    /**
     * the plugin type of the scanning result
     */
    public static enum PluginType {
        /**
         * Codes 1 to 6 are ad kinds and 101 to 104 are payment kinds, so fromInt returns null for
         * anything from 7 to 100.
         */
        AD_BANNER(1),
        AD_SPOT(2),
        AD_NOTIFY(3),
        AD_OFFER(4),
        AD_POPUP(5),
        AD_SPLASH(6),
        PAY_SMS(101),
        PAY_ALIPAY(102),
        PAY_WEIXIN(103),
        PAY_UNIONPAY(104);

        private int code;
        private static Map<Integer, PluginType> typeMap = new HashMap<Integer, PluginType>();

        static{
            for(PluginType type : PluginType.values()){
                typeMap.put(type.getCode(), type);
            }
        }

        private PluginType(int code){
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public static PluginType fromInt(int code) {
            return typeMap.get(code);
        }
    }


    /**
     * the plugin action
     */
    public static enum PluginAction {
        READ_PHONE_NUMBER(1),
        READ_APP_LIST(2),
        READ_DEVICE_INFO(3),
        READ_EMAIL_ADDRESS(4),
        READ_LOCATION(5),
        CREATE_PUSH_SHORTCUT(6),
        PUSH_APPS(7),
        SILENT_INSTALL(8),
        AFFECT_USAGE(9);

        private int code;
        private static Map<Integer, PluginAction> actionMap = new HashMap<Integer, PluginAction>();

        static{
            for(PluginAction action : PluginAction.values()){
                actionMap.put(action.getCode(), action);
            }
        }

        private PluginAction(int code){
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public static PluginAction fromInt(int code) {
            return actionMap.get(code);
        }
    }


    /**
     * the type of ways to scan
     */
    public static enum ScanType {
        /**
         * Codes are not contiguous (3 and 5 are unused), and with no fromInt the mapping only goes
         * from constant to code.
         */
        APK_HASH_SHA1(1),
        APK_HASH_MD5(2),
        APK_URL(4),
        MF_SHA1(6),
        APK_INFO(7);

        private int code;

        private ScanType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }


    /**
     * the mode of scanning
     */
    public static enum ScanMode {
        NORMAL_SCAN(0),
        DEEP_SCAN(1);

        private int code;

        private ScanMode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }


    /**
     * the flag of scanning
     */
    public static interface ScanFlag {
        // the highest flag bit defined
        public static final int MAX_SCAN_FLAG = 1048576; // 2^20

        // if the bit is set, weak malicious apps can be detected
        public static final int ENABLE_WEAK_VIRUS = 1;
        // if the bit is set, malicious plugins can be detected
        public static final int ENABLE_PLUGIN_SCAN = 1<<1;
        // if the bit is set, the time used to scan is checked and returned
        public static final int CHECK_SCAN_TIME = 1<<20;

        /**
         * Covers bits 0 to 15, so it includes ENABLE_WEAK_VIRUS and ENABLE_PLUGIN_SCAN but not
         * CHECK_SCAN_TIME, which is bit 20 and equals MAX_SCAN_FLAG. SCAN_ALL | CHECK_SCAN_TIME
         * gives 0x10FFFF, and 0xFFFF & ENABLE_PLUGIN_SCAN is 2, which is non-zero.
         */
        public static final int SCAN_ALL = 0xFFFF; // bits 0~15 are set
    }
}
