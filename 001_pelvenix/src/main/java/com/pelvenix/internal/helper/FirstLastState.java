/*
 * Tracks whether a view is the first and/or last of a group as bit flags, together with whether
 * that styling is supported. Support is decided by the context helper's main UI style being 4.
 * Subclasses write and read these two ints to the parcel ahead of their own fields.
 */
package com.pelvenix.internal.helper;

import android.os.Parcel;

import com.pelvenix.common.IContextHelper;

public abstract class FirstLastState {
	public static final boolean QS_DISABLE_HELPER = false;
	public static final boolean QS_EANBLE_FIRST_LAST_STATE = true;

	/**
	 * The flags combine: FIRST is 1 and LAST is 2, so a view that is both first and last holds 3,
	 * and 0 means middle.
	 */
	public final static int QS_VIEW_MIDDLE = 0x0;
	public final static int QS_VIEW_FIRST = 0x1;
	public final static int QS_VIEW_LAST = QS_VIEW_FIRST<<1;

	private int mViewFirstLast = QS_VIEW_MIDDLE;
	private boolean mIsSupportFirstLast = false;

	public static boolean isSupportFirstLastState(IContextHelper helper) {
		if (helper != null && helper.getMainUiStyle() == 4) {
			return true;
		}

		return false;
	}

	public void setSupportFirstLastState(IContextHelper helper) {
		mIsSupportFirstLast = isSupportFirstLastState(helper);
	}

	public void setSupportFirstLastState(boolean support) {
		mIsSupportFirstLast = support;
	}

	public boolean isSupportFirstLastState() {
		return mIsSupportFirstLast;
	}

	/**
	 * Negative input or missing support resets the state to middle. The bit setters below do not
	 * check support.
	 */
	public void setViewFirstLast(int status) {
		if (status < 0 || !isSupportFirstLastState()) {
			mViewFirstLast = QS_VIEW_MIDDLE;
		} else {
			mViewFirstLast = status;
		}
	}

	public int getViewFirstLast() {
		return mViewFirstLast;
	}

	public void setViewFirst() {
		mViewFirstLast |= QS_VIEW_FIRST;
	}

	public void setViewLast() {
		mViewFirstLast |= QS_VIEW_LAST;
	}

	public void revertViewFirst() {
		mViewFirstLast &= ~QS_VIEW_FIRST;
	}

	public void revertViewLast() {
		mViewFirstLast &= ~QS_VIEW_LAST;
	}

	public boolean isViewFirst() {
		return (mViewFirstLast&QS_VIEW_FIRST) > 0;
	}

	public boolean isViewLast() {
		return (mViewFirstLast&QS_VIEW_LAST) > 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mViewFirstLast);
		dest.writeInt(mIsSupportFirstLast ? 1 : 0);
	}

	public void readFromParcel(Parcel in) {
		mViewFirstLast = in.readInt();
		mIsSupportFirstLast = in.readInt() > 0;
	}
}
