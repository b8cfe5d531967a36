/*
 * Keeps one process-wide logger that writes lines to logcat and, in debug mode, appends them to a
 * text file under a folder on external storage. initialize should run first: it stores the owner's
 * hash code, turns debug mode on when a log.conf file exists in that folder, and picks the file
 * name from the current time of day. generalLog prefixes a version tag, and resultLog flattens a
 * result and its settings into one comma-separated row. Both pass the finished line to
 * writeFileLog, which does nothing unless debug mode is on and makes file appends take turns on a
 * lock.
 */
package com.samsung.exercise.wearable;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Calendar;

public class LocationMonitorLog {

    /**
     * Created eagerly, so every caller shares this one instance; a later initialize call replaces
     * the hash code and file name for all of them.
     */
    private static LocationMonitorLog mInstance = new LocationMonitorLog();
    public static LocationMonitorLog getInstance() {
        return mInstance;
    }

    private final String TAG = "LocationMonitor";

    private final String VERSION = "[v2.03]";

    // log directory
    private final String LOG_DIRECTORY =
            Environment.getExternalStorageDirectory().getPath() + File.separator + TAG;

    // log
    private int mHashCode = 0;
    private boolean mDebugMode = false;
    private final Object sLock = new Object();
    /**
     * Stays null until initialize runs; writeFileLog reads it only when mDebugMode is true, and
     * only initialize sets that flag.
     */
    private String mDebugLogFile;
    
    /**
     * @brief LocationMonitorLog 기본 생성자
     * @details LocationMonitorLog 기본 생성자
     **/     
    private LocationMonitorLog() {
    }

    /**
     * @brief LocationMonitorLog 초기화 함수
     * @details LocationMonitorLog 초기화 함수 hash code를 통해 초기화 진행
     * @param hashCode LocationMonitor hash code
     **/     
    public void initialize(int hashCode) {
        mHashCode = hashCode;

        // activate debug mode if log.conf file exists
        mDebugMode = new File(Environment.getExternalStorageDirectory().getPath() +
                File.separator + TAG + File.separator + "log.conf").exists();

        // set debug log file name
        Calendar calendar = Calendar.getInstance();
        // The name holds only hour, minute and second, so a start at 09:05:07 gives
        // log(090507).txt; a start at the same clock time on another day appends to that same
        // file.
        mDebugLogFile = LOG_DIRECTORY + File.separator + String.format("log(%02d%02d%02d).txt",
                    calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
    }


    /**
     * @brief Log 작성 로그태그 생성
     * @details 버젼 정보와 로그 메세지를 조합하여 로그 태그 생성
     * @param log 로그 메세지
     **/     
    public void generalLog(String log) {
        // The tag is joined with no separator, so the message start is logged as [v2.03]start.
        String log_v = VERSION + log;
        Log.i(TAG, log_v);

        writeFileLog(log_v);
    }

    
    /**
     * @brief LocationMonitor 결과 log 표시 로그태그 생성 
     * @details  LocationMonitor 모든 결과 값에 대한 log 표시 로그태그 생성 
     * @param result 운동 결과 값
     * @param   callbackHashCode LocationMonitor callback 함수와 Hashcode
     * @param   type Exercise type{@link LocationMonitor#TYPE_WALK},{@link LocationMonitor#TYPE_RUN},{@link LocationMonitor#TYPE_CYCLE},{@link LocationMonitor#TYPE_HIKING},{@link LocationMonitor#TYPE_OTHERS}
     * @param   height 사용자의 신장
     * @param   stride stride
     * @param   runningRate rate
     * @param   altitudeRate altitude rate
     * @param   isGpsOn gps on 상태를 확인하는 것으로 gps_on, gps_off
     * @param   wearableKitLaunched wearble kit
     * @param   locationListenerRegistered location 인식
     **/     
    public void resultLog(LocationMonitorResult result,
            int callbackHashCode,
            int type,
            float height,
            int pType,
            boolean wearableKitLaunched,
            boolean locationListenerRegistered,
            boolean autoPause,
            int gender,
            float stride,
            float runningRate,
            double stepRate,
            double altitudeRate,
            boolean isGpsOn,
            float powerValue,
            float weight,
            int age,
            float sf_speed,
            float sf_incline,
            float sf_decline,
            float sf_flat,
            String stepInfo
            ) {

        StringBuffer buffer = new StringBuffer();
        buffer.append(VERSION);
        buffer.append("[");
        buffer.append(mHashCode);
        buffer.append(",");
        buffer.append(callbackHashCode);
        buffer.append("],");
        buffer.append(result.timeStamp);
        buffer.append(",");
        // Logs whether latitude differs from 200.0, not the latitude itself; a value of exactly
        // 200.0 logs false and any other value logs true.
        buffer.append(result.latitude != 200.0);
        buffer.append(",");
        buffer.append(result.totalDistance);
        buffer.append(",");
        buffer.append(result.inclineDistance);
        buffer.append(",");
        buffer.append(result.declineDistance);
        buffer.append(",");
        buffer.append(result.flatDistance);
        buffer.append(",");
        buffer.append(result.inclineTime);
        buffer.append(",");
        buffer.append(result.declineTime);
        buffer.append(",");
        buffer.append(result.flatTime);
        buffer.append(",");
        buffer.append(result.durationTime);
        buffer.append(",");
        buffer.append(result.movingTime);
        buffer.append(",");
        buffer.append(result.altitude);
        buffer.append(",");
        buffer.append(result.maxAltitude);
        buffer.append(",");
        buffer.append(result.minAltitude);
        buffer.append(",");
        buffer.append(result.speed);
        buffer.append(",");
        buffer.append(result.maxSpeed);
        buffer.append(",");
        buffer.append(result.averageSpeed);
        buffer.append(",");
        buffer.append(result.pace);
        buffer.append(",");
        buffer.append(result.maxPace);
        buffer.append(",");
        buffer.append(result.averagePace);
        buffer.append(",");
        buffer.append(result.consumedCalorie);
        buffer.append(",");
        buffer.append(result.stepCount);
        buffer.append(",");
        buffer.append(result.gpsStatus);
        buffer.append(",");
        buffer.append(result.accuracy);
        buffer.append(",");
        // The literal is joined straight to the number, so a type of 2 logs as type2; pType is
        // written the same way, as pType followed by its value.
        buffer.append("type");
        buffer.append(type);
        buffer.append(",");
        buffer.append(height);
        buffer.append(",");
        buffer.append(weight);
        buffer.append(",");
        buffer.append(age);
        buffer.append(",");
        buffer.append(powerValue);
        buffer.append(",pType");
        buffer.append(pType);
        buffer.append(",");
        buffer.append(wearableKitLaunched);
        buffer.append(",");
        buffer.append(locationListenerRegistered);
        buffer.append(",");
        buffer.append(autoPause);
        buffer.append(",");
        buffer.append(gender);
        buffer.append(",");

        buffer.append(stride);
        // No comma separates stride from stepInfo, so the two appear as one field; a null stepInfo
        // appends the text null.
        buffer.append(stepInfo);
        buffer.append(",");

        // Writes a derived value, not the raw rate: a stepRate of 40.0 gives 40 / 40 + 1.235 =
        // 2.235.
        buffer.append((stepRate / 40.0) + 1.235);
        buffer.append(",");

        // Same derivation with a divisor of 130: an altitudeRate of 130.0 gives 1 + 1.235 = 2.235.
        buffer.append((altitudeRate / 130.0) + 1.235);
        buffer.append(",");

        buffer.append(runningRate);
        buffer.append(",");

        buffer.append(result.triggered);
        buffer.append(",");
        buffer.append(isGpsOn);
        buffer.append(",");
        buffer.append(result.isAutoPaused);
        buffer.append(",");
        buffer.append(result.stepCadence);
        buffer.append(",");
        buffer.append(result.maxStepCadence);
        buffer.append(",");       
        buffer.append(result.averageStepCadence);
        buffer.append(",");
        buffer.append(sf_speed);
        buffer.append(",");
        buffer.append(sf_incline);
        buffer.append(",");
        buffer.append(sf_decline);
        buffer.append(",");
        // The last field has no trailing comma, unlike the fields before it.
        buffer.append(sf_flat);

        String log = buffer.toString();
        Log.i(TAG, log);

        writeFileLog(log);
    }

    // debug
    private void writeFileLog(String log) {
        // Debug mode is off by default and only initialize can switch it on, so without log.conf
        // every line goes to logcat only.
        if (!mDebugMode) {
            return;
        }

        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from zero, hence the +1, so month index 0 is printed as 01.
        String timestamp = String.format("[%04d%02d%02d-%02d%02d%02d] ",
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE),
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));

        PrintStream dump = null;
        // The lock makes threads append one at a time so their lines do not interleave. Each call
        // opens the file in append mode and closes it again; because autoflush is off, the line
        // reaches the file when the stream closes.
        synchronized (sLock) {
            File file = new File(mDebugLogFile);
            try {
                dump = new PrintStream(new BufferedOutputStream(new FileOutputStream(file, true)), false, "utf-8");
                dump.println(timestamp + log);
            } catch (Exception e) {
                // Any failure, for example a log folder that does not exist, is logged as a
                // warning and that line is dropped; nothing here creates the folder.
                Log.w(TAG, e.toString());
            } finally {
                if (dump != null) {
                    dump.close();
                }
            }
        }
    }
}
