/*
 * A recent-app tile that finds its label and delete control among its children by view tag once
 * inflation ends. The delete control starts hidden and is shown only while edit mode is on. Each
 * getter looks its child up again if it is asked for before inflation has set it.
 */
package com.pelvenix.internal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class QsIphoneRecentAppIcon extends RelativeLayout {

	private TextView mAppLabel;
	private View mDeleteBtn;

	public QsIphoneRecentAppIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected void onFinishInflate() {
		super.onFinishInflate();
		mAppLabel = (TextView) findViewWithTag("label");
		// The delete control is the child tagged "icon". It starts as GONE so that it takes no
		// space until editMode(true) is called.
		mDeleteBtn = findViewWithTag("icon");
		mDeleteBtn.setVisibility(View.GONE);
	}

	public void editMode(boolean enter) {
		if (enter) {
			mDeleteBtn.setVisibility(View.VISIBLE);
		} else {
			mDeleteBtn.setVisibility(View.GONE);
		}
	}

	public TextView getLabel() {
		if (mAppLabel == null) {
			mAppLabel = (TextView) findViewWithTag("label");
		}
		return mAppLabel;
	}

	public View getDeleteBtn() {
		if (mDeleteBtn == null) {
			mDeleteBtn = findViewWithTag("icon");
		}
		return mDeleteBtn;
	}

}
