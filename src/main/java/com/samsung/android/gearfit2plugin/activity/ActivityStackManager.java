/*
 * Keeps one process-wide stack of live activities so they can be finished together, and removes a
 * package's task from the recent-tasks list. Activities register themselves with pushActivityStack
 * and drop out with popActivityStack. finishAllActivity either finishes every tracked activity and
 * raises the flag read by isFinishedByUser, or finishes all except those whose simple class name
 * is in a given list. The single instance is built through a holder class on first use of
 * getInstance.
 */
package com.samsung.android.gearfit2plugin.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.samsung.android.app.watchmanager.plugin.libfactory.activitymanager.ActivityManagerFactory;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

public class ActivityStackManager {

    private static final String TAG = ActivityStackManager.class.getSimpleName();

    /**
     * Entries are pushed in creation order, so the top is the most recently registered activity.
     */
    private final Stack<Item> fStack = new Stack<Item>();

    /**
     * Set only by the no-argument finishAllActivity and never cleared in this class, so once true
     * it stays true for the life of the process.
     */
    private boolean isFinishedByUser = false;

    private ActivityStackManager() {
    }

    public static ActivityStackManager getInstance() {
        return ActivityStackManagerHolder.instance;
    }

    public void pushActivityStack(Activity act) {
        Log.d(TAG, "pushActivityStack [" + act + "]");
        Item item = new Item(act, act.getClass().getSimpleName());
        fStack.push(item);
    }

    /**
     * The argument is used only for logging: the top entry is popped whatever activity is passed,
     * so callers must pop in reverse push order. On an empty stack nothing is removed.
     */
    public void popActivityStack(Activity act) {
        Log.d(TAG, "popActivityStack [" + act + "]");
        Log.d(TAG, "popActivityStack stack size before " + fStack.size());
        if (!fStack.isEmpty()) {
            fStack.pop();
        }
        Log.d(TAG, "popActivityStack stack size after " + fStack.size());
    }

    public void finishAllActivity() {
        Log.d(TAG, "gearfit2plugin finishAllActivity!!");
        isFinishedByUser = true;
        // Entries are finished from bottom to top, then all are dropped at once, so later pop
        // calls find an empty stack and do nothing.
        for (Item item : fStack) {
            item.mActivity.finish();
        }
        fStack.clear();
    }

    public void removeTaskHistory(Context context, String packageName) {
        Log.d(TAG, "removeTaskHistory(" + context + ", " + packageName + ")");

        if (context == null || packageName == null) {
            return;
        }

        // Walks the recent tasks and removes the first one whose base intent's component belongs
        // to packageName. Because of the early return, at most one task is removed.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            List<ActivityManager.RecentTaskInfo> tasks =
                    activityManager.getRecentTasks(Integer.MAX_VALUE, ActivityManager.RECENT_IGNORE_UNAVAILABLE);
            if (tasks != null && !tasks.isEmpty()) {
                int size = tasks.size();
                Log.d(TAG, "Number of total tasks = " + size);
                for (int i = 0; i < size; i++) {
                    ActivityManager.RecentTaskInfo info = tasks.get(i);
                    String className = info.baseIntent.getComponent().getPackageName();
                    Log.d(TAG, "getClassName = " + className);
                    if (packageName.equals(className)) {
                        ActivityManagerFactory.get().removeTask(activityManager, info.persistentId, 0);
                        return;
                    }
                }
            }
        } else {
            Log.d(TAG, "Task / Context was not provided correctly.");
        }
    }

    public void finishAllActivity(String... act) {
        Log.d(TAG, "gearfit2plugin finishAllActivity!! [" + Arrays.toString(act) + "]");
        // An explicit null array finishes everything through the other overload, which also sets
        // isFinishedByUser; the filtered path below never sets it.
        if (act == null) {
            finishAllActivity();
            return;
        }
        // Names are matched against Item.mName, the simple class name captured at push time. For
        // example, passing "MainActivity" keeps every MainActivity entry on the stack.
        Set<String> exception = new HashSet<String>(Arrays.asList(act));
        // Walking from the top down means removing index i shifts only entries that have already
        // been visited.
        for (int i = fStack.size() - 1; i >= 0; i--) {
            Item item = fStack.get(i);
            if (!exception.contains(item.mName)) {
                fStack.remove(i);
                Log.d(TAG, "gearfit2plugin finishAllActivity!! I will destroy [" + item.mName + "] activity");
                item.mActivity.finish();
            } else {
                Log.d(TAG, "gearfit2plugin finishAllActivity!! can not destroy [" + item.mName + "] activity");
            }
        }
    }

    public boolean isFinishedByUser() {
        return isFinishedByUser;
    }

    static class Item {
        Activity mActivity;
        String mName;

        Item(Activity act, String name) {
            this.mActivity = act;
            this.mName = name;
        }
    }

    /**
     * The instance is created when this holder class is first loaded, which happens on the first
     * getInstance call.
     */
    private static class ActivityStackManagerHolder {
        static ActivityStackManager instance = new ActivityStackManager();
    }
}
