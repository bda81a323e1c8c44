package com.pelvenix.internal.plugin;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.pelvenix.common.JzsClassFactory;
import com.pelvenix.common.plugin.IPlugin;
import com.pelvenix.common.theme.ThemeManager;
import com.pelvenix.internal.manager.PluginManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * A plugin declared through component meta-data. It adds to PluginBase a target, an icon, a
 * priority, a theme style, and type and flag bits packed into one int.
 */
public final class Plugin extends PluginBase implements IPlugin, Parcelable {
    /** 
	 * The type of of plugin 
	 */
	private static final int PLUGIN_TYPE_MASK = 0xFFFF;
    /** 
	 * Param when new object is called 
	 */
	private static final int PLUGIN_CLASS_PARAM_MASK = 0xFF0000;
	/**
	 * Bits 16 to 23 hold the class parameter, so it ranges from 0 to 255.
	 */
	private static final int PLUGIN_CLASS_PARAM_SHIFT = 0x10;
	
    /** 
	 * Is clear all data/cache value 
	 */
	private static final int PLUGIN_IS_CLEAR_DATA_MASK = 0xF000000;
	/**
	 * parseMetaData only ever sets bit 24. With type 3, parameter 1 and clear-data on, mExtraValue
	 * is 0x01010003.
	 */
	private static final int PLUGIN_IS_CLEAR_DATA_SHIFT = 0x18;

	
    /** 
	 * Packed plugin type, class parameter and clear data/cache flag
	 */
	private int mExtraValue = 0;
	
	private int mIconResId = 0;
	
	private int mForThemeStyle = 0;
	
	private int mPriority = 0;
	
	private String mPluginFor = null;
	
    
    /**
     * @param pkg
     * @param clz
     * @param pluginFor
     * @param nameresid
     * @param icon
     * @param logo
     * @param about
     */
    public Plugin(String pkg, String clz, String pluginFor,
			int nameresid, int icon, int logo, int about) {
		this(pkg, clz, pluginFor, nameresid, icon, logo, about, 0);
	}

    /**
     * @param pkg
     * @param clz
     * @param pluginFor
     * @param nameresid
     * @param icon
     * @param logo
     * @param about
     * @param priority
     */
    public Plugin(String pkg, String clz, String pluginFor,
    		int nameresid, int icon, int logo, int about,
    		int priority) {
    	super(pkg, clz, nameresid, logo, about);
    	mPluginFor = pluginFor;
    	mIconResId = icon;
    	mPriority = priority;
    }

    /**
     * @return the mPluginType
     */
    public int getType() {
    	return (mExtraValue & PLUGIN_TYPE_MASK);
    }

    /**
     * @return
     */
    public String getPluginFor() {
    	return mPluginFor;
    }

    /**
     * @return the mForThemeStyle
     */
	public int getPluginForThemeMainStyle() {
    	return ThemeManager.getMainStyleByIdentify(mForThemeStyle);
    }

	public int getPluginForThemeSubStyle() {
    	return ThemeManager.getSubStyleByIdentify(mForThemeStyle);
    }


    /**
     * @return the StyleIdentify
     */
    public int getPluginForThemeStyle() {
    	return mForThemeStyle;
    }

    /**
     * @return
     */
    public int getPluginClassParameter() {
    	// For 0x01010003 this gives (0x010000) >> 16 = 1.
    	return (mExtraValue & PLUGIN_CLASS_PARAM_MASK) >> PLUGIN_CLASS_PARAM_SHIFT;
    }

    /**
     * @return
     */
    public boolean getIsClearDataCache() {
    	// A plain > 0 test works because the mask never includes the sign bit.
    	return (mExtraValue & PLUGIN_IS_CLEAR_DATA_MASK) > 0;
    }

	@Override
	protected boolean isNeedParameterContext() {
    	// A class parameter of 1 marks a target class that wants a Context parameter.
    	return 1 == getPluginClassParameter();
    }

    /**
     * @return the mPriority
     */
    public int getPriority() {
    	return mPriority;
    }

    /**
     * @return
     */
    public int getIconResource() {
        return mIconResId;
    }

    /**
     * @param pm
     * @param appinfo
     * @return
     */
    public Drawable loadIcon(PackageManager pm, ApplicationInfo appinfo) {
    	// Icon resource 0 means no icon, and null is returned without asking pm.
    	if (pm != null && getIconResource() != 0) {
    		return pm.getDrawable(getTargetPackageName(), getIconResource(), appinfo);
    	}
    	
    	return null;
    }

    /**
     * @param pm
     * @return
     */
    public Drawable loadIcon(PackageManager pm) {
    	return loadIcon(pm, null);
    }

    @Override
    public String getKey() {
    	return PluginManager.formatPluginKey(getTargetPackageName(), getTargetClass());
    }

    public <T> T createInstanceWithTargetParameter(Context context, Object... args) {
    	Object instance = null;
    	
        // Without a target context nothing is loaded and null is returned.
        Context tc = getTargetContext(context);
		if (tc == null) {
			return null;
		}

    	// Create child project object directly
    	try {
    		Class<?> targetClass = Class.forName(getTargetClass(), true, getTargetClassLoader(tc));
			
	    	// With no args, a (Context) constructor is tried first with the target context. If it
	    	// is missing or throws, the no-argument constructor is used.
	    	if (args.length == 0) {
	    		try {
		    		Constructor<?> constructor = targetClass.getConstructor(Context.class);
		    		if (constructor != null) {
		    			// The cast to T is unchecked, so a mismatched T fails with
		    			// ClassCastException at the caller's assignment.
		    			return (T) constructor.newInstance(tc);
		    		}
		    	} catch (NoSuchMethodException e) {
		    		Log.e(TAG, "NoSuchMethodException " + e.toString());
				} catch (InvocationTargetException e) {
					Log.e(TAG, "InvocationTargetException " + e.toString());
		    	}
	    		
	    		// 走到这里说明没有找到包含Context参数的Constructor，尝试用不带参数的Constructor
	    		instance = targetClass.newInstance();
	    	} else {
	    		instance = JzsClassFactory.createObject(targetClass, args);
	    	}
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "plugin::ClassNotFoundException " + e.toString());
		} catch (IllegalAccessException e) {
			Log.e(TAG, "plugin::IllegalAccessException " + e.toString());
		} catch (InstantiationException e) {
			Log.e(TAG, "plugin::InstantiationException " + e.toString());
		}

		if (instance == null) {
			Log.e(TAG, "null object during finding :  " + getTargetClass());
		}
		
    	return (T) instance;
    }


    /**
     * @param cmp
     * @return
     */
    public static Plugin valueOf(ComponentInfo cmp) {
    	if (cmp != null) {
    		return valueOf(cmp, 0);
    	}
    	
    	return null;
    }
    
    /**
     * @param cmp
     * @param pridefault
     * @return
     */
    public static Plugin valueOf(ComponentInfo cmp, int pridefault) {
    	return valueOf(cmp, pridefault, null, null);
    }
    
    /**
     * @param cmp
     * @param pridefault
     * @param comparedPlugin
     * @param comparedPluginKey
     * @return
     */
    public static Plugin valueOf(ComponentInfo cmp, int pridefault,
    		String comparedPlugin, String comparedPluginKey) {
    	if (cmp != null) {
    		// The description resource is taken from the component itself.
    		return valueOf(cmp, cmp.descriptionRes, pridefault, comparedPlugin, comparedPluginKey);
    	}
    	
    	return null;
    }

    /**
     * @param cmp
     * @param cmpDesid
     * @param pridefault
     * @param comparedPlugin
     * @param comparedPluginKey
     * @return
     */
    public static Plugin valueOf(PackageItemInfo cmp, int cmpDesid, int pridefault,
    		String comparedPlugin, String comparedPluginKey) {
    	// check component has plugin metainfo
    	if (cmp == null || cmp.metaData == null) {
    		return null;
    	}

    	// get plugin type and icon from component meta
    	String pluginfor = cmp.metaData.getString("com.pelvenix.plugin.meta.PLUGIN_FOR_TARGET_META_KEY", "").trim();
    	
    	// check is used for compared plugin
    	if (TextUtils.isEmpty(pluginfor) 
    			|| (!TextUtils.isEmpty(comparedPlugin) 
    					&& !pluginfor.equals(comparedPlugin))) {
    		// The target defaults to "", so trim() never sees null. Blank targets are rejected. A
    		// non-empty comparedPlugin also rejects every other target.
    		return null;
    	}
    	
    	// check component's name is not empty
    	if (TextUtils.isEmpty(cmp.name)) {
    		return null;
    	}
    	
    	// check is the same key of plugin
    	// 比较key hit
    	if (!TextUtils.isEmpty(comparedPluginKey) 
    			&& !comparedPluginKey.equals(PluginManager.formatPluginKey(cmp.packageName, cmp.name))) {
    		// An empty comparedPluginKey disables this filter.
    		return null;
    	}
    	
    	// get priority from component meta, but not less than pridefault
    	if (pridefault == 0) {
    		// Meta priority is read only when pridefault is 0, and is clamped to at least 0. Meta
    		// -5 gives 0 and meta 7 gives 7.
    		pridefault = Math.max(cmp.metaData.getInt("com.pelvenix.plugin.meta.PLUGIN_PRIORITY_META_KEY"), pridefault);
    	}
    	
    	// create plugin object and load extra meta
    	Plugin plugin = new Plugin(cmp.packageName, cmp.name, pluginfor,
    			cmp.labelRes, cmp.icon, cmp.logo, cmpDesid, pridefault);

    	// Must run after construction, because it sets type, parameter, flag and theme style on
    	// the new object.
    	plugin.parseMetaData(cmp.metaData);
    	
		return plugin;
    }

    /* (non-Javadoc)
     * @see com.pelvenix.internal.plugin.PluginBase#parseMetaData(android.os.Bundle)
     */
    @Override
    protected void parseMetaData(Bundle meta) {
    	super.parseMetaData(meta);
    	
    	// extract plugin type
    	int ptype = meta.getInt("com.pelvenix.plugin.meta.PLUGIN_TYPE_META_KEY", 2);
    	// Missing type defaults to 2. The assignment clears all earlier bits and keeps 16 bits, so
    	// 0x12345 is stored as 0x2345.
    	mExtraValue = (ptype & PLUGIN_TYPE_MASK);
    	
    	// extract plugin class parameter
    	int pparam = meta.getInt("com.pelvenix.plugin.meta.PLUGIN_CLASS_PARAMETER_META_KEY");
    	if (pparam > 0) {
    		// The parameter keeps 8 bits, so 0x101 is stored as 1. Zero or negative values leave
    		// the bits at 0.
    		mExtraValue |= ((pparam << PLUGIN_CLASS_PARAM_SHIFT) & PLUGIN_CLASS_PARAM_MASK);
    	}
    	
    	// extract if clear plugin's ac cache data into it's return object
    	boolean ppcleardata = meta.getBoolean("com.pelvenix.plugin.meta.PLUGIN_IS_CLEAR_DATA_CACHE_META_KEY", false);
    	if (ppcleardata) {
    		mExtraValue |= (1 << PLUGIN_IS_CLEAR_DATA_SHIFT);
    	}

    	// A missing main style passes -1 and a missing substyle passes 0.
    	mForThemeStyle = ThemeManager.getThemeStyleIdentify(
    			meta.getInt("com.pelvenix.plugin.meta.PLUGIN_FOR_THEME_STYLE_META_KEY", -1),
    			meta.getInt("com.pelvenix.plugin.meta.PLUGIN_FOR_THEME_SUBSTYLE_META_KEY"));
    }

	@Override
    public String toString() {
		return "Plugin(" + super.toString()
    			+ ", icon:" + Integer.toHexString(mIconResId)
    			+ ", extra:0x" + Integer.toHexString(mExtraValue)
    			+ ", style:0x" + Integer.toHexString(mForThemeStyle)
    			+ ", priority:" + mPriority
    			+ ", for:" + getPluginFor() + ")";
    }

	@Override
	public int describeContents() {
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.pelvenix.internal.plugin.PluginBase#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields go after the base fields in a fixed order that Plugin(Parcel) must read back
		// identically.
		super.writeToParcel(dest, flags);
		dest.writeInt(mIconResId);
		dest.writeInt(mExtraValue);
		dest.writeInt(mForThemeStyle);
		dest.writeInt(mPriority);
		dest.writeString(mPluginFor);
	}
    
    /**
     * Reads the base fields first, then fields in writeToParcel's order.
     */
    protected Plugin(Parcel in) {
    	super(in);
    	mIconResId = in.readInt();
    	mExtraValue = in.readInt();
    	mForThemeStyle = in.readInt();
    	mPriority = in.readInt();
    	mPluginFor = in.readString();
    }
    
	public static final Parcelable.Creator<Plugin> CREATOR
    = new Parcelable.Creator<Plugin>() {
		public Plugin createFromParcel(Parcel in) {
    		return new Plugin(in);
		}

		public Plugin[] newArray(int size) {
    		return new Plugin[size];
    	}
	};
}
