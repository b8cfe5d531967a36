package com.welveza.ui.progress;

import com.welveza.ui.fullscreen.basefullscreen.XUIBaseFullscreenContract;

/**
 * The download's progress screen: a bar, the percentage and the size received.
 */
public interface XUIProgressContract {
    interface View extends XUIBaseFullscreenContract.View {
        void xuiSetProgressbar(int percent);

        void xuiSetPercentageTextForProgress(String text);

        void xuiSetSizeTextForProgress(String text);

        void xuiSetCautionsDescriptionText(String text);
    }

    interface Presenter extends XUIBaseFullscreenContract.Presenter {
    }
}
