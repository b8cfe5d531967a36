package com.samsung.exercise.wearable;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.Arrays;

/**
 * Reads the phone's GPS, pedometer and barometer for the exercise monitor and hands each reading on. It also
 * keeps the scale factors; with updates on, the first (speed) factor follows GPS distance over step distance.
 */
class RawDataRunner {
    interface Callback {
        void onGpsSettingOff();

        void onDataChanged(RawDataSet dataSet);

        /** A recorded source came to its end; the phone's own sources never do. */
        void onSimulationOff();

        void onGpsStatusChanged(int gpsStatus);

        void onSFChanged(float[] scaleFactorInfoArray);
    }

    private static final int SF_ARRAY_SIZE = 20;
    private static final long GPS_INTERVAL_MS = 1000;

    private final Callback mCallback;
    private final LocationManager mLocationManager;
    private final SensorManager mSensorManager;
    private final Sensor mStepCounter;
    private final Sensor mBarometer;
    private final float[] mScaleFactors = new float[SF_ARRAY_SIZE];

    private boolean mScaleFactorUpdateEnabled;
    private float mStride;
    private int mGpsStatus = LocationMonitor.GPS_STATUS_UNAVAILABLE;
    private long mFirstStepCounter = -1;
    private long mSteps;
    private float mPressure;
    private Location mLastFix;
    private float mGpsDistance;
    private long mStepsAtUpdateStart;

    RawDataRunner(Context context, Callback callback) {
        mCallback = callback;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mStepCounter = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        mBarometer = mSensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        Arrays.fill(mScaleFactors, 1.0f);
    }

    boolean isBarometerSupported() {
        return mBarometer != null;
    }

    boolean isPedometerSupported() {
        return mStepCounter != null;
    }

    boolean isGpsOn() {
        return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /** The height, in centimetres, gives the step length for the scale factor. */
    void start(int type, boolean isWearable, float height, float weight) {
        mStride = height * 0.415f / 100f;
        mFirstStepCounter = -1;
        mSteps = 0;
        mStepsAtUpdateStart = 0;
        mGpsDistance = 0;
        mLastFix = null;
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, GPS_INTERVAL_MS, 0.0f,
                mLocationListener, Looper.getMainLooper());
        if (mStepCounter != null) {
            mSensorManager.registerListener(mSensorListener, mStepCounter, SensorManager.SENSOR_DELAY_NORMAL);
        }
        if (mBarometer != null) {
            mSensorManager.registerListener(mSensorListener, mBarometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    void stop() {
        mLocationManager.removeUpdates(mLocationListener);
        mSensorManager.unregisterListener(mSensorListener);
    }

    void setScaleFactorUpdateEnabled(boolean enabled) {
        mScaleFactorUpdateEnabled = enabled;
        mGpsDistance = 0;
        mStepsAtUpdateStart = mSteps;
    }

    void flushGpsStatus() {
        mCallback.onGpsStatusChanged(mGpsStatus);
    }

    void flushScaleFactorInfoStatus() {
        mCallback.onSFChanged(mScaleFactors);
    }

    private void deliver(Location fix) {
        RawDataSet dataSet = new RawDataSet();
        dataSet.timeStamp = fix != null ? fix.getTime() : System.currentTimeMillis();
        dataSet.location = fix;
        dataSet.stepCount = mSteps;
        dataSet.pressure = mPressure;
        dataSet.gpsStatus = mGpsStatus;
        mCallback.onDataChanged(dataSet);
    }

    private void setGpsStatus(int gpsStatus) {
        if (gpsStatus != mGpsStatus) {
            mGpsStatus = gpsStatus;
            mCallback.onGpsStatusChanged(gpsStatus);
        }
    }

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            float accuracy = location.getAccuracy();
            setGpsStatus(accuracy <= 10 ? LocationMonitor.GPS_STATUS_STRONG
                    : accuracy <= 30 ? LocationMonitor.GPS_STATUS_OK : LocationMonitor.GPS_STATUS_WEAK);
            if (mLastFix != null && mScaleFactorUpdateEnabled) {
                mGpsDistance += mLastFix.distanceTo(location);
                float stepDistance = (mSteps - mStepsAtUpdateStart) * mStride;
                if (stepDistance > 0) {
                    mScaleFactors[0] = mGpsDistance / stepDistance;
                    mCallback.onSFChanged(mScaleFactors);
                }
            }
            mLastFix = location;
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
            setGpsStatus(LocationMonitor.GPS_STATUS_UNAVAILABLE);
        }

        @Override
        public void onProviderDisabled(String provider) {
            setGpsStatus(LocationMonitor.GPS_STATUS_OFF);
            mCallback.onGpsSettingOff();
        }
    };

    private final SensorEventListener mSensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_PRESSURE) {
                mPressure = event.values[0];
                return;
            }
            long counter = (long) event.values[0];
            if (mFirstStepCounter < 0) {
                mFirstStepCounter = counter;
            }
            mSteps = counter - mFirstStepCounter;
            deliver(null);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };
}
