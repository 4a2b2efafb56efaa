/*
 * Describes one encryption: its format version, flags, source and target paths and extra values.
 * The engine's getHeader returns it, and it is Parcelable so it can cross Android component
 * boundaries.
 */
package com.alibaba.master.mediavault.encrypt;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

public class EncryptHeader implements Parcelable {

	private byte version = 1;
	private int flags = 1;
	private String sourcePath;
	private String targetPath;
	private ContentValues extras;

	/**
	 * Package-private, so only classes in the encrypt package can create headers without a Parcel.
	 */
	EncryptHeader() {
	}

	public String getSourcePath() {
		return sourcePath;
	}

	public void setSourcePath(String sourcePath) {
		this.sourcePath = sourcePath;
	}

	public String getTargetPath() {
		return targetPath;
	}

	public void setTargetPath(String targetPath) {
		this.targetPath = targetPath;
	}

	public ContentValues getExtras() {
		return extras;
	}

	public void setExtras(ContentValues extras) {
		this.extras = extras;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte(this.version);
		// The flags parameter shadows the field here. this.flags writes the header's own flags,
		// while the parameter is only passed on to writeParcelable.
		dest.writeInt(this.flags);
		dest.writeString(this.sourcePath);
		dest.writeString(this.targetPath);
		dest.writeParcelable(this.extras, flags);
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. Changing either order without
	 * the other corrupts every field after the change.
	 */
	protected EncryptHeader(Parcel in) {
		this.version = in.readByte();
		this.flags = in.readInt();
		this.sourcePath = in.readString();
		this.targetPath = in.readString();
		this.extras = in.readParcelable(ContentValues.class.getClassLoader());
	}

	public static final Creator<EncryptHeader> CREATOR = new Creator<EncryptHeader>() {
		@Override
		public EncryptHeader createFromParcel(Parcel source) {
			return new EncryptHeader(source);
		}

		@Override
		public EncryptHeader[] newArray(int size) {
			return new EncryptHeader[size];
		}
	};
}
