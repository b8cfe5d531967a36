/*
 * Screen for entering a name and phone number for an emergency (SOS) contact, either adding a new
 * one or editing one whose details arrive as intent extras. onCreate sets up a custom Cancel/Save
 * action bar, onCreateView binds and prefills the two fields, and onPrepareOptionsMenu wires the
 * Save button. Save checks for duplicates with contactExists, which reads the
 * "bnr_EMERGENCY_CONTACT_ID" preferences, and then calls Save. Save either inserts a contact
 * through SOSUtil and records its IDs in those preferences and in HostManagerInterface, or updates
 * the existing contact, then finishes the activity. A null mID selects the add path and a non-null
 * one selects the edit path.
 */
package com.samsung.android.gearfit2plugin.activity.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.Navigator;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class HMSettingSafetyAddNewNSContact extends BaseFragment{
    private static final String TAG = HMSettingSafetyAddNewNSContact.class.getSimpleName();
    /**
     * Assigned from getActivity() in onCreateView only while still null; Save uses it for the
     * preferences, SOSUtil calls and finish().
     */
    public Activity mContext = null;
    public ArrayList<String> sContactName = new ArrayList<>();
    public ArrayList<String> sContactNumber = new ArrayList<>();
    private TextView mMenuCancel, mMenuDone;
    /**
     * Computed in onCreate from the default locale and read by the number field's watcher to pick
     * its text direction.
     */
    private int mLayoutDirection;
    /**
     * These fields hold the views bound by this instance's onCreateView.
     */
    private EditText mNameField = null;
    private EditText mNumberField = null;
    /**
     * Read with a default of "", so Save can call equals on it even when the extra is absent.
     */
    private String mLaunchedFrom = null;
    /**
     * Original name and number from the extras; in edit mode Save and the Save button compare the
     * current field text against them.
     */
    private String mname = null;
    private String mnumber = null;
    /**
     * Null means add mode; otherwise these are the IDs passed to SOSUtil.updateContactInPhone.
     */
    private String mID = null;
    private String mRAWID = null;

    /**
     * Returns true when any stored emergency entry has the same phone number as contactNumber once
     * separators are removed. Each preference key is queried as a ContactsContract.Data row ID
     * limited to the phone MIME type, and the number read from that row is compared with the
     * input.
     */
    @SuppressLint("SuspiciousIndentation")
    public static boolean contactExists (Activity context , String contactNumber){

        SharedPreferences prefs = context.getSharedPreferences("bnr_EMERGENCY_CONTACT_ID",
                                      Context.MODE_PRIVATE);

        // With no preferences there is nothing to compare, so the number counts as new.
        if (null == prefs ||  null == prefs.getAll())
            return false;

        Map<String, ?> allEntries = prefs.getAll();

        if (null == allEntries)
            return false;

        // Stops at the first match; if the loop ends with no match, the method returns false.
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            Log.d(TAG, "_id : " + entry.getKey() + " contactID: " + (entry.getValue()).toString());

            String Uid = entry.getKey();
            String SavedContactNumber = "";

            Cursor number_Cursor = null;
            try {
                // Data._ID is the row key, so at most one row is expected; if none is found the
                // saved number stays "" for this entry.
                number_Cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                                null, ContactsContract.Data._ID + " = ? AND "
                                + ContactsContract.Data.MIMETYPE + "=?",
                                new String[]{Uid, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE}, null);
                if (number_Cursor != null) {
                    while (number_Cursor.moveToNext()) {
                        Log.d(TAG, "cursor.moveToNext()");
                        SavedContactNumber = number_Cursor.getString(number_Cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        Log.d(TAG, "SavedContactNumber : " + SavedContactNumber);
                    }
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } finally {
                // Closed in finally so the cursor is released even when the query or read throws.
                if (number_Cursor != null) {
                    number_Cursor.close();
                }
            }

            //check whether SavedContactNumber == ContactNumber
            //ignore space between 2 numbers unneccessary
            String string_1 = SavedContactNumber, string_2 = contactNumber;
            // Removes runs of characters outside the class, such as spaces, '+', '-' and
            // parentheses, so "+1 555-0100" and "1 555 0100" both reduce to "15550100" and are
            // treated as equal.
            String pattern= "[^a-zA-Z0-9\\\\u00b0]+";
            string_1 = string_1.replaceAll(pattern,"");
            string_2 = string_2.replaceAll(pattern,"");
            if (string_1.equals(string_2))  {
                Log.d(TAG, "ContactNumber " + contactNumber + " already exists");
                return true; // at least 1 match found we can return true , no need to continue
            } else {
                Log.d(TAG, "ContactNumber " + contactNumber + "  does not exist , adding new contact");
            }

        }

        return false;
    }

    /**
     * Inflates the form, reads the launch extras and prefills the fields. It also installs the
     * input filter and watchers that keep the Save button and field alpha in step with the text.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView()");
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.activity_hmsetting_safety_add_new_nscontact, container, false);

        if(mContext==null)
        mContext = getActivity();

        // Assumes the launching intent carries extras; getExtras() returning null would throw
        // here.
        mLaunchedFrom = getActivity().getIntent().getExtras().getString("launchedfrom" , "");
        Log.d(TAG, "mLaunchedFrom : " + mLaunchedFrom);

        mNameField = (EditText) view.findViewById(R.id.name_field);
        mNumberField = (EditText) view.findViewById(R.id.number_field);

        mname = getActivity().getIntent().getExtras().getString("SOSNAME");
        mnumber = getActivity().getIntent().getExtras().getString("SOSNUMBER");
        mID = getActivity().getIntent().getExtras().getString("SOSID");
        mRAWID = getActivity().getIntent().getExtras().getString("SOSRAWID");

        // Prefilled text gets the cursor placed at its end.
        if(mname != null) {
            mNameField.setText(mname);
            mNameField.setSelection(mname.length());
        }
        if(mnumber != null) {
            mNumberField.setText(mnumber);
            mNumberField.setSelection(mnumber.length());
        }

        // Sets the initial alpha before any watcher runs, so an empty prefilled field starts
        // dimmed.
        setTextButton();

        mNameField.setFilters(new InputFilter[] {
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence src, int start, int end, Spanned dest, int dstart, int dend) {
                        // An empty source is a deletion and passes through unchanged.
                        if (src.equals("")) { // for backspace
                            return src;
                        }
                        // reject surrogate characters (e.g. emoji)
                        for (int i = start; i < end; ++i) {
                            if (Character.getType(src.charAt(i)) == Character.SURROGATE) {
                                return "";
                            }
                        }
                        return src;
                    }
                }
        });

        // Each edit re-evaluates Save enablement and alpha for both fields.
        mNameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setDoneButtonEnabled();
                setTextButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                setTextButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mNumberField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setDoneButtonEnabled();
                setTextButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                setTextButton();
            }

            @Override
            public void afterTextChanged(Editable editableText) {
                // In RTL locales an empty number field uses RTL direction and a non-empty one
                // switches to LTR, so the digits run left to right.
                if (mLayoutDirection == View.LAYOUT_DIRECTION_RTL) {
                    if (TextUtils.isEmpty(editableText.toString())) {
                        mNumberField.setTextDirection(View.TEXT_DIRECTION_RTL);
                    } else {
                        mNumberField.setTextDirection(View.TEXT_DIRECTION_LTR);
                    }
                }
            }
        });

        // Focuses the name field and keeps the soft keyboard shown on entry.
        mNameField.requestFocus();
        mContext.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        return view;
    }


    /**
     * Requests an options menu so that onPrepareOptionsMenu runs and wires the custom Cancel/Save
     * views. It also sets up the action bar and records the locale's layout direction.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate()");
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        actionBarSetup();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.clock_sampler_bg_color));
        }
        mLayoutDirection = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
    }


    /**
     * Replaces the action bar content with the custom done/cancel layout; it returns null when the
     * activity has no support action bar.
     */
    public androidx.appcompat.app.ActionBar actionBarSetup() {

        Log.i(TAG, "actionBarSetup()");
        androidx.appcompat.app.ActionBar cActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (null != cActionBar) {
            cActionBar.setDisplayOptions(androidx.appcompat.app.ActionBar.DISPLAY_SHOW_CUSTOM);
            cActionBar.setCustomView(R.layout.custom_action_bar_done_cancel_tx);
            cActionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_app_cancel_done_btntext_color)));
            cActionBar.setTitle("");
        }
        return cActionBar;
    }

    /**
     * Finds the Cancel and Save views inside the custom action bar and attaches their listeners,
     * which happens again on every call.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        View customView = ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar().getCustomView();
        if (null != customView) {
            mMenuCancel = (TextView) customView.findViewById(R.id.menu_cancel_tx);
            mMenuCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both buttons are disabled before finishing so that a second tap cannot act
                    // during teardown; nothing is saved.
                    mMenuCancel.setEnabled(false);
                    mMenuDone.setEnabled(false);
                    getActivity().finish();
                }
            });
            mMenuDone = (TextView) customView.findViewById(R.id.menu_done_tx);
            mMenuDone.setText(R.string.save);
            mMenuDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onPrepareOptionsMenu() onClick Save ");
                    // Add mode saves only when no stored entry has the same number; otherwise Save
                    // stays enabled and a toast is shown.
                    if( mID == null ) {
                        if (!contactExists(getActivity(), mNumberField.getText().toString())) {
                            mMenuDone.setEnabled(false);
                            Save();

                        } else {
                            mMenuDone.setEnabled(true);
                            Toast.makeText(getActivity(), R.string.contact_already_exist, Toast.LENGTH_LONG).show();
                        }
                    }
                    else{
                        //check if the user re-entired the same number
                        //ignore separators between 2 numbers, unneccessary
                        String string_1 = mNumberField.getText().toString(), string_2 = mnumber;
                        String exp="[^a-zA-Z0-9\\\\u00b0]+";
                        string_1 = string_1.replaceAll(exp,"");
                        // mnumber comes from the extras and must be non-null in edit mode for this
                        // call.
                        string_2= string_2.replaceAll(exp,"");
                        if (string_1.equals(string_2))
                        {
                            mMenuDone.setEnabled(false);
                            Save();
                        } else {
                            //if the number has been changed and the new one does not exist in the Sos numbers list
                            if (!contactExists(getActivity(), mNumberField.getText().toString())) {
                                mMenuDone.setEnabled(false);
                                Save();
                            } else {
                                //if the number has been changed but the new number is already existing in the Sos numbers list, show toast
                                mMenuDone.setEnabled(true);
                                Toast.makeText(getActivity(), R.string.contact_already_exist, Toast.LENGTH_LONG).show();
                            }
                        }

                    }
                }
            });
        }
        // Applies the enabled state now that mMenuDone exists; watcher calls made before this
        // point found it null and did nothing.
        setDoneButtonEnabled();
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume () {
        super.onResume();
        Log.i(TAG,"onResume");
    }

    @Override
    public void onStart () {
        Log.i(TAG,"onStart");
        super.onStart();
    }

    /**
     * Save is enabled at full opacity only when the number field has text, and is disabled at half
     * opacity otherwise. The null check covers watcher calls that run before the menu is prepared.
     */
    private  void setDoneButtonEnabled() {
        if (null != mMenuDone) {
            if (mNumberField.getText().length() > 0) {
                mMenuDone.setEnabled(true);
                mMenuDone.setAlpha(1f);
            } else {
                mMenuDone.setEnabled(false);
                mMenuDone.setAlpha(0.5f);
            }
        }
    }

    /**
     * Dims an empty field to alpha 0.33 and shows a non-empty one at full opacity.
     */
    private void setTextButton() {
        if((mNameField.getText().length() > 0))
            mNameField.setAlpha(1f);
        else
            mNameField.setAlpha(0.33f);

        if((mNumberField.getText().length() > 0))
            mNumberField.setAlpha(1f);
        else
            mNumberField.setAlpha(0.33f);
    }

    /**
     * An empty number only sets an error and leaves the screen open. Otherwise the contact is
     * added or updated and the activity finishes, whatever the add result was.
     */
    public void Save(){
        String strRawContactID = "";
        Uri uri = null;

        Log.d (TAG, "Save");
        if (mNumberField.getText().toString().length() == 0) {
            mNumberField.setError("Number required");
        } else {
            String n_ID;
            // A name that is empty or only whitespace is replaced by the number, so "   " with
            // number "5550100" saves the name "5550100".
            if (mNameField.getText().toString().replaceAll("\\s+", "").length() != 0) {
                int i = mNameField.getText().toString().replaceAll("\\s+","").length();
                Log.i(TAG, "Length of Name field is: " + i);
            }
            else {
                int i = mNameField.getText().toString().replaceAll("\\s+","" ).length();
                Log.i(TAG, "Length of Name field is: " + i);
                mNameField.setText(mNumberField.getText().toString());
            }
            SharedPreferences sharedPref_main = null;
            SharedPreferences.Editor editor_main=null;

            sharedPref_main =  mContext.getSharedPreferences("bnr_EMERGENCY_CONTACT_ID", Context.MODE_PRIVATE);
            editor_main=sharedPref_main.edit();

            // Add path: SOSUtil inserts the contact, and the first result's URI supplies the new
            // raw contact ID.
            if( mID == null ) {
            Log.i(TAG, "add new contact for SOS");
            ContentProviderResult[] ContentProviderResults = SOSUtil.addNewContactForSoS(mContext, mNameField.getText().toString(), mNumberField.getText().toString());

            // With no results or no URI, nothing is stored, but the activity still finishes below.
            if (ContentProviderResults != null && ContentProviderResults.length > 0 && ContentProviderResults[0].uri != null) {
                uri = ContentProviderResults[0].uri;
                Log.d(TAG, "URI added contact:" + uri);
                // Splitting the last segment on "/" and taking the final piece gives the trailing
                // ID, for example "42" from a URI ending in "/42".
                String[] strarr = uri.getLastPathSegment().split("/");
                if (strarr != null && strarr.length > 0) {
                    strRawContactID = strarr[strarr.length - 1]; // the last part is the new ID!
                }
                Log.i(TAG, "  strRawContactID : " + strRawContactID);
                String contactNames = "";
                if (TextUtils.isEmpty(mNameField.getText().toString())) {
                    Log.i(TAG, "  UnitTesting  onSave Contact name field empty!");
                    contactNames = mNumberField.getText().toString();
                    // if name field is empty, set it to be the number field
                } else {
                    contactNames = mNameField.getText().toString();
                }
                Log.i(TAG, "  UnitTesting  UnitTesting  onSave Contact name " + contactNames);

                // A raw contact ID of "0" is reported as an existing contact, and no preference or
                // host entry is written.
                if (strRawContactID.equals("0")) {
                    Toast.makeText(getActivity(), R.string.contact_already_exist, Toast.LENGTH_LONG).show();
                } else {
                    // The key written here is the ID that contactExists later queries as a Data
                    // row ID, mapped to the raw contact ID.
                    n_ID = SOSUtil.findLastIdFromNewRawContact(strRawContactID, mContext);
                    Log.i(TAG, " n_ID " + n_ID + " strRawContactID = " + strRawContactID);
                    editor_main.putString(n_ID, strRawContactID);
                    editor_main.apply();

                    // The same pair is also passed to HostManagerInterface with the flag set to
                    // true.
                    HostManagerInterface.getInstance().saveEmergencyContactsPreference(n_ID,strRawContactID,true);

                    Log.i(TAG, " ID was saved " + n_ID + " name = " + contactNames + " mNumberField = " + mNumberField.getText().toString());
                }
                }
            } else {
                Log.i(TAG, "update case");
                // The update runs only if the name or number text differs exactly from the
                // original; separators are not ignored here, unlike the Save button's check.
                if (!mname.equals(mNameField.getText().toString()) || !mnumber.equals(mNumberField.getText().toString())) {
                    Log.i(TAG, "name or number has been changed, hence changing the contact details in contacts app" + mRAWID);
                    SOSUtil.updateContactInPhone(mContext, mID, mRAWID, mNameField.getText().toString(), mNumberField.getText().toString());
                }
            }
            // Finishes in every branch that reaches here, including a failed add.
            mContext.finish();

            // When launched from that caller, the contact list fragment is opened after finishing.
            if(mLaunchedFrom.equals("HMSettingSendHelpMessage_Solis")){
                Navigator.startSecondLvlFragment(mContext, HMSettingSafetyNSContact.class);
            }

        }

    }


}
