/*
 * Processes data and push events delivered as queued intents. Each intent's extras are rebuilt
 * into a Job, and its event selects the CardManager, FeedbackManager or DataHandler call to make.
 * IntentService delivers intents one at a time on a worker thread, so these branches never run
 * concurrently within this service. Unlisted events are ignored without logging.
 */
package com.samsung.android.sdk.ppmt;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.samsung.android.sdk.ppmt.common.Constants;
import com.samsung.android.sdk.ppmt.content.CardManager;
import com.samsung.android.sdk.ppmt.data.DataHandler;
import com.samsung.android.sdk.ppmt.feedback.FeedbackEvent;
import com.samsung.android.sdk.ppmt.feedback.FeedbackManager;
import com.samsung.android.sdk.ppmt.schedule.Job;
import com.samsung.android.sdk.ppmt.storage.DBHandler;

public class PpmtDataService extends IntentService {

    public PpmtDataService() {
        super("PpmtDataService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // A null intent, which IntentService may pass after a restart, is skipped.
        if (intent != null) {
            // Job.fromBundle rebuilds the event and its extras from the intent, and every branch
            // below reads from that extras bundle.
            Job job = Job.fromBundle(intent.getExtras());
            Job.Event event = job.getEvent();
            Bundle eventData = job.getExtras();
            if (Job.CommonEvent.HANDLE_PUSH_DATA.equals(event)) {
                String appData = eventData.getString(Constants.EXTRA_KEY_APPDATA);
                String pushType = eventData.getString(Constants.EXTRA_KEY_PUSH_TYPE);
                CardManager.handlePushMessage(this, appData, pushType);
            } else if (Job.CommonEvent.HANDLE_INCOMPLETE_PUSH_EVENTS.equals(event)) {
                // The boot flag defaults to false when it is absent.
                boolean isBootCompleted = eventData.getBoolean(Constants.EXTRA_KEY_BOOTCOMPLETED, false);
                CardManager.requestIncompleteEvents(this, isBootCompleted, false);
                FeedbackManager.requestIncompleteEvents(this);
            } else if (Job.CommonEvent.HANDLE_APP_UPDATE_EVENT.equals(event)) {
                // An app update is handled by CardManager.handleUpdateEvent alone; no feedback
                // catch-up is requested here.
                CardManager.handleUpdateEvent(this);
            } else if (Job.CommonEvent.ADD_CUMULATIVE_DATA.equals(event)) {
                DataHandler.addCumulativeData(this, eventData);
            } else if (Job.CommonEvent.UPSERT_CUSTOM_DATA.equals(event)) {
                DataHandler.upsertCustomData(this, eventData);
            } else if (Job.CommonEvent.UPSERT_BASIC_DATA.equals(event)) {
                boolean sendImmediate = eventData.getBoolean(Constants.EXTRA_KEY_SEND_IMMEDIATE, false);
                DataHandler.upsertBasicData(this, sendImmediate);
            } else if (Job.CommonEvent.UPSERT_DAU_DATA.equals(event)) {
                // The current time is used when no start timestamp is present.
                long startTs = eventData.getLong(Constants.EXTRA_KEY_DAU_TIMESTAMP, System.currentTimeMillis());
                DataHandler.upsertDAUData(this, startTs);
            }  else if (Job.CommonEvent.DELETE_DATA.equals(event)) {
                DataHandler.deleteDbData(this);
            } else if (Job.CommonEvent.CUSTOM_FEEDBACK.equals(event)) {
                String mid = eventData.getString(Constants.EXTRA_KEY_MID);
                String fbEvent = eventData.getString(Constants.EXTRA_KEY_EVENT_STRING);
                // The target id stays null when the database cannot be opened, and the feedback is
                // recorded anyway.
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
}
