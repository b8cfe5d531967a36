/*
 * Runs background data and push-handling work that is scheduled as jobs. CommonJobService supplies
 * the event and its extras bundle to handleJob. handleJob reads the extras each event needs and
 * calls CardManager, FeedbackManager or DataHandler. An event not listed here is logged on entry
 * and otherwise ignored.
 */
package com.samsung.android.sdk.ppmt;

import android.os.Bundle;

import com.samsung.android.sdk.ppmt.common.Constants;
import com.samsung.android.sdk.ppmt.common.Slog;
import com.samsung.android.sdk.ppmt.content.CardManager;
import com.samsung.android.sdk.ppmt.data.DataHandler;
import com.samsung.android.sdk.ppmt.feedback.FeedbackEvent;
import com.samsung.android.sdk.ppmt.feedback.FeedbackManager;
import com.samsung.android.sdk.ppmt.schedule.CommonJobService;
import com.samsung.android.sdk.ppmt.schedule.Job;
import com.samsung.android.sdk.ppmt.storage.DBHandler;

public class PpmtDataJobService extends CommonJobService {
    private static final String TAG = PpmtDataJobService.class.getSimpleName();

    public PpmtDataJobService() {
        super("PpmtDataJobService");
    }

    @Override
    public void handleJob(Job.Event event, Bundle eventData) {
        Slog.d(TAG, "[" + event.toString() + "] start");
        // Every branch reads from eventData, so callers must supply a non-null bundle.
        if (Job.CommonEvent.HANDLE_PUSH_DATA.equals(event)) {
            String appData = eventData.getString(Constants.EXTRA_KEY_APPDATA);
            String pushType = eventData.getString(Constants.EXTRA_KEY_PUSH_TYPE);
            CardManager.handlePushMessage(this, appData, pushType);
        } else if (Job.CommonEvent.HANDLE_INCOMPLETE_PUSH_EVENTS.equals(event)) {
            // A missing boot flag defaults to false. The app-update branch below calls the same
            // method with the two flags set to false and true instead.
            boolean isBootCompleted = eventData.getBoolean(Constants.EXTRA_KEY_BOOTCOMPLETED, false);
            CardManager.requestIncompleteEvents(this, isBootCompleted, false);
            FeedbackManager.requestIncompleteEvents(this);
        } else if (Job.CommonEvent.HANDLE_APP_UPDATE_EVENT.equals(event)) {
            CardManager.requestIncompleteEvents(this, false, true);
            FeedbackManager.requestIncompleteEvents(this);
        } else if (Job.CommonEvent.ADD_CUMULATIVE_DATA.equals(event)) {
            DataHandler.addCumulativeData(this, eventData);
        } else if (Job.CommonEvent.UPSERT_CUSTOM_DATA.equals(event)) {
            DataHandler.upsertCustomData(this, eventData);
        } else if (Job.CommonEvent.UPSERT_BASIC_DATA.equals(event)) {
            boolean sendImmediate = eventData.getBoolean(Constants.EXTRA_KEY_SEND_IMMEDIATE, false);
            DataHandler.upsertBasicData(this, sendImmediate);
        } else if (Job.CommonEvent.UPSERT_DAU_DATA.equals(event)) {
            // When no timestamp is stored, the current time is used as the start.
            long startTs = eventData.getLong(Constants.EXTRA_KEY_DAU_TIMESTAMP, System.currentTimeMillis());
            DataHandler.upsertDAUData(this, startTs);
        }  else if (Job.CommonEvent.DELETE_DATA.equals(event)) {
            DataHandler.deleteDbData(this);
        } else if (Job.CommonEvent.CUSTOM_FEEDBACK.equals(event)) {
            String mid = eventData.getString(Constants.EXTRA_KEY_MID);
            String fbEvent = eventData.getString(Constants.EXTRA_KEY_EVENT_STRING);
            // If the database cannot be opened, the feedback is still recorded with a null target
            // id. The handler is closed right after the single lookup.
            String targetid = null;
            DBHandler dbHandler = DBHandler.open(this);
            if (dbHandler != null) {
                targetid = dbHandler.getCardTargetId(mid);
                dbHandler.close();
            }
            FeedbackManager.addFeedback(this, mid, targetid, FeedbackEvent.CUSTOM_FEEDBACK, fbEvent);
        } else if (Job.CommonEvent.ADD_APPUSAGE_DATA.equals(event)) {
            DataHandler.addAppUsageData(this, eventData);
        }
    }
}
