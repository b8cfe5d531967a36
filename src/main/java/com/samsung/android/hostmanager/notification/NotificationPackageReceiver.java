/*
 * Keeps each connected watch's notification app lists in step with the phone's installed packages.
 * The static registerReceivers sets up one shared receiver for user 0 and, on Samsung devices, one
 * receiver per extra user profile, each carrying its user id. onReceive turns each package
 * broadcast into an add, remove, change or dump step and runs it once per wearable that has
 * notification info, after storing that wearable's manager in mNotificationManager. The step
 * handlers and the list helpers read that field, so they only work after onReceive has set it.
 * Profile and secure-folder setup broadcasts, and user add or remove broadcasts, instead rebuild
 * the managers and re-register all receivers after a short delay.
 */
package com.samsung.android.hostmanager.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.RemoteException;
import android.os.UserHandle;
import android.os.UserManager;

import com.samsung.android.app.watchmanager.plugin.libfactory.context.ContextFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.userhandle.UserHandleFactory;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.aidl.NotificationApp;
import com.samsung.android.hostmanager.exception.DeviceNotSupportedException;
import com.samsung.android.hostmanager.manager.INotificationManager;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.notification.define.NSConstants;
import com.samsung.android.hostmanager.notification.util.NSHMLog;
import com.samsung.android.hostmanager.notification.util.TypeUtil;
import com.samsung.android.hostmanager.notification.util.Utils;
import com.samsung.android.hostmanager.service.ICHostManager;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Each instance serves exactly one user id, and entries it finds or removes are matched against
 * that id.
 */
public class NotificationPackageReceiver extends BroadcastReceiver {
    private static final String TAG = NotificationPackageReceiver.class.getSimpleName();
    /**
     * Custom broadcasts for watch apps; they carry their payload in extras ("notiapp" or
     * "package") rather than a package URI.
     */
    public static final String ACTION_GEAR_APP_ADDED = "android.intent.action.GEAR_APP_ADDED";
    public static final String ACTION_GEAR_APP_REMOVED = "android.intent.action.GEAR_APP_REMOVED";
    private static final String ACTION_DUMP_NOTI = "com.samsung.android.hostmanager.notification.ACTION_DUMP_NOTI";
    private static final String KNOX_SETUP_COMPLETE = "com.sec.knox.SETUP_COMPLETE";
    private static final String ACTION_USER_REMOVED = "android.intent.action.USER_REMOVED";
    private static final String ACTION_USER_ADDED = "android.intent.action.USER_ADDED";
    private static final String SECURE_FOLDER_SETUP_COMPLETE = "com.samsung.knox.securefolder.SETUP_COMPLETE";
    /**
     * User id of the main device owner; the shared static receiver is bound to it.
     */
    private static final int NORMAL_USER = 0;
    private int mUserId = NORMAL_USER;
    /**
     * Receives package and user broadcasts for user 0; it is registered twice, once with each
     * filter built in registerReceivers.
     */
    private static final NotificationPackageReceiver mPackageReceiver = new NotificationPackageReceiver(NORMAL_USER);
    /**
     * Receivers created for other user profiles; kept so unregisterReceivers can detach them and
     * clear the list before a re-register.
     */
    private static ArrayList<NotificationPackageReceiver> mPackageReceiverForMultiUser = new ArrayList();

    public NotificationPackageReceiver(int mUserId) {
        this.mUserId = mUserId;
    }

    /**
     * Manager of the wearable currently being handled; onReceive reassigns it for each device
     * before calling a handler.
     */
    private INotificationManager mNotificationManager;



    /**
     * Registers the shared receiver for package broadcasts, then per-profile receivers, then a
     * second filter for user and setup events.
     */
    public static void registerReceivers(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        // With a data scheme set, this filter only matches intents whose data uses the "package"
        // scheme, which is how package broadcasts name the package.
        filter.addDataScheme("package");
        context.registerReceiver(mPackageReceiver, filter);

        // Per-profile registration needs getUserProfiles, available from Lollipop on; on other
        // devices only user 0 gets package broadcasts.
        if (Utils.isSamsungDevice() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
            List<UserHandle> userHandles = userManager.getUserProfiles();
            int userId;
            if (userHandles != null) {
                Iterator iterator = userHandles.iterator();

                while (iterator.hasNext()) {
                    UserHandle userHandle = (UserHandle) iterator.next();
                    if (userHandle == null) {
                        continue;
                    }
                    userId = UserHandleFactory.get().getIdentifier(userHandle);
                    // User 0 is already covered by the static receiver registered above, so a
                    // second receiver is skipped.
                    if (userId == NORMAL_USER) {
                        NSHMLog.i(TAG, "registerReceivers - NORMAL_USER (0) already registered");
                        continue;
                    }

                    NSHMLog.i(TAG, "registerReceivers for User : " + userHandle + " / " + userId);
                    NotificationPackageReceiver userHandleReceiver = new NotificationPackageReceiver(userId);
                    try {
                        ContextFactory.get().registerReceiverAsUser(context, userHandleReceiver, userHandle, filter, null, null);
                        NSHMLog.i(TAG, "Call registerReceiverAsUser()");
                        // Only receivers that registered without error are stored, so
                        // unregisterReceivers never detaches one that was never attached.
                        mPackageReceiverForMultiUser.add(userHandleReceiver);
                    } catch (NullPointerException e) {
                        NSHMLog.e(TAG, "registerReceiverAsUser() - " + e.toString());
                    } catch (NoSuchMethodException e) {
                        NSHMLog.e(TAG, "registerReceiverAsUser() - " + e.toString());
                    }
                }
            }
        }

        // A separate filter without a data scheme, because user, setup and watch-app broadcasts
        // carry no package URI and would not match a filter that requires one.
        IntentFilter knoxFilter = new IntentFilter();
        knoxFilter.addAction(KNOX_SETUP_COMPLETE);
        knoxFilter.addAction(SECURE_FOLDER_SETUP_COMPLETE);
        knoxFilter.addAction(ACTION_USER_REMOVED);
        knoxFilter.addAction(ACTION_USER_ADDED);
        knoxFilter.addAction(ACTION_GEAR_APP_ADDED);
        knoxFilter.addAction(ACTION_GEAR_APP_REMOVED);
        // The dump action is only accepted on eng builds; on other builds ACTION_DUMP_NOTI never
        // reaches onReceive.
        if (Build.TYPE.equals("eng")) {
            knoxFilter.addAction(ACTION_DUMP_NOTI);
        }

        context.registerReceiver(mPackageReceiver, knoxFilter);
    }

    /**
     * Must be paired with a prior registerReceivers call, since unregistering a receiver that is
     * not registered throws.
     */
    public static void unregisterReceivers(Context context) {
        context.unregisterReceiver(mPackageReceiver);
        Iterator iterator = mPackageReceiverForMultiUser.iterator();

        while (iterator.hasNext()) {
            BroadcastReceiver receiver = (BroadcastReceiver) iterator.next();
            context.unregisterReceiver(receiver);
        }

        mPackageReceiverForMultiUser.clear();
    }

    /**
     * Splits actions into two groups: user and setup events go straight to onUserUpdate, and every
     * other action is applied per wearable.
     */
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();

            if (action == null) {
                NSHMLog.e(TAG, "Action is null!");
                return;
            }

            NSHMLog.i(TAG, "onReceive:" + action + " mUserId" + this.mUserId);
            if (!action.equals(KNOX_SETUP_COMPLETE) && !action.equals(SECURE_FOLDER_SETUP_COMPLETE)
                    && !action.equals(ACTION_USER_REMOVED) && !action.equals(ACTION_USER_ADDED)) {
                ArrayList<DeviceInfo> allWearableStates = null;
                if (ICHostManager.getInstance() != null) {
                    allWearableStates = ICHostManager.getInstance().getAllWearableStatus();
                }
                // With no wearable status, or an empty list, package broadcasts are dropped
                // without any change.
                if (allWearableStates != null && allWearableStates.size() != 0) {
                    Iterator iterator = allWearableStates.iterator();

                    while (iterator.hasNext()) {
                        DeviceInfo deviceInfo = (DeviceInfo) iterator.next();
                        if (deviceInfo.getNotification() != null) {
                            try {
                                // Sets the shared field that every handler below reads, so each
                                // handler call works on this device's lists. With two watches
                                // connected, one package install runs onPackageAdded twice, once
                                // against each watch's manager.
                                this.mNotificationManager = ManagerUtils.getNotificationManager(deviceInfo.getDeviceID());
                                if (this.mNotificationManager == null) {
                                    NSHMLog.e(TAG, "mNotificationManager is null.");
                                    continue;
                                }

                                // Lists that are not built yet are skipped, so an early broadcast
                                // changes nothing for that device.
                                if (!this.mNotificationManager.isListCreated()) {
                                    NSHMLog.e(TAG, "List is not created yet.");
                                    continue;
                                }

                                // Also confirms that the manager can return a list before any
                                // handler touches it.
                                ArrayList<NotificationApp> appList = this.getNotiList(NSConstants.NOTI_MORE);
                                if (appList == null) {
                                    NSHMLog.e(TAG, "App list is empty, we can not handle this case");
                                    continue;
                                }

                                // Maps the action string to a code: changed 0, added 1, watch app
                                // added 2, removed 3, watch app removed 4, dump 5. Any other
                                // action gets -1 and matches no case below.
                                int ACTION;
                                switch(action) {
                                    case Intent.ACTION_PACKAGE_ADDED:
                                        ACTION = 1;
                                        break;
                                    case Intent.ACTION_PACKAGE_REMOVED:
                                        ACTION = 3;
                                        break;
                                    case Intent.ACTION_PACKAGE_CHANGED:
                                        ACTION = 0;
                                        break;
                                    case ACTION_GEAR_APP_ADDED:
                                        ACTION = 2;
                                        break;
                                    case ACTION_GEAR_APP_REMOVED:
                                        ACTION = 4;
                                        break;
                                    case ACTION_DUMP_NOTI:
                                        ACTION = 5;
                                        break;
                                    default:
                                        ACTION = -1;
                                }

                                switch(ACTION) {
                                    case 0:
                                        this.onPackageChanged(context, intent, NSConstants.NS_MARKED_FROM_WHEARE_CHANGED);
                                        break;
                                    case 1:
                                        this.onPackageAdded(context, intent, NSConstants.NS_MARKED_FROM_WHEARE_ADD);
                                        break;
                                    case 2:
                                        this.onGearPackageAdded(context, intent, NSConstants.NS_MARKED_FROM_WHEARE_ADD);
                                        break;
                                    case 3:
                                        this.onPackageRemoved(context, intent);
                                        break;
                                    case 4:
                                        this.onGearPackageRemoved(intent);
                                        break;
                                    case 5:
                                        this.onDumpNotification();
                                }
                            } catch (DeviceNotSupportedException e) {
                                e.printStackTrace();
                            }
                        } else {
                            NSHMLog.e(TAG, "deviceInfo.getNotification() == NULL");
                        }
                    }
                    // Returns once every wearable has been handled; the user-update branch is
                    // reached only through the else below.
                    return;
                }
            } else {
                this.onUserUpdate(context);
            }

        }
    }

    /**
     * Waits 500 ms on a Handler tied to the calling thread's looper, so the user change can settle
     * before the managers and receivers are rebuilt.
     */
    private void onUserUpdate(Context context) {
        NSHMLog.i(TAG, "onUserUpdate()");
        (new Handler()).postDelayed(new Runnable() {
            public void run() {
                try {
                    List connectedDeviceIds = ICHostManager.getInstance().getConnectedWearableDeviceID();
                    if (connectedDeviceIds != null) {
                        Iterator iterator = connectedDeviceIds.iterator();

                        while (iterator.hasNext()) {
                            final String deviceId = (String) iterator.next();
                            // For each connected device, the current manager is destroyed, then
                            // getNotificationManager is called again and its result discarded.
                            if (ManagerUtils.getNotificationManager(deviceId) != null) {
                                ManagerUtils.getNotificationManager(deviceId).destroy();
                            }

                            ManagerUtils.getNotificationManager(deviceId);
                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (DeviceNotSupportedException e) {
                    NSHMLog.e(NotificationPackageReceiver.TAG, "DeviceNotSupported");
                    e.printStackTrace();
                }

                // Re-registering rebuilds the per-profile receivers from the current profile list,
                // so receivers for added users are attached and those for removed users are
                // dropped.
                unregisterReceivers(context);
                registerReceivers(context);
            }
        }, 500L);
    }

    /**
     * A change broadcast is turned into an add when the app is enabled for this user and into a
     * remove when it is disabled. No action is taken if the URI or ApplicationInfo is missing.
     */
    private void onPackageChanged(Context context, Intent intent, int fromWhere) {
        Uri data = intent.getData();
        if (null != data) {
            final String pkg = data.getSchemeSpecificPart();
            NSHMLog.i(TAG, "ACTION_PACKAGE_CHANGED - " + pkg);
            ApplicationInfo appInfo = Utils.getApplicationInfo(context, pkg, this.mUserId);
            if (appInfo == null) {
                NSHMLog.e(TAG, "AppInfo is null!");
                return;
            }

            if (appInfo.enabled) {
                this.onPackageAdded(context, intent, fromWhere);
            } else {
                this.onPackageRemoved(context, intent);
            }
        }

    }

    /**
     * Passes a null writer to the manager's dump; where the output goes is up to the manager.
     */
    private void onDumpNotification() {
        this.mNotificationManager.dumpNotificationData((PrintWriter) null);
    }

    /**
     * The package name comes from the "package" extra. It is removed from the watch-app list only
     * when the entry's user id matches this receiver's.
     */
    private void onGearPackageRemoved(Intent intent) {
        String packageName = intent.getStringExtra("package");
        NSHMLog.i(TAG, "onGearPackageRemoved - " + packageName);
        boolean success = this.removeFromList(NSConstants.NOTI_GEAR, packageName);
        NSHMLog.i(TAG, "success : " + success);
    }

    /**
     * Reads the app from the "notiapp" extra and adds it to the watch-app list only if no entry
     * has the same package name. The duplicate check ignores user id, so one entry per package is
     * kept.
     */
    private void onGearPackageAdded(Context context, Intent intent, int fromWhere) {
        NSHMLog.i(TAG, "onGearPackageAdded");
        NotificationApp notificationApp = (NotificationApp) intent.getParcelableExtra("notiapp");
        if (notificationApp != null) {
            NSHMLog.i(TAG, notificationApp.getLabel() + ", " + notificationApp.getPackageName() + ", " + notificationApp.getGearIconImageFileName());
            boolean isExist = false;
            Iterator iterator = this.getNotiList(NSConstants.NOTI_GEAR).iterator();

            while (iterator.hasNext()) {
                NotificationApp gearApp =  (NotificationApp) iterator.next();
                NSHMLog.i(TAG, "Check: gear app " + gearApp.getPackageName() + " state: " + gearApp.getMark());
                if (gearApp.getPackageName().equals(notificationApp.getPackageName())) {
                    NSHMLog.i(TAG, gearApp.getPackageName() + " is already added to list");
                    isExist = true;
                    break;
                }
            }

            if (!isExist) {
                // Records the origin before adding so the stored entry carries it; the update
                // notice is sent only when something was added.
                notificationApp.setMarkFromWhere(true, fromWhere);
                this.mNotificationManager.addToList(NSConstants.NOTI_GEAR, notificationApp);
                Utils.notifyGearAppListUpdated(context, notificationApp.getPackageName(), notificationApp.getGearIconImageFileName());
            }
        } else {
            NSHMLog.i(TAG, "notificationApp null");
        }

    }

    /**
     * Removes a package from the normal list if it is there, or else from the "more" list, and
     * sends a list-updated notice only when an entry was actually removed.
     */
    private void onPackageRemoved(Context context, Intent intent) {
        NSHMLog.i(TAG, "onPackageRemoved called mUserId" + this.mUserId);
        // Replacing an app sends a remove and then an add; skipping the remove keeps the app's
        // list entry and its settings through the update.
        if (Utils.isAppUpdating(intent)) {
            NSHMLog.i(TAG, "onPackageRemoved: App is updating, dont alter notiList - return");
        } else {
            Uri data = intent.getData();
            if (data != null) {
                String pkgName = data.getSchemeSpecificPart();
                NSHMLog.i(TAG, "onPackageRemoved : " + pkgName);
                boolean pkgRemoved;
                // On Samsung devices, the lists store some apps under another name: email packages
                // under "email", others under the name from getVirtualNormal. Removal must use
                // that stored name or it would find nothing.
                if (Utils.isSamsungDevice()) {
                    if (Utils.isEmailPackage(pkgName)) {
                        NSHMLog.i(TAG, "onPackageRemoved - email");
                        pkgName = "email";
                    } else {
                        String virtualName = Utils.getVirtualNormal(context).get(pkgName);
                        NSHMLog.i(TAG, "onPackageRemoved virtual name : " + virtualName);
                        if (virtualName != null) {
                            NSHMLog.w(TAG, "onPackageRemoved - need to change to virtual name" + virtualName);
                            pkgName = virtualName;
                        }
                    }
                }

                // Only one list is searched. If the normal-list check finds the package, the
                // "more" list is not touched.
                if (this.mNotificationManager.isContainsPackage(NSConstants.NOTI_NORMAL, pkgName) != null) {
                    NSHMLog.i(TAG, "[NOTI_NORMAL] removed pkg from normal list");
                    pkgRemoved = this.removeFromList(NSConstants.NOTI_NORMAL, pkgName);
                    if(pkgRemoved){
                        Utils.notifyListUpdated(context);
                    }
                } else {
                    pkgRemoved = this.removeFromList(NSConstants.NOTI_MORE, pkgName);
                    if(pkgRemoved){
                        NSHMLog.i(TAG, "[NOTI_MORE] removed pkg from normal list");
                        Utils.notifyListUpdated(context);
                    }
                }

            }
        }
    }

    /**
     * Decides whether a new package goes to the normal list or the "more" list, and removes it
     * from the other list so it never sits in both.
     */
    private void onPackageAdded(Context context, Intent intent, int fromWhere) {
        NSHMLog.i(TAG, "onPackageAdded - user id : " + this.mUserId);
        if (Utils.isAppUpdating(intent)) {
            NSHMLog.i(TAG, "onPackageAdded -  App is updating, dont alter notiList. return");
            return;
        }

        // Read before the URI checks; used below only to spot a duplicate in the "more" list for
        // this user.
        ArrayList<NotificationApp> moreListForUser = this.mNotificationManager.getNotificationList(NSConstants.NOTI_MORE, false);
        Uri data = intent.getData();
        if (data != null) {
            final String pkgName = data.getSchemeSpecificPart();
            NSHMLog.i(TAG, "onPackageAdded - " + pkgName);
            
            // Looks up the package for this receiver's user, so an install in another profile gets
            // that profile's label and user id.
            ApplicationInfo appInfo = Utils.getApplicationInfo(context, pkgName, this.mUserId);
            if (appInfo == null) {
                NSHMLog.e(TAG, "AppInfo is null!");
                return;
            }

            String pkg = appInfo.packageName;
            String label = appInfo.loadLabel(context.getPackageManager()).toString();
            NSHMLog.i(TAG, "pkg [" + pkg + "], label [" + label + "]");
            NotificationApp newApp = new NotificationApp(this.mUserId, pkg, label, NotificationApp.DEFAULT_MAX_BYTE, true);
            newApp.setMarkFromWhere(true, fromWhere);
            // Given the app and the manager's default set for the package, a non-null result means
            // the app goes to the normal list.
            NotificationApp normalApp = this.mNotificationManager.checkNormalNotification(newApp,
                    this.mNotificationManager.getDefaultSet(pkg));
            if (normalApp != null) {
                NSHMLog.i(TAG, "[NORMAL] add pkg to normal list");
                normalApp.setMarkFromWhere(true, fromWhere);
                this.mNotificationManager.addToList(NSConstants.NOTI_NORMAL, normalApp);
                // Dropping the package from "more" after adding it to normal keeps each package in
                // a single list.
                this.removeFromList(NSConstants.NOTI_MORE, pkg);
                Utils.notifyListUpdated(context);
            } else {
                // Only apps with a launcher entry are added to the "more" list; other packages are
                // ignored.
                boolean launcherIntent = Utils.hasLauncherIntent(context, pkgName, this.mUserId);
                if (launcherIntent) {
                    if (Utils.isExcludeApp(newApp)) {
                        NSHMLog.e(TAG, "app is exlclude app");
                        return;
                    }

                    // Match by package name and this user's id, so the same app in two profiles
                    // can hold two entries.
                    if (Utils.isExistApp(moreListForUser, newApp.getPackageName(), this.mUserId) != null) {
                        NSHMLog.i(TAG, "NOT added");
                    } else {
                        this.mNotificationManager.addToList(NSConstants.NOTI_MORE, newApp);
                        NSHMLog.i(TAG, "[MORE] added to more notification list");
                        this.removeFromList(NSConstants.NOTI_NORMAL, pkg);
                        Utils.notifyListUpdated(context);
                    }
                }
            }
        }

    }

    /**
     * Returns the manager's list for one of the four known types: alert, more, normal or gear. It
     * returns null if no manager is set yet, and null with a log for any other type.
     */
    private ArrayList<NotificationApp> getNotiList(int listType) {
        if (this.mNotificationManager == null) {
            return null;
        } else {
            NSHMLog.i(TAG, "getNotiList :" + TypeUtil.getString(listType));
            ArrayList notiList = null;
            if (listType == NSConstants.NOTI_ALERT) {
                notiList = this.mNotificationManager.getNotificationList(NSConstants.NOTI_ALERT, false);
            } else if (listType == NSConstants.NOTI_MORE) {
                notiList = this.mNotificationManager.getNotificationList(NSConstants.NOTI_MORE, false);
            } else if (listType == NSConstants.NOTI_NORMAL) {
                notiList = this.mNotificationManager.getNotificationList(NSConstants.NOTI_NORMAL, false);
            } else if (listType == NSConstants.NOTI_GEAR) {
                notiList = this.mNotificationManager.getNotificationList(NSConstants.NOTI_GEAR, false);
            } else {
                NSHMLog.e(TAG, "never enter here. warning!!");
            }

            return notiList;
        }
    }

    /**
     * Removes the first entry matching both the package name and this receiver's user id, then
     * writes the list back to the manager. Returns true only when an entry was removed; a missing
     * list or an exception is logged.
     */
    private boolean removeFromList(int listType, String packageName) {
        NSHMLog.i(TAG, "removeFromList : " + packageName + " mUserId : " + this.mUserId);
        boolean result = false;
        ArrayList<NotificationApp> notiList = this.getNotiList(listType);
        if (notiList != null) {
            try {
                Iterator iterator = notiList.iterator();

                while (iterator.hasNext()) {
                    NotificationApp app = (NotificationApp) iterator.next();
                    if (app.getPackageName().equals(packageName) && app.getUserId() == this.mUserId) {
                        result = true;
                        notiList.remove(app);
                        NSHMLog.i(TAG, "removed [" + packageName + "] mUserId:" + this.mUserId);
                        result = true;
                        // Stopping right after the remove means the iterator is not advanced over
                        // the changed list, which would throw ConcurrentModificationException.
                        break;
                    }
                }

                // The manager is only updated when something changed, so a miss leaves the stored
                // list as it was.
                if (result) {
                    this.mNotificationManager.setNotificationAppList(listType, notiList);
                } else {
                    NSHMLog.i(TAG, "removeFromList : removedPackage is not included in " + TypeUtil.getString(listType) + " list");
                }
            } catch (Exception e) {
                NSHMLog.i(TAG, "removeFromList : Exception - " + e.toString());
            }
        } else {
            NSHMLog.i(TAG, "removeFromList - NotiList is null");
        }
        return result;
    }
}
