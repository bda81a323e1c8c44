/*
 * Names a component's or application's icon. The icon resource id keys the identifier, and the
 * class name, or "application" when absent, becomes the second identifier.
 */
package com.pelvenix.internal.content;

import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;

public class IconResourceName extends ResourceName {
	public IconResourceName(ComponentInfo componentInfo) {
		super(componentInfo.packageName, componentInfo.name, componentInfo.getIconResource());
	}
	public IconResourceName(ApplicationInfo appInfo) {
		super(appInfo.packageName, appInfo.className != null ? appInfo.className
								: "application", appInfo.icon);
	}
}
