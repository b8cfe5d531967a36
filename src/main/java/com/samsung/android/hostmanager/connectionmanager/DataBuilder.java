package com.samsung.android.hostmanager.connectionmanager;

import android.content.pm.PackageManager;

import com.samsung.android.hostmanager.connectionmanager.util.DLog;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Builds and reads the connection-setup messages exchanged with the watch's connection agent on
 * DataExchanger.CHANNEL_ID. A message is a run of records [length][type][value]: length counts the
 * whole record (as printRawData reads it) and value is UTF-8 text. Feature items travel as the
 * "NAME#VALUE" strings WearableState keeps, one record each; the watch answers a request with
 * records of the same type.
 */
public class DataBuilder {
    private static String TAG = DataBuilder.class.getSimpleName();

    /**
     * Phone: one record per host item. Watch: one record per watch feature item.
     */
    private static final int FEATURE = 1;
    /**
     * Phone: the link is about to go down (value TRUE when a progress dialog is shown). Watch: ready
     * for it.
     */
    private static final int DISCONNECTED_NOTIFICATION = 2;
    private static final int HFP_SLOT = 3;
    /**
     * Value: the request source of DataExchangeController.connectWifiP2p, or the phone's answer
     * (1 host request, 2 accepted, 3 refused).
     */
    private static final int WIFI_P2P_CONNECT = 4;
    /**
     * Phone: asks to disconnect (empty) or answers the watch's request. Watch: the result (2
     * success, 3 fail) or its own request (empty).
     */
    private static final int WIFI_P2P_DISCONNECT = 5;
    /**
     * Phone: asks for the watch's address on the P2P group. Watch: the address.
     */
    private static final int WIFI_P2P_IP_ADDRESS = 6;
    private static final int WIFI_P2P_CANCEL_CONNECT = 7;
    /**
     * Watch: asks for the PAN link.
     */
    private static final int PAN_CONNECT = 8;

    /**
     * Bluetooth versions in order, 2.0 (1), 2.1, 3.0, 4.0 and 4.1 (5), the value the connection
     * manager checks for random LE support.
     */
    private static final int BLUETOOTH_VER_UNKNOWN = 0;
    private static final int BLUETOOTH_VER_30 = 3;
    private static final int BLUETOOTH_VER_41 = 5;

    private final DataExchanger mDataExchanger;
    private final DataExchangeController mController;
    private final ByteArrayOutputStream mMessage = new ByteArrayOutputStream();

    public DataBuilder(DataExchanger dataExchanger, DataExchangeController controller) {
        mDataExchanger = dataExchanger;
        mController = controller;
    }

    /**
     * BLUETOOTH_VER_41 on a phone with Bluetooth LE, BLUETOOTH_VER_30 without.
     */
    public static int getLocalBluetoothVersion() {
        if (ConnectionManager.getContext() == null) {
            return BLUETOOTH_VER_UNKNOWN;
        }
        return ConnectionManager.getContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) ? BLUETOOTH_VER_41 : BLUETOOTH_VER_30;
    }

    /**
     * Acts on each record of a message from the watch; false when a record is cut short or of an
     * unknown type.
     */
    public boolean parse(byte[] data) {
        String address = mDataExchanger.getAddress();
        boolean features = false;
        int i = 0;
        while (i < data.length) {
            int length = data[i] & 0xFF;
            if (length < 2 || i + length > data.length) {
                DLog.w_service(TAG, "parse : bad record length " + length);
                return false;
            }
            int type = data[i + 1];
            String value = new String(data, i + 2, length - 2, StandardCharsets.UTF_8);
            i += length;
            switch (type) {
                case FEATURE:
                    features = true;
                    setFeature(address, value);
                    break;
                case DISCONNECTED_NOTIFICATION:
                    mDataExchanger.manualDisconnect();
                    break;
                case WIFI_P2P_CONNECT:
                    mController.connectWifiP2p(address, Integer.parseInt(value));
                    break;
                case WIFI_P2P_DISCONNECT:
                    if (value.isEmpty()) {
                        add(WIFI_P2P_DISCONNECT, mController.isPermitDisconnect(address) ? "2" : "3");
                        send();
                    } else {
                        mDataExchanger.wifiP2pDisconnectResponse(Integer.parseInt(value));
                    }
                    break;
                case WIFI_P2P_IP_ADDRESS:
                    mController.connectSAAccessoryWifi(address, value);
                    break;
                case WIFI_P2P_CANCEL_CONNECT:
                    mController.notifyWifiP2pConnectionCanceled(address);
                    break;
                case PAN_CONNECT:
                    mController.configurePan(address);
                    break;
                default:
                    DLog.w_service(TAG, "parse : unknown record type " + type);
                    return false;
            }
        }
        if (features) {
            mDataExchanger.sendFeatureExchangeSuccessEvent();
        }
        return true;
    }

    private void setFeature(String address, String item) {
        DLog.d_service(TAG, "feature : " + item);
        if (item.startsWith("AUTO_LOCK_SERVICE")) {
            mController.setAutoLockService(address, item);
        } else if (item.startsWith("RSSI_OFFSET")) {
            mDataExchanger.setRssiOffset(item);
        } else if (item.startsWith("RANDOM_LE_ADDRESS_SUPPORT")) {
            mController.setRandomLEAddressSupport(address, item);
            if (item.endsWith("#TRUE")) {
                mController.setIsGearNotifiedRandomLeTrueFlag(address);
            }
        } else if (item.startsWith("CELLULAR")) {
            mController.setCellularNetworkType(address, item);
        } else if (item.startsWith("WIFI_SERVICE")) {
            mController.setWifiNetworkType(address, item);
        } else if (item.startsWith("WIFIP2P_MAC")) {
            mController.setWifiP2pMacAddress(address, item);
        }
    }

    /**
     * The feature request carries the profile version of the link (the watch agent's), the phone's
     * Bluetooth version and, when it has one, its random LE address.
     */
    public void sendRequestData() {
        add(FEATURE, "PROFILE_VERSION#" + mDataExchanger.getServiceProfileVersion());
        add(FEATURE, "BT_VERSION#" + getLocalBluetoothVersion());
        String hostLEAddress = mController.getConnectionManager().getHostLEAddress();
        if (hostLEAddress != null) {
            add(FEATURE, "LE_ADDRESS#" + hostLEAddress);
        }
        send();
    }

    public void sendDisconnectedNotification(boolean sending) {
        add(DISCONNECTED_NOTIFICATION, sending ? "TRUE" : "FALSE");
        send();
    }

    public void sendAvailableHFPSlotNotification() {
        add(HFP_SLOT, "AVAILABLE");
        send();
    }

    public void sendUnavailableHFPSlotNotification() {
        add(HFP_SLOT, "UNAVAILABLE");
        send();
    }

    public void sendConnectWifiP2p(int state) {
        add(WIFI_P2P_CONNECT, String.valueOf(state));
        send();
    }

    public void sendReqDisconnectWifiP2p() {
        add(WIFI_P2P_DISCONNECT, "");
        send();
    }

    public void sendReqWifiP2pIpAddress() {
        add(WIFI_P2P_IP_ADDRESS, "");
        send();
    }

    public void sendReqCancelConnectWifiP2p() {
        add(WIFI_P2P_CANCEL_CONNECT, "");
        send();
    }

    private void add(int type, String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        mMessage.write(bytes.length + 2);
        mMessage.write(type);
        mMessage.write(bytes, 0, bytes.length);
    }

    private void send() {
        if (!mDataExchanger.sendBytes(mMessage.toByteArray())) {
            DLog.w_service(TAG, "send : not sent to " + mDataExchanger.getAddress());
        }
        mMessage.reset();
    }
}
