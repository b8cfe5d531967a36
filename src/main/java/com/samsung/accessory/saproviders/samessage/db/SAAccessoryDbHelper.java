/*
 * Reads and writes message-event rows in the table behind SAMsgAccessoryProvider's content URI.
 * Rows are identified by a type plus a msg_id. Query helpers return open cursors over a fixed
 * seven-column projection, sorted newest first and capped at 300 rows. cursorToMsgItem and
 * cursorToMsgItemList turn those cursors into SAMsgItem objects. Insert and update helpers record
 * new events and change their sync and read flags, either one row per provider call or as a single
 * batch for an ID array. The remaining lookups map RCS PDU IDs and IMDN IDs back to stored types
 * and msg_ids; no state is kept between calls.
 */
package com.samsung.accessory.saproviders.samessage.db;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;

import com.samsung.accessory.saproviders.samessage.debug.Log;
import com.samsung.accessory.saproviders.samessage.event.SAEventType;
import com.samsung.accessory.saproviders.samessage.event.SAMsgItem;
import com.samsung.accessory.saproviders.samessage.event.SANewMsgItem;
import com.samsung.accessory.saproviders.samessage.providers.SAMsgAccessoryProvider;
import com.samsung.accessory.saproviders.samessage.utils.SAPackageInfo;

import java.util.ArrayList;

public class SAAccessoryDbHelper {
    public static final String TAG = "GM/AccessoryDbHelper";

    /**
     * These indexes must match the positions in ALL_PROJECTION: msg_id is 0, type 1, mms_type 3,
     * read 4, date_time 5 and box_type 6. Index 2, address, has no constant and is never read
     * back. Reordering the projection silently shifts every read.
     */
    public static final int MSG_ID_COLUMN = 0;
    public static final int TYPE_COLUMN = 1;
    public static final int MMS_TYPE_COLUMN = 3;
    public static final int READ_COLUMN = 4;
    public static final int DATE_TIME_COLUMN = 5;
    public static final int BOX_TYPE_COLUMN = 6;

    /**
     * These are the kind values for getEventCursors. Any value other than these two, for example
     * 1, falls into the synced-only branch.
     */
    public static final int ALL_EVENT = 0;
    public static final int UNSYNC_EVENT = 2;

    private static final String MSG_SYNC_CONSTRAINT = "sync=1";
    private static final String MSG_UNSYNC_CONSTRAINT = "sync=0";
    private static final String MSG_READ_CONSTRAINT = "read=1";
    /**
     * The ID and type prefixes end in '=', and callers append a number directly. For example,
     * MSG_TYPE_CONSTRAINT + 3 + " AND " + MSG_ID_CONSTRAINT + 42 gives "type=3 AND msg_id=42".
     */
    private static final String MSG_ID_CONSTRAINT = "msg_id=";
    private static final String MSG_TYPE_CONSTRAINT = "type=";
    private static final String RCS_PDU_ID_CONSTRAINT = "rcs_pdu_id=";

    private static final String[] ALL_PROJECTION = {"msg_id", "type", "address", "mms_type", "read", "date_time",
            "box_type"};

    /**
     * Returns null when context is null or no row matches. The int msgId widens to long for the
     * lookup, and cursorToMsgItem closes the cursor, so nothing is left open.
     */
    public static SAMsgItem getMsgItem(final Context context, final int type, int msgId) {
        return cursorToMsgItem(getCursorById(context, type, msgId));
    }

    /**
     * Returns null for a null context or when the query throws SQLException; otherwise the caller
     * owns the cursor and must close it.
     */
    public static Cursor getEventCursors(final Context context, final int type, final int kind) {
        if (context == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            // ALL_EVENT ignores the sync flag, UNSYNC_EVENT keeps sync=0 rows, and every other
            // kind keeps sync=1 rows. All three branches use the same ordering and cap.
            if (kind == ALL_EVENT) {
                cursor = context.getContentResolver().query(SAMsgAccessoryProvider.CONTENT_URI,
                        ALL_PROJECTION, MSG_TYPE_CONSTRAINT + type, null,
                        "date_time DESC,_id DESC LIMIT 300");
            } else if (kind == UNSYNC_EVENT) {
                cursor = context.getContentResolver().query(SAMsgAccessoryProvider.CONTENT_URI,
                        ALL_PROJECTION,
                        MSG_TYPE_CONSTRAINT + type + " AND " + MSG_UNSYNC_CONSTRAINT, null,
                        "date_time DESC,_id DESC LIMIT 300");
            } else {
                cursor = context.getContentResolver().query(SAMsgAccessoryProvider.CONTENT_URI,
                        ALL_PROJECTION,
                        MSG_TYPE_CONSTRAINT + type + " AND " + MSG_SYNC_CONSTRAINT, null,
                        "date_time DESC,_id DESC LIMIT 300");
            }
        } catch (SQLException e) {
            cursor = null;
        }
        return cursor;
    }

    /**
     * Unlike the other read queries, this one has no type filter, so read rows of every type come
     * back together.
     */
    public static Cursor getReadEventCursors(final Context context) {
        if (context == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(SAMsgAccessoryProvider.CONTENT_URI,
                    ALL_PROJECTION,
                    MSG_READ_CONSTRAINT, null,
                    "date_time DESC,_id DESC LIMIT 300");

        } catch (SQLException e) {
            cursor = null;
        }
        return cursor;
    }

    /**
     * Selects read rows of one type that are still unsynced: "type=T AND read=1 AND sync=0".
     */
    public static Cursor getUnsyncedReadEventCursors(final Context context, final int type) {
        if (context == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(SAMsgAccessoryProvider.CONTENT_URI,
                    ALL_PROJECTION,
                    MSG_TYPE_CONSTRAINT + type + " AND " + MSG_READ_CONSTRAINT + " AND "
                            + MSG_UNSYNC_CONSTRAINT, null,
                    "date_time DESC,_id DESC LIMIT 300");
        } catch (SQLException e) {
            cursor = null;
        }

        return cursor;
    }

    /**
     * This is the counterpart of getUnsyncedReadEventCursors and differs only in requiring sync=1.
     */
    public static Cursor getSyncedReadEventCursors(final Context context, final int type) {
        if (context == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(SAMsgAccessoryProvider.CONTENT_URI,
                    ALL_PROJECTION,
                    MSG_TYPE_CONSTRAINT + type + " AND " + MSG_READ_CONSTRAINT + " AND "
                            + MSG_SYNC_CONSTRAINT, null,
                    "date_time DESC,_id DESC LIMIT 300");
        } catch (SQLException e) {
            cursor = null;
        }
        return cursor;
    }

    /**
     * Builds an item from the first row only and always closes the cursor, even on SQLException.
     * The result is null for a null or empty cursor, or when the first row fails to read.
     */
    public static SAMsgItem cursorToMsgItem(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        SAMsgItem item = null;
        try {

            if (cursor.moveToFirst()) {
                item = new SAMsgItem();
                item.mMsgId = cursor.getLong(MSG_ID_COLUMN);
                item.mType = cursor.getInt(TYPE_COLUMN);
                // TOKEN is indexed by the stored type, so a type outside its bounds throws
                // ArrayIndexOutOfBoundsException, which is not caught here. The token is that
                // type's prefix followed by the msg_id.
                item.mTokenId = SAEventType.TOKEN[item.mType] + item.mMsgId;
                if (item.mType == 0 || item.mType == 8) {
                    item.mMmsType = cursor.getInt(MMS_TYPE_COLUMN); // used to distinguish mms type
                } else {
                    item.mMmsType = 0; // always same value in this case
                }
                item.mRead = cursor.getInt(READ_COLUMN);
                // Only type 1 rows carry a date_time into the item; other types keep whatever
                // SAMsgItem holds by default.
                if (item.mType == 1) {
                    item.mDateTime = cursor.getLong(DATE_TIME_COLUMN);
                }
                Log.v(TAG, "addTypeToId unread " + item.mTokenId);
            }
        } catch (SQLException e) {

        }finally{
            // Closing here means callers must not reuse the cursor they pass in.
            if(cursor != null) {
                cursor.close();
            }
        }
        return item;
    }

    /**
     * Converts every row but does not close the cursor, so the caller still owns it. An empty
     * cursor yields an empty list, and only a null cursor yields null.
     */
    public static ArrayList<SAMsgItem> cursorToMsgItemList(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        ArrayList<SAMsgItem> list = new ArrayList<SAMsgItem>();
        StringBuffer buffer = new StringBuffer();

        buffer.append("unread ");
        buffer.append(" id = [");
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    SAMsgItem item = new SAMsgItem();
                    item.mMsgId = cursor.getLong(MSG_ID_COLUMN);
                    item.mType = cursor.getInt(TYPE_COLUMN);
                    item.mTokenId = SAEventType.TOKEN[item.mType] + item.mMsgId;
                    if (item.mType == 0 || item.mType == 8) {
                        item.mMmsType = cursor.getInt(MMS_TYPE_COLUMN); // used to distinguish mms type
                    } else {
                        item.mMmsType = 0; // always same value in this case
                    }
                    item.mRead = cursor.getInt(READ_COLUMN);
                    // box_type is copied here but not in cursorToMsgItem, so single-item lookups
                    // leave mBoxType unset.
                    item.mBoxType = cursor.getInt(BOX_TYPE_COLUMN);

                    if (item.mType == 1) {
                        item.mDateTime = cursor.getLong(DATE_TIME_COLUMN);
                    }
                    list.add(item);
                    buffer.append(item.mTokenId + ", ");
                } while (cursor.moveToNext());
            }
        } catch (SQLException e) {
        }
        // The logged size counts items actually added, which can be fewer than cursor rows if
        // reading stopped early.
        buffer.append("] size = " + list.size());
        if (buffer.toString() != null) {
            Log.d(TAG, buffer.toString());
        }
        return list;
    }

    /**
     * Matches on both type and msg_id with no ordering or limit. Returns null for a null context
     * or on SQLException, and the caller must close the cursor.
     */
    public static Cursor getCursorById(final Context context, final int type, final long msgId) {
        if (context == null) {
            return null;
        }
        Cursor c = null;
        try {
            c = context.getContentResolver().query(SAMsgAccessoryProvider.CONTENT_URI, ALL_PROJECTION,
                    MSG_TYPE_CONSTRAINT + type + " AND " + MSG_ID_CONSTRAINT + msgId, null, null);
        } catch (SQLException e) {
            c = null;
        }
        return c;
    }

    /**
     * The stored type comes from the type argument, not msgItem.mType. New rows always start with
     * read=false. context and msgItem are dereferenced without checks, so null for either throws.
     */
    public static boolean insertEvent(final Context context, final int type, SANewMsgItem msgItem, final boolean sync) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("address", msgItem.mAddress);
        values.put("msg_id", msgItem.mMsgId);
        values.put("date_time", msgItem.mDateTime);
        values.put("sync", sync);
        values.put("mms_type", msgItem.mMmsType);
        values.put("read", false);
        values.put("box_type", msgItem.mBoxType);
        values.put("imdn_id", msgItem.mImdnId);
        values.put("rcs_pdu_id", msgItem.mRcsPduId);
        // The provider signals a failed insert with a null Uri, and that failure is only logged.
        Uri uri = context.getContentResolver().insert(SAMsgAccessoryProvider.CONTENT_URI, values);
        if (uri == null) {
            Log.d(TAG, "insert fail, " + SAEventType.TOKEN[type] + ", msg id =" + msgItem.mMsgId);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Does nothing for a null or empty list. Each item is handled in its own provider calls, so a
     * failure partway leaves earlier items written.
     */
    public static void insertEvents(final Context context, final int type, ArrayList<SANewMsgItem> msgItemList,
            final boolean sync) {
        boolean bUpdateItem = false;
        if (msgItemList != null && msgItemList.size() > 0) {
            for (SANewMsgItem item : msgItemList) {
                // if the missed call item is exist, update it
                bUpdateItem = false;

                Cursor cursor = null;
                try {
                    // Only type 1 items with a nonzero protocol are checked for an existing row.
                    // Such an item is updated rather than inserted twice. The check matches msg_id
                    // together with the item's own type. All other items are always inserted.
                    if (item.mType == 1 && item.mProtocol != 0) {
                        // The lookup uses item.mType, while the insert below stores the type
                        // argument. The two must agree for the duplicate check to find rows
                        // inserted here.
                        cursor = context.getContentResolver().query(
                                SAMsgAccessoryProvider.CONTENT_URI, ALL_PROJECTION,
                                MSG_TYPE_CONSTRAINT + item.mType + " AND " + MSG_ID_CONSTRAINT
                                        + item.mMsgId, null, null);
                        if (cursor != null && cursor.getCount() > 0) {
                            bUpdateItem = true;
                        }
                    }

                } finally {
                    if ( cursor != null ) {
                        cursor.close();
                    }
                }

                if (bUpdateItem) {

                    // The update path rewrites only date_time and sync; address, read and the
                    // other columns keep their stored values.
                    updateEvent(context, item, sync);
                } else {
                    insertEvent(context, type, item, sync);
                }
            }
        }
    }

    /**
     * Sets date_time and sync on rows matching the item's own type and msg_id. Returns false for a
     * null item or when no row changes.
     */
    public static boolean updateEvent(final Context context, SANewMsgItem msgItem, final boolean sync) {
        if (msgItem == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("date_time", msgItem.mDateTime);
        values.put("sync", sync);
        // The msg_id is both appended to the URI path and repeated in the selection, so the
        // selection alone decides which rows match, whatever the provider makes of the path.
        Uri uri = Uri.withAppendedPath(SAMsgAccessoryProvider.CONTENT_URI, Long.toString(msgItem.mMsgId));
        int count = context.getContentResolver().update(uri, values,
                MSG_TYPE_CONSTRAINT + msgItem.mType + " AND " + MSG_ID_CONSTRAINT
                        + msgItem.mMsgId, null);
        if (count <= 0) {
            Log.d(TAG, "update fail, " + SAEventType.TOKEN[msgItem.mType] + ", msg id =" + msgItem.mMsgId);
            return false;
        } else {
            return true;
        }
    }
    
    /**
     * Overload resolution depends on the last argument's static type: a boolean here sets sync,
     * while an int selects the overload that sets read.
     */
    public static boolean updateEvent(final Context context, final int eventType, final long msgId, final boolean sync) {
        ContentValues values = new ContentValues();
        values.put("sync", sync);
        Uri uri = Uri.withAppendedPath(SAMsgAccessoryProvider.CONTENT_URI, Long.toString(msgId));
        int count = context.getContentResolver().update(uri, values,
                MSG_TYPE_CONSTRAINT + eventType + " AND " + MSG_ID_CONSTRAINT
                        + msgId, null);
        if (count <= 0) {
            Log.d(TAG, "update fail, " + SAEventType.TOKEN[eventType] + ", msg id =" + msgId);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Writes read as the given int, for example 1 or 0, and leaves sync untouched.
     */
    public static boolean updateEvent(final Context context, final int eventType, final long msgId, final int read) {
        ContentValues values = new ContentValues();
        values.put("read", read);
        Uri uri = Uri.withAppendedPath(SAMsgAccessoryProvider.CONTENT_URI, Long.toString(msgId));
        int count = context.getContentResolver().update(uri, values,
                MSG_TYPE_CONSTRAINT + eventType + " AND " + MSG_ID_CONSTRAINT
                        + msgId, null);
        if (count <= 0) {
            Log.d(TAG, "update fail, " + SAEventType.TOKEN[eventType] + ", msg id =" + msgId);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Sets sync on many rows in one applyBatch call, with one update operation per ID. A null or
     * empty array returns without calling the provider.
     */
    public static void updateEvents(final Context context, final int eventType, final long[] msgIds, boolean sync) {

        if (msgIds == null || msgIds.length <= 0) {
            return;

        } else {
            String constraint = MSG_ID_CONSTRAINT;
            // When the preload check passes and eventType is 7 or 8, the values in msgIds are
            // matched against rcs_pdu_id instead of msg_id.
            if (SAPackageInfo.isAmPreloaded()
                    && (eventType == 7 || eventType == 8)) {
                constraint = RCS_PDU_ID_CONSTRAINT;
            }

            // A negative eventType drops the type filter. For example, ID 5 with eventType 3
            // builds "msg_id=5 AND type=3", and with eventType -1 it builds just "msg_id=5".
            String type = (eventType > -1) ? " AND " + MSG_TYPE_CONSTRAINT + eventType : "";
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

            ContentValues contentValues = new ContentValues();
            contentValues.put("sync", sync);
            for (int i = 0; i < msgIds.length; i++) {
                Uri uri = Uri.withAppendedPath(SAMsgAccessoryProvider.CONTENT_URI, Long.toString(msgIds[i]));
                operations.add(ContentProviderOperation.newUpdate(uri)
                        .withSelection(constraint + msgIds[i] + type, null)
                        .withValue("sync", sync).build());
            }
            ContentProviderResult[] listResult = null;
            try {
                // Every exception from the batch is caught and logged, leaving listResult null, so
                // callers get no signal of failure.
                listResult = context.getContentResolver().applyBatch(SAMsgAccessoryProvider.AUTHORITY, operations);
            } catch (RemoteException e) {
                Log.d(TAG, "updateEvents sync RemoteException : " + e.getMessage());
            } catch (OperationApplicationException e) {
                Log.d(TAG, "updateEvents sync OperationApplicationException : " + e.getMessage());
            } catch (Exception e) {
                Log.d(TAG, "updateEvents sync Exception : " + e.getMessage());
            }
            if (listResult == null) {
                Log.d(TAG, "updateEvents sync fail, listResult is null");
            } else {
                // applyBatch returns one result per operation, so matching lengths is what is
                // logged as success. Rows each operation actually changed are not checked.
                if (listResult.length == operations.size()) {
                    Log.d(TAG, "updateEvents sync success, result cnt " + listResult.length);
                } else {
                    Log.d(TAG, "updateEvents sync fail, result cnt " + listResult.length + " list cnt "
                            + operations.size());
                }
            }
        }
    }

    /**
     * Sets sync and read together in one update on the row matching eventType and msgId.
     */
    public static boolean updateEvent(final Context context, final int eventType, final long msgId, final boolean sync,
            final boolean read) {
        ContentValues values = new ContentValues();
        values.put("sync", sync);
        values.put("read", read);
        Uri uri = Uri.withAppendedPath(SAMsgAccessoryProvider.CONTENT_URI, Long.toString(msgId));
        int count = context.getContentResolver().update(uri, values,
                MSG_TYPE_CONSTRAINT + eventType + " AND " + MSG_ID_CONSTRAINT
                        + msgId, null);
        if (count <= 0) {
            Log.d(TAG, "update fail, " + SAEventType.TOKEN[eventType] + ", msg id =" + msgId);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Makes one provider call per item, using eventType for every item and ignoring each item's
     * own mType. Per-item failures are only logged.
     */
    public static void updateEvents(final Context context, final int eventType, ArrayList<SANewMsgItem> msgItemList,
            final boolean sync) {
        if (msgItemList != null && msgItemList.size() > 0) {
            for (int i = 0; i < msgItemList.size(); i++) {
                updateEvent(context, eventType, msgItemList.get(i).mMsgId, sync);
            }
        }
    }

    /**
     * Sets sync and read on each item.
     */
    public static void updateEvents(Context context, final int eventType, ArrayList<SAMsgItem> msgItemList,
            final boolean sync, final boolean read) {
        // Each item triggers its own update call, so a failure on one item does not stop the rest.
        if (msgItemList != null && msgItemList.size() > 0) {
            for (int i = 0; i < msgItemList.size(); i++) {
                updateEvent(context, eventType, msgItemList.get(i).mMsgId, sync, read);
            }
        }
    }

    /**
     * Writes the same int read value to each listed msg_id of eventType, one update call per item.
     */
    public static void updateEvents(Context context, final int eventType, ArrayList<SAMsgItem> msgItemList, 
                                           final int read) {
        if (msgItemList != null && msgItemList.size() > 0) {
            for (int i = 0; i < msgItemList.size(); i++) {
                updateEvent(context, eventType, msgItemList.get(i).mMsgId, read);
            }
        }
    }
     
    /**
     * Deletes through DELETE_ITEM_URI rather than CONTENT_URI. Returns msgId when at least one row
     * went, or -1 when none did.
     */
    public static long deleteEvent(Context context, int type, long msgId) {
        int count = context.getContentResolver().delete(SAMsgAccessoryProvider.DELETE_ITEM_URI,
                MSG_ID_CONSTRAINT + msgId + " AND " + MSG_TYPE_CONSTRAINT + type, null);
        if (count <= 0) {
            Log.d(TAG, "delete fail, " + SAEventType.TOKEN[type] + ", msg id =" + msgId);
            return -1;
        }
        return msgId;
    }

    /**
     * Does nothing for a null or empty list. Deletes one item per provider call.
     */
    public static void deleteEvents(Context context, final int type, ArrayList<SAMsgItem> msgItems) {
        if (msgItems != null && msgItems.size() > 0) {
            StringBuffer buffer = new StringBuffer();

            buffer.append("deleteEvent ");
            // TOKEN[type] is read before any delete, so an out-of-range type throws before any row
            // is removed.
            buffer.append(SAEventType.TOKEN[type]);
            buffer.append(" id = [");

            for (int i = 0; i < msgItems.size(); i++) {
                long id = deleteEvent(context, type, msgItems.get(i).mMsgId);
                // Only IDs that actually deleted are listed, while the trailing size counts every
                // requested item.
                if (id != -1) {
                    buffer.append(id + ", ");
                }
            }

            buffer.append("] size = " + msgItems.size());
            Log.d(TAG, buffer.toString());

        }

    }

    /**
     * Retrieves a list of RCS PDU IDs for messages of a specific type and associated with given message IDs.
     *
     * @param context The Context to access ContentResolver.
     * @param type The message type to filter messages.
     * @param msgIds The list of message IDs to retrieve corresponding RCS PDU IDs.
     * @return A list of RCS PDU IDs found in the database, or an empty list if no matches found.
     */
    public static ArrayList<Long> getRcsPduIds(Context context, int type, ArrayList<Long> msgIds) {
        ArrayList<Long> rcsPduIds = new ArrayList<>();

        if (context == null || msgIds == null || msgIds.isEmpty()) {
            return rcsPduIds;
        }

        // For example, type 7 with msgIds [3, 9] builds "type=7 AND msg_id IN (3,9)". Joining Long
        // values keeps the list purely numeric.
        final String constraint = MSG_TYPE_CONSTRAINT + type + " AND "
                + "msg_id" + " IN (" + TextUtils.join(",", msgIds) + ")";

        // try-with-resources closes the cursor on every exit and skips closing when query returns
        // null.
        try (Cursor c = context.getContentResolver().query(SAMsgAccessoryProvider.CONTENT_URI,
                new String[]{"rcs_pdu_id"}, constraint, null, null)) {
            if (c != null) {
                while (c.moveToNext()) {
                    final long rcsPduId = c.getLong(0);
                    // Values of zero or below are skipped, so the list can be shorter than msgIds.
                    if (rcsPduId > 0) {
                        rcsPduIds.add(rcsPduId);
                    }
                }
            }
        }

        Log.i(TAG, "type : " + type + ", rcsPduIds size :" + rcsPduIds.size());

        return rcsPduIds;
    }

    /**
     * Retrieves the type and message ID associated with a specific RCS PDU ID from the database.
     *
     * @param context The Context to access ContentResolver.
     * @param rcsPduId The RCS PDU ID used to query for the corresponding message type and ID.
     * @return A Pair containing the type (1st element) and message ID (2nd element) when a match is found;
     *         otherwise null.
     */
    public static Pair<Integer, Integer> getMsgTypeAndId(Context context, int rcsPduId) {
        if (context == null) {
            return null;
        }

        final String constraint = RCS_PDU_ID_CONSTRAINT + rcsPduId;

        // Only the rcs_pdu_id column is matched. Returns null when context is null or no row
        // matches.
        try (Cursor c = context.getContentResolver().query(SAMsgAccessoryProvider.CONTENT_URI,
                new String[]{"type", "msg_id"}, constraint, null, null)) {
            if (c != null) {
                while (c.moveToNext()) {
                    final int type = c.getInt(0);
                    // msg_id is read with getInt here, so the Pair holds ints.
                    final int msgId = c.getInt(1);
                    // Only the first match is returned
                    return Pair.create(type, msgId);
                }
            }
        }

        return null;
    }

    /**
     * Retrieve the message type associated with a given IMDN Message ID (imdnId) from the database.
     *
     * @param context       The Context to access ContentResolver.
     * @param defaultType   The default type to return if no corresponding type is found.
     * @param imdnId        The IMDN Message ID used to query the database.
     * @return The message type associated with the imdnId if found, otherwise returns defaultType.
     */
    public static int getTypeWithImdnId(Context context, int defaultType, String imdnId) {
        if (context == null || TextUtils.isEmpty(imdnId)) {
            return defaultType;
        }

        // imdnId is passed as a bound argument through the "?" placeholder rather than
        // concatenated into the selection text, unlike the numeric constraints above.
        final String constraint = "imdn_id" + "=?";
        final String[] selectionArgs = {imdnId};

        try (Cursor c = context.getContentResolver().query(SAMsgAccessoryProvider.CONTENT_URI,
                new String[]{"type"}, constraint, selectionArgs, null)) {
            if (c != null) {
                // The first matching row decides the type; any further rows are ignored, and no
                // rows means defaultType is returned.
                while (c.moveToNext()) {
                    return c.getInt(0);
                }
            }
        }

        return defaultType;
    }
}
