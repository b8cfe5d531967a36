package com.samsung.accessory.goproviders.savoicerecorder;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * The "transfer now" row of the voice recorder settings: a plain preference the screen reacts to
 * when it is tapped.
 */
public class SAVoiceCustomPreference extends Preference {

    public SAVoiceCustomPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
