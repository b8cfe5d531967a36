/*
 * Abstract presenter for a fullscreen progress screen that connects a contract view to a progress
 * model. It clears the bottom progress widgets and fills the body with caution text from the
 * model. After the UI exists, it registers a view listener with the model and removes that same
 * listener in onDestroy. The back key is passed to the view and consumed.
 */
package com.welveza.ui.progress;

import android.view.KeyEvent;

import com.welveza.ui.fullscreen.basefullscreen.XUIBaseFullscreenPresenter;
import com.welveza.ui.progress.listener.XUIProgressListener;
import com.welveza.ui.progress.listener.XUIProgressViewListener;
import com.sec.android.fotaprovider.common.Log;

/**
 * XUI - 프로그레스 프리젠터
 */
public abstract class XUIProgressPresenter extends XUIBaseFullscreenPresenter implements XUIProgressContract.Presenter {
    // ProgressView와 ProgressModel Listener 연결고리 역할을 한다.
    // 해당 리스너는 onDestroy()에서 삭제된다.
    private XUIProgressListener listener = null;
    protected XUIProgressContract.View view;
    private XUIProgressModel model;

    XUIProgressPresenter(XUIProgressContract.View view, XUIProgressModel model) {
        this.view = view;
        this.model = model;
    }

    @Override
    protected void initializeBottomUI() {
        // 퍼센트 값이 0 ~ 100 미만 범위를 벗어나면 프로그레스 정보를 초기화한다.
        if (model.getProgressPercent() >= 100  || model.getProgressPercent() < 0){
            model.initializeProgressInfo();
        }

        // The widgets always start at zero with blank texts, whatever percent the model holds.
        view.xuiSetProgressbar(0);
        view.xuiSetPercentageTextForProgress("");
        view.xuiSetSizeTextForProgress("");

    }

    @Override
    protected XUIProgressModel getModel() {
        return model;
    }

    @Override
    protected XUIProgressContract.View getView() {
        return view;
    }

    @Override
    protected void initializeBodyUI() {
        view.xuiSetCautionsDescriptionText(model.getCautionsDescriptionText());
    }

    @Override
    public void initializeListenersAfterCreatedUI(){
        XUIProgressViewListener viewListener = new XUIProgressViewListener(view);
        // The instance is kept so that onDestroy removes exactly the listener registered here.
        listener = viewListener;
        model.addProgressListener(viewListener);
    }

    @Override
    public boolean onKeyDown(final int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                view.xuiOnBackPressed();
                // True marks the back key as handled, and any other key returns false.
                return true;

            default:
                break;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        Log.D("");

        model.removeProgressListener(listener);
        listener = null;
    }
}
