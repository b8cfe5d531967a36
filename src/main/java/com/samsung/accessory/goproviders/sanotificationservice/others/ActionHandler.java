package com.samsung.accessory.goproviders.sanotificationservice.others;

import android.app.PendingIntent;

import androidx.core.app.RemoteInput;

import com.samsung.accessory.goproviders.sanotificationservice.define.NotificationAction;
import com.samsung.accessory.goproviders.sanotificationservice.util.NSLog;

import java.util.HashMap;
import java.util.List;

/**
 * Keeps notification actions per window id, so a later request by window id and action id can find
 * the pending intent or remote inputs to use.
 */
public class ActionHandler
{
    private static final String TAG = "ActionHandler";
    /**
     * Static, so every instance shares one map; a new instance creates it only when it is absent.
     */
    private static HashMap<String, List<NotificationAction>> actionMap = null;

    public ActionHandler()
    {
        if (actionMap == null)
        {
            actionMap = new HashMap<>();
        }
    }

    /**
     * Clears and drops the map for all instances; only a later constructor call makes a new one.
     */
    public void destroy()
    {
        if (actionMap != null)
        {
            actionMap.clear();
            actionMap = null;
        }
    }

    /**
     * Gets pending intent of particular action of certain notification.
     *
     * @param actionID  action id within the notification
     * @param WINDOW_ID window id of the notification
     * @return pending intent in case everything is ok, otherwise null
     */
    public PendingIntent getIntentByActionIdAndWindowId(final int actionID, final String WINDOW_ID)
    {
        // Null when the window id was never added or was deleted.
        final List<NotificationAction> actionList = actionMap.get(WINDOW_ID);
        PendingIntent pendingIntent = null;

        if (actionList == null || actionList.size() == 0)
        {
            NSLog.i(TAG, "No action found for Notification having WINDOW_ID: " + WINDOW_ID);
            return null;
        }

        // The first action with a matching id wins; null is returned when none matches.
        for (int i = 0; i < actionList.size(); i++)
        {
            if (actionList.get(i).getId() == actionID)
            {
                pendingIntent = actionList.get(i).getPendingIntent();
                NSLog.i(TAG, "Pending Intent found for windowId: " + WINDOW_ID + " action ID :" + actionID);
                break;
            }
        }

        return pendingIntent;
    }

    /**
     * Add the actionList into the map, which includes the pending intent objects.
     *
     * @param actionList actions of the notification
     * @param WINDOW_ID  window id of the notification
     * @return true in case everything is ok, otherwise false.
     */
    public boolean addActions(final List<NotificationAction> actionList, final String WINDOW_ID)
    {

        // Nothing is stored for a null or empty list or a null window id, and false is returned.
        boolean isSuccess = false;
        if (actionList != null && actionList.size() > 0 && WINDOW_ID != null)
        {
            // Replaces any earlier list for the same window id; the list itself is kept, so later
            // changes to it show here.
            actionMap.put(WINDOW_ID, actionList);
            isSuccess = true;
            NSLog.i(TAG, "Actions added successfully for windowId: " + WINDOW_ID);
        }
        return isSuccess;
    }

    /**
     * Delete the action list having pending intent objects.
     *
     * @param WINDOW_ID window id of the notification
     * @return true in case of successful , otherwise false.
     */
    public boolean deleteActionsByWindowId(final String WINDOW_ID)
    {
        boolean isSuccess = false;
        // Removing an absent window id only logs and returns false.
        if (actionMap.containsKey(WINDOW_ID))
        {
            actionMap.remove(WINDOW_ID);
            isSuccess = true;
            NSLog.i(TAG, "Actions deleted for windowId: " + WINDOW_ID);
        }
        else
        {
            NSLog.i(TAG, "!!No actions found for windowId: " + WINDOW_ID);
        }
        return isSuccess;
    }

    /**
     * This API is used to get list of actions
     *
     * @param WINDOW_ID window id of the notification
     * @return action list
     */
    public List<NotificationAction> getActions(final String WINDOW_ID)
    {
        return actionMap.get(WINDOW_ID);
    }

    public RemoteInput[] getRemoteInputs(final int actionID, final String WINDOW_ID)
    {
        final List<NotificationAction> actionList = actionMap.get(WINDOW_ID);
        RemoteInput[] remoteInputs = null;

        if (actionList == null || actionList.size() == 0)
        {
            NSLog.i(TAG, "No action found for Notification having WINDOW_ID: " + WINDOW_ID);
            return null;
        }

        // Same lookup as for pending intents: first matching id, null when none matches.
        for (int i = 0; i < actionList.size(); i++)
        {
            if (actionList.get(i).getId() == actionID)
            {
                remoteInputs = actionList.get(i).getRemoteInputs();
                NSLog.i(TAG, "RemoteInputs found for windowId: " + WINDOW_ID + " action ID :" + actionID);
                break;
            }
        }
        return remoteInputs;
    }
}
