/*
 * Tracks whether an update is available for this app or for the package given by
 * HostManagerApplication.getTuhmPackageName, and passes changes on to registered listeners. init
 * seeds the flag from an intent and, on Samsung devices, registers a receiver for the
 * UPDATE_AVAILABLE broadcast. Each broadcast recomputes the flag through setGMUpdateExist and then
 * calls onChanged, which forwards the value to every subscriber in subscription order. destroy
 * unregisters the receiver. The flag can be read at any time through isExistGMUpdate.
 */
package com.samsung.android.gearfit2plugin.activity.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.samsung.android.gearfit2plugin.HostManagerApplication;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.hostmanager.utils.CommonUtils;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class ApplicationUpdateSubscriber implements IApplicationUpdateListener {
    private static final String TAG = ApplicationUpdateSubscriber.class.getSimpleName();

    /**
     * This stays null until the first subscribe call. It holds no duplicates, because subscribe
     * checks contains first.
     */
    private List<IApplicationUpdateListener> mListeners;

    /**
     * The flag changes only when an intent carries the "updateAvailableForApps" extra. An intent
     * without that extra, or a null intent, leaves the last value unchanged.
     */
    private boolean existGMUpdate = false;

    private static class Holder {
        private static ApplicationUpdateSubscriber instance = new ApplicationUpdateSubscriber();
    }

    public static ApplicationUpdateSubscriber getInstance() {
        return Holder.instance;
    }

    private ApplicationUpdateSubscriber() {
    }

    /**
     * A null listener is ignored, and so is a listener that is already present according to
     * equals.
     */
    public void subscribe(IApplicationUpdateListener listener) {
        Log.d(TAG, "subscribe [" + listener + "]");
        if (mListeners == null) {
            mListeners = new LinkedList<>();
        }

        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
            Log.d(TAG, "subscribed !");
        }

    }

    /**
     * Before the first subscribe the list does not exist yet, so this call is a no-op.
     */
    public void unsubscribe(IApplicationUpdateListener listener) {
        Log.d(TAG, "unsubscribe [" + listener + "]");
        if (mListeners == null) {
            return;
        }

        if (listener != null) {
            mListeners.remove(listener);
            Log.d(TAG, "unsubscribed !");
        }
    }

    @Override
    public void onChanged(boolean updateMode) {
        Log.d(TAG, "onChanged [" + updateMode + "]");
        if (mListeners != null) {
            for (IApplicationUpdateListener listener : mListeners) {
                listener.onChanged(updateMode);
            }
        }
    }

    /**
     * onChanged fires on every broadcast, even one without the extra. In that case listeners
     * receive the previous flag value.
     */
    private final BroadcastReceiver mApplicationUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "mApplicationUpdateReceiver :: onReceive");
            setGMUpdateExist(intent);
            ApplicationUpdateSubscriber.getInstance().onChanged(existGMUpdate);
        }
    };

    /**
     * The receiver is only registered on Samsung devices, and only senders holding
     * GlobalConst.ACCESS_UNIFIED_HOST_MANAGER_PERM can reach it. The flag is seeded from the
     * intent on every device, but listeners are not notified here.
     */
    public void init(Context context, Intent intent) {
        Log.d(TAG, "init");

        if (CommonUtils.isSamsungDevice()) {
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.samsung.uhm.action.UPDATE_AVAILABLE");

            context.registerReceiver(mApplicationUpdateReceiver, intentFilter,
                    GlobalConst.ACCESS_UNIFIED_HOST_MANAGER_PERM, null);
        } else {
            Log.d(TAG, "init, not neary");
        }
        setGMUpdateExist(intent);
    }

    /**
     * unregisterReceiver throws IllegalArgumentException when the receiver was never registered.
     * Such exceptions are swallowed so that destroy can be called without a matching init.
     */
    public void destroy(Context context) {
        Log.d(TAG, "destroy");

        if (CommonUtils.isSamsungDevice()) {
            try {
                context.unregisterReceiver(mApplicationUpdateReceiver);
            } catch (Exception e) {
            }
        }
    }

    public boolean isExistGMUpdate() {
        Log.d(TAG, "isExistGMUpdate [" + existGMUpdate + "]");
        return existGMUpdate;
    }

    /**
     * When the extra is present, the flag is first reset to false and then set to true on the
     * first entry that matches this app's package or the getTuhmPackageName package, ignoring
     * case. For example, ["x.y", own package] gives true, while an empty or null array gives
     * false.
     */
    public void setGMUpdateExist(Intent intent) {
        Log.e(TAG, "setGMUpdateExist, intent [" + intent + "]");
        if (intent != null) {
            if (intent.hasExtra("updateAvailableForApps")) {
                existGMUpdate = false;
                String[] updateApps = intent.getStringArrayExtra("updateAvailableForApps");
                if (updateApps != null) {
                    for (String updateApp : updateApps) {
                        if (updateApp.equalsIgnoreCase(HostManagerApplication
                                .getAppContext().getPackageName()) || updateApp.equalsIgnoreCase(
                                HostManagerApplication.getTuhmPackageName())) {
                            existGMUpdate = true;
                            break;
                        }
                    }
                }

                Log.d(TAG, "setGMUpdateExist, existGMUpdate [" + existGMUpdate + "]"
                        + ", updateApps [" + Arrays.toString(updateApps) + "]");

            } else {
                Log.e(TAG, "setGMUpdateExist, there is no Extra related GM update");
            }
        }
    }
}
