/*
 * A Serializable copy of the VirusFileInfo fields, for data that goes through Java object
 * serialization rather than a Parcel. It has the same eight public fields and the same constructor
 * argument order, and no behaviour beyond a debug toString.
 */
package com.alibaba.mobile.security.antivirus.bean;

import java.io.Serializable;

public class VirusFileInfoS implements Serializable {

    /**
     * Serialization compares this value when reading; changing it makes data written under the old
     * value fail to deserialize.
     */
    public static final long serialVersionUID = 9999998L;

    /**
     * 病毒文件名字
     */
    public String fileName;

    /**
     * 病毒文件包名
     */
    public String packageName;

    /**
     * 病毒文件路径
     */
    public String filePath;

    /**
     * 病毒文件类型
     */
    public int fileType;

    /**
     * 病毒文件危险等级
     */
    public int level;

    /**
     * 扫描结果
     */
    public int resultCode;

    /**
     * 是app还是文件
     */
    public int apkOrFile;

    /**
     * 提示
     */
    public String tips;

    public VirusFileInfoS() {
    }

    public VirusFileInfoS(String name, String p, String path,
                         int t, int l, int resulCode, int where, String mTips) {
        this.fileName = name;
        this.packageName = p;
        this.filePath = path;
        this.fileType = t;
        this.level = l;
        this.resultCode = resulCode;
        this.apkOrFile = where;
        this.tips = mTips;
    }

    /**
     * Unlike VirusFileInfo.toString, this leaves out tips, but it still prints the label
     * VirusFileInfo.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("VirusFileInfo [name=");
        sb.append(fileName);
        sb.append(", packageName=");
        sb.append(packageName);
        sb.append(", path=");
        sb.append(filePath);
        sb.append(", type=");
        sb.append(fileType);
        sb.append(", level=");
        sb.append(level);
        sb.append(", resultCode=");
        sb.append(resultCode);
        sb.append(", apkOrFile=");
        sb.append(apkOrFile);
        sb.append("]");
        return sb.toString();
    }
}
