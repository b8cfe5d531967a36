/*
 * Implements the presenter contract with a constructor and lifecycle methods that take no action.
 */
package com.samsung.android.gearfit2plugin.activity;

import android.content.Context;

public class PpmtPresenter implements PpmtStatus.Presenter{

    public PpmtPresenter(PpmtStatus.View statusView, Context mContext) {
    }

    @Override
    public void start() {

    }

    @Override
    public void onDestroy() {

    }
}
