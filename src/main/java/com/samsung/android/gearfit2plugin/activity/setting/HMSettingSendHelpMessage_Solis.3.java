package com.samsung.android.gearfit2plugin.activity.setting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.Navigator;
import com.samsung.android.gearfit2plugin.activity.setting.items.SettingDoubleTextItem;
import com.samsung.android.gearfit2plugin.activity.setting.items.SettingDoubleTextWithRadioItem;
import com.samsung.android.gearfit2plugin.activity.setting.items.SettingDoubleTextWithSwitchItem;
import com.samsung.android.gearfit2plugin.activity.setting.items.SettingSingleTextWithRadioItem;
import com.samsung.android.gearfit2plugin.cards.CustomViewPagerSafety;
import com.samsung.android.gearfit2plugin.commonui.CommonDialog;
import com.samsung.android.gearfit2plugin.commonui.CustomDialog;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.hostmanager.aidl.SettingsSetup;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.util.ArrayList;

/**
 * Settings screen for sending help messages. It implements the switch listener so that each toggle
 * of the main switch goes straight to setSOSdata.
 */
public class HMSettingSendHelpMessage_Solis extends BaseFragment implements CompoundButton.OnCheckedChangeListener {

    private static String TAG = "HMSettingSendHelpMessage_Solis";
    private int mPrevPosition = 0;
    private Activity mContext = null;
    private HostManagerInterface mHostManagerInterface = null;
    private SettingsSetup mSettingsSetup = null;
    /**
     * Static, so it is shared by every instance of this screen. onResume builds the contact
     * summary from it, and an empty list shows the "not added" text instead.
     */
    public static ArrayList<String> sContactName = new ArrayList<String>();

    private CustomViewPagerSafety mPager = null;
    private Switch mSettingSwitch = null;
    private String mS1status = null;
    private String mSafetyAgree = null;
    private String mSOSNameArray = null;
    private LinearLayout mPageMark = null;
    private String safety_silent_call = null;

    private SettingSingleTextWithRadioItem mSilentCall_None = null;
    private SettingDoubleTextWithRadioItem mSilentCall_On = null;
    private SettingDoubleTextWithSwitchItem mDelayTimerLayout = null;
    private SettingDoubleTextWithSwitchItem mSilentCallLayout = null;

    private String device_type;
    private String deviceId = null;
    private CustomDialog mEmergencyContactDialog = null;
    private CommonDialog mContactDialog;
    private boolean mSwitchOnFlag = false;
    private SettingDoubleTextItem mSosContact ;

    @Override
    public void onStart() {

        Log.i(TAG, "onStart()");

        super.onStart();

        Intent intent = getActivity().getIntent();
        Bundle extras = intent.getExtras();
        Log.d(TAG, "getActivity().getIntent() : " + intent);
        Log.d(TAG, "switchOnFlag : " + mSwitchOnFlag);

        // The launching intent must carry extras, or this call throws. A missing "S1status" key
        // becomes "".
        mS1status = extras.getString("S1status", "");
        Log.d(TAG, "mS1Available " + mS1status);
        Log.d(TAG, "mSafetyAgree " + mSafetyAgree);

        mHostManagerInterface = HostManagerInterface.getInstance();

        deviceId = HostManagerUtils.getCurrentDeviceID(mContext);
        if (mHostManagerInterface != null) {
            try {
                mSettingsSetup = mHostManagerInterface.getSettingsSetup(deviceId);
                mHostManagerInterface.getSOSInfo(deviceId, "adt");
                mHostManagerInterface.setADTCheckListenerListener(mSafetyHandler);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        device_type = HostManagerUtils.getDBString(mContext, "last_connnected_device_type", "");

        String mSendhelpAgreeValue;

        mSendhelpAgreeValue = HostManagerInterface.getInstance().getPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(mContext), "bnr_hm_shared_preference", "send_help_pref");
        // When the stored send-help value is "1" (any case), the agreement is marked as not to be
        // asked again, in both the host preference and the local DB.
        if ((mSendhelpAgreeValue != null) && mSendhelpAgreeValue.equalsIgnoreCase("1")) {
            mHostManagerInterface.setPreferenceBooleanWithFilename(
                    HostManagerUtils.getCurrentDeviceID(mContext), "PrefSettings", "PrefSafetyAgreementsDoNotAgain", true);
            HostManagerUtils.putDBInt(mContext, "PrefSafetyAgreementsDoNotAgain", 1);
        }

        queryEmergencyContactInfo(mContext);

        initializeView();

    }

    /*
     * Called after onStart(); refreshes the page indicator, contact list and switch state.
     */
    @Override
    public void onResume() {
        Log.i(TAG,"onResume()");
        super.onResume();

        // Reset the page indicator to the first page, mirrored for RTL languages
        try {
            // Only dots 0 to 3 are touched. For Hebrew, Arabic and Urdu the first page is the
            // rightmost dot, so with four dots mPrevPosition becomes 3.
            if (mPageMark.getChildCount() >= 4) {
                String lang = mContext.getResources().getConfiguration().locale.getLanguage();
                if (lang.equalsIgnoreCase("iw") || lang.equalsIgnoreCase("ar") || lang.equalsIgnoreCase("ur")) { // HEBREW  || Arabic || Urdu
                    mPrevPosition = mPageMark.getChildCount() - 1;
                    mPageMark.getChildAt(2).setBackgroundResource(R.drawable.gm_page_indicator_off);
                    mPageMark.getChildAt(1).setBackgroundResource(R.drawable.gm_page_indicator_off);
                    mPageMark.getChildAt(0).setBackgroundResource(R.drawable.gm_page_indicator_off);
                    mPageMark.getChildAt(3).setBackgroundResource(R.drawable.gm_page_indicator_on);
                } else {
                    mPrevPosition = 0;
                    mPageMark.getChildAt(1).setBackgroundResource(R.drawable.gm_page_indicator_off);
                    mPageMark.getChildAt(2).setBackgroundResource(R.drawable.gm_page_indicator_off);
                    mPageMark.getChildAt(3).setBackgroundResource(R.drawable.gm_page_indicator_off);
                    mPageMark.getChildAt(0).setBackgroundResource(R.drawable.gm_page_indicator_on);
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception : " + e);
        }

        Log.d(TAG, "SOSname size : " + sContactName.size());

        boolean isAvailableCallNumber = false;

        String SOSCallName = HostManagerUtils.getDBString(mContext, "send_help_emergency_contact_name_pref", null);

        if (sContactName.size() > 0) {
            Log.d(TAG, "SOSCallName : " + SOSCallName);
            // This builds a comma-separated summary; a list of "A", "B" gives "A, B". The saved
            // silent-call name is matched case-insensitively, and a match only counts while a
            // silent-call item is checked.
            for (int i = 0; i < sContactName.size(); i++) {
                Log.d(TAG, "SOSname : " + sContactName.get(i));
                if (SOSCallName != null && SOSCallName.equalsIgnoreCase(sContactName.get(i))) {
                    if (mSilentCallLayout.isChecked()) {
                        mSilentCallLayout.setSubText(SOSCallName);
                        isAvailableCallNumber = true;
                    }
                    if (mSilentCall_On.isChecked()) {
                        mSilentCall_On.setSubText(SOSCallName);
                        isAvailableCallNumber = true;
                    }
                }
                if (i == 0) {
                    mSOSNameArray = sContactName.get(i);
                } else {
                    mSOSNameArray = mSOSNameArray + ", " + sContactName.get(i);
                }
            }
            mSosContact.setSubText(mSOSNameArray);

            if (HostManagerUtils.getDBInt(mContext, "safety_enable", 0) == 1) {
                mSettingSwitch.setChecked(true);
                setVisibilityMenu(true);

            } else if (mContactDialog != null && mContactDialog.isShowing()) {
                mSettingSwitch.setChecked(true);
            } else if (mSafetyAgree != null && mSafetyAgree.equalsIgnoreCase("yes")) {
                mSettingSwitch.setChecked(true);
            } else {
                    mSettingSwitch.setChecked(false);
                    setVisibilityMenu(false);
            }
        } else {
            // With no contacts the switch is left in whatever state it already had.
            mSosContact.setSubText(getResources().getString(R.string.settings_emergency_contact_not_added));
        }

        safety_silent_call = HostManagerUtils.getDBString(mContext, "send_help_silent_call_pref", "none");
        if (safety_silent_call == null) {
            safety_silent_call = "none";
        }


        // A silent call with no matching checked contact is reset to "none" in both stores, and
        // the partner app id is cleared.
        if (!isAvailableCallNumber && safety_silent_call.equalsIgnoreCase("silent")) {
            Log.d(TAG, "isAvailableCallNumber :: " + isAvailableCallNumber);
            mSilentCallLayout.setChecked(false);
            mSilentCallLayout.setSubText(R.string.sos_silent_call_sub);
            HostManagerInterface.getInstance().setPreferenceWithFilename(
                    HostManagerUtils.getCurrentDeviceID(mContext), "bnr_hm_shared_preference", "send_help_silent_call_pref", "none");
            HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref", "none");
            // While the emergency contact dialog is open, "On" stays selected so the choice in
            // progress is not lost.
            if (mEmergencyContactDialog != null && mEmergencyContactDialog.isShowing()) {
                Log.d(TAG, "onStart :: mEmergencyContactDialog != null && mEmergencyContactDialog.isShowing()");
                mSilentCallLayout.setChecked(true);
                mSilentCall_On.setChecked(true);
                mSilentCall_None.setChecked(false);
            } else {
                mSilentCallLayout.setChecked(false);
                mSilentCall_On.setChecked(false);
                mSilentCall_None.setChecked(true);
                mSilentCallLayout.setSubText(R.string.sos_silent_call_sub);
                mSilentCall_On.setSubText(R.string.sos_silent_call_sub);
            }
            HostManagerInterface.getInstance().setPreferenceWithFilename(
                    HostManagerUtils.getCurrentDeviceID(mContext), "bnr_hm_shared_preference",
                    "send_help_emergency_partner_appid_pref", "");
        }

        // The location-consent and emergency-message flags always mirror the switch: 1 when on, 0
        // when off.
        if (mSettingSwitch.isChecked()) {
            HostManagerUtils.putDBInt(mContext, "user_agree_to_use_location_service", 1);
            HostManagerUtils.putDBInt(mContext, "send_b_emergency_message", 1);
        } else {
            HostManagerUtils.putDBInt(mContext, "user_agree_to_use_location_service", 0);
            HostManagerUtils.putDBInt(mContext, "send_b_emergency_message", 0);
        }

        setVisibilityMenu(mSettingSwitch.isChecked());
        // update SOS mode to match the switch state
        setSOSdata(mSettingSwitch.isChecked());

        // Link the focus order between the pager, the contact item and the first visible item below it

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                mPager.setNextFocusDownId(mSosContact.getId());
                mSosContact.setNextFocusUpId(mPager.getId());

                if (mSilentCallLayout.getVisibility() == View.VISIBLE) {
                    mSilentCallLayout.setNextFocusUpId(mSosContact.getId());
                } else if (mSilentCallLayout.getVisibility() == View.GONE) {
                    mDelayTimerLayout.setNextFocusUpId(mSosContact.getId());
                }
            }
        },300);
    }

    @Override
    public void onPause() {
        Log.i(TAG,"onPause()");
        super.onPause();
        // This is removed before onDestroy, so its setChecked(false) does not reach setSOSdata,
        // unless a listener is attached again.
        mSettingSwitch.setOnCheckedChangeListener(null);
    }

    @Override
    public void onDestroy() {
        Log.i(TAG,"onDestroy()");
        if (mContext != null) {
            // The observer is unregistered while mContext still holds the activity, before it is
            // cleared.
            mContext.getContentResolver().unregisterContentObserver(mSafetyStatusObserver);
        }
        mContext = null;

        if (mSettingSwitch != null) {
            mSettingSwitch.setChecked(false);
        }

        if (mContactDialog != null && mContactDialog.isShowing()) {
            Log.d(TAG, "onDestroy :: ContactDialog != null && mContactDialog.isShowing()");
            mContactDialog.dismiss();
            mContactDialog = null;
        }

        mContext = null;
        mSafetyHandler = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {

        // Home icon taps are only logged here
        if (menuItem.getItemId() == android.R.id.home) {
            Log.d(TAG, "onOptionsItemSelected home");
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Every toggle pushes the new SOS state at once, with no confirmation.
        setSOSdata(isChecked);
    }

    /**
     * Shows a prompt when no emergency contact exists. The guard keeps a second dialog from
     * opening while one is shown, and while it is shown onResume keeps the switch on.
     */
    public void onClickSendhelpMessageWhenContactEmpty() {
        Log.d(TAG, "onClickSendhelpMessageWhenContactEmpty()");
        if (mContactDialog == null || !mContactDialog.isShowing()) {
            mSafetyAgree = "";
            mContactDialog = new CommonDialog(mContext, 1, 0, 5);
            mContactDialog.createDialog();
            mContactDialog.setFocusToButtons();
            mContactDialog.setCanceledOnTouchOutside(false);
            mContactDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean handled = false;
                    // Back behaves like Cancel: the switch goes off and the menu is hidden. Other
                    // keys are left unhandled.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        mSettingSwitch.setChecked(false);
                        setVisibilityMenu(false);
                        mContactDialog.cancel();
                        mContactDialog = null;
                        handled = true;
                    }
                    return handled;
                }
            });

            mContactDialog.setTitle(getString(R.string.setting_safety_list));
            mContactDialog.setMessage(getResources().getString(R.string.settings_emergency_contact_empty));

            mContactDialog.setOkBtnListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Saves send_help_pref as "1" and safety_enable as 1 before opening the
                    // contact screen. Back in onResume, safety_enable turns the switch on once
                    // contacts exist.
                    HostManagerInterface.getInstance().updatePreference(HostManagerUtils.getCurrentDeviceID(mContext),
                            "send_help_pref", String.valueOf(1));
                    HostManagerUtils.putDBInt(mContext, "safety_enable", 1);

                    Navigator.startSecondLvlFragment(mContext, HMSettingSafetyNSContact.class);
                    mContactDialog.dismiss();
                    mContactDialog = null;
                }
            });
            mContactDialog.setCancelBtnListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    mSettingSwitch.setChecked(false);
                    setVisibilityMenu(false);

                    mContactDialog.cancel();
                    mContactDialog = null;
                }
            });

        }
    }
}
