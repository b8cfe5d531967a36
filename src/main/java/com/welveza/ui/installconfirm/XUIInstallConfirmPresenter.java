/*
 * Connects the install-confirmation view to the shared model. onCreate runs the base setup, then
 * initializeInstall, then the force-install check, which removes the left button and starts the
 * countdown. The left button postpones by one day while postpones remain and cancels once they are
 * used up; the right button installs now; the up button and the back key both postpone. onDestroy
 * re-enables the bottom buttons and stops any countdown.
 */
package com.welveza.ui.installconfirm;

import android.view.KeyEvent;

import com.welveza.interfaces.XUIInterface;
import com.welveza.ui.fullscreen.fullscreenwithbottombuttons.XUIFullscreenWithBottomButtonsPresenter;
import com.sec.android.fotaprovider.actionlogging.ActionLogging;
import com.sec.android.fotaprovider.common.Log;

public class XUIInstallConfirmPresenter extends XUIFullscreenWithBottomButtonsPresenter implements XUIInstallConfirmContract.Presenter {

    private XUIInstallConfirmContract.View view;
    private XUIInstallConfirmModel model;

    /* package */ XUIInstallConfirmPresenter(XUIInstallConfirmContract.View view, XUIInstallConfirmModel model) {
        this.view = view;
        this.model = model;
    }

    @Override
    protected XUIInstallConfirmContract.View getView() {
        return view;
    }

    @Override
    protected XUIInstallConfirmModel getModel() {
        return model;
    }

    @Override
    public void onCreate() {
        Log.I("");
        super.onCreate();

        // initializeInstall runs before the force check, which may rewrite the stored max count.
        model.initializeInstall();
        applyForceInstallIfNeeded();
    }

    @Override
    protected void initializeBodyUI() {
        // The text depends on isForceInstall, so the cautions shown match whether the left button
        // stays.
        view.xuiSetCautionsDescriptionText(model.getCautionsDescriptionText());
    }

    private void applyForceInstallIfNeeded() {
        if (model.isForceInstall()) {
            view.xuiRemoveBtLeft();
            model.startForceInstallCount(view);
        }
    }

    @Override
    protected void doLeftButtonAction() {
        // The same count check that chose the left title picks a postpone or a cancel here, and
        // the screen closes either way.
        if (model.isAvailablePostponeCount()) {
            postponeByLaterButton();
        } else {
            cancelInstallation();
        }
        view.finish();
    }

    @Override
    protected void doRightButtonAction() {
        installNow();
    }

    private void postponeByLaterButton() {
        Log.I("");
        ActionLogging.loggingInstallLaterButton();
        model.postponeByMode(XUIInterface.XUI_POSTPONE_DAY);
    }

    private void postponeByUpButtonOrBackKey() {
        Log.I("");
        ActionLogging.loggingInstallUpButton();
        // Same one-day postpone as the Later button; only the logged action differs.
        model.postponeByMode(XUIInterface.XUI_POSTPONE_DAY);
    }

    private void cancelInstallation() {
        Log.I("");
        model.cancel();
    }

    private void installNow() {
        Log.I("");
        ActionLogging.loggingInstallNowButton();
        model.startInstall();
        view.finish();
    }

    @Override
    public boolean onOptionItemSelected(int itemId) {
        super.onOptionItemSelected(itemId);
        switch (itemId) {
            case android.R.id.home:  // up button
                // With a model present, the up button postpones and reports the item as handled;
                // otherwise the method returns false.
                if (getModel() != null) {
                    postponeByUpButtonOrBackKey();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (getModel() != null) {
                    postponeByUpButtonOrBackKey();
                    // The postpone is recorded before the back press is passed on to the view.
                    view.xuiOnBackPressed();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        Log.D("");
        model.enableBottomButtons();
        // The model outlives the activity, so the countdown is stopped here to keep it from
        // installing after the screen is gone.
        model.stopForceInstallCount();
    }

}
