/*
 * Drives one progress notification for a batch of voice recorder files, through static calls on a
 * single lazily created instance. onInit clears the state, onReady sets the expected file count,
 * each onProgressing adds progress and reposts, and onCompleted or onCanceled replace the bar with
 * a summary. setContentText later reposts the same notification with a file name and a tap action.
 * Progress is counted as 100 units per file, so mMax and mCompletedFileCnt give both the bar and
 * the done/total text, and the shared builder keeps any field a call does not change.
 */
package com.samsung.accessory.goproviders.savoicerecorder;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.samsung.accessory.goproviders.GoProviderApplication;
import com.samsung.accessory.goproviders.R;
import com.samsung.android.hostmanager.constant.ChannelConstant;

public class SAVoiceRecorderNotificationController {
    private static final String TAG = "SAVoiceRecorderNotificationController";
    private static SAVoiceRecorderNotificationController _instance = null;
    private static int REQUEST_CODE = 0x7010001;
    private NotificationManager mNotifyManager = null;
    private NotificationCompat.Builder mBuilder = null;
    /**
     * Total progress units, 100 per expected file; 0 means no batch is active and makes setContent
     * show the finished count as both numerator and denominator.
     */
    private int mMax = 0;
    private int mCompletedFileCnt = 0;
    private boolean mIndeterminate = true;
    public static int VOICE_RECORDER_NOTIFICATION_ID = 0xBB9;
    private SAVoiceRecorderNotificationController() {
    }

    public static SAVoiceRecorderNotificationController getInstance() {
        if (_instance == null) {
            _instance = new SAVoiceRecorderNotificationController();
        }
        return _instance;
    }

    public static void onInit() {
        Log.v(TAG, "onInit()");
        SAVoiceRecorderNotificationController instance = getInstance();
        // Dropping the builder makes the next getBuilder call create a new one, which has none of
        // the text, progress or content intent left by earlier calls.
        instance.mBuilder = null;
        instance.mMax = 0;
        instance.mCompletedFileCnt = 0;
        instance.mIndeterminate = true;
    }

    public static void onReady(int numOfFile) {
        Log.v(TAG, "onReady()");
        // A count below one leaves the state and any current notification untouched; nothing is
        // posted here, the first post comes from onProgressing.
        if (numOfFile < 1) {
            return;
        }
        SAVoiceRecorderNotificationController instance = getInstance();
        instance.setFileCount(numOfFile);
        instance.getBuilder().setWhen(System.currentTimeMillis());
        instance.setOnGoingNotif(true);
        // setContentText puts a broadcast intent on the same builder, so it is cleared here and in
        // onProgressing to keep an earlier file's tap action off the in-progress notification.
        instance.getBuilder().setContentIntent(null);
    }

    public static void onProgressing(long progress) {
        Log.v(TAG, "onProgressing()");
        SAVoiceRecorderNotificationController instance = getInstance();
        instance.setOnGoingNotif(true);
        instance.getBuilder().setContentIntent(null);
        instance.addProgress(progress);
        instance.notifyProgress();
    }

    public static void onCompleted() {
        Log.v(TAG, "onCompleted()");
        SAVoiceRecorderNotificationController instance = getInstance();
        // The summary is set while mMax and the count still hold their values; resetting them
        // first would send setContent to the zero branch. With mMax 300 and three files done this
        // shows 3/3 and 100%.
        instance.setContent(instance.mMax);
        instance.mMax = 0;
        instance.mCompletedFileCnt = 0;
        // A max of 0 removes the bar, and because max is not positive setContent is not called
        // again.
        instance.setProgress(0, 0, false);
        instance.setOnGoingNotif(false);
        instance.getBuilder().setWhen(System.currentTimeMillis());
        instance.notifyProgress();
    }

    public static void onCanceled() {
        Log.v(TAG, "onCanceled()");
        SAVoiceRecorderNotificationController instance = getInstance();
        // With no file finished the notification is just removed; otherwise mMax is shrunk to the
        // finished files, so the summary reads, say, 2/2 and 100% rather than 2/3.
        if (instance.mCompletedFileCnt < 1) {
            try {
                instance.getNotificationManager().cancel(VOICE_RECORDER_NOTIFICATION_ID);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            return;
        }
        instance.mMax = instance.mCompletedFileCnt * 100;
        instance.setContent(instance.mMax);
        instance.mMax = 0;
        instance.mCompletedFileCnt = 0;
        instance.setProgress(0, 0, false);
        instance.setOnGoingNotif(false);
        instance.getBuilder().setWhen(System.currentTimeMillis());
        instance.notifyProgress();
    }

    private NotificationManager getNotificationManager() {
        if (mNotifyManager == null) {
            Context mContext = GoProviderApplication.getAppContext();
            mNotifyManager = (NotificationManager) mContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mNotifyManager;
    }

    private NotificationCompat.Builder getBuilder() {
        getBuilder(R.string.voicerecorder_setting_app_name);
        return mBuilder;
    }

    /**
     * The resource id only matters when the builder is first created; later calls return the
     * existing builder unchanged.
     */
    private NotificationCompat.Builder getBuilder(int resId) {
        if (mBuilder == null) {
            Context mContext = GoProviderApplication.getAppContext();
            String title = mContext.getString(resId);
            mBuilder = new NotificationCompat.Builder(mContext);
            mBuilder.setSmallIcon(R.drawable.b_home_screen_voice_memo_90x90);
            mBuilder.setContentTitle(title);
            mBuilder.setAutoCancel(true);
            mBuilder.setContentIntent(null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mBuilder.setChannelId(ChannelConstant.GENERAL_NOTIFICATION_CHANNEL_ID);
            }
        }
        return mBuilder;
    }

    private void setContent(int progress) {
        String contentText;
        String contentInfo;
        // Turns units into file counts: with mMax 300, one file done and progress 140, the text is
        // 1/3 and the info is 46%, since 14000/300 is 46.67 cut to 46.
        int count = mMax / 100;
        StringBuilder textBuilder = new StringBuilder();
        StringBuilder infoBuilder = new StringBuilder();
        if (mMax > 0) {
            textBuilder.append(mCompletedFileCnt);
            textBuilder.append("/");
            textBuilder.append(count);
            infoBuilder.append((int) ((progress * 100.0f) / mMax));
            infoBuilder.append("%");
        } else {
            infoBuilder.append(100);
            infoBuilder.append("%");
            textBuilder.append(mCompletedFileCnt);
            textBuilder.append("/");
            textBuilder.append(mCompletedFileCnt);
        }
        contentText = textBuilder.toString();
        contentInfo = infoBuilder.toString();
        setContent(contentText, contentInfo);
    }

    private void setContent(String contentText, String contentInfo) {
        try {
            getBuilder().setContentText(contentText);
            getBuilder().setContentInfo(contentInfo);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void notifyProgress() {
        try {
            // Posting under the fixed id replaces the previous notification each time instead of
            // adding another.
            getNotificationManager().notify(VOICE_RECORDER_NOTIFICATION_ID,
                    getBuilder().build());
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void setProgress(int max, int progress, boolean indeterminate) {
        try {
            getBuilder().setProgress(max, progress, indeterminate);
            if (max > 0) {
                setContent(progress);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void setFileCount(int fileCount) {
        try {
            getNotificationManager().cancel(VOICE_RECORDER_NOTIFICATION_ID);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // Cancelling first removes a summary or file-name notification left from an earlier batch
        // before the new batch starts.
        mMax = fileCount * 100;
        mCompletedFileCnt = 0;
        mIndeterminate = true;
    }

    /**
     * addProgress is added to the units of files already done, so it acts as the percent of the
     * current file. A value of 100 or more counts the file as finished; reaching mMax completes
     * the batch, and passing it grows mMax by 100. Example: mMax 200, one file done, addProgress
     * 100 gives a count of 2 and completed 200, so onCompleted runs.
     */
    private void addProgress(long addProgress) {
        int completed = mCompletedFileCnt * 100;
        int total = (int) (completed + addProgress);
        Log.v(TAG, "max[" + mMax + "], completed[" + mCompletedFileCnt + "], addProgress[" +
                addProgress + "], total[" + total + "]");
        if (addProgress >= 100) {
            mCompletedFileCnt++;
            completed = mCompletedFileCnt * 100;
        }
        mIndeterminate = false;
        if (completed < mMax) {
            setProgress(mMax, total, false);
        } else if (completed > mMax) {
            mMax += 100;
            setProgress(mMax, total, false);
        } else {
            onCompleted();
        }
    }

    private void setOnGoingNotif(boolean isOngoing) {
        try {
            getBuilder().setOngoing(isOngoing);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public static void setContentText(String filePath) {
        Log.v(TAG, "setContentText()");
        SAVoiceRecorderNotificationController instance = getInstance();
        instance.getNotificationManager().cancel(VOICE_RECORDER_NOTIFICATION_ID);
        try {
            // Keeps the text after the last occurrence of the character given to lastIndexOf; when
            // that character is absent lastIndexOf returns -1 and the whole path is kept. A null
            // filePath throws here after the cancel above, so the notification stays removed.
            String fileName = filePath.substring(filePath.lastIndexOf(47)+1);
            instance.getBuilder().setContentText(fileName);
            instance.getBuilder().setOngoing(false);
            instance.getBuilder().setContentInfo(null);
            Intent intent = new Intent("com.sec.android.app.voicerecorderprovider4h.start.voicerecorder");
            // This immutable broadcast intent with a fixed request code becomes the tap action of
            // the finished notification until onReady or onProgressing clears it.
            PendingIntent pending = PendingIntent.getBroadcast(GoProviderApplication.getAppContext(), REQUEST_CODE, intent, PendingIntent.FLAG_IMMUTABLE);
            instance.getBuilder().setContentIntent(pending);
            instance.notifyProgress();
            SAVoiceRecorderVRUtils.saveNotificationFilePath(filePath);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
