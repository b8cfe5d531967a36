/*
 * Translates motion recognition events into SmotionCall.Info callbacks. Motion 101 becomes state 0
 * and motion 102 becomes state 1. Each Info is stamped with System.nanoTime() at receipt rather
 * than with a time from the event. Any other motion code produces no callback.
 */
package com.samsung.android.sdk.motion;

import android.hardware.motion.MREvent;
import android.hardware.motion.MRListener;

final class SmotionCallListener implements MRListener {
    private final SmotionCall.ChangeListener listener;

    SmotionCallListener(SmotionCall call, SmotionCall.ChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onMotionListener(MREvent event) {
        SmotionCall.Info info = new SmotionCall. Info();
        int motion = event.getMotion();
        switch (motion) {
            case 101:
                info.setState(0);
                info.timeStamp = System.nanoTime();
                this.listener.onChanged(info);
                break;
            case 102:
                info.setState(1);
                info.timeStamp = System.nanoTime();
                this.listener.onChanged(info);
                break;
        }
    }
}
