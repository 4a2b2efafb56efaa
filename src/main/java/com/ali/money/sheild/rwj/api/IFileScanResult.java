/*
 * Defines the result contract that a scan listener hands to callers, plus two enums that mirror
 * the engine's ZResultCode and ZErrCode values. Each enum fills a SparseArray from its numeric
 * code to its constant once, in a static block, so converting an engine code is a single lookup.
 * Implementations receive the raw ScanResult through setScanResult and answer the getters from it.
 */
package com.ali.money.sheild.rwj.api;

import android.util.SparseArray;

import com.alibaba.wlc.service.app.bean.VirusInfo;
import com.alibaba.wlc.zeus.ScanResult;
import com.alibaba.wlc.zeus.ScanResult.ZErrCode;
import com.alibaba.wlc.zeus.ScanResult.ZResultCode;

import java.util.List;

public interface IFileScanResult {

    // --- constants related to result data ---

    public static interface Placeholder {
    }

    /**
     * Shared marker instance; the Placeholder interface declares no methods.
     */
    public static Placeholder EMPTY = new Placeholder() {
    };

    public static enum FScanResultCode {

        SAFE(ZResultCode.SAFE.getCode()), //
        UNSAFE(ZResultCode.UNSAFE.getCode()), //
        UNKNOWN(ZResultCode.UNKNOWN.getCode()), //
        ERROR(ZResultCode.ERROR.getCode());

        private static SparseArray<FScanResultCode> codeMap = new SparseArray<FScanResultCode>();

        static {
            for (FScanResultCode t : FScanResultCode.values()) {
                codeMap.append(t.code, t);
            }
        }

        public static FScanResultCode fromZResultCode(ZResultCode result) {
            // Returns null when the engine reports a code that no constant here carries; a null
            // argument throws NullPointerException.
            return codeMap.get(result.getCode());
        }

        private int code = 0;

        private FScanResultCode(int code) {
            this.code = code;
        }

    }

    public static enum FScanErrorCode {

        ErrNone(ZErrCode.ZErrNone.getCode()), //
        ErrOpenFile(ZErrCode.ZErrOpenFile.getCode()), //
        ErrMemory(ZErrCode.ZErrMemory.getCode()), //
        ErrUnpackAegis(ZErrCode.ZErrUnpackAegis.getCode()), //
        ErrNotFound(ZErrCode.ZErrNotFound.getCode()), //
        ErrCompress(ZErrCode.ZErrCompress.getCode()), //
        ErrVerify(ZErrCode.ZErrVerify.getCode()), //
        ErrRemove(ZErrCode.ZErrRemove.getCode()), //
        ErrRename(ZErrCode.ZErrRename.getCode()), //
        ErrAegisMerge(ZErrCode.ZErrAegisMerge.getCode()), //
        ErrLoadPatch(ZErrCode.ZErrLoadPatch.getCode()), //
        ErrEmptyFile(ZErrCode.ZErrEmptyFile.getCode()), //
        ErrFileNotFound(ZErrCode.ZErrFileNotFound.getCode()), //
        ErrFatal(ZErrCode.ZErrFatal.getCode()), //
        ErrOther(ZErrCode.ZErrOther.getCode()), //
        /**
         * Has no engine counterpart; -1000 is a local code, so it must not equal any ZErrCode
         * value, or the map keeps only one of the two constants.
         */
        ErrEngineInit(-1000),//
        ;

        private static SparseArray<FScanErrorCode> codeMap = new SparseArray<FScanErrorCode>();

        static {
            for (FScanErrorCode t : FScanErrorCode.values()) {
                codeMap.append(t.code, t);
            }
        }

        public static FScanErrorCode fromZErrCode(ZErrCode code) {
            // Same lookup as fromZResultCode: an unmapped engine code yields null.
            return codeMap.get(code.getCode());
        }

        private int code;

        private FScanErrorCode(int t) {
            this.code = t;
        }

    }

    // --- methods related to result data ---

    public void setScanResult(ScanResult r);

    public List<VirusInfo> getVirusInfos();

    public FScanResultCode getResultCode();

    public String getPath();

    public String getPackageName();
}
