/*
 * Extends the preference helper with counting and indexed lookup over the caller's preference
 * list, in plain and Real variants, plus the first-and-last insertion switch that
 * initAutoInsertFirstAndLast sets.
 */
package com.pelvenix.common;

import android.preference.Preference;

import java.util.List;

public interface IPreferenceGroupHelper extends IPreferenceHelper {
    void initAutoInsertFirstAndLast(boolean isAuto);

    boolean isAutoInsertFirstAndLastSeperater();

    int getPreferenceCount(List<Preference> list);

    Preference getPreference(int index, List<Preference> list);

    boolean checkJzsIsCanRemove(Preference preference);

    int getRealPreferenceCount(List<Preference> list);

    Preference getRealPreference(int index, List<Preference> list);

    void autoInsertFirstAndLastSeperater(List<Preference> list);
}
