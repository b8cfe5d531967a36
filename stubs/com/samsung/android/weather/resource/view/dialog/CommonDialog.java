// Part of the weather SDK stand-in (see README, "Stand-ins"): the SDK's yes/no dialogs, by number: 1012 asks
// before auto refresh may use mobile data, 1015 offers to look for the location again. Texts are in the app's
// res/values/weather.xml.
package com.samsung.android.weather.resource.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

import com.samsung.accessory.saweather.R;

public class CommonDialog {

    public static Dialog showDialog(Activity activity, int type, WeatherDialogInterface listener) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(type == 1012 ? R.string.weather_dialog_data_charges : R.string.weather_dialog_location_failed)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(listener)
                .setOnDismissListener(listener)
                .create();
        dialog.show();
        return dialog;
    }
}
