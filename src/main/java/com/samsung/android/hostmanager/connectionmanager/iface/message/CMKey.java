/*
 * Collects the string keys under which connection-manager command and event data is stored and
 * read back, so that sender and reader agree on each slot. The class holds only constants. A key
 * fixes a name, not a value type, so a reader must use the getter that matches what the sender
 * stored. Most values repeat their field names, with the exceptions noted below.
 */
package com.samsung.android.hostmanager.connectionmanager.iface.message;

/**
 * Bundle Key
 */
public class CMKey {
    /**
     * Bundle key for CM Command, Event
     */
    public final static String BUNDLE_PARCELABLE_BLUETOOTHDEVICE = "BUNDLE_PARCELABLE_BLUETOOTHDEVICE";
    public final static String CONNECTIONMANAGER = "CONNECTIONMANAGER";
    /**
     * Unlike their neighbours, CONNECTION, SERVICE and DISCOVERY store strings ending in
     * CONTROLLER. Code that writes a field name as a literal, for example "CONNECTION", will not
     * find the entry.
     */
    public final static String CONNECTION = "CONNECTIONCONTROLLER";
    public final static String SERVICE = "SERVICECONTROLLER";
    public final static String DISCOVERY = "DISCOVERYCONTROLLER";

    /**
     * These are four separate auto-connection slots: one for the step, and one each for the GATT
     * state, the new GATT state and the RSSI-monitor value.
     */
    public final static String AUTO_CONNECTION_STRING_STEP = "AUTO_CONNECTION_STRING_STEP";
    public final static String AUTO_CONNECTION_INT_GATT_STATE = "AUTO_CONNECTION_INT_GATT_STATE";
    public final static String AUTO_CONNECTION_INT_GATT_NEWSTATE = "AUTO_CONNECTION_INT_GATT_NEWSTATE";
    public final static String AUTO_CONNECTION_INT_MONITOR_RSSI = "AUTO_CONNECTION_INT_MONITOR_RSSI";

    public final static String BUNDLE_BOOLEAN_FEATURE_EXCHANGE = "BUNDLE_BOOLEAN_FEATURE_EXCHANGE";
    public final static String BUNDLE_BOOLEAN_WEARABLECODE = "BUNDLE_BOOLEAN_WEARABLECODE";

    /**
     * Reconnection has its own step key, separate from AUTO_CONNECTION_STRING_STEP, so the two
     * steps do not overwrite each other in one container.
     */
    public final static String RECONNECTION_STRING_STEP = "RECONNECTION_STRING_STEP";
    public final static String RECOVERY_CASE = "RECOVERY_CASE";

    // Bluetooth Information
    public final static String BUNDLE_STRING_NAME = "BUNDLE_STRING_NAME";
    public final static String BUNDLE_STRING_ADDRESS = "BUNDLE_STRING_ADDRESS";
    /**
     * BUNDLE_STRING_BONDSTATE and BUNDLE_CMKEY_STRING_BONDSTATE hold different strings, so a value
     * stored under one is not visible under the other. The same holds for the two link-feature
     * keys.
     */
    public final static String BUNDLE_STRING_BONDSTATE = "BUNDLE_STRING_BONDSTATE";
    public final static String BUNDLE_INT_COD = "BUNDLE_INT_COD";
    public final static String BUNDLE_INT_APPEARANCE = "BUNDLE_INT_APPEARANCE";
    public final static String BUNDLE_INT_RSSI = "BUNDLE_INT_RSSI";
    public final static String BUNDLE_STRING_LINKFEATURE = "BUNDLE_STRING_LINKFEATURE";
    public final static String BUNDLE_CMKEY_INT_BLUETOOTHADAPTER_STATE = "BUNDLE_CMKEY_INT_BLUETOOTHADAPTER_STATE";

    public final static String BUNDLE_CMKEY_STRING_CONNECTIONSTATE = "BUNDLE_CMKEY_STRING_CONNECTIONSTATE";
    public final static String BUNDLE_CMKEY_STRING_SERVICESTATE = "BUNDLE_CMKEY_STRING_SERVICESTATE";
    public final static String BUNDLE_CMKEY_STRING_PREVIOUS_SERVICESTATE = "BUNDLE_CMKEY_STRING_PREVIOUS_SERVICESTATE";
    public final static String BUNDLE_CMKEY_STRING_LINKFEATURE = "BUNDLE_CMKEY_STRING_LINKFEATURE";
    public final static String BUNDLE_CMKEY_STRING_LINKSTATE = "BUNDLE_CMKEY_STRING_LINKSTATE";
    public final static String BUNDLE_CMKEY_STRING_CM_STATE = "BUNDLE_CMKEY_STRING_CM_STATE";

    // Error Information
    public final static String BUNDLE_CMKEY_STRING_ERRORTYPE = "BUNDLE_CMKEY_STRING_ERRORTYPE";
    /**
     * The error code has two keys with different strings, one named for text and one for an int. A
     * reader must query the key the sender filled.
     */
    public final static String BUNDLE_CMKEY_STRING_ERRORCODE = "BUNDLE_CMKEY_STRING_ERRORCODE";
    public final static String BUNDLE_CMKEY_INT_ERRORCODE = "BUNDLE_CMKEY_INT_ERRORCODE";
    public final static String BUNDLE_CMKEY_STRING_CALLER = "BUNDLE_CMKEY_STRING_CALLER";

    // From BluetoothDevice
    public final static String BUNDLE_CMKEY_STRING_BONDSTATE = "BUNDLE_CMKEY_STRING_BONDSTATE";

    // ServiceType
    public final static String BUNDLE_CMKEY_BUNDLELIST_WEARABLEDEVICELIST = "BUNDLE_CMKEY_BUNDLELIST_WEARABLEDEVICELIST";
    /**
     * The device list and a single device use distinct keys, so one container can carry both.
     */
    public final static String BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE = "BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE";
    public final static String BUNDLE_CMKEY_STRING_SERVICETYPE = "BUNDLE_CMKEY_STRING_SERVICETYPE";
    public final static String BUNDLE_CMKEY_STRINGLIST_SERVICETYPELIST = "BUNDLE_CMKEY_STRINGLIST_SERVICETYPELIST";
    public final static String BUNDLE_CMKEY_BOOLEAN_IS_ACMODE = "BUNDLE_CMKEY_BOOLEAN_IS_ACMODE";
    public final static String BUNDLE_CMKEY_BOOLEAN_IS_AUTOSWITCH = "BUNDLE_CMKEY_BOOLEAN_IS_AUTOSWITCH";

    public final static String BUNDLE_CMKEY_BUNDLE_REMOVEDELAYMESSAGE = "BUNDLE_CMKEY_BUNDLE_REMOVEDELAYMESSAGE";

    // Wifi P2P
    public final static String BUNDLE_CMKEY_STRING_WIFIP2P_MAC_ADDRESS = "BUNDLE_CMKEY_STRING_WIFIP2P_MAC_ADDRESS";

    // SCS
    public final static String BUNDLE_CMKEY_STRING_SCS_GUID = "BUNDLE_CMKEY_STRING_SCS_GUID";
    public final static String BUNDLE_CMKEY_STRING_SCS_TOKEN = "BUNDLE_CMKEY_STRING_SCS_TOKEN";
    /**
     * The stored value is BUNDLE_CMKEY_SES_TOKENSECRET, not the field name, so only code that uses
     * this constant reaches the entry.
     */
    public final static String BUNDLE_CMKEY_STRING_SCS_TOKENSECRET = "BUNDLE_CMKEY_SES_TOKENSECRET";
    public final static String BUNDLE_CMKEY_STRING_SCS_EMAILID = "BUNDLE_CMKEY_STRING_SCS_EMAILID";
    public final static String BUNDLE_CMKEY_STRING_SCS_CC = "BUNDLE_CMKEY_STRING_SCS_CC";
    public final static String BUNDLE_CMKEY_STRING_SCS_APPID = "BUNDLE_CMKEY_STRING_SCS_APPID";
    public final static String BUNDLE_CMKEY_STRING_SCS_APPSECRET = "BUNDLE_CMKEY_STRING_SCS_APPSECRET";
    public final static String BUNDLE_CMKEY_STRING_SCS_TARGETAPPID = "BUNDLE_CMKEY_STRING_SCS_TARGETAPPID";
    public final static String BUNDLE_CMKEY_BOOLEAN_SCS_DATANETWORK = "BUNDLE_CMKEY_BOOLEAN_SCS_DATANETWORK";
    public final static String BUNDLE_CMKEY_BOOLEAN_SCS_PREFERENCE = "BUNDLE_CMKEY_BOOLEAN_SCS_PREFERENCE";
    public final static String BUNDLE_CMKEY_INT_SCS_MCC = "BUNDLE_CMKEY_INT_SCS_MCC";
    public final static String BUNDLE_CMKEY_INT_SCS_MNC = "BUNDLE_CMKEY_INT_SCS_MNC";
    public final static String BUNDLE_CMKEY_INT_SCS_SETACCOUNT_RESULT = "BUNDLE_CMKEY_INT_SCS_SETACCOUNT_RESULT";

    /* SAACcessory Related Key */
    public final static String BUNDLE_CMKEY_STRING_SAACCESSORY_ERROR_REASON = "BUNDLE_CMKEY_STRING_SAACCESSORY_ERROR_REASON";
    /**
     * Error reason and disconnect reason are separate keys, so both can travel in one container
     * without one replacing the other.
     */
    public final static String BUNDLE_CMKEY_STRING_SAACCESSORY_DISCONNECT_REASON = "BUNDLE_CMKEY_STRING_SAACCESSORY_DISCONNECT_REASON";
}
