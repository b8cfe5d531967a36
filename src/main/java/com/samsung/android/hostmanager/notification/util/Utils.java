package com.samsung.android.hostmanager.notification.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.UserHandle;
import android.os.UserManager;

import com.samsung.android.app.watchmanager.plugin.libfactory.pm.PackageManagerFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.userhandle.UserHandleFactory;
import com.samsung.android.hostmanager.R;
import com.samsung.android.hostmanager.aidl.NotificationApp;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.constant.GlobalConst;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helpers of the watch's notification lists: which apps belong in which list, their ids and
 * labels, the default marks, and the broadcasts that tell the screens and providers about changes.
 * Kinds of notification that no single app stands for are listed under a virtual package name
 * ("call", "missedcall", "messages", "voicemail", "email", "alarm", "calendar").
 */
public class Utils {
    private static final String TAG = "Utils";

    public static final String[] INCOMING_CALL_PACKAGE = {"call", "com.android.phone"};
    public static final String[] NUMBER_SYNC_NORMAL_PACKAGE = {"missedcall", "messages", "voicemail"};
    public static final String[] THIRD_PARTY_MMS_PACKAGE = {"com.android.mms", "com.google.android.apps.messaging",
            "com.verizon.messaging.vzmsgs"};
    /** The entries whose on/off state the watch keeps itself, so each change is sent to it. */
    public static final String[] SHOULD_SEND_ONOFF_STATUS = {"call", "missedcall", "messages", "voicemail"};

    private static final String[] VIRTUAL_NAMES = {"call", "missedcall", "messages", "voicemail", "email", "alarm",
            "calendar"};
    private static final int[] VIRTUAL_LABELS = {R.string.noti_app_call, R.string.noti_app_missedcall,
            R.string.noti_app_messages, R.string.noti_app_voicemail, R.string.noti_app_email, R.string.noti_app_alarm,
            R.string.noti_app_calendar};
    /**
     * Ids below 250 are kept for these; generated ids start at 250. missedcall and messages have
     * the ids the notification manager names (100 and 101), the rest follow.
     */
    private static final String[] PREDEFINED = {"missedcall", "messages", "call", "voicemail", "email", "alarm",
            "com.sec.android.GeoLookout", "com.samsung.android.gearfit2plugin"};
    /** Apps whose notifications always go to the watch, so they are never listed. */
    private static final List<String> EXCLUDED = Arrays.asList("com.samsung.android.gearfit2plugin",
            "com.sec.android.GeoLookout", "com.android.systemui");
    private static final List<String> EMAIL_PACKAGES = Arrays.asList("com.android.email",
            "com.samsung.android.email.provider", "com.samsung.android.email.sync", "com.samsung.android.email.composer");
    /** Default-on entries by gear CSC; a CSC without an entry of its own uses GLOBAL's. */
    private static final Map<String, String[]> DEFAULT_ON_PACKAGES = Collections.singletonMap("GLOBAL",
            new String[] {"call", "missedcall", "messages", "voicemail", "email", "alarm", "com.android.phone",
                    "com.android.mms"});
    /** The manifest meta-data by which an app asks for a notification size of its own. */
    private static final String META_NOTIFICATION_MAX_BYTE = "com.samsung.android.hostmanager.notification.MAX_BYTE";

    private static final String ACTION_LIST_UPDATE = "android.intent.hostmanager.action.NOTIFICATION_LIST_UPDATE";

    public static final Comparator<NotificationApp> generalComparator = new Comparator<NotificationApp>() {
        public int compare(NotificationApp lhs, NotificationApp rhs) {
            if (lhs == null || rhs == null) {
                return -1;
            }
            return lhs.getLabel().compareToIgnoreCase(rhs.getLabel());
        }
    };

    public static boolean isSamsungDevice() {
        return CommonUtils.isSamsungDevice();
    }

    public static boolean isEngBin() {
        return "eng".equals(Build.TYPE);
    }

    public static boolean isMassModelEmail() {
        return CommonUtils.isMassModelforPlugin();
    }

    /** The id kept for a virtual entry or an always-allowed app, or -1. */
    public static Integer getPredefinedAppId(String packageName) {
        int index = Arrays.asList(PREDEFINED).indexOf(packageName);
        return index < 0 ? -1 : 100 + index;
    }

    public static NotificationApp isExistApp(ArrayList<NotificationApp> list, String packageName) {
        if (list != null) {
            for (NotificationApp app : list) {
                if (app.getPackageName().equals(packageName)) {
                    return app;
                }
            }
        }
        return null;
    }

    public static NotificationApp isExistApp(ArrayList<NotificationApp> list, String packageName, int userId) {
        if (list != null) {
            for (NotificationApp app : list) {
                if (app.getPackageName().equals(packageName) && app.getUserId() == userId) {
                    return app;
                }
            }
        }
        return null;
    }

    public static boolean isContainsPackage(ArrayList<NotificationApp> list, String packageName) {
        return isExistApp(list, packageName) != null;
    }

    /** True when another entry than app itself (same package and user) holds appId. */
    public static boolean isExistAppId(ArrayList<NotificationApp> list, NotificationApp app, int appId) {
        if (list != null) {
            for (NotificationApp item : list) {
                if (item.getAppId() == appId && !(item.getPackageName().equals(app.getPackageName())
                        && item.getUserId() == app.getUserId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The label in the current locale: a virtual entry's own, an installed app's, or null. */
    public static String getLocaleApplicationLabel(Context context, String packageName) {
        int index = Arrays.asList(VIRTUAL_NAMES).indexOf(packageName);
        if (index >= 0) {
            return context.getString(VIRTUAL_LABELS[index]);
        }
        try {
            PackageManager pm = context.getPackageManager();
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static void notifyListUpdated(Context context) {
        BroadcastHelper.sendBroadcast(context, new Intent(ACTION_LIST_UPDATE));
    }

    /** Tells the list screen about one entry's new mark, when it has to show it. */
    public static void notifyListItemUpdated(Context context, int appId, boolean marked, boolean needUpdateListItem) {
        if (needUpdateListItem) {
            Intent intent = new Intent(ACTION_LIST_UPDATE);
            intent.putExtra("APPID", appId);
            intent.putExtra("ISMARKED", marked);
            BroadcastHelper.sendBroadcast(context, intent);
        }
    }

    public static void notifyGearAppListUpdated(Context context, String packageName, String iconFileName) {
        NSHMLog.i(TAG, "notifyGearAppListUpdated " + packageName + " / " + iconFileName);
        notifyListUpdated(context);
    }

    public static void notifySettingChanged(Context context) {
        BroadcastHelper.sendBroadcast(context, new Intent("android.intent.hostmanager.action.NOTIFICATION_SETTTING_UPDATE"));
    }

    public static void notifyAppNameUpdated(Context context) {
        BroadcastHelper.sendBroadcast(context, new Intent("android.intent.hostmanager.action.NOTIFICATION_APP_NAME_UPDATE"));
    }

    public static void notifyGearWearOnOffChanged(Context context, int value) {
        Intent intent = new Intent(GlobalConst.ACTION_GEAR_WEAR_ONOFF_SETTING_UPDATE);
        intent.putExtra("value", value);
        BroadcastHelper.sendBroadcast(context, intent);
    }

    /** A watch app's entry switched on or off: the notification service blocks or unblocks it. */
    public static void notifyGearAppMarkStateUpdated(Context context, String packageName, boolean marked) {
        Intent intent = new Intent(marked ? "android.intent.action.GEAR_APP_UNBLOCKED_FROM_GM"
                : "android.intent.action.GEAR_APP_BLOCKED_FROM_GM");
        intent.putExtra("package_name", packageName);
        BroadcastHelper.sendBroadcast(context, intent);
    }

    /** The watch's CSC: on an eng binary the test property may give it, else the watch's info. */
    public static String gearGearCSC(Context context) {
        String csc = DebugUtil.getPropGearCSC();
        return csc != null ? csc : PrefUtils.getPreferenceWithFilename(context, null, "bnr_wearableinfoforsamsungapps", "CSC");
    }

    public static ArrayList<String> getDefaultOnPackageList(Context context, String gearCSC) {
        String[] packages = DEFAULT_ON_PACKAGES.get(gearCSC);
        return new ArrayList<>(Arrays.asList(packages != null ? packages : DEFAULT_ON_PACKAGES.get("GLOBAL")));
    }

    /** A CSC whose default-on list is empty starts every app off. */
    public static boolean isDefaultOff(String gearCSC) {
        String[] packages = DEFAULT_ON_PACKAGES.get(gearCSC);
        return packages != null && packages.length == 0;
    }

    /** The package is on the list itself, or through the virtual entry it stands for. */
    public static boolean isDefaultOnApp(Context context, ArrayList<String> defaultOnList, String packageName) {
        if (defaultOnList == null) {
            return false;
        }
        String virtualName = isEmailPackage(packageName) ? "email" : getVirtualAlert(context).get(packageName);
        if (virtualName == null) {
            virtualName = getVirtualNormal(context).get(packageName);
        }
        return defaultOnList.contains(packageName) || (virtualName != null && defaultOnList.contains(virtualName));
    }

    /** Real package to the virtual alert entry it stands for. */
    public static Map<String, String> getVirtualAlert(Context context) {
        Map<String, String> map = new HashMap<>();
        map.put("com.android.phone", "call");
        map.put("com.sec.android.app.clockpackage", "alarm");
        return map;
    }

    /** Real package to the virtual normal entry it stands for. */
    public static Map<String, String> getVirtualNormal(Context context) {
        Map<String, String> map = new HashMap<>();
        map.put("com.android.mms", "messages");
        map.put("com.samsung.android.dialer", "missedcall");
        map.put("com.android.calendar", "calendar");
        return map;
    }

    /** Every real package that a virtual entry stands for, the email apps included. */
    public static Map<String, String> prepareVirtualNameAppMap(Context context) {
        Map<String, String> map = getVirtualNormal(context);
        map.putAll(getVirtualAlert(context));
        for (String packageName : EMAIL_PACKAGES) {
            map.put(packageName, "email");
        }
        return map;
    }

    public static boolean isEmailPackage(String packageName) {
        return EMAIL_PACKAGES.contains(packageName);
    }

    /** Apps of the normal list: the ones a virtual normal entry stands for, email, and apps that ask for a size. */
    public static boolean isNormalApp(Context context, String packageName) {
        return isEmailPackage(packageName) || getVirtualNormal(context).containsKey(packageName)
                || hasNotificationMaxByteInManifest(context, packageName) >= 0;
    }

    public static List<PackageInfo> getListOfApplicableAppsForNormalNotifications(Context context) {
        return context.getPackageManager().getInstalledPackages(0);
    }

    /** The notification size the app's manifest asks for, or -1. */
    public static int hasNotificationMaxByteInManifest(Context context, String packageName) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData;
            if (metaData != null && metaData.containsKey(META_NOTIFICATION_MAX_BYTE)) {
                return metaData.getInt(META_NOTIFICATION_MAX_BYTE);
            }
        } catch (PackageManager.NameNotFoundException e) {
            NSHMLog.i(TAG, "hasNotificationMaxByteInManifest - not installed: " + packageName);
        }
        return -1;
    }

    /** Apps with a launcher activity, for the phone's own user. */
    public static List<ResolveInfo> getListOfApplicableApps(Context context) {
        return getListOfApplicableApps(context, 0);
    }

    public static List<ResolveInfo> getListOfApplicableApps(Context context, int userId) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager pm = context.getPackageManager();
        return userId == 0 ? pm.queryIntentActivities(intent, 0)
                : PackageManagerFactory.get().queryIntentActivitiesAsUser(pm, intent, 0, userId);
    }

    public static boolean hasLauncherIntent(Context context, String packageName, int userId) {
        for (ResolveInfo info : getListOfApplicableApps(context, userId)) {
            if (info.activityInfo != null && packageName.equals(info.activityInfo.packageName)) {
                return true;
            }
        }
        return false;
    }

    public static ApplicationInfo getApplicationInfo(Context context, String packageName, int userId) {
        PackageManager pm = context.getPackageManager();
        try {
            return userId == 0 ? pm.getApplicationInfo(packageName, 0) : pm.getApplicationInfoAsUser(packageName, 0, userId);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** A virtual entry is always there; an app only while it is installed for the user. */
    public static boolean isInstalledDefaultApp(Context context, String packageName, int userId) {
        return Arrays.asList(VIRTUAL_NAMES).contains(packageName) || getApplicationInfo(context, packageName, userId) != null;
    }

    public static boolean isExcludeApp(NotificationApp app) {
        return EXCLUDED.contains(app.getPackageName());
    }

    /** Virtual entries belong to the alert and normal lists, never to the more list. */
    public static boolean isExcludePredefinedApps(NotificationApp app) {
        return Arrays.asList(VIRTUAL_NAMES).contains(app.getPackageName());
    }

    /** Over a remote connection the watch cannot take calls, so call alerts are left out. */
    public static boolean isSCSExcludeApp(NotificationApp app) {
        return Arrays.asList(INCOMING_CALL_PACKAGE).contains(app.getPackageName());
    }

    public static boolean isKnoxExcludeApp(NotificationApp app) {
        return isExcludeApp(app);
    }

    public static boolean isThirdMmsApp(NotificationApp app) {
        return Arrays.asList(THIRD_PARTY_MMS_PACKAGE).contains(app.getPackageName());
    }

    public static boolean isVoiceMailSupported(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /** The ids of the phone's user and its profiles (work profile, secure folder). */
    public static List<Integer> getUserIds(Context context) {
        List<Integer> userIds = new ArrayList<>();
        UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        for (UserHandle userHandle : userManager.getUserProfiles()) {
            userIds.add(UserHandleFactory.get().getIdentifier(userHandle));
        }
        return userIds;
    }

    /** A removal or addition that is part of an update leaves the lists as they are. */
    public static boolean isAppUpdating(Intent intent) {
        return intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
    }

    /** The watch's notification attribute order, e.g. "0,2,3,1"; null when absent or unreadable. */
    public static int[] parseComponents(String encoded) {
        if (encoded == null || encoded.trim().isEmpty()) {
            return null;
        }
        String[] parts = encoded.trim().split("[,\\s]+");
        int[] components = new int[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                components[i] = Integer.parseInt(parts[i]);
            }
        } catch (NumberFormatException e) {
            NSHMLog.e(TAG, "parseComponents - " + encoded);
            return null;
        }
        return components;
    }
}
