package com.samsung.android.hostmanager.pm.appinfopromotion;

/**
 * A source of store recommendations for the watch (apps or watch faces for you).
 */
public interface IRecommendationManager {
    boolean getRecommendation(boolean forceCheck);

    boolean isInstalledApplication(String packageName);

    boolean isMessageExists();

    void clear();
}
