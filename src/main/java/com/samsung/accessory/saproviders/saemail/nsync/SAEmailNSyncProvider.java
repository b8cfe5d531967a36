/*
 * Serves four SQLite tables through a ContentProvider: notification info, alert notifications, a
 * pending queue and mail state. A static UriMatcher maps each table's path, bare or followed by a
 * numeric id, to an int code. query, insert, update and delete switch on that code to pick a
 * table, then run the statement on NSyncDBHelper's writable database. Successful writes notify
 * observers of the URI, and query registers that same URI on its cursor, so readers see changes.
 * NSyncDBHelper creates the schema on first open and upgrades older versions step by step.
 */
package com.samsung.accessory.saproviders.saemail.nsync;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.samsung.accessory.saproviders.saemail.backend.SAEmailNotiLogs;
import com.samsung.accessory.saproviders.saemail.nsync.model.SAEmailNSyncInfo;
import com.samsung.accessory.saproviders.saemail.nsync.model.SAEmailNsyncAlertInfo;
import com.samsung.accessory.saproviders.saemail.nsync.model.SAEmailPendingQueueInfo;
import com.samsung.accessory.saproviders.saemail.nsync.model.SAEmailStateInfo;

public class SAEmailNSyncProvider extends ContentProvider {
    private static final boolean DEBUG = true;
    private static final String TAG = "SAEmailNSyncProvider";
    /**
     * Each table has an ALL code for its bare path and a ONE code for path/#; sUriMatcher returns
     * NO_MATCH for anything else, which lands in the default branches and throws
     * IllegalArgumentException.
     */
    private static final int URI_ALERT_ROW_ALL = 33410;
    private static final int URI_ALERT_ROW_ONE = 33411;
    private static final int URI_NOTIFICATION_ROW_ALL = 33408;
    private static final int URI_NOTIFICATION_ROW_ONE = 33409;
    private static final int URI_PENDING_QUEUE_ROW_ALL = 33412;
    private static final int URI_PENDING_QUEUE_ROW_ONE = 33413;
    private static final int URI_SYNC_ROW_ALL = 33414;
    private static final int URI_SYNC_ROW_ONE = 33415;
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Created in onCreate and used by every query, insert, update and delete.
     */
    private NSyncDBHelper mHelper;

    public static class NSyncDBHelper extends SQLiteOpenHelper {
        private static final String CREATE_ALERT_TABLE = "CREATE TABLE alert_notification (_id INTEGER PRIMARY KEY AUTOINCREMENT, item_id INTEGER DEFAULT 0, notification_id INTEGER DEFAULT 0 );";
        private static final String CREATE_NOTIINFO_TABLE = "CREATE TABLE infos_notification (_id INTEGER PRIMARY KEY AUTOINCREMENT, group_id INTEGER DEFAULT 0, package_name TEXT NOT NULL, notification_id INTEGER, item_id INTEGER, item_identifier INTEGER, delivery_status INTEGER DEFAULT 0, check_status INTEGER DEFAULT 0);";
        /**
         * Unlike the other tables, pending_queue requires data and seqId to be non-null, so an
         * insert without them fails.
         */
        private static final String CREATE_PENDING_QUEUE_TABLE = "CREATE TABLE pending_queue (_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , data VARCHAR NOT NULL , seqId LONG NOT NULL,retryCount INTEGER,timer INTEGER);";
        private static final String CREATE_SYNC_TABLE = "CREATE TABLE mailstate_info (_id INTEGER PRIMARY KEY AUTOINCREMENT, item_id INTEGER DEFAULT 0, accountId INTEGER DEFAULT 0, flagRead INTEGER DEFAULT 0, flagStatus INTEGER DEFAULT 0, isEAS INTEGER DEFAULT 0, irm INTEGER DEFAULT 0, irmDeleted INTEGER DEFAULT 0, isNotDeleted INTEGER DEFAULT 0 );";
        private static final String DATABASE_NAME = "Email.NsYnC.DB";
        /**
         * SQLiteOpenHelper calls onCreate for a new database file and onUpgrade when the stored
         * version is lower than this number.
         */
        private static final int DATABASE_VERSION = 4;
        private static final String TAG = "SAEmailNSyncDatabase";

        public NSyncDBHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Builds all four tables at the current schema, so mailstate_info already has the irm
         * columns and a new database needs no upgrade step.
         */
        public void onCreate(SQLiteDatabase db) {
            SAEmailNotiLogs.LogI(TAG, "onCreate() - 2");
            db.execSQL(CREATE_ALERT_TABLE);
            db.execSQL(CREATE_PENDING_QUEUE_TABLE);
            db.execSQL(CREATE_NOTIINFO_TABLE);
            db.execSQL(CREATE_SYNC_TABLE);
        }

        /**
         * Upgrades chain through oldVersion: versions 1 and 2 get mailstate_info and are then
         * treated as 3, which adds the irm columns. Errors are only logged, so onUpgrade always
         * returns normally and the helper records version 4.
         */
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            SAEmailNotiLogs.LogI(TAG, "onUpgrade:" + oldVersion + ", " + newVersion);
            if (oldVersion == 1 || oldVersion == 2) {
                try {
                    // CREATE_SYNC_TABLE already includes irm and irmDeleted, so after this step
                    // the first ALTER in the next block raises SQLException; it is caught and
                    // logged, and the second ALTER is not run.
                    db.execSQL(CREATE_SYNC_TABLE);
                } catch (SQLException e) {
                    SAEmailNotiLogs.LogW(TAG, "Exception upgrading Email.NsYnC.db from 2 to 3 " + e);
                }
                // Rewriting oldVersion lets the version-3 block run in the same pass.
                oldVersion = 3;
            }
            if (oldVersion == 3) {
                try {
                    // Existing rows get 0 in the new columns through the DEFAULT clause.
                    db.execSQL("ALTER TABLE mailstate_info ADD COLUMN irm INTEGER DEFAULT 0 ");
                    db.execSQL("ALTER TABLE mailstate_info ADD COLUMN irmDeleted INTEGER DEFAULT 0 ");
                } catch (SQLException e2) {
                    SAEmailNotiLogs.LogW(TAG, "Exception upgrading Email.NsYnC.db from 3 to 4 " + e2);
                }
            }
        }
    }

    static {
        // The /# pattern matches only a numeric segment, so a non-numeric id gives NO_MATCH.
        sUriMatcher.addURI(SAEmailNSyncInfo.AUTHORITY, SAEmailNSyncInfo.Notification.PATH, URI_NOTIFICATION_ROW_ALL);
        sUriMatcher.addURI(SAEmailNSyncInfo.AUTHORITY, SAEmailNSyncInfo.Notification.PATH + "/#", URI_NOTIFICATION_ROW_ONE);
        sUriMatcher.addURI(SAEmailNSyncInfo.AUTHORITY, SAEmailNsyncAlertInfo.PATH, URI_ALERT_ROW_ALL);
        sUriMatcher.addURI(SAEmailNSyncInfo.AUTHORITY, SAEmailNsyncAlertInfo.PATH + "/#", URI_ALERT_ROW_ONE);
        sUriMatcher.addURI(SAEmailNSyncInfo.AUTHORITY, SAEmailPendingQueueInfo.PATH, URI_PENDING_QUEUE_ROW_ALL);
        sUriMatcher.addURI(SAEmailNSyncInfo.AUTHORITY, SAEmailPendingQueueInfo.PATH + "/#", URI_PENDING_QUEUE_ROW_ONE);
        sUriMatcher.addURI(SAEmailNSyncInfo.AUTHORITY, SAEmailStateInfo.PATH, URI_SYNC_ROW_ALL);
        sUriMatcher.addURI(SAEmailNSyncInfo.AUTHORITY, SAEmailStateInfo.PATH + "/#", URI_SYNC_ROW_ONE);
    }

    public boolean onCreate() {
        if (!SAEmailNotiLogs.DEBUG) {
            return false;
        }
        SAEmailNotiLogs.LogI(TAG, "onCreate() - 1");
        // Building the helper does not open the file; the database is opened on the first
        // getWritableDatabase call.
        this.mHelper = new NSyncDBHelper(getContext());
        return true;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        switch (sUriMatcher.match(uri)) {
            case URI_NOTIFICATION_ROW_ALL /*33408*/:
                queryBuilder.setTables("infos_notification");
                break;
            case URI_NOTIFICATION_ROW_ONE /*33409*/:
                queryBuilder.setTables("infos_notification");
                // appendWhere is ANDed with the caller's selection, so selection narrows the
                // single row and cannot widen it.
                queryBuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            case URI_ALERT_ROW_ALL /*33410*/:
            case URI_ALERT_ROW_ONE /*33411*/:
                queryBuilder.setTables("alert_notification");
                break;
            case URI_PENDING_QUEUE_ROW_ALL /*33412*/:
            case URI_PENDING_QUEUE_ROW_ONE /*33413*/:
                queryBuilder.setTables("pending_queue");
                break;
            case URI_SYNC_ROW_ALL /*33414*/:
            case URI_SYNC_ROW_ONE /*33415*/:
                queryBuilder.setTables("mailstate_info");
                break;
            default:
                throw new IllegalArgumentException("Wrong URI:" + uri);
        }
        // A writable handle is used even for reads, so the first query can also create or upgrade
        // the database; groupBy and having are not used.
        Cursor c = queryBuilder.query(this.mHelper.getWritableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
        if (c != null) {
            // Ties the cursor to the request URI, so a later notifyChange from insert, update or
            // delete on that URI can signal its observers.
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }

    /**
     * Picks the table and its base content URI, inserts the row and returns base URI plus row id;
     * for example, row id 7 gives CONTENT_URI/7, and that URI is notified.
     */
    public Uri insert(Uri uri, ContentValues values) {
        Uri result = null;
        try {
            String table;
            switch (sUriMatcher.match(uri)) {
                case URI_NOTIFICATION_ROW_ALL /*33408*/:
                case URI_NOTIFICATION_ROW_ONE /*33409*/:
                    result = SAEmailNSyncInfo.Notification.CONTENT_URI;
                    table = "infos_notification";
                    break;
                case URI_ALERT_ROW_ALL /*33410*/:
                case URI_ALERT_ROW_ONE /*33411*/:
                    result = SAEmailNsyncAlertInfo.CONTENT_URI;
                    table = "alert_notification";
                    break;
                case URI_PENDING_QUEUE_ROW_ALL /*33412*/:
                case URI_PENDING_QUEUE_ROW_ONE /*33413*/:
                    result = SAEmailPendingQueueInfo.CONTENT_URI;
                    table = "pending_queue";
                    break;
                case URI_SYNC_ROW_ALL /*33414*/:
                case URI_SYNC_ROW_ONE /*33415*/:
                    result = SAEmailStateInfo.CONTENT_URI;
                    table = "mailstate_info";
                    break;
                default:
                    throw new IllegalArgumentException("Wrong URI:" + uri);
            }
            SQLiteDatabase wdb = this.mHelper.getWritableDatabase();
            if (wdb != null) {
                try {
                    long id = wdb.insert(table, null, values);
                    // SQLiteDatabase.insert returns -1 when the row is not written, so only a
                    // positive id counts as success.
                    if (id > 0) {
                        Uri newUri = ContentUris.withAppendedId(result, id);
                        getContext().getContentResolver().notifyChange(newUri, null);
                        return newUri;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // This SQLException is caught by the outer handler, so after a failed insert the
            // caller gets the table's base URI; an unmatched URI leaves result null, so null is
            // returned.
            throw new SQLException("Failed to insert row into " + uri);
        } catch (Exception e2) {
            e2.printStackTrace();
            return result;
        }
    }

    /**
     * Returns the number of rows changed; if any exception is thrown, it is printed and the count
     * is left as it was when the exception occurred.
     */
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        int count = 0;
        SQLiteDatabase wdb = this.mHelper.getWritableDatabase();
        if (wdb != null) {
            try {
                switch (sUriMatcher.match(uri)) {
                    case URI_NOTIFICATION_ROW_ALL /*33408*/:
                        count = wdb.update("infos_notification", values, where, whereArgs);
                        break;
                    case URI_NOTIFICATION_ROW_ONE /*33409*/:
                        String idStr = uri.getPathSegments().get(1);
                        // The path id is combined with the caller's filter: id 5 with where
                        // "check_status=0" gives "_id=5 AND (check_status=0)", and an empty where
                        // gives just "_id=5"; the parentheses keep an OR inside where from
                        // escaping the id test.
                        count = wdb.update("infos_notification", values, "_id=" + idStr + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
                        break;
                    case URI_ALERT_ROW_ALL /*33410*/:
                    case URI_ALERT_ROW_ONE /*33411*/:
                        // The other tables apply only the caller's where, whether or not the URI
                        // carries an id.
                        count = wdb.update("alert_notification", values, where, whereArgs);
                        break;
                    case URI_PENDING_QUEUE_ROW_ALL /*33412*/:
                    case URI_PENDING_QUEUE_ROW_ONE /*33413*/:
                        count = wdb.update("pending_queue", values, where, whereArgs);
                        break;
                    case URI_SYNC_ROW_ALL /*33414*/:
                    case URI_SYNC_ROW_ONE /*33415*/:
                        count = wdb.update("mailstate_info", values, where, whereArgs);
                        break;
                    default:
                        throw new IllegalArgumentException("Wrong URI:" + uri);
                }
                if (count > 0) {
                    // Observers are notified only when rows actually changed.
                    getContext().getContentResolver().notifyChange(uri, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    /**
     * Mirrors update: notification and alert single-row URIs add the id test, while pending_queue
     * and mailstate_info use only the caller's where; a count above zero triggers a change
     * notification.
     */
    public int delete(Uri uri, String where, String[] whereArgs) {
        int count = 0;
        SQLiteDatabase db = this.mHelper.getWritableDatabase();
        if (db != null) {
            try {
                String idStr;
                switch (sUriMatcher.match(uri)) {
                    case URI_NOTIFICATION_ROW_ALL /*33408*/:
                        count = db.delete("infos_notification", where, whereArgs);
                        break;
                    case URI_NOTIFICATION_ROW_ONE /*33409*/:
                        idStr = uri.getPathSegments().get(1);
                        count = db.delete("infos_notification", "_id=" + idStr + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
                        break;
                    case URI_ALERT_ROW_ALL /*33410*/:
                        count = db.delete("alert_notification", where, whereArgs);
                        break;
                    case URI_ALERT_ROW_ONE /*33411*/:
                        idStr = uri.getPathSegments().get(1);
                        count = db.delete("alert_notification", "_id=" + idStr + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
                        break;
                    case URI_PENDING_QUEUE_ROW_ALL /*33412*/:
                    case URI_PENDING_QUEUE_ROW_ONE /*33413*/:
                        count = db.delete("pending_queue", where, whereArgs);
                        break;
                    case URI_SYNC_ROW_ALL /*33414*/:
                    case URI_SYNC_ROW_ONE /*33415*/:
                        count = db.delete("mailstate_info", where, whereArgs);
                        break;
                    default:
                        throw new IllegalArgumentException("Wrong URI:" + uri);
                }
                if (count > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    /**
     * MIME types are defined only for notification URIs; every other URI throws
     * IllegalArgumentException.
     */
    public String getType(Uri uri) {
        switch (sUriMatcher.match(uri)) {
            case URI_NOTIFICATION_ROW_ALL /*33408*/:
                return SAEmailNSyncInfo.Notification.MIME_ROW_ALL;
            case URI_NOTIFICATION_ROW_ONE /*33409*/:
                return SAEmailNSyncInfo.Notification.MIME_ROW_ONE;
            default:
                throw new IllegalArgumentException("Wrong URI:" + uri);
        }
    }
}
