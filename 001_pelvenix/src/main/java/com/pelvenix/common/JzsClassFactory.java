/*
 * Finds a public constructor whose parameter count and types fit the given arguments and calls it.
 * Boxed arguments fit primitive parameters through wrap, and any failure gives null instead of an
 * exception.
 */
package com.pelvenix.common;

import java.lang.reflect.Constructor;

/**
 * Creates objects through the public constructor that accepts the given arguments.
 */
public final class JzsClassFactory {
    private JzsClassFactory() {
    }

    /**
     * Returns null when no constructor matches or the constructor throws.
     */
    public static Object createObject(Class<?> cls, Object... args) {
        if (cls == null) {
            return null;
        }
        // getConstructors lists only public constructors, in no set order; the first match wins,
        // so two overlapping signatures can give either one.
        for (Constructor<?> ctor : cls.getConstructors()) {
            Class<?>[] types = ctor.getParameterTypes();
            if (types.length != args.length) {
                continue;
            }
            boolean match = true;
            for (int i = 0; i < types.length && match; i++) {
                // A null fits any reference type but no primitive; other arguments are checked
                // against the boxed type, so an Integer fits an int parameter but a Long does not,
                // since no widening is done.
                match = args[i] == null ? !types[i].isPrimitive() : wrap(types[i]).isInstance(args[i]);
            }
            if (match) {
                try {
                    return ctor.newInstance(args);
                } catch (ReflectiveOperationException e) {
                    // A constructor that throws arrives wrapped as InvocationTargetException, a
                    // ReflectiveOperationException, so it also yields null.
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * After the seven checks only char is left, because void cannot be a parameter type.
     */
    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type == int.class) return Integer.class;
        if (type == boolean.class) return Boolean.class;
        if (type == long.class) return Long.class;
        if (type == float.class) return Float.class;
        if (type == double.class) return Double.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        return Character.class;
    }
}
