/*
 * Handles broadcasts that push weather data to a consumer. Depending on the action, it records a
 * notification state in shared preferences, builds a JSON payload from the weather database for
 * SAWeather_BackService, starts that service when SAWeather_Util says it is not running, or
 * triggers a refresh. A refresh goes through the external retriever when the daemon gear mode is 1
 * or more. Otherwise it goes through the internal retriever, whose callback mRefreshListener sends
 * the refreshed cities and broadcasts a widget update. When Utils.isReAgreement returns false, an
 * error payload is sent and a notification points the user to the current-location setting screen.
 * The context from the latest onReceive is kept in a static field that the refresh paths and
 * callback read later.
 */
package com.samsung.accessory.saweather;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;

import androidx.core.app.NotificationCompat;

import com.samsung.accessory.saweather.common.BroadcastIntentUtil;
import com.samsung.accessory.saweather.common.SAWeather_Util;
import com.samsung.accessory.saweather.common.Utils;
import com.samsung.accessory.saweather.service.SAWeather_BackService;
import com.samsung.accessory.saweather.service.protocol.SAWeather_JsonUtil;
import com.samsung.accessory.saweather.ui.setting.WeatherSettingsUseCurrentLocation;
import com.samsung.android.hostmanager.service.ServiceHelper;
import com.samsung.android.weather.common.WeatherDataServiceConstant;
import com.samsung.android.weather.common.base.info.SettingInfo;
import com.samsung.android.weather.common.base.info.WeatherInfo;
import com.samsung.android.weather.common.base.utils.DeviceUtil;
import com.samsung.android.weather.common.base.utils.SLog;
import com.samsung.android.weather.common.weatherdb.retriever.DBRetriever;
import com.samsung.android.weather.resource.preferences.WeatherSharedPreferences;
import com.samsung.android.weather.service.provider.InternalNetworkRetriever;
import com.samsung.android.weather.service.provider.util.ExternalNetworkRetriever;
import com.samsung.android.weather.service.provider.util.RetrieverUtil;
import com.samsung.android.weather.serviceinterface.RetrieverData;
import com.samsung.android.weather.serviceinterface.aidl.IWeatherCallback;
import com.samsung.android.weather.serviceinterface.aidl.IWeatherDataService;
import com.samsung.android.weather.serviceinterface.aidl.WeatherCallbackFilter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SAWeather_BroadcastReceiver extends BroadcastReceiver {

    private final static String WEATHER_POLICY_NOTIFICATION_CHANNEL_ID = "WeatherPolicyChannel";
    /**
     * Internal retriever that mRefreshListener is registered on; it is set only by refresh(), and
     * the callback uses it to unregister itself.
     */
    private InternalNetworkRetriever mFP = null;
    /**
     * Notification states stored in preferences and sent in the payload; NOTIFY_ADD is downgraded
     * to NOTIFY_NONE once it is older than NOTIFY_AVAILABLE_INTERVAL (5 minutes, 300000 ms).
     */
    private static final int NOTIFY_NONE = 0;
    private static final int NOTIFY_ADD = 1;
    private static final int NOTIFY_REMOVE = 2;
    private static final int NOTIFY_AVAILABLE_INTERVAL = 5 * 60 * 1000;
    private static final int WEATHER_POLICY_NOTIFICATION_ID = 100;
    /**
     * Static, so every onReceive overwrites it and all receiver instances share it; the refresh
     * helpers and listener read it after onReceive returns.
     */
    static Context mCtx;

    /**
     * Stores the state together with the current time, so the age check in the SEND_INFO_TO_CLOCK
     * branch measures from the latest change.
     */
    private void setNotificationType(Context mCtx, int value) {
        WeatherSharedPreferences.setNotification(mCtx, value);
        WeatherSharedPreferences.setNotificationTime(mCtx, System.currentTimeMillis());
    }

    /**
     * The body sits in a catch-all that only prints the stack trace, so an exception in any branch
     * ends handling of that broadcast.
     */
    @Override
    public void onReceive(Context mCtx, Intent intent) {
        try {
            this.mCtx = mCtx;
            String action = intent.getAction();
            SLog.d("", "onReceive] action=" + action);

            String cpType = DeviceUtil.getCPType();

            if (action != null) {
                // This check is separate from the else-if chain below, so processing continues
                // after the search is launched.
                if ("com.samsung.accessory.saweather.launch.weathersetting".equals(action)) {
                    BroadcastIntentUtil.launchSearch(mCtx);
                }

                // Alert and check actions are ignored when DeviceUtil.isGearFit is true. Only
                // package names containing "weather" or "daemon" record a state: check sets REMOVE
                // and alert sets ADD, while other packages end handling. Without the package
                // extra, the action falls through to the chain below without a state.
                if ("com.samsung.accessory.intent.action.ALERT_NOTIFICATION_ITEM".equals(action)
                        || "com.samsung.accessory.intent.action.CHECK_NOTIFICATION_ITEM".equals(action)) {
                    if (DeviceUtil.isGearFit(mCtx)) {
                        return;
                    }
                    if (intent.hasExtra("NOTIFICATION_PACKAGE_NAME") == true) {
                        String packageName = intent.getStringExtra("NOTIFICATION_PACKAGE_NAME");
                        if (packageName.contains("weather") || packageName.contains("daemon")) {
                            if ("com.samsung.accessory.intent.action.CHECK_NOTIFICATION_ITEM".equals(action)) {
                                setNotificationType(mCtx, NOTIFY_REMOVE);
                                // If the back service is not running, it is started to send the
                                // data itself, and this broadcast stops here.
                                if (!SAWeather_Util.getIsRunningSAP()) {
                                    startBackService(mCtx, false, true);
                                    return;
                                }
                            } else {
                                setNotificationType(mCtx, NOTIFY_ADD);
                            }
                        } else {
                            return;
                        }
                    }
                }
                if ("com.samsung.accessory.saweather.SEND_INFO_TO_CLOCK".equals(action)) {
                    SLog.d("", "onReceive] receive time : " + (System.currentTimeMillis()));
                    if (!SAWeather_Util.getIsRunningSAP()) {
                        startBackService(mCtx, false, true);
                    } else {
                        SAWeather_BackService.cancelTimer();
                        DBRetriever dbRetriever = DBRetriever.getInstance(mCtx);
                        if (dbRetriever == null) {
                            return;
                        }
                        SLog.d("", "onReceive] running SAP process");
                        ArrayList<WeatherInfo> cities = new ArrayList<>();
                        // With isGearFit true, only the current-location city is sent; if it is
                        // absent, cities becomes null and the fallback below applies.
                        if (DeviceUtil.isGearFit(this.mCtx) == true) {
                            WeatherInfo current = dbRetriever.getCity("cityId:current", false);
                            if (current != null) {
                                cities.add(current);
                            } else {
                                cities = null;
                            }
                        } else {
                            cities = (ArrayList<WeatherInfo>) dbRetriever.getCities(false);
                        }
                        SettingInfo dbRetriever_settings = dbRetriever.getSettingInfo();
                        int notifyType = WeatherSharedPreferences.getNotification(mCtx);
                        long pre = WeatherSharedPreferences.getNotificationTime(mCtx);
                        long cur = System.currentTimeMillis();
                        long calTime = cur - pre;
                        // An "add" notification state is only sent while it is still recent
                        if ((calTime <= 0 || calTime >= NOTIFY_AVAILABLE_INTERVAL) && notifyType == NOTIFY_ADD) {
                            // Example: an ADD stored 200000 ms ago is still sent as ADD. At 300000
                            // ms or more, or when the clock has gone backwards so that calTime is
                            // 0 or less, NONE is sent instead. REMOVE is sent regardless of age.
                            notifyType = NOTIFY_NONE;
                        }

                        // The stored state is reset right after reading, so the next request does
                        // not send it again unless it is set anew.
                        setNotificationType(mCtx, NOTIFY_NONE);
                        JSONObject jsonObj = null;
                        // There are three payloads: full data when both cities and settings exist,
                        // an empty-data payload when settings are missing, and the settings with
                        // an empty city list when only cities are null.
                        if (cities != null && dbRetriever_settings != null) {
                            SLog.d("", "onReceive] send data is not null");
                            jsonObj = new SAWeather_JsonUtil().toJSON(mCtx, cities, dbRetriever_settings, notifyType);
                        } else {
                            SLog.e("", "onReceive] send data is null");
                            if (dbRetriever_settings == null) {
                                jsonObj = new SAWeather_JsonUtil().emptyDataToJSON(mCtx);
                            } else {
                                cities = new ArrayList<>();
                                jsonObj = new SAWeather_JsonUtil().toJSON(mCtx, cities, dbRetriever_settings, notifyType);
                            }
                        }
                        // If the service is no longer marked running by this point, it is started
                        // instead and the built jsonObj goes unused.
                        if (!SAWeather_Util.getIsRunningSAP()) {
                            SLog.e("", "onReceive] running SAP = false");
                            startBackService(mCtx, false, true);
                        } else {
                            SLog.e("", "onReceive] running SAP = true");
                            SAWeather_BackService.sendToConsumer(jsonObj);
                        }
                    }
                } else if (action.equals("com.samsung.accessory.saweather.ACTION_SEND_ERROR_MESSAGE_TO_CLOCK")) {
                    // For the error action, a running service gets the error payload from the
                    // one-argument toJSON; otherwise the service is started with isError set to
                    // true.
                    SLog.d("", "onReceive] receive time : " + (System.currentTimeMillis()) + ", start Backend Service for success state !!");
                    if (!SAWeather_Util.getIsRunningSAP()) {
                        SLog.e("", "onReceive] running SAP = false");
                        startBackService(mCtx, true, true);
                    } else {
                        SLog.e("", "onReceive] send error data");
                        JSONObject jsonObj = new SAWeather_JsonUtil().toJSON(mCtx);
                        SAWeather_BackService.sendToConsumer(jsonObj);
                    }
                } else if (action.equals("com.samsung.accessory.saweather.UPDATE_BY_GEAR")
                        || action.equals("com.samsung.accessory.saweather.action.SAWEATHER_AUTO_REFRESH")
                        || (action.equals(Intent.ACTION_LOCALE_CHANGED) // 언어팩 적용 후 날씨 반영되도록 처리.
                        && ("KOR".equals(cpType) || ("ACC".equals(cpType) && RetrieverUtil.getDaemonDivision(SAWeather_BroadcastReceiver.this.mCtx) == null)))) {
                    // Reached for a gear update, an auto refresh, or a locale change when the CP
                    // type is KOR, or ACC with no daemon division. Gear mode 1 or more refreshes
                    // through the daemon's service; otherwise the internal retriever is used.
                    if (SAWeatherApp.getWeatherWidgetGearMode(mCtx) >= SAWeatherApp.GEARMODE_DEEPLINK_TO_WEATHERWIDGET) {
                        refreshExternal();
                    } else {
                        refresh();
                    }
                } else if (!(RetrieverUtil.getDaemonDivision(SAWeather_BroadcastReceiver.this.mCtx) == null || !"com.sec.android.widgetapp.ap.accuweatherdaemon.action.SEND_INFO_TO_CLOCK".equals(action))) {
                    // Reached only when a daemon division exists and the action is the daemon's
                    // send-info action, which is then forwarded to the provider.
                    BroadcastIntentUtil.sendBroadCastToProvider(SAWeather_BroadcastReceiver.this.mCtx, "com.sec.android.widgetapp.ap.accuweatherdaemon.action.SEND_INFO_TO_CLOCK");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the service as running before starting it, so later broadcasts take the running
     * branches. The extras tell the service whether to send an error payload and whether to send
     * to the consumer; DaemonType is always "RI".
     */
    private void startBackService(Context context, boolean isError, boolean sendtoconsumer) {
        SLog.d("", "onReceive] start Backend Service for success state !! ");
        SAWeather_Util.setIsRunningSAP(true);
        Intent bIntent = new Intent(context, SAWeather_BackService.class);
        bIntent.putExtra("isError", isError);
        bIntent.putExtra("sendtoconsumer", sendtoconsumer);
        bIntent.putExtra("DaemonType", "RI");
        ServiceHelper.startService(context, bIntent);
    }

    /**
     * The refresh runs only when Utils.isReAgreement returns true. The listener is registered
     * before refresh() is called so the response reaches it. Otherwise the error payload is sent
     * and the policy notification is posted.
     */
    private void refresh() {
        SLog.d("", "refresh] start!!!");
        if (Utils.isReAgreement(this.mCtx)) {
            this.mFP = InternalNetworkRetriever.getInstance(this.mCtx);
            this.mFP.registerCallback(this.mRefreshListener);
            this.mFP.refresh();
            return;
        }
        SLog.e("", "Need re-agreement");
        try {
            SAWeather_BackService.sendToConsumer(new SAWeather_JsonUtil().toJSON(this.mCtx));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        notifyWeatherPolicy();
    }

    /**
     * Binds to the external service, asks it to refresh once connected, and unbinds straight away;
     * nothing is sent to the consumer from this path.
     */
    private void refreshExternal() {
        ExternalNetworkRetriever externalNetworkRetriever = ExternalNetworkRetriever.getInstance(this.mCtx);

        externalNetworkRetriever.bind(new ExternalNetworkRetriever.IWeatherServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IWeatherDataService service) {
                SLog.d("", "refresh] onServiceConnected!!!");
                externalNetworkRetriever.refresh();
                externalNetworkRetriever.unbind(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        });
    }

    /**
     * Acts only on REFRESH responses, the same type getFilter declares; a response of any other
     * type returns while the listener stays registered.
     */
    private IWeatherCallback.Stub mRefreshListener = new IWeatherCallback.Stub() {
        public void onResponse(Bundle resultData) throws RemoteException {
            RetrieverData data = new RetrieverData(resultData);
            if (WeatherDataServiceConstant.TYPE.REFRESH.ordinal() != data.getType()) {
                return;
            }

            try {
                SLog.d("", "refresh] success!!!");
                DBRetriever dbRetriever = DBRetriever.getInstance(mCtx);
                // If the database is unavailable, the listener unregisters and returns without
                // sending anything.
                if (dbRetriever == null) {
                    SAWeather_BroadcastReceiver.this.mFP.unregisterCallback(SAWeather_BroadcastReceiver.this.mRefreshListener);
                    return;
                }
                List<WeatherInfo> cities = dbRetriever.getCities(false);
                SettingInfo setting = dbRetriever.getSettingInfo();
                SAWeather_BackService.sendToConsumer(new SAWeather_JsonUtil().toJSON(mCtx, (ArrayList<WeatherInfo>) cities, setting));
                // After sending all cities and settings, a widget update intent is broadcast to
                // the provider and widget.
                SAWeather_Util.sendBroadcastToProviderAndWidget(mCtx, new Intent("com.sec.android.widgetapp.ap.hero.accuweather.widget.action.APPWIDGET_UPDATE"));
            } catch (Exception e) {
                // On failure the back service connection is closed; unregistering below still
                // runs.
                SAWeather_BackService.closeConnection();
                SLog.e("", "refresh] Exception : " + e.getMessage());
                e.printStackTrace();
            }
            // Unregistered after every REFRESH response, on success or failure, so each refresh()
            // call delivers at most one result.
            SAWeather_BroadcastReceiver.this.mFP.unregisterCallback(SAWeather_BroadcastReceiver.this.mRefreshListener);
        }

        public WeatherCallbackFilter getFilter() throws RemoteException {
            WeatherCallbackFilter filter = new WeatherCallbackFilter();
            filter.addType(WeatherDataServiceConstant.TYPE.REFRESH);
            return filter;
        }

        public void onError(String errorMsg, Bundle resultData) throws RemoteException {
            // Errors only unregister the listener; nothing is sent to the consumer.
            SAWeather_BroadcastReceiver.this.mFP.unregisterCallback(SAWeather_BroadcastReceiver.this.mRefreshListener);
        }
    };

    /**
     * Posts under id 100, so a later post replaces an earlier one. Tapping the notification opens
     * WeatherSettingsUseCurrentLocation, and auto-cancel removes it.
     */
    private void notifyWeatherPolicy() {

        SLog.d("", "notifyWeatherPolicy");

        NotificationManager notificationManager = (NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);

        // From O on, a channel is required; it is created on first use and looked up by id
        // afterwards. Earlier versions build a notification without a channel using the framework
        // builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel channel = notificationManager.getNotificationChannel(WEATHER_POLICY_NOTIFICATION_CHANNEL_ID);
            if (channel == null) {
                channel = new NotificationChannel(WEATHER_POLICY_NOTIFICATION_CHANNEL_ID, "Weather Policy", NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(mCtx, WEATHER_POLICY_NOTIFICATION_CHANNEL_ID);
            Notification notification = builder
                    .setSmallIcon(R.drawable.samsung_gear_indicator)
                    .setAutoCancel(true)
                    .setContentTitle(
                            String.format(
                                    mCtx.getResources().getString(R.string.notification_title_update_policy),
                                    mCtx.getResources().getString(R.string.menu_current_city_show))
                    )
                    .setContentText(mCtx.getResources().getString(R.string.notification_go_to_use_current_location))
                    .setContentIntent(
                            PendingIntent.getActivity(
                                    mCtx,
                                    0,
                                    new Intent(mCtx, WeatherSettingsUseCurrentLocation.class),
                                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                    .build();

            notificationManager.notify(WEATHER_POLICY_NOTIFICATION_ID, notification);

        } else {

            Notification notification = new Notification.Builder(mCtx)
                    .setSmallIcon(R.drawable.samsung_gear_indicator)
                    .setAutoCancel(true)
                    .setContentTitle(String.format(mCtx.getResources().getString(R.string.notification_title_update_policy), mCtx.getResources().getString(R.string.menu_current_city_show)))
                    .setContentText(mCtx.getResources().getString(R.string.notification_go_to_use_current_location))
                    .setContentIntent(PendingIntent.getActivity(mCtx, 0,
                            new Intent(mCtx, WeatherSettingsUseCurrentLocation.class),
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                    .build();

            notificationManager.notify(WEATHER_POLICY_NOTIFICATION_ID, notification);
        }
    }
}
