/*
 * Presenter for the info tab. The constructor binds it to the view, and connection queries are
 * delegated to a CommonConnectionStatus.Presenter. prepare subscribes to ConnectionManager and
 * registers a receiver on the view's Context; cleanup undoes both, so it must follow exactly one
 * prepare. start shows the current connection state, and later connect and disconnect events
 * update the view.
 */
package com.samsung.android.gearfit2plugin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.samsung.android.gearfit2plugin.ConnectionManager;
import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;

public class InfoPresenter implements InfoTab.Presenter {
    private static final String TAG = InfoPresenter.class.getSimpleName();

    private final CommonConnectionStatus.Presenter mConnectionPresenter;
    private final InfoTab.View mView;
    private final String mDeviceId;

    public InfoPresenter(CommonConnectionStatus.Presenter connectionPresenter, InfoTab.View view, String deviceId) {
        // A null view or connection presenter is only logged, not rejected. Later calls go through
        // these fields without checks.
        if (view == null) {
            Log.e(TAG, "view could not be null");
        }
        if (connectionPresenter == null) {
            Log.e(TAG, "connection Presenter could not be null");
        }

        mConnectionPresenter = connectionPresenter;
        mView = view;
        mDeviceId = deviceId;

        if (view != null) {
            view.setPresenter(this);
        }
    }

    @Override
    public void result(int requestCode, int resultCode) {
        Log.d(TAG, "result, requestCode ["+requestCode+"], resultCode ["+resultCode+"]");
    }

    @Override
    public void start() {
        Log.d(TAG, "start");

        // Reads the status from the connection presenter once; later changes arrive through
        // mConnectionEvents.
        if (getConnectionStatus()) {
            mView.showConnectedStatus();
        } else {
            mView.showDisconnectedStatus();
        }
    }

    @Override
    public int getConnectType() {
        return mConnectionPresenter.getConnectType();
    }

    @Override
    public void prepare() {
        Log.d(TAG, "prepare");

        ConnectionManager.getInstance().subscribe(mConnectionEvents);

        final IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.watchmanager.action.RESET_GEAR_RECONNECT");
        filter.addAction(GlobalConst.ACTION_WEARABLE_RESET_NEEDED);
        filter.addAction(GlobalConst.ACTION_SAP_CONNECTED);
        filter.addAction("com.samsung.android.watchmanager.ACTION_FULL_SYNC_NEEDED");

        // Only senders holding the unified host manager permission can deliver these actions.
        // Unregistering in cleanup without a matching registration throws
        // IllegalArgumentException.
        mView.getViewContext().registerReceiver(mReceiver, filter, GlobalConst.ACCESS_UNIFIED_HOST_MANAGER_PERM, null);
    }

    @Override
    public void cleanup() {
        Log.d(TAG, "cleanup");

        ConnectionManager.getInstance().unsubscribe(mConnectionEvents);
        mView.getViewContext().unregisterReceiver(mReceiver);
    }

    @Override
    public boolean getConnectionStatus() {
        return mConnectionPresenter.getConnectionStatus();
    }

    /**
     * Subscribed only for the regular events, not UPS events, and onReceived is ignored.
     */
    private ConnectionManager.IEvents mConnectionEvents = new ConnectionManager.IEvents() {
        @Override
        public void onConnected() {
            mView.showConnectedStatus();
        }

        @Override
        public void onDisconnected() {
            mView.showDisconnectedStatus();
        }

        @Override
        public void onReceived(Intent intent) {
        }
    };

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Of the four registered actions, only the full-sync action changes the view. The
            // reset action is ruled out first, and the other two fall through without effect.
            if (!GlobalConst.ACTION_WEARABLE_RESET_NEEDED.equals(intent.getAction())) {
                if ("com.samsung.android.watchmanager.ACTION_FULL_SYNC_NEEDED".equals(intent.getAction())) {
                    HostManagerInterface.getInstance().logging(TAG, "CM::Receive ACTION_FULL_SYNC_NEEDED.");
                    mView.showFullSyncStatus();
                }
            }
        }
    };
}
