/*
 * Builds and keeps up to date the wearable's main settings screen as a fragment. onActivityCreated
 * looks up every row view, reads settings and the app list from the HostManagerInterface
 * singleton, wires the click handlers, and hides rows the wearable does not report support for or
 * that need a live connection. onResume calls loadSetting, which re-reads the stored preferences,
 * refreshes each subtext and reapplies row visibility through setMenuVisibleState;
 * ConnectionManager callbacks call the same method with 1 or 3 as the link comes and goes. The
 * double-press power key row is filled by turning the stored target into an index in
 * mWappItemsList (getPowerKeyDoublePressingValue, then getWappListIndex) and copying that entry's
 * name into the static mAppName. All these paths share the row fields, so the lookups in
 * onActivityCreated must run before any of them.
 */
package com.samsung.android.gearfit2plugin.activity.setting;

import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.accessory.goproviders.shealthproviders.constants.Constants;
import com.samsung.accessory.goproviders.shealthproviders.util.FunctionUtil;
import com.samsung.android.app.watchmanager.plugin.libfactory.devicepolicy.DevicePolicyManagerFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.settings.LockPatternFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.systemproperty.SystemPropertyFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.userhandle.UserHandleFactory;
import com.samsung.android.gearfit2plugin.ConnectionManager;
import com.samsung.android.gearfit2plugin.HostManagerApplication;
import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.Navigator;
import com.samsung.android.gearfit2plugin.activity.backuprestore.HMBackupRestoreActivity;
import com.samsung.android.gearfit2plugin.activity.backuprestore.HMBackupRestoreCloudActivity;
import com.samsung.android.gearfit2plugin.activity.connection.ConnectionsGroupActivity;
import com.samsung.android.gearfit2plugin.activity.connection.SAWebViewActivity;
import com.samsung.android.gearfit2plugin.activity.setting.items.SettingDividerTextItem;
import com.samsung.android.gearfit2plugin.activity.setting.items.SettingDoubleTextItem;
import com.samsung.android.gearfit2plugin.activity.setting.items.SettingDoubleTextWithSwitchItem;
import com.samsung.android.gearfit2plugin.activity.setting.items.SettingSingleTextItem;
import com.samsung.android.gearfit2plugin.activity.setting.items.SettingSingleTextWithBadgeItem;
import com.samsung.android.gearfit2plugin.activity.setting.items.SettingSingleTextWithSwitchItem;
import com.samsung.android.gearfit2plugin.activity.watchapps.HMWatchApps;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearfit2plugin.commonui.CommonDialog;
import com.samsung.android.gearfit2plugin.commonui.CustomDialog;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.gearfit2plugin.util.LoggerUtil;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;
import com.samsung.android.hostmanager.aidl.SettingsSetup;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.provider.Settings;
import com.samsung.android.hostmanager.service.samsungaccount.SARequestAppInfo;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Implements IApplicationUpdateListener so that ApplicationUpdateSubscriber can call onChanged,
 * which rewrites the version row. The subscription is taken in onCreateView and dropped in
 * onDestroy, so it covers the fragment's whole life.
 */
public class HMSettingActivity extends BaseFragment implements IApplicationUpdateListener {
    public static final int LOCATION_SETTINGS_REQUEST_CODE = 2231;
    public static final String PACKAGE_NAME_SETTING = "com.android.settings";
    public static final String SEND_B_EMERGENCY_MESSAGE = "send_b_emergency_message";
    public static final String TAG = "HMSettingActivity";
    public static final String USER_AGREE_TO_USE_LOCATION_SERVICE = "user_agree_to_use_location_service";
    private static final int COMMON_INDEX_ONE = 1;
    private static final int COMMON_INDEX_TWO = 2;
    private static final int COMMON_INDEX_ZERO = 0;
    private static final int KITKAT_SMART_UNLOCK = 37120;
    private static final String PREF_ITEM_MOBILE_NETWORK_DIALOG_DO_NOT_AGAIN = "PrefMobileNetworkDoNotAgain";
    private static final String PREF_SETTING = "PrefSettings";
    /**
     * Request code that launchSamsungAccountSignalHandler passes when it starts the account
     * sign-in intent for a result.
     */
    private static int REQUEST_CODE_SA_SIGNIN = 1999;
    private static int RESULT_OK_SA_SIGNIN = -1;
    /**
     * Static, so it is shared by every instance of this fragment and outlives a single one.
     * getWappListString writes it from the resolved list entry, and
     * changePowerKeyDoublePressingNameSubText shows it as the power row's subtext.
     */
    public static String mAppName = null;
    private static String mClassName = null;
    /**
     * Mobile-network mode 0, 1 or 2, which setMobileNetworkSubText shows as auto, always on and
     * always off. loadSetting loads it from the gear_number_pref file, and the selection dialog
     * overwrites it before sending.
     */
    private static int mMobileNetworkSelected = 0;
    private static String mPackageName = null;
    /**
     * Parsed value of send_help_pref from loadSetting. An empty preference is stored as 0. Only
     * the value 1 leads to the emergency-contact check; every other value shows the safety row as
     * off.
     */
    private static int mSendHelpPrefShared = 0;
    private boolean isSupportDirectShare;
    /**
     * Index of the stored auto-update option: 0 off, 1 Wi-Fi or WLAN only, 2 always. It is read in
     * onResume and again after each popup pick, with an empty preference giving 1. The popup
     * adapter draws the row at this index in orange.
     */
    private int mAutoUpdateDefaultIndex;
    private String[] mAutoUpdateOptins;
    private PopupWindow mAutoUpdateOptionsPopUpWindow;
    private String mDeviceId;
    private boolean mIsSupportPushMessages;
    private Context mContext = null;
    private DeviceInfo mDeviceInfo = null;
    private DeviceInfo mHostStatus = null;
    private SettingsSetup mSettingsSetup = null;
    private HostManagerInterface mHostManagerInterface = null;
    /**
     * List of watch apps used to pick the power-key target. onActivityCreated loads it, removes
     * the entries whose getAppType is true, and then inserts two entries at the front so that
     * index 0 is none and index 1 is last app. Every index from getWappListIndex points into this
     * list.
     */
    private ArrayList<MyAppsSetup> mWappItemsList = null;
    private SettingDoubleTextWithSwitchItem mAutoLayout = null;
    private Switch mAutoLockSwitch = null;
    private SettingDoubleTextItem mConnectionsGroupLayout = null;
    private SettingSingleTextWithSwitchItem mConnectionLayout = null;
    private Switch mConnectionSwitch = null;
    private SettingDoubleTextItem mSafetyAssistanceLayout = null;
    private SettingDoubleTextItem mPowerLayout = null;
    private SettingSingleTextItem mBackupRestoreLayout = null;
    private SettingDoubleTextItem mDirceShareAccountLayout = null;
    private SettingDividerTextItem mHealthTitle = null;
    private SettingDoubleTextItem mTextManagementLayout = null;
    private SettingDoubleTextWithSwitchItem mThreeGLayout = null;
    private Switch mThreeGSwitch = null;
    private SettingDoubleTextItem mMobileNetworkLayout = null;
    private SettingDoubleTextItem mVersionLayout = null;
    private View mPowerDivider = null;
    private SettingDoubleTextItem mBackgroundDataLayout = null;
    private View mThreeGDivider = null;
    private View mScreenLockDivider = null;
    private View mSafetyDivider = null;
    private View mDirceShareAccountDivider = null;
    private View mTextTemplatesDivider = null;
    private View mBackgroundDataDivider = null;
    private SettingSingleTextItem mAboutSamsungGearLayout = null;
    private View mMobileNetworkDivider = null;
    private SettingDividerTextItem mNetworkCategory = null;
    /**
     * Rebuilt by getWappListIndex as 0..size-1, parallel to mWappItemsList, and read by the log
     * lines in getWappListString.
     */
    private int[] mPowerKeyDoublePressing_no = null;
    private CustomDialog mDoublePwrKeyDialog = null;
    private CustomDialog unKnownSourceDialog = null;
    private CustomDialog mMobileNetworkSelectDialog = null;
    private SettingSingleTextItem mManageApplicationLinear = null;
    private View mCustomView2 = null;
    private int mCheckSVoice = 0;
    /**
     * Fallback index that getWappListIndex returns when no class name matches. It stays 0, which
     * is the none entry once onActivityCreated has prefixed the list.
     */
    private int mApps = 0;
    private int mItemIndex = 0;
    /**
     * Written only by SafetyBroadcastReceiver, from the system settings it has just stored.
     */
    private int nSafety = 0;
    private int nSafety_cam = 0;
    private String mMobileNetwork = "0";
    private String mLocale = null;
    private String[] mPowerKeyDoublePressingItems = null;
    private SafetyBroadcastReceiver mSafetyBroadcastReceiver = null;
    private boolean isSupportVoiceCall = false;
    private String mBTAddress = null;
    private SettingDoubleTextItem AutoUpdateSetting = null;
    private SettingDoubleTextWithSwitchItem AutoUpdateNotificationSetting = null;
    private View AutoUpdateSettingDivider = null;
    private View AutoUpdateNotificationSettingDivider = null;
    private ArrayList<MyAppsSetup> mMyAppsSetupList = null;
    private SettingSingleTextWithBadgeItem mAboutGear = null;
    /**
     * Connection callbacks from ConnectionManager, mapped onto the two states setMenuVisibleState
     * treats as connected (1) and disconnected (3). The listener is subscribed at the end of
     * onActivityCreated and unsubscribed in onDestroy.
     */
    private final ConnectionManager.IEvents mConnectionListener = new ConnectionManager.IEvents() {
        public void onReceived(Intent intent) {
        }
        public void onConnected() {
            setMenuVisibleState(1);
        }
        public void onDisconnected() {
            setMenuVisibleState(3);
        }
    };

    /**
     * Registered with the host-manager interface as both the settings listener and the my-apps
     * listener, so changes made on the wearable arrive here on the main thread. The reorder
     * message recomputes push support and toggles the background-data rows. Both power-key
     * messages re-resolve the stored target and redraw the row's subtext.
     */
    private Handler mSettingsHandler = new Handler() {
        public void handleMessage(Message msg) {
            Log.d(HMSettingActivity.TAG, "Motion StartHandler");
            switch (msg.what) {
                case GlobalConst.JSON_MESSAGE_CHANGE_MY_APPS_REORDER_FROM_WEARABLE:
                    Log.d(HMSettingActivity.TAG, "mSettingsHandler case JSON_MESSAGE_CHANGE_MY_APPS_REORDER_FROM_WEARABLE");
                    // Push rows need both the wearable feature flag and at least one entry in
                    // mWappItemsList with push privilege. The list scanned is the one loaded in
                    // onActivityCreated; this handler does not reload it.
                    HMSettingActivity.this.mIsSupportPushMessages = Utilities.isSupportFeatureWearable(HMSettingActivity.this.mDeviceId, GlobalConst.DEVICE_FEATURE_WEARABLE_PUSH) && HMSettingActivity.this.isPushAppsInstalled();
                    HMSettingActivity.this.mBackgroundDataDivider.setVisibility(HMSettingActivity.this.mIsSupportPushMessages ? View.VISIBLE : View.GONE);
                    HMSettingActivity.this.mBackgroundDataLayout.setVisibility(HMSettingActivity.this.mIsSupportPushMessages ? View.VISIBLE : View.GONE);
                    break;
                case GlobalConst.JSON_MESSAGE_CHANGE_SETTING_PDPRESSING_FROM_WEARABLE:
                    try {
                        // getPowerKeyDoublePressingValue runs first, as the argument, so the index
                        // arrays are rebuilt before getWappListString reads them.
                        HMSettingActivity.this.getWappListString(HMSettingActivity.this.getPowerKeyDoublePressingValue());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    HMSettingActivity.this.changePowerKeyDoublePressingNameSubText();
                    break;
                case GlobalConst.JSON_MESSAGE_SET_SETTING_POWERKEYDOUBLE_FROM_APPSIDE:
                    // The value in the extra is only logged. The row still shows the target
                    // re-read from the host-manager settings.
                    int doubleKeypress = msg.getData().getInt("powerkeydoublepressing");
                    Log.d(HMSettingActivity.TAG, "powerkeydoublepressing : " + doubleKeypress);
                    try {
                        HMSettingActivity.this.getWappListString(HMSettingActivity.this.getPowerKeyDoublePressingValue());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    HMSettingActivity.this.changePowerKeyDoublePressingNameSubText();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView()");
        // This subscription pairs with the unsubscribe in onDestroy.
        ApplicationUpdateSubscriber.getInstance().subscribe(this);
        View rootView = inflater.inflate(R.layout.activity_hostmanager_setting, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.i(TAG, "onActivityCreated()");
        super.onActivityCreated(savedInstanceState);
        // mContext is the host activity. Later code uses it for strings, preferences, permission
        // checks and navigation.
        mContext = getActivity();
        // This device id keys almost every host-manager call below. getPowerKeyDoublePressingValue
        // refreshes it again each time it runs.
        this.mDeviceId = HostManagerUtils.getCurrentDeviceID(this.mContext);
        Log.d(TAG, "mDeviceID : " + this.mDeviceId);
        this.mHostManagerInterface = HostManagerInterface.getInstance();
        if (this.mHostManagerInterface != null) {
            try {
                // One handler serves both listeners. onDestroy clears both registrations before it
                // drops the handler.
                this.mHostManagerInterface.setSettingsSetupListener(this.mSettingsHandler);
                this.mHostManagerInterface.setMyAppsSetupListener(this.mSettingsHandler);
                this.mSettingsSetup = this.mHostManagerInterface.getSettingsSetup(this.mDeviceId);
                this.mWappItemsList = this.mHostManagerInterface.getMyAppsSetup(this.mDeviceId);
                if (this.mWappItemsList != null) {
                    Log.d(TAG, "mWappItemsList_SIZE : " + this.mWappItemsList.size());
                    // Entries are removed before the two fixed entries are inserted, so the
                    // removal only ever sees the host-manager list.
                    removeWidgetFromDoublePressingList();
                    // Inserting at 0 twice leaves the order none, last app, then the real apps.
                    // For example, a list of 5 apps grows to 7, with the last-app entry at index
                    // 1. These entries carry the 'lastworkout' and 'none' strings that
                    // getPowerKeyDoublePressingValue produces when the stored target names one of
                    // them.
                    this.mWappItemsList.add(0, new MyAppsSetup(this.mContext.getString(R.string.common_last_app), "", "lastworkout",
                            "", "", false, false, false, "0.0.1", "WATCH_APP", false, false, false, false));
                    this.mWappItemsList.add(0, new MyAppsSetup(this.mContext.getString(R.string.common_none), "", "none",
                            "", "", false, false, false, "0.0.1", "WATCH_APP", false, false, false, false));
                    Log.d(TAG, "after add 2 mWappItemsList_SIZE : " + this.mWappItemsList.size());
                }
                Log.d(TAG, "ends getting app list");
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        // These window flags are added here and cleared again in onPause and onStop.
        unlockScreen();
        this.mSafetyAssistanceLayout = (SettingDoubleTextItem) getActivity().findViewById(R.id.SafetyAssistanceLayout);
        this.mPowerLayout = (SettingDoubleTextItem) getActivity().findViewById(R.id.WatchSettingPowerLinear);
        this.mTextManagementLayout = (SettingDoubleTextItem) getActivity().findViewById(R.id.WatchSettingTextmanageLayout);
        this.mMobileNetworkDivider = getActivity().findViewById(R.id.mobileNetworkDivider);
        this.mThreeGLayout = (SettingDoubleTextWithSwitchItem) getActivity().findViewById(R.id.threeGSettingLinear);
        this.mMobileNetworkLayout = (SettingDoubleTextItem) getActivity().findViewById(R.id.mobileNetworkLinear);
        this.mVersionLayout = (SettingDoubleTextItem) getActivity().findViewById(R.id.WatchSettingsGearManagerVersion);
        this.mNetworkCategory = (SettingDividerTextItem) getActivity().findViewById(R.id.threeGSettingConnectionTitle);
        this.mManageApplicationLinear = (SettingSingleTextItem) getActivity().findViewById(R.id.manage_applications_linear);
        this.mPowerDivider = getActivity().findViewById(R.id.PowerDivider);
        this.mThreeGDivider = getActivity().findViewById(R.id.ThreeGDivider);
        this.mScreenLockDivider = getActivity().findViewById(R.id.ScreenLockDivider);
        this.mSafetyDivider = getActivity().findViewById(R.id.SafetyDivider);
        this.mTextTemplatesDivider = getActivity().findViewById(R.id.TextTemplatesDivider);
        this.AutoUpdateSetting = (SettingDoubleTextItem) getActivity().findViewById(R.id.AutoUpdateSetting);
        this.AutoUpdateNotificationSetting = (SettingDoubleTextWithSwitchItem) getActivity().findViewById(R.id.AutoUpdateNotificationSetting);
        this.AutoUpdateSettingDivider = getActivity().findViewById(R.id.AutoUpdateSettingDivider);
        this.AutoUpdateNotificationSettingDivider = getActivity().findViewById(R.id.AutoUpdateNotificationSettingDivider);
        this.mBackgroundDataLayout = (SettingDoubleTextItem) getActivity().findViewById(R.id.BackgroundData);
        this.mBackgroundDataDivider = getActivity().findViewById(R.id.BackgroundDataDivider);
        this.mAboutGear = (SettingSingleTextWithBadgeItem) getActivity().findViewById(R.id.settingAboutDeviceLinear);
        // Computed after mWappItemsList is loaded, because isPushAppsInstalled scans it. Only the
        // supported case is handled here; otherwise the rows keep the visibility from the layout.
        this.mIsSupportPushMessages = Utilities.isSupportFeatureWearable(this.mDeviceId, GlobalConst.DEVICE_FEATURE_WEARABLE_PUSH) && isPushAppsInstalled();
        Log.d(TAG, "support.push = " + this.mIsSupportPushMessages);
        if (this.mIsSupportPushMessages) {
            this.mBackgroundDataDivider.setVisibility(View.VISIBLE);
            this.mBackgroundDataLayout.setVisibility(View.VISIBLE);
        }
        this.AutoUpdateSetting.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                HMSettingActivity.this.createAutoUpdateOptinsPopUp();
                // A new popup is built on every click, so the labels and the highlighted stored
                // index are current. It is offset 14 dp to the right and 60 dp up from the row,
                // with both values converted by dpToPx.
                HMSettingActivity.this.mAutoUpdateOptionsPopUpWindow.showAsDropDown(v, HMSettingActivity.this.dpToPx(14), HMSettingActivity.this.dpToPx(-60));
            }
        });
        // Sets the switch from the stored preference before the click handler that toggles it is
        // attached.
        updateAutoUpdateNotificationStatus();
        this.AutoUpdateNotificationSetting.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                try {
                    HMSettingActivity.this.onClickAutoUpdateNotificationSetting(v);
                } catch (Exception e) {
                    Log.e(HMSettingActivity.TAG, "Exception e = " + e);
                }
            }
        });
        this.mLocale = getResources().getConfiguration().locale.toString();
        Log.d(TAG, "onActivityCreated current locale : " + this.mLocale);
        if (HostManagerUtils.isChinaModel(this.mContext)) {
            // China models get a different subtitle string on the 3G row.
            this.mThreeGLayout.setSubText(R.string.threeg_connection_subtitle_chn);
        }
        setVersionName();
        // Listens for the headset connection-state action and the safety option action. Only
        // senders holding ACCESS_UNIFIED_HOST_MANAGER_PERM can deliver to it, and onDestroy
        // unregisters it.
        IntentFilter filter = new IntentFilter("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
        filter.addAction("com.sec.android.app.safetyassurance.settings.SEND_B_OPTION_INFO");
        this.mSafetyBroadcastReceiver = new SafetyBroadcastReceiver();
        getActivity().registerReceiver(this.mSafetyBroadcastReceiver, filter, GlobalConst.ACCESS_UNIFIED_HOST_MANAGER_PERM, null);
        // The power row's subtext is drawn in the highlight colour, because it names the chosen
        // target.
        this.mPowerLayout.setSubTextColor(getResources().getColor(R.color.choosed_subtext_orange));
        this.mPowerLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                LoggerUtil.insertLog(HMSettingActivity.this.mContext, "G029", "Double pressing power key");
                Navigator.startSecondLvlFragment(HMSettingActivity.this.mContext, HMDoublePressKey.class);
            }
        });
        if (this.mHostManagerInterface != null) {
            try {
                // mDeviceInfo feeds the scs and voicecall checks, and mHostStatus feeds the
                // autolock, messaging and safety checks. If the interface is missing both stay
                // null, and most of those checks then read the feature as unsupported.
                this.mDeviceInfo = this.mHostManagerInterface.getWearableStatus(this.mDeviceId);
                this.mHostStatus = this.mHostManagerInterface.getHostStatus();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        this.mBackupRestoreLayout = (SettingSingleTextItem) getActivity().findViewById(R.id.WatchSettingsAccountBackup);
        this.mBackupRestoreLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                HMSettingActivity.this.onClickBackupResoreOpen(v);
            }
        });
        getActivity().findViewById(R.id.settingAboutDeviceLinear).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                HMSettingActivity.this.onClickAboucDeviceOpen(v);
            }
        });
        this.mAutoLayout = (SettingDoubleTextWithSwitchItem) getActivity().findViewById(R.id.WatchSettingScreenLockLinear);
        this.mAutoLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                HMSettingActivity.this.onClickAutolock();
            }
        });
        // The switch is taken as the row's second child. A click on the row itself flips it
        // through onClickAutolock, and the flip then reaches onChangeAutolockSwitch through this
        // listener.
        this.mAutoLockSwitch = (Switch) this.mAutoLayout.getChildAt(1);
        this.mAutoLockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                HMSettingActivity.this.onChangeAutolockSwitch();
            }
        });
        // The title bar view inflated here is inserted into the connection row at child index 1.
        // That is why the connection switch is read from index 1 right after the insert.
        if (HostManagerUtils.isVersionLowerThan_L_OS()) {
            this.mCustomView2 = getActivity().getLayoutInflater().inflate(R.layout.customized_titlebar_layout, (ViewGroup) null);
        } else {
            this.mCustomView2 = getActivity().getLayoutInflater().inflate(R.layout.system_titlebar_layout, null);
        }
        this.mConnectionsGroupLayout = (SettingDoubleTextItem) getActivity().findViewById(R.id.settingConnectionsGroupLinear);
        this.mConnectionsGroupLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LoggerUtil.insertLog(HMSettingActivity.this.mContext, "G029", "Connection");
                Log.d(HMSettingActivity.TAG, "ConnectionsGroupLayout clicked");
                Navigator.startSecondLvlFragment(HMSettingActivity.this.mContext, ConnectionsGroupActivity.class);
            }
        });
        this.mConnectionLayout = (SettingSingleTextWithSwitchItem) getActivity().findViewById(R.id.settingConnection);
        this.mConnectionLayout.addView(this.mCustomView2, 1);
        this.mConnectionSwitch = (Switch) this.mConnectionLayout.getChildAt(1);
        this.mThreeGSwitch = (Switch) this.mThreeGLayout.getChildAt(1);
        // Hides the connection row, the 3G row and their dividers. loadSetting and the connected
        // branch of setMenuVisibleState call it again, so these rows stay hidden after the other
        // visibility passes.
        setConnectionMenuVisibility();
        this.mDirceShareAccountLayout = (SettingDoubleTextItem) getActivity().findViewById(R.id.WatchSettingDirectShareAccountLayout);
        this.mHealthTitle = (SettingDividerTextItem) getActivity().findViewById(R.id.SettingsHealthTitle);
        // The share-account subtext is filled with a fixed account name through the
        // tt_sub_social_share format string.
        String accountInfo = String.format(getResources().getString(R.string.tt_sub_social_share), new Object[]{"Facebook"});
        this.mDirceShareAccountLayout.setSubText(accountInfo);
        this.mDirceShareAccountDivider = getActivity().findViewById(R.id.DirectShareAccountDivider);
        this.isSupportDirectShare = FunctionUtil.isSupportDirectShare(this.mContext);
        Log.d(TAG, "isSupportDirectShare : " + this.isSupportDirectShare);
        // Without direct-share support, the account row, its divider and the health section title
        // are hidden together.
        if (!this.isSupportDirectShare) {
            this.mDirceShareAccountLayout.setVisibility(View.GONE);
            this.mDirceShareAccountDivider.setVisibility(View.GONE);
            this.mHealthTitle.setVisibility(View.GONE);
        }
        this.mDirceShareAccountLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                HMSettingActivity.this.onClickDirectShareAccount(v);
            }
        });
        this.mAboutSamsungGearLayout = (SettingSingleTextItem) getActivity().findViewById(R.id.AboutSamsungGear);
        this.mAboutSamsungGearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                HMSettingActivity.this.onClickAboutSamsungGearLayout(v);
            }
        });
        this.mSafetyAssistanceLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Log.d(HMSettingActivity.TAG, "inside mSafetyAssistanceLayout setOnClickListener");
                    // Opening safety assistance goes through the contacts permission check first.
                    // The screen opens at once only if the permission is already held.
                    HMSettingActivity.this.checkForWriteContactsPermission();
                } catch (Exception e) {
                    Log.e(HMSettingActivity.TAG, "Exception e = " + e);
                }
            }
        });
        this.mTextManagementLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    HMSettingActivity.this.onTextManagement(v);
                } catch (Exception e) {
                    Log.e(HMSettingActivity.TAG, "Exception e = " + e);
                }
            }
        });
        this.mMobileNetworkLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    HMSettingActivity.this.onClickMobileNetwork(v);
                } catch (Exception e) {
                    Log.e(HMSettingActivity.TAG, "Exception e = " + e);
                }
            }
        });
        this.mVersionLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    HMSettingActivity.this.onClickAppVersion(v);
                } catch (Exception e) {
                    Log.e(HMSettingActivity.TAG, "Exception e = " + e);
                }
            }
        });
        this.mBackgroundDataLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Navigator.startSecondLvlFragment(HMSettingActivity.this.mContext, HMBackgroundData.class);
            }
        });
        // Feature-based visibility is applied before the connection checks below, and those checks
        // may hide the same rows again.
        SupportCapabilityCheck();
        try {
            getWappListString(getPowerKeyDoublePressingValue());
        } catch (Exception e) {
            e.printStackTrace();
        }
        changePowerKeyDoublePressingNameSubText();
        // scs counts as supported only when the wearable's feature map has 'scs' equal to 'true',
        // ignoring case. A null mDeviceInfo counts as unsupported.
        boolean isSupprotSCS = this.mDeviceInfo != null ? "true".equalsIgnoreCase(this.mDeviceInfo.getDeviceFeature().get("scs")) : false;
        Log.d(TAG, "isSupprotSCS = " + isSupprotSCS);
        // hideNetworkLinearLayout shows or hides four views together: the 3G row, its divider, the
        // network category title and the mobile-network divider.
        hideNetworkLinearLayout(isSupprotSCS);
        showMobileNetworkLayout(isSupprotSCS);
        showMobileNetworkLayout(false);
        enableApplicationsLayout();
        // The subscription is made after every view field is bound, so connection callbacks find
        // the rows already set.
        ConnectionManager.getInstance().subscribe(this.mConnectionListener);
        // The connection state decides the rest of the first layout. When connected, the
        // feature-driven rows stay; safety assistance is dropped if unsupported, and ultra power
        // saving switches to the reduced layout. When disconnected, every row that depends on the
        // wearable is hidden.
        if (getCurrentConnectStatus()) {
            HashMap<String, String> deviceFeature = this.mHostStatus != null ? this.mHostStatus.getDeviceFeature() : null;
            // Boolean.valueOf of a missing key is false, so a map without a 'safetyassistance'
            // entry hides the row just as 'false' does. A null host status does the same.
            Boolean isSupport = deviceFeature != null ? Boolean.valueOf(deviceFeature.get("safetyassistance")) : false;
            if (!isSupport) {
                Log.d(TAG, "SupportCapabilityCheck() mIsSupportSafetyAssistance is false. So SafetyAssistance is disabled.");
                this.mSafetyAssistanceLayout.setVisibility(View.GONE);
                this.mSafetyDivider.setVisibility(View.GONE);
            }
            if (Utilities.isUltraPowerSavingMode(this.mDeviceId)) {
                setUltraPowerSavingModeLayout();
            }
            setConnectionsGroupLayoutSubText(true);
        } else {
            Log.d(TAG, "AccessSetting::Disconnection_Status");
            this.AutoUpdateSetting.setVisibility(View.GONE);
            this.AutoUpdateNotificationSetting.setVisibility(View.GONE);
            this.AutoUpdateSettingDivider.setVisibility(View.GONE);
            this.AutoUpdateNotificationSettingDivider.setVisibility(View.GONE);
            this.mSafetyAssistanceLayout.setVisibility(View.GONE);
            this.mPowerLayout.setVisibility(View.GONE);
            this.mTextManagementLayout.setVisibility(View.GONE);
            this.mManageApplicationLinear.setVisibility(View.GONE);
            this.mBackupRestoreLayout.setVisibility(View.GONE);
            this.mAutoLayout.setVisibility(View.GONE);
            this.mThreeGLayout.setVisibility(View.GONE);
            this.mPowerDivider.setVisibility(View.GONE);
            this.mThreeGDivider.setVisibility(View.GONE);
            this.mScreenLockDivider.setVisibility(View.GONE);
            this.mSafetyDivider.setVisibility(View.GONE);
            this.mTextTemplatesDivider.setVisibility(View.GONE);
            this.mBackgroundDataLayout.setVisibility(View.GONE);
            this.mBackgroundDataDivider.setVisibility(View.GONE);
            getActivity().findViewById(R.id.ConnectionsDivider).setVisibility(View.GONE);
            setConnectionsGroupLayoutSubText(false);
        }
        Logging();
    }

    /**
     * Reapplies row visibility for a connection state. State 1 restores the connected layout,
     * state 3 hides the rows that depend on the wearable, and any other value only checks ultra
     * power saving. A second pass based on getConnectionType then overrides the result: -1 hides
     * the rows, ultra power saving shows the reduced layout, and type 2 hides them while the
     * connections subtext stays in its connected form.
     */
    private void setMenuVisibleState(int connectionState) {
        Log.d(TAG, "setMenuVisibleState()::connectionState = " + connectionState);
        HashMap<String, String> deviceFeature = this.mHostStatus != null ? this.mHostStatus.getDeviceFeature() : null;
        Boolean isSupportAutolock = deviceFeature != null ? Boolean.valueOf(deviceFeature.get("autolock")) : false;
        Log.d(TAG, " mIsSupportAutolock :: " + isSupportAutolock);
        // onDestroy nulls mAutoLayout, so a callback that arrives after teardown returns here
        // without touching any view.
        if (this.mAutoLayout != null) {
            if (isSupportAutolock.booleanValue()) {
                this.mAutoLayout.setVisibility(View.VISIBLE);
                this.mScreenLockDivider.setVisibility(View.VISIBLE);
                AutoLockEnable();
            } else {
                this.mAutoLayout.setVisibility(View.GONE);
                this.mScreenLockDivider.setVisibility(View.GONE);
            }
        } else {
            return;
        }
        if (connectionState == 1) {
            Boolean isSupportSafetyAssistance = deviceFeature != null ? Boolean.valueOf(deviceFeature.get("safetyassistance")) : false;
            if (!isSupportSafetyAssistance.booleanValue()) {
                Log.d(TAG, "SupportCapabilityCheck() mIsSupportSafetyAssistance is false. So SafetyAssistance is disabled.");
                this.mSafetyAssistanceLayout.setVisibility(View.GONE);
                this.mSafetyDivider.setVisibility(View.GONE);
            } else {
                this.mSafetyAssistanceLayout.setVisibility(View.GONE);
                this.mSafetyDivider.setVisibility(View.GONE);
            }
            int autoupdate = View.GONE;
            // The auto-update rows and dividers are shown only when isAvailableSamsungAppsVersion
            // returns false for the given threshold.
            if (!HostManagerUtils.isAvailableSamsungAppsVersion(this.mContext, 400000000)) {
                autoupdate = View.VISIBLE;
            }
            this.AutoUpdateSetting.setVisibility(autoupdate);
            this.AutoUpdateNotificationSetting.setVisibility(autoupdate);
            this.AutoUpdateSettingDivider.setVisibility(autoupdate);
            this.AutoUpdateNotificationSettingDivider.setVisibility(autoupdate);
            this.mTextTemplatesDivider.setVisibility(View.VISIBLE);
            this.mTextManagementLayout.setVisibility(View.VISIBLE);
            this.mManageApplicationLinear.setVisibility(View.GONE);
            this.mBackupRestoreLayout.setVisibility(View.VISIBLE);
            if (isSupportAutolock.booleanValue()) {
                this.mAutoLayout.setVisibility(View.VISIBLE);
                this.mScreenLockDivider.setVisibility(View.VISIBLE);
                AutoLockEnable();
            } else {
                this.mAutoLayout.setVisibility(View.GONE);
                this.mScreenLockDivider.setVisibility(View.GONE);
            }
            this.mThreeGLayout.setVisibility(View.VISIBLE);
            this.mPowerLayout.setVisibility(View.VISIBLE);
            this.mPowerDivider.setVisibility(View.VISIBLE);
            this.mThreeGDivider.setVisibility(View.VISIBLE);
            // The background-data rows are shown again only when push support was detected.
            // Otherwise they keep their earlier visibility.
            if (this.mIsSupportPushMessages) {
                this.mBackgroundDataDivider.setVisibility(View.VISIBLE);
                this.mBackgroundDataLayout.setVisibility(View.VISIBLE);
            }
            setConnectionMenuVisibility();
            setConnectionsGroupLayoutSubText(true);
            getActivity().findViewById(R.id.ConnectionsDivider).setVisibility(View.VISIBLE);
        } else if (connectionState == 3) {
            this.AutoUpdateSetting.setVisibility(View.GONE);
            this.AutoUpdateNotificationSetting.setVisibility(View.GONE);
            this.AutoUpdateSettingDivider.setVisibility(View.GONE);
            this.AutoUpdateNotificationSettingDivider.setVisibility(View.GONE);
            this.mSafetyAssistanceLayout.setVisibility(View.GONE);
            this.mPowerLayout.setVisibility(View.GONE);
            this.mTextManagementLayout.setVisibility(View.GONE);
            this.mManageApplicationLinear.setVisibility(View.GONE);
            this.mBackupRestoreLayout.setVisibility(View.GONE);
            this.mAutoLayout.setVisibility(View.GONE);
            this.mThreeGLayout.setVisibility(View.GONE);
            this.mPowerDivider.setVisibility(View.GONE);
            this.mThreeGDivider.setVisibility(View.GONE);
            this.mScreenLockDivider.setVisibility(View.GONE);
            this.mSafetyDivider.setVisibility(View.GONE);
            this.mTextTemplatesDivider.setVisibility(View.GONE);
            this.mBackgroundDataDivider.setVisibility(View.GONE);
            this.mBackgroundDataLayout.setVisibility(View.GONE);
            setConnectionsGroupLayoutSubText(false);
            getActivity().findViewById(R.id.ConnectionsDivider).setVisibility(View.GONE);
        } else if (Utilities.isUltraPowerSavingMode(this.mDeviceId)) {
            setUltraPowerSavingModeLayout();
        }
        // Second pass. The connection type is read fresh and can override whatever the state
        // branch above has just set.
        int connType = getConnectionType(this.mDeviceId);
        Log.d(TAG, "connType :: " + connType);
        if (connType == -1) {
            Log.d(TAG, "not BT connType :: " + connType);
            this.mSafetyAssistanceLayout.setVisibility(View.GONE);
            this.mPowerLayout.setVisibility(View.GONE);
            this.mTextManagementLayout.setVisibility(View.GONE);
            this.mManageApplicationLinear.setVisibility(View.GONE);
            this.mBackupRestoreLayout.setVisibility(View.GONE);
            this.mAutoLayout.setVisibility(View.GONE);
            this.mThreeGLayout.setVisibility(View.GONE);
            this.mPowerDivider.setVisibility(View.GONE);
            this.mThreeGDivider.setVisibility(View.GONE);
            this.mScreenLockDivider.setVisibility(View.GONE);
            this.mSafetyDivider.setVisibility(View.GONE);
            this.mTextTemplatesDivider.setVisibility(View.GONE);
            this.mBackgroundDataDivider.setVisibility(View.GONE);
            this.mBackgroundDataLayout.setVisibility(View.GONE);
            getActivity().findViewById(R.id.ConnectionsDivider).setVisibility(View.GONE);
            setConnectionsGroupLayoutSubText(false);
        } else if (Utilities.isUltraPowerSavingMode(HostManagerUtils.getCurrentDeviceID(getContext()))) {
            setUltraPowerSavingModeLayout();
        } else if (connType == 2) {
            Log.d(TAG, "not BT connType :: " + connType);
            this.mSafetyAssistanceLayout.setVisibility(View.GONE);
            this.mPowerLayout.setVisibility(View.GONE);
            this.mPowerDivider.setVisibility(View.GONE);
            this.mTextManagementLayout.setVisibility(View.GONE);
            this.mManageApplicationLinear.setVisibility(View.GONE);
            this.mBackupRestoreLayout.setVisibility(View.GONE);
            this.mAutoLayout.setVisibility(View.GONE);
            this.mThreeGLayout.setVisibility(View.GONE);
            this.mThreeGDivider.setVisibility(View.GONE);
            this.mScreenLockDivider.setVisibility(View.GONE);
            this.mSafetyDivider.setVisibility(View.GONE);
            this.mTextTemplatesDivider.setVisibility(View.GONE);
            this.AutoUpdateSetting.setVisibility(View.GONE);
            this.AutoUpdateNotificationSetting.setVisibility(View.GONE);
            this.AutoUpdateSettingDivider.setVisibility(View.GONE);
            this.AutoUpdateNotificationSettingDivider.setVisibility(View.GONE);
            this.mBackgroundDataDivider.setVisibility(View.GONE);
            this.mBackgroundDataLayout.setVisibility(View.GONE);
            getActivity().findViewById(R.id.ConnectionsDivider).setVisibility(View.GONE);
            // Type 2 keeps the connections subtext in its connected form, which
            // setConnectionsGroupLayoutSubText renders as remotely connected.
            setConnectionsGroupLayoutSubText(true);
        }
        // On KitKat and later the method ends here. The voicecall check below runs only on earlier
        // releases and needs mDeviceInfo to be set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return;
        }
        // Without voice-call support the screen-lock row and its divider are hidden and
        // isSupportVoiceCall is cleared.
        if (!"true".equalsIgnoreCase(this.mDeviceInfo.getDeviceFeature().get("voicecall"))) {
            this.mAutoLayout.setVisibility(View.GONE);
            this.mScreenLockDivider.setVisibility(View.GONE);
            this.isSupportVoiceCall = false;
            return;
        }
        this.isSupportVoiceCall = true;
    }

    private void setConnectionMenuVisibility() {
        this.mConnectionLayout.setVisibility(View.GONE);
        this.mThreeGLayout.setVisibility(View.GONE);
        this.mThreeGDivider.setVisibility(View.GONE);
        getActivity().findViewById(R.id.ConnectionDivider).setVisibility(View.GONE);
    }

    private void unlockScreen() {
        Log.i(TAG, "unlockScreen()");
        // Turn the screen on, dismiss the keyguard and show over the lock screen
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    /**
     * Refreshes everything that can change while the screen is away: the filtered app list, the
     * safety subtext and its system settings, the autolock switch, the power-key subtext, the
     * mobile-network mode, the row visibility for the current connection type and the update
     * badge. It is called from onResume, after onActivityCreated has bound every view field it
     * uses.
     */
    private void loadSetting() {
        Log.i(TAG, "loadSetting()");
        // mMyAppsSetupList is a list separate from mWappItemsList. It is filtered by
        // getWidgetOnlySupportMyAppList and later read by getApplistString.
        this.mMyAppsSetupList = this.mHostManagerInterface.getMyAppsSetup(this.mDeviceId);
        try {
            this.mMyAppsSetupList = getWidgetOnlySupportMyAppList(this.mMyAppsSetupList);
        } catch (Exception e) {
            Log.d(TAG, String.valueOf(e));
        }
        this.AutoUpdateSetting.setSubTextColor(getResources().getColor(R.color.choosed_subtext_orange));
        String value = this.mHostManagerInterface.getPreference(HostManagerUtils.getCurrentDeviceID(this.mContext), "send_help_pref");
        int i = 0;
        // An empty preference gives 0. Any other text that is not a number makes Integer.valueOf
        // throw NumberFormatException out of loadSetting.
        mSendHelpPrefShared = value.equals("") ? 0 : Integer.valueOf(value).intValue();
        Log.d(TAG, "SendhelpActivity_message sharedprefer on/off : " + mSendHelpPrefShared);
        this.mSafetyAssistanceLayout.setText(R.string.setting_safety_list);
        // The row shows on only when send_help_pref is 1 and at least one emergency contact
        // exists. From Android M on, both system settings must also read 1, and a missing setting
        // counts as 1.
        if (mSendHelpPrefShared == 1) {
            if (HMSettingSafetyAssistance.queryEmergencyContactSize(this.mContext) != 0) {
                Log.d(TAG, "queryEmergencyContactSize :: " + HMSettingSafetyAssistance.queryEmergencyContactSize(this.mContext));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.System.getInt(this.mContext.getContentResolver(), USER_AGREE_TO_USE_LOCATION_SERVICE, 1) != 1 || Settings.System.getInt(getActivity().getContentResolver(), SEND_B_EMERGENCY_MESSAGE, 1) != 1) {
                        this.mSafetyAssistanceLayout.setSubText(R.string.off_text);
                    } else {
                        this.mSafetyAssistanceLayout.setSubText(R.string.on_text);
                    }
                } else if (!android.provider.Settings.System.putInt(this.mContext.getContentResolver(), USER_AGREE_TO_USE_LOCATION_SERVICE, 1) || !android.provider.Settings.System.putInt(getActivity().getContentResolver(), SEND_B_EMERGENCY_MESSAGE, 1)) {
                    this.mSafetyAssistanceLayout.setSubText(R.string.off_text);
                } else {
                    this.mSafetyAssistanceLayout.setSubText(R.string.on_text);
                }
            } else {
                this.mSafetyAssistanceLayout.setSubText(R.string.off_text);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Settings.System.getInt(this.mContext.getContentResolver(), USER_AGREE_TO_USE_LOCATION_SERVICE, 0);
                    Settings.System.getInt(getActivity().getContentResolver(), SEND_B_EMERGENCY_MESSAGE, 0);
                } else {
                    android.provider.Settings.System.putInt(this.mContext.getContentResolver(), USER_AGREE_TO_USE_LOCATION_SERVICE, 0);
                    android.provider.Settings.System.putInt(getActivity().getContentResolver(), SEND_B_EMERGENCY_MESSAGE, 0);
                }
            }
        } else {
            // For any send_help_pref other than 1 the row shows off, and both system settings are
            // written as 0 on either API path.
            this.mSafetyAssistanceLayout.setSubText(R.string.off_text);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Settings.System.putInt(this.mContext.getContentResolver(), USER_AGREE_TO_USE_LOCATION_SERVICE, 0);
                Settings.System.putInt(getActivity().getContentResolver(), SEND_B_EMERGENCY_MESSAGE, 0);
            } else {
                android.provider.Settings.System.putInt(this.mContext.getContentResolver(), USER_AGREE_TO_USE_LOCATION_SERVICE, 0);
                android.provider.Settings.System.putInt(getActivity().getContentResolver(), SEND_B_EMERGENCY_MESSAGE, 0);
            }
        }
        this.mContext = getActivity();
        setConnectionMenuVisibility();
        // The listener is detached while setChecked runs. Syncing the switch to the real lock
        // state would otherwise call onChangeAutolockSwitch and launch the system lock settings.
        this.mAutoLockSwitch.setOnCheckedChangeListener(null);
        this.mAutoLockSwitch.setChecked(isSmartLock().booleanValue());
        this.mAutoLockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                HMSettingActivity.this.onChangeAutolockSwitch();
            }
        });
        try {
            getWappListString(getPowerKeyDoublePressingValue());
            Log.d(TAG, "getWappListString() : " + mAppName);
        } catch (Exception e) {
            Log.e(TAG, "makeWapplistString Exception e = " + e);
        }
        changePowerKeyDoublePressingNameSubText();
        this.mMobileNetwork = this.mHostManagerInterface.getPreferenceWithFilename(this.mDeviceId, "gear_number_pref", "mobile_network_select_pref");
        // An empty mobile-network preference maps to 0 (auto) through i, which is still 0 at this
        // point.
        mMobileNetworkSelected = !TextUtils.isEmpty(this.mMobileNetwork) ? Integer.valueOf(this.mMobileNetwork).intValue() : i;
        Log.d(TAG, "mMobileNetwork " + this.mMobileNetwork + " mMobileNetworkSelected " + mMobileNetworkSelected);
        setMobileNetworkSubText();
        this.mBTAddress = HostManagerUtils.getCurrentDeviceID(getActivity());
        int connectType = HostManagerUtils.getConnectedType(this.mBTAddress);
        Log.d(TAG, "Connect Type = " + connectType);
        // The raw connected type is passed as the state, so type 1 takes the connected branch and
        // other types fall through to the connection-type pass.
        setMenuVisibleState(connectType);
        try {
            getWappListString(getPowerKeyDoublePressingValue());
        } catch (Exception e) {
            e.printStackTrace();
        }
        changePowerKeyDoublePressingNameSubText();
        // The badge on the about-device row follows whether isAvailableFOTA reports an available
        // update.
        this.mAboutGear.showbadge(HostManagerUtils.isAvailableFOTA(this.mContext));
    }

    /**
     * Fetches the interface singleton again and re-registers the handler before loadSetting reads
     * from it. It then reloads the auto-update index and the state of the notification switch.
     */
    public void onResume() {
        Log.i(TAG, "onResume()");
        super.onResume();
        this.mHostManagerInterface = HostManagerInterface.getInstance();
        if (this.mHostManagerInterface != null) {
            this.mHostManagerInterface.setSettingsSetupListener(this.mSettingsHandler);
            this.mHostManagerInterface.setMyAppsSetupListener(this.mSettingsHandler);
            this.mSettingsSetup = this.mHostManagerInterface.getSettingsSetup(this.mDeviceId);
        }
        loadSetting();
        String defValue = HostManagerInterface.getInstance().getPreference(HostManagerUtils.getCurrentDeviceID(getActivity()), GlobalConst.AUTO_UPDATE_CONNECTION_SETTING);
        // Empty text becomes 1, the Wi-Fi or WLAN only option. Text that is not a number makes
        // Integer.valueOf throw.
        this.mAutoUpdateDefaultIndex = TextUtils.isEmpty(defValue) ? 1 : Integer.valueOf(defValue).intValue();
        updateAutoUpdateDescription(this.AutoUpdateSetting, this.mAutoUpdateDefaultIndex);
        updateAutoUpdateNotificationStatus();
    }

    public void onStop() {
        Log.i(TAG, "onStop()");
        super.onStop();
        // Clears the three flags from unlockScreen plus FLAG_KEEP_SCREEN_ON. onPause does
        // the same, so whichever runs first leaves the window in its normal state.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Clears the same four window flags as onStop.
     */
    public void onPause() {
        Log.i(TAG, "onPause()");
        super.onPause();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Unsubscribes from both publishers, detaches the click listeners from the main rows and nulls
     * them, clears the host-manager listeners, dismisses any open dialogs and unregisters the
     * safety receiver. Because mAutoLayout is nulled, a late setMenuVisibleState call returns
     * early.
     */
    public void onDestroy() {
        Log.i(TAG, "onDestroy()");
        this.unKnownSourceDialog = null;
        ConnectionManager.getInstance().unsubscribe(this.mConnectionListener);
        ApplicationUpdateSubscriber.getInstance().unsubscribe(this);
        if (this.mAutoLayout != null) {
            this.mAutoLayout.setOnClickListener(null);
            this.mAutoLayout = null;
        }
        if (this.mSafetyAssistanceLayout != null) {
            this.mSafetyAssistanceLayout.setOnClickListener(null);
            this.mSafetyAssistanceLayout = null;
        }
        if (this.mPowerLayout != null) {
            this.mPowerLayout.setOnClickListener(null);
            this.mPowerLayout = null;
        }
        if (this.mBackupRestoreLayout != null) {
            this.mBackupRestoreLayout.setOnClickListener(null);
            this.mBackupRestoreLayout = null;
        }
        if (this.mDirceShareAccountLayout != null) {
            this.mDirceShareAccountLayout.setOnClickListener(null);
            this.mDirceShareAccountLayout = null;
        }
        if (this.mTextManagementLayout != null) {
            this.mTextManagementLayout.setOnClickListener(null);
            this.mTextManagementLayout = null;
        }
        if (this.mHostManagerInterface != null) {
            this.mHostManagerInterface.setSettingsSetupListener(null);
            this.mHostManagerInterface.setMyAppsSetupListener(null);
        }
        // The handler is dropped only after both listener registrations are cleared, so the
        // interface keeps no reference to it.
        this.mSettingsHandler = null;
        if (this.mDoublePwrKeyDialog != null) {
            if (this.mDoublePwrKeyDialog.isShowing()) {
                this.mDoublePwrKeyDialog.dismiss();
            }
            this.mDoublePwrKeyDialog = null;
        }
        if (this.unKnownSourceDialog != null) {
            if (this.unKnownSourceDialog.isShowing()) {
                this.unKnownSourceDialog.dismiss();
            }
            this.unKnownSourceDialog = null;
        }
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException. It
            // is logged so that the rest of the teardown and super.onDestroy still run.
            getActivity().unregisterReceiver(this.mSafetyBroadcastReceiver);
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "Receiver not registered");
            e.printStackTrace();
        }
        super.onDestroy();
    }

    public void onClickSafetyAssistance() {
        LoggerUtil.insertLog(this.mContext, "G029", "Send SOS messages");
        Navigator.startSecondLvlFragment(this.mContext, HMSettingSendHelpMessage.class);
    }

    public void onClickBackupResoreOpen(View v) {
        LoggerUtil.insertLog(this.mContext, "G029", "Back up and restore");
        // The cloud backup screen is chosen when the wearable reports the cloud-backup feature for
        // mBTAddress, which loadSetting sets. Otherwise the local backup screen opens.
        Class<?> cls = Utilities.isSupportFeatureWearable(this.mBTAddress, GlobalConst.DEVICE_FEATURE_WEARABLE_CLOUDBACKUP_PHS1) ? HMBackupRestoreCloudActivity.class : HMBackupRestoreActivity.class;
        Navigator.startSecondLvlFragment(getActivity(), cls);
    }

    public void onClickDirectShareAccount(View v) {
        Log.d(TAG, "select onClickDirectShareAccount");
        LoggerUtil.insertLog(this.mContext, "G029", "Direct share account");
        // Direct share is handed off by a broadcast, and this screen does not wait for any reply.
        Intent i = new Intent(Constants.RECEIVER_ACTION_DIRECT_SHARE);
        BroadcastHelper.sendBroadcast(this.mContext, i);
    }

    public void onClickAboutSamsungGearLayout(View v) {
        Log.d(TAG, "select onClickAboutSamsungGearLayout");
        Navigator.startSecondLvlFragment(getActivity(), HMAboutSamsungGear.class);
    }

    public void onClickAboucDeviceOpen(View v) {
        LoggerUtil.insertLog(this.mContext, "G029", "About Gear");
        Navigator.startSecondLvlFragment(this.mContext, HMAboutDeviceActivity.class);
    }

    /**
     * Shows a single-choice dialog with auto, always on and always off, with the stored value
     * preselected (empty gives 0). Choosing 1 or 2 stores and sends the mode at once. Choosing 0
     * goes through createMobileNetworkAlertPopup, which may ask for confirmation first.
     */
    public void onClickMobileNetwork(View v) {
        Log.d(TAG, "onClicked onClickMobileNetwork");
        String[] activateList = {getString(R.string.setting_auto), getString(R.string.setting_always_on), getString(R.string.setting_always_off)};
        Log.d(TAG, "mMobileNetworkSelectDialog");
        String mMobileNetworkSelectPref = this.mHostManagerInterface.getPreferenceWithFilename(this.mDeviceId, "gear_number_pref", "mobile_network_select_pref");
        int nSelectPref = TextUtils.isEmpty(mMobileNetworkSelectPref) ? 0 : Integer.valueOf(mMobileNetworkSelectPref).intValue();
        Log.d(TAG, "mMobileNetwork " + mMobileNetworkSelectPref + " mMobileNetworkSelect " + mMobileNetworkSelected);
        Log.d(TAG, "activateList:" + activateList[0] + ", " + activateList[1] + ", " + activateList[2]);
        this.mMobileNetworkSelectDialog = new CustomDialog(getActivity(), 7);
        this.mMobileNetworkSelectDialog.setCanceledOnTouchOutside(false);
        this.mMobileNetworkSelectDialog.setTitleText(R.string.setting_mobile_network);
        this.mMobileNetworkSelectDialog.setCancelHandler(new Handler() {
            public void handleMessage(Message msg) {
                HMSettingActivity.this.mMobileNetworkSelectDialog.dismiss();
            }
        });
        this.mMobileNetworkSelectDialog.setSingleSelectHandler(new Handler() {
            public void handleMessage(Message msg) {
                HMSettingActivity.this.mMobileNetworkSelectDialog.dismiss();
                Log.d(HMSettingActivity.TAG, "onClickMobileNetwork selectedIdx index[" + msg.what + "]");
                if (msg.what == 0) {
                    HMSettingActivity.this.createMobileNetworkAlertPopup();
                } else if (msg.what == 1) {
                    HMSettingActivity.mMobileNetworkSelected = 1;
                    HMSettingActivity.this.sendMobileNetworksetValue(String.valueOf(HMSettingActivity.mMobileNetworkSelected));
                } else if (msg.what == 2) {
                    HMSettingActivity.mMobileNetworkSelected = 2;
                    HMSettingActivity.this.sendMobileNetworksetValue(String.valueOf(HMSettingActivity.mMobileNetworkSelected));
                }
                // Runs after every pick, including 0 before it is confirmed. At that moment the
                // subtext still shows the previous mode until the confirmation updates it.
                HMSettingActivity.this.setMobileNetworkSubText();
                Log.d(HMSettingActivity.TAG, "onClickMobileNetwork mMobileNetworkSelected : [" + HMSettingActivity.mMobileNetworkSelected + "]");
            }
        });
        this.mMobileNetworkSelectDialog.show();
        // The adapter is set after show(), with nSelectPref as the checked item.
        this.mMobileNetworkSelectDialog.setListAdapter(activateList, nSelectPref);
    }

    private void onClickAppVersion(View v) {
        Log.i(TAG, "onClickAppVersion()");
        Navigator.startSecondLvlFragment(this.mContext, HMAboutSamsungGear.class);
    }

    /**
     * Switching to auto either asks the user first or, once the do-not-ask-again box has been
     * ticked, applies the change directly. The flag lives in the private PrefSettings file of this
     * app, not in the per-device host-manager preferences.
     */
    public void createMobileNetworkAlertPopup() {
        Log.i(TAG, "createMobileNetworkAlertPopup()");
        final SharedPreferences mSettings = this.mContext.getSharedPreferences(PREF_SETTING, Context.MODE_PRIVATE);
        if (!mSettings.getBoolean(PREF_ITEM_MOBILE_NETWORK_DIALOG_DO_NOT_AGAIN, false)) {
            final CommonDialog commonDialog = new CommonDialog(this.mContext, 1, 1, 3);
            commonDialog.createDialog();
            commonDialog.setTitle(getString(R.string.setting_mobile_network));
            commonDialog.setMessage(getString(R.string.setting_mobile_network_desc));
            commonDialog.setCheckBoxListener(new View.OnClickListener() {
                public void onClick(View v) {
                    commonDialog.setCheckCB();
                }
            });
            commonDialog.setOkBtnListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // If the box was ticked before OK, the flag is stored, so later auto
                    // selections skip this dialog.
                    if (commonDialog.isCheckedCB()) {
                        SharedPreferences.Editor prefsPrivateEditor = mSettings.edit();
                        prefsPrivateEditor.putBoolean(HMSettingActivity.PREF_ITEM_MOBILE_NETWORK_DIALOG_DO_NOT_AGAIN, true);
                        prefsPrivateEditor.apply();
                    }
                    HMSettingActivity.mMobileNetworkSelected = 0;
                    HMSettingActivity.this.setMobileNetworkSubText();
                    HMSettingActivity.this.sendMobileNetworksetValue(String.valueOf(HMSettingActivity.mMobileNetworkSelected));
                    commonDialog.dismiss();
                }
            });
            commonDialog.setCancelBtnListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Cancelling leaves mMobileNetworkSelected and the stored preference
                    // unchanged.
                    commonDialog.cancel();
                }
            });
            return;
        }
        mMobileNetworkSelected = 0;
        setMobileNetworkSubText();
        sendMobileNetworksetValue(String.valueOf(mMobileNetworkSelected));
    }

    /**
     * The preference is written from the field, while the JSON message carries the parameter.
     * Every caller passes the field's value as a string, so the two agree.
     */
    private void sendMobileNetworksetValue(String isMobile) {
        Log.i(TAG, "sendMobileNetworksetValue() - isMobile: " + isMobile);
        this.mHostManagerInterface.updatePreference(this.mDeviceId, "mobile_network_select_pref", String.valueOf(mMobileNetworkSelected));
        this.mHostManagerInterface.sendJSONDataFromApp(this.mDeviceId, GlobalConst.JSON_MESSAGE_CHANGE_SETTING_MOBILE_NETWORK_FROM_APPSIDE, isMobile);
    }

    /**
     * Values outside 0..2 leave the subtext unchanged.
     */
    public void setMobileNetworkSubText() {
        Log.i(TAG, "setMobileNetworkSubText()");
        if (mMobileNetworkSelected == 0) {
            this.mMobileNetworkLayout.setSubText(R.string.setting_auto);
        } else if (mMobileNetworkSelected == 1) {
            this.mMobileNetworkLayout.setSubText(R.string.setting_always_on);
        } else if (mMobileNetworkSelected == 2) {
            this.mMobileNetworkLayout.setSubText(R.string.setting_always_off);
        }
    }

    public void onTextManagement(View v) {
        Log.d(TAG, "onClicked TextManagement");
        LoggerUtil.insertLog(this.mContext, "G029", "Text templates");
        Navigator.startSecondLvlFragment(this.mContext, HMSettingTextTemplates.class);
    }

    /**
     * Changes nothing itself; it opens the system lock-screen chooser. The switch's new state
     * selects the 'turn-on' or 'turn-off' extra. Above Android N it targets SetNewPasswordActivity
     * with the SET_NEW_PASSWORD action, and otherwise ChooseLockGeneric with ACTION_MAIN.
     */
    public void onChangeAutolockSwitch() {
        ComponentName componentName;
        Intent intent;
        Log.d(TAG, "onChangeAutolockSwitch:isChecked=" + this.mAutoLockSwitch.isChecked());
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            componentName = new ComponentName(PACKAGE_NAME_SETTING, "com.android.settings.password.SetNewPasswordActivity");
            intent = new Intent("android.app.action.SET_NEW_PASSWORD");
        } else {
            componentName = new ComponentName(PACKAGE_NAME_SETTING, "com.android.settings.ChooseLockGeneric");
            intent = new Intent(Intent.ACTION_MAIN);
        }
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(componentName);
        intent.putExtra(this.mAutoLockSwitch.isChecked() ? "turn-on" : "turn-off", true);
        // NEW_TASK is needed to start the settings activity in its own task, and CLEAR_TOP removes
        // activities above an existing instance of it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * A click on the row flips the switch, and the flip reaches onChangeAutolockSwitch through the
     * check listener. The logged value 0 or 1000 records the new state.
     */
    public void onClickAutolock() {
        Log.d(TAG, "onClickAutolock:isChecked=" + this.mAutoLockSwitch.isChecked());
        if (this.mAutoLockSwitch.isChecked()) {
            this.mAutoLockSwitch.setChecked(false);
            LoggerUtil.insertLog(this.mContext, "G010", null, "0");
            return;
        }
        this.mAutoLockSwitch.setChecked(true);
        LoggerUtil.insertLog(this.mContext, "G010", null, "1000");
    }

    private boolean getCurrentConnectStatus() {
        return HostManagerInterface.getInstance().isConnected(this.mDeviceId);
    }

    /**
     * Copies the name, class name and package name of mWappItemsList[no] into the static fields.
     * The first log line indexes mPowerKeyDoublePressing_no outside the try block, so that array
     * must already hold more than no entries. Inside the try, an out-of-range index is caught and
     * the fields keep their old values.
     */
    private void getWappListString(int no) throws Exception {
        Log.d(TAG, "getWappListString getWappListString index = [" + no + "], mPowerKeyDoublePressing_no[" + no + "] = [" + this.mPowerKeyDoublePressing_no[no] + "]");
        try {
            if (this.mWappItemsList != null) {
                Log.d(TAG, "getWappListString : mWappItemsList is not null");
                mAppName = this.mWappItemsList.get(no).getName();
                mClassName = this.mWappItemsList.get(no).getClassName();
                mPackageName = this.mWappItemsList.get(no).getPackageName();
            } else {
                Log.d(TAG, "getWappListString : mWappItemsList null");
            }
            Log.d(TAG, "getWappListString mPowerKeyDoublePressing_no[" + no + "] = " + this.mPowerKeyDoublePressing_no[no]);
            Log.d(TAG, "getWappListString mAppName[" + mAppName + "],\n mClassName[" + mClassName + "]\n mPackageName[" + mPackageName + "]");
        } catch (Exception e) {
            Log.e(TAG, "Exception e = " + e);
        }
    }

    private void changePowerKeyDoublePressingNameSubText() {
        Log.d(TAG, "mPowerLayout::SubText = " + mAppName);
        // An empty name means no target was resolved. An empty power-key value is then sent to the
        // wearable, and the row shows empty text.
        if (TextUtils.isEmpty(mAppName)) {
            Log.d(TAG, "mAppName is Null");
            this.mHostManagerInterface.sendJSONDataFromApp(HostManagerUtils.getCurrentDeviceID(getActivity()), GlobalConst.JSON_MESSAGE_SET_SETTING_POWERKEYDOUBLE_FROM_APPSIDE, "");
            this.mPowerLayout.setSubText(mAppName);
            return;
        }
        this.mPowerLayout.setSubText(mAppName);
    }

    /**
     * Works out which list entry is the current double-press target. It asks the interface to map
     * the stored PD pressing value to a package/class string, falls back to the raw stored value
     * on IO or remote errors, and falls back to the interface's default class name while the value
     * is still null. It then looks up the class part, or a keyword, with getWappListIndex. Any
     * exception, or a value that stays null, returns 0.
     */
    private int getPowerKeyDoublePressingValue() throws Exception {
        try {
            String currentDPValue = null;
            try {
                this.mDeviceId = HostManagerUtils.getCurrentDeviceID(getActivity());
                this.mContext = getActivity();
                this.mHostManagerInterface = HostManagerInterface.getInstance();
                this.mSettingsSetup = this.mHostManagerInterface.getSettingsSetup(this.mDeviceId);
                if (this.mSettingsSetup != null) {
                    currentDPValue = this.mHostManagerInterface.getWappListPackageName(this.mDeviceId, this.mSettingsSetup.getPDPressing());
                }
                Log.d(TAG, "getWappListPackageName return : " + currentDPValue);
            } catch (IOException e) {
                e.printStackTrace();
                if (this.mSettingsSetup != null) {
                    currentDPValue = this.mSettingsSetup.getPDPressing();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                if (this.mSettingsSetup != null) {
                    currentDPValue = this.mSettingsSetup.getPDPressing();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            if (currentDPValue == null) {
                currentDPValue = this.mHostManagerInterface.getDefaultPDgClassName();
                Log.d(TAG, "getWappListPackageName getDefaultPDgClassName return : " + currentDPValue);
            }
            if (currentDPValue != null) {
                // Example: 'pkg.app/pkg.app.Main' splits into package 'pkg.app' and class
                // 'pkg.app.Main'. A single token is compared with the localised and plain keywords
                // instead. If it matches none of them, mClassName keeps its previous value.
                String[] splitClazz = currentDPValue.split(File.separator);
                mPackageName = splitClazz[0];
                if (splitClazz.length > 1) {
                    mClassName = splitClazz[1];
                } else if (this.mContext.getString(R.string.common_none).equals(mPackageName) || "none".equals(mPackageName)) {
                    mClassName = "none";
                } else if (this.mContext.getString(R.string.common_recent_apps).equals(mPackageName) || "recent".equals(mPackageName)) {
                    mClassName = "recent";
                } else if (this.mContext.getString(R.string.common_last_app).equals(mPackageName) || "lastworkout".equals(mPackageName)) {
                    mClassName = "lastworkout";
                }
                Log.d(TAG, "Current DPKEY Value : " + currentDPValue + " mPackageName : " + mPackageName + " mClassName : " + mClassName);
                // The returned index also rebuilds the arrays that getWappListString reads
                // straight after.
                return getWappListIndex(mClassName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Walks backwards, so removing index i does not shift entries still to be visited. For entries
     * [kept, removed, removed], it removes index 2, then index 1, and keeps index 0.
     */
    private void removeWidgetFromDoublePressingList() {
        if (this.mWappItemsList != null) {
            int wappcount = this.mWappItemsList.size();
            Log.d(TAG, String.valueOf(this.mWappItemsList));
            for (int i = wappcount - 1; i >= 0; i--) {
                if (this.mWappItemsList.get(i).getAppType()) {
                    Log.d(TAG, "removeWidgetFromDoublePressingList : " + this.mWappItemsList.get(i).getName());
                    this.mWappItemsList.remove(i);
                }
            }
        }
    }

    /**
     * Returns false for a null list, and true as soon as one entry has push privilege.
     */
    private boolean isPushAppsInstalled() {
        if (this.mWappItemsList != null) {
            for (MyAppsSetup item : this.mWappItemsList) {
                if (item.getPushPrivilege()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Rebuilds the index and name arrays to the list size while it searches, and returns the first
     * position whose class name matches, ignoring case. Example: with none, last app, then apps,
     * the class 'lastworkout' returns 1. With no match it returns mApps. A null list throws at the
     * size log before the try, and the caller turns that into 0.
     */
    private int getWappListIndex(String ClassName) throws Exception {
        Log.d(TAG, "getWappListIndex classname = [" + ClassName + "]");
        Log.d(TAG, "getWappListIndex  : " + this.mWappItemsList.size());
        try {
            this.mPowerKeyDoublePressingItems = new String[this.mWappItemsList.size()];
            this.mPowerKeyDoublePressing_no = new int[this.mWappItemsList.size()];
            int size = this.mWappItemsList.size();
            int i = 0;
            this.mItemIndex = 0;
            for (; i < size; i++) {
                // This overwrites the static mClassName with each entry's class, so after a miss
                // it holds the last entry's class.
                mClassName = this.mWappItemsList.get(i).getClassName();
                this.mPowerKeyDoublePressing_no[i] = i;
                this.mPowerKeyDoublePressingItems[i] = this.mWappItemsList.get(i).getName();
                if (mClassName.equals("com.samsung.bvoice.BVoiceActivity")) {
                    this.mCheckSVoice = this.mItemIndex;
                }
                if (mClassName.equalsIgnoreCase(ClassName)) {
                    Log.d(TAG, "getWappListIndex return " + i);
                    return i;
                }
            }
        } catch (NullPointerException e) {
            Log.e(TAG, "NullPointerException e = " + e);
        }
        Log.d(TAG, "getWappListIndex Cannot find index return Apps " + this.mApps);
        return this.mApps;
    }

    /**
     * True only when the lock screen is secure and its stored quality equals either the factory's
     * smart-unlock quality or KITKAT_SMART_UNLOCK. loadSetting sets the autolock switch from this
     * result.
     */
    private Boolean isSmartLock() {
        Log.i(TAG, "isSmartLock()");
        Boolean smartLock = Boolean.valueOf(false);
        if (LockPatternFactory.get().isSecure(getContext(), UserHandleFactory.get().myId())) {
            int PasswordQuality = LockPatternFactory.get().getKeyguardStoredPasswordQuality(getContext(), UserHandleFactory.get().myId());
            Log.d(TAG, "PasswordQuality :" + PasswordQuality);
            if (PasswordQuality == DevicePolicyManagerFactory.get().PASSWORD_QUALITY_SMARTUNLOCK() || PasswordQuality == KITKAT_SMART_UNLOCK) {
                Log.d(TAG, "lock type = smart unlock!!!!!");
                smartLock = Boolean.valueOf(true);
            }
        }
        Log.d(TAG, "isSmartLock : " + smartLock);
        return smartLock;
    }

    /**
     * Applies the autolock, messaging and safety features that the wearable reports in
     * mHostStatus. When the feature map is null nothing changes, and the rows keep the layout's
     * visibility. Missing keys read as false through Boolean.valueOf.
     */
    private void SupportCapabilityCheck() {
        Log.i(TAG, "SupportCapabilityCheck()");
        HashMap<String, String> deviceFeature = this.mHostStatus != null ? this.mHostStatus.getDeviceFeature() : null;
        if (deviceFeature != null) {
            Boolean isSupportAutolock = Boolean.valueOf(deviceFeature.get("autolock"));
            Log.d(TAG, " mIsSupportAutolock :: " + isSupportAutolock);
            if (isSupportAutolock.booleanValue()) {
                this.mAutoLayout.setVisibility(View.VISIBLE);
                this.mScreenLockDivider.setVisibility(View.VISIBLE);
                AutoLockEnable();
            } else {
                this.mAutoLayout.setVisibility(View.GONE);
                this.mScreenLockDivider.setVisibility(View.GONE);
            }
            Boolean isSupport2 = Boolean.valueOf(deviceFeature.get("messaging"));
            Log.d(TAG, "is support message operation : " + isSupport2);
            showTextInputMethodLayout(isSupport2);
            Boolean isSupportSafetyAssistance = Boolean.valueOf(deviceFeature.get("safetyassistance"));
            if (!isSupportSafetyAssistance.booleanValue()) {
                Log.d(TAG, "SupportCapabilityCheck() mIsSupportSafetyAssistance is false. So SafetyAssistance is disabled.");
                this.mSafetyAssistanceLayout.setVisibility(View.GONE);
                this.mSafetyDivider.setVisibility(View.GONE);
            }
        }
        Log.i(TAG, "SupportCapabilityCheck() ends");
    }

    /**
     * True when the ro.crypto.default.encrypted property is 'true' in any letter case. A missing
     * property defaults to 'false'.
     */
    private boolean getLOSStatus() {
        String encryptionCheck = SystemPropertyFactory.getAndroidSystemProperty().get("ro.crypto.default.encrypted", "false");
        if ("true".equalsIgnoreCase(encryptionCheck)) {
            return true;
        }
        return false;
    }

    /**
     * Maps ro.crypto.state onto DevicePolicyManager's status constants: 'encrypted' gives active,
     * 'unsupported' gives unsupported, and anything else, including the default 'unencrypted',
     * gives inactive.
     */
    private int getEncryptionStatus() {
        Log.i(TAG, "getEncryptionStatus()");
        String status = SystemPropertyFactory.getAndroidSystemProperty().get("ro.crypto.state", "unencrypted");
        if ("encrypted".equalsIgnoreCase(status)) {
            return DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE;
        }
        if ("unsupported".equalsIgnoreCase(status)) {
            return DevicePolicyManager.ENCRYPTION_STATUS_UNSUPPORTED;
        }
        return DevicePolicyManager.ENCRYPTION_STATUS_INACTIVE;
    }

    /**
     * Decides whether the screen-lock row can be used. If supportSdPolicies is missing at runtime
     * (NoClassDefFoundError), the row is disabled and unchecked at once. Otherwise it collects the
     * password quality required by the email policy admins and by the other admin it checks by
     * class name. The row is enabled only when each quality is 0 or the smart-unlock value; unless
     * the default-encrypted property is true, the storage card must also not require encryption,
     * the device must not be encrypted and SD policies must be unsupported.
     */
    private void AutoLockEnable() {
        boolean supportSD;
        Log.i(TAG, "AutoLockEnable()");
        try {
            supportSD = DevicePolicyManagerFactory.get().supportSdPolicies(this.mContext);
        } catch (NoClassDefFoundError e) {
            this.mAutoLayout.setEnabled(false);
            this.mAutoLayout.setSubText(R.string.setting_auto_lock_disable_desc);
            this.mAutoLockSwitch.setChecked(false);
            e.printStackTrace();
            return;
        }
        DevicePolicyManager mDPM = (DevicePolicyManager) this.mContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (mDPM != null) {
            int currentQuality = 0;
            int emailPwdQuality = 0;
            List<ComponentName> DAAList = mDPM.getActiveAdmins();
            if (DAAList != null) {
                try {
                    if (!DAAList.isEmpty()) {
                        // If several matching email admins are active, the last one examined sets
                        // currentQuality.
                        for (ComponentName compName : DAAList) {
                            Log.d(TAG, "Autolock EAS before check admin ClassName : " + compName.getClassName());
                            if ("com.android.email.SecurityPolicy$PolicyAdmin".equals(compName.getClassName()) || "com.samsung.android.email.SecurityPolicy$PolicyAdmin".equals(compName.getClassName()) || "com.samsung.android.email.provider.SecurityPolicy$PolicyAdmin".equals(compName.getClassName())) {
                                Log.d(TAG, "Autolock EAS check admin ClassName : " + compName.getClassName());
                                currentQuality = mDPM.getPasswordQuality(compName);
                                Log.d(TAG, "Autolock getPasswordQuality : " + currentQuality);
                            }
                            if ("com.threelm.dm.DeviceAdminComponent$DeviceAdministrationChangesReceiver".equals(compName.getClassName())) {
                                int threeLmQuality = mDPM.getPasswordQuality(compName);
                                // A 3LM admin is floored at PASSWORD_QUALITY_NUMERIC. Its
                                // presence therefore keeps the row enabled only when that floored
                                // value equals PASSWORD_QUALITY_SMARTUNLOCK.
                                if (threeLmQuality >= DevicePolicyManager.PASSWORD_QUALITY_NUMERIC) {
                                    emailPwdQuality = threeLmQuality;
                                } else {
                                    emailPwdQuality = DevicePolicyManager.PASSWORD_QUALITY_NUMERIC;
                                }
                                Log.d(TAG, "Autolock EAS check admin threelmquality : " + emailPwdQuality);
                            }
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
            Log.d(TAG, "Autolock value _ PASSWORD_QUALITY_SMARTUNLOCK : " + DevicePolicyManagerFactory.get().PASSWORD_QUALITY_SMARTUNLOCK());
            if (getLOSStatus()) {
                // Example: with currentQuality 0 and emailPwdQuality 0, the row is enabled. An
                // email admin requiring any quality other than smart unlock disables the row and
                // unchecks it.
                if ((DevicePolicyManagerFactory.get().PASSWORD_QUALITY_SMARTUNLOCK() == currentQuality || currentQuality == 0) && (DevicePolicyManagerFactory.get().PASSWORD_QUALITY_SMARTUNLOCK() == emailPwdQuality || emailPwdQuality == 0)) {
                    Log.d(TAG, "Autolock Enabled. emailquality  " + currentQuality + "threelmquality  " + emailPwdQuality);
                    this.mAutoLayout.setEnabled(true);
                    this.mAutoLayout.setSubText(R.string.setting_screen_lock_desc);
                } else {
                    Log.d(TAG, "Autolock Disabled. emailquality  " + currentQuality + "threelmquality  " + emailPwdQuality);
                    this.mAutoLayout.setEnabled(false);
                    this.mAutoLayout.setSubText(R.string.setting_auto_lock_disable_desc);
                    this.mAutoLayout.setChecked(false);
                }
            } else if (!DevicePolicyManagerFactory.get().getRequireStorageCardEncryption(mDPM, null) && getEncryptionStatus() != DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE && !supportSD && ((DevicePolicyManagerFactory.get().PASSWORD_QUALITY_SMARTUNLOCK() == currentQuality || currentQuality == 0) && (DevicePolicyManagerFactory.get().PASSWORD_QUALITY_SMARTUNLOCK() == emailPwdQuality || emailPwdQuality == 0))) {
                Log.d(TAG, "Autolock Enabled. emailquality  " + currentQuality + "threelmquality  " + emailPwdQuality);
                this.mAutoLayout.setEnabled(true);
                this.mAutoLayout.setSubText(R.string.setting_screen_lock_desc);
            } else {
                Log.d(TAG, "Autolock Disabled. emailquality  " + currentQuality + "threelmquality  " + emailPwdQuality);
                this.mAutoLayout.setEnabled(false);
                this.mAutoLayout.setSubText(R.string.setting_auto_lock_disable_desc);
                this.mAutoLayout.setChecked(false);
            }
        }
        Log.i(TAG, "AutoLockEnable() ends");
    }

    /**
     * Returns false when the sales-code property matches one of the listed codes, compared
     * case-insensitively, and true for every other value.
     */
    private boolean checkCountryISO() {
        boolean blockSafetyCamera = true;
        Log.i(TAG, "checkCountryISO()");
        String strCountryISO = SystemPropertyFactory.getAndroidSystemProperty().get("ro.csc.sales_code");
        Log.d(TAG, "Sales code = " + strCountryISO);
        if (strCountryISO.equalsIgnoreCase("CHN") || strCountryISO.equalsIgnoreCase("CHM") || strCountryISO.equalsIgnoreCase("CHU") || strCountryISO.equalsIgnoreCase("CTC") || strCountryISO.equalsIgnoreCase("CHC") || strCountryISO.equalsIgnoreCase("DCM") || strCountryISO.equalsIgnoreCase("KDI") || strCountryISO.equalsIgnoreCase("XJP")) {
            blockSafetyCamera = false;
        }
        return blockSafetyCamera;
    }

    /**
     * For each broadcast it receives, stores the 'sendFromB' and 'disable_camera' extras as 1/0
     * system settings and reads them back into nSafety and nSafety_cam. It then forces nSafety_cam
     * to 1 when checkCountryISO returns true. Both extras default to false, so an intent without
     * them writes 0 to both settings.
     */
    private class SafetyBroadcastReceiver extends BroadcastReceiver {
        private SafetyBroadcastReceiver() {
        }

        public void onReceive(Context context, Intent intent) {
            boolean sendFromB = false;
            boolean disableCameraByB = false;
            try {
                String action = intent.getAction();
                Log.d(HMSettingActivity.TAG, "Broadcast onReceive:" + action);
                sendFromB = intent.getBooleanExtra("sendFromB", false);
                disableCameraByB = intent.getBooleanExtra("disable_camera", false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // From M on, the writes go through the host manager's Settings wrapper; on earlier
            // releases they go through android.provider.Settings.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Settings.System.putInt(HMSettingActivity.this.mContext.getContentResolver(), "safety_enable", sendFromB ? 1 : 0);
                Settings.System.putInt(HMSettingActivity.this.mContext.getContentResolver(), "safety_cam_disable", disableCameraByB ? 1 : 0);
                HMSettingActivity.this.nSafety = Settings.System.getInt(HMSettingActivity.this.mContext.getContentResolver(), "safety_enable", 0);
                HMSettingActivity.this.nSafety_cam = Settings.System.getInt(HMSettingActivity.this.mContext.getContentResolver(), "safety_cam_disable", 0);
            } else {
                android.provider.Settings.System.putInt(HMSettingActivity.this.mContext.getContentResolver(), "safety_enable", sendFromB ? 1 : 0);
                android.provider.Settings.System.putInt(HMSettingActivity.this.mContext.getContentResolver(), "safety_cam_disable", disableCameraByB ? 1 : 0);
                HMSettingActivity.this.nSafety = android.provider.Settings.System.getInt(HMSettingActivity.this.mContext.getContentResolver(), "safety_enable", 0);
                HMSettingActivity.this.nSafety_cam = android.provider.Settings.System.getInt(HMSettingActivity.this.mContext.getContentResolver(), "safety_cam_disable", 0);
            }
            if (HMSettingActivity.this.checkCountryISO()) {
                HMSettingActivity.this.nSafety_cam = 1;
            }
            Log.d(HMSettingActivity.TAG, "safety enable = " + HMSettingActivity.this.nSafety);
            Log.d(HMSettingActivity.TAG, "safety cam disable = " + HMSettingActivity.this.nSafety_cam);
        }
    }

    /**
     * Update notifications only refresh the version subtext.
     */
    public void onChanged(boolean status) {
        Log.d(TAG, "onChanged [" + status + "]");
        setVersionName();
    }

    public void showTextInputMethodLayout(Boolean isSupportLocalMessage) {
        if (isSupportLocalMessage.booleanValue()) {
            this.mTextManagementLayout.setVisibility(View.VISIBLE);
            this.mTextTemplatesDivider.setVisibility(View.VISIBLE);
            return;
        }
        this.mTextManagementLayout.setVisibility(View.GONE);
        this.mTextTemplatesDivider.setVisibility(View.GONE);
    }

    /**
     * true shows the four network views and false hides them.
     */
    public void hideNetworkLinearLayout(Boolean isSupportSCS) {
        if (isSupportSCS.booleanValue()) {
            this.mThreeGLayout.setVisibility(View.VISIBLE);
            this.mThreeGDivider.setVisibility(View.VISIBLE);
            this.mNetworkCategory.setVisibility(View.VISIBLE);
            this.mMobileNetworkDivider.setVisibility(View.VISIBLE);
            return;
        }
        this.mThreeGLayout.setVisibility(View.GONE);
        this.mThreeGDivider.setVisibility(View.GONE);
        this.mNetworkCategory.setVisibility(View.GONE);
        this.mMobileNetworkDivider.setVisibility(View.GONE);
    }

    public void showMobileNetworkLayout(boolean isGank) {
        if (isGank) {
            this.mMobileNetworkLayout.setVisibility(View.VISIBLE);
        } else {
            this.mMobileNetworkLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only wires the click; the row's visibility is set elsewhere. Navigator builds the intent for
     * HMWatchApps, and this handler adds the extra 'fagmentExtra' with the value
     * 'SettingAppsOnly'.
     */
    public void enableApplicationsLayout() {
        Log.d(TAG, "enableApplicationsLayout()");
        this.mManageApplicationLinear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LoggerUtil.insertLog(HMSettingActivity.this.mContext, "G029", "Applications");
                Navigator.startSecondLvlFragment(HMSettingActivity.this.mContext, HMWatchApps.class, new Navigator.IntentHandler() {
                    public void addDataToIntent(Intent intent) {
                        intent.putExtra("fagmentExtra", "SettingAppsOnly");
                    }
                });
            }
        });
    }

    /**
     * Removes any action-bar buttons already present and sets the settings title.
     */
    protected void customizeActionBar() {
        this.mActionBarHelper.removeAllActionBarButtons();
        this.mActionBarHelper.setActionBarTitle(R.string.plugin_menu_settings);
    }

    /**
     * For installs from the store, the row shows both package versions joined by '_'; for example,
     * host 2.1 and plugin 3.0 give '2.1_3.0'. For other installs it only says whether
     * ApplicationUpdateSubscriber reports an update.
     */
    public void setVersionName() {
        String gearManagerVersion;
        if (CommonUtils.isInstallFromPlaystore(this.mContext)) {
            gearManagerVersion = Utilities.getpackageVersionName(this.mContext, HostManagerApplication.getTuhmPackageName()) + "_" + Utilities.getpackageVersionName(this.mContext, this.mContext.getPackageName());
        } else if (ApplicationUpdateSubscriber.getInstance().isExistGMUpdate()) {
            gearManagerVersion = this.mContext.getString(R.string.update_the_latest_version);
        } else {
            gearManagerVersion = this.mContext.getString(R.string.latest_version);
        }
        this.mVersionLayout.setSubText(gearManagerVersion);
    }

    private void Logging() {
        SettingDoubleTextItem mLoggingSettingsEmail = (SettingDoubleTextItem) getActivity().findViewById(R.id.LoggingSettingsEmail);
        View mLoggingEmailSettingDivider = getActivity().findViewById(R.id.LoggingEmailSettingDivider);
        // The logging email row and its divider are shown only when CommonUtils.isSamsungDevice
        // returns false. A click sends an empty logging message to the current device.
        mLoggingSettingsEmail.setVisibility(CommonUtils.isSamsungDevice() ? View.GONE : View.VISIBLE);
        mLoggingEmailSettingDivider.setVisibility(CommonUtils.isSamsungDevice() ? View.GONE : View.VISIBLE);
        mLoggingSettingsEmail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                HMSettingActivity.this.mHostManagerInterface.sendJSONDataFromApp(HostManagerUtils.getCurrentDeviceID(HMSettingActivity.this.getActivity()), GlobalConst.JSON_MESSAGE_EMAIL_LOGGING_SETTING, "");
            }
        });
    }

    /**
     * Reduced layout for ultra power saving. It hides the wearable rows and their dividers but
     * leaves the background-data rows as they are. The connections subtext follows the live
     * connection state.
     */
    private void setUltraPowerSavingModeLayout() {
        this.AutoUpdateSetting.setVisibility(View.GONE);
        this.AutoUpdateNotificationSetting.setVisibility(View.GONE);
        this.AutoUpdateSettingDivider.setVisibility(View.GONE);
        this.AutoUpdateNotificationSettingDivider.setVisibility(View.GONE);
        this.mSafetyAssistanceLayout.setVisibility(View.GONE);
        this.mPowerLayout.setVisibility(View.GONE);
        this.mTextManagementLayout.setVisibility(View.GONE);
        this.mManageApplicationLinear.setVisibility(View.GONE);
        this.mBackupRestoreLayout.setVisibility(View.GONE);
        this.mAutoLayout.setVisibility(View.GONE);
        this.mThreeGLayout.setVisibility(View.GONE);
        this.mPowerDivider.setVisibility(View.GONE);
        this.mThreeGDivider.setVisibility(View.GONE);
        this.mScreenLockDivider.setVisibility(View.GONE);
        this.mSafetyDivider.setVisibility(View.GONE);
        this.mTextTemplatesDivider.setVisibility(View.GONE);
        getActivity().findViewById(R.id.ConnectionsDivider).setVisibility(View.GONE);
        setConnectionsGroupLayoutSubText(getCurrentConnectStatus());
    }

    /**
     * Checks the permission for the calling process or this one; 0 is PERMISSION_GRANTED. When the
     * permission is missing, a rationale dialog comes first if the platform asks for one;
     * otherwise the request goes out directly, and onRequestPermissionsResult continues the flow.
     */
    public void checkForWriteContactsPermission() {
        Log.d(TAG, "inside checkForWriteContactsPermission()");
        if (this.mContext.checkCallingOrSelfPermission("android.permission.WRITE_CONTACTS") == 0) {
            onClickSafetyAssistance();
            return;
        }
        Log.d(TAG, "android.Manifest.permission.WRITE_CONTACTS not granted.Lets request");
        if (shouldShowRequestPermissionRationale("android.permission.WRITE_CONTACTS")) {
            showAlertDialog(GlobalConst.STATUS_REQUEST_PERMISSION_WRITE_CONTACTS);
        } else {
            requestPermissions(new String[]{"android.permission.WRITE_CONTACTS"}, GlobalConst.STATUS_REQUEST_PERMISSION_WRITE_CONTACTS);
        }
    }

    /**
     * OK dismisses the dialog and repeats the permission request; cancel only dismisses it. For
     * any status other than the contacts code, the message stays null and no OK listener is set.
     */
    private void showAlertDialog(final int status) {
        Log.d(TAG, "showAlertDialog() status:" + status);
        final CommonDialog commonDialog = new CommonDialog(this.mContext, 1, 0, 3);
        commonDialog.createDialog();
        commonDialog.setTitle("Permission");
        commonDialog.setCancelable(false);
        String message = null;
        if (status == GlobalConst.STATUS_REQUEST_PERMISSION_WRITE_CONTACTS) {
            message = "Need Contacts permission.";
        }
        commonDialog.setMessage(message);
        if (status == GlobalConst.STATUS_REQUEST_PERMISSION_WRITE_CONTACTS) {
            commonDialog.setOkBtnListener(new View.OnClickListener() {
                public void onClick(View v) {
                    commonDialog.dismiss();
                    HMSettingActivity.this.requestPermissions(new String[]{"android.permission.WRITE_CONTACTS"}, GlobalConst.STATUS_REQUEST_PERMISSION_WRITE_CONTACTS);
                }
            });
        }
        commonDialog.setCancelBtnListener(new View.OnClickListener() {
            public void onClick(View v) {
                commonDialog.dismiss();
                if (HMSettingActivity.this.mContext != null) {
                    Log.d(HMSettingActivity.TAG, "Clicked cancel on exception dialog");
                }
            }
        });
    }

    /**
     * Builds the three labels in index order 0 off, 1 Wi-Fi or WLAN only, 2 always, which matches
     * the positions the item click listener stores.
     */
    private void createAutoUpdateOptinsPopUp() {
        this.mAutoUpdateOptins = new String[3];
        List<String> mAutoUpdateOptinsList = new ArrayList<>();
        mAutoUpdateOptinsList.add(getString(R.string.settings_autoupdate_turn_off));
        mAutoUpdateOptinsList.add(getString(HostManagerUtils.isChinaModel(this.mContext) ? R.string.settings_autoupdate_wlan_only : R.string.settings_autoupdate_wifi_only));
        mAutoUpdateOptinsList.add(getString(R.string.settings_autoupdate_always));
        mAutoUpdateOptinsList.toArray(this.mAutoUpdateOptins);
        this.mAutoUpdateOptionsPopUpWindow = autoUpateOptionsPopUpWindow();
    }

    /**
     * Scales by the horizontal density over the 160 dpi baseline. For example, at 480 xdpi, 14 dp
     * gives round(14 × 3) = 42 px. xdpi is the physical density, so the result can differ slightly
     * from the density bucket.
     */
    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
        return Math.round(((float) dp) * (displayMetrics.xdpi / 160.0f));
    }

    private void updateAutoUpdateDescription(SettingDoubleTextItem item, int newIndex) {
        // Index 0 and index 1 map to their own labels, and any other value, 2 included, shows
        // always. The notification switch is disabled only for index 2.
        item.setSubText(newIndex == 0 ? R.string.settings_autoupdate_turn_off : newIndex == 1 ? HostManagerUtils.isChinaModel(this.mContext) ? R.string.settings_autoupdate_wlan_only : R.string.settings_autoupdate_wifi_only : R.string.settings_autoupdate_always);
        this.AutoUpdateNotificationSetting.setEnabled(newIndex != 2);
    }

    private void updateAutoUpdateNotificationStatus() {
        String preference = HostManagerInterface.getInstance().getPreference(HostManagerUtils.getCurrentDeviceID(getActivity()), "AutoUpdateNotificationSetting");
        Log.d(TAG, "updateAutoUpdateNotificationStatus [" + preference + "]");
        // An empty preference reads as 0. The switch is checked when the stored value is 0, so 0
        // means notifications on and 1 means off.
        int status = TextUtils.isEmpty(preference) ? 0 : Integer.valueOf(preference).intValue();
        this.AutoUpdateNotificationSetting.setChecked(status == 0);
    }

    /**
     * The popup is focusable and closes on a touch outside it. Its width is the widest measured
     * row plus half the background's minimum width.
     */
    private PopupWindow autoUpateOptionsPopUpWindow() {
        Log.d(TAG, "autoUpateOptionsPopUpWindow");
        PopupWindow popupWindow = new PopupWindow(getActivity());
        ListView listView = new ListView(getActivity());
        ArrayAdapter<String> adapter = autoUpdateOptionsAdapter(this.mAutoUpdateOptins);
        listView.setAdapter(adapter);
        listView.setDivider(null);
        listView.setOnItemClickListener(new AutoUpafteOptionsOnItemClickListener());
        int width = getWidestView(getActivity(), adapter);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        Drawable background = getActivity().getResources().getDrawable(R.drawable.winset_menu_popup_panel);
        popupWindow.setBackgroundDrawable(background);
        popupWindow.setWidth(background.getMinimumWidth() / 2 + width);
        popupWindow.setContentView(listView);
        return popupWindow;
    }

    private ArrayAdapter<String> autoUpdateOptionsAdapter(String[] connectionOptions) {
        // Each row is inflated fresh and convertView is ignored, so the views passed in by
        // getWidestView are never reused.
        return new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, connectionOptions) {
            public View getView(int position, View convertView, ViewGroup parent) {
                Log.d(HMSettingActivity.TAG, "getView position:" + position);
                Log.d(HMSettingActivity.TAG, "getView mAutoUpdateDefaultIndex:" + HMSettingActivity.this.mAutoUpdateDefaultIndex);
                View textDoublePopupMenuItem = LayoutInflater.from(HMSettingActivity.this.getActivity()).inflate(R.layout.popup_menu_item, null);
                TextView title = (TextView) textDoublePopupMenuItem.findViewById(R.id.title);
                TextView subtitle = (TextView) textDoublePopupMenuItem.findViewById(R.id.sub_title);
                title.setText(getItem(position));
                // The stored option is drawn in orange and the rest in opaque black.
                if (position == HMSettingActivity.this.mAutoUpdateDefaultIndex) {
                    title.setTextColor(Color.parseColor("#e09721"));
                } else {
                    title.setTextColor(Color.BLACK);
                }
                // Only the 'always' option has a subtitle, so its 40-pixel padding is split
                // between the title's top and the subtitle's bottom.
                if (position == 2) {
                    subtitle.setText(R.string.settings_autoupdate_always_subtitle);
                    subtitle.setVisibility(View.VISIBLE);
                    title.setPadding(40, 40, 40, 0);
                    subtitle.setPadding(40, 0, 40, 40);
                } else {
                    title.setPadding(40, 40, 40, 40);
                }
                return textDoublePopupMenuItem;
            }
        };
    }

    /**
     * Measures each row unconstrained (a measure spec of 0 is UNSPECIFIED) and returns the largest
     * width in pixels. An empty adapter returns 0.
     */
    private int getWidestView(Context context, ArrayAdapter<String> adapter) {
        int maxWidth = 0;
        View view = null;
        FrameLayout mMeasureFrame = new FrameLayout(context);
        for (int i = 0; i < adapter.getCount(); i++) {
            view = adapter.getView(i, view, mMeasureFrame);
            view.measure(0, 0);
            int width = view.getMeasuredWidth();
            if (width > maxWidth) {
                maxWidth = width;
            }
        }
        return maxWidth;
    }

    /**
     * Flips the switch by hand and stores the new value with the inverted encoding. Turning it off
     * stores and sends 1; turning it on stores and sends 0.
     */
    private void onClickAutoUpdateNotificationSetting(View v) {
        Log.d(TAG, "onClickAutoUpdateNotificationSetting()");
        String sendValue;
        if (this.AutoUpdateNotificationSetting.isChecked()) {
            sendValue = String.valueOf(1);
            this.AutoUpdateNotificationSetting.setChecked(false);
        } else {
            sendValue = String.valueOf(0);
            this.AutoUpdateNotificationSetting.setChecked(true);
        }
        HostManagerInterface.getInstance().updatePreference(HostManagerUtils.getCurrentDeviceID(getActivity()), "AutoUpdateNotificationSetting", sendValue);
        this.mHostManagerInterface.sendJSONDataFromApp(this.mDeviceId, GlobalConst.JSON_MESSAGE_SETTING_AUTO_UPDATE_NOTIFICATION_SETTING, sendValue);
    }

    /**
     * Handles a pick in the auto-update popup. It stores the position, updates the row, tells the
     * wearable, closes the popup, and reads the stored value back into mAutoUpdateDefaultIndex so
     * the next popup highlights it.
     */
    private class AutoUpafteOptionsOnItemClickListener implements AdapterView.OnItemClickListener {
        String TAG = "DogsDropdownOnItemClickListener.java";

        private AutoUpafteOptionsOnItemClickListener() {
        }

        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Log.d(this.TAG, "AutoUpafteOptionsOnItemClickListener onItemClick newIndex:" + position);
            HostManagerInterface.getInstance().updatePreference(HostManagerUtils.getCurrentDeviceID(HMSettingActivity.this.getActivity()), GlobalConst.AUTO_UPDATE_CONNECTION_SETTING, String.valueOf(position));
            HMSettingActivity.this.updateAutoUpdateDescription(HMSettingActivity.this.AutoUpdateSetting, position);
            HMSettingActivity.this.mHostManagerInterface.sendJSONDataFromApp(HMSettingActivity.this.mDeviceId, GlobalConst.JSON_MESSAGE_SETTING_AUTO_UPDATE, String.valueOf(position));
            HMSettingActivity.this.mAutoUpdateOptionsPopUpWindow.dismiss();
            String defValue = HostManagerInterface.getInstance().getPreference(HostManagerUtils.getCurrentDeviceID(HMSettingActivity.this.getActivity()), GlobalConst.AUTO_UPDATE_CONNECTION_SETTING);
            HMSettingActivity.this.mAutoUpdateDefaultIndex = TextUtils.isEmpty(defValue) ? 1 : Integer.valueOf(defValue).intValue();
        }
    }

    /**
     * Only the contacts request code is handled. A granted first result opens safety assistance,
     * while an empty or denied result shows a toast.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == GlobalConst.STATUS_REQUEST_PERMISSION_WRITE_CONTACTS) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "onRequestPermissionsResult() STATUS_REQUEST_PERMISSION_WRITE_CONTACTS: granded");
                onClickSafetyAssistance();
                return;
            }
            Toast.makeText(this.mContext, "Permission denied", Toast.LENGTH_LONG).show();
            Log.d(TAG, "onRequestPermissionsResult() STATUS_REQUEST_PERMISSION_WRITE_CONTACTS: denied");
        }
    }

    private int getConnectionType(String deviceId) {
        return HostManagerUtils.getConnectedType(deviceId);
    }

    /**
     * Starts from the disconnected text. When connected, type 1 uses tv_bt_or_scs_text, type 2
     * uses the remotely connected string, and any other type keeps the disconnected text.
     */
    private void setConnectionsGroupLayoutSubText(boolean isConnected) {
        Resources resources = getActivity().getResources();
        String subText = resources.getString(R.string.settings_sbody_disconnected);
        if (isConnected) {
            int connType = getConnectionType(this.mDeviceId);
            if (connType != 1) {
                if (connType == 2) {
                    subText = resources.getString(R.string.settings_sbody_remotely_connected);
                }
            } else {
                subText = resources.getString(R.string.tv_bt_or_scs_text);
            }
        }
        this.mConnectionsGroupLayout.setSubText(subText);
    }

    /**
     * Returns the entries that have a settings file, leaving out a null name, the text 'null' and
     * two named files. Entries whose getAppType is false are kept. An entry whose getAppType is
     * true is kept only when no entry with false shares its package name. Example: [A false, A
     * true, B true] keeps A false and B true. Null entries are skipped.
     */
    private ArrayList<MyAppsSetup> getWidgetOnlySupportMyAppList(ArrayList<MyAppsSetup> myAppSetupList) {
        Log.i(TAG, "getWidgetOnlySupportMyAppList()");
        ArrayList<MyAppsSetup> myAppList = new ArrayList<>();
        for (MyAppsSetup myApp : myAppSetupList) {
            if (myApp != null) {
                Log.d(TAG, "getWidgetOnlySupportMyAppList :: myApp != null");
                if (myApp.getSettingFileName() == null || myApp.getSettingFileName().equals("null") || myApp.getSettingFileName().equals("com.samsung.w-music-player_settings.xml") || myApp.getSettingFileName().equals("com.samsung.w-gallery_settings.xml")) {
                    Log.d(TAG, "getWidgetOnlySupportMyAppList :: myApp.getSettingFileName() == null");
                } else if (myApp.getAppType()) {
                    Log.d(TAG, "getWidgetOnlySupportMyAppList :: myApp.getAppType() == true");
                    String myAppPackageName = myApp.getPackageName();
                    int i = 0;
                    // The entry is added only when the scan reaches the last element without a
                    // matching package, which is what i == size checks.
                    for (MyAppsSetup tmpMyApp : myAppSetupList) {
                        i++;
                        if (tmpMyApp != null && !tmpMyApp.getAppType()) {
                            if (tmpMyApp.getPackageName() != null && tmpMyApp.getPackageName().equals(myAppPackageName)) {
                                break;
                            } else if (i == myAppSetupList.size()) {
                                myAppList.add(myApp);
                            }
                        } else if (i == myAppSetupList.size()) {
                            myAppList.add(myApp);
                        }
                    }
                } else {
                    Log.d(TAG, "getWidgetOnlySupportMyAppList :: myApp.getAppType() != true");
                    myAppList.add(myApp);
                }
            }
        }
        return myAppList;
    }

    /**
     * Sorts mMyAppsSetupList in place, alphabetically, and joins the names with ', ', trimming the
     * final separator; for example, names B and A give 'A, B'. A null or empty list gives an empty
     * string.
     */
    private String getApplistString() {
        String prepareAppListStr = "";
        if (this.mMyAppsSetupList != null) {
            int count = this.mMyAppsSetupList.size();
            Log.d(TAG, "saveAppsIcons() mWappItemsList count = " + count);
            Collections.sort(this.mMyAppsSetupList, HostManagerUtils.sortMyAppsSetupListIntoAlphabetComparator);
            for (int appsCount = 0; appsCount < count; appsCount++) {
                prepareAppListStr = prepareAppListStr + this.mMyAppsSetupList.get(appsCount).getName() + ", ";
            }
        }
        if (prepareAppListStr.length() > 0) {
            return prepareAppListStr.substring(0, prepareAppListStr.length() - 2);
        }
        return prepareAppListStr;
    }

    /**
     * Handles two message types. One starts the account sign-in intent with
     * REQUEST_CODE_SA_SIGNIN; the other opens SAWebViewActivity in GET_TOKEN_ALL mode with request
     * code 1998. Any other message is ignored.
     */
    public class launchSamsungAccountSignalHandler extends Handler {
        public launchSamsungAccountSignalHandler() {
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GlobalConst.SCS_LAUNCH_SAMSUNG_ACCOUNT:
                    Log.d(HMSettingActivity.TAG, "SCS::Handler::trigger launch SA");
                    HMSettingActivity.this.startActivityForResult(HostManagerUtils.getSamsungAccountIntent(), HMSettingActivity.REQUEST_CODE_SA_SIGNIN);
                    break;
                case GlobalConst.SCS_LAUNCH_SAMSUNG_ACCOUNT_WEBVIEW:
                    Log.d(HMSettingActivity.TAG, "SCS::Handler::trigger launch SAWebView");
                    // ANDROID_ID is read here only to log it.
                    String deviceUID = android.provider.Settings.Secure.getString(HMSettingActivity.this.mContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
                    Log.d(HMSettingActivity.TAG, "SCS::Redirect to SCS for other devices...uid : " + deviceUID);
                    Intent intent = new Intent(HMSettingActivity.this.mContext, SAWebViewActivity.class);
                    intent.putExtra("requestMode", SARequestAppInfo.REQUEST_MODE.GET_TOKEN_ALL);
                    HMSettingActivity.this.startActivityForResult(intent, 1998);
                    break;
            }
        }
    }
}
