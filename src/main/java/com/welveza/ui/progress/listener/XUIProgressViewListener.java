package com.welveza.ui.progress.listener;

import com.welveza.ui.progress.XUIProgressContract;

/**
 * Shows the progress on the progress screen, on its UI thread.
 */
public class XUIProgressViewListener implements XUIProgressListener {
    private final XUIProgressContract.View view;

    public XUIProgressViewListener(XUIProgressContract.View view) {
        this.view = view;
    }

    @Override
    public void onProgressChanged(final int percent, final String sizeText) {
        view.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.xuiSetProgressbar(percent);
                view.xuiSetPercentageTextForProgress(percent + "%");
                view.xuiSetSizeTextForProgress(sizeText);
            }
        });
    }
}
