package com.samsung.accessory.goproviders.samusictransfer;

import android.app.Application;

/**
 * The lifecycle of one screen, relayed by an ActivityLifeCycleObservable.
 */
public interface ActivityLifeCycleCallbacks extends Application.ActivityLifecycleCallbacks {
}
