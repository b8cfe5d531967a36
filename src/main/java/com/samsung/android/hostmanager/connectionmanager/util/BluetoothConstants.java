package com.samsung.android.hostmanager.connectionmanager.util;

/**
 * Service lists returned by BluetoothUtil.addSupportableServices. Each array is a public static
 * returned by reference, so writing into one changes it for every later caller. Treat them as
 * read-only.
 */
public class BluetoothConstants {
    // GEARS4_SERVICE == SPP, WIFIP2P, HFP
    public static final String[] GEARS4_SERVICE = {
            "SPP",
            "WIFIP2P",
            "HFP"
    };

    // GEARS3_SERVICE == SPP, WIFIP2P, HFP
    public static final String[] GEARS3_SERVICE = {
            "SPP",
            "WIFIP2P",
            "HFP"
    };

    // GEARFIT_SERVICE == SPP, WIFIP2P
    public static final String[] GEARFIT_SERVICE = {
            "SPP",
            "WIFIP2P"
    };

    // GEARSPORT_SERVICE == SPP, WIFIP2P
    public static final String[] GEARSPORT_SERVICE = {
            "SPP",
            "WIFIP2P"
    };

    // GEARS2_HFP_SERVICE == SPP, WIFIP2P, HFP
    public static final String[] GEARS2_HFP_SERVICE = {
            "SPP",
            "WIFIP2P",
            "HFP"
    };

    // GEARS2_SERVICE == SPP, WIFIP2P
    public static final String[] GEARS2_SERVICE = {
            "SPP",
            "WIFIP2P"
    };

    // DEFUALT_SERVICE == SPP, WIFIP2P
    public static final String[] DEFUALT_SERVICE = {
            "SPP",
            "WIFIP2P"
    };
}
