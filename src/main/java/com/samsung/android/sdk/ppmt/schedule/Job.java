package com.samsung.android.sdk.ppmt.schedule;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.samsung.android.sdk.ppmt.PpmtDataJobService;
import com.samsung.android.sdk.ppmt.PpmtDataService;
import com.samsung.android.sdk.ppmt.PpmtJobService;
import com.samsung.android.sdk.ppmt.PpmtService;

import java.io.Serializable;
import java.util.EnumSet;

/**
 * One piece of SDK work: an event and its data. It travels to its service as a bundle (toBundle,
 * fromBundle). Sends and card events run in PpmtService/PpmtJobService, the rest in
 * PpmtDataService/PpmtDataJobService.
 */
public class Job {
    private static final String EXTRA_EVENT = "EXTRA_EVENT";
    private static final String EXTRA_CARD_EVENT = "EXTRA_CARD_EVENT";
    private static final String EXTRA_JOB_ID = "EXTRA_JOB_ID";
    private static final String EXTRA_DATA = "EXTRA_DATA";

    public interface Event {
        int number();

        String name();
    }

    public enum CardEvent implements Event {
        CARD_BASIC(21), CARD_DISMISS(22), FEEDBACK(23), API_CALL(24);

        private final int mNumber;

        CardEvent(int number) {
            mNumber = number;
        }

        @Override
        public int number() {
            return mNumber;
        }
    }

    public enum CommonEvent implements Event {
        SEND_COLLECTED_DATA(1), SEND_UPDATED_DATA(2), SEND_DEREG_REQUEST(3), HANDLE_PUSH_DATA(4),
        HANDLE_INCOMPLETE_PUSH_EVENTS(5), HANDLE_APP_UPDATE_EVENT(6), ADD_CUMULATIVE_DATA(7),
        UPSERT_CUSTOM_DATA(8), UPSERT_BASIC_DATA(9), UPSERT_DAU_DATA(10), DELETE_DATA(11),
        CUSTOM_FEEDBACK(12), ADD_APPUSAGE_DATA(13);

        private final int mNumber;

        CommonEvent(int number) {
            mNumber = number;
        }

        @Override
        public int number() {
            return mNumber;
        }
    }

    private static final EnumSet<CommonEvent> SEND_EVENTS = EnumSet.of(CommonEvent.SEND_COLLECTED_DATA,
            CommonEvent.SEND_UPDATED_DATA, CommonEvent.SEND_DEREG_REQUEST);

    private final Event mEvent;
    private final Bundle mExtras;

    public Job(Event event, Bundle extras) {
        mEvent = event;
        mExtras = extras;
    }

    /**
     * The job scheduler from O on, plain service starts and alarms before.
     */
    public static Scheduler getScheduler() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new PpmtJobScheduler() : new PpmtScheduler();
    }

    public Event getEvent() {
        return mEvent;
    }

    public Bundle getExtras() {
        return mExtras;
    }

    /**
     * One id per event: positive for the instant job, negative for the timed one, so that
     * cancelSchedule finds the alarm schedule set.
     */
    public int getId(Context context, boolean isInstant) {
        int id = 8000000 + mEvent.number();
        return isInstant ? id : -id;
    }

    public Class<?> getComponent() {
        boolean send = !(mEvent instanceof CommonEvent) || SEND_EVENTS.contains(mEvent);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return send ? PpmtService.class : PpmtDataService.class;
        }
        return send ? PpmtJobService.class : PpmtDataJobService.class;
    }

    public Bundle toBundle(int jobId) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_EVENT, mEvent.name());
        bundle.putBoolean(EXTRA_CARD_EVENT, mEvent instanceof CardEvent);
        bundle.putInt(EXTRA_JOB_ID, jobId);
        bundle.putBundle(EXTRA_DATA, mExtras);
        return bundle;
    }

    public static Job fromBundle(Bundle bundle) {
        String name = bundle.getString(EXTRA_EVENT);
        Event event = bundle.getBoolean(EXTRA_CARD_EVENT) ? CardEvent.valueOf(name) : CommonEvent.valueOf(name);
        Bundle data = bundle.getBundle(EXTRA_DATA);
        return new Job(event, data == null ? new Bundle() : data);
    }

    @Override
    public String toString() {
        return mEvent.name();
    }

    public static class Builder {
        private CommonEvent mEvent;
        private final Bundle mExtras = new Bundle();

        public Builder setEvent(CommonEvent event) {
            mEvent = event;
            return this;
        }

        public Builder putExtra(String key, String value) {
            mExtras.putString(key, value);
            return this;
        }

        public Builder putExtra(String key, boolean value) {
            mExtras.putBoolean(key, value);
            return this;
        }

        public Builder putExtra(String key, long value) {
            mExtras.putLong(key, value);
            return this;
        }

        public Builder putExtra(String key, Serializable value) {
            mExtras.putSerializable(key, value);
            return this;
        }

        public Job build() {
            if (mEvent == null) {
                throw new IllegalArgumentException("event should be set");
            }
            return new Job(mEvent, mExtras);
        }
    }
}
