package com.welveza;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.welveza.adapter.XDMFeature;
import com.welveza.agent.XDMAppProtoNetInfo;
import com.welveza.agent.XDMTask;
import com.welveza.db.file.XDBPollingAdp;
import com.welveza.interfaces.XUIInterface;
import com.welveza.tp.XTPAdapter;
import com.sec.android.fotaagent.PollingReceiver;
import com.sec.android.fotaagent.polling.PollingInfo;
import com.sec.android.fotaprovider.FotaProviderApplication;
import com.sec.android.fotaprovider.common.Log;

import java.io.File;
import java.util.Calendar;

/**
 * The engine's shared parts: its task thread, the switches of the test screen, the app's system services, the
 * postpone and polling alarms and the install wake lock.
 */
public class XDMDmUtils {
    private static final XDMDmUtils m_Instance = new XDMDmUtils();

    public XDMTask g_Task = null;
    public boolean XDM_ROAMING_CHECK = true;
    public boolean XDM_VALIDATION_CHECK = true;
    private PowerManager.WakeLock m_WakeLock = null;

    public static XDMDmUtils getInstance() {
        return m_Instance;
    }

    public static Context getContext() {
        return FotaProviderApplication.getContext();
    }

    /**
     * Starts the task thread once, and takes the checks' switches from the test screen's settings.
     */
    public synchronized void xdmTaskInit() {
        if (g_Task == null) {
            g_Task = new XDMTask();
        }
        XDM_ROAMING_CHECK = XDMFeature.xdmGetRoamingCheckFeature();
        XDM_VALIDATION_CHECK = XDMFeature.xdmGetValidationCheckFeature();
        XTPAdapter.XDM_SSL_CHECK = XDMFeature.xdmGetSSLCheckFeature();
    }

    public XDMAppProtoNetInfo xdmGetProxyData() {
        return new XDMAppProtoNetInfo(getContext());
    }

    public Object xdmGetServiceManager(String name) {
        return getContext().getSystemService(name);
    }

    /**
     * The engine's own folder, with a closing "/".
     */
    public String xdmGetWelvezaPath() {
        return new File(getContext().getFilesDir(), "welveza").getPath() + "/";
    }

    /**
     * When the postpone ends, XDMService takes the update up again.
     */
    public void xdmStartAlarm(long endTime) {
        Log.I("");
        AlarmManager alarmManager = (AlarmManager) xdmGetServiceManager(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, endTime, xdmGetAlarmIntent(XUIInterface.XUI_ALARM_ID_POSTPONE));
    }

    /**
     * The next background check, kept as the next polling time: the stored schedule's period in days after today,
     * at its time (the hour), spread at random over its range (hours). PollingReceiver takes it.
     */
    public void xdmStartPollingAlarm() {
        PollingInfo poll = new PollingInfo();
        poll.getPollingDB();
        Calendar next = Calendar.getInstance();
        next.add(Calendar.DAY_OF_YEAR, poll.getPeriod());
        next.set(Calendar.HOUR_OF_DAY, poll.getTime());
        next.set(Calendar.MINUTE, 0);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        long time = next.getTimeInMillis() + (long) (Math.random() * poll.getRange() * AlarmManager.INTERVAL_HOUR);
        Log.I("next polling " + time);
        XDBPollingAdp.xdbSetPollingNextPollingTime(time);
        AlarmManager alarmManager = (AlarmManager) xdmGetServiceManager(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, time, PendingIntent.getBroadcast(getContext(), 0,
                new Intent("sec.fotaprovider.action.POLLING_TIME", null, getContext(), PollingReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }

    public void xdmStopAlarm(int alarmId) {
        AlarmManager alarmManager = (AlarmManager) xdmGetServiceManager(Context.ALARM_SERVICE);
        alarmManager.cancel(xdmGetAlarmIntent(alarmId));
    }

    private PendingIntent xdmGetAlarmIntent(int alarmId) {
        return PendingIntent.getService(getContext(), alarmId, new Intent(getContext(), XDMService.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public synchronized void xdmWakeLockAcquire(String tag) {
        if (m_WakeLock == null) {
            PowerManager powerManager = (PowerManager) xdmGetServiceManager(Context.POWER_SERVICE);
            m_WakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
            m_WakeLock.acquire(60 * 1000);
        }
    }

    public synchronized void xdmWakeLockRelease() {
        if (m_WakeLock != null) {
            if (m_WakeLock.isHeld()) {
                m_WakeLock.release();
            }
            m_WakeLock = null;
        }
    }
}
