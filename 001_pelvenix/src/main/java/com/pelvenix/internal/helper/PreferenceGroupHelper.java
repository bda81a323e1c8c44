/*
 * Wraps a PreferenceGroup so that a separator sits at each end of the group when the feature is
 * on, either through the AutoFirstAndLast attribute or through initAutoInsertFirstAndLast.
 * autoInsertFirstAndLastSeperater adds the separators and records in a bitmask which ends it owns.
 * The count, index and remove methods then hide those separators from callers, while the Real
 * variants see the raw list. The code looks for the first separator at index 0 and the last at the
 * end of the list it is given.
 */
package com.pelvenix.internal.helper;

import android.content.res.TypedArray;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.util.AttributeSet;

import com.pelvenix.common.IContextHelper;
import com.pelvenix.common.IPreferenceGroupHelper;
import com.pelvenix.internal.R;
import com.pelvenix.internal.preference.QsPrefenceSeperater;

import java.util.List;

public class PreferenceGroupHelper extends PreferenceHelper implements
		IPreferenceGroupHelper {
	private boolean mIsQsAutoInsertFirstAndLast = false;
	/**
	 * Bitmask using FirstLastState's FIRST and LAST values, set only by
	 * autoInsertFirstAndLastSeperater.
	 */
	private int mQsInsertedFirstAndLast = 0;

	public PreferenceGroupHelper(IContextHelper helper, Preference preference, AttributeSet attrs) {
		this(helper, preference, attrs, 0);
	}

	public PreferenceGroupHelper(IContextHelper helper, Preference preference, AttributeSet attrs,
			int defStyle) {
		super(helper, preference, attrs, defStyle);
		if (attrs != null) {
			TypedArray a = helper.getContext().obtainStyledAttributes(attrs,
					R.styleable.PreferenceGroup, defStyle, 0);
			// false when the attribute is absent.
			mIsQsAutoInsertFirstAndLast = a.getBoolean(R.styleable.PreferenceGroup_AutoFirstAndLast, false);
			a.recycle();
		}
	}

	public PreferenceGroup getPreferenceGroup() {
		return (PreferenceGroup)super.getPreference();
	}

	@Override
	public void initAutoInsertFirstAndLast(boolean isAuto) {
		mIsQsAutoInsertFirstAndLast = isAuto;
	}

	@Override
	public boolean isAutoInsertFirstAndLastSeperater() {
		return mIsQsAutoInsertFirstAndLast;
	}

	private boolean isAutoInsertedFirst() {
		return (mQsInsertedFirstAndLast&QS_VIEW_FIRST) > 0;
	}
	private boolean isAutoInsertedLast() {
		return (mQsInsertedFirstAndLast&QS_VIEW_LAST) > 0;
	}

	@Override
	public int getPreferenceCount(List<Preference> list) {
		// An end is subtracted only when its bit is set and the item there carries the sentinel
		// order. For example, the list [first, A, B, last] counts 2.
		int size = list.size();
		if (size > 0 && isAutoInsertFirstAndLastSeperater()) {
			if (isAutoInsertedLast()) {
				Preference preference = list.get(size - 1);
				if (preference != null && preference.getOrder() == QS_DEFAULT_ORDER_LAST) {
					--size;
				}
			}
			if (isAutoInsertedFirst()) {
				Preference preference = list.get(0);
				if (preference != null && preference.getOrder() == QS_DEFAULT_ORDER_FIRST) {
					--size;
				}
			}
		}
		return size;
	}

	@Override
	public Preference getPreference(int index, List<Preference> list) {
		// Maps a visible index to a list index by skipping the first separator, so in [first, A,
		// B, last] index 0 gives A. When only the two separators are present, as in [first, last],
		// index 0 lands on the last separator. It is then stepped back below the first valid
		// index, and null is returned.
		if (isAutoInsertFirstAndLastSeperater() && list.size() > 0) {
			int firstIndex = 0;
			if (isAutoInsertedFirst()) {
				++index;
				++firstIndex;
			}

			int size = list.size();
			if (index == size - 1 && isAutoInsertedLast()) {
				--index;
				if (index < firstIndex) {
					return null;
				} 
			}
		}

		return list.get(index);
	}

	@Override
	public boolean checkJzsIsCanRemove(Preference preference) {
		// Inserted separators are protected from removal only while their bit is set and their
		// order is still the matching sentinel.
		if (preference == null) return false;
		if (isAutoInsertFirstAndLastSeperater()) {
			if (isAutoInsertedFirst() && preference.getOrder() == QS_DEFAULT_ORDER_FIRST) {
				return false;
			} else if (isAutoInsertedLast() && preference.getOrder() == QS_DEFAULT_ORDER_LAST) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Returns 1 when a first separator is hidden at index 0, else 0.
	 */
	public int getFirstValidIndex() {
		return isAutoInsertFirstAndLastSeperater() && isAutoInsertedFirst() ? 1 : 0;
	}

	@Override
	public int getRealPreferenceCount(List<Preference> list) {
		return list.size();
	}

	@Override
	public Preference getRealPreference(int index, List<Preference> list) {
		return list.get(index);
	}

	@Override
	public void autoInsertFirstAndLastSeperater(List<Preference> list) {
		// A separator already at index 0 is reused and given the first-separator order; otherwise
		// a new one is added. A new last separator is added on every call made while the feature
		// is on.
		if (isAutoInsertFirstAndLastSeperater()) {
			if (getRealPreferenceCount(list) > 0) {
				Preference preference = getRealPreference(0, list);
				if (preference != null && preference instanceof QsPrefenceSeperater) {
					preference.setOrder(PreferenceHelper.QS_DEFAULT_ORDER_FIRST);
					mQsInsertedFirstAndLast |= QS_VIEW_FIRST;
				}
			}
			if (!isAutoInsertedFirst()) {
				Preference preferenceFirst = new QsPrefenceSeperater(getContextHelper().getContext());
				preferenceFirst.setOrder(PreferenceHelper.QS_DEFAULT_ORDER_FIRST);
				getPreferenceGroup().addPreference(preferenceFirst);
				mQsInsertedFirstAndLast |= QS_VIEW_FIRST;
			}
			Preference preferenceLast = new QsPrefenceSeperater(getContextHelper().getContext());
			preferenceLast.setOrder(PreferenceHelper.QS_DEFAULT_ORDER_LAST);
			getPreferenceGroup().addPreference(preferenceLast);
			mQsInsertedFirstAndLast |= QS_VIEW_LAST;
		}
	}
}
