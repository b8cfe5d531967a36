package com.welveza.ui.progress;

import android.os.Bundle;
import android.view.ViewStub;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welveza.ui.fullscreen.basefullscreen.XUIBaseFullscreenActivity;
import com.sec.android.fotaprovider.R;

/**
 * The download's progress screen.
 */
public class XUIProgressActivity extends XUIBaseFullscreenActivity implements XUIProgressContract.View {
    private XUIProgressContract.Presenter presenter = null;
    private TextView tvCautionsDescription = null;
    private ProgressBar progressBar = null;
    private TextView tvPercentage = null;
    private TextView tvSize = null;

    @Override
    protected XUIProgressContract.Presenter getPresenter() {
        return presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        presenter = new XUIProgressPresenter(this, XUIProgressModel.getInstance()) {
        };
        super.onCreate(savedInstanceState);
        presenter.onCreate();
    }

    @Override
    protected void xuiGenerateBodyLayout(ViewStub stub) {
        stub.setLayoutResource(R.layout.xfotaui_accessory_activity_body_cautions);
        stub.inflate();
        tvCautionsDescription = (TextView) findViewById(R.id.activity_body_caution_tv_description);
    }

    @Override
    protected void xuiGenerateBottomLayout(ViewStub stub) {
        stub.setLayoutResource(R.layout.xfotaui_accessory_activity_bottom_progress);
        stub.inflate();
        progressBar = (ProgressBar) findViewById(R.id.activity_bottom_progressbar);
        tvPercentage = (TextView) findViewById(R.id.activity_bottom_progress_percentage);
        tvSize = (TextView) findViewById(R.id.activity_bottom_progress_size);
    }

    @Override
    public void xuiSetProgressbar(int percent) {
        progressBar.setProgress(percent);
    }

    @Override
    public void xuiSetPercentageTextForProgress(String text) {
        tvPercentage.setText(text);
    }

    @Override
    public void xuiSetSizeTextForProgress(String text) {
        tvSize.setText(text);
    }

    @Override
    public void xuiSetCautionsDescriptionText(String text) {
        tvCautionsDescription.setText(text);
    }
}
