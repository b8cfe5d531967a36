/*
 * Answers a connection-state request broadcast with a reply built from the device registry. The
 * connected device id of type "Gear" is looked up first; if there is one, the registry is queried
 * by that id, otherwise the last-launched device is used. The reply starts as a disconnection-info
 * intent with a fixed package name, and the first registry row, when present, fills in the extras
 * and switches the action to connection info if that device is connected.
 */
package com.samsung.android.hostmanager.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.uhm.framework.appregistry.RegistryDbManagerWithProvider;
import com.samsung.android.uhm.framework.appregistry.data.DeviceRegistryData;

import java.util.List;

public class GearConnInfoReceiver extends BroadcastReceiver {
    private static final String TAG = GearConnInfoReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A switch on a String throws NullPointerException for a null action; any other action is
        // ignored.
        switch (action) {
            case "com.samsung.android.hostmanager.action.REQUEST_GEAR_CONNECTION_STATE":
                responseForRequestGearConnectionState(context);
                Log.d(TAG, "send broadcast for action : " + action);
                break;
            default:
                break;
        }
    }

    /* Send the latest connection info, intent : GEAR DISCONNECTION (or CONNECTION when connected)
       extra : packagename, connected_wearable_name, connectiontype */
    private void responseForRequestGearConnectionState(Context context) {

        RegistryDbManagerWithProvider regiProv = new RegistryDbManagerWithProvider();
        List<DeviceRegistryData> dataArray = null;
        Intent discInfoIntent = null;
        // An empty or null id selects the last-launched-device query instead of the per-device
        // query.
        String mDeviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        discInfoIntent = new Intent("com.samsung.android.hostmanager.action.RESPONSE_GEAR_DISCONNECTION_INFO");
        // This default package name survives only when the registry returns no rows, because
        // setIntentFromUhmDB overwrites it.
        discInfoIntent.putExtra("wearable_package_name", "com.samsung.android.gearfit2plugin");
        if (!TextUtils.isEmpty(mDeviceId)) {
            dataArray = regiProv.queryDevicebyDeviceIdRegistryData(mDeviceId, context);
        } else {
            dataArray = regiProv.queryLastLaunchDeviceRegistryData(context);
        }
        // The query result must be non-null; an empty list sends the disconnection action with
        // only the default package extra.
        if (!dataArray.isEmpty()) {
            setIntentFromUhmDB(discInfoIntent, dataArray);
        }

        BroadcastHelper.sendBroadcast(context, discInfoIntent);
    }


    private void setIntentFromUhmDB(Intent intent, List<DeviceRegistryData> dataArray) {
        // Only the first row is used, even if the query returns several.
        DeviceRegistryData ddata = dataArray.get(0);
        int connType = -1;
        // isConnected 2 means connected; connection type 2 is SCS, 1 is otherwise
        if (ddata.isConnected == 2) {
            // Example: isConnected 2 with an SCS link gives connType 2 and the extra "btid#2";
            // when isConnected is not 2, connType stays -1, giving "btid#-1", and the action stays
            // disconnection info.
            connType = SAPHolder.isSCSConnection(ddata.deviceBtID) ? 2 : 1;
            intent.setAction("com.samsung.android.hostmanager.action.RESPONSE_GEAR_CONNECTION_INFO");
        }
        intent.putExtra("wearable_connect_type", ddata.deviceBtID + "#" + connType);
        intent.putExtra("wearable_package_name", ddata.packagename);
        intent.putExtra("connected_wearable_device_name", ddata.deviceModelName);
        intent.putExtra("wearable_device_name", ddata.deviceName);
    }
}
