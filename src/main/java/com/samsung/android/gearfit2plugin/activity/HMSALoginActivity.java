/*
 * A login screen with no visible content of its own that gets a Samsung account token or auth code
 * for a connected wearable, then reports a result back through the host manager interface.
 * onCreate reads the request mode and device id, waits for the host manager if needed, and calls
 * init, which runs SALoginProcess. Depending on the mode, device maker and sign-in state, that
 * path either sends the request at once, checks a saved token on a background thread, or starts a
 * login screen and continues in onActivityResult. The flags mSuccessReqeust, mSendFailMessage and
 * mWaitingForResult are shared by these steps and by onStop and onDestroy, so that at most one
 * failure code goes out.
 */
package com.samsung.android.gearfit2plugin.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.connection.SAWebViewActivity;
import com.samsung.android.gearfit2plugin.activity.connection.SCSConnectionManager;
import com.samsung.android.gearfit2plugin.commonui.CommonDialog;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.hostmanager.service.samsungaccount.SARequestAppInfo;
import com.samsung.android.hostmanager.service.samsungaccount.SARequestAppInfo.REQUEST_MODE;
import com.samsung.android.hostmanager.service.samsungaccount.SamsungAccountUtils;
import com.samsung.android.uhm.framework.BaseHostManagerInterface;

public class HMSALoginActivity extends Activity {
    /**
     * When this broadcast arrives, the receiver below treats it as the wearable disconnecting and
     * abandons the login.
     */
    private static final String ACTION_GEAR_DISCONNECTED = "com.samsung.android.app.watchmanager.widget.SAPDISCONNECT";

    private String TAG = HMSALoginActivity.class.getSimpleName();
    private Context mContext = null;
    private String mDeviceId = null;

    /**
     * Becomes true once a token or auth-code request has been handed over, or a login screen
     * returned RESULT_OK. If it is still false, onDestroy reports failure "2".
     */
    private Boolean mSuccessReqeust = false;
    /**
     * Starts as false, copied from mSuccessReqeust. After the first sendFailMessage call it stays
     * true, so whichever failure code is sent first is the only one.
     */
    private Boolean mSendFailMessage = mSuccessReqeust;

    /**
     * True while a login screen started for a result is in front, so onStop does not finish this
     * activity underneath it.
     */
    private boolean mWaitingForResult = false;

    /**
     * Stays 0 when the launching intent has no "requestCode" extra. In that case mRequestMode is
     * never assigned here.
     */
    private int mRequestCode = 0;
    private REQUEST_MODE mRequestMode;

    private HostManagerInterface mHostManagerInterface = null;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "oReceive() - action : " + action);
            if (action == null) {
                return;
            }
            // Failure "4" is sent before finish(), so the "2" that onDestroy would send for an
            // unfinished request is suppressed by the once-only guard.
            if (action.equals(ACTION_GEAR_DISCONNECTED)) {
                Log.d(TAG, "GS::onActivityResult() Device is disconnected, send failure message(4:SA Login Failed)");
                sendFailMessage("4");
                finish();
            }
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        Log.d(TAG, "GS::onCreate");
        super.onCreate(savedInstanceState);
        HostManagerUtils.setRequestedOrientation(this, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        final Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("requestCode")) {
                mRequestCode = intent.getIntExtra("requestCode", 0);
                mRequestMode = SARequestAppInfo.requestModeFromCode(mRequestCode);
            }

            if (intent.hasExtra("deviceId")) {
                mDeviceId = intent.getStringExtra("deviceId");
            }
        }

        // Lets this screen and any dialog it shows appear over the lock screen without unlocking
        // first.
        if (getWindow() != null) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }

        mContext = this;
        // Whichever branch runs, init executes only once the host manager is usable, either now or
        // from the connect callback.
        BaseHostManagerInterface hm = BaseHostManagerInterface.getObject();
        if (hm != null && hm.IsAvailable()) {
            init();
        } else {
            connectHostManager();
        }

        final IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_GEAR_DISCONNECTED);

        // Only senders that hold this permission can deliver the disconnect broadcast.
        registerReceiver(mReceiver, filter, GlobalConst.ACCESS_UNIFIED_HOST_MANAGER_PERM, null);
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "GS::onStop()");
        super.onStop();
        // The flow never resumes in the background: leaving the screen, other than for a launched
        // login screen, ends the activity and, without success, reports a failure.
        if (!mWaitingForResult) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "GS::onDestroy()");
        super.onDestroy();
        // Clears the flag that SALoginProcess sets before starting the Samsung account login.
        if (mHostManagerInterface != null) {
            mHostManagerInterface.setPreferenceBooleanWithFilename(mDeviceId,
                    "bnr_scs_pref_WMS", "is_showing_sa_login", false);
        }
        // This sends "2" when the activity closes without success, for example after a back press
        // or an exception in the validation thread.
        if (!mSuccessReqeust) {
            sendFailMessage("2");
        }
        // Catches IllegalArgumentException, which unregisterReceiver throws for a receiver that is
        // not registered.
        try {
            unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private void connectHostManager() {
        Log.d(TAG, "GS::connectHostManager()");
        // Sets the callback on the shared singleton, replacing any callback set earlier, so init
        // runs after the asynchronous connection completes.
        HostManagerInterface.getInstance().connectCallback = new BaseHostManagerInterface.OnConnectedCb() {
            @Override
            public void onConnected() {
                init();
            }
        };
        HostManagerInterface.getInstance().init(this);
    }

    private void init() {
        Log.d(TAG, "init()");

        mHostManagerInterface = HostManagerInterface.getInstance();

        // An explicit "deviceId" extra takes priority. Otherwise the id of the currently connected
        // wearable for this plugin package is used.
        if (mDeviceId == null) {
            mDeviceId = mHostManagerInterface.getConnectedWearableDeviceID("com.samsung.android.gearfit2plugin", mContext);
        }

        SALoginProcess();
    }

    private void sendFailMessage(String error) {
        // Once-only guard, for example: a disconnect sends "4" and sets the flag, and the later
        // "2" from onDestroy is only logged.
        if (!mSendFailMessage) {
            Log.d(TAG, "GS::SendFailMessage() send fail message, requestId : " + mRequestMode.toString() + " errorCode : " + error);
            if (mHostManagerInterface != null) {
                // Only the store-token mode sends the error code to the wearable. For other modes
                // the flag is still set, and nothing is sent.
                if (mRequestMode == REQUEST_MODE.GET_WMS_TOKEN_FOR_GEAR_STORE) {
                    mHostManagerInterface.sendJSONDataFromApp(mDeviceId, GlobalConst.JSON_MESSAGE_ACCOUNT_INFO_RES, error);
                }
            }
            mSendFailMessage = true;
        } else {
            Log.d(TAG, "GS::SendFailMessage() message was sent already.");
        }
    }

    private void SALoginProcess() {
        // The store-token mode has its own branch. Other modes are handled only if their type is
        // 1, and any other mode takes neither branch.
        if (mRequestMode == REQUEST_MODE.GET_WMS_TOKEN_FOR_GEAR_STORE) {
            Log.d(TAG, "GS::SALoginProcess() samsung device case");
            if (HostManagerUtils.isSamsungDevice()) {
                Log.d(TAG, "GS::init() Samsung device");
                // Already signed in: the token is requested straight away and the activity closes
                // without showing any login screen.
                if (HostManagerUtils.isSignedIn(mContext)) {
                    int requestCode = SARequestAppInfo.requestModeToCode(mRequestMode);
                    mHostManagerInterface.requestToken(requestCode, mDeviceId);
                    mSuccessReqeust = true;
                    finish();
                } else {
                    // Records that the Samsung account login is showing. onDestroy clears this
                    // flag.
                    mHostManagerInterface.setPreferenceBooleanWithFilename(mDeviceId,
                            "bnr_scs_pref_WMS", "is_showing_sa_login", true);
                    mWaitingForResult = true;
                    HostManagerUtils.launchSamsungAccountLogin((Activity) mContext, 1999);
                }
            } else {
                Log.d(TAG, "GS::init() Non Samsung device");
                // On non-Samsung devices a saved WMS token is reused after a network check. The
                // server URL may be null here, which the thread's constructor handles.
                final String savedTokenWMS = mHostManagerInterface.getPreferenceWithFilename(mDeviceId,
                        "bnr_scs_pref_WMS", "access_token");
                final String api_server_url =
                        HostManagerInterface.getInstance().getPreferenceWithFilename(mDeviceId,
                                "bnr_scs_pref_HM", "api_server_url");
                // An empty or null saved token skips the check and opens the web view login
                // (request code 1998) instead.
                if (!TextUtils.isEmpty(savedTokenWMS)) {
                    CheckValidationThreadInUI checkValidationThreadInUI = new CheckValidationThreadInUI(savedTokenWMS, api_server_url);
                    checkValidationThreadInUI.start();
                } else {
                    Intent loginIntent = new Intent(mContext, SAWebViewActivity.class);
                    loginIntent.putExtra("requestMode", mRequestMode);
                    mWaitingForResult = true;
                    startActivityForResult(loginIntent, 1998);
                }
            }
        } else if (SARequestAppInfo.getTypeFromReqMode(mRequestMode) == 1) {
            // Type-1 modes ask for an auth code rather than a token. They follow the same choice
            // between the Samsung login (1999) and the web view (1998).
            if (HostManagerUtils.isSamsungDevice()) {
                if (HostManagerUtils.isSignedIn(mContext)) {
                    mHostManagerInterface.requestAuthCode(mDeviceId);
                    mSuccessReqeust = true;
                    finish();
                } else {
                    mHostManagerInterface.setPreferenceBooleanWithFilename(mDeviceId,
                            "bnr_scs_pref_WMS", "is_showing_sa_login", true);
                    mWaitingForResult = true;
                    HostManagerUtils.launchSamsungAccountLogin((Activity) mContext, 1999);
                }
            } else {
                Intent loginIntent = new Intent(mContext, SAWebViewActivity.class);
                loginIntent.putExtra("requestMode", mRequestMode);
                mWaitingForResult = true;
                startActivityForResult(loginIntent, 1998);
            }
        }
    }

    /**
     * Checks the saved token off the main thread, because the validation makes a network call. It
     * then requests the token and always finishes the activity.
     */
    private class CheckValidationThreadInUI extends Thread {
        private String savedTokenWMS;
        private String api_server_url;
        private boolean isValidWMS = false;
        private String clientId = null;

        public CheckValidationThreadInUI(String token, final String url) {
            this.savedTokenWMS = token;
            this.api_server_url = url;
            // With no stored URL in the host manager's preferences, the app's own
            // "bnr_scs_pref_HM" preferences are read, defaulting to "api.samsungosp.com".
            if (url == null) {
                SharedPreferences prefs = getSharedPreferences("bnr_scs_pref_HM", MODE_PRIVATE);
                if (prefs != null) {
                    api_server_url = prefs.getString("api_server_url", "api.samsungosp.com");
                }
            }
            // A daemon thread does not keep the process alive if the activity goes away while
            // validation is still running.
            this.setDaemon(true);
        }

        @Override
        public void run() {
            HostManagerInterface.getInstance().logging(TAG, "GS::CheckValidationThreadInUI Start...");
            try {
                isValidWMS = SamsungAccountUtils.getUserIdAndTokenValidation(mContext, savedTokenWMS, api_server_url,
                        SARequestAppInfo.SERVICE_ID.WMS);
                Log.d(TAG, "GS::Checking WMS Token validation for other devices.. : " + isValidWMS);

                // If the token fails validation, the code tries to refresh it first. The token
                // request below is then sent in both cases, even though the next log line says the
                // token is valid.
                if (!isValidWMS) {
                    new SCSConnectionManager(mContext).refreshHostManagerToken();
                }
                Log.d(TAG, "GS::WMS token is valid - send it to WMS");
                int requestCode = SARequestAppInfo.requestModeToCode(mRequestMode);
                mHostManagerInterface.requestToken(requestCode, mDeviceId);
                mSuccessReqeust = true;
            } catch (Exception e) {
                HostManagerInterface.getInstance().logging(TAG, e.getMessage());
            }

            ((Activity) mContext).finish();
        }
    }

    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data) {
        Log.d(TAG, "GS::onActivityResult() requestCode : " + reqCode + " resultCode : " + resCode);
        // Cleared before any branch runs, so a later onStop will finish the activity again.
        mWaitingForResult = false;
        if (mRequestMode == REQUEST_MODE.GET_WMS_TOKEN_FOR_GEAR_STORE) {
            if (resCode == Activity.RESULT_OK) {
                // 1999 marks a return from the Samsung account login, where the token still has to
                // be requested. 1998 marks a return from the web view.
                if (reqCode == 1999) {
                    Log.d(TAG, "SA::GS::onActivityResult() Success To SignIn for Samsung device, request Token process");
                    int requestCode = SARequestAppInfo.requestModeToCode(mRequestMode);
                    mHostManagerInterface.requestToken(requestCode, mDeviceId);
                } else if (reqCode == 1998) {
                    //if get token successfully. webView handler will send token.
                    Log.d(TAG, "GS::onActivityResult() Success To SignIn for Non Samsung device, WebView handler send Token If get token successfully.");
                }
                // Set for both request codes, so onDestroy reports no failure after a successful
                // login.
                mSuccessReqeust = true;
            } else {
                // Returns without finish() so the dialog stays up until OK is pressed. Failure "4"
                // is sent first, so onDestroy does not send "2" when the activity closes.
                if (resCode == GlobalConst.SCS_WEBVIEW_NETWORK_ERROR) {
                    Log.d(TAG, "GS::onActivityResult() Network Error case, show dialog and send failure message(4:SA Login Failed)");
                    sendFailMessage("4");
                    final CommonDialog errorDialog = new CommonDialog(mContext, 1, 0, 1);
                    errorDialog.createDialog();
                    errorDialog.setTitle(getResources().getString(R.string.title_dialog_pm_error));
                    errorDialog.setMessage(getResources().getString(R.string.sa_network_error_text));

                    errorDialog.setOkBtnListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            errorDialog.dismiss();
                            finish();
                        }
                    });
                    return;
                } else if (resCode != Activity.RESULT_CANCELED) {
                    Log.d(TAG, "GS::onActivityResult() not normal case(not cancel and not Success), send failure message(4:SA Login Failed)");
                    sendFailMessage("4");
                } else {
                    Log.d(TAG, "GS::onActivityResult() user cancel, send failure message(2:SA Login is cancelled)");
                    // A cancelled login sends "2" here, and the once-only guard makes the same
                    // call from onDestroy a no-op.
                    sendFailMessage("2");
                }
            }
        } else if (mRequestMode == REQUEST_MODE.GET_AUTH_FOR_ACCOUNT_LINKING) {
            // Account linking asks for the auth code whatever result code came back from the login
            // screen.
            int requestCode = SARequestAppInfo.requestModeToCode(mRequestMode);
            mHostManagerInterface.requestAuthCode(requestCode, mDeviceId);
        }
        // Every path except the network-error dialog ends the activity here. onDestroy then clears
        // the login flag and sends "2" if the request has not succeeded.
        finish();
    }
}
