package com.samsung.android.gearfit2plugin.activity.setting.textinput;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * The soft keyboard (SIP) of the template editors.
 */
public class SASipHandler {
    public static InputMethodManager getInputMethodManager(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
