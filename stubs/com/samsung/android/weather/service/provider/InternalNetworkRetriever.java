// Part of the weather SDK stand-in (see README, "Stand-ins"): the weather service's request side. Answers reach
// the registered callbacks whose filter names their type, on the main thread, as the service's answers would.
// No weather server can be had: a refresh answers REFRESH over the forecasts the local store holds, and a
// current-location or geo-position request answers with an error.
package com.samsung.android.weather.service.provider;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.samsung.android.weather.common.WeatherDataServiceConstant;
import com.samsung.android.weather.common.base.utils.SLog;
import com.samsung.android.weather.serviceinterface.RetrieverData;
import com.samsung.android.weather.serviceinterface.aidl.IWeatherCallback;

import java.util.ArrayList;
import java.util.List;

public class InternalNetworkRetriever {
    private static final String NO_SERVER = "no weather server";
    private static InternalNetworkRetriever sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<IWeatherCallback> mCallbacks = new ArrayList<>();

    public static synchronized InternalNetworkRetriever getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new InternalNetworkRetriever();
        }
        return sInstance;
    }

    public synchronized void registerCallback(IWeatherCallback callback) {
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public synchronized void unregisterCallback(IWeatherCallback callback) {
        mCallbacks.remove(callback);
    }

    public void refresh() {
        answer(WeatherDataServiceConstant.TYPE.REFRESH, null, null);
    }

    public void getCurrentLocation(boolean withWeather) {
        answer(WeatherDataServiceConstant.TYPE.CURRENTLOC, null, NO_SERVER);
    }

    public void getGeoPosition(String latitude, String longitude, String language) {
        answer(WeatherDataServiceConstant.TYPE.GEOPOSITION, null, NO_SERVER);
    }

    /** Posts an answer of that type, with its data, or the error when one is given. */
    public void answer(final WeatherDataServiceConstant.TYPE type, final Object data, final String error) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                List<IWeatherCallback> callbacks;
                synchronized (InternalNetworkRetriever.this) {
                    callbacks = new ArrayList<>(mCallbacks);
                }
                for (IWeatherCallback callback : callbacks) {
                    try {
                        if (callback.getFilter().hasType(type)) {
                            Bundle packet = RetrieverData.pack(type, data);
                            if (error == null) {
                                callback.onResponse(packet);
                            } else {
                                callback.onError(error, packet);
                            }
                        }
                    } catch (RemoteException e) {
                        SLog.e("", "callback gone : " + e);
                        unregisterCallback(callback);
                    }
                }
            }
        });
    }
}
