package com.samsung.accessory.saproviders.samessage.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The messages the watch was told of (SAAccessoryDbHelper keeps them): type and id of the message, whether the
 * watch has it (sync) and whether it was read. Rows are chosen by the selection; the id after msg/ only names
 * the message a change is for.
 */
public class SAMsgAccessoryProvider extends ContentProvider {
    public static final String AUTHORITY = "msg-accessory.GearFit2";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/msg");
    public static final Uri DELETE_ITEM_URI = Uri.parse("content://" + AUTHORITY + "/delete_item");
    private static final String TABLE = "msg";

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), "msg_accessory.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER,"
                        + " address TEXT, msg_id INTEGER, date_time INTEGER, sync INTEGER DEFAULT 0,"
                        + " mms_type INTEGER DEFAULT 0, read INTEGER DEFAULT 0, box_type INTEGER DEFAULT 0,"
                        + " imdn_id TEXT, rcs_pdu_id INTEGER DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null,
                sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mHelper.getWritableDatabase().insert(TABLE, null, values);
        return id < 0 ? null : ContentUris.withAppendedId(CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
