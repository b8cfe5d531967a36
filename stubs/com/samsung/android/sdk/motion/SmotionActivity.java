// Stand-in for the vendor motion SDK's activity tracker (no registry's package; the tree holds only its sensor
// listener, SmotionActivityContextListener). It keeps the latest reading, the time of the newest one made, and
// whether it is active.
package com.samsung.android.sdk.motion;

public class SmotionActivity {
    Info currentInfo;
    boolean isActive;
    boolean isChanged;
    long lastTimeStamp;

    static Info createInfo(SmotionActivity activity, long timeStamp, int status, int accuracy) {
        Info info = new Info();
        info.timeStamp = timeStamp;
        info.status = status;
        info.accuracy = accuracy;
        activity.lastTimeStamp = Math.max(activity.lastTimeStamp, timeStamp);
        return info;
    }

    static void updateState(SmotionActivity activity, boolean active) {
        activity.isActive = active;
    }

    static void notifyChanged(SmotionActivity activity, boolean changed) {
        activity.isChanged = changed;
    }

    public interface ChangeListener {
        void onChanged(int mode, Info[] infos);
    }

    public static class Info {
        long timeStamp;
        int status;
        int accuracy;
    }
}
