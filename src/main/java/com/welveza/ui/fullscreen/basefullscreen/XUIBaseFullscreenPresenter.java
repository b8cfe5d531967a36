/*
 * Fills a fullscreen update screen from a model through the view's setters, in a fixed order:
 * action bar, head, version and size, description, then the subclass's body and bottom. Listeners
 * are attached only after all of these. Each shared step is skipped when getView or getModel
 * returns null. The up button and the back key both close the screen, but in two different ways.
 */
package com.welveza.ui.fullscreen.basefullscreen;

import android.view.KeyEvent;

import com.sec.android.fotaprovider.common.Log;

/**
 * Base fullscreen presenter to show on xfota process
 * In the body, description area, items can be added
 */
public abstract class XUIBaseFullscreenPresenter implements XUIBaseFullscreenContract.Presenter {
    protected abstract XUIBaseFullscreenContract.View getView();

    protected abstract XUIBaseFullscreenModel getModel();

    @Override
    public void onCreate() {
        Log.I("");

        initializeUI();

        // Runs only after every part of the UI has been filled.
        initializeListenersAfterCreatedUI();
    }

    /**
     * Fills every part of the fullscreen activity, body and bottom by the subclass
     */
    private void initializeUI() {
        initializeActionBarUI();

        initializeHeadUI();

        initializeVersionAndSizeUI();

        initializeDescriptionUI();

        initializeBodyUI();

        initializeBottomUI();
    }

    private void initializeActionBarUI() {
        if(getView() != null && getModel() != null) {
            getView().xuiSetActionBarTitleText(getModel().getActionBarTitleText());
        }
    }

    private void initializeHeadUI() {
        if(getView() != null && getModel() != null) {
            getView().xuiSetHeadText(getModel().getHeadText());
            getView().xuiSetHeadTextColor(getModel().getHeadTextColor());
        }
    }

    private void initializeVersionAndSizeUI() {
        if(getView() != null && getModel() != null) {
            getView().xuiSetFirmwareVersion(getModel().getFirmwareVersion());
            getView().xuiSetFirmwareSize(getModel().getFirmwareSize());
        }
    }

    private void initializeDescriptionUI() {
        if (getView() != null && getModel() != null) {
            getView().xuiSetDescriptionText(getModel().getDescriptionText());
        }
    }

    protected abstract void initializeBodyUI();

    protected abstract void initializeBottomUI();

    @Override
    public abstract void onDestroy();

    @Override
    public boolean onOptionItemSelected(int itemId) {
        switch (itemId) {
            case android.R.id.home:
                if(getView() != null) {
                    // Up goes through the activity's normal back handling, whereas the back key
                    // below finishes the view directly.
                    getView().xuiOnBackPressed();
                    return true;
                }
        }
        // Also reached for home when there is no view, since that case has no return of its own.
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if(getView() != null) {
                    getView().finish();
                    return true;
                }
        }
        return false;
    }
}
