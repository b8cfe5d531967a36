/*
 * Processes card and upload events delivered as queued intents. Each intent's extras are rebuilt
 * into a Job. Card events pass through onHandleCardEvent, which checks the stored card state and,
 * unless the card was canceled, loads the Card and runs the requested action. Feedback, API-call
 * and send events go directly to FeedbackManager, CardActionLauncher and DataSender. IntentService
 * runs these one at a time on a worker thread, and unlisted events are ignored without logging.
 */
package com.samsung.android.sdk.ppmt;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.samsung.android.sdk.ppmt.common.Constants;
import com.samsung.android.sdk.ppmt.common.Slog;
import com.samsung.android.sdk.ppmt.content.Card;
import com.samsung.android.sdk.ppmt.content.CardActionLauncher;
import com.samsung.android.sdk.ppmt.content.CardState;
import com.samsung.android.sdk.ppmt.data.DataManager;
import com.samsung.android.sdk.ppmt.data.DataSender;
import com.samsung.android.sdk.ppmt.exception.InternalCardException;
import com.samsung.android.sdk.ppmt.feedback.FeedbackEvent;
import com.samsung.android.sdk.ppmt.feedback.FeedbackManager;
import com.samsung.android.sdk.ppmt.schedule.Job;
import com.samsung.android.sdk.ppmt.storage.DBHandler;

public class PpmtService extends IntentService {
    private static final String TAG = PpmtService.class.getSimpleName();

    public PpmtService() {
        super("PpmtService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent, which IntentService may pass after a restart, is skipped.
        if (intent != null) {
            // Job.fromBundle rebuilds the event and its extras from the intent; every branch below
            // reads from that extras bundle.
            Job job = Job.fromBundle(intent.getExtras());
            Job.Event event = job.getEvent();
            Bundle eventData = job.getExtras();
            // For CARD_BASIC the action comes from the extras, while CARD_DISMISS forces the
            // dismiss action.
            if (Job.CardEvent.CARD_BASIC.equals(event)) {
                String action = eventData.getString(Constants.EXTRA_KEY_ACTION);
                onHandleCardEvent(eventData, action);
            } else if (Job.CardEvent.CARD_DISMISS.equals(event)) {
                onHandleCardEvent(eventData, Constants.EXTRA_ACTION_DISMISS);
            } else if (Job.CardEvent.FEEDBACK.equals(event)) {
                String mid = eventData.getString(Constants.EXTRA_KEY_MID);
                String targetid = eventData.getString(Constants.EXTRA_KEY_TARGEID);
                FeedbackManager.sendFeedback(this, mid, targetid);
            } else if (Job.CardEvent.API_CALL.equals(event)) {
                String mid = eventData.getString(Constants.EXTRA_KEY_MID);
                CardActionLauncher.requestApiCall(this, mid);
            } else if (Job.CommonEvent.SEND_COLLECTED_DATA.equals(event)) {
                // The retry flag defaults to false, meaning a first attempt, when it is absent.
                boolean isRetry = eventData.getBoolean(DataManager.IS_RETRY, false);
                DataSender.sendCumulativeData(this, isRetry);
            } else if (Job.CommonEvent.SEND_UPDATED_DATA.equals(event)) {
                boolean isRetry = eventData.getBoolean(DataManager.IS_RETRY, false);
                DataSender.sendUpdatedData(this, isRetry);
            } else if (Job.CommonEvent.SEND_DEREG_REQUEST.equals(event)) {
                boolean isRetry = eventData.getBoolean(DataManager.IS_RETRY, false);
                DataSender.sendDereg(this, isRetry);
            }
        }
    }

    /**
     * The target id read here is used only in the failure reports at the end.
     */
    private void onHandleCardEvent(Bundle data, String action) {
        String mid = data.getString(Constants.EXTRA_KEY_MID);
        String targetid = data.getString(Constants.EXTRA_KEY_TARGEID);

        DBHandler dbHandler = DBHandler.open(this);
        // If the database cannot be opened, the event is abandoned after logging, and the card is
        // neither processed nor marked as failed.
        if (dbHandler == null) {
            Slog.e(TAG, "[" + mid + "] fail to handle event. dbHandler null");
            return;
        }

        CardState cardState = dbHandler.getCardState(mid);
        // The database is released right after the state lookup, before the card is loaded.
        dbHandler.close();

        // A canceled card skips every action, including dismiss.
        if (CardState.CANCELED.equals(cardState)) {
            Slog.d(TAG, "[" + mid + "] the card is canceled. ignore this event");
        } else {
            try {
                // Loading the card can throw any of the four caught exceptions. An action matching
                // none of the constants loads the card without acting on it.
                Card card = Card.getCard(this, mid);
                if (Constants.EXTRA_ACTION_REQ_CANCEL_STATUS.equals(action)) {
                    card.requestCancelApi(this);
                } else if (Constants.EXTRA_ACTION_DOWNLOAD_RESOURCE.equals(action)) {
                    card.requestDownloadResource(this);
                } else if (Constants.EXTRA_ACTION_DISPLAY.equals(action)) {
                    // A missing first-display flag counts as a first display.
                    boolean isFirstDisplay = data.getBoolean(Constants.EXTRA_KEY_IS_FIRST_DISPLAY, true);
                    card.displayCard(this, isFirstDisplay);
                } else if (Constants.EXTRA_ACTION_DISMISS.equals(action)) {
                    card.dismissDisplayedCard(this);
                }
            } catch (InternalCardException.DBException e) {
                Slog.e(TAG, "[" + mid + "] fail to handle push message. db error");
                Card.setCardToFail(this, mid, targetid, FeedbackEvent.CLIENT_INTERNAL_ERROR, "dberror");
            } catch (InternalCardException.InvalidArgumentException e) {
                Slog.e(TAG, "[" + mid + "] fail to handle push message. internal error");
                Card.setCardToFail(this, mid, targetid, FeedbackEvent.CLIENT_INTERNAL_ERROR, null);
            } catch (InternalCardException.NotSupportedTypeException e) {
                Slog.e(TAG, "[" + mid + "] fail to handle push message. not supported type");
                Card.setCardToFail(this, mid, targetid, FeedbackEvent.UNSUPPORTED_CARD_TYPE, null);
            } catch (InternalCardException.WrongCardDataException e) {
                Slog.e(TAG, "[" + mid + "] fail to handle push message. invalid card data");
                Card.setCardToFail(this, mid, targetid, FeedbackEvent.WRONG_META_DATA, null);
            }
        }
    }
}
