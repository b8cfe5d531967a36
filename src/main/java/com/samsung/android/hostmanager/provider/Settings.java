package com.samsung.android.hostmanager.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings.SettingNotFoundException;

/**
 * The app's own settings store, used where the platform's Settings.System may not be written. Its
 * values live in the key/value table that GearSettingsProvider serves; a write notifies the
 * observers of the key's getUriFor URI.
 */
public final class Settings {
    /** GearSettingsProvider.CONTENT_URI: its authority and its "settings" table. */
    private static final Uri CONTENT_URI = Uri.parse("content://com.samsung.android.gearfit2plugin.gearfit2FT/settings");
    private static final String KEY_FIELD = "keyField";
    private static final String KEY_VALUE = "keyValue";

    public static final class System {

        public static Uri getUriFor(String name) {
            return Uri.withAppendedPath(CONTENT_URI, name);
        }

        public static String getString(ContentResolver resolver, String name) throws SettingNotFoundException {
            try (Cursor cursor = resolver.query(CONTENT_URI, new String[] {KEY_VALUE}, KEY_FIELD + "=?",
                    new String[] {name}, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            }
            throw new SettingNotFoundException(name);
        }

        public static String getString(Context context, String name) throws SettingNotFoundException {
            return getString(context.getContentResolver(), name);
        }

        public static String getString(ContentResolver resolver, String name, String def) {
            try {
                return getString(resolver, name);
            } catch (SettingNotFoundException e) {
                return def;
            }
        }

        public static int getInt(ContentResolver resolver, String name) throws SettingNotFoundException {
            try {
                return Integer.parseInt(getString(resolver, name));
            } catch (NumberFormatException e) {
                throw new SettingNotFoundException(name);
            }
        }

        public static int getInt(ContentResolver resolver, String name, int def) {
            try {
                return getInt(resolver, name);
            } catch (SettingNotFoundException e) {
                return def;
            }
        }

        public static boolean putString(ContentResolver resolver, String name, String value) {
            ContentValues values = new ContentValues();
            values.put(KEY_FIELD, name);
            values.put(KEY_VALUE, value);
            if (resolver.update(CONTENT_URI, values, KEY_FIELD + "=?", new String[] {name}) == 0) {
                resolver.insert(CONTENT_URI, values);
            }
            resolver.notifyChange(getUriFor(name), null);
            return true;
        }

        public static boolean putString(Context context, String name, String value) {
            return putString(context.getContentResolver(), name, value);
        }

        public static boolean putInt(ContentResolver resolver, String name, int value) {
            return putString(resolver, name, Integer.toString(value));
        }
    }
}
