package com.pelvenix.internal.server;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import com.pelvenix.internal.content.AppResourceName;
import com.pelvenix.internal.content.DefIconInfo;
import com.pelvenix.internal.content.ResourceName;

/** The app icon and title service ("JzsAppsManagerSer"). */
interface IApplicationManagerService {
    int getIconSize();
    void setIconSize(int size);
    void deleteTitle(in ResourceName resName, boolean isKillApp);
    boolean setTitle(in ResourceName resName, String title, boolean isKillApp);
    String getTitle(in ResourceName resName);
    boolean deleteIcon(in ResourceName resName, boolean isKillApp);
    String getOriginalIcon(in ResourceName resName);
    String getIcon(in ResourceName resName);
    DefIconInfo getDefaultIconAndTitle(in ResourceName resName);
    boolean setIcon(in ResourceName resName, in Bitmap icon, in Bitmap orgicon, boolean sysAuto, boolean isKillApp);
    void removeAllExistingIcons(boolean sendNotify);
    void changeAppIconStyle(String bgAndMaskResourceName, String defIconXmlResourceName, boolean resetOldIcon);
    void removePackage(String packageName, boolean notify);
    void installPackage(String packageName, in ApplicationInfo appInfo, in List<ActivityInfo> listActInfo);
    void deleteIconAndTitle(in AppResourceName resName, boolean icons, boolean titles, boolean sendNotify, boolean isKillApp);
    void deleteIconAndTitles(in List<AppResourceName> resNames, boolean icons, boolean titles);
    boolean setIconAndTitle(in AppResourceName resName, in Bitmap icon, in Bitmap orgicon, String title, boolean isKillApp);
    boolean checkIconOrTitleModified(in AppResourceName resName);
    boolean checkIconModified(in ResourceName resName);
    boolean checkTitleModified(in ResourceName resName);
    void sendNotifyIconOrTitleChanged(in List<String> packageNames, boolean isKillApp);
    int sendCommand(String cmd);
}
