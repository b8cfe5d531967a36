/*
 * Lets the user add emergency contacts from a two-item dialog: the first row opens a screen for
 * entering a new contact, and the second launches a contact picker. The picker result returns
 * through onActivityResult. A single picked row is read from the result URI by addNewContact. A
 * multi-pick result list is parsed by getDatatFromString into conlist and stored one row at a time
 * by addSingleContact. Each stored contact is saved to the "bnr_EMERGENCY_CONTACT_ID" preferences
 * as data-row _ID to RAW_CONTACT_ID, and contactExists reads those same keys back to reject
 * duplicate numbers. mSize counts contacts and decides whether closeDialog dismisses.
 */
package com.samsung.android.gearfit2plugin.activity.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.Navigator;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * Dialog for adding emergency contacts, either as a new contact or picked from the contacts app.
 */
public class contactDialog extends DialogFragment implements AdapterView.OnItemClickListener {
    private static String TAG = "contactDialog";
    /**
     * Data-row IDs parsed from a multi-pick result; stays null until getDatatFromString runs, and
     * closeDialog adds its size to mSize.
     */
    private ArrayList<String> conlist;

    public static final int PICK_CONTACT = 0;
    private ListView mContactDialogList;
    /**
     * Static, so every instance shares it; onCreate overwrites it from the "size_available"
     * argument, and addNewContact and closeDialog increase it. The multi picker is limited to 4 -
     * mSize further picks, e.g. mSize 1 allows 3.
     */
    public static int mSize = 0;
    public HostManagerInterface mHostManagerInterface = null;
    public String mLaunchedFrom = null;

    /**
     * This Api will validate if Emergency contact exists or not
     *
     * @param contactNumber Requires contact Number as String
     */
    public static boolean contactExists(Activity activity, String contactNumber) {
        SharedPreferences sharedPref = activity.getSharedPreferences("bnr_EMERGENCY_CONTACT_ID", Context.MODE_PRIVATE);
        if (sharedPref == null || sharedPref.getAll() == null) {
            return false;
        }
        Map<String, ?> allEntries = sharedPref.getAll();

        if (allEntries != null) {
            Cursor c = null;
            String id = "";
            String savedContactNumber = "";
            for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
                // The value here is the RAW_CONTACT_ID saved by addNewContact or addSingleContact,
                // while the key is the data-row ID that is queried below.
                Log.d(TAG, "_id : " + entry.getKey() + " contactID: " + entry.getValue().toString());
                id = entry.getKey();
                try {
                    c = activity.getContentResolver().query(
                            ContactsContract.Data.CONTENT_URI, null,
                            ContactsContract.Data._ID + " = ? AND " + ContactsContract.Data.MIMETYPE + "=?",
                            new String[] {id, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE},
                            null);

                    if (c != null) {
                        // If several rows match, only the number from the last row is kept for the
                        // comparison.
                        while (c.moveToNext()) {
                            Log.d(TAG, "cursor.moveToNext()");
                            savedContactNumber = c.getString(c.getColumnIndex(
                                    ContactsContract.CommonDataKinds.Phone.NUMBER));
                            Log.d(TAG, "SavedContactNumber : " + savedContactNumber);
                        }
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
                // Runs of characters outside the class are stripped from both sides before
                // comparing, so "010-123 4567" and "0101234567" compare equal.
                if (savedContactNumber.replaceAll("[^a-zA-Z0-9\\\\u00b0]+", "").equals(
                        contactNumber.replaceAll("[^a-zA-Z0-9\\\\u00b0]+", ""))) {
                    Log.d(TAG, "ContactNumber " +  contactNumber + " already exists");
                    return true;
                } else {
                    Log.d(TAG, "ContactNumber " + contactNumber + "  does not exist , adding new contact");
                }
            }
        }
        return false;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The list and title live in a custom layout that is given to the AlertDialog as its whole
        // view, so the builder adds no title or buttons of its own.
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_contact_dialog, null, false);
        mContactDialogList = (ListView) view.findViewById(R.id.list);

        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                R.layout.sos_list_item, getActivity().getApplicationContext().getResources().getStringArray(R.array.nscontactmenu));

        mContactDialogList.setAdapter(adapter);
        mContactDialogList.setOnItemClickListener(this);
        TextView dialogTitle = (TextView) view.findViewById(R.id.title);
        dialogTitle.setText(R.string.add_emergency_contact);

        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .create();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // mContactDialogList was set in onCreateDialog, which runs before this callback, so it is
        // non-null here.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                R.layout.sos_list_item, getActivity().getApplicationContext().getResources().getStringArray(R.array.nscontactmenu));
        mContactDialogList.setAdapter(adapter);
        mContactDialogList.setOnItemClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must have been set by whoever shows this fragment, or this line throws.
        mSize = getArguments().getInt("size_available");
        mLaunchedFrom = getArguments().getString("launchedFrom");
        Log.i(TAG, "mSize= "+mSize+" launchedFrom "+mLaunchedFrom);
    }

    /**
     * API level 28, from which the standard phone picker is used instead of the multi-pick action.
     */
    public static final int ANDROID_P_OS = 28;

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        ArrayList<String> contact;
        // Only PICK_CONTACT is handled; any other request code just runs closeDialog.
        switch (reqCode) {
            case (PICK_CONTACT):
                if (resultCode == Activity.RESULT_OK) {
                    boolean state = HostManagerUtils.isSamsungDevice();
                    Log.d(TAG, "isSamsungDevice" + state);
                    /** Contact Selection List On two Platform*/
                    if (!state || (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)) {
                        Log.d(TAG, "Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT");
                        addNewContact(data);
                    } else {
                        // When the result carries no extras, no contact is added on this path.
                        if (data != null && data.getExtras() != null) {
                            Bundle bundle = data.getExtras();
                            // The multi picker returns a "result" list. Its toString() form, e.g.
                            // "[x;y;12, x;y;34]", is parsed into the IDs 12 and 34.
                            contact = bundle.getStringArrayList("result");
                            Log.i(TAG, "onActivityResult data :" + data.toString() + " contact:" + contact);
                            if (contact != null) {
                                Log.i(TAG, "launchMultiplePhonePicker bundle.toString()= " + contact.toString());
                                getDatatFromString(contact.toString());
                            } else {
                                addNewContact(data);
                            }
                        }

                        if (conlist != null) {
                            for (int a = 0; a < conlist.size(); a++) {
                                // Each parsed ID becomes a contacts data-row URI. Whitespace is
                                // removed because entries after the first keep the leading space
                                // left by the list's ", " separator.
                                String value = "content://com.android.contacts/data/" + conlist.get(a);
                                value = value.replaceAll("\\s", "");
                                Log.i(TAG, "printing value to send : " + value);
                                addSingleContact(value);
                            }
                        }
                    }
                }
                // Runs even when the picker was cancelled, so the dialog stays open only while
                // mSize is still zero.
                closeDialog();

                if ((mLaunchedFrom != null) && (mLaunchedFrom.equals("HMSettingSendHelpMessage_Solis"))) {
                    // FLAG_ACTIVITY_NEW_TASK is added because the application context, not an
                    // activity, is handed to the navigator.
                    Navigator.startSecondLvlFragment(getActivity().getApplicationContext(), HMSettingSafetyNSContact.class, new Navigator.IntentHandler() {
                        @Override
                        public void addDataToIntent(Intent intent) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                    });

                }
                break;

            default:
                closeDialog();
        }
    }

    /**
     * Dismisses the dialog only once at least one contact is counted, from the argument, a single
     * pick or the parsed multi-pick list. With mSize 0 and no list, the dialog stays open.
     */
    public void closeDialog() {
        Log.d(TAG, "closeDialog called mSize = " + mSize);

        if (null != conlist) {
            mSize += conlist.size();
            Log.d(TAG, "closeDialog called mSize + conlist.size = " + mSize);

        }
        if (mSize > 0) {
            Log.d(TAG, "closeDialog dismiss");

            contactDialog.this.dismiss();
        }
    }
    // Save the picked contact as an emergency contact
    public void addNewContact(Intent data) {
        Log.d(TAG, "addNewContact");

        // data must be non-null here; every caller reaches this from an OK picker result.
        Uri result = data.getData();

        String id = "";
        // Query the picked contact
            Cursor c = null;
            String savedContactNumber = "";
            String contactId = "";
            try {
                c = getActivity().getContentResolver().query(result, null, null,
                        null, null);
                if (c != null) {
                    Log.d(TAG, "addNewContact called mSize = " + mSize + " c.getCount = " + c.getCount());
                    mSize += c.getCount();
                    if (c.moveToFirst()) {
                        contactId = c.getString(c
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID));

                        id = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
                        savedContactNumber = c.getString(c.getColumnIndex(
                                ContactsContract.CommonDataKinds.Phone.NUMBER));

                        // On a duplicate the method returns early with a toast. The finally block
                        // still closes the cursor.
                        if (contactExists(getActivity(), savedContactNumber)) {
                            Toast.makeText(getActivity().getApplicationContext(), R.string.contact_already_exist, Toast.LENGTH_LONG).show();
                            return;
                        } else {

                            SharedPreferences sharedPref = getActivity().getSharedPreferences("bnr_EMERGENCY_CONTACT_ID", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPref.edit();

                            Log.d(TAG, " Data from Contact app: _id " + id);
                            // The key is the phone data row's _ID and the value is its raw contact
                            // ID; contactExists later queries these keys as Data._ID.
                            editor.putString(id, contactId);
                            editor.apply();

                            HostManagerInterface.getInstance().saveEmergencyContactsPreference(id, contactId, true);
                        }
                    }
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
    }

    /**
     * Splits the list's text form on commas and takes the part after the last ';' of each entry as
     * its ID. The final entry also loses its last character, the closing ']'. For "[a;b;12,
     * c;d;34]" this yields "12" and "34".
     */
    private void getDatatFromString(String contact) {
        String[] a = contact.split(",");
        conlist = new ArrayList();
        for (int i = 0; i < a.length; i++) {
            Log.d(TAG, "a: " + a[i]);
            String[] b = a[i].split(";");
            String tempID = "";
            if (i == a.length - 1) {
                tempID = b[b.length - 1].substring(0, b[b.length - 1].length() - 1);
            } else {
                tempID = b[b.length - 1];
            }
            Log.d(TAG, "tempID: " + tempID);
            conlist.add(tempID);
        }
        for (int i = 0; i < conlist.size(); i++) {
            Log.d(TAG, "b: " + conlist.get(i));
        }
    }

    /**
     * Same lookup and store as addNewContact, for one URI built from conlist. Unlike
     * addNewContact, it does not change mSize, because closeDialog adds conlist.size() instead.
     */
    private void addSingleContact(String contactUri) {

        Log.d(TAG, "addSingleContact : ");

        Uri result = Uri.parse(contactUri);
        Cursor c = null;
        String savedContactNumber = "";
        String contactId = "";
        String id = "";
        try {
                c = getActivity().getContentResolver().query(result, null, null, null, null);
                // An empty cursor or failed query adds nothing and shows no message.
                if ((c != null) && c.moveToFirst()) {
                    contactId = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID));
                    Log.d(TAG, "contactId to check : " + contactId);

                    id = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
                    savedContactNumber = c.getString(c.getColumnIndex(
                            ContactsContract.CommonDataKinds.Phone.NUMBER));

                    if (contactExists(getActivity(), savedContactNumber)) {
                        Toast.makeText(getActivity().getApplicationContext(), R.string.contact_already_exist, Toast.LENGTH_LONG).show();
                    } else {

                        SharedPreferences sharedPref = getActivity().getSharedPreferences("bnr_EMERGENCY_CONTACT_ID", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPref.edit();

                        Log.d(TAG, " _id " + id);
                        editor.putString(id, contactId);
                        editor.apply();

                        HostManagerInterface.getInstance().saveEmergencyContactsPreference(id, contactId, true);
                    }
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row 0 opens the new-contact screen and closes this dialog at once. Row 1 keeps the
        // dialog open until the picker result arrives in onActivityResult.
        if (position == 0) { // Add New Contact
            Navigator.startSecondLvlFragment(getActivity(), HMSettingSafetyAddNewNSContact.class, new Navigator.IntentHandler() {
                @Override
                public void addDataToIntent(Intent intent) {
                        // Passes mLaunchedFrom on under the lower-case key "launchedfrom" so the
                        // next screen knows where the flow started.
                        intent.putExtra("launchedfrom", mLaunchedFrom);
                }
            });
            getDialog().dismiss();
        } else if (position == 1) {
            boolean state = HostManagerUtils.isSamsungDevice();
            Log.d(TAG, "isSamsungDevice" + state);
            // Picker choice: Samsung devices above KitKat use the standard phone picker from API
            // 28, and a vendor multi-pick action below it. All other devices use ACTION_PICK on
            // contacts filtered to phone items.
            if (state && (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)) {
                if (Build.VERSION.SDK_INT >= ANDROID_P_OS) {
                    Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                    contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                    startActivityForResult(contactPickerIntent, PICK_CONTACT);
                } else {
                    // The multi-pick extras exclude the user's own profile and cap picks at 4 -
                    // mSize. The result comes back as the "result" string list that
                    // onActivityResult parses.
                    Intent intent = new Intent("intent.action.INTERACTION_TOPMENU");
                    intent.putExtra("additional", "remote-share-phone-multi");
                    intent.putExtra("has_additional", true);
                    intent.putExtra("existingRecipientCount", 0);
                    intent.putExtra("maxRecipientCount", 4 - mSize);
                    intent.putExtra("excludeProfile", true);
                    try {
                        startActivityForResult(intent, PICK_CONTACT);
                    } catch (ActivityNotFoundException e) {
                        // When the multi-pick action is missing, only a log line is written and
                        // the dialog stays open with nothing picked.
                        Log.e(TAG, intent.getAction() + " doesn't exist.");
                    }
                }
            }
            else {
                Log.d(TAG, "Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT");
                Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
                        ContactsContract.Contacts.CONTENT_URI);
                contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                startActivityForResult(contactPickerIntent, PICK_CONTACT);
            }
        }
    }
}
