package com.samsung.android.app.watchmanager.plugin.libfactory.userhandle;

import android.os.UserHandle;

/**
 * User ids of the phone's users and profiles.
 */
public class UserHandleFactory {
    private static final UserHandleFactory sInstance = new UserHandleFactory();

    public static UserHandleFactory get() {
        return sInstance;
    }

    public int getIdentifier(UserHandle userHandle) {
        return userHandle.getIdentifier();
    }

    public int myId() {
        return UserHandle.myUserId();
    }

    public UserHandle owner() {
        return UserHandle.SYSTEM;
    }
}
