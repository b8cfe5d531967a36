/*
 * Helps the plugin find which runtime permissions it still lacks and prompts the user to grant
 * them. getPermissionList collects the permissions that are not granted.
 * postRequestPermissionNotification turns that list into a notification: getFormattedList and
 * formatPermission build its text, and its Settings button opens the app details screen built by
 * startManagePermissionsActivity. formatPermission maps each permission to a readable group label,
 * falling back to the keyword tables in getHardcodeGroupName and getPermissionGroup. The
 * never-show flags are kept in one SharedPreferences file, and two helpers build intents for the
 * system permission pages on Android 10 and later.
 */
package com.samsung.android.gearfit2plugin.util;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.samsung.android.app.watchmanager.plugin.libfactory.userhandle.UserHandleFactory;
import com.samsung.android.gearfit2plugin.HostManagerApplication;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.hostmanager.constant.ChannelConstant;

import java.util.ArrayList;
import java.util.HashSet;

public class PermissionsUtil {
    private static final String TAG = PermissionsUtil.class.getSimpleName();
    public static final int REQUEST_PERMISSION_CONNECTION_SMS = 1001;
    public static final int REQUEST_PERMISSION_CONNECTION_PHONE_STATE = 1002;
    public static final int REQUEST_PERMISSION_CONNECTION_STORAGE = 1003;
    public static final int REQUEST_PERMISSION_CONNECTION_CALENDAR = 1004;
    public static final int REQUEST_PERMISSION_CONNECTION_READ_CONTACTS = 1005;
    public static final int REQUEST_PERMISSION_CONNECTION_WRITE_CONTACTS = 1005;
    public static final int REQUEST_PERMISSION_CONNECTION_ACCESS_COARSE_LOCATION = 1005;
    public static final int REQUEST_PERMISSION_CONNECTION_ACCESS_FINE_LOCATION = 1006;
    public static final int REQUEST_PERMISSION_CONNECTION_ACCESS_READ_PROFILE = 1007;
    public static final int REQUEST_PERMISSION_CONNECTION_ACCESS_READ_CALL_LOG = 1008;
    public static final int REQUEST_PERMISSION_CONNECTION_ACCESS_WRITE_CALL_LOG = 1009;
    public static final int REQUEST_PERMISSION_CONNECTION_ACCESS_SEND_SMS = 1010;
    public static final int REQUEST_PERMISSION_CONNECTION_ACCESS_READ_SMS = 1011;
    public static final int REQUEST_PERMISSION_CONNECTION_ACCESS_RECEIVE_WAP_PUSH = 1012;
    public static final int REQUEST_PERMISSION_CONNECTION_ACCESS_RECEIVE_MMS = 1013;
    public static final int REQUEST_PERMISSION_CONNECTION_ACCESS_READ_CELL_BROADCASTS = 1014;
    public static final int REQUEST_PERMISSION_CONNECTION_ACCESS_CALL_PHONE = 1015;
    public static final int REQUEST_PERMISSION_CONNECTION_ACCESS_ADD_VOICEMAIL = 1016;
    public static final int REQUEST_PERMISSION_CONNECTION_ACCESS_USE_SIP = 1017;
    public static final int REQUEST_PERMISSION_CONNECTION_ACCESS_PROCESS_OUTGOING_CALLS = 1018;
    public static final int REQUEST_PERMISSION_CONNECTION_ANSWER_CALL = 1020;
    public static final int REQUEST_PERMISSION_CONNECTION_BACKGROUND_LOCATION = 1021;
    public static final int REQUEST_PERMISSION_CONNECTION_AM_API = 1022;
    public static final int REQUEST_PERMISSION_NEARBY_WIFI_DEVICES = 1024;
    public static final int REQUEST_PERMISSION_POST_NOTIFICATIONS = 1025;
    public static final int REQUEST_PERMISSION_READ_MEDIA_IMAGES = 1026;
    public static final int REQUEST_PERMISSION_READ_MEDIA_AUDIO = 1027;
    public static final int REQUEST_PERMISSION_READ_MEDIA_VIDEO = 1028;

    public static final int REQUEST_PERMISSION_NOTIFICATION_ACCESS_ID = 121213;
    public static final String ACCESS_BACKGROUND_LOCATION = "android.permission.ACCESS_BACKGROUND_LOCATION";
    public static final String READ_CELL_BROADCASTS = "android.permission.READ_CELL_BROADCASTS";
    public static final String READ_PROFILE = "android.permission.READ_PROFILE";

    /**
     * Name of the SharedPreferences file that holds one boolean per request code, each stored
     * under a key of the form "#" plus the code.
     */
    private static final String PREF_PERMISSION_NEVER_SHOW = "pref_permission_never_show";

    public static final String LOCATION_PERMISSION_NAME = "android.permission-group.LOCATION";
    public static final String EXTRA_PERMISSION_NAME = "android.intent.extra.PERMISSION_NAME";

    /**
     * Actions of the system permission screens used by the two intent builders at the end of the
     * class; those builders set them only on Android 10 and later.
     */
    public static final String MANAGE_APP_PERMISSIONS = "android.intent.action.MANAGE_APP_PERMISSIONS";
    public static final String MANAGE_APP_PERMISSION = "android.intent.action.MANAGE_APP_PERMISSION";

    /**
     * Reads the flag written by setNeverShow; for code 1002 the key is "#1002", and a code that
     * was never stored returns false.
     */
    public static boolean isNeverShowEnabled(int requestCodeUniqueIdentifier) {
        SharedPreferences pref = HostManagerApplication.getAppContext().getSharedPreferences(PREF_PERMISSION_NEVER_SHOW, Context.MODE_PRIVATE);
        boolean result = pref.getBoolean("#" + requestCodeUniqueIdentifier, false);
        Log.d(TAG, "isNeverShowEnabled()  requestCodeUniqueIdentifier:" + requestCodeUniqueIdentifier + " result:" + result);
        return result;
    }

    /**
     * Stores the flag under the same "#"-prefixed key that isNeverShowEnabled reads. apply writes
     * to disk in the background but updates the in-memory preferences at once, so an immediate
     * read sees the new value.
     */
    public static void setNeverShow(int requestCodeUniqueIdentifier, boolean value) {
        Log.d(TAG, "setNeverShow() requestCodeUniqueIdentifier:" + requestCodeUniqueIdentifier + " value:" + value);
        SharedPreferences pref = HostManagerApplication.getAppContext().getSharedPreferences(PREF_PERMISSION_NEVER_SHOW, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("#" + requestCodeUniqueIdentifier, value);
        editor.apply();
    }

    /**
     * Posts one notification naming the permission groups still missing, with the list usually
     * taken from getPermissionList. An empty list gives a body that holds only the heading line
     * and an empty second line.
     */
    public static void postRequestPermissionNotification(Context context, ArrayList<String> permissionArray) {
        String permissionStr = getFormattedList(context,
                R.string.m_perm_req_initial_gear_fit,
                permissionArray.toArray(new String[permissionArray.size()]));
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setContentTitle(context.getResources().getString(R.string.m_perm_req_initial_gear_fit));
        mBuilder.setContentText(permissionStr);
        mBuilder.setSmallIcon(R.drawable.samsung_gear);
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(permissionStr));

        // Notification channels exist only from Android 8.0, so the channel id is set only on
        // those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder.setChannelId(ChannelConstant.GENERAL_NOTIFICATION_CHANNEL_ID);
        }
        Intent intent = startManagePermissionsActivity(context);
        // Request code 0 with FLAG_UPDATE_CURRENT makes each post reuse and refresh the same
        // PendingIntent, and FLAG_IMMUTABLE stops whoever fires it from changing the settings
        // intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.addAction(new NotificationCompat.Action.Builder(0, context.getResources().getString(R.string.settings), pendingIntent).build());
        // The fixed id 1 means a repeat call replaces the earlier notification instead of adding a
        // second one; the next line then removes any notification posted with id 721.
        notificationManager.notify(1, mBuilder.build());
        notificationManager.cancel(500 + 221);
    }

    /**
     * Only builds the intent and never starts it; the caller must start it or wrap it, as
     * postRequestPermissionNotification does. The data URI has the form package:<this app's
     * package>, which picks this app's details screen.
     */
    public static Intent startManagePermissionsActivity(Context context) {
        // Create intent to open Settings>Apps>PackageName screen
        Log.d(TAG, "startManagePermissionsActivity");
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        return intent;
    }

    public static String getFormattedList(Context context, int stringResourceId, String[] permissionList) {
        // Builds the body as two lines: the appended-text template filled with the string for
        // stringResourceId, then the comma-separated group labels from formatPermission.
        return String.format(context.getString(R.string.m_perm_req_appended_text), context.getString(stringResourceId))
                +"\n"+
                formatPermission(permissionList);
    }

    /**
     * Collects the display labels of the permission groups of the given permissions.
     */
    private static String formatPermission(String[] permissionList) {
        String retStr = "";
        Log.i(TAG, "permissionList.size()" + permissionList.length);
        // An empty array skips every lookup and returns an empty string.
        if (permissionList.length != 0) {
            Log.i(TAG, "mStringArray.length" + permissionList.length);
            // A set, so permissions in one group, such as READ_CONTACTS and WRITE_CONTACTS, give
            // only one label; HashSet order is unspecified, so the labels may not follow the input
            // order.
            HashSet<String> mSet = new HashSet<String>(permissionList.length);
            PackageManager pm = HostManagerApplication.getAppContext().getPackageManager();
            for (String permission : permissionList) {
                Log.d(TAG, "permission : " + permission);
                try {
                    PermissionInfo permInfo = pm.getPermissionInfo(permission, PackageManager.GET_META_DATA);
                    String groupName = permInfo.group;
                    // When the platform reports the undefined group, the group is guessed from the
                    // permission name by substring; a name with no match gives null and falls to
                    // the next branch.
                    if (("android.permission-group.UNDEFINED".equalsIgnoreCase(groupName))) {
                        groupName = getHardcodeGroupName(permission);
                        Log.i(TAG, "Match: " + permission + " with group: " + groupName);
                    }
                    // Reached when the group is missing or could not be guessed, and uses the
                    // localized title from getPermissionGroup directly. Its keyword table is the
                    // same as getHardcodeGroupName's, so a name that got null there adds nothing
                    // here either.
                    if ((groupName == null) || (groupName.isEmpty())) {
                        // this should not happen, in worst case map the permission name
                        String groupNameStr = getPermissionGroup(permission, HostManagerApplication.getAppContext());
                        if (groupNameStr != null) {
                            mSet.add(groupNameStr);
                            Log.i(TAG, "Read hardcode permission group: "
                                    + permission
                                    + " match: "
                                    + groupNameStr);
                        }
                    } else {
                        // Resolves the group, real or guessed, to the label the system shows for
                        // it.
                        PermissionGroupInfo groupInfo = pm.getPermissionGroupInfo(groupName, PackageManager.GET_META_DATA);
                        String groupDisplayName = groupInfo.loadLabel(pm).toString();
                        mSet.add(groupDisplayName);
                    }
                } catch (Exception e) {
                    // Any failure, such as an unknown permission or group name, skips only that
                    // permission and the loop continues with the next one.
                    Log.w(TAG, "Permission label fetch", e);
                }
            }
            // Example: READ_CONTACTS, WRITE_CONTACTS and READ_CALENDAR give two labels, contacts
            // and calendar, joined by ", " in set order.
            retStr = TextUtils.join(", ", mSet);

        }
        Log.d(TAG, "returning the string for group as: " + retStr);
        return retStr;
    }

    /**
     * Maps a permission name straight to a localized title string by substring match; the first
     * branch that matches wins, and a name that matches none returns null.
     */
    private static String getPermissionGroup(String permissionName, Context context){
        if (permissionName.contains("RECEIVE_SMS") || permissionName.contains("SEND_SMS") || permissionName.contains("READ_SMS")
                    || permissionName.contains("RECEIVE_WAP_PUSH") || permissionName.contains("RECEIVE_MMS")) {
            return context.getResources().getString(R.string.oobe_permission_sms_title);
        } else if (permissionName.contains("READ_PHONE_STATE") || permissionName.contains("CALL_PHONE")
                            || permissionName.contains("ADD_VOICEMAIL") || permissionName.contains("USE_SIP")
                            || permissionName.contains("ANSWER_PHONE_CALLS")) {
            return context.getResources().getString(R.string.oobe_permission_phone_title);
        } else if (permissionName.contains("WRITE_EXTERNAL_STORAGE")) {
            return context.getResources().getString(R.string.oobe_permission_storage_title);
        } else if (permissionName.contains("WRITE_CALENDAR") || permissionName.contains("READ_CALENDAR")) {
            return context.getResources().getString(R.string.oobe_permission_calendar_title);
        } else if (permissionName.contains("READ_CONTACTS") || permissionName.contains("WRITE_CONTACTS")) {
            return context.getResources().getString(R.string.oobe_permission_contacts_title);
        } else if (permissionName.contains("ACCESS_COARSE_LOCATION") || permissionName.contains("ACCESS_FINE_LOCATION") || permissionName.contains("ACCESS_BACKGROUND_LOCATION")) {
            return context.getResources().getString(R.string.oobe_permission_location_title);
        } else if (permissionName.contains("CAMERA")) {
            return context.getResources().getString(R.string.oobe_permission_camera_title);
        } else if (permissionName.contains("READ_CALL_LOG") || permissionName.contains("WRITE_CALL_LOG") || permissionName.contains("PROCESS_OUTGOING_CALLS")) {
            return context.getResources().getString(R.string.oobe_permission_calllog_title);
        }
        return null;
    }

    /**
     * Maps a full permission name, whatever the parameter is called, to a platform group name
     * using the same substrings as getPermissionGroup. For example, android.permission.SEND_SMS
     * gives android.permission-group.SMS, and a name with no match returns null.
     */
    private static String getHardcodeGroupName(String groupName){
        if (groupName.contains("RECEIVE_SMS") || groupName.contains("SEND_SMS") || groupName.contains("READ_SMS")
                || groupName.contains("RECEIVE_WAP_PUSH") || groupName.contains("RECEIVE_MMS")) {
            return "android.permission-group.SMS";
        } else if (groupName.contains("READ_PHONE_STATE") || groupName.contains("CALL_PHONE")
                || groupName.contains("ADD_VOICEMAIL") || groupName.contains("USE_SIP")
                || groupName.contains("ANSWER_PHONE_CALLS")) {
            return "android.permission-group.PHONE";

        } else if (groupName.contains("WRITE_EXTERNAL_STORAGE")) {
            return "android.permission-group.STORAGE";
        } else if (groupName.contains("WRITE_CALENDAR") || groupName.contains("READ_CALENDAR")) {
            return "android.permission-group.CALENDAR";
        } else if (groupName.contains("READ_CONTACTS") || groupName.contains("WRITE_CONTACTS")) {
            return "android.permission-group.CONTACTS";
        } else if (groupName.contains("ACCESS_COARSE_LOCATION") || groupName.contains("ACCESS_FINE_LOCATION") || groupName.contains("ACCESS_BACKGROUND_LOCATION")) {
            return "android.permission-group.LOCATION";
        } else if (groupName.contains("CAMERA")) {
            return "android.permission-group.CAMERA";
        } else if (groupName.contains("READ_CALL_LOG") || groupName.contains("WRITE_CALL_LOG") || groupName.contains("PROCESS_OUTGOING_CALLS")) {
            return "android.permission-group.CALL_LOG";
        }
        return null;
    }

    /**
     * Returns those permissions from a fixed set of nine that are not yet granted, always in the
     * order checked below; if all of them are granted, the list is empty.
     */
    public static ArrayList<String> getPermissionList(final Context context) {
        boolean receiveSms = ActivityCompat.checkSelfPermission(context, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED;
        boolean readPhoneState = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED;
        boolean writeExternalStorage = ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
        boolean calendar = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED;
        boolean contactRead = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED;
        boolean contactWrite = ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED;
        boolean locationCoarse = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED;
        boolean locationFine = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED;
        // Background location is checked only on Android 10 and later; on older versions it counts
        // as granted and is never listed.
        boolean locationBackground = Build.VERSION.SDK_INT > Build.VERSION_CODES.P && (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED);

        ArrayList<String> permissionList = new ArrayList<>();

        if (receiveSms) {
            permissionList.add(Manifest.permission.RECEIVE_SMS);
        }
        if (readPhoneState) {
            permissionList.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (writeExternalStorage) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (calendar) {
            permissionList.add(Manifest.permission.READ_CALENDAR);
        }
        if (contactRead) {
            permissionList.add(Manifest.permission.READ_CONTACTS);
        }
        if (contactWrite) {
            permissionList.add(Manifest.permission.WRITE_CONTACTS);
        }
        if (locationCoarse) {
            permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (locationFine) {
            permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (locationBackground) {
            permissionList.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }

        return permissionList;
    }

    /**
     * On Android 10 and later the intent targets the system screen that lists this app's
     * permissions, and a null context falls back to a literal package name. On older versions the
     * intent comes back with no action and no extras.
     */
    public static Intent getIntentForStartAppPermissionsPage(Context context) {
        Intent permissionsIntent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Log.d(TAG, "getIntentForStartAppPermissionsPage");
            permissionsIntent.setAction(MANAGE_APP_PERMISSIONS);
            permissionsIntent.putExtra(Intent.EXTRA_PACKAGE_NAME, context != null ? context.getPackageName() : "com.samsung.android.gearfit2plugin");
            permissionsIntent.putExtra("hideInfoButton", true);
        }
        return permissionsIntent;
    }

    /**
     * Like getIntentForStartAppPermissionsPage, but opens the page for the location group alone,
     * for the user handle from UserHandleFactory; on older versions it also returns an empty
     * intent.
     */
    public static Intent getIntentForStartLocationPermissionPage(Context context) {
        Log.d(TAG, "getIntentForStartLocationPermissionPage");
        Intent permissionsIntent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissionsIntent.setAction(MANAGE_APP_PERMISSION);
            permissionsIntent.putExtra(Intent.EXTRA_PACKAGE_NAME, context != null ? context.getPackageName() : "com.samsung.android.gearfit2plugin");
            permissionsIntent.putExtra(Intent.EXTRA_USER, UserHandleFactory.get().owner());
            permissionsIntent.putExtra(EXTRA_PERMISSION_NAME, LOCATION_PERMISSION_NAME);
        }
        return permissionsIntent;
    }
}
