/*
 * Builds delivery-report notifications in two ways: from delivery-report rows in the SMS store,
 * and from values a caller passes to sendDdmMsg, which needs no query. isSupport checks whether
 * the store has a delivery_date column and records the answer in the static sDeliveryExists, which
 * every instance shares. When the column is absent, it shrinks mWholeProjection and sets mOffset
 * so later column reads shift down by one. getUnreadMsg returns rows newer than a persisted last
 * id and advances that id. The id is kept in SharedPreferences from Android M on and in
 * Settings.System before, with a one-time copy from the old store.
 */
package com.samsung.accessory.saproviders.samessage.event;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.provider.Settings;

import com.samsung.accessory.saproviders.samessage.SAAccessoryConfig;
import com.samsung.accessory.saproviders.samessage.SASyncStateManager;
import com.samsung.accessory.saproviders.samessage.SAWatchRelay;
import com.samsung.accessory.saproviders.samessage.db.SAMsgDbHelper;
import com.samsung.accessory.saproviders.samessage.debug.Log;
import com.samsung.accessory.saproviders.samessage.sync.SASapServiceManager;
import com.samsung.accessory.saproviders.samessage.utils.SAContact;
import com.samsung.accessory.saproviders.samessage.utils.SAOsUtil;

import java.util.ArrayList;

public class SADdmEvent extends SAEvent {
    /**
     * Static and written by each isSupport call, so the latest check decides the query and date
     * handling for all instances. It starts true, so the delivery_date filter is used before any
     * check runs.
     */
    protected static boolean sDeliveryExists = true;
    public static final int THREADID_IDX = 0;
    /**
     * These positions assume mWholeProjection lists thread id, delivery date, status and address
     * in that order. Without delivery_date mOffset is 1, so status is read from position 1 and
     * address from position 2.
     */
    public static final int DELIVERY_DATE_IDX = 1;
    public static final int STATUS_IDX = 2;
    public static final int ADDRESS_IDX = 3;
    /**
     * The stored last id is appended directly after this prefix; a stored id of 120 produces
     * "_id>120".
     */
    public final String SMS_DELIVERY_REPORT_CONSTRAINT = "_id>";
    /**
     * Name under which the last handled report id is stored, used both as the preference key and
     * as the Settings.System name.
     */
    public String SMS_DELIVERYREPORT_LASTID = "sms_deliveryReport_lastid";
    private int mOffset = 0;
    
    private static final String TAG = "GM/DdmEvent";

    public SADdmEvent(Context c, int type, boolean isMms) {
        super(c, type);
        if (isMms) {
            mPackage = "mms_noti";
        }
    }

    public SADdmEvent(Context c, int type) {
        super(c, type);
    }

    @Override
    public boolean isSupport(boolean isAppDisabled) {
        boolean isSupport = SAAccessoryConfig.isSecDevice() && !isAppDisabled;
        if (isSupport) {
            sDeliveryExists = isDeliveryExists();
            if (!sDeliveryExists) {
                mWholeProjection = new String[] { "thread_id", "status", "address" };
                mOffset = 1;
            }
        }
        return isSupport;
    }

    @Override
    public ArrayList<SAMsgItem> getUnreadMsg(Context c) {
        // Without a URI nothing is queried, and null is returned rather than an empty list.
        if (mUri == null) {
            return null;
        }
        ArrayList<SAMsgItem> result = null;
        Cursor _cursor = null;
        try {
            if (sDeliveryExists) {
                _cursor = SAMsgDbHelper.getUnreadCursors(c, mUri, mIdProjection, mSelection
                        + " AND " + SMS_DELIVERY_REPORT_CONSTRAINT + getSmsDeliveryReportLastId()
                        + " AND delivery_date NOT NULL");
            } else {
                _cursor = SAMsgDbHelper.getUnreadCursors(c, mUri, mIdProjection, mSelection
                        + " AND " + SMS_DELIVERY_REPORT_CONSTRAINT + getSmsDeliveryReportLastId());
            }

            result = SAMsgDbHelper.addTypeToId(_cursor, mType, 1);
        } finally {
            if (_cursor != null) {
                // The first returned item's id becomes the new mark. It is saved in finally only
                // when a cursor was obtained and items came back. setSmsDeliveryReportLastId
                // refuses an id lower than the stored one, so the mark never moves back.
                if (result != null && result.size() > 0) {
                    SAMsgItem last = result.get(0);
                    setSmsDeliveryReportLastId(last.mMsgId);
                }
                _cursor.close();
            }
        }
        return result;
    }

    @Override
    public SANewMsgItem getNewMsgItem(SAMsgItem item, int eventType) {
        SANewMsgItem newItem = new SANewMsgItem(item);
        Cursor c = null;
        try {
            if (eventType == READ_MSG) {
                c = SAMsgDbHelper.getCursorById(mContext, mUri, mWholeProjection, mReadSelection, item.mMsgId);
            } else if (eventType == NEW_MSG) {
                c = SAMsgDbHelper.getCursorById(mContext, mUri, mWholeProjection, mSelection, item.mMsgId);
            } else {
                c = SAMsgDbHelper.getCursorById(mContext, mUri, mWholeProjection, null, item.mMsgId);
            }
            // Only a null cursor counts as deleted; an empty cursor returns the item with none of
            // the report fields filled.
            if (c == null) {
                Log.d(TAG, "Ddm deleted event");
                return null;
            }
            if (!c.moveToFirst()) {
                return newItem;
            }
            newItem.mType = mType;
            // Without delivery_date, the report time is the moment of this call.
            if (sDeliveryExists) {
                newItem.mDateTime = c.getLong(DELIVERY_DATE_IDX);
            } else {
                newItem.mDateTime = System.currentTimeMillis();
            }
            newItem.mThreadId = c.getLong(THREADID_IDX);
            newItem.mAddress = c.getString(ADDRESS_IDX - mOffset);
            newItem.mContactName = SAContact.getContactName(mContext, newItem.mAddress);
            newItem.mSubject = SAWatchRelay.makeDdmTitle(mContext, 0);
            newItem.mText = SAWatchRelay.makeDdmDescription(mContext, 0, c.getInt(STATUS_IDX - mOffset),
                    newItem.mContactName);
            try {
                if (SAAccessoryConfig.getExistSimSlotColumn(mType) && SAAccessoryConfig.getExistSimImsiColumn(mType)) {
                    newItem.mSimSlot = c.getInt(c.getColumnIndexOrThrow("sim_slot"));
                    newItem.mSimImsi = c.getString(c.getColumnIndexOrThrow("sim_imsi"));
                }
            } catch (Exception e) {
                Log.d(TAG, "get sim_slot, sim_imsi e :" + e.getMessage());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return newItem;
    }

    public void setSmsDeliveryReportLastId(long smsId) {
        // Equal ids are accepted and rewritten; only a smaller id is refused. commit writes
        // synchronously, so the next query sees the new mark.
        if (smsId < getSmsDeliveryReportLastId()) {
            Log.d(TAG, "setSmsDeliveryReportLastId : new id is less than old");
            return;
        }
        if (SAOsUtil.isAtLeastM()) {
            final SharedPreferences preferences = mContext.getSharedPreferences(SASapServiceManager.ACCESSORY_PREFERENCES, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(SMS_DELIVERYREPORT_LASTID, smsId);
            editor.commit();
        } else {
            Settings.System.putLong(mContext.getContentResolver(), SMS_DELIVERYREPORT_LASTID, smsId);
        }
        Log.d(TAG, "setSmsDeliveryReportLastId : id = " + smsId);
    }
    
    public long getSmsDeliveryReportLastId() {
        long lastId = -1;
        // On M and later, -1 marks a missing preference, and the value is then copied once from
        // Settings.System (0 if absent there) into preferences. Example: empty preferences and a
        // system value of 57 return 57 and store it, so later calls read 57 from preferences.
        if (SAOsUtil.isAtLeastM()) {
            final SharedPreferences preferences = mContext.getSharedPreferences(SASapServiceManager.ACCESSORY_PREFERENCES, Context.MODE_PRIVATE);
            lastId = preferences.getLong(SMS_DELIVERYREPORT_LASTID, -1);
            if (lastId == -1) {
                lastId = Settings.System.getLong(mContext.getContentResolver(), SMS_DELIVERYREPORT_LASTID, 0);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putLong(SMS_DELIVERYREPORT_LASTID, lastId);
                editor.commit();
            }
        } else {
            lastId = Settings.System.getLong(mContext.getContentResolver(), SMS_DELIVERYREPORT_LASTID, 0);
        }
        Log.v(TAG, "last delivery report id = " + lastId);
        return lastId;
    }

    public SANewMsgItem getNewMsgItem(Context c, long threadId, int msgId, long date, final long id,
            String subject, String protocol, int type) {
        // Builds the item from the arguments alone, with no query. mDateTime is the current time,
        // while date is only used in the description text.
        SANewMsgItem msgItem = new SANewMsgItem();
        msgItem.mType = mType;
        msgItem.mDateTime = System.currentTimeMillis();
        msgItem.mThreadId = threadId;
        msgItem.mAddress = protocol;
        msgItem.mContactName = SAContact.getContactName(c, msgItem.mAddress);
        msgItem.mSubject = SAWatchRelay.makeDdmTitle(c, type, subject);
        msgItem.mText = SAWatchRelay.makeDdmDescription(c, type, msgId, date, id, msgItem.mContactName);
        msgItem.mMmsType = SAWatchRelay.getDdmMmsType(type);
        return msgItem;
    }

    public void sendDdmMsg(Context c, long threadId, int msgId, long date, final long id,
            String subject, String protocol, int type, boolean testSend, int event_type) {
        ArrayList<SANewMsgItem> deliverlist = new ArrayList<SANewMsgItem>();
        deliverlist.add(getNewMsgItem(c, threadId, msgId, date, id, subject, protocol, type));
        // Type 3 is sent even when not attached; any other type is dropped when not attached, not
        // queued.
        if (SASyncStateManager.getAttachedState() || type == 3) {
            Log.d(TAG, "send DDM event");
            sendAddedItem(c, deliverlist, testSend, event_type, type, msgId);
        } else {
            Log.d(TAG, "not attached ignore DDM event");
        }
    }

    private boolean isDeliveryExists() {
        Cursor c = null;
        try {
            // check "delivery_date" column exist
            c = mContext.getContentResolver().query(mUri, new String[] { "delivery_date" }, null, null, null);
            // Reaching here means the delivery_date query did not throw. A SQLiteException or
            // SecurityException counts as a missing column, and any other exception reaches
            // isSupport.
            return true;
        } catch (SQLiteException e) {
            return false;
        } catch (SecurityException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    @Override
    protected boolean isRecycleBinSupportedMessageType() {
        return true;
    }
}
