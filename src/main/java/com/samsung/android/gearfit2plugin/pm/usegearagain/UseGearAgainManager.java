/*
 * Runs a three-step reminder that urges the user to reconnect a wearable after it has been
 * disconnected. A stage number kept in shared preferences under the type key, defaulting to 1,
 * picks both the alarm delay and the notification text. setTimer schedules a broadcast to
 * UseGearAgainReceiver, and showNotification posts the reminder and advances the stage, so callers
 * must show first and re-arm second for the next delay to apply. Stage 4 ends the cycle because
 * setTimer then schedules nothing. The same preferences file holds the alarm time for re-arming,
 * the disconnected device address and a welcome-back flag.
 */
package com.samsung.android.gearfit2plugin.pm.usegearagain;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.samsung.android.gearfit2plugin.HostManagerApplication;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.gearfit2plugin.util.LoggerUtil;
import com.samsung.android.hostmanager.constant.ChannelConstant;
import com.samsung.android.hostmanager.constant.PMConstant;

public class UseGearAgainManager {
    public static final String CAN_SHOW_WELCOME_BACK_TEXT = "welcome_back";
    /**
     * Delays are in milliseconds: 15 days, then 7 more, then 8 more. Reminders therefore come
     * about 15, 22 and 30 days after the disconnect, matching the 15 and 22 passed into the
     * notification text.
     */
    private static final long FIRST_TIME = 1296000000;
    private static final long SECOND_TIME = 604800000;
    private static final long THIRD_TIME = 691200000;
    private static final String TAG = ("PM:" + "UseGearAgainManager");
    public static final String TYPE = "type";
    /**
     * All reminders share this notification id, so each new one replaces the previous one and
     * cancelNotification removes whichever is showing.
     */
    private final int N_ID = 910;
    private static final String PERIOD = "period";

    public void setTimer(Context context) {
        long timer_time;
        // Example: a fresh install reads stage 1, so the alarm fires at now + 1296000000 ms. Stage
        // 4 or any unknown value gives 0, which _setTimer treats as no alarm.
        int type = getType(context);
        if (type != 1) {
            if (type != 2) {
                if (type != 3) {
                    timer_time = 0;
                } else {
                    timer_time = System.currentTimeMillis() + THIRD_TIME;
                }
            } else {
                timer_time = System.currentTimeMillis() + SECOND_TIME;
            }
        } else {
            timer_time = System.currentTimeMillis() + FIRST_TIME;
        }
        _setTimer(context, timer_time);
    }

    public void setTimerAfterBootCompleted(Context context) {
        // Re-arms from the stored absolute alarm time instead of computing a new delay, so a
        // reboot does not restart the countdown; 0, meaning nothing was stored, sets no alarm.
        // AlarmManager delivers a stored time that has already passed at once.
        _setTimer(context, context.getSharedPreferences(PMConstant.USE_GEAR_AGAIN, Context.MODE_PRIVATE).getLong(PERIOD, 0));
    }

    private void _setTimer(Context context, long timer_time) {
        Log.d(TAG, "initTimer starts for [" + timer_time + "] ms");
        if (timer_time != 0) {
            // The PendingIntent carries no action, which is how UseGearAgainReceiver tells an
            // alarm apart from connect, disconnect and re-arm broadcasts. Request code 0 with the
            // same target makes this the same PendingIntent as in cancelTimer, so a new alarm
            // replaces the old one.
            PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, UseGearAgainReceiver.class), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            SharedPreferences.Editor editor = context.getSharedPreferences(PMConstant.USE_GEAR_AGAIN, Context.MODE_PRIVATE).edit();
            // The absolute trigger time is saved before arming so that setTimerAfterBootCompleted
            // can restore it.
            editor.putLong(PERIOD, timer_time);
            editor.apply();
            alarmMgr.set(AlarmManager.RTC_WAKEUP, timer_time, pIntent);
        }
    }

    public void setDisconnectedDeviceId(Context context, String device_address) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PMConstant.USE_GEAR_AGAIN, Context.MODE_PRIVATE).edit();
        // On connect null is stored here to clear the address, and the name lookups below then
        // fall back.
        editor.putString("device_address", device_address);
        editor.apply();
        Log.d(TAG, "setDisconnectedDeviceId [" + device_address + "] ");
    }

    public String getDisconnectedDeviceId(Context context) {
        String device_address = context.getSharedPreferences(PMConstant.USE_GEAR_AGAIN, Context.MODE_PRIVATE).getString("device_address", null);
        Log.d(TAG, "getDisconnectedDeviceId [" + device_address + "] ");
        return device_address;
    }

    public void cancelTimer(Context context) {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The PendingIntent must be built exactly as in _setTimer, or the cancel would not match
        // the armed alarm.
        alarmMgr.cancel(PendingIntent.getBroadcast(context, 0, new Intent(context, UseGearAgainReceiver.class), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public void showNotification(Context context) {
        Notification.Builder builder = new Notification.Builder(context).setSmallIcon(R.drawable.samsung_gear_indicator).setContentTitle(context.getResources().getString(R.string.samsung_gear) + getGearSimpleName(context)).setContentIntent(getNotificationIntent(context)).setOngoing(false).setDefaults(Notification.DEFAULT_ALL).setAutoCancel(true).setShowWhen(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(ChannelConstant.GENERAL_NOTIFICATION_CHANNEL_ID);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        }
        builder.setPriority(Notification.PRIORITY_HIGH);
        // The welcome-back flag is set on every reminder attempt, even at stage 4 where nothing is
        // posted.
        setWelcomeBackFlag(context, true);
        int type = getType(context);
        // Each branch advances the stage by one, logs the stage it showed and posts its text; for
        // example, stage 1 stores 2 and fills in the 15-day text. At stage 4 or above nothing is
        // posted.
        if (type != 1) {
            if (type != 2) {
                if (type == 3) {
                    setType(context, 4);
                    LoggerUtil.insertLog(context, GlobalConst.GSIM_GENERAL_LOGGING_USE_GEAR_AGAIN, "3");
                    String content = String.format(context.getString(R.string.use_gear_again_normal_content_month), getGearName(context));
                    builder.setContentText(content);
                    Notification_3(context, builder, content);
                }
            } else {
                setType(context, 3);
                LoggerUtil.insertLog(context, GlobalConst.GSIM_GENERAL_LOGGING_USE_GEAR_AGAIN, "2");
                String content2 = String.format(context.getString(R.string.use_gear_again_normal_content), getGearName(context), 22);
                builder.setContentText(content2);
                Notification_2(context, builder, content2);
            }
        } else {
            setType(context, 2);
            LoggerUtil.insertLog(context, GlobalConst.GSIM_GENERAL_LOGGING_USE_GEAR_AGAIN, "1");
            String content3 = String.format(context.getString(R.string.use_gear_again_normal_content), getGearName(context), 15);
            builder.setContentText(content3);
            Notification_1(context, builder, content3);
        }
    }

    private void Notification_1(Context context, Notification.Builder builder, String content) {
        String second_text = String.format(context.getString(R.string.use_gear_again_bigtext_content_1), getGearName(context));
        String third_text = String.format(context.getString(R.string.use_gear_again_bigtext_content_2), getGearName(context));
        // In the expanded view the summary line is followed by two more lines, each naming the
        // device.
        Notification.BigTextStyle bigtext = new Notification.BigTextStyle(builder);
        bigtext.bigText(content + "\n" + second_text + "\n" + third_text);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(N_ID, bigtext.build());
    }

    private void Notification_2(Context context, Notification.Builder builder, String content) {
        String second_text = String.format(context.getString(R.string.use_gear_again_bigtext_content_1), getGearName(context));
        String third_text = String.format(context.getString(R.string.use_gear_again_bigtext_content_2), getGearName(context));
        Notification.BigTextStyle bigtext = new Notification.BigTextStyle(builder);
        bigtext.bigText(content + "\n" + second_text + "\n" + third_text);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(N_ID, bigtext.build());
    }

    private void Notification_3(Context context, Notification.Builder builder, String content) {
        String second_text = String.format(context.getString(R.string.use_gear_again_bigtext_content_1), getGearName(context));
        String third_text = String.format(context.getString(R.string.use_gear_again_bigtext_content_2), getGearName(context));
        Notification.BigTextStyle bigtext = new Notification.BigTextStyle(builder);
        bigtext.bigText(content + "\n" + second_text + "\n" + third_text);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(N_ID, bigtext.build());
    }

    private PendingIntent getNotificationIntent(Context context) {
        Intent intent;
        try {
            PackageManager pm = context.getPackageManager();
            // Returning null leaves the notification without a tap action but does not stop it
            // from being posted.
            if (pm == null) {
                Log.d(TAG, "getNotificationIntent, pm is null");
                return null;
            }
            intent = pm.getLaunchIntentForPackage(HostManagerApplication.getTuhmPackageName());
            if (intent == null) {
                return null;
            }
            // NEW_TASK is required to start an activity from a context that is not an activity,
            // such as a broadcast receiver.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void setType(Context context, int type) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PMConstant.USE_GEAR_AGAIN, Context.MODE_PRIVATE).edit();
        editor.putInt(TYPE, type);
        editor.apply();
    }

    private int getType(Context context) {
        return context.getSharedPreferences(PMConstant.USE_GEAR_AGAIN, Context.MODE_PRIVATE).getInt(TYPE, 1);
    }

    public void cancelNotification(Context context) {
        // Clearing the flag here means welcome-back text can show only between a reminder and the
        // next reconnect.
        setWelcomeBackFlag(context, false);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(N_ID);
    }

    // Bluetooth name of the disconnected device with the "Gear" word left out
    private String getGearSimpleName(Context context) {
        String model = "";
        String gearDeviceId = getDisconnectedDeviceId(context);
        if (gearDeviceId != null) {
            StringBuilder modifiedModel = new StringBuilder();
            String gearInfo = HostManagerUtils.getBTNameOnDisconnectedCase(context, gearDeviceId);
            if (gearInfo != null) {
                String[] model_info = gearInfo.split(" ");
                // A one-word name leaves the builder empty, giving an empty result. For longer
                // names each word gets a leading space and the word Gear is dropped while its
                // space stays: "Gear X Y" becomes two spaces, X, a space and Y, which is appended
                // directly after the samsung_gear title string.
                if (model_info != null && model_info.length >= 2) {
                    for (int i = 0; i < model_info.length; i++) {
                        modifiedModel.append(" ");
                        if ("Gear".equals(model_info[i])) {
                            Log.d(TAG, "skip " + model_info[i] + " keyword.");
                        } else {
                            modifiedModel.append(model_info[i]);
                        }
                    }
                }
                gearInfo = modifiedModel.toString();
            }
            Log.d(TAG, "gearInfo :" + gearInfo);
            // An empty name or a missing address keeps model empty, so the title shows the base
            // string alone.
            if (gearInfo != null && !gearInfo.isEmpty()) {
                model = gearInfo;
            }
        }
        return model;
    }

    private String getGearName(Context context) {
        String gearDeviceId = getDisconnectedDeviceId(context);
        if (gearDeviceId != null) {
            String gearInfo = HostManagerUtils.getBTNameOnDisconnectedCase(context, gearDeviceId);
            if (gearInfo != null) {
                return gearInfo;
            }
        }
        // Fallback when no device address or Bluetooth name is known.
        return "Gear";
    }

    public boolean canShowWelcomeBackText(Context context) {
        // False until a reminder has been shown.
        return context.getSharedPreferences(PMConstant.USE_GEAR_AGAIN, Context.MODE_PRIVATE).getBoolean(CAN_SHOW_WELCOME_BACK_TEXT, false);
    }

    private void setWelcomeBackFlag(Context context, boolean flag) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PMConstant.USE_GEAR_AGAIN, Context.MODE_PRIVATE).edit();
        editor.putBoolean(CAN_SHOW_WELCOME_BACK_TEXT, flag);
        editor.apply();
    }
}
