package com.samsung.accessory.goproviders.samusictransfer.dialog.message;

/**
 * The tags the music transfer dialogs are shown under, so that one is shown at most once.
 */
public class GearMessageFactory {
    public static final String COOL_DOWN_TAG = "com.samsung.accessory.goproviders.samusictransfer.action_cool_down_dialog";
    public static final String POWER_CONSUMPTION_TAG = "com.samsung.accessory.goproviders.samusictransfer.action_power_consumption_dialog";
}
