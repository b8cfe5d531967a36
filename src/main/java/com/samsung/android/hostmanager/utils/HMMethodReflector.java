package com.samsung.android.hostmanager.utils;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * Reaches framework classes, fields and methods that only some phones have. Each call gives null
 * when what it looks for is missing.
 */
public class HMMethodReflector {
    private static final String TAG = "HMMethodReflector";

    public static Class<?> getClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            Log.d(TAG, "getClass() no " + className);
            return null;
        }
    }

    public static Object getFieldValue(Class<?> cls, Object target, String fieldName) {
        try {
            return cls.getField(fieldName).get(target);
        } catch (ReflectiveOperationException e) {
            Log.d(TAG, "getFieldValue() no " + fieldName);
            return null;
        }
    }

    public static Method getMethod(Class<?> cls, String methodName, Class<?>... parameterTypes) {
        try {
            return cls.getMethod(methodName, parameterTypes);
        } catch (NoSuchMethodException e) {
            Log.d(TAG, "getMethod() no " + methodName);
            return null;
        }
    }

    public static Object invoke(Object target, Method method, Object... args) {
        if (method == null) {
            return null;
        }
        try {
            return method.invoke(target, args);
        } catch (ReflectiveOperationException e) {
            Log.d(TAG, "invoke() " + method.getName() + " failed");
            return null;
        }
    }
}
