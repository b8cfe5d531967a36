/*
 * Helpers that decide how a phone notification should alert and that manage this app's access as a
 * notification listener. getAlertType and getAlertTypeFromChannel encode alerts as bit 1 for
 * vibration and bit 2 for sound. On O and later, the channel value, read by reflection, fills in
 * whichever bit the notification itself leaves clear. isLegacyEnabled, requestNLSAccessPermission
 * and makeNotification4Permission check the secure list of enabled listeners, add this app's
 * listener where allowed, or post a notification that opens the listener settings.
 * requestDisableNotiEffect switches listener hints to match the socket, wear and mute-phone-alert
 * state, and the remaining methods read DND state and turn remote inputs into JSON.
 */
package com.samsung.accessory.goproviders.sanotificationservice.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.sanotificationservice.data.NotificationData;
import com.samsung.android.app.watchmanager.plugin.libfactory.settings.SystemSettingsFactory;
import com.samsung.android.hostmanager.constant.ChannelConstant;
import com.samsung.android.hostmanager.service.ServiceHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotiUtil {
    private static final String TAG = "NotiUtil";
    /**
     * requestDisableNotiEffect uses its from argument only in log lines, so these labels affect
     * logging alone.
     */
    public static final String FROM_WEAR_STATE_CHANGE = "WEAR_STATE_CHANGE";
    public static final String FROM_NLS_STARTED = "NLS_STARTED";
    public static final String FROM_SOCKET_AVAILABLE = "SOCKET_AVAILABLE";
    public static final String FROM_SAP_DISCONNECTED = "SAP_DISCONNECTED";
    public static final String FROM_UI_SETTINGS = "FROM_UI_SETTINGS";

    /**
     * A hint value of 0 means no listener hints are requested, which is the normal
     * notification-effect state.
     */
    public static final int HINT_RECOVER_NORMAL = 0;
    private static final int NLS_NOTI_ID = 101;
    /**
     * Delay in milliseconds (5 seconds) before requestNLSAccessPermission starts the service.
     */
    private static final int DELAYED_TIME = 5 * 1000;
    /**
     * Matches the platform's default channel importance; channels below it add no alert bits.
     */
    private static final int IMPORTANCE_DEFAULT = 3;
    private static final String REMOTEINPUT_LABEL = "label";
    private static final String REMOTEINPUT_KEY = "key";
    private static final String REMOTEINPUT_ALLOW_FREE_INPUT = "allow_free_input";
    private static final String REMOTEINPUT_CHOICES = "choices";

    /**
     * Vibration and sound are judged separately. The notification's own vibrate pattern, sound URI
     * or default flags set a bit first. Only when a bit is still clear, and only on O and later,
     * is that bit copied from channelAlertType. Example: no vibration, a sound URI, and
     * channelAlertType 3 give 1 from the channel plus 2, which is 3; the same input below O gives
     * 2.
     */
    public static int getAlertType(StatusBarNotification sbn, int channelAlertType) {
        boolean bVibrate = false;
        boolean bSound = false;
        int iAlertType = 0;

        NSLog.w(TAG, "sbn.getNotification().defaults = " + sbn.getNotification().defaults);

        if (sbn.getNotification().vibrate != null) {    // if app set custom vibration pattern
            // A pattern made only of zeros does not count as vibration; one non-zero entry is
            // enough.
            for (int i = 0; i < sbn.getNotification().vibrate.length; i++) {
                if (sbn.getNotification().vibrate[i] != 0) {
                    NSLog.w(TAG, "vibrate pattern found");
                    bVibrate = true;
                    break;
                }
            }
        }

        if ((sbn.getNotification().defaults & Notification.DEFAULT_VIBRATE) != 0) {    // if app use default vibration
            NSLog.w(TAG, "default vibration set");
            bVibrate = true;
        }

        // An empty URI string counts as no sound.
        if (sbn.getNotification().sound != null && sbn.getNotification().sound.toString().length() > 0) {
            NSLog.w(TAG, "sound URI found");
            bSound = true;
        }

        if ((sbn.getNotification().defaults & Notification.DEFAULT_SOUND) != 0) {    // if app use default sound
            NSLog.w(TAG, "default sound set");
            bSound = true;
        }

        // bit 1 : vibration, bit 2 : sound
        if (bVibrate) {
            iAlertType = iAlertType + 1;
        } else {
            if (NotiUtil.isSupportChannelFeature()) {    // O OS call only
                // Masking with 1 here and 2 below copies just that bit, so the sum never carries
                // and stays between 0 and 3.
                iAlertType = iAlertType + (channelAlertType & 1);
                NSLog.i(TAG, "added from channel alert - bVibrate : " + iAlertType);
            }
        }

        if (bSound) {
            iAlertType = iAlertType + 2;
        } else {
            if (NotiUtil.isSupportChannelFeature()) {    // O OS call only
                iAlertType = iAlertType + (channelAlertType & 2);
                NSLog.i(TAG, "added from channel alert - bSound : " + iAlertType);
            }
        }

        NSLog.i(TAG, "iAlertType = " + iAlertType);

        return iAlertType;
    }

    /**
     * Returns 0 below O or when any reflective read fails; otherwise builds the same two-bit value
     * from the ranking's channel. Example: importance 2 with vibration and a sound gives 0, while
     * importance 4 with the same settings gives 3.
     */
    public static int getAlertTypeFromChannel(NotificationListenerService.Ranking ranking) {
        if (NotiUtil.isSupportChannelFeature()) {    // O OS call only
            NSLog.w(TAG, "getAlertTypeFromChannel - O OS call only");
        } else {
            return 0;
        }

        int iAlertType = 0;
        Uri soundUri;
        boolean shouldVibrate;
        int importance;
        try {
            // All three reads must succeed; a single failure returns 0 instead of a partial value.
            soundUri = NotificationChannelReflectUtil.getSound(ranking);
            shouldVibrate = NotificationChannelReflectUtil.shouldVibrate(ranking);
            importance = NotificationChannelReflectUtil.getImportance(ranking);
        } catch (Exception e) {
            e.printStackTrace();
            return iAlertType;
        }
        NSLog.i(TAG, "importance : " + importance);

        // Only channels of default importance or above alert the user
        if (importance >= IMPORTANCE_DEFAULT) {
            if (shouldVibrate) {
                NSLog.w(TAG, "vibrate is true for channel");
                iAlertType = iAlertType + 1;
            }
            if (soundUri != null && soundUri.toString().length() > 0) {
                NSLog.w(TAG, "sound URI " + soundUri.toString());
                iAlertType = iAlertType + 2;
            }
        }

        return iAlertType;
    }

    public static boolean isSupportChannelFeature() {
        // Channel feature available from O OS
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NSLog.w(TAG, "Device is OOS");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true only on non-Samsung devices where this app's listener component is missing from
     * the enabled list and isGearInitialed does not report true for deviceName. An unset setting
     * leaves listeners null, which yields false.
     */
    public static boolean isLegacyEnabled(final Context context, final String deviceName) {
        NSLog.i(TAG, "isLegacyEnabled() - deviceName : " + deviceName);
        if (CommonUtil.isSamsungDevice()) {
            return false;
        }

        String listeners = "";
        try {
            listeners = Settings.Secure.getString(context.getContentResolver(), SystemSettingsFactory.get().ENABLED_NOTIFICATION_LISTENERS());
            NSLog.i(TAG, "Listeners : " + listeners.toString());
        }catch (NullPointerException e){
            NSLog.i(TAG, "isLegacyEnabled() - A NullPointerException occurred, message : " + e);
        }

        boolean mOobeMode = false;
        // When the host service is not connected, mOobeMode stays false and only the listener list
        // decides.
        if(HMinterface.getInstance().isServiceConnected()) {
            mOobeMode = HMinterface.getInstance().isGearInitialed(deviceName);
            NSLog.i(TAG, "isLegacyEnabled() - isOOBE : " + mOobeMode);
        }
        if ((listeners != null) && !mOobeMode && !listeners.contains("com.samsung.android.gearfit2plugin/com.samsung.accessory.goproviders.sanotificationservice.eventhandler.NotificationListener")) {    //requestNLSAccessPermission when NLS-access denied
            NSLog.i(TAG, "NOTIFICATION_LISTENER_NAME is not registerd");
            return true;
        }
        return false;
    }

    /**
     * If the listener is missing, non-Samsung devices and Samsung devices with SDK above O return
     * false at once. Samsung devices at O or below get the component appended to the setting, and
     * the method returns true when that write succeeds. When the listener is already present or
     * the write fails, a service start is scheduled, and the result is true only if ServiceHelper
     * reports the service not enabled.
     */
    public static boolean requestNLSAccessPermission(final Context context) {
        String listeners = Settings.Secure.getString(context.getContentResolver(), SystemSettingsFactory.get().ENABLED_NOTIFICATION_LISTENERS());

        if (listeners == null) {
            NSLog.i(TAG, "requestNLSAccessPermission - ENABLED_NOTIFICATION_LISTENERS is null");
            listeners = "";
        }

        if (!listeners.contains("com.samsung.android.gearfit2plugin/com.samsung.accessory.goproviders.sanotificationservice.eventhandler.NotificationListener")) {
            if (!CommonUtil.isSamsungDevice()) {
                NSLog.i(TAG, "requestNLSAccessPermission - non samsung device");
                return false;
            }

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                NSLog.i(TAG, "requestNLSAccessPermission - samsung device upper 8.1");
                return false;
            } else {
                NSLog.i(TAG, "requestNLSAccessPermission - samsung device under 8.0");

                // Entries in this setting are separated by colons, so a non-empty list gets ":"
                // before the new component and an empty list takes the component alone.
                if (listeners.length() > 0) {
                    listeners += (":" + "com.samsung.android.gearfit2plugin/com.samsung.accessory.goproviders.sanotificationservice.eventhandler.NotificationListener");
                } else {
                    listeners = "com.samsung.android.gearfit2plugin/com.samsung.accessory.goproviders.sanotificationservice.eventhandler.NotificationListener";
                }
                try {
                    Settings.Secure.putString(context.getContentResolver(), SystemSettingsFactory.get().ENABLED_NOTIFICATION_LISTENERS(), listeners);
                    return true;
                } catch (Exception e) {
                    NSLog.e(TAG, "requestNLSAccessPermission - exception while writing settings");
                }
            }
        }

        NSLog.i(TAG, "requestNLSAccessPermission - show notification");
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ServiceHelper.startServiceAfterNotiPermission(context);
            }
        }, DELAYED_TIME);

        return !ServiceHelper.isServiceEnabled(context);
    }

    /**
     * Uses the fixed id NLS_NOTI_ID, so repeated calls replace one notification instead of
     * stacking. Tapping it opens the listener access settings and dismisses it. A
     * NullPointerException while building is logged and swallowed.
     */
    public static void makeNotification4Permission(Context context) {
        NSLog.i(TAG, "makeNotification4Permission");
        try {
            if (context == null) {
                NSLog.i(TAG, "makeNotification4Permission - context is null");
                return;
            }

            NotificationManager notiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

            String title = context.getString(R.string.sbn_notification_access);
            String summary = context.getString(R.string.sbn_notification_access_desc, context.getString(R.string.samsung_gear));

            builder.setContentTitle(title);
            builder.setContentText(summary);
            builder.setSmallIcon(R.drawable.ic_gear_disconncected);
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(summary));

            // Android OS "O" Notification情報追加
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId(ChannelConstant.OTHER_NOTIFICATIONS);
            }

            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

            builder.setDefaults(Notification.DEFAULT_ALL);
            builder.setAutoCancel(true);
            builder.setContentIntent(pendingIntent);

            notiManager.notify(NLS_NOTI_ID, builder.build());
        } catch (NullPointerException e) {
            NSLog.i(TAG, e.toString());
        }
    }

    /**
     * Does nothing below N, without a listener instance, or while the host service is not
     * connected. A hint request is sent only when the wanted state differs from
     * getCurrentListenerHints, so repeated triggers from the FROM_ sources make no redundant
     * calls.
     */
    public static void requestDisableNotiEffect(final String from) {
        NSLog.i(TAG, "requestDisableNotiEffect - FROM_" + from);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            return;

        final NotificationData notiData = NotificationData.getInstance();
        NotificationListenerService notiListener = notiData.getNotificationListener();

        if (notiListener == null) {
            NSLog.i(TAG, "requestDisableNotiEffect - Listener is not enabled");
            return;
        }

        if (!HMinterface.getInstance().isServiceConnected()) {
            NSLog.i(TAG, "requestDisableNotiEffect - need bind");
            return;
        }

        boolean possibleUsedMPA = HMinterface.getInstance().isPossibleUseMutePhoneAlert();
        int current = notiListener.getCurrentListenerHints();

        NSLog.i(TAG, "requestDisableNotiEffect - current:" + current + "/isConnected:" + notiData.isSocketAvailable() + "/Wear:" + notiData.isGearOnHand() + "/MPA:" + possibleUsedMPA);

        // Effects are disabled only when the socket is available, the gear is on hand and mute
        // phone alert is possible; any other combination goes back to HINT_RECOVER_NORMAL.
        if (notiData.isSocketAvailable() && notiData.isGearOnHand()) {
            if (possibleUsedMPA) {
                // Compares against 0 rather than the disable flag, so a different non-zero hint
                // set is left as it is.
                if (current == HINT_RECOVER_NORMAL) {
                    NSLog.m(TAG, "[HINT_HOST_DISABLE_NOTIFICATION_EFFECTS] : " + from);
                    notiListener.requestListenerHints(android.service.notification.NotificationListenerService.HINT_HOST_DISABLE_NOTIFICATION_EFFECTS);
                }
            } else {
                if (current != HINT_RECOVER_NORMAL) {
                    NSLog.m(TAG, "[HINT_RECOVER_NORMAL] : " + from);
                    notiListener.requestListenerHints(HINT_RECOVER_NORMAL);
                }
            }
        } else {
            if (current != HINT_RECOVER_NORMAL) {
                NSLog.m(TAG, "[HINT_RECOVER_NORMAL] -: " + from);
                notiListener.requestListenerHints(HINT_RECOVER_NORMAL);
            }
        }
    }

    /**
     * Always false below M. The priority-only, none and alarms-only filters count as Do Not
     * Disturb; the all filter and unknown states do not.
     */
    public static boolean isDNDEnabled(final Context context) {
        boolean dndEnabled = false;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return dndEnabled;
        }

        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            int interruptionFilter = notificationManager.getCurrentInterruptionFilter();
            NSLog.i(TAG, "isDNDEnabled - interruptionFilter: " + interruptionFilter);

            dndEnabled = interruptionFilter == NotificationManager.INTERRUPTION_FILTER_PRIORITY
                    || interruptionFilter == NotificationManager.INTERRUPTION_FILTER_NONE
                    || interruptionFilter == NotificationManager.INTERRUPTION_FILTER_ALARMS;
        }

        return dndEnabled;
    }

    public static JSONArray buildRemoteInputArray(RemoteInput[] remoteInputs) throws JSONException {
        JSONArray remoteInputsArray = new JSONArray();

        // Null entries and entries without a label are dropped, and the rest keep their order;
        // remoteInputs itself must not be null.
        for (RemoteInput remoteInput : remoteInputs) {
            if ((remoteInput != null) && (remoteInput.getLabel() != null)) {
                remoteInputsArray.put(buildRemoteInput(remoteInput));
            }
        }

        return remoteInputsArray;
    }

    /**
     * Produces, for example, {"label":"Reply","key":"k","allow_free_input":1}, and adds "choices"
     * as an array of strings only when the input has choices. The label must be non-null, which
     * buildRemoteInputArray checks before calling.
     */
    public static JSONObject buildRemoteInput(RemoteInput remoteInput) throws JSONException {
        JSONObject remoteInputJsonObj = new JSONObject();

        remoteInputJsonObj.put(REMOTEINPUT_LABEL, remoteInput.getLabel().toString());
        remoteInputJsonObj.put(REMOTEINPUT_KEY, remoteInput.getResultKey());
        // The flag is sent as 1 or 0, not as a JSON boolean.
        remoteInputJsonObj.put(REMOTEINPUT_ALLOW_FREE_INPUT, remoteInput.getAllowFreeFormInput() ? 1 : 0);

        CharSequence[] remoteInputChoices = remoteInput.getChoices();
        if (remoteInputChoices != null) {
            JSONArray remoteInputChoicesArray = new JSONArray();
            for (CharSequence choice : remoteInputChoices) {
                remoteInputChoicesArray.put(choice.toString());
            }

            remoteInputJsonObj.put(REMOTEINPUT_CHOICES, remoteInputChoicesArray);
        }

        return remoteInputJsonObj;
    }
}
