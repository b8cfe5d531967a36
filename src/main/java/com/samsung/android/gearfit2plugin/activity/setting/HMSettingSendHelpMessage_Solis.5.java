package com.samsung.android.gearfit2plugin.activity.setting;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.Navigator;
import com.samsung.android.gearfit2plugin.activity.setting.items.SettingDoubleTextWithSwitchItem;
import com.samsung.android.gearfit2plugin.commonui.CommonDialog;
import com.samsung.android.gearfit2plugin.commonui.CustomDialog;
import com.samsung.android.gearfit2plugin.pm.apprating.AppRatingSettings;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.hostmanager.aidl.SettingsSetup;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.util.ArrayList;

public class HMSettingSendHelpMessage_Solis extends BaseFragment implements CompoundButton.OnCheckedChangeListener {
    private static String TAG = "HMSettingSendHelpMessage_Solis";
    private Activity mContext = null;
    private HostManagerInterface mHostManagerInterface = null;
    private SettingsSetup mSettingsSetup = null;
    private Switch mSettingSwitch = null;

    /**
     * Shared by all instances. Entry i of the names and entry i of the numbers describe the same
     * contact, so the two lists must keep the same length and order.
     */
    public static ArrayList<String> sContactName = new ArrayList();
    public static ArrayList<String> sContactNumber = new ArrayList();

    private SettingDoubleTextWithSwitchItem mLocationLayout = null;
    private SettingDoubleTextWithSwitchItem mDelayTimerLayout = null;
    private SettingDoubleTextWithSwitchItem mSilentCallLayout = null;

    private static Boolean mGetVoiceRecording = false;

    private CustomDialog mEmergencyContactDialog = null;
    private int mEmergencyContactDialogListNotSelect = 0;

    private TextView mSwitchText;

    private int SafetyAgree = 0;

    /**
     * Logs S010 as 1000 for on and 0 for off, stores the "safety" flag for the current device,
     * then sends message 5010 with the record value. Any NullPointerException raised along the way
     * is caught and printed, so callers never see one.
     */
    public void sendSafetyOnOff(Boolean bAdd, Boolean sValue) {
        Log.i(TAG, "sendSafetyOnOff()");
        if (bAdd.booleanValue()) {
            HostManagerUtils.sendGSIMlogWithValue(this.mContext, "S010", 1000);
        } else {
            HostManagerUtils.sendGSIMlogWithValue(this.mContext, "S010", 0);
        }
        Log.d(TAG, "sendSafetyOnOff_Boolean in : " + bAdd);
        // The mapping is inverted: a true sValue sends "0" and a false one sends "1", whichever
        // way bAdd goes.
        String sRecordValue = sValue ? "0" : "1";
        String hwStringKey = "";
        try {
            hwStringKey = HostManagerUtils.getCurrentDeviceID(this.mContext);
            if (bAdd.booleanValue()) {
                // The settings object is fetched only on the turn-on path; turning off uses
                // whatever was fetched before.
                if (this.mSettingsSetup == null) {
                    this.mHostManagerInterface = HostManagerInterface.getInstance();
                    hwStringKey = HostManagerUtils.getCurrentDeviceID(this.mContext);
                    this.mSettingsSetup = this.mHostManagerInterface.getSettingsSetup(hwStringKey);
                }
                if (this.mSettingsSetup != null) {
                    this.mSettingsSetup.setSafety(true);
                }
                this.mHostManagerInterface.setSettingsSetup(hwStringKey, "safety", "true");
                Log.d(TAG, "sendRecordValue : " + sRecordValue);
                this.mHostManagerInterface.sendJSONDataFromApp(hwStringKey, 5010, sRecordValue);
            } else {
                if (this.mSettingsSetup != null) {
                    this.mSettingsSetup.setSafety(false);
                }
                this.mHostManagerInterface.setSettingsSetup(hwStringKey, "safety", "false");
                Log.d(TAG, "sendRecordValue : " + sRecordValue);
                this.mHostManagerInterface.sendJSONDataFromApp(hwStringKey, 5010, sRecordValue);
            }
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        }
    }

    private void notSupportSendSoundRecording() {
        mGetVoiceRecording = false;
        HostManagerUtils.putDBInt(this.mContext, "send_vocrec", 0);
    }

    /**
     * Recording is switched off before the sales code is read, so every sales code ends with
     * send_vocrec at 0 and mGetVoiceRecording false.
     */
    private void checkSupportVoiceRecording() {
        notSupportSendSoundRecording();
        String sSalesCode = HostManagerInterface.getInstance().getPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(this.mContext), "bnr_deviceinfo", "SALES_CODE");
        Log.d(TAG, "Sales code = " + sSalesCode);
        if (isJapanRegionGearSVoiceSamsung(sSalesCode)) {
            notSupportSendSoundRecording();
        }
    }

    /**
     * Matches only these four exact codes. A null code returns false, because equals is called on
     * the literals.
     */
    public static boolean isJapanRegionGearSVoiceSamsung(String sCSC) {
        Log.d(TAG, "Sales code = " + sCSC);
        if ("XJP".equals(sCSC) || "DCM".equals(sCSC) || "KDI".equals(sCSC) || "SBM".equals(sCSC)) {
            return true;
        }
        return false;
    }

    /**
     * Keeps the on/off label and the sub menu in step with the switch's current state.
     */
    public void onChangeSendHelpSwitch() {
        Log.d(TAG, "onChangeSendHelpSwitch:isChecked=" + this.mSettingSwitch.isChecked());

        if (this.mSettingSwitch.isChecked()) {
            Log.d(TAG, "senhelpmessage switch off -> on");
            this.mSwitchText.setText(R.string.on_text);
        } else {
            Log.d(TAG, "senhelpmessage switch on -> off");
            this.mSwitchText.setText(R.string.off_text);
        }
        setVisibilityMenu(this.mSettingSwitch.isChecked());
    }

    /**
     * Flips the main switch. Turning it off also hides the sub menu. Turning it on depends on the
     * emergency contact count and the stored safety agreement.
     */
    public void onClickSendHelp() {
        Log.d(TAG, "onClickSendHelp:isChecked=" + this.mSettingSwitch.isChecked());

        if (this.mSettingSwitch.isChecked()) {
            this.mSettingSwitch.setChecked(false);
            setVisibilityMenu(false);
        } else {
            int iAdtMode = HostManagerUtils.getDBInt(mContext, "send_help_adt_mode_pref", 0);
            if (queryEmergencyContactSize(this.mContext) == 0
                    && this.mSettingSwitch.isChecked() && iAdtMode == 0) {
                this.mSettingSwitch.setChecked(true);
                onClickSendhelpMessageWhenContactEmpty();
                setVisibilityMenu(false);
            } else if (queryEmergencyContactSize(this.mContext) == 0) {
                Log.d(TAG, " onClickSendHelp queryEmergencyContactSize == 0 ");
                SafetyAgree = HostManagerUtils.getDBInt(this.mContext, "PrefSafetyAgreementsDoNotAgain", 0);
                this.mSettingSwitch.setChecked(true);
                setVisibilityMenu(false);

                if (SafetyAgree != 0) {
                    onClickSendhelpMessageWhenContactEmpty();
                }
            } else {
                SafetyAgree = HostManagerUtils.getDBInt(this.mContext, "PrefSafetyAgreementsDoNotAgain", 0);
                // The menu is shown and the app-rating count raised only when the agreement pref
                // is exactly 1 and the static name list is not empty. The switch is turned on
                // either way.
                if (SafetyAgree == 1 && sContactName.size() > 0) {
                    AppRatingSettings.addCount(this.mContext, 2, true);
                    HostManagerUtils.sendGSIMlogWithValue(this.mContext, "S010", 1000);
                    setVisibilityMenu(true);
                }
                this.mSettingSwitch.setChecked(true);
            }
        }
    }

    /**
     * Flips the location row, stores "1" or "0" for the current device, then resends the SOS data
     * with the main switch state.
     */
    public void onClickLocationLayout() {
        Log.d(TAG, "onClickLocationLayout:isChecked=" + this.mLocationLayout.isChecked());

        if (this.mLocationLayout.isChecked()) {
            this.mLocationLayout.setChecked(false);
        } else {
            this.mLocationLayout.setChecked(true);
        }

        if (this.mLocationLayout.isChecked()) {
            HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(this.mContext), "bnr_hm_shared_preference", "send_help_location_pref", "1");
        } else {
            HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(this.mContext), "bnr_hm_shared_preference", "send_help_location_pref", "0");
        }

        setSOSdata(this.mSettingSwitch.isChecked());
    }

    /**
     * Same toggle pattern as the location row. The value is kept in both the device preference
     * file and the local DB, and S701 is logged as 1000 or 0.
     */
    public void onClickDelayTimerLayout() {
        Log.d(TAG, "onClickLocationLayout:isChecked=" + this.mDelayTimerLayout.isChecked());

        if (this.mDelayTimerLayout.isChecked()) {
            this.mDelayTimerLayout.setChecked(false);
            HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(this.mContext), "bnr_hm_shared_preference", "send_help_delay_timer_pref", "0");
            HostManagerUtils.sendGSIMlogWithValue(this.mContext, "S701", 0);
        } else {
            this.mDelayTimerLayout.setChecked(true);
            HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(this.mContext), "bnr_hm_shared_preference", "send_help_delay_timer_pref", "1");
            HostManagerUtils.sendGSIMlogWithValue(this.mContext, "S701", 1000);
        }

        if (this.mDelayTimerLayout.isChecked()) {
            HostManagerUtils.putDBInt(mContext, "send_help_delay_timer_pref", 1);
        } else {
            HostManagerUtils.putDBInt(mContext, "send_help_delay_timer_pref", 0);
        }

        setSOSdata(this.mSettingSwitch.isChecked());
    }

    public void onClickSilentCallLayout() {
        Log.d(TAG, "onClickSilentCallLayout:isChecked=" + this.mSilentCallLayout.isChecked());

        if (this.mSilentCallLayout.isChecked()) {
            HostManagerUtils.sendGSIMlogWithValue(this.mContext, "S012", 0);
            this.mSilentCallLayout.setChecked(false);
            this.mSilentCallLayout.setSubText(R.string.sos_silent_call_sub);
            // Turning silent call off resets the mode to "none" and clears the partner app id,
            // then pushes the updated SOS data.
            HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(this.mContext), "bnr_hm_shared_preference", "send_help_silent_call_pref", "none");
            HostManagerUtils.putDBString(this.mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref", "none");
            HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(this.mContext), "bnr_hm_shared_preference", "send_help_emergency_partner_appid_pref", "");
            setSOSdata(this.mSettingSwitch.isChecked());
        } else {
            HostManagerUtils.sendGSIMlogWithValue(this.mContext, "S012", 1000);
            // The row is checked before a contact is picked. The cancel handler unchecks it and
            // restores the default subtext.
            this.mSilentCallLayout.setChecked(true);
            this.mEmergencyContactDialog = new CustomDialog(getActivity(), 7);
            this.mEmergencyContactDialog.setCanceledOnTouchOutside(false);
            this.mEmergencyContactDialog.setTitleText(R.string.sos_silent_call);
            this.mEmergencyContactDialog.setCancelHandler(new Handler() {
                public void handleMessage(Message msg) {
                    // Dismisses only a dialog that is still showing while the activity is not
                    // finishing.
                    if (HMSettingSendHelpMessage_Solis.this.mEmergencyContactDialog != null && HMSettingSendHelpMessage_Solis.this.mEmergencyContactDialog.isShowing() && !HMSettingSendHelpMessage_Solis.this.getActivity().isFinishing()) {
                        HMSettingSendHelpMessage_Solis.this.mEmergencyContactDialog.dismiss();
                    }
                    HMSettingSendHelpMessage_Solis.this.mEmergencyContactDialog = null;
                    HMSettingSendHelpMessage_Solis.this.mSilentCallLayout.setChecked(false);
                    HMSettingSendHelpMessage_Solis.this.mSilentCallLayout.setSubText(R.string.sos_silent_call_sub);
                }
            });
            this.mEmergencyContactDialog.setSingleSelectHandler(new Handler() {
                public void handleMessage(Message msg) {
                    if (HMSettingSendHelpMessage_Solis.this.mEmergencyContactDialog != null && HMSettingSendHelpMessage_Solis.this.mEmergencyContactDialog.isShowing() && !HMSettingSendHelpMessage_Solis.this.getActivity().isFinishing()) {
                        HMSettingSendHelpMessage_Solis.this.mEmergencyContactDialog.dismiss();
                    }

                    // msg.what is the row picked in the dialog and indexes both static lists. An
                    // index at or past the contact count re-queries the contacts and closes the
                    // dialog without saving.
                    if (HMSettingSendHelpMessage_Solis.this.queryEmergencyContactSize(HMSettingSendHelpMessage_Solis.this.mContext) > msg.what) {
                        String sContactNumber = HMSettingSendHelpMessage_Solis.sContactNumber.get(msg.what);
                        HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(HMSettingSendHelpMessage_Solis.this.mContext), "bnr_hm_shared_preference", "send_help_emergency_contact_number_pref", sContactNumber);
                        HostManagerUtils.putDBString(HMSettingSendHelpMessage_Solis.this.mContext, "bnr_hm_shared_preference", "send_help_emergency_contact_number_pref", sContactNumber);
                        String sContactName = HMSettingSendHelpMessage_Solis.sContactName.get(msg.what);
                        HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(HMSettingSendHelpMessage_Solis.this.mContext), "bnr_hm_shared_preference", "send_help_emergency_contact_name_pref", sContactName);
                        HostManagerUtils.putDBString(HMSettingSendHelpMessage_Solis.this.mContext, "bnr_hm_shared_preference", "send_help_emergency_contact_name_pref", sContactName);
                        // Each value is written both to the device preference file and to the
                        // local DB. Both copies must change together.
                        HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(HMSettingSendHelpMessage_Solis.this.mContext), "bnr_hm_shared_preference", "send_help_silent_call_pref", "silent");
                        HostManagerUtils.putDBString(HMSettingSendHelpMessage_Solis.this.mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref", "silent");
                        HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(HMSettingSendHelpMessage_Solis.this.mContext), "bnr_hm_shared_preference", "send_help_emergency_partner_appid_pref", "");
                        HMSettingSendHelpMessage_Solis.this.mSilentCallLayout.setSubText(sContactName);
                        HMSettingSendHelpMessage_Solis.this.mSilentCallLayout.setChecked(true);
                        // Dropping the reference lets the next toggle build a new dialog.
                        HMSettingSendHelpMessage_Solis.this.mEmergencyContactDialog = null;
                        HMSettingSendHelpMessage_Solis.this.setSOSdata(HMSettingSendHelpMessage_Solis.this.mSettingSwitch.isChecked());
                    } else {
                        HMSettingSendHelpMessage_Solis.this.queryEmergencyContactInfo(HMSettingSendHelpMessage_Solis.this.mContext);
                        HMSettingSendHelpMessage_Solis.this.mEmergencyContactDialog.dismiss();
                    }
                }
            });
            this.mEmergencyContactDialog.show();
            this.mEmergencyContactDialog.setListAdapter_left(sContactName, sContactNumber, this.mEmergencyContactDialogListNotSelect);
        }
    }

    /**
     * Only status 127 gets a message and an OK action. Any other status shows a null message with
     * only a cancel button.
     */
    private void showAlertDialog(int status) {
        Log.d(TAG, "showAlertDialog() status:" + status);
        final CommonDialog DeniedDlg = new CommonDialog(this.mContext, 1, 0, 3);
        String string = null;
        DeniedDlg.createDialog();
        DeniedDlg.setTitle("Permission");
        DeniedDlg.setCancelable(false);
        if (status == 127) {
            string = "Need external storage permission for fake_server functionality";
        }
        DeniedDlg.setMessage(string);
        if (status == 127) {
            View.OnClickListener requestExternalPer = new View.OnClickListener() {
                public void onClick(View v) {
                    DeniedDlg.dismiss();
                    // Uses request code 127 so the answer comes back through
                    // onRequestPermissionsResult.
                    HMSettingSendHelpMessage_Solis.this.requestPermissions(new String[]{"android.permission.WRITE_CONTACTS"}, 127);
                }
            };
            DeniedDlg.setOkBtnListener(requestExternalPer);
        }
        View.OnClickListener cancelListener = new View.OnClickListener() {
            public void onClick(View v) {
                DeniedDlg.dismiss();
                if (HMSettingSendHelpMessage_Solis.this.mContext != null) {
                    Log.d(HMSettingSendHelpMessage_Solis.TAG, "Clicked cancel on exception dialog");
                }
            }
        };
        DeniedDlg.setCancelBtnListener(cancelListener);
    }

    public void onRequestPermissionsResult(int requestCode, String[] strArr, int[] i2) {
        if (requestCode == 127) {
            // 0 is PackageManager.PERMISSION_GRANTED. An empty result array counts as denied.
            if (i2.length > 0 && i2[0] == 0) {
                Log.d(TAG, "onRequestPermissionsResult() STATUS_REQUEST_PERMISSION_WRITE_CONTACTS: granded");
                Navigator.startSecondLvlFragment(this.mContext, HMSettingSafetyNSContact.class);
                return;
            }
            // Duration 1 is Toast.LENGTH_LONG.
            Toast.makeText(this.mContext, "Permission denied", 1).show();
            Log.d(TAG, "onRequestPermissionsResult() STATUS_REQUEST_PERMISSION_WRITE_CONTACTS: denied");
        }
    }

    public void onClickEmergencyContact(View v) {
        Log.d(TAG, "onClickEmergencyContact");
        // Opens the contact screen directly when WRITE_CONTACTS is already granted. Otherwise it
        // shows the rationale dialog first when the platform asks for one, or requests the
        // permission straight away.
        if (this.mContext.checkCallingOrSelfPermission("android.permission.WRITE_CONTACTS") == 0) {
            Navigator.startSecondLvlFragment(this.mContext, HMSettingSafetyNSContact.class);
            return;
        }
        Log.d(TAG, "android.Manifest.permission.WRITE_CONTACTS not granted.Lets request");
        if (shouldShowRequestPermissionRationale("android.permission.WRITE_CONTACTS")) {
            showAlertDialog(127);
        } else {
            requestPermissions(new String[]{"android.permission.WRITE_CONTACTS"}, 127);
        }
    }
}
