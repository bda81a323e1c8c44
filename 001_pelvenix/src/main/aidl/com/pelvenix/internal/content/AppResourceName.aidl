package com.pelvenix.internal.content; parcelable AppResourceName;
