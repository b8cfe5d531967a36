/*
 * Runs one setup step in which the user reviews and agrees to terms for a wearable, identified by
 * a Bluetooth address, and then hands off to the next setup screen. onCreate binds three checkbox
 * rows and builds their texts. When the device supports cloud backup, onCreate also starts a
 * backup query and a device reset, whose completions arrive through mHandler and mReceiver. The
 * Next button needs the EULA row checked or a confirmation dialog, then a permission check whose
 * grant and deny callbacks both call finishPrivacyPolicyProcess. That method stores the choices
 * and either moves on at once or waits for the pending jobs, with a 60-second timer as fallback.
 * NextActivityProcess then records agreement and picks the next activity from the lock, sign-in,
 * restore, contacts and battery state.
 */
package com.samsung.android.gearfit2plugin.activity.setupwizard;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.samsung.android.gearfit2plugin.HostManagerApplication;
import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.backuprestore.DataConnectionDialog;
import com.samsung.android.gearfit2plugin.activity.tips.setting.TipsSetting;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearfit2plugin.commonui.CommonDialog;
import com.samsung.android.gearfit2plugin.commonui.LinkSpanTextView;
import com.samsung.android.gearfit2plugin.commonui.SetupwizardBottomLayout;
import com.samsung.android.gearfit2plugin.commonui.SetupwizardCheckboxLayout;
import com.samsung.android.gearfit2plugin.commonui.SetupwizardWithoutCheckboxLayout;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.gearfit2plugin.util.LoggerUtil;
import com.samsung.android.gearfit2plugin.util.PermissionHelper;
import com.samsung.android.gearfit2plugin.util.PermissionInterface;
import com.samsung.android.hostmanager.aidl.CloudBackupInfo;
import com.samsung.android.hostmanager.aidl.Constant;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.provider.Settings;
import com.samsung.android.hostmanager.service.samsungaccount.SARequestAppInfo;
import com.samsung.android.uhm.framework.BaseHostManagerInterface;
import com.samsung.android.uhm.framework.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class SetupWizardPrivacyPolicyActivity extends Activity implements PermissionInterface{
    /**
     * EULA, FMD and ERROR_LOG are also the Type values and the indexes into checkboxItems and
     * supportFeatures, whose length is Type.values().length, so each must stay below that length.
     */
    private static final int                             EULA                       = 0;
    private static final int                             FMD                        = 1;
    private static final int                             ERROR_LOG                  = 2;
    private static final int                             NONE                       = -1;
    /**
     * Name of the intent extra from which onCreate reads mBtAddress.
     */
    private static       String                          EXTRA_DEVICE_ADDRESS       = "device_address";
    private static       String                          TAG                        = "SetupWizardPrivacyPolicyActivity";
    /**
     * The only action mConnectReceiver acts on; it is registered with
     * ACCESS_UNIFIED_HOST_MANAGER_PERM, so only holders of that permission can deliver it.
     */
    private static       String                          ACTION_GEAR_DISCONNECTED   = "com.samsung.android.hostmanager.action.GEAR_DEVICE_DISCONNECTED";
    /**
     * Set in onCreate; onDestroy logs the whole seconds elapsed since then.
     */
    private long startTime = 0;
    private BluetoothAdapter mBTAdapter          = null;
    private BluetoothHeadset mBluetoothHeadset   = null;
    private String           mTargetActivity     = null;
    /**
     * Key for every per-device preference read and write here; taken from the intent, or from the
     * LastConnectedDeviceInfo preferences when the extra is null or empty.
     */
    private        String               mBtAddress          = "";
    private        String               mSalesCode          = "";
    private        Locale               locale              = null;
    /**
     * Shown by mProfileListener when the headset profile is not connected to mBtAddress; dismissed
     * and cleared in onDestroy.
     */
    private        AlertDialog          mDisconnectDialog   = null;
    private CommonDialog mEulaCheckDialog    = null;
    /**
     * These three texts are built once by createThreadAndDialog and only read by
     * alertDialogForConfirmation.
     */
    private String       strPpFMGFMD         = "";
    private String       strPpErrorLog       = "";
    private String       strGearEULA         = "";
    private ScrollView                scrollView           = null;
    private SetupwizardBottomLayout   bottomButtonLayout   = null;
    /**
     * Static, so it is shared by every instance of this activity. finishPrivacyPolicyProcess
     * creates it lazily, and each completion path removes timerRunnable from it and sets it back
     * to null.
     */
    private static       Handler timerHandler;
    private static       Runnable      timerRunnable;
    /**
     * Set in onCreate from the wearable cloud backup feature flag; when false, no reset or backup
     * query is started and finishPrivacyPolicyProcess never waits.
     */
    private boolean mSCloudBNRSupported             = false;
    /**
     * Filled by mHandler; launchNextActivity routes to the restore screen only when it is non-null
     * and its error code is 0.
     */
    private CloudBackupInfo mCloudBackupInfo                = null;
    /**
     * mIsWaitingToReset and mIsSCloudRequestInProgress mark the two pending background jobs. Each
     * completion clears its own flag and goes on only if the other is already clear.
     * mIsRequredToSwitchToNextActivity records that the user already pressed Next, so the last
     * completion calls NextActivityProcess.
     */
    private boolean mIsWaitingToReset               = false;
    private boolean mIsSCloudRequestInProgress      = false;
    private boolean mIsRequredToSwitchToNextActivity = false;
    private CommonDialog mWaitingProgressDialog        = null;

    /**
     * The privacy policy row is shown only through privacypolicy_option, whose visibility
     * isSupportPP sets.
     */
    SetupwizardWithoutCheckboxLayout privacypolicyItem = null;
    LinearLayout privacypolicy_option = null;

    /**
     * Mirror of allCheckBox. OnClickAllCheckBox toggles it and updateAllSelectedCheckBox
     * recomputes it, and doGSIMLogging reads it.
     */
    private boolean isAllChecked = false;
    private SetupwizardCheckboxLayout allCheckBox = null;
    /**
     * Indexed by Type.toValue(); onCreate fills all three slots before init or
     * createThreadAndDialog use them.
     */
    SetupwizardCheckboxLayout[] checkboxItems = new SetupwizardCheckboxLayout[Type.values().length];
    /**
     * All false until initAfterHostManagerConnected sets each one to true; while false, the row is
     * skipped by the counts, by checkAllRadioButton and by the stored results.
     */
    boolean[] supportFeatures = new boolean[Type.values().length];
    /**
     * Two-letter country codes that isSupportPP compares case-insensitively with the telephony
     * country ISO.
     */
    private static final List<String> GDPR_LIST = new ArrayList<String>() {{
        add("GR");
        add("NL");
        add("DK");
        add("DE");
        add("LV");
        add("RO");
        add("LU");
        add("LT");
        add("MT");
        add("BE");
        add("BG");
        add("SE");
        add("ES");
        add("SK");
        add("SI");
        add("IE");
        add("EE");
        add("GB");
        add("AT");
        add("IT");
        add("CZ");
        add("HR");
        add("CY");
        add("PT");
        add("PL");
        add("FR");
        add("FI");
        add("HU");
        add("IS");
        add("LI");
        add("NO");
        add("CH");
    }};
    private HostManagerInterface mHostManagerInterface;
    private PermissionHelper mPermissionHelper;
    private boolean mReactivationLockFeature = false;
    /**
     * Settings key that doEULAFinishProcess sets to 1.
     */
    public static final String FOTA_PROVIDER_EULA_SETTINGS_STATE = "wmanager_eula_agree";

    /**
     * Reacts to the wearable disconnecting during this step: turns off AC mode for the address,
     * returns to the welcome screen and closes this one.
     */
    private final BroadcastReceiver mConnectReceiver         = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(ACTION_GEAR_DISCONNECTED)) {
                HostManagerInterface.getInstance().logging(TAG, "CM::mConnectReceiver STATE_DISCONNECTED");
                if (mHostManagerInterface != null) {
                    mHostManagerInterface.turnOffACMode(mBtAddress, false);
                }
                HostManagerUtils.startTUHMWelcomeActivity(SetupWizardPrivacyPolicyActivity.this, mBtAddress);
                finish();
            }
        }
    };

    /**
     * Receives the asynchronous headset profile proxy requested in onCreate and checks whether
     * mBtAddress is connected over that profile.
     */
    private final BluetoothProfile.ServiceListener    mProfileListener                   = new BluetoothProfile.ServiceListener() {
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            Log.d(TAG, "Profile onServiceConnected() : " + profile);
            if (proxy == null) {
                return;
            }
            // Only the HEADSET profile is requested in onCreate, so other profile values are
            // ignored.
            if (profile == BluetoothProfile.HEADSET) {
                mBluetoothHeadset = (BluetoothHeadset) proxy;
                if (mBluetoothHeadset == null) {
                    return;
                }
                Log.d(TAG,
                        "mBTAdapter : " + mBTAdapter + " mBluetoothHeadset : " + mBluetoothHeadset + " mBtAddr : " + mBtAddress);
                if (mBTAdapter != null && mBluetoothHeadset != null && mBtAddress != null && !mBtAddress.equals("")) {
                    List<BluetoothDevice> hfpList = (List) mBluetoothHeadset.getConnectedDevices();
                    Set<BluetoothDevice> pairedList = (Set) mBTAdapter.getBondedDevices();
                    // hfpState stays -1 when no bonded device matches mBtAddress, and -1 differs
                    // from STATE_CONNECTED, so an unmatched address takes the same path as a
                    // disconnected one.
                    int hfpState = -1;
                    // -1 here only marks a null list in the log line below.
                    int hfpSize = (hfpList != null) ? hfpList.size() : -1;

                    if (pairedList != null) {
                        Log.d(TAG, "[] hfpList size = " + hfpSize + " pairedList size : " + pairedList.size());
                    }
                    if (pairedList != null && pairedList.size() > 0) {
                        for (BluetoothDevice bluetoothDevice : pairedList) {
                            // Addresses are compared with equals, so case must match mBtAddress
                            // exactly.
                            if (bluetoothDevice.getAddress().equals(mBtAddress)) {
                                Log.d(TAG, "Matched addr : " + bluetoothDevice.getAddress());
                                hfpState = mBluetoothHeadset.getConnectionState(bluetoothDevice);
                            }
                        }
                    }
                    Log.d(TAG, "HFP state : " + hfpState);
                    // Showing the dialog only when it is not already showing keeps repeated proxy
                    // connections from stacking dialogs.
                    if (hfpState != BluetoothProfile.STATE_CONNECTED) {
                        Log.d(TAG, "HFP not connected. Back to welcome!");
                        Log.d(TAG, "mDisconnectDialog : " + mDisconnectDialog);
                        if (mDisconnectDialog != null && !mDisconnectDialog.isShowing()) {
                            mDisconnectDialog.show();
                        }
                    } else {
                        Log.d(TAG, "HFP already connected");
                    }
                }
            }
        }

        // Drops the proxy reference so that later code does not use a disconnected proxy.
        public void onServiceDisconnected(int profile) {
            Log.d(TAG, "Profile onServiceDisconnected() : " + profile);
            if (profile == BluetoothProfile.HEADSET) {
                mBluetoothHeadset = null;
            }
        }
    };
    /**
     * Digit string built by setEULACheckedValToPref, one "1" or "0" per non-EULA row;
     * sendEULAFinishMessage sends it and skips sending while it is still null.
     */
    String               mSendingData                                   = null;
    /**
     * Registered by onCreate as the restore listener, and cleared in onDestroy; handles the cloud
     * backup result.
     */
    private       Handler      mHandler                                   = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                // The bundle carries the cloud backup result under "backupToRestore", and
                // mCloudBackupInfo may be null if the key is absent.
                if (msg.what == HostManagerInterface.SCLOUD_DATA_RECEIVED) {
                    Bundle getBundle = msg.getData();
                    mCloudBackupInfo = getBundle.getParcelable("backupToRestore");
                    mIsSCloudRequestInProgress = false;
                    Log.d(TAG, "SCLOUD BACKUP DATA " + mCloudBackupInfo);
                    // While the reset is still pending, only the data is stored here; the reset
                    // receiver does the hand-off once the reset completes.
                    if (mIsWaitingToReset) {
                    } else {
                        if (mWaitingProgressDialog != null && mWaitingProgressDialog.isShowing()) {
                            mWaitingProgressDialog.dismiss();
                        }
                        // Cancels the 60-second fallback so that it cannot run NextActivityProcess
                        // a second time.
                        if (timerHandler != null) {
                            timerHandler.removeCallbacks(timerRunnable);
                        }
                        timerHandler = null;
                        // Clearing the flag before the call means a later completion or timer
                        // event cannot start the next screen again.
                        if (mIsRequredToSwitchToNextActivity) {
                            mIsRequredToSwitchToNextActivity = false;
                            NextActivityProcess();
                        }
                    }
                }
            }
        }
    };
    /**
     * Handles the two reset events registered by registerResetReceiver.
     */
    private final BroadcastReceiver    mReceiver        = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                HostManagerInterface.getInstance().logging(TAG, "Action = " + action);
                if (action != null && action.equals(Constant.ACTION_SYSTEM_RESET_COMPLETE)) {
                    Log.d(TAG, "ACTION_SYSTEM_RESET_COMPLETE");
                    mIsWaitingToReset = false;
                    // The reset receiver is needed only until the first reset completion;
                    // unregisterResetReceiver also drops mConnectReceiver.
                    unregisterResetReceiver();
                    // If the backup query is still pending, mHandler does the hand-off when its
                    // data arrives.
                    if (mIsSCloudRequestInProgress) {
                    } else {
                        if (mWaitingProgressDialog != null && mWaitingProgressDialog.isShowing()) {
                            mWaitingProgressDialog.dismiss();
                        }
                        if (timerHandler != null) {
                            timerHandler.removeCallbacks(timerRunnable);
                        }
                        timerHandler = null;
                        if (mIsRequredToSwitchToNextActivity) {
                            mIsRequredToSwitchToNextActivity = false;
                            NextActivityProcess();
                        }
                    }
                } else if (action != null && action.equals(GlobalConst.DATA_EXCHANGE_FINISHED_FOR_RESTORE)) {
                    Log.d(TAG, "DATA_EXCHANGE_FINISHED_FOR_RESTORE");
                    if (mIsWaitingToReset) {
                        HostManagerInterface.getInstance().startReset(mBtAddress);
                    }
                }
            }
        }
    };

    /**
     * Ties each checkbox row to its array index and to the key used both for saved instance state
     * and for the per-device preference written in setEULACheckedValToPref.
     */
    private enum Type {
        PP_EULA(EULA, "pp_agreement_eula"),
        PP_FMD(FMD, "pp_agreement_fmgfmd"),
        PP_ERROR(ERROR_LOG, "pp_agreement_errorlog");

        private final int typeValue;
        private final String typeString;

        private Type(int typeValue, String typeString) {
            this.typeValue = typeValue;
            this.typeString = typeString;
        }

        public int toValue() {
            return typeValue;
        }

        public String toTypeString() {
            return typeString;
        }
    }

    /**
     * Shows the full text for the given row in a custom dialog. EULA uses strGearEULA, FMD renders
     * strPpFMGFMD as HTML, ERROR_LOG uses strPpErrorLog, and any other value leaves the layout's
     * texts unchanged.
     */
    protected void alertDialogForConfirmation(int type) {
        View layout = getLayoutInflater().inflate(R.layout.activity_privacypolicy_popup, null);
        TextView textView = (TextView) layout.findViewById(R.id.privacypolicy_popup_text);
        TextView title = (TextView) layout.findViewById(R.id.popup_title_text);

        // Before Lollipop, the platform overscroll edge drawable is looked up by name and tinted;
        // an id of 0 means the lookup failed and tinting is skipped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            int overscrollDrawable = getResources().getIdentifier("overscroll_edge", "drawable", "android");
                if (overscrollDrawable != 0) {
                    try {
                        getResources().getDrawable(overscrollDrawable).setColorFilter(
                                getResources().getColor(R.color.boundry_effect_color),
                                PorterDuff.Mode.SRC_ATOP);
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                }
        }

        switch (type) {
            case EULA:
                title.setText(getString(R.string.privacypolicy_eula_title));
                textView.setText(strGearEULA);
                break;
            case FMD:
                title.setText(getString(R.string.title_eula));
                // Only the FMD text is parsed as HTML, so markup in it becomes styled text, while
                // the other texts show as plain strings.
                textView.setText(Html.fromHtml(strPpFMGFMD));
                break;
            case ERROR_LOG:
                title.setText(getString(R.string.title_eula));
                textView.setText(strPpErrorLog);
                break;
            default:
                break;
        }

        // Link movement, the web URL auto-link mask and clickable together make links in the text
        // tappable.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setAutoLinkMask(Linkify.WEB_URLS);
        textView.setClickable(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);
        final AlertDialog dialog = builder.create();
        // Window features must be requested before show(), so this call comes first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
        // getButton is called after show(), because the dialog's buttons exist only once it is
        // shown; the layout's own OK view closes the dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
        TextView okButton = (TextView) layout.findViewById(R.id.popup_ok_btn);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back closes the dialog only when the key event was not canceled, and returns
                // true to consume it.
                if (keyCode == KeyEvent.KEYCODE_BACK && !event.isCanceled()) {
                    dialog.cancel();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Wires all click and scroll listeners; it reads allCheckBox, bottomButtonLayout,
     * checkboxItems and scrollView, so it must run after onCreate binds them.
     */
    public void init() {
        Log.d(TAG, " inside init");

        allCheckBox.setOnClickTitleLayout(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnClickAllCheckBox(v);
            }
        });

        // Button index 1 works as Open while content remains below the viewport, scrolling to the
        // end, and as Next otherwise.
        bottomButtonLayout.setOnClickButtonListener(1, new View.OnClickListener() {
            public void onClick(View v) {
                if (bottomButtonLayout.getOpenButtonVisible()) {
                    onClickOpenButton(v);
                } else {
                    // With the EULA row checked, Next goes straight to the permission check;
                    // otherwise a dialog asks for agreement, and Agree takes the same path without
                    // checking the row.
                    if (checkboxItems[EULA].isChecked() == true) {
                        OnClickNextButton(v);
                    } else {
                        mEulaCheckDialog = new CommonDialog(SetupWizardPrivacyPolicyActivity.this,
                                1,
                                10,
                                3);
                        mEulaCheckDialog.createDialog();
                        mEulaCheckDialog.setTitle(getString(R.string.setting_send_terms_conditions));
                        LinkSpanTextView textView = (LinkSpanTextView) mEulaCheckDialog.getMessageTextView();
                        String message = getBaseContext().getResources().getString(R.string.eula_agree_popup_text);
                        // The span covers the text between the two placeholders. For "Read
                        // %1$sterms%2$s now", startIndex is 5 and %2$s is at 14, so endIndex is
                        // 10. Formatting both with empty strings gives "Read terms now", where 5
                        // to 10 is "terms". The 4 subtracted is the length of "%1$s".
                        if (!TextUtils.isEmpty(message) && message.contains("%1$s") && message.contains("%2$s")) {
                            int startIndex = message.indexOf("%1$s");
                            int endIndex = message.indexOf("%2$s");
                            endIndex = endIndex - 4;
                            String first = "";
                            String second = "";
                            message = String.format(message, first, second);
                            textView.initSpannableText(message, startIndex, endIndex, new LinkSpanTextView.ClickListener() {
                                @Override
                                public void onClick() {
                                    alertDialogForConfirmation(EULA);
                                }
                            });
                        } else {
                            // Without both placeholders the text is shown as plain, with no
                            // tappable span.
                            HostManagerInterface.getInstance().logging(TAG, "init() eula check popup text has some problem, should exist %1$s and %2$s");
                            mEulaCheckDialog.setMessage(message);
                        }
                        mEulaCheckDialog.setTextToOkBtn(getString(R.string.agree));
                        mEulaCheckDialog.setTextToCancelBtn(getString(R.string.disagree));
                        mEulaCheckDialog.setOkBtnListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                OnClickNextButton(v);
                            }
                        });
                        mEulaCheckDialog.setCancelBtnListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mEulaCheckDialog.cancel();
                            }
                        });
                    }
                }
            }
        });

        // The same two listeners serve every row; changeViewIdToType maps the clicked view back to
        // its row, and -1 means no known row.
        Type[] typeValues = Type.values();
        for (Type typeValue : typeValues) {
            int type = typeValue.toValue();
            checkboxItems[type].setOnClickTitleLayout(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int type = changeViewIdToType(v);
                    if (type != -1) {
                        // Each toggle recomputes the select-all box and the Next button state.
                        checkboxItems[type].setChecked(!checkboxItems[type].isChecked());
                        updateAllSelectedCheckBox();
                    }
                }
            });
            checkboxItems[type].setOnClickLearnMoreButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int type = changeViewIdToType(v);
                    if (type != -1) {
                        alertDialogForConfirmation(type);
                    }
                }
            });
        }

        // Runs once after the first layout. It sets the Open button from how much content is below
        // the visible area, and refreshes the checkbox summary when nothing is hidden.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (isScrollable()){
                    // Distance from the viewport bottom to the last child's bottom. For a bottom
                    // of 2000, height 1200 and scrollY 500, diff is 300, so content is hidden and
                    // Open is shown; at scrollY 800, diff is 0.
                    int diff = (scrollView.getChildAt(scrollView.getChildCount() - 1).getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));
                    if (diff > 0) {
                        bottomButtonLayout.setOpenButtonVisibleByScroll(true);
                        bottomButtonLayout.setOpenButtonEnabled(true);
                    } else {
                        bottomButtonLayout.setOpenButtonVisibleByScroll(false);
                        updateAllSelectedCheckBox();
                    }
                } else {
                    bottomButtonLayout.setOpenButtonVisibleByScroll(false);
                    updateAllSelectedCheckBox();
                }

                // Removing the listener here keeps it from running on every later layout pass.
                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // Keeps the Open button in step with scrolling; once the user reaches the bottom, it is
        // hidden and the Next state is recomputed.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (isScrollable()){
                    int diff = (scrollView.getChildAt(scrollView.getChildCount() - 1).getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));
                    if (diff > 0) {
                        bottomButtonLayout.setOpenButtonVisibleByScroll(true);
                        bottomButtonLayout.setOpenButtonEnabled(true);
                    } else {
                        bottomButtonLayout.setOpenButtonVisibleByScroll(false);
                        updateAllSelectedCheckBox();
                    }
                }
            }
        });
    }


    /**
     * Binds the views, picks the device address, connects to the host manager, wires listeners and
     * texts, and, for devices with cloud backup support, starts the backup query and the reset in
     * parallel.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        brandGlowEffect();
        clearTipsFlag();
        TipsSetting.clearCheckingTime(this, "pmsharedprefernece");
        HostManagerInterface.getInstance().logging(TAG, "onCreate");
        setContentView(R.layout.activity_setupwizard_privacypolicy);
        try {
            HostManagerUtils.adjustLogoMargin(findViewById(R.id.app_logo));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Lays content out behind a transparent status bar on Lollipop and later.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        startTime = System.currentTimeMillis();
        this.locale = getResources().getConfiguration().locale;
        Log.d(TAG, "locale : " + this.locale.getLanguage());
        mBTAdapter = BluetoothAdapter.getDefaultAdapter();
        // The proxy arrives asynchronously in mProfileListener and is closed with the same profile
        // in onDestroy.
        this.mBTAdapter.getProfileProxy(this, this.mProfileListener, BluetoothProfile.HEADSET);
        this.mBtAddress = getIntent().getStringExtra(EXTRA_DEVICE_ADDRESS);
        HostManagerInterface.getInstance().logging(TAG, "Received mBtAddr from intent : " + this.mBtAddress);
        // A null or empty extra falls back to the last connected device address, or to "" when
        // that preference is absent.
        if (this.mBtAddress == null || this.mBtAddress.equals("")) {
            Log.d(TAG, "mBtAddr is invalid");
            SharedPreferences prefs = getSharedPreferences("LastConnectedDeviceInfo", Context.MODE_PRIVATE);
            this.mBtAddress = prefs.getString("BT_MAC_ADDRESS", "");
            Log.d(TAG, "mBtAddr getting from preference : " + this.mBtAddress);
        }
        scrollView = (ScrollView) findViewById(R.id.ScrollView1);
        bottomButtonLayout = (SetupwizardBottomLayout) findViewById(R.id.layout_bottom_button);
        allCheckBox = (SetupwizardCheckboxLayout) findViewById(R.id.allCheckLayout);
        checkboxItems[EULA] = (SetupwizardCheckboxLayout) findViewById(R.id.eula_checkbox_layout);
        checkboxItems[FMD] = (SetupwizardCheckboxLayout) findViewById(R.id.fmd_checkbox_layout);
        checkboxItems[ERROR_LOG] = (SetupwizardCheckboxLayout) findViewById(R.id.error_log_checkbox_layout);
        privacypolicyItem = (SetupwizardWithoutCheckboxLayout) findViewById(R.id.privacy_policy_layout);
        privacypolicy_option = (LinearLayout) findViewById(R.id.privacy_policy_option);
        // Every row starts enabled; initAfterHostManagerConnected later decides which rows are
        // visible.
        allCheckBox.setEnabled(true);
        Type[] typeValues = Type.values();
        for (Type typeValue : typeValues) {
            int type = typeValue.toValue();
            checkboxItems[type].setEnabled(true);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_GEAR_DISCONNECTED);

        // Registered with the host manager permission, so only senders holding it reach
        // mConnectReceiver.
        registerReceiver(mConnectReceiver, filter, GlobalConst.ACCESS_UNIFIED_HOST_MANAGER_PERM, null);
        mHostManagerInterface = HostManagerInterface.getInstance();
        // When the service is not yet available, initAfterHostManagerConnected runs later from the
        // connect callback; otherwise it runs now.
        if (!this.mHostManagerInterface.IsAvailable()) {
            connectHostManager();
        } else {
            initAfterHostManagerConnected();
        }
        init();
        // Builds the dialog texts and row descriptions; it needs checkboxItems and
        // privacypolicyItem already bound.
        createThreadAndDialog();

        mSCloudBNRSupported = Utilities.isSupportFeatureWearable(mBtAddress, GlobalConst.DEVICE_FEATURE_WEARABLE_CLOUDBACKUP_PHS1);
        mIsRequredToSwitchToNextActivity = false;

        // The query is made only when isSCLoudBNRAvailable also finds a network and credentials;
        // otherwise mIsSCloudRequestInProgress stays false and only the reset is awaited.
        if (isSCLoudBNRAvailable()) {
            mIsSCloudRequestInProgress = true;
            HostManagerInterface.getInstance().getCloudBNRInfo();
            HostManagerInterface.getInstance().setRestoreListener(mHandler);
        }
        // The reset is started whenever the feature is supported, even when the query above was
        // skipped.
        if (mSCloudBNRSupported) {
            mIsWaitingToReset = true;
            doReset();
        }

        // Fallback used by finishPrivacyPolicyProcess. After 60 seconds, if either job is still
        // pending, both flags are cleared and the activity moves on anyway.
        timerRunnable = new Runnable() {
            public void run() {
                HostManagerInterface.getInstance().logging(TAG, "Cloud reset timeout...");
                if (mIsWaitingToReset || mIsSCloudRequestInProgress) {
                    mIsSCloudRequestInProgress = false;
                    mIsWaitingToReset = false;
                    try {
                        if (mWaitingProgressDialog != null && mWaitingProgressDialog.isShowing()) {
                            mWaitingProgressDialog.dismiss();
                        }
                        NextActivityProcess();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        // Registers wearable logs for the current device id right after startup.
        String deviceID = HostManagerUtils.getCurrentDeviceID(this);
        HostManagerInterface.getInstance().registerGearLogs(deviceID);
    }

    /**
     * On KitKat and earlier, tints the platform overscroll glow drawable; a failed lookup or tint
     * throws a RuntimeException, which is printed and ignored.
     */
    public void brandGlowEffect() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            try {
                int glowDrawableId = getResources().getIdentifier("overscroll_glow", "drawable", "android");
                Drawable androidGlow = getResources().getDrawable(glowDrawableId);
                androidGlow.setColorFilter(Color.parseColor("#f7bd70"), PorterDuff.Mode.SRC_IN);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The callback is set before init, so initAfterHostManagerConnected runs as soon as the
     * service connects.
     */
    private void connectHostManager() {
        mHostManagerInterface.connectCallback = new BaseHostManagerInterface.OnConnectedCb() {
            public void onConnected() {
                initAfterHostManagerConnected();
            }
        };
        mHostManagerInterface.init(getApplicationContext());
    }

    /**
     * Compares the visible height of the scroll view with the measured height of its first child;
     * for example, 900 visible against 1400 measured is scrollable.
     */
    private boolean isScrollable() {
        Rect scrollBounds = new Rect();
        scrollView.getGlobalVisibleRect(scrollBounds);
        int scrollHeight = scrollBounds.bottom - scrollBounds.top;
        int listHeight = scrollView.getChildAt(0).getMeasuredHeight();
        boolean scrollable = scrollHeight < listHeight;
        Log.d(TAG, "isScrollable " + scrollable + " scrollheight " + scrollHeight + " ItemListHeight " + listHeight);
        return scrollable;
    }

    /**
     * Reads the sales code, prepares the permission helper, enables every row and shows it, and
     * for signed-in users requests an auth code when the wearable supports it.
     */
    private void initAfterHostManagerConnected() {
        DeviceInfo deviceInfo = this.mHostManagerInterface.getWearableStatus(this.mBtAddress);
        if (deviceInfo != null) {
            this.mSalesCode = deviceInfo.getSalesCode();
            Log.d(TAG, "onCreate()::mSalesCode=" + this.mSalesCode);
        } else {
            Log.e(TAG, "onCreate()::deviceInfo is null");
        }
        Log.d(TAG, "onCreate()::isCanadaModel=" + isCanadaModelGear());
        mPermissionHelper = PermissionHelper.getInstance(SetupWizardPrivacyPolicyActivity.this, SetupWizardPrivacyPolicyActivity.this);
        // Every row is marked supported here, so all three become visible below.
        supportFeatures[EULA] = true;
        supportFeatures[FMD] = true;
        supportFeatures[ERROR_LOG] = true;
        // Called for its side effect on privacypolicy_option; its return value is not used here.
        isSupportPP();
        Type[] typeValues = Type.values();
        for (Type typeValue : typeValues) {
            int type = typeValue.toValue();
            Log.d(TAG, "supportFeatures[" + typeValue.toString() + "] : " + supportFeatures[type]);
            checkboxItems[type].setVisible(supportFeatures[type]);
        }
        // The auth code request is sent only when the user is signed in and the wearable reports
        // the account feature.
        if(HostManagerUtils.isSignedIn(this)) {
            boolean isSupport = Utilities.isSupportFeatureWearable(mBtAddress, GlobalConst.DEVICE_FEATURE_WEARABLE_SAMSUNG_ACCOUNT);
            Log.d(TAG, "NextActivityProcess() If SA is signed in, request authcode, supportFeature : " + isSupport + " mHostManagerInterface : " + mHostManagerInterface);
            if (isSupport) {
                int reqCode = SARequestAppInfo.requestModeToCode(SARequestAppInfo.REQUEST_MODE.GET_AUTH_FOR_GEAR_SA_LOGIN);
                mHostManagerInterface.requestAuthCode(reqCode, mBtAddress);
            }
        }
    }


    /**
     * Not calling super keeps the back key from leaving this step.
     */
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
    }

    /**
     * Walks up from the clicked view to the nearest SetupwizardCheckboxLayout and maps its id to a
     * row index. It returns -1 when no such ancestor exists or when the id matches none of the
     * three rows.
     */
    private int changeViewIdToType(View view) {
        int ret = -1;
        while (view != null && !(view instanceof SetupwizardCheckboxLayout)) {
            view = (View) view.getParent();
        }
        if (view == null) {
            return ret;
        }
        int id = view.getId();
        switch (id) {
            case R.id.eula_checkbox_layout:
                ret = EULA;
                break;
            case R.id.fmd_checkbox_layout:
                ret = FMD;
                break;
            case R.id.error_log_checkbox_layout:
                ret = ERROR_LOG;
                break;
        }
        return ret;
    }

    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    /**
     * Saves each row's checked state under its Type key.
     */
    protected void onSaveInstanceState(Bundle outState) {
        Type[] typeValues = Type.values();
        for (Type typeValue : typeValues) {
            int type = typeValue.toValue();
            outState.putBoolean(typeValue.toTypeString(), checkboxItems[type].isChecked());
        }
        super.onSaveInstanceState(outState);
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Type[] typeValues = Type.values();
        for (Type typeValue : typeValues) {
            int type = typeValue.toValue();
            // A missing key reads as false, so that row comes back unchecked.
            checkboxItems[type].setChecked(savedInstanceState.getBoolean(typeValue.toTypeString()));
        }
        // Rebuilds isAllChecked and the Next button state from the restored rows.
        updateAllSelectedCheckBox();
        super.onRestoreInstanceState(savedInstanceState);
    }



    /**
     * Logs time spent on this screen, then releases dialogs, listeners, receivers and the headset
     * proxy.
     */
    protected void onDestroy() {
        Log.e(TAG, "onDestroy()");
        long endTime = System.currentTimeMillis();
        // Integer division truncates, so 95,400 ms becomes 95 seconds.
        long duration = (endTime - startTime) / 1000;
        new LoggerUtil.Builder(this, "G018").setExtra("Legal notice").setValue(duration).buildAndSend();
        if (mDisconnectDialog != null && mDisconnectDialog.isShowing()) {
            mDisconnectDialog.dismiss();
        }
        mDisconnectDialog = null;
        if (mWaitingProgressDialog != null) {
            if (mWaitingProgressDialog.isShowing()) {
                mWaitingProgressDialog.dismiss();
                mWaitingProgressDialog = null;
            }
        }
        // Clearing the restore listener before nulling mHandler stops the host manager from
        // posting to this finished activity.
        HostManagerInterface.getInstance().setRestoreListener(null);
        mHandler = null;
        // Unregisters both receivers; either one that is already unregistered throws
        // IllegalArgumentException, which is caught inside.
        unregisterResetReceiver();
        // The same profile as getProfileProxy in onCreate.
        this.mBTAdapter.closeProfileProxy(BluetoothProfile.HEADSET, this.mBluetoothHeadset);
        mHostManagerInterface = null;
        System.gc();
        super.onDestroy();
    }

    /**
     * Builds the three full texts shown by alertDialogForConfirmation and the short description of
     * each row.
     */
    private void createThreadAndDialog() {
        String strFMG_FMP = getResources().getString(R.string.sa_FMG_and_FMP);
        strPpFMGFMD = getResources().getString(R.string.privacypolicy_fmgfmd, strFMG_FMP, strFMG_FMP);
        // Collapses a doubled low-9 or left double quotation mark into one, for text where the
        // formatting above doubles these marks.
        strPpFMGFMD = strPpFMGFMD.replaceAll("\u201e\u201e", "\u201e");
        strPpFMGFMD = strPpFMGFMD.replaceAll("\u201c\u201c", "\u201c");
        String str = getString(R.string.tnc_errorlog_010);
        str += ("\n\n" + getString(R.string.tnc_errorlog_020) + getString(R.string.tnc_errorlog_030) + getString(R.string.tnc_errorlog_040));
        strPpErrorLog = str;
        // isSupportPP chooses the GDPR-suffixed resource set; it also updates the privacy policy
        // row's visibility as a side effect.
        if (isSupportPP()) {
            str = getString(R.string.tnc_eula_010);
            str += (getString(R.string.tnc_eula_020)
                    + getString(R.string.tnc_eula_detail_01)
                    + getString(R.string.tnc_eula_detail_01_1)
                    + getString(R.string.tnc_eula_detail_01_2)
                    + getString(R.string.tnc_eula_detail_01_3)
                    + getString(R.string.tnc_eula_detail_02)
                    + getString(R.string.tnc_eula_detail_03)
                    + getString(R.string.tnc_eula_detail_04)
                    + getString(R.string.tnc_eula_detail_05_0)
                    + getString(R.string.tnc_eula_detail_05_1)
                    + getString(R.string.tnc_eula_detail_05_2)
                    + getString(R.string.tnc_eula_detail_06_0)
                    + getString(R.string.tnc_eula_detail_06_1)
                    + getString(R.string.tnc_eula_detail_06_2)
                    + getString(R.string.tnc_eula_detail_07_gdpr)
                    + getString(R.string.tnc_eula_detail_08_gdpr)
                    + getString(R.string.tnc_eula_detail_09_gdpr)
                    + getString(R.string.tnc_eula_detail_10_gdpr)
                    + getString(R.string.tnc_eula_detail_11_gdpr)
                    + getString(R.string.tnc_eula_detail_12_1));
            Log.d(TAG, "createThreadAndDialog() for JPN : " + HostManagerUtils.getMCC(this));
            // The _jpn clause is used for a model where isJapanModel is true or when getMCC
            // returns "440".
            if (HostManagerUtils.isJapanModel(this) || "440".equals(HostManagerUtils.getMCC(this))) {
                str += (getString(R.string.tnc_eula_detail_12_gdpr_jpn) + "\n\n");
            } else {
                str += (getString(R.string.tnc_eula_detail_12_gdpr) + "\n\n");
            }
            strGearEULA = str + getString(R.string.tnc_eula_detail_13_gdpr)
                    + getString(R.string.tnc_eula_detail_13_1_gdpr)
                    + getString(R.string.tnc_eula_detail_14_gdpr)
                    + getString(R.string.tnc_eula_detail_15_gdpr)
                    + getString(R.string.tnc_eula_detail_16_gdpr);
        } else {
            str = getString(R.string.tnc_eula_010);
            str += (getString(R.string.tnc_eula_020)
                    + getString(R.string.tnc_eula_detail_01)
                    + getString(R.string.tnc_eula_detail_01_1)
                    + getString(R.string.tnc_eula_detail_01_2)
                    + getString(R.string.tnc_eula_detail_01_3)
                    + getString(R.string.tnc_eula_detail_02)
                    + getString(R.string.tnc_eula_detail_03)
                    + getString(R.string.tnc_eula_detail_04)
                    + getString(R.string.tnc_eula_detail_05_0)
                    + getString(R.string.tnc_eula_detail_05_1)
                    + getString(R.string.tnc_eula_detail_05_2)
                    + getString(R.string.tnc_eula_detail_06_0)
                    + getString(R.string.tnc_eula_detail_06_1)
                    + getString(R.string.tnc_eula_detail_06_2)
                    + getString(R.string.tnc_eula_detail_07)
                    + getString(R.string.tnc_eula_detail_08)
                    + getString(R.string.tnc_eula_detail_09)
                    + getString(R.string.tnc_eula_detail_10)
                    + getString(R.string.tnc_eula_detail_11)
                    + getString(R.string.tnc_eula_detail_12)
                    + getString(R.string.tnc_eula_detail_12_1));
            strGearEULA = str + getString(R.string.tnc_eula_detail_13)
                    + getString(R.string.tnc_eula_detail_14)
                    + getString(R.string.tnc_eula_detail_14_1)
                    + getString(R.string.tnc_eula_detail_15)
                    + getString(R.string.tnc_eula_detail_16)
                    + getString(R.string.tnc_eula_detail_17);
        }
        // A NullPointerException from a missing row or resource is logged and skips the remaining
        // descriptions.
        try {
            String targetString1 = null;
            Resources res = getResources();
            targetString1 = res.getString(R.string.privacypolicy_eula_title);
            targetString1 = String.format(res.getString(R.string.privacypolicy_agree_eula), targetString1);
            checkboxItems[EULA].setDescText(targetString1);

            strFMG_FMP = getResources().getString(R.string.sa_FMG_and_FMP);
            targetString1 = String.format(res.getString(R.string.privacypolicy_fmg), strFMG_FMP);
            checkboxItems[FMD].setDescText(targetString1);

            strFMG_FMP = res.getString(R.string.new_eula_error_log);
            targetString1 = String.format(res.getString(R.string.privacypolicy_error), strFMG_FMP);
            checkboxItems[ERROR_LOG].setDescText(targetString1);


            strFMG_FMP = res.getString(R.string.new_eula_privacy_policy_desc);
            privacypolicyItem.setDescText(strFMG_FMP);
        } catch (NullPointerException e) {
            Log.e(TAG, "tv or tv2 or voiceMemoTextView Exception");
            e.printStackTrace();
        }
    }

    /**
     * Toggles every supported row together and enables Next only when the new state is checked.
     */
    public void OnClickAllCheckBox(View v) {
        isAllChecked = !isAllChecked;
        Log.d(TAG, "OnClickAllCheckBox() starts, isAllChecked : " + isAllChecked);
        allCheckBox.setChecked(isAllChecked);
        bottomButtonLayout.setNextButtonEnabled(isAllChecked);
        checkAllRadioButton(isAllChecked);
    }

    /**
     * Scrolls to the end only when there is more content than fits.
     */
    public void onClickOpenButton(View v) {
        if (isScrollable()) {
            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
        }
    }

    /**
     * Records agreement locally and on the wearable, marks setup complete for the address, and
     * opens the plugin activity.
     */
    public void doEULAFinishProcess() {
        if (this.mHostManagerInterface == null) {
            this.mHostManagerInterface = HostManagerInterface.getInstance();
        }

        HostManagerInterface.getInstance().logging(TAG, "doEULAFinishProcess() FOTA_PROVIDER_EULA_SETTINGS_STATE value EULA : " + 1);
        // The value 1 records agreement.
        Settings.System.putInt(getContentResolver(), FOTA_PROVIDER_EULA_SETTINGS_STATE, 1);


        // mSendingData must already be set by setEULACheckedValToPref, or the agreement message is
        // skipped.
        sendEULAFinishMessage();
        HostManagerUtils.sendFOTAStart(this);
        BroadcastHelper.sendBroadcast(this, new Intent("com.samsung.accessory.goproviders.savoicerecorder.policyReceive"));
        // Both preferences are written only when mHostManagerInterface is non-null.
        setEULANeeded(this.mBtAddress, false);
        setSetupWizardComplete(this.mBtAddress, true);
        if (this.mHostManagerInterface != null) {
            this.mHostManagerInterface.setIsFirstConnection(false);
        }
        BroadcastHelper.sendBroadcast(this, new Intent("android.intent.hostmanager.action.EULA_FINISHED"));
        // mTargetActivity is null unless finishPrivacyPolicyProcess set it, in which case it is
        // "SimpleFragmentActivity".
        BaseActivity.startPluginActivity(getApplicationContext(), HostManagerApplication.getAppContext().getPackageName(), this.mBtAddress, false, mTargetActivity, 1000);
        finish();
    }

    /**
     * Stores the flag under the device address as the string "true" or "false".
     */
    private void setEULANeeded(String mBtAddress, boolean value) {
        if (this.mHostManagerInterface != null) {
            this.mHostManagerInterface.updatePreference(mBtAddress, GlobalConst.PREF_KEY_IS_EULA_NEEDED, String.valueOf(value));
        }
    }

    private void setSetupWizardComplete(String mBtAddress, boolean value) {
        if (this.mHostManagerInterface != null) {
            this.mHostManagerInterface.updatePreference(mBtAddress, GlobalConst.PREF_KEY_IS_SETUPWIZARD_COMPLETE, String.valueOf(value));
        }
    }


    /**
     * Saves the optional rows to temp_eula_value and to per-device preferences, and returns their
     * digit string.
     */
    private String setEULACheckedValToPref() {
        SharedPreferences.Editor editor = getSharedPreferences("temp_eula_value", Context.MODE_PRIVATE).edit();
        editor.putBoolean("fmgRadioYes", checkboxItems[FMD].isChecked());
        editor.putBoolean("errorLogRadioYes", checkboxItems[ERROR_LOG].isChecked());
        editor.putBoolean("mIsShowingFMGFMD", supportFeatures[FMD]);
        editor.putBoolean("mIsShowingDiagnosticInfo", supportFeatures[ERROR_LOG]);
        editor.apply();

        this.mHostManagerInterface = HostManagerInterface.getInstance();
        String value = "";
        String booleanValue;

        mSendingData = "";
        Type[] typeValues = Type.values();
        // Goes through Type order without EULA, so the digits are FMD then ERROR_LOG. With FMD
        // checked and ERROR_LOG unchecked, the result is "10".
        for (Type typeValue : typeValues) {
            if (typeValue == Type.PP_EULA) {
                continue;
            }
            int type = typeValue.toValue();
            String key = typeValue.toTypeString();
            // An unsupported row counts as "0" even if it is checked.
            if (supportFeatures[type] && checkboxItems[type].isChecked()) {
                value = "1";
                booleanValue = "true";
            } else {
                value = "0";
                booleanValue = "false";
            }

            mSendingData += value;
            this.mHostManagerInterface.updatePreference(this.mBtAddress, key, booleanValue);
        }
        Log.d(TAG, "setEULACheckedValToPref() mSendingData(sVoice/FMD/errorLog) : " + mSendingData);
        return mSendingData;
    }

    /**
     * Logs "Agree all" only when isAllChecked is true, and "Not agree all" otherwise.
     */
    private void doGSIMLogging() {
        Log.d(TAG, "doGSIMLogging() starts, agreeToAll : " + isAllChecked);
        if (this.isAllChecked) {
            LoggerUtil.insertLog(this, "H015", "Agree all");
            return;
        }
        LoggerUtil.insertLog(this, "H015", "Not agree all");
    }

    /**
     * Sends the agreement digits first and then the finish message to the wearable at mBtAddress.
     */
    private void sendEULAFinishMessage() {
        if (this.mSendingData == null) {
            Log.e(TAG, "mSendingData == null.");
            return;
        }
        if (this.mHostManagerInterface != null) {
            this.mHostManagerInterface.sendJSONDataFromUHM(this.mBtAddress, GlobalConst.JSON_MESSAGE_APP_USER_AGREEMENT_REQ, this.mSendingData);
            Log.d(TAG, "SetupWizardPrivacyPolicyActivity::sendEULAFinishMessage() body only sendEULAFinishMessage in use!! mBtAddress = " + this.mBtAddress);
            this.mHostManagerInterface.sendEULAFinishMessage(this.mBtAddress);
        }
    }

    /**
     * Next does not advance directly; it goes through the permission check, whose callbacks
     * continue the flow.
     */
    public void OnClickNextButton(View v) {
        Log.i(TAG, "OnClickButtonNext Button isEnabled : " + v.isEnabled() + " mChecked : " + isAllChecked);
        checkForPermission();
    }

    /**
     * Stores the choices, then moves on at once or waits for the cloud jobs. It runs for both
     * grant and deny.
     */
    private void finishPrivacyPolicyProcess(){
        this.mHostManagerInterface = HostManagerInterface.getInstance();
        HostManagerInterface.getInstance().logging(TAG, "OnClickButtonNext  mChecked : " + isAllChecked);
        setEULACheckedValToPref();
        doGSIMLogging();
        String isRestored = this.mHostManagerInterface.getPreference(this.mBtAddress, GlobalConst.PREF_BACKUP_DONE);
        // Unless a backup restore is recorded as "true", the plugin activity opened later is
        // "SimpleFragmentActivity".
        if (!"true".equals(isRestored)) {
            this.mTargetActivity = "SimpleFragmentActivity";
        }
        this.mHostManagerInterface.logging(TAG, "mSCloudBNRSupported " + this.mSCloudBNRSupported + " mIsWaitingToReset " + this.mIsWaitingToReset + " mIsSCloudRequestInProgress " + this.mIsSCloudRequestInProgress);
        // Moves on at once when the feature is off or both jobs are already done.
        if (!this.mSCloudBNRSupported || (!this.mIsWaitingToReset && !this.mIsSCloudRequestInProgress)) {
            NextActivityProcess();
            finish();
            return;
        }
        // Restarts any earlier 60-second fallback rather than adding a second one.
        try {
            if (timerHandler != null) {
                timerHandler.removeCallbacks(timerRunnable);
            } else {
                timerHandler = new Handler();
            }
            timerHandler.postDelayed(timerRunnable, 60000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        startWaitingProgress();
        // Once set, the last completion or the timer calls NextActivityProcess.
        this.mIsRequredToSwitchToNextActivity = true;
    }

    /**
     * Finishes the agreement when the wearable is not reactivation-locked, then goes to the
     * sign-in screen or through the remaining setup screens.
     */
    private void NextActivityProcess() {
        HostManagerInterface.getInstance().logging(TAG, "NextActivityProcess() starts");
        Intent intent = getIntent();
        // The deviceId extra falls back to the current device id when no address is known.
        if (this.mBtAddress == null || "".equals(this.mBtAddress)) {
            intent.putExtra("deviceId", HostManagerUtils.getCurrentDeviceID(this));
        } else {
            intent.putExtra("deviceId", this.mBtAddress);
        }
        // mReactivationLockFeature is set false just before the check below, so the route depends
        // on isUnlocked and sign-in.
        mReactivationLockFeature = false;
        boolean isUnlocked = isReacivationUnlocked();
        // For an unlocked wearable the agreement is recorded before any next activity is chosen.
        if(isUnlocked)
            doEULAFinishProcess();
        String isLockedGear = isUnlocked ? "false" : "true";
        // Unlocked and signed in goes to launchNextActivity; a locked wearable or no sign-in goes
        // to the sign-in screen, which gets isLockedGear as "true" or "false".
        if (!mReactivationLockFeature) {
            if (isUnlocked && HostManagerUtils.isSignedIn(this)) {
                launchNextActivity();
            } else {
                launchSALoginWithRLActivity(intent, isLockedGear);
            }
        } else {
            launchSALoginWithRLActivity(intent, isLockedGear);
        }
    }

    private void launchSALoginWithRLActivity(Intent intent, String isLockedGear) {
        intent.putExtra("isLockedGear", isLockedGear);
        // NEW_TASK with CLEAR_TASK starts the sign-in screen as the only activity in a fresh task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setClass(this, SetupWizardSALoginWithReactivationLock.class);
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the first screen that applies: restore, then contacts transfer, then battery
     * optimization, then the plugin activity.
     */
    private void launchNextActivity() {
        Log.d(TAG, "launchNotificationActivity()");
        Intent intent = getIntent();
        intent.putExtra("deviceId", this.mBtAddress);
        if (this.mHostManagerInterface == null) {
            this.mHostManagerInterface = HostManagerInterface.getInstance();
        }
        // Restore is offered only when backup is supported and available and the received info
        // reports error code 0.
        if (this.mSCloudBNRSupported && isSCLoudBNRAvailable() && this.mCloudBackupInfo != null && this.mCloudBackupInfo.getErrorCode() == 0) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setClass(this, SetupWizardRestoreWatchSettingsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("backupToRestore", this.mCloudBackupInfo);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
            return;
        }
        // A positive contact count leads to the contacts transfer screen, which gets the count as
        // an extra.
        int number_of_contacts = this.mHostManagerInterface.getNumberOfGearContacts(this.mBtAddress);
        this.mHostManagerInterface.logging(TAG, "setNextActivity()::number_of_contacts = " + number_of_contacts);
        if (number_of_contacts > 0) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setClass(this, SetupWizardMoveGearContactsActivity.class);
            intent.putExtra("deviceId", this.mBtAddress);
            intent.putExtra("number_of_contacts", number_of_contacts);
            startActivity(intent);
            finish();
            return;
        }
        // On Marshmallow and later, when the battery optimization check for that package returns
        // false, the battery optimization screen is shown first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean isIgnoredInDozeMode = ((PowerManager) getSystemService(Context.POWER_SERVICE)).isIgnoringBatteryOptimizations("com.samsung.accessory");
            HostManagerInterface.getInstance().logging(TAG, "SCS::launchNextActivity()::isIgnored = " + isIgnoredInDozeMode);
            if (!isIgnoredInDozeMode) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setClass(this, SetupWizardBatteryOptimizingActivity.class);
                startActivity(intent);
                finish();
                return;
            }
        }
        this.mHostManagerInterface.getPreference(this.mBtAddress, GlobalConst.PREF_BACKUP_DONE);
        BaseActivity.startPluginActivity(getApplicationContext(), HostManagerApplication.getAppContext().getPackageName(), this.mBtAddress, false, "SimpleFragmentActivity", 1000);
    }


    /**
     * Shows the pre-guide dialog first when background location is missing; otherwise it goes
     * straight to the helper's guided check.
     */
    public void checkForPermission() {
        Log.i(TAG, "checkForPermission");
        if (mPermissionHelper == null){
            Log.i(TAG, "checkForPermission getInstance");
            mPermissionHelper = PermissionHelper.getInstance(this, this);
        }
        if (!needToShowPreDialog()) {
            mPermissionHelper.checkForPermissionNeedToGuide(true);
        } else {
            mPermissionHelper.showPreGuideDialog();
        }
    }

    /**
     * True only on API levels above P without background location granted.
     */
    private boolean needToShowPreDialog() {
        boolean needToShow = false;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            if (ActivityCompat.checkSelfPermission(getApplicationContext(), "android.permission.ACCESS_BACKGROUND_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                needToShow = true;
            }
        }
        if (needToShow) {
            Log.i(TAG, "need to show pre dialog");
        } else {
            Log.i(TAG, "not need to show pre dialog");
        }
        return needToShow;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult requestCode: " + requestCode);
        for (String info : permissions) {
            Log.i(TAG, "onRequestPermissionsResult info: " + info);
        }
        for (int res : grantResults) {
            Log.i(TAG, "onRequestPermissionsResult res: " + res);
        }
        // Re-initializes the host manager observer after any permission result.
        if (mHostManagerInterface != null) {
            mHostManagerInterface.initObserver();
        }

        // Both branches pass the result to the helper, creating it first when it is null.
        if (mPermissionHelper == null) {
            mPermissionHelper = PermissionHelper.getInstance(getBaseContext(), this);
            mPermissionHelper.onPermissionResult(requestCode, permissions, grantResults);
        } else {
            mPermissionHelper.onPermissionResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Both outcomes continue with finishPrivacyPolicyProcess, so a denied permission does not stop
     * setup.
     */
    @Override
    public void permissionGranted() {
        Log.i(TAG, "permissionGranted");
        finishPrivacyPolicyProcess();
    }

    @Override
    public void permissionDenied() {
        Log.i(TAG, "permissionDenied");
        finishPrivacyPolicyProcess();
    }

    /**
     * Counts supported and checked rows to set the Next button and the select-all box. With 3
     * shown and 2 checked, Next is on and isAllChecked is false; with 0 checked, Next is off; with
     * 3 of 3, both are on.
     */
    private void updateAllSelectedCheckBox() {
        isAllChecked = false;
        int checkedCount = 0;
        int showCount = 0;

        Type[] typeValues = Type.values();
        for (Type typeValue : typeValues) {
            int type = typeValue.toValue();
            if (supportFeatures[type]) {
                showCount++;
                if (checkboxItems[type].isChecked()) {
                    checkedCount++;
                }
            }
        }
        Log.d(TAG, "updateAllSelectedCheckBox() starts, checkedCount : " + checkedCount + " showCount : " + showCount);
        if (checkedCount == 0) {
            bottomButtonLayout.setNextButtonEnabled(false);
        } else if (checkedCount == showCount) {
            isAllChecked = true;
            bottomButtonLayout.setNextButtonEnabled(true);
        } else {
            bottomButtonLayout.setNextButtonEnabled(true);
        }
        allCheckBox.setChecked(isAllChecked);
    }

    /**
     * Sets only supported rows, so unsupported ones keep their state.
     */
    private void checkAllRadioButton(boolean checked) {
        Type[] typeValues = Type.values();
        for (Type typeValue : typeValues) {
            int type = typeValue.toValue();
            if (supportFeatures[type]) {
                checkboxItems[type].setChecked(checked);
            }
        }
    }

    /**
     * True only for the sales code "XAC"; this activity uses it only in a log line.
     */
    private boolean isCanadaModelGear() {
        Log.d(TAG, "Sales code = " + this.mSalesCode);
        if ("XAC".equals(this.mSalesCode)) {
            return true;
        }
        return false;
    }

    /**
     * Reads the wearable's report diagnostic feature flag for mBtAddress.
     */
    private boolean isSupportReportDiagnostic() {
        return Utilities.isSupportFeatureWearable(this.mBtAddress, GlobalConst.DEVICE_FEATURE_WEARABLE_PP_REPORTDIAGNOSTIC);
    }

    /**
     * True only when cloud backup is supported, a network is usable and connected over Wi-Fi or
     * mobile, and credentials exist.
     */
    private boolean isSCLoudBNRAvailable() {
        boolean ret = false;
        if (this.mSCloudBNRSupported) {
            boolean isSamsung = HostManagerUtils.isSamsungDevice();
            String accessToken = null;
            if (!isSamsung) {
                accessToken = HostManagerInterface.getInstance().getPreferenceWithFilename(this.mBtAddress, "bnr_scs_pref_HM", "access_token");
            }
            boolean isNetworkAvailable = DataConnectionDialog.canDisplayBNRActivity(getApplicationContext()) || DataConnectionDialog.needToDisplayDataConnectionDialog(getApplicationContext());
            boolean isNetworkConnected = HostManagerUtils.isWiFiConnected(getApplicationContext()) || HostManagerUtils.isMobileConnected(getApplicationContext());
            if (this.mHostManagerInterface != null) {
                this.mHostManagerInterface.logging(TAG, "isSCLoudBNRAvailable isSamsungDevice " + isSamsung + " isSigned in " + HostManagerUtils.isSignedIn(getApplicationContext()) + " access token " + (accessToken != null) + " isNetworkAvailable " + isNetworkAvailable + " isNetworkConnected " + isNetworkConnected);
            }
            // When isSamsungDevice reports true, the credential is the signed-in state; otherwise
            // it is a stored access token. Any missing condition gives false.
            if (!isNetworkAvailable || !isNetworkConnected || !((isSamsung && HostManagerUtils.isSignedIn(getApplicationContext())) || (!isSamsung && accessToken != null))) {
                ret = false;
            } else {
                ret = true;
            }
        }
        if (this.mHostManagerInterface != null) {
            this.mHostManagerInterface.logging(TAG, "isSCLoudBNRAvailable ret = " + ret);
        }
        return ret;
    }

    /**
     * Builds a non-cancelable wait dialog that the completion paths, the timer and onDestroy
     * dismiss.
     */
    public void startWaitingProgress() {
        Log.d(TAG, "startWaitingProgress");
        this.mWaitingProgressDialog = new CommonDialog(this, 0,
                4,
                0);
        this.mWaitingProgressDialog.createDialog();
        this.mWaitingProgressDialog.setMessage(getString(R.string.progressdialog_please_wait));
        this.mWaitingProgressDialog.setCancelable(false);
    }

    /**
     * Listens for reset completion and the end of data exchange, with the same permission as the
     * connect receiver.
     */
    private void registerResetReceiver() {
        if (this.mReceiver != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(GlobalConst.DATA_EXCHANGE_FINISHED_FOR_RESTORE);
            intentFilter.addAction(Constant.ACTION_SYSTEM_RESET_COMPLETE);
            registerReceiver(this.mReceiver, intentFilter, GlobalConst.ACCESS_UNIFIED_HOST_MANAGER_PERM, null);
        }
    }

    /**
     * Registers the receiver first so that no completion event is missed. While data is
     * exchanging, the reset is started later by the data exchange event.
     */
    private void doReset() {
        Log.d(TAG, "doReset()");
        registerResetReceiver();
        if (this.mHostManagerInterface.isDataExchanging()) {
        } else {
            Log.d(TAG, "isDataExchanging = false");
            HostManagerInterface.getInstance().startReset(this.mBtAddress);
        }
    }

    /**
     * Each unregister has its own catch, so a receiver that is not registered does not keep the
     * other from being unregistered.
     */
    private void unregisterResetReceiver() {
        try {
            if (this.mReceiver != null) {
                Log.d(TAG, "Unregister the reset receiver");
                unregisterReceiver(this.mReceiver);
            }
        } catch (IllegalArgumentException exception) {
            exception.printStackTrace();
        }
        try {
            if (this.mConnectReceiver != null) {
                Log.d(TAG, "Unregister the connect receiver");
                unregisterReceiver(this.mConnectReceiver);
            }
        } catch (IllegalArgumentException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Only the exact string "false" counts as unlocked. An empty or missing value is treated as
     * "false", and "true" or any other text as locked.
     */
    private boolean isReacivationUnlocked() {
        String isReActivationLocked = mHostManagerInterface.getPreferenceWithFilename(mBtAddress, "scs_pref_RL", "isReactivationlocked");
        if (TextUtils.isEmpty(isReActivationLocked)) {
            mHostManagerInterface.logging(TAG, "RL::isReacivationUnlocked() pref value is invalid" + isReActivationLocked);
            isReActivationLocked = "false";
        }
        mHostManagerInterface.logging(TAG, "RL::isReacivationUnlocked() = " + isReActivationLocked);
        if ("false".equals(isReActivationLocked)) {
            return true;
        }
        return false;
    }

    /**
     * Clear the tips flag when privacy policy is started.
     */
    private void clearTipsFlag() {
        TipsSetting.initTips(this, mBtAddress);
    }

    /**
     * Returns true and shows the privacy policy row, wiring its link, when the country matches
     * GDPR_LIST; otherwise it hides the row and returns false.
     */
    private boolean isSupportPP(){
        TelephonyManager telMgr = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        String country = telMgr.getNetworkCountryIso();
        Log.d(TAG, "country :: " + country);

        // With a ready SIM, the SIM country replaces the network country, and that value is the
        // one compared in both loops.
        if( telMgr.getSimState() == TelephonyManager.SIM_STATE_READY ) {
            country = telMgr.getSimCountryIso();
            Log.d(TAG, "country :: " + country);
            for ( String gdpr_country : GDPR_LIST) {
                if (country.equalsIgnoreCase(gdpr_country)) {
                    privacypolicyItem.setOnClickLearnMoreButton(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Uri uri = Uri.parse("https://account.samsung.com/membership/pp");
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                    });
                    privacypolicy_option.setVisibility(View.VISIBLE);
                    return true;
                }
            }
        }
        // Without a ready SIM, this loop compares the network country ISO.
        for ( String gdpr_country : GDPR_LIST) {
            if (country.equalsIgnoreCase(gdpr_country)) {
                privacypolicyItem.setOnClickLearnMoreButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse("https://account.samsung.com/membership/pp");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                });
                privacypolicy_option.setVisibility(View.VISIBLE);
                return true;
            }
        }

        // No match hides the privacy policy row.
        privacypolicy_option.setVisibility(View.GONE);
        return false;
    }

    private boolean isSupportFMGFMD() {
        return true;
    }
}
