package com.ali.money.sheild.rwj.api;

import com.ali.money.sheild.rwj.api.IFileScanResult.FScanErrorCode;
import com.pnf.dex2jar0;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描回调类。由用户继承并实现相应方法实现自己的处理逻辑。
 */
public class ScanCallback extends ScanListenerAdapter {
    /**
     * 生成{@link IFileScanResult}实例。
     */
    @Override
    public IFileScanResult genResultWrapper() {
        // onFileScanResult casts every result to PackageScanResult, and that works only because
        // this override supplies that type. A subclass returning another IFileScanResult here gets
        // a ClassCastException there.
        return new PackageScanResult();
    }

    /**
     * 开始扫描一个文件。
     *
     * @param filePath
     *            被扫描文件的路径。
     */
    @Override
    public void onFileScan(String filePath) {
        // Forwards the engine callback to the hook that users override. The same pattern applies
        // to the progress, list and error methods below.
        onScannedFile(filePath);
    }

    /**
     * 扫描完成。
     * 
     * 为方便使用，将{@link IFileScanResult}转换成{@link PackageScanResult}。
     * 
     * @param results
     *            扫描结果。
     */
    @Override
    public void onFileScanResult(List<IFileScanResult> results) {
    	dex2jar0.b(dex2jar0.a() ? 1 : 0);
    	// A null input gives an empty list, so onResultsReady never receives null.
    	List<PackageScanResult> result = new ArrayList<PackageScanResult>();
    	if (results != null) {
    		for (int i = 0; i < results.size(); i++) {
    			result.add((PackageScanResult) results.get(i));
    		}
    	}
        onResultsReady(result);
    }

    /**
     * 扫描进度。
     *
     * @param progress
     *            扫描进度。
     */
    @Override
    public void onFileScanProgress(double progress) {
        onProgressUpdate(progress);
    }

    /**
     * 扫描列表。
     *
     * @param apps
     *            被扫描项的列表。
     */
    @Override
    public void onFileScanList(List<String> apps) {
        onFileListReady(apps);
    }

    /**
     * 扫描错误回调函数。
     *
     * @param errorCode
     *            错误码。
     * @param message
     *            错误信息。
     */
    @Override
    public void onFileScanError(FScanErrorCode errorCode, String message) {
        onErrorOccurred(errorCode, message);
    }

    /**
     * 开始扫描一个文件。
     *
     * @param filePath
     *            被扫描文件的路径。
     */
    public void onScannedFile(String filePath) {
    }

    /**
     * 扫描完成。
     * 
     * @param results
     *            扫描结果。
     */
    public void onResultsReady(List<PackageScanResult> results) {
    }

    /**
     * 扫描进度。
     *
     * @param progress
     *            扫描进度。
     */
    public void onProgressUpdate(double progress) {
    }

    /**
     * 扫描列表。
     *
     * @param apps
     *            被扫描项的列表。
     */
    public void onFileListReady(List<String> apps) {
    }

    /**
     * 扫描错误回调函数。
     *
     * @param errorCode
     *            错误码。
     * @param message
     *            错误信息。
     */
    public void onErrorOccurred(FScanErrorCode errorCode, String message) {
    }
}
