/*
 * Handles the bottom-button pair, letting one click through and then blocking further clicks.
 * Initialization sets the model's buttons-enabled flag and shows the model's titles; once the UI
 * exists, the view is asked to attach click listeners. On a click, the model flag is checked
 * first. The buttons are then disabled in both model and view, and the current notification is
 * removed. Only then is the subclass's left or right action run.
 */
package com.welveza.ui.fullscreen.fullscreenwithbottombuttons;

import com.welveza.ui.fullscreen.basefullscreen.XUIBaseFullscreenPresenter;
import com.welveza.ui.notification.XUINotificationManager;
import com.sec.android.fotaprovider.common.Log;

public abstract class XUIFullscreenWithBottomButtonsPresenter extends XUIBaseFullscreenPresenter
		implements XUIFullscreenWithBottomButtonsContract.Presenter {
	
	protected enum BottomButtons {Left, Right}
	
	@Override
	protected void initializeBottomUI() {
		// If either the view or the model is missing, nothing runs, so the enabled flag and titles
		// stay unset.
		if (getView() != null && getModel() != null) {
			getModel().enableBottomButtons();
			getView().xuiSetBottomButtonsText(getModel().getLeftBottomButtonTitleText(), getModel().getRightBottomButtonTitleText());
		}
	}

	@Override
	public void initializeListenersAfterCreatedUI() {
		if (getView() != null) {
			getView().xuiSetBottomButtonsClickListeners();
		}
	}

	@Override
	public void doButtonAction(BottomButtons button) {
		if (doCommonButtonBehaviorIfAvailable()) {
			switch (button) {
				case Left:
					doLeftButtonAction();
					break;
				case Right:
					doRightButtonAction();
					break;
				default:
					Log.E("wrong button input");
					break;
			}
		}
	}
	
	@Override
	protected abstract XUIFullscreenWithBottomButtonsContract.View getView();
	@Override
	protected abstract XUIFullscreenWithBottomButtonsModel getModel();
	
	protected abstract void doLeftButtonAction();
	protected abstract void doRightButtonAction();
	
	private boolean doCommonButtonBehaviorIfAvailable() {
		// A null model passes this check, so the click is still handled, but
		// disableButtonAfterClicked then does nothing.
		if (getModel() != null && !getModel().isEnabledBottomButtons()) {
			Log.I("already clicked and disabled buttons, not allowed duplication");
			return false;
		}
		
		// Disabling before the action runs means a second rapid tap finds the flag cleared and
		// returns false above.
		disableButtonAfterClicked();
		// Removes the notification of whatever type the manager reports at click time.
		XUINotificationManager.getInstance().xuiRemoveNotification(XUINotificationManager.getInstance().xuiGetNotificationType());

		return true;
	}
	
	private void disableButtonAfterClicked() {
		if (getView() != null && getModel() != null) {
			getModel().disableBottomButtons();
			getView().xuiDisableButtons();
		}
	}
}
