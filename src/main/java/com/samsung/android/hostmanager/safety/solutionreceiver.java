/*
 * Relays a set of safety-service broadcasts as internal host-manager broadcasts sent through
 * BroadcastHelper. The notify and response actions both turn the integer extra Parameter1 into one
 * of four show/enable actions, and the three request actions each map to one fixed internal
 * action. A static map from device id to IP address is shared by all instances, and getDeviceId
 * searches it in reverse, from address to id.
 */
package com.samsung.android.hostmanager.safety;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.samsung.android.hostmanager.broadcast.BroadcastHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class solutionreceiver extends BroadcastReceiver {

    private static String TAG = solutionreceiver.class.getSimpleName();

    public static final String SOS_S1_SERVICE_AVAILABLE = "sos_s1_service_available";

    /* deviceId to ip address map */
    private static HashMap<String, String> mDeviceIdIpMap = null;

    /**
     * Dispatch is by case-insensitive equality on the action string, so an unrecognised action
     * sends nothing.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "solutionreceiver :: onReceive");

        String action = intent.getAction();
        Log.d(TAG, "action : " + action);

        // An intent without an action returns here, because calling equalsIgnoreCase on a null
        // action would throw.
        if (null == action) {
            return;
        }

        if (action.equalsIgnoreCase("kr.co.s1.safeservice.gearmobile.notify")) {

            // A missing Parameter1 key defaults to 0 and so behaves like an explicit 0, sending
            // SHOW_S1_SERVICE_STOP; values other than 0 to 3 send nothing.
            int notifyParameter = intent.getExtras().getInt("Parameter1", 0);

            // Mapping is 1 to show start, 0 to show stop, 2 to enable stop and 3 to enable start;
            // for example Parameter1 = 2 sends UHM.ACTION_ENABLE_S1_SERVICE_STOP.
            if (notifyParameter == 1) {
                Intent sendIntent = new Intent("UHM.ACTION_SHOW_S1_SERVICE_START");
                BroadcastHelper.sendBroadcast(context, sendIntent);
            } else if (notifyParameter == 0) {
                Intent sendIntent = new Intent("UHM.ACTION_SHOW_S1_SERVICE_STOP");
                BroadcastHelper.sendBroadcast(context, sendIntent);
            } else if (notifyParameter == 2) {
                Intent sendIntent = new Intent("UHM.ACTION_ENABLE_S1_SERVICE_STOP");
                BroadcastHelper.sendBroadcast(context, sendIntent);
            } else if (notifyParameter == 3) {
                Intent sendIntent = new Intent("UHM.ACTION_ENABLE_S1_SERVICE_START");
                BroadcastHelper.sendBroadcast(context, sendIntent);
            }
        } else if (action.equalsIgnoreCase("kr.co.s1.safeservice.gearmobile.response")) {

            // Uses the same four-way mapping as the notify branch, so changing one without the
            // other makes the two actions behave differently.
            int responseParameter = intent.getExtras().getInt("Parameter1", 0);

            if (responseParameter == 1) {
                Intent sendIntent = new Intent("UHM.ACTION_SHOW_S1_SERVICE_START");
                BroadcastHelper.sendBroadcast(context, sendIntent);
            } else if (responseParameter == 0) {
                Intent sendIntent = new Intent("UHM.ACTION_SHOW_S1_SERVICE_STOP");
                BroadcastHelper.sendBroadcast(context, sendIntent);
            } else if (responseParameter == 2) {
                Intent sendIntent = new Intent("UHM.ACTION_ENABLE_S1_SERVICE_STOP");
                BroadcastHelper.sendBroadcast(context, sendIntent);
            } else if (responseParameter == 3) {
                Intent sendIntent = new Intent("UHM.ACTION_ENABLE_S1_SERVICE_START");
                BroadcastHelper.sendBroadcast(context, sendIntent);
            }
        } else if (action.equalsIgnoreCase("kr.co.s1.safeservice.sos.contactlist.request")) {
            // No extras from the incoming intent are copied into the relayed broadcast.
            Intent sendIntent = new Intent("UHM.ACTION_SEND_S1_CONTACT_INFO");
            BroadcastHelper.sendBroadcast(context, sendIntent);
        } else if (action.equalsIgnoreCase("kr.co.s1.safeservice.sos.settinginfo.request")) {
            Intent sendIntent = new Intent("UHM.ACTION_SEND_S1_SETTING_INFO");
            BroadcastHelper.sendBroadcast(context, sendIntent);
        } else if (action.equalsIgnoreCase("kr.co.s1.safeservice.sos.open.request")) {
            Intent sendIntent = new Intent("UHM.ACTION_SHOW_SOS_PAGE");
            BroadcastHelper.sendBroadcast(context, sendIntent);
        }

    }

    /**
     * @param ip_address
     * @return deviceId
     */
    public String getDeviceId(String ip_address) {
        // Lazy creation means a lookup before anything is stored returns null instead of throwing.
        if (mDeviceIdIpMap == null) {
            mDeviceIdIpMap = new HashMap<String, String>();
        }
        Set<String> mDeviceIdIpMapSetData = mDeviceIdIpMap.keySet();
        Iterator<String> mapKeyIterator = mDeviceIdIpMapSetData.iterator();

        // Linear scan comparing each stored address with ip_address ignoring case; if several ids
        // share one address, which id is returned depends on HashMap iteration order. ip_address
        // must be non-null whenever the map has entries.
        while (mapKeyIterator.hasNext()) {
            String keyDeviceId = mapKeyIterator.next();
            if (ip_address.equalsIgnoreCase(mDeviceIdIpMap.get(keyDeviceId))) {
                return keyDeviceId;
            }
        }
        // Reached when the map is empty or no stored address matches.
        return null;
    }

}
