/*
 * Shows an alert dialog in one activity for each of five local broadcast actions. Each dialog is
 * an AlertDialogFragment built from the intent's extras and tagged with the action, and the tag
 * decides whether a dialog for that action is already open. The receiver has to be added as
 * lifecycle callbacks to an activity that forwards its steps, as BaseActivity does. It registers
 * when told the activity was created and unregisters when told it was destroyed, and ignores the
 * other steps.
 */
package com.samsung.accessory.goproviders.samusictransfer;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.samsung.accessory.goproviders.samusictransfer.dialog.AlertDialogFragment;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.iLog;

public class GearMessageReceiver extends BroadcastReceiver implements ActivityLifeCycleCallbacks {
    private static final String TAG = GearMessageReceiver.class.getSimpleName();

    /**
     * Its fragment manager hosts every dialog, and it is held for as long as the receiver lives.
     */
    private final Activity mActivity;

    public GearMessageReceiver(Activity activity) {
        mActivity = activity;
    }

    /**
     * Each action string also serves as the tag of the dialog fragment it adds.
     */
    private static final IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.samsung.accessory.goproviders.samusictransfer.action_show_low_memory_auto_dialog");
        filter.addAction("com.samsung.accessory.goproviders.samusictransfer.action_show_low_memory_manual_dialog");
        filter.addAction("com.samsung.accessory.goproviders.samusictransfer.action_show_failed_dialog");
        filter.addAction("com.samsung.accessory.goproviders.samusictransfer.action_duplicate_track_dialog");
        filter.addAction("com.samsung.accessory.goproviders.samusictransfer.action_auto_transfer_dialog");
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        FragmentManager fm = mActivity.getFragmentManager();
        String action = intent.getAction();
        iLog.d(TAG, "onReceive action: " + action);
        // A null action is ignored. Other actions show at most one dialog each, except the
        // duplicate-track dialog, which is shown for every broadcast even if one is already open.
        // Added allowing state loss, so one that comes while the screen is stopped shows when it
        // is back.
        if (action != null
                && (fm.findFragmentByTag(action) == null || action
                        .equals("com.samsung.accessory.goproviders.samusictransfer.action_duplicate_track_dialog"))) {
            // For example, two failed-transfer broadcasts in a row give one dialog while the first
            // is still attached, but two duplicate-track broadcasts give two.
            fm.beginTransaction().add(AlertDialogFragment.newInstance(intent.getExtras()), action)
                .commitAllowingStateLoss();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        iLog.d(TAG, "onActivityCreated");
        // The application context's LocalBroadcastManager is used here and in onActivityDestroyed,
        // so the unregister matches this registration.
        LocalBroadcastManager.getInstance(activity.getApplicationContext())
                .registerReceiver(this, getIntentFilter());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        iLog.d(TAG, "onActivityDestroyed");
        LocalBroadcastManager.getInstance(activity.getApplicationContext())
                .unregisterReceiver(this);
    }

    //@formatter:off
    @Override public void onActivityPaused(Activity activity) {}

    /**
     * Pause, resume, start, stop and save need no work; the receiver stays registered through them
     * until the activity is destroyed.
     */
    @Override public void onActivityResumed(Activity activity) {}

    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override public void onActivityStarted(Activity activity) {}

    @Override public void onActivityStopped(Activity activity) {}
    //@formatter:on
}
