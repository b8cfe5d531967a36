package com.samsung.android.hostmanager.connectionmanager.eventhandler;

/**
 * Common type of the connection manager's event handlers.
 */
public abstract class BaseEventHandler {
}
