package com.samsung.android.app.watchmanager.plugin.selibrary;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection helpers for framework members that only some phones have. A target that is a Class
 * means a static member. Lookups that fail give null (callMethodThrowsException reports a missing
 * method instead).
 */
public class ReflectUtil {
    private static final String TAG = "ReflectUtil";

    public static Class<?> getClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }

    public static Object callField(Class<?> cls, String fieldName) {
        try {
            Field field = cls.getField(fieldName);
            return field.get(null);
        } catch (Exception e) {
            Log.d(TAG, "callField " + fieldName + " : " + e);
            return null;
        }
    }

    public static Object callMethod(Object target, String methodName, Object... args) {
        try {
            return callMethodThrowsException(target, methodName, args);
        } catch (Exception e) {
            Log.d(TAG, "callMethod " + methodName + " : " + e);
            return null;
        }
    }

    public static Object callMethod(Object target, String methodName, Class<?>[] types, Object[] args) {
        try {
            return callMethodThrowsException(target, methodName, types, args);
        } catch (Exception e) {
            Log.d(TAG, "callMethod " + methodName + " : " + e);
            return null;
        }
    }

    public static Object callMethod(String className, String methodName, Class<?> type, Object[] args) {
        Class<?> cls = getClass(className);
        return cls == null ? null : callMethod(cls, methodName, new Class<?>[]{type}, args);
    }

    public static Object callMethodThrowsException(Object target, String methodName, Object... args)
            throws NoSuchMethodException {
        Class<?> cls = target instanceof Class ? (Class<?>) target : target.getClass();
        for (Method method : cls.getMethods()) {
            if (method.getName().equals(methodName) && accepts(method.getParameterTypes(), args)) {
                return invoke(method, target, args);
            }
        }
        throw new NoSuchMethodException(cls.getName() + "." + methodName);
    }

    public static Object callMethodThrowsException(Object target, String methodName, Class<?>[] types, Object[] args)
            throws NoSuchMethodException {
        Class<?> cls = target instanceof Class ? (Class<?>) target : target.getClass();
        return invoke(cls.getMethod(methodName, types), target, args);
    }

    private static Object invoke(Method method, Object target, Object[] args) {
        try {
            return method.invoke(target instanceof Class ? null : target, args);
        } catch (Exception e) {
            Log.d(TAG, "invoke " + method.getName() + " : " + e);
            return null;
        }
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        int count = args == null ? 0 : args.length;
        if (types.length != count) {
            return false;
        }
        for (int i = 0; i < count; i++) {
            Class<?> type = types[i].isPrimitive() ? box(types[i]) : types[i];
            if (args[i] == null ? types[i].isPrimitive() : !type.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> box(Class<?> primitive) {
        if (primitive == int.class) return Integer.class;
        if (primitive == boolean.class) return Boolean.class;
        if (primitive == long.class) return Long.class;
        if (primitive == float.class) return Float.class;
        if (primitive == double.class) return Double.class;
        if (primitive == short.class) return Short.class;
        if (primitive == byte.class) return Byte.class;
        return Character.class;
    }
}
