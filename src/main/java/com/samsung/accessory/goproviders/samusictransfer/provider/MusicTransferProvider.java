/*
 * Exposes one SQLite database as a content provider, with a data table, music_transfer, and three
 * log tables capped in size. URI_MATCHER turns each path under MusicContents.AUTHORITY into a
 * code. insert and bulkInsert route through insertInternal, which accepts all four codes, while
 * update and delete accept only music_transfer and throw otherwise. bulkInsert runs inside one
 * transaction and then trims the log table to its row cap. Writes notify the content resolver so
 * that cursors registered on the URI are told. dump prints the three log tables as text for
 * diagnostics.
 */
package com.samsung.accessory.goproviders.samusictransfer.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.samsung.accessory.goproviders.samusictransfer.utils.MusicContents;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.iLog;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public class MusicTransferProvider extends ContentProvider {

    private static final String TAG = MusicTransferProvider.class.getSimpleName();

    /**
     * Opened once in onCreate and used by query, insert, bulkInsert, update and delete, while dump
     * opens its own handle from the same helper.
     */
    private SQLiteDatabase mDB;

    private static final int MUSIC_TRANSFER = 1;
    private static final int SAP_LOG = 2;
    private static final int ERROR_LOG = 3;
    private static final int SEND_HISTORY_LOG = 4;

    /**
     * Row caps that bulkInsert applies: rows beyond these counts, oldest first, are deleted.
     */
    private static final int SAP_LOG_MAX = 100;
    private static final int ERROR_LOG_MAX = 50;
    private static final int SEND_HISTORY_LOG_MAX = 100;

    private static final UriMatcher URI_MATCHER;

    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(MusicContents.AUTHORITY, "music_transfer", MUSIC_TRANSFER);
        URI_MATCHER.addURI(MusicContents.AUTHORITY, "sap_log", SAP_LOG);
        URI_MATCHER.addURI(MusicContents.AUTHORITY, "error_log", ERROR_LOG);
        URI_MATCHER.addURI(MusicContents.AUTHORITY, "send_history_log", SEND_HISTORY_LOG);
    }

    @Override
    public boolean onCreate() {
        iLog.d(TAG, "onCreate");
        mDB = MusicTransferDBHelper.getInstance(getContext()).getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        int uriMatch = URI_MATCHER.match(uri);

        switch (uriMatch) {
        case MUSIC_TRANSFER:
            qb.setTables("music_transfer");
            break;
        }

        // Grouping, having and limit are not used, and the caller's selection and sort order pass
        // straight through.
        Cursor cur = qb.query(mDB, projection, selection, selectionArgs, null, null, sortOrder, null);

        if (cur != null) {
            // Registers the cursor for changes on this URI, which insert, bulkInsert, update and
            // delete announce.
            cur.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return cur;
    }

    @Override
    public String getType(Uri uri) {
        // Returns the same MIME type for every URI, whether matched or not.
        return "vnd.android.cursor.dir/audio";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        iLog.d(TAG, "insert uri : " + uri.toString());

        int uriMatch = URI_MATCHER.match(uri);
        // An unknown URI throws UnsupportedOperationException from insertInternal.
        Uri insertedUri = insertInternal(uri, uriMatch, values);

        // Notifies only when a row was actually written.
        if (insertedUri != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return insertedUri;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] valuesArray) {
        int uriMatch = URI_MATCHER.match(uri);
        TableInfo tableInfo = null;
        int insertCount = 0;

        // If anything throws, endTransaction rolls back every row and the trim, because
        // setTransactionSuccessful was never reached. A row whose insert just returns -1 is simply
        // left out of the count.
        mDB.beginTransaction();
        try {
            for (ContentValues values : valuesArray) {
                Uri insertUri = insertInternal(uri, uriMatch, values);
                if (insertUri != null) {
                    insertCount++;
                }
            }

            // keep only the newest mLimit rows of a log table
            tableInfo = getTable(uriMatch);
            // getTable returns null for music_transfer, so that table is never trimmed.
            if (tableInfo != null) {
                // Deletes all but the newest mLimit rows by rowid, because LIMIT n,-1 skips n rows
                // and takes the rest. With a cap of 50 and 53 rows, the three lowest rowids are
                // removed.
                mDB.execSQL("DELETE FROM " + tableInfo.mTableName + " WHERE rowid IN (SELECT rowid FROM " + tableInfo.mTableName
                        + " ORDER BY rowid DESC LIMIT " + tableInfo.mLimit + ",-1)");
            }
            mDB.setTransactionSuccessful();
        } finally {
            mDB.endTransaction();
        }
        // Sends one notification for the whole batch, after the transaction has ended.
        if (insertCount > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return insertCount;
    }

    private Uri insertInternal(Uri uri, int uriMatch, ContentValues values) {
        // Stays -1 unless an insert succeeds, and SQLiteDatabase.insert also returns -1 when it
        // fails.
        long rowId = -1;

        switch (uriMatch) {
        case MUSIC_TRANSFER:
            rowId = mDB.insert("music_transfer", null, values);
            break;
        case SAP_LOG:
        case ERROR_LOG:
        case SEND_HISTORY_LOG:
            TableInfo tableInfo = getTable(uriMatch);
            // Each of the three log codes maps to a TableInfo, so tableInfo is not null here.
            rowId = mDB.insert(tableInfo.mTableName, null, values);
            break;
        default:
            throw new UnsupportedOperationException("Invalid URI " + uri);
        }

        if (rowId > 0) {
            // The request URI with the new row id appended, such as .../sap_log/7.
            Uri returnUri = ContentUris.withAppendedId(uri, rowId);
            return returnUri;
        } else {
            return null;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String whereClause, String[] whereArgs) {
        int count = 0;
        int uriMatch = URI_MATCHER.match(uri);

        switch (uriMatch) {
        case MUSIC_TRANSFER:
            count = mDB.update("music_transfer", values, whereClause, whereArgs);
            break;
        default:
            throw new UnsupportedOperationException("Invalid URI " + uri);
        }

        // Notifies even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    @Override
    public int delete(Uri uri, String whereClause, String[] whereArgs) {
        iLog.d(TAG, "delete uri : " + uri.toString() + " selection : " + whereClause);
        int count = 0;
        int uriMatch = URI_MATCHER.match(uri);

        switch (uriMatch) {
        case MUSIC_TRANSFER:
            count = mDB.delete("music_transfer", whereClause, whereArgs);
            break;
        default:
            throw new UnsupportedOperationException("Invalid URI " + uri);
        }

        // Notifies even when nothing matched the where clause.
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    /**
     * Builds a new TableInfo on each call, and returns null for MUSIC_TRANSFER and for any code it
     * does not list.
     */
    private TableInfo getTable(int uriMatch) {
        TableInfo tableInfo = null;
        switch (uriMatch) {
        case SAP_LOG:
            tableInfo = new TableInfo("music_transfer_sap_log", SAP_LOG_MAX);
            break;
        case ERROR_LOG:
            tableInfo = new TableInfo("music_transfer_error_log", ERROR_LOG_MAX);
            break;
        case SEND_HISTORY_LOG:
            tableInfo = new TableInfo("music_transfer_send_history_log", SEND_HISTORY_LOG_MAX);
            break;
        }
        return tableInfo;
    }

    @Override
    public void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        // Times how long building the dump takes; the figure is printed at the end.
        long startTime = System.currentTimeMillis();

        Context context = getContext();
        MusicTransferDBHelper instance = MusicTransferDBHelper.getInstance(context);
        // Reads through a handle from the shared helper, not through mDB.
        SQLiteDatabase writableDatabase = instance.getWritableDatabase();

        // sapLog
        String sapLog = makeDumpLogString(writableDatabase, "music_transfer_sap_log", new String[] { "time", "message" });

        // sendHistoryLog
        String sendHistoryLog = makeDumpLogString(writableDatabase, "music_transfer_send_history_log",
                new String[] { "time", "message" });

        // errorLog
        String errorLog = makeDumpLogString(writableDatabase, "music_transfer_error_log", new String[] { "time", "message" });

        long endTime = System.currentTimeMillis();
        String takeTime = "\n making dump takes " + (endTime - startTime) + " ms";
        writer.println(" - SapLog : time (DATETIME('now')), message TEXT ------------- \n" + sapLog
                + " - SendHistoryLog : time (DATETIME('now')), message TEXT ------------- \n" + sendHistoryLog
                + " - ErrorLog : time (DATETIME('now')), message TEXT ------------- \n" + errorLog + takeTime);
        writer.flush();
    }

    private String makeDumpLogString(SQLiteDatabase database, String tableName, String[] tableColumns) {
        StringBuilder sb = new StringBuilder();
        // Rows come oldest first by rowid, and try-with-resources closes the cursor.
        try (Cursor query = database.query(tableName, tableColumns, null, null, null, null, "rowId")) {
            if (query != null && query.moveToFirst()) {
                do {
                    for (String column : tableColumns) {
                        sb.append(column);
                        sb.append(":[");
                        sb.append(query.getString(query.getColumnIndex(column)));
                        sb.append("] ");
                    }
                    sb.append("\n");
                } while (query.moveToNext());
            } else {
                // An empty table or a null cursor gives only this text, without the trailing
                // newline.
                return "cursor is empty";
            }
        } catch (Exception e) {
            // Any failure, such as a missing table, is written into the output instead of being
            // thrown, and the text gathered so far is kept.
            sb.append(e.toString());
        }
        sb.append("\n");
        return sb.toString();

    }

    /**
     * Pairs a log table name with its row cap, for insertInternal and for the trim in bulkInsert.
     */
    private static class TableInfo {
        TableInfo(String tableName, int limit) {
            mTableName = tableName;
            mLimit = limit;
        }

        String mTableName;
        int mLimit;
    }
}
