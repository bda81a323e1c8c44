/*
 * Turns a package name plus a resource id and/or a class name into string identifiers of the form
 * "package@key", and carries them through a Parcel. The constructor decides which key is primary,
 * and subclasses only choose which resource id to pass. All fields are final, so an instance does
 * not change once built.
 */
package com.pelvenix.internal.content;

import android.content.ComponentName;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class ResourceName implements Parcelable {
	private final String packageName;
	private final String mIdentifier;
	private final String mSecondIdentifier;

	public ResourceName(ComponentName componentName) {
		this(componentName.getPackageName(), componentName.getClassName());
	}

	public ResourceName(String packageName, String className) {
		this(packageName, className, 0);
	}

	/**
	 * packageName must be non-empty, and at least one of resId or className must be given;
	 * otherwise a RuntimeException is thrown. With resId 0, ("com.a", "com.a.Main") gives
	 * identifier "com.a@Main" and no second identifier. With resId 42, it gives "com.a@42" and
	 * second identifier "com.a@Main".
	 */
	public ResourceName(String packageName, String className, int resId) {
		this.packageName = packageName;
		if (!TextUtils.isEmpty(packageName)&& (resId != 0 || !TextUtils.isEmpty(className))) {
			if (resId == 0) {
				mIdentifier = flattenToComponentIdentifier(packageName, className);
				mSecondIdentifier = null;
			} else {
				mIdentifier = flattenToIdentifier(packageName, resId);
				if (!TextUtils.isEmpty(className)) {
					mSecondIdentifier = flattenToComponentIdentifier(packageName, className);
				} else {
					mSecondIdentifier = null;
				}
			}
		} else {
			throw new RuntimeException("Jzs.ResourceName packageName and className or resKey cat't be null..");
		}
	}

	public final String getPackageName() {
		return packageName;
	}

	public final String getIdentifier() {
		return mIdentifier;
	}

	public final String getSecondIdentifier() {
		return mSecondIdentifier;
	}

	/**
	 * Return the identifier of a component. If the class name starts with the
	 * package name followed by a '.', only the part after that '.' is used.
	 * 
	 * @param packageName
	 * @param className
	 * 
	 * @return A string of the form "package@class".
	 */
	public static String flattenToComponentIdentifier(String packageName, String className) {
		// Strips the package prefix only at a '.' boundary. "com.a.Main" becomes "Main", but
		// "com.ab.Main" keeps its full name because the character after "com.a" is 'b'.
		if (className != null && className.startsWith(packageName)) {
			final int PN = packageName.length();
			final int CN = className.length();
			// CN > PN guards charAt(PN) when the class name equals the package name exactly.
			if (CN > PN && className.charAt(PN) == '.') {
				return flattenToIdentifier(packageName, className.substring(PN + 1, CN));
			}
		}
		return flattenToIdentifier(packageName, className);
	}

	/**
	 * Return a String that joins the package name and the resource key.
	 * 
	 * @param packageName
	 * @param resKey
	 * 
	 * @return Returns a new String of the form "package@resKey".
	 */
	public static String flattenToIdentifier(String packageName, String resKey) {
		return packageName + '@' + resKey;
	}
	
	/**
	 * The id is joined as a decimal number, so 42 gives "com.a@42".
	 */
	public static String flattenToIdentifier(String packageName, int resKey) {
		return packageName + '@' + resKey;
	}
	/**
	 * Reads in the order writeToParcel writes: package name, identifier, then second identifier.
	 * Subclasses append their own fields after these.
	 */
	public ResourceName(Parcel source) {
		packageName = source.readString();
		mIdentifier = source.readString();
		mSecondIdentifier = source.readString();
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(packageName);
		out.writeString(mIdentifier);
		out.writeString(mSecondIdentifier);
	}

	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<ResourceName> CREATOR = new Parcelable.Creator<ResourceName>() {
		public ResourceName createFromParcel(Parcel in) {
			return new ResourceName(in);
		}

		public ResourceName[] newArray(int size) {
			return new ResourceName[size];
		}
	};

	@Override
	public String toString() {
		return "ResourceName(packageName=" + packageName
				+ " Identifier=" + mIdentifier
				+ " SecondIdentifier=" + mSecondIdentifier + ")";
	}
}
