/*
 * Ties a preference to its context helper and hooks its views: picks a layout id given the
 * default, works on views at create and bind time through IViewHelper, and compares two int
 * positions.
 */
package com.pelvenix.common;

import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;

public interface IPreferenceHelper extends IHeaderHelper {
    IContextHelper getContextHelper();

    int getDefaultLayoutResId(int defaultResid);

    void onCreateView(ViewGroup parent, IViewHelper viewHelper, ViewGroup widgetFrame);

    void onBindView(IViewHelper viewHelper, View titleView, View summaryView, View iconView);

    boolean changeOrder(int current, int another);

    int compareTo(int current, int another);

    Preference getPreference();
}
