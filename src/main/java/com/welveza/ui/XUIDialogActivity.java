package com.welveza.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.welveza.interfaces.XDMDialogInterface;
import com.sec.android.fotaprovider.R;

/**
 * Shows one of the update's dialogs (XDMDialogInterface.DIALOG) with its text. The "connecting" dialog has no
 * button; it goes when the watch has answered.
 */
public class XUIDialogActivity extends Activity {
    static final String EXTRA_DIALOG = "dialog";
    static final String EXTRA_TEXT = "text";

    private static XUIDialogActivity m_DialogActivity = null;
    private static int m_nDialogId = 0;
    private AlertDialog m_Dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_DialogActivity = this;
        m_nDialogId = getIntent().getIntExtra(EXTRA_DIALOG, 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(getIntent().getIntExtra(EXTRA_TEXT, 0))
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
        if (m_nDialogId != XDMDialogInterface.DIALOG.XUI_DIALOG_DM_ACCESSORY_CONNECTING_CHECK_DEVICE.ordinal()) {
            builder.setPositiveButton(R.string.STR_BTN_OK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }
        m_Dialog = builder.show();
    }

    @Override
    protected void onDestroy() {
        if (m_Dialog != null && m_Dialog.isShowing()) {
            m_Dialog.dismiss();
        }
        if (m_DialogActivity == this) {
            m_DialogActivity = null;
            m_nDialogId = 0;
        }
        super.onDestroy();
    }

    /**
     * Closes the dialog shown, if any.
     */
    public static void xuiDlgRemove() {
        Activity activity = m_DialogActivity;
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * True when the dialog with this DIALOG ordinal is shown.
     */
    public static boolean xuiCheckDlg(int nDialogId) {
        return m_DialogActivity != null && m_nDialogId == nDialogId;
    }
}
