package com.samsung.accessory.saproviders.samessage.event;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.samsung.accessory.saproviders.samessage.SAAccessoryConfig;
import com.samsung.accessory.saproviders.samessage.db.SAMsgDbHelper;
import com.samsung.accessory.saproviders.samessage.debug.Log;
import com.samsung.accessory.saproviders.samessage.utils.SAContact;
import com.samsung.accessory.saproviders.samessage.utils.SATelephonyDbUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Chat file event: the columns of a chat message (as SAChatEvent reads them) and the file's type, name and
 * path, which make its one attachment.
 */
public class SAFtEvent extends SAEvent {
    private static final String TAG = "GM/FtEvent";
    public static final int THREADID_IDX = 0;
    public static final int DATE_IDX = 1;
    public static final int ADDRESS_IDX = 2;
    public static final int BODY_IDX = 3;
    public static final int DISPLAYNOTI_STATUS_IDX = 4;
    public static final int IMDN_MESSAGE_IDX = 5;
    public static final int CONTENT_TYPE_IDX = 6;
    public static final int FILE_NAME_IDX = 7;
    public static final int FILE_PATH_IDX = 8;

    public SAFtEvent(Context context, int type) {
        super(context, type);
    }

    @Override
    public boolean isSupport(boolean isAppDisabled) {
        return SAAccessoryConfig.isSecDevice() && !isAppDisabled;
    }

    @Override
    public SANewMsgItem getNewMsgItem(SAMsgItem item, int eventType) {
        SANewMsgItem newItem = new SANewMsgItem(item);
        long id = SATelephonyDbUtils.convertMsgIdIfNeeded(item.mMsgId);
        String selection = eventType == READ_MSG ? mReadSelection : eventType == NEW_MSG ? mSelection : null;
        try (Cursor c = SAMsgDbHelper.getCursorById(mContext, mUri, mWholeProjection, selection, id)) {
            if (c == null || !c.moveToFirst()) {
                Log.d(TAG, "Ft deleted event");
                return null;
            }
            newItem.mThreadId = c.getLong(THREADID_IDX);
            newItem.mDateTime = c.getLong(DATE_IDX);
            newItem.mAddress = c.getString(ADDRESS_IDX);
            newItem.mText = c.getString(BODY_IDX);
            newItem.mContactName = SAContact.getContactName(mContext, newItem.mAddress);
            newItem.mDNStatus = c.getInt(DISPLAYNOTI_STATUS_IDX);
            newItem.mImdnId = c.getString(IMDN_MESSAGE_IDX);
            String contentType = c.getString(CONTENT_TYPE_IDX);
            String path = c.getString(FILE_PATH_IDX);
            newItem.mFilePathDetails = new ArrayList<>();
            newItem.mFilePathDetails.add(new FilePathDetails(c.getString(FILE_NAME_IDX), path, 0, contentType));
            newItem.mAttachedCount = 1;
            if (contentType != null && contentType.startsWith("image/") && path != null) {
                newItem.mImageName = c.getString(FILE_NAME_IDX);
                newItem.mImageUri = Uri.fromFile(new File(path));
            }
        }
        return newItem;
    }

    @Override
    protected boolean isRecycleBinSupportedMessageType() {
        return true;
    }
}
