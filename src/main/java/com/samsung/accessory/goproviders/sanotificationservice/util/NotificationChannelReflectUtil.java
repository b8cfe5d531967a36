/*
 * Reads NotificationChannel properties from a listener Ranking by calling methods by name through
 * reflection. Each getter calls getChannel on the ranking and then one no-argument method on the
 * returned channel, so getChannel runs again for every getter. Lookup, invocation and cast or
 * unboxing errors all propagate to the caller, which in getAlertTypeFromChannel catches them as
 * Exception.
 */
package com.samsung.accessory.goproviders.sanotificationservice.util;

import android.net.Uri;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NotificationChannelReflectUtil {
    private static final String TAG = "NotificationChannelReflectUtil";

    public static Uri getSound(Object nlsRanking) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException, IllegalArgumentException, Exception {
        Object notificationChannel = callClassAndMethod(nlsRanking, "getChannel");
        Uri soundUri = (Uri)callClassAndMethod(notificationChannel, "getSound");
        return soundUri;
    }

    public static boolean shouldVibrate(Object nlsRanking) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException, IllegalArgumentException, Exception {
        Object notificationChannel = callClassAndMethod(nlsRanking, "getChannel");
        boolean shouldVibrate = (Boolean)callClassAndMethod(notificationChannel, "shouldVibrate");
        return shouldVibrate;
    }

    public static int getImportance(Object nlsRanking) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException, IllegalArgumentException, Exception {
        Object notificationChannel = callClassAndMethod(nlsRanking, "getChannel");
        int importanceLevel = (Integer)callClassAndMethod(notificationChannel, "getImportance");
        return importanceLevel;
    }

    /**
     * getMethod finds only public methods, inherited ones included, that take no arguments. A
     * missing name throws NoSuchMethodException, and a null target throws NullPointerException
     * before the lookup.
     */
    public static Object callClassAndMethod(Object nlsRanking, String methodName) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException, Exception {
        Method method = nlsRanking.getClass().getMethod(methodName);
        NSLog.i(TAG, "Call class : " + nlsRanking.getClass().getName() + " / method : " + methodName);
        return method.invoke(nlsRanking);
    }
}
