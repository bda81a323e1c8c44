package com.pelvenix.internal.content; parcelable ResourceName;
