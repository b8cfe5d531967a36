/*
 * Text view that, when built from XML, checks the global font-size setting. If that setting is 5
 * or higher, it scales its XML text size by 1.2 and reapplies it in dp units. The single-argument
 * constructor skips this check entirely.
 */
package com.samsung.android.gearfit2plugin.activity.setting.items;

import android.content.Context;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.TextView;

import com.samsung.android.app.watchmanager.plugin.libfactory.settings.SystemSettingsFactory;

public class LargeSizeTextView extends TextView {
    public static final String TAG = "LargeSizeTextView";
    private static final float RATIO_LARGE = 1.2f;
    private static final int LARGE_SYSTEM_TEXT_SIZE = 5;

    /**
     * init runs inside the constructors, where this field is already true, so setScale only
     * affects later explicit calls to init.
     */
    private boolean allowScaling = true;

    public LargeSizeTextView(Context context) {
        super(context);
    }

    public LargeSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LargeSizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {
        if (allowScaling) {
            int globalFontSize = getGlobalSettingFontSize(getContext());
            if (globalFontSize >= LARGE_SYSTEM_TEXT_SIZE) {
                float origTextSize = getTextSize();
                log(TAG, "init, original text size [" + origTextSize + "] px");
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                log(TAG, "init, metrics [" + metrics + "]");
                // Worked example: a 14sp size on a screen with scaledDensity 3 arrives as 42px and
                // converts back to 14. That becomes 16.8, which is set as 16.8dp, so the result
                // scales with screen density rather than with the user font scale.
                float origTextSizeSp = origTextSize / metrics.scaledDensity;
                log(TAG, "init, original xml text size [" + origTextSizeSp + "] sp");
                float newTextSize = origTextSizeSp * RATIO_LARGE;
                log(TAG, "init, new text size [" + newTextSize + "] dp");
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, newTextSize);
            }
        } else {
            log(TAG, "auto scaling is disabled");
        }
    }

    /**
     * Returns -1 when the setting is absent, which stays below the threshold, so no scaling
     * happens.
     */
    private int getGlobalSettingFontSize(Context context) {
        return Settings.Global.getInt(
                context.getContentResolver(),
                SystemSettingsFactory.get().FONT_SIZE(),
                -1
        );
    }

    public void setScale(boolean allowScaling) {
        this.allowScaling = allowScaling;
    }

    private void log(String tag, String msg) {
    }
}
