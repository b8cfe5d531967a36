package com.samsung.accessory.goproviders.samusictransfer.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The music transfer database: the transfer list (one row per track handed to the watch, with its
 * state) and three log tables of timed messages.
 */
public class MusicTransferDBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "music_transfer.db";
    private static final int DATABASE_VERSION = 1;
    private static final String[] LOG_TABLES = {"music_transfer_sap_log", "music_transfer_error_log",
            "music_transfer_send_history_log"};

    private static MusicTransferDBHelper sInstance;

    public static synchronized MusicTransferDBHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MusicTransferDBHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    private MusicTransferDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE music_transfer (_id INTEGER PRIMARY KEY AUTOINCREMENT, audio_id INTEGER,"
                + " title TEXT, _data TEXT, state INTEGER DEFAULT 0)");
        for (String table : LOG_TABLES) {
            db.execSQL("CREATE TABLE " + table + " (time DATETIME DEFAULT (DATETIME('now')), message TEXT)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
