/*
 * Extends ResourceName with a separate icon identifier, built from an ApplicationInfo, a
 * ComponentInfo or raw ids. The title identifier is the base identifier, so title and icon lookups
 * share one package name. The icon identifier travels through a Parcel after the base fields.
 */
package com.pelvenix.internal.content;

import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class AppResourceName extends ResourceName {
	private final String mIconIdentifier;
	/**
	 * An application without a className is keyed under the class name "application", the same
	 * fallback the title and icon subclasses use.
	 */
	public AppResourceName(ApplicationInfo appInfo) {
		this(appInfo.packageName,
				appInfo.className != null ? appInfo.className : "application",
				appInfo.labelRes, appInfo.icon);
	}
	/**
	 * The title id falls back to the application label when the component has none, as decided by
	 * TitleResourceName.getLabelResource.
	 */
	public AppResourceName(ComponentInfo componentInfo) {
		this(componentInfo.packageName, componentInfo.name,
				TitleResourceName.getLabelResource(componentInfo),
				componentInfo.getIconResource());
	}
	public AppResourceName(String packageName, String className,
			int resTitleId, int resIconId) {
		super(packageName, className, resTitleId);
		// A nonzero icon id wins, giving for example "com.a@42". Otherwise the component
		// identifier, such as "com.a@Main", stands in. With neither, the constructor throws.
		if (resIconId != 0) {
			mIconIdentifier = flattenToIdentifier(packageName, resIconId);
		} else if (!TextUtils.isEmpty(className)) {
			mIconIdentifier = flattenToComponentIdentifier(packageName, className);
		} else {
			mIconIdentifier = null;
			throw new RuntimeException("Jzs.ResourceName resIconId and className cat't be null..");
		}
	}

	public final String getTitleIdentifier() {
		return getIdentifier();
	}

	public final String getIconIdentifier() {
		return mIconIdentifier;
	}
	/**
	 * Reads the base's three strings first and the icon identifier last, the same order
	 * writeToParcel writes them.
	 */
	public AppResourceName(Parcel source) {
		super(source);
		mIconIdentifier = source.readString();
	}
	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeString(mIconIdentifier);
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Parcelable.Creator<AppResourceName> CREATOR = new Parcelable.Creator<AppResourceName>() {
		public AppResourceName createFromParcel(Parcel in) {
			return new AppResourceName(in);
		}

		public AppResourceName[] newArray(int size) {
			return new AppResourceName[size];
		}
	};

	@Override
	public String toString() {
		return "AppResourceName(packageName=" + super.getPackageName() 
				+ " Identifier=" + getTitleIdentifier()
				+ " SecondIdentifier=" + getSecondIdentifier()
				+ " IconIdentifier=" + mIconIdentifier + ")";
	}

}
