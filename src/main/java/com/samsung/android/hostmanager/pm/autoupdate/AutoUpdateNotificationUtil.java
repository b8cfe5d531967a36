/*
 * Builds, posts and cancels Android status-bar notifications for wearable app installs, auto
 * updates and update availability. The install calls post a progress notification for each app.
 * setInstalledAppNames then records each finished app's name in static lists, split by source and
 * result. showFinalUpdateNotification and showUpdateFailNotification later join those lists into
 * one summary notification each, and can reset them. Every method that touches mContext first
 * calls updateContext, so the application context is fetched lazily once and shared. The lists are
 * shared static state, so names must be recorded before the matching summary call for them to
 * appear.
 */
package com.samsung.android.hostmanager.pm.autoupdate;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.R;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.pm.GearPackageManager;
import com.samsung.android.hostmanager.pm.log.Log;
import com.samsung.android.hostmanager.pm.model.IWearableApplication;
import com.samsung.android.hostmanager.utils.CommonUtils;

import java.io.File;
import java.util.ArrayList;

public class AutoUpdateNotificationUtil {
    /**
     * AUTO_UPDATE_FINAL_NOTI_ID is used both by the success summary and by the update badge, so
     * each of those replaces the other when posted. AUTO_UPDATE_NOTI_ID holds the untagged
     * auto-update progress notification.
     */
    public static final int AUTO_UPDATE_FINAL_NOTI_ID = 858433;
    public static final int AUTO_UPDATE_NOTI_ID = 858432;
    public static final int AUTO_UPDATE_FAIL_NOTI_ID =  858434;

    /**
     * Used as the ID of per-app notifications; most are posted with the app name as tag, so
     * different apps do not overwrite each other, while showDownloadFailNotification posts it
     * without a tag.
     */
    public static final int WEBSTORE_NOTI_ID = 5568;
    private static final String TAG = "PM:" + "AutoUpdateNotificationUtil";

    /**
     * Created lazily on the first add; a null list and an empty list both mean no names are
     * recorded, and the summary methods treat them differently (null shows nothing, empty falls
     * back to default text).
     */
    private static ArrayList<String> appNameForWebstore;
    private static ArrayList<String> appNameForAutoUpdate;
    private static ArrayList<String> appNameUpdateFail;

    /**
     * Filled once by updateContext from HMApplication and then kept for all later calls.
     */
    private static Context mContext;

    /**
     * Posts a non-ongoing failure notification for one app, whose tap sends a broadcast carrying
     * the connected device address and the app ID.
     */
    public static void showDownloadFailNotification(IWearableApplication app) {
        Log.d(TAG, "WEBSTORE::showDownloadFailNotification appName:" + app.getName());
        updateContext();
        String gearMac = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        Intent intent = new Intent("com.samsung.android.gearfit2plugin.Launch_WEBSTORE");
        intent.putExtra("mBTAddress", gearMac);
        intent.putExtra("isFromNotification", true);
        intent.putExtra("appID", app.getappID());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Masking keeps the low 28 bits of the current time, so the request code is always between
        // 0 and 268435455 and usually differs per call, which keeps each PendingIntent separate
        // from earlier ones.
        int uniqueID = (int) (System.currentTimeMillis() & 0xFFFFFFF);
        Log.d(TAG, "showDownloadFailNotification app ID :" + app.getappID() + ", uniqueID:" + uniqueID);
        PendingIntent pdIntent = PendingIntent.getBroadcast(HMApplication.getAppContext(), uniqueID,
                intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder mBuilder = new Notification.Builder(mContext);
        Log.d(TAG, "Download Fail: mBuilder=" + mBuilder);
        File imageFile = null;

        if (app.getImagePath() != null) {
            imageFile = new File(app.getImagePath());
        }
        // setProgress(0, 0, false) shows no progress bar, and with auto cancel off the
        // notification stays after a tap until it is replaced or cleared.
        mBuilder.setContentTitle(app.getName())
            .setContentText(mContext.getString(R.string.Install_Failed))
            .setContentIntent(pdIntent)
            .setSmallIcon(R.drawable.stat_sys_download_anim0)
            .setOngoing(false)
            .setAutoCancel(false)
            .setShowWhen(true)
            .setWhen(System.currentTimeMillis())
            .setProgress(0, 0, false)
            .setOnlyAlertOnce(true);
        // Notification channels exist only from Android O on, so the channel ID is set there and
        // skipped on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder.setChannelId("c.CONTENT_TRANSFERRED_CHANNEL_ID");
        }
        // The app's own image is used when its file exists; otherwise setLargeIcon adds the
        // generic icon only on pre-Lollipop devices.
        if (imageFile != null && imageFile.exists()) {
            Bitmap image = CommonUtils.decodeFile(imageFile);
            mBuilder.setLargeIcon(image);
        } else {
            setLargeIcon(mBuilder);
        }

        ((NotificationManager) mContext
                        .getSystemService(Context.NOTIFICATION_SERVICE))
                        .notify(WEBSTORE_NOTI_ID, mBuilder.build());
    }

    /**
     * Posts an ongoing indeterminate progress notification for an install or an auto update; the
     * title is the shortened app name and the text says installing or updating.
     */
    public static void showInstallOrUpdateNotication(IWearableApplication app) {

        Log.d(TAG, "WEBSTORE::showInstallNotication appName:" + app.getName());
        // Limit passed to CommonUtils.getAppNameToShow for the title: 23 before Android N and 16
        // from N on.
        int maxAppLength = 23;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            maxAppLength = 16;
        }
        File imageFile = null;
        if (app.getImagePath() != null) {
            imageFile = new File(app.getImagePath());
        }
        int notificationId;
        updateContext();
        String notificationTitle;
        // fromWhere 6 marks an auto update
        if (app.getFromWhere() == GearPackageManager.INSTALL_FROM_AUTO_UPDATE) {
            notificationId = AUTO_UPDATE_NOTI_ID;
            notificationTitle = mContext.getString(R.string.Updating_App);
        } else {
            notificationId = WEBSTORE_NOTI_ID;
            notificationTitle = mContext.getString(R.string.installing_app);
        }

        Notification.Builder mBuilder = new Notification.Builder(mContext);
        mBuilder.setContentTitle(CommonUtils.getAppNameToShow(app.getName(), maxAppLength))
            .setContentText(notificationTitle)
            .setSmallIcon(R.drawable.stat_sys_download_anim0)
            .setOngoing(true)
            .setShowWhen(true)
            .setWhen(System.currentTimeMillis())
            .setProgress(100, 0, true)
            .setOnlyAlertOnce(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder.setChannelId("c.CONTENT_TRANSFERRED_CHANNEL_ID");
        }
        if (imageFile != null && imageFile.exists()) {
            Log.d(TAG, "Dowmload success: Downloaeded Image file is existed.");
            Bitmap image = CommonUtils.decodeFile(imageFile);
            mBuilder.setLargeIcon(image);
        } else {
            setLargeIcon(mBuilder);
        }

        // Auto updates post untagged under one fixed ID, so each new update replaces the previous
        // progress notification and cancelAutoUpdateInstallNotication can remove it by ID alone;
        // other installs are tagged with the app name, so parallel installs each keep their own
        // notification until showInstallCompleteNotifiction posts the same tag and ID over it.
        if (app.getFromWhere() == GearPackageManager.INSTALL_FROM_AUTO_UPDATE) {
            ((NotificationManager) mContext
                    .getSystemService(Context.NOTIFICATION_SERVICE))
                    .notify(notificationId, mBuilder.build());
        } else {
            ((NotificationManager) mContext
                    .getSystemService(Context.NOTIFICATION_SERVICE))
                    .notify(app.getName(), notificationId, mBuilder.build());
        }
    }

    /**
     * Records a finished app's name for later summaries. Null apps or names are ignored, as is any
     * fromWhere other than 1 and 6, and duplicates are kept.
     */
    public static void setInstalledAppNames(IWearableApplication app, int result) {
        Log.d(TAG, "WEBSTORE::setInstalledAppNames result" + result);

        if (app == null || app.getName() == null) {
            Log.d(TAG, "setInstalledAppNames App is null or app name is null");
            return;
        }

        Log.d(TAG, "WEBSTORE::setInstalledAppNames appName:" + app.getName()
                + " ,fromWhere:" + app.getFromWhere());
        int fromWhere = app.getFromWhere();
        String appName = app.getName();

        // fromWhere 1 is a web store install, 6 an auto update; result 1 is success
        if (fromWhere == 1) {
            if (appNameForWebstore == null) {
                appNameForWebstore = new ArrayList<String>();
            }
            // Web store installs are recorded whatever the result; this list is emptied only by
            // clearWebStoreInstalledAppNames.
            appNameForWebstore.add(appName);
        } else if (fromWhere == GearPackageManager.INSTALL_FROM_AUTO_UPDATE) {
            // Any result other than 1 counts as a failure, e.g. a result of 0 or 2 adds the name
            // to appNameUpdateFail.
            if (result == 1) {
                if (appNameForAutoUpdate == null) {
                    appNameForAutoUpdate = new ArrayList<String>();
                }
                appNameForAutoUpdate.add(appName);
            } else {
                if (appNameUpdateFail == null) {
                    appNameUpdateFail = new ArrayList<String>();
                }
                appNameUpdateFail.add(appName);
            }
        }
    }

    /**
     * Posts the per-app result notification: result 1 shows the completed text, 3 shows nothing,
     * and any other value shows the failed text. Tag app name plus WEBSTORE_NOTI_ID replaces that
     * app's tagged progress notification.
     */
    public static void showInstallCompleteNotifiction(IWearableApplication app, int autoUpateResult) {
        Log.d(TAG, "WEBSTORE::showInstallCompleteNotifiction resilt:" + autoUpateResult);
        if (app == null) {
            Log.e(TAG, "showInstallCompleteNotifiction, app instance is null");
            return;
        }
        updateContext();
        StringBuffer stringBuffer = new StringBuffer();
        // The manager is fetched before the result-3 check, so it is obtained even when the method
        // then returns without posting.
        NotificationManager groupedNotifyMgr = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // result 3 shows no notification
        if (autoUpateResult == 3) {
            return;
        }

        String appName = app.getName();

        if (autoUpateResult == 1) {
            stringBuffer.append(mContext.getResources().getString(R.string.Install_Completed));
        } else {
            stringBuffer.append(mContext.getResources().getString(R.string.Install_Failed));
        }
        String gearMac = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        Intent intent = new Intent("com.samsung.android.gearfit2plugin.Launch_WEBSTORE");
        intent.putExtra("mBTAddress", gearMac);
        intent.putExtra("isFromNotification", true);
        intent.putExtra("appID", app.getappID());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int uniqueID = (int) (System.currentTimeMillis() & 0xFFFFFFF);
        Log.d(TAG, "showInstallCompleteNotifiction app ID :" + app.getappID() + ", uniqueID:" + uniqueID);
        PendingIntent pdIntent = PendingIntent.getBroadcast(HMApplication.getAppContext(), uniqueID,
                intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        File imageFile = null;

        if (app.getImagePath() != null) {
            imageFile = new File(app.getImagePath());
        }
        Notification.Builder notifyBuilder = new Notification.Builder(mContext);
        // Auto cancel is on here, so a tap both fires the broadcast and dismisses the
        // notification.
        notifyBuilder.setContentTitle(appName)
            .setContentIntent(pdIntent)
            .setContentText(stringBuffer.toString())
            .setSmallIcon(R.drawable.stat_sys_download_anim0)
            .setOngoing(false)
            .setAutoCancel(true)
            .setShowWhen(true)
            .setWhen(System.currentTimeMillis())
            .setOnlyAlertOnce(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notifyBuilder.setChannelId("c.CONTENT_TRANSFERRED_CHANNEL_ID");
        }
        if (imageFile != null && imageFile.exists()) {
            Log.d(TAG, "Notification: Downloaeded Image file is existed.");
            Bitmap image = CommonUtils.decodeFile(imageFile);
            notifyBuilder.setLargeIcon(image);
        } else {
            setLargeIcon(notifyBuilder);
        }
        groupedNotifyMgr.notify(app.getName(), WEBSTORE_NOTI_ID, notifyBuilder.build());
    }

    /**
     * Empties the web store list but keeps the instance; a null list is left null.
     */
    public static void clearWebStoreInstalledAppNames() {
        Log.d(TAG, "clearWebStoreInstalledAppNames");
        if (appNameForWebstore != null) { appNameForWebstore.clear(); }
    }

    /**
     * Returns true only when fromWhere is 1 and CommonUtils reports a non-matching device; for
     * example fromWhere 6 always gives false.
     */
    public static boolean isWebStoreInstall(int fromWhere) {
        Log.d(TAG, "isWebStoreInstall");
        if (!CommonUtils.isSamsungDevice()
                && fromWhere == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * With true, cancels the auto-update progress and posts a success summary from
     * appNameForAutoUpdate; with false, drops that list and only cancels the progress. The list is
     * not reset on the true path, so names keep accumulating across calls until a call with false.
     */
    public static void showFinalUpdateNotification(boolean isNeedToShow) {
        Log.d(TAG, "showFinalUpdateNotification, count [" + isNeedToShow + "]");
        updateContext();
        int notificationId = AUTO_UPDATE_FINAL_NOTI_ID;

        // Default title, also used as the text when the list exists but is empty.
        String contentTitle = mContext.getString(R.string.Install_Completed);

        if (isNeedToShow) {
            cancelAutoUpdateInstallNotication();
            StringBuffer contentText = new StringBuffer(contentTitle);
            Log.d(TAG, "showFinalUpdateNotification, appNameForAutoUpdate [" + appNameForAutoUpdate + "]");

            // With a null list nothing is posted, though the progress notification has already
            // been cancelled above.
            if (appNameForAutoUpdate != null) {
                String gearName = CommonUtils.getBTName(WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear"));
                Log.d(TAG, "showFinalUpdateNotification, gearName [" + gearName + "]");
                int appNum = appNameForAutoUpdate.size();
                // Example: for names A, B and C, appNum is 3, the title is Apps_Updated formatted
                // with 3 and the device name, and the text becomes "A,B,C".
                if (appNum != 0) {
                    if (appNum == 1) {
                        contentTitle = String.format(mContext.getResources().getString(R.string.App_Updated), gearName);
                    } else {
                        contentTitle = String.format(mContext.getResources().getString(R.string.Apps_Updated), appNum,
                                gearName);
                    }
                    contentText.setLength(0);
                    contentText.append(appNameForAutoUpdate.get(0));
                    for (int j = 1; j < appNum; j++) {
                        contentText.append(",");
                        contentText.append(appNameForAutoUpdate.get(j));
                    }
                }
                // false only matters in the service branch of createPendingIntent, where it is
                // passed on as the openUpdatePage extra.
                PendingIntent contentIntent = createPendingIntent(false);

                Notification.Builder mBuilder = new Notification.Builder(mContext)
                        .setSmallIcon(R.drawable.stat_sys_download_anim0)
                        .setContentTitle(contentTitle)
                        .setContentText(contentText.toString())
                        .setOngoing(false)
                        .setAutoCancel(true)
                        .setContentIntent(contentIntent)
                        .setShowWhen(true)
                        .setWhen(System.currentTimeMillis())
                        .setOnlyAlertOnce(true);
                setLargeIcon(mBuilder);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mBuilder.setChannelId("c.CONTENT_TRANSFERRED_CHANNEL_ID");
                }
                // Above KitKat the summary is public on the lock screen and has minimum priority.
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    mBuilder.setVisibility(Notification.VISIBILITY_PUBLIC).setPriority(
                            Notification.PRIORITY_MIN);
                }
                ((NotificationManager) mContext
                        .getSystemService(Context.NOTIFICATION_SERVICE))
                        .notify(notificationId, mBuilder.build());
            }
        } else {
            appNameForAutoUpdate = null;
            cancelAutoUpdateInstallNotication();
        }
    }

    /**
     * Builds the tap action: when the store app passes the version check against 400000000, an
     * activity intent with a deep-link URI and device extras; otherwise an explicit service intent
     * carrying openUpdatePage. Request code 0 with FLAG_CANCEL_CURRENT cancels any existing
     * matching PendingIntent and creates a new one, so the extras are always current.
     */
    private static PendingIntent createPendingIntent(boolean openUpdatePage) {
        Log.d(TAG, "createPendingIntent : openUpdatePage" + openUpdatePage);

        PendingIntent contentIntent;

        String connectedDevice = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        Intent intent = new Intent();
        if (CommonUtils.isAvailableSamsungAppsVersion(mContext, 400000000)) {
            intent.setData(Uri.parse("samsungapps://GearMyUpdates/"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            intent.putExtra("fakeModle", CommonUtils.getModelName());
            intent.putExtra("GOSVERSION", CommonUtils.getGearOSVersion(connectedDevice));
            intent.putExtra("voltModel", Boolean.valueOf("true"));
            contentIntent = PendingIntent.getActivity(HMApplication.getAppContext(), 0,
                    intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            intent.setData(Uri.parse("com.samsung.android.gearfit2plugin.pm.updatePageService_LAUNCH"));
            intent.setClassName(HMApplication.getAppContext(), "com.samsung.android.gearfit2plugin.pm.service.OpenUpdatePageService");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("openUpdatePage", openUpdatePage);
            contentIntent = PendingIntent.getService(HMApplication.getAppContext(), 0,
                    intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        return contentIntent;
    }

    /**
     * Cancels only the untagged notification with AUTO_UPDATE_NOTI_ID; tagged per-app
     * notifications under other IDs are not touched.
     */
    public static void cancelAutoUpdateInstallNotication() {
        Log.d(TAG, "cancelAutoUpdateInstallNotication");
        updateContext();
        // Guards against HMApplication returning no context, in which case nothing is cancelled
        // and only a log line is written.
        if (mContext != null) {
            ((NotificationManager) mContext
                    .getSystemService(Context.NOTIFICATION_SERVICE)).cancel(AUTO_UPDATE_NOTI_ID);
        } else {
            Log.d(TAG, "cancelAutoUpdateInstallNotication Context is null");
        }
    }

    /**
     * Always cancels the auto-update progress first. isNeedToShow decides whether the failure
     * summary is posted, and isClearList separately resets the list, so (true, false) posts while
     * keeping the names for a later call.
     */
    public static void showUpdateFailNotification(boolean isNeedToShow, boolean isClearList) {
        Log.d(TAG, "showUpdateFailNotification");
        updateContext();
        cancelAutoUpdateInstallNotication();
        if(isNeedToShow) {
            if (appNameUpdateFail != null && appNameUpdateFail.size() != 0) {
                Log.d(TAG, "showUpdateFailNotification, appNameUpdateFail [" + appNameUpdateFail + "]");

                // No format arguments are given, so the resource string is used as it is.
                String contentTitle = String.format(mContext.getResources().getString(R.string.App_Update_Failed));

                // Joins names with commas and no spaces, e.g. X and Y become "X,Y".
                StringBuffer sb = new StringBuffer();
                sb.append(appNameUpdateFail.get(0));
                for (int j = 1; j < appNameUpdateFail.size(); j++) {
                    sb.append(",");
                    sb.append(appNameUpdateFail.get(j));
                }
                // true is passed on as openUpdatePage when the service intent is used.
                PendingIntent contentIntent = createPendingIntent(true);
                Notification.Builder mBuilder = new Notification.Builder(mContext)
                        .setSmallIcon(R.drawable.stat_sys_download_anim0)
                        .setContentTitle(contentTitle)
                        .setContentText(sb.toString())
                        .setOngoing(false)
                        .setAutoCancel(true)
                        .setShowWhen(true)
                        .setWhen(System.currentTimeMillis())
                        .setContentIntent(contentIntent)
                        .setOnlyAlertOnce(true);
                setLargeIcon(mBuilder);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mBuilder.setChannelId("c.CONTENT_TRANSFERRED_CHANNEL_ID");
                }
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    mBuilder.setVisibility(Notification.VISIBILITY_PUBLIC).setPriority(
                            Notification.PRIORITY_MIN);
                }

                ((NotificationManager) mContext
                        .getSystemService(Context.NOTIFICATION_SERVICE))
                        .notify(AUTO_UPDATE_FAIL_NOTI_ID, mBuilder.build());
            }
        }

        if(isClearList) {
            appNameUpdateFail = null;
        }
    }

    /**
     * Shows how many updates are available for the connected device; a positive count posts under
     * AUTO_UPDATE_FINAL_NOTI_ID and so replaces any success summary, and zero or less cancels it.
     */
    public static void showUpdateBadgeNotification(int count) {
        Log.d(TAG, "showUpdateBadgeNotification, count [" +count + "]");
        updateContext();
        String gearName = CommonUtils.getBTName(WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear"));
        Log.d(TAG, "showUpdateBadgeNotification, gearName [" +gearName + "]");
        if(count > 0) {
            String contentTitle;
            // Example: count 1 uses App_Exist with the device name only; count 4 uses Apps_Exist
            // with 4 and the device name.
            if (count == 1) {
                contentTitle = String.format(mContext.getResources().getString(R.string.App_Exist), gearName);
            } else {
                contentTitle = String.format(mContext.getResources().getString(R.string.Apps_Exist), count, gearName);
            }
            PendingIntent contentIntent = createPendingIntent(true);
            Notification.Builder mBuilder = new Notification.Builder(mContext)
                    .setSmallIcon(R.drawable.stat_sys_download_anim0)
                    .setContentTitle(contentTitle)
                    .setOngoing(false)
                    .setAutoCancel(true)
                    .setShowWhen(true)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(contentIntent)
                    .setOnlyAlertOnce(true);
            setLargeIcon(mBuilder);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mBuilder.setChannelId("c.CONTENT_TRANSFERRED_CHANNEL_ID");
            }
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                mBuilder.setVisibility(Notification.VISIBILITY_PUBLIC).setPriority(
                        Notification.PRIORITY_MIN);
            }

            ((NotificationManager) mContext
                    .getSystemService(Context.NOTIFICATION_SERVICE))
                    .notify(AUTO_UPDATE_FINAL_NOTI_ID, mBuilder.build());
        } else {
            cancelUpdateBadgeNotification();
        }
    }

    /**
     * Removes whatever is shown under AUTO_UPDATE_FINAL_NOTI_ID, which covers both the badge and
     * the success summary.
     */
    public static void cancelUpdateBadgeNotification() {
        Log.d(TAG, "cancelUpdateBadgeNotification");
        updateContext();
        if (mContext != null) {
            ((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(AUTO_UPDATE_FINAL_NOTI_ID);
        } else {
            Log.d(TAG, "cancelUpdateBadgeNotification Context is null");
        }
    }

    /**
     * Sets mContext only while it is null, so the first non-null application context is kept for
     * the life of the process.
     */
    private static void updateContext() {
        if (mContext == null) {
            mContext = HMApplication.getAppContext();
        }
    }

    /**
     * Decodes the resource only to read its size, then compares the halves of its width and height
     * with the platform's large-icon dimensions. Integer halving lets a side one pixel smaller
     * pass: 64 against 65 gives 32 >= 32, true, while 63 against 64 gives 31 >= 32, false.
     */
    public static boolean isImageLargerThanNotiIconSize(int resID){
        Bitmap image = BitmapFactory.decodeResource(HMApplication.getAppContext().getResources(), resID);
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        // The bitmap is recycled at once since only its dimensions are used.
        image.recycle();

        int notiSizeWidth = (int)HMApplication.getAppContext().getResources().getDimension(android.R.dimen.notification_large_icon_width);
        int notiSizeHeight = (int)HMApplication.getAppContext().getResources().getDimension(android.R.dimen.notification_large_icon_height);
        return ((imageWidth / 2) >= (notiSizeWidth /2)) && ((imageHeight / 2) >= (notiSizeHeight / 2));
    }

    /**
     * Adds the generic download icon as large icon only before Lollipop and only when it is at
     * least icon size; on other versions the builder gets no large icon from here.
     */
    private static void setLargeIcon(Notification.Builder builder) {
        if( null != builder && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                && AutoUpdateNotificationUtil.isImageLargerThanNotiIconSize(R.drawable.stat_sys_download_anim0) ) {
            builder.setLargeIcon(CommonUtils.decodeFile(R.drawable.stat_sys_download_anim0));
        }
    }
}
