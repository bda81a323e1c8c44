/*
 * Binds one Preference to its context helper and extends HeaderHelper with view-level behaviour.
 * It chooses a layout by UI style and pushes the first/last state and summary style onto the bound
 * views. It also orders the two sentinel separator orders ahead of and behind all other orders.
 */
package com.pelvenix.internal.helper;

import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.pelvenix.common.IContextHelper;
import com.pelvenix.common.IPreferenceHelper;
import com.pelvenix.common.IViewHelper;
import com.pelvenix.internal.R;

public class PreferenceHelper extends HeaderHelper implements IPreferenceHelper {
	/**
	 * Sentinel order values that mark the auto-inserted first and last separators.
	 * PreferenceGroupHelper and the adapter helper recognise separators by these values.
	 */
	public static final int QS_DEFAULT_ORDER_FIRST = -1000;
	public static final int QS_DEFAULT_ORDER_LAST = -1001;

	private final Preference mPreference;
	private final IContextHelper mContextHelper;

	public PreferenceHelper(IContextHelper helper, Preference preference, AttributeSet attrs) {
		this(helper, preference, attrs, 0);
	}

	public PreferenceHelper(IContextHelper helper, Preference preference, AttributeSet attrs, int defStyle) {
		super(helper);
		mPreference = preference;
		mContextHelper = helper;
	}

	@Override
	public IContextHelper getContextHelper() {
		return mContextHelper;
	}

	@Override
	public int getDefaultLayoutResId(int defaultResid) {
		// UI style 3 and above, which includes style 4 that enables first/last state, uses the
		// holo layout.
		if (null != mContextHelper && mContextHelper.getMainUiStyle() >= 3) {
			return R.layout.preference_holo;
		}
		return defaultResid;
	}

	@Override
	public void onCreateView(ViewGroup parent, IViewHelper viewHelper, ViewGroup widgetFrame) {
		if (isSupportFirstLastState()) {
			if (viewHelper != null && viewHelper.getQsBackgroundResourceId() == 0) {
			}
		}
	}

	@Override
	public void onBindView(IViewHelper viewHelper, View titleView, View summaryView, View iconView) {
		// viewHelper is dereferenced when support is on, so it must be non-null then. The state is
		// copied only when it differs, and refreshDrawableState makes the view re-evaluate its
		// drawable state.
		if (isSupportFirstLastState() && getViewFirstLast() != viewHelper.getViewFirstLast()) {
			viewHelper.setViewFirstLast(getViewFirstLast());
			viewHelper.getView().refreshDrawableState();
		}

		if (getSummaryStyle() == 0 && summaryView != null) {
			summaryView.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean changeOrder(int current, int another) {
		// Returns true only when support is on and the other order is a sentinel, the same cases
		// compareTo decides.
		if (isSupportFirstLastState()) {
			if (another == QS_DEFAULT_ORDER_FIRST || another == QS_DEFAULT_ORDER_LAST) {
				return true;
			}
		}
		return false;
	}

	/** 
	 * Compares two orders so that the first separator sorts before and the
	 * last separator sorts after everything else.
	 *  
	 * @param    current 
	 * @param    another 
	 * @return
	 * - -1 if current must come before another
	 * - 1  if current must come after another
	 * - 0  otherwise
	 */
	@Override
	public int compareTo(int current, int another) {
		// For example, compareTo(5, -1001) is -1 and compareTo(5, -1000) is 1. Two ordinary orders
		// give 0.
		if (isSupportFirstLastState()) {
			if (current == QS_DEFAULT_ORDER_FIRST || another == QS_DEFAULT_ORDER_LAST) 
				return -1;
			else if (current == QS_DEFAULT_ORDER_LAST || another == QS_DEFAULT_ORDER_FIRST)
				return 1;
		}
		return 0;
	}

	@Override
	public Preference getPreference() {
		return mPreference;
	}
}
