/*
 * Base screen for plugin activities. It shows either the current device's name (as a title or
 * logo) or a device-switch spinner in the action bar, keeps a registry database in step with
 * installed plugins and paired devices, and starts plugin activities. onCreate builds the layout
 * and action bar and registers a finish broadcast receiver. It then starts a worker thread that
 * writes this app's registry row, prunes rows of uninstalled plugins, stamps the device's last
 * launch and syncs device names. Next, that thread registers a device-table observer, clears
 * caches and posts to mSpinnerUIHandler, which picks spinner or title on the main thread. Picking
 * another device in the spinner relaunches through the host app and finishes this screen, and
 * onDestroy may then kill the process.
 */
package com.samsung.android.uhm.framework.ui.base;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.tabs.TabLayout;
import com.samsung.android.gearfit2plugin.HostManagerApplication;
import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.commonui.UIUtils;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.gearfit2plugin.util.LoggerUtil;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.uhm.framework.appregistry.BaseContentProvider;
import com.samsung.android.uhm.framework.appregistry.RegistryDbManagerWithProvider;
import com.samsung.android.uhm.framework.appregistry.data.AppRegistryData;
import com.samsung.android.uhm.framework.appregistry.data.DeviceRegistryData;
import com.samsung.android.uhm.framework.ui.drawermenu.SpinnerMenuItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Subclasses supply the device status, the app icons and disconnect. closeScreen, the action bar
 * listener callback, is implemented here as a no-op.
 */
public abstract class BaseActivity extends AppCompatActivity implements ActionBarHelper.ActionBarListener {
    /**
     * Not final, and shared with the static startPluginActivity, which logs under it too.
     */
    private static String TAG = "BaseActivity";
    /**
     * Milliseconds to wait after the action bar is created before its title right padding is
     * applied.
     */
    private static final int APPLY_TITLE_PADDING_DELAY = 100;
    private static final int KILL_PLUGIN_DELAY = 1500;

    private ActionBarHelper mActionBarHelper;
    // items shown in the device spinner of the action bar
    private final ArrayList<SpinnerMenuItem> mSpinnerMenuList = new ArrayList<SpinnerMenuItem>();

    /**
     * Caches device registry queries. removeAllCachedData empties it after the worker's DB pass
     * and on every observer change, so reads after a DB write go back to the provider.
     */
    private DataCacheManager mDataCacheManager = new DataCacheManager();

    /**
     * Bluetooth address of the device this screen belongs to. An empty value makes
     * findDeviceRegDataByDeviceId return -1 and makes addAppRegistryData write nothing.
     */
    protected String mDeviceId = "";

    /**
     * Set when this screen finishes itself, either on a device switch or on a finish broadcast for
     * another device. canDestroyPlugin reads it to decide whether onDestroy kills the process.
     */
    protected boolean isFinishedByUser = false;
    /**
     * True after onSaveInstanceState or onPause, false again after onRestoreInstanceState.
     * Subclasses can read it to avoid UI work while state is saved.
     */
    protected boolean isSaveInstanceState = false;

    // check the number of devices
    private int mNumOfPackage = -1;

    // add for changing button selector
    protected int mActionBarButtonSelectorId = 0;
    /**
     * Volatile so a write from any thread is seen by onBackPressed. onResume sets it back to true
     * each time the screen returns.
     */
    private volatile boolean mIsBackPressEnabled = true;
    /**
     * Looked up after content_wo_drawer is inflated into the root view; null if that layout has no
     * tabLayout.
     */
    protected TabLayout mTabLayout;
    /**
     * Set by the onCreate worker after its first DB pass. Until then, onResume skips the action
     * bar refresh and relies on the worker's own message.
     */
    private boolean afterDBUpdate = false;

    // STEALTH_FINISH receiver: finish this activity when the broadcast is for another device
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the "device_id" extra yields null, which differs from any
            // non-null mDeviceId, so it finishes this screen.
            String deviceId = intent.getStringExtra("device_id");
            Log.d(TAG, "BaseActivity STEALTH_FINISH received. deviceId : " + deviceId + " MyDeviceId : " + mDeviceId);

            // Example: a broadcast for device A reaching a screen for device B finishes B's
            // screen; one for A leaves A's screen open.
            if (!TextUtils.equals(deviceId, mDeviceId)) {
                // Marked as a user finish so onDestroy may kill the process if another package is
                // on top.
                isFinishedByUser = true;
                finish();
            }
        }
    };

    private void initActionBar() {
        Log.d(TAG, "BaseActivity actionbar init called");

        // A new helper is created on every call; mSpinnerUIHandler calls this again when onDestroy
        // has already set the helper to null.
        mActionBarHelper = new ActionBarHelper(this);
        // Zero keeps the helper's default selector. A subclass must set mActionBarButtonSelectorId
        // before super.onCreate reaches this line for it to apply.
        if (mActionBarButtonSelectorId != 0) {
            mActionBarHelper.setActionBarButtonSelectorId(mActionBarButtonSelectorId);
        }
        mActionBarHelper.createActionBar();
        mActionBarHelper.setActionBarListener(this);
        mActionBarHelper.hideActionBarUpButton();
        // The up button is hidden and made unclickable; onOptionsItemSelected also consumes home
        // without navigating.
        mActionBarHelper.setUpButtonClickable(false);

        // The Handler binds to the main looper here. The null check covers onDestroy clearing the
        // helper within the 100 ms delay.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Log.d("BaseActivity", "action::postDelayed()");
                if (mActionBarHelper != null) {
                    mActionBarHelper.setActionBarTitleRightPadding();
                }
            }
        }, APPLY_TITLE_PADDING_DELAY);

        Log.d(TAG, "BaseActivity actionbar init ends");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate() starts");
        // Null is passed instead of savedInstanceState, so the framework restores no saved
        // fragment or view state into a recreated screen.
        super.onCreate(null);

        // Only acts on KitKat or lower.
        brandGlowEffect();
        // The custom-overflow theme applies when the platform UI concept is at most 2016 "B" but
        // not exactly 2016 "A". It has to be set before setContentView inflates views.
        if (UIUtils.compareSamsungUIConceptVersion(2016, "B") <= UIUtils.PLATFORM_UI_VER_SAME
                && UIUtils.compareSamsungUIConceptVersion(2016, "A") != UIUtils.PLATFORM_UI_VER_SAME) {
            setTheme(R.style.WManagerActionBarWithCustomOverflow);
        }
        // This first decision reads the cache before the worker has cleaned the DB; the handler
        // recomputes it once the worker finishes.
        isSpinnerShow = isShowDrawer();
        setContentView(R.layout.blank_screen);
        RelativeLayout rootView = (RelativeLayout) findViewById(R.id.root_view);
        // The content layout is inflated into root_view of the blank screen, and the tab layout
        // and action bar are wired to it afterwards.
        LayoutInflater.from(this).inflate(R.layout.content_wo_drawer, rootView);
        mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
        initActionBar();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.samsung.uhm.action.STEALTH_FINISH");
        // Only senders holding the given permission can deliver this broadcast. The receiver is
        // unregistered in onDestroy.
        registerReceiver(mReceiver, filter, GlobalConst.ACCESS_UNIFIED_HOST_MANAGER_PERM, null);

        // DB update work thread
        Thread dbUpdateTask = new Thread("THR:BaseActivity() dbUpdate thread") {
            // The steps run off the main thread because each one queries or writes the content
            // provider. The observer is registered only after them, so this thread's own writes do
            // not fire onChange.
            public void run() {
                // Step 1. save AppRegistryDB
                addAppRegistryData(mDeviceId);
                // Step 2. remove registry entries of plugins that are no longer installed
                checkPlugins();
                // Step 2-1. update the lastLaunch time of this device
                RegistryDbManagerWithProvider dbmgr = new RegistryDbManagerWithProvider();
                // Uses mDeviceId as it stands when the thread reaches this line.
                dbmgr.updateDeviceLastLaunchRegistryData(mDeviceId, BaseActivity.this);

                // Step 3. should check DB in case of AliasName changed from BT Setting
                checkDeviceList();

                Log.d(TAG, "after uhmDB update, register db Observer....");
                // In this timing, register observer, to update spinner when device db has been added or deleted.
                getContentResolver().registerContentObserver(BaseContentProvider.DEVICE_CONTENT_URI, true, dbObserver);
                // clear memory cache, because the user may add devices when paused status.
                removeAllCachedData();
                // Set only after the caches are cleared, so an onResume that sees true also reads
                // fresh device data.
                afterDBUpdate = true;

                // The handler belongs to the main thread because the activity is built there, so
                // the action bar changes it makes run on the UI thread.
                mSpinnerUIHandler.sendEmptyMessage(0);
            }
        };
        dbUpdateTask.start();
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed()");
        // The IllegalStateException that back navigation can throw once state is saved is printed
        // and swallowed rather than crashing.
        if (mIsBackPressEnabled) {
            try {
                super.onBackPressed();
            } catch (IllegalStateException ie) {
                ie.printStackTrace();
            }
        } else {
            Log.d(TAG, "mIsBackPressEnabled :: false");
        }
    }

    private boolean isShowDrawer() {
        // Also stores the count for dbObserver's change check. Example: three registered devices,
        // one of them unpaired, gives 2, so the spinner is shown; a single paired device shows the
        // title instead.
        mNumOfPackage = getNumOfRegisteredDevices();
        return (mNumOfPackage > 1) ? true : false;
    }

    /**
     * Writes one row for this package and device, with the app label, version name and normal
     * icon. It returns false without writing when deviceId is empty, and true only when the DB
     * manager returns a non-null result. If the label lookup fails, appName stays null and the row
     * is still written.
     */
    private boolean addAppRegistryData(String deviceId) {
        Log.d(TAG, "addAppRegistryData starts for device [" + deviceId + "]");
        boolean ret = false;
        if (!TextUtils.isEmpty(deviceId)) {
            String packageName = getPackageName();
            String appName = null;
            try {
                appName = getApplicationContext().getPackageManager()
                        .getApplicationLabel(getApplicationContext().getPackageManager().getApplicationInfo(packageName, 0)).toString();

            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "Application not found!!");
                e.printStackTrace();
            }

            AppRegistryData appRegData = new AppRegistryData(packageName, appName, getVersionNameForPackage(BaseActivity.this, packageName),
                    deviceId, getNormalAppIcon());
            RegistryDbManagerWithProvider dbmgr = new RegistryDbManagerWithProvider();
            if (dbmgr.addAppRegistryData(appRegData, this) != null) {
                ret = true;
            }
        }
        Log.d(TAG, "addAppRegistryData ends, res = [" + ret + "]");
        return ret;
    }

    /**
     * Only stores the address; the worker and the name lookups read it later.
     */
    public void setDeviceId(String bt_address) {
        Log.d(TAG, "setDeviceId [" + bt_address + "]");
        mDeviceId = bt_address;
    }

    /**
     * Counts cached device rows whose Bluetooth pairing check is anything other than BT_UNPAIRED.
     * A null cache list gives 0.
     */
    private int getNumOfRegisteredDevices() {
        Log.d(TAG, "getNumOfRegisteredDevices() starts");
        int count = 0;
        ArrayList<DeviceRegistryData> list = mDataCacheManager.getCachedAllDeviceData(this);
        if (list != null) {
            Log.d(TAG, "getNumOfRegisteredDevices(), count of plugins " + list.size());
            for (DeviceRegistryData obj : list) {
                Log.d(TAG, "getNumOfRegisteredDevices(), plugin packageName[" + obj.packagename + "], " + "deviceId [" + obj.deviceBtID + "]");

                int paired_status = HostManagerUtils.BT_UNPAIRED;
                paired_status = HostManagerUtils.isPaired(obj.deviceBtID);
                // in case of unpaired BT device, do not count
                if (paired_status != HostManagerUtils.BT_UNPAIRED) {
                    count++;
                }
            }
        }
        Log.d(TAG, "getNumOfPackage return " + count);
        return count;
    }

    /**
     * Rebuilds the spinner items from the cached device list: the current device comes first and
     * is marked selected, then the others follow in list order. Example: list [A, B, C] with
     * mDeviceId B gives [B*, A, C]. If the current device is absent, every item is unselected and
     * the list order is kept.
     */
    private void initializeSpinnerMenuList() {
        Log.d(TAG, "initializeSpinnerMenuList called");
        /* key process of building spinner */
        mSpinnerMenuList.clear(); // clear all device object

        ArrayList<DeviceRegistryData> list = mDataCacheManager.getCachedAllDeviceData(this);

        // find the current device by deviceId
        int firstIndex = findDeviceRegDataByDeviceId(list);

        // the current device goes first and is marked as selected
        if (firstIndex >= 0) {
            // Labels prefer the live Bluetooth alias over the stored name; see
            // getDeviceNameForSpinner.
            DeviceRegistryData obj = list.get(firstIndex);
            Log.d(TAG, "initializeSpinnerMenuList() first one obj.deviceBtID : " + obj.deviceBtID);
            mSpinnerMenuList.add(new SpinnerMenuItem(getDeviceNameForSpinner(obj.deviceBtID, obj.deviceName), obj.packagename, obj.deviceBtID, true));
        }

        // add the other devices, except the first one.
        int listSize = list.size();
        for (int idx = 0; idx < listSize; idx++) {
            // Skipping firstIndex keeps the current device from appearing twice.
            if (idx != firstIndex) {
                DeviceRegistryData obj = list.get(idx);
                Log.d(TAG, "initializeSpinnerMenuList() do others obj.deviceBtID : " + obj.deviceBtID);
                mSpinnerMenuList.add(new SpinnerMenuItem(getDeviceNameForSpinner(obj.deviceBtID, obj.deviceName), obj.packagename, obj.deviceBtID, false));
            }
        }
        // set spinner UI
        mActionBarHelper.setSpinner(mSpinnerMenuList);
        // The listener fires with a position into mSpinnerMenuList, so the adapter and this list
        // must keep the same order.
        mActionBarHelper.setSpinnerSelectedListener(mSpinnerItemSelectedListener);
    }

    /**
     * Returns the index of the first row whose address equals mDeviceId, or -1. When mDeviceId is
     * empty it returns -1 without scanning.
     */
    private int findDeviceRegDataByDeviceId(ArrayList<DeviceRegistryData> list) {
        final int listSize = list.size();

        // index of the current device in the list, -1 if not found
        if (!TextUtils.isEmpty(mDeviceId)) {
            for (int idx = 0; idx < listSize; idx++) {
                DeviceRegistryData obj = list.get(idx);
                if (TextUtils.equals(obj.deviceBtID, mDeviceId)) {
                    return idx;
                }
            }
        }
        return -1;
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy starts");
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(mReceiver);

        // un-register db Observer for change of devices
        Log.d(TAG, "unregisterContentObserver");

        getContentResolver().unregisterContentObserver(dbObserver);

        // Cleared so the delayed padding runnable skips its work, and so a late handler message
        // rebuilds the helper instead of using this one.
        mActionBarHelper = null;
        super.onDestroy();

        // Runs after super.onDestroy. The process is killed only when the user finished this
        // screen and the top task belongs to a different package.
        if (canDestroyPlugin()) {
            Log.d(TAG, "BaseActivity fully destroy!!");
            System.gc();
            System.runFinalization();
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        Log.d(TAG, "onDestroy ends");
    }

    protected boolean canDestroyPlugin() {
        // getTopProcess may return null, and a non-null package name never equals null, so an
        // empty task list also allows the kill.
        return (getFinishByUser() && !getPackageName().equals(getTopProcess(this))) ? true : false;
    }

    protected boolean getFinishByUser() {
        return isFinishedByUser;
    }

    /**
     * Returns the package of the top activity in the most recent task, or null when the task list
     * is null or empty.
     */
    private String getTopProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        String packageName = null;
        List<ActivityManager.RunningTaskInfo> t = am.getRunningTasks(1);
        if (t != null && t.size() > 0) {
            packageName = t.get(0).topActivity.getPackageName();
            ComponentName cn = t.get(0).topActivity;
            Log.d(TAG, "CURRENT Activity [" + cn.getClassName() + "]");
            Log.d(TAG, "CURRENT Process [" + packageName + "]");
        }
        Log.d(TAG, "Top Process [" + packageName + "]");
        return packageName;
    }

    //  clear all memory cached data, because the user may add devices when pause status.
    private void removeAllCachedData() {
        // Empties all three caches so the next read of each goes back to the provider.
        Log.d(TAG, "removeAllCachedData starts");
        mDataCacheManager.resetCachedDeviceDataByPackageName();
        mDataCacheManager.resetCachedDeviceDataByDeviceId();
        mDataCacheManager.resetCachedAllDeviceData(this);
        Log.d(TAG, "removeAllCachedData ends");
    }

    /* Spinner */

    public ActionBarHelper getActionBarHelper() {
        // Null before onCreate's initActionBar and after onDestroy.
        return mActionBarHelper;
    }

    // check deviceid in menulist
    private boolean checkDeviceStatusMenuList() {
        // Refreshes the status of the first spinner item whose address equals mDeviceId. It
        // returns false when the current device has no item.
        Log.d(TAG, "checkDeviceStatusMenuList starts");
        boolean rc = false;
        SpinnerMenuItem item = null;
        Iterator<SpinnerMenuItem> iterator = mSpinnerMenuList.iterator();
        while (iterator.hasNext()) {
            item = iterator.next();
            if (TextUtils.equals(item.getDeviceId(), mDeviceId)) {
                // found device in list
                int conn_status = getDeviceStatus();
                Log.d(TAG, "checkDeviceStatusMenuList , device has status: " + conn_status);
                item.setDeviceStatus(conn_status);
                rc = true;
                break;
            }
        }
        Log.d(TAG, "checkDeviceStatusMenuList, res = " + rc);
        return rc;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is consumed and does nothing, matching the hidden, unclickable up button.
        if ((item.getItemId()) == android.R.id.home) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void handlePluginLaunch(Context context, String packageName, String deviceId, boolean bSwitching, String targetPage,
                                   int launchMode) {
        // Sends the switch to the host app's package: the intent has no action, carries the new
        // device as both "deviceid" and "bt_addr", carries the old device as "prev_deviceid", and
        // always sets "switching" to true.
        Log.d(TAG, "handlePluginLaunch() deviceId:" + deviceId);
        Intent options = new Intent();

        options.setPackage(HostManagerApplication.getTuhmPackageName());
        options.putExtra("isFromPlugin", true);
        options.putExtra("deviceid", deviceId);
        options.putExtra("bt_addr", deviceId);
        options.putExtra("prev_deviceid", mDeviceId);
        options.putExtra("switching", true);
        options.putExtra("is_auto_switch", "false");

        // The model extra is added only when the cache holds a row for deviceId.
        List<DeviceRegistryData> deviceRegistryDataList = mDataCacheManager.getCachedDeviceRegistryDataByDeviceId(context, deviceId);

        if (deviceRegistryDataList != null && deviceRegistryDataList.size() > 0) {
            DeviceRegistryData deviceDB = deviceRegistryDataList.get(0);
            Log.d(TAG, "handlePluginLaunch() deviceName:" + deviceDB.deviceName);
            options.putExtra("DEVICE_MODEL", deviceDB.deviceName);

        }
        options.putExtra(GlobalConst.EXTRA_LAUNCH_DATA_LAUNCH_MODE, launchMode);

        // setFlags replaces any flags, then NEW_TASK is added. NEW_TASK is needed because context
        // may not be an activity.
        options.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        options.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(options);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "handlePluginLaunch() ", e);
        }
    }

    /* public common method to all plugins*/

    /**
     * Registers the device in the DB if needed and launches the plugin.
     *
     * @param packageName the packageName of plug-in
     * @param deviceId    the deviceId of Device for plug-in Transition
     * @param bSwitching  passed to the plug-in as the "switching" extra
     * @param targetPage  <ul>
     *                    <li>null : no target page</li>
     *                    <li>SimpleFragmentActivity : launched with the simple fragment action</li> </ul>
     * @param launchMode  passed to the plug-in as the "launch_mode" extra
     * @return false if the plug-in could not be started
     */

    public static boolean startPluginActivity(Context context, String packageName, String deviceId, boolean bSwitching,
                                              String targetPage, int launchMode) {

        // First makes sure the device has a registry row, then builds the launch intent for the
        // plugin package.
        Log.d(TAG, "startPluginActivity()::packageName = " + packageName + ", deviceId = " + deviceId + ", bSwitching  = " + bSwitching
                + ", targetPage = " + targetPage + ", launchMode = " + launchMode);

        RegistryDbManagerWithProvider dbmgr = new RegistryDbManagerWithProvider();
        List<DeviceRegistryData> dList = dbmgr.queryDevicebyDeviceIdRegistryData(deviceId, context);
        // A device without a row is added with this app's package, its alias and original
        // Bluetooth name, the "MODEL" value from the "bnr_deviceinfo" preferences (empty if
        // missing), a connection status of 2 when connected or 1 otherwise, and an auto-switch
        // value of 1 or 0 from the feature check.
        if (dList.size() == 0) {
            SharedPreferences deviceInfo = context.getSharedPreferences("bnr_deviceinfo", Context.MODE_PRIVATE);
            String model = deviceInfo.getString("MODEL", "");
            int connectionStatus = 0;
            if ((HostManagerInterface.getInstance().isConnected(deviceId) == true)) {
                connectionStatus = 2;
            } else {
                connectionStatus = 1;
            }
            int autoswitching = StatusUtils.isSupportFeatureWearable(deviceId, GlobalConst.DEVICE_FEATURE_WEARABLE_AUTOCONNECTION) ? 1 : 0;
            DeviceRegistryData decRegData = new DeviceRegistryData(context.getPackageName(), HostManagerUtils.getAliasName(deviceId),
                    HostManagerUtils.getOriginalBTName(deviceId, context), deviceId, 1, connectionStatus, /* Connection status */
                    model,
                    autoswitching);// auto switching status
            dbmgr.addDeviceRegistryData(decRegData, context);
            Log.d(TAG, "startPluginActivity() add new DeviceRegistryData " + "deviceId : " + deviceId + " connected : "
                    + connectionStatus + " autoSwitch : " + autoswitching);
        } else {
            Log.d(TAG, "device [" + deviceId + "] already in DB");
        }

        Intent intent;
        // The match ignores case. The simple-fragment action always starts in a new cleared task
        // and passes the page as "targetActivity".
        if ("SimpleFragmentActivity".equalsIgnoreCase(targetPage)) { // if the plugin hubpage is 'SimpleFragmentActivity'
            intent = new Intent("com.samsung.uhm.action.SIMPLE_FRAGMENT");
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("targetActivity", targetPage);
        } else {
            // The stealth action adds new-task flags and the "targetPage" extra only when a target
            // page is given.
            intent = new Intent("com.samsung.uhm.action.STEALTH_MODE");
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            if (targetPage != null) {
                // a target page starts in a new, cleared task
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("targetPage", targetPage);
            }
        }
        // Limiting the intent to packageName means only that plugin can resolve the action.
        intent.setPackage(packageName);

        // Every launch mode except 1001 and 1004 forces a new cleared task. Example: mode 1001
        // with a null targetPage keeps only NO_ANIMATION, so context must be an activity;
        // otherwise startActivity throws and the toast path runs.
        if (launchMode != 1001 && launchMode != 1004) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        intent.putExtra("deviceid", deviceId);
        intent.putExtra("bt_addr", deviceId);
        intent.putExtra("switching", bSwitching);
        intent.putExtra(GlobalConst.EXTRA_LAUNCH_DATA_LAUNCH_MODE, launchMode);

        // Any RuntimeException, including ActivityNotFoundException, shows the toast and returns
        // false.
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            Toast.makeText(context, "No plug-in", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    protected abstract void disconnect(final Handler handler);

    /**
     * Read by checkDeviceStatusMenuList to store the current device's status in its spinner item.
     */
    public abstract int getDeviceStatus();

    protected void customizeActionBar() {

    }

    /**
     * Stored as the icon of this app's registry row in addAppRegistryData.
     */
    protected abstract Drawable getNormalAppIcon();

    protected abstract Drawable getSelectedAppIcon();

    /**
     * Holds the last spinner-or-title decision, computed in onCreate and on every handler message.
     */
    private boolean isSpinnerShow;

    /**
     * Updates the action bar: shows the device spinner when more than one device is registered,
     * otherwise the device name or logo as title.
     */
    private final Handler mSpinnerUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A message arriving after onDestroy has cleared the helper rebuilds it here rather
            // than dereferencing null.
            if (mActionBarHelper == null) {
                Log.d(TAG, "action bar helper is null");
                initActionBar();
            }

            // Recomputing also refreshes mNumOfPackage, the baseline dbObserver compares against.
            isSpinnerShow = isShowDrawer();
            Log.d(TAG, "is spinner show : " + isSpinnerShow);

            if (isSpinnerShow) {
                // In spinner mode the title and logo are hidden and the spinner replaces them.
                mActionBarHelper.setActionBarTitleVisibility(View.GONE);
                mActionBarHelper.setActionBarTitleAllCaps(false);
                mActionBarHelper.setActionBarTitleIcon(View.GONE, null);
                mActionBarHelper.setSpinnerVisibility(View.VISIBLE);
                // rebuild the spinner
                initializeSpinnerMenuList();
            } else if (!isSpinnerShow) {
                mActionBarHelper.setActionBarTitleVisibility(View.VISIBLE);
                mActionBarHelper.setSpinnerVisibility(View.GONE);
                String deviceNameForActionbarTitle = getDeviceNameForActionbarTitle();
                String deviceNameForActonbarLogo = getDeviceNameForActionbarLogo();

                // The logo is shown only when a logo name exists and the alias matches the fixed
                // name; otherwise the text title is shown.
                if (deviceNameForActonbarLogo != null && isFixedName()) {
                    mActionBarHelper.setActionBarTitleVisibility(View.GONE);
                    mActionBarHelper.setActionBarTitleIcon(View.VISIBLE, deviceNameForActonbarLogo);
                } else {
                    mActionBarHelper.setActionBarTitleIcon(View.GONE, deviceNameForActonbarLogo);
                    mActionBarHelper.setActionBarTitleVisibility(View.VISIBLE);
                }
                Log.d(TAG, "ActionBar Title Device Name : " + deviceNameForActionbarTitle);
                mActionBarHelper.setActionBarTitle(deviceNameForActionbarTitle);
                mActionBarHelper.setActionBarTitleColor(getResources().getColor(R.color.actionbar_title_color));
            }

            // Each refresh starts a name sync. Its DB writes fire dbObserver, but that posts again
            // only when the paired-device count changes, so a rename alone does not start another
            // round.
            Thread dbUpdateTask = new Thread("THR:BaseActivity() dbUpdate thread") {
                public void run() {
                    // should check DB in case of AliasName changed from BT Setting
                    Log.d(TAG, "should check DB in case of AliasName changed from BT Setting");
                    checkDeviceList();
                }
            };
            dbUpdateTask.start();
        }
    };

    /**
     * Switches to the plugin of the device selected in the spinner.
     */
    private AdapterView.OnItemSelectedListener mSpinnerItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // A selection of the current device, which is always the first item when present, does
            // nothing in selectSpinnerItem.
            Log.d(TAG, "mSpinnerItemSelectedListener.onItemSelected() spinnerItem is clicked = " + mSpinnerMenuList.get(position));
            selectSpinnerItem(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Clears the cache on device DB changes and updates the spinner when the device count changed.
     */
    private final ContentObserver dbObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            Log.d(TAG, "dbObserver.onChange(), selfChange : " + selfChange);
            // Caches are cleared before counting so the count reflects the changed DB.
            removeAllCachedData();
            int count = getNumOfRegisteredDevices();
            // mNumOfPackage is updated only by isShowDrawer. Example: a baseline of 1 and a new
            // count of 2 posts a refresh that turns on the spinner; a rename keeps 2 and posts
            // nothing.
            if (mNumOfPackage != count) {
                Log.d(TAG, "dbObserver.onChange() device added or removed, update spinner list" + selfChange);
                mSpinnerUIHandler.sendEmptyMessage(0);
            }
            super.onChange(selfChange);
        }
    };

    private void selectSpinnerItem(int position) {
        // Position indexes mSpinnerMenuList, which the spinner was built from.
        String deviceId = mSpinnerMenuList.get(position).getDeviceId();
        String packageName = mSpinnerMenuList.get(position).getPackageName();
        // Picking the device already shown is a no-op.
        if (!TextUtils.equals(mDeviceId, deviceId)) {
            HostManagerInterface.getInstance().logging(TAG, "CM::currentDeviceId = " + mDeviceId + ", deviceId = " + deviceId);

            // update the connection state of the current device in DB
            if (HostManagerInterface.getInstance().isConnectedWithBT(mDeviceId)) {
                HostManagerInterface.getInstance().logging(TAG, "CM::other gear is connecting(" + mDeviceId + ")...change DB value...");
                RegistryDbManagerWithProvider.updateDeviceRegistryConnectionState(this, mDeviceId, 2);
            }
            LoggerUtil.insertLog(this, GlobalConst.GSIM_GENERAL_SPINNER_DEVICE_CHANGE);
            doStartPlugin(packageName, deviceId);
        }
    }

    private void doStartPlugin(String packageName, String deviceId) {
        // The preferences are cleared synchronously with commit, so the clear is on disk before
        // the next plugin launches.
        SharedPreferences preferences = getSharedPreferences("smart_manager_card_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();

        // Launch mode 1006 goes to the host app as the launch mode extra.
        handlePluginLaunch(this, packageName, deviceId, true, null, 1006);
        // Marked as a user finish so onDestroy can kill this process once the host app is on top.
        isFinishedByUser = true;
        finish();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume() starts");
        super.onResume();
        // Before the worker has finished, no refresh is sent; the worker posts its own message.
        if (afterDBUpdate) {
            mSpinnerUIHandler.sendEmptyMessage(0);
        }
        // The helper is non-null here because onCreate has always run before onResume.
        mActionBarHelper.setFocusOntheRootView();
        mIsBackPressEnabled = true;
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "BaseActivity onStart");
        super.onStart();
    }

    /**
     * With Bluetooth on, it uses the live alias and original name; with it off, it uses the cached
     * DB name and fixed name. When the original name equals the alias, getSimpleBTName of it is
     * returned, and a differing alias is returned as is. With Bluetooth off and no DB row, it
     * returns null.
     */
    public String getDeviceNameForActionbarTitle() {
        String deviceName = null;
        String strAliasName = null;
        // check whether now BT is enabled or disabled
        boolean isBTEnable = HostManagerUtils.isBluetoothEnable();
        if (isBTEnable) {
            strAliasName = HostManagerUtils.getAliasName(mDeviceId);
            deviceName = HostManagerUtils.getOriginalBTName(mDeviceId, this);
        } else {
            List<DeviceRegistryData> list = mDataCacheManager.getCachedDeviceRegistryDataByDeviceId(this, mDeviceId);
            if (!list.isEmpty()) {
                DeviceRegistryData obj = list.get(0);
                strAliasName = obj.deviceName;
                deviceName = obj.deviceFixedName;
            }
        }
        HostManagerInterface.getInstance().logging(TAG, "getDeviceNameForActionbarTitle(), fixedName : " + deviceName + " AliasName : " + strAliasName);
        if (!TextUtils.isEmpty(deviceName) && TextUtils.equals(deviceName, strAliasName)) {
            return HostManagerUtils.getSimpleBTName(strAliasName);
        }
        return strAliasName;
    }

    /**
     * With Bluetooth on, it returns the live original name; with it off, it returns the cached
     * fixed name, or null when there is no row.
     */
    public String getDeviceNameForActionbarLogo() {
        String deviceName = null;
        // check whether now BT is enabled or disabled
        boolean isBTEnable = HostManagerUtils.isBluetoothEnable();
        if (isBTEnable) {
            deviceName = HostManagerUtils.getOriginalBTName(mDeviceId, this);
        } else {
            List<DeviceRegistryData> list = mDataCacheManager.getCachedDeviceRegistryDataByDeviceId(this, mDeviceId);
            if (!list.isEmpty()) {
                DeviceRegistryData obj = list.get(0);
                deviceName = obj.deviceFixedName;
            }
        }
        return deviceName;
    }

    /**
     * Defaults to true when either name is missing. Otherwise both are lower-cased and trimmed,
     * control characters are stripped from the alias, and the two are compared. Example: alias "My
     * Watch " against name "my watch" gives true.
     */
    public boolean isFixedName() {
        String strAliasName = null;
        String deviceName = null;
        boolean res = true;
        // check whether now BT is enabled or disabled
        boolean isBTEnable = HostManagerUtils.isBluetoothEnable();
        if (isBTEnable) {
            strAliasName = HostManagerUtils.getAliasName(mDeviceId);
            deviceName = HostManagerUtils.getOriginalBTName(mDeviceId, this);
        } else {
            List<DeviceRegistryData> list = mDataCacheManager.getCachedDeviceRegistryDataByDeviceId(this, mDeviceId);
            if (!list.isEmpty()) {
                DeviceRegistryData obj = list.get(0);
                strAliasName = obj.deviceName;
                deviceName = obj.deviceFixedName;
            }
        }

        if (TextUtils.isEmpty(strAliasName) || TextUtils.isEmpty(deviceName)) {
            Log.d(TAG, "isFixedName() unexpected situation, AliasName & fixedName should not be null");
        } else {
            deviceName = deviceName.toLowerCase().trim();
            strAliasName = strAliasName.toLowerCase().trim();
            strAliasName = strAliasName.replaceAll("\\p{C}", "");   // remove all control characters in string
            res = TextUtils.equals(strAliasName, deviceName);
        }
        Log.d(TAG, "isFixedName() result : " + res);
        return res;
    }

    //  spinner list
    //  uses alias name, falls back to deviceName from DB
    public String getDeviceNameForSpinner(String btAddress, String deviceNameDB) {
        // A non-empty live alias always wins over the stored name, so names edited in Bluetooth
        // settings show before the DB catches up.
        Log.d(TAG, "getDeviceNameFromDB() deviceId = " + btAddress + " deviceNameDB : " + deviceNameDB);
        String aliasName = HostManagerUtils.getAliasName(btAddress);
        if (!TextUtils.isEmpty(aliasName))
            return aliasName;
        else
            return deviceNameDB;
    }

    /**
     * Returns the stored device name of the first cached row for that address, or null when there
     * is none.
     */
    public String getDeviceNameByDeviceId(String BTAddr) {
        String result = null;
        DeviceRegistryData data = getDeviceRegistryDataByDeviceId(BTAddr);
        if (data != null) {
            result = data.deviceName;
            Log.i(TAG, "getDeviceNameByDeviceId(" + BTAddr + ") return " + result);
            return result;
        }

        return result;
    }

    /**
     * Returns only the first matching row; an empty result logs an error and returns null.
     */
    public DeviceRegistryData getDeviceRegistryDataByDeviceId(String btAddr) {
        Log.d(TAG, "getDeviceRegistryDataByDeviceId Id : " + btAddr);
        ArrayList<DeviceRegistryData> deviceRegistryDataList = mDataCacheManager.getCachedDeviceRegistryDataByDeviceId(this, btAddr);
        if (deviceRegistryDataList.size() == 0) {
            Log.e(TAG, "getDeviceRegistryDataByDeviceId has 0 value");
            return null;
        } else {
            return deviceRegistryDataList.get(0);
        }
    }

    //return the versionName of version written in manifest. Using PackageManager.
    private static String getVersionNameForPackage(Context context, String packageName) {
        PackageInfo pi = null;
        try {
            pi = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (pi != null) {
            return pi.versionName;
        } else {
            return "NA";
        }
    }

    private boolean isExistPackage(String packageName) {
        boolean isExist = false;
        PackageManager pm = getPackageManager();
        if (pm != null) {
            try {
                PackageInfo app_info = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
                if (null != app_info) {
                    isExist = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // may be occured when the plugin package has removed
            }
        }
        return isExist;
    }

    /**
     * Deletes the registry row of any plugin package no longer installed. res is only logged.
     */
    private void checkPlugins() {
        Log.d(TAG, "checkPlugins starts");
        boolean res = false;
        RegistryDbManagerWithProvider dbmgr = new RegistryDbManagerWithProvider();
        ArrayList<AppRegistryData> list = (ArrayList<AppRegistryData>) dbmgr.queryAllAppRegistryData(this);
        if (list != null) {
            Log.d(TAG, "checkPlugins, count of plugins " + list.size());
            for (AppRegistryData obj : list) {
                Log.d(TAG, "checkPlugins, plugin packageName[" + obj.packagename + "], " + "appName [" + obj.appName + "], deviceId [" + obj.deviceId + "]");
            }

            if (list.size() > 0) {
                for (AppRegistryData obj : list) {
                    // remove plugins from db
                    // if plugins doesn't exist in system
                    if (!HostManagerUtils.isExistPackage(this, obj.packagename)) {
                        dbmgr.deleteAppRegistryData(obj.packagename, this);
                        res = true;
                    }
                }
            }
        }
        Log.d(TAG, "checkPlugins, res = " + res);
        Log.d(TAG, "checkPlugins ends");
    }

    /**
     * Removes unpaired devices from uhmDB and updates device names that differ from the BT alias name.
     */
    private void checkDeviceList() {
        // Reads the DB directly, not the cache, so it sees the worker's earlier writes.
        Log.d(TAG, "checkDeviceList() starts");
        RegistryDbManagerWithProvider dbmgr = new RegistryDbManagerWithProvider();
        ArrayList<DeviceRegistryData> list = (ArrayList<DeviceRegistryData>) dbmgr.queryAllDeviceRegistryData(this);
        for (DeviceRegistryData obj : list) {
            if (obj != null) {
                // Unpaired devices are deleted unless their stored name contains either of the two
                // model constants.
                if (HostManagerUtils.isPaired(obj.deviceBtID) == HostManagerUtils.BT_UNPAIRED) {
                    // the device is not paired over BT
                    // Gear Circle and Gear IconX are kept in db
                    if (obj.deviceName != null && (obj.deviceName.contains(GlobalConst.MODEL_NAME_NECKLET) || obj.deviceName.contains(GlobalConst.MODEL_NAME_ICONX))) {
                        Log.d(TAG, "checkDeviceList() there is unpaired device in uhmDB, but not to remove it");
                    } else {
                        Log.d(TAG, "checkDeviceList() there is unpaired device in uhmDB, starts to remove it");
                        dbmgr.deleteDeviceRegistryDataDeviceID(obj.deviceBtID, this);
                    }
                }
                // to check AliasName and deviceName are aligned or not
                String strAliasName = HostManagerUtils.getAliasName(obj.deviceBtID);
                // The alias check runs for every row, so a non-empty alias that differs from the
                // stored name is written back.
                if (!TextUtils.isEmpty(strAliasName) && !TextUtils.equals(strAliasName, obj.deviceName)) {
                    Log.d(TAG, "checkDeviceList() aliasName is different with uhmDB, starts to update it");
                    // The row object is changed before the update call, which writes the new name
                    // from it.
                    obj.deviceName = strAliasName;
                    dbmgr.updateDeviceNameRegistryData(obj, this);
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        isSaveInstanceState = true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.d(TAG, "onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
        isSaveInstanceState = false;
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();

        // Paused counts as saved, so subclasses reading the flag treat a paused screen like one
        // whose state is saved.
        isSaveInstanceState = true;
    }

    @Override
    public void closeScreen() {
    }

    void brandGlowEffect() {
        // The overscroll glow and edge drawables are looked up by name in the framework resources
        // and tinted with the app colour. A missing id makes getDrawable throw, which the catch
        // prints and ignores.
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT) {
            try {
                int glowDrawableId = getResources().getIdentifier("overscroll_glow", "drawable", "android");
                Drawable androidGlow = getResources().getDrawable(glowDrawableId);
                androidGlow.setColorFilter(getResources().getColor(R.color.boundry_effect_color), PorterDuff.Mode.SRC_IN);
                glowDrawableId = getResources().getIdentifier("overscroll_edge", "drawable", "android");
                androidGlow = getResources().getDrawable(glowDrawableId);
                androidGlow.setColorFilter(getResources().getColor(R.color.boundry_effect_color), PorterDuff.Mode.SRC_IN);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Must be called between onCreate and onDestroy, while the helper exists.
     */
    protected void setSpinnerListener(CustomSpinner.OnSpinnerEventsListener listener) {
        mActionBarHelper.setSpinnerListener(listener);
    }

    public void closeSpinner() {
        // Safe to call after onDestroy; it does nothing once the helper is null.
        if (mActionBarHelper != null) {
            mActionBarHelper.closeSpinner();
        }
    }
}
