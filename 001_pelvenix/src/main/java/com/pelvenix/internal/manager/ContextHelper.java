package com.pelvenix.internal.manager;

import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.util.AttributeSet;
import android.view.View;

import com.pelvenix.common.IContextHelper;
import com.pelvenix.common.IHeaderHelper;
import com.pelvenix.common.IPreferenceGroupAdapterHelper;
import com.pelvenix.common.IPreferenceGroupAdapterHelperCallback;
import com.pelvenix.common.IPreferenceHelper;
import com.pelvenix.common.theme.ThemeManager;
import com.pelvenix.internal.R;
import com.pelvenix.internal.helper.HeaderHelper;
import com.pelvenix.internal.helper.PreferenceGroupAdapterHelper;
import com.pelvenix.internal.helper.PreferenceGroupHelper;
import com.pelvenix.internal.helper.PreferenceHelper;
import com.pelvenix.internal.helper.ViewHelper;

/**
 * Holds a single packed ui style identifier, and ThemeManager derives the main and sub styles from
 * it.
 */
public class ContextHelper implements IContextHelper {
    private final Context mContext;
    /**
     * Stays 0 until a style is set, copied or read from a parcel.
     */
    private int mUiStyle = 0x0;

    public ContextHelper (Context context) {
        mContext = context;
    }

    public ContextHelper (Context context,ContextHelper fromContextHelper) {
        // Only the ui style is copied, and the context is always the one passed in.
        this (context);
        if (fromContextHelper != null) {
            setUiStyle(fromContextHelper.getUiStyle());
        }
    }

    @Override
    public int getUiStyle() {
        return mUiStyle;
    }

    @Override
    public int getMainUiStyle() {
        return ThemeManager.getMainStyleByIdentify(mUiStyle);
    }

    @Override
    public int getSubUiStyle() {
        return ThemeManager.getSubStyleByIdentify(mUiStyle);
    }

    @Override
    public void setUiStyle(int nStyle) {
        mUiStyle = nStyle;
    }

    public void setUiStyle(int nMainStyle,int nSubStyle) {
        // Packs both parts into one identifier, which replaces the previous style entirely.
        mUiStyle = ThemeManager.getThemeStyleIdentify(nMainStyle,nSubStyle);
    }

    @Override
    public void applyCurrentQsUiStyle() {
        setUiStyle(ThemeManager.GET_MAIN_STYLE,ThemeManager.GET_SUB_STYLE);
    }

    public int selectDefaultTheme(int curTheme, int targetSdkVersion) {
        return selectSystemTheme(curTheme, targetSdkVersion,
                com.android.internal.R.style.Theme,
                com.android.internal.R.style.Theme_Holo,
                R.style.AppTheme);
    }

    /**
     * Selects a theme for the application based on its target API level.
     * A non-zero {@code curTheme} is returned unchanged. Otherwise
     * {@code orig} is used below Honeycomb, {@code holo} below Ice Cream
     * Sandwich when the main Qs ui style is below 3, and {@code deviceDefault}
     * in all other cases.
     *
     * @param curTheme      The style theme.
     * @param targetSdkVersion The target SDK version of the application.
     * @param orig The origin theme.
     * @param holo The holo theme.
     * @param deviceDefault The devicedefaultTheme.
     * @return A theme resource identifier
     */
    public int selectSystemTheme(int curTheme, int targetSdkVersion,
                                        int orig, int holo, int deviceDefault) {
        if (curTheme != 0) {
            return curTheme;
        }
        if (targetSdkVersion < Build.VERSION_CODES.HONEYCOMB) {
            return orig;
        }
        // The main-style check applies only to targets from Honeycomb up to before Ice Cream
        // Sandwich. For example, target 12 with main style 2 gives holo, and with main style 3 it
        // gives deviceDefault.
        if (targetSdkVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH &&
                getMainUiStyle() < 3) {
            return holo;
        }
        return deviceDefault;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only mUiStyle is parcelled, so readFromParcel must read exactly this one int.
        dest.writeInt(mUiStyle);
    }

    @Override
    public void readFromParcel(Parcel in) {
        mUiStyle = in.readInt();
    }

    public <T> T createHelperInstance(Class<?> iClass) {
        // Every createHelperInstance overload returns null, whatever class is requested.
        return null;
    }

    public <T,P1> T createHelperInstance(Class<?> iClass,P1 param1) {
        return null;
    }

    public <T,P1,P2> T createHelperInstance(Class<?> iClass,P1 param1,P2 param2) {
        return null;
    }

    public <T,P1,P2,P3> T createHelperInstance(Class<?> iClass,P1 param1,P2 param2,P3 param3) {
        return null;
    }

    public com.pelvenix.common.IViewHelper createViewHelper (View view , AttributeSet attrs, int defStyle) {
        // Each call builds a new helper bound to this ContextHelper.
        return new ViewHelper(this , view , attrs , defStyle);
    }

    public IHeaderHelper getHeaderHelper() {
        return new HeaderHelper(this);
    }

    public IPreferenceGroupAdapterHelper getPreferenceGroupAdapterHelper(PreferenceGroup preferenceGroup,
                                                                         IPreferenceGroupAdapterHelperCallback cb) {
        return new PreferenceGroupAdapterHelper(this , preferenceGroup , cb);
    }

    public IPreferenceHelper createPreferenceHelper(Preference preference , AttributeSet attrs) {
        // This check comes first because a PreferenceGroup is also a Preference and would
        // otherwise get the plain helper.
        if (preference instanceof PreferenceGroup) {
            return new PreferenceGroupHelper(this , preference , attrs);
        }
        return new PreferenceHelper(this , preference , attrs);
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    public PluginManager getJzsPluginManager() {
        // A null from the manager registry passes through the cast, and any other type throws
        // ClassCastException.
        return (PluginManager) new ComplexManager(getContext()).
                getSystemService("JzsPluginManagerServ");
    }
}
