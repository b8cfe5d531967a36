package com.samsung.accessory.goproviders.sanotificationservice.define;

/**
 * Package lists the notification service checks by whole package name.
 */
public class PackageList {
    /**
     * Not forwarded; the system UI's low-battery notification is the one exception the callers make.
     */
    public static final String[] IGNORE_PACKAGES = {"com.android.systemui"};

    /**
     * Shown on the phone only while its cover is open.
     */
    public static final String[] COVER_CONDITION_PACKAGES = {};

    /**
     * The phone's email apps, whose Knox notifications are always sanitized.
     */
    public static final String[] KNOX_EMAIL_PACKAGES = {"com.android.email", "com.samsung.android.email.provider",
            "com.samsung.android.email.sync", "com.samsung.android.email.composer"};
}
