/*
 * Starts HMSecondFragmentActivity with the given fragment class's name in the CLASS_EXTRA extra.
 * An optional IntentHandler can add further extras before the start, and the two-argument form
 * passes none.
 */
package com.samsung.android.gearfit2plugin.activity;

import android.content.Context;
import android.content.Intent;

public abstract class Navigator {
    public interface IntentHandler {
        void addDataToIntent(Intent intent);
    }

    public static void startSecondLvlFragment(Context context, Class fragmentClass, IntentHandler handler) {
        Intent intent = new Intent(context, HMSecondFragmentActivity.class);
        intent.putExtra(HMSecondFragmentActivity.CLASS_EXTRA, fragmentClass.getName());

        if (null != handler)
            handler.addDataToIntent(intent);

        context.startActivity(intent);
    }

    public static void startSecondLvlFragment(Context context, Class fragmentClass) {
        startSecondLvlFragment(context, fragmentClass, null);
    }
}
