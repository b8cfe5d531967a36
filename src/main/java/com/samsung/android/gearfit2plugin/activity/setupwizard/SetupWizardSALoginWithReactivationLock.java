/*
 * Runs the setup-wizard step that signs the user in to an account and, when the gear is reported
 * as locked, asks the host to lift its reactivation lock. onCreate reads the device id and lock
 * state from the launching intent and registers for unlock-result broadcasts; onResume builds the
 * screen and wires the sign-in and skip buttons. Sign-in goes through the native login or password
 * popup (request codes 1999 and 1997) or a web view (1998), and onActivityResult then starts the
 * unlock with a waiting dialog or moves on. A successful unlock or a skip ends in
 * launchNextActivity, which may first wait for cloud backup info and then picks the next wizard
 * screen.
 */
package com.samsung.android.gearfit2plugin.activity.setupwizard;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.samsung.android.gearfit2plugin.HostManagerApplication;
import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.backuprestore.DataConnectionDialog;
import com.samsung.android.gearfit2plugin.activity.connection.SAWebViewActivity;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearfit2plugin.commonui.CommonDialog;
import com.samsung.android.gearfit2plugin.commonui.SetupwizardBottomLayout;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.gearfit2plugin.util.LoggerUtil;
import com.samsung.android.hostmanager.aidl.CloudBackupInfo;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.provider.Settings;
import com.samsung.android.hostmanager.service.samsungaccount.SARequestAppInfo;
import com.samsung.android.uhm.framework.ui.base.BaseActivity;

public class SetupWizardSALoginWithReactivationLock extends Activity {

    static final String TAG = "SetupWizardSALoginWithReactivationLock";
    private HostManagerInterface mHostManagerInterface;

    /**
     * Static, so one handler and one timeout runnable are shared by every instance of this screen;
     * onCreate replaces the runnable each time, and onDestroy clears and nulls the handler so the
     * next startWaitingProgress or retry creates a fresh one.
     */
    private static Handler timerHandler;
    private static Runnable timerRunnable;
    /**
     * Delay in milliseconds for the unlock timeout posted by startWaitingProgress, 120000 ms being
     * two minutes.
     */
    private static final int TIME_OUT = 120000;

    /**
     * Integer reason codes sent by wearables that do not report text reasons; getTypeFromErrorCode
     * maps 1 and -16 and treats every other code as a normal failure.
     */
    private static final int FAIL_REASON_NETWORK_ERROR = 1;
    private static final int FAIL_REASON_ID_MISMATCH = -16;
    private static final int FAIL_REASON_TIMEOUT_ERROR = 2;



    /**
     * Broadcast actions this screen registers for in onCreate; the receiver acts on the
     * unlock-completed and disconnect actions.
     */
    private static String ACTION_GEAR_UNLOCK_COMPLETED = "com.samsung.android.hostmanager.GEAR_UNLOCK_COMPLETED";
    private static String ACTION_GEAR_SET_LOCK_COMPLETED = "com.samsung.android.hostmanager.GEAR_SET_LOCK_COMPLETED";
    private static String ACTION_GEAR_DISCONNECTED = "com.samsung.android.app.watchmanager.widget.SAPDISCONNECT";

    public static int REACTIVATION_LOCK_SET_MESSAGE = 1;
    public static int REACTIVATION_LOCK_UNLOCK_MESSAGE = 2;
    public static int REACTIVATION_LOCK_UNLOCK_MESSAGE_KEEP_SETTING = 3;

    private Activity mContext;
    private SetupwizardBottomLayout mBottomLayout;
    private CheckBox mEnableRLBox;
    /**
     * True only when the launching intent carries the string extra isLockedGear equal to "true";
     * it hides the skip button, shows the keep-setting checkbox and makes sign-in run the unlock
     * request.
     */
    private boolean mIsLockedGear = false;
    /**
     * Re-read in onResume and set by a successful sign-in result; startUnlockProcess uses it to
     * choose full login or the password confirmation popup.
     */
    private boolean mIsLoggedIn = false;

    private String mDeviceId;
    private CommonDialog mWaitingProgressDialog = null;
    private CommonDialog mProcessFailDialog = null;

    /**
     * Taken in onCreate so onDestroy can log how many whole seconds the user spent on this screen.
     */
    private long startTime = 0;

    /**
     * Whether the wearable reports the cloud backup feature; when false launchNextActivity skips
     * all backup handling and the receiver runs the EULA finish itself.
     */
    private boolean mSCloudBNRSupported = false;
    private CloudBackupInfo mCloudBackupInfo = null;
    /**
     * Set once the backup info answer arrives in mHandler, so the next launchNextActivity call
     * uses mCloudBackupInfo instead of asking again.
     */
    private boolean mCloudResponseReceived = false;
    /**
     * Set by launchBNRActivityLater so the delayed backup-availability check is retried at most
     * once.
     */
    private boolean isBNRRetry = false;
    /**
     * Holds the isEulaNeedFinish argument across the delayed retry, because the Runnable cannot
     * take parameters.
     */
    private boolean mRetryEulaNeedFinish = false;

    /**
     * Filled from the temp_eula_value preferences in sendEULAFinishMessage; they default to false
     * when a key is missing.
     */
    private boolean fmgRadioYes = false;
    private boolean errorLogRadioYes = false;

    /**
     * Whether the earlier agreement screen showed each consent option; missing keys default to
     * true, and a hidden option is always sent as not agreed.
     */
    private boolean mIsShowingFMGFMD = true;
    private boolean mIsShowingDiagnosticInfo = true;

    public static final String FOTA_PROVIDER_EULA_SETTINGS_STATE = "wmanager_eula_agree";

    private final String PP_AGREEMENT_FMGFMD = "pp_agreement_fmgfmd";
    private final String PP_AGREEMENT_ERRORLOG = "pp_agreement_errorlog";

    /**
     * Dialog variants chosen from broadcast reasons or activity results; each sets its own title,
     * message, OK text and OK action in showFailDialog.
     */
    enum FailDialogType {
        NORMAL_FAIL,
        NETWORK_FAIL,
        ID_MISMATCH,
        CANCEL,
    }

    /**
     * Any value of isLockedGear other than the exact string "true", including a missing extra,
     * leaves the gear treated as unlocked.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host interface is a singleton; it is initialised here only when not yet available,
        // so later calls in this screen can use it.
        mHostManagerInterface = HostManagerInterface.getInstance();
        if (!mHostManagerInterface.IsAvailable()) {
            mHostManagerInterface.init(this.getApplicationContext());
        }
        mContext = this;
        // Start of the screen time reported in onDestroy.
        startTime = System.currentTimeMillis();

        mDeviceId = getIntent().getStringExtra("deviceId");
        if ("true".equals(getIntent().getStringExtra("isLockedGear"))) {
            mIsLockedGear = true;
        } else {
            mIsLockedGear = false;
        }
        setContentView(R.layout.activity_setupwizard_samsungaccountlogin);
        try {
            HostManagerUtils.adjustLogoMargin(findViewById(R.id.app_logo));
        } catch (Exception e) {
            e.printStackTrace();
        }

        mBottomLayout = (SetupwizardBottomLayout) findViewById(R.id.layout_bottom_button);
        mEnableRLBox = (CheckBox) findViewById(R.id.RL_checkbox);
        // The keep-setting checkbox starts checked for a locked gear and unchecked otherwise; its
        // state later picks the unlock request mode.
        mEnableRLBox.setChecked(mIsLockedGear);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // Logged once here when the user is already signed in; onResume refreshes the flag on
        // every return to the screen.
        mIsLoggedIn = HostManagerUtils.isSignedIn(this);
        if (mIsLoggedIn) {
            LoggerUtil.insertLog(mContext, "G034", "already have");
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_GEAR_UNLOCK_COMPLETED);
        filter.addAction(ACTION_GEAR_SET_LOCK_COMPLETED);
        filter.addAction(ACTION_GEAR_DISCONNECTED);

        String permission = GlobalConst.ACCESS_UNIFIED_HOST_MANAGER_PERM;
        // With the permission argument, only broadcasters holding that permission reach mReceiver;
        // onDestroy unregisters it.
        registerReceiver(mReceiver, filter, permission,null);

        // Read once per creation, so later feature changes for this device are not seen until the
        // screen is recreated.
        mSCloudBNRSupported = Utilities.isSupportFeatureWearable(mDeviceId, GlobalConst.DEVICE_FEATURE_WEARABLE_CLOUDBACKUP_PHS1);

        // Fires after TIME_OUT if no unlock result arrives; it only logs and dismisses the waiting
        // dialog, leaving the user on this screen without a fail dialog.
        timerRunnable = new Runnable() {
            @Override
            public void run() {
                HostManagerInterface.getInstance().logging(TAG, "RL::CM::Unlock Gear timeout...");
                try {
                    if (mWaitingProgressDialog != null && mWaitingProgressDialog.isShowing()) {
                        mWaitingProgressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Rebuilds texts and button listeners on every resume, and leaves for the welcome screen when
     * the device is no longer connected.
     */
    @Override
    protected void onResume() {
        mHostManagerInterface = HostManagerInterface.getInstance();
        // Refreshed because sign-in may have happened in another activity while this one was
        // paused.
        mIsLoggedIn = HostManagerUtils.isSignedIn(this);
        mHostManagerInterface.logging(TAG,
                "RL::onResume() starts ... mIsLockedGear : " + mIsLockedGear + " mIsLoggedIn : " + mIsLoggedIn);
        setActivityView();

        // button 1: sign in, button 0: skip
        mBottomLayout.setOnClickButtonListener(1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoggerUtil.insertLog(mContext, "G034", "SIGN_IN");
                startRLUnlockProcess();
            }
        });

        // Skip stores a false scs_setting_value for the device and then continues the wizard
        // without the unlock or EULA-finish step.
        mBottomLayout.setOnClickButtonListener(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "SCS::skip SA Login - " + mDeviceId);
                LoggerUtil.insertLog(mContext, "G034", "SKIP");

                // The broadcast is sent only when setPreferenceWithFilename returns false; either
                // way the flow goes on to launchNextActivity(false).
                if (!HostManagerInterface.getInstance().setPreferenceWithFilename(mDeviceId, "bnr_scs_pref_HM",
                        "scs_setting_value", "false")) {
                    Log.d(TAG, "SCS:: SA OOBE - send broadcast for scs setting value false");
                    Intent sendIntent = new Intent("scs_setting_value_false");
                    BroadcastHelper.sendBroadcast(mContext, sendIntent);
                }

                launchNextActivity(false);
            }
        });

        // Repeats the locked-case hiding done in setActivityView so the skip button stays hidden
        // on a locked gear.
        if (mIsLockedGear) {
            mBottomLayout.setButtonVisibility(0, View.GONE);
        }

        // Any exception from the connection check is only printed, and the screen then stays open.
        try {
            if (!mHostManagerInterface.isConnected(mDeviceId)) {
                mHostManagerInterface.logging(TAG, "RL::[" + mDeviceId + "] is not connected...");
                HostManagerUtils.startTUHMWelcomeActivity(this, mDeviceId);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // super.onResume runs last, after the views, listeners and connection check are set up.
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "RL::onPause()");
        super.onPause();
    }

    /**
     * Reports elapsed time, e.g. 75400 ms gives a value of 75 after integer division by 1000, then
     * releases the receiver, dialog, timer and restore listener.
     */
    @Override
    protected void onDestroy() {
        Log.d(TAG, "RL::onDestroy()");
        long elapsedTime = System.currentTimeMillis() - startTime;
        LoggerUtil.Builder builder = new LoggerUtil.Builder(
                mContext,
                "G018"
        );
        builder.setExtra("Samsung account");
        builder.setValue(elapsedTime / 1000);
        builder.buildAndSend();

        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        if (mWaitingProgressDialog != null) {
            mWaitingProgressDialog.dismiss();
        }

        // Removing every callback drops both the unlock timeout and a pending backup retry, so
        // neither runs against a destroyed screen.
        if (timerHandler != null) {
            timerHandler.removeCallbacksAndMessages(null);
            timerHandler = null;
        }

        // Clearing the listener and mHandler stops backup info answers from reaching this instance
        // after it is destroyed.
        HostManagerInterface.getInstance().setRestoreListener(null);
        mHandler = null;
        // Resets the flag that startUnlockProcess may have set to true for a locked gear.
        mHostManagerInterface.setPreferenceBooleanWithFilename(mDeviceId, "bnr_scs_pref_WMS", "disable_sa_login_broadcast", false);
        super.onDestroy();
    }

    /**
     * On devices where isSamsungDevice() is true the native login or password popup is used;
     * elsewhere a web view signs in and returns to onActivityResult with request code 1998.
     */
    private void startRLUnlockProcess() {
        if (HostManagerUtils.isSamsungDevice()) {
            startUnlockProcess();
        } else  {
            Intent signinIntent = new Intent(mContext, SAWebViewActivity.class);
            // The request mode tells the web view what to obtain: unlock authorisation that keeps
            // or drops the lock setting for a locked gear, or all tokens otherwise.
            if (mIsLockedGear) {
                if (mEnableRLBox.isChecked()) {
                    signinIntent.putExtra("requestMode", SARequestAppInfo.REQUEST_MODE.GET_AUTH_FOR_RL_UNLOCK_KEEP_SETTING);
                } else {
                    signinIntent.putExtra("requestMode", SARequestAppInfo.REQUEST_MODE.GET_AUTH_FOR_RL_UNLOCK);
                }
            } else {
                signinIntent.putExtra("requestMode", SARequestAppInfo.REQUEST_MODE.GET_TOKEN_ALL);
            }
            //This activity should return data. so call this activity using startActivityForResult.
            startActivityForResult(signinIntent, 1998);
        }
    }

    public boolean isIDMissMatchFail(String reason) {
        boolean isMatch = false;

        if (Utilities.isSupportFeatureWearable(mDeviceId, GlobalConst.DEVICE_FEATURE_WEARABLE_SAMSUNG_ACCOUNT)) {
            if ("different_account".equals(reason)) {
                isMatch = true;
            }

        } else {
            try {
                if (Integer.parseInt(reason) == FAIL_REASON_ID_MISMATCH) {
                    isMatch = true;

                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return isMatch;
    }

    private void createFailDialogByType(FailDialogType type) {
        String title = null;
        String message = null;
        String ok = getResources().getString(R.string.ok);
        String cancel = getResources().getString(R.string.cancel);
        View.OnClickListener okListener = null;

        switch (type) {
            case NORMAL_FAIL:
                message = getResources().getString(R.string.rl_fail_normal_desc);
                ok = getResources().getString(R.string.sa_button_unlock);
                okListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(TAG, "retry unlock process");
                        startRLUnlockProcess();
                    }
                };
                break;
            case NETWORK_FAIL:
                title = getResources().getString(R.string.title_dialog_pm_error);
                message = getResources().getString(R.string.sa_network_error_text);
                okListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mProcessFailDialog.dismiss();
                    }
                };
                break;
            case ID_MISMATCH:
                if (HostManagerUtils.isSamsungDevice()) {
                    title = getResources().getString(R.string.rl_fail_id_mismatch_title);
                    message = getResources().getString(R.string.rl_fail_id_mismatch_desc);
                    ok = getResources().getString(R.string.settings);
                } else {
                    title = null;
                    message = getResources().getString(R.string.rl_fail_id_mismatch_desc_nonsec);
                }
                okListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (HostManagerUtils.isSamsungDevice()) {
                            Intent sync = new Intent("android.settings.SYNC_SETTINGS");
                            sync.addCategory(Intent.CATEGORY_DEFAULT);
                            startActivity(sync);
                        }
                        mProcessFailDialog.dismiss();
                    }
                };
                break;
            case CANCEL:
                title = getResources().getString(R.string.rl_fail_unlock_cancel_title);
                message = getResources().getString(R.string.rl_fail_unlock_cancel_desc);
                okListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HostManagerInterface.getInstance().manageConnectionInfo(mDeviceId, 2);
                        HostManagerUtils.startTUHMWelcomeActivity(SetupWizardSALoginWithReactivationLock.this, mDeviceId);
                        finish();
                        mProcessFailDialog.dismiss();
                    }
                };
                break;
        }

        int isTitleExist = TextUtils.isEmpty(title) ? 0 : 1;
        mProcessFailDialog = new CommonDialog(this, isTitleExist, 0, 3);
        mProcessFailDialog.createDialog();
        mProcessFailDialog.setTitle(title);
        if (!TextUtils.isEmpty(message)) {
            mProcessFailDialog.setMessage(message);
        }
        mProcessFailDialog.setCancelable(false);
        mProcessFailDialog.setTextToOkBtn(ok);
        mProcessFailDialog.setTextToCancelBtn(cancel);
        if (null != okListener) {
            mProcessFailDialog.setOkBtnListener(okListener);
        }
        mProcessFailDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProcessFailDialog.dismiss();
            }
        });
    }

    /**
     * Builds the fail dialog for a type and keeps it in mProcessFailDialog so the button listeners
     * can dismiss it. It is not cancelable, so only its buttons close it, and the cancel button
     * always just dismisses.
     */
    private void showFailDialog(FailDialogType type) {
        HostManagerInterface.getInstance().logging(TAG, "RL::showFailDialog():: *** fail reason : " + type.toString());

        String title = null;
        String message = null;
        String ok = getResources().getString(R.string.ok);
        String cancel = getResources().getString(R.string.cancel);
        View.OnClickListener okListener = null;

        // NORMAL_FAIL relabels OK as unlock and restarts the whole sign-in and unlock sequence
        // through startRLUnlockProcess.
        switch (type) {
            case NORMAL_FAIL:
                message = getResources().getString(R.string.rl_fail_normal_desc);
                ok = getResources().getString(R.string.sa_button_unlock);
                okListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(TAG, "retry unlock process");
                        startRLUnlockProcess();
                    }
                };
                break;
            // NETWORK_FAIL has a title and an OK that only dismisses.
            case NETWORK_FAIL:
                title = getResources().getString(R.string.title_dialog_pm_error);
                message = getResources().getString(R.string.sa_network_error_text);
                okListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mProcessFailDialog.dismiss();
                    }
                };
                break;
            // ID_MISMATCH has a title and a settings button only when isSamsungDevice() is true;
            // then OK opens the system sync settings before dismissing, otherwise it only
            // dismisses.
            case ID_MISMATCH:
                if (HostManagerUtils.isSamsungDevice()) {
                    title = getResources().getString(R.string.rl_fail_id_mismatch_title);
                    message = getResources().getString(R.string.rl_fail_id_mismatch_desc);
                    ok = getResources().getString(R.string.settings);
                } else {
                    title = null;
                    message = getResources().getString(R.string.rl_fail_id_mismatch_desc_nonsec);
                }
                okListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (HostManagerUtils.isSamsungDevice()) {
                            Intent sync = new Intent("android.settings.SYNC_SETTINGS");
                            sync.addCategory(Intent.CATEGORY_DEFAULT);
                            startActivity(sync);
                        }
                        mProcessFailDialog.dismiss();
                    }
                };
                break;
            // CANCEL's OK calls manageConnectionInfo with 2 for this device and opens the welcome
            // screen.
            case CANCEL:
                title = getResources().getString(R.string.rl_fail_unlock_cancel_title);
                message = getResources().getString(R.string.rl_fail_unlock_cancel_desc);
                okListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HostManagerInterface.getInstance().manageConnectionInfo(mDeviceId, 2);
                        HostManagerUtils.startTUHMWelcomeActivity(SetupWizardSALoginWithReactivationLock.this, mDeviceId);
                        mProcessFailDialog.dismiss();
                    }
                };
                break;
        }

        // CommonDialog takes a title flag of 1 when a title is present and 0 otherwise, e.g.
        // NORMAL_FAIL has no title and so passes 0.
        int isTitleExist = TextUtils.isEmpty(title) ? 0 : 1;
        mProcessFailDialog = new CommonDialog(this, isTitleExist, 0, 3);
        mProcessFailDialog.createDialog();
        mProcessFailDialog.setTitle(title);
        if (!TextUtils.isEmpty(message)) {
            mProcessFailDialog.setMessage(message);
        }
        // Not cancelable, so back or outside touches do not close it.
        mProcessFailDialog.setCancelable(false);
        mProcessFailDialog.setTextToOkBtn(ok);
        mProcessFailDialog.setTextToCancelBtn(cancel);
        if (null != okListener) {
            mProcessFailDialog.setOkBtnListener(okListener);
        }
        mProcessFailDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProcessFailDialog.dismiss();
            }
        });
    }

    /**
     * Maps integer reasons: 1 gives NETWORK_FAIL, -16 gives ID_MISMATCH, and anything else,
     * including 2 and the default 0 used when the extra is not an int, gives NORMAL_FAIL.
     */
    private FailDialogType getTypeFromErrorCode(int reason) {
        FailDialogType failType;
        HostManagerInterface.getInstance().logging(TAG, "getTypeFromErrorCode() reason code : " + reason);

        switch (reason) {
            case FAIL_REASON_NETWORK_ERROR:
                failType = FailDialogType.NETWORK_FAIL;
                break;
            case FAIL_REASON_ID_MISMATCH:
                failType = FailDialogType.ID_MISMATCH;
                break;
            default:
                failType = FailDialogType.NORMAL_FAIL;
                break;
        }

        return failType;
    }

    /**
     * Maps text reasons: both network strings give NETWORK_FAIL, "different_account" gives
     * ID_MISMATCH, and any other text gives NORMAL_FAIL.
     */
    private FailDialogType getTypeFromReasonText(String reasonText) {
        FailDialogType failType;
        HostManagerInterface.getInstance().logging(TAG, "getTypeFromReasonText() reason text : " + reasonText);

        // A switch on a String throws NullPointerException for null, so reasonText must be
        // non-null here.
        switch (reasonText) {
            case "NETWORK_ERROR":
            case "Network is not available":
                failType = FailDialogType.NETWORK_FAIL;
                break;
            case "different_account":
                failType = FailDialogType.ID_MISMATCH;
                break;
            default:
                failType = FailDialogType.NORMAL_FAIL;
                break;
        }

        return failType;
    }

    /**
     * Shows a non-cancelable wait dialog and arms the unlock timeout; it is closed by the unlock
     * broadcast, the timeout runnable or onDestroy.
     */
    public void startWaitingProgress() {
        HostManagerInterface.getInstance().logging(TAG, "RL::startWaitingProgress()");
        mWaitingProgressDialog = new CommonDialog(this, 0, 4, 0);
        mWaitingProgressDialog.createDialog();
        mWaitingProgressDialog.setMessage(getString(R.string.progressdialog_please_wait));
        mWaitingProgressDialog.setCancelable(false);

        try {
            // Removing the pending runnable before posting again keeps at most one timeout queued,
            // so a second call restarts the two-minute window instead of adding another.
            if (timerHandler != null) {
                timerHandler.removeCallbacks(timerRunnable);
            } else {
                timerHandler = new Handler();
            }
            timerHandler.postDelayed(timerRunnable, TIME_OUT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only reached where isSamsungDevice() is true; the result comes back to onActivityResult as
     * request code 1999 for login or 1997 for the password popup.
     */
    private void startUnlockProcess() {
        // For a locked gear the per-device disable_sa_login_broadcast flag is set true before
        // login; it is set back to false on cancel, on unexpected results and in onDestroy.
        if (!mIsLoggedIn) {
            if (mIsLockedGear) {
                mHostManagerInterface.setPreferenceBooleanWithFilename(mDeviceId, "bnr_scs_pref_WMS", "disable_sa_login_broadcast", true);
            } else {
                mHostManagerInterface.setPreferenceBooleanWithFilename(mDeviceId, "bnr_scs_pref_WMS", "disable_sa_login_broadcast", false);
            }
            HostManagerUtils.launchSamsungAccountLogin(mContext, 1999);
        } else {
            launchConfirmationPopup();
        }
    }

    /**
     * Asks an already signed-in user to confirm the password; a missing handler for the action is
     * caught and printed, leaving the user on this screen.
     */
    private void launchConfirmationPopup() {
        HostManagerInterface.getInstance().logging(TAG, "start confirmation popup");
        Intent checkPwIntent = new Intent("com.msc.action.samsungaccount.CONFIRM_PASSWORD_POPUP");

        checkPwIntent.putExtra("client_id", "YOUR_SA_CLIENT_ID");
        checkPwIntent.putExtra("client_secret", "YOUR_SA_CLIENT_SECRET");
        checkPwIntent.putExtra("theme", "light");

        // This activity should return data. so call this activity using startActivityForResult.
        try {
            startActivityForResult(checkPwIntent, 1997);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the EULA as done: writes the agreement setting, sends the consent choices to the
     * wearable, starts FOTA, notifies the voice recorder provider and updates the per-device
     * wizard flags.
     */
    public void doEULAFinishProcess() {
        mHostManagerInterface = HostManagerInterface.getInstance();

        mHostManagerInterface.logging(TAG, "doEULAFinishProcess() FOTA_PROVIDER_EULA_SETTINGS_STATE"
                + " value EULA : " + 1);

        // Written as 1 before sending the finish message so the setting reads as agreed from then
        // on.
        Settings.System.putInt(getContentResolver(), FOTA_PROVIDER_EULA_SETTINGS_STATE, 1);
        sendEULAFinishMessage();
        HostManagerUtils.sendFOTAStart(this);
        BroadcastHelper.sendBroadcast(this, new Intent("com.samsung.accessory.goproviders.savoicerecorder.policyReceive"));

        // These preference writes, like setIsFirstConnection, are skipped when
        // mHostManagerInterface is null.
        setEULANeeded(mDeviceId, false);
        setSetupWizardComplete(mDeviceId, true);
        if (mHostManagerInterface != null) {
            mHostManagerInterface.setIsFirstConnection(false);
        }
    }

    private void setEULANeeded(String id, boolean needed) {
        if (mHostManagerInterface != null) {
            mHostManagerInterface.updatePreference(id, GlobalConst.PREF_KEY_IS_EULA_NEEDED, String.valueOf(needed));
        }
    }

    private void setSetupWizardComplete(String id, boolean complete) {
        if (mHostManagerInterface != null) {
            mHostManagerInterface.updatePreference(id, GlobalConst.PREF_KEY_IS_SETUPWIZARD_COMPLETE, String.valueOf(complete));
        }
    }

    /**
     * Reads the consent answers stored by the earlier agreement screen, clears them so they are
     * used once, saves them per device and sends them to the wearable.
     */
    private void sendEULAFinishMessage() {
        SharedPreferences eulaStorage = getSharedPreferences("temp_eula_value", Context.MODE_PRIVATE);
        SharedPreferences.Editor eulaStorageEdit = eulaStorage.edit();

        // Missing keys give false for the answers and true for the shown flags, so an empty store
        // sends "00".
        fmgRadioYes = eulaStorage.getBoolean("fmgRadioYes", false);
        errorLogRadioYes = eulaStorage.getBoolean("errorLogRadioYes", false);

        mIsShowingFMGFMD = eulaStorage.getBoolean("mIsShowingFMGFMD", true);
        mIsShowingDiagnosticInfo = eulaStorage.getBoolean("mIsShowingDiagnosticInfo", true);

        // apply() writes asynchronously; the values were already read into fields, so clearing
        // first does not affect this call.
        eulaStorageEdit.clear().apply();

        String fmgSendValue = "1";
        String errorLogSendValue = "1";

        // An option counts as agreed only when it was shown and answered yes; a hidden option
        // sends 0 even if its stored answer is yes.
        if (!mIsShowingFMGFMD) {
            mHostManagerInterface.updatePreference(mDeviceId, PP_AGREEMENT_FMGFMD, "false");
            fmgSendValue = "0";
        } else if (fmgRadioYes) {
            mHostManagerInterface.updatePreference(mDeviceId, PP_AGREEMENT_FMGFMD, "true");
        } else {
            mHostManagerInterface.updatePreference(mDeviceId, PP_AGREEMENT_FMGFMD, "false");
            fmgSendValue = "0";
        }

        if (!mIsShowingDiagnosticInfo) {
            mHostManagerInterface.updatePreference(mDeviceId, PP_AGREEMENT_ERRORLOG, "false");
            errorLogSendValue = "0";
        } else if (errorLogRadioYes) {
            mHostManagerInterface.updatePreference(mDeviceId, PP_AGREEMENT_ERRORLOG, "true");
        } else {
            mHostManagerInterface.updatePreference(mDeviceId, PP_AGREEMENT_ERRORLOG, "false");
            errorLogSendValue = "0";
        }

        Log.d(TAG, "sendEULAFinishMessage value of shelath fmd errorlog:: " + fmgSendValue + errorLogSendValue);
        // Two characters, consent option first and diagnostics second, e.g. consent shown and
        // accepted with diagnostics hidden gives "10".
        String msg = fmgSendValue + errorLogSendValue;
        mHostManagerInterface.sendJSONDataFromUHM(mDeviceId, GlobalConst.JSON_MESSAGE_APP_USER_AGREEMENT_REQ, msg);
        Log.d(TAG, "SetupWizardPrivacyPolicyActivity::sendEULAFinishMessage() body only sendEULAFinishMessage in use!! mBtAddress = " + mDeviceId);
        mHostManagerInterface.sendEULAFinishMessage(mDeviceId);
    }

    /**
     * Sets texts and buttons for the locked or unlocked case; only the locked case fills the sub
     * message and checkbox text.
     */
    private void setActivityView() {
        String titleMessage = null;
        String subMessage = null;
        String helpCheckBox = null;

        if (mIsLockedGear) {
            Log.d(TAG, "setActivityView() locked case");
            helpCheckBox = getResources().getString(R.string.sa_keep_reactivation_lock_setting);
            titleMessage = getResources().getString(R.string.sa_reactivation_lock_description);
            subMessage = getResources().getString(R.string.sa_reactivation_lock_description_additional);
            mBottomLayout.setButtonVisibility(0, View.GONE);
            mBottomLayout.setButtonText(1, getResources().getString(R.string.sa_account_oobe_sign_in));

        } else {
            Log.d(TAG, "setActivityView() unlocked case");
            titleMessage = getResources().getString(R.string.sa_account_oobe_sign_into_your_sa_account);
            mBottomLayout.setButtonVisibility(0, View.VISIBLE);
            mBottomLayout.setButtonText(1, getResources().getString(R.string.sa_account_oobe_sign_in));
            findViewById(R.id.RL_checkbox_layout).setVisibility(View.GONE);

        }
        TextView textTitleMsg = (TextView) findViewById(R.id.textView_message);
        textTitleMsg.setText(titleMessage);

        // In the unlocked case subMessage stays null, so the sub message view is hidden.
        if (subMessage == null) {
            (findViewById(R.id.textView_message_sub)).setVisibility(View.GONE);
        } else {
            TextView textSubMsg = (TextView) findViewById(R.id.textView_message_sub);
            textSubMsg.setText(subMessage);
        }

        TextView textCheckBox = (TextView) findViewById(R.id.RL_checkbox_text);
        textCheckBox.setText(helpCheckBox);
    }

    /**
     * Receives backup info answers after launchNextActivity registers it with setRestoreListener;
     * message codes other than SCLOUD_DATA_RECEIVED are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    // cloud backup info response
                    case HostManagerInterface.SCLOUD_DATA_RECEIVED:
                        Log.d(TAG, "SCLOUD BACKUP DATA");
                        Bundle args = msg.getData();
                        mCloudBackupInfo = (CloudBackupInfo) args.getParcelable("backupToRestore");
                        if (mWaitingProgressDialog != null && mWaitingProgressDialog.isShowing()) {
                            mWaitingProgressDialog.dismiss();
                        }
                        // Setting the flag before calling back in makes launchNextActivity take
                        // the restore-or-continue path instead of requesting again; the info may
                        // be null or carry an error code, which then skips the restore screen.
                        mCloudResponseReceived = true;
                        launchNextActivity(true);

                        break;
                }
            }
        }
    };
    /**
     * Chooses the next screen in order: cloud restore when backup info with error code 0 exists,
     * contacts move when the gear has contacts, battery optimization on M and later when not
     * exempted, otherwise the plugin's main activity. It can return early to wait for backup info
     * or for a delayed retry, and is called again from mHandler or launchBNRActivityLater.
     */
    private void launchNextActivity(boolean isEulaNeedFinish) {
        mHostManagerInterface = HostManagerInterface.getInstance();
        mHostManagerInterface.logging(TAG,"launchNextActivity()");
        // The intent that started this screen is reused, so its extras travel to the next activity
        // along with the device id.
        Intent intent = getIntent();
        intent.putExtra("deviceId", mDeviceId);

        // EULA finishing happens inside this branch only, so callers with backup unsupported run
        // doEULAFinishProcess themselves, as the receiver does.
        if (mSCloudBNRSupported) {
            boolean isSupportedVersion = HostManagerUtils.isSamsungDevice();
            if (isSCLoudBNRAvailable()) {
                // First pass while backup is available: ask for backup info, register mHandler and
                // return; the answer calls this method again with isEulaNeedFinish true.
                if (!mCloudResponseReceived) {
                    mWaitingProgressDialog = new CommonDialog(this, 0, 4, 0);
                    mWaitingProgressDialog.createDialog();
                    mWaitingProgressDialog.setMessage(getString(R.string.progressdialog_please_wait));
                    mWaitingProgressDialog.setCancelable(false);

                    mHostManagerInterface.getCloudBNRInfo();
                    mHostManagerInterface.setRestoreListener(mHandler);
                    return;
                }

                // Error code 0 means usable backup info, so the restore screen takes over and the
                // EULA finish and later screens are not run here.
                if (mCloudBackupInfo != null && mCloudBackupInfo.getErrorCode() == 0) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.setClass(this, SetupWizardRestoreWatchSettingsActivity.class);
                    Bundle args = new Bundle();
                    args.putParcelable("backupToRestore", mCloudBackupInfo);
                    intent.putExtras(args);
                    startActivity(intent);
                    finish();
                    return;
                } else if (isEulaNeedFinish) {
                    doEULAFinishProcess();
                }
            } else if (!isBNRRetry && !isSupportedVersion) {
                Log.d(TAG, "isSCLoudBNRAvailable() == false. Try to check later");
                try {
                    if (timerHandler != null) {
                        timerHandler.removeCallbacksAndMessages(null);
                    } else {
                        timerHandler = new Handler();
                    }
                    // Saved for launchBNRActivityLater, which passes it back after setting
                    // isBNRRetry.
                    mRetryEulaNeedFinish = isEulaNeedFinish;
                    timerHandler.postDelayed(launchBNRActivityLater, 1500);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (isEulaNeedFinish) {
                doEULAFinishProcess();
            }
        }

        // A count above zero routes to the contacts screen; zero or less goes on to the battery
        // check.
        int number_of_contacts = mHostManagerInterface.getNumberOfGearContacts(mDeviceId);
        mHostManagerInterface.logging(TAG, "setNextActivity()::number_of_contacts = " + number_of_contacts);
        if (number_of_contacts > 0) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setClass(this, SetupWizardMoveGearContactsActivity.class);
            intent.putExtra("deviceId", mDeviceId);
            intent.putExtra("number_of_contacts", number_of_contacts);
            startActivity(intent);
            finish();
            return;
        } else {
            // Below Android M there is no battery optimization exemption to check, so the flow
            // goes straight to the main activity.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PowerManager powermgr = (PowerManager) this.getSystemService(
                        Context.POWER_SERVICE);
                boolean isExempted = powermgr.isIgnoringBatteryOptimizations(
                        "com.samsung.accessory");
                if (!isExempted) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.setClass(this, SetupWizardBatteryOptimizingActivity.class);
                    startActivity(intent);
                    finish();
                    return;
                }
            }
        }
        launchNotificationActivity();
    }

    /**
     * Delayed retry posted by launchNextActivity; isBNRRetry is set first so this retry cannot
     * schedule another.
     */
    private Runnable launchBNRActivityLater = new Runnable() {
        @Override
        public void run() {
            isBNRRetry = true;
            launchNextActivity(mRetryEulaNeedFinish);
        }
    };

    /**
     * Opens the plugin main activity for this device; the launch target name is only passed when
     * the backup-done preference is not "true", otherwise it stays null.
     */
    private void launchNotificationActivity() {
        Log.d(TAG, "launchNotificationActivity()");

        String launchIntentName =  null;

        if (!"true".equals(HostManagerInterface.getInstance().getPreference(mDeviceId, GlobalConst.PREF_BACKUP_DONE))) {
            launchIntentName = "SimpleFragmentActivity";
        }

        BaseActivity.startPluginActivity(getApplicationContext(),
                HostManagerApplication.getAppContext().getPackageName(),
                mDeviceId,
                false,
                launchIntentName,
                1000);
    }

    /**
     * Handles unlock results and disconnects for this screen; other registered actions fall
     * through without effect.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String result = null;
            if (intent.hasExtra("result")) {
                result = intent.getStringExtra("result");
            }

            if (action != null) {
                if (action.equals(ACTION_GEAR_UNLOCK_COMPLETED)) {
                    HostManagerInterface.getInstance().logging(TAG,"RL::ACTION_GEAR_UNLOCK_COMPLETED::result = " + result);
                    // The timeout is cancelled only while the wait dialog shows; a result after
                    // the timeout still proceeds or shows a fail dialog.
                    if (mWaitingProgressDialog != null && mWaitingProgressDialog.isShowing()) {
                        if (timerHandler != null) {
                            timerHandler.removeCallbacks(timerRunnable);
                        }
                        mWaitingProgressDialog.dismiss();
                    }
                    if ("success".equals(result)) {
                        // launchNextActivity runs the EULA finish only when backup is supported,
                        // so here it is run directly for the unsupported case.
                        if (!mSCloudBNRSupported) {
                            doEULAFinishProcess();
                        }
                        launchNextActivity(true);
                    } else {
                        // Reason format depends on the wearable feature: text for devices with the
                        // account feature, an integer code otherwise; with no reason extra the
                        // failure is treated as NORMAL_FAIL.
                        boolean isSupportedFeature = Utilities.isSupportFeatureWearable(mDeviceId, GlobalConst.DEVICE_FEATURE_WEARABLE_SAMSUNG_ACCOUNT);
                        FailDialogType failType = FailDialogType.NORMAL_FAIL;
                        if (intent.hasExtra("reason")) {
                            // Wearables with the Samsung account feature report the reason as text,
                            // others as an integer code.
                            if (isSupportedFeature) {
                                String errorMsg = intent.getStringExtra("reason");
                                failType = getTypeFromReasonText(errorMsg);

                            } else {
                                // getIntExtra returns 0 when the extra is not an int, which maps
                                // to NORMAL_FAIL.
                                int errorCode = intent.getIntExtra("reason", 0);
                                failType = getTypeFromErrorCode(errorCode);
                            }
                        }
                        showFailDialog(failType);
                    }
                } else if (action.equals(ACTION_GEAR_DISCONNECTED)) {
                    HostManagerUtils.startTUHMWelcomeActivity(SetupWizardSALoginWithReactivationLock.this, mDeviceId);
                }
            }
        }
    };

    /**
     * Handles results from the login (1999), password popup (1997) and web view (1998) requests by
     * result code first and request code second.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        mHostManagerInterface = HostManagerInterface.getInstance();
        switch (resultCode) {
            case Activity.RESULT_OK:
                // For the web view path a locked gear only starts the wait dialog; no
                // procHandleReactivationLock call is made here.
                if (requestCode == 1998) {
                    if (mIsLockedGear) {
                        startWaitingProgress();
                    } else {
                        launchNextActivity(false);
                    }
                    break;
                }
                // Login or password popup succeeded, so the user counts as signed in for later
                // startUnlockProcess calls.
                LoggerUtil.insertLog(mContext, "G034", "SIGN_IN_Success");
                mIsLoggedIn = true;

                // The wait dialog is armed before the request so the timeout also covers a host
                // that never answers; the checkbox decides whether the lock setting is kept after
                // unlock.
                if (mIsLockedGear) {
                    startWaitingProgress();
                    if (mEnableRLBox.isChecked()) {
                        LoggerUtil.insertLog(mContext, "H014", "Check");
                        int code = SARequestAppInfo.requestModeToCode(SARequestAppInfo.REQUEST_MODE.GET_AUTH_FOR_RL_UNLOCK_KEEP_SETTING);
                        HostManagerInterface.getInstance().procHandleReactivationLock(code, mDeviceId);
                    } else {
                        LoggerUtil.insertLog(mContext, "H014", "Uncheck");
                        int code = SARequestAppInfo.requestModeToCode(SARequestAppInfo.REQUEST_MODE.GET_AUTH_FOR_RL_UNLOCK);
                        HostManagerInterface.getInstance().procHandleReactivationLock(code, mDeviceId);
                    }
                } else {
                    launchNextActivity(false);
                }
                break;

            // For an unlocked gear a cancel just leaves the user on this screen; a locked gear
            // gets the CANCEL dialog offering to go back to the welcome screen.
            case Activity.RESULT_CANCELED:
                mHostManagerInterface.logging(TAG, "RL::onActivityResult() Activity.RESULT_CANCELED");
                mHostManagerInterface.setPreferenceBooleanWithFilename(mDeviceId, "bnr_scs_pref_WMS", "disable_sa_login_broadcast", false);
                LoggerUtil.insertLog(mContext, "G034", "SIGN_IN_Fail");
                if (mIsLockedGear) {
                    showFailDialog(FailDialogType.CANCEL);
                }
                break;

            // network error result
            case GlobalConst.SCS_WEBVIEW_NETWORK_ERROR:
                // Returned by the web view when the network fails during sign-in.
                showFailDialog(FailDialogType.NETWORK_FAIL);
                break;

            // Any other result code is logged and the login broadcast flag reset, with no dialog
            // shown.
            default:
                HostManagerInterface.getInstance().logging(TAG, "RL::onActivityResult() sign in failed by unexpected reason");
                LoggerUtil.insertLog(mContext, "G034", "SIGN_IN_Fail");
                mHostManagerInterface.setPreferenceBooleanWithFilename(mDeviceId, "bnr_scs_pref_WMS", "disable_sa_login_broadcast", false);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back key is ignored on this screen.
    }

    /**
     * True only when backup is supported, the network is both available and connected, and the
     * account is usable: signed in where isSamsungDevice() is true, or a stored access token
     * elsewhere. For example, Wi-Fi connected with no token off such a device gives false.
     */
    private boolean isSCLoudBNRAvailable() {
        boolean ret = false;

        if (mSCloudBNRSupported) {
            boolean isSamsungDevice = HostManagerUtils.isSamsungDevice();
            String accessToken = null;
            if (!isSamsungDevice) {
                // Only read off devices where isSamsungDevice() is true; on those devices the
                // sign-in check is used instead and the token stays null.
                accessToken = HostManagerInterface.getInstance().getPreferenceWithFilename(mDeviceId, "bnr_scs_pref_HM", "access_token");
            }
            // Either DataConnectionDialog check is enough for availability, while a Wi-Fi or
            // mobile connection is needed separately.
            boolean isNetworkAvailable = (DataConnectionDialog.canDisplayBNRActivity(getApplicationContext())
                    || DataConnectionDialog.needToDisplayDataConnectionDialog(getApplicationContext()));
            boolean isNetworkConnected = (HostManagerUtils.isWiFiConnected(getApplicationContext())
                    || HostManagerUtils.isMobileConnected(getApplicationContext()));

            if (mHostManagerInterface != null) {
                mHostManagerInterface.logging(TAG, "isSCLoudBNRAvailable isSamsungDevice " + isSamsungDevice + " isSigned in " + HostManagerUtils.isSignedIn(getApplicationContext()) +
                        " access token " + (accessToken != null) + " isNetworkAvailable " + isNetworkAvailable + " isNetworkConnected " + isNetworkConnected);
            }
            // && binds tighter than ||, so the test is (device check and signed in) or (other
            // device and token present).
            if (isNetworkAvailable && isNetworkConnected) {
                if (isSamsungDevice && HostManagerUtils.isSignedIn(getApplicationContext())
                        || !isSamsungDevice && (accessToken != null)) {
                    ret = true;
                }
            }
        }

        if (mHostManagerInterface != null) {
            mHostManagerInterface.logging(TAG, "isSCLoudBNRAvailable ret = " + ret);
        }
        return ret;
    }
}
