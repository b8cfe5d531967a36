/*
 * Drives the connection status screen as the view half of CommonConnectionStatus. The presenter
 * arrives through setPresenter and is run from the lifecycle: start and prepare in onStart,
 * cleanup in onStop, disconnectHostManager in onDestroy. It calls back into the show methods,
 * which switch the info text, connect button and progress bar between connected, disconnected,
 * power saving and full sync states, and which raise the reset, first connection, update and no
 * network dialogs. onPrepareOptionsMenu picks the visible overflow entries from the device
 * registry, Bluetooth state and installed apps, and onOptionsItemSelected sends each entry to an
 * activity, a presenter call or a broadcast. The host activity must implement OnConnectedCb, and
 * setPresenter must run before onStart, because most methods use mPresenter without a null check.
 */
package com.samsung.android.gearfit2plugin.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.gearfit2plugin.ConnectionManager;
import com.samsung.android.gearfit2plugin.HostManagerApplication;
import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.connection.AutoSwitchSettingActivity;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearfit2plugin.commonui.CommonDialog;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.gearfit2plugin.pm.apprating.AppRatingSettings;
import com.samsung.android.gearfit2plugin.pm.usegearagain.UseGearAgainManager;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.gearfit2plugin.util.LoggerUtil;
import com.samsung.android.gearfit2plugin.util.SALogUtil;
import com.samsung.android.gearfit2plugin.util.SamsungMemberAppUtil;
import com.samsung.android.gearfit2plugin.util.tUHMUtilities;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.uhm.framework.BaseHostManagerInterface;
import com.samsung.android.uhm.framework.appregistry.SettingsDBProvider;
import com.samsung.android.uhm.framework.appregistry.data.DeviceRegistryData;
import com.samsung.android.uhm.framework.ui.base.RetainBaseFragment;

import java.util.List;

/**
 * This fragment shows connection status such as connected, disconnected and HFP connected
 * Also it provides various event handling functions, such as the options menu and the
 * connection related popups.
 */
public class HMConnectionStatusTab extends RetainBaseFragment implements CommonConnectionStatus.View {
    /**
     * Log tag used by every log call here, including the static setOffDialog.
     */
    private static final String TAG = "GearFit2Plugin::HMConnectionStatusTab";

    /**
     * Host activity, cast in onAttach; establishedHMConnection calls its onConnected before
     * anything else.
     */
    private BaseHostManagerInterface.OnConnectedCb mConnectionListener;
    /**
     * Assigned only through setPresenter. It stays null if only null was ever passed, and the
     * lifecycle and menu methods dereference it without checking.
     */
    private CommonConnectionStatus.Presenter mPresenter;

    /**
     * Launch intent of the host activity, captured in onCreateView; establishedHMConnection reads
     * its "switching" extra.
     */
    private Intent mIntent;
    private HostManagerInterface mHostManagerInterface = null;
    /**
     * Visible while a connect or full sync is running. Its visibility also decides whether the
     * connect menu entry is enabled and what isFullSyncProgressbarVisible returns.
     */
    private ProgressBar mFullsyncProgress = null;
    private TextView mConnectionInfo;
    /**
     * Button under the status text. Each show method replaces its label and click handler: connect
     * when disconnected, turn off when power saving is on.
     */
    private TextView mConnectionInfoButton;
    private RelativeLayout mConnectionInfoLayout;
    /**
     * First connection dialog, kept so showFirstConnectionPopup does not open a second one while
     * it is showing.
     */
    private CommonDialog commonDialog = null;
    /**
     * Power saving turn off dialog. It is static so the static setOffDialog can reach it without
     * an instance. The click handlers build a new one when this is null or no longer showing.
     */
    private static CommonDialog mPSMDialog = null;
    /**
     * Settings key that holds the auto switch choice; decideAutoSwitchVisibility writes "true"
     * once, while the key is still missing.
     */
    private final String MENU_TITLE_AUTO_SWITCH = "auto_switch";
    /**
     * Reset popup. It is non-null from creation until one of its buttons is pressed, and while it
     * is non-null showGearResetPopup builds no new one.
     */
    private CommonDialog resetDialog = null;


    /**
     * Turns the options menu on so onCreateOptionsMenu and onPrepareOptionsMenu run. It also
     * captures the activity intent, then inflates the layout whose views onViewCreated looks up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        /** {@link HMConnectionStatusTab} uses optionsMenu, so call setHAsOptionsMenu(true) */
        setHasOptionsMenu(true);

        /** get Intent */
        mIntent = getActivity().getIntent();

        return inflater.inflate(R.layout.fragment_connection_status, container, false);
    }

    /**
     * Fails at once with a ClassCastException that names the activity if the host does not
     * implement OnConnectedCb. establishedHMConnection later calls that callback without checking.
     */
    @Override
    public void onAttach(Activity activity) {
        Log.d(TAG, "onAttach");
        super.onAttach(activity);

        // set up and initialize the connection listener from activity.
        try {
            mConnectionListener = (BaseHostManagerInterface.OnConnectedCb) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement "
                    + BaseHostManagerInterface.OnConnectedCb.class.getSimpleName());
        }
    }

    /**
     * Caches the status views. The show methods and menu preparation read these fields, so they
     * cannot run before the view is created.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");

        super.onViewCreated(view, savedInstanceState);

        mConnectionInfo = (TextView) view.findViewById(R.id.connection_info);
        mConnectionInfoLayout = (RelativeLayout) view.findViewById(R.id.menu_connection_info);
        mConnectionInfoButton = (TextView) view.findViewById(R.id.button_connect);
        mFullsyncProgress = (ProgressBar) view.findViewById(R.id.fullsync_progressbar);
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();

        // Unbinds the presenter from the host manager only when the fragment itself is destroyed;
        // onDestroyView leaves the binding in place.
        mPresenter.disconnectHostManager();
    }

    /**
     * Sets the view's presenter.
     *
     * @param presenter The presenter
     */
    @Override
    public void setPresenter(CommonConnectionStatus.Presenter presenter) {
        // A null presenter is logged and ignored, so any presenter set earlier stays in use.
        if (presenter == null) {
            Log.e(TAG, "presenter is null");

            return;
        }

        mPresenter = presenter;
    }

    /**
     * Hides the home up button of the action bar.
     */
    @Override
    protected void customizeActionBar() {
        mActionBarHelper.hideActionBarUpButton();
    }

    /**
     * Only inflates the entries; which of them are visible is decided in onPrepareOptionsMenu each
     * time the menu is about to show.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d(TAG, "onCreateOptionsMenu");

        /** Inflate menu */
        inflater.inflate(R.menu.actionbar_more_menu, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Handles each overflow entry. It returns true for handled entries and false for unknown ones.
     * The connect entry leaves the switch through break and so also returns false after starting
     * its connect.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected() selected item : " + item.getTitle());

        switch (item.getItemId()) {

            case R.id.menu_connect_new_gear: {
                Log.d(TAG, "onClicked popupmenu add new device");

                LoggerUtil.insertLog(getContext(), "G032", "Manage device");
                // Passes the presenter's current connection status to the new device flow before
                // the other screens are closed.
                tUHMUtilities.startNewDeviceActivity(getActivity(), mPresenter.getConnectionStatus());

                // Close the showing activities so the new device screen is shown on its own.
                ActivityStackManager.getInstance().finishAllActivity();
                // Also removes this package's task history, so back navigation does not return to
                // the screens just finished.
                ActivityStackManager.getInstance().removeTaskHistory(getActivity(), getActivity().getPackageName());
                return true;
            }

            case R.id.menu_auto_switch: {
                Log.d(TAG, "onClicked popupmenu auto switch");

                LoggerUtil.insertLog(getContext(), "H011");
                // The auto switch settings screen runs inside HMSecondFragmentActivity, which
                // receives the class to show by name through CLASS_EXTRA.
                Intent i = new Intent(getActivity(), HMSecondFragmentActivity.class);
                i.putExtra(HMSecondFragmentActivity.CLASS_EXTRA, AutoSwitchSettingActivity.class.getName());

                startActivity(i);
                return true;
            }

            case R.id.menu_user_manual: {
                Log.d(TAG, "onClicked popupmenu user manual");
                LoggerUtil.insertLog(getContext(), "M401");
                mPresenter.startUserManual(); // start device user manual
                return true;
            }

            case R.id.faq: {
                Log.d(TAG, "onClicked popupmenu contact_us");
                MuseHelpFragmentActivity.getInstance();
                // makeMUSEUri builds the FAQ address from this path, and the page opens in
                // whatever app handles ACTION_VIEW for it.
                String faqUrl = MuseHelpFragmentActivity.makeMUSEUri("/faq/searchFaq.do");
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(faqUrl));
                try {
                    getActivity().startActivity(i);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_browser_apps),
                            Toast.LENGTH_SHORT).show();
                }
                return true;
            }

            case R.id.menu_help: {
                Log.d(TAG, "onClicked popupmenu user help");
                LoggerUtil.insertLog(getContext(), "M403");

                // Help reuses the HMSecondFragmentActivity host, this time with
                // MuseHelpFragmentActivity as the class to show.
                Intent i = new Intent(getContext(), HMSecondFragmentActivity.class);
                i.putExtra(HMSecondFragmentActivity.CLASS_EXTRA, MuseHelpFragmentActivity.class.getName());
                startActivity(i);
                return true;
            }

            case R.id.contact_us: {
                Log.d(TAG, "onClicked popupmenu contact_us");

                LoggerUtil.insertLog(getContext(), "M402");
                // When isSamsungDevice is true, the contact page opens through the member app.
                // Other devices try the tUHM contact screen first and fall back to the web ticket
                // page if no activity handles it.
                if (HostManagerUtils.isSamsungDevice()) {
                    startSamsungMembers();
                } else {
                    try {
                        tUHMUtilities.startTuhmContactUs(getActivity());
                    } catch (ActivityNotFoundException e) {
                        Log.e(TAG, "can not find activity, ContactUsActivity in tuhm");
                        // fall back to the web contact page
                        MuseHelpFragmentActivity.startContactUsActivity(getActivity(), "/ticket/createQuestionTicket.do");
                    }
                }
                return true;
            }

            case R.id.menu_diconnect_i: {
                // Passes argument 0 to disconnect; connect from the menu also uses 0, the connect
                // button uses 2 and establishedHMConnection uses -1.
                mPresenter.disconnect(0);
                return true;
            }

            case R.id.menu_connect_i: {
                mPresenter.connect(0);
                // Disabled after one tap so the connect cannot be started twice.
                // onPrepareOptionsMenu enables it again whenever the progress bar is not visible.
                item.setEnabled(false);
                break;
            }

            case R.id.menu_send_log: {
                Log.d(TAG,"onClicked sendlog");
                // Sends the log request intent through BroadcastHelper together with a permission
                // string.
                BroadcastHelper.sendBroadcast(getContext(), new Intent("com.samsung.android.issuetracker.wearablelogrequest"), "samsung.permission.wearablelogrequest");
                return true;
            }
        }

        return false;
    }

    /**
     * Runs before each showing of the menu. It sets auto switch and the help entries first, then
     * shows exactly one of connect or disconnect, based on the presenter's connection status.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        decideAutoSwitchVisibility(menu);

        decideMUSEVisibility(menu);

        menu.findItem(R.id.menu_diconnect_i).setVisible(mPresenter.getConnectionStatus());
        MenuItem connect = menu.findItem(R.id.menu_connect_i);
        connect.setVisible(!mPresenter.getConnectionStatus());
        // disable the connect menu while the full sync progress is shown
        if(mFullsyncProgress.getVisibility() == View.VISIBLE){
            connect.setEnabled(false);
        }else{
            connect.setEnabled(true);
        }
    }

    /**
     * Shows auto switch only when more than one auto switch capable device counts as connected.
     * With Bluetooth on, a device counts if its Bluetooth address is paired; with Bluetooth off,
     * it counts if its registry isConnected value is non-zero. For example, three capable devices
     * with two paired give 2, so the entry shows; one paired gives 1, so it is hidden. A null list
     * hides the entry, and an empty list counts 0 and hides it too.
     */
    private void decideAutoSwitchVisibility(Menu menu) {
        MenuItem autoSwitch = menu.findItem(R.id.menu_auto_switch);

        List<DeviceRegistryData> supportAutoSwitchDevice = HostManagerUtils.getSupportAutoSwitchDevice(getContext());
        if(supportAutoSwitchDevice == null) {
            autoSwitch.setVisible(false);
            return;
        }

        int connectedDeviceNum = 0;

        if(ConnectionUtil.isBTEnabled()) {
            for(int idx = 0; idx < supportAutoSwitchDevice.size(); idx++) {
                if(ConnectionUtil.isPaired(supportAutoSwitchDevice.get(idx).deviceBtID)) connectedDeviceNum++;
            }
        } else {
            for(int idx = 0; idx < supportAutoSwitchDevice.size(); idx++) {
                if(supportAutoSwitchDevice.get(idx).isConnected != 0) connectedDeviceNum++;
            }
        }

        if(connectedDeviceNum> 1) {
            autoSwitch.setVisible(true);

            // The first time the entry becomes visible, the key reads back as the "empty" default.
            // The code then stores "true" and switches auto switch on in the host manager. Later
            // calls find the stored value and change nothing.
            String autoswitchValue = SettingsDBProvider.Helper.getString(getActivity().getContentResolver(), MENU_TITLE_AUTO_SWITCH, "empty");
            if("empty".equals(autoswitchValue)) {
                SettingsDBProvider.Helper.putString(getActivity().getContentResolver(), MENU_TITLE_AUTO_SWITCH, String.valueOf(true));
                HostManagerInterface.getInstance().setAutoSwitchOffOn(null, true);
            }
        } else {
            autoSwitch.setVisible(false);
        }
    }

    /**
     * Decides the help and support entries; send log is always hidden here. Both member app checks
     * are read once and shared by the help and contact us decisions below.
     */
    private void decideMUSEVisibility(Menu menu) {
        menu.findItem(R.id.menu_send_log).setVisible(false);

        boolean isSamsungMemberInstalled = SamsungMemberAppUtil.isInstalled(getContext());
        boolean isSupportedSamsungMemberVersion = SamsungMemberAppUtil.isSupportedVersion(getContext());
        boolean isSamsungFit2Pro = Utilities.isGearFit2Pro(getContext());

        /** User manual */
        if (isSamsungFit2Pro) {
            // The user manual entry always shows when isGearFit2Pro is true; otherwise it shows
            // only when isUSModel is false.
            menu.findItem(R.id.menu_user_manual).setVisible(true);
        } else {
            menu.findItem(R.id.menu_user_manual).setVisible(!Utilities.isUSModel());
        }

        /** Help */
        if (HostManagerUtils.isSamsungDevice() || Utilities.isUSModel()) {
            // Help is offered only on devices where isSamsungDevice or isUSModel is true, and even
            // there it is hidden when the member app is installed in a supported version.
            menu.findItem(R.id.menu_help).setVisible(!(isSamsungMemberInstalled && isSupportedSamsungMemberVersion));
        } else {
            menu.findItem(R.id.menu_help).setVisible(false);
        }

        /** Samsung devices show contact us via Samsung Members, other devices show the FAQ. */
        if(HostManagerUtils.isSamsungDevice()) {
            menu.findItem(R.id.faq).setVisible(false);
            // When isSamsungDevice is true, help and contact us are complementary: an installed,
            // supported member app hides help and shows contact us, and without one help shows and
            // contact us is hidden. On other devices only the FAQ is shown.
            menu.findItem(R.id.contact_us).setVisible(isSamsungMemberInstalled && isSupportedSamsungMemberVersion);
        } else {
            menu.findItem(R.id.faq).setVisible(true);
            menu.findItem(R.id.contact_us).setVisible(false);
        }
    }

    /**
     * Starts the presenter and then lets it prepare; setPresenter must have run first. onStop
     * undoes this with cleanup.
     */
    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();

        mPresenter.start();

        mPresenter.prepare();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();

        // Rebuilds the status from the device registry on every resume instead of waiting for a
        // presenter callback.
        DeviceRegistryData data = ConnectionUtil.getDeviceRegistryDataByDeviceId(HostManagerUtils.getCurrentDeviceID(getContext()), getContext());
        if (data != null) {
            Log.d(TAG, "device registry data value: " + data.toString());

            // isConnected values 2 and 4 both give the connected display and mark
            // ConnectionManager as connected; any other value gives the disconnected display. Only
            // the connected path runs the app rating steps.
            if (data.isConnected == 2 || data.isConnected == 4) {
                showConnectedStatus();
                // Old rating counts are removed before showDialogPopup is called with the last
                // stored impact value.
                AppRatingSettings.deleteAppRatingCountIfOver30Days(getContext());
                AppRatingSettings.showDialogPopup(getContext(), AppRatingSettings.getLastImpactValue(getContext()));
                ConnectionManager.getInstance().setConnectionStatus(true);
            } else {
                showDisconnectedStatus();
                ConnectionManager.getInstance().setConnectionStatus(false);
            }
        } else {
            // Without registry data the status views keep whatever they already show.
            Log.d(TAG, "registry data is null");
        }
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();

        mPresenter.cleanup();
    }

    /**
     * Getter of current view's context.
     *
     * @return The context of the view.
     */
    @Override
    public Context getViewContext() {
        return super.getContext();
    }

    /**
     * Getter of current view's window.
     *
     * @return The window of the view.
     */
    @Override
    public Window getViewWindow() {
        return getActivity().getWindow();
    }

    /**
     * Runs once the host manager link is up. It always notifies the host activity, then stops if
     * Bluetooth is off. Otherwise it starts a connect with -1 only when the launch intent has
     * switching=true and the presenter does not already report a connection of type 1, the
     * Bluetooth case in showConnectedStatus.
     */
    @Override
    public void establishedHMConnection() {
        Log.d(TAG, "establishedHMConnection");

        mConnectionListener.onConnected();

        if (!HostManagerUtils.isBluetoothEnable()) {
            return;
        }

        boolean switching = mIntent.getBooleanExtra("switching", false);

        // For example, switching=true while connected with type 2 still connects; while connected
        // with type 1 it does not; while disconnected it connects whatever the type.
        if (switching && !(mPresenter.getConnectionStatus() && (mPresenter.getConnectType() == 1))) {

            // give the proxy time to connect
            if (!HostManagerInterface.getInstance().getConnectedCMProxyState()) {
                HostManagerInterface.getInstance().logging(TAG, "proxy is null...please wait for 1 sec...");
                try {
                    // Blocks the calling thread once for one second. The connect below runs
                    // afterwards whether or not the proxy has connected by then.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            mPresenter.connect(-1);
        }
    }

    /**
     * Show the connected status.
     * We show differently according to connection type and power saving mode.
     */
    @Override
    public void showConnectedStatus() {
        Log.d(TAG, "showConnectedStatus");

        int connectType = mPresenter.getConnectType();

        // Hides the progress bar and the welcome layout. The welcome layout belongs to the
        // activity, so it is looked up there and skipped once the fragment is detached.
        mFullsyncProgress.setVisibility(View.GONE);
        Activity activity = getActivity();
        if (null != activity) {
            activity.findViewById(R.id.welcome_layout).setVisibility(View.GONE);
        }
        // Decides whether the current device can turn power saving off, and so whether a turn off
        // button is offered at all.
        final boolean isSupportTurnOffPSM = Utilities.isSupportFeatureWearable(
                HostManagerUtils.getCurrentDeviceID(getContext()),
                GlobalConst.DEVICE_FEATURE_SUPPORT_PSM);

        // Connection types other than 1 and 2 change nothing beyond hiding the progress bar and
        // the welcome layout.
        switch (connectType) {
            // remote connection
            case 2:
                if (mPresenter.getUPSMode()) {
                    mConnectionInfoLayout.setVisibility(View.VISIBLE);
                    mConnectionInfo.setText(R.string.information_power_saving_mode);
                    if (isSupportTurnOffPSM) {
                        mConnectionInfoButton.setVisibility(View.VISIBLE);
                        mConnectionInfoButton.setText(R.string.settings_autoupdate_turn_off);
                        mConnectionInfoButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Re-reads the power saving mode when clicked. If the mode has
                                // ended since the button was set up, the button acts as a connect
                                // with 2 instead of opening the dialog.
                                if (!mPresenter.getUPSMode()) {
                                    Log.d(TAG, "on click connect button");
                                    LoggerUtil.insertLog(getContext(), "H009");
                                    mConnectionInfoButton.setVisibility(View.GONE);
                                    mFullsyncProgress.setVisibility(View.VISIBLE);
                                    mPresenter.connect(2);

                                    return;
                                }
                                Log.d(TAG, "on click Turn off button");
                                SALogUtil.insertSALog("101", "1052");
                                mFullsyncProgress.setVisibility(View.GONE);
                                // Builds a new dialog only when none is showing, so repeated
                                // clicks do not stack dialogs.
                                if (mPSMDialog == null || !mPSMDialog.isShowing()) {
                                    mPSMDialog = new CommonDialog(
                                            getContext(), 0,
                                            0, 5);
                                    mPSMDialog.createDialog();
                                    mPSMDialog.setFocusToButtons();
                                    mPSMDialog.setTextToOkBtn(getString(R.string.settings_autoupdate_turn_off));
                                    mPSMDialog.setCanceledOnTouchOutside(false);
                                    // Back closes the dialog and clears the static field, so the
                                    // next click builds a fresh one.
                                    mPSMDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                        @Override
                                        public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                mPSMDialog.cancel();
                                                mPSMDialog = null;
                                                return true;
                                            }
                                            return false;
                                        }
                                    });
                                    mPSMDialog.setMessage(getString(R.string.popup_power_saving_off_title));
                                    mPSMDialog.setOkBtnListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Sends the power saving off message to the current
                                            // device, then shows progress in place of the button
                                            // until a later status call changes them.
                                            HostManagerInterface.getInstance().sendJSONDataFromApp(
                                                    HostManagerUtils.getCurrentDeviceID(getContext()),
                                                    GlobalConst.JSON_MESSAGE_SET_PSM_OFF, null);

                                            mFullsyncProgress.setVisibility(View.VISIBLE);
                                            mConnectionInfoButton.setVisibility(View.GONE);

                                            mPSMDialog.dismiss();
                                            mPSMDialog = null;
                                        }
                                    });
                                    // Cancel only closes the dialog and clears the field; the
                                    // views stay as they were, with the progress bar already
                                    // hidden.
                                    mPSMDialog.setCancelBtnListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mPSMDialog.cancel();
                                            mPSMDialog = null;
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        mConnectionInfoButton.setVisibility(View.GONE);
                    }
                } else {
                    mConnectionInfoLayout.setVisibility(View.VISIBLE);
                    mConnectionInfo.setText(R.string.information_remotely_connected);
                    mConnectionInfoButton.setVisibility(View.GONE);
                }
                break;

            // BT connection
            case 1:
                // Matches the remote case, except that the connect path also records an SA log.
                // Without power saving, the info layout is hidden instead of showing the remote
                // text.
                if (mPresenter.getUPSMode()) {
                    mConnectionInfoLayout.setVisibility(View.VISIBLE);
                    mConnectionInfo.setText(R.string.information_power_saving_mode);
                    if (isSupportTurnOffPSM) {
                        mConnectionInfoButton.setVisibility(View.VISIBLE);
                        mConnectionInfoButton.setText(R.string.settings_autoupdate_turn_off);
                        mConnectionInfoButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!mPresenter.getUPSMode()) {
                                    Log.d(TAG, "on click connect button");
                                    LoggerUtil.insertLog(getContext(), "H009");
                                    SALogUtil.insertSALog("101", "1029");

                                    mConnectionInfoButton.setVisibility(View.GONE);
                                    mFullsyncProgress.setVisibility(View.VISIBLE);
                                    mPresenter.connect(2);

                                    return;
                                }
                                Log.d(TAG, "on click Turn off button");
                                SALogUtil.insertSALog("101", "1052");
                                mFullsyncProgress.setVisibility(View.GONE);
                                if (mPSMDialog == null || !mPSMDialog.isShowing()) {
                                    mPSMDialog = new CommonDialog(
                                            getContext(), 0,
                                            0, 5);
                                    mPSMDialog.createDialog();
                                    mPSMDialog.setFocusToButtons();
                                    mPSMDialog.setTextToOkBtn(getString(R.string.settings_autoupdate_turn_off));
                                    mPSMDialog.setCanceledOnTouchOutside(false);
                                    mPSMDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                        @Override
                                        public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                mPSMDialog.cancel();
                                                mPSMDialog = null;
                                                return true;
                                            }
                                            return false;
                                        }
                                    });
                                    mPSMDialog.setMessage(getString(R.string.popup_power_saving_off_title));
                                    mPSMDialog.setOkBtnListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            HostManagerInterface.getInstance().sendJSONDataFromApp(
                                                    HostManagerUtils.getCurrentDeviceID(getContext()),
                                                    GlobalConst.JSON_MESSAGE_SET_PSM_OFF, null);

                                            mFullsyncProgress.setVisibility(View.VISIBLE);
                                            mConnectionInfoButton.setVisibility(View.GONE);

                                            mPSMDialog.dismiss();
                                            mPSMDialog = null;
                                        }
                                    });
                                    mPSMDialog.setCancelBtnListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mPSMDialog.cancel();
                                            mPSMDialog = null;
                                        }
                                    });
                                }

                            }
                        });
                    } else {
                        mConnectionInfoButton.setVisibility(View.GONE);
                    }
                } else {
                    mConnectionInfoLayout.setVisibility(View.GONE);
                }
                break;
            default:
        }
    }

    /**
     * Closes the power saving dialog from outside any instance. Unlike the dialog's own handlers,
     * it leaves the field set; the click handlers treat a dialog that is not showing like a
     * missing one.
     */
    public static void setOffDialog() {
        Log.d(TAG, "setOffDialog");
        if(mPSMDialog != null && mPSMDialog.isShowing()){
            Log.d(TAG, "mPSMDialog : " + mPSMDialog.isShowing());
            mPSMDialog.dismiss();
        }
    }


    /**
     * Show the disconnected status.
     *
     * Show the connect button and the disconnected or welcome back text.
     */
    @Override
    public void showDisconnectedStatus() {
        Log.d(TAG, "showDisconnectedStatus");

        // Decides below whether the welcome back text replaces the plain disconnected text.
        UseGearAgainManager uma = new UseGearAgainManager();

        mConnectionInfoLayout.setVisibility(View.VISIBLE);
        mConnectionInfoButton.setVisibility(View.VISIBLE);
        // The button hides itself and shows progress before asking the presenter to connect with
        // 2, so it cannot be tapped again while the connect runs.
        mConnectionInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "on click connect button");
                LoggerUtil.insertLog(getContext(), "H009");
                SALogUtil.insertSALog("101", "1029");
                mConnectionInfoButton.setVisibility(View.GONE);
                mFullsyncProgress.setVisibility(View.VISIBLE);
                mPresenter.connect(2);
            }
        });
        mConnectionInfoButton.setText(R.string.popupmenu_connect);
        // Clears any progress left from an earlier connect attempt whenever the disconnected state
        // is shown.
        mFullsyncProgress.setVisibility(View.GONE);
        // The text is set only while attached, because the welcome layout is looked up in the
        // activity.
        if (null != getActivity()) {
            if (!uma.canShowWelcomeBackText(getActivity())) {
                mConnectionInfo.setText(R.string.information_disconnected);
            } else {
                getActivity().findViewById(R.id.welcome_layout).setVisibility(View.VISIBLE);
                mConnectionInfo.setText(R.string.welcome_back);
            }
        }
    }

    /**
     * Reports whether a connect or full sync is in progress, using the same visibility test as
     * onPrepareOptionsMenu.
     */
    public boolean isFullSyncProgressbarVisible() {
        return mFullsyncProgress.getVisibility() == View.VISIBLE;
    }

    /**
     * Show the full sync status.
     *
     * Show current status with progress bar.
     */
    @Override
    public void showFullSyncStatus() {
        Log.d(TAG, "showFullSyncStatus");

        mConnectionInfoLayout.setVisibility(View.VISIBLE);
        // Two resource strings joined by a newline, which is why single line mode is turned off
        // before the text is set.
        String str = getResources().getString(R.string.finishing_software_update) + "\n" + getResources().getString(R.string.please_wait_until_done);

        mConnectionInfo.setSingleLine(false);
        mConnectionInfo.setText(str);
        // INVISIBLE rather than GONE keeps the button's space in the layout while it cannot be
        // pressed.
        mConnectionInfoButton.setVisibility(View.INVISIBLE);
        mFullsyncProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Passes the activity result to the presenter.
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Log.d(TAG, "onActivityResult, requestCode [" + requestCode + "], resultCode [" + resultCode + "]");

        // The presenter handles the result before the base class does.
        mPresenter.result(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    public CommonConnectionStatus.Presenter getPresenter() {
        return mPresenter;
    }

    @Override
    public void showGearResetPopup() {
        Log.i(TAG, "RESET::showGearResetPopup()");
        // only show the popup while the root activity is on top
        if (!HostManagerUtils.isTopActivity(getContext(), HMRootActivity.class.getName())) {
            return;
        }

        // Built only when no reset dialog exists. It is not cancelable, so one of its buttons must
        // be used. OK resets the watch and Cancel cancels the reset through the presenter; both
        // clear the field so a later call builds a fresh dialog.
        if (resetDialog == null) {
            resetDialog = new CommonDialog(getContext(), 1,
                    0, 3);
            resetDialog.createDialog();
            resetDialog.setCancelable(false);
            resetDialog.setTitle(getString(R.string.bnr_reset_initialization));
            resetDialog.setMessage(getString(R.string.bnr_reset_gear));
            resetDialog.setOkBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPresenter.resetGear();
                    resetDialog.dismiss();
                    resetDialog = null;
                }
            });
            resetDialog.setCancelBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPresenter.cancelResetGear();
                    resetDialog.cancel();
                    resetDialog = null;
                }
            });
        }
    }

    @Override
    public void showFirstConnectionPopup() {
        Log.d(TAG, "showFirstConnectionPopup");

        // A first connection popup that is already showing is kept. One that was dismissed is
        // replaced by a new dialog.
        if (null != commonDialog && commonDialog.isShowing()) {
            Log.d(TAG, "CM::firstConnectionPopup is showing, then don't createDialog and just return");

            return;
        }

        commonDialog = new CommonDialog(getContext(), 1,
                0, 3);
        commonDialog.createDialog();
        commonDialog.setTitle(getString(R.string.alertdialog_backkey_popup_content));
        commonDialog.setCancelable(false);
        commonDialog.setMessage(getString(R.string.gear_reset_done_popup_content) + "\n" + getString(R.string.connect_to_gear));
        commonDialog.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the setup wizard for the current device, then asks the presenter to
                // connect after the reset. Cancel tells the presenter the reconnect was declined.
                HostManagerUtils.startSetupwizardWithAddress(getContext(),
                        HostManagerUtils.getCurrentDeviceID(getContext()));
                mPresenter.connectAfterGearReset();
                commonDialog.dismiss();
            }
        });
        commonDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.cancelConnectAfterGearReset();
                commonDialog.cancel();
            }
        });
    }

    @Override
    public void showFotaProgressDialog() {
        // One-button notice that the connection comes back on its own after the update. It is not
        // stored in a field, so each call creates another dialog.
        final CommonDialog fotaNoticeDialog = new CommonDialog(getContext(), 1,
                0, 1);
        fotaNoticeDialog.createDialog();
        fotaNoticeDialog.setTitle(getString(R.string.tips_title_fota_update));
        fotaNoticeDialog.setCancelable(false);
        fotaNoticeDialog.setTextToOkBtn(getString(R.string.bnr_ok));
        fotaNoticeDialog.setMessage(getString(R.string.will_be_connected_automatically_after_fota));
        fotaNoticeDialog.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fotaNoticeDialog.dismiss();
            }
        });
    }

    @Override
    public void restartActivity(String deviceId) {
        // Opens a new root activity for the given device in a new task; the "deviceid" extra tells
        // it which device to show.
        Intent intent = new Intent(getActivity(), HMRootActivity.class);
        intent.putExtra("deviceid", deviceId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Catches any launch failure and only logs it. Every startActivity call this fragment makes on
     * itself, including the menu routes and the member app contact page, goes through here.
     */
    @Override
    public void startActivity(Intent intent) {
        try {
            super.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "Unable to start Activity using Intent : " + intent);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Forwards to the activity, so the result reaches the activity's onActivityResult rather
        // than this fragment's directly. Does nothing once the fragment is detached.
        if (getActivity() != null) {
            getActivity().startActivityForResult(intent, requestCode);
        }
    }

    private void startSamsungMembers() {
        String tuhmPackageName = HostManagerApplication.getTuhmPackageName();

        MuseHelpFragmentActivity.getInstance();
        String faqUrl = MuseHelpFragmentActivity.makeMUSEUri("/faq/searchFaq.do");

        // Opens the member app's contact screen through a voc: URI, with this app's tUHM package
        // name, app id, app name and FAQ address as extras. It goes through the catching
        // startActivity, so a missing handler is only logged.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("voc://view/contactUs"));
        intent.putExtra("packageName", tuhmPackageName);
        intent.putExtra("appId", "YOUR_APP_ID");
        intent.putExtra("appName", "Samsung Gear");
        intent.putExtra("faqUrl", faqUrl);
        startActivity(intent);
    }

    @Override
    public void showNoNetworkDialog() {
        // The message text depends on isChinaModel. OK dismisses and then cancels the dialog, and
        // the dialog is shown explicitly at the end.
        final CommonDialog no_network_connect = new CommonDialog(getContext(), 1,
                7, 1);
        no_network_connect.createDialog();
        no_network_connect.setTitle(getContext().getString(R.string.ss_no_network_connection));
        no_network_connect.setMessage(
                Utilities.isChinaModel() ? getContext().getString(R.string.ss_mobile_data_is_disabled) : getContext().getString(R.string.ss_mobile_data_is_disabled2));
        no_network_connect.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                no_network_connect.dismiss();
                no_network_connect.cancel();
            }
        });
        no_network_connect.show();
    }
}
