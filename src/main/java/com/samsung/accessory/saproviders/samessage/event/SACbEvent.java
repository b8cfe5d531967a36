package com.samsung.accessory.saproviders.samessage.event;

import android.content.Context;
import android.database.Cursor;

import com.samsung.accessory.saproviders.samessage.SAAccessoryConfig;
import com.samsung.accessory.saproviders.samessage.db.SAMsgDbHelper;
import com.samsung.accessory.saproviders.samessage.debug.Log;

/** Cell broadcast event: thread, date, body and sender, in mWholeProjection's order. */
public class SACbEvent extends SAEvent {
    private static final String TAG = "GM/CbEvent";
    public static final int THREADID_IDX = 0;
    public static final int DATE_IDX = 1;
    public static final int BODY_IDX = 2;
    public static final int ADDRESS_IDX = 3;

    public SACbEvent(Context context, int type) {
        super(context, type);
    }

    @Override
    public boolean isSupport(boolean isAppDisabled) {
        return SAAccessoryConfig.isSecDevice() && !isAppDisabled;
    }

    @Override
    public SANewMsgItem getNewMsgItem(SAMsgItem item, int eventType) {
        SANewMsgItem newItem = new SANewMsgItem(item);
        String selection = eventType == READ_MSG ? mReadSelection : eventType == NEW_MSG ? mSelection : null;
        try (Cursor c = SAMsgDbHelper.getCursorById(mContext, mUri, mWholeProjection, selection, item.mMsgId)) {
            if (c == null || !c.moveToFirst()) {
                Log.d(TAG, "Cb deleted event");
                return null;
            }
            newItem.mThreadId = c.getLong(THREADID_IDX);
            newItem.mDateTime = c.getLong(DATE_IDX);
            newItem.mText = c.getString(BODY_IDX);
            newItem.mAddress = c.getString(ADDRESS_IDX);
            newItem.mContactName = newItem.mAddress;
        }
        return newItem;
    }

    @Override
    protected boolean isRecycleBinSupportedMessageType() {
        return true;
    }
}
