package com.samsung.accessory.goproviders.sanotificationservice.eventhandler;

import android.os.Message;

/**
 * Handles the events of one kind that NotifyEventCallback routes to it.
 */
public interface EventCallback {
    void onReceivedEvent(Message msg);
}
