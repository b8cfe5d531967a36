// Part of the weather SDK stand-in (see README, "Stand-ins"): the weather database, kept as one JSON file in the
// app's files folder ({"cities":[...], "setting":{...}}), read on each call so that every process of the app
// sees the same data. Cities and settings come only from what the app, a test or the example put there
// (insertCity, setSettingInfo). When the app turned the setting observer on (WeatherSDKService), a change of
// the settings is answered to the retriever's callbacks as a SETTING response.
package com.samsung.android.weather.common.weatherdb.retriever;

import android.content.Context;
import android.util.AtomicFile;

import com.samsung.android.weather.common.WeatherDataServiceConstant;
import com.samsung.android.weather.common.base.info.SettingInfo;
import com.samsung.android.weather.common.base.info.WeatherInfo;
import com.samsung.android.weather.service.WeatherSDKService;
import com.samsung.android.weather.service.provider.InternalNetworkRetriever;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;

public class DBRetriever {
    private static final Object LOCK = new Object();

    private final Context mContext;
    private final AtomicFile mFile;

    private DBRetriever(Context context) {
        mContext = context;
        mFile = new AtomicFile(new File(context.getFilesDir(), "weather_store.json"));
    }

    public static DBRetriever getInstance(Context context) {
        return new DBRetriever(context.getApplicationContext());
    }

    /** Every city with its forecasts; the store keeps each city whole, so the detail flag changes nothing. */
    public ArrayList<WeatherInfo> getCities(boolean detail) {
        ArrayList<WeatherInfo> cities = new ArrayList<>();
        JSONArray array = read().optJSONArray("cities");
        for (int i = 0; array != null && i < array.length(); i++) {
            cities.add(new WeatherInfo(array.optJSONObject(i)));
        }
        return cities;
    }

    public WeatherInfo getCity(String key, boolean detail) {
        for (WeatherInfo city : getCities(detail)) {
            if (key.equals(city.getKey())) {
                return city;
            }
        }
        return null;
    }

    public int getCityCount() {
        return getCities(false).size();
    }

    /** Adds the city, or replaces the one with its key. Returns the number of cities stored. */
    public int insertCity(WeatherInfo info) {
        synchronized (LOCK) {
            JSONObject store = read();
            JSONArray cities = new JSONArray();
            JSONArray old = store.optJSONArray("cities");
            for (int i = 0; old != null && i < old.length(); i++) {
                if (!old.optJSONObject(i).optString("key").equals(info.getKey())) {
                    cities.put(old.optJSONObject(i));
                }
            }
            cities.put(json(info.toString()));
            put(store, "cities", cities);
            write(store);
            return cities.length();
        }
    }

    /** The stored settings; an empty store gives settings that hold no value. */
    public SettingInfo getSettingInfo() {
        JSONObject setting = read().optJSONObject("setting");
        return new SettingInfo(setting != null ? setting : new JSONObject());
    }

    /** Writes the values the object holds. Returns 1 when the stored settings changed, 0 when not. */
    public int setSettingInfo(SettingInfo info) {
        SettingInfo stored;
        synchronized (LOCK) {
            JSONObject store = read();
            JSONObject setting = store.optJSONObject("setting");
            setting = setting != null ? setting : new JSONObject();
            String before = setting.toString();
            JSONObject values = json(info.toString());
            for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                String key = keys.next();
                put(setting, key, values.opt(key));
            }
            if (before.equals(setting.toString())) {
                return 0;
            }
            put(store, "setting", setting);
            write(store);
            stored = new SettingInfo(setting);
        }
        WeatherSDKService.Config config = WeatherSDKService.getConfig();
        if (config != null && config.getSettingObserverBroadcastType() != 0) {
            InternalNetworkRetriever.getInstance(mContext).answer(WeatherDataServiceConstant.TYPE.SETTING, stored, null);
        }
        return 1;
    }

    public void setLastSelectedLocation(String key) {
        JSONObject values = new JSONObject();
        put(values, "lastSelLocation", key);
        setSettingInfo(new SettingInfo(values));
    }

    private JSONObject read() {
        try {
            return new JSONObject(new String(mFile.readFully(), StandardCharsets.UTF_8));
        } catch (FileNotFoundException e) {
            return new JSONObject();
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read the weather store", e);
        }
    }

    private void write(JSONObject store) {
        FileOutputStream out = null;
        try {
            out = mFile.startWrite();
            out.write(store.toString().getBytes(StandardCharsets.UTF_8));
            mFile.finishWrite(out);
        } catch (IOException e) {
            mFile.failWrite(out);
            throw new IllegalStateException("cannot write the weather store", e);
        }
    }

    private static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
