/*
 * Shows the modal progress popup for connecting to or disconnecting from a wearable, driven by the
 * operation type given to the constructor. createDialog must be called first: it inflates the
 * layout, binds the views through getResourceID, builds and shows the AlertDialog, then fills in
 * title and message through setContent. For a connect popup the cancel button is disabled at first
 * and enabled one second later if the popup is still showing. A tap on it posts
 * MSG_USER_CANCEL_DIALOG_FROM_USER to the cancel handler the caller supplied.
 */
package com.samsung.android.gearfit2plugin.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.commonui.CommonDialog;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;

public class ConnectDialog extends CommonDialog {
    private static final String TAG = "ConnectDialog";
    /**
     * Operation type values checked by setContent and createDialog. Any other value gets no title
     * or message but still gets the delayed cancel button.
     */
    public static final int CONNECT_DIALOG = 0;
    public static final int DISCONNECT_DIALOG = -1;
    private static int COMMONDIALOG_MESSAGE_TYPE_NONE = -1;
    private Resources resources;
    private String mDeviceName;
    private String mDeviceAliasName;
    private TextView mMessageConnectingTV;
    private LinearLayout mPaddingLayout;
    private LinearLayout mCancelBtnLayout;
    /**
     * Either CONNECT_DIALOG or DISCONNECT_DIALOG in practice. The five-argument constructor
     * defaults it to CONNECT_DIALOG.
     */
    private int mConnectOperationType;
    /**
     * Receives MSG_USER_CANCEL_DIALOG_FROM_USER when the user taps cancel. When it is null the tap
     * only disables the button.
     */
    private Handler mCancelHandler;
    private Context mContext;

    /**
     * Fixed arguments for the CommonDialog base. Both public constructors chain through here
     * before setting their own fields.
     */
    private ConnectDialog(Context context) {
        super(context, 1, COMMONDIALOG_MESSAGE_TYPE_NONE, 3);
    }

    public ConnectDialog(Context context, String deviceName, String deviceAliasName,
                         String deviceID, Handler cancelHandler) {
        this(context);
        mContext = context;
        mDeviceName = deviceName;
        mDeviceAliasName = deviceAliasName;
        resources = mContext.getResources();
        mCancelHandler = cancelHandler;
        mConnectOperationType = CONNECT_DIALOG;
    }

    /**
     * Same as the five-argument constructor, but overrides the operation type afterwards, for
     * example with DISCONNECT_DIALOG.
     */
    public ConnectDialog(Context context, String deviceName, String deviceAliasName,
                         String deviceID, Handler cancelHandler, int connectOperationType) {
        this(context, deviceName, deviceAliasName, deviceID, cancelHandler);
        mConnectOperationType = connectOperationType;
    }

    @Override
    public void createDialog() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupLayout = inflater.inflate(R.layout.dialog_connect_popup_progressbar, null);
        getResourceID(popupLayout);
        makeDialogForm();
        final AlertDialog.Builder alert_dialog = new AlertDialog.Builder(mContext);
        alert_dialog.setView(popupLayout);
        mDialog = alert_dialog.create();

        mDialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        // Back and outside touches cannot close the popup. It closes only through the HOME key
        // handling below or an outside dismiss.
        mDialog.setCancelable(false);
        // The cancel button starts disabled so that an immediate tap cannot cancel a request that
        // has only just been sent.
        setCancelBtnEnable(false);
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // On HOME, a stealth-shutdown broadcast is sent, the launcher is started, the
                // popup is closed and every activity tracked by ActivityStackManager is finished.
                if (keyCode == KeyEvent.KEYCODE_HOME) {
                    Log.i(TAG, "handling KEYCODE_HOME");
                    Intent wpStop = new Intent();
                    wpStop.setAction("com.samsung.uhm.action.STEALTH_SHUTDOWN");
                    BroadcastHelper.sendBroadcast(mContext, wpStop);

                    Intent mIntent = new Intent(Intent.ACTION_MAIN);
                    mIntent.addCategory(Intent.CATEGORY_HOME);
                    mContext.startActivity(mIntent);
                    mDialog.dismiss();
                    ActivityStackManager.getInstance().finishAllActivity();
                }
                // Returning true for every key, not only HOME, consumes the key so that the dialog
                // never handles it, back included.
                return true;
            }
        });
        mDialog.show();
        // Runs after show(), so the views found in getResourceID belong to a live window when the
        // title and message are set.
        setContent();
        // A disconnect popup has no cancel path: its button layout is hidden in setContent, so
        // neither the timer nor the listener is installed.
        if (mConnectOperationType == ConnectDialog.DISCONNECT_DIALOG) {
            return;
        }
        // Runs one second (1 * 1000 ms) later on the calling thread's looper. The isShowing check
        // skips enabling the button if the popup was already dismissed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mDialog != null && mDialog.isShowing()) {
                    Log.d(TAG,
                            "CM::CONNECTED_ALL timeout for 1 sec. setCancelConnectButton to true...");
                    setCancelBtnEnable(true);
                }
            }
        }, 1 * 1000);
        setCancelBtnListener(cancelConnectListener());
    }

    @Override
    protected void getResourceID(View v) {
        mTitleTV = (TextView) v.findViewById(R.id.textView_popuptitle);
        mMessageConnectingTV = (TextView) v.findViewById(R.id.textView_message);
        mCancelBtn = (TextView) v.findViewById(R.id.cancel_btn);
        mCancelBtnLayout = (LinearLayout) v.findViewById(R.id.popup_button_layout);
        mPaddingLayout = (LinearLayout) v.findViewById(R.id.popup_padding_layout);
    }

    @Override
    public void setMessage(String contents) {
        // Guards against calls made before getResourceID has bound the view.
        if (mMessageConnectingTV != null) {
            mMessageConnectingTV.setText(contents);
        }
    }

    private void setContent() {
        if (resources == null) {
            resources = mContext.getResources();
        }
        startConnectUI();
        resources.getConfiguration();
        switch (mConnectOperationType) {
            case CONNECT_DIALOG: {
                setTitle(resources.getString(R.string.title_activity_connect_popup));
                setMessage(resources.getString(R.string.connect_popup_content,
                        mDeviceAliasName));
                // A connect popup keeps its cancel button row, so the padding row used in its
                // place is removed.
                mPaddingLayout.setVisibility(View.GONE);
                break;
            }

            case DISCONNECT_DIALOG: {
                setTitle(resources.getString(R.string.title_alertdialog_disconnect_popup));
                setMessage(resources.getString(R.string.disconnect_popup_content,
                        mDeviceAliasName));
                // A disconnect popup hides the cancel row and has no listener.
                mCancelBtnLayout.setVisibility(View.GONE);
            }
            default: {
                // do nothing
            }
        }
    }

    private void startConnectUI() {
        Log.d(TAG, "startConnectUI()");
        HostManagerInterface.getInstance().logging(TAG, "startConnectUI");
    }

    private View.OnClickListener cancelConnectListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCancelHandler != null) {
                    // The handler decides what cancelling means; this dialog only reports the tap.
                    // Disabling the button stops repeated taps from posting more cancel messages.
                    mCancelHandler.sendEmptyMessage(ConnectionUtil.MSG_USER_CANCEL_DIALOG_FROM_USER);
                }
                setCancelBtnEnable(false);
            }
        };    //new OnClickListener
    }
}
