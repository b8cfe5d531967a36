/*
 * Supplies the key strings for system settings that are not the same on every platform build, plus
 * a check for whether the device runs a shipped build. Most keys come from reflectively reading a
 * named static field of `Settings.System`, `Settings.Secure` or `Settings.Global`. A missing field
 * gives an empty string instead of null. Some members call `ExceptionUtil.throwException`, and
 * `MASTER_MOTION` and `MOTION_ENGINE` return a fixed empty string.
 */
package com.samsung.android.app.watchmanager.plugin.selibrary.settings;

import android.os.Build;
import android.os.Debug;
import android.provider.Settings;

import com.samsung.android.app.watchmanager.plugin.libinterface.settings.SystemSettingsInterface;
import com.samsung.android.app.watchmanager.plugin.selibrary.ReflectUtil;
import com.samsung.android.app.watchmanager.plugin.selibrary.util.ExceptionUtil;

public class SystemSettings implements SystemSettingsInterface {
    public String ENABLED_NOTIFICATION_LISTENERS() {
        // Up to Android Q the key comes from a reflectively read `Settings.Secure` field. On later
        // versions the fixed key string below is returned without any reflection.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            Object key = ReflectUtil.callField(Settings.Secure.class, "SEM_ENABLED_NOTIFICATION_LISTENERS");
            // A null result from `ReflectUtil.callField`, for example when the field does not
            // exist, becomes "". The same fallback is used by every reflective getter here, so
            // callers must treat "" as no key.
            return key == null ? "" : (String) key;
        }
        return "enabled_notification_listeners";
    }

    public String DORMANT_SWITCH_ONOFF() {
        Object key = ReflectUtil.callField(Settings.System.class, "SEM_DORMANT_SWITCH_ONOFF");
        return key == null ? "" : (String) key;
    }

    public String DORMANT_DISABLE_NOTIFICATIONS() {
        Object key = ReflectUtil.callField(Settings.System.class, "SEM_DORMANT_DISABLE_NOTIFICATIONS");
        return key == null ? "" : (String) key;
    }

    public String DORMANT_DISABLE_INCOMING_CALLS() {
        // This calls `ExceptionUtil` with the member's own name; the `return null` runs only if
        // that call comes back normally.
        ExceptionUtil.throwException("DORMANT_DISABLE_INCOMING_CALLS");
        return null;
    }

    public String DORMANT_ALLOW_LIST() {
        ExceptionUtil.throwException("DORMANT_ALLOW_LIST");
        return null;
    }

    public String DORMANT_ALWAYS() {
        Object key = ReflectUtil.callField(Settings.System.class, "SEM_DORMANT_ALWAYS");
        return key == null ? "" : (String) key;
    }

    public String DORMANT_START_HOUR() {
        Object key = ReflectUtil.callField(Settings.System.class, "SEM_DORMANT_START_HOUR");
        return key == null ? "" : (String) key;
    }

    public String DORMANT_START_MIN() {
        Object key = ReflectUtil.callField(Settings.System.class, "SEM_DORMANT_START_MIN");
        return key == null ? "" : (String) key;
    }

    public String DORMANT_END_HOUR() {
        Object key = ReflectUtil.callField(Settings.System.class, "SEM_DORMANT_END_HOUR");
        return key == null ? "" : (String) key;
    }

    public String DORMANT_END_MIN() {
        Object key = ReflectUtil.callField(Settings.System.class, "SEM_DORMANT_END_MIN");
        return key == null ? "" : (String) key;
    }

    public String DORMANT_DISABLE_ALARM_AND_TIMER() {
        Object key = ReflectUtil.callField(Settings.System.class, "SEM_DORMANT_DISABLE_ALARM_AND_TIMER");
        return key == null ? "" : (String) key;
    }

    public String EASY_INTERACTION() {
        ExceptionUtil.throwException("EASY_INTERACTION");
        return null;
    }

    public int isProductShip() {
        // Only a `Boolean.TRUE` result counts as a development build and returns 0. False, null or
        // a missing method all return 1.
        if (!Boolean.TRUE.equals(ReflectUtil.callMethod(Debug.class, "semIsProductDev"))) {
            return 1;
        }
        return 0;
    }

    public String FONT_SIZE() {
        Object key = ReflectUtil.callField(Settings.Global.class, "SEM_FONT_SIZE");
        return key == null ? "" : (String) key;
    }

    public String MASTER_MOTION() {
        // Returns the same empty string that the reflective getters use when a field is missing.
        return "";
    }

    public String MOTION_ENGINE() {
        return "";
    }
}
