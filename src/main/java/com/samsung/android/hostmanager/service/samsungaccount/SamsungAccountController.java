package com.samsung.android.hostmanager.service.samsungaccount;

import android.content.Context;
import android.util.Log;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.jsoncontroller.JSONReceiver;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.service.JSONSender;

/**
 * Stand-in for the account sign-in work of the host manager. The phone has no account service to
 * sign in with here, so no token or auth code is ever obtained: token and auth code requests end
 * with nothing sent, the watch's account info request is answered "fail", and only the remote
 * connection (3G) setting is kept, in the HM service's account preferences.
 */
public class SamsungAccountController implements JSONReceiver {
    private static final String TAG = "SamsungAccountController";
    private static SamsungAccountController sInstance;

    private ISamsungAccountListener mListener;
    private boolean mTestMode;

    private SamsungAccountController() {
    }

    public static synchronized JSONReceiver getInstance() {
        if (sInstance == null) {
            sInstance = new SamsungAccountController();
        }
        return sInstance;
    }

    /**
     * A freshly initialised watch starts with the remote connection off.
     */
    public static void initSCS(Context context) {
        SamsungAccountData.updateDataToPreference(SARequestAppInfo.SERVICE_ID.HM,
                SamsungAccountData.PrefKeyList.SCS_SETTING_VALUE, "false");
    }

    public void init(ISamsungAccountListener listener) {
        mListener = listener;
    }

    /**
     * Without an account there is no user data to send.
     */
    public void sendUserData(String deviceId) {
        Log.d(TAG, "sendUserData() no account, nothing sent to " + deviceId);
        if (mListener != null) {
            mListener.onSetSendingUserDataSocket(deviceId, false);
        }
    }

    /**
     * False: without an account no token is requested.
     */
    public boolean requestTokenFromHM(String deviceId) {
        Log.d(TAG, "requestTokenFromHM() no account for " + deviceId);
        return false;
    }

    public void requestTokenFromUI(SARequestAppInfo.REQUEST_MODE mode, SARequestAppInfo.SERVICE_ID service) {
        Log.d(TAG, "requestTokenFromUI() no account, " + mode + " for " + service);
    }

    public void requestWearableToken(SARequestAppInfo.REQUEST_MODE mode, int type) {
        Log.d(TAG, "requestWearableToken() no account, " + mode);
    }

    public void send3GConnectionSettingToWMS() {
        Log.d(TAG, "send3GConnectionSettingToWMS() no account, nothing sent");
    }

    public void handleIoTDeviceTokenRequest(String deviceId) {
        Log.d(TAG, "handleIoTDeviceTokenRequest() no account for " + deviceId);
    }

    public void requestAuthCode(SARequestAppInfo.REQUEST_MODE mode, String deviceId) {
        Log.d(TAG, "requestAuthCode() no account, " + mode + " for " + deviceId);
    }

    public void createDSCIfNotExist() {
    }

    public void authResponseProcess(SARequestAppInfo.REQUEST_MODE mode, String deviceId, String authCode,
            String authServerUrl, String apiServerUrl, String loginId) {
        Log.d(TAG, "authResponseProcess() no account, " + mode + " for " + deviceId);
    }

    public void forceSendTokenToSAPnWMSnCM(boolean toSAP, boolean toWMS, boolean toCM) {
        Log.d(TAG, "forceSendTokenToSAPnWMSnCM() no token to send");
    }

    public void request3GConnectionSettings(boolean settingValue) {
        SamsungAccountData.updateDataToPreference(SARequestAppInfo.SERVICE_ID.HM,
                SamsungAccountData.PrefKeyList.SCS_SETTING_VALUE, String.valueOf(settingValue));
        if (mListener != null) {
            mListener.onSetScsPreference(settingValue);
        }
    }

    public boolean getThreeGSettingValue() {
        return Boolean.parseBoolean(SamsungAccountData.createSADataFromPref(SARequestAppInfo.SERVICE_ID.HM)
                .get(SamsungAccountData.PrefKeyList.SCS_SETTING_VALUE));
    }

    public void clearSCSPref() {
        for (SARequestAppInfo.SERVICE_ID service : SARequestAppInfo.SERVICE_ID.values()) {
            HMApplication.getAppContext().getSharedPreferences(service.getPrefName(), Context.MODE_PRIVATE)
                    .edit().clear().apply();
        }
    }

    public void setTestModeFlag(boolean testMode) {
        mTestMode = testMode;
    }

    public void sendTestModeLog(String log) {
        if (mTestMode) {
            Log.d(TAG, "TestMode: " + log);
        }
    }

    @Override
    public void onCreate() {
    }

    @Override
    public boolean onDataAvailable(String deviceId, String data) {
        if (JSONUtil.HMMessage.MGR_ACCOUNT_INFO_REQ.getMsgId().equals(JSONUtil.getMsgId(data))) {
            JSONSender.getInstance().sendNotSecureMessage(
                    JSONUtil.toJSON(JSONUtil.HMMessage.MGR_ACCOUNT_INFO_RES, "fail", -1, deviceId).toString());
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onWearableConnected(String deviceId) {
    }

    @Override
    public void onWearableDisconnected(String deviceId, int reason) {
    }
}
