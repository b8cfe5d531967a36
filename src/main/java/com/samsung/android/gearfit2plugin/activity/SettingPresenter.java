/*
 * Presenter for the settings tab: it mirrors the connection and UPS state held by a shared
 * connection presenter into the view, and it tracks whether watch-face resources have been loaded.
 * prepare() registers a connection listener, a UPS listener, a message handler and a broadcast
 * receiver, and cleanup() undoes each of them, so the two calls must be paired. startWFLoading()
 * reads a stored marker and either asks the wearable for resources or closes the progress dialog
 * at once. The receiver later sets isFileLoaded from success or failure broadcasts, and
 * isWFLoaded() reads that field.
 */
package com.samsung.android.gearfit2plugin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.samsung.android.gearfit2plugin.ConnectionManager;
import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.gearfit2plugin.pm.GalaxyApps;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;

public class SettingPresenter implements SettingTab.Presenter {
    private static final String TAG = SettingPresenter.class.getSimpleName();
    /**
     * These are the only two values assigned to isFileLoaded; isWFLoaded compares them
     * case-sensitively.
     */
    private static final String STATE_FT_SUCCESS = "success";
    private static final String STATE_FT_FAILED = "failure";

    private final SettingTab.View mView;
    private final String mDeviceId;
    private final CommonConnectionStatus.Presenter mConnectionPresenter;
    /**
     * This is null until startWFLoading runs or a clock-preview broadcast arrives, so isWFLoaded
     * returns false before either happens.
     */
    private String isFileLoaded;

    /**
     * Null arguments are only logged, not rejected; the view receives this presenter only when it
     * is non-null.
     */
    public SettingPresenter(CommonConnectionStatus.Presenter connectionPresenter, SettingTab.View view, String deviceId) {
        if (view == null) {
            Log.e(TAG, "view could not be null");
        }
        if(connectionPresenter == null){
            Log.e(TAG, "connection Presenter could not be null");
        }
        mConnectionPresenter = connectionPresenter;
        mView = view;
        mDeviceId = deviceId;
        if(mView != null){
            mView.setPresenter(this);
        }
    }

    @Override
    public void start() {
        Log.d(TAG, "start");
        if (getConnectionStatus()) {
            Log.d(TAG, "showConnectedStatus");
            mView.showConnectedStatus();
        } else {
            Log.d(TAG, "showDisconnectedStatus");
            mView.showDisconnectedStatus();
        }
    }

    @Override
    public boolean getConnectionStatus() {
        return mConnectionPresenter.getConnectionStatus();
    }

    @Override
    public boolean getUPSMode() {
        return mConnectionPresenter.getUPSMode();
    }

    @Override
    public int getConnectType() {
        return mConnectionPresenter.getConnectType();
    }

    @Override
    public void startWFLoading() {
        String deviceType = HostManagerUtils.getDeviceType(mDeviceId);
        String loadedFileVersion = HostManagerInterface.getInstance().getPreferenceWithFilename(mDeviceId, GlobalConst.WATCH_FACE_PREF, deviceType + "_isFileLoaded");
        isFileLoaded = (loadedFileVersion == null || loadedFileVersion.isEmpty()) ? STATE_FT_FAILED : STATE_FT_SUCCESS;
        Log.d(TAG, "isFileLoaded " + isFileLoaded + " loadedFileVersion " + loadedFileVersion);
        if (isFileLoaded == null || STATE_FT_FAILED.equalsIgnoreCase(isFileLoaded) || TextUtils.isEmpty(isFileLoaded)) {
            Log.d(TAG, "isFileLoaded " + isFileLoaded + "Sending watch req to gear");
            // The request carries no payload. Its result arrives later as a broadcast handled by
            // mWatchFaceBroadcastReceiver, and progress arrives as handler messages.
            HostManagerInterface.getInstance().sendJSONDataFromApp(mDeviceId, GlobalConst.JSON_MESSAGE_SEND_REQUEST_WATCHFACE_RESOURCE_FROM_APPSIDE, null);
            mView.showWFProgressDialog();
        }else{
            mView.closeWFProgressDialog(true);
        }
    }

    @Override
    public boolean isWFLoaded() {
        return STATE_FT_SUCCESS.equals(isFileLoaded);
    }

    @Override
    public void openSamsungApp() {
        new GalaxyApps(mView.getViewContext(), 5);
    }

    @Override
    public void prepare() {
        Log.d(TAG, "prepare");
        ConnectionManager.getInstance().subscribe(mConnectionEvents);
        ConnectionManager.getInstance().subscribeupslistener(mUPSEvents);
        HostManagerInterface.getInstance().setMainActivitySetupListener(mMainActivityHandler);

        IntentFilter filter = new IntentFilter();
        filter.addAction("JSON_MESSAGE_RECEIVE_CLOCK_PREVIEW__FROM_WEARABLE");
        filter.addAction("JSON_MESSAGE_RECEIVE_CLOCK_PREVIEW__FROM_WEARABLE_FAILED");
        filter.addAction("MGR_APPS_ICON_RES");
        // Only senders holding this permission can deliver these actions. The null scheduler runs
        // onReceive on the main thread.
        mView.getViewContext().registerReceiver(mWatchFaceBroadcastReceiver, filter, "com.samsung.accessory.permission.ACCESSORY_FRAMEWORK", null);
    }

    @Override
    public void cleanup() {
        Log.d(TAG, "cleanup");
        ConnectionManager.getInstance().unsubscribe(mConnectionEvents);
        ConnectionManager.getInstance().unsubscribeupslistener(mUPSEvents);
        HostManagerInterface.getInstance().setMainActivitySetupListener(null);
        // unregisterReceiver throws when the receiver is not registered, which also covers cleanup
        // running without an earlier prepare.
        try {
            if (mWatchFaceBroadcastReceiver != null) {
                mView.getViewContext().unregisterReceiver(mWatchFaceBroadcastReceiver);
            }
        } catch (Exception e) {
            //ignore exception if already unregistered.
        }
    }

    /**
     * Connect and disconnect events only redraw the status; onReceived deliberately does nothing.
     */
    private ConnectionManager.IEvents mConnectionEvents = new ConnectionManager.IEvents() {
        @Override
        public void onConnected() {
            Log.d(TAG, "onConnected showConnectedStatus");
            mView.showConnectedStatus();
        }

        @Override
        public void onDisconnected() {
            Log.d(TAG, "onDisconnected showDisconnectedStatus");
            mView.showDisconnectedStatus();
        }

        @Override
        public void onReceived(Intent data) {

        }
    };

    private ConnectionManager.IUPSEvents mUPSEvents = new ConnectionManager.IUPSEvents() {
        @Override
        public void onStateCanged(boolean UPSMode) {
            // The new mode is stored in the shared presenter before the view redraws, so
            // getUPSMode already returns it during showConnectedUPSStatus.
            mConnectionPresenter.setUPSMode(UPSMode);
            mView.showConnectedUPSStatus();
        }
    };

    private BroadcastReceiver mWatchFaceBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Whichever of the three actions arrives, closeWFProgressDialog(false) runs
            // afterwards, including for the icon response.
            String action = intent.getAction();
            if (action.equalsIgnoreCase("JSON_MESSAGE_RECEIVE_CLOCK_PREVIEW__FROM_WEARABLE")) {
                Log.i(TAG, "broadcastMessage:  JSON_MESSAGE_RECEIVE_CLOCK_PREVIEW__FROM_WEARABLE");
                isFileLoaded = STATE_FT_SUCCESS;
            } else if (action.equalsIgnoreCase("JSON_MESSAGE_RECEIVE_CLOCK_PREVIEW__FROM_WEARABLE_FAILED")) {
                Log.i(TAG, "broadcastMessage:  JSON_MESSAGE_RECEIVE_CLOCK_PREVIEW__FROM_WEARABLE_FAILED");
                isFileLoaded = STATE_FT_FAILED;
            } else if (action.equalsIgnoreCase("MGR_APPS_ICON_RES")) {
                Log.i(TAG, "broadcastMessage : MGR_APPS_ICON_RES intent");
                // The toast appears only in debuggable builds; closeWaitingProgress runs either
                // way.
                if (Utilities.DEBUGGABLE()) {
                    Toast.makeText(mView.getViewContext(), "broadcastMessage : MGR_APPS_ICON_RES intent", Toast.LENGTH_LONG).show();
                }
                mView.closeWaitingProgress();
            }
            mView.closeWFProgressDialog(false);
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this presenter.
     * Message codes other than the two cases below only reach super.handleMessage.
     */
    private final Handler mMainActivityHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "mMainActivityHandler ..");
            switch (msg.what) {
                case GlobalConst.JSON_MESSAGE_CHANGE_UPS_STATE_FROM_WEARABLE:
                    Log.d(TAG, "JSON_MESSAGE_CHANGE_UPS_STATE_FROM_WEARABLE");
                    break;
                case GlobalConst.JSON_MESSAGE_WATCH_FACE_PROGESS_UPDATE_FROM_WEARABLE:
                    Bundle bundle = msg.getData();
                    // getInt returns 0 when the bundle lacks "progress_value". The view gets the
                    // value with a null string.
                    int progressValue = bundle.getInt("progress_value");
                    Log.d(TAG, "JSON_MESSAGE_WATCH_FACE_PROGESS_UPDATE_FROM_WEARABLE - progress_value: " + progressValue);
                    mView.onWFProgressUpdate(progressValue, null);
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
