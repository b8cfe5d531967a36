package com.welveza.ui.fullscreen.fullscreenwithbottombuttons;

import com.welveza.ui.fullscreen.basefullscreen.XUIBaseFullscreenModel;

/**
 * Adds the bottom buttons' titles, and the guard that lets one press through until the buttons are enabled again.
 */
public abstract class XUIFullscreenWithBottomButtonsModel extends XUIBaseFullscreenModel {
    private boolean m_bEnabledBottomButtons = true;

    public void enableBottomButtons() {
        m_bEnabledBottomButtons = true;
    }

    public void disableBottomButtons() {
        m_bEnabledBottomButtons = false;
    }

    public boolean isEnabledBottomButtons() {
        return m_bEnabledBottomButtons;
    }

    protected abstract String getLeftBottomButtonTitleText();

    protected abstract String getRightBottomButtonTitleText();
}
