package com.samsung.accessory.saproviders.samessage.db;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.samsung.accessory.saproviders.samessage.debug.Log;
import com.samsung.accessory.saproviders.samessage.event.SAEventType;
import com.samsung.accessory.saproviders.samessage.event.SAMsgItem;

import java.util.ArrayList;

/**
 * Reads the phone's message tables (SMS, MMS, chat...) for the events. Cursors come back newest first and
 * belong to the caller, which closes them; a table that can't be read gives null.
 */
public class SAMsgDbHelper {
    private static final String TAG = "GM/MsgDbHelper";
    private static final String NEWEST_FIRST = "_id DESC";

    public static Cursor getUnreadCursors(Context context, Uri uri, String[] projection, String selection) {
        return getUnreadCursors(context, uri, projection, selection, NEWEST_FIRST);
    }

    public static Cursor getUnreadCursors(Context context, Uri uri, String[] projection, String selection,
            String sortOrder) {
        return query(context, uri, projection, selection, null, sortOrder);
    }

    /** The sent messages after the last synced id and the first launch date. */
    public static Cursor getSentCursors(Context context, Uri uri, int type, String[] projection, String selection,
            long lastSyncedId, long firstLaunchDate) {
        return query(context, uri, projection, selection,
                new String[] {Long.toString(lastSyncedId), Long.toString(firstLaunchDate)}, NEWEST_FIRST);
    }

    public static Cursor getCursorById(Context context, Uri uri, String[] projection, String selection, long id) {
        return query(context, uri, projection, and("_id = ?", selection), new String[] {Long.toString(id)}, null);
    }

    public static Cursor getCursorByGroupId(Context context, Uri uri, String[] projection, String selection,
            long groupId) {
        return query(context, uri, projection, and("group_id = ?", selection), new String[] {Long.toString(groupId)},
                null);
    }

    /** Whether the table no longer holds the message; a table that can't be read holds it still. */
    public static boolean isDeletedMsg(Context context, Uri uri, String[] projection, long id) {
        Cursor cursor = getCursorById(context, uri, projection, null, id);
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.getCount() == 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * The rows of an SAEventType.ID_PROJECTION cursor as messages of that type in that box (1 inbox, 2 sent).
     * A null cursor gives null; the cursor stays open.
     */
    public static ArrayList<SAMsgItem> addTypeToId(Cursor cursor, int type, int boxType) {
        if (cursor == null) {
            return null;
        }
        ArrayList<SAMsgItem> list = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                SAMsgItem item = new SAMsgItem();
                item.mType = type;
                item.mMsgId = cursor.getLong(0);
                item.mTokenId = SAEventType.TOKEN[type] + item.mMsgId;
                item.mMmsType = cursor.getInt(1);
                item.mProtocol = cursor.getInt(2);
                item.mDateTime = cursor.getLong(3);
                item.mBoxType = boxType;
                list.add(item);
            } while (cursor.moveToNext());
        }
        Log.d(TAG, "addTypeToId " + SAEventType.TOKEN[type] + " size = " + list.size());
        return list;
    }

    private static String and(String first, String second) {
        return TextUtils.isEmpty(second) ? first : first + " AND (" + second + ")";
    }

    private static Cursor query(Context context, Uri uri, String[] projection, String selection, String[] args,
            String sortOrder) {
        try {
            return context.getContentResolver().query(uri, projection, selection, args, sortOrder);
        } catch (RuntimeException e) {
            Log.e(TAG, "query " + uri + " failed: " + e.getMessage());
            return null;
        }
    }
}
