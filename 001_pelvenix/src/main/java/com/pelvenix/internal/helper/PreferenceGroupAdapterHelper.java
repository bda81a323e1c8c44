/*
 * Adapter-side companion to PreferenceGroupHelper. It decides first/last support once from the
 * context helper and tells the adapter which items are the auto-inserted separators.
 */
package com.pelvenix.internal.helper;

import android.preference.Preference;
import android.preference.PreferenceGroup;

import com.pelvenix.common.IContextHelper;
import com.pelvenix.common.IPreferenceGroupAdapterHelper;
import com.pelvenix.common.IPreferenceGroupAdapterHelperCallback;
import com.pelvenix.common.IPreferenceGroupHelper;
import com.pelvenix.internal.preference.QsPrefenceSeperater;

import java.util.List;

public class PreferenceGroupAdapterHelper implements IPreferenceGroupAdapterHelper {
	private boolean mIsSupportFirstLast = false;
	private final IPreferenceGroupAdapterHelperCallback mCallback;
	/**
	 * Support is fixed here at construction, so a later change of UI style is not picked up.
	 */
	public PreferenceGroupAdapterHelper(IContextHelper helper, 
			PreferenceGroup group, IPreferenceGroupAdapterHelperCallback callback) {
		mCallback = callback;
		mIsSupportFirstLast = FirstLastState.isSupportFirstLastState(helper);
	}

	@Override
	public boolean isSupportFirstLastState() {
		return mIsSupportFirstLast;
	}

	@Override
	public void flattenPreferenceGroup(List<Preference> list,
			IPreferenceGroupHelper groupHelper) {
	}

	@Override
	public boolean checkJzsIsIgnoreItemType(Preference preference) {
		// Only a separator carrying one of the two sentinel orders counts. Separators with any
		// other order are treated as ordinary items.
		if (preference instanceof QsPrefenceSeperater && (preference.getOrder() == PreferenceHelper.QS_DEFAULT_ORDER_FIRST || 
				preference.getOrder() == PreferenceHelper.QS_DEFAULT_ORDER_LAST)) {
			return true; 
		} 
		return false;
	}

}
