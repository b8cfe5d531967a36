package com.samsung.accessory.goproviders.samusictransfer;

public interface ActivityLifeCycleObservable {
    void addActivityLifeCycleCallbacks(ActivityLifeCycleCallbacks callbacks);

    void removeActivityLifeCycleCallbacks(ActivityLifeCycleCallbacks callbacks);
}
