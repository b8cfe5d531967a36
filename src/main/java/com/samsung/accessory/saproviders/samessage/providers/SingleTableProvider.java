package com.samsung.accessory.saproviders.samessage.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * A store of the message part: one table in a database of its own. Rows are chosen by the caller's selection;
 * the uri only names the store.
 */
abstract class SingleTableProvider extends ContentProvider {
    private final String mDatabase;
    private final String mTable;
    private final String mCreateTable;
    private final Uri mContentUri;
    private SQLiteOpenHelper mHelper;

    SingleTableProvider(String database, String table, String createTable, Uri contentUri) {
        mDatabase = database;
        mTable = table;
        mCreateTable = createTable;
        mContentUri = contentUri;
    }

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), mDatabase, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL(mCreateTable);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mHelper.getReadableDatabase().query(mTable, projection, selection, selectionArgs, null, null,
                sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mHelper.getWritableDatabase().insert(mTable, null, values);
        return id < 0 ? null : ContentUris.withAppendedId(mContentUri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().update(mTable, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().delete(mTable, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
