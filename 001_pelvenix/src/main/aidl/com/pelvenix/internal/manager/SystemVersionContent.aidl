package com.pelvenix.internal.manager; parcelable SystemVersionContent;
