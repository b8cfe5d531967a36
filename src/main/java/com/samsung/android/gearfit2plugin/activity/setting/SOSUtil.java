/*
 * Reads, creates and updates phone-number rows in the Android contacts provider for emergency
 * contacts, and converts an older SharedPreferences format. Most lookups query
 * ContactsContract.Data for phone-mimetype rows and copy one column from the last matching row.
 * addNewContactForSoS creates a local raw contact with phone and name rows in one batch, and
 * updateContactInPhone rewrites that number and name. migrationData reads every value of a named
 * preferences file and, for old-style entries, clears the file once and calls findContactIDs on
 * each entry. findContactIDs then writes data-row _id to raw-contact-id pairs back into that same
 * file and passes them to HostManagerInterface.
 */
package com.samsung.android.gearfit2plugin.activity.setting;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.gearfit2plugin.HostManagerInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class SOSUtil {
    private static final String TAG = "SOSUtil";

    /**
     * Mutable holder that getUpdatedDataFromContact fills in place; both fields start as empty
     * strings rather than null.
     */
    public static class SoSRawContact{
        public String _name = "";
        public String _number = "";

        public SoSRawContact() {
        }

        public SoSRawContact(String name, String number) {
            this._name = name;
            this._number = number;
        }
    }

    /**
     * Returns the CONTACT_ID column of the phone rows that belong to the given raw contact id.
     * When several rows match, each one overwrites the previous, so the last row in cursor order
     * wins. With no match, or when the provider throws IllegalArgumentException, the result is the
     * empty string. Any other throwable is rethrown after the cursor is closed.
     */
    public static String getContactID(Context context, String raw_contact_id) {
        Log.i(TAG, "getContactID()");
        Cursor cursor = null;
        String cursorDisplayName = "";
        try {
            cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, "raw_contact_id = ? AND mimetype=?", new String[]{raw_contact_id, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE}, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    cursorDisplayName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                    Log.d(TAG, "CONTACT_ID : " + cursorDisplayName);
                }
            }
            // The cursor is closed by hand on each of the three exit paths, so any new return path
            // added here must close it as well.
            if (cursor != null) {
                cursor.close();
            }
            return cursorDisplayName;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
            return cursorDisplayName;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    /**
     * Matches the argument against the data row's _id column and returns that row's
     * RAW_CONTACT_ID. Unlike getContactID, the result is null rather than an empty string when
     * nothing matches or IllegalArgumentException is caught.
     */
    public static String getRawContactID(Context context, String contact_id) {
        String cursorDisplayName = null;
        Cursor cursor = null;
        try {
            Log.i(TAG, "getRawContactID()");
            cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, "_id = ? AND mimetype=?", new String[]{contact_id, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE}, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    cursorDisplayName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID));
                    Log.d(TAG, "RawCONTACT_ID : " + cursorDisplayName);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            return cursorDisplayName;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
            return cursorDisplayName;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    /**
     * Returns the _id of the phone data row owned by a raw contact, with the last row winning when
     * there are several. A raw contact created by addNewContactForSoS has a single phone row, so
     * for it this gives that row's id. Returns null if nothing matches.
     */
    public static String findLastIdFromNewRawContact(String raw_contact_id, Context context) {
        Log.d(TAG, "findLastIdFromNewRawContact RawContactID" + raw_contact_id);
        Cursor cursor = null;
        String id = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, "raw_contact_id = ? AND mimetype=?", new String[]{raw_contact_id, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE}, null);
            if (cursor != null) {
                Log.d(TAG, "findLastIdFromNewRawContact - getCount() " + cursor.getCount());
                while (cursor.moveToNext()) {
                    id = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
                    Log.d(TAG, "found _ID : " + id);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            // This message is logged on every normal return, including when an id was found, so it
            // does not show whether the lookup succeeded.
            Log.d(TAG, "contact does not exist");
            return id;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
            Log.d(TAG, "contact does not exist");
            return id;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    /**
     * Copies the display name and number of the phone data row whose _id equals contact_id into
     * item, and returns true only if at least one row matched. For example, a row with name "Ann"
     * and number "555" leaves item._name "Ann", item._number "555", and returns true. On no match,
     * item keeps its previous values and the result is false.
     */
    public static boolean getUpdatedDataFromContact(String contact_id, Context context, SoSRawContact item) {
        boolean result = false;
        StringBuilder sb = new StringBuilder();
        sb.append("id ");
        String str = contact_id;
        sb.append(str);
        Log.d(TAG, sb.toString());
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, "_id = ? AND mimetype=?", new String[]{str, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE}, null);
            if (cursor != null) {
                Log.d(TAG, "RAW_CONTACT_ID - getCount() " + cursor.getCount());
                while (cursor.moveToNext()) {
                    Log.d(TAG, "cursor.moveToNext()");
                    item._name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    item._number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    Log.d(TAG, "index : 0" + item._name + "/" + item._number);
                    result = true;
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            Log.d(TAG, "contact does not exist");
            return result;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
            Log.d(TAG, "contact does not exist");
            return result;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    /**
     * Builds two updates in one batch: the number of the phone data row whose _id is id, and the
     * display name of the structured-name row of raw contact cRawID. The two ids must belong to
     * the same contact for the name and number to stay paired. Batch failures are swallowed, so
     * the caller cannot tell whether anything changed.
     */
    public static void updateContactInPhone(Context context, String id, String cRawID, String name, String number) {
        Log.i(TAG, "updateContactInPhone called with contact id = " + id + " rawcontactID " + cRawID + " name = " + name + " number =  " + number);
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI).withSelection("_id=? AND mimetype=?", new String[]{id, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE}).withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number).build());
        ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI).withSelection("raw_contact_id=? AND mimetype=?", new String[]{cRawID, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE}).withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name).build());
        try {
            context.getContentResolver().applyBatch("com.android.contacts", ops);
        } catch (RemoteException | OperationApplicationException ex) {
            // failures are ignored
        }
    }

    /**
     * Inserts a raw contact together with its phone and name rows in a single batch. Returns the
     * provider results, or null if the batch throws. Result 0 carries the URI of the new raw
     * contact.
     */
    public static ContentProviderResult[] addNewContactForSoS(Context context, String strName, String strInNumber) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ContentProviderResult[] contentProviderResultArr = null;
        // The list is still empty here, so startIndex is 0. The back references below point each
        // data row at the raw contact created by operation 0, whose id exists only once the batch
        // runs.
        int startIndex = ops.size();
        // Null account type and name make this a local raw contact.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI).withValue("account_type", null).withValue("aggregation_mode", ContactsContract.RawContacts.AGGREGATION_MODE_SUSPENDED).withValue("account_name", null).build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, startIndex).withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE).withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, strInNumber).withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE).build());
        // When the name is null or empty, the number doubles as the display name so the contact is
        // not left without one. Both branches put the same fixed marker in the name row's data12
        // column.
        if (TextUtils.isEmpty(strName)) {
            Log.i(TAG, "name field empty!");
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, startIndex).withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE).withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, strInNumber).withValue("data12", "EmergencyGearONS").build());
        } else {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, startIndex).withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE).withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, strName).withValue("data12", "EmergencyGearONS").build());
        }
        try {
            Log.i(TAG, " UnitTesting  onSave Contact Saving shared preferemce ContactsContract.AUTHORITY com.android.contacts");
            contentProviderResultArr = context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (RemoteException rEx) {
            rEx.printStackTrace();
        } catch (OperationApplicationException opEx) {
            opEx.printStackTrace();
        }
        return contentProviderResultArr;
    }

    /**
     * Returns false without changes when the first value has no newline, meaning the file is
     * treated as already converted. Each old value is split on newlines; field 0 is the contact
     * id, field 2 is the number, and field 1 is unused. For example, "12\nAnn\n555" leads to
     * findContactIDs(context, db_name, "12", "555"). A caught NullPointerException or
     * IndexOutOfBoundsException still ends in true.
     */
    public static boolean migrationData(Context context, String db_name) {
        Log.d(TAG, "migrationData");
        try {
            SharedPreferences prefs = context.getSharedPreferences(db_name, Context.MODE_PRIVATE);
            Map<?, ?> map = prefs.getAll();
            if (map == null) {
                Log.d(TAG, "migrationData - map is null");
                return false;
            }
            Iterator<?> itr = map.values().iterator();
            if (itr == null) {
                Log.d(TAG, "migrationData - itr is null");
                return false;
            }
            boolean onlyOnce = true;
            while (itr.hasNext()) {
                String data = (String) itr.next();
                // This check also runs for every later value. A value without a newline that comes
                // after the clear below stops the loop, leaving the remaining entries unconverted.
                if (!data.contains("\n")) {
                    Log.d(TAG, "migrationData - this data already migration.");
                    return false;
                }
                // Clearing happens once, before the first entry is converted, so the pairs that
                // findContactIDs writes land in an emptied file and are not wiped by later
                // iterations.
                if (onlyOnce) {
                    Log.d(TAG, "migrationData - clear data only once. when old style pref");
                    HostManagerInterface.getInstance().removeEmergencyContactsPreference();
                    SharedPreferences.Editor ed = prefs.edit();
                    ed.clear();
                    ed.apply();
                    onlyOnce = false;
                }
                String[] cData = data.split("\n");
                // Fewer than three fields also abort with false, possibly after the file was
                // already cleared.
                if (cData == null || cData.length < 3) {
                    Log.d(TAG, "migrationData - split data was wrong");
                    return false;
                }
                Log.d(TAG, "data:" + cData[0]);
                findContactIDs(context, db_name, cData[0], cData[2]);
            }
        } catch (NullPointerException e) {
            Log.d(TAG, e.toString());
        } catch (IndexOutOfBoundsException e2) {
            Log.d(TAG, e2.toString());
        }
        return true;
    }

    /**
     * Resolves an old-style id and number to a phone data-row _id and its raw contact id. The
     * first pass treats contact_id as an aggregate contact id. The second pass treats it as a raw
     * contact id. Numbers must be exactly equal as strings, so formatting differences do not
     * match. Without a match, the method returns the _id of the last row scanned, or contact_id
     * itself if no row was read.
     */
    public static String findContactIDs(Context context, String db_name, String contact_id, String number) {
        Cursor cursor = null;
        String id = contact_id;
        try {
            SharedPreferences prefs = context.getSharedPreferences(db_name, Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = prefs.edit();
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "contact_id = ?", new String[]{contact_id}, null);
            if (cursor != null) {
                Log.d(TAG, contact_id + "_ID - getCount() " + cursor.getCount());
                while (cursor.moveToNext()) {
                    id = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
                    String raw_id = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID));
                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    String num = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    Log.d(TAG, contact_id + " - " + id + " = " + name + " - " + num);
                    if (number.equals(num)) {
                        Log.d(TAG, "FOUND(c/r/_) :  " + contact_id + "-" + raw_id + "-" + id + " = " + name + " - " + num);
                        // The key is the phone data-row _id and the value is its raw contact id;
                        // the same pair goes to saveEmergencyContactsPreference.
                        ed.putString(id, raw_id);
                        ed.apply();
                        HostManagerInterface.getInstance().saveEmergencyContactsPreference(id, raw_id, true);
                        cursor.close();
                        return id;
                    }
                }
                cursor.close();
            }
            // Not found by contact id; look it up as a raw contact id
            cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, "raw_contact_id = ? AND mimetype=?", new String[]{contact_id, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE}, null);
            if (cursor != null) {
                Log.d(TAG, "_ID - getCount() " + cursor.getCount());
                while (cursor.moveToNext()) {
                    id = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
                    String name2 = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    String num2 = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    if (number.equals(num2)) {
                        Log.d(TAG, "FOUND(r/_) :  " + contact_id + "-" + id + " = " + name2 + " - " + num2);
                        ed.putString(id, contact_id);
                        ed.apply();
                        HostManagerInterface.getInstance().saveEmergencyContactsPreference(id, contact_id, true);
                        // break instead of return lets the shared close below release this cursor
                        // before the id is returned.
                        break;
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            return id;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
            return id;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }
}
