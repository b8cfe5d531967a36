/*
 * Shows the safety assistance settings screen, which has a send-help row whose subtext reads On or
 * Off and an emergency contact row; tapping a row opens its second-level fragment through
 * Navigator. Each onStart counts the saved emergency contacts with queryEmergencyContactSize,
 * which also rebuilds the shared name list in HMSettingSendHelpMessage. When no contacts remain,
 * onStart switches send help off in both the host manager preference and the system setting.
 * isexist looks a contact id up in the contacts provider and leaves the found name and number in
 * static fields, and queryEmergencyContactSize reads the name from one of them.
 */
package com.samsung.android.gearfit2plugin.activity.setting;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.Navigator;
import com.samsung.android.gearfit2plugin.activity.setting.items.SettingDoubleTextItem;
import com.samsung.android.gearfit2plugin.activity.setting.items.SettingSingleTextItem;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.hostmanager.provider.Settings;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.util.Map;
import java.util.Set;

public class HMSettingSafetyAssistance extends BaseFragment {
    private static String TAG = "HMSettingSafetyAssistance";
    public static final int COMMON_INDEX_ZERO = 0;
    public static final int COMMON_INDEX_ONE = 1;

    private SettingDoubleTextItem mSafetyLayout = null;
    private SettingSingleTextItem mEmergencyContactLayout = null;

    private Activity mContext = null;
    private HostManagerInterface mHostManagerInterface;

    /**
     * These fields are static and shared by every instance. isexist overwrites both with the row
     * it read, and queryEmergencyContactSize adds whatever phName holds at that moment.
     */
    private static String phnumber, phName;
    /**
     * Holds the send-help state shown in the subtext: 1 means on and any other value means off.
     */
    private int mGetSendHelpMSG = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView()");
        return inflater.inflate(R.layout.activity_settings_safety_assistance, container, false);
    }

    @Override
    public void onStart() {
        Log.i(TAG,"onStart()");
        super.onStart();

        // The activity is kept from the first start, so later starts reuse it.
        if(mContext == null) {
            mContext = getActivity();
        }

        String deviceID = HostManagerUtils.getCurrentDeviceID(mContext);
        mHostManagerInterface = HostManagerInterface.getInstance();

        // The views are looked up in the activity, not in the fragment's own view, so the inflated
        // layout must already be attached when onStart runs.
        mSafetyLayout = (SettingDoubleTextItem)getActivity().findViewById(R.id.WatchSettingsafetyLayout);
        mEmergencyContactLayout = (SettingSingleTextItem)getActivity().findViewById(R.id.WatchSettingEmergencyContactLayout);

        mSafetyLayout.setFocusable(true);
        mEmergencyContactLayout.setFocusable(true);

        // Any exception from navigation is logged and swallowed, so a failing tap does not end the
        // screen.
        mSafetyLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    onClickSafety(v);
                } catch (Exception e) {
                    Log.e(TAG,"Exception e = " + e);
                }
            }
        });
        mEmergencyContactLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    onClickEmergencyContact(v);
                } catch (Exception e) {
                    Log.e(TAG,"Exception e = " + e);
                }
            }
        });
        // Counting also prunes stored ids that no longer resolve, so the result reflects only
        // contacts that can still be found.
        int numemr = queryEmergencyContactSize(mContext);

        // With no contacts, send help is turned off in three places at once so they agree: the
        // device preference, the system safety_enable setting and the local field.
        if (numemr == 0) {
            HostManagerInterface.getInstance().updatePreference(HostManagerUtils.getCurrentDeviceID(mContext),
                    "send_help_pref", String.valueOf(0));
            // From Android M on, the value is written through the host manager's Settings provider
            // instead of the platform's system settings.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Settings.System.putInt(mContext.getContentResolver(), "safety_enable", 0);
            } else {
                android.provider.Settings.System.putInt(mContext.getContentResolver(), "safety_enable", 0);
            }
            mGetSendHelpMSG = 0;
        } else {
            String sendHelp = mHostManagerInterface.getPreference(deviceID, "send_help_pref");
            // The preference is stored as a string, and an empty string counts as off. For
            // example, "" gives 0 and "1" gives 1.
            mGetSendHelpMSG = (!sendHelp.equals("")) ? Integer.valueOf(sendHelp) : 0;
        }
        setIntValueSubtext(mGetSendHelpMSG);
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume()");
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i(TAG, "onOptionsItemSelected()");
        switch(item.getItemId()) {
            case android.R.id.home:
                Log.d(TAG, "onOptionsItemSelected home");
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy()");
        super.onDestroy();

        // mContext is set only in onStart, so a fragment that never started has no listeners to
        // detach.
        if(mContext == null) return;

        if(mSafetyLayout != null) {
            mSafetyLayout.setOnClickListener(null);
            mSafetyLayout = null;
        }
        if (mEmergencyContactLayout != null) {
            mEmergencyContactLayout.setOnClickListener(null);
            mEmergencyContactLayout = null;
        }
    }

    public void setIntValueSubtext(int sub_text_ID){
        Log.i(TAG, "setIntValueSubtext()");
        // Only the value exactly 1 shows On. For example, 0 and 2 both show Off.
        mSafetyLayout.setSubText(sub_text_ID == 1 ? R.string.common_on : R.string.common_off);
    }

    public void onClickSafety(View v) {
        Navigator.startSecondLvlFragment(mContext, HMSettingSendHelpMessage.class);
    }

    public void onClickEmergencyContact(View v) {
        Navigator.startSecondLvlFragment(mContext, HMSettingSafetyNSContact.class);
    }

    /**
     * Returns how many ids in the bnr_EMERGENCY_CONTACT_ID preferences file are accepted by
     * SOSUtil.getUpdatedDataFromContact, and returns 0 when the file is empty. The shared name
     * list is cleared first, so afterwards it holds one entry per accepted id in map iteration
     * order. Each rejected id is removed from the file with apply, which writes asynchronously.
     */
    public static int queryEmergencyContactSize(Context context) {
        Log.i(TAG, "queryEmergencyContactSize()");
        Set<? extends Map.Entry<String, ?>> set;
        int size = 0;
        HMSettingSendHelpMessage.sContactName.clear();
        Log.i(TAG, "queryEmergencyContactSize()");
        SharedPreferences pref = context.getSharedPreferences("bnr_EMERGENCY_CONTACT_ID",
                Context.MODE_PRIVATE);
        Map<String, ?> map = pref.getAll();
        if (map != null
                && (set = map.entrySet()) != null) {
            for (Map.Entry<String, ?> entry : set) {
                // Only the key is used for the lookup; the stored value is just logged.
                Log.d(TAG, "_id : " + entry.getKey() + " contactID: " + entry.getValue().toString());
                SOSUtil.SoSRawContact data = new SOSUtil.SoSRawContact();
                if (SOSUtil.getUpdatedDataFromContact(entry.getKey(), context, data)) {
                    // phName is not assigned in this method, so the name added is whatever the
                    // static field holds after the lookup.
                    HMSettingSendHelpMessage.sContactName.add(phName);
                    size++;
                } else {
                    pref.edit().remove(entry.getKey()).apply();
                }
            }
        }
        Log.i(TAG, "queryEmergencyContactSize() size" + size);
        return size;
    }

    /**
     * Reports whether contactId matches a row, first as a contact id in the phone table and then
     * as a raw contact id in the generic data table. On the first row found, it stores that row's
     * name and number in phName and phnumber and returns true. contactNumber and contactName are
     * only logged. Each cursor is closed in its finally block, including on the early return.
     */
    public static boolean isexist(String contactId, Context mContext, String contactNumber, String contactName) {
        Cursor contactCursor = null;
        try {
            contactCursor = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
            if (null != contactCursor) {
                while (contactCursor.moveToNext()) {
                    Log.d(TAG, "cursor.getCount(); " + contactCursor.getCount());
                    phName = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    phnumber = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    Log.d(TAG, phName + phnumber);
                    Log.d(TAG, contactNumber + contactName);
                    if (contactCursor.getCount() > 0) {
                        Log.d(TAG, "contact exists_contact id");
                        return true;
                    }
                }
            }
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } finally {
            if (contactCursor != null) {
                contactCursor.close();
            }
        }

        // This second pass runs only when the first pass returned no row or failed, and it treats
        // contactId as a raw contact id.
        try {
            String CONTACT_ID = "raw_contact_id = ?";
            Uri INSERT_URI = ContactsContract.Data.CONTENT_URI;
            contactCursor = mContext.getContentResolver().query(INSERT_URI, null, CONTACT_ID, new String[]{contactId}, null);
            if (null != contactCursor) {
                while (contactCursor.moveToNext()) {
                    phName = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    phnumber = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    Log.d(TAG, phName + phnumber);
                    Log.d(TAG, contactNumber + contactName);
                    if (contactCursor.getCount() > 0) {
                        Log.d(TAG, "contact exists_raw_contact id");
                        return true;
                    }
                }
            }
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } finally {
            if (contactCursor != null) {
                contactCursor.close();
            }
        }
        // This point is reached when both queries yield no rows or fail.
        Log.d(TAG,"contact does not exist");
        return false;
    }

    @Override
    protected void customizeActionBar() {
        Log.i(TAG,"customizeActionBar()");
        // The action bar shows only the screen title, with every button removed.
        mActionBarHelper.removeAllActionBarButtons();
        mActionBarHelper.setActionBarTitle(R.string.setting_safety_list);
    }
}
