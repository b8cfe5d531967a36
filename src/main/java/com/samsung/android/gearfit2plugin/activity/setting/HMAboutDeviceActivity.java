/*
 * Shows the current watch's about screen: its name, signed-in account, battery, storage and RAM
 * figures, software update, backup and restore, legal information and the unknown-sources switch.
 * onStart binds the views, requests smart manager data and registers two data Handlers with
 * HostManagerInterface. Replies arrive as Messages whose payloads pass through
 * setBatteryRemainTime, setStorageFree, setRamFree and setBatteryIconImage into the views. onStart
 * and onResume call refreshUI, and onResume, connection events and the Bluetooth receiver call
 * setConnectionText; both enable or disable rows from the connected type of mBTAddress. Cloud
 * backup sign-in runs through SALoginProcess and returns in onActivityResult or mSCSObserver,
 * where mIsSamsungAccountSigninRequestedBySCloudBackup decides the next screen. Receivers
 * registered in onStart are unregistered in onStop, and listeners, dialogs and handlers are
 * released in onDestroy.
 */
package com.samsung.android.gearfit2plugin.activity.setting;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.samsung.android.gearfit2plugin.ConnectionManager;
import com.samsung.android.gearfit2plugin.HostManagerApplication;
import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.ActivityStackManager;
import com.samsung.android.gearfit2plugin.activity.ConnectionUtil;
import com.samsung.android.gearfit2plugin.activity.Navigator;
import com.samsung.android.gearfit2plugin.activity.backuprestore.DataConnectionDialog;
import com.samsung.android.gearfit2plugin.activity.backuprestore.HMBackupRestoreActivity;
import com.samsung.android.gearfit2plugin.activity.backuprestore.HMBackupRestoreCloudActivity;
import com.samsung.android.gearfit2plugin.activity.connection.SAWebViewActivity;
import com.samsung.android.gearfit2plugin.activity.connection.SCSObserver;
import com.samsung.android.gearfit2plugin.activity.connection.SCSSubscriber;
import com.samsung.android.gearfit2plugin.activity.setting.items.SettingDoubleTextItem;
import com.samsung.android.gearfit2plugin.activity.setting.items.SettingDoubleTextWithSwitchItem;
import com.samsung.android.gearfit2plugin.activity.setting.items.SettingSingleTextItem;
import com.samsung.android.gearfit2plugin.activity.setting.items.SettingSingleTextWithBadgeItem;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearfit2plugin.commonui.CommonDialog;
import com.samsung.android.gearfit2plugin.commonui.CustomDialog;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.gearfit2plugin.util.LoggerUtil;
import com.samsung.android.gearfit2plugin.util.tUHMUtilities;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.aidl.WearableBatteryUsageInfo;
import com.samsung.android.hostmanager.aidl.WearableRamUsageInfo;
import com.samsung.android.hostmanager.aidl.WearableSmartManagerInfo;
import com.samsung.android.hostmanager.aidl.WearableStatusInfo;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.service.samsungaccount.SARequestAppInfo;
import com.samsung.android.uhm.framework.appregistry.RegistryDbManagerWithProvider;
import com.samsung.android.uhm.framework.appregistry.data.DeviceRegistryData;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

/**
 * mActionBarHelper and customizeActionBar come from the base class. Views are looked up through
 * getActivity() in onStart, so every method that touches a view field must run after onStart has
 * bound them.
 */
public class HMAboutDeviceActivity extends BaseFragment {
    /**
     * Broadcast action whose extras carry batterylevel, chargingmode and lockstatusgear.
     * BatteryLevelReceiver handles it only when the watch supports neither smart manager nor
     * battery usage.
     */
    private static final String ACTION_GET_WEARABLE_BATTERY_LEVEL = "com.samsung.android.app.watchmanager.widget.getwearablebatterystatus.LEVEL";
    /**
     * Formats sizes to at most one decimal place with no trailing zero, so 1.5f prints as 1.5 and
     * 5.0f as 5.
     */
    private static final DecimalFormat FORMAT = new DecimalFormat("#.#");
    private static final String PREF_ITEM_LOGIN_TO_SAMSUNG_ACCOUNT_DIALOG_DO_NOT_AGAIN = "PrefLoginToSamsungAccountDoNotAgain";
    /**
     * Key in the PREF_SETTING_UNKNOWN file; when true, showUnknownSourceDialog turns unknown
     * sources on without showing the dialog.
     */
    private static final String PREF_ITEM_UNKNOWN_DIALOG_DO_NOT_AGAIN = "PrefUnknownAgain";
    private static final String PREF_SETTING = "PrefSettings";
    private static final String PREF_SETTING_UNKNOWN = "PrefSettingsUnknown";
    private static final String TAG = HMAboutDeviceActivity.class.getSimpleName();
    /**
     * Status codes for setConnectionText. getConnectionStatus yields only CONNECTED or
     * DISCONNECTED, and setConnectionText substitutes UNPAIRED when the address reports as
     * unpaired.
     */
    public static final int CONNECTED = 1;
    public static final int DISCONNECTED = 0;
    public static final int UNPAIRED = -1;
    /**
     * Request code for Samsung account sign-in on Samsung devices, checked by onActivityResult.
     * RESULT_OK_SA_SIGNIN is -1, the same value as Activity.RESULT_OK.
     */
    private static int REQUEST_CODE_SA_SIGNIN = 1999;
    private static int RESULT_OK_SA_SIGNIN = -1;
    private ImageView batteryChargingImage;
    private ImageView batteryFillImage;
    private ImageView batteryFillImagetop;
    private ImageView batteryImage;
    private ImageView batteryImageAbout;
    private ImageView batteryLowImage;
    private TextView batteryRemainTextview;
    private TextView batteryTextview;
    private TextView batteryTextview_sub;
    private ImageView batteryTopImage;
    private ImageView bluetoothImage;
    private SettingDoubleTextItem mAccountlayout;
    private String mBTAddress;
    private SettingSingleTextItem mBackupAndRestore;
    private LinearLayout mBatteryInfo;
    private TextView mBatteryInfo2;
    private RelativeLayout mBatteryLayoutNew;
    /**
     * Created only in the branch of onStart where neither smart manager nor battery usage is
     * supported; onStop unregisters it whenever the field is non-null.
     */
    private BatteryLevelReceiver mBatteryLevelReceiver;
    private RelativeLayout mBatteryPercentageHolder;
    private RelativeLayout mBatteryLoadingHolder;
    private Context mContext;
    private String mDeviceName;
    private HostManagerInterface mHostManagerInterface;
    private SettingSingleTextItem mGearBatteryUsage;
    private boolean mGetUnknownSourceMSG;
    private SettingSingleTextItem mGearStorage;
    private RelativeLayout mGearStorageNew;
    private String mModel;
    private LinearLayout mNewLayoutTop;
    private RelativeLayout mRAMLayoutNew;
    private SettingDoubleTextItem mRenamelayout;
    private SettingSingleTextWithBadgeItem mSwUpgrade;
    private LinearLayout mToggleMenu;
    private ImageView ramImageAbout;
    private TextView ramUsedTextview;
    private ImageView screenLockImage;
    private ImageView storageImageAbout;
    private TextView storageUsedTextview;
    private DeviceInfo mDeviceInfo = null;
    private SharedPreferences prefHM = null;
    private View mRenameDivider = null;
    private View mStorageDivider = null;
    private View mUpdateDivider = null;
    private View mAccountDivider = null;
    private SettingSingleTextItem mLegalInformationLayout = null;
    private SettingDoubleTextWithSwitchItem mUnknownLayout = null;
    private Switch mUnknownSwitch = null;
    /**
     * Dialogs are kept in fields so onDestroy can dismiss them and clear their button handlers.
     */
    private CommonDialog disconnect_dialog = null;
    private CustomDialog go_to_setupwizard_dialog = null;
    private CustomDialog rename_dialog = null;
    private boolean mIsDisconnectForSetupWizard = false;
    private boolean isEnableBTbyPlugin = false;
    private boolean mUPSMode = false;
    /**
     * Shared battery state. The battery usage handler writes both fields, the smart manager
     * handler writes only isCharging, and BatteryLevelReceiver writes both; setBatteryRemainTime
     * reads isCharging to choose the charging text.
     */
    private int currentBatteryLevel = 0;
    private int isCharging = 0;
    /**
     * Connected type cached by each refreshUI call.
     */
    private int connType = 0;
    private boolean isBatteryStatusUnknown = true;
    private View mBatteryDivider = null;
    private View mBatteryInfoDivider = null;
    /**
     * Feature flags filled in onStart from the wearable's feature list; refreshUI reads
     * isSupportSmartManager to decide whether to restyle the three tiles.
     */
    boolean isSupportBatteryUsage = false;
    boolean isSupportSmartManager = true;
    /**
     * Unknown-sources dialog, nulled after OK or Cancel so the next request builds a new one.
     */
    private CommonDialog commonDialog = null;
    private Dialog mRemoteConnTurnOnDialog = null;
    private HMPairedActivityChangeHandler mHMPairedActivityHandler = null;
    private View mBackupandrestoreDivider = null;
    /**
     * mIsSCloudBackupSupported picks the cloud or local backup screen on click. The next flag
     * marks a sign-in started from the cloud backup path, so onActivityResult opens cloud backup
     * instead of the remote-connection spinner.
     */
    private boolean mIsSCloudBackupSupported = false;
    private boolean mIsSamsungAccountSigninRequestedBySCloudBackup = false;
    private DataConnectionDialog mDataConnectionDialog = null;
    /**
     * Latest remaining time handed to setBatteryRemainTime.
     */
    private int mCurBatteryRemainTime = 0;
    /**
     * Receives storage, smart manager and RAM replies, registered in onStart through
     * setSmartManagerSetupListener. Each case acts only when the connected type of mBTAddress is
     * 1, the value setConnectionText logs as a Bluetooth connection.
     */
    private Handler mSmartManagerSetupHandler = new Handler() {
        public void handleMessage(Message msg) {
            Log.d(HMAboutDeviceActivity.TAG, "mSmartManagerSetupHandler");
            switch (msg.what) {
                // storage usage response
                case GlobalConst.JSON_MESSAGE_SETTING_GEAR_STORAGE_GEAR_RESPONSE: {
                    // Any other connected type leaves the storage tile as it was.
                    if (HostManagerUtils.getConnectedType(mBTAddress) != 1)
                        break;
                    WearableStatusInfo info = msg.getData().getParcelable("WearableStorageInfo");
                    if (info == null)
                        return;

                    // Totals arrive as decimal strings. A non-numeric value throws
                    // NumberFormatException out of handleMessage, since nothing here catches it.
                    long memoryTotal = Long.parseLong(info.getMemoryTotal());
                    long memoryRemain = Long.parseLong(info.getMemoryRemain());
                    Log.d(HMAboutDeviceActivity.TAG, "memoryTotal = " + memoryTotal);
                    Log.d(HMAboutDeviceActivity.TAG, "memoryRemain = " + memoryRemain);
                    // A zero or negative total is skipped rather than passed to setStorageFree,
                    // where it would be the divisor of the percentage.
                    if(memoryTotal <= 0) {
                        Log.d(HMAboutDeviceActivity.TAG, "inside mSmartManagerSetupHandler StorageTotal value is less than or equal to zero");
                        break;
                    }

                    // setStorageFree takes the free amount first and the total second. For
                    // example, remain 1610612736 of 8589934592 shows 1.5 GB free, with a free
                    // share of 18 percent.
                    setStorageFree(memoryRemain, memoryTotal);
                    break;
                }
                // smart manager usage response
                case GlobalConst.JSON_MESSAGE_SETTING_GEAR_SMART_MANAGER_RESPONSE: {
                    if (HostManagerUtils.getConnectedType(mBTAddress) == 1) {
                        Bundle hmBundleData = new Bundle();
                        hmBundleData = msg.getData();
                        WearableSmartManagerInfo info = (WearableSmartManagerInfo) hmBundleData.getParcelable("WearableSmartManagerInfo");

                        String batteryLevel =info.getBatteryLevel();
                        int remainTime =info.getRemainTime();
                        // isCharging is stored before setBatteryRemainTime runs, because that
                        // method reads the field to choose the charging text.
                        isCharging = info.getChargingMode();

                        String storageTotal =info.getStorageTotal();
                        String storageUsed = info.getStorageUsed();

                        int ramTotal = info.getRamTotal();
                        int ramUsed = info.getRamUsed();
                        int ramRemain = info.getRamRemain();


                        Log.d(HMAboutDeviceActivity.TAG, "BatteryLevel = " + batteryLevel);
                        Log.d(HMAboutDeviceActivity.TAG, "RemainTime = " + remainTime);

                        Log.d(HMAboutDeviceActivity.TAG, "StorageTotal = " + storageTotal);
                        Log.d(HMAboutDeviceActivity.TAG, "StorageUsed = " + storageUsed);

                        Log.d(HMAboutDeviceActivity.TAG, "RamTotal = " + ramTotal);
                        Log.d(HMAboutDeviceActivity.TAG, "RamUsed = " + ramUsed);
                        Log.d(HMAboutDeviceActivity.TAG, "RamRemain = " + ramRemain);
                        setBatteryRemainTime(remainTime, Integer.parseInt(batteryLevel));
                        // Free storage is derived as total minus used, so 8000 total and 3000 used
                        // passes 5000 free of 8000. No guard precedes this call; a zero total
                        // reaches setStorageFree, whose division then throws inside its try and
                        // only logs.
                        setStorageFree(Long.parseLong(storageTotal)-Long.parseLong(storageUsed), Long.parseLong(storageTotal));
                        // RAM is passed as remain and total; ramUsed from the reply is only
                        // logged.
                        setRamFree(ramRemain, ramTotal);
                    }
                    break;
                }
                // RAM usage response
                case GlobalConst.JSON_MESSAGE_SETTING_GEAR_RAM_USAGE_RESPONSE: {
                    if (HostManagerUtils.getConnectedType(mBTAddress) == 1) {
                        Log.d(HMAboutDeviceActivity.TAG, "JSON_MESSAGE_SETTING_GEAR_RAM_USAGE_RESPONSE");
                        Bundle hmBundleData = new Bundle();
                        hmBundleData = msg.getData();
                        WearableRamUsageInfo info = (WearableRamUsageInfo) hmBundleData.getParcelable("WearableRamUsageInfo");
                        if (info == null) {
                            return;
                        }
                        int ramTotal = info.getRamTotal();
                        int ramRemain = info.getRamRemain();

                        Log.d(HMAboutDeviceActivity.TAG, "RamTotal = " + ramTotal);
                        Log.d(HMAboutDeviceActivity.TAG, "RamRemain = " + ramRemain);
                        // Same zero-total guard as the storage case, protecting the integer
                        // division in setRamFree.
                        if(ramTotal <= 0) {
                            Log.d(HMAboutDeviceActivity.TAG, "inside mSmartManagerSetupHandler RamTotal or StorageTotal value is less than or equal to zero");
                            break;
                        }
                        setRamFree(ramRemain, ramTotal);
                    }
                }

                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Receives battery-detail replies, registered through setSmartManagerBatteryDetailListener.
     * Like the smart manager handler, it acts only on connected type 1.
     */
    private Handler mBatteryUsageSetupHandler = new Handler() {
        public void handleMessage(Message msg) {
            Log.d(HMAboutDeviceActivity.TAG, "mBatteryUsageSetupHandler");

            switch (msg.what) {

                // battery usage response
                case GlobalConst.JSON_MESSAGE_SETTING_GEAR_BATTERY_USAGE_RESPONSE:
                    if (HostManagerUtils.getConnectedType(mBTAddress) == 1) {
                        Log.d(HMAboutDeviceActivity.TAG, "mBatteryUsageSetupHandler CONNECT_TYPE_BT");
                        Bundle hmBundleData = new Bundle();
                        hmBundleData = msg.getData();
                        WearableBatteryUsageInfo info = (WearableBatteryUsageInfo) hmBundleData.getParcelable("WearableBatteryUsageInfo");
                        if (info == null) {
                            return;
                        }
                        Log.d(HMAboutDeviceActivity.TAG, "BatteryLevel = " + info.getBatteryLevel());
                        Log.d(HMAboutDeviceActivity.TAG, "ChargingMode = " + info.getChargingMode());
                        Log.d(HMAboutDeviceActivity.TAG, "RemainTime = " + info.getRemainTime());
                        // Charging mode and level arrive as strings here, while the smart manager
                        // reply gives the charging mode as an int. A non-numeric value throws out
                        // of handleMessage.
                        isCharging = Integer.parseInt(info.getChargingMode());
                        currentBatteryLevel = Integer.parseInt(info.getBatteryLevel());
                        int batteryRemainTinme = info.getRemainTime();
                        // Updates both the remaining-time tile and the battery outline. For
                        // example, level 10 while not charging gives the warning colour in the
                        // tile and the low-battery image in the outline.
                        setBatteryRemainTime(batteryRemainTinme,Integer.parseInt(info.getBatteryLevel()));
                        setBatteryIconImage(currentBatteryLevel, isCharging);
                        // Drops replies of the same kind still queued on this handler, so replies
                        // queued behind this one are discarded instead of redrawn.
                        mBatteryUsageSetupHandler.removeMessages(GlobalConst.JSON_MESSAGE_SETTING_GEAR_BATTERY_USAGE_RESPONSE);
                    }

                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Name typed into the rename dialog. The dialog's OK handler sets it, and mRenameOKRunnable
     * reads it 200 ms later.
     */
    private String mRenamedDevice = null;
    /**
     * Applies a rename in order: writes the name into the AliasName slot that setConnectionText
     * also writes, sets the Bluetooth alias, updates the registry entry and re-measures the action
     * bar title.
     */
    private final Runnable mRenameOKRunnable = new Runnable() {

        @Override
        public void run() {
            Log.d(TAG, "mRenameOKRunnable() starts");
            saveConnectStatusText(mRenamedDevice);
            HostManagerUtils.setBluetoothAlias(mRenamedDevice, mBTAddress, mContext);
            ConnectionUtil.updateDeviceName(mBTAddress, mRenamedDevice, getContext());
            if (mActionBarHelper != null) {
                mActionBarHelper.setActionBarTitleWidth(mActionBarHelper.getActionBarWidth());
            }
        }
    };

    /**
     * Subscribed to ConnectionManager in onStart and unsubscribed in onDestroy.
     */
    private ConnectionManager.IEvents mConnectionListener = new ConnectionManager.IEvents() {
        @Override
        public void onReceived(Intent intent) {
        }

        @Override
        public void onConnected() {
            Log.d(TAG, "STATE_CONNECTED");
            ConnectionUtil.cancelConnectDevice();
            if (mHostManagerInterface == null)
                mHostManagerInterface = HostManagerInterface.getInstance();
            // Re-reads the wearable status so mModel reflects the newly connected device before
            // the status text is refreshed.
            mDeviceInfo = mHostManagerInterface.getWearableStatus(mBTAddress);
            updatedDeviceInfo();
            setConnectionText(getConnectionStatus());
        }

        @Override
        public void onDisconnected() {
            Log.d(TAG, "STATE_DISCONNECTED");

            // mIsDisconnectForSetupWizard makes one disconnect start the setup wizard for this
            // address. The flag is cleared, so later disconnects only refresh the text.
            if (mIsDisconnectForSetupWizard) {
                HostManagerUtils.startSetupwizardWithAddress(mContext, mBTAddress);
                mIsDisconnectForSetupWizard = false;
            }
            setConnectionText(getConnectionStatus());
        }
    };

    private boolean circlePopupChecked = false;

    /**
     * Registered in onStart, under the host manager permission, for Bluetooth state changes and
     * the circle auto-connection popup action; unregistered in onStop.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                // Reconnects only when Bluetooth is on and isEnableBTbyPlugin is set. The flag is
                // cleared first, so later state broadcasts do not reconnect again.
                if (HostManagerUtils.isBluetoothEnable() && isEnableBTbyPlugin) {
                    Log.d(TAG, "onReceive()::action = " + intent.getAction());
                    isEnableBTbyPlugin = false;

                    try {
                        // Waits 500 ms before connecting; the wait runs on the thread delivering
                        // the broadcast.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    ConnectionUtil.connectDevice(mBTAddress, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            // The connect handler can fire after onDestroy has cleared
                            // mHostManagerInterface, and a null interface ends it there.
                            if (mHostManagerInterface == null) {
                                Log.d(TAG, "mHostManagerInterface is null. return this handler.");
                                return;
                            }
                            // Result 0 marks a failed connect and shows the disconnected state; 1
                            // refreshes the device info and the status from ConnectionManager.
                            switch (msg.what) {
                                // connect failed
                                case 0:
                                    Log.d(TAG, "call setConnectionText from connect fail");
                                    setConnectionText(DISCONNECTED);
                                    break;
                                // connect succeeded
                                case 1:
                                    Log.d(TAG, "success to connect");
                                    mDeviceInfo = mHostManagerInterface.getWearableStatus(mBTAddress);
                                    updatedDeviceInfo();
                                    Log.d(TAG, "call setConnectionText from connect success");
                                    setConnectionText(getConnectionStatus());
                                    break;
                                default:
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
     * Observer for the token from the web view sign-in started in SALoginProcess. It unsubscribes
     * itself on the first token, so it fires once, and opens cloud backup 1 s later.
     */
    private SCSObserver mSCSObserver = new SCSObserver() {
        @Override
        public void onReceivedToken(String token) {
            Log.d(TAG, "onReceivedToken :" + token);

            SCSSubscriber.getInstance().unsubscribe(this);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "run the postdelayed");
                    Navigator.startSecondLvlFragment(mContext, HMBackupRestoreCloudActivity.class);
                }
            }, 1000);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView()");
        View v = inflater.inflate(R.layout.activity_about_device, container, false);
        // mContext is the hosting activity from here on; most helpers below use it for resources,
        // dialogs and preferences.
        mContext = getActivity();
        getActivity().setTitle(getActivity().getApplicationContext().getString(R.string.tt_about_device));

        Log.d(TAG, "BTaddress1: " + mBTAddress);
        Log.d(TAG, "CM::HMAboutDeviceActivity onCreateView");
        // Created here, and again in onStart if onDestroy nulled it, then registered as the
        // paired-device listener in onStart.
        mHMPairedActivityHandler = new HMPairedActivityChangeHandler(this);
        return v;
    }

    /**
     * Binds every view, sets click listeners, fills the account and name rows, picks the layout
     * for the device's features and registers receivers and listeners. Views are fetched through
     * getActivity(), so the fragment's layout must already be attached to the activity.
     */
    public void onStart() {
        Log.i(TAG, "onStart()");
        super.onStart();

        if (mHostManagerInterface == null)
            mHostManagerInterface = HostManagerInterface.getInstance();
        // Requests the smart manager data; the reply arrives later on mSmartManagerSetupHandler,
        // registered a few lines below.
        if (mHostManagerInterface != null)
            mHostManagerInterface.getWearableSmartManagerInfo();

        // Refreshed on each start, so coming back to this screen after the current device changes
        // reads the new address.
        mBTAddress = HostManagerUtils.getCurrentDeviceID(mContext);
        Log.d(TAG, "mBTAddress : " + mBTAddress);

        if (mHostManagerInterface != null) {
            mDeviceInfo = mHostManagerInterface.getWearableStatus(mBTAddress);
            // Both data handlers are removed again in onDestroy.
            mHostManagerInterface.setSmartManagerSetupListener(mSmartManagerSetupHandler);
            mHostManagerInterface.setSmartManagerBatteryDetailListener(mBatteryUsageSetupHandler);
        }

        if (mHMPairedActivityHandler == null) {
            mHMPairedActivityHandler = new HMPairedActivityChangeHandler(this);
        }
        HostManagerInterface.getInstance().setPairedDeviceSetupListener(mHMPairedActivityHandler);
        batteryImageAbout = (ImageView) getActivity().findViewById(R.id.battery_img);
        storageImageAbout = (ImageView) getActivity().findViewById(R.id.storage_img);
        ramImageAbout = (ImageView) getActivity().findViewById(R.id.ram_img);
        batteryFillImagetop = (ImageView) getActivity().findViewById(R.id.bg2);
        batteryFillImage = (ImageView) getActivity().findViewById(R.id.bg1);
        batteryChargingImage = (ImageView) getActivity().findViewById(R.id.bolt);
        batteryImage = (ImageView) getActivity().findViewById(R.id.name);
        batteryLowImage = (ImageView) getActivity().findViewById(R.id.low_battery_image2);
        batteryTextview = (TextView) getActivity().findViewById(R.id.tv_battery);
        batteryTextview_sub = (TextView) getActivity().findViewById(R.id.tv_sub_battery);
        mLegalInformationLayout = (SettingSingleTextItem) getActivity().findViewById(R.id.settingLegalInformationLinear);
        // Clicks log H004 before opening legal information; any exception from either step is
        // logged and swallowed.
        mLegalInformationLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    LoggerUtil.insertLog(mContext, "H004");
                    onClickLegalInformation(v);
                } catch (Exception e) {
                    Log.e(TAG, "Exception e = " + e);
                }
            }
        });

        mBackupandrestoreDivider = getActivity().findViewById(R.id.backupandrestoreDivider);

        mBackupAndRestore = (SettingSingleTextItem) getActivity().findViewById(R.id.watch_backup_restore);
        mBackupAndRestore.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d(TAG, "Back up and restore :: onClick");
                new LoggerUtil.Builder(mContext, "Back up and restore").buildAndSend();
                // Cloud-capable watches go through displayCloudBNRFragment, which may ask for
                // sign-in or a network first. Others open local backup and restore directly.
                if (mIsSCloudBackupSupported)
                    displayCloudBNRFragment();
                else
                    Navigator.startSecondLvlFragment(mContext, HMBackupRestoreActivity.class);
            }
        });

        mRenamelayout = (SettingDoubleTextItem) getActivity().findViewById(R.id.device_rename_layout);
        mRenameDivider = getActivity().findViewById(R.id.RenameDivider);
        mRenamelayout.setBackgroundResource(R.xml.xml_listitem_selector);
        // Registry row for this address, or null. It supplies the rename subtitle here and the
        // connected-type fallback below.
        DeviceRegistryData devbyDeviceId = getDevicebyDeviceIdRegistryData(mBTAddress, getContext());
        mAccountlayout = (SettingDoubleTextItem) getActivity().findViewById(R.id.SamsungAccount);
        mAccountlayout.setEnabled(true);
        mAccountlayout.setBackgroundResource(R.xml.xml_listitem_selector);
        mAccountDivider = getActivity().findViewById(R.id.SamsungAccountDivider);
        mAccountlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens account settings only on Samsung devices that hold at least one account of
                // the com.osp.app.signin type; otherwise the click does nothing.
                if (mContext != null && HostManagerUtils.isSamsungDevice()) {
                    Account[] accounts = AccountManager.get(getContext()).getAccountsByType("com.osp.app.signin");
                    if (accounts != null && accounts.length > 0) {
                        Intent in = new Intent("com.msc.action.samsungaccount.accountsetting");
                        getContext().startActivity(in);
                    }
                }
            }
        });

        // Account name shown under the account row. On Samsung devices it is the name of the first
        // com.osp.app.signin account; elsewhere it is the login_id stored in the bnr_scs_pref_HM
        // preferences for this address. Null or empty hides the row and its divider.
        String scsAccountId = null;
        if (HostManagerUtils.isSamsungDevice()) {
            Account[] accounts1 = null;
            try {
                accounts1 = AccountManager.get(mContext).getAccountsByType("com.osp.app.signin");
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            if (accounts1 != null && accounts1.length > 0) {
                Account mAccount1 = accounts1[0];
                scsAccountId = mAccount1.name;
            }
        } else {
            if (mHostManagerInterface != null) {
                scsAccountId = mHostManagerInterface.getPreferenceWithFilename(mBTAddress,"bnr_scs_pref_HM", "login_id");
            }
        }

        if (scsAccountId != null) {
            Log.d(TAG, "SA::SCS::onStart() SA Login ID : " + scsAccountId);
            if (scsAccountId.equals("")) {
                mAccountlayout.setVisibility(View.GONE);
                mAccountDivider.setVisibility(View.GONE);
            } else {
                mAccountlayout.setVisibility(View.VISIBLE);
                mAccountDivider.setVisibility(View.VISIBLE);
                mAccountlayout.setSubText(scsAccountId);
            }

        } else {
            Log.d(TAG, "SA::SCS::onStart() SA Login ID is null");
            mAccountlayout.setVisibility(View.GONE);
            mAccountDivider.setVisibility(View.GONE);
        }


        mActionBarHelper.setActionBarTitle(getActivity().getResources().getString(R.string.tt_about_device));

        // With Bluetooth off, the registry name is shown; otherwise the alias is. onResume and
        // onClickRename pick the name the same way.
        if (!HostManagerUtils.isBluetoothEnable() && devbyDeviceId != null) {
            mRenamelayout.setSubText(devbyDeviceId.deviceName);
        } else {
            mRenamelayout.setSubText(HostManagerUtils.getAliasName(mBTAddress));
        }

        mRenamelayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The row stays unclickable until the rename dialog's OK or Cancel re-enables it,
                // so a second tap cannot open a second dialog.
                mRenamelayout.setClickable(false);
                onClickRename(v);
            }
        });

        int connectType = HostManagerUtils.getConnectedType(mBTAddress);

        // Rename is enabled only while ConnectionManager reports a connection and the connected
        // type is 1.
        if (ConnectionManager.getInstance().getConnectionStatus()
                && connectType == 1) {
            mRenamelayout.setSubTextColor(getResources().getColor(R.color.choosed_subtext_orange));
        } else {
            mRenamelayout.setEnabled(false);
        }
        // Non-Samsung devices never show the rename row; onResume hides it again on every resume.
        if (!HostManagerUtils.isSamsungDevice()) {
            Log.d(TAG, "NonSamsung : rename disabled");
            mRenamelayout.setVisibility(View.GONE);
            mRenameDivider.setVisibility(View.GONE);
        }

        mToggleMenu = (LinearLayout) getActivity().findViewById(R.id.paired_toggle_menu);

        mBatteryInfo = (LinearLayout) getActivity().findViewById(R.id.batteryinfo);
        mBatteryInfo2 = (TextView) getActivity().findViewById(R.id.batterytext);
        mNewLayoutTop = (LinearLayout) getActivity().findViewById(R.id.endLayout);
        mBatteryInfoDivider = getActivity().findViewById(R.id.BatteryInfoDivider);

        batteryRemainTextview = (TextView) getActivity().findViewById(R.id.battery_tv2);
        storageUsedTextview = (TextView) getActivity().findViewById(R.id.storage_tv2);
        ramUsedTextview = (TextView) getActivity().findViewById(R.id.ram_tv2);
        mSwUpgrade = (SettingSingleTextWithBadgeItem) getActivity().findViewById(R.id.watch_information_btn_01);
        mUpdateDivider = getActivity().findViewById(R.id.UpdatDivider);
        Log.d(TAG, "mSwUpgrademSwUpgrademSwUpgrademSwUpgrade");
        mDeviceName = HostManagerUtils.getBTName(mBTAddress);
        Log.d(TAG, "mDeviceName : " + mDeviceName);

        mSwUpgrade.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new LoggerUtil.Builder(mContext, "S702").buildAndSend();
                Navigator.startSecondLvlFragment(mContext, HMWearableSoftwareUpgradeActivity.class);
            }
        });

        mGearBatteryUsage = (SettingSingleTextItem) getActivity().findViewById(R.id.watch_battery_usage);
        mBatteryDivider = getActivity().findViewById(R.id.BatteryDivider);
        mGearBatteryUsage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Navigator.startSecondLvlFragment(mContext, HMSmartManagerBattery.class);
            }
        });

        mBatteryLayoutNew = (RelativeLayout) getActivity().findViewById(R.id.block_battery);
        mBatteryLayoutNew.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d(TAG, "mBatteryLayoutNew gearbatteryusage");
                LoggerUtil.insertLog(mContext, "GB01");

                Navigator.startSecondLvlFragment(mContext, HMSmartManagerBattery.class);
            }
        });

        mGearStorage = (SettingSingleTextItem) getActivity().findViewById(R.id.watch_storage_information);
        mStorageDivider = getActivity().findViewById(R.id.StorageDivider);
        mGearStorage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d(TAG, "About Gear_Storage :: onClick");
                new LoggerUtil.Builder(mContext, "F305").buildAndSend();
                Navigator.startSecondLvlFragment(mContext, HMGearStorage.class);
            }
        });

        mGearStorageNew = (RelativeLayout) getActivity().findViewById(R.id.block_storage);
        mGearStorageNew.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LoggerUtil.insertLog(mContext, "GS00");
                Navigator.startSecondLvlFragment(mContext, HMSmartManagerStorage.class);
            }
        });

        mRAMLayoutNew = (RelativeLayout) getActivity().findViewById(R.id.block_ram);
        mRAMLayoutNew.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LoggerUtil.insertLog(mContext, "GR00");
                Navigator.startSecondLvlFragment(mContext, HMSmartManagerRAM.class);
            }
        });

        // Connected type read again for the enabling below. When no registry row exists, a -1
        // stays -1 and reaches the disable branch as UNPAIRED.
        int connectedTypeAfterRetry = HostManagerUtils.getConnectedType(mBTAddress);

        // no connection type known yet: fall back to the registry state
        if (connectedTypeAfterRetry == -1) {
            Log.d(TAG, "connect type none : retry to get it");
            if (devbyDeviceId != null) {
                if (devbyDeviceId.isConnected == 1) {
                    connectedTypeAfterRetry = UNPAIRED;
                } else
                    connectedTypeAfterRetry = CONNECTED;
            }
        }

        // Type 2 and UNPAIRED disable update, storage, rename and backup. Ultra power saving
        // disables only update and backup. Any other type enables them.
        if (connectedTypeAfterRetry == 2
                || connectedTypeAfterRetry == UNPAIRED) {
            mSwUpgrade.setEnabled(false);
            mGearStorage.setEnabled(false);
            mRenamelayout.setEnabled(false);
            mBackupAndRestore.setEnabled(false);
        } else if (Utilities.isUltraPowerSavingMode(mBTAddress)) {
            mSwUpgrade.setEnabled(false);
            mBackupAndRestore.setEnabled(false);
        } else {
            mSwUpgrade.setEnabled(true);
            mRenamelayout.setSubTextColor(getResources().getColor(R.color.choosed_subtext_orange));
            mGearStorage.setVisibility(View.VISIBLE);
            mBackupAndRestore.setEnabled(true);
        }
            // Flags must be set before refreshUI, which reads isSupportSmartManager to decide
            // whether to restyle the tiles.
            isSupportSmartManager = Utilities.isSupportFeatureWearable(mBTAddress, GlobalConst.DEVICE_FEATURE_WEARABLE_SMARTMANAGER);
            isSupportBatteryUsage = Utilities.isSupportFeatureWearable(mBTAddress, GlobalConst.DEVICE_FEATURE_WEARABLE_BATTERY_USAGE);
            mIsSCloudBackupSupported = Utilities.isSupportFeatureWearable(mBTAddress, GlobalConst.DEVICE_FEATURE_WEARABLE_CLOUDBACKUP_PHS1);

            Log.d(TAG, "isSupportSmartManager : "+ isSupportSmartManager + " isSupportBatteryUsage : "+isSupportBatteryUsage+ "  mIsSCloudBackupSupported : " + mIsSCloudBackupSupported);

            refreshUI();
            // Smart manager support shows the battery, storage and RAM tiles and hides the older
            // battery info and storage rows. Battery usage alone shows the battery usage row. With
            // neither, only the broadcast receiver feeds the battery outline.
            if (isSupportSmartManager) {
                mBatteryInfo.setVisibility(View.GONE);
                mBatteryInfo2.setVisibility(View.GONE);
                mNewLayoutTop.setVisibility(View.VISIBLE);
                mGearStorage.setVisibility(View.GONE);
                mStorageDivider.setVisibility(View.GONE);
                mGearStorageNew.setVisibility(View.VISIBLE);
            } else if (isSupportBatteryUsage) {
                mGearBatteryUsage.setVisibility(View.VISIBLE);
                mBatteryDivider.setVisibility(View.VISIBLE);

                mBatteryInfo.setVisibility(View.GONE);
                mBatteryInfo2.setVisibility(View.GONE);
                mBatteryInfoDivider.setVisibility(View.GONE);
            } else {
                Log.d(TAG, "Neither supported-registering receiver");
                mBatteryLevelReceiver = new BatteryLevelReceiver();
                IntentFilter mBatteryUsageIntentFilter = new IntentFilter();
                mBatteryUsageIntentFilter.addAction(ACTION_GET_WEARABLE_BATTERY_LEVEL);
                // Only senders holding GlobalConst.ACCESS_UNIFIED_HOST_MANAGER_PERM can reach this
                // receiver.
                getActivity().registerReceiver(mBatteryLevelReceiver, mBatteryUsageIntentFilter,
                        GlobalConst.ACCESS_UNIFIED_HOST_MANAGER_PERM, null);
            }
            ConnectionManager.getInstance().subscribe(mConnectionListener);

            updatedDeviceInfo();
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(GlobalConst.ACTION_CIRCLEAUTOCONNECTION_POPUP);
            getActivity()
                    .registerReceiver(
                            mReceiver,
                            filter,
                            GlobalConst.ACCESS_UNIFIED_HOST_MANAGER_PERM,
                            null);

            mUnknownLayout = (SettingDoubleTextWithSwitchItem) getActivity().findViewById(
                    R.id.WatchSettingsUnkownSources);
            mUnknownLayout.setBackgroundResource(R.xml.xml_listitem_selector);
            mUnknownLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        onClickUnknown();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // The switch is taken as the row's second child, so the row layout must keep it at
            // index 1. Its change listener is cleared, so setChecked below triggers no callback.
            mUnknownSwitch =(Switch) mUnknownLayout.getChildAt(1);
            mUnknownSwitch.setOnCheckedChangeListener(null);

            String unknownSourceAllow = null;
            if (mHostManagerInterface != null)
                unknownSourceAllow = mHostManagerInterface.getPreference(mBTAddress, "unknown_sources");

            // The preference is a string. Null counts as false, and any value other than true
            // (case ignored) also gives false.
            mGetUnknownSourceMSG = Boolean.parseBoolean(unknownSourceAllow != null ? unknownSourceAllow : "false");
            mUnknownSwitch.setChecked(mGetUnknownSourceMSG);

            if (mGetUnknownSourceMSG) {
                mUnknownLayout.setSubText(R.string.settings_unknown_sources_subtitle);
            } else {
                String message = getResources().getString(R.string.settings_unknown_sources_subtitle);
                mUnknownLayout.setSubText(message);
            }

            Log.d(TAG, "onStart mConnectionStatus : " + getConnectionStatus());
            Log.d(TAG, "call setConnectionText from onStart");


    }

    /**
     * Re-checks connection, power saving, name and pairing each time the screen returns. It can
     * leave the screen entirely when the device is no longer paired.
     */
    @Override
    public void onResume() {
        Log.i(TAG, "onResume()");
        refreshUI();

        // mUPSMode is read before setConnectionText, which uses it to disable update and backup
        // and hide the battery fill.
        mUPSMode = Utilities.isUltraPowerSavingMode(HostManagerUtils.getCurrentDeviceID(mContext));
        Log.d(TAG, "mUPSMode = " + mUPSMode);

        setConnectionText(getConnectionStatus());

        String aliasName = HostManagerUtils.getAliasName(mBTAddress);
        Log.d(TAG, "Current AliasName : " + aliasName );
        DeviceRegistryData devbyDeviceId = getDevicebyDeviceIdRegistryData(mBTAddress, getContext());

        if (!HostManagerUtils.isBluetoothEnable() && devbyDeviceId != null) {
            if (mActionBarHelper != null && mRenamelayout != null) {
                mActionBarHelper.setActionBarTitle(R.string.tt_about_device);
                mRenamelayout.setSubText(devbyDeviceId.deviceName);
            }
        } else {
            if( mActionBarHelper != null && mRenamelayout != null){
                mActionBarHelper.setActionBarTitle(R.string.tt_about_device);
                mRenamelayout.setSubText(aliasName);
            }

            // Copies the alias into the registry when the two names differ: registry Watch A with
            // alias Watch B stores Watch B. A null alias skips the sync.
            if (devbyDeviceId != null && !devbyDeviceId.deviceName.equals(aliasName) && aliasName != null) {
                Log.d(TAG, "Sync Names : " + devbyDeviceId.deviceName + " to " + aliasName);
                ConnectionUtil.updateDeviceName(mBTAddress, aliasName, getContext());
            }
        }
        if (!HostManagerUtils.isSamsungDevice() && mRenamelayout != null) {
            Log.d(TAG, "NonSamsung : rename disabled");
            mRenamelayout.setVisibility(View.GONE);
            mRenameDivider.setVisibility(View.GONE);
        }

        // ConnectionUtil.isBTEnabled and HostManagerUtils.isBluetoothEnable are separate checks.
        // The inner test uses the paired state stored by the previous resume, which defaults to
        // false, to send the user to the new-device flow.
        if (ConnectionUtil.isBTEnabled()) {

            if (!HostManagerUtils.isBluetoothEnable()
                    && !mContext.getSharedPreferences("pairedStatePref", Context.MODE_PRIVATE).getBoolean(
                    mBTAddress, false)) {
                tUHMUtilities.startNewDeviceActivity(getActivity(), ConnectionManager
                        .getInstance().getConnectionStatus());
                ActivityStackManager.getInstance().finishAllActivity();
            }

            boolean isPaired = ConnectionUtil.isPaired(mBTAddress);
            Log.d(TAG, "deviceId = " + mBTAddress
                    + ", isPaired = " + isPaired);

            // The pairedStatePref file is cleared before writing, so afterwards it holds only the
            // entry for the current address.
            SharedPreferences.Editor pairedStatePref = mContext.getSharedPreferences(
                    "pairedStatePref", Context.MODE_PRIVATE).edit();
            pairedStatePref.clear();
            pairedStatePref.putBoolean(mBTAddress, isPaired);
            pairedStatePref.apply();

            // An unpaired address starts the new-device screen and finishes every activity tracked
            // by ActivityStackManager.
            if (!isPaired) {
                tUHMUtilities.startNewDeviceActivity(getActivity(), ConnectionManager.getInstance().getConnectionStatus());
                ActivityStackManager.getInstance().finishAllActivity();
            }
        }

        // The title width is re-measured 200 ms later, after the title set above has been applied.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mActionBarHelper != null) {
                    mActionBarHelper.setActionBarTitleWidth(mActionBarHelper.getActionBarWidth());
                }
            }
        }, 200);
        super.onResume();
        // The update row shows a badge when isAvailableFOTA returns true.
        mSwUpgrade.showbadge(HostManagerUtils.isAvailableFOTA(mContext));
    }

    public void onPause() {
        Log.i(TAG, "onPause()");
        super.onPause();
    }

    /**
     * Unregisters the receivers registered in onStart. Both calls share one try block, so an
     * exception from the first skips the second and is only printed.
     */
    public void onStop() {
        Log.i(TAG, "onStop()");
        super.onStop();
        try {
            if (mBatteryLevelReceiver != null)
                getActivity().unregisterReceiver(mBatteryLevelReceiver);
            getActivity().unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every listener registered in onStart, dismisses any open dialog, drops click
     * listeners and nulls view and dialog fields. The NullPointerException catch covers
     * getInstance returning null.
     */
    public void onDestroy() {
        Log.d(TAG, "CM::HMAboutDeviceActivity onDestory");
        ConnectionManager.getInstance().unsubscribe(mConnectionListener);

        if (mHostManagerInterface == null)
            mHostManagerInterface = HostManagerInterface.getInstance();
        try {
            mHostManagerInterface.removeSmartManagerSetupListener(mSmartManagerSetupHandler);
            mHostManagerInterface.removeSmartManagerBatteryDetailListener(mBatteryUsageSetupHandler);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        if (mRenamelayout != null) {
            mRenamelayout.setOnClickListener(null);
            mRenamelayout = null;
        }
        mToggleMenu = null;
        if (mSwUpgrade != null) {
            mSwUpgrade.setOnClickListener(null);
            mSwUpgrade = null;
        }

        if (disconnect_dialog != null) {
            if (disconnect_dialog.isShowing()) {
                disconnect_dialog.dismiss();
            }
            disconnect_dialog.setOkBtnListener(null);
            disconnect_dialog.setCancelBtnListener(null);
            disconnect_dialog = null;
        }

        if (rename_dialog != null) {
            if (rename_dialog.isShowing()) {
                rename_dialog.dismiss();
            }
            rename_dialog.setOkHandler(null);
            rename_dialog.setCancelHandler(null);
            rename_dialog = null;
        }

        if (go_to_setupwizard_dialog != null) {
            if (go_to_setupwizard_dialog.isShowing()) {
                go_to_setupwizard_dialog.dismiss();
            }
            go_to_setupwizard_dialog.setOkHandler(null);
            go_to_setupwizard_dialog.setCancelHandler(null);
            go_to_setupwizard_dialog = null;
        }

        HostManagerInterface.getInstance().setPairedDeviceSetupListener(null);
        mHMPairedActivityHandler = null;
        if (mLegalInformationLayout != null) {
            mLegalInformationLayout.setOnClickListener(null);
            mLegalInformationLayout = null;
        }
        if (mUnknownLayout != null) {
            mUnknownLayout.setOnClickListener(null);
            mUnknownLayout = null;
        }

        if (mDataConnectionDialog != null) {
            mDataConnectionDialog.dismiss();
            mDataConnectionDialog = null;
        }

        // The Bluetooth reconnect handler checks this field and stops once it is null.
        mHostManagerInterface = null;
        SCSSubscriber.getInstance().unsubscribe(mSCSObserver);
        mSCSObserver = null;
        super.onDestroy();
    }

    /**
     * Enables rows and styles the three tiles from the connected type. The branches are 2 for
     * remote, ultra power saving when a type is known, -1 for no connection, and connected for
     * anything else. Tile click listeners are set only in onStart, so after the remote or
     * disconnected branch the tiles stay unclickable until onStart runs again.
     */
    private void refreshUI() {
        connType = HostManagerUtils.getConnectedType(mBTAddress);
        Log.d(TAG, "refreshUI " + connType);
        if (connType == 2) {
            Log.d(TAG, "refreshUI- Remote connection");

            if (isSupportSmartManager) {
                batteryRemainTextview.setVisibility(View.GONE);
                storageUsedTextview.setVisibility(View.GONE);
                ramUsedTextview.setVisibility(View.GONE);

                mBatteryLayoutNew.setOnClickListener(null);
                mGearStorageNew.setOnClickListener(null);
                mRAMLayoutNew.setOnClickListener(null);

                mBatteryLayoutNew.setBackgroundResource(0);
                mGearStorageNew.setBackgroundResource(0);
                mRAMLayoutNew.setBackgroundResource(0);

            }
            mSwUpgrade.setEnabled(false);
            mRenamelayout.setEnabled(false);
            mBatteryInfoDivider.setVisibility(View.GONE);
            mBackupAndRestore.setVisibility(View.VISIBLE);
            mBackupAndRestore.setEnabled(false);
        } else if (Utilities.isUltraPowerSavingMode(mBTAddress) && connType != -1) {
            Log.d(TAG, "refreshUI- Power saving mode");
            if (isSupportSmartManager) {
                batteryRemainTextview.setVisibility(View.VISIBLE);
                storageUsedTextview.setVisibility(View.VISIBLE);
                ramUsedTextview.setVisibility(View.VISIBLE);
                mBatteryLayoutNew.setBackgroundResource(R.drawable.xml_roundimage_selector);
                mGearStorageNew.setBackgroundResource(R.drawable.xml_roundimage_selector);
                mRAMLayoutNew.setBackgroundResource(R.drawable.xml_roundimage_selector);
            }
            mSwUpgrade.setEnabled(false);
            mBackupAndRestore.setEnabled(false);
        } else if(connType == -1){
            Log.d(TAG, "refreshUI- disconnected");
            if (isSupportSmartManager) {
                batteryRemainTextview.setVisibility(View.GONE);
                storageUsedTextview.setVisibility(View.GONE);
                ramUsedTextview.setVisibility(View.GONE);

                mBatteryLayoutNew.setOnClickListener(null);
                mGearStorageNew.setOnClickListener(null);
                mRAMLayoutNew.setOnClickListener(null);

                mBatteryLayoutNew.setBackgroundResource(0);
                mGearStorageNew.setBackgroundResource(0);
                mRAMLayoutNew.setBackgroundResource(0);

            }
            mRenamelayout.setEnabled(false);
            mSwUpgrade.setEnabled(false);
            mBatteryInfoDivider.setVisibility(View.VISIBLE);
            mBackupAndRestore.setVisibility(View.VISIBLE);
            mBackupAndRestore.setEnabled(false);
        } else {
            if (isSupportSmartManager) {
                batteryRemainTextview.setVisibility(View.VISIBLE);
                storageUsedTextview.setVisibility(View.VISIBLE);
                ramUsedTextview.setVisibility(View.VISIBLE);
                Log.d(TAG, "refreshUI- connected");
                mBatteryLayoutNew.setBackgroundResource(R.drawable.xml_roundimage_selector);
                mGearStorageNew.setBackgroundResource(R.drawable.xml_roundimage_selector);
                mRAMLayoutNew.setBackgroundResource(R.drawable.xml_roundimage_selector);
            }

            mSwUpgrade.setEnabled(true);
            mRenamelayout.setSubTextColor(getResources().getColor(R.color.choosed_subtext_orange));
            mBackupAndRestore.setEnabled(true);
        }
    }

    /**
     * Opens the name dialog prefilled with the current name, cut by truncString when it is longer
     * than 32 characters. The OK handler validates the name and applies it.
     */
    public void onClickRename(View view) {
        Log.d(TAG, "onClickRename");

        rename_dialog = new CustomDialog(getActivity(), 6);
        String oldDeviceName;
        DeviceRegistryData devbyDeviceId = getDevicebyDeviceIdRegistryData(mBTAddress, getContext());
        if (!HostManagerUtils.isBluetoothEnable() && devbyDeviceId != null) {
            oldDeviceName = devbyDeviceId.deviceName;
        } else {
            oldDeviceName = HostManagerUtils.getAliasName(mBTAddress);
        }

        if (oldDeviceName.length() > 32) {
            oldDeviceName = HostManagerUtils.truncString(oldDeviceName, 32);
        }

        rename_dialog.setTitleText(mContext.getResources().getString(R.string.tt_devie_name));
        rename_dialog.setMessageText(oldDeviceName);

        rename_dialog.setCanceledOnTouchOutside(false);
        rename_dialog.setOkHandler(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                mRenamedDevice = rename_dialog.getMessageText();
                // An empty entry shows a toast and returns, leaving the dialog open and the row
                // unclickable until OK succeeds or Cancel is pressed.
                if (TextUtils.isEmpty(mRenamedDevice)) {
                    Toast.makeText(mContext,
                            R.string.error_enter_device_name, Toast.LENGTH_SHORT).show();
                    return;
                }
                mRenamelayout.setSubText(mRenamedDevice);
                if(mActionBarHelper != null) {
                    // The title width is reset here; mRenameOKRunnable measures it again 200 ms
                    // later, after the rename is applied.
                    mActionBarHelper.setActionBarTitleWidth(-1);
                    mActionBarHelper.setActionBarTitle(R.string.tt_about_device);
                }
                new Handler().postDelayed(mRenameOKRunnable, 200);
                rename_dialog.dismiss();
                mRenamelayout.setClickable(true);
            }
        });
        rename_dialog.setCancelHandler(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                mRenamelayout.setClickable(true);
                rename_dialog.dismiss();
            }
        });

        rename_dialog.show();
    }

    public void onClickLegalInformation(View view) {
        Navigator.startSecondLvlFragment(getActivity(), HMSettingLegalInformation.class);
    }

    /**
     * Caches the model number from mDeviceInfo, or No Name when no status was returned; mModel is
     * only logged.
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
     * Enables or disables rows for a status from getConnectionStatus. It returns early when the
     * fragment is not added, because getString and getResources need an attached fragment.
     */
    private void setConnectionText(int status) {

        if (!isAdded()) {
            Log.d(TAG, "return getResource.");
            return;
        }

        if (mSwUpgrade == null)
            mSwUpgrade = (SettingSingleTextWithBadgeItem) getActivity().findViewById(R.id.watch_information_btn_01);

        Log.d(TAG, "setConnectionText status : " + status);

        // An unpaired address turns any status into UNPAIRED, which only hides the toggle menu.
        if (HostManagerUtils.isPaired(mBTAddress) == HostManagerUtils.BT_UNPAIRED)
            status = UNPAIRED;

        Log.d(TAG, "after isUnpaired(mBTAddress) setConnectionText status : " + status + " mUPSMode " + mUPSMode );

        if (status == CONNECTED) {
            String deviceStatus = null;
            int connectType = HostManagerUtils.getConnectedType(mBTAddress);
            // Type 1 enables every row. Type 2 disables update, rename and backup and hides the
            // lower battery fill. Any other type sets no status string.
            if (connectType == 1) {
                Log.d(TAG, "bluetooth connection");
                deviceStatus = getString(R.string.connected_by_trasport_BT);
                mRenamelayout.setEnabled(true);
                mRenamelayout.setSubTextColor(getResources().getColor(R.color.choosed_subtext_orange));
                mSwUpgrade.setEnabled(true);
                mGearStorage.setEnabled(true);
                mGearBatteryUsage.setEnabled(true);
                batteryFillImagetop.setVisibility(View.VISIBLE);
                mBackupAndRestore.setEnabled(true);
            } else if (connectType == 2) {
                Log.d(TAG, "remote connection");
                deviceStatus = getString(R.string.connected_by_trasport_SCS);
                mSwUpgrade.setEnabled(false);
                mRenamelayout.setEnabled(false);
                batteryFillImage.setVisibility(View.INVISIBLE);
                batteryFillImagetop.setVisibility(View.VISIBLE);
                mBackupAndRestore.setEnabled(false);
            }

            // Power saving overrides the transport branch above: it hides both battery fills and
            // disables update and backup even on a Bluetooth link.
            if (mUPSMode){
                Log.d(TAG, "power saving mode");
                batteryFillImagetop.setVisibility(View.INVISIBLE);
                batteryFillImage.setVisibility(View.INVISIBLE);
                mSwUpgrade.setEnabled(false);
                mBackupAndRestore.setEnabled(false);
            }

            // The status string goes into the AliasName slot that mRenameOKRunnable also fills.
            // When the type is neither 1 nor 2 it is null, and putString with null removes the
            // key.
            saveConnectStatusText(deviceStatus);
            if (mHostManagerInterface == null)
                mHostManagerInterface = HostManagerInterface.getInstance();
            Log.d(TAG, "connected device Name - " + deviceStatus);
            mToggleMenu.setVisibility(View.VISIBLE);
        } else if (status == DISCONNECTED) {
            Log.d(TAG, "disconnected");
            mSwUpgrade.setEnabled(false);
            mGearStorage.setEnabled(false);
            mGearBatteryUsage.setEnabled(false);
            mRenamelayout.setEnabled(false);
            batteryFillImage.setVisibility(View.INVISIBLE);
            batteryFillImagetop.setVisibility(View.VISIBLE);
            mBackupAndRestore.setEnabled(false);
        } else {
            mToggleMenu.setVisibility(View.GONE);
        }
    }

    /**
     * Reduces ConnectionManager's connected flag to CONNECTED or DISCONNECTED.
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
     * Builds a fresh disconnect dialog unless one is already showing. The message depends on SCS
     * support, and the device name is prefixed with U+202A, a left-to-right embedding mark, so it
     * keeps its direction inside right-to-left text.
     */
    private void show_disconnect_dialog(View.OnClickListener ok, String deviceName) {
        if (disconnect_dialog != null) {
            if (disconnect_dialog.isShowing()) {
                return;
            }
        }
        disconnect_dialog = new CommonDialog(mContext, 1, 0, 3);
        disconnect_dialog.createDialog();
        disconnect_dialog.setTitle(mContext.getResources().getString(R.string.title_alertdialog_disconnect_popup));
        if(mBTAddress == null)
            mBTAddress = HostManagerUtils.getCurrentDeviceID(mContext);

        if(Utilities.isSupportFeatureWearable(mBTAddress, GlobalConst.DEVICE_FEATURE_WEARABLE_SCS)){
            disconnect_dialog.setMessage(mContext.getResources().getString(R.string.alertdialog_disconnect_popup_description, "\u202a" + deviceName));
        }else{
            disconnect_dialog.setMessage(mContext.getResources().getString(R.string.alertdialog_disconnect_popup_new_device_content, "\u202a" + deviceName));
        }
        disconnect_dialog.setOkBtnListener(ok);
        disconnect_dialog.setCancelBtnListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                disconnect_dialog.dismiss();
            }
        });

        disconnect_dialog.show();
    }

    /**
     * Removes every action bar button and sets the about-device title.
     */
    @Override
    protected void customizeActionBar() {
        mActionBarHelper.removeAllActionBarButtons();
        mActionBarHelper.setActionBarTitle(R.string.tt_about_device);
    }

    /**
     * Handles the two sign-in request codes started by SALoginProcess and showSALogInPopup. On
     * success under REQUEST_CODE_SA_SIGNIN, all tokens are requested. Then either the
     * remote-connection spinner appears or, for a backup-started sign-in, the flag is cleared and
     * cloud backup opens.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
        super.onActivityResult(requestCode, resultCode, dataIntent);

        if(requestCode == REQUEST_CODE_SA_SIGNIN){
            if (mHostManagerInterface == null)
                mHostManagerInterface = HostManagerInterface.getInstance();
            if (resultCode == RESULT_OK_SA_SIGNIN) {
                Log.v(TAG, "SCS::UI::REQUEST_CODE_SA_SIGNIN::onActivityResult() RESULT_OK");
                int requestMode = SARequestAppInfo.requestModeToCode(SARequestAppInfo.REQUEST_MODE.GET_TOKEN_ALL);
                mHostManagerInterface.requestToken(requestMode, mBTAddress);

                if (!mIsSamsungAccountSigninRequestedBySCloudBackup) {
                    runRemoteTurnOnDialog();
                } else {
                    mIsSamsungAccountSigninRequestedBySCloudBackup = false;
                    Navigator.startSecondLvlFragment(mContext, HMBackupRestoreCloudActivity.class);
                }

            }else {
                Log.v(TAG, "SCS::UI::REQUEST_CODE_SA_SIGNIN::onActivityResult() RESULT_FAIL");
                // A failed sign-in not started by backup switches the 3G connection setting off; a
                // failed backup sign-in keeps the flag set.
                if (!mIsSamsungAccountSigninRequestedBySCloudBackup)
                    mHostManagerInterface.request3GConnectionSetting(false);
            }
        }else if (requestCode == 1998) {
            // result of the web view sign-in started for non-Samsung devices
            if (mIsSamsungAccountSigninRequestedBySCloudBackup && resultCode == RESULT_OK_SA_SIGNIN) {
                // Only clears the backup flag here; mSCSObserver opens the cloud screen when the
                // token arrives.
                mIsSamsungAccountSigninRequestedBySCloudBackup = false;
            }
        }
    }

    /**
     * Shows a non-cancelable spinner dialog with a transparent background, reusing the existing
     * dialog object if there is one. dismissRemoteTurnOnDialog closes it when the wearable reports
     * its 3G setting result.
     */
    private void runRemoteTurnOnDialog() {
        Log.d(TAG, "SCS::UI::runRemoteTurnOnDialog()");
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.progress_circle, null);

        if (mRemoteConnTurnOnDialog == null) {
            mRemoteConnTurnOnDialog = new Dialog(getActivity(), R.style.DataReceiveProgressDialog);
        }

        mRemoteConnTurnOnDialog.setContentView(view);
        mRemoteConnTurnOnDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mRemoteConnTurnOnDialog.setCancelable(false);
        mRemoteConnTurnOnDialog.setCanceledOnTouchOutside(false);

        if (mRemoteConnTurnOnDialog != null) {
            mRemoteConnTurnOnDialog.show();

            ImageView iv = (ImageView) mRemoteConnTurnOnDialog.findViewById(R.id.loadingdatacheck);
            Animation loadingAnim = AnimationUtils.loadAnimation(
                    mRemoteConnTurnOnDialog.getContext(), R.anim.rotate);
            // The rotation restarts from the beginning each cycle and keeps its last frame if it
            // ever ends.
            if (iv != null && loadingAnim != null) {
                loadingAnim.setFillAfter(true);
                loadingAnim.setRepeatMode(Animation.RESTART);
                iv.startAnimation(loadingAnim);
                loadingAnim.setRepeatCount(Animation.INFINITE);
            }
        }
    }

    /**
     * Closes the spinner 1 s later, and only while the fragment is added and not being removed.
     * The delayed run checks isShowing again, because the dialog may have closed in the meantime.
     */
    private void dismissRemoteTurnOnDialog() {
        if (mRemoteConnTurnOnDialog != null && mRemoteConnTurnOnDialog.isShowing()) {
            if (!isAdded() || isRemoving())
                return;

            Log.d(TAG, "SCS::UI::dismissManager()");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "SCS::UI::disableManager run()");
                    if (mRemoteConnTurnOnDialog != null && mRemoteConnTurnOnDialog.isShowing()) {
                        mRemoteConnTurnOnDialog.dismiss();
                        mRemoteConnTurnOnDialog = null;
                    }
                }
            }, 1000);
        }
    }

    /**
     * OK starts Samsung account login under REQUEST_CODE_SA_SIGNIN, so the result returns to
     * onActivityResult. Cancel switches the 3G connection setting off.
     */
    private void showSALogInPopup() {
        Log.i(TAG, "SCS::UI::showSALogInPopup()");
        CommonDialog saLogInPopUpDialog = new CommonDialog(mContext, 1, 0, 3);
        saLogInPopUpDialog.createDialog();
        saLogInPopUpDialog.setTitle(getString(R.string.login_to_samsung_account));
        saLogInPopUpDialog.setMessage(getString(R.string.login_to_samsung_account_full_desc));
        saLogInPopUpDialog.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HostManagerUtils.launchSamsungAccountLogin(getActivity(), REQUEST_CODE_SA_SIGNIN);
                saLogInPopUpDialog.dismiss();
            }
        });
        saLogInPopUpDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mHostManagerInterface == null)
                    mHostManagerInterface = HostManagerInterface.getInstance();
                mHostManagerInterface.request3GConnectionSetting(false);
                saLogInPopUpDialog.cancel();
            }
        });
    }



    /**
     * OK only closes the popup. Cancel also switches the 3G connection setting off, fetching the
     * interface again if onDestroy has cleared it.
     */
    private void showErrorStringPopup(String errorTitle, String errorString) {
        Log.i(TAG, "SCS::UI::showErrorStringPopup()");
        CommonDialog errorpop = new CommonDialog(mContext, 1, 0, 3);
        errorpop.createDialog();
        errorpop.setTitle(errorTitle);
        errorpop.setMessage(errorString);
        errorpop.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorpop.dismiss();
            }
        });
        errorpop.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mHostManagerInterface == null)
                    mHostManagerInterface = HostManagerInterface.getInstance();
                mHostManagerInterface.request3GConnectionSetting(false);
                errorpop.cancel();
            }
        });
    }

    /**
     * Stores the string under AliasName in the ConnectStatusAliasName file. The connection status
     * text and the renamed device name share this one key, so the later write wins.
     */
    private void saveConnectStatusText(String connectStatus) {
        SharedPreferences prefs = getActivity().getSharedPreferences("ConnectStatusAliasName",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("AliasName", connectStatus);
        edit.apply();
    }

    /**
     * Reads back that key, or an empty string when it was never written or was removed.
     */
    private String getConnectStatusText() {
        SharedPreferences prefs = getActivity().getSharedPreferences("ConnectStatusAliasName",
                Context.MODE_PRIVATE);
        String connectStatusText = prefs.getString("AliasName", "");
        return connectStatusText;
    }

    /**
     * Shows the circle auto-connection popup unless the circle_autoconnection_popup preference is
     * the string true. Showing it first sets needToShowAutoConnectionPopup to false for the
     * current device.
     */
    private void showCircleAutoConnectionPopup() {
        Log.d(TAG, "CA::showCircleAutoConnectionPopup()");
        boolean neverShow = "true".equals(mHostManagerInterface.getPreference(HostManagerUtils.getCurrentDeviceID(HostManagerApplication.getAppContext()), "circle_autoconnection_popup"));
        if(neverShow){
            Log.d(TAG, "CA::Never show again is checked. Not to show popup.");
        } else {
            Log.d(TAG, "CA::showPopup::" + mHostManagerInterface.getPreference(HostManagerUtils.getCurrentDeviceID(mContext), "needToShowAutoConnectionPopup"));
            mHostManagerInterface.updatePreference(HostManagerUtils.getCurrentDeviceID(HostManagerApplication.getAppContext()), "needToShowAutoConnectionPopup", Boolean.toString(false));
            final CommonDialog circlePopupDialog = new CommonDialog(mContext, 1, 1, 3);
            circlePopupDialog.createDialog();
            circlePopupDialog.setTitle("Title");
            circlePopupDialog.setMessage("Message");
            circlePopupDialog.setOkBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "CA::showCircleAutoConnectionPopup()::OK clicked");
                    // OK always stores true, whatever the checkbox state, then broadcasts the
                    // circle connectable change request.
                    circlePopupChecked = true;
                    mHostManagerInterface.updatePreference(HostManagerUtils.getCurrentDeviceID(HostManagerApplication.getAppContext()), "circle_autoconnection_popup", String.valueOf(circlePopupChecked));

                    Intent intent = new Intent();
                    intent.setAction("com.samsung.android.hostmanager.action.CHANGE_CIRCLE_CONNECTABLE_REQUEST");
                    Log.d(TAG, "sendCircleAutoConnectionRequestBR()::com.samsung.android.hostmanager.action.CHANGE_CIRCLE_CONNECTABLE_REQUEST");
                    BroadcastHelper.sendBroadcast(mContext, intent);
                    circlePopupDialog.dismiss();
                }
            });
            circlePopupDialog.setCancelBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "CA::showCircleAutoConnectionPopup()::Cancel clicked");
                    // Cancel stores circlePopupChecked, a field that keeps its value from earlier
                    // popups.
                    mHostManagerInterface.updatePreference(HostManagerUtils.getCurrentDeviceID(HostManagerApplication.getAppContext()), "circle_autoconnection_popup", String.valueOf(circlePopupChecked));
                    circlePopupDialog.cancel();
                }
            });
            circlePopupDialog.setCheckBoxListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is set from the checkbox state read before setCheckCB: checked
                    // gives false, unchecked gives true.
                    if(circlePopupDialog.isCheckedCB()) {
                        circlePopupChecked = false;
                        circlePopupDialog.setCheckCB();
                    } else {
                        circlePopupChecked = true;
                        circlePopupDialog.setCheckCB();
                    }
                }
            });
            circlePopupDialog.setCancelable(false);
            circlePopupDialog.show();
        }
    }

    /**
     * Asks before allowing unknown sources unless the do-not-again flag in PREF_SETTING_UNKNOWN is
     * set; with the flag, the switch and preference are turned on at once. A dialog that is still
     * showing is reused; otherwise a new one is built.
     */
    private void showUnknownSourceDialog() {
        SharedPreferences setting = mContext.getSharedPreferences(PREF_SETTING_UNKNOWN, Context.MODE_PRIVATE);
        boolean shouldShow = setting.getBoolean(PREF_ITEM_UNKNOWN_DIALOG_DO_NOT_AGAIN, false);
        if (!shouldShow) {
            if (commonDialog == null) {
                commonDialog = new CommonDialog(mContext, 1, 0, 3);
                commonDialog.createDialog();
            } else if (!commonDialog.isShowing()) {
                commonDialog = new CommonDialog(mContext, 1, 0, 3);
                commonDialog.createDialog();
            }
            commonDialog.setTitle(getString(R.string.unknown_sources_title));
            commonDialog.setMessage(getString(R.string.gear_unknown_sources_dialog));
            commonDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                    // The home key broadcasts STEALTH_SHUTDOWN, opens the home screen and consumes
                    // the key; other keys get default handling.
                    if (keyCode == KeyEvent.KEYCODE_HOME) {
                        Log.i(TAG, "handling KEYCODE_HOME");
                        Intent killIntent = new Intent();
                        killIntent.setAction("com.samsung.uhm.action.STEALTH_SHUTDOWN");
                        BroadcastHelper.sendBroadcast(mContext, killIntent);
                        Intent startIntent = new Intent(Intent.ACTION_MAIN);
                        startIntent.addCategory(Intent.CATEGORY_HOME);
                        mContext.startActivity(startIntent);
                        return true;
                    }
                    return false;
                }
            });
            commonDialog.setCanceledOnTouchOutside(true);
            commonDialog.setOkBtnListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // OK turns the row on, writes unknown_sources true for this address and logs
                    // P001 on. It then nulls the dialog field, so the next request builds a new
                    // dialog.
                    mUnknownLayout.setChecked(true);
                    mUnknownLayout.setSubText(R.string.settings_unknown_sources_subtitle);
                    mHostManagerInterface.updatePreference(mBTAddress, "unknown_sources", String.valueOf(true));
                    commonDialog.dismiss();
                    commonDialog = null;
                    new LoggerUtil.Builder(mContext, "P001").setOnOffValue(true).buildAndSend();
                }
            });
            commonDialog.setCancelBtnListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Cancel writes false and does not touch the row's checked state.
                    mHostManagerInterface.updatePreference(mBTAddress, "unknown_sources", String.valueOf(false));
                    new LoggerUtil.Builder(mContext, "P001").setOnOffValue(false).buildAndSend();
                    commonDialog.cancel();
                    commonDialog = null;
                }
            });
        } else {
            mUnknownLayout.setChecked(true);
            mHostManagerInterface.updatePreference(mBTAddress, "unknown_sources", String.valueOf(true));
        }
    }

    /**
     * Turning off happens at once, while turning on goes through showUnknownSourceDialog. The S009
     * log carries 0 for off and 1000 for on.
     */
    public void onClickUnknown() {
        Log.d(TAG, "onClickUnknown:isChecked="+mUnknownSwitch.isChecked());
        if (mUnknownLayout.isChecked()) {
            new LoggerUtil.Builder(mContext, "S009").setValue(0L).buildAndSend();
            String message = getResources().getString(R.string.settings_unknown_sources_subtitle);
            mHostManagerInterface.updatePreference(mBTAddress, "unknown_sources", String.valueOf(false));
            mUnknownLayout.setSubText(message);
            mUnknownLayout.setChecked(false);
            new LoggerUtil.Builder(mContext, "P001").setOnOffValue(false).buildAndSend();
        } else {
            new LoggerUtil.Builder(mContext, "S009").setValue(1000L).buildAndSend();
            showUnknownSourceDialog();
        }
    }


    /**
     * Feeds the battery outline from the level broadcast and ignores it while the connected type
     * is 2. A missing extra or the literal string null keeps the previous value.
     */
    public class BatteryLevelReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "BatteryLevelReceiver:" + action);
            int connectionType = HostManagerUtils.getConnectedType(mBTAddress);
            if (ACTION_GET_WEARABLE_BATTERY_LEVEL
                    .equals(intent.getAction())) {
                if (connectionType != 2){
                    String batteryLevel = intent.getStringExtra("batterylevel");
                    String chargingMode = intent.getStringExtra("chargingmode");
                    String lockStatus = intent.getStringExtra("lockstatusgear");

                    try {
                        if (batteryLevel != null && !batteryLevel.equals("null"))
                            currentBatteryLevel = Integer.parseInt(batteryLevel);
                        if (chargingMode != null && !chargingMode.equals("null"))
                            isCharging = Integer.parseInt(chargingMode);
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "BatteryLevelReceiver invalid value " + e);
                        return;
                    }
                    Log.d(TAG, "currentBatteryLevel " + currentBatteryLevel + " isCharging " + isCharging + " isGearLocked " + lockStatus);
                    setBatteryIconImage(currentBatteryLevel, isCharging);
                }
            }
        }
    }

    /**
     * Draws the battery outline. It shows the percentage in the locale's digits, a fill whose
     * height scales with the level, the charging bolt and, at 15 or less while not charging, the
     * low-battery look. Power saving overrides all of these. Any exception, such as from a
     * detached fragment, is only printed.
     */
    private void setBatteryIconImage(int batteryLevel, int isCharging) {
        try {
            float scale = getActivity().getResources().getDisplayMetrics().density;
            String batLevel = NumberFormat.getNumberInstance(getActivity().getResources().getConfiguration().locale).format(batteryLevel);
            batteryTextview.setText(batLevel + "%");
            batteryTextview.setVisibility(View.VISIBLE);

            // The fill is 0.68 dp per percent, truncated to an int: level 50 gives 34 dp. That is
            // then converted to pixels, so 34 dp is 68 px at density 2.
            int heightValue = (int) (0.68 * batteryLevel);

            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightValue,getResources().getDisplayMetrics());


            Log.d(TAG, "height" + height + "scale" + scale + " isCharging " + isCharging);
            ViewGroup.LayoutParams params = batteryFillImage.getLayoutParams();
            params.height = height;
            batteryFillImage.setLayoutParams(params);
            batteryFillImage.setVisibility(View.VISIBLE);

            // Any non-zero charging value shows the bolt, while the low-battery test below needs
            // exactly 0.
            if(isCharging != 0){
                batteryChargingImage.setVisibility(View.VISIBLE);
            }else{
                batteryChargingImage.setVisibility(View.GONE);
            }

            if (batteryLevel <= 15 && isCharging == 0) {
                Log.d(TAG, "loowww battery");
                batteryLowImage.setVisibility(View.VISIBLE);
                batteryFillImage.setVisibility(View.INVISIBLE);
                batteryFillImagetop.setVisibility(View.VISIBLE);
                batteryFillImagetop.setBackgroundColor(Color.parseColor("#eec1a9"));

            } else {
                Log.d(TAG, " not loowww battery");
                batteryLowImage.setVisibility(View.INVISIBLE);
                batteryFillImage.setVisibility(View.VISIBLE);
                batteryFillImagetop.setVisibility(View.VISIBLE);
                batteryFillImagetop.setBackgroundColor(Color.parseColor("#d3dcdd"));
            }

            if (mUPSMode) {
                batteryFillImagetop.setVisibility(View.INVISIBLE);
                batteryFillImage.setVisibility(View.INVISIBLE);
                batteryLowImage.setVisibility(View.INVISIBLE);
                batteryChargingImage.setVisibility(View.INVISIBLE);
                batteryImage.setImageDrawable(this.getResources().getDrawable(R.drawable.gm_settings_gear_battery_powersaving));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the first registry row for the device id, or null when the query gives null or no
     * rows.
     */
    private DeviceRegistryData getDevicebyDeviceIdRegistryData(String deviceId, Context context) {
        RegistryDbManagerWithProvider registryDb = new RegistryDbManagerWithProvider();
        List<DeviceRegistryData> data = registryDb.queryDevicebyDeviceIdRegistryData(deviceId, context);
        DeviceRegistryData registryData = null;

        if (data != null && data.size() > 0) {
            registryData = data.get(0);
        }

        Log.d(TAG, "getDevicebyDeviceIdRegistryData, deviceId [" + deviceId + "], data [" + registryData + "]");

        return registryData;
    }

    /**
     * remainTime is split as minutes. 1500 gives 1 day, 1 hour and 0 minutes in the day format; 90
     * gives 1 hour 30 minutes; 0 gives the minutes format with 0. isCharging 1 replaces the time
     * with the charging text, and a negative time shows the learning-usage text.
     */
    private void setBatteryRemainTime(int remainTime, int level) {
        Log.d(TAG, "setBatteryRemainTime:remainTime = "+remainTime + " , isCharging = " + isCharging);
        mCurBatteryRemainTime = remainTime;
        if (isCharging == 1) {
            batteryRemainTextview.setText(mContext.getResources().getString(R.string.battery_charing_text));
        } else if (remainTime >= 0) {
            int day, hour, min;
            day = remainTime / (24 * 60);
            remainTime = remainTime % (24 * 60);
            hour = remainTime / 60;
            remainTime = remainTime % 60;
            min = remainTime;
            Log.d(TAG, "day = " + day + " hour = " + hour + " min = " + min);
            String displayRemainTime;
            try {
                if (day > 0) {
                    displayRemainTime = String.format(mContext.getResources().getString(R.string.info_gear_battery_remain_time_dhm), day, hour, min);
                } else if (hour > 0) {
                    displayRemainTime = String.format(mContext.getResources().getString(R.string.info_gear_battery_remain_time_hm), hour, min);
                } else {
                    displayRemainTime = String.format(mContext.getResources().getString(R.string.info_gear_battery_remain_time_m), min);
                }
                batteryRemainTextview.setText(displayRemainTime);
            } catch (Exception e) {
                Log.e(TAG, "Exception e = " + e);
            }
        } else {
            batteryRemainTextview.setText(mContext.getResources().getString(R.string.Learning_usage_patterns));
        }


        Log.d(TAG, " Battery level warning " + level);
        // Colour by level: 5 or less uses the bad colour, 6 to 15 the warning colour, and above 15
        // black at 40 percent alpha with the plain icon.
        if (level <= 5) {
            batteryRemainTextview.setTextColor(ContextCompat
                    .getColor(mContext, R.color.score_state_bad_color));
            batteryRemainTextview.setAlpha((float) 1.0);
            batteryImageAbout.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.gm_settings_about_battery_select));
            batteryImageAbout.setColorFilter(mContext.getResources().getColor(R.color.score_state_bad_color));
        } else if (level <= 15 && level > 5) {
            batteryRemainTextview.setTextColor(ContextCompat
                    .getColor(mContext, R.color.score_state_warning_color));
            batteryRemainTextview.setAlpha((float) 1.0);
            batteryImageAbout.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.gm_settings_about_battery_select));
            batteryImageAbout.setColorFilter(mContext.getResources().getColor(R.color.score_state_warning_color));
        } else {
            batteryRemainTextview.setTextColor(ContextCompat
                    .getColor(mContext, R.color.black));
            batteryRemainTextview.setAlpha((float) 0.4);
            batteryImageAbout.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.gm_settings_about_battery));
            batteryImageAbout.setColorFilter(mContext.getResources().getColor(R.color.about_gear_icon_color));
        }
    }

    /**
     * Both callers pass the free byte count as the first argument. The largest unit with a
     * non-zero whole part is chosen: 1610612736 shows 1.5 GB, 5242880 shows 5 MB, 3000 shows 2 KB
     * (truncated) and 500 shows 500 B. Zero or less shows the no-space text.
     */
    private void setStorageFree(long storageUsed, long total) {
        Log.d(TAG, "setStorageUsed:storageUsed = "+storageUsed);
        try {
            String displayStorageUsed = null;
            if(storageUsed > 0){
                if ((storageUsed / (1024 * 1024 * 1024)) > 0) {
                    Log.d(TAG, "setStorageUsed: " + storageUsed / (float) (1024 * 1024 * 1024) + "GB");
                    displayStorageUsed = FORMAT.format(storageUsed / (float) (1024 * 1024 * 1024));
                    String unitName = mContext.getResources().getString(R.string.common_gb);
                    displayStorageUsed = mContext.getResources().getString(R.string.size_free_text, displayStorageUsed, unitName);
                } else if (((storageUsed % (1024 * 1024 * 1024)) / (1024 * 1024)) > 0) {
                    Log.d(TAG, "setStorageUsed: " + ((storageUsed % (1024 * 1024 * 1024)) / (float) (1024 * 1024)) + "MB");
                    displayStorageUsed = FORMAT.format(((storageUsed % (1024 * 1024 * 1024)) / (float) (1024 * 1024)));
                    String unitName = mContext.getResources().getString(R.string.common_mb);
                    displayStorageUsed = mContext.getResources().getString(R.string.size_free_text, displayStorageUsed, unitName);
                } else if ((((storageUsed % (1024 * 1024 * 1024)) % (1024 * 1024)) / (1024)) > 0) {
                    int storage =  (int) (((storageUsed % (1024 * 1024 * 1024)) % (1024 * 1024)) / (float) (1024));
                    String unitName = mContext.getResources().getString(R.string.common_kb);
                    Log.d(TAG, "setStorageUsed: " + storage + "KB");
                    displayStorageUsed = mContext.getResources().getString(R.string.size_free_text, storage, unitName);
                } else {
                    int storage =  (int) (((storageUsed % (1024 * 1024 * 1024)) % (1024 * 1024)) % (1024));
                    Log.d(TAG, "setStorageUsed: " + storage + "B");
                    displayStorageUsed = mContext.getResources().getString(R.string.size_free_text, storage, "B");
                }
            }else{
                Log.d(TAG, "No space available");
                displayStorageUsed = mContext.getResources().getString(R.string.no_space_available);
            }
            // The percentage is free over total in whole percent, so 1073741824 of 8589934592
            // gives 12. A zero total throws ArithmeticException into the catch, which logs and
            // leaves the text unchanged.
            int usage = (int) ((storageUsed * 100)/total);

            Log.d(TAG, "Storage warning colour set " + usage);
            // Same thresholds as setBatteryRemainTime: 5 or less, 6 to 15, above 15.
            if (usage <= 5) {
                storageUsedTextview.setTextColor(ContextCompat
                        .getColor(mContext, R.color.score_state_bad_color));
                storageUsedTextview.setAlpha((float) 1.0);
                storageImageAbout.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.gm_settings_about_storage_select));
                storageImageAbout.setColorFilter(mContext.getResources().getColor(R.color.score_state_bad_color));
            } else if (usage <= 15 && usage > 5) {
                storageUsedTextview.setTextColor(ContextCompat
                        .getColor(mContext, R.color.score_state_warning_color));
                storageUsedTextview.setAlpha((float) 1.0);
                storageImageAbout.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.gm_settings_about_storage_select));
                storageImageAbout.setColorFilter(mContext.getResources().getColor(R.color.score_state_warning_color));
            } else {
                storageUsedTextview.setTextColor(ContextCompat
                        .getColor(mContext, R.color.black));
                storageUsedTextview.setAlpha((float) 0.4);
                storageImageAbout.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.gm_settings_about_storage));
                storageImageAbout.setColorFilter(mContext.getResources().getColor(R.color.about_gear_icon_color));
            }
            Log.d(TAG, "setStorageUsed: displayStorageUsed = " + displayStorageUsed);
            storageUsedTextview.setText(displayStorageUsed);
        }catch (Exception e) {
            Log.e(TAG, "Exception e = " + e);
        }
    }

    /**
     * Same scheme as setStorageFree, but scaled as if the value counts kilobytes: 1048576 and up
     * shows GB, 1024 and up shows MB, and below that shows KB. For example, 1572864 gives 1.5 GB
     * and 524288 gives 512 MB.
     */
    private void setRamFree(int ramUsed, int ramTotal) {
        String displayRamUsed = null;
        Log.d(TAG, "setRamFree:ramUsed = "+ramUsed + "ramTotal = " +ramTotal);

        String unitname = mContext.getResources().getString(R.string.common_gb);
        try {
            if (ramUsed > 0) {
                if ((ramUsed / (1024 * 1024)) > 0) {
                    Log.d(TAG, "setRamUsed: " + ramUsed / (float) (1024 * 1024) + "GB");
                    displayRamUsed = FORMAT.format(ramUsed / (float) (1024 * 1024));
                    displayRamUsed = mContext.getResources().getString(R.string.size_free_text, displayRamUsed, unitname);
                } else if (((ramUsed % (1024 * 1024)) / 1024) > 0) {
                    Log.d(TAG, "setRamUsed: " + ((ramUsed % (1024 * 1024)) / (float) (1024)) + "MB");
                    displayRamUsed = FORMAT.format(((ramUsed % (1024 * 1024)) / (float) (1024)));
                    unitname = mContext.getResources().getString(R.string.common_mb);
                    displayRamUsed = mContext.getResources().getString(R.string.size_free_text, displayRamUsed, unitname);
                } else {
                    int ram = ((ramUsed % (1024 * 1024)) % 1024);
                    Log.d(TAG, "setRamUsed: " + ram + "KB");
                    unitname = mContext.getResources().getString(R.string.common_kb);
                    displayRamUsed = mContext.getResources().getString(R.string.size_free_text, ram, unitname);
                }
            }else{
                Log.d(TAG, "No RAM available");
                displayRamUsed = mContext.getResources().getString(R.string.no_ram_available);
            }

            // Whole-percent share of free over total, so 524288 of 2097152 gives 25. A zero total
            // throws into the catch, and the text is not updated.
            int usage = (ramUsed * 100)/ramTotal;
            Log.d(TAG, "set RAM usage warning " + usage);

            if (usage <= 5) {
                ramUsedTextview.setTextColor(ContextCompat
                        .getColor(mContext, R.color.score_state_bad_color));
                ramUsedTextview.setAlpha((float) 1.0);
                ramImageAbout.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.gm_settings_about_ram_select));
                ramImageAbout.setColorFilter(mContext.getResources().getColor(R.color.score_state_bad_color));
            } else if (usage <= 15 && usage > 5) {
                ramUsedTextview.setTextColor(ContextCompat
                        .getColor(mContext, R.color.score_state_warning_color));
                ramUsedTextview.setAlpha((float) 1.0);
                ramImageAbout.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.gm_settings_about_ram_select));
                ramImageAbout.setColorFilter(mContext.getResources().getColor(R.color.score_state_warning_color));
            } else {
                ramUsedTextview.setTextColor(ContextCompat
                        .getColor(mContext, R.color.black));
                ramUsedTextview.setAlpha((float) 0.4);
                ramImageAbout.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.gm_settings_about_ram));
                ramImageAbout.setColorFilter(mContext.getResources().getColor(R.color.about_gear_icon_color));
            }

            Log.d(TAG, "setRamUsed: displayRamFree = " + displayRamUsed);
            ramUsedTextview.setText(displayRamUsed);
        }catch (Exception e) {
            Log.e(TAG, "Exception e = " + e);
        }
    }
    /**
     * Decides how to reach cloud backup from two checks: whether the backup screen can open now,
     * and whether the data connection dialog should show. If neither holds, a toast appears.
     * Samsung devices without sign-in start SALoginProcess. Non-Samsung devices without a stored
     * access token get the data dialog when there is no Wi-Fi or mobile data, or else start
     * sign-in. Every other case opens the screen directly or behind the data dialog.
     */
    private void displayCloudBNRFragment() {

        boolean displayDataConnectionDialog = DataConnectionDialog.needToDisplayDataConnectionDialog(mContext);
        boolean bnrCanDisplay = DataConnectionDialog.canDisplayBNRActivity(mContext);

        if (!bnrCanDisplay && !displayDataConnectionDialog) {
            Toast.makeText(getActivity(),
                    mContext.getResources().getString(R.string.cloud_nowifi_error_restore),
                    Toast.LENGTH_LONG).show();
        } else {
            // check if user signed in
            if (HostManagerUtils.isSamsungDevice() && !HostManagerUtils.isSignedIn(mContext)) {
                mIsSamsungAccountSigninRequestedBySCloudBackup = true;
                SALoginProcess();
            } else if (!HostManagerUtils.isSamsungDevice()) {

                String accessToken = HostManagerInterface.getInstance().getPreferenceWithFilename(mBTAddress, "bnr_scs_pref_HM", "access_token");

                if((accessToken == null) || (accessToken.isEmpty())) {
                    if (!HostManagerUtils.isWiFiConnected(mContext) && !HostManagerUtils.isMobileConnected(mContext)) {
                        Log.d(TAG, "No Internet connection. Show the data connection dialog");
                        mDataConnectionDialog = new DataConnectionDialog(mContext);
                        mDataConnectionDialog
                                .setOnRetryClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Retry and OK both re-run the whole decision, so the
                                        // dialog keeps reappearing until Wi-Fi or mobile data is
                                        // connected.
                                        displayCloudBNRFragment();
                                    }
                                });

                        mDataConnectionDialog.setOnOkClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                displayCloudBNRFragment();
                            }
                        });
                        mDataConnectionDialog.showDataConnectionDialog();
                    } else {
                        Log.d(TAG, "Strart non samsung login");
                        mIsSamsungAccountSigninRequestedBySCloudBackup = true;
                        SALoginProcess();
                    }
                }else {
                    Log.d(TAG, "Strart non samsung B&R");
                    if (bnrCanDisplay) {
                        Navigator.startSecondLvlFragment(mContext, HMBackupRestoreCloudActivity.class);
                    } else if (displayDataConnectionDialog) {
                        mDataConnectionDialog = new DataConnectionDialog(mContext);

                        mDataConnectionDialog
                                .setOnRetryClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        displayCloudBNRFragment();
                                    }
                                });

                        mDataConnectionDialog.setOnOkClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Here OK opens the backup screen directly, while Retry re-runs
                                // the checks.
                                Navigator.startSecondLvlFragment(mContext, HMBackupRestoreCloudActivity.class);
                            }
                        });
                        mDataConnectionDialog.showDataConnectionDialog();
                    }
                }
            } else if (bnrCanDisplay) {
                Navigator.startSecondLvlFragment(mContext, HMBackupRestoreCloudActivity.class);
            } else if (displayDataConnectionDialog) {
                mDataConnectionDialog = new DataConnectionDialog(mContext);

                mDataConnectionDialog
                        .setOnRetryClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                displayCloudBNRFragment();
                            }
                        });

                mDataConnectionDialog.setOnOkClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Navigator.startSecondLvlFragment(mContext, HMBackupRestoreCloudActivity.class);
                    }
                });
                mDataConnectionDialog.showDataConnectionDialog();
            }
        }
    }
    /**
     * Samsung devices start the account popup intent and fall back to the plain account intent if
     * starting it throws; results return under REQUEST_CODE_SA_SIGNIN. Other devices subscribe
     * mSCSObserver for the token and open SAWebViewActivity under request code 1998.
     */
    private void SALoginProcess(){
        Log.d(TAG, "SALoginProcess()");
        if(HostManagerUtils.isSamsungDevice()){
            try {
                startActivityForResult(HostManagerUtils.getSamsungAccountIntentPopupInterface(), REQUEST_CODE_SA_SIGNIN);
            } catch (Exception e) {
                startActivityForResult(HostManagerUtils.getSamsungAccountIntent(), REQUEST_CODE_SA_SIGNIN);
            }
        }else {
            SCSSubscriber.getInstance().subscribe(mSCSObserver);
            Intent i = new Intent(getActivity(), SAWebViewActivity.class);
            i.putExtra("requestMode", SARequestAppInfo.REQUEST_MODE.GET_TOKEN_ALL);
            startActivityForResult(i, 1998);
        }
    }

    /**
     * Handles the wearable's 3G connection setting result; onStart registers it as the
     * paired-device listener, and other message codes are ignored. It reads the outer fragment's
     * fields directly and stops once its weak reference has been cleared.
     */
    private class HMPairedActivityChangeHandler extends Handler {
        private final WeakReference<HMAboutDeviceActivity> mActivity;

        public HMPairedActivityChangeHandler(HMAboutDeviceActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        public void handleMessage(Message msg) {
            HMAboutDeviceActivity activity = mActivity.get();

            if (activity == null) {
                return;
            }
            // 3G connection value set from the wearable
            if (msg.what == GlobalConst.JSON_MESSAGE_3G_CONNECTION_VALUE_SET_FROM_WEARABLE) {

                String settingValue = msg.getData().getString("setting_value");
                String errorCode = msg.getData().getString("errorCode");

                // The stored 3G setting value is read only for the log line.
                boolean value = mHostManagerInterface.getThreeGSettingValue(mBTAddress);
                Log.d(TAG, "SCS::UI::HMPairedActivityChangeHandler() GlobalConst.JSON_MESSAGE_3G_CONNECTION_VALUE_SET_FROM_WEARABLE. setting_value = " + settingValue +", settingValue=" + value);

                // Error codes map to popups. SAC_0102 asks for sign-in. SAC_0203, SAC_0301 and
                // SAC_0302 show their own strings. SAC_0401 and unknown codes show the 0401
                // strings with the code appended. SAC_0402 shows the code as both title and
                // message. A null or empty code shows nothing.
                if (errorCode != null && errorCode.length() > 0) {
                    if (errorCode.equals("SAC_0102")) {
                        Log.e(TAG, "SCS::UI::" + errorCode + ": Samsung account does not exist. Not logged in.");
                        showSALogInPopup();
                    } else if (errorCode.equals("SAC_0203")) {
                        Log.e(TAG, "SCS::UI::" + errorCode + ": The upgrade process must be completed if you want to use Samsung account");
                        showErrorStringPopup(getActivity().getResources().getString(R.string.sa_error_0203_title), getActivity().getResources().getString(R.string.sa_error_0203_desc));
                    } else if (errorCode.equals("SAC_0301")) {
                        Log.e(TAG, "SCS::UI::" + errorCode + ": Network is not available");
                        showErrorStringPopup(getActivity().getResources().getString(R.string.sa_error_0301_title), getActivity().getResources().getString(R.string.sa_error_0301_desc));
                    } else if (errorCode.equals("SAC_0302")) {
                        Log.e(TAG, "SCS::UI::" + errorCode + ": Error occurred while connecting to SSL");
                        showErrorStringPopup(getActivity().getResources().getString(R.string.sa_error_0302_title), getActivity().getResources().getString(R.string.sa_error_0302_desc));
                    } else if (errorCode.equals("SAC_0401")) {
                        Log.e(TAG, "SCS::UI::" + errorCode + ": SamsungAccount Internal error occurred");
                        showErrorStringPopup(getActivity().getResources().getString(R.string.sa_error_0401_title), getActivity().getResources().getString(R.string.sa_error_0401_desc) + " " + errorCode);
                    } else if (errorCode.equals("SAC_0402")) {
                        Log.e(TAG, "SCS::UI::" + errorCode + ": Auth token expired");
                        showErrorStringPopup(errorCode, errorCode);
                    } else {
                        Log.e(TAG, "SCS::UI::" + errorCode +": common error Or engineer error.....");
                        showErrorStringPopup(getActivity().getResources().getString(R.string.sa_error_0401_title), getActivity().getResources().getString(R.string.sa_error_0401_desc) + " " + errorCode);
                    }
                }
                // Runs for every result of this type, with or without an error, and closes the
                // spinner started by runRemoteTurnOnDialog.
                dismissRemoteTurnOnDialog();
            }
        }
    }
}
