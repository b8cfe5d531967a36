package com.samsung.android.uhm.framework.appregistry;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;

/**
 * The app registry: which watches were paired with this phone (Device), which plug-ins serve them
 * (App), the watches the watch-manager app lists for auto switching (AutoSwitch), and the
 * registry's own settings (Settings). Each table is reached as content://AUTHORITY/table, and
 * observers of a table are told about every change to it.
 */
public class BaseContentProvider extends ContentProvider {
    public static final String AUTHORITY = "com.samsung.android.uhm.framework.appregistry.BaseContentProvider.provider";

    static final String TABLE_DEVICE = "Device";
    static final String TABLE_APP = "App";
    static final String TABLE_AUTO_SWITCH = "AutoSwitch";
    static final String TABLE_SETTINGS = "Settings";

    public static final Uri DEVICE_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_DEVICE);
    public static final Uri APP_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_APP);
    static final Uri AUTO_SWITCH_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_AUTO_SWITCH);
    static final Uri SETTINGS_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_SETTINGS);

    private static final List<String> TABLES = Arrays.asList(TABLE_DEVICE, TABLE_APP, TABLE_AUTO_SWITCH, TABLE_SETTINGS);

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), "uhm_registry.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // A device is registered once per Bluetooth id, an app once per device.
                db.execSQL("CREATE TABLE Device (_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT, device_name TEXT, "
                        + "device_fixed_name TEXT, bt_id TEXT UNIQUE ON CONFLICT REPLACE, last_launch INTEGER, connected INTEGER, "
                        + "model_name TEXT, auto_switch INTEGER, reserved_a TEXT)");
                db.execSQL("CREATE TABLE App (_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT, app_name TEXT, "
                        + "version TEXT, device_id TEXT, UNIQUE (package_name, device_id) ON CONFLICT REPLACE)");
                db.execSQL("CREATE TABLE AutoSwitch (_id INTEGER PRIMARY KEY AUTOINCREMENT, device_id TEXT, "
                        + "device_fixed_name TEXT, scan_filter BLOB)");
                db.execSQL("CREATE TABLE Settings (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "name TEXT UNIQUE ON CONFLICT REPLACE, value TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String table(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() != 1 || !TABLES.contains(segments.get(0))) {
            throw new IllegalArgumentException("Unsupported Uri: " + uri);
        }
        return segments.get(0);
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mHelper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mHelper.getWritableDatabase().insert(table(uri), null, values);
        if (id < 0) {
            return null;
        }
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/" + table(uri);
    }
}
