/*
 * Holds one scan finding (name, package, path, type, level, result code, app-or-file flag and tip)
 * and carries it between Android components as a Parcelable. writeToParcel writes the eight fields
 * in a fixed order, and CREATOR's readFromParcel reads them back in that same order, so the two
 * lists must be changed together. toString gives a one-line debug form of all eight fields.
 */
package com.alibaba.mobile.security.antivirus.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class VirusFileInfo implements Parcelable {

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

    /**
     * The Parcelable contract finds this static field by the exact name CREATOR when
     * unmarshalling, so it must stay public, static and named this way.
     */
    public static final Parcelable.Creator<VirusFileInfo> CREATOR
            = new Parcelable.Creator<VirusFileInfo>() {
        @Override
        public VirusFileInfo createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        @Override
        public VirusFileInfo[] newArray(int size) {
            return createArray(size);
        }

        // Reads three strings, four ints, then one string, mirroring writeToParcel; if a field is
        // added or moved on one side only, every later field is read into the wrong slot.
        public VirusFileInfo readFromParcel(Parcel in) {
            VirusFileInfo result = new VirusFileInfo();
            result.fileName = in.readString();
            result.packageName = in.readString();
            result.filePath = in.readString();
            result.fileType = in.readInt();
            result.level = in.readInt();
            result.resultCode = in.readInt();
            result.apkOrFile = in.readInt();
            result.tips = in.readString();
            return result;
        }

        public VirusFileInfo[] createArray(int size) {
            return new VirusFileInfo[size];
        }

    };

    public VirusFileInfo() {
    }

    /**
     * Arguments map by position: resulCode goes to resultCode, where goes to apkOrFile and mTips
     * goes to tips.
     */
    public VirusFileInfo(String name, String p, String path,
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

    @Override
    public int describeContents() {
        // Returns 0 because nothing written to the parcel is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This order is the wire format that readFromParcel depends on.
        out.writeString(fileName);
        out.writeString(packageName);
        out.writeString(filePath);
        out.writeInt(fileType);
        out.writeInt(level);
        out.writeInt(resultCode);
        out.writeInt(apkOrFile);
        out.writeString(tips);
    }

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
        sb.append(", tips=");
        sb.append(tips);
        sb.append("]");
        return sb.toString();
    }
}
