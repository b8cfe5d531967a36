package com.sec.android.fotaprovider.util;

import android.content.Context;
import android.os.UserManager;

/**
 * File-based encryption: the app's credential-protected storage, its database among it, can be
 * used only once the user has unlocked the device after boot.
 */
public class FileEncryptionUtilsWrapper {
    public static boolean isUserUnlocked(Context context) {
        UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        return userManager == null || userManager.isUserUnlocked();
    }
}
