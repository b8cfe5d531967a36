package com.samsung.android.gearfit2plugin.activity.backuprestore;

import android.content.Context;
import android.view.View;

import com.samsung.android.gearfit2plugin.commonui.CommonDialog;

/**
 * The progress pop-up of restore and watch-face loading: a title, a message and a bar from 0 to
 * 100 with its percentage beside it. Keys are ignored while it shows.
 */
public class RestoreCommonDialog extends CommonDialog {

    public RestoreCommonDialog(Context context) {
        super(context, Title_Type.TITLE_EXIST, Message_Type.MESSAGE_PROGRESS_BAR, Button_Type.BUTTON_NOTHING);
    }

    public void updateProgressOnProgressBar(int progress) {
        mProgressBar.setProgress(progress);
    }

    public void updateProgressOnTextView(int progress) {
        mProgressBarPercentTV.setText(progress + "%");
    }

    public int getProgress() {
        return mProgressBar.getProgress();
    }

    /** An indeterminate bar has no percentage to show. */
    public void setIndeterminate(boolean indeterminate) {
        mProgressBar.setIndeterminate(indeterminate);
        mProgressBarPercentTV.setVisibility(indeterminate ? View.GONE : View.VISIBLE);
    }
}
