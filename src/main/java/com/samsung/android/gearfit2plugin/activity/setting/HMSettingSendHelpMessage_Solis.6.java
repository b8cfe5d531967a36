package com.samsung.android.gearfit2plugin.activity.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Parcelable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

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
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.Map;

public class HMSettingSendHelpMessage_Solis extends BaseFragment implements CompoundButton.OnCheckedChangeListener {
    /**
     * Preference file whose keys are the ids of the stored emergency contacts.
     */
    private static final String EMERGENCY_CONTACT_IDS = "bnr_EMERGENCY_CONTACT_ID";
    private static String TAG = "HMSettingSendHelpMessage_Solis";
    private static Boolean mGetVoiceRecording = false;
    private static int mSendHelpPrefShared = 0;
    /**
     * Static lists are shared by every instance and refilled by queryEmergencyContactInfo.
     */
    public static ArrayList<String> sContactName = new ArrayList<>();
    public static ArrayList<String> sContactNumber = new ArrayList<>();
    private Activity mContext = null;
    private HostManagerInterface mHostManagerInterface = null;
    private Switch mSettingSwitch = null;
    private TextView mSwitchText = null;
    private SettingDoubleTextItem mSosContact = null;
    private String safety_silent_call = null;
    private int SafetyAgree = 0;
    private LinearLayout mAdvancedFeature = null;
    private LinearLayout mADTFeature = null;
    private SettingSingleTextWithRadioItem mS1partnerLayout = null;
    private SettingSingleTextWithRadioItem mSilentCall_None = null;
    private SettingSingleTextWithRadioItem mADT_SOS = null;
    private SettingSingleTextWithRadioItem mSamsung_SOS = null;
    private SettingDoubleTextWithRadioItem mSilentCall_On = null;
    private SettingDoubleTextWithSwitchItem mDelayTimerLayout = null;
    private SettingDoubleTextWithSwitchItem mSilentCallLayout = null;
    private View mSilentCallDivider = null;
    private View mS1SilentCall_Divider = null;
    private View mContactlistDivider = null;
    private View mDelayTimerDivider = null;
    public boolean isPopupDialog = false;
    private boolean mSwitchOnFlag = false;
    private int pagerMaxHeight = 0;
    private TextView mFaketext;
    private TextView mFaketext2;

    private class HMSettingSendHelpMessageAdapter extends PagerAdapter {
        private final LayoutInflater mInflater;

        public HMSettingSendHelpMessageAdapter(Context c) {
            this.mInflater = LayoutInflater.from(c);
        }

        /**
         * Page count depends on the watch. Without "support.hfp" the pager has 3 pages. With it,
         * the pager has 1 page only when the ADT install, availability and mode prefs are all 1,
         * and 4 pages otherwise.
         */
        public int getCount() {
            int intValue;
            if (!Utilities.isSupportFeatureWearable(HostManagerUtils.getCurrentDeviceID(HMSettingSendHelpMessage_Solis.this.mContext), "support.hfp")) {
                return 3;
            }
            int intValue2 = HostManagerUtils.getDBInt(HMSettingSendHelpMessage_Solis.this.mContext, "send_help_adt_install_pref", 0);
            int intValue3 = HostManagerUtils.getDBInt(HMSettingSendHelpMessage_Solis.this.mContext, "send_help_adt_available_pref", 0);
            int intValue4 = HostManagerUtils.getDBInt(HMSettingSendHelpMessage_Solis.this.mContext, "send_help_adt_mode_pref", 0);
            if (intValue4 == 1 && intValue3 == 1 && intValue2 == 1) {
                intValue = 1;
            } else {
                intValue = 0;
            }
            if (intValue != 0) {
                return 1;
            }
            return 4;
        }

        /**
         * Every position inflates a default layout first, which is then replaced for positions 0
         * to 3. Since getCount never exceeds 4, every page gets one of the four page layouts. When
         * getCount returns 1, only the first page is ever shown.
         */
        public Object instantiateItem(View collection, int position) {
            Log.i(HMSettingSendHelpMessage_Solis.TAG, "instantiateItem()");
            Log.d(HMSettingSendHelpMessage_Solis.TAG, "position : " + position);
            View view = this.mInflater.inflate(R.layout.activity_settings_send_help_message_viewpager_gear3, null);
            switch (position) {
                case 0:
                    view = this.mInflater.inflate(R.layout.setting_sos_gearo_page1_solis, null);
                    break;
                case 1:
                    view = this.mInflater.inflate(R.layout.setting_sos_gearo_page2_solis, null);
                    break;
                case 2:
                    view = this.mInflater.inflate(R.layout.setting_sos_gearo_page3_solis, null);
                    break;
                case 3:
                    view = this.mInflater.inflate(R.layout.setting_sos_gearo_page4_solis, null);
                    break;
            }
            ((ViewPager) collection).addView(view, 0);
            return view;
        }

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
         * Runs after every pager update, so updatescreen recomputes the pager height each time
         * pages are added or removed.
         */
        public void finishUpdate(View arg0) {
            Log.i(HMSettingSendHelpMessage_Solis.TAG, "finishUpdate()");
            HMSettingSendHelpMessage_Solis.this.updatescreen();
        }

        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        /**
         * Returning null means the pager never restores page state, and every page is inflated
         * again.
         */
        public Parcelable saveState() {
            return null;
        }

        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
    }

    /**
     * Applies a change of the main switch. Turning it on requires the stored safety agreement, and
     * with contacts present it pushes send_help_pref 1 to the watch. Turning it off always pushes
     * 0 and clears the local flags.
     */
    public void setSOSdata(boolean isChecked) {
        // Falls back to the hosting activity when no context was kept yet. Every DB call below
        // needs a non-null context.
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
            this.SafetyAgree = HostManagerUtils.getDBInt(this.mContext, "PrefSafetyAgreementsDoNotAgain", 0);
            // With no agreement stored (0), the switch is reverted to off and the agreement screen
            // is opened instead. mSwitchOnFlag records that the user asked for "on".
            if (this.SafetyAgree == 0) {
                this.mSwitchOnFlag = true;
                Log.d(TAG, "User not agreed yet. Agreement Disclaimer Dialog is will show");
                this.mSettingSwitch.setChecked(false);
                Navigator.startSecondLvlFragment(this.mContext, HMSettingSafetyArgeement.class, new Navigator.IntentHandler() {
                    @Override
                    public void addDataToIntent(Intent intent) {
                        intent.setFlags(67108864);
                    }
                });
            } else {
                Log.d(TAG, "User already agreed lasttime. So agreement Dialog is will be not shown");
                int ADT_Mode = HostManagerUtils.getDBInt(this.mContext, "send_help_adt_mode_pref", 0);
                // With no contacts and ADT mode off, the empty-contact flow runs instead of
                // enabling. With no contacts and ADT mode on, neither branch runs and nothing is
                // sent to the watch.
                if (queryEmergencyContactSize(this.mContext) == 0 && this.mSettingSwitch.isChecked() && ADT_Mode == 0) {
                    this.mSwitchOnFlag = true;
                    Log.d(TAG, "User already agreed lasttime. but Primary contact is empty");
                    mSendHelpPrefShared = 0;
                    onClickSendhelpMessageWhenContactEmpty();
                } else if (queryEmergencyContactSize(this.mContext) != 0) {
                    Log.d(TAG, "User already agreed lasttime. Primary contact is exist. send to current Safety value to Gear");
                    HostManagerInterface.getInstance().updatePreference(HostManagerUtils.getCurrentDeviceID(this.mContext), "send_help_pref", String.valueOf(1));
                    HostManagerUtils.putDBInt(this.mContext, "safety_enable", 1);
                    HostManagerUtils.putDBInt(this.mContext, "user_agree_to_use_location_service", 1);
                    HostManagerUtils.putDBInt(this.mContext, "send_b_emergency_message", 1);
                    Log.d(TAG, "Call sendSafetyOnOff in setSOSdata 1");
                    sendSafetyOnOff(true, mGetVoiceRecording);
                }
            }
            
            // The switch may already have been reverted above, so the label is read from its
            // current state rather than from isChecked.
            if (this.mSettingSwitch.isChecked()) {
                this.mSwitchText.setText(R.string.on_text);
            } else {
                this.mSwitchText.setText(R.string.off_text);
            }
            if (this.mSettingSwitch.isChecked()) {
                HostManagerUtils.putDBInt(this.mContext, "user_agree_to_use_location_service", 1);
                HostManagerUtils.putDBInt(this.mContext, "send_b_emergency_message", 1);
            } else {
                HostManagerUtils.putDBInt(this.mContext, "user_agree_to_use_location_service", 0);
                HostManagerUtils.putDBInt(this.mContext, "send_b_emergency_message", 0);
            }
        } else {
            this.mHostManagerInterface.updatePreference(HostManagerUtils.getCurrentDeviceID(this.mContext), "send_help_pref", String.valueOf(0));
            HostManagerUtils.putDBInt(this.mContext, "safety_enable", 0);
            if (this.mSettingSwitch.isChecked()) {
                this.mSwitchText.setText(R.string.on_text);
            } else {
                this.mSwitchText.setText(R.string.off_text);
            }
            if (this.mSettingSwitch.isChecked()) {
                HostManagerUtils.putDBInt(this.mContext, "user_agree_to_use_location_service", 1);
                HostManagerUtils.putDBInt(this.mContext, "send_b_emergency_message", 1);
            } else {
                HostManagerUtils.putDBInt(this.mContext, "user_agree_to_use_location_service", 0);
                HostManagerUtils.putDBInt(this.mContext, "send_b_emergency_message", 0);
            }
            // These writes come last, so turning off always leaves both flags at 0, whatever the
            // switch shows.
            HostManagerUtils.putDBInt(this.mContext, "user_agree_to_use_location_service", 0);
            HostManagerUtils.putDBInt(this.mContext, "send_b_emergency_message", 0);
            // Watches without "support.hfp" get the silent-call pref reset to "none", both on the
            // watch and locally, so the two copies match.
            if (!Utilities.isSupportFeatureWearable(HostManagerUtils.getCurrentDeviceID(this.mContext), "support.hfp")) {
                HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(this.mContext), "bnr_hm_shared_preference", "send_help_silent_call_pref", "none");
                HostManagerUtils.putDBString(this.mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref", "none");
            }
            Log.d(TAG, "Call sendSafetyOnOff in setSOSdata 2");
            sendSafetyOnOff(false, mGetVoiceRecording);
        }
    }

    /**
     * Number of stored emergency contact ids, that is, the entry count of that preference file. A
     * null context is caught and reported as 0.
     */
    public int queryEmergencyContactSize(Context context) {
        Log.i(TAG, "queryEmergencyContactSize()");
        int size = 0;
        try {
            size = context.getSharedPreferences(EMERGENCY_CONTACT_IDS, 0).getAll().size();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "queryEmergencyContactSize() size : " + size);
        return size;
    }

    /**
     * Rebuilds the shared static lists from scratch. Names and numbers are appended together, so
     * the same index refers to the same contact in both.
     */
    public void queryEmergencyContactInfo(Context context) {
        Log.i(TAG, "queryEmergencyContactInfo()");
        sContactName.clear();
        sContactNumber.clear();
        int i = 0;
        SharedPreferences sp = context.getSharedPreferences(EMERGENCY_CONTACT_IDS, 0);
        Map<String, ?> allValue = sp.getAll();
        if (allValue != null) {
            for (Map.Entry<String, ?> entry : allValue.entrySet()) {
                Log.d(TAG, "_id : " + entry.getKey() + " contactID: " + entry.getValue().toString());
                String _id = entry.getKey();
                SOSUtil.SoSRawContact sosrc = new SOSUtil.SoSRawContact();
                // Ids that no longer resolve are removed from the preference file, so a later size
                // query drops them as well.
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
            this.mContext.getPackageManager().getApplicationInfo(pkgName, 128);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "Cannot find a package name " + pkgName);
            return false;
        }
    }

    /**
     * Enables or disables the option rows; it does not change their visibility.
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
     * S1 partner layout shows the advanced block and hides the ADT block. The silent-call "on" row
     * and its divider appear only when the watch reports "support.hfp".
     */
    private void setVisibilityS1Status() {
        Log.d(TAG, "setVisibilityS1Status");
        this.mADTFeature.setVisibility(8);
        this.mAdvancedFeature.setVisibility(0);
        if (!Utilities.isSupportFeatureWearable(HostManagerUtils.getCurrentDeviceID(this.mContext), "support.hfp")){
            this.mS1SilentCall_Divider.setVisibility(8);
            this.mSilentCall_On.setVisibility(8);
        } else {
            this.mSilentCall_On.setVisibility(0);
            this.mS1SilentCall_Divider.setVisibility(0);
        }
        this.mSilentCallDivider.setVisibility(8);
        this.mSilentCallLayout.setVisibility(8);
        this.mDelayTimerLayout.setVisibility(0);
        this.mDelayTimerDivider.setVisibility(8);
    }

    /**
     * Same rows as the default status, except the ADT block is also hidden here. Without
     * "support.hfp", silent call is hidden and its pref is forced to "none".
     */
    private void setVisibilitySOSStatus() {
        Log.d(TAG, "setVisibilitySOSStatus");
        this.mADTFeature.setVisibility(8);
        this.mAdvancedFeature.setVisibility(8);
        if (Utilities.isSupportFeatureWearable(HostManagerUtils.getCurrentDeviceID(this.mContext), "support.hfp")) {
            this.mSilentCallLayout.setVisibility(0);
            this.mSilentCallDivider.setVisibility(0);
        } else {
            this.mSilentCallLayout.setVisibility(8);
            this.mSilentCallDivider.setVisibility(8);
            HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(this.mContext), "bnr_hm_shared_preference", "send_help_silent_call_pref", "none");
            HostManagerUtils.putDBString(this.mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref", "none");
        }
        this.mSosContact.setVisibility(0);
        this.mContactlistDivider.setVisibility(0);
        this.mDelayTimerLayout.setVisibility(0);
        this.mDelayTimerDivider.setVisibility(0);
    }

    private void setVisibilityDefaultStatus() {
        Log.d(TAG, "setVisibilityDefaultStatus");
        this.mAdvancedFeature.setVisibility(8);
        if (Utilities.isSupportFeatureWearable(HostManagerUtils.getCurrentDeviceID(this.mContext), "support.hfp")) {
            this.mSilentCallLayout.setVisibility(0);
            this.mSilentCallDivider.setVisibility(0);
        } else {
            this.mSilentCallLayout.setVisibility(8);
            this.mSilentCallDivider.setVisibility(8);
            HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(this.mContext), "bnr_hm_shared_preference", "send_help_silent_call_pref", "none");
            HostManagerUtils.putDBString(this.mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref", "none");
        }
        this.mSosContact.setVisibility(0);
        this.mContactlistDivider.setVisibility(0);
        this.mDelayTimerLayout.setVisibility(0);
        this.mDelayTimerDivider.setVisibility(0);
    }

    /**
     * ADT mode hides the contact, delay timer and silent-call rows, and always forces the
     * silent-call pref to "none" on the watch and locally.
     */
    private void setVisibilityADTStatus() {
        Log.d(TAG, "setVisibilityADTStatus");
        this.mADTFeature.setVisibility(0);
        this.mAdvancedFeature.setVisibility(8);
        this.mSilentCallDivider.setVisibility(8);
        this.mSilentCallLayout.setVisibility(8);
        HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(this.mContext), "bnr_hm_shared_preference", "send_help_silent_call_pref", "none");
        HostManagerUtils.putDBString(this.mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref", "none");
        this.mSosContact.setVisibility(8);
        this.mDelayTimerLayout.setVisibility(8);
        this.mDelayTimerDivider.setVisibility(8);
        this.mContactlistDivider.setVisibility(8);
    }

    /**
     * The stored value is read with a default of "none", and null is still handled. A null value
     * checks the silent-call "on" radio and is then treated as "none".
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
            // While the popup dialog is open, the switch stays checked even though the stored
            // value is "none".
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
            String silentcall_selected_contact = HostManagerUtils.getDBString(this.mContext, "send_help_emergency_contact_name_pref", null);
            // "silent" without a stored contact name is shown as off with the generic subtext.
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
        if ("450".equals(HostManagerUtils.getMCC(this.mContext))) {
            return true;
        }
        return false;
    }

    /**
     * Pager height is the image height plus the tallest of the two hidden text views, plus 32 dp.
     * For example, an image of 200 px, text of 120 px and density 2.0 (32 dp = 64 px) give 384 px.
     * Requires an attached activity.
     */
    private void updatescreen() {
        Log.i(TAG, "updatescreen()");
        ImageView imageView = (ImageView) getActivity().findViewById(R.id.safety_image);
        ViewGroup.LayoutParams iparams = imageView.getLayoutParams();
        // pagerMaxHeight only ever grows, so a shorter measurement later never shrinks the pager.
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
            // Unit 1 is dip. If the conversion throws, px stays 0 and the margin is dropped.
            px = TypedValue.applyDimension(1, 32.0f, this.mContext.getResources().getDisplayMetrics());
        } catch (Exception e) {
            Log.d(TAG, "exception : " + e);
        }
        Log.d(TAG, "(int)px : " + ((int) px));
        param.height = iparams.height + this.pagerMaxHeight + ((int) px);
        Log.d(TAG, "layoutParam.height : " + iparams.height + this.pagerMaxHeight + ((int) px));
    }
}
