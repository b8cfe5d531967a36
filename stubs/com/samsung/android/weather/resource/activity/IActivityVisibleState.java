// Part of the weather SDK stand-in (see README, "Stand-ins"): a screen that tells whether it is visible.
package com.samsung.android.weather.resource.activity;

public interface IActivityVisibleState {

    boolean isActivityVisible();

    void setActivityVisibleState(boolean visible);
}
