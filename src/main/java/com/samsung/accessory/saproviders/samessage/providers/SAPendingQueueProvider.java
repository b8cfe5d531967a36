package com.samsung.accessory.saproviders.samessage.providers;

import android.net.Uri;

/**
 * What was sent to the watch and waits for its acknowledgement (SASapServiceManager's retries): the JSON sent,
 * its send id and action, and the retries left. PROJECTION gives the columns in the order the manager reads.
 */
public class SAPendingQueueProvider extends SingleTableProvider {
    public static final String AUTHORITY = "msg-pendingqueue.GearFit2";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/pending_queue");
    public static final String[] PROJECTION = {"_id", "data", "send_id", "retry_count", "timer", "action"};
    private static final String TABLE = "pending_queue";

    public SAPendingQueueProvider() {
        super("msg_pending_queue.db", TABLE, "CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT NOT NULL,"
                + " send_id INTEGER NOT NULL, retry_count INTEGER, timer INTEGER, action TEXT)", CONTENT_URI);
    }
}
