/*
 * Connects a LocationMonitor to the provider's Handler and reports exercise data back to it as
 * messages. Start and restart check the exercise and service type codes, then start monitoring;
 * every bad input or failure is reported as a what=8, arg1=2 message and returns -1. The inner
 * callback adds each monitoring result to a batch array and sends the batch as a what=8, arg1=1
 * message once it reaches mInterval entries or a result is marked triggered. The flush methods
 * send a pending batch early. mStatus tracks the lifecycle, and status 6 keeps callbacks from
 * sending anything.
 */
package com.samsung.accessory.saproviders.salbsserver.service;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.samsung.accessory.saproviders.salbsserver.SALbsServerModel;
import com.samsung.accessory.saproviders.salbsserver.SALbsServerProviderImpl;
import com.samsung.accessory.saproviders.salbsserver.SALbsServerjSonDataModel;
import com.samsung.exercise.wearable.LocationMonitor;
import com.samsung.exercise.wearable.LocationMonitorCallback;
import com.samsung.exercise.wearable.LocationMonitorResult;

public class SALbsServerExerciseInfoService {
    private static String TAG = "SALbsServerExerciseInfoService";
    private Context mContext;
    /**
     * Created once in the constructor and handed to the LocationMonitor, so every monitoring
     * callback lands in the inner class below.
     */
    private ExerciseCallback mExerciseCallback = null;
    /**
     * Stays null until the first startExerciseInfo call, so the methods that call into it directly
     * need a start first.
     */
    private LocationMonitor mLocationMonitor = null;
    /**
     * Results collected since the last send. After each send it is replaced with a new array
     * rather than cleared, because the sent instance now belongs to the queued message.
     */
    private SALbsServerjSonDataModel.ExerciseInfoArray mExerciseInfoArray = null;
    private Handler mProviderHandler;
    // 1: running, 2: stopped, 3: restarted, 4: paused, 5: resumed, 6: timeout pending
    private int mStatus = 2;
    private LocationManager locationManager;
    /**
     * Batch size at which onDataChanged sends. The default of 1 sends every result.
     */
    private int mInterval = 1;
    /**
     * Result passed to restartMonitoring. It is set only when a batch is sent or flushed, so it
     * never points past what the handler has received.
     */
    private LocationMonitorResult lastMonitorResult;
    private LocationMonitorResult tmplastMonitorResult; // coaching에서 flush할때를 대비해서 임시 LocationMonitorResult 생성

    public SALbsServerExerciseInfoService(Context context
            , SALbsServerProviderImpl.ProvideHandler providerHandler) {
        mProviderHandler = providerHandler;
        Log.d(TAG, "Created of SALbsServerExerciseInfoService");

        mContext = context;
        // Used only to check whether the GPS provider is enabled for exercise types 3 to 5.
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        initExerciseCallback();
    }

    /**
     * Runs only from the constructor. The null check just logs and does not stop the callback and
     * batch array from being replaced.
     */
    private void initExerciseCallback() {
        if (mExerciseCallback != null) {
            Log.e(TAG, "already init mExerciseCallback");
        }

        mExerciseCallback = new ExerciseCallback();
        mExerciseInfoArray = new SALbsServerjSonDataModel.ExerciseInfoArray();
    }

    public int startExerciseInfo(int pExerciseType
            , float pUserWeight
            , float pUserHeight
            , int pServiceType
            , float pStrideLength
            , int reqInterval
            , float pCoachingSpeed
            , float pCoachingPace
            , float pCoachingDistance
            , int pAutoPauseSensitivity
            , int pAutoPauseEnabledFlag
            , int pCoachingType
            , int pCoachingOption
    ) {
        // Starting while a timeout is pending ends the old monitoring session and drops the
        // results batched during that state, so they are never sent. This differs from
        // stopExerciseInfo, which flushes them.
        if (mStatus == 6) {
            mLocationMonitor.stopMonitoring();
            mExerciseInfoArray = new SALbsServerjSonDataModel.ExerciseInfoArray();
            if (SALbsServerModel.DEBUG) {
                Log.d(TAG, "consoleDEBUG : startExercise : Batching Exercise Info is removed");
            }
        }

        int exerciseType = 0;
        int serviceType = 0;

        Log.d(TAG, "StartExercise, reqInterval : " + reqInterval);

        // The monitor is created once and reused by later starts and restarts, always bound to the
        // same callback.
        if (mLocationMonitor == null) {
            mLocationMonitor = new LocationMonitor(mContext, mExerciseCallback);
        }
        // types 3 to 5 need GPS
        switch (pExerciseType) {
            // Types 1 and 2 pass through unchanged. For example, type 4 with the GPS provider
            // disabled sends what=8, arg1=2, arg2=2 and returns -1 before any monitoring starts.
            case 1:
                exerciseType = 1;
                break;
            case 2:
                exerciseType = 2;
                break;
            case 3:
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    exerciseType = 3;
                } else {
                    // exercise info response: failure, GPS not available
                    Message m = new Message();
                    m.what = 8;
                    m.arg1 = 2;
                    m.arg2 = 2;
                    mProviderHandler.sendMessage(m);
                    // Every failure path resets the batch so results from an earlier session
                    // cannot go out with a later one.
                    mExerciseInfoArray = new SALbsServerjSonDataModel.ExerciseInfoArray();
                    return -1;
                }
                break;
            case 4:
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    exerciseType = 4;
                } else {
                    Message m = new Message();
                    m.what = 8;
                    m.arg1 = 2;
                    m.arg2 = 2;
                    mProviderHandler.sendMessage(m);
                    mExerciseInfoArray = new SALbsServerjSonDataModel.ExerciseInfoArray();
                    return -1;
                }
                break;
            case 5:
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    exerciseType = 5;
                } else {
                    Message m = new Message();
                    m.what = 8;
                    m.arg1 = 2;
                    m.arg2 = 2;
                    mProviderHandler.sendMessage(m);
                    mExerciseInfoArray = new SALbsServerjSonDataModel.ExerciseInfoArray();
                    return -1;
                }
                break;
            // Any type outside 1 to 5 fails with arg2=1, before the service type is checked.
            default:
                if (SALbsServerModel.DEBUG) {
                    Log.d(TAG, "consoleDEBUG : startExercise : ExerciseType is incorrect : " + pExerciseType);
                }
                // exercise info response: failure, parameter error
                Message m = new Message();
                m.what = 8;
                m.arg1 = 2;
                m.arg2 = 1;
                mProviderHandler.sendMessage(m);
                mExerciseInfoArray = new SALbsServerjSonDataModel.ExerciseInfoArray();
                return -1;
        }

        // Maps the caller's service type to the monitor's code: 0 gives 11, 1 gives 12, 2 gives
        // 13. Any other value fails like a bad exercise type.
        switch (pServiceType) {
            case 0:
                serviceType = 11;
                break;
            case 1:
                serviceType = 12;
                break;
            case 2:
                serviceType = 13;
                break;
            default:
                if (SALbsServerModel.DEBUG) {
                    Log.d(TAG, "consoleDEBUG : startExercise : pServiceType is incorrect : " + pServiceType);
                }
                Message m = new Message();
                m.what = 8;
                m.arg1 = 2;
                m.arg2 = 1;
                mProviderHandler.sendMessage(m);
                mExerciseInfoArray = new SALbsServerjSonDataModel.ExerciseInfoArray();
                return -1;
        }
        try {
            // set initial coaching parms
            mLocationMonitor.startMonitoring(
                                exerciseType,
                                true,
                                pUserHeight,
                                pUserWeight,
                                serviceType,
                                pStrideLength,
                                pCoachingSpeed, pCoachingPace, pCoachingDistance,
                                pAutoPauseSensitivity, pAutoPauseEnabledFlag == 1, pCoachingType, pCoachingOption);
            // Interval and status are set only after startMonitoring returns without throwing.
            mInterval = reqInterval;
            mStatus = 1;
        } catch (Exception e) {
            e.printStackTrace();
            // A failed startMonitoring reports a failure and leaves the status and interval as
            // they were.
            Message m = new Message();
            m.what = 8;
            m.arg1 = 2;
            m.arg2 = 2;
            mProviderHandler.sendMessage(m);
            mExerciseInfoArray = new SALbsServerjSonDataModel.ExerciseInfoArray();
            return -1;
        }
        // Returns 0 on success. Every -1 return has already sent a failure message to the handler.
        return 0;
    }

    /**
     * Flushes before stopping so any batched results reach the handler first. If flushing or
     * stopMonitoring throws, the exception is only printed and mStatus keeps its old value. In the
     * initial status 2 this only logs.
     */
    public void stopExerciseInfo() {
        Log.d(TAG, "StopExercise");
        if (mStatus != 2) {
            try {
                flushExerciseInfo();
                mLocationMonitor.stopMonitoring();
                mStatus = 2;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Already Stopped.");
        }
    }

    /**
     * Status 1, 5 or 3 schedules a what=7, arg1=2 message 30000 ms later and enters status 6.
     * Status 4 stops at once. Status 2 is left alone. A call while already in status 6 matches no
     * branch and schedules nothing.
     */
    public void pendingstopExerciseInfo() {
        Log.d(TAG, "PendingStopExercise");
        if (mStatus == 1 ||
                mStatus == 5 ||
                mStatus == 3) {
            // delayed exercise timeout request to the provider
            Message exerciseTimeout = new Message();
            exerciseTimeout.what = 7;
            exerciseTimeout.arg1 = 2;
            mProviderHandler.sendMessageDelayed(exerciseTimeout, 30000);
            // In status 6, onDataChanged still adds results to the batch but sends nothing, and
            // GPS and scale factor messages are dropped.
            mStatus = 6;
            if (SALbsServerModel.DEBUG) {
                Log.d(TAG, "consoleDEBUG : ExerciseTimeoutMessage - Created");
            }
        } else if (mStatus == 4) {
            stopExerciseInfo();
        } else if (mStatus == 2) {
            if (SALbsServerModel.DEBUG) {
                Log.d(TAG, "consoleDEBUG : Keep Current Status : Stopped");
            }
        }
    }

    /**
     * Status is set to 4 before flushing, so the pending batch is sent once monitoring is paused.
     * If pauseMonitoring throws, including before any start, neither the status change nor the
     * flush happens.
     */
    public void pauseExerciseInfo() {
        Log.d(TAG, "PauseExercise");
        try {
            mLocationMonitor.pauseMonitoring();
            mStatus = 4;
            flushExerciseInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike pause, resuming sends nothing. New results simply go into the current batch.
     */
    public void resumeExerciseInfo() {
        Log.d(TAG, "ResumeExercise");
        try {
            mLocationMonitor.resumeMonitoring();
            mStatus = 5;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The argument order differs from startExerciseInfo: the coaching type and option come before
     * the auto pause flag.
     */
    public int restartExerciseInfo(int exerciseType, float pUserWeight, float pUserHeight, int serviceType,
                                   float pStrideLength, int reqInterval, float pCoachingSpeed, float pCoachingPace,
                                   float pCoachingDistance, int pAutoPauseSensitivity, int pCoachingType, int pCoachingOption,
                                   int pAutoPauseEnabledFlag) {
        Log.d(TAG, "RestartExercise, reqInterval : " + reqInterval);
        // In status 6 a restart only returns to status 3 and reports success. Arguments are
        // ignored and monitoring, which never stopped, is left as it is.
        if (mStatus == 6) {
            mStatus = 3;
            return 0;
        }
        // lastMonitorResult is non-null only after a batch has been sent or a flush has followed
        // at least one callback result. Without one, the restart fails with arg2=2.
        if (lastMonitorResult != null) {
            switch (exerciseType) {
                case 1:
                    exerciseType = 1;
                    break;
                case 2:
                    exerciseType = 2;
                    break;
                case 3:
                    if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        exerciseType = 3;
                    } else {
                        Message m = new Message();
                        m.what = 8;
                        m.arg1 = 2;
                        m.arg2 = 2;
                        mProviderHandler.sendMessage(m);
                        mExerciseInfoArray = new SALbsServerjSonDataModel.ExerciseInfoArray();
                        return -1;
                    }
                    break;
                case 4:
                    if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        exerciseType = 4;
                    } else {
                        Message m = new Message();
                        m.what = 8;
                        m.arg1 = 2;
                        m.arg2 = 2;
                        mProviderHandler.sendMessage(m);
                        mExerciseInfoArray = new SALbsServerjSonDataModel.ExerciseInfoArray();
                        return -1;
                    }
                    break;
                case 5:
                    if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        exerciseType = 5;
                    } else {
                        Message m = new Message();
                        m.what = 8;
                        m.arg1 = 2;
                        m.arg2 = 2;
                        mProviderHandler.sendMessage(m);
                        mExerciseInfoArray = new SALbsServerjSonDataModel.ExerciseInfoArray();
                        return -1;
                    }
                    break;
                default:
                    if (SALbsServerModel.DEBUG) {
                        Log.d(TAG, "consoleDEBUG : startExercise : ExerciseType is incorrect : " + exerciseType);
                    }
                    Message m = new Message();
                    m.what = 8;
                    m.arg1 = 2;
                    m.arg2 = 1;
                    mProviderHandler.sendMessage(m);
                    mExerciseInfoArray = new SALbsServerjSonDataModel.ExerciseInfoArray();
                    return -1;
            }

            switch (serviceType) {
                case 0:
                    serviceType = 11;
                    break;
                case 1:
                    serviceType = 12;
                    break;
                case 2:
                    serviceType = 13;
                    break;
                default:
                    if (SALbsServerModel.DEBUG) {
                        Log.d(TAG, "consoleDEBUG : startExercise : pServiceType is incorrect : " + serviceType);
                    }
                    Message m = new Message();
                    m.what = 8;
                    m.arg1 = 2;
                    m.arg2 = 1;
                    mProviderHandler.sendMessage(m);
                    mExerciseInfoArray = new SALbsServerjSonDataModel.ExerciseInfoArray();
                    return -1;
            }

            // The same type mapping and auto pause flag rule as in startExerciseInfo apply.
            // lastMonitorResult is passed along as the monitor's point of reference.
            try {
                mLocationMonitor.restartMonitoring(
                        exerciseType
                        , true
                        , pUserHeight
                        , pUserWeight
                        , serviceType
                        , pStrideLength
                        , pCoachingSpeed, pCoachingPace, pCoachingDistance,
                        pAutoPauseSensitivity, pAutoPauseEnabledFlag == 1, pCoachingType, pCoachingOption,
                        lastMonitorResult);
                mInterval = reqInterval;
                mStatus = 3;
            } catch (Exception e) {
                e.printStackTrace();
                Message m = new Message();
                m.what = 8;
                m.arg1 = 2;
                m.arg2 = 2;
                mProviderHandler.sendMessage(m);
                mExerciseInfoArray = new SALbsServerjSonDataModel.ExerciseInfoArray();
                return -1;
            }
        } else {
            // Failure branch for a restart with no earlier result: it reports arg2=2, resets the
            // batch and returns -1 without touching the monitor.
            try {
                Message m = new Message();
                m.what = 8;
                m.arg1 = 2;
                m.arg2 = 2;
                mProviderHandler.sendMessage(m);
                mExerciseInfoArray = new SALbsServerjSonDataModel.ExerciseInfoArray();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return -1;
        }
        return 0;
    }

    /**
     * Flushes first so results already collected go out as their own batch. The new threshold then
     * counts from an empty array. For example, with 3 pending and the interval changed from 5 to
     * 2, those 3 are sent now and the next send comes after 2 new results.
     */
    public void changeintervalExerciseInfo(int pInterval) {
        Log.d(TAG, "ChangeIntervalExercise : " + pInterval);
        flushExerciseInfo();
        this.mInterval = pInterval;
    }

    /**
     * Flushing first keeps results made under the old coaching settings out of the next batch. The
     * monitor must already exist, since this call is not guarded.
     */
    public void changeCoachingSet(float pCoachingSpeed, float pCoachingPace, float pCoachingDistance, int pCoachingType) {
        Log.d(TAG, "ChangeCoachingSet : " + pCoachingSpeed + ", " + pCoachingPace + ", " + pCoachingDistance + ", " + pCoachingType);
        flushExerciseInfo();
        mLocationMonitor.setCoachingParameter(pCoachingSpeed, pCoachingPace, pCoachingDistance, pCoachingType);
    }

    /**
     * Only the value 1 enables auto pause. Any other value disables it.
     */
    public void setAutoPauseEnabled(int pAutoPauseSensitivity) {
        Log.d(TAG, "ChangeAutoPauseExercise : " + pAutoPauseSensitivity);
        flushExerciseInfo();
        mLocationMonitor.setAutoPauseEnabled(pAutoPauseSensitivity == 1);
    }

    /**
     * Flushes before the change for the same reason as the other setters and, like them, needs a
     * prior start.
     */
    public void setAutoPauseParameter(float pAutoPauseSpeed, int pAutoPauseTime, int pAutoPauseOption) {
        Log.d(TAG, "ChangeAutoPauseParameter : " + pAutoPauseSpeed + "," + pAutoPauseTime + "," + pAutoPauseOption);
        flushExerciseInfo();
        mLocationMonitor.setAutoPauseParameter(pAutoPauseSpeed, pAutoPauseTime, pAutoPauseOption);
    }

    /**
     * Shared by stop, pause and every setter. It promotes tmplastMonitorResult on each call, even
     * when nothing is sent, so a restart after a coaching change uses the latest result. An empty
     * batch produces no message.
     */
    public void flushExerciseInfo() {
        Log.d(TAG, "flushExerciseInfo");
        Log.d(TAG, "ExerciseCount : " + mExerciseInfoArray.getArrLength());

        lastMonitorResult = tmplastMonitorResult;

        if (mExerciseInfoArray.getArrLength() > 0) {
            // exercise info response: success with the batched data
            Message m = new Message();
            m.what = 8;
            m.arg1 = 1;
            m.arg2 = 0;
            // The array instance itself goes into the message and is then swapped for a new one,
            // so later results never change what the handler receives.
            m.obj = mExerciseInfoArray;
            Log.d(TAG, "Flushed ExerciseInfo");
            mProviderHandler.sendMessage(m);
            mExerciseInfoArray = new SALbsServerjSonDataModel.ExerciseInfoArray();
        }
    }

    public void setScaleFactorUpdateEnabled(boolean enabled) {
        Log.d(TAG, "setScaleFactorUpdateEnabled : " + enabled);
        // Passes straight to the monitor and needs a prior start.
        mLocationMonitor.setSacleFactorUpdateEnabled(enabled);
    }

    public void flushScaleFactorInfoStatus() {
        Log.d(TAG, "flushScaleFactorInfoStatus");
        mLocationMonitor.flushScaleFactorInfoStatus();
    }

    /**
     * Values follow the status codes listed above mStatus.
     */
    public int getExerciseStatus() {
        return mStatus;
    }

    /**
     * Stops, which also flushes, unless already in status 2.
     */
    public void exerciseInfoDestroy() {
        Log.d(TAG, "ExerciseInfoDestroy");
        if (mStatus != 2) {
            stopExerciseInfo();
        }
    }

    public void flushGpsStatus() {
        mLocationMonitor.flushGpsStatus();
    }

    /**
     * Receives all monitoring output and works directly on the outer instance's batch array,
     * status and last results.
     */
    public class ExerciseCallback implements LocationMonitorCallback {
        @Override
        public void onDataChanged(LocationMonitorResult result) {
            // A null result is only logged. It is never batched and does not update either last
            // result field.
            if (result == null) {
                if (SALbsServerModel.DEBUG) {
                    Log.d(TAG, "consoleDEBUG : onDataChanged result is Null");
                }
            } else {
                try {
                    if (SALbsServerModel.DEBUG) {
                        Log.d(TAG, "consoleDEBUG : Added ExerciseInfo to Array");
                    }
                    // The result is added before the status check, so results keep piling up in
                    // status 6. If adding throws, the exception is printed and the result is still
                    // recorded in tmplastMonitorResult below.
                    mExerciseInfoArray.addExerciseInfo(result.timeStamp, result.latitude, result.longitude,
                            result.totalDistance, result.inclineDistance, result.declineDistance,
                            result.flatDistance, result.inclineTime, result.declineTime,
                            result.flatTime, result.altitude, result.maxAltitude,
                            result.minAltitude, result.speed, result.maxSpeed,
                            result.averageSpeed, result.pace, result.maxPace,
                            result.averagePace, result.consumedCalorie, result.stepCount,
                            result.basePressure, result.gpsStatus, result.accuracy,
                            result.durationTime, result.movingTime, result.isAutoPaused ? 1 : 0,
                            result.stepCadence, result.maxStepCadence, result.averageStepCadence);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // In status 6 nothing is sent and neither last result field moves, so the batch
                // only grows until a stop flushes it or a start discards it.
                if (mStatus != 6) {
                    tmplastMonitorResult = result;
                    // coaching에서 flush했을때를 대비해서 임시 LocationMonitorResult 생성 - tmplastMonitorResult
                    if (mExerciseInfoArray.getArrLength() >= mInterval) {
                        // Updated only when a batch is actually sent, so restartMonitoring
                        // receives the newest result the handler has seen.
                        lastMonitorResult = result;
                        Message m = new Message();
                        m.what = 8;
                        m.arg1 = 1;
                        m.arg2 = 0;
                        m.obj = mExerciseInfoArray;
                        Log.d(TAG, "ExerciseCount : " + mExerciseInfoArray.getArrLength());
                        mProviderHandler.sendMessage(m);
                        mExerciseInfoArray = new SALbsServerjSonDataModel.ExerciseInfoArray();
                    } else {
                        // A triggered result sends the batch early, whatever its size. The batch
                        // holds at least the current result.
                        if (result.triggered == true) {

                            lastMonitorResult = result;

                            Message m = new Message();
                            m.what = 8;
                            m.arg1 = 1;
                            m.arg2 = 0;
                            m.obj = mExerciseInfoArray;
                            Log.d(TAG, "ExerciseCount : " + mExerciseInfoArray.getArrLength());
                            Log.d(TAG, "Coaching Triggered");
                            mProviderHandler.sendMessage(m);
                            mExerciseInfoArray = new SALbsServerjSonDataModel.ExerciseInfoArray();
                        }
                    }
                }
            }
        }

        /**
         * Reports GPS state as what=8, arg1=3, with arg2 equal to the monitor's status plus 3. For
         * example, status 2 gives arg2 5. Values outside 0 to 4 are logged and nothing is sent.
         */
        @Override
        public void onGpsStatusChanged(int gpsStatus) {
            // exercise info response carrying a GPS status
            Message m = new Message();
            m.what = 8;
            m.arg1 = 3;

            switch (gpsStatus) {
                case 0:
                    m.arg2 = 3;
                    break;
                case 1:
                    m.arg2 = 4;
                    break;
                case 2:
                    m.arg2 = 5;
                    break;
                case 3:
                    m.arg2 = 6;
                    break;
                case 4:
                    m.arg2 = 7;
                    break;
                default:
                    // must not reached here
                    Log.d(TAG, "onGpsStatusChanged : unexpected gpsStatus value");
                    return;
            }
            Log.d(TAG, "onGpsStatusChanged src: " + gpsStatus + ", msg: " + m.arg2);
            // Suppressed in status 6, like the other sends from this callback.
            if (mStatus != 6) {
                mProviderHandler.sendMessage(m);
            }
        }

        /**
         * Start and resume notifications trigger nothing. Status is set by the calling methods
         * instead.
         */
        @Override
        public void onMonitoringStarted() {
        }

        @Override
        public void onMonitoringResumed() {
        }

        /**
         * Any queued what=7 timeout is removed only when status is 6, because only
         * pendingstopExerciseInfo schedules one.
         */
        @Override
        public void onMonitoringUnavailable() {
            if (mStatus == 6) {
                mProviderHandler.removeMessages(7);
                if (SALbsServerModel.DEBUG) {
                    Log.d(TAG, "consoleDEBUG : ExerciseTimeoutMessage - Removed");
                }
            }
            // Stopping runs first, so a flushed success batch is queued ahead of the failure
            // message with arg2=2.
            stopExerciseInfo();
            Message m = new Message();
            m.what = 8;
            m.arg1 = 2;
            m.arg2 = 2;
            mProviderHandler.sendMessage(m);
        }

        /**
         * Scale factor values go out as what=16, arg1=1, and like the other callback messages they
         * are dropped in status 6.
         */
        @Override
        public void onSFDataChanged(float[] SFs) {
            // scale factor info response
            Message m = new Message();
            m.what = 16;
            m.arg1 = 1;
            m.arg2 = 0;
            // Cloned so the message holds its own copy of the values, which the monitor cannot
            // change later.
            m.obj = SFs.clone();
            Log.d(TAG, "onSFDataChanged");
            if (mStatus != 6) {
                mProviderHandler.sendMessage(m);
            }
        }
    }
}
