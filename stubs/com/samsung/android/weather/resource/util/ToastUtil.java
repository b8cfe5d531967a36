// Part of the weather SDK stand-in (see README, "Stand-ins"): a short toast.
package com.samsung.android.weather.resource.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void makeText(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
