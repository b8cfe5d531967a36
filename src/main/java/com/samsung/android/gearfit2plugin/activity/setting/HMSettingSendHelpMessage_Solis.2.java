package com.samsung.android.gearfit2plugin.activity.setting;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.setting.items.SettingDoubleTextItem;
import com.samsung.android.gearfit2plugin.activity.setting.items.SettingDoubleTextWithRadioItem;
import com.samsung.android.gearfit2plugin.activity.setting.items.SettingDoubleTextWithSwitchItem;
import com.samsung.android.gearfit2plugin.activity.setting.items.SettingSingleTextWithRadioItem;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearfit2plugin.cards.CustomViewPagerSafety;
import com.samsung.android.gearfit2plugin.commonui.CommonDialog;
import com.samsung.android.gearfit2plugin.commonui.CustomDialog;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.util.ArrayList;

/**
 * Settings fragment for the send-help feature. It implements OnCheckedChangeListener so it can be
 * installed as the listener of the main switch once the initial switch state has been applied.
 */
public class HMSettingSendHelpMessage_Solis extends BaseFragment implements CompoundButton.OnCheckedChangeListener {
    private static String TAG = "HMSettingSendHelpMessage_Solis";
    /**
     * Static, so it is shared by all instances. It is reset to 0 whenever the switch is forced off
     * because no emergency contact exists.
     */
    private static int mSendHelpPrefShared = 0;
    /**
     * sContactName and sContactNumber are parallel lists. Index i of one must match index i of the
     * other, because the contact dialog returns one index (msg.what) and both lists are read with
     * it.
     */
    public static ArrayList<String> sContactName = new ArrayList<>();
    public static ArrayList<String> sContactNumber = new ArrayList<>();
    private int mEmergencyContactDialogListNotSelect = 0;
    private String deviceId = null;
    private CustomDialog mEmergencyContactDialog = null;
    private Activity mContext = null;
    private HostManagerInterface mHostManagerInterface = null;
    private CommonDialog mContactDialog;
    private TextView mFaketext;
    private TextView mFaketext2;
    private SettingSingleTextWithRadioItem mS1partnerLayout;
    private SettingDoubleTextItem mSosContact;
    private TextView mSwitchText = null;
    private int mPrevPosition = 0;
    private CustomViewPagerSafety mPager = null;
    private PagerAdapter mPagerAdapter = null;
    private LinearLayout mPageMark;
    private Switch mSettingSwitch = null;
    private int SafetyAgree = 0;
    private RelativeLayout mSendhelpSwitchLayout = null;
    private LinearLayout mAdvancedFeature = null;
    private LinearLayout mADTFeature = null;
    private SettingSingleTextWithRadioItem mSilentCall_None;
    private SettingSingleTextWithRadioItem mADT_SOS;
    private SettingSingleTextWithRadioItem mSamsung_SOS;
    private SettingDoubleTextWithRadioItem mSilentCall_On;
    private SettingDoubleTextWithSwitchItem mLocationLayout;
    private SettingDoubleTextWithSwitchItem mDelayTimerLayout;
    private SettingDoubleTextWithSwitchItem mSilentCallLayout;
    private View mSilentCallDivider = null;
    private View mS1SilentCall_Divider;
    private View mLocationDivider = null;
    private View mContactlistDivider = null;
    private View mDelayTimerDivider = null;
    public boolean isPopupDialog = false;

    /**
     * Looks up every view from the hosting activity, so getActivity() must be non-null and its
     * layout must already hold these ids. Several click listeners below use mLocationLayout,
     * mDelayTimerLayout, mSettingSwitch, mPager and mPageMark, which are only assigned further
     * down. This works because clicks can only arrive after this method has returned.
     */
    private void initializeView() {
        Log.i(TAG, "initializeView()");
        this.isPopupDialog = false;
        this.mHostManagerInterface = HostManagerInterface.getInstance();
        this.deviceId = HostManagerUtils.getCurrentDeviceID(this.mContext);
        this.mSwitchText = null;
        this.mAdvancedFeature = (LinearLayout) getActivity().findViewById(R.id.Advanced_features);
        this.mADTFeature = (LinearLayout) getActivity().findViewById(R.id.ADT_feature);
        this.mSilentCall_None = (SettingSingleTextWithRadioItem) getActivity().findViewById(R.id.S1Setting_none);
        this.mADT_SOS = (SettingSingleTextWithRadioItem) getActivity().findViewById(R.id.ADTSetting_partner);
        this.mSamsung_SOS = (SettingSingleTextWithRadioItem) getActivity().findViewById(R.id.samsung_sos);
        this.mSilentCall_On = (SettingDoubleTextWithRadioItem) getActivity().findViewById(R.id.S1Setting_silent);
        this.mS1SilentCall_Divider = getActivity().findViewById(R.id.SettingS1SilentCallDivider);
        this.mS1partnerLayout = (SettingSingleTextWithRadioItem) getActivity().findViewById(R.id.S1Setting_partner);
        this.mSilentCallDivider = getActivity().findViewById(R.id.SettingSilentCallDivider);
        this.mLocationDivider = getActivity().findViewById(R.id.SettingLocationSharingDivider);
        this.mDelayTimerDivider = getActivity().findViewById(R.id.SettingDelayTimerDivider);
        this.mContactlistDivider = getActivity().findViewById(R.id.sending_people_divider);
        this.mSilentCallLayout = (SettingDoubleTextWithSwitchItem) getActivity().findViewById(R.id.SettingSilentCall);
        this.mSosContact = (SettingDoubleTextItem) getActivity().findViewById(R.id.sending_message_to);
        // The silent-call row stays enabled but is not focusable, while the contact row is
        // focusable.
        this.mSilentCallLayout.setEnabled(true);
        this.mSilentCallLayout.setFocusable(false);
        this.mSosContact.setFocusable(true);
        this.mS1partnerLayout.findViewById(R.id.application_setting).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the partner app's launcher activity through an explicit component. Flags
                // 335544320 are FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TOP (0x10000000 |
                // 0x04000000).
                ComponentName componentName = new ComponentName("kr.co.s1.safeservice.gearmobile.alarm", "kr.co.s1.safeservice.gearmobile.alarm.act.SplashActivity");
                Intent intent = new Intent("android.intent.action.MAIN");
                intent.addCategory("android.intent.category.LAUNCHER");
                intent.setComponent(componentName);
                intent.setFlags(335544320);
                HMSettingSendHelpMessage_Solis.this.startActivity(intent);
            }
        });
        this.mADT_SOS.findViewById(R.id.application_setting).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.adtcanopyportal.com"));
                // 268435456 is FLAG_ACTIVITY_NEW_TASK. If no activity can handle the view intent,
                // the failure is only logged.
                intent.addFlags(268435456);
                try {
                    HMSettingSendHelpMessage_Solis.this.startActivity(intent);
                } catch (Exception e) {
                    Log.d(HMSettingSendHelpMessage_Solis.TAG, "exception : " + e);
                }
            }
        });
        // The three silent-call radios (none, silent, mS1partnerLayout) act as one group, so each
        // handler checks its own item and unchecks the other two. Every handler then ends with
        // setSOSdata so the stored state and the switch stay in step.
        this.mSilentCall_None.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                HMSettingSendHelpMessage_Solis.this.mSilentCall_None.setChecked(true);
                HMSettingSendHelpMessage_Solis.this.mSilentCall_On.setChecked(false);
                HMSettingSendHelpMessage_Solis.this.mS1partnerLayout.setChecked(false);
                // Each preference is written twice: to the host-manager file for the current
                // device id and to the local DB. The partner app id is written only to the
                // host-manager file. It is cleared to "" whenever a mode other than the partner
                // one is chosen.
                HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(HMSettingSendHelpMessage_Solis.this.mContext), "bnr_hm_shared_preference", "send_help_silent_call_pref", "none");
                HostManagerUtils.putDBString(HMSettingSendHelpMessage_Solis.this.mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref", "none");
                HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(HMSettingSendHelpMessage_Solis.this.mContext), "bnr_hm_shared_preference", "send_help_emergency_partner_appid_pref", "");
                // Restores the default sub text, because choosing a contact replaces it with that
                // contact's name.
                HMSettingSendHelpMessage_Solis.this.mSilentCall_On.setSubText(R.string.sos_silent_call_sub);
                HMSettingSendHelpMessage_Solis.this.setSOSdata(HMSettingSendHelpMessage_Solis.this.mSettingSwitch.isChecked());
            }
        });
        // Shows the "silent" radio as checked right away. The stored preference only becomes
        // "silent" once a contact is picked. Cancelling reverts everything to "none".
        this.mSilentCall_On.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                HMSettingSendHelpMessage_Solis.this.mSilentCall_None.setChecked(false);
                HMSettingSendHelpMessage_Solis.this.mSilentCall_On.setChecked(true);
                HMSettingSendHelpMessage_Solis.this.mS1partnerLayout.setChecked(false);
                HMSettingSendHelpMessage_Solis fragment = HMSettingSendHelpMessage_Solis.this;
                fragment.mEmergencyContactDialog = new CustomDialog(fragment.getActivity(), 7);
                HMSettingSendHelpMessage_Solis.this.mEmergencyContactDialog.setCanceledOnTouchOutside(false);
                HMSettingSendHelpMessage_Solis.this.mEmergencyContactDialog.setTitleText(R.string.sos_silent_call);
                HMSettingSendHelpMessage_Solis.this.mEmergencyContactDialog.setCancelHandler(new Handler() {
                    @Override // android.os.Handler
                    public void handleMessage(Message msg) {
                        // Dismisses only a dialog that is still showing while its activity is not
                        // finishing. The field is cleared in every case, so a later initializeView
                        // does not treat it as open.
                        if (HMSettingSendHelpMessage_Solis.this.mEmergencyContactDialog != null && HMSettingSendHelpMessage_Solis.this.mEmergencyContactDialog.isShowing() && !HMSettingSendHelpMessage_Solis.this.getActivity().isFinishing()) {
                            HMSettingSendHelpMessage_Solis.this.mEmergencyContactDialog.dismiss();
                        }
                        HMSettingSendHelpMessage_Solis.this.mEmergencyContactDialog = null;
                        HMSettingSendHelpMessage_Solis.this.mSilentCall_None.setChecked(true);
                        HMSettingSendHelpMessage_Solis.this.mSilentCall_On.setChecked(false);
                        HMSettingSendHelpMessage_Solis.this.mS1partnerLayout.setChecked(false);
                        HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(HMSettingSendHelpMessage_Solis.this.mContext), "bnr_hm_shared_preference", "send_help_silent_call_pref", "none");
                        HostManagerUtils.putDBString(HMSettingSendHelpMessage_Solis.this.mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref", "none");
                        HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(HMSettingSendHelpMessage_Solis.this.mContext), "bnr_hm_shared_preference", "send_help_emergency_partner_appid_pref", "");
                        HMSettingSendHelpMessage_Solis.this.setSOSdata(HMSettingSendHelpMessage_Solis.this.mSettingSwitch.isChecked());
                    }
                });
                HMSettingSendHelpMessage_Solis.this.mEmergencyContactDialog.setSingleSelectHandler(new Handler() {
                    @Override // android.os.Handler
                    public void handleMessage(Message msg) {
                        // msg.what is the picked row. It must be a valid index into both
                        // sContactName and sContactNumber, and those lists must not change while
                        // the dialog is open.
                        if (HMSettingSendHelpMessage_Solis.this.mEmergencyContactDialog != null && HMSettingSendHelpMessage_Solis.this.mEmergencyContactDialog.isShowing() && !HMSettingSendHelpMessage_Solis.this.getActivity().isFinishing()) {
                            HMSettingSendHelpMessage_Solis.this.mEmergencyContactDialog.dismiss();
                        }
                        HMSettingSendHelpMessage_Solis.sContactNumber.get(msg.what);
                        HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(HMSettingSendHelpMessage_Solis.this.mContext), "bnr_hm_shared_preference", "send_help_emergency_contact_number_pref", HMSettingSendHelpMessage_Solis.sContactNumber.get(msg.what));
                        HostManagerUtils.putDBString(HMSettingSendHelpMessage_Solis.this.mContext, "bnr_hm_shared_preference", "send_help_emergency_contact_number_pref", HMSettingSendHelpMessage_Solis.sContactNumber.get(msg.what));
                        String name = HMSettingSendHelpMessage_Solis.sContactName.get(msg.what);
                        HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(HMSettingSendHelpMessage_Solis.this.mContext), "bnr_hm_shared_preference", "send_help_emergency_contact_name_pref", name);
                        HostManagerUtils.putDBString(HMSettingSendHelpMessage_Solis.this.mContext, "bnr_hm_shared_preference", "send_help_emergency_contact_name_pref", name);
                        // The stored mode becomes "silent" only after both the contact number and
                        // the name have been saved.
                        HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(HMSettingSendHelpMessage_Solis.this.mContext), "bnr_hm_shared_preference", "send_help_silent_call_pref", "silent");
                        HostManagerUtils.putDBString(HMSettingSendHelpMessage_Solis.this.mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref", "silent");
                        HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(HMSettingSendHelpMessage_Solis.this.mContext), "bnr_hm_shared_preference", "send_help_emergency_partner_appid_pref", "");
                        HMSettingSendHelpMessage_Solis.this.mSilentCall_On.setSubText(HMSettingSendHelpMessage_Solis.sContactName.get(msg.what));
                        HMSettingSendHelpMessage_Solis.this.mSilentCall_None.setChecked(false);
                        HMSettingSendHelpMessage_Solis.this.mSilentCall_On.setChecked(true);
                        HMSettingSendHelpMessage_Solis.this.mEmergencyContactDialog = null;
                        HMSettingSendHelpMessage_Solis.this.setSOSdata(HMSettingSendHelpMessage_Solis.this.mSettingSwitch.isChecked());
                    }
                });
                HMSettingSendHelpMessage_Solis.this.mEmergencyContactDialog.show();
                HMSettingSendHelpMessage_Solis.this.mEmergencyContactDialog.setListAdapter_left(HMSettingSendHelpMessage_Solis.sContactName, HMSettingSendHelpMessage_Solis.sContactNumber, HMSettingSendHelpMessage_Solis.this.mEmergencyContactDialogListNotSelect);
            }
        });
        this.mS1partnerLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The notice dialog is non-cancelable, so the back key (keyCode 4, KEYCODE_BACK)
                // would not close it by itself. The key listener dismisses it explicitly and
                // consumes the event.
                final CommonDialog commonDialog = new CommonDialog(HMSettingSendHelpMessage_Solis.this.mContext, 0, 0, 1);
                commonDialog.createDialog();
                commonDialog.setCancelable(false);
                commonDialog.setTitle(String.format(HMSettingSendHelpMessage_Solis.this.mContext.getString(R.string.samsung_apps_notice)));
                commonDialog.setMessage(String.format(HMSettingSendHelpMessage_Solis.this.mContext.getString(R.string.setting_safety_EULA_27)));
                commonDialog.setTextToOkBtn(String.format(HMSettingSendHelpMessage_Solis.this.mContext.getString(R.string.setting_safety_confirm)));
                commonDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode != 4) {
                            return false;
                        }
                        commonDialog.dismiss();
                        return true;
                    }
                });
                commonDialog.setOkBtnListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        commonDialog.dismiss();
                    }
                });
                // The partner selection is stored at once, not on OK. The dialog is informational
                // only.
                HMSettingSendHelpMessage_Solis.this.mSilentCall_None.setChecked(false);
                HMSettingSendHelpMessage_Solis.this.mSilentCall_On.setChecked(false);
                HMSettingSendHelpMessage_Solis.this.mS1partnerLayout.setChecked(true);
                HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(HMSettingSendHelpMessage_Solis.this.mContext), "bnr_hm_shared_preference", "send_help_silent_call_pref", "s1");
                HostManagerUtils.putDBString(HMSettingSendHelpMessage_Solis.this.mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref", "s1");
                // The partner app id is set together with mode "s1". The other silent-call choices
                // clear it.
                HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(HMSettingSendHelpMessage_Solis.this.mContext), "bnr_hm_shared_preference", "send_help_emergency_partner_appid_pref", "kr.co.s1.safeservice.gear");
                HMSettingSendHelpMessage_Solis.this.mSilentCall_On.setSubText(R.string.sos_silent_call_sub);
                HMSettingSendHelpMessage_Solis.this.setSOSdata(HMSettingSendHelpMessage_Solis.this.mSettingSwitch.isChecked());
            }
        });
        this.mADT_SOS.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same notice pattern as the partner row, with a different message.
                final CommonDialog commonDialog = new CommonDialog(HMSettingSendHelpMessage_Solis.this.mContext, 0, 0, 1);
                commonDialog.createDialog();
                commonDialog.setCancelable(false);
                commonDialog.setTitle(String.format(HMSettingSendHelpMessage_Solis.this.mContext.getString(R.string.samsung_apps_notice)));
                commonDialog.setMessage(String.format(HMSettingSendHelpMessage_Solis.this.mContext.getString(R.string.setting_safety_EULA_26)));
                commonDialog.setTextToOkBtn(String.format(HMSettingSendHelpMessage_Solis.this.mContext.getString(R.string.setting_safety_confirm)));
                commonDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode != 4) {
                            return false;
                        }
                        commonDialog.dismiss();
                        return true;
                    }
                });
                commonDialog.setOkBtnListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        commonDialog.dismiss();
                    }
                });
                HMSettingSendHelpMessage_Solis.this.mADT_SOS.setChecked(true);
                HMSettingSendHelpMessage_Solis.this.mSamsung_SOS.setChecked(false);
                // 8 is View.GONE. In this mode the silent-call, location, contact and delay-timer
                // rows and their dividers are hidden.
                HMSettingSendHelpMessage_Solis.this.mSilentCallDivider.setVisibility(8);
                HMSettingSendHelpMessage_Solis.this.mLocationDivider.setVisibility(8);
                HMSettingSendHelpMessage_Solis.this.mLocationLayout.setVisibility(8);
                HMSettingSendHelpMessage_Solis.this.mSilentCallLayout.setVisibility(8);
                // The "none" written here is overwritten a few lines below. The final stored value
                // of send_help_silent_call_pref is "adt".
                HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(HMSettingSendHelpMessage_Solis.this.mContext), "bnr_hm_shared_preference", "send_help_silent_call_pref", "none");
                HostManagerUtils.putDBString(HMSettingSendHelpMessage_Solis.this.mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref", "none");
                HMSettingSendHelpMessage_Solis.this.mSosContact.setVisibility(8);
                HMSettingSendHelpMessage_Solis.this.mContactlistDivider.setVisibility(8);
                HMSettingSendHelpMessage_Solis.this.mDelayTimerLayout.setVisibility(8);
                HMSettingSendHelpMessage_Solis.this.mDelayTimerDivider.setVisibility(8);
                HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(HMSettingSendHelpMessage_Solis.this.mContext), "bnr_hm_shared_preference", "send_help_silent_call_pref", "adt");
                HostManagerUtils.putDBString(HMSettingSendHelpMessage_Solis.this.mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref", "adt");
                HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(HMSettingSendHelpMessage_Solis.this.mContext), "bnr_hm_shared_preference", "send_help_emergency_partner_appid_pref", "adt0000001.ADTPanicWeb");
                // Mode flag 1 marks this mode. initializeView reads it back, together with the
                // install and available flags, to decide whether the page indicator is shown.
                HostManagerUtils.putDBInt(HMSettingSendHelpMessage_Solis.this.mContext, "send_help_adt_mode_pref", 1);
                HMSettingSendHelpMessage_Solis.this.mPageMark.setVisibility(8);
                try {
                    HMSettingSendHelpMessage_Solis fragment = HMSettingSendHelpMessage_Solis.this;
                    // A new adapter is built only after the mode flag has been written. Anything
                    // the adapter reads when it is constructed therefore sees the new mode.
                    fragment.mPagerAdapter = new HMSettingSendHelpMessageAdapter(fragment.getActivity());
                    HMSettingSendHelpMessage_Solis.this.mPager.setAdapter(HMSettingSendHelpMessage_Solis.this.mPagerAdapter);
                } catch (Exception e) {
                    Log.e(HMSettingSendHelpMessage_Solis.TAG, "Exception e = " + e);
                }
                HMSettingSendHelpMessage_Solis.this.setSOSdata(HMSettingSendHelpMessage_Solis.this.mSettingSwitch.isChecked());
            }
        });
        this.mSamsung_SOS.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                HMSettingSendHelpMessage_Solis.this.mADT_SOS.setChecked(false);
                HMSettingSendHelpMessage_Solis.this.mSamsung_SOS.setChecked(true);
                // 0 is View.VISIBLE. This restores the rows hidden by the other mode, except the
                // location row and its divider, which stay GONE.
                HMSettingSendHelpMessage_Solis.this.mSilentCallDivider.setVisibility(0);
                HMSettingSendHelpMessage_Solis.this.mLocationDivider.setVisibility(8);
                HMSettingSendHelpMessage_Solis.this.mLocationLayout.setVisibility(8);
                HMSettingSendHelpMessage_Solis.this.mSilentCallLayout.setVisibility(0);
                HMSettingSendHelpMessage_Solis.this.mSosContact.setVisibility(0);
                HMSettingSendHelpMessage_Solis.this.mContactlistDivider.setVisibility(0);
                HMSettingSendHelpMessage_Solis.this.mDelayTimerLayout.setVisibility(0);
                HMSettingSendHelpMessage_Solis.this.mDelayTimerDivider.setVisibility(0);
                // The stored silent-call mode follows the current checked state of
                // mSilentCallLayout, not the radio items. The partner app id is cleared in both
                // branches.
                if (HMSettingSendHelpMessage_Solis.this.mSilentCallLayout.isChecked()) {
                    HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(HMSettingSendHelpMessage_Solis.this.mContext), "bnr_hm_shared_preference", "send_help_silent_call_pref", "silent");
                    HostManagerUtils.putDBString(HMSettingSendHelpMessage_Solis.this.mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref", "silent");
                    HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(HMSettingSendHelpMessage_Solis.this.mContext), "bnr_hm_shared_preference", "send_help_emergency_partner_appid_pref", "");
                } else {
                    HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(HMSettingSendHelpMessage_Solis.this.mContext), "bnr_hm_shared_preference", "send_help_silent_call_pref", "none");
                    HostManagerUtils.putDBString(HMSettingSendHelpMessage_Solis.this.mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref", "none");
                    HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(HMSettingSendHelpMessage_Solis.this.mContext), "bnr_hm_shared_preference", "send_help_emergency_partner_appid_pref", "");
                }
                HostManagerUtils.putDBInt(HMSettingSendHelpMessage_Solis.this.mContext, "send_help_adt_mode_pref", 0);
                try {
                    // getChildAt(0..3) is used directly, so it needs at least four indicator
                    // children. Hiding a child with GONE does not remove it, so the count does not
                    // change.
                    if (HMSettingSendHelpMessage_Solis.this.mPageMark.getChildCount() >= 4) {
                        String currLocale = HMSettingSendHelpMessage_Solis.this.mContext.getResources().getConfiguration().locale.getLanguage();
                        // Right-to-left languages show the page indicator mirrored
                        if (currLocale.equalsIgnoreCase("iw") || currLocale.equalsIgnoreCase("ar") || currLocale.equalsIgnoreCase("ur")) {
                            HMSettingSendHelpMessage_Solis fragment = HMSettingSendHelpMessage_Solis.this;
                            // In right-to-left languages the first page sits at the last
                            // indicator. With four children mPrevPosition becomes 3 and child 3 is
                            // lit.
                            fragment.mPrevPosition = fragment.mPageMark.getChildCount() - 1;
                            HMSettingSendHelpMessage_Solis.this.mPageMark.getChildAt(2).setBackgroundResource(R.drawable.gm_page_indicator_off);
                            HMSettingSendHelpMessage_Solis.this.mPageMark.getChildAt(1).setBackgroundResource(R.drawable.gm_page_indicator_off);
                            HMSettingSendHelpMessage_Solis.this.mPageMark.getChildAt(0).setBackgroundResource(R.drawable.gm_page_indicator_off);
                            HMSettingSendHelpMessage_Solis.this.mPageMark.getChildAt(3).setBackgroundResource(R.drawable.gm_page_indicator_on);
                        } else {
                            HMSettingSendHelpMessage_Solis.this.mPrevPosition = 0;
                            HMSettingSendHelpMessage_Solis.this.mPageMark.getChildAt(1).setBackgroundResource(R.drawable.gm_page_indicator_off);
                            HMSettingSendHelpMessage_Solis.this.mPageMark.getChildAt(2).setBackgroundResource(R.drawable.gm_page_indicator_off);
                            HMSettingSendHelpMessage_Solis.this.mPageMark.getChildAt(3).setBackgroundResource(R.drawable.gm_page_indicator_off);
                            HMSettingSendHelpMessage_Solis.this.mPageMark.getChildAt(0).setBackgroundResource(R.drawable.gm_page_indicator_on);
                        }
                    }
                } catch (Exception e) {
                    Log.d(HMSettingSendHelpMessage_Solis.TAG, "Exception : " + e);
                }
                // The indicator is shown again even if resetting it failed, since that failure is
                // only logged.
                HMSettingSendHelpMessage_Solis.this.mPageMark.setVisibility(0);
                try {
                    HMSettingSendHelpMessage_Solis fragment2 = HMSettingSendHelpMessage_Solis.this;
                    fragment2.mPagerAdapter = new HMSettingSendHelpMessageAdapter(fragment2.getActivity());
                    HMSettingSendHelpMessage_Solis.this.mPager.setAdapter(HMSettingSendHelpMessage_Solis.this.mPagerAdapter);
                } catch (Exception e2) {
                    Log.e(HMSettingSendHelpMessage_Solis.TAG, "Exception e = " + e2);
                }
                HMSettingSendHelpMessage_Solis.this.setSOSdata(HMSettingSendHelpMessage_Solis.this.mSettingSwitch.isChecked());
            }
        });
        this.mSosContact.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    HMSettingSendHelpMessage_Solis.this.onClickEmergencyContact(v);
                } catch (Exception e) {
                    Log.e(HMSettingSendHelpMessage_Solis.TAG, "Exception e = " + e);
                }
            }
        });
        this.mLocationLayout = (SettingDoubleTextWithSwitchItem) getActivity().findViewById(R.id.SettingLocationSharing);
        this.mLocationLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                HMSettingSendHelpMessage_Solis.this.onClickLocationLayout();
            }
        });
        this.mDelayTimerLayout = (SettingDoubleTextWithSwitchItem) getActivity().findViewById(R.id.SettingDelayTimer);
        // Only a stored value of 1 turns the delay-timer switch on. Any other value, including the
        // default 0, leaves it off.
        int checkDelayTimer = HostManagerUtils.getDBInt(this.mContext, "send_help_delay_timer_pref", 0);
        Log.d(TAG, "checkDelayTimer :: " + checkDelayTimer);
        if (checkDelayTimer == 1) {
            this.mDelayTimerLayout.setChecked(true);
        } else {
            this.mDelayTimerLayout.setChecked(false);
        }
        this.mDelayTimerLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                HMSettingSendHelpMessage_Solis.this.onClickDelayTimerLayout();
            }
        });
        // mEmergencyContactDialog is a field that survives a new call to this method. If the
        // contact dialog is still open, the silent-call choice is shown as on and isPopupDialog
        // records it.
        CustomDialog customDialog = this.mEmergencyContactDialog;
        if (customDialog != null && customDialog.isShowing()) {
            Log.d(TAG, "onStart :: mEmergencyContactDialog != null && mEmergencyContactDialog.isShowing()");
            this.isPopupDialog = true;
            this.mSilentCallLayout.setChecked(true);
            this.mSilentCall_On.setChecked(true);
            this.mSilentCall_None.setChecked(false);
        }
        this.mSilentCallLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                HMSettingSendHelpMessage_Solis.this.onClickSilentCallLayout();
            }
        });
        this.mS1partnerLayout.setVisibleSettingIcon(true);
        this.mADT_SOS.setVisibleSettingIcon(true);
        this.mFaketext = (TextView) getActivity().findViewById(R.id.fake_sendhelpmessage_desc);
        this.mFaketext2 = (TextView) getActivity().findViewById(R.id.fake_sendhelpmessage_desc2);
        this.mSwitchText = (TextView) getActivity().findViewById(R.id.switch_text);
        this.mSendhelpSwitchLayout = (RelativeLayout) getActivity().findViewById(R.id.switch_container);
        this.mSendhelpSwitchLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                HMSettingSendHelpMessage_Solis.this.onClickSendHelp();
            }
        });
        this.mSettingSwitch = (Switch) getActivity().findViewById(R.id.switch_btn);
        // Likewise, an open contact dialog keeps the main switch shown as on.
        CommonDialog commonDialog = this.mContactDialog;
        if (commonDialog != null && commonDialog.isShowing()) {
            Log.d(TAG, "onStart :: ContactDialog != null && mContactDialog.isShowing()");
            this.mSettingSwitch.setChecked(true);
            this.mSwitchText.setText(R.string.on_text);
        }
        // This listener is temporary. It is replaced by "this" further down, so it only covers
        // changes made before that point.
        this.mSettingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override // android.widget.CompoundButton.OnCheckedChangeListener
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                HMSettingSendHelpMessage_Solis.this.onChangeSendHelpSwitch();
            }
        });
        getActivity().getContentResolver().registerContentObserver(Settings.System.getUriFor("send_dual_captured_image"), true, this.mSafetyStatusObserver);
        // The feature counts as enabled only when safety_enable is 1.
        boolean isSupportedSendHelpMessage = HostManagerUtils.getDBInt(this.mContext, "safety_enable", 0) == 1;
        Log.d(TAG, "isSupportedSendHelpMessage : " + isSupportedSendHelpMessage);
        this.mPager = (CustomViewPagerSafety) getActivity().findViewById(R.id.pager);
        this.mPageMark = (LinearLayout) getActivity().findViewById(R.id.indicatorlayout);
        String currLocale = this.mContext.getResources().getConfiguration().locale.getLanguage();
        // Without HFP support the last page (first in right-to-left layouts) is hidden
        if (!Utilities.isSupportFeatureWearable(HostManagerUtils.getCurrentDeviceID(this.mContext), "support.hfp")) {
            if (currLocale.equalsIgnoreCase("iw") || currLocale.equalsIgnoreCase("ar") || currLocale.equalsIgnoreCase("ur")) {
                this.mPageMark.getChildAt(0).setVisibility(8);
            } else {
                LinearLayout linearLayout = this.mPageMark;
                linearLayout.getChildAt(linearLayout.getChildCount() - 1).setVisibility(8);
            }
        }
        // The page indicator is hidden only when all three flags (mode, available, install) are 1.
        // If any one is 0, it stays visible.
        int ADTInstallFlag = HostManagerUtils.getDBInt(this.mContext, "send_help_adt_install_pref", 0);
        int ADTAvailableFlag = HostManagerUtils.getDBInt(this.mContext, "send_help_adt_available_pref", 0);
        int ADTModeFlag = HostManagerUtils.getDBInt(this.mContext, "send_help_adt_mode_pref", 0);
        if (ADTModeFlag == 1 && ADTAvailableFlag == 1 && ADTInstallFlag == 1) {
            this.mPageMark.setVisibility(8);
        }
        // A failure to build the adapter is only logged. The pager then keeps whatever adapter it
        // had.
        try {
            HMSettingSendHelpMessageAdapter adapter = new HMSettingSendHelpMessageAdapter(getActivity());
            this.mPagerAdapter = adapter;
            this.mPager.setAdapter(adapter);
        } catch (Exception e) {
            Log.e(TAG, "Exception e = " + e);
        }
        this.mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
            public void onPageSelected(int position) {
                Log.d(HMSettingSendHelpMessage_Solis.TAG, "mPrevPosition : " + HMSettingSendHelpMessage_Solis.this.mPrevPosition);
                Log.d(HMSettingSendHelpMessage_Solis.TAG, "selected_page : " + position);
                String currLocale = HMSettingSendHelpMessage_Solis.this.mContext.getResources().getConfiguration().locale.getLanguage();
                // Maps the pager position to an indicator index, mirrored for right-to-left
                // languages. For example, with 4 indicators page 0 maps to child 3 and page 3 to
                // child 0.
                int position2 = (currLocale.equalsIgnoreCase("iw") || currLocale.equalsIgnoreCase("ar") || currLocale.equalsIgnoreCase("ur")) ? (HMSettingSendHelpMessage_Solis.this.mPageMark.getChildCount() - 1) - position : position;
                try {
                    // All four indicators are switched off before the selected one is lit. Any
                    // exception, such as an index with no child, is only logged.
                    if (HMSettingSendHelpMessage_Solis.this.mPageMark.getChildCount() >= 4) {
                        HMSettingSendHelpMessage_Solis.this.mPageMark.getChildAt(2).setBackgroundResource(R.drawable.gm_page_indicator_off);
                        HMSettingSendHelpMessage_Solis.this.mPageMark.getChildAt(1).setBackgroundResource(R.drawable.gm_page_indicator_off);
                        HMSettingSendHelpMessage_Solis.this.mPageMark.getChildAt(0).setBackgroundResource(R.drawable.gm_page_indicator_off);
                        HMSettingSendHelpMessage_Solis.this.mPageMark.getChildAt(3).setBackgroundResource(R.drawable.gm_page_indicator_off);
                        HMSettingSendHelpMessage_Solis.this.mPageMark.getChildAt(position2).setBackgroundResource(R.drawable.gm_page_indicator_on);
                        HMSettingSendHelpMessage_Solis.this.mPrevPosition = position2;
                    }
                } catch (Exception e) {
                    Log.d(HMSettingSendHelpMessage_Solis.TAG, "Exception : " + e);
                }
            }

            @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        if (isSupportedSendHelpMessage) {
            // The listener is detached so that the programmatic setChecked below does not run
            // onCheckedChanged as if the user had toggled the switch. It is reattached right
            // after.
            this.mSettingSwitch.setOnCheckedChangeListener(null);
            // The switch is turned on only if at least one emergency contact exists. Otherwise it
            // keeps its current state.
            if (queryEmergencyContactSize(this.mContext) != 0) {
                this.mSettingSwitch.setChecked(true);
                setVisibilityMenu(true);
                this.mSwitchText.setText(R.string.on_text);
            }
            this.mSettingSwitch.setOnCheckedChangeListener(this);
        } else {
            // The feature is not enabled. If PrefSafetyAgreementsDoNotAgain is 1, the switch is
            // forced off and the menu hidden.
            this.SafetyAgree = HostManagerUtils.getDBInt(this.mContext, "PrefSafetyAgreementsDoNotAgain", 0);
            if (this.SafetyAgree == 1) {
                this.mSettingSwitch.setChecked(false);
                setVisibilityMenu(false);
            }
            this.mSettingSwitch.setOnCheckedChangeListener(this);
            // One-shot notice. The flag is reset to 0 right after the toast (1 is
            // Toast.LENGTH_LONG), so it shows only once.
            int checkContact = HostManagerUtils.getDBInt(this.mContext, "show_popup_sos_will_not_be_sent", 0);
            Log.d(TAG, "mSOSToast :: " + checkContact);
            if (checkContact == 1) {
                Toast.makeText(getActivity(), getString(R.string.setting_safety_no_contact_toast), 1).show();
                HostManagerUtils.putDBInt(this.mContext, "show_popup_sos_will_not_be_sent", 0);
            }
        }
        int ADTModeFlag2 = HostManagerUtils.getDBInt(this.mContext, "send_help_adt_mode_pref", 0);
        // Outside the mode flagged by send_help_adt_mode_pref, the switch may not stay on without
        // a contact. It is turned off and safety_enable is stored as 0. The early return skips the
        // switch text update and loadSetting.
        if (queryEmergencyContactSize(this.mContext) == 0 && this.mSettingSwitch.isChecked() && ADTModeFlag2 == 0) {
            Log.d(TAG, "Primary contact is Empty. move to Primary page");
            this.mSettingSwitch.setChecked(false);
            HostManagerUtils.putDBInt(this.mContext, "safety_enable", 0);
            mSendHelpPrefShared = 0;
            return;
        }
        Log.d(TAG, "Primary contact is Exist. move to Sendhelp Page");
        // The switch text is set from the final switch state, after all the adjustments above.
        if (this.mSettingSwitch.isChecked()) {
            this.mSwitchText.setText(R.string.on_text);
        } else {
            this.mSwitchText.setText(R.string.off_text);
        }
        loadSetting();
    }
}
