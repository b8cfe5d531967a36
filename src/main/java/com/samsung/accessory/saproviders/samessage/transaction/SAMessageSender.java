package com.samsung.accessory.saproviders.samessage.transaction;

/** Sends a message the watch asked for; token is the thread it goes to, or -1. */
public interface SAMessageSender {
    boolean sendMessage(long token) throws Exception;
}
