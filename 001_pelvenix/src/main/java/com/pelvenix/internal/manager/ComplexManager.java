/*
 * Wraps one binder service, looked up by name at construction, and hands out feature managers to
 * callers that ask for them by key through getSystemService. The apps, plugin, keyguard and
 * gesture managers are created on first request and cached in fields, while each device-control
 * request builds a fresh DeviceCtrlManager; the gesture and device-control managers share the same
 * service proxy. The remaining public methods each forward one call to the service. A missing
 * service or a RemoteException becomes a default result of null or zero, so callers never see the
 * remote failure itself.
 */
package com.pelvenix.internal.manager;

import android.content.Context;
import android.os.Build;
import android.os.RemoteException;
import android.os.ServiceManager;

import com.pelvenix.common.manager.IAppsManager;
import com.pelvenix.common.manager.IComplexManager;
import com.pelvenix.common.manager.IDeviceCtrlManager;
import com.pelvenix.common.manager.ISystemVersionContent;
import com.pelvenix.common.plugin.IPluginManager;
import com.pelvenix.internal.keyguard.JzsKeyguardViewManager;

public class ComplexManager implements IComplexManager {
    public final static boolean SUPPORT_THIS_MANAGER = true;

    private final Context mContext;
    private PluginManager mPluginManager;
    private ApplicationManager mIAppsManager;
	private JzsKeyguardViewManager mKeyguardViewManager;
    private final IComplexManagerServ mService;
	private GestureManager mGestureManager;

    public ComplexManager(Context context) {
        mContext = context;
        // If no service is registered under this name, the standard AIDL asInterface yields null,
        // and every forwarding method below then falls back to its default result.
        mService = IComplexManagerServ.Stub.asInterface(
                ServiceManager.getService("LyComplexMgrSev"));
    }
	
	private JzsKeyguardViewManager getKeyguardViewManager(){
        // On API 17 and older no keyguard manager is created, and null reaches the caller of
        // getSystemService.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return null;
        }
        if(mKeyguardViewManager == null)
        	mKeyguardViewManager = new JzsKeyguardViewManager(mContext);
        return mKeyguardViewManager;
	}
    
    
    private IDeviceCtrlManager getDeviceCtrlManager(){
        // Not cached: each call yields a new instance with its own device and serial descriptors,
        // so two callers never share an open device through this method.
        return new DeviceCtrlManager(mContext , mService);
    }

    public IAppsManager getAppsManager() {
        // The instance is created only when both build flags are true at call time. Once created,
        // it is returned without rechecking them; until then every call returns null while either
        // flag is false.
        if (mIAppsManager==null && com.pelvenix.common.os.Build.isSupportCustomJar()
                && com.pelvenix.common.os.Build.isSupportCustomAppIcons()) {
            mIAppsManager = new ApplicationManager(mContext);
        }
        return mIAppsManager;
    }

    public IPluginManager getPluginManager() {
        if (mPluginManager==null && com.pelvenix.common.os.Build.isSupportCustomJar()) {
            mPluginManager = new PluginManager(mContext);
        }
        return mPluginManager;
    }


    @Override
    public Object getSystemService(String key) {
        // Keys are compared exactly and case-sensitively; any key not matched below, including
        // null, gives null.
        if ("JzsAppsManagerSer".equals(key)) {
            return getAppsManager();
        }
        if("JzsPluginManagerServ".equals(key)){
            return getPluginManager();
        }
        if("JzsKeyguardViewMgr".equals(key)){
            return getKeyguardViewManager();
        }
        if("JzsDevCtrlMgr".equals(key)){
            return getDeviceCtrlManager();
        }
        if("JzsGestuMgrSer".equals(key)){
            if(mGestureManager==null){
                mGestureManager = new GestureManager(mContext, mService);
            }
            return mGestureManager;
        }
        return null;
    }


    public ISystemVersionContent checkSystemNewVersion() {
        // Passes null and -1 to the service unchanged; their meaning is left to the service.
        return checkSystemNewVersion(null, -1);
    }

    public ISystemVersionContent checkSystemNewVersion(String strUrl, int connectTimeout) {
        if(mService != null){
            try {
                return mService.checkSystemNewVersionWithUrl(strUrl, connectTimeout);
            } catch (RemoteException e) {
            }
        }
        return null;
    }
    public int sendCommand(String cmd){
        // A null command is rejected before any remote call. It, a missing service and a
        // RemoteException all yield 0, which a caller cannot tell apart from a service result of
        // 0.
        if(mService!=null && cmd!=null){
            try {
                return mService.sendCommand(cmd);
            } catch (RemoteException e) {
            }
        }
        return 0;
    }

    public byte[] readFile(String file,int readsize){
        // A null path or a readsize of 0 or less returns null without contacting the service.
        if(mService!=null && file!=null && readsize>0){
            try {
                return mService.readFile(file, readsize);
            } catch (RemoteException e) {
            }
        }
        return null;
    }

    public long getSystemCookiesFilesSize(){
        if(mService != null){
            try {
                return mService.getSystemCookiesFilesSize();
            } catch (RemoteException e) {
            }
        }
        return 0;
    }

    public long startSystemCleaner(){
        if(mService != null){
            try {
                return mService.startSystemCleaner();
            } catch (RemoteException e) {
            }
        }
        return 0;
    }

    public int getSystemVersionNo(){
        if(mService != null){
            try {
                return mService.getNativeVersion();
            } catch (RemoteException e) {
            }
        }
        return  0;
    }
}
