/*
 * Reads messaging settings by key from an external preference content provider, returning them as
 * typed values. Each public getter passes a fixed key, a type name and a default to getValue.
 * getValue issues one query and converts column 0 according to the type name. The defaults are
 * true for the boolean settings and null for the ringtones. getValue returns the default when the
 * provider gives no row, is missing or throws. All methods are static and keep no state besides
 * constant keys, so calls may come in any order.
 */
package com.samsung.accessory.saproviders.samessage.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class SAMessagePreference {
    private static final String TAG = "GM/MessagePreference";
    /**
     * Provider URI queried for every key; the key goes in the selection arguments, never in the
     * path.
     */
    private static Uri MSG_PREFERENCE = Uri.parse("content://com.android.mms.csc.PreferenceProvider/key");
    private static String KEY_AUTO_RETREIVE = "pref_key_mms_auto_retrieval";
    private static String KEY_NOTIFICATION_STATUS = "pref_key_enable_notifications";
    private static String KEY_INFO_NOTIFICATION_STATUS = "pref_key_enable_info_notifications";
    private static String KEY_VIBRATE_STATUS = "pref_key_vibrateWhen_checkbox";
    private static String KEY_INFO_VIBRATE_STATUS = "pref_key_info_vibrateWhen_checkbox";
    private static String KEY_RINGTONE = "pref_key_ringtone";
    private static String KEY_INFO_RINGTONE = "pref_key_info_ringtone";

    /**
     * Returns true unless the provider stores something other than 1 for this key, since getValue
     * falls back to the default true.
     */
    public static boolean getAutoRetreive(Context context) {
        Object result = getValue(context, KEY_AUTO_RETREIVE, "BOOLEAN", Boolean.valueOf(true));
        if (result == null) {
            Log.v(TAG, "getAutoRetreive(): result == null, return true");
            return true;
        }
        // equals against Boolean true means any non-Boolean result also yields false.
        return result.equals(Boolean.valueOf(true));
    }

    public static boolean getNotificationStatus(Context context) {
        Object result = getValue(context, KEY_NOTIFICATION_STATUS, "BOOLEAN", Boolean.valueOf(true));
        if (result == null) {
            Log.v(TAG, "getNotificationStatus(): result == null, return true");
            return true;
        }
        return result.equals(Boolean.valueOf(true));
    }

    public static boolean getVibrateStatus(Context context) {
        Object result = getValue(context, KEY_VIBRATE_STATUS, "BOOLEAN", Boolean.valueOf(true));
        if (result == null) {
            Log.v(TAG, "getVibrateStatus(): result == null, return true");
            return true;
        }
        return result.equals(Boolean.valueOf(true));
    }

    /**
     * Returns null when the key has no row, the provider is absent or the query fails, because the
     * default passed is null.
     */
    public static String getRingtoneValue(Context context) {
        Object result = getValue(context, KEY_RINGTONE, "STRING", null);
        if (result == null) {
            Log.v(TAG, "getRingtoneValue(): result == null, return null");
            return null;
        }
        // The cast holds because the "STRING" type makes getValue store cursor.getString(0).
        return (String) result;
    }

    public static boolean getInfoNotificationStatus(Context context) {
        Object result = getValue(context, KEY_INFO_NOTIFICATION_STATUS, "BOOLEAN", Boolean.valueOf(true));
        if (result == null) {
            Log.v(TAG, "getNotificationStatus(): result == null, return true");
            return true;
        }
        return result.equals(Boolean.valueOf(true));
    }

    public static boolean getInfoVibrateStatus(Context context) {
        Object result = getValue(context, KEY_INFO_VIBRATE_STATUS, "BOOLEAN", Boolean.valueOf(true));
        if (result == null) {
            Log.v(TAG, "getVibrateStatus(): result == null, return true");
            return true;
        }
        return result.equals(Boolean.valueOf(true));
    }

    public static String getInfoRingtoneValue(Context context) {
        Object result = getValue(context, KEY_INFO_RINGTONE, "STRING", null);
        if (result == null) {
            Log.v(TAG, "getRingtoneValue(): result == null, return null");
            return null;
        }
        return (String) result;
    }

    /**
     * Returns defaultValue unless the first row is read. The type name picks the conversion:
     * "STRING", "INT", "BOOLEAN" or "LONG", case-insensitive. Any other type name keeps the
     * default even when a row exists.
     */
    public static Object getValue(Context context, String key, String type, Object defaultValue) {
        Object result = defaultValue;
        Cursor cursor = null;
        ContentResolver resolver = context.getContentResolver();
        String[] columns = null;
        String data_type = type;
        String[] selectionArgs = new String[]{key};
        String sortOrder = null;
        // Stays null when no row is read, so the log then shows "null = " followed by the default.
        String prefKey = null;
        try {
            // The provider takes the value type as its selection and the key as its argument
            cursor = resolver.query(MSG_PREFERENCE, columns, data_type, selectionArgs, sortOrder);
            // An empty cursor skips conversion and leaves result at the default; only the first
            // row is used.
            if (cursor != null && cursor.moveToFirst()) {
                if ("STRING".equalsIgnoreCase(data_type)) {
                    result = cursor.getString(0);
                } else if ("INT".equalsIgnoreCase(data_type)) {
                    result = Integer.valueOf(cursor.getInt(0));
                } else if ("BOOLEAN".equalsIgnoreCase(data_type)) {
                    int data = cursor.getInt(0);
                    // Only the stored value 1 maps to true; 0, 2 or -1 all give false.
                    result = data == 1 ? Boolean.valueOf(true) : Boolean.valueOf(false);
                } else if ("LONG".equalsIgnoreCase(data_type)) {
                    result = Long.valueOf(cursor.getLong(0));
                }
                // Column 1 is read only for the log line; it does not affect the returned value.
                prefKey = cursor.getString(1);
            }
        } catch (Exception e) {
            Log.v(TAG, "It doesn't support PreferenceProvider");
            result = defaultValue;
        } finally {
            // Closing in finally releases the cursor on both the normal and the exception path.
            if (cursor != null) {
                cursor.close();
            }
        }
        Log.v(TAG, prefKey + " = " + result);
        return result;
    }
}
