/*
 * Builds a dialog asking the user to sign in to an account, with a do-not-show-again checkbox
 * whose state is saved per device. createDialog inflates the layout, binds its views in
 * getResourceID, then builds and shows the AlertDialog. It then fills title, message and image in
 * setContent and attaches the checkbox listener. The message text, image and height limit depend
 * on a sales code read from the device's stored info, and the home key is intercepted to leave the
 * app entirely.
 */
package com.samsung.android.gearfit2plugin.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.commonui.CommonDialog;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;

/**
  * SamsungAccount Login DontShowAgain Dialog.
*/
public class SamsungAccountLogInDialog extends CommonDialog {
    private static final String TAG = SamsungAccountLogInDialog.class.getSimpleName();
    /**
     * Passed as the message type to the parent constructor.
     */
    private static int COMMONDIALOG_MESSAGE_TYPE_NONE = -1;
    /**
     * Preference key under which the checkbox state is stored as the string true or false.
     */
    public static final String PREF_ITEM_SA_LOGIN_DIALOG_DO_NOT_AGAIN = "PrefSALoginDailogDoNotAgain";

    private Context mContext;
    private Resources mResources;
    private TextView mMessageSamsungAccountTV;
    private LinearLayout mSamsungAccountLL;
    private ImageView mBackgroundImageIV;
    private CheckBox mCB = null;
    /**
     * Height limit, in dips, for the message on the sales-code branch; turned into pixels by
     * convertDipToPixels.
     */
    private int contentMaxHeight = 240;
    private HostManagerInterface mHostManagerInterface;

    public SamsungAccountLogInDialog(Context context, HostManagerInterface hostManagerInterface) {
        // The parent gets fixed type values; the host interface is kept for writing the checkbox
        // preference.
        super(context, 1, COMMONDIALOG_MESSAGE_TYPE_NONE, 3);
        mContext = context;
        mResources = context.getResources();
        mHostManagerInterface = hostManagerInterface;
    }

    @Override
    public void createDialog() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the AlertDialog hosts the view through setView.
        View layout = inflater.inflate(R.layout.dialog_ok_cancel_check_image_popup, null);
        // setContent and the checkbox listener use the fields bound here, so this has to run
        // before them.
        getResourceID(layout);
        makeDialogForm();
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(layout);
        mDialog = builder.create();
        mDialog.setCancelable(true);
        // Lets the dialog window lay out over the full screen.
        mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        mDialog.setCanceledOnTouchOutside(false);
        // Returns true for every key, so all key events, back included, are consumed here; only
        // home triggers extra work.
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_HOME) {
                    Log.i(TAG, "handling KEYCODE_HOME");
                    // For home: broadcasts a shutdown action, opens the home screen, dismisses the
                    // dialog and finishes every activity tracked by ActivityStackManager.
                    Intent stealthIntent = new Intent();
                    stealthIntent.setAction("com.samsung.uhm.action.STEALTH_SHUTDOWN");
                    BroadcastHelper.sendBroadcast(mContext, stealthIntent);
                    Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                    homeIntent.addCategory(Intent.CATEGORY_HOME);
                    mContext.startActivity(homeIntent);
                    mDialog.dismiss();

                    ActivityStackManager.getInstance().finishAllActivity();
                }

                return true;
            }
        });
        mDialog.show();
        // Content is filled after show(); the views are already bound, so the text lands on the
        // visible dialog.
        setContent();
        // The listener toggles and saves the checkbox state on each click.
        View.OnClickListener ls = SetDontShowAgainListener();
        setCheckBoxListener(ls);
    }

    @Override
    protected void getResourceID(View view) {
        // Binds both fields declared by the parent class and this class's own views.
        mTitleTV = (TextView) view.findViewById(R.id.textView_popuptitle);
        mMessageSamsungAccountTV = (TextView) view.findViewById(R.id.textView_message);
        mSamsungAccountLL = (LinearLayout) view.findViewById(R.id.dialogImageLayout);
        mBackgroundImageIV = (ImageView) view.findViewById(R.id.imageView1);
        mCB = (CheckBox) view.findViewById(R.id.show_again_CheckBox);
        mCBMessageTV = (TextView) view.findViewById(R.id.tv_dnsa);
        mLayout_CB_TV = (LinearLayout) view.findViewById(R.id.show_again_check_Linear);
        mCancelBtn = (TextView) view.findViewById(R.id.cancel_btn);
        mOkBtn = (TextView) view.findViewById(R.id.ok_btn);
    }

    /**
     * Reads SALES_CODE from the current device's bnr_deviceinfo preference file and compares it,
     * ignoring case, with vzw; null or any other value gives false.
     */
    private boolean isVerizonModel() {
        HostManagerInterface hmInterface = HostManagerInterface.getInstance();
        boolean result = false;
        String deviceID = HostManagerUtils.getCurrentDeviceID(mContext);
        String key = "SALES_CODE";
        String sales_code = hmInterface.getPreferenceWithFilename(deviceID, "bnr_deviceinfo", key);
        Log.d(TAG, "Sales code = " + sales_code);
        if (sales_code != null && sales_code.toLowerCase().equals("vzw")) {
            return true;
        }

        return result;
    }

    @Override
    public void setMessage(String message) {
        if (null != mMessageSamsungAccountTV) {
            mMessageSamsungAccountTV.setText(message);
        }
    }

    /* Method for setting the required Dialog content */
    private void setContent() {
        // Without a context nothing is filled in.
        if (mContext == null) {
            return;
        }

        if (mResources == null) {
            mResources = mContext.getResources();
        }
        setTitle(mResources.getString(R.string.login_to_samsung_account));
        // Lets long messages scroll inside the text view.
        mMessageSamsungAccountTV.setMovementMethod(new ScrollingMovementMethod());
		mSamsungAccountLL.setVisibility(View.VISIBLE);

        // The sales-code check picks one of two message texts; only the matching branch also
        // changes the image and caps the height.
        if (isVerizonModel()) { // verizon model
            setVerizonFeature();
        } else { // normal feature
            setMessage(mResources.getString(R.string.login_to_samsung_account_full_desc));
        }
    }

    private void setVerizonFeature() {
        setMessage(mResources.getString(R.string.login_to_samsung_account_full_desc_for_vzw));
        mBackgroundImageIV.setBackgroundResource(R.drawable.gm_account_image);
        // limit the message height
        mMessageSamsungAccountTV.setMaxHeight(convertDipToPixels(contentMaxHeight));
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 240 dips at density 1.5 gives
     * 360.5, so 360; at density 2 it gives 480.5, so 480.
     */
    private int convertDipToPixels(float dips) {
        final float scale = mResources.getDisplayMetrics().density;
        final int pixels = (int) (dips * scale + 0.5f);

        return pixels;
    }

    /**
     * Flips the checkbox itself and saves the new state for the current device in bnr_scs_pref_HM:
     * a checked box becomes unchecked and saves false, the reverse saves true. Does nothing when
     * the context or the interface is null.
     */
    private void setCheckDontShowAgainCB() {
        if ((mContext != null) && mHostManagerInterface != null) {
            String deviceId = HostManagerUtils.getCurrentDeviceID(mContext);
            String DontShowAgain;

            if (mCB.isChecked()) {
                Log.d(TAG, "SCS::UI::showSALogInPopup()::CheckBox is Checked");
                mCB.setChecked(false);
                DontShowAgain = "false";
            } else {
                Log.d(TAG, "SCS::UI::showSALogInPopup()::CheckBox is unChecked");
                mCB.setChecked(true);
                DontShowAgain = "true";
            }

            mHostManagerInterface.setPreferenceWithFilename(
                    deviceId,
                    "bnr_scs_pref_HM",
                    PREF_ITEM_SA_LOGIN_DIALOG_DO_NOT_AGAIN,
                    DontShowAgain);
        }
    }

    /**
     * Wraps the toggle in the click listener that createDialog passes to setCheckBoxListener.
     */
    private View.OnClickListener SetDontShowAgainListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setCheckDontShowAgainCB();
            }
        };
    }

}
