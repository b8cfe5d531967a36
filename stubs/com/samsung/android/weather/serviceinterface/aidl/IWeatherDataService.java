// Part of the weather SDK stand-in (see README, "Stand-ins"): the weather app's external data service, only
// named by the connection callback.
package com.samsung.android.weather.serviceinterface.aidl;

public interface IWeatherDataService {
}
