package com.samsung.android.hostmanager.pushService;

import android.content.Context;
import android.text.TextUtils;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.log.Log;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.utils.CommonUtils;

/**
 * Holds the push service client (SppPush) and registers the connected watch's push apps at it.
 */
public class PushService {
    private static final String TAG = "[PUSH]" + "PushService";
    private static PushServiceInterface sServiceObject;

    public static synchronized PushServiceInterface getServiceObject() {
        if (sServiceObject == null) {
            sServiceObject = new SppPush();
        }
        return sServiceObject;
    }

    public static int getServiceType() {
        return getServiceObject().getPushServiceType();
    }

    public static boolean checkInstalledPackage(String packageName, Context context) {
        return CommonUtils.isInstalledApplication(context, packageName);
    }

    public static void RegisterAtThePushServiceIfRequired(boolean isForegroundRegReq) {
        RegisterAtThePushServiceIfRequired(isForegroundRegReq, false);
    }

    /**
     * Registers only where the push client is installed; a registration id already held is handed
     * to the callbacks again instead.
     */
    public static void RegisterAtThePushServiceIfRequired(boolean isForegroundRegReq, boolean pushAppPrivilegeFound) {
        Context context = HMApplication.getAppContext();
        if (!checkInstalledPackage(SppPush.SPP_CLIENT_PACKAGE, context)) {
            Log.d(TAG, "RegisterAtThePushServiceIfRequired() push client is not installed");
            return;
        }
        String regId = PushServicePrefUtil.getPrefGenericValue(context, PushServicePrefUtil.KEY_REG_ID, "");
        if (!TextUtils.isEmpty(regId)) {
            getServiceObject().invokeRegistrationCompleteCallback(regId);
            return;
        }
        String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        getServiceObject().registerAtPushService(context, deviceId, pushAppPrivilegeFound, isForegroundRegReq);
    }
}
