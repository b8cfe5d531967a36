/*
 * Declares the view-presenter contract for the connection status screen. The presenter handles
 * host-manager connection and disconnection, gear reset and reconnection, activity results, UPS
 * mode and connect or disconnect requests. The view shows connection, sync and update states and
 * dialogs, launches activities, and exposes its window and context to the presenter.
 */
package com.samsung.android.gearfit2plugin.activity;

import android.content.Context;
import android.content.Intent;
import android.view.Window;

import com.samsung.android.gearfit2plugin.BasePresenter;
import com.samsung.android.gearfit2plugin.BaseView;

public interface CommonConnectionStatus {
    interface View extends BaseView<Presenter> {

        public void startActivityForResult(Intent intent, int requesetCode);

        public void showNoNetworkDialog();

        public void showFirstConnectionPopup();

        public void showGearResetPopup();

        public void showDisconnectedStatus();

        public void showConnectedStatus();

        public void showFullSyncStatus();

        public void showFotaProgressDialog();

        public void establishedHMConnection();

        public void startActivity(Intent intent);

        public void restartActivity(String deviceId);

        public Window getViewWindow();

        public Context getViewContext();
    }

    interface Presenter extends BasePresenter {

        public void startUserManual();

        public void prepare();

        public String getCurrentDeviceId();

        public boolean getConnectionStatus();

        public void connectHostManager();

        public void cancelResetGear();

        public void resetGear();

        public void cancelConnectAfterGearReset();

        public void connectAfterGearReset();

        public void disconnectHostManager();

        public void cleanup();

        public void init(CommonConnectionStatus.View view);

        /**
         * Takes the same three arguments as Activity.onActivityResult, so the view can pass its
         * results straight through.
         */
        public void result(int requestCode, int resultCode, Intent data);

        public int getConnectType();

        public boolean getUPSMode();

        public void setUPSMode(boolean ups);

        public void connect(int boolConnectionReq);

        public void disconnect(int boolConnectionReq);
    }
}
