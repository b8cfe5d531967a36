// Part of the weather SDK stand-in (see README, "Stand-ins"): one city with its current weather and forecasts,
// as the local store keeps it. Keys are the getters' names ("currentTemp", "daily", "hourly", "lifeIndex", ...);
// temperatures are in Celsius.
package com.samsung.android.weather.common.base.info;

import org.json.JSONObject;

import java.util.List;

public class WeatherInfo extends JsonInfo {

    public WeatherInfo(JSONObject data) {
        super(data);
    }

    public String getKey() { return s("key"); }
    public void setKey(String key) { put("key", key); }
    public String getName() { return s("name"); }
    public String getState() { return s("state"); }
    public String getNameEng() { return s("nameEng"); }
    public String getStateEng() { return s("stateEng"); }
    public String getLocation() { return s("location"); }
    public String getTimeZone() { return s("timeZone"); }
    public String getThemeCode() { return s("themeCode"); }
    public boolean isDaylightSaving() { return mData.optBoolean("daylightSaving"); }
    public int getOrder() { return i("order"); }
    public long getTime() { return l("time"); }
    public long getUpdateTime() { return l("updateTime"); }
    public long getSunRiseTime() { return l("sunRiseTime"); }
    public long getSunSetTime() { return l("sunSetTime"); }
    public float getCurrentTemp() { return f("currentTemp"); }
    public float getHighTemp() { return f("highTemp"); }
    public float getLowTemp() { return f("lowTemp"); }
    public float getFeelsLikeTemp() { return f("feelsLikeTemp"); }
    public int getIconNum() { return i("iconNum"); }
    public int getConvertedIconNum() { return i("convertedIconNum"); }
    public String getWeatherText() { return s("weatherText"); }
    public int getAQIIndex() { return i("aqiIndex"); }
    public int getDayPrecipitationProbability() { return i("dayPrecipitationProbability"); }
    public int getNightPrecipitationProbability() { return i("nightPrecipitationProbability"); }
    public int getDayRainProbability() { return i("dayRainProbability"); }
    public int getDaySnowProbability() { return i("daySnowProbability"); }
    public int getDayHailProbability() { return i("dayHailProbability"); }
    public int getNightRainProbability() { return i("nightRainProbability"); }
    public int getNightSnowProbability() { return i("nightSnowProbability"); }
    public int getNightHailProbability() { return i("nightHailProbability"); }
    public float getDayRainAmount() { return f("dayRainAmount"); }
    public float getDaySnowAmount() { return f("daySnowAmount"); }
    public float getDayHailAmount() { return f("dayHailAmount"); }
    public float getDayPrecipitationAmount() { return f("dayPrecipitationAmount"); }
    public float getNightRainAmount() { return f("nightRainAmount"); }
    public float getNightSnowAmount() { return f("nightSnowAmount"); }
    public float getNightHailAmount() { return f("nightHailAmount"); }
    public float getNightPrecipitationAmount() { return f("nightPrecipitationAmount"); }

    public List<DailyInfo> getDailyInfoList() {
        return list("daily", DailyInfo::new);
    }

    public List<HourlyInfo> getHourlyInfoList() {
        return list("hourly", HourlyInfo::new);
    }

    /** The life index of that category and type ("lifeIndex" entries), or null when the city has none. */
    public LifeIndexInfo getLifeIndexInfo(int category, int type) {
        for (LifeIndexInfo index : list("lifeIndex", LifeIndexInfo::new)) {
            if (index.i("category") == category && index.i("type") == type) {
                return index;
            }
        }
        return null;
    }
}
