/*
 * Reads contact information from the Android contacts provider so it can be sent to a peer device:
 * raw contacts, contacts with their last-update timestamps, data-table rows, and the user's
 * profile. Full mode (sync false) reads every matching row, and incremental mode (sync true) keeps
 * only rows whose creation or update timestamp is later than a caller-supplied time. Contacts are
 * held back when the only change is their contacted count, which is detected by comparing against
 * static snapshot maps. Their ids are kept in mSkippedContacts, stored in SharedPreferences, and
 * queried again on a later sync that has sufficient permission. setHashmapForRepresentPhoto must
 * run before getData, or no image raw contact id is filled in. getValidRawContactIds turns contact
 * ids into raw contact ids for getUpdatedRawContactsDataUsingContactIds.
 */
package com.samsung.accessory.contactsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.samsung.accessory.contactsdk.constants.ContactsDataTimeStamp;
import com.samsung.accessory.contactsdk.constants.DataTableEntries;
import com.samsung.accessory.contactsdk.constants.ProfileData;
import com.samsung.accessory.contactsdk.constants.RawContactsData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class ContactSyncManager {
    private static final String TAG = "SAContactSyncManager";
    private Context mContext;
    /**
     * Contact ids as strings, with no duplicates because add checks contains first. The list is
     * saved as a string set, so its order is not kept across reloads.
     */
    private ArrayList<String> mSkippedContacts = new ArrayList<>();
    /**
     * These two static maps are shared by every instance and keyed by integer contact id. They
     * hold the last seen contacted count and starred flag, filled by initialize and refreshed by
     * getAllContactsData in incremental mode without sufficient permission.
     */
    private static HashMap<Integer, Integer> mContactId_TimeContactedMap = new HashMap<>(0);
    private static HashMap<Integer, Integer> mContactId_FavouritesMap = new HashMap<>(0);
    /**
     * Stays null until setHashmapForRepresentPhoto builds it. It maps a contact id string to the
     * raw contact id of the data row that holds the contact's photo.
     */
    private HashMap<String, String> imageRawContactIdMap = null;
    private boolean mIsHostSamsung = true;
    private boolean mIsAndroidSdkBelow18 = true;
    /**
     * -1 means no value. A real timestamp is set only when an incremental pass skipped contacts
     * and returned none.
     */
    private long mLastSkippedContactsUpdateTime = -1;
    /**
     * Returns the live list itself, so changes made by a caller affect what this manager stores
     * and queries.
     */
    public ArrayList<String> getmSkippedContacts() {
        return mSkippedContacts;
    }
    /**
     * Holds the value set by the latest getAllContactsData call, because each call first resets it
     * to -1.
     */
    public long getmLastUpdateTime() {
        return mLastSkippedContactsUpdateTime;
    }
    public ContactSyncManager(Context context, boolean hasHostsSamsungDevice,
                              boolean hasPeersAndroidSdkBelow18) {
        mContext = context;
        SecLog.d(TAG, "ContactSyncManager constructor");
        mIsAndroidSdkBelow18 = hasPeersAndroidSdkBelow18;
        mIsHostSamsung = hasHostsSamsungDevice;
        // The skipped-contact list is loaded only under this condition. In the other case it
        // starts as an empty list.
        if (!mIsAndroidSdkBelow18 || !mIsHostSamsung) {
            readDataFromSharedPreference();
        }
    }
    /**
     * Takes a snapshot of the contacted count and starred flag of each matching contact into the
     * static maps. Existing keys are overwritten and none are removed. A null cursor is only
     * logged, which leaves the maps as they were.
     */
    private void initialize() {
        SecLog.i(TAG, "initialize()...");
        final String[] projection = {
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.TIMES_CONTACTED,
                ContactsContract.Contacts.STARRED };
        // Same filter as the base selection in getAllContactsData, so the snapshot covers the same
        // set of contacts that later gets compared.
        String selection = "(has_phone_number = 1 OR _id in (select contact_id from raw_contacts where _id in (select raw_contact_id from data where mimetype_id = 1)))";
        final Cursor cur = mContext.getContentResolver().query(
                Constants2.CONTACTS_URI,  projection, selection, null, null);
        if (cur != null) {
            // Puts the cursor before the first row so the moveToNext loop visits every row,
            // starting with the first.
            cur.moveToPosition(-1);
            while (cur.moveToNext()) {
                int id = cur.getInt(cur.getColumnIndexOrThrow(
                        ContactsContract.Contacts._ID));
                int time_contacted = cur.getInt(cur
                        .getColumnIndexOrThrow(ContactsContract.Contacts.TIMES_CONTACTED));
                int starred = cur.getInt(cur
                        .getColumnIndexOrThrow(ContactsContract.Contacts.STARRED));
                mContactId_TimeContactedMap.put(id, time_contacted);
                mContactId_FavouritesMap.put(id, starred);
            }
            cur.close();
        }
        else {
            SecLog.e(TAG, "initialize Cursor is null");
        }
    }
    /**
     * Returns the profile contact's last-update timestamp, or 0 when the profile has no row. The
     * finally block closes the cursor on both return paths.
     */
    public long getProfileUpdateTime() {
        SecLog.i(TAG, "getProfileUpdateTime");
        String[] projection = new String[] {ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP };
        Cursor cursor = mContext.getContentResolver().query(
                ContactsContract.Profile.CONTENT_URI, projection, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getLong(cursor.getColumnIndexOrThrow(
                        ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP));
            } else {
                return 0;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    /**
     * Reads raw contacts that are not deleted, have a primary or alternate name, and belong to a
     * contact with a phone number or to a data row with mimetype_id 1. Rows are ordered newest
     * creation first. One scratch RawContactsData is refilled for each row, and its clone is what
     * goes into the list.
     */
    public ArrayList<RawContactsData> getRawContactsData(boolean sync, long mLastUpdateTime) {
        SecLog.d(TAG,"getRawContactsData updated ->"+sync+" mLastUpdateTime--> "+mLastUpdateTime);
        ArrayList<RawContactsData> rawContactsList = new ArrayList<>();
        String[] projection= Constants2.mRawContactProjectionSamsungDevice;
        String selectionArgs[] = null;
        String selection = "deleted =0  AND ( display_name is not null OR display_name_alt is not null )  AND ( contact_id in (select _id from contacts where has_phone_number = 1) OR _id in (select raw_contact_id from data where mimetype_id = 1) ) ";
        long creation_time=0;
        String rawContactId=null;
        String contactId=null;
        String displayName=null;
        RawContactsData rawContact = new RawContactsData();
        if(sync) {
            // The ? in the prepended condition binds to this single argument. For example,
            // mLastUpdateTime 1000 keeps only rows with creation_time > 1000. Full mode leaves the
            // arguments null because its selection has no placeholder.
            selectionArgs=new String[]{String.valueOf(mLastUpdateTime)};
            selection="creation_time" + " >? AND  "
                    +selection;
        }
        final Cursor cur = mContext.getContentResolver().query(Constants2.RAW_CONTACTS_URI,
                projection, selection, selectionArgs,"creation_time" + " DESC");
        if(cur != null) {
            SecLog.d(TAG, "size ofcursor getRawContactsData-->" + cur.getCount());
            while (cur.moveToNext()) {
                int id = cur.getInt(cur.getColumnIndexOrThrow(RawContacts._ID));
                rawContactId= (id + "");
                contactId = (cur.getInt(cur.getColumnIndexOrThrow(RawContacts.CONTACT_ID)) + "");
                // The column is read by its literal name "creation_time", which must be part of
                // the projection used here.
                creation_time = ((cur.getLong(cur.getColumnIndexOrThrow("creation_time"))));
                displayName = (cur.getString(cur.getColumnIndexOrThrow(RawContacts.DISPLAY_NAME_PRIMARY)));
                rawContact.setRawContactId(rawContactId);
                rawContact.setContactId(contactId);
                rawContact.setDisplayName(displayName);
                rawContact.setCreation_time(creation_time);
                rawContactsList.add(rawContact.clone());
            }
        }
        if(cur!=null)
            cur.close();
        return rawContactsList;
    }
    /**
     * sb holds comma-separated contact ids. It is first replaced by the raw contact ids that have
     * phone or email rows, and those raw contacts are then read if not deleted and named. When no
     * raw contact qualifies, no query runs and the list comes back empty.
     */
    public ArrayList<RawContactsData> getUpdatedRawContactsDataUsingContactIds(StringBuilder sb) {
        SecLog.d(TAG,"getUpdatedRawContactsDataUsingContactIds sb-> " + sb.toString());
        ArrayList<RawContactsData> rawContactsList = new ArrayList<>();
        String selection = "";
        String[] projection = Constants2.mRawContactProjection;
        RawContactsData rawContact = new RawContactsData();

        // From this line on, sb holds raw contact ids rather than contact ids. For example,
        // contacts "5,7" might become raw ids "12,13".
        sb = getValidRawContactIds(sb);
        SecLog.d(TAG,"getValidRawContactIds: " + sb.toString());
        if(sb != null && sb.length() > 0) {
            selection = RawContacts.DELETED + " =0 "+ " AND " +"( display_name is not null OR display_name_alt is not null )" +
                    " AND " +RawContacts._ID+" in ( "+sb.toString()+"  )";
            SecLog.d(TAG,"getUpdatedRawContactsDataUsingContactIds selection-> "+selection);
            String rawContactId = null;
            String contactId = null;
            String displayName = null;
            //Query the database to get the required cursor for getting the updated
            //entries from the raw_contacts table.
            final Cursor cur = mContext.getContentResolver().query(Constants2.RAW_CONTACTS_URI,
                    projection, selection, null, null);
            if (cur != null) {
                SecLog.d(TAG, "size ofcursor getUpdatedRawContactsDataUsingContactIds-->" + cur.getCount());
                while (cur.moveToNext()) {
                    int id = cur.getInt(cur.getColumnIndexOrThrow(RawContacts._ID));
                    rawContactId = (id + "");
                    contactId = (cur.getInt(cur.getColumnIndexOrThrow(RawContacts.CONTACT_ID)) + "");
                    displayName = (cur.getString(cur.getColumnIndexOrThrow(RawContacts.DISPLAY_NAME_PRIMARY)));
                    // No creation time is set here, unlike in getRawContactsData, so each clone
                    // carries whatever the scratch object holds for that field.
                    rawContact.setContactId(contactId);
                    rawContact.setDisplayName(displayName);
                    rawContact.setRawContactId(rawContactId);
                    rawContactsList.add(rawContact.clone());
                }
            }
            if (cur != null) {
                cur.close();
            }
        }else{
            SecLog.d(TAG,"getValidRawContactIds: builder is empty");
        }
        return rawContactsList;
    }
    /**
     * Finds the raw contact ids that have a phone or email data row and belong to the contacts
     * listed in sb, and joins them with commas. sb goes straight into the SQL, so it must be a
     * comma-separated list of ids. A null or empty cursor gives an empty builder.
     */
    public StringBuilder getValidRawContactIds(StringBuilder sb) {
        SecLog.d(TAG, "getValidRawContactIds");
        StringBuilder rawId = new StringBuilder();
        String rid_old = "";
        String selection = Data.CONTACT_ID + " in ("
                + sb.toString() + ") "
                + " AND  "+"("
                +Data.MIMETYPE + " = '"+Phone.CONTENT_ITEM_TYPE + "' " +"OR "
                + Data.MIMETYPE + " = '"+ Email.CONTENT_ITEM_TYPE+"' " +")"+" ";
        String projection[] = {
                ContactsContract.Data.RAW_CONTACT_ID
        };
        SecLog.d(TAG,"selection: "+selection);
        // Ordering by lookup key keeps rows of the same contact together, which lets the loop
        // below drop repeated ids.
        Cursor cur = mContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, selection, null, ContactsContract.Data.LOOKUP_KEY+" DESC");
        if(cur!=null&&cur.getCount()>0) {
            while (cur.moveToNext()) {
                String rid = cur.getString(cur.getColumnIndexOrThrow(ContactsContract.Data.RAW_CONTACT_ID));
                // Only a repeat of the immediately preceding id is dropped. Rows 12,12,13 yield
                // "12,13". rid_old starts as "", so the first row is always appended.
                if (rid_old != null && rid_old.equals(rid))
                    continue;
                else {
                    if (rawId.length() == 0) {
                        rawId.append(rid);
                    } else {
                        rawId.append("," + rid);
                    }
                    rid_old = rid;

                }
            }
        }else{
            SecLog.d(TAG, "getValidRawContactIds, Cursor null or empry");
        }
        if(cur!=null)
            cur.close();
        return rawId;
    }
    /**
     * Returns contact ids with their last-update timestamps, newest first. In full mode every
     * matching contact is returned. With sync and sufficient permission, the query also takes back
     * the skipped contacts, and readSkippedIds empties the stored list. With sync but without it,
     * contacts whose only change is their contacted count are held back and recorded.
     */
    public ArrayList<ContactsDataTimeStamp> getAllContactsData(boolean sync,
                                                               long mLastUpdateTime, boolean isSufficientPermission) {
        SecLog.d(TAG,"getAllContactsData updated: "+sync+", mLastUpdateTime--> "+mLastUpdateTime);
        ArrayList<ContactsDataTimeStamp> contactsList = new ArrayList<>();
        final String[] projection = Constants2.mContactProjection;
        String selection = "";
        String selectionArgs[] = null;
        boolean updateSharedPreference = false;
        // Reset on every call, so the getter never reports a value left from an earlier pass.
        mLastSkippedContactsUpdateTime = -1;
        // Filled unconditionally, then cleared in full mode because that selection has no
        // placeholder.
        selectionArgs = new String[] { String.valueOf(mLastUpdateTime) };
        selection = "(has_phone_number = 1 OR _id in (select contact_id from raw_contacts where _id in (select raw_contact_id from data where mimetype_id = 1)))";
        if (sync) {
            if(isSufficientPermission) {
                // Previously skipped contacts are queried again together with the updated ones
                String skippedIds = readSkippedIds();
                // For example, skipped ids ["4","9"] give "(_id in (4,9) OR  timestamp >? ) AND
                // (base filter)". With no skipped ids, only the timestamp condition stays inside
                // the parentheses.
                selection = "(" + (!skippedIds.equals("") ? ContactsContract.Contacts._ID + " in (" + skippedIds + ") OR " : "")
                        + " " + ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP + " >? ) AND " + selection;
            }
            else {
                selection = ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP + " >?  AND " + selection;
            }
        } else {
            selectionArgs = null;
        }
        final Cursor cur = mContext.getContentResolver().query(Constants2.CONTACTS_URI, projection, selection, selectionArgs,
                Contacts.CONTACT_LAST_UPDATED_TIMESTAMP + " DESC");
        if (cur != null) {
            SecLog.d(TAG,"size ofcursor getAllContactsData-->"+cur.getCount());
            ContactsDataTimeStamp cdt = new ContactsDataTimeStamp();
            while (cur.moveToNext()) {
                boolean addContact = true;
                String contactId = cur
                        .getString(cur.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                long updatedTimeStamp = cur.getLong(cur
                        .getColumnIndexOrThrow(ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP));
                int time_contacted = cur.getInt(cur
                        .getColumnIndexOrThrow(ContactsContract.Contacts.TIMES_CONTACTED));
                int starred = cur.getInt(cur
                        .getColumnIndexOrThrow(ContactsContract.Contacts.STARRED));
                // If the id is not numeric, id stays -1, and the map lookups and puts below use
                // the key -1.
                int id = -1;
                try {
                    id = Integer.valueOf(contactId).intValue();
                } catch(NumberFormatException e) {
                    SecLog.e(TAG, "getAllContactsData NumberFormatException: " + e.getMessage());
                }
                if (sync && !isSufficientPermission) {
                    SecLog.d(TAG, "id: " + id + ", Times contacted: "
                            + mContactId_TimeContactedMap.get(id) + ", time_contacted: " + time_contacted + ", sync: " + sync
                            + " FavouritesMap.get(id)->" + mContactId_FavouritesMap.get(id) +" starred->"+ starred);
                    // A contact whose only change is its contacted count is skipped
                    if (mContactId_TimeContactedMap.containsKey(id)) {
                        int old_time_contacted = mContactId_TimeContactedMap.get(id);
                        // A contact is skipped only when its contacted count differs from the
                        // snapshot and its starred flag is unchanged. A contact missing from
                        // either map is always sent. For example, with a snapshot of count 3 and
                        // starred 0, a row with count 4 and starred 0 is skipped, while count 4
                        // and starred 1 is sent.
                        if (old_time_contacted != time_contacted) {

                            if (mContactId_FavouritesMap.containsKey(id)) {
                                int old_isFavourite = mContactId_FavouritesMap.get(id);
                                if (old_isFavourite == starred) {
                                    if (!mSkippedContacts.contains(contactId)) {
                                        mSkippedContacts.add(contactId);
                                    }
                                    addContact = false;
                                    updateSharedPreference = true;
                                }
                            }
                        }
                    }
                    // The snapshot is updated for each row in this mode, so the next pass compares
                    // against the values seen now.
                    mContactId_TimeContactedMap.put(id, time_contacted);
                    mContactId_FavouritesMap.put(id, starred);
                }
                if (addContact) {
                    // A contact that is sent now no longer needs re-sending, so it is dropped from
                    // the skipped list. In the permission case, readSkippedIds has already emptied
                    // it.
                    if (sync && mSkippedContacts.contains(contactId)) {
                        mSkippedContacts.remove(contactId);
                    }
                    cdt.setContactId(contactId);
                    cdt.setUpdatedTimeStamp(updatedTimeStamp);
                    contactsList.add(cdt.clone());
                } else {
                    SecLog.i(TAG, "Skipped contact id: " + contactId);
                }
            }
            // The preference is rewritten only when this pass skipped at least one contact.
            if (updateSharedPreference) {
                setSharedPreference();
                if (sync && contactsList.size() == 0) {
                    SecLog.i(TAG, "Contact list is zero");
                    // An empty result here means every returned row was skipped. With descending
                    // order, the first row holds the newest of their timestamps. For example,
                    // skipped rows updated at 900 and 700 give 900.
                    if (cur.moveToFirst()) {
                        mLastSkippedContactsUpdateTime = cur.getLong(cur
                                .getColumnIndexOrThrow(ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP));
                    } else {
                        mLastSkippedContactsUpdateTime = -1;
                    }
                } else {
                    mLastSkippedContactsUpdateTime = -1;
                }
                SecLog.i(TAG, "mLastSkippedContactsUpdateTime: " + mLastSkippedContactsUpdateTime);
            }
        }
        if (cur != null) {
            cur.close();
        }
        return contactsList;
    }
    /**
     * Joins the skipped ids with commas, for example ["4","9"] gives "4,9" and an empty list gives
     * "". It then clears the list and saves the empty set, so one call uses up the pending ids.
     */
    private String readSkippedIds() {
        String skippedContacts = "";
        if(mSkippedContacts != null && mSkippedContacts.size()>0) {
            for (int i = 0; i < mSkippedContacts.size(); i++) {
                if(i == 0)
                    skippedContacts = mSkippedContacts.get(i);
                else
                    skippedContacts = skippedContacts + "," + mSkippedContacts.get(i);
            }
        }
        mSkippedContacts.clear();
        setSharedPreference();
        return skippedContacts;
    }
    /**
     * Reads the profile's display name, the raw contact id that supplies the name, and the photo
     * file id from the first profile row. Returns null when the profile has no row.
     */
    public ProfileData getProfileRepresentData() {
        ProfileData profileRawIdData = new ProfileData();
        Cursor rawIdCursor =mContext.getContentResolver().query(
                ContactsContract.Profile.CONTENT_URI,
                new String[] { Data.DISPLAY_NAME_PRIMARY, "name_raw_contact_id",
                        ContactsContract.Data.PHOTO_FILE_ID }, null, null, null);
        if(rawIdCursor.moveToNext()) {
            profileRawIdData.setDisplayName(rawIdCursor.getString(rawIdCursor.getColumnIndexOrThrow(Data.DISPLAY_NAME_PRIMARY)));
            profileRawIdData.setDisplayName_id(rawIdCursor.getString(rawIdCursor.getColumnIndexOrThrow("name_raw_contact_id")));
            profileRawIdData.setDisplayPhoto_id(rawIdCursor.getString(rawIdCursor.getColumnIndexOrThrow(Data.PHOTO_FILE_ID)));
            rawIdCursor.close();
            return profileRawIdData;
        } else {
            rawIdCursor.close();
            return null;
        }
    }
    /**
     * A null selection reads the data rows of the user's profile. Otherwise the whole data table
     * is queried with the given selection and arguments. Rows are ordered by lookup key
     * descending, and one scratch DataTableEntries is refilled per row with its clone stored.
     */
    public ArrayList<DataTableEntries> getData(String selection, String[] selectionArgs){
        Cursor cur = null;
        Uri mUri = null;
        if(selection == null)
            mUri = Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI, ContactsContract.Contacts.Data.CONTENT_DIRECTORY);
        else
            mUri = Data.CONTENT_URI;
        cur = mContext.getContentResolver().query(mUri , Constants2.projection_data_table,
                selection, selectionArgs, ContactsContract.Data.LOOKUP_KEY+" DESC");

        ArrayList<DataTableEntries> mContacts = new ArrayList<>();
        if (cur != null) {
            SecLog.d(TAG, "size ofcursor getData-->" + cur.getCount());
            DataTableEntries dte = new DataTableEntries();
            while (cur.moveToNext()) {
                dte.setmMIMEtype(cur.getString(cur.getColumnIndexOrThrow(
                        Data.MIMETYPE)));
                String rawContactId = cur
                        .getString(cur.getColumnIndexOrThrow(Data.RAW_CONTACT_ID));
                dte.setmRawContactId(rawContactId);
                dte.setmStarred(cur.getInt(cur.getColumnIndexOrThrow(
                        Data.STARRED)));
                dte.setmIsPrimary(cur.getInt(cur.getColumnIndexOrThrow(
                        Data.IS_PRIMARY)));
                dte.setmIsSuperPrimary(cur.getInt(cur.getColumnIndexOrThrow(
                        Data.IS_SUPER_PRIMARY)));

                // The generic DATA columns use getColumnIndex rather than getColumnIndexOrThrow,
                // so a column missing from the projection yields index -1 instead of an exception
                // here.
                dte.setMdata1(cur.getString(cur
                        .getColumnIndex(Data.DATA1)));
                dte.setMdata2(cur.getString(cur
                        .getColumnIndex(Data.DATA2)));
                dte.setMdata3(cur.getString(cur
                        .getColumnIndex(Data.DATA3)));
                dte.setMdata4(cur.getString(cur
                        .getColumnIndex(Data.DATA4)));
                dte.setMdata5(cur.getString(cur
                        .getColumnIndex(Data.DATA5)));
                dte.setMdata6(cur.getString(cur
                        .getColumnIndex(Data.DATA6)));
                dte.setMdata7(cur.getString(cur
                        .getColumnIndex(Data.DATA7)));
                dte.setMdata8(cur.getString(cur
                        .getColumnIndex(Data.DATA8)));
                dte.setMdata9(cur.getString(cur
                        .getColumnIndex(Data.DATA9)));
                dte.setMdata9(cur.getString(cur
                        .getColumnIndex(Data.DATA9)));
                dte.setMdata15(cur.getBlob(cur
                        .getColumnIndex(Data.DATA15)));
                dte.setmPhotoId(cur.getInt(cur.getColumnIndex(Photo.PHOTO_ID)));
                String contactId = cur.getString(cur.getColumnIndexOrThrow(
                        Data.CONTACT_ID));
                dte.setmContactId(contactId);
                // When setHashmapForRepresentPhoto has not run, the map is null and the lookup
                // throws. The catch then leaves the image raw contact id null, as it also is for a
                // contact without a mapped photo.
                try{
                    String imageRawContactId = imageRawContactIdMap.get(contactId);
                    dte.setImageRawContactId(imageRawContactId);
                }catch (NullPointerException e){
                    dte.setImageRawContactId(null);
                }
                // "name_raw_contact_id" is the raw contact whose name is shown for the contact,
                // stored alongside this row.
                dte.setDisplayRawContactId(cur.getString(cur.getColumnIndex("name_raw_contact_id")));
                mContacts.add(dte.clone());
            }
        }
        if (cur != null)
            cur.close();
        return mContacts;
    }
    /**
     * Rebuilds imageRawContactIdMap from scratch. It collects the photo ids of contacts that have
     * a photo, sorts them, and looks up the data rows with those ids in batches to map each
     * contact id to the raw contact id owning its photo row. With no photos, the map ends up
     * empty, and a later row for the same contact overwrites an earlier one.
     */
    public void setHashmapForRepresentPhoto(){
        SecLog.d(TAG,"setHashmapForRepresentPhoto() ");
        imageRawContactIdMap = new HashMap<>();
        ArrayList<Integer> photoid_Array = new ArrayList<>();
        Cursor cur =mContext.getContentResolver().query(
                ContactsContract.Contacts.CONTENT_URI,
                new String[] { Contacts.PHOTO_ID },
                Contacts.PHOTO_ID + " is NOT NULL " , null, null);
        while(cur.moveToNext()){
            int photo_id = cur.getInt(cur.getColumnIndex(Contacts.PHOTO_ID));
            photoid_Array.add(photo_id);
        }
        if(cur != null)
            cur.close();
        Collections.sort(photoid_Array);
        StringBuilder sb = new StringBuilder();
        String[] projection = {Data.RAW_CONTACT_ID,
                Data.CONTACT_ID};
        // The builder always starts with the open "in (" clause, and each batch closes it with
        // ")".
        sb.append(Data._ID+" in (");
        // Photo ids are queried in batches of about 500
        for(int x=0;x<photoid_Array.size();x++){
            sb.append(photoid_Array.get(x));
            // A batch closes after index 500, then after every further 500, or at the last id. For
            // 1200 ids the batches are indices 0–500, 501–1000 and 1001–1199, so the first batch
            // holds 501 ids.
            if((x!=0 && x%500==0) || x==photoid_Array.size()-1) {
                sb.append(")");
                String selection = sb.toString();
                Cursor c = mContext.getContentResolver().query(Data.CONTENT_URI, projection
                        ,selection, null, null);
                while (c.moveToNext()) {
                    String raw_contact_id = c.getString(c.getColumnIndexOrThrow(Data.RAW_CONTACT_ID));
                    String contact_id = c.getString(c.getColumnIndexOrThrow(Data.CONTACT_ID));
                    imageRawContactIdMap.put(contact_id, raw_contact_id);
                }
                if(c!=null)
                    c.close();
                // A fresh builder for the next batch keeps earlier ids out of the next query.
                sb = new StringBuilder();
                sb.append(Data._ID+" in (");
            }
            else
                sb.append(", ");
        }
    }
    /**
     * Replaces the in-memory list with a copy of the stored set, or with an empty list when the
     * key is absent. The set's iteration order decides the list order.
     */
    private void readDataFromSharedPreference() {
        SecLog.d(TAG, "readDataFromSharedPreference() ");
        SharedPreferences pref = mContext.getSharedPreferences(
                "skipped_contacts_preference", Context.MODE_PRIVATE);
        Set<String> scList = pref.getStringSet("contact_id", null);
        if (mSkippedContacts != null) {
            mSkippedContacts.clear();
        }
        if (scList != null) {
            mSkippedContacts  = new ArrayList<>(scList);
        } else {
            mSkippedContacts = new ArrayList<>();
        }
    }
    /**
     * Saves the current list as a string set under "contact_id". commit writes synchronously, and
     * any exception is only logged.
     */
    public void setSharedPreference() {
        try {
            SharedPreferences pref = mContext.getSharedPreferences(
                    "skipped_contacts_preference", Context.MODE_PRIVATE);
            if (mSkippedContacts != null) {
                Set<String> contactIdSet = new HashSet<>(mSkippedContacts);
                SharedPreferences.Editor editor = pref.edit();
                editor.putStringSet("contact_id", contactIdSet);
                editor.commit();
            }
        } catch (Exception e) {
            SecLog.e(TAG, "Exception at saving shared preference: " + e.getMessage());
        }
    }
    /**
     * Only the stored key is removed. The in-memory mSkippedContacts stays as it is, so a later
     * setSharedPreference call writes those ids back.
     */
    public void resetSkippedContacts(){
        SecLog.e(TAG, "resetSkippedContacts removing shared preference");
        try {
            SharedPreferences pref = mContext.getSharedPreferences(
                    "skipped_contacts_preference", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.remove("contact_id");
            editor.commit();
        } catch (Exception e) {
            SecLog.e(TAG, "Exception at saving shared preference: " + e.getMessage());
        }
    }

}
