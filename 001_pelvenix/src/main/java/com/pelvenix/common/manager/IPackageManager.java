/*
 * The host's package manager passes its shared-library map and path set, a system-ready signal,
 * and each package removal or install. Install comes with or without its ActivityInfo list. The
 * nested callback interface declares no methods.
 */
package com.pelvenix.common.manager;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * The hooks that the host's package manager calls.
 */
public interface IPackageManager {
    /** What the host's package manager hands the hooks. */
    interface PackageManagerCallback {
    }

    void initializeShareLibraries(HashMap<String, String> hash, HashSet<String> libpath);

    void systemReady();

    void removePackage(String pkgname, int flag, boolean onebyone);

    void installPackage(String pkgname, ApplicationInfo appinfo);

    void installPackage(String pkgname, ApplicationInfo appinfo, List<ActivityInfo> listActInfo);
}
