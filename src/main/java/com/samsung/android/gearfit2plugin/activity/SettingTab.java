/*
 * Contract between the settings tab screen and its presenter. The presenter exposes connection and
 * UPS queries and the watch-face loading flow, and the view draws status and progress for it.
 */
package com.samsung.android.gearfit2plugin.activity;

import android.content.Context;

import com.samsung.android.gearfit2plugin.BasePresenter;
import com.samsung.android.gearfit2plugin.BaseView;

public interface SettingTab {
    interface Presenter extends BasePresenter {

        boolean getConnectionStatus();

        boolean getUPSMode();

        int getConnectType();

        void startWFLoading();

        boolean isWFLoaded();

        void openSamsungApp();

        void prepare();

        void cleanup();
    }

    interface View extends BaseView<Presenter> {

        Context getViewContext();

        void showDisconnectedStatus();

        void showConnectedStatus();

        void showWFProgressDialog();

        /**
         * The presenter passes true when resources were already marked loaded, and false after a
         * clock-preview or icon broadcast.
         */
        void closeWFProgressDialog(boolean showToast);

        void onWFProgressUpdate(int progressVal, String string);

        void showConnectedUPSStatus();

        void closeWaitingProgress();
    }
}
