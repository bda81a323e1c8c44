/*
 * Client-side front end to a system service found in ServiceManager under "JzsAppsManagerSer",
 * which stores per-app custom icons, titles and icon styles. Each remote call first checks that
 * the service handle exists and swallows RemoteException, so callers get null, false, 1 or nothing
 * instead of an error. Components are turned into lookup keys: TitleResourceName, IconResourceName
 * or AppResourceName for a ComponentInfo, and a plain package/class ResourceName for a
 * ComponentName. Icons come back from the service as file paths that are decoded locally; when
 * there is no path, the service's default icon for that key is used. Style changes go from an
 * index, through two parallel resource arrays, to resource names before reaching the service.
 */
package com.pelvenix.internal.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.text.TextUtils;

import com.pelvenix.common.manager.IAppsManager;
import com.pelvenix.common.manager.IIconUtilities;
import com.pelvenix.internal.R;
import com.pelvenix.internal.content.AppResourceName;
import com.pelvenix.internal.content.DefIconInfo;
import com.pelvenix.internal.content.IconResourceName;
import com.pelvenix.internal.content.ResourceName;
import com.pelvenix.internal.content.TitleResourceName;
import com.pelvenix.internal.server.IApplicationManagerService;

import java.util.ArrayList;
import java.util.List;

public class ApplicationManager implements IAppsManager {
	public static final String TAG = "Jzs.IAppsManager";
	public static final boolean ENABLE_PACKAGE_FOLDER = true;	
    public static final boolean DEBUG = false;
	
	private final Context mContext;
	private final IApplicationManagerService mService;
	
	private IIconUtilities mIconUtilities = null;
	
	public ApplicationManager(Context context) {
		mContext = context;
		// The handle is null when no service is registered under that name, which is why every
		// method checks mService before using it.
		mService = IApplicationManagerService.Stub.asInterface(ServiceManager.getService("JzsAppsManagerSer"));
	}
	
	/**
	 * The instance is built once, with the icon size read at that moment, and then cached; a later
	 * setIconSize does not rebuild it.
	 */
	public IIconUtilities getIconUtilities() {
		if(mIconUtilities == null) {
			mIconUtilities = new IconUtilities(mContext, getIconSize());
		}
		
		return mIconUtilities;
	}
	
	/**
	 * Falls back to StaticIconUtilities' default size when the service is absent or the remote
	 * call fails.
	 */
	public int getIconSize() {
		if(mService != null) {
			try {
				return mService.getIconSize();
			} catch (RemoteException e) {
			}
		}
	
		return  StaticIconUtilities.getDefaultIconSize(mContext);
	}
	
	/**
	 * A zero or negative size is ignored, as is an absent service.
	 */
	public void setIconSize(int size) {
		if(mService != null && size > 0) {
			try {
				mService.setIconSize(size);
			} catch (RemoteException e) {
			}
		}
	}
		
	/**
	 * Returns 1 when the service is absent, cmd is null or the call fails, so that result looks
	 * the same as a service reply of 1.
	 */
	public int sendCommand(String cmd) {
		if(mService != null && cmd != null) {
			try {
				return mService.sendCommand(cmd);
			} catch (RemoteException e) {
			}
		}
		return 1;
	}
	
	/**
	 * styleIndex picks the matching entry of two arrays: the frame/mask array and the style array.
	 * An index past an array's end leaves that id at 0. For example, with three frame entries and
	 * styleIndex 3, iconAndMaskRes stays 0 and the next overload returns without contacting the
	 * service.
	 */
	public void changeAppIconStyle(int styleIndex, boolean isTempChanged) {
		int iconstyleRes = 0;
		int iconAndMaskRes = 0;
		try {  
			Resources res = mContext.getResources(); 
			TypedArray array = res.obtainTypedArray(R.array.config_appIconFrameBgAndMaskArray);
			if(array != null) {
				if(styleIndex < array.length()) {
					iconAndMaskRes = array.getResourceId(styleIndex,0);
				}
				// Each TypedArray is recycled as soon as its entry is read, before the second
				// array is obtained.
				array.recycle();
			}
			
			array = res.obtainTypedArray(R.array.config_appDefaultIconStyles);
			if(array != null) {
				if(styleIndex < array.length()) {
					iconstyleRes = array.getResourceId(styleIndex, 0);
				}
				array.recycle();
			}
			changeAppIconStyle(iconAndMaskRes, iconstyleRes, isTempChanged);
		} catch (Resources.NotFoundException e) {
		}
	}
	
	/**
	 * A zero frame id makes the whole call a no-op. A zero style id is allowed and is passed on as
	 * a null name.
	 */
	public void changeAppIconStyle(int iconAndMaskRes, int iconstyleRes, boolean isTempChanged) {
		if(iconAndMaskRes == 0) {
			return;
		}
		
		try {  
			Resources res = mContext.getResources(); 
			String iconframerName = (iconAndMaskRes != 0) ? res.getResourceName(iconAndMaskRes) : null;
			String iconstyleName = (iconstyleRes != 0) ? res.getResourceName(iconstyleRes) : null;
			changeAppIconStyle(iconframerName, iconstyleName, isTempChanged);
		} catch (Resources.NotFoundException e) {
		}
	}
	
	/**
	 * The frame name must be non-empty; the style name may be null.
	 */
	public void changeAppIconStyle(String iconframerName, String iconStyleName, boolean isTempChanged) {
		if(mService != null && !TextUtils.isEmpty(iconframerName)) {
			try {
				mService.changeAppIconStyle(iconframerName, iconStyleName, isTempChanged);
			} catch (RemoteException e) {
			}
		}
	}
	        

	         
	public void removeAllExistingIcons(boolean needRestartLauncher) {
		if(mService != null) {
			try {
				mService.removeAllExistingIcons(needRestartLauncher);
			} catch (RemoteException e) {
			}
		}
	}
	
	/**
	 * Returns null when the key is null, the service is absent or the call fails.
	 */
	public String getTitle(ResourceName resName) {
		if(resName != null && mService != null) {
			try {
				return mService.getTitle(resName);
			} catch (RemoteException e) {
			}
		}
		
		return null;
	}
	
	public String getTitle(ComponentName componentName) {
		if(componentName != null) {
			return getTitle(getActivityTitleResourceName(componentName));
		}
		
		return null;
	}
	
	/**
	 * A key needs a package plus either a resource id or a class name. For example, ("pkg", null,
	 * 0) returns null without calling the service.
	 */
	public String getTitle(String packageName, String className, int resId) {
		if(!TextUtils.isEmpty(packageName)
		   && (resId != 0 || !TextUtils.isEmpty(className))) {
			
			return getTitle(new ResourceName(packageName, className, resId));
		}
		
		return null;
	}
	
	/**
	 * A RuntimeException from building the TitleResourceName is turned into a null title.
	 */
	public String getTitle(ComponentInfo info) {
		String title = null;
		if(info != null) {
			try {
				 title = getTitle(getActivityTitleResourceName(info));
			} catch (RuntimeException e) {
				 title = null;
			}
		}
		
		return title;
	}
	
	
	public void deleteTitle(ComponentInfo info) {
		deleteTitle(info, true);
	}
	
	/**
	 * The key-building RuntimeException is swallowed, like RemoteException, so a bad component
	 * simply deletes nothing.
	 */
	public void deleteTitle(ComponentInfo packageInfo,boolean isKillApp) {
		if(packageInfo != null && mService != null) {
			try {
				mService.deleteTitle(getActivityTitleResourceName(packageInfo),isKillApp);
			} catch (RemoteException e) {
			} catch (RuntimeException e) {
			}
		}
	}
	
	/**
	 * Components whose AppResourceName constructor throws are skipped, so the list sent may be
	 * shorter than the input, or even empty. The flags (false, true) differ from deleteIcons
	 * (true, false) and deleteIconAndTitles (true, true).
	 */
	public void deleteTitles(List<ComponentInfo> infoList) {
		if(infoList != null && infoList.size() > 0 && mService != null) {
			List<AppResourceName> appList = new ArrayList<AppResourceName>();
			
			for(ComponentInfo info : infoList) {
				try {
					appList.add(new AppResourceName(info));
				} catch (RuntimeException e) {
				}
			}
			
			try {
				mService.deleteIconAndTitles(appList, false, true);
			} catch (RemoteException e) {
			}
		}
	}
	
	public boolean setTitle(ComponentInfo packageInfo, String title) {
		return setTitle(packageInfo, title, true);
	}
	
	
	/**
	 * An empty title is rejected before the remote call; any failure returns false.
	 */
	public boolean setTitle(ComponentInfo packageInfo, String title ,boolean isKillApp) {
		if(packageInfo != null && mService != null && !TextUtils.isEmpty(title)) {
			try {
				return mService.setTitle(getActivityTitleResourceName(packageInfo), title,isKillApp);
			} catch (RemoteException e) {
				return false;
			} catch (RuntimeException e) {
				return false;
			}
			
		}
		
		return false;
	}
	/**
	 * The service answers with a file path. An empty path switches to the default icon drawable,
	 * converted to a bitmap. A path that cannot be decoded gives null, because decodeFile returns
	 * null and no default is tried in that case.
	 */
	private Bitmap getIconBitmap(ResourceName resName) {
		Bitmap retIconBitmap = null;
		
		if(resName != null && mService != null) {
			try {
				String iconFile = mService.getIcon(resName);
				if(!TextUtils.isEmpty(iconFile)) {
					retIconBitmap = BitmapFactory.decodeFile(iconFile);
				}else {
					Drawable d = getDefaultIconDrawable(resName);
					retIconBitmap = drawable2Bitmap(d);
				}
			} catch (RemoteException e) {
			}
		}
		
		return retIconBitmap;
	}
	
	public Bitmap getIconBitmap(String pkgName, String className,int drawableResId) {
		
		if(!TextUtils.isEmpty(pkgName)
		   && (drawableResId != 0 || !TextUtils.isEmpty(className))) {
			return getIconBitmap(new ResourceName(pkgName, className, drawableResId));
		}
		
		return null;
	}
	
	public Bitmap getIconBitmap(ComponentName componentName) {
		if(componentName != null) {
			return getIconBitmap(getActivityIconResourceName(componentName));
		}
		
		return null;
	}
	
	public Bitmap getIconBitmap(ComponentInfo packageInfo) {
		Bitmap bm = null;
		
		if(packageInfo != null) {
			try {
				bm = getIconBitmap(getActivityIconResourceName(packageInfo));
			} catch (RuntimeException e) {
			}
		}
		
		return bm;
	}
	
	public Drawable getDefaultActivityIcon() {
		return getDefaultActivityIcon(0);
	}
	
	/**
	 * Uses a fixed package and class as the key; a drawableResId of 0 is passed through unchanged.
	 */
	public Drawable getDefaultActivityIcon(int drawableResId) {
		if(mService != null) {
			ResourceName resName = new ResourceName("com.pelvenix.internal",
					"prebuild.defaultappicon",
					drawableResId);
			return getDefaultIconDrawable(resName);
		}
		
		return null;
	}

	/**
	 * Tries three sources in order. First the service's stored original icon file. Then, if there
	 * is none, a default icon configured for the component, in which case the method returns null
	 * at once. Last, the icon resource inside the app's own package. A RemoteException or
	 * RuntimeException in the service steps skips straight to the package fallback.
	 */
	public Drawable getOriginalIconDrawable(ComponentInfo packageInfo) {
		Drawable retDrawable = null;
		
		if(packageInfo != null) {
			try {
				if(mService != null) {
					ResourceName resName = getActivityIconResourceName(packageInfo);
					if(resName != null) {
						String iconFile = mService.getOriginalIcon(resName);
						
						if(!TextUtils.isEmpty(iconFile)) {
							Bitmap bitmap = BitmapFactory.decodeFile(iconFile);
							if(bitmap != null) {
								retDrawable = new BitmapDrawable(mContext.getResources(), bitmap);
							}
						}
						
						// Only reached when the original file was missing or undecodable; a
						// non-zero mIconRes ends the method here and skips the package-resource
						// fallback below.
						if(retDrawable == null) {
							// A default icon is configured for this component, so there is no original to fall back to
							DefIconInfo di = mService.getDefaultIconAndTitle(resName);
							if(di != null && di.mIconRes != 0) {
								return null;
							}
						}
					}
				}
			} catch (RuntimeException e) {

			} catch (RemoteException e) {
				
			}
		
			// Loads the component's icon resource from its own package through PackageManager. An
			// unknown package gives null.
			if(retDrawable == null && packageInfo.getIconResource() != 0) {
				Resources apkRes = null;

				try {
					apkRes = mContext.getPackageManager().getResourcesForApplication(packageInfo.packageName);
					if(apkRes != null) {
						retDrawable = apkRes.getDrawable(packageInfo.getIconResource());
					}
				} catch (PackageManager.NameNotFoundException e) {
					retDrawable = null;
				}
			}
		}
		
		return retDrawable;
	}

	/**
	 * Mirrors getIconBitmap, but returns a Drawable. An undecodable file again yields null, not
	 * the default icon.
	 */
	private Drawable getIconDrawable(ResourceName resName) {
		Drawable retIcon = null;
		
		if(resName != null && mService != null) {
			try {
				String iconFile = mService.getIcon(resName);
				if(!TextUtils.isEmpty(iconFile)) {
					Bitmap bitmap = BitmapFactory.decodeFile(iconFile);
					if(bitmap != null) {
						retIcon = new BitmapDrawable(mContext.getResources(), bitmap);
					}
				}else {
					retIcon = getDefaultIconDrawable(resName);					
				}
			} catch (RemoteException e) {
			}
		}
		
		return retIcon;
	}
	
	public Drawable getIconDrawable(ComponentName componentName) {
		if(componentName != null) {
			return getIconDrawable(getActivityIconResourceName(componentName));
		}
		
		return null;
	}
	
	public Drawable getIconDrawable(String pkgName, String className,int drawableResId) {
		if(!TextUtils.isEmpty(pkgName) 
		   && (drawableResId != 0 || !TextUtils.isEmpty(className))) {
			return getIconDrawable(new ResourceName(pkgName, className, drawableResId));
		}
		
		return null;
	}
	
	public Drawable getIconDrawable(ComponentInfo info) {
		Drawable result = null;
        
		if(info != null) {
			try {
				result = getIconDrawable(getActivityIconResourceName(info));
			} catch (RuntimeException e) {
				result = null;
			}
		}
		
		return result;
	}
		
	/**
	 * Returns null when the service reports no default info for the key.
	 */
	private Drawable getDefaultIconDrawable(ResourceName resName) {
		if(mService != null && resName != null) {
			try {
				DefIconInfo info = mService.getDefaultIconAndTitle(resName);
				if(info == null)return null;
				return info.getIcon(mContext);
			} catch (RemoteException e) {
			}
		}
		
		return null;
	}
	
	/**
	 * Defaults isKillApp to false, whereas deleteTitle defaults it to true.
	 */
	public boolean deleteIcon(ComponentInfo packageInfo) {
		return deleteIcon(packageInfo, false);
	}
	
	public boolean deleteIcon(ComponentInfo packageInfo,boolean isKillApp) {
		if(packageInfo != null && mService != null) {
			try {
				return mService.deleteIcon(getActivityIconResourceName(packageInfo),isKillApp);
			} catch (RemoteException e) {
				return false;
			} catch (RuntimeException e) {
				return false;
			}
			
		}
		
		return false;
	}
	
	/**
	 * Same filtering as deleteTitles, but with flags (true, false).
	 */
	public void deleteIcons(List<ComponentInfo> infoList) {
		if(infoList != null && infoList.size() > 0 && mService != null) {
			List<AppResourceName> appList = new ArrayList<AppResourceName>();
			
			for(ComponentInfo info : infoList) {
				try {
					appList.add(new AppResourceName(info));
				} catch (RuntimeException e) {
				}
			}
			
			try {
				mService.deleteIconAndTitles(appList, true, false);
			} catch (RemoteException e) {
			}
		}
	}
	
	/**
	 * Sends systemAutoSet true and isKillApp false, with no original bitmap. A key needs a package
	 * plus a resource id or class name.
	 */
	public boolean setDefaultIcon(String packageName,String className,
			int drawableResId, Bitmap defaultIcon) {
		if(mService != null
			   && !TextUtils.isEmpty(packageName)
               && (drawableResId != 0 || !TextUtils.isEmpty(className))) {
			 try {
				return mService.setIcon(new ResourceName(packageName, className, drawableResId),
						defaultIcon, null, true, false);
			} catch (RemoteException e) {
				return false;
			}
		}
		
		return false;
	}
	
	public boolean setDefaultIcon(ComponentInfo packageInfo, Bitmap defaultIcon) {
		return setIcon(packageInfo, defaultIcon, null, 
				true, false);
	}
	
	public boolean setIcon(ComponentInfo packageInfo, Bitmap defaultIcon,Bitmap orgdrawable) {
        return setIcon(packageInfo, defaultIcon, orgdrawable, 
				false, false);
	}
	
	public boolean setIcon(ComponentInfo packageInfo, Bitmap defaultIcon,Bitmap orgdrawable,boolean isKillApp) {
        return setIcon(packageInfo, defaultIcon, orgdrawable, 
				false, isKillApp);
	}
	
	/**
	 * Every ComponentInfo-based setIcon overload ends here. The public ones fix systemAutoSet to
	 * false; setDefaultIcon sets it to true. Failure to build the IconResourceName returns false.
	 */
	private boolean setIcon(ComponentInfo packageInfo, Bitmap defaultIcon,Bitmap orgdrawable, 
			boolean systemAutoSet,boolean isKillApp) {
		if(packageInfo != null && mService != null) {
			try {
				return mService.setIcon(
						getActivityIconResourceName(packageInfo), defaultIcon,
						orgdrawable, systemAutoSet,isKillApp);
			} catch (RemoteException e) {
				return false;
			} catch (RuntimeException e) {
				return false;
			}
		}
		
		return false;
	}
	
	/**
	 * Asks the service to clear both icon and title (true, true) for the whole app key.
	 */
	public void deleteIconAndTitle(ComponentInfo componentInfo, boolean needNotify, boolean isKillApp) {
		if(mService != null && componentInfo != null) {
			try {
				mService.deleteIconAndTitle(
						new AppResourceName(componentInfo),
						true, true, needNotify, isKillApp);
			} catch (RemoteException e) {
			} catch (RuntimeException e) {
				
			}
		}
	}
	
	/**
	 * Defaults both needNotify and isKillApp to true.
	 */
	public void deleteIconAndTitle(ComponentInfo componentInfo) {
		deleteIconAndTitle(componentInfo, true, true);
	}
	
	public void deleteIconAndTitles(List<ComponentInfo> componentInfos) {
		if(componentInfos != null && componentInfos.size() > 0 && mService != null) {
			List<AppResourceName> appList = new ArrayList<AppResourceName>();
			
			for(ComponentInfo info : componentInfos) {
				try {
					appList.add(new AppResourceName(info));
				} catch (RuntimeException e) {
				}
			}
			
			try {
				mService.deleteIconAndTitles(appList, true, true);
			} catch (RemoteException e) {
			}
		}
	}
	
	public void sendNotifyIconOrTitleChanged(List<String> packageNames) {
		sendNotifyIconOrTitleChanged(packageNames, false);
	}
	
	/**
	 * Null or empty package lists are ignored without a remote call.
	 */
	public void sendNotifyIconOrTitleChanged(List<String> packageNames, boolean isKillApp) {
		if(mService != null && packageNames != null && packageNames.size() > 0) {
			try {
				mService.sendNotifyIconOrTitleChanged(packageNames,isKillApp);
			} catch (RemoteException e) {
			}
		}
	}
	
	public boolean setIconAndTitle(ComponentInfo componentInfo, Bitmap iconBitmap,Bitmap orgdrawable, String title) {
		return setIconAndTitle(componentInfo, iconBitmap, orgdrawable, title, false);
	}
	
	/**
	 * At least one of an icon bitmap or a non-empty title is required. A RuntimeException falls
	 * through to the final false.
	 */
	public boolean setIconAndTitle(ComponentInfo componentInfo, 
							Bitmap iconBitmap, Bitmap orgdrawable,String title, boolean isKillApp) {
		if(componentInfo != null && mService != null 
			&& (iconBitmap != null || !TextUtils.isEmpty(title))) {
			try {
				return mService.setIconAndTitle(
						new AppResourceName(componentInfo),
						iconBitmap, orgdrawable,title, isKillApp);
			} catch (RemoteException e) {
				return false;
			} catch (RuntimeException e) {
				
			}
		}
		
		return false;
	}
		
	/**
	 * A failure to build the key, or a failure of the service call, both report the title as
	 * unmodified.
	 */
	public boolean checkTitleModified(ComponentInfo componentInfo) {
		if(componentInfo != null && mService != null) {
			try {
				return mService.checkTitleModified(
						getActivityTitleResourceName(componentInfo));
			} catch (RemoteException e) {
				return false;
			} catch (RuntimeException e) {
			}
		}
		
		return false;
	}

	public boolean checkIconModified(ComponentInfo componentInfo) {
		if(componentInfo != null && mService != null) {
			try {
				return mService.checkIconModified(
						getActivityIconResourceName(componentInfo));
			} catch (RemoteException e) {
				return false;
			} catch (RuntimeException e) {
			}
		}
		
		return false;
	}
	
    public boolean checkIconOrTitleModified(ComponentInfo componentInfo) {
		if(componentInfo != null && mService != null) {
			try {
				return mService.checkIconOrTitleModified(new AppResourceName(componentInfo));
			} catch (RemoteException e) {
				return false;
			} catch (RuntimeException e) {
			}
		}
		
		return false;
    }
    
	/**
	 * A missing class name is replaced by "application", producing an app-level identifier. For
	 * example, ("pkg", null) becomes flattenToComponentIdentifier("pkg", "application"). An empty
	 * package returns null.
	 */
	public static String flattenApplicationToIdentifierInternal(String packageName, String className) {
		if(!TextUtils.isEmpty(packageName)) {
			String simpleNSPName = (!TextUtils.isEmpty(className) 
									? className 
									: "application");
			return ResourceName.flattenToComponentIdentifier(packageName, simpleNSPName);
		}
		
		return null;
	}
	
	public String flattenApplicationToIdentifier(String packageName, String className) {
		return flattenApplicationToIdentifierInternal(packageName, className);
	}
	
	/**
	 * Unlike the application variant, this requires a class name and returns null without one.
	 */
	public String flattenToIdentifier(String packageName, String className) {
		if(!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(className)) {
			return ResourceName.flattenToComponentIdentifier(packageName, className);
		}
		
		return null;
	}
	
	public String flattenToIdentifier(String packageName, int resId) {
		if(!TextUtils.isEmpty(packageName) && resId != 0) {
			return ResourceName.flattenToIdentifier(packageName, resId);
		}
		
		return null;
	}
	
	/**
	 * The ComponentName key is the same for titles and icons. Only the ComponentInfo variants
	 * below use separate Title and Icon key types.
	 */
	private ResourceName getActivityTitleResourceName(ComponentName componentName) {
		 return new ResourceName(componentName.getPackageName(),
				 componentName.getClassName());
	}
	
	private ResourceName getActivityIconResourceName(ComponentName componentName) {
		 return new ResourceName(componentName.getPackageName(),
				 componentName.getClassName());
	}
	
	private ResourceName getActivityTitleResourceName(ComponentInfo info) {
		return new TitleResourceName(info);
	}
	
	private ResourceName getActivityIconResourceName(ComponentInfo info) {
		return new IconResourceName(info);
	}
    
    /**
     * Passes the intrinsic size, so the two-argument version's own fallback to intrinsic
     * dimensions recomputes the same values.
     */
    private Bitmap drawable2Bitmap(Drawable d) {
        if(d == null) return null;
        
        return drawable2Bitmap(d, d.getIntrinsicWidth(), d.getIntrinsicHeight());
    }
    
	/**
	 * A BitmapDrawable hands back its existing bitmap rather than a rendered copy. Other drawables
	 * are drawn onto a new bitmap: ARGB_8888 if not opaque, RGB_565 if opaque. Non-positive sizes
	 * fall back to the intrinsic size; if that is still not positive (for example, -1 for a
	 * drawable with no intrinsic size), the result is null.
	 */
	private Bitmap drawable2Bitmap(Drawable d, int width,int height) {
		if(d == null)return null;
        
        if(d instanceof BitmapDrawable) {
            return ((BitmapDrawable)d).getBitmap();
        }else {
            if(width <= 0)width = d.getIntrinsicWidth();
            if(height <= 0)height = d.getIntrinsicHeight();
            
            if(width > 0 && height > 0) {
                Bitmap bitmap = Bitmap.createBitmap(width, height, 
                                (d.getOpacity() != PixelFormat.OPAQUE)
                                                                    ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(bitmap);
                d.setBounds(0, 0, width, height);
                d.draw(canvas);
                return bitmap;
            }
            return null;
        }
	}
	
}
