package com.welveza.ui.installconfirm;

import com.welveza.ui.fullscreen.fullscreenwithbottombuttons.XUIFullscreenWithBottomButtonsContract;

/**
 * The install confirm: later or cancel (left), install now (right), and the cautions.
 */
public interface XUIInstallConfirmContract {
    interface View extends XUIFullscreenWithBottomButtonsContract.View {
        void xuiSetCautionsDescriptionText(String text);
    }

    interface Presenter extends XUIFullscreenWithBottomButtonsContract.Presenter {
    }
}
