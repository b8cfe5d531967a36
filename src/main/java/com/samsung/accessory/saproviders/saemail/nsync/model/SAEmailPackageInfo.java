/*
 * Package-name registry for the sync code: a list seeded with both email package names at class
 * load, a second list handed out only as a copy, and a per-package item limit.
 */
package com.samsung.accessory.saproviders.saemail.nsync.model;

import android.os.Build;

import com.samsung.accessory.saproviders.saemail.backend.SAEmailNotiLogs;

import java.util.ArrayList;

public final class SAEmailPackageInfo {
    public static final String PACKAGE_NAME_EMAIL = "com.android.email";

    public static final String PACKAGE_NAME_NEW_EMAIL = "com.samsung.android.email";

    /**
     * Filled once by the static initializer below with both email package names.
     */
    private static ArrayList<String> mDeleteAllPackages = new ArrayList<String>();

    private static ArrayList<String> mNonDeliveryPackages = new ArrayList<String>();

    private static final boolean DEBUG = (Build.TYPE.equals("eng")) ? true : false;

    static {
        mDeleteAllPackages.add(PACKAGE_NAME_EMAIL);
        mDeleteAllPackages.add(PACKAGE_NAME_NEW_EMAIL);
    }

    /**
     * Clones while holding the list's lock and returns a shallow copy, so callers can iterate or
     * modify it without touching the shared list.
     */
    public static ArrayList<String> getNonDeliveryPackages() {
        synchronized (mNonDeliveryPackages) {
            return (ArrayList<String>) mNonDeliveryPackages.clone();
        }
    }

    /**
     * Every branch returns MAX_ITEMS_FOR_SYNC (100), whether the name equals the old email
     * package, starts with the new one, or matches neither.
     */
    public static int getPackagesItemSize(String log, String packageName) {

        if (DEBUG) {
            SAEmailNotiLogs.LogI(log, "getPackagesItemSize()-" + packageName);
        }
        if (PACKAGE_NAME_EMAIL.equals(packageName)) {
            return SAEmailNSyncInfo.MAX_ITEMS_FOR_SYNC;
        } else if (packageName.startsWith(PACKAGE_NAME_NEW_EMAIL)) {
            return SAEmailNSyncInfo.MAX_ITEMS_FOR_SYNC;
        }

        return SAEmailNSyncInfo.MAX_ITEMS_FOR_SYNC;
    }
}
