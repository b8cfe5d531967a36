/*
 * Resolves app icons as Drawables for notification settings, either by package for the main user
 * or another user profile, or for the call app. Icons from a non-zero profile get that user's
 * badge. The call app icon tries a known dialer activity on Samsung devices, then falls back to
 * the phone package's icon. Lookups catch their exceptions, log them and return null, so callers
 * must handle a null icon.
 */
package com.samsung.android.gearfit2plugin.activity.notification;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.UserHandle;
import android.os.UserManager;
import android.util.Log;

import com.samsung.android.app.watchmanager.plugin.libfactory.pm.PackageManagerFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.userhandle.UserHandleFactory;
import com.samsung.android.hostmanager.notification.util.Utils;

import java.util.List;

public class NotificationIconUtil {
    private static final String TAG = "NotificationIconUtil";

    /**
     * Builds the same path as NotiUtils.getAppIconName: user 0 gives "<package>.png", any other
     * user gives "<package>_<userID>.png" under dataDir/files.
     */
    public static String getAppIconName(Context ctx, String packageName, int userID) {
        String fileName = "";
        if (userID != 0) {
            fileName = ctx.getApplicationContext().getApplicationInfo().dataDir + "/files/" + packageName + "_" + userID + ".png";
        } else {
            fileName = ctx.getApplicationContext().getApplicationInfo().dataDir + "/files/" + packageName + ".png";
        }
        return fileName;
    }

    /**
     * Any exception, including NameNotFoundException for a missing package, is caught and logged,
     * so the result is null rather than a thrown error.
     */
    public static Drawable getIconDrawableByPackage(Context context, String packageName, int userID) {
        Drawable bitmap = null;
        try {
            if (userID == 0) {
                bitmap = context.getPackageManager().getApplicationIcon(packageName);
            } else {
                bitmap = getOtherWorkSpaceIconByPackage(context, packageName, userID);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "getIconDrawableByPackage" + e.getMessage());
        }
        return bitmap;
    }

    /**
     * From O on, the method walks the LauncherApps profiles and returns at the first one whose
     * identifier equals userID. LauncherApps.getApplicationInfo only exists from that level on. If
     * no profile matches, the loop ends and null is returned.
     */
    private static Drawable getOtherWorkSpaceIconByPackage(Context context, String packageName, int userID) {
        Drawable bitmap = null;
        ApplicationInfo appInfo;
        List<ResolveInfo> totalAppInfo;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
                LauncherApps launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
                for (UserHandle profile : launcherApps.getProfiles()) {
                    if (UserHandleFactory.get().getIdentifier(profile) == userID) {
                        appInfo = launcherApps.getApplicationInfo(packageName, 0, profile);
                        if (appInfo != null) {
                            bitmap = appInfo.loadIcon(context.getPackageManager());
                            bitmap = getBitmapWithUserBadge(context, userID, bitmap);
                            return bitmap;
                        } else {
                            Log.e(TAG, "getOtherWorkSpaceIconByPackage appInfo is null");
                            return bitmap;
                        }
                    }
                }
            } else {
                // Below O, the method takes the icon of the package's first launcher activity as
                // seen by that user, then badges it.
                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setPackage(packageName);
                totalAppInfo = PackageManagerFactory.get().queryIntentActivitiesAsUser(context.getPackageManager(), intent, 0, userID);
                if (totalAppInfo != null && totalAppInfo.size() > 0) {
                    bitmap = totalAppInfo.get(0).loadIcon(context.getPackageManager());
                    bitmap = getBitmapWithUserBadge(context, userID, bitmap);
                } else {
                    Log.e(TAG, "getOtherWorkSpaceIconByPackage totalAppInfo is null");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "getOtherWorkSpaceIconByPackage" + e.getMessage());
        }
        return bitmap;
    }

    /**
     * The dialer lookup ignores userID; only the fallback to the phone package uses it. A
     * non-Samsung device goes straight to that fallback, as does a dialer activity that fails to
     * resolve.
     */
    public static Drawable getCallAppIconDrawable(Context context, int userID) {
        Drawable bitmap = null;
        if (Utils.isSamsungDevice()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                bitmap = getIconDrawableByActivityName(context, "com.samsung.android.dialer", "com.samsung.android.dialer.DialtactsActivity");
            } else {
                bitmap = getIconDrawableByActivityName(context, "com.android.dialer", "com.android.dialer.DialtactsActivity");
            }
        }

        if (bitmap == null) {
            bitmap = getIconDrawableByPackage(context, "com.android.phone", userID);
        }
        return bitmap;
    }

    /**
     * If the component does not resolve, resolveActivity yields null and calling loadIcon on it
     * throws, which the catch turns into a null result.
     */
    private static Drawable getIconDrawableByActivityName(Context context, String pkgName, String stActivityName) {
        Drawable resultBitMap = null;
        try {
            PackageManager pm = context.getPackageManager();
            Intent mainIntent = new Intent();
            mainIntent.setComponent(new ComponentName(pkgName, stActivityName));
            ResolveInfo res = pm.resolveActivity(mainIntent, 0);
            resultBitMap = res.loadIcon(pm);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "getIconDrawableByActivity" + e.getMessage());
        }
        return resultBitMap;
    }

    /**
     * Matches the profile whose identifier equals userID and badges the drawable for it. A
     * NullPointerException, including one from a missing UserManager, is logged, and the drawable
     * is returned unbadged.
     */
    private static Drawable getBitmapWithUserBadge(Context thisContext, int userID, Drawable bitmap) {
        UserManager mUserMgr = (UserManager) thisContext.getSystemService(Context.USER_SERVICE);
        try {
            List<UserHandle> infos = mUserMgr.getUserProfiles();
            if (infos != null) {
                UserHandle handle = null;
                for (UserHandle info : infos) {
                    if (UserHandleFactory.get().getIdentifier(info) == userID) {
                        handle = info;
                        break;
                    }
                }
                if (handle != null) {
                    bitmap = thisContext.getPackageManager().getUserBadgedIcon(bitmap, handle);
                }
            }
        } catch (NullPointerException e) {
            Log.e(TAG, "getUserProfiles() returns NULL Pointer!", e);
        }
        return bitmap;
    }
}
