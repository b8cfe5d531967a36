package com.samsung.accessory.saproviders;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.samsung.accessory.saproviders.saemail.backend.SAEmailNotiLogs;
import com.samsung.accessory.saproviders.samessage.SATelephonyPermission;
import com.samsung.accessory.saproviders.samessage.sync.SASapNotificationCheckManager;
import com.samsung.accessory.saproviders.samessage.sync.SASapServiceManager;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.cover.Scover;
import com.samsung.android.sdk.cover.ScoverManager;
import com.samsung.android.sdk.cover.ScoverState;

/**
 * The providers' part of the application, started from the main process. It keeps the Application for the
 * message part, follows the phone's cover, keeps the write-SMS permission of the plug-in, starts the message
 * agent with its link to the host manager and starts the email agent. Alarms reach their agent through
 * SAAlarmEventsBroadcastReceiver.
 */
public class SAProvidersApp {
    private static final String TAG = "SAProvidersApp";
    private static final String EMAIL_AGENT = "com.samsung.accessory.saproviders.saemail.backend.SAEmailProviderImpl";

    private static Application sApplication;
    private static boolean sCoverOpened = true;
    private static SAAgentV2 sEmailAgent;

    public static void init(Application application) {
        sApplication = application;
        initCover(application);

        SATelephonyPermission permission = SATelephonyPermission.getInstance(application);
        permission.setObserver(new Handler());
        permission.startOperationModeMonitor(application);

        SASapServiceManager.getInstance().doBindServiceToAccessoryService();
        SASapNotificationCheckManager.getInstance().doBindService();

        // As in SAEmailConnectionBroadcastReceiver: the email agent runs only where SAEmailNotiLogs.DEBUG holds.
        if (SAEmailNotiLogs.DEBUG) {
            SAAgentV2.requestAgent(application, EMAIL_AGENT, new SAAgentV2.RequestAgentCallback() {
                @Override
                public void onAgentAvailable(SAAgentV2 agent) {
                    sEmailAgent = agent;
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "email agent not started: " + errorCode + " " + message);
                }
            });
        }
    }

    public static void terminate(Application application) {
        SASapNotificationCheckManager.getInstance().doUnbindService();
        if (sEmailAgent != null) {
            sEmailAgent.releaseAgent();
            sEmailAgent = null;
        }
    }

    public static Application getApplication() {
        return sApplication;
    }

    public static Context getContext() {
        return sApplication;
    }

    /** Whether the phone's cover is open; true on a phone without a cover. */
    public static boolean isCoverOpened() {
        return sCoverOpened;
    }

    /** The cover SDK reports every kind of cover, so an old-style cover is the same cover. */
    public static boolean isOldCoverOpened() {
        return sCoverOpened;
    }

    private static void initCover(Context context) {
        try {
            new Scover().initialize(context);
        } catch (Exception e) {
            Log.d(TAG, "no cover on this phone: " + e.getMessage());
            return;
        }
        ScoverManager coverManager = new ScoverManager(context);
        ScoverState state = coverManager.getCoverState();
        if (state != null) {
            sCoverOpened = state.getSwitchState();
        }
        coverManager.registerListener(new ScoverManager.ScoverStateListener() {
            @Override
            public void onCoverStateChanged(ScoverState state) {
                sCoverOpened = state.getSwitchState();
            }
        });
    }
}
