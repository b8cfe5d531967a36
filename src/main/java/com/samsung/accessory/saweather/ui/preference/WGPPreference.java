package com.samsung.accessory.saweather.ui.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * A plain entry of the weather settings that opens another screen.
 */
public class WGPPreference extends Preference {

    public WGPPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
