/*
 * Runs the phone side of an accessory-SDK link with a wearable peer: it finds peers, opens socket
 * connections, and turns the JSON requests it receives into broadcasts, activity launches or
 * location lookups on the phone. Connection control flows from findPeers through findPeerAgents
 * and onFindPeerAgentsResponse to onServiceConnectionResponse, which hands sockets to
 * SAWeather_ConnectionManager and retries failed attempts on the main-looper handler. Incoming
 * data goes to mSocketListener, which acknowledges each request and posts the matching action one
 * second later. Static flags set in findPeers steer the later connection response, and the
 * self-stop timer is armed on connection loss and cancelled by any received data. onCreate must
 * run before any handler work, and onDestroy nulls the helpers and sets mDestoyed so late events
 * are dropped.
 */
package com.samsung.accessory.saweather.service;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.samsung.accessory.saweather.SAWeatherApp;
import com.samsung.accessory.saweather.SAWeather_BroadcastReceiver;
import com.samsung.accessory.saweather.common.BroadcastIntentUtil;
import com.samsung.accessory.saweather.common.SAWeather_Constants;
import com.samsung.accessory.saweather.common.SAWeather_Util;
import com.samsung.accessory.saweather.common.Utils;
import com.samsung.accessory.saweather.service.protocol.SAWeather_JsonUtil;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.accessory.SA;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;
import com.samsung.android.weather.common.WeatherDataServiceConstant;
import com.samsung.android.weather.common.base.info.SettingInfo;
import com.samsung.android.weather.common.base.info.WeatherInfo;
import com.samsung.android.weather.common.base.utils.DeviceUtil;
import com.samsung.android.weather.common.base.utils.SLog;
import com.samsung.android.weather.common.weatherdb.retriever.DBRetriever;
import com.samsung.android.weather.resource.broadcast.IntentUtil;
import com.samsung.android.weather.service.provider.InternalNetworkRetriever;
import com.samsung.android.weather.serviceinterface.RetrieverData;
import com.samsung.android.weather.serviceinterface.aidl.IWeatherCallback;
import com.samsung.android.weather.serviceinterface.aidl.WeatherCallbackFilter;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Agent registered under the service name "WeatherProviderService"; every accepted connection is
 * wrapped in a SAWeather_SASocket, which the code below casts to when attaching the listener.
 */
public class SAWeather_Service extends SAAgentV2 {

    /**
     * Delay counted from the last onConnectionLost call; if it runs out, the agent stops itself,
     * but any data arriving in onReceive cancels it first.
     */
    private static final int SELF_STOP_TIMER = 10 * 60 * 1000; // 10min

    /**
     * Static, so it is shared by every instance and survives agent re-creation. findPeers sets it
     * from isPeriod, a successful connection clears it and sets it again once the socket is
     * registered, and on a failed connection a true value means the socket goes to the by-gear map
     * instead of being retried.
     */
    private static boolean isConnectedByGear = true;
    /**
     * Number of delayed reconnect attempts made so far; each posted retry adds one, and a success
     * or the exhausted case resets it to 0.
     */
    private static int mRetryCount = 0;
    /**
     * Copied from the retry argument of findPeers; when true, a successful connection sends an
     * error payload to the consumer instead of starting the normal run.
     */
    private static boolean isError = false;
    /**
     * Stored by findPeers and read here only for the connection log line.
     */
    private static String sDaemonType;
    /**
     * Replaced rather than reused by setTimer, because a cancelled java.util.Timer cannot schedule
     * new tasks.
     */
    private Timer mSelfStopTimer = new Timer("T:SAWeather4");
    /**
     * Set by onDestroy; onReceive checks it first so requests that arrive after teardown do
     * nothing.
     */
    private boolean mDestoyed = false;

    private final IBinder mBinder = new LocalBinder();

    /**
     * Gives an in-process caller a direct reference to this agent instance.
     */
    public class LocalBinder extends Binder {
        public SAWeather_Service getService() {
            return SAWeather_Service.this;
        }
    }

    /**
     * Bound to the main looper, so every delayed request action and reconnect attempt runs on the
     * main thread.
     */
    private Handler mHandler = null;
    /**
     * Process-wide retriever used for current-location lookups; mFpCallback is registered on it
     * only while such a lookup is pending.
     */
    private InternalNetworkRetriever mFp = null;
    /**
     * Settings and location store read and written by the location-related requests and callbacks.
     */
    private DBRetriever mCp = null;
    private Context mContext = null;

    /**
     * mContext must be set before onCreate because SDK initialization and the retriever lookups
     * use it. Any exception is logged and swallowed, so construction still succeeds even if setup
     * stopped partway.
     */
    public SAWeather_Service(Context context) {
        super("WeatherProviderService", context, SAWeather_SASocket.class);

        try {

            mContext = context;
            onCreate();

        } catch (Exception e) {

            SLog.d("", e.toString());

        }
    }

    /**
     * Takes the same shape as the SDK's agent constructor but ignores serviceName and socket,
     * always using the same name and socket class as the one-argument constructor.
     */
    public SAWeather_Service(Context context, String serviceName, Class<? extends SASocket> socket) {
        super("WeatherProviderService", context, SAWeather_SASocket.class);

        try {

            mContext = context;
            onCreate();

        } catch (Exception e) {

            SLog.d("", e.toString());

        }
    }

    /**
     * Runs this class's teardown before the SDK releases the agent, so the timer and callback are
     * gone by the time the superclass cleans up.
     */
    @Override
    public void releaseAgent() {
        Log.d("", "releaseAgent()");
        onDestroy();
        super.releaseAgent();
    }

    /**
     * An unsupported SDK is only logged and setup continues; any other initialization failure
     * stops the service through stopService. The handler and both retrievers are created
     * afterwards either way.
     */
    public void onCreate() {
        SLog.d("", "create service");

        SA mAccessory = new SA();
        try {
            mAccessory.initialize(mContext);
        } catch (SsdkUnsupportedException e) {
            Log.e("", "SsdkUnsupportedException");
        } catch (Exception e1) {
            Log.e("", "Cannot initialize SAccessory package.");
            e1.printStackTrace();
            stopService();
        }

        mHandler = new Handler(Looper.getMainLooper());

        mFp = InternalNetworkRetriever.getInstance(mContext);
        mCp = DBRetriever.getInstance(mContext);
    }

    /**
     * Order matters: the flag is set first so new socket data is ignored, the timer is cancelled
     * so it cannot call stopService again, and the callback is unregistered while mFp is still
     * non-null because unRegisterCallback skips the call once mFp is null.
     */
    public void onDestroy() {

        SLog.d("", "service Stopped.");

        mDestoyed = true;
        cancelSelfStopTimer();
        unRegisterCallback();

        mHandler = null;

        mFp = null;
        mCp = null;
    }

    /**
     * Does nothing when mFp is already null; failures from the retriever are only logged.
     */
    private void unRegisterCallback() {

        if (mFp != null) {
            SLog.d("", "unregister callback");
            try {
                mFp.unregisterCallback(mFpCallback);
            } catch (Exception e) {
                SLog.e("", "Exception : " + e.toString());
            }
        }
    }

    /**
     * Receives every message from the peer socket, plus the connection-lost notice that arms the
     * self-stop timer.
     */
    private SAWeather_SASocket.SASocketListener mSocketListener = new SAWeather_SASocket.SASocketListener() {

        @Override
        public void onReceive(int channelId, String data) {

            SLog.d("", "receive data from clock");

            // Each flag stays 0 unless the request carries that key; only the value 1 triggers an
            // action, so a JSON parse failure leaves every flag at 0 and nothing is dispatched.
            int showSettingOnDevice = 0;
            int updatedByGear = 0;
            int removeNotification = 0;
            int fetchReq = 0;
            int addCurrentCity = 0;
            int showOnPhone = 0;
            if (mDestoyed) {
                SLog.e("", "Service was already destroyed!");
                return;
            }

            if (data == null) {
                SLog.e("", "!! Data is null !!");
                return;
            }

            // mSelfStopTimer is only ever assigned a new Timer, so this normally cancels the
            // pending self-stop while the peer is still talking.
            if (mSelfStopTimer != null) {
                SLog.d("", "reset stopSelf Timer");
                cancelSelfStopTimer();

            } else {
                SLog.d("", "stopSelfHandler is null");
            }

            JSONObject rootObj;
            try {
                rootObj = new JSONObject(data);

                // A message without WEATHER_REQUEST is treated as an ack. The connection is closed
                // only when its WEATHER_ACK_SEQ equals the last timestamp from SAWeather_JsonUtil,
                // for example ack 1700 against a stored 1700 closes it while 1699 is ignored;
                // either way nothing is dispatched.
                if (!rootObj.has("WEATHER_REQUEST")) {
                    SLog.d("", "ack received : lastTimeStamp = " + SAWeather_JsonUtil.getTimeStamp(false));
                    long AckSeq = rootObj.getLong("WEATHER_ACK_SEQ");
                    if (AckSeq == SAWeather_JsonUtil.getTimeStamp(false)) {
                        SLog.d("", "closeConnection");
                        SAWeather_Util.setIsRunningSAP(false);
                        SAWeather_ConnectionManager.cancelTimer();
                        SAWeather_ConnectionManager.closeConnection();

                    }
                    return;
                }

                SLog.d("", "request received");

                // Each field is read only if present, so a request may set several flags at once.
                JSONObject title = rootObj.getJSONObject("WEATHER_REQUEST");
                if (title.has("SHOW_SETTING_ON_DEVICE")) {
                    showSettingOnDevice = title.getInt("SHOW_SETTING_ON_DEVICE");
                }
                if (title.has("FETCH_REQ")) {
                    fetchReq = title.getInt("FETCH_REQ");
                }
                if (title.has("UPDATED_BY_GEAR")) {
                    updatedByGear = title.getInt("UPDATED_BY_GEAR");
                }
                if (title.has("ADD_CURRENT_CITY")) {
                    addCurrentCity = title.getInt("ADD_CURRENT_CITY");
                }
                if (title.has("SHOW_ON_PHONE")) {
                    showOnPhone = title.getInt("SHOW_ON_PHONE");
                }
                if (title.has("REMOVE_NOTIFICATION_ON_DEVICE")) {
                    removeNotification = title.getInt("REMOVE_NOTIFICATION_ON_DEVICE");
                }
                // The ack echoes the request's own WEATHER_ACK_SEQ back before any action runs. If
                // that key is missing, getLong throws and the catch skips the ack, but the flags
                // already read still drive the dispatch below.
                SAWeather_JsonUtil rootJson = new SAWeather_JsonUtil();
                long seq;
                seq = rootObj.getLong("WEATHER_ACK_SEQ");

                JSONObject ackJson;
                ackJson = rootJson.ackToJson(seq);
                SAWeather_ConnectionManager.sendToConsumer(ackJson, false);

            } catch (JSONException e) {
                SLog.e("", "json obj Exception");
                e.printStackTrace();
            }

            // Only the first flag equal to 1 in this chain is acted on, in the order setting,
            // fetch, manual refresh, current city, show on phone. For example, FETCH_REQ=1
            // together with SHOW_ON_PHONE=1 triggers only the fetch. REMOVE_NOTIFICATION_ON_DEVICE
            // is checked separately afterwards.
            if (showSettingOnDevice == 1) {
                // When DeviceUtil.isGearFit reports true, the search screen is launched directly
                // without consulting the widget gear mode.
                if (DeviceUtil.isGearFit(mContext)) {
                    BroadcastIntentUtil.launchSearch(mContext);
                } else {
                    final int gearMode = SAWeatherApp.getWeatherWidgetGearMode(mContext);

                    // A gear mode below 1 shows this app's own update popup through a broadcast
                    // restricted to this package; any other value deep-links into the weather
                    // detail page.
                    if (gearMode < 1) {
                        SLog.e("", "launch weather setting : sendBroadcast ACTION_SHOW_WEATHER_UPDATE_POPUP");
                        final Intent notificationIntent = new Intent("com.samsung.accessory.saweather.SHOW_WEATHER_UPDATE_POPUP");
                        notificationIntent.setPackage(mContext.getPackageName());
                        mContext.sendBroadcast(notificationIntent);
                    } else {
                        SLog.e("", "launch weather setting : start activity - deep link to weather detail page");
                        // Every request action is posted with the same 1000 ms delay on the main
                        // looper, so it runs after the ack has been sent.
                        mHandler.postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        SLog.d("", "request Show on the phone");
                                        // Create intent to show phone detail view
                                        Intent notifDetailView = IntentUtil.makeAppDetailIntent("");
                                        // The extras mark the gear as the origin and name this
                                        // package as the caller, for the receiving app to read.
                                        notifDetailView.putExtra(SAWeather_Constants.EXTERNAL_FROM, SAWeather_Constants.EXTERNAL_EXTRA_GEAR);
                                        notifDetailView.putExtra(SAWeather_Constants.EXTRA_FROM_90, SAWeather_Constants.EXTRA_GEAR_90);
                                        notifDetailView.putExtra(SAWeather_Constants.EXTERNAL_PACKAGE, mContext.getPackageName());
                                        // NEW_TASK is required to start an activity from a
                                        // non-Activity context; CLEAR_TOP with SINGLE_TOP reuses
                                        // an existing detail screen instead of stacking a new one.
                                        notifDetailView.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                                Intent.FLAG_ACTIVITY_NEW_TASK |
                                                Intent.FLAG_ACTIVITY_SINGLE_TOP);

                                        // The target package is chosen by checkWeatherAppExist. If
                                        // the first package has no matching activity, the launch
                                        // is tried once more with the second package, and a
                                        // failure there is only logged.
                                        try {
                                            if (SAWeatherApp.checkWeatherAppExist(mContext)) {
                                                notifDetailView.setPackage("com.samsung.android.weather");
                                            } else {
                                                notifDetailView.setPackage("com.sec.android.daemonapp");
                                            }
                                            mContext.startActivity(notifDetailView);
                                        } catch (ActivityNotFoundException e) {
                                            if (notifDetailView.getPackage() != null && notifDetailView.getPackage().equals("com.samsung.android.weather")) {
                                                try {
                                                    notifDetailView.setPackage("com.sec.android.daemonapp");
                                                    mContext.startActivity(notifDetailView);
                                                } catch (Exception r) {
                                                    SLog.d("", r.toString());
                                                }
                                            }
                                        } catch (Exception e) {
                                            SLog.d("", e.toString());
                                        }
                                    }
                                }, 1000);
                    }
                }
            } else if (fetchReq == 1) {
                SLog.d("", "fetch req");
                // Asks the provider, through BroadcastIntentUtil, to refresh, tagging the request
                // with "onReceive".
                mHandler.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                SLog.d("", "send Broadcast time" + System.currentTimeMillis());
                                BroadcastIntentUtil.sendBroadCastToProvider(mContext, "onReceive");
                            }
                        }, 1000);
            } else if (updatedByGear == 1) {
                SLog.d("", "Gear Manual Refresh");
                mHandler.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                SLog.d("", "request manual refresh");

                                // With a gear mode of 1 or more, a location refresh request is
                                // broadcast to the weather package. Otherwise an explicit
                                // broadcast goes to this app's own receiver, and
                                // FLAG_INCLUDE_STOPPED_PACKAGES lets it reach a stopped package.
                                final int gearMode = SAWeatherApp.getWeatherWidgetGearMode(mContext);
                                if (gearMode >= 1) {
                                    SLog.d("", "Remove Notification");
                                    Intent refreshIntent = new Intent("com.samsung.android.weather.daemon.REQUEST_LOCATION_WEATHER_DATA_REFRESH");
                                    refreshIntent.putExtra(SAWeather_Constants.EXTERNAL_FROM, SAWeather_Constants.EXTERNAL_EXTRA_GEAR);
                                    refreshIntent.putExtra(SAWeather_Constants.EXTRA_FROM_90, SAWeather_Constants.EXTRA_GEAR_90);
                                    refreshIntent.putExtra(SAWeather_Constants.EXTERNAL_PACKAGE, mContext.getPackageName());

                                    try {
                                        if (SAWeatherApp.checkWeatherAppExist(mContext)) {
                                            refreshIntent.setPackage("com.samsung.android.weather");
                                        } else {
                                            refreshIntent.setPackage("com.sec.android.daemonapp");
                                        }
                                        mContext.sendBroadcast(refreshIntent);
                                    } catch (ActivityNotFoundException e) {
                                        if (refreshIntent.getPackage() != null && refreshIntent.getPackage().equals("com.samsung.android.weather")) {
                                            try {
                                                refreshIntent.setPackage("com.sec.android.daemonapp");
                                                mContext.sendBroadcast(refreshIntent);
                                            } catch (Exception r) {
                                                SLog.d("", r.toString());
                                            }
                                        }
                                    } catch (Exception e) {
                                        SLog.d("", e.toString());
                                    }
                                } else {
                                    Intent intent = new Intent(mContext, SAWeather_BroadcastReceiver.class);
                                    intent.setAction("com.samsung.accessory.saweather.UPDATE_BY_GEAR");
                                    intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                                    mContext.sendBroadcast(intent);
                                }
                            }
                        }, 1000);
            } else if (addCurrentCity == 1) {
                SLog.d("", "Get Current Location");
                mHandler.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                SLog.d("", "request Get Current Location");
                                // mCp is null once onDestroy has run, so a task posted just before
                                // teardown exits here.
                                if (mCp == null) {
                                    return;
                                }

                                SettingInfo info = mCp.getSettingInfo();
                                SLog.d("", "settingInfo start : " + (info != null ? info.getShowUseLocationPopup() : "null"));
                                // Sets the ShowUseLocationPopup value from 0 to 1 and saves it
                                // before the location request is made; any other value is left as
                                // it is.
                                if (info != null && info.getShowUseLocationPopup() == 0) {
                                    info.setShowUseLocationPopup(1);
                                    mCp.setSettingInfo(info);
                                }

                                final int gearMode = SAWeatherApp.getWeatherWidgetGearMode(mContext);
                                if (gearMode >= 1) {
                                    SLog.d("", "request Get Current Location to Weather App");
                                    Intent refreshIntent = new Intent("com.samsung.android.weather.daemon.REQUEST_LOCATION_WEATHER_DATA");
                                    refreshIntent.putExtra(SAWeather_Constants.EXTERNAL_FROM, SAWeather_Constants.EXTERNAL_EXTRA_GEAR);
                                    refreshIntent.putExtra(SAWeather_Constants.EXTRA_FROM_90, SAWeather_Constants.EXTRA_GEAR_90);
                                    refreshIntent.putExtra(SAWeather_Constants.EXTERNAL_PACKAGE, mContext.getPackageName());

                                    try {
                                        if (SAWeatherApp.checkWeatherAppExist(mContext)) {
                                            refreshIntent.setPackage("com.samsung.android.weather");
                                        } else {
                                            refreshIntent.setPackage("com.sec.android.daemonapp");
                                        }
                                        // When Utils.isOverQOS is true the request is started as a
                                        // new-task activity, otherwise it is broadcast. The
                                        // fallback after ActivityNotFoundException always
                                        // broadcasts, even if the first attempt was an activity
                                        // start.
                                        if(Utils.isOverQOS()) {
                                            refreshIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            mContext.startActivity(refreshIntent);
                                        } else {
                                            mContext.sendBroadcast(refreshIntent);
                                        }
                                    } catch (ActivityNotFoundException e) {
                                        if (refreshIntent.getPackage() != null && refreshIntent.getPackage().equals("com.samsung.android.weather")) {
                                            try {
                                                refreshIntent.setPackage("com.sec.android.daemonapp");
                                                mContext.sendBroadcast(refreshIntent);
                                            } catch (Exception r) {
                                                SLog.d("", r.toString());
                                            }
                                        }
                                    } catch (Exception e) {
                                        SLog.d("", e.toString());
                                    }
                                } else {
                                    SLog.d("", "request Get Current Location to Weather Provider");
                                    // The callback is registered before the lookup so the response
                                    // reaches mFpCallback, which unregisters itself once a
                                    // location result or an error arrives.
                                    mFp.registerCallback(mFpCallback);
                                    mFp.getCurrentLocation(true);
                                }
                            }
                        }, 1000);
            } else if (showOnPhone == 1) {
                SLog.d("", "Show on the phone");
                mHandler.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                SLog.d("", "request Show on the phone");
                                // Create intent to show phone detail view
                                Intent notifDetailView = IntentUtil.makeAppDetailIntent("cityId:current");
                                notifDetailView.putExtra(SAWeather_Constants.EXTERNAL_FROM, SAWeather_Constants.EXTERNAL_EXTRA_GEAR);
                                notifDetailView.putExtra(SAWeather_Constants.EXTRA_FROM_90, SAWeather_Constants.EXTRA_GEAR_90);
                                notifDetailView.putExtra(SAWeather_Constants.EXTERNAL_PACKAGE, mContext.getPackageName());
                                notifDetailView.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                try {
                                    if (SAWeatherApp.checkWeatherAppExist(mContext)) {
                                        notifDetailView.setPackage("com.samsung.android.weather");
                                    } else {
                                        notifDetailView.setPackage("com.sec.android.daemonapp");
                                    }
                                    mContext.startActivity(notifDetailView);
                                } catch (ActivityNotFoundException e) {
                                    if (notifDetailView.getPackage() != null && notifDetailView.getPackage().equals("com.samsung.android.weather")) {
                                        try {
                                            notifDetailView.setPackage("com.sec.android.daemonapp");
                                            mContext.startActivity(notifDetailView);
                                        } catch (Exception r) {
                                            SLog.d("", r.toString());
                                        }
                                    }
                                } catch (Exception e) {
                                    SLog.d("", e.toString());
                                }
                            }
                        }, 1000);
            }

            // Runs independently of the chain above. The removal broadcast is sent only when the
            // gear mode is 1 or more; otherwise the posted task does nothing.
            if (removeNotification == 1) {
                SLog.d("", "Remove Notification");
                mHandler.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {

                                final int gearMode = SAWeatherApp.getWeatherWidgetGearMode(mContext);
                                if (gearMode >= 1) {
                                    SLog.d("", "Remove Notification");
                                    Intent removeNotiIntent = new Intent("com.samsung.android.weather.intent.action.REMOVED_NOTIFICATION_FROM_GEAR");
                                    removeNotiIntent.putExtra(SAWeather_Constants.EXTERNAL_FROM, SAWeather_Constants.EXTERNAL_EXTRA_GEAR);
                                    removeNotiIntent.putExtra(SAWeather_Constants.EXTRA_FROM_90, SAWeather_Constants.EXTRA_GEAR_90);
                                    removeNotiIntent.putExtra(SAWeather_Constants.EXTERNAL_PACKAGE, mContext.getPackageName());

                                    try {
                                        if (SAWeatherApp.checkWeatherAppExist(mContext)) {
                                            removeNotiIntent.setPackage("com.samsung.android.weather");
                                        } else {
                                            removeNotiIntent.setPackage("com.sec.android.daemonapp");
                                        }
                                        mContext.sendBroadcast(removeNotiIntent);
                                    } catch (ActivityNotFoundException e) {
                                        if (removeNotiIntent.getPackage() != null && removeNotiIntent.getPackage().equals("com.samsung.android.weather")) {
                                            try {
                                                removeNotiIntent.setPackage("com.sec.android.daemonapp");
                                                mContext.sendBroadcast(removeNotiIntent);
                                            } catch (Exception r) {
                                                SLog.d("", r.toString());
                                            }
                                        }
                                    } catch (Exception e) {
                                        SLog.d("", e.toString());
                                    }
                                }
                            }
                        }, 1000);
            } else {
                SLog.d("", "onReceive] Unknown rq");
            }
        }

        // Arms the ten-minute self-stop; a new message from the peer cancels it again through
        // onReceive.
        @Override
        public void onConnectionLost() {
            SLog.d("", "setting timer");
            setTimer();
        }

    };

    /**
     * Receives results of getCurrentLocation. The filter limits delivery to CURRENTLOC and
     * PERMISSION packets.
     */
    IWeatherCallback mFpCallback = new IWeatherCallback.Stub() {

        @Override
        public void onResponse(Bundle packet) throws RemoteException {

            try {

                RetrieverData packetData = new RetrieverData(packet);

                // A PERMISSION packet sets the popup setting to 1 if it was 0 and repeats the
                // location request, keeping the callback registered for the next packet.
                if (packetData.getType() == WeatherDataServiceConstant.TYPE.PERMISSION.ordinal()) {
                    SettingInfo info = mCp.getSettingInfo();
                    if (info != null && info.getShowUseLocationPopup() == 0) {
                        info.setShowUseLocationPopup(1);
                        mCp.setSettingInfo(info);
                    }

                    mFp.getCurrentLocation(true);
                } else {
                    // Any other packet ends the lookup: the callback is removed, the widget and
                    // provider are told to update, and the returned location key becomes the last
                    // selected location. An exception at any step is only logged.
                    unRegisterCallback();

                    mContext.sendBroadcast(new Intent("com.sec.android.widgetapp.ap.hero.accuweather.widget.action.APPWIDGET_UPDATE"));
                    BroadcastIntentUtil.sendBroadCastToProvider(mContext, "data_manager");

                    WeatherInfo weatherInfo = (WeatherInfo) packetData.unpackData(WeatherInfo.class);
                    if (weatherInfo != null) {
                        String locationKey = weatherInfo.getKey();
                        mCp.setLastSelectedLocation(locationKey);
                        SLog.d("", "setLastSelectedLocation " + locationKey);
                    }
                }

            } catch (Exception e) {
                SLog.e("", e.getMessage());
            }
        }

        // Removes the callback so later packets are not handled, then reports the failure to the
        // provider.
        @Override
        public void onError(String message, Bundle data) throws RemoteException {

            unRegisterCallback();
            BroadcastIntentUtil.sendBroadCastErrorToProvider(mContext);
        }

        @Override
        public WeatherCallbackFilter getFilter() throws RemoteException {

            WeatherCallbackFilter filter = new WeatherCallbackFilter();
            filter.addType(WeatherDataServiceConstant.TYPE.CURRENTLOC);
            filter.addType(WeatherDataServiceConstant.TYPE.PERMISSION);
            return filter;
        }
    };

    /**
     * Cancels the current timer and creates a new one, because a cancelled Timer cannot schedule
     * again. The task runs on the timer's own thread, so stopService is called off the main
     * thread.
     */
    private void setTimer() {

        cancelSelfStopTimer();

        mSelfStopTimer = new Timer("T:SAWeather3");
        mSelfStopTimer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        stopService();
                    }
                }, SELF_STOP_TIMER);
    }

    /**
     * Cancelling also drops any scheduled stop task, and calling it again on an already cancelled
     * Timer has no effect.
     */
    private void cancelSelfStopTimer() {

        SLog.d("", "cancel timer");

        mSelfStopTimer.cancel();
    }

    /**
     * Clears the running flag, stops the backend service both by intent and through its static
     * stop call, and then releases the agent, which runs onDestroy.
     */
    private void stopService() {

        SLog.d("", "Stop Self!!!");

        SAWeather_Util.setIsRunningSAP(false);

        Intent service = new Intent(mContext, SAWeather_BackService.class);
        mContext.stopService(service);
        SAWeather_BackService.stopBackendService();

        releaseAgent();
    }

    /**
     * A connection is requested to every peer found, and the result code is logged for each one; a
     * null array ends the attempt by clearing the running flag.
     */
    @Override
    protected void onFindPeerAgentsResponse(SAPeerAgent[] peerAgents, int result) {

        if (peerAgents != null) {
            for (SAPeerAgent peerAgent : peerAgents) {
                SLog.d("", "onFindPeerAgentResponse] FindPeerAgentResponse : " + result);
                requestServiceConnection(peerAgent);
            }
        } else {
            SAWeather_Util.setIsRunningSAP(false);
            SLog.d("", "onFindPeerAgentResponse] !!! SAPeerAgent null and rlt :!!!" + result);
        }
    }

    /**
     * Closes any existing connection first, then stores the arguments in static fields for
     * onServiceConnectionResponse to read. findPeerAgents answers asynchronously through
     * onFindPeerAgentsResponse.
     */
    public void findPeers(boolean isPeriod, boolean retry, String daemonType) {

        SAWeather_ConnectionManager.closeConnection();

        isConnectedByGear = isPeriod;
        isError = retry;
        sDaemonType = daemonType;
        SLog.d("", "findPeers] find avialable peers");
        findPeerAgents();
    }

    @Override
    protected void onServiceConnectionResponse(final SAPeerAgent peerAgent, final SASocket socket, int result) {

        try {

            SLog.d("", this.getClass().getSimpleName() + " - onServiceConnectionResponse");

            SLog.d("", "onServiceConnectionResponse] socket = " + socket + " result = " + result + " peer = " + peerAgent);

            SLog.d("", "onServiceConnectionResponse] cpType : " + DeviceUtil.getCPType() + " Daemon Type : " + sDaemonType);
            // On success the CP type is set up and isConnectedByGear is cleared, which sends every
            // successful response with a non-null socket into the registration branch below.
            if (result == SAAgentV2.CONNECTION_SUCCESS) {

                SAWeather_InitCPTypeUtil.initCpType(mContext);
                mRetryCount = 0;
                isConnectedByGear = false;
            }

            SAWeather_Util.printResultLog(result);

            // The listener is attached to any non-null socket, whatever the result code.
            if (socket != null) {

                ((SAWeather_SASocket) socket).setSocketListener(mSocketListener);
            }

            if (result == SAAgentV2.CONNECTION_SUCCESS && !isConnectedByGear) {

                if (socket != null) {

                    isConnectedByGear = true;
                    SAWeather_SASocket mConnectionSocket = (SAWeather_SASocket) socket;

                    // The previous connection is closed before the new socket is stored, so the
                    // manager tracks the most recent one.
                    SAWeather_ConnectionManager.closePreviousConnection();

                    // Keeps only the low 8 bits of the clock, so IDs range from 0 to 255; at 1000
                    // ms, 1000 & 255 gives 232.
                    int connectionID = (int) (System.currentTimeMillis() & 0x000000FF);
                    SLog.d("", "onServiceConnectionResponse] connectionID = " + connectionID);

                    SAWeather_ConnectionManager.addConnectionMap(connectionID, mConnectionSocket);
                    // In normal mode a first connection marks the link as running, and if one is
                    // already running the provider is told to push data. In error mode the error
                    // payload is sent and the running flag is cleared.
                    if (!isError) {
                        SLog.d("", "onServiceConnectionResponse] SAWeather_Util.getIsRunningSAP() = " + SAWeather_Util.getIsRunningSAP());
                        if (SAWeather_Util.getIsRunningSAP()) {

                            BroadcastIntentUtil.sendBroadCastToProvider(mContext, "onServiceConnectionResponse");
                        } else {

                            SAWeather_Util.setIsRunningSAP(true);
                        }
                    } else {

                        sendErrorToConsumer();
                        SAWeather_Util.setIsRunningSAP(false);
                    }
                }

            } else {
                // Failed attempts are retried after 1000 ms. With the count at 0 to 3 a retry is
                // posted, so four retries follow the first attempt; the fifth failure resets the
                // count to 0 and clears the running flag.
                if (!isConnectedByGear) {
                    SLog.d("", "onServiceConnectionResponse] retry cnt : " + mRetryCount);

                    if (mRetryCount < 4) {
                        mHandler.postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        SLog.d("", "onServiceConnectionResponse] Retry connection delay");
                                        mRetryCount++;
                                        requestServiceConnection(peerAgent);
                                    }
                                }, 1000L);
                    } else {
                        mRetryCount = 0;
                        SAWeather_Util.setIsRunningSAP(false);
                    }
                } else {
                    // With isConnectedByGear true, a failed response does not retry and stores the
                    // socket through addConnectionMap_By_Gear instead.
                    SAWeather_SASocket mConnectionSocket = (SAWeather_SASocket) socket;
                    int connectionID_By_Gear = (int) (System.currentTimeMillis() & 0x000000FF);
                    SLog.d("", "onServiceConnectionResponse] connectionID_By_Gear = " + connectionID_By_Gear);
                    SAWeather_ConnectionManager.addConnectionMap_By_Gear(connectionID_By_Gear, mConnectionSocket);
                }
                SLog.d("", "onServiceConnectionResponse] Service connection failed or Connection by Gear- isConnectedByGear : " + isConnectedByGear + " - result : " + result);
            }
        } catch (Exception e) {

            // Any unexpected exception during the response handling clears the running flag so a
            // new attempt can start.
            SLog.e("", "onServiceConnectionResponse] All exception : " + e.getMessage());
            e.printStackTrace();

            SAWeather_Util.setIsRunningSAP(false);
        } finally {
            // A success needs no further action. On failure, the running flag is cleared only when
            // the gear flag is false and the retry count is 4 or more; otherwise the result is
            // just logged.
            if (result == SAAgentV2.CONNECTION_SUCCESS) {

            } else {
                if (!isConnectedByGear && mRetryCount >= 4) {

                    SLog.e("", "onServiceConnectionResponse] connection fail");
                    SAWeather_Util.setIsRunningSAP(false);
                } else {

                    SLog.e("", "onServiceConnectionResponse] connection try");
                    if (!SAWeather_Util.getIsRunningSAP()) {
                        SLog.e("", "onServiceConnectionResponse] connection try SAP FALSE");
                    }
                }
            }
        }
    }

    /**
     * Logs the error and defers to the superclass.
     */
    @Override
    protected void onError(SAPeerAgent peerAgent, String errorString, int errorCode) {

        SLog.d("", "onError] Not use this");
        super.onError(peerAgent, errorString, errorCode);
    }

    /**
     * Builds the error payload with SAWeather_JsonUtil.toJSON and sends it to the consumer; if
     * building or sending throws, the connection is closed.
     */
    private void sendErrorToConsumer() {
        SLog.d("", "sendErrorToConsumer] sendErrorToConsumer error state");
        try {
            JSONObject errorString = new SAWeather_JsonUtil().toJSON(mContext);
            SAWeather_ConnectionManager.sendToConsumer(errorString);
        } catch (Exception e) {
            SAWeather_ConnectionManager.closeConnection();
            SLog.e("", "sendErrorToConsumer] Exception : " + e.getMessage());
            e.printStackTrace();
        }
    }
}
