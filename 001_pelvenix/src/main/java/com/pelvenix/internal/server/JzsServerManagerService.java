/*
 * Creates the framework's Binder services, registers them with ServiceManager and forwards
 * systemReady to them once. Static, lazily cached getters give the other services the application
 * manager and the native framework service they call into.
 */
package com.pelvenix.internal.server;

import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.os.ServiceManager;

import com.pelvenix.common.JzsServiceInterface;
import com.pelvenix.common.os.JzsSystemProperties;

import java.util.ArrayList;

public class JzsServerManagerService extends Binder implements JzsServiceInterface{

	private final ArrayList<JzsServiceInterface> mServices = new ArrayList<JzsServiceInterface>();
	private static IApplicationManagerService sApplicationManager;
	
    public static final boolean SUPPORT_LYFM_NATIVE_SERVICE = true;
    private static ILingYinFmService sILingYinFmService;
	
	public JzsServerManagerService(Context context){
		// The plugin and application managers are registered only when jzs_check_permission
		// allows; the complex manager always is.
		if(JzsSystemProperties.jzs_check_permission()){
			PluginManagerService pluginser = new PluginManagerService(context);
			ServiceManager.addService("JzsPluginManagerServ", pluginser);
			mServices.add(pluginser);
			
			ApplicationManagerService appsser = new ApplicationManagerService(context);
			ServiceManager.addService("JzsAppsManagerSer", appsser);
			mServices.add(appsser);
		}
		
		ComplexManagerService complexsser = new ComplexManagerService(context);
        ServiceManager.addService("LyComplexMgrSev", complexsser);
		mServices.add(complexsser);
	}

	@Override
	public void systemReady() {
		for(JzsServiceInterface ser:mServices){
			ser.systemReady();
		}
		// Clearing the list makes systemReady a one-time pass; a second call reaches no service.
		mServices.clear();
	}
	
	/**
	 * @Reason:获取系统应用管理接口
	 * @return
	 */
	public static IApplicationManagerService getApplicationManager(){
		// Only a non-null proxy is cached, so a lookup made before the service is registered is
		// retried on the next call; getLingYinFmService follows the same pattern.
		if(sApplicationManager != null)
			return sApplicationManager;
		
		IBinder binder = ServiceManager.getService("JzsAppsManagerSer");		
		sApplicationManager = IApplicationManagerService.Stub.asInterface(binder);
		
		return sApplicationManager;
	}
	
	/**
	 * @Reason:获取LingYin框架服务接口
	 * @return
	 */
	public static ILingYinFmService getLingYinFmService(){
	    if(sILingYinFmService != null)
	        return sILingYinFmService;
	    
	    IBinder binder = ServiceManager.getService("JzsLingYinFrameworkService");
	    sILingYinFmService = ILingYinFmService.Stub.asInterface(binder);
	    
	    return sILingYinFmService;
	}

}
