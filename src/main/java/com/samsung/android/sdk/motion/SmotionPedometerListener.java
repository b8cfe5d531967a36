/*
 * Converts pedometer events from the context sensor service into SmotionPedometer.Info snapshots.
 * For context type 2 it copies distance, calorie and speed, fills the cumulative step counts by
 * slot index, and remaps the sensor's step status into the SDK's values. It then does four things
 * in order: stores the snapshot as the pedometer's current info, updates its state, calls the
 * change listener, and marks the pedometer as changed. Other event types are ignored.
 */
package com.samsung.android.sdk.motion;

import android.hardware.scontext.SContextEvent;
import android.hardware.scontext.SContextListener;
import android.hardware.scontext.SContextPedometer;

final class SmotionPedometerListener implements SContextListener {
    private final SmotionPedometer.ChangeListener listener;
    private SmotionPedometer pedometer;

    SmotionPedometerListener(SmotionPedometer pedometer, SmotionPedometer.ChangeListener listener) {
        this.pedometer = pedometer;
        this.listener = listener;
    }

    public final void onSContextChanged(SContextEvent event) {
        if(event.scontext.getType() == 2) {
            SmotionPedometer.Info info = new SmotionPedometer.Info();

            // The timestamp is the local monotonic clock, taken before the sensor data is read,
            // not a time carried by the event.
            long nano = System.nanoTime();
            // This local shadows the pedometer field, which is why the field is reached through
            // this.pedometer further down.
            SContextPedometer pedometer = event.getPedometerContext();

            info.timeStamp = nano;
            info.cumulativeDistance = pedometer.getCumulativeDistance();
            info.cumulativeCalorie = pedometer.getCumulativeCalorie();
            info.speed = pedometer.getSpeed();
            // Slots as paired below: 0 total, 1 walk up, 2 walk down, 3 walk, 4 run up, 5 run
            // down, 6 run.
            SmotionPedometer.Info.setStepCount(info, 0, pedometer.getCumulativeTotalStepCount());
            SmotionPedometer.Info.setStepCount(info, 5, pedometer.getCumulativeRunDownStepCount());
            SmotionPedometer.Info.setStepCount(info, 4, pedometer.getCumulativeRunUpStepCount());
            SmotionPedometer.Info.setStepCount(info, 6, pedometer.getCumulativeRunStepCount());
            SmotionPedometer.Info.setStepCount(info, 2, pedometer.getCumulativeWalkDownStepCount());
            SmotionPedometer.Info.setStepCount(info, 1, pedometer.getCumulativeWalkUpStepCount());
            SmotionPedometer.Info.setStepCount(info, 3, pedometer.getCumulativeWalkStepCount());
            // Map the sensor's step status to the SDK's status values
            int status;
            // Example: sensor status 4 becomes 6, 6 becomes 1, and 9 becomes 5. Statuses 0 and 3
            // keep their value. Both -1 and any unlisted value, such as 5, give -1.
            switch (pedometer.getStepStatus()) {
                case 0:
                    status = 0;
                    break;
                case 3:
                    status = 3;
                    break;
                case 4:
                    status = 6;
                    break;
                case 6:
                    status = 1;
                    break;
                case 7:
                    status = 2;
                    break;
                case 8:
                    status = 4;
                    break;
                case 9:
                    status = 5;
                    break;
                case -1:
                default:
                    status = -1;
            }
            info.stepStatus = status;
            // currentInfo is set before the listener runs, and updateState is called with true on
            // every pedometer event.
            this.pedometer.currentInfo = info;
            SmotionPedometer.updateState(this.pedometer, true);
            listener.onChanged(info);
            SmotionPedometer.notifyChanged(this.pedometer, true);
        }
    }
}
