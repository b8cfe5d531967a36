package com.samsung.accessory.saproviders.samessage.utils;

import com.samsung.accessory.saproviders.samessage.debug.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reaches framework members the SDK hides, by name. A member that is not there, or a call that fails, gives
 * null.
 */
public class SAMethodReflector {
    private static final String TAG = "GM/MethodReflector";

    public static Class<?> getClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException | LinkageError e) {
            Log.d(TAG, "no class " + className);
            return null;
        }
    }

    public static Method getMethod(String className, String name, Class<?>... parameterTypes) {
        return getMethod(getClass(className), name, parameterTypes);
    }

    public static Method getMethod(Class<?> cls, String name, Class<?>... parameterTypes) {
        if (cls == null) {
            return null;
        }
        try {
            return cls.getMethod(name, parameterTypes);
        } catch (NoSuchMethodException | SecurityException e) {
            Log.d(TAG, "no method " + cls.getName() + "." + name);
            return null;
        }
    }

    public static Constructor<?> getConstructor(Class<?> cls, Class<?>... parameterTypes) {
        if (cls == null) {
            return null;
        }
        try {
            return cls.getConstructor(parameterTypes);
        } catch (NoSuchMethodException | SecurityException e) {
            Log.d(TAG, "no constructor of " + cls.getName());
            return null;
        }
    }

    public static Field getField(Class<?> cls, String name) {
        if (cls == null) {
            return null;
        }
        try {
            return cls.getField(name);
        } catch (NoSuchFieldException | SecurityException e) {
            Log.d(TAG, "no field " + cls.getName() + "." + name);
            return null;
        }
    }

    public static Object getFieldValue(Field field, Object receiver) {
        if (field == null) {
            return null;
        }
        try {
            return field.get(receiver);
        } catch (IllegalAccessException | IllegalArgumentException e) {
            Log.d(TAG, "cannot read " + field.getName());
            return null;
        }
    }

    public static Object invoke(Object receiver, Method method, Object... args) {
        if (method == null) {
            return null;
        }
        try {
            return method.invoke(receiver, args);
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            Log.d(TAG, "call of " + method.getName() + " failed: " + e);
            return null;
        }
    }

    public static Object invokeStatic(Method method, Object... args) {
        return invoke(null, method, args);
    }
}
