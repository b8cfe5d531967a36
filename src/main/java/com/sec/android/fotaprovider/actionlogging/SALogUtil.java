/*
 * Wraps the analytics library for screen views, events and setting preferences. initSALogging
 * configures the library with the tracking id, a version string and automatic device id, and it
 * must run before the other methods use getInstance. The insertSALog overloads send a screen view,
 * an event, or an event with one detail value; they skip a null screenID and only log SDK
 * exceptions. The register methods store a value in a private SharedPreferences file and then
 * register that file-and-key pair with the library.
 */
package com.sec.android.fotaprovider.actionlogging;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.samsung.context.sdk.samsunganalytics.Configuration;
import com.samsung.context.sdk.samsunganalytics.LogBuilders;
import com.samsung.context.sdk.samsunganalytics.SamsungAnalytics;
import com.sec.android.fotaprovider.common.Log;

import java.util.HashMap;
import java.util.Map;

public class SALogUtil {
    public static final String SA_TRACKING_ID = "SA_TRACKING_ID_PLACEHOLDER";
    public static final String SA_OPLUGIN_UI_VER = "2.8.1";

    public static void initSALogging(Application app) {
        // enableAutoDeviceId lets the library generate the device identifier itself.
        SamsungAnalytics.setConfiguration(app, new Configuration().setTrackingId(SA_TRACKING_ID).setVersion(SA_OPLUGIN_UI_VER).enableAutoDeviceId());
    }

    /**
     * Sends a screen-view log; a null screenID sends nothing.
     */
    public static void insertSALog(String screenID) {
        Log.D("screenID = " + screenID);

        if (screenID != null) {
            try {
                SamsungAnalytics.getInstance().sendLog(
                    new LogBuilders.ScreenViewBuilder().setScreenView(screenID).build()
                );

            } catch (Exception e) {
                Log.E("error: " + e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Only screenID is checked, so a null event is passed on to the builder unchanged.
     */
    public static void insertSALog(String screenID, String event) {
        Log.D("screenID = " + screenID + " / event = " + event);

        if (screenID != null) {
            try {
                SamsungAnalytics.getInstance().sendLog(
                    new LogBuilders.EventBuilder().setScreenView(screenID).setEventName(event).build()
                );

            } catch (Exception e) {
                Log.E("error: " + e);
                e.printStackTrace();
            }
        }
    }

    /**
     * The detail goes into the dimension map under key "det"; for example, ("S1", "E1", "on")
     * sends event E1 on screen S1 with det=on.
     */
    public static void insertSALog(String screenID, String event, String value) {
        Log.D("screenID = " + screenID + " / event = " + event + " / detail = " + value);

        if (screenID != null) {
            try {
                Map<String, String> dimension = new HashMap<>();
                dimension.put("det", value);

                SamsungAnalytics.getInstance().sendLog(
                        new LogBuilders.EventBuilder().setScreenView(screenID).setEventName(event).setDimension(dimension).build()
                );

            } catch (Exception e) {
                Log.E("error: " + e);
                e.printStackTrace();
            }
        }
    }

    /**
     * apply writes to disk asynchronously. Unlike insertSALog, this has no try block, so SDK
     * exceptions reach the caller, and a null context does nothing.
     */
    public static void registerPrefValueSALog(Context context, String prefName, String key, long value) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putLong(key, value);
            edit.apply();

            LogBuilders.SettingPrefBuilder settingPrefBuilder = new LogBuilders.SettingPrefBuilder();
            settingPrefBuilder.addKey(prefName, key);

            SamsungAnalytics.getInstance().registerSettingPref(settingPrefBuilder.build());
        }
    }

    /**
     * Works like the long variant but stores a string value.
     */
    public static void registerPrefDetailSALog(Context context, String prefName, String key, String value) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(key, value);
            edit.apply();

            LogBuilders.SettingPrefBuilder settingPrefBuilder = new LogBuilders.SettingPrefBuilder();
            settingPrefBuilder.addKey(prefName, key);

            SamsungAnalytics.getInstance().registerSettingPref(settingPrefBuilder.build());
        }
    }

    /**
     * Has the same body as registerPrefValueSALog; only the method name differs.
     */
    public static void registerPrefDetailSALog(Context context, String prefName, String key, long value) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putLong(key, value);
            edit.apply();

            LogBuilders.SettingPrefBuilder settingPrefBuilder = new LogBuilders.SettingPrefBuilder();
            settingPrefBuilder.addKey(prefName, key);

            SamsungAnalytics.getInstance().registerSettingPref(settingPrefBuilder.build());
        }
    }
}
