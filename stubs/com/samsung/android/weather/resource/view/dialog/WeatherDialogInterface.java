// Part of the weather SDK stand-in (see README, "Stand-ins"): what a weather dialog tells its caller.
package com.samsung.android.weather.resource.view.dialog;

import android.content.DialogInterface;

public interface WeatherDialogInterface
        extends DialogInterface.OnClickListener, DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {
}
