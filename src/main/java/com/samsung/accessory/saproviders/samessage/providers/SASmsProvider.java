package com.samsung.accessory.saproviders.samessage.providers;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The messages the watch asked the phone to send, until the watch has their result. Table sms holds the SMS
 * (status 6 queued, 4 sending, 2 sent, 5 failed; sync once the watch was told the result), table im the free
 * messages handed to the free-message service. query and update work on the sms table.
 */
public class SASmsProvider {
    /** Columns of the sms table, in the order the senders read them by position. */
    public static final String[] PROJECTION = {"_id", "address", "msgbody", "send_id", "accMsgId", "status", "sync",
            "simId", "date"};
    public static final String[] PROJECTION_FOR_RESPOND = {"_id", "address", "msgbody", "accMsgId"};
    private static final Uri IM_URI = Uri.parse("content://com.samsung.accessory.saproviders.samessage/im");

    private static SQLiteOpenHelper sHelper;
    private final SQLiteDatabase mDb;

    public SASmsProvider(Context context) {
        mDb = helper(context).getWritableDatabase();
    }

    private static synchronized SQLiteOpenHelper helper(Context context) {
        if (sHelper == null) {
            sHelper = new SQLiteOpenHelper(context.getApplicationContext(), "msg_send.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT, msgbody TEXT,"
                            + " send_id INTEGER, accMsgId INTEGER, status INTEGER DEFAULT 6, sync INTEGER DEFAULT 0,"
                            + " simId INTEGER DEFAULT -1, date INTEGER)");
                    db.execSQL("CREATE TABLE im (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT, msgbody TEXT,"
                            + " send_id INTEGER, accMsgId INTEGER, thread_id INTEGER, session_id TEXT)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return sHelper;
    }

    public Cursor query(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mDb.query("sms", projection, selection, selectionArgs, null, null, sortOrder);
    }

    public int update(ContentValues values, String selection, String[] selectionArgs) {
        return mDb.update("sms", values, selection, selectionArgs);
    }

    public int delete(String table, String where) {
        return mDb.delete(table, where, null);
    }

    /** A queued SMS to one recipient. */
    public ContentValues createSms(String address, String body, long sendId, int accMsgId, int simId) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("msgbody", body);
        values.put("send_id", sendId);
        values.put("accMsgId", accMsgId);
        values.put("simId", simId);
        values.put("status", 6);
        values.put("date", System.currentTimeMillis());
        return values;
    }

    public long InsertSms(ContentValues values) {
        return mDb.insertOrThrow("sms", null, values);
    }

    /** Keeps a free message; the returned Uri ends with its row id. */
    public Uri createIm(String address, String body, long sendId, int accMsgId, long threadId, String sessionId) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("msgbody", body);
        values.put("send_id", sendId);
        values.put("accMsgId", accMsgId);
        values.put("thread_id", threadId);
        values.put("session_id", sessionId);
        return ContentUris.withAppendedId(IM_URI, mDb.insertOrThrow("im", null, values));
    }

    /** The free message kept under that row id, with the columns createIm wrote, or null. */
    public ContentValues getImInfo(int id) {
        try (Cursor cursor = mDb.query("im", null, "_id = ?", new String[] {Integer.toString(id)}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            ContentValues values = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(cursor, values);
            return values;
        }
    }

    /** The SMS whose row id the messaging app's send response names, or null. */
    public ContentValues getSendDataInfoByDraftId(String draftId) {
        try (Cursor cursor = query(PROJECTION, "_id = ?", new String[] {draftId}, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            ContentValues values = new ContentValues();
            values.put("_id", cursor.getInt(0));
            values.put("msgbody", cursor.getString(2));
            values.put("accMsgId", cursor.getInt(4));
            values.put("simId", cursor.getInt(7));
            return values;
        }
    }
}
