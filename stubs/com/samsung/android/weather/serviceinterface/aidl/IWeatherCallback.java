// Part of the weather SDK stand-in (see README, "Stand-ins"): the callback the weather service answers to. The
// service runs in this process, so the Stub is a plain Binder.
package com.samsung.android.weather.serviceinterface.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IWeatherCallback extends IInterface {

    void onResponse(Bundle data) throws RemoteException;

    void onError(String message, Bundle data) throws RemoteException;

    WeatherCallbackFilter getFilter() throws RemoteException;

    abstract class Stub extends Binder implements IWeatherCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
