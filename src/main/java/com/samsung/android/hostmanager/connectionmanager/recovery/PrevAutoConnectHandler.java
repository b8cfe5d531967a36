/*
 * Decides, from auto-connect step bundles for a wearable, whether to ask the ConnectionManager to
 * connect the SCS service. sendCommandMessage reads the step name and routes ACL disconnections to
 * checkLowLevelDisconnection and adapter state changes to processBluetoothStateChange; the other
 * named steps are only logged. A BR/EDR disconnection must pass checks on the device set, the
 * disconnection reason, the adapter state, the connected address and the bond state before
 * connectSCS is reached. An adapter turning off goes straight to the SCS preference test. Both
 * paths connect only when the device has an SCS preference and SCS is neither connected nor
 * connecting.
 */
package com.samsung.android.hostmanager.connectionmanager.recovery;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;

import com.samsung.android.app.watchmanager.plugin.libfactory.bluetooth.BluetoothDeviceFactory;
import com.samsung.android.hostmanager.connectionmanager.ConnectionManager;
import com.samsung.android.hostmanager.connectionmanager.Event;
import com.samsung.android.hostmanager.connectionmanager.helper.DeviceConverter;
import com.samsung.android.hostmanager.connectionmanager.iface.message.CMCommand;
import com.samsung.android.hostmanager.connectionmanager.iface.message.CMKey;
import com.samsung.android.hostmanager.connectionmanager.util.DLog;

public class PrevAutoConnectHandler extends RecoveryHandler{

    private static final String TAG = "PrevAutoConnectHandler";

    /**
     * Volatile so that the double-checked creation in getInstance hands other threads a fully
     * built object.
     */
    private static volatile PrevAutoConnectHandler pInstance = null;
    /**
     * Lock held only while the instance is being created.
     */
    private static Object mLocker = new Object();

    private PrevAutoConnectHandler(ConnectionManager connectionManager) {
        // May be null on hardware without Bluetooth; construction still succeeds, and
        // checkAutoConnectStateBREDR then stops at its adapter test.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.mConnectionManager = connectionManager;
        this.mContext = connectionManager.getApplicationContext();

        if(mBluetoothAdapter == null) {
            DLog.w_service(TAG, "Sorry! Bluetooth is not supported in this device");
        }
    }

    public static PrevAutoConnectHandler getInstance(ConnectionManager connectionManager) {
        if (connectionManager == null){
            DLog.w_service(TAG, "PrevAutoConnectHandler - Sorry! ConnectionManager instance is null!!");
            return null;
        }

        // The first ConnectionManager given is the one kept; later arguments are ignored until
        // close clears the instance.
        if (pInstance == null) {
            synchronized (mLocker) {
                if (pInstance == null) {
                    pInstance = new PrevAutoConnectHandler(connectionManager);
                }
            }
        }
        return pInstance;
    }

    private void checkLowLevelDisconnection(BluetoothDevice wearableDevice, int reason, int linkType) {

        if(wearableDevice == null) {
            DLog.w_service(TAG, "Device is NULL");
            return;
        }
        DLog.d_service(TAG, "ACTION_ACL_DISCONNECTED, reason is " + reason + " linktype is " + linkType);

        // A link type other than 1 or 2, such as the 0 that a missing bundle extra gives, passes
        // this test but matches nothing below, so no action is taken.
        if(2 == linkType) { // LE
            DLog.w_service(TAG, "nothing to do with LE");
            return;
        }

        // Addresses for which getDeviceSet returns null are dropped before any reconnection logic
        // runs.
        if(getDeviceSet(wearableDevice.getAddress()) == null) {
            DLog.w_service(TAG, "checkLowLevelDisconnection : deviceSet is null");
            return;
        }

        if(1 == linkType) { // BR/EDR
            checkAutoConnectStateBREDR(reason, wearableDevice);
        }
    }

    private void checkAutoConnectStateBREDR(int reason, BluetoothDevice wearableDevice) {
        DLog.d_service(TAG, "checkAutoConnectStateBREDR");
        if (wearableDevice == null) {
            DLog.w_service(TAG, "device is null ");
            return;
        }
        boolean isConnectedDeviceAddr = mWearableState.isConnectedDeviceAddr(wearableDevice.getAddress());
        boolean isScsPreference = mWearableState.isScsPreference(wearableDevice.getAddress());

        // Bond removal or an authentication failure ends handling. A local disconnection goes on
        // only for the connected address, and any other reason falls through to the shared checks.
        switch (reason) {
            case AUTH_FAIL:
            case USER_REMOVED_BOND:
                DLog.w_service(TAG, "USER_REMOVED_BOND or AUTH_FAIL - Do nothing");
                return;

            case LOCAL_USER_DISCONNECTION:
                if(!isConnectedDeviceAddr) {
                    DLog.k_service(TAG, "BR/EDR link Local Disconnect & HM requested.");
                    return;
                }
                break;
        }

        // Reconnection needs the adapter fully on; a null adapter or any other state, including
        // turning on, stops here.
        if (mBluetoothAdapter == null
                || BluetoothAdapter.STATE_ON != mBluetoothAdapter.getState()) {
            DLog.w_service(TAG, "Bluetooth OFF state or object is null ");
            return ;
        }
        else {
            // This test applies to every reason that got this far, so only the connected address
            // moves on.
            if(!isConnectedDeviceAddr) {
                DLog.d_service(TAG, "BR/EDR link Local Disconnect & HM requested.");
                return;
            }

            try {
                if(BluetoothDevice.BOND_BONDED !=
                        wearableDevice.getBondState()) {
                    DLog.w_service(TAG, "it is not BONDED device.");
                    return;
                }
            } catch (Exception e) {
                DLog.w_service(TAG, "checkAutoConnectStateBREDR() - " +e.getMessage());
            }
        }

        /**
         * when SCS service connect only if this device have scs preference
         */
        if(isScsPreference && !isEnableSCSServiceState(wearableDevice)) {
            // Reached only for a device with an SCS preference whose SCS service is neither
            // connected nor connecting, so no second connect is asked for while one is under way.
            DLog.d_service(TAG, "SCS is also AC condition. do it");
            connectSCS(wearableDevice);
        } else {
            DLog.w_service(TAG, "Don't connect for SCS");
        }
    }

    private void processBluetoothStateChange(BluetoothDevice wearableDevice, int toState) {
        /**
         * we don't need to think about STATE_TURNING_ON/OFF
         */
        if(BluetoothAdapter.STATE_OFF == toState) {
            // Unlike the disconnection path, this one has no adapter-on, bond or connected-address
            // check; a null device just returns.
            DLog.d_service(TAG, "this BT STATE_OFF is not the Routine by BT recovery logic");
            if (wearableDevice == null) {
                return;
            }

            DLog.v_service(TAG, "go to the SCS connection logic");
            if (mWearableState.isScsPreference(wearableDevice.getAddress()) == true) {
                DLog.d_service(TAG, "SCS preference is true. try to Connect SCS for device  " + wearableDevice.getAddress());
                if (isEnableSCSServiceState(wearableDevice)) {
                    DLog.d_service(TAG, "SCS is in enabling state already.   " + wearableDevice.getAddress());
                } else {
                    connectSCS(wearableDevice);
                }
            } else {
                DLog.d_service(TAG, "SCS preference is false. Dont Connect SCS for device  " + wearableDevice.getAddress());
            }
        } else if(BluetoothAdapter.STATE_ON == toState) {
            DLog.d_service(TAG, "change BlueTooth State(STATE-ON), nothing to do ");
        }
    }

    private void connectSCS(BluetoothDevice wearableDevice) {
        if(wearableDevice == null) {
            DLog.w_service(TAG, "connect SCS device is null");
            return;
        }
        // The bundle carries the device converted by DeviceConverter and the SCS service type by
        // its enum name, sent to the ConnectionManager as a CMD_CONNECT request.
        Bundle connectBundle = new Bundle();
        connectBundle.putParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE, DeviceConverter.convertToItemBundle(wearableDevice));
        connectBundle.putString(CMKey.BUNDLE_CMKEY_STRING_SERVICETYPE, Event.ServiceType.SCS.name());
        DLog.d_service(TAG, "connection with " + "SCS");
        mConnectionManager.requestCommand(CMCommand.CMD_CONNECT, connectBundle);
    }

    private boolean isEnableSCSServiceState(BluetoothDevice wearableDevice) {
        Event.ServiceState serviceState = mWearableState.getServiceState(wearableDevice, Event.ServiceType.SCS);
        // Any state other than CONNECTED or CONNECTING counts as not enabled, which lets the
        // callers start a new SCS connect.
        if((serviceState.equals(Event.ServiceState.CONNECTED)) ||
                (serviceState.equals(Event.ServiceState.CONNECTING))) {
            DLog.d_service(TAG, "SCS Service State is " + serviceState);
            return true;
        }
        return false;
    }

    @Override
    public void sendCommandMessage(BluetoothDevice wearableDevice, Bundle step) {
        DLog.v_service(TAG, "enter sendCommandMessage working method");

        String stepName = step.getString(CMKey.AUTO_CONNECTION_STRING_STEP);
        // Step names are compared exactly. REQUEST_RECOVERY, HFP_CONNECTION_FAIL,
        // STOP_AUTO_CONNECTION and RESTART_AUTO_CONNECT only log, and an unknown name logs that it
        // is not supported.
        if (stepName.equals("ACTION_ACL_DISCONNECTED")) {
            DLog.d_service(TAG, "sendCommandMessage: CMD_AUTO_CONNECT : ACTION_ACL_DISCONNECTED");
            // Reason and link type are read under extra names supplied by BluetoothDeviceFactory;
            // Bundle.getInt gives 0 for a missing key.
            checkLowLevelDisconnection(wearableDevice, step.getInt(BluetoothDeviceFactory.get().getExtraDisconnectionReason()), step.getInt(BluetoothDeviceFactory.get().getExtraLinkType()));
        } else if (stepName.equals("ACTION_STATE_CHANGED")) {
            DLog.d_service(TAG, "sendCommandMessage: CMD_AUTO_CONNECT : ACTION_STATE_CHANGED");
            // A missing state key reads as 0, which is neither STATE_OFF nor STATE_ON, so nothing
            // happens.
            processBluetoothStateChange(wearableDevice, step.getInt(CMKey.BUNDLE_CMKEY_INT_BLUETOOTHADAPTER_STATE));
        } else if (stepName.equals("REQUEST_RECOVERY")) {
            DLog.d_service(TAG, "sendCommandMessage: CMD_AUTO_CONNECT : REQUEST_RECOVERY");
            DLog.v_service(TAG, "sendCommandMessage: recovery is finish");
        } else if (stepName.equals("HFP_CONNECTION_FAIL")) {
            DLog.d_service(TAG, "sendCommandMessage: CMD_AUTO_CONNECT : HFP connection fail (connecting -> disconnected");
            DLog.v_service(TAG, "sendCommandMessage: recovery is finish");
        } else if (stepName.equals("STOP_AUTO_CONNECTION")) {
            DLog.d_service(TAG, "sendCommandMessage: CMD_AUTO_CONNECT : STOP_AUTO_CONNECTION");
        } else if (stepName.equals("RESTART_AUTO_CONNECT")) {
            DLog.d_service(TAG, "sendCommandMessage: CMD_AUTO_CONNECT : RESTART_AUTO_CONNECT");
        } else {
            DLog.d_service(TAG, "sendCommandMessage: AutoConnection is not working..this state is not Support");
        }
    }

    @Override
    public void close() {
        // Clearing the static reference makes the next getInstance build a new handler with
        // whatever ConnectionManager it is given then.
        PrevAutoConnectHandler.pInstance = null;
    }
}
