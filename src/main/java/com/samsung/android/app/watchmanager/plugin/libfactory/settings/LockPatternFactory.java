package com.samsung.android.app.watchmanager.plugin.libfactory.settings;

import android.content.Context;

import com.android.internal.widget.LockPatternUtils;

/**
 * Screen-lock state of a user.
 */
public class LockPatternFactory {
    private static final LockPatternFactory sInstance = new LockPatternFactory();

    public static LockPatternFactory get() {
        return sInstance;
    }

    public boolean isLockScreenDisabled(Context context, int userId) {
        return new LockPatternUtils(context).isLockScreenDisabled(userId);
    }

    public boolean isSecure(Context context, int userId) {
        return new LockPatternUtils(context).isSecure(userId);
    }

    public int getKeyguardStoredPasswordQuality(Context context, int userId) {
        return new LockPatternUtils(context).getKeyguardStoredPasswordQuality(userId);
    }
}
