package com.samsung.android.gearfit2plugin.commonui;

import android.content.Context;
import android.util.AttributeSet;

import com.samsung.accessory.goproviders.sagallery.ui.SAGalleryCustomSwitch;

/**
 * The plug-in's on/off switch; the same custom switch the gallery settings draw.
 */
public class CustomSwitch extends SAGalleryCustomSwitch {
    public CustomSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
