package com.samsung.accessory.saweather.common;

/**
 * Extras that tell the weather app a request came from the watch through this package.
 */
public class SAWeather_Constants {
    public static final String EXTERNAL_FROM = "from";
    public static final String EXTERNAL_EXTRA_GEAR = "gear";
    public static final String EXTRA_FROM_90 = "where_from";
    public static final String EXTRA_GEAR_90 = "from_gear";
    public static final String EXTERNAL_PACKAGE = "package";
}
