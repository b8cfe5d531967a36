/*
 * Single-method callback that hands a listener a boolean changed flag.
 */
package com.samsung.android.gearfit2plugin.activity.setting;

public interface IApplicationUpdateListener {
    void onChanged(boolean changed);
}
