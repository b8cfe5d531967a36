/*
 * Defines integer codes for connection-manager commands, events and two settings messages, as
 * static constants with no behavior. The values fall into bands by their hex width: 0x11 to 0x28
 * for the first command group, 0x111 to 0x118 for a second group that is mostly GET requests, and
 * 0x211 to 0x245 for events and messages. A code's band can therefore be read from its value.
 */
package com.samsung.android.hostmanager.connectionmanager.iface.message;

public class CMCommand {
    /**
     * CMD_UNKNOWN and EVENT_UNKNOWN share the value 0, so a zero code alone cannot tell a command
     * from an event; every other code in the class is distinct.
     */
    public final static int CMD_UNKNOWN = 0;
    public final static int CMD_START_SCAN = 0x11;
    public final static int CMD_STOP_SCAN = 0x12;
    public final static int CMD_PAIRING = 0x13;
    public final static int CMD_UNPAIRING = 0x14;
    public final static int CMD_CONNECT = 0x15;
    public final static int CMD_DISCONNECT = 0x16;
    public final static int CMD_AUTO_CONNECT = 0x17;
    public final static int CMD_RECONNECT = 0x18;
    public final static int CMD_CONNECTALL = 0x19;
    /**
     * The codes are hex, so CMD_CONNECTALL is 25 and CMD_DISCONNECTALL is 32; the values 0x1A to
     * 0x1F are left unused.
     */
    public final static int CMD_DISCONNECTALL = 0x20;
    public final static int CMD_FIND_PEER = 0x21;
    public final static int CMD_FEATURE_EXCHANGE = 0x22;
    public final static int CMD_MANUAL_DISCONNECT = 0x23;
    public final static int CMD_CANCEL = 0x24;
    public final static int CMD_BT_SHUTDOWN = 0x25;
    public final static int CMD_SCS_SETACCOUNT = 0x26;
    public final static int CMD_SET_AUTO_CONNECT_MODE = 0x27;
    public final static int CMD_SET_AUTO_SWITCH_OFF_ON = 0x28;

    /**
     * This group starts at 0x111, well above 0x28, so it cannot collide with the first command
     * group.
     */
    public final static int CMD_GET_LINK_FEATURE = 0x111;
    public final static int CMD_GET_SERVICE_STATE = 0x112;
    public final static int CMD_GET_BONDED_DEVICES = 0x113;
    public final static int CMD_GET_UNBONDED_DEVICES = 0x114;
    public final static int CMD_GET_CONNECTED_DEVICES = 0x115;

    public final static int CMD_SHUTDOWN = 0x116;
    public final static int CMD_SCS_PREFERENCE = 0x117;
    public final static int CMD_GET_AC_DEVICE_ADDR = 0x118;

    public final static int EVENT_UNKNOWN = 0;
    /**
     * Event codes start at 0x211; 0x214 is unused.
     */
    public final static int EVENT_DEVICE_ADDED = 0x211;
    public final static int EVENT_SCAN_FINISHED = 0x212;
    public final static int EVENT_LINK_STATE_CHANGED = 0x213;
    public final static int EVENT_SERVICE_STATE_CHANGED = 0x215;
    public final static int EVENT_BOND_STATE_CHANGED = 0x216;
    public final static int EVENT_PAIRING_REQUESTED = 0x217;
    public final static int EVENT_MSG_WAIT_FOR_CM_GATTSERVICE_BINDING = 0x218;
    public final static int EVENT_BTADAPTER_ACTION_STATE_CHANGED = 0x219;
    public final static int EVENT_BTADAPTER_ACTION_CONNECTION_STATE_CHANGED = 0x220;

    /**
     * Declaration order is not numeric order: 0x228 and 0x229 appear here while 0x221 to 0x227 are
     * declared further down, so the whole class has to be checked before a new value is chosen.
     */
    public final static int EVENT_CHANGE_RSSI = 0x228;
    public final static int EVENT_CM_SERVICE_STATE = 0x229;

    /**
     * These MSG_ codes sit in the event band, right after the Wi-Fi P2P codes 0x240 to 0x243.
     */
    public final static int MSG_SET_MANUAL_AUTO_LOCK_RSSI = 0x244;
    public final static int MSG_SET_AUTO_SWITCH_STATUS = 0x245;

    public final static int EVENT_GATT_ACTION_CONNECTION_STATE_CHANGED = 0x221;
    /* RSSI related event message */
    public final static int EVENT_RSSI_RECEIVED = 0x222;
    public final static int EVENT_RSSI_OUT_OF_RANGE_ALERT = 0x226;
    public final static int EVENT_RSSI_IN_RANGE_ALERT = 0x227;

    /* SAAcessory related Message */
    public final static int EVENT_MSG_ACCESSORY_ERROR = 0x223;
    public final static int EVENT_SAP_AGENT_ERROR = 0x224;
    public final static int EVENT_SERVICE_UUID_FETCHED = 0x225;

    /* Network Related Event code */
    public final static int EVENT_CONNECTIVITY_ACTION_STATE_CHANGED = 0x230;

    /* Wi-Fi p2p related state define */
    public final static int EVENT_WIFIP2P_ENABLED = 0x240;
    public final static int EVENT_WIFIP2P_DISABLED = 0x241;
    public final static int EVENT_WIFIP2P_CONNECTION_ERROR = 0x242;
    public final static int EVENT_WIFIP2P_CONNECTION_STATE_CHANGED = 0x243;
}
