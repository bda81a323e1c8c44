/*
 * Recent-app tile layout that, after inflation, finds its label and delete button by the view tags
 * "label" and "icon". The delete button starts hidden and shows only while edit mode is on.
 */
package com.pelvenix.internal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class JzsIphoneRecentAppIcon extends RelativeLayout {
	private TextView mAppLabel;
	private View mDeleteBtn;

	public JzsIphoneRecentAppIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mAppLabel = (TextView) findViewWithTag("label");
		mDeleteBtn = findViewWithTag("icon");
		// Starts hidden, so a freshly inflated tile is out of edit mode.
		mDeleteBtn.setVisibility(View.GONE);
	}

	public void editMode(boolean editMode) {
		if (editMode) {
			mDeleteBtn.setVisibility(View.VISIBLE);
		} else {
			mDeleteBtn.setVisibility(View.GONE);
		}
	}

	public TextView getLabel() {
		// Looks the view up again when it is called before onFinishInflate has cached it.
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
