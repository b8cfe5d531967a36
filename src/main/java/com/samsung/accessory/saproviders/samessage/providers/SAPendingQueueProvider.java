package com.samsung.accessory.saproviders.samessage.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * What was sent to the watch and waits for its acknowledgement (SASapServiceManager's retries): the JSON sent,
 * its send id and action, and the retries left. PROJECTION gives the columns in the order the manager reads.
 */
public class SAPendingQueueProvider extends ContentProvider {
    public static final String AUTHORITY = "msg-pendingqueue.GearFit2";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/pending_queue");
    public static final String[] PROJECTION = {"_id", "data", "send_id", "retry_count", "timer", "action"};
    private static final String TABLE = "pending_queue";

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), "msg_pending_queue.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT NOT NULL,"
                        + " send_id INTEGER NOT NULL, retry_count INTEGER, timer INTEGER, action TEXT)");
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
