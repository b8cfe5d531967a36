package com.samsung.android.app.watchmanager.plugin.libfactory.activitymanager;

import android.app.ActivityManager;

/**
 * Removes one of this app's tasks from the recent list.
 */
public class ActivityManagerFactory {
    private static final ActivityManagerFactory sInstance = new ActivityManagerFactory();

    public static ActivityManagerFactory get() {
        return sInstance;
    }

    public void removeTask(ActivityManager activityManager, int taskId, int flags) {
        for (ActivityManager.AppTask task : activityManager.getAppTasks()) {
            if (task.getTaskInfo().persistentId == taskId) {
                task.finishAndRemoveTask();
                return;
            }
        }
    }
}
