/*
 * Settings screen for sending pedometer data from a wearable to the health app, with the layout
 * chosen by the connected wearable type. It offers an automatic transfer switch, which sets a
 * 24-hour alarm, a Gear 1 period picker, and a manual Transfer Now action. Transfer Now sets
 * transferNowClicked, shows a progress dialog that can't be dismissed by back or an outside tap,
 * sends a start-service request through IntentDataConnection, and posts mNowSyncFail on
 * mTransferNow_Layout as a timeout. Local broadcasts handled by mNowSyncResponse end the attempt
 * through dismissProgressDialog and may call startTransfer again with failure flags to show a
 * result dialog. Leaving through back or the Up item sends one automatic request when auto
 * transfer is checked and nothing has been sent yet.
 */
package com.samsung.accessory.goproviders.shealthproviders.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.shealthproviders.constants.Constants;
import com.samsung.accessory.goproviders.shealthproviders.mobileconnection.IntentDataConnection;
import com.samsung.accessory.goproviders.shealthproviders.mobileconnection.SocketDataConnection;
import com.samsung.accessory.goproviders.shealthproviders.util.BrandNameUtils;
import com.samsung.accessory.goproviders.shealthproviders.util.FunctionUtil;
import com.samsung.accessory.goproviders.shealthproviders.util.GearTypeFinder;
import com.samsung.accessory.goproviders.shealthproviders.util.PedometerUtil;
import com.samsung.accessory.goproviders.shealthproviders.util.SHealthProvidersPreferenceManager;
import com.samsung.accessory.goproviders.shealthproviders.util.SharedPreferencesHelper;
import com.samsung.accessory.goproviders.shealthproviders.util.ShealthProvidersSettingVariables;
import com.samsung.accessory.goproviders.shealthproviders.util.TimerManager;
import com.samsung.accessory.goproviders.shealthproviders.util.WLOG;
import com.samsung.accessory.goproviders.shealthproviders.wearableconnection.HealthSAgent;
import com.samsung.accessory.goproviders.shealthproviders.wearableconnection.HealthSAgentManager;

/**
 * The UI listeners, the local broadcast receiver and the Runnable posted on a View all run on the
 * main thread, so the fields below are read and written from one thread while the activity is
 * alive.
 */
public class GMShealthProvidersSettingActivity extends Activity {

    public static final String TAG = "SHealth_Provider - GMShealthProvidersSettingActivity";

    /**
     * Static, so the value carries over to later instances of this screen in the same process.
     * startTransfer and startAutoTransfer set it to true. Only turning the auto transfer checkbox
     * on resets it to false, so startAutoTransfer sends at most once between such resets.
     */
    private static boolean transferred;

    /**
     * True only while a Transfer Now attempt is pending. mNowSyncResponse and mNowSyncFail act on
     * most results only when it is set. dismissProgressDialog, the cancel button, the timeout and
     * onDestroy clear it.
     */
    private volatile boolean transferNowClicked = false;

    /**
     * Set only in the progress branch of startTransfer, and nulled after each dismiss so that a
     * later dismiss call skips it.
     */
    protected AlertDialog mProgressDialog;
    /**
     * The Transfer Now row. It is disabled while an attempt is pending, and it is also the View
     * that mNowSyncFail is posted on, so removeCallbacks on it cancels the timeout.
     */
    private LinearLayout mTransferNow_Layout;
    /**
     * Clicking this row flips autoSyncCheckBox, which runs listener below.
     */
    private RelativeLayout mAutoTransfer_Switch_Layout;
    private CheckBox autoSyncCheckBox;
    private TextView autoSync_staus_text;
    private TextView setting_text;
    private TextView tv_data_transfer;
    /**
     * Recomputed in each onResume and applied as the enabled state of every row that exists.
     */
    boolean isShow = false;

    /**
     * Reacts to the auto transfer checkbox. Both branches call setDataSyncAllowed(false) and
     * update the status text and the stored check. Checking it schedules the 24-hour alarm through
     * PedometerUtil and stores INDEX_24_HOUR as the period. Unchecking it cancels the alarm.
     */
    private CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                WLOG.i(TAG, "onCheckedChanged() :: isChecked = " + isChecked);
                SHealthProvidersPreferenceManager.setDataSyncAllowed(false);
                autoSync_staus_text.setText(R.string.sap_signature_on);
                SharedPreferencesHelper.getSharedHelper().SetG3AutoTransferCheck(true);
                PedometerUtil.getInstance().setAlarm(getApplicationContext(), PedometerUtil.INDEX_24_HOUR);
                WLOG.i(TAG, "onCheckedChanged() :: setAlarm()");
                SharedPreferencesHelper.getSharedHelper().SetAutoPeriod(PedometerUtil.INDEX_24_HOUR);
                // Clearing the flag re-arms startAutoTransfer, so leaving the screen right after
                // turning auto transfer on sends one request.
                transferred = false;
            } else {
                WLOG.i(TAG, "onCheckedChanged() :: isChecked = " + isChecked);
                SHealthProvidersPreferenceManager.setDataSyncAllowed(false);
                autoSync_staus_text.setText(R.string.sap_signature_off);
                SharedPreferencesHelper.getSharedHelper().SetG3AutoTransferCheck(false);
                // The cancel call runs only when PedometerUtil reports an active alarm.
                if (PedometerUtil.getInstance().isAlarmActivated(getApplicationContext())) {
                    PedometerUtil.getInstance().cancelAlarm(getApplicationContext());
                    WLOG.i(TAG, "onCheckedChanged() :: cancelAlarm()");
                }
            }

        }
    };

    /**
     * Index into the transfer_period string array that the Gear 1 period dialog shows as selected.
     * It is reloaded from preferences each time the dialog opens.
     */
    int mPosition = 0;
    /**
     * Looked up only in the GEAR_1 layout and null for every other type, which is why onResume
     * null-checks it.
     */
    private LinearLayout mAutoTransfer_Layout;

    /**
     * Timeout for Transfer Now, posted with a delay of 7 s for Gear 1, 5 min, or 40 min when
     * Performtest is set. If the attempt already ended, transferNowClicked is false and the run
     * does nothing. Otherwise it reports error code 3, ends the attempt and re-enables the row.
     */
    Runnable mNowSyncFail = new Runnable() {
        @Override
        public void run() {
            if (transferNowClicked) {
                // Stops the TimerManager timer, sends ACTION_GEAR_SYNC_ERROR with code 3 and
                // closes the socket connection.
                stopHealthServiceTimerinSyncError(3);
                transferNowClicked = false;
                mTransferNow_Layout.setEnabled(true);

                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }

                // When this boolean resource is false, a timeout ends the attempt with no failure
                // dialog.
                if (getResources().getBoolean(R.bool.show_transfernow_response_toast)) {

                    int wearableType = GearTypeFinder.getInstance().getWearableType();
                    // DeviceInformation entries are checked before the switch. A match shows the
                    // failure dialog and returns, so the switch only handles types that are not in
                    // that table.
                    for(Constants.DeviceInformation deviceInformation : Constants.DeviceInformation.values()) {
                        if (wearableType == deviceInformation.getManagerDeviceType()) {
                            // Send Request
                            WLOG.d(TAG, "mNowSyncFail.run() : " + "fail message. deviceInformation.getModelName() : " + deviceInformation.getModelName());
                            startTransfer(true, false);
                            return;
                        }
                    }
                    switch (wearableType) {
                        // GEAR_1 only logs, so a Gear 1 timeout shows no dialog unless a
                        // DeviceInformation entry matched above.
                        case Constants.DEVICE_TYPE.GEAR_1:
                            WLOG.d(TAG, "mNowSyncFail.run() : " + "Gear1 fail message");
                            break;
                        case Constants.DEVICE_TYPE.GEAR_2:
                        case Constants.DEVICE_TYPE.GEAR_2LITE:
                            WLOG.d(TAG, "mNowSyncFail.run() : " + "Gear2 fail message");
                            startTransfer(true, false);
                            break;
                        case Constants.DEVICE_TYPE.GEAR_S:
                            WLOG.d(TAG, "mNowSyncFail.run() : " + "Gear S fail message");
                            startTransfer(true, false);
                            break;
                        case Constants.DEVICE_TYPE.GEAR_S2:
                            WLOG.d(TAG, "mNowSyncFail.run() : " + "Gear S2 fail message");
                            startTransfer(true, false);
                            break;
                        case Constants.DEVICE_TYPE.GEAR_FIT2:
                            WLOG.d(TAG, "mNowSyncFail.run() : " + "Gear Fit2 fail message");
                            startTransfer(true, false);
                            break;
                        // Unknown types get a warning log and no dialog.
                        default:
                            WLOG.w(TAG, "mNowSyncFail.run() : " + "No matching Device");
                    }
                }
            }
        }

    };

    /**
     * Handles the local broadcasts registered in registerNowSyncResponse. Status, failure and done
     * actions are acted on only during a Transfer Now attempt. Disconnect and sync-error actions
     * end an attempt in progress as a failure, and are also handled outside one.
     */
    BroadcastReceiver mNowSyncResponse = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // During an attempt, each action has its own handling below. Outside one, only
            // disconnect and sync error are handled, further down.
            if (transferNowClicked) {
                String action = intent.getAction();
                WLOG.i(TAG, "nowSyncResponse action : " + action);

                // Gear service status: types in DeviceInformation, plus GEAR_S, GEAR_S2, GEAR_FIT2
                // and GEAR_S3, pass the status to checkErrorCase. For any other type the broadcast
                // is ignored and the attempt keeps waiting.
                if (intent.getAction() != null && intent.getAction().equals(Constants.DATA_TYPE_SHEALTH_TO_PROVIDER_GEAR_SERVICE_STATUS_INTERNAL)) {
                    int wearableType = GearTypeFinder.getInstance().getWearableType();
                    int errorCase = intent.getExtras().getInt(Constants.EXTRA_ERROR);
                    WLOG.d(TAG, " nowSyncResponse wearableType : " + wearableType);
                    WLOG.d(TAG, " error case : " + errorCase);

                    for(Constants.DeviceInformation deviceInformation : Constants.DeviceInformation.values()) {
                        if (wearableType == deviceInformation.getManagerDeviceType()) {
                            checkErrorCase(intent, errorCase);
                            return;
                        }
                    }

                    // Fallback list for these wearable types when they have no DeviceInformation
                    // entry.
                    if (wearableType == Constants.DEVICE_TYPE.GEAR_S
                            || wearableType == Constants.DEVICE_TYPE.GEAR_S2
                            || wearableType == Constants.DEVICE_TYPE.GEAR_FIT2
                            || wearableType == Constants.DEVICE_TYPE.GEAR_S3) {
                        // Common
                        checkErrorCase(intent, errorCase);
                    }

                } else if (intent.getAction() != null
                        && intent.getAction().equals(Constants.ACTION_SHEALTH_SERVICE_STATUS_INTERNAL)) {

                    int wearableType = GearTypeFinder.getInstance().getWearableType();
                    int errorCase = intent.getExtras().getInt(Constants.EXTRA_ERROR);
                    WLOG.d(TAG, "nowSyncResponse device_type : " + wearableType);
                    WLOG.d(TAG, " error case(OOBE) : " + errorCase);

                    // Only GEAR_2 and GEAR_2LITE act on this status action. For other types the
                    // attempt keeps waiting for another response or the timeout.
                    if (wearableType == Constants.DEVICE_TYPE.GEAR_2
                            || wearableType == Constants.DEVICE_TYPE.GEAR_2LITE) {

                        // For Old Gears
                        try {
                            // Every non-zero error value, listed or not, ends the attempt through
                            // dismissProgressDialog without a result dialog.
                            if (intent.getExtras() != null && errorCase != 0) {

                                switch (errorCase) {
                                    case -1:
                                    case 1:
                                    case 2:
                                    case 3:
                                        dismissProgressDialog();
                                        break;
                                    default:
                                        dismissProgressDialog();
                                        break;
                                }
                            } else if (intent.getExtras() == null || !intent.getExtras().getBoolean(Constants.INTENT_EXTRA_PARAM)) {
                                // no profile fail
                                startTransfer(false, true);
                                dismissProgressDialog();
                            }

                        } catch (Exception e) {
                            WLOG.e(TAG, " ## NO PROFILE SET IN SHEALTH ######## eror");
                            startTransfer(false, true);
                            dismissProgressDialog();
                        }
                    }
                } else if (intent.getAction() != null
                        && intent.getAction().equals(Constants.ACTION_SYNC_FAILURE_AFTER_RETRY_INTERNAL)) {
                    // Failure after retries ends the attempt first, so the failure dialog opens
                    // after the progress dialog is gone.
                    dismissProgressDialog();
                    startTransfer(true, false);

                } else if (action != null && action.equals(Constants.RECEIVER_ACTION_GEAR_DISCONNECTED_INTERNAL)) {
                    // On a disconnect during an attempt, the timer is stopped, the attempt ends,
                    // GearTypeFinder's stored gear type is reset and the failure dialog is shown.
                    TimerManager.getInstance().stopTimer();
                    dismissProgressDialog();
                    GearTypeFinder.getInstance().resetConnectedGearType();
                    startTransfer(true, false);
                } else if (action != null && action.equals(Constants.DATA_TYPE_SHEALTH_TO_PROVIDER_SYNC_ERROR_INTERNAL)) {
                    int errorCode = intent.getExtras().getInt(Constants.EXTRA_ERROR_CODE);
                    WLOG.d(TAG, " Sync Error from S Health code : " + errorCode);
                    // An error code of 0 is ignored, and the attempt keeps waiting.
                    if (errorCode != 0) {
                        TimerManager.getInstance().stopTimer();
                        dismissProgressDialog();
                        startTransfer(true, false);
                    }
                } else {
                    // The only other registered actions are ACTION_SYNC_DONE_INTERNAL and
                    // RECEIVER_ACTION_RSP_SYNC_INTERNAL, so reaching here means success. The
                    // attempt always ends, and the success toast depends on the resource flag.
                    dismissProgressDialog();

                    if (getResources().getBoolean(R.bool.show_transfernow_response_toast)) {

                        if (action.equals(Constants.ACTION_SYNC_DONE_INTERNAL)) {
                            WLOG.i(TAG, "SYNC_DONE_INTERNAL(setting activity)");
                            String txt = getString(R.string.now_sync_transfer_success);
                            Toast.makeText(GMShealthProvidersSettingActivity.this, txt, Toast.LENGTH_SHORT).show();
                        } else if (action.equals(Constants.RECEIVER_ACTION_RSP_SYNC_INTERNAL)) {
                            Toast.makeText(GMShealthProvidersSettingActivity.this, getString(R.string.now_sync_transfer_success), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } else {
                // With no attempt pending, a disconnect still resets the stored gear type.
                if (intent.getAction() != null && intent.getAction().equals(Constants.RECEIVER_ACTION_GEAR_DISCONNECTED_INTERNAL)) {
                    WLOG.d(TAG, " RECEIVER_ACTION_GEAR_DISCONNECTED : " + transferNowClicked);
                    if (transferNowClicked) {
                        TimerManager.getInstance().stopTimer();
                        dismissProgressDialog();
                    }
                    GearTypeFinder.getInstance().resetConnectedGearType();
                } else if (intent.getAction() != null
                        && intent.getAction().equals(Constants.DATA_TYPE_SHEALTH_TO_PROVIDER_SYNC_ERROR_INTERNAL)) {
                    // A non-zero sync error still opens the failure dialog even when no Transfer
                    // Now attempt is pending.
                    int errorCode = intent.getExtras().getInt(Constants.EXTRA_ERROR_CODE);
                    WLOG.d(TAG, " Sync Error from S Health code : " + errorCode);
                    if(errorCode != 0){
                        startTransfer(true, false);
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The receiver is registered before any layout is built, so it is in place for the whole
        // life of the activity and is unregistered in onDestroy.
        super.onCreate(savedInstanceState);
        WLOG.i(TAG, " onCreate()");
        registerNowSyncResponse();

        int wearableType = GearTypeFinder.getInstance().getWearableType();
        // With no connected gear, the GEAR_S layout path is used so that a content view is always
        // set.
        if (wearableType == Constants.DEVICE_TYPE.GEAR_NONE) {
            WLOG.w(TAG, "onCreate() : " + "Set default value for preventing white screen issue");
            wearableType = Constants.DEVICE_TYPE.GEAR_S;
        }

        // Three layout paths: GEAR_1 gets its own layout with a period picker and a 7-second
        // Transfer Now. GEAR_2, GEAR_2LITE and GEAR_S are set up inline. Every other type uses
        // setDefaultLayout.
        if (wearableType == Constants.DEVICE_TYPE.GEAR_1) {
            WLOG.d(TAG, "onCreate() : " + "Gear1");
            setTheme(R.style.GOWManagerActionBarTheme);
            setContentView(R.layout.activity_gmpedo_setting_g1);
            getActionBar().setTitle(R.string.pedometer);
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setDisplayShowTitleEnabled(true);
            getActionBar().setDisplayShowHomeEnabled(true);
            getActionBar().setIcon(R.drawable.b_wmanager_actionbar_clock);

            // If SAP service is not running, start SAP service here to avoid the case sending sap message after SAP process died
            Intent sapService = new Intent(getApplicationContext(), HealthSAgent.class);
            HealthSAgentManager.getInstance().startSAPServiceV2(System.currentTimeMillis(), sapService);


            mAutoTransfer_Layout = (LinearLayout) findViewById(R.id.pedoautoLayout);  // for Gear 1 only
            // Shows the stored period label. If no period is stored yet (-1), it first stores and
            // schedules the 24-hour period.
            setTextSubAuto();

            // Tapping the auto transfer row opens the period dialog, where a new choice
            // reschedules the alarm and sends a request at once.
            mAutoTransfer_Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPedoPeriodG1();
                }
            });

            mTransferNow_Layout = (LinearLayout) findViewById(R.id.pedoTranslayout);
            mTransferNow_Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Gear 1 Transfer Now shows no progress dialog and relies only on the 7-second
                    // timeout or a response broadcast.
                    startTransferGear1(v);
                }
            });

        } else if (wearableType == Constants.DEVICE_TYPE.GEAR_2
                || wearableType == Constants.DEVICE_TYPE.GEAR_2LITE
                || wearableType == Constants.DEVICE_TYPE.GEAR_S) {
            WLOG.d(TAG, "onCreate() : " + "Gear2, Gear S");
            setTheme(R.style.Theme_Pedometer_Default_NoIndicator);
            setContentView(R.layout.activity_gmpedo_setting);

            initActionTitleView();
            tv_data_transfer = (TextView) findViewById(R.id.tv_data_transfer);
            String t_data_transfer = (getString(R.string.data_transfer));
            t_data_transfer = t_data_transfer.toUpperCase();
            tv_data_transfer.setText(t_data_transfer);
            setting_text = (TextView) findViewById(R.id.setting_text);
            int textResourceId;
            String application_name = BrandNameUtils.getAppName();

            // An early return here leaves the switch row, autoSyncCheckBox and the Transfer Now
            // row unset, which onResume and startAutoTransfer tolerate by null checks.
            if (application_name == null) {
                WLOG.e(TAG, "App name is null");
                return;
            }

            // The setting text resource is chosen by whether the brand app name equals the
            // actionbar_title_shealth string.
            if (application_name.equals(getResources().getString(R.string.actionbar_title_shealth))) {
                textResourceId = R.string.pedometer_setting_text_new;
            } else {
                textResourceId = R.string.pedometer_setting_text_new_samsung_health;
            }

            // Fills the format placeholders of the chosen text with the literal "Gear" and the
            // number 24.
            setting_text.setText(String.format(getString(textResourceId),
                    "Gear", Integer.valueOf(24)));

            // Called for its side effect: when no period is stored yet, it stores INDEX_24_HOUR
            // and schedules the alarm. The sub_title_text label it writes is then replaced by
            // initAutoSyncTask with the on/off status.
            setTextSubAuto();

            mAutoTransfer_Switch_Layout = (RelativeLayout) findViewById(R.id.pedoautoLayout_auto);
            // The whole row acts as the toggle, so tapping it fires the same listener as tapping
            // the checkbox.
            mAutoTransfer_Switch_Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (autoSyncCheckBox.isChecked()) {
                        autoSyncCheckBox.setChecked(false);
                    } else {
                        autoSyncCheckBox.setChecked(true);
                    }
                }
            });

            // Must run before this row can be clicked, because the row's click handler
            // dereferences autoSyncCheckBox.
            initAutoSyncTask();
            mTransferNow_Layout = (LinearLayout) findViewById(R.id.pedoTranslayout);
            mTransferNow_Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WLOG.i(TAG, " onClick Transfer Now button (2/S) ");
                    // Disabling the row first stops a second tap from starting a parallel attempt.
                    // It is enabled again by dismissProgressDialog, the cancel button or the
                    // timeout.
                    mTransferNow_Layout.setEnabled(false);
                    transferNowClicked = true;

                    startTransfer(false, false);
                }
            });

            FunctionUtil.printProviderVersion();
        } else if (wearableType == Constants.DEVICE_TYPE.GEAR_S2
                || wearableType == Constants.DEVICE_TYPE.GEAR_FIT2
                || wearableType == Constants.DEVICE_TYPE.GEAR_S3) {
            WLOG.d(TAG, "onCreate() : " + "Gear S2, Gear Fit2, Gear SOLIS");

            setDefaultLayout();

        } else {
            // default device
            WLOG.d(TAG, "onCreate() : " + "Default device. wearableType :  " + wearableType);
            setDefaultLayout();
        }
        FunctionUtil.printProviderVersion();
        // Tints the platform overscroll drawables with an opaque warm color (alpha 255).
        brandGlowEffect(this, Color.argb(255, 255, 238, 194));
    }

    /**
     * Same setup as the GEAR_2, GEAR_2LITE and GEAR_S branch of onCreate, except that it doesn't
     * call setTextSubAuto or print the provider version.
     */
    private void setDefaultLayout() {
        WLOG.d(TAG, "setDefaultLayout()");

        setTheme(R.style.Theme_Pedometer_Default_NoIndicator);
        setContentView(R.layout.activity_gmpedo_setting);

        initActionTitleView();

        tv_data_transfer = (TextView) findViewById(R.id.tv_data_transfer);
        String t_data_transfer = (getString(R.string.data_transfer));
        t_data_transfer = t_data_transfer.toUpperCase();
        tv_data_transfer.setText(t_data_transfer);

        setting_text = (TextView) findViewById(R.id.setting_text);
        int textResourceId;
        String application_name = BrandNameUtils.getAppName();

        // On a null app name the method returns before any listener is attached, leaving
        // autoSyncCheckBox and the Transfer Now row unset.
        if (application_name == null) {
            WLOG.e(TAG, "App name is null");
            return;
        }

        if (application_name.equals(getResources().getString(R.string.actionbar_title_shealth))) {
            textResourceId = R.string.pedometer_setting_text_new;
        } else {
            textResourceId = R.string.pedometer_setting_text_new_samsung_health;
        }

        setting_text.setText(String.format(getString(textResourceId),
                "Gear", Integer.valueOf(24)));

        mAutoTransfer_Switch_Layout = (RelativeLayout) findViewById(R.id.pedoautoLayout_auto);
        mAutoTransfer_Switch_Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (autoSyncCheckBox.isChecked()) {
                    autoSyncCheckBox.setChecked(false);
                } else {
                    autoSyncCheckBox.setChecked(true);
                }
            }
        });

        // Binds the checkbox before the Transfer Now listener is attached, and it must come before
        // any click on the switch row.
        initAutoSyncTask();
        mTransferNow_Layout = (LinearLayout) findViewById(R.id.pedoTranslayout);
        mTransferNow_Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WLOG.i(TAG, " onClick Transfer Now button (S2) ");
                mTransferNow_Layout.setEnabled(false);
                // The flag is set before startTransfer runs, so broadcasts that arrive while the
                // request is being sent are treated as part of this attempt.
                transferNowClicked = true;
                startTransfer(false, false);
            }
        });
    }

    /**
     * Replaces the action bar content with a custom view that shows the brand app name. Its home
     * control calls finish() directly, so startAutoTransfer does not run on that path.
     */
    private void initActionTitleView() {
        LayoutInflater layoutInflator = getLayoutInflater();
        View view = layoutInflator.inflate(R.layout.custom_actionbar_pedo, null);
        TextView titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText(BrandNameUtils.getAppName());
        view.findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });

        view.findViewById(R.id.home_as_up).setVisibility(View.VISIBLE);
        getActionBar().setCustomView(view);
    }

    /**
     * Returns the densityDpi of the default display. startTransfer compares it with 480 when it
     * picks dialog builders.
     */
    private int getDeviceDensity() {

        DisplayMetrics display = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(display);
        int density = display.densityDpi;

        if (density == 0) {
            density = display.densityDpi;
        }
        return density;

    }

    /**
     * Loads the stored auto transfer state into the checkbox before attaching listener, so this
     * initial setChecked doesn't reschedule the alarm or reset transferred. The status text is
     * then set by hand to match.
     */
    void initAutoSyncTask() {

        WLOG.i(TAG, "initAutoSyncTask() is called.. ");
        mAutoTransfer_Switch_Layout = (RelativeLayout) findViewById(R.id.pedoautoLayout_auto);
        autoSync_staus_text = (TextView) findViewById(R.id.sub_title_text);
        autoSyncCheckBox = (CheckBox) findViewById(R.id.show_checkbox);

        autoSyncCheckBox.setChecked(SharedPreferencesHelper.getSharedHelper().getG3AutoTransferCheck());
        WLOG.i(TAG, "setChecked :: " + SharedPreferencesHelper.getSharedHelper().getG3AutoTransferCheck());
        WLOG.i(TAG, "autoSyncSwitch.isChecked() :: " + autoSyncCheckBox.isChecked());
        autoSyncCheckBox.setOnCheckedChangeListener(listener);
        if (autoSyncCheckBox.isChecked()) {
            autoSync_staus_text.setText(R.string.sap_signature_on);
        } else {
            autoSync_staus_text.setText(R.string.sap_signature_off);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        switch (item.getItemId()) {
            // The Up item sends the pending automatic request before closing, matching
            // onBackPressed.
            case android.R.id.home:
                startAutoTransfer();
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        WLOG.d(TAG, "GMPedosetting onResume()");

        // A sync status value of 1 disables every row that exists. Any other value enables them.
        if (1 == FunctionUtil.isShealthSyncStatusForGear()) {
            isShow = false;
        } else {
            isShow = true;
        }

        // Each view is null-checked because the GEAR_1 layout and the other layouts expose
        // different rows.
        if (null != mAutoTransfer_Layout) {
            mAutoTransfer_Layout.setEnabled(isShow);
        } else {
            WLOG.d(TAG, " mAutoTransfer is null");
        }

        if (null != mTransferNow_Layout) {
            mTransferNow_Layout.setEnabled(isShow);
        } else {
            WLOG.d(TAG, " mTransferNow is null");
        }

        if (null != mAutoTransfer_Switch_Layout) {
            mAutoTransfer_Switch_Layout.setEnabled(isShow);
        } else {
            WLOG.d(TAG, " mAutoTransfer_Switch is null");
        }

        if (null != autoSyncCheckBox) {
            autoSyncCheckBox.setEnabled(isShow);
        } else {
            WLOG.d(TAG, " autoSyncSwitch is null");
        }
    }

    /**
     * Gear 1 Transfer Now: marks the attempt pending, sends the request action
     * (RECEIVER_ACTION_REQUEST above API level M, the BACKWARD action otherwise), disables the
     * tapped row and posts the 7000 ms timeout on it.
     */
    private void startTransferGear1(View v) {
        transferNowClicked = true;

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            IntentDataConnection.sendDataToSHealth(Constants.RECEIVER_ACTION_REQUEST);
        } else {
            IntentDataConnection.sendDataToSHealth(Constants.RECEIVER_ACTION_REQUEST_BACKWARD);
        }

        v.setEnabled(false);
        v.postDelayed(mNowSyncFail, (7 * 1000));
    }

    /**
     * Does two jobs. With either flag set, or when the health app needs an update, it only shows a
     * result dialog. With both flags false it starts a Transfer Now attempt. Priority runs update,
     * then profile, then failure. For example, startTransfer(true, false) while an update is
     * required shows the update dialog, not the transfer-failed one.
     */
    private void startTransfer(boolean isNowSyncFailed, boolean isFailedByProfileNoSet) {
        WLOG.d(TAG, " startTransfer" + " isFailed : " + isNowSyncFailed + " isProfileFail : " + isFailedByProfileNoSet);

        // Set on every call, including result dialogs, so after any Transfer Now activity, leaving
        // the screen sends no extra automatic request.
        transferred = true;

        android.app.AlertDialog.Builder alertBuilder = null;
        android.app.AlertDialog.Builder progressBuilder = null;

        if (getDeviceDensity() != 480) {
            alertBuilder = new android.app.AlertDialog.Builder(this, R.style.Theme_Dialog_sappedosetting);
            progressBuilder = new android.app.AlertDialog.Builder(this, R.style.Theme_Dialog_sappedosetting);
        } else {
            alertBuilder = new android.app.AlertDialog.Builder(this, R.style.Theme_Dialog_sappedosetting);
            progressBuilder = new android.app.AlertDialog.Builder(this, R.style.Theme_Dialog_sappedosetting);

        }
        // One shared view serves the result dialogs. Its cancel button and spinner are hidden, and
        // only the OK button remains.
        View dialogChoiceView = getLayoutInflater().inflate(R.layout.alert_dialog, null);
        ((TextView) dialogChoiceView.findViewById(R.id.title)).setText(R.string.transfer_now);
        (dialogChoiceView.findViewById(R.id.cancel_button)).setVisibility(View.GONE);
        (dialogChoiceView.findViewById(R.id.progress_img)).setVisibility(View.GONE);
        ((TextView) dialogChoiceView.findViewById(R.id.alert_text)).setPadding(0, 0, 24, 0);

        alertBuilder.setView(dialogChoiceView);
        // The progress builder gets this view only provisionally. The progress branch gives it its
        // own view further down.
        progressBuilder.setView(dialogChoiceView);

        // A separate view for the progress dialog, so the result view and the progress view are
        // never shared.
        View dialogProgressView = getLayoutInflater().inflate(R.layout.alert_dialog, null);

        if (FunctionUtil.isShealthUpdateRequired()) {
            ((TextView) dialogChoiceView.findViewById(R.id.alert_text)).setText(R.string.update_shealth_required);
            ((TextView) dialogChoiceView.findViewById(R.id.title)).setText(R.string.failed);
            customizeAlertDialog(alertBuilder, dialogChoiceView);
        } else if (isFailedByProfileNoSet) {
            ((TextView) dialogChoiceView.findViewById(R.id.alert_text)).setText(R.string.profile_not_set);
            ((TextView) dialogChoiceView.findViewById(R.id.title)).setText(R.string.failed);
            customizeAlertDialog(alertBuilder, dialogChoiceView);
        } else if (isNowSyncFailed) {
            ((TextView) dialogChoiceView.findViewById(R.id.alert_text)).setText(R.string.now_sync_transfer_failed);
            ((TextView) dialogChoiceView.findViewById(R.id.title)).setText(R.string.failed);
            customizeAlertDialog(alertBuilder, dialogChoiceView);
        } else {

            ((TextView) dialogProgressView.findViewById(R.id.title)).setText(R.string.sap_transfer_now);
            ((TextView) dialogProgressView.findViewById(R.id.alert_text)).setText(R.string.now_sync_transfering);
            ImageView progress_image = (ImageView) dialogProgressView.findViewById(R.id.progress_img);
            Animation spin = AnimationUtils.loadAnimation(this, R.anim.progressbar_spin);

            progress_image.setAnimation(spin);
            (dialogProgressView.findViewById(R.id.ok_button)).setVisibility(View.GONE);
            progressBuilder.setView(dialogProgressView);
            (dialogProgressView.findViewById(R.id.cancel_button)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTransferNow_Layout.setEnabled(true);
                    stopHealthServiceTimerinSyncError(4);
                    if (transferNowClicked) {
                        transferNowClicked = false;
                        mTransferNow_Layout.setEnabled(true);
                        mTransferNow_Layout.removeCallbacks(mNowSyncFail);
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }
                    }
                }
            });
            // Back and outside taps are disabled, so the dialog closes only through cancel, a
            // response broadcast or mNowSyncFail.
            mProgressDialog = progressBuilder.show();
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setCancelable(false);

            // Marks the attempt active here too, so the receiver and the timeout handle whatever
            // follows.
            transferNowClicked = true;

            // Starts the agent service before any request is sent.
            startSAPService();

            int wearableType = GearTypeFinder.getInstance().getWearableType();
            WLOG.d(TAG, "[WEARABLE_FLOW] startTransfer() : [2] Click Transfer now");

            // DeviceInformation entries are tried first. A match sends the model name, supported
            // protocol version and health device type, posts the timeout and returns before the
            // per-type switch.
            for(Constants.DeviceInformation deviceInformation : Constants.DeviceInformation.values()) {
                if (wearableType == deviceInformation.getManagerDeviceType()) {
                    // Send Request
                    WLOG.d(TAG, "startTransfer() : " + "Send Request. ModelName : " + deviceInformation.getModelName());
                    IntentDataConnection.sendDataToSHealth(
                            Constants.DATA_TYPE_PROVIDER_TO_SHEALTH_GEAR_START_SERVICE,
                            deviceInformation.getModelName(),
                            deviceInformation.getSupportedProtocolVersion(),
                            deviceInformation.getHealthDeviceType()
                            );
                    if (ShealthProvidersSettingVariables.Performtest) {
                        // Timeout delays in milliseconds: 40 * 60 * 1000 = 2,400,000 (40 min)
                        // under Performtest, otherwise 5 * 60 * 1000 = 300,000 (5 min).
                        mTransferNow_Layout.postDelayed(mNowSyncFail, (40 * 60 * 1000));
                    } else {
                        mTransferNow_Layout.postDelayed(mNowSyncFail, (5 * 60 * 1000));
                    }
                    return;
                }
            }

            // Fallback for types with no table entry. GEAR_S sends a fixed protocol version of
            // 3.01. GEAR_S2 and GEAR_FIT2 query the version and send nothing when it is 0.
            switch (wearableType) {
                case Constants.DEVICE_TYPE.GEAR_1:
                    WLOG.d(TAG, "startTransfer() : " + "Send Gear1 Request");
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {

                        IntentDataConnection.sendDataToSHealth(Constants.RECEIVER_ACTION_REQUEST);
                    } else {

                        IntentDataConnection.sendDataToSHealth(Constants.RECEIVER_ACTION_REQUEST_BACKWARD);
                    }
                    break;
                case Constants.DEVICE_TYPE.GEAR_2:
                case Constants.DEVICE_TYPE.GEAR_2LITE:
                    WLOG.d(TAG, "startTransfer() : " + "Send Gear2 Request");
                    IntentDataConnection.sendDataToSHealth(Constants.ACTION_SHEALTH_START_SERVICE);
                    break;
                case Constants.DEVICE_TYPE.GEAR_S:
                    WLOG.d(TAG, "startTransfer() : " + "Send Gear S Request");
                    if (ShealthProvidersSettingVariables.Performtest) {
                        // Under Performtest, syncIndex is set to 2 and the time gap is logged
                        // before the request is sent.
                        ShealthProvidersSettingVariables.syncIndex = 2;
                        FunctionUtil.showTimeGap();
                    }

                    IntentDataConnection.sendDataToSHealth(Constants.DATA_TYPE_PROVIDER_TO_SHEALTH_GEAR_START_SERVICE, Constants.MODEL_NAME_GEARS, 3.01);
                    break;
                case Constants.DEVICE_TYPE.GEAR_S2:
                    WLOG.d(TAG, "startTransfer() : " + "Send Gear S2 Request");
                    double version = FunctionUtil.getProtocolVersion(wearableType);
                    // When the version is 0 no request goes out, but the timeout below is still
                    // posted, so the attempt ends as a failure after 5 minutes.
                    if (version != 0) {
                        IntentDataConnection.sendDataToSHealth(
                                Constants.DATA_TYPE_PROVIDER_TO_SHEALTH_GEAR_START_SERVICE,
                                Constants.MODEL_NAME_GEARS2,
                                version,
                                Constants.GEARS2_DEVICE_TYPE);
                    }
                    break;
                case Constants.DEVICE_TYPE.GEAR_FIT2:
                    WLOG.d(TAG, "startTransfer() : " + "Send Gear Fit2 Request");
                    version = FunctionUtil.getProtocolVersion(wearableType);
                    if (version != 0) {
                        IntentDataConnection.sendDataToSHealth(
                                Constants.DATA_TYPE_PROVIDER_TO_SHEALTH_GEAR_START_SERVICE,
                                Constants.MODEL_NAME_GEAR_FIT2,
                                version,
                                Constants.GEAR_FIT2_DEVICE_TYPE);
                    }
                    break;
                // Types not listed send nothing, yet still get the timeout, which ends the
                // attempt.
                default:
                    break;
            }
            if (ShealthProvidersSettingVariables.Performtest) {
                mTransferNow_Layout.postDelayed(mNowSyncFail, (40 * 60 * 1000));
            } else {
                mTransferNow_Layout.postDelayed(mNowSyncFail, (5 * 60 * 1000));
            }

            return;
        }
    }

    /**
     * Sets the view, then creates and shows the dialog, and wires OK to dismiss it. A null builder
     * does nothing.
     */
    private void customizeAlertDialog(android.app.AlertDialog.Builder builder, View dialogView) {
        if (builder != null) {
            builder.setView(dialogView);
            Button lOkButton = (Button) dialogView.findViewById(R.id.ok_button);
            android.app.AlertDialog lAlertDialog = builder.create();
            lAlertDialog.show();
            lOkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lAlertDialog.dismiss();
                }
            });
        }
    }

    /**
     * Used by startTransfer and startAutoTransfer. The Intent is built on the application context
     * from ShealthProvidersApplication, not on this activity.
     */
    private void startSAPService() {
        // If SAP service is not running, start SAP service here to avoid the case sending sap message after SAP process died
        Intent sapService = new Intent(ShealthProvidersApplication.getAppContext(), HealthSAgent.class);
        HealthSAgentManager.getInstance().startSAPServiceV2(System.currentTimeMillis(), sapService);
    }

    /**
     * Gear 1 period picker, with the stored index preselected. Picking a different index cancels
     * an active alarm, enables data sync, schedules the new period, sends one immediate request,
     * stores the index and refreshes the label. Picking the same index only closes the dialog.
     */
    public void setPedoPeriodG1() {
        final String[] peroidListTitles = getResources().getStringArray(R.array.transfer_period);

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.auto_transfer_interval));

        try {

            // If reading the stored period throws, the items are never set and the dialog shows
            // only the title and Cancel.
            mPosition = SharedPreferencesHelper.getSharedHelper().getAutoPeriod();
            builder.setSingleChoiceItems(peroidListTitles, mPosition, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A tap on the current choice changes nothing except closing the dialog.
                    if (which != mPosition) {
                        mPosition = which;

                        if (PedometerUtil.getInstance().isAlarmActivated(getApplicationContext())) {
                            SHealthProvidersPreferenceManager.setDataSyncAllowed(false);
                            PedometerUtil.getInstance().cancelAlarm(getApplicationContext());
                        }

                        // prepare alarm
                        SHealthProvidersPreferenceManager.setDataSyncAllowed(true);
                        PedometerUtil.getInstance().setAlarm(getApplicationContext(), which);
                        WLOG.d(TAG, "Sent Gear 1 request");

                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                            IntentDataConnection.sendDataToSHealth(Constants.RECEIVER_ACTION_REQUEST);
                        } else {
                            IntentDataConnection.sendDataToSHealth(Constants.RECEIVER_ACTION_REQUEST_BACKWARD);
                        }

                        // Stored after the alarm is set, so the label refresh below reads the new
                        // index.
                        SharedPreferencesHelper.getSharedHelper().SetAutoPeriod(which);
                        setTextSubAuto();
                    }
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        builder.setNegativeButton(R.string.cancel, null);

        builder.show();
    }

    /**
     * Shows the label for the stored period. The stored value is used as an index into
     * transfer_period and must be within it, since an out-of-range value throws. If reading the
     * period throws, value stays 0 and the first label is shown.
     */
    public void setTextSubAuto() {
        int value = 0;
        try {
            value = SharedPreferencesHelper.getSharedHelper().getAutoPeriod();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // -1 means no period is stored yet: the 24-hour period is stored and scheduled, and label
        // index 3 is used.
        if (value == -1) {
            SharedPreferencesHelper.getSharedHelper().SetAutoPeriod(PedometerUtil.INDEX_24_HOUR);
            PedometerUtil.getInstance().setAlarm(getApplicationContext(), PedometerUtil.INDEX_24_HOUR);
            WLOG.i(TAG, "setTextSubAuto() :: setAlarm()");
            value = 3;
        }

        final String[] peroidListTitles = getResources().getStringArray(R.array.transfer_period);
        TextView text = (TextView) findViewById(R.id.sub_title_text);
        // Layouts without sub_title_text skip the label update.
        if (text != null) {
            text.setText(peroidListTitles[value]);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        WLOG.d(TAG, "GMPedosetting onPause()");
    }

    @Override
    protected void onDestroy() {
        WLOG.d(TAG, "GMPedosetting onDestory()");
        // Unregisters the receiver added in onCreate, then clears the flag so a timeout still
        // queued finds no pending attempt.
        unregisterNowSyncResponse();

        transferNowClicked = false;
        super.onDestroy();
    }

    /**
     * Reports a sync error code to the health app and shuts the socket connection. Callers pass 3
     * from the timeout and 4 from the cancel button.
     */
    private void stopHealthServiceTimerinSyncError(int errorCode) {
        WLOG.i(TAG, " stopHealthServiceTimerinSyncError code(logging) : " + errorCode);
        TimerManager.getInstance().stopTimer();
        IntentDataConnection.sendErrorMsgToSHealth(Constants.ACTION_GEAR_SYNC_ERROR, errorCode);
        SocketDataConnection.getInstance().closeConnection(1);
    }

    /**
     * Registers the seven actions that mNowSyncResponse handles. LocalBroadcastManager delivers
     * only in-process broadcasts, on the main thread.
     */
    private void registerNowSyncResponse() {
        IntentFilter filter = new IntentFilter();

        filter.addAction(Constants.ACTION_SYNC_DONE_INTERNAL);
        filter.addAction(Constants.RECEIVER_ACTION_RSP_SYNC_INTERNAL);
        filter.addAction(Constants.ACTION_SHEALTH_SERVICE_STATUS_INTERNAL);
        filter.addAction(Constants.ACTION_SYNC_FAILURE_AFTER_RETRY_INTERNAL);
        filter.addAction(Constants.RECEIVER_ACTION_GEAR_DISCONNECTED_INTERNAL);
        filter.addAction(Constants.DATA_TYPE_SHEALTH_TO_PROVIDER_GEAR_SERVICE_STATUS_INTERNAL);
        filter.addAction(Constants.DATA_TYPE_SHEALTH_TO_PROVIDER_SYNC_ERROR_INTERNAL);

        LocalBroadcastManager.getInstance(this).registerReceiver(mNowSyncResponse, filter);
    }

    private void unregisterNowSyncResponse() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mNowSyncResponse);
    }

    /**
     * Ends the current attempt. Clearing the flag first makes late broadcasts and an already
     * queued timeout do nothing. Needs mTransferNow_Layout to have been set in onCreate.
     */
    private void dismissProgressDialog() {
        WLOG.i(TAG, " dismissProgressDialog1 ");
        transferNowClicked = false;
        mTransferNow_Layout.removeCallbacks(mNowSyncFail);
        mTransferNow_Layout.setEnabled(true);

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Three outcomes: a non-zero error ends the attempt without a dialog. Zero error with
     * EXTRA_RESULT true leaves the attempt running, waiting for a later response or the timeout.
     * Zero error with missing extras or a false result shows the profile-not-set dialog and ends
     * the attempt.
     */
    private void checkErrorCase(Intent intent, int errorCase) {

        try {
            if (intent.getExtras() != null && errorCase != 0) {
                WLOG.d(TAG, " ## Check Error case ########");
                switch (errorCase) {
                    case -1:
                    case 1:
                    case 2:
                    case 3:
                        dismissProgressDialog();
                        break;
                    default:
                        dismissProgressDialog();
                        break;
                }
            } else if (intent.getExtras() != null && intent.getExtras().getBoolean(Constants.EXTRA_RESULT)) {
                WLOG.d(TAG, " ## PROFILE SET IN SHEALTH ########");
            } else {
                //false, no profile fail
                WLOG.d(TAG, " ## NO PROFILE SET IN SHEALTH ########");
                startTransfer(false, true);
                dismissProgressDialog();
            }

        } catch (Exception e) {
            WLOG.e(TAG, " ## NO PROFILE SET IN SHEALTH ######## eror");
            startTransfer(false, true);
            dismissProgressDialog();
        }

    }

    /**
     * Looks up the platform overscroll glow and edge drawables by name. An id of 0 means the
     * drawable doesn't exist, and that part is skipped. Each drawable found gets a SRC_IN color
     * filter, which replaces its color with brandColor and keeps its shape.
     */
    public static void brandGlowEffect(Context context, int brandColor) {
        try {
            int resIDGlow = context.getResources()
                    .getIdentifier( "overscroll_glow", "drawable", "android" );
            if (resIDGlow != 0) {
                Drawable dGlow = context.getResources().getDrawable(resIDGlow);
                dGlow.setColorFilter(brandColor, PorterDuff.Mode.SRC_IN);
            }
            int resIDEdge = context.getResources()
                    .getIdentifier( "overscroll_edge", "drawable", "android" );
            if (resIDEdge != 0) {
                Drawable dEdge = context.getResources().getDrawable(resIDEdge);
                dEdge.setColorFilter(brandColor, PorterDuff.Mode.SRC_IN);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
     }

    @Override
    public void onBackPressed() {
        WLOG.d(TAG, "GMPedosetting onBackPressed()");
        // Sends the pending automatic request before the default back handling finishes the
        // activity.
        startAutoTransfer();
        super.onBackPressed();
    }

    /**
     * Sends one automatic start request when auto transfer is checked and transferred is false.
     * For example, turning the checkbox on resets transferred, and pressing back sends a request
     * and sets it to true. Reopening and leaving again sends nothing until the checkbox is
     * switched on again.
     */
    private void startAutoTransfer() {
        WLOG.i(TAG, "startAutoTransfer() : " + "transferred = " + transferred);
        if (autoSyncCheckBox == null) {
            WLOG.e(TAG, "startAutoTransfer() : " + "autoSyncCheckBox is Null");
            return;
        }

        if (!autoSyncCheckBox.isChecked()) {
            WLOG.e(TAG, "startAutoTransfer() : " + "autoSyncCheckBox is Not Checked");
            return;
        } else {
            if(transferred){
                return;
            }
        }

        transferred = true;

        // Data sync is allowed and the agent service is started before the request is sent.
        SHealthProvidersPreferenceManager.setDataSyncAllowed(true);
        startSAPService();

        int wearableType = GearTypeFinder.getInstance().getWearableType();

        // Same DeviceInformation table as startTransfer, but no timeout is posted here, since no
        // attempt is being tracked.
        for(Constants.DeviceInformation deviceInformation : Constants.DeviceInformation.values()) {
            if (wearableType == deviceInformation.getManagerDeviceType()) {
                WLOG.d(TAG, "startAutoTransfer() : " + "wearableType : " + wearableType);
                // Send Request
                IntentDataConnection.sendDataToSHealth(
                        Constants.DATA_TYPE_PROVIDER_TO_SHEALTH_GEAR_START_SERVICE,
                        deviceInformation.getModelName(),
                        deviceInformation.getSupportedProtocolVersion(),
                        deviceInformation.getHealthDeviceType()
                        );
                return;
            }
        }

        switch (wearableType) {
            // GEAR_1 sends nothing on leave, and its transfers rely on the period alarm instead.
            case Constants.DEVICE_TYPE.GEAR_1:
                break;
            case Constants.DEVICE_TYPE.GEAR_2:
            case Constants.DEVICE_TYPE.GEAR_2LITE:
                IntentDataConnection.sendDataToSHealth(Constants.ACTION_SHEALTH_START_SERVICE);
                break;
            case Constants.DEVICE_TYPE.GEAR_S:
                IntentDataConnection.sendDataToSHealth(Constants.DATA_TYPE_PROVIDER_TO_SHEALTH_GEAR_START_SERVICE, Constants.MODEL_NAME_GEARS, 3.01);
                break;
            // GEAR_S2 sends a fixed 4.01, while GEAR_FIT2 sends the queried version as returned,
            // with no zero check here.
            case Constants.DEVICE_TYPE.GEAR_S2:

                IntentDataConnection.sendDataToSHealth(
                        Constants.DATA_TYPE_PROVIDER_TO_SHEALTH_GEAR_START_SERVICE,
                        Constants.MODEL_NAME_GEARS2,
                        4.01,
                        Constants.GEARS2_DEVICE_TYPE);
                break;
            case Constants.DEVICE_TYPE.GEAR_FIT2:
                IntentDataConnection.sendDataToSHealth(
                        Constants.DATA_TYPE_PROVIDER_TO_SHEALTH_GEAR_START_SERVICE,
                        Constants.MODEL_NAME_GEAR_FIT2,
                        FunctionUtil.getProtocolVersion(wearableType),
                        Constants.GEAR_FIT2_DEVICE_TYPE);
                break;
        }
    }

}
