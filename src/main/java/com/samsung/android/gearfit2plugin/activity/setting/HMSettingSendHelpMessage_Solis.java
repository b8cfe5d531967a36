package com.samsung.android.gearfit2plugin.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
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

public class HMSettingSendHelpMessage_Solis extends BaseFragment implements
    CompoundButton.OnCheckedChangeListener {

    private static String TAG = "HMSettingSendHelpMessage_Solis";

    /**
     * Page counts are totals, and the PAGE_INDEX_* values are zero-based. With NUM_PAGES only
     * indices 0 to 3 exist, and with WC1_NUM_PAGES index 3 is out of range.
     */
    private static final int ADT_NUM_PAGES = 1;
    private static final int NUM_PAGES = 4;
    private static final int WC1_NUM_PAGES = 3;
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

    private static final String PACKAGE_NAME_ADT_SOLUTION_GEAR = "adt0000001.ADTPanicWeb";
    private static final String PACKAGE_NAME_S1_SOLUTION = "kr.co.s1.safeservice.gearmobile.alarm";
    private static final String PACKAGE_NAME_S1_SOLUTION_GEAR = "kr.co.s1.safeservice.gear";
    private static final String PACKAGE_NAME_SAFETY_ASSURANCE = "com.sec.android.app.safetyassurance";
    private static final String PACKAGE_NAME_VOICE_RECORDER = "com.samsung.voicememo-c1";

    /* User Setting field */

    private static final String PREF_ITEM_SAFETY_AGREEMENT_DIALOG_DO_NOT_AGAIN = "PrefSafetyAgreementsDoNotAgain";
    private static final String PREF_SETTING = "PrefSettings";

    /* UI field */
    private String device_type;
    private TextView mSwitchText;
    private TextView mFaketext;
    private TextView mFaketext2;

    private LinearLayout mPageMark;

    private CommonDialog mContactDialog;

    private SettingDoubleTextItem mSosContact;

    /**
     * These are indexed by the MESSAGE_INTERVAL_* constants: MESSAGE_INTERVAL_10MINUTE is 1, which
     * maps to "10".
     */
    private final CharSequence[] entryValues = {"0", "10", "20"};

    /**
     * Static, so the selected interval is shared by every instance and outlives a recreated
     * fragment.
     */
    private static int mIntervalSelected;

    private int mPrevPosition = 0;
    private int mEmergencyContactDialogListNumber = 0;
    private int mEmergencyContactDialogListNotSelect = 0;
    contactDialog mDialog = new contactDialog();

    private Activity mContext = null;

    private HostManagerInterface mHostManagerInterface = null;
    private SettingsSetup mSettingsSetup = null;
    private String mDeviceName;
    private String mBTAddress;

    private CustomViewPagerSafety mPager = null;
    private PagerAdapter mPagerAdapter = null;


    private Switch mSettingSwitch = null;
    private String mS1status = null;
    private String mSafetyAgree = null;
    private String mS1service = null;
    private String mSOSNameArray = null;
    private String safety_silent_call = null;
    private int SafetyAgree = 0;

    private RelativeLayout mSendhelpSwitchLayout = null;

    private LinearLayout mAdvancedFeature = null;

    private LinearLayout mADTFeature = null;

    private SettingSingleTextWithRadioItem mSilentCall_None = null;
    private SettingSingleTextWithRadioItem mADT_SOS = null;
    private SettingSingleTextWithRadioItem mSamsung_SOS = null;
    private SettingDoubleTextWithRadioItem mSilentCall_On = null;
    private SettingDoubleTextWithSwitchItem mLocationLayout = null;
    private SettingDoubleTextWithSwitchItem mDelayTimerLayout = null;
    private SettingDoubleTextWithSwitchItem mSilentCallLayout = null;
    private View mSilentCallDivider = null;
    private View mS1SilentCall_Divider = null;
    private View mLocationDivider = null;
    private View mContactlistDivider = null;
    private View mDelayTimerDivider = null;

    private static final String SHOW_POPUP_SOS_WILL_NOT_BE_SENT = "show_popup_sos_will_not_be_sent";


    private static final String KOREA_MCC_NUMBER = "450";
    private String deviceId = null;

    private CustomDialog mEmergencyContactDialog = null;
    private CommonDialog mADTDialog = null;

    public boolean isPopupDialog = false;
    private boolean mSwitchOnFlag = false;
    private int pagerMaxHeight = 0;

    /**
     * *******************************************************************************
     * Models
     * *******************************************************************************
     */
    private static Boolean mGetVoiceRecording = false;


    /**
     * These lists are public and static, so all instances share them, and entries stay until some
     * code clears them.
     */
    public static ArrayList<String> sContactName = new ArrayList<String>();
    public static ArrayList<String> sContactNumber = new ArrayList<String>();
    /**
     * The Handler is built without a Looper, so onChange is delivered on the looper of the thread
     * that constructs this fragment.
     */
    private final ContentObserver mSafetyStatusObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean statusChange) {
            // -1 is left only when the read throws; a read that succeeds but finds no stored value
            // gives the default 0, so the log tells the two cases apart.
            int mObservedSafetyStatus = -1;

            try {
                mObservedSafetyStatus = HostManagerUtils.getDBInt(mContext, SEND_DUAL_CAPTURED_IMAGE, 0);
                Log.d(TAG, "Observed SafetyDeclared status : " + mObservedSafetyStatus);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.d(TAG, "safetyStatusObserver ::  " + mObservedSafetyStatus);
            super.onChange(statusChange);
        }
    };

    private Handler mSafetyHandler = new Handler() {
        @Override
        public void handleMessage(Message msgData) {
            Log.d(TAG, "mSafetyHandler StartHandler");
            String sos_Solution;
            int sos_solutioninfo_install = 0;
            int sos_solutioninfo_available = 0;
            // 7051: SOS solution info reported by the watch
            if (msgData.what == 7051) {
                // Message.getData() creates an empty Bundle when none was set, so missing keys
                // give a null name and 0 for both counts.
                Bundle mData = new Bundle();
                mData = msgData.getData();
                sos_Solution = mData.getString("Solution_name");
                sos_solutioninfo_install = mData.getInt("Solution_info_install", 0);
                sos_solutioninfo_available = mData.getInt("Solution_info_available", 0);

                Log.d(TAG, "SOS_Solution :: " + sos_Solution + "Solutioninfo_install :: "
                    + sos_solutioninfo_install + "Solutioninfo_available" + sos_solutioninfo_available);

                // Returning here also skips super.handleMessage, and nothing is written to the
                // database while the fragment has no context.
                if (getContext() == null || getContext().getContentResolver() == null) {
                    return;
                }

                // Only a solution named "adt", in any letter case, is stored; a null or other name
                // skips the writes but still reaches the view refresh below.
                if ((sos_Solution != null) && (sos_Solution.equalsIgnoreCase("adt"))) {
                    HostManagerUtils.putDBInt(mContext, "send_help_adt_available_pref",
                        sos_solutioninfo_available);
                    HostManagerUtils.putDBInt(mContext, "send_help_adt_install_pref",
                        sos_solutioninfo_install);
                }
                // This runs for every 7051 message while the fragment has a context, whether or
                // not anything was stored.
                initializeView();
            }
            super.handleMessage(msgData);
        }
    };
    private static final String PREF_EMERGENCY_CALL_NUMBER = "send_help_emergency_contact_number_pref";
    private static final String PREF_EMERGENCY_CALL_NAME = "send_help_emergency_contact_name_pref";
    private static final String PREF_EMERGENCY_PARTNER_APPID = "send_help_emergency_partner_appid_pref";

    private SettingSingleTextWithRadioItem mS1partnerLayout = null;

    private static final String SEND_VOCREC = "send_vocrec";
    private static final String SEND_DUAL_CAPTURED_IMAGE = "send_dual_captured_image";
    private static final String USER_AGREE_TO_USE_LOCATION_SERVICE = "user_agree_to_use_location_service";
    private static final String SEND_B_EMERGENCY_MESSAGE = "send_b_emergency_message";

    private static int mSendHelpPrefShared;

    @Override protected void customizeActionBar() {
        mActionBarHelper.setActionBarTitle(R.string.setting_safety_list);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.i(TAG, "onCreateView()");

        mContext = getActivity();

        mContext.setTitle(mContext.getString(R.string.setting_safety_list));

        mBTAddress = HostManagerUtils.getCurrentDeviceID(mContext);
        // The name lookup depends on the address read just above, so these two lines must stay in
        // this order.
        mDeviceName = HostManagerUtils.getBTName(mBTAddress);

        Log.d(TAG, "mDeviceName : " + mDeviceName);


        Intent mSafetyIntent = mContext.getIntent();
        // The launching intent must carry extras. A missing "SafetyAgree" key gives an empty
        // string, not null.
        Bundle safetyInfo = mSafetyIntent.getExtras();
        Log.d(TAG, "getActivity().getIntent() : " + mSafetyIntent);
        Log.d(TAG, "switchOnFlag : " + mSwitchOnFlag);
        mSafetyAgree = safetyInfo.getString("SafetyAgree", "");
        Log.d(TAG, "mSafetyAgree " + mSafetyAgree);

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View rootView = inflater.inflate(R.layout.activity_settings_send_help_message_gears3, container, false);

        return rootView;
    }
}
