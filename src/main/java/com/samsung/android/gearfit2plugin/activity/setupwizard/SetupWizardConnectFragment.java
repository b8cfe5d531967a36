/*
 * Runs the connecting screen of a setup wizard: it takes the target device address and name from
 * the launching intent, shows a layout (the galaxy one also gets a child GalaxyFragment), and
 * waits for the host manager service. Once the service is available, init registers a broadcast
 * receiver and a connection-state handler, then starts the connection or skips it. A SAP-connected
 * broadcast leads to launchNextActivity, which opens a restore, root or privacy-policy screen.
 * Disconnect, reset-request and cancel paths release the shared listeners and leave the screen.
 * Two delayed handlers change the status text at three and six minutes, and onDestroy clears them
 * and the listeners.
 */
package com.samsung.android.gearfit2plugin.activity.setupwizard;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.android.gearfit2plugin.HostManagerApplication;
import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.HMRootActivity;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearfit2plugin.commonui.CommonDialog;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.gearfit2plugin.provider.SettingsDBRestoreUtil;
import com.samsung.android.gearfit2plugin.util.AnimationHelper;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.gearfit2plugin.util.LoggerUtil;
import com.samsung.android.hostmanager.aidl.Constant;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.provider.Settings;
import com.samsung.android.uhm.framework.BaseHostManagerInterface;
import com.samsung.android.uhm.framework.ui.base.BaseActivity;

import java.io.File;

public class SetupWizardConnectFragment extends Fragment {
    private static final String TAG = SetupWizardConnectFragment.class.getSimpleName();

    /**
     * Message code that mReceiver posts to mResetHandler; it is the only code mResetHandler acts
     * on.
     */
    private static final int HANDLER_RESET_GEAR = 1;
    /**
     * These are the two values expected in the "fragment_id" argument; setView maps both to the
     * galaxy layout and any other value to the ordinary layout.
     */
    private final int GALAXY_VIEW = 1001;
    private final int ORDINARY_VIEW = 1002;
    /**
     * Stays -1 only until onCreate, which always assigns it.
     */
    private int mViewMode = -1;

    private Context mContext = null;
    private Intent mLaunchIntent = null;
    /**
     * Taken from the "device_address" extra, or else from "deviceid"; stays null when neither is
     * present, which later code checks before some uses.
     */
    private String mDeviceId = null; // This is bt address
    private String mDeviceName = null;
    /**
     * Read from the "without_connect" extra in init; when true, init skips both the
     * already-connected shortcut and startConnection.
     */
    private boolean withoutConnection = false;
    /**
     * Set by onViewCreated when the host manager is already available, because then no connect
     * callback will call init and onResume has to do it.
     */
    private boolean needInitAfterOnResume = false;

    private HostManagerInterface mHostManagerInterface = null;

    private TextView mStatusText = null;
    /**
     * Each handler holds one delayed runnable; onDestroy removes both with
     * removeCallbacksAndMessages(null).
     */
    private Handler mThreeMinHandler = new Handler();
    private Handler mSixMinHandler = new Handler();
    /**
     * Shared between the three-minute runnable that starts the flicker and onDestroy, which stops
     * it.
     */
    AnimatorSet flikeringAnimSet = new AnimatorSet();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retrieve the view mode.
        if (getArguments() != null) {
            // Falls back to GALAXY_VIEW when arguments exist but have no "fragment_id" key.
            mViewMode = getArguments().getInt("fragment_id", GALAXY_VIEW);
        } else {
            mViewMode = GALAXY_VIEW;
        }

        // Initialize members
        mLaunchIntent = getActivity().getIntent();
        // When both extras are present, "device_address" wins over "deviceid".
        if(mLaunchIntent != null && mLaunchIntent.hasExtra("device_address")) {
            mDeviceId = mLaunchIntent.getStringExtra("device_address");
        } else if(mLaunchIntent != null && mLaunchIntent.hasExtra("deviceid")){
            mDeviceId = mLaunchIntent.getStringExtra("deviceid");
        }
        if (mLaunchIntent != null) {
            mDeviceName = mLaunchIntent.getStringExtra("device_name");
        }

        // The name lookup gets mDeviceId, which can still be null here.
        if (mDeviceName == null) {
            mDeviceName = HostManagerUtils.getBTName(mDeviceId);
        }

    }

    @Override
    public void onResume() {
        // Fetches the singleton lazily so that later methods see a non-null interface; init
        // assigns it again.
        if (mHostManagerInterface == null) {
            mHostManagerInterface = HostManagerInterface.getInstance();
        }
        // The flag is cleared before the first run, so init() runs only once from here.
        if (needInitAfterOnResume) {
            needInitAfterOnResume = false;
            init();
        }

        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View mListView = setView(mViewMode, inflater, container);
        ImageView topImage = (ImageView) mListView.findViewById(R.id.topView);
        // The top image depends on mDeviceName, so onCreate must have set the name before the view
        // is created.
        topImage.setImageResource(HostManagerUtils.getTopImageDrawable(mDeviceName));
        return mListView;
    }

    private View setView(int mViewMode, LayoutInflater inflater, ViewGroup container) {
        View view;

        // Example: a fragment_id of 1002 falls through to the galaxy layout, and a value such as 5
        // takes the default branch.
        switch (mViewMode) {
            case GALAXY_VIEW:
            case ORDINARY_VIEW:
                view = inflater.inflate(R.layout.activity_setupwizard_connect_galaxy, container, false);
                // A failure while adjusting the logo is printed and ignored so that the layout is
                // still returned.
                try {
                    HostManagerUtils.adjustLogoMargin(view.findViewById(R.id.app_logo));
                } catch(Exception e) {
                    e.printStackTrace();
                }
                // setNavigationBarColor only exists from API 21, hence the version guard.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getActivity().getWindow().setNavigationBarColor(Color.BLACK);
                }

                Fragment mGalaxyFragment = new GalaxyFragment();
                Bundle bundle = getArguments();
                if (bundle != null) {
                    // The nested "vi_animation_state" bundle becomes the child's arguments;
                    // without that key, getBundle gives null.
                    mGalaxyFragment.setArguments(bundle.getBundle("vi_animation_state"));
                }

                FragmentManager fragmentManager = getChildFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // The child goes into R.id.galaxy_container inside the layout inflated above;
                // commit schedules the transaction rather than running it at once.
                fragmentTransaction.add(R.id.galaxy_container, mGalaxyFragment).commit();
                break;

            default:
                view = inflater.inflate(R.layout.activity_setupwizard_connect_ordinary, container, false);
                break;
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        // The application context is kept for the broadcasts and shared preferences used later,
        // including from callbacks.
        mContext = getActivity().getApplicationContext();
        // Without an available host manager, connectHostManager runs and its callback calls init;
        // otherwise init is left to onResume.
        if(BaseHostManagerInterface.getObject() == null || !BaseHostManagerInterface.getObject().IsAvailable()) {
            needInitAfterOnResume = false;
            connectHostManager();
        } else {
            needInitAfterOnResume = true;
        }

        view.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnClickCancelButton(v);
            }
        });

        mStatusText = (TextView) view.findViewById(R.id.statusText);

        // Start flickering the status text after three minutes
        mThreeMinHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AnimationHelper.startFlickeringTextAnimation(mStatusText, flikeringAnimSet, 2000);
            }
        }, 180000L);

        // Change the status text after six minutes
        mSixMinHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String sixMinString = getString(R.string.connecting_fragment_status_text_6min);
                mStatusText.setText(sixMinString);
            }
        }, 360000L);
    }

    protected void connectHostManager() {
        Log.d(TAG, "gearoplugin connectHostManager");
        // The callback is stored on the shared singleton, and releaseConnectionListeners clears
        // it, so init only runs this way while this screen is waiting.
        HostManagerInterface.getInstance().connectCallback = new BaseHostManagerInterface.OnConnectedCb() {
            @Override
            public void onConnected() {
                init();
            }
        };
        // The callback is assigned before init starts the connection, so it is in place when
        // onConnected fires.
        HostManagerInterface.getInstance().init(HostManagerApplication.getAppContext());
    }

    private void init() {
        mHostManagerInterface = HostManagerInterface.getInstance();

        // Register Broadcast Receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction(GlobalConst.ACTION_WEARABLE_RESET_NEEDED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(GlobalConst.ACTION_SAP_CONNECTED);
        filter.addAction("com.samsung.android.watchmanager.ACTION_FULL_SYNC_NEEDED");
        // Only senders holding the given permission can deliver to this receiver. It stays
        // registered until releaseConnectionListeners unregisters it.
        getActivity().registerReceiver(mReceiver, filter, GlobalConst.ACCESS_UNIFIED_HOST_MANAGER_PERM, null);

        //Set forward connecting page info
        mHostManagerInterface.setCMBondStateChangedSetupListener(mCMBondStateChangedSetupListener);

        if (mLaunchIntent != null && mLaunchIntent.hasExtra("without_connect")) {
            withoutConnection = mLaunchIntent.getBooleanExtra("without_connect", false);
        }

        if (!withoutConnection) {
            // If the device is already connected, the plugin activity opens and this screen
            // finishes instead of connecting again.
            if (mHostManagerInterface.isConnected(mDeviceId)) {
                Log.d(TAG, "[" + mDeviceId + "] is connected state. Launch fragment.");

                // finish() does not end this method, so it returns here explicitly.
                BaseActivity.startPluginActivity(getActivity().getApplicationContext(), HostManagerApplication.getAppContext().getPackageName(),
                        mDeviceId, false, null, 1000);
                getActivity().finish();
                return;
            }

            startConnection();
        }

        // Keeps the screen on while the connection is pending.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        SharedPreferences sharedPrefs_Card = mContext.getSharedPreferences("smart_manager_card_pref", Context.MODE_PRIVATE);
        // Removes every key in "smart_manager_card_pref" and writes the change synchronously with
        // commit.
        sharedPrefs_Card.edit().clear().commit();

        if (mHostManagerInterface != null) {
            mHostManagerInterface.initObserver();
        }
    }


    // This listener listens wearable.
    private final Handler mCMBondStateChangedSetupListener = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == Constant.CONNECT_STATE_CHANGED_MESSAGE) {
                int state;
                String BTAddress = msg.getData().getString("BTAddress");
                int type = msg.getData().getInt("type");
                state = msg.getData().getInt("state");
                HostManagerInterface.getInstance().logging(TAG, "CMListener::CONNECT_STATE_CHANGED_MESSAGE BTAddress = " + BTAddress + "type = " + type + " state = " + state);

                // A full connection of the expected device is only logged here; moving on to the
                // next screen is driven by the SAP-connected broadcast in mReceiver.
                if (Constant.STATE_CONNECTED == state && Constant.BLUETOOTH_SERVICE_TYPE_ALL == type) {
                    if (BTAddress != null
                            && BTAddress.equals(mDeviceId)) {
                        HostManagerInterface.getInstance().logging(TAG, "CM::Current BTAddress = "
                                + mDeviceId + "receive BTAddress = " + BTAddress);
                    }
                } else if (state == Constant.STATE_DISCONNECTED || state == Constant.STATE_NONE) {
                    // SPP disconnected case
                    if (type == Constant.BLUETOOTH_SERVICE_TYPE_SPP) {
                        HostManagerInterface.getInstance().logging(TAG, "CM::mCMBondStateChangedSetupListener STATE_DISCONNECTED_SPP");
                    } else if (type == Constant.BLUETOOTH_SERVICE_TYPE_ALL && state == Constant.STATE_DISCONNECTED) {

                        // With a null mDeviceId any address is accepted; otherwise a mismatch, for
                        // example expected "A" but disconnected "B", only logs and returns.
                        if (mDeviceId != null) {
                            if (!mDeviceId.equals(BTAddress)) {
                                HostManagerInterface.getInstance().logging(
                                        TAG,
                                        "Disconnected deviceID is different with requested deviceID...requested : "
                                                + mDeviceId + ", disconnected : " + BTAddress);
                                return;
                            }
                        }
                        if (mHostManagerInterface != null) {
                            mHostManagerInterface.turnOffACMode(mDeviceId, false);
                        }
                        Log.d(TAG, "CM::mCMBondStateChangedSetupListener STATE_DISCONNECTED");
                        // The status broadcast goes out before the listeners are released; then
                        // the welcome screen opens if HMLaunchActivity is on top, and otherwise
                        // the activity finishes.
                        Intent connectionIntent = new Intent(GlobalConst.ACTION_CONNECTION_STATUS_CHANGED);
                        BroadcastHelper.sendBroadcast(mContext, connectionIntent);
                        releaseConnectionListeners();

                        if (HostManagerUtils.isTopActivity(mContext, "HMLaunchActivity")) {
                            HostManagerUtils.startTUHMWelcomeActivity(getActivity(), mDeviceId);
                        } else {
                            Activity activity = getActivity();
                            // getActivity can be null once the fragment is detached, so finish is
                            // guarded.
                            if (activity != null) {
                                activity.finish();
                            }
                        }
                    }
                }
            }
        }
    };


    // This listener listens to various intents including wearable events.
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The reset broadcast is turned into a HANDLER_RESET_GEAR message, so the dialog is
            // shown from mResetHandler rather than inside onReceive.
            if (GlobalConst.ACTION_WEARABLE_RESET_NEEDED.equals(intent.getAction())) {
                HostManagerInterface.getInstance().logging(TAG, "CM::Receive Gear reset broadcast from HostManager!, send Message to Handler.");
                Message msg = mResetHandler.obtainMessage(HANDLER_RESET_GEAR);
                mResetHandler.sendMessage(msg);
            } else if (GlobalConst.ACTION_SAP_CONNECTED.equals(intent.getAction())) {
                String BTAddress_RFR = null;
                // BTAddress_RFR stays null without the extra; launchNextActivity uses mDeviceId
                // instead whenever that is a valid address.
                if(intent.hasExtra("deviceAddress")) {
                    BTAddress_RFR = intent.getStringExtra("deviceAddress");
                }

                HostManagerInterface.getInstance().logging(TAG, "CM::HMConnectActivity - receive Ready_For_Restore BTAddress_RFR = " + BTAddress_RFR + " mDeviceId = " + mDeviceId);
                launchNextActivity(BTAddress_RFR);
            } else if ("com.samsung.android.watchmanager.ACTION_FULL_SYNC_NEEDED".equals(intent.getAction())) {
                HostManagerInterface.getInstance().logging(TAG, "CM::receive ACTION_FULL_SYNC_NEEDED intent");
            }
        }
    };


    /**
     * Clears the three listeners on the singleton and unregisters the receiver. Disconnect, cancel
     * and onDestroy all call it, so it can run more than once; unregistering a receiver that is
     * not registered throws IllegalArgumentException, which is caught here.
     */
    private void releaseConnectionListeners() {
        HostManagerInterface.getInstance().connectCallback = null;
        HostManagerInterface.getInstance().setCMBondStateChangedSetupListener(null);
        HostManagerInterface.getInstance().setConnectSetupListener(null);

        if (mReceiver != null) {
            try {
                getActivity().unregisterReceiver(mReceiver);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onDestroy() {
        Log.d(TAG,"onDestroy()");
        releaseConnectionListeners();

        // Listeners are removed first, so end and cancel do not call them back.
        if (flikeringAnimSet != null) {
            Log.d(TAG,"setOperation() end flickering text animation");
            flikeringAnimSet.removeAllListeners();
            flikeringAnimSet.end();
            flikeringAnimSet.cancel();
        }
        // Drops any pending three- and six-minute runnables so that they cannot touch mStatusText
        // or resources after destroy.
        mThreeMinHandler.removeCallbacksAndMessages(null);
        mSixMinHandler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }


    /**
     * Each settings-DB restore runs only while its flag is absent (read as -1), and then writes 1,
     * so a later call skips it. The connection request uses code 4 for mDeviceId.
     */
    private void startConnection() {

        // Only the first restore depends on API 23 or later; the "UnderMOS" restore below runs on
        // every version.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (!checkSettingsDBIsRestored()) {
                SettingsDBRestoreUtil.updateGearPluginSettingsDB();
                Settings.System.putInt(HostManagerApplication.getAppContext().getContentResolver(), "isDBRestored", 1);
            }
        }
        if(!checkSettingsDBIsRestoredUnderMOS()){
            SettingsDBRestoreUtil.updateGearPluginSettingsDBUnderMOS();
            Settings.System.putInt(HostManagerApplication.getAppContext().getContentResolver(), "isDBRestoredUnderMOS", 1);
        }
        mHostManagerInterface.manageConnectionInfo(mDeviceId, 4);
    }


    /**
     * Any stored value other than the -1 default counts as restored, 0 included.
     */
    private boolean checkSettingsDBIsRestored() {
        Log.d(TAG, "checkSettingsDBIsRestored");
        int result = Settings.System.getInt(HostManagerApplication.getAppContext().getContentResolver(), "isDBRestored", -1);

        if(result == -1){
            return false;
        } else {
            return true;
        }
    }


    private boolean  checkSettingsDBIsRestoredUnderMOS() {
        Log.d(TAG, "checkSettingsDBIsRestoredUnderMOS");
        int result = Settings.System.getInt(HostManagerApplication.getAppContext().getContentResolver(), "isDBRestoredUnderMOS", -1);

        if(result == -1){
            return false;
        } else {
            return true;
        }
    }


    // This handler shows alert and send broadcast to watch for reset
    private final Handler mResetHandler = new Handler() {
        public void handleMessage(Message msg) {
            Log.i(TAG, "CM::mHandler() : " + msg.what);
            if (msg.what == HANDLER_RESET_GEAR) {
                Log.i(TAG, "CM::mResetGearHandler() : " + msg.what);
                showGearResetPopup();
            }
        }
    };


    private void showGearResetPopup() {
        HostManagerInterface.getInstance().logging(TAG, "showGearResetPopup()");

        // Setup is marked incomplete for this device before the dialog appears, whatever the user
        // then chooses.
        mHostManagerInterface.updatePreference(mDeviceId, GlobalConst.PREF_KEY_IS_SETUPWIZARD_COMPLETE, "false");
        // The dialog cannot be dismissed with Back. OK sends the wearable-reset request with an
        // empty payload, and Cancel sends connection code 2, as the cancel button does.
        final CommonDialog commonDialog = new CommonDialog(getActivity(), 1, 0, 3);
        commonDialog.createDialog();
        commonDialog.setTitle(getString(R.string.bnr_reset_initialization));
        commonDialog.setMessage(getString(R.string.bnr_reset_gear));
        commonDialog.setCancelable(false);
        commonDialog.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDeviceId != null) {
                    HostManagerInterface.getInstance().logging(TAG, "CM::showGearResetPopup mBtAddress=" + mDeviceId);
                    HostManagerInterface.getInstance().sendJSONDataFromUHM(mDeviceId, GlobalConst.JSON_MESSAGE_REQUEST_WEARABLE_RESET_FROM_APPSIDE, "");
                }
                commonDialog.dismiss();
            }
        });

        commonDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDeviceId != null) {
                    HostManagerInterface.getInstance().logging(TAG, "CM::Cancel disconnect connection, go to DeviceListActivity");
                    HostManagerInterface.getInstance().manageConnectionInfo(mDeviceId, 2);
                }
                commonDialog.cancel();
            }
        });
    }

    /**
     * When the interface is null, the screen only finishes. Otherwise it sends code 2, releases
     * the listeners, opens the welcome screen and then finishes.
     */
    public void OnClickCancelButton(View view) {
        HostManagerInterface.getInstance().logging(TAG, "CM::OnClickCancelButton");
        if (mHostManagerInterface != null) {

            Log.d(TAG, "OnClickCancelButton()::disconnect");
            mHostManagerInterface.manageConnectionInfo(mDeviceId, 2);
            releaseConnectionListeners();
            HostManagerUtils.startTUHMWelcomeActivity(getActivity(), mDeviceId);
        }
        getActivity().finish();
    }


    void launchNextActivity(String BTAddress) {
        // Marks "finished" in "preapkinstall"; apply writes it asynchronously.
        SharedPreferences prefs = mContext.getSharedPreferences("preapkinstall", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("finished", true);
        editor.apply();

        String connectedType = HostManagerUtils.getCurrentDeviceID(mContext);

        // The current device ID is replaced by mDeviceId when it is null or when it is a valid BT
        // address; it is only used to pick the backup folder and for logging.
        if(connectedType==null || HostManagerUtils.isValidBTAddress(connectedType))
            connectedType = mDeviceId;

        Log.d(TAG, "ConnectedType : " + HostManagerUtils.getDeviceType(connectedType));

        boolean isRestoreEulaPassNeededDevice = false;
        // A backup counts as present when the per-device-type backup folder exists in internal
        // storage.
        File mBackUpfiles = new File(HostManagerUtils.getInternalPathForDeviceTypeBackupSubFolder(mContext, connectedType));
        boolean internalbackup = mBackUpfiles.exists();

        // A valid mDeviceId is used for the EULA check and the broadcast; otherwise the address
        // from the SAP broadcast is used. FIRST_CONNECTION_COMPLETED is sent only when no restore
        // EULA pass is needed.
        if(HostManagerUtils.isValidBTAddress(mDeviceId)) {
            if (mHostManagerInterface == null) {
                return;
            }
            isRestoreEulaPassNeededDevice = mHostManagerInterface.getIsRestoreEulaPassNeededDevice(mDeviceId);
            if(!isRestoreEulaPassNeededDevice){
                Intent intent = new Intent(GlobalConst.ACTION_FIRST_CONNECTION_COMPLETED);
                intent.putExtra("deviceId", mDeviceId);
                BroadcastHelper.sendBroadcast(mContext, intent);
            }
        }else{
            isRestoreEulaPassNeededDevice = mHostManagerInterface.getIsRestoreEulaPassNeededDevice(BTAddress);
            if(!isRestoreEulaPassNeededDevice){
                Intent intent = new Intent(GlobalConst.ACTION_FIRST_CONNECTION_COMPLETED);
                intent.putExtra("deviceId", BTAddress);
                BroadcastHelper.sendBroadcast(mContext, intent);
            }
        }

        HostManagerInterface.getInstance().logging(TAG, "launchNextActivity IsRestoreEulaPassNeededDevice: " + isRestoreEulaPassNeededDevice);
        HostManagerInterface.getInstance().logging(TAG, "launchNextActivity backup: " + internalbackup);
        boolean isSupportBnR = Utilities.isSupportFeatureWearable(mDeviceId, GlobalConst.DEVICE_FEATURE_WEARABLE_BACKUP_RESTORE);
        HostManagerInterface.getInstance().logging(TAG, "isSupportBnR " + isSupportBnR);

        boolean support_scloud = Utilities.isSupportFeatureWearable(mDeviceId, GlobalConst.DEVICE_FEATURE_WEARABLE_CLOUDBACKUP_PHS1);

        // The restore screen opens only if all four hold: no restore EULA pass needed, a backup
        // folder exists, backup/restore is supported, and the cloud-backup feature is not.
        // Example: with a backup, backup/restore support and cloud support, it falls through to
        // setNextActivity.
        if (!isRestoreEulaPassNeededDevice && internalbackup && isSupportBnR && !support_scloud) {
            Intent intent = new Intent(mContext, SetupWizardRestoreWatchSettingsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("device_address", mDeviceId);
            startActivity(intent);
            getActivity().finish();
            return;
        } else {
            Log.v(TAG, "Old backup files exists. ");
        }
        setNextActivity(isRestoreEulaPassNeededDevice);
    }

    private void setNextActivity(boolean isRestoreEulaPassNeeded) {
        // Boolean.valueOf gives true only for "true" in any case; a null or other stored string
        // counts as false.
        boolean isEulaNeeded = Boolean.valueOf(mHostManagerInterface.getPreference(mDeviceId, GlobalConst.PREF_KEY_IS_EULA_NEEDED));
        HostManagerInterface.getInstance().logging(TAG, "setNextActivity() "
                + "isEulaNeeded = " + isEulaNeeded + ", getIsEulaPassed() = " + mHostManagerInterface.getIsEulaPassed() + "mBTAddress = " + mDeviceId);

        // The root activity opens only when no EULA is needed, the EULA has been passed and a
        // restore EULA pass is needed. The launching intent is retargeted, so its extras carry
        // over.
        if (!isEulaNeeded
                && mHostManagerInterface.getIsEulaPassed() && isRestoreEulaPassNeeded) {
            HostManagerInterface.getInstance().logging(
                    TAG, "setNextActivity() calling sendEULAFinishMessage() "
                            + " not sending.. removed sendEULAFinishMessage in UHM except EULA next button.");
            setSetupWizardComplete(mDeviceId, true);

            mHostManagerInterface.setIsFirstConnection(false);
            mLaunchIntent.setClass(mContext, HMRootActivity.class);

            startActivity(mLaunchIntent);
        } else {
            Log.i(TAG, " Show SetupWizardPrivacyPolicyActivity");
            // In every other case "eos_first" is set in "EOS_SP" and the privacy policy screen
            // opens for mDeviceId.
            mContext.getSharedPreferences("EOS_SP", Context.MODE_PRIVATE).edit().putBoolean("eos_first", true).commit();
            Intent eosPassIntent = new Intent(mContext, SetupWizardPrivacyPolicyActivity.class);
            eosPassIntent.putExtra("device_address", mDeviceId);
            startActivity(eosPassIntent);

            if (mLaunchIntent != null && mLaunchIntent.hasExtra("launch_mode")) {
                int launchMode = mLaunchIntent.getIntExtra("launch_mode", 0);
                // Only launch modes 1002 and 1003 write a G019 log entry, each with its own source
                // text; other modes write none.
                if (launchMode == 1002) {
                    LoggerUtil.insertLog(HostManagerApplication.getAppContext(), "G019", "From Phone BT Setting(OOBE)", null);
                } else if (launchMode == 1003) {
                    LoggerUtil.insertLog(HostManagerApplication.getAppContext(), "G019", "From Samsung Gear App(OOBE)", null);
                }
            }
        }
        // The activity finishes in both branches, after the next screen has been started.
        getActivity().finish();
    }

    /**
     * The flag is stored as the string "true" or "false" under the device's setup-complete key.
     */
    private void setSetupWizardComplete(String btAddress, boolean isSuccess) {
        mHostManagerInterface.updatePreference(btAddress, GlobalConst.PREF_KEY_IS_SETUPWIZARD_COMPLETE, String.valueOf(isSuccess));
    }
}
