package com.samsung.android.hostmanager.service.samsungaccount;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.msc.sa.aidl.ISACallback;
import com.msc.sa.aidl.ISAService;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.constant.GlobalConst;
import com.samsung.android.hostmanager.jsoncontroller.JSONReceiver;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil.HMMessage;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.service.HMSetupHandler;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;

import java.util.UUID;

/**
 * The account work of the host manager for the watch. On a Samsung phone tokens and auth codes
 * come from the account app's token service; elsewhere the sign-in page stores them in the
 * services' account preferences. What is stored goes to the watch (reactivation lock, the watch's
 * own sign-in, the remote connection setting, the IoT token, account info), to the accessory
 * stack and to the connection manager.
 */
public class SamsungAccountController implements JSONReceiver {
    private static final String TAG = "SamsungAccountController";
    private static final String SAMSUNG_ACCOUNT_REQUEST = "com.msc.action.samsungaccount.REQUEST_SERVICE";
    private static final String ACCESS_UNIFIED_HOST_MANAGER_PERM = "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER";
    private static final String ACTION_GEAR_UNLOCK_COMPLETED = "com.samsung.android.hostmanager.GEAR_UNLOCK_COMPLETED";
    private static final String ACTION_GEAR_SET_LOCK_COMPLETED = "com.samsung.android.hostmanager.GEAR_SET_LOCK_COMPLETED";
    /** The account app's error code for "no account signed in", as the remote connection screens read it. */
    private static final String ERROR_NOT_SIGNED_IN = "SAC_0102";
    /** The sign-in screen's failure code for the watch's account info: sign-in failed. */
    private static final int ERROR_SIGN_IN_FAILED = 4;
    /** requestWearableToken's type: the places the token goes, as in forceSendTokenToSAPnWMSnCM. */
    private static final int TO_SAP = 1, TO_WMS = 2, TO_CM = 4;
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
     * The stored user id goes to the watch once; "user_data_setting_value" keeps which watches
     * have it.
     */
    public void sendUserData(String deviceId) {
        String userId = hmData().get(SamsungAccountData.PrefKeyList.USERID);
        if (TextUtils.isEmpty(userId)) {
            Log.d(TAG, "sendUserData() no account, nothing sent to " + deviceId);
        } else {
            if (mListener != null) {
                mListener.onSetSendingUserDataSocket(deviceId, true);
            }
            JSONSender.getInstance().sendSecureMessage(JSONUtil.toJSONForGeneral(HMMessage.MGR_HOST_MESSAGE_DELIVERY_REQ,
                    HMMessage.MGR_GENERAL_MESSAGE_SAMSUNG_ACCOUNT_LOGIN_INFO, null, userId).toString());
            HMApplication.getAppContext().getSharedPreferences("user_data_setting_value", Context.MODE_PRIVATE)
                    .edit().putBoolean(deviceId, true).apply();
        }
        if (mListener != null) {
            mListener.onSetSendingUserDataSocket(deviceId, false);
        }
    }

    /**
     * A new token for the remote connection, sent everywhere; false, with nothing requested, while
     * the remote connection is off.
     */
    public boolean requestTokenFromHM(String deviceId) {
        if (!getThreeGSettingValue()) {
            Log.d(TAG, "requestTokenFromHM() remote connection is off for " + deviceId);
            return false;
        }
        request(SARequestAppInfo.REQUEST_MODE.GET_TOKEN_ALL, SARequestAppInfo.SERVICE_ID.HM, deviceId, TO_SAP | TO_WMS | TO_CM);
        return true;
    }

    public void requestTokenFromUI(SARequestAppInfo.REQUEST_MODE mode, SARequestAppInfo.SERVICE_ID service) {
        request(mode, service, connectedGear(), TO_SAP | TO_WMS | TO_CM);
    }

    public void requestWearableToken(SARequestAppInfo.REQUEST_MODE mode, int type) {
        request(mode, SARequestAppInfo.SERVICE_ID.WMS, connectedGear(), type);
    }

    /**
     * The watch gets the remote connection setting with the phone's (HM) and the watch's (WMS)
     * account; with neither token stored the screens are told that no account is signed in.
     */
    public void send3GConnectionSettingToWMS() {
        String deviceId = connectedGear();
        SamsungAccountData hm = hmData();
        SamsungAccountData wms = SamsungAccountData.createSADataFromPref(SARequestAppInfo.SERVICE_ID.WMS);
        if (!hasToken()) {
            Log.d(TAG, "send3GConnectionSettingToWMS() no token");
            notifyThreeGResult(deviceId, false, ERROR_NOT_SIGNED_IN);
            return;
        }
        JSONSender.getInstance().sendSecureMessage(JSONUtil.toJSON(HMMessage.MGR_3G_CONNECTION_SETTING_REQ, deviceId,
                getThreeGSettingValue(), hm.get(SamsungAccountData.PrefKeyList.USERID),
                SARequestAppInfo.SERVICE_ID.HM.getClientId(), hm.get(SamsungAccountData.PrefKeyList.LOGINID),
                hm.get(SamsungAccountData.PrefKeyList.ACCESS_TOKEN), hm.get(SamsungAccountData.PrefKeyList.CC),
                hm.get(SamsungAccountData.PrefKeyList.MCC), String.valueOf(CommonUtils._getMNC(HMApplication.getAppContext())),
                hm.get(SamsungAccountData.PrefKeyList.REFRESH_TOKEN), SARequestAppInfo.SERVICE_ID.HM.getClientSecret(),
                wms.get(SamsungAccountData.PrefKeyList.USERID), SARequestAppInfo.SERVICE_ID.WMS.getClientId(),
                wms.get(SamsungAccountData.PrefKeyList.LOGINID), wms.get(SamsungAccountData.PrefKeyList.ACCESS_TOKEN),
                wms.get(SamsungAccountData.PrefKeyList.CC), wms.get(SamsungAccountData.PrefKeyList.MCC),
                wms.get(SamsungAccountData.PrefKeyList.REFRESH_TOKEN), SARequestAppInfo.SERVICE_ID.WMS.getClientSecret(),
                wms.get(SamsungAccountData.PrefKeyList.API_SERVER_URL), wms.get(SamsungAccountData.PrefKeyList.AUTH_SERVER_URL))
                .toString());
    }

    public void handleIoTDeviceTokenRequest(String deviceId) {
        SamsungAccountData hm = hmData();
        String token = hm.get(SamsungAccountData.PrefKeyList.ACCESS_TOKEN);
        Log.d(TAG, "handleIoTDeviceTokenRequest() token stored : " + !TextUtils.isEmpty(token) + " for " + deviceId);
        JSONSender.getInstance().sendSecureMessage((TextUtils.isEmpty(token)
                ? JSONUtil.toJSON(HMMessage.MGR_IOT_DEVICE_ACCESSTOKEN_INFO_RES, "fail", "no account", "", "", "")
                : JSONUtil.toJSON(HMMessage.MGR_IOT_DEVICE_ACCESSTOKEN_INFO_RES, "success", "", token,
                        hm.get(SamsungAccountData.PrefKeyList.USERID), hm.get(SamsungAccountData.PrefKeyList.AUTH_SERVER_URL)))
                .toString());
    }

    public void requestAuthCode(SARequestAppInfo.REQUEST_MODE mode, String deviceId) {
        request(mode, SARequestAppInfo.SERVICE_ID.WMS, deviceId, 0);
    }

    /**
     * The phone's device security code, made once and kept with the reactivation lock data.
     */
    public void createDSCIfNotExist() {
        SharedPreferences pref = HMApplication.getAppContext().getSharedPreferences("scs_pref_RL", Context.MODE_PRIVATE);
        if (TextUtils.isEmpty(pref.getString("dsc", null))) {
            pref.edit().putString("dsc", UUID.randomUUID().toString()).apply();
        }
    }

    /**
     * The watch gets the request the mode stands for, with the auth code and the servers; a watch
     * with its own account client ("support.samsung.account") gets the form with the security code.
     */
    public void authResponseProcess(SARequestAppInfo.REQUEST_MODE mode, String deviceId, String authCode,
            String authServerUrl, String apiServerUrl, String loginId) {
        Log.d(TAG, "authResponseProcess() " + mode + " for " + deviceId);
        String dsc = HMApplication.getAppContext().getSharedPreferences("scs_pref_RL", Context.MODE_PRIVATE).getString("dsc", null);
        boolean gearHasSAClient = StatusUtils.isSupportFeatureWearable(deviceId, GlobalConst.DEVICE_FEATURE_WEARABLE_SAMSUNG_ACCOUNT);
        switch (mode) {
            case GET_AUTH_FOR_RL_UNLOCK:
            case GET_AUTH_FOR_RL_UNLOCK_KEEP_SETTING:
                boolean keepSetting = mode == SARequestAppInfo.REQUEST_MODE.GET_AUTH_FOR_RL_UNLOCK_KEEP_SETTING;
                JSONSender.getInstance().sendSecureMessage((gearHasSAClient
                        ? JSONUtil.toJSON(HMMessage.MGR_NEW_GEAR_SA_RL_UNLOCK_REQ, authCode, authServerUrl,
                                String.valueOf(keepSetting), apiServerUrl, dsc, loginId)
                        : JSONUtil.toJSON(HMMessage.MGR_REACTIVATION_LOCK_UNLOCK_REQ, deviceId, authCode, authServerUrl,
                                keepSetting, CommonUtils.isSamsungDevice())).toString());
                break;
            case GET_AUTH_FOR_GEAR_SA_LOGIN:
                JSONSender.getInstance().sendSecureMessage(JSONUtil.toJSON(HMMessage.MGR_SAMSUNG_ACCOUNT_LOGIN_REQ,
                        authCode, authServerUrl, apiServerUrl, dsc, loginId).toString());
                break;
            default:
                Log.d(TAG, "authResponseProcess() no watch request for " + mode);
        }
    }

    /**
     * The stored token goes to the accessory stack (SAP), the watch (WMS) and, through the
     * listener, the connection manager (CM).
     */
    public void forceSendTokenToSAPnWMSnCM(boolean toSAP, boolean toWMS, boolean toCM) {
        boolean hasToken = !TextUtils.isEmpty(hmData().get(SamsungAccountData.PrefKeyList.ACCESS_TOKEN));
        Log.d(TAG, "forceSendTokenToSAPnWMSnCM() token stored : " + hasToken);
        if (toSAP && hasToken) {
            HMApplication.getWearableConnectionMgr().setAccount();
        }
        if (toWMS) {
            send3GConnectionSettingToWMS();
        }
        if (toCM && mListener != null) {
            mListener.onSetScsPreference(hasToken && getThreeGSettingValue());
        }
    }

    /**
     * Keeps the setting and tells the connection manager; turning it on also sends it to the
     * watch with the stored tokens, and the watch's answer ends the screens' progress.
     */
    public void request3GConnectionSettings(boolean settingValue) {
        SamsungAccountData.updateDataToPreference(SARequestAppInfo.SERVICE_ID.HM,
                SamsungAccountData.PrefKeyList.SCS_SETTING_VALUE, String.valueOf(settingValue));
        if (mListener != null) {
            mListener.onSetScsPreference(settingValue);
        }
        if (settingValue) {
            send3GConnectionSettingToWMS();
        }
    }

    public boolean getThreeGSettingValue() {
        return Boolean.parseBoolean(hmData().get(SamsungAccountData.PrefKeyList.SCS_SETTING_VALUE));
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

    private static SamsungAccountData hmData() {
        return SamsungAccountData.createSADataFromPref(SARequestAppInfo.SERVICE_ID.HM);
    }

    /** A token stored by a request for the phone (HM) or for the watch (WMS). */
    private static boolean hasToken() {
        return !TextUtils.isEmpty(hmData().get(SamsungAccountData.PrefKeyList.ACCESS_TOKEN)) || !TextUtils.isEmpty(
                SamsungAccountData.createSADataFromPref(SARequestAppInfo.SERVICE_ID.WMS).get(SamsungAccountData.PrefKeyList.ACCESS_TOKEN));
    }

    private static String connectedGear() {
        return WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
    }

    /**
     * Asks the account app's token service on a Samsung phone and keeps its answer in the service's
     * preferences; elsewhere the sign-in page has stored them. Then goes on with what is stored.
     */
    private void request(final SARequestAppInfo.REQUEST_MODE mode, final SARequestAppInfo.SERVICE_ID service,
            final String deviceId, final int type) {
        Log.d(TAG, "request() " + mode + " for " + service + ", " + deviceId);
        if (!CommonUtils.isSamsungDevice()) {
            proceed(mode, deviceId, type);
            return;
        }
        final Context context = HMApplication.getAppContext();
        final boolean authCode = SARequestAppInfo.getTypeFromReqMode(mode) == 1;
        ServiceConnection connection = new ServiceConnection() {
            private ISAService mService;
            private String mRegistrationCode;

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                try {
                    mService = binder == null ? null : ISAService.Stub.asInterface(binder);
                    mRegistrationCode = mService == null ? null : mService.registerCallback(service.getClientId(),
                            service.getClientSecret(), context.getPackageName(), new ISACallback.Stub() {
                                @Override
                                public void onReceiveAccessToken(int resultCode, boolean isSuccess, Bundle resultData) {
                                    onAnswer(isSuccess, resultData);
                                }

                                @Override
                                public void onReceiveAuthCode(int resultCode, boolean isSuccess, Bundle resultData) {
                                    onAnswer(isSuccess, resultData);
                                }

                                @Override
                                public void onReceiveChecklistValidation(int resultCode, boolean isValid, Bundle resultData) {
                                }

                                @Override
                                public void onReceiveDisclaimerAgreement(int resultCode, boolean isAgreed, Bundle resultData) {
                                }

                                @Override
                                public void onReceivePasswordConfirmation(int resultCode, boolean isConfimed, Bundle resultData) {
                                }

                                @Override
                                public void onReceiveSCloudAccessToken(int resultCode, boolean isSuccess, Bundle resultData) {
                                }
                            });
                    if (mRegistrationCode == null) {
                        onAnswer(false, null);
                        return;
                    }
                    Bundle data = new Bundle();
                    String[] keys = new String[SamsungAccountData.PrefKeyList.values().length];
                    for (int i = 0; i < keys.length; i++) {
                        keys[i] = SamsungAccountData.PrefKeyList.values()[i].getKey();
                    }
                    data.putStringArray("additional", keys);
                    if (authCode) {
                        mService.requestAuthCode(mRegistrationCode.hashCode(), mRegistrationCode, data);
                    } else {
                        mService.requestAccessToken(mRegistrationCode.hashCode(), mRegistrationCode, data);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                    onAnswer(false, null);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }

            private void onAnswer(boolean isSuccess, Bundle resultData) {
                Log.d(TAG, "request() " + mode + " answered : " + isSuccess);
                try {
                    if (mRegistrationCode != null) {
                        mService.unregisterCallback(mRegistrationCode);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                context.unbindService(this);
                if (!isSuccess || resultData == null) {
                    onFailure(mode, deviceId);
                    return;
                }
                for (SamsungAccountData.PrefKeyList key : SamsungAccountData.PrefKeyList.values()) {
                    if (resultData.containsKey(key.getKey())) {
                        SamsungAccountData.updateDataToPreference(service, key, resultData.getString(key.getKey()));
                    }
                }
                proceed(mode, deviceId, type);
            }
        };
        if (!context.bindService(new Intent(SAMSUNG_ACCOUNT_REQUEST).setPackage(SamsungAccountUtils.SAMSUNG_ACCOUNT_TYPE),
                connection, Context.BIND_AUTO_CREATE)) {
            Log.d(TAG, "request() no account app");
            onFailure(mode, deviceId);
        }
    }

    /**
     * Goes on with the stored account: an auth code goes to the watch in the request its mode
     * stands for, a token where type says.
     */
    private void proceed(SARequestAppInfo.REQUEST_MODE mode, String deviceId, int type) {
        if (SARequestAppInfo.getTypeFromReqMode(mode) == 1) {
            SamsungAccountData wms = SamsungAccountData.createSADataFromPref(SARequestAppInfo.SERVICE_ID.WMS);
            String authCode = wms.get(SamsungAccountData.PrefKeyList.AUTH_CODE);
            if (TextUtils.isEmpty(authCode)) {
                onFailure(mode, deviceId);
                return;
            }
            createDSCIfNotExist();
            authResponseProcess(mode, deviceId, authCode, wms.get(SamsungAccountData.PrefKeyList.AUTH_SERVER_URL),
                    wms.get(SamsungAccountData.PrefKeyList.API_SERVER_URL), wms.get(SamsungAccountData.PrefKeyList.LOGINID));
            return;
        }
        if (mode == SARequestAppInfo.REQUEST_MODE.GET_TOKEN_ALL_FOR_SCS) {
            // The setting has gone to the watch already.
            request3GConnectionSettings(true);
            type &= ~TO_WMS;
        }
        forceSendTokenToSAPnWMSnCM((type & TO_SAP) != 0, (type & TO_WMS) != 0, (type & TO_CM) != 0);
        if (mode == SARequestAppInfo.REQUEST_MODE.GET_WMS_TOKEN_FOR_GEAR_STORE) {
            sendAccountInfo(deviceId);
        }
    }

    private void onFailure(SARequestAppInfo.REQUEST_MODE mode, String deviceId) {
        Log.d(TAG, "request() " + mode + " failed for " + deviceId);
        if (mode == SARequestAppInfo.REQUEST_MODE.GET_WMS_TOKEN_FOR_GEAR_STORE) {
            sendAccountInfo(deviceId, false);
        }
    }

    /**
     * Success once a sign-in or a token request has stored a token; failure, as the sign-in screen
     * reports it, before.
     */
    private void sendAccountInfo(String deviceId) {
        sendAccountInfo(deviceId, hasToken());
    }

    private void sendAccountInfo(String deviceId, boolean signedIn) {
        JSONSender.getInstance().sendNotSecureMessage(JSONUtil.toJSON(HMMessage.MGR_ACCOUNT_INFO_RES,
                signedIn ? "success" : "failure", signedIn ? 0 : ERROR_SIGN_IN_FAILED, deviceId).toString());
    }

    /**
     * The remote connection screens' result (4014): the setting, the end of their progress and an
     * error code.
     */
    private void notifyThreeGResult(String deviceId, boolean settingValue, String errorCode) {
        Message msg = HMSetupHandler.getInstance().obtainMessage(GlobalConst.JSON_MESSAGE_3G_CONNECTION_VALUE_SET_FROM_WEARABLE);
        Bundle bundle = msg.getData();
        bundle.putString("deviceId", deviceId);
        bundle.putString("setting_value", String.valueOf(settingValue));
        bundle.putString("end_progress", "true");
        if (errorCode != null) {
            bundle.putString("error_code", errorCode);
        }
        msg.sendToTarget();
    }

    @Override
    public void onCreate() {
    }

    @Override
    public boolean onDataAvailable(String deviceId, String data) {
        String msgId = JSONUtil.getMsgId(data);
        if (HMMessage.MGR_ACCOUNT_INFO_REQ.getMsgId().equals(msgId)) {
            sendAccountInfo(deviceId);
        } else if (HMMessage.MGR_IOT_DEVICE_ACCESSTOKEN_INFO_REQ.getMsgId().equals(msgId)) {
            handleIoTDeviceTokenRequest(deviceId);
        } else if (HMMessage.MGR_3G_CONNECTION_SETTING_RES.getMsgId().equals(msgId)) {
            notifyThreeGResult(deviceId, getThreeGSettingValue(), null);
        } else if (HMMessage.MGR_REACTIVATION_LOCK_UNLOCK_RES.getMsgId().equals(msgId)
                || HMMessage.MGR_REACTIVATION_LOCK_SET_RES.getMsgId().equals(msgId)) {
            // The unlock or set result goes to the screens as the setup wizard reads it: a watch
            // with its own account client gives the reason as text, others as a number.
            boolean unlock = HMMessage.MGR_REACTIVATION_LOCK_UNLOCK_RES.getMsgId().equals(msgId);
            HMMessage message = StatusUtils.isSupportFeatureWearable(deviceId, GlobalConst.DEVICE_FEATURE_WEARABLE_SAMSUNG_ACCOUNT)
                    ? (unlock ? HMMessage.MGR_NEW_GEAR_SA_RL_UNLOCK_RES : HMMessage.MGR_NEW_GEAR_SA_RL_SET_RES)
                    : (unlock ? HMMessage.MGR_REACTIVATION_LOCK_UNLOCK_RES : HMMessage.MGR_REACTIVATION_LOCK_SET_RES);
            Intent intent = new Intent(unlock ? ACTION_GEAR_UNLOCK_COMPLETED : ACTION_GEAR_SET_LOCK_COMPLETED)
                    .putExtra("result", (String) JSONUtil.fromJSON(message, data, "result"));
            Object reason = JSONUtil.fromJSON(message, data, "reason");
            if (reason instanceof Integer) {
                intent.putExtra("reason", ((Integer) reason).intValue());
            } else if (reason != null) {
                intent.putExtra("reason", (String) reason);
            }
            BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent, ACCESS_UNIFIED_HOST_MANAGER_PERM);
        } else {
            return false;
        }
        return true;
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
