/*
 * Contract for the pending_queue table: its content URI and five column names, gathered in
 * PROJECTION in the order id, data, seqId, retryCount, timer.
 */
package com.samsung.accessory.saproviders.saemail.nsync.model;

import android.net.Uri;

public class SAEmailPendingQueueInfo {
	
	public static final String PATH = "pending_queue";
    /**
     * Same literal as SAEmailNSyncInfo.AUTHORITY, so this table belongs to the same provider.
     */
    public static final String AUTHORITY = "com.samsung.accessory.saproviders.saemail.nsyncprovider.GearFit2";

	public static final Uri CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + PATH);

	/**
	 * The KEY_ constants below are compile-time constant Strings, so using them before their
	 * declaration still yields their values.
	 */
	public static final String[] PROJECTION = new String[] {
			SAEmailPendingQueueInfo.KEY_ID,
			SAEmailPendingQueueInfo.KEY_DATA,
			SAEmailPendingQueueInfo.KEY_SEQ_ID,
			SAEmailPendingQueueInfo.KEY_RETRY_COUNT,
			SAEmailPendingQueueInfo.KEY_TIMER
	};
	
	public static final String KEY_ID = "_id";
	public static final String KEY_DATA = "data";
	public static final String KEY_SEQ_ID = "seqId";
	public static final String KEY_RETRY_COUNT = "retryCount";
	public static final String KEY_TIMER = "timer";
	
}
