package com.samsung.android.hostmanager.pushService;

import android.content.Context;

/**
 * A push service client that watch apps receive their push messages through.
 */
public interface PushServiceInterface {

    String getAppKey();

    int getPushServiceType();

    boolean registerAtPushService(Context context, String deviceId, boolean pushAppPrivilegeFound, boolean isForegroundRegReq);

    boolean unregisterAtPushService(Context context);

    void invokeRegistrationCompleteCallback(String regId);

    void registerCallbacks(Context context, PushServiceCallbacks callback);

    void unregisterCallbacks(Context context);
}
