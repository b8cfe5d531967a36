// Part of the weather SDK stand-in (see README, "Stand-ins"): one day of a city's forecast ("daily" entries).
package com.samsung.android.weather.common.base.info;

import org.json.JSONObject;

public class DailyInfo extends JsonInfo {

    public DailyInfo(JSONObject data) {
        super(data);
    }

    public long getTime() { return l("time"); }
    public float getCurrentTemp() { return f("currentTemp"); }
    public float getHighTemp() { return f("highTemp"); }
    public float getLowTemp() { return f("lowTemp"); }
    public int getIconNum() { return i("iconNum"); }
    public int getConvertedIconNum() { return i("convertedIconNum"); }
    public int getProbability() { return i("probability"); }
}
