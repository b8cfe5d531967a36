// Part of the weather SDK stand-in (see README, "Stand-ins"): the weather app's external data service. That app
// is not rebuilt: binding connects at once, and a refresh goes through the stand-in's own retriever.
package com.samsung.android.weather.service.provider.util;

import android.content.ComponentName;
import android.content.Context;

import com.samsung.android.weather.service.provider.InternalNetworkRetriever;
import com.samsung.android.weather.serviceinterface.aidl.IWeatherDataService;

public class ExternalNetworkRetriever {
    private final Context mContext;

    public interface IWeatherServiceConnection {
        void onServiceConnected(ComponentName name, IWeatherDataService service);

        void onServiceDisconnected(ComponentName name);
    }

    private ExternalNetworkRetriever(Context context) {
        mContext = context;
    }

    public static ExternalNetworkRetriever getInstance(Context context) {
        return new ExternalNetworkRetriever(context);
    }

    public void bind(IWeatherServiceConnection connection) {
        connection.onServiceConnected(null, null);
    }

    public void unbind(IWeatherServiceConnection connection) {
    }

    public void refresh() {
        InternalNetworkRetriever.getInstance(mContext).refresh();
    }
}
