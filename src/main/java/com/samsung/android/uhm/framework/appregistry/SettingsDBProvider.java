package com.samsung.android.uhm.framework.appregistry;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

/**
 * Name/value settings kept in the app registry (for example whether auto switch is on).
 */
public class SettingsDBProvider {

    public static class Helper {
        public static String getString(ContentResolver resolver, String name, String defaultValue) {
            Cursor cursor = resolver.query(BaseContentProvider.SETTINGS_CONTENT_URI, new String[]{"value"}, "name=?",
                    new String[]{name}, null);
            if (cursor == null) {
                return defaultValue;
            }
            try {
                return cursor.moveToFirst() ? cursor.getString(0) : defaultValue;
            } finally {
                cursor.close();
            }
        }

        public static boolean putString(ContentResolver resolver, String name, String value) {
            ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("value", value);
            return resolver.insert(BaseContentProvider.SETTINGS_CONTENT_URI, values) != null;
        }
    }
}
