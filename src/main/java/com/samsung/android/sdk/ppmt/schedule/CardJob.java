/*
 * A job tied to one card, named by its mid string. It derives a per-card job id from the event
 * number and the card's display id read from the database. It adds the mid to the job's bundle and
 * picks the service class that runs the job by platform version. Builder collects the event, mid
 * and extras and refuses to build without an event or a non-empty mid.
 */
package com.samsung.android.sdk.ppmt.schedule;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.samsung.android.sdk.ppmt.PpmtJobService;
import com.samsung.android.sdk.ppmt.PpmtService;
import com.samsung.android.sdk.ppmt.storage.DBHandler;

import java.io.Serializable;

public class CardJob extends Job {

    public static final String EXTRA_MID = "EXTRA_MID";

    /**
     * Card identifier, used both to look up the display id and as the EXTRA_MID bundle value.
     */
    private String mMid;

    public CardJob(Job.CardEvent event, Bundle extra, String mid) {
        super(event, extra);
        mMid = mid;
    }

    @Override
    public int getId(Context context, boolean isInstant) {
        // The card's display id is used to make the job id unique per card.
        int jobId = 9000000;
        // With no event, no database handle or a display id of -1, the fixed base id is returned
        // for instant and scheduled calls alike, so all such jobs share that one id.
        if (getEvent() != null) {
            DBHandler dbHandler = DBHandler.open(context);
            if (dbHandler != null) {
                int displayId = dbHandler.getCardDisplayId(mMid);
                // The handle is closed straight after the single lookup.
                dbHandler.close();

                if (displayId != -1) {
                    // Instant jobs get positive ids, scheduled jobs negative ones
                    int id = (getEvent().number() * 10000) + (displayId % 10000);
                    jobId = isInstant ? (9000000 + id) : ((id * -1) - 9000000);
                }
            }
        }
        return jobId;
    }

    @Override
    public String toString() {
        return super.toString() + "-" + mMid;
    }

    @Override
    public Bundle toBundle(int jobId) {
        Bundle bundle = super.toBundle(jobId);
        bundle.putString(EXTRA_MID, mMid);
        return bundle;
    }

    @Override
    public Class<?> getComponent() {
        // Below Android O the job runs through PpmtService, and from O on through PpmtJobService.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O ?
                PpmtService.class : PpmtJobService.class;
    }

    public static class Builder {

        private Job.CardEvent mEvent;
        private Bundle mExtras;
        private String mMid;

        public Builder() {
            mExtras = new Bundle();
        }

        /**
         * Extras are optional, and an empty Bundle is passed when none were added.
         */
        public CardJob build() throws IllegalArgumentException {
            if(mEvent == null) {
                throw new IllegalArgumentException("event should be set");
            }

            if(TextUtils.isEmpty(mMid)) {
                throw new IllegalArgumentException("mid should be set");
            }

            return new CardJob(mEvent, mExtras, mMid);
        }

        public CardJob.Builder setMid(String mid) {
            mMid = mid;
            return this;
        }

        public CardJob.Builder setEvent(Job.CardEvent event) {
            this.mEvent = event;
            return this;
        }

        public CardJob.Builder putExtra(String key, String value) {
            mExtras.putString(key, value);
            return this;
        }

        public CardJob.Builder putExtra(String key, int value) {
            mExtras.putInt(key, value);
            return this;
        }

        public CardJob.Builder putExtra(String key, boolean value) {
            mExtras.putBoolean(key, value);
            return this;
        }

        public CardJob.Builder putExtra(String key, long value) {
            mExtras.putLong(key, value);
            return this;
        }

        public CardJob.Builder putExtra(String key, Serializable value) {
            mExtras.putSerializable(key, value);
            return this;
        }
    }
}
