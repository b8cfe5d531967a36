/*
 * Runs the settings screen for the wearable's connection: the master connection switch, the 3G
 * remote connection row, Wi-Fi profile sync, auto switch, connection notification and a hidden IoT
 * token entry. onActivityCreated registers a message handler with HostManagerInterface, subscribes
 * to ConnectionManager events and registers a broadcast receiver. onStart then looks up the views,
 * builds the ConnectionUIManager, loads saved preferences into the switches and wires their click
 * listeners, and onResume resyncs the master switch and enables or dims the dependent rows.
 * Wearable messages, connection events and broadcasts all go through the one shared
 * ConnectionUIManager, and onDestroy undoes the registrations.
 */
package com.samsung.android.gearfit2plugin.activity.connection;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.samsung.android.gearfit2plugin.ConnectionManager;
import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.ConnectionUtil;
import com.samsung.android.gearfit2plugin.activity.setting.items.SettingDoubleTextWithSwitchItem;
import com.samsung.android.gearfit2plugin.activity.setting.items.SettingSingleTextItem;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearfit2plugin.commonui.CommonDialog;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.gearfit2plugin.util.LoggerUtil;
import com.samsung.android.hostmanager.service.samsungaccount.SARequestAppInfo;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

public class ConnectionsGroupActivity extends BaseFragment {
    public static final String TAG = ConnectionsGroupActivity.class.getSimpleName();

    /**
     * Set to the hosting activity in onActivityCreated; hideSyncWifiProfile checks it for null
     * before touching views.
     */
    private Context mContext;
    /**
     * Nulled in onDestroy, which is why onActivityResult fetches the singleton again before using
     * it.
     */
    private HostManagerInterface mHostManagerInterface = HostManagerInterface.getInstance();
    private TextView mOnOffTextView;
    private RelativeLayout mConnectionLayout;
    private SettingDoubleTextWithSwitchItem mThreeGLayout;
    private SettingDoubleTextWithSwitchItem mSyncWifiProfilesLayout;
    private SettingDoubleTextWithSwitchItem mAutoSwitchLayout;
    private SettingDoubleTextWithSwitchItem mConnectionNotiLayout;
    private Switch mConnectionSwitch;
    private Switch mThreeGSwitch;
    private Switch mSyncWifiProfilesSwitch;
    private Switch mAutoSwitchLayoutSwitch;
    private Switch mConnectionNotiSwitch;
    private SettingSingleTextItem mIotTokenSettingLayout;
    /**
     * Counts taps on the IoT token row; it is set once per fragment instance, so the count
     * survives re-runs of onStart, which only reattach the listener.
     */
    private int mShowIotTokenSettingLayout = 0;
    /**
     * Filled in onStart from the current device, so code that runs before onStart sees it unset.
     */
    private String mDeviceId;
    private View mSyncWifiProfileDivider;
    /**
     * Shared by the wearable-message handler, the ConnectionManager listener, the broadcast
     * receiver and the lifecycle methods; it is replaced in manageMasterSwitch and cleared in
     * onDestroy.
     */
    private ConnectionUIManager mConnectionUIManager;

    /**
     * Registered with HostManagerInterface in onActivityCreated and unregistered in onDestroy; it
     * only acts on the 3G-setting reply from the wearable and only logs other message codes.
     */
    private Handler mConnectionsGroupListener = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "ConnectionsGroupListener : " + msg.what);

            if (msg.what == GlobalConst.JSON_MESSAGE_3G_CONNECTION_VALUE_SET_FROM_WEARABLE) {
                Log.d(TAG, "ConnectionsGroupListener::dismiss remote dialog");
                // Builds a manager on demand if a message arrives while none exists; this happens
                // before the activity check, so the manager is created even when the method then
                // returns early.
                if (mConnectionUIManager == null) {
                    mConnectionUIManager = new ConnectionUIManager(getActivity(), getActivity(), mDeviceId,
                        mConnectionLayout, mConnectionSwitch, mThreeGLayout, mThreeGSwitch);
                }
                FragmentActivity fragment = getActivity();
                if (fragment == null || fragment.isFinishing()) {
                    return;
                }
                Bundle bundle = msg.getData();
                // Bundle values arrive as strings; Boolean.valueOf yields true only for "true" in
                // any letter case, so a missing or null key reads as false.
                boolean validValue = Boolean.valueOf(bundle.getString("setting_value"));
                boolean endProgress = Boolean.valueOf(bundle.getString("end_progress"));
                String errorCode = bundle.getString("error_code");

                Log.d(TAG, "mConnectionsGroupListener.handleMessage() settingValue : " + validValue
                        + " endProgress : " + endProgress + " errorCode : " + errorCode);

                mConnectionUIManager.updateRemoteConnSetting(validValue);
                // The error code is passed through as received and may be null when the wearable
                // sends none.
                mConnectionUIManager.showSAErrorPopup(errorCode);

                if (endProgress) {
                    Log.d(TAG, "mConnectionsGroupListener.handleMessage() dismiss remote dialog");
                    // The remote turn-on progress dialog is closed only when the wearable marks
                    // the exchange as finished; intermediate updates just refresh the switch
                    // state.
                    mConnectionUIManager.dismissRemoteTurnOnDialog(isAdded(), isRemoving());
                }
            }
        }
    };

    /**
     * Subscribed in onActivityCreated and unsubscribed first thing in onDestroy; the callbacks
     * assume mConnectionUIManager and the row views have already been set by onStart.
     */
    private final ConnectionManager.IEvents mConnectionListener = new ConnectionManager.IEvents() {

        @Override
        public void onDisconnected() {
            mConnectionUIManager.syncConnectionSwitch();
            mConnectionUIManager.dismissDisconnectDialog();
            mConnectionUIManager.dismissThreeGDisconnectDialog();
            // With no connection, all three dependent rows (3G, Wi-Fi sync, auto switch) are
            // disabled so they cannot be toggled.
            mThreeGLayout.setEnabled(false);
            mOnOffTextView.setText(R.string.off_text);
            int lastChangedType = ConnectionManager.getInstance().getLastChangedType();
            // The connect dialog is closed only when ConnectionManager reports a non-zero last
            // changed type.
            if (lastChangedType != 0) {
                ConnectionUtil.dismissConnectDialog();
            }
            mSyncWifiProfilesLayout.setEnabled(false);
            mAutoSwitchLayout.setEnabled(false);
        }

        @Override
        public void onConnected() {
            mConnectionUIManager.syncConnectionSwitch();
            int connectionInfo = mHostManagerInterface.getConnectedType(mDeviceId);
            // Uses the same rule as onResume: connected type 2 dims the three dependent rows, and
            // any other type enables them.
            if (connectionInfo == 2) { // to make dim
                mThreeGLayout.setEnabled(false);
                mSyncWifiProfilesLayout.setEnabled(false);
                mAutoSwitchLayout.setEnabled(false);
            } else {
                mThreeGLayout.setEnabled(true);
                mSyncWifiProfilesLayout.setEnabled(true);
                mAutoSwitchLayout.setEnabled(true);
            }
            mOnOffTextView.setText(R.string.on_text);
        }

        @Override
        public void onReceived(Intent intent) {
            HostManagerInterface.getInstance().logging(TAG, "CM::onReceived()action = " + intent.getAction());
            // Only the reset-reconnect action opens the first-connection popup; other actions are
            // only logged.
            if ("android.intent.watchmanager.action.RESET_GEAR_RECONNECT".equals(intent.getAction())) {
                showFirstConnectionPopup();
            }
        }
    };

    /**
     * Holds the first-connection popup so a second reset event can see that it is already showing
     * and skip building another.
     */
    private CommonDialog commonDialog = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView()::inflater = " + inflater + ", container = " + container + ", savedInstanceState = " + savedInstanceState);
        return inflater.inflate(R.layout.activity_connections_group, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.i(TAG, "onActivityCreated()");
        super.onActivityCreated(savedInstanceState);

        // Registration happens before onStart has looked up any views, so callbacks that arrive
        // this early reach the handler before the row fields are set.
        mHostManagerInterface.setConnectionsGroupListener(mConnectionsGroupListener);

        ConnectionManager.getInstance().subscribe(mConnectionListener);

        mContext = getActivity();
        getActivity().setTitle(getActivity().getApplicationContext().getString(R.string.settings_mbody_gear_connection));

        IntentFilter filter = new IntentFilter();
        filter.addAction(GlobalConst.ACTION_CONNECTION_STATUS_CHANGED);
        // Registered with the host manager permission, so only broadcasters holding that
        // permission reach mReceiver; onDestroy unregisters it.
        getActivity().registerReceiver(mReceiver, filter, GlobalConst.ACCESS_UNIFIED_HOST_MANAGER_PERM, null);

        // This instance is built before onStart has assigned mDeviceId and the views;
        // manageMasterSwitch replaces it in onStart with one built from the looked-up views.
        mConnectionUIManager = new ConnectionUIManager(getActivity(), getActivity(), mDeviceId,
                    mConnectionLayout, mConnectionSwitch, mThreeGLayout, mThreeGSwitch);
    }


    @Override
    public void onStart() {
        super.onStart();

        mDeviceId = HostManagerUtils.getCurrentDeviceID(mContext);
        mConnectionLayout = (RelativeLayout) getActivity().findViewById(R.id.switch_container);
        mThreeGLayout = (SettingDoubleTextWithSwitchItem) getActivity().findViewById(R.id.threeGSettingLinear);
        mSyncWifiProfilesLayout = (SettingDoubleTextWithSwitchItem) getActivity().findViewById(R.id.syncWifiProfilesLinear);
        mSyncWifiProfileDivider = getActivity().findViewById(R.id.syncWifiProfileDivider);
        mAutoSwitchLayout = (SettingDoubleTextWithSwitchItem) getActivity().findViewById(R.id.auto_switch_Linear);
        mConnectionNotiLayout = (SettingDoubleTextWithSwitchItem) getActivity().
                findViewById(R.id.connection_notification_linear);
        // Each SettingDoubleTextWithSwitchItem is read as holding its Switch at child index 1; the
        // same cast is used for the 3G, sync and auto switch rows below.
        mConnectionNotiSwitch = (Switch) mConnectionNotiLayout.getChildAt(1);
        mConnectionNotiLayout.setClickable(true);
        mConnectionSwitch = (Switch) getActivity().findViewById(R.id.switch_btn);
        mThreeGSwitch = (Switch) mThreeGLayout.getChildAt(1);
        mSyncWifiProfilesSwitch = (Switch) mSyncWifiProfilesLayout.getChildAt(1);
        mAutoSwitchLayoutSwitch = (Switch) mAutoSwitchLayout.getChildAt(1);
        mOnOffTextView = (TextView) getActivity().findViewById(R.id.switch_text);
        mIotTokenSettingLayout = (SettingSingleTextItem) getActivity().findViewById(R.id.iot_token_setting);
        // hidden entry: the 4th tap shows the label, later taps request the IoT token
        mIotTokenSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mShowIotTokenSettingLayout == 3) {
                    // The label is static text set only on the fourth tap; from then on it stays
                    // until the view is rebuilt.
                    mIotTokenSettingLayout.setText("get the iot token for WTS");
                } else if (mShowIotTokenSettingLayout > 3) {
                    HostManagerUtils.showToast(getActivity(), "start to request iot token");
                    int requestCode = SARequestAppInfo.requestModeToCode(SARequestAppInfo.REQUEST_MODE.GET_AUTH_FOR_WTS_TOKEN);
                    HostManagerInterface.getInstance().requestToken(requestCode, mDeviceId);
                }
                // Increments after the checks, so the fourth tap (count 3) sets the label and the
                // fifth and every later tap (count 4 or more) send a token request for the current
                // device.
                mShowIotTokenSettingLayout++;

            }
        });

        // Must run after the view lookups above, because the new ConnectionUIManager is built from
        // mConnectionLayout, mConnectionSwitch, mThreeGLayout and mThreeGSwitch.
        manageMasterSwitch();

        boolean isAutoSwitchChecked = false;

        // The 3G and sync switches are made non-focusable and non-clickable so touches go to their
        // row layouts, whose listeners do the toggling.
        mThreeGSwitch.setFocusable(false);
        mThreeGSwitch.setClickable(false);
        mSyncWifiProfilesSwitch.setFocusable(false);
        mSyncWifiProfilesSwitch.setClickable(false);

        if(!HostManagerUtils.isSupportWifiSync()) {
            hideSyncWifiProfile();
        }

        // Defaults to on: a missing or empty stored value leaves it true, while any stored value
        // other than "true" turns it off.
        boolean isSyncWifiProfilesAvailable = true;
        String syncWifiProfilesPrefValue = mHostManagerInterface.getPreference(HostManagerUtils.getCurrentDeviceID(mContext), "sync_wifi_profiles_available");
        if (syncWifiProfilesPrefValue != null && !syncWifiProfilesPrefValue.isEmpty()) {
            isSyncWifiProfilesAvailable = Boolean.valueOf(syncWifiProfilesPrefValue);
        }
        mSyncWifiProfilesSwitch.setChecked(isSyncWifiProfilesAvailable);
        // Logs the same event code on load and on each toggle, with "1000" for on and "0" for off.
        LoggerUtil.insertLog(mContext, "G011", null, isSyncWifiProfilesAvailable ? "1000" : "0");

        mSyncWifiProfilesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips based on the row layout's checked state rather than reading
                // mSyncWifiProfilesSwitch, unlike the auto switch and notification rows below.
                boolean isChecked = !mSyncWifiProfilesLayout.isChecked();
                mSyncWifiProfilesSwitch.setChecked(isChecked);

                String deviceId = HostManagerUtils.getCurrentDeviceID(mContext);
                if (mHostManagerInterface != null) {

                    // Stored per device, under the same key that is read back at startup.
                    mHostManagerInterface.updatePreference(deviceId, "sync_wifi_profiles_available", String.valueOf(isChecked));

                    // Only turning sync on pushes a message to the wearable; turning it off just
                    // updates the stored preference.
                    if (isChecked) {
                        mHostManagerInterface.sendJSONDataFromApp(deviceId, GlobalConst.JSON_MESSAGE_SYNC_WIFI_AP_DATA_FROM_APPSIDE, "true");
                    }
                    LoggerUtil.insertLog(mContext, "G011", null, isChecked ? "1000" : "0");
                }
            }
        });
        // Despite the variable name, this reads the auto switch value from the global preference
        // file; a missing or empty value leaves the switch off.
        String connectionNotiSyncValue = mHostManagerInterface.getPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(mContext),
                "HOSTMANAGER_GLOBAL_PREFERENCE", "auto_switch_setting_value");

        if (connectionNotiSyncValue != null && !connectionNotiSyncValue.isEmpty()) {
            isAutoSwitchChecked = Boolean.valueOf(connectionNotiSyncValue);
        }

        Log.d(TAG, "isAutoSwitchChecked in pref = " + isAutoSwitchChecked + ", isAutoSwitchSync" + connectionNotiSyncValue);
        mAutoSwitchLayoutSwitch.setChecked(isAutoSwitchChecked);

        mAutoSwitchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked = !mAutoSwitchLayoutSwitch.isChecked();
                mAutoSwitchLayoutSwitch.setChecked(isChecked);

                String deviceId = HostManagerUtils.getCurrentDeviceID(mContext);
                if (mHostManagerInterface != null) {
                    Log.d(TAG, "isAutoSwitchChecked = " + isChecked);
                    // Written with the global preference name as the first argument, while the
                    // startup read uses getPreferenceWithFilename with the device id and that file
                    // name.
                    mHostManagerInterface.updatePreference("HOSTMANAGER_GLOBAL_PREFERENCE",
                            "auto_switch_setting_value", String.valueOf(isChecked));
                    // The new auto switch state is sent to the wearable on every toggle, both on
                    // and off.
                    mHostManagerInterface.sendJSONDataFromApp(deviceId, GlobalConst.JSON_MESSAGE_AUTO_SWITCH_CONNECTION,
                            String.valueOf(isChecked));
                }
            }
        });

        boolean isConnectionNotiChecked = false;

        // Reads the connection notification flag from the global preference file; a missing or
        // empty value leaves it off.
        String connectioNotinSyncValue = mHostManagerInterface.getPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(mContext),
                "HOSTMANAGER_GLOBAL_PREFERENCE", "connection_noti_setting_value");

        if (connectioNotinSyncValue != null && !connectioNotinSyncValue.isEmpty()) {
            isConnectionNotiChecked = Boolean.valueOf(connectioNotinSyncValue);
        }
        Log.d(TAG, "isConnectionNotiChecked in pref = " + isConnectionNotiChecked + ", isConnectionNotiSync" + connectioNotinSyncValue);
        mConnectionNotiSwitch.setChecked(isConnectionNotiChecked);

        mConnectionNotiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked = !mConnectionNotiSwitch.isChecked();
                mConnectionNotiSwitch.setChecked(isChecked);
                // This toggle is only stored locally; unlike the auto switch it sends nothing to
                // the wearable.
                if (mHostManagerInterface != null) {
                    Log.d(TAG, "isChecked = " + isChecked);
                    mHostManagerInterface.updatePreference("HOSTMANAGER_GLOBAL_PREFERENCE",
                            "connection_noti_setting_value", String.valueOf(isChecked));
                }
            }
        });
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume()");
        super.onResume();

        // Brings the master switch in line with the current connection before its checked state is
        // read below to decide which rows are enabled.
        mConnectionUIManager.syncConnectionSwitchAndSetListener();
        mSyncWifiProfilesLayout.setEnabled(mConnectionSwitch.isChecked());
        if (mConnectionSwitch.isChecked()) {
            // Example: switch on with connected type 2 dims the three rows; switch on with any
            // other type enables them; switch off disables them regardless of type.
            if (mHostManagerInterface.getConnectedType(mDeviceId) == 2) {
                mThreeGLayout.setEnabled(false);
                mSyncWifiProfilesLayout.setEnabled(false);
                mAutoSwitchLayout.setEnabled(false);
            } else {
                mThreeGLayout.setEnabled(true);
                mSyncWifiProfilesLayout.setEnabled(true);
                mAutoSwitchLayout.setEnabled(true);
            }
        } else {
            mThreeGLayout.setEnabled(false);
            mSyncWifiProfilesLayout.setEnabled(false);
            mAutoSwitchLayout.setEnabled(false);
        }

        // A wearable without the voice-call feature is treated as the BT model and gets the
        // BT-model 3G subtitle.
        boolean isBTmodel = !Utilities.isSupportFeatureWearable(mDeviceId, GlobalConst.DEVICE_FEATURE_WEARABLE_VOICECALL);
        boolean IsChnModel = Utilities.isChinaModel();
        // True on Samsung phones that are not China models, and on Samsung China models only from
        // API 23 up. For example, a Samsung China model on API 22 gets false and so shows the
        // non-Samsung China sync subtext.
        boolean isValid = HostManagerUtils.isSamsungDevice() && (!IsChnModel || (IsChnModel && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M));
        if (IsChnModel) {
            mSyncWifiProfilesLayout.setText(R.string.sync_wifi_profiles_title_chn);
            int id = R.string.sync_wifi_profiles_subtext_chn_nonsamsung;
            if (isValid) {
                id = R.string.sync_wifi_profiles_subtext_chn;
            }
            mSyncWifiProfilesLayout.setSubText(id);
            mThreeGLayout.setSubText(isBTmodel ? R.string.threeg_connection_subtitle_btmodel_chn : R.string.threeg_connection_subtitle_chn);
        } else {
            if (isBTmodel) {
                mThreeGLayout.setSubText(R.string.threeg_connection_subtitle_btmodel);
            }
            int id = R.string.sync_wifi_profiles_subtext_nonsamsung;
            if (isValid) {
                id = R.string.sync_wifi_profiles_subtext;
            }
            mSyncWifiProfilesLayout.setSubText(id);
        }

        // Rechecked on every resume because the subtext setup above writes to the sync row, and
        // the row must end up hidden whenever Wi-Fi sync is unsupported.
        if(!HostManagerUtils.isSupportWifiSync()) {
            hideSyncWifiProfile();
        }

        if (mConnectionSwitch.isChecked()) {
            mOnOffTextView.setText(R.string.on_text);
        } else {
            mOnOffTextView.setText(R.string.off_text);
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy() : release the listeners");

        // Unsubscribing first stops connection events from reaching views and the UI manager while
        // they are being released.
        ConnectionManager.getInstance().unsubscribe(mConnectionListener);

        if (mHostManagerInterface != null) {
            // Clearing the handler in the interface before dropping the reference stops further
            // wearable messages from being delivered to this fragment.
            mHostManagerInterface.setConnectionsGroupListener(null);
            mHostManagerInterface = null;
        }

        // A NullPointerException (no activity) or an IllegalArgumentException (receiver not
        // registered) is caught and printed; either one skips the removeCallbacksAndMessages call
        // after it.
        try {
            getActivity().unregisterReceiver(mReceiver);
            mConnectionsGroupListener.removeCallbacksAndMessages(null);
        }
        catch (NullPointerException e) {
            e.printStackTrace();
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        mConnectionsGroupListener = null;

        if (mConnectionUIManager != null) {
            // Uses the no-argument dismiss, unlike the message handler, which passes the
            // fragment's added and removing state.
            mConnectionUIManager.dismissRemoteTurnOnDialog();
            mConnectionUIManager = null;
        }

        super.onDestroy();
    }

    private void manageMasterSwitch() {
        // Replaces any earlier manager with one bound to the views just looked up in onStart; the
        // Samsung account handler must be set before init().
        mConnectionUIManager = new ConnectionUIManager(getActivity(), getActivity(), mDeviceId,
                    mConnectionLayout, mConnectionSwitch, mThreeGLayout, mThreeGSwitch);
        launchSamsungAccountSignalHandler mHandler = new launchSamsungAccountSignalHandler();

        mConnectionUIManager.setSamsungAccountHandler(mHandler);
        mConnectionUIManager.init();
    }

    public void showFirstConnectionPopup() {
        Log.d(TAG, "showFirstConnectionPopup");
        // Prevents stacking a second popup when the reset broadcast arrives while one is already
        // open.
        if (commonDialog != null && commonDialog.isShowing()) {
            Log.d(TAG, "CM::firstConnectionPopup is showing, then don't createDialog and just return");
            return;
        }

        commonDialog = new CommonDialog(getContext(), 1, 0, 3);

        commonDialog.createDialog();
        commonDialog.setTitle(getString(R.string.alertdialog_backkey_popup_content));
        // The popup is not cancelable, so the user must leave it through the OK or cancel button.
        commonDialog.setCancelable(false);
        String expectedMessage = getString(R.string.gear_reset_done_popup_content)
                + "\n" + getString(R.string.connect_to_gear);
        commonDialog.setMessage(expectedMessage);
        commonDialog.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK starts the setup wizard for the current device and resets the connection type
                // before closing the popup.
                HostManagerUtils.startSetupwizardWithAddress(getContext(), HostManagerUtils.getCurrentDeviceID(getContext()));
                connectAfterGearReset();
                commonDialog.dismiss();
            }
        });
        commonDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel clears the first-connection flag, resets the connection type and records
                // connection info 2 for the device before cancelling the popup.
                cancelConnectAfterGearReset();
                commonDialog.cancel();
            }
        });
    }

    private void hideSyncWifiProfile() {
        if (mContext != null) {
            // Looks up the sync row if onStart has not set it yet; the switch and divider fields
            // are used as they are, without a lookup.
            if (mSyncWifiProfilesLayout == null) {
                mSyncWifiProfilesLayout = (SettingDoubleTextWithSwitchItem) getActivity().findViewById(R.id.syncWifiProfilesLinear);
            }
            mSyncWifiProfilesLayout.setVisibility(View.GONE);
            mSyncWifiProfilesSwitch.setVisibility(View.GONE);
            mSyncWifiProfileDivider.setVisibility(View.GONE);
        } else {
            Log.d(TAG, "activity is null");
        }
    }

    public void connectAfterGearReset() {
        Log.d(TAG, "connectAfterGearReset");
        HostManagerInterface.getInstance().initConnType();
    }

    public void cancelConnectAfterGearReset() {
        Log.d(TAG, "cancelConnectAfterGearReset");
        HostManagerInterface.getInstance().setIsFirstConnection(false);
        HostManagerInterface.getInstance().initConnType();
        HostManagerInterface.getInstance().manageConnectionInfo(mDeviceId, 2);
    }

    @Override
    protected void customizeActionBar() {
        super.customizeActionBar();
        mActionBarHelper.removeAllActionBarButtons();
        mActionBarHelper.setActionBarTitle(R.string.settings_mbody_gear_connection);
    }

    /**
     * Given to ConnectionUIManager, which signals it to start Samsung account sign-in; request
     * code 1999 is used for the account app and 1998 for the web view, and onActivityResult
     * handles both.
     */
    public class launchSamsungAccountSignalHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GlobalConst.SCS_LAUNCH_SAMSUNG_ACCOUNT:
                    Log.d(TAG, "SCS::Handler::trigger launch SA");
                    try {
                        // The popup-style account intent is tried first; any exception falls back
                        // to the plain account intent with the same request code.
                        startActivityForResult(HostManagerUtils.getSamsungAccountIntentPopupInterface(),
                                1999);
                    } catch(Exception e) {
                        startActivityForResult(HostManagerUtils.getSamsungAccountIntent(),
                                1999);
                    }
                    break;
                case GlobalConst.SCS_LAUNCH_SAMSUNG_ACCOUNT_WEBVIEW:
					Log.d(TAG, "SCS::Handler::trigger launch SAWebView");
					// The device id is read only so it can be written to the log.
					String deviceUID = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
					Log.d(TAG, "SCS::Redirect to SCS for other devices...uid : " + deviceUID);
					Intent intent = new Intent(getActivity(), SAWebViewActivity.class);
					// The web view is asked for the full token set for SCS, matching the mode the
					// 1999 result path requests afterwards.
					intent.putExtra("requestMode", SARequestAppInfo.REQUEST_MODE.GET_TOKEN_ALL_FOR_SCS);
					startActivityForResult(intent, 1998);
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "SCS::requestCode : " + requestCode + ", resultCode : " + resultCode);

        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1999:
                // The interface field may have been nulled in onDestroy, so it is fetched again
                // before use.
                if (mHostManagerInterface == null) {
                    mHostManagerInterface = HostManagerInterface.getInstance();
                }
                if (resultCode == Activity.RESULT_OK) {
                    // On a successful sign-in, tokens are requested, battery optimisation is
                    // checked and the remote turn-on progress dialog is shown; any other result
                    // turns the 3G connection setting off.
                    int requestCode1 = SARequestAppInfo.requestModeToCode(SARequestAppInfo.REQUEST_MODE.GET_TOKEN_ALL_FOR_SCS);
                    mHostManagerInterface.requestToken(requestCode1, mDeviceId);
                    mConnectionUIManager.checkBatteryOptimizingSetting();
                    mConnectionUIManager.runRemoteTurnOnDialog();
                } else {
                    mHostManagerInterface.request3GConnectionSetting(false);
                }
                break;
            case 1998:
                // A network error from the web view shows a single-button error dialog that only
                // dismisses itself; OK runs the remote turn-on dialog and then the battery check,
                // the reverse of the 1999 order; any other result does nothing.
                if (resultCode == GlobalConst.SCS_WEBVIEW_NETWORK_ERROR) {
                    final CommonDialog errorDialog = new CommonDialog(mContext, 1, 0, 1);
                    errorDialog.createDialog();
                    errorDialog.setTitle(getResources().getString(R.string.title_dialog_pm_error));
                    errorDialog.setMessage(getResources().getString(R.string.sa_network_error_text));
                    errorDialog.setOkBtnListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            errorDialog.dismiss();
                        }
                    });
                    errorDialog.show();
                } else if (resultCode == Activity.RESULT_OK) {
                    if(mConnectionUIManager != null) {
                        mConnectionUIManager.runRemoteTurnOnDialog();
                        mConnectionUIManager.checkBatteryOptimizingSetting();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Keeps the master switch and its on/off label in step with connection status broadcasts from
     * the host manager; other actions are only logged.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "SCS::broadcastReceive : " + intent.getAction());

            if (GlobalConst.ACTION_CONNECTION_STATUS_CHANGED.equals(intent.getAction())) {
                Log.d(TAG, "BroadcastReceiver for sync. switch");
                mConnectionUIManager.syncConnectionSwitch();
                // Reads the switch after syncing it, so the label always matches the state the
                // sync just applied.
                int textId = mConnectionSwitch.isChecked() ? R.string.on_text : R.string.off_text;
                mOnOffTextView.setText(textId);
            }
        }
    };
}
