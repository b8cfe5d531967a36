/*
 * Stores and retrieves notification records, per-app metadata and cached images, combining a
 * SQLite database with a DBMemory store shared by every instance. Notifications with source 5 are
 * kept only in DBMemory and the others in the SQLite notification table; many lookups ask DBMemory
 * first and then either merge in SQLite rows or skip SQLite when DBMemory answered. Every SQLite
 * access first takes a static one-permit semaphore through getWritableLock or getReadableLock, and
 * must then call releaseLock, which closes the handle and frees the permit. Each SQLite
 * notification gets an ns_id derived from its row id, and later lookups, status updates and
 * deletes use that ns_id as the sequence number.
 */
package com.samsung.accessory.goproviders.sanotificationservice.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.samsung.accessory.goproviders.sanotificationservice.SANotificationServiceRichProvider;
import com.samsung.accessory.goproviders.sanotificationservice.define.Constants;
import com.samsung.accessory.goproviders.sanotificationservice.others.AppData;
import com.samsung.accessory.goproviders.sanotificationservice.others.NotificationUnit;
import com.samsung.accessory.goproviders.sanotificationservice.util.CommonUtil;
import com.samsung.accessory.goproviders.sanotificationservice.util.HMinterface;
import com.samsung.accessory.goproviders.sanotificationservice.util.NSLog;
import com.samsung.android.hostmanager.aidl.NotificationApp;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An SQLiteOpenHelper at schema version 8 whose file name is passed in by the caller. The
 * semaphore and the DBMemory store are static, so every DBProvider instance in the process shares
 * them.
 */
public class DBProvider extends SQLiteOpenHelper {
    private static final String TAG = "DBProvider";
    private static final String DATABASE_NAME = "notificationManager.db";
    private static final String DATABASE_NAME_LEGACY = "notificationManager";
    private static final int DATABASE_VERSION = 8;
    /**
     * 7 days × 86,400,000 ms per day; deleteExpiredImage subtracts this from the current time to
     * get the oldest image time it keeps.
     */
    private static final long EXPIRY_TIME = 604800000L; // 7days millisecond

    /**
     * 256 × 1024 = 262,144; row ids above this wrap into the range before they are stored as
     * ns_id.
     */
    private static final int B3_SEQUENCE_NUMBER_RANGE = 256 * 1024;
    /**
     * Holds the ns_id computed by the most recent addNotification on this instance;
     * addNotification returns it.
     */
    private int incrementalId = 0;

    /**
     * Static, so it is created by the first constructor and shared by all instances until
     * closeMemoryDbLock sets it back to null.
     */
    private static DBMemory mDBMemory = null;
    /**
     * One fair permit, so reads and writes to SQLite are serialized across all instances and
     * waiting threads are served in arrival order. The semaphore is not reentrant: a thread
     * holding the permit that asks for it again blocks forever.
     */
    private static final Semaphore providerDbLock = new Semaphore(1, true);
    /**
     * Guards the check-then-create of mDBMemory so two constructors racing on different threads
     * build only one DBMemory.
     */
    private static final Object lock = new Object();

    public DBProvider(Context context, String name) {
        super(context, name, null, DATABASE_VERSION);
        // Creates DBMemory only if it does not exist yet; a later constructor reuses it, and it is
        // rebuilt after closeMemoryDbLock has cleared it.
        synchronized(lock) {
            if (mDBMemory == null) {
                mDBMemory = new DBMemory(context);
            }
        }
    }

    /**
     * Returns the legacy name without the ".db" suffix, not DATABASE_NAME; both log lines are
     * written on every call.
     */
    public static String getDBName() {
        NSLog.e(TAG,"getDBName - GearFit2");
        NSLog.e(TAG,"getDBName - notificationManager");
        return DATABASE_NAME_LEGACY;

    }

    /**
     * Acquires the shared permit and opens a writable handle. On interruption it returns null
     * without holding the permit; if opening fails it frees the permit and returns null. Any
     * non-null result must be passed to releaseLock.
     */
    SQLiteDatabase getWritableLock() {
        SQLiteDatabase db = null;
        try {
            // Blocks until no other thread holds an open handle.
            providerDbLock.acquire();
        } catch (InterruptedException e) {
            NSLog.e(TAG, "Error in locking in getWritableLock");
            e.printStackTrace();
            return null;
        }

        try {
            db = this.getWritableDatabase();
        } catch (Exception e) {
            NSLog.e(TAG, "Error in opening db in getWritableLock");
            // Frees the permit here because the caller sees null and will not call releaseLock.
            providerDbLock.release();
        }

        return db;
    }
    /**
     * Same contract as getWritableLock but opens with getReadableDatabase; it uses the same single
     * permit, so readers also exclude each other and writers.
     */
    SQLiteDatabase getReadableLock() {
        SQLiteDatabase db = null;
        try {
            providerDbLock.acquire();
        } catch (InterruptedException e) {
            NSLog.e(TAG, "Error in locking in getReadableLock");
            e.printStackTrace();
            return null;
        }
        try {
            db = this.getReadableDatabase();
        } catch (Exception e) {
            NSLog.e(TAG, "Error in opening db in getReadableLock");
            providerDbLock.release();
        }
        return db;
    }

    /**
     * Forwards to DBMemory only; SQLite rows are not printed.
     */
    public void printRecords(PrintWriter writer) {
        if (mDBMemory != null) {
            NSLog.e(TAG, "printRecords");
            mDBMemory.printRecords(writer);
        }
    }

    /**
     * Closes the handle before freeing the permit, so every locked section reopens the database.
     * Callers run this in finally so an exception cannot leave the permit held.
     */
    void releaseLock(SQLiteDatabase db) {
        db.close();
        providerDbLock.release();
    }

    /**
     * Releases DBMemory's resources and clears the shared reference. Any method that uses
     * mDBMemory needs a new DBProvider to be constructed after this call.
     */
    public void closeMemoryDbLock() {
        NSLog.i(TAG, "Close memoryDB writable lock");
        mDBMemory.releaseDb();
        mDBMemory = null;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Builds the five tables from the statements in DBTables.
        NSLog.i(TAG, "onCreate");
        db.execSQL(DBTables.TABLE_NOTIFICATION.getCreateString());
        db.execSQL(DBTables.TABLE_APPDATA.getCreateString());
        db.execSQL(DBTables.TABLE_RICH_NOTIFICATION_DYNAMIC_IMAGE.getCreateString());
        db.execSQL(DBTables.TABLE_RICH_NOTIFICATION_STATIC_IMAGE.getCreateString());
        db.execSQL(DBTables.TABLE_IMAGE_CACHE.getCreateString());
        NSLog.i(TAG, "onCreate Complete");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Just delete the existing database and create one from scratch
        NSLog.i(TAG, "onUpgrade");
        // Drops all five tables and rebuilds them, so every stored notification, app record and
        // cached image is discarded on any version change.
        db.execSQL("DROP TABLE IF EXISTS SANotificationServiceNotificationStatusDBProvider");
        db.execSQL("DROP TABLE IF EXISTS NotificationAppDataDBProvider");
        db.execSQL("DROP TABLE IF EXISTS RichNotificationCacheImageDBProvider");
        db.execSQL("DROP TABLE IF EXISTS RichNotificationStaticCachedImageDBProvider");
        db.execSQL("DROP TABLE IF EXISTS NotificationImageCacheDBProvider");
        onCreate(db);
    }

    /**
     * Stores a notification and returns its ns_id. Source 5 goes to DBMemory, which supplies the
     * id. Other sources are inserted into SQLite, then the row is updated with an ns_id derived
     * from the row id.
     */
    public int addNotification(NotificationUnit noti) {
        int resultId = -1;
        if (noti.getSource() == 5) {
            resultId = mDBMemory.addNotification(noti);
        } else {
            // For sources other than 7, any earlier rows with the same window id are removed first
            // so that the window id maps to one stored notification. This runs before taking the
            // lock because deleteNotificationByWindowId takes the same non-reentrant permit
            // itself.
            if(noti.getSource() != 7) {
                deleteNotificationByWindowId(noti.getWindowID());
            }

            SQLiteDatabase db = getWritableLock();
            if(db == null) {
                NSLog.e(TAG,"Error getting DB in addNotification");
                return -1;
            }

            try {
                ContentValues values = new ContentValues();
                values.put("notification_id", noti.getNotificationID());
                values.put("applicationPackage", noti.getPackage());
                // Time is stored as text; createNotificationUnit and getNotificationsByPackageName
                // read it back with Long.parseLong.
                values.put("time", Long.toString(noti.getTime()));
                values.put("line1", noti.getLine1());
                values.put("line2", noti.getLine2());

                values.put("thumbnailUrl", "");
                values.put("tag", noti.getTag());
                values.put("urgentFlag", noti.getUrgentStatus());
                values.put("source", noti.getSource());
                // Placeholder; the real ns_id depends on the row id, which is known only after the
                // insert.
                values.put("ns_id", 0);
                values.put("window_id", noti.getWindowID());
                values.put("color", noti.getColor());

                //  add Extra bundles in DB as a JSON
                String jsonString = noti.getJsonString();
                // A null or empty JSON string leaves bundleBlob and rich_uuid unset; the row is
                // still inserted.
                if (jsonString == null || jsonString.isEmpty()) {
                    NSLog.i(TAG, "Can't add extra bundles");
                } else {
                    // Parsed only to read "uuid" into rich_uuid; the raw string is what gets
                    // stored. Malformed JSON throws here, before the insert, so no row is written
                    // and the exception is caught below.
                    JSONObject jsonObject = new JSONObject(jsonString);
                    values.put("bundleBlob", jsonString);
                    if(jsonObject.has("uuid")) {
                        values.put("rich_uuid", jsonObject.getString("uuid"));
                    }
                }
                // New rows start at status 0; updateNotificationStatus changes it later.
                values.put("status", 0);

                // Inserting Row
                long id = db.insert("SANotificationServiceNotificationStatusDBProvider", null, values);
                // Row ids up to 262,144 are used as they are; larger ones wrap. For example, row
                // id 300,000 gives 300,000 − 262,144 = 37,856. Row id 262,144 is not greater than
                // the range, so it stays 262,144. A failed insert returns −1, which becomes the
                // ns_id.
                if (id > B3_SEQUENCE_NUMBER_RANGE) {
                    this.incrementalId = (int) (id % B3_SEQUENCE_NUMBER_RANGE);
                } else {
                    this.incrementalId = (int) id;
                }
                ContentValues updatevalues = new ContentValues();
                updatevalues.put("ns_id", this.incrementalId);
                // Source-7 rows skip the window-id delete above, so the ns_id is appended to keep
                // their window ids distinct; window id "w1" with ns_id 42 becomes "w1#42".
                if (noti.getSource() == 7) {
                    updatevalues.put("window_id", noti.getWindowID() + "#" + this.incrementalId);
                }
                // Matches on the full row id, not the wrapped value, so the update lands on the
                // row just inserted.
                db.update("SANotificationServiceNotificationStatusDBProvider", updatevalues, "id = ?", new String[] {String.valueOf(id)});

            } catch (Exception e) {
                e.printStackTrace();
                NSLog.e(TAG, "error : " + e.toString());
            } finally {
                // Set in finally so the lock is released and an id is returned even when the
                // insert or the update throws.
                resultId = this.incrementalId;
                releaseLock(db);
            }
        }
        NSLog.i( TAG, "incremental ID:" + resultId );
        return resultId;
    }

    /**
     * Deletes all notifications stored with the given window id.
     * @param windowId the window id.
     */
    public int  deleteNotificationByWindowId(String windowId) {
        int deleteCount = 0;
        // Null or empty window ids return 0 without taking the lock.
        if(windowId == null || windowId.isEmpty()){
           NSLog.e(TAG, "deleteNotificationByWindowId() windowId is empty");
           return deleteCount;
        }

        SQLiteDatabase db =  getWritableLock();
        if(db == null) {
            NSLog.e(TAG,"Error getting DB in deleteNotificationByWindowId");
            return deleteCount;
        }

        try {
            // Returns the number of rows removed; all rows with that window id go, not just the
            // first.
            deleteCount = db.delete("SANotificationServiceNotificationStatusDBProvider",
                                    "window_id=?",
                                    new String[] { windowId });
        } catch(Exception e) {
            NSLog.e(TAG, e.getMessage());
        } finally {
            releaseLock(db);
        }

        NSLog.i(TAG, "deleteNotificationByWindowId windowId =" + windowId
                        + "  - deleteCount : " + deleteCount);
        return deleteCount;
    }

    /**
     * Looks up the app through HMinterface and does nothing if no app is known for the id.
     * DBMemory is always cleared for the app's package and user.
     */
    public void deleteNotificationbyAppId(int appId) {
        NotificationApp app = HMinterface.getInstance().getNotificationAppByAppId(appId);
        if (app != null) {
            mDBMemory.deleteNotificationByPackageName(app.getPackageName(), app.getUserId());
            // For a user id above 0 only DBMemory is cleared; the SQLite rows are keyed by package
            // alone and are deleted only for user id 0 or below.
            if (app.getUserId() > 0) return;
            SQLiteDatabase db = getWritableLock();
            if(db == null) {
                NSLog.e(TAG,"Error getting DB in deleteNotificationbyAppId");
                return;
            }
            try {
                db.delete("SANotificationServiceNotificationStatusDBProvider",
                        "applicationPackage=?",
                        new String[] {app.getPackageName()});
            } catch(Exception e) {
                NSLog.e(TAG, e.getMessage());
            } finally {
                releaseLock(db);
            }
        }
    }

    /**
     * Inserts one row per call and does not check for an existing row with the same app and device
     * ids.
     */
    public void addAppDataInfo(String appId, String packageName, String thumbnail, int protoVersion, String deviceId) {
        SQLiteDatabase db = getWritableLock();
        if (db == null) {
            NSLog.e(TAG, "Error getting DB in addAppDataInfo");
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("app_id", appId);
            values.put("package_name", packageName);
            values.put("thumbnail", thumbnail);
            values.put("proto_version", protoVersion);
            values.put("device_id", deviceId);
            NSLog.i(TAG, "Inserting Row in TABLE_NOTIFICATION_APPDATA");
            db.insert("NotificationAppDataDBProvider", null, values);
        } catch (Exception e) {
            e.printStackTrace();
            NSLog.i(TAG, "error : " + e.toString());
        } finally {
            releaseLock(db);
        }
    }

    /**
     * Returns the first row matching both ids as an AppData, or null when there is no match, the
     * lock fails, or proto_version does not parse as an integer.
     */
    public AppData getAppDataObjectByAppIDAndDevID(String appID, String deviceID) {
        AppData data = null;
        SQLiteDatabase db = getReadableLock();
        if (db == null) {
            NSLog.e(TAG, "Error getting DB in getAppDataObjectByAppIDAndDevID");
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = db.query("NotificationAppDataDBProvider",
                    new String[] { "id", "app_id", "package_name",
                            "thumbnail", "proto_version", "device_id" },
                    "app_id=? AND device_id=?",
                    new String[] {appID, deviceID}, null, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                // Columns 1, 2, 4 and 5 follow the projection order above: app_id, package_name,
                // proto_version and device_id. The thumbnail is not carried over.
                data = new AppData(cursor.getString(1), cursor.getString(2),
                        Integer.parseInt(cursor.getString(4)), cursor.getString(5));
            }
        } catch (Exception e) {
            NSLog.e(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            releaseLock(db);
        }
        return data;
    }

    /**
     * Reads from DBMemory only; SQLite rows have no user id here.
     */
    public List<NotificationUnit> getNotificationByUserId(int userId){
        return mDBMemory.getNotificationByUserId(userId);
    }

    /**
     * Checks DBMemory first and marks a hit as source 5 before returning it. Otherwise it returns
     * the first SQLite row whose ns_id equals dbId, or null.
     */
    public NotificationUnit getNotificationByDBID(int dbId) {
        NotificationUnit notificationUnit = mDBMemory.getNotificationByDBID(dbId);
        if(notificationUnit != null) {
            notificationUnit.setSource(5);
            return notificationUnit;
        }

        SQLiteDatabase db = getReadableLock();
        if(db == null) {
            NSLog.e(TAG,"Error getting DB in getNotificationByDBID");
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = db.query(
                    "SANotificationServiceNotificationStatusDBProvider",
                    null,
                    "ns_id=?",
                    new String[] { String.valueOf(dbId) },
                    null, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    try {
                        notificationUnit = createNotificationUnit(cursor);
                    } catch (Exception e) {
                        NSLog.i(TAG, "DB Error");
                    }
                    // This return still runs the finally block, so the cursor is closed and the
                    // lock released. A row that fails to convert returns null.
                    return notificationUnit;
                }
            }
        } catch (Exception e) {
            NSLog.i(TAG, "DB error 209" + e.getMessage());
        } finally {
            if(cursor != null)
                cursor.close();
            releaseLock(db);
        }
        return null;
    }

    /**
     * Reads the "versionCode" integer from the bundle JSON of the row with this ns_id. The result
     * is 0 when no row matches, the lock fails, or the JSON is missing or lacks that key, because
     * getInt then throws and the catch leaves the default.
     */
    public int getVersionCode(int dbId) {
        int versionCode = 0;
        SQLiteDatabase db = getWritableLock();
        if(db == null) {
            NSLog.e(TAG,"Error getting DB in deleteNotificationbySequenceNumber");
            return 0;
        }
        Cursor cursor = null;
        try {
            cursor = db.query(
                    "SANotificationServiceNotificationStatusDBProvider",
                    null,
                    "ns_id=?",
                    new String[] { String.valueOf(dbId) },
                    null, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    NotificationUnit notificationUnit = createNotificationUnit(cursor);

                    String jsonString1 =  notificationUnit.getJsonString();
                    NSLog.i(TAG, "jsonStr1:---" + jsonString1);

                    JSONObject jsonObject = new JSONObject(jsonString1);
                    versionCode = jsonObject.getInt("versionCode");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            NSLog.e(TAG, e.getMessage());
        } finally {
            if(cursor != null)
                cursor.close();
            releaseLock(db);
        }
        NSLog.i(TAG, "version-- "+versionCode);
        return versionCode;
    }

    public List<Integer> getDBIDByNotificationIDAndPackage(int notiID, String packageName) {
        // Starts from DBMemory's matches and appends SQLite ns_ids to the same list, so the result
        // can hold ids from both stores. It returns null only when the SQLite lock fails.
        List<Integer> dbIdList = mDBMemory.getDBIDByNotificationIDAndPackage(notiID, packageName);
        SQLiteDatabase db = getReadableLock();
        if(db == null) {
            NSLog.e(TAG,"Error getting DB in getDBIDByNotificationIDAndPackage");
            return null;
        }

        Cursor cursor = null;
        try {
            cursor = db.query(
                    "SANotificationServiceNotificationStatusDBProvider",
                    new String[] { "ns_id"},
                    "notification_id=? AND applicationPackage=?",
                    new String[] { String.valueOf(notiID), packageName},
                    null, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        int nsId = cursor.getInt(0);
                        dbIdList.add(nsId);
                    } while(cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            NSLog.e(TAG, e.getMessage());
        } finally {
            if(cursor != null)
                cursor.close();
            releaseLock(db);
        }
        return dbIdList;
    }

	public NotificationUnit getNotificationbyWindowId(String windowId) {
		// Returns DBMemory's match when there is one; otherwise the first SQLite row with that
		// exact window id, or null.
		NotificationUnit noti = mDBMemory.getNotificationByWindowId(windowId);
       if(noti != null){
    	   return noti;
       }
       SQLiteDatabase db = getReadableLock();
       if(db == null) {
           NSLog.e(TAG,"Error getting DB in getDBIDByNotificationIDAndPackage");
           return null;
       }

       Cursor cursor = null;
       try {
           cursor = db.query(
                   "SANotificationServiceNotificationStatusDBProvider",
                   null,
                   "window_id=?",
                   new String[] { windowId},
                   null, null, null, null);

           if (cursor != null && cursor.getCount() > 0) {
               if (cursor.moveToFirst()) {
                   NotificationUnit notiUnit = createNotificationUnit(cursor);
                   return notiUnit;
               }
           }
       } catch (Exception e) {
           NSLog.e(TAG, e.getMessage());
       } finally {
           if(cursor != null)
               cursor.close();
           releaseLock(db);
       }
       return null;
	}

    /**
     * Collects the ns_id of every SQLite row whose rich_uuid and package both match. DBMemory is
     * not consulted, and null is returned only when the lock fails.
     */
    public List<Integer> getDBIDByUUIDAndPackage(String uuid, String packageName) {
        List<Integer> dbIdList = new ArrayList<Integer>();;
        SQLiteDatabase db = getReadableLock();
        if(db == null) {
            NSLog.e(TAG,"Error getting DB in getDBIDByUUIDAndPackage");
            return null;
        }

        Cursor cursor = null;
        try {
            cursor = db.query(
                    "SANotificationServiceNotificationStatusDBProvider",
                    new String[] { "ns_id"},
                    "rich_uuid=? AND applicationPackage=?",
                    new String[] { uuid, packageName},
                    null, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        int nsId = cursor.getInt(0);
                        dbIdList.add(nsId);
                    } while(cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            NSLog.e(TAG, e.getMessage());
        } finally {
            if(cursor != null)
                cursor.close();
            releaseLock(db);
        }
        return dbIdList;
    }

    public List<NotificationUnit> getNotificationsByPackageName(String packageName, int userId) {
        List<NotificationUnit> notificationList = mDBMemory.getNotificationsByPackageName(packageName, userId);
        // Users other than 0 get DBMemory results only, matching deleteNotificationbyAppId where
        // SQLite rows are handled only for user 0.
        if(userId > 0) return  notificationList;
        SQLiteDatabase db = getReadableLock();
        if(db == null) {
            NSLog.e(TAG,"Error getting DB in getNotificationByDBID");
            return notificationList;
        }
        Cursor cursor = null;
        try {
            // This projection keeps positions 1–12 in the same order that createNotificationUnit
            // reads from a full row, so the indexes below refer to the same fields. Position 6,
            // thumbnailUrl, is fetched but unused.
            cursor = db.query("SANotificationServiceNotificationStatusDBProvider",
                    new String[] { "id", "notification_id",
                                    "applicationPackage", "time",
                                    "line1", "line2",
                                    "thumbnailUrl", "tag",
                                    "urgentFlag", "status",
                                    "source", "bundleBlob",
                                    "ns_id" },
                    "applicationPackage=?", new String[] {
                            packageName }, null, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        try {
                            // Each row is built inside its own try, so a row that fails to convert
                            // is skipped while later rows are still read.
                            NotificationUnit notiUnit = new NotificationUnit(cursor.getInt(12),
                                    cursor.getInt(1),
                                    cursor.getString(2),
                                    Long.parseLong(cursor.getString(3)),
                                    cursor.getString(4),
                                    cursor.getString(5),
                                    cursor.getString(7),
                                    cursor.getInt(8),
                                    cursor.getInt(10),
                                    cursor.getString(11));
                            // Status is set separately because the constructor takes no status
                            // argument.
                            notiUnit.setStatus(cursor.getInt(9));
                            notificationList.add(notiUnit);
                        } catch (Exception e) {
                            NSLog.i(TAG, "DB Error");
                        }
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            NSLog.i(TAG, "DB error 209" + e.getMessage());
        } finally {
            if(cursor != null)
                cursor.close();
            releaseLock(db);
        }
        return notificationList;
    }

    /**
     * Returns the rich_uuid of every source-7 SQLite row for the package; rows stored without a
     * uuid contribute null entries.
     */
    public ArrayList<String> getNotificationByPackageNameOfV2(String packageName) {
        ArrayList<String> notiuuidList = new ArrayList<String>();

        SQLiteDatabase db = getReadableLock();
        if(db == null) {
            NSLog.e(TAG,"Error getting DB in getNotificationByPackageNameOfV2");
            return null;
        }

        Cursor cursor = null;
        try {
            cursor = db.query( "SANotificationServiceNotificationStatusDBProvider",
                    new String[] { "rich_uuid"},
                    "applicationPackage=? AND "
                            +"source=?",
                    new String[] { packageName, String.valueOf(7)},
                    null, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        String uuid = cursor.getString(0);
                        notiuuidList.add(uuid);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            NSLog.i(TAG, "DB error 209" + e.getMessage());
        } finally {
            if(cursor != null)
                cursor.close();
            releaseLock(db);
        }
        return notiuuidList;
    }

    /**
     * Scans every source-7 row of the package and keeps those whose bundle JSON names this
     * associated notification id and tag. The filter runs in Java because both values sit inside
     * the JSON blob.
     */
    public List<NotificationUnit> getRichNotiByAssociatedNotiIDPackageAndTag(int associatedNotiID, String packageName, String tag) {
        List<NotificationUnit> notiIDList = new ArrayList<NotificationUnit>();
        SQLiteDatabase db = getReadableLock();
        if(db == null) {
            NSLog.e(TAG,"Error getting DB in getRichNotiByAssociatedNotiIDPackageAndTag");
            return null;
        }

        Cursor cursor = null;
        try {
            String selectQuery = "SELECT  * FROM " +
                    "SANotificationServiceNotificationStatusDBProvider" +
                    " WHERE " +
                    "source" + "=?" + " AND " +
                    "applicationPackage" + "=?";

            cursor = db.rawQuery(selectQuery, new String[] {
                    String.valueOf(7),
                    packageName});

            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        // Position 11 of a full row, the same bundleBlob index
                        // createNotificationUnit uses. A row whose blob is null or fails to parse
                        // throws out of the loop into the catch, and the list gathered so far is
                        // returned.
                        String jsonString = cursor.getString(11);
                        JSONObject jsonObject = new JSONObject(jsonString);
                        int associatedId = -1;
                        // Marker used when the JSON has no tag key; such a row matches only a
                        // caller tag equal to this same string, and a null tag never matches
                        // because equals(null) is false.
                        String associatedTg = "#%_VALUE_NULL_%#";

                        if(jsonObject.has("ASSOCIATED_NOTI_ID")) {
                            associatedId = jsonObject.getInt("ASSOCIATED_NOTI_ID");
                        }

                        if(jsonObject.has("ASSOCIATED_NOTI_TAG")) {
                            associatedTg = jsonObject.getString("ASSOCIATED_NOTI_TAG");
                        }

                        if(associatedId == associatedNotiID && associatedTg.equals(tag)) {
                            NotificationUnit noti = createNotificationUnit(cursor);
                            notiIDList.add(noti);
                        }

                    } while(cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            NSLog.i(TAG, "error : " + e.toString());
            e.printStackTrace();
        } finally {
            if(cursor != null)
                cursor.close();
            releaseLock(db);
        }
        return notiIDList;
    }

    /**
     * Answered by DBMemory alone.
     */
    public int getMaxDbIdByPackageName(String pkgName) {
        return mDBMemory.getMaxDbIdByPackageName(pkgName);
    }

    public List<Integer> getDBIDByNotificationIDTagAndPackage(int notiID, String notiTag, String packageName) {
        // DBMemory matches come first, then SQLite ns_ids are appended to the same list.
        List<Integer> dbIdList = mDBMemory.getDBIDByNotificationIDTagAndPackage(notiID, notiTag, packageName);
        SQLiteDatabase db = getReadableLock();
        if(db == null) {
            NSLog.e(TAG,"Error getting DB in getDBIDByNotificationIDTagAndPackage");
            return null;
        }

        Cursor cursor = null;
        try {
            // A null tag switches to "tag IS NULL", because an SQL equality test never matches
            // NULL and a null bind argument cannot be used.
            cursor = db.query(
                    "SANotificationServiceNotificationStatusDBProvider",
                    new String[] { "ns_id"},
                    notiTag == null ? "notification_id=? AND tag IS NULL AND applicationPackage=?"
                            : "notification_id=? AND tag=? AND applicationPackage=?",
                    notiTag == null ? new String[] { String.valueOf(notiID), packageName }
                            : new String[] { String.valueOf(notiID),notiTag, packageName},
                    null, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        int nsId = cursor.getInt(0);
                        dbIdList.add(nsId);
                    } while(cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            NSLog.e(TAG, e.getMessage());
        } finally {
            if(cursor != null)
                cursor.close();
            releaseLock(db);
        }
        return dbIdList;
    }
    /**
     * Returns notifications whose sequence number is above seqNumber, from one store only. Source
     * 5 reads DBMemory; any other source reads SQLite rows with ns_id greater than seqNumber. A
     * failed lock gives an empty list.
     */
    public List<NotificationUnit> getNotificationsLargerThan(int source, int seqNumber) {

        List<NotificationUnit> notificationList = new ArrayList<NotificationUnit>();

        if(source == 5) {
            notificationList = mDBMemory.getNotificationsLargerThan(seqNumber);
            return notificationList;
        } else {
            SQLiteDatabase db = getReadableLock();
            if(db == null) {
                NSLog.e(TAG,"Error getting DB in getNotificationsLargerThan");
                return notificationList;
            }

            Cursor cursor = null;
            try {
                cursor = db.query(
                        "SANotificationServiceNotificationStatusDBProvider",
                        null,
                        "ns_id>?",
                        new String[] {String.valueOf(seqNumber)},
                        null, null, null, null);

                if (cursor != null && cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            NotificationUnit noti = createNotificationUnit(cursor);
                            notificationList.add(noti);
                        } while(cursor.moveToNext());
                    }
                }
            } catch (Exception e) {
                NSLog.i(TAG, "error : " + e.toString());
                e.printStackTrace();
            } finally {
                if(cursor != null)
                    cursor.close();
                releaseLock(db);
            }
            NSLog.i(TAG, "getNotificationsLargerThan with seqNumber " + seqNumber + "memory table notificationList : size = " + notificationList.size());
            return notificationList;
        }
    }

    public List<NotificationUnit> getSentNotifications() {
        // Fetches through the NotificationData singleton's provider rather than this instance; the
        // result is status-3 rows followed by status-4 rows.
        DBProvider dbProvider = NotificationData.getInstance().getDBProvider();
        List<NotificationUnit> notificationList = dbProvider.getNotificationsByStatus(
                3);

        notificationList.addAll(dbProvider.getNotificationsByStatus(
                4));

        return notificationList;
    }

    /**
     * Merges DBMemory's matches with all SQLite rows of the same status into one list. When the
     * lock fails, only the DBMemory part is returned.
     */
    public List<NotificationUnit> getNotificationsByStatus(int status) {
        List<NotificationUnit> notificationList = mDBMemory.getNotificationsByStatus(status);
        SQLiteDatabase db = getReadableLock();
        if(db == null) {
            NSLog.e(TAG,"Error getting DB in getNotificationsLargerThan");
            return notificationList;
        }

        Cursor cursor = null;
        try {
            cursor = db.query(
                    "SANotificationServiceNotificationStatusDBProvider",
                    null,
                    "status=?",
                    new String[] {String.valueOf(status)},
                    null, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        NotificationUnit noti = createNotificationUnit(cursor);
                        notificationList.add(noti);
                    } while(cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            NSLog.i(TAG, "error : " + e.toString());
            e.printStackTrace();
        } finally {
            if(cursor != null)
                cursor.close();
            releaseLock(db);
        }

        NSLog.i(TAG, "getNotificationsByStatus() : status = " +
                Constants.NotificationSyncStatus.toString(status) +
                " size = " + notificationList.size());
        return notificationList;
    }

    /**
     * Returns all SQLite rows followed by every DBMemory notification, with the latter marked
     * source 5. Null is returned only when the lock fails; a failure while reading rows keeps the
     * SQLite rows read so far.
     */
    public List<NotificationUnit> getAllNotifications() {
        List<NotificationUnit> notificationList = new ArrayList<NotificationUnit>();
        SQLiteDatabase db = getReadableLock();
        if(db == null) {
            NSLog.e(TAG,"Error getting DB in getAllNotifications");
            return null;
        }

        Cursor cursor = null;
        try {
            // Select All Query
            String selectQuery = "SELECT  * FROM " + "SANotificationServiceNotificationStatusDBProvider";

            cursor = db.rawQuery(selectQuery, null);

            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        NotificationUnit noti = createNotificationUnit(cursor);
                        notificationList.add(noti);
                    } while(cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            NSLog.i(TAG, "error : " + e.toString());
            e.printStackTrace();
        } finally {
            if(cursor != null)
                cursor.close();
            releaseLock(db);
        }
        // A threshold of 0 fetches every DBMemory notification with a sequence number above 0.
        // This runs after releaseLock, so DBMemory is not accessed while the permit is held.
        List<NotificationUnit> notifications = mDBMemory.getNotificationsLargerThan(0);
        for(NotificationUnit noti : notifications){
            noti.setSource(5);
            notificationList.add(noti);
        }

        return notificationList;
    }

    /**
     * Maps a full notification row by position: 12 ns_id, 1 notification_id, 2 package, 3 time
     * text, 4–5 lines, 7 tag, 8 urgent flag, 9 status, 10 source, 11 bundle JSON, 14 window id, 15
     * color. Callers must query with all columns (a null projection or SELECT *) for these
     * positions to hold.
     */
    private NotificationUnit createNotificationUnit(Cursor cursor) {
        NotificationUnit noti = new NotificationUnit();
        // The sequence number callers see is the stored ns_id, not the row id at position 0.
        noti.setSequenceNumber(cursor.getInt(12));
        noti.setNotificationID(cursor.getInt(1));
        noti.setPackageName(cursor.getString(2));
        noti.setTime(Long.parseLong(cursor.getString(3)));
        noti.setLine1(cursor.getString(4));
        noti.setLine2(cursor.getString(5));
        // The pending intent is not stored, so rebuilt units always carry null here.
        noti.setPendingIntent(null);
        noti.setTag(cursor.getString(7));
        noti.setUrgentStatus(cursor.getInt(8));
        noti.setStatus(cursor.getInt(9));
        noti.setSource(cursor.getInt(10));
        noti.setJsonString(cursor.getString(11));
        noti.setWindowID(cursor.getString(14));
        noti.setColor(cursor.getInt(15));
        return noti;
    }

    /**
     * Reports whether the notification has reached status 3 or higher. Source 5 asks DBMemory;
     * other sources check for an SQLite row with its ns_id and a status of at least 3. A failed
     * lock gives false.
     */
    public boolean getSentInfoExists(NotificationUnit noti) {
        boolean resultFlag = false;
        if(noti.getSource() == 5) {
            resultFlag = mDBMemory.getSentInfoExists(noti.getSequenceNumber());
        } else {
            int seq_id = noti.getSequenceNumber();
            SQLiteDatabase db = getReadableLock();
            if(db == null) {
                NSLog.e(TAG,"Error getting DB in getSyncInfoExists");
                return false;
            }

            Cursor cursor = null;
            NSLog.i(TAG, "getSentInfoExists(" + seq_id + ")");
            try {
                cursor = db.query(
                        "SANotificationServiceNotificationStatusDBProvider",
                        new String[] { "id"},
                        "ns_id=? AND status>=?",
                        new String[] {String.valueOf(seq_id), String.valueOf(3)},
                        null, null, null, null);

                if (cursor != null && cursor.getCount() > 0) {
                    resultFlag = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                NSLog.i(TAG, "error : " + e.getMessage());
            } finally {
                if (cursor != null)
                    cursor.close();
                releaseLock(db);
            }
        }
        return resultFlag;
    }

    /**
     * Updates DBMemory first; if it changed at least one entry, SQLite is not touched. Otherwise
     * every SQLite row with that ns_id gets the new status.
     */
    public void updateNotificationStatus(int seq_id, int status) {
        int noti_update = mDBMemory.updateNotificationStatus(seq_id,status);
        if(noti_update > 0) return;

        SQLiteDatabase db = getWritableLock();
        if(db == null) {
            NSLog.e(TAG,"Error getting DB in updateNotificationStatus");
            return;
        }
        // Stays −1 in the log when the update throws, which distinguishes it from a successful
        // update that matched 0 rows.
        int updateResult = -1;
        try {

            ContentValues values = new ContentValues();
            values.put("status", status);
            updateResult = db.update("SANotificationServiceNotificationStatusDBProvider",
                    values, "ns_id = ?", new String[] {String.valueOf(seq_id)});

        } catch(Exception e) {
            NSLog.e(TAG, e.getMessage());
        } finally {
            releaseLock(db);
        }
        NSLog.i(TAG,"UpdateNotificationStatus [seq_id] : " + seq_id +
                        " [status] : " + Constants.NotificationSyncStatus.toString(status) +
                        " [success count] : " + updateResult);
    }

    /**
     * Same DBMemory-first order as updateNotificationStatus, but for the bundle JSON.
     */
    public void updateNotificationJsonString(int seq_id, String jsonString) {
        int noti_update = mDBMemory.updateNotificationJsonString(seq_id,jsonString);
        if(noti_update > 0) return;

        SQLiteDatabase db = getWritableLock();
        if(db == null) {
            NSLog.e(TAG,"Error getting DB in updateNotificationStatus");
            return;
        }
        NSLog.e(TAG, "updateNotificationBundle : " + seq_id);
        try {

            ContentValues values = new ContentValues();
            // With a null string the ContentValues stay empty and the update hits the catch, so
            // the row is left unchanged.
            if(jsonString == null) {
                NSLog.i(TAG, "Can't add extra bundles");
            } else {
                values.put("bundleBlob", jsonString);
            }
            db.update("SANotificationServiceNotificationStatusDBProvider",
                    values, "ns_id = ?", new String[] {String.valueOf(seq_id)});

        } catch(Exception e) {
            NSLog.e(TAG, e.getMessage());
        } finally {
            releaseLock(db);
        }
    }

    /**
     * Builds a map from sequence number to window id for one status, starting with DBMemory's
     * entries. When the lock fails it returns null, discarding the DBMemory part.
     */
    public HashMap<Integer, String> getSequencesByStatus(int status) {
        HashMap<Integer, String> seq_list = new HashMap<Integer, String>();
        seq_list.putAll(mDBMemory.getSequencesByStatus(status));
        SQLiteDatabase db = getReadableLock();
        if(db == null) {
            NSLog.e(TAG,"Error getting DB in getSequencesByStatus");
            return null;
        }

        Cursor cursor = null;
        try {
            cursor = db.query("SANotificationServiceNotificationStatusDBProvider",
                    new String[] {"ns_id", "window_id"},
                    "status=?", new String[] {String.valueOf(status)}, null, null, null, null);

            if (cursor != null &&cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        int seq_id = cursor.getInt(0);
                        String windowID = cursor.getString(1);
                        // Added after the DBMemory entries, so an SQLite row with the same ns_id
                        // replaces that entry's window id.
                        seq_list.put(seq_id, windowID);
                    } while(cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            NSLog.e(TAG, e.getMessage());
        } finally {
            if(cursor != null)
                cursor.close();
            releaseLock(db);
        }
        return seq_list;
    }

    /**
     * Deletes from DBMemory first; if that removed the entry, SQLite is not touched. Otherwise it
     * removes every SQLite row with this ns_id.
     */
    public void deleteNotificationbySequenceNumber(int sequenceNumber) {

        boolean seq_delete = mDBMemory.deleteNotificationbySequenceNumber(sequenceNumber);
        if(seq_delete) return;

        SQLiteDatabase db = getWritableLock();
        if(db == null) {
            NSLog.e(TAG,"Error getting DB in deleteNotificationbySequenceNumber");
            return;
        }

        int deleteCount = 0;
        try {
            deleteCount = db.delete("SANotificationServiceNotificationStatusDBProvider",
                    "ns_id = ?", new String[] {String.valueOf(sequenceNumber)});
        } catch(Exception e) {
            NSLog.e(TAG, e.getMessage());
        } finally {
            releaseLock(db);
        }
        NSLog.i(TAG, "deleteNotificationbySequenceNumber sequenceNumber =" + sequenceNumber +
                "  =deleteCount"+ deleteCount);
    }

    /**
     * Removes every app-data row for the package, for all devices.
     */
    public void deleteAppDatabyPackageName(String packageName) {
        SQLiteDatabase db = getWritableLock();
        if(db == null) {
            NSLog.e(TAG,"Error getting DB in deleteAppDatabyPackageName");
            return;
        }

        try {
            db.delete("NotificationAppDataDBProvider",
                    "package_name = ?",
                    new String[] { packageName });
        } catch (Exception e) {
            NSLog.e(TAG, e.getMessage());
        } finally {
            releaseLock(db);
        }
    }

    /**
     * Removes every app-data row registered for the device, for all apps.
     */
    public void deleteAppDatabyDeviceID(String deviceID) {
        SQLiteDatabase db = getWritableLock();
        if(db == null) {
            NSLog.e(TAG,"Error getting DB in deleteAppDatabyDeviceID");
            return;
        }

        try {
            db.delete("NotificationAppDataDBProvider",
                    "device_id = ?",
                    new String[] { deviceID });
        } catch (Exception e) {
            NSLog.e(TAG, e.getMessage());
        } finally {
            releaseLock(db);
        }
    }

    /**
     * Removes only the rows matching both the device and the app id.
     */
    public void deleteAppDatabyDeviceIDAndAppID(String deviceID, String appID) {

        SQLiteDatabase db = getWritableLock();
        if(db == null) {
            NSLog.e(TAG,"Error getting DB in deleteAppDatabyDeviceIDAndAppID");
            return;
        }
        try {
            db.delete("NotificationAppDataDBProvider",
                    "device_id = ? AND app_id=?",
                    new String[] { deviceID, appID });
        } catch (Exception e) {
            NSLog.e(TAG, e.getMessage());
        } finally {
            releaseLock(db);
        }
    }

    /**
     * Returns every app-data row, using the same column positions as
     * getAppDataObjectByAppIDAndDevID, which match the projection order there. A row with a
     * non-numeric proto_version throws out of the loop, leaving only the rows read before it.
     */
    public List<AppData> getAllAppData() {
        List<AppData> appDataList = new ArrayList<AppData>();
        SQLiteDatabase db = getReadableLock();
        if(db == null) {
            NSLog.e(TAG,"Error getting DB in getAllAppData");
            return null;
        }

        Cursor cursor = null;

        try {
            String selectQuery = "SELECT  * FROM " + "NotificationAppDataDBProvider";
            cursor = db.rawQuery(selectQuery, null);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        AppData data = new AppData(cursor.getString(1), cursor.getString(2),
                                Integer.parseInt(cursor.getString(4)),cursor.getString(5));
                        appDataList.add(data);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            NSLog.e(TAG, e.getMessage());
        } finally {
            if(cursor != null)
                cursor.close();
            releaseLock(db);
        }
        return appDataList;
    }

    /**
     * Counts SQLite rows by loading all of them and reading the cursor count, then adds DBMemory's
     * count. When the lock fails it returns −1 without asking DBMemory.
     */
    public int getNotificationsCount() {
        int count = 0;
        SQLiteDatabase db = getReadableLock();
        if(db == null) {
            NSLog.e(TAG,"Error getting DB in getNotificationsCount");
            return -1;
        }

        Cursor cursor = null;
        try {
            // Select All Query
            String selectQuery = "SELECT  * FROM " + "SANotificationServiceNotificationStatusDBProvider";
            cursor = db.rawQuery(selectQuery, null);
            if(cursor != null) {
                count = cursor.getCount();
            }
        } catch (Exception e) {
            NSLog.i(TAG, "getCount exception" + e.getMessage());
        } finally {
            if(cursor != null)
                cursor.close();
            releaseLock(db);
        }
        return count + mDBMemory.getNotificationsCount();
    }

    /**
     * Returns a stored image framed as one type byte, a 4-byte length from
     * CommonUtil.integerToByte, then the image bytes. For a 1,000-byte "jpg" image the result is
     * 1,005 bytes with first byte 1; any other image_type gets 0. It throws IllegalStateException
     * when no row is found or reading fails.
     */
    public byte[] getRichNotificationImage(Uri uri) {

        String table;
        String lookupColumn;

        int matchProvider = SANotificationServiceRichProvider.match(uri);
        // An unmatched uri is rejected before the lock is taken, so no permit is held when it
        // throws.
        if(matchProvider == -1){
            throw new IllegalArgumentException("Unknown uri : " + uri);
        }

        List<String> segment = uri.getPathSegments();
        // The last path segment is the lookup key for the chosen table.
        String idNum = segment.get(segment.size()-1);

        // Match value 3 reads the dynamic image table by its id column; every other matched value
        // reads the static table by SQLite's rowid.
        if (matchProvider == 3) {
            table = "RichNotificationCacheImageDBProvider";
            lookupColumn = "id";
        } else {
            table = "RichNotificationStaticCachedImageDBProvider";
            lookupColumn = "rowid";
        }

        SQLiteDatabase db = getReadableLock();
        if(db == null) {
            NSLog.e(TAG,"Error getting DB in getRichNotificationImage");
            return null;
        }

        Cursor cursor = null;
        try {
            cursor = db.query(table, null, lookupColumn + "=?", new String[] {idNum},
                    null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                byte[] bytes = cursor.getBlob(cursor.getColumnIndex(
                        "image"));
                String image_type = cursor.getString(cursor.getColumnIndex(
                        "image_type"));
                // Only the exact string "jpg" sets the type byte to 1; a null image_type throws
                // and ends in the IllegalStateException below.
                byte tdx_image_type = (byte) (image_type.equals("jpg") ? 1 : 0);
                byte[] tdx_image = new byte[bytes.length+5];
                tdx_image[0] = tdx_image_type;
                System.arraycopy(CommonUtil.integerToByte(bytes.length), 0, tdx_image, 1, 4);
                System.arraycopy(bytes, 0, tdx_image, 5, bytes.length);
                return tdx_image;
            }
        } catch (Exception e) {
            NSLog.e(TAG, e.getMessage());
        } finally {
            if(cursor != null)
                cursor.close();
            releaseLock(db);
        }

        // Reached after a cursor with no rows or after any caught exception, since neither path
        // returns inside the try.
        throw new IllegalStateException("No data for id " + idNum + " in " + table);
    }

    /**
     * Deletes expired rows from both rich image tables, static first, then dynamic.
     */
    public void checkRichNotificationImageDelete() {
        SQLiteDatabase db = getReadableLock();
        if(db == null) {
            NSLog.e(TAG,"Error getting DB in checkRichNotificationImageDelete");
            return;
        }

        try {
            // The cutoff is the current time in milliseconds written into the SQL text; rows whose
            // expiry_time is at or before it are deleted.
            int resultDeleteCache = db.delete("RichNotificationStaticCachedImageDBProvider",
                    "expiry_time"+"<="+Long.toString(System.currentTimeMillis()),
                    null);
            NSLog.i(TAG, "static deleteImageCacheDB Rseult : " + resultDeleteCache);

            resultDeleteCache = db.delete("RichNotificationCacheImageDBProvider",
                    "expiry_time"+"<="+Long.toString(System.currentTimeMillis()),
                    null);
            NSLog.i(TAG, "dynamic deleteImageCacheDB Rseult : " + resultDeleteCache);

        } catch (Exception e) {
            NSLog.e(TAG, e.getMessage());
        } finally {
            releaseLock(db);
        }
    }


    /**
     * Looks up an image by the last path segment of the uri as uri_id and frames it like
     * getRichNotificationImage, except the type byte is always 0. It throws IllegalStateException
     * when nothing is found and returns null only when the lock fails.
     */
    public byte[] getCachedImageByUri(Uri uri) {
        List<String> segment = uri.getPathSegments();
        String uriID = segment.get(segment.size()-1);
        SQLiteDatabase db = getReadableLock();
        if(db == null) {
            NSLog.e(TAG,"Error getting DB in getCachedImageByUri");
            return null;
        }

        Cursor cursor = null;
        try {
            cursor = db.query(
                    "NotificationImageCacheDBProvider",
                    new String[] { "image" },
                    "uri_id" + "=?",
                    new String[]{uriID}, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                byte[] result = cursor.getBlob(cursor.getColumnIndex("image"));
                NSLog.w(TAG, "Image URI : " + uriID + " image size : " + result.length);
                // One type byte plus a 4-byte length ahead of the image; a 2,000-byte image gives
                // 2,005 bytes.
                byte[] bytes = new byte[result.length + 1 + 4];
                bytes[0] = 0;
                System.arraycopy(CommonUtil.integerToByte(result.length), 0, bytes, 1, 4);
                System.arraycopy(result, 0, bytes, 5, result.length);
                return bytes;
            }
        } catch (Exception e) {
            NSLog.e(TAG, e.getMessage());
        } finally {
            if(cursor != null)
                cursor.close();
            releaseLock(db);
        }
        throw new IllegalStateException("No data for id " + uriID + " in image");
    }

    /**
     * Removes cached images older than seven days, measured from the time each row was stored by
     * addImageToCache.
     */
    public void deleteExpiredImage() {

        SQLiteDatabase db = getWritableLock();
        if(db == null) {
            NSLog.e(TAG,"Error getting DB in deleteExpiredImage");
            return;
        }

        try {
            long currentTime = System.currentTimeMillis();
            // For example, with a current time of 1,000,000,000,000 ms the cutoff is
            // 1,000,000,000,000 − 604,800,000 = 999,395,200,000, and rows with a smaller time are
            // deleted.
            int result = db.delete("NotificationImageCacheDBProvider",
                    "time" + " < ?", new String[] { Long.toString(currentTime - EXPIRY_TIME) });
            NSLog.i(TAG, "Deleted Expired Image, Number = " + result);
        } catch(Exception e) {
            NSLog.e(TAG, e.getMessage());
        } finally {
            releaseLock(db);
        }
    }

    /**
     * Returns the uri_id of an image cached under all five matching attributes, or −1 when none
     * matches or the lock fails. Only the first match is used; the number arguments are compared
     * as text binds.
     */
    public long isImageCached(String appID, String hashTag, int type, String title, int incremental_Id) {
        SQLiteDatabase db = getReadableLock();
        if(db == null) {
            NSLog.e(TAG,"Error getting DB in isImageCached");
            return -1;
        }

        long returnValue = -1;
        Cursor cursor = null;
        try {
            // addImageToCache gets no uri_id argument, so this value presumably comes from the
            // table definition; getCachedImageByUri later looks images up by it.
            cursor = db.query(
                    "NotificationImageCacheDBProvider",
                    new String[] { "uri_id" },
                    "app_id"+"=? AND "
                          + "hash" + "=? AND "
                          + "title" + "=? AND "
                          + "attribute_type" + "=? AND "
                          + "incremental_id" + "=?",
                    new String[] { appID, hashTag, title, Integer.toString(type), Integer.toString(incremental_Id)}, null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                returnValue = cursor.getLong(cursor.getColumnIndex("uri_id"));
            }
        } catch (Exception e) {
            NSLog.e(TAG, e.getMessage());
        } finally {
            if(cursor != null)
                cursor.close();
            releaseLock(db);
        }
        return returnValue;
    }

    public long addImageToCache(int incremental_id, String appId, int attributeType,
                                  String hash, byte[] image, String title) {
        long registerId = -1;

        // A null or empty image is refused before locking and gives −1.
        if(image == null || image.length == 0){
            NSLog.e(TAG, "addImageToCache image is null or empty.");
            return registerId;
        }

        SQLiteDatabase db = getWritableLock();
        if(db == null) {
            NSLog.e(TAG,"Error getting DB in addImageToCache");
            return registerId;
        }

        try {
            ContentValues values = new ContentValues(); // Content values
            values.put("incremental_id", incremental_id);
            values.put("app_id", appId);
            values.put("attribute_type", attributeType);
            values.put("hash", hash);
            values.put("title", title);
            values.put("image", image);
            values.put("time", System.currentTimeMillis());
            registerId = db.insert("NotificationImageCacheDBProvider", null, values);
            // Returning from the try still runs the finally block, so the lock is released; a
            // failed insert logs and returns −1.
            if (registerId != -1) {
                return registerId;
            } else {
                NSLog.i(TAG, "Failed to cache image");
            }
        } catch(Exception e) {
            NSLog.e(TAG, e.getMessage());
        } finally {
            releaseLock(db);
        }
        return registerId;
    }

    /**
     * Deletes every cached image stored under the app id, comparing against its decimal text.
     */
    public void deleteCachedImageByAppID(int appId) {

        SQLiteDatabase db = getWritableLock();
        if(db == null) {
            NSLog.e(TAG,"Error getting DB in deleteCachedImageByAppID");
            return;
        }
        int resultCount = 0;
        try
        {
            resultCount= db.delete("NotificationImageCacheDBProvider",
                                                   "app_id" + " =?",
                                                   new String[] { Integer.toString(appId) });

        } catch(Exception e) {
            NSLog.e(TAG, e.getMessage());
        } finally {
            releaseLock(db);
        }
        NSLog.i(TAG, "deleteCachedImageByAppID : " + resultCount);
    }

    /**
     * Deletes every cached image tied to one incremental id, the value addImageToCache stored
     * under incremental_id.
     */
    public void deleteCachedImageByIncrementalID(int incrementalID) {
        SQLiteDatabase db = getWritableLock();
        if(db == null) {
            NSLog.e(TAG,"Error getting DB in deleteCachedImageByAppID");
            return;
        }
        int resultCount = 0;
        try
        {
            resultCount= db.delete("NotificationImageCacheDBProvider",
                                                   "incremental_id" + " =?",
                                                   new String[] { Integer.toString(incrementalID) });

        } catch(Exception e) {
            NSLog.e(TAG, e.getMessage());
        } finally {
            releaseLock(db);
        }
        NSLog.i(TAG,"deleteCachedImageByIncrementalID: " + incrementalID + " deleteCount : " + resultCount );
    }

    /**
     * Duplicate detection is delegated entirely to DBMemory; SQLite rows are not checked.
     */
    public Boolean checkDuplicationNotification(NotificationUnit noti) {
        return mDBMemory.checkDuplicationNotification(noti);
    }

    /**
     * Clears only DBMemory; SQLite tables and the image caches are left as they are.
     */
    public void clearDataFromLightDB() {
        mDBMemory.clearDataFromDB();
    }
}
