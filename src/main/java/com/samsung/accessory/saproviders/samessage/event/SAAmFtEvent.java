package com.samsung.accessory.saproviders.samessage.event;

import android.content.Context;

import com.samsung.accessory.saproviders.samessage.utils.SAMessageDefaultChecker;

/** Chat files while the preloaded Google messaging app is the default SMS app. */
public class SAAmFtEvent extends SAFtEvent {

    public SAAmFtEvent(Context context, int type) {
        super(context, type);
    }

    @Override
    public boolean isSupport(boolean isAppDisabled) {
        return SAMessageDefaultChecker.getInstance(mContext).isPreloadAndroidMessageDefault()
                && super.isSupport(isAppDisabled);
    }
}
