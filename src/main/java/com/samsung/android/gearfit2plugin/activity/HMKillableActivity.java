package com.samsung.android.gearfit2plugin.activity;

import android.os.Bundle;

import com.samsung.android.uhm.framework.ui.base.BaseActivity;

/**
 * A plug-in base activity that ActivityStackManager can finish with the others. When it did so
 * for the user, the activity counts as finished by the user, so BaseActivity ends the plug-in
 * process on destroy.
 */
public abstract class HMKillableActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStackManager.getInstance().pushActivityStack(this);
    }

    @Override
    protected void onDestroy() {
        ActivityStackManager.getInstance().popActivityStack(this);
        super.onDestroy();
    }

    @Override
    protected boolean getFinishByUser() {
        return super.getFinishByUser() || ActivityStackManager.getInstance().isFinishedByUser();
    }
}
