/*
 * Decides whether the blocking mode in system settings currently suppresses a given kind of alert,
 * reading every input from Settings.System keys named by SystemSettingsFactory.
 */
package com.samsung.android.hostmanager.notification;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.samsung.android.app.watchmanager.plugin.libfactory.settings.SystemSettingsFactory;
import com.samsung.android.hostmanager.notification.util.NSHMLog;

import java.util.Calendar;

public final class BlockingMode {
    private static final String TAG = "BlockingMode";
    private static final int CHECK = 1;
    private static final int UNCHECK = 0;

    /**
     * Blocks only when the master switch and the per-kind flag both read 1; any notiId other than
     * 100 or 200 leaves the flag at 0 and returns false. Missing settings fall back to 0.
     */
    public static boolean isBlocked(Context context, int notiId) {
        ContentResolver resolver = context.getContentResolver();
        int blocking =  Settings.System.getInt(resolver,
                SystemSettingsFactory.get().DORMANT_SWITCH_ONOFF(), UNCHECK);
        NSHMLog.i(TAG, "Blocking mode on/off - " + blocking);
        int disabled = UNCHECK;

        // 100: notification, 200: alarm and timer
        if (notiId == 100) {
            disabled = Settings.System.getInt(context.getContentResolver(), SystemSettingsFactory.get().DORMANT_DISABLE_NOTIFICATIONS(), UNCHECK);
            NSHMLog.i(TAG, "Notification checked - " + disabled);
        } else if (notiId == 200) {
            disabled = Settings.System.getInt(context.getContentResolver(), SystemSettingsFactory.get().DORMANT_DISABLE_ALARM_AND_TIMER(), UNCHECK);
            NSHMLog.i(TAG, "Alarm checked - " + disabled);
        }

        if (disabled == CHECK && (blocking == CHECK)) {
            // The integer is turned into a string and compared with "1", so only a stored value of
            // exactly 1 means always on.
            String alwaysOn = Integer.toString(Settings.System.getInt(context.getContentResolver(), SystemSettingsFactory.get().DORMANT_ALWAYS(), 0));
            NSHMLog.i(TAG, "Blocking mode always - " + alwaysOn);
            if (alwaysOn.equals("1")) {
                return true;
            }
            Calendar c = Calendar.getInstance();
            // Times are minutes since midnight, start inclusive and end exclusive. Example: start
            // 22:00 = 1320 and end 07:00 = 420 give start > end, so the window wraps midnight; at
            // 23:30 = 1410 neither test returns false and the result is true, while at 12:00 =
            // 720, inside [420, 1320), it returns false. Equal start and end skip both branches,
            // so the whole day counts as blocked.
            int currentMin = c.get(Calendar.HOUR_OF_DAY)*60+c.get(Calendar.MINUTE);
            int startMin = Settings.System.getInt(context.getContentResolver(), SystemSettingsFactory.get().DORMANT_START_HOUR(), 0)*60+Settings.System.getInt(context.getContentResolver(), SystemSettingsFactory.get().DORMANT_START_MIN(), 0);
            int endMin = Settings.System.getInt(context.getContentResolver(), SystemSettingsFactory.get().DORMANT_END_HOUR(), 0)*60+Settings.System.getInt(context.getContentResolver(), SystemSettingsFactory.get().DORMANT_END_MIN(), 0);
            if (startMin < endMin) {
                if (currentMin < startMin || currentMin >= endMin) {
                    return false;
                }
            } else if (startMin > endMin) {
                if (currentMin >= endMin && currentMin < startMin)
                    return false;
            }
            return true;
        }
        return false;
    }
}
