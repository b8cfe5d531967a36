package com.samsung.accessory.goproviders.shealthproviders.util;

/**
 * Switches of the health provider. useSocket sends the watch's data to the health app as one JSON
 * message instead of the intent extras; Performtest turns on the timing log and the longer
 * transfer-now wait, and syncIndex numbers its steps.
 */
public class ShealthProvidersSettingVariables {
    public static boolean useSocket = false;
    public static boolean Performtest = false;
    public static int syncIndex = 0;
}
