package com.samsung.android.gearfit2plugin.activity.utils;

import android.content.Context;
import android.widget.ImageView;

/**
 * One of the images a CircularWatchLayout places on its circle.
 */
public class CustomImageView extends ImageView {
    public CustomImageView(Context context, CircularWatchLayout parent) {
        super(context);
    }
}
