package com.samsung.android.hostmanager.connectionmanager;

/**
 * Connection-manager event values. WearableState keeps one decimal digit per service type at the
 * type's ordinal and writes the state's ordinal into it, and WearableConnectionManager compares the
 * types' ordinals with the controller's service-type values, so the order is fixed: the last two
 * types are not tracked, and UNKNOWN (0) never overwrites a digit.
 */
public class Event {
    public enum ServiceType {
        SCS, GATT, PAN, WIFIP2P, HFP, SPP, ALL, SWITCH
    }

    public enum ServiceState {
        UNKNOWN, CONNECTED, CONNECTING, DISCONNECTED, DISCONNECTING, LOGGED_IN, LOGGED_OUT
    }

    public enum AddressType {
        PUBLIC
    }

    public enum CMState {
        CM_AVAILABLE
    }
}
