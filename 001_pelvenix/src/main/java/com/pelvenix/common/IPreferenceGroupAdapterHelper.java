/*
 * Takes the adapter's preference list together with the group's IPreferenceGroupHelper, and
 * answers per-preference and first/last questions.
 */
package com.pelvenix.common;

import android.preference.Preference;

import java.util.List;

public interface IPreferenceGroupAdapterHelper extends IJzsHelper {
    boolean isSupportFirstLastState();

    void flattenPreferenceGroup(List<Preference> list, IPreferenceGroupHelper groupHelper);

    boolean checkJzsIsIgnoreItemType(Preference preference);
}
