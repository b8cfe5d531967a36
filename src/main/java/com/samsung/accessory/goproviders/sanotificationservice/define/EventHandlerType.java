package com.samsung.accessory.goproviders.sanotificationservice.define;

/**
 * The event kinds of the notification service's EventHandler; an ordinal is a message's what.
 */
public class EventHandlerType {
    public enum Event {
        NORMAL, HMSAP, INTENT_NOTI, KNOX, MUSIC
    }
}
