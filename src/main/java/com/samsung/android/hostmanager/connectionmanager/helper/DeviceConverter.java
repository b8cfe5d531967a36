/*
 * Converts between Bluetooth address strings, BluetoothDevice objects and Bundles that carry a
 * device's address, name, bond state and the device itself. getBluetoothDevice checks an address
 * against the default adapter. The String overload of convertToItemBundle resolves the address
 * through it and then builds the bundle. convertToBluetoothDevice goes the other way: it prefers
 * the parcelled device and falls back to the stored address. Failures return null rather than
 * throwing.
 */
package com.samsung.android.hostmanager.connectionmanager.helper;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;

import com.samsung.android.hostmanager.connectionmanager.iface.message.CMKey;
import com.samsung.android.hostmanager.connectionmanager.util.DLog;

public class DeviceConverter {

    private static final String TAG = "WifiP2pHandler";

    public static BluetoothDevice getBluetoothDevice(String address) {
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if(btAdapter == null) {
            DLog.w_service(TAG, "Bluetooth adapter is null");
            return null;
        }

        // checkBluetoothAddress accepts only the upper-case colon form such as
        // "00:11:22:AA:BB:CC". A lower-case address is rejected and yields null here.
        if(address != null && BluetoothAdapter.checkBluetoothAddress(address)) {
            return btAdapter.getRemoteDevice(address);
        } else {
            DLog.w_service(TAG, "Address is not correctly");
            return null;
        }
    }

    public static Bundle convertToItemBundle(final BluetoothDevice device) {
        if (device == null) {
            DLog.w_service(TAG, "device is null");
            return null;
        }

        Bundle data = new Bundle();

        data.putString(CMKey.BUNDLE_STRING_ADDRESS, device.getAddress());
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter or Bluetooth off, the device is not asked for its name or bond state,
        // and the else branch fills in an empty name and "NONE".
        boolean isBtOn = btAdapter != null ? btAdapter.isEnabled() : false;

        // If getName or getBondState throws, the exception is logged and the bundle is still
        // returned with address, link feature and device, but possibly without name or bond-state
        // keys. A bond state outside the three listed constants also leaves the bond-state key
        // unset.
        try {
            if(isBtOn){
                data.putString(CMKey.BUNDLE_STRING_NAME, device.getName());
                int bondState = device.getBondState();

                switch (bondState) {
                    case BluetoothDevice.BOND_NONE:  data.putString(CMKey.BUNDLE_STRING_BONDSTATE, "NONE");        break;
                    case BluetoothDevice.BOND_BONDING: data.putString(CMKey.BUNDLE_STRING_BONDSTATE, "BONDING");  break;
                    case BluetoothDevice.BOND_BONDED: data.putString(CMKey.BUNDLE_STRING_BONDSTATE, "BONDED");    break;
                }
            } else {
                data.putString(CMKey.BUNDLE_STRING_NAME, "");
                data.putString(CMKey.BUNDLE_STRING_BONDSTATE, "NONE");
            }
        } catch(Exception e) {
            DLog.w_service(TAG, "convertToItemBundle() - " + e.getMessage());
        }

        // The link-feature key is always present, with a null value.
        data.putString(CMKey.BUNDLE_STRING_LINKFEATURE, null);
        data.putParcelable(CMKey.BUNDLE_PARCELABLE_BLUETOOTHDEVICE, device);

        return data;
    }

    public static Bundle convertToItemBundle(final String address) {
        BluetoothDevice device = getBluetoothDevice(address);
        if(device == null) {
            DLog.w_service(TAG, "device is null");
            return null;
        }
        return convertToItemBundle(device);
    }

    public static BluetoothDevice convertToBluetoothDevice(Bundle deviceBundle) {
        if (deviceBundle == null)
            return null;

        BluetoothDevice device = deviceBundle.getParcelable(CMKey.BUNDLE_PARCELABLE_BLUETOOTHDEVICE);
        if(device != null)
            return device;

        // A bundle without an address key gives getString null, which getBluetoothDevice rejects,
        // so the result is null.
        return getBluetoothDevice(deviceBundle.getString(CMKey.BUNDLE_STRING_ADDRESS));
    }
}
