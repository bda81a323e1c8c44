/*
 * Keeps an in-memory registry of theme plugins and of the plugin targets they apply to, and
 * applies or resets the chosen default plugin for each target. The registry is rebuilt by scanning
 * services that resolve the plugin action, once on the handler after construction, and afterwards
 * kept current by package add, change and remove broadcasts, which are only heard after
 * systemReady runs. Lookups read the two maps under their own locks. Applying or resetting a
 * default stores the choice through PluginManager and then creates or resets skin files through
 * the remote service returned by JzsServerManagerService.getLingYinFmService(). Where both map
 * locks are held, mPluginMaps is always taken first and mPluginTargetMaps inside it.
 */
package com.pelvenix.internal.server;

import android.app.ActivityManager;
import android.app.AppGlobals;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.pelvenix.common.JzsServiceInterface;
import com.pelvenix.common.plugin.IPluginService;
import com.pelvenix.common.plugin.IPluginServiceCallback;
import com.pelvenix.common.theme.ThemeManager;
import com.pelvenix.internal.manager.PluginManager;
import com.pelvenix.internal.os.JzsEnvironment;
import com.pelvenix.internal.plugin.IPluginMgr;
import com.pelvenix.internal.plugin.Plugin;
import com.pelvenix.internal.plugin.PluginBase;
import com.pelvenix.internal.plugin.PluginTarget;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class PluginManagerService extends IPluginMgr.Stub  implements JzsServiceInterface {
	public static final String TAG = "Jzs.PMS";
	private final Context mContext;

	private PackageManager mPackageManager;
	private ActivityManager mActivityManager;

	/**
	 * Plugins keyed by Plugin.getKey(); removal in packagesChanged treats keys as starting with
	 * the owning package name followed by "/". Guard with its own monitor.
	 */
	private HashMap<String, Plugin> mPluginMaps = new HashMap<String, Plugin>();
	/**
	 * Targets keyed by PluginTarget.getKey(), which is the value plugins report from
	 * getPluginFor(); getPlugin and setDefaultPlugin join the two maps through it.
	 */
	private HashMap<String, PluginTarget> mPluginTargetMaps = new HashMap<String, PluginTarget>();
	/**
	 * Set true once refreshPlugins finishes; before that, lookups fall back to querying the
	 * package manager directly instead of the maps.
	 */
	private static boolean sIsInitialized = false;
	private static final String SYSTEM_RESOURCE_CACHE_PATH = "/data/resource-cache";
	/**
	 * Until this registers the receiver, installs and removals are not reflected in the maps; the
	 * "package" data scheme is required because package broadcasts carry a package: URI, and
	 * without it the filter would match none of them.
	 */
	@Override
	public void systemReady() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		filter.addDataScheme("package");	
		mContext.registerReceiver(mBroadcastReceiver, filter);	
	}

	/**
	 * The first scan is posted rather than run inline, so it happens later on the handler's
	 * thread; mHandler is already set here because field initializers run before the constructor
	 * body.
	 */
	public PluginManagerService(Context context) {
		mContext = context;
		mPackageManager = context.getPackageManager();
		mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);		
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				refreshPlugins(false);
			}});
	}
	
	/**
	 * Finds one plugin by key with a live package-manager query, used only while the maps are not
	 * yet filled; after initialization it returns null at once. The first service that parses to a
	 * plugin for the given target and key wins.
	 */
	public Plugin getPluginInternal(final String cmpPluginFor,final String cmpKey){
		if(sIsInitialized) return null;
		if(!TextUtils.isEmpty(cmpKey)){
			Intent mainIntent = new Intent("android.intent.jzs.action.ACTION_JZS_PLUGIN");
			mainIntent.addCategory("android.intent.jzs.category.CATEGORY_JZS_PLUGIN");
			PackageManager packageManager = mContext.getPackageManager();
			List<ResolveInfo> resolveInfos = packageManager.queryIntentServices(mainIntent,PackageManager.GET_META_DATA| PackageManager.GET_SERVICES);
			for(ResolveInfo resolveInfo: resolveInfos){
				final Plugin  plugin =  parsePluginInfo(resolveInfo,cmpPluginFor,cmpKey);
				if(plugin !=null) return plugin;
			}
		}		
		return null;
	}
	
	/**
	 * Live-query counterpart of getPluginsByTargetType for the time before the first refresh; it
	 * does nothing once initialized or when list is null.
	 */
	public void getPluginsInternal(List<Plugin>  list, final String cmpPluginFor,int pluginType,final String cmpKey){
		if(sIsInitialized) return;
		if(list !=null ){
			Intent mainIntent = new Intent("android.intent.jzs.action.ACTION_JZS_PLUGIN");
			mainIntent.addCategory("android.intent.jzs.category.CATEGORY_JZS_PLUGIN");
			PackageManager packageManager = mContext.getPackageManager();
			List<ResolveInfo> resolveInfos = packageManager.queryIntentServices(mainIntent,PackageManager.GET_META_DATA| PackageManager.GET_SERVICES);
			for(ResolveInfo resolveInfo: resolveInfos){
				final Plugin  plugin =  parsePluginInfo(resolveInfo,cmpPluginFor,cmpKey);
				if(plugin !=null ){
					// pluginType is a bit mask and 0 means any type: with pluginType 3, a plugin
					// of type 1 or 2 is added, one of type 4 is not.
					if(pluginType == 0 || (pluginType & plugin.getType()) > 0)
						list.add(plugin);
				}
			}
		}
	}
	
	/**
	 * Accepts a resolved service only if it declares the theme plugin permission and its package
	 * passes PluginManager.checkIsValidPluginPackage; Plugin.valueOf then decides whether it
	 * matches cmpPluginFor and cmpKey.
	 */
	private Plugin parsePluginInfo(final ResolveInfo resolveInfo,final String cmpPluginFor,final String cmpKey){
			final ServiceInfo serviceInfo = resolveInfo.serviceInfo;
			if(serviceInfo != null &&  "com.pelvenix.permission.THEME_PLUGIN_PERMISSION".equals(serviceInfo.permission)
					&& PluginManager.checkIsValidPluginPackage(getPackageInfo(serviceInfo.packageName))){				
				final Plugin plugin = Plugin.valueOf(serviceInfo,resolveInfo.priority,cmpPluginFor,cmpKey);
				if(plugin!=null ) return plugin;
			}
			return null;
	}
	
	/**
	 * Rebuilds both maps from scratch under the mPluginMaps lock, so readers never see a
	 * half-cleared registry. The query intent carries no category; each result's resolved filter
	 * is inspected instead, splitting services into plugins and plugin targets by category and
	 * required permission.
	 */
	private void refreshPlugins(boolean debugmode){
		// Dex optimisation of plugin packages is attempted only on eng builds newer than
		// JELLY_BEAN_MR1; elsewhere pm stays null and that step is skipped.
		final  IPackageManager  pm = (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 &&  "eng".equals(Build.TYPE) )? AppGlobals.getPackageManager():null;
		final PackageManager packageManager = mContext.getPackageManager();
		Intent mainIntent = new Intent("android.intent.jzs.action.ACTION_JZS_PLUGIN");		
		synchronized(mPluginMaps){
			mPluginMaps.clear();
			synchronized(mPluginTargetMaps){
				mPluginTargetMaps.clear();
			}
			// Remembers packages already optimised in this pass, so a package that provides
			// several plugins is processed once.
			final ArrayList<String> dexcache = new ArrayList<String>();
			final List<ResolveInfo> resolveInfos = packageManager.queryIntentServices(mainIntent,PackageManager.GET_META_DATA| PackageManager.GET_SERVICES | PackageManager.GET_RESOLVED_FILTER);
			for(ResolveInfo resolve : resolveInfos){
				// GET_RESOLVED_FILTER is what fills resolve.filter; without it every entry would
				// be skipped here.
				if(resolve.filter!=null){
					boolean isvalid = false;
					if(resolve.filter.hasCategory("android.intent.jzs.category.CATEGORY_JZS_PLUGIN")){
						if(resolve.serviceInfo!=null){
							if("com.pelvenix.permission.THEME_PLUGIN_PERMISSION".equals(resolve.serviceInfo.permission)
									&& PluginManager.checkIsValidPluginPackage(getPackageInfo(resolve.serviceInfo.packageName))){
								final Plugin plugin = Plugin.valueOf(resolve.serviceInfo,resolve.priority);
								if(plugin!=null){
								   mPluginMaps.put( plugin.getKey(),plugin);
								   // The inner if is the body of this one: optimisation needs pm,
								   // a target package other than com.pelvenix, an exported service
								   // and a package not yet in dexcache. A package is added to
								   // dexcache only when enforceDexOpt reports success, so a failed
								   // one is tried again for its next plugin.
								   if(pm!=null && !"com.pelvenix".equals(plugin.getTargetPackageName()) )
								   if(resolve.serviceInfo.exported && !dexcache.contains(plugin.getTargetPackageName())){
									   isvalid = enforceDexOpt(pm,plugin.getTargetPackageName());
									   if(isvalid) dexcache.add(plugin.getTargetPackageName());
								   }
								}	
							}
						}			
					}else if(resolve.filter.hasCategory("android.intent.jzs.category.CATEGORY_JZS_SUPPORT_PLUGIN")){					
						if(resolve.serviceInfo!=null){
							if("com.pelvenix.permission.SUPPORT_THEME_PLUGIN_PERMISSION".equals(resolve.serviceInfo.permission)
									&& PluginManager.checkIsValidSupportPluginPackage(getPackageInfo(resolve.serviceInfo.packageName))){
								final PluginTarget plugin = PluginTarget.valueOf(resolve.serviceInfo);
								if(plugin!=null){
									synchronized(mPluginTargetMaps){
										mPluginTargetMaps.put(plugin.getKey(),plugin);
									}
								}	
							}
						}
					}
				}
			}
			dexcache.clear();
		}
		
		// Set even if the scan found nothing, which switches every lookup to the maps from here
		// on.
		sIsInitialized = true;
	}
	
	/**
	 * Returns null for a package that is not installed instead of throwing; the result goes
	 * straight to the PluginManager validity checks.
	 */
	private PackageInfo getPackageInfo(String pkg){
		try {
			return mContext.getPackageManager().getPackageInfo(pkg, PackageManager.GET_PERMISSIONS);
		}catch(PackageManager.NameNotFoundException e){
			return null;
		}
	}
	
	public int getPluginCount(){
		synchronized(mPluginMaps){
			return mPluginMaps.size();
		}
	}

	/**
	 * The applied key is read from PluginManager's stored setting and resolved through getPlugin,
	 * so a key whose plugin is no longer registered yields null.
	 */
	public Plugin getCurrentApplyedPlugin(final String pluginfor,int pluginType){
		final String key = PluginManager.getCurrentApplyedPluginKey(mContext,pluginfor,pluginType);	
		if(!TextUtils.isEmpty(key))
			return getPlugin(key,pluginfor);
		return null;
	}
	
	/**
	 * Returns null rather than an empty list when nothing is applied; keys that are empty or no
	 * longer registered are left out of the result.
	 */
	private List<Plugin> getCurrentApplyedPlugins(final String pluginfor){
		final List<String> keys = PluginManager.getCurrentApplyedPluginsKey(mContext,pluginfor);
		if(keys!=null && keys.size()>0){
			List<Plugin> list = new ArrayList<Plugin>();
			for(String keyitem: keys){
				if(!TextUtils.isEmpty(keyitem)){
					Plugin plugin= getPlugin(keyitem,pluginfor);
					if(plugin !=null)
						list.add(plugin);
				}
			}
			return list;
		}		
		return null;
	}
	
	/**
	 * The map lock is held only for the get; the live query fallback runs outside it and only
	 * before the first refresh has finished.
	 */
	public Plugin getPlugin(final String key,String pluginFor){
		Plugin plugin = null;
		synchronized(mPluginMaps){
			plugin = mPluginMaps.get(key);
		}
		if(plugin ==null && !sIsInitialized){
			plugin = getPluginInternal(pluginFor,key);
		}
		return plugin;
	}
	
	public void getAllPlugins(List<Plugin> list){
		if(list!=null){
			synchronized(mPluginMaps){
				list.addAll(mPluginMaps.values());			
			}
		}
	}
	
	/**
	 * Picks one plugin from the list that matches the target and style. When a sub style is given,
	 * an exact sub-style match beats priority. Example with subStyle 2: A(sub 0, priority 5),
	 * B(sub 2, priority 1), C(sub 2, priority 3) gives A first, then B because it matches exactly,
	 * then C because it also matches and has higher priority. Otherwise the highest priority wins
	 * and ties keep the earlier item. An empty list gives null.
	 */
	public Plugin getPluginForThemeStyle(final String pluginfor,int mainStyle,int subStyle,int pluginType){
		Plugin plugin = null;		
		List<Plugin> list = new ArrayList<Plugin>();
		getPluginListForThemeStyle(pluginfor,mainStyle,subStyle,pluginType,list);
		if(list.size()>0){
			if(mainStyle >-1 && subStyle>0){
				for(Plugin item : list){
					if(plugin ==null) {
						plugin = item;
						continue;
					}
					if(plugin.getPluginForThemeSubStyle() == subStyle){
						if(subStyle == item.getPluginForThemeSubStyle() ){
							if(item.getPriority() > plugin.getPriority()){
								plugin =  item;
							}
						}
					}else if(subStyle == item.getPluginForThemeSubStyle() || item.getPriority()> plugin.getPriority() ){
						plugin =  item;
					}
				}
			}else{
				for(Plugin item : list){
					if(plugin ==null || item.getPriority() >plugin.getPriority() ) {
						plugin = item;continue;
					}
				}
			}
		}
		return plugin;
	}
	
	
	/**
	 * Joins the maps: collects the keys of all targets declared by package pkg, then adds every
	 * plugin whose getPluginFor() equals one of those keys and whose type passes the pluginType
	 * mask. mPluginTargetMaps is locked inside the helper, after mPluginMaps.
	 */
	public void getPluginListByTargetPackage(String pkg,int pluginType,List<Plugin> list){
		if( list!=null && !TextUtils.isEmpty(pkg)){
			synchronized(mPluginMaps){
				List<String> listtarget = new ArrayList<String>();
				getPluginTargetListKeyByPackage(listtarget,pkg);
				for(String key: listtarget){
					for(Plugin plugin: mPluginMaps.values() ){
						if(plugin.getPluginFor().equals(key) ){
							if(pluginType == 0 || (pluginType & plugin.getType()) >0 ){
								list.add(plugin);
							}
						}						
					}
				}
			}
		}
	}
	
	/**
	 * The target name is trimmed before comparison, so " launcher " matches "launcher". Before
	 * initialization the live query is used with no key filter.
	 */
	public void getPluginsByTargetType(String pluginfor,int pluginType,List<Plugin> list){
		if( list !=null  && !TextUtils.isEmpty(pluginfor)){
			pluginfor = pluginfor.trim();
			if(sIsInitialized){
				synchronized(mPluginMaps){
					for(Plugin item: mPluginMaps.values() ){
						if( pluginfor.equals(item.getPluginFor()) ){
							if(pluginType == 0 || (pluginType & item.getType()) >0 ){
								list.add(item);
							}
						}
					}
				}
			}else{
				getPluginsInternal(list,pluginfor,pluginType,null);
			}
		}
	}
	
	/**
	 * Filters the list in place after filling it. A negative mainStyle keeps everything; otherwise
	 * only plugins of that main style stay, and when subStyle is above 0 those with a different
	 * positive sub style are dropped too.
	 */
	public void getPluginListForThemeStyle(String pluginfor,int mainStyle,int subStyle,int pluginType,List<Plugin> list){
		getPluginsByTargetType(pluginfor,pluginType,list);
		if(list !=null ){			
			if(mainStyle >-1){
				if(subStyle >0){
					// Walking from the end keeps indices of items not yet visited valid while
					// items are removed.
					for (int i = list.size() -1; i >=0; i--) {
						Plugin plugin = list.get(i);
						if (plugin.getPluginForThemeMainStyle() != mainStyle) {
							list.remove(i);
						} else {
							// A plugin whose sub style is 0 or below is kept as usable for any sub
							// style of its main style.
							if(plugin.getPluginForThemeSubStyle()>0 && subStyle != plugin.getPluginForThemeSubStyle()){
								list.remove(i);								
							}
						}
					}
				}else{
					for (int i = list.size() -1; i >=0; i--) {
						Plugin plugin = list.get(i);
						if (plugin.getPluginForThemeMainStyle() != mainStyle) {
							list.remove(i);
						}
					}					
				}
			}
		}
	}
	
	private void getPluginTargetListKeyByPackage(List<String> list,String pkg){
		getPluginTargetListKeyByPackage(list,pkg,null);
	}
	
	public void getPluginTargetListByPackage(List<PluginTarget> list,String pkg){
		getPluginTargetListByPackage(list,pkg,null);
	}

	/**
	 * skipKey leaves one target out, such as the target whose resources are being updated; a null
	 * skipKey keeps all of them.
	 */
	private void getPluginTargetListKeyByPackage(List<String> list,String pkg,String skipKey){
		synchronized(mPluginTargetMaps){
			if(list !=null && !TextUtils.isEmpty(pkg)){
				for(PluginTarget item: mPluginTargetMaps.values()){
					if(pkg.equals(item.getTargetPackageName())){
						if(skipKey !=null && skipKey.equals(item.getKey()))
							continue;
						list.add(item.getKey());
					}
				}
			}
		}
	}
	
	private void getPluginTargetListByPackage(List<PluginTarget> list,String pkg,String skipKey){
		synchronized(mPluginTargetMaps){
			if(list !=null && !TextUtils.isEmpty(pkg)){
				for(PluginTarget item: mPluginTargetMaps.values()){
					if(pkg.equals(item.getTargetPackageName())){
						if(skipKey !=null && skipKey.equals(item.getKey()))
							continue;
						list.add(item);
					}
				}
			}
		}
	}
	
	public void getPluginTargetList(List<PluginTarget> list){		
		synchronized(mPluginTargetMaps){
			if(list!=null){
				list.addAll(mPluginTargetMaps.values());
			}
		}
	}
	
	public PluginTarget getPluginTarget(String key){	
		synchronized(mPluginTargetMaps){
			if(!TextUtils.isEmpty(key)){				
				return mPluginTargetMaps.get(key);
			}
		}
		return null;
	}
	
	public void refreshPluginTarget() {
		mContext.getPackageManager();
	}
	
	public void dumpPlugins(){	
		synchronized(mPluginMaps){
			Log.i(TAG,"PMS::dumpPlugins() size=" + mPluginMaps.size() + "==target:" + mPluginTargetMaps.size() );
			Log.i(TAG,"PMS::dumpPlugins() main style="+ ThemeManager.GET_MAIN_STYLE + "==sub style:" + ThemeManager.GET_SUB_STYLE );
			for(Plugin item: mPluginMaps.values()){
				Log.i(TAG,"dump Plugin item="+ item.toString() );
			}
			for(PluginTarget item: mPluginTargetMaps.values()){
				Log.i(TAG,"dump Plugin Target item="+ item.toString() );
			}
		}
	}
	
	/**
	 * Callers must already hold the mPluginTargetMaps lock, because this writes the map without
	 * locking; an existing key is overwritten.
	 */
	private void parseAndAddPluginTargetPackage(final PackageInfo packageInfo){
		if( packageInfo == null || !PluginManager.checkIsValidSupportPluginPackage(packageInfo)) return;
		final ServiceInfo[] services =  packageInfo.services;
		if(services!=null){			
			for(ServiceInfo serviceInfo: services){
				if("com.pelvenix.permission.SUPPORT_THEME_PLUGIN_PERMISSION".equals(serviceInfo.permission)){
					final PluginTarget plugin = PluginTarget.valueOf(serviceInfo);
					if(plugin!=null){
						mPluginTargetMaps.put(plugin.getKey(),plugin);
					}	
				}
			}
		}
	}
	
	/**
	 * Caller must hold the mPluginMaps lock, since the map is written here without locking;
	 * re-adding a package replaces plugins with the same key.
	 */
	private void parseAndAddPluginPackage(final PackageInfo packageInfo){
		if( packageInfo == null || !PluginManager.checkIsValidPluginPackage(packageInfo)) return;
		final ServiceInfo[] services =  packageInfo.services;
		if(services!=null){			
			for(ServiceInfo serviceInfo: services){
				if("com.pelvenix.permission.THEME_PLUGIN_PERMISSION".equals(serviceInfo.permission)){
					final Plugin plugin = Plugin.valueOf(serviceInfo);
					if(plugin!=null){
						mPluginMaps.put(plugin.getKey(),plugin);
					}	
				}
			}
		}
	}
	
	/**
	 * Applies one package event from the handler. A remove drops every plugin whose key starts
	 * with the package and "/" and every target declared by the package; add and replace both
	 * re-read the package and merge in what it now declares.
	 */
	private void packagesChanged(String pkg, int action) {
		if (TextUtils.isEmpty(pkg))
			return;		
		// The trailing slash makes the prefix exact: removing com.a drops com.a/x but not
		// com.ab/x.
		final String strDeletekey = pkg + "/";
		if (action == ARG_ACTION_REMOVE) {
			synchronized(mPluginMaps){
			   // Iterates over a copy of the keys so entries can be removed from the map during
			   // the loop without a ConcurrentModificationException.
			   List<String> keyList = new ArrayList<String>(mPluginMaps.keySet());
			   for(String keyitem: keyList){
				   if(keyitem.startsWith(strDeletekey)){
					   mPluginMaps.remove(keyitem);
					   continue;
				   }
			   }
			}
			synchronized(mPluginTargetMaps){
				if(mPluginTargetMaps.size()>0){
					List<PluginTarget> valuesList = new ArrayList<PluginTarget>(mPluginTargetMaps.values());
					 for(PluginTarget item: valuesList){
						 if(pkg.equals(item.getTargetPackageName())){
							 mPluginTargetMaps.remove(item.getKey());
						 }
					 }
				}				
			}
		 }else{
			// A package that is already gone by the time the message is handled is ignored.
			PackageInfo packageInfo;		
			final PackageManager packageManager = mContext.getPackageManager();	
			try {
				packageInfo =  packageManager.getPackageInfo(pkg,PackageManager.GET_PERMISSIONS | PackageManager.GET_META_DATA | PackageManager.GET_SERVICES);
				if(packageInfo ==null) return;
			}catch(PackageManager.NameNotFoundException e){
				return;
			}
			// The two maps are locked one after the other, each around its own parse step.
			synchronized(mPluginMaps){
				parseAndAddPluginPackage(packageInfo);
			}
			synchronized(mPluginTargetMaps){
				parseAndAddPluginTargetPackage(packageInfo);	
			}
		}
	}

	/**
	 * Turns package broadcasts into MSG_PACKAGE_CHANGED messages so map updates run on the handler
	 * thread, in the order the broadcasts arrived. A package with no name is ignored.
	 */
	private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (Intent.ACTION_PACKAGE_CHANGED.equals(action) || Intent.ACTION_PACKAGE_REMOVED.equals(action) || Intent.ACTION_PACKAGE_ADDED.equals(action) ) {
				final String packageName = intent.getData().getSchemeSpecificPart();
				final boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
				if (packageName == null || packageName.length() == 0) 
					return;
				int argaction = ARG_ACTION_REPLACE;
				if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
					argaction = ARG_ACTION_ADD;
					if (replacing) {
						// An update: the package's plugins are read again.
						argaction = ARG_ACTION_REPLACE;
					}
				} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
					argaction = ARG_ACTION_REMOVE;
					// During an update the system sends a removal with EXTRA_REPLACING before the
					// replacing add; skipping it keeps the package's entries until the add
					// re-reads them.
					if (replacing) {
						return;
					}
				} else {
					argaction = ARG_ACTION_REPLACE;
				}
				// The action goes in arg1 and the package name in obj, which handleMessage passes
				// to packagesChanged.
				mHandler.sendMessage(mHandler.obtainMessage(MSG_PACKAGE_CHANGED,argaction,0,packageName));
				return;
			}
		}
	};

	private static final int MSG_PACKAGE_CHANGED = 100;
	private static final int MSG_REFRESH_PLUGIN_TARGET = 101;
	private static final int MSG_RESET_PLUGIN_CONN = 102;
	private static final int ARG_ACTION_ADD = 1;
	private static final int ARG_ACTION_REMOVE = 2;
	private static final int ARG_ACTION_REPLACE = 3;

	/**
	 * Created without an explicit Looper, so it runs on the looper of the thread that constructs
	 * the service; the initial refresh and all package updates are handled there.
	 */
	private final Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_PACKAGE_CHANGED:{
					packagesChanged(msg.obj.toString(),msg.arg1);
				}break;
				case MSG_REFRESH_PLUGIN_TARGET:{
					refreshPluginTarget();
				}break;
			}
		}
	};
	
	/**
	 * Serialises the public setDefaultPlugin and resetDefaultPlugin entry points against each
	 * other; the callback methods in mPluginServiceCallback do not take it.
	 */
	private final Object mLock = new Object();
	
	@Override
	public void setDefaultPlugin(final String key){
		synchronized (mLock){
			setDefaultPlugin(mPluginMaps.get(key));
		}
	}
	
	/**
	 * Does nothing when the plugin is unknown, the remote skin service is unavailable or no target
	 * is registered under the plugin's getPluginFor() key.
	 */
	private void setDefaultPlugin(final Plugin plugin){
		if(plugin == null || (JzsServerManagerService.getLingYinFmService()==null) )
			return;
		PluginTarget target = getPluginTarget(plugin.getPluginFor());
		if(target==null){
			return;
		}	
  		// The stored default and skin files are updated before the target is told, so the remote
  		// plugin service receives both the new and the previously applied plugin.
  		final Plugin oldplugin = setDefaultPluginInternalGlobal(plugin,target);
  		// Only targets that ask for it get a service instance; it gets mPluginServiceCallback so
  		// it can later set or reset defaults by key.
  		if(target.isNeedLauncheThePlugin()){
	        final IPluginService remoteplugintarget = target.createInstance(mContext);
	        if(remoteplugintarget!=null){
	               remoteplugintarget.setPluginCallback(mPluginServiceCallback);
				   remoteplugintarget.applyAssignPlugin(plugin,oldplugin);
	        }
      }
	}
	
	private Plugin setDefaultPluginInternalGlobal(final Plugin plugin){
		if(plugin == null )
			return null;
		return setDefaultPluginInternalGlobal(plugin,getPluginTarget(plugin.getPluginFor()));
	}
	
	/**
	 * Returns the plugin that was applied before, or null if none was recorded or it is no longer
	 * in the map.
	 */
	private Plugin setDefaultPluginInternalGlobal(final Plugin plugin,final PluginTarget target){
		if(target ==null) return null;
		final String curKey = PluginManager.getCurrentApplyedPluginKey(mContext,plugin.getPluginFor(),plugin.getType());
		Plugin oldplugin = null;
		if(!TextUtils.isEmpty(curKey)){
			oldplugin = mPluginMaps.get(curKey);		
			// The previous plugin's skin is reset only when it belongs to another package; a
			// plugin from the same package keeps its files, which the new one may share.
			if( oldplugin !=null && !oldplugin.getTargetPackageName().equals(plugin.getTargetPackageName()) ){
				checkAndResetPluginSkinFileWithSkip(oldplugin,null);
			}
		}
		PluginManager.setDefaultPlugin(mContext,plugin.getPluginFor(),plugin.getKey(),plugin.getType());
		checkAndCreatePluginSkinFile(plugin,target);
		return oldplugin;
	}
	
	/**
	 * Same steps as the private resetDefaultPlugin(PluginTarget, int), reached from the plugin
	 * service callback without mLock.
	 */
	public void resetDefaultPluginInternalGlobal(final PluginTarget target,int pluginType){
		if(target==null) return;
		// Types 0 and 3 clear all stored keys for the target with type 0, reset the target
		// package's skin, then reset each formerly applied plugin's skin while skipping the target
		// package. Other types clear just the one key of that type.
		if(pluginType==0 || pluginType ==3){
			// these types can have several applied plugins at once
			final List<String> keys = PluginManager.getCurrentApplyedPluginsKey(mContext,target.getKey());
			Plugin plugin = null;
			if(keys!=null && keys.size()>0){		
				PluginManager.resetDefaultPlugin(mContext,target.getKey(), 0);
				checkAndResetPluginTargetSkinFile(target.getTargetPackageName(),null);
				for(String keyitem: keys){
					plugin = null;
					if(!TextUtils.isEmpty(keyitem)){
						plugin = mPluginMaps.get(keyitem);
						checkAndResetPluginSkinFileWithSkip(plugin,target.getTargetPackageName());
					}	
				}
			}
		}else{
			Plugin plugin = null;		
			final String keyitem = PluginManager.getCurrentApplyedPluginKey(mContext,target.getKey(),pluginType);	
			if(!TextUtils.isEmpty(keyitem)){
				plugin = mPluginMaps.get(keyitem);
				PluginManager.resetDefaultPlugin(mContext,target.getKey(),pluginType);
			}	
			resetDefaultPlugin(target,plugin);	
		}
	}
	
	private final IPluginServiceCallback mPluginServiceCallback = new IPluginServiceCallback(){
		@Override
		public void setDefaultPluginInternal(String pluginKey) {
			 setDefaultPluginInternalGlobal(mPluginMaps.get(pluginKey));
		}

		@Override
		public void resetDefaultPluginInternal(String targetKey,
				int pluginType) {
		  	resetDefaultPluginInternalGlobal(mPluginTargetMaps.get(targetKey),pluginType);
		}		
	};
	
	@Override
	public void resetDefaultPlugin(final String targetKey,final int pluginType){
		synchronized (mLock){
			resetDefaultPlugin(mPluginTargetMaps.get(targetKey),pluginType);
		}
	}
	
	/**
	 * Clears the stored default for a target and resets skin files; the stored key is cleared
	 * before skins are reset, and if no key was stored the target's skin is still reset.
	 */
	private void resetDefaultPlugin(final PluginTarget target,int pluginType){
		if(target==null) return;
		if(pluginType==0 || pluginType ==3){
			// these types can have several applied plugins at once
			final List<String> keys = PluginManager.getCurrentApplyedPluginsKey(mContext,target.getKey());
			Plugin plugin = null;
			if(keys!=null && keys.size()>0){		
				PluginManager.resetDefaultPlugin(mContext,target.getKey(), 0);
				checkAndResetPluginTargetSkinFile(target.getTargetPackageName(),null);
				for(String keyitem: keys){
					plugin = null;
					if(!TextUtils.isEmpty(keyitem)){
						plugin = mPluginMaps.get(keyitem);
						checkAndResetPluginSkinFileWithSkip(plugin,target.getTargetPackageName());
					}	
				}
			}
		}else{
			Plugin plugin = null;		
			final String keyitem = PluginManager.getCurrentApplyedPluginKey(mContext,target.getKey(),pluginType);	
			if(!TextUtils.isEmpty(keyitem)){
				plugin = mPluginMaps.get(keyitem);
				PluginManager.resetDefaultPlugin(mContext,target.getKey(),pluginType);
			}	
			resetDefaultPlugin(target,plugin);	
		}
	}
	
	/**
	 * curPlugin may be null, in which case only the target package's skin is reset.
	 */
	private void resetDefaultPlugin(final PluginTarget target,final Plugin curPlugin){
  		if(target==null) return;		
  		checkAndResetPluginTargetSkinFile(target.getTargetPackageName(),curPlugin);
	}
	
	/**
	 * Asks the remote service to reset all skins of the target package with type 0. The plugin's
	 * own skin is reset afterwards only when that returned 0, or when the service is unavailable
	 * and ret stays 0; a RemoteException also leaves ret at 0.
	 */
	private void checkAndResetPluginTargetSkinFile(final String targetPkg,final Plugin plugin){
		if(TextUtils.isEmpty(targetPkg)) return;		
		int ret = 0;
		if(JzsServerManagerService.getLingYinFmService()!=null ){
			try {
				ret = JzsServerManagerService.getLingYinFmService().reset_plugins_skin_by_package(targetPkg,null,0);
			} catch (RemoteException e) {}	
		}
		if(ret == 0 && plugin!=null ){
			checkAndResetPluginSkinFileWithSkip(plugin,targetPkg);
		}
	}
	
	/**
	 * Type 1 plugins are skipped; checkAndCreatePluginSkinFile installs those straight from the
	 * plugin's APK. Failures of the remote call are ignored.
	 */
	private void checkAndResetPluginSkinFileWithSkip(final Plugin plugin,final String skippkg){
		if(plugin!=null && plugin.getType()!=1 ){
			if(JzsServerManagerService.getLingYinFmService()!=null ){
				try {
					JzsServerManagerService.getLingYinFmService().reset_plugins_skin_by_package(plugin.getTargetPackageName(),skippkg,plugin.getType());
				} catch (RemoteException e) {	}		
			}
		}
	}
	
	/**
	 * Prepares the target package, then installs the plugin's skin for it. Any non-zero result
	 * from the remote service or a RemoteException returns false; true means installed or nothing
	 * to install.
	 */
	private boolean checkAndCreatePluginSkinFile(final Plugin plugin,final PluginTarget target){
		try {
			if(JzsServerManagerService.getLingYinFmService().init_plugin_target_by_package(target.getTargetPackageName())!=0 ) 
				return false;
			// A type 1 plugin is installed from its APK's sourceDir, and running resources of
			// other targets in the same package are then refreshed; no sourceDir means failure.
			if(plugin.getType()==1){
				final ApplicationInfo pluginInfo = plugin.getApplicationInfo(mPackageManager);
				if(pluginInfo!=null && !TextUtils.isEmpty(pluginInfo.sourceDir) ){
					if(JzsServerManagerService.getLingYinFmService().install_plugin_skin_by_package(pluginInfo.sourceDir, target.getTargetPackageName(), true) !=0 )
						return false;
					this.updateRunningsTargetResources(target);
				}else{
					return false;
				}
			}else{
				// Other types use a link directory; null means this plugin has no skin link, so
				// there is nothing to do. A plugin from the target's own package, or one whose
				// link directory already exists, needs no install.
				final File pluginFile = JzsEnvironment.getPluginSkinLinkDirectory(plugin);
				if(pluginFile==null){
					return  true;
				}else{
					if(!plugin.getTargetPackageName().equals(target.getTargetPackageName())){
						if(!pluginFile.exists()){
							final File pluginResFile = JzsEnvironment.getPluginSkinLinkFile(target);
							if(pluginResFile == null) return false;
						    if(JzsServerManagerService.getLingYinFmService().install_plugin_skin(pluginResFile.getParent(), pluginFile.getPath(),false)!=0 )
						    	return false;
						    if(pluginResFile.exists()){
								this.updateRunningsTargetResources(plugin);
							}
						}
					}
				}
			}
		} catch (RemoteException e) {
			return false;
		}
		return true;		
	}
	
	/**
	 * Collects the packages of plugins currently applied to sibling targets, then passes each to
	 * setApplicationEnabledSetting on the package manager.
	 */
	private void updateRunningsTargetResources(PluginBase target){
		final List<String> handledPkg = new ArrayList<String>();
		updateRunningsTargetResources(target,handledPkg);	
		if(handledPkg.size()>0){
			for(int i=0; i <handledPkg.size(); i++){
				mPackageManager.setApplicationEnabledSetting(handledPkg.get(i),
						10,0);			
			}
		}
	}
	
	/**
	 * Acts only on a PluginTarget: for each other target in the same package, types 0 and 3 may
	 * have several applied plugins, other types one. Each plugin package is recorded once in
	 * handledPkg, then passed to the one-argument overload, which starts its own list.
	 */
	private void updateRunningsTargetResources(PluginBase target,List<String> handledPkg){
		if(target instanceof PluginTarget){
			final List<PluginTarget> list = new ArrayList<PluginTarget>();
			this.getPluginTargetListByPackage(list, target.getTargetPackageName(), target.getKey());
			for(final PluginTarget item: list){
				if(item.getType() ==0 || item.getType() ==3){
					final List<Plugin> plugins =  getCurrentApplyedPlugins(item.getKey());
					if(plugins!=null){
						for(Plugin plugin : plugins){
							if(!handledPkg.contains(plugin.getTargetPackageName())){
								handledPkg.add(plugin.getTargetPackageName());
								updateRunningsTargetResources(plugin);
							}
						}
					}
				}else{
					final Plugin plugin = getCurrentApplyedPlugin(item.getKey(),item.getType());
					if(plugin!=null){
						if(!handledPkg.contains(plugin.getTargetPackageName())){
							handledPkg.add(plugin.getTargetPackageName());
							updateRunningsTargetResources(plugin);
						}					
					}
				}
			}			
		}
	}
	
	private String getPluginSkinIdmapFile(final String file){
		return file.substring(1).replace("/", "@");
	}
	
	/**
	 * Walks up to the highest ancestor that does not exist: for /a/b/c where only /a exists, it
	 * returns /a/b. If the parent already exists, the file itself is returned.
	 */
	private File getNotExistingDir(File file) {
		File parent = file.getParentFile();
		while (parent != null && !parent.exists()) {
			file = parent;
			parent = file.getParentFile();
		}
		return file;
	}
	
	private boolean enforceDexOpt(final String pkg) {
		return enforceDexOpt(AppGlobals.getPackageManager(),pkg);
	}

	/**
	 * Requests "speed" optimisation of the package through IPackageManager.performDexOptMode;
	 * returns true only when the call reports success, and false for a null service or a
	 * RemoteException.
	 */
	private boolean enforceDexOpt(final IPackageManager packageService,
			final String pkg) {
	   try {
		 if (packageService != null) {
			if (packageService.performDexOptMode(pkg, false, "speed", true, true, null))
				return true;
		  }
	    } catch (RemoteException e) {
			Log.e(TAG, "plugin performDexOpt exception occur");
			return false;
		}
		return false;
	}
	
	@Override
	public void changeSystemStyle(int nMainStyle, int nSubStyle,
			boolean resetAllTarget) {
	}
}
