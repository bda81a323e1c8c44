/*
 * Resolves the filesystem locations for the root, data, plugin, icon and per-plugin skin files.
 * Most paths come from native methods in a library that is loaded when the class initialises. The
 * data root is the exception: it reads the JZS_DR_DATA environment variable and falls back to a
 * fixed default. The plugin skin helpers take either a plugin or a package name, return null on
 * missing input or an empty native result, and otherwise wrap the path in a File.
 */
package com.pelvenix.internal.os;

import android.text.TextUtils;

import com.pelvenix.common.plugin.IPluginBase;

import java.io.File;

/**
 * Provides access to environment variables.
 * 
 *
 */
public final class JzsEnvironment {
    private static final String JZS_ROOT_DIR_NAME = "/data/jzs";
    
    private static final String DATA_ROOT_DIR_NAME = "/data/jzs/data";
    private static final String DATA_PLUGIN_DIR_NAME = "plugins";
    private static final String DATA_ICON_DIR_NAME = "icons";
	public static final String PLUGIN_SKIN_RES_PKG = "jzsskin.apk";

    static {
        // Runs once, when the class is first used; if the library cannot be loaded, that first use
        // throws UnsatisfiedLinkError.
        System.loadLibrary("pelvenix_jni");
    }

    /**
     * These paths come from native code, under the root folder that JZS_ROOT_DIR names
     * (default "/data/jzs").
     */
    public static native String getRootDirectoryPath();
	
	public static native String getIconsDirectoryPath();
	public static native String getPluginsDirectoryPath();
	public static native String getPluginSkinFilePath(String pluginPackageName);
	public static native String getPluginTargetDirectory(String pluginPackageName);

    
    /**
     * Only an unset variable (null) falls back to the default; a variable that is set but empty is
     * returned as it is. For example, with JZS_DR_DATA unset this returns "/data/jzs/data".
     */
    private static String getDirectoryPath(String var, String def) {
        String path = System.getenv(var);
        return path == null ? def : path;
    }

    
    private static File getDirectory(String var, String def) {
        String path = System.getenv(var);
        return path == null ? new File(def) : new File(path);
    }

    public static File getRootDirectory() {
        return new File(getRootDirectoryPath());
    }
    
    public static String getDataRootDirectoryPath() {
        return getDirectoryPath("JZS_DR_DATA", DATA_ROOT_DIR_NAME);
    }

    public static File getDataRootDirectory() {
        return new File(getDataRootDirectoryPath());
    }
    
    public static File getDataPluginDirectory() {
        // Resolved under the native root path, not the data root; a root of "/data/jzs" gives
        // "/data/jzs/plugins".
        return new File(getRootDirectory(), DATA_PLUGIN_DIR_NAME);
    }

    public static String getDataIconsDirectoryPath() {
        return getIconsDirectoryPath();
    }

    public static File getDataIconsDirectory() {
        return new File(getIconsDirectoryPath());
    }

    public static File getPluginSkinLinkFile(IPluginBase plugin) {
		if (plugin == null) {
			return null;
		}
		return getPluginSkinLinkFile(plugin.getTargetPackageName());
	}
	
    /**
     * The empty-name check runs before the native call, so native code never receives a null or
     * empty package name here.
     */
    public static File getPluginSkinLinkFile(String pluginPackageName) {
		if (TextUtils.isEmpty(pluginPackageName)) {
			return null;
		}
		String skinPath = getPluginSkinFilePath(pluginPackageName);
		if (TextUtils.isEmpty(skinPath)) {
			return null;
		}
		return new File(skinPath);
	}

    public static File getPluginSkinLinkDirectory(IPluginBase plugin) {
		if (plugin == null) {
			return null;
		}
		return getPluginSkinLinkDirectory(plugin.getTargetPackageName());
	}
	
    /**
     * Unlike the skin-file method, the package name goes to native code unchecked; only the
     * returned path is tested for emptiness.
     */
    public static File getPluginSkinLinkDirectory(String pluginPackageName) {
		String skinDir = getPluginTargetDirectory(pluginPackageName);
		if (TextUtils.isEmpty(skinDir)) {
			return null;
		}
		return new File(skinDir);
	}

}
