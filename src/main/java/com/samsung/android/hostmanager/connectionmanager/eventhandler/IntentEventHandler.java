/*
 * Receives Bluetooth, connectivity and wear-setting broadcasts and turns most of them into
 * controller events. getIntentFilter and getDiscoveryIntentFilter list the broadcasts to listen
 * for, and sendMessage queues a Message whose obj is the Intent. mIntentHandler then matches the
 * action string and calls one handler method per action. Most handlers copy the device and its
 * state into a Bundle and pass it, with a target key (CONNECTION, SERVICE or DISCOVERY), a command
 * and the original Intent, to the inherited notifyEvent. The ACL-disconnect handler keeps state
 * between calls in IS_FIRST_CONN_FAILED, and the LE-disconnect and wear-setting paths depend on
 * the inherited mWearableState.
 */
package com.samsung.android.hostmanager.connectionmanager.eventhandler;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.samsung.android.app.watchmanager.plugin.libfactory.bluetooth.BluetoothDeviceFactory;
import com.samsung.android.hostmanager.connectionmanager.Event;
import com.samsung.android.hostmanager.connectionmanager.helper.DeviceConverter;
import com.samsung.android.hostmanager.connectionmanager.iface.message.CMCommand;
import com.samsung.android.hostmanager.connectionmanager.iface.message.CMKey;
import com.samsung.android.hostmanager.connectionmanager.util.DLog;
import com.samsung.android.hostmanager.constant.GlobalConst;
import com.samsung.android.hostmanager.utils.CommonUtils;

public class IntentEventHandler extends BaseEventHandler {

    private static String  TAG = "IntentEventHandler";
    private static final String MSG_WAIT_FOR_CM_GATTSERVICE_BINDING = "com.sec.android.service.connectionmanager.action.MSG_WAIT_FOR_CM_GATTSERVICE_BINDING";
    private static final String MSG_SET_MANUAL_AUTO_LOCK_RSSI = "com.sec.android.service.connectionmanager.action.MSG_SET_MANUAL_AUTO_LOCK_RSSI";
    private static final String MSG_SET_AUTO_SWITCH_STATUS = "com.sec.android.service.connectionmanager.action.MSG_SET_AUTO_SWITCH_STATUS";
    /**
     * Link-type value, read from the ACL-disconnect extra, that marks an LE link; any other value
     * skips both the LE device conversion and the repeat-failure filter.
     */
    private static final int LE_TYPE = 0x2;
	/**
	 * Disconnection reason that, together with LE_TYPE, turns on the repeat filter in
	 * bluetoothDeviceActionAclDisconnected.
	 */
	private static final int CONN_FAILED_TO_BE_EASTABLISHED = 62;
	/**
	 * Stays true until an LE disconnect with reason CONN_FAILED_TO_BE_EASTABLISHED has been
	 * forwarded. It is one flag for all devices, not one per device, and any other forwarded ACL
	 * disconnect sets it back to true.
	 */
	private boolean IS_FIRST_CONN_FAILED = true;

    public IntentEventHandler() {
        DLog.d_service(TAG, "initialize");
    }

    /**
     * Main broadcast set. It includes ACTION_SHUTDOWN, which has no branch in handleMessage, so
     * those intents are dropped without any event. Scan actions are kept in
     * getDiscoveryIntentFilter instead.
     */
    public IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(Intent.ACTION_SHUTDOWN);
        intentFilter.addAction(MSG_SET_MANUAL_AUTO_LOCK_RSSI);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(GlobalConst.ACTION_GEAR_WEAR_ONOFF_SETTING_UPDATE);
        intentFilter.addAction(MSG_SET_AUTO_SWITCH_STATUS);
        return intentFilter;
    }

    /**
     * Filter for scan results and the end of a scan; intents that match it are reported to the
     * DISCOVERY target.
     */
    public IntentFilter getDiscoveryIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        return intentFilter;
    }

    /**
     * Only queues msg; the handling runs later on the looper thread of mIntentHandler, not in the
     * caller. msg.obj must hold the Intent.
     */
    public void sendMessage(Message msg) {
        if (mIntentHandler == null) {
            DLog.w_service(TAG, "sendMessage - mIntentHandler is null!!");
            return;
        }
        mIntentHandler.sendMessage(msg);
    }

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * constructs this object; constructing on a thread without a Looper throws.
     */
    private final Handler mIntentHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            DLog.v_service(TAG, "EventHandler : Received intent");

            // The cast expects obj to be an Intent or null; any other type throws
            // ClassCastException.
            Intent intent = (Intent) msg.obj;
            if (intent == null) {
                DLog.w_service(TAG, "Intent is null");
                return;
            }
            String action = intent.getAction();

            if (action == null) {
                DLog.w_service(TAG, "Intent action is null");
                return;
            }
            // Exact-match chain on the action; an action with no branch falls through and is
            // ignored. ACTION_UUID, BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED and
            // MSG_WAIT_FOR_CM_GATTSERVICE_BINDING have branches here but are in neither filter of
            // this class.
            if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                bluetoothDeviceActionAclConnected(intent);
            } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                bluetoothDeviceActionAclDisconnected(intent);
            } else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                bluetoothDeviceActionBondStateChanged(intent);
            } else if (action.equals(BluetoothDevice.ACTION_UUID)) {
                bluetoothDeviceActionUuid(intent);
            } else if (action.equals(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)) {
                bluetoothAdapterActionConnectionStateChanged(intent);
            } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                bluetoothAdapterActionStateChanged(intent);
            } else if (action.equals(MSG_WAIT_FOR_CM_GATTSERVICE_BINDING)) {
                msgWaitForGattserviceBinding(intent);
            } else if (action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
                bluetoothHeadsetActionConnectionStateChanged(intent);
            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                networkConnectivityActionChanged(intent);
            } else if (action.equals(MSG_SET_MANUAL_AUTO_LOCK_RSSI)) {
                processSetAutoLockRSSIEvent(intent);
            } else if (action.equals(MSG_SET_AUTO_SWITCH_STATUS)) {
                processSetAutoSwtichStatus(intent);
            } else if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                bluetoothDeviceActionFound(intent);
            }  else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                bluetoothDeviceActionDiscoveryFinished(intent);
            } else if (action.equals(GlobalConst.ACTION_GEAR_WEAR_ONOFF_SETTING_UPDATE)) {
                updateGearWearingState(intent);
            }
        }
    };

    /**
     * Reports HFP profile changes to the SERVICE target, with the previous and new states given as
     * ServiceState names.
     */
    private void bluetoothHeadsetActionConnectionStateChanged(Intent intent) {
        DLog.v_service(TAG, "[INTENT] action : BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED");

        Bundle data = new Bundle();

        BluetoothDevice src = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		if (src == null) {
            DLog.w_service(TAG, "bluetoothHeadsetActionConnectionStateChanged: BluetoothDevice is null");
            return;
        }

        // Both extras default to STATE_DISCONNECTED, so an intent without them is reported as
        // DISCONNECTED to DISCONNECTED.
        int prevState = intent.getIntExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, BluetoothProfile.STATE_DISCONNECTED);
        int newState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
        data.putParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE, DeviceConverter.convertToItemBundle(src));
        data.putString(CMKey.BUNDLE_CMKEY_STRING_SERVICETYPE, Event.ServiceType.HFP.name());
        data.putString(CMKey.BUNDLE_CMKEY_STRING_PREVIOUS_SERVICESTATE, getConnectionState(prevState));
        data.putString(CMKey.BUNDLE_CMKEY_STRING_SERVICESTATE, getConnectionState(newState));

        DLog.d_service(TAG, "[INTENT] BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED : " + src.getAddress() + ", "
                + getConnectionState(newState));
        notifyEvent(CMKey.SERVICE, CMCommand.EVENT_SERVICE_STATE_CHANGED, data, intent);
    }


    /**
     * Looks up the alias of the device at this address through the BluetoothDeviceFactory plugin.
     * It returns null before getRemoteDevice is reached when there is no adapter or Bluetooth is
     * off. A malformed address makes getRemoteDevice throw IllegalArgumentException.
     */
    private String getConnectedBTAliasName(String address) {
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();

        if (btAdapter == null || !btAdapter.isEnabled()) {
            return null;
        }
        BluetoothDevice btDevice = btAdapter.getRemoteDevice(address);

        return BluetoothDeviceFactory.get().getAliasName(btDevice);
    }

    private void msgWaitForGattserviceBinding(Intent intent) {
        DLog.d_service(TAG, "[INTENT] action : " + "MSG_WAIT_FOR_CM_GATTSERVICE_BINDING");
        // No Bundle is built, so the receiver gets only the Intent.
        notifyEvent(CMKey.CONNECTION, CMCommand.EVENT_MSG_WAIT_FOR_CM_GATTSERVICE_BINDING, null, intent);
    }

    private void processSetAutoLockRSSIEvent(Intent intent) {

        // only handled on eng builds
        if (CommonUtils.isEngBuild()) {
            DLog.v_service(TAG, "[INTETN] action : MSG_SET_MANUAL_AUTO_LOCK_RSSI");
            notifyEvent(CMKey.SERVICE, CMCommand.MSG_SET_MANUAL_AUTO_LOCK_RSSI, null, intent);
        }
    }

    private void processSetAutoSwtichStatus(Intent intent) {
        DLog.v_service(TAG, "[INTENT] action :" + "MSG_SET_AUTO_SWITCH_STATUS");
        notifyEvent(CMKey.SERVICE, CMCommand.MSG_SET_AUTO_SWITCH_STATUS, null, intent);
    }

    /**
     * The adapter state is not copied into a Bundle; anything a receiver needs has to be read from
     * the forwarded Intent.
     */
    private void bluetoothAdapterActionStateChanged(Intent intent) {
        DLog.d_service(TAG, "[INTENT] action : " + "BluetoothAdapter.ACTION_STATE_CHANGED");
        notifyEvent(CMKey.CONNECTION, CMCommand.EVENT_BTADAPTER_ACTION_STATE_CHANGED, null, intent);
    }

    /**
     * Forwarded to CONNECTION like the adapter events, with no Bundle.
     */
    private void networkConnectivityActionChanged(Intent intent) {
        DLog.v_service(TAG, "[INTENT] action : " + "ConnectivityManager.CONNECTIVITY_ACTION");
        notifyEvent(CMKey.CONNECTION, CMCommand.EVENT_CONNECTIVITY_ACTION_STATE_CHANGED, null,
                intent);
    }

    private void bluetoothAdapterActionConnectionStateChanged(Intent intent) {
        DLog.d_service(TAG, "[INTENT] action : " + "BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED");
        notifyEvent(CMKey.CONNECTION, CMCommand.EVENT_BTADAPTER_ACTION_CONNECTION_STATE_CHANGED, null, intent);
    }

    private void bluetoothDeviceActionBondStateChanged(Intent intent) {
        DLog.v_service(TAG, "[INTENT] action : " + "BluetoothDevice.ACTION_BOND_STATE_CHANGED");

        Bundle data = new Bundle();

        // A missing extra gives BluetoothDevice.ERROR. That value matches no case below, so the
        // event is still sent, but the Bundle has no BONDSTATE entry.
        int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
        BluetoothDevice btDevice = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		if (btDevice == null) {
            DLog.w_service(TAG, "bluetoothDeviceActionBondStateChanged: BluetoothDevice is null");
            return;
        }
        // The device goes into the Bundle before the switch, so it is present in every bond-state
        // event, known state or not.
        data.putParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE, DeviceConverter.convertToItemBundle(btDevice));

        switch (bondState) {
        case BluetoothDevice.BOND_NONE:
            DLog.k_service(TAG, "[INTENT] BOND_STATE_CHANGED: BOND_NONE");
            data.putString(CMKey.BUNDLE_CMKEY_STRING_BONDSTATE, "NONE");
            break;
        case BluetoothDevice.BOND_BONDING:
            DLog.k_service(TAG, "[INTENT] BOND_STATE_CHANGED: BOND_BONDING");
            data.putString(CMKey.BUNDLE_CMKEY_STRING_BONDSTATE, "BONDING");
            break;
        case BluetoothDevice.BOND_BONDED:
            DLog.k_service(TAG, "[INTENT] BOND_STATE_CHANGED: BOND_BONDED");
            data.putString(CMKey.BUNDLE_CMKEY_STRING_BONDSTATE, "BONDED");
            break;
        default:
            break;
        }

        notifyEvent(CMKey.CONNECTION, CMCommand.EVENT_BOND_STATE_CHANGED, data,
                intent);
        return;
    }

    private void bluetoothDeviceActionUuid(Intent intent) {
        DLog.v_service(TAG, "[INTENT] action : " + "BluetoothDevice.ACTION_UUID");
        Bundle data = new Bundle();
        // The fetched UUIDs are not copied; only the device goes into the Bundle, and the rest
        // stays in the forwarded Intent.
        BluetoothDevice btDevice = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		if (btDevice == null) {
            DLog.w_service(TAG, " bluetoothDeviceActionUuid: BluetoothDevice is null");
            return;
        }
        data.putParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE, DeviceConverter.convertToItemBundle(btDevice));
        notifyEvent(CMKey.CONNECTION, CMCommand.EVENT_SERVICE_UUID_FETCHED, data, intent);
    }

    private void bluetoothDeviceActionAclDisconnected(Intent intent) {
        DLog.v_service(TAG, "[INTETN] action : " + "BluetoothDevice.ACTION_ACL_DISCONNECTED");
        Bundle data = new Bundle();
        BluetoothDevice btDevice = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		if (btDevice == null) {
            DLog.w_service(TAG, "bluetoothDeviceActionAclDisconnected: BluetoothDevice is null");
            return;
        }
        // Both extras are read under key names that BluetoothDeviceFactory supplies, and both
        // default to 0 when absent, so a missing link type never counts as LE.
        int linkType = intent.getIntExtra(BluetoothDeviceFactory.get().getExtraLinkType(), 0x00);
        int disconReason = intent.getIntExtra(BluetoothDeviceFactory.get().getExtraDisconnectionReason(), 0x00);
        // For an LE link the device is swapped for its BR counterpart before it is reported. If
        // mWearableState says that device is still connected for ServiceType.ALL, the disconnect
        // is dropped. Every LE disconnect is also dropped while mWearableState is null. These
        // early returns leave IS_FIRST_CONN_FAILED unchanged.
        if (linkType == LE_TYPE) {
            if (mWearableState == null) {
                DLog.w_service(TAG, "mWearableState is null");
                return;
            }
            btDevice = mWearableState.convertBRdeviceFromLEdevice(btDevice);

            if (mWearableState.isConnected(btDevice, Event.ServiceType.ALL)) {
                DLog.w_service(TAG, "SAP already connected. ignore this event.");
                return;
            }
        }
        data.putParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE, DeviceConverter.convertToItemBundle(btDevice));
        data.putString(CMKey.BUNDLE_CMKEY_STRING_LINKSTATE, "DISCONNECTED");
        DLog.k_service(TAG, "[INTENT] ACL_DISCONNECTED reason : " + disconReason + ", linktype : " + linkType);

		// only the first LE connection failure in a row is passed on
		if (CONN_FAILED_TO_BE_EASTABLISHED == disconReason && LE_TYPE == linkType) {
			// Example: three LE disconnects in a row with reason 62 forward only the first. A
			// later disconnect with any other reason or link type is forwarded and re-arms the
			// flag, so the next LE disconnect with reason 62 is forwarded again, even for a
			// different device.
			if (!IS_FIRST_CONN_FAILED) {
				DLog.i_service(TAG, "running ACTION_ACL_DISCONNECTED 62,2 filter");
			} else {
				DLog.i_service(TAG, "not running ACTION_ACL_DISCONNECTED 62,2 filter");
				IS_FIRST_CONN_FAILED = false;
				notifyEvent(CMKey.CONNECTION, CMCommand.EVENT_LINK_STATE_CHANGED,
						data, intent);
			}
		} else {
			// Re-arms the filter. Disconnects that are not LE with reason 62 always pass through
			// this branch.
			IS_FIRST_CONN_FAILED = true;
			notifyEvent(CMKey.CONNECTION, CMCommand.EVENT_LINK_STATE_CHANGED,
					data, intent);
		}
    }

    /**
     * Connect events carry no link type and are never filtered, and they do not reset
     * IS_FIRST_CONN_FAILED.
     */
    private void bluetoothDeviceActionAclConnected(Intent intent) {
        DLog.v_service(TAG, "[INTENT] action : " + "BluetoothDevice.ACTION_ACL_CONNECTED");
        Bundle data = new Bundle();

        BluetoothDevice btDevice = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		if (btDevice == null) {
            DLog.w_service(TAG, "BluetoothDevice.ACTION_ACL_CONNECTED: BluetoothDevice is null");
            return;
        }
        DLog.k_service(TAG, "[INTENT] BluetoothDevice.ACTION_ACL_CONNECTED: " + btDevice.getAddress());

        data.putParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE, DeviceConverter.convertToItemBundle(btDevice));
        data.putString(CMKey.BUNDLE_CMKEY_STRING_LINKSTATE, "CONNECTED");

        notifyEvent(CMKey.CONNECTION, CMCommand.EVENT_LINK_STATE_CHANGED, data, intent);
    }

    /**
     * Each found device becomes one EVENT_DEVICE_ADDED on DISCOVERY; a device reported more than
     * once is not de-duplicated here.
     */
    private void bluetoothDeviceActionFound(Intent intent) {
        BluetoothDevice btDevice = (BluetoothDevice)intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		if (btDevice == null) {
            DLog.w_service(TAG, "bluetoothDeviceActionFound : BluetoothDevice is null");
            return;
        }

        Bundle b = new Bundle();
        b.putParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE, DeviceConverter.convertToItemBundle(btDevice));

        notifyEvent(CMKey.DISCOVERY, CMCommand.EVENT_DEVICE_ADDED, b, intent);
    }

    private void bluetoothDeviceActionDiscoveryFinished(Intent intent) {
        DLog.v_service(TAG, "[INTENT] action : " + "BluetoothDevice.ACTION_DISCOVERY_FINISHED");
        // Sends an empty Bundle rather than null, unlike the adapter and connectivity handlers.
        notifyEvent(CMKey.DISCOVERY, CMCommand.EVENT_SCAN_FINISHED, new Bundle(), intent);
    }

    /**
     * Maps BluetoothProfile states to ServiceState names; any value not listed falls back to the
     * initial DISCONNECTED.
     */
    private String getConnectionState(int state) {
        String ret = Event.ServiceState.DISCONNECTED.name();
        switch (state) {
        case BluetoothProfile.STATE_DISCONNECTING:
            ret = Event.ServiceState.DISCONNECTING.name();
            break;
        case BluetoothProfile.STATE_DISCONNECTED:
            ret = Event.ServiceState.DISCONNECTED.name();
            break;
        case BluetoothProfile.STATE_CONNECTING:
            ret = Event.ServiceState.CONNECTING.name();
            break;
        case BluetoothProfile.STATE_CONNECTED:
            ret = Event.ServiceState.CONNECTED.name();
            break;
        }
        return ret;
    }

    private void updateGearWearingState(Intent intent) {
        DLog.d_service(TAG, "[Intent] action : "+"ACTION_GEAR_WEAR_ONOFF_SETTING_UPDATE");
        // The extra defaults to 0, and both 0 and 1 give true, so an intent without "value" marks
        // the gear as worn. Any other value, such as 2, gives false.
        int value = intent.getIntExtra("value", 0);
        boolean gearWearingState = false;
        if (value == 0 || value == 1) gearWearingState = true;
        DLog.d_service(TAG, "gearWearingState : "+gearWearingState);

        // While mWearableState is null the state is worked out and logged but not stored.
        if(mWearableState != null) {
            mWearableState.setGearWearingState(gearWearingState);
        }
    }

}
