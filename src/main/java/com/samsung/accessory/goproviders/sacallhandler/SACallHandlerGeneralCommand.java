package com.samsung.accessory.goproviders.sacallhandler;

/**
 * A general command from the watch (SILENCE_RINGER, GET_CALL_IMAGE...) and its argument.
 */
public class SACallHandlerGeneralCommand {
    public String command;
    public String extra;
}
