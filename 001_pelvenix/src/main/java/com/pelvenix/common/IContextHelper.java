/*
 * Reads and sets an app's UI style identifier and its main and sub parts, and carries it through a
 * Parcel by writing and reading.
 */
package com.pelvenix.common;

import android.content.Context;
import android.os.Parcel;

/**
 * An app's UI style: main and sub style packed into one identifier by ThemeManager.
 */
public interface IContextHelper {
    int getUiStyle();

    int getMainUiStyle();

    int getSubUiStyle();

    void setUiStyle(int nStyle);

    void applyCurrentQsUiStyle();

    void writeToParcel(Parcel dest, int flags);

    void readFromParcel(Parcel in);

    Context getContext();
}
