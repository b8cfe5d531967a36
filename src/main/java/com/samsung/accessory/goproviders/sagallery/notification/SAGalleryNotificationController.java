package com.samsung.accessory.goproviders.sagallery.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.sagallery.service.SAGalleryReceiverFTService;

/**
 * The notification of photos received from the watch: ongoing with the progress over the whole
 * batch while they come, then how many arrived and how many failed.
 */
public class SAGalleryNotificationController {
    private static final String CHANNEL_ID = "gallery_receive";
    private static final int NOTIFICATION_ID = 4444;

    private final Context mContext;
    private NotificationManager mNotificationManager;
    private boolean mReceiving;
    private int mTotal;
    private int mReceived;
    private int mFailed;

    public SAGalleryNotificationController(Context context) {
        mContext = context.getApplicationContext();
    }

    public void onInit() {
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                mContext.getString(R.string.receiving_images_from_gear), NotificationManager.IMPORTANCE_LOW));
    }

    public void transferStart(int total) {
        mReceiving = true;
        mTotal = total;
        mReceived = 0;
        mFailed = 0;
        updateProgress(0);
    }

    /**
     * The watch counts more files for the batch.
     */
    public void updateMaxFileCount(int total) {
        mTotal = Math.max(mTotal, total);
        updateProgress(0);
    }

    /**
     * Progress of the file coming now, in percent.
     */
    public void updateProgress(int progress) {
        if (!mReceiving) {
            return;
        }
        int done = mReceived + mFailed;
        int overall = mTotal > 0 ? Math.min(100, (done * 100 + progress) / mTotal) : 0;
        notify(new Notification.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(R.drawable.indicator_gallery)
                .setContentTitle(mContext.getString(R.string.receiving_images_from_gear))
                .setContentText(Math.min(done + 1, mTotal) + "/" + mTotal)
                .setProgress(100, overall, false)
                .setOngoing(true));
    }

    public void onOneFileCompleted(String path) {
        mReceived++;
        onOneFileDone();
    }

    public void onOneFileFailed() {
        mFailed++;
        onOneFileDone();
    }

    private void onOneFileDone() {
        if (mReceived + mFailed >= mTotal) {
            transferDone(SAGalleryReceiverFTService.TRANSFERSTOP_COMPLETE);
        } else {
            updateProgress(0);
        }
    }

    /**
     * Ends the batch: files the watch counted and did not send count as failed.
     */
    public void transferDone(int reason) {
        if (!mReceiving) {
            return;
        }
        mReceiving = false;
        String text = reason == SAGalleryReceiverFTService.TRANSFERSTOP_NOTENOUGH_SPACE
                ? mContext.getString(R.string.unable_to_send_low_memory)
                : mContext.getString(R.string.n_successful_n_failed, String.valueOf(mReceived), String.valueOf(mTotal - mReceived));
        notify(new Notification.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(R.drawable.indicator_gallery)
                .setContentTitle(mContext.getString(R.string.images_received_from_gear))
                .setContentText(text)
                .setAutoCancel(true));
    }

    public void onCancel() {
        mReceiving = false;
        if (mNotificationManager != null) {
            mNotificationManager.cancel(NOTIFICATION_ID);
        }
    }

    private void notify(Notification.Builder builder) {
        if (mNotificationManager != null) {
            mNotificationManager.notify(NOTIFICATION_ID, builder.build());
        }
    }
}
