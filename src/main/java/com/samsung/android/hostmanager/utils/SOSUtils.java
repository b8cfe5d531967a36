/*
 * Keeps a list of SOS contacts as the keys of a private SharedPreferences file and resolves those
 * keys against the Android contacts provider. Each key is used as a phone Data row _ID, and its
 * value is the RawContact id that row belongs to. addSOSContacts and restoreSOSContacts write the
 * keys, then publish a change flag and a JSON array of the ids through ProviderUtils.
 * getContactInfos reads the ids back as name and number pairs. restoreSOSContacts first clears the
 * file, then matches each name and number to an existing phone row, or inserts a new raw contact,
 * before adding the ids again.
 */
package com.samsung.android.hostmanager.utils;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.constant.GlobalConst;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SOSUtils {
    private static final String TAG = "SOSUtils";
    /**
     * Name of the preferences file that holds only the SOS ids as keys, which is why
     * removeAllSOSContact can clear the whole file.
     */
    private static final String EMERGENCY_CONTACT_ID_SEETINGS = "EMERGENCY_CONTACT_ID_SEETINGS";

    /**
     * Mutable holder that getUpdatedDataFromContact fills in place; the no-argument constructor
     * starts with empty strings, so a lookup that finds no row leaves "" rather than null.
     */
    public static class SoSRawContact {
        public String _name;
        public String _number;

        public SoSRawContact() {
            _name = "";
            _number = "";
        }

        public SoSRawContact(String name, String number) {
            _name = name;
            _number = number;
        }
    }

    /**
     * Adds given contacts to the SoS contact list.
     *
     * @param context
     * @param contact_ids
     */
    public static void addSOSContacts(Context context, List<String> contact_ids) {
        // A null or empty input changes nothing and writes no change signal.
        if (contact_ids == null || contact_ids.isEmpty()) {
            return;
        }

        // getSOSContact_Ids builds a new list, so adding to it does not touch the preferences
        // until the editor below commits.
        List<String> curr_sos_contact_ids = getSOSContact_Ids(context);

        // Add newly added contact ids
        for (String contact_id : contact_ids) {
            // Merges the new ids into the stored ones, skipping duplicates and empty strings; for
            // example stored ["5"] plus input ["5", "", "9"] gives ["5", "9"].
            if (!curr_sos_contact_ids.contains(contact_id) && !TextUtils.isEmpty(contact_id)) {
                curr_sos_contact_ids.add(contact_id);
            }
        }

        // update preference
        SharedPreferences sharedPrefs = HMApplication.getAppContext().getSharedPreferences(EMERGENCY_CONTACT_ID_SEETINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();

        // Every id in the merged list is written again with a freshly looked-up raw contact id.
        // With Android's SharedPreferences, putString with a null value removes the key, so an id
        // whose phone row is not found is not kept in the file but still goes into the JSON below.
        for (String contact_id : curr_sos_contact_ids) {
            String id = getRawContactID(context, contact_id);
            Log.i(TAG, "Adding contact with _id = " + contact_id + " rawcontactID = " + id);
            editor.putString(contact_id, id);
        }

        // commit writes synchronously, so the preferences are stored before the change flag and
        // data are set.
        editor.commit();

        // Set database value to signal data has changed.
        ProviderUtils.putDBInt(HMApplication.getAppContext(), GlobalConst.SYNC_SOS_CONTACT, 1);
        // The published data is the merged id list serialized as a JSON string array, for example
        // ["5","9"].
        Gson gson = new Gson();
        String json = gson.toJson(curr_sos_contact_ids);
        Log.i(TAG, "addSOSContacts json = " + json);
        ProviderUtils.putDBString(HMApplication.getAppContext(), GlobalConst.SYNC_SOS_CONTACT_DATA, json);
    }

    /**
     * Extracts raw contact contact data such as name and number for a contact id.
     *
     * @param raw_contact_id
     * @param context
     * @param contact
     * @return true if contact is found and data is retrieved, false otherise.
     */
    public static boolean getUpdatedDataFromContact(String raw_contact_id, Context context,
                                             SoSRawContact contact) {
        // Only becomes true inside the loop, when at least one phone row matched.
        boolean ret = false;
        Cursor dataCursor = null;
        Log.i(TAG, "id " + raw_contact_id);
        try {
            // Despite the parameter name, the filter matches Data._ID, the phone data row id
            // stored as a preference key; the MIMETYPE filter keeps only phone rows.
            dataCursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    null,
                    ContactsContract.Contacts.Data._ID + " = ? AND " + ContactsContract.Data.MIMETYPE + "=?",
                    new String[]{raw_contact_id, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE},
                    null);

            if (dataCursor != null) {
                Log.i(TAG, "RAW_CONTACT_ID - getCount() " + dataCursor.getCount());

                // Data._ID is the row's primary key, so at most one row is expected; if more came
                // back, the last row's values would remain in contact.
                while (dataCursor.moveToNext()) {
                    Log.i(TAG, "cursor.moveToNext()");
                    contact._name = dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
                    contact._number = dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    Log.i(TAG, "index : " + "0" + contact._name + "/" + contact._number);
                    ret = true;
                }
            }
        } catch (IllegalArgumentException ex) {
            // An IllegalArgumentException from the query or a column lookup is printed, and the
            // method returns whatever ret held at that point.
            ex.printStackTrace();
        } finally {
            if (dataCursor != null) {
                dataCursor.close();
            }
        }
        Log.i(TAG, "contact does not exist");
        return ret;
    }

    /**
     * Gets all the contact ids and converts them into Contact Info objects.
     *
     * @param context
     */
    public static List<ContactInfo> getContactInfos(Context context) {
        // Ids whose phone rows no longer exist are dropped silently, so the returned list can be
        // shorter than the stored id list; i counts only the entries added.
        List<ContactInfo> list = new ArrayList<ContactInfo>();

        List<String> curr_sos_contact_ids = getSOSContact_Ids(context);
        int i = 0;
        for (String contact_id : curr_sos_contact_ids) {

            SoSRawContact raw_contact = new SoSRawContact();
            if (getUpdatedDataFromContact(contact_id, context, raw_contact)) {
                ContactInfo info = new ContactInfo(raw_contact._name, raw_contact._number);
                list.add(info);
                i++;
            }
        }
        Log.i(TAG, "getContactInfos " + i);
        return list;
    }

    /**
     * Containers for contact name and number.
     */
    public static class ContactInfo {
        /**
         * Package-private fields, read directly by restoreSOSContacts when it matches or creates
         * contacts.
         */
        String name;
        String number;

        public ContactInfo(String n, String num) {
            name = n;
            number = num;
        }
    }

    /**
     * Restores the state of the SoS contacts with an array hat lists all the SoS contacts.
     *
     * @param context
     * @param list
     */
    public static void restoreSOSContacts(Context context, List<ContactInfo> list) {
        // Clearing first means the merge inside addSOSContacts starts from an empty list, so the
        // stored ids end up being exactly those resolved from the given list.
        removeAllSOSContact(context);
        Log.i(TAG, "restoreSOSContacts");
        if (list != null && !list.isEmpty()) // if list is not empty
        {
            List<String> contact_ids = new ArrayList<String>();

            //For each contact in the list
            for (ContactInfo curr_info : list) {
                //Check if it exists in the phone book already
                String contact_id = getRawContactId(context, curr_info.number, curr_info.name);
                //If it does not exist: create new contact
                if (contact_id == null) {
                    Log.i(TAG, "Create a new contact ");
                    // getRawContactId needs an exact match on both display name and number;
                    // otherwise a new raw contact is inserted. makeNewSOSContact returns null when
                    // the batch fails or the new raw id is "0", and such entries are skipped
                    // below.
                    contact_id = makeNewSOSContact(context, curr_info.number, curr_info.name);
                }
                //If it is either found or created, add the id to the list for adding to SoS list
                if (contact_id != null) {
                    Log.i(TAG, "Add raw contact Id to list: " + contact_id);
                    contact_ids.add(contact_id);
                }
            }
            // If no entry resolved to an id, contact_ids is empty and addSOSContacts returns at
            // once, so in that case no change flag or data is written.
            addSOSContacts(context, contact_ids);

        } else {
            Log.i(TAG, "restoreSOSContacts no contact");
            // Set database value to signal data has changed.
            ProviderUtils.putDBInt(HMApplication.getAppContext(), GlobalConst.SYNC_SOS_CONTACT, 1);
            ProviderUtils.putDBString(HMApplication.getAppContext(), GlobalConst.SYNC_SOS_CONTACT_DATA, null);
        }
    }

    /**
     * Removes all contact IDs from the SoS_prefs
     */
    static public void removeAllSOSContact(Context context) {
        Log.i(TAG, "removeAllSOSContact");
        SharedPreferences sharedPrefs = HMApplication.getAppContext().getSharedPreferences(
                EMERGENCY_CONTACT_ID_SEETINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        // Removes every key in the file, so the whole SOS list is emptied.
        editor.clear();
        editor.commit();
    }

    /**
     * Finds all of the saved SoS contacts IDs from the SoS_prefs
     */
    public static List<String> getSOSContact_Ids(Context context) {
        List<String> sosContacts = new ArrayList<String>();
        SharedPreferences pref = HMApplication.getAppContext().getSharedPreferences(EMERGENCY_CONTACT_ID_SEETINGS,
                Context.MODE_PRIVATE);
        // Only the keys are returned; the stored raw contact ids are read here for logging alone.
        Map<String, ?> keys = pref.getAll();
        if (keys == null) {
           Log.i(TAG, "keys==null");
        }
        if (keys != null) {

            for (Map.Entry<String, ?> entry : keys.entrySet()) {
                Log.i(TAG,
                        "Shared preference data: " + entry.getKey() + ": "
                                + entry.getValue().toString());
                sosContacts.add(entry.getKey());
            }
        }
        return sosContacts;
    }

    private static String makeNewSOSContact(Context mContext, String phoneNumber, String displayName) {
        // res[0] is the result of the first operation in the batch, the RawContacts insert, so its
        // uri points at the new raw contact.
        ContentProviderResult[] res = addNewContactForSoS(mContext, displayName, phoneNumber);

        String retContactID = null;
        if (res != null && res.length > 0 && res[0].uri != null) {
            Uri uriAddedContact = res[0].uri;
            Log.i(TAG, "URI added contact:" + uriAddedContact);
            // The last path segment of a raw contact uri is its id, for example
            // .../raw_contacts/57 gives "57", and splitting it on "/" yields ["57"], whose last
            // token is used.
            String[] tokenArr = uriAddedContact.getLastPathSegment().split("/");

            String rawContactID = "";
            if (tokenArr != null && tokenArr.length > 0) {
                rawContactID = tokenArr[tokenArr.length - 1];
            }

            // A raw id of "0" is treated as an existing contact and yields null, so the caller
            // skips it.
            if (rawContactID.equals("0")) {
                Log.i(TAG, "Exist contact");
                return null;
            } else {
                // Converts the new raw contact id into its phone data row id, the same form used
                // as the preference keys.
                String contactID = findLastIdFromNewRawContact(rawContactID, mContext);
                retContactID = contactID;
                return retContactID;
            }
        }
        return retContactID;
    }

    /**
     * Return last phone data ID for a specified RawContact
     */
    static public String findLastIdFromNewRawContact(String contactId, Context mContext) {

        Cursor dataCursor = null;
        String contactID = null;
        Log.i(TAG, "findLastIdFromNewRawContact RawContactID" + contactId);
        try {
            dataCursor = mContext.getContentResolver().query(
                    ContactsContract.Data.CONTENT_URI,
                    null,
                    "raw_contact_id = ? AND " +
                            ContactsContract.Data.MIMETYPE + "=?",
                    new String[]{contactId, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE},
                    null);

            if (dataCursor != null) {
                Log.i(TAG, "findLastIdFromNewRawContact - getCount() " + dataCursor.getCount());
                // Keeps the _ID of the last phone row returned; a raw contact made by
                // addNewContactForSoS has a single phone row, so that row's id is returned, or
                // null if no row exists.
                while (dataCursor.moveToNext()) {
                    String idTemp = dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.Contacts.Data._ID));
                    contactID = idTemp;
                    Log.i(TAG, "found _ID : " + idTemp);
                }
            }

        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } finally {
            if (dataCursor != null) {
                dataCursor.close();
            }
        }
        Log.i(TAG, "contact does not exist");
        return contactID;
    }

    /**
     * Add new contact using ContentProviderOperation and applyBatch (one of CRUD operations).
     */
    static public ContentProviderResult[] addNewContactForSoS(Context mContext, String name, String number) {

        // The raw contact insert goes in first, so its index is 0, and both data rows below refer
        // back to that index for their RAW_CONTACT_ID.
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        // index of the raw contact insert, referenced by the data rows below
        int rawContactInsertIndex = operations.size();
        ContentProviderResult[] results = null;

        // A null account type and name make a local raw contact, and AGGREGATION_MODE_SUSPENDED
        // stops the provider from merging it automatically into another contact.
        operations.add(ContentProviderOperation.newInsert(
                ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.AGGREGATION_MODE, ContactsContract.RawContacts.AGGREGATION_MODE_SUSPENDED)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());

        // Every number saved here is labelled as a mobile number.
        final int defaultCategory = android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
        //+ add number
        operations.add(
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)

                        .withValueBackReference(
                                ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                                rawContactInsertIndex)

                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)

                        .withValue(ContactsContract.CommonDataKinds.Phone.DATA1,
                                number)

                        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, defaultCategory)
                        .build());
        //- add number

        //+ name
        if (TextUtils.isEmpty(name) == true) {
            // With an empty name, the phone number is used as the display name, so the new contact
            // still has a name row.
            Log.i(TAG, "name field empty!");
            operations.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)

                    .withValueBackReference(StructuredName.RAW_CONTACT_ID,
                            rawContactInsertIndex)

                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)

                    .withValue(StructuredName.DISPLAY_NAME,
                            number)

                    .withValue("data12", "EmergencyGearONS")
                    .build());
        } else {
            operations.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)

                    .withValueBackReference(StructuredName.RAW_CONTACT_ID,
                            rawContactInsertIndex)

                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)

                    .withValue(StructuredName.DISPLAY_NAME,
                            name)
                    .withValue("data12", "EmergencyGearONS")
                    .build());
        }
        //- name

        try {
            Log.i(TAG, " UnitTesting  onSave Contact Saving shared preferemce ContactsContract.AUTHORITY ");
            // applyBatch runs the operations in order and returns one result per operation, in the
            // same order as the list; if it throws, results stays null and callers must check for
            // that.
            results = mContext.getContentResolver().applyBatch(
                    ContactsContract.AUTHORITY, operations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException oae) {
            oae.printStackTrace();
        }
        return results;
    }

    /**
     * Get Contact ID from a RawContact ID
     */
    public static String getContactID(Context mContext, String rawContactID)

    {
        Log.i(TAG, "getContactID()");
        // Unlike the other lookups, this returns an empty string, not null, when no phone row is
        // found.
        String constactID = "";
        Cursor dataCursor = null;
        try {
            // Filters by raw contact id and phone MIMETYPE, then keeps the CONTACT_ID of the last
            // matching row, so a raw contact with several phone rows still gives its one contact
            // id.
            dataCursor = mContext.getContentResolver().query(
                    ContactsContract.Data.CONTENT_URI,
                    null,
                    ContactsContract.Data.RAW_CONTACT_ID + " = ? AND " +
                            ContactsContract.Data.MIMETYPE + "=?",
                    new String[]{rawContactID, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE},
                    null);

            if (dataCursor != null) {
                while (dataCursor.moveToNext()) {
                    String id_temp = dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
                    constactID = id_temp;
                    Log.d(TAG, "CONTACT_ID : " + id_temp);
                }
            }
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } finally {
            if (dataCursor != null) {
                dataCursor.close();
            }
        }
        return constactID;
    }

    /**
     * Get the phone data ID of a contact from its phone number and display name
     */
    public static String getRawContactId(Context context, String phoneNumber, String contactName) {
        Log.i(TAG, "getRawContactId()");
        Cursor cursor = null;
        try {

            // The query uses exact string equality on both display name and number, so a number
            // stored with different formatting, such as "010-1234" against "0101234", does not
            // match.
            cursor = context.getContentResolver().query(

                    ContactsContract.Data.CONTENT_URI,

                    null,

                    ContactsContract.CommonDataKinds.Phone.MIMETYPE + "=? AND "

                            + ContactsContract.Data.DISPLAY_NAME + "=?" +

                            " AND " +

                            ContactsContract.CommonDataKinds.Phone.NUMBER + "=?",

                    new String[]{ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,

                            contactName, phoneNumber},

                    null);

            if (cursor != null) {

                if (cursor.moveToFirst()) {

                    // target phone data row id

                    String id = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));

                    // Returns the first matching row's _ID from inside the try; the finally block
                    // still closes the cursor.
                    return id;

                }

            }

        } catch (IllegalArgumentException ex) {

            ex.printStackTrace();

        } finally {

            if (cursor != null) {

                cursor.close();

            }

        }

        return null;
    }

    /**
     * Return RawContact ID from a given Contact ID
     */
    public static String getRawContactID(Context context, String contactID) {
        // Differs from getRawContactId only in letter case. This one maps a phone data row _ID to
        // the raw contact it belongs to, and addSOSContacts stores that value for each key.
        Log.i(TAG, "getRawContactID()");
        String rawContactID = null;
        Cursor dataCursor = null;
        try {
            // As in getUpdatedDataFromContact, the id is matched against Data._ID, so at most one
            // phone row is expected; null is returned when none matches.
            dataCursor = context.getContentResolver().query(
                    ContactsContract.Data.CONTENT_URI,
                    null,
                    ContactsContract.Contacts.Data._ID + " = ? AND " +
                            ContactsContract.Data.MIMETYPE + "=?",
                    new String[]{contactID, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE},
                    null);

            if (dataCursor != null) {

                while (dataCursor.moveToNext()) {
                    String id_temp = dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.Contacts.Data.RAW_CONTACT_ID));
                    rawContactID = id_temp;
                    Log.d(TAG, "RawCONTACT_ID : " + id_temp);
                }
            }
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } finally {
            if (dataCursor != null) {
                dataCursor.close();
            }
        }
        return rawContactID;
    }


}
