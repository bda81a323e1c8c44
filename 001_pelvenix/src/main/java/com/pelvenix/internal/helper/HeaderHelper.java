/*
 * Adds a summary style to the first/last state. Support is decided from the context helper at
 * construction, and the style is parcelled after the base fields.
 */
package com.pelvenix.internal.helper;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvenix.common.IContextHelper;
import com.pelvenix.common.IHeaderHelper;

public class HeaderHelper extends FirstLastState implements Parcelable, IHeaderHelper {
	private int mSummaryStyle = 1;

	public HeaderHelper(IContextHelper helper) {
		super.setSupportFirstLastState(helper);
	}

	@Override
	public int getSummaryStyle() {
		return mSummaryStyle;
	}

	@Override
	public void setSummaryStyle(int style) {
		// A negative style picks the default: 0 when first/last styling is supported, else 1.
		// PreferenceHelper hides the summary view for style 0.
		if (style < 0) {
			mSummaryStyle = isSupportFirstLastState() ? 0
					: 1;
		} else {
			mSummaryStyle = style;
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(mSummaryStyle);
	}

	@Override
	public void readFromParcel(Parcel in) {
		super.readFromParcel(in);
		mSummaryStyle = in.readInt();
	}

	/**
	 * Restores the support flag from the parcel instead of recomputing it from a context helper.
	 */
	public HeaderHelper(Parcel in) {
		super.readFromParcel(in);
		mSummaryStyle = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<HeaderHelper> CREATOR = new Parcelable.Creator<HeaderHelper>() {
		public HeaderHelper createFromParcel(Parcel in) {
			return new HeaderHelper(in);
		}

		public HeaderHelper[] newArray(int size) {
			return new HeaderHelper[size];
		}
	};
}
