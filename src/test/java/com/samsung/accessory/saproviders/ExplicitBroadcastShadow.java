package com.samsung.accessory.saproviders;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Android's part in an explicit broadcast, which Robolectric 4.18 plays otherwise: Android hands it to the named
 * receiver alone (a new instance, on the main thread), where Robolectric also hands it to every registered receiver
 * whose filter takes its action, so a receiver that sends its broadcast on to another component gets it back forever.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ExplicitBroadcastShadow extends ShadowContextImpl {
    @Implementation
    @Override
    protected void sendBroadcast(Intent intent) {
        ComponentName target = intent.getComponent();
        if (target == null) {
            super.sendBroadcast(intent);
            return;
        }
        Context app = RuntimeEnvironment.getApplication();
        Intent delivered = new Intent(intent);
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                ((BroadcastReceiver) app.getClassLoader().loadClass(target.getClassName()).getDeclaredConstructor()
                        .newInstance()).onReceive(app, delivered);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
    }
}
