package com.welveza.ui.downloadconfirm;

import com.welveza.ui.fullscreen.fullscreenwithbottombuttons.XUIFullscreenWithBottomButtonsContract;

/**
 * The download confirm: download later (left) or now (right).
 */
public interface XUIDownloadConfirmContract {
    interface View extends XUIFullscreenWithBottomButtonsContract.View {
    }

    interface Presenter extends XUIFullscreenWithBottomButtonsContract.Presenter {
    }
}
