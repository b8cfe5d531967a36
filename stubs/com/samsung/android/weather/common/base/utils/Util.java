// Part of the weather SDK stand-in (see README, "Stand-ins"): temperature scale conversion. Scale 1 is Celsius,
// 0 Fahrenheit.
package com.samsung.android.weather.common.base.utils;

public class Util {

    public static int convertTempScaleRound(int fromScale, int toScale, float temp) {
        if (fromScale == 1 && toScale == 0) {
            temp = temp * 9 / 5 + 32;
        } else if (fromScale == 0 && toScale == 1) {
            temp = (temp - 32) * 5 / 9;
        }
        return Math.round(temp);
    }
}
