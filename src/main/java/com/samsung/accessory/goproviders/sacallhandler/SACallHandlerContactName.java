package com.samsung.accessory.goproviders.sacallhandler;

/**
 * The number whose contact name the watch asks for.
 */
public class SACallHandlerContactName {
    public String mPhoneNumber;
}
