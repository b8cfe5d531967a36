package com.sec.accessory.fotaprovider.wifidirect;

public class WifiDirectDefinition {
    /**
     * The command WifiDirectManager replays once the host manager service is bound.
     */
    public enum WifiCommandType {
        DEFAULT,
        CONNECT,
        DISCONNECT
    }
}
