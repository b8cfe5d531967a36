/*
 * Turns a WAP push event into a SANewMsgItem, only on devices where isSecDevice holds and outside
 * GED mode. It looks up the row by id with a selection chosen by event type, reads the date,
 * thread and optional SIM columns, and joins body and link into the text. The sender is set to a
 * fixed string resource instead of a stored address.
 */
package com.samsung.accessory.saproviders.samessage.event;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.samsung.accessory.saproviders.R;
import com.samsung.accessory.saproviders.samessage.SAAccessoryConfig;
import com.samsung.accessory.saproviders.samessage.db.SAMsgDbHelper;
import com.samsung.accessory.saproviders.samessage.debug.Log;

public class SAWapEvent extends SAEvent {
    private static final String TAG = "GM/WapEvent";
    public static final int DATE_IDX = 1;
    public static final int BODY_IDX = 2;
    public static final int HREF_IDX = 3;
    public static final int THREADID_IDX = 0;

    public SAWapEvent(Context context, int type) {
        super(context, type);
    }

    @Override
    public boolean isSupport(boolean isGEDMode) {
        // Unlike SMS, WAP is also turned off in GED mode.
        if (!SAAccessoryConfig.isSecDevice() || isGEDMode) {
            return false;
        }

        return true;
    }

    @Override
    public SANewMsgItem getNewMsgItem(SAMsgItem msgItem, int event_type) {
        SANewMsgItem newItem = new SANewMsgItem(msgItem);
        Cursor cursor = null;

        try {
            // Same choice of selection as the SMS reader: read, new, or id alone.
            if (event_type == READ_MSG) {
                cursor = SAMsgDbHelper.getCursorById(mContext, mUri, mWholeProjection,
                        mReadSelection, msgItem.mMsgId);
            } else if (event_type == NEW_MSG) {
                cursor = SAMsgDbHelper.getCursorById(mContext, mUri, mWholeProjection,
                        mSelection, msgItem.mMsgId);
            } else {
                cursor = SAMsgDbHelper.getCursorById(mContext, mUri, mWholeProjection,
                        null,
                        msgItem.mMsgId);
            }

            // A missing row yields null rather than an empty item.
            if (cursor == null || !cursor.moveToFirst()) {
                Log.d(TAG, "Wap deleted event");
                return null;
            }

            // Indexes 0 to 3 are read from mWholeProjection, so its first four columns must be
            // thread id, date, body and link in that order.
            newItem.mDateTime = cursor.getLong(DATE_IDX);
            newItem.mThreadId = cursor.getLong(THREADID_IDX);
            String body = cursor.getString(BODY_IDX);
            String href = cursor.getString(HREF_IDX);

            // SIM columns are optional; a failure is only logged, and mSimSlot stays -1.
            try {
                if (SAAccessoryConfig.getExistSimSlotColumn(mType)
                        && SAAccessoryConfig.getExistSimImsiColumn(mType)) {
                    newItem.mSimSlot = cursor.getInt(
                        cursor.getColumnIndexOrThrow("sim_slot"));
                    newItem.mSimImsi = cursor.getString(
                        cursor.getColumnIndexOrThrow("sim_imsi"));
                }
            } catch (Exception e) {
                Log.d(TAG, "get sim_slot, sim_imsi e :" + e.getMessage());
            }

            // An empty body gives the link alone (null if both are empty), an empty link gives the
            // body alone, and body B with link L gives "B\nL".
            if (TextUtils.isEmpty(body)) {
                newItem.mText = href;
            } else if (TextUtils.isEmpty(href)) {
                newItem.mText = body;
            } else {
                newItem.mText = body + "\n" + href;
            }

            // Uses a fixed localized sender string; no contact lookup is done, so mContactName
            // stays null.
            newItem.mAddress = mContext.getString(R.string.push_message_sender);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return newItem;
    }

    @Override
    protected boolean isRecycleBinSupportedMessageType() {
        return true;
    }
}
