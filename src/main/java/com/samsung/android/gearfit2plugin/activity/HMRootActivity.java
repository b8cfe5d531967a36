/*
 * Runs the plugin's main screen for one paired device. It chooses the device id, links the
 * connection-status fragment and two pager tabs (info and settings) to presenters, and sends
 * launch intents on to second-level screens. onCreate sets the device id before super.onCreate,
 * builds the connection presenter, parses the intent, builds the tabs in init, may ask the
 * companion device manager to associate the device, and then shows a notice dialog. A broadcast
 * receiver can switch the device id at runtime and sets a flag that onResume consumes to
 * reconnect. Flags in shared preferences decide whether the notice dialog appears and whether
 * post-update migration runs.
 */
package com.samsung.android.gearfit2plugin.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.companion.AssociationRequest;
import android.companion.BluetoothDeviceFilter;
import android.companion.CompanionDeviceManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.samsung.android.gearfit2plugin.HostManagerApplication;
import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.findwearable.HMFindMyWearableActivity;
import com.samsung.android.gearfit2plugin.activity.notification.NotificationListActivity;
import com.samsung.android.gearfit2plugin.activity.setting.ApplicationUpdateSubscriber;
import com.samsung.android.gearfit2plugin.activity.setting.HMAboutDeviceActivity;
import com.samsung.android.gearfit2plugin.activity.setting.HMAboutSamsungGear;
import com.samsung.android.gearfit2plugin.activity.setting.HMSettingSendHelpMessage_Solis;
import com.samsung.android.gearfit2plugin.activity.setting.SOSUtil;
import com.samsung.android.gearfit2plugin.activity.setting.items.LargeSizeTextView;
import com.samsung.android.gearfit2plugin.activity.setting.textinput.SACallRejectTemplateListActivity;
import com.samsung.android.gearfit2plugin.activity.setting.textinput.SATextTemplateListActivity;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.gearfit2plugin.util.LoggerUtil;
import com.samsung.android.gearfit2plugin.util.PermissionHelper;
import com.samsung.android.gearfit2plugin.util.PermissionInterface;
import com.samsung.android.gearfit2plugin.util.SALogUtil;
import com.samsung.android.gearfit2plugin.util.TabRepository;
import com.samsung.android.uhm.framework.BaseHostManagerInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives connection callbacks through onConnected and permission outcomes from PermissionHelper
 * through permissionGranted and permissionDenied.
 */
public class HMRootActivity extends HMKillableActivity implements BaseHostManagerInterface.OnConnectedCb,
        PermissionInterface {
    private static final String TAG = "GearFit2Plugin::" + HMRootActivity.class.getSimpleName();
    /**
     * Preferences file that holds the last version name seen by isAppUpdated.
     */
    private static String SHARED_PREF_NAME = HMRootActivity.class.getSimpleName() + "_appversion";
    private static String SHARED_PREF_VERSION_KEY = "appversion";
    /**
     * The only action mAutoSwitchReceiver is registered for; onCreate registers it with a
     * permission, so the system delivers it only from senders that hold that permission.
     */
    private static final String ACTION_NOTIFY_AUTO_SWITCH = "com.samsung.android.gearoplugin.NOTIFY_AUTO_SWITCH";
    /**
     * Extra key put on intents for HMSettingSendHelpMessage_Solis; its values are the four
     * constants that follow, one per branch of parseIntent.
     */
    private static final String STATUS_S1 = "S1status";
    private static final String STATUS_S1_START = "service_start";
    private static final String STATUS_S1_STOP = "service_stop";
    private static final String STATUS_S1_INSTALLED = "install_available";
    private static final String STATUS_S1_REQUEST_OPEN = "request_open";
    /**
     * Preferences name passed to HostManagerUtils.putDBString for the service-availability and
     * tips flags written in parseIntent.
     */
    public static final String BNR_HM_SHARED_PREFERENCE = "bnr_hm_shared_preference";
    public static final String S1_SERVICE_AVAILABLE = "sos_s1_service_available";
    public static final String SHOW_S1_TIPS = "show_sos_solution_tips_pref";
    /**
     * Limits permission guidance to the first three onResume calls of this activity instance;
     * onCreate resets it to zero.
     */
    private int mRequestPermissionCount;
    /**
     * Stays false until init has added both tabs, so selection events fired during tab setup skip
     * the logging and label styling in onTabSelected.
     */
    private boolean flag = false;
    private LargeSizeTextView leftTextView, rightTextView;
    private ViewPager mViewPager;
    private ConnectionPresenter mConnectionPresenter;
    private HMSettingTab mSettingFragment;
    private Runnable dialogRunnable;
    private PermissionHelper permissionHelper;
    private TabRepository mTabRepository;
    /**
     * Delivers delayed tab-selected notifications; each new selection removes any pending one
     * first.
     */
    private final Handler handler = new Handler();
    /**
     * Posts the legal-dialog runnable built in openFMDFMGScreen.
     */
    private Handler fmgHandler = new Handler();
    private boolean mIsUpdated = false;
    /**
     * Set by mAutoSwitchReceiver; cleared either by the 120000 ms timer or when onResume uses it
     * to connect.
     */
    private boolean mIsAutoSwitchTrigger = false;
    /**
     * True from onCreate until the first select or reselect event with flag set. That first event
     * logs "M011"; later selections log "M012".
     */
    private boolean homeLaunch = false;
    /**
     * fromViewPager and fromTabSelection tell a swipe from a tab tap. For a swipe, onPageSelected
     * sets fromViewPager before the tab is selected, so onTabSelected logs "swipe". For a tap,
     * onTabSelected sets fromTabSelection, and the onPageSelected triggered by setCurrentItem
     * clears it.
     */
    private boolean fromViewPager = false;
    private boolean fromTabSelection = false;
    /**
     * Fetched lazily in parseIntent, only when a find-wearable launch extra is present.
     */
    private HostManagerInterface mHostManagerInterface = null;
    /**
     * Once onNewIntent has run, the legal dialog is opened with false instead of true.
     */
    private boolean mIsOnNewIntentCalled = false;

    /**
     * Switches the managed device when another component broadcasts ACTION_NOTIFY_AUTO_SWITCH with
     * a device address.
     */
    private final BroadcastReceiver mAutoSwitchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String deviceId = intent.getStringExtra(GlobalConst.EXTRA_LAUNCH_DATA_DEVICE_ADDRESS);

            Log.i(TAG, "CM::mAutoSwitchReceiver.onReceive() change the deviceId that will be switched  : " + deviceId);

            // A missing or empty address is ignored, so the current device stays selected.
            if (!TextUtils.isEmpty(deviceId)) {
                // Updates the activity, HostManagerUtils (via setDeviceId) and the connection
                // presenter, so all three hold the same id.
                mDeviceId = deviceId;
                setDeviceId(mDeviceId);
                mConnectionPresenter.setDeviceId(mDeviceId);

                // onResume connects to the new device only if it runs within the next 120000 ms
                // (two minutes); after that the timer clears the flag and no connection is made.
                mIsAutoSwitchTrigger = true;

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mIsAutoSwitchTrigger = false;
                    }
                }, 120000);
            }
        }
    };

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate() starts, bundle [" + savedInstanceState + "]");

        // Marks this as a fresh launch, so the first tab event logs "M011".
        homeLaunch = true;
        // Initializing with 0.
        mRequestPermissionCount = 0;
        Intent intent = getIntent();

        // CM service Registering here.
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(ACTION_NOTIFY_AUTO_SWITCH);
        // Unregistered in onDestroy; the permission argument limits which broadcasters can reach
        // the receiver.
        registerReceiver(mAutoSwitchReceiver, iFilter, GlobalConst.ACCESS_UNIFIED_HOST_MANAGER_PERM, null);

        // First choice is the last disconnected device id stored for this package.
        String deviceIdFromDB = HostManagerUtils.getLastDisconnectedDeviceIDFromDB(this, getPackageName()); // Get last saved device ID
        // Only when the launch-mode extra equals 1006 do intent extras replace the stored id. The
        // address extra wins over "deviceid".
        if (intent.hasExtra(GlobalConst.EXTRA_LAUNCH_DATA_LAUNCH_MODE) && (intent.getIntExtra(GlobalConst.EXTRA_LAUNCH_DATA_LAUNCH_MODE, 0) == 1006)) {
            if (intent.hasExtra(GlobalConst.EXTRA_LAUNCH_DATA_DEVICE_ADDRESS)) {
                deviceIdFromDB = intent.getStringExtra(GlobalConst.EXTRA_LAUNCH_DATA_DEVICE_ADDRESS);
                Log.i(TAG, "LAUNCH_MODE_DRAWER::setDeviceID from Intent extra 'device_address' : " + deviceIdFromDB);
            } else if (intent.hasExtra("deviceid")) {
                deviceIdFromDB = intent.getStringExtra("deviceid");
                Log.i(TAG, "LAUNCH_MODE_DRAWER::setDeviceID from Intent extra 'deviceid' : " + deviceIdFromDB);
            }
        }
        Log.i(TAG, "AutoSwitch::setDeviceID(deviceIdFromDB) = " + deviceIdFromDB);

        // With no stored id, the intent extras are tried next, then the stored id without a
        // package filter. That last fallback can still be null, which is only logged.
        if (deviceIdFromDB == null) {
            if (intent.hasExtra(GlobalConst.EXTRA_LAUNCH_DATA_DEVICE_ADDRESS)) {
                deviceIdFromDB = intent.getStringExtra(GlobalConst.EXTRA_LAUNCH_DATA_DEVICE_ADDRESS);
                Log.i(TAG, "AutoSwitch::setDeviceID from Intent extra 'device_address' : " + deviceIdFromDB);
            } else if (intent.hasExtra("deviceid")) {
                deviceIdFromDB = intent.getStringExtra("deviceid");
                Log.i(TAG, "AutoSwitch::setDeviceID from Intent extra 'deviceid' : " + deviceIdFromDB);
            } else {
                deviceIdFromDB = HostManagerUtils.getLastDisconnectedDeviceIDFromDB(this);
                Log.e(TAG,
                        "Plugin was launch without deviceId, could not go ahead...deviceid from DB = " + deviceIdFromDB);
            }
        }
        // Set before super.onCreate, so anything the base class reads while it is created already
        // sees the chosen id.
        setDeviceId(deviceIdFromDB);

        super.onCreate(savedInstanceState);

        mViewPager = findViewById(R.id.pager);

        // The connection-status fragment comes from the layout, which exists only after
        // super.onCreate.
        HMConnectionStatusTab ctFragment = (HMConnectionStatusTab) getFM()
                .findFragmentById(R.id.connection_status);
        mConnectionPresenter = (ConnectionPresenter) ctFragment.getPresenter();
        Log.i(TAG, "mConnectionPresenter [" + mConnectionPresenter + "]");

        // Reuses the presenter the fragment already holds; otherwise creates one bound to
        // mDeviceId.
        mConnectionPresenter = (mConnectionPresenter != null) ? mConnectionPresenter
                : new ConnectionPresenter(mDeviceId);

        mConnectionPresenter.init(ctFragment);

        ApplicationUpdateSubscriber.getInstance().init(this, getIntent());

        // Runs before init, so mSettingFragment is still null here; openFMDFMGScreen handles that
        // with a delayed post.
        parseIntent(intent, savedInstanceState, true);
        // The repository must exist before init, which reads the saved tab position from it.
        mTabRepository = new TabRepository(this);
        init();

        // An association is requested only when the device address is not already among the
        // companion associations.
        boolean hasBond = hasCompanionDevice(deviceIdFromDB);
        if (!hasBond) {
            linkCompanionDeviceWithPackage(deviceIdFromDB);
        }
        // Shown at the end of every creation until the user has pressed OK once.
        showEOSDialog();
        Log.i(TAG, "onCreate() ends");
    }

    /**
     * Builds a message with two tappable spans, one opening a URL taken from the string resource
     * and one opening a locale-specific help page.
     */
    private void showEOSDialog() {
        final SharedPreferences pref = getApplicationContext().getSharedPreferences("EOS_SP", Context.MODE_PRIVATE);
        boolean eosFirst = pref.getBoolean("eos_first", true);
        Log.i(TAG, "showEOSDialog " + eosFirst);
        if (!eosFirst) return;

        String deviceNameForEOSDialog = getDeviceNameForEOSDialog();

        String sourceString = getResources().getString(R.string.popup_end_of_service_message);
        // The format string receives the device name twice and four "#" markers; each marker pair
        // wraps one piece of text to become a link. The resource must produce all four markers, or
        // the index arithmetic below gets invalid bounds.
        String desString = String.format(sourceString, deviceNameForEOSDialog, deviceNameForEOSDialog, "#", "#", "#", "#");

        // Example: for "a #bc# d #ef#", startPos1 is 3 and endPos1 is 5, startPos2 is indexOf("#",
        // 6) + 1 = 10 and endPos2 is 12. That gives linkString "bc" and url "ef".
        int startPos1 = desString.indexOf("#") + 1;
        int endPos1 = desString.indexOf("#", startPos1);
        int startPos2 = desString.indexOf("#", endPos1 + 1) + 1;
        int endPos2 = desString.indexOf("#", startPos2);

        String linkString = desString.substring(startPos1, endPos1);
        String url = desString.substring(startPos2, endPos2);

        // Remove #
        String msg = desString.replace("#" + linkString + "#", linkString).replace("#" + url + "#", url);
        msg = msg.replace("2021", "2024");

        // The locale's country and language are placed into the help-page query built below.
        String country = getResources().getConfiguration().locale.getCountry();
        String language = getResources().getConfiguration().locale.getLanguage();
        SpannableStringBuilder ssb = new SpannableStringBuilder(msg);
        // Opens the URL extracted from the resource; the span covers the first occurrence of that
        // URL in msg. A failure to start a viewer is caught and only printed.
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                try {
                    Log.i(TAG, "Open support url");
                    Uri uri = Uri.parse(url);
                    Intent it =new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(it);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, msg.indexOf(url), msg.indexOf(url) + url.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Help-page address whose country and language parameters come from the current
        // configuration.
        String loadUrl = "https://help.content.samsung.com/csweb/auth/gosupport.do?serviceCd=sgear&targetUrl=/faq/searchFaq.do&_common_country=" + country + "&_common_lang=" + language + "&category1_id=sgearb10400&r_faq_id=163808";
        // Attached to the first occurrence of the link text, which opens the help page rather than
        // the extracted URL.
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                try {
                    Log.i(TAG, "Open help url");
                    Uri uri = Uri.parse(loadUrl);
                    Intent it =new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(it);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, msg.indexOf(linkString), msg.indexOf(linkString) + linkString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Not cancelable, so only OK closes it, and only OK writes eos_first=false to stop the
        // dialog from showing again.
        final AlertDialog EOSDialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle(R.string.samsung_apps_notice)
                .setMessage(ssb)
                .setCancelable(false)
                .setPositiveButton(R.string.bnr_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                pref.edit().putBoolean("eos_first", false).apply();
                                dialog.dismiss();
                            }
                        }).show();
        ((TextView)EOSDialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Returns a fixed default label unless Bluetooth is enabled and the simplified Bluetooth name
     * for mDeviceId is non-empty, in which case that name is used with a prefix.
     */
    private String getDeviceNameForEOSDialog() {
        String defaultDeviceName = "Samsung GearFit2";
        boolean bBluetoothConneced = HostManagerUtils.isBluetoothEnable();

        if (bBluetoothConneced) {
            String originalName = HostManagerUtils.getOriginalBTName(mDeviceId, this);
            String deviceName = HostManagerUtils.getSimpleBTName(originalName);
            if (!TextUtils.isEmpty(deviceName)) {
                defaultDeviceName = "Samsung " + deviceName;
            }
        }
        return defaultDeviceName;
    }

    /**
     * Compares the stored version name with a built-in one, ignoring case, and stores the built-in
     * one when they differ. It therefore returns true once per new version, including the first
     * run, when the stored value is empty.
     */
    private boolean isAppUpdated() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(HMRootActivity.SHARED_PREF_NAME,
                Context.MODE_PRIVATE);

        String versionFromPref = pref.getString(HMRootActivity.SHARED_PREF_VERSION_KEY, "");
        Log.i(TAG, "versionFromPref : " + versionFromPref + "   Current App Version Name: " + "2.2.04.23121551");

        boolean isUpdate = !versionFromPref.equalsIgnoreCase("2.2.04.23121551");
        if (isUpdate) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(HMRootActivity.SHARED_PREF_VERSION_KEY, "2.2.04.23121551");
            editor.apply();
        }
        return isUpdate;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult() requestCode : " + requestCode + " resultCode : " + resultCode);

        // Only these four request codes go to the connection-status fragment; any other code, such
        // as 99 from the companion chooser, gets no handling here.
        if (requestCode == 111 ||
                requestCode == 113 ||
                requestCode == 1998 ||
                requestCode == 1999) {
            // Forward these results to the connection status fragment
            HMConnectionStatusTab tab = (HMConnectionStatusTab) getFM().findFragmentById(R.id.connection_status);
            tab.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume()::mIsAutoSwitchTrigger = " + mIsAutoSwitchTrigger);

        //We collect the SOS info every time and if it exists, alter the shareprefences about EMERGENCY_CONTACT.
        synchronizeSOSContactSharePreference();

        // Guidance runs on at most three resumes; later resumes skip it.
        if (mRequestPermissionCount < 3) {
            mRequestPermissionCount++;
            Log.i(TAG, "onResume() mRequestPermissionCount : " + mRequestPermissionCount);
            // The helper is kept in a field because onRequestPermissionsResult forwards results to
            // it. That method therefore depends on at least one earlier onResume.
            permissionHelper = PermissionHelper.getInstance(this, this);
            permissionHelper.checkForPermissionNeedToGuide(false);
        }

        // Uses the auto-switch request once and clears it, so a later resume does not reconnect
        // again.
        if (mIsAutoSwitchTrigger) {
            mConnectionPresenter.connectAutoSwitchDevice();
            mIsAutoSwitchTrigger = false;
        }
    }

    /**
     * When the stored "SyncSosContact" flag is 1, rebuilds the emergency-contact preferences so
     * each synced contact id maps to its raw contact id. It then clears the synced data and resets
     * the flag, so each sync is applied once.
     */
    protected void synchronizeSOSContactSharePreference() {
        int sosContactSyncned = HostManagerUtils.getDBInt(getApplicationContext(), "SyncSosContact", 0);
        Log.i(TAG, "synchronizeSOSContactSharePreference");

        if (sosContactSyncned == 1) {
            Log.i(TAG, "synchronizeSOSContactSharePreference isSynchronize");
            final SharedPreferences.Editor SOSContactPrefsEditor = getApplicationContext()
                    .getSharedPreferences(
                            "bnr_EMERGENCY_CONTACT_ID", Context.MODE_PRIVATE)
                    .edit();

            // Clearing first means ids that are not in the new list are removed, even when the
            // list turns out to be null.
            SOSContactPrefsEditor.clear();
            SOSContactPrefsEditor.commit();

            String jSonContactList = HostManagerUtils.getDBString(getApplicationContext(), "SyncSosContactData", null);

            // Parse the synced contact id list
            List<String> sosContactList = new Gson().fromJson(jSonContactList, new TypeToken<List<String>>() {}.getType());

            // Gson returns null for null JSON, so with no stored list the preferences stay empty.
            if(sosContactList != null)
            {
                for (String n_ID : sosContactList) {
                    String strRawContactID = SOSUtil.getRawContactID(getApplicationContext(), n_ID);
                    Log.i(TAG, " n_ID " + n_ID + " strRawContactID = " + strRawContactID);
                    SOSContactPrefsEditor.putString(n_ID, strRawContactID);
                }
                SOSContactPrefsEditor.commit();
            }

            // Clear the synced data
            HostManagerUtils.putDBString(getApplicationContext(), HMRootActivity.BNR_HM_SHARED_PREFERENCE, "SyncSosContactData",
                    null);
            HostManagerUtils.putDBInt(getApplicationContext(), "SyncSosContact", 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult requestCode: " + requestCode);
        for (String info : permissions) {
            Log.i(TAG, "onRequestPermissionsResult info: " + info);
        }
        for (int res : grantResults) {
            Log.i(TAG, "onRequestPermissionsResult res: " + res);
        }
        // Relies on permissionHelper having been set by onResume.
        permissionHelper.onPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.i(TAG, "onNewIntent [" + intent + "]");
        super.onNewIntent(intent);
        // parseIntent reads some extras through getIntent(), so the new intent has to be installed
        // before it runs.
        setIntent(intent);
        mIsOnNewIntentCalled = true;
        // No saved state applies to a new intent; false marks that this is not the creation path.
        parseIntent(intent, null, false);
    }

    private FragmentManager getFM() {
        return getSupportFragmentManager();
    }

    /**
     * Builds two pages, info first and settings second, tagged with ids 1 and 2. HMTabsSubscriber
     * receives those ids, not the page positions.
     */
    private void setupViewPager() {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getFM());

        HMInfoTab infoFragment = HMInfoTab.newInstance();
        adapter.addFragment(new FragmentHolder(infoFragment, 1));
        // The presenter is not kept here; it is built with the shared connection presenter, the
        // fragment and the device id.
        new InfoPresenter(mConnectionPresenter, infoFragment, mDeviceId);

        mSettingFragment = HMSettingTab.newInstance();
        adapter.addFragment(new FragmentHolder(mSettingFragment, 2));
        // mSettingFragment is kept because openFMDFMGScreen opens the legal dialog through it.
        new SettingPresenter(mConnectionPresenter, mSettingFragment, mDeviceId);

        mViewPager.setAdapter(adapter);
        // Registered with setOnPageChangeListener, and the tab listener is added in init. The
        // pager calls this one first, which the swipe detection depends on.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Log.i(TAG, " onPageSelected position: " + position);
                if (!fromTabSelection) {
                    fromViewPager = true;
                }
                if (fromTabSelection) {
                    fromTabSelection = false;
                }
            }
        });
    }

    @Override
    public void setDeviceId(String id) {
        HostManagerUtils.setCurrentDeviceID(id);
        super.setDeviceId(id);
    }

    @Override
    public void onConnected() {
        Log.i(TAG, "onConnected");

        Log.i(TAG, "mViewPager: " + mViewPager + " mViewPager.getCurrentItem(): " + mViewPager.getCurrentItem());

        // Reports the id of the page currently shown, 1 or 2, as the connected tab.
        if (mViewPager != null) {
            HMTabsSubscriber.getInstance().notifyConnected(
                    ((ViewPagerAdapter) mViewPager.getAdapter())
                            .getHolder(mViewPager.getCurrentItem()).mId);
        } else {
            Log.i(TAG, "mViewPager is NULL !!!");
        }

        // Migration of emergency contacts runs only on the first connection after a version
        // change, because isAppUpdated stores the new version as it reports it.
        mIsUpdated = isAppUpdated();

        Log.i(TAG, "isUpdated : " + mIsUpdated);

        if (mIsUpdated) {
            Log.i(TAG, "get HMInterface's object & update case. try migrationData");
            SOSUtil.migrationData(getApplicationContext(), "bnr_EMERGENCY_CONTACT_ID");
        }
    }

    private void init() {
        Log.i(TAG, " inside init going to make view pager !!!! ");
        // The pager gets its adapter before any tabs exist; the tab callbacks below look up
        // holders through that adapter.
        setupViewPager();
        // Keeps the tab indicator in step with swipes; a swipe then reaches onTabSelected through
        // this listener.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Log.i(TAG, "onTabSelected [" + tab.getPosition() + "]");
                // Logging and bold styling happen only after both tabs exist; the pager update and
                // notification below run in either case.
                if(flag) {
                    if (tab.getPosition() == 0) {
                        Log.i(TAG, "tab.getPosition() == 0");
                        // Example: the first event after launch logs "M011". A later swipe to this
                        // tab logs "M012", then "M010" with "swipe", then an SA log entry.
                        if (homeLaunch) {
                            homeLaunch = false;
                            new LoggerUtil.Builder(getApplicationContext(), "M011").setExtra("INFO").buildAndSend();
                        } else {
                            new LoggerUtil.Builder(getApplicationContext(), "M012").setExtra("INFO").buildAndSend();
                            if (fromViewPager) {
                                fromViewPager = false;
                                new LoggerUtil.Builder(getApplicationContext(), "M010").setExtra("swipe").buildAndSend();
                                // Tab 0 and tab 1 send different codes here.
                                SALogUtil.insertSALog("101", "1024");
                            } else {
                                // Marks the change as tab-driven, so the onPageSelected that
                                // setCurrentItem causes does not treat it as a swipe.
                                fromTabSelection = true;
                                new LoggerUtil.Builder(getApplicationContext(), "M010").setExtra("tab").buildAndSend();
                            }
                        }
                        // The selected label becomes accent-colored and bold; onTabUnselected
                        // turns it back to grey and normal.
                        leftTextView.setTextColor(getResources().getColor(R.color.actionbar_save_cancel_btn_color));
                        leftTextView.setTypeface(leftTextView.getTypeface(), Typeface.BOLD);
                    } else if (tab.getPosition() == 1) {
                        Log.i(TAG, "tab.getPosition() == 1");
                        if (homeLaunch) {
                            homeLaunch = false;
                            new LoggerUtil.Builder(getApplicationContext(), "M011").setExtra("SETTINGS").buildAndSend();
                        } else {
                            new LoggerUtil.Builder(getApplicationContext(), "M012").setExtra("SETTINGS").buildAndSend();
                            if (fromViewPager) {
                                fromViewPager = false;
                                new LoggerUtil.Builder(getApplicationContext(), "M010").setExtra("swipe").buildAndSend();
                                SALogUtil.insertSALog("101", "1023");
                            } else {
                                fromTabSelection = true;
                                new LoggerUtil.Builder(getApplicationContext(), "M010").setExtra("tab").buildAndSend();
                            }
                        }
                        rightTextView.setTextColor(getResources().getColor(R.color.actionbar_save_cancel_btn_color));
                        rightTextView.setTypeface(rightTextView.getTypeface(), Typeface.BOLD);
                    }
                }
                        // Moving to the page that is already shown does not select it again, so no
                        // second tab event follows.
                        mViewPager.setCurrentItem(tab.getPosition());
                        // Notify the selected tab after a short delay
                        final int tabPosition = tab.getPosition();
                        final ViewPagerAdapter adapter = (ViewPagerAdapter) mViewPager
                                .getAdapter();
                        // Removing pending callbacks means quick tab changes notify only the last
                        // selection, 350 ms after it.
                        handler.removeCallbacksAndMessages(null);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                HMTabsSubscriber.getInstance()
                                        .notifySelected(adapter.getHolder(tabPosition).mId);
                            }
                        }, 350);

                // Stored so the next creation starts on this tab.
                mTabRepository.setTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                Log.i(TAG, "onTabUnselected");
                // Label restyling covers only positions 0 and 1; the unselected notification below
                // goes out immediately, without the delay used for selection.
                if(tab.getPosition() == 0) {
                    Log.i(TAG, "tab.getPosition() == 0");
                    leftTextView.setTextColor(Color.parseColor("#CC767676"));
                    leftTextView.setTypeface(leftTextView.getTypeface(), Typeface.NORMAL);

                } else if (tab.getPosition() == 1) {
                    Log.i(TAG, "tab.getPosition() == 1");
                    rightTextView.setTextColor(Color.parseColor("#CC767676"));
                    rightTextView.setTypeface(rightTextView.getTypeface(), Typeface.NORMAL);
                }

                ViewPagerAdapter adapter = (ViewPagerAdapter) mViewPager.getAdapter();
                HMTabsSubscriber.getInstance().notifyUnSelected(adapter.getHolder(tab.getPosition()).mId);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                Log.i(TAG, "onTabReselected");
                // Reselection only logs the launch code, and only once; it changes nothing else.
                if (homeLaunch) {
                    homeLaunch = false;
                    if(tab.getPosition() == 0) {
                        new LoggerUtil.Builder(getApplicationContext(), "M011").setExtra("INFO").buildAndSend();
                    } else if (tab.getPosition() == 1) {
                        new LoggerUtil.Builder(getApplicationContext(), "M011").setExtra("SETTINGS").buildAndSend();
                    }
                }
            }
        });

        //Default Tab Seletion
        boolean selectedTab;
        // A stored position of 0 opens the info tab; any other value opens the settings tab.
        selectedTab = mTabRepository.getTabPosition() == 0;
        Log.i(TAG, "selectedTab [" + selectedTab + "]");

        View custom_left = getLayoutInflater().inflate(R.layout.action_bar_left_tab, null);
        View custom_right = getLayoutInflater().inflate(R.layout.action_bar_right_tab, null);
        leftTextView = (LargeSizeTextView) custom_left.findViewById(R.id.title);
        rightTextView = (LargeSizeTextView) custom_right.findViewById(R.id.title);

        // Adding the first tab auto-selects it while flag is still false. That event moves the
        // pager and notifies, but does not log.
        mTabLayout.removeAllTabs();
        mTabLayout.addTab(mTabLayout.newTab().setCustomView(custom_left));
        mTabLayout.addTab(mTabLayout.newTab().setCustomView(custom_right));
        // Set before the explicit select below. Selecting tab 0 again then counts as a reselect
        // and logs "M011". Selecting tab 1 goes through onTabSelected and logs "M011" with
        // "SETTINGS".
        flag = true;
        if (selectedTab) {
            mTabLayout.getTabAt(0).select();
            // Styled directly because the reselect path for tab 0 does not style the labels.
            leftTextView.setTextColor(getResources().getColor(R.color.actionbar_save_cancel_btn_color));
            leftTextView.setTypeface(leftTextView.getTypeface(), Typeface.BOLD);
            rightTextView.setTextColor(Color.parseColor("#CC767676"));
            rightTextView.setTypeface(rightTextView.getTypeface(), Typeface.NORMAL);
        } else {
            mTabLayout.getTabAt(1).select();
            rightTextView.setTextColor(getResources().getColor(R.color.actionbar_save_cancel_btn_color));
            rightTextView.setTypeface(rightTextView.getTypeface(), Typeface.BOLD);
            leftTextView.setTextColor(Color.parseColor("#CC767676"));
            leftTextView.setTypeface(leftTextView.getTypeface(), Typeface.NORMAL);
        }
    }

    @Override
    public void permissionGranted() {
        Log.i(TAG, "permissionGranted");
    }

    @Override
    public void permissionDenied() {
        Log.i(TAG, "permissionDenied");
        // Closes the activity when required permissions are refused.
        finish();
    }

    @Override
    protected Drawable getSelectedAppIcon() {
        return getResources().getDrawable(R.drawable.gearmanager_watch);
    }

    @Override
    protected Drawable getNormalAppIcon() {
        // The same icon is used for the selected and normal states.
        return getSelectedAppIcon();
    }

    @Override
    protected void disconnect(Handler reHandler) {

    }

    @Override
    public int getDeviceStatus() {
        return 0;
    }

    @Override
    protected void onStart() {
        Log.i(TAG, "onStart");
        super.onStart();

    }

    @Override
    protected void onStop() {
        Log.i(TAG, "onStop");
        // Removes the info tab's connect callback from the shared interface while the activity is
        // stopped.
        HostManagerInterface.getInstance().connecCallbackInfoTab = null;
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();

        // Pairs with the registration in onCreate.
        unregisterReceiver(mAutoSwitchReceiver);
        ApplicationUpdateSubscriber.getInstance().destroy(this);
    }

    /**
     * Checks each launch extra on its own, so one intent can start more than one screen. Some
     * extras are read from getIntent() and others from in; both callers install in as the current
     * intent first, so they refer to the same intent.
     */
    private void parseIntent(Intent in, Bundle bundle, boolean isCreate) {
        String fromLegalSafetyReleverReceiver = getIntent().getStringExtra("fromSafetyReceiver");
        Log.i(TAG, "fromSafetyReceiver :: " + fromLegalSafetyReleverReceiver);
        // Values match ignoring case. "install" and "start" mark the service available with "1".
        // "stop" stores "0" and sets the tips flag. "open" only opens the screen. Any other value
        // does nothing.
        if (fromLegalSafetyReleverReceiver != null) {
            if (fromLegalSafetyReleverReceiver.equalsIgnoreCase("install")) {
                Log.i(TAG, "onCreate()::HMSettingSendHelpMessage_Solis");
                HostManagerUtils.putDBString(getApplicationContext(), BNR_HM_SHARED_PREFERENCE,
                        S1_SERVICE_AVAILABLE, "1");
                // The screen is started from the application context, so FLAG_ACTIVITY_NEW_TASK is
                // set on the intent.
                Navigator.startSecondLvlFragment(getApplicationContext(),
                        HMSettingSendHelpMessage_Solis.class, new Navigator.IntentHandler() {
                            @Override
                            public void addDataToIntent(Intent intent) {
                                intent.putExtra(STATUS_S1, STATUS_S1_INSTALLED);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                        });
            } else if (fromLegalSafetyReleverReceiver.equalsIgnoreCase("start")) {
                HostManagerUtils.putDBString(getApplicationContext(), BNR_HM_SHARED_PREFERENCE,
                        S1_SERVICE_AVAILABLE, "1");
                Navigator.startSecondLvlFragment(getApplicationContext(),
                        HMSettingSendHelpMessage_Solis.class, new Navigator.IntentHandler() {
                            @Override
                            public void addDataToIntent(Intent intent) {
                                intent.putExtra(STATUS_S1, STATUS_S1_START);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                        });
            } else if (fromLegalSafetyReleverReceiver.equalsIgnoreCase("stop")) {
                HostManagerUtils.putDBString(getApplicationContext(), BNR_HM_SHARED_PREFERENCE,
                        S1_SERVICE_AVAILABLE, "0");
                HostManagerUtils.putDBString(getApplicationContext(), BNR_HM_SHARED_PREFERENCE,
                        SHOW_S1_TIPS, "show_s1");
                Navigator.startSecondLvlFragment(getApplicationContext(),
                        HMSettingSendHelpMessage_Solis.class, new Navigator.IntentHandler() {
                            @Override
                            public void addDataToIntent(Intent intent) {
                                intent.putExtra(STATUS_S1, STATUS_S1_STOP);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                        });
            } else if (fromLegalSafetyReleverReceiver.equalsIgnoreCase("open")) {
                Log.i(TAG, "onCreate()::HMSettingSendHelpMessage_Solis");
                Navigator.startSecondLvlFragment(getApplicationContext(),
                        HMSettingSendHelpMessage_Solis.class, new Navigator.IntentHandler() {
                            @Override
                            public void addDataToIntent(Intent intent) {
                                intent.putExtra(STATUS_S1, STATUS_S1_REQUEST_OPEN);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                        });
            }
        }

        String fromNotificationListLauncherReceiver = getIntent().getStringExtra(
                "fromNotificationListLauncherReceiver");

        // Any non-empty value opens the notification list screen with the introduction extra set
        // to "true".
        if (fromNotificationListLauncherReceiver != null && !fromNotificationListLauncherReceiver.isEmpty()) {
            Log.i(TAG, "onCreate()::No Notification pressed");
            Intent nextActivity = new Intent(HMRootActivity.this,
                    HMSecondFragmentActivity.class);
            nextActivity.putExtra(HMSecondFragmentActivity.CLASS_EXTRA,
                    NotificationListActivity.class.getName());
            nextActivity.putExtra(GlobalConst.ACTION_NO_NOTIFICATION_INTRODUCE, "true");
            startActivity(nextActivity);
        }

        String fromTextTemplateLauncherReceiver = in
                .getStringExtra("fromTextTemplateLauncherReceiver");
        if (!TextUtils.isEmpty(fromTextTemplateLauncherReceiver)) {
            Navigator.startSecondLvlFragment(this, SATextTemplateListActivity.class);
        }

        String fromCallrejectionLauncherReceiver = in
                .getStringExtra("fromCallrejectionLauncherReceiver");
        if (!TextUtils.isEmpty(fromCallrejectionLauncherReceiver)) {
            Navigator.startSecondLvlFragment(this,
                    SACallRejectTemplateListActivity.class);
        }

        String updateviaohsp = in
                .getStringExtra("fromUpdateGMLauncherReceiver");
        if (!TextUtils.isEmpty(updateviaohsp)) {
            Navigator.startSecondLvlFragment(this,
                    HMAboutSamsungGear.class);
        }

        if (in.hasExtra("isFromNotWearing")
                && in.getBooleanExtra(
                "isFromNotWearing", false)) {
            Log.i(TAG, "isFromNotWearing is exist as true");
            Navigator.startSecondLvlFragment(this,
                    HMAboutDeviceActivity.class);
        }

        String fromQuickFindwearableLauncherReceiver = in.getStringExtra("fromFindmygearLauncherReceiver");
        String className = in.getStringExtra("showFragmentInSetting");
        // The class is resolved by name through reflection; an unknown name is logged and skipped.
        if (!TextUtils.isEmpty(className)) {
            try {
                Navigator.startSecondLvlFragment(this, Class.forName(className));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                Log.i(TAG, "can't show fragment in Setting");
            }
        }

        // Defaults to true when the extra is absent and is written on every parse, so each launch
        // overwrites the stored value.
        boolean bInfoCheck = in.getBooleanExtra("legalagreed", true);
        SharedPreferences.Editor SharedPrefsEditor = getApplicationContext()
                .getSharedPreferences("fromwidgetlegalagreed", Context.MODE_PRIVATE).edit();
        SharedPrefsEditor.putBoolean("fromwidgetlegalagreed", bInfoCheck);
        SharedPrefsEditor.apply();

        // If the host manager interface is not available yet, it is connected first, and its
        // connect callback opens the screen.
        if (!TextUtils.isEmpty(fromQuickFindwearableLauncherReceiver)) {
            if (mHostManagerInterface == null) {
                mHostManagerInterface = HostManagerInterface.getInstance();
            }
            if (!mHostManagerInterface.IsAvailable()) {
                connectHostManager();
            } else {
                openFMDFMGScreen();
            }
        }

        // Restores whether a target page was already handled, so a recreated activity keeps that
        // state.
        if ((bundle != null) && bundle.getBoolean("targetPage_used", false))
            mTargetLaunched = true;

        String targetPage = getIntent().getStringExtra("targetPage");
        if (targetPage == null)
            targetPage = getIntent().getStringExtra(GlobalConst.EXTRA_LAUNCH_DATA_TARGET_PAGE);
        Log.i(TAG, "init(), targetPage: " + targetPage);
        // Only records that a non-empty target page was requested; nothing here opens it.
        if (!mTargetLaunched && (targetPage != null) && !targetPage.isEmpty())
            mTargetLaunched = true;
    }

    private boolean mTargetLaunched;

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Read back in parseIntent on recreation under the same key.
        bundle.putBoolean("targetPage_used", mTargetLaunched);
    }

    /**
     * A null preference or the exact value "true" opens the find-wearable screen directly; any
     * other value, such as "false", first shows the legal dialog through the settings fragment.
     */
    private void openFMDFMGScreen() {
        String isFmgAgreementAccepted = mHostManagerInterface
                .getPreference(mDeviceId, "pp_agreement_fmgfmd");
        Log.i(TAG, "isFmgAgreementAccepted = " + isFmgAgreementAccepted);
        if (null != isFmgAgreementAccepted
                && !"true".equals(isFmgAgreementAccepted)) {
            Log.i(TAG, "mIsOnNewIntentCalled is "  + mIsOnNewIntentCalled);
            dialogRunnable = new Runnable() {
                @Override
                public void run() {
                    // true is passed unless onNewIntent has run during this activity's life.
                    if(!mIsOnNewIntentCalled) {
                        mSettingFragment.showFMGLegalDialog(true, HMRootActivity.this);
                    } else {
                        mSettingFragment.showFMGLegalDialog(false, HMRootActivity.this);
                    }
                }
            };
            // During onCreate the settings fragment does not exist yet, so the post waits 250 ms;
            // by then init has created it. The runnable reads mSettingFragment when it runs, not
            // when it is built.
            if (mSettingFragment != null) {
                Log.i(TAG, "mSettingFragment not equal to null " + mSettingFragment + "HMRootActivity.this :::" + HMRootActivity.this);
                fmgHandler.post(dialogRunnable);
            } else {
                Log.i(TAG, "mSettingFragment equal to null executes after postdelayes" + mSettingFragment + "HMRootActivity.this :::" + HMRootActivity.this);
                fmgHandler.postDelayed(dialogRunnable, 250);
            }
        } else {
            Navigator.startSecondLvlFragment(this,
                    HMFindMyWearableActivity.class);
        }
    }

    private void connectHostManager() {
        Log.i(TAG, "connectHostManager()");
        // The callback is set before init, so the connection can call openFMDFMGScreen as soon as
        // it completes.
        mHostManagerInterface.connectCallback = new BaseHostManagerInterface.OnConnectedCb() {
            @Override
            public void onConnected() {
                Log.i(TAG, "HostManagerInterface: onConnected()");
                openFMDFMGScreen();
            }
        };
        mHostManagerInterface.init(HostManagerApplication.getAppContext());
    }

    /**
     * Page order equals insertion order; getHolder exposes the id each page reports to
     * HMTabsSubscriber.
     */
    static class ViewPagerAdapter extends FragmentPagerAdapter {

        private final List<FragmentHolder> mFragmentList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {

            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position).mFragment;
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * setupViewPager adds both holders before setAdapter, so the count is final when the pager
         * first reads it.
         */
        public void addFragment(FragmentHolder fragmentHolder) {
            mFragmentList.add(fragmentHolder);
        }

        public FragmentHolder getHolder(int position) {
            return mFragmentList.get(position);
        }
    }

    /**
     * Pairs a page fragment with the id (1 or 2) reported in tab and connection notifications.
     */
    private static class FragmentHolder {

        Fragment mFragment;
        int mId;

        FragmentHolder(Fragment fragment, int id) {
            mFragment = fragment;
            mId = id;
        }
    }

    /**
     * Returns true only on API levels above P, and only when an existing association exactly
     * equals the given address; a null address always yields false.
     */
    private boolean hasCompanionDevice(String address) {
        boolean ret = false;
        Log.i(TAG, "hasCompanionDevice(address: " + address + ")");

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            List<String> currentAssociations = null;
            CompanionDeviceManager mCompanionDeviceManager = (CompanionDeviceManager) getSystemService(COMPANION_DEVICE_SERVICE);
            currentAssociations = mCompanionDeviceManager.getAssociations();
            for (String it : currentAssociations) {
                if (address != null && address.equals(it)) {
                    Log.i(TAG, "CompanionDevice already present");
                    ret = true;
                    break;
                }
            }
        } else {
            Log.i(TAG, "OS below Q, CompanionDevice not supported");
        }
        Log.i(TAG, "hasCompanionDevice(address: " + address + ") - ret: " + ret);
        return ret;
    }

    /**
     * On API levels above P, asks for an association with the single device that matches this
     * address. When it is found, the system chooser starts with request code 99. Failures are
     * ignored, and on older levels nothing happens.
     */
    private void linkCompanionDeviceWithPackage(String address) {
        Log.i(TAG, "linkCompanionDeviceWithPackage(address: " + address + ")");
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            CompanionDeviceManager.Callback companionDeviceCallback = new CompanionDeviceManager.Callback() {
                @Override
                public void onDeviceFound(IntentSender chooserLauncher) {
                    try {
                        startIntentSenderForResult(chooserLauncher, 99, null, 0, 0, 0);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(CharSequence error) {
                    //do nothing
                }
            };
            CompanionDeviceManager deviceManager = (CompanionDeviceManager) getSystemService(COMPANION_DEVICE_SERVICE);
            BluetoothDeviceFilter deviceFilter = new BluetoothDeviceFilter.Builder()
                    .setAddress(address).build();
            AssociationRequest associationRequest = new AssociationRequest.Builder()
                    .addDeviceFilter(deviceFilter)
                    .setSingleDevice(true)
                    .build();
            deviceManager.associate(associationRequest, companionDeviceCallback, null);
        }
    }
}
