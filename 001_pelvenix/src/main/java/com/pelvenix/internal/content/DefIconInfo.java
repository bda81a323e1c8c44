/*
 * Holds a title and an icon resource id, optionally tied to another installed package, and
 * resolves them to a String or Drawable on demand. The Context getters get the Resources of
 * mPackageName from the PackageManager, or the context's own Resources when the name is empty, and
 * pass them to the Resources getters. The static helpers look resources up by name instead of by
 * id. Every lookup returns null instead of throwing when the package or resource is missing or the
 * id is 0.
 */
package com.pelvenix.internal.content;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class DefIconInfo implements Parcelable {
	public int mIconRes;
	public int mTitleRes;
	public String mPackageName;
	/**
	 * An empty package name makes lookups use the caller's own Context resources.
	 */
	public DefIconInfo(int iconRes, int titleRes) {
		this(iconRes, titleRes, "");
	}
	public DefIconInfo(int iconRes, int titleRes, String packageName) {
		mIconRes = iconRes;
		mTitleRes = titleRes;
		mPackageName = packageName;
	}

	public final Drawable getIcon(Context context) {
		if (mIconRes != 0) return getIcon(getResources(context));
		return null;
	}
	/**
	 * A null Resources, which getResources returns for a package that is not installed, also ends
	 * in null.
	 */
	public final Drawable getIcon(Resources res) {
		if (res == null || mIconRes == 0) return null;

		try {
			return res.getDrawable(mIconRes);
		} catch (Resources.NotFoundException e) {
			return null;
		}
	}

	public final String getTitle(Context context) {
		if (mTitleRes != 0) return getTitle(getResources(context));
		return null;
	}
	public final String getTitle(Resources res) {
		if (res == null || mTitleRes == 0) return null;

		try {
			return res.getString(mTitleRes);
		} catch (Resources.NotFoundException e) {
			return null;
		}
	}
	/**
	 * Returns null when mPackageName names no installed package, and the Resources overloads turn
	 * that into a null result.
	 */
	private final Resources getResources(Context context) {
		if (!TextUtils.isEmpty(mPackageName)) {
			PackageManager pm = context.getPackageManager();
			Resources res = null;
			try {
				res = pm.getResourcesForApplication(mPackageName);
			} catch (PackageManager.NameNotFoundException e) { 
				return null; 
			}
			
			return res;
		}
		
		return context.getResources();
	}
	
	public static Drawable getPackageResourceDrawable(Context context, String packageName, String resourceName) {
		PackageManager pm = context.getPackageManager();
		Resources res = null;
		try {
			res = pm.getResourcesForApplication(packageName);
		} catch (PackageManager.NameNotFoundException e) { 
			return null; 
		}
		
		return getPackageResourceDrawable(res, packageName, resourceName);
	}
	
	/**
	 * getIdentifier returns 0 for an unknown name. That case is reported as null instead of being
	 * passed on to getDrawable.
	 */
	public static Drawable getPackageResourceDrawable(Resources res, String packageName, String resourceName) {
		try {
			final int resid = res.getIdentifier(resourceName, "drawable",
					packageName);
			if (resid == 0) {
				return null;
			}
			return res.getDrawable(resid);
		} catch (Resources.NotFoundException e) {
			return null;
		}
	}
	
	public static String getPackageResourceString(Context context, String packageName, String resourceName) {
		PackageManager pm = context.getPackageManager();
		Resources res = null;
		try {
			res = pm.getResourcesForApplication(packageName);
		} catch (PackageManager.NameNotFoundException e) { 
			return null; 
		}
		
		return getPackageResourceString(res, packageName, resourceName);
	}
	
	/**
	 * Same lookup as the drawable variant, but for the "string" resource type.
	 */
	public static String getPackageResourceString(Resources res, String packageName, String resourceName) {
		try {
			final int resid = res.getIdentifier(resourceName, "string",
					packageName);
			if (resid == 0) {
				return null;
			}
			return res.getString(resid);
		} catch (Resources.NotFoundException e) {
			return null;
		}
	}
	
	/**
	 * Field order must match writeToParcel: package name, icon id, title id.
	 */
	public DefIconInfo(Parcel source) {
		mPackageName = source.readString();
		mIconRes = source.readInt();
		mTitleRes = source.readInt();
	}
	public void writeToParcel(Parcel dest, int flags) {
		// A null package name is written as an empty string, so the copy read back falls back to
		// the context's own resources, just as the original would.
		if (mPackageName == null) {
			dest.writeString("");
		} else {
			dest.writeString(mPackageName);
		}
		dest.writeInt(mIconRes);
		dest.writeInt(mTitleRes);
	}

	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<DefIconInfo> CREATOR = new Parcelable.Creator<DefIconInfo>() {
		public DefIconInfo createFromParcel(Parcel source) {
			return new DefIconInfo(source);
		}

		public DefIconInfo[] newArray(int size) {
			return new DefIconInfo[size];
		}
	};
	@Override
	public String toString() {
		return "DefIconInfo(packageName=" + mPackageName + " icon=" + Integer.toHexString(mIconRes) + " title=" + Integer.toHexString(mTitleRes) + ")";
	}
}
