/*
 * Owns one static instance of each host-manager broadcast receiver, registers them all in a single
 * pass and unregisters them in another. A static flag makes repeated registerReceivers calls
 * no-ops until unregisterReceivers runs, so the two calls are meant to be paired. The instances
 * are kept in static fields because unregisterReceiver matches the exact object that was
 * registered. Unregistration wraps every receiver in its own try block, so one receiver that is
 * not registered does not stop the rest from being removed.
 */
package com.samsung.android.hostmanager.service;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

import com.samsung.android.hostmanager.connectionmanager.receiver.ConnectionManagerNotifier;
import com.samsung.android.hostmanager.pm.HMPackageBroadcastReceiver;
import com.samsung.android.hostmanager.pm.NotiClearForWebStoreReceiver;
import com.samsung.android.hostmanager.pm.receiver.PMSMLogReceiver;
import com.samsung.android.hostmanager.pushService.PushServiceBroadcastReceiver;
import com.samsung.android.hostmanager.safety.solutionreceiver;
import com.samsung.android.hostmanager.service.wifiapcollector.WifiAPCollectorBase;
import com.samsung.android.hostmanager.tuhm.PackageReceiver;
import com.samsung.android.hostmanager.utils.CommonUtils;

/**
 * This Class Handles all Broad cast Registration and Unregistration.
 *
 */
public class BroadcastRegister {

    private static final String TAG = "HM:" + BroadcastRegister.class.getSimpleName();

    /**
     * Set to true before any registerReceiver call and cleared before any unregisterReceiver call.
     */
    private static boolean isregistered = false;
    private static HMPackageBroadcastReceiver sPkgReceiver = null;
    private static PushServiceBroadcastReceiver sPushSrvcReceiver = null;
    private static ConnectionManagerNotifier sConnMgrNotifier = null;
    private static GearConnInfoReceiver sGearConnInfoReceiver = null;
    private static PMSMLogReceiver sLogReceiver = null;
    private static WifiAPCollectorBase.NetworkListener sNwkListener = null;
    private static SAPHolder.ExternalDisconnectListener sExternDiscListener = null;
    private static NotiClearForWebStoreReceiver sNotiClrReceiver = null;
    private static PackageReceiver sTuhmReceiver = null;
    private static solutionreceiver sSolReceiver = null;

    public static void registerReceivers(Context context){

        Log.d(TAG, "registerReceivers isregistered : " + isregistered);

        if (!isregistered) {
            isregistered = true;

            // Package added, removed, replaced and data-cleared broadcasts all go to one receiver.
            IntentFilter intentFilter = createIntentFilter(
                    Intent.ACTION_PACKAGE_ADDED,
                    Intent.ACTION_PACKAGE_REMOVED,
                    Intent.ACTION_PACKAGE_REPLACED,
                    Intent.ACTION_PACKAGE_DATA_CLEARED
            );
            // Package broadcasts carry a package: data URI, and an IntentFilter with no data
            // scheme matches only intents without data, so this line is needed for the filter to
            // match at all.
            intentFilter.addDataScheme("package");
            context.registerReceiver(sPkgReceiver = new HMPackageBroadcastReceiver(), intentFilter);

            // The same isSupportWifiSync check guards unregistration, so it must give the same
            // answer at both times for the listener to be removed.
            if(CommonUtils.isSupportWifiSync()){
                sNwkListener = new WifiAPCollectorBase.NetworkListener();
                IntentFilter filter = createIntentFilter(WifiAPCollectorBase.NetworkListener.ACTION_CONFIG_WIFI_NETWORKS_CHANGE,
                        WifiAPCollectorBase.NetworkListener.NETWORK_STATE_CHANGED,
                        WifiAPCollectorBase.NetworkListener.WIFI_STATE_CHANGED);
                context.registerReceiver(sNwkListener, filter);
            }

            IntentFilter dumplog = createIntentFilter("com.samsung.android.gearlog_sm_request");
            // Delivery is limited to senders holding android.permission.DUMP; the null handler
            // runs onReceive on the main thread.
            context.registerReceiver(sLogReceiver = new PMSMLogReceiver(), dumplog, android.Manifest.permission.DUMP, null);

            IntentFilter conn_state = createIntentFilter("com.samsung.android.hostmanager.action.REQUEST_GEAR_CONNECTION_STATE");
            // Senders must hold the ACCESS_WEARABLE_STATE permission for GearConnInfoReceiver to
            // be called.
            context.registerReceiver(sGearConnInfoReceiver = new GearConnInfoReceiver(), conn_state,
                    "com.samsung.android.hostmanager.permission.ACCESS_WEARABLE_STATE", null);

            // A second filter for package removal, so each removal reaches both sPkgReceiver and
            // sTuhmReceiver.
            IntentFilter tuhmIntent = createIntentFilter(Intent.ACTION_PACKAGE_REMOVED);
            tuhmIntent.addDataScheme("package");
            context.registerReceiver(sTuhmReceiver = new PackageReceiver(), tuhmIntent);

            // These five actions are exactly the ones solutionreceiver.onReceive dispatches on, so
            // the two lists must change together; no sender permission is required here.
            IntentFilter mGearIntentFilter = new IntentFilter();
            mGearIntentFilter.addAction("kr.co.s1.safeservice.gearmobile.notify");
            mGearIntentFilter.addAction("kr.co.s1.safeservice.gearmobile.response");
            mGearIntentFilter.addAction("kr.co.s1.safeservice.sos.contactlist.request");
            mGearIntentFilter.addAction("kr.co.s1.safeservice.sos.settinginfo.request");
            mGearIntentFilter.addAction("kr.co.s1.safeservice.sos.open.request");

            context.registerReceiver(sSolReceiver = new solutionreceiver(), mGearIntentFilter);

            IntentFilter connInfo = createIntentFilter("com.sec.android.service.connectionmanager.action.CONNECTION_INFO_NOTIFY");
            context.registerReceiver(sConnMgrNotifier = new ConnectionManagerNotifier(), connInfo);

            IntentFilter notiClear = createIntentFilter("com.samsung.android.hostmanager.pm.Clear_Noti_WebStore");
            context.registerReceiver(sNotiClrReceiver = new NotiClearForWebStoreReceiver(), notiClear);

            IntentFilter connectionIntent = createIntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(sPushSrvcReceiver = new PushServiceBroadcastReceiver(), connectionIntent);
        }
    }

    /**
     * IllegalArgumentException, which unregisterReceiver throws for a receiver that is not
     * registered, is printed and skipped per receiver.
     */
    public static void unregisterReceivers(Context context){
        Log.d(TAG, "unregisterReceivers isregistered : " + isregistered);

        if (isregistered) {
            isregistered = false;
            try {
                context.unregisterReceiver(sExternDiscListener);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            try {
                if(CommonUtils.isSupportWifiSync()) {
                    context.unregisterReceiver(sNwkListener);
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            try {
                context.unregisterReceiver(sLogReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            try {
                context.unregisterReceiver(sGearConnInfoReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            try {
                context.unregisterReceiver(sSolReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            try {
                context.unregisterReceiver(sPkgReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            try {
                context.unregisterReceiver(sTuhmReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            try {
                context.unregisterReceiver(sConnMgrNotifier);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            try {
                context.unregisterReceiver(sNotiClrReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            try {
                context.unregisterReceiver(sPushSrvcReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Adds each given action in order; called with no arguments it returns a filter with no
     * actions.
     */
    private static IntentFilter createIntentFilter(String... actions) {
        IntentFilter intentFilter = new IntentFilter();
        for (String action : actions) {
            intentFilter.addAction(action);
        }

        return intentFilter;
    }

    /**
     * Adds each MIME type to the filter in place; a malformed type is logged and skipped while the
     * rest are still added, and the same filter is returned for chaining.
     */
    private static IntentFilter addDataTypes(IntentFilter filter, String... dataTypes) {
        for (String type : dataTypes) {
            try {
                filter.addDataType(type);
            } catch (IntentFilter.MalformedMimeTypeException e) {
                Log.d(TAG, e.getMessage());
            }
        }

        return filter;
    }


}
