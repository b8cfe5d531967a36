// Part of the weather SDK stand-in (see README, "Stand-ins"): the kinds of answer the weather service gives.
package com.samsung.android.weather.common;

public class WeatherDataServiceConstant {
    public enum TYPE { REFRESH, CURRENTLOC, PERMISSION, GEOPOSITION, LOCAL, SETTING }
}
