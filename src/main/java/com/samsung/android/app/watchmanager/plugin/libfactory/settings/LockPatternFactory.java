package com.samsung.android.app.watchmanager.plugin.libfactory.settings;

import android.app.KeyguardManager;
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

    /** Whether the screen lock needs a PIN, pattern or password (the public answer an app may read). */
    public boolean isSecure(Context context, int userId) {
        return context.getSystemService(KeyguardManager.class).isDeviceSecure();
    }

    public int getKeyguardStoredPasswordQuality(Context context, int userId) {
        return new LockPatternUtils(context).getKeyguardStoredPasswordQuality(userId);
    }
}
