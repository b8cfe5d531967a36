/*
 * Runs an accessory-framework provider agent that relays phone alarm events to a connected
 * wearable peer and carries out alarm commands the peer sends back. Broadcast intents arrive
 * through onStartCommand. An alarm start records the alarm, finds and connects to peers, and sends
 * a JSON alert built from the clock content provider; a stop sends a matching stop message. Peer
 * messages come in through each SAAlarmProviderConnection socket and are dispatched by
 * onDataAvailableonChannel. Replies go out over the socket stored in mConnectionsMap under the id
 * held in mConnectedPeerId. A short binding to the host manager service supplies DeviceList, which
 * gates most sends, and a repeating Handler timer tears the agent down once a wait passes with no
 * alarm start.
 */
package com.samsung.accessory.saproviders.saalarm;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.hardware.motion.MREvent;
import android.hardware.motion.MRListener;
import android.hardware.motion.MotionRecognitionManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.samsung.android.app.watchmanager.plugin.libfactory.context.ContextFactory;
import com.samsung.android.hostmanager.aidl.IUHostManagerInterface;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * Extends SAAgentV2, so peer discovery and socket setup run through the inherited findPeerAgents
 * and requestServiceConnection calls, whose results come back in the onFindPeerAgentsResponse and
 * onServiceConnectionResponse overrides below. State lives in instance fields shared by the intent
 * handler, the socket callbacks, the host manager connection and the timer.
 */
public class SAAlarmProviderImpl extends SAAgentV2 {

    public static final String DEVICEINFO_CONNECTED = "com.samsung.android.hostmanager.DEVICEINFO_CONNECTED";
    public static final String ACTION_ALARM_STARTED = "com.samsung.sec.android.clockpackage.alarm.ALARM_STARTED_IN_ALERT";
    public static final String ACTION_ALARM_STOPPED = "com.samsung.sec.android.clockpackage.alarm.ALARM_STOPPED_IN_ALERT";
    public static final String ACTION_PLUGIN_CHANGE_NOTI = "com.samsung.android.plugin.ACTION_PLUGIN_CHANGE_NOTI";
    /**
     * Age limit in milliseconds for a saved "On" alarm. alarmNotiOnOffReceive resends the stored
     * alert only while the gap between now and the alert's stored time is below 65000; otherwise
     * it sends a stop and marks the state Off.
     */
    public static final int ALARM_DURATION = 65000;

    /**
     * Sent as the provider version in every notification on/off reply built by
     * alarmNotiOnOffReceive.
     */
    private static final int PROVIDER_VERSION = 100;
    /**
     * Channel id passed to every socket send in sendMsg.
     */
    public static final int ALARM_CHANNEL_ID = 100;
    /**
     * Request broadcast sent once from onCreate to the clock package. Its reply arrives in
     * onStartCommand as UNLIMITTED_SNOOZE_GET and fills mUnlimitedSnoozeValue.
     */
    public static final String UNLIMITTED_SNOOZE_SEND = "com.sec.android.clockpackage.REQUEST_ALARM_BACKUPVERSION";
    public static final String UNLIMITTED_SNOOZE_GET = "android.intent.action.RESPONSE_ALARM_BACKUPVERSION";

    /**
     * Selectors for saveAlarmStateInfo; any other value makes that method write nothing.
     */
    private static final int ALARM_STATE_ALERT_ON = 4;
    private static final int ALARM_STATE_ALERT_OFF = 5;
    private static String sTag = "SAAlarmProviderImpl";
    /**
     * Socket type handed to the agent framework; onServiceConnectionResponse casts the socket it
     * receives back to this class.
     */
    private static final Class<SAAlarmProviderConnection> SASOCKET_CLASS = SAAlarmProviderConnection.class;

    /**
     * Device list from the host manager for the alarm type. It stays null until the host manager
     * binding connects or a stop intent refreshes it. A null value suppresses the start replay in
     * onServiceConnectionResponse, the stop send in onStartCommand and the replies in
     * alarmNotiOnOffReceive.
     */
    public List<String> DeviceList = null;
    private IUHostManagerInterface mIUHostManager;

    /**
     * mPreference holds the consumer's notification on/off setting and version in the
     * State_Noti_On_Off file, written by alarmNotiOnOffReceive.
     */
    private SharedPreferences mPreference;
    /**
     * Holds the last alarm state ("On"/"Off") and alert JSON in the Alarm file. It is opened in
     * onCreate and reopened lazily wherever it is read or written.
     */
    private SharedPreferences pf;
    private String mPreName = "State_Noti_On_Off";
    private String mAlarm = "Alarm";
    private String mAlarmState = "AlarmState";
    private String mAlarmData = "AlarmData";
    private String mOnOffState = "OnOffState";
    /**
     * Pending start and stop JSON, kept so onServiceConnectionResponse can send them once a socket
     * exists. Each is set back to null after being sent there.
     */
    public String startAlarmData_gear2 = null;
    public String stopAlarmData_gear2 = null;

    /**
     * Filled by alarmNotiOnOffReceive from the consumer request and from the Alarm preferences.
     */
    public String onOff = null;
    public String alarmState = null;
    public String alarmData = null;

    /**
     * Id from the alertAlarmID extra of the latest start intent, or -1 when the extra is missing;
     * getAlarmData looks this id up in the clock provider.
     */
    public int mAlarmId;
    public String mPlugin = null;
    private SharedPreferences mGearPreferences;
    /**
     * Idle timer flags. Each continuing timer run sets both to true, and an alarm start clears
     * stopTask. The next run therefore sees both true only if no alarm started during the last
     * wait, and then the agent releases itself.
     */
    public boolean stopTask = false;
    public boolean flagTask = false;
    /**
     * START_Flag marks an alert in progress and STOP_Cnt counts stops handled for it. A stop is
     * sent only with START_Flag true and STOP_Cnt 0, after which they become false and 1, so at
     * most one stop goes out per start. A nonzero STOP_Cnt also makes onServiceConnectionResponse
     * send the saved stop data.
     */
    public boolean START_Flag = false;
    public int STOP_Cnt = 0;
    /**
     * Set by alarmStartAction and cleared by the stop branch. Both onStartCommand and the host
     * manager callback may try to run the start, but the alert is built and sent only once per
     * alarm.
     */
    public boolean SEND_DATA_FLAG = false;
    /**
     * Action of the latest intent; the host manager callback reads it to decide whether a start
     * arrived before the binding was ready.
     */
    public String action = null;
    public SAAlarmjSonDataModel.AlarmAlertNotification alertStart = null;
    /**
     * Value from the clock package's backup version reply, -1 until that reply arrives. It goes
     * into each start notification. Any value of 2 or less, including the -1 default, makes the
     * idle timer use the long wait.
     */
    public int mUnlimitedSnoozeValue = -1;
    /**
     * Open sockets keyed by the int id assigned in onServiceConnectionResponse; sendMsg parses a
     * peer id string back to this key.
     */
    HashMap<Integer, SAAlarmProviderConnection> mConnectionsMap = null;
    /**
     * Most recently connected socket. Together with mConnectedPeerId it tells findPeers whether a
     * connection already exists.
     */
    SAAlarmProviderConnection myConnection = null;
    /**
     * Clock alarm content URI; getAlarmData queries it and giveAlarmAction updates its active
     * column.
     */
    private Uri mUri = Uri.parse("content://com.samsung.sec.android.clockpackage/alarm");
    private Context mContext;
    /**
     * Decimal string of the current socket's map key, or null when not connected; sendNotification
     * always sends to this id.
     */
    private String mConnectedPeerId;
    /**
     * Created with no Looper argument, so it posts the idle timer onto the looper of the thread
     * that built this object.
     */
    final Handler mHandler = new Handler();
    public int mStartId = -1;
    /**
     * Multiplier for the idle delay: the timer waits OFF_SET times waitTime milliseconds, e.g. 62
     * × 6000 = 372000 ms or 62 × 1000 = 62000 ms.
     */
    private int OFF_SET = 62;
    /**
     * Starts at 0, so the first timer run is posted with no delay; that run sets the real wait
     * before rescheduling.
     */
    public int waitTime = 0;
    /**
     * Returned from onBind so in-process clients can reach this instance through
     * LocalBinder.getService.
     */
    private final IBinder mBinder = new LocalBinder();
    /**
     * Motion helper. It stays null when no motion recognition service is available, and every use
     * checks for that.
     */
    ListenerCheckClass lc = null;

    /**
     * Runs onCreate directly from the constructor. Any exception from it is printed and swallowed,
     * so construction itself never fails because of it.
     */
    public SAAlarmProviderImpl(Context context) {
        super(sTag, context, SASOCKET_CLASS);
        try {
            Log.i(sTag, "SAAlarmProviderImpl()");
            mContext = context;
            onCreate();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Sets up the connection map and the alarm preferences, then starts three things that finish
     * later: the host manager binding, the snooze value request and the idle timer. Their results
     * reach this object through mHMServiceConn, onStartCommand and the Handler.
     */
    public void onCreate() {
        Log.d(sTag, "onCreate() : onCreate of  Provider Service");
        mConnectionsMap = new HashMap<Integer, SAAlarmProviderConnection>();
        pf = mContext.getSharedPreferences(mAlarm, Context.MODE_PRIVATE);

        // The motion helper is created only when the system reports a motion recognition service.
        if(mContext.getSystemService("motion_recognition") != null) {
            lc = new ListenerCheckClass();
            Log.d(sTag,"Create ListenerCheckClass");
        } else {
            Log.d(sTag,"motion_recognition is null");
        }

        //Binding with Hostmanager
        Intent intent = new Intent("com.samsung.android.hostmanager.service.IUHostManager");
        intent.setPackage(mContext.getPackageName());
        // Flag 0 binds without auto-creating the service, so this connects only if the host
        // manager service is already running or gets started some other way.
        mContext.bindService(intent, mHMServiceConn, 0);
        Log.d(sTag, "onCreate() : Request Binding");
        Log.i(sTag,"onCreate() : mHMServiceConn = " + mHMServiceConn);
        Log.i(sTag,"onCreate() : mIUHostManager = " + mIUHostManager);
        Log.i(sTag,"onCreate() : mConnectedPeerId : " + mConnectedPeerId);
        Log.i(sTag,"onCreate() : myConnection : " + myConnection);

        //Send broadcast for get unlimited snooze value
        Intent backupVersionIntent = new Intent(UNLIMITTED_SNOOZE_SEND);
        // Restricted to the clock package so only it receives the request.
        backupVersionIntent.setPackage("com.sec.android.app.clockpackage");
        mContext.sendBroadcast(backupVersionIntent);
        Log.d(sTag, "unlimited snooze send");

        //set Timer for kill process
        selfStopSetTimer();
    }

    /**
     * Schedules a self-repeating idle check on mHandler. With the -1 snooze default, the first
     * run, posted at once, chooses 6000 ms and reposts itself in 372000 ms with both flags true.
     * If no alarm start clears stopTask before then, the second run closes all sockets and calls
     * releaseAgent.
     */
    private void selfStopSetTimer() {
        final Runnable selfStopTask = new Runnable() {
            @Override
            public void run() {
                long curTime = System.currentTimeMillis();
                Log.d(sTag, "Device name : "+ Build.DEVICE);
                // Devices whose name contains one of these substrings get the 6000 ms base; all
                // others get 1000 ms.
                if(Build.DEVICE.contains("zero") || Build.DEVICE.contains("noble") || Build.DEVICE.contains("hero") || Build.DEVICE.contains("grace")){
                    waitTime=6000;
                } else {
                    waitTime = 1000;
                }
                Log.d(sTag, "waitTime : " + waitTime);

                // Both flags are still true only if nothing cleared stopTask since the previous
                // run, that is, no alarm started during the last wait.
                if (stopTask && flagTask) {
                    // Self Stop
                    Log.d(sTag, "selfStopSetTimer : End");
                    Log.d(sTag, "Stop Time for kill process / Stop Time :" + Long.toString(curTime));
                    closeConnection();
                    // releaseAgent is overridden below to run onDestroy first, so this also
                    // unregisters the motion listener and unbinds the host manager.
                    releaseAgent();// Kill self process
                } else {
                    // Continuous
                    if(mUnlimitedSnoozeValue<=2){
                        waitTime = 6000;
                        Log.d(sTag, "selfStopSetTimer : unlimitedSnooze waitTime : " + waitTime);
                    }
                    // Reposts this same Runnable, which keeps the check repeating until the stop
                    // branch runs.
                    mHandler.postDelayed(this, (long) OFF_SET * waitTime);
                    // Arming both flags means the next run stops the agent unless an alarm start
                    // clears stopTask in the meantime.
                    stopTask = true;
                    flagTask = true;
                    Log.d(sTag, "selfStopSetTimer : continue");
                    Log.d(sTag, "continue Time :" + Long.toString(curTime));

                }
            }
        };

        // The first post uses waitTime as it is at this moment, 0 on a new instance, so the first
        // check runs as soon as the handler reaches it.
        mHandler.postDelayed(selfStopTask, (long) OFF_SET * waitTime);
        Log.d(sTag, "selfStopSetTimer : Start");
        long curTime = System.currentTimeMillis();
        Log.d(sTag, "Start Time for kill process / Start Time :" + Long.toString(curTime));

    }

    /**
     * Entry point for the broadcast intents this agent handles, dispatched on the intent action.
     * Alarm start, alarm stop, palm down, device info, plugin change and snooze value each have a
     * branch; other actions only cause the host manager rebind check. Every path returns 2.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(sTag, "onStartCommand()");

        // The action is saved before the rebind below so that mHMServiceConn.onServiceConnected
        // can still run the start handling if the binding completes after this call.
        action = intent.getAction();
        //Binding with Hostmanager
        Log.i(sTag,"onStartCommand() : mHMServiceConn = " + mHMServiceConn);
        Log.i(sTag,"onStartCommand() : mIUHostManager = " + mIUHostManager);
        // mIUHostManager is never cleared once set, even after the callback unbinds, so a rebind
        // is attempted only while no connection has ever completed.
        if(mIUHostManager == null){
            Log.i(sTag,"HostManager Service is not alive.");
            Intent serviceIntent = new Intent("com.samsung.android.hostmanager.service.IUHostManager");
            serviceIntent.setPackage(mContext.getPackageName());
            mContext.bindService(serviceIntent, mHMServiceConn, 0);
        } else {
            Log.i(sTag,"HostManager Service is alive.");
        }


        // Stores the plugin name from the intent. clear() first empties the Notification_Settings
        // file, so the plugin entry is the only key left after the commit.
        if(action.equals(ACTION_PLUGIN_CHANGE_NOTI)) {
            mPlugin = intent.getStringExtra("plugin");
            mGearPreferences = mContext.getSharedPreferences("Notification_Settings", mContext.MODE_PRIVATE);
            if(mGearPreferences != null) {
                SharedPreferences.Editor editor = mGearPreferences.edit();
                editor.clear();
                editor.putString("Gear", mPlugin);
                editor.commit();
            }
            Log.d(sTag, "GET_ACTION_PLUGIN_CHANGE_NOTI : PlugIn = " + mPlugin);
            return 2;

        }

        // Alarm start: keep the agent alive, make sure a peer connection exists, watch for palm
        // motion, and send the alert now if the host manager is ready. If it is not,
        // onServiceConnected runs alarmStartAction once it binds, using the saved action.
        if(action.equals(ACTION_ALARM_STARTED)) {
            // Clearing stopTask makes the next idle check continue instead of releasing the agent.
            stopTask = false;
            // Connection is set up asynchronously. If the socket appears after the alert was
            // built, onServiceConnectionResponse sends startAlarmData_gear2 at that point.
            findPeers();
            if(lc != null) {
                lc.registerMotionListener();
            } else {
                Log.i(sTag,"motion_recognition is null");
            }

            mAlarmId = intent.getIntExtra("alertAlarmID", -1);
            Log.d(sTag, "GET_ACTION_ALARM_STARTED_IN_ALERT and id is : " + mAlarmId);
            // Marks a new alert so the following stop intent sends exactly one stop message.
            START_Flag = true;
            STOP_Cnt =0;

            Log.d(sTag, "onStartCommand()::SEND_DATA_FLAG->" + SEND_DATA_FLAG
                    + " / mIUHostManager -> " + mIUHostManager);
            // SEND_DATA_FLAG true means the alert for this alarm was already built and sent; it is
            // reset only in the stop branch.
            if (SEND_DATA_FLAG == false && (mIUHostManager != null)) {
                if(action.equals(ACTION_ALARM_STARTED)) {
                    alarmStartAction();
                } else {
                    Log.d(sTag, "action in null.");
                }

            } else {
                Log.d(sTag, "nothing to do.");
            }
        } else if(action.equals(ACTION_ALARM_STOPPED)) {
            // The state goes to Off before anything else, so a later on/off request from the
            // consumer replays a stop even if no stop message can be sent now. AlarmData is
            // written as null, which SharedPreferences treats as removing the key.
            saveAlarmStateInfo(ALARM_STATE_ALERT_OFF, null);

            Log.d(sTag, "GET_ACTION_ALARM_STOPPED_IN_ALERT");
            if(lc != null) {
                lc.unregisterMotionListener();
            }

            int alarmIDStopped = intent.getIntExtra("alertAlarmID",-1 );
            SAAlarmjSonDataModel.AlarmAlertStopNotification alertStop = new SAAlarmjSonDataModel.AlarmAlertStopNotification(
                    alarmIDStopped);
            try {
                // Kept so onServiceConnectionResponse can send the stop if the socket only
                // connects after this point.
                stopAlarmData_gear2 = alertStop.toJSON().toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (mIUHostManager != null) {
                    Log.i(sTag,"mIUHostManager: " + mIUHostManager);
                    // Refreshed here because the stop send below depends on DeviceList, which is
                    // still null if the binding has not connected.
                    DeviceList = mIUHostManager.getDevicesToSend("alarm");
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            if (DeviceList != null) {
                Log.i(sTag,"Alarm Noti is ON.");
                try {
                    // Only the first stop after a start is sent; repeated stop intents only log
                    // STOP_Cnt.
                    if (START_Flag && STOP_Cnt == 0) {
                        Log.i(sTag,"START_Flag = true, STOP_Cnt = 0");
                        sendNotification(alertStop.toJSON().toString());
                        saveAlarmStateInfo(ALARM_STATE_ALERT_OFF, null);
                        START_Flag = false;
                        STOP_Cnt++;
                    } else {
                        Log.i(sTag,"STOP_Cnt = "+ STOP_Cnt);
                    }

                } catch (JSONException e) {
                    Log.e(sTag, " error on Alarm Alert Stopped");
                    e.printStackTrace();
                }
            }
            // Allows the next alarm start to build and send a new alert.
            SEND_DATA_FLAG = false;
            return 2;

        } else if(action.contains("PALM_DOWN")) {
            Log.d(sTag,"GET_ACTION_ALARM_PALM_DOWN ");
            if(START_Flag) {
                sendPalmFlipMotionNotification();
            } else {
                Log.d(sTag,"START_Flag is false.");
            }
            return 2;

        } else if(action.equals(DEVICEINFO_CONNECTED)) {
            Log.d(sTag,"GET_DEVICEINFO_CONNECTED");
            String modelNumber = intent.getStringExtra("modelNumber");
            String swVersion = intent.getStringExtra("swVersion");
            String devicePlatforem = intent.getStringExtra("devicePlatforem");
            Log.i(sTag,"Model Number = " + modelNumber + " / S/W version = " + swVersion
                    + " / device platform = " + devicePlatforem);
            return 2;
        } else if(action.equals(UNLIMITTED_SNOOZE_GET)) {
            // The reply to the request sent in onCreate; the value feeds later start alerts and
            // the idle timer's wait.
            mUnlimitedSnoozeValue = intent.getIntExtra("alarm_backupversion", -1);
            Log.d(sTag, "GET_UNLIMITTED_SNOOZE : " + mUnlimitedSnoozeValue);
            return 2;
        }
        return 2;

    }

    /**
     * Builds the start alert from the clock provider row for mAlarmId and saves it as the On
     * state. It sends the alert to the current peer when the host manager lists devices for alarm.
     * Setting SEND_DATA_FLAG keeps the alert from being built again until a stop. Called from
     * onStartCommand and from onServiceConnected.
     */
    public int alarmStartAction() {
        Log.d(sTag,"alarmStartAction()");

        Log.e(sTag, "sleep before");
        try {
            // Blocks the calling thread for one second before the provider is read.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Log.e(sTag, "Sleep InterruptedExceptio.");

        }
        Log.e(sTag, "sleep after");

        alertStart = new SAAlarmjSonDataModel.AlarmAlertNotification(
                "on",
                mAlarmId,
                getAlarmData(mAlarmId),
                mUnlimitedSnoozeValue
        );

        // save alarm data & alarm state
        try {
            // Saved before any send, so the alert is available for replay on a later on/off
            // request and for onServiceConnectionResponse if no socket exists yet.
            startAlarmData_gear2 = alertStart.toJSON().toString();
            saveAlarmStateInfo(ALARM_STATE_ALERT_ON, startAlarmData_gear2);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(sTag, "startAlarmData_gear2:" + getAlarmDataForPrint(startAlarmData_gear2));

        try {
            startAlarmData_gear2 = alertStart.toJSON().toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        //send notification
        boolean alarmNotiOn = false;
        // True whenever the host manager returns any list for alarm, even an empty one; false when
        // not bound or on error.
        alarmNotiOn = isNotificationEnabled("alarm");
        Log.i(sTag,"alarm Noti is " + alarmNotiOn);
        if (alarmNotiOn) {
            Log.i(sTag,"Alarm Noti is ON.");
            try {
                // sendNotification returns false without sending when no peer is connected yet;
                // the saved startAlarmData_gear2 is then sent from onServiceConnectionResponse.
                sendNotification(alertStart.toJSON().toString());
                saveAlarmStateInfo(ALARM_STATE_ALERT_ON, startAlarmData_gear2);
            } catch (JSONException e) {
                Log.e(sTag, " error on Alarm Alert Started");
                e.printStackTrace();
            }
        } else {
            Log.i(sTag,"Alarm Noti is OFF.");
        }

        SEND_DATA_FLAG = true;
        return 2;
    }

    /**
     * Returns a log-friendly copy of the JSON text with the alarmName field removed, by splitting
     * on commas and rejoining the rest. For {"a":1,"alarmName":"x","b":2} the pieces are {"a":1,
     * "alarmName":"x" and "b":2}. The middle one is dropped, giving {"a":1,"b":2}. Null input is
     * returned as null.
     */
    private String getAlarmDataForPrint(String str) {
        if(str == null) return str;
        // drop the alarm name from the printed data
        String[] strs = str.split(",");
        StringBuilder sb = new StringBuilder();
        for (String s : strs) {
            if(!s.startsWith("\"alarmName\"")) sb.append(s+",");
        }
        // Removes the comma appended after the last kept piece.
        sb.deleteCharAt(sb.length()-1);
        return sb.toString();
    }

    /**
     * Writes the state string and the alert JSON to the Alarm preferences with a synchronous
     * commit. For ON both keys get the new values. For OFF every caller here passes null data,
     * which removes the stored alert.
     */
    private void saveAlarmStateInfo(int state, String data) {
        Log.d(sTag, "saveAlarmStateInfo() ");
        if (pf == null) {
            pf = mContext.getSharedPreferences(mAlarm, Context.MODE_PRIVATE);
        }
        if (state == ALARM_STATE_ALERT_ON) {
            SharedPreferences.Editor editor = pf.edit();
            editor.putString(mAlarmData, data);
            editor.putString(mAlarmState, "On");
            editor.commit();
        } else if (state == ALARM_STATE_ALERT_OFF) {
            SharedPreferences.Editor editor = pf.edit();
            editor.putString(mAlarmState, "Off");
            editor.putString(mAlarmData, data);
            editor.commit();
        }
    }

    /**
     * Send notification to consumer
     */
    private boolean sendNotification(String data) {

        // Sends the JSON text to the peer held in mConnectedPeerId. It returns false for null
        // data, no connected peer, no matching socket or an I/O error. It returns true once the
        // socket send has returned.
        Log.d(sTag, "sendNotification()");

        if (null != data) {
            if (sendMsg(mConnectedPeerId, data)) {
                return true;
            }
        } else {
            Log.d(sTag, "sendNotification() : data is null. ");
        }

        return false;

    }

    /**
     * Sends the Palm down notification.
     */
    private void sendPalmFlipMotionNotification() {

        // Builds the palm flip message and sends it to the current peer; used for the PALM_DOWN
        // intent and for motion events from ListenerCheckClass.
        Log.i(sTag, "sendPalmFlipMotionNotification()");
        SAAlarmjSonDataModel.PalmFlipMotionNotification noti = new SAAlarmjSonDataModel.PalmFlipMotionNotification();
        try {
            sendNotification(noti.toJSON().toString());
        } catch (JSONException e) {
            Log.d(sTag, " error on Alarm Alert Stopped");
            e.printStackTrace();
        }

    }

    @Override
    public void onLowMemory() {

        // Closes all sockets but leaves the agent running; the idle timer can still release it
        // later.
        Log.e(sTag, "onLowMemory  has been hit better to do  graceful  exit now");

        closeConnection();
    }

    @Override
    /** Will be  called  when error  occurs in the samsung accessory  framework**/
    protected void onError(SAPeerAgent peerAgent, String errorString, int error) {
        // Framework errors are only logged; no reconnect is attempted here.
        Log.e(sTag, "ERROR: " + error + ": " + errorString);
    }

    @Override
    public void releaseAgent() {
        // Destroy itself, then release the agent
        onDestroy();
        // Runs after onDestroy has closed the sockets and unbound the host manager.
        super.releaseAgent();
    }

    /**
     * Tears down in order: motion listener, host manager binding, then sockets. Reached through
     * releaseAgent, including the idle timer's final check.
     */
    public void onDestroy() {

        Log.d(sTag, "onDestroy() ");

        //remove registerMotionListener receiver
        if(lc != null) {
            lc.unregisterMotionListener();
        } else {
            Log.d(sTag,"motion_recognition is null");
        }

        Log.i(sTag,"onDestroy() : mIUHostManager = " + mIUHostManager);
        Log.i(sTag,"onDestroy() : mHMServiceConn = " + mHMServiceConn);
        // A completed connection has already been unbound by the callback, so unbinding is tried
        // only when no host manager was ever obtained. The catch covers a binding that was never
        // registered, for which unbindService throws IllegalArgumentException.
        if (mIUHostManager == null) {
            try {
                mContext.unbindService(mHMServiceConn);
            } catch (IllegalArgumentException e) {
                Log.i(sTag, "onDestroy() : HostManager is not bound");
            }
        }
        closeConnection();
        Log.i(sTag, "Service Stopped.");
    }

    /**
     * Drops the peer id and current socket, then closes and removes every socket in the map.
     * Always returns true.
     */
    public boolean closeConnection() {
        Log.d(sTag, "closeConnection()");
        if (mConnectedPeerId != null) {
            mConnectedPeerId = null;
        }
        if (myConnection != null) {
            myConnection.close();
            myConnection = null;
        }
        if (mConnectionsMap != null) {

            // Iterates over a copy of the keys because entries are removed inside the loop;
            // removing while iterating the live key set would throw
            // ConcurrentModificationException.
            ArrayList<Integer> keys = new ArrayList<Integer>(mConnectionsMap.keySet());
            for (Integer key : keys) {
                Log.i(sTag, "KEYS found are" + key);
                // Only connected sockets are closed, but every entry is removed.
                if (mConnectionsMap.get(key).isConnected()) {
                    mConnectionsMap.get(key).close();
                }
                Log.i(sTag, "socket is closed...: KEY(" + key + ")/ isConnected: " + mConnectionsMap.get(key).isConnected());
                mConnectionsMap.remove(key);
            }

        } else {
            Log.d(sTag, "mConnectionsMap is null");
        }
        Log.i(sTag,"closeConnection(): mConnectedPeerId = " + mConnectedPeerId);
        Log.i(sTag,"closeConnection(): myConnection = " + myConnection);
        Log.i(sTag,"closeConnection(): mConnectionsMap = " + mConnectionsMap);
        return true;
    }

    /**
     * Routes a peer message by substring: action requests first, then notification on/off
     * requests, then mute requests; text matching none is ignored.
     * SAAlarmProviderConnection.onReceive calls this with that socket's own id, so replies go back
     * to the socket that asked.
     */
    public void onDataAvailableonChannel(String connectedPeerId, long channelId,
                                          String responseOnChannel) {
        Log.d(sTag, "onDataAvailableonChannel() : connectedPeerId = " + connectedPeerId
                + " channelId = "+ channelId + " data = " + responseOnChannel);

        if (responseOnChannel.contains("alarm-action-req")) {
            giveAlarmAction(connectedPeerId, responseOnChannel);
        } else if (responseOnChannel.contains("alarm-notification-req")) {
            alarmNotiOnOffReceive(connectedPeerId, responseOnChannel);
        } else if (responseOnChannel.contains(SAAlarmjSonDataModel.MUTE_ALARM_REQ)) {
            giveAlarmMuteAction(connectedPeerId, responseOnChannel);
        }

    }

    /**
     * Looks up the socket by parsing the peer id back to the int map key, then writes the text's
     * bytes on ALARM_CHANNEL_ID. Returns true only when the send call returned without an
     * IOException.
     */
    public boolean sendMsg(String connectedPeerId, String responseOnChannel) {
        // send the response to the connected channelID

        Log.d(sTag, "sendMsg()");
        if (connectedPeerId == null) {
            Log.i(sTag,"sendMsg()::peerId is null.");
            return false;
        }

        if (mConnectionsMap != null) {
            Log.d(sTag, "sendMsg()::pearId->" + connectedPeerId);
            SAAlarmProviderConnection uHandler = mConnectionsMap.get(Integer.parseInt(connectedPeerId));
            Log.d(sTag, "sendMsg()::uHandler->" + uHandler);
            try {
                if (uHandler != null) {
                    Log.i(sTag,"sendMsg()::write start ...[" + responseOnChannel + "]");
                    // getBytes() with no charset uses the platform default, which is UTF-8 on
                    // Android.
                    uHandler.send(ALARM_CHANNEL_ID, responseOnChannel.getBytes());
                    return true;
                } else {
                    Log.e(sTag, "Connection was not established yet.");
                }
            } catch (IOException e) {
                Log.e(sTag, "Channel IO error while send");
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Starts discovery only when there is neither a current socket nor a peer id; results come
     * back through onFindPeerAgentsResponse.
     */
    public void findPeers() {
        Log.i(sTag,"findPeers():: myConnection = " + myConnection);
        Log.i(sTag,"findPeers():: mConnectedPeerId = " + mConnectedPeerId);

        if (myConnection == null && mConnectedPeerId == null) {
            findPeerAgents();
        } else {
            Log.i(sTag, "findPeers() : Connected already");
        }

    }

    /**
     * Handles the consumer's notification on/off request. It stores the setting and consumer
     * version, then answers success or failure depending on whether the commit succeeded. It then
     * replays the last stored alarm state, so the consumer catches up with an alert that may still
     * be ringing.
     */
    private void alarmNotiOnOffReceive(String connectionPeerId, String data) {

        Log.d(sTag, "alarmNotiOnOffReceive() : Get Noti setting value(On/Off) from Consumer");

        SAAlarmjSonDataModel.AlarmNotificationOnOffReq notiOnOff = new SAAlarmjSonDataModel.AlarmNotificationOnOffReq();
        try {
            notiOnOff.fromJSON(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        onOff = notiOnOff.getOnOff();

        int consumerVersion = 0;
        // The version defaults to 0 when the request text has no version field.
        if (data.contains(SAAlarmjSonDataModel.VERSION)) {
            consumerVersion = notiOnOff.getConsumerVersion();
        }
        Log.i(sTag, "The Value Of Alarm Noti setting : " + onOff + " /consumerversion: "
                + consumerVersion);

        mPreference = mContext.getSharedPreferences(mPreName, Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mPreference.edit();
        mEditor.putString(mOnOffState, onOff);
        mEditor.putInt("consumer_version", consumerVersion);
        // commit() writes synchronously and returns whether the write succeeded, which selects the
        // success or failure reply.
        if (mEditor.commit()) {
            // send response - success
            SAAlarmjSonDataModel.AlarmNotificationOnOffRes notiRess = new SAAlarmjSonDataModel.AlarmNotificationOnOffRes(
                    "success", PROVIDER_VERSION);

            try {
                Log.i(sTag, "Sending Data Response.." + notiRess.toJSON().toString());
                // The reply goes out only when the host manager has listed devices for alarm.
                if (DeviceList != null) {
                    Log.i(sTag, "send alarm data for START(Gear1)_notiRess");
                    sendMsg(connectionPeerId, notiRess.toJSON().toString());
                }

            } catch (JSONException e) {
                Log.e(sTag, "Error on data response");
                e.printStackTrace();
            }
        } else {
            // send response - failure
            SAAlarmjSonDataModel.AlarmNotificationOnOffRes notiRess = new SAAlarmjSonDataModel.AlarmNotificationOnOffRes(
                    "failure", PROVIDER_VERSION);

            try {
                Log.i(sTag, "Sending Data Response.." + notiRess.toJSON().toString());
                if (DeviceList != null) {
                    Log.i(sTag, "send alarm data for START(Gear1)_notiResf");
                    sendMsg(connectionPeerId, notiRess.toJSON().toString());
                }
            } catch (JSONException e) {
                Log.e(sTag, "Error on data response");
                e.printStackTrace();
            }
        }

        Log.i(sTag, "Send the state of alarm");
        // Send the last stored alarm state to the consumer

        if (pf == null) {
            pf = mContext.getSharedPreferences(mAlarm, Context.MODE_PRIVATE);
        }
        // "null" is the default when no state is stored yet; it matches neither branch below, so
        // nothing is replayed.
        alarmState = pf.getString(mAlarmState, "null");
        alarmData = pf.getString(mAlarmData, "null");

        Log.d(sTag, "[JM] LastAlarmState: " + alarmState);
        Log.d(sTag, "[JM] LastAlarmData: " + alarmData);

        if (alarmState.equalsIgnoreCase("on")) {
            // Alarm exists & it is ON

            SAAlarmjSonDataModel.AlarmAlertNotification alertNoti = new SAAlarmjSonDataModel.AlarmAlertNotification();
            try {
                alertNoti.fromJSON(alarmData);
            } catch (JSONException e1) {
                Log.i(sTag, "JSON error!");
            }
            long currentTime = Calendar.getInstance().getTimeInMillis();
            // Time stored inside the saved alert JSON, compared with now to decide whether the
            // alert is still current.
            long alarmTime = alertNoti.getCurrentTime();
            Log.i(sTag, "current time : " + currentTime + "alert time " + alarmTime);
            Log.i(sTag, "alarmNotiOnOffReceive()");

            // Example: a stored time of 100000 and now of 160000 give 60000, below 65000, so the
            // stored alert is resent. Now 170000 gives 70000, so a stop is sent and the state is
            // set to Off.
            if ((currentTime - alarmTime) < ALARM_DURATION) {

                if (DeviceList != null) {
                    Log.i(sTag, "send alarm data for START(Gear S)");
                    sendNotification(alarmData);
                }
            } else {
                // alarm is invalid
                SAAlarmjSonDataModel.AlarmAlertStopNotification alertStop = new SAAlarmjSonDataModel.AlarmAlertStopNotification();
                Log.i(sTag, "invalid alarm information, alarm state change to off.");
                try {
                    sendNotification(alertStop.toJSON().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only the state changes; the stale alert JSON stays in AlarmData.
                SharedPreferences.Editor editor = pf.edit();
                editor.putString(mAlarmState, "Off");
                editor.commit();
            }
        } else if (alarmState.equalsIgnoreCase("off")) {
            // Alarm is OFF

            SAAlarmjSonDataModel.AlarmAlertStopNotification alertStop = new SAAlarmjSonDataModel.AlarmAlertStopNotification();
            Log.i(sTag,"send alarm data for STOP");
            try {
                sendNotification(alertStop.toJSON().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Scans every row of the clock provider and compares column 0 with the id. The first match
     * becomes an AlarmModelJson built from fixed column positions plus the current time, and the
     * cursor is closed before returning. Returns null when the query gives no cursor or no row
     * matches.
     */
    private SAAlarmjSonDataModel.AlarmModelJson getAlarmData(int id) {
        Log.d(sTag, " getAlarmData() : Fetching alarm  record of alarm  id " + id);
        Cursor cursor = mContext.getContentResolver()
                .query(mUri, null, null, null, null);

        if (cursor != null) {
            Log.d(sTag,"no of columns are " + cursor.getColumnCount());
            if (cursor.moveToFirst()) {
                do {
                    int idVal = cursor.getInt(0);

                    if (idVal == id) {
                        long currentTime = Calendar.getInstance().getTimeInMillis();
                        Log.i(sTag, "inside loop:current alert time = " + cursor.getLong(3) + "/DST = " + currentTime);
                        SAAlarmjSonDataModel.AlarmModelJson just = new SAAlarmjSonDataModel.AlarmModelJson(
                                cursor.getString(20),
                                cursor.getInt(4),
                                cursor.getInt(0),
                                cursor.getInt(1),
                                cursor.getInt(7),
                                cursor.getLong(3),
                                cursor.getInt(8),
                                cursor.getInt(9),
                                cursor.getInt(10),
                                cursor.getInt(15),
                                currentTime
                        );
                        Log.i(sTag,"querry alarm data done.");
                        cursor.close();
                        return just;
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return null;
    }

    /*
     * Enable/Disable/Snooze/Dismiss alarm
     */
    private void giveAlarmAction(String connectionId, String alarmAction) {

        // Carries out the action a peer requested and always sends a reply to the requesting
        // socket. Enable and disable update the clock provider; plain and smart snooze and dismiss
        // are broadcast to the clock app. An unrecognized action leaves the reply
        // default-constructed, and that reply is still sent.
        Log.d(sTag, " giveAlarmAction() : Consumer  requests  alarm action = " + alarmAction);
        SAAlarmjSonDataModel.AlarmActionReqMsgArgs alarmActionReqMsgArgs = new SAAlarmjSonDataModel.AlarmActionReqMsgArgs();
        try {
            alarmActionReqMsgArgs.fromJSON(alarmAction);
        } catch (JSONException e) {
            Log.e(sTag, "receiving data for Alarm Action");
            e.printStackTrace();
        }

        SAAlarmjSonDataModel.AlarmActionRespMsgArgs alarmActionRespMsgArgs = new SAAlarmjSonDataModel.AlarmActionRespMsgArgs();

        int alarmId = alarmActionReqMsgArgs.getId();
        String actionVal = alarmActionReqMsgArgs.getActionVal();
        // Stays -1 for the broadcast actions, which change no rows.
        int updateRow = -1;

        ContentValues updateValues = new ContentValues();
        Log.d(sTag, " Consumer  requests action " + actionVal);

        if (actionVal.equalsIgnoreCase("enable")) {
            updateValues.put("active", 1);
            // The active = ? condition with "0" matches only an alarm that is currently off.
            // Enabling an alarm that is already on changes 0 rows and is reported as not updated.
            updateRow = mContext.getContentResolver().update(
                    mUri, updateValues, "" + "_id = " + alarmId + " AND active = ?",
                    new String[]{"0"});

            // Success needs exactly one changed row; 0 rows, from an unknown id or an alarm
            // already active, gives the not updated reply.
            if (updateRow == 1) {
                alarmActionRespMsgArgs = new SAAlarmjSonDataModel.AlarmActionRespMsgArgs(
                        alarmId,
                        "enable",
                        true,
                        "success",
                        1
                );
            } else {
                alarmActionRespMsgArgs = new SAAlarmjSonDataModel.AlarmActionRespMsgArgs(
                        alarmId,
                        "enable",
                        false,
                        "not updated",
                        1
                );
            }
        } else if (actionVal.equalsIgnoreCase("disable")) {
            updateValues.put("active", 0);
            // Mirror of enable: only an alarm with active = 1 is switched off.
            updateRow = mContext.getContentResolver().update(
                    mUri, updateValues, "" + "_id = " + alarmId + " AND active = ?",
                    new String[]{"1"});

            if (updateRow == 1) {
                alarmActionRespMsgArgs = new SAAlarmjSonDataModel.AlarmActionRespMsgArgs(
                        alarmId,
                        "disable",
                        true,
                        "success",
                        1
                );
            } else {
                alarmActionRespMsgArgs = new SAAlarmjSonDataModel.AlarmActionRespMsgArgs(
                        alarmId,
                        "disable",
                        false,
                        "not updated",
                        1
                );
            }
        } else if (actionVal.equalsIgnoreCase("snooze-alarm")) {

            Intent intent = new Intent();
            intent.setAction("com.samsung.sec.android.clockpackage.alarm.ALARM_STOP");
            Context context = getApplicationContext();
            // bDismiss false goes with the snooze reply; the dismiss branch sends the same action
            // with true.
            intent.putExtra("bDismiss", false);
            BroadcastHelper.sendBroadcast(context, intent);
            alarmActionRespMsgArgs = new SAAlarmjSonDataModel.AlarmActionRespMsgArgs(
                    alarmId,
                    "snooze",
                    true,
                    "success",
                    2
            );
            Log.d(sTag, "send intent to phone : com.samsung.sec.android.clockpackage.alarm.ALARM_STOP : false");


        } else if (actionVal.equalsIgnoreCase("dismiss-alarm")) {
            Intent intent = new Intent();
            intent.setAction("com.samsung.sec.android.clockpackage.alarm.ALARM_STOP");
            Context context = getApplicationContext();
            intent.putExtra("bDismiss", true);
            BroadcastHelper.sendBroadcast(context, intent);
            alarmActionRespMsgArgs = new SAAlarmjSonDataModel.AlarmActionRespMsgArgs(
                    alarmId,
                    "dismiss",
                    true,
                    "success",
                    3
            );
            Log.d(sTag, "send intent to phone : com.samsung.sec.android.clockpackage.alarm.ALARM_STOP : true");

        } else if (actionVal.equalsIgnoreCase("dismiss-smart")) {
            Intent intent = new Intent();
            // The smart alarm variants use a separate stop action, with the same bDismiss values
            // as the plain snooze and dismiss branches.
            intent.setAction("com.samsung.sec.android.clockpackage.alarm.SMARTALARM_STOP");
            Context context = getApplicationContext();
            intent.putExtra("bDismiss", true);
            BroadcastHelper.sendBroadcast(context, intent);
            alarmActionRespMsgArgs = new SAAlarmjSonDataModel.AlarmActionRespMsgArgs(
                    alarmId,
                    "dismiss",
                    true,
                    "success",
                    4
            );
        } else if (actionVal.equalsIgnoreCase("snooze-smart")) {
            Intent intent = new Intent();
            intent.setAction("com.samsung.sec.android.clockpackage.alarm.SMARTALARM_STOP");
            Context context = getApplicationContext();
            intent.putExtra("bDismiss", false);
            BroadcastHelper.sendBroadcast(context, intent);
            alarmActionRespMsgArgs = new SAAlarmjSonDataModel.AlarmActionRespMsgArgs(
                    alarmId,
                    "snooze",
                    true,
                    "success",
                    5
            );
        }
        Log.d(sTag, "rows  changed due to alarm  action = " + updateRow);

        try {
            // toJSON is called again for the send below; a JSON error here only skips the log
            // line.
            Log.d(sTag,"before sending: written string is...."
                    + alarmActionRespMsgArgs.toJSON().toString());
        } catch (JSONException e) {
            Log.e(sTag, "Error in sending data for Alarm Action");
            e.printStackTrace();
        }

        try {
            Log.d(sTag,"giveAlarmAction() sendMsg");
            sendMsg(connectionId, alarmActionRespMsgArgs.toJSON().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles a mute request from the peer. When the message id equals MUTE_ALARM_REQ, it
     * broadcasts palm down under two action names and builds a success reply; otherwise the reply
     * stays default-constructed. A reply is sent to the requesting socket in both cases.
     */
    private void giveAlarmMuteAction(String connectionId, String alarmAction) {

        Log.d(sTag, " giveAlarmMuteAction() : Consumer  requests  alarm action = " + alarmAction);
        SAAlarmjSonDataModel.PalmFlipMotionNotification palmFlip = new SAAlarmjSonDataModel.PalmFlipMotionNotification();
        try {
            palmFlip.fromJSON(alarmAction);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String possibleString = palmFlip.getMessageId();
        Log.d(sTag,"giveAlarmMuteAction()::" + possibleString);

        SAAlarmjSonDataModel.AlarmActionRespMsgArgs alarmActionRespMsgArgs = new SAAlarmjSonDataModel.AlarmActionRespMsgArgs();

        if (possibleString.equals(SAAlarmjSonDataModel.MUTE_ALARM_REQ)) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.PALM_DOWN");
            Context context = getApplicationContext();
            BroadcastHelper.sendBroadcast(context, intent);

            // The same Intent object is reused; only its action changes before the second
            // broadcast.
            intent.setAction("com.samsung.android.motion.PALM_DOWN");
            context = getApplicationContext();
            BroadcastHelper.sendBroadcast(context, intent);

            alarmActionRespMsgArgs = new SAAlarmjSonDataModel.AlarmActionRespMsgArgs(
                    100, "mute", true, "success", 6);
            Log.d(sTag,"send intent to phone : android.intent.action.PALM_DOWN,com.samsung.android.motion.PALM_DOWN");

        } else {
            Log.d(sTag,"action is not mute.");
        }

        try {
            Log.d(sTag,"before sending: written string is...."
                    + alarmActionRespMsgArgs.toJSON().toString());
        } catch (JSONException e) {
            Log.e(sTag, "Error in sending data for Alarm Action");
            e.printStackTrace();
        }

        try {
            Log.d(sTag,"giveAlarmMuteAction() sendMsg");
            sendMsg(connectionId, alarmActionRespMsgArgs.toJSON().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * A connection is requested for every peer found. Each success arrives separately in
     * onServiceConnectionResponse, where the latest becomes myConnection and mConnectedPeerId
     * while the map keeps them all.
     */
    @Override
    protected void onFindPeerAgentsResponse(SAPeerAgent[] peerAgents, int result) {

        Log.d(sTag, "onFindPeerAgentResponse() onPeerAgentAvailable: Use this info when you want provider to initiate");
        Log.i(sTag,"result = " + result + " / mConnectedPeerId = " + mConnectedPeerId +
                " / myConnection = " + myConnection);

        // 0: peer agent found
        if ((result == PEER_AGENT_FOUND)) {
            Log.i(sTag,"onFind Peer Agent: PEER_AGENT FOUND");
            for(SAPeerAgent peerAgent:peerAgents) {
                requestServiceConnection(peerAgent);
            }
        } else {
            Log.e(sTag,"No Alarm Peer Agent Found : null");
        }
    }

    /**
     * Registers a new socket and sends whatever was held back while no socket existed. That is the
     * saved start alert when DeviceList is set, and the saved stop when STOP_Cnt shows a stop was
     * handled for the current alert. A no-response failure restarts peer discovery.
     */
    @Override
    protected void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket socket, int result) {
        Log.d(sTag, "onServiceConnectionResponse() : " + Integer.toString(result));
        if (result == CONNECTION_FAILURE_PEERAGENT_NO_RESPONSE) {
            Log.i(sTag,"onServiceConnectionResponse::Request findPeer for fail connection");
            findPeerAgents();
        }
        Log.i(sTag, "onServiceConnectionResponse:: mConnectedPeerId = " + mConnectedPeerId);
        // 0: connection success
        if (result == CONNECTION_SUCCESS) {
            if (socket != null) {
                myConnection = (SAAlarmProviderConnection) socket;

                if (mConnectionsMap == null) {
                    mConnectionsMap = new HashMap<Integer, SAAlarmProviderConnection>();
                }
                // The connection id starts from the low 8 bits of the current time and is raised
                // past any id already in the map. For example, 1000 ms gives 1000 & 255 = 232. Its
                // decimal string becomes mConnectedPeerId, which sendMsg parses back to find this
                // socket in mConnectionsMap.
                int connectionId = (int) (System.currentTimeMillis() & 255);
                while (mConnectionsMap.containsKey(connectionId)) {
                    connectionId++;
                }
                myConnection.mConnectionId = connectionId;
                mConnectionsMap.put(myConnection.mConnectionId, myConnection);
                mConnectedPeerId = String.valueOf(myConnection.mConnectionId);
                Log.i(sTag,"onServiceConnectionResponse() : mConnectedPeerId = " + mConnectedPeerId);
                Log.i(sTag, "onServiceConnectionResponse() : mConnectionsMap.size() = " +mConnectionsMap.size());

                if(DeviceList != null) {
                    Log.i(sTag,"onServiceConnectionResponse() : DeviceList is not null.");
                    // Nothing is sent when no alert is pending, since sendNotification skips null.
                    // The field is then cleared so the same alert is not sent again on a later
                    // connection.
                    sendNotification(startAlarmData_gear2);
                    Log.i(sTag,"onServiceConnectionResponse() : startData = " + getAlarmDataForPrint(startAlarmData_gear2));
                    startAlarmData_gear2 = null;
                } else {
                    Log.i(sTag,"onServiceConnectionResponse() : DeviceList is null.");
                }

                // STOP_Cnt is reset only by the next alarm start, so later connections reach this
                // too. stopAlarmData_gear2 is null after the first send, though, and
                // sendNotification skips it.
                if (STOP_Cnt >= 1) {
                    Log.i(sTag,"onServiceConnectionResponse() : STOP_Cnt >= 1");
                    sendNotification(stopAlarmData_gear2);
                    Log.i(sTag,"onServiceConnectionResponse() : stopData = " + stopAlarmData_gear2);
                    stopAlarmData_gear2 = null;
                } else {
                    Log.i(sTag,"onServiceConnectionResponse() : STOP_Cnt = 0");
                }

            }

        } else {
            Log.i(sTag,"result is not CONNECTION_SUCCESS / result : " + result);
        }


    }

    /**
     * Returns true when the host manager gives any list for the type, empty or not. Returns false
     * when the host manager is not bound, returns null, or throws.
     */
    public boolean isNotificationEnabled(String notiTypeValue) {
        if(mIUHostManager == null) {
            Log.e(sTag, "isNotificationEnabled mIUHostManager is null");
            return false;
        }
        List<String> notiList = null;
        try {
            notiList = mIUHostManager.getDevicesToSend(notiTypeValue);
        } catch (RemoteException e) {
            Log.e(sTag, e.getMessage());
        } catch (Exception e1) {
            Log.e(sTag,"HostManager exception");
        }
        return ((null != notiList) ? true : false);
    }

    /**
     * Service connection listener which handles connections
     */
    public class SAAlarmProviderConnection extends SASocket {
        private final String STAG = SAAlarmProviderConnection.class.getSimpleName();

        /**
         * Map key assigned in onServiceConnectionResponse. It is passed as the peer id string with
         * every received message and used to remove this socket on loss.
         */
        public int mConnectionId;

        public SAAlarmProviderConnection() {
            super(SAAlarmProviderConnection.class.getName());
        }

        @Override
        public void onError(int channelId, String errorString, int error) {

            Log.e(STAG, "onError() : Connection is not alive ERROR: " + errorString + "  " + error);
        }

        @Override
        public void onReceive(int channelId, byte[] responseOnChannel) {
            // Received data from peer through the channel
            Log.d(STAG, "onReceive() : ENTER channel = " + channelId);
            // Decodes with the platform default charset, the same default sendMsg uses to encode.
            final String alarmData = new String(responseOnChannel);
            Log.i(STAG,"This is response received" + alarmData);
            // Uses this socket's own id rather than mConnectedPeerId, so replies reach the socket
            // that sent the request even when another one is current.
            onDataAvailableonChannel(String.valueOf(mConnectionId), channelId, alarmData);

        }

        @Override
        protected void onServiceConnectionLost(int reason) {
            // Removes this socket from the map, then clears myConnection and mConnectedPeerId even
            // when the lost socket is not the current one. As a result, the next alarm start runs
            // peer discovery again.
            Log.e(sTag, "onServiceConectionLost  for peer = " + mConnectionId + " error code =" + reason);
            // Handle any un-ordinary disconnection
            if (mConnectionsMap != null) {
                mConnectionsMap.remove(mConnectionId);
            }
            if (myConnection != null) {
                myConnection = null;
            }

            if (mConnectedPeerId != null) {
                mConnectedPeerId = null;
            }
            Log.d(sTag,"onServiceConectionLost : " + myConnection + " / " + mConnectedPeerId);
        }
    }

    /**
     * In-process binder that returns the outer instance.
     */
    public class LocalBinder extends Binder {
        public SAAlarmProviderImpl getService(){
            return SAAlarmProviderImpl.this;
        }
    }

    /**
     * Wraps the motion recognition manager and one listener. mRegistered blocks a second
     * registration while one is active, since registerMotionListener runs on every alarm start.
     */
    class ListenerCheckClass {
        private MotionRecognitionManager mMotionSensorManager;
        private MRListener mMotionListener;
        private boolean mRegistered = false;

        public ListenerCheckClass() {
            this.mMotionSensorManager = null;
            this.mMotionListener = new MRListener() {

                @Override
                public void onMotionListener(MREvent mcg) {
                    int motion = mcg.getMotion();

                    // Only motion value 10 triggers the palm flip message; other motions are
                    // ignored.
                    if (motion == 10) {
                        sendPalmFlipMotionNotification();
                    }
                }
            };
            // If this lookup returns null, registerMotionListener looks the service up again.
            this.mMotionSensorManager = (MotionRecognitionManager)
                    mContext.getSystemService("motion_recognition");
        }

        /**
         * Called on each alarm start; unregistered on alarm stop and in onDestroy.
         */
        void registerMotionListener() {

            // The second lookup uses the service name from ContextFactory instead of the literal
            // string.
            if (this.mMotionSensorManager == null) {
                this.mMotionSensorManager = (MotionRecognitionManager)mContext.getSystemService(ContextFactory.get().MOTION_RECOGNITION_SERVICE());
            }

            if (!mRegistered) {
                this.mMotionSensorManager.registerListenerEvent(mMotionListener, 1);
                mRegistered = true;
            }
        }

        void unregisterMotionListener() {

            if (this.mMotionSensorManager != null) {

                // Called on stop and in onDestroy whether or not a listener is registered; the
                // flag is reset so the next start registers again.
                this.mMotionSensorManager.unregisterListener(mMotionListener);
                mRegistered = false;

            }
        }
    }

    /**
     * Host manager connection used once. On connect it stores the interface, fetches the alarm
     * device list, runs a pending alarm start, and unbinds straight away. mIUHostManager keeps the
     * proxy after the unbind, and onStartCommand relies on that to skip rebinding.
     */
    private final ServiceConnection mHMServiceConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(sTag, "IU::onServiceConnected()");
            mIUHostManager = com.samsung.android.hostmanager.aidl.IUHostManagerInterface.Stub
                    .asInterface(service);
            try {
                if (mIUHostManager != null) {
                    Log.i(sTag,"mIUHostManager: " + mIUHostManager);
                    DeviceList = mIUHostManager.getDevicesToSend("alarm");
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            // Covers a start intent that arrived before this binding completed: the saved action
            // is checked. SEND_DATA_FLAG prevents a second send if onStartCommand already ran
            // alarmStartAction.
            if(SEND_DATA_FLAG == false && (mIUHostManager != null)) {
                if(ACTION_ALARM_STARTED.equals(action)) {
                    Log.d(sTag, "SAAlarm is alert.");
                    alarmStartAction();
                } else if(action == null) {
                    Log.d(sTag, "Alarm is not alert.");
                }

            } else {
                Log.i(sTag, "SEND_DATA_FLAG:" + SEND_DATA_FLAG);
            }
            //unbind
            if (mIUHostManager != null) {
                Log.i(sTag, "UHM Unbind : " + mIUHostManager);
                // Because mIUHostManager is no longer null after this unbind, onDestroy skips its
                // own unbind.
                mContext.unbindService(mHMServiceConn);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Nothing is cleared on disconnect; mIUHostManager keeps the old proxy.
            Log.d(sTag, "IU::onServiceDisconnected()");
        }
    };
}
