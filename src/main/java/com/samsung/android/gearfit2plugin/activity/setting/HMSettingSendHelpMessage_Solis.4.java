package com.samsung.android.gearfit2plugin.activity.setting;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.setting.items.SettingDoubleTextWithRadioItem;
import com.samsung.android.gearfit2plugin.activity.setting.items.SettingDoubleTextWithSwitchItem;
import com.samsung.android.gearfit2plugin.activity.setting.items.SettingSingleTextWithRadioItem;
import com.samsung.android.gearfit2plugin.commonui.CommonDialog;
import com.samsung.android.gearfit2plugin.commonui.CustomDialog;
import com.samsung.android.gearfit2plugin.pm.apprating.AppRatingSettings;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.util.ArrayList;

/**
 * Settings screen for the send-help (SOS) feature. It reflects stored preferences in the main
 * switch, the silent-call row and the partner radio rows. It also pushes the chosen mode to the
 * device, both through HostManagerInterface and the local DB. The class listens to the main switch
 * itself, so every programmatic setChecked on that switch has to happen while the listener is
 * detached.
 */
public class HMSettingSendHelpMessage_Solis extends BaseFragment implements CompoundButton.OnCheckedChangeListener
{
    private static String TAG = "HMSettingSendHelpMessage_Solis";
    /**
     * Static, so the voice-recording choice is shared by every instance of this screen.
     * loadSetting overwrites it on each call.
     */
    private static Boolean mGetVoiceRecording = Boolean.valueOf(false);
    private Activity mContext = null;
    private HostManagerInterface mHostManagerInterface = null;
    private Switch mSettingSwitch = null;
    private TextView mSwitchText;
    private String mS1status = null;
    private String mSafetyAgree = null;
    private String mS1service = null;
    private String safety_silent_call = null;
    private SettingSingleTextWithRadioItem mS1partnerLayout = null;
    private SettingSingleTextWithRadioItem mSilentCall_None = null;
    private SettingSingleTextWithRadioItem mADT_SOS = null;
    private SettingSingleTextWithRadioItem mSamsung_SOS = null;
    private SettingDoubleTextWithRadioItem mSilentCall_On = null;
    private SettingDoubleTextWithSwitchItem mSilentCallLayout = null;
    private String deviceId = null;
    /**
     * Public and static, so other classes can fill this list and it outlives a single fragment.
     * loadSetting only checks whether it is empty before deciding if the switch-on can be counted.
     */
    public static ArrayList<String> sContactName = new ArrayList<>();
    private CustomDialog mEmergencyContactDialog = null;
    private CommonDialog mADTDialog = null;
    private CommonDialog mContactDialog;
    /**
     * One-shot marker. When it is set and the feature turns out enabled with contacts, loadSetting
     * records the app-rating count and the S010 log once, then clears it.
     */
    private boolean mSwitchOnFlag = false;

    /**
     * Rebuilds the whole screen from stored preferences. It first settles the main switch and the
     * enable flag, then the silent-call row, then picks the partner section in this order: ADT
     * install flag, mS1status, then the installed partner package. One-time notice dialogs may be
     * shown along the way; each is guarded by its own pref_show_* flag.
     */
    private void loadSetting() {
        Log.i(TAG, "loadSetting()");

        // Detached so that the setChecked calls below do not re-enter onCheckedChanged and write
        // the same preferences back. It is reattached after the switch is settled; moving that
        // line up would let loadSetting trigger its own listener.
        mSettingSwitch.setOnCheckedChangeListener(null);
        deviceId = HostManagerUtils.getCurrentDeviceID(mContext);

        int seton = HostManagerUtils.getDBInt(mContext, "safety_enable", 0);
        Log.d(TAG,"SendhelpActivity_message sharedprefer on/off : "+seton);
        int getVoiceRecording = HostManagerUtils.getDBInt(mContext, "send_vocrec", 0);
        Log.d(TAG,"loadsetting getVoiceRecording : "+getVoiceRecording);
        // Only the stored value 1 counts as on; 0, the default, and any other value mean off.
        mGetVoiceRecording = getVoiceRecording == 1;

        int getSendPicture = HostManagerUtils.getDBInt(mContext, "send_dual_captured_image", 0);
        Log.d(TAG,"loadsetting getSendPicture : "+getSendPicture);
        // safety_cam_disable is always written as the inverse of send_dual_captured_image: 1 gives
        // 0, and anything else gives 1. It is rewritten on every load, so the capture setting is
        // the only source for it.
        if(getSendPicture == 1){
            HostManagerUtils.putDBInt(mContext, "safety_cam_disable", 0);
        } else {
            HostManagerUtils.putDBInt(mContext, "safety_cam_disable", 1);
        }

        // Read back only for the log. The default of 1 does not matter because the key was written
        // just above.
        int getSendPictureDisable = HostManagerUtils.getDBInt(mContext, "safety_cam_disable", 1);
        Log.d(TAG,"Safety Disable on/off : "+getSendPictureDisable);

        checkSupportVoiceRecording();
        // The enabled state is kept only when at least one emergency contact exists. With zero
        // contacts, the flag is reset to 0 both on the device side and in the local DB, and off is
        // sent, so the device never stays enabled without someone to notify.
        if (seton == 1){
            if(queryEmergencyContactSize(mContext) != 0 ) {
                mSettingSwitch.setChecked(true);
                setVisibilityMenu(true);
                mSwitchText.setText(R.string.on_text);
                // Reached only when the flag was set before this load, which keeps the rating
                // count and the S010 log from being repeated on later reloads.
                if (mSwitchOnFlag){
                    Log.d(TAG,"AppRatingSettings1");
                    AppRatingSettings.addCount(mContext, 2, true);
                    HostManagerUtils.sendGSIMlogWithValue(mContext, "S010", 1000);
                    mSwitchOnFlag = false;
                }
                sendSafetyOnOff(true , mGetVoiceRecording);
            } else {
                mHostManagerInterface.updatePreference(HostManagerUtils.getCurrentDeviceID(mContext), "send_help_pref", String.valueOf(0) );
                HostManagerUtils.putDBInt(mContext,"safety_enable", 0);
                sendSafetyOnOff(false ,mGetVoiceRecording);
            }
        } else {
            // The switch can look on here for two reasons: the contact dialog is still open, or
            // agreement was given. Even so, the stored flag below is still forced to 0 and off is
            // sent in every sub-branch. The on state shown is only visual until the enable flag is
            // written elsewhere.
            if (mContactDialog != null && mContactDialog.isShowing()) {
                mSettingSwitch.setChecked(true);
                mSwitchText.setText(R.string.on_text);
            } else if (mSafetyAgree != null && mSafetyAgree.equalsIgnoreCase("yes")) {
                mSettingSwitch.setChecked(true);
                mSwitchText.setText(R.string.on_text);
                // With agreement given but an empty contact list, the empty-contact flow runs
                // instead of the rating count.
                if (sContactName.size() > 0) {
                    Log.d(TAG,"AppRatingSettings2");
                    AppRatingSettings.addCount(mContext, 2, true);
                    HostManagerUtils.sendGSIMlogWithValue(mContext, "S010", 1000);
                    mSwitchOnFlag = false;
                } else {
                    onClickSendhelpMessageWhenContactEmpty();
                }
            } else {
                mSettingSwitch.setChecked(false);
                setVisibilityMenu(false);
                mSwitchText.setText(R.string.off_text);
            }

            // Runs after whichever of the three branches above was taken. It keeps the device
            // preference, the local DB flag and the device state at off.
            HostManagerInterface.getInstance().updatePreference(HostManagerUtils.getCurrentDeviceID(mContext),
                    "send_help_pref", String.valueOf(0) );
            HostManagerUtils.putDBInt(mContext, "safety_enable", 0);
            Log.d(TAG, "Call sendSafetyOnOff in loadSetting 2");
            sendSafetyOnOff(false, mGetVoiceRecording);
        }
        // Reattached only after all setChecked calls on the main switch. Later code in this method
        // touches other rows only.
        mSettingSwitch.setOnCheckedChangeListener(this);

        int safety_adt_install = HostManagerUtils.getDBInt(mContext, "send_help_adt_install_pref", 0);
        int safety_adt_available = HostManagerUtils.getDBInt(mContext, "send_help_adt_available_pref", 0);
        int safety_adt_mode = HostManagerUtils.getDBInt(mContext, "send_help_adt_mode_pref", 0);
        // With the partner package installed, a Korean SIM and the ADT install flag set, the local
        // copy of the ADT flag is cleared. The partner checks further down then run instead of the
        // ADT branch. The stored value is left unchanged.
        if (checkInstalledPackage("kr.co.s1.safeservice.gearmobile.alarm")  && safety_adt_install == 1 && isKoreanSim()){
            safety_adt_install = 0;
        }

        // Values this screen writes for this key are "none", "silent", "adt" and "s1". Anything
        // other than "none" or "silent" takes the last branch below.
        safety_silent_call = HostManagerUtils.getDBString(mContext, "send_help_silent_call_pref", "none");
        Log.d(TAG, "safety_silent_call : " + safety_silent_call);

        // Null is treated the same as "none", so equalsIgnoreCase below is never called on null.
        // The same guard is repeated after every later read of this key.
        if(safety_silent_call == null){
            safety_silent_call = "none";
        }

        if(safety_silent_call.equalsIgnoreCase("none")){
            // While the emergency-contact dialog is open, the silent-call row is shown as on even
            // though nothing is stored yet. This keeps a reload during contact selection from
            // unticking it.
            if(mEmergencyContactDialog != null && mEmergencyContactDialog.isShowing()){
                Log.d(TAG, "onStart :: mEmergencyContactDialog != null && mEmergencyContactDialog.isShowing()" );
                mSilentCallLayout.setChecked(true);
                mSilentCall_On.setChecked(true);
                mSilentCall_None.setChecked(false);
            }else{
                mSilentCallLayout.setChecked(false);
            }
            mSilentCallLayout.setSubText(R.string.sos_silent_call_sub);
        }else if(safety_silent_call.equalsIgnoreCase("silent")) {
            // "silent" alone is not enough to keep the row on; a stored contact name is also
            // required. Without one, the row falls back to off with the default sub text.
            mSilentCallLayout.setChecked(true);
            String strContactName = HostManagerUtils.getDBString(mContext, "send_help_emergency_contact_name_pref", null);
            if(strContactName == null) {
                mSilentCallLayout.setChecked(false);
                mSilentCallLayout.setSubText(R.string.sos_silent_call_sub);
            } else {
                mSilentCallLayout.setSubText(strContactName);
            }
        } else {
            if(mEmergencyContactDialog != null && mEmergencyContactDialog.isShowing()){
                Log.d(TAG, "onStart :: mEmergencyContactDialog != null && mEmergencyContactDialog.isShowing()" );
                mSilentCallLayout.setChecked(true);
                mSilentCall_On.setChecked(true);
                mSilentCall_None.setChecked(false);
            }else {
                mSilentCallLayout.setChecked(false);
                mSilentCallLayout.setSubText(R.string.sos_silent_call_sub);
            }
        }
            Log.d(TAG, "safety_adt_available : " + safety_adt_available);
            Log.d(TAG, "safety_adt_install : " + safety_adt_install);
            Log.d(TAG, "safety_adt_mode : " + safety_adt_mode);
            // Resets to the default layout first. The branches below only switch to the ADT, S1 or
            // SOS layouts from there.
            setVisibilityDefaultStatus();
            // The ADT install flag takes priority. mS1status and the installed partner package are
            // only looked at when it is not 1.
            if (safety_adt_install == 1) { // ADT
                Log.d(TAG, "safety_adt_install : 1");
                if (safety_adt_available == 0){
                    Log.d(TAG, "safety_adt_available : 0");
                    setVisibilitySOSStatus();
                    setStatusSOSMenu();
                    // The tips preference is set to "show_adt" while ADT is installed but not
                    // available. It is set to "off" once it becomes available.
                    HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "show_sos_solution_tips_pref", "show_adt");

                    int showADTPopUp = HostManagerUtils.getDBInt(mContext, "pref_show_adt_popup_sign_up", 0);
                    Log.d(TAG, "show_adt_popup_sign_up : " + showADTPopUp);

                    // The flag is written before the dialog is built, so the sign-up notice
                    // appears at most once, whichever way it is closed or even if the screen goes
                    // away first.
                    if (showADTPopUp == 0) {
                        HostManagerUtils.putDBInt(mContext, "pref_show_adt_popup_sign_up", 1);

                        // A dialog that is still showing is kept and not replaced. Replacing it
                        // would leave the earlier one unreachable through mADTDialog.
                        if (mADTDialog == null || !mADTDialog.isShowing()) {
                            mADTDialog = new CommonDialog(mContext, 0, 0, 3);
                            mADTDialog.createDialog();
                            // Not cancelable, so the back key reaches the key listener below
                            // instead of closing the dialog on its own.
                            mADTDialog.setCancelable(false);
                            // The format string takes two arguments, and both receive the same
                            // service name.
                            String strMessage = String.format(mContext.getString(R.string.setting_safety_solution_signup),
                                    mContext.getString(R.string.setting_tt_adt),
                                    mContext.getString(R.string.setting_tt_adt));
                            mADTDialog.setMessage(strMessage);
                            mADTDialog.setTextToOkBtn(mContext.getString(R.string.tt_sign_up));
                            mADTDialog.setOkBtnListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://watch.adtcanopyportal.com"));
                                    // The fragment context may not be an activity task, so the
                                    // browser is launched as a new task.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // startActivity throws if no app can handle ACTION_VIEW. The
                                    // error is only logged, and the dialog is still dismissed
                                    // after it.
                                    try {
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        Log.d(TAG,"exception : "+e);
                                    }
                                    mADTDialog.dismiss();
                                }
                            });

                            // Back behaves exactly like the cancel button. It rereads the stored
                            // silent-call value and restores the silent-call row, because ADT is
                            // not yet available and the plain SOS layout applies.
                            mADTDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                                    boolean result = false;
                                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                                        Log.d(TAG, "cancelling dialog");
                                        mADTDialog.dismiss();
                                        safety_silent_call = HostManagerUtils.getDBString(mContext, "send_help_silent_call_pref", "none");
                                        Log.d(TAG, "safety_silent_call : " + safety_silent_call);
                                        setVisibilitySOSStatus();

                                        if (safety_silent_call == null){
                                            safety_silent_call = "none";
                                        }

                                        if (safety_silent_call.equalsIgnoreCase("none")) {
                                            Log.d(TAG, "mSilentCallLayout.setChecked(false);1111");
                                            mSilentCallLayout.setChecked(false);
                                            mSilentCallLayout.setSubText(R.string.sos_silent_call_sub);
                                        } else if (safety_silent_call.equalsIgnoreCase("silent")) {
                                            mSilentCallLayout.setChecked(true);
                                            String strContactName = HostManagerUtils.getDBString(mContext, "send_help_emergency_contact_name_pref", null);
                                            if (strContactName == null) {
                                                Log.d(TAG, "mSilentCallLayout.setChecked(false);2222");
                                                mSilentCallLayout.setChecked(false);
                                                mSilentCallLayout.setSubText(R.string.sos_silent_call_sub);
                                            } else {
                                                mSilentCallLayout.setSubText(strContactName);
                                            }
                                        } else {
                                            Log.d(TAG, "mSilentCallLayout.setChecked(false);3333");
                                            mSilentCallLayout.setChecked(false);
                                            mSilentCallLayout.setSubText(R.string.sos_silent_call_sub);
                                        }
                                        // Returning true consumes the back key, so only this
                                        // handler reacts to it.
                                        result = true;
                                    }
                                    return result;
                                }
                            });

                            // Same steps as the back handler above. If they ever need to change,
                            // the two have to be kept in step.
                            mADTDialog.setCancelBtnListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mADTDialog.dismiss();
                                    safety_silent_call = HostManagerUtils.getDBString(mContext, "send_help_silent_call_pref", "none");
                                    Log.d(TAG, "safety_silent_call : " + safety_silent_call);
                                    setVisibilitySOSStatus();

                                    if (safety_silent_call == null){
                                        safety_silent_call = "none";
                                    }

                                    if (safety_silent_call.equalsIgnoreCase("none")) {
                                        Log.d(TAG, "mSilentCallLayout.setChecked(false);1111");
                                        mSilentCallLayout.setChecked(false);
                                        mSilentCallLayout.setSubText(R.string.sos_silent_call_sub);
                                    } else if (safety_silent_call.equalsIgnoreCase("silent")) {
                                        mSilentCallLayout.setChecked(true);
                                        String strContactName = HostManagerUtils.getDBString(mContext, "send_help_emergency_contact_name_pref", null);
                                        if (strContactName == null) {
                                            Log.d(TAG, "mSilentCallLayout.setChecked(false);2222");
                                            mSilentCallLayout.setChecked(false);
                                            mSilentCallLayout.setSubText(R.string.sos_silent_call_sub);
                                        } else {
                                            mSilentCallLayout.setSubText(strContactName);
                                        }
                                    } else {
                                        Log.d(TAG, "mSilentCallLayout.setChecked(false);3333");
                                        mSilentCallLayout.setChecked(false);
                                        mSilentCallLayout.setSubText(R.string.sos_silent_call_sub);
                                    }
                                }
                            });
                        }
                    }
                } else {
                    Log.d(TAG, "safety_adt_available : 1");
                    setVisibilityADTStatus();
                    // ADT mode 1 writes three things: "adt" as the silent-call value, both to the
                    // device and to the local DB, and the ADT partner app id to the device. The
                    // device and local copies must stay the same, or the next load will disagree
                    // with the device.
                    if (safety_adt_mode == 1) {
                        mADT_SOS.setChecked(true);
                        mSamsung_SOS.setChecked(false);
                        HostManagerInterface.getInstance().setPreferenceWithFilename(
                                HostManagerUtils.getCurrentDeviceID(mContext),
                                "bnr_hm_shared_preference", "send_help_silent_call_pref", "adt");
                        // The local copy goes to the same bnr_hm_shared_preference file as the
                        // device copy.
                        HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref", "adt");
                        HostManagerInterface.getInstance().setPreferenceWithFilename(
                                HostManagerUtils.getCurrentDeviceID(mContext),
                                "bnr_hm_shared_preference", "send_help_emergency_partner_appid_pref", "adt0000001.ADTPanicWeb");
                        HostManagerUtils.putDBInt(mContext, "send_help_adt_mode_pref", 1);
                    } else {
                        mADT_SOS.setChecked(false);
                        mSamsung_SOS.setChecked(true);
                        // The silent-call value sent here comes from the row state set earlier in
                        // this method, from the stored value or the open contact dialog. That step
                        // must stay before this one. When the row is off, "none" is stored and the
                        // partner app id is cleared to "".
                        if (mSilentCallLayout.isChecked()) {
                            HostManagerInterface.getInstance().setPreferenceWithFilename(
                                    HostManagerUtils.getCurrentDeviceID(mContext),
                                    "bnr_hm_shared_preference", "send_help_silent_call_pref", "silent");
                            HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref", "silent");
                            HostManagerInterface.getInstance().setPreferenceWithFilename(
                                    HostManagerUtils.getCurrentDeviceID(mContext),
                                    "bnr_hm_shared_preference", "send_help_emergency_partner_appid_pref", "");
                        } else {
                            HostManagerInterface.getInstance().setPreferenceWithFilename(
                                    HostManagerUtils.getCurrentDeviceID(mContext),
                                    "bnr_hm_shared_preference", "send_help_silent_call_pref", "none");
                            HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref", "none");
                            Log.d(TAG, "Constants.SEND_HELP_SILENT_CALL_PREF :: none");
                            HostManagerInterface.getInstance().setPreferenceWithFilename(
                                    HostManagerUtils.getCurrentDeviceID(mContext),
                                    "bnr_hm_shared_preference", "send_help_emergency_partner_appid_pref", "");
                        }
                        // Mode 0 is written back even when it was already 0, which also normalises
                        // any other stored value to 0.
                        HostManagerUtils.putDBInt(mContext, "send_help_adt_mode_pref", 0);
                        setVisibilityDefaultStatus();

                        // Shown once, then the flag stays at 1. Both OK and back switch to ADT
                        // mode, so this dialog has no path that keeps the current mode.
                        int showSelectADTPopUp = HostManagerUtils.getDBInt(mContext, "pref_show_adt_popup_select_adt", 0);
                        if (showSelectADTPopUp == 0) {
                            HostManagerUtils.putDBInt(mContext, "pref_show_adt_popup_select_adt", 1);

                            if (mADTDialog == null || !mADTDialog.isShowing()) {
                                // The dialog with these arguments uses an OK button only, so back
                                // is the only other way out and gets the same outcome as OK.
                                mADTDialog = new CommonDialog(mContext, 1, 0, 1);
                                mADTDialog.createDialog();
                                mADTDialog.setCancelable(false);
                                String strTitle = String.format(mContext.getString(R.string.samsung_apps_notice));
                                mADTDialog.setTitle(strTitle);
                                String strMessage = String.format(mContext.getString(R.string.setting_safety_solution_use_adt));
                                mADTDialog.setMessage(strMessage);
                                mADTDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                    @Override
                                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                                        boolean result = false;
                                        // Writes the same values as the OK handler below, in the
                                        // same order: device pref, local pref, partner app id,
                                        // mode flag, then the layout and radio rows.
                                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                                            Log.d(TAG, "cancelling dialog");
                                            mADTDialog.dismiss();
                                            HostManagerInterface.getInstance().setPreferenceWithFilename(
                                                    HostManagerUtils.getCurrentDeviceID(mContext),
                                                    "bnr_hm_shared_preference", "send_help_silent_call_pref", "adt");
                                            HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref", "adt");
                                            HostManagerInterface.getInstance().setPreferenceWithFilename(
                                                    HostManagerUtils.getCurrentDeviceID(mContext),
                                                    "bnr_hm_shared_preference", "send_help_emergency_partner_appid_pref", "adt0000001.ADTPanicWeb");

                                            HostManagerUtils.putDBInt(mContext, "send_help_adt_mode_pref", 1);
                                            setVisibilityADTStatus();
                                            mADT_SOS.setChecked(true);
                                            mSamsung_SOS.setChecked(false);
                                            result = true;
                                        }
                                        return result;
                                    }
                                });
                                mADTDialog.setOkBtnListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mADTDialog.dismiss();
                                        HostManagerInterface.getInstance().setPreferenceWithFilename(
                                                HostManagerUtils.getCurrentDeviceID(mContext),
                                                "bnr_hm_shared_preference", "send_help_silent_call_pref", "adt");
                                        HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref", "adt");
                                        HostManagerInterface.getInstance().setPreferenceWithFilename(
                                                HostManagerUtils.getCurrentDeviceID(mContext),
                                                "bnr_hm_shared_preference", "send_help_emergency_partner_appid_pref", "adt0000001.ADTPanicWeb");
                                        HostManagerUtils.putDBInt(mContext, "send_help_adt_mode_pref", 1);
                                        setVisibilityADTStatus();
                                        mADT_SOS.setChecked(true);
                                        mSamsung_SOS.setChecked(false);
                                    }
                                });
                            }
                        }
                    }
                    // ADT is available here, so the sign-up tip is switched off, whichever mode
                    // was chosen.
                    HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "show_sos_solution_tips_pref", "off");
                }
                // Sent after every partner branch once the layout is decided. The last branch only
                // sends it when deviceId is not null.
                mHostManagerInterface.sendJSONDataFromApp(deviceId, 5011, "1");
            } else if ((mS1status.equalsIgnoreCase("service_start")) || (mS1status.equalsIgnoreCase("install_available"))) {
                setVisibilityS1Status();
                safety_silent_call = HostManagerUtils.getDBString(mContext, "send_help_silent_call_pref", "none");
                Log.d(TAG, "safety_silent_call : " + safety_silent_call);
                String strContactName = HostManagerUtils.getDBString(mContext, "send_help_emergency_contact_name_pref", null);
                if (safety_silent_call == null){
                    safety_silent_call = "none";
                }

                // "none" checks the None row and may offer the S1 notice once. Both ways of
                // closing that notice switch the mode to "s1".
                if (safety_silent_call.equalsIgnoreCase("none")) {
                    mSilentCall_None.setChecked(true);
                    Log.d(TAG, "3333");
                    mSilentCall_On.setChecked(false);
                    mS1partnerLayout.setChecked(false);

                    int showPopupSelectS1 = HostManagerUtils.getDBInt(mContext,"pref_show_s1_popup_select_s1", 0);
                    // The flag is shared by every S1 branch in this method, so the notice is
                    // offered once across all of them.
                    if (showPopupSelectS1 == 0 ){
                        HostManagerUtils.putDBInt(mContext, "pref_show_s1_popup_select_s1", 1);
                        final CommonDialog mCommonDialog = new CommonDialog(mContext, 1, 0, 1);
                        mCommonDialog.createDialog();
                        // Not cancelable; back goes through the key listener, which does the same
                        // as OK.
                        mCommonDialog.setCancelable(false);
                        String strTitle = String.format(mContext.getString(R.string.samsung_apps_notice));
                        mCommonDialog.setTitle(strTitle);
                        String strMessage = String.format(mContext.getString(R.string.setting_safety_solution_use_s1));
                        mCommonDialog.setMessage(strMessage);

                        mCommonDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                                boolean result = false;
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    Log.d(TAG, "cancelling dialog");
                                    mCommonDialog.dismiss();
                                    // Stores "s1" on the device and locally, and sets the partner
                                    // app id, before the rows are redrawn.
                                    HostManagerInterface.getInstance().setPreferenceWithFilename(
                                            HostManagerUtils.getCurrentDeviceID(mContext),
                                            "bnr_hm_shared_preference", "send_help_silent_call_pref", "s1");
                                    HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref", "s1");
                                    HostManagerInterface.getInstance().setPreferenceWithFilename(
                                            HostManagerUtils.getCurrentDeviceID(mContext),
                                            "bnr_hm_shared_preference", "send_help_emergency_partner_appid_pref", "kr.co.s1.safeservice.gear");

                                    String strContactName = HostManagerUtils.getDBString(mContext, "send_help_emergency_contact_name_pref", null);
                                    // The local copy is set to "s1" without rereading it, so the
                                    // chain below selects the partner row.
                                    safety_silent_call = "s1";
                                    setVisibilityS1Status();

                                    if (safety_silent_call.equalsIgnoreCase("none")) {
                                        mSilentCall_None.setChecked(true);
                                        Log.d(TAG, "11111");
                                        mSilentCall_On.setChecked(false);
                                        mS1partnerLayout.setChecked(false);
                                    } else if (safety_silent_call.equalsIgnoreCase("silent")) {
                                        if (strContactName == null) {
                                            mSilentCall_None.setChecked(true);
                                            Log.d(TAG, "2222");
                                            mSilentCall_On.setChecked(false);
                                            mS1partnerLayout.setChecked(false);
                                        } else {
                                            mSilentCall_None.setChecked(false);
                                            mSilentCall_On.setChecked(true);
                                            mS1partnerLayout.setChecked(false);
                                            mSilentCallLayout.setSubText(strContactName);
                                        }
                                    } else {
                                        mSilentCall_None.setChecked(false);
                                        mSilentCall_On.setChecked(false);
                                        mS1partnerLayout.setChecked(true);
                                    }
                                    result = true;
                                }
                                return result;
                            }
                        });

                        // Same steps as the back handler above. Any change has to be made in both.
                        mCommonDialog.setOkBtnListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mCommonDialog.dismiss();
                                HostManagerInterface.getInstance().setPreferenceWithFilename(
                                        HostManagerUtils.getCurrentDeviceID(mContext),
                                        "bnr_hm_shared_preference", "send_help_silent_call_pref", "s1");
                                HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref", "s1");
                                HostManagerInterface.getInstance().setPreferenceWithFilename(
                                        HostManagerUtils.getCurrentDeviceID(mContext),
                                        "bnr_hm_shared_preference", "send_help_emergency_partner_appid_pref", "kr.co.s1.safeservice.gear");
                                String strContactName = HostManagerUtils.getDBString(mContext, "send_help_emergency_contact_name_pref", null);

                                safety_silent_call = "s1";
                                setVisibilityS1Status();
                                if (safety_silent_call.equalsIgnoreCase("none")) {
                                    mSilentCall_None.setChecked(true);
                                    Log.d(TAG, "11111");
                                    mSilentCall_On.setChecked(false);
                                    mS1partnerLayout.setChecked(false);
                                } else if (safety_silent_call.equalsIgnoreCase("silent")) {
                                    if (strContactName == null) {
                                        mSilentCall_None.setChecked(true);
                                        Log.d(TAG, "2222");
                                        mSilentCall_On.setChecked(false);
                                        mS1partnerLayout.setChecked(false);
                                    } else {
                                        mSilentCall_None.setChecked(false);
                                        mSilentCall_On.setChecked(true);
                                        mS1partnerLayout.setChecked(false);
                                        mSilentCallLayout.setSubText(strContactName);
                                    }
                                } else {
                                    mSilentCall_None.setChecked(false);
                                    mSilentCall_On.setChecked(false);
                                    mS1partnerLayout.setChecked(true);
                                }
                            }
                        });
                    }
                } else if (safety_silent_call.equalsIgnoreCase("silent")) {
                    if (strContactName == null) {
                        mSilentCall_None.setChecked(true);
                        Log.d(TAG, "4444");
                        mSilentCall_On.setChecked(false);
                        mS1partnerLayout.setChecked(false);
                    } else {
                        mSilentCall_None.setChecked(false);
                        mSilentCall_On.setChecked(true);
                        mS1partnerLayout.setChecked(false);
                        mSilentCallLayout.setSubText(strContactName);
                    }
                    int showPopupSelectS1 = HostManagerUtils.getDBInt(mContext,"pref_show_s1_popup_select_s1", 0);
                    if (showPopupSelectS1 == 0 ){
                        HostManagerUtils.putDBInt(mContext, "pref_show_s1_popup_select_s1", 1);
                        final CommonDialog mCommonDialog = new CommonDialog(mContext, 1, 0, 1);
                        mCommonDialog.createDialog();
                        mCommonDialog.setCancelable(false);
                        String strTitle = String.format(mContext.getString(R.string.samsung_apps_notice));
                        mCommonDialog.setTitle(strTitle);
                        String strMessage = String.format(mContext.getString(R.string.setting_safety_solution_use_s1));
                        mCommonDialog.setMessage(strMessage);

                        mCommonDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                                boolean result = false;
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    Log.d(TAG, "cancelling dialog");
                                    mCommonDialog.dismiss();
                                    HostManagerInterface.getInstance().setPreferenceWithFilename(
                                            HostManagerUtils.getCurrentDeviceID(mContext),
                                            "bnr_hm_shared_preference", "send_help_silent_call_pref", "s1");
                                    HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref", "s1");
                                    HostManagerInterface.getInstance().setPreferenceWithFilename(
                                            HostManagerUtils.getCurrentDeviceID(mContext),
                                            "bnr_hm_shared_preference", "send_help_emergency_partner_appid_pref", "kr.co.s1.safeservice.gear");
                                    String strContactName = HostManagerUtils.getDBString(mContext, "send_help_emergency_contact_name_pref", null);
                                    safety_silent_call = "s1";
                                    setVisibilityS1Status();

                                    if (safety_silent_call.equalsIgnoreCase("none")) {
                                        mSilentCall_None.setChecked(true);
                                        Log.d(TAG, "11111");
                                        mSilentCall_On.setChecked(false);
                                        mS1partnerLayout.setChecked(false);
                                    } else if (safety_silent_call.equalsIgnoreCase("silent")) {
                                        if (strContactName == null) {
                                            mSilentCall_None.setChecked(true);
                                            Log.d(TAG, "2222");
                                            mSilentCall_On.setChecked(false);
                                            mS1partnerLayout.setChecked(false);
                                        } else {
                                            mSilentCall_None.setChecked(false);
                                            mSilentCall_On.setChecked(true);
                                            mS1partnerLayout.setChecked(false);
                                            mSilentCallLayout.setSubText(strContactName);
                                        }
                                    } else {
                                        mSilentCall_None.setChecked(false);
                                        mSilentCall_On.setChecked(false);
                                        mS1partnerLayout.setChecked(true);
                                    }
                                    result = true;
                                }
                                return result;
                            }
                        });

                        mCommonDialog.setOkBtnListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mCommonDialog.dismiss();
                                HostManagerInterface.getInstance().setPreferenceWithFilename(
                                        HostManagerUtils.getCurrentDeviceID(mContext),
                                        "bnr_hm_shared_preference", "send_help_silent_call_pref", "s1");
                                HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref", "s1");
                                HostManagerInterface.getInstance().setPreferenceWithFilename(
                                        HostManagerUtils.getCurrentDeviceID(mContext),
                                        "bnr_hm_shared_preference", "send_help_emergency_partner_appid_pref", "kr.co.s1.safeservice.gear");
                                String strContactName = HostManagerUtils.getDBString(mContext, "send_help_emergency_contact_name_pref", null);
                                safety_silent_call = "s1";
                                setVisibilityS1Status();

                                if (safety_silent_call.equalsIgnoreCase("none")) {
                                    mSilentCall_None.setChecked(true);
                                    Log.d(TAG, "11111");
                                    mSilentCall_On.setChecked(false);
                                    mS1partnerLayout.setChecked(false);
                                } else if (safety_silent_call.equalsIgnoreCase("silent")) {
                                    if (strContactName == null) {
                                        mSilentCall_None.setChecked(true);
                                        Log.d(TAG, "2222");
                                        mSilentCall_On.setChecked(false);
                                        mS1partnerLayout.setChecked(false);
                                    } else {
                                        mSilentCall_None.setChecked(false);
                                        mSilentCall_On.setChecked(true);
                                        mS1partnerLayout.setChecked(false);
                                        mSilentCallLayout.setSubText(strContactName);
                                    }
                                } else {
                                    mSilentCall_None.setChecked(false);
                                    mSilentCall_On.setChecked(false);
                                    mS1partnerLayout.setChecked(true);
                                }
                            }
                        });
                    }
                } else {
                    // Any other stored value, such as "s1" or "adt", checks the partner row.
                    mSilentCall_None.setChecked(false);
                    mSilentCall_On.setChecked(false);
                    mS1partnerLayout.setChecked(true);
                }
                mHostManagerInterface.sendJSONDataFromApp(deviceId, 5011, "1");
            } else if (mS1status.equalsIgnoreCase("service_stop")) {
                // Cleared before the dialog is built. A later loadSetting on this instance will
                // not show the expiry notice again. With the value "", it falls through to the
                // package check in the last branch.
                mS1status = "";
                final CommonDialog commonDialog = new CommonDialog(mContext, 1, 0, 1);
                commonDialog.createDialog();
                commonDialog.setCancelable(false);
                String strTitle = String.format(mContext.getString(R.string.samsung_apps_notice));
                commonDialog.setTitle(strTitle);
                String strMessage = String.format(mContext.getString(R.string.setting_safety_s1_expired));
                commonDialog.setMessage(strMessage);

                // Back and OK both return to plain SOS. They store "none" on the device and
                // locally, set the service availability to "0" and clear the partner app id. The
                // partner package branch will then take the sign-up path on the next load.
                commonDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                        boolean result = false;
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            Log.d(TAG, "cancelling dialog");
                            commonDialog.dismiss();

                            HostManagerInterface.getInstance().setPreferenceWithFilename(
                                    HostManagerUtils.getCurrentDeviceID(mContext),
                                    "bnr_hm_shared_preference", "send_help_silent_call_pref",
                                    "none");
                            // The availability key is stored as the string "0", not as an int. The
                            // partner branch below reads it with getDBString.
                            HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "sos_s1_service_available", "0");
                            HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref",
                                    "none");
                            HostManagerInterface.getInstance().setPreferenceWithFilename(
                                    HostManagerUtils.getCurrentDeviceID(mContext),
                                    "bnr_hm_shared_preference", "send_help_emergency_partner_appid_pref", "");
                            safety_silent_call = "none";
                            setVisibilitySOSStatus();
                            mSilentCallLayout.setChecked(false);
                            mSilentCallLayout.setSubText(R.string.sos_silent_call_sub);
                            result = true;
                        }
                        return result;
                    }
                });

                // Same steps as the back handler above, in the same order.
                commonDialog.setOkBtnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        commonDialog.dismiss();
                        HostManagerInterface.getInstance().setPreferenceWithFilename(
                                HostManagerUtils.getCurrentDeviceID(mContext),
                                "bnr_hm_shared_preference", "send_help_silent_call_pref",
                                "none");
                        HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "sos_s1_service_available", "0");
                        HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref",
                                "none");
                        HostManagerInterface.getInstance().setPreferenceWithFilename(
                                HostManagerUtils.getCurrentDeviceID(mContext),
                                "bnr_hm_shared_preference", "send_help_emergency_partner_appid_pref", "");
                        safety_silent_call = "none";
                        setVisibilitySOSStatus();
                        mSilentCallLayout.setChecked(false);
                        mSilentCallLayout.setSubText(R.string.sos_silent_call_sub);
                    }
                });
                mHostManagerInterface.sendJSONDataFromApp(deviceId, 5011, "1");
            } else {
                // Only checked when neither the ADT flag nor mS1status chose a layout. Without the
                // partner package, the plain SOS layout is used.
                if (checkInstalledPackage("kr.co.s1.safeservice.gearmobile.alarm")) { // S1 SOS 적용시
                    // The stored strings "1" and "3" count as available. "0", any other value, and
                    // a missing value (null is mapped to "0") lead to the one-time sign-up notice.
                    mS1service = HostManagerUtils.getDBString(mContext, "sos_s1_service_available", "0");
                    if (mS1service == null){
                        mS1service = "0";
                    }
                    if (mS1service.equalsIgnoreCase("1") || mS1service.equalsIgnoreCase("3")) {
                        setVisibilityS1Status();
                        safety_silent_call = HostManagerUtils.getDBString(mContext, "send_help_silent_call_pref", "none");
                        Log.d(TAG, "safety_silent_call : " + safety_silent_call);
                        String strContactName = HostManagerUtils.getDBString(mContext, "send_help_emergency_contact_name_pref", null);
                        if (safety_silent_call == null){
                            safety_silent_call = "none";
                        }

                        if (safety_silent_call.equalsIgnoreCase("none")) {
                            // While the emergency-contact dialog is open, the silent-call row is
                            // on but neither the None nor the Silent radio is checked. A pick is
                            // still in progress, so it is not shown as settled.
                            if(mEmergencyContactDialog != null && mEmergencyContactDialog.isShowing()){
                                Log.d(TAG,"mEmergencyContactDialog != null && mEmergencyContactDialog.isShowing()");
                                mSilentCallLayout.setChecked(true);
                                mSilentCall_On.setChecked(false);
                                mSilentCall_None.setChecked(false);
                            }else {
                                mSilentCall_None.setChecked(true);
                                mSilentCall_On.setChecked(false);
                                mS1partnerLayout.setChecked(false);
                            }

                            // Uses the same once-only flag as the S1 status branches above.
                            int showPopupSelectS1 = HostManagerUtils.getDBInt(mContext,"pref_show_s1_popup_select_s1", 0);
                            if (showPopupSelectS1 == 0 ){
                                HostManagerUtils.putDBInt(mContext, "pref_show_s1_popup_select_s1", 1);
                                final CommonDialog mCommonDialog = new CommonDialog(mContext, 1, 0, 1);
                                mCommonDialog.createDialog();
                                mCommonDialog.setCancelable(false);
                                String strTitle = String.format(mContext.getString(R.string.samsung_apps_notice));
                                mCommonDialog.setTitle(strTitle);
                                String strMessage = String.format(mContext.getString(R.string.setting_safety_solution_use_s1));
                                mCommonDialog.setMessage(strMessage);

                                mCommonDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                    @Override
                                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                                        boolean result = false;
                                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                                            Log.d(TAG, "cancelling dialog");
                                            mCommonDialog.dismiss();
                                            // Identical to the S1 back handlers above: stores
                                            // "s1", sets the partner app id and checks the partner
                                            // row.
                                            HostManagerInterface.getInstance().setPreferenceWithFilename(
                                                    HostManagerUtils.getCurrentDeviceID(mContext),
                                                    "bnr_hm_shared_preference", "send_help_silent_call_pref", "s1");
                                            HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref", "s1");
                                            HostManagerInterface.getInstance().setPreferenceWithFilename(
                                                    HostManagerUtils.getCurrentDeviceID(mContext),
                                                    "bnr_hm_shared_preference", "send_help_emergency_partner_appid_pref", "kr.co.s1.safeservice.gear");
                                            String strContactName = HostManagerUtils.getDBString(mContext, "send_help_emergency_contact_name_pref", null);
                                            safety_silent_call = "s1";
                                            setVisibilityS1Status();

                                            if (safety_silent_call.equalsIgnoreCase("none")) {
                                                mSilentCall_None.setChecked(true);
                                                Log.d(TAG, "11111");
                                                mSilentCall_On.setChecked(false);
                                                mS1partnerLayout.setChecked(false);
                                            } else if (safety_silent_call.equalsIgnoreCase("silent")) {
                                                if (strContactName == null) {
                                                    mSilentCall_None.setChecked(true);
                                                    Log.d(TAG, "2222");
                                                    mSilentCall_On.setChecked(false);
                                                    mS1partnerLayout.setChecked(false);
                                                } else {
                                                    mSilentCall_None.setChecked(false);
                                                    mSilentCall_On.setChecked(true);
                                                    mS1partnerLayout.setChecked(false);
                                                    mSilentCallLayout.setSubText(strContactName);
                                                }
                                            } else {
                                                mSilentCall_None.setChecked(false);
                                                mSilentCall_On.setChecked(false);
                                                mS1partnerLayout.setChecked(true);
                                            }
                                            result = true;
                                        }
                                        return result;
                                    }
                                });

                                // Same steps as the back handler above.
                                mCommonDialog.setOkBtnListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mCommonDialog.dismiss();
                                        HostManagerInterface.getInstance().setPreferenceWithFilename(
                                                HostManagerUtils.getCurrentDeviceID(mContext),
                                                "bnr_hm_shared_preference", "send_help_silent_call_pref", "s1");
                                        HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref", "s1");
                                        HostManagerInterface.getInstance().setPreferenceWithFilename(
                                                HostManagerUtils.getCurrentDeviceID(mContext),
                                                "bnr_hm_shared_preference", "send_help_emergency_partner_appid_pref", "kr.co.s1.safeservice.gear");
                                        String strContactName = HostManagerUtils.getDBString(mContext, "send_help_emergency_contact_name_pref", null);
                                        safety_silent_call = "s1";
                                        setVisibilityS1Status();

                                        if (safety_silent_call.equalsIgnoreCase("none")) {
                                            mSilentCall_None.setChecked(true);
                                            Log.d(TAG, "11111");
                                            mSilentCall_On.setChecked(false);
                                            mS1partnerLayout.setChecked(false);
                                        } else if (safety_silent_call.equalsIgnoreCase("silent")) {
                                            if (strContactName == null) {
                                                mSilentCall_None.setChecked(true);
                                                Log.d(TAG, "2222");
                                                mSilentCall_On.setChecked(false);
                                                mS1partnerLayout.setChecked(false);
                                            } else {
                                                mSilentCall_None.setChecked(false);
                                                mSilentCall_On.setChecked(true);
                                                mS1partnerLayout.setChecked(false);
                                                mSilentCallLayout.setSubText(strContactName);
                                            }
                                        } else {
                                            mSilentCall_None.setChecked(false);
                                            mSilentCall_On.setChecked(false);
                                            mS1partnerLayout.setChecked(true);
                                        }
                                    }
                                });
                            }
                        }else if (safety_silent_call.equalsIgnoreCase("silent")) {
                            // As in the status branch: the Silent row needs a stored contact name,
                            // otherwise the None row is checked.
                            if (strContactName == null) {
                                mSilentCall_None.setChecked(true);
                                Log.d(TAG, "6666");
                                mSilentCall_On.setChecked(false);
                                mS1partnerLayout.setChecked(false);
                            } else {
                                mSilentCall_None.setChecked(false);
                                mSilentCall_On.setChecked(true);
                                mS1partnerLayout.setChecked(false);
                                mSilentCallLayout.setSubText(strContactName);
                            }

                            int showPopupSelectS1 = HostManagerUtils.getDBInt(mContext,"pref_show_s1_popup_select_s1", 0);
                            if (showPopupSelectS1 == 0 ){
                                HostManagerUtils.putDBInt(mContext, "pref_show_s1_popup_select_s1", 1);
                                final CommonDialog mCommonDialog = new CommonDialog(mContext, 1, 0, 1);
                                mCommonDialog.createDialog();
                                mCommonDialog.setCancelable(false);
                                String strTitle = String.format(mContext.getString(R.string.samsung_apps_notice));
                                mCommonDialog.setTitle(strTitle);
                                String strMessage = String.format(mContext.getString(R.string.setting_safety_solution_use_s1));
                                mCommonDialog.setMessage(strMessage);

                                mCommonDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                    @Override
                                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                                        boolean result = false;
                                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                                            Log.d(TAG, "cancelling dialog");
                                            mCommonDialog.dismiss();
                                            HostManagerInterface.getInstance().setPreferenceWithFilename(
                                                    HostManagerUtils.getCurrentDeviceID(mContext),
                                                    "bnr_hm_shared_preference", "send_help_silent_call_pref", "s1");
                                            HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref", "s1");
                                            HostManagerInterface.getInstance().setPreferenceWithFilename(
                                                    HostManagerUtils.getCurrentDeviceID(mContext),
                                                    "bnr_hm_shared_preference", "send_help_emergency_partner_appid_pref", "kr.co.s1.safeservice.gear");
                                            String strContactName = HostManagerUtils.getDBString(mContext, "send_help_emergency_contact_name_pref", null);
                                            safety_silent_call = "s1";
                                            setVisibilityS1Status();

                                            if (safety_silent_call.equalsIgnoreCase("none")) {
                                                mSilentCall_None.setChecked(true);
                                                Log.d(TAG, "11111");
                                                mSilentCall_On.setChecked(false);
                                                mS1partnerLayout.setChecked(false);
                                            } else if (safety_silent_call.equalsIgnoreCase("silent")) {
                                                if (strContactName == null) {
                                                    mSilentCall_None.setChecked(true);
                                                    Log.d(TAG, "2222");
                                                    mSilentCall_On.setChecked(false);
                                                    mS1partnerLayout.setChecked(false);
                                                } else {
                                                    mSilentCall_None.setChecked(false);
                                                    mSilentCall_On.setChecked(true);
                                                    mS1partnerLayout.setChecked(false);
                                                    mSilentCallLayout.setSubText(strContactName);
                                                }
                                            } else {
                                                mSilentCall_None.setChecked(false);
                                                mSilentCall_On.setChecked(false);
                                                mS1partnerLayout.setChecked(true);
                                            }
                                            result = true;
                                        }
                                        return result;
                                    }
                                });

                                // Same steps as the back handler above.
                                mCommonDialog.setOkBtnListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mCommonDialog.dismiss();
                                        HostManagerInterface.getInstance().setPreferenceWithFilename(
                                                HostManagerUtils.getCurrentDeviceID(mContext),
                                                "bnr_hm_shared_preference", "send_help_silent_call_pref", "s1");
                                        HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref", "s1");
                                        HostManagerInterface.getInstance().setPreferenceWithFilename(
                                                HostManagerUtils.getCurrentDeviceID(mContext),
                                                "bnr_hm_shared_preference", "send_help_emergency_partner_appid_pref", "kr.co.s1.safeservice.gear");
                                        String strContactName = HostManagerUtils.getDBString(mContext, "send_help_emergency_contact_name_pref", null);
                                        safety_silent_call = "s1";
                                        setVisibilityS1Status();

                                        if (safety_silent_call.equalsIgnoreCase("none")) {
                                            mSilentCall_None.setChecked(true);
                                            Log.d(TAG, "11111");
                                            mSilentCall_On.setChecked(false);
                                            mS1partnerLayout.setChecked(false);
                                        } else if (safety_silent_call.equalsIgnoreCase("silent")) {
                                            if (strContactName == null) {
                                                mSilentCall_None.setChecked(true);
                                                Log.d(TAG, "2222");
                                                mSilentCall_On.setChecked(false);
                                                mS1partnerLayout.setChecked(false);
                                            } else {
                                                mSilentCall_None.setChecked(false);
                                                mSilentCall_On.setChecked(true);
                                                mS1partnerLayout.setChecked(false);
                                                mSilentCallLayout.setSubText(strContactName);
                                            }
                                        } else {
                                            mSilentCall_None.setChecked(false);
                                            mSilentCall_On.setChecked(false);
                                            mS1partnerLayout.setChecked(true);
                                        }
                                    }
                                });
                            }
                        } else {
                            // Any other stored value checks the partner row.
                            mSilentCall_None.setChecked(false);
                            mSilentCall_On.setChecked(false);
                            mS1partnerLayout.setChecked(true);
                        }
                    } else {
                        // S1 service not yet available: offer sign-up once
                        int showPopupSignUpS1 = HostManagerUtils.getDBInt(mContext, "pref_show_s1_popup_sign_up", 0);
                        if (showPopupSignUpS1 == 0) {
                            HostManagerUtils.putDBInt(mContext, "pref_show_s1_popup_sign_up", 1);
                            // The dialog with these arguments has sign-up and cancel buttons. Only
                            // sign-up leaves this screen, by opening the partner app's launcher
                            // activity in a new task.
                            final CommonDialog mCommonDialog = new CommonDialog(mContext, 0, 0, 3);
                            mCommonDialog.createDialog();
                            mCommonDialog.setCancelable(false);
                            String strMessage = String.format(mContext.getString(R.string.setting_safety_solution_signup),
                                    mContext.getString(R.string.setting_tt_s1),
                                    mContext.getString(R.string.setting_tt_s1));
                            mCommonDialog.setMessage(strMessage);
                            mCommonDialog.setTextToOkBtn(mContext.getString(R.string.tt_sign_up));
                            mCommonDialog.setOkBtnListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mCommonDialog.dismiss();
                                    ComponentName componentName = new ComponentName("kr.co.s1.safeservice.gearmobile.alarm",
                                            "kr.co.s1.safeservice.gearmobile.alarm.act.SplashActivity");
                                    Intent intent = new Intent(Intent.ACTION_MAIN);
                                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                    intent.setComponent(componentName);
                                    // CLEAR_TOP together with NEW_TASK brings an existing partner
                                    // task to its splash activity instead of stacking another
                                    // copy.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }
                            });

                            // Back and cancel both keep the current silent-call setting and show
                            // the plain SOS layout. Nothing is written, so the mode stays
                            // unchanged.
                            mCommonDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                                    boolean result = false;
                                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                                        Log.d(TAG, "cancelling dialog");
                                        mCommonDialog.dismiss();
                                        safety_silent_call = HostManagerUtils.getDBString(mContext, "send_help_silent_call_pref", "none");
                                        Log.d(TAG, "safety_silent_call : " + safety_silent_call);
                                        setVisibilitySOSStatus();

                                        if (safety_silent_call == null){
                                            safety_silent_call = "none";
                                        }

                                        if (safety_silent_call.equalsIgnoreCase("none")) {
                                            Log.d(TAG, "mSilentCallLayout.setChecked(false);1111");
                                            mSilentCallLayout.setChecked(false);
                                            mSilentCallLayout.setSubText(R.string.sos_silent_call_sub);
                                        } else if (safety_silent_call.equalsIgnoreCase("silent")) {
                                            mSilentCallLayout.setChecked(true);
                                            String strContactName = HostManagerUtils.getDBString(mContext, "send_help_emergency_contact_name_pref", null);
                                            if (strContactName == null) {
                                                Log.d(TAG, "mSilentCallLayout.setChecked(false);2222");
                                                mSilentCallLayout.setChecked(false);
                                                mSilentCallLayout.setSubText(R.string.sos_silent_call_sub);
                                            } else {
                                                mSilentCallLayout.setSubText(strContactName);
                                            }
                                        } else {
                                            Log.d(TAG, "mSilentCallLayout.setChecked(false);3333");
                                            mSilentCallLayout.setChecked(false);
                                            mSilentCallLayout.setSubText(R.string.sos_silent_call_sub);
                                        }
                                        result = true;
                                    }
                                    return result;
                                }
                            });

                            // Same steps as the back handler above.
                            mCommonDialog.setCancelBtnListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mCommonDialog.dismiss();
                                    safety_silent_call = HostManagerUtils.getDBString(mContext, "send_help_silent_call_pref", "none");
                                    Log.d(TAG, "safety_silent_call : " + safety_silent_call);
                                    setVisibilitySOSStatus();

                                    if (safety_silent_call == null){
                                        safety_silent_call = "none";
                                    }

                                    if (safety_silent_call.equalsIgnoreCase("none")) {
                                        Log.d(TAG, "mSilentCallLayout.setChecked(false);1111");
                                        mSilentCallLayout.setChecked(false);
                                        mSilentCallLayout.setSubText(R.string.sos_silent_call_sub);
                                    } else if (safety_silent_call.equalsIgnoreCase("silent")) {
                                        mSilentCallLayout.setChecked(true);
                                        String strContactName = HostManagerUtils.getDBString(mContext, "send_help_emergency_contact_name_pref", null);
                                        if (strContactName == null) {
                                            Log.d(TAG, "mSilentCallLayout.setChecked(false);2222");
                                            mSilentCallLayout.setChecked(false);
                                            mSilentCallLayout.setSubText(R.string.sos_silent_call_sub);
                                        } else {
                                            mSilentCallLayout.setSubText(strContactName);
                                        }
                                    } else {
                                        Log.d(TAG, "mSilentCallLayout.setChecked(false);3333");
                                        mSilentCallLayout.setChecked(false);
                                        mSilentCallLayout.setSubText(R.string.sos_silent_call_sub);
                                    }
                                }
                            });
                        }
                    }
                } else {
                    // No partner package is installed, so only the plain SOS menu is shown and no
                    // partner preference is written.
                    setVisibilitySOSStatus();
                    setStatusSOSMenu();
                }
                // Of all the branches, only this one checks deviceId before sending. In the other
                // branches, sendJSONDataFromApp receives whatever getCurrentDeviceID returned.
                if (deviceId == null) {
                    Log.i(TAG, "deviceId is null");
                } else {
                    mHostManagerInterface.sendJSONDataFromApp(deviceId, 5011, "1");
                }
            }
    }

}
