/*
 * Guides the user through turning on remote control of the current wearable, and reports account
 * errors, using dialogs, shared preferences and messages to a caller-supplied handler.
 * controlRemotelyOn is the entry point: depending on sign-in state it asks for a sign-in, records
 * the setting as on, or shows an enable dialog. If the user confirms, it requests a token and
 * shows a progress dialog with a 60 second timeout. dismissRemoteTurnOnDialog closes that dialog
 * and cancels the timeout once a token arrives. init must run first, because the interface, device
 * id and resources it stores are used by almost every other method.
 */
package com.samsung.android.gearfit2plugin.activity.findwearable;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.commonui.CommonDialog;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.hostmanager.service.samsungaccount.SARequestAppInfo;

/**
 * One instance holds the open dialogs and the timeout handler, so calls to it should come from the
 * thread that owns its UI, because the no-argument Handler constructor binds to the calling
 * thread's Looper.
 */
public class ControlRemotelyStatusManager {

    public static String TAG = "ControlRemotelyStatusManager";

    /**
     * Stays null until controlRemotelyOn supplies it, and every message send below checks for
     * null, so before that point the UI-refresh and sign-in messages are silently skipped.
     */
    private Handler mSamsungAccountHandler;
    private CommonDialog mRemoteConnTurnOnDialog;
    private HostManagerInterface mHostManagerInterface;
    private String mDeviceId;
    public Context mContext;
    /**
     * Held per instance; each runRemoteTurnOnDialog call replaces it, and removeCallbacks can
     * only cancel the latest one.
     */
    private Runnable mRunnable;
    private Handler mHandler;
    /**
     * Kept so that showErrorStringPopup can tell whether an error dialog is already on screen and
     * avoid stacking a second one.
     */
    private CommonDialog mErrorDialog;
    private Resources mResources;


    public ControlRemotelyStatusManager(Context context) {
        mContext = context;
    }

    /**
     * Must be called before controlRemotelyOn or updateRemoteControlSetting, which use
     * mHostManagerInterface without a null check. If mResources is never set, getString returns
     * null for every popup title and message.
     */
    public void init() {
        mDeviceId = HostManagerUtils.getCurrentDeviceID(mContext);
        mHostManagerInterface = HostManagerInterface.getInstance();
        mResources = mContext.getResources();


    }

    public void controlRemotelyOn(Handler samsungAccountHandler) {
        mSamsungAccountHandler = samsungAccountHandler;
        Log.d(TAG, "Inside controlRemotelyOn ");
        boolean isSASupported = HostManagerUtils.isSamsungDevice();

        // The sign-in test depends on the device type: a device where isSamsungDevice is true
        // checks isSignedIn, and any other device checks for a stored access_token under the
        // "bnr_scs_pref_HM" file. For example, an unsupported device with no token takes the else
        // branch at 62 and gets the web-view login dialog.
        if ((!HostManagerUtils.isSignedIn(mContext) && isSASupported) ||
                (!isSASupported && (mHostManagerInterface.getPreferenceWithFilename(mDeviceId,
                        "bnr_scs_pref_HM", "access_token") == null))) {
            Log.d(TAG, "controlRemotelyOn::isSignedIn = false");
            if (isSASupported) {

                if (mSamsungAccountHandler != null) {
                    mSamsungAccountHandler.sendEmptyMessage(GlobalConst.SCS_LAUNCH_SAMSUNG_ACCOUNT);
                }
            } else {
                showWebViewForLoginToSamsungAccountDialog();
            }
        } else {//signed in
            // When signed in, the 3G setting decides the path: if it is already on, only the local
            // preference is set true and the UI is refreshed, so no dialog appears. Otherwise the
            // user is asked to enable it.
            boolean threeGSettingValue = mHostManagerInterface.getThreeGSettingValue(
                    HostManagerUtils.getCurrentDeviceID(mContext));
            Log.d(TAG, "value : " + threeGSettingValue);
            if (threeGSettingValue) {
                updatePreferenceForControlRemotely(true);
                if (mSamsungAccountHandler != null) {
                    mSamsungAccountHandler.sendEmptyMessage(GlobalConst.SCS_REMOTE_CONNECTION_UPDATE_UI);
                }
            } else {
                showControlRemotelyEnableDialog();
            }
        }
    }

    /**
     * Confirm and cancel are the only exits handled here, and each one sends one UI-refresh
     * message when a handler is set.
     */
    private void showControlRemotelyEnableDialog() {
        final CommonDialog commonDialog = new CommonDialog(mContext, 1, 0, 3);
        commonDialog.createDialog();
        commonDialog.setTitle(mContext.getResources().getString(R.string.remote_control));
        commonDialog.setTextToOkBtn(
                mContext.getResources().getString(R.string.enable_more_notifications_enable));
        commonDialog.setMessage(
                mContext.getResources().getString(R.string.control_remotely_dialog_message));

        //if ok request the token and show the progress dialog
        commonDialog.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.cancel();

                // The token request is sent before the progress dialog is created, so the reply
                // can arrive while the dialog is still being built. dismissRemoteTurnOnDialog's
                // isShowing check covers that case.
                int token_request_mode = SARequestAppInfo.requestModeToCode(
                        SARequestAppInfo.REQUEST_MODE.GET_TOKEN_ALL_FOR_SCS);
                mHostManagerInterface.requestToken(token_request_mode, mDeviceId);
                runRemoteTurnOnDialog();

                if (mSamsungAccountHandler != null) {
                    mSamsungAccountHandler.sendEmptyMessage(GlobalConst.SCS_REMOTE_CONNECTION_UPDATE_UI);
                }
            }
        });
        commonDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The false preference is written only when a handler is set, so without one,
                // cancelling leaves the stored value unchanged.
                if (mSamsungAccountHandler != null) {
                    updatePreferenceForControlRemotely(false);
                    mSamsungAccountHandler.sendEmptyMessage(GlobalConst.SCS_REMOTE_CONNECTION_UPDATE_UI);
                }
                commonDialog.cancel();
            }
        });
    }


    /**
     * Creates a fresh progress dialog that a touch outside cannot close, and schedules a timeout
     * on a new Handler for 60000 ms, which is 60 seconds. Each call replaces both fields, so an
     * earlier dialog and its runnable are no longer reachable from this object.
     */
    public void runRemoteTurnOnDialog() {
        Log.i(TAG, "SCS::UI::runRemoteTurnOnDialog()");


        mRemoteConnTurnOnDialog = new CommonDialog(mContext, 0, 4, 0);
        mRemoteConnTurnOnDialog.createDialog();
        mRemoteConnTurnOnDialog.setMessage(
                mContext.getResources().getString(R.string.ss_forwarding_calls_to_gear_progress));

        mRemoteConnTurnOnDialog.setCanceledOnTouchOutside(false);

        mRunnable = new Runnable() {
            @Override
            public void run() {
                // The timeout does nothing if the dialog was already dismissed or cleared, so a
                // successful dismiss that races with it is harmless.
                if (mRemoteConnTurnOnDialog != null && mRemoteConnTurnOnDialog.isShowing()) {
                    Log.d(TAG, "SCS::UI::RemoteTurnOnDialog timeout for 60s.");

                    mRemoteConnTurnOnDialog.dismiss();

                    // On timeout, the 3G connection setting is requested off so that it does not
                    // stay half-enabled after the token wait failed.
                    mHostManagerInterface.request3GConnectionSetting(false);

                    if (mSamsungAccountHandler != null) {
                        mSamsungAccountHandler.sendEmptyMessage(GlobalConst.SCS_REMOTE_CONNECTION_UPDATE_UI);
                    }

                }
            }
        };
        mHandler = new Handler();
        mHandler.postDelayed(mRunnable, 60000L);
    }

    /**
     * Acts only when a dialog is showing, isToken is true and isHappeningRemotely is false. Any
     * other combination leaves the dialog to the 60 second timeout.
     */
    public void dismissRemoteTurnOnDialog(boolean isToken, boolean isHappeningRemotely) {
        Log.i(TAG, "SCS::UI::dismissRemoteTurnOnDialog()");

        if (mRemoteConnTurnOnDialog != null && mRemoteConnTurnOnDialog.isShowing()) {
            if (isToken && !isHappeningRemotely) {
                Log.d(TAG, "SCS::UI::dismissManager()");
                // Waits 500 ms and then checks again, because the timeout or another dismiss may
                // have closed the dialog in the meantime.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "SCS::UI::disableManager run()");
                        if (mRemoteConnTurnOnDialog != null && mRemoteConnTurnOnDialog.isShowing()) {
                            mRemoteConnTurnOnDialog.dismiss();

                            if (mHandler != null) {
                                // Removing the pending timeout stops it from later requesting the
                                // 3G setting off after a successful turn-on.
                                mHandler.removeCallbacks(mRunnable);
                            }
                            // Clearing the field makes later calls and the timeout's null check
                            // treat the dialog as gone.
                            mRemoteConnTurnOnDialog = null;
                        }
                    }
                }, 500L);
            }
        }
    }

    /**
     * Used only for devices where isSamsungDevice is false. Confirming asks the handler to open
     * the web-view login, and cancelling or pressing Back closes the dialog without sending any
     * message.
     */
    private void showWebViewForLoginToSamsungAccountDialog() {
        Resources resources = mContext.getResources();
        final CommonDialog commonDialog = new CommonDialog(mContext, 1, 0, 3);
        commonDialog.createDialog();
        commonDialog.setTitle(resources.getString(R.string.login_to_samsung_account));
        commonDialog.setMessage(resources.getString(R.string.login_to_samsung_account_desc));
        commonDialog.setFocusToButtons();

        commonDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is consumed only on ACTION_DOWN. The matching ACTION_UP returns false and
                // passes through to default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    commonDialog.dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        });

        //if ok do sign in
        commonDialog.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSamsungAccountHandler != null) {
                    mSamsungAccountHandler.sendEmptyMessage(GlobalConst.SCS_LAUNCH_SAMSUNG_ACCOUNT_WEBVIEW);
                }
                commonDialog.dismiss();
            }
        });
        commonDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.cancel();
            }
        });
    }

    /**
     * Stores the value under "threeGvalueFromsettings". apply writes asynchronously, so a read
     * made immediately afterwards in the same process still sees the new value from memory.
     */
    private void updatePreferenceForRemoteControlFMG(boolean isChecked) {
        SharedPreferences remoteConnectionSharedPreferences = mContext.getSharedPreferences("remoteconnectionpreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = remoteConnectionSharedPreferences.edit();
        editor.putBoolean("threeGvalueFromsettings", isChecked);
        editor.apply();
    }

    /**
     * The file name and the key are the same string. controlRemotelyOn, the enable dialog's cancel
     * button and updateRemoteControlSetting all write here.
     */
    private void updatePreferenceForControlRemotely(boolean isChecked) {
        SharedPreferences sharedPref = mContext.getSharedPreferences("findMyDeviceControlRemotelyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("findMyDeviceControlRemotelyPref", isChecked);
        editor.apply();
    }

    /**
     * The stored 3G setting is read only for the log line. The value argument is what gets written
     * to both preference files before the UI is refreshed.
     */
    public void updateRemoteControlSetting(boolean value) {

        String deviceId = HostManagerUtils.getCurrentDeviceID(mContext);
        boolean isEnabledFromSetting = mHostManagerInterface.getThreeGSettingValue(deviceId);
        HostManagerInterface.getInstance().logging(TAG, "value from pref : " +
                isEnabledFromSetting + " value from msg : " + value);
        updatePreferenceForRemoteControlFMG(value);
        updatePreferenceForControlRemotely(value);
        if (mSamsungAccountHandler != null) {
            mSamsungAccountHandler.sendEmptyMessage(GlobalConst.SCS_REMOTE_CONNECTION_UPDATE_UI);
        }
    }

    // Shows a popup for a Samsung account error code.
    public void showSAErrorPopup(String errorCode) {
        // A null or empty code returns without showing anything or refreshing the UI.
        if (TextUtils.isEmpty(errorCode)) {
            return;
        }

        switch (errorCode) {
            case "SAC_0402":
                Log.e(TAG, "SCS::UI::showSAErrorPopup() " + errorCode + ": Auth token expired");
                // For an expired token, the raw code is used as both the title and the message
                // instead of resource strings.
                showErrorStringPopup(errorCode, errorCode);
                break;
            case "SAC_0301":
                Log.e(TAG, "SCS::UI::showSAErrorPopup() " + errorCode + ": Network is not available");
                showErrorStringPopup(getString(R.string.sa_error_0301_title),
                        getString(R.string.sa_error_0301_desc));
                break;
            case "SAC_0203":
                Log.e(TAG, "SCS::UI::showSAErrorPopup() " + errorCode + ": The upgrade process must be completed if you want to use Samsung account");
                showErrorStringPopup(getString(R.string.sa_error_0203_title),
                        getString(R.string.sa_error_0203_desc));
                break;
            case "SAC_0102":
                Log.e(TAG, "SCS::UI::showSAErrorPopup() " + errorCode + ": Samsung account does not exist. Not logged in.");
                //show login samsung account
                showSALogInPopup();
                break;
            case "SAC_0302":
                Log.e(TAG, "SCS::UI::showSAErrorPopup() " + errorCode + ": Error occurred while connecting to SSL");
                showErrorStringPopup(getString(R.string.sa_error_0302_title),
                        getString(R.string.sa_error_0302_desc));
                break;
            case "SAC_0401":
                Log.e(TAG, "SCS::UI::showSAErrorPopup() " + errorCode + ": SamsungAccount Internal error occurred");
                showErrorStringPopup(getString(R.string.sa_error_0401_title),
                        getString(R.string.sa_error_0401_desc));
                break;
            default:
                Log.e(TAG, "SCS::UI::showSAErrorPopup() " + errorCode + ": common error Or engineer error.....");

                // An unknown code is appended to the generic message. For example, "SAC_9999"
                // gives the internal-error description, a space, and "SAC_9999".
                String errorDescription = getString(R.string.sa_error_0401_desc) + " " + errorCode;
                showErrorStringPopup(getString(R.string.sa_error_0401_title), errorDescription);
                break;
        }
    }

    /**
     * While an error dialog is showing, later errors are dropped rather than queued, so the first
     * error shown is the one the user sees.
     */
    private void showErrorStringPopup(String title, String desc) {
        Log.d(TAG, "SCS::UI::showErrorStringPopup()  error_string_dialog = " + mErrorDialog);

        if (mErrorDialog != null && mErrorDialog.isShowing()) {
            return;
        }
        mErrorDialog = new CommonDialog(mContext, 1, 0, 1);
        mErrorDialog.createDialog();
        mErrorDialog.setTitle(title);
        mErrorDialog.setMessage(desc);
        mErrorDialog.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mErrorDialog.dismiss();
                if (mSamsungAccountHandler != null) {
                    mSamsungAccountHandler.sendEmptyMessage(GlobalConst.SCS_REMOTE_CONNECTION_UPDATE_UI);
                }
            }
        });
    }

    private void showSALogInPopup() {
        final CommonDialog commonDialog = new CommonDialog(mContext, 1, 0, 3);
        commonDialog.createDialog();
        commonDialog.setTitle(getString(R.string.login_to_samsung_account));
        commonDialog.setMessage(getString(R.string.login_to_samsung_account_full_desc));
        commonDialog.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires mContext to be an Activity. Any other Context throws
                // ClassCastException when this button is pressed.
                HostManagerUtils.launchSamsungAccountLogin(((Activity) mContext), 1999);
                commonDialog.dismiss();
            }
        });
        commonDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fetched here if needed, because this popup can be reached through
                // showSAErrorPopup even when init never ran.
                if (mHostManagerInterface == null) {
                    mHostManagerInterface = HostManagerInterface.getInstance();
                }
                mHostManagerInterface.request3GConnectionSetting(false);
                commonDialog.cancel();
            }
        });
    }


    /**
     * Returns null instead of throwing when init has not set mResources, so popups then show empty
     * titles and messages.
     */
    private String getString(int id) {
        if (mResources == null) {
            return null;
        }
        return mResources.getString(id);
    }
}
