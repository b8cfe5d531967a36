/*
 * Static checks for SMS read, phone, contacts, call log and external messaging API permissions,
 * each delegating to SAOsUtil and returning its answer. getPermissionGroupName looks up the
 * display label of the group a permission belongs to.
 */
package com.samsung.accessory.saproviders.samessage.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;

import com.samsung.accessory.saproviders.samessage.debug.Log;

public class SAMessagePermissionCheck {
	private static final String TAG = "SAMessagePermissionCheck";
    private static final int SAMESSAGE_PERMISSION_NOTIFICATION_ID = 9128;
    private static NotificationManager mNotificationManager;
    private static final String PACKAGE_URI_PREFIX = "package:";

	public static boolean hasSMSReadPermissionCheck() {
		// Starts as true and is cleared when SAOsUtil reports the permission missing; only the
		// granted case is logged.
		boolean hasSmsReadPermission = true;
		if (!SAOsUtil.hasSMSReadPermissions()) {
			hasSmsReadPermission = false;
		} else {
			Log.d(TAG, "hasSMSReadPermissionCheck = " + hasSmsReadPermission);
		}
		return hasSmsReadPermission;
	}

    public static boolean hasPhonePermission() {
        if (!SAOsUtil.hasPhonePermission()) {
            Log.d(TAG, "hasPhonePermission false");
            return false;
        }
        return true;
    }

	public static boolean hasContactPermissionCheck() {
		if (!SAOsUtil.hasContactPermission()) {
			return false;
		}
		return true;
	}

	public static boolean hasCallLogPermissionCheck() {
		if (!SAOsUtil.hasCallLogPermission()) {
			return false;
		}
		return true;
	}

    public static boolean hasExternalMessagingApiPermissionCheck() {
        if (SAOsUtil.hasExternalMessagingApiPermission()) {
            return true;
        } else {
            // Only the denied case is logged.
            Log.e(TAG, "EXTERNAL_MESSAGING_API not granted");
            return false;
        }
    }

    /**
     * Resolves the permission, then its group, then the group's label. A NameNotFoundException or
     * a null PermissionInfo makes it return the permission name itself.
     */
    private static String getPermissionGroupName(Context context, String permission) {
        PackageManager pm = context.getPackageManager();
        PermissionInfo permisInfo;
        try {
            permisInfo = pm.getPermissionInfo(permission, 0);
            if (permisInfo != null) {
                PermissionGroupInfo group;
                group = pm.getPermissionGroupInfo(permisInfo.group, 0);
                String label = group.loadLabel(pm).toString();
                Log.i(TAG, "getPermissionGroupName " + label);
                return label;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return permission;
    }

}
