/*
 * Sends and receives a broadcast that carries a device address and name under one fixed action
 * string, stamping each outgoing intent with the sender tag "CM". The static sender and the
 * receiver share only these constants. The receiver drops intents that carry its own tag. For all
 * others it only logs the data and whether a ConnectionManager instance exists.
 */
package com.samsung.android.hostmanager.connectionmanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.hostmanager.connectionmanager.ConnectionManager;
import com.samsung.android.hostmanager.connectionmanager.util.DLog;

public class ConnectionManagerNotifier extends BroadcastReceiver {
    private static final String TAG = "ConnectionManagerNotifier";

    /**
     * The receiver compares incoming tags against this value to skip its own broadcasts.
     */
    private static final String SENDER_TAG = "CM";
    private static final String ACTION_CONNECTION_INFO_NOTIFY = "com.sec.android.service.connectionmanager.action.CONNECTION_INFO_NOTIFY";
    private static final String EXTRA_SENDER_TAG = "com.sec.android.service.connectionmanager.extra.SENDER_TAG";
    private static final String EXTRA_ADDRESS = "com.sec.android.service.connectionmanager.extra.ADDRESS";
    private static final String EXTRA_NAME = "com.sec.android.service.connectionmanager.extra.NAME";

    /**
     * Returns false only when context is null. Otherwise it builds the intent with sender tag,
     * address and name, logs them, broadcasts it and returns true. A null address or name goes in
     * as a null extra.
     */
    public static boolean notifyConnectionDeviceInfo(Context context, String deviceAddress, String deviceName) {

        if (context == null) {
            return false;
        }

        Intent intent = new Intent(ACTION_CONNECTION_INFO_NOTIFY);
        intent.putExtra(EXTRA_SENDER_TAG, SENDER_TAG);
        intent.putExtra(EXTRA_ADDRESS, deviceAddress);
        intent.putExtra(EXTRA_NAME, deviceName);
        DLog.d_service(TAG, "notify the device info : " + deviceAddress + "(" + deviceName + ")");
        context.sendBroadcast(intent);

        return true;
    }

    /**
     * Acts only on the connection-info action. A missing action, or a tag equal to "CM", ends the
     * call with nothing logged. A null tag does not match, so such an intent is logged with the
     * sender shown as "null".
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if (action != null && action.equals(ACTION_CONNECTION_INFO_NOTIFY)) {

            String senderTag = intent.getStringExtra(EXTRA_SENDER_TAG);

            // Ignore notifications sent by this component itself
            if (("" + SENDER_TAG).equals(senderTag)) {
                return;
            }

            DLog.d_service(TAG, "Receive the ACTION_CM_NOTIFY from " + senderTag + " : "
                    + intent.getStringExtra(EXTRA_ADDRESS) + "(" + intent.getStringExtra(EXTRA_NAME) + ")");

            // The instance check only selects the log level, warning when the instance is absent
            // and verbose when it is present. No data is passed on in either case.
            if (ConnectionManager.getInstance() == null) {
                DLog.w_service(TAG, "Connection Manager is not running..");
            } else {
                DLog.v_service(TAG, "Connection Manager is running..");
            }
        }
    }

}
