/*
 * Shows a paired wearable's battery state: a level ring, how long the device has been in use, the
 * time remaining or needed to charge, and a per-app usage list. onStart registers listeners with
 * HostManagerInterface and broadcast receivers, then loadBatteryAppsList asks for usage info and
 * switches the screen to a checking state. The reply arrives at mBatteryUsageSetupHandler, which
 * parses the level and charging mode, paints the circle and the texts, keeps only the apps whose
 * icon image can be loaded, and rebuilds the list view. currentBatteryLevel, isCharging and
 * mBatteryAppsList are fields written by that handler and by BatteryLevelReceiver and read by the
 * drawing helpers and list clicks. onResume re-checks pairing and may hand over to the new-device
 * flow; onStop and onDestroy undo the registrations.
 */
package com.samsung.android.gearfit2plugin.activity.setting;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.samsung.android.gearfit2plugin.ConnectionManager;
import com.samsung.android.gearfit2plugin.HostManagerApplication;
import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.ActivityStackManager;
import com.samsung.android.gearfit2plugin.activity.ConnectionUtil;
import com.samsung.android.gearfit2plugin.activity.Navigator;
import com.samsung.android.gearfit2plugin.activity.setting.circle.CircleContainer;
import com.samsung.android.gearfit2plugin.activity.watchapps.HMGearAppInfo;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearfit2plugin.commonui.CommonDialog;
import com.samsung.android.gearfit2plugin.commonui.CustomDialog;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.gearfit2plugin.pm.apprating.AppRatingSettings;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.gearfit2plugin.util.LoggerUtil;
import com.samsung.android.gearfit2plugin.util.tUHMUtilities;
import com.samsung.android.hostmanager.aidl.Constant;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;
import com.samsung.android.hostmanager.aidl.WearableBatteryUsageAppInfo;
import com.samsung.android.hostmanager.aidl.WearableBatteryUsageInfo;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.service.samsungaccount.SARequestAppInfo;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.uhm.framework.appregistry.RegistryDbManagerWithProvider;
import com.samsung.android.uhm.framework.appregistry.data.DeviceRegistryData;
import com.samsung.android.uhm.framework.ui.actionbar.ActionBarButton;
import com.samsung.android.uhm.framework.ui.base.ActionBarHelper;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for the wearable battery screen; it also serves as the action bar listener
 * (closeScreen) and as the circle listener (onRoundEnd), so both helpers call back into it.
 */
public class HMSmartManagerBattery extends BaseFragment implements ActionBarHelper.ActionBarListener, CircleContainer.CircleListener {
    /**
     * CONNECTED and DISCONNECTED are the two values getConnectionStatus returns; setConnectionText
     * switches on them and on UNPAIRED.
     */
    public static final int CONNECTED = 1;
    public static final int DISCONNECTED = 0;
    private static final String TAG = HMSmartManagerBattery.class.getSimpleName();
    /**
     * Action matched by BatteryLevelReceiver; it carries level, charging and lock status as string
     * extras.
     */
    private static final String ACTION_GET_WEARABLE_BATTERY_LEVEL =
            "com.samsung.android.app.watchmanager.widget.getwearablebatterystatus.LEVEL";
    /**
     * Request code passed to the account login launch in showSALogInPopup and matched again in
     * onActivityResult.
     */
    private static int REQUEST_CODE_SA_SIGNIN = 1999;
    /**
     * -1 is the value of Activity.RESULT_OK, so a normal successful return from the login screen
     * matches.
     */
    private static int RESULT_OK_SA_SIGNIN = -1;
    /**
     * Levels strictly below this are drawn in the bad state: 14 is bad, 15 is good.
     */
    private static int LOW_BATTERY_LEVEL = 15;
    /**
     * STATE_BAD and STATE_GOOD are the state arguments passed to CircleContainer.setScore by
     * setBatteryIconImage.
     */
    public static final int STATE_BAD = 3;
    public static final int STATE_GOOD = 1;
    /**
     * Status that setConnectionText substitutes when HostManagerUtils reports the address as
     * unpaired; it lands in the default branch.
     */
    public static final int UNPAIRED = -1;
    private Context mContext;
    private HMSmartManagerBatteryListAdapter mBatteryAppsListAdapter = null;
    private ArrayList<WearableBatteryUsageAppInfo> mBatteryAppsList = null;
    private TextView batteryUsageTextview;
    private TextView batteryRemainTextview;
    /**
     * Text colors of the remaining-time view captured once before any recoloring, so
     * setBatteryIconImage can restore them when the level rises back to 15 or more.
     */
    private ColorStateList mRemainTextDefaultColors;
    private ImageView batteryCharging;
    private TextView estimatedBatteryTv;
    private ProgressBar batteryUsageCheckingImageview;
    private TextView batteryUsageValue;
    private TextView percantageSignTv;
    private DeviceInfo mDeviceInfo = null;
    private String mModel;
    private String mBTAddress;
    private String mDeviceId;
    private CommonDialog disconnect_dialog = null;
    private CustomDialog go_to_setupwizard_dialog = null;
    /**
     * When true, the next STATE_DISCONNECTED message in mCMHandler starts the setup wizard for
     * mBTAddress and resets the flag, so the wizard opens at most once per arming.
     */
    private boolean mIsDisconnectForSetupWizard = false;
    /**
     * Gates the Bluetooth branch of mReceiver; while false, Bluetooth state broadcasts fall
     * through to checks that do not match them and are ignored.
     */
    private boolean isEnableBTbyPlugin = false;
    /**
     * Read from Utilities.isUltraPowerSavingMode on each onResume; setListView passes it to the
     * adapter and drops item clicks while it is true.
     */
    private boolean mUPSMode = false;
    /**
     * Last parsed level and charging flag; a missing or "null" extra leaves the previous value in
     * place, so the fields start at 0 until a value arrives.
     */
    private int currentBatteryLevel = 0;
    private int isCharging = 0;
    private HostManagerInterface mHostManagerInterface;
    private CircleContainer mCircleContainer;
    /**
     * True from onStart until the first usage response; while it holds, onRoundEnd restarts the
     * ripple, so the animation loops until data arrives.
     */
    private boolean mIsFirstScanning;
    private ListView mBatteryAppsListView = null;
    /**
     * Progress dialog created on first use by runRemoteTurnOnDialog and set back to null when
     * dismissRemoteTurnOnDialog closes it.
     */
    private Dialog mRemoteConnTurnOnDialog = null;
    /************************************************************************************************************************
     * 	@Description        Handler to manage with Connection Manager
     ************************************************************************************************************************/
    private Handler mCMHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after onDestroy has cleared mHostManagerInterface are dropped
            // here, before any status work.
            if (mHostManagerInterface == null) {
                Log.d(TAG, "mHostManagerInterface is null. return this handler.");
                return;
            }
            switch (msg.what) {
                case Constant.STATE_CONNECTED:
                    Log.d(TAG, "mCMHandler STATE_CONNECTED");
                    // A connect request still pending is cancelled once the link is up, then the
                    // device info is read again for the now-connected address.
                    ConnectionUtil.cancelConnectDevice();
                    if (mHostManagerInterface == null) {
                        mHostManagerInterface = HostManagerInterface.getInstance();
                    }
                    mDeviceInfo = mHostManagerInterface.getWearableStatus(mBTAddress);
                    updatedDeviceInfo();
                    break;
                case Constant.STATE_DISCONNECTED:
                    Log.d(TAG, "mCMHandler STATE_DISCONNECTED");
                    // Opening the setup wizard waits for this disconnect event rather than
                    // happening where the disconnect was requested.
                    if (mIsDisconnectForSetupWizard) {
                        HostManagerUtils.startSetupwizardWithAddress(mContext, mBTAddress);
                        mIsDisconnectForSetupWizard = false;
                    }
                    break;
            }
            Log.d(TAG, "call setConnectionText from CMHandler");
            // Runs after both states, so the stored status text follows ConnectionManager's
            // current view whatever message arrived.
            setConnectionText(getConnectionStatus());
        }
    };
    /**
     * Value stored as "circle_autoconnection_popup" by the auto-connection dialog; OK forces it to
     * true, while Cancel stores whatever the checkbox left.
     */
    private boolean circlePopupChecked = false;
    /**
     * One receiver serves three actions. onCreateView registers it for configuration changes, and
     * onStart registers it for configuration changes, Bluetooth state and the circle popup.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only acts when isEnableBTbyPlugin is set; otherwise a Bluetooth state change falls
            // through to the next tests and is ignored.
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction()) && isEnableBTbyPlugin) {
                Log.d(TAG, "onReceive()::action = " + intent.getAction());
                // Waits for the adapter to report enabled; the flag is cleared first, so later
                // state changes do not start a second connect.
                if (HostManagerUtils.isBluetoothEnable()) {
                    isEnableBTbyPlugin = false;
                    try {
                        // Blocks the receiver's thread for 500 ms before the connect request is
                        // issued; an interrupt only prints the trace and the connect still
                        // proceeds.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    ConnectionUtil.connectDevice(mBTAddress, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            if (mHostManagerInterface == null) {
                                Log.d(TAG, "mHostManagerInterface is null. return this handler.");
                                return;
                            }
                            // The connect callback reports 1 for success and 0 for failure; other
                            // values do nothing.
                            int isSuccess = msg.what;
                            switch (isSuccess) {
                                case 1:
                                    Log.d(TAG, "success to connect");
                                    // call Plugin API for each data
                                    mDeviceInfo = mHostManagerInterface.getWearableStatus(mBTAddress);
                                    updatedDeviceInfo();
                                    Log.d(TAG, "call setConnectionText from connect success");
                                    setConnectionText(getConnectionStatus());
                                    break;
                                case 0:
                                    Log.d(TAG, "call setConnectionText from connect fail");
                                    // On failure the text is set for DISCONNECTED directly instead
                                    // of asking ConnectionManager.
                                    setConnectionText(DISCONNECTED);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }, mContext, null);
                }
            } else if (GlobalConst.ACTION_CIRCLEAUTOCONNECTION_POPUP.equals(intent.getAction())) {
                // Circle auto-connection request broadcast; the dialog itself decides whether to
                // appear from stored preferences.
                showCircleAutoConnectionPopup();
            } else if ((intent.getAction() != null) && (intent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED))) {
                Log.e(TAG, "mReceiver - message : " + Intent.ACTION_CONFIGURATION_CHANGED);
                // A configuration change finishes the hosting activity instead of letting the
                // fragment re-layout.
                getActivity().finish();
            }
        }
    };

    /**
     * Inflates the layout and registers mReceiver on the activity context for configuration
     * changes only, guarded by the host manager permission; mContext set here is used by later
     * callbacks, and onDestroy unregisters through it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView()");
        View view = inflater.inflate(R.layout.activity_gear_battery_usage_smartmanager, container, false);
        mContext = getActivity();
        IntentFilter systemfilter = new IntentFilter();
        systemfilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        mContext.registerReceiver(mReceiver, systemfilter, GlobalConst.ACCESS_UNIFIED_HOST_MANAGER_PERM, null);
        return view;
    }

    @Override
    public void onStart() {
        Log.i(TAG, "onStart()");
        super.onStart();

        // The device id is read from the fragment's context first and then, if null, from
        // mContext, which onCreateView set to the activity.
        mBTAddress = HostManagerUtils.getCurrentDeviceID(getContext());
        if (mBTAddress == null) {
            mBTAddress = HostManagerUtils.getCurrentDeviceID(mContext);
        }
        Log.d(TAG, "mBTAddress : " + mBTAddress);
        mHostManagerInterface = HostManagerInterface.getInstance();
        if (mHostManagerInterface != null) {
            try {
                // Both listeners are handlers of this fragment; onStop sets them back to null so
                // replies stop reaching it while it is hidden.
                mHostManagerInterface.setSmartManagerBatteryListener(mBatteryUsageSetupHandler);
                mHostManagerInterface.setMyAppsSetupListener(mAppsHandler);

                // The returned setting is only logged; the catch covers an interface that throws
                // NullPointerException during these calls.
                final boolean settingValue = mHostManagerInterface.getThreeGSettingValue(mBTAddress);
                Log.d(TAG, "settingValue : " + settingValue);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        // Views are looked up on the activity, not on the inflated fragment view, which is only
        // possible because onStart runs after onCreateView has attached the layout.
        batteryCharging = (ImageView) getActivity().findViewById(R.id.battery_charging);
        batteryUsageTextview = (TextView) getActivity().findViewById(R.id.battery_usage_time);
        estimatedBatteryTv = (TextView) getActivity().findViewById(R.id.estimated_battery_tv);
        batteryUsageCheckingImageview = (ProgressBar) getActivity().findViewById(R.id.battery_usage_checking_image);
        batteryUsageValue = (TextView) getActivity().findViewById(R.id.battery_value);
        percantageSignTv = (TextView) getActivity().findViewById(R.id.percentage_sign);
        batteryRemainTextview = (TextView) getActivity().findViewById(R.id.battery_reamin_time);
        // Taken only once and only while the view exists, so a later low-battery recolor does not
        // replace the saved defaults.
        if (mRemainTextDefaultColors == null && batteryRemainTextview != null) {
            mRemainTextDefaultColors = batteryRemainTextview.getTextColors();
        }
        mCircleContainer = (CircleContainer) getActivity().findViewById(R.id.circle_container_battery);
        // Circle diameter is 70 dp and the second argument is half of it; at 480 dpi that is 210
        // px and 105 px.
        mCircleContainer.setCircle((int) getDpToPixel(mContext, 70), (int) getDpToPixel(mContext, 70) / 2);
        // Arms the ripple loop: each round end restarts it until mBatteryUsageSetupHandler clears
        // mIsFirstScanning.
        mIsFirstScanning = true;
        mCircleContainer.setCircleListener(this);
        mCircleContainer.doRippleAnimation(1, true, true);

        mBatteryLevelReceiver = new BatteryLevelReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_GET_WEARABLE_BATTERY_LEVEL);
        // BatteryLevelReceiver is recreated on each start and unregistered in onStop, so each
        // start-stop cycle pairs one registration with one removal.
        getActivity().registerReceiver(mBatteryLevelReceiver, filter, GlobalConst.ACCESS_UNIFIED_HOST_MANAGER_PERM, null);

        IntentFilter systemfilter = new IntentFilter();
        systemfilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        systemfilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        systemfilter.addAction(GlobalConst.ACTION_CIRCLEAUTOCONNECTION_POPUP); // Circle Auto connection popup
        // Adds Bluetooth state and the circle popup action to mReceiver for the visible period;
        // onStop removes it again.
        getActivity().registerReceiver(mReceiver, systemfilter, GlobalConst.ACCESS_UNIFIED_HOST_MANAGER_PERM, null);

        // Placeholder adapter built from the current list, which is null on a first start;
        // setListView replaces it with a fresh adapter.
        mBatteryAppsListAdapter = new HMSmartManagerBatteryListAdapter(getActivity().getApplicationContext(), R.layout.item_batteryapplist,
                mBatteryAppsList, mUPSMode);
        // Requests fresh usage data each time the screen starts.
        loadBatteryAppsList();
        // The options menu (refresh and optimize) is used only in push mode; otherwise
        // customizeActionBar adds a refresh button instead.
        setHasOptionsMenu(isPushMode());
    }

    /**
     * True only when the device reports the push feature and HostManagerUtils finds the push app
     * among the device's installed apps; lazily fills mHostManagerInterface and mDeviceId first.
     */
    private boolean isPushMode() {
        if (mHostManagerInterface == null) {
            mHostManagerInterface = HostManagerInterface.getInstance();
        }
        if (mDeviceId == null) {
            mDeviceId = HostManagerUtils.getCurrentDeviceID(getActivity());
        }
        final ArrayList<MyAppsSetup> myAppsSetup = mHostManagerInterface.getMyAppsSetup(mDeviceId);
        final boolean isSupportPush = Utilities.isSupportFeatureWearable(mDeviceId, GlobalConst.DEVICE_FEATURE_WEARABLE_PUSH);
        final boolean isPushInstalled = HostManagerUtils.isPushAppInstalled(myAppsSetup);
        return isSupportPush && isPushInstalled;

    }

    /**
     * Called by CircleContainer at the end of each ripple round; restarts the ripple while the
     * first scan is still pending, otherwise lets it stop.
     */
    @Override
    public void onRoundEnd() {
        Log.d(TAG, "mIsFirstScanning " + mIsFirstScanning);
        if (mIsFirstScanning) {
            mCircleContainer.doRippleAnimation(1, true, true);
        } else {
            Log.d(TAG, "OnRound else");
        }
    }

    /**
     * Syncs the device name, refreshes the power saving flag, checks pairing and may leave for the
     * new-device screen, then restarts the ripple before super.onResume.
     */
    @Override
    public void onResume() {
        Log.i(TAG, "onResume()");
        final String aliasName = HostManagerUtils.getAliasName(mBTAddress);
        Log.d(TAG, "Current AliasName : " + aliasName);
        final DeviceRegistryData registryData = getDevicebyDeviceIdRegistryData(mBTAddress, getContext());
        // The registry name is overwritten with the alias only when Bluetooth is off, a registry
        // row exists, the names differ and the alias is not null.
        if (!HostManagerUtils.isBluetoothEnable() && registryData != null && !registryData.deviceName.equals(aliasName) && aliasName != null) {
            Log.d(TAG, "Sync Names : " + registryData.deviceName + " to " + aliasName);
            ConnectionUtil.updateDeviceName(mBTAddress, aliasName, getContext());
        }
        if (mActionBarHelper != null) {
            mActionBarHelper.setActionBarTitle(R.string.battery_text);
        }
        // Refreshed each resume; the new value takes effect at the next setListView call.
        mUPSMode = Utilities.isUltraPowerSavingMode(HostManagerUtils.getCurrentDeviceID(mContext));
        Log.d(TAG, "mUPSMode = " + mUPSMode);
        if (ConnectionUtil.isBTEnabled()) {
            // If Bluetooth is reported off and the stored paired flag for this address is false or
            // absent, the screen hands over to the new-device activity and closes every tracked
            // activity.
            if (!(HostManagerUtils.isBluetoothEnable()) && !(mContext.getSharedPreferences("pairedStatePref", Context.MODE_PRIVATE)
                    .getBoolean(mBTAddress, false))) {
                // Need to check pairing state from unpair to pair
                tUHMUtilities.startNewDeviceActivity(getActivity(), ConnectionManager.getInstance().getConnectionStatus());
                ActivityStackManager.getInstance().finishAllActivity();
            }

            boolean isPaired = ConnectionUtil.isPaired(mBTAddress);
            Log.d(TAG, "deviceId = " + mBTAddress + ", isPaired = " + isPaired);
            // The whole preference file is cleared before writing, so it only ever holds the flag
            // for the current address.
            SharedPreferences.Editor editor = mContext.getSharedPreferences("pairedStatePref", Context.MODE_PRIVATE).edit();
            editor.clear();
            editor.putBoolean(mBTAddress, isPaired);
            editor.apply();

            // An unpaired device also goes to the new-device flow; this can happen in the same
            // resume as the check above, since neither branch returns.
            if (!isPaired) {
                // Need to check pairing state from unpair to pair
                tUHMUtilities.startNewDeviceActivity(getActivity(), ConnectionManager.getInstance().getConnectionStatus());
                ActivityStackManager.getInstance().finishAllActivity();
            }
        }
        // Title width is set 200 ms later, reading the action bar width from the helper at that
        // time.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (mActionBarHelper != null) {
                    mActionBarHelper.setActionBarTitleWidth(mActionBarHelper.getActionBarWidth());
                }
            }
        }, 200);
        // Restarts the ripple on every resume; it keeps looping only while mIsFirstScanning is
        // still true.
        mCircleContainer.doRippleAnimation(1, true, true);
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause()");
        super.onPause();
    }

    /**
     * Removes both receivers that onStart registered and detaches the battery and apps listeners,
     * so hidden-screen replies no longer reach the handlers.
     */
    @Override
    public void onStop() {
        Log.i(TAG, "onStop()");
        super.onStop();
        getActivity().unregisterReceiver(mBatteryLevelReceiver);
        getActivity().unregisterReceiver(mReceiver);
        if (mHostManagerInterface != null) {
            try {
                mHostManagerInterface.setSmartManagerBatteryListener(null);
                mHostManagerInterface.setMyAppsSetupListener(null);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Final cleanup: removes the onCreateView receiver registration, detaches every listener,
     * drops the connection handler and its queued messages, and releases the wizard dialog and
     * interface references.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestory");
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, and the catch absorbs that.
        try {
            if (mContext != null) {
                mContext.unregisterReceiver(mReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        HostManagerInterface.getInstance().setPairedDeviceSetupListener(null); //Nolint
        if (mHostManagerInterface != null) {
            mHostManagerInterface.setSmartManagerBatteryListener(null);
            mHostManagerInterface.setMyAppsSetupListener(null);
        }
        // The handler is removed from ConnectionManager and its pending state messages are dropped
        // before the reference is nulled, so no queued message runs against a destroyed fragment.
        ConnectionManager.getInstance().removeCMHandler(mCMHandler);
        mCMHandler.removeMessages(Constant.STATE_CONNECTED);
        mCMHandler.removeMessages(Constant.STATE_DISCONNECTED);
        mCMHandler = null;
        // The dialog is dismissed only if visible, and its handlers are cleared so they no longer
        // point at this fragment.
        if (go_to_setupwizard_dialog != null) {
            if (go_to_setupwizard_dialog.isShowing()) {
                go_to_setupwizard_dialog.dismiss();
            }
            go_to_setupwizard_dialog.setOkHandler(null);
            go_to_setupwizard_dialog.setCancelHandler(null);
            go_to_setupwizard_dialog = null;
        }
        mHostManagerInterface = null;
        mIsFirstScanning = false;
        super.onDestroy();
    }

    /**
     * Converts dp to px as dp × densityDpi ÷ 160 (DENSITY_DEFAULT), e.g. 70 dp at 320 dpi gives
     * 140 px; any exception, such as a null context, leaves the result at 0.
     */
    public static float getDpToPixel(Context context, int dp) {
        float pixel = 0;
        try {
            pixel = dp * ((float) context.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "pixel = " + pixel);
        return pixel;
    }

    /**
     * Only restores mContext if it is missing; the menu items themselves are not changed here.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (mContext == null) {
            mContext = getActivity();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d(TAG, "onCreateOptionsMenu");
        inflater.inflate(R.menu.menu_appsettings_batteryusage, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Refresh reloads the list and reports the item as handled; optimize opens the background data
     * screen but still returns false, as do unknown items.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected() selected item : " + item.getTitle());
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                Log.d(TAG, "onOptionsItemSelected() refresh app list");
                loadBatteryAppsList();
                return true;
            case R.id.menu_optimize_battery:
                Log.d(TAG, "onOptionsItemSelected() start optimize battery usage activity");
                Navigator.startSecondLvlFragment(mContext, HMBackgroundData.class);
                break;
            default:
                break;
        }

        return false;
    }

    /************************************************************************************************************************
     * 	@Description        private methods
     ************************************************************************************************************************/
    private void updatedDeviceInfo() {
        if (mDeviceInfo != null) {
            mModel = mDeviceInfo.getModelNumber();
        } else {
            mModel = "No Name";
        }

        Log.d(TAG, "updatedDeviceInfo model= " + mModel);
    }

    /**
     * Stores a transport-specific connected label for the current address; other statuses only
     * log.
     */
    private void setConnectionText(int conStatus) {
        // getString needs an attached fragment, so calls that arrive after detach stop here.
        if (!isAdded()) {
            Log.d(TAG, "return getResource.");
            return;
        }
        Log.d(TAG, "setConnectionText status : " + conStatus);
        // An unpaired result overrides any status passed in, sending it to the default branch.
        int paired = HostManagerUtils.isPaired(mBTAddress);
        if (paired == HostManagerUtils.BT_UNPAIRED) {
            conStatus = UNPAIRED;
        }
        switch (conStatus) {
            case CONNECTED:
                String text = null;
                // A connected type other than 1 or 2 leaves text null, and that null is still
                // saved.
                final int connectedType = HostManagerUtils.getConnectedType(mBTAddress);
                // 1: Bluetooth, 2: remote (SCS)
                if (connectedType == 1) {
                    text = getString(R.string.connected_by_trasport_BT);
                } else if (connectedType == 2) {
                    text = getString(R.string.connected_by_trasport_SCS);
                }
                saveConnectStatusText(text);
                if (mHostManagerInterface == null) {
                    mHostManagerInterface = HostManagerInterface.getInstance();
                }
                break;
            case DISCONNECTED:
                Log.d(TAG, "DISCONNECTED");
                break;
            default:
                Log.d(TAG, "else case UNPAIRED");
                break;

        }
    }

    /**
     * Maps ConnectionManager's boolean to CONNECTED (1) or DISCONNECTED (0); this never returns
     * UNPAIRED.
     */
    private int getConnectionStatus() {
        if (ConnectionManager.getInstance().getConnectionStatus()) {
            Log.d(TAG, "CM::HMAboutDeviceActivity - isconnected is true");
            return CONNECTED;
        }
        Log.d(TAG, "CM::HMAboutDeviceActivity - isconnected is false");
        return DISCONNECTED;
    }

    /**
     * Builds and shows the disconnect confirmation; a second call while one is showing returns
     * without creating another.
     */
    private void show_disconnect_dialog(final OnClickListener listener, final String mAliasName) {
        if (disconnect_dialog != null && disconnect_dialog.isShowing()) {
            return;
        }
        disconnect_dialog = new CommonDialog(mContext, 1, 0, 3);
        disconnect_dialog.createDialog();
        disconnect_dialog.setTitle(mContext.getResources().getString(R.string.title_alertdialog_disconnect_popup));
        if (mBTAddress == null) {
            mBTAddress = HostManagerUtils.getCurrentDeviceID(mContext);
        }
        // Devices with the remote transport feature get a general message; others get a message
        // naming the alias.
        if (Utilities.isSupportFeatureWearable(mBTAddress, GlobalConst.DEVICE_FEATURE_WEARABLE_SCS)) {
            disconnect_dialog
                    .setMessage(mContext.getResources().getString(R.string.alertdialog_disconnect_popup_description));
        } else {
            disconnect_dialog.setMessage(mContext.getResources().getString(
                    R.string.alertdialog_disconnect_popup_new_device_content, ("\u202a" + mAliasName)));
        }

        // The caller's listener runs on OK; cancel only dismisses.
        disconnect_dialog.setOkBtnListener(listener);
        disconnect_dialog.setCancelBtnListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                disconnect_dialog.dismiss();
            }
        });
        disconnect_dialog.show();
    }

    /**
     * Rebuilds the action bar from scratch: clears buttons, sets title and listener, and adds a
     * refresh button only when not in push mode, since push mode uses the options menu;
     * mAppsHandler calls this again when the app order changes.
     */
    @Override
    protected void customizeActionBar() {
        Log.d(TAG, "customizeActionBar()");
        mActionBarHelper.removeAllActionBarButtons();
        mActionBarHelper.setActionBarTitle(R.string.info_gear_battery_usage);
        mActionBarHelper.setActionBarListener(this);
        if (!isPushMode()) {
            OnClickListener listener = new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (mHostManagerInterface == null) {
                        Log.e(TAG, "customizeActionBar() mHostManagerInterface is Null");
                        return;
                    }

                    // Refresh restarts the ripple and reloads usage data, then logs the "GB02"
                    // event.
                    mCircleContainer.doRippleAnimation(1, true, true);
                    loadBatteryAppsList();
                    LoggerUtil.insertLog(mContext, "GB02");
                }
            };
            ActionBarButton action_icon = new ActionBarButton(0, R.string.menu_actionbar_refresh, 0,
                    listener);
            action_icon.capital = true;
            mActionBarHelper.addActionButton(action_icon);
        }
    }

    /**
     * Handles the return from the login screen started with REQUEST_CODE_SA_SIGNIN; other request
     * codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SA_SIGNIN) {
            if (resultCode == RESULT_OK_SA_SIGNIN) {
                Log.v(TAG, "SCS::UI::REQUEST_CODE_SA_SIGNIN::onActivityResult() RESULT_OK");
                if (mHostManagerInterface == null) {
                    mHostManagerInterface = HostManagerInterface.getInstance();
                }
                // On success all tokens are requested for this address and the progress dialog is
                // shown while that runs.
                int requestMode = SARequestAppInfo.requestModeToCode(SARequestAppInfo.REQUEST_MODE.GET_TOKEN_ALL);
                mHostManagerInterface.requestToken(requestMode, mBTAddress);
                runRemoteTurnOnDialog();
            } else {
                Log.v(TAG, "SCS::UI::REQUEST_CODE_SA_SIGNIN::onActivityResult() RESULT_FAIL");
                if (mHostManagerInterface == null) {
                    mHostManagerInterface = HostManagerInterface.getInstance();
                }
                // On a failed or cancelled login, request3GConnectionSetting(false) is called, as
                // it is in the cancel buttons of both popups below.
                mHostManagerInterface.request3GConnectionSetting(false);
            }
        }
    }

    /**
     * Shows a non-cancellable, transparent progress dialog with a rotating spinner; the dialog
     * object is reused if it already exists, with a freshly inflated view each time.
     */
    private void runRemoteTurnOnDialog() {
        Log.d(TAG, "runRemoteTurnOnDialog()");
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View progressView = inflater.inflate(R.layout.progress_circle, null);
        if (mRemoteConnTurnOnDialog == null) {
            mRemoteConnTurnOnDialog = new Dialog(getActivity(), R.style.DataReceiveProgressDialog);
        }
        mRemoteConnTurnOnDialog.setContentView(progressView);
        mRemoteConnTurnOnDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mRemoteConnTurnOnDialog.setCancelable(false);
        mRemoteConnTurnOnDialog.setCanceledOnTouchOutside(false);
        if (mRemoteConnTurnOnDialog != null) {
            mRemoteConnTurnOnDialog.show();
            ImageView spinner = (ImageView) mRemoteConnTurnOnDialog.findViewById(R.id.loadingdatacheck);
            Animation animation = AnimationUtils.loadAnimation(mRemoteConnTurnOnDialog.getContext(), R.anim.rotate);
            // Animation settings are applied only when both the spinner view and the rotate
            // animation are present; the repeat count is set to infinite so the spinner keeps
            // turning.
            if (spinner != null && animation != null) {
                animation.setFillAfter(true);
                animation.setRepeatMode(Animation.RESTART);
                spinner.startAnimation(animation);
                animation.setRepeatCount(Animation.INFINITE);
            }
        }
    }

    /**
     * Closes the progress dialog one second later, but only if it is showing and the fragment is
     * still attached and not being removed.
     */
    private void dismissRemoteTurnOnDialog() {
        if (mRemoteConnTurnOnDialog != null && mRemoteConnTurnOnDialog.isShowing()) {
            if (isAdded() && !isRemoving()) {
                Log.d(TAG, "SCS::UI::dismissManager()");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "SCS::UI::disableManager run()");
                        // Checked again inside the delayed task because the dialog may have been
                        // closed in the meantime; nulling it makes the next show build a new one.
                        if (mRemoteConnTurnOnDialog != null && mRemoteConnTurnOnDialog.isShowing()) {
                            mRemoteConnTurnOnDialog.dismiss();
                            mRemoteConnTurnOnDialog = null;
                        }
                    }
                }, 1000);
            }
        }
    }

    /**
     * Login prompt: OK launches the login screen whose result comes back to onActivityResult;
     * cancel calls request3GConnectionSetting(false).
     */
    private void showSALogInPopup() {
        Log.i(TAG, "SCS::UI::showSALogInPopup()");
        final CommonDialog dialog = new CommonDialog(mContext, 1, 0, 3);
        dialog.createDialog();
        dialog.setTitle(getString(R.string.login_to_samsung_account));
        dialog.setMessage(getString(R.string.login_to_samsung_account_full_desc));
        dialog.setOkBtnListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                HostManagerUtils.launchSamsungAccountLogin(getActivity(), REQUEST_CODE_SA_SIGNIN);
                dialog.dismiss();
            }
        });
        dialog.setCancelBtnListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (mHostManagerInterface == null) {
                    mHostManagerInterface = HostManagerInterface.getInstance();
                }
                mHostManagerInterface.request3GConnectionSetting(false);
                dialog.cancel();
            }
        });
    }

    /**
     * Error popup with the given title and text; OK only closes it, while cancel also calls
     * request3GConnectionSetting(false).
     */
    private void showErrorStringPopup(String title, String contents) {
        Log.i(TAG, "SCS::UI::showErrorStringPopup()");
        final CommonDialog dialog = new CommonDialog(mContext, 1, 0, 3);
        dialog.createDialog();
        dialog.setTitle(title);
        dialog.setMessage(contents);
        dialog.setOkBtnListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        dialog.setCancelBtnListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (mHostManagerInterface == null) {
                    mHostManagerInterface = HostManagerInterface.getInstance();
                }
                mHostManagerInterface.request3GConnectionSetting(false);
                dialog.cancel();
            }
        });
    }

    /**
     * Stores the connection label under the key "AliasName" in the "ConnectStatusAliasName" file;
     * getConnectStatusText reads it back.
     */
    private void saveConnectStatusText(String text) {
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("ConnectStatusAliasName",
                Context.MODE_PRIVATE).edit();
        editor.putString("AliasName", text);
        editor.apply();
    }

    /**
     * Receives level, charging mode and lock status as strings and updates the shared fields; it
     * does not redraw, so the screen changes only on the next usage response.
     */
    public class BatteryLevelReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "BatteryLevelReceiver:" + action);
            if (ACTION_GET_WEARABLE_BATTERY_LEVEL.equals(intent.getAction())) {
                String strLevel = intent.getStringExtra("batterylevel");
                String strCharging = intent.getStringExtra("chargingmode");
                String strLockStatus = intent.getStringExtra("lockstatusgear");
                try {
                    // The literal text "null" is treated like a missing extra, leaving the
                    // previous value.
                    if (strLevel != null && !strLevel.equals("null")) {
                        currentBatteryLevel = Integer.parseInt(strLevel);
                    }
                    if (strCharging != null && !strCharging.equals("null")) {
                        isCharging = Integer.parseInt(strCharging);
                    }
                } catch (NumberFormatException e) {
                    Log.e(TAG, "BatteryLevelReceiver invalid value " + e);
                    return;
                }
                Log.d(TAG, "currentBatteryLevel " + currentBatteryLevel + " isCharging " + isCharging +
                        " isGearLocked " + strLockStatus);
            }
        }
    }

    private BatteryLevelReceiver mBatteryLevelReceiver;

    /**
     * Returns the label saved by saveConnectStatusText, or an empty string if none was stored.
     */
    private String getConnectStatusText() {
        SharedPreferences pref = getActivity().getSharedPreferences("ConnectStatusAliasName", Context.MODE_PRIVATE);
        String text = pref.getString("AliasName", "");
        return text;
    }

    /**
     * Shows the circle auto-connection dialog unless the stored "circle_autoconnection_popup"
     * preference is "true".
     */
    private void showCircleAutoConnectionPopup() {
        Log.d(TAG, "CA::showCircleAutoConnectionPopup()");
        if ("true".equals(mHostManagerInterface.getPreference(
                HostManagerUtils.getCurrentDeviceID(HostManagerApplication.getAppContext()), "circle_autoconnection_popup"))) {
            Log.d(TAG, "CA::Never show again is checked. Not to show popup.");
            return;
        }
        Log.d(TAG, "CA::showPopup::" + mHostManagerInterface.getPreference(
                HostManagerUtils.getCurrentDeviceID(mContext),
                "needToShowAutoConnectionPopup"));
        // "needToShowAutoConnectionPopup" is set to "false" before the dialog appears, so it is
        // recorded as shown even if the user never answers.
        mHostManagerInterface
                .updatePreference(HostManagerUtils.getCurrentDeviceID(HostManagerApplication.getAppContext()),
                        "needToShowAutoConnectionPopup", "false");
        final CommonDialog triConnectDialog = new CommonDialog(mContext, 1, 1, 3);
        triConnectDialog.createDialog();
        triConnectDialog.setTitle("Title");
        triConnectDialog.setMessage("Message");
        // OK stores true, so the dialog will not appear again, and broadcasts the connectable
        // change request.
        triConnectDialog.setOkBtnListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Log.d(TAG, "CA::showCircleAutoConnectionPopup()::OK clicked");
                circlePopupChecked = true;
                mHostManagerInterface.updatePreference(
                        HostManagerUtils.getCurrentDeviceID(HostManagerApplication.getAppContext()),
                        "circle_autoconnection_popup", String.valueOf(circlePopupChecked));
                Intent requestAutoConnection = new Intent();
                requestAutoConnection.setAction("com.samsung.android.hostmanager.action.CHANGE_CIRCLE_CONNECTABLE_REQUEST");
                Log.d(TAG, "sendCircleAutoConnectionRequestBR()::" + "com.samsung.android.hostmanager.action.CHANGE_CIRCLE_CONNECTABLE_REQUEST");
                BroadcastHelper.sendBroadcast(mContext, requestAutoConnection);

                triConnectDialog.dismiss();
            }
        });
        // Cancel stores the current checkbox-driven flag, so the dialog comes back later unless
        // the checkbox set it to true.
        triConnectDialog.setCancelBtnListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Log.d(TAG, "CA::showCircleAutoConnectionPopup()::Cancel clicked");
                mHostManagerInterface.updatePreference(
                        HostManagerUtils.getCurrentDeviceID(HostManagerApplication.getAppContext()),
                        "circle_autoconnection_popup", String.valueOf(circlePopupChecked));
                triConnectDialog.cancel();
            }
        });
        triConnectDialog.setCheckBoxListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The flag is set from the box state read before setCheckCB runs: a box reported
                // checked gives false, an unchecked one gives true.
                if (triConnectDialog.isCheckedCB()) {
                    circlePopupChecked = false;
                    triConnectDialog.setCheckCB();
                } else {
                    circlePopupChecked = true;
                    triConnectDialog.setCheckCB();
                }
            }

        });
        // Not cancellable, so the dialog closes only through OK or Cancel, each of which writes
        // the preference.
        triConnectDialog.setCancelable(false);
        triConnectDialog.show();
    }

    /**
     * Switches to the checking state: checking text, spinner shown, list hidden.
     */
    private void setBatteryUsageChecking() {
        try {
            batteryUsageTextview.setText(String.format(getString(R.string.info_gear_battery_usage_checking)));
            batteryUsageCheckingImageview.setVisibility(View.VISIBLE);
            // The list view stays null until setListView first looks it up, so on an early call
            // the catch takes this line after the text and spinner are already set.
            mBatteryAppsListView.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            Log.e(TAG, "Exception e = " + e);
        }
    }

    /**
     * Shows remaining time given in minutes, choosing the day, hour or minute format; a negative
     * value shows the learning-usage text.
     */
    private void setBatteryRemainTime(int remainTime) {
        Log.d(TAG, "setBatteryRemainTime:remainTime = " + remainTime);

        if (remainTime >= 0) {
            int day = 0;
            int hour = 0;
            int min = 0;

            // 1440 minutes per day: 1565 gives 1 day with 125 left, then 2 h 5 min, so the day
            // format is used; 59 gives only the minute format, and 0 gives "0" minutes.
            day = remainTime / 1440;
            remainTime = remainTime % 1440;
            hour = remainTime / 60;
            min = remainTime % 60;

            Log.d(TAG, "day = " + day + " hour = " + hour + " min = " + min);

            try {
                String show = "";
                batteryRemainTextview.setVisibility(View.VISIBLE);
                if (day > 0) {
                    show = String.format(getString(R.string.info_gear_battery_remain_time_dhm), day, hour, min);
                } else if (hour > 0) {
                    show = String.format(getString(R.string.info_gear_battery_remain_time_hm), hour, min);
                } else {
                    show = String.format(getString(R.string.info_gear_battery_remain_time_m), min);
                }
                batteryRemainTextview.setText(show);
            } catch (Exception e) {
                Log.e(TAG, "Exception e = " + e);
            }
        } else {
            batteryRemainTextview.setText(getString(R.string.Learning_usage_patterns));
        }
    }

    /**
     * Formats the usage time, given in seconds, into the largest fitting unit pattern, wraps it in
     * the outer usage sentence, then hides the spinner and shows the list.
     */
    private void setBatteryUsageTime(int usageTime) {
        int day = 0;
        int hour = 0;
        int min = 0;
        int sec = 0;
        String show = "";

        // 86400 s per day: 90061 gives 1 day, then 3661 gives 1 h, 61 gives 1 min and 1 s, so the
        // four-part format is used.
        day = usageTime / (60 * 60 * 24);
        usageTime = usageTime % (60 * 60 * 24);
        hour = usageTime / (60 * 60);
        usageTime = usageTime % (60 * 60);
        min = usageTime / 60;
        sec = usageTime % 60;

        Log.d(TAG, "day = " + day + " hour = " + hour + " min = " + min + " sec= " + sec);

        try {
            if (day > 0) {
                // d days h hrs m min s sec
                show = String.format(getString(R.string.info_gear_battery_usage_noti3), day, hour, min, sec);
            } else if (hour > 0) {
                // h hrs m min s sec
                show = String.format(getString(R.string.info_gear_battery_usage_noti4), hour, min, sec);
            } else if (min > 0) {
                // m min s sec
                show = String.format(getString(R.string.info_gear_battery_usage_noti5), min, sec);
            } else {
                // Exactly one second uses a dedicated string; 0 or 2 to 59 seconds use the counted
                // form.
                if (sec == 1) {
                    show = getString(R.string.info_gear_battery_usage_noti7);
                } else {
                    show = String.format(getString(R.string.info_gear_battery_usage_noti6), sec);
                }
            }
            // The unit text from above becomes the argument of the outer sentence.
            show = String.format(getString(R.string.info_gear_battery_usage_noti2), show);
            batteryUsageTextview.setText(show);
            batteryUsageCheckingImageview.setVisibility(View.INVISIBLE);
            mBatteryAppsListView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Log.e(TAG, "Exception e = " + e);
        }

    }

    /**
     * Colors the remaining-time text, charging icon, ring score and level text by level; the low
     * test reads the field currentBatteryLevel while the score and text use the batteryLevel
     * argument, and the shown caller passes that same field.
     */
    private void setBatteryIconImage(int batteryLevel, int chargingmode) {
        try {
            SpannableString spanStr = null;
            if (currentBatteryLevel < LOW_BATTERY_LEVEL) {
                Log.d(TAG, "Battery level below ");
                batteryRemainTextview.setTextColor(ContextCompat.getColor(mContext, R.color.score_state_bad_color));
                batteryCharging.setImageResource(R.drawable.gear_manager_battery_charging_r);
                // Below 15 the ring animates to the level in the bad state over 1000; 15 or more
                // uses the good state with the same duration.
                mCircleContainer.setScore(batteryLevel, STATE_BAD, true, 1000);
                spanStr = CommonUtils.getBatteryStyledString(mContext, batteryLevel,
                        R.style.batteryValue_stateBad_style2, R.style.batteryPercent_stateBad_style2);
            } else {
                spanStr = CommonUtils.getBatteryStyledString(mContext, batteryLevel, R.style.batteryValue_style2,
                        R.style.batteryPercent_style2);
                batteryCharging.setImageResource(R.drawable.gear_manager_battery_charging);
                mCircleContainer.setScore(batteryLevel, STATE_GOOD, true, 1000);
                // Default colors are restored only if onStart captured them; otherwise the earlier
                // color stays.
                if (mRemainTextDefaultColors != null) {
                    batteryRemainTextview.setTextColor(mRemainTextDefaultColors);
                }
            }
            batteryUsageValue.setText(spanStr);
        } catch (Exception e) {
            Log.e(TAG, "Exception e = " + e);
        }
    }

    /**
     * Receives the usage response and drives the whole screen refresh; any failure, such as a
     * missing parcel or an unparsable number, is caught and only printed, leaving the screen as it
     * was.
     */
    private Handler mBatteryUsageSetupHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "mBatteryUsageSetupHandler");
            try {
                // wearable battery usage info received
                if (msg.what == GlobalConst.JSON_MESSAGE_SETTING_GEAR_BATTERY_USAGE_RESPONSE) {
                    Bundle data = new Bundle();
                    data = msg.getData();
                    WearableBatteryUsageInfo wearableBATusageInfo = data.getParcelable("WearableBatteryUsageInfo");

                    Log.d(TAG, "BatteryLevel = " + wearableBATusageInfo.getBatteryLevel());
                    Log.d(TAG, "ChargingMode = " + wearableBATusageInfo.getChargingMode());
                    Log.d(TAG, "RemainTime = " + wearableBATusageInfo.getRemainTime());
                    Log.d(TAG, "UsageTime = " + wearableBATusageInfo.getUsageTime());
                    Log.d(TAG, "NumOfApp = " + wearableBATusageInfo.getNumOfApp());
                    if (getActivity() != null && getActivity().isDestroyed()) {
                    }
                    // The first response ends the ripple loop that onRoundEnd keeps restarting.
                    if (mIsFirstScanning) {
                        mIsFirstScanning = false;
                    }
                    String battery_level = wearableBATusageInfo.getBatteryLevel();
                    String chargingMode = wearableBATusageInfo.getChargingMode();
                    int usagetime = wearableBATusageInfo.getUsageTime();
                    int numOfApp = wearableBATusageInfo.getNumOfApp();
                    int remaintime = wearableBATusageInfo.getRemainTime();

                    // Same parsing rule as BatteryLevelReceiver: a null or "null" value keeps the
                    // previous number.
                    if (battery_level != null && !battery_level.equals("null")) {
                        currentBatteryLevel = Integer.parseInt(battery_level);
                    }
                    if (chargingMode != null && !chargingMode.equals("null")) {
                        isCharging = Integer.parseInt(chargingMode);
                    }

                    Log.d(TAG, "currentBatteryLevel " + currentBatteryLevel + " isCharging " + isCharging +
                            " usageTime " + usagetime);
                    setBatteryIconImage(currentBatteryLevel, isCharging);
                    // set appropriate text for charging battery
                    if (isCharging == 1 && currentBatteryLevel == 100) {
                        batteryCharging.setVisibility(View.GONE);
                        estimatedBatteryTv.setText(R.string.estimated_battery_life);
                    } else if (isCharging == 1) {
                        batteryCharging.setVisibility(View.VISIBLE);
                        estimatedBatteryTv.setText(R.string.estimated_charging_time);
                    } else {
                        batteryCharging.setVisibility(View.GONE);
                        estimatedBatteryTv.setText(R.string.estimated_battery_life);
                    }
                    setBatteryUsageTime(usagetime);
                    setBatteryRemainTime(remaintime);

                    // The rating counter is bumped only when the screen was opened from the info
                    // tab.
                    if (HostManagerUtils.isOpenedFromInfoTab(getActivity())) {
                        AppRatingSettings.addCount(mContext, 1, false);
                    }

                    // The received list is filtered before it is stored, so the field and later
                    // clicks see only the displayable apps.
                    mBatteryAppsList = wearableBATusageInfo.getAppInfo();
                    mBatteryAppsList = getDisplayBatteryAppList(mBatteryAppsList);
                    setListView(mBatteryAppsList);
                }
                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Sends an asynchronous request for usage info; the reply arrives later at
     * mBatteryUsageSetupHandler. Meanwhile the checking state is shown and, if an earlier list is
     * cached, the view is rebuilt from it.
     */
    public void loadBatteryAppsList() {
        Log.i(TAG, "loadBatteryAppsList()");
        mHostManagerInterface = HostManagerInterface.getInstance();
        mDeviceId = HostManagerUtils.getCurrentDeviceID(getActivity());
        if (mHostManagerInterface == null) {
            Log.e(TAG, "loadBatteryAppsList() mHostManagerInterface is Null");
            return;
        }
        // The request is sent before the checking state is set, and a null cached list returns
        // after that state is shown, leaving the spinner until the reply arrives.
        mHostManagerInterface.getWearableBatteryUsageInfo();
        /* Change checking icon before loading applist */
        setBatteryUsageChecking();
        if (mBatteryAppsList == null) {
            Log.e(TAG, "loadBatteryAppsList() mBatteryAppsList is null");
            return;
        }
        if (mBatteryAppsList != null) {
            Log.d(TAG, "*** mBatteryAppsList ***");
            for (WearableBatteryUsageAppInfo appInfo : mBatteryAppsList) {
                Log.d(TAG, "getAppName : " + appInfo.getAppName());
                Log.d(TAG, "getAppIcon : " + appInfo.getAppIcon());
                Log.d(TAG, "getAppRatio : " + appInfo.getAppRatio());
                Log.d(TAG, "===========================================");
            }
        } else {
            Log.e(TAG, "mBatteryAppsList is null!!!");
        }
        Log.d(TAG, "loadBatteryAppsList() mBatteryAppsList.size() = " + mBatteryAppsList.size());
        setListView(mBatteryAppsList);
    }

    /**
     * Keeps, in order, only the apps that have an icon name and whose image bytes the interface
     * returns for the current device; null input gives an empty list.
     */
    private ArrayList<WearableBatteryUsageAppInfo> getDisplayBatteryAppList(ArrayList<WearableBatteryUsageAppInfo> batteryAppList) {
        Log.i(TAG, "getDisplayBatteryAppList()");
        ArrayList<WearableBatteryUsageAppInfo> batteryDisplayList = new ArrayList<WearableBatteryUsageAppInfo>();
        int count = 0,
                index = 0;
        if (batteryAppList != null) {
            count = batteryAppList.size();
            Log.d(TAG, "getDisplayBatteryAppList() batteryAppList count = " + count);
            // Example: three apps where the second has no icon name give a two-item list holding
            // the first and third.
            for (int i = 0; i < count; i++) {
                String imgFileName = batteryAppList.get(i).getAppIcon();
                Log.d(TAG, "getDisplayBatteryAppList() batteryAppList size = " + batteryDisplayList.size() + " :: " + "imgFileName" + " :: " + imgFileName);
                if (imgFileName == null) {
                    continue;
                }
                Log.d(TAG, "getDisplayBatteryAppList() count = " + count + " :: " + "index = " + i);
                byte[] imgData = HostManagerInterface.getInstance().getImageByteArray(
                        HostManagerUtils.getCurrentDeviceID(mContext), imgFileName);
                if (imgData != null) {
                    Log.d(TAG, "getDisplayBatteryAppList() imgData is not null i = " + i + " :: " + "index = " + index);
                    // index always equals the result's size, so this insert appends and the
                    // original order is kept.
                    batteryDisplayList.add(index, batteryAppList.get(i));
                    index++;
                } else {
                    Log.d(TAG, "getDisplayBatteryAppList() imgData is null i = " + i + " :: " + "index = " + index);
                }
            }
        }
        return batteryDisplayList;
    }

    /**
     * Close the manager for this screen
     */
    @Override
    public void closeScreen() {
        Log.d(TAG, "closeScreen");

        // When opened from the info tab, the about device screen is started again before this
        // activity finishes.
        if (HostManagerUtils.isOpenedFromInfoTab(getActivity())) {
            /*
             * To Open back the about device page
			*/
            Navigator.startSecondLvlFragment(getContext(), HMAboutDeviceActivity.class);
        }
        getActivity().finish();
    }

    /**
     * Item clicks read positions from this field at click time, so they follow the latest filtered
     * list.
     */
    private ArrayList<WearableBatteryUsageAppInfo> getAppsList() {
        return mBatteryAppsList;
    }

    /**
     * Returns the first registry row for the device id, or null when the query returns null or no
     * rows.
     */
    private DeviceRegistryData getDevicebyDeviceIdRegistryData(String mBTAddress, Context context) {
        RegistryDbManagerWithProvider dbManager = new RegistryDbManagerWithProvider();
        DeviceRegistryData data = null;
        List<DeviceRegistryData> registry_data = new ArrayList<DeviceRegistryData>();

        registry_data = dbManager.queryDevicebyDeviceIdRegistryData(mBTAddress, context);
        if (registry_data != null) {
            if (registry_data.size() > 0) {
                data = registry_data.get(0);
            }
        }

        Log.d(TAG, "getDevicebyDeviceIdRegistryData, deviceId [" + mBTAddress + "], data [" + data + "]");
        return data;

    }

    /**
     * Calls semSetGoToTopEnabled on the list through reflection; where ListView has no such method
     * the lookup throws and the catch only prints the trace.
     */
    public void twSetGoToTopEnabled(boolean state, ListView mListView) {
        Log.d(TAG, "twSetGoToTopEnabled() = " + state);

        try {
            Class<?> listViewClss = Class.forName("android.widget.ListView");
            Method setGoToTop = listViewClss
                    .getMethod("semSetGoToTopEnabled", boolean.class);
            setGoToTop.invoke(mListView, state);
            Log.d(TAG, "twSetGoToTopEnabled() = " + state);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On an app reorder message from the wearable, rebuilds the action bar and the options menu,
     * since push mode depends on which apps are installed.
     */
    private Handler mAppsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "Motion StartHandler");
            if (msg.what == GlobalConst.JSON_MESSAGE_CHANGE_MY_APPS_REORDER_FROM_WEARABLE) {
                Log.d(TAG, "mAppsHandler case JSON_MESSAGE_CHANGE_MY_APPS_REORDER_FROM_WEARABLE");
                customizeActionBar();
                setHasOptionsMenu(isPushMode());
            }
        }
    };

    /**
     * Looks up the list view once, then installs a new adapter for the given list; item clicks are
     * off while mUPSMode is set.
     */
    private void setListView(ArrayList<WearableBatteryUsageAppInfo> mBatteryAppsList) {
        if (mBatteryAppsListView == null) {
            mBatteryAppsListView = (ListView) getActivity().findViewById(R.id.batteryapp_listview);
        }
        // The reflection call is made only when HostManagerUtils.isSamsungDevice reports true.
        if (HostManagerUtils.isSamsungDevice()) {
            twSetGoToTopEnabled(true, mBatteryAppsListView);
        }
        mBatteryAppsListAdapter = new HMSmartManagerBatteryListAdapter(getActivity().getApplicationContext(),
                R.layout.item_batteryapplist, mBatteryAppsList, mUPSMode);
        if (mBatteryAppsListView != null) {
            mBatteryAppsListView.setAdapter(mBatteryAppsListAdapter);
            if (mUPSMode) {
                mBatteryAppsListView.setOnItemClickListener(null);
            } else {
                mBatteryAppsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
                        final ArrayList<WearableBatteryUsageAppInfo> list = getAppsList();
                        Log.i(TAG, "getView() - onclick : " + position + " appname = " + list.get(position).getAppName());
                        String appPackageName = list.get(position).getPackageName();
                        String appName = list.get(position).getAppName();
                        LoggerUtil.insertLog(mContext, "GB03", appName);
                        Log.i(TAG, "getView() - appName = " + appName + " , appPackageName = " + appPackageName);
                        // Two listed package names open the usage details screen with ratio, name,
                        // icon and package; every other app opens the app info screen with
                        // package, name and ratio.
                        if ("com.samsung.wnotification2".equals(appPackageName)
                                || "com.samsung.watchface".equals(appPackageName)) {
                            Navigator.startSecondLvlFragment(mContext, HMUseDetailsActivity.class, new Navigator.IntentHandler() {
                                @Override
                                public void addDataToIntent(Intent intent) {
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra("battery_ratio", list.get(position).getAppRatio());
                                    intent.putExtra(GlobalConst.EXTRA_APP_NAME, list.get(position).getAppName());
                                    intent.putExtra("app_icon", list.get(position).getAppIcon());
                                    intent.putExtra("app_package_name", list.get(position).getPackageName());
                                }
                            });
                        } else {
                            Navigator.startSecondLvlFragment(mContext, HMGearAppInfo.class, new Navigator.IntentHandler() {
                                @Override
                                public void addDataToIntent(Intent intent) {
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra("packagename", list.get(position).getPackageName());
                                    intent.putExtra(GlobalConst.EXTRA_APP_NAME, list.get(position).getAppName());
                                    intent.putExtra("BatteryRatio", list.get(position).getAppRatio());
                                }
                            });
                        }
                    }
                });
                // Lets focusable views inside rows take focus; applied only when clicks are
                // enabled.
                mBatteryAppsListView.setItemsCanFocus(true);
            }
        }
    }
}
