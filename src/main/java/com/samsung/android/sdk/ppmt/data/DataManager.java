/*
 * Turns SDK data events into Job objects and hands them to the scheduler returned by
 * Job.getScheduler(). The save methods pack a payload into job extras and call instantSchedule.
 * The request methods first check stored preferences, then schedule a send job for an absolute
 * time. DataSender reports each network result back through initRetryCountAndAlarm or one of the
 * retry methods. The retry methods keep one counter per send kind in PrefManager and reschedule
 * the send 3 minutes later until the counter reaches MAX_RETRY_COUNT.
 */
package com.samsung.android.sdk.ppmt.data;

import android.content.Context;
import android.text.TextUtils;

import com.samsung.android.sdk.ppmt.PpmtData;
import com.samsung.android.sdk.ppmt.PpmtIap;
import com.samsung.android.sdk.ppmt.PpmtLocation;
import com.samsung.android.sdk.ppmt.common.Constants;
import com.samsung.android.sdk.ppmt.common.Slog;
import com.samsung.android.sdk.ppmt.schedule.Job;
import com.samsung.android.sdk.ppmt.storage.PrefManager;

import org.json.JSONObject;

public class DataManager {
    private static final String TAG = DataManager.class.getSimpleName();

    /**
     * Multiplied by 1000L at each use, so the non-immediate request methods schedule their send
     * 3000 ms after the call.
     */
    private static final long SEND_DELAY_SECOND = 3L;

    /**
     * A retry counter that reaches this value, counted after its increment, stops further
     * rescheduling of that send kind.
     */
    private static final int MAX_RETRY_COUNT = 3;
    /**
     * Converted at each use as 3*60*1000L = 180000 ms between a failed send and its retry.
     */
    private static final long RETRY_TERM_MINUTES = 3;

    /**
     * Extra key set to true on every job built by the three retry methods.
     */
    public static final String IS_RETRY = "is_retry";

    /**
     * Location and IAP rows share one ADD_CUMULATIVE_DATA event, so the type string, taken from
     * DataSender.KEY_LOC or KEY_IAP, is what tells them apart.
     */
    private static void saveCumulativeData(final Context context, final String dataType, final String data){
        Job job = new Job.Builder()
                .setEvent(Job.CommonEvent.ADD_CUMULATIVE_DATA)
                .putExtra(Constants.EXTRA_KEY_CUMULATIVE_DATA_TYPE, dataType)
                .putExtra(Constants.EXTRA_KEY_CUMULATIVE_DATA_VALUE, data)
                .build();
        Job.getScheduler().instantSchedule(context, job);
    }

    public static void save(final Context context, final PpmtLocation locationData) {
        saveCumulativeData(context, DataSender.KEY_LOC, locationData.getData());
    }

    public static void save(final Context context, final PpmtIap iapData) {
        saveCumulativeData(context, DataSender.KEY_IAP, iapData.getData());
    }

    /**
     * second becomes the save-only flag and first the first-packet flag, matching onlyData and
     * isFirstPacket from UsageManager; the JSON is serialized to a string here, so later changes
     * to the object do not reach the job.
     */
    public static void save(final Context context, final JSONObject appUsageData, final boolean second, final boolean first) {
        Job job = new Job.Builder()
                .setEvent(Job.CommonEvent.ADD_APPUSAGE_DATA)
                .putExtra(Constants.EXTRA_KEY_APPUSAGE_DATA, appUsageData.toString())
                .putExtra(Constants.EXTRA_KEY_DATA_SAVE_ONLY, second)
                .putExtra(Constants.EXTRA_KEY_FIRST_APPUSAGE_PACKET, first)
                .build();
        Job.getScheduler().instantSchedule(context, job);
    }

    public static void saveNSendCustomData(final Context context, final PpmtData data) {
        Job job = new Job.Builder()
                .setEvent(Job.CommonEvent.UPSERT_CUSTOM_DATA)
                .putExtra(Constants.EXTRA_KEY_UPDATED_DATA, data.getData())
                .build();
        Job.getScheduler().instantSchedule(context, job);
    }

    /**
     * Shares the UPSERT_BASIC_DATA event with saveNSendBasicData and differs only by the
     * send-immediate extra being true.
     */
    public static void saveNSendImmBasicData(final Context context) {
        Job job = new Job.Builder()
                .setEvent(Job.CommonEvent.UPSERT_BASIC_DATA)
                .putExtra(Constants.EXTRA_KEY_SEND_IMMEDIATE, true)
                .build();
        Job.getScheduler().instantSchedule(context, job);
    }

    public static void saveNSendBasicData(final Context context) {
        Job job = new Job.Builder()
                .setEvent(Job.CommonEvent.UPSERT_BASIC_DATA)
                .putExtra(Constants.EXTRA_KEY_SEND_IMMEDIATE, false)
                .build();
        Job.getScheduler().instantSchedule(context, job);
    }

    /**
     * The DAU timestamp is read when this method is called, not when the job runs.
     */
    public static void saveNSendDAU(final Context context) {
        Job job = new Job.Builder()
                .setEvent(Job.CommonEvent.UPSERT_DAU_DATA)
                .putExtra(Constants.EXTRA_KEY_DAU_TIMESTAMP, System.currentTimeMillis())
                .build();
        Job.getScheduler().instantSchedule(context, job);
    }

    public static void requestSendRegData(final Context context) {
        requestSendRegData(context, System.currentTimeMillis()+SEND_DELAY_SECOND*1000L);
    }

    public static void requestSendImmRegData(final Context context) {
        requestSendRegData(context, System.currentTimeMillis());
    }

    /**
     * Returns without queuing anything unless TnC is agreed and AID, PType and PID are all
     * non-empty; `at` is an absolute time in epoch milliseconds.
     */
    private static void requestSendRegData(final Context context, final long at) {
        PrefManager pref = PrefManager.getInstance(context);
        if(!pref.isTncAgreed() || TextUtils.isEmpty(pref.getAID()) || TextUtils.isEmpty(pref.getPType()) || TextUtils.isEmpty(pref.getPID()))  {
            return;
        }

        Job job = new Job.Builder()
                .setEvent(Job.CommonEvent.SEND_UPDATED_DATA)
                .build();
        Job.getScheduler().schedule(context, job, at);
    }

    public static void requestSendCumulativeData(final Context context) {
        requestSendCumulativeData(context, System.currentTimeMillis() + SEND_DELAY_SECOND*1000L);
    }

    public static void requestSendImmCumulativeData(final Context context) {
        requestSendCumulativeData(context, System.currentTimeMillis());
    }

    /**
     * Uses the same preference gate as requestSendRegData; if it fails, no SEND_COLLECTED_DATA job
     * is queued.
     */
    private static void requestSendCumulativeData(final Context context, final long at) {
        PrefManager pref = PrefManager.getInstance(context);
        if(!pref.isTncAgreed() || TextUtils.isEmpty(pref.getAID()) || TextUtils.isEmpty(pref.getPType()) || TextUtils.isEmpty(pref.getPID()))  {
            return;
        }

        Job job = new Job.Builder()
                .setEvent(Job.CommonEvent.SEND_COLLECTED_DATA)
                .build();
        Job.getScheduler().schedule(context, job, at);
    }

    /**
     * Unlike sendDereg, this leaves the dereg-done flag as it is, so a dereg that already
     * succeeded is not sent again by DataSender.sendDereg.
     */
    public static void deleteDataNSendDereg(final Context context) {
        Job job = new Job.Builder()
                .setEvent(Job.CommonEvent.SEND_DEREG_REQUEST)
                .build();
        Job.getScheduler().instantSchedule(context, job);
    }

    public static void deleteData(final Context context) {
        Job job = new Job.Builder()
                .setEvent(Job.CommonEvent.DELETE_DATA)
                .build();
        Job.getScheduler().instantSchedule(context, job);
    }

    public static void sendDereg(final Context context) {
        final PrefManager pref = PrefManager.getInstance(context);
        // Clearing the flag first is what lets DataSender.sendDereg pass its getDeregSendDone
        // guard and send again.
        pref.setDeregSendDone(false);
        Job job = new Job.Builder()
                .setEvent(Job.CommonEvent.SEND_DEREG_REQUEST)
                .build();
        Job.getScheduler().schedule(context, job, System.currentTimeMillis());
    }

    /**
     * Cancels pending jobs for all three send events; each job passed to cancelSchedule is built
     * with its event only and carries no extras.
     */
    public static void clearDataRetryAlarm(final Context context) {
        Job job = new Job.Builder()
                .setEvent(Job.CommonEvent.SEND_UPDATED_DATA)
                .build();
        Job.getScheduler().cancelSchedule(context, job);

        job = new Job.Builder()
                .setEvent(Job.CommonEvent.SEND_COLLECTED_DATA)
                .build();
        Job.getScheduler().cancelSchedule(context, job);

        job = new Job.Builder()
                .setEvent(Job.CommonEvent.SEND_DEREG_REQUEST)
                .build();
        Job.getScheduler().cancelSchedule(context, job);
    }

    /**
     * Each case clears the matching retry counter and cancels the matching pending send. A
     * retryType that matches no case does nothing, and a null retryType throws
     * NullPointerException from the string switch.
     */
    public static void initRetryCountAndAlarm(final Context context, final String retryType) {
        Job job;
        switch (retryType) {
            case Constants.EXTRA_ACTION_SEND_COLLECTED_DATA:
                PrefManager.getInstance(context).removeCumulativeDataRetryCount();
                job = new Job.Builder()
                        .setEvent(Job.CommonEvent.SEND_COLLECTED_DATA)
                        .build();
                Job.getScheduler().cancelSchedule(context, job);
                break;
            case Constants.EXTRA_ACTION_SEND_UPDATED_DATA:
                PrefManager.getInstance(context).removeUpdatedDataRetryCount();
                job = new Job.Builder()
                        .setEvent(Job.CommonEvent.SEND_UPDATED_DATA)
                        .build();
                Job.getScheduler().cancelSchedule(context, job);
                break;
            case Constants.EXTRA_ACTION_SEND_DEREGISTRATION_REQUEST:
                PrefManager.getInstance(context).removeDeregRetryCount();
                job = new Job.Builder()
                        .setEvent(Job.CommonEvent.SEND_DEREG_REQUEST)
                        .build();
                Job.getScheduler().cancelSchedule(context, job);
                break;
        }
    }

    /**
     * Called after a failed cumulative send. Example: with a stored count of 2 and isRetry true,
     * the count becomes 3 and is saved, and the method returns without scheduling; with a stored
     * count of 0, the count becomes 1 and a retry is scheduled.
     */
    public static void retryCumulativeDataSend(final Context context, final boolean isRetry) {
        int retryCount = PrefManager.getInstance(context).getCumulativeDataRetryCount();
        if(isRetry) {
            retryCount++;
            PrefManager.getInstance(context).setCumulativeDataRetryCount(retryCount);

            Slog.d(TAG, "Cumulative data sending Retry count : "+retryCount);
            if(retryCount >= MAX_RETRY_COUNT) {
                Slog.d(TAG, "send_collected_data Retry count : "+retryCount+". retry count is max count" + "(MAX_RETRY_COUNT:" + MAX_RETRY_COUNT + ")");
                return;
            }
        } else {
            // A failure that is not itself a retry resets the counter, so a new series of attempts
            // starts counting from zero.
            PrefManager.getInstance(context).removeCumulativeDataRetryCount();
        }

        // Marked as a retry even when isRetry was false, so the job itself records that it is a
        // retry attempt.
        Job job = new Job.Builder()
                .setEvent(Job.CommonEvent.SEND_COLLECTED_DATA)
                .putExtra(IS_RETRY, true)
                .build();

        Job.getScheduler().schedule(context, job, System.currentTimeMillis() + (RETRY_TERM_MINUTES*60*1000L));
    }

    /**
     * Same counting and scheduling rules as retryCumulativeDataSend, applied to the updated-data
     * counter and the SEND_UPDATED_DATA event.
     */
    public static void retryUpdatedDataSend(final Context context, final boolean isRetry) {
        int retryCount = PrefManager.getInstance(context).getUpdatedDataRetryCount();
        if(isRetry) {
            retryCount++;
            PrefManager.getInstance(context).setUpdatedDataRetryCount(retryCount);

            Slog.d(TAG, " Retry count : "+retryCount);
            if(retryCount >= MAX_RETRY_COUNT) {
                Slog.d(TAG, "Retry count : "+retryCount+". retry count is max count" + "(MAX_RETRY_COUNT:" + MAX_RETRY_COUNT + ")");
                return;
            }
        } else {
            PrefManager.getInstance(context).removeUpdatedDataRetryCount();
        }

        Job job = new Job.Builder()
                .setEvent(Job.CommonEvent.SEND_UPDATED_DATA)
                .putExtra(IS_RETRY, true)
                .build();

        Job.getScheduler().schedule(context, job, System.currentTimeMillis() + (RETRY_TERM_MINUTES*60*1000L));
    }

    /**
     * Same counting and scheduling rules as retryCumulativeDataSend, applied to the dereg counter
     * and the SEND_DEREG_REQUEST event.
     */
    public static void retryDeregSend(final Context context, final boolean isRetry) {
        int retryCount = PrefManager.getInstance(context).getDeregRetryCount();

        if(isRetry) {
            retryCount++;
            PrefManager.getInstance(context).setDeregRetryCount(retryCount);

            Slog.d(TAG, "dereg retry count : "+retryCount);
            if(retryCount >= MAX_RETRY_COUNT) {
                Slog.d(TAG, "Retry count : "+retryCount+". retry count is max count" + "(MAX_RETRY_COUNT:" + MAX_RETRY_COUNT + ")");
                return;
            }
        } else {
            PrefManager.getInstance(context).removeDeregRetryCount();
        }

        Job job = new Job.Builder()
                .setEvent(Job.CommonEvent.SEND_DEREG_REQUEST)
                .putExtra(IS_RETRY, true)
                .build();

        Job.getScheduler().schedule(context, job, System.currentTimeMillis() + (RETRY_TERM_MINUTES*60*1000L));
    }
}
