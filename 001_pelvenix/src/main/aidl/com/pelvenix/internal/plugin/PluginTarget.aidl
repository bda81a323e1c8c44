package com.pelvenix.internal.plugin; parcelable PluginTarget;
