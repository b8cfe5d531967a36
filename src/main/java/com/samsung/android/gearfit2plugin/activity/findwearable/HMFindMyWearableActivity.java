/*
 * Runs a screen that makes the connected wearable sound an alert and shows the wearable's battery
 * level, screen-lock state and connection kind, with rows that open remote-control and
 * reactivation-lock sub-screens. The lifecycle callbacks set it up in order: onCreateView sends a
 * lock-device request and registers a screen on/off receiver, onStart binds the views and reads
 * the connection type, and onResume registers the call listener, the host-manager setup handler
 * and a permission-guarded broadcast receiver. A start click passes a call-state check, then
 * queues the start message one second later, takes a timed wake lock and spins the searching
 * image. Stop clicks, calls, pausing on phones and leaving the screen all reach
 * sendRequestToStopFindMyGearAlert, which also cancels a queued start. The flags
 * isStartButtonClickCheck, isStopAlertMenuCheck and mEnableButtonState are shared by all these
 * paths to track whether an alert is running.
 */
package com.samsung.android.gearfit2plugin.activity.findwearable;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.Navigator;
import com.samsung.android.gearfit2plugin.activity.setting.items.SettingDoubleTextItem;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearfit2plugin.commonui.CommonDialog;
import com.samsung.android.gearfit2plugin.commonui.UIUtils;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.gearfit2plugin.pm.apprating.AppRatingSettings;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.gearfit2plugin.util.LoggerUtil;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Serves as the click listener for both buttons, their text labels and both setting rows; onClick
 * tells them apart by view id.
 */
public class HMFindMyWearableActivity extends BaseFragment implements View.OnClickListener {
    /**
     * The actions from here down are the ones FindMyWatchReceiver handles once onResume registers
     * it; the two widget start/stop actions change state only while isStopAlertMenuCheck is true.
     */
    private static final String ACTION_START_FIND_MY_GEAR_WEARABLE_WIDGET =
            "com.samsung.android.app.watchmanager.findmywatch.fromfindmywatchwidget.START";

    private static final String ACTION_STOP_FIND_MY_GEAR_WEARABLE_WIDGET =
            "com.samsung.android.app.watchmanager.findmywatch.fromfindmywatchwidget.STOP";

    private static final String ACTION_STOP_FIND_MY_GEAR_WEARABLE =
            "com.samsung.android.app.watchmanager.widget.fromfindmywatchmenu.STOP";

    /**
     * Carries the string extras batterylevel, chargingmode and lockstatusgear, which
     * FindMyWatchReceiver parses.
     */
    private static final String ACTION_GET_WEARABLE_BATTERY_LEVEL =
            "com.samsung.android.app.watchmanager.widget.getwearablebatterystatus.LEVEL";

    private static  final String ACTION_GET_WEARABLE_SCREENLOCK_STATUS
            = "com.samsung.android.app.watchmanager.widget.getwearablelockstatus.LOCK";

    /**
     * Used as the alertTime value in the start payload, and as the whole payload of the stop
     * message.
     */
    private static final String FIND_MY_WATCH_ALERT_TIME = "180";
    /**
     * Both setting rows are looked up in onStart; their sub text shows On or Off from stored
     * preferences.
     */
    private SettingDoubleTextItem mRemoteControlLayout = null;
    private SettingDoubleTextItem mReactivationLockLayout = null;
    private static final String TAG = "HMFindMyWearableActivity";
    protected Context mContext;
    private ImageView mEnableButton;
    private ImageView mDisableButton;
    private ImageView mImgFindMyWatchSearching;
    private RelativeLayout mRelStart = null;
    private RelativeLayout mRelStop = null;
    private AnimationDrawable animFindMyWatch;
    /**
     * Main-thread handler holding the delayed start request; the stop path clears every callback
     * on it, so a start queued less than a second earlier is never sent.
     */
    private Handler mHandler = new Handler();
    private HostManagerInterface mHostManagerInterface;
    /**
     * True while an alert counts as running. It is set by a start click or the widget start
     * broadcast, and cleared by every stop path, by onPause on phones and by onStop. CallListener,
     * doBackPressed and onUserLeaveHint read it to decide whether to send a stop.
     */
    private boolean isStartButtonClickCheck;
    /**
     * The delayed start runnable checks this when it runs, not when it is posted, so clearing it
     * in between also drops the start message.
     */
    private boolean isSendRequest = false;
    private CallListener mCallListener;
    private View mRootView;
    private TextView batteryTextview;
    private PowerManager.WakeLock mWakeLock;
    /**
     * Static, so a single reference is shared by every instance of this class; onStart replaces it
     * and onDestroy calls it once more and then nulls it.
     */
    private static FindMyWearableLocation mFindMyWearableLocation;
    private String mBTAddress;
    private SetupHandler mSetupHandler;
    private ImageView batteryTopImage;
    private ImageView batteryFillImagetop;
    private ImageView batteryFillImage;
    private TextView screenLockTv;
    private ImageView screenLockImage;
    private TextView bluetoothText;
    private ImageView bluetoothImage;
    private TelephonyManager mTelePhonyMgr;
    private boolean isBTConnection;
    /**
     * Gates the widget start/stop and menu-stop broadcasts in FindMyWatchReceiver; only a start
     * click that passes the call check sets it, and the stop paths clear it.
     */
    private boolean isStopAlertMenuCheck;
    private BroadcastReceiver mReceiver;
    private FindMyWatchReceiver mFindMyWatchReceiver;
    /**
     * Tracks whether the start button should count as enabled; the 500 ms success callback in
     * SetupHandler re-enables the button only while this is false.
     */
    private boolean mEnableButtonState;
    /**
     * Read in onResume; when set, setBatteryIconImage draws a full-height empty gap and the
     * power-saving icon.
     */
    private boolean mUPSMode = false;
    private RelativeLayout mBatteryPercentageHolder;
    private RelativeLayout mBatteryLoadingHolder;
    /**
     * Last parsed battery values; a missing extra or the literal "null" keeps the previous value
     * instead of resetting it.
     */
    private int currentBatteryLevel = 0;
    private int isCharging = 0;
    /**
     * Flips to false on the first battery broadcast, which swaps the loading spinner for the
     * percentage view once.
     */
    private boolean isBatteryStatusUnknown = true;
    private CommonDialog mEOSDialog;
    /**
     * Stays -1 until onStart reads the connection type; 1 selects the Bluetooth drawables, texts
     * and log labels.
     */
    private int mConnectType = -1;

    /**
     * Stops a running alert when a call rings or is answered by calling onClick with the stop
     * button, as if the user had pressed it. A WeakReference holds the fragment, so this
     * listener's registration does not keep a destroyed fragment reachable.
     */
    private static class CallListener extends PhoneStateListener {
        WeakReference<HMFindMyWearableActivity> fragment;

        CallListener(HMFindMyWearableActivity fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // CALL_STATE_IDLE matches no case and is ignored, so a call ending never restarts the
            // alert.
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (fragment.get() != null) {
                        HMFindMyWearableActivity fr = fragment.get();
                        // Acts only while an alert is flagged as running; otherwise the call
                        // changes nothing here.
                        if (fr.isStartButtonClickCheck) {
                            fr.onClick(fr.mDisableButton);
                        }
                    } else {
                        Log.d(TAG, "onCallStateChanged :: fragment already destroyed");
                    }
                    break;
            }
        }
    }

    /**
     * Makes the host window turn the screen on and show above the lock screen; clearScreen removes
     * the same two flags.
     */
    private void unlockScreen() {
        Log.i(TAG,"unlockScreen()");

        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

    }

    /**
     * Called by the screen-off receiver, so once the screen goes off the window no longer forces
     * itself on or over the lock screen.
     */
    private void clearScreen() {
        Log.i(TAG, "clearScreen");

        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate()");
        // mContext is the hosting activity and is nulled in onDestroy.
        mContext = getActivity();
        getActivity().setTitle(getActivity()
                .getApplicationContext()
                .getString(R.string.find_my_gear));
        // Device id read once here and used by most host-manager calls below; a few methods read
        // the current id again at call time instead.
        mBTAddress = HostManagerUtils.getCurrentDeviceID(mContext);
        setHasOptionsMenu(false);
        // Created once per fragment; onResume registers it with TelephonyManager and onPause
        // unregisters it.
        mCallListener = new CallListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");

        mHostManagerInterface = HostManagerInterface.getInstance();

        // Builds a lock-device request keyed "state" for this device; it is sent on every view
        // creation, but only if the host manager instance exists.
        final JSONUtil.HMMessage mode = JSONUtil.HMMessage.MGR_LOCK_DEVICE_REQ;
        final String key = "state";
        JSONObject lockMessage = JSONUtil.toJSON(mode, mBTAddress, key);

        if (mHostManagerInterface != null) {
            mHostManagerInterface.sendJSONDataFromApp(mBTAddress,
                    GlobalConst.JSON_MESSAGE_FMG_LOCK_GEAR_REQUEST, lockMessage.toString());
        }
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Find My Gear");

        // The window flags are set before the receiver is registered; SCREEN_OFF clears them,
        // while SCREEN_ON is only logged.
        unlockScreen();
        IntentFilter actionFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        actionFilter.addAction(Intent.ACTION_SCREEN_OFF);

        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    Log.d(TAG,"android.intent.action.SCREEN_OFF");
                    clearScreen();
                } else {
                    if (intent.getAction().equals(Intent.ACTION_SCREEN_ON))
                        Log.d(TAG,"android.intent.action.SCREEN_ON");
                }
            }
        };

        // Registered on the activity; onDestroy unregisters it inside a try that logs and ignores
        // IllegalArgumentException.
        getActivity().registerReceiver(mReceiver, actionFilter);

        // The views are inflated here but looked up in onStart through getActivity().findViewById,
        // which finds them only after this root is attached to the activity's view tree.
        mRootView = inflater.inflate(R.layout.activity_watchfindmywatch, container, false);

        // The end-of-service notice is built only while isSupportGetLocation still returns true.
        if(isSupportGetLocation()) {
            showEOSDialog();
        }

        return mRootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d(TAG, "onAttach()");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");

        // If onCreateView produced no root view, the host activity is finished and nothing is
        // bound.
        if (mRootView == null) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        }

        Utilities.enableStatusBarOpenByNotification(getActivity().getWindow());

        // Every lookup below searches the activity's window, not mRootView.
        mRemoteControlLayout =
                (SettingDoubleTextItem) getActivity().findViewById(R.id.remote_control_layout);
        mReactivationLockLayout = (SettingDoubleTextItem) getActivity()
                .findViewById(R.id.reactivation_lock_layout);

        // A new handler is made on each start; onResume hands it to the host manager as the setup
        // listener.
        mSetupHandler = new SetupHandler();

        mEnableButton = (ImageView) getActivity().findViewById(R.id.newStartButton);
        mDisableButton = (ImageView) getActivity().findViewById(R.id.newStopButton);

        TextView tv_start_btn = (TextView) getActivity().findViewById(R.id.tv_start_btn);
        TextView tv_stop_btn = (TextView) getActivity().findViewById(R.id.tv_stop_btn);

        mImgFindMyWatchSearching = (ImageView) getActivity().
                findViewById(R.id.find_my_gear_searching);

        mRelStart = (RelativeLayout) getActivity().findViewById(R.id.rl_start);
        mRelStop = (RelativeLayout) getActivity().findViewById(R.id.rl_stop);


        screenLockTv = (TextView) getActivity().findViewById(R.id.tv_smartlock);
        bluetoothText = (TextView) getActivity().findViewById(R.id.tv_bt_or_scs);
        bluetoothImage = (ImageView) getActivity().findViewById(R.id.name2);
        screenLockImage = (ImageView) getActivity().findViewById(R.id.name3);
        batteryTopImage = (ImageView) getActivity().findViewById(R.id.name_mask);
        batteryTextview = (TextView) getActivity().findViewById(R.id.tv_battery);
        batteryFillImagetop = (ImageView) getActivity().findViewById(R.id.bg1);
        batteryFillImage = (ImageView) getActivity().findViewById(R.id.bg2);
        mBatteryPercentageHolder = (RelativeLayout) getActivity().findViewById(R.id.block1);
        mBatteryLoadingHolder = (RelativeLayout) getActivity().findViewById(R.id.battery_loading_container);

        TextView fmw_desc = (TextView) getActivity().findViewById(R.id.fmw_desc);
        TextView fmw_desc2 = (TextView) getActivity().findViewById(R.id.fmw_desc2);

        ProgressBar mProgressBattery =
                (ProgressBar) getActivity().findViewById(R.id.progress_battery_loading);
        // Tints the indeterminate spinner shown in the battery area while the battery status is
        // unknown.
        UIUtils.setColorFilter(getActivity().getResources().getColor(R.color.progressbar_color),
                mProgressBattery.getIndeterminateDrawable());

        mEnableButton.setOnClickListener(this);
        mDisableButton.setOnClickListener(this);
        // The text labels also start or stop: tv_start_btn starts without the magnifier log event,
        // and tv_stop_btn behaves like the stop button.
        tv_start_btn.setOnClickListener(this);
        tv_stop_btn.setOnClickListener(this);
        mReactivationLockLayout.setOnClickListener(this);
        mRemoteControlLayout.setOnClickListener(this);

        // The wake lock is only created here; sendRequestToStartFindMyGearAlert acquires it with a
        // timeout.
        PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);

        // Receives this fragment, the host manager and the device id, and replaces any earlier
        // static instance.
        mFindMyWearableLocation = new FindMyWearableLocation(mContext,
                mHostManagerInterface, mBTAddress, this);

        mConnectType = HostManagerUtils.getConnectedType(mBTAddress);
        Log.d(TAG, "Connect Type = " + mConnectType);
        // connect type 1 is a Bluetooth connection, anything else is remote
        if (mConnectType == 1) {
            isBTConnection = true;
            bluetoothImage.setImageDrawable(getResources().
                    getDrawable(R.drawable.gm_img_connection_bluetooth,null));
            bluetoothText.setText(R.string.tv_bt_or_scs_text);
        } else {
            isBTConnection = false;
            bluetoothImage.setImageDrawable(getResources().
                    getDrawable(R.drawable.gm_img_connection_remote,null));
            bluetoothText.setText(R.string.tv_bt_scs_text);
        }
        // The description texts depend on whether the wearable reports the voice-call feature.
        if (Utilities.isSupportFeatureWearable(HostManagerUtils.getCurrentDeviceID(mContext),
                GlobalConst.DEVICE_FEATURE_WEARABLE_VOICECALL)) {
            fmw_desc.setText(R.string.find_watch_off_3g);
            fmw_desc2.setText(R.string.find_watch_on_3g);
        } else {
            fmw_desc.setText(R.string.find_watch_off_bt);
            fmw_desc2.setText(R.string.find_watch_on_bt);
        }
        mRemoteControlLayout.setVisibility(View.VISIBLE);
        refreshUI();
        mRemoteControlLayout.setSubTextColor(getResources().
                getColor(R.color.choosed_subtext_orange));
        mReactivationLockLayout.setSubTextColor(getResources().
                getColor(R.color.choosed_subtext_orange));

        Log.d(TAG, "isBTConnection" + isBTConnection);

        // Draws the lock state from the stored preference before any battery broadcast arrives.
        prepareScreenLockView();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        // Reactivation Lock Change to On or Off on basis of setting value in shared pref
        String settingValue = mHostManagerInterface.getPreferenceWithFilename
                (mBTAddress, "scs_pref_RL",
                        "reactivation_lock_setting_value");
        Log.d(TAG, "RL::settingValue = " + settingValue);
        // Only the exact string "true" shows On; null or any other value shows Off.
        if ("true".equals(settingValue)) {
            mReactivationLockLayout.setSubText(R.string.on_text);
        } else {
            mReactivationLockLayout.setSubText(R.string.off_text);
        }

        // Registered on each resume and removed in onPause with LISTEN_NONE, so calls are watched
        // only while the screen is in front.
        mTelePhonyMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        mTelePhonyMgr.listen(mCallListener, PhoneStateListener.LISTEN_CALL_STATE);
        mUPSMode = Utilities.isUltraPowerSavingMode(
                HostManagerUtils.getCurrentDeviceID(mContext));
        Log.d(TAG, "mUPSMode = " + mUPSMode);

        // Sends host-manager messages to SetupHandler from now on; onDestroy sets the listener
        // back to null.
        HostManagerInterface.getInstance().
                setFindMyWearableSetupListener(mSetupHandler);
        HostManagerInterface.getInstance().getWearableInfo();

        // On tablets onPause leaves the flag set, so a resume after a pause without a stop
        // restarts the animation; otherwise the start button is enabled again.
        if (isStartButtonClickCheck) {
            if (animFindMyWatch != null) {
                animFindMyWatch.start();
            }
        } else {
            mEnableButton.setEnabled(true);
            mEnableButtonState = true;
            if (animFindMyWatch != null && animFindMyWatch.isRunning()) {
                animFindMyWatch.stop();
            }
        }

        // A new receiver is registered on each resume with the permission string as
        // broadcastPermission, so only senders holding that permission reach it; onPause
        // unregisters it.
        IntentFilter filter = new IntentFilter(ACTION_STOP_FIND_MY_GEAR_WEARABLE_WIDGET);
        filter.addAction(ACTION_STOP_FIND_MY_GEAR_WEARABLE);
        mFindMyWatchReceiver = new FindMyWatchReceiver();

        filter.addAction(ACTION_GET_WEARABLE_BATTERY_LEVEL);
        filter.addAction(ACTION_GET_WEARABLE_SCREENLOCK_STATUS);
        getActivity().registerReceiver(mFindMyWatchReceiver, filter,
                "com.samsung.accessory.permission.ACCESSORY_FRAMEWORK", null);

        // The connection type is read again on each resume, so a change while paused updates the
        // icon and text.
        mConnectType = HostManagerUtils.getConnectedType(mBTAddress);
        Log.d(TAG, "Connect Type = " + mConnectType);
        if (mConnectType == 1) {
            isBTConnection = true;
            bluetoothImage.setImageDrawable(getResources().
                    getDrawable(R.drawable.gm_img_connection_bluetooth,null));
            bluetoothText.setText(R.string.tv_bt_or_scs_text);
        } else {
            isBTConnection = false;
            bluetoothImage.setImageDrawable(getResources().
                    getDrawable(R.drawable.gm_img_connection_remote,null));
            bluetoothText.setText(R.string.tv_bt_scs_text);
        }
        mRemoteControlLayout.setVisibility(View.VISIBLE);
        refreshUI();
        Log.d(TAG, "isBTConnection" + isBTConnection);
    }

    @Override
    public void onPause() {
        Log.e(TAG, "onPause:: isStartButtonClickCheck :: " + isStartButtonClickCheck);
        super.onPause();
        // On phones, leaving the screen stops a running alert and puts the layout back in its
        // start state; on tablets the alert keeps running.
        if (!Utilities.isTablet()) {
            if (isStartButtonClickCheck) {
                sendRequestToStopFindMyGearAlert();

                mEnableButton.setEnabled(true);
                mEnableButtonState = true;

                isStartButtonClickCheck = false;
                if (animFindMyWatch != null && animFindMyWatch.isRunning()) {
                    animFindMyWatch.stop();
                }
                mRelStart.setVisibility(View.VISIBLE);
                mRelStop.setVisibility(View.GONE);
            }
        }
        mTelePhonyMgr.listen(mCallListener, PhoneStateListener.LISTEN_NONE);
        if (mFindMyWatchReceiver != null) {
            getActivity().unregisterReceiver(mFindMyWatchReceiver);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "on stop");
        // Clears the flag without sending a stop; on phones onPause has already sent one.
        isStartButtonClickCheck = false;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        // Releases the wake lock before the references below are nulled.
        removeWakeLock();

        if (mEnableButton != null) {
            mEnableButton.setOnClickListener(null);
            mEnableButton = null;
        }
        if (mFindMyWearableLocation != null) {
            // The static location helper gets a final call with true before it is dropped.
            mFindMyWearableLocation.showGearLocationScanningPopup(true);
            mFindMyWearableLocation = null;
        }
        if (mImgFindMyWatchSearching != null) {
            mImgFindMyWatchSearching.setImageDrawable(null);
            mImgFindMyWatchSearching.setBackground(null);
            mImgFindMyWatchSearching = null;
        }

        if (animFindMyWatch != null) {
            if (animFindMyWatch.isRunning()) {
                animFindMyWatch.stop();
            }
            animFindMyWatch = null;
        }
        if (mSetupHandler != null) {
            mSetupHandler = null;
        }
        mCallListener = null;
        mContext = null;
        mRootView = null;
        // Detaches SetupHandler so the host manager stops posting to this destroyed fragment.
        HostManagerInterface.getInstance().
                setFindMyWearableSetupListener(null);
        try {
            if (mReceiver != null) {
                Log.d(TAG,"inside onDestroy() unregister the receiver");
                getActivity().unregisterReceiver(mReceiver);
            }
        } catch (IllegalArgumentException e) {
            Log.d(TAG,"catching IllegalArgumentException in onDestroy()");
            e.printStackTrace();
        }
        // Asks the runtime to collect garbage after the references above are released.
        System.gc();
    }

    /**
     * Returns true until a fixed cutoff date and false once the current time is past it. A
     * ParseException also returns false.
     */
    private boolean isSupportGetLocation() {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            Date limitDate = sdf.parse("15/03/2021");
            Date currentTime = Calendar.getInstance().getTime();
            if (currentTime.after(limitDate)) {
                Log.i(TAG, "isSupportGetLocation not support get Location from phone");
                return false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Builds the notice dialog with its message filled in by getDateEOS; its OK button cancels the
     * dialog.
     */
    private void showEOSDialog() {
        mEOSDialog = new CommonDialog(mContext, 1, 0, 1);

        mEOSDialog.createDialog();
        mEOSDialog.setTitle(getResources()
                .getString(R.string.samsung_apps_notice));
        String messegeString = getResources().getString(
                R.string.eos_of_locate_gear,
                getDateEOS());
        mEOSDialog.setMessage(messegeString);
        mEOSDialog.setOkBtnListener(view -> {
            mEOSDialog.cancel();
        });
        mEOSDialog.setTextToOkBtn(getResources()
                .getString(R.string.bnr_ok));
    }

    /**
     * Returns the same cutoff date in a different field order by country: year/month/day for KR,
     * month/day/year for US, and day/month/year for all others.
     */
    private String getDateEOS() {
        if (Locale.getDefault().getCountry().equals("KR")) {
            return "2021/03/15";
        } else if (Locale.getDefault().getCountry().equals("US")) {
            return "03/15/2021";
        } else {
            return "15/03/2021";
        }
    }

    @Override
    protected void customizeActionBar() {
        mActionBarHelper.removeAllActionBarButtons();
        mActionBarHelper.setActionBarTitle(R.string.find_my_gear);
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        // Stops a running alert before the view is torn down.
        doBackPressed();
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        int commandType;
        Log.d(TAG, "inside onclick" + v.getId());
        getActivity().invalidateOptionsMenu();
        // The two start ids set commandType and fall through to the shared start code below; stop,
        // navigation and unknown ids return early.
        switch (v.getId()) {
            case R.id.newStartButton:
                // 0 marks the magnifier button, 1 the text start button; the text button logs its
                // own event here, so only 0 logs after the switch.
                commandType = 0;
                break;
            case R.id.tv_start_btn:
                if (mConnectType == 1) {
                    LoggerUtil.insertLog(
                            mContext, "C015",
                            "Find My Gear Start Button BT Connection");
                } else {
                    LoggerUtil.insertLog(
                            mContext, "C015",
                            "Find My Gear Start Button SCS Connection");
                }
                commandType = 1;
                break;
            case R.id.tv_stop_btn:
            case R.id.newStopButton:
                // The stop path runs whether or not an alert is running: it clears the flag, stops
                // the animation, sends a stop and shows the start layout.
                isStartButtonClickCheck = false;
                if (animFindMyWatch != null && animFindMyWatch.isRunning()) {
                    animFindMyWatch.stop();
                }
                // Here the call check only feeds the log, but it still shows its toast if a call
                // is active.
                Log.d(TAG, "checkState = " + checkCallState());
                sendRequestToStopFindMyGearAlert();
                mRelStart.setVisibility(View.VISIBLE);
                mRelStop.setVisibility(View.GONE);
                return;
            case R.id.remote_control_layout:
                Log.d(TAG, "Launching HMRemoteContolActivity");
                Navigator.startSecondLvlFragment(mContext, HMRemoteContolActivity.class);
                return;
            case R.id.reactivation_lock_layout:
                Navigator.startSecondLvlFragment(mContext, HMReactivationLockActivity.class);
                return;
            default:
                return;
        }
        // only the magnifier button logs the search event
        if (commandType == 0) {
            if (mConnectType == 1) {
                LoggerUtil.insertLog(
                        mContext, "C012",
                        "Find My Gear Magnifier Search Button BT Connection");
            } else {
                LoggerUtil.insertLog(
                        mContext, "C012",
                        "Find My Gear Magnifier Search Button SCS Connection");
            }
        }
        // Starts only when no call is ringing or off-hook; otherwise checkCallState shows the
        // toast and none of the flags change.
        if (!checkCallState()) {
            isStartButtonClickCheck = true;
            isStopAlertMenuCheck = true;
            mEnableButtonState = false;
            mRelStart.setVisibility(View.GONE);
            // The searching image gets its background and becomes visible; the rotation started
            // inside sendRequestToStartFindMyGearAlert runs on this image.
            mImgFindMyWatchSearching.setBackgroundResource(R.drawable.gm_fmg_circle);
            mImgFindMyWatchSearching.setVisibility(View.VISIBLE);
            mRelStop.setVisibility(View.VISIBLE);

            sendRequestToStartFindMyGearAlert();
            // Stopping before starting makes the frame animation begin again from its first frame.
            if (animFindMyWatch != null) {
                animFindMyWatch.stop();
                animFindMyWatch.start();
                Log.d(TAG, " mAnimFindMyWatch.isRunning() : "
                        + animFindMyWatch.isRunning());
            }
        }
    }

    /**
     * Releases only a lock that is still held. A lock already released by its timeout is no longer
     * held, so the field stays non-null and the next start reuses it; anything thrown by release
     * is logged.
     */
    private void removeWakeLock() {
        if (mWakeLock != null && mWakeLock.isHeld()) {
            try {
                mWakeLock.release();
                mWakeLock = null;
            } catch (Throwable th) {
                Log.d(TAG, "Exception " + th.toString());
            }
        }
    }

    /**
     * If the host manager reports the 3G setting off, the stored remote-control preference is
     * forced to false first, so the row shows Off. apply updates the in-memory value at once, so
     * the read below already sees false; when the setting is on, the stored value decides.
     */
    private void refreshUI() {
        // update remote control
        SharedPreferences pref = mContext.getSharedPreferences(
                "findMyDeviceControlRemotelyPref",
                Context.MODE_PRIVATE);
        boolean value = mHostManagerInterface.getThreeGSettingValue(
                HostManagerUtils.getCurrentDeviceID(mContext));

        Log.d(TAG, "value : " + value);

        if (!value) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("findMyDeviceControlRemotelyPref", false);
            editor.apply();
        }

        boolean findMyDeviceControlRemotely = pref.getBoolean(
                "findMyDeviceControlRemotelyPref", false);
        Log.d(TAG, "findMyDeviceControlRemotelyPref : " + findMyDeviceControlRemotely);
        if (findMyDeviceControlRemotely) {
            mRemoteControlLayout.setSubText(R.string.on_text);
        } else {
            mRemoteControlLayout.setSubText(R.string.off_text);
        }
    }

    private void doBackPressed() {
        Log.d(TAG, "doBackPressed");
        // mEnableButton is null if onStart never bound the views, and then no stop is sent.
        if (mEnableButton == null) {
            return;
        }
        mEnableButton.setEnabled(true);
        if (isStartButtonClickCheck) {
            sendRequestToStopFindMyGearAlert();
        }
    }

    /**
     * Re-enables the start button and sends a stop if an alert is flagged as running.
     */
    protected void onUserLeaveHint() {
        Log.d(TAG, "onUserLeaveHint");
        mEnableButton.setEnabled(true);
        if (isStartButtonClickCheck) {
            sendRequestToStopFindMyGearAlert();
        }
    }


    /**
     * Handles three host-manager message kinds. The two started/stop kinds change the UI only
     * while the fragment is visible; the alert-start kind is handled only for wearables with the
     * "voicecall" feature.
     */
    private class SetupHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GlobalConst.JSON_MESSAGE_RESPONSE_FIND_MY_WEARABLE_DEVICE_ACTIVITY_STARTED_FROM_WEARABLE:
                    Log.d(TAG, ("FIND_MY_WEARABLE_DEVICE_ACTIVITY_STARTED_FROM_WEARABLE "+ isVisible()));
                    Bundle bundle = msg.getData();
                    String result = bundle.getString("RESULT");
                    Log.d(TAG, "result: " + result);

                    if (isVisible()) {

                        Handler handler = new Handler();
                        // After 500 ms the start button is enabled again, but only if it is still
                        // marked disabled, still bound, and the start layout is still hidden,
                        // meaning an alert is still shown as running.
                        if ("success".equals(result)) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!mEnableButtonState
                                            && mEnableButton != null && mRelStart.getVisibility() == View.GONE) {
                                        mEnableButton.setEnabled(true);
                                        mEnableButtonState = true;
                                    }
                                }
                            }, 500);
                        } else if ("failure".equals(result)) {

                            // A failure result resets the screen to its start state and releases
                            // the wake lock without sending a stop.
                            if (animFindMyWatch != null && animFindMyWatch.isRunning()) {
                                animFindMyWatch.stop();
                            }
                            mImgFindMyWatchSearching.setVisibility(View.GONE);
                            mImgFindMyWatchSearching.clearAnimation();
                            removeWakeLock();

                            mRelStart.setVisibility(View.VISIBLE);
                            mRelStop.setVisibility(View.GONE);
                            getActivity().invalidateOptionsMenu();
                            isStartButtonClickCheck = false;
                            isStopAlertMenuCheck = false;
                        }
                    }
                    break;
                // The wearable stopped the alert itself, so the UI is reset and the rating counter
                // is bumped just as in the app-side stop, but no stop message is sent back.
                case GlobalConst.JSON_MESSAGE_REQUEST_STOP_FIND_MY_WEARABLE_DEVICE_FROM_WEARABLE:
                    Log.d(TAG, "STOP_FIND_MY_WEARABLE_DEVICE_FROM_WEARABLE "+ isVisible());
                    if (isVisible()) {
                    if (animFindMyWatch != null && animFindMyWatch.isRunning()) {
                        animFindMyWatch.stop();
                    }
                    mRelStart.setVisibility(View.VISIBLE);
                    mRelStop.setVisibility(View.GONE);
                    getActivity().invalidateOptionsMenu();
                    AppRatingSettings.addCount(mContext, 2, false);
                    mImgFindMyWatchSearching.setVisibility(View.GONE);
                    mImgFindMyWatchSearching.clearAnimation();
                    removeWakeLock();

                    isStartButtonClickCheck = false;
                    isStopAlertMenuCheck = false;
                    }
                    break;
                case GlobalConst.JSON_MESSAGE_RESPONSE_FIND_MY_WEARABLE_ALERTSTART_FROM_WEARABLE:
                    if (Utilities.isSupportFeatureWearable(
                            HostManagerUtils.getCurrentDeviceID(mContext),
                            "voicecall")) {
                        Bundle bundle1 = msg.getData();
                        int callStateGear = bundle1.getInt("callState");
                        Log.d(TAG, "JSON_MESSAGE_RESPONSE_FIND_MY_WEARABLE_ALERTSTART_FROM_WEARABLE. callStateGear  "
                                        + callStateGear);
                        // If the wearable reports a ringing or off-hook call, the start is shown
                        // as unavailable and the UI is reset like a failure. This case then falls
                        // into default, which only breaks.
                        if (callStateGear == TelephonyManager.CALL_STATE_RINGING
                                || callStateGear == TelephonyManager.CALL_STATE_OFFHOOK) {
                            Toast.makeText(getActivity(),
                                    getResources().
                                            getString(R.string.SS_UNAVAILABLE_DURING_CALL),
                                    Toast.LENGTH_SHORT).show();
                            if (animFindMyWatch != null && animFindMyWatch.isRunning()) {
                                animFindMyWatch.stop();
                            }
                            mImgFindMyWatchSearching.setVisibility(View.GONE);
                            mImgFindMyWatchSearching.clearAnimation();
                            removeWakeLock();

                            mRelStart.setVisibility(View.VISIBLE);
                            mRelStop.setVisibility(View.GONE);
                            getActivity().invalidateOptionsMenu();
                            isStartButtonClickCheck = false;
                            isStopAlertMenuCheck = false;
                        }
                    }
                default:
                    break;
            }
        }
    }

    /**
     * Returns true and shows the unavailable-during-call toast when the phone is ringing or
     * off-hook; returns false when idle or when no TelephonyManager is available.
     */
    private boolean checkCallState() {
        TelephonyManager telephonyManager = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return false;
        }
        int callState = telephonyManager.getCallState();
        switch (callState) {
            case TelephonyManager.CALL_STATE_RINGING:
            case TelephonyManager.CALL_STATE_OFFHOOK:
                Toast.makeText(mContext, getResources().
                                getString(R.string.SS_UNAVAILABLE_DURING_CALL),
                        Toast.LENGTH_SHORT).show();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Log.d(TAG, "onConfigurationChanged......");

    }

    /**
     * Queues the start message 1000 ms later, acquires the wake lock, and starts the rotation. The
     * payload is "alertTime :180", with "callState : true" added straight after for voice-call
     * wearables, giving "alertTime :180callState : true".
     */
    private void sendRequestToStartFindMyGearAlert() {
        Log.d(TAG, "sendRequestToStartFindMyGearAlert");
        isSendRequest = true;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isSendRequest) {
                    String result = null;
                    // Always true, so voice-call wearables always receive callState true.
                    boolean callState = true;
                    if (Utilities.isSupportFeatureWearable
                            (mBTAddress, "voicecall")) {
                        result = "alertTime :" + FIND_MY_WATCH_ALERT_TIME
                                +  "callState : " + String.valueOf(callState);
                    } else {
                        result = "alertTime :" + FIND_MY_WATCH_ALERT_TIME;
                    }
                    // Reads the current device id when the message is sent, not mBTAddress.
                    String btAddress = HostManagerUtils.getCurrentDeviceID(mContext);
                    HostManagerInterface.getInstance().sendJSONDataFromApp(btAddress,
                            GlobalConst.JSON_MESSAGE_REQUEST_START_FIND_MY_WEARABLE_DEVICE_FROM_APPSIDE, result);
                }
            }
        }, 1000);

        // The timeout is 180000 ms, three minutes. If removeWakeLock nulled the field, a new lock
        // is created with the same flags.
        if (mWakeLock != null) {
            mWakeLock.acquire(180000);
        } else {
            PowerManager pm =
                    (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
            mWakeLock.acquire(180000);
        }
        startFindMyGearAnimation();
    }

    /**
     * Order matters: the flag is cleared and the queued start removed first, then the stop is sent
     * even if no start went out, then the state and wake lock are reset. Callers switch the
     * layouts themselves.
     */
    private void sendRequestToStopFindMyGearAlert() {
        Log.d(TAG, "sendRequestToStopFindMyGearAlert");
        isSendRequest = false;
        AppRatingSettings.addCount(mContext, 2, false);
        // Removes every callback and message on mHandler; in this class only the delayed start
        // runnable is posted to it.
        mHandler.removeCallbacksAndMessages(null);
        String alarm_time_str = FIND_MY_WATCH_ALERT_TIME;

        String btAddress = HostManagerUtils.getCurrentDeviceID(mContext);
        HostManagerInterface.getInstance().sendJSONDataFromApp(btAddress,
                GlobalConst.JSON_MESSAGE_REQUEST_STOP_FIND_MY_WEARABLE_DEVICE_FROM_APPSIDE, alarm_time_str);
        isStartButtonClickCheck = false;
        isStopAlertMenuCheck = false;
        mEnableButtonState = false;
        mImgFindMyWatchSearching.setVisibility(View.GONE);
        mImgFindMyWatchSearching.clearAnimation();
        removeWakeLock();
    }

    /**
     * Reads the stored lock preference: null, empty or "noLock" shows the unlocked text and icon,
     * and any other value such as "pinLock" shows the locked ones.
     */
    private void prepareScreenLockView() {
        String flag_screenlock_string = mHostManagerInterface.getPreferenceWithFilename(mBTAddress,
                GlobalConst.PREF_SCREEN_LOCK, GlobalConst.PREF_SCREEN_LOCK_KEY);
        Log.d(TAG, "flag_screenlock_string " + flag_screenlock_string);
        boolean isNoLockMode = (flag_screenlock_string != null) &&
                ("noLock".equals(flag_screenlock_string));

        boolean flag_screenlock = (flag_screenlock_string == null) ||
                ("".equals(flag_screenlock_string)) ||
                (isNoLockMode);

        Log.d(TAG, "prepareScreenLockView::flag_screenlock = " + flag_screenlock);

        if (!flag_screenlock) {
            screenLockTv.setText(R.string.tv_smartlock_text_lock);
            screenLockImage.setImageDrawable(getResources().
                    getDrawable(R.drawable.gm_img_screen_locked,null));
        } else {
            screenLockTv.setText(R.string.tv_smartlock_text);
            screenLockImage.setImageDrawable(getResources().
                    getDrawable(R.drawable.gm_img_screen_unlocked,null));
        }
    }

    /**
     * The action checks below are independent ifs; the start/stop actions are looked at only while
     * isStopAlertMenuCheck is set.
     */
    public class FindMyWatchReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "FindMyWatchReceiver:" + action + " isStopAlertMenuCheck: "
                    + isStopAlertMenuCheck);

            if (ACTION_GET_WEARABLE_BATTERY_LEVEL.equals(intent.getAction())) {

                String battryLevel = intent.getStringExtra("batterylevel");
                String chargingMode = intent.getStringExtra("chargingmode");
                String isGearLocked = intent.getStringExtra("lockstatusgear");

                // A missing extra or the literal "null" keeps the last level; the same holds for
                // the charging mode below.
                if (battryLevel != null && !battryLevel.equals("null")) {
                    currentBatteryLevel = Integer.parseInt(battryLevel);
                }

                if (chargingMode != null && !chargingMode.equals("null")) {
                    isCharging = Integer.parseInt(chargingMode);
                }
                String flag_remotelock_string
                        = mHostManagerInterface.getPreferenceWithFilename(mBTAddress,
                        GlobalConst.PREF_SCREEN_LOCK, GlobalConst.PREF_SCREEN_LOCK_KEY);
                Log.d(TAG, "flag_remotelock_string " + flag_remotelock_string);
                // Syncs the stored lock preference with the wearable's report. If the stored value
                // is not "gearLock" and the wearable reports locked, "pinLock" is stored; if it is
                // "pinLock" and the wearable reports unlocked, "noLock" is stored. For example,
                // stored "noLock" with lockstatusgear "true" becomes "pinLock".
                boolean flag_pinLock = "gearLock".equals(flag_remotelock_string);

                boolean isGearLocked_bool = "true".equals(isGearLocked);
                boolean flag_pinLock1 = "pinLock".equals(flag_remotelock_string);

                Log.d(TAG, "flag_remotelock" + flag_pinLock);

                if (!flag_pinLock && isGearLocked_bool) {
                    Log.d(TAG, "setting pinLock flag_currentPinLockStatus" +
                            isGearLocked_bool);
                    mHostManagerInterface.setPreferenceWithFilename(mBTAddress,
                            GlobalConst.PREF_SCREEN_LOCK, GlobalConst.PREF_SCREEN_LOCK_KEY,
                            "pinLock");
                } else if (flag_pinLock1 && !isGearLocked_bool) {
                    Log.d(TAG, "setting noLock flag_currentPinLockStatus" +
                            isGearLocked_bool + " flag_pinLock" + flag_pinLock1);
                    mHostManagerInterface.setPreferenceWithFilename(mBTAddress,
                            GlobalConst.PREF_SCREEN_LOCK, GlobalConst.PREF_SCREEN_LOCK_KEY,
                            "noLock");
                }

                Log.d(TAG, "currentBatteryLevel " + currentBatteryLevel + " isCharging "
                        + isCharging + " isGearLocked " + isGearLocked);

                setBatteryIconImage(currentBatteryLevel, isCharging);

                if (isBatteryStatusUnknown) {
                    Log.d(TAG, "Battery Status was unknown. making Battery Percentage Holder visible");
                    mBatteryPercentageHolder.setVisibility(View.VISIBLE);
                    mBatteryLoadingHolder.setVisibility(View.GONE);
                    isBatteryStatusUnknown = false;
                }
                // Redraws the lock view after the possible preference update above.
                prepareScreenLockView();
            }
            if (ACTION_GET_WEARABLE_SCREENLOCK_STATUS.equals(intent.getAction())) {
                prepareScreenLockView();
            }
            // The widget start/stop actions only flip the flags and the button's enabled state;
            // the menu stop resets the whole UI, and only while the fragment is visible.
            if (isStopAlertMenuCheck) {
                if (ACTION_STOP_FIND_MY_GEAR_WEARABLE_WIDGET.equals(intent.getAction())) {
                    mEnableButton.setEnabled(true);
                    mEnableButtonState = true;
                    isStartButtonClickCheck = false;
                } else if (ACTION_START_FIND_MY_GEAR_WEARABLE_WIDGET.equals(intent.getAction())) {
                    mEnableButton.setEnabled(false);
                    mEnableButtonState = false;
                    isStartButtonClickCheck = true;
                } else if (ACTION_STOP_FIND_MY_GEAR_WEARABLE.equals(intent.getAction())
                        && isVisible()) {
                    if (animFindMyWatch != null && animFindMyWatch.isRunning()) {
                        animFindMyWatch.stop();
                    }
                    mRelStart.setVisibility(View.VISIBLE);
                    mRelStop.setVisibility(View.GONE);
                    getActivity().invalidateOptionsMenu();

                    mImgFindMyWatchSearching.setVisibility(View.GONE);
                    mImgFindMyWatchSearching.clearAnimation();
                    removeWakeLock();

                    isStartButtonClickCheck = false;
                    isStopAlertMenuCheck = false;
                }
            }
        }
    }

    /**
     * Sets the battery text with the locale's number format and sizes the empty part of the icon
     * as 32 - level * 0.24 dp, cut to an int. Level 100 gives 8 dp, level 50 gives 20 dp, and
     * level 0 or power-saving mode gives 32 dp; the result is then converted to pixels.
     */
    private void setBatteryIconImage(int level, int chargingMode) {
        NumberFormat mNf = NumberFormat.getNumberInstance(getActivity().
                getResources().getConfiguration().locale);
        String mFormattedLevel = mNf.format(level);
        batteryTextview.setText(mFormattedLevel + "%");
        int heightInPxl;
        if (!mUPSMode) {
            heightInPxl = (int) (32 - (level * 0.24));
        } else {
            heightInPxl = 32;
        }
        int heightInDimen = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                heightInPxl, getResources().getDisplayMetrics());
        Log.d(TAG, "height" + heightInDimen + " isCharging " + chargingMode);
        ViewGroup.LayoutParams layoutParams = batteryFillImage.getLayoutParams();
        layoutParams.height = heightInDimen;
        batteryFillImage.setLayoutParams(layoutParams);
        batteryFillImage.setVisibility(View.VISIBLE);
        batteryFillImagetop.setVisibility(View.VISIBLE);
        // When not charging, a level below 5 sets both fill colours and the low-battery icon; 5 to
        // 20 sets only the colours and keeps the current icon.
        if (level < 5 && chargingMode == 0) {
            batteryFillImagetop.setBackgroundColor(Color.parseColor("#ee5503"));
            batteryFillImage.setBackgroundColor(Color.parseColor("#eec1a9"));
            batteryTopImage.setImageDrawable(getResources().
                    getDrawable(R.drawable.gm_img_battery_low_battery,null));
        } else if (level < 21 && level >= 5 && chargingMode == 0) {
            batteryFillImage.setBackgroundColor(Color.parseColor("#eec1a9"));
            batteryFillImagetop.setBackgroundColor(Color.parseColor("#ee5503"));
        }
        // Power-saving mode hides both fill views and shows its icon whatever the charging state;
        // otherwise charging mode 1 shows the charging icon, and any other value keeps the current
        // icon.
        if (mUPSMode) {
            batteryFillImage.setVisibility(View.GONE);
            batteryFillImagetop.setVisibility(View.GONE);
            batteryTopImage.setImageDrawable(getResources().
                    getDrawable(R.drawable.gm_img_battery_power_saving_mode,null));
        } else {
            if (chargingMode == 1) {
                batteryTopImage.setImageDrawable(getResources().
                        getDrawable(R.drawable.gm_img_battery_charging,null));
            }
        }
    }

    /**
     * Loads the rotation from resources on each call and runs it on the searching image; the stop
     * paths end it with clearAnimation.
     */
    private void startFindMyGearAnimation() {
        Log.d(TAG, "startFindMyGearAnimation");
        final Animation myRotationCW = AnimationUtils.
                loadAnimation(mContext, R.anim.find_my_gear_searching);

        if (mImgFindMyWatchSearching != null && myRotationCW != null) {
            mImgFindMyWatchSearching.startAnimation(myRotationCW);
        }
    }
}
