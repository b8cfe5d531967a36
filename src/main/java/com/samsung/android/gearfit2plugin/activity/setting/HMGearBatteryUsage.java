/*
 * Shows the connected wearable's battery level, charging state and usage time, plus a per-app
 * battery usage list, and lets the user refresh that data or open a background-data screen.
 * loadBatteryAppsList asks HostManagerInterface for usage info and puts the screen into a
 * "checking" state. The answer arrives as a message to mBatteryUsageSetupHandler, which parses it,
 * redraws the battery icon, writes the usage time text and fills the list. onStart registers two
 * HostManagerInterface listeners and two broadcast receivers, and onStop removes all four, so
 * these calls must stay paired; onResume checks Bluetooth pairing and may hand off to the
 * new-device flow.
 */
package com.samsung.android.gearfit2plugin.activity.setting;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.samsung.android.app.watchmanager.plugin.libfactory.bluetooth.BluetoothDeviceFactory;
import com.samsung.android.gearfit2plugin.ConnectionManager;
import com.samsung.android.gearfit2plugin.HostManagerApplication;
import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.ActivityStackManager;
import com.samsung.android.gearfit2plugin.activity.ConnectionUtil;
import com.samsung.android.gearfit2plugin.activity.Navigator;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearfit2plugin.commonui.CommonDialog;
import com.samsung.android.gearfit2plugin.commonui.CustomDialog;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.gearfit2plugin.util.tUHMUtilities;
import com.samsung.android.hostmanager.aidl.Constant;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;
import com.samsung.android.hostmanager.aidl.WearableBatteryUsageAppInfo;
import com.samsung.android.hostmanager.aidl.WearableBatteryUsageInfo;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.service.samsungaccount.SARequestAppInfo;
import com.samsung.android.uhm.framework.appregistry.RegistryDbManagerWithProvider;
import com.samsung.android.uhm.framework.appregistry.data.DeviceRegistryData;
import com.samsung.android.uhm.framework.ui.actionbar.ActionBarButton;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * All widget lookups go through getActivity().findViewById, so they find views only once the
 * inflated layout is part of the activity's view hierarchy.
 */
public class HMGearBatteryUsage extends BaseFragment {
    private static final String TAG = "HMGearBatteryUsage";
    /**
     * Action of the broadcast BatteryLevelReceiver listens for; onStart registers it with the host
     * manager permission as the permission a sender must hold.
     */
    private static final String ACTION_GET_WEARABLE_BATTERY_LEVEL = "com.samsung.android.app.watchmanager.widget.getwearablebatterystatus.LEVEL";
    /**
     * Request code passed to the account sign-in launch in showSALogInPopup and matched again in
     * onActivityResult.
     */
    private static int REQUEST_CODE_SA_SIGNIN = 1999;
    private static final String PREF_SETTING = "PrefSettings";
    private static final String PREF_SETTING_UNKNOWN = "PrefSettingsUnknown";

    private static final String PREF_ITEM_LOGIN_TO_SAMSUNG_ACCOUNT_DIALOG_DO_NOT_AGAIN = "PrefLoginToSamsungAccountDoNotAgain";
    private static final String PREF_ITEM_UNKNOWN_DIALOG_DO_NOT_AGAIN = "PrefUnknownAgain";

    /**
     * Same value as Activity.RESULT_OK, so onActivityResult treats only a successful sign-in
     * result as success.
     */
    private static int RESULT_OK_SA_SIGNIN = -1;
    private HMGearBatteryAppsListAdapter mBatteryAppsListAdapter = null;
    /**
     * Latest filtered app list; it stays null until the first usage response arrives, which is why
     * loadBatteryAppsList stops early on its first call.
     */
    private ArrayList<WearableBatteryUsageAppInfo> mBatteryAppsList = null;
    private HostManagerInterface mHostManagerInterface;
    /**
     * Created and registered in onStart and unregistered in onStop.
     */
    private BatteryLevelReceiver mBatteryLevelReceiver;
    private String mDeviceName;
    private String mBTAddress;
    private String mDeviceId;
    private String mModel;
    private DeviceInfo mDeviceInfo = null;
    /**
     * Adapter fetched by connect(); mReceiver checks it to decide whether Bluetooth has finished
     * turning on.
     */
    private BluetoothAdapter mBTAdapter = null;

    /**
     * Adapter fetched in onResume and read by isUnpaired for the bond-state check.
     */
    private BluetoothAdapter mBtAdapter;

    private RelativeLayout mBatteryPercentageHolder;
    private TextView batteryTextview;
    private TextView batteryTextview_sub;
    private TextView batteryUsageTextview;
    private ProgressBar batteryUsageCheckingImageview;
    private ImageView batteryFillImage;
    private ImageView batteryImage;
    private ImageView batteryFillImagetop;
    private ImageView bluetoothImage;
    private ImageView batteryTopImage;
    private ImageView batteryChargingImage;
    private ImageView screenLockImage;

    private CommonDialog disconnect_dialog = null;
    private CustomDialog go_to_setupwizard_dialog = null;
    private CustomDialog rename_dialog = null;

    private Context mContext;
    /**
     * Adapter used only by setBluetoothAliase, fetched on its first call.
     */
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * When true, the next STATE_DISCONNECTED message launches the setup wizard for mBTAddress and
     * resets the flag.
     */
    private boolean mIsDisconnectForSetupWizard = false;

    /**
     * Set by connect() when it asks Bluetooth to turn on; mReceiver connects once the adapter
     * reports enabled and then clears it.
     */
    private boolean isEnableBTbyPlugin = false;
    private RelativeLayout mBatteryLoadingHolder;
    /**
     * Power saving state read in onResume; when true, setBatteryIconImage hides the fill and
     * charging images and shows the power saving drawable.
     */
    private boolean mUPSMode =false;

    /**
     * Last known level, kept across responses because a missing value leaves it unchanged;
     * BatteryLevelReceiver also writes it.
     */
    private int currentBatteryLevel = 0;
    /**
     * Charging mode as an int; any nonzero value shows the charging bolt in setBatteryIconImage.
     */
    private int isCharging = 0;
    private boolean isBatteryStatusUnknown = true;
    private CommonDialog commonDialog = null;
    private ListView mBatteryAppsListView = null;
    private ScrollView mBatteryUsageScrollView = null;
    private View mBatteryUsageDivider = null;
    /**
     * Progress dialog created by runRemoteTurnOnDialog and set back to null by
     * dismissRemoteTurnOnDialog.
     */
    private Dialog mRemoteConnTurnOnDialog = null;

    /**
     * Status codes shared by getConnectionStatus, setConnectionText and onClickConnection;
     * getConnectionStatus yields only CONNECTED or DISCONNECTED, and setConnectionText swaps in
     * UNPAIRED when the device has no bond.
     */
    public static final int CONNECTED = 1;
    public static final int DISCONNECTED = 0;
    public static final int UNPAIRED = -1;

    /**
     * Receives connection manager state messages and returns early when mHostManagerInterface is
     * null, as it is after onDestroy clears it. Any message that gets past that check ends in a
     * setConnectionText refresh.
     */
    private Handler mCMHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (mHostManagerInterface == null) {
                Log.d(TAG, "mHostManagerInterface is null. return this handler.");
                return;
            }

            switch (msg.what) {
                case Constant.STATE_CONNECTED: {
                    Log.d(TAG, "mCMHandler STATE_CONNECTED");
                    // A connection now exists, so any connect attempt still pending in
                    // ConnectionUtil is cancelled before the device status is read.
                    ConnectionUtil.cancelConnectDevice();
                    if (mHostManagerInterface == null) {
                        mHostManagerInterface = HostManagerInterface.getInstance();
                    }
                    // when connected
                    mDeviceInfo = mHostManagerInterface.getWearableStatus(mBTAddress);
                    // Refreshes mModel from the status just read, falling back to "No Name" when
                    // none was returned.
                    updatedDeviceInfo();
                }
                break;
                case Constant.STATE_DISCONNECTED: {
                    Log.d(TAG, "mCMHandler STATE_DISCONNECTED");
                    // The flag is cleared after launching, so a later disconnect does not open the
                    // setup wizard again.
                    if (mIsDisconnectForSetupWizard) {
                        HostManagerUtils.startSetupwizardWithAddress(mContext, mBTAddress);

                        mIsDisconnectForSetupWizard = false;
                    }
                }
                break;
            }
            Log.d(TAG, "call setConnectionText from CMHandler");
            // Status is recomputed from ConnectionManager rather than taken from msg.what, so the
            // text follows the current state for either message.
            setConnectionText(getConnectionStatus());
        }
    };

    /**
     * Value stored under "circle_autoconnection_popup" when the auto-connection dialog closes; a
     * stored "true" suppresses the dialog next time.
     */
    private boolean circlePopupChecked = false;
    /**
     * Handles Bluetooth state changes and requests to show the auto-connection dialog; registered
     * in onStart and unregistered in onStop.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                // Reacts only when connect() itself turned Bluetooth on and the adapter now
                // reports enabled; other state changes, such as turning off, are ignored.
                if (mBTAdapter != null && mBTAdapter.isEnabled() && isEnableBTbyPlugin) {
                    Log.d(TAG, "onReceive()::action = "+ intent.getAction());
                    // Cleared before connecting, so further state broadcasts while Bluetooth stays
                    // on do not start a second connect.
                    isEnableBTbyPlugin = false;
                    try {
                        // Blocks the receiving thread for 500 ms before the connect request is
                        // issued.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Result codes from connectDevice: 1 means connected, after which the status
                    // and model are refreshed; 0 means failure and the text is set to
                    // DISCONNECTED. Other codes are ignored.
                    ConnectionUtil.connectDevice(mBTAddress, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {

                            if (mHostManagerInterface == null) {
                                Log.d(TAG, "mHostManagerInterface is null. return this handler.");
                                return;
                            }

                            switch (msg.what) {
                                case 1:
                                    Log.d(TAG, "success to connect");
                                    mDeviceInfo = mHostManagerInterface.getWearableStatus(mBTAddress);
                                    updatedDeviceInfo();
                                    Log.d(TAG, "call setConnectionText from connect success");
                                    setConnectionText(getConnectionStatus());
                                    break;
                                case 0:
                                    Log.d(TAG, "call setConnectionText from connect fail");
                                    setConnectionText(DISCONNECTED);
                                    break;
                            }
                        }
                    }, mContext, null);
                }
            } else if (GlobalConst.ACTION_CIRCLEAUTOCONNECTION_POPUP.equals(intent.getAction())) {
                showCircleAutoConnectionPopup();
            }

        }
    };

    /**
     * Receives the response requested by loadBatteryAppsList. Only
     * JSON_MESSAGE_SETTING_GEAR_BATTERY_USAGE_RESPONSE is handled, and its Bundle must carry a
     * WearableBatteryUsageInfo under the key "WearableBatteryUsageInfo".
     */
    private Handler mBatteryUsageSetupHandler = new Handler() {
        public void handleMessage(android.os.Message paramMessage) {
            Log.d(TAG, "Motion StartHandler");
            switch (paramMessage.what) {
                case GlobalConst.JSON_MESSAGE_SETTING_GEAR_BATTERY_USAGE_RESPONSE:

                    Bundle message = new Bundle();
                    WearableBatteryUsageInfo batteryUsageInfo = (WearableBatteryUsageInfo) paramMessage
                            .getData().getParcelable("WearableBatteryUsageInfo");
                    Log.d(TAG, "BatteryLevel = " + batteryUsageInfo.getBatteryLevel());
                    Log.d(TAG, "ChargingMode = " + batteryUsageInfo.getChargingMode());
                    Log.d(TAG, "RemainTime = " + batteryUsageInfo.getRemainTime());
                    Log.d(TAG, "UsageTime = " + batteryUsageInfo.getUsageTime());
                    Log.d(TAG, "NumOfApp = " + batteryUsageInfo.getNumOfApp());

                    String nBatterylevel = batteryUsageInfo.getBatteryLevel();
                    String nChargingMode = batteryUsageInfo.getChargingMode();
                    int nUsageTimeToSeconds = batteryUsageInfo.getUsageTime();
                    int nAppCount = batteryUsageInfo.getNumOfApp();
                    // Level and charging mode arrive as strings; null or the text "null" keeps the
                    // previous field value, so a partial response still draws the last known
                    // level. For example, "80" sets the level to 80.
                    if ((nBatterylevel != null) && !nBatterylevel.equals("null")) {
                        currentBatteryLevel = Integer.parseInt(nBatterylevel);
                    }
                    if ((nChargingMode != null) && !nChargingMode.equals("null")) {
                        isCharging = Integer.parseInt(nChargingMode);
                    }
                    Log.d(TAG, "currentBatteryLevel " + currentBatteryLevel + " isCharging "
                            + isCharging + " usageTime " + nUsageTimeToSeconds);

                    // Draws from the fields rather than the local strings, so the icon shows the
                    // last known values when the response left one out.
                    setBatteryIconImage(currentBatteryLevel,isCharging);
                    //The usage time in seconds is shown as days, hours, minutes and seconds
                    setBatteryUsageTime(nUsageTimeToSeconds);

                    // The raw list is replaced by the filtered one, which drops apps lacking an
                    // icon name or icon bytes; the filtered result is never null.
                    mBatteryAppsList = batteryUsageInfo.getAppInfo();
                    mBatteryAppsList = getDisplayBatteryAppList(mBatteryAppsList);
                    try{
                        // A new adapter is built for each response so the list shows the fresh
                        // data; getActivity() can be null once the fragment is detached, and any
                        // exception in this block is only logged.
                        mBatteryAppsListView = (ListView) getActivity()
                                .findViewById(R.id.batteryapp_listview);
                        mBatteryAppsListAdapter = new HMGearBatteryAppsListAdapter(getActivity()
                                .getApplicationContext(), R.layout.item_batteryapplist, mBatteryAppsList);

                        if(mBatteryAppsListView != null){
                            mBatteryAppsListView.setAdapter(mBatteryAppsListAdapter);
                            // Row height in pixels from the battery_usage_item_height dimension,
                            // used to give the list an explicit height.
                            int itemListClocksHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.battery_usage_item_height);

                            if (mBatteryAppsListView != null) {
                                //set item list height
                                if(Utilities.isSupportFeatureWearable(mDeviceId, GlobalConst.DEVICE_FEATURE_WEARABLE_FONT)){
                                    // The count is zero only when no adapter exists; the adapter
                                    // was just created here, so it is the list size.
                                    int clocksCount = (mBatteryAppsListAdapter != null) ? mBatteryAppsList.size() : 0;
                                    Log.d(TAG, "itemListClocksHeight : " + itemListClocksHeight + " / itemCount : "
                                            + clocksCount);
                                    // The height is rows times row height plus one pixel for each
                                    // gap, counting both ends: with 60 px rows and 3 apps, 3*60 +
                                    // 4 = 184 px.
                                    int ItemList = itemListClocksHeight * clocksCount;
                                    ItemList = ItemList + (1 * (clocksCount + 1));
                                    ViewGroup.LayoutParams params = mBatteryAppsListView.getLayoutParams();
                                    params.height = ItemList;
                                    mBatteryAppsListView.setLayoutParams(params);
                                }

                                // A zero-offset smoothScrollBy follows the resize; it is skipped
                                // when onStart did not find the scroll view.
                                if(mBatteryUsageScrollView != null)
                                    mBatteryUsageScrollView.smoothScrollBy(0, 0);
                            }
                        }
                    } catch(Exception e){
                        Log.e(TAG, "Exception e = " + e);
                    }
                    break;
            }// switch
            // Every message, handled or not, is passed on to Handler's default handling.
            super.handleMessage(paramMessage);
        }
    };

    /**
     * When the wearable reorders apps, push mode may have changed, so the action bar and the
     * options menu are rebuilt from isPushMode.
     */
    private Handler mAppsHandler = new Handler() {

        public void handleMessage(android.os.Message paramMessage) {
            Log.d(TAG, "Motion StartHandler");
            switch (paramMessage.what) {
                case GlobalConst.JSON_MESSAGE_CHANGE_MY_APPS_REORDER_FROM_WEARABLE:
                    Log.d(TAG, "mAppsHandler case JSON_MESSAGE_CHANGE_MY_APPS_REORDER_FROM_WEARABLE");
                    customizeActionBar();
                    setHasOptionsMenu(isPushMode());
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Push mode holds only when the device supports the push feature and its app setup list shows
     * the push app installed. It decides between the overflow menu and the action bar refresh
     * button.
     */
    private boolean isPushMode() {
        if (mHostManagerInterface == null) {
            mHostManagerInterface = HostManagerInterface.getInstance();
        }
        if (mDeviceId == null) {
            mDeviceId = HostManagerUtils.getCurrentDeviceID(getActivity());
        }
        // App setup list for the device id; mDeviceId is filled from the current device first when
        // it is still null.
        ArrayList<MyAppsSetup> MyAppsInfo = mHostManagerInterface
                .getMyAppsSetup(mDeviceId);
        boolean isSupportPush = Utilities.isSupportFeatureWearable(mDeviceId, GlobalConst.DEVICE_FEATURE_WEARABLE_PUSH);
        boolean isPushAppInstalled = HostManagerUtils.isPushAppInstalled(MyAppsInfo);
        return (isSupportPush && isPushAppInstalled);
    }

    /**
     * Only inflates the layout and captures the activity as context; widget lookups wait until
     * onStart.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView()");
        View mPageView = inflater.inflate(R.layout.activity_gear_battery_usage, container, false);
        mContext = getActivity();
        Log.d(TAG, "BTaddress1: " + mBTAddress);
        Log.d(TAG, "CM::HMAboutDeviceActivity onCreateView");
        return mPageView;
    }

    @Override
    public void onStart() {
        Log.i(TAG, "onStart()");
        super.onStart();

        // Device address from the fragment context, retried with the activity context saved in
        // onCreateView when the first lookup yields null.
        mBTAddress = HostManagerUtils.getCurrentDeviceID(getContext());
        if (mBTAddress == null) {
            mBTAddress = HostManagerUtils.getCurrentDeviceID(mContext);
        }
        Log.d(TAG, "mBTAddress : " + mBTAddress);

        mHostManagerInterface = HostManagerInterface.getInstance();
        if (mHostManagerInterface != null) {
            try {
                // Listeners registered here are cleared in onStop; a NullPointerException from the
                // interface is printed and the rest of onStart still runs.
                mHostManagerInterface.setBatteryUsageSetupListener(mBatteryUsageSetupHandler);
                mHostManagerInterface.setMyAppsSetupListener(mAppsHandler);
                Log.d(TAG, "settingValue : " + mHostManagerInterface.getThreeGSettingValue(mBTAddress));
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        // Views are looked up again on each start; the drawing methods catch and log the exception
        // that a null view causes.
        mBatteryUsageScrollView = (ScrollView) getActivity().findViewById(R.id.battery_usage_scrollview);

        batteryFillImagetop = (ImageView) getActivity().findViewById(R.id.bg2);
        batteryFillImage = (ImageView) getActivity().findViewById(R.id.bg1);
        batteryChargingImage = (ImageView) getActivity().findViewById(R.id.bolt);
        batteryImage = (ImageView) getActivity().findViewById(R.id.name);
        batteryTextview = (TextView) getActivity().findViewById(R.id.tv_battery);
        batteryTextview_sub = (TextView) getActivity().findViewById(R.id.tv_sub_battery);
        batteryUsageTextview = (TextView) getActivity().findViewById(R.id.battery_usage_time);
        batteryUsageCheckingImageview = (ProgressBar) getActivity().findViewById(R.id.battery_usage_checking_image);
        mBatteryUsageDivider = getActivity().findViewById(R.id.battery_usage_divider);

        mBatteryLevelReceiver = new BatteryLevelReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_GET_WEARABLE_BATTERY_LEVEL);
        // Both receivers are registered with the host manager permission required of senders and
        // are unregistered in onStop.
        getActivity().registerReceiver(mBatteryLevelReceiver, filter, GlobalConst.ACCESS_UNIFIED_HOST_MANAGER_PERM, null);

        IntentFilter bluetoothIntentFilter = new IntentFilter();
        bluetoothIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        bluetoothIntentFilter.addAction(GlobalConst.ACTION_CIRCLEAUTOCONNECTION_POPUP);
        getActivity().registerReceiver(mReceiver, bluetoothIntentFilter,
                GlobalConst.ACCESS_UNIFIED_HOST_MANAGER_PERM, null);

        // Initial adapter over a list that may still be null; loadBatteryAppsList replaces it once
        // data exists.
        mBatteryAppsListAdapter = new HMGearBatteryAppsListAdapter(getActivity().getApplicationContext(),
                R.layout.item_batteryapplist,
                mBatteryAppsList);
        // Requests fresh usage data on every start and shows the checking state while the request
        // is pending.
        loadBatteryAppsList();

        // Options menu only in push mode; otherwise customizeActionBar adds a refresh button
        // instead.
        setHasOptionsMenu(isPushMode());

        // Unlike the handler's call, this one has no null check, so the layout must provide
        // battery_usage_scrollview.
        mBatteryUsageScrollView.smoothScrollBy(0, 0);
    }

    /**
     * Syncs the device name, sets the title, reads power saving mode and sends the user to the
     * new-device flow when the device is not paired, all before the base resume runs.
     */
    @Override
    public void onResume() {
        Log.i(TAG, "onResume()");
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        Log.d(TAG, "mBtAdapter = "+ mBtAdapter);
        // Verify Device name
        String aliasName = HostManagerUtils.getAliasName(mBTAddress);
        Log.d(TAG, "Current AliasName : " + aliasName);
        // Registry row for the address, or null when the registry has none.
        DeviceRegistryData device = getDevicebyDeviceIdRegistryData(mBTAddress, getContext());
        // Name sync happens only while Bluetooth is off and a registry row exists; the title is
        // set in both branches.
        if (!HostManagerUtils.isBluetoothEnable() && (device != null)) {
            // Updates the stored name to the alias only when they differ and an alias exists;
            // equals is called on the registry name, so that name must not be null.
            if (!device.deviceName.equals(aliasName) && aliasName != null) {
                Log.d(TAG, "Sync Names : " + device.deviceName + " to " + aliasName);
                ConnectionUtil.updateDeviceName(mBTAddress, aliasName, getContext());
            }
            if (mActionBarHelper != null) {
                mActionBarHelper.setActionBarTitle(R.string.info_gear_battery_usage);
            }
        } else {
            if (mActionBarHelper != null) {
                mActionBarHelper.setActionBarTitle(R.string.info_gear_battery_usage);
            }
        }
        // Power saving state is read for the current device id and is used by the next icon draw.
        mUPSMode = Utilities.isUltraPowerSavingMode(HostManagerUtils.getCurrentDeviceID(mContext));
        Log.d(TAG, "mUPSMode = "+ mUPSMode);
        //If BT is turned off or the device is not paired, start the new device flow.
        if (mBtAdapter != null) {
            // With Bluetooth off, the flag saved for this address on an earlier resume decides; a
            // missing entry counts as not paired and sends the user to the new-device flow,
            // closing all tracked activities.
            if (!mBtAdapter.isEnabled()) {
                SharedPreferences sp = mContext.getSharedPreferences(
                        "pairedStatePref", Context.MODE_PRIVATE);
                boolean checkPaire = sp.getBoolean(mBTAddress, false);
                if (checkPaire == false) {
                    tUHMUtilities.startNewDeviceActivity(getActivity(),
                            ConnectionManager.getInstance().getConnectionStatus());
                    ActivityStackManager.getInstance().finishAllActivity();
                }
            }
            // Pairing is checked again, and the preference file is cleared and rewritten so it
            // holds only the entry for the current address.
            boolean isPaired = ConnectionUtil.isPaired(mBTAddress);
            Log.d(TAG, "deviceId = " + mBTAddress + ", isPaired = " + isPaired);
            SharedPreferences sharedPref = mContext.getSharedPreferences("pairedStatePref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.clear();
            editor.putBoolean(mBTAddress, isPaired);
            editor.apply();

            // Not paired: start the new-device flow with the current connection state and close
            // all tracked activities.
            if (isPaired == false) {
                tUHMUtilities.startNewDeviceActivity(getActivity(),
                        ConnectionManager.getInstance().getConnectionStatus());
                ActivityStackManager.getInstance().finishAllActivity();
            }
        }
        // The title width is set 200 ms later from the action bar's width at that moment.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run () {
                if(mActionBarHelper!=null){
                    mActionBarHelper.setActionBarTitleWidth(mActionBarHelper.getActionBarWidth());
                }

            }
        },200);

        super.onResume();
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause()");

        super.onPause();
    }

    /**
     * Undoes onStart: both receivers are unregistered and both listeners cleared, so no usage or
     * app messages reach this fragment while it is stopped.
     */
    @Override
    public void onStop() {
        Log.i(TAG, "onStop()");
        super.onStop();

        getActivity().unregisterReceiver(mBatteryLevelReceiver);
        getActivity().unregisterReceiver(mReceiver);

        if (mHostManagerInterface != null) {
            try {
                mHostManagerInterface.setBatteryUsageSetupListener(null);
                mHostManagerInterface.setMyAppsSetupListener(null);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes the connection handler and its pending messages, then nulls it. It also strips the
     * setup wizard dialog's handlers and clears the paired device listener and the interface
     * reference, which makes later handler callbacks return early.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "CM::HMAboutDeviceActivity onDestory");
        ConnectionManager.getInstance().removeCMHandler(mCMHandler);
        mCMHandler.removeMessages(Constant.STATE_CONNECTED);
        mCMHandler.removeMessages(Constant.STATE_DISCONNECTED);
        mCMHandler = null;
        if (go_to_setupwizard_dialog != null) {
            if (go_to_setupwizard_dialog.isShowing()) {
                go_to_setupwizard_dialog.dismiss();
            }
            go_to_setupwizard_dialog.setOkHandler(null);
            go_to_setupwizard_dialog.setCancelHandler(null);
            go_to_setupwizard_dialog = null;
        }

        HostManagerInterface.getInstance().setPairedDeviceSetupListener(null);
        mHostManagerInterface = null;
        super.onDestroy();
    }

    /**
     * Called only after setHasOptionsMenu(true), which happens in push mode.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d(TAG, "onCreateOptionsMenu");
        inflater.inflate(R.menu.menu_appsettings_batteryusage, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Refresh reloads the usage data and reports the item as handled; the optimize item opens
     * HMBackgroundData and, like unknown items, ends at return false.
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

    /**
     * Acts on the current connection: when connected it asks before disconnecting, and when
     * disconnected it connects, with a confirmation first when the connected wearable type matches
     * the compared name.
     */
    public void onClickConnection(View view) {
        switch (getConnectionStatus()) {
            case CONNECTED:
                Log.d(TAG, "onClickConnection() - CONNECTED");
                show_disconnect_dialog(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Disconnect result codes differ from connect: 0 means success and shows
                        // DISCONNECTED, 1 means a timeout and changes nothing.
                        ConnectionUtil.disconnectDevice(
                                mBTAddress,
                                new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        switch (msg.what) {
                                            case 0:
                                                Log.d(TAG,
                                                        "CM::Receive disconnect success!");
                                                setConnectionText(DISCONNECTED);
                                                break;
                                            case 1:
                                                Log.d(TAG,
                                                        "CM::Receive disconnect fail(time out)!");
                                                break;
                                        }
                                    }
                                },
                                mContext);
                        // The dialog is dismissed right after the disconnect request is issued,
                        // without waiting for its result.
                        disconnect_dialog.dismiss();
                    }
                },ConnectionUtil.getDeviceAliasName(mBTAddress));
                break;
            case DISCONNECTED:
                Log.d(TAG, "onClickConnection() - DISCONNECTED");
                // For that wearable type the same dialog confirms before connect() runs; otherwise
                // connect() runs directly.
                if ("Wingtip".equals(ConnectionUtil.getConnectedWearable(mContext))) {

                    show_disconnect_dialog(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            connect();
                            disconnect_dialog.dismiss();

                        }
                    }, getString(R.string.gear_fit));
                } else {
                    connect();
                }
                break;
            case UNPAIRED:
                Log.d(TAG, "onClickConnection() - UNPAIRED");
                // Unpaired dialog: OK sends the user to the new-device flow and closes tracked
                // activities, while cancel only closes the dialog.
                final CommonDialog commonDialog = new CommonDialog(mContext,
                        1, 0,3);
                commonDialog.createDialog();
                commonDialog.setTitle(getString(R.string.main_bt_unpaired));
                commonDialog.setMessage(getString(R.string.none_paired));

                commonDialog.setOkBtnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        commonDialog.dismiss();
                        tUHMUtilities.startNewDeviceActivity(getActivity(),
                                ConnectionManager.getInstance().getConnectionStatus());
                        ActivityStackManager.getInstance().finishAllActivity();
                    }
                });
                commonDialog.setCancelBtnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        commonDialog.cancel();
                    }
                });
                break;
        }
    }

    /**
     * Stores the model number from mDeviceInfo, or "No Name" when no status was returned.
     */
    private void updatedDeviceInfo() {
        if (mDeviceInfo != null) {
            mModel = mDeviceInfo.getModelNumber();
        } else {
            mModel = "No Name";
        }
        Log.d(TAG, "updatedDeviceInfo model= " + mModel);
    }

    /**
     * Returns true only when Bluetooth is on, the address is known, a device object exists and its
     * bond state is BOND_NONE. A missing adapter or Bluetooth being off reports false, so an
     * unknown state never overrides the status.
     */
    private boolean isUnpaired(String deviceId) {
        BluetoothAdapter btAdapter = mBtAdapter;
        // If BT off
        if (btAdapter == null || !btAdapter.isEnabled() || mBTAddress == null) {
            return false;
        }
        // If get device instance fail
        BluetoothDevice device = btAdapter.getRemoteDevice(mBTAddress);
        if (device == null) {
            return false;
        }
        // If not bonded
        if (device.getBondState() == BluetoothDevice.BOND_NONE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns early when the fragment is not added, because getString needs attached resources.
     * For CONNECTED it saves the transport text; the other states are only logged.
     */
    private void setConnectionText(int status) {
        if (!isAdded()) {
            Log.d(TAG, "return getResource.");
            return;
        }
        Log.d(TAG, "setConnectionText status : " + status);

        // Bond-state override: an unbonded device is reported as UNPAIRED whatever status was
        // passed in.
        if (isUnpaired(mBTAddress)) {
            status = UNPAIRED;
        }
        switch (status) {

            case CONNECTED:
                String displayText = null;
                // Connected type 1 picks the Bluetooth text and 2 the SCS text; any other type
                // saves null as the text.
                int connected_type = HostManagerUtils.getConnectedType(mBTAddress);
                if (connected_type == 1) {
                    displayText = getString(R.string.connected_by_trasport_BT);
                } else if (connected_type == 2) {
                    displayText = getString(R.string.connected_by_trasport_SCS);
                }
                saveConnectStatusText(displayText);
                if (mHostManagerInterface == null) {
                    mHostManagerInterface = HostManagerInterface.getInstance();
                }
                int status_byGuid = HostManagerUtils.getConnectedType(mBTAddress);
                Log.d(TAG, "connected device Name - " + displayText);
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
     * Maps ConnectionManager's boolean to CONNECTED or DISCONNECTED; it never returns UNPAIRED.
     */
    private int getConnectionStatus() {
        boolean isconnected = ConnectionManager.getInstance().getConnectionStatus();

        if (isconnected) {
            Log.d(TAG, "CM::HMAboutDeviceActivity - isconnected is true");
            return CONNECTED;
        } else {
            Log.d(TAG, "CM::HMAboutDeviceActivity - isconnected is false");
            return DISCONNECTED;
        }
    }

    /**
     * Builds and shows a confirm dialog; a call while one is already showing does nothing, so
     * repeated taps do not stack dialogs. The OK action comes from the caller, and cancel just
     * dismisses.
     */
    private void show_disconnect_dialog(View.OnClickListener listener, String nickName) {
        if (disconnect_dialog != null && disconnect_dialog.isShowing())
        {
            return;
        }
        disconnect_dialog = new CommonDialog(mContext, 1, 0,3);
        disconnect_dialog.createDialog();
        disconnect_dialog.setTitle(mContext.getResources().getString(R.string.title_alertdialog_disconnect_popup));
        if(mBTAddress == null)
            mBTAddress = HostManagerUtils.getCurrentDeviceID(mContext);
        if (Utilities.isSupportFeatureWearable(mBTAddress, GlobalConst.DEVICE_FEATURE_WEARABLE_SCS)) {
            // The message variant depends on the SCS feature; the nickname is prefixed with
            // U+202A, the Unicode left-to-right embedding mark, so it renders left to right.
            disconnect_dialog.setMessage(mContext.getResources().getString(R.string.alertdialog_disconnect_popup_description, "\u202A" + nickName));
        } else {
            disconnect_dialog.setMessage(mContext.getResources().getString(R.string.alertdialog_disconnect_popup_new_device_content, "\u202A" + nickName));
        }
        disconnect_dialog.setOkBtnListener(listener);
        disconnect_dialog.setCancelBtnListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        disconnect_dialog.dismiss();
                    }
                });
        disconnect_dialog.show();
    }

    /**
     * With Bluetooth off, it only turns Bluetooth on and sets isEnableBTbyPlugin so mReceiver
     * connects later. When Bluetooth is on or no adapter exists, it connects straight away with
     * the same result handling as mReceiver.
     */
    private void connect() {
        mBTAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBTAdapter != null && mBTAdapter.isEnabled() == false) {
            isEnableBTbyPlugin = true;
            mBTAdapter.enable();
            Log.d(TAG, "BT off...turn on BT by gearfit2plugin.");
        } else {
            ConnectionUtil.connectDevice(mBTAddress, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {

                            if (mHostManagerInterface == null) {
                                Log.d(TAG, "mHostManagerInterface is null. return this handler.");
                                return;
                            }

                            switch (msg.what) {
                                case 1:
                                    Log.d(TAG, "success to connect");
                                    mDeviceInfo = mHostManagerInterface.getWearableStatus(mBTAddress);
                                    updatedDeviceInfo();
                                    Log.d(TAG, "call setConnectionText from connect success");
                                    setConnectionText(getConnectionStatus());
                                    break;
                                case 0:
                                    Log.d(TAG, "call setConnectionText from connect fail");
                                    setConnectionText(DISCONNECTED);
                                    break;
                            }
                        }
                    },
                    mContext, null);
        }
    }


    /**
     * Removes existing buttons first so repeated calls, such as from mAppsHandler, do not add
     * duplicates, then sets the title and adds a refresh button only outside push mode.
     */
    @Override
    protected void customizeActionBar() {
        Log.d(TAG, "customizeActionBar()");
        mActionBarHelper.removeAllActionBarButtons();
        mActionBarHelper.setActionBarTitle(R.string.info_gear_battery_usage);

        if (!isPushMode()) {
            View.OnClickListener onSyncClick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The refresh does nothing once onDestroy has cleared the interface reference.
                    if (mHostManagerInterface == null) {
                        Log.e(TAG, "customizeActionBar() mHostManagerInterface is Null");
                        return;
                    }

                    loadBatteryAppsList();
                }
            };
            ActionBarButton refreshButton =
                    new ActionBarButton(0,
                            R.string.menu_actionbar_refresh,
                            0,
                            onSyncClick);
            refreshButton.capital = true;
            mActionBarHelper.addActionButton(refreshButton);
        }
    }

    /**
     * Sets the alias on each bonded device whose address string equals mBTAddress exactly, then
     * broadcasts the name change with that device and the new name.
     */
    public void setBluetoothAliase(String aliasName) {
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

        if (pairedDevices != null) {
            for (BluetoothDevice device : pairedDevices) {
                if (device.getAddress().equals(mBTAddress)) {
                    // android internal bluetooth API
                    BluetoothDeviceFactory.get().setAlias(device, aliasName);

                    //Sync device name as alias by sending bluetooth broadcast
                    Intent intent = new Intent("com.android.settings.REMOTE_NAME_CHANGED");
                    intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
                    intent.putExtra(BluetoothDevice.EXTRA_NAME, aliasName);
                    BroadcastHelper.sendBroadcast(mContext, intent);
                    Log.i(TAG, "setBluetoothAliase sendBroadcast com.android.settings.REMOTE_NAME_CHANGED");
                }
            }
        } else {
            Log.i(TAG, "pairedDevices is null");
        }
    }

    /**
     * Handles only the sign-in request: success asks for all tokens for the device and shows the
     * progress dialog, and any other result turns the 3G connection setting off.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SA_SIGNIN) {
            if (mHostManagerInterface == null) {
                mHostManagerInterface = HostManagerInterface.getInstance();
            }
            if (resultCode == RESULT_OK_SA_SIGNIN) {
                Log.v(TAG, "SCS::UI::REQUEST_CODE_SA_SIGNIN::onActivityResult() RESULT_OK");
                int requestMode = SARequestAppInfo.requestModeToCode(SARequestAppInfo.REQUEST_MODE.GET_TOKEN_ALL);
                mHostManagerInterface.requestToken(requestMode, mBTAddress);
                runRemoteTurnOnDialog();
            } else {
                Log.v(TAG, "SCS::UI::REQUEST_CODE_SA_SIGNIN::onActivityResult() RESULT_FAIL");
                mHostManagerInterface.request3GConnectionSetting(false);
            }
        }
    }

    /**
     * Shows a non-cancellable, transparent progress dialog with a rotating image; the dialog
     * object is reused while it exists and gets fresh content each time.
     */
    private void runRemoteTurnOnDialog() {
        Log.d(TAG, "SCS::UI::runRemoteTurnOnDialog()");
        LayoutInflater ll = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = ll.inflate(R.layout.progress_circle, null);

        if(mRemoteConnTurnOnDialog == null) {
            mRemoteConnTurnOnDialog = new Dialog(getActivity(),R.style.DataReceiveProgressDialog);
        }
        mRemoteConnTurnOnDialog.setContentView(view);
        mRemoteConnTurnOnDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mRemoteConnTurnOnDialog.setCancelable(false);
        mRemoteConnTurnOnDialog.setCanceledOnTouchOutside(false);
        if(mRemoteConnTurnOnDialog != null) {
            mRemoteConnTurnOnDialog.show();

            ImageView mLoadingDataImage = (ImageView) (mRemoteConnTurnOnDialog.findViewById(R.id.loadingdatacheck));
            Animation anim = AnimationUtils.loadAnimation(mRemoteConnTurnOnDialog.getContext(), R.anim.rotate);
            // Without the image or the animation, the dialog still shows but does not rotate.
            if (null == mLoadingDataImage || null == anim) {
                return;
            }
            anim.setFillAfter(true);
            anim.setRepeatMode(Animation.RESTART);
            mLoadingDataImage.startAnimation(anim);
            // The repeat count is set after startAnimation, on the same Animation object that is
            // already running.
            anim.setRepeatCount(Animation.INFINITE);
        }
    }

    /**
     * Dismisses only when the dialog is showing and the fragment is attached and not being
     * removed. The dismiss runs 1000 ms later after checking again, and the field is nulled so the
     * next run creates a new dialog.
     */
    private void dismissRemoteTurnOnDialog() {
        if(mRemoteConnTurnOnDialog != null && mRemoteConnTurnOnDialog.isShowing() && isAdded() && !isRemoving()) {
            Log.d(TAG, "SCS::UI::dismissManager()");
            Handler disableManager = new Handler();
            disableManager.postDelayed(new Runnable(){
                @Override
                public void run() {
                    Log.e(TAG, "SCS::UI::disableManager run()");
                    if(mRemoteConnTurnOnDialog != null && mRemoteConnTurnOnDialog.isShowing()){
                        mRemoteConnTurnOnDialog.dismiss();
                        mRemoteConnTurnOnDialog = null;
                    }
                }
            }, 1000);
        }
    }

    /**
     * OK launches the account sign-in with REQUEST_CODE_SA_SIGNIN so onActivityResult receives the
     * result; cancel turns the 3G connection setting off.
     */
    private void showSALogInPopup() {
        Log.i(TAG, "SCS::UI::showSALogInPopup()");

        final CommonDialog commonDialog = new CommonDialog(mContext,
                1, 0,3);

        commonDialog.createDialog();
        commonDialog.setTitle(getString(R.string.login_to_samsung_account));
        commonDialog.setMessage(getString(R.string.login_to_samsung_account_full_desc));

        commonDialog.setOkBtnListener(new View.OnClickListener() {

            public void onClick(View v) {
                HostManagerUtils.launchSamsungAccountLogin(getActivity(), REQUEST_CODE_SA_SIGNIN);
                commonDialog.dismiss();
            }
        });
        commonDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHostManagerInterface == null) {
                    mHostManagerInterface = HostManagerInterface.getInstance();
                }
                mHostManagerInterface.request3GConnectionSetting(false);
                commonDialog.cancel();
            }
        });
    }

    /**
     * Error dialog with the given title and cause; OK only dismisses, while cancel also turns the
     * 3G connection setting off.
     */
    private void showErrorStringPopup(String errorTitle, String errorCause) {
        Log.i(TAG, "SCS::UI::showErrorStringPopup()");

        final CommonDialog commonDialog = new CommonDialog(mContext,
                1, 0,3);

        commonDialog.createDialog();
        commonDialog.setTitle(errorTitle);
        commonDialog.setMessage(errorCause);

        commonDialog.setOkBtnListener(new View.OnClickListener() {

            public void onClick(View v) {
                commonDialog.dismiss();
            }
        });
        commonDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHostManagerInterface == null) {
                    mHostManagerInterface = HostManagerInterface.getInstance();
                }
                mHostManagerInterface.request3GConnectionSetting(false);
                commonDialog.cancel();
            }
        });
    }

    /**
     * Stores the connection text under "AliasName" in the "ConnectStatusAliasName" preferences;
     * null is stored when setConnectionText found no matching transport.
     */
    private void saveConnectStatusText(String statusText) {
        SharedPreferences pref = getActivity().getSharedPreferences("ConnectStatusAliasName", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("AliasName", statusText);
        editor.apply();
    }

    /**
     * Reads the text saved by saveConnectStatusText, or an empty string when nothing was saved.
     */
    private String getConnectStatusText() {
        SharedPreferences pref = getActivity().getSharedPreferences("ConnectStatusAliasName", Context.MODE_PRIVATE);
        String connectStatusText = pref.getString("AliasName", "");
        return connectStatusText;
    }

    /**
     * Returns when the "never show again" preference is "true". Otherwise it sets
     * needToShowAutoConnectionPopup to "false" before building the dialog, so the request is
     * consumed as soon as the dialog appears.
     */
    private void showCircleAutoConnectionPopup() {
        Log.d(TAG, "CA::showCircleAutoConnectionPopup()");
        String showAgain = mHostManagerInterface.getPreference(HostManagerUtils.getCurrentDeviceID(HostManagerApplication.getAppContext()), "circle_autoconnection_popup");
        if ("true".equals(showAgain)) {
            Log.d(TAG, "CA::Never show again is checked. Not to show popup.");
            return;
        }
        String showPopup = mHostManagerInterface.getPreference(HostManagerUtils.getCurrentDeviceID(mContext), "needToShowAutoConnectionPopup");
        Log.d(TAG, "CA::showPopup::" + showPopup);
        mHostManagerInterface.updatePreference(HostManagerUtils.getCurrentDeviceID(HostManagerApplication.getAppContext()), "needToShowAutoConnectionPopup", "false");

        final CommonDialog commonDialog = new CommonDialog(mContext,
                1, 1,3);

        commonDialog.createDialog();
        commonDialog.setTitle("Title");
        commonDialog.setMessage("Message");

        commonDialog.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "CA::showCircleAutoConnectionPopup()::OK clicked");
                // OK always stores "true" as the never-show value and broadcasts the request to
                // change the connectable state.
                circlePopupChecked = true;
                mHostManagerInterface.updatePreference(HostManagerUtils.getCurrentDeviceID(HostManagerApplication.getAppContext()), "circle_autoconnection_popup", String.valueOf(circlePopupChecked));

                Intent request = new Intent();
                request.setAction("com.samsung.android.hostmanager.action.CHANGE_CIRCLE_CONNECTABLE_REQUEST");
                Log.d(TAG, "sendCircleAutoConnectionRequestBR()::com.samsung.android.hostmanager.action.CHANGE_CIRCLE_CONNECTABLE_REQUEST");
                BroadcastHelper.sendBroadcast(mContext, request);
                commonDialog.dismiss();
            }
        });
        commonDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "CA::showCircleAutoConnectionPopup()::Cancel clicked");
                // Cancel stores the current value of circlePopupChecked, so the dialog returns
                // next time unless that value is true.
                mHostManagerInterface.updatePreference(HostManagerUtils.getCurrentDeviceID(HostManagerApplication.getAppContext()), "circle_autoconnection_popup", String.valueOf(circlePopupChecked));
                commonDialog.cancel();
            }
        });
        commonDialog.setCheckBoxListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set to the opposite of what isCheckedCB() reports at click time, and
                // setCheckCB is then called on the dialog.
                if (commonDialog.isCheckedCB()) {
                    circlePopupChecked = false;
                    commonDialog.setCheckCB();
                } else {
                    circlePopupChecked = true;
                    commonDialog.setCheckCB();
                }
            }
        });
        commonDialog.setCancelable(false);
        commonDialog.show();
    }

    /**
     * Updates the stored level and charging fields from the level broadcast; it redraws nothing
     * itself.
     */
    public class BatteryLevelReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "BatteryLevelReceiver:" + action);
            if (ACTION_GET_WEARABLE_BATTERY_LEVEL.equals(intent.getAction())) {
                String nBatterylevel = intent.getStringExtra("batterylevel");
                String nChargingMode = intent.getStringExtra("chargingmode");
                String nGearLock = intent.getStringExtra("lockstatusgear");
                // This follows the same rule as the usage handler: a null value or "null" keeps
                // the previous value. Other non-numeric text is logged and ignored.
                try {
                    if ((nBatterylevel != null) && !nBatterylevel.equals("null")) {
                        currentBatteryLevel = Integer.parseInt(nBatterylevel);
                    }
                    if ((nChargingMode != null) && !nChargingMode.equals("null")) {
                        isCharging = Integer.parseInt(nChargingMode);
                    }
                } catch (NumberFormatException e) {
                    Log.e(TAG, "BatteryLevelReceiver invalid value " + e);
                    return;
                }
                // The lock status string is only logged.
                Log.d(TAG, "currentBatteryLevel " + currentBatteryLevel
                        + " isCharging " + isCharging + " isGearLocked " + nGearLock);
            }
        }
    }

    // show the "checking" state while the battery usage data is loading
    private void setBatteryUsageChecking() {
        // A missing view makes one of these calls throw; the exception is logged and the remaining
        // steps are skipped.
        try{
            batteryUsageTextview.setText(String.format(getString(R.string.info_gear_battery_usage_checking)));
            batteryUsageCheckingImageview.setVisibility(View.VISIBLE);
            mBatteryAppsListView.setVisibility(View.INVISIBLE);
        } catch(Exception e) {
            Log.e(TAG, "Exception e = " + e);
        }
    }

    /**
     * Splits seconds into days, hours, minutes and seconds and picks the format for the largest
     * non-zero unit; for example, 93784 becomes 1 day, 2 hours, 3 minutes, 4 seconds and uses the
     * day format.
     */
    private void setBatteryUsageTime(int nUsageTimeToSeconds) {

        int tempTimeSeconds = nUsageTimeToSeconds;
        int tempTimeDays = nUsageTimeToSeconds/(24 * 3600);
        tempTimeSeconds -= tempTimeDays * 24 *3600;
        int tempTimeHours = tempTimeSeconds/3600;
        tempTimeSeconds -= tempTimeHours * 3600;
        int tempTimeMinutes = tempTimeSeconds/60;
        tempTimeSeconds -= tempTimeMinutes * 60;
        Log.d(TAG, "day = " + tempTimeDays + " hour = " +tempTimeHours + " min = " + tempTimeMinutes
                + " sec= " + tempTimeSeconds);
        try{
            String drainedTimeTextTmp;
            // Smaller units are printed even when zero once a larger unit is present; for example,
            // 3600 gives 1 hour, 0 minutes, 0 seconds.
            if (tempTimeDays > 0){
                drainedTimeTextTmp = String.format(getString(R.string.info_gear_battery_usage_noti3),
                        tempTimeDays, tempTimeHours, tempTimeMinutes, tempTimeSeconds);
            }else if (tempTimeHours > 0){
                drainedTimeTextTmp = String.format(getString(R.string.info_gear_battery_usage_noti4),
                        tempTimeHours, tempTimeMinutes, tempTimeSeconds);
            }else if (tempTimeMinutes > 0){
                drainedTimeTextTmp = String.format(getString(R.string.info_gear_battery_usage_noti5),
                        tempTimeMinutes, tempTimeSeconds);
            }else if (tempTimeSeconds == 1){
                drainedTimeTextTmp = String.format(getString(R.string.info_gear_battery_usage_noti7),
                        tempTimeSeconds);
            }else {
                drainedTimeTextTmp = String.format(getString(R.string.info_gear_battery_usage_noti6),
                        tempTimeSeconds);
            }
            // The chosen part is inserted into the outer usage string, then the spinner is hidden
            // and the list shown.
            batteryUsageTextview.setText(String.format(getString(R.string.info_gear_battery_usage_noti2),
                    drainedTimeTextTmp));
            batteryUsageCheckingImageview.setVisibility(View.INVISIBLE);
            mBatteryAppsListView.setVisibility(View.VISIBLE);
        } catch(Exception e) {
            Log.e(TAG, "Exception e = " + e);
        }
    }

    /**
     * The parameters shadow the fields of the same names; the label shows the level formatted for
     * the current locale plus "%".
     */
    private void setBatteryIconImage(int currentBatteryLevel, int isCharging){
        try{
            int powerfill_height;
            String levelPercentTextFormat = NumberFormat.getNumberInstance(
                    getActivity().getResources().getConfiguration().locale).format(
                    currentBatteryLevel);
            batteryTextview.setText(levelPercentTextFormat+"%");
            batteryTextview.setVisibility(View.VISIBLE);
            final float scale = getActivity().getResources().getDisplayMetrics().density;

            // The fill height is level times 0.68 in dp, truncated: 50 gives 34 dp, 99 gives 67 dp
            // and 100 gives 68 dp before conversion to pixels.
            powerfill_height  = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    (int) (currentBatteryLevel * 0.68), getResources().getDisplayMetrics());
            Log.d(TAG, "height"+powerfill_height+" scale"+scale+" isCharging "+isCharging);
            ViewGroup.LayoutParams fillParams = batteryFillImage.getLayoutParams();
            fillParams.height = powerfill_height;
            batteryFillImage.setLayoutParams(fillParams);

            batteryFillImage.setVisibility(View.VISIBLE);
            // Any nonzero charging mode shows the bolt.
            if (isCharging != 0){
                batteryChargingImage.setVisibility(View.VISIBLE);
            } else {
                batteryChargingImage.setVisibility(View.INVISIBLE);
            }

            // Power saving overrides the images set above: the fill, top fill and bolt are hidden
            // and the frame is swapped for the power saving drawable.
            if (mUPSMode) {
                batteryFillImagetop.setVisibility(View.INVISIBLE);
                batteryFillImage.setVisibility(View.INVISIBLE);
                batteryChargingImage.setVisibility(View.INVISIBLE);
                batteryImage.setImageDrawable(getResources().getDrawable(
                        R.drawable.gm_settings_gear_battery_powersaving));
            }
        } catch(Exception e) {
            Log.e(TAG, "Exception e = " + e);
        }
    }

    /**
     * Requests usage info and shows the checking state; the answer arrives later in
     * mBatteryUsageSetupHandler. When a list already exists, it also rebinds and sizes that list
     * right away.
     */
    public void loadBatteryAppsList() {
        Log.i(TAG, "loadBatteryAppsList()");

        // The interface and device id are read again on every call, replacing the stored values.
        mHostManagerInterface = HostManagerInterface.getInstance();
        mDeviceId = HostManagerUtils.getCurrentDeviceID(getActivity());

        if (mHostManagerInterface == null) {
            Log.e(TAG, "loadBatteryAppsList() mHostManagerInterface is Null");
            return;
        }

        // The request returns at once; the data comes back through the listener set in onStart, so
        // a call while stopped has no receiver.
        mHostManagerInterface.getWearableBatteryUsageInfo();
        //Show the "checking" state until the usage data arrives
        setBatteryUsageChecking();
        // Before the first response the list is null, so the method stops here and the checking
        // state stays until the handler fills it in.
        if ( mBatteryAppsList == null ){
            Log.e(TAG, "loadBatteryAppsList() mBatteryAppsList is null");
            return;
        }
        if (mBatteryAppsList != null){
            Log.d(TAG, "*** mBatteryAppsList ***");
            for(WearableBatteryUsageAppInfo item : mBatteryAppsList){
                Log.d(TAG, "getAppName : " + item.getAppName());
                Log.d(TAG, "getAppIcon : " + item.getAppIcon());
                Log.d(TAG, "getAppRatio : " + item.getAppRatio());
                Log.d(TAG, "===========================================");
            }
        }else{
            Log.e(TAG, "mBatteryAppsList is null!!!");
        }

        Log.d(TAG, "loadBatteryAppsList() mBatteryAppsList.size() = "+mBatteryAppsList.size());
        // Row height here comes from list_main_divider_height, whereas the usage handler uses
        // battery_usage_item_height.
        int itemListClocksHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.list_main_divider_height);
        mBatteryAppsListView = (ListView) getActivity().findViewById(R.id.batteryapp_listview);
        // Built with the activity as context; list dividers are turned off when the view exists.
        mBatteryAppsListAdapter = new HMGearBatteryAppsListAdapter(getActivity(),
                R.layout.item_batteryapplist, mBatteryAppsList);
        if (mBatteryAppsListView != null) {
            mBatteryAppsListView.setAdapter(mBatteryAppsListAdapter);
            mBatteryAppsListView.setDivider(null);
        }
        //set item list height
        if (Utilities.isSupportFeatureWearable(mDeviceId, GlobalConst.DEVICE_FEATURE_WEARABLE_FONT) && mBatteryAppsListView != null) {
            // Same sizing rule as the usage handler: with a 2 px row height and 5 apps, 2*5 + 6 =
            // 16 px.
            int clocksCount = (mBatteryAppsListAdapter != null) ? mBatteryAppsList.size() : 0;
            Log.d(TAG, "itemListClocksHeight : " + itemListClocksHeight + " / itemCount : "
                    + clocksCount);
            int ItemList = itemListClocksHeight * clocksCount;
            ItemList = ItemList + (1 * (clocksCount + 1));
            ViewGroup.LayoutParams params = mBatteryAppsListView.getLayoutParams();
            params.height = ItemList;
            mBatteryAppsListView.setLayoutParams(params);
        }
    }

    /**
     * Keeps, in their original order, only the apps whose icon name is non-null and for which the
     * interface returns image bytes; a null input gives an empty list, never null.
     */
    private ArrayList<WearableBatteryUsageAppInfo> getDisplayBatteryAppList(
            ArrayList<WearableBatteryUsageAppInfo> batteryAppList) {
        Log.i(TAG, "getDisplayBatteryAppList()");
        ArrayList<WearableBatteryUsageAppInfo> list = new ArrayList<WearableBatteryUsageAppInfo>();
        if(batteryAppList != null){
            int count = batteryAppList.size();
            Log.d(TAG, "getDisplayBatteryAppList() batteryAppList count = "+count);
            for (int i=0,index=0; i < count; i++) {
                String strAppIcon = batteryAppList.get(i).getAppIcon();
                Log.d(TAG, "getDisplayBatteryAppList() batteryAppList size = "+list.size() +" :: imgFileName :: "+strAppIcon);
                if ( strAppIcon != null) {
                    Log.d(TAG, "getDisplayBatteryAppList() count = "+count +" :: index = "+i);
                    // Makes one interface call per app with an icon name, for the current device
                    // id.
                    byte[] imgData = HostManagerInterface.getInstance().getImageByteArray(
                            HostManagerUtils.getCurrentDeviceID(mContext), strAppIcon);
                    if (imgData != null) {
                        Log.d(TAG, "getDisplayBatteryAppList() imgData is not null i = "+i +" :: index = "+index);
                        // index always equals list.size(), so add(index++, ...) appends.
                        list.add(index++, batteryAppList.get(i));
                    } else {
                        Log.d(TAG, "getDisplayBatteryAppList() imgData is null i = "+i +" :: index = "+index);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Queries the registry by device id and returns the first row, or null when the result is null
     * or empty.
     */
    private DeviceRegistryData getDevicebyDeviceIdRegistryData(String deviceId, Context context) {
        RegistryDbManagerWithProvider db = new RegistryDbManagerWithProvider();

        List<DeviceRegistryData> listData = db.queryDevicebyDeviceIdRegistryData(deviceId,
                context);
        DeviceRegistryData temp = null;
        if (listData != null && listData.size() > 0) {
            temp = listData.get(0); // 0 : First Device property
        }

        Log.d(TAG, "getDevicebyDeviceIdRegistryData, deviceId [" + deviceId + "], data [" + temp + "]");

        return temp;
    }


}
