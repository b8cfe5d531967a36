package com.samsung.accessory.goproviders;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.List;

/**
 * The phone's media store for the tests ("media" authority): audio tracks, playlists and their
 * members, and images, in an in-memory SQLite database.
 */
public class TestMediaStore extends ContentProvider {
    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, album TEXT, album_id INTEGER,"
                + " _data TEXT, mime_type TEXT, _size INTEGER, is_music INTEGER DEFAULT 1, date_added INTEGER)");
        mDb.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT)");
        mDb.execSQL("CREATE TABLE members (_id INTEGER PRIMARY KEY, playlist_id INTEGER, audio_id INTEGER, play_order INTEGER)");
        mDb.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, _size INTEGER,"
                + " date_modified INTEGER, datetaken INTEGER, bucket_id TEXT, bucket_display_name TEXT, mime_type TEXT, orientation INTEGER)");
        return true;
    }

    /** The table of a media URI, and the row or playlist id it names. */
    private String[] table(Uri uri) {
        List<String> path = uri.getPathSegments();
        if (path.size() >= 5 && "members".equals(path.get(4))) {
            return new String[]{"members JOIN audio ON members.audio_id = audio._id", "playlist_id", path.get(3)};
        }
        String table = "images".equals(path.get(1)) ? "images" : "playlists".equals(path.get(2)) ? "playlists" : "audio";
        return new String[]{table, table + "._id", path.size() > 3 ? path.get(3) : null};
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] table = table(uri);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(table[0]);
        if (table[2] != null) {
            builder.appendWhere(table[1] + "=" + Long.parseLong(table[2]));
        }
        if (projection != null && table[0].startsWith("members")) {
            projection = projection.clone();
            for (int i = 0; i < projection.length; i++) {
                projection[i] = "_id".equals(projection[i]) ? "members._id AS _id" : projection[i];
            }
        }
        return builder.query(mDb, projection, selection, selectionArgs, null, null, sortOrder, uri.getQueryParameter("limit"));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String[] table = table(uri);
        ContentValues row = new ContentValues(values);
        if (table[0].startsWith("members")) {
            row.put("playlist_id", Long.parseLong(table[2]));
        }
        Uri inserted = ContentUris.withAppendedId(uri, mDb.insert(table[0].split(" ")[0], null, row));
        getContext().getContentResolver().notifyChange(uri, null);
        return inserted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
