/*
 * Routes two broadcast actions to web store activities, copying the device id and other extras
 * from the broadcast into a new activity intent. The sign-in action opens the account login
 * activity and the gear launch action opens the web view activity. Any other action, a null
 * action, or a null intent or context only writes a log line. Both activities are started with
 * FLAG_ACTIVITY_NEW_TASK because a receiver has no activity task of its own.
 */
package com.samsung.android.gearfit2plugin.pm.webstore.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.samsung.android.gearfit2plugin.pm.webstore.activity.WebStoreSamsungAccountLoginActivity;
import com.samsung.android.gearfit2plugin.pm.webstore.activity.WebStoreWebViewActivity;
import com.samsung.android.hostmanager.constant.GlobalConst;

public class WebStoreSigninReceiver extends BroadcastReceiver {

    private static final String TAG = "PM:" + "WebStoreSigninReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && context != null) {

            String action = intent.getAction();
            if (action != null) {
                if (action.equals("com.samsung.android.gearfit2plugin.LaunchWebStoreSamsungAccountLoginActivity")) {
                    Log.d(TAG, "Launching the WebStroeLogininActivity");
                    String deviceId = intent.getStringExtra("deviceId");
                    Intent loginActivity =
                            new Intent(context.getApplicationContext(),
                                    WebStoreSamsungAccountLoginActivity.class);
                    // The nested bundle is forwarded only when present, while deviceId is always
                    // put, even when the broadcast carried none and the value is null.
                    Bundle bundle = intent.getBundleExtra("bundle");
                    if (bundle != null) {
                        loginActivity.putExtra("bundle", bundle);
                    }
                    loginActivity.putExtra("deviceId", deviceId);
                    loginActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.getApplicationContext().startActivity(loginActivity);
                }
                else if (action.equals(GlobalConst.LAUNCH_WEB_STORE_INTENT)) {
                    Log.d(TAG, "Launching the Webstore request from gear");
                    String deviceId = intent.getStringExtra("deviceId");
                    String appId = intent.getStringExtra("appID");
                    String categoryId = intent.getStringExtra("categoryID");
                    Log.d(TAG, "appID =" + appId);
                    Log.d(TAG, "categoryID =" + categoryId);
                    // The web view intent is built from the receiver's context, while the login
                    // intent above is built from and started on the application context.
                    Intent webviewActivity =
                            new Intent(context, WebStoreWebViewActivity.class);
                    webviewActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    webviewActivity.putExtra("appID", appId);
                    webviewActivity.putExtra("categoryID", categoryId);
                    // The device id arrives as "deviceId" but is passed on under the key
                    // "mBTAddress"; appID and categoryID keep their keys and may be null.
                    webviewActivity.putExtra("mBTAddress", deviceId);
                    context.startActivity(webviewActivity);
                }
                else {
                    Log.d(TAG, "Invalid action.");
                }
            }
            else {
                Log.d(TAG, "Action is null.");
            }
        }
        else {
            Log.d(TAG, "Received broadcast with invalid intent (null).");
        }
    }
}
