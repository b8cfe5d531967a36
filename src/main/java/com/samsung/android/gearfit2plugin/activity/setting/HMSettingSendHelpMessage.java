/*
 * Settings screen that turns the wearable's help-message feature on or off. It keeps the
 * host-manager preference "send_help_pref" and a group of system setting keys in step with one
 * switch, then pushes the result to the connected device. onCreateView caches the activity and
 * device identity. onStart runs initializeView, which binds the views, registers the observer,
 * sets the switch without reaching setSOSdata, then either prompts for an emergency contact or
 * runs loadSetting. onResume rebuilds the contact summary and calls setSOSdata, which user toggles
 * also reach through onCheckedChanged and which ends in sendSafetyOnOff.
 */
package com.samsung.android.gearfit2plugin.activity.setting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.samsung.android.app.watchmanager.plugin.libfactory.systemproperty.SystemPropertyFactory;
import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.Navigator;
import com.samsung.android.gearfit2plugin.activity.setting.items.SettingDoubleTextItem;
import com.samsung.android.gearfit2plugin.activity.setting.items.SettingDoubleTextWithSwitchItem;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearfit2plugin.commonui.CommonDialog;
import com.samsung.android.gearfit2plugin.commonui.CustomDialog;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.gearfit2plugin.pm.apprating.AppRatingSettings;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.gearfit2plugin.util.LoggerUtil;
import com.samsung.android.hostmanager.aidl.SettingsSetup;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class HMSettingSendHelpMessage extends BaseFragment implements CompoundButton.OnCheckedChangeListener {
    /**
     * Key of a system setting read in checkSupportSendEmergencyPicture; a value equal to
     * FORCED_SHUTTER_SOUND_ON disables sending pictures, and a missing key reads as 0.
     */
    private static final String CSC_KEY_FORCED_SHUTTERSOUND = "csc_pref_camera_forced_shuttersound_key";
    private static final int FORCED_SHUTTER_SOUND_OFF = 0;
    private static final int FORCED_SHUTTER_SOUND_ON = 1;
    /**
     * These index into entryValues and into the interval dialog's item list: index 0 stores 0,
     * index 1 stores 10 and index 2 stores 20.
     */
    private static final int MESSAGE_INTERVAL_10MINUTE = 1;
    private static final int MESSAGE_INTERVAL_20MINUTE = 2;
    private static final int MESSAGE_INTERVAL_ONCE = 0;
    private static final int NO_CONTACT = 0;
    /**
     * Page count reported by the pager adapter; the page-change listener only recolours indicators
     * when the indicator layout has at least three children.
     */
    private static final int NUM_PAGES = 3;
    private static final String PACKAGE_NAME_SAFETY_ASSURANCE = "com.sec.android.app.safetyassurance";
    /**
     * Package that checkSupportVoiceRecording requires on the wearable before the recording option
     * stays available.
     */
    private static final String PACKAGE_NAME_VOICE_RECORDER = "com.samsung.voicememo-c1";
    private static final int PAGE_INDEX_1 = 0;
    private static final int PAGE_INDEX_2 = 1;
    private static final int PAGE_INDEX_3 = 2;
    /**
     * Key of an integer read through HostManagerUtils.getDBInt; 1 means the agreement was
     * accepted, while 0, the default, makes setSOSdata open the agreement screen.
     */
    private static final String PREF_ITEM_SAFETY_AGREEMENT_DIALOG_DO_NOT_AGAIN = "PrefSafetyAgreementsDoNotAgain";
    private static final String PREF_SETTING = "PrefSettings";
    private static final String PREF_SOS_AGREE = "PrefSOSAgree";
    private static final String SEND_B_EMERGENCY_MESSAGE = "send_b_emergency_message";
    private static final String SEND_DUAL_CAPTURED_IMAGE = "send_dual_captured_image";
    private static final String SEND_VOCREC = "send_vocrec";
    /**
     * Location-agreement key; every write in this class pairs it with SEND_B_EMERGENCY_MESSAGE and
     * gives both the same 0 or 1.
     */
    private static final String USER_AGREE_TO_USE_LOCATION_SERVICE = "user_agree_to_use_location_service";
    private static final String AUTOMATIC_SENDING_INTERVAL = "automatic_sending_interval";

    /**
     * Static, so the selected interval index is shared by all instances and outlives this one;
     * loadSetting and the interval dialog derive it from AUTOMATIC_SENDING_INTERVAL.
     */
    private static int mIntervalSelected = 0;

    /**
     * Static copy of the "send_help_pref" preference parsed as an int; an empty string counts as
     * 0, and only 1 turns the feature on in loadSetting.
     */
    private static int mSendHelpPrefShared;
    private static String TAG = "HMSettingSendHelpMessage";
    /**
     * Stored interval values in minutes, indexed by the MESSAGE_INTERVAL_ constants; the dialog
     * handler parses the chosen entry, so choosing index 2 writes the int 20.
     */
    private final CharSequence[] entryValues = {"0", "10", "20"};
    /**
     * Watches SEND_DUAL_CAPTURED_IMAGE and only logs the new value, with -1 logged when the read
     * fails. Its Handler is bound to the looper of the thread that constructs the fragment, and
     * onChange runs there.
     */
    private final ContentObserver mSafetyStatusObserver = new ContentObserver(new Handler()) {
        public void onChange(boolean selfChange) {
            int safetyStatus = -1;

            try {
                safetyStatus = Settings.System.getInt(mContext.getContentResolver(), SEND_DUAL_CAPTURED_IMAGE, 0);

                Log.d(TAG, "Observed SafetyDeclared status : " + safetyStatus);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.d(TAG, "safetyStatusObserver ::  " + safetyStatus);

            super.onChange(selfChange);
        }
    };
    /**
     * Static flag for whether sound recording should be sent. It is set from SEND_VOCREC in
     * loadSetting, from the row's check state on click, and forced false when recording is
     * unsupported; every sendSafetyOnOff call in this class passes it.
     */
    private static Boolean mGetVoiceRecording = Boolean.valueOf(false);
    /**
     * Cached agreement flag, re-read from the database before each use.
     */
    private int SafetyAgree = 0;
    /**
     * Last indicator index lit, after right-to-left mirroring; it is only logged.
     */
    private int mPrevPosition = 0;
    /**
     * Hosting activity captured in onCreateView and cleared in onDestroy; most methods use it for
     * content resolvers and dialogs, so they need to run between those two calls.
     */
    private Activity mContext = null;
    private HostManagerInterface mHostManagerInterface = null;
    /**
     * Device settings object fetched in initializeView; sendSafetyOnOff refetches it when it is
     * null before turning the feature on.
     */
    private SettingsSetup mSettingsSetup = null;
    private ViewPager mPager = null;
    private PagerAdapter mPagerAdapter = null;
    private LinearLayout mPageMark;
    private View mCustomView = null;
    private Switch mSettingSwitch = null;
    private ImageView mImgSendHelpMsg = null;
    private TextView mSwitchText;
    private TextView mSendHelpDesc = null;
    private SettingDoubleTextItem mSosContact;
    private SettingDoubleTextWithSwitchItem mSendSoundRecordingLayout = null;
    private View mSettingSendSoundRecordingDivider = null;
    private LinearLayout mSendhelpSwitchLayout = null;
    /**
     * Single-choice dialog for the automatic sending interval, rebuilt each time
     * onClickScreenOnPressing runs.
     */
    private CustomDialog mWakeUpGesturePopup = null;
    /**
     * Camera capability of the wearable taken from its feature map; it keeps its previous value
     * when no feature map is available.
     */
    private Boolean mIsWearableCameraSupport = Boolean.valueOf(false);
    private boolean mSwitchFlag = false;
    private String mBTAddress;
    private String mDeviceName;
    /**
     * Comma-separated contact names shown under the contact row, rebuilt in onResume.
     */
    private String mSOSNameArray = null;

    String szToken = "EmergencyGearO";
    String cszToken = "EmergencyGearONS";
    int size = 0;
    /**
     * Contact names for the summary row. This class only reads the list, and an empty list leaves
     * the row text and the switch untouched in onResume.
     */
    public static ArrayList<String> sContactName = new ArrayList<String>();
    /**
     * Set when setSOSdata sends the user to the agreement screen or the contact prompt; the next
     * successful enable counts one app-rating event and clears it.
     */
    private boolean mSwitchOnFlag = false;
    /**
     * Empty-contact prompt. Null means none is built, so onClickSendhelpMessageWhenContactEmpty
     * creates a new one; every close path nulls it again.
     */
    private CommonDialog mContactDialog;

    protected void customizeActionBar() {
        mActionBarHelper.setActionBarTitle(R.string.setting_safety_list);
    }

    /**
     * Runs before onStart. mBTAddress is later used by checkSupportVoiceRecording, and the device
     * name comes from getBTName. Views are looked up later through the activity, so this layout
     * must be attached before initializeView runs.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView()");
        mContext = getActivity();
        mBTAddress = HostManagerUtils.getCurrentDeviceID(mContext);
        mDeviceName = HostManagerUtils.getBTName(mBTAddress);
        Log.d(TAG, "mDeviceName : " + mDeviceName);
        mSwitchFlag = true;
        return inflater.inflate(R.layout.activity_settings_send_help_message_gear3, container, false);
    }

    /**
     * initializeView runs on every start, so views, listeners and the observer are rebound each
     * time the fragment becomes visible again, after onPause detached the switch listener.
     */
    public void onStart() {
        Log.i(TAG, "onStart()");
        super.onStart();
        Log.d(TAG, "switchOnFlag : " + mSwitchOnFlag);
        initializeView();
    }

    /**
     * Order matters here. The switch first gets a label-only listener, is then set by code, and
     * only afterwards gets this fragment as listener, so restoring the saved state never reaches
     * setSOSdata.
     */
    private void initializeView() {
        Log.i(TAG, "initializeView()");
        mHostManagerInterface = HostManagerInterface.getInstance();
        String deviceID = HostManagerUtils.getCurrentDeviceID(mContext);
        mSettingsSetup = mHostManagerInterface.getSettingsSetup(deviceID);
        Boolean isSupportedSendHelpMessage = Boolean.valueOf(false);
        mSwitchText = null;
        mSosContact = (SettingDoubleTextItem) getActivity().findViewById(R.id.sending_message_to);
        mSosContact.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    onClickEmergencyContact(v);
                } catch (Exception e) {
                    Log.e(TAG, "Exception e = " + e);
                }
            }
        });
        mSwitchText = (TextView) getActivity().findViewById(R.id.TextView_switch);
        mSendhelpSwitchLayout = (LinearLayout) getActivity().findViewById(R.id.Linear_MSwitch);
        mSendhelpSwitchLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View pv) {
                onClickSendHelp();
            }
        });
        mSettingSwitch = (Switch) getActivity().findViewById(R.id.SendHelpSwitch);
        mSettingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton pv, boolean isChecked) {
                onChangeSendHelpSwitch();
            }
        });


        // Unregistering first keeps repeated onStart calls from registering the same observer
        // twice; the true flag also reports changes to descendant URIs.
        getActivity().getContentResolver().unregisterContentObserver(mSafetyStatusObserver);
        getActivity().getContentResolver().registerContentObserver(Settings.System.getUriFor(SEND_DUAL_CAPTURED_IMAGE), true, mSafetyStatusObserver);

        String sharedPrefrenece = mHostManagerInterface.getPreference(deviceID, "send_help_pref");
        // An empty preference counts as 0; any other text must be a decimal integer, because
        // Integer.valueOf throws NumberFormatException otherwise.
        mSendHelpPrefShared = sharedPrefrenece.equals("") ? 0 : Integer.valueOf(sharedPrefrenece).intValue();

        // This read uses the platform Settings provider on every SDK level, unlike most writes,
        // which switch to the host-manager provider from Android M.
        if (Settings.System.getInt(getActivity().getContentResolver(), "safety_enable", 0) == 1) {
            isSupportedSendHelpMessage = Boolean.valueOf(true);
        }
        Log.d(TAG, "isSupportedSendHelpMessage : " + isSupportedSendHelpMessage);

        mPager = (ViewPager) getActivity().findViewById(R.id.pager);
        mPageMark = (LinearLayout) getActivity().findViewById(R.id.indicatorlayout);

        // A failure while creating or setting the adapter is only logged, which leaves the pager
        // without pages.
        try {
            mPagerAdapter = new HMSettingSendHelpMessageAdapter(getActivity());
            mPager.setAdapter(mPagerAdapter);
        } catch (Exception e) {
            Log.e(TAG, "Exception e = " + e);
        }
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            public void onPageScrollStateChanged(int arg0) {
            }

            // Turns all three indicators off and then lights the selected one; an index outside
            // the indicator children is caught and logged.
            public void onPageSelected(int arg0) {
                Log.d(TAG, "mPrevPosition : " + mPrevPosition);
                Log.d(TAG, "selected_page : " + arg0);
                String localeLanguage = mContext.getResources().getConfiguration().locale.getLanguage();
                // Right-to-left languages show the indicators in reverse order
                if ((localeLanguage.equalsIgnoreCase("iw")) || (localeLanguage.equalsIgnoreCase("ar")) || (localeLanguage.equalsIgnoreCase("ur"))) {
                    // With three indicators, page 0 lights indicator 2, page 1 stays on 1, and
                    // page 2 lights indicator 0.
                    arg0 = mPageMark.getChildCount() - 1 - arg0;
                }
                try {
                    // Children 0 to 2 are addressed directly, so a layout with fewer than three
                    // children skips the update.
                    if (mPageMark.getChildCount() >= 3) {
                        mPageMark.getChildAt(1).setBackgroundResource(R.drawable.gm_page_indicator_off);
                        mPageMark.getChildAt(2).setBackgroundResource(R.drawable.gm_page_indicator_off);
                        mPageMark.getChildAt(0).setBackgroundResource(R.drawable.gm_page_indicator_off);
                        mPageMark.getChildAt(arg0).setBackgroundResource(R.drawable.gm_page_indicator_on);
                        mPrevPosition = arg0;
                    }
                } catch (Exception e) {
                    Log.d(TAG, "Exception : " + e);
                }
            }
        });
        mSendSoundRecordingLayout = (SettingDoubleTextWithSwitchItem) getActivity().findViewById(R.id.SettingSendSoundRecording);
        mSettingSendSoundRecordingDivider = getActivity().findViewById(R.id.SettingSendSoundRecordingDivider);
        // Clicking the row flips the recording option and resends the safety state.
        mSendSoundRecordingLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d(TAG, "onClickSendSoundRecording");
                onClickSendSoundRecording(v);
            }
        });
        // Supported case: the listener is removed so that checking the switch when an emergency
        // contact exists only updates the UI. Attaching this fragment afterwards replaces the
        // label-only listener set above.
        if (isSupportedSendHelpMessage.booleanValue()) {
            mSettingSwitch.setOnCheckedChangeListener(null);

            if (HMSettingSafetyAssistance.queryEmergencyContactSize(mContext) != NO_CONTACT) {
                mSettingSwitch.setChecked(true);
                mSwitchText.setText(R.string.on_text);
            }

            mSettingSwitch.setOnCheckedChangeListener(this);
        } else {

            mContext.getSharedPreferences(PREF_SETTING, Context.MODE_PRIVATE);

            // Once the agreement is accepted the switch is forced off here. The label-only
            // listener is still attached at this point, so a real change only updates the text.
            SafetyAgree = HostManagerUtils.getDBInt(mContext, PREF_ITEM_SAFETY_AGREEMENT_DIALOG_DO_NOT_AGAIN, 0);


            if (SafetyAgree == 1) {
                mSettingSwitch.setChecked(false);
            }

            // From here on, user toggles go to onCheckedChanged and so to setSOSdata.
            mSettingSwitch.setOnCheckedChangeListener(this);
        }



        // A checked switch with no emergency contact opens the contact prompt and resets the
        // cached preference to 0 instead of loading settings. The capability checks still run so
        // that unsupported camera and recording options are cleared.
        if (HMSettingSafetyAssistance.queryEmergencyContactSize(mContext) == 0 && mSettingSwitch.isChecked()) {
            Log.d(TAG, "Primary contact is Empty. move to Primary page");
            onClickSendhelpMessageWhenContactEmpty();
            checkSupportCamera();
            mSendHelpPrefShared = 0;
            checkSupportVoiceRecording();

        } else {
            Log.d(TAG, "Primary contact is Exist. move to Sendhelp Page");
            if (mSettingSwitch.isChecked()) {
                mSwitchText.setText(R.string.on_text);
            } else {
                mSwitchText.setText(R.string.off_text);
            }
            // loadSetting detaches and reattaches the listener itself and pushes the stored state
            // to the device.
            loadSetting();
        }


    }

    /**
     * Runs after onStart, so the switch listener is this fragment. Setting the switch from
     * "safety_enable" below can therefore already call setSOSdata, and setSOSdata is called once
     * more at the end with the final state.
     */
    @Override
    public void onResume() {
        Log.i(TAG, "onResume()");
        super.onResume();

        Log.d(TAG, "SOSname size : " + sContactName.size());
        // Joins names with a comma and a space, so ["A", "B"] gives "A, B". With no names, the row
        // text and the switch stay as initializeView left them.
        if (sContactName.size() > 0) {
            for (int i = 0; i < sContactName.size(); i++) {
                Log.d(TAG, "SOSname : " + sContactName.get(i));
                if (i == 0) {
                    mSOSNameArray = sContactName.get(i);
                } else {
                    mSOSNameArray = mSOSNameArray + ", " + sContactName.get(i);
                }
            }
            mSosContact.setSubText(mSOSNameArray);
            int safetyenable = 0;
            // From Android M the host-manager provider is used instead of platform Settings; most
            // reads and writes of these keys in this class follow the same split.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                safetyenable = com.samsung.android.hostmanager.provider.Settings.System.getInt(mContext.getContentResolver(), "safety_enable", 0);
            } else {
                safetyenable = Settings.System.getInt(getActivity().getContentResolver(), "safety_enable", 0);
            }

            if (safetyenable == 1) {
                mSettingSwitch.setChecked(true);
            } else {
                mSettingSwitch.setChecked(false);
            }
        }
        // Both location keys mirror the switch, 1 when on and 0 when off; the off state also
        // disables the recording row.
        if (mSettingSwitch.isChecked()) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                com.samsung.android.hostmanager.provider.Settings.System.putInt(mContext.getContentResolver(), USER_AGREE_TO_USE_LOCATION_SERVICE, 1);
                com.samsung.android.hostmanager.provider.Settings.System.putInt(getActivity().getContentResolver(), SEND_B_EMERGENCY_MESSAGE, 1);
            } else {
                android.provider.Settings.System.putInt(mContext.getContentResolver(), USER_AGREE_TO_USE_LOCATION_SERVICE, 1);
                android.provider.Settings.System.putInt(getActivity().getContentResolver(), SEND_B_EMERGENCY_MESSAGE, 1);

            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                com.samsung.android.hostmanager.provider.Settings.System.putInt(mContext.getContentResolver(), USER_AGREE_TO_USE_LOCATION_SERVICE, 0);
                com.samsung.android.hostmanager.provider.Settings.System.putInt(getActivity().getContentResolver(), SEND_B_EMERGENCY_MESSAGE, 0);
            } else {
                android.provider.Settings.System.putInt(mContext.getContentResolver(), USER_AGREE_TO_USE_LOCATION_SERVICE, 0);
                android.provider.Settings.System.putInt(getActivity().getContentResolver(), SEND_B_EMERGENCY_MESSAGE, 0);
            }
            mSendSoundRecordingLayout.setEnabled(false);
            mSendSoundRecordingLayout.setFocusable(false);
            mSendSoundRecordingLayout.setClickable(false);
        }
        setSOSdata(mSettingSwitch.isChecked());
    }

    /**
     * Detaching the listener stops later code-driven switch changes from writing settings until
     * initializeView reattaches it. The dialog is dismissed and dropped so the next prompt is
     * built fresh.
     */
    public void onPause() {
        Log.i(TAG, "onPause()");
        super.onPause();
        mSettingSwitch.setOnCheckedChangeListener(null);
        if (mContactDialog != null && mContactDialog.isShowing()) {
            Log.d(TAG, "onPause :: ContactDialog != null && mContactDialog.isShowing()");
            mContactDialog.dismiss();
            mContactDialog = null;
        }

    }

    /**
     * The observer is removed before mContext is cleared, because the resolver comes from it.
     */
    public void onDestroy() {
        Log.i(TAG, "onDestroy()");
        if (mContext != null) {
            mContext.getContentResolver().unregisterContentObserver(mSafetyStatusObserver);
        }
        mContext = null;
        mSettingSwitch.setChecked(false);
        if (mContactDialog != null && mContactDialog.isShowing()) {
            Log.d(TAG, "onDestroy :: ContactDialog != null && mContactDialog.isShowing()");
            mContactDialog.dismiss();
            mContactDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Home is only logged; handling is left to the base class.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Log.d(TAG, "onOptionsItemSelected home");
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Attached by initializeView and loadSetting, it hands each change of the switch to setSOSdata
     * with the new state.
     */
    public void onCheckedChanged(CompoundButton pv, boolean isChecked) {
        setSOSdata(isChecked);
    }

    /**
     * Opens the interval dialog with the stored value preselected. A stored 10 maps to index 1 and
     * 20 to index 2; any other value, including the default 0, maps to index 0.
     */
    public void onClickScreenOnPressing(View pv) {
        String items[] = {getString(R.string.once), getString(R.string.safety_message_interval_10minutes), getString(R.string.safety_message_interval_20minutes)};

        int interVal = com.samsung.android.hostmanager.provider.Settings.System.getInt(getActivity().getContentResolver(), AUTOMATIC_SENDING_INTERVAL, 0);

        Log.d(TAG, "interVal = " + interVal);

        if (interVal == 10) {
            mIntervalSelected = MESSAGE_INTERVAL_10MINUTE;
        } else if (interVal == 20) {
            mIntervalSelected = MESSAGE_INTERVAL_20MINUTE;
        } else {
            mIntervalSelected = MESSAGE_INTERVAL_ONCE;
        }

        mWakeUpGesturePopup = new CustomDialog(getActivity(), 7);

        mWakeUpGesturePopup.setCanceledOnTouchOutside(false);
        mWakeUpGesturePopup.setTitleText(R.string.settings_message_interval);
        mWakeUpGesturePopup.setCancelHandler(new Handler() {
            public void handleMessage(Message msg) {
                mWakeUpGesturePopup.dismiss();
            }
        });

        // The chosen index arrives as msg.what. Indexes 0 and 1 are matched directly, and any
        // other index stores 20, the value at index 2 of entryValues.
        mWakeUpGesturePopup.setSingleSelectHandler(new Handler() {
            public void handleMessage(Message msg) {

                mWakeUpGesturePopup.dismiss();

                Log.d(TAG, "onClickInterval selectedIdx index[" + msg.what + "]");

                if (msg.what == MESSAGE_INTERVAL_ONCE) {
                    mIntervalSelected = MESSAGE_INTERVAL_ONCE;
                    com.samsung.android.hostmanager.provider.Settings.System.putInt(getActivity().getContentResolver(), AUTOMATIC_SENDING_INTERVAL, Integer.parseInt((String) entryValues[MESSAGE_INTERVAL_ONCE]));
                } else if (msg.what == MESSAGE_INTERVAL_10MINUTE) {
                    mIntervalSelected = MESSAGE_INTERVAL_10MINUTE;
                    com.samsung.android.hostmanager.provider.Settings.System.putInt(getActivity().getContentResolver(), AUTOMATIC_SENDING_INTERVAL, Integer.parseInt((String) entryValues[MESSAGE_INTERVAL_10MINUTE]));
                } else {
                    mIntervalSelected = MESSAGE_INTERVAL_20MINUTE;
                    com.samsung.android.hostmanager.provider.Settings.System.putInt(getActivity().getContentResolver(), AUTOMATIC_SENDING_INTERVAL, Integer.parseInt((String) entryValues[MESSAGE_INTERVAL_20MINUTE]));
                }
                Log.d(TAG, "After set onClickInterVal mIntervalSelected : [" + mIntervalSelected + "]");
            }
        });
        mWakeUpGesturePopup.show();
        mWakeUpGesturePopup.setListAdapter(items, mIntervalSelected);

    }

    /**
     * Toggles the recording option: a checked row writes SEND_VOCREC 0 and unchecks itself, and an
     * unchecked row writes 1 and checks itself. The value read back is only logged. The row's new
     * state becomes mGetVoiceRecording and is sent in an enable message.
     */
    public void onClickSendSoundRecording(View pv) {
        if (mSendSoundRecordingLayout.isChecked()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                com.samsung.android.hostmanager.provider.Settings.System.putInt(getActivity().getContentResolver(), SEND_VOCREC, 0);
            } else {
                android.provider.Settings.System.putInt(getActivity().getContentResolver(), SEND_VOCREC, 0);
            }
            mSendSoundRecordingLayout.setChecked(false);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                com.samsung.android.hostmanager.provider.Settings.System.putInt(getActivity().getContentResolver(), SEND_VOCREC, 1);
            } else {
                android.provider.Settings.System.putInt(getActivity().getContentResolver(), SEND_VOCREC, 1);
            }
            mSendSoundRecordingLayout.setChecked(true);

        }
        int getVoiceRecording = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getVoiceRecording = com.samsung.android.hostmanager.provider.Settings.System.getInt(mContext.getContentResolver(), SEND_VOCREC, 0);
        } else {

            getVoiceRecording = Settings.System.getInt(mContext.getContentResolver(), SEND_VOCREC, 0);
        }
        Log.d(TAG, "onClickSendSoundRecording getVoiceRecording : " + getVoiceRecording);
        mGetVoiceRecording = Boolean.valueOf(mSendSoundRecordingLayout.isChecked());
        sendSafetyOnOff(true, mGetVoiceRecording);
    }

    /**
     * Builds the prompt used when the feature is turned on without an emergency contact, and does
     * nothing if a prompt already exists. Back and Cancel both uncheck the switch and drop the
     * dialog. OK marks the feature on in the preference and in "safety_enable" before opening a
     * contact editor.
     */
    public void onClickSendhelpMessageWhenContactEmpty() {
        Log.d(TAG, "onClickSendhelpMessageWhenContactEmpty()");


        if (mContactDialog == null) {
            mContactDialog = new CommonDialog(mContext, 1, 0, 5);

            mContactDialog.createDialog();
            mContactDialog.setFocusToButtons();
            mContactDialog.setCanceledOnTouchOutside(false);
            mContactDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    boolean ret = false;
                    // Only the Back key is consumed; other keys fall through to the dialog's
                    // default handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        mSettingSwitch.setChecked(false);
                        mContactDialog.cancel();
                        mContactDialog = null;
                        ret = true;
                    }
                    return ret;
                }
            });

            mContactDialog.setTitle(getString(R.string.settings_emergency_contact));
            mContactDialog.setMessage(getResources().getString(R.string.settings_emergency_contact_empty));
            mContactDialog.setOkBtnListener(new View.OnClickListener() {
                public void onClick(View v) {
                    HostManagerInterface.getInstance().updatePreference(HostManagerUtils.getCurrentDeviceID(mContext), "send_help_pref", String.valueOf(1));

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        com.samsung.android.hostmanager.provider.Settings.System.putInt(mContext.getContentResolver(), "safety_enable", 1);
                    } else {
                        android.provider.Settings.System.putInt(mContext.getContentResolver(), "safety_enable", 1);
                    }

                    // The contacts app action is used only when the first CommonUtils check is
                    // false and the second is true; otherwise the in-app contact fragment opens.
                    if (!CommonUtils.isMassModelforPlugin() && CommonUtils.isSamsungDevice()) {
                        Intent intent = new Intent("com.sec.android.app.contacts.action.INTERACTION_EMERGENCY_MESSAGE");
                        startActivity(intent);
                    } else {
                        Navigator.startSecondLvlFragment(mContext, HMSettingSafetyNSContact.class);
                    }
                    mContactDialog.dismiss();
                    mContactDialog = null;
                }
            });
            mContactDialog.setCancelBtnListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mSettingSwitch.setChecked(false);
                    mContactDialog.cancel();
                    mContactDialog = null;
                }
            });
        }
    }

    /**
     * Re-applies the stored state to the UI, the setting keys and the device while the switch
     * listener is detached, then reattaches this fragment. The capability checks run before the
     * enable decision, so unsupported options are already cleared when the state is sent.
     */
    private void loadSetting() {
        Log.i(TAG, "loadSetting()");
        mSettingSwitch.setOnCheckedChangeListener(null);

        String sharedPrefrenece = mHostManagerInterface.getPreference(HostManagerUtils.getCurrentDeviceID(mContext), "send_help_pref");
        mSendHelpPrefShared = sharedPrefrenece.equals("") ? 0 : Integer.valueOf(sharedPrefrenece).intValue();

        Log.d(TAG, "SendhelpActivity_message sharedprefer on/off : " + mSendHelpPrefShared);

        int getVoiceRecording = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getVoiceRecording = com.samsung.android.hostmanager.provider.Settings.System.getInt(mContext.getContentResolver(), SEND_VOCREC, 0);
        } else {

            getVoiceRecording = Settings.System.getInt(mContext.getContentResolver(), SEND_VOCREC, 0);
        }
        Log.d(TAG, "loadsetting getVoiceRecording : " + getVoiceRecording);
        mGetVoiceRecording = Boolean.valueOf(getVoiceRecording == 1);
        mSendSoundRecordingLayout.setChecked(mGetVoiceRecording.booleanValue());

        // The camera-disable key is written as the inverse of the picture setting: a picture value
        // of 1 writes 0, and anything else writes 1.
        int getSendPicture = Settings.System.getInt(mContext.getContentResolver(), SEND_DUAL_CAPTURED_IMAGE, 0);
        Log.d(TAG, "loadsetting getSendPicture : " + getSendPicture);
        if (getSendPicture == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                com.samsung.android.hostmanager.provider.Settings.System.putInt(mContext.getContentResolver(), "safety_cam_disable", 0);
            } else {
                android.provider.Settings.System.putInt(mContext.getContentResolver(), "safety_cam_disable", 0);
            }
        } else {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                com.samsung.android.hostmanager.provider.Settings.System.putInt(mContext.getContentResolver(), "safety_cam_disable", 1);
            } else {
                android.provider.Settings.System.putInt(mContext.getContentResolver(), "safety_cam_disable", 1);
            }

        }
        // This value is read back only for the log; a missing key defaults to 1, meaning disabled.
        int isDisableSafetyCamera = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isDisableSafetyCamera = com.samsung.android.hostmanager.provider.Settings.System.getInt(mContext.getContentResolver(), "safety_cam_disable", 1);
        } else {
            isDisableSafetyCamera = Settings.System.getInt(mContext.getContentResolver(), "safety_cam_disable", 1);
        }
        Log.d(TAG, "Safety Disable on/off : " + isDisableSafetyCamera);

        checkSupportCamera();

        checkSupportVoiceRecording();
        Log.d(TAG, "SendhelpActivity_message sharedprefer on/off : " + mSendHelpPrefShared);
        // Only a stored preference of exactly 1 enables the feature. The switch is checked only
        // when a contact exists, but "safety_enable" becomes 1 and an enable message is sent
        // either way. The S010 log event carries 1000 for on and 0 for off.
        if (mSendHelpPrefShared == 1) {
            int sos1 = HMSettingSafetyAssistance.queryEmergencyContactSize(mContext);
            if (sos1 != NO_CONTACT) {
                mSettingSwitch.setChecked(true);
                mSwitchText.setText(R.string.on_text);
            }
            new LoggerUtil.Builder(mContext, "S010")
                    .setValue(1000L)
                    .buildAndSend();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                com.samsung.android.hostmanager.provider.Settings.System.putInt(mContext.getContentResolver(), "safety_enable", 1);
            } else {
                android.provider.Settings.System.putInt(mContext.getContentResolver(), "safety_enable", 1);
            }
            sendSafetyOnOff(true, mGetVoiceRecording);
        } else {
            mSettingSwitch.setChecked(false);
            new LoggerUtil.Builder(mContext, "S010")
                    .setValue(0L)
                    .buildAndSend();
            mSwitchText.setText(R.string.off_text);
            mSendSoundRecordingLayout.setEnabled(false);
            mSendSoundRecordingLayout.setFocusable(false);
            mSendSoundRecordingLayout.setClickable(false);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                com.samsung.android.hostmanager.provider.Settings.System.putInt(mContext.getContentResolver(), "safety_enable", 0);
            } else {
                android.provider.Settings.System.putInt(mContext.getContentResolver(), "safety_enable", 0);
            }
            sendSafetyOnOff(false, mGetVoiceRecording);
        }

        mSettingSwitch.setOnCheckedChangeListener(this);

        // Uses the same 10, 20 or other mapping as onClickScreenOnPressing, so the next dialog
        // opens on the stored interval.
        int interVal = com.samsung.android.hostmanager.provider.Settings.System.getInt(getActivity().getContentResolver(), AUTOMATIC_SENDING_INTERVAL, 0);

        if (interVal == 10) {
            mIntervalSelected = MESSAGE_INTERVAL_10MINUTE;
        } else if (interVal == 20) {
            mIntervalSelected = MESSAGE_INTERVAL_20MINUTE;
        } else {
            mIntervalSelected = MESSAGE_INTERVAL_ONCE;
        }
    }

    /**
     * Pushes the on/off state to the wearable. The recording flag is sent inverted: true sends "0"
     * and false sends "1". Both branches send the same JSON message and differ only in the safety
     * flag on the settings object and the "safety" setting. A NullPointerException raised inside
     * the try block is printed, not thrown.
     */
    public void sendSafetyOnOff(Boolean sendJSon, Boolean getVoiceRecording) {
        Log.i(TAG, "sendSafetyOnOff()");

        Log.d(TAG, "sendSafetyOnOff_Boolean in : " + sendJSon);

        String sendRecordValue = "1";

        if (getVoiceRecording.booleanValue()) {

            sendRecordValue = "0";
        } else {

            sendRecordValue = "1";
        }

        // The recording row is enabled only while the feature is being turned on.
        if (sendJSon) {

            mSendSoundRecordingLayout.setEnabled(true);
        } else {

            mSendSoundRecordingLayout.setEnabled(false);
        }
        try {
            String deviceID = HostManagerUtils.getCurrentDeviceID(mContext);
            if (sendJSon) {
                // Only the enable path refetches a missing settings object.
                if (mSettingsSetup == null) {
                    mHostManagerInterface = HostManagerInterface.getInstance();
                    deviceID = HostManagerUtils.getCurrentDeviceID(mContext);
                    mSettingsSetup = mHostManagerInterface.getSettingsSetup(deviceID);
                }
                mSettingsSetup.setSafety(true);
                mHostManagerInterface.setSettingsSetup(deviceID, "safety", "true");
                Log.d(TAG, "sendRecordValue : " + sendRecordValue);
                mHostManagerInterface.sendJSONDataFromApp(deviceID, GlobalConst.JSON_MESSAGE_SET_SETTING_SAFETY_ASSISTANCE_FROM_APPSIDE, sendRecordValue);

            } else {
                mSettingsSetup.setSafety(false);
                mHostManagerInterface.setSettingsSetup(deviceID, "safety", "false");
                Log.d(TAG, "sendRecordValue : " + sendRecordValue);
                mHostManagerInterface.sendJSONDataFromApp(deviceID, GlobalConst.JSON_MESSAGE_SET_SETTING_SAFETY_ASSISTANCE_FROM_APPSIDE, sendRecordValue);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Three independent checks can each clear the picture option, so more than one may run. The
     * listed sales codes also remove sound recording, Utilities.isKoreaModel() clears pictures,
     * and so does a forced shutter sound or a first camera that cannot mute its shutter.
     */
    private void checkSupportSendEmergencyPicture() {
        Log.i(TAG, "checkSupportSendEmergencyPicture()");

        String salesCode = SystemPropertyFactory.getAndroidSystemProperty().get("ro.csc.sales_code");
        Log.d(TAG, "salesCode : " + salesCode);
        if (salesCode.equalsIgnoreCase("DCM") || salesCode.equalsIgnoreCase("KDI") || salesCode.equalsIgnoreCase("XJP")) {
            Log.d(TAG, "Japan salesCode : " + salesCode + ", So camera and voice memo is disabled.");
            notSupportSendEmergencyPicture();
            notSupportSendSoundRecording();
        }
        if (Utilities.isKoreaModel()) {
            Log.d(TAG, "Korea salesCode : " + salesCode + ", So camera is disabled.");
            notSupportSendEmergencyPicture();
        }

        int forcedShutterSound = Settings.System.getInt(mContext.getContentResolver(), CSC_KEY_FORCED_SHUTTERSOUND, 0);
        Log.d(TAG, "forcedShutterSound : " + forcedShutterSound);
        // With no cameras, the info object keeps its default canDisableShutterSound of false, so
        // pictures are disabled.
        Camera.CameraInfo info = new Camera.CameraInfo();
        if (Camera.getNumberOfCameras() > 0) {
            Camera.getCameraInfo(0, info);
        }
        Log.d(TAG, "info0.canDisableShutterSound : " + info.canDisableShutterSound);
        if ((forcedShutterSound == FORCED_SHUTTER_SOUND_ON) || (!info.canDisableShutterSound)) {
            Log.d(TAG, "hidePictureRecordingLayout() forcedShutterSound is true. So camera is disabled.");
            notSupportSendEmergencyPicture();
        }
    }

    /**
     * Writes SEND_DUAL_CAPTURED_IMAGE 0 through the host-manager provider on every SDK level, then
     * marks the safety camera as disabled.
     */
    private void notSupportSendEmergencyPicture() {
        com.samsung.android.hostmanager.provider.Settings.System.putInt(getActivity().getContentResolver(), SEND_DUAL_CAPTURED_IMAGE, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            com.samsung.android.hostmanager.provider.Settings.System.putInt(mContext.getContentResolver(), "safety_cam_disable", 1);
        } else {
            android.provider.Settings.System.putInt(mContext.getContentResolver(), "safety_cam_disable", 1);
        }
    }

    /**
     * Hides the recording row and its divider and clears both the static flag and SEND_VOCREC, so
     * later loads and sends carry recording as off.
     */
    private void notSupportSendSoundRecording() {
        mSendSoundRecordingLayout.setVisibility(View.GONE);
        mSettingSendSoundRecordingDivider.setVisibility(View.GONE);
        mGetVoiceRecording = Boolean.valueOf(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            com.samsung.android.hostmanager.provider.Settings.System.putInt(mContext.getContentResolver(), SEND_VOCREC, 0);
        } else {

            Settings.System.putInt(mContext.getContentResolver(), SEND_VOCREC, 0);
        }
    }

    /**
     * Takes the camera feature from the current device's status, or from the first entry of all
     * wearable statuses when there is no device ID. Boolean.valueOf(String) is true only for
     * "true" ignoring case, so a missing "camera" key gives false, while a missing feature map
     * keeps the previous value. checkSupportSendEmergencyPicture then runs in every case and never
     * turns the option back on.
     */
    private void checkSupportCamera() {
        String deviceID = HostManagerUtils.getCurrentDeviceID(mContext);
        try {
            HashMap<String, String> dWearableDeviceFeature = null;
            if (deviceID != null) {
                if (mHostManagerInterface.getWearableStatus(deviceID) != null) {
                    dWearableDeviceFeature = mHostManagerInterface.getWearableStatus(deviceID).getDeviceFeature();
                    Log.d(TAG, "checkSupportCamera() deviceID is not null.");
                }
            } else if (mHostManagerInterface.getAllWearableStatus() != null) {
                dWearableDeviceFeature = mHostManagerInterface.getAllWearableStatus().get(0).getDeviceFeature();
                Log.d(TAG, "checkSupportCamera() deviceID is null.  ");
            }
            if (dWearableDeviceFeature != null) {
                mIsWearableCameraSupport = Boolean.valueOf(dWearableDeviceFeature.get("camera"));
            }
            if (mIsWearableCameraSupport.booleanValue()) {
                Log.d(TAG, "checkSupportCamera() camara is supported. SendEmergencyPictureLayout is visible");
            } else {
                Log.d(TAG, "checkSupportCamera() camara is not supported. SendEmergencyPictureLayout is invisible");
                com.samsung.android.hostmanager.provider.Settings.System.putInt(getActivity().getContentResolver(), SEND_DUAL_CAPTURED_IMAGE, 0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    com.samsung.android.hostmanager.provider.Settings.System.putInt(mContext.getContentResolver(), "safety_cam_disable", 1);
                } else {
                    android.provider.Settings.System.putInt(mContext.getContentResolver(), "safety_cam_disable", 1);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        checkSupportSendEmergencyPicture();
    }

    /**
     * Recording stays available only when Build.MANUFACTURER matches the checked string, the
     * phone's safety-assurance package has versionCode 2 or higher, and the voice recorder package
     * is on the wearable. A package missing from the phone counts as version 0, so recording is
     * removed.
     */
    private void checkSupportVoiceRecording() {
        if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
            int safetyVersionCode = getSafetyAssurancehVersionCode();
            Log.d(TAG, "checkSupportVoiceRecording() getSafetyAssurancehVersionCode : " + safetyVersionCode);

            if ((safetyVersionCode < 2) || !Utilities.isSupportAppPackageWearable(this.mBTAddress, PACKAGE_NAME_VOICE_RECORDER)) {
                Log.d(TAG, "checkSupportVoiceRecording() safetyVersionCode < 2, Or w-voicerecorder package is not in Gear. So voice memo is disabled.");
                notSupportSendSoundRecording();
            }
        } else {
            notSupportSendSoundRecording();
        }
    }

    /**
     * Returns the installed versionCode, or 0 when the package is not found or the lookup throws a
     * NullPointerException.
     */
    private int getSafetyAssurancehVersionCode() {
        Log.i(TAG, "getSafetyAssurancehVersionCode()");

        PackageManager packageManager = mContext.getPackageManager();

        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(PACKAGE_NAME_SAFETY_ASSURANCE, 0);
            Log.i(TAG, "SafetyAssurance application versionCode : " + String.valueOf(packageInfo.versionCode) + " versionName : " + packageInfo.versionName);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Label-only handler: sets the on or off text from the switch state and writes no settings.
     */
    public void onChangeSendHelpSwitch() {
        Log.d(TAG, "onChangeSendHelpSwitch:isChecked=" + mSettingSwitch.isChecked());
        if (mSettingSwitch.isChecked()) {
            Log.d(TAG, "senhelpmessage switch off -> on");
            mSwitchText.setText(R.string.on_text);
        } else {
            Log.d(TAG, "senhelpmessage switch on -> off");
            mSwitchText.setText(R.string.off_text);
        }
    }

    /**
     * Handles a click on the switch row. A checked switch is unchecked. Otherwise the agreement
     * flag is read, one app-rating event is counted when the agreement is accepted and contact
     * names are known, and the switch is checked. Each setChecked goes through the attached
     * listener, so the settings work happens in setSOSdata.
     */
    public void onClickSendHelp() {
        Log.d(TAG, "onClickSendHelp:isChecked=" + mSettingSwitch.isChecked());

        if (mSettingSwitch.isChecked()) {
            mSettingSwitch.setChecked(false);
        } else {

            if (HMSettingSafetyAssistance.queryEmergencyContactSize(mContext) == 0 && mSettingSwitch.isChecked()) {

                mSettingSwitch.setChecked(true);
                onClickSendhelpMessageWhenContactEmpty();
                mSendHelpPrefShared = 0;

            } else {


                SafetyAgree = HostManagerUtils.getDBInt(mContext, PREF_ITEM_SAFETY_AGREEMENT_DIALOG_DO_NOT_AGAIN, 0);


                if (SafetyAgree == 1 && sContactName.size() > 0) {
                    Log.d(TAG, "AppRatingSettings3");
                    AppRatingSettings.addCount(mContext, 2, true);
                }
                mSettingSwitch.setChecked(true);

            }
        }
    }

    /**
     * Builds the permission rationale dialog. Only the contacts-write request gets a message and
     * an OK action, which asks for WRITE_CONTACTS again with the same request code; Cancel just
     * dismisses.
     */
    private void showAlertDialog(final int requestCode) {
        Log.d(TAG, "showAlertDialog() status:" + requestCode);
        final CommonDialog commonDialog = new CommonDialog(mContext, 1, 0, 3);
        commonDialog.createDialog();
        commonDialog.setTitle("Permission");
        commonDialog.setCancelable(false);

        String message = null;

        switch (requestCode) {

            case GlobalConst.STATUS_REQUEST_PERMISSION_WRITE_CONTACTS:
                message = "Need external storage permission for fake_server functionality";
                break;

            default:
                message = null;
        }
        commonDialog.setMessage(message);
        if (requestCode == GlobalConst.STATUS_REQUEST_PERMISSION_WRITE_CONTACTS) {
            commonDialog.setOkBtnListener(new View.OnClickListener() {
                public void onClick(View pv) {
                    commonDialog.dismiss();
                    requestPermissions(new String[]{android.Manifest.permission.WRITE_CONTACTS}, GlobalConst.STATUS_REQUEST_PERMISSION_WRITE_CONTACTS);
                }
            });
        }
        commonDialog.setCancelBtnListener(new View.OnClickListener() {
            public void onClick(View pv) {
                commonDialog.dismiss();
                if (mContext != null) {
                    Log.d(TAG, "Clicked cancel on exception dialog");
                }
            }
        });
    }

    /**
     * Handles only the contacts-write request; any other request code is ignored.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {

            case GlobalConst.STATUS_REQUEST_PERMISSION_WRITE_CONTACTS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A grant opens the contact editor chosen by Build.MANUFACTURER alone, as
                    // onClickEmergencyContact does, not by the CommonUtils checks that the contact
                    // prompt uses.
                    Log.d(TAG, "onRequestPermissionsResult() STATUS_REQUEST_PERMISSION_WRITE_CONTACTS: granded");
                    if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
                        Intent intent = new Intent("com.sec.android.app.contacts.action.INTERACTION_EMERGENCY_MESSAGE");
                        startActivity(intent);
                    } else {
                        Navigator.startSecondLvlFragment(mContext, HMSettingSafetyNSContact.class);
                    }

                } else {
                    // Any result that is empty or not granted ends here with a toast and nothing
                    // opened.
                    Toast.makeText(mContext, "Permission denied", Toast.LENGTH_LONG).show();
                    Log.d(TAG, "onRequestPermissionsResult() STATUS_REQUEST_PERMISSION_WRITE_CONTACTS: denied");

                }
                return;
            }


        }
    }

    /**
     * Opens the emergency-contact editor when WRITE_CONTACTS is held. Otherwise it asks for the
     * permission, through the rationale dialog when the platform says one should be shown, and the
     * answer arrives in onRequestPermissionsResult.
     */
    public void onClickEmergencyContact(View v) {
        Log.d(TAG, "onClickEmergencyContact");
        if (mContext.checkCallingOrSelfPermission(android.Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {


            if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
                Log.d(TAG, "onClickEmergencyContact::Samsung");
                Intent intent = new Intent("com.sec.android.app.contacts.action.INTERACTION_EMERGENCY_MESSAGE");
                startActivity(intent);
            } else {
                Log.d(TAG, "onClickEmergencyContact::NotSamsung");
                Navigator.startSecondLvlFragment(mContext, HMSettingSafetyNSContact.class);
            }

        } else {
            Log.d(TAG, "android.Manifest.permission.WRITE_CONTACTS not granted.Lets request");
            if (shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_CONTACTS)) {
                showAlertDialog(GlobalConst.STATUS_REQUEST_PERMISSION_WRITE_CONTACTS);
            } else {
                requestPermissions(new String[]{android.Manifest.permission.WRITE_CONTACTS}, GlobalConst.STATUS_REQUEST_PERMISSION_WRITE_CONTACTS);
            }

        }


    }

    /**
     * Central handler for a new switch state. Turning on takes one of three paths: no accepted
     * agreement opens the agreement screen; an accepted agreement with no contact opens the
     * contact prompt; otherwise the preference, "safety_enable" and both location keys are set to
     * 1 and an enable message is sent. Turning off clears the preference and "safety_enable",
     * disables the recording row and sends a disable message.
     */
    public void setSOSdata(boolean isChecked) {

        boolean isSOSEnabled = isChecked;
        // The cached preference is re-read on every call, and the enable paths may overwrite it.
        String sharedPrefrenece = mHostManagerInterface.getPreference(HostManagerUtils.getCurrentDeviceID(mContext), "send_help_pref");
        mSendHelpPrefShared = sharedPrefrenece.equals("") ? 0 : Integer.valueOf(sharedPrefrenece).intValue();


        if (isSOSEnabled) {
            mContext.getSharedPreferences(PREF_SETTING, Context.MODE_PRIVATE);

            SafetyAgree = HostManagerUtils.getDBInt(mContext, PREF_ITEM_SAFETY_AGREEMENT_DIALOG_DO_NOT_AGAIN, 0);


            // Only 0 leads to the agreement screen, opened with FLAG_ACTIVITY_CLEAR_TOP. The
            // switch stays checked while that screen is open, and nothing is sent to the device.
            if (SafetyAgree == 0) {
                Log.d(TAG, "User not agreed yet. Agreement Disclaimer Dialog is will show");

                mSwitchOnFlag = true;
                Navigator.startSecondLvlFragment(mContext, HMSettingSafetyArgeement.class, new Navigator.IntentHandler() {
                    @Override
                    public void addDataToIntent(Intent intent) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }


                });

            } else {
                Log.d(TAG, "User already agreed lasttime. So agreement Dialog is will be not shown");
                // Because of the isChecked test, a call with true while the switch shows off skips
                // the prompt and goes on to enable.
                if (HMSettingSafetyAssistance.queryEmergencyContactSize(mContext) == 0 && mSettingSwitch.isChecked()) {
                    Log.d(TAG, "User already agreed lasttime. but Primary contact is empty");
                    mSwitchOnFlag = true;

                    mSendHelpPrefShared = 0;
                    onClickSendhelpMessageWhenContactEmpty();
                } else {

                    Log.d(TAG, "User already agreed lasttime. Primary contact is exist. send to current Safety value to Gear");

                    HostManagerInterface.getInstance().updatePreference(HostManagerUtils.getCurrentDeviceID(mContext), "send_help_pref", String.valueOf(1));

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        com.samsung.android.hostmanager.provider.Settings.System.putInt(mContext.getContentResolver(), "safety_enable", 1);
                    } else {
                        android.provider.Settings.System.putInt(mContext.getContentResolver(), "safety_enable", 1);
                    }
                    // Counts one rating event only when an earlier call set mSwitchOnFlag, then
                    // clears it. For example, the first enable opens the agreement screen and sets
                    // the flag; after the user returns, the next enable with a contact counts
                    // once.
                    if (mSwitchOnFlag) {
                        Log.d(TAG, "AppRatingSettings2");
                        AppRatingSettings.addCount(mContext, 2, true);
                        mSwitchOnFlag = false;
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        com.samsung.android.hostmanager.provider.Settings.System.putInt(mContext.getContentResolver(), USER_AGREE_TO_USE_LOCATION_SERVICE, 1);
                        com.samsung.android.hostmanager.provider.Settings.System.putInt(getActivity().getContentResolver(), SEND_B_EMERGENCY_MESSAGE, 1);
                    } else {
                        android.provider.Settings.System.putInt(mContext.getContentResolver(), USER_AGREE_TO_USE_LOCATION_SERVICE, 1);
                        android.provider.Settings.System.putInt(getActivity().getContentResolver(), SEND_B_EMERGENCY_MESSAGE, 1);
                    }
                    sendSafetyOnOff(true, mGetVoiceRecording);
                }

            }

            // After any of the three paths, the label and both location keys follow the switch as
            // it now shows.
            if (mSettingSwitch.isChecked()) {
                mSwitchText.setText(R.string.on_text);
            } else {
                mSwitchText.setText(R.string.off_text);
            }

            if (mSettingSwitch.isChecked()) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    com.samsung.android.hostmanager.provider.Settings.System.putInt(mContext.getContentResolver(), USER_AGREE_TO_USE_LOCATION_SERVICE, 1);
                    com.samsung.android.hostmanager.provider.Settings.System.putInt(getActivity().getContentResolver(), SEND_B_EMERGENCY_MESSAGE, 1);
                } else {
                    android.provider.Settings.System.putInt(mContext.getContentResolver(), USER_AGREE_TO_USE_LOCATION_SERVICE, 1);
                    android.provider.Settings.System.putInt(getActivity().getContentResolver(), SEND_B_EMERGENCY_MESSAGE, 1);
                }
            } else {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    com.samsung.android.hostmanager.provider.Settings.System.putInt(mContext.getContentResolver(), USER_AGREE_TO_USE_LOCATION_SERVICE, 0);
                    com.samsung.android.hostmanager.provider.Settings.System.putInt(getActivity().getContentResolver(), SEND_B_EMERGENCY_MESSAGE, 0);
                } else {
                    android.provider.Settings.System.putInt(mContext.getContentResolver(), USER_AGREE_TO_USE_LOCATION_SERVICE, 0);
                    android.provider.Settings.System.putInt(getActivity().getContentResolver(), SEND_B_EMERGENCY_MESSAGE, 0);
                }
            }


        } else {
            mHostManagerInterface.updatePreference(HostManagerUtils.getCurrentDeviceID(mContext), "send_help_pref", String.valueOf(0));
            mSendSoundRecordingLayout.setEnabled(false);
            mSendSoundRecordingLayout.setFocusable(false);
            mSendSoundRecordingLayout.setClickable(false);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                com.samsung.android.hostmanager.provider.Settings.System.putInt(mContext.getContentResolver(), "safety_enable", 0);
            } else {
                android.provider.Settings.System.putInt(mContext.getContentResolver(), "safety_enable", 0);
            }
            if (mSettingSwitch.isChecked()) {
                mSwitchText.setText(R.string.on_text);
            } else {
                mSwitchText.setText(R.string.off_text);
            }


            // These writes follow the switch, but the block after them sets both keys to 0 again,
            // so the off path always ends with both at 0.
            if (mSettingSwitch.isChecked()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    com.samsung.android.hostmanager.provider.Settings.System.putInt(mContext.getContentResolver(), USER_AGREE_TO_USE_LOCATION_SERVICE, 1);
                    com.samsung.android.hostmanager.provider.Settings.System.putInt(getActivity().getContentResolver(), SEND_B_EMERGENCY_MESSAGE, 1);
                } else {
                    android.provider.Settings.System.putInt(mContext.getContentResolver(), USER_AGREE_TO_USE_LOCATION_SERVICE, 1);
                    android.provider.Settings.System.putInt(getActivity().getContentResolver(), SEND_B_EMERGENCY_MESSAGE, 1);
                }

            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    com.samsung.android.hostmanager.provider.Settings.System.putInt(mContext.getContentResolver(), USER_AGREE_TO_USE_LOCATION_SERVICE, 0);
                    com.samsung.android.hostmanager.provider.Settings.System.putInt(getActivity().getContentResolver(), SEND_B_EMERGENCY_MESSAGE, 0);
                } else {
                    android.provider.Settings.System.putInt(mContext.getContentResolver(), USER_AGREE_TO_USE_LOCATION_SERVICE, 0);
                    android.provider.Settings.System.putInt(getActivity().getContentResolver(), SEND_B_EMERGENCY_MESSAGE, 0);
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                com.samsung.android.hostmanager.provider.Settings.System.putInt(mContext.getContentResolver(), USER_AGREE_TO_USE_LOCATION_SERVICE, 0);
                com.samsung.android.hostmanager.provider.Settings.System.putInt(getActivity().getContentResolver(), SEND_B_EMERGENCY_MESSAGE, 0);
            } else {
                android.provider.Settings.System.putInt(mContext.getContentResolver(), USER_AGREE_TO_USE_LOCATION_SERVICE, 0);
                android.provider.Settings.System.putInt(getActivity().getContentResolver(), SEND_B_EMERGENCY_MESSAGE, 0);
            }
            sendSafetyOnOff(false, mGetVoiceRecording);

        }


    }

    /**
     * Three-page pager whose pages are inflated on demand in instantiateItem and removed in
     * destroyItem.
     */
    private class HMSettingSendHelpMessageAdapter extends PagerAdapter {
        private final LayoutInflater mInflater;

        public HMSettingSendHelpMessageAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }

        @Override
        public void startUpdate(View container) {
            Log.i(TAG, "startUpdate()");
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * Returning null means the pager keeps no adapter state across restores.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void finishUpdate(View container) {
            Log.i(TAG, "finishUpdate()");
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        /**
         * Removes the exact view that instantiateItem returned, which works because the view
         * itself is the page key.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        /**
         * getCount limits positions to 0 through 2, so the first inflate is always replaced by one
         * of the three page layouts. The page is added at child index 0 and returned as its own
         * key.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            Log.i(TAG, "instantiateItem()");
            Log.d(TAG, "position : " + position);
            View vw = mInflater.inflate(R.layout.activity_settings_send_help_message_viewpager_gear3, null);

            switch (position) {
                case PAGE_INDEX_1:
                    vw = mInflater.inflate(R.layout.setting_sos_gearo_page1, null);
                    break;

                case PAGE_INDEX_2:
                    vw = mInflater.inflate(R.layout.setting_sos_gearo_page2, null);
                    break;

                case PAGE_INDEX_3:
                    vw = mInflater.inflate(R.layout.setting_sos_gearo_page3, null);
                    break;
            }
            ((ViewPager) container).addView(vw, 0);
            return vw;
        }

        /**
         * Pages are keyed by their own view, so an identity comparison matches each page to the
         * object that instantiateItem returned.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            Log.i(TAG, "isViewFromObject()");
            return view == object;
        }
    }

    /**
     * Runnable that re-enables the main switch when run.
     */
    class handlerForSmartWakeup implements Runnable {
        public void run() {
            mSettingSwitch.setEnabled(true);
        }
    }

}
