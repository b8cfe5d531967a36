package com.samsung.android.gearfit2plugin.activity;

import com.samsung.android.gearfit2plugin.BasePresenter;
import com.samsung.android.gearfit2plugin.BaseView;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface PpmtStatus {

    /**
     * Implemented by the view; one callback for each connection change of the device.
     */
    interface View extends BaseView<Presenter> {

        void deviceConnected();
        void deviceDisconnected();
    }

    /**
     * Adds onDestroy to the base presenter contract.
     */
    interface Presenter extends BasePresenter {
        void onDestroy();
    }
}
