package com.alibaba.wlc.zeus;

import com.alibaba.wlc.common.config.WlcConfig;
import com.alibaba.wlc.service.bean.ClientInfo;

import java.io.File;
import java.util.List;

/**
 * Base scanner interface for different kinds of scanners
 */

public interface Scanner {

    /**
     * init engine
     * @throws ZException
     */
    void initEngine(WlcConfig wlcConfig) throws ZException;

    /**
     * get pattern Version
     */
    String getPatternVersion();

    /**
     * update pattern
     * @throws ZException
     */
    String updatePattern() throws ZException;

    /**
     * check pattern
     * @throws ZException
     */
    boolean checkPattern() throws ZException;

    /**
     * set runtime client infomations
     */
    void setClientInfo(ClientInfo clientInfo);

    /**
     * scan installed packages and transfer scanResult through scanListener
     * @throws ZException
     */
    void scanInstalledApp(ScanParams scanParams, ScanListener scanListener) throws ZException;

    /**
     * scan a file and get scanResult that transfered by scanListener
     * @throws ZException
     */
    void scanFile(File file, ScanParams scanParams, ScanListener scanListener) throws ZException;

    /**
     * scan a list of files from filesMap and get scanResults
     * @throws ZException
     */
    void scanFiles(List<File> filesMap, ScanParams scanParams, ScanListener scanListener) throws ZException;

    /**
     * stop scanning
     */
    void stopScanning();
}
