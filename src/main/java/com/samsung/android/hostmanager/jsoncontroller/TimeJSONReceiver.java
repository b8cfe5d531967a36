/*
 * Answers time-related requests from a wearable and pushes the phone's time zone, date/time,
 * locale, 12/24-hour and date-format settings to it. onDataAvailable dispatches on the message id.
 * An auto-sync request sends the time zone and then the date/time. MGR_TIME_REQ starts an
 * NTPTimeThread that queries the configured NTP server and replies through sendTimeResult.
 * MGR_SYSTEMTIME_REQ is answered at once with phone timestamps, and the restore-ready and
 * initial-done messages resend the zone or record it. Every message goes out through
 * JSONSender.sendNotSecureMessage, and each public sender except onlySendLocale and sendTimeResult
 * returns without sending when isSCSConnection is true for the device.
 */
package com.samsung.android.hostmanager.jsoncontroller;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.util.Log;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.service.ICHostManager;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.SntpClient;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class TimeJSONReceiver implements JSONReceiver {

    private static final String TAG = TimeJSONReceiver.class.getSimpleName();

    /**
     * The NTP server is Android's global setting of that name; without it no server is asked and
     * the reply carries the phone's time alone.
     */
    private static final String NTP_SERVER_SETTING = "ntp_server";

    /**
     * Passed to requestTime as its time limit for the NTP query.
     */
    private static final int NTP_LIMIT_TIME = 5000;

    private static JSONReceiver instance;

    /**
     * Holds the default zone ID; set in onCreate and again on MSG_INITIAL_DONE.
     */
    private String mTimezone;

    private TimeJSONReceiver() {}

    /**
     * Creates the single instance lazily on first call; the field is typed as JSONReceiver, hence
     * the cast.
     */
    public static TimeJSONReceiver getInstance() {
        if (instance == null) {
            instance = new TimeJSONReceiver();
        }
        return (TimeJSONReceiver) instance;
    }

    @Override
    public void onCreate() {

        mTimezone = TimeZone.getDefault().getID();

    }

    @Override
    public void onWearableConnected(String deviceId) {

    }

    @Override
    public void onWearableDisconnected(String deviceId, int cause) {

    }

    @Override
    public boolean onDataAvailable(String deviceId, String data) {

        // Zone is sent before date/time, so the device has its zone when the formatted local time
        // arrives.
        if(JSONUtil.getMsgId(data).equals(JSONUtil.HMMessage.MGR_AUTO_SYNC_DATE_TIME_REQ.getMsgId())){
            Log.d(TAG, "onDataAvailable() MGR_AUTO_SYNC_DATE_TIME_REQ");
            sendTimeZone(deviceId);
            onlySendDateTime(deviceId);
            return true;
        }else if(JSONUtil.getMsgId(data).equals(JSONUtil.HMMessage.MGR_TIME_REQ.getMsgId())){
            Log.d(TAG, "onDataAvailable() MGR_TIME_REQ");
            long t1 = (Long) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_TIME_REQ, data, "t1");

            // Taken here on the receiving thread, before the thread starts, so NTP query time does
            // not delay the phone's receive timestamp.
            long t2 = Calendar.getInstance().getTimeInMillis();

            NTPTimeThread thread = new NTPTimeThread(deviceId, t1, t2);
            thread.start();
            return true;
        }else if(JSONUtil.getMsgId(data).equals(JSONUtil.HMMessage.MGR_SYSTEMTIME_REQ.getMsgId())){
            Log.d(TAG, "onDataAvailable() MGR_SYSTEMTIME_REQ");
            // t2 is read before the request is parsed and t3 just before the reply is built. The
            // device thus gets the phone's receive and send times alongside its own t1.
            long t2 = Calendar.getInstance().getTimeInMillis();
            Log.d(TAG, "MGR_SYSTEMTIME_REQ t2 " + t2);
            long t1 = (Long) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_SYSTEMTIME_REQ, data, "t1");
            long t3 = Calendar.getInstance().getTimeInMillis();
            Log.d(TAG, "MGR_SYSTEMTIME_REQ t3 " + t3);
            JSONObject root = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_SYSTEMTIME_RES, deviceId, t1, t2, t3);
            JSONSender.getInstance().sendNotSecureMessage(root.toString());
            return true;
        }else if(JSONUtil.getMsgId(data).equals(JSONUtil.HMMessage.MGR_WEARABLE_READY_FOR_RESTORE_RES.getMsgId())){
            TimeZone timezone = TimeZone.getDefault();
            com.samsung.android.hostmanager.log.Log.d(TAG, "onDataAvailable() MGR_WEARABLE_READY_FOR_RESTORE_RES timezone" + timezone.getID());
            sendTimeZone(deviceId);
        }else if(JSONUtil.getMsgId(data).equals(JSONUtil.HMMessage.MSG_INITIAL_DONE.getMsgId())){
            mTimezone = TimeZone.getDefault().getID();
            com.samsung.android.hostmanager.log.Log.d(TAG, "onDataAvailable() MSG_INITIAL_DONE timezone" + mTimezone);
        }

        return false;
    }


    /**
     * Runs the blocking NTP query off the caller's thread and replies with MGR_TIME_RES when done.
     */
    class NTPTimeThread extends Thread{
        private String mDeviceID;
        private long mT2;
        private long mT1;

        public NTPTimeThread(String deviceId, long t1, long t2){
            Log.d(TAG, "NTPTimeThread::deviceId = " + deviceId + ", tl = " + t1 + ", t2 = " + t2);
            mT1 = t1;
            mT2 = t2 ;

            mDeviceID = deviceId;
            // Daemon, so a slow or hanging query does not keep the process's JVM alive.
            setDaemon(true);
        }

        public void run(){
            long t4;
            long t5;
            Log.i(TAG,"NTPTimeThread Start...");
            SntpClient client = new SntpClient();
            String ntpServer = android.provider.Settings.Global.getString(
                    HMApplication.getAppContext().getContentResolver(), NTP_SERVER_SETTING);
            // With no server configured or a failed query, the reply carries t4 and zeros in the
            // last two slots.
            if(ntpServer != null && client.requestTime(ntpServer, NTP_LIMIT_TIME)){
                // These second-based values are only logged.
                long networkTime = client.getNtpTime()/1000;
                long recvElapsedTime = client.getNtpTimeReference()/1000;

                Log.d(TAG, "calling getNTPTime() networktime "+networkTime + "recvElapsedTime " + recvElapsedTime);
                // Advances the NTP time by the elapsed realtime since the reply was received. For
                // example, NTP time 1,000,000 received at elapsed 500 and read at elapsed 700
                // gives now = 1,000,200.
                long now = client.getNtpTime() + SystemClock.elapsedRealtime() - client.getNtpTimeReference();

                Log.d(TAG, "calling onNetworkStateChanged() now " + now);

                t4 = Calendar.getInstance().getTimeInMillis();
                // Shifts the phone's receive time by the phone's offset from NTP. With mT2 =
                // 10,000, t4 = 10,050 and now = 10,150, the offset is 100 and t5 = 10,100.
                t5 = mT2 + (now - t4) ;
                // Positional: this call's t4, t5 and now fill sendTimeResult's t3, t4 and t5
                // slots.
                sendTimeResult(mDeviceID, mT1, mT2, t4, t5, now);
            }else{
                t4 = Calendar.getInstance().getTimeInMillis();
                Log.d(TAG, "NTP time could not checked. system time is " + t4);
                sendTimeResult(mDeviceID, mT1, mT2, t4, 0L, 0L);
            }

        }
    }

    /**
     * Sends the current instant both as local fields "yyyy MM dd HH mm ss" in the default zone and
     * as epoch millis. Both values come from the same Calendar, so they describe one instant.
     */
    public void onlySendDateTime(String deviceId) {

        if (ICHostManager.getInstance().isSCSConnection(deviceId)) {
            Log.i(TAG, "SCS::" + "onlySendDateTime() SCS connected. Don't Send_Json - " + "mgr_only_sync_date_time_req" + ",  deviceId=" + deviceId);
            return;
        }

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy MM dd HH mm ss");

        String formattedDateTime = dateFormat.format(calendar.getTime());
        String timeinMillis = Long.toString(calendar.getTimeInMillis());

        JSONObject root = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_ONLY_SYNC_DATE_TIME_REQ, deviceId, formattedDateTime, timeinMillis);
        JSONSender.getInstance().sendNotSecureMessage(root.toString());
    }
    /**
     * Sends the current locale string, rewriting "fil_PH" as "tl_PH". It then marks
     * NEXT_CONNECTION_FULLSYNC in the "bnr_hm_shared_preference" store; apply writes
     * asynchronously.
     */
    public void onlySendLocale(String deviceId) {
        Log.i(TAG, "onlySendLocale()");

        Context context = HMApplication.getAppContext();
        Locale current = context.getResources().getConfiguration().locale;
        // Lets CommonUtils replace a locale the device cannot take before it is stringified.
        current = CommonUtils.handleUnsupportableLocaleUpdate(current);
        String locale = current.toString();
        Log.d(TAG, "current locale = " + locale);

        if (locale.equals("fil_PH")) {
            locale = "tl_PH";
        }

        JSONObject root = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_ONLY_SYNC_LOCALE_REQ, deviceId, locale);
        JSONSender.getInstance().sendNotSecureMessage(root.toString());

        Context mContext = HMApplication.getAppContext();
        SharedPreferences pref = mContext.getSharedPreferences("bnr_hm_shared_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean("NEXT_CONNECTION_FULLSYNC",true);
        edit.apply();

        Log.d(TAG, "onlySendLocale()  pref value NEXT_CONNECTION_FULLSYNC set to true. ");
    }

    /**
     * Sends the default zone ID with its raw offset in milliseconds, which excludes daylight
     * saving; a UTC+9 zone gives "32400000".
     */
    public void sendTimeZone(String deviceId) {
        if (ICHostManager.getInstance().isSCSConnection(deviceId)) {
            Log.i(TAG, "SCS::" + "sendTimeZone() SCS connected. Don't Send_Json - " + "mgr_sync_time_zone_req" + ",  deviceid=" + deviceId);
            return;
        }
        TimeZone timeZone = TimeZone.getDefault();
        String mId = timeZone.getID();
        String mTimezoneOffset = Long.toString(timeZone.getRawOffset());
        com.samsung.android.hostmanager.log.Log.d(TAG, "sendTimeZone mId " + mId);
        JSONObject root = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_SYNC_TIME_ZONE_REQ, deviceId, mId, mTimezoneOffset);
        JSONSender.getInstance().sendNotSecureMessage(root.toString());
    }

    public void sendTimeZone(String deviceId , String timezone) {
        if (ICHostManager.getInstance().isSCSConnection(deviceId)) {
            Log.i(TAG, "SCS::" + "sendTimeZone() SCS connected. Don't Send_Json - " + "mgr_sync_time_zone_req" + ",  deviceid=" + deviceId);
            return;
        }
        com.samsung.android.hostmanager.log.Log.d(TAG, "sendTimeZone with timezone " + timezone);
        // TimeZone.getTimeZone returns GMT for an unrecognized ID, so such input sends "GMT" with
        // offset "0".
        String mTimezoneOffset = Long.toString(TimeZone.getTimeZone(timezone).getRawOffset());

        JSONObject root = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_SYNC_TIME_ZONE_REQ, deviceId, TimeZone.getTimeZone(timezone).getID(), mTimezoneOffset);
        JSONSender.getInstance().sendNotSecureMessage(root.toString());
    }

    /**
     * Like onlySendDateTime(deviceId), but the formatter takes the given zone, so the fields are
     * local to it. The millis value is the same instant regardless of zone.
     */
    public void onlySendDateTime(String deviceId, String timezone) {

        if (ICHostManager.getInstance().isSCSConnection(deviceId)) {
            Log.i(TAG, "SCS::" + "onlySendDateTime() SCS connected. Don't Send_Json - " + "mgr_only_sync_date_time_req" + ",  deviceId=" + deviceId);
            return;
        }
        com.samsung.android.hostmanager.log.Log.d(TAG, "onlySendDateTime with timezone " + timezone);
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timezone));

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy MM dd HH mm ss");
        dateFormat.setTimeZone(calendar.getTimeZone());

        String formattedDateTime = dateFormat.format(calendar.getTime());
        String timeinMillis = Long.toString(calendar.getTimeInMillis());

        JSONObject root = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_ONLY_SYNC_DATE_TIME_REQ, deviceId, formattedDateTime, timeinMillis);
        JSONSender.getInstance().sendNotSecureMessage(root.toString());
    }
    public void sendTime1224(String deviceId){
        if (ICHostManager.getInstance().isSCSConnection(deviceId)) {
            Log.i(TAG, "SCS::" + "sendTime1224() SCS connected. Don't Send_Json - " + "mgr_sync_time_1224_time" + ",  deviceid=" + deviceId);
            return;
        }
        // Defaults to "12" and becomes "24" only when the system uses 24-hour format.
        String is24 = "12";
        if (DateFormat.is24HourFormat(HMApplication.getAppContext())){
            is24 = "24";
        }

        JSONObject root = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_SYNC_TIME_1224_REQ, deviceId, is24);
        JSONSender.getInstance().sendNotSecureMessage(root.toString());
    }
    public void sendDateFormat(String deviceId) {
        if (ICHostManager.getInstance().isSCSConnection(deviceId)) {
            Log.i(TAG, "SCS::" + "sendDateFormat() SCS connected. Don't Send_Json - " + "mgr_setting_time_format_req" + ",  deviceID=" + deviceId);
            return;
        }
        // Only the three listed patterns pass through unchanged; null or any other value is
        // replaced by "dd-MM-yyyy".
        String strDateFormat = CommonUtils.getCurrentDATEFORMAT(HMApplication.getAppContext());
        if (strDateFormat == null) {
            Log.d(TAG, "Settings.System.DATE_FORMAT is null.");
            strDateFormat = "dd-MM-yyyy";
        } else if (strDateFormat.equals("MM-dd-yyyy") || strDateFormat.equals("dd-MM-yyyy") ||
                strDateFormat.equals("yyyy-MM-dd")) {
        } else {
            Log.e(TAG, "sendDateFormat()   strange mFormat!!! " + strDateFormat);
            strDateFormat = "dd-MM-yyyy";
        }

        Log.i(TAG, "sendDateFormat mFormat  " + strDateFormat);
        JSONObject root = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_SETTINGS_TIME_FORMAT_REQ, deviceId, strDateFormat);
        JSONSender.getInstance().sendNotSecureMessage(root.toString());
    }

    /**
     * Packs the five timestamps positionally into MGR_TIME_RES; callers decide what each slot
     * holds.
     */
    public void sendTimeResult(String deviceId, long t1, long t2, long t3, long t4, long t5) {
        JSONObject root = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_TIME_RES, deviceId, t1, t2, t3, t4, t5);
        JSONSender.getInstance().sendNotSecureMessage(root.toString());
    }


    @Override
    public void onDestroy() {

    }
}
