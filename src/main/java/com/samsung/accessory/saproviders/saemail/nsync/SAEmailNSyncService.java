/*
 * Keeps a content-provider table of email notification rows in step between alerts from the email
 * app and a peer that syncs through the bound binder interface. Intents that pass a package and id
 * check add rows for item ids not yet stored, all items of one intent sharing a time-based group
 * id, or mark a package as checked. The binder calls read pending work as bundles paged by group
 * id, newest first, with a token bundle always at index 0. They also write back results that mark
 * rows delivered, remove delivered and checked rows, or insert delivered items. Rows carry
 * delivery_status and check_status flags, and writes that go through mLockSync are serialized on
 * that one lock.
 */
package com.samsung.accessory.saproviders.saemail.nsync;

import android.app.Service;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.samsung.accessory.saproviders.saemail.SAEmailConfig;
import com.samsung.accessory.saproviders.saemail.SAEmailConst;
import com.samsung.accessory.saproviders.saemail.backend.SAEmailNotiLogs;
import com.samsung.accessory.saproviders.saemail.backend.SAEmailNotiUtils;
import com.samsung.accessory.saproviders.saemail.nsync.model.SAEmailNSyncInfo;
import com.samsung.accessory.saproviders.saemail.nsync.model.SAEmailNotificationInfo;
import com.samsung.accessory.saproviders.saemail.nsync.model.SAEmailPackageInfo;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class SAEmailNSyncService extends Service {

    /**
     * Notification ids below this value, including the -1 used when the id extra is missing, make
     * processIntent drop the intent.
     */
    public static final int NOTIFICATION_ID_BASE = 0x40000000;

    /**
     * Used with one bind value as a moving upper bound on group_id, so each paging pass in
     * getSyncResultDelivery finds the newest group that is strictly older than the last one read.
     */
    private static final String EXCEPT_SELECT_DELIVERY_STATEMENT = "delivery_status = 0 AND group_id < ?";
    /**
     * Same paging bound as the delivery statement, but it matches rows that are both delivered and
     * checked, which getSyncResultDelete reports.
     */
    private static final String EXCEPT_SELECT_DELETE_STATEMENT = "delivery_status = 1 AND check_status = 1 AND group_id < ?";
    /**
     * Suffixes appended to an existing where clause, and each needs one more bind value added to
     * the selection args in the same order.
     */
    private static final String NEED_DELIVERY_STATEMENT = " AND delivery_status = ?";
    private static final String NEED_DELETE_STATEMENT = " AND check_status = ?";
    /**
     * Newest group first, so the first row of a paging query gives the largest group id still
     * below the bound.
     */
    private static final String ORDER_BY_STATEMENT = "group_id DESC";

    private static final String TAG = "SAEmailNSyncService";
    /**
     * DEBUG is true only on eng builds, and DEBUG_USR is its negation, so any check on DEBUG ||
     * DEBUG_USR is always true and those logs run on every build.
     */
    private static final boolean DEBUG = Build.TYPE.equals("eng");
    private static final boolean DEBUG_USR = !DEBUG;
    private static final boolean DEBUG_DETAIL = DEBUG;

    /**
     * Monitor shared by the binder methods and the write helpers; nested use, such as
     * insertAlertItem called inside setSyncResultDelivery, works because Java monitors are
     * reentrant.
     */
    private Object mLockSync = new Object();

    /**
     * Binder implementation handed out by onBind; its methods run on binder threads, so provider
     * writes go through mLockSync.
     */
    private final IBinder mBinder = new SAEmailINSyncService.Stub() {

        // For each bundle, removes delivered rows of its package; delete ignores item ids, so
        // every call in the inner loop uses the same package and delivery_status = 1 condition,
        // and a bundle without item ids still causes one call.
        @Override
        public void sync(List<Bundle> dataList) throws RemoteException {
            if (DEBUG || DEBUG_USR) {
                SAEmailNotiLogs.LogI(TAG, "sync()");
                if (DEBUG_DETAIL) {
                    for (Bundle data : dataList) {
                        SAEmailNotiLogs.LogI(TAG, "sync():" + data.toString());
                    }
                }
            }

            // The whole list is handled under one lock so that intent processing cannot interleave
            // its writes between bundles.
            synchronized (mLockSync) {
                for (Bundle data : dataList) {
                    int[] itemIDArr = data.getIntArray(SAEmailNSyncInfo.EXTRA_ITEM_ID);
                    SAEmailNotificationInfo providerInfo = null;

                    if (itemIDArr != null && itemIDArr.length > 0) {
                        for (int i = 0; i < itemIDArr.length; i++) {
                            providerInfo = makeNotificationInfo(itemIDArr[i], data);
                            delete(true, SAEmailNSyncInfo.Notification.CONTENT_URI, providerInfo);
                        }
                    } else {
                        providerInfo = makeNotificationInfo(0, data);
                        delete(true, SAEmailNSyncInfo.Notification.CONTENT_URI, providerInfo);
                    }
                }
            }
        }

        // Builds the reply list: a token bundle echoing status and what, with zero sizes and times
        // that the chosen collector overwrites, followed by one bundle per reported group.
        @Override
        public List<Bundle> getSyncResult(int status, int what) throws RemoteException {
            if (DEBUG || DEBUG_USR) {
                SAEmailNotiLogs.LogI(TAG, "getSyncResult()");
            }

            // Zero defaults matter: an unknown what value hits the default branch and returns only
            // this token with all counts and times at 0.
            Bundle token = new Bundle();
            token.putInt(SAEmailNSyncInfo.EXTRA_SYNC_STATUS, status);
            token.putInt(SAEmailNSyncInfo.EXTRA_SYNC_WHAT, what);
            token.putInt(SAEmailNSyncInfo.EXTRA_SYNC_DELIVERY_LIST_SIZE, 0);
            token.putInt(SAEmailNSyncInfo.EXTRA_SYNC_DELETE_LIST_SIZE, 0);
            token.putLong(SAEmailNSyncInfo.EXTRA_SYNC_DELIVERY_TOKEN_TIME, 0);
            token.putLong(SAEmailNSyncInfo.EXTRA_SYNC_DELETE_TOKEN_TIME, 0);

            // Index 0 is reserved for the token, and the collectors read and replace it with
            // result.get(0) and result.set(0, ...).
            ArrayList<Bundle> result = new ArrayList<Bundle>();
            result.add(0, token);

            switch (what) {
                default:
                    break;
                case SAEmailNSyncInfo.SYNC_ALL:
                    getSyncResultAll(result);
                    break;
                case SAEmailNSyncInfo.SYNC_NEED_DELIVERY:
                    getSyncResultDelivery(result);
                    break;
                case SAEmailNSyncInfo.SYNC_NEED_DELETE:
                    getSyncResultDelete(result);
                    break;
            }

            if (DEBUG || DEBUG_USR) {
                if (DEBUG_DETAIL) {
                    for (Bundle data : result) {
                        SAEmailNotiLogs.LogI(TAG, "getSyncResult():" + data.toString());
                        int[] itemIDArr = data.getIntArray(SAEmailNSyncInfo.EXTRA_ITEM_ID);
                        StringBuilder sb = new StringBuilder();
                        if (itemIDArr != null) {
                            for (int i = 0; i < itemIDArr.length; i++) {
                                sb.append(String.valueOf(itemIDArr[i]));
                                sb.append(" ");
                            }
                        }
                        SAEmailNotiLogs.LogI(TAG, "getSyncResult():" + sb.toString());
                    }
                }

                // The token at index 0 now holds the list sizes and newest group ids; the two
                // group ids are masked as XXX whenever DEBUG_USR is set.
                Bundle resultToken = result.get(0);
                final int resultDLS = resultToken.getInt(SAEmailNSyncInfo.EXTRA_SYNC_DELIVERY_LIST_SIZE);
                final int resultDXS = resultToken.getInt(SAEmailNSyncInfo.EXTRA_SYNC_DELETE_LIST_SIZE);
                final long resultDLT = resultToken.getLong(SAEmailNSyncInfo.EXTRA_SYNC_DELIVERY_TOKEN_TIME);
                final long resultDXT = resultToken.getLong(SAEmailNSyncInfo.EXTRA_SYNC_DELETE_TOKEN_TIME);
                SAEmailNotiLogs.LogI(TAG, new StringBuilder().append("getSyncResult():")
                        .append(status).append(", ")
                        .append(what).append(", ")
                        .append(resultDLS).append(", ")
                        .append(resultDXS).append(", ")
                        .append(DEBUG_USR ? "XXX" : resultDLT).append(", ")
                        .append(DEBUG_USR ? "XXX" : resultDXT).toString());
            }

            return result;
        }

        // Dispatches on the what value in the first bundle; an empty list makes data.get(0) throw
        // IndexOutOfBoundsException before any write.
        @Override
        public void setSyncResult(List<Bundle> data) {
            if (DEBUG || DEBUG_USR) {
                SAEmailNotiLogs.LogI(TAG, "setSyncResult()");
                if (DEBUG_DETAIL) {
                    for (Bundle bundle : data) {
                        SAEmailNotiLogs.LogI(TAG, "setSyncResult():" + bundle.toString());
                    }
                }
            }

            // The first bundle is the token; the delivery and delete handlers remove it from the
            // caller's list before walking the rest.
            int syncWhat = data.get(0).getInt(SAEmailNSyncInfo.EXTRA_SYNC_WHAT);

            switch (syncWhat) {
                default:
                    break;
                case SAEmailNSyncInfo.SYNC_ALL:
                    setSyncResultAll(data);
                    break;
                case SAEmailNSyncInfo.SYNC_NEED_DELIVERY:
                    setSyncResultDelivery(data);
                    break;
                case SAEmailNSyncInfo.SYNC_NEED_DELETE:
                    setSyncResultDelete(data);
                    break;
            }
        }
    };

    /**
     * Every bind receives the same binder instance, so all clients share mLockSync and the
     * provider table.
     */
    @Override
    public IBinder onBind(Intent intent) {
        if (DEBUG) {
            SAEmailNotiLogs.LogI(TAG, "onBind()");
        }

        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (DEBUG) {
            SAEmailNotiLogs.LogI(TAG, "onCreate()");
        }
    }

    @Override
    public void onDestroy() {
        if (DEBUG) {
            SAEmailNotiLogs.LogI(TAG, "onDestroy()");
        }
        super.onDestroy();
    }

    /**
     * When SAEmailNotiLogs.DEBUG is false, the intent is ignored and START_STICKY_COMPATIBILITY is
     * returned; otherwise the intent is handled through runAsync, and the method returns
     * START_NOT_STICKY right away.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (!SAEmailNotiLogs.DEBUG) {
            Log.d(TAG, "Gear Email Service is not started as this is not samsung device");
            return START_STICKY_COMPATIBILITY;
        }

        if (DEBUG) {
            SAEmailNotiLogs.LogI(TAG, "onStartCommand()");
        }

        // A null intent skips processing but still returns START_NOT_STICKY.
        if (intent != null) {
            SAEmailNotiUtils.runAsync(new Runnable() {
                @Override
                public void run() {
                    processIntent(intent);
                }
            });
        }

        return START_NOT_STICKY;
    }

    /**
     * Prints every row of the table by column position 0 to 7; columns 1 and 2 are printed as XXX
     * whenever DEBUG_USR is set, which is every build except eng.
     */
    @Override
    protected void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        writer.println("DUMP OF SERVICE: " + getClass().getName());
        final ContentResolver cr = getContentResolver();
        final Cursor cursor = cr.query(SAEmailNSyncInfo.Notification.CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    writer.println("         " + cursor.getLong(0) + ", " +
                            (DEBUG_USR ? "XXX" : cursor.getLong(1)) + ", " +
                            (DEBUG_USR ? "XXX" : cursor.getString(2)) + ", " +
                            cursor.getInt(3) + ", " +
                            cursor.getInt(4) + ", " +
                            cursor.getInt(5) + ", " +
                            cursor.getString(6) + ", " +
                            cursor.getString(7));
                } while (cursor.moveToNext());
            }
            // Closed only when the query returned a cursor; an empty cursor is closed without
            // printing any row.
            cursor.close();
        }
    }

    /**
     * Accepts only known packages and ids at or above NOTIFICATION_ID_BASE. An alert action stores
     * its not-yet-stored item ids under a fresh group id, and a check action drops the package's
     * undelivered rows and flags the rest as checked.
     */
    private void processIntent(final Intent intent) {
        String action = intent.getAction();

        if (DEBUG || DEBUG_USR) {
            SAEmailNotiLogs.LogI(TAG, "processIntent():" + action);
        }

        // block if is not allowed package name
        String packageName = intent.getStringExtra(SAEmailNSyncInfo.EXTRA_PACKAGE_NAME);
        // With new email enabled, the package must equal one of two constants; otherwise it must
        // equal NOTIFICATION_EMAIL, and a missing package extra never matches.
        if (SAEmailConfig.isNewEmail() ? (!SAEmailConst.NOTIFICATION_NEWEMAIL_SYNC.equals(packageName)
                && !SAEmailConst.NOTIFICATION_NEWEMAIL_PROVIDER.equals(packageName)) :
                !SAEmailConst.NOTIFICATION_EMAIL.equals(packageName)) {
            return;
        }
        // block if invalid notification id
        if (intent.getIntExtra(SAEmailNSyncInfo.EXTRA_ID, -1) < NOTIFICATION_ID_BASE) {
            // A missing id extra reads as -1, which is below the base, so such intents stop here.
            return;
        }

        // An alert is dropped only when show is false and it is not an initial sync; a missing
        // show extra counts as true.
        if (SAEmailNSyncInfo.ACTION_ALERT_NOTIFICATION.equals(action)) {
            Boolean show = intent.getBooleanExtra("NOTIFICATION_SHOW", true);
            Boolean initialSync = intent.getBooleanExtra("NOTIFICATION_INIT_SYNC", false);
            if (!initialSync && show == false) {
                SAEmailNotiLogs.LogD(TAG, "EMAIL NOTIFICATION SHOW : " + "false , return");
                return;
            }

            // Taken once so that every item of this intent shares one group id and is later
            // reported together in a single delivery bundle.
            long groupID = makeGroupID();
            int[] itemIDArray = intent.getIntArrayExtra(SAEmailNSyncInfo.EXTRA_ITEM_ID);
            if (itemIDArray == null) {
                SAEmailNotiLogs.LogD(TAG, "itemIDArray is null");
                return;
            }

            SAEmailNotiLogs.LogD(TAG, "Before check Item id:: " + itemIDArray.length);

            // Removes ids that already have a row, so repeated alerts for the same item do not add
            // rows again; the result is never null, and an empty result ends processing.
            int[] checkedItemIDArray = checkItemAlreadyAlerted(itemIDArray);
            if (checkedItemIDArray == null || checkedItemIDArray.length == 0) {
                return;
            }

            SAEmailNotiLogs.LogD(TAG, "Send checked item id: " + checkedItemIDArray.length);

            if (checkedItemIDArray.length > 0) {
                ArrayList<SAEmailNotificationInfo> providerInfo = new ArrayList<SAEmailNotificationInfo>();
                for (int i = 0; i < checkedItemIDArray.length; i++) {
                    providerInfo.add(makeNotificationInfo(groupID, checkedItemIDArray[i], intent));
                }

                // preserve is true, so the update step does not add a delivery_status condition to
                // its where clause.
                insertOrUpdate(true, providerInfo);
            }
        } else if (SAEmailNSyncInfo.ACTION_CHECK_NOTIFICATION_FROM_H_TO_B.equals(action)) {
            // Item id 0 leaves the update where clause without an item_id term, so the whole
            // package is affected.
            SAEmailNotificationInfo providerInfo = makeNotificationInfo(0, 0, intent);
            // Runs before the update so that the package's undelivered rows are removed rather
            // than flagged as checked.
            delete(false, SAEmailNSyncInfo.Notification.CONTENT_URI, providerInfo);
            updateIntegerValue(SAEmailNSyncInfo.Notification.CONTENT_URI, providerInfo,
                    Pair.create(SAEmailNSyncInfo.Notification.COLUMN_CHECK_STATUS, 1));
        }
    }

    /**
     * Inserts one row per info, all under a single new group id and already marked delivered;
     * group id comes from makeGroupID, not from the infos, since the bundle-built infos carry
     * none.
     */
    private void insertAlertItem(ArrayList<SAEmailNotificationInfo> providerInfo) {
        if (DEBUG || DEBUG_USR) {
            SAEmailNotiLogs.LogI(TAG, "insertAlertItem()");
        }

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        long groupID = makeGroupID();
        for (int i = 0; i < providerInfo.size(); i++) {
            ContentProviderOperation.Builder builder =
                    ContentProviderOperation.newInsert(SAEmailNSyncInfo.Notification.CONTENT_URI);

            builder.withValue(SAEmailNSyncInfo.Notification.COLUMN_GROUP_ID, groupID);
            builder.withValue(SAEmailNSyncInfo.Notification.COLUMN_PACKAGE_NAME, providerInfo.get(i).getPackageName());
            builder.withValue(SAEmailNSyncInfo.Notification.COLUMN_NID, providerInfo.get(i).getID());
            builder.withValue(SAEmailNSyncInfo.Notification.COLUMN_ITEM_ID, providerInfo.get(i).getItemID());
            builder.withValue(SAEmailNSyncInfo.Notification.COLUMN_ITEM_IDENTIFIER, providerInfo.get(i).getItemIdentifier());
            builder.withValue(SAEmailNSyncInfo.Notification.COLUMN_DELIVERY_STATUS, 1);

            ops.add(builder.build());
        }

        // RemoteException and OperationApplicationException are only printed, so a failed batch
        // inserts nothing and the caller is not told.
        synchronized (mLockSync) {
            try {
                ContentResolver resolver = getContentResolver();
                resolver.applyBatch(SAEmailNSyncInfo.AUTHORITY, ops);
                SAEmailNotiLogs.LogI(TAG, "insertAlertItem(): insert " + ops.size());
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }

        ops.clear();
    }

    /**
     * Queues one update and one insert per info, applies all updates as one batch, then all
     * inserts as another batch; the insert is built whether or not its update matched any row.
     */
    private void insertOrUpdate(boolean preserve, ArrayList<SAEmailNotificationInfo> providerInfo) {
        if (DEBUG || DEBUG_USR) {
            SAEmailNotiLogs.LogI(TAG, "insertOrUpdate()");
        }

        ArrayList<ContentProviderOperation> updateOps = new ArrayList<ContentProviderOperation>();
        ArrayList<ContentProviderOperation> insertOps = new ArrayList<ContentProviderOperation>();

        // Each info gets fresh args and where text, so the placeholders of one operation never mix
        // with another's.
        for (int i = 0; i < providerInfo.size(); i++) {
            ArrayList<String> selectionArgs = new ArrayList<String>();
            StringBuilder whereMerged = new StringBuilder();

            ContentProviderOperation.Builder builderUpdate = ContentProviderOperation.newUpdate(SAEmailNSyncInfo.Notification.CONTENT_URI);
            ContentProviderOperation.Builder builderInsert = ContentProviderOperation.newInsert(SAEmailNSyncInfo.Notification.CONTENT_URI);

            builderUpdate.withValue(SAEmailNSyncInfo.Notification.COLUMN_GROUP_ID, providerInfo.get(i).getGroupID());
            builderUpdate.withValue(SAEmailNSyncInfo.Notification.COLUMN_PACKAGE_NAME, providerInfo.get(i).getPackageName());
            builderUpdate.withValue(SAEmailNSyncInfo.Notification.COLUMN_NID, providerInfo.get(i).getID());
            builderUpdate.withValue(SAEmailNSyncInfo.Notification.COLUMN_ITEM_ID, providerInfo.get(i).getItemID());
            builderUpdate.withValue(SAEmailNSyncInfo.Notification.COLUMN_ITEM_IDENTIFIER, providerInfo.get(i).getItemIdentifier());

            builderInsert.withValue(SAEmailNSyncInfo.Notification.COLUMN_GROUP_ID, providerInfo.get(i).getGroupID());
            builderInsert.withValue(SAEmailNSyncInfo.Notification.COLUMN_PACKAGE_NAME, providerInfo.get(i).getPackageName());
            builderInsert.withValue(SAEmailNSyncInfo.Notification.COLUMN_NID, providerInfo.get(i).getID());
            builderInsert.withValue(SAEmailNSyncInfo.Notification.COLUMN_ITEM_ID, providerInfo.get(i).getItemID());
            builderInsert.withValue(SAEmailNSyncInfo.Notification.COLUMN_ITEM_IDENTIFIER, providerInfo.get(i).getItemIdentifier());

            insertOps.add(builderInsert.build());

            whereMerged.append("package_name = ?");
            selectionArgs.add(providerInfo.get(i).getPackageName());
            // A non-positive item id leaves the item_id term out, so that update applies to every
            // unchecked row of the package, with a further delivery_status condition only when
            // preserve is false.
            if (providerInfo.get(i).getItemID() > 0) {
                whereMerged.append(" AND item_id = ?");
                selectionArgs.add(String.valueOf(providerInfo.get(i).getItemID()));
            }
            // The where text is pushed onto the args list and then popped back off, so afterwards
            // the list again holds only bind values.
            selectionArgs.add(whereMerged.toString());
            whereMerged = new StringBuilder(selectionArgs.remove(selectionArgs.size() - 1));

            // Each appended condition adds one placeholder and one "0" arg at the end, keeping
            // args in placeholder order; for example, package p, item 7 and preserve false give
            // "package_name = ? AND item_id = ? AND delivery_status = ? AND check_status = ?" with
            // args p, 7, 0, 0.
            if (!preserve) {
                whereMerged = whereMerged.append(NEED_DELIVERY_STATEMENT);
                selectionArgs.add(String.valueOf(0));
            }

            whereMerged = whereMerged.append(NEED_DELETE_STATEMENT);
            selectionArgs.add(String.valueOf(0));

            builderUpdate.withSelection(whereMerged.toString(), selectionArgs.toArray(new String[0]));

            updateOps.add(builderUpdate.build());
        }

        // Updates are committed before inserts under separate lock holds, so another locked writer
        // can run between the two batches.
        synchronized (mLockSync) {
            try {
                ContentResolver resolver = getContentResolver();
                resolver.applyBatch(SAEmailNSyncInfo.AUTHORITY, updateOps);
                SAEmailNotiLogs.LogI(TAG, "insertOrUpdate(): update " + updateOps.size());
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }

        updateOps.clear();

        synchronized (mLockSync) {
            try {
                ContentResolver resolver = getContentResolver();
                resolver.applyBatch(SAEmailNSyncInfo.AUTHORITY, insertOps);
                SAEmailNotiLogs.LogI(TAG, "insertOrUpdate(): insert " + insertOps.size());
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }

        insertOps.clear();
    }

    /**
     * Sets one integer column on the rows matched by package, and by item id when positive; an
     * SQLiteException is printed and the update is skipped.
     */
    private void updateIntegerValue(Uri uri, SAEmailNotificationInfo providerInfo, Pair<String, Integer> entry) {
        ArrayList<String> selectionArgs = makeWhereAndSelectionArgsForUpdate(providerInfo);
        // makeWhereAndSelectionArgsForUpdate puts the where text last, so removing that element
        // leaves exactly the bind values in placeholder order.
        String where = selectionArgs.remove(selectionArgs.size() - 1);

        if (DEBUG || DEBUG_USR) {
            SAEmailNotiLogs.LogI(TAG, "updateIntegerValue():W:" + where);
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put(entry.first, entry.second);

        synchronized (mLockSync) {
            try {
                final int count = getContentResolver().update(uri, contentValues, where, selectionArgs.toArray(new String[0]));

                if (DEBUG || DEBUG_USR) {
                    SAEmailNotiLogs.LogI(TAG, "updateIntegerValue():U:" + count);
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes the package's rows whose delivery_status is 1 when preserve is true, or 0 when
     * preserve is false; the info's item id is not part of the condition. It returns the
     * provider's count, or 0 when nothing ran.
     */
    private int delete(boolean preserve, Uri uri, SAEmailNotificationInfo providerInfo) {
        ArrayList<String> selectionArgs = makeWhereAndSelectionArgsForDelete(preserve, providerInfo);
        String where = selectionArgs.remove(selectionArgs.size() - 1);

        if (DEBUG || DEBUG_USR) {
            SAEmailNotiLogs.LogI(TAG, "delete():W:" + where);
        }

        int count = 0;

        // The delete runs only if the provider reports one of the two notification MIME types for
        // this uri; any other type returns 0 without touching data.
        final String type = getContentResolver().getType(uri);
        if (SAEmailNSyncInfo.Notification.MIME_ROW_ALL.equals(type)
                || SAEmailNSyncInfo.Notification.MIME_ROW_ONE.equals(type)) {
            synchronized (mLockSync) {
                try {
                    count = getContentResolver().delete(uri, where, selectionArgs.toArray(new String[0]));

                    if (DEBUG || DEBUG_USR) {
                        SAEmailNotiLogs.LogI(TAG, "delete():D:" + count);
                    }
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }
            }
        }

        return count;
    }

    /**
     * Removes every row whose group_id is below the given value, whatever its status; with 0, only
     * rows with a negative group id match.
     */
    private void deleteOldOnes(Uri uri, long groupID) {
        if (DEBUG) {
            SAEmailNotiLogs.LogI(TAG, "deleteOldOnes():" + groupID);
        }

        synchronized (mLockSync) {
            try {
                // groupID is concatenated into the SQL text rather than bound, so it must stay a
                // plain long.
                final int deleteCount = getContentResolver().delete(uri, "group_id < " + groupID, null);

                if (DEBUG || DEBUG_USR) {
                    SAEmailNotiLogs.LogI(TAG, "deleteOldOnes():D:" + deleteCount);
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Group ids are wall-clock milliseconds, so newer alerts sort higher with group_id DESC; two
     * calls within the same millisecond yield the same id.
     */
    private long makeGroupID() {
        final long currentTimeMillis = System.currentTimeMillis();
        if (DEBUG) {
            SAEmailNotiLogs.LogI(TAG, "makeGroupID():" + currentTimeMillis);
        }
        return currentTimeMillis;
    }

    /**
     * Builds an info from intent extras; missing id and item identifier default to -1, and itemID
     * is passed in because one intent can carry many items.
     */
    private SAEmailNotificationInfo makeNotificationInfo(long groupID, int itemID, Intent intent) {
        SAEmailNotificationInfo providerInfo = new SAEmailNotificationInfo();
        providerInfo.setGroupID(groupID);
        providerInfo.setPackageName(intent.getStringExtra(SAEmailNSyncInfo.EXTRA_PACKAGE_NAME));
        providerInfo.setID(intent.getIntExtra(SAEmailNSyncInfo.EXTRA_ID, -1));
        providerInfo.setItemID(itemID);
        providerInfo.setItemIdentifier(intent.getIntExtra(SAEmailNSyncInfo.EXTRA_ITEM_IDENTIFIER, -1));

        return providerInfo;
    }

    /**
     * Bundle variant for binder data; it never sets a group id, so callers that insert must supply
     * one themselves, as insertAlertItem does.
     */
    private SAEmailNotificationInfo makeNotificationInfo(int itemID, Bundle data) {
        SAEmailNotificationInfo providerInfo = new SAEmailNotificationInfo();
        providerInfo.setPackageName(data.getString(SAEmailNSyncInfo.EXTRA_PACKAGE_NAME));
        providerInfo.setID(data.getInt(SAEmailNSyncInfo.EXTRA_ID, -1));
        providerInfo.setItemID(itemID);
        providerInfo.setItemIdentifier(data.getInt(SAEmailNSyncInfo.EXTRA_ITEM_IDENTIFIER, -1));

        return providerInfo;
    }

    /**
     * Returns the bind values followed by the where text as the last element; callers must remove
     * that last element before passing the rest as selection args.
     */
    private ArrayList<String> makeWhereAndSelectionArgsForUpdate(SAEmailNotificationInfo providerInfo) {
        ArrayList<String> selectionArgs = new ArrayList<String>();
        StringBuilder whereMerged = new StringBuilder();

        String packageName = providerInfo.getPackageName();
        whereMerged.append("package_name = ?");
        // An empty or missing package name is bound as the literal "EMPTY", so the placeholder
        // always has a value.
        selectionArgs.add(TextUtils.isEmpty(packageName) ? "EMPTY" : packageName);

        // Item id 0 or less omits the item filter, widening the match to the whole package.
        if (providerInfo.getItemID() > 0) {
            whereMerged = whereMerged.append(" AND item_id = ?");
            selectionArgs.add(String.valueOf(providerInfo.getItemID()));
        }
        selectionArgs.add(whereMerged.toString());

        if (DEBUG) {
            SAEmailNotiLogs.LogI(TAG, "makeWhereAndSelectionArgsForUpdate()");
            if (DEBUG_DETAIL) {
                for (String arg : selectionArgs) {
                    SAEmailNotiLogs.LogI(TAG, "makeWhereAndSelectionArgsForUpdate():" + arg);
                }
            }
        }

        return selectionArgs;
    }

    /**
     * Same layout as the update helper: a package bind value, then the where text last;
     * delivery_status is written into the text as 1 or 0 rather than bound.
     */
    private ArrayList<String> makeWhereAndSelectionArgsForDelete(boolean preserve, SAEmailNotificationInfo providerInfo) {
        ArrayList<String> selectionArgs = new ArrayList<String>();
        StringBuilder where = new StringBuilder();

        String packageName = providerInfo.getPackageName();
        where = where.append("package_name = ?");
        selectionArgs.add(TextUtils.isEmpty(packageName) ? "EMPTY" : packageName);

        where = where.append(" AND delivery_status = " +
                (preserve ? String.valueOf(1) : String.valueOf(0)));
        selectionArgs.add(where.toString());

        if (DEBUG) {
            SAEmailNotiLogs.LogI(TAG, "makeWhereAndSelectionArgsForDelete()");
            if (DEBUG_DETAIL) {
                for (String arg : selectionArgs) {
                    SAEmailNotiLogs.LogI(TAG, "makeWhereAndSelectionArgsForDelete():" + arg);
                }
            }
        }

        return selectionArgs;
    }

    /**
     * Delivery bundles are appended first, then delete bundles, and the token's two list sizes
     * give the length of each run.
     */
    private void getSyncResultAll(ArrayList<Bundle> result) {
        if (DEBUG || DEBUG_USR) {
            SAEmailNotiLogs.LogI(TAG, "getSyncResultAll()");
        }

        getSyncResultDelivery(result);

        getSyncResultDelete(result);
    }

    /**
     * Walks undelivered groups from newest to oldest, emitting one bundle per group with up to
     * packageItemSize item ids, until 100 items in total or no older group remains. It then prunes
     * rows older than the group where the cap was hit and stores the bundle count and newest group
     * id in the token.
     */
    private void getSyncResultDelivery(ArrayList<Bundle> result) {
        if (DEBUG || DEBUG_USR) {
            SAEmailNotiLogs.LogI(TAG, "getSyncResultDelivery()");
        }

        // oldestGroupID stays 0 unless the 100-item cap is reached, so deleteOldOnes normally
        // matches only negative group ids.
        long latestGroupID = 0L;
        long oldestGroupID = 0L;
        int listSize = 0;
        int itemSize = 0;
        boolean loopForDeliver = true;
        ArrayList<String> selectionArgs = new ArrayList<String>();
        // Long.MAX_VALUE as the first bound lets the first query match every group.
        selectionArgs.add(0, String.valueOf(Long.MAX_VALUE));

        while (loopForDeliver) {
            if (DEBUG && DEBUG_DETAIL) {
                SAEmailNotiLogs.LogI(TAG, "getSyncResultDelivery():" + EXCEPT_SELECT_DELIVERY_STATEMENT);
                for (String s : selectionArgs) {
                    SAEmailNotiLogs.LogI(TAG, "getSyncResultDelivery():S.A:" + s);
                }
            }

            // Each pass returns undelivered rows below the bound, newest group first, and only the
            // first row is read to find the next group.
            Cursor cursor = getContentResolver().query(SAEmailNSyncInfo.Notification.CONTENT_URI, null,
                    EXCEPT_SELECT_DELIVERY_STATEMENT, selectionArgs.toArray(new String[0]), ORDER_BY_STATEMENT);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    long groupID = cursor.getLong(SAEmailNSyncInfo.Notification.ID_COLUMN_GROUP_ID);
                    // Lowering the bound to this group id makes the next pass strictly older,
                    // which guarantees the loop ends.
                    selectionArgs.set(0, String.valueOf(groupID));
                    if (latestGroupID < groupID) {
                        latestGroupID = groupID;
                    }
                    ArrayList<String> selectionArgsInner = new ArrayList<String>();
                    selectionArgsInner.add(0, String.valueOf(groupID));

                    // The group's undelivered rows are ordered by item_id DESC, and the package,
                    // nid and item identifier are taken from the first row only.
                    Cursor cursorItem = getContentResolver().query(SAEmailNSyncInfo.Notification.CONTENT_URI, null,
                            "group_id = ? AND delivery_status = 0",
                            selectionArgsInner.toArray(new String[0]),
                            "item_id DESC");
                    if (cursorItem != null) {
                        if (cursorItem.getCount() > 0) {
                            cursorItem.moveToFirst();
                            String packageName = cursorItem.getString(SAEmailNSyncInfo.Notification.ID_COLUMN_PACKAGE_NAME);

                            Bundle data = new Bundle();
                            data.putString(SAEmailNSyncInfo.EXTRA_PACKAGE_NAME, packageName);
                            data.putInt(SAEmailNSyncInfo.EXTRA_ID, cursorItem.getInt(SAEmailNSyncInfo.Notification.ID_COLUMN_NID));
                            data.putInt(SAEmailNSyncInfo.EXTRA_ITEM_IDENTIFIER, cursorItem.getInt(SAEmailNSyncInfo.Notification.ID_COLUMN_ITEM_IDENTIFIER));

                            // Each bundle takes at most packageItemSize items, but the do-while
                            // always adds at least one item even when that size is 0 or less.
                            int packageItemSize = SAEmailPackageInfo.getPackagesItemSize(TAG, packageName);
                            int itemSizeInner = 0;
                            ArrayList<Integer> itemID = new ArrayList<Integer>();
                            // Example: groups of 60 and 50 items with a package limit of 100 give
                            // 60, then 40 more until itemSize reaches 100, so 10 items of the
                            // second group are not sent and the loop stops.
                            do {
                                itemID.add(cursorItem.getInt(SAEmailNSyncInfo.Notification.ID_COLUMN_ITEM_ID));
                                itemSize++;
                                itemSizeInner++;
                            } while (cursorItem.moveToNext()
                                    && itemSize < 100 && itemSizeInner < packageItemSize);
                            int[] itemIDArr = new int[itemID.size()];
                            int i = 0;
                            for (Integer item : itemID) {
                                itemIDArr[i++] = item;
                            }
                            data.putIntArray(SAEmailNSyncInfo.EXTRA_ITEM_ID, itemIDArr);
                            result.add(data);

                            listSize++;

                            // Hitting the cap records this group so that deleteOldOnes drops all
                            // rows in older groups, including ones never sent.
                            if (itemSize >= 100) {
                                if (DEBUG || DEBUG_USR) {
                                    SAEmailNotiLogs.LogI(TAG, "getSyncResultDelivery():BREAK LOOP BY SIZE");
                                }
                                oldestGroupID = groupID;
                                loopForDeliver = false;
                            }
                        }

                        cursorItem.close();
                    }
                } else {
                    if (DEBUG || DEBUG_USR) {
                        SAEmailNotiLogs.LogI(TAG, "getSyncResultDelivery():BREAK LOOP BY COUNT");
                    }
                    loopForDeliver = false;
                }

                cursor.close();
            } else {
                if (DEBUG || DEBUG_USR) {
                    SAEmailNotiLogs.LogI(TAG, "getSyncResultDelivery():BREAK LOOP BY CURSOR");
                }
                loopForDeliver = false;
            }
        }

        deleteOldOnes(SAEmailNSyncInfo.Notification.CONTENT_URI, oldestGroupID);

        // The list size counts bundles, not items, and the token time is 0 when no undelivered
        // group was found.
        Bundle data = result.get(0);
        data.putInt(SAEmailNSyncInfo.EXTRA_SYNC_DELIVERY_LIST_SIZE, listSize);
        data.putLong(SAEmailNSyncInfo.EXTRA_SYNC_DELIVERY_TOKEN_TIME, latestGroupID);
        result.set(0, data);
    }

    /**
     * Same newest-first paging over rows that are both delivered and checked, one bundle per
     * group, with no item cap and no pruning.
     */
    private void getSyncResultDelete(ArrayList<Bundle> result) {
        if (DEBUG || DEBUG_USR) {
            SAEmailNotiLogs.LogI(TAG, "getSyncResultDelete()");
        }

        long latestGroupID = 0L;
        int listSize = 0;
        boolean loopForDelete = true;
        ArrayList<String> selectionArgs = new ArrayList<String>();
        selectionArgs.add(0, String.valueOf(Long.MAX_VALUE));

        while (loopForDelete) {
            if (DEBUG && DEBUG_DETAIL) {
                SAEmailNotiLogs.LogI(TAG, "getSyncResultDelete():" + EXCEPT_SELECT_DELETE_STATEMENT);
                for (String s : selectionArgs) {
                    SAEmailNotiLogs.LogI(TAG, "getSyncResultDelete():S.A:" + s);
                }
            }

            Cursor cursor = getContentResolver().query(SAEmailNSyncInfo.Notification.CONTENT_URI, null,
                    EXCEPT_SELECT_DELETE_STATEMENT, selectionArgs.toArray(new String[0]), ORDER_BY_STATEMENT);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    long groupID = cursor.getLong(SAEmailNSyncInfo.Notification.ID_COLUMN_GROUP_ID);
                    selectionArgs.set(0, String.valueOf(groupID));
                    if (latestGroupID < groupID) {
                        latestGroupID = groupID;
                    }
                    ArrayList<String> selectionArgsInner = new ArrayList<String>();
                    selectionArgsInner.add(0, String.valueOf(groupID));

                    // No sort order is given, so item ids come in whatever order the provider
                    // returns, and the package, nid and identifier come from the first row.
                    Cursor cursorItem = getContentResolver().query(SAEmailNSyncInfo.Notification.CONTENT_URI, null,
                            "group_id = ? AND delivery_status = 1 AND check_status = 1",
                            selectionArgsInner.toArray(new String[0]), null);
                    if (cursorItem != null) {
                        if (cursorItem.getCount() > 0) {
                            cursorItem.moveToFirst();
                            String packageName = cursorItem.getString(SAEmailNSyncInfo.Notification.ID_COLUMN_PACKAGE_NAME);

                            Bundle data = new Bundle();
                            data.putString(SAEmailNSyncInfo.EXTRA_PACKAGE_NAME, packageName);
                            data.putInt(SAEmailNSyncInfo.EXTRA_ID, cursorItem.getInt(SAEmailNSyncInfo.Notification.ID_COLUMN_NID));
                            data.putInt(SAEmailNSyncInfo.EXTRA_ITEM_IDENTIFIER, cursorItem.getInt(SAEmailNSyncInfo.Notification.ID_COLUMN_ITEM_IDENTIFIER));

                            ArrayList<Integer> itemID = new ArrayList<Integer>();
                            do {
                                itemID.add(cursorItem.getInt(SAEmailNSyncInfo.Notification.ID_COLUMN_ITEM_ID));
                            } while (cursorItem.moveToNext());
                            int[] itemIDArr = new int[itemID.size()];
                            int i = 0;
                            for (Integer item : itemID) {
                                itemIDArr[i++] = item;
                            }
                            data.putIntArray(SAEmailNSyncInfo.EXTRA_ITEM_ID, itemIDArr);
                            result.add(data);

                            listSize++;
                        }

                        cursorItem.close();
                    }
                } else {
                    if (DEBUG || DEBUG_USR) {
                        SAEmailNotiLogs.LogI(TAG, "getSyncResultDelete():BREAK LOOP BY COUNT");
                    }
                    loopForDelete = false;
                }

                cursor.close();
            } else {
                if (DEBUG || DEBUG_USR) {
                    SAEmailNotiLogs.LogI(TAG, "getSyncResultDelete():BREAK LOOP BY CURSOR");
                }
                loopForDelete = false;
            }
        }

        Bundle data = result.get(0);
        data.putInt(SAEmailNSyncInfo.EXTRA_SYNC_DELETE_LIST_SIZE, listSize);
        data.putLong(SAEmailNSyncInfo.EXTRA_SYNC_DELETE_TOKEN_TIME, latestGroupID);
        result.set(0, data);
    }

    /**
     * Marks undelivered rows up to the delivery token time as delivered, skipping packages in the
     * non-delivery list, then deletes delivered and checked rows up to the delete token time.
     */
    private void setSyncResultAll(List<Bundle> data) {
        if (DEBUG || DEBUG_USR) {
            SAEmailNotiLogs.LogI(TAG, "setSyncResultAll()");
        }

        Bundle token = data.get(0);
        long wroteGroupIDD = token.getLong(SAEmailNSyncInfo.EXTRA_SYNC_DELIVERY_TOKEN_TIME);
        long wroteGroupIDX = token.getLong(SAEmailNSyncInfo.EXTRA_SYNC_DELETE_TOKEN_TIME);

        ContentValues contentValues = new ContentValues();
        contentValues.put(SAEmailNSyncInfo.Notification.COLUMN_DELIVERY_STATUS, 1);

        synchronized (mLockSync) {
            try {
                String where1 = "group_id <= ? AND delivery_status = ?";

                // One "package_name != ?" is added per non-delivery package, so the arg count
                // matches the placeholder count.
                ArrayList<String> selectionArgs = SAEmailPackageInfo.getNonDeliveryPackages();
                for (int i = 0; i < selectionArgs.size(); i++) {
                    where1 = where1.concat(" AND package_name != ?");
                }
                // The group bound and "0" are inserted at the front because the first two
                // placeholders are group_id and delivery_status; for example, packages a and b
                // with time 1000 give args 1000, 0, a, b.
                selectionArgs.add(0, String.valueOf(wroteGroupIDD));
                selectionArgs.add(1, String.valueOf(0));

                getContentResolver().update(SAEmailNSyncInfo.Notification.CONTENT_URI, contentValues, where1, selectionArgs.toArray(new String[0]));

                // Uses <= so the group named by the token is included; an SQLiteException in
                // either call is printed, and no later step runs.
                String where2 = "group_id <= ? AND delivery_status = ? AND check_status = ?";
                getContentResolver().delete(SAEmailNSyncInfo.Notification.CONTENT_URI, where2,
                        new String[] { String.valueOf(wroteGroupIDX), String.valueOf(1), String.valueOf(1) }
                );
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }

        if (DEBUG) {
            SAEmailNotiLogs.LogI(TAG, "setSyncResultAll():" + wroteGroupIDD + ", " + wroteGroupIDX);
        }
    }

    /**
     * Drops the token, then for each bundle inserts its not-yet-stored item ids as delivered rows
     * under a new group id.
     */
    private void setSyncResultDelivery(List<Bundle> data) {
        if (DEBUG || DEBUG_USR) {
            SAEmailNotiLogs.LogI(TAG, "setSyncResultDelivery()");
        }

        data.remove(0);

        ContentValues contentValues = new ContentValues();
        contentValues.put(SAEmailNSyncInfo.Notification.COLUMN_DELIVERY_STATUS, 1);

        synchronized (mLockSync) {
            for (Bundle bundle : data) {
                // Each bundle must carry an item id array, since checkItemAlreadyAlerted reads its
                // length directly; ids already in the table are skipped.
                int[] itemIDArray = checkItemAlreadyAlerted(bundle.getIntArray(SAEmailNSyncInfo.EXTRA_ITEM_ID));
                if (itemIDArray == null || itemIDArray.length == 0) {
                    continue;
                }

                if (itemIDArray.length > 0) {
                    ArrayList<SAEmailNotificationInfo> providerInfo = new ArrayList<SAEmailNotificationInfo>();
                    for (int i = 0; i < itemIDArray.length; i++) {
                        providerInfo.add(makeNotificationInfo(itemIDArray[i], bundle));
                    }

                    insertAlertItem(providerInfo);
                }
            }
        }
    }

    /**
     * Drops the token, then for each item, or once per bundle when it has no items, removes the
     * package's undelivered rows and sets check_status to 1.
     */
    private void setSyncResultDelete(List<Bundle> data) {
        if (DEBUG || DEBUG_USR) {
            SAEmailNotiLogs.LogI(TAG, "setSyncResultDelete()");
        }

        data.remove(0);

        synchronized (mLockSync) {
            for (Bundle bundle : data) {
                int[] itemIDArr = bundle.getIntArray(SAEmailNSyncInfo.EXTRA_ITEM_ID);
                SAEmailNotificationInfo providerInfo = null;

                if (itemIDArr != null && itemIDArr.length > 0) {
                    for (int i = 0; i < itemIDArr.length; i++) {
                        providerInfo = makeNotificationInfo(itemIDArr[i], bundle);
                        delete(false, SAEmailNSyncInfo.Notification.CONTENT_URI, providerInfo);
                        updateIntegerValue(SAEmailNSyncInfo.Notification.CONTENT_URI, providerInfo,
                                Pair.create(SAEmailNSyncInfo.Notification.COLUMN_CHECK_STATUS, 1));
                    }
                } else {
                    // Item id 0 makes the check_status update cover every row of the package.
                    providerInfo = makeNotificationInfo(0, bundle);
                    delete(false, SAEmailNSyncInfo.Notification.CONTENT_URI, providerInfo);
                    updateIntegerValue(SAEmailNSyncInfo.Notification.CONTENT_URI, providerInfo,
                            Pair.create(SAEmailNSyncInfo.Notification.COLUMN_CHECK_STATUS, 1));
                }
            }
        }
    }

    /**
     * Returns the given ids minus those found in any row's item_id, keeping input order; every row
     * is read because the query has no filter.
     */
    private int[] checkItemAlreadyAlerted(int[] idArr)
    {
        List<Integer> idToBeCompared = new ArrayList<Integer>();
        for(int i = 0; i < idArr.length; i++)
            idToBeCompared.add(idArr[i]);

        // A null or empty cursor leaves every id in the list, so all of them are treated as new.
        Cursor c = getContentResolver().query(SAEmailNSyncInfo.Notification.CONTENT_URI, null, null, null, null);

        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            do {
                int itemId = c.getInt(c.getColumnIndex(SAEmailNSyncInfo.Notification.COLUMN_ITEM_ID));
                int index = -1;

                // Each row removes only one matching occurrence, so input [5, 5] with one stored
                // row for 5 returns [5].
                index = idToBeCompared.indexOf(itemId);

                if (index != -1) {
                    idToBeCompared.remove(index);
                }
            } while(c.moveToNext());
        }

        int[] result = new int[idToBeCompared.size()];
        for (int i = 0; i < idToBeCompared.size(); i++)
            result[i] = idToBeCompared.get(i);

        if(c != null && !c.isClosed())
            c.close();

        return result;
    }

    /**
     * Runnable that calls stopSelf when run, stopping this service.
     */
    final Runnable stopService = new Runnable() {
        @Override
        public void run() {
            stopSelf();
        }
    };
}
