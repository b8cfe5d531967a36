// Part of the weather SDK stand-in (see README, "Stand-ins"): the answer types a callback wants.
package com.samsung.android.weather.serviceinterface.aidl;

import com.samsung.android.weather.common.WeatherDataServiceConstant;

import java.util.EnumSet;

public class WeatherCallbackFilter {
    private final EnumSet<WeatherDataServiceConstant.TYPE> mTypes = EnumSet.noneOf(WeatherDataServiceConstant.TYPE.class);

    public void addType(WeatherDataServiceConstant.TYPE type) {
        mTypes.add(type);
    }

    public boolean hasType(WeatherDataServiceConstant.TYPE type) {
        return mTypes.contains(type);
    }
}
