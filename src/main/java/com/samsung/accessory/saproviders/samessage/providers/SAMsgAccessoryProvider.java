package com.samsung.accessory.saproviders.samessage.providers;

import android.net.Uri;

/**
 * The messages the watch was told of (SAAccessoryDbHelper keeps them): type and id of the message, whether the
 * watch has it (sync) and whether it was read. Rows are chosen by the selection; the id after msg/ only names
 * the message a change is for.
 */
public class SAMsgAccessoryProvider extends SingleTableProvider {
    public static final String AUTHORITY = "msg-accessory.GearFit2";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/msg");
    public static final Uri DELETE_ITEM_URI = Uri.parse("content://" + AUTHORITY + "/delete_item");
    private static final String TABLE = "msg";

    public SAMsgAccessoryProvider() {
        super("msg_accessory.db", TABLE, "CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER,"
                + " address TEXT, msg_id INTEGER, date_time INTEGER, sync INTEGER DEFAULT 0,"
                + " mms_type INTEGER DEFAULT 0, read INTEGER DEFAULT 0, box_type INTEGER DEFAULT 0,"
                + " imdn_id TEXT, rcs_pdu_id INTEGER DEFAULT 0)", CONTENT_URI);
    }
}
