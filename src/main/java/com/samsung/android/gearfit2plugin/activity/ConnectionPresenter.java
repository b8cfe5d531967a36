package com.samsung.android.gearfit2plugin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.samsung.android.gearfit2plugin.ConnectionManager;
import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.uhm.framework.BaseHostManagerInterface;

/**
 * Presenter of the connection status header, shared by the main screen's tabs. It binds the host
 * manager, starts the connection event hub once bound, connects and disconnects the watch, and
 * turns connection, UPS, reset, full sync and FOTA events into view updates.
 */
public class ConnectionPresenter implements CommonConnectionStatus.Presenter {
    private static final String TAG = "GearFit2Plugin::" + ConnectionPresenter.class.getSimpleName();

    private String mDeviceId;
    private CommonConnectionStatus.View mView;
    private boolean mUPSMode;

    public ConnectionPresenter(String deviceId) {
        mDeviceId = deviceId;
    }

    @Override
    public void init(CommonConnectionStatus.View view) {
        mView = view;
        view.setPresenter(this);
        // ConnectionManager keeps the last UPS state the watch reported; "2" is UPS on.
        mUPSMode = "2".equals(view.getViewContext().getSharedPreferences("bnr_hm_shared_preference", Context.MODE_PRIVATE)
                .getString("ups_mode_status_pref", null));
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    @Override
    public String getCurrentDeviceId() {
        return mDeviceId;
    }

    @Override
    public void start() {
        Log.d(TAG, "start");
        connectHostManager();
    }

    /**
     * Binds the host manager unless it is bound already; either way the view hears of the bound
     * host through establishedHMConnection. A new binding also starts the connection event hub.
     */
    @Override
    public void connectHostManager() {
        final HostManagerInterface hostManager = HostManagerInterface.getInstance();
        if (hostManager.IsAvailable()) {
            onHostManagerConnected();
            return;
        }
        hostManager.connectCallback = new BaseHostManagerInterface.OnConnectedCb() {
            @Override
            public void onConnected() {
                ConnectionManager.getInstance().init();
                onHostManagerConnected();
            }
        };
        hostManager.init(mView.getViewContext().getApplicationContext());
    }

    private void onHostManagerConnected() {
        Log.d(TAG, "onHostManagerConnected");
        boolean connected = HostManagerInterface.getInstance().isConnected(mDeviceId);
        ConnectionManager.getInstance().setConnectionStatus(connected);
        // A watch that connected before the host was bound is shown now; onResume could not.
        if (connected) {
            mView.showConnectedStatus();
        }
        mView.establishedHMConnection();
    }

    @Override
    public void disconnectHostManager() {
        Log.d(TAG, "disconnectHostManager");
        ConnectionManager.getInstance().destroy();
        HostManagerInterface.getInstance().connectCallback = null;
        HostManagerInterface.getInstance().disconnect(mView.getViewContext().getApplicationContext());
    }

    @Override
    public void prepare() {
        Log.d(TAG, "prepare");
        ConnectionManager.getInstance().subscribe(mConnectionEvents);
        ConnectionManager.getInstance().subscribeupslistener(mUPSEvents);

        IntentFilter filter = new IntentFilter();
        filter.addAction(GlobalConst.ACTION_WEARABLE_RESET_NEEDED);
        filter.addAction("com.samsung.android.watchmanager.ACTION_FULL_SYNC_NEEDED");
        filter.addAction("com.samsung.android.hostmanager.FOTA_UPDATE_IN_PROGRESS");
        mView.getViewContext().registerReceiver(mReceiver, filter,
                GlobalConst.ACCESS_UNIFIED_HOST_MANAGER_PERM, null);
    }

    @Override
    public void cleanup() {
        Log.d(TAG, "cleanup");
        ConnectionManager.getInstance().unsubscribe(mConnectionEvents);
        ConnectionManager.getInstance().unsubscribeupslistener(mUPSEvents);
        try {
            mView.getViewContext().unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "receiver was not registered");
        }
    }

    @Override
    public boolean getConnectionStatus() {
        return ConnectionManager.getInstance().getConnectionStatus();
    }

    /**
     * 1 is a Bluetooth connection, 2 a remote one, -1 when the host manager is not bound.
     */
    @Override
    public int getConnectType() {
        return HostManagerUtils.getConnectedType(mDeviceId);
    }

    @Override
    public boolean getUPSMode() {
        return mUPSMode;
    }

    @Override
    public void setUPSMode(boolean ups) {
        mUPSMode = ups;
    }

    @Override
    public void connect(int boolConnectionReq) {
        Log.d(TAG, "connect(" + boolConnectionReq + ") " + mDeviceId);
        ConnectionUtil.connectDevice(mDeviceId, mConnectResultHandler, mView.getViewContext(), null);
    }

    /**
     * After an auto switch the device id is already the new watch's; this connects it.
     */
    public void connectAutoSwitchDevice() {
        connect(-1);
    }

    @Override
    public void disconnect(int boolConnectionReq) {
        Log.d(TAG, "disconnect(" + boolConnectionReq + ") " + mDeviceId);
        ConnectionUtil.disconnectDevice(mDeviceId, null, mView.getViewContext());
    }

    /**
     * The user accepted the reset the watch asked for.
     */
    @Override
    public void resetGear() {
        HostManagerInterface.getInstance().sendJSONDataFromUHM(mDeviceId, GlobalConst.JSON_MESSAGE_REQUEST_WEARABLE_RESET_FROM_APPSIDE, null);
    }

    /**
     * Without the reset the watch cannot be used, so it is disconnected.
     */
    @Override
    public void cancelResetGear() {
        HostManagerInterface.getInstance().manageConnectionInfo(mDeviceId, 2);
    }

    /**
     * The view has opened the setup wizard, which connects the reset watch.
     */
    @Override
    public void connectAfterGearReset() {
        Log.d(TAG, "connectAfterGearReset");
        HostManagerInterface.getInstance().initConnType();
    }

    @Override
    public void cancelConnectAfterGearReset() {
        Log.d(TAG, "cancelConnectAfterGearReset");
        HostManagerInterface.getInstance().setIsFirstConnection(false);
        HostManagerInterface.getInstance().initConnType();
        HostManagerInterface.getInstance().manageConnectionInfo(mDeviceId, 2);
        mView.showDisconnectedStatus();
    }

    /**
     * Opens the watch model's online manual, or tells there is no network.
     */
    @Override
    public void startUserManual() {
        DeviceInfo deviceInfo = HostManagerInterface.getInstance().getWearableStatus(mDeviceId);
        if (deviceInfo == null) {
            return;
        }
        if (HostManagerUtils.getConnectivityStatus(mView.getViewContext())) {
            mView.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://www.samsung.com/m-manual/mod/" + deviceInfo.getModelNumber())));
        } else {
            mView.showNoNetworkDialog();
        }
    }

    @Override
    public void result(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "result, requestCode [" + requestCode + "], resultCode [" + resultCode + "]");
    }

    /**
     * 1 is a made connection; 0 (cancelled) and -1 (timed out) bring the connect button back.
     */
    private final Handler mConnectResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "connect result " + msg.what);
            if (msg.what == 1) {
                mView.showConnectedStatus();
            } else {
                mView.showDisconnectedStatus();
            }
        }
    };

    private final ConnectionManager.IEvents mConnectionEvents = new ConnectionManager.IEvents() {
        @Override
        public void onConnected() {
            mView.showConnectedStatus();
        }

        @Override
        public void onDisconnected() {
            mView.showDisconnectedStatus();
        }

        /**
         * The watch was reset while connected and asks to be set up again.
         */
        @Override
        public void onReceived(Intent intent) {
            mView.showFirstConnectionPopup();
        }
    };

    private final ConnectionManager.IUPSEvents mUPSEvents = new ConnectionManager.IUPSEvents() {
        @Override
        public void onStateCanged(boolean UPSMode) {
            setUPSMode(UPSMode);
            mView.showConnectedStatus();
        }
    };

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "onReceive " + action);
            if (GlobalConst.ACTION_WEARABLE_RESET_NEEDED.equals(action)) {
                mView.showGearResetPopup();
            } else if ("com.samsung.android.watchmanager.ACTION_FULL_SYNC_NEEDED".equals(action)) {
                mView.showFullSyncStatus();
            } else if ("com.samsung.android.hostmanager.FOTA_UPDATE_IN_PROGRESS".equals(action)) {
                mView.showFotaProgressDialog();
            }
        }
    };
}
