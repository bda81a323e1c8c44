/*
 * Hooks package-manager events for the framework. It adds a framework resource APK to the shared
 * library paths and asks the native framework service to install plugin apps. It forwards installs
 * and removals of non-system apps to the application manager service. Forwarding starts only after
 * systemReady, so packages handled before then are not passed on.
 */
package com.pelvenix.internal.server;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.os.RemoteException;

import com.pelvenix.common.manager.IPackageManager;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class PackageManagerService implements IPackageManager
{
    private static final String TAG = "Jzs.PackageManager";
    private final Context mContext;
    private PackageManagerCallback mPackageManagerCallback;
    private Handler mHandler;
    private boolean mIsSystemReady = false;
    
    public PackageManagerService(Context context)
    {
    	mContext = context;
    	
    	// The Handler binds to the looper of the thread that constructs this object, which must
    	// have one; installSystemSkinApps later runs on that thread.
    	mHandler = new Handler();    	
    }
    
    public void setPackageManagerCallback(PackageManagerCallback cb){
    	mPackageManagerCallback = cb;
    }
    
    @Override
    public void initializeShareLibraries(HashMap<String,String> hash,HashSet<String> libpath){

    	Environment.getDataDirectory();
    	
    	if(libpath != null){
    		File frameworkdir = new File(Environment.getRootDirectory(), "framework");
    		// A null set only skips adding the path; the install below is still posted.
    		libpath.add(new File(frameworkdir.getPath(),"zlingyin-res.apk").getPath());
    	}
    	
    	// Posting defers the native install until the handler's thread runs it, after this call
    	// returns.
    	mHandler.post(new Runnable(){
			@Override
			public void run() {
				installSystemSkinApps();
			}});
    }
    
    @Override
    public void systemReady(){
    	mIsSystemReady = true;
    }
    
    private void installSystemSkinApps(){
    	// A missing native service or a remote failure skips the install without any log.
    	if(JzsServerManagerService.getLingYinFmService() == null)return;
    	try{
	    	JzsServerManagerService.getLingYinFmService().install_system_plugins_apps();
    	}catch(RemoteException e){}
    }
    
    @Override
    public void removePackage(String pkgname,int flag,boolean onebyone){
    	// Only removals flagged onebyone, after systemReady and for non-system apps, are
    	// forwarded, always with false as the second argument.
    	if(onebyone && mIsSystemReady && !isSystemApp(flag)){
    		IApplicationManagerService appManager = JzsServerManagerService.getApplicationManager();
    		if(appManager == null)return;
    		
    		try{
    			appManager.removePackage(pkgname,false);
        	}catch(RemoteException e){}
    	}
    }
    
    @Override
    public void installPackage(String pkgname,ApplicationInfo appinfo){
    	installPackage(pkgname,appinfo,null);
    }
    
    @Override
    public void installPackage(String pkgname,ApplicationInfo appinfo,List<ActivityInfo> listActInfo){
    	// appinfo must not be null, since its flags are read first.
    	if(mIsSystemReady && !isSystemApp(appinfo.flags)){
    		IApplicationManagerService appManager = JzsServerManagerService.getApplicationManager();
    		if(appManager == null)return;
    		
    		try{
    			appManager.installPackage(pkgname,appinfo,listActInfo);
        	}catch(RemoteException e){}
    	}
    }
    
    protected boolean isSystemApp(int flags){
    	// An app counts as system if it has FLAG_SYSTEM or is an updated system app.
    	if((flags & ApplicationInfo.FLAG_SYSTEM)==0 &&
           (flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)==0){
    		return false;
        }
    	
    	return true;
    }
    
    private final class PluginDirObserver extends FileObserver {
        private String mRootDir;

        public PluginDirObserver(String path, int mask) {
            super(path, mask);
            mRootDir = path;
        }

        @Override
        public void onEvent(int event, String path) {
            String removedPackage = null;
            int removedAppId = -1;
            int[] removedUsers = null;

            String addedPackage = null;
            int addedAppId = -1;
            int[] addedUsers = null;
        }
    }
}
