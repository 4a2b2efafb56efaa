/*
 * Wraps a single Scanner engine behind an app-wide singleton and turns engine failures into
 * callbacks or RZException. initEngine must succeed before any scan, pattern check or update does
 * real work; until then those methods report an engine-not-initialized error to their callback
 * instead of throwing. Scan calls are made on the caller's thread, while pattern checks and
 * updates each start a new thread and deliver results from it. The engine is configured from the
 * WlcConfig and user fields held in GlobalSettings, so SecurityInitializer.init should run first.
 */
package com.ali.money.sheild.rwj.scan;

import android.content.Context;
import android.util.Log;

import com.ali.money.sheild.rwj.api.IFileScanResult;
import com.ali.money.sheild.rwj.api.RZException;
import com.ali.money.sheild.rwj.api.ScanCallback;
import com.ali.money.sheild.rwj.api.ScanListenerAdapter;
import com.ali.money.sheild.rwj.api.ScanOptions;
import com.ali.money.sheild.rwj.api.ScanRequest2;
import com.ali.money.sheild.rwj.api.UpdateListener;
import com.ali.money.sheild.rwj.api.UpdateRequest;
import com.ali.money.sheild.rwj.clientinfo.ClientInfoFactory;
import com.ali.money.sheild.rwj.settings.GlobalSettings;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.wlc.common.config.WlcConfig;
import com.alibaba.wlc.service.bean.ClientInfo;
import com.alibaba.wlc.zeus.Scanner;
import com.alibaba.wlc.zeus.ScannerFactory;
import com.alibaba.wlc.zeus.ZException;

import java.io.File;
import java.util.List;

public class VirusScanManager {

    private static VirusScanManager instance;

    private Context context;
    private Scanner scanner;

    private VirusScanManager(Context context) {
        this.context = context;
    }

    /**
     * The first context passed is kept for the engine; contexts passed on later calls are ignored.
     */
    public static VirusScanManager getInstance(Context context) {
        if (instance == null) {
            instance = new VirusScanManager(context);
        }
        return instance;
    }

    /**
     * Does nothing once an engine exists; a ZException is rethrown with its error code kept, and
     * any other failure with only its message.
     */
    public void initEngine() throws RZException {
        if (scanner == null) {
            try {
                // The field is assigned only after engine setup succeeds, so if setup throws, the
                // scanner stays null and later calls retry initialization.
                Scanner newScanner = ScannerFactory.createScanner(context);
                WlcConfig wlcConfig = GlobalSettings.getWlcConfig();
                ClientInfo clientInfo = ClientInfoFactory.buildClientInfo(context,
                        GlobalSettings.getUserId(),
                        GlobalSettings.getUserNick(),
                        GlobalSettings.getAppKey());
                newScanner.initEngine(wlcConfig);
                newScanner.setClientInfo(clientInfo);
                scanner = newScanner;
            } catch (ZException e) {
                throw new RZException(e.getError(), e.getMessage());
            } catch (Exception e) {
                throw new RZException(e.getMessage());
            }
        }
    }

    /**
     * 停止扫描
     */
    public void stopScanning() {
        if (scanner != null) {
            scanner.stopScanning();
        }
    }

    /**
     * 指定文件扫描
     * @param files 文件列表
     * @param options 扫描选项
     * @param listener 扫描回调
     * @throws RZException 回调为空时抛出
     */
    public void scanFiles(List<File> files, ScanOptions options, ScanListenerAdapter listener) throws RZException {
        // A null listener is the only case that throws; scan failures, including an uninitialized
        // engine, are reported through onFileScanError.
        if (listener == null) {
            throw new RZException("scanFiles: listener can not be null");
        }
        if (scanner != null) {
            try {
                scanner.scanFiles(files, options, listener);
            } catch (ZException e) {
                // Engine error codes are translated with fromZErrCode; any other exception becomes
                // ErrOther.
                listener.onFileScanError(IFileScanResult.FScanErrorCode.fromZErrCode(e.getError()), e.getMessage());
            } catch (Exception e) {
                listener.onFileScanError(IFileScanResult.FScanErrorCode.ErrOther, e.getMessage());
            }
        } else {
            listener.onFileScanError(IFileScanResult.FScanErrorCode.ErrEngineInit, "ScanFiles failed due to engine not init");
        }
    }

    /**
     * 扫描已安装应用列表
     * @param request 扫描请求
     * @param callback 扫描结果回调
     * @throws RZException 回调为空时抛出
     */
    public void scanInstalledApp(ScanRequest2 request, ScanCallback callback) throws RZException {
        // Same contract as scanFiles, but engine ZExceptions and a missing engine go to
        // onErrorOccurred, while other exceptions go to onFileScanError.
        if (callback == null) {
            throw new RZException("scanFiles: listener can not be null");
        }
        if (scanner != null) {
            try {
                scanner.scanInstalledApp(request, callback);
            } catch (ZException e) {
                callback.onErrorOccurred(IFileScanResult.FScanErrorCode.fromZErrCode(e.getError()), e.getMessage());
            } catch (Exception e) {
                callback.onFileScanError(IFileScanResult.FScanErrorCode.ErrOther, e.getMessage());
            }
        } else {
            callback.onErrorOccurred(IFileScanResult.FScanErrorCode.ErrEngineInit, "Failed due to zeus not init");
        }
    }

    /**
     * 在新线程中检查病毒库更新情况
     */

    public void checkVirusPattern(final UpdateListener listener) throws RZException {
        if (listener == null) {
            throw new RZException("checkVirusPattern callback can not be null");
        }
        // Each call starts its own thread, so listener methods run off the caller's thread;
        // success gives onUpdateFinished with the engine's updatable flag, and failure gives only
        // onUpdateMessage.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (scanner != null) {
                    boolean updatable;
                    try {
                        updatable = scanner.checkPattern();
                        listener.onUpdateFinished(updatable);
                    } catch (ZException e) {
                        String message = "Check virus pattern failed due Error : " + e.getError()
                                + " Desc : " + e.getMessage();
                        listener.onUpdateMessage(message);
                    } catch (Exception e) {
                        listener.onUpdateMessage(e.getMessage());
                    }
                } else {
                    listener.onUpdateMessage("checkVirusPattern : Failed due to zeus not init");
                }
            }
        }).start();
    }

    /**
     * 在新线程中进行病毒库更新
     * @param request 更新回调
     */
    public void updateVirusPattern(final UpdateRequest request) throws RZException {
        // Only a null request throws; everything else is reported asynchronously through the
        // request's setters.
        if (request == null) {
            throw new RZException("updateVirusPattern callback can not be null");
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // One JSON object is changed step by step, and each setter receives a string
                // snapshot of it at that moment; the defaults here are what the caller sees for
                // fields the engine never supplies.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(UpdateRequest.KEY_DESCRIPTION, "UpdateVirusPattern");
                jsonObject.put(UpdateRequest.KEY_ERROR_CODE, IFileScanResult.FScanErrorCode.ErrNone);
                jsonObject.put("FROM_VERSION", "Unknow");
                jsonObject.put(UpdateRequest.KEY_TO_VERSION, "Unknow");
                jsonObject.put(UpdateRequest.KEY_SIZE, 0);
                if (scanner != null) {
                    String version = "";
                    // A failure reading the current version is logged and leaves FROM_VERSION at
                    // its default; the update still goes ahead.
                    try {
                        version = scanner.getPatternVersion();
                        if (version != null) {
                            jsonObject.put("FROM_VERSION", version);
                        }
                    } catch (Exception e) {
                        Log.v("SecurityManagerImpl", "Fail to get from pattern version : "+e.getMessage());
                    }
                    try {
                        jsonObject.put(UpdateRequest.KEY_DESCRIPTION, "Start update virus pattern...");
                        // The start snapshot goes through setToVersion and the finished one
                        // through setDescription; e.g. current version A updated to B yields a
                        // final JSON with FROM_VERSION A, TO_VERSION B and ErrNone.
                        request.setToVersion(jsonObject.toJSONString());
                        version = scanner.updatePattern();
                        if (version != null) {
                            jsonObject.put(UpdateRequest.KEY_TO_VERSION, version);
                        }
                        jsonObject.put(UpdateRequest.KEY_DESCRIPTION, "Finish update virus pattern");
                        request.setDescription(jsonObject.toJSONString());
                    } catch (ZException e) {
                        // On failure the description and error code are overwritten and the
                        // snapshot goes through setErrorCode; the start snapshot may already have
                        // been delivered.
                        jsonObject.put(UpdateRequest.KEY_DESCRIPTION, "Update virus pattern failed due to zeus update process : " + e.getMessage());
                        jsonObject.put(UpdateRequest.KEY_ERROR_CODE, IFileScanResult.FScanErrorCode.fromZErrCode(e.getError()));
                        String errorInfo = jsonObject.toJSONString();
                        request.setErrorCode(errorInfo);
                    } catch (Exception e) {
                        jsonObject.put(UpdateRequest.KEY_DESCRIPTION, "Update virus pattern failed due to : " + e.getMessage());
                        jsonObject.put(UpdateRequest.KEY_ERROR_CODE, IFileScanResult.FScanErrorCode.ErrOther);
                        String errorInfo = jsonObject.toJSONString();
                        request.setErrorCode(errorInfo);
                    }
                } else {
                    // Without an engine no version lookup is attempted, and only the error
                    // snapshot is delivered.
                    jsonObject.put(UpdateRequest.KEY_DESCRIPTION, "Update virus pattern failed due to zeus not init");
                    jsonObject.put(UpdateRequest.KEY_ERROR_CODE, IFileScanResult.FScanErrorCode.ErrEngineInit);
                    String errorInfo = jsonObject.toJSONString();
                    request.setErrorCode(errorInfo);
                }
            }
        }).start();
    }

    /**
     * 获取病毒库版本
     * @return 版本号
     */
    public String getPatternVersion() {
        // Returns an empty string when the engine is missing or the lookup throws, but passes a
        // null from the engine straight through.
        String version = "";
        if (scanner != null) {
            try {
                version = scanner.getPatternVersion();
            } catch (Exception e) {
                Log.e("SecurityManagerImpl", "Get virus pattern version failed : " + e.getMessage());
            }
        }
        return version;
    }
}
