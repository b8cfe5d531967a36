package com.samsung.android.gearfit2plugin.activity.setting;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.Navigator;
import com.samsung.android.gearfit2plugin.activity.setting.items.SettingDoubleTextItem;
import com.samsung.android.gearfit2plugin.activity.setting.items.SettingDoubleTextWithRadioItem;
import com.samsung.android.gearfit2plugin.activity.setting.items.SettingDoubleTextWithSwitchItem;
import com.samsung.android.gearfit2plugin.activity.setting.items.SettingSingleTextWithRadioItem;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearfit2plugin.cards.CustomViewPagerSafety;
import com.samsung.android.gearfit2plugin.commonui.CommonDialog;
import com.samsung.android.gearfit2plugin.commonui.CustomDialog;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.gearfit2plugin.pm.apprating.AppRatingSettings;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.hostmanager.aidl.SettingsSetup;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.Map;

public class HMSettingSendHelpMessage_Solis extends BaseFragment implements
    CompoundButton.OnCheckedChangeListener {

    private static String TAG = "HMSettingSendHelpMessage_Solis";

    /**
     * Name of the SharedPreferences file whose keys are the stored emergency contact ids.
     * queryEmergencyContactSize counts its entries, and queryEmergencyContactInfo resolves each
     * key and removes keys whose contact can no longer be read.
     */
    private static final String EMERGENCY_CONTACT_IDS = "bnr_EMERGENCY_CONTACT_ID";

    /**
     * Pager page counts chosen by HMSettingSendHelpMessageAdapter.getCount. A device without the
     * HFP feature gets WC1_NUM_PAGES (3) even in the adt mode, because that check comes first.
     * Otherwise the adt mode with the install, available and mode flags all at 1 gets
     * ADT_NUM_PAGES (1), and every other case gets NUM_PAGES (4).
     */
    private static final int ADT_NUM_PAGES = 1;
    private static final int NUM_PAGES = 4;
    private static final int WC1_NUM_PAGES = 3;
    /**
     * Positions handled by instantiateItem; each selects one intro page layout, and any other
     * position keeps the generic layout inflated first.
     */
    private static final int PAGE_INDEX_1 = 0;
    private static final int PAGE_INDEX_2 = 1;
    private static final int PAGE_INDEX_3 = 2;
    private static final int PAGE_INDEX_4 = 3;

    private static final int MESSAGE_INTERVAL_ONCE = 0;
    private static final int MESSAGE_INTERVAL_10MINUTE = 1;
    private static final int MESSAGE_INTERVAL_20MINUTE = 2;
    private static final int NO_CONTACT = 0;

    private static final String AUTOMATIC_SENDING_INTERVAL = "automatic_sending_interval";
    private static final String CSC_KEY_FORCED_SHUTTERSOUND = "csc_pref_camera_forced_shuttersound_key";
    private static final int FORCED_SHUTTER_SOUND_OFF = 0;
    private static final int FORCED_SHUTTER_SOUND_ON = 1;

    /**
     * Package names for the partner modes. The two "_GEAR" names are stored under
     * PREF_EMERGENCY_PARTNER_APPID when that mode is chosen. PACKAGE_NAME_S1_SOLUTION is the
     * locally installed package whose presence loadSetting checks and whose launcher activity the
     * settings icon and the sign-up button open.
     */
    private static final String PACKAGE_NAME_ADT_SOLUTION_GEAR = "adt0000001.ADTPanicWeb";
    private static final String PACKAGE_NAME_S1_SOLUTION = "kr.co.s1.safeservice.gearmobile.alarm";
    private static final String PACKAGE_NAME_S1_SOLUTION_GEAR = "kr.co.s1.safeservice.gear";
    private static final String PACKAGE_NAME_SAFETY_ASSURANCE = "com.sec.android.app.safetyassurance";
    private static final String PACKAGE_NAME_VOICE_RECORDER = "com.samsung.voicememo-c1";

    /* User Setting field */

    private static final String PREF_ITEM_SAFETY_AGREEMENT_DIALOG_DO_NOT_AGAIN = "PrefSafetyAgreementsDoNotAgain";
    /**
     * Preference file name used in onStart to store the agreement flag as a boolean. The same flag
     * key is also kept as a stored int that setSOSdata, onClickSendHelp and initializeView read,
     * where 1 means the user has already agreed and 0 leads to the agreement screen.
     */
    private static final String PREF_SETTING = "PrefSettings";

    /* UI field */
    private String device_type;
    /**
     * Label beside the master switch. The paths that change mSettingSwitch set it to on_text or
     * off_text to match, since the switch itself does not update it.
     */
    private TextView mSwitchText;
    /**
     * Measuring-only text views: updatescreen reads their measured heights and keeps the larger
     * one in pagerMaxHeight to size the pager area.
     */
    private TextView mFaketext;
    private TextView mFaketext2;

    /**
     * Page indicator row of dots. The code indexes children 0 to 3 directly, so each such block
     * first checks getChildCount() >= 4. Hiding a dot with GONE keeps it counted, so that check
     * still passes on a device without HFP.
     */
    private LinearLayout mPageMark;

    /**
     * Prompt shown when the switch is turned on with no contacts. While it is showing,
     * initializeView, loadSetting and onResume keep the switch checked instead of turning it off,
     * and onDestroy dismisses it.
     */
    private CommonDialog mContactDialog;

    /**
     * Row listing the contact names, joined in onResume; tapping it goes through
     * onClickEmergencyContact to the contact editor.
     */
    private SettingDoubleTextItem mSosContact;

    private final CharSequence[] entryValues = {"0", "10", "20"};

    private static int mIntervalSelected;

    /**
     * Index of the lit indicator dot. onPageSelected sets it to the mapped dot, and the reset
     * blocks set it to 0, or to the last dot for right-to-left languages.
     */
    private int mPrevPosition = 0;
    private int mEmergencyContactDialogListNumber = 0;
    /**
     * Passed as the third argument of setListAdapter_left whenever a contact picker is filled.
     */
    private int mEmergencyContactDialogListNotSelect = 0;
    contactDialog mDialog = new contactDialog();

    /**
     * Host activity, captured in onCreateView and set to null in onDestroy; setSOSdata fetches
     * getActivity() again when it finds this null.
     */
    private Activity mContext = null;

    private HostManagerInterface mHostManagerInterface = null;
    /**
     * Settings object for the current device, fetched in onStart and, if still null, again in
     * sendSafetyOnOff. When it is not null its setSafety is called together with the "safety"
     * string setting.
     */
    private SettingsSetup mSettingsSetup = null;
    private String mDeviceName;
    private String mBTAddress;

    /**
     * The intro pager and its adapter. The adapter is created again whenever the partner mode
     * changes, because getCount reads the stored flags and a new adapter makes the pager ask for
     * the count again.
     */
    private CustomViewPagerSafety mPager = null;
    private PagerAdapter mPagerAdapter = null;


    /**
     * Master switch. Its listener is set to null around programmatic setChecked calls in
     * initializeView, loadSetting and onPause, so those changes do not reach onCheckedChanged and
     * setSOSdata.
     */
    private Switch mSettingSwitch = null;
    /**
     * Value of the "S1status" intent extra, read in onStart with "" as default. loadSetting
     * branches on "service_start", "install_available" and "service_stop"; the last resets it to
     * "", so a later loadSetting on this instance falls through to the installed-package check.
     */
    private String mS1status = null;
    /**
     * Value of the "SafetyAgree" extra read in onCreateView. When it equals "yes", ignoring case,
     * loadSetting and onResume show the switch as on; onClickSendhelpMessageWhenContactEmpty
     * clears it to "" so later passes no longer force the switch on.
     */
    private String mSafetyAgree = null;
    /**
     * Stored "sos_s1_service_available" value; loadSetting uses the S1 layout only for "1" or "3",
     * and treats a null read as "0".
     */
    private String mS1service = null;
    /**
     * Comma-joined contact names built in onResume for the sub text of mSosContact.
     */
    private String mSOSNameArray = null;
    /**
     * Cached copy of the stored "send_help_silent_call_pref". The values used here are "none",
     * "silent", "s1" and "adt"; each read replaces null with "none" before equalsIgnoreCase is
     * called on it.
     */
    private String safety_silent_call = null;
    /**
     * Int copy of the agreement flag; 0 sends setSOSdata to the agreement screen and leaves the
     * switch off.
     */
    private int SafetyAgree = 0;

    /**
     * Container around the master switch; a tap on it runs onClickSendHelp, which flips the
     * switch.
     */
    private RelativeLayout mSendhelpSwitchLayout = null;

    /**
     * Section that only setVisibilityS1Status makes visible; every other layout method hides it.
     */
    private LinearLayout mAdvancedFeature = null;

    /**
     * Section that only setVisibilityADTStatus makes visible; setVisibilityS1Status and
     * setVisibilitySOSStatus hide it, while setVisibilityDefaultStatus leaves it as it is.
     */
    private LinearLayout mADTFeature = null;

    /**
     * Radio rows. mSilentCall_None, mSilentCall_On and mS1partnerLayout act as one three-way
     * choice, and mADT_SOS with mSamsung_SOS as a two-way choice: each click handler checks its
     * own row and unchecks the others by hand, since they are separate views.
     */
    private SettingSingleTextWithRadioItem mSilentCall_None = null;
    private SettingSingleTextWithRadioItem mADT_SOS = null;
    private SettingSingleTextWithRadioItem mSamsung_SOS = null;
    private SettingDoubleTextWithRadioItem mSilentCall_On = null;
    /**
     * Switch-style rows for location sharing, the delay timer and the silent-call contact; their
     * click handlers flip the checked state themselves, and setVisibilityS1Status hides the
     * silent-call row.
     */
    private SettingDoubleTextWithSwitchItem mLocationLayout = null;
    private SettingDoubleTextWithSwitchItem mDelayTimerLayout = null;
    private SettingDoubleTextWithSwitchItem mSilentCallLayout = null;
    /**
     * Dividers shown and hidden together with the rows they follow, by the setVisibility methods
     * and the mode radio handlers.
     */
    private View mSilentCallDivider = null;
    private View mS1SilentCall_Divider = null;
    private View mLocationDivider = null;
    private View mContactlistDivider = null;
    private View mDelayTimerDivider = null;

    /**
     * One-shot flag: when it is 1, initializeView shows the no-contact toast in its not-enabled
     * branch and writes 0 back.
     */
    private static final String SHOW_POPUP_SOS_WILL_NOT_BE_SENT = "show_popup_sos_will_not_be_sent";


    private static final String KOREA_MCC_NUMBER = "450";
    private String deviceId = null;

    /**
     * Contact picker for the silent call. While it is non-null and showing, initializeView,
     * loadSetting and onResume keep the silent-call rows checked, so a refresh during the pick
     * does not undo the selection in progress; the cancel handlers and successful picks set it
     * back to null.
     */
    private CustomDialog mEmergencyContactDialog = null;
    /**
     * The adt sign-up or select notice built by loadSetting; a new one is built only when none is
     * showing.
     */
    private CommonDialog mADTDialog = null;

    /**
     * Reset to false at the start of initializeView and set true there when the contact picker is
     * still showing; setStatusSOSMenu then keeps the silent-call row checked in the "none" case.
     */
    public boolean isPopupDialog = false;
    /**
     * Set when switching on is blocked by a missing agreement or missing contacts; loadSetting
     * clears it after adding the rating count once the switch can turn on with contacts present.
     */
    private boolean mSwitchOnFlag = false;
    /**
     * Largest measured height of the two measuring text views seen so far; it only grows across
     * updatescreen calls.
     */
    private int pagerMaxHeight = 0;

    /**
     * *******************************************************************************
     * Models
     * *******************************************************************************
     */
    private static Boolean mGetVoiceRecording = false;


    /**
     * These lists are public and static, so all instances share them, and entries stay until some
     * code clears them. They are parallel: index i of one matches index i of the other, because
     * the contact dialog returns one index (msg.what) and both lists are read with it.
     * queryEmergencyContactInfo refills them.
     */
    public static ArrayList<String> sContactName = new ArrayList<String>();
    public static ArrayList<String> sContactNumber = new ArrayList<String>();
    /**
     * Watches the system setting named by SEND_DUAL_CAPTURED_IMAGE. initializeView unregisters and
     * then registers it, so repeated runs keep one registration, and onDestroy unregisters it; on
     * a change it only reads the stored value and logs it.
     */
    private final ContentObserver mSafetyStatusObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean statusChange) {
            int mObservedSafetyStatus = -1;

            try {
                // Stays -1 if the read throws, so the log below shows the failed case.
                mObservedSafetyStatus = HostManagerUtils.getDBInt(mContext, SEND_DUAL_CAPTURED_IMAGE, 0);
                Log.d(TAG, "Observed SafetyDeclared status : " + mObservedSafetyStatus);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.d(TAG, "safetyStatusObserver ::  " + mObservedSafetyStatus);
            super.onChange(statusChange);
        }
    };

    /**
     * Handler passed to setADTCheckListenerListener in onStart. For the solution-info message it
     * stores the reported install and available flags when the solution name is "adt" in any case,
     * then reruns initializeView so loadSetting and the pager recompute from the new flags;
     * onDestroy sets the field to null.
     */
    private Handler mSafetyHandler = new Handler() {
        @Override
        public void handleMessage(Message msgData) {
            Log.d(TAG, "mSafetyHandler StartHandler");
            String sos_Solution;
            int sos_solutioninfo_install = 0;
            int sos_solutioninfo_available = 0;
            // 7051: SOS solution info reported by the watch
            if (msgData.what == GlobalConst.JSON_MESSAGE_SAFETY_ADT_AVAILABLE_GEAR_RESPONSE) {
                Bundle mData = new Bundle();
                mData = msgData.getData();
                // Missing int keys default to 0, which loadSetting reads as not installed or not
                // available.
                sos_Solution = mData.getString("Solution_name");
                sos_solutioninfo_install = mData.getInt("Solution_info_install", 0);
                sos_solutioninfo_available = mData.getInt("Solution_info_available", 0);

                Log.d(TAG, "SOS_Solution :: " + sos_Solution + "Solutioninfo_install :: "
                    + sos_solutioninfo_install + "Solutioninfo_available" + sos_solutioninfo_available);

                // A detached fragment has no context; returning here skips both the writes and
                // initializeView, which looks up views through getActivity().
                if (getContext() == null || getContext().getContentResolver() == null) {
                    return;
                }

                // Only an "adt" answer updates the flags; any other name still reruns
                // initializeView with the flags already stored.
                if ((sos_Solution != null) && (sos_Solution.equalsIgnoreCase("adt"))) {
                    HostManagerUtils.putDBInt(mContext, "send_help_adt_available_pref",
                        sos_solutioninfo_available);
                    HostManagerUtils.putDBInt(mContext, "send_help_adt_install_pref",
                        sos_solutioninfo_install);
                }
                initializeView();
            }
            super.handleMessage(msgData);
        }
    };
    /**
     * Keys for the contact picked for the silent call and for the partner app id. The partner id
     * holds a package name in the s1 and adt modes and "" otherwise, and it is rewritten on each
     * mode change.
     */
    private static final String PREF_EMERGENCY_CALL_NUMBER = "send_help_emergency_contact_number_pref";
    private static final String PREF_EMERGENCY_CALL_NAME = "send_help_emergency_contact_name_pref";
    private static final String PREF_EMERGENCY_PARTNER_APPID = "send_help_emergency_partner_appid_pref";

    private SettingSingleTextWithRadioItem mS1partnerLayout = null;

    /**
     * SEND_VOCREC is read into mGetVoiceRecording by loadSetting, and SEND_DUAL_CAPTURED_IMAGE
     * sets "safety_cam_disable" to its inverse there. The last two keys mirror the master switch
     * as 1 or 0 in onResume and setSOSdata.
     */
    private static final String SEND_VOCREC = "send_vocrec";
    private static final String SEND_DUAL_CAPTURED_IMAGE = "send_dual_captured_image";
    private static final String USER_AGREE_TO_USE_LOCATION_SERVICE = "user_agree_to_use_location_service";
    private static final String SEND_B_EMERGENCY_MESSAGE = "send_b_emergency_message";

    /**
     * Set to 0 when the switch is forced off or the prompt is raised for lack of contacts.
     */
    private static int mSendHelpPrefShared;

    @Override protected void customizeActionBar() {
        mActionBarHelper.setActionBarTitle(R.string.setting_safety_list);
    }

    /**
     * Only captures the activity, reads the device name for the log and the "SafetyAgree" extra,
     * and inflates the layout. Views are looked up later in initializeView through
     * getActivity().findViewById, so they are found only once this view is attached to the
     * activity.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.i(TAG, "onCreateView()");

        mContext = getActivity();

        mContext.setTitle(mContext.getString(R.string.setting_safety_list));

        // The address is used only to look up the device name for the log.
        mBTAddress = HostManagerUtils.getCurrentDeviceID(mContext);
        mDeviceName = HostManagerUtils.getBTName(mBTAddress);

        Log.d(TAG, "mDeviceName : " + mDeviceName);


        Intent mSafetyIntent = mContext.getIntent();
        Bundle safetyInfo = mSafetyIntent.getExtras();
        Log.d(TAG, "getActivity().getIntent() : " + mSafetyIntent);
        Log.d(TAG, "switchOnFlag : " + mSwitchOnFlag);
        // getString with a default returns "" when the extra is absent, so later equalsIgnoreCase
        // calls on mSafetyAgree do not meet null from this read.
        mSafetyAgree = safetyInfo.getString("SafetyAgree", "");
        Log.d(TAG, "mSafetyAgree " + mSafetyAgree);

        View rootView = inflater.inflate(R.layout.activity_settings_send_help_message_gears3, container, false);

        return rootView;
    }

    /**
     * Builds the whole screen state. It runs from onStart and again from mSafetyHandler, so each
     * run looks up the views again and replaces every listener rather than adding more. It ends in
     * loadSetting, except when there are no contacts, the switch is on and the adt mode flag is 0,
     * where it turns the switch off and returns early.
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
        // The silent-call row starts enabled here; setVisibilityMenu later sets its enabled state
        // from the switch.
        this.mSilentCallLayout.setEnabled(true);
        this.mSilentCallLayout.setFocusable(false);
        this.mSosContact.setFocusable(true);
        // The settings icon inside the S1 partner row opens the partner app directly, without
        // changing the stored mode.
        this.mS1partnerLayout.findViewById(R.id.application_setting).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the partner app's launcher activity through an explicit component.
                ComponentName componentName = new ComponentName(PACKAGE_NAME_S1_SOLUTION, "kr.co.s1.safeservice.gearmobile.alarm.act.SplashActivity");
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setComponent(componentName);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                HMSettingSendHelpMessage_Solis.this.startActivity(intent);
            }
        });
        this.mADT_SOS.findViewById(R.id.application_setting).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.adtcanopyportal.com"));
                // If no activity can handle the view intent, the failure is only logged.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    HMSettingSendHelpMessage_Solis.this.startActivity(intent);
                } catch (Exception e) {
                    Log.d(HMSettingSendHelpMessage_Solis.TAG, "exception : " + e);
                }
            }
        });
        // None choice: clears the other two radios, stores "none" in both stores, empties the
        // partner id and restores the default sub text on mSilentCall_On. It then runs setSOSdata
        // with the current switch state, so the change reaches sendSafetyOnOff when the agreement
        // and contact checks allow it.
        this.mSilentCall_None.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                HMSettingSendHelpMessage_Solis.this.mSilentCall_None.setChecked(true);
                HMSettingSendHelpMessage_Solis.this.mSilentCall_On.setChecked(false);
                HMSettingSendHelpMessage_Solis.this.mS1partnerLayout.setChecked(false);
                HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(HMSettingSendHelpMessage_Solis.this.mContext), "bnr_hm_shared_preference", "send_help_silent_call_pref", "none");
                HostManagerUtils.putDBString(HMSettingSendHelpMessage_Solis.this.mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref", "none");
                HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(HMSettingSendHelpMessage_Solis.this.mContext), "bnr_hm_shared_preference", PREF_EMERGENCY_PARTNER_APPID, "");
                HMSettingSendHelpMessage_Solis.this.mSilentCall_On.setSubText(R.string.sos_silent_call_sub);
                HMSettingSendHelpMessage_Solis.this.setSOSdata(HMSettingSendHelpMessage_Solis.this.mSettingSwitch.isChecked());
            }
        });
        // Silent choice: the radios are switched to silent before the user picks anyone.
        // Cancelling the picker reverts to None and stores "none"; a pick stores the number, the
        // name and "silent".
        this.mSilentCall_On.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                HMSettingSendHelpMessage_Solis.this.mSilentCall_None.setChecked(false);
                HMSettingSendHelpMessage_Solis.this.mSilentCall_On.setChecked(true);
                HMSettingSendHelpMessage_Solis.this.mS1partnerLayout.setChecked(false);
                // A new CustomDialog is built on each click; the field holds it so the refresh
                // paths can tell that a pick is in progress.
                HMSettingSendHelpMessage_Solis.this.mEmergencyContactDialog = new CustomDialog(HMSettingSendHelpMessage_Solis.this.getActivity(), 7);
                HMSettingSendHelpMessage_Solis.this.mEmergencyContactDialog.setCanceledOnTouchOutside(false);
                HMSettingSendHelpMessage_Solis.this.mEmergencyContactDialog.setTitleText(R.string.sos_silent_call);
                HMSettingSendHelpMessage_Solis.this.mEmergencyContactDialog.setCancelHandler(new Handler() {
                    @Override // android.os.Handler
                    public void handleMessage(Message msg) {
                        // Dismissed only when still showing and the activity is not finishing; the
                        // field is cleared either way.
                        if (HMSettingSendHelpMessage_Solis.this.mEmergencyContactDialog != null && HMSettingSendHelpMessage_Solis.this.mEmergencyContactDialog.isShowing() && !HMSettingSendHelpMessage_Solis.this.getActivity().isFinishing()) {
                            HMSettingSendHelpMessage_Solis.this.mEmergencyContactDialog.dismiss();
                        }
                        HMSettingSendHelpMessage_Solis.this.mEmergencyContactDialog = null;
                        HMSettingSendHelpMessage_Solis.this.mSilentCall_None.setChecked(true);
                        HMSettingSendHelpMessage_Solis.this.mSilentCall_On.setChecked(false);
                        HMSettingSendHelpMessage_Solis.this.mS1partnerLayout.setChecked(false);
                        HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(HMSettingSendHelpMessage_Solis.this.mContext), "bnr_hm_shared_preference", "send_help_silent_call_pref", "none");
                        HostManagerUtils.putDBString(HMSettingSendHelpMessage_Solis.this.mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref", "none");
                        HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(HMSettingSendHelpMessage_Solis.this.mContext), "bnr_hm_shared_preference", PREF_EMERGENCY_PARTNER_APPID, "");
                        HMSettingSendHelpMessage_Solis.this.setSOSdata(HMSettingSendHelpMessage_Solis.this.mSettingSwitch.isChecked());
                    }
                });
                HMSettingSendHelpMessage_Solis.this.mEmergencyContactDialog.setSingleSelectHandler(new Handler() {
                    @Override // android.os.Handler
                    public void handleMessage(Message msg) {
                        if (HMSettingSendHelpMessage_Solis.this.mEmergencyContactDialog != null && HMSettingSendHelpMessage_Solis.this.mEmergencyContactDialog.isShowing() && !HMSettingSendHelpMessage_Solis.this.getActivity().isFinishing()) {
                            HMSettingSendHelpMessage_Solis.this.mEmergencyContactDialog.dismiss();
                        }
                        HMSettingSendHelpMessage_Solis.sContactNumber.get(msg.what);
                        // msg.what is the picked row index, used on both parallel lists, so they
                        // must hold the same entries as when the picker was filled;
                        // queryEmergencyContactInfo clears and refills them.
                        HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(HMSettingSendHelpMessage_Solis.this.mContext), "bnr_hm_shared_preference", PREF_EMERGENCY_CALL_NUMBER, HMSettingSendHelpMessage_Solis.sContactNumber.get(msg.what));
                        HostManagerUtils.putDBString(HMSettingSendHelpMessage_Solis.this.mContext, "bnr_hm_shared_preference", PREF_EMERGENCY_CALL_NUMBER, HMSettingSendHelpMessage_Solis.sContactNumber.get(msg.what));
                        String name = HMSettingSendHelpMessage_Solis.sContactName.get(msg.what);
                        HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(HMSettingSendHelpMessage_Solis.this.mContext), "bnr_hm_shared_preference", PREF_EMERGENCY_CALL_NAME, name);
                        HostManagerUtils.putDBString(HMSettingSendHelpMessage_Solis.this.mContext, "bnr_hm_shared_preference", PREF_EMERGENCY_CALL_NAME, name);
                        // Both stores get "silent", and the partner id is emptied so no partner
                        // mode stays selected.
                        HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(HMSettingSendHelpMessage_Solis.this.mContext), "bnr_hm_shared_preference", "send_help_silent_call_pref", "silent");
                        HostManagerUtils.putDBString(HMSettingSendHelpMessage_Solis.this.mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref", "silent");
                        HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(HMSettingSendHelpMessage_Solis.this.mContext), "bnr_hm_shared_preference", PREF_EMERGENCY_PARTNER_APPID, "");
                        HMSettingSendHelpMessage_Solis.this.mSilentCall_On.setSubText(HMSettingSendHelpMessage_Solis.sContactName.get(msg.what));
                        HMSettingSendHelpMessage_Solis.this.mSilentCall_None.setChecked(false);
                        HMSettingSendHelpMessage_Solis.this.mSilentCall_On.setChecked(true);
                        HMSettingSendHelpMessage_Solis.this.mEmergencyContactDialog = null;
                        // Sends the new choice through setSOSdata with the current switch state.
                        HMSettingSendHelpMessage_Solis.this.setSOSdata(HMSettingSendHelpMessage_Solis.this.mSettingSwitch.isChecked());
                    }
                });
                // The list is attached after show() from the shared static lists, so the rows are
                // the names and numbers loaded by the last queryEmergencyContactInfo.
                HMSettingSendHelpMessage_Solis.this.mEmergencyContactDialog.show();
                HMSettingSendHelpMessage_Solis.this.mEmergencyContactDialog.setListAdapter_left(HMSettingSendHelpMessage_Solis.sContactName, HMSettingSendHelpMessage_Solis.sContactNumber, HMSettingSendHelpMessage_Solis.this.mEmergencyContactDialogListNotSelect);
            }
        });
        // Partner choice: the notice dialog is built, and the radio selection, the stored "s1" and
        // the partner package are applied right away in this handler, not from the dialog's
        // button.
        this.mS1partnerLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The notice dialog is non-cancelable, so the back key would not close it by
                // itself. The key listener dismisses it explicitly and
                // consumes the event.
                final CommonDialog commonDialog = new CommonDialog(HMSettingSendHelpMessage_Solis.this.mContext, 0, 0, 1);
                commonDialog.createDialog();
                commonDialog.setCancelable(false);
                commonDialog.setTitle(String.format(HMSettingSendHelpMessage_Solis.this.mContext.getString(R.string.samsung_apps_notice)));
                commonDialog.setMessage(String.format(HMSettingSendHelpMessage_Solis.this.mContext.getString(R.string.setting_safety_EULA_27)));
                commonDialog.setTextToOkBtn(String.format(HMSettingSendHelpMessage_Solis.this.mContext.getString(R.string.setting_safety_confirm)));
                commonDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode != KeyEvent.KEYCODE_BACK) {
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
                HMSettingSendHelpMessage_Solis.this.mSilentCall_None.setChecked(false);
                HMSettingSendHelpMessage_Solis.this.mSilentCall_On.setChecked(false);
                HMSettingSendHelpMessage_Solis.this.mS1partnerLayout.setChecked(true);
                HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(HMSettingSendHelpMessage_Solis.this.mContext), "bnr_hm_shared_preference", "send_help_silent_call_pref", "s1");
                HostManagerUtils.putDBString(HMSettingSendHelpMessage_Solis.this.mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref", "s1");
                // The partner id becomes the S1 gear package name, and setSOSdata below sends the
                // state.
                HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(HMSettingSendHelpMessage_Solis.this.mContext), "bnr_hm_shared_preference", PREF_EMERGENCY_PARTNER_APPID, PACKAGE_NAME_S1_SOLUTION_GEAR);
                HMSettingSendHelpMessage_Solis.this.mSilentCall_On.setSubText(R.string.sos_silent_call_sub);
                HMSettingSendHelpMessage_Solis.this.setSOSdata(HMSettingSendHelpMessage_Solis.this.mSettingSwitch.isChecked());
            }
        });
        // adt choice: hides the built-in mode rows, stores "adt" with the adt package as partner
        // id and mode flag 1, hides the indicator and rebuilds the adapter so getCount can return
        // the single adt page.
        this.mADT_SOS.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same non-cancelable notice pattern as the S1 row, with the adt message; its key
                // listener closes it on back.
                final CommonDialog commonDialog = new CommonDialog(HMSettingSendHelpMessage_Solis.this.mContext, 0, 0, 1);
                commonDialog.createDialog();
                commonDialog.setCancelable(false);
                commonDialog.setTitle(String.format(HMSettingSendHelpMessage_Solis.this.mContext.getString(R.string.samsung_apps_notice)));
                commonDialog.setMessage(String.format(HMSettingSendHelpMessage_Solis.this.mContext.getString(R.string.setting_safety_EULA_26)));
                commonDialog.setTextToOkBtn(String.format(HMSettingSendHelpMessage_Solis.this.mContext.getString(R.string.setting_safety_confirm)));
                commonDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode != KeyEvent.KEYCODE_BACK) {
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
                // In this mode the silent-call, location, contact and delay-timer rows and their
                // dividers are hidden.
                HMSettingSendHelpMessage_Solis.this.mSilentCallDivider.setVisibility(View.GONE);
                HMSettingSendHelpMessage_Solis.this.mLocationDivider.setVisibility(View.GONE);
                HMSettingSendHelpMessage_Solis.this.mLocationLayout.setVisibility(View.GONE);
                HMSettingSendHelpMessage_Solis.this.mSilentCallLayout.setVisibility(View.GONE);
                // This "none" write is followed by the "adt" write below, so "adt" is what remains
                // stored.
                HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(HMSettingSendHelpMessage_Solis.this.mContext), "bnr_hm_shared_preference", "send_help_silent_call_pref", "none");
                HostManagerUtils.putDBString(HMSettingSendHelpMessage_Solis.this.mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref", "none");
                HMSettingSendHelpMessage_Solis.this.mSosContact.setVisibility(View.GONE);
                HMSettingSendHelpMessage_Solis.this.mContactlistDivider.setVisibility(View.GONE);
                HMSettingSendHelpMessage_Solis.this.mDelayTimerLayout.setVisibility(View.GONE);
                HMSettingSendHelpMessage_Solis.this.mDelayTimerDivider.setVisibility(View.GONE);
                HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(HMSettingSendHelpMessage_Solis.this.mContext), "bnr_hm_shared_preference", "send_help_silent_call_pref", "adt");
                HostManagerUtils.putDBString(HMSettingSendHelpMessage_Solis.this.mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref", "adt");
                HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(HMSettingSendHelpMessage_Solis.this.mContext), "bnr_hm_shared_preference", PREF_EMERGENCY_PARTNER_APPID, PACKAGE_NAME_ADT_SOLUTION_GEAR);
                HostManagerUtils.putDBInt(HMSettingSendHelpMessage_Solis.this.mContext, "send_help_adt_mode_pref", 1);
                // Hidden while the adt mode is selected; the mSamsung_SOS handler shows it again.
                HMSettingSendHelpMessage_Solis.this.mPageMark.setVisibility(View.GONE);
                try {
                    // A fresh adapter makes the pager call getCount again with mode flag 1; with
                    // install and available also at 1 and HFP supported it returns ADT_NUM_PAGES.
                    // Failures are only logged.
                    HMSettingSendHelpMessage_Solis.this.mPagerAdapter = new HMSettingSendHelpMessageAdapter(HMSettingSendHelpMessage_Solis.this.getActivity());
                    HMSettingSendHelpMessage_Solis.this.mPager.setAdapter(HMSettingSendHelpMessage_Solis.this.mPagerAdapter);
                } catch (Exception e) {
                    Log.e(HMSettingSendHelpMessage_Solis.TAG, "Exception e = " + e);
                }
                HMSettingSendHelpMessage_Solis.this.setSOSdata(HMSettingSendHelpMessage_Solis.this.mSettingSwitch.isChecked());
            }
        });
        // Built-in choice: shows the rows the adt choice hid, except location, restores the silent
        // pref from the checked state of mSilentCallLayout, stores mode 0, lights the first dot,
        // shows the indicator and rebuilds the adapter.
        this.mSamsung_SOS.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                HMSettingSendHelpMessage_Solis.this.mADT_SOS.setChecked(false);
                HMSettingSendHelpMessage_Solis.this.mSamsung_SOS.setChecked(true);
                // This restores the rows hidden by the other mode, except the location row and its
                // divider, which stay GONE.
                HMSettingSendHelpMessage_Solis.this.mSilentCallDivider.setVisibility(View.VISIBLE);
                HMSettingSendHelpMessage_Solis.this.mLocationDivider.setVisibility(View.GONE);
                HMSettingSendHelpMessage_Solis.this.mLocationLayout.setVisibility(View.GONE);
                HMSettingSendHelpMessage_Solis.this.mSilentCallLayout.setVisibility(View.VISIBLE);
                HMSettingSendHelpMessage_Solis.this.mSosContact.setVisibility(View.VISIBLE);
                HMSettingSendHelpMessage_Solis.this.mContactlistDivider.setVisibility(View.VISIBLE);
                HMSettingSendHelpMessage_Solis.this.mDelayTimerLayout.setVisibility(View.VISIBLE);
                HMSettingSendHelpMessage_Solis.this.mDelayTimerDivider.setVisibility(View.VISIBLE);
                // The stored silent pref follows the row's current checked state; in both cases
                // the partner id is emptied.
                if (HMSettingSendHelpMessage_Solis.this.mSilentCallLayout.isChecked()) {
                    HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(HMSettingSendHelpMessage_Solis.this.mContext), "bnr_hm_shared_preference", "send_help_silent_call_pref", "silent");
                    HostManagerUtils.putDBString(HMSettingSendHelpMessage_Solis.this.mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref", "silent");
                    HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(HMSettingSendHelpMessage_Solis.this.mContext), "bnr_hm_shared_preference", PREF_EMERGENCY_PARTNER_APPID, "");
                } else {
                    HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(HMSettingSendHelpMessage_Solis.this.mContext), "bnr_hm_shared_preference", "send_help_silent_call_pref", "none");
                    HostManagerUtils.putDBString(HMSettingSendHelpMessage_Solis.this.mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref", "none");
                    HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(HMSettingSendHelpMessage_Solis.this.mContext), "bnr_hm_shared_preference", PREF_EMERGENCY_PARTNER_APPID, "");
                }
                // Mode 0 makes getCount return NUM_PAGES on a device with HFP.
                HostManagerUtils.putDBInt(HMSettingSendHelpMessage_Solis.this.mContext, "send_help_adt_mode_pref", 0);
                try {
                    if (HMSettingSendHelpMessage_Solis.this.mPageMark.getChildCount() >= 4) {
                        String currLocale = HMSettingSendHelpMessage_Solis.this.mContext.getResources().getConfiguration().locale.getLanguage();
                        // Right-to-left languages show the page indicator mirrored
                        if (currLocale.equalsIgnoreCase("iw") || currLocale.equalsIgnoreCase("ar") || currLocale.equalsIgnoreCase("ur")) {
                            // Worked case with four dots in a right-to-left language: the first
                            // page maps to dot 3, so mPrevPosition becomes 3 and dot 3 is lit.
                            HMSettingSendHelpMessage_Solis.this.mPrevPosition = HMSettingSendHelpMessage_Solis.this.mPageMark.getChildCount() - 1;
                            HMSettingSendHelpMessage_Solis.this.mPageMark.getChildAt(2).setBackgroundResource(R.drawable.gm_page_indicator_off);
                            HMSettingSendHelpMessage_Solis.this.mPageMark.getChildAt(1).setBackgroundResource(R.drawable.gm_page_indicator_off);
                            HMSettingSendHelpMessage_Solis.this.mPageMark.getChildAt(0).setBackgroundResource(R.drawable.gm_page_indicator_off);
                            HMSettingSendHelpMessage_Solis.this.mPageMark.getChildAt(3).setBackgroundResource(R.drawable.gm_page_indicator_on);
                        } else {
                            // Left-to-right case: page 0 maps to dot 0.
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
                HMSettingSendHelpMessage_Solis.this.mPageMark.setVisibility(View.VISIBLE);
                // Rebuilt so the pager leaves the single-page count.
                try {
                    HMSettingSendHelpMessage_Solis.this.mPagerAdapter = new HMSettingSendHelpMessageAdapter(HMSettingSendHelpMessage_Solis.this.getActivity());
                    HMSettingSendHelpMessage_Solis.this.mPager.setAdapter(HMSettingSendHelpMessage_Solis.this.mPagerAdapter);
                } catch (Exception e) {
                    Log.e(HMSettingSendHelpMessage_Solis.TAG, "Exception e = " + e);
                }
                HMSettingSendHelpMessage_Solis.this.setSOSdata(HMSettingSendHelpMessage_Solis.this.mSettingSwitch.isChecked());
            }
        });
        // Exceptions from the permission check or navigation are logged instead of reaching the
        // click dispatcher.
        this.mSosContact.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    HMSettingSendHelpMessage_Solis.this.onClickEmergencyContact(v);
                } catch (Exception e) {
                    Log.e(HMSettingSendHelpMessage_Solis.TAG, "Exception e = " + e);
                }
            }
        });
        // Looked up here, after the handlers above that use it; those handlers read the field only
        // when clicked, by which time it is set.
        this.mLocationLayout = (SettingDoubleTextWithSwitchItem) getActivity().findViewById(R.id.SettingLocationSharing);
        this.mLocationLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                HMSettingSendHelpMessage_Solis.this.onClickLocationLayout();
            }
        });
        this.mDelayTimerLayout = (SettingDoubleTextWithSwitchItem) getActivity().findViewById(R.id.SettingDelayTimer);
        // Only a stored 1 shows the timer as on; any other value, including the default 0, shows
        // it off.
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
        // When the picker from an earlier run is still showing, the silent-call rows stay checked
        // so the rerun does not undo the pick in progress.
        if (this.mEmergencyContactDialog != null && this.mEmergencyContactDialog.isShowing()) {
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
        // Shows the settings icon on both partner rows, whose clicks are wired above.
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
        // A no-contacts prompt still showing keeps the switch and its label on.
        if (this.mContactDialog != null && this.mContactDialog.isShowing()) {
            Log.d(TAG, "onStart :: ContactDialog != null && mContactDialog.isShowing()");
            this.mSettingSwitch.setChecked(true);
            this.mSwitchText.setText(R.string.on_text);
        }
        this.mSettingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override // android.widget.CompoundButton.OnCheckedChangeListener
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                HMSettingSendHelpMessage_Solis.this.onChangeSendHelpSwitch();
            }
        });
        // Removing first keeps a single registration when initializeView runs again; passing true
        // also delivers changes for descendant URIs.
        getActivity().getContentResolver().unregisterContentObserver(this.mSafetyStatusObserver);
        getActivity().getContentResolver().registerContentObserver(Settings.System.getUriFor(SEND_DUAL_CAPTURED_IMAGE), true, this.mSafetyStatusObserver);
        // A stored "safety_enable" of 1 selects the branch that turns the switch on from the
        // contact count.
        boolean isSupportedSendHelpMessage = HostManagerUtils.getDBInt(this.mContext, "safety_enable", 0) == 1;
        Log.d(TAG, "isSupportedSendHelpMessage : " + isSupportedSendHelpMessage);
        this.mPager = (CustomViewPagerSafety) getActivity().findViewById(R.id.pager);
        this.mPageMark = (LinearLayout) getActivity().findViewById(R.id.indicatorlayout);
        String currLocale = this.mContext.getResources().getConfiguration().locale.getLanguage();
        // Without HFP support the last page (first in right-to-left layouts) is hidden
        if (!Utilities.isSupportFeatureWearable(HostManagerUtils.getCurrentDeviceID(this.mContext), GlobalConst.DEVICE_FEATURE_WEARABLE_HFP)) {
            if (currLocale.equalsIgnoreCase("iw") || currLocale.equalsIgnoreCase("ar") || currLocale.equalsIgnoreCase("ur")) {
                // getChildCount still counts the hidden dot, so the >= 4 checks elsewhere keep
                // passing and index 3 still exists.
                this.mPageMark.getChildAt(0).setVisibility(View.GONE);
            } else {
                this.mPageMark.getChildAt(this.mPageMark.getChildCount() - 1).setVisibility(View.GONE);
            }
        }
        int ADTInstallFlag = HostManagerUtils.getDBInt(this.mContext, "send_help_adt_install_pref", 0);
        int ADTAvailableFlag = HostManagerUtils.getDBInt(this.mContext, "send_help_adt_available_pref", 0);
        int ADTModeFlag = HostManagerUtils.getDBInt(this.mContext, "send_help_adt_mode_pref", 0);
        // All three flags at 1 make the adapter return one page on a device with HFP, so the dots
        // are hidden.
        if (ADTModeFlag == 1 && ADTAvailableFlag == 1 && ADTInstallFlag == 1) {
            this.mPageMark.setVisibility(View.GONE);
        }
        // The adapter reads the same flags in getCount; if building it throws, setAdapter is
        // skipped and the error logged.
        try {
            HMSettingSendHelpMessageAdapter adapter = new HMSettingSendHelpMessageAdapter(getActivity());
            this.mPagerAdapter = adapter;
            this.mPager.setAdapter(adapter);
        } catch (Exception e) {
            Log.e(TAG, "Exception e = " + e);
        }
        this.mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
            public void onPageSelected(int position) {
                Log.d(HMSettingSendHelpMessage_Solis.TAG, "mPrevPosition : " + HMSettingSendHelpMessage_Solis.this.mPrevPosition);
                Log.d(HMSettingSendHelpMessage_Solis.TAG, "selected_page : " + position);
                String currLocale = HMSettingSendHelpMessage_Solis.this.mContext.getResources().getConfiguration().locale.getLanguage();
                // Right-to-left languages count dots from the end: with four dots, page 1 lights
                // dot 4 - 1 - 1 = 2; otherwise page 1 lights dot 1.
                int indicatorPosition = (currLocale.equalsIgnoreCase("iw") || currLocale.equalsIgnoreCase("ar") || currLocale.equalsIgnoreCase("ur")) ? (HMSettingSendHelpMessage_Solis.this.mPageMark.getChildCount() - 1) - position : position;
                try {
                    // All four dots are cleared before the mapped one is lit, so one dot is on
                    // afterwards.
                    if (HMSettingSendHelpMessage_Solis.this.mPageMark.getChildCount() >= 4) {
                        HMSettingSendHelpMessage_Solis.this.mPageMark.getChildAt(2).setBackgroundResource(R.drawable.gm_page_indicator_off);
                        HMSettingSendHelpMessage_Solis.this.mPageMark.getChildAt(1).setBackgroundResource(R.drawable.gm_page_indicator_off);
                        HMSettingSendHelpMessage_Solis.this.mPageMark.getChildAt(0).setBackgroundResource(R.drawable.gm_page_indicator_off);
                        HMSettingSendHelpMessage_Solis.this.mPageMark.getChildAt(3).setBackgroundResource(R.drawable.gm_page_indicator_off);
                        HMSettingSendHelpMessage_Solis.this.mPageMark.getChildAt(indicatorPosition).setBackgroundResource(R.drawable.gm_page_indicator_on);
                        HMSettingSendHelpMessage_Solis.this.mPrevPosition = indicatorPosition;
                    }
                } catch (Exception e) {
                    Log.d(HMSettingSendHelpMessage_Solis.TAG, "Exception : " + e);
                }
            }

            @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // The listener is removed so setChecked below does not run setSOSdata; in both branches
        // the fragment itself becomes the listener afterwards.
        if (isSupportedSendHelpMessage) {
            this.mSettingSwitch.setOnCheckedChangeListener(null);
            // With safety enabled, the switch turns on only when at least one contact id is
            // stored; otherwise it is left as it was.
            if (queryEmergencyContactSize(this.mContext) != 0) {
                this.mSettingSwitch.setChecked(true);
                setVisibilityMenu(true);
                this.mSwitchText.setText(R.string.on_text);
            }
            this.mSettingSwitch.setOnCheckedChangeListener(this);
        } else {
            // Feature not enabled: if the agreement is recorded, the switch is shown off and the
            // rows are disabled.
            this.SafetyAgree = HostManagerUtils.getDBInt(this.mContext, PREF_ITEM_SAFETY_AGREEMENT_DIALOG_DO_NOT_AGAIN, 0);
            if (this.SafetyAgree == 1) {
                this.mSettingSwitch.setChecked(false);
                setVisibilityMenu(false);
            }
            this.mSettingSwitch.setOnCheckedChangeListener(this);
            // One-shot notice. The flag is reset to 0 right after the toast, so it shows only
            // once.
            int checkContact = HostManagerUtils.getDBInt(this.mContext, SHOW_POPUP_SOS_WILL_NOT_BE_SENT, 0);
            Log.d(TAG, "mSOSToast :: " + checkContact);
            if (checkContact == 1) {
                Toast.makeText(getActivity(), getString(R.string.setting_safety_no_contact_toast), Toast.LENGTH_LONG).show();
                HostManagerUtils.putDBInt(this.mContext, SHOW_POPUP_SOS_WILL_NOT_BE_SENT, 0);
            }
        }
        // No contact, switch on and not in adt mode: the switch is forced off, "safety_enable"
        // stored as 0, and the method returns before loadSetting, so no layout mode or device
        // message is produced in that case.
        int ADTModeFlag2 = HostManagerUtils.getDBInt(this.mContext, "send_help_adt_mode_pref", 0);
        if (queryEmergencyContactSize(this.mContext) == 0 && this.mSettingSwitch.isChecked() && ADTModeFlag2 == 0) {
            Log.d(TAG, "Primary contact is Empty. move to Primary page");
            this.mSettingSwitch.setChecked(false);
            HostManagerUtils.putDBInt(this.mContext, "safety_enable", 0);
            mSendHelpPrefShared = 0;
            return;
        }
        Log.d(TAG, "Primary contact is Exist. move to Sendhelp Page");
        // The label matches the switch before loadSetting recomputes the rest.
        if (this.mSettingSwitch.isChecked()) {
            this.mSwitchText.setText(R.string.on_text);
        } else {
            this.mSwitchText.setText(R.string.off_text);
        }
        // Sets the switch, the silent-call state and the partner layout from stored values and
        // sends them to the device.
        loadSetting();
    }

    /**
     * Prepares data before initializeView: reads the "S1status" extra, asks the host for adt
     * solution info and registers mSafetyHandler for the reply, copies an agreed "send_help_pref"
     * into the agreement flag, and refills the contact lists, which loadSetting and the pickers
     * read.
     */
    @Override
    public void onStart() {

        Log.i(TAG, "onStart()");

        super.onStart();

        Intent intent = getActivity().getIntent();
        Bundle extras = intent.getExtras();
        Log.d(TAG, "getActivity().getIntent() : " + intent);
        Log.d(TAG, "switchOnFlag : " + mSwitchOnFlag);

        // The "" default keeps mS1status non-null for the equalsIgnoreCase checks in loadSetting.
        mS1status = extras.getString("S1status", "");
        Log.d(TAG, "mS1Available " + mS1status);
        Log.d(TAG, "mSafetyAgree " + mSafetyAgree);

        mHostManagerInterface = HostManagerInterface.getInstance();

        deviceId = HostManagerUtils.getCurrentDeviceID(mContext);
        if (mHostManagerInterface != null) {
            try {
                // A null pointer from the host calls is caught so the screen still builds;
                // mSettingsSetup can stay null, and sendSafetyOnOff tries to fetch it again.
                mSettingsSetup = mHostManagerInterface.getSettingsSetup(deviceId);
                mHostManagerInterface.getSOSInfo(deviceId, "adt");
                // mSafetyHandler handles the solution-info message and reruns initializeView with
                // the flags it stores.
                mHostManagerInterface.setADTCheckListenerListener(mSafetyHandler);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        device_type = HostManagerUtils.getDBString(mContext, "last_connnected_device_type", "");

        String mSendhelpAgreeValue;

        // A stored "send_help_pref" of "1", in any case, records the agreement as a boolean
        // preference and as a stored int 1, so setSOSdata skips the agreement screen.
        mSendhelpAgreeValue = HostManagerInterface.getInstance().getPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(mContext), "bnr_hm_shared_preference", "send_help_pref");
        if ((mSendhelpAgreeValue != null) && mSendhelpAgreeValue.equalsIgnoreCase("1")) {
            mHostManagerInterface.setPreferenceBooleanWithFilename(
                    HostManagerUtils.getCurrentDeviceID(mContext), PREF_SETTING, PREF_ITEM_SAFETY_AGREEMENT_DIALOG_DO_NOT_AGAIN, true);
            HostManagerUtils.putDBInt(mContext, PREF_ITEM_SAFETY_AGREEMENT_DIALOG_DO_NOT_AGAIN, 1);
        }

        // Refilled before initializeView because loadSetting checks sContactName.size() and the
        // pickers index into these lists.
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
            // Same dot reset as in the mSamsung_SOS handler; the size check protects the fixed
            // indexes 0 to 3.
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

        // Becomes true only when the stored silent-call name matches a current contact and a
        // silent row is checked; if it stays false while the pref is "silent", the silent call is
        // reset to "none" below.
        boolean isAvailableCallNumber = false;

        String SOSCallName = HostManagerUtils.getDBString(mContext, PREF_EMERGENCY_CALL_NAME, null);

        if (sContactName.size() > 0) {
            Log.d(TAG, "SOSCallName : " + SOSCallName);
            for (int i = 0; i < sContactName.size(); i++) {
                Log.d(TAG, "SOSname : " + sContactName.get(i));
                // Names are compared ignoring case; a contact renamed or removed since the pick no
                // longer matches.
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
                // Worked example: names A, B and C give "A, B, C".
                if (i == 0) {
                    mSOSNameArray = sContactName.get(i);
                } else {
                    mSOSNameArray = mSOSNameArray + ", " + sContactName.get(i);
                }
            }
            mSosContact.setSubText(mSOSNameArray);

            // Switch order: a stored "safety_enable" of 1 wins, then a showing no-contacts prompt,
            // then a "yes" SafetyAgree extra; otherwise the switch goes off with the rows
            // disabled.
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
            // With no contacts the switch is left unchanged here; setSOSdata below still applies
            // the agreement and contact checks.
            mSosContact.setSubText(getResources().getString(R.string.settings_emergency_contact_not_added));
        }

        safety_silent_call = HostManagerUtils.getDBString(mContext, "send_help_silent_call_pref", "none");
        if (safety_silent_call == null) {
            safety_silent_call = "none";
        }


        // Silent pref with no matching contact: both stores are reset to "none" and the partner id
        // emptied, but a showing picker keeps the silent rows checked.
        if (!isAvailableCallNumber && safety_silent_call.equalsIgnoreCase("silent")) {
            Log.d(TAG, "isAvailableCallNumber :: " + isAvailableCallNumber);
            mSilentCallLayout.setChecked(false);
            mSilentCallLayout.setSubText(R.string.sos_silent_call_sub);
            HostManagerInterface.getInstance().setPreferenceWithFilename(
                    HostManagerUtils.getCurrentDeviceID(mContext), "bnr_hm_shared_preference", "send_help_silent_call_pref", "none");
            HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref", "none");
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
                    PREF_EMERGENCY_PARTNER_APPID, "");
        }

        // The mirror keys follow the switch; setSOSdata below writes them again for its own case.
        if (mSettingSwitch.isChecked()) {
            HostManagerUtils.putDBInt(mContext, USER_AGREE_TO_USE_LOCATION_SERVICE, 1);
            HostManagerUtils.putDBInt(mContext, SEND_B_EMERGENCY_MESSAGE, 1);
        } else {
            HostManagerUtils.putDBInt(mContext, USER_AGREE_TO_USE_LOCATION_SERVICE, 0);
            HostManagerUtils.putDBInt(mContext, SEND_B_EMERGENCY_MESSAGE, 0);
        }

        setVisibilityMenu(mSettingSwitch.isChecked());
        // update SOS mode to match the switch state
        setSOSdata(mSettingSwitch.isChecked());
        // Reattached because onPause removes it.
        mSettingSwitch.setOnCheckedChangeListener(this);

        // Link the focus order between the pager, the contact item and the first visible item below it

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // These focus links run 300 ms after onResume through a Handler on the calling
                // thread's looper; if the silent row is visible it links up to the contact row, if
                // it is GONE the delay-timer row does instead.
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

    /**
     * Detached so setChecked calls while paused, including the one in onDestroy, do not reach
     * setSOSdata and send an off state to the device.
     */
    @Override
    public void onPause() {
        Log.i(TAG,"onPause()");
        super.onPause();
        mSettingSwitch.setOnCheckedChangeListener(null);
    }

    @Override
    public void onDestroy() {
        Log.i(TAG,"onDestroy()");
        // The observer is removed while mContext is still set; mContext is set to null right
        // after.
        if (mContext != null) {
            mContext.getContentResolver().unregisterContentObserver(mSafetyStatusObserver);
        }
        mContext = null;

        // With the listener already removed in onPause, this only changes the switch view.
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

    /**
     * Receives switch changes once the fragment is the listener, so each change, by tap or by
     * code, goes through setSOSdata.
     */
    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        setSOSdata(isChecked);
    }

    /**
     * Builds the no-contacts prompt unless one is already showing. It clears mSafetyAgree so that
     * extra no longer forces the switch on. Back and Cancel turn the switch off, disable the rows
     * and drop the dialog, while OK stores "send_help_pref" and "safety_enable" as enabled and
     * opens the contact editor.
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
                    // Enabled is stored before any contact exists; if none is added, the seton
                    // branch of loadSetting stores it as 0 again and sends off.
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

    /**
     * Derives the screen from stored values in two parts. First the switch: "safety_enable" 1 with
     * contacts turns it on and sends on; otherwise off is stored and sent, though a showing prompt
     * or a "yes" extra still shows it on. Then the layout: adt install picks the adt or built-in
     * rows, the S1 status extra picks the S1 rows or the expiry notice, an installed S1 package
     * picks by stored service value, and anything else gets the built-in rows.
     */
    private void loadSetting() {
        Log.i(TAG, "loadSetting()");

        // Detached until the switch part is done, so its setChecked calls do not run setSOSdata.
        mSettingSwitch.setOnCheckedChangeListener(null);
        deviceId = HostManagerUtils.getCurrentDeviceID(mContext);

        int seton = HostManagerUtils.getDBInt(mContext, "safety_enable", 0);
        Log.d(TAG,"SendhelpActivity_message sharedprefer on/off : "+seton);
        int getVoiceRecording = HostManagerUtils.getDBInt(mContext, SEND_VOCREC, 0);
        Log.d(TAG,"loadsetting getVoiceRecording : "+getVoiceRecording);
        // checkSupportVoiceRecording, called just below, sets this back to false and stores 0, so
        // the sendSafetyOnOff calls in this method pass false and send "1" as the record value.
        mGetVoiceRecording = getVoiceRecording == 1;

        int getSendPicture = HostManagerUtils.getDBInt(mContext, SEND_DUAL_CAPTURED_IMAGE, 0);
        Log.d(TAG,"loadsetting getSendPicture : "+getSendPicture);
        // "safety_cam_disable" is stored as the inverse: a send-picture value of 1 stores 0,
        // anything else stores 1.
        if(getSendPicture == 1){
            HostManagerUtils.putDBInt(mContext, "safety_cam_disable", 0);
        } else {
            HostManagerUtils.putDBInt(mContext, "safety_cam_disable", 1);
        }

        int getSendPictureDisable = HostManagerUtils.getDBInt(mContext, "safety_cam_disable", 1);
        Log.d(TAG,"Safety Disable on/off : "+getSendPictureDisable);

        checkSupportVoiceRecording();
        if (seton == 1){
            if(queryEmergencyContactSize(mContext) != 0 ) {
                mSettingSwitch.setChecked(true);
                setVisibilityMenu(true);
                mSwitchText.setText(R.string.on_text);
                // The flag set by setSOSdata is consumed here once the switch can turn on, so the
                // rating count and log happen once per blocked attempt.
                if (mSwitchOnFlag){
                    Log.d(TAG,"AppRatingSettings1");
                    AppRatingSettings.addCount(mContext, 2, true);
                    HostManagerUtils.sendGSIMlogWithValue(mContext, "S010", 1000);
                    mSwitchOnFlag = false;
                }
                sendSafetyOnOff(true , mGetVoiceRecording);
            } else {
                // "safety_enable" was 1 but no contact id is stored, so enablement is revoked in
                // both stores and off is sent.
                mHostManagerInterface.updatePreference(HostManagerUtils.getCurrentDeviceID(mContext), "send_help_pref", String.valueOf(0) );
                HostManagerUtils.putDBInt(mContext,"safety_enable", 0);
                sendSafetyOnOff(false ,mGetVoiceRecording);
            }
        } else {
            // Feature stored as off. A showing prompt or a "yes" extra still shows the switch as
            // on, but the lines after this block store and send off in each case of this branch.
            if (mContactDialog != null && mContactDialog.isShowing()) {
                mSettingSwitch.setChecked(true);
                mSwitchText.setText(R.string.on_text);
            } else if (mSafetyAgree != null && mSafetyAgree.equalsIgnoreCase("yes")) {
                mSettingSwitch.setChecked(true);
                mSwitchText.setText(R.string.on_text);
                if (sContactName.size() > 0) {
                    Log.d(TAG,"AppRatingSettings2");
                    AppRatingSettings.addCount(mContext, 2, true);
                    HostManagerUtils.sendGSIMlogWithValue(mContext, "S010", 1000);
                    mSwitchOnFlag = false;
                } else {
                    // Agreed through the extra but no contact names loaded: the prompt asks the
                    // user to add one.
                    onClickSendhelpMessageWhenContactEmpty();
                }
            } else {
                mSettingSwitch.setChecked(false);
                setVisibilityMenu(false);
                mSwitchText.setText(R.string.off_text);
            }

            HostManagerInterface.getInstance().updatePreference(HostManagerUtils.getCurrentDeviceID(mContext),
                    "send_help_pref", String.valueOf(0) );
            HostManagerUtils.putDBInt(mContext, "safety_enable", 0);
            Log.d(TAG, "Call sendSafetyOnOff in loadSetting 2");
            sendSafetyOnOff(false, mGetVoiceRecording);
        }
        // Reattached so user taps reach setSOSdata again.
        mSettingSwitch.setOnCheckedChangeListener(this);

        int safety_adt_install = HostManagerUtils.getDBInt(mContext, "send_help_adt_install_pref", 0);
        int safety_adt_available = HostManagerUtils.getDBInt(mContext, "send_help_adt_available_pref", 0);
        int safety_adt_mode = HostManagerUtils.getDBInt(mContext, "send_help_adt_mode_pref", 0);
        // With the S1 package installed and an MCC of "450", a stored adt install of 1 is ignored
        // for this layout choice; the stored value itself is not changed.
        if (checkInstalledPackage(PACKAGE_NAME_S1_SOLUTION)  && safety_adt_install == 1 && isKoreanSim()){
            safety_adt_install = 0;
        }

        safety_silent_call = HostManagerUtils.getDBString(mContext, "send_help_silent_call_pref", "none");
        Log.d(TAG, "safety_silent_call : " + safety_silent_call);

        if(safety_silent_call == null){
            safety_silent_call = "none";
        }

        // Silent-call row from the stored pref: "none" unchecks it unless the picker is showing,
        // "silent" shows the saved name or unchecks when there is none, and any other value
        // unchecks it.
        if(safety_silent_call.equalsIgnoreCase("none")){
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
            mSilentCallLayout.setChecked(true);
            String strContactName = HostManagerUtils.getDBString(mContext, PREF_EMERGENCY_CALL_NAME, null);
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
            // Default rows first; each branch below then hides or shows its own rows on top of
            // them.
            setVisibilityDefaultStatus();
            if (safety_adt_install == 1) { // ADT
                Log.d(TAG, "safety_adt_install : 1");
                // Installed but not available: built-in rows, a tips value of "show_adt", and a
                // sign-up offer at most once, since "pref_show_adt_popup_sign_up" is set to 1
                // before the dialog is built.
                if (safety_adt_available == 0){
                    Log.d(TAG, "safety_adt_available : 0");
                    setVisibilitySOSStatus();
                    setStatusSOSMenu();
                    HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "show_sos_solution_tips_pref", "show_adt");

                    int showADTPopUp = HostManagerUtils.getDBInt(mContext, "pref_show_adt_popup_sign_up", 0);
                    Log.d(TAG, "show_adt_popup_sign_up : " + showADTPopUp);

                    if (showADTPopUp == 0) {
                        HostManagerUtils.putDBInt(mContext, "pref_show_adt_popup_sign_up", 1);

                        if (mADTDialog == null || !mADTDialog.isShowing()) {
                            mADTDialog = new CommonDialog(mContext, 0, 0, 3);
                            mADTDialog.createDialog();
                            mADTDialog.setCancelable(false);
                            String strMessage = String.format(mContext.getString(R.string.setting_safety_solution_signup),
                                    mContext.getString(R.string.setting_tt_adt),
                                    mContext.getString(R.string.setting_tt_adt));
                            mADTDialog.setMessage(strMessage);
                            mADTDialog.setTextToOkBtn(mContext.getString(R.string.tt_sign_up));
                            // OK opens the sign-up page; a failure to start it is only logged, and
                            // the dialog closes either way.
                            mADTDialog.setOkBtnListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://watch.adtcanopyportal.com"));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    try {
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        Log.d(TAG,"exception : "+e);
                                    }
                                    mADTDialog.dismiss();
                                }
                            });

                            // Back and Cancel do the same thing: close, reread the silent pref,
                            // and restore the built-in rows and the silent-call state.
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
                                            String strContactName = HostManagerUtils.getDBString(mContext, PREF_EMERGENCY_CALL_NAME, null);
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
                                        String strContactName = HostManagerUtils.getDBString(mContext, PREF_EMERGENCY_CALL_NAME, null);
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
                    // Installed and available: adt rows are shown, and the mode flag picks which
                    // of the two radios is checked.
                    Log.d(TAG, "safety_adt_available : 1");
                    setVisibilityADTStatus();
                    // Mode 1 writes the adt choice to both stores again and keeps the flag at 1.
                    if (safety_adt_mode == 1) {
                        mADT_SOS.setChecked(true);
                        mSamsung_SOS.setChecked(false);
                        HostManagerInterface.getInstance().setPreferenceWithFilename(
                                HostManagerUtils.getCurrentDeviceID(mContext),
                                "bnr_hm_shared_preference", "send_help_silent_call_pref", "adt");
                        HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref", "adt");
                        HostManagerInterface.getInstance().setPreferenceWithFilename(
                                HostManagerUtils.getCurrentDeviceID(mContext),
                                "bnr_hm_shared_preference", PREF_EMERGENCY_PARTNER_APPID, PACKAGE_NAME_ADT_SOLUTION_GEAR);
                        HostManagerUtils.putDBInt(mContext, "send_help_adt_mode_pref", 1);
                    } else {
                        // Built-in mode: the silent pref follows the checked state of
                        // mSilentCallLayout, and the mode flag is stored as 0.
                        mADT_SOS.setChecked(false);
                        mSamsung_SOS.setChecked(true);
                        if (mSilentCallLayout.isChecked()) {
                            HostManagerInterface.getInstance().setPreferenceWithFilename(
                                    HostManagerUtils.getCurrentDeviceID(mContext),
                                    "bnr_hm_shared_preference", "send_help_silent_call_pref", "silent");
                            HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref", "silent");
                            HostManagerInterface.getInstance().setPreferenceWithFilename(
                                    HostManagerUtils.getCurrentDeviceID(mContext),
                                    "bnr_hm_shared_preference", PREF_EMERGENCY_PARTNER_APPID, "");
                        } else {
                            HostManagerInterface.getInstance().setPreferenceWithFilename(
                                    HostManagerUtils.getCurrentDeviceID(mContext),
                                    "bnr_hm_shared_preference", "send_help_silent_call_pref", "none");
                            HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref", "none");
                            Log.d(TAG, "Constants.SEND_HELP_SILENT_CALL_PREF :: none");
                            HostManagerInterface.getInstance().setPreferenceWithFilename(
                                    HostManagerUtils.getCurrentDeviceID(mContext),
                                    "bnr_hm_shared_preference", PREF_EMERGENCY_PARTNER_APPID, "");
                        }
                        HostManagerUtils.putDBInt(mContext, "send_help_adt_mode_pref", 0);
                        // Puts back the rows setVisibilityADTStatus hid; mADTFeature stays visible
                        // because setVisibilityDefaultStatus does not touch it, so both radios
                        // remain on screen.
                        setVisibilityDefaultStatus();

                        // One-shot offer to switch to adt, keyed by
                        // "pref_show_adt_popup_select_adt"; OK and back both switch to the adt
                        // mode, storing "adt", the adt package and mode 1.
                        int showSelectADTPopUp = HostManagerUtils.getDBInt(mContext, "pref_show_adt_popup_select_adt", 0);
                        if (showSelectADTPopUp == 0) {
                            HostManagerUtils.putDBInt(mContext, "pref_show_adt_popup_select_adt", 1);

                            if (mADTDialog == null || !mADTDialog.isShowing()) {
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
                                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                                            Log.d(TAG, "cancelling dialog");
                                            mADTDialog.dismiss();
                                            HostManagerInterface.getInstance().setPreferenceWithFilename(
                                                    HostManagerUtils.getCurrentDeviceID(mContext),
                                                    "bnr_hm_shared_preference", "send_help_silent_call_pref", "adt");
                                            HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref", "adt");
                                            HostManagerInterface.getInstance().setPreferenceWithFilename(
                                                    HostManagerUtils.getCurrentDeviceID(mContext),
                                                    "bnr_hm_shared_preference", PREF_EMERGENCY_PARTNER_APPID, PACKAGE_NAME_ADT_SOLUTION_GEAR);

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
                                                "bnr_hm_shared_preference", PREF_EMERGENCY_PARTNER_APPID, PACKAGE_NAME_ADT_SOLUTION_GEAR);
                                        HostManagerUtils.putDBInt(mContext, "send_help_adt_mode_pref", 1);
                                        setVisibilityADTStatus();
                                        mADT_SOS.setChecked(true);
                                        mSamsung_SOS.setChecked(false);
                                    }
                                });
                            }
                        }
                    }
                    // Once available, the tips value is "off".
                    HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "show_sos_solution_tips_pref", "off");
                }
                // Sent in both adt-installed cases, whether the adt rows or the built-in rows were
                // chosen.
                mHostManagerInterface.sendJSONDataFromApp(deviceId, GlobalConst.JSON_MESSAGE_SET_SETTING_SAFETY_ASSISTANCE_FROM_APPSIDE_UNCONDITIONALLY, "1");
            } else if ((mS1status.equalsIgnoreCase("service_start")) || (mS1status.equalsIgnoreCase("install_available"))) {
                setVisibilityS1Status();
                safety_silent_call = HostManagerUtils.getDBString(mContext, "send_help_silent_call_pref", "none");
                Log.d(TAG, "safety_silent_call : " + safety_silent_call);
                String strContactName = HostManagerUtils.getDBString(mContext, PREF_EMERGENCY_CALL_NAME, null);
                if (safety_silent_call == null){
                    safety_silent_call = "none";
                }

                // "none": None is checked and, at most once per "pref_show_s1_popup_select_s1", a
                // notice offers the partner mode; its OK and back both store "s1" and the S1 gear
                // package.
                if (safety_silent_call.equalsIgnoreCase("none")) {
                    mSilentCall_None.setChecked(true);
                    Log.d(TAG, "3333");
                    mSilentCall_On.setChecked(false);
                    mS1partnerLayout.setChecked(false);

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
                                            "bnr_hm_shared_preference", PREF_EMERGENCY_PARTNER_APPID, PACKAGE_NAME_S1_SOLUTION_GEAR);

                                    String strContactName = HostManagerUtils.getDBString(mContext, PREF_EMERGENCY_CALL_NAME, null);
                                    // With safety_silent_call just set to "s1", the chain below
                                    // ends in its last branch, so mS1partnerLayout ends up checked
                                    // and the other two radios unchecked.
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
                                        "bnr_hm_shared_preference", PREF_EMERGENCY_PARTNER_APPID, PACKAGE_NAME_S1_SOLUTION_GEAR);
                                String strContactName = HostManagerUtils.getDBString(mContext, PREF_EMERGENCY_CALL_NAME, null);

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
                    // "silent": the saved name decides between the silent and None radios, then
                    // the same one-shot notice as above is offered.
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
                                            "bnr_hm_shared_preference", PREF_EMERGENCY_PARTNER_APPID, PACKAGE_NAME_S1_SOLUTION_GEAR);
                                    String strContactName = HostManagerUtils.getDBString(mContext, PREF_EMERGENCY_CALL_NAME, null);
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
                                        "bnr_hm_shared_preference", PREF_EMERGENCY_PARTNER_APPID, PACKAGE_NAME_S1_SOLUTION_GEAR);
                                String strContactName = HostManagerUtils.getDBString(mContext, PREF_EMERGENCY_CALL_NAME, null);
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
                    // Any other stored value, such as "s1", checks the partner radio.
                    mSilentCall_None.setChecked(false);
                    mSilentCall_On.setChecked(false);
                    mS1partnerLayout.setChecked(true);
                }
                mHostManagerInterface.sendJSONDataFromApp(deviceId, GlobalConst.JSON_MESSAGE_SET_SETTING_SAFETY_ASSISTANCE_FROM_APPSIDE_UNCONDITIONALLY, "1");
            } else if (mS1status.equalsIgnoreCase("service_stop")) {
                mS1status = "";
                final CommonDialog commonDialog = new CommonDialog(mContext, 1, 0, 1);
                commonDialog.createDialog();
                commonDialog.setCancelable(false);
                String strTitle = String.format(mContext.getString(R.string.samsung_apps_notice));
                commonDialog.setTitle(strTitle);
                String strMessage = String.format(mContext.getString(R.string.setting_safety_s1_expired));
                commonDialog.setMessage(strMessage);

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
                            // The value "0" is outside the "1" and "3" that the installed-package
                            // branch below accepts.
                            HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "sos_s1_service_available", "0");
                            HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref",
                                    "none");
                            HostManagerInterface.getInstance().setPreferenceWithFilename(
                                    HostManagerUtils.getCurrentDeviceID(mContext),
                                    "bnr_hm_shared_preference", PREF_EMERGENCY_PARTNER_APPID, "");
                            safety_silent_call = "none";
                            setVisibilitySOSStatus();
                            mSilentCallLayout.setChecked(false);
                            mSilentCallLayout.setSubText(R.string.sos_silent_call_sub);
                            result = true;
                        }
                        return result;
                    }
                });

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
                                "bnr_hm_shared_preference", PREF_EMERGENCY_PARTNER_APPID, "");
                        safety_silent_call = "none";
                        setVisibilitySOSStatus();
                        mSilentCallLayout.setChecked(false);
                        mSilentCallLayout.setSubText(R.string.sos_silent_call_sub);
                    }
                });
                mHostManagerInterface.sendJSONDataFromApp(deviceId, GlobalConst.JSON_MESSAGE_SET_SETTING_SAFETY_ASSISTANCE_FROM_APPSIDE_UNCONDITIONALLY, "1");
            } else {
                if (checkInstalledPackage(PACKAGE_NAME_S1_SOLUTION)) { // S1 SOS 적용시
                    // A null read becomes "0", which, like any value other than "1" or "3", leads
                    // to the sign-up offer.
                    mS1service = HostManagerUtils.getDBString(mContext, "sos_s1_service_available", "0");
                    if (mS1service == null){
                        mS1service = "0";
                    }
                    // Service value "1" or "3": S1 rows, with the radios chosen the same way as in
                    // the status-extra branch above.
                    if (mS1service.equalsIgnoreCase("1") || mS1service.equalsIgnoreCase("3")) {
                        setVisibilityS1Status();
                        safety_silent_call = HostManagerUtils.getDBString(mContext, "send_help_silent_call_pref", "none");
                        Log.d(TAG, "safety_silent_call : " + safety_silent_call);
                        String strContactName = HostManagerUtils.getDBString(mContext, PREF_EMERGENCY_CALL_NAME, null);
                        if (safety_silent_call == null){
                            safety_silent_call = "none";
                        }

                        if (safety_silent_call.equalsIgnoreCase("none")) {
                            // A showing picker keeps mSilentCallLayout checked and leaves both
                            // silent radios unchecked.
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
                                                    "bnr_hm_shared_preference", PREF_EMERGENCY_PARTNER_APPID, PACKAGE_NAME_S1_SOLUTION_GEAR);
                                            String strContactName = HostManagerUtils.getDBString(mContext, PREF_EMERGENCY_CALL_NAME, null);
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
                                                "bnr_hm_shared_preference", PREF_EMERGENCY_PARTNER_APPID, PACKAGE_NAME_S1_SOLUTION_GEAR);
                                        String strContactName = HostManagerUtils.getDBString(mContext, PREF_EMERGENCY_CALL_NAME, null);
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
                            // "silent": same choice by saved name as above, followed by the same
                            // one-shot notice.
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
                                                    "bnr_hm_shared_preference", PREF_EMERGENCY_PARTNER_APPID, PACKAGE_NAME_S1_SOLUTION_GEAR);
                                            String strContactName = HostManagerUtils.getDBString(mContext, PREF_EMERGENCY_CALL_NAME, null);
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
                                                "bnr_hm_shared_preference", PREF_EMERGENCY_PARTNER_APPID, PACKAGE_NAME_S1_SOLUTION_GEAR);
                                        String strContactName = HostManagerUtils.getDBString(mContext, PREF_EMERGENCY_CALL_NAME, null);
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
                            mSilentCall_None.setChecked(false);
                            mSilentCall_On.setChecked(false);
                            mS1partnerLayout.setChecked(true);
                        }
                    } else {
                        // S1 service not yet available: offer sign-up once
                        int showPopupSignUpS1 = HostManagerUtils.getDBInt(mContext, "pref_show_s1_popup_sign_up", 0);
                        // Offered at most once, keyed by "pref_show_s1_popup_sign_up", which is
                        // set before the dialog is built.
                        if (showPopupSignUpS1 == 0) {
                            HostManagerUtils.putDBInt(mContext, "pref_show_s1_popup_sign_up", 1);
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
                                    // Sign-up opens the launcher activity of the S1 package in a
                                    // new task.
                                    ComponentName componentName = new ComponentName(PACKAGE_NAME_S1_SOLUTION,
                                            "kr.co.s1.safeservice.gearmobile.alarm.act.SplashActivity");
                                    Intent intent = new Intent(Intent.ACTION_MAIN);
                                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                    intent.setComponent(componentName);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }
                            });

                            mCommonDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                                    boolean result = false;
                                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                                        Log.d(TAG, "cancelling dialog");
                                        mCommonDialog.dismiss();
                                        // Back and Cancel reread the silent pref and restore the
                                        // built-in rows, as the adt sign-up offer does.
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
                                            String strContactName = HostManagerUtils.getDBString(mContext, PREF_EMERGENCY_CALL_NAME, null);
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
                                        String strContactName = HostManagerUtils.getDBString(mContext, PREF_EMERGENCY_CALL_NAME, null);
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
                    // No S1 package: built-in rows and silent-call state from the stored pref.
                    setVisibilitySOSStatus();
                    setStatusSOSMenu();
                }
                // Only this branch checks deviceId before sending.
                if (deviceId == null) {
                    Log.i(TAG, "deviceId is null");
                } else {
                    mHostManagerInterface.sendJSONDataFromApp(deviceId, GlobalConst.JSON_MESSAGE_SET_SETTING_SAFETY_ASSISTANCE_FROM_APPSIDE_UNCONDITIONALLY, "1");
                }
            }
    }

    /**
     * Sends the on or off state to the device. It passes "S010" with 1000 or 0 to
     * sendGSIMlogWithValue, updates the cached settings object and the "safety" setting string,
     * then sends the message with the record value. Null pointers from the host interface are
     * caught and printed.
     */
    public void sendSafetyOnOff(Boolean bAdd, Boolean sValue) {
        Log.i(TAG, "sendSafetyOnOff()");
        if (bAdd.booleanValue()) {
            HostManagerUtils.sendGSIMlogWithValue(this.mContext, "S010", 1000);
        } else {
            HostManagerUtils.sendGSIMlogWithValue(this.mContext, "S010", 0);
        }
        Log.d(TAG, "sendSafetyOnOff_Boolean in : " + bAdd);
        // Inverted: sValue true sends "0", false sends "1"; the loadSetting callers pass false
        // after checkSupportVoiceRecording, giving "1".
        String sRecordValue = sValue ? "0" : "1";
        String hwStringKey = "";
        try {
            hwStringKey = HostManagerUtils.getCurrentDeviceID(this.mContext);
            if (bAdd.booleanValue()) {
                // Fetched here when onStart could not get it; if it is still null, only the string
                // setting and the message are sent.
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
                this.mHostManagerInterface.sendJSONDataFromApp(hwStringKey, GlobalConst.JSON_MESSAGE_SET_SETTING_SAFETY_ASSISTANCE_FROM_APPSIDE, sRecordValue);
            } else {
                if (this.mSettingsSetup != null) {
                    this.mSettingsSetup.setSafety(false);
                }
                this.mHostManagerInterface.setSettingsSetup(hwStringKey, "safety", "false");
                Log.d(TAG, "sendRecordValue : " + sRecordValue);
                this.mHostManagerInterface.sendJSONDataFromApp(hwStringKey, GlobalConst.JSON_MESSAGE_SET_SETTING_SAFETY_ASSISTANCE_FROM_APPSIDE, sRecordValue);
            }
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        }
    }

    /**
     * Clears the voice-recording flag in memory and in storage.
     */
    private void notSupportSendSoundRecording() {
        mGetVoiceRecording = false;
        HostManagerUtils.putDBInt(this.mContext, SEND_VOCREC, 0);
    }

    /**
     * Starts by clearing the flag, then looks up the device's sales code and clears it again for
     * the codes matched by isJapanRegionGearSVoiceSamsung, so the flag ends false either way.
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
     * Exact, case-sensitive match against four sales codes; null matches none because equals is
     * called on the literals.
     */
    public static boolean isJapanRegionGearSVoiceSamsung(String sCSC) {
        Log.d(TAG, "Sales code = " + sCSC);
        if ("XJP".equals(sCSC) || "DCM".equals(sCSC) || "KDI".equals(sCSC) || "SBM".equals(sCSC)) {
            return true;
        }
        return false;
    }

    /**
     * Updates only the label and the rows' enabled state from the switch; it stores and sends
     * nothing.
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
     * Tapping the container: a checked switch is turned off with the rows disabled. An unchecked
     * switch is turned on; with no contact ids the rows stay disabled and, if the agreement is
     * recorded, the prompt is built, while with contacts and a recorded agreement the rating count
     * is added and the rows enabled. The setChecked calls reach setSOSdata when the fragment is
     * the listener.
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
                SafetyAgree = HostManagerUtils.getDBInt(this.mContext, PREF_ITEM_SAFETY_AGREEMENT_DIALOG_DO_NOT_AGAIN, 0);
                this.mSettingSwitch.setChecked(true);
                setVisibilityMenu(false);

                if (SafetyAgree != 0) {
                    onClickSendhelpMessageWhenContactEmpty();
                }
            } else {
                // Rating count and log only when the agreement is recorded and contact names are
                // loaded.
                SafetyAgree = HostManagerUtils.getDBInt(this.mContext, PREF_ITEM_SAFETY_AGREEMENT_DIALOG_DO_NOT_AGAIN, 0);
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
     * Flips the location row, stores "1" or "0" as the location pref, and sends the current switch
     * state through setSOSdata.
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
     * Flips the delay timer; the pref string, the "S701" log value and the stored int all follow
     * the new state, and initializeView reads the stored int back with 1 meaning on.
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

    /**
     * Checked: unchecks, stores "none" and clears the partner id. Unchecked: checks the row first
     * and opens the picker; cancel unchecks it again without storing anything, and a pick stores
     * the number, the name and "silent".
     */
    public void onClickSilentCallLayout() {
        Log.d(TAG, "onClickSilentCallLayout:isChecked=" + this.mSilentCallLayout.isChecked());

        if (this.mSilentCallLayout.isChecked()) {
            HostManagerUtils.sendGSIMlogWithValue(this.mContext, "S012", 0);
            this.mSilentCallLayout.setChecked(false);
            this.mSilentCallLayout.setSubText(R.string.sos_silent_call_sub);
            HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(this.mContext), "bnr_hm_shared_preference", "send_help_silent_call_pref", "none");
            HostManagerUtils.putDBString(this.mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref", "none");
            HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(this.mContext), "bnr_hm_shared_preference", PREF_EMERGENCY_PARTNER_APPID, "");
            setSOSdata(this.mSettingSwitch.isChecked());
        } else {
            HostManagerUtils.sendGSIMlogWithValue(this.mContext, "S012", 1000);
            this.mSilentCallLayout.setChecked(true);
            this.mEmergencyContactDialog = new CustomDialog(getActivity(), 7);
            this.mEmergencyContactDialog.setCanceledOnTouchOutside(false);
            this.mEmergencyContactDialog.setTitleText(R.string.sos_silent_call);
            this.mEmergencyContactDialog.setCancelHandler(new Handler() {
                public void handleMessage(Message msg) {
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

                    // Bounds check against the stored id count: with three ids, rows 0 to 2 are
                    // accepted, and a larger index refreshes the lists and closes the picker
                    // instead. The count is of stored ids, which queryEmergencyContactInfo prunes
                    // to those it can resolve.
                    if (HMSettingSendHelpMessage_Solis.this.queryEmergencyContactSize(HMSettingSendHelpMessage_Solis.this.mContext) > msg.what) {
                        String sContactNumber = HMSettingSendHelpMessage_Solis.sContactNumber.get(msg.what);
                        HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(HMSettingSendHelpMessage_Solis.this.mContext), "bnr_hm_shared_preference", PREF_EMERGENCY_CALL_NUMBER, sContactNumber);
                        HostManagerUtils.putDBString(HMSettingSendHelpMessage_Solis.this.mContext, "bnr_hm_shared_preference", PREF_EMERGENCY_CALL_NUMBER, sContactNumber);
                        String sContactName = HMSettingSendHelpMessage_Solis.sContactName.get(msg.what);
                        HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(HMSettingSendHelpMessage_Solis.this.mContext), "bnr_hm_shared_preference", PREF_EMERGENCY_CALL_NAME, sContactName);
                        HostManagerUtils.putDBString(HMSettingSendHelpMessage_Solis.this.mContext, "bnr_hm_shared_preference", PREF_EMERGENCY_CALL_NAME, sContactName);
                        HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(HMSettingSendHelpMessage_Solis.this.mContext), "bnr_hm_shared_preference", "send_help_silent_call_pref", "silent");
                        HostManagerUtils.putDBString(HMSettingSendHelpMessage_Solis.this.mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref", "silent");
                        HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(HMSettingSendHelpMessage_Solis.this.mContext), "bnr_hm_shared_preference", PREF_EMERGENCY_PARTNER_APPID, "");
                        HMSettingSendHelpMessage_Solis.this.mSilentCallLayout.setSubText(sContactName);
                        HMSettingSendHelpMessage_Solis.this.mSilentCallLayout.setChecked(true);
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
     * Rationale dialog. The message and the OK action are set only for the write-contacts status,
     * where OK requests the permission again; Cancel only closes it.
     */
    private void showAlertDialog(int status) {
        Log.d(TAG, "showAlertDialog() status:" + status);
        final CommonDialog DeniedDlg = new CommonDialog(this.mContext, 1, 0, 3);
        String string = null;
        DeniedDlg.createDialog();
        DeniedDlg.setTitle("Permission");
        DeniedDlg.setCancelable(false);
        if (status == GlobalConst.STATUS_REQUEST_PERMISSION_WRITE_CONTACTS) {
            string = "Need contacts permission to manage emergency contacts";
        }
        DeniedDlg.setMessage(string);
        if (status == GlobalConst.STATUS_REQUEST_PERMISSION_WRITE_CONTACTS) {
            View.OnClickListener requestExternalPer = new View.OnClickListener() {
                public void onClick(View v) {
                    DeniedDlg.dismiss();
                    HMSettingSendHelpMessage_Solis.this.requestPermissions(new String[]{"android.permission.WRITE_CONTACTS"}, GlobalConst.STATUS_REQUEST_PERMISSION_WRITE_CONTACTS);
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

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Handles only the write-contacts request: a grant opens the contact editor, and otherwise
        // a toast reports the denial.
        if (requestCode == GlobalConst.STATUS_REQUEST_PERMISSION_WRITE_CONTACTS) {
            // An empty result array counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "onRequestPermissionsResult() STATUS_REQUEST_PERMISSION_WRITE_CONTACTS: granded");
                Navigator.startSecondLvlFragment(this.mContext, HMSettingSafetyNSContact.class);
                return;
            }
            Toast.makeText(this.mContext, "Permission denied", Toast.LENGTH_LONG).show();
            Log.d(TAG, "onRequestPermissionsResult() STATUS_REQUEST_PERMISSION_WRITE_CONTACTS: denied");
        }
    }

    public void onClickEmergencyContact(View v) {
        Log.d(TAG, "onClickEmergencyContact");
        // 0 is PackageManager.PERMISSION_GRANTED. With the permission held the contact editor
        // opens; otherwise the rationale dialog or a direct request follows, and
        // onRequestPermissionsResult continues from there.
        if (this.mContext.checkCallingOrSelfPermission("android.permission.WRITE_CONTACTS") == 0) {
            Navigator.startSecondLvlFragment(this.mContext, HMSettingSafetyNSContact.class);
            return;
        }
        Log.d(TAG, "android.Manifest.permission.WRITE_CONTACTS not granted.Lets request");
        if (shouldShowRequestPermissionRationale("android.permission.WRITE_CONTACTS")) {
            showAlertDialog(GlobalConst.STATUS_REQUEST_PERMISSION_WRITE_CONTACTS);
        } else {
            requestPermissions(new String[]{"android.permission.WRITE_CONTACTS"}, GlobalConst.STATUS_REQUEST_PERMISSION_WRITE_CONTACTS);
        }
    }

    /**
     * Intro pager adapter. Its page count comes from stored flags on each getCount call, which is
     * why the mode handlers build a new adapter after changing the mode. It uses the View-based
     * PagerAdapter methods, and finishUpdate resizes the pager area through updatescreen.
     */
    private class HMSettingSendHelpMessageAdapter extends PagerAdapter {
        private final LayoutInflater mInflater;

        public HMSettingSendHelpMessageAdapter(Context c) {
            this.mInflater = LayoutInflater.from(c);
        }

        /**
         * Worked cases: no HFP gives 3 pages; HFP with install, available and mode all at 1 gives
         * 1; HFP with any of them not 1 gives 4.
         */
        public int getCount() {
            int adtOnly;
            if (!Utilities.isSupportFeatureWearable(HostManagerUtils.getCurrentDeviceID(HMSettingSendHelpMessage_Solis.this.mContext), GlobalConst.DEVICE_FEATURE_WEARABLE_HFP)) {
                return WC1_NUM_PAGES;
            }
            int adtInstallFlag = HostManagerUtils.getDBInt(HMSettingSendHelpMessage_Solis.this.mContext, "send_help_adt_install_pref", 0);
            int adtAvailableFlag = HostManagerUtils.getDBInt(HMSettingSendHelpMessage_Solis.this.mContext, "send_help_adt_available_pref", 0);
            int adtModeFlag = HostManagerUtils.getDBInt(HMSettingSendHelpMessage_Solis.this.mContext, "send_help_adt_mode_pref", 0);
            if (adtModeFlag == 1 && adtAvailableFlag == 1 && adtInstallFlag == 1) {
                adtOnly = 1;
            } else {
                adtOnly = 0;
            }
            if (adtOnly != 0) {
                return ADT_NUM_PAGES;
            }
            return NUM_PAGES;
        }

        /**
         * The generic page is inflated first and replaced for positions 0 to 3; the page is added
         * at index 0 of the pager and returned as its own key, which isViewFromObject compares by
         * identity.
         */
        public Object instantiateItem(View collection, int position) {
            Log.i(HMSettingSendHelpMessage_Solis.TAG, "instantiateItem()");
            Log.d(HMSettingSendHelpMessage_Solis.TAG, "position : " + position);
            View view = this.mInflater.inflate(R.layout.activity_settings_send_help_message_viewpager_gear3, null);
            switch (position) {
                case PAGE_INDEX_1:
                    view = this.mInflater.inflate(R.layout.setting_sos_gearo_page1_solis, null);
                    break;
                case PAGE_INDEX_2:
                    view = this.mInflater.inflate(R.layout.setting_sos_gearo_page2_solis, null);
                    break;
                case PAGE_INDEX_3:
                    view = this.mInflater.inflate(R.layout.setting_sos_gearo_page3_solis, null);
                    break;
                case PAGE_INDEX_4:
                    view = this.mInflater.inflate(R.layout.setting_sos_gearo_page4_solis, null);
                    break;
            }
            ((ViewPager) collection).addView(view, 0);
            return view;
        }

        /**
         * Removes the page returned by instantiateItem, which is the view itself.
         */
        public void destroyItem(View collection, int position, Object view) {
            ((ViewPager) collection).removeView((View) view);
        }

        public boolean isViewFromObject(View view, Object obj) {
            Log.i(HMSettingSendHelpMessage_Solis.TAG, "isViewFromObject()");
            return view == obj;
        }

        public void startUpdate(View arg0) {
            Log.i(HMSettingSendHelpMessage_Solis.TAG, "startUpdate()");
        }

        /**
         * Each pager update ends by recomputing the pager area height.
         */
        public void finishUpdate(View arg0) {
            Log.i(HMSettingSendHelpMessage_Solis.TAG, "finishUpdate()");
            HMSettingSendHelpMessage_Solis.this.updatescreen();
        }

        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        public Parcelable saveState() {
            return null;
        }

        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
    }

    /**
     * Central handler for the switch state. On: without a recorded agreement it turns the switch
     * off and opens the agreement screen; with one, it either raises the no-contacts prompt or
     * stores and sends on. Off: it stores and sends off and, on a device without HFP, resets the
     * silent pref to "none". The label follows the switch in both paths; the mirror keys follow it
     * in the on path and end at 0 in the off path.
     */
    public void setSOSdata(boolean isChecked) {
        // A null context, as after onDestroy, is replaced by the current activity.
        if (this.mContext == null) {
            Log.d(TAG, "mContext == null");
            this.mContext = getActivity();
        }
        if (isChecked) {
            HostManagerUtils.sendGSIMlogWithValue(this.mContext, "S010", 1000);
        } else {
            HostManagerUtils.sendGSIMlogWithValue(this.mContext, "S010", 0);
        }
        if (isChecked) {
            this.SafetyAgree = HostManagerUtils.getDBInt(this.mContext, PREF_ITEM_SAFETY_AGREEMENT_DIALOG_DO_NOT_AGAIN, 0);
            if (this.SafetyAgree == 0) {
                this.mSwitchOnFlag = true;
                Log.d(TAG, "User not agreed yet. Agreement Disclaimer Dialog is will show");
                // When the fragment is the switch's listener, this setChecked(false) calls
                // setSOSdata(false) again before the agreement screen opens, storing and sending
                // the off state.
                this.mSettingSwitch.setChecked(false);
                Navigator.startSecondLvlFragment(this.mContext, HMSettingSafetyArgeement.class, new Navigator.IntentHandler() {
                    @Override
                    public void addDataToIntent(Intent intent) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                });
            } else {
                Log.d(TAG, "User already agreed lasttime. So agreement Dialog is will be not shown");
                int ADT_Mode = HostManagerUtils.getDBInt(this.mContext, "send_help_adt_mode_pref", 0);
                // Agreed but no contacts, switch on and not in adt mode: the prompt is raised.
                // With no contacts in adt mode neither branch runs, so nothing is stored or sent
                // here.
                if (queryEmergencyContactSize(this.mContext) == 0 && this.mSettingSwitch.isChecked() && ADT_Mode == 0) {
                    this.mSwitchOnFlag = true;
                    Log.d(TAG, "User already agreed lasttime. but Primary contact is empty");
                    mSendHelpPrefShared = 0;
                    onClickSendhelpMessageWhenContactEmpty();
                } else if (queryEmergencyContactSize(this.mContext) != 0) {
                    Log.d(TAG, "User already agreed lasttime. Primary contact is exist. send to current Safety value to Gear");
                    HostManagerInterface.getInstance().updatePreference(HostManagerUtils.getCurrentDeviceID(this.mContext), "send_help_pref", String.valueOf(1));
                    HostManagerUtils.putDBInt(this.mContext, "safety_enable", 1);
                    HostManagerUtils.putDBInt(this.mContext, USER_AGREE_TO_USE_LOCATION_SERVICE, 1);
                    HostManagerUtils.putDBInt(this.mContext, SEND_B_EMERGENCY_MESSAGE, 1);
                    Log.d(TAG, "Call sendSafetyOnOff in setSOSdata 1");
                    sendSafetyOnOff(true, mGetVoiceRecording);
                }
            }
            
            if (this.mSettingSwitch.isChecked()) {
                this.mSwitchText.setText(R.string.on_text);
            } else {
                this.mSwitchText.setText(R.string.off_text);
            }
            if (this.mSettingSwitch.isChecked()) {
                HostManagerUtils.putDBInt(this.mContext, USER_AGREE_TO_USE_LOCATION_SERVICE, 1);
                HostManagerUtils.putDBInt(this.mContext, SEND_B_EMERGENCY_MESSAGE, 1);
            } else {
                HostManagerUtils.putDBInt(this.mContext, USER_AGREE_TO_USE_LOCATION_SERVICE, 0);
                HostManagerUtils.putDBInt(this.mContext, SEND_B_EMERGENCY_MESSAGE, 0);
            }
        } else {
            // Off: enablement is revoked in both stores before the label and keys are updated and
            // off is sent.
            this.mHostManagerInterface.updatePreference(HostManagerUtils.getCurrentDeviceID(this.mContext), "send_help_pref", String.valueOf(0));
            HostManagerUtils.putDBInt(this.mContext, "safety_enable", 0);
            if (this.mSettingSwitch.isChecked()) {
                this.mSwitchText.setText(R.string.on_text);
            } else {
                this.mSwitchText.setText(R.string.off_text);
            }
            if (this.mSettingSwitch.isChecked()) {
                HostManagerUtils.putDBInt(this.mContext, USER_AGREE_TO_USE_LOCATION_SERVICE, 1);
                HostManagerUtils.putDBInt(this.mContext, SEND_B_EMERGENCY_MESSAGE, 1);
            } else {
                HostManagerUtils.putDBInt(this.mContext, USER_AGREE_TO_USE_LOCATION_SERVICE, 0);
                HostManagerUtils.putDBInt(this.mContext, SEND_B_EMERGENCY_MESSAGE, 0);
            }
            // These two writes set the mirror keys to 0 whatever the switch shows.
            HostManagerUtils.putDBInt(this.mContext, USER_AGREE_TO_USE_LOCATION_SERVICE, 0);
            HostManagerUtils.putDBInt(this.mContext, SEND_B_EMERGENCY_MESSAGE, 0);
            // Without HFP, the silent-call pref is reset to "none" in both stores.
            if (!Utilities.isSupportFeatureWearable(HostManagerUtils.getCurrentDeviceID(this.mContext), GlobalConst.DEVICE_FEATURE_WEARABLE_HFP)) {
                HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(this.mContext), "bnr_hm_shared_preference", "send_help_silent_call_pref", "none");
                HostManagerUtils.putDBString(this.mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref", "none");
            }
            Log.d(TAG, "Call sendSafetyOnOff in setSOSdata 2");
            sendSafetyOnOff(false, mGetVoiceRecording);
        }
    }

    /**
     * Counts the entries in the contact id file, not the resolved contacts, so it can be larger
     * than sContactName.size() until queryEmergencyContactInfo prunes ids. A null pointer yields
     * 0.
     */
    public int queryEmergencyContactSize(Context context) {
        Log.i(TAG, "queryEmergencyContactSize()");
        int size = 0;
        try {
            size = context.getSharedPreferences(EMERGENCY_CONTACT_IDS, Context.MODE_PRIVATE).getAll().size();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "queryEmergencyContactSize() size : " + size);
        return size;
    }

    /**
     * Rebuilds both static lists from the id file: each id that SOSUtil.getUpdatedDataFromContact
     * can fill adds one name and one number at the same index, and each id it cannot fill is
     * removed from the file. The order follows the map from getAll, which the SharedPreferences
     * API does not define.
     */
    public void queryEmergencyContactInfo(Context context) {
        Log.i(TAG, "queryEmergencyContactInfo()");
        sContactName.clear();
        sContactNumber.clear();
        int i = 0;
        SharedPreferences sp = context.getSharedPreferences(EMERGENCY_CONTACT_IDS, Context.MODE_PRIVATE);
        Map<String, ?> allValue = sp.getAll();
        if (allValue != null) {
            for (Map.Entry<String, ?> entry : allValue.entrySet()) {
                Log.d(TAG, "_id : " + entry.getKey() + " contactID: " + entry.getValue().toString());
                String _id = entry.getKey();
                SOSUtil.SoSRawContact sosrc = new SOSUtil.SoSRawContact();
                if (SOSUtil.getUpdatedDataFromContact(_id, context, sosrc)) {
                    Log.d(TAG, "we have " + _id + "'s data " + sosrc._name + "/" + sosrc._number);
                    sContactName.add(sosrc._name);
                    sContactNumber.add(sosrc._number);
                    i++;
                } else {
                    // Drop stored ids whose contact can no longer be resolved
                    sp.edit().remove(entry.getKey()).apply();
                }
            }
        }
        Log.i(TAG, "queryEmergencyContactInfo() size" + i);
    }

    private boolean checkInstalledPackage(String pkgName) {
        try {
            // getApplicationInfo throws NameNotFoundException for a package that is not installed,
            // which is the false case.
            this.mContext.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "Cannot find a package name " + pkgName);
            return false;
        }
    }

    /**
     * Despite its name, it sets only the enabled state of the mode and option rows; the location
     * row and the contact row are not included.
     */
    private void setVisibilityMenu(boolean isVisibility) {
        this.mADT_SOS.setEnabled(isVisibility);
        this.mSamsung_SOS.setEnabled(isVisibility);
        this.mS1partnerLayout.setEnabled(isVisibility);
        this.mSilentCall_None.setEnabled(isVisibility);
        this.mSilentCall_On.setEnabled(isVisibility);
        this.mSilentCallLayout.setEnabled(isVisibility);
        this.mDelayTimerLayout.setEnabled(isVisibility);
    }

    /**
     * S1 layout: the S1 section is shown and the adt section hidden; the silent radio appears only
     * with HFP, while the separate silent-call row and its divider are hidden and the delay timer
     * stays visible without its divider.
     */
    private void setVisibilityS1Status() {
        Log.d(TAG, "setVisibilityS1Status");
        this.mADTFeature.setVisibility(View.GONE);
        this.mAdvancedFeature.setVisibility(View.VISIBLE);
        if (!Utilities.isSupportFeatureWearable(HostManagerUtils.getCurrentDeviceID(this.mContext), GlobalConst.DEVICE_FEATURE_WEARABLE_HFP)){
            this.mS1SilentCall_Divider.setVisibility(View.GONE);
            this.mSilentCall_On.setVisibility(View.GONE);
        } else {
            this.mSilentCall_On.setVisibility(View.VISIBLE);
            this.mS1SilentCall_Divider.setVisibility(View.VISIBLE);
        }
        this.mSilentCallDivider.setVisibility(View.GONE);
        this.mSilentCallLayout.setVisibility(View.GONE);
        this.mDelayTimerLayout.setVisibility(View.VISIBLE);
        this.mDelayTimerDivider.setVisibility(View.GONE);
    }

    /**
     * Built-in layout: both partner sections hidden, the silent-call row shown only with HFP
     * (otherwise the pref is reset to "none"), and the contact and delay-timer rows shown.
     */
    private void setVisibilitySOSStatus() {
        Log.d(TAG, "setVisibilitySOSStatus");
        this.mADTFeature.setVisibility(View.GONE);
        this.mAdvancedFeature.setVisibility(View.GONE);
        if (Utilities.isSupportFeatureWearable(HostManagerUtils.getCurrentDeviceID(this.mContext), GlobalConst.DEVICE_FEATURE_WEARABLE_HFP)) {
            this.mSilentCallLayout.setVisibility(View.VISIBLE);
            this.mSilentCallDivider.setVisibility(View.VISIBLE);
        } else {
            this.mSilentCallLayout.setVisibility(View.GONE);
            this.mSilentCallDivider.setVisibility(View.GONE);
            HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(this.mContext), "bnr_hm_shared_preference", "send_help_silent_call_pref", "none");
            HostManagerUtils.putDBString(this.mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref", "none");
        }
        this.mSosContact.setVisibility(View.VISIBLE);
        this.mContactlistDivider.setVisibility(View.VISIBLE);
        this.mDelayTimerLayout.setVisibility(View.VISIBLE);
        this.mDelayTimerDivider.setVisibility(View.VISIBLE);
    }

    /**
     * Same as setVisibilitySOSStatus except that it leaves mADTFeature as it is.
     */
    private void setVisibilityDefaultStatus() {
        Log.d(TAG, "setVisibilityDefaultStatus");
        this.mAdvancedFeature.setVisibility(View.GONE);
        if (Utilities.isSupportFeatureWearable(HostManagerUtils.getCurrentDeviceID(this.mContext), GlobalConst.DEVICE_FEATURE_WEARABLE_HFP)) {
            this.mSilentCallLayout.setVisibility(View.VISIBLE);
            this.mSilentCallDivider.setVisibility(View.VISIBLE);
        } else {
            this.mSilentCallLayout.setVisibility(View.GONE);
            this.mSilentCallDivider.setVisibility(View.GONE);
            HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(this.mContext), "bnr_hm_shared_preference", "send_help_silent_call_pref", "none");
            HostManagerUtils.putDBString(this.mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref", "none");
        }
        this.mSosContact.setVisibility(View.VISIBLE);
        this.mContactlistDivider.setVisibility(View.VISIBLE);
        this.mDelayTimerLayout.setVisibility(View.VISIBLE);
        this.mDelayTimerDivider.setVisibility(View.VISIBLE);
    }

    /**
     * adt layout: the adt section is shown, the silent-call, contact and delay-timer rows are
     * hidden, and the silent pref is reset to "none" in both stores.
     */
    private void setVisibilityADTStatus() {
        Log.d(TAG, "setVisibilityADTStatus");
        this.mADTFeature.setVisibility(View.VISIBLE);
        this.mAdvancedFeature.setVisibility(View.GONE);
        this.mSilentCallDivider.setVisibility(View.GONE);
        this.mSilentCallLayout.setVisibility(View.GONE);
        HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(this.mContext), "bnr_hm_shared_preference", "send_help_silent_call_pref", "none");
        HostManagerUtils.putDBString(this.mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref", "none");
        this.mSosContact.setVisibility(View.GONE);
        this.mDelayTimerLayout.setVisibility(View.GONE);
        this.mDelayTimerDivider.setVisibility(View.GONE);
        this.mContactlistDivider.setVisibility(View.GONE);
    }

    /**
     * Applies the built-in layout and sets mSilentCallLayout from the stored pref. A null read
     * checks mSilentCall_On and is then treated as "none", where isPopupDialog keeps the row
     * checked.
     */
    private void setStatusSOSMenu() {
        Log.d(TAG, "setStatusSOSMenu");
        this.safety_silent_call = HostManagerUtils.getDBString(this.mContext, "send_help_silent_call_pref", "none");
        Log.d(TAG, "safety_silent_call : " + this.safety_silent_call);
        setVisibilitySOSStatus();
        if (this.safety_silent_call == null) {
            this.mSilentCall_On.setChecked(true);
            this.safety_silent_call = "none";
        }
        if (this.safety_silent_call.equalsIgnoreCase("none")) {
            if (this.isPopupDialog) {
                this.mSilentCallLayout.setChecked(true);
                this.mSilentCall_None.setChecked(false);
            } else {
                Log.d(TAG, "mSilentCallLayout.setChecked(false);4444");
                this.mSilentCallLayout.setChecked(false);
                this.mSilentCallLayout.setSubText(R.string.sos_silent_call_sub);
            }
        } else if (this.safety_silent_call.equalsIgnoreCase("silent")) {
            this.mSilentCallLayout.setChecked(true);
            String silentcall_selected_contact = HostManagerUtils.getDBString(this.mContext, PREF_EMERGENCY_CALL_NAME, null);
            if (silentcall_selected_contact == null) {
                Log.d(TAG, "mSilentCallLayout.setChecked(false);555");
                this.mSilentCallLayout.setChecked(false);
                this.mSilentCallLayout.setSubText(R.string.sos_silent_call_sub);
            } else {
                this.mSilentCallLayout.setSubText(silentcall_selected_contact);
            }
        } else {
            Log.d(TAG, "mSilentCallLayout.setChecked(false);666");
            this.mSilentCallLayout.setChecked(false);
            this.mSilentCallLayout.setSubText(R.string.sos_silent_call_sub);
        }
    }

    // 450 is the mobile country code of South Korea
    private boolean isKoreanSim() {
        // A null MCC does not equal "450", so it returns false.
        if (KOREA_MCC_NUMBER.equals(HostManagerUtils.getMCC(this.mContext))) {
            return true;
        }
        return false;
    }

    /**
     * Sets the pager area height to the safety image height plus the tallest measuring text seen
     * so far plus 32 dp in pixels. Worked example at density 2.0: a 300 px image, 120 px of text
     * and a 64 px margin give 484 px. It runs after each pager update through finishUpdate.
     */
    private void updatescreen() {
        Log.i(TAG, "updatescreen()");
        ImageView imageView = (ImageView) getActivity().findViewById(R.id.safety_image);
        ViewGroup.LayoutParams iparams = imageView.getLayoutParams();
        // Each text view can only raise the stored maximum, never lower it.
        if (this.pagerMaxHeight < this.mFaketext.getMeasuredHeight()) {
            this.pagerMaxHeight = this.mFaketext.getMeasuredHeight();
        }
        if (this.pagerMaxHeight < this.mFaketext2.getMeasuredHeight()) {
            this.pagerMaxHeight = this.mFaketext2.getMeasuredHeight();
        }
        Log.d(TAG, "image height : " + iparams.height);
        Log.d(TAG, "text height : " + this.mFaketext.getMeasuredHeight());
        ViewGroup.LayoutParams param = ((LinearLayout) getActivity().findViewById(R.id.pager2)).getLayoutParams();
        float px = 0.0f;
        try {
            // If the conversion throws, px stays 0 and the margin is dropped.
            px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32.0f, this.mContext.getResources().getDisplayMetrics());
        } catch (Exception e) {
            Log.d(TAG, "exception : " + e);
        }
        Log.d(TAG, "(int)px : " + ((int) px));
        // The sum is written into the layout params object of the pager2 container.
        param.height = iparams.height + this.pagerMaxHeight + ((int) px);
        Log.d(TAG, "layoutParam.height : " + iparams.height + this.pagerMaxHeight + ((int) px));
    }
}
