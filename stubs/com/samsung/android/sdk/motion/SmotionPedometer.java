// Stand-in for the vendor motion SDK's pedometer (no registry's package; the tree holds only its sensor listener,
// SmotionPedometerListener). It keeps the latest reading that the listener hands it and whether it is active.
package com.samsung.android.sdk.motion;

public class SmotionPedometer {
    Info currentInfo;
    boolean isActive;
    boolean isChanged;

    static void updateState(SmotionPedometer pedometer, boolean active) {
        pedometer.isActive = active;
    }

    static void notifyChanged(SmotionPedometer pedometer, boolean changed) {
        pedometer.isChanged = changed;
    }

    public interface ChangeListener {
        void onChanged(Info info);
    }

    /** One pedometer reading; the step counts sit in slots 0 to 6 as the listener fills them. */
    public static class Info {
        long timeStamp;
        double cumulativeDistance;
        double cumulativeCalorie;
        double speed;
        int stepStatus;
        final long[] stepCount = new long[7];

        static void setStepCount(Info info, int slot, long count) {
            info.stepCount[slot] = count;
        }
    }
}
