/*
 * Provides a client-side front for a remote plugin service that is looked up by name from the
 * system service manager. Most instance methods forward to that binder and fall back to null, zero
 * or no action when the binder is missing or a remote call throws. List queries hand the service
 * an empty list to fill, then return a copy typed to the public interface, or null if nothing was
 * added. Static helpers build the settings keys that record the current plugin for a target and
 * type, read, write and delete those entries through the content resolver, and form the
 * "package/shortClass" plugin keys used by both settings writes and service lookups.
 */
package com.pelvenix.internal.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteStatement;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.text.TextUtils;

import com.pelvenix.common.plugin.IPlugin;
import com.pelvenix.common.plugin.IPluginManager;
import com.pelvenix.common.plugin.IPluginTarget;
import com.pelvenix.common.theme.ThemeManager;
import com.pelvenix.internal.os.JzsEnvironment;
import com.pelvenix.internal.plugin.IPluginMgr;
import com.pelvenix.internal.plugin.Plugin;
import com.pelvenix.internal.plugin.PluginTarget;
import com.pelvenix.internal.provider.JzsSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class PluginManager implements IPluginManager {

	private final Context mContext;
	/**
	 * Fixed at construction and never looked up again, so it stays null for this instance if the
	 * service was not registered yet; each remote call checks it first.
	 */
	private final IPluginMgr mService;
	
	public static final String TAG = "Jzs.PM";
	public static final boolean DEBUG = false;
	
	// true:api接口基于服务来处理
	// false:api接口基于普通类来处理
	public static final boolean ENABULE_SERVICE_STYLE = true;
	
	// enable plugin meta file
	public static final boolean ENABULE_PLUGIN_META_FILE_STYLE = true;
	
	private static final String CUR_PLUGIN_PREFERENCE = "jzs_cur_plg_pref";
	/**
	 * Both formats put the trimmed target in place of %s: target "launcher" gives
	 * "jzs_cur_plg_for_launcher_" or, for the skin format, "jzs_cur_plg_for_launcher_skin", so the
	 * plain key is a string prefix of the skin key for the same target.
	 */
	private static final String CUR_PLUGIN_FORMAT_KEY = "jzs_cur_plg_for_%s_";
	private static final String CUR_PLUGIN_SKIN_FORMAT_KEY = "jzs_cur_plg_for_%s_skin";
	
	public PluginManager(Context context) {
		mContext = context;
		
		// Returns null when no service is registered under this name, and asInterface then also
		// yields null.
		IBinder b = ServiceManager.getService("JzsPluginManagerServ");
		mService = IPluginMgr.Stub.asInterface(b);
	}
	
	@Override
	public int getPluginCount() {
		if (ENABULE_SERVICE_STYLE && mService != null) {
			try {
				// A RemoteException falls through to return 0, so 0 means both "no plugins" and
				// "service unreachable".
				return mService.getPluginCount();
			} catch (RemoteException e) {
				// empty
			}
		}
		return 0;
	}
	

	@Override
	public IPlugin getPlugin(String target) {	
		return getPlugin(target, null);
	}
	
	/**
	 * The public one-argument overload passes a null pluginFor, leaving the service to match on
	 * the key alone.
	 */
	private IPlugin getPlugin(String target, String pluginFor) {
		if (TextUtils.isEmpty(target))
			return null;
		
		if (ENABULE_SERVICE_STYLE && mService != null) {
			try {
				return mService.getPlugin(target, pluginFor);
			} catch (RemoteException e) {
				// empty
			}
		}
		return null;
	}
	
	@Override
	public String getCurrentApplyedPluginKey(String pluginfor, int type) {
		return getCurrentApplyedPluginKey(mContext, pluginfor, type);	
	}


	@Override
	public IPlugin getCurrentApplyedPlugin(String pluginfor, int type) {
		if (TextUtils.isEmpty(pluginfor))
			return null;
		
		if (ENABULE_SERVICE_STYLE && mService != null) {
			try {
				return mService.getCurrentApplyedPlugin(pluginfor, type);
			} catch (RemoteException e) {
				// empty
			}
		}

		return null;	
	}


	@Override
	public IPlugin getDefaultPlugin(String pluginfor) {
		// Uses type 2 as the fixed type for this overload.
		return getDefaultPlugin(pluginfor, 2);
	}
	
	@Override
	public IPlugin getDefaultPlugin(String pluginfor, int type) {
		if (TextUtils.isEmpty(pluginfor))
			return null;
		
		if (ENABULE_SERVICE_STYLE && mService != null) {
			try {
				//pluginfor remove leading and trailing whitespace
				Plugin p = mService.getCurrentApplyedPlugin(pluginfor.trim(), type);
				if (null != p) {
					return p;
				}
			} catch (RemoteException e) {
				// empty
			}
		}
		return getPluginForThemeStyle(pluginfor, 
							ThemeManager.GET_MAIN_STYLE, 
							ThemeManager.GET_SUB_STYLE, type);
	}
	

	@Override
	public void resetDefaultPlugin(IPluginTarget target) {
		if (null != target) 
			resetDefaultPlugin(target, target.getType());
	}
	
	@Override
	public void resetDefaultPlugin(IPluginTarget target, int type) {
		if (null != target && (ENABULE_SERVICE_STYLE && mService != null)) {
			try {
				mService.resetDefaultPlugin(target.getKey(), type);
			} catch (RemoteException e) {
				// empty
			}
		}
	}

	@Override
	public void setDefaultPlugin(SQLiteStatement stmt, String pluginfor,
			String pluginPkg, String pluginClz, int type) {

		if (TextUtils.isEmpty(pluginfor))
			return;
		
		// The caller owns the statement, which must have two bind slots: slot 1 gets the settings
		// key, slot 2 the plugin key, and it runs once with no service or resolver involved.
		String key = formatPluginDbKeyString(pluginfor, type);
		String pluginkey = formatPluginKey(pluginPkg, pluginClz);
		stmt.bindString(1, key);
		stmt.bindString(2, pluginkey);
		stmt.execute();	
	} 
	
	@Override
	public void setDefaultPlugin(String pluginfor, String pluginPkg,
			String pluginClz, int type) {
		
		// If the service knows the plugin by its key, the service records it and pluginfor and
		// type go unused; otherwise the settings entry is written directly under the key built
		// from pluginfor and type.
		IPlugin plugin = getPlugin(formatPluginKey(pluginPkg, pluginClz));
		if (null != plugin) {
			setDefaultPlugin(plugin);
		} else {
			setDefaultPlugin(mContext, pluginfor, pluginPkg, pluginClz, type);
		}
	}
	
	@Override
	public void setDefaultPlugin(IPlugin plugin) {
		if (null == plugin)
			return;
		
		if (ENABULE_SERVICE_STYLE && mService != null) {
			try {
				mService.setDefaultPlugin(plugin.getKey());
			} catch (RemoteException e) {
				// empty
			}
		}
	}
	
	@Override
	public IPlugin getPluginForThemeStyle(String pluginfor, int mainStyle, int type) {
		return getPluginForThemeStyle(pluginfor, mainStyle, 0, type);
	}

	@Override
	public IPlugin getPluginForThemeStyle(String pluginfor, int mainStyle, 
						int subStyle, int type) {
		if ((ENABULE_SERVICE_STYLE && mService != null) && 
			!TextUtils.isEmpty(pluginfor)) {
			try {
				// pluginfor remove leading and trailing whitespace
				return mService.getPluginForThemeStyle(pluginfor.trim(), mainStyle, subStyle, type);
			} catch (RemoteException e) {
				// empty
			}
		}
		
		return null;
	}
	
	@Override
	public List<IPlugin> getPluginListForThemeStyle(String pluginfor,
			int mainStyle, int type) {
		return getPluginListForThemeStyle(pluginfor, mainStyle, 0, type);
	}
	
	@Override
	public List<IPlugin> getPluginListForThemeStyle(String pluginfor,
			int mainStyle, int subStyle, int type) {
		if ((ENABULE_SERVICE_STYLE && mService != null) && 
			!TextUtils.isEmpty(pluginfor)) {
			List<Plugin> plugins = new ArrayList<Plugin>();
			try {
				// The service fills the passed list as an out parameter; if the call throws, the
				// list is left as it stands and an empty result becomes null.
				mService.getPluginListForThemeStyle(pluginfor.trim(), 
								mainStyle, subStyle, type, plugins);
			} catch (RemoteException e) {
				// empty
			}
			
			if (plugins.size() > 0) {
				// Copies into a new list because a List<Plugin> cannot be returned as a
				// List<IPlugin> directly.
				return new ArrayList<IPlugin>(plugins);
			} 
		}
		
		return null;
	}

	public static Intent makePluginChangedIntent(String pluginfor) {
		if (!TextUtils.isEmpty(pluginfor)) {
			// The target travels in the EXTRA_JZS_PLUGIN_FOR extra; an empty target yields no
			// intent at all.
			Intent changeIntent = new Intent("android.intent.jzs.action.ACTION_JZS_PLUGIN_CHANGED");
			changeIntent.putExtra("EXTRA_JZS_PLUGIN_FOR", pluginfor);
			return changeIntent;
		} 
		
		return null;
	}
	
	public static void setDefaultPlugin(Context context, String pluginfor,
			String pluginPkg, String pluginClz, int type) {
		setDefaultPlugin(context, pluginfor, 
				formatPluginKey(pluginPkg, pluginClz), type);			   
	}
	
	public static void setDefaultPlugin(Context context, String pluginfor,
			String pluginkey, int type) {
		if (TextUtils.isEmpty(pluginfor) || context == null)
			return;
		
		// Writes through the content resolver, not the binder, so it works even when the service
		// is unavailable.
		JzsSettings.Plugin.setPlugin(context.getContentResolver(), 
							   formatPluginDbKeyString(pluginfor, type),
							   pluginkey);
	}
	
	public static void resetDefaultPlugin(Context context, String pluginfor, int type) {
		if (TextUtils.isEmpty(pluginfor) || context == null)
			return;
		
		// Types 3 and 0 both map to the plain key, and removing every entry that begins with it
		// also takes in the skin entry for the same target; other types delete one exact key, so
		// type 1 removes only the skin entry and type 2 only the plain one.
		if (type == 3 || 
			type == 0) {	
			// delete all like the pluginfor
			JzsSettings.Plugin.deletePluginBeginWith(context.getContentResolver(),
					formatPluginDbKeyString(pluginfor, type));
		} else {
			JzsSettings.Plugin.deletePlugin(context.getContentResolver(), 
								formatPluginDbKeyString(pluginfor, type));
		}
	}

	public static String getCurrentApplyedPluginKey(Context context, String pluginfor, int type) {
		if (TextUtils.isEmpty(pluginfor)) {
			return null;
		}	
			
		// Unlike the setters, context is not checked here and must be non-null.
		return JzsSettings.Plugin.getPlugin(context.getContentResolver(),
					formatPluginDbKeyString(pluginfor, type));
	}		
	
	public static List<String> getCurrentApplyedPluginsKey(
							Context context, String pluginfor) {
		if (TextUtils.isEmpty(pluginfor)) {
			return null;
		}	
			
		// Always searches with the type 0 key, which is the plain key shared by every type other
		// than 1.
		return JzsSettings.Plugin.getPlugins(context.getContentResolver(),
						formatPluginDbKeyString(pluginfor, 0));
	}
	
	public static String formatPluginDbKeyString(String pluginfor, int type) {
		String formatString = null;
		// Only type 1 picks the skin format; 0, 2, 3 and any other value share the plain format.
		// pluginfor must be non-null because trim is called on it, which is why callers test for
		// emptiness first.
		if (type == 1) {
			formatString = CUR_PLUGIN_SKIN_FORMAT_KEY;
		} else {
			formatString = CUR_PLUGIN_FORMAT_KEY;	
		}

		return String.format(formatString, pluginfor.trim());
	}
	
	@Override
	public List<IPlugin> getAllPlugins() {
		// Checks only the binder, which with the flag fixed to true behaves the same as the other
		// methods.
		if (mService == null) {
			return null;
		}
		
		List<Plugin> plugins = new ArrayList<Plugin>();
		try {
			mService.getAllPlugins(plugins);
		} catch (RemoteException e) {
			// empty
		}
		
		if (plugins.size() > 0) {
			return new ArrayList<IPlugin>(plugins);
		} 
		
		return null;
	}

	public List<IPlugin> getPluginListByTargetPackage(String packageName) {
		if (!TextUtils.isEmpty(packageName) && 
				(ENABULE_SERVICE_STYLE && mService != null)) {
			List<Plugin> plugins = new ArrayList<Plugin>();
			try {				
				// Passes a fixed type argument of 0 for every package query.
				mService.getPluginListByTargetPackage(packageName, 0, plugins);			
			} catch (RemoteException e) {				
			}
			
			if (plugins.size() > 0) {				
				return new ArrayList<IPlugin>(plugins);
			}
		}
		return null;
	}
	
	public List<IPlugin> getPluginListByTargetType(String typename) {
		return getPluginListByTargetType(typename, 0);
	}
	
	public List<IPlugin> getPluginListByTargetType(String typename, int type) {
		if (!TextUtils.isEmpty(typename) && (ENABULE_SERVICE_STYLE && mService != null)) {
			List<Plugin> plugins = new ArrayList<Plugin>();	
			try {
				mService.getPluginsByTargetType(typename.trim(), 
								type, plugins);
			} catch (RemoteException e) {
				// empty
			}
			
			if (plugins.size() > 0) {
				return new ArrayList<IPlugin>(plugins);
			} 
		}		
		return null;
	}
	
	@Override
	public void dumpPlugins() {
		if (ENABULE_SERVICE_STYLE && mService != null) {
			try {
				mService.dumpPlugins();
			} catch (RemoteException e) {
				// empty
			}
		}	
	}
	
	/**
	 * 检测当前包是否为有效的主题插件
	 * @param packageInfo
	 * @return true:有效, false:无效。
	 */
	public static boolean checkIsValidPluginPackage(PackageInfo packageInfo) {
		if (packageInfo != null && packageInfo.requestedPermissions != null)   {
			final String[] permission = packageInfo.requestedPermissions;
			// A package counts as a plugin only if it requests this exact permission; a null
			// package or no requested permissions gives false.
			for (final String per : permission) {
				if ("com.pelvenix.permission.THEME_PLUGIN_PERMISSION".equals(per)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * 检测当前包是否为支持主题插件的应用程序
	 * @param packageInfo
	 * @return true:有效, false:无效。
	 */
	public static boolean checkIsValidSupportPluginPackage(PackageInfo packageInfo) {
		if (packageInfo != null && packageInfo.requestedPermissions != null)   {
			final String[] permission = packageInfo.requestedPermissions;
			for (final String per : permission) {
				// Same scan as the plugin check but against the support permission, so a package
				// can pass one check, both or neither.
				if ("com.pelvenix.permission.SUPPORT_THEME_PLUGIN_PERMISSION".equals(per)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public IPluginTarget getPluginTarget(String targetkey) {
		
		if (TextUtils.isEmpty(targetkey))
			return null;
		
		if (ENABULE_SERVICE_STYLE && mService != null) {
			try {
				return mService.getPluginTarget(targetkey);
			} catch (RemoteException e) {
				// empty
			}
		}
		
		return null;
	}

	@Override
	public List<IPluginTarget> getPluginTargetList() {
		if (mService == null) {
			return null;
		}
		List<PluginTarget> targets = new ArrayList<PluginTarget>();
		try {
			mService.getPluginTargetList(targets);
		} catch (RemoteException e) {
			// empty
		}
		
		if (targets.size() > 0) {
			return new ArrayList<IPluginTarget>(targets);
		} 
		
		return null;
	}

	@Override
	public List<IPluginTarget> getPluginTargetListByPackage(String packageName) {
		if (mService == null) {
			return null;
		}
		
		List<PluginTarget> targets = new ArrayList<PluginTarget>();
		
		try {
			// The out list comes first here, unlike the other list calls where it comes last.
			mService.getPluginTargetListByPackage(targets, packageName);
		} catch (RemoteException e) {
			// empty
		}
		
		if (targets.size() > 0) {
			return new ArrayList<IPluginTarget>(targets);
		} 
		
		return null;
	}
	
	@Override
	public void changeSystemStyle(int nMainStyle, int nSubStyle) {
		changeSystemStyle(nMainStyle, nSubStyle, true);
	}

	@Override
	public void changeSystemStyle(int nMainStyle, int nSubStyle,
			boolean bFreshAll) {
		
		if (mService == null) {
			return;
		}
		
		try {
			// The two-argument overload always passes true for bFreshAll.
			mService.changeSystemStyle(nMainStyle, nSubStyle, bFreshAll);
		} catch (RemoteException e) {
			// empty
		}
	}
	
	public static File checkAndCreateSkinRootDirectory() {
		File linkRootDir = JzsEnvironment.getDataPluginDirectory();
		// Permissions are set only when the directory is newly created, so an existing directory
		// keeps its current mode; the result is null only when mkdirs fails.
		if (!linkRootDir.exists()) {
			if (!linkRootDir.mkdirs()) {
				return null;
			}
			// Readable and searchable by everyone but writable only by its owner, since the second
			// argument limits writable to the owner.
			linkRootDir.setReadable(true, false);
			linkRootDir.setWritable(true, true);
			linkRootDir.setExecutable(true, false);	
		}
		return linkRootDir;
	}
	
	private static String getShortClassName(String pkg, String cls) {
        // pkg must be non-null when cls is non-null, since startsWith is called with it.
        if (cls != null && cls.startsWith(pkg)) {
            int PN_LENGTH = pkg.length();
            int cls_LENGTH = cls.length();
            // The dot check stops a false prefix match: for pkg "com.a", cls "com.a.Main" gives
            // ".Main" with its leading dot kept, while "com.ab.X" keeps its full name because the
            // character after the prefix is 'b'; cls equal to pkg also comes back unchanged.
            if (cls_LENGTH > PN_LENGTH && cls.charAt(PN_LENGTH) == '.') {
                return cls.substring(PN_LENGTH, cls_LENGTH);
            }
        }
        return cls;
    }
	
	public static String formatPluginKey(String pluginPkg, String pluginClz) {
		// For ("com.a", "com.a.Main") the key is "com.a/.Main"; an empty or null class gives just
		// "com.a".
		if (!TextUtils.isEmpty(pluginClz)) {
			return pluginPkg + "/" + getShortClassName(pluginPkg, 
							pluginClz);
		} else {
			return pluginPkg;
		}
	}
}
