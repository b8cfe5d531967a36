/*
 * Runs the screen that resets the connected wearable after the user confirms their Samsung
 * account. The reset button picks one of two sign-in paths. On a Samsung device it opens a
 * password-confirmation popup. On any other device it opens a web-view sign-in, whose success is
 * re-broadcast locally and caught by mGearResetListener. Both paths end in the same sequence. It
 * shows a connecting dialog, posts a 10-second timeout to ConnectionHandler, clears the two
 * response flags and sends the JSON reset request. ConnectionHandler then takes either the timeout
 * or the wearable's reset response, and the two flags decide which one arrived first.
 */
package com.samsung.android.gearfit2plugin.activity.findwearable;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.ConnectionUtil;
import com.samsung.android.gearfit2plugin.activity.connection.SAWebViewActivity;
import com.samsung.android.gearfit2plugin.commonui.CommonDialog;
import com.samsung.android.gearfit2plugin.commonui.SetupwizardBottomLayout;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.gearfit2plugin.util.LoggerUtil;
import com.samsung.android.hostmanager.service.samsungaccount.SARequestAppInfo;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.lang.ref.WeakReference;

/**
 * Fragment whose listeners, receiver and handler are all wired in onStart and partly unwired in
 * onStop, so its fields are only meaningful between those calls.
 */
public class HMResetGearFromFMG extends BaseFragment {

    private static final String TAG = "HMResetGearFromFMG";
    /**
     * Handler message code for the reset-response timeout; it shares the value 1 with the request
     * code below, but one is a Message.what and the other an activity request code, so they never
     * collide.
     */
    private static final int FMG_RESET_START_CONNECTION_TIMEOUT = 1;
    /**
     * Handler message code that clears isResetButtonClicked 300 ms after a tap.
     */
    private static final int FMG_RESET_BUTTON_RE_ENABLE = 2;
    /**
     * Request code for the password popup; the web-view sign-in uses the literal 1998 instead.
     */
    private static final int SAMSUNG_ACC_PASSWORD_VALIDATION_REQ = 1;
    private HostManagerInterface mHostManagerInterface = null;
    /**
     * Guards the reset button against repeated taps; it is cleared by the 300 ms re-enable
     * message, by onActivityResult, or at once when no account is found.
     */
    private boolean isResetButtonClicked = false;
    private ConnectionHandler mConnectionHandler = null;
    /**
     * Set only when a reset response is handled before the timeout; the timeout case reads it to
     * decide whether to report failure.
     */
    private boolean isGearResetResponseReceivedBeforeTimeOut;
    /**
     * Set by the timeout so that a response arriving later is treated as a failure instead of a
     * success.
     */
    private boolean isGearResetResponseTimedOut;
    /**
     * Host activity captured in onStart; it is used for dialogs, toasts, device-ID lookups and
     * finishing the screen.
     */
    private Activity mContext;
    private CommonDialog mScanningCustomDialog;
    /**
     * Starts as true and is overwritten in onViewCreated; it selects which sign-in path the reset
     * button takes.
     */
    private boolean mIsSamsungDevice = true;

    //    Starts the gear reset once the Samsung account sign-in has succeeded.
    private BroadcastReceiver mGearResetListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // The action is compared ignoring case, and the receiver is only registered for
                // this one action.
                if (intent.getAction().equalsIgnoreCase("com.samsung.android.hostmanager.SCS_LOGIN_SUCCESS")) {
                    resetGearFromFMG();
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View returnView = inflater.inflate(R.layout.activity_hm_reset_gear_from_fmg, container,
                                           false);
        return returnView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read once per view creation, so the sign-in path chosen on a tap comes from this value.
        mIsSamsungDevice = HostManagerUtils.isSamsungDevice();
    }

    @Override
    protected void customizeActionBar() {
        mActionBarHelper.removeAllActionBarButtons();
        mActionBarHelper.setActionBarTitle(R.string.gear_reset_text);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart()");

        // A new handler is built on every start and registered as the find-my-wearable listener,
        // so reset responses reach the current fragment instance; the handler must exist before it
        // is registered.
        mContext = getActivity();
        mHostManagerInterface = HostManagerInterface.getInstance();
        mConnectionHandler = new ConnectionHandler(this);
        HostManagerInterface.getInstance().setFindMyWearableSetupListener(mConnectionHandler);

        // The bottom buttons are looked up in the host activity's layout, not in this fragment's
        // inflated view.
        SetupwizardBottomLayout bottomLayout = (SetupwizardBottomLayout) getActivity()
                .findViewById(R.id.layout_bottom_button);
        bottomLayout.setBoldForButtonText();
        bottomLayout.setDividerWidthAndHeight(-1, 2);
        // Button 0: cancel
        bottomLayout.setOnClickButtonListener(0,
                                              new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick() Cancel button");
                mContext.finish();
            }
        });

        // Button 1: reset
        bottomLayout.setOnClickButtonListener(1,
                                              new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick() Reset button + isResetButtonClicked" + isResetButtonClicked);
                // Only the first tap inside the guard window does anything; later taps fall
                // through silently until the flag is cleared.
                if (isResetButtonClicked == false) {
                    isResetButtonClicked = true;
                    Log.d(TAG, "mIsSamsungDevice:: " + mIsSamsungDevice);
                    if (mIsSamsungDevice) {
                        Log.d(TAG, "inside samsung device");
                        AccountManager manager = AccountManager.get(mContext);
                        // Returning here leaves isResetButtonClicked true, because no re-enable
                        // message has been posted yet.
                        if (manager == null) {
                            Log.e(TAG, "Account Manager is null");
                            return;
                        }
                        // If at least one account of this type exists, the password popup is
                        // launched; with zero accounts, the flag is cleared and nothing else
                        // happens.
                        Account[] accountArr = manager.getAccountsByType("com.osp.app.signin");
                        if (accountArr.length > 0) {
                            // The re-enable message is posted before launching, so the button is
                            // blocked for only 300 ms even if no result ever comes back.
                            mConnectionHandler.sendEmptyMessageDelayed(FMG_RESET_BUTTON_RE_ENABLE,
                                    300);
                            Log.d(TAG, "accountArr.length > 0");
                            Intent intent = new Intent(
                                    "com.msc.action.samsungaccount.CONFIRM_PASSWORD_POPUP");
                            intent.putExtra("client_id", "YOUR_CLIENT_ID");
                            intent.putExtra("client_secret", "YOUR_CLIENT_SECRET");
                            intent.putExtra("theme", "light");
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            // The result returns through onActivityResult with request code 1; on
                            // RESULT_OK it starts the reset directly.
                            startActivityForResult(intent, SAMSUNG_ACC_PASSWORD_VALIDATION_REQ);
                        } else {
                            isResetButtonClicked = false;
                        }

                    } else {
                        // As on the Samsung path, the guard is lifted after 300 ms whatever the
                        // sign-in outcome.
                        mConnectionHandler.sendEmptyMessageDelayed(FMG_RESET_BUTTON_RE_ENABLE, 300);
                        Log.d(TAG, "SCS::UI::Other devices : at least one of them doesn't "
                                + "exist : request new ones");

                        Intent scsIntent = new Intent(mContext, SAWebViewActivity.class);
                        scsIntent.putExtra("requestMode",
                                           SARequestAppInfo.REQUEST_MODE.GET_TOKEN_ALL);
                        // A successful result with code 1998 does not reset directly;
                        // onActivityResult broadcasts the login-success action, which the receiver
                        // below turns into resetGearFromFMG.
                        startActivityForResult(scsIntent, 1998);
                    }

                }

            }
        });
        // The receiver is registered here and unregistered in onStop, so only a started fragment
        // reacts to the login-success broadcast.
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("com.samsung.android.hostmanager.SCS_LOGIN_SUCCESS");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mGearResetListener, intentfilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mGearResetListener);
        // Clearing the listener stops reset responses from being routed to this fragment's handler
        // while it is stopped.
        HostManagerInterface.getInstance().setFindMyWearableSetupListener(null);
    }

    /**
     * Builds a one-button dialog whose OK listener dismisses it unless the host activity is
     * already finishing; with no activity, it only logs.
     */
    private void showUnableToConnectPopup() {
        Log.d(TAG, "showUnableToConnectPopup()");
        if (mContext != null) {
            CommonDialog commonDialog = new CommonDialog(mContext, 1, 0,
                                                         1);
            commonDialog.createDialog();
            commonDialog.setTitle(mContext.getString(R.string.unable_to_connect_popup_title));
            commonDialog.setMessage(mContext.getString(R.string.unable_to_connect_popup_message));
            commonDialog.setOkBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mContext.isFinishing()) {
                        commonDialog.dismiss();
                    }
                }
            });
        } else {
            Log.d(TAG, "mContext is null");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d(TAG, "requestCode : " + requestCode + " resultCode : " + resultCode);
        // The guard is cleared for every result, success or not, so returning from either sign-in
        // screen lets the user tap again.
        isResetButtonClicked = false;
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SAMSUNG_ACC_PASSWORD_VALIDATION_REQ) {

                int connectType = HostManagerUtils
                        .getConnectedType(HostManagerUtils.getCurrentDeviceID(mContext));
                Log.d(TAG, "Connect Type = " + connectType);
                // The connection type of the current device only chooses which usage-log entry is
                // written; the reset steps below are the same for both.
                if (connectType == 1) {
                    LoggerUtil.insertLog(mContext, "C019",
                                         "Reset Gear Samsung Account Confirm Button Pressed");
                } else {
                    LoggerUtil.insertLog(mContext, "C014",
                                         "Remote Reset Gear Samsung Account Confirm Button "
                                                 + "" + "Pressed");
                }
                Log.v(TAG, "SCS::UI::REQUEST_CODE_SA_SIGNIN::onActivityResult() RESULT_OK");
                // Same sequence as resetGearFromFMG: the dialog is shown and the timeout is armed
                // first, then both flags are cleared before the request is sent, so a response to
                // this request is judged against fresh flags.
                showGearResetScanningPopup(false);
                mConnectionHandler
                        .sendEmptyMessageDelayed(FMG_RESET_START_CONNECTION_TIMEOUT, 10000);
                isGearResetResponseReceivedBeforeTimeOut = false;
                isGearResetResponseTimedOut = false;
                sendRequestToResetGear();
            } else if (requestCode == 1998) {
                // Sends the login-success action through the local broadcast manager, so the reset
                // is started through mGearResetListener instead of from here.
                Context context = getContext();
                final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
                final Intent intentSCSBroadcast = new Intent("com.samsung.android.hostmanager.SCS_LOGIN_SUCCESS");
                broadcastManager.sendBroadcast(intentSCSBroadcast);
            } else {
                Log.d(TAG, "invalid request code");
            }
        } else {
            // On cancel or failure nothing further happens; the guard flag has already been
            // cleared above.
            Log.d(TAG, "result code faliure");
        }
    }

    /**
     * Called after a successful reset response: if the current device is still connected, it asks
     * ConnectionUtil to disconnect it; the callback only logs result 0 as success and 1 as
     * failure.
     */
    private void disconnectExitApplication() {
        String currentDeviceID = HostManagerUtils.getCurrentDeviceID(mContext);
        if (HostManagerInterface.getInstance().isConnected(currentDeviceID)) {
            HostManagerInterface.getInstance().logging(TAG,
                                                       "Device is connected status. Trying to "
                                                              + "disconnect");
            // The device ID is looked up again here through getActivity rather than reusing
            // currentDeviceID.
            ConnectionUtil.disconnectDevice(HostManagerUtils
                                                    .getCurrentDeviceID(getActivity()),
                                            new Handler() {

                        @Override
                        public void handleMessage(Message msg) {
                            switch (msg.what) {
                                case 0:
                                    Log.d(TAG, "DISCONNECT_RESULT_SUCCESS");
                                    Log.d(TAG, "Exiting GearManager Application...");
                                    break;
                                case 1:
                                    Log.d(TAG, "DISCONNECT_RESULT_FAIL");
                                    Log.d(TAG, "Exiting GearManager Application...");
                                    break;
                            }
                        }
                    }, getActivity());
        } else {
            Log.d(TAG, "Device is already disconnected.");
            Log.d(TAG, "Exiting GearManager Application...");
        }
    }



    /**
     * Sends the reset-gear JSON message with a null payload to the current device; the answer
     * comes back to ConnectionHandler as JSON_MESSAGE_FMG_RESET_GEAR_RESPONSE through the listener
     * set in onStart.
     */
    private void sendRequestToResetGear() {
        Log.d(TAG, "sendRequestToResetGear()");
        String deviceId = HostManagerUtils.getCurrentDeviceID(mContext);
        Log.d(TAG, "deviceId = " + deviceId);
        mHostManagerInterface.sendJSONDataFromApp(deviceId,
                                                  GlobalConst.JSON_MESSAGE_REQUEST_HANDLE_RESET_GEAR_FROM_APPSIDE,
                                                  null);
    }

    private void showGearResetScanningPopup(boolean isDismiss) {
        Log.d(TAG, "showGearResetScanningPopup() isDismiss = " + isDismiss
                + "mScanningCustomDialog " + mScanningCustomDialog);
        // Dismissal happens only if a dialog exists, is showing and the activity is not finishing;
        // otherwise the reference is kept.
        if (isDismiss) {
            if (null != mScanningCustomDialog && mScanningCustomDialog.isShowing()) {
                Log.d(TAG, "dismissing dialog");
                if (null != mContext && !mContext.isFinishing()) {
                    mScanningCustomDialog.dismiss();
                    mScanningCustomDialog = null;
                }
            }
        } else {
            // Showing always builds a new dialog and replaces the stored reference, so only the
            // most recent one can be dismissed through this method.
            if (mContext != null) {
                mScanningCustomDialog = new CommonDialog(mContext, 1,
                        4, 0);
                mScanningCustomDialog.createDialog();
                mScanningCustomDialog.setTitle(getString(R.string.connecting_popup_title));
                mScanningCustomDialog.setMessage(getString(R.string.connecting_popup_message));
            } else {
                Log.d(TAG, "mContext is null");
            }
        }
    }

   /**
    * Reset sequence used after a web-view sign-in; it mirrors the password-confirmed branch of
    * onActivityResult step for step.
    */
   private void resetGearFromFMG() {
        showGearResetScanningPopup(false);
        mConnectionHandler
                .sendEmptyMessageDelayed(FMG_RESET_START_CONNECTION_TIMEOUT, 10000);
        isGearResetResponseReceivedBeforeTimeOut = false;
        isGearResetResponseTimedOut = false;
        sendRequestToResetGear();
   }

    /**
     * Inner handler, so it reads and writes the fragment's flags directly; the weak reference is
     * used only to reach mContext for the success toast.
     */
    class ConnectionHandler extends Handler {

        private final WeakReference<HMResetGearFromFMG> mActivity;

        public ConnectionHandler(HMResetGearFromFMG activity) {
            mActivity = new WeakReference<HMResetGearFromFMG>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            HMResetGearFromFMG activity = mActivity.get();

            switch (msg.what) {
                case FMG_RESET_START_CONNECTION_TIMEOUT:
                    Log.d(TAG, "FMG_RESET_START_CONNECTION_TIMEOUT : "
                            + "isGearResetResponseTimedOut = " + isGearResetResponseTimedOut);
                    // Timeline example: request sent at 0 s. If the response arrives at 4 s, the
                    // received flag is set, and the timeout at 10 s only logs. If the response
                    // arrives at 12 s, the timeout has already shown the failure popup and set the
                    // timed-out flag, so the late response shows it again.
                    if (!isGearResetResponseReceivedBeforeTimeOut) {
                        isGearResetResponseTimedOut = true;
                        showGearResetScanningPopup(true);
                        showUnableToConnectPopup();
                    } else {
                        Log.d(TAG, "Reset response received before time out");
                    }
                    break;
                // Reset response from the gear
                case GlobalConst.JSON_MESSAGE_FMG_RESET_GEAR_RESPONSE:
                    Log.d(TAG, "JSON_MESSAGE_FMG_RESET_GEAR_RESPONSE : isGearResetResponseTimedOut = "
                            + isGearResetResponseTimedOut);
                    // Accepted only when the timeout has not fired: it marks the response as
                    // received, closes the connecting dialog, shows the done toast and then
                    // disconnects the device.
                    if (!isGearResetResponseTimedOut) {
                        isGearResetResponseTimedOut = false;
                        isGearResetResponseReceivedBeforeTimeOut = true;
                        showGearResetScanningPopup(true);
                        if (activity.mContext != null) {
                            Toast.makeText(activity.mContext, getResources()
                                    .getString(R.string.gear_reset_done_popup_content),
                                    Toast.LENGTH_SHORT).show();
                        }
                        disconnectExitApplication();
                    } else {
                        // A late response still closes any connecting dialog and reports failure
                        // rather than success.
                        showGearResetScanningPopup(true);
                        showUnableToConnectPopup();
                        Log.d(TAG, "Reset response received after time out");
                    }
                    break;
                case FMG_RESET_BUTTON_RE_ENABLE:
                    Log.d(TAG, "FMG_RESET_BUTTON_REENABLE");
                    // Lifts the double-tap guard 300 ms after a reset tap.
                    isResetButtonClicked = false;
                    break;

            }
        }
    }
}
