package com.samsung.android.gearfit2plugin.activity.backuprestore;

import android.content.Context;
import android.view.View;

import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.commonui.CommonDialog;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;

/**
 * Asks before a cloud backup or restore runs over mobile data: OK goes on, Retry checks the
 * network again (after the user joined a Wi-Fi network), Cancel gives up. Each button closes the
 * pop-up before its listener runs.
 */
public class DataConnectionDialog extends CommonDialog {
    private View.OnClickListener mOkListener;
    private View.OnClickListener mRetryListener;
    private View.OnClickListener mCancelListener;

    public DataConnectionDialog(Context context) {
        super(context, Title_Type.TITLE_EXIST, Message_Type.MESSAGE_ONLY_TEXT, Button_Type.BUTTON_CANCEL_DISCARD_SAVE);
    }

    /** Backup screens open at once on Wi-Fi. */
    public static boolean canDisplayBNRActivity(Context context) {
        return HostManagerUtils.isWiFiConnected(context);
    }

    /** Without Wi-Fi, mobile data would carry the backup: the user is asked first. */
    public static boolean needToDisplayDataConnectionDialog(Context context) {
        return !HostManagerUtils.isWiFiConnected(context) && HostManagerUtils.isMobileConnected(context);
    }

    public void setOnOkClickListener(View.OnClickListener listener) {
        mOkListener = listener;
    }

    public void setOnRetryClickListener(View.OnClickListener listener) {
        mRetryListener = listener;
    }

    public void setOnCancelClickListener(View.OnClickListener listener) {
        mCancelListener = listener;
    }

    public void showDataConnectionDialog() {
        Context context = mContext;
        createDialog();
        setTitle(context.getString(R.string.data_connection_title));
        setMessage(context.getString(R.string.data_connection_message));
        setTextToOkBtn(context.getString(R.string.ok));
        setTextToMidBtn(context.getString(R.string.retry));
        setOkBtnListener(closeThen(mOkListener));
        setDiscardBtnListener(closeThen(mRetryListener));
        setCancelBtnListener(closeThen(mCancelListener));
    }

    private View.OnClickListener closeThen(final View.OnClickListener listener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        };
    }
}
