/*
 * Handles the buttons on the download confirmation screen. The left button cancels through the
 * model and the right button starts the download; both log the tap and close the screen. The base
 * presenter fills the screen from the model, and this body has nothing extra to bind.
 */
package com.welveza.ui.downloadconfirm;

import com.welveza.ui.fullscreen.fullscreenwithbottombuttons.XUIFullscreenWithBottomButtonsPresenter;
import com.sec.android.fotaprovider.actionlogging.ActionLogging;
import com.sec.android.fotaprovider.common.Log;

public class XUIDownloadConfirmPresenter extends XUIFullscreenWithBottomButtonsPresenter implements XUIDownloadConfirmContract.Presenter {
    private XUIDownloadConfirmContract.View view;
    private XUIDownloadConfirmModel model;

    XUIDownloadConfirmPresenter(XUIDownloadConfirmContract.View view, XUIDownloadConfirmModel model) {
        this.view = view;
        this.model = model;
    }

    @Override
    protected XUIDownloadConfirmContract.View getView() {
        return view;
    }

    @Override
    protected XUIDownloadConfirmModel getModel() {
        return model;
    }

    @Override
    public void onCreate() {
        Log.I("");
        super.onCreate();
    }

    @Override
    protected void initializeBodyUI() {
    }

    @Override
    protected void doLeftButtonAction() {
        cancelDownload();
    }

    @Override
    protected void doRightButtonAction() {
        download();
    }

    private void cancelDownload() {
        Log.I("");
        ActionLogging.loggingDownloadLaterButton();
        model.cancel();
        view.finish();
    }

    private void download() {
        Log.I("");
        ActionLogging.loggingDownloadNowButton();
        model.startDownload();
        view.finish();
    }

    @Override
    public boolean onOptionItemSelected(int itemId) {
        // The super call already triggers back navigation on the view. This override only adds the
        // up-button log, and it returns true when a model exists.
        super.onOptionItemSelected(itemId);
        if (itemId == android.R.id.home) {
            if(getModel() != null) {
                ActionLogging.loggingDownloadUpButton();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        Log.D("");
        // The bottom buttons are enabled again on the model when the screen is torn down,
        // whichever way it was closed.
        model.enableBottomButtons();
    }
}
