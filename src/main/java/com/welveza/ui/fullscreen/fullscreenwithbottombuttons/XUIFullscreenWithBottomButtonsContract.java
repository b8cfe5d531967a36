package com.welveza.ui.fullscreen.fullscreenwithbottombuttons;

import com.welveza.ui.fullscreen.basefullscreen.XUIBaseFullscreenContract;

/**
 * The full-screen update screens with a left and a right button at the bottom.
 */
public interface XUIFullscreenWithBottomButtonsContract {
    interface View extends XUIBaseFullscreenContract.View {
        void xuiSetBottomButtonsText(String leftBtnText, String rightBtnText);

        void xuiRemoveBtLeft();

        void xuiSetBottomButtonsClickListeners();

        void xuiDisableButtons();
    }

    interface Presenter extends XUIBaseFullscreenContract.Presenter {
        void doButtonAction(XUIFullscreenWithBottomButtonsPresenter.BottomButtons button);
    }
}
