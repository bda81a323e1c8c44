/*
 * Holds one preview entry for a plugin: a drawable id in a given package plus title and
 * description strings that are already resolved, as built by PluginBase.getDetailList. It loads
 * the drawable from that package through PackageManager on demand. It crosses process boundaries
 * as a Parcelable whose read order matches its write order.
 */
package com.pelvenix.internal.plugin;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelvenix.common.plugin.IPluginDetail;

@SuppressWarnings("restriction")
public class PluginDetail implements IPluginDetail, Parcelable {
    
    private final String mTargetPkgName;
    
    private final String mTitle;
    
    private final int mPreviewResId;
    
    private final String mDescription;

    
    /**
     * Delegates with a null description.
     */
    public PluginDetail(int preview, String pkg, String title){
        this(preview, pkg, title, null);
    }
    
    public PluginDetail(int preview, String pkg, String title, String descri){
        mTargetPkgName = pkg;
        mTitle = title;
        mPreviewResId = preview;
        mDescription = descri;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getPreviewResource() {
        return mPreviewResId;
    }
    
    public Drawable loadPreview(PackageManager pm){
        return loadDrawable(pm, getPreviewResource());
    }
    
    public Drawable loadPreview(PackageManager pm, ApplicationInfo info){
        return loadDrawable(pm, getPreviewResource(), info);
    }

    private Drawable loadDrawable(PackageManager pm, int resid) {
        return loadDrawable(pm, resid, null);
    }
    
    private Drawable loadDrawable(PackageManager pm, int resid, ApplicationInfo info) {
        // An id of 0 means no preview, so null is returned without a lookup.
        if (pm == null || resid == 0) return null;
        return pm.getDrawable(mTargetPkgName, resid, info);
    }

    private CharSequence loadText(PackageManager pm, int resid) {
        return loadText(pm, resid, null);
    }

    private CharSequence loadText(PackageManager pm, int resid, ApplicationInfo info) {
        if (pm == null || resid == 0) return null;
        return pm.getText(mTargetPkgName, resid, info);
    }

    /**
     * Reads package, preview id, title and description in the same order writeToParcel writes
     * them; a change to one must be mirrored in the other.
     */
    protected PluginDetail(Parcel in) {
        mTargetPkgName = in.readString();
        mPreviewResId = in.readInt();
        mTitle = in.readString();
        mDescription = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        
        dest.writeString(mTargetPkgName);
        dest.writeInt(mPreviewResId);
        dest.writeString(mTitle);
        dest.writeString(mDescription);
        
    }

    /**
     * Receivers use this through the Parcelable contract to rebuild instances with the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<PluginDetail> CREATOR = 
            new Parcelable.Creator<PluginDetail>() {
        
                @Override
                public PluginDetail createFromParcel(Parcel source) {
                    return new PluginDetail(source);
                }

                @Override
                public PluginDetail[] newArray(int size) {
                    return new PluginDetail[size];
                }
        
    };

}
