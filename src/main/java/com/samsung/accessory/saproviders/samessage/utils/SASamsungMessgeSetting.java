/*
 * Reads messaging preferences from a preference content provider and maps them to booleans or
 * strings, with fallbacks. Every getter calls getValue with a preference key, a type name and a
 * default. getValue queries the provider and converts the first column according to the type. It
 * returns the default when no row comes back or the query throws. The boolean getters then compare
 * the result with their default constant.
 */
package com.samsung.accessory.saproviders.samessage.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.samsung.accessory.saproviders.samessage.debug.Log;

public class SASamsungMessgeSetting {
	private static final String TAG = "GM/SASmSetting";
	
	/**
	 * Provider URI queried for every key; where the query fails or returns no row, the defaults
	 * apply.
	 */
	private static Uri MSG_PREFERENCE = Uri
			.parse("content://com.android.mms.csc.PreferenceProvider/key");

	private static String KEY_AUTO_RETREIVE = "pref_key_mms_auto_retrieval";
	private static String KEY_NOTIFICATION_STATUS = "pref_key_enable_notifications";
	private static String KEY_INFO_NOTIFICATION_STATUS = "pref_key_enable_info_notifications";
	private static String KEY_VIBRATE_STATUS = "pref_key_vibrateWhen_checkbox";
	private static String KEY_INFO_VIBRATE_STATUS = "pref_key_info_vibrateWhen_checkbox";
	private static String KEY_RINGTONE = "pref_key_ringtone";
	private static String KEY_INFO_RINGTONE = "pref_key_info_ringtone";

	private static final boolean AUTO_RETRIEVAL_DEFAULT_VALUE = true;
	private static final boolean NOTIFICATION_DEFAULT_VALUE = true;
	private static final boolean VIBRATE_DEFAULT_VALUE = true;

	/**
	 * getValue returns a Boolean for the BOOLEAN type, so this is true exactly when the result is
	 * Boolean.TRUE. Because the default constant is true, an unreadable setting also gives true.
	 */
	public static boolean getAutoRetreive(Context context) {
		Object result = getValue(context, KEY_AUTO_RETREIVE, "BOOLEAN",
				AUTO_RETRIEVAL_DEFAULT_VALUE);

		if (result == null) {
			Log.v(TAG, "getAutoRetreive(): result == null, return true");
			return true;
		} else {
			return result.equals(AUTO_RETRIEVAL_DEFAULT_VALUE);
		}
	}

	/**
	 * Same mapping as getAutoRetreive: a stored 0 gives false, while a stored 1 or an unreadable
	 * setting gives true.
	 */
	public static boolean getNotificationStatus(Context context) {
		Object result = getValue(context, KEY_NOTIFICATION_STATUS, "BOOLEAN",
				NOTIFICATION_DEFAULT_VALUE);

		if (result == null) {
			Log.v(TAG, "getNotificationStatus(): result == null, return true");
			return true;
		} else {
			return result.equals(NOTIFICATION_DEFAULT_VALUE);
		}
	}

	public static boolean getVibrateStatus(Context context) {
		Object result = getValue(context, KEY_VIBRATE_STATUS, "BOOLEAN",
				VIBRATE_DEFAULT_VALUE);

		if (result == null) {
			Log.v(TAG, "getVibrateStatus(): result == null, return true");
			return true;
		} else {
			return result.equals(VIBRATE_DEFAULT_VALUE);
		}
	}

	/**
	 * No default is passed, so null means the row was absent, the query failed or the stored
	 * string was null.
	 */
	public static String getRingtoneValue(Context context) {
		Object result = getValue(context, KEY_RINGTONE, "STRING", null);

		if (result == null) {
			Log.v(TAG, "getRingtoneValue(): result == null, return null");
			return null;
		} else {
			return (String) result;
		}
	}
	
	/**
	 * Reads the info-message variant of the notification switch, with the same default and
	 * mapping.
	 */
	public static boolean getInfoNotificationStatus(Context context) {
		Object result = getValue(context, KEY_INFO_NOTIFICATION_STATUS, "BOOLEAN",
				NOTIFICATION_DEFAULT_VALUE);

		if (result == null) {
			Log.v(TAG, "getNotificationStatus(): result == null, return true");
			return true;
		} else {
			return result.equals(NOTIFICATION_DEFAULT_VALUE);
		}
	}

	public static boolean getInfoVibrateStatus(Context context) {
		Object result = getValue(context, KEY_INFO_VIBRATE_STATUS, "BOOLEAN",
				VIBRATE_DEFAULT_VALUE);

		if (result == null) {
			Log.v(TAG, "getVibrateStatus(): result == null, return true");
			return true;
		} else {
			return result.equals(VIBRATE_DEFAULT_VALUE);
		}
	}

	/**
	 * Info-message ringtone; null carries the same meaning as in getRingtoneValue.
	 */
	public static String getInfoRingtoneValue(Context context) {
		Object result = getValue(context, KEY_INFO_RINGTONE, "STRING", null);

		if (result == null) {
			Log.v(TAG, "getRingtoneValue(): result == null, return null");
			return null;
		} else {
			return (String) result;
		}
	}

	/**
	 * Returns the converted first column of the first row. It returns defaultValue when the cursor
	 * is null or empty, the type name is unrecognized, or the query throws.
	 */
	public static Object getValue(Context context, String key, String column, Object defaultValue) {
		String name = null;
		Cursor cursor = null;

		ContentResolver contentResolver = context.getContentResolver();

		try {
			// The type name is passed as the selection and the key as its only selection argument,
			// so the provider decides how to read both; no projection or sort order is sent.
			cursor = contentResolver.query(MSG_PREFERENCE, null, column,
					new String[] { key }, null);

			if (cursor != null && cursor.moveToFirst()) {
				Object value;
				if ("STRING".equalsIgnoreCase(column)) {
					value = cursor.getString(0);
				} else if ("INT".equalsIgnoreCase(column)) {
					value = cursor.getInt(0);
				} else if ("BOOLEAN".equalsIgnoreCase(column)) {
					// Only a stored 1 maps to true; 0, 2 or any other integer maps to false.
					value = (1 == cursor.getInt(0)) ? true : false;
				} else if ("LONG".equalsIgnoreCase(column)) {
					value = cursor.getLong(0);
				} else {
					value = defaultValue;
				}
				// Column 1 is read only for the log line below; the returned value comes from
				// column 0.
				name = cursor.getString(1);
				// defaultValue also holds the result, so a successful read replaces it and the
				// single return below serves both paths.
				defaultValue = value;
			}
		} catch (Exception ex) {
			Log.v(TAG, "It doesn't support PreferenceProvider");
		} finally {
			// Closed in finally so the cursor is released on both the success and the exception
			// paths.
			if (cursor != null) {
				cursor.close();
			}
		}

		Log.v(TAG, name + " = " + defaultValue);

		return defaultValue;
	}
}
