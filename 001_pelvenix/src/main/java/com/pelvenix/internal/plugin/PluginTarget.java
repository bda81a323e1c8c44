/*
 * Concrete plugin description built from a package's manifest entry. valueOf takes an
 * ApplicationInfo or ComponentInfo, derives a key from meta data or the component name, and then
 * lets parseMetaData fill in the detail, type and theme settings. The key is what identifies the
 * plugin and what the equals overloads compare. createInstance always tries a Context constructor
 * first for this class, and the parcel form appends key, type and theme flag after the base
 * fields.
 */
package com.pelvenix.internal.plugin;

import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageItemInfo;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelvenix.common.plugin.IPluginTarget;

/**
 * PluginTarget.
 */
@SuppressWarnings("restriction")
public final class PluginTarget extends PluginBase implements IPluginTarget, Parcelable {
    /**
     * An empty or null key given to the constructor falls back to the class name.
     */
    private String mTargetKey;

    private int mTargetType;
    
    /**
     * Defaults to true in the constructor and whenever the meta data lacks the theme key.
     */
    private boolean mTargetSupportSystemTheme;

    public PluginTarget(String pkg, String clz, String key, int title, int logo, int descriptionRes) {
        this(pkg, clz, key, title, logo, descriptionRes, 0);
    }
    
    public PluginTarget(String pkg, String clz, String key, int title, int logo, int descriptionRes, int type) {
        super(pkg, clz, title, logo, descriptionRes);
        
        // TextUtils.isEmpty treats null and empty alike, so valueOf with no meta data ends up
        // using the class name as the key.
        if(TextUtils.isEmpty(key)){
            mTargetKey = clz;
        }else{
            mTargetKey = key;
        }
        
        mTargetType = type;
        mTargetSupportSystemTheme = true;
    }
    
    public String getKey(){
        return mTargetKey;
    }
    
    public int getType(){
        return mTargetType;
    }
    
    public boolean isSupportSystemTheme(){
        return mTargetSupportSystemTheme;
    }

    @Override
    protected boolean isNeedParameterContext() {
        // Makes createInstance try a constructor taking the target package Context before the
        // no-argument one.
        return true;
    }
    
    /**
     * Both overloads compare keys only, and neither overrides equals(Object), so hash-based
     * collections still compare instances by identity.
     */
    public boolean equals(String pkg) {
        return getKey().equals(pkg);
    }

    public boolean equals(PluginTarget target) {
        return getKey().equals(target.getKey());
    }
    
    public static PluginTarget valueOf(ApplicationInfo info){
        if(null == info) return null;
        
        return valueOf(info, info.descriptionRes);
    }
    
    public static PluginTarget valueOf(ComponentInfo info){
        if(null == info) return null;
        
        return valueOf(info, info.descriptionRes);
    }
    
    public static PluginTarget valueOf(PackageItemInfo info, int descriptionRes){
        if(null == info) return null;
        
        String key = null;
        
        if(info.metaData != null ){
            
            // The identify key takes precedence over the class key; either one falls back to the
            // component name when its value is missing.
            if(info.metaData.containsKey("com.pelvenix.plugin.meta.META_TARGET_IDENTIFY_KEY")){
                key = info.metaData.getString("com.pelvenix.plugin.meta.META_TARGET_IDENTIFY_KEY", info.name);
            }else{
                key = info.metaData.getString("com.pelvenix.plugin.meta.META_TARGET_CLASS_KEY", info.name);
            }
        }
        
        PluginTarget target = new PluginTarget(info.packageName, info.name, 
                key, info.labelRes, info.logo, descriptionRes);
        // Meta data is applied after construction, so its type, detail id and theme flag override
        // the constructor defaults.
        target.parseMetaData(info.metaData);
        
        return target;
    }
    
    @Override
    protected void parseMetaData(Bundle meta) {
        // The base fields are parsed first; the null check below guards only this class's own
        // reads.
        super.parseMetaData(meta);
        
        if(null == meta) return;
        
        // Get theme type, the value only can be int format;
        mTargetType = meta.getInt("com.pelvenix.plugin.meta.PLUGIN_TYPE_META_KEY", 0);
        // An absent key resets the type to 0 and the theme flag to true.
        mTargetSupportSystemTheme = meta.getBoolean("com.pelvenix.plugin.meta.PLUGIN_TARGET_SUPPORT_SYSTEMTHEME_META_KEY", 
                true);
    }

    @Override
    public String toString() {
        return "PluginTarget(" + super.toString() + ", type:" + mTargetType + ")";
    }
    
    /**
     * Base fields are read first, then key, type and theme flag, mirroring the order in
     * writeToParcel.
     */
    protected PluginTarget(Parcel in) {
        super(in);
        
        mTargetKey = in.readString();
        mTargetType = in.readInt();
        mTargetSupportSystemTheme = in.readInt() > 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        
        dest.writeString(mTargetKey);
        dest.writeInt(mTargetType);
        // The boolean is written as 1 or 0 to match the readInt() > 0 check in the Parcel
        // constructor.
        dest.writeInt(mTargetSupportSystemTheme ? 1 : 0);
    }

    public static final Parcelable.Creator<PluginTarget> CREATOR = 
            new Parcelable.Creator<PluginTarget>() {
        
            @Override
            public PluginTarget createFromParcel(Parcel source) {
                return new PluginTarget(source);
            }

            @Override
            public PluginTarget[] newArray(int size) {
                return new PluginTarget[size];
            }
    };
}
