/*
 * Gathers the string keys, message identifiers, content URIs and file-type names shared across the
 * contacts and call-log provider, plus one helper that classifies a file name by substring. The
 * message ids come in request/response pairs, the JSON keys match those written by the data
 * models, and getFileType recognizes only contacts and logs files.
 */
package com.samsung.accessory.goproviders.sacontact.utils;

import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;

public class SAContactB2Constants {

	private static final String TAG = "SAContactB2Constants";

	/**
	 * Platform content URIs for the call log and for raw contacts.
	 */
	public static final Uri LOGS_URI = CallLog.Calls.CONTENT_URI;
	public static final Uri URI_RAW_CONTACTS = ContactsContract.RawContacts.CONTENT_URI;

	// BR message
	public static final String ACTION_BR_REQUEST_BUDDY = "com.samsung.android.goprovider.BR_SHARE_BUDDY";
	/**
	 * Extra keys carried by the ACTION_BR_REQUEST_BUDDY broadcast.
	 */
	public static final String BR_EXTRA_ACCOUNT_NAME = "account_name";
	public static final String BR_EXTRA_ACCOUNT_TYPE = "account_type";
	public static final String BR_EXTRA_BUDDY_DATA = "buddy_data";

	/**
	 * Message ids mostly pair a "-req" with a "-rsp" or "-ind" value. The call-log launch and
	 * gear-contact delete requests have no response constant here.
	 */
	public static final String REQ_FEATURE_LIST = "contacts-getfeature-req";
	public static final String RSP_FEATURE_LIST = "contacts-getfeature-rsp";

	public static final String REQ_GET_BUDDY_LIST = "contacts-getbuddy-req";
	public static final String RES_GET_BUDDY_LIST = "contacts-getbuddy-rsp";

	public static final String REQ_CREATE_CONTACT = "contacts-createcontact-req";
	public static final String RSP_CREATE_CONTACT = "contacts-createcontact-rsp";

	public static final String REQ_GET_PHOTO_CONTACT = "contacts-getphoto-req";
	public static final String RES_GET_PHOTO_CONTACT = "contacts-getphoto-rsp";

	public static final String PROFILE_CHANGED = "contacts-myprofilechanged-ind";
	public static final String PROFILE_DELTED = "contacts-myprofiledeleted-ind";

	public static final String CALLLOG_MARKASREAD_REQ = "calllog-markasread-req";
	public static final String CALLLOG_MARKASREAD_RSP = "calllog-markasread-rsp";

	public static final String REQ_BUDDYLIST_LAUNCHAPPLICATION = "contacts-launchbuddy-req";
	public static final String RES_BUDDYLIST_LAUNCHAPPLICATION = "contacts-launchbuddy-rsp";

	public static final String REQ_CALLLOG_LAUNCHAPPLICATION = "calllog-launchapplication-req";

	public static final String REQ_GET_GEAR_CONTACTS = "contacts-getgearcontacts-req";
	public static final String RES_GET_GEAR_CONTACTS = "contacts-getgearcontacts-rsp";

	public static final String REQ_DELETE_GEAR_CONTACTS = "contacts-deletegearcontacts-req";

	// Buddy JSON attributes
	public static final String FILE_INDEX = "file_index";
	/**
	 * Top-level keys of the buddy/contacts JSON payload, including paging by file index and counts
	 * of raw contacts.
	 */
	public static final String LAST_UPDATED_TIME = "lastUpdatedTime";
	public static final String META_DATA = "meta_data";
	public static final String NUMBER_OF_RAW_CONTACTS = "number_of_raw_contacts";
	public static final String RAW_CONTACTS_LIST = "raw_contact_list";
	public static final String TOTAL_NUMBER_OF_INSERT_CONTACTS = "total_number_of_contacts";

	// profile
	public static final String LAST_UPDATED_TIME_PROFILE = "lastUpdatedTime_profile";
	/**
	 * Same "data_list" string that SAContactB2ProfileTypeBuilderModel uses for its contact array.
	 */
	public static final String DATA_LIST = "data_list";
	public static final String DATA_TYPE = "type";

	// call logs
	public static final String LAST_UPDATED_TIME_CALL_LOGS = "lastUpdatedTimeCallLogs";
	/**
	 * Keys for the call-log sync timestamp and the list of log ids.
	 */
	public static final String LOGS_ID_LIST = "logs_id_list";

	// Call Logs table meta data
	public static final String TABLE = "table";
	/**
	 * Keys naming the table and its rows in a call-log table payload.
	 */
	public static final String ROWS = "rows";
	public static final String LOGS_TABLE = "logs";
	public static final String DATA_TABLE = "data";
	
	//Call Log-Emergency contacts attributes
	public static final String CALL_LOGS_COLUMN_FNAME="fname";
	/**
	 * Identical to the extended keys SAContactB2LogRowModel writes for flagged rows.
	 */
	public static final String CALL_LOGS_COLUMN_LNAME="lname";
	public static final String CALL_LOGS_COLUMN_BNAME="bname";
	public static final String CALL_LOGS_COLUMN_CNAP_NAME = "cnap_name";
	public static final String CALL_LOGS_COLUMN_SIM_ID = "sim_id";

	// BR Msg Identification
	public static final String STRING_RAWCONTATS = "rawContacts";
	/**
	 * Keys used to identify broadcast messages and match them to requests.
	 */
	public static final String STRING_BUDDYLIST = "buddyList";
	public static final String STRING_REQUESTID = "requestId";
	public static final String STRING_MSGID = "msgId";

	// Log requests Identification
	public static final String REQ_INITIAL_SYNC_LOGS = "Initial_Sync_Logs";
	/**
	 * Call-log request ids; unlike the message ids above, these use underscore-separated words.
	 */
	public static final String REQ_GET_RECORDS_FOR_IDS = "Request_get_log_records_for_ids";
	public static final String REQ_GET_ALL_CALL_LOG_IDS = "Request_get_all_log_ids";

	// Log response Identification
	public static final String RES_INITIAL_SYNC_LOGS = "Response_Initial_Sync_Logs";
	public static final String RES_GET_ALL_CALL_LOG_IDS = "Response_get_all_log_ids";

	// Contact requests Identification
	public static final String REQ_INITIAL_SYNC_CONTACTS = "Request_Initial_Sync_Contact";
	/**
	 * Contact-sync request ids; the resume and initial-sync requests each have a response constant
	 * below.
	 */
	public static final String REQ_RESUME_SYNC_CONTACT = "Request_Resume_Sync_Contact";
	public static final String REQ_RESET_DATA = "Request_Reset_Data";
	public static final String REQ_ENC_KEY = "Request_Encryption_Key";
	// Contact responses Identification
	public static final String RES_INITIAL_SYNC_CONTACTS = "Response_Initial_Sync_Contact";
	public static final String RES_RESUME_SYNC_CONTACT = "Response_Resume_Sync_Contact";
	public static final String RES_INITIAL_SYNC_REQUIRED_CONTACT = "Response_Initial_Sync_Required_Contact";

	// Emergency responses attributes
	public static final String DEVICE_NAME = "device_name";
	/**
	 * Keys and content-type values for emergency-contact and photo payloads.
	 */
	public static final String RAW_CONTACTS_LIST_SP = "raw_contact_list_sp";
	public static final String RAW_CONTACTS_ROW = "raw_contact";
	public static final String CONTENT_TYPE_PHOTO = "photo";
	public static final String CONTENT_TYPE_EMERGENCY = "emergency_contacts";
	public static final String NUMBER_OF_EMERGENCY_CONTACTS = "number_of_emergency_contacts";
	public static final String EMERGENCY_CONTACTS_LIST = "emergency_contact_list";
	/**
	 * Parsed from a literal string, unlike the two platform URIs above.
	 */
	public static final Uri URI_EMERGENCY_CONTACTS = Uri.parse("content://com.android.contacts/emergency");

	// Emergency contacts
	public static final String REQ_INITIAL_SYNC_EMERGENCY_CONTACT = "Request_Sync_Emergency_Contact";
	/**
	 * Emergency sync has separate responses for changed data and no change, plus an indicator that
	 * a new sync is required.
	 */
	public static final String RES_SYNC_EMERGENCY_CONTACT = "Response_Sync_Emergency_Contact";
	public static final String RES_SYNC_EMERGENCY_CONTACT_NO_CHANGE = "Response_Sync_Emergency_Contact_Not_Changed";
	public static final String RES_EMERGEGCY_SYNC_REUIRED = "Indicator_Emergency_Contact_Changed";

	public static final String PHOTO_SIZE = "size";

	public static final String EXTRA_URI = "URI";

	/**
	 * Key for the log-file send count, alongside generic success and failure result values.
	 */
	public static final String SEND_LOG_COUNT = "send-logfile-count";
	public static final String SUCCESS = "success";
	public static final String FAILURE = "failure";

	/**
	 * Change-type values, plus a value used to cancel an operation.
	 */
	public static final String CHANGE_TYPE_INSERT = "insert";
	public static final String CHANGE_TYPE_UPDATE = "update";
	public static final String CHANGE_TYPE_DELETE = "delete";
	public static final String CANCEL_OPERATION = "cancel";

	public static final String SKIPPED_CONTACTS_PREFERENCE = "skipped_contacts_preference";

	/**
	 * Intent actions marking the start and end of a contact move.
	 */
	public static final String ACTION_START_MOVE_CONTACTS = "com.samsung.accessory.goproviders.action.START_MOVE_CONTACTS";
	public static final String ACTION_FINISH_MOVE_CONTACTS = "com.samsung.accessory.goproviders.action.FINISH_MOVE_CONTACTS";

	/**
	 * Markers matched inside file names; getFileType checks only the contacts and logs markers.
	 */
	public static final String FILE_TYPE_LOGS = "SALogsJSONFile";
	public static final String FILE_TYPE_CONTACTS = "SAContactJSONFile";
	public static final String FILE_TYPE_EMERGENCY = "SAEmergencyJSONFile";
	public static final String FILE_TYPE_PROFILE = "SAProfileJSONFile";
	public static final String FILE_TYPE_UNKNOWN = "unknown";
	
	/**
	 * Names for provider and user log files, outside the getFileType checks.
	 */
	public static final String FILE_TYPE_PROVIDER_LOGS = "SAProviderLogsFile";
	public static final String FILE_TYPE_USER_LOGS = "SAContactsProviderLogs";

	/**
	 * Returns FILE_TYPE_CONTACTS or FILE_TYPE_LOGS when the name contains that marker anywhere,
	 * else FILE_TYPE_UNKNOWN, never null. Examples: "SAContactJSONFile_2" gives contacts, and
	 * "SAProfileJSONFile" or null gives unknown.
	 */
	public static String getFileType(String fileName) {
		String type = null;
		if (TextUtils.isEmpty(fileName)) {
			type = FILE_TYPE_UNKNOWN;
		} else if (fileName.contains(FILE_TYPE_CONTACTS)) {
			type = FILE_TYPE_CONTACTS;
		} else if (fileName.contains(FILE_TYPE_LOGS)) {
			type = FILE_TYPE_LOGS;
		} else {
			type = FILE_TYPE_UNKNOWN;
		}
		// Every call logs at info level, which also initializes SAContactB1SecLog if needed and
		// may append to its buffer.
		SAContactB1SecLog.i(TAG, "getFileType--->" + type);
		return type;
	}

}
