package com.welveza.ui.progress;

import com.welveza.ui.fullscreen.basefullscreen.XUIBaseFullscreenModel;
import com.welveza.ui.progress.listener.XUIProgressListener;
import com.sec.android.fotaprovider.FotaProviderApplication;
import com.sec.android.fotaprovider.R;
import com.sec.android.fotaprovider.util.StringChanger;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The download's progress, fed by the transport and shown by the progress screen's listener.
 */
public class XUIProgressModel extends XUIBaseFullscreenModel {
    private static final XUIProgressModel instance = new XUIProgressModel();

    private final List<XUIProgressListener> listeners = new CopyOnWriteArrayList<>();
    private long totalDeltaSize = 0;
    private int progressPercent = 0;

    public static XUIProgressModel getInstance() {
        return instance;
    }

    public void setTotalDeltaSize(long size) {
        totalDeltaSize = size;
    }

    /**
     * lDownloaded: the bytes of the package in its file so far.
     */
    public void updateProgressInfoForDownload(long lReceived, long lDownloaded) {
        if (totalDeltaSize <= 0) {
            return;
        }
        progressPercent = (int) (lDownloaded * 100 / totalDeltaSize);
        String sizeText = String.format(Locale.getDefault(), "%.2f/%.2f", lDownloaded / 1048576.0, totalDeltaSize / 1048576.0)
                + FotaProviderApplication.getContext().getString(R.string.WSS_RSR_STR_COMMON_MegaByte);
        for (XUIProgressListener listener : listeners) {
            listener.onProgressChanged(progressPercent, sizeText);
        }
    }

    int getProgressPercent() {
        return progressPercent;
    }

    void initializeProgressInfo() {
        progressPercent = 0;
    }

    String getCautionsDescriptionText() {
        return FotaProviderApplication.getContext().getString(StringChanger.STR_FOTA_CAUTIONS_DETAILS);
    }

    void addProgressListener(XUIProgressListener listener) {
        listeners.add(listener);
    }

    void removeProgressListener(XUIProgressListener listener) {
        listeners.remove(listener);
    }

    @Override
    protected String getHeadText() {
        return FotaProviderApplication.getContext().getString(R.string.STR_NOTI_DOWNLOADING);
    }
}
