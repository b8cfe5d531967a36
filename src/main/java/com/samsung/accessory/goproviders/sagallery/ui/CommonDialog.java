package com.samsung.accessory.goproviders.sagallery.ui;

import android.content.Context;
import android.content.DialogInterface;

/**
 * The plug-in's common dialog, which the gallery screens also tell when it is cancelled (back or
 * a touch outside). Like the other setters, this needs createDialog() first.
 */
public class CommonDialog extends com.samsung.android.gearfit2plugin.commonui.CommonDialog {

    public CommonDialog(Context context, int titleType, int messageType, int buttonType) {
        super(context, titleType, messageType, buttonType);
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        mDialog.setOnCancelListener(listener);
    }
}
