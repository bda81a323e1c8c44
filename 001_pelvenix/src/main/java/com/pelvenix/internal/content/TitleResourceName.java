/*
 * Names a component's or application's title. The label resource keys the identifier, and the
 * class name becomes the second identifier.
 */
package com.pelvenix.internal.content;

import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;

public class TitleResourceName extends ResourceName {
	public TitleResourceName(ComponentInfo componentInfo) {
		super(componentInfo.packageName, componentInfo.name, getLabelResource(componentInfo));
	}
	public TitleResourceName(ApplicationInfo appInfo) {
		super(appInfo.packageName, appInfo.className != null ? appInfo.className
				: "application", appInfo.labelRes);
	}

	/**
	 * Uses the component's own label when it is positive, else its application's label, else 0.
	 * With 0, the class name becomes the primary key.
	 */
	public static final int getLabelResource(ComponentInfo componentInfo) {
		return componentInfo.labelRes > 0 ? componentInfo.labelRes
				: componentInfo.applicationInfo != null ? componentInfo.applicationInfo.labelRes : 0;
	}

}
