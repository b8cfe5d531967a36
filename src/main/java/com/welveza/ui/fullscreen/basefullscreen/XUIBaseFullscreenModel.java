package com.welveza.ui.fullscreen.basefullscreen;

import android.text.TextUtils;

import com.welveza.db.file.XDBFumoAdp;
import com.sec.android.fotaprovider.FotaProviderApplication;
import com.sec.android.fotaprovider.R;
import com.sec.android.fotaprovider.util.StringChanger;

import java.util.Locale;

/**
 * What the full-screen update screens show of the offered update; each screen gives its own head text.
 */
public abstract class XUIBaseFullscreenModel {
    protected String getActionBarTitleText() {
        return FotaProviderApplication.getContext().getString(StringChanger.STR_ACCESSORY_SWUPDATE_TITLE);
    }

    protected abstract String getHeadText();

    protected int getHeadTextColor() {
        return R.color.fota_head_text;
    }

    protected String getFirmwareVersion() {
        String version = XDBFumoAdp.xdbGetObjectFUMO().szUpdateFWVer;
        return TextUtils.isEmpty(version) ? version
                : FotaProviderApplication.getContext().getString(R.string.WSS_RSR_STR_UPDATE_VERSION, version);
    }

    protected String getFirmwareSize() {
        return FotaProviderApplication.getContext().getString(R.string.WSS_RSR_STR_FOTA_UpdateSizeMB,
                String.format(Locale.getDefault(), "%.2f", XDBFumoAdp.xdbGetObjectSizeFUMO() / 1048576.0));
    }

    protected String getDescriptionText() {
        return XDBFumoAdp.xdbGetObjectFUMO().szDescription;
    }
}
