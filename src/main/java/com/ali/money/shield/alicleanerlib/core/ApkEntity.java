/*
 * Holds what is known about one APK or installed package (package name, path, label, icon,
 * version) plus a result code and a flag, and carries it across process boundaries as a
 * Parcelable. writeToParcel and CREATOR must handle the same fields in the same order. Each string
 * is written with a length prefix so that a null survives the trip and a mismatched stream is
 * rejected. The icon is kept in memory only and is never parcelled.
 */
package com.ali.money.shield.alicleanerlib.core;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

public class ApkEntity implements Parcelable {
/**
 * Outcome code filled in by ApkManager, for example 7 for a parsed package or 255 for a general
 * failure.
 */
public int result;
public int flag;

	private String packageName;
	private String path;
	private String label;
	private Drawable icon;
	private int versionCode;
	private String versionName;

	public ApkEntity() {
	}
	
	/**
	 * Copies every field, the icon included, from another entity. A null argument leaves this one
	 * unchanged, and tryToParsePackage relies on that when parsing has failed.
	 */
	public void copyFrom(ApkEntity entity) {
		if (entity != null) {
			result = entity.result;
			flag = entity.flag;
			packageName = entity.packageName;
			path = entity.path;
			packageName = entity.packageName;
			label = entity.label;
			icon = entity.icon;
			versionName = entity.versionName;
			versionCode = entity.versionCode;
		}
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes -1 for null, otherwise the string's length followed by the string, so a null can be
	 * restored as null on reading.
	 */
	private static void writeNullableString(String str, Parcel parcel) {
		if (str == null) {
			parcel.writeInt(-1);
		} else {
			parcel.writeInt(str.length());
			parcel.writeString(str);
		}
	}
	
	/**
	 * Reads what writeNullableString wrote. A negative prefix gives null. A string whose length
	 * differs from its prefix throws, for example a prefix of 5 followed by a 4-character string,
	 * and the caller then drops the whole entity.
	 */
	private static String readNullableString(Parcel parcel) throws Exception {
		int l = parcel.readInt();
		if (l < 0) {
			return null;
		} else {
			String ret = parcel.readString();
			if (l != ret.length()) {
				throw new Exception("Wrong parcelable source.");
			}
			return ret;
		}
	}
	
	/**
	 * The field order here must match createFromParcel exactly: result, flag, path, packageName,
	 * label, versionName, versionCode. The icon is not written, so a rebuilt entity has a null
	 * icon.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(result);
		parcel.writeInt(flag);
		writeNullableString(path, parcel);
		writeNullableString(packageName, parcel);
		writeNullableString(label, parcel);
		writeNullableString(versionName, parcel);
		parcel.writeInt(versionCode);
	}

	public static final Parcelable.Creator<ApkEntity> CREATOR = new Parcelable.Creator<ApkEntity>() {
		// Returns null instead of a partly filled entity if any string prefix fails its length
		// check.
		public ApkEntity createFromParcel(Parcel in) {
			ApkEntity entity = null;
			try {
				entity = new ApkEntity();
				entity.result = in.readInt();
				entity.flag = in.readInt();
				entity.setPath(readNullableString(in));
				entity.setPackageName(readNullableString(in));
				entity.setLabel(readNullableString(in));
				entity.setVersionName(readNullableString(in));
				entity.setVersionCode(in.readInt());
			} catch (Exception e) {
				entity = null;
			}
			return entity;
		}

		public ApkEntity[] newArray(int size) {
			return new ApkEntity[size];
		}
	};

	public void setPath(String path) {
		this.path = path;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Drawable getIcon() {
		return icon;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(super.toString());
		sb.append(", result = ").append(result).append(", flag = ").append(flag);
		sb.append(": packageName = ").append(packageName);
		sb.append(", path = ").append(path);
		sb.append(", packageName = ").append(packageName);
		sb.append(", label = ").append(label);
		sb.append(", icon = ").append(icon);
		sb.append(", versionName = ").append(versionName);
		sb.append(", versionCode = ").append(versionCode);
		return sb.toString();
	}
}
