package com.pelvenix.internal.manager;

import android.content.Intent;
import com.pelvenix.internal.manager.SystemVersionContent;

/** The complex manager service ("LyComplexMgrSev"). */
interface IComplexManagerServ {
    SystemVersionContent checkSystemNewVersion();
    SystemVersionContent checkSystemNewVersionWithUrl(String url, int readtimeout);
    int sendCommand(String strcmd);
    byte[] readFile(String filePath, int bufsize);
    void setGestureEnable(boolean enable);
    int getGestureSupportTypes();
    boolean isGestureSupportType(int gestureType);
    Intent getGestureActionByKeyCode(int gestureKeycode, int metacode);
    int getSupportProximityGesture();
    int getProximityGestureType();
    boolean isProximityGestureEnabled();
    int enableProximityGesture(boolean enable, int typemask);
    int setProximityGesturePowerStatus(boolean powerstate);
    long getSystemCookiesFilesSize();
    long startSystemCleaner();
    int getNativeVersion();
    int device_ioctl_set_int(String devicename, int iocode, int iovalue, boolean isptrvalue);
    int device_ioctl_get_int(String devicename, int iocode);
    int device_ioctl_string(String devicename, int iocode, String ioctlsparm);
    int nvram_get_lid_by_name(String filename);
    byte[] nvram_read_by_lid(int file_lid, int size);
    int nvram_write_by_lid(int file_lid, int offset, in byte[] buff);
    int nvram_get_file_dessize(int file_lid);
}
