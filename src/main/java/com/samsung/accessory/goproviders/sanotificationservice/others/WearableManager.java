/*
 * Keeps the wearable actions of posted notifications so that replies from the paired device can be
 * run later. makeProtocol gives each action a fresh id, stores its executor in mActionMap and
 * returns the JSON from WearableJsonBuilder. mapSeqNumberToWearableActions then reads the
 * action_id values back from that JSON and records them under a window id in mNotiMap. execute
 * runs the executor for an incoming action_id, and remove drops all executors of a window.
 * Resource lookups and execution use the static context set by the constructor, so an instance
 * must exist before these are called.
 */
package com.samsung.accessory.goproviders.sanotificationservice.others;

import android.app.Notification;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import com.samsung.accessory.goproviders.sanotificationservice.util.NSLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WearableManager {

    private static final String TAG = "WearableManager";

    private static final String ACTION_ID = "action_id";

    private static final String RESULTS = "results";

    /**
     * Static context shared by all instances; every constructor call replaces it.
     */
    public static Context gMainServiceContext = null;

    /**
     * Next action id to hand out; each extracted action takes the current value and the counter
     * advances by one, so ids are not reused within an instance.
     */
    private int mNextActionId = 3;

    /**
     * Maps a window id to the action ids sent for it, in insertion order. The overridden put trims
     * a list that has grown past MAX_ACTION_CAPACITY by dropping its first id and that id's
     * executor. Only one id is dropped per put, so a list of 53 ids keeps 52.
     */
    private final Map<String, ArrayList<Integer>> mNotiMap =
            new LinkedHashMap<String, ArrayList<Integer>>() {
                @Override
                public ArrayList<Integer> put(String key, ArrayList<Integer> value) {
                    // A null list is stored as is, without trimming.
                    if (value == null) {
                        return super.put(key, value);
                    }
                    if (value.size() > MAX_ACTION_CAPACITY) {
                        NSLog.i(TAG, "Action:: max no. reached : remove " + value.get(0));
                        mActionMap.remove(value.remove(0));
                    }

                    return super.put(key, value);
                }
            };

    private static final int MAX_ACTION_CAPACITY = 50;

    /**
     * Executor for each action id; entries are added by makeProtocol and removed by remove or by
     * the trimming in mNotiMap.put.
     */
    private final Map<Integer, WearableActionExecutor> mActionMap = new HashMap<>();

    public WearableManager(Context service) {
        gMainServiceContext = service;
    }

    /**
     * Returns the wearable JSON for a notification, or null when any exception occurs; executors
     * registered before a failure stay in mActionMap.
     */
    public String makeProtocol(Notification noti, String pkgName) {
        try {
            NSLog.w(TAG, "Make extender protocol for");

            List<WearableAction> actions = extractActions(noti);

            if (actions != null && actions.size() != 0) {
                for (WearableAction eachAction : actions) {
                    NSLog.i(TAG, "Action:: Put action for id : " + eachAction.getId());
                    // Executors are registered before the JSON is built, so execute can find them
                    // by the action_id that the JSON carries.
                    mActionMap.put(eachAction.getId(), eachAction.getExecutor());
                }
            } else {
                NSLog.i(TAG, "Action:: there is no available action.");
            }

            List<Notification> pages = new ArrayList<Notification>();
            int maxDepth = 0;
            extractPages(noti, pages, maxDepth);

            if (pages.size() == 0) {
                NSLog.i(TAG, "No Pages");
            } else {
                NSLog.w(TAG, "# Pages = " + pages.size() + ", MaxDepth = " + maxDepth);
            }

            // The background falls back to the notification's small icon when the extender has
            // none.
            Bitmap background = extractBackground(noti, pkgName);
            Bitmap contentIcon = extractContentIcon(noti, pkgName);

            boolean hintHideIcon = extractHintHide(noti);

            if (background == null) {
                NSLog.w(TAG, "No BackGround Found");
            }


            String jsonObj = WearableJsonBuilder.buildJson(pkgName, actions, pages, background, contentIcon, hintHideIcon);
            NSLog.p(TAG, "[JSON_BUILDER] WExtender JSON :", jsonObj);
            return jsonObj;
        } catch (Exception e) {
            NSLog.e(TAG, e.getMessage(), e);

            return null;
        }
    }

    /**
     * Parses the actions array of JSON such as that returned by makeProtocol and appends its
     * action_id values to the list for windowId. An empty array changes nothing, and JSON without
     * an actions array throws a JSONException, which is caught and logged.
     */
    public void mapSeqNumberToWearableActions(String windowId, String jsonActions) {

        try {
            JSONArray jsonArrayAction = new JSONObject(jsonActions).getJSONArray("actions");
            if(jsonArrayAction.length() > 0){
                ArrayList<Integer> actionsId = new ArrayList<Integer> (jsonArrayAction.length());
                for (int i = 0; i < jsonArrayAction.length(); i++) {
                    actionsId.add(i, ((JSONObject)jsonArrayAction.get(i)).getInt(ACTION_ID));
                    NSLog.i(TAG, "Action:: actionsId " + actionsId.get(i));
                }

                NSLog.i(TAG, "Action:: Put actionsIds for windowId " + windowId);

                if(!mNotiMap.containsKey(windowId)){
                    NSLog.i(TAG, "Action:: First noti ever");
                    mNotiMap.put(windowId, actionsId);
                } else {
                    // A new combined list is built and put back so that the trimming in
                    // mNotiMap.put runs. For example, 49 stored ids plus 3 new ones give 52, and
                    // the oldest id is dropped.
                    ArrayList<Integer> newActionsList = new ArrayList<Integer>(mNotiMap.get(windowId).size()+actionsId.size());
                    newActionsList.addAll(mNotiMap.get(windowId));
                    newActionsList.addAll(actionsId);
                    mNotiMap.put(windowId, newActionsList);
                    NSLog.i(TAG, "Action:: mNotiMap size : " + mNotiMap.get(windowId).size());
                }
            }
        } catch (JSONException e) {
            NSLog.i(TAG, "mapSeqNumberToWearableActions Exception");
        }
    }

    /**
     * Gives each wearable action a fresh id from mNextActionId and returns an empty list, never
     * null, when the extender has no actions.
     */
    private List<WearableAction> extractActions(Notification noti) {
        List<WearableAction> actionList = new ArrayList<WearableAction>();
        NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender(noti);
        List<NotificationCompat.Action> actions = wearableExtender.getActions();
        if (actions != null) {
            for (NotificationCompat.Action action : actions) {
                NSLog.i(TAG, "Action Found = " + action.title);
                actionList.add(new WearableAction(mNextActionId++, action));
            }
        } else {
            NSLog.i(TAG, "[WearExtender]Action is not Found");
        }
        return actionList;
    }

    /**
     * Collects pages depth first: a notification's own pages are appended as a block, followed by
     * each page's nested pages. For example, pages [A, B] with A holding [A1] give [A, B, A1].
     * depth is used only for logging.
     */
    private void extractPages(Notification noti, List<Notification> pages,
                              int depth) {

        NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender(noti);
        List<Notification> thisNotiPages = wearableExtender.getPages();
        if (thisNotiPages != null && !thisNotiPages.isEmpty()) {

            pages.addAll(thisNotiPages);
            NSLog.i(TAG, "Page Found, Size = " + thisNotiPages.size() + ", Depth = " + depth);
            for (Notification thisNoti : thisNotiPages) {
                NSLog.i(TAG, "Extracting for = " + thisNoti.toString());
                extractPages(thisNoti, pages, ++depth);
            }
        } else {
            NSLog.i(TAG, "Empty page list");

        }

    }

    private boolean extractHintHide(Notification noti) {

        NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender(noti);
        boolean hintHide = wearableExtender.getHintHideIcon();
        return hintHide;
    }

    /**
     * Decodes the extender's content icon resource from the posting package's resources and
     * returns null when that package can't be found.
     */
    private Bitmap extractContentIcon(Notification noti, String pkgName) {
        Bitmap contentIcon = null;

        NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender(noti);
        PackageManager packageManager = gMainServiceContext.getPackageManager();
        Resources res = null;
        try {
            res = packageManager.getResourcesForApplication(pkgName);
            contentIcon = BitmapFactory.decodeResource(res, wearableExtender.getContentIcon());
        } catch (PackageManager.NameNotFoundException e) {
            NSLog.e(TAG, "package not found : " + pkgName);
            return null;
        }

        return contentIcon;
    }

    /**
     * Uses the extender's background bitmap, or else decodes the notification's small icon from
     * the posting package's resources; returns null when that package is not found.
     */
    private Bitmap extractBackground(Notification noti, String pkgName) {
        Bitmap backGround = null;

        NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender(noti);
        backGround = wearableExtender.getBackground();

        if (backGround == null) {
            PackageManager packageManager = gMainServiceContext.getPackageManager();
            Resources res = null;
            try {
                res = packageManager.getResourcesForApplication(pkgName);
                backGround = BitmapFactory.decodeResource(res, noti.icon);
            } catch (PackageManager.NameNotFoundException e) {
                NSLog.e(TAG, "package not found : " + pkgName);
                backGround = null;
            }
        }

        return backGround;
    }


    /**
     * Expects JSON with action_id and a results array. Returns false when no executor is
     * registered for the id or when either field is missing, and true once the executor has been
     * called.
     */
    public boolean execute(String param) {
        try {
            JSONObject jsonObject = new JSONObject(param);
            int actionID = jsonObject.getInt(ACTION_ID);
            WearableActionExecutor executor = mActionMap.get(actionID);
            if (executor == null) {
                NSLog.i(TAG, "Action:: there is no information for action id " + actionID);
                return false;
            }

            executor.execute(gMainServiceContext, jsonObject.getJSONArray(RESULTS));

            return true;
        } catch (JSONException e) {
            NSLog.e(TAG, e.getMessage(), e);
            return false;
        }
    }

    /**
     * Drops the window's id list and the executor of each id in it; returns false when the window
     * has no recorded actions.
     */
    public boolean remove(String windowId) {
        ArrayList<Integer> actionIds = mNotiMap.remove(windowId);

        if (actionIds == null) {
            NSLog.i(TAG, "Action:: no actions for " + windowId);
            return false;
        }

        NSLog.i(TAG, "Action:: Remove actions for " + windowId);
        for (Integer actionId : actionIds) {
            NSLog.i(TAG, "Action:: remove actionId " + actionId);
            mActionMap.remove(actionId);
        }
        NSLog.i(TAG, "Action:: remove actions for " + windowId + " done!");

        return true;
    }
}
