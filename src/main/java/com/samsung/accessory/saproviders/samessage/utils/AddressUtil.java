package com.samsung.accessory.saproviders.samessage.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.samsung.accessory.saproviders.SAProvidersApp;

import java.util.List;

/**
 * The recipients of a Google messaging app's chat thread: a group chat has more than one, and holds the
 * phone's own number among them.
 */
public class AddressUtil {

    public static boolean isAmGroupChat(List<String> addresses) {
        return addresses != null && addresses.size() > 1;
    }

    /** The phone's own number as the thread lists it; "" when it is not among them or can't be read. */
    public static String getAmRcsSelfPhoneNumber(List<String> addresses) {
        if (addresses == null) {
            return "";
        }
        String self;
        try {
            TelephonyManager telephony = (TelephonyManager) SAProvidersApp.getContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            self = telephony.getLine1Number();
        } catch (SecurityException e) {
            return "";
        }
        for (String address : addresses) {
            if (SAContact.compare(address, self)) {
                return address;
            }
        }
        return "";
    }
}
