/*
 * Parcelable holder for one setting: a string value with title and icon resource ids, written to
 * and read from a Parcel field by field in the order value, title, icon.
 */
package com.pelvenix.internal.provider;

import android.os.Parcel;
import android.os.Parcelable;

public class JzsSettingsValues implements Parcelable {

    public String value;
    public int titleResource;
    public int iconResource;

    /**
     * Both resource ids default to 0.
     */
    public JzsSettingsValues(String value) {
        this(value, 0, 0);
    }

    public JzsSettingsValues(String value, int title, int icon) {
        this.value = value;
        this.titleResource = title;
        this.iconResource = icon;
    }

    @Override
    public String toString() {
        return "(value:"+this.value+", title:"+this.titleResource+", icon:"+this.iconResource+")";
    }

    /**
     * Must read in the same order writeToParcel writes; changing one order without the other puts
     * values into the wrong fields.
     */
    protected JzsSettingsValues(Parcel source) {
        value = source.readString();
        titleResource = source.readInt();
        iconResource = source.readInt();
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value);
        dest.writeInt(titleResource);
        dest.writeInt(iconResource);
    }

    /**
     * The static CREATOR that the Parcelable contract requires, which rebuilds instances through
     * the Parcel constructor.
     */
    public static final Creator<JzsSettingsValues> CREATOR = new Creator<JzsSettingsValues>() {
        @Override public JzsSettingsValues createFromParcel(Parcel source) {
            return new JzsSettingsValues(source);
        }

        @Override public JzsSettingsValues[] newArray(int size) {
            return new JzsSettingsValues[size];
        }
    };
}
