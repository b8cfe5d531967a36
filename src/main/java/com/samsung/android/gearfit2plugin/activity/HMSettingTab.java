package com.samsung.android.gearfit2plugin.activity;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.backuprestore.RestoreCommonDialog;
import com.samsung.android.gearfit2plugin.activity.clocks.ClockFragment;
import com.samsung.android.gearfit2plugin.activity.clocks.ClockUtils;
import com.samsung.android.gearfit2plugin.activity.connection.ConnectionsGroupActivity;
import com.samsung.android.gearfit2plugin.activity.findwearable.HMFindMyWearableActivity;
import com.samsung.android.gearfit2plugin.activity.notification.NotificationListActivity;
import com.samsung.android.gearfit2plugin.activity.setting.HMAboutDeviceActivity;
import com.samsung.android.gearfit2plugin.activity.setting.HMAboutSamsungGear;
import com.samsung.android.gearfit2plugin.activity.setting.HMSettingSendHelpMessage_Solis;
import com.samsung.android.gearfit2plugin.activity.setting.HMSettingTextTemplates;
import com.samsung.android.gearfit2plugin.activity.setting.items.SettingDoubleTextItemWithNoRipple;
import com.samsung.android.gearfit2plugin.activity.setting.items.SettingDoubleTextWithSwitchItemNoRipple;
import com.samsung.android.gearfit2plugin.activity.setting.items.SettingSingleTextItem;
import com.samsung.android.gearfit2plugin.activity.setting.items.SettingSingleTextWithBadgeItem;
import com.samsung.android.gearfit2plugin.activity.tips.setting.TipsSetting;
import com.samsung.android.gearfit2plugin.activity.watchapps.HMWatchApps;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearfit2plugin.commonui.CommonDialog;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.gearfit2plugin.pm.GalaxyApps;
import com.samsung.android.gearfit2plugin.pm.apprating.AppRatingSettings;
import com.samsung.android.gearfit2plugin.pm.appupdatecheck.UpdateCheckListener;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.gearfit2plugin.util.LoggerUtil;
import com.samsung.android.gearfit2plugin.util.SALogUtil;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.uhm.framework.BaseHostManagerInterface;
import com.samsung.android.uhm.framework.appregistry.data.DeviceRegistryData;
import com.samsung.android.uhm.framework.ui.base.RetainBaseFragment;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

/**
 * A fragment {@link SettingTab.View}.
 */
public class HMSettingTab extends RetainBaseFragment implements SettingTab.View {
    private final static String TAG = "HMSettingTab";
    /**
     * Compared with the stored keyguard password quality in isSmartLock, as a second accepted
     * value next to the factory-provided PASSWORD_QUALITY_SMARTUNLOCK().
     */
    private static final int KITKAT_SMART_UNLOCK = 37120;
    public static final String PACKAGE_NAME_SETTING = "com.android.settings";
    /**
     * turnLocationOnOffForSamsungDevice compares against this string: this value selects high
     * accuracy (or GPS enabled before KitKat), and any other string turns location off.
     */
    private static final String LOCATION_ON = "on";
    /**
     * Passed to startActivityForResult when the location settings screen is opened;
     * onActivityResult ignores every other request code.
     */
    public static final int LOCATION_SETTINGS_REQUEST_CODE = 2231;
    /**
     * Bit flags. getCurrentState always returns exactly one of DISCONNECTED, BT, UPS or SCS, while
     * a row's availability mask may OR several together, so a row is enabled when the two share a
     * bit; NONE shares no bit with any state.
     */
    public static final int MENU_AVAILABLE_NONE = 0x00;
    public static final int MENU_AVAILABLE_DISCONNECTED = 0x01;
    public static final int MENU_AVAILABLE_BT = 0x02;
    public static final int MENU_AVAILABLE_UPS = 0x04;
    public static final int MENU_AVAILABLE_SCS = 0x08;
    /**
     * 0x0A is BT | SCS; it excludes UPS and DISCONNECTED.
     */
    public static final int MENU_AVAILABLE_ALL_CONNECTED_EXCEPT_UPS = 0x0A;
    /**
     * 0x0E is BT | UPS | SCS; it excludes DISCONNECTED. For example, state UPS (0x04) gives 0x0E &
     * 0x04 = 0x04, so the row is enabled.
     */
    public static final int MENU_AVAILABLE_ALL_CONNECTED = 0x0E;
    private RestoreCommonDialog mWatchfaceCommonDialog;
    /**
     * Starts false and is set to true by the first onWFProgressUpdate; no shown code sets it back.
     * It decides whether prepareWFDialog builds an indeterminate "please wait" dialog or a
     * watch-face loading dialog.
     */
    private boolean mIndeterminateProgessState = false;
    /**
     * Static, so every instance of this fragment shares it. The delayed runnable in
     * startWaitingProgress and closeWaitingProgress each dismiss and clear it; whichever runs
     * second finds null and does nothing.
     */
    private static CommonDialog mWaitingProgressDialog;
    /**
     * Built by showFMGLegalDialog only when no dialog exists or the current one is not showing;
     * showDisconnectedStatus dismisses it when the device drops.
     */
    private CommonDialog mFMGLegalNoticeDialog;

    private RelativeLayout mWatchfacesMenu;
    private RelativeLayout mNotificationsMenu;
    private RelativeLayout mMyAppsMenu;
    private RelativeLayout mSendMusicMenu;
    private RelativeLayout mSafetyMenu;
    private RelativeLayout mFindMyGearMenu;
    private RelativeLayout mGearConnectionMenu;
    private RelativeLayout mQuickMessageMenu;
    private RelativeLayout mAutoLockMenu;
    private RelativeLayout mSocialNetworkMenu;
    private RelativeLayout mSHealthMenu;
    private RelativeLayout mSamsungGalaxyAppsMenu;
    /**
     * Badge container and count text next to the apps row; refreshAdapter toggles the container's
     * visibility and the text's click listener.
     */
    private RelativeLayout mSamsungGalaxyAppsMenu_Badge;
    private TextView mSamsungGalaxyAppsMenu_Badge_Text;
    private RelativeLayout mAboutGearMenu;
    /**
     * onResume sets the badge from HostManagerUtils.isAvailableFOTA.
     */
    private SettingSingleTextWithBadgeItem mAboutGearBadge;
    private RelativeLayout mAboutSamsungGearAppMenu;
    private SettingSingleTextItem mVersionMenu;
    /**
     * Looked up from the activity in onStart; showConnectedStatus, showConnectedUPSStatus and
     * showDisconnectedStatus all call showIndicator on it, so they depend on onStart having run.
     */
    CustomScrollView scrollView;
    /**
     * Registered with the host manager as the main-page listener in onResume and removed in
     * onDestroy; it reaches the fragment through a WeakReference.
     */
    private final AppInfoChangedHandler mAppInfoChangedHandler = new AppInfoChangedHandler(HMSettingTab.this);
    private HostManagerInterface mHostManagerInterface = null;
    private SettingTab.Presenter mPresenter;
    /**
     * Taken from child index 1 of the auto-lock row; every programmatic setChecked is done with
     * the listener detached so that syncing the state does not launch the lock settings screen.
     */
    private Switch mAutoLockSwitch = null;
    /**
     * Reattached by SupportCapabilityCheck after it has synced the switch; onResume attaches a
     * separate anonymous listener that does the same thing.
     */
    private final CompoundButton.OnCheckedChangeListener mAutoLockCheckedListener =
            new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            onChangeAutolockSwitch();
        }
    };
    /**
     * Subtext of the gear-connection row, rewritten by setConnectionsGroupLayoutSubText on each
     * status change.
     */
    private SettingDoubleTextItemWithNoRipple mConnectionsMenu;
    /**
     * The auto-lock row; AutoLockEnable sets its enabled state, subtext and checked state from the
     * device policy.
     */
    private SettingDoubleTextWithSwitchItemNoRipple mAutoLayout;
    /**
     * Read once in onViewCreated and used by SupportCapabilityCheck and
     * setConnectionsGroupLayoutSubText; other methods ask HostManagerUtils for the current device
     * ID each time.
     */
    private String mDeviceId = null;

    /**
     * Fired through HMTabsSubscriber while subscribed (onCreateView to onDestroy). Every connected
     * state goes to showConnectedStatus, which recomputes the BT, UPS or SCS state itself for each
     * row.
     */
    private final ITabs.IConnectTabListener mConnectedTabListener = new ITabs.IConnectTabListener() {
        @Override
        public void action(int tabId) {
            Log.d(TAG, "mConnectedTabListener :: action tabId [" + tabId + "]");
            final String deviceId = HostManagerUtils.getCurrentDeviceID(getContext());
            boolean connectionStatus = HostManagerInterface.getInstance().isConnected(deviceId);
            Log.d(TAG, "isConnected: " + connectionStatus);
            if (connectionStatus) {
                showConnectedStatus();
            } else {
                showDisconnectedStatus();
            }
        }
    };

    /**
     * Plain factory; no arguments or state are passed in.
     */
    public static HMSettingTab newInstance() {
        return new HMSettingTab();
    }

    @Override
    public void setPresenter(SettingTab.Presenter presenter) {
        if (presenter == null) {
            Log.e(TAG, "presenter is null");
            return;
        }
        mPresenter = presenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView starts");
        // Both registrations are paired with removals in onDestroy, so they cover the whole
        // fragment lifetime, not only the visible period.
        TipsSetting.setUpdateCheckListener(listener);
        HMTabsSubscriber.getInstance().subscribe(mConnectedTabListener);
        Log.d(TAG, "onCreateView ends");
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated starts");
        super.onViewCreated(view, savedInstanceState);

        // Must be read before SupportCapabilityCheck, which the host-manager connect callback and
        // onResume call with this ID.
        mDeviceId = HostManagerUtils.getCurrentDeviceID(getActivity());
        mWatchfacesMenu = (RelativeLayout) view.findViewById(R.id.menu_homescreen);
        mNotificationsMenu = (RelativeLayout) view
                .findViewById(R.id.menu_notifications);
        mMyAppsMenu = (RelativeLayout) view.findViewById(R.id.menu_myapps_layout);

        mSendMusicMenu = (RelativeLayout) view.findViewById(R.id.menu_sendfiles);
        mSafetyMenu = (RelativeLayout) view.findViewById(R.id.menu_safety);
        mFindMyGearMenu = (RelativeLayout) view.findViewById(R.id.menu_findmygear);
        mGearConnectionMenu = (RelativeLayout) view.findViewById(R.id.menu_gearconnection);
        mConnectionsMenu = (SettingDoubleTextItemWithNoRipple) mGearConnectionMenu
                .findViewById(R.id.Menu_Name);
        mQuickMessageMenu = (RelativeLayout) view.findViewById(R.id.menu_quickmessages);
        mAutoLockMenu = (RelativeLayout) view.findViewById(R.id.menu_autolock);
        // The switch is assumed to be the second child of this item view; a different child order
        // would break the cast.
        mAutoLayout = (SettingDoubleTextWithSwitchItemNoRipple) mAutoLockMenu.findViewById(R.id.Menu_Name);
        mAutoLockSwitch = (Switch) mAutoLayout.getChildAt(1);
        mSocialNetworkMenu = (RelativeLayout) view.findViewById(R.id.menu_socialnetwork);
        // Fills the row's subtext format string with a fixed service name.
        String facebook = String.format(getResources().getString(R.string.tt_sub_social_share),
                "Facebook");
        ((SettingDoubleTextItemWithNoRipple) mSocialNetworkMenu.findViewById(R.id.Menu_Name))
                .setSubText(facebook);
        mSHealthMenu = (RelativeLayout) view.findViewById(R.id.menu_shealth);
        FunctionUtil.ShealthPackageStatus shealthStatus = FunctionUtil.getShealthPackageStatus(getContext());
        // The second test implies the first, so the row and its divider are hidden only when the
        // status is UNINSTALLED; every other status leaves them visible.
        if (shealthStatus != FunctionUtil.ShealthPackageStatus.INSTALLED && shealthStatus == FunctionUtil.ShealthPackageStatus.UNINSTALLED) {
            mSHealthMenu.setVisibility(View.GONE);
            // The divider lives in the activity's view tree, not in this fragment's inflated
            // layout, so it is looked up through getActivity().
            getActivity().findViewById(R.id.shealthDivider).setVisibility(View.GONE);
        }
        mSamsungGalaxyAppsMenu = (RelativeLayout) view.findViewById(R.id.menu_samsungapps);
        mSamsungGalaxyAppsMenu_Badge = (RelativeLayout) view.findViewById(R.id.Update_Badge_Count_Rel_fragment);
        mSamsungGalaxyAppsMenu_Badge_Text = (TextView) view.findViewById(R.id.Update_Badge_Count_fragment);
        mAboutGearMenu = (RelativeLayout) view.findViewById(R.id.menu_aboutgear);
        mAboutGearBadge = (SettingSingleTextWithBadgeItem) view.findViewById(R.id.menu_aboutgear_badge);
        // Clears the badge item's background.
        mAboutGearBadge.setBackground(null);
        mAboutSamsungGearAppMenu = (RelativeLayout) view.findViewById(R.id.menu_aboutsamsunggearapp);
        mVersionMenu = (SettingSingleTextItem) mAboutSamsungGearAppMenu.findViewById(R.id.Menu_Name);
        // Start padding is 0, end padding is gap_right, and top and bottom share the single-item
        // vertical padding.
        mVersionMenu.setPaddingRelative(0, getResources().getDimensionPixelSize(
                R.dimen.manager_winset_list_single_item_top_bottom_padding), getResources()
                .getDimensionPixelSize(R.dimen.gap_right), getResources().getDimensionPixelSize(
                R.dimen.manager_winset_list_single_item_top_bottom_padding));
        // A null host status is only logged; the reference is kept and used later anyway.
        mHostManagerInterface = HostManagerInterface.getInstance();
        if (mHostManagerInterface.getHostStatus() == null) {
            Log.d(TAG, "mHostManagerInterface is null");
        }
        // Binds listeners now and once more 200 ms later on a new Handler of the calling thread;
        // the second pass replaces each row's listener with an equivalent one.
        setOnClickListenersForViews();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setOnClickListenersForViews();
            }
        }, 200);

        // The host manager holds this callback until onDestroy clears it. On each connect it
        // reruns SupportCapabilityCheck so that rows depending on wearable features are shown or
        // hidden for the newly connected device.
        HostManagerInterface.getInstance().connecCallbackSettingTab = new BaseHostManagerInterface.onConnectedSettingTab() {
            @Override
            public void onConnected() {
                Log.d(TAG, "onConnected()");
                if (HostManagerInterface.getInstance() != null) {
                    SupportCapabilityCheck();
                }
            }
        };
        Log.d(TAG, "onViewCreated ends");
    }

    /**
     * Each row handler logs an analytics event and then starts a screen, sends a broadcast or asks
     * the presenter to act. At the end the label views are made non-focusable so the row receives
     * focus and clicks; each cast there must match the label's real view class.
     */
    private void setOnClickListenersForViews() {
        Log.d(TAG, "inside seOnClickListenersForViews");
        // handle the click event for Watchfaces.
        mWatchfacesMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Watchfaces :: onClick");
                SALogUtil.insertSALog("201", "2001");

                LoggerUtil.insertLog(getContext(), "G015",
                        "Watch face");
                // The row only asks the presenter to start loading; the dialog and navigation
                // happen later through showWFProgressDialog, onWFProgressUpdate and
                // closeWFProgressDialog.
                if (mPresenter != null) {
                    mPresenter.startWFLoading();
                }
            }
        });

        // handle the click event for Notifications.
        mNotificationsMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Notifications :: onClick");
                SALogUtil.insertSALog("201", "2002");

                LoggerUtil.insertLog(getContext(), "G015",
                        "Notifications");
                // Navigator opens the target class as a second-level screen; the same call pattern
                // is used by most rows below.
                Navigator.startSecondLvlFragment(getContext(), NotificationListActivity.class);
            }
        });

        mMyAppsMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "Apps layout :: onClick");
                SALogUtil.insertSALog("201", "2003");

                LoggerUtil.insertLog(getContext(), "G029",
                        "Applications");
                Navigator.startSecondLvlFragment(getContext(), HMWatchApps.class);
            }
        });

        mSendMusicMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Send Music :: onClick");

                LoggerUtil.insertLog(getContext(), "G015",
                        "Send files");
                SALogUtil.insertSALog("201", "2004");

                // Only when isSamsungDevice() is false and the OS is Q or later, the location
                // state decides whether to post or cancel the turn-on-location notification; the
                // transfer activity is started in every case.
                if (!HostManagerUtils.isSamsungDevice() && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    boolean locationEnabled = HostManagerUtils.isLocationEnabled(getActivity());

                    if(!locationEnabled) {
                        HostManagerUtils.showTurnOnLocationNotification(getActivity());
                    } else {
                        HostManagerUtils.cancelTurnOnLocationNotification(getActivity());
                    }
                }

                // An implicit intent built from a bare action string, so whichever activity
                // declares that action handles it.
                Intent intent = new Intent("com.samsung.accessory.goproviders.samusictransfer.SATransferActivity");
                startActivity(intent);
            }
        });

        mSafetyMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Settings Tab Menu :: onClick");
                SALogUtil.insertSALog("201", "2005");
                new LoggerUtil.Builder(getActivity().getApplicationContext(),
                        "G303")
                        .setExtra("Send SOS request")
                        .buildAndSend();

                // checkForWriteContactsPermission forwards straight to onClickSafetyAssistance.
                checkForWriteContactsPermission();
            }
        });

        mFindMyGearMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "Find My Gear :: onClick");
                // add logging record
                LoggerUtil.insertLog(getContext(), "G015", "Find my Gear");
                SALogUtil.insertSALog("201", "2006");
                if (mHostManagerInterface == null) {
                    mHostManagerInterface = HostManagerInterface.getInstance();
                }
                // The agreement is stored per device under "pp_agreement_fmgfmd".
                String isFmgAgreementAccepted = mHostManagerInterface.getPreference(
                        HostManagerUtils.getCurrentDeviceID(getActivity()), "pp_agreement_fmgfmd");

                Log.d(TAG, "isFmgAgreementAccepted = " + isFmgAgreementAccepted);
                // A missing preference (null) or "true" opens the screen directly; any other
                // value, such as "false", shows the legal notice with isFinishRequired false, so
                // declining only closes the dialog.
                if (isFmgAgreementAccepted == null || "true".equals(isFmgAgreementAccepted)) {
                    Navigator.startSecondLvlFragment(getContext(), HMFindMyWearableActivity.class);
                } else {
                    showFMGLegalDialog(false, getContext());
                }
            }
        });

        mGearConnectionMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Settings Tab Menu :: onClick");
                SALogUtil.insertSALog("201", "2007");
                new LoggerUtil.Builder(getActivity().getApplicationContext(),
                        "G303")
                        .setExtra("Gear connection")
                        .buildAndSend();
                Navigator.startSecondLvlFragment(getContext(), ConnectionsGroupActivity.class);
            }
        });

        mQuickMessageMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Settings Tab Menu :: onClick");
                SALogUtil.insertSALog("201", "2008");
                new LoggerUtil.Builder(getActivity().getApplicationContext(),
                        "G303")
                        .setExtra("Quick messages")
                        .buildAndSend();
                Navigator.startSecondLvlFragment(getContext(), HMSettingTextTemplates.class);
            }
        });

        mAutoLockMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Settings Tab Menu :: onClick");
                new LoggerUtil.Builder(getActivity().getApplicationContext(),
                        "G303")
                        .setExtra("Auto lock")
                        .buildAndSend();

                // Tapping the row flips the switch. setChecked fires mAutoLockCheckedListener, so
                // a row tap launches the lock settings screen just as a switch tap does. The
                // logged value encodes the new state: "0" for off, "1000" for on.
                if (mAutoLockSwitch .isChecked()) {
                    mAutoLockSwitch.setChecked(false);
                    LoggerUtil.insertLog(getContext(), "G010", null, "0");
                    SALogUtil.insertSALog("201", "2023");
                } else {
                    mAutoLockSwitch.setChecked(true);
                    LoggerUtil.insertLog(getContext(), "G010", null, "1000");
                    SALogUtil.insertSALog("201", "2015");
                }
            }
        });

        mSocialNetworkMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Settings Tab Menu :: onClick");
                SALogUtil.insertSALog("201", "2022");
                new LoggerUtil.Builder(getActivity().getApplicationContext(),
                        "G303")
                        .setExtra("Social network")
                        .buildAndSend();
                // The second argument differs per row (2 here, 1 for the health row);
                // AppRatingSettings decides what it counts.
                AppRatingSettings.addCount(getActivity(), 2, false);
                // The share flow is started only by broadcast; no activity is launched from here.
                Intent i = new Intent(Constants.RECEIVER_ACTION_DIRECT_SHARE);
                BroadcastHelper.sendBroadcast(getContext(), i);
            }
        });

        mSHealthMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Settings Tab Menu :: onClick");
                SALogUtil.insertSALog("201", "2011");
                new LoggerUtil.Builder(getActivity().getApplicationContext(),
                        "G303")
                        .setExtra("Samsung Health")
                        .buildAndSend();

                AppRatingSettings.addCount(getActivity(), 1, false);

                // The package name, the literal component name and the current device ID are
                // passed to launchShealth to identify the caller.
                String packageName = getContext().getPackageName();
                String componentName = "HMSettingTab";
                String deviceId = HostManagerUtils.getCurrentDeviceID(getContext());
                Log.d(TAG, "packageName: " + packageName + " componentName: " + componentName +
                        " deviceId: " + deviceId);
                try {
                    // Any exception from the launch is caught and printed, so a failed launch
                    // leaves the user on this tab with no message.
                    FunctionUtil.launchShealth(getContext(), packageName, componentName, "app.main",
                            deviceId, "view", "dashboard");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mSamsungGalaxyAppsMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Samsung Gear Apps :: onClick");
                SALogUtil.insertSALog("201", "2009");

                LoggerUtil.insertLog(getContext(), "G015",
                        "Samsung Gear Apps");
                // Opening the apps store is left to the presenter; without a presenter the tap
                // only logs.
                if (mPresenter != null) {
                    mPresenter.openSamsungApp();
                }
            }
        });

        mAboutGearMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Settings Tab Menu :: onClick");
                new LoggerUtil.Builder(getActivity().getApplicationContext(),
                        "G303")
                        .setExtra("About Gear")
                        .buildAndSend();
                SALogUtil.insertSALog("201", "2013");

                // Opens the device-information screen with no arguments; the FOTA badge on this
                // row is set separately in onResume.
                Navigator.startSecondLvlFragment(getContext(), HMAboutDeviceActivity.class);
            }
        });

        mAboutSamsungGearAppMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Settings Tab Menu :: onClick");
                SALogUtil.insertSALog("201", "2014");
                new LoggerUtil.Builder(getActivity().getApplicationContext(),
                        "G303")
                        .setExtra("About Samsung Gear app")
                        .buildAndSend();

                Navigator.startSecondLvlFragment(getContext(), HMAboutSamsungGear.class);
            }
        });

        ((SettingDoubleTextItemWithNoRipple) mWatchfacesMenu.findViewById(R.id.Menu_Name)).setFocusable(false);
        ((SettingDoubleTextItemWithNoRipple) mNotificationsMenu.findViewById(R.id.Menu_Name)).setFocusable(false);
        ((SettingDoubleTextItemWithNoRipple) mMyAppsMenu.findViewById(R.id.Menu_Name)).setFocusable(false);
        ((SettingDoubleTextItemWithNoRipple) mSendMusicMenu.findViewById(R.id.Menu_Name)).setFocusable(false);
        ((SettingDoubleTextItemWithNoRipple) mSafetyMenu.findViewById(R.id.Menu_Name)).setFocusable(false);
        ((SettingDoubleTextItemWithNoRipple) mFindMyGearMenu.findViewById(R.id.Menu_Name)).setFocusable(false);
        ((SettingDoubleTextItemWithNoRipple) mGearConnectionMenu.findViewById(R.id.Menu_Name)).setFocusable(false);
        ((SettingDoubleTextItemWithNoRipple) mQuickMessageMenu.findViewById(R.id.Menu_Name)).setFocusable(false);
        ((SettingDoubleTextItemWithNoRipple) mSocialNetworkMenu.findViewById(R.id.Menu_Name)).setFocusable(false);
        ((TextView) mSHealthMenu.findViewById(R.id.Menu_Name)).setFocusable(false);
        ((TextView) mSamsungGalaxyAppsMenu.findViewById(R.id.Menu_Name)).setFocusable(false);
        ((TextView) mAboutSamsungGearAppMenu.findViewById(R.id.Menu_Name)).setFocusable(false);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result of the location settings screen is handled. resultCode is not checked,
        // because the setting itself is read again.
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult::requestCode = " + requestCode + ", resultCode = " + resultCode);

        if (requestCode == LOCATION_SETTINGS_REQUEST_CODE) {
            // If location is still off, nothing happens. If it is on but not high accuracy, the
            // accuracy dialog appears again and can lead back here. Only high accuracy proceeds.
            if (getPhoneLocSetting() != Settings.Secure.LOCATION_MODE_OFF) {
                if (!isHighAccuracyLocationModeOn()){
                    showHighLocationAccuracyCustomDialog();
                } else {
                    // Non-Samsung devices store the agreement here and send it to WMS
                    if (!HostManagerUtils.isSamsungDevice()) {
                        // On devices where isSamsungDevice() is false, the agreement is stored
                        // here, once location is confirmed, instead of in the dialog's OK handler.
                        mHostManagerInterface.updatePreference(HostManagerUtils.getCurrentDeviceID(
                                getActivity()), "pp_agreement_fmgfmd", "true");
                        sendFMDFMGPreferenceValueToWMS();
                    }
                    Navigator.startSecondLvlFragment(getContext(), HMFindMyWearableActivity.class);
                }
            }
        }
    }

    /**
     * Builds and wires the legal-notice dialog. OK stores the agreement, when the device branch
     * requires it, and then checks location: with high accuracy it opens the find-wearable screen;
     * otherwise it either writes the location mode directly (isSamsungDevice() true) or sends the
     * user to system settings through a dialog. Cancel and back dismiss the dialog and, when
     * isFinishRequired is true, finish every activity on the stack.
     */
    public void showFMGLegalDialog(final boolean isFinishRequired, Context context) {
        // Avoids creating a second dialog while one is on screen; the cancel and key listeners
        // below are still reattached to the existing dialog on every call.
        if (mFMGLegalNoticeDialog == null || !mFMGLegalNoticeDialog.isShowing()) {
            final Context dialogContext = context;
            Log.d(TAG, "showFMGLegalDialog context  ::::: " + context + "  :::   getContext() ::::" + getContext());
            // CommonDialog's integer arguments are passed through unchanged; the other dialogs in
            // this class use the same values.
            mFMGLegalNoticeDialog = new CommonDialog(dialogContext, 1, 0, 3);

            mFMGLegalNoticeDialog.createDialog();
            mFMGLegalNoticeDialog.setTextToOkBtn(dialogContext.getResources().getString(R.string.agree));
            mFMGLegalNoticeDialog.setTitle(dialogContext.getResources().getString(R.string.title_eula));
            String fmgfmp = dialogContext.getResources().getString(R.string.sa_FMG_and_FMP);
            String privacyPolicyText = String.format(dialogContext.getResources().getString(R.string.privacypolicy_fmgfmd), fmgfmp, fmgfmp);
            mFMGLegalNoticeDialog.setMessage(privacyPolicyText);
            mFMGLegalNoticeDialog.setCancelable(false); // Don't want the dialog to go away
            // While someone clicks outside the box

            mFMGLegalNoticeDialog.setOkBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Samsung devices store the agreement right away and send it to WMS
                    if (HostManagerUtils.isSamsungDevice()) {
                        mHostManagerInterface.updatePreference(HostManagerUtils.getCurrentDeviceID(
                                getActivity()), "pp_agreement_fmgfmd", "true");
                        sendFMDFMGPreferenceValueToWMS();
                    }

                    // Location on and high accuracy: open the screen. Location on but lower
                    // accuracy, or location off: either force high accuracy (isSamsungDevice()
                    // true) or show a settings dialog. The settings path continues in
                    // onActivityResult.
                    if (getPhoneLocSetting() != Settings.Secure.LOCATION_MODE_OFF) {
                        if (!isHighAccuracyLocationModeOn()){
                            if (HostManagerUtils.isSamsungDevice()) {
                                Log.d(TAG,"is Samsung device....Turning location On");
                                // turnLocationOnOffForSamsungDevice returns 1 on every SDK level
                                // unless it throws, so the screen opens once the write succeeds.
                                if (turnLocationOnOffForSamsungDevice(LOCATION_ON) == 1) {
                                    Navigator.startSecondLvlFragment(dialogContext, HMFindMyWearableActivity.class);
                                }
                            } else {
                                showHighLocationAccuracyCustomDialog();
                            }
                        } else {
                            if (!HostManagerUtils.isSamsungDevice()) {
                                mHostManagerInterface.updatePreference(HostManagerUtils.getCurrentDeviceID(
                                        getActivity()), "pp_agreement_fmgfmd", "true");
                                sendFMDFMGPreferenceValueToWMS();
                            }
                            Navigator.startSecondLvlFragment(dialogContext, HMFindMyWearableActivity.class);
                        }
                    } else {
                        if (HostManagerUtils.isSamsungDevice()) {
                            Log.d(TAG,"is Samsung device....Turning location On");
                            if (turnLocationOnOffForSamsungDevice(LOCATION_ON)==1) {
                                Navigator.startSecondLvlFragment(dialogContext, HMFindMyWearableActivity.class);

                            }
                        } else {
                            // Location is off on a device where isSamsungDevice() is false: the
                            // user is sent to system location settings, and onActivityResult
                            // continues the flow.
                            showCancelSettingDialog();
                        }
                    }
                    // The dialog is dismissed after every OK branch, including those that only
                    // opened another dialog.
                    mFMGLegalNoticeDialog.dismiss();
                }
            });
        }
        // mFMGLegalNoticeDialog is assigned in the block above whenever it was null, so this check
        // only guards against that assignment failing.
        if(mFMGLegalNoticeDialog != null){
            // Declining with isFinishRequired true finishes all activities; with false the user
            // simply stays where they were.
            mFMGLegalNoticeDialog.setCancelBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mFMGLegalNoticeDialog != null && mFMGLegalNoticeDialog.isShowing()) {
                        mFMGLegalNoticeDialog.dismiss();
                        if (isFinishRequired) {
                            Log.d(TAG, "Legal notice declined....finishAllActivity");
                            ActivityStackManager.getInstance().finishAllActivity();
                        }
                    }
                }
            });

            // Back is consumed (returns true) even when the dialog is no longer showing, so it
            // never falls through to the default cancel; other keys are left to the dialog.
            mFMGLegalNoticeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        Log.d(TAG, "FMG info dialog was canceled.");
                        if (mFMGLegalNoticeDialog != null && mFMGLegalNoticeDialog.isShowing()) {
                            mFMGLegalNoticeDialog.dismiss();
                            if (isFinishRequired) {
                                Log.d(TAG, "Legal notice pressed back....finishAllActivity");
                                ActivityStackManager.getInstance().finishAllActivity();
                            }
                        }
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Writes the system location setting directly. On KitKat and later it sets LOCATION_MODE; on
     * older releases it enables or disables only the GPS provider. The two SDK branches cover
     * every level, so 1 is returned whenever the write does not throw.
     */
    private int turnLocationOnOffForSamsungDevice(final String value) {
        Log.d(TAG, "turnLocationOnOffForSamsungDevice with status " + value);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Log.d(TAG, "APK level 19 or above");
            // Example: "on" maps to LOCATION_MODE_HIGH_ACCURACY; any other string maps to
            // LOCATION_MODE_OFF.
            int mode = value.equals(LOCATION_ON) ? Settings.Secure.LOCATION_MODE_HIGH_ACCURACY : Settings.Secure.LOCATION_MODE_OFF;
            Settings.Secure.putInt(getActivity().getContentResolver(), Settings.Secure.LOCATION_MODE, mode);
            return 1;
        } else if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Log.d(TAG, "APK level below 19");
            boolean status = value.equals(LOCATION_ON) ? true : false;
            // Before KitKat only GPS is toggled, so the network provider keeps whatever state it
            // had.
            Settings.Secure.setLocationProviderEnabled(getActivity().getContentResolver(), LocationManager.GPS_PROVIDER, status);
            return 1;
        }
        return 0;
    }

    /**
     * The OK button opens system location settings for a result, so onActivityResult rechecks the
     * accuracy afterwards; cancel only closes the dialog.
     */
    private void showHighLocationAccuracyCustomDialog() {
        final CommonDialog commonDialog = new CommonDialog(getContext(), 1, 0, 3);
        commonDialog.createDialog();
        commonDialog.setTitle(getContext().getResources().getString(R.string.cmw_high_accuracy_dialog_title));
        commonDialog.setMessage(getContext().getResources().getString(R.string.cmw_high_accuracy_dialog_message));

        commonDialog.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is cancelled before the settings activity starts, so it is gone when
                // the user returns.
                commonDialog.cancel();
                try {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, LOCATION_SETTINGS_REQUEST_CODE);
                } catch (Exception ex) {
                    Log.d(TAG, ex.toString());
                }
            }
        });
        commonDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.cancel();
            }
        });
        commonDialog.setTextToOkBtn(getContext().getResources().getString(R.string.plugin_menu_settings));
    }

    /**
     * On KitKat and later the answer is whether LOCATION_MODE equals HIGH_ACCURACY; before KitKat
     * it is whether both the GPS and network providers are enabled.
     */
    private boolean isHighAccuracyLocationModeOn() {
        boolean isAccuracyLocationModeOn = false;
        Log.d(TAG, "isHighAccuracyLocationModeOn()");
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Log.d(TAG, "APK level 19 or above");
            // The default passed to getInt is HIGH_ACCURACY, so a missing LOCATION_MODE entry
            // counts as high accuracy here, unlike in getPhoneLocSetting, where it counts as off.
            isAccuracyLocationModeOn = (Settings.Secure.getInt(getContext().getContentResolver(), Settings.Secure.LOCATION_MODE,
                    Settings.Secure.LOCATION_MODE_HIGH_ACCURACY)
                            == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        } else if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Log.d(TAG, "APK level below 19");
            // Both providers are required; GPS alone or network alone gives false.
            LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
            boolean isGpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetworkProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            isAccuracyLocationModeOn = isGpsProviderEnabled && isNetworkProviderEnabled;
        }
        return isAccuracyLocationModeOn;
    }

    /**
     * Same layout as the accuracy dialog, but used when location is fully off on devices where
     * isSamsungDevice() is false; OK opens system location settings with the shared request code.
     */
    private void showCancelSettingDialog() {
        final CommonDialog commonDialog = new CommonDialog(getContext(), 1, 0, 3);
        commonDialog.createDialog();
        commonDialog.setTitle(getContext().getResources().getString(R.string.cmw_location));
        commonDialog.setMessage(getContext().getResources().getString(R.string.cmw_for_setting));
        commonDialog.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.cancel();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, LOCATION_SETTINGS_REQUEST_CODE);
            }
        });
        commonDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.cancel();
            }
        });
        commonDialog.setTextToOkBtn(getContext().getResources().getString(R.string.plugin_menu_settings));
    }

    /**
     * Reads the stored agreement for the current device and sends it as "0" or "1". Callers store
     * "true" just before calling, so the value read here is non-null on those paths.
     */
    private void sendFMDFMGPreferenceValueToWMS() {
        Log.d(TAG, "sendFMDFMGPreferenceValueToWMS()");
        String fmdfmgPref = mHostManagerInterface.getPreference(HostManagerUtils.
                getCurrentDeviceID(getActivity()), "pp_agreement_fmgfmd");

        // Substring test: "false" gives "0", while "true" or any string without "false" gives "1".
        if (fmdfmgPref.contains("false")) {
            fmdfmgPref = "0";
        } else {
            fmdfmgPref = "1";
        }

        mHostManagerInterface.sendJSONDataFromApp(HostManagerUtils.getCurrentDeviceID(getActivity()),
                GlobalConst.JSON_MESSAGE_APP_USER_AGREEMENT_FMDFMG_REQ, fmdfmgPref);
    }

    /**
     * Returns one of the Settings.Secure LOCATION_MODE_* values. On KitKat and later the setting
     * is read directly, with OFF if it is missing. Before KitKat the mode is derived from the
     * allowed-providers list.
     */
    private int getPhoneLocSetting() {
        int isLocationEnabled = Settings.Secure.LOCATION_MODE_OFF;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Log.d(TAG, "APK level 19 or above");
            try {
                // SettingNotFoundException leaves the initial OFF value, so a missing setting
                // reads as location off.
                isLocationEnabled = Settings.Secure.getInt(getActivity().getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException ex) {
                Log.e(TAG, "LOCATION_MODE preference settings not available");
                ex.printStackTrace();
            }
            return isLocationEnabled;
        } else if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Log.d(TAG, "APK level below 19");
            // A comma-separated provider list. Each test below is a substring check, tried in
            // order: both providers, network only, then GPS only.
            String jbp_locationMode = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            Log.d(TAG, "jbp_locationMode = " + jbp_locationMode);
            if (jbp_locationMode != null) {
                // Example: "gps,network" gives HIGH_ACCURACY, "network" gives BATTERY_SAVING and
                // "gps" gives SENSORS_ONLY; null or any other string stays OFF.
                if (jbp_locationMode.contains(LocationManager.GPS_PROVIDER) && jbp_locationMode.contains(LocationManager.NETWORK_PROVIDER)) {
                    isLocationEnabled = Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
                } else if (jbp_locationMode.contains(LocationManager.NETWORK_PROVIDER)) {
                    isLocationEnabled = Settings.Secure.LOCATION_MODE_BATTERY_SAVING;
                } else if (jbp_locationMode.contains(LocationManager.GPS_PROVIDER)) {
                    isLocationEnabled = Settings.Secure.LOCATION_MODE_SENSORS_ONLY;
                }
            }
        }
        Log.d(TAG, "System settings value for location is " + isLocationEnabled);
        return isLocationEnabled;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart starts");

        // prepare runs before getConnectType and getUPSMode are queried below, so the presenter
        // can set up the data they read.
        if (mPresenter != null) {
            mPresenter.prepare();
        }
        View view = getActivity().findViewById(R.id.indicator_below);
        scrollView = (CustomScrollView) getActivity().findViewById(R.id.bmanagerScrollView);
        scrollView.setIndicator(view);
        // Without a presenter the state stays DISCONNECTED. BT shows the connected layout, UPS the
        // UPS layout, and both SCS and DISCONNECTED take the disconnected layout.
        int state = MENU_AVAILABLE_DISCONNECTED;
        if (mPresenter != null) {
            state = getCurrentState(mPresenter.getConnectType(), mPresenter.getUPSMode());
        }

        // Each show*Status method calls updateMenuStatus per row, and that queries the presenter
        // again, so the masks are applied to the latest state, not to this local value.
        if (state == MENU_AVAILABLE_BT) {
            showConnectedStatus();
        } else if (state == MENU_AVAILABLE_UPS) {
            showConnectedUPSStatus();
        } else {
            showDisconnectedStatus();
        }
        super.onStart();
        Log.d(TAG, "onStart ends");
    }


    @Override
    public void onResume() {
        Log.d(TAG, "onResume starts");
        super.onResume();

        // start runs before the listener registration and capability checks that follow.
        if (mPresenter != null) {
            mPresenter.start();
        }
        if (mHostManagerInterface == null) {
            mHostManagerInterface = HostManagerInterface.getInstance();
        }
        if (mHostManagerInterface != null) {
            // From here until onDestroy, the host manager sends its main-page messages to
            // AppInfoChangedHandler.
            mHostManagerInterface.setMainPageListener(mAppInfoChangedHandler);
        }

        SupportCapabilityCheck();

        // The listener is detached before syncing the switch with isSmartLock so that the
        // programmatic change does not call onChangeAutolockSwitch and launch lock settings.
        mAutoLockSwitch.setOnCheckedChangeListener(null);
        mAutoLockSwitch.setChecked(isSmartLock());

        Log.d(TAG, "mAutoLockSwitch.setChecked :: " + mAutoLockSwitch.isChecked()+ "  isSmartLock() :: " +isSmartLock() );
        // A new anonymous listener replaces mAutoLockCheckedListener, which SupportCapabilityCheck
        // attached above; both call onChangeAutolockSwitch.
        mAutoLockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onChangeAutolockSwitch();
            }
        });

        // Must follow SupportCapabilityCheck, because it reads the auto-lock and social-network
        // visibilities that SupportCapabilityCheck sets.
        setDividerCondition();

        // Runs on every resume, so the badge follows the FOTA availability whenever the tab comes
        // back.
        mAboutGearBadge.showbadge(HostManagerUtils.isAvailableFOTA(getActivity()));

        // The registry data can override the state chosen in onStart: isConnected 2 or 4 gives the
        // connected layout, other values the disconnected one, and a missing record leaves the
        // layout as it was.
        DeviceRegistryData deviceData =  ConnectionUtil.getDeviceRegistryDataByDeviceId(
                HostManagerUtils.getCurrentDeviceID(getContext()), getContext());
        if (deviceData != null) {
            Log.d(TAG, "device registry data value: " + deviceData.toString());
            // 2: connected, 4: connected in UPS mode
            if (deviceData.isConnected == 2
                    || deviceData.isConnected == 4) {
                showConnectedStatus();
            } else {
                showDisconnectedStatus();
            }
        } else {
            Log.d(TAG, "registry data is null");
        }

        //get the current status
        if (HostManagerUtils.getDBInt(getContext(), "safety_enable", 0) == 0) {
            // The stored setting is logged as 0 when it reads 0 (also the default when it is
            // absent) and 1000 otherwise; the silent-call and delay-timer blocks below use the
            // same 0/1000 encoding.
            new LoggerUtil.Builder(getContext(), "S010")
                    .setValue(0L)
                    .buildAndSend();
        } else {
            new LoggerUtil.Builder(getContext(), "S010")
                    .setValue(1000L)
                    .buildAndSend();
        }

        // Any stored value other than "none", compared without regard to case, counts as enabled;
        // a missing value defaults to "none".
        String silentCallVal;
        silentCallVal = HostManagerUtils.getDBString(getContext(), "send_help_silent_call_pref","none");
        if(!"none".equalsIgnoreCase(silentCallVal)){
            new LoggerUtil.Builder(getContext(), "S012")
                    .setValue(1000L)
                    .buildAndSend();
        } else {
            new LoggerUtil.Builder(getContext(), "S012")
                    .setValue(0L)
                    .buildAndSend();
        }

        // A delay of 0, or a missing value, is logged as off; any nonzero delay is logged as on.
        int delayValue;
        delayValue = HostManagerUtils.getDBInt(getContext(), "send_help_delay_timer_pref", 0);
        if (delayValue == 0) {
            new LoggerUtil.Builder(getContext(), "S701")
                    .setValue(0L)
                    .buildAndSend();
        } else {
            new LoggerUtil.Builder(getContext(), "S701")
                    .setValue(1000L)
                    .buildAndSend();
        }

        Log.d(TAG, "onResume ends");
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
        // Dismisses the watch-face progress dialog so it does not outlive the visible fragment;
        // the next watch-face load builds a fresh one.
        closeWFDialog();
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
        if (mPresenter != null) {
            // cleanup mirrors prepare in onStart; both are skipped when there is no presenter.
            mPresenter.cleanup();
        }
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy()");
        // Undoes the registrations made in onCreateView, onViewCreated and onResume, so the host
        // manager, TipsSetting and the tab subscriber no longer call into this fragment.
        TipsSetting.removeUpdateListener(listener);
        if (mHostManagerInterface == null) {
            mHostManagerInterface = HostManagerInterface.getInstance();
        }
        if (mHostManagerInterface != null) {
            // Both the main-page listener and the connect callback are cleared, so neither
            // host-manager path reaches this fragment after it is destroyed.
            mHostManagerInterface.setMainPageListener(null);
            mHostManagerInterface.connecCallbackSettingTab = null;
        }
        HMTabsSubscriber.getInstance().unsubscribe(mConnectedTabListener);

        super.onDestroy();
    }

    /**
     * Receives host-manager messages while registered in onResume; the fragment is held only
     * through a WeakReference, which is checked for null before use.
     */
    private class AppInfoChangedHandler extends Handler {
        private final WeakReference<HMSettingTab> mActivity;

        public AppInfoChangedHandler(HMSettingTab activity) {
            mActivity = new WeakReference<HMSettingTab>(activity);
        }

        /*
         * Notifies the update listeners when the host manager reports message 9001.
         */
        @Override
        public void handleMessage(final Message msg) {
            // Null once the fragment has been garbage-collected; the message is then dropped.
            HMSettingTab activity = mActivity.get();
            if (activity == null) {
                Log.e(TAG, "AppInfoChangedHandler handleMessage() activity is finishing...");
                return;
            }
            Log.i(TAG, "AppInfoChangedHandler() - " + msg.what);

            // Only the installed-or-uninstalled response triggers a refresh; the TipsSetting
            // listeners include this fragment's own listener, registered in onCreateView, whose
            // onDataChanged calls refreshAdapter.
            if (activity != null && msg.what == GlobalConst.JSON_MESSAGE_INSTALLED_OR_UNINSTALL_APP_RES_FOR_MAINPAGE) {
                TipsSetting.notifyAllListener(true);
            }
        }

    }

    @Override
    public Context getViewContext() {
        return super.getContext();
    }

    /**
     * Check for the Write Contacts Permission else ask the user for the permission
    */
    public void checkForWriteContactsPermission(){
        // No permission is checked here; the call goes straight to the safety screen.
        Log.d(TAG, "inside checkForWriteContactsPermission()");
        onClickSafetyAssistance();
    }

    /**
     * Logs the event and opens the SOS message settings screen.
     */
    public void onClickSafetyAssistance() {
        LoggerUtil.insertLog(getContext(), "G029",
                "Send SOS messages");
        Navigator.startSecondLvlFragment(getContext(), HMSettingSendHelpMessage_Solis.class);

    }

    /**
     * Returns the single-bit state from getCurrentState, or DISCONNECTED when there is no
     * presenter.
     */
    private int getCurrentConnectionStatus() {
        int state = MENU_AVAILABLE_DISCONNECTED;
        if (mPresenter == null) {
            Log.d(TAG, "getCurrentConnectionStatus :: mPresenter is null");
        }

        if (mPresenter != null) {
            state = getCurrentState(mPresenter.getConnectType(), mPresenter.getUPSMode());
        }
        return state;
    }

    /**
     * The scroll indicator is hidden only for BT. Rows with the BT mask (watch faces, apps, send
     * files, quick messages, auto lock) are enabled only over BT; ALL_CONNECTED rows are enabled
     * for BT, UPS and SCS. Example: under SCS (0x08) the watch-face row gives 0x02 & 0x08 = 0 and
     * is greyed out. The badge and the connection subtext are refreshed afterwards.
     */
    @Override
    public void showConnectedStatus() {
        Log.d(TAG, "showConnectedStatus");
        int state = getCurrentConnectionStatus();

        if (state == MENU_AVAILABLE_BT) {
            scrollView.showIndicator(false);
        } else {
            scrollView.showIndicator(true);
        }
        updateMenuStatus(mWatchfacesMenu, MENU_AVAILABLE_BT);
        updateMenuStatus(mNotificationsMenu, MENU_AVAILABLE_ALL_CONNECTED);
        updateMenuStatus(mMyAppsMenu, MENU_AVAILABLE_BT);
        updateMenuStatus(mSendMusicMenu, MENU_AVAILABLE_BT);
        updateMenuStatus(mSafetyMenu, MENU_AVAILABLE_ALL_CONNECTED);
        updateMenuStatus(mFindMyGearMenu, MENU_AVAILABLE_ALL_CONNECTED);
        updateMenuStatus(mGearConnectionMenu, MENU_AVAILABLE_ALL_CONNECTED);
        updateMenuStatus(mQuickMessageMenu, MENU_AVAILABLE_BT);
        updateMenuStatus(mAutoLockMenu, MENU_AVAILABLE_BT);
        updateMenuStatus(mSocialNetworkMenu, MENU_AVAILABLE_ALL_CONNECTED);
        updateMenuStatus(mSHealthMenu, MENU_AVAILABLE_ALL_CONNECTED);
        updateMenuStatus(mSamsungGalaxyAppsMenu, MENU_AVAILABLE_ALL_CONNECTED);
        updateMenuStatus(mAboutGearMenu, MENU_AVAILABLE_ALL_CONNECTED);
        updateMenuStatus(mAboutSamsungGearAppMenu, MENU_AVAILABLE_ALL_CONNECTED);
        refreshAdapter();
        setConnectionsGroupLayoutSubText(true);
    }

    /**
     * Applies the same masks as showConnectedStatus but also calls
     * HMConnectionStatusTab.setOffDialog, and it does not call refreshAdapter, so the update badge
     * keeps its previous state.
     */
    @Override
    public void showConnectedUPSStatus() {
        Log.d(TAG, "inside showConnectedUPSStatus()");
        int state = getCurrentConnectionStatus();

        if (state == MENU_AVAILABLE_BT) {
            scrollView.showIndicator(false);
        } else {
            scrollView.showIndicator(true);
        }

        HMConnectionStatusTab.setOffDialog();
        updateMenuStatus(mWatchfacesMenu, MENU_AVAILABLE_BT);
        updateMenuStatus(mNotificationsMenu, MENU_AVAILABLE_ALL_CONNECTED);
        updateMenuStatus(mMyAppsMenu, MENU_AVAILABLE_BT);
        updateMenuStatus(mSendMusicMenu, MENU_AVAILABLE_BT);
        updateMenuStatus(mSafetyMenu, MENU_AVAILABLE_ALL_CONNECTED);
        updateMenuStatus(mFindMyGearMenu, MENU_AVAILABLE_ALL_CONNECTED);
        updateMenuStatus(mGearConnectionMenu, MENU_AVAILABLE_ALL_CONNECTED);
        updateMenuStatus(mQuickMessageMenu, MENU_AVAILABLE_BT);
        updateMenuStatus(mAutoLockMenu, MENU_AVAILABLE_BT);
        updateMenuStatus(mSocialNetworkMenu, MENU_AVAILABLE_ALL_CONNECTED);
        updateMenuStatus(mSHealthMenu, MENU_AVAILABLE_ALL_CONNECTED);
        updateMenuStatus(mSamsungGalaxyAppsMenu, MENU_AVAILABLE_ALL_CONNECTED);
        updateMenuStatus(mAboutGearMenu, MENU_AVAILABLE_ALL_CONNECTED);
        updateMenuStatus(mAboutSamsungGearAppMenu, MENU_AVAILABLE_ALL_CONNECTED);
        setConnectionsGroupLayoutSubText(true);

    }

    /**
     * Rows given NONE are disabled whatever the state, since 0 shares no bit. DISCONNECTED rows
     * stay enabled only while the state really is DISCONNECTED; example: if the presenter reports
     * SCS (0x08) when this runs from onStart, 0x01 & 0x08 = 0 and those rows are greyed as well.
     */
    @Override
    public void showDisconnectedStatus() {
        Log.d(TAG, "showDisconnectedStatus");
        scrollView.showIndicator(true);

        // A pending legal notice is closed, since the flow it leads to needs a connected device.
        if (mFMGLegalNoticeDialog != null && mFMGLegalNoticeDialog.isShowing()) {
            mFMGLegalNoticeDialog.dismiss();
        }
        updateMenuStatus(mWatchfacesMenu, MENU_AVAILABLE_NONE);
        updateMenuStatus(mNotificationsMenu, MENU_AVAILABLE_NONE);
        updateMenuStatus(mMyAppsMenu, MENU_AVAILABLE_NONE);
        updateMenuStatus(mSendMusicMenu, MENU_AVAILABLE_NONE);
        updateMenuStatus(mSafetyMenu, MENU_AVAILABLE_NONE);
        updateMenuStatus(mFindMyGearMenu, MENU_AVAILABLE_NONE);
        updateMenuStatus(mGearConnectionMenu, MENU_AVAILABLE_DISCONNECTED);
        updateMenuStatus(mQuickMessageMenu, MENU_AVAILABLE_NONE);
        updateMenuStatus(mAutoLockMenu, MENU_AVAILABLE_NONE);
        updateMenuStatus(mSocialNetworkMenu, MENU_AVAILABLE_DISCONNECTED);
        updateMenuStatus(mSHealthMenu, MENU_AVAILABLE_DISCONNECTED);
        updateMenuStatus(mSamsungGalaxyAppsMenu, MENU_AVAILABLE_DISCONNECTED);
        updateMenuStatus(mAboutGearMenu, MENU_AVAILABLE_DISCONNECTED);
        updateMenuStatus(mAboutSamsungGearAppMenu, MENU_AVAILABLE_DISCONNECTED);
        refreshAdapter();
        setConnectionsGroupLayoutSubText(false);
    }

    /**
     * Computes the current state again on each call and enables the row when its mask shares a bit
     * with it. A disabled row gets a desaturated icon and 0.4 alpha; an enabled row gets the
     * identity colour filter and full alpha. The row must contain an ImageView with id Menu_Icon.
     */
    private void updateMenuStatus(RelativeLayout menu, int available) {
        if (mPresenter == null) {
            Log.d(TAG, "updateMenuStatus :: mPresenter is null");
        }
        // Defaults to DISCONNECTED without a presenter, so only rows whose mask includes 0x01 stay
        // enabled.
        int state = MENU_AVAILABLE_DISCONNECTED;
        if (mPresenter != null) {
            state = getCurrentState(mPresenter.getConnectType(), (mPresenter.getUPSMode()));
        }
        boolean bEnable = isAvailablebyState(available, state);
        Log.d(TAG, " state: " + state + " bEnable: " + bEnable);
        // setEnabled also stops clicks on the row, so disabled rows do not run the handlers bound
        // in setOnClickListenersForViews.
        menu.setEnabled(bEnable);
        if (!bEnable) {
            setGrayScale((ImageView) menu.findViewById(R.id.Menu_Icon));
        } else {
            setOriginalScale((ImageView) menu.findViewById(R.id.Menu_Icon));
        }
        menu.setAlpha(bEnable ? 1.0f : 0.4f);
    }

    /**
     * The reset matrix is the identity, so the filter leaves the icon's colours unchanged; it
     * replaces any greyscale filter left from an earlier disable.
     */
    public void setOriginalScale(ImageView view){
        ColorMatrix matrix = new ColorMatrix();
        matrix.reset();

        view.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    /**
     * Saturation 0 maps each pixel to its luminance, which turns the icon grey.
     */
    public void setGrayScale(ImageView view){
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);

        view.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    // Connect type 1 is BT (UPS when in UPS mode), 2 is SCS, anything else is disconnected
    private static int getCurrentState(int connectType, boolean isUPS) {
        // Only type 1 looks at isUPS. Example: connectType 1 with isUPS true gives 0x04;
        // connectType 2 gives 0x08 whatever the flag; connectType 0 gives 0x01.
        int state = MENU_AVAILABLE_DISCONNECTED;
        switch (connectType) {
            case 1:
                if (isUPS) {
                    state = MENU_AVAILABLE_UPS;
                } else {
                    state = MENU_AVAILABLE_BT;
                }
                break;
            case 2:
                state = MENU_AVAILABLE_SCS;
                break;
        }
        return state;
    }

    /**
     * Example: available 0x0A (BT | SCS) with state 0x04 (UPS) gives 0x0A & 0x04 = 0, so false.
     */
    private static boolean isAvailablebyState(int available, int state) {
        boolean result = (available & state) != 0;
        return result;
    }

    /**
     * Shows or hides the feature-dependent rows for the current device: social network when both
     * direct share and the wearable's sharing feature are supported, auto lock via
     * shouldDisplayAutoLock, and safety via the wearable safety feature. Dividers are toggled
     * together with their rows.
     */
    private void SupportCapabilityCheck() {
        Log.d(TAG, "SupportCapabilityCheck()");

        // Uses mDeviceId from onViewCreated, while the safety checks below ask for the current
        // device ID again.
        if (FunctionUtil.isSupportDirectShare(getContext()) &&
                Utilities.isSupportFeatureWearable(mDeviceId, GlobalConst.DEVICE_FEATURE_WEARABLE_HEALTH_SOCIAL_NETWORK_SHARING)) {
            mSocialNetworkMenu.setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.socialnetworkSectionDivider)
                    .setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.socialnetworkSectionDivider2)
                    .setVisibility(View.VISIBLE);
        } else {
            hideSocialNetwork();
        }

        // A qualifying device has the menu made visible, and its switch, enabled state and
        // subtext are set from the smart-lock state and device policy. Otherwise the menu and its
        // divider are hidden.
        if (shouldDisplayAutoLock()) {
            enableAutoLock();
            // Both this setChecked and the setChecked(false) calls inside AutoLockEnable run with
            // no listener attached, so syncing never starts the lock settings activity; the
            // listener is reattached only afterwards.
            mAutoLockSwitch.setOnCheckedChangeListener(null);
            mAutoLockSwitch.setChecked(isSmartLock());
            AutoLockEnable();
            mAutoLockSwitch.setOnCheckedChangeListener(mAutoLockCheckedListener);
        } else {
            // The divider must be hidden with the row, otherwise an empty separator remains.
            mAutoLockMenu.setVisibility(View.GONE);
            getActivity().findViewById(R.id.autolockDivider).setVisibility(View.GONE);
        }

        //checking for Safety assistance
         if((Utilities.isSupportFeatureWearable(HostManagerUtils.getCurrentDeviceID(getContext()),
               GlobalConst.DEVICE_FEATURE_WEARABLE_SAFETY))) {
            // Both branches set the divider together with the row, so their visibility always
            // matches after this check.
            mSafetyMenu.setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.safetyDivider).setVisibility(View.VISIBLE);
        } else {//does not support SOS
            mSafetyMenu.setVisibility(View.GONE);
            getActivity().findViewById(R.id.safetyDivider).setVisibility(View.GONE);
        }

        // Without the HFP feature only the safety row's subtext changes; the row stays visible if
        // the safety check above allowed it.
        if(!(Utilities.isSupportFeatureWearable(HostManagerUtils.getCurrentDeviceID(getContext()),
            GlobalConst.DEVICE_FEATURE_WEARABLE_HFP))) {
            ((SettingDoubleTextItemWithNoRipple) mSafetyMenu.findViewById(R.id.Menu_Name)).setSubText(getContext().getResources()
                    .getString(R.string.menu_safety_sub));
        }
    }

    /**
     * Above Q the row is never shown, matching isSmartLock and AutoLockEnable, which also stop
     * above Q.
     */
    private boolean shouldDisplayAutoLock() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            return false;
        }
        // Needs the host auto-lock feature and a device for which isLDUModel() returns false.
        return Utilities.isSupportFeatureHost(GlobalConst.DEVICE_FEATURE_HOST_AUTOLOCK) && !Utilities.isLDUModel();
    }

    /**
     * Shows the auto-lock row and its divider; SupportCapabilityCheck then syncs the switch and
     * enabled state.
     */
    private void enableAutoLock() {
        mAutoLockMenu.setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.autolockDivider).setVisibility(View.VISIBLE);
    }

    /**
     * Hides the social-network row and both of its section dividers as a group.
     */
    private void hideSocialNetwork() {
        mSocialNetworkMenu.setVisibility(View.GONE);
        getActivity().findViewById(R.id.socialnetworkSectionDivider).setVisibility(View.GONE);
        getActivity().findViewById(R.id.socialnetworkSectionDivider2).setVisibility(View.GONE);
    }

    /**
     * Creates the watch-face dialog once and then reuses it until closeWFDialog or a back press
     * sets the field to null. The initial style depends on mIndeterminateProgessState: before any
     * progress update it is an indeterminate "please wait" dialog, afterwards a loading dialog.
     */
    private RestoreCommonDialog prepareWFDialog() {
        if (mWatchfaceCommonDialog == null) {
            Context context = getContext();
            mWatchfaceCommonDialog = new RestoreCommonDialog(context);
            mWatchfaceCommonDialog.createDialog();
            // Once a progress update has run, later dialogs skip setIndeterminate(true) and only
            // set the loading message.
            if (!mIndeterminateProgessState) {
                mWatchfaceCommonDialog.setIndeterminate(true);
                mWatchfaceCommonDialog.setMessage(context.getString(R.string.progressdialog_please_wait));
            } else {
                mWatchfaceCommonDialog
                        .setMessage(context.getString(R.string.popup_loading_watchface));
            }
            // Back dismisses the dialog and clears the field, so the next prepareWFDialog builds a
            // fresh one; other keys are left to the dialog.
            mWatchfaceCommonDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        Log.d(TAG, "cancelling dialog");
                        mWatchfaceCommonDialog.dismiss();
                        mWatchfaceCommonDialog = null;
                        return true;
                    }
                    return false;
                }
            });
            mWatchfaceCommonDialog.setTitle(context.getString(R.string.menu_home_screen));
        }

        return mWatchfaceCommonDialog;
    }

    /**
     * Reuses the prepared dialog and shows it only if it is not already on screen, so repeated
     * calls do not stack dialogs.
     */
    @Override
    public void showWFProgressDialog() {
        Log.d(TAG, "showWFProgressDialog");
        mWatchfaceCommonDialog = prepareWFDialog();
        if (!mWatchfaceCommonDialog.isShowing()) {
            mWatchfaceCommonDialog.show();
        }
    }

    /**
     * The first update turns the dialog determinate and changes its message; after that, progress
     * only moves forward. Example: with the bar at 40, an update of 35 is ignored and 60 is
     * applied. Updates that arrive when no dialog exists are dropped.
     */
    @Override
    public void onWFProgressUpdate(final int progress, final String tizenVersion) {
        Log.d(TAG, "onWFProgressUpdate [" + progress + "]");
        if (mWatchfaceCommonDialog != null) {
            // Runs once per fragment instance, since the flag is set to true right after.
            if (!mIndeterminateProgessState) {
                Log.d(TAG, "Removing the IndeterminateProgessState");
                if(mWatchfaceCommonDialog != null) {
                    mWatchfaceCommonDialog.setIndeterminate(false);
                    mWatchfaceCommonDialog.setMessage(getContext()
                            .getString(R.string.popup_loading_watchface));
                }
                mIndeterminateProgessState = true;
            }

            if (mWatchfaceCommonDialog.getProgress() < progress) {
                mWatchfaceCommonDialog.updateProgressOnProgressBar(progress);
                mWatchfaceCommonDialog.updateProgressOnTextView(progress);
            }
        }
    }

    /**
     * closeWFDialog runs first in every case, so a showing dialog is always dismissed. The method
     * returns early only when nothing was showing and stopGet is false. When the presenter reports
     * the data loaded, ClockFragment opens only if the clock list XML exists and the clock data
     * checks out; otherwise the waiting dialog takes over.
     */
    @Override
    public void closeWFProgressDialog(boolean stopGet) {
        Log.d(TAG, "closeWFProgressDialog");
        if (!closeWFDialog() && !stopGet) {
            return;
        }
        if (mPresenter != null && mPresenter.isWFLoaded()) { // all right, we
                                                             // got it all!
            Context context = getContext();
            if(context != null) {
                // Both checks are evaluated so that debuggable builds can report each missing
                // piece separately.
                boolean isClockListXmlExist = ClockUtils.hasClockListXml(context);
                boolean isClockValid = ClockUtils.verifyClocksData(context);
                if (isClockListXmlExist && isClockValid) {
                    Navigator.startSecondLvlFragment(context, ClockFragment.class);
                } else {
                    if (Utilities.DEBUGGABLE()) {
                        if (!isClockListXmlExist) {
                            Toast.makeText(context, "No clocklist.xml!!!", Toast.LENGTH_LONG).show();
                        }

                        if (!isClockValid) {
                            Toast.makeText(context, "No all image files!!!", Toast.LENGTH_LONG).show();
                        }
                    }
                    Log.e(TAG, "Failed to enter watchface menu!!!");
                    // The fallback gives the clock data up to 20 seconds; closeWaitingProgress can
                    // open ClockFragment sooner.
                    startWaitingProgress();
                }
            }
        }
    }

    /**
     * Returns whether a dialog was showing; true also means the field is now null.
     */
    private boolean closeWFDialog() {
        boolean isShowing = (mWatchfaceCommonDialog != null && mWatchfaceCommonDialog.isShowing());
        Log.d(TAG, "dismissing dialog [" + isShowing + "]");
        if (isShowing) {
            mWatchfaceCommonDialog.dismiss();
            mWatchfaceCommonDialog = null;
        }
        return isShowing;
    }

    /**
     * Creates the waiting dialog, only if a context exists, and posts a 20 * 1000 = 20000 ms
     * timeout. If the dialog is still showing when the timeout runs, it is dismissed and
     * ClockFragment opens. The runnable is posted even when no dialog was created, and then does
     * nothing.
     */
    public void startWaitingProgress() {
        Log.i(TAG, "startWaitingProgress()");

        Context context = getContext();
        if (context != null) {
            // The dialog is stored in the static field, which the timeout and closeWaitingProgress
            // both check before acting.
            mWaitingProgressDialog = new CommonDialog(context, 0, 4, 0);
            mWaitingProgressDialog.createDialog();
            mWaitingProgressDialog.setMessage(getString(R.string.progressdialog_please_wait));
        } else {
            Log.e(TAG, "context is null!!!");
        }

        // The runnable reads the shared field when it runs, not a captured dialog, so clearing the
        // field earlier cancels its navigation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mWaitingProgressDialog != null) {
                    if (mWaitingProgressDialog.isShowing()) {
                        mWaitingProgressDialog.dismiss();
                        mWaitingProgressDialog = null;

                        Context context = getContext();
                        if (context != null) {
                            Navigator.startSecondLvlFragment(context, ClockFragment.class);
                        } else {
                            Log.e(TAG, "context is null!!!");
                        }
                    }
                }
            }
        }, 20 * 1000);
    }

    /**
     * Dismisses the waiting dialog and opens ClockFragment at once. If the dialog is missing or
     * already hidden, it only logs an error, so ClockFragment opens at most once between this
     * method and the timeout.
     */
    @Override
    public void closeWaitingProgress() {
        Log.i(TAG, "closeWaitingProgress()");
        if (mWaitingProgressDialog != null) {
            if (mWaitingProgressDialog.isShowing()) {
                // The field is cleared here, so the pending 20 s runnable finds no dialog and
                // does not navigate again.
                mWaitingProgressDialog.dismiss();
                mWaitingProgressDialog = null;

                Context context = getContext();
                if (context != null) {
                    Navigator.startSecondLvlFragment(context, ClockFragment.class);
                } else {
                    Log.e(TAG, "context is null!!!");
                }
            } else {
                Log.e(TAG, "closeWaitingProgress() - mWaitingProgressDialog is not showing!!!");
            }
        } else {
            Log.e(TAG, "closeWaitingProgress() - mWaitingProgressDialog is null!!!");
        }
    }

    /**
     * Overload that enables or disables a row by a plain flag: a TextView label turns black or
     * grey, and a SettingDoubleTextItemWithNoRipple label is enabled or disabled with the row.
     */
    private void updateMenuStatus(RelativeLayout menu, boolean b) {
        menu.setEnabled(b);
        View v = menu.findViewById(R.id.Menu_Name);
        // The instanceof tests are checked in order, so a label that is a TextView takes the
        // colour branch even if it also matches the second type.
        if (v instanceof TextView) {
            ((TextView) menu.findViewById(R.id.Menu_Name)).setTextColor(
                    b ? Color.BLACK : Color.GRAY);
        } else if (v instanceof SettingDoubleTextItemWithNoRipple) {
            (menu.findViewById(R.id.Menu_Name)).setEnabled(b);
        }
    }

    /*
     * Sets the update badge and its click handler from the number of apps
     * with updates reported by GalaxyApps.
     */
    private void refreshAdapter() {
        Log.d(TAG, "refreshAdapter()");
        // Also called from TipsSetting callbacks, which can arrive after the fragment has
        // detached; without an activity there is nothing to update.
        if (getActivity() == null) {
            return;
        }

        // The update count and the badge flag both come from TipsSetting; the flag can hide the
        // badge even when updates exist.
        int count = TipsSetting.getAppsForUpdate(getActivity());
        boolean isShowingBadge = TipsSetting.getUpdateBadgeFlag(getActivity());
        boolean isConnected = ConnectionManager.getInstance().getConnectionStatus();
        int connectionType = HostManagerUtils.getConnectedType(HostManagerUtils
                .getCurrentDeviceID(getActivity()));
        if (mSamsungGalaxyAppsMenu_Badge != null && mSamsungGalaxyAppsMenu_Badge_Text != null) {
            // The badge appears only while connected with connection type 1; any other type, or no
            // connection, hides it and removes its click listener.
            if (isConnected && connectionType == 1) {
                // Example: 0 updates, or the badge flag cleared, hides the badge; 1 update uses
                // the single-app text; 3 updates fill the multi-app format with 3.
                if (count == 0 || !isShowingBadge) {
                    Log.d(TAG, "set update Badge to invisible.");
                    mSamsungGalaxyAppsMenu_Badge.setVisibility(View.GONE);

                    mSamsungGalaxyAppsMenu_Badge_Text.setOnClickListener(null);
                } else {
                    mSamsungGalaxyAppsMenu_Badge.setVisibility(View.VISIBLE);

                    Log.d(TAG, "set update Badge to visible. :" + mSamsungGalaxyAppsMenu_Badge.getVisibility());
                    Log.d(TAG, "count = " + count);
                    if (count == 1) {
                        mSamsungGalaxyAppsMenu_Badge_Text.setText(R.string.update_noti_badge_single);
                    } else {
                        mSamsungGalaxyAppsMenu_Badge_Text.setText(String.format(getContext()
                                .getString(R.string.update_noti_badge_multi), count));
                    }
                    mSamsungGalaxyAppsMenu_Badge_Text
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Log.d(TAG, "Badge Click!");
                                    // Clearing "update_badge_flag" and the tip entries marks the
                                    // badge as seen; apply() writes them without blocking the
                                    // click.
                                    SharedPreferences preferenceBadge = getActivity()
                                            .getSharedPreferences("pmsharedprefernece", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editorBadge = preferenceBadge.edit();
                                    editorBadge.putBoolean("update_badge_flag",
                                            false);
                                    editorBadge.putBoolean("app_update_tip_show",
                                            false);
                                    editorBadge.putString("app_update_app_name",
                                            null);
                                    editorBadge.apply();
                                    // The GalaxyApps constructor is called with mode 8 and the
                                    // object is not kept.
                                    new GalaxyApps(getContext(), 8);
                                    TipsSetting.notifyAllListener(true);
                                }
                            });
                }
            } else {
                mSamsungGalaxyAppsMenu_Badge.setVisibility(View.GONE);
                mSamsungGalaxyAppsMenu_Badge_Text.setOnClickListener(null);
            }
        }
    }

    /**
     * Defaults to the disconnected text. When connected, type 1 selects the BT-or-SCS text and
     * type 2 the remotely-connected text; any other type keeps the disconnected text even though
     * connectivityStatus is true.
     */
    private void setConnectionsGroupLayoutSubText(boolean connectivityStatus) {
        Activity activity = getActivity();
        if (activity != null) {
            Resources resources = activity.getResources();
            // Assigned first so that the disconnected and unknown-type cases need no extra branch.
            String subText = resources.getString(R.string.settings_sbody_disconnected);
            if (connectivityStatus) {
                // The type is read from HostManagerUtils for mDeviceId, not taken from the
                // presenter that drives the menu masks.
                int connectType = getConnectionType(mDeviceId);
                switch (connectType) {
                    case 1:
                        subText =  resources.getString(R.string.tv_bt_or_scs_text);
                        break;
                    case 2:
                        subText = resources.getString(R.string.settings_sbody_remotely_connected);
                        break;
                    default:
                        break;
                }
            }
            mConnectionsMenu.setSubText(subText);
        }
    }

    private int getConnectionType(String deviceId) {
        return HostManagerUtils.getConnectedType(deviceId);
    }

    /**
     * Method Will Handle Autolock switch OnChange
     */
    public void onChangeAutolockSwitch() {
        // Launches the system lock screen settings for the switch's new state. Above N (API 24) it
        // targets the settings app's SetNewPasswordActivity with the SET_NEW_PASSWORD action;
        // otherwise ChooseLockGeneric with ACTION_MAIN. Both use an explicit component in the
        // com.android.settings package.
        Intent mAutolockIntent = null;
        ComponentName mAutolockToLaunch;
        Log.d(TAG, "onChangeAutolockSwitch:isChecked="+mAutoLockSwitch.isChecked());
        Log.d(TAG, "onClickAutolock Build.VERSION.SDK_INT: " + Build.VERSION.SDK_INT);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            mAutolockToLaunch = new ComponentName(PACKAGE_NAME_SETTING,
                    "com.android.settings.password.SetNewPasswordActivity");
            mAutolockIntent = new Intent("android.app.action.SET_NEW_PASSWORD");
        } else {
            mAutolockToLaunch = new ComponentName(PACKAGE_NAME_SETTING,
                    "com.android.settings.ChooseLockGeneric");
            mAutolockIntent = new Intent(Intent.ACTION_MAIN);
        }
        mAutolockIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mAutolockIntent.setComponent(mAutolockToLaunch);

        Log.d(TAG, "isSmartLock() :: " + isSmartLock());
        Log.d(TAG, "mAutoLockSwitch.isChecked() :: " + mAutoLockSwitch.isChecked());

        // When smart lock is already on and the switch reads checked, no extra is added and
        // settings opens plainly. Otherwise "turn-on" or "turn-off" is set to true; example: smart
        // lock off and the user checks the switch gives "turn-on".
        if(isSmartLock() && mAutoLockSwitch.isChecked()){
            Log.d(TAG, "onChangeAutolockSwitch isSmartLock and mAutoLockSwitch are true need to launch the verifer screen");
        } else {
            mAutolockIntent.putExtra(mAutoLockSwitch.isChecked() ? "turn-on" : "turn-off",
                    true);
        }

        // NEW_TASK together with CLEAR_TOP starts settings in its own task and clears any instance
        // already on top of it.
        mAutolockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mAutolockIntent);
    }

    /**
     * Returns true only when the device has a secure keyguard whose stored password quality equals
     * the factory smart-unlock value or KITKAT_SMART_UNLOCK. Above Q, or when the factory calls
     * throw, it returns false.
     */
    private Boolean isSmartLock() {
       Boolean isSmartLock = false;
        int kgPasswordQuality = 0;
        Log.i(TAG, "isSmartLock()");
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            Log.i(TAG, "isSmartLock Build.VERSION.SDK_INT > Build.VERSION_CODES.Q");
            return false;
        }
        // Any exception from the lock-pattern, user-handle or policy factories is caught, so
        // isSmartLock keeps its false value.
        try {
            if (LockPatternFactory.get().isSecure(getContext(),
                    UserHandleFactory.get().myId())) {
                kgPasswordQuality = LockPatternFactory.get().getKeyguardStoredPasswordQuality(getContext(),
                        UserHandleFactory.get().myId());
                Log.d(TAG, "PasswordQuality :" + kgPasswordQuality);

                // Either value counts as smart lock; any other quality, such as a plain PIN,
                // leaves the result false.
                if ((kgPasswordQuality == DevicePolicyManagerFactory.get().PASSWORD_QUALITY_SMARTUNLOCK())
                        || (kgPasswordQuality == KITKAT_SMART_UNLOCK)) {

                    Log.d(TAG, "lock type = smart unlock!!!!!");
                    isSmartLock = true;
                }
            }
        } catch (Exception ne) {
            ne.printStackTrace();
        }
        Log.d(TAG, "isSmartLock : " + isSmartLock);
        return isSmartLock;
    }

    /**
     * Decides whether the auto-lock row can be used on this device. Above Q it hides the row. If
     * the SD-policy probe fails, the row is disabled and unchecked. Otherwise the password quality
     * required by known email and device-management admins is combined with encryption and storage
     * policies to enable the row, or to disable and uncheck it.
     */
    private void AutoLockEnable() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            Log.i(TAG, "AutoLockEnable() Build.VERSION.SDK_INT > Build.VERSION_CODES.Q");
            mAutoLockMenu.setVisibility(View.GONE);
            getActivity().findViewById(R.id.autolockDivider).setVisibility(View.GONE);
            return;
        }

        Log.i(TAG, "AutoLockEnable()");
        DevicePolicyManager dp;
        boolean isSdPolicy = false;

        // NoClassDefFoundError is an Error, not an Exception, so it needs its own catch; both
        // catches give the same disabled row with its explanation subtext.
        try {
            isSdPolicy = DevicePolicyManagerFactory.get().supportSdPolicies(getContext());
        } catch (NoClassDefFoundError ex) {
            mAutoLayout.setEnabled(false);
            mAutoLayout.setSubText(R.string.setting_auto_lock_disable_desc);
            mAutoLockSwitch.setChecked(false);
            ex.printStackTrace();
            return;
        } catch (Exception ex) {
            mAutoLayout.setEnabled(false);
            mAutoLayout.setSubText(R.string.setting_auto_lock_disable_desc);
            mAutoLockSwitch.setChecked(false);
            ex.printStackTrace();
            return;
        }

        int emailquality = 0;

        int threelmquality = 0;

        // When the device policy service is unavailable, no enable or disable step runs and the
        // row keeps whatever state it had.
        dp = (DevicePolicyManager) getContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (null != dp) {
            // Every active admin is checked. Matching email policy admins set emailquality and the
            // device-management receiver sets threelmquality; with no active admins both stay 0.
            List<ComponentName> appList = dp.getActiveAdmins();
            try {
                if (appList != null && !appList.isEmpty()) {
                    ComponentName mCmpamanager;
                    Iterator<ComponentName> iterator = appList.iterator();

                    while (iterator.hasNext()) {
                        mCmpamanager = iterator.next();

                        Log.d(TAG, "Autolock EAS before check admin ClassName : "
                                + mCmpamanager.getClassName());

                            // Three email policy admin class names count as the same requirement;
                            // if several are active, the last one iterated decides emailquality.
                            if ("com.android.email.SecurityPolicy$PolicyAdmin".equals(mCmpamanager
                                    .getClassName())
                                    ||  "com.samsung.android.email.SecurityPolicy$PolicyAdmin".equals(
                                    mCmpamanager.getClassName())
                                    ||  ("com.samsung.android.email.provider.SecurityPolicy$PolicyAdmin".equals(
                                    mCmpamanager.getClassName()))) {

                                Log.d(TAG, "Autolock EAS check admin ClassName : "
                                        + mCmpamanager.getClassName());

                                try {
                                    // A SecurityException leaves emailquality at its previous
                                    // value: 0, or the quality from an earlier matching admin.
                                    emailquality = dp.getPasswordQuality(mCmpamanager);
                                } catch (SecurityException e) {
                                    e.printStackTrace();
                                    Log.d(TAG, "getPasswordQuality " + e.getMessage());
                                }

                                Log.d(TAG, "Autolock getPasswordQuality : "
                                        + emailquality);

                            }

                            // Only this exact receiver class sets threelmquality.
                            if ("com.threelm.dm.DeviceAdminComponent$DeviceAdministrationChangesReceiver".equals(
                                    mCmpamanager
                                            .getClassName())) {

                                try {
                                    threelmquality = dp.getPasswordQuality(mCmpamanager);
                                } catch (SecurityException e) {
                                    e.printStackTrace();
                                    Log.d(TAG, "getPasswordQuality " + e.getMessage());
                                }
                                // Raises a lower value to the 131072 floor. Once this admin is
                                // seen, threelmquality is never 0, so the enable checks below pass
                                // only when it equals PASSWORD_QUALITY_SMARTUNLOCK().
                                if (threelmquality < 131072) {
                                    threelmquality = 131072;
                                }
                                Log.d(TAG, "Autolock EAS check admin threelmquality : "
                                        + threelmquality);
                            }
                        }

                }
            } catch (Exception ex) {
                Log.d(TAG, "Problem occurred in AutoLockEnable(): " + ex.getMessage());
                ex.printStackTrace();
            }

            Log.d(TAG, "Autolock value _ PASSWORD_QUALITY_SMARTUNLOCK : "
                    + DevicePolicyManagerFactory.get().PASSWORD_QUALITY_SMARTUNLOCK());
            // When getLOSStatus() is true only the admin qualities are checked. Otherwise the row
            // additionally needs no required storage card encryption, an encryption status other
            // than 3 and no SD policy.
            if (getLOSStatus()) {
                // Each quality passes when it is 0 (no requirement found) or equals the
                // smart-unlock quality. Example: emailquality 0 and threelmquality 0 enable the
                // row.
                if ((DevicePolicyManagerFactory.get().PASSWORD_QUALITY_SMARTUNLOCK() == emailquality || emailquality == 0)
                        && (DevicePolicyManagerFactory.get().PASSWORD_QUALITY_SMARTUNLOCK() == threelmquality || threelmquality == 0)) {
                    Log.d(TAG, "Autolock Enabled. emailquality  " + emailquality
                             + "threelmquality  " + threelmquality);
                    mAutoLayout.setEnabled(true);
                    mAutoLayout.setSubText(R.string.setting_screen_lock_desc);
                } else {
                    Log.d(TAG, "Autolock Disabled. emailquality  " + emailquality
                            + "threelmquality  " + threelmquality);
                    mAutoLayout.setEnabled(false);
                    mAutoLayout.setSubText(R.string.setting_auto_lock_disable_desc);
                    mAutoLayout.setChecked(false);
                    }
            } else if (!DevicePolicyManagerFactory.get().getRequireStorageCardEncryption(dp, null)
                    && getEncryptionStatus() != 3
                            && !isSdPolicy
                            && (DevicePolicyManagerFactory.get().PASSWORD_QUALITY_SMARTUNLOCK() == emailquality || emailquality == 0)
                            && (DevicePolicyManagerFactory.get().PASSWORD_QUALITY_SMARTUNLOCK() == threelmquality || threelmquality == 0)) {
                // Every condition above must hold; failing any one of them leads to the disabled
                // branch, which also unchecks the row.
                Log.d(TAG, "Autolock Enabled. emailquality  " + emailquality
                        + "threelmquality  " + threelmquality);
                mAutoLayout.setEnabled(true);
                mAutoLayout.setSubText(R.string.setting_screen_lock_desc);
            } else {
                Log.d(TAG, "Autolock Disabled. emailquality  " + emailquality
                        + "threelmquality  " + threelmquality);
                mAutoLayout.setEnabled(false);
                mAutoLayout.setSubText(R.string.setting_auto_lock_disable_desc);
                mAutoLayout.setChecked(false);
            }
        }
        Log.i(TAG, "AutoLockEnable() ends");
    }

    // 3: encrypted, 0: unsupported, 1: not encrypted
    private int getEncryptionStatus() {
        Log.i(TAG, "getEncryptionStatus()");
        // Reads ro.crypto.state with "unencrypted" as the default; the comparisons ignore case,
        // and any value other than "encrypted" or "unsupported" gives 1.
        String status = SystemPropertyFactory.getAndroidSystemProperty().get("ro.crypto.state", "unencrypted");

        if ("encrypted".equalsIgnoreCase(status)) {
            return 3;
        } else if ("unsupported".equalsIgnoreCase(status)) {
            return 0;
        }
        return 1;
    }

    /**
     * True only when ro.crypto.default.encrypted equals "true", ignoring case; a missing property
     * defaults to "false".
     */
    private boolean getLOSStatus() {
        final boolean los = "true".equalsIgnoreCase(SystemPropertyFactory.getAndroidSystemProperty().get("ro.crypto.default.encrypted", "false"));
        if (los) {
            return true;
        }
        return false;
    }
    /**
     * Shows both quick-messages dividers when the auto-lock or social-network row is visible. It
     * never hides them, so once shown they stay visible for the life of this view.
     */
    private void setDividerCondition()
    {
        if (mAutoLockMenu.getVisibility() == View.VISIBLE || mSocialNetworkMenu.getVisibility() == View.VISIBLE)
        {
            getActivity().findViewById(R.id.quickmessagesSectionDivider1).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.quickmessagesSectionDivider2).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called through TipsSetting from registration in onCreateView until removal in onDestroy. It
     * refreshes the badge only while the fragment has an activity, because refreshAdapter reads
     * preferences and resources through it.
     */
    private UpdateCheckListener listener = new UpdateCheckListener() {
        @Override
        public void onDataChanged(final boolean isAppsUpdated) {
            Activity activity = getActivity();
            if (activity != null) {
                Log.d(TAG, "onDataChanged()");
                refreshAdapter();
            }
        }
    };
}
