/*
 * Reads emergency contacts through the content resolver into lists of EmergencyContacts sorted by
 * display name. getAllEmergencyData queries the emergency provider URI for rows whose
 * default_emergency column is 2 or 3. If that query or the row reading throws, it drops any rows
 * already gathered and returns getEmergencyGroupData instead. That method reads members of the ICE
 * group through the contacts groups URI. Both methods use only the context passed to the
 * constructor.
 */
package com.samsung.accessory.contactsdk;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.samsung.accessory.contactsdk.constants.EmergencyContacts;

import java.util.ArrayList;

public class EmergencySyncManager {
    private static final String DEFAULT_EMERGENCY = "default_emergency";
    private static final String TAG = "SAEmergencySyncManager";
    private final Uri EMERGENCY_CONTACTS_URI = Uri.parse("content://com.android.contacts/emergency");
    private Context mContext;
    private String[] mEmergencyContactProjectionSamsungDevice = new String[]{"_id", "display_name", "number", "default_emergency"};

    /**
     * Resolves to the groups content URI extended with the path title/ICE/contacts and the query
     * emergency=1&defaultId=0; rows from it carry the phone number in data1, not in a number
     * column.
     */
    private Uri mEmergencyGroupUri = ContactsContract.Groups.CONTENT_URI.buildUpon().appendEncodedPath("title").appendEncodedPath("ICE").appendEncodedPath("contacts").appendQueryParameter("emergency", "1").appendQueryParameter("defaultId", "0").build();

    private String[] mEmergencyGroupContactProjection = new String[]{"_id", "display_name", "data1"};

    public EmergencySyncManager(Context context) {
        SecLog.d(TAG, "EmergencySyncManager constructor");
        this.mContext = context;
    }

    public ArrayList<EmergencyContacts> getAllEmergencyData() {
        SecLog.i(TAG, "getAllEmergencyData adding where clause to fetch default emergency 2 oor 3 ");
        ArrayList<EmergencyContacts> emergencyList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = this.mContext.getContentResolver().query(EMERGENCY_CONTACTS_URI, this.mEmergencyContactProjectionSamsungDevice, "default_emergency = 2 OR default_emergency = 3 ", null, "display_name");
            if (cursor != null) {
                SecLog.d(TAG, "Cursur count: " + cursor.getCount());
                // One instance is refilled for every row and a clone of it is added, because
                // adding the instance itself would put the same object in the list once per row.
                EmergencyContacts emergencyContacts = new EmergencyContacts();
                while (cursor.moveToNext()) {
                    emergencyContacts.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    emergencyContacts.setName(cursor.getString(cursor.getColumnIndex("display_name")));
                    emergencyContacts.setNumber(cursor.getString(cursor.getColumnIndex("number")));
                    emergencyContacts.setDefaultEmergency(cursor.getString(cursor.getColumnIndex(DEFAULT_EMERGENCY)));
                    emergencyList.add(emergencyContacts.clone());
                }
            }
        } catch (Exception e) {
            // The fallback result replaces the whole list, so rows read before the exception are
            // not kept; a null cursor does not reach this path and simply gives an empty list.
            SecLog.e(TAG, "getAllEmergencyData, SQLiteException:" + e.getMessage());
            // Fall back to the ICE group when the emergency provider is unavailable
            emergencyList = getEmergencyGroupData();
        }
        // This close also runs after the fallback, which opens and closes its own cursor and does
        // not touch this one.
        if (cursor != null) {
            cursor.close();
        }
        return emergencyList;
    }

    public ArrayList<EmergencyContacts> getEmergencyGroupData() {
        ArrayList<EmergencyContacts> emergencyList;
        SecLog.i(TAG, "getEmergencyGroupData");
        emergencyList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = this.mContext.getContentResolver().query(mEmergencyGroupUri, mEmergencyGroupContactProjection, null, null, "display_name");
            if (cursor != null) {
                SecLog.d(TAG, "Cursur count: " + cursor.getCount());
                EmergencyContacts emergencyContacts = new EmergencyContacts();
                while (cursor.moveToNext()) {
                    emergencyContacts.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    emergencyContacts.setName(cursor.getString(cursor.getColumnIndex("display_name")));
                    emergencyContacts.setNumber(cursor.getString(cursor.getColumnIndex("data1")));
                    emergencyList.add(emergencyContacts.clone());
                }
            }
        } catch (Exception e) {
            // Errors here are only logged with no further fallback, so rows added before the
            // exception stay in the returned list, and a failed query gives an empty list.
            SecLog.e(TAG, "getEmergencyGroupData, SQLiteException:" + e.getMessage());
        }
        if (cursor != null) {
            cursor.close();
        }
        return emergencyList;
    }
}
