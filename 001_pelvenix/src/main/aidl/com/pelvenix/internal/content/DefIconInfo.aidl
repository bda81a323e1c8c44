package com.pelvenix.internal.content; parcelable DefIconInfo;
