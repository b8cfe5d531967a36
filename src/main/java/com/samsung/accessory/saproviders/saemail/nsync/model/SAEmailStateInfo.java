/*
 * Contract for the mailstate_info table in the shared provider: its content URI and column names
 * for an item's IRM, deletion, account, flag, read and EAS state.
 */
package com.samsung.accessory.saproviders.saemail.nsync.model;

import android.net.Uri;

public class SAEmailStateInfo {
	public static final String PATH = "mailstate_info";

	public static final Uri CONTENT_URI = Uri.parse("content://"
			+ SAEmailNSyncInfo.AUTHORITY + "/" + PATH);

	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_ITEM_ID = "item_id";
	public static final String COLUMN_IRM = "irm";
	public static final String COLUMN_IRM_DELETED = "irmDeleted";
	public static final String COLUMN_ACCOUNT_ID = "accountId";
	public static final String COLUMN_FLAG = "flagStatus";
	public static final String COLUMN_READ = "flagRead";
	public static final String COLUMN_ISEAS = "isEAS";
	public static final String COLUMN_ISDELETED = "isNotDeleted";
}
