/*
 * Plays a notification's alert on this device. makeAlert reads the alert-setting bits for a
 * StatusBarNotification and the current ringer mode, then passes both to makeVibration and
 * makeSound, and each of those decides on its own whether to act. Vibration runs in vibrate and
 * normal ringer modes, but sound runs only in normal mode. The constructor fetches the vibrator
 * and audio manager once, along with the notification stream's maximum volume, which later scales
 * playback.
 */
package com.samsung.accessory.goproviders.sanotificationservice.others;

import android.app.Notification;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.samsung.accessory.goproviders.sanotificationservice.util.NSLog;
import com.samsung.accessory.goproviders.sanotificationservice.util.NotiUtil;

public class AlertBuilder {
    private String TAG = "AlertBuilder";
    /**
     * Vibrator pattern of alternating off and on durations in milliseconds: no delay, buzz 350,
     * pause 250, buzz 350. It is used when the notification carries no usable pattern of its own.
     */
    private final static long[] DEFAULT_PATTERN = new long[] {
        0, 350, 250, 350
    };
    private Vibrator mVibrator = null;
    private AudioManager mAudioManager = null;
    private Context mContext;
    /**
     * Divisor for the playback volume; the constructor replaces it with the notification stream's
     * maximum. It is a float so the ratio in makeSound is not cut down by integer division.
     */
    private float mMaxVolume = 15;

    public AlertBuilder(Context ctx) {
        this.mContext = ctx;

        mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);

        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
    }

    public void makeAlert(StatusBarNotification sbN) {
        Notification notification = sbN.getNotification();
        if (notification != null) {
            // Only bits 0 and 1 of this value are read below.
            int alertSettings = NotiUtil.getAlertType(sbN, 0);
            int audioRingerMode = mAudioManager.getRingerMode();
            NSLog.i(TAG, "makeAlert: audioRingerMode " + audioRingerMode);

            makeVibration(alertSettings, audioRingerMode, notification);
            makeSound(alertSettings, audioRingerMode, notification);
        }
    }

    public void makeVibration(int alertSettings, int audioRingerMode, Notification notification) {
        // bit 1 of the alert settings enables vibration
        boolean hasValidVibrate = ((alertSettings & 2) != 0);
        NSLog.i(TAG, "makeVibration: hasValidVibrate " + hasValidVibrate);

        // RINGER_MODE_SILENT is the lowest ringer mode, so this test passes in both vibrate and
        // normal modes.
        if (hasValidVibrate && audioRingerMode > AudioManager.RINGER_MODE_SILENT) {
            // A null array, or one with at most one entry, has no on duration after the initial
            // delay, so the default pattern is used instead.
            boolean hasDefaultvibration = (notification.vibrate == null || notification.vibrate.length <= 1);
            NSLog.i(TAG, "makeVibration: hasDefaultvibration " + hasDefaultvibration);

            try {
                // A repeat index of 0 loops the pattern from its start until cancelled, which is
                // what insistent notifications get; -1 plays it once. Any exception from the
                // vibrator is only logged.
                mVibrator.vibrate(hasDefaultvibration ? DEFAULT_PATTERN : notification.vibrate,
                                  (notification.flags & Notification.FLAG_INSISTENT) == 0 ? -1 : 0);
                NSLog.i(TAG, "makeVibration: did it");
            } catch (Exception ex) {
                NSLog.i(TAG, "makeVibration: catch  : " + ex.getMessage());
            }
        }
    }

    public void makeSound(int alertSettings, int audioRingerMode, Notification notification) {

        // bit 0 of the alert settings enables sound
        boolean hasValidSound = (alertSettings & 1) != 0;
        NSLog.i(TAG, "makeSound: hasValidSound : " + hasValidSound);

        // Unlike vibration, sound needs normal mode, so vibrate and silent modes stay quiet.
        if (hasValidSound && audioRingerMode == AudioManager.RINGER_MODE_NORMAL) {
            boolean hasDefaultSound = notification.sound == null;
            NSLog.i(TAG, "makeSound: hasDefaultSound : " + hasDefaultSound);

            Uri notiSoundUri = hasDefaultSound ? Settings.System.DEFAULT_NOTIFICATION_URI : notification.sound;
            NSLog.i(TAG, "makeSound: notiSoundUri : " + notiSoundUri);

            final MediaPlayer notiSoundPlayer = new MediaPlayer();
            try {

                notiSoundPlayer.setAudioAttributes(audioAttributesForNotification(notification));

                // Matches playback to the user's notification volume; for example, stream volume 6
                // with maximum 15 gives 0.4 on both channels, and volume 0 plays silently.
                float streamRatio = mAudioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) / mMaxVolume;
                notiSoundPlayer.setVolume(streamRatio, streamRatio);

                notiSoundPlayer.setDataSource(mContext, notiSoundUri);
                // prepare() is synchronous, so start() runs only once the source has loaded; a
                // failure anywhere in this try block releases the player.
                notiSoundPlayer.prepare();
                notiSoundPlayer.setLooping(false);
                notiSoundPlayer.start();
                NSLog.i(TAG, "makeSound: notiSoundPlayer.start()");

                // The player releases itself when playback finishes, since no reference to it is
                // kept after this method returns.
                notiSoundPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        NSLog.i(TAG, "makeSound: onCompletion");
                        notiSoundPlayer.stop();
                        notiSoundPlayer.release();
                    }
                });


            } catch (Exception ex) {
                NSLog.i(TAG, "makeSound: Exception " + ex.getMessage());
                notiSoundPlayer.release();
            }
        }
    }

    private AudioAttributes audioAttributesForNotification(Notification n) {
        // Uses the notification's own attributes only when they are set and differ from the
        // platform default; otherwise it logs the legacy stream type and falls back to the default
        // attributes.
        if (n.audioAttributes != null && !Notification.AUDIO_ATTRIBUTES_DEFAULT.equals(n.audioAttributes)) {
            return n.audioAttributes;
        }
        Log.w(TAG, String.format("Invalid stream type: %d", n.audioStreamType));
        return Notification.AUDIO_ATTRIBUTES_DEFAULT;
    }
}
