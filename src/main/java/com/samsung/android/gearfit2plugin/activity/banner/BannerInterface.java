package com.samsung.android.gearfit2plugin.activity.banner;

import com.samsung.android.gearfit2plugin.BasePresenter;
import com.samsung.android.gearfit2plugin.BaseView;

/**
 * Contract between the banner presenter and its view. The view is a BaseView typed on Presenter,
 * so the two sides reach each other only through the methods declared here.
 */
public interface BannerInterface {
    /**
     * Banner presenter interface.
     */
    interface Presenter extends BasePresenter {
        /**
         * Copies the banner view preferences from one position to another.
         *
         * @param from Source position.
         * @param to   Target position.
         */
        void copyBannerViewPref(int from, int to);

        /**
         * Clears the banner shared preferences.
         */
        void clearSharedPref();
    }

    /**
     * Banner view interface.
     */
    interface View extends BaseView<Presenter> {
        /**
         * UI for a network error.
         */
        void setViewNetworkErrorCase();

        /**
         * UI for the disabled state.
         */
        void setViewDisableCase();

        /**
         * Sets the adapter without a sync.
         */
        void setAdapterWithoutSync();

        /**
         * Sets the image received from the device.
         *
         * @param height         Height value sent with the image.
         * @param latestSyncTime Latest synchronization time.
         */
        void setImageFromDevice(int height, String latestSyncTime);

    }
}
