package com.samsung.android.hostmanager.jsoncontroller;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

/**
 * Finds the phone's location for the SOS message: the newest last known GPS or network fix is
 * handed over at once, and fresh fixes follow until stopGettingLocationUpdates.
 */
public class LocationHelper {
    private static final String TAG = "LocationHelper";

    public interface LocationResult {
        void gotLocation(Location location);
    }

    private LocationManager mLocationManager;
    private LocationResult mLocationResult;

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            mLocationResult.gotLocation(location);
        }
    };

    public void getLocation(Context context, LocationResult result) {
        mLocationResult = result;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                if (!mLocationManager.isProviderEnabled(provider)) {
                    continue;
                }
                Location last = mLocationManager.getLastKnownLocation(provider);
                if (last != null && (newest == null || last.getTime() > newest.getTime())) {
                    newest = last;
                }
                mLocationManager.requestLocationUpdates(provider, 0, 0, mLocationListener, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException e) {
                Log.e(TAG, "getLocation() " + provider + ": " + e);
            }
        }
        if (newest != null) {
            result.gotLocation(newest);
        }
    }

    public void stopGettingLocationUpdates() {
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(mLocationListener);
        }
    }
}
