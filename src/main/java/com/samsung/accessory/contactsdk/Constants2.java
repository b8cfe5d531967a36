package com.samsung.accessory.contactsdk;

import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

/**
 * The URIs and column sets the sync managers read. LOGS_URI is the Samsung log provider, which
 * holds the call log with its own columns; other phones give CALL_LOG_URI.
 */
public class Constants2 {
    public static final Uri CONTACTS_URI = Contacts.CONTENT_URI;
    public static final Uri RAW_CONTACTS_URI = RawContacts.CONTENT_URI;
    public static final Uri LOGS_URI = Uri.parse("content://logs/call");
    public static final Uri CALL_LOG_URI = CallLog.Calls.CONTENT_URI;

    public static final String[] mContactProjection = {
            Contacts._ID, Contacts.CONTACT_LAST_UPDATED_TIMESTAMP, Contacts.TIMES_CONTACTED, Contacts.STARRED };
    public static final String[] mRawContactProjection = {
            RawContacts._ID, RawContacts.CONTACT_ID, RawContacts.DISPLAY_NAME_PRIMARY };
    public static final String[] mRawContactProjectionSamsungDevice = {
            RawContacts._ID, RawContacts.CONTACT_ID, "creation_time", RawContacts.DISPLAY_NAME_PRIMARY };
    public static final String[] projection_data_table = {
            Data.MIMETYPE, Data.RAW_CONTACT_ID, Data.CONTACT_ID, Data.STARRED, Data.IS_PRIMARY, Data.IS_SUPER_PRIMARY,
            Data.DATA1, Data.DATA2, Data.DATA3, Data.DATA4, Data.DATA5, Data.DATA6, Data.DATA7, Data.DATA8, Data.DATA9,
            Data.DATA15, Data.PHOTO_ID, "name_raw_contact_id" };

    /** The presentation column came with API 19 (KitKat). */
    public static final String[] COLUMNS_ALL_LOG_FOR_GED_UNDER_KITKAT = {
            "_id", "date", "type", "number", "name", "duration" };
    public static final String[] COLUMNS_ALL_LOG_FOR_GED_OVER_KITKAT = {
            "_id", "date", "type", "number", "name", "duration", "presentation" };
    public static final String[] COLUMNS_ALL_LOG_FOR_SAMSUNG_UNDER_KITKAT = {
            "_id", "date", "type", "number", "name", "duration", "logtype", "contactid", "raw_contact_id",
            "lookup_uri", "cnap_name", "fname", "lname", "bname", "sim_id", "simnum", "service_type" };
    public static final String[] COLUMNS_ALL_LOG_FOR_SAMSUNG_OVER_KITKAT = {
            "_id", "date", "type", "number", "name", "duration", "presentation", "logtype", "contactid",
            "raw_contact_id", "lookup_uri", "cnap_name", "fname", "lname", "bname", "sim_id", "simnum", "service_type" };
}
