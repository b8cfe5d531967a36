/*
 * Declares the view-presenter contract for the battery status screen: the presenter supplies
 * battery, connection-type and UPS data, and the view reacts to connection changes and draws the
 * battery icon.
 */
package com.samsung.android.gearfit2plugin.activity;

import com.samsung.android.gearfit2plugin.BasePresenter;
import com.samsung.android.gearfit2plugin.BaseView;

public interface BatteryStatus {
    interface View extends BaseView<Presenter> {

        public void deviceConnected();

        public void deviceDisconnected();

        public void refreshBatteryStatus();

        /**
         * BatteryStatusPresenter passes the parsed charging extra here, using 0 when that extra is
         * absent.
         */
        public void setBatteryIconImage(int batteryLevel, int isCharging);

        public void showConnectedUPSStatus();
    }

    interface Presenter extends BasePresenter {
        public void onDestroy();

        public int getConnectType();

        public void getBatteryStatus();

        public boolean getUPSMode();
    }
}
