/*
 * Runs the setup-wizard step where the user chooses either to restore the watch's settings from a
 * backup or to reset the watch, and then moves on to the next setup screen. The Next button starts
 * a reset or a restore right away. If HostManagerInterface reports a data exchange, it instead
 * shows a waiting dialog, and the receiver starts whichever action mRestoreEnabled selects once
 * DATA_EXCHANGE_FINISHED_FOR_RESTORE arrives. A restore runs locally or from a cloud backup,
 * depending on mSCloudBNRSupported, and reports to mHandler until completion calls
 * setNextActivity. A reset reaches setNextActivity after its completion broadcast has rebuilt the
 * quick-message tables. The next screen depends on EULA state, gear contacts, battery optimization
 * and backup state, and a full disconnect from the watch finishes the activity.
 */
package com.samsung.android.gearfit2plugin.activity.setupwizard;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.gearfit2plugin.HostManagerApplication;
import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.backuprestore.DataConnectionDialog;
import com.samsung.android.gearfit2plugin.activity.backuprestore.RestoreCommonDialog;
import com.samsung.android.gearfit2plugin.activity.tips.setting.TipsSetting;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearfit2plugin.commonui.CommonDialog;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.gearfit2plugin.pm.apprating.AppRatingSettings;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.gearfit2plugin.util.LoggerUtil;
import com.samsung.android.hostmanager.aidl.CloudBackupInfo;
import com.samsung.android.hostmanager.aidl.Constant;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.provider.Settings;
import com.samsung.android.uhm.framework.ui.base.BaseActivity;

/**
 * The activity is its own click and checked-change listener, so the checkbox, its surrounding row
 * and the Next button all route to onClick and onCheckedChanged.
 */
public class SetupWizardRestoreWatchSettingsActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private static final String TAG = SetupWizardRestoreWatchSettingsActivity.class.getSimpleName();

    //EULA
    public static final String FOTA_PROVIDER_EULA_SETTINGS_STATE = "wmanager_eula_agree";

    /**
     * Broadcast action that the receiver treats as a failed restore; it answers with the Try again
     * / Next dialog.
     */
    public static final String ACTION_SYSTEM_RESTORE_FAILED = "com.samsung.android.hostmanager.SYSTEM_RESTORE_FAILED";
    /**
     * Intent extra key holding the watch's Bluetooth address; onCreate reads it and
     * setNextActivity passes it on to the privacy policy screen.
     */
    public static String EXTRA_DEVICE_ADDRESS = "device_address";
    public static String RESTORE_ACTIVITY_STOP = "restore_activity_stop";
    /**
     * Set in onCreate, and refreshed from HostManagerInterface.getInstance() in setNextActivity,
     * doEULAFinishProcess and sendEULAFinishMessage before those methods use it.
     */
    HostManagerInterface mHostManagerInterface;
    private Button mButtonSkip;
    private CheckBox mRestoreCheck;
    private RelativeLayout mRestoreCheckLayout;
    private String mBTAddress;
    private TextView desc_text, desc_date;
    private final String PP_AGREEMENT_FMGFMD = "pp_agreement_fmgfmd";
    private final String PP_AGREEMENT_ERRORLOG = "pp_agreement_errorlog";
    /**
     * Mirrors the restore checkbox: true means Next restores and false means Next resets. It
     * starts true, and processRestoreButton forces it back to true.
     */
    private boolean mRestoreEnabled = true;
    /**
     * Set in onCreate; onDestroy logs the time spent on this screen measured from it.
     */
    private long startTime = 0;
    /**
     * Built by startWaitingProgress when Next is pressed during a data exchange; the receiver acts
     * on DATA_EXCHANGE_FINISHED_FOR_RESTORE only while this dialog is non-null and showing.
     */
    private CommonDialog mWaitingProgressDialog = null;
    private RestoreCommonDialog mRestoreCommonDialog;
    private DataConnectionDialog mDataConnectionDialog = null;
    private CloudBackupInfo mCloudBackupInfo = null;
    /**
     * Decided once in onCreate from the watch's cloud-backup feature flag. It selects cloud or
     * local restore, the progress handling and the branch taken in setNextActivity.
     */
    private boolean mSCloudBNRSupported = false;
    /**
     * Last cloud stage, app count, app number and description applied to the progress dialog;
     * onCloudProgressUpdate reuses them to keep the stage-3 text when a late stage-2 update
     * arrives.
     */
    private int mCurrentRestoreStage = 0, mAppCnt = 0, mAppNum = 0;
    private String mDesc = "";
    /**
     * Handles restore-failure, reset-complete and end-of-data-exchange broadcasts. It is
     * registered in onCreate and again in onRestart, and unregistered in setNextActivity and
     * onDestroy.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                HostManagerInterface.getInstance().logging(TAG, "Action = " + action);

                // A failed restore offers Try again or Next; the restore listener is cleared so no
                // further progress messages reach mHandler.
                if (action != null && action.equals(ACTION_SYSTEM_RESTORE_FAILED)) {
                    alertDialogForConfirmation(0);
                    HostManagerInterface.getInstance().logging(TAG, "Restore Failed.");
                    HostManagerInterface.getInstance().setRestoreListener(null);
                } else if (action != null && action.equals(Constant.ACTION_SYSTEM_RESET_COMPLETE)) {
                    // The message tables are rebuilt on a worker thread, and setNextActivity runs
                    // only afterwards, back on the UI thread, because it starts activities and
                    // finishes this one.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            clearGeneralMessagesDB();
                            fillDBGeneralMessage();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setNextActivity();
                                }
                            });
                        }
                    }).start();
                } else if (action != null && action.equals(GlobalConst.DATA_EXCHANGE_FINISHED_FOR_RESTORE)
                        && mWaitingProgressDialog != null && mWaitingProgressDialog.isShowing()) {

                    // The end of a data exchange matters only when Next was pressed during the
                    // exchange, which is exactly when the waiting dialog is showing.
                    mWaitingProgressDialog.dismiss();
                    LoggerUtil.insertLog(getApplicationContext(), "C002", mRestoreEnabled ? "Check" : "Uncheck");

                    // mRestoreEnabled picks the deferred action: false starts the reset that
                    // onClick skipped, and true begins the restore.
                    if (!mRestoreEnabled) {
                        HostManagerInterface.getInstance().logging(TAG, "from broadcast receiver start reset");
                        HostManagerInterface.getInstance().startReset(mBTAddress);
                    } else {
                        HostManagerInterface.getInstance().logging(TAG, "from broadcast receiver start restore");
                        startRestoreProcess();
                    }
                }
            }
        }
    };
    /**
     * Restore listener handed to HostManagerInterface; it receives progress updates and the
     * completion message while a restore runs.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                if (msg.what == HostManagerInterface.RESTORE_SETTINGS_PROGRESS_UPDATE) {
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        String desc = bundle.getString("desc");
                        int progress = bundle.getInt("progress");
                        // Stage, app count and app number default to 0 when absent from the
                        // bundle; only the cloud progress path reads them.
                        int mStage = bundle.getInt("stage", 0);
                        int mAppCount = bundle.getInt("app_count", 0);
                        int mAppNumber = bundle.getInt("app_number", 0);
                        Log.i(TAG, "Progress: " + progress);
                        // The pair desc "Error" with progress -1 marks a failure. The
                        // couldn't-restore dialog closes the progress dialog, and its OK button
                        // re-enables the controls.
                        if (desc != null && (desc.equals("Error")) && progress == -1) {
                            alertDialogForConfirmation(14);
                            Log.i(TAG, "Restore Failed.");
                            HostManagerInterface.getInstance().setRestoreListener(null);
                        } else if (mRestoreCommonDialog != null && mRestoreCommonDialog.isShowing()) {
                            if (!mSCloudBNRSupported) {
                                onLocalProgressUpdate(progress, desc);
                            } else {
                                onCloudProgressUpdate(progress, desc, mStage, mAppCount, mAppNumber);
                            }
                        } else if (mRestoreCommonDialog != null && !mRestoreCommonDialog.isShowing()) {
                            // When the progress dialog exists but is hidden, this update is spent
                            // showing it; its progress values are not applied until the next
                            // message.
                            Log.i(TAG, "inside elseif show the dialog");
                            mRestoreCommonDialog.show();
                        }
                    }
                } else if (msg.what == HostManagerInterface.RESTORE_COMPLETE) {
                    // Completion closes the progress dialog and detaches the listener before
                    // navigating, so no late progress message reaches a dialog that is gone.
                    if (mRestoreCommonDialog != null && mRestoreCommonDialog.isShowing()) {
                        mRestoreCommonDialog.cancel();
                    }
                    HostManagerInterface.getInstance().setRestoreListener(null);
                    AppRatingSettings.addCount(getApplicationContext(), 2, true);
                    setNextActivity();
                }
            }
        }
    };
    /**
     * Connection-state listener that onCreate registers with HostManagerInterface and onDestroy
     * clears.
     */
    private Handler mCMBondStateChangedSetupListener = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == Constant.CONNECT_STATE_CHANGED_MESSAGE) {
                String address = msg.getData().getString("BTAddress");
                int deviceType = msg.getData().getInt("type");
                int bondState = msg.getData().getInt("state");
                HostManagerInterface.getInstance().logging(TAG, "CMListener::CONNECT_STATE_CHANGED_MESSAGE BTAddress = " + address +
                        "type = " + deviceType + " state = " + bondState);

                // Only a disconnect of all Bluetooth services or all SCS services ends this step;
                // a state change for any other service type is ignored.
                if (Constant.STATE_DISCONNECTED == bondState && (Constant.BLUETOOTH_SERVICE_TYPE_ALL == deviceType || deviceType == Constant.SCS_SERVICE_TYPE_ALL)) {
                    //host disconnects
                    HostManagerInterface.getInstance().logging(TAG, "CM::mCMBondStateChangedSetupListener STATE_DISCONNECTED");
                    if (mHostManagerInterface != null) {
                        mHostManagerInterface.turnOffACMode(mBTAddress, false);
                    }
                    finish();
                }
            }
        }
    };
    /**
     * Consent answers that sendEULAFinishMessage loads from the "temp_eula_value" preferences; the
     * defaults are no consent, with both sections shown.
     */
    private boolean fmgRadioYes = false, errorLogRadioYes = false;
    private boolean mIsShowingFMGFMD = true;
    private boolean mIsShowingDiagnosticInfo = true;

    /**
     * Type 0 builds the error dialog, where Try again reruns the restore and Next moves on. Type
     * 14 builds the couldn't-restore dialog, which only re-enables the controls. Any other type
     * builds and shows nothing.
     */
    protected void alertDialogForConfirmation(int type) {
        CommonDialog commonDialog;
        // Network state is sampled when the dialog is built, so Try again acts on the connectivity
        // at that moment, not at the time of the click.
        boolean isNetworkConnected = HostManagerUtils.isWiFiConnected(SetupWizardRestoreWatchSettingsActivity.this) || HostManagerUtils.isMobileConnected(SetupWizardRestoreWatchSettingsActivity.this);
        if (type == 0) {
            commonDialog = new CommonDialog(SetupWizardRestoreWatchSettingsActivity.this, 1, 0, 3);
            commonDialog.createDialog();
            commonDialog.setTitle(getString(R.string.bnr_error_occurred));
            commonDialog.setMessage(getString(R.string.restore_some_error));
            commonDialog.setTextToCancelBtn(getString(R.string.restore_try_again));
            commonDialog.setTextToOkBtn(getString(R.string.bnr_next));
            commonDialog.setCanceledOnTouchOutside(false);
            commonDialog.setOkBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commonDialog.dismiss();
                    setNextActivity();
                }
            });
            commonDialog.setCancelBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commonDialog.cancel();
                    // A cloud retry with no network at build time goes straight to the
                    // couldn't-restore dialog instead of starting a download.
                    if (mSCloudBNRSupported && !isNetworkConnected) {
                        alertDialogForConfirmation(14);
                        return;
                    }
                    // Each attempt gets a fresh progress dialog, and the checkbox and Next stay
                    // disabled until the restore completes or the couldn't-restore dialog
                    // re-enables them.
                    prepareRestoreProgressDilog();
                    mRestoreCheck.setEnabled(false);
                    mButtonSkip.setEnabled(false);

                    if (mSCloudBNRSupported) {
                        doCloudRestore();
                    } else {
                        doLocalRestore();
                    }
                }
            });
        } else {
            switch (type) {
                case 14: {
                    // Any open restore progress dialog is closed first, so the error dialog is the
                    // only one on screen.
                    if (mRestoreCommonDialog != null && mRestoreCommonDialog.isShowing()) {
                        mRestoreCommonDialog.dismiss();
                    }
                    commonDialog = new CommonDialog(this, 1, 0, 1);
                    commonDialog.createDialog();
                    commonDialog.setTitle(getString(R.string.status_coundnt_restore_title));
                    commonDialog.setMessage(getString(R.string.message_couldnt_restore_data));

                    commonDialog.setCanceledOnTouchOutside(false);

                    commonDialog.setOkBtnListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            commonDialog.dismiss();
                            mRestoreCheck.setEnabled(true);
                            mButtonSkip.setEnabled(true);
                        }
                    });
                    break;
                }
            }

        }

    }

    /**
     * Shows the progress dialog, asks HostManagerInterface to start the system restore for
     * mBTAddress, and routes its progress to mHandler.
     */
    private void doLocalRestore() {
        if (mRestoreCommonDialog != null && !mRestoreCommonDialog.isShowing()) {
            mRestoreCommonDialog.show();
        }
        HostManagerInterface.getInstance().startSystemRestore(
                mBTAddress, 99);
        HostManagerInterface.getInstance().setRestoreListener(mHandler);

        LoggerUtil.insertLog(getApplicationContext(), "G031");
    }

    /**
     * Restores the cloud backup that the launching intent carried. With no backup info it does
     * nothing, leaving the controls as the caller set them.
     */
    private void doCloudRestore() {
        Log.i(TAG, "doCloudRestore() " + mCloudBackupInfo);
        if (mCloudBackupInfo != null) {
            if (mRestoreCommonDialog != null && !mRestoreCommonDialog.isShowing()) {
                mRestoreCommonDialog.show();
            }

            HostManagerInterface.getInstance().doCloudBNRRestore(mCloudBackupInfo.getId(), true);
            HostManagerInterface.getInstance().setRestoreListener(mHandler);
        }
    }

    /**
     * Chooses and starts the next wizard screen, then finishes this one. The receiver is
     * unregistered first so no later broadcast can trigger a second navigation; the exception is
     * swallowed when the receiver was already unregistered.
     */
    private void setNextActivity() {
        try {
            if (mReceiver != null) {
                Log.i(TAG, "inside setNextActivity unregister the receiver");
                this.unregisterReceiver(mReceiver);
            }
        } catch (IllegalArgumentException e) {
            Log.i(TAG, "catching IllegalArgumentException in setNextActivity()");
            e.printStackTrace();
        }

        // Cloud path: the EULA is completed here, then the gear-contacts screen, the
        // battery-optimization screen and the plugin main screen are tried in that order.
        if (mSCloudBNRSupported) {
            doEULAFinishProcess();
            // The launching intent is reused, so its original extras, such as the backup info,
            // travel to the next screen along with the new ones.
            Intent intent = getIntent();
            if (mHostManagerInterface == null) {
                mHostManagerInterface = HostManagerInterface.getInstance();
            }
            int number_of_contacts = mHostManagerInterface.getNumberOfGearContacts(mBTAddress);
            mHostManagerInterface.logging(TAG, "setNextActivity()::number_of_contacts = " + number_of_contacts);
            // Example: with 4 contacts on the watch, the contacts-move screen opens with
            // number_of_contacts 4; with 0, the flow falls through to the checks below.
            if (number_of_contacts > 0) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setClass(SetupWizardRestoreWatchSettingsActivity.this,
                        SetupWizardMoveGearContactsActivity.class);
                intent.putExtra("deviceId", mBTAddress);
                intent.putExtra("number_of_contacts", number_of_contacts);
                startActivity(intent);
                finish();
            } else {
                // Battery-optimization exemptions exist from API 23 on. If the accessory service
                // package is still optimized, the user is sent to the exemption screen first and
                // this method returns.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                    boolean isIgnored = powerManager.isIgnoringBatteryOptimizations("com.samsung.accessory");
                    HostManagerInterface.getInstance().logging(TAG, "SCS::launchNextActivity()::isIgnored = " + isIgnored);
                    if (!isIgnored) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.setClass(SetupWizardRestoreWatchSettingsActivity.this,
                                SetupWizardBatteryOptimizingActivity.class);
                        startActivity(intent);
                        finish();
                        return;
                    }
                }
                // tipsTab stays null, and the plugin opens without a tips tab, only when the
                // PREF_BACKUP_DONE preference reads exactly "true".
                String tipsTab = null;
                if (!"true".equals(mHostManagerInterface.
                        getPreference(mBTAddress, GlobalConst.PREF_BACKUP_DONE))) {
                    tipsTab = "SimpleFragmentActivity";
                }
                BaseActivity.startPluginActivity(
                        getApplicationContext(),
                        HostManagerApplication.getAppContext().getPackageName(),
                        mBTAddress, false, tipsTab, 1000);
                finish();
            }
        } else {
            // Boolean.valueOf maps null, or any value other than "true" in any letter case, to
            // false, so a missing preference counts as EULA not needed.
            boolean isEulaNeeded = Boolean.valueOf(HostManagerInterface.getInstance().getPreference(mBTAddress, GlobalConst.PREF_KEY_IS_EULA_NEEDED));
            HostManagerInterface.getInstance().logging(TAG, "setNextActivity() isEulaNeeded = "
                    + isEulaNeeded + ", getIsEulaPassed() = " + HostManagerInterface.getInstance().getIsEulaPassed() + "mBTAddress = " + mBTAddress);

            // Local path: the privacy policy screen handles the EULA when it is needed or not yet
            // passed; otherwise the plugin main screen opens directly.
            if (isEulaNeeded || !HostManagerInterface.getInstance().getIsEulaPassed()) {
                Intent intent = new Intent(this, SetupWizardPrivacyPolicyActivity.class);
                intent.putExtra(SetupWizardRestoreWatchSettingsActivity.EXTRA_DEVICE_ADDRESS, mBTAddress);
                startActivity(intent);
            } else {
                Log.i(TAG, "setNextActivity() calling sendEULAFinishMessage()   not sending.." +
                        " removed sendEULAFinishMessage in UHM except EULA next button.");
                BaseActivity.startPluginActivity(getApplicationContext(),
                        HostManagerApplication.getAppContext().getPackageName(),
                        mBTAddress, false, null, 1000);
            }
            finish();
        }
    }

    /**
     * Marks the EULA as accepted in system settings, sends the consent choices and the finish
     * message to the watch, starts FOTA, and stores the EULA-needed and setup-complete flags for
     * this device.
     */
    public void doEULAFinishProcess() {
        mHostManagerInterface = HostManagerInterface.getInstance();
        HostManagerInterface.getInstance().logging(TAG, "OnClickButtonNext() FOTA_PROVIDER_EULA_SETTINGS_STATE value EULA : " + 1);
        Settings.System.putInt(getContentResolver(), FOTA_PROVIDER_EULA_SETTINGS_STATE, 1);
        sendEULAFinishMessage();
        HostManagerUtils.sendFOTAStart(SetupWizardRestoreWatchSettingsActivity.this);
        BroadcastHelper.sendBroadcast(SetupWizardRestoreWatchSettingsActivity.this, new Intent("com.samsung.accessory.goproviders.savoicerecorder.policyReceive"));
        // setEULANeeded and setSetupWizardComplete do nothing when mHostManagerInterface is null;
        // the first line of this method assigns it from getInstance.
        setEULANeeded(mBTAddress, false);
        setSetupWizardComplete(mBTAddress, true);
        if (mHostManagerInterface != null) {
            mHostManagerInterface.setIsFirstConnection(false);
        }
    }

    private void setEULANeeded(String abbrName, boolean isEulaNeeded) {
        if (mHostManagerInterface != null)
            mHostManagerInterface.updatePreference(abbrName, GlobalConst.PREF_KEY_IS_EULA_NEEDED, String.valueOf(isEulaNeeded));
    }

    private void setSetupWizardComplete(String abbrName, boolean value) {
        if (mHostManagerInterface != null)
            mHostManagerInterface.updatePreference(abbrName, GlobalConst.PREF_KEY_IS_SETUPWIZARD_COMPLETE, String.valueOf(value));
    }

    /**
     * Reads the consent answers that an earlier wizard screen left in "temp_eula_value" and clears
     * that file. It stores each answer per device and sends both to the watch as a two-character
     * string.
     */
    private void sendEULAFinishMessage() {
        SharedPreferences appPref = getSharedPreferences("temp_eula_value", MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = appPref.edit();
        fmgRadioYes = appPref.getBoolean("fmgRadioYes", false);
        errorLogRadioYes = appPref.getBoolean("errorLogRadioYes", false);
        mIsShowingFMGFMD = appPref.getBoolean("mIsShowingFMGFMD", true);
        mIsShowingDiagnosticInfo = appPref.getBoolean("mIsShowingDiagnosticInfo", true);

        // The values are read before the clear, so the saved answers are used once; a second call
        // sees only the defaults.
        prefEditor.clear().apply();
        String shealthRadio = "0", errorLogRadio = "0";
        mHostManagerInterface = HostManagerInterface.getInstance();
        if (mHostManagerInterface != null) {
            // A section that was not shown is stored as "false" and sent as "0", whatever its
            // saved radio answer.
            if (!mIsShowingFMGFMD) {
                mHostManagerInterface.updatePreference(mBTAddress, PP_AGREEMENT_FMGFMD, "false");
                shealthRadio = "0";
            } else {
                if (fmgRadioYes) {
                    mHostManagerInterface.updatePreference(mBTAddress, PP_AGREEMENT_FMGFMD, "true");
                    shealthRadio = "1";
                } else {
                    mHostManagerInterface.updatePreference(mBTAddress, PP_AGREEMENT_FMGFMD, "false");
                    shealthRadio = "0";
                }
            }

            if (!mIsShowingDiagnosticInfo) {
                mHostManagerInterface.updatePreference(mBTAddress, PP_AGREEMENT_ERRORLOG, "false");
            } else {
                if (errorLogRadioYes) {
                    mHostManagerInterface.updatePreference(mBTAddress, PP_AGREEMENT_ERRORLOG, "true");
                    errorLogRadio = "1";
                } else {
                    mHostManagerInterface.updatePreference(mBTAddress, PP_AGREEMENT_ERRORLOG, "false");
                }
            }
            Log.i(TAG, "sendEULAFinishMessage value of shelath fmd errorlog:: " + shealthRadio + errorLogRadio);
        }

        // The first character is the FMG/FMD consent and the second the error-log consent. For
        // example, FMG shown and accepted with error logs declined gives "10".
        String dataString = shealthRadio + errorLogRadio;
        if (mHostManagerInterface != null) {
            mHostManagerInterface.sendJSONDataFromUHM(mBTAddress,
                    GlobalConst.JSON_MESSAGE_APP_USER_AGREEMENT_REQ, dataString);
            Log.i(TAG, "SetupWizardPrivacyPolicyActivity::sendEULAFinishMessage() body only sendEULAFinishMessage in use!!" +
                    " mBtAddress = " + mBTAddress);

            // The agreement data goes to the watch before the EULA finish message.
            mHostManagerInterface.sendEULAFinishMessage(mBTAddress);
        }
    }

    /**
     * Builds the layout and reads the device address, plus the backup to restore for cloud-capable
     * watches. It then registers the listeners and, if a restore is already running, brings back
     * its progress dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        brandGlowEffect();
        setContent();

        startTime = System.currentTimeMillis();
        HostManagerInterface.getInstance().logging(TAG, "onCreate()");

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (getIntent().hasExtra(SetupWizardRestoreWatchSettingsActivity.EXTRA_DEVICE_ADDRESS)) {
                mBTAddress = bundle.getString(EXTRA_DEVICE_ADDRESS);
            }
            Log.i(TAG, "onCreate(), btAddress = " + mBTAddress);
            // This check depends on mBTAddress, so it must follow the extra read above; with no
            // extras, the flag stays false and the local path is used.
            mSCloudBNRSupported = Utilities.isSupportFeatureWearable(mBTAddress, GlobalConst.DEVICE_FEATURE_WEARABLE_CLOUDBACKUP_PHS1);

            if (mSCloudBNRSupported) {
                mCloudBackupInfo = bundle.getParcelable("backupToRestore");
                Log.i(TAG, "backup data received " + mCloudBackupInfo);
            }
        }

        mHostManagerInterface = HostManagerInterface.getInstance();
        mHostManagerInterface.setCMBondStateChangedSetupListener(mCMBondStateChangedSetupListener);
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(RESTORE_ACTIVITY_STOP);
        intentFilter.addAction(GlobalConst.DATA_EXCHANGE_FINISHED_FOR_RESTORE);
        intentFilter.addAction(Constant.ACTION_SYSTEM_RESET_COMPLETE);
        intentFilter.addAction(ACTION_SYSTEM_RESTORE_FAILED);
        // The permission argument limits delivery to senders that hold
        // ACCESS_UNIFIED_HOST_MANAGER_PERM.
        registerReceiver(mReceiver, intentFilter, GlobalConst.ACCESS_UNIFIED_HOST_MANAGER_PERM, null);

        updateText();
        updateNextButton();
        TipsSetting.setFlag(getApplicationContext(), true, 4);

        // Lets this window turn the screen on when it is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        boolean isRestoreInProgress = HostManagerInterface.getInstance().getIsRestoreInProgress();
        Log.i(TAG, "onCreateView() - isRestoreOngoing : " + isRestoreInProgress);
        // When the activity is created while a restore is in progress, the listener is reattached
        // and a "restoring" dialog is shown, so progress keeps reaching the screen.
        if (isRestoreInProgress) {
            HostManagerInterface.getInstance().setRestoreListener(mHandler);
            prepareRestoreProgressDialogOnCreate();
            if (mRestoreCommonDialog != null) {
                mRestoreCommonDialog.show();
            }
        }
    }

    /**
     * Rebinds the checkbox and its row on every resume, and flips the arrow image for
     * right-to-left layouts.
     */
    @Override
    protected void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();
        mRestoreCheck = (CheckBox) findViewById(R.id.checkbox_bnr_restore);
        mRestoreCheckLayout = (RelativeLayout) findViewById(R.id.linear_layout_restore_chk_box);
        mRestoreCheckLayout.setOnClickListener(this);

        mRestoreCheck.setOnCheckedChangeListener(this);

        Configuration config = getResources().getConfiguration();
        ImageView nextArrow = (ImageView) findViewById(R.id.Restoreimage);
        if (config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            nextArrow.setBackgroundResource(R.drawable.setupwizard_bottom_prev_arrow);
        } else {
            nextArrow.setBackgroundResource(R.drawable.setupwizard_bottom_next_arrow);
        }

    }

    /**
     * Re-registers the receiver when the activity returns from the stopped state. Unregistering
     * first avoids a double registration, and the caught exception covers a receiver that
     * setNextActivity already unregistered.
     */
    @Override
    protected void onRestart() {
        Log.i(TAG, "onRestart");
        super.onRestart();

        try {
            this.unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {
            Log.i(TAG, "catching IllegalArgumentException in onRestart()");
        }
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(RESTORE_ACTIVITY_STOP);
        // This filter is rebuilt on restart. It has SYSTEM_RESTORE_COMPLETE in addition to the
        // onCreate actions.
        intentFilter.addAction(Constant.ACTION_SYSTEM_RESTORE_COMPLETE);
        intentFilter.addAction(GlobalConst.DATA_EXCHANGE_FINISHED_FOR_RESTORE);
        intentFilter.addAction(Constant.ACTION_SYSTEM_RESET_COMPLETE);
        intentFilter.addAction(ACTION_SYSTEM_RESTORE_FAILED);
        registerReceiver(mReceiver, intentFilter, GlobalConst.ACCESS_UNIFIED_HOST_MANAGER_PERM, null);
    }

    /**
     * Logs the time spent on the screen, detaches every listener and open dialog, and unregisters
     * the receiver so the singleton keeps no reference to this activity.
     */
    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        long endTime = System.currentTimeMillis() - startTime;
        // Converts milliseconds to whole seconds; for example, 125400 ms is logged as 125.
        endTime = endTime / 1000;

        new LoggerUtil.Builder(this, "G018")
                .setExtra("Restore")
                .setValue(endTime)
                .buildAndSend();

        mCMBondStateChangedSetupListener = null;

        if (mButtonSkip != null) {
            mButtonSkip.setOnClickListener(null);
            mButtonSkip = null;
        }

        if (mRestoreCheck != null) {
            mRestoreCheck.setOnCheckedChangeListener(null);
            mRestoreCheck = null;
        }

        if (mRestoreCheckLayout != null) {
            mRestoreCheckLayout.setOnClickListener(null);
            mRestoreCheckLayout = null;
        }

        desc_text = null;

        if (mRestoreCommonDialog != null && mRestoreCommonDialog.isShowing()) {
            mRestoreCommonDialog.cancel();
            mRestoreCommonDialog = null;
        }

        if (mWaitingProgressDialog != null && mWaitingProgressDialog.isShowing()) {
            mWaitingProgressDialog.dismiss();
            mWaitingProgressDialog = null;
        }

        // Clearing both listeners in the singleton stops further restore and connection messages
        // from reaching this destroyed activity.
        HostManagerInterface.getInstance().setRestoreListener(null);
        HostManagerInterface.getInstance().setCMBondStateChangedSetupListener(null);
        mHandler = null;

        Log.i(TAG, "going to Unregistering the receiver");
        try {
            if (mReceiver != null) {
                Log.i(TAG, "inside onDestroy() unregister the receiver");
                this.unregisterReceiver(mReceiver);
            }
        } catch (IllegalArgumentException e) {
            Log.i(TAG, "catching IllegalArgumentException in onDestroy()");
        }

        super.onDestroy();
    }

    @Override
    protected void onStop() {
        Log.i(TAG, "onStop");
        super.onStop();
    }

    /**
     * Back is consumed without calling super, so the back key cannot leave this step.
     */
    @Override
    public void onBackPressed() {
        Log.i(TAG, "onBackPressed");
    }

    /**
     * setContent replaces the whole layout, so every view reference and listener must be bound
     * again and the checkbox restored from mRestoreEnabled.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setContent();

        mRestoreCheck = (CheckBox) findViewById(R.id.checkbox_bnr_restore);
        // setChecked runs before this activity is attached as the listener, so restoring the state
        // does not call onCheckedChanged.
        mRestoreCheck.setChecked(mRestoreEnabled);
        mRestoreCheckLayout = (RelativeLayout) findViewById(R.id.linear_layout_restore_chk_box);
        mRestoreCheckLayout.setOnClickListener(this);

        mRestoreCheck.setOnCheckedChangeListener(this);
        updateText();
        updateNextButton();
    }

    /**
     * Inflates the layout, adjusts the logo margin, and lets the content draw behind the system
     * bars with a stable layout.
     */
    private void setContent() {
        setContentView(R.layout.activity_setupwizard_restore_watch_settings);

        try {
            final ImageView logoImage = (ImageView) findViewById(R.id.app_logo);
            HostManagerUtils.adjustLogoMargin(logoImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        getWindow().
                getDecorView().
                setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * Brand Glow Effect
     */
    public void brandGlowEffect() {
        // Runs only on API 19 and older.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            try {
                // Tint the overscroll glow with the brand colour on KitKat and older
                int overscrollDrawableId = getResources().getIdentifier("overscroll_glow", "drawable", "android");

                // getIdentifier returns 0 when the resource is absent; getDrawable then throws
                // Resources.NotFoundException, a RuntimeException caught below.
                getResources().getDrawable(overscrollDrawableId)
                        .setColorFilter(Color.parseColor("#f7bd70"), PorterDuff.Mode.SRC_IN);
            } catch (RuntimeException runtime) {
                runtime.printStackTrace();
            }
        }
    }

    /**
     * Fills the list of restorable items and the exceptions line from the watch and host feature
     * flags, and shows the backup date for cloud restores.
     */
    private void updateText() {
        desc_text = (TextView) findViewById(R.id.restore_desc);
        desc_date = (TextView) findViewById(R.id.restore_date);
        TextView exceptions = (TextView) findViewById(R.id.restore_exceptions);
        TextView restore_watch_face = (TextView) findViewById(R.id.restore_watch_face);
        TextView restore_notifications = (TextView) findViewById(R.id.restore_notifications);
        TextView restore_downloaded_apps = (TextView) findViewById(R.id.restore_downloaded_apps);

        boolean isSupportGSMS = Utilities.isSupportFeatureWearable(mBTAddress, GlobalConst.DEVICE_FEATURE_WEARABLE_SCS);
        boolean isSupportAutoLock = Utilities.isSupportFeatureHost(GlobalConst.DEVICE_FEATURE_HOST_AUTOLOCK);

        restore_watch_face.setText(" - " + getString(R.string.menu_home_screen));
        restore_notifications.setText(" - " + getString(R.string.menu_notification));
        restore_downloaded_apps.setText(" - " + getString(R.string.bnr_restore_data_downloaded_apps));

        String exceptionString = "";
        if (isSupportGSMS) {
            exceptionString = exceptionString + getString(R.string.bnr_except_remoteconnection);
        }

        // A comma separator is added only when the remote-connection text is already present, so
        // with both features the line lists both texts separated by ", ".
        if (isSupportAutoLock) {
            if (!TextUtils.isEmpty(exceptionString)) {
                exceptionString = exceptionString + ", ";
            }
            exceptionString = exceptionString + getString(R.string.bnr_except_autolock);
        }

        String string = getString(R.string.bnr_data_can_be_restored_to_gear);
        // Both branches start with " - ", so the string is never empty and the exceptions line is
        // always shown.
        if (!TextUtils.isEmpty(exceptionString)) {
            string = " - " + getString(R.string.bnr_except, getString(R.string.gear2_text_import3), exceptionString);
        } else {
            string = " - " + getString(R.string.gear2_text_import3);
        }

        if (!string.isEmpty()) {
            exceptions.setVisibility(View.VISIBLE);
            exceptions.setText(string);
        }

        // The date line stays hidden for local restores or when no backup info arrived with the
        // intent.
        if (mSCloudBNRSupported && mCloudBackupInfo != null) {
            long time = mCloudBackupInfo.getTime();
            String dateString = HostManagerUtils.getStringTime(
                    getApplicationContext(), time);

            CharSequence dateDesc = getString(R.string.cloud_backup_time, dateString);

            Log.i(TAG, "mCloudBackupInfo = " + mCloudBackupInfo + " time : " + time);
            desc_date.setVisibility(View.VISIBLE);
            desc_date.setText(dateDesc);
        }
    }

    /**
     * Binds the Next button, whose id is RestoreSkipButton, to onClick.
     */
    private void updateNextButton() {
        mButtonSkip = (Button) findViewById(R.id.RestoreSkipButton);
        mButtonSkip.setOnClickListener(this);

    }

    /**
     * Keeps mRestoreEnabled in step with the checkbox, whether it was toggled directly or through
     * its row.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if (buttonView.getId() == mRestoreCheck.getId()) {
            Log.i(TAG, "mRestoreCheck = " + isChecked);
            mRestoreEnabled = isChecked;
        }

    }

    @Override
    public void onClick(View v) {
        // Tapping the row flips the checkbox; setChecked then also fires onCheckedChanged with the
        // same value.
        if (v.getId() == R.id.linear_layout_restore_chk_box) {
            mRestoreEnabled = !mRestoreCheck.isChecked();
            mRestoreCheck.setChecked(mRestoreEnabled);
        } else if (v.getId() == R.id.RestoreSkipButton) {
            // Reset path: the reset starts now unless a data exchange is running, in which case
            // the receiver starts it when the exchange ends. In both cases the controls lock and
            // the waiting dialog is built.
            if (!mRestoreEnabled) {

                Log.i(TAG, "onClick reset");
                if (!mHostManagerInterface.isDataExchanging()) {
                    HostManagerInterface.getInstance().startReset(mBTAddress);
                }

                mButtonSkip.setEnabled(false);
                mRestoreCheckLayout.setEnabled(false);
                startWaitingProgress();
            } else {
                Log.i(TAG, "onClick restore");
                if (!mHostManagerInterface.isDataExchanging()) {
                    if (mSCloudBNRSupported) {
                        /*
                         *  chk for no network > abort
                         */
                        checkNetworkStatusBeforeCloudRestore();
                    } else {
                        processRestoreButton();
                    }
                } else {
                    // During a data exchange the restore is deferred; the receiver starts it once
                    // DATA_EXCHANGE_FINISHED_FOR_RESTORE arrives.
                    Log.i(TAG, "doing dataExchange...start waiting progress...");
                    mButtonSkip.setEnabled(false);
                    mRestoreCheckLayout.setEnabled(false);
                    startWaitingProgress();
                }
            }
        }
    }

    /**
     * Deletes every stored call-reject message (type 2) and text template (type 1) for this watch,
     * logging the counts before and after.
     */
    private void clearGeneralMessagesDB() {
        Log.i(TAG, "clearGeneralMessagesDB called ");

        int countTextTemplates = mHostManagerInterface.getTextupdateCount(mBTAddress, 1);
        int countCallReject = mHostManagerInterface.getTextupdateCount(mBTAddress, 2);

        Log.i(TAG, "countTextTemplates : " + countTextTemplates + " countCallReject :" + countCallReject);

        int k = -1;
        int counttemplate = 0;

        int j = -1;
        int countcall = 0;

        // j and countcall rise together, so each call passes index 0 and removes the current first
        // entry; with 3 call-reject messages, the deletes go to 0, 0, 0.
        for (int i = 1; i <= countCallReject; i++) {
            j++;
            mHostManagerInterface.getTextinputDelete(mBTAddress, j - countcall,
                    2);
            countcall++;
        }

        for (int i = 1; i <= countTextTemplates; i++) {
            k++;
            mHostManagerInterface.getTextinputDelete(mBTAddress, k - counttemplate,
                    1);
            counttemplate++;
        }

        countTextTemplates = mHostManagerInterface.getTextupdateCount(mBTAddress, 1);
        countCallReject = mHostManagerInterface.getTextupdateCount(mBTAddress, 2);

        Log.i(TAG, "countTextTemplates after delete: " + countTextTemplates
                + " countCallReject after delete:" + countCallReject);
    }

    /**
     * Refills both message types from string arrays, choosing the new or old template set
     * according to the watch's quick-message version.
     */
    private void fillDBGeneralMessage() {
        Log.i(TAG, "fillDBGeneralMessage called ");
        String[] strTemplateB3;
        String[] strTemplateWearableControl = getApplicationContext().getResources().getStringArray(R.array.templates_wc);
        if (Utilities.isQuickMessageLatest(mBTAddress)) {
            strTemplateB3 = getApplicationContext().getResources().getStringArray(R.array.templates_b3_new);
        } else {
            strTemplateB3 = getApplicationContext().getResources().getStringArray(R.array.templates_b3_old);
        }

        if (strTemplateB3 != null) {
            int k = 0;
            // Entries are added from the last index down to 0, each with its own array index as
            // the position; for a 3-item array, the calls pass 2, 1 and 0.
            for (int i = strTemplateB3.length - 1; i >= 0; i--) {
                k = i;
                mHostManagerInterface.getTextinputStringCheckedValue(mBTAddress, strTemplateB3[i],
                        1, k);
            }
        }
        if (strTemplateWearableControl != null) {
            int k = 0;
            for (int i = strTemplateWearableControl.length - 1; i >= 0; i--) {
                k = i;
                mHostManagerInterface.getTextinputStringCheckedValue(mBTAddress, strTemplateWearableControl[i],
                        2, k);
            }
        }

    }

    /**
     * Builds a non-cancelable "please wait" dialog and keeps it in mWaitingProgressDialog, which
     * the receiver checks when the data exchange ends.
     */
    public void startWaitingProgress() {
        mWaitingProgressDialog = new CommonDialog(SetupWizardRestoreWatchSettingsActivity.this,
                0,
                4,
                0);
        mWaitingProgressDialog.createDialog();
        mWaitingProgressDialog.setMessage(getString(R.string.progressdialog_please_wait));
        mWaitingProgressDialog.setCancelable(false);

    }

    /**
     * Creates the progress dialog, runs the cloud or local restore, and locks the checkbox and
     * Next button. The receiver and processRestoreButton both call it.
     */
    public void startRestoreProcess() {
        Log.i(TAG, "startRestoreProcess()");
        prepareRestoreProgressDilog();
        // Clears the tips flag 4 that onCreate set to true.
        TipsSetting.setFlag(this.getApplicationContext(), false, 4);
        if (mSCloudBNRSupported) {
            doCloudRestore();
        } else {
            doLocalRestore();
        }

        mRestoreCheck.setEnabled(false);
        mButtonSkip.setEnabled(false);
    }

    public void OnClickCheckBox3(View view) {
        Log.i(TAG, "OnClickCheckBox3 CHECK");

    }

    /**
     * Local restores carry only a percentage, so only the bar and its text are updated.
     */
    protected void onLocalProgressUpdate(int progress, String desc) {
        Log.i(TAG, "onProgressUpdate" + progress);
        mRestoreCommonDialog.updateProgressOnProgressBar(progress);
        mRestoreCommonDialog.updateProgressOnTextView(progress);
    }


    /**
     * Applies a cloud progress update only when it moves forward in percent or in stage. It then
     * rewrites the dialog title as step of total and the message for the current stage.
     */
    protected void onCloudProgressUpdate(int progress, String desc, int mStage, int mAppCount, int mAppNumber) {
        Log.i(TAG, "onProgressUpdate " + progress + " " + desc + " " + mStage);

        // A stage-2 report that arrives after stage 3 has begun is turned into a repeat of the
        // stored stage-3 values, so the dialog never steps back.
        if (mCurrentRestoreStage == 3 && mStage == 2) {
            mAppCount = this.mAppCnt;
            mAppNumber = this.mAppNum;
            desc = this.mDesc;
            mStage = mCurrentRestoreStage;
        }

        // Example: at stage 1 and 90%, an update for stage 2 at 5% passes because the stage rose,
        // while an update for stage 1 at 80% is dropped.
        if (mRestoreCommonDialog.getProgress() < progress
                || mCurrentRestoreStage < mStage) {

            mCurrentRestoreStage = mStage;
            this.mAppCnt = mAppCount;
            this.mAppNum = mAppNumber;
            this.mDesc = desc;

            int reinstallCnt = 0;
            int totalCnt = 2;

            String reinstallHeaderText = getApplicationContext().getString(R.string.cloud_restore_dialog_content_downloading);

            switch (mStage) {
                case 1:
                    reinstallHeaderText = getApplicationContext().getString(R.string.cloud_restore_dialog_content_downloading);
                    break;
                case 2:
                    reinstallHeaderText = getApplicationContext().
                            getString(R.string.cloud_restore_dialog_content_restoring);
                    break;
                case 3:
                    reinstallHeaderText = getApplicationContext().
                            getString(R.string.cloud_restore_dialog_content_reinstalling, mAppNumber, mAppCount, desc);
                    break;
                default:
                    break;
            }

            if (mCloudBackupInfo != null) {
                reinstallCnt = mCloudBackupInfo.getReinstallAppsCount();
            }

            // There are two steps, download and restore, or three when the backup includes apps to
            // reinstall; for example, stage 2 with 4 apps to reinstall shows step 2 of 3.
            if (reinstallCnt > 0) {
                totalCnt = 3;
            }

            mRestoreCommonDialog.setTitle(getApplicationContext().
                    getString(R.string.cloud_restore_dialog_header, mStage, totalCnt));
            mRestoreCommonDialog.setMessage(reinstallHeaderText);

            mRestoreCommonDialog.updateProgressOnProgressBar(progress);
            mRestoreCommonDialog.updateProgressOnTextView(progress);
        }
    }

    /**
     * Creates a new restore dialog for each attempt. For cloud restores it starts at step 1 of 3
     * with the downloading message, until the first update sets the real total.
     */
    public void prepareRestoreProgressDilog() {
        mRestoreCommonDialog = new RestoreCommonDialog(this);
        mRestoreCommonDialog.createDialog();
        if (mSCloudBNRSupported) {
            int totalCnt = 2;

            mRestoreCommonDialog.setTitle(getApplicationContext().
                    getString(R.string.cloud_restore_dialog_header, 1, totalCnt + 1));
            mRestoreCommonDialog.setMessage(getApplicationContext().
                    getString(R.string.cloud_restore_dialog_content_downloading));
        }
    }

    /**
     * Used when onCreate finds a restore already running; only the generic "restoring" title is
     * set until progress messages arrive.
     */
    public void prepareRestoreProgressDialogOnCreate() {
        Context context = getApplicationContext();
        mRestoreCommonDialog = new RestoreCommonDialog(this);
        if (!mRestoreCommonDialog.isShowing()) {
            mRestoreCommonDialog.createDialog();
            mRestoreCommonDialog.setTitle(context.getString(R.string.setting_restoring));
        }
    }

    /**
     * Example: 10 dip at density 2.0 gives 20.5, which the cast truncates to 20; adding 0.5 rounds
     * positive values to the nearest pixel.
     */
    public int convertDipToPixels(float dip) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float valueInPx = dip * metrics.density + 0.5f;
        return (int) valueInPx;
    }

    /**
     * Before a cloud restore, this either asks about data use, starts the restore when a network
     * is available, or shows a no-Wi-Fi toast and re-enables Next.
     */
    private void checkNetworkStatusBeforeCloudRestore() {

        boolean isNetworkConnected = DataConnectionDialog.canDisplayBNRActivity(getApplicationContext());
        final boolean ask = DataConnectionDialog.needToDisplayDataConnectionDialog(getApplicationContext());

        // The data-connection dialog takes priority: OK starts the restore, Retry runs this check
        // again, and Cancel only re-enables Next.
        if (ask) {
            mDataConnectionDialog = new DataConnectionDialog(this);
            mDataConnectionDialog.setOnOkClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    processRestoreButton();
                }
            });

            mDataConnectionDialog.setOnRetryClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkNetworkStatusBeforeCloudRestore();
                }
            });

            mDataConnectionDialog.setOnCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mButtonSkip.setEnabled(true);
                }
            });

            mDataConnectionDialog.showDataConnectionDialog();
        } else if (isNetworkConnected) {
            processRestoreButton();
        } else {
            String wifiErrorMsg = getApplicationContext().getResources().
                    getString(R.string.cloud_nowifi_error_restore);
            Toast.makeText(getApplicationContext(), wifiErrorMsg, Toast.LENGTH_LONG).show();
            mButtonSkip.setEnabled(true);
        }
    }

    /**
     * Locks Next and sets mRestoreEnabled so the receiver chooses restore if it has to defer. It
     * then starts the restore now, or waits for the data exchange to end.
     */
    private void processRestoreButton() {
        mButtonSkip.setEnabled(false);
        mRestoreEnabled = true;
        Log.i(TAG, "onClick restore");
        if (!mHostManagerInterface.isDataExchanging()) {
            startRestoreProcess();
        } else {
            Log.i(TAG, "doing dataExchange...start waiting progress...");
            startWaitingProgress();
        }
    }
}
