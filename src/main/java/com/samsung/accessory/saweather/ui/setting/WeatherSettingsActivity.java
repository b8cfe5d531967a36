package com.samsung.accessory.saweather.ui.setting;

import android.app.Activity;
import android.os.Bundle;
import android.os.RemoteException;

import com.samsung.android.weather.common.WeatherDataServiceConstant;
import com.samsung.android.weather.common.weatherdb.retriever.DBRetriever;
import com.samsung.android.weather.service.provider.InternalNetworkRetriever;
import com.samsung.android.weather.serviceinterface.aidl.IWeatherCallback;
import com.samsung.android.weather.serviceinterface.aidl.WeatherCallbackFilter;

/**
 * The weather settings screen (action com.samsung.accessory.saweather.settings): hosts
 * WeatherSettingsFragment with the weather service and store, and hands it the service's answers
 * while it is open.
 */
public class WeatherSettingsActivity extends Activity {

    private WeatherSettingsFragment mFragment;
    private InternalNetworkRetriever mFP;

    private final IWeatherCallback mCallback = new IWeatherCallback.Stub() {
        @Override
        public void onResponse(Bundle data) throws RemoteException {
            mFragment.receiveSuccessResponse(data);
        }

        @Override
        public void onError(String message, Bundle data) throws RemoteException {
        }

        @Override
        public WeatherCallbackFilter getFilter() throws RemoteException {
            WeatherCallbackFilter filter = new WeatherCallbackFilter();
            filter.addType(WeatherDataServiceConstant.TYPE.SETTING);
            filter.addType(WeatherDataServiceConstant.TYPE.CURRENTLOC);
            filter.addType(WeatherDataServiceConstant.TYPE.GEOPOSITION);
            filter.addType(WeatherDataServiceConstant.TYPE.LOCAL);
            return filter;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFP = InternalNetworkRetriever.getInstance(this);
        mFragment = new WeatherSettingsFragment();
        mFragment.setWeatherDataService(mFP, DBRetriever.getInstance(this));
        getFragmentManager().beginTransaction().replace(android.R.id.content, mFragment).commit();
        mFP.registerCallback(mCallback);
    }

    @Override
    protected void onDestroy() {
        mFP.unregisterCallback(mCallback);
        super.onDestroy();
    }
}
