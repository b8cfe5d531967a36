package com.samsung.accessory.saweather.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.samsung.accessory.saweather.common.SAWeather_Util;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.weather.common.base.utils.SLog;

import org.json.JSONObject;

/**
 * Opens the weather connection to the watch when the provider has something to send and none is
 * open: the weather agent looks for the watch and connects (extras isError: send the error state;
 * DaemonType: the weather source). Outside this package it stands for the connection manager.
 */
public class SAWeather_BackService extends Service {

    private static SAWeather_BackService sService;

    @Override
    public void onCreate() {
        super.onCreate();
        sService = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final boolean isError = intent != null && intent.getBooleanExtra("isError", false);
        final String daemonType = intent != null ? intent.getStringExtra("DaemonType") : null;
        SAAgentV2.requestAgent(getApplicationContext(), SAWeather_Service.class.getName(), new SAAgentV2.RequestAgentCallback() {
            @Override
            public void onAgentAvailable(SAAgentV2 agent) {
                ((SAWeather_Service) agent).findPeers(false, isError, daemonType);
            }

            @Override
            public void onError(int errorCode, String message) {
                SLog.e("", "requestAgent] " + errorCode + " " + message);
                SAWeather_Util.setIsRunningSAP(false);
                SAWeather_BackService.this.stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (sService == this) {
            sService = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void sendToConsumer(JSONObject weatherData) {
        SAWeather_ConnectionManager.sendToConsumer(weatherData);
    }

    public static void closeConnection() {
        SAWeather_ConnectionManager.closeConnection();
    }

    public static void cancelTimer() {
        SAWeather_ConnectionManager.cancelTimer();
    }

    public static void stopBackendService() {
        if (sService != null) {
            sService.stopSelf();
        }
    }
}
