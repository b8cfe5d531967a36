/*
 * Constants shared by the notification-sync content provider and its callers: the provider
 * authority, MIME prefixes, intent extra keys and actions, sync request codes, default ID values
 * and item limits, plus the nested Notification table contract. Notification builds its
 * CONTENT_URI and MIME types from the outer AUTHORITY and prefixes, and its ID_COLUMN_ indexes
 * follow the order in which its columns are declared.
 */
package com.samsung.accessory.saproviders.saemail.nsync.model;

import android.net.Uri;
import android.provider.BaseColumns;

public final class SAEmailNSyncInfo {
	/**
	 * SAEmailPendingQueueInfo repeats this exact literal as its own AUTHORITY, so both must change
	 * together for every table to resolve to the same provider.
	 */
	public static final String AUTHORITY = "com.samsung.accessory.saproviders.saemail.nsyncprovider.GearFit2";
	/**
	 * These are only prefixes; a table's MIME type is formed by appending its PATH, as
	 * Notification does.
	 */
	public static final String MIME_ROW_ONE = "vnd.samsung.cursor.item/nsync.provider.";
	public static final String MIME_ROW_ALL = "vnd.samsung.cursor.dir/nsync.provider.";

	public static final String EXTRA_SYNC_STATUS = "sync_status";
	public static final String EXTRA_SYNC_DELIVERY_TOKEN_TIME = "sync_delivery_token_time";
	public static final String EXTRA_SYNC_DELIVERY_LIST_SIZE = "sync_delivery_list_size";
	public static final String EXTRA_SYNC_DELETE_TOKEN_TIME = "sync_delete_token_time";
	public static final String EXTRA_SYNC_DELETE_LIST_SIZE = "sync_delete_list_size";
	public static final String EXTRA_SYNC_WHAT = "sync_what";
	public static final String EXTRA_ID = "NOTIFICATION_ID";
	public static final String EXTRA_ITEM_ID = "NOTIFICATION_ITEM_ID";
	public static final String EXTRA_ITEM_IDENTIFIER = "NOTIFICATION_ITEM_IDENTIFIER";
	public static final String EXTRA_PACKAGE_NAME = "NOTIFICATION_PACKAGE_NAME";

	public static final String ACTION_CHECK_NOTIFICATION_FROM_H_TO_B = "com.samsung.accessory.intent.action.CHECK_NOTIFICATION_ITEM";
	public static final String ACTION_ALERT_NOTIFICATION = "com.samsung.accessory.intent.action.ALERT_NOTIFICATION_ITEM";

	/**
	 * Three distinct values rather than combinable flags: 0x1001 | 0x1002 gives 0x1003, not
	 * SYNC_ALL.
	 */
	public static final int SYNC_NEED_DELIVERY = 0x1001;
	public static final int SYNC_NEED_DELETE = 0x1002;
	public static final int SYNC_ALL = 0x1000;

	public static final long DEFAULT_GROUP_ID_VALUE = 0;
	/**
	 * Notification and item identifiers default to -1, while group ID and item ID default to 0.
	 */
	public static final int DEFAULT_ID_VALUE = -1;
	public static final int DEFAULT_ITEM_ID_VALUE = 0;
	public static final int DEFAULT_ITEM_ID_IDENTIFIER_VALUE = -1;

	/**
	 * Both limits are 100; SAEmailPackageInfo.getPackagesItemSize returns MAX_ITEMS_FOR_SYNC for
	 * every package.
	 */
	public static final int MAX_ITEMS_FOR_SYNC = 100;
	public static final int MAX_ITEMS_FOR_EMAIL = 100;

    public static final class Notification implements BaseColumns {
        public static final String PATH = "infos_notification";
        public static final Uri CONTENT_URI = Uri.parse("content://"
                + SAEmailNSyncInfo.AUTHORITY + "/" + PATH);

        /**
         * Outer prefix plus PATH, so the item type ends in nsync.provider.infos_notification and
         * the directory type uses the same suffix.
         */
        public static final String MIME_ROW_ONE = SAEmailNSyncInfo.MIME_ROW_ONE + PATH;
        public static final String MIME_ROW_ALL = SAEmailNSyncInfo.MIME_ROW_ALL + PATH;

        public static final String DATABASE_NAME = "Email.NsYnC.DB";

        /**
         * Integer 1 and 0 for boolean values kept in integer columns.
         */
        public static final int TRUE = 1;
        public static final int FALSE = 0;

        /*
         *******************************************************
         * & ###############################UI columns
         * ########################### *
         *******************************************************
         */
        public static final String COLUMN_GROUP_ID = "group_id";
        public static final String COLUMN_PACKAGE_NAME = "package_name";
        public static final String COLUMN_NID = "notification_id";
        public static final String COLUMN_ITEM_ID = "item_id";
        public static final String COLUMN_ITEM_IDENTIFIER = "item_identifier";

        /* upload and save information */
        public static final String COLUMN_DELIVERY_STATUS = "delivery_status";

        /* check state management columns */
        public static final String COLUMN_CHECK_STATUS = "check_status";

        /**
         * Fixed cursor positions, with _ID from BaseColumns at 0 and then the columns in declared
         * order; a projection in any other order would make these read the wrong values.
         */
        public static final int ID_COLUMN_ID = 0;
        public static final int ID_COLUMN_GROUP_ID = 1;
        public static final int ID_COLUMN_PACKAGE_NAME = 2;
        public static final int ID_COLUMN_NID = 3;
        public static final int ID_COLUMN_ITEM_ID = 4;
        public static final int ID_COLUMN_ITEM_IDENTIFIER = 5;
        public static final int ID_COLUMN_DELIVERY_STATUS = 6;
        public static final int ID_COLUMN_CHECK_STATUS = 7;
    }

}
