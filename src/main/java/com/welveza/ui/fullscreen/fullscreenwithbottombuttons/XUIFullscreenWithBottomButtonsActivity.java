/*
 * Builds a fullscreen screen whose bottom area is a left/right button pair, and implements the
 * view operations a presenter uses on that pair: setting titles, hiding the left button, disabling
 * both, and attaching click handlers. Clicks are passed to the presenter supplied by the subclass.
 * The button fields are assigned in xuiGenerateBottomLayout, and the other methods use them
 * without null checks, so that method must run first.
 */
package com.welveza.ui.fullscreen.fullscreenwithbottombuttons;

import android.view.View;
import android.view.ViewStub;
import android.widget.Button;

import com.welveza.ui.fullscreen.basefullscreen.XUIBaseFullscreenActivity;
import com.sec.android.fotaprovider.R;

public abstract class XUIFullscreenWithBottomButtonsActivity extends XUIBaseFullscreenActivity implements
		XUIFullscreenWithBottomButtonsContract.View {

	/**
	 * Both buttons stay null until xuiGenerateBottomLayout inflates the bottom layout.
	 */
	protected Button btLeft = null;
	protected Button btRight = null;
	
	@Override
	protected void xuiGenerateBottomLayout(ViewStub stub) {
		stub.setLayoutResource(R.layout.xfotaui_accessory_activity_bottom_buttons);
		stub.inflate();
		
		// The lookups succeed only after inflate has added the bottom layout to the view
		// hierarchy.
		btLeft = (Button) findViewById(R.id.activity_bottom_button_left);
		btRight = (Button) findViewById(R.id.activity_bottom_button_right);
	}

	@Override
	public void xuiSetBottomButtonsText(String leftBtnText, String rightBtnText) {
		btLeft.setText(leftBtnText);
		btRight.setText(rightBtnText);
	}

	@Override
	public void xuiRemoveBtLeft(){
		// GONE rather than INVISIBLE, so the hidden button also gives up its space in the layout.
		btLeft.setVisibility(View.GONE);
	}

	@Override
	public void xuiSetBottomButtonsClickListeners() {
		// With no presenter at call time, no listeners are attached and clicks do nothing; each
		// click calls getPresenter again.
		if (getPresenter() != null) {
			btLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getPresenter().doButtonAction(XUIFullscreenWithBottomButtonsPresenter.BottomButtons.Left);
				}
			});
			
			btRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getPresenter().doButtonAction(XUIFullscreenWithBottomButtonsPresenter.BottomButtons.Right);
				}
			});
		}
	}

	@Override
	public void xuiDisableButtons() {
		btLeft.setEnabled(false);
		btRight.setEnabled(false);
	}


	@Override
	abstract protected XUIFullscreenWithBottomButtonsContract.Presenter getPresenter();

}
