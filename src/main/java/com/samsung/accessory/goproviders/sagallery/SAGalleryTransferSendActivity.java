/*
 * Lets the user pick images, or takes images shared in through an intent, hands them to the
 * file-transfer agent for sending to a connected wearable, and shows the transfer's progress.
 * onCreate registers two receivers and then either requests the transfer agent directly or first
 * binds the host manager, which requests the agent only when the wearable is connected over BT.
 * When the agent arrives, its current send status decides between showing the progress and list
 * fragments with a matching dialog, opening an image picker, or forwarding the shared intent.
 * Picker results go to the agent's checkSendList. After that, local broadcasts from the service
 * drive the progress view, the failure dialogs and the closing of the screen.
 */
package com.samsung.accessory.goproviders.sagallery;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.sagallery.fragment.SAGalleryTransferringListFragment;
import com.samsung.accessory.goproviders.sagallery.fragment.SAGalleryTransferringProgressFragment;
import com.samsung.accessory.goproviders.sagallery.service.SAGalleryTransferFTService;
import com.samsung.accessory.goproviders.sagallery.utils.SAGalleryAppFeatures;
import com.samsung.accessory.goproviders.sagallery.utils.SAGalleryTransferAlertDialog;
import com.samsung.accessory.goproviders.sagallery.utils.SAGalleryTransferDailogUtility;
import com.samsung.android.hostmanager.aidl.Constant;
import com.samsung.android.hostmanager.aidl.ICHostManagerInterface;
import com.samsung.android.hostmanager.constant.GlobalConst;
import com.samsung.android.sdk.accessory.SAAgentV2;

import java.util.List;

public class SAGalleryTransferSendActivity extends Activity {
    private static final String TAG = SAGalleryTransferSendActivity.class.getSimpleName();

    public static final int PICK_IMAGE_REQUEST = 1;

    private static final String Intent_MIME_TYPE_IMAGE = "image/*";
    private static final String GalleryPackageName = "com.sec.android.gallery3d";
    /**
     * Written as true on every save, so any instance rebuilt from a saved Bundle sees mIsRestarted
     * set.
     */
    private static final String KEY_IS_RESTARTED = "is_restarted";

    private Intent mIntent;
    private int mServiceStatus;
    /**
     * Set while a picker launch is pending and cleared in onActivityResult and onDestroy; it
     * blocks a second launch and stops ACTION_FINISH from closing the screen while the picker is
     * open.
     */
    private boolean mPressPicker = false;
    private boolean mShowOn = false;
    /**
     * Chooses the share path in onCreate and in onAgentAvailable; onPause resets it to false.
     */
    private boolean mIsStartByShareVia = false;
    private Context mContext;

    LinearLayout mFragmentDivider = null;

    private View mCustomActionView = null;

    private SAGalleryTransferringProgressFragment mSendDialog;
    private SAGalleryTransferringListFragment mImageSendingListFragment;
    private SAGalleryTransferFTService mFTService;
    private FragmentManager mFragmentManager;
    private FragmentTransaction mFragmentTransaction;

    /**
     * On a restart, a picker result that arrives before the agent is stored in mPickedData and
     * mPickedRequestCode, and onAgentAvailable sends it later.
     */
    private boolean mIsRestarted = false;
    private Intent mPickedData = null;
    private int mPickedRequestCode = 0;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the fade animations apply to this activity's entry.
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        if (savedInstanceState != null) {
            mIsRestarted = savedInstanceState.getBoolean(KEY_IS_RESTARTED);
        }

        mContext = getApplicationContext();

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.gallery_transfer_sending);

        mIntent = getIntent();
        String intentAction = mIntent.getAction();
        // Both receivers are registered before the share check, so the unconditional unregister
        // calls in onDestroy always have a registration to match, even when finish() has already
        // been requested.
        registerFileProgressRecv();
        registerDetachedReceiver();

        // finish() does not return here, so the rest of onCreate still runs. The host manager is
        // bound through the application context, so its callback still comes after this activity
        // is gone; it binds the file service, and only when the watch is connected over BT.
        if (intentAction != null && intentAction.equals("SAGallery_Share_Image")) {
            mIsStartByShareVia = true;
            bindHostManager();
            finish();
        }

        ActionBar actionBar = getActionBar();
        initActionBar(actionBar);

        SAGalleryAppFeatures.brandGlowEffect(this);
        SAGalleryAppFeatures.enableStatusBarOpenByNotification(getWindow());

        // The share path reaches bindFTService only through the host manager callback, after the
        // BT check passes.
        if (!mIsStartByShareVia) {
            bindFTService();
        }
    }

    /**
     * Local broadcasts from the transfer service reach mFileProgress only through this
     * registration; it lasts until onDestroy.
     */
    private void registerFileProgressRecv() {
        IntentFilter infilter = new IntentFilter();
        infilter.addAction(SAGalleryTransferFTService.ACTION_UPDATEDIALOG);
        infilter.addAction(SAGalleryTransferFTService.ACTION_DISMISSDIALOG);
        infilter.addAction(SAGalleryTransferFTService.ACTION_LOWMEMDIALOG);
        infilter.addAction(SAGalleryTransferFTService.ACTION_FINISH);
        infilter.addAction(SAGalleryTransferFTService.ACTION_SENDFAILDIALOG);
        infilter.addAction(SAGalleryTransferFTService.ACTION_UPDATEIMAGELIST);
        LocalBroadcastManager.getInstance(SAGalleryTransferSendActivity.this).registerReceiver(mFileProgress,
                infilter);
    }

    /**
     * Runs on every resume and rereads the "ShowOnDevice" extra; it does nothing unless that extra
     * is true.
     */
    public void wakeUpScreen() {
        mShowOn = getIntent().getBooleanExtra("ShowOnDevice", false);
        Log.d(TAG, "wakeUpScreen - this : " + mShowOn);
        if (!mShowOn) {
            return;
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK
                | PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "ShowOnDevice");
        // The 5000 ms timeout releases the wake lock by itself, so no release call is needed.
        wakeLock.acquire(5000);
    }

    /**
     * Installs a custom action bar view whose title stays hidden until showDialog makes it
     * visible.
     */
    private void initActionBar(ActionBar actionBar) {
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
        mCustomActionView = getLayoutInflater().inflate(R.layout.gallery_custom_actionbar, null);
        TextView mTextView = (TextView) mCustomActionView.findViewById(R.id.title);
        mTextView.setVisibility(View.GONE);
        mCustomActionView.findViewById(R.id.home_as_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        View v = mCustomActionView.findViewById(R.id.home_as_up);
        int layoutDirection = getResources().getConfiguration().getLayoutDirection();
        if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            // Turning the back arrow 180 degrees makes it point the right way in right-to-left
            // layouts.
            v.setRotation(180);
        }
        // The back button gets a click handler but stays hidden, so as written the user cannot tap
        // it.
        v.setVisibility(View.GONE);

        actionBar.setCustomView(mCustomActionView);
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume so the keyguard and wake flags are in place as the window
        // comes forward.
        wakeUpScreen();
        super.onResume();
        Log.d(TAG, "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsStartByShareVia = false;
        Log.d(TAG, "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
    }

    @Override
    protected void onDestroy() {
        // Both receivers were registered unconditionally in onCreate, so unregistering here is
        // always balanced; dropping mFTService makes getFTServie return null afterwards.
        if (mFileProgress != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mFileProgress);
        }
        if (mDetachedReceiver != null) {
            unregisterReceiver(mDetachedReceiver);
        }
        mPressPicker = false;
        mFTService = null;
        SAGalleryTransferDailogUtility.getInstance().dismissAllDialog();
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    /**
     * Registered with the platform rather than LocalBroadcastManager, because these actions come
     * from outside this app's process.
     */
    private void registerDetachedReceiver() {
        IntentFilter infilterFinId = new IntentFilter();
        infilterFinId.addAction(GlobalConst.ACTION_DEVICE_DETACHED);
        infilterFinId.addAction("com.samsung.android.uhm.db.CONNECTION_UPDATED");
        registerReceiver(mDetachedReceiver, infilterFinId);
    }

    private BroadcastReceiver mDetachedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "mDetachedReceiver - action : " + action);
            if (GlobalConst.ACTION_DEVICE_DETACHED.equals(action)) {
                Log.d(TAG, "Device Detached - no action");
            } else if ("com.samsung.android.uhm.db.CONNECTION_UPDATED".equals(action)) {
                // The extra key is read exactly as spelled; the screen closes only when its value
                // is 1, and a missing extra defaults to 0 and leaves the screen open.
                int connected = intent.getIntExtra("conntected", 0);
                if (connected == 1) {
                    Log.d(TAG, "Device Detached - finish service");
                    finish();
                }
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Launches at most one picker at a time. It uses a multiple-pick action when the device is a
     * Samsung device with the named gallery package, and the generic ACTION_PICK otherwise.
     */
    private void callGalleryImagePicker() {
        if (mPressPicker) {
            return;
        }
        mPressPicker = true;

        if (SAGalleryAppFeatures.isSamsungDevice() && checkPackage(GalleryPackageName)) {
            try {
                Log.d(TAG, "Sec Device");
                Intent intent = new Intent();
                // The action string is chosen by platform version; both variants ask for images
                // only and local content only.
                if (SAGalleryAppFeatures.isOverNVersion()) {
                    intent.setAction("com.samsung.intent.action.MULTIPLE_PICK");
                } else {
                    intent.setAction("android.intent.action.MULTIPLE_PICK");
                }
                // FLAG_ACTIVITY_MULTIPLE_TASK lets the picker start as its own task instance
                // instead of reusing one.
                intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                intent.setType(Intent_MIME_TYPE_IMAGE);
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                startActivityForResult(intent, PICK_IMAGE_REQUEST);
            } catch (android.content.ActivityNotFoundException act) {
                Log.d(TAG, "ActivityNotFoundException - MULTIPLE_PICK");
                return;
            }
        } else {
            try {
                Log.d(TAG, "Other Device");
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                intent.setType(Intent_MIME_TYPE_IMAGE);
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

                PackageManager pm = getPackageManager();
                List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);

                // Each matching package overrides the previous setPackage, so if both photo apps
                // resolve, the one listed later by the package manager is used.
                for (ResolveInfo info : infos) {
                    String pkgName = info.activityInfo.packageName;
                    if ("com.google.android.apps.photos".equals(pkgName)
                            || "com.google.android.apps.plus".equals(pkgName)) {
                        Log.d(TAG, "ACTION_PICK - setPackage : " + pkgName);
                        intent.setPackage(pkgName);
                    }
                }

                // Request code 2 (PICK_IMAGE_REQUEST + 1) tells checkSendList that the data came
                // from the generic picker; the Samsung path uses 1.
                startActivityForResult(intent, PICK_IMAGE_REQUEST + 1);
            } catch (android.content.ActivityNotFoundException act) {
                Log.d(TAG, "ActivityNotFoundException - ACTION_PICK");
                return;
            }
        }
    }

    /**
     * Returns true when the package is installed and false when the package manager throws
     * NameNotFoundException.
     */
    private boolean checkPackage(String packageName) {
        boolean ret = true;
        PackageManager pm = getPackageManager();
        try {
            pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            ret = false;
        }
        return ret;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared first, so a later ACTION_FINISH broadcast can close the screen again.
        mPressPicker = false;
        Log.d(TAG, "onActivityResult requestCode [" + requestCode + "] resultCode [" + resultCode + "]");

        // A cancelled picker usually returns no data, which closes the screen without sending
        // anything.
        if (data == null) {
            Log.d(TAG, "Return data is null!");
            finish();
            return;
        }

        // After a restart the agent may not be bound yet, so the result is kept for
        // onAgentAvailable instead of being sent here.
        if (mIsRestarted) {
            mPickedData = data;
            mPickedRequestCode = requestCode;
        } else {
            if (mFTService != null) {
                mFTService.checkSendList(data, requestCode);
            }
            finish();
        }
    }

    private void bindFTService() {
        Log.d(TAG, "bindFTService");
        SAAgentV2.requestAgent(getApplicationContext(), SAGalleryTransferFTService.class.getName(), mAgentCallback);
    }

    /**
     * Runs asynchronously once SAAgentV2 has the transfer agent. It stores the agent and registers
     * this class as the sending screen, then decides what to show based on restart state, share
     * state and send status.
     */
    private SAAgentV2.RequestAgentCallback mAgentCallback = new SAAgentV2.RequestAgentCallback() {
        @Override
        public void onAgentAvailable(SAAgentV2 agent) {
            Log.d(TAG, "RequestAgentCallback : onAgentAvailable");
            mFTService = (SAGalleryTransferFTService) agent;
            if (mFTService != null) {
                mFTService.setSendingClass(SAGalleryTransferSendActivity.class);
            }

            if (!mIsRestarted) {
                // Rotation 시에는 pick image 호출 하지 않음
                if (!mIsStartByShareVia) {
                    // A transfer that is already running, preparing, failed or short on memory is
                    // shown again instead of starting a new pick; a picker opens only for any
                    // other status.
                    if (mFTService.getSendStatus() == SAGalleryTransferFTService.TransferState.SENDING) {
                        showDialog();
                    } else if (mFTService.getSendStatus() == SAGalleryTransferFTService.TransferState.LOW_MEMORY) {
                        Log.d(TAG, "show LowMemory Dialog");
                        showDialog();
                        SAGalleryTransferDailogUtility.getInstance().showLowMemoryDialog(
                                SAGalleryTransferSendActivity.this, mLowMemDialogButtonClickListener);
                    } else if (mFTService.getSendStatus() == SAGalleryTransferFTService.TransferState.FAILED) {
                        Log.d(TAG, "show SendFail Dialog");
                        showDialog();
                        SAGalleryTransferDailogUtility.getInstance().showSendFailDialog(
                                SAGalleryTransferSendActivity.this, mSendFailDialogButtonClickListener);
                    } else if (mFTService.getSendStatus() == SAGalleryTransferFTService.TransferState.PREPARING) {
                        showDialog();
                        SAGalleryTransferDailogUtility.getInstance().showPreparingDialog(
                                SAGalleryTransferSendActivity.this);
                    } else {
                        callGalleryImagePicker();
                    }
                } else {
                    if (mIntent != null) {
                        if (mFTService != null) {
                            // The share intent is passed with request code 2, the same code the
                            // generic picker uses.
                            mFTService.checkSendList(mIntent, 2);
                        }
                        finish();
                    }
                }
            } else {
                // Restart path: the stored picker result is sent if one arrived; either way the
                // screen closes.
                if (mFTService != null && mPickedData != null) {
                    mFTService.checkSendList(mPickedData, mPickedRequestCode);
                }
                finish();
            }
        }

        @Override
        public void onError(int arg0, String arg1) {
        }
    };

    /**
     * Attaches the progress fragment and the list fragment under their tags, creating only those
     * not already present, so a recreated activity does not get duplicates. mSendDialog and
     * mImageSendingListFragment are set only when this call creates the fragment.
     */
    private void showDialog() {
        mFragmentManager = getFragmentManager();
        mFragmentTransaction = mFragmentManager.beginTransaction();
        SAGalleryTransferringProgressFragment sendDialog = (SAGalleryTransferringProgressFragment) getFragmentManager()
                .findFragmentByTag("sendDialog");
        if (sendDialog == null) {
            mSendDialog = new SAGalleryTransferringProgressFragment();
            mFragmentTransaction.replace(R.id.fragment_1, mSendDialog, "sendDialog");
        }
        SAGalleryTransferringListFragment sendList = (SAGalleryTransferringListFragment) getFragmentManager()
                .findFragmentByTag("sendinglist");
        if (sendList == null) {
            mImageSendingListFragment = new SAGalleryTransferringListFragment();
            mFragmentTransaction.replace(R.id.fragment_2, mImageSendingListFragment, "sendinglist");
        }

        // A single commit applies both replacements; when both fragments already exist, the empty
        // transaction is still committed.
        mFragmentTransaction.commit();
        if (mCustomActionView == null) {
            mCustomActionView = getLayoutInflater().inflate(R.layout.gallery_custom_actionbar, null);
        }
        TextView mTextView = (TextView) mCustomActionView.findViewById(R.id.title);
        // The title is shown once a transfer view is displayed; if the custom view had to be
        // inflated here, it is not the one attached to the action bar.
        mTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Handles the service's local broadcasts. Every action is first passed to the progress
     * fragment; some actions then get extra handling.
     */
    private BroadcastReceiver mFileProgress = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            if (mSendDialog != null) {
                mSendDialog.updateProgess(action);
            }
            // For low memory and send failure, the progress view is told to dismiss first, and
            // then the matching alert is shown with its button listener.
            if (action.equalsIgnoreCase(SAGalleryTransferFTService.ACTION_LOWMEMDIALOG)) {
                if (mSendDialog != null) {
                    mSendDialog.updateProgess(SAGalleryTransferFTService.ACTION_DISMISSDIALOG);
                }
                SAGalleryTransferDailogUtility.getInstance().showLowMemoryDialog(SAGalleryTransferSendActivity.this,
                        mLowMemDialogButtonClickListener);
            } else if (action.equalsIgnoreCase(SAGalleryTransferFTService.ACTION_SENDFAILDIALOG)) {
                if (mSendDialog != null) {
                    mSendDialog.updateProgess(SAGalleryTransferFTService.ACTION_DISMISSDIALOG);
                }
                SAGalleryTransferDailogUtility.getInstance().showSendFailDialog(SAGalleryTransferSendActivity.this,
                        mSendFailDialogButtonClickListener);
            } else if (action.equalsIgnoreCase(SAGalleryTransferFTService.ACTION_UPDATEIMAGELIST)) {
                FragmentManager fragmentManager = getFragmentManager();
                SAGalleryTransferringListFragment frag = (SAGalleryTransferringListFragment) fragmentManager
                        .findFragmentByTag("sendinglist");
                if (frag != null) {
                    frag.onUpdatedImageList();
                }
            } else if (action.equalsIgnoreCase(SAGalleryTransferFTService.ACTION_FINISH)) {
                // While a picker is open, the finish broadcast is ignored so that the pending
                // result can still be delivered here.
                if (mPressPicker) {
                    return;
                }
                finish();
            }
        }
    };

    /**
     * Looks up the divider on first use, then reuses it, and makes it visible.
     */
    public void showFileListTitle() {
        if (mFragmentDivider == null) {
            mFragmentDivider = (LinearLayout) findViewById(R.id.fragment_divider);
        }
        mFragmentDivider.setVisibility(View.VISIBLE);
    }

    /**
     * Send-failure dialog: positive retries and shows the progress view again; negative cancels
     * the send. Without an agent, either button just closes the screen.
     */
    private SAGalleryTransferAlertDialog.OnDialogButtonClickListener mSendFailDialogButtonClickListener = new SAGalleryTransferAlertDialog.OnDialogButtonClickListener() {

        @Override
        public void onPositiveButtonClick() {
            if (mFTService != null) {
                mFTService.retrySendFiles();
                showDialog();
            } else {
                finish();
            }
        }

        @Override
        public void onNegativeButtonClick() {
            if (mFTService != null) {
                mFTService.canelSendFiles();
            } else {
                finish();
            }
        }
    };

    /**
     * Low-memory dialog: positive cancels the send and shows the progress view; negative does
     * nothing.
     */
    private SAGalleryTransferAlertDialog.OnDialogButtonClickListener mLowMemDialogButtonClickListener = new SAGalleryTransferAlertDialog.OnDialogButtonClickListener() {
        @Override
        public void onPositiveButtonClick() {
            if (mFTService != null) {
                mFTService.canelSendFiles();
                showDialog();
            } else {
                finish();
            }
        }

        @Override
        public void onNegativeButtonClick() {
        }
    };

    /**
     * Public entry for other code to stop the current transfer; it does nothing if the agent is
     * not bound.
     */
    public void cancelSendOperation() {
        if (mFTService != null) {
            mFTService.cancelFileTransfer(true);
        }
    }

    /**
     * Values returned by getCurrentConnState; only CONNECT_TYPE_BT lets sending continue.
     */
    public interface ConnectType {
        int CONNECT_TYPE_NONE = -1;
        int CONNECT_TYPE_BT = 1;
        int CONNECT_TYPE_SCS = 2;
        int CONNECT_TYPE_UPS = 3;
    }

    private ICHostManagerInterface gHMInterface = null;


    /**
     * On first use it binds the host manager service, and the check continues in
     * onServiceConnected. If an interface is already held, the BT check runs at once and either
     * closes the screen or requests the transfer agent.
     */
    public void bindHostManager() {
        if (gHMInterface == null) {
            Log.d(TAG, "bindHostManager");
            Intent intent = new Intent(Constant.INTERFACE_ICHOSTMANAGER);
            intent.putExtra("binderName", Constant.INTERFACE_ICHOSTMANAGER);
            intent.setPackage(mContext.getPackageName());
            // The binding goes through the application context, so it is not tied to this
            // activity's window; BIND_WAIVE_PRIORITY keeps the bound service from taking this
            // app's priority.
            mContext.bindService(intent, mHMServiceConn, Context.BIND_WAIVE_PRIORITY | Context.BIND_AUTO_CREATE);
        } else {
            if (getCurrentConnState(getDeviceId_2()) != ConnectType.CONNECT_TYPE_BT) {
                finish();
            } else {
                bindFTService();
            }
        }
    }

    /**
     * Unbinds only if onServiceConnected has set the interface.
     */
    public void unBindHostManager() {
        Log.d(TAG, "unBindHostManager");
        if (gHMInterface != null) {
            mContext.unbindService(mHMServiceConn);
        }
    }

    /**
     * Set in onServiceConnected before getCurrentConnState reads it; a RemoteException leaves it
     * false.
     */
    private boolean mIsUMSMode = false;
    private final ServiceConnection mHMServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "HostManager :: onServiceDisconnected()");
            gHMInterface = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "HostManager :: onServiceConnected()");

            // Uses the first connected wearable's id for both the power-saving query and the
            // connection check.
            gHMInterface = ICHostManagerInterface.Stub.asInterface(service);
            String packageName = "";
            packageName = getDeviceId_2();

            try {
                mIsUMSMode = gHMInterface.isUltraPowerSavingMode(packageName);
            } catch (RemoteException e1) {
                Log.d(TAG, "isUltraPowerSavingMode - RemoteException exception");
            }

            if (getCurrentConnState(packageName) != ConnectType.CONNECT_TYPE_BT) {
                finish();
            } else {
                bindFTService();
            }

            // The host manager is needed only for this one check, so the binding is released right
            // after the decision.
            unBindHostManager();
        }
    };

    /**
     * Returns the first non-null id from the host manager's list of connected wearables, or an
     * empty string when the list is null, empty or begins with null, or when the call throws
     * RemoteException.
     */
    private String getDeviceId_2() {
        String thisIsDeviceId = "";
        Log.d(TAG, "getDeviceId");

        List<String> mConnectedDeviceList = null;
        try {
            mConnectedDeviceList = gHMInterface.getConnectedWearableDeviceID();
        } catch (RemoteException e1) {
            e1.printStackTrace();
        }
        Log.d(TAG, "this is the getDeviceId->" + mConnectedDeviceList);
        if (mConnectedDeviceList != null) {
            if (!mConnectedDeviceList.isEmpty()) {
                Log.d(TAG, "this is the getDeviceId 2->" + mConnectedDeviceList.size());
                String firstDeviceId = mConnectedDeviceList.get(0);
                if (firstDeviceId != null) {
                    thisIsDeviceId = firstDeviceId;
                }
            }
        }
        Log.d(TAG, "this is the getDeviceId->" + thisIsDeviceId);
        return thisIsDeviceId;
    }

    /**
     * Maps the host manager's connection type to a ConnectType value and shows a toast for every
     * result except a plain BT connection. Type 1 gives BT, or UPS when ultra power saving is on;
     * type 2 gives SCS; anything else, a RemoteException or a null interface gives -1.
     */
    private int getCurrentConnState(String device) {
        int type = -1;
        int connStatus = -1;

        if (gHMInterface == null) {
            Log.d(TAG, "isBTConnected - gHMInterface is null");
            Toast.makeText(mContext, R.string.disconnected_from_gear, Toast.LENGTH_LONG).show();
            return connStatus;
        }
        try {
            type = gHMInterface.getConnectedType(device);
            Log.d(TAG, "isBTConnected - type : " + type);
        } catch (RemoteException e) {
            Log.d(TAG, "getConnectedType - RemoteException exception");
        }
        if (type == 1) {
            if (mIsUMSMode) {
                Toast.makeText(mContext, R.string.power_saving_mode_on_gear, Toast.LENGTH_LONG).show();
                // Example: type 1 with mIsUMSMode true returns 3, which is not CONNECT_TYPE_BT, so
                // the caller closes the screen instead of requesting the agent.
                connStatus = 3;
            } else {
                connStatus = ConnectType.CONNECT_TYPE_BT;
            }
        } else if (type == 2) {
            Toast.makeText(mContext, R.string.remotely_conntected_to_gear, Toast.LENGTH_LONG).show();
            connStatus = ConnectType.CONNECT_TYPE_SCS;
        } else {
            Toast.makeText(mContext, R.string.disconnected_from_gear, Toast.LENGTH_LONG).show();
        }
        Log.d(TAG, "Connection status : " + connStatus);
        return connStatus;
    }

    /**
     * Returns null until onAgentAvailable runs, and again after onDestroy.
     */
    public SAGalleryTransferFTService getFTServie() {
        return mFTService;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saved flag marks the next instance as restarted, so its agent callback skips opening
        // a new picker.
        outState.putBoolean(KEY_IS_RESTARTED, true);
    }
}
