package com.samsung.android.hostmanager.service.wifiapcollector;

import android.content.Context;
import android.os.Build;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FeatureUtil;
import com.samsung.android.hostmanager.utils.CommonUtils;

/**
 * Picks the Wi-Fi collector for this phone: the privileged network list where the vendor
 * framework offers it, and on a phone that is not a Samsung one, whose settings app answers no
 * backup request, the public WifiManager list that the same collector falls back to; else the
 * Settings backup through a file provider URI from Android O on, else the Settings backup file.
 */
public class WifiAPCollectorFactory {

    public static WifiAPCollectorBase getWiFiCollectorInstance(Context context) {
        if (FeatureUtil.supportSem() || !CommonUtils.isSamsungDevice()) {
            return WifiAPCollector_Hidden.getInstance(context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return WifiAPCollector_FileProvider.getInstance(context, false);
        }
        return WifiAPCollector.getInstance(context, false);
    }
}
