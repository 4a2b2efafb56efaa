package com.alibaba.mobile.security.antivirus.bean;

import android.os.Environment;

import java.io.File;

/**
 * 病毒数据存储类
 */
public class VirusCachePaths {

    /**
     * 发现的病毒文件数据存储路径
     */
    public final static String catchVirusFilePath = Environment.getExternalStorageDirectory().toString()
            + File.separator + ".qiandunGlobalData"
            + File.separator + "catchVirusFile.dat";

    /**
     * 发现的病毒app数据路径
     */
    public final static String catchVirusAppPath = Environment.getExternalStorageDirectory().toString()
            + File.separator + ".qiandunGlobalData"
            + File.separator + "catchVirusApp.dat";

}
