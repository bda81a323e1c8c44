/*
 * Holds the details of one available system version: its download link, version name, release
 * note, file size and detail link. It can be sent across processes through Android's Parcelable
 * mechanism, where writeToParcel and the Parcel constructor must handle the fields in the same
 * order.
 */
package com.pelvenix.internal.manager;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvenix.common.manager.ISystemVersionContent;

public class SystemVersionContent implements ISystemVersionContent, Parcelable {
	public String versionName;
	public String releaseNote;
	public long fileSize;
	public String dlurl;
	public String detailurl;

	public SystemVersionContent() {
		// Every field starts as an empty string or zero, so the getters return non-null values
		// when nothing was supplied.
		this("", "", "", 0, "");
	}

	public SystemVersionContent(String url) {
		this(url, "", "", 0, "");
	}

	/**
	 * The parameter order (url, version, note, size, detail) differs from the order the fields are
	 * declared in, so callers must follow the parameter order.
	 */
	public SystemVersionContent(String url, String version, String note, long size, String detail) {
		dlurl = url;
		versionName = version;
		releaseNote = note;
		fileSize = size;
		detailurl = detail;
	}

	@Override
	public String getDownloadUrl() {
		return dlurl;
	}

	@Override
	public String getDetailUrl() {
		return detailurl;
	}

	@Override
	public String getVersionName() {
		return versionName;
	}

	public String getReleaseNote() {
		return releaseNote;
	}

	@Override
	public long getFileSize() {
		return fileSize;
	}

	@Override
	public String toString() {
		return "SystemVersionContent(Version:" + getVersionName()
				+ ", size:" + getFileSize() + ", note:"
				+ getReleaseNote() + ", dl:"
				+ getDownloadUrl() + ", detail:"
				+ getDetailUrl() +")";
	}
	
    /**
     * The reads must match writeToParcel exactly: three strings, a long, then a string. If either
     * side changes order, values land in the wrong fields, or the long is read from string data.
     */
    protected SystemVersionContent(Parcel in) {
        dlurl = in.readString();
        versionName = in.readString();
        releaseNote = in.readString();
		fileSize = in.readLong();
		detailurl = in.readString();
    }
    
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dlurl);
        dest.writeString(versionName);
        dest.writeString(releaseNote);
		dest.writeLong(fileSize);
		dest.writeString(detailurl);
	}
    
	/**
	 * Android's unmarshalling looks up this public static field by the name CREATOR, so the name
	 * must stay as it is.
	 */
	public static final Parcelable.Creator<SystemVersionContent> CREATOR
        = new Parcelable.Creator<SystemVersionContent>() {
    	public SystemVersionContent createFromParcel(Parcel in) {
        	return new SystemVersionContent(in);
    	}

    	public SystemVersionContent[] newArray(int size) {
        	return new SystemVersionContent[size];
        }
    };
}
