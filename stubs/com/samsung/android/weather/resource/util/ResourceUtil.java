// Part of the weather SDK stand-in (see README, "Stand-ins"): texts of the switches (kept in the app's
// res/values/weather.xml) and the day's precipitation of a city: its kind is the one of rain, snow and hail with
// the highest probability, its value the day's precipitation probability.
package com.samsung.android.weather.resource.util;

import android.content.Context;

import com.samsung.accessory.saweather.R;
import com.samsung.android.weather.common.base.info.WeatherInfo;

public class ResourceUtil {

    public enum PrecipitationType {
        RAIN(0), SNOW(1), HAIL(2);

        public final int type;

        PrecipitationType(int type) {
            this.type = type;
        }
    }

    public static int getEulaAgreeSwitchId(Context context) {
        return R.string.weather_switch_on;
    }

    public static int getEulaDisagreeSwitchId(Context context) {
        return R.string.weather_switch_off;
    }

    public static PrecipitationType getPrecipitationType(WeatherInfo info) {
        int rain = info.getDayRainProbability();
        int snow = info.getDaySnowProbability();
        if (info.getDayHailProbability() > Math.max(rain, snow)) {
            return PrecipitationType.HAIL;
        }
        return snow > rain ? PrecipitationType.SNOW : PrecipitationType.RAIN;
    }

    public static int getPrecipitationValue(WeatherInfo info) {
        return info.getDayPrecipitationProbability();
    }
}
