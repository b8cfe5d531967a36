package com.samsung.accessory.saproviders.samessage.event;

import android.content.Context;

import com.samsung.accessory.saproviders.samessage.utils.SAMessageDefaultChecker;

/** Chat messages while the preloaded Google messaging app is the default SMS app. */
public class SAAmChatEvent extends SAChatEvent {

    public SAAmChatEvent(Context context, int type) {
        super(context, type);
    }

    @Override
    public boolean isSupport(boolean isAppDisabled) {
        return SAMessageDefaultChecker.getInstance(mContext).isPreloadAndroidMessageDefault()
                && super.isSupport(isAppDisabled);
    }
}
