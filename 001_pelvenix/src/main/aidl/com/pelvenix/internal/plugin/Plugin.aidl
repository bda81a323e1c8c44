package com.pelvenix.internal.plugin; parcelable Plugin;
