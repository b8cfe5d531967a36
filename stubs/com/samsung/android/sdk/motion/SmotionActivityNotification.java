// Stand-in for the vendor motion SDK's activity-change notifier (no registry's package; the tree holds only its
// sensor listener, SmotionActivityNotificationListener).
package com.samsung.android.sdk.motion;

public class SmotionActivityNotification {

    static Info createInfo(SmotionActivityNotification notification, long timeStamp, int status, int accuracy) {
        Info info = new Info();
        info.timeStamp = timeStamp;
        info.status = status;
        info.accuracy = accuracy;
        return info;
    }

    public interface ChangeListener {
        void onChanged(Info info);
    }

    public static class Info {
        long timeStamp;
        int status;
        int accuracy;
    }
}
