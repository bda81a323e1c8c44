package com.pelvenix.common.plugin;

import android.content.Context;

/**
 * What plugins and plugin targets share: the package and class that they name.
 */
public interface IPluginBase {
    String getKey();

    int getType();

    String getTargetPackageName();

    String getTargetClass();

    <T> T createInstance(Context context);
}
