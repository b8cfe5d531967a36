package com.samsung.android.hostmanager.connectionmanager;

import android.content.Intent;
import android.os.Bundle;

/**
 * Receives the connection manager's internal events (Bluetooth, SAP, Wi-Fi P2P).
 */
public interface ControlCallback {
    void onReceivedEvent(int eventId, Bundle data, Intent intent);
}
