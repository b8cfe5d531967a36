// Part of the weather SDK stand-in (see README, "Stand-ins"): one answer of the weather service, a Bundle with
// the answer's type and its data as JSON text.
package com.samsung.android.weather.serviceinterface;

import android.os.Bundle;

import com.samsung.android.weather.common.WeatherDataServiceConstant;

import org.json.JSONObject;

public class RetrieverData {
    private final Bundle mBundle;

    public RetrieverData(Bundle bundle) {
        mBundle = bundle;
    }

    public static Bundle pack(WeatherDataServiceConstant.TYPE type, Object data) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type.ordinal());
        if (data != null) {
            bundle.putString("data", data.toString());
        }
        return bundle;
    }

    public int getType() {
        return mBundle.getInt("type", -1);
    }

    /** The data as an info of that class (made from its JSON), or null when the answer carries none. */
    public Object unpackData(Class<?> type) {
        String data = mBundle.getString("data");
        if (data == null) {
            return null;
        }
        try {
            return type.getConstructor(JSONObject.class).newInstance(new JSONObject(data));
        } catch (Exception e) {
            return null;
        }
    }
}
