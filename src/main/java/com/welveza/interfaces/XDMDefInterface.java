/*
 * Holds shared constants as implicitly static final interface fields: a dialog tag string, two
 * feature flags both set to true, network connection type labels and an operator code.
 */
package com.welveza.interfaces;

public interface XDMDefInterface {

    String XDM_DIALOG_TAG = "DIALOGTAG";

    boolean XDM_DUAL_DM = true;
    boolean XDM_FOTA = true;

    // =========================================================================================== //
    // Common
    // =========================================================================================== //
    // Network
    String XDM_NETWORK_CONNECT_TYPE_WIFI = "WIFI";
    String XDM_NETWORK_CONNECT_TYPE_3G = "3G";
    String XDM_NETWORK_CONNECT_TYPE_LTE = "LTE";

    // Operator
    String XDM_OPERATOR_CTC = "CTC";
}
