/*
 * Keeps one static map from class to helper, shared by all callers. createInstance casts its
 * result unchecked to the type the caller expects.
 */
package com.pelvenix.internal.helper;

import com.pelvenix.common.IJzsHelper;

import java.util.HashMap;
import java.util.Map;

public final class JzsHelperClassFactory {
	private static final String TAG = "Jzs.HelperClassFactory";
	private static Map<Class, IJzsHelper> classListMap
	= new HashMap<Class, IJzsHelper>();
	public static <T> T createInstance(Class<?> cls, Object... args) {
		Object target = null;
		if (classListMap.containsKey(cls)) {
		}
		return (T) target;
	}
}
