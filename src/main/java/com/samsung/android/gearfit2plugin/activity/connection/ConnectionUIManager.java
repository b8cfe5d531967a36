/*
 * Connects a settings screen's device connection switch and remote connection item to the host
 * manager. It turns user taps into connect, disconnect and remote-connection requests, and keeps
 * the switch in step with the live link state. A caller builds it with the views, calls init() to
 * attach listeners and create the HMConnectSwitchManager, and then calls the sync and dismiss
 * methods from its own lifecycle. Connection toggles go from the switch listener through
 * handleConnectionSwitch to the switch manager, whose results come back through
 * ConnectionSwitchHandler. Remote-connection taps go through onClickThreeG, either into a turn-on
 * path that checks the network and Samsung account sign-in before requesting a token, or into a
 * turn-off confirmation; the turn-off path and the sync and update methods store the setting in
 * shared preferences.
 */
package com.samsung.android.gearfit2plugin.activity.connection;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.setting.HMConnectSwitchManager;
import com.samsung.android.gearfit2plugin.activity.setting.HMSettingActivity;
import com.samsung.android.gearfit2plugin.activity.setting.items.SettingDoubleTextWithSwitchItem;
import com.samsung.android.gearfit2plugin.commonui.CommonDialog;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.gearfit2plugin.util.LoggerUtil;
import com.samsung.android.hostmanager.service.samsungaccount.SARequestAppInfo;

public class ConnectionUIManager
{
    public static final String TAG = ConnectionUIManager.class.getSimpleName();

    private Context mContext;
    private Activity mActivity;
    /**
     * Assigned twice in the constructor; the value kept is the current device id from
     * HostManagerUtils, and it is used for every status query and preference read.
     */
    private String mDeviceId;

    private RelativeLayout mConnectionLayout;

    private HostManagerInterface mHostManagerInterface = HostManagerInterface.getInstance();

    /**
     * Created when this object is constructed, so it is bound to that thread's Looper; init()
     * passes it to HMConnectSwitchManager, and it receives that manager's result messages.
     */
    public final ConnectionSwitchHandler mConnectionSwitchHandler = new ConnectionSwitchHandler();
    public final ConnectionSwitchStateChangedListener mConnectionSwitchStateChangedListener = new ConnectionSwitchStateChangedListener();

    private Switch mConnectionSwitch;

    private HMConnectSwitchManager mHMConnectSwitchManager;

    /**
     * Kept in a field so that dismissThreeGDisconnectDialog can close it from outside this class.
     */
    private CommonDialog mThreeGDisconnectDialog;

    private SettingDoubleTextWithSwitchItem mThreeGLayout;

    private Switch mThreeGSwitch;

    private CommonDialog mRemoteConnTurnOnDialog;
    private Handler mSamsungAccountHandler;
    /**
     * Static, so the pending 60-second turn-on timeout is shared by all instances;
     * runRemoteTurnOnDialog sets this field and mRunnable, and the no-argument
     * dismissRemoteTurnOnDialog clears both.
     */
    private static Handler mHandler;
    private static Runnable mRunnable;

    private CommonDialog mErrorDialog;

    private Resources mResources;

    /**
     * Kept so that a second battery check while this dialog is up does not stack another dialog on
     * top.
     */
    private CommonDialog batteryOptimizingDialog = null;
    private CommonDialog networkCheckDialog = null;

    public ConnectionUIManager(Context context, Activity activity, String deviceID,
            RelativeLayout connectionLayout, Switch connectionSwitch, SettingDoubleTextWithSwitchItem threeGLayout, Switch threeGSwitch) {
        mContext = context;
        mActivity = activity;
        mDeviceId = deviceID;
        mConnectionLayout = connectionLayout;
        mConnectionSwitch = connectionSwitch;
        mThreeGLayout = threeGLayout;
        mThreeGSwitch = threeGSwitch;
        mResources = mActivity.getResources();
        // Replaces the deviceID argument with the current device id, so the constructor argument
        // does not decide which device is used.
        mDeviceId = HostManagerUtils.getCurrentDeviceID(mContext);
    }

    /**
     * Requires init() to have run, because mHMConnectSwitchManager is only created there; the same
     * holds for every sync and connection method.
     */
    public void dismissDisconnectDialog() {
        mHMConnectSwitchManager.dismissDisconnectDialog();
    }

    public void dismissThreeGDisconnectDialog() {
        Log.d(TAG, "dismissThreeGDisconnectDialog()::dialog = " + mThreeGDisconnectDialog);
        if (mThreeGDisconnectDialog != null && mThreeGDisconnectDialog.isShowing()) {
            mThreeGDisconnectDialog.dismiss();
        }
    }

    public void init() {
        mConnectionSwitch.setOnCheckedChangeListener(mConnectionSwitchStateChangedListener);
        mConnectionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "ActivityCreated : mConnectionLayout clicked");
                // Tapping the row asks the switch manager to set the switch to the opposite of the
                // live state. For example, connected (true) gives false.
                boolean current = getCurrentConnectStatus();
                mHMConnectSwitchManager.syncConnectSwitchwithConnectStatus(!current, mConnectionSwitch);
            }
        });
        mHMConnectSwitchManager = new HMConnectSwitchManager(mContext, mDeviceId, mConnectionSwitchHandler, mConnectionSwitch);
        Log.d(TAG, "onActivityCreated");

        mThreeGLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks further taps for 500 ms, so a quick double tap cannot start both the
                // turn-on and the turn-off path; the posted runnable makes the row clickable
                // again.
                mThreeGLayout.setClickable(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mThreeGLayout != null) {
                            mThreeGLayout.setClickable(true);
                        }
                    }
                }, 500);

                // Any exception from onClickThreeG is printed and swallowed, so a failure leaves
                // the item as it was instead of ending the click handler abnormally.
                try {
                    onClickThreeG();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void checkBatteryOptimizingSetting() {
        HostManagerInterface.getInstance().logging(TAG, "CM::SCS::checkBatteryOptimizingSetting()");
        // isIgnoringBatteryOptimizations exists only from API 23, so older releases skip the whole
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            boolean isIgnored = pm.isIgnoringBatteryOptimizations("com.samsung.accessory");
            HostManagerInterface.getInstance().logging(TAG, "CM::SCS::isIgnored(com.samsung.accessory) = " + isIgnored);
            if (!isIgnored) {
                // Builds a fresh dialog when none exists or the old one has closed; if one is
                // still showing, the else branch only logs and returns.
                if (batteryOptimizingDialog == null || (batteryOptimizingDialog != null && !batteryOptimizingDialog.isShowing())) {
                    batteryOptimizingDialog = new CommonDialog(mContext, 1, 9, 3);
                    batteryOptimizingDialog.createDialog();

                    String strAppName = mContext.getResources().getString(R.string.gearmanager_app_name);
                    String sMessage = mContext.getResources().getString(R.string.keep_gear_connected_body_first) + "\n\n"
                            + mContext.getResources().getString(R.string.keep_gear_connected_body_third, "\u202a" + strAppName);

                    batteryOptimizingDialog.setTitle(mContext.getResources().getString(R.string.keep_gear_connected_title));
                    batteryOptimizingDialog.setMessage(sMessage);

                    batteryOptimizingDialog.setOkBtnListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            batteryOptimizingDialog.dismiss();
                            Intent intent = new Intent();
                            // Opens the system prompt that asks to exempt the accessory package;
                            // the activity receives the result with request code 5001.
                            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                            intent.setData(Uri.parse("package:com.samsung.accessory"));
                            mActivity.startActivityForResult(intent, 5001);
                        }
                    });
                    batteryOptimizingDialog.setCancelBtnListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            batteryOptimizingDialog.dismiss();
                        }
                    });
                    batteryOptimizingDialog.show();
                } else {
                    if (batteryOptimizingDialog.isShowing()) {
                        HostManagerInterface.getInstance().logging(TAG, "CM::SCS::checkBatteryOptimizingSetting()::popup is already showing...");
                        return;
                    }
                }
            }
        }
    }

    /**
     * Detaches the listener during the sync, so a checked change made while syncing cannot reach
     * handleConnectionSwitch and start a new connect or disconnect. The listener is reattached
     * right after.
     */
    public void syncConnectionSwitchAndSetListener() {
        mConnectionSwitch.setOnCheckedChangeListener(null);

        boolean connected = getCurrentConnectStatus();

        mHMConnectSwitchManager.syncConnectSwitchwithConnectStatus(connected, mConnectionSwitch);
        mConnectionSwitch.setOnCheckedChangeListener(mConnectionSwitchStateChangedListener);

        // Then refreshes the remote connection item from the host's saved setting and mirrors that
        // value into the local preferences.
        boolean settingValue = mHostManagerInterface.getThreeGSettingValue(mDeviceId);
        HostManagerInterface.getInstance().logging(TAG, "Remoteconnection settingValue : " + settingValue);

        mThreeGLayout.setChecked(settingValue);
        updatePrefernceForRemoteControlFMG(settingValue);
    }

    public void syncConnectionSwitch() {
        boolean connected = getCurrentConnectStatus();
        mHMConnectSwitchManager.syncConnectSwitchwithConnectStatus(connected, mConnectionSwitch);
    }

    /**
     * Every sync and toggle decision compares against this live value from the host manager, not
     * against the switch's own state.
     */
    private boolean getCurrentConnectStatus() {
        return HostManagerInterface.getInstance().isConnected(mDeviceId);
    }

    /**
     * Passes 1 to the switch manager, then resyncs the switch with whatever link state is reported
     * right after that call returns.
     */
    public void onClickConnection() {
        HostManagerInterface.getInstance().logging(TAG, "onClickConnection:isChecked=" + mConnectionSwitch.isChecked());

        mHMConnectSwitchManager.onClickConnection(1);

        boolean connected = getCurrentConnectStatus();
        mHMConnectSwitchManager.syncConnectSwitchwithConnectStatus(connected, mConnectionSwitch);
    }

    /**
     * Both overloads store the handler that the remote turn-on path and the web view login dialog
     * post to. One of them must be called before those paths run on a Samsung device, or before
     * that dialog's OK is pressed.
     */
    public void setSamsungAccountHandler(HMSettingActivity.launchSamsungAccountSignalHandler message) {
        mSamsungAccountHandler = message;
    }

    public void setSamsungAccountHandler(Handler handler) {
        mSamsungAccountHandler = handler;
    }

    class ConnectionSwitchHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d(TAG, "ConnectionSwitchHandler : got message");
            // Only what 0, logged as a disconnection the user confirmed, resyncs the switch; 1 and
            // 2 only log, and other values are ignored.
            switch (msg.what) {
                case 2:
                    Log.d(TAG, "ConnectionSwitchHandler : Connection successful");
                    break;
                case 1:
                    Log.d(TAG, "ConnectionSwitchHandler : Disconnection successful");
                    break;
                case 0:
                    Log.d(TAG, "ConnectionSwitchHandler : Disconnection confirmed by user");
                    mHMConnectSwitchManager.syncConnectSwitchwithConnectStatus(getCurrentConnectStatus(), mConnectionSwitch);
                    break;
                default:
                    break;
            }
        }
    }

    private class ConnectionSwitchStateChangedListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Log.d(TAG, "onCheckedChanged()::isChecked = " + isChecked);
            // Every change that happens while the listener is attached goes through
            // handleConnectionSwitch and is logged under S004 with its direction.
            handleConnectionSwitch(isChecked);
            if (isChecked) {
                LoggerUtil.insertLog(mContext, "S004", "off_to_on");
            } else {
                LoggerUtil.insertLog(mContext, "S004", "on_to_off");
            }
        }
    }

    /**
     * Compares the switch with the live link state. When they differ, for example disconnected
     * (false) with the switch turned on (true), the switch is disabled and a connect or disconnect
     * starts; when they match, the switch is enabled again.
     */
    private void handleConnectionSwitch(boolean isChecked) {
        boolean hostConnStatus = getCurrentConnectStatus();
        if (hostConnStatus!=isChecked) {
            Log.d(TAG, "ConnectionSwitch : set disabled");
            mConnectionSwitch.setEnabled(false);
            onClickConnection();
        } else {
            mConnectionSwitch.setEnabled(true);
        }
    }

    /**
     * Without a data network, it configures a non-cancelable dialog whose OK opens Wi-Fi settings,
     * and no token request is made on this call.
     */
    private void remoteTurnOnIfNetworkAvailable() {
        if (!HostManagerUtils.isDataNetworkAvailable(mContext)) {
            networkCheckDialog = new CommonDialog(mContext, 1, 0, 3);
            networkCheckDialog.createDialog();
            networkCheckDialog.setCancelable(false);
            networkCheckDialog.setTitle(getString(R.string.title_network_check_dialog));
            networkCheckDialog.setMessage(getString(R.string.desc_network_check_dialog));
            networkCheckDialog.setTextToOkBtn(getString(R.string.button_text_wifi_settings));

            // Listeners
            networkCheckDialog.setOkBtnListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    mContext.startActivity(wifiIntent);

                    if (networkCheckDialog != null && networkCheckDialog.isShowing()) {
                        networkCheckDialog.dismiss();
                    }
                }
            });
            networkCheckDialog.setCancelBtnListener(new View.OnClickListener() {
                public void onClick(View v) {
                    networkCheckDialog.cancel();
                }
            });
        } else {
            remoteTurnOnProcess();
        }
    }

    /**
     * Decides whether a token can be requested. A non-Samsung device needs a non-empty
     * access_token in the bnr_scs_pref_HM preferences, and a Samsung device needs the user to be
     * signed in. For example, a non-Samsung device with an empty token skips the request and goes
     * to the web view login dialog.
     */
    private void remoteTurnOnProcess() {
        boolean isSA4Device = HostManagerUtils.isSamsungDevice();
        boolean isSignedIn = HostManagerUtils.isSignedIn(mContext);

        boolean processToRequestToken = true;

        String value_dialog_tuner = mHostManagerInterface.getPreferenceWithFilename(mDeviceId, "bnr_scs_pref_HM", "access_token");
        if (!isSA4Device) {
            if (TextUtils.isEmpty(value_dialog_tuner)) {
                processToRequestToken = false;
            }
        } else {
            if (!isSignedIn) {
                processToRequestToken = false;
            }
        }
        if (!processToRequestToken) {
            Log.d(TAG, "SCS::UI::onClickThreeG()::isSignedIn = false");
            SharedPreferences prefs_set_dialog = mContext.getSharedPreferences("PrefSettings", mContext.MODE_PRIVATE);
            boolean prefLoginToSamsungAccountDoNotAgain = prefs_set_dialog.getBoolean("PrefLoginToSamsungAccountDoNotAgain", false);
            if (isSA4Device) {
                // Samsung devices hand sign-in over to the account handler, which must already be
                // set or this call fails.
                mSamsungAccountHandler.sendEmptyMessage(GlobalConst.SCS_LAUNCH_SAMSUNG_ACCOUNT);
            } else {
                showWebViewForLoginToSamsungAccountDialog();
            }
        } else {
            Log.d(TAG, "SCS::UI::onClickThreeG()::isSignedIn = true");
            // The item is checked before any token result arrives. If nothing dismisses the
            // progress dialog within 60 seconds, the timeout from runRemoteTurnOnDialog unchecks
            // it and turns the setting off.
            mThreeGLayout.setChecked(true);

            int requestModeNumber = SARequestAppInfo.requestModeToCode(SARequestAppInfo.REQUEST_MODE.GET_TOKEN_ALL_FOR_SCS);
            mHostManagerInterface.requestToken(requestModeNumber, mDeviceId);
            runRemoteTurnOnDialog();
            // Runs last, so a missing battery exemption adds its own dialog after the token
            // request has been sent.
            checkBatteryOptimizingSetting();
        }
    }

    /**
     * Builds the confirmation for disabling remote connection; nothing changes until its OK button
     * is pressed.
     */
    private void runRemoteTurnOffProcess() {
        LoggerUtil.insertLog(mContext, "G009", "on_to_off");
        mThreeGDisconnectDialog = new CommonDialog(mContext, 1, 9, 3);
        mThreeGDisconnectDialog.createDialog();
        mThreeGDisconnectDialog.setTitle(getString(R.string.disable_remote_connection));
        mThreeGDisconnectDialog.setTextToOkBtn(getString(R.string.settings_autoupdate_turn_off));

        mThreeGDisconnectDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back on key-down closes the dialog and consumes the event.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    mThreeGDisconnectDialog.dismiss();
                    return true;
                }
                return false;// pass on to be processed as normal
            }
        });

        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout logoutPopup = (LinearLayout)inflater.inflate(R.layout.disable_scs_popup_message, null);

        // The inflated disable_scs_popup_message body replaces whatever the dialog's scroll area
        // held; if the dialog has no such layout, the body is left out.
        LinearLayout linearLayout = (LinearLayout)mThreeGDisconnectDialog.getLayout(R.id.popup_scroll_message_layout);
        if(linearLayout != null) {
            linearLayout.removeAllViews();
            linearLayout.addView(logoutPopup);
        }

        mThreeGDisconnectDialog.setOkBtnListener(new View.OnClickListener() {
            public void onClick(View v) {
                // OK applies the change in this order: uncheck the item, store false locally
                // (which also clears the find-my-device flag), ask the host to turn the 3G setting
                // off, and send message 5031 with "false" to the current device.
                mThreeGDisconnectDialog.dismiss();
                mThreeGLayout.setChecked(false);
                updatePrefernceForRemoteControlFMG(false);
                mHostManagerInterface.request3GConnectionSetting(false);

                mHostManagerInterface.sendJSONDataFromApp(HostManagerUtils.getCurrentDeviceID(mActivity), 5031, "false");
            }
        });

        mThreeGDisconnectDialog.setCancelBtnListener(new View.OnClickListener() {
            public void onClick(View v) {
                mThreeGDisconnectDialog.cancel();
            }
        });
    }

    /**
     * Chooses the path from the item's current checked state: unchecked leads to the turn-on
     * checks, and checked leads to the turn-off confirmation.
     */
    public void onClickThreeG() throws Exception {
        HostManagerInterface.getInstance().logging(TAG, "onClickThreeG()");
        if(!mThreeGLayout.isChecked()) {
            LoggerUtil.insertLog(mContext, "G009", "off_to_on");
            Log.d(TAG, "SCS::UI::onClickThreeG()::threeGSettingCheckBox trying to set to true");
            remoteTurnOnIfNetworkAvailable();
        } else {
            runRemoteTurnOffProcess();
        }
    }

    /**
     * Used on non-Samsung devices without a stored token. OK posts
     * SCS_LAUNCH_SAMSUNG_ACCOUNT_WEBVIEW to the account handler, while Back or cancel only closes
     * the dialog.
     */
    private void showWebViewForLoginToSamsungAccountDialog() {
        Resources resorces = mActivity.getResources();

        CommonDialog commonDialog = new CommonDialog(mContext, 1, 0, 3);
        commonDialog.createDialog();
        commonDialog.setTitle(resorces.getString(R.string.login_to_samsung_account));
        commonDialog.setMessage(resorces.getString(R.string.login_to_samsung_account_desc));
        commonDialog.setFocusToButtons();

        commonDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    commonDialog.dismiss();
                    return true;
                }
                return false;// pass on to be processed as normal
            }
        });
        commonDialog.setOkBtnListener(new View.OnClickListener() {
            public void onClick(View v) {

                mSamsungAccountHandler.sendEmptyMessage(GlobalConst.SCS_LAUNCH_SAMSUNG_ACCOUNT_WEBVIEW);
                commonDialog.dismiss();
            }
        });
        commonDialog.setCancelBtnListener(new View.OnClickListener() {
            public void onClick(View v) {
                commonDialog.cancel();
            }
        });
    }

    /**
     * Builds the progress dialog and arms a 60000 ms (60 s) timeout on a new Handler bound to the
     * calling thread's Looper, so it must be called from a Looper thread. Each call overwrites the
     * static handler and runnable.
     */
    public void runRemoteTurnOnDialog() {
        Log.i(TAG, "SCS::UI::runRemoteTurnOnDialog()");
        mRemoteConnTurnOnDialog = new CommonDialog(mContext, 0, 4, 0);
        mRemoteConnTurnOnDialog.createDialog();
        mRemoteConnTurnOnDialog.setMessage(mActivity.getResources().getString(R.string.ss_forwarding_calls_to_gear_progress));
        mRemoteConnTurnOnDialog.setCanceledOnTouchOutside(false);

        mRunnable = new Runnable() {
            public void run() {
                // The timeout acts only if the dialog is still showing; it then dismisses the
                // dialog, unchecks the item and asks the host to turn the 3G setting off.
                if (mRemoteConnTurnOnDialog != null && mRemoteConnTurnOnDialog.isShowing()) {
                    Log.d(TAG, "SCS::UI::RemoteTurnOnDialog timeout for 60s.");
                    mRemoteConnTurnOnDialog.dismiss();
                    mThreeGLayout.setChecked(false);
                    mHostManagerInterface.request3GConnectionSetting(false);
                }
            }
        };
        mHandler = new Handler();
        mHandler.postDelayed(mRunnable, 60000);
    }

    /**
     * Only dismiss true with isSAAcc false has an effect. For example, (true, false) runs the
     * no-argument dismiss after 500 ms, while (true, true) or (false, anything) does nothing.
     */
    public void dismissRemoteTurnOnDialog(boolean dismiss, boolean isSAAcc) {
        Log.i(TAG, "SCS::UI::dismissRemoteTurnOnDialog()");
            if (dismiss && !isSAAcc) {
                Log.d(TAG,"SCS::UI::dismissManager()");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissRemoteTurnOnDialog();
                    }
                },500);
            }
    }

    /**
     * Closes the dialog and cancels the pending timeout, so a turn-on that succeeded is not
     * unchecked 60 seconds later. The null checks let repeated calls pass without effect.
     */
    public void dismissRemoteTurnOnDialog() {
        Log.e(TAG, "SCS::UI::dismissRemoteTurnOnDialog()");
        if (mRemoteConnTurnOnDialog != null && mRemoteConnTurnOnDialog.isShowing()) {
            mRemoteConnTurnOnDialog.dismiss();
            mRemoteConnTurnOnDialog = null;
        }

        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
            mHandler = null;
            mRunnable = null;
        }
    }

    /**
     * Built for error SAC_0102. OK starts the Samsung account login with request code 1999, and
     * cancel asks the host to turn the 3G setting off.
     */
    private void showSALogInPopup() {
        CommonDialog commonDialog = new CommonDialog(mContext, 1, 0, 3);
        commonDialog.createDialog();
        commonDialog.setTitle(getString(R.string.login_to_samsung_account));
        commonDialog.setMessage(getString(R.string.login_to_samsung_account_full_desc));

        commonDialog.setOkBtnListener(new View.OnClickListener() {
            public void onClick(View v) {
                HostManagerUtils.launchSamsungAccountLogin(mActivity, 1999);
                commonDialog.dismiss();
            }
        });
        commonDialog.setCancelBtnListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(mHostManagerInterface == null) {
                    // Fetches the singleton again if the field has been cleared, before the
                    // request below.
                    mHostManagerInterface = HostManagerInterface.getInstance();
                }
                mHostManagerInterface.request3GConnectionSetting(false);
                commonDialog.cancel();
            }
        });
    }

    /**
     * The saved value is read only for the log; the item and the preferences follow the enable
     * argument, so true leaves the find-my-device flag as it was.
     */
    public void updateRemoteConnSetting(boolean enable) {
        String deviceID = HostManagerUtils.getCurrentDeviceID(mContext);
        boolean settingValue = mHostManagerInterface.getThreeGSettingValue(deviceID);

        HostManagerInterface.getInstance().logging(TAG, "value from pref : " +settingValue + " value from msg : " + enable);

        mThreeGLayout.setChecked(enable);

        updatePrefernceForRemoteControlFMG(enable);
    }

    /**
     * Null or empty codes are ignored, and known codes get their own strings. SAC_0402 uses the
     * code itself as both title and text. Any other code gets the internal-error text with the
     * code appended; for example, "SAC_9999" gives that text followed by " SAC_9999".
     */
    public void showSAErrorPopup(String errorCd) {
        if (!TextUtils.isEmpty(errorCd)) {
            switch (errorCd) {
                case "SAC_0102": // User not logged in
                    Log.e(TAG, "SCS::UI::showSAErrorPopup() " + errorCd + ": Samsung account does not exist. Not logged in.");
                    showSALogInPopup();
                    break;
                case "SAC_0203": // Need to update SAMSUNG ACCOUNT
                    Log.e(TAG, "SCS::UI::showSAErrorPopup() " + errorCd + ": The upgrade process must be completed if you want to use Samsung account");
                    showErrorStringPopup(getString(R.string.sa_error_0203_title), getString(R.string.sa_error_0203_desc));
                    break;
                case "SAC_0301":
                    Log.e(TAG, "SCS::UI::showSAErrorPopup() " + errorCd + ": Network is not available");
                    showErrorStringPopup(getString(R.string.sa_error_0301_title), getString(R.string.sa_error_0301_desc));
                    break;
                case "SAC_0302":
                    Log.e(TAG, "SCS::UI::showSAErrorPopup() " + errorCd + ": Error occurred while connecting to SSL");
                    showErrorStringPopup(getString(R.string.sa_error_0302_title), getString(R.string.sa_error_0302_desc));
                    break;
                case "SAC_0401":
                    Log.e(TAG, "SCS::UI::showSAErrorPopup() " + errorCd + ": SamsungAccount Internal error occurred");
                    showErrorStringPopup(getString(R.string.sa_error_0401_title), getString(R.string.sa_error_0401_desc));
                    break;
                case "SAC_0402":
                    Log.e(TAG, "SCS::UI::showSAErrorPopup() " + errorCd + ": Auth token expired");
                    showErrorStringPopup(errorCd, errorCd);
                    break;
                default:
                    Log.e(TAG, "SCS::UI::showSAErrorPopup() " + errorCd + ": common error Or engineer error.....");
                    String desc = getString(R.string.sa_error_0401_desc);
                    desc += " "+errorCd;
                    showErrorStringPopup(getString(R.string.sa_error_0401_title), desc);
                    break;
            }
        }
    }

    private void showErrorStringPopup(String title, String desc) {
        Log.d(TAG,"SCS::UI::showErrorStringPopup()  error_string_dialog = "+mErrorDialog);
        // Builds a new dialog only when none exists or the last one has closed; an error that
        // arrives while one is showing is dropped.
        if(mErrorDialog == null || (mErrorDialog != null && !mErrorDialog.isShowing())) {
            mErrorDialog = new CommonDialog(mActivity, 1, 0, 1);
            mErrorDialog.createDialog();
            mErrorDialog.setTitle(title);
            mErrorDialog.setMessage(desc);

            mErrorDialog.setOkBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mErrorDialog.dismiss();
                }
            });
        }
    }

    /**
     * Returns null when no Resources are held; mResources is taken from the activity in the
     * constructor.
     */
    private String getString(int message) {
        if (mResources == null) {
            return null;
        } else {
            return mResources.getString(message);
        }
    }

    /**
     * Writes threeGvalueFromsettings to the remoteconnectionpreference file, and apply() saves it
     * asynchronously. Only when disabling is the find-my-device remote control flag also set to
     * false.
     */
    private void updatePrefernceForRemoteControlFMG(Boolean enable) {
        SharedPreferences preferences = mContext.getSharedPreferences("remoteconnectionpreference",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = preferences.edit();
        editor1.putBoolean("threeGvalueFromsettings", enable);
        editor1.apply();

        if (!enable) {
            SharedPreferences preferencesfmg = mContext.getSharedPreferences("findMyDeviceControlRemotelyPref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor1fmg = preferencesfmg.edit();
            editor1fmg.putBoolean("findMyDeviceControlRemotelyPref", enable);
            editor1fmg.apply();
        }
    }

}
