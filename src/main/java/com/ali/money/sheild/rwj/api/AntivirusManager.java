package com.ali.money.sheild.rwj.api;

import android.content.Context;

import com.ali.money.sheild.rwj.scan.VirusScanManager;

import java.io.File;
import java.util.List;

/**
 * 提供杀毒引擎的初始化、特征库管理和手机中文件扫描。
 */
public class AntivirusManager {

    /**
     * Static and reassigned by both init and the constructor, so every instance uses whichever
     * engine was assigned last.
     */
    private static VirusScanManager engine;
    private static AntivirusManager instance;
    private Context context;

    /**
     * Runs at most once, from getInstance. The first context given is the one kept.
     */
    private AntivirusManager(Context context) {
        this.context = context;
        engine = VirusScanManager.getInstance(context);
    }

    /**
     * 杀毒引擎初始化。
     *
     * @param context 安卓环境上下文引用
     * @throws RZException 引擎初始化异常。
     */
    public static void init(Context context) throws RZException {
        // Does not create the singleton. getInstance still has to be called to get an
        // AntivirusManager.
        engine = VirusScanManager.getInstance(context);
        engine.initEngine();
    }

    /**
     * 获取杀毒引擎的一个单例
     *
     * @param context 安卓环境上下文引用
     * @return 返回{@link AntivirusManager}的单例实例。
     */
    public static AntivirusManager getInstance(Context context) {
        // Later calls return the existing instance and ignore the context passed in.
        if (instance == null) {
            instance = new AntivirusManager(context);
        }
        return instance;
    }

    ///@cond PRIVATE
    public void scan(ScanRequest2 request, ScanCallback listener) throws RZException {
        // Scans installed apps rather than paths; use scanFiles for files and directories.
        engine.scanInstalledApp(request, listener);
    }
    ///@endcond

    /**
     * 扫描整机或某几个目录。
     *
     * @param scanPaths 被扫描的文件或目录的列表。
     * @param options   用来启动扫描的所有参数的一个包装实例。
     * @param listener  扫描的进度和最后扫描结果等信息的收听器。
     * @throws RZException 扫描抛出的异常基类。
     */
    public void scanFiles(List<File> scanPaths, ScanOptions options, ScanListenerAdapter listener) throws RZException {
        engine.scanFiles(scanPaths, options, listener);
    }

    /**
     * 检查特征库升级的进程和相应提示信息。
     *
     * @param listener 升级的提示信息的收听器。
     * @throws RZException 设置特征库信息升级收听器的异常。
     */
    public void setUpdateListener(UpdateListener listener) throws RZException {
        // Despite the method name, this delegates to the engine's pattern check with the listener.
        engine.checkVirusPattern(listener);
    }

    /**
     * 开始执行特征库升级。
     *
     * @param request 升级时通常需要的一些信息，比如需要的版本。
     * @throws RZException 尝试特征库升级的异常。
     */
    public void startUpdate(UpdateRequest request) throws RZException {
        engine.updateVirusPattern(request);
    }

    /**
     * 获取特征库版本号。
     *
     * @return 本地杀毒引擎的特征库版本号。
     */
    public String getEngineVersion() {
        return engine.getPatternVersion();
    }

    /**
     * 取消正在进行的扫描动作。
     */
    public void cancel() {
        engine.stopScanning();
    }
}
