package com.samsung.exercise.wearable;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

/**
* @brief LocationMonitor API 제공 class
* @details LocationMonitor API 제공 class
**/
public class LocationMonitor {
    
    // exercise type 관련 상수
    /**
     * @brief exercise type을 상수로 정의
     * @details exercise type이 걷기일 경우 사용
     **/
    public static final int TYPE_WALK = 1;
    /**
     * @brief exercise type을 상수로 정의
     * @details exercise type이 달리기일 경우 사용
     **/
    public static final int TYPE_RUN = 2;
    /**
     * @brief exercise type을 상수로 정의
     * @details exercise type이 사이클일 경우 사용
     **/
    public static final int TYPE_CYCLE = 3;
    /**
     * @brief exercise type을 상수로 정의
     * @details exercise type이 하이킹일 경우 사용
     **/
    public static final int TYPE_HIKING = 4;
    /**
     * @brief exercise type을 상수로 정의
     * @details exercise type이 다른 여러 운동일 경우 사용
     **/
    public static final int TYPE_OTHERS = 5;

    // gender type 관련 상수
    /**
     * @brief 성별 정보를 상수로 정의
     * @details 남성일 경우 사용
     **/
    public static final int GENDER_TYPE_MALE = 1;
    /**
     * @brief 성별 정보를 상수로 정의
     * @details 여성일 경우 사용
     **/
    public static final int GENDER_TYPE_FEMALE = 2;
    
    //Activity 관련 상수
    /**
     * @brief activity type을 상수로 정의
     * @details stop 일 경우 사용
     **/
    public static final int ACTIVITY_TYPE_STOP = 0;
    /**
     * @brief activity type을 상수로 정의
     * @details walk 일 경우 사용
     **/
    public static final int ACTIVITY_TYPE_WALK = 3;
    /**
     * @brief activity type을 상수로 정의
     * @details run 일 경우 사용
     **/
    public static final int ACTIVITY_TYPE_RUN = 4;
    /**
     * @brief activity type을 상수로 정의
     * @details walk 상태에서 uphill(오르막)인 경우 사용
     **/
    public static final int ACTIVITY_TYPE_WALK_UP = 6;
    /**
     * @brief activity type을 상수로 정의
     * @details walk 상태에서 downhill(내리막)인 경우 사용
     **/
    public static final int ACTIVITY_TYPE_WALK_DN = 7;
    /**
     * @brief activity type을 상수로 정의
     * @details run 상태에서 uphill(오르막)인 경우 사용
     **/
    public static final int ACTIVITY_TYPE_RUN_UP = 8;
    /**
     * @brief activity type을 상수로 정의
     * @details run 상태에서 downhill(내리막)인 경우 사용
     **/
    public static final int ACTIVITY_TYPE_RUN_DN = 9;
    
    // gps status 관련 상수
    /**
     * @brief gps status를 상수로 정의
     * @details gps가 설정이 꺼져 있는 경우
     **/
    public static final int GPS_STATUS_OFF =  4;
    /**
     * @brief gps status를 상수로 정의
     * @details gps가 지원 가능하나 gps signal이 수신이 되지 않는 경우
     **/
    public static final int GPS_STATUS_UNAVAILABLE = 0;
    /**
     * @brief gps status를 상수로 정의
     * @details gps가 지원 가능하고 gps signal이 수신되나 약한 경우
     **/
    public static final int GPS_STATUS_WEAK = 1;
    /**
     * @brief gps status를 상수로 정의
     * @details gps가 지원 가능하고 gps signal이 정상 수신되나 tracking이 되지 않은 경우
     **/
    public static final int GPS_STATUS_OK = 2;
    /**
     * @brief gps status를 상수로 정의
     * @details gps가 지원 가능하고 gps signal이 강한 경우로 tracking이 잘 후되고 유지 중인 경우
     **/
    public static final int GPS_STATUS_STRONG = 3;
    /**
     * @brief gps status를 상수로 정의
     * @details gps가 지원 여부가 확인 안된 경우
     **/
    public static final int GPS_STATUS_UNKNOWN = 99;
    
    
    // paid weather service 관련 상수
    /**
     * @brief paid service type을 상수로 정의
     * @details Advanced Weather 기능을 사용하지 않는 경우 사용
     **/
    public static final int PSERVICE_NONE = 11;
    /**
     * @brief paid service type을 상수로 정의
     * @details Weather News Service 사용하고 api를 사용하고자 하는 경우 사용
     **/
    public static final int PSERVICE_WEATHERNEWS = 12;
    /**
     * @brief paid service type을 상수로 정의
     * @details Accuweather Service 사용하고 api를 사용하고자 하는 경우 사용
     **/
    public static final int PSERVICE_ACCUWEATHER = 13;
    
    // internal msg things
    private static final int MSG_START = 1;
    private static final int MSG_UNAVAILABLE = 2;
    private static final int MSG_RESUME = 3;
    private static final int MSG_CALLBACK_GENERATE = 4;
    private static final int MSG_GPS_SIGNAL = 5;
    private static final int MSG_SFDATA_GENERATE = 6;
    private static final int SF_ARRAY_SIZE = 20;

    private Context mContext;
    private LocationMonitorLog lml;
    private PowerManager.WakeLock wl;
    private LocationMonitorCallback mCallback;

    private RawDataRunner rdr;
    private ExerciseDataGenerator edg;

    // monitoring type (default : walk)
    private int mType = TYPE_WALK;
    // wearable mode & auto pause
    private boolean isWearableConnected = false;
    private boolean isAutoPauseEnabled = false;
    // user parameters
    private float mUserWeight = 0.0f;
    private float mUserHeight = 0.0f;
    private int mUserGender = GENDER_TYPE_MALE;
    private int mUserAge = 0;
    private float[] mScaleFactorInfoArray = new float[SF_ARRAY_SIZE];

    private boolean isMonitoring = false;
    private boolean isPaused = false;

    /**
     * @brief LocationMonitor의 생성자
     * @details LocationMonitor class를 생성하는 생성자
     * @param context Context
     * @param callback LocationMonitorCallback
     **/
    public LocationMonitor(Context context, LocationMonitorCallback callback) {
        // Field initializers run before this body, so mRdrCallback, mEdgCallback and mHandler
        // already exist when rdr and edg are built.
        mContext = context;
        mCallback = callback;

        lml = LocationMonitorLog.getInstance();
        rdr = new RawDataRunner(context, mRdrCallback);
        // edg needs rdr's barometer and pedometer support, so rdr must be built first.
        edg = new ExerciseDataGenerator(mEdgCallback, rdr.isBarometerSupported(), rdr.isPedometerSupported());

        // make lock to sustain monitoring during partial wake up
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen is off.
        wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "LocationMonitor");
    }

    /**
     * @brief LocationMonitor 동작 시작을 위한 api
     * @details 입력된 입력 값들을 설정한 상태로 LocationMonitor 동작 시작
     * @param type exercise type (ex. {@link #TYPE_WALK}, {@link #TYPE_RUN} 등
     * @param isWearable 모니터링 시작시 wearable 사용 여부 지정 (wearable 사용시 true로 설정)
     * @param height user height 정보
     * @param weight user weight 정보
     * @param pType paidservice type
     * @param stride stride 값
     * @param stepRate step rate 값
     * @param runningRate running rate 값
     * @param altitudeRate altitude rate 값
     * @param gpsOnRequestInterval gps on 요청 주기
     * @param isAutoPauseEnabled true : auto pause 기능 사용, false : auto pause 기능 해제
     * @param gender {@link #GENDER_TYPE_MALE} : male / {@link #GENDER_TYPE_FEMALE} : female
     * @param age user age
     * @attention exception 발생시 monitoring 은 시작되지 않음
     * @exception 잘못된 입력 값 입력시 IllegalArgumentException
     * @exception exercise type이 {@link #TYPE_CYCLE}, {@link #TYPE_HIKING}, {@link #TYPE_OTHERS}로 동작 요청 시점에 GPS가 off 상태인 경우 UnsupportedOperationException
     * @exception AndroidManifest에 android.permission.ACCESS_FINE_LOCATION 권한이 없는 경우 SecurityException
     **/
    public void startMonitoring(
            int type,
            boolean isWearable,
            float height,
            float weight,
            int pType,
            float stride,
            float stepRate,
            float runningRate,
            float altitudeRate,
            int gpsOnRequestInterval,
            boolean isAutoPauseEnabled,
            int gender,
            int age)
                throws IllegalArgumentException, UnsupportedOperationException, SecurityException {
        // A fresh start passes no previous result.
        _startMonitoring(type, isWearable, height, weight, pType, stride, stepRate, runningRate, altitudeRate,
                gpsOnRequestInterval, isAutoPauseEnabled, gender, age, null);
    }

    public void restartMonitoring(
            int type,
            boolean isWearable,
            float height,
            float weight,
            int pType,
            float stride,
            float stepRate,
            float runningRate,
            float altitudeRate,
            int gpsOnRequestInterval,
            boolean isAutoPauseEnabled,
            int gender,
            int age,
            LocationMonitorResult lastResult)
                throws IllegalArgumentException, UnsupportedOperationException, SecurityException {

        if (lastResult == null) {
            throw new IllegalArgumentException("restartMonitoring : lastResult is null!");
        }

        // The callee gets a new LocationMonitorResult built from lastResult, not the caller's
        // object.
        lastResult = new LocationMonitorResult(lastResult);
        _startMonitoring(type, isWearable, height, weight, pType, stride, stepRate, runningRate, altitudeRate,
                gpsOnRequestInterval, isAutoPauseEnabled, gender, age, lastResult);
    }

    /**
     * @brief Auto Pause 기능 동작을 설정
     * @details exercise monitoring 운동 시작후 동적으로 auto pause 기능 설정 api
     * @param isAutoPauseEnabled
     **/
    public void setAutoPauseEnabled(boolean isAutoPauseEnabled) {
        // Like the other setters, this is silently ignored unless monitoring is running and not
        // paused. A value set while paused is dropped.
        if (!isMonitoring) {
            return;
        } else if (isPaused) {
            return;
        }

        this.isAutoPauseEnabled = isAutoPauseEnabled;
        edg.setAutoPauseEnabled(isAutoPauseEnabled);
    }
    
    /**
     * @brief Auto Pause 기능을 위한 파라메터 설
     * @details exercise monitoring 운동 시작후 동적으로 auto pause 기능을 위한 파라메터 설정 api
     * @param latitude 위치에 대한 기준 위도 값으로 위도의 오차 범위
     * @param periodS 시간 주기의 기준 시간
     * @param step  기준 step 값 (Auto pause기능 수행을 위한 기준 step기준 값)
     **/
    public void setAutoPauseParameter(float latitude, int periodS, int step) {
        if (!isMonitoring) {
            return;
        } else if (isPaused) {
            return;
        }

        edg.setAutoPauseParameter(latitude, periodS, step);
    }
    
    public void setCoachingParameter (float psA, float psB, float psC, int psD) {
        if (!isMonitoring) {
            return;
        } else if (isPaused) {
            return;
        }

        edg.setCoachingParameter(psA, psB, psC, psD);
    }
    
    /**
     * @brief Scale Factor 자동 계산  동작을 설정
     * @details exercise monitoring 운동 시작 후 동적으로 scale factor autp update 기능을 설정
     * @param isEnabled true : scale factor 자동 계산을 수행
     **/
    public void setSacleFactorUpdateEnabled(boolean isEnabled) {
        if (!isMonitoring) {
            return;
        } else if (isPaused) {
            return;
        }

        rdr.setScaleFactorUpdateEnabled(isEnabled);
        
    }
    
    // internal function
    private void _startMonitoring(
            int type,
            boolean isWearable,
            float height,
            float weight,
            int pType,
            float stride,
            float stepRate,
            float runningRate,
            float altitudeRate,
            int gpsOnRequestInterval,
            boolean isAutoPauseEnabled,
            int gender,
            int age,
            LocationMonitorResult lastValue)
                throws IllegalArgumentException, UnsupportedOperationException, SecurityException {

        // Called on every start, so the debug flag is checked again and a new log file name is
        // chosen.
        lml.initialize(this.hashCode());
        lml.generalLog("start request from " + mCallback.hashCode());

        // check permission
        checkLocationPermission("_startMonitoring");

        // Arguments and GPS are validated before the state checks, so a call on a running monitor
        // can still throw.
        if (type != TYPE_WALK
                && type != TYPE_RUN
                && type != TYPE_CYCLE
                && type != TYPE_HIKING
                && type != TYPE_OTHERS) {
            throw new IllegalArgumentException("type parameter is incorrect!");
        }

        if (pType != PSERVICE_WEATHERNEWS
              && pType != PSERVICE_ACCUWEATHER
              && pType != PSERVICE_NONE) {
            throw new IllegalArgumentException("pserviceType is incorrect!");
        }

        // These types need GPS, so they are refused while GPS is off.
        if (!rdr.isGpsOn() && (type == TYPE_CYCLE || type == TYPE_HIKING || type == TYPE_OTHERS)) {
            throw new UnsupportedOperationException("GPS is off");
        }

        // A paused monitor is not restarted here. resumeMonitoring() is the way back.
        if (isPaused) {
            lml.generalLog("already started & paused");
            return;
        }

        if (isMonitoring) {
            lml.generalLog("already started");
            return;
        }

        // store parameters
        mType = type;
        // Kept for resumeMonitoring(), which passes these stored values again.
        isWearableConnected = isWearable;
        mUserHeight = height;
        mUserWeight = weight;
        this.isAutoPauseEnabled = isAutoPauseEnabled;
        mUserGender = gender;
        mUserAge = age;

        // sustain monitoring during partial wake up
        if (!wl.isHeld()) {
            // Wake locks are reference counted by default. Acquiring only when not held keeps the
            // count at one, so the single release in stop or pause frees it.
            wl.acquire();
        }

        // start modules
        edg.start(mType, isWearableConnected, pType, stride,
                mUserWeight, mUserHeight, stepRate, runningRate, altitudeRate,
                gpsOnRequestInterval, false/*isResume*/, isAutoPauseEnabled,
                mUserGender, mUserAge, lastValue);
        // The flags are set only after both modules start. Callbacks fired before that are dropped
        // by the isMonitoring checks.
        rdr.start(mType, isWearableConnected, mUserHeight, mUserWeight);

        isMonitoring = true;
        isPaused = false;

        lml.generalLog("LocationMonitor started : type=" + mType + "/WC=" + isWearableConnected +
                "/PT=" + pType + "/AutoPause=" + isAutoPauseEnabled);
    }
    
    /**
     * @brief LocationMonitor 동작 정지를 위한 api
     * @details 동작 중이던  LocationMonitor의 동작을 정지
     **/
    public void stopMonitoring() {
        lml.generalLog("stop request from " + mCallback.hashCode());

        if (!isMonitoring) {
            lml.generalLog("already stopped");
            return;
        }

        // Flags are cleared before the modules stop, so callbacks arriving during the stop are
        // ignored.
        isMonitoring = false;
        isPaused = false;

        // stop modules
        rdr.stop();
        // false marks a full stop. pauseMonitoring() passes true.
        edg.stop(false);

        // release lock
        if (wl.isHeld()) {
            wl.release();
        }

        lml.generalLog("LocationMonitor stopped");
    }

    /**
    * @brief pause 상태에서 다시 운동을 재개하는 api
    * @details pauseMonitoring()을 통해 일시 정지 된 운동을 다시 시작
    * @exception exercise type이 {@link #TYPE_CYCLE}, {@link #TYPE_HIKING}, {@link #TYPE_OTHERS}로 동작 요청 시점에 GPS가 off 상태인 경우 UnsupportedOperationException
    * @exception AndroidManifest에 android.permission.ACCESS_FINE_LOCATION 권한이 없는 경우 SecurityException
    **/
    public void resumeMonitoring() throws UnsupportedOperationException, SecurityException {
        lml.generalLog("resume request from " + mCallback.hashCode());

        // check permission
        checkLocationPermission("resumeMonitoring");

        // The GPS check runs before the paused check, so it can throw even when nothing is paused.
        if (!rdr.isGpsOn() && (mType == TYPE_CYCLE || mType == TYPE_HIKING || mType == TYPE_OTHERS)) {
            throw new UnsupportedOperationException("GPS is off");
        }

        // Only a paused monitor resumes. After stopMonitoring() a new start is needed.
        if (!isPaused) {
            lml.generalLog("Wrong resume request : not paused");
            return;
        }

        // lock again
        if (!wl.isHeld()) {
            wl.acquire();
        }

        // resume modules
        edg.start(mType, isWearableConnected, 0, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f,
                0/*gpsOnInterval*/, true/*isResume*/, isAutoPauseEnabled,
                mUserGender, mUserAge, null);
        // The height and weight stored at start are reused, since this method takes no user
        // parameters.
        rdr.start(mType, isWearableConnected, mUserHeight, mUserWeight);

        // isMonitoring stayed true through the pause, so only isPaused changes here.
        isPaused = false;

        lml.generalLog("LocationMonitor resumed : type=" + mType + "/WC=" + isWearableConnected);
    }

    /**
    * @brief 운동을 일시 정지하는 api
    * @details 동작 중인 운동을 일시 정지하며 resumeMonitoring()을 통해 다시 시작 가능
    **/
    public void pauseMonitoring() {
        lml.generalLog("pause request from " + mCallback.hashCode());

        if (!isMonitoring) {
            lml.generalLog("Wrong pause request : already stopped");
            return;
        }

        if (isPaused) {
            lml.generalLog("Wrong pause request : already paused");
            return;
        }

        // Set before the modules stop, so their late callbacks are dropped.
        isPaused = true;

        // pause modules
        rdr.stop();
        edg.stop(true);

        // release lock
        if (wl.isHeld()) {
            wl.release();
        }
        lml.generalLog("LocationMonitor paused");
    }
    
    /**
    * @brief exercise monitoring 중인지 알려주는 api
    * @details exercise monitoring 중인지 알려주는 api
    * @return true : 운동 모니터링 중 false : 운동 중이 아님
    **/
    public boolean isMonitoring() {
        return isMonitoring;
    }

    /**
    * @brief exercise가 pause 상태인지 알려주는 api
    * @details exercise가 pause 상태인지 알려주는 api
    * @return true : 운동 중 pause 된 상태 false : 운동 중 pause 상태가 아님 (운동 동작 중 또는 운동 정지 중)
    **/
    public boolean isPaused() {
        // Can be true only while isMonitoring() is also true.
        return isPaused;
    }

    /**
    * @brief gpsStatusChanged 정보를 반환 받으며(gps signal 변화시 마다 반환), 받은 값으로 현재 gps 상태 정보임을 확인하는 api
    * @details GPS 상태 변화 시 callback 메세지를 확인하나 주기적으로 현재 GPS 상태를
    * 알고자 하는 경우에만 사용
    **/
    public void flushGpsStatus() {
        if (!isMonitoring || isPaused) {
            return;
        }

        rdr.flushGpsStatus();
    }

    /**
    * @brief scaleFactorInfoChanged 정보를 반환 받으며(scaleFactorInfo 변화시 마다 반환), 받은 값으로 현재 scale factor 상태 정보임을 확인하는 api
    * @details auto scalefactor update가 수행되는 경우와 그렇지 않은 경우가 있으며 scaleFactor 상태 변화 시 callback 메세지를 확인 가능
    **/
    public void flushScaleFactorInfoStatus() {
        if (!isMonitoring || isPaused) {
            return;
        }

        rdr.flushScaleFactorInfoStatus();
    }

    // check location permission
    private void checkLocationPermission(String from) throws SecurityException {
        // Outside a binder call, the calling pid and uid are this process's own.
        if (mContext.checkPermission(
                Manifest.permission.ACCESS_FINE_LOCATION, Binder.getCallingPid(), Binder.getCallingUid()) == PackageManager.PERMISSION_DENIED) {
            throw new SecurityException("ExerciseMonitor." + from + " : ACCESS_FINE_LOCATION required");
        }
    }

    // RawDataRunner callback implementation
    private RawDataRunner.Callback mRdrCallback = new RawDataRunner.Callback() {

        @Override
        public void onGpsSettingOff() {
            // Only the types that need GPS are stopped when GPS is turned off.
            if (!isMonitoring ||
                    (mType != TYPE_CYCLE && mType != TYPE_HIKING && mType != TYPE_OTHERS)) {
                return;
            }

            lml.generalLog("onMonitoringUnavailable");
            // Sent through the handler so that stopMonitoring() and the client callback run on the
            // handler's thread.
            mHandler.sendMessage(mHandler.obtainMessage(MSG_UNAVAILABLE));
        }

        @Override
        public void onDataChanged(RawDataSet dataSet) {
            if (!isMonitoring || isPaused) {
                return;
            }

            // don't use mHandler in this case!
            edg.injectRawData(dataSet);
        }

        @Override
        public void onSimulationOff() {
            lml.generalLog("onSimulation finished");
            // Unlike onGpsSettingOff, this stops monitoring for every type.
            mHandler.sendMessage(mHandler.obtainMessage(MSG_UNAVAILABLE));
        }
        
        public void onGpsStatusChanged(int gpsStatus) {
            lml.generalLog("inGpsStatusChanged : " + gpsStatus);
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GPS_SIGNAL, gpsStatus, 0));
        }
        
        public void onSFChanged(float[] scaleFactorInfoArray) {
            lml.generalLog("onScaleFactor Info Changed");
            // A copy, so later writes to rdr's array don't change what the client is given.
            mScaleFactorInfoArray = scaleFactorInfoArray.clone();
            mHandler.sendMessage(mHandler.obtainMessage(MSG_SFDATA_GENERATE, mScaleFactorInfoArray));
        }
    };

    // ExerciseDatGenerator callback implementation
    private ExerciseDataGenerator.Callback mEdgCallback = new ExerciseDataGenerator.Callback() {
        @Override
        public void onMonitoringStarted() {
            if (!isMonitoring || isPaused) {
                lml.generalLog("onMonitoringStarted : not monitoing or paused");
                return;
            }

            lml.generalLog("onMonitoringStarted : send");
            mHandler.sendMessage(mHandler.obtainMessage(MSG_START));
        }

        @Override
        public void onMonitoringResumed() {
            if (!isMonitoring || isPaused) {
                lml.generalLog("onMonitoringResumed : not monitoing or paused");
                return;
            }

            lml.generalLog("onMonitoringResumed : send");
            mHandler.sendMessage(mHandler.obtainMessage(MSG_RESUME));
        }

        @Override
        public void onDataChanged(LocationMonitorResult result) {
            if (!isMonitoring || isPaused) {
                lml.generalLog("onDataChanged : not monitoing or paused");
                return;
            }

            // Results are still delivered through the handler if pause or stop happens after this
            // check.
            mHandler.sendMessage(mHandler.obtainMessage(MSG_CALLBACK_GENERATE, result));
        }
    };

    // main thread handler
    private Handler mHandler = new Handler() {
        // Handler() binds to the Looper of the thread that builds this object. Building it on a
        // thread without a Looper throws.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_START){
                mCallback.onMonitoringStarted();
            } else if (msg.what == MSG_UNAVAILABLE) {
                // Stopped before the client is told, so isMonitoring() already reads false inside
                // onMonitoringUnavailable().
                stopMonitoring();
                mCallback.onMonitoringUnavailable();
            } else if (msg.what == MSG_RESUME) {
                mCallback.onMonitoringResumed();
            } else if (msg.what == MSG_CALLBACK_GENERATE) {
                mCallback.onDataChanged((LocationMonitorResult)msg.obj);
            } else if (msg.what == MSG_GPS_SIGNAL) {
                mCallback.onGpsStatusChanged(msg.arg1);
            } else if (msg.what == MSG_SFDATA_GENERATE) {
                // The field is delivered, not msg.obj, so every queued message shows the newest
                // array at handling time.
                mCallback.onSFDataChanged(mScaleFactorInfoArray);
            }
        }
    };
}
