/*
 * Contract between the info tab's view and presenter: the view supplies a Context and three status
 * displays, and the presenter offers paired prepare and cleanup calls plus connection queries.
 */
package com.samsung.android.gearfit2plugin.activity;

import android.content.Context;

import com.samsung.android.gearfit2plugin.BasePresenter;
import com.samsung.android.gearfit2plugin.BaseView;

public interface InfoTab {
    interface View extends BaseView<Presenter> {
        Context getViewContext();

        void showConnectedStatus();
        void showDisconnectedStatus();
        void showFullSyncStatus();
    }

    interface Presenter extends BasePresenter {
        void result(int requestCode, int resultCode);

        void prepare();
        void cleanup();

        int getConnectType();
        boolean getConnectionStatus();
    }
}
