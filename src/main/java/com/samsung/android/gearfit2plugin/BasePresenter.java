package com.samsung.android.gearfit2plugin;

/**
 * Presenter contract: `start()` begins the presenter's work.
 */
public interface BasePresenter {
    void start();
}
