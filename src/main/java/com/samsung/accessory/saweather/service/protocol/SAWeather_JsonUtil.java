/*
 * Builds the JSON messages that carry weather data and settings. toJSON walks each WeatherInfo in
 * list order and flattens its current values, a fixed six-day block, hourly and daily arrays and
 * life-index readings into one object per city. It then adds a SETTING_INFO object and a
 * WEATHER_ACK_SEQ stamp. Which keys appear, and which hold the -999 placeholder, depends on
 * DeviceUtil checks such as isCMA, isKOR, isCHN and isJPN, made again for each city. The static
 * sLastTimeStamp is shared by every instance: toJSON and emptyDataToJSON refresh it through
 * getTimeStamp(true), so the last sent sequence can be read back later with getTimeStamp(false).
 */
package com.samsung.accessory.saweather.service.protocol;

import android.content.Context;
import android.os.Build;

import com.samsung.accessory.saweather.SAWeatherApp;
import com.samsung.accessory.saweather.common.SAWeather_Util;
import com.samsung.accessory.saweather.common.Utils;
import com.samsung.android.weather.common.base.info.DailyInfo;
import com.samsung.android.weather.common.base.info.HourlyInfo;
import com.samsung.android.weather.common.base.info.LifeIndexInfo;
import com.samsung.android.weather.common.base.info.SettingInfo;
import com.samsung.android.weather.common.base.info.WeatherInfo;
import com.samsung.android.weather.common.base.utils.DeviceUtil;
import com.samsung.android.weather.common.base.utils.SLog;
import com.samsung.android.weather.common.base.utils.Util;
import com.samsung.android.weather.network.WeatherSDKNetwork;
import com.samsung.android.weather.resource.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SAWeather_JsonUtil
{
	/**
	 * Shared by all instances. It holds the millis of the last stamp made by getTimeStamp(true)
	 * and stays 0 until the first one.
	 */
	private static long sLastTimeStamp = 0;

	public JSONObject toJSON(Context context, ArrayList<WeatherInfo> weatherInfoList, SettingInfo setting) throws JSONException
	{
		// Delegates with notiPopup 0, so SETTING_NOTIFICATION_POPUP is 0 and WEATHER_INFO is
		// included.
		return toJSON(context, weatherInfoList, setting, 0);
	}

	/**
	 * The result has SETTING_INFO, WEATHER_ACK_SEQ and, unless notiPopup is 2, WEATHER_INFO, an
	 * array whose index i matches weatherInfoList index i. Failures in the six-day block and in
	 * the hourly and daily lists are caught and logged, so one bad list doesn't stop the rest of
	 * that city. A JSONException thrown by put anywhere else propagates to the caller.
	 */
	public JSONObject toJSON(Context context, ArrayList<WeatherInfo> weatherInfoList, SettingInfo setting, int notiPopup) throws JSONException
	{
		JSONArray mWeatherArray = new JSONArray();

		JSONObject obj = new JSONObject();

		JSONObject tmpObj = null;
		// Key prefixes for the six-day block: daily entry j writes keys starting with
		// ONE_DAY_TX[j], so j = 2 gives CITY_THREEDAY_HIGH_TEMP.
		String[] ONE_DAY_TX = new String[] { "CITY_ONEDAY_", "CITY_TWODAY_", "CITY_THREEDAY_", "CITY_FOURDAY_", "CITY_FIVEDAY_", "CITY_SIXDAY_" };

		// Becomes true once any city key equals cityId:current, ignoring case. It is later sent as
		// the 1/0 SETTING_CHECK_CURRENT_CITY_LOCATION.
		boolean isCurrentCityLocList = false;

		SLog.d("", "toJSON] start -----------------------------------");

		SLog.d("", "cp=" + DeviceUtil.getCPType() + " , city list size : " + weatherInfoList.size());
		for (int i = 0; i < weatherInfoList.size(); i++)
		{
			WeatherInfo weatherInfo = weatherInfoList.get(i);

			SLog.d("", "WeatherInfo : [" + weatherInfo.toString() + "]");

			SLog.d("", "city id : " + weatherInfo.getKey() + " , name : " + weatherInfo.getName());

			if (weatherInfo.getKey().equalsIgnoreCase("cityId:current"))
			{
				isCurrentCityLocList = true;
			}

			JSONObject subObj = new JSONObject();

			// CITY_LOC holds the city key, the same value tested against cityId:current above.
			subObj.put("CITY_NAME", weatherInfo.getName());
			subObj.put("CITY_STATE", weatherInfo.getState());
			subObj.put("CITY_LOC", weatherInfo.getKey());
			subObj.put("CITY_TIMEZONE", weatherInfo.getTimeZone());

			// A null theme code, like a null location below, is sent as a single space rather than
			// left out, so the key is always present.
			if (weatherInfo.getThemeCode() != null)
			{
				subObj.put("CITY_THEME_CODE", weatherInfo.getThemeCode());
			}
			else
			{
				subObj.put("CITY_THEME_CODE", " ");
			}

			// Daylight saving is sent as the integer 1 or 0, not as a boolean.
			if (weatherInfo.isDaylightSaving())
			{
				subObj.put("CITY_SUMMER_TIME", 1);
			}
			else
			{
				subObj.put("CITY_SUMMER_TIME", 0);
			}

			if (weatherInfo.getLocation() != null)
			{
				subObj.put("CITY_REAL_LOCATION", weatherInfo.getLocation());
			}
			else
			{
				subObj.put("CITY_REAL_LOCATION", " ");
			}

			// The raw getTime() value is sent as a decimal string.
			subObj.put("CITY_TODAY_DATE", String.valueOf(weatherInfo.getTime()));

			SLog.d("", "setting tempScale=" + setting.getTempScale() + ", todayTemp=" + weatherInfo.getCurrentTemp() + ", todayHTemp=" + weatherInfo.getHighTemp());
			// Today's temperatures go through Util.convertTempScaleRound with the setting's scale
			// and are cast to double before they are stored.
			subObj.put("CITY_TODAY_TEMP", (double) Util.convertTempScaleRound(1, setting.getTempScale(), weatherInfo.getCurrentTemp()));
			subObj.put("CITY_TODAY_HIGH_TEMP", (double) Util.convertTempScaleRound(1, setting.getTempScale(), weatherInfo.getHighTemp()));
			subObj.put("CITY_TODAY_LOW_TEMP", (double) Util.convertTempScaleRound(1, setting.getTempScale(), weatherInfo.getLowTemp()));

			subObj.put("CITY_TODAY_ICON_NUM", weatherInfo.getIconNum());
			subObj.put("CITY_TODAY_ICON_NUM_CONVERTED", weatherInfo.getConvertedIconNum());

			// today temp text
			subObj.put("CITY_TODAY_WEATHER_TEXT", weatherInfo.getWeatherText());

			// realfell
			subObj.put("CITY_TODAY_REALFELL", (double) Util.convertTempScaleRound(1, setting.getTempScale(), weatherInfo.getFeelsLikeTemp()));

			// sunrise, sunset
			subObj.put("CITY_TODAY_SUNRISE_TIME", Utils.getFormatTime("HH:mm", weatherInfo.getSunRiseTime(), weatherInfo.getTimeZone()));
			subObj.put("CITY_TODAY_SUNSET_TIME", Utils.getFormatTime("HH:mm", weatherInfo.getSunSetTime(), weatherInfo.getTimeZone()));
			SLog.d("", "rise="+weatherInfo.getSunRiseTime()+", set="+weatherInfo.getSunSetTime()+", timeZone="+weatherInfo.getTimeZone());


			// day (1 ~ 6)
			List<DailyInfo> dayInfoList = weatherInfo.getDailyInfoList();
			try
			{
				SLog.d("", "day list size : " + dayInfoList.size());
				int tempScale = setting.getTempScale();
				SLog.d("", "tempScale : " + tempScale);
				// Always reads exactly six entries. With a shorter list, get throws
				// IndexOutOfBoundsException and the catch logs it: keys already written for
				// earlier days stay, and the rest are absent. For example, four daily entries give
				// only the ONEDAY to FOURDAY keys. A null list ends up in the same catch.
				for (int j = 0; j < 6; ++j)
				{
					DailyInfo daily = dayInfoList.get(j);
					String high, low, date;
					int iconNum, convIconNum;

					// converted from celsius
					high = String.valueOf(Util.convertTempScaleRound(1, tempScale, daily.getHighTemp()));
					low = String.valueOf(Util.convertTempScaleRound(1, tempScale, daily.getLowTemp()));

					// original icon number
					iconNum = daily.getIconNum();

					// converted icon number
					convIconNum = daily.getConvertedIconNum();

					// date
					date = Utils.getFormatTime("yyyyMMdd", daily.getTime(), weatherInfo.getTimeZone());

					// CITY_ONEDAY, CITY_TWODAY, ...
					SLog.d("", String.format("DAILY_%d > h=%s, l=%s, i=%d, c=%d", j, high, low, iconNum, convIconNum));
					// Per-day high and low are stored as strings here, while the CITY_TODAY_*
					// temperatures are doubles.
					subObj.put(ONE_DAY_TX[j] + "HIGH_TEMP", high);
					subObj.put(ONE_DAY_TX[j] + "LOW_TEMP", low);
					subObj.put(ONE_DAY_TX[j] + "ICON_NUM", iconNum);
					subObj.put(ONE_DAY_TX[j] + "ICON_NUM_CONVERTED", convIconNum);
					subObj.put(ONE_DAY_TX[j] + "DATE", date);
				}
			}
			catch (Exception e)
			{
				SLog.e("", "Error Weather : Day Parsing error !!!", e);
			}

			// CITY_TEMP_SCALE
			subObj.put("CITY_TEMP_SCALE", setting.getTempScale());

			subObj.put("CITY_UPDATE_DATE", weatherInfo.getUpdateTime());
			SLog.d("", "toJSON] city update date : " + weatherInfo.getUpdateTime());

			// When DeviceUtil.isCMA() holds, both precipitation probabilities are replaced by the
			// fixed value 999.0 instead of the WeatherInfo values.
			if (DeviceUtil.isCMA())
			{
				SLog.d("", "toJSON] not support precipitation");
				subObj.put("CITY_TODAY_DAY_PRECIPITATION_PROBABILITY", 999.0);
				subObj.put("CITY_TODAY_NIGHT_PRECIPITATION_PROBABILITY", 999.0);
			}
			else
			{
				SLog.d("", "toJSON] support precipitation" + " > day=" + weatherInfo.getDayPrecipitationProbability() + ", night=" + weatherInfo.getNightPrecipitationProbability());
				subObj.put("CITY_TODAY_DAY_PRECIPITATION_PROBABILITY", weatherInfo.getDayPrecipitationProbability());
				subObj.put("CITY_TODAY_NIGHT_PRECIPITATION_PROBABILITY", weatherInfo.getNightPrecipitationProbability());
			}

			// rain, snow, hail forecast
			subObj.put("CITY_TODAY_DAY_RAIN_PROBABILITY", weatherInfo.getDayRainProbability());
			subObj.put("CITY_TODAY_DAY_SNOW_PROBABILITY", weatherInfo.getDaySnowProbability());
			subObj.put("CITY_TODAY_DAY_HAIL_PROBABILITY", weatherInfo.getDayHailProbability());
			subObj.put("CITY_TODAY_DAY_RAIN_AMOUNT", weatherInfo.getDayRainAmount());
			subObj.put("CITY_TODAY_DAY_SNOW_AMOUNT", weatherInfo.getDaySnowAmount());
			subObj.put("CITY_TODAY_DAY_HAIL_AMOUNT", weatherInfo.getDayHailAmount());
			subObj.put("CITY_TODAY_DAY_PRECIPITATION_AMOUNT", weatherInfo.getDayPrecipitationAmount());

			subObj.put("CITY_TODAY_NIGHT_RAIN_PROBABILITY", weatherInfo.getNightRainProbability());
			subObj.put("CITY_TODAY_NIGHT_SNOW_PROBABILITY", weatherInfo.getNightSnowProbability());
			subObj.put("CITY_TODAY_NIGHT_HAIL_PROBABILITY", weatherInfo.getNightHailProbability());
			subObj.put("CITY_TODAY_NIGHT_RAIN_AMOUNT", weatherInfo.getNightRainAmount());
			subObj.put("CITY_TODAY_NIGHT_SNOW_AMOUNT", weatherInfo.getNightSnowAmount());
			subObj.put("CITY_TODAY_NIGHT_HAIL_AMOUNT", weatherInfo.getNightHailAmount());
			subObj.put("CITY_TODAY_NIGHT_PRECIPITATION_AMOUNT", weatherInfo.getNightPrecipitationAmount());

			// hour
			List<HourlyInfo> hourList = weatherInfo.getHourlyInfoList();
			JSONArray objArrHour = new JSONArray();
			HourlyInfo hour;
			int tempScale;
			try
			{
				SLog.d("", "hour parsing list size : " + hourList.size());
				// Each hourly entry becomes an object at index k of HOUR. If one entry throws, the
				// loop stops there and HOUR keeps only the earlier entries, while HOUR_INFO_SIZE
				// below still reports the full list size.
				for (int k = 0; k < hourList.size(); ++k)
				{
					hour = hourList.get(k);

					tmpObj = new JSONObject();

					// Under isCMA the current temperature becomes 999 before either branch below
					// uses it.
					float temp = DeviceUtil.isCMA() ? 999 : hour.getCurrentTemp();
					String date = Utils.getFormatTime("yyyyMMdd", hour.getTime(), weatherInfo.getTimeZone());
					String time = Utils.getFormatTime("HH", hour.getTime(), weatherInfo.getTimeZone());
					float hTemp = hour.getHighTemp();
					float lTemp = hour.getLowTemp();

					tmpObj.put("HOUR_INFO_DATE", date);
					tmpObj.put("HOUR_INFO_HOUR", time);

					// Under isCHN the temperature is written unconverted; otherwise it goes
					// through the setting's scale. High and low are written as read in both cases.
					if (DeviceUtil.isCHN())
					{
						tmpObj.put("HOUR_INFO_TEMP", temp);
					}
					else
					{
						tmpObj.put("HOUR_INFO_TEMP", Util.convertTempScaleRound(1, setting.getTempScale(), temp));
					}

					tmpObj.put("HOUR_INFO_ICON_NUM", hour.getIconNum());
					tmpObj.put("HOUR_INFO_ICON_NUM_CONVERTED", hour.getConvertedIconNum());
					tmpObj.put("HOUR_INFO_RAIN_FORECAST", hour.getRainProbability());
					tmpObj.put("HOUR_INFO_WIND_SPEED", hour.getWindSpeed());

					tmpObj.put("HOUR_INFO_HIGH_TEMP", hTemp);
					tmpObj.put("HOUR_INFO_LOW_TEMP", lTemp);
					SLog.d("", "HOUR_" + k + " > " + date + ":" + time + ", c=" + temp + ", h=" + hTemp + ", l=" + lTemp + ", iconNum=" + hour.getIconNum());
					objArrHour.put(k, tmpObj);
				}
			}
			catch (Exception e)
			{
				SLog.e("", "Error Weather hour parsing!!", e);
			}

			subObj.put("HOUR", objArrHour);

			subObj.put("HOUR_INFO_SIZE", hourList.size());
			// The scale key is added only for a non-empty list. An empty list gives HOUR as [] and
			// HOUR_INFO_SIZE 0, with no HOUR_INFO_TEMP_SCALE.
			if (hourList.size() > 0)
			{
				tempScale = setting.getTempScale();
				subObj.put("HOUR_INFO_TEMP_SCALE", tempScale);
				SLog.d("", "Hour scale=" + tempScale);
			}

			// daily
			List<DailyInfo> dailyList = weatherInfo.getDailyInfoList();
			JSONArray objArrDaily = new JSONArray();

			DailyInfo daily;

			try
			{
				SLog.d("", "daily parsing list size : " + dailyList.size());
				// Same shape as the hourly loop, over the full daily list. Unlike the hourly
				// entries, high and low are passed through the setting's scale, and each entry
				// also carries getProbability().
				for (int j = 0; j < dailyList.size(); ++j)
				{
					daily = dailyList.get(j);

					tmpObj = new JSONObject();

					float temp = DeviceUtil.isCMA() ? 999 : daily.getCurrentTemp();
					String date = Utils.getFormatTime("yyyyMMdd", daily.getTime(), weatherInfo.getTimeZone());
					float hTemp = daily.getHighTemp();
					float lTemp = daily.getLowTemp();

					tmpObj.put("DAY_INFO_DATE", date);
					if (DeviceUtil.isCHN())
					{
						tmpObj.put("DAY_INFO_TEMP", temp);
					}
					else
					{
						tmpObj.put("DAY_INFO_TEMP", Util.convertTempScaleRound(1, setting.getTempScale(), temp));
					}

					tmpObj.put("DAY_INFO_ICON_NUM", daily.getIconNum());
					tmpObj.put("DAY_INFO_ICON_NUM_CONVERTED", daily.getConvertedIconNum());

					tmpObj.put("DAY_INFO_HIGH_TEMP", Util.convertTempScaleRound(1, setting.getTempScale(), hTemp));
					tmpObj.put("DAY_INFO_LOW_TEMP", Util.convertTempScaleRound(1, setting.getTempScale(), lTemp));

					tmpObj.put("DAY_INFO_PROBABILITY_OF_PRECIPITATION", daily.getProbability());

					SLog.d("", "DAY_" + j + " > " + date + ": c=" + temp + ", h=" + hTemp + ", l=" + lTemp + ", iconNum=" + daily.getIconNum() + ", probability=" + daily.getProbability());
					objArrDaily.put(j, tmpObj);
				}
			}
			catch (Exception e)
			{
				SLog.e("", "Error Weather daily parsing!!", e);
			}

			subObj.put("DAY", objArrDaily);

			subObj.put("DAY_INFO_SIZE", dailyList.size());
			// DAY_INFO_TEMP_SCALE is added only when the daily list is non-empty.
			if (dailyList.size() > 0)
			{
				tempScale = setting.getTempScale();
				subObj.put("DAY_INFO_TEMP_SCALE", tempScale);
				SLog.d("", "Hour scale=" + tempScale);
			}

			// PM10
			if (DeviceUtil.isKOR() || DeviceUtil.isCHN())
			{
				// PM10 is read with getLifeIndexInfo(4, 16). When that entry is missing, only the
				// value key gets -999 and CITY_TODAY_PM10_LEVEL is left out. Outside KOR and CHN,
				// both keys get -999.
				if (weatherInfo.getLifeIndexInfo(4, 16) == null)
				{
					subObj.put("CITY_TODAY_PM10", -999);
				}
				else
				{
					subObj.put("CITY_TODAY_PM10", weatherInfo.getLifeIndexInfo(4, 16).getValue());
					subObj.put("CITY_TODAY_PM10_LEVEL", weatherInfo.getLifeIndexInfo(4, 16).getLevel());
				}
			}
			else
			{
				subObj.put("CITY_TODAY_PM10", -999);
				subObj.put("CITY_TODAY_PM10_LEVEL", -999);
			}

			// PM25
			if (DeviceUtil.isKOR() || DeviceUtil.isCHN() || DeviceUtil.isJPN())
			{
				// Same pattern as PM10, with lookup (4, 17) and JPN also included.
				if (weatherInfo.getLifeIndexInfo(4, 17) == null)
				{
					subObj.put("CITY_TODAY_PM25", -999);
				}
				else
				{
					subObj.put("CITY_TODAY_PM25", weatherInfo.getLifeIndexInfo(4, 17).getValue());
					subObj.put("CITY_TODAY_PM25_LEVEL", weatherInfo.getLifeIndexInfo(4, 17).getLevel());
				}
			}
			else
			{
				subObj.put("CITY_TODAY_PM25", -999);
				subObj.put("CITY_TODAY_PM25_LEVEL", -999);
			}

			// AQI , value & level
			if (DeviceUtil.isCHN())
			{
				// Only under isCHN is the AQI read, via (4, 26). A missing entry again leaves out
				// the level key.
				if (weatherInfo.getLifeIndexInfo(4, 26) == null)
				{
					subObj.put("CITY_TODAY_AQI", -999);
				}
				else
				{
					subObj.put("CITY_TODAY_AQI", weatherInfo.getLifeIndexInfo(4, 26).getValue());
					subObj.put("CITY_TODAY_AQI_LEVEL", weatherInfo.getLifeIndexInfo(4, 26).getLevel());
				}
			}
			else
			{
				subObj.put("CITY_TODAY_AQI", -999);
				subObj.put("CITY_TODAY_AQI_LEVEL", -999);
			}

			// windspeed
			LifeIndexInfo mInfo = weatherInfo.getLifeIndexInfo(0, 18);
			// Wind speed is read for every device via (0, 18), with -999 marking a missing entry.
			if (mInfo == null)
			{
				subObj.put("CITY_TODAY_WINDSPEED", -999);
			}
			else
			{
				subObj.put("CITY_TODAY_WINDSPEED", mInfo.getValue());
			}

			// humidity
			if (DeviceUtil.isCMA())
			{
				// Under isCMA, humidity is read only if SAWeather_Util.isSupportHUM_CMA(context)
				// allows it; otherwise it is -999 whatever the data holds.
				if (SAWeather_Util.isSupportHUM_CMA(context))
				{
					if (weatherInfo.getLifeIndexInfo(2, 27) == null)
					{
						subObj.put("CITY_TODAY_HUMIDITY", -999);
						SLog.d("", "toJSON] CMA Humidity value error");
					}
					else
					{
						subObj.put("CITY_TODAY_HUMIDITY", weatherInfo.getLifeIndexInfo(2, 27).getValue());
					}
				}
				else
				{
					subObj.put("CITY_TODAY_HUMIDITY", -999);
				}
			}
			else
			{
				if (weatherInfo.getLifeIndexInfo(2, 27) == null)
				{
					subObj.put("CITY_TODAY_HUMIDITY", -999);
				}
				else
				{
					subObj.put("CITY_TODAY_HUMIDITY", weatherInfo.getLifeIndexInfo(2, 27).getValue());
				}
			}

			// uv index
			if (weatherInfo.getLifeIndexInfo(2, 1) == null)
			{
				subObj.put("TODAY_UV_INDEX", -999);
			}
			else
			{
				subObj.put("TODAY_UV_INDEX", weatherInfo.getLifeIndexInfo(2, 1).getValue());
			}

			// uv index text
			if (DeviceUtil.isTWC() || DeviceUtil.isACC() || DeviceUtil.isHUA())
			{
				LifeIndexInfo uvInfo = weatherInfo.getLifeIndexInfo(2, 1);
				// This placeholder is the string "-999", not the integer used for other missing
				// values.
				subObj.put("TODAY_UV_INDEX_TEXT", uvInfo != null ? uvInfo.getText() : "-999");
			}
			else
			{
				subObj.put("TODAY_UV_INDEX_TEXT", "-999");
			}

			// life indices for KOR/JPN, PM10 index for CMA
			if (DeviceUtil.isKOR() || DeviceUtil.isJPN())
			{
				// KOR and JPN get the GEO_* set from setGeoLifeIndex. Under isCMA only
				// GEO_PM10_INDEX is written, taken from getAQIIndex(). Any other device sends no
				// GEO_* keys.
				setGeoLifeIndex(subObj, weatherInfo);
			}
			else if(DeviceUtil.isCMA())
			{
				subObj.put("GEO_PM10_INDEX", weatherInfo.getAQIIndex());
			}

			// ACC, TWC, WCN
			if (DeviceUtil.isACC() || DeviceUtil.isTWC() || DeviceUtil.isWCN())
			{
				// The precipitation type is the ResourceUtil type plus one, so a type of 0 is sent
				// as 1.
				subObj.put("CITY_PRECIPITATION_TYPE", ResourceUtil.getPrecipitationType(weatherInfo).type + 1);
				subObj.put("CITY_PROBABILITY_OF_PRECIPITATION", ResourceUtil.getPrecipitationValue(weatherInfo));
			}
			// KOR
			else if (DeviceUtil.isKOR())
			{
				subObj.put("CITY_PRECIPITATION_TYPE", -999);
				subObj.put("CITY_PROBABILITY_OF_PRECIPITATION", -999);
			}
			// WeatherNews (JP)
			else if (DeviceUtil.isJPN())
			{
				// When isSupportPOP_WeatherNews(context) holds, the fixed type 4 is sent, and the
				// daytime rain probability stands in as the overall probability.
				if (SAWeather_Util.isSupportPOP_WeatherNews(context))
				{
					subObj.put("CITY_PRECIPITATION_TYPE", 4);
					subObj.put("CITY_PROBABILITY_OF_PRECIPITATION", weatherInfo.getDayRainProbability());
				}
				else
				{
					subObj.put("CITY_PRECIPITATION_TYPE", -999);
					subObj.put("CITY_PROBABILITY_OF_PRECIPITATION", -999);
				}
			}
			// CMA
			else if (DeviceUtil.isCMA())
			{
				subObj.put("CITY_PRECIPITATION_TYPE", -999);
				subObj.put("CITY_PROBABILITY_OF_PRECIPITATION", -999);
				SLog.d("", "toJSON] CMA not support POP & PT");
			}
			else //unknown
			{
				subObj.put("CITY_PRECIPITATION_TYPE", -999);
				subObj.put("CITY_PROBABILITY_OF_PRECIPITATION", -999);
				SLog.d("", "toJSON] not support POP & PT");
			}

			// checking weather content value such as pm10, humidity, probofprecipitation, precipitationtype
			try
			{
				// This only logs. On KOR or CHN with PM10 data missing, CITY_TODAY_PM10_LEVEL is
				// absent, so getString throws JSONException. The catch below absorbs it, so the
				// city is still added.
				SLog.d("", "toJSON] pm10 : " + subObj.getString("CITY_TODAY_PM10_LEVEL") + " hum : " + subObj.getString("CITY_TODAY_HUMIDITY") + " pop : " + subObj.getInt("CITY_PROBABILITY_OF_PRECIPITATION") + " PT : " + subObj.getInt("CITY_PRECIPITATION_TYPE"));
			}
			catch (Exception e)
			{
				SLog.d("", "toJSON] Weather err : " + e.getMessage());
			}

			// order
			subObj.put("CITY_ORDER_NUMBER", weatherInfo.getOrder());

			// english name
			subObj.put("CITY_NAME_ENG", weatherInfo.getNameEng());

			// english state
			subObj.put("CITY_STATE_ENG", weatherInfo.getStateEng());

			// Uses the same index i as the input list. Entries are filled in order from 0, so the
			// array has no gaps.
			mWeatherArray.put(i, subObj);
		}

		// setting
		// currentcitylocation
		// cp type

		SLog.d("", "SETTING INFO : [" + setting.toString() + "]");

		// Encoded as 1 when any city in the list was the current-location entry, otherwise 0,
		// including for an empty list.
		int currentCityLocFlag = isCurrentCityLocList ? 1 : 0;
		tmpObj = new JSONObject();
		tmpObj.put("SETTING_TEMP_SCALE", setting.getTempScale());
		tmpObj.put("SETTING_AUTO_REFRESH_TIME", setting.getAutoRefreshTime());
		tmpObj.put("SETTING_AUTO_REF_NEXT_TIME", setting.getAutoRefNextTime());
		tmpObj.put("SETTING_AUTO_SCROLL", setting.getAutoScroll());
		tmpObj.put("SETTING_REFRESH_ENTERIN", setting.getRefreshEntering());
		tmpObj.put("SETTING_CHECK_CURRENT_CITY_LOCATION", currentCityLocFlag);

		tmpObj.put("SETTING_LAST_SEL_LOCATION", setting.getLastSelLocation());
		tmpObj.put("SETTING_CURRENT_LOCATION_ERROR", setting.getCurrentLocationError());

		// CpType for Clock
		String cpType = DeviceUtil.getCPType();
		// The CP type string from DeviceUtil is mapped through
		// SAWeather_Util.convertCpTypePhone2Clock before being sent.
		String clockCpType = SAWeather_Util.convertCpTypePhone2Clock(cpType);
		SLog.d("", "toJSON] SETTING_CP_TYPE : cptype is " + clockCpType + " , phoneCpType : " + cpType);

		tmpObj.put("SETTING_CP_TYPE", clockCpType);
		tmpObj.put("SETTING_SHOW_USE_LOCATION_POPUP", setting.getShowUseLocationPopup());

		tmpObj.put("SETTING_NOTIFICATION", setting.getNotification());
		tmpObj.put("SETTING_NOTIFICATION_SET_TIME", setting.getNotificationSetTime());

		tmpObj.put("SETTING_NOTIFICATION_POPUP", notiPopup);

		// log
		try
		{
			SLog.d("", "toJSON] set : TempScale - " + tmpObj.getInt("SETTING_TEMP_SCALE") + ", CheckCurrentCity - " + tmpObj.getInt("SETTING_CHECK_CURRENT_CITY_LOCATION") + ", ShowUseLocationPopup - " + tmpObj.getInt("SETTING_SHOW_USE_LOCATION_POPUP") + ", notify - " + notiPopup);
		}
		catch (Exception e)
		{
			SLog.e("", "toJSON] Weather Log err - setting value", e);
		}

		tmpObj.put("SETTING_DAEMON_TYPE", "RI_DAEMON");

		// Read from SAWeatherApp for this context, then overridden below when Utils.isOOS() holds.
		int gearMode = SAWeatherApp.getWeatherWidgetGearMode(context);
		if (Utils.isOOS())
		{
			// OOS always reports gear mode 1
			gearMode = 1;
		}

		SLog.d("", "gearMode : " + gearMode + " , VERSION SDK : " + Build.VERSION.SDK_INT);
		tmpObj.put("SETTING_GEAR_WEATHER_MODE", gearMode);
		tmpObj.put("IS_SUPPORT_BMANUAL_REFRESH", true);

		// The defaults 1, 1 and 2 apply when a network plugin is configured. With no plugin, WCN
		// and WNI become 2, and WJP becomes 4 if the initial CP type is exactly JPN_V4, else 3.
		// HUA is fixed at 1, and all four are sent as strings.
		int wcnApiVer = 1;
		int wniApiVer = 1;
		int wjpApiVer = 2;

		if (WeatherSDKNetwork.getConfig().getNetworkPlugin() == null)
		{
			wcnApiVer = 2;
			wniApiVer = 2;
			if ("JPN_V4".equals(setting.getInitialCpType()))
			{
				wjpApiVer = 4;
			}
			else
			{
				wjpApiVer = 3;
			}
		}

		tmpObj.put("SETTING_WCN_API_VERSION", String.valueOf(wcnApiVer));
		tmpObj.put("SETTING_WNI_API_VERSION", String.valueOf(wniApiVer));
		tmpObj.put("SETTING_WJP_API_VERSION", String.valueOf(wjpApiVer));
		tmpObj.put("SETTING_HUA_API_VERSION", String.valueOf(1));
		// Unlike the API versions above, the Android API level is sent as an integer.
		tmpObj.put("SETTING_ANDROID_API_LEVEL", Build.VERSION.SDK_INT);

		obj.put("SETTING_INFO", tmpObj);

		// the weather list is left out when the popup mode is 2
		if (notiPopup != 2)
		{
			obj.put("WEATHER_INFO", mWeatherArray);
		}
		// Refreshes the shared stamp, so the sequence equals the current time in millis, and a
		// later getTimeStamp(false) returns this same value.
		obj.put("WEATHER_ACK_SEQ", getTimeStamp(true));
		SLog.d("", "SEND_OBJECT : [" + obj.toString() + "]");

		SLog.d("", "toJSON] end -----------------------------------");

		return obj;
	}

	/**
	 * Ignores its argument and returns only an ERROR_STATE key whose value is the same string.
	 */
	public JSONObject toJSON(Context context) throws JSONException
	{
		JSONObject tmpObj = new JSONObject();
		tmpObj.put("ERROR_STATE", "ERROR_STATE");
		return tmpObj;
	}

	/**
	 * Carries only a fresh WEATHER_ACK_SEQ, which also updates the shared stamp.
	 */
	public JSONObject emptyDataToJSON(Context context) throws JSONException
	{
		JSONObject obj = new JSONObject();
		obj.put("WEATHER_ACK_SEQ", getTimeStamp(true));
		return obj;
	}

	/**
	 * Writes the GEO_* life indices for one city into obj, using -999 for any index that
	 * getLifeIndexInfo returns null for. All lookups use first argument 0. For freezing burst,
	 * frostbite and PM10, JPN devices read ids 15, 11 and 17, while others read 7, 8 and 16.
	 * toJSON calls this only for KOR or JPN, so the non-JPN branch serves KOR.
	 */
	private void setGeoLifeIndex(JSONObject obj, WeatherInfo info) throws JSONException
	{
		if (info.getLifeIndexInfo(0, 1) == null)
		{
			obj.put("GEO_UV_INDEX", -999);
		}
		else
		{
			obj.put("GEO_UV_INDEX", info.getLifeIndexInfo(0, 1).getValue());
		}

		if (info.getLifeIndexInfo(0, 2) == null)
		{
			obj.put("GEO_FOOD_POISONING_INDEX", -999);
		}
		else
		{
			obj.put("GEO_FOOD_POISONING_INDEX", info.getLifeIndexInfo(0, 2).getValue());
		}

		if (info.getLifeIndexInfo(0, 12) == null)
		{
			obj.put("GEO_APPARENT_TEMPERATURE", -999);
		}
		else
		{
			obj.put("GEO_APPARENT_TEMPERATURE", info.getLifeIndexInfo(0, 12).getValue());
		}

		if (info.getLifeIndexInfo(0, 4) == null)
		{
			obj.put("GEO_DETERIORATION_INDEX", -999);
		}
		else
		{
			obj.put("GEO_DETERIORATION_INDEX", info.getLifeIndexInfo(0, 4).getValue());
		}

		if (info.getLifeIndexInfo(0, 5) == null)
		{
			obj.put("GEO_DISCOMFORT_INDEX", -999);
		}
		else
		{
			obj.put("GEO_DISCOMFORT_INDEX", info.getLifeIndexInfo(0, 5).getValue());
		}

		if (info.getLifeIndexInfo(0, 6) == null)
		{
			obj.put("GEO_SENSIBLE_TEMPERATURE", -999);
		}
		else
		{
			obj.put("GEO_SENSIBLE_TEMPERATURE", info.getLifeIndexInfo(0, 6).getValue());
		}

		//for JP
		if (DeviceUtil.isJPN())
		{
			// freezing burst
			if (info.getLifeIndexInfo(0, 15) == null)
			{
				obj.put("GEO_FREEZING_BURST_INDEX", -999);
			}
			else
			{
				obj.put("GEO_FREEZING_BURST_INDEX", info.getLifeIndexInfo(0, 15).getValue());
			}

			// frostbite
			if (info.getLifeIndexInfo(0, 11) == null)
			{
				obj.put("GEO_FROSTBITE_INDEX", -999);
			}
			else
			{
				obj.put("GEO_FROSTBITE_INDEX", info.getLifeIndexInfo(0, 11).getValue());
			}

			// pm10
			if (info.getLifeIndexInfo(0, 17) == null)
			{
				obj.put("GEO_PM10_INDEX", -999);
			}
			else
			{
				obj.put("GEO_PM10_INDEX", info.getLifeIndexInfo(0, 17).getValue());
			}
		}
		else
		{
			if (info.getLifeIndexInfo(0, 7) == null)
			{
				obj.put("GEO_FREEZING_BURST_INDEX", -999);
			}
			else
			{
				obj.put("GEO_FREEZING_BURST_INDEX", info.getLifeIndexInfo(0, 7).getValue());
			}

			if (info.getLifeIndexInfo(0, 8) == null)
			{
				obj.put("GEO_FROSTBITE_INDEX", -999);
			}
			else
			{
				obj.put("GEO_FROSTBITE_INDEX", info.getLifeIndexInfo(0, 8).getValue());
			}
			
			// pm10
			if (info.getLifeIndexInfo(0, 16) == null)
			{
				obj.put("GEO_PM10_INDEX", -999);
			}
			else
			{
				obj.put("GEO_PM10_INDEX", info.getLifeIndexInfo(0, 16).getValue());
			}
		}

		if (info.getLifeIndexInfo(0, 9) == null)
		{
			obj.put("GEO_COLD_INDEX", -999);
		}
		else
		{
			obj.put("GEO_COLD_INDEX", info.getLifeIndexInfo(0, 9).getValue());
		}

		if (info.getLifeIndexInfo(0, 10) == null)
		{
			obj.put("GEO_POLLEN_INDEX", -999);
		}
		else
		{
			obj.put("GEO_POLLEN_INDEX", info.getLifeIndexInfo(0, 10).getValue());
		}
	}

	/**
	 * Maps a level only for index ids 16, 17 or 26: 121 gives 4, 122 gives 3 and 124 gives 2. Any
	 * other level or id gives 1, so (122, 17) returns 3 and (122, 5) returns 1.
	 */
	private int getKorConvertedLevel(int level, int indexId)
	{
		if (indexId == 16 || indexId == 17 || indexId == 26)
		{
			if (level == 121)
			{
				return 4;
			}
			else if (level == 122)
			{
				return 3;
			}
			else if (level == 124)
			{
				return 2;
			}
		}
		return 1;
	}

	/**
	 * Echoes the given stamp as WEATHER_ACK_SEQ without changing sLastTimeStamp.
	 */
	public JSONObject ackToJson(long timeStamp) throws JSONException
	{
		JSONObject obj = new JSONObject();
		obj.put("WEATHER_ACK_SEQ", timeStamp);
		return obj;
	}

	/**
	 * Returns the last time stamp, refreshing it to the current time first when asked.
	 */
	public static long getTimeStamp(boolean produceTimeStamp)
	{
		if (produceTimeStamp)
		{
			sLastTimeStamp = System.currentTimeMillis();
		}

		// With false, this returns 0 if no stamp has been produced yet in this process.
		return sLastTimeStamp;
	}
}
