package com.welveza.adapter;

/**
 * The engine's features: this phone is no Wi-Fi-only model, and the roaming, SSL and validation checks are on
 * unless the test screen turns them off.
 */
public class XDMFeature {
    public static final boolean XDM_FEATURE_WIFI_ONLY_MODEL = false;

    public static boolean xdmGetRoamingCheckFeature() {
        return XDMCommonUtils.xdmGetRoamingPrefValue() == 0;
    }

    public static boolean xdmGetSSLCheckFeature() {
        return XDMCommonUtils.xdmGetSSLPrefValue() == 0;
    }

    public static boolean xdmGetValidationCheckFeature() {
        return XDMCommonUtils.xdmGetValidationPrefValue() == 0;
    }
}
