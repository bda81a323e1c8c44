/*
 * Binder service that exposes device control to callers. Most calls check a permission, then
 * forward to the native framework service fetched from JzsServerManagerService. They return a
 * fixed negative code, 0 or null when that service is missing or the remote call fails.
 * Touch-gesture support is read once from a sysfs node as a bitmask, which maps F1–F12 key codes
 * to shortcut intents. Proximity-gesture state is one packed int cached in mPsGestureValues,
 * seeded from the device settings provider and pushed to /dev/gesture with ioctls, and a list of
 * temporary directories can be measured and deleted.
 */
package com.pelvenix.internal.server;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;

import com.pelvenix.common.JzsServiceInterface;
import com.pelvenix.common.os.Build;
import com.pelvenix.common.os.ErrorCode;
import com.pelvenix.common.os.Util;
import com.pelvenix.common.provider.DeviceSettings;
import com.pelvenix.common.provider.Settings;
import com.pelvenix.internal.manager.CheckNewVersion;
import com.pelvenix.internal.manager.DeviceCtrlManager;
import com.pelvenix.internal.manager.IComplexManagerServ;
import com.pelvenix.internal.manager.SystemVersionContent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ComplexManagerService extends IComplexManagerServ.Stub implements JzsServiceInterface{
	private static final String TAG = "Jzs.CmplMgrs";
	private final Context mContext;
	/**
	 * -1 means not read yet; once a read parses, the value is kept for the life of the service.
	 */
	private int mSupportGestureTypes=-1;
	/**
	 * -1 until /dev/gesture is queried; it is then fixed at the result, or at 0 if the query
	 * fails, and never asked again.
	 */
	private int mSupportPsGestureTypes=-1;
	/**
	 * Packed proximity gesture parameters, -1 until first loaded from the provider; after that
	 * only setProximityGestureParameters changes it, and only in memory.
	 */
	private int mPsGestureValues=-1;
	
	/**
	 * Bits 4–11 of the packed value hold the gesture type mask, so a mask m is stored as m << 4.
	 */
	private static final int PS_GESTURE_TYPE_MASK = 0xFF0;
	/**
	 * Bits 0–3 hold the power state; any nonzero value there counts as on.
	 */
	private static final int PS_GESTURE_POWER_MASK = 0x0F;
	/** Needed by callers of the commands, files, ioctls and NVRAM that the native service reaches. */
	static final String DEVICE_CONTROL_PERMISSION = "com.pelvenix.permission.DEVICE_CONTROL";
	
	public ComplexManagerService(Context context) {
		mContext = context;
	}
	
	@Override
	public void systemReady() {
		
	}
	
	/**
	 * @Reason: 检测系统升级版本
	 * @return
	 */
	
    @Override
    public SystemVersionContent checkSystemNewVersion()  {
    	return CheckNewVersion.checkVersion(mContext);
    }
    
    @Override
    public SystemVersionContent checkSystemNewVersionWithUrl(String url,int readtimeout)  {
    	return CheckNewVersion.checkVersion(mContext,url,readtimeout);
    }
	
	/**
	 * @Reason: 发送通用命令
	 * @param strcmd
	 * @return
	 */
    
	@Override
	public int sendCommand(String strcmd) {
		// Throws SecurityException unless the caller, or this process, holds the permission; the
		// check runs before the native service is looked up.
		mContext.enforceCallingOrSelfPermission(DEVICE_CONTROL_PERMISSION, "sendCommand");
		try {
			// A missing native service and a failed remote call both return 0, the same value
			// exec_cmd itself may return.
			if(JzsServerManagerService.getLingYinFmService() == null) 
				return 0;
			return JzsServerManagerService.getLingYinFmService().exec_cmd(strcmd);
		} catch (RemoteException e) {
			Log.e("Jzs.Cms", "sendCommand() fail:" + e);
		}
		return 0;
	}
	
	@Override
	public byte[] readFile(String filePath,int bufsize){
		mContext.enforceCallingOrSelfPermission(DEVICE_CONTROL_PERMISSION, "readFile");
		try {
			if(JzsServerManagerService.getLingYinFmService() == null) 
				return null;
			// The path is single-quoted so spaces and shell characters stay literal; a null path
			// becomes the text null.
			String strcmd = String.format("cat %s", quoteShellArg(String.valueOf(filePath)));
			return JzsServerManagerService.getLingYinFmService().read_data_cmd(strcmd,bufsize);
		} catch (RemoteException e) {
			Log.e("Jzs.Cms", "readFile() fail:" + e);
		}		
		return null;
	}
	
	private static String quoteShellArg(String arg){
		// Each embedded quote closes the quoted run, adds an escaped quote and reopens it, e.g.
		// a'b becomes 'a'\''b'.
		return "'" + arg.replace("'", "'\\''") + "'";
	}
	
	@Override
	public void setGestureEnable(boolean enable){
		
	}
	
	/**
	 * @Reason:    获取支持的手势类型 - 对应文件/sys/module/tpd_setting/parameters/tpd_gesture_setting
	 * @return
	 */
	@Override
	public int getGestureSupportTypes(){
		if(mSupportGestureTypes < 0){
			if(Build.isSupportGesture()){
				// The node is read as the service itself, whoever asks for the types.
				final long identity = Binder.clearCallingIdentity();
				byte[] bytes;
				// readFile enforces DEVICE_CONTROL_PERMISSION, so with the caller's identity
				// cleared the check is made against this process; restoring in finally keeps the
				// identity right even if readFile throws.
				try {
					bytes = readFile("/sys/module/tpd_setting/parameters/tpd_gesture_setting",20);
				} finally {
					Binder.restoreCallingIdentity(identity);
				}
				// The last byte returned is dropped before parsing, so a one-byte or non-numeric
				// result throws NumberFormatException and leaves the field at -1.
				if(bytes!=null && bytes.length>0){
					try{
						// 去掉末尾的换行符
						mSupportGestureTypes = Integer.parseInt(new String(bytes,0,bytes.length-1));
					}catch(NumberFormatException e){}
				}
			}else{
				// Without gesture support the answer is fixed at 0 and the node is never read.
				mSupportGestureTypes = 0;
			}
		}
		// A failed read is not kept, so the node is read again next time.
		return Math.max(mSupportGestureTypes, 0);
	}
	
	/**
	 * @Reason:    是否支持该手势类型
	 * @param gestureType
	 * @return
	 */
	@Override
	public boolean isGestureSupportType(int gestureType){
		// Only bits 0–12 are tested, which keeps 1<<gestureType positive for the > 0 check. E.g.
		// types 5 (binary 101) with gestureType 2 give 4, so true; gestureType 1 gives 0, so
		// false.
		if(gestureType <0 || gestureType >= 13){
			return false;
		}
		
		int gesturetypes = getGestureSupportTypes() & (1<<gestureType);
		
		if(gesturetypes > 0){
			return true;
		}
		
		return false;
	}
	
	/**
	 * @Reason:    通过手势按键获取关联的Intent
	 * @param gestureKeycode
	 * @param metacode
	 * @return
	 */
	@Override
	public Intent getGestureActionByKeyCode(int gestureKeycode,int metacode){
		// Only key events with bit 0x10000 set in metacode are treated as gestures; any other gets
		// null.
		if((metacode & 0x10000) == 0){
			return null;
		}
		int gestureType = getGestureTypeByKeycode(gestureKeycode);
		// Type -1 means the key maps to no supported gesture.
		if(gestureType != -1)
			return Settings.ShortcutBookmarks.getIntentForShortcut(mContext.getContentResolver(), gestureType);
		
		return null;
	}
	
	// 按键序号对应第N个支持的手势类型
	private int getGestureTypeByKeycode(int gestureKeycode){
		// F1 selects the first supported gesture type, F2 the second, and so on; keys outside
		// F1–F12, or no support at all, give -1.
		if(getGestureSupportTypes() <=0 || gestureKeycode < KeyEvent.KEYCODE_F1 || gestureKeycode>KeyEvent.KEYCODE_F12){
			return -1;
		}
		
		int targetindex = gestureKeycode - KeyEvent.KEYCODE_F1;
		// Counts targetindex down over the set bits in order. E.g. types 10 (bits 1 and 3) with
		// F2: targetindex starts at 1, bit 1 brings it to 0, bit 3 to -1, so 3 is returned; F3
		// runs out of bits and gets -1.
		for(int i=0;i<13;i++){
			if(isGestureSupportType(i)){
				targetindex--;
				if(targetindex < 0){
					return i;
				}
			}
			
		}
		return -1;
	}
	
	/**
	 * @Reason:  获取接近手势参数
	 * @return
	 */
	private int getProximityGestureParameters(){
		if(mPsGestureValues < 0){
			// The provider default 0 means neither a type nor power is set.
			mPsGestureValues = DeviceSettings.getProviderSettingsIntValue(mContext.getContentResolver(), "dui_ps_gesture_values", 0x00);
			// The masks drop everything above bit 11, so once loaded the value is never negative
			// and is not reloaded.
			mPsGestureValues &= (PS_GESTURE_TYPE_MASK | PS_GESTURE_POWER_MASK);
			/**@Reason: 未配置手势类型时，按设备支持的手势给默认值  */
			if((mPsGestureValues & PS_GESTURE_TYPE_MASK) == 0x00){
				// Every branch amounts to the supported mask shifted left by four, e.g. support
				// 0x03 gives 0x30, so every supported type is on by default; the power bits stay
				// as loaded.
				switch(getSupportProximityGesture()){
					case 0x01:
						mPsGestureValues |= 0x10;
						break;
					case 0x02:
						mPsGestureValues |= 0x20;
						break;
					case 0x04:
						mPsGestureValues |= 0x40;
						break;
					default:
						mPsGestureValues |= (getSupportProximityGesture() << 0x04);
						break;
				}
			}
		}
		return mPsGestureValues;
	}
	
	/**
	 * @Reason:  设置接近手势参数，修改typemask/powerstate；小于0的参数不修改
	 * @param typeMask
	 * @param powerState
	 * @return 有变化时返回新参数，否则返回-1
	 */
	private int setProximityGestureParameters(int typeMask,int powerState){
		int psgesture = getProximityGestureParameters();
		// A negative argument leaves that field untouched. E.g. current 0x31 with typeMask 4 and
		// powerState -1: 0x31 & ~0xFF0 = 0x01, then | 0x40 gives 0x41, which differs, so 0x41 is
		// cached and returned.
		if(typeMask >= 0x00){
			psgesture &= ~PS_GESTURE_TYPE_MASK;
			// Type bits beyond the eighth are shifted out of the mask and lost.
			psgesture |= (typeMask << 0x04) & PS_GESTURE_TYPE_MASK;
		}
		if(powerState >= 0x00){
			psgesture &= ~PS_GESTURE_POWER_MASK;
			psgesture |= (powerState & PS_GESTURE_POWER_MASK);
		}
		// The comparison reads the cache before it is overwritten, so an unchanged request stores
		// nothing and returns -1; nothing here writes the new value back to the provider.
		if(psgesture != getProximityGestureParameters()){
			mPsGestureValues = psgesture;
			return psgesture;
		}
		return -1;
	}
	
	/**
	 * @Reason:  接近手势参数中的电源状态是否为开
	 * @return
	 */
	private boolean isProximityGesturePowerOn(){
		return ((getProximityGestureParameters() & PS_GESTURE_POWER_MASK) > 0);
	}
	
	@Override
	public int getSupportProximityGesture(){
		if(mSupportPsGestureTypes < 0){
			int fd = DeviceCtrlManager.native_open_device("/dev/gesture", 2);
			// A descriptor of 0 is handled like a negative one, and the code is logged.
			if(fd > 0){
				mSupportPsGestureTypes = DeviceCtrlManager.native_get_ioctl_int(fd, DeviceCtrlManager.native_code_io(DeviceCtrlManager._IOC_READ, 84, 3, DeviceCtrlManager._IO_DTYPE_INT, DeviceCtrlManager._IO_FLAG_SIGNED));
				// The descriptor is closed right after the single read.
				DeviceCtrlManager.native_close_device(fd);
			}else{
				Log.e(TAG, "can't open device '/dev/gesture' fail:"+ErrorCode.asString(fd));
			}
			
			// A failed open or a negative ioctl result is stored as 0, so the device is queried at
			// most once.
			if(mSupportPsGestureTypes < 0){
				mSupportPsGestureTypes = 0;
			}
		}
		return mSupportPsGestureTypes;
	}
	
	@Override
	public int getProximityGestureType(){
		// Unpacks bits 4–11, e.g. 0x41 gives 4.
		return (getProximityGestureParameters() & PS_GESTURE_TYPE_MASK) >> 0x04;
	}
	
	@Override
	public boolean isProximityGestureEnabled(){
		return DeviceSettings.getProviderSettingsBooleanValue(mContext.getContentResolver(),"dui_ps_gesture_enable_status",false);
	}
	
	@Override
	public int enableProximityGesture(boolean enable,int typemask){
		// Returns -1 without touching any state when the hardware reports no proximity gestures.
		if(getSupportProximityGesture() <= 0){
			return -1;
		}
		
		int psresult = -1;
		// A typemask of 0 or less leaves the stored type alone, and the result stays -1.
		if(typemask>0x00){
			psresult = setProximityGestureParameters(typemask,-1);
		}
		
		// The device is programmed with the type mask just stored.
		if(isProximityGesturePowerOn()){
			setProximityGestureDevicePowerStatus(enable);
		}
		
		// Returns the new packed value when the type changed, otherwise -1, whether or not the
		// device was programmed.
		return psresult;
	}
	
	@Override
	public int setProximityGesturePowerStatus(boolean powerstate){
		if(getSupportProximityGesture() <= 0){
			return -1;
		}
		
		// The device is switched only while the provider's enable setting is on, but the power bit
		// is recorded either way.
		if(isProximityGestureEnabled()){
			setProximityGestureDevicePowerStatus(powerstate);
		}
		
		// Returns the new packed value, or -1 if the power bit already matched.
		return setProximityGestureParameters(-1,powerstate?1:0);
	}
	
	private void setProximityGestureDevicePowerStatus(boolean isOpen){
		// With no type bits set there is nothing to program, so the device is not opened.
		if(getProximityGestureType() <= 0x00){
			return;
		}
		
		int fd = DeviceCtrlManager.native_open_device("/dev/gesture", 2);
		if(fd > 0){
			// Turning on sends the current type mask with ioctl number 1; turning off sends 0 with
			// number 2.
			if(isOpen){
				DeviceCtrlManager.native_set_ioctl_int(fd, DeviceCtrlManager.native_code_io(DeviceCtrlManager._IOC_NONE, 84, 1, DeviceCtrlManager._IO_DTYPE_INT, DeviceCtrlManager._IO_FLAG_SIGNED), getProximityGestureType());
			}else{
				DeviceCtrlManager.native_set_ioctl_int(fd, DeviceCtrlManager.native_code_io(DeviceCtrlManager._IOC_NONE, 84, 2, DeviceCtrlManager._IO_DTYPE_INT, DeviceCtrlManager._IO_FLAG_SIGNED), 0);
			}
			DeviceCtrlManager.native_close_device(fd);
		}else{
			Log.e(TAG, "can't open device '/dev/gesture' fail:"+ErrorCode.asString(fd));
		}
	}
	
	@Override
	public long getSystemCookiesFilesSize() {
		long totalSize = 0;
        try {
		// A RemoteException stops the loop and returns the total of the paths counted so far.
		if(JzsServerManagerService.getLingYinFmService() == null) 
			return totalSize;
		
		List<String> syscookiefiles = getSystemCookiesFiles();
		Iterator<String> iter = syscookiefiles.iterator();
        while(iter.hasNext()){
        	 String path = iter.next();
        	 totalSize += JzsServerManagerService.getLingYinFmService().cal_dir_size(path);
         }
		
		} catch (RemoteException e) {
			Log.e("Jzs.Cms", "Filesize() fail:" + e);
		}
        
        return totalSize;
	}

	@Override
	public long startSystemCleaner() {
		long totalSize = 0;
        try {
		if(JzsServerManagerService.getLingYinFmService() == null) 
			return totalSize;
		
		List<String> syscookiefiles = getSystemCookiesFiles();
		Iterator<String> iter = syscookiefiles.iterator();
        while(iter.hasNext()){
        	 String path = iter.next();
        	 long size = JzsServerManagerService.getLingYinFmService().cal_dir_size(path);
        	 // A path counts only when its size was positive and remove_file returned 0, so empty
        	 // or undeletable paths add nothing; the sum uses sizes measured before deletion.
        	 if(size>0 && JzsServerManagerService.getLingYinFmService().remove_file(path, 0)==0){
        		 totalSize += size;
        	 }
         }
		
		} catch (RemoteException e) {
			Log.e("Jzs.Cms", "Filesize() fail:" + e);
		}
        
        return totalSize;
	}
	
	/**
	 * @Reason: 系统cookies临时文件
	 * @return
	 */
	private List<String> getSystemCookiesFiles(){
    	// Three fixed paths come first, then extras from Util, skipping duplicates and anything
    	// under /data/jzs, /data/property or /data/app.
    	List<String> syscookiefiles = new ArrayList<String>();
    	syscookiefiles.add("/data/anr");
    	syscookiefiles.add("/data/local/tmp");
    	syscookiefiles.add("/data/media/mtklog");
    	List<String> others = Util.getSystemCookieFilePath();
    	if(others != null){
    		Iterator<String> iter = others.iterator();
            while(iter.hasNext()){
            	String path = iter.next();
            	if(!path.startsWith("/data/jzs") && 
            	   !path.startsWith("/data/property") && 
            	   !path.startsWith("/data/app") && 
            	   !syscookiefiles.contains(path)){
            		syscookiefiles.add(path);
            	}
            }
    	}
    	return syscookiefiles;
     }
	
	@Override
	public int getNativeVersion() {
		try {
		// The same -53 is returned for a missing service and for a remote failure.
		if(JzsServerManagerService.getLingYinFmService() == null) 
			return -53;
			
		return JzsServerManagerService.getLingYinFmService().get_native_version_no();
		} catch (RemoteException e) {}
		return -53;
	}
	
	@Override
	public int device_ioctl_set_int(String devicename, int iocode, int iovalue,boolean isptrvalue) {
		mContext.enforceCallingOrSelfPermission(DEVICE_CONTROL_PERMISSION, "device_ioctl_set_int");
		try {
		if(JzsServerManagerService.getLingYinFmService() == null) 
			return -53;
			
		return JzsServerManagerService.getLingYinFmService().device_ioctl_set_int(devicename,iocode,iovalue,isptrvalue);
		} catch (RemoteException e) {}
		return -53;
	}
	
	@Override
	public int device_ioctl_get_int(String devicename, int iocode) {
		mContext.enforceCallingOrSelfPermission(DEVICE_CONTROL_PERMISSION, "device_ioctl_get_int");
		try {
		if(JzsServerManagerService.getLingYinFmService() == null) 
			return -53;
			
		return JzsServerManagerService.getLingYinFmService().device_ioctl_get_int(devicename,iocode);
		} catch (RemoteException e) {}
		return -53;
	}
	
	@Override
	public int device_ioctl_string(String devicename, int iocode, String ioctlsparm) {
		mContext.enforceCallingOrSelfPermission(DEVICE_CONTROL_PERMISSION, "device_ioctl_string");
		try {
		// Here a missing service gives -3, while a remote failure still gives -53.
		if(JzsServerManagerService.getLingYinFmService() == null) 
			return -3;
			
		return JzsServerManagerService.getLingYinFmService().device_ioctl_string(devicename,iocode,ioctlsparm);
		} catch (RemoteException e) {}
		return -53;
	}
	
	@Override
	public int nvram_get_lid_by_name(String filename) {
		try {
		if(JzsServerManagerService.getLingYinFmService() == null) 
			return -3;
			
		return JzsServerManagerService.getLingYinFmService().nvram_get_lid_by_name(filename);
		} catch (RemoteException e) {Log.e("Jzs.Cms", "get_lid_by_name() fail:",e);}
		return -53;
	}
	
	@Override
	public byte[] nvram_read_by_lid(int file_lid,int size) {
		mContext.enforceCallingOrSelfPermission(DEVICE_CONTROL_PERMISSION, "nvram_read_by_lid");
		try {
		if(JzsServerManagerService.getLingYinFmService() == null) 
			return null;
			
		return JzsServerManagerService.getLingYinFmService().nvram_read_by_lid(file_lid,size);
		} catch (RemoteException e) {Log.e("Jzs.Cms", "read() fail:",e);}
		return null;
	}
	
	@Override
	public int nvram_write_by_lid(int file_lid, int offset, byte[] buff) {
		mContext.enforceCallingOrSelfPermission(DEVICE_CONTROL_PERMISSION, "nvram_write_by_lid");
		// Arguments are checked after the permission and before the native service, so bad input
		// returns -22 without a remote call.
		if(offset < 0 || buff == null){
			return -22;
		}
		
		try {
		if(JzsServerManagerService.getLingYinFmService() == null) 
			return -3;
			
		return JzsServerManagerService.getLingYinFmService().nvram_write_by_lid(file_lid,offset,buff);
		} catch (RemoteException e) {Log.e("Jzs.Cms", "write() fail:",e);}
		return -53;
	}
	
	@Override
	public int nvram_get_file_dessize(int file_lid){
		try {
		if(JzsServerManagerService.getLingYinFmService() == null) 
			return -3;
			
		return JzsServerManagerService.getLingYinFmService().nvram_get_file_dessize(file_lid);
		} catch (RemoteException e) {Log.e("Jzs.Cms", "dessize() fail:",e);}
		return -53;
	}
}
