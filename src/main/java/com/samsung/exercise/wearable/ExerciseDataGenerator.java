package com.samsung.exercise.wearable;

import android.location.Location;

/**
 * Turns the readings of RawDataRunner into the exercise so far: distance (split by climbing, descending and
 * flat stretches), times, altitude, speed, pace, calories, steps and cadence, auto pause and coaching goals.
 */
class ExerciseDataGenerator {
    interface Callback {
        void onMonitoringStarted();

        void onMonitoringResumed();

        void onDataChanged(LocationMonitorResult result);
    }

    /** A stretch climbs or descends when its height changes by more than this share of its length. */
    private static final float SLOPE = 0.02f;
    private static final float KCAL_PER_KG_KM_ON_FOOT = 1.0f;
    private static final float KCAL_PER_KG_KM_CYCLING = 0.3f;

    private final Callback mCallback;

    private int mType;
    private float mWeight;
    private LocationMonitorResult mResult;
    private Location mLastFix;
    private long mLastFixTime;
    private long mLastTime;
    private long mStepBase;
    private long mLastSteps;
    private boolean mRunning;
    private boolean mReported;
    private boolean mResumed;

    private boolean mAutoPauseEnabled;
    private float mAutoPauseSpeed = 0.5f;
    private long mAutoPausePeriodMs = 5000;
    private int mAutoPauseSteps = Integer.MAX_VALUE;
    private long mSlowSince = -1;
    private long mSlowSinceSteps;

    private float mCoachingDistance;
    private float mNextCoachingDistance;

    ExerciseDataGenerator(Callback callback, boolean isBarometerSupported, boolean isPedometerSupported) {
        mCallback = callback;
    }

    /** A resume keeps the exercise and its parameters; a start begins anew, or from lastValue on. */
    void start(int type, boolean isWearable, int pType, float stride, float weight, float height,
            float stepRate, float runningRate, float altitudeRate, int gpsOnRequestInterval, boolean isResume,
            boolean isAutoPauseEnabled, int gender, int age, LocationMonitorResult lastValue) {
        if (!isResume) {
            mType = type;
            mWeight = weight;
            mResult = lastValue != null ? lastValue : new LocationMonitorResult();
            mNextCoachingDistance = mResult.totalDistance + mCoachingDistance;
        }
        mAutoPauseEnabled = isAutoPauseEnabled;
        mLastFix = null;
        mLastTime = -1;
        mStepBase = mResult.stepCount;
        mLastSteps = 0;
        mSlowSince = -1;
        mResumed = isResume;
        mReported = false;
        mRunning = true;
    }

    void stop(boolean isPause) {
        mRunning = false;
    }

    void setAutoPauseEnabled(boolean isAutoPauseEnabled) {
        mAutoPauseEnabled = isAutoPauseEnabled;
        mSlowSince = -1;
    }

    /** Below the speed for the period, with fewer steps than given in it, the exercise pauses itself. */
    void setAutoPauseParameter(float speed, int periodS, int step) {
        mAutoPauseSpeed = speed;
        mAutoPausePeriodMs = periodS * 1000L;
        mAutoPauseSteps = step;
    }

    /** The distance goal, in metres, marks a result as triggered each time the distance passes it. */
    void setCoachingParameter(float speed, float pace, float distance, int type) {
        mCoachingDistance = distance;
        mNextCoachingDistance = mResult == null ? distance : mResult.totalDistance + distance;
    }

    void injectRawData(RawDataSet dataSet) {
        if (!mRunning) {
            return;
        }
        if (!mReported) {
            mReported = true;
            if (mResumed) {
                mCallback.onMonitoringResumed();
            } else {
                mCallback.onMonitoringStarted();
            }
        }
        LocationMonitorResult result = mResult;
        long now = dataSet.timeStamp;
        long elapsed = mLastTime < 0 ? 0 : Math.max(0, now - mLastTime);
        mLastTime = now;
        result.timeStamp = now;
        result.gpsStatus = dataSet.gpsStatus;
        if (result.basePressure == 0) {
            result.basePressure = dataSet.pressure;
        }

        Location fix = dataSet.location;
        if (fix != null) {
            addFix(result, fix, mLastFix == null ? 0 : Math.max(0, now - mLastFixTime));
            mLastFixTime = now;
        }
        long steps = mStepBase + dataSet.stepCount;
        if (elapsed > 0 && steps > result.stepCount) {
            result.stepCadence = (steps - result.stepCount) * 60000f / elapsed;
            result.maxStepCadence = Math.max(result.maxStepCadence, result.stepCadence);
        }
        result.stepCount = steps;
        mLastSteps = dataSet.stepCount;

        result.isAutoPaused = isAutoPaused(result.speed, now);
        result.durationTime += elapsed;
        if (!result.isAutoPaused) {
            result.movingTime += elapsed;
        }
        if (result.movingTime > 0) {
            result.averageSpeed = result.totalDistance * 1000f / result.movingTime;
            result.averageStepCadence = result.stepCount * 60000f / result.movingTime;
        }
        result.pace = paceOf(result.speed);
        result.maxPace = paceOf(result.maxSpeed);
        result.averagePace = paceOf(result.averageSpeed);
        float kcalPerKgKm = mType == LocationMonitor.TYPE_CYCLE ? KCAL_PER_KG_KM_CYCLING : KCAL_PER_KG_KM_ON_FOOT;
        result.consumedCalorie = mWeight * result.totalDistance / 1000f * kcalPerKgKm;
        result.triggered = mCoachingDistance > 0 && result.totalDistance >= mNextCoachingDistance;
        if (result.triggered) {
            mNextCoachingDistance += mCoachingDistance;
        }
        mCallback.onDataChanged(new LocationMonitorResult(result));
    }

    private void addFix(LocationMonitorResult result, Location fix, long elapsed) {
        float altitude = (float) fix.getAltitude();
        if (result.latitude == 200.0) {
            result.maxAltitude = altitude;
            result.minAltitude = altitude;
        }
        result.latitude = fix.getLatitude();
        result.longitude = fix.getLongitude();
        result.accuracy = fix.getAccuracy();
        result.altitude = altitude;
        result.maxAltitude = Math.max(result.maxAltitude, altitude);
        result.minAltitude = Math.min(result.minAltitude, altitude);
        if (mLastFix != null) {
            float distance = mLastFix.distanceTo(fix);
            float climb = altitude - (float) mLastFix.getAltitude();
            result.totalDistance += distance;
            if (climb > distance * SLOPE) {
                result.inclineDistance += distance;
                result.inclineTime += elapsed;
            } else if (-climb > distance * SLOPE) {
                result.declineDistance += distance;
                result.declineTime += elapsed;
            } else {
                result.flatDistance += distance;
                result.flatTime += elapsed;
            }
            result.speed = fix.hasSpeed() ? fix.getSpeed() : elapsed > 0 ? distance * 1000f / elapsed : 0;
            result.maxSpeed = Math.max(result.maxSpeed, result.speed);
        }
        mLastFix = fix;
    }

    private boolean isAutoPaused(float speed, long now) {
        if (!mAutoPauseEnabled || speed >= mAutoPauseSpeed) {
            mSlowSince = -1;
            return false;
        }
        if (mSlowSince < 0) {
            mSlowSince = now;
            mSlowSinceSteps = mLastSteps;
        }
        return now - mSlowSince >= mAutoPausePeriodMs && mLastSteps - mSlowSinceSteps < mAutoPauseSteps;
    }

    /** Seconds per kilometre; 0 while standing. */
    private static float paceOf(float speed) {
        return speed > 0 ? 1000f / speed : 0;
    }
}
