package com.samsung.accessory.goproviders.sacontext;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.samsung.accessory.goproviders.R;

/**
 * Builds the intent that opens an app the watch names, with the data and type it gives.
 */
public class SAContextActivityHandler {

    /**
     * The voice assistant is woken by a broadcast; any other app gets a view intent for the data and
     * type, addressed to its package when the name is a known one. Plain Android has no cover screen,
     * so showInCover changes nothing.
     */
    public static Intent getIntent(Context context, String name, String type, String extraData, boolean showInCover) {
        SAContextApplicationMap map = new SAContextApplicationMap(
                context.getResources().getStringArray(R.array.application_map));
        String packageName = map.revertToPackageName(name);
        if ("svoice".equals(name)) {
            return new Intent(Intent.ACTION_VOICE_COMMAND).setPackage(packageName);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri data = extraData != null ? Uri.parse(extraData) : null;
        if (type != null) {
            intent.setDataAndType(data, type);
        } else {
            intent.setData(data);
        }
        if (!packageName.equals(name)) {
            intent.setPackage(packageName);
        }
        return intent;
    }
}
