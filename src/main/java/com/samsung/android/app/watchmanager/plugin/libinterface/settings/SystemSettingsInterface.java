package com.samsung.android.app.watchmanager.plugin.libinterface.settings;

/**
 * Names of the system settings that differ between phones.
 */
public interface SystemSettingsInterface {
    String ENABLED_NOTIFICATION_LISTENERS();

    String DORMANT_SWITCH_ONOFF();

    String DORMANT_DISABLE_NOTIFICATIONS();

    String DORMANT_ALWAYS();

    String DORMANT_START_HOUR();

    String DORMANT_START_MIN();

    String DORMANT_END_HOUR();

    String DORMANT_END_MIN();

    String DORMANT_DISABLE_ALARM_AND_TIMER();

    int isProductShip();

    String FONT_SIZE();

    String MASTER_MOTION();

    String MOTION_ENGINE();
}
