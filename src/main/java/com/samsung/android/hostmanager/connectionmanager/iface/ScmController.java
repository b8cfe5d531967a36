package com.samsung.android.hostmanager.connectionmanager.iface;

import java.util.ArrayList;

/**
 * The client side of the connection manager: requests go to the service, their results come back
 * through the ResponseListener and the service's events through the EventListener. The enum names
 * are the strings the service sends; value() is the int the listeners get.
 */
public abstract class ScmController {

    public interface EventListener {
        void onStateChanged(int state);

        void onDeviceAdded(int linkFeature, ScmWearableDevice device);

        void onScanFinished();

        void onBondStateChanged(ScmWearableDevice device, int bondState);

        void onLinkStateChanged(ScmWearableDevice device, int linkState);

        void onServiceStateChanged(ScmWearableDevice device, int serviceType, int serviceState);

        void onError(ScmWearableDevice device, int errorCode);
    }

    public interface ResponseListener {
        void onStartScan(int error);

        void onStopScan(int error);

        void onCreateBond(ScmWearableDevice device, int error);

        void onRemoveBond(ScmWearableDevice device, int error);

        void onConnect(ScmWearableDevice device, ArrayList<Integer> serviceTypeList, int error);

        void onDisconnect(ScmWearableDevice device, ArrayList<Integer> serviceTypeList, int error);

        void onCancel(ScmWearableDevice device, ArrayList<Integer> serviceTypeList, int error);

        void onSetAutoSwitchOffOn(int error);

        void onSetAutoConnectMode(ScmWearableDevice device, int error);

        void onSetAccount(int error);
    }

    public enum State {
        CM_AVAILABLE;

        public int value() { return ordinal(); }
    }

    public enum ServiceType {
        SCS(0), GATT(1), PAN(2), WIFIP2P(3), HFP(4), SPP(5), ALL(6);

        private final int mValue;

        ServiceType(int value) { mValue = value; }

        public int value() { return mValue; }

        /**
         * The type of the given value; null for an unknown value.
         */
        public static ServiceType forValue(int value) {
            for (ServiceType type : values()) {
                if (type.mValue == value) {
                    return type;
                }
            }
            return null;
        }
    }

    public enum ServiceState {
        CONNECTING(0), CONNECTED(1), DISCONNECTING(2), DISCONNECTED(3), LOGGED_IN(4), LOGGED_OUT(5), UNKNOWN(6);

        private final int mValue;

        ServiceState(int value) { mValue = value; }

        public int value() { return mValue; }
    }

    public enum LinkState {
        DISCONNECTED, CONNECTED;

        public int value() { return ordinal(); }
    }

    public enum BondState {
        NONE, BONDING, BONDED;

        public int value() { return ordinal(); }
    }

    public enum ErrorType {
        SUCCESS, FAIL;

        public int value() { return ordinal(); }
    }

    /**
     * The errors the listener acts on; the service's other error names arrive as SPP_FATAL.
     */
    public enum ErrorCode {
        SPP_FATAL(1), WIFIP2P_CONNECT_ERROR(6), WIFIP2P_CONNECT_TIMEOUT(7), WIFIP2P_CONNECT_NOT_SUPPORTED(8),
        WIFIP2P_CONNECT_BUSY(9), SCS_ACCOUNT_AUTHENTICATION_FAILED(11);

        private final int mValue;

        ErrorCode(int value) { mValue = value; }

        public int value() { return mValue; }
    }

    public abstract void setResponseListener(ResponseListener listener);

    public abstract void setEventListener(EventListener listener);

    public abstract void startScan();

    public abstract void stopScan();

    public abstract void createBond(ScmWearableDevice device);

    public abstract void removeBond(ScmWearableDevice device);

    public abstract void connect(ScmWearableDevice device);

    public abstract void connect(ScmWearableDevice device, int serviceType);

    public abstract void disconnect(ScmWearableDevice device);

    public abstract void disconnect(ScmWearableDevice device, int serviceType);

    public abstract void cancel(ScmWearableDevice device);

    public abstract void cancel(ScmWearableDevice device, int serviceType);

    public abstract int getServiceState(ScmWearableDevice device, int serviceType);

    public abstract ArrayList<ScmWearableDevice> getBondedDeviceList();

    public abstract ArrayList<ScmWearableDevice> getConnectedDeviceList(int serviceType);

    public abstract void setAutoSwitchOffOn(boolean onoff);

    public abstract void setAutoConnectMode(ScmWearableDevice device, boolean onoff);

    public abstract String getACmodeDeviceAddress();

    public abstract boolean shutDown();

    public abstract boolean setScsPreference(ScmWearableDevice device, boolean allow);

    public abstract void setAccount(String guid, String appId, String targetAppId, String token, String cc,
            String emailId, String appSecret, boolean dataTransportMode, int mcc, int mnc, String tokenSecret);
}
