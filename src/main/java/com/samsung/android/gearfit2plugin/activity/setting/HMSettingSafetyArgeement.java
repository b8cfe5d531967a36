/*
 * A fragment that shows the safety-feature agreement text with two check boxes, and lets the user
 * move on only once both boxes are ticked. Each onStart calls init, which wires the buttons and
 * rows, sizes the two text sections from the screen height, and builds the agreement text from the
 * locale and from whether the SIM or network country is in GDPR_LIST. Next writes consent flags to
 * system settings and to the host-manager preferences and DB, opens the send-help-message screen,
 * and finishes the activity. Cancel writes the opposite values and opens the same screen with
 * CLEAR_TOP. mChecked1 and mChecked4 keep the check states, so a later init can put them back on
 * the boxes.
 */
package com.samsung.android.gearfit2plugin.activity.setting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.Navigator;
import com.samsung.android.gearfit2plugin.commonui.CommonDialog;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.hostmanager.provider.Settings;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the listener for both check boxes, so onCheckedChanged receives toggles from
 * either one and tells them apart by view id.
 */
public class HMSettingSafetyArgeement extends BaseFragment implements CompoundButton.OnCheckedChangeListener{
    private static String TAG = "HMSettingSafetyArgeement";

    private Activity mContext = null;
    private HostManagerInterface mHostManagerInterface = null;

    private CheckBox mCheckBox1 = null;
    /**
     * Kept in fields rather than read only from the views, because init looks the boxes up again
     * on every onStart and restores their state from these values.
     */
    private boolean mChecked1 = false;
    private CheckBox mCheckBox4 = null;
    private boolean mChecked4 = false;

    private Button mOkBtn = null;
    private Button mCancelBtn = null;
    private TextView mText1 = null;
    private RelativeLayout mLocationAgree = null;
    private RelativeLayout mNextLayout = null;
    private LinearLayout checkBoxView1 = null;
    private LinearLayout checkBoxView2 = null;

    private LinearLayout mButtonLayout = null;
    private LinearLayout mTNCLayout = null;
    private LinearLayout mGLILayout = null;
    private ImageView mGlympseImage = null;

    /**
     * Both system-setting keys below are written as 1 when the user accepts; nothing shown here
     * writes them as 0.
     */
    private static final String SEND_B_EMERGENCY_MESSAGE = "send_b_emergency_message";
    private static final String USER_AGREE_TO_USE_LOCATION_SERVICE = "user_agree_to_use_location_service";
    private static final String PREF_SETTING = "PrefSettings";
    private static final String PREF_SOS_AGREE = "PrefSOSAgree";
    private String mDeviceId = null;
    private String mDeviceName = null;
    /**
     * This key is stored twice on each choice: as a boolean in the PrefSettings file for the
     * current device, and as an int (1 or 0) through HostManagerUtils.putDBInt.
     */
    private static final String PREF_ITEM_SAFETY_AGREEMENT_DIALOG_DO_NOT_AGAIN = "PrefSafetyAgreementsDoNotAgain";
    /**
     * Two-letter ISO country codes; isSupportPP compares them to the telephony country ignoring
     * case, so "de" matches "DE".
     */
    private static final List<String> GDPR_LIST = new ArrayList<String>(){
        {
            add("GR"); add("NL"); add("DK"); add("DE"); add("LV"); add("RO"); add("LU"); add("LT"); add("MT"); add("BE");
            add("BG"); add("SE"); add("ES"); add("SK"); add("SI"); add("IE"); add("EE"); add("GB"); add("AT"); add("IT");
            add("CZ"); add("HR"); add("CY"); add("PT"); add("PL"); add("FR"); add("FI"); add("HU"); add("IS"); add("LI");
            add("NO"); add("CH");
        }
    };

    /**
     * Only inflates the layout; all view lookups wait for init in onStart, because they go through
     * getActivity().findViewById, which needs the view to be attached.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView()");
        return inflater.inflate(R.layout.activity_safety_agreement_glympse, container, false);
    }

    /**
     * mContext must be set before init, since init reads system services and strings through it;
     * init runs again on every start, so listeners, heights and text are rebuilt each time.
     */
    @Override
    public void onStart() {
        Log.i(TAG, "onStart()");
        super.onStart();

        mContext = this.getActivity();
        mHostManagerInterface = HostManagerInterface.getInstance();

        init();
    }

    private void init() {
        Log.i(TAG, "init()");

        mOkBtn = (Button) getActivity().findViewById(R.id.buttonright);
        mOkBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                Log.d(TAG, "onBtnNext");

                OnClickButtonNext(v);
            }
        });

        mCancelBtn = (Button) getActivity().findViewById(R.id.buttonleft);
        mCancelBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                Log.d(TAG, "onBtnCancel");

                OnClickCancelBtn(v);
            }
        });

        // On the first start both boxes are still null and this is skipped; on a later start it
        // uses the box references from the previous run, before they are looked up again below.
        if(mCheckBox1 != null && mCheckBox4 != null){
            if(mCheckBox1.isChecked() && mCheckBox4.isChecked()){
                mOkBtn.setEnabled(true);
                mOkBtn.setAlpha(1.0f);
            }else{
                mOkBtn.setEnabled(false);
                mOkBtn.setAlpha(0.5f);
            }
        }

        mCheckBox1 = (CheckBox) getActivity().findViewById(R.id.checkBox1);
        mCheckBox1.setOnCheckedChangeListener(this);
        Log.d(TAG, "INIT!!! mChecked1 : " + mChecked1);
        // setChecked runs after the listener is attached, so restoring a state that differs from
        // the layout default goes through onCheckedChanged and updates the Next button.
        mCheckBox1.setChecked(mChecked1);

        mCheckBox4 = (CheckBox) getActivity().findViewById(R.id.checkBox2);
        mCheckBox4.setOnCheckedChangeListener(this);
        Log.d(TAG, "INIT!!! mChecked1 : " + mChecked4);
        mCheckBox4.setChecked(mChecked4);

        checkBoxView1 = (LinearLayout) getActivity().findViewById(R.id.checkBoxView1);
        // Tapping anywhere on the row toggles the box; setChecked then fires onCheckedChanged,
        // which already calls updateFinishButton, and the explicit call repeats that.
        checkBoxView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "checkBoxView1");

                if(mCheckBox1.isChecked()) {
                    mCheckBox1.setChecked(false);
                } else {
                    mCheckBox1.setChecked(true);
                }
                updateFinishButton();
            }
        });

        checkBoxView2 = (LinearLayout) getActivity().findViewById(R.id.checkBoxView2);
        checkBoxView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "checkBoxView2");

                // mChecked4 is also kept by onCheckedChanged, which fires on each toggle of
                // checkBox2.
                if(mCheckBox4.isChecked()) {
                    mCheckBox4.setChecked(false);
                    mChecked4 = false;
                } else {
                    mCheckBox4.setChecked(true);
                    mChecked4 = true;
                }
                updateFinishButton();
            }
        });

        mNextLayout = (RelativeLayout) getActivity().findViewById(R.id.buttonRightRelative);
        // The area around Next acts as a larger tap target, but it checks mOkBtn.isEnabled first,
        // so tapping it cannot get past the rule that both boxes must be ticked.
        mNextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onBtnNext");

                if (mOkBtn.isEnabled()) {
                    OnClickButtonNext(v);
                }
            }
        });

        WindowManager windowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        Display currentDisplay = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // getRealMetrics gives the full display size, including areas taken by system bars, so the
        // height used below is the physical screen height.
        currentDisplay.getRealMetrics(displayMetrics);

        int dh = displayMetrics.heightPixels;
        Log.d(TAG, "displayMetrics.heightPixels :: " + displayMetrics.heightPixels);

        mGlympseImage = (ImageView) getActivity().findViewById(R.id.glympseimg);

        mButtonLayout = (LinearLayout) getActivity().findViewById(R.id.buttonlayout);

        mTNCLayout = (LinearLayout) getActivity().findViewById(R.id.TNC);
        mGLILayout = (LinearLayout) getActivity().findViewById(R.id.GLI);

        // These are the heights declared in the layout parameters, not measured sizes, because the
        // views may not be laid out yet at this point.
        ViewGroup.LayoutParams params = mGlympseImage.getLayoutParams();
        ViewGroup.LayoutParams params1 = mButtonLayout.getLayoutParams();

        Log.d(TAG, "mGlympseImage.getHeight() :: " + params.height);
        Log.d(TAG, "mButtonLayout.getHeight() :: " + params1.height);

        // Split the remaining screen height between the terms and the info sections
        ViewGroup.LayoutParams layoutParamsTNC = mTNCLayout.getLayoutParams();
        // The image and button heights are taken twice and the rest is split in half, so both
        // sections get the same height; for example 1920 px, image 300 and buttons 150 give (1920
        // - 900) / 2 = 510 px each.
        layoutParamsTNC.height = (displayMetrics.heightPixels - ((params.height + params1.height)*2))/2;
        mTNCLayout.setLayoutParams(layoutParamsTNC);

        ViewGroup.LayoutParams layoutParamsGLI = mGLILayout.getLayoutParams();
        layoutParamsGLI.height = (displayMetrics.heightPixels - ((params.height + params1.height)*2))/2;
        mGLILayout.setLayoutParams(layoutParamsGLI);

        Resources systemRes = mContext.getResources();
        Configuration config = systemRes.getConfiguration();
        // Locale.getLanguage returns only the language part, so every Chinese locale gives "zh",
        // which matches the first comparison and selects EULA_24; every other language gets
        // EULA_23.
        String phoneLng = config.locale.getLanguage();

        Log.d(TAG, "phoneLng :: " + phoneLng);

        String mEULA = "";

        if(phoneLng.equalsIgnoreCase("zh") || phoneLng.equalsIgnoreCase("zh_CN") || phoneLng.equalsIgnoreCase("zh_HK") || phoneLng.equalsIgnoreCase("zh_TW")) {
            mEULA = String.format(mContext.getString(R.string.setting_safety_EULA_24));
        } else {
            mEULA = String.format(mContext.getString(R.string.setting_safety_EULA_23));
        }

        mText1 = (TextView) getActivity().findViewById(R.id.textView1);

        String sContent = null;

        // For GDPR countries the text uses the _gdpr variants of several lines, leaves out
        // EULA_12, and ends at EULA_23_gdpr without the locale-dependent mEULA line; otherwise it
        // ends with mEULA.
        if(isSupportPP()) {
            sContent =  String.format(mContext.getString(R.string.setting_safety_EULA_1)) + " " + String.format(mContext.getString(R.string.setting_safety_EULA_2)) +
                        "\n" +
                        String.format(mContext.getString(R.string.setting_safety_EULA_3)) + " " + String.format(mContext.getString(R.string.setting_safety_EULA_4)) +
                        "\n" +
                        String.format(mContext.getString(R.string.setting_safety_EULA_5)) + " " + String.format(mContext.getString(R.string.setting_safety_EULA_6)) +
                        "\n" +
                        String.format(mContext.getString(R.string.setting_safety_EULA_7)) +
                        "\n" +
                        String.format(mContext.getString(R.string.setting_safety_EULA_8)) + " " + String.format(mContext.getString(R.string.setting_safety_EULA_9)) +
                        "\n" +
                        String.format(mContext.getString(R.string.setting_safety_EULA_10)) +
                        "\n" +
                        String.format(mContext.getString(R.string.setting_safety_EULA_11)) +
                        "\n" +
                        String.format(mContext.getString(R.string.setting_safety_EULA_13_gdpr)) +
                        "\n" +
                        String.format(mContext.getString(R.string.setting_safety_EULA_14_gdpr)) +
                        "\n" +
                        String.format(mContext.getString(R.string.setting_safety_EULA_15_gdpr)) +
                        "\n" +
                        String.format(mContext.getString(R.string.setting_safety_EULA_16_gdpr)) + " " + String.format(mContext.getString(R.string.setting_safety_EULA_17)) +
                        "\n" +
                        String.format(mContext.getString(R.string.setting_safety_EULA_18_gdpr)) + " " + String.format(mContext.getString(R.string.setting_safety_EULA_19)) + " " + String.format(mContext.getString(R.string.setting_safety_EULA_20_gdpr)) +
                        "\n" +
                        String.format(mContext.getString(R.string.setting_safety_EULA_21_gdpr)) +
                        "\n" +
                        String.format(mContext.getString(R.string.setting_safety_EULA_22_gdpr)) +
                        "\n" +
                        String.format(mContext.getString(R.string.setting_safety_EULA_23_gdpr));
        } else {
            sContent =  String.format(mContext.getString(R.string.setting_safety_EULA_1)) + " " + String.format(mContext.getString(R.string.setting_safety_EULA_2)) +
                        "\n" +
                        String.format(mContext.getString(R.string.setting_safety_EULA_3)) + " " + String.format(mContext.getString(R.string.setting_safety_EULA_4)) +
                        "\n" +
                        String.format(mContext.getString(R.string.setting_safety_EULA_5)) + " " + String.format(mContext.getString(R.string.setting_safety_EULA_6)) +
                        "\n" +
                        String.format(mContext.getString(R.string.setting_safety_EULA_7)) +
                        "\n" +
                        String.format(mContext.getString(R.string.setting_safety_EULA_8)) + " " + String.format(mContext.getString(R.string.setting_safety_EULA_9)) +
                        "\n" +
                        String.format(mContext.getString(R.string.setting_safety_EULA_10)) +
                        "\n" +
                        String.format(mContext.getString(R.string.setting_safety_EULA_11)) +
                        "\n" +
                        String.format(mContext.getString(R.string.setting_safety_EULA_12)) +
                        "\n" +
                        String.format(mContext.getString(R.string.setting_safety_EULA_13)) +
                        "\n" +
                        String.format(mContext.getString(R.string.setting_safety_EULA_14)) +
                        "\n" +
                        String.format(mContext.getString(R.string.setting_safety_EULA_15)) +
                        "\n" +
                        String.format(mContext.getString(R.string.setting_safety_EULA_16)) + " " + String.format(mContext.getString(R.string.setting_safety_EULA_17)) +
                        "\n" +
                        String.format(mContext.getString(R.string.setting_safety_EULA_18)) + " " + String.format(mContext.getString(R.string.setting_safety_EULA_19)) + " " + String.format(mContext.getString(R.string.setting_safety_EULA_20)) +
                        "\n" +
                        String.format(mContext.getString(R.string.setting_safety_EULA_21)) +
                        "\n" +
                        String.format(mContext.getString(R.string.setting_safety_EULA_22)) +
                        "\n" + mEULA;
        }
        // The whole agreement is placed in one TextView, with lines joined by "\n" and paired
        // parts joined by a single space.
        mText1.setText(sContent);
    }

    /**
     * Reached from either mOkBtn or mNextLayout, and only while both boxes are ticked; it records
     * consent first and navigates only after all the writes.
     */
    public void OnClickButtonNext(View v) {
        Log.i(TAG, "OnClickButtonNext()");

        // From API level M onward the writes go through the host manager's Settings wrapper; below
        // that, through the platform's android.provider.Settings.System; the keys and values are
        // the same in both cases.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Settings.System.putInt(mContext.getContentResolver(), USER_AGREE_TO_USE_LOCATION_SERVICE, 1);
            Settings.System.putInt(getActivity().getContentResolver(), SEND_B_EMERGENCY_MESSAGE, 1);
        } else {
            android.provider.Settings.System.putInt(mContext.getContentResolver(), USER_AGREE_TO_USE_LOCATION_SERVICE, 1);
            android.provider.Settings.System.putInt(getActivity().getContentResolver(), SEND_B_EMERGENCY_MESSAGE, 1);
        }

        // The device id is looked up again for each write rather than cached; both the preference
        // file and the DB get the "agreed" value.
        mHostManagerInterface.setPreferenceBooleanWithFilename(HostManagerUtils.getCurrentDeviceID(mContext), PREF_SETTING, PREF_ITEM_SAFETY_AGREEMENT_DIALOG_DO_NOT_AGAIN, true);
        HostManagerUtils.putDBInt(mContext, PREF_ITEM_SAFETY_AGREEMENT_DIALOG_DO_NOT_AGAIN, 1);

        // send_help_pref is set to "1" only when at least one emergency contact exists; with zero
        // contacts this step is skipped and the preference stays as it was.
        int contactSize = HMSettingSafetyAssistance.queryEmergencyContactSize(mContext);
        if (contactSize != 0) {
            HostManagerInterface.getInstance().updatePreference(HostManagerUtils.getCurrentDeviceID(mContext), "send_help_pref", String.valueOf(1));
        }

        mDeviceId = HostManagerUtils.getCurrentDeviceID(getActivity());
        mDeviceName = HostManagerUtils.getBTName(mDeviceId);
        // The "SafetyAgree" extra set to "yes" tells the next screen that the user came here after
        // accepting; the current activity is finished right after starting it.
        Navigator.startSecondLvlFragment(getContext(), HMSettingSendHelpMessage_Solis.class, new Navigator.IntentHandler() {
            @Override
            public void addDataToIntent(Intent intent) {
                intent.putExtra("SafetyAgree", "yes");
            }
        });
        getActivity().finish();
    }

    /**
     * Writes the reverse of OnClickButtonNext to the host-manager values: send_help_pref becomes
     * "0", the do-not-show flag false, and the DB int 0; the system settings written on accept are
     * not touched here.
     */
    public void OnClickCancelBtn(View v) {
        Log.i(TAG, "OnClickCancelBtn()");
        mHostManagerInterface.updatePreference(HostManagerUtils.getCurrentDeviceID(mContext), "send_help_pref", String.valueOf(0));
        mHostManagerInterface.setPreferenceBooleanWithFilename(HostManagerUtils.getCurrentDeviceID(mContext), PREF_SETTING, PREF_ITEM_SAFETY_AGREEMENT_DIALOG_DO_NOT_AGAIN, false);
        HostManagerUtils.putDBInt(mContext, PREF_ITEM_SAFETY_AGREEMENT_DIALOG_DO_NOT_AGAIN, 0);

        mDeviceId = HostManagerUtils.getCurrentDeviceID(getActivity());
        // mDeviceName is read before navigating because the fallback in the catch block depends on
        // it.
        mDeviceName = HostManagerUtils.getBTName(mDeviceId);

        // CLEAR_TOP on the intent brings an existing send-help screen to the front instead of
        // stacking another copy above it.
        try {
            Navigator.startSecondLvlFragment(getActivity(), HMSettingSendHelpMessage_Solis.class, new Navigator.IntentHandler() {
                @Override
                public void addDataToIntent(Intent intent) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
            });
        } catch (Exception e) {
            if (mDeviceName != null && mDeviceName.equalsIgnoreCase("Gear S3")) {
                Navigator.startSecondLvlFragment(getActivity(), HMSettingSendHelpMessage_Solis.class, new Navigator.IntentHandler() {
                    @Override
                    public void addDataToIntent(Intent intent) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                });
            } else {
                Navigator.startSecondLvlFragment(getActivity(), HMSettingSendHelpMessage.class, new Navigator.IntentHandler() {
                    @Override
                    public void addDataToIntent(Intent intent) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                });
            }
        }
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy()");
        super.onDestroy();
    }

    /**
     * Removes every action-bar button so this screen shows only its title.
     */
    @Override
    protected void customizeActionBar() {
        Log.i(TAG, "customizeActionBar()");
        mActionBarHelper.removeAllActionBarButtons();
        mActionBarHelper.setActionBarTitle(R.string.setting_safety_list);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Log.i(TAG, "onCheckedChanged() : " + isChecked);

        // Each check box updates its own field here. Changes to either box then reach
        // updateFinishButton below.
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.checkBox1:
                    mChecked1 = true;
                    Log.d(TAG, "Onchecked!!! true mChecked : " + mChecked1);
                    break;
                case R.id.checkBox2:
                    mChecked4 = true;
                    break;
            }
        } else {
            switch (buttonView.getId()) {
                case R.id.checkBox1:
                    mChecked1 = false;
                    Log.d(TAG, "Onchecked!!! false mChecked : " + mChecked1);
                    break;
                case R.id.checkBox2:
                    mChecked4 = false;
                    break;
            }
        }

        updateFinishButton();
    }

    /**
     * Reads the live check states of the views, not mChecked1 or mChecked4; before init has looked
     * up both boxes it does nothing. Example: box 1 ticked and box 2 not gives a disabled Next
     * button at alpha 0.5.
     */
    private void updateFinishButton() {
        Log.i(TAG, "updateFinishButton()");
        if(mCheckBox1 != null && mCheckBox4 != null){
            if(mCheckBox1.isChecked() && mCheckBox4.isChecked()){
                mOkBtn.setEnabled(true);
                mOkBtn.setAlpha(1.0f);
            }else{
                mOkBtn.setEnabled(false);
                mOkBtn.setAlpha(0.5f);
            }
        }
    }

    /**
     * Builds and configures a dialog that sends the user to add an emergency contact; it makes no
     * call that shows the dialog.
     */
    public void onClickSendhelpMessageWhenContactEmpty() {
        Log.i(TAG, "onClickSendhelpMessageWhenContactEmpty()");

        final CommonDialog commonDialog = new CommonDialog(mContext, 1, 0, 3);
        commonDialog.createDialog();
        commonDialog.setTitle(getString(R.string.settings_emergency_contact));

        String title_name = getResources().getString(R.string.tt_send_help_message);
        // Returning false leaves every key event, including back, to the dialog's default
        // handling.
        commonDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return false;
            }
        });

        commonDialog.setFocusToButtons();
        // The send-help title is passed as a format argument, so the message names the feature
        // that needs a contact.
        commonDialog.setMessage(getResources().getString(R.string.settings_emergency_contact_empty, title_name));

        // On OK, the contact screen is started before the preference and system-setting writes,
        // and then the dialog is dismissed and the activity finished.
        commonDialog.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.startSecondLvlFragment(mContext, HMSettingSafetyNSContact.class);
                HostManagerInterface.getInstance().updatePreference(HostManagerUtils.getCurrentDeviceID(mContext), "send_help_pref", String.valueOf(1));

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // safety_enable is set to 1 through the same API-level split as the consent
                    // writes in OnClickButtonNext.
                    Settings.System.putInt(mContext.getContentResolver(), "safety_enable", 1);
                } else {
                    android.provider.Settings.System.putInt(mContext.getContentResolver(), "safety_enable", 1);
                }
                commonDialog.dismiss();
                getActivity().finish();
            }
        });

        // Cancel writes nothing and just closes both the dialog and the activity.
        commonDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.cancel();
                getActivity().finish();
            }
        });
    }

    /* Checks whether the SIM or network country is one of the GDPR countries */
    private boolean isSupportPP() {
        // Starts from the network country; when the SIM is ready, the SIM country replaces it and
        // is checked first. The final loop checks whatever country holds at that point: the
        // network country when the SIM is not ready, otherwise the SIM country again. For example,
        // with no ready SIM and network "fr" it returns true; with a ready SIM set to "us" it
        // returns false, whatever the network country.
        boolean isPP = false;

        TelephonyManager telManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String country = telManager.getNetworkCountryIso();
        Log.d(TAG, "country :: " + country);

        if(telManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            country = telManager.getSimCountryIso();
            Log.d(TAG, "country :: " + country);

            for(String e : GDPR_LIST){
                if(country.equalsIgnoreCase(e)) {
                    return true;
                }
            }
        }

        for(String e : GDPR_LIST){
            if(country.equalsIgnoreCase(e)) {
                return true;
            }
        }

        // Reached only when no entry of GDPR_LIST matched, so the result here is always false.
        return isPP;
    }
}
