// Part of the weather SDK stand-in (see README, "Stand-ins"): the base of its info types. Each is a view on one
// JSON object as the local store (DBRetriever) keeps it; a value the store lacks reads as 0 or null.
package com.samsung.android.weather.common.base.info;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public abstract class JsonInfo {
    final JSONObject mData;

    JsonInfo(JSONObject data) {
        mData = data;
    }

    int i(String key) {
        return mData.optInt(key);
    }

    long l(String key) {
        return mData.optLong(key);
    }

    float f(String key) {
        return (float) mData.optDouble(key, 0);
    }

    String s(String key) {
        return mData.optString(key, null);
    }

    void put(String key, Object value) {
        try {
            mData.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(key, e);
        }
    }

    <T> List<T> list(String key, Function<JSONObject, T> make) {
        List<T> list = new ArrayList<>();
        JSONArray array = mData.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(make.apply(array.optJSONObject(i)));
        }
        return list;
    }

    /** The JSON text, as the store keeps it. */
    @Override
    public String toString() {
        return mData.toString();
    }
}
