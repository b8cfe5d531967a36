/*
 * Turns activity events from the context sensor service into SmotionActivity.Info objects and
 * hands them to the registered change listener. For context type 25 it builds one Info from the
 * tracker's status, accuracy and timestamp and stores it as the activity's current info. It then
 * reports that Info with code 1 and updates the activity's state and change flags. For type 26 it
 * converts a batch of parallel arrays into an Info array reported with code 2. Any other type is
 * ignored.
 */
package com.samsung.android.sdk.motion;

import android.hardware.scontext.SContextActivityBatch;
import android.hardware.scontext.SContextActivityTracker;
import android.hardware.scontext.SContextEvent;
import android.hardware.scontext.SContextListener;

final class SmotionActivityContextListener implements SContextListener {
    private final SmotionActivity.ChangeListener listener;
    private SmotionActivity activity;

    SmotionActivityContextListener(SmotionActivity activity, SmotionActivity.ChangeListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public final void onSContextChanged(SContextEvent event) {
        if(event.scontext.getType() == 25) {
            SContextActivityTracker tracker = event.getActivityTrackerContext();

            int status;
            int accuracy;
            long timeStamp;
            status = tracker.getStatus();
            accuracy = tracker.getAccuracy();
            timeStamp = tracker.getTimeStamp();

            // Stored on the activity before the listener is called, so currentInfo already holds
            // this reading during the callback.
            this.activity.currentInfo = SmotionActivity.createInfo(this.activity, timeStamp, status, accuracy);
            SmotionActivity.Info[] infoArr = {this.activity.currentInfo};
            this.listener.onChanged(1, infoArr);
            // updateState is called only while isActive is false, but notifyChanged below runs on
            // every tracker event.
            if(!this.activity.isActive) {
                SmotionActivity.updateState(this.activity, true);
            }

            SmotionActivity.notifyChanged(this.activity, true);
        } else if(event.scontext.getType() == 26) {
            SContextActivityBatch batch = event.getActivityBatchContext();
            int[] status;
            int[] accuracy;
            long[] timestamp;
            status = batch.getStatus();
            accuracy = batch.getAccuracy();
            timestamp = batch.getTimeStamp();

            // Start at the first entry newer than the last known time; report all entries when none is newer
            int diff = 0;
            // Example: with lastTimeStamp 100 and timestamps {90, 100, 110, 120}, diff stops at 2
            // and only the last two entries are sent. If every timestamp is 100 or less, diff
            // reaches 4 and is reset to 0.
            while (diff < status.length && timestamp[diff] <= this.activity.lastTimeStamp) {
                ++diff;
            }
            if (diff >= status.length) {
                diff = 0;
            }

            int idx = 0;
            int size = status.length - diff;
            // An empty batch gives diff 0 and size 0, so the listener receives an empty array. The
            // accuracy and timestamp arrays must be at least as long as status.
            SmotionActivity.Info[] infos = new SmotionActivity.Info[size];
            while(idx < size) {
                infos[idx] = SmotionActivity.createInfo(this.activity, timestamp[idx + diff], status[idx + diff], accuracy[idx + diff]);
                ++idx;
            }

            this.listener.onChanged(2, infos);
        }
    }
}
