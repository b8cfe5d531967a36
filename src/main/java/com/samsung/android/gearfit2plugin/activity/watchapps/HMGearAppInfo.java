/*
 * Shows the detail screen for one item installed on the connected wearable, which may be a regular
 * app, a font or an input method, and lets the user uninstall it, force-stop it, or open its store
 * page when an update is recorded. onCreate reads the package name and app name from the host
 * activity's intent. onStart and onResume then fetch the device's lists from HostManagerInterface,
 * pick the matching entry into one of three "current" fields according to the type the interface
 * reports, and fill the header and version row. The uninstall dialogs send the request and show a
 * shared static progress dialog. WatchAppsUninstallHandler is registered as listener in onResume
 * and cleared in onDestroy; it receives the results, hides the progress dialog and finishes the
 * activity. A missing interface, a missing app list or no matching entry finishes the activity
 * early.
 */
package com.samsung.android.gearfit2plugin.activity.watchapps;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.setting.items.SettingDoubleTextItem;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearfit2plugin.commonui.CommonDialog;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.gearfit2plugin.pm.GalaxyApps;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.gearfit2plugin.util.LoggerUtil;
import com.samsung.android.hostmanager.aidl.FontsSetup;
import com.samsung.android.hostmanager.aidl.IMESetup;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;
import com.samsung.android.hostmanager.aidl.SettingsSetup;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment body of the detail screen; it keeps no saved state of its own and rebuilds everything
 * from HostManagerInterface on each start and resume.
 */
public class HMGearAppInfo extends BaseFragment {

    private static final String TAG = HMGearAppInfo.class.getSimpleName();
    private Context mContext = null;
    /**
     * The three lists are fetched again on every onResume, so they reflect the wearable's state at
     * the moment the screen returns to the foreground.
     */
    private ArrayList<MyAppsSetup> mMyAppsSetupList = null;
    private ArrayList<IMESetup> mIMESetupList = null;
    private ArrayList<FontsSetup> mFontSetupList = null;

    private TextView mGearAppName;
    private TextView mGearAppVersion;
    private ImageView mGearAppimgae;
    private TextView mVersionInfoText;
    private Button mUninstallButton;
    private Button mForceStopButton;
    /**
     * Only one of the three "current" entries is searched for on each resume, chosen by mTYPE; the
     * version, header and uninstall code for each kind reads only its own field.
     */
    private MyAppsSetup mCurrentPackage;
    private IMESetup mCurrentIMEPackage;
    private FontsSetup mCurrentFontPackage;
    /**
     * Matched against an entry's class name first and, failing that, against its package name.
     */
    private String currentpackagename = null;
    private String currentappName = null;
    /**
     * Read once in onCreateView and used only for the smart-manager feature check that decides
     * whether the force-stop button is shown.
     */
    private String mBTAddress;

    /**
     * Compared with the value from getinstalledAppType; any value other than FONT_APP or IME_APP
     * is handled as a regular app.
     */
    public static final int FONT_APP = 3;
    public static final int IME_APP = 5;
    /**
     * Passed as the id to the three onCreateDialog methods; it is the only id their switch
     * statements act on, so any other id builds no dialog.
     */
    private static final int ADD_TAG_DIALOG = 3378;

    private SettingDoubleTextItem mBatteryUsage;
    private SettingDoubleTextItem mDataUsage;
    private SettingDoubleTextItem mRAMUsage;
    private View divider1;
    private View divider2;
    private View divider3;
    private CommonDialog mContactDialog;
    /**
     * Reset to null at the start of each onResume before the list is searched again, and read by
     * the force-stop, version-check and uninstall code.
     */
    private MyAppsSetup mCurrentAppPackage;
    /**
     * Re-queried when the uninstall button is clicked, so the dialog kind follows the type at
     * click time rather than the type seen on resume.
     */
    private int mTYPE;
    /**
     * Non-null while a regular-app uninstall dialog exists; its dismiss listener sets it back to
     * null, which lets the next click build a new one.
     */
    private CommonDialog mUninstallDialog = null;
    private HostManagerInterface hostManagerInterface = null;
    /**
     * One handler instance serves as uninstall handler and as main-page, font and IME listener, so
     * every result reaches the same handleMessage switch.
     */
    private final WatchAppsUninstallHandler mWatchAppHandler = new WatchAppsUninstallHandler(this);

    /**
     * Static so the static hideDataCheckDialog can reach it; it is therefore shared by every
     * instance of this fragment.
     */
    private static Dialog mDataCheckdialog;

    /**
     * Routes result messages by msg.what: success messages close the screen, failure messages only
     * hide the progress dialog, and an install broadcast refreshes the version row.
     */
    private class WatchAppsUninstallHandler extends Handler {
        private final WeakReference<HMGearAppInfo> mActivity;

        public WatchAppsUninstallHandler(HMGearAppInfo activity) {
            mActivity = new WeakReference<HMGearAppInfo>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "WatchAppsUninstallHandler uninstall font, reason: " + msg.what);

            // The weak reference can already be cleared when a late result arrives; in that case
            // the message is dropped.
            HMGearAppInfo activity = mActivity.get();
            if (activity == null) {
                return;
            }
            if (msg.what == GlobalConst.MSG_WAPP_UNINSTALL_SUCCEEDED) {
                // The message object is expected to carry the removed package name, which the
                // result methods only log.
                String packagename = msg.obj.toString();
                Log.i(TAG, "wapp uninstall succeeded, update UI");
                try {
                    // Passing true allows the "uninstalled" toast; the result method then closes
                    // the screen, and any exception from it is only printed.
                    activity.handleWappsUninstallResult(packagename, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == GlobalConst.MSG_WAPP_UNINSTALL_FAILED) {
                Log.d(TAG, "wapp uninstall failed");
                // On failure only the progress dialog goes away; the screen stays open, so the
                // user can try again.
                hideDataCheckDialog();
            } else if (msg.what == GlobalConst.MSG_JUST_PROVIDER_UNINSTALLED) {
                String packagename = msg.obj.toString();
                try {
                    // Passing false closes the screen without the toast.
                    activity.handleWappsUninstallResult(packagename, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == GlobalConst.MSG_FONT_UNINSTALL_FAILED) {
                Log.d(TAG, "font uninstall failed");
                hideDataCheckDialog();
            } else if (msg.what == GlobalConst.MSG_FONT_UNINSTALL_SUCCEEDED) {
                Log.i(TAG, "Font uninstall succeeded, update UI");
                String packagename = msg.obj.toString();
                try {
                    activity.handleFontUninstallResult(packagename, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == GlobalConst.MSG_IME_UNINSTALL_FAILED) {
                Log.d(TAG, "ime uninstall failed");
                hideDataCheckDialog();
            } else if (msg.what == GlobalConst.MSG_IME_UNINSTALL_SUCCEEDED) {
                Log.i(TAG, "ime uninstall succeeded, update UI");
                String packagename = msg.obj.toString();
                try {
                    activity.handleIMEUninstallResult(packagename, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == GlobalConst.JSON_MESSAGE_INSTALLED_OR_UNINSTALL_APP_RES_FOR_MAINPAGE) {
                // The main-page reply carries an "isInstalled" string in its bundle; only the
                // value "true" triggers a fresh check of the regular app's version row.
                Bundle data = msg.getData();
                String value = data.getString("isInstalled");
                if (value.equals("true")) {
                    checkVersionInfo();
                }
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        // The extras are read before super.onCreate, and the whole screen is keyed on the
        // "packagename" extra set by the caller.
        Bundle bundle = getActivity().getIntent().getExtras();
        currentpackagename = bundle.getString("packagename");
        // The app name is a second key, used when an entry's class name does not match but its
        // package name does.
        currentappName = bundle.getString(GlobalConst.EXTRA_APP_NAME);
        Log.d(TAG, "currentPackageName: " + currentpackagename);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        Log.i(TAG, "onCreateView()");
        // Kept as a field because the dialogs, image helpers and broadcasts later in the class use
        // this context.
        mContext = getActivity();

        View view = inflater.inflate(R.layout.activity_gearapp_info, container,
                false);

        mBTAddress = HostManagerUtils.getCurrentDeviceID(mContext);

        mGearAppimgae = (ImageView) view.findViewById(R.id.gearappimage);
        mGearAppName = (TextView) view.findViewById(R.id.gearappname);
        mVersionInfoText = (TextView) view
                .findViewById(R.id.version_installed_button);
        mGearAppVersion = (TextView) view.findViewById(R.id.gearappversion);
        mUninstallButton = (Button) view.findViewById(R.id.uninstall_button);
        mForceStopButton = (Button) view.findViewById(R.id.force_stop_button);
        mBatteryUsage = (SettingDoubleTextItem) view
                .findViewById(R.id.battery_view);
        mDataUsage = (SettingDoubleTextItem) view.findViewById(R.id.data_view);
        mRAMUsage = (SettingDoubleTextItem) view.findViewById(R.id.ram_view);
        divider1 = view.findViewById(R.id.battery_divider);
        divider2 = view.findViewById(R.id.data_divider);
        divider3 = view.findViewById(R.id.ram_divider);

        // The usage rows start hidden, and no shown code makes them visible again, since the
        // update*Usage methods only log.
        mBatteryUsage.setVisibility(View.GONE);
        mDataUsage.setVisibility(View.GONE);
        mRAMUsage.setVisibility(View.GONE);

        // The force-stop button is visible only when the wearable reports the smart-manager
        // feature; onResume hides it again for fonts and input methods.
        boolean isSupportSmartManager = Utilities.isSupportFeatureWearable(mBTAddress,
                GlobalConst.DEVICE_FEATURE_WEARABLE_SMARTMANAGER);
        Log.i(TAG, "isSupportSmartManager: " + isSupportSmartManager);
        if (isSupportSmartManager) {
            mForceStopButton.setVisibility(View.VISIBLE);
        } else {
            mForceStopButton.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume()");

        super.onResume();
        final String deviceID = HostManagerUtils.getCurrentDeviceID(getActivity());

        // onStart has normally stored the instance already, so this fetch only happens when that
        // field is still null.
        if (hostManagerInterface == null) {
            hostManagerInterface = HostManagerInterface.getInstance();
        }

        // The handler is registered for main-page, font and IME events before any request is sent
        // below; onDestroy clears all three.
        if(hostManagerInterface != null){
            hostManagerInterface.setMainPageListener(mWatchAppHandler);
            hostManagerInterface.setFontsSetupListener(mWatchAppHandler);
            hostManagerInterface.setIMESetupListener(mWatchAppHandler);
        }

        // Cleared so a match from onStart or an earlier resume cannot survive when the entry is no
        // longer in the fresh list.
        mCurrentAppPackage = null;

        if (hostManagerInterface == null) {
            getActivity().finish();
            return;
        }

        mMyAppsSetupList = hostManagerInterface.getMyAppsSetup(deviceID);
        mIMESetupList = hostManagerInterface.getIMESetup(deviceID);
        mFontSetupList = hostManagerInterface.getFontsSetup(deviceID);
        // The reported type decides which of the three lists is searched; for example a type of 5
        // searches only the IME list by class name.
        mTYPE = hostManagerInterface.getinstalledAppType(deviceID, currentpackagename);
        Log.d(TAG, "mTYPE :  " + mTYPE);

        if ((mTYPE == FONT_APP) && (mFontSetupList != null)) {
            for (FontsSetup item : mFontSetupList) {
                if (item.getClassName().equals(currentpackagename)) {
                    mCurrentFontPackage = item;
                    break;
                }
            }
        } else if ((mTYPE == IME_APP) && (mIMESetupList != null)) {
            for (IMESetup item : mIMESetupList) {
                if (item.getClassName().equals(currentpackagename)) {
                    mCurrentIMEPackage = item;
                    break;
                }
            }
        } else if (mMyAppsSetupList != null) {
            // A regular app matches when its class name equals the key, or when its package name
            // equals the key and its display name equals the intent's app name; the first match in
            // list order wins.
            for (MyAppsSetup item : mMyAppsSetupList) {
                if (item.getClassName().equals(currentpackagename)) {
                    mCurrentAppPackage = item;
                    break;
                } else if (currentappName != null && item.getPackageName().equals(currentpackagename)
                        && item.getName().equals(currentappName)) {
                    mCurrentAppPackage = item;
                    break;
                }
            }
        }

        // Checked after the type-specific search, so a null app list closes the screen even when a
        // font or input method was found.
        if (mMyAppsSetupList == null) {
            getActivity().finish();
            return;
        }

        // If no entry of any kind matched, the else branch finishes the activity.
        if ((mCurrentAppPackage != null) || (mCurrentFontPackage != null)
                || (mCurrentIMEPackage != null)) {
            Log.d(TAG, " mCurrentAppPackage " + mCurrentAppPackage + " mCurrentFontPackage "
                    + mCurrentFontPackage + " mCurrentIMEPackage " + mCurrentIMEPackage);
            // Fonts have nothing to stop or measure, so the force-stop button, the three usage
            // rows and their dividers are all hidden before the header is filled.
            if (mTYPE == FONT_APP) {
                mForceStopButton.setVisibility(View.GONE);
                mBatteryUsage.setVisibility(View.GONE);
                mDataUsage.setVisibility(View.GONE);
                mRAMUsage.setVisibility(View.GONE);
                divider1.setVisibility(View.GONE);
                divider2.setVisibility(View.GONE);
                divider3.setVisibility(View.GONE);
                checkVersionInfoFont();
                updateAppinfoFont();
                // Registering the handler here routes font uninstall results to handleMessage.
                hostManagerInterface.setUninstallHandler(mWatchAppHandler);
            } else if (mTYPE == IME_APP) {
                mForceStopButton.setVisibility(View.GONE);
                mBatteryUsage.setVisibility(View.GONE);
                mDataUsage.setVisibility(View.GONE);
                mRAMUsage.setVisibility(View.GONE);
                divider1.setVisibility(View.GONE);
                divider2.setVisibility(View.GONE);
                divider3.setVisibility(View.GONE);
                checkVersionInfoIME();
                updateAppinfoIME();
                hostManagerInterface.setUninstallHandler(mWatchAppHandler);
            } else {
                // Regular app path: version row, requests for battery and RAM usage, handler
                // registration, header, removability, then the usage methods, which only log.
                checkVersionInfo();
                if (hostManagerInterface != null) {
                    hostManagerInterface.getWearableBatteryUsageInfo();
                    hostManagerInterface.getWearableRamUsageInfo();
                    hostManagerInterface.setUninstallHandler(mWatchAppHandler);
                }

                updateAppinfo();
                checkRemovable();
                updateBatteryUsage();
                updateDataUsage();
                updateRAMUsage();
            }

        } else {
            Log.d(TAG, "finish!");
            getActivity().finish();
        }
    }

    @Override
    public void onStart() {
        Log.i(TAG, "onStart()");
        super.onStart();

        // onStart runs before onResume, so the instance stored here is the one onResume reuses.
        hostManagerInterface = HostManagerInterface.getInstance();
        if (hostManagerInterface == null) {
            getActivity().finish();
            return;
        }

        final String deviceID = HostManagerUtils.getCurrentDeviceID(getActivity());

        mMyAppsSetupList = hostManagerInterface.getMyAppsSetup(deviceID);

        if (mMyAppsSetupList == null) {
            getActivity().finish();
            return;
        }

        // Same matching rule as onResume, so the click listeners below can read mCurrentAppPackage
        // even before onResume runs.
        for (MyAppsSetup item : mMyAppsSetupList) {
            if (item.getClassName().equals(currentpackagename)) {
                mCurrentAppPackage = item;
                break;
            } else if (currentappName != null && item.getPackageName().equals(currentpackagename)
                    && item.getName().equals(currentappName)) {
                mCurrentAppPackage = item;
                break;
            }
        }


        // Listeners are set on every onStart, replacing those from the previous start.
        mUninstallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "enter app detail :: onClick");
                // The type is read again at click time to choose between the font, IME and
                // regular-app dialogs.
                mTYPE = hostManagerInterface.getinstalledAppType(deviceID, currentpackagename);
                Log.d(TAG, "mtype value for Uninstall button: " + mTYPE);
                if (mTYPE == FONT_APP) {
                    onCreateDialogFont(ADD_TAG_DIALOG, mCurrentFontPackage.getName());
                } else if (mTYPE == IME_APP) {
                    onCreateDialogIME(ADD_TAG_DIALOG, mCurrentIMEPackage.getName());
                } else {
                    onCreateDialog(ADD_TAG_DIALOG, mCurrentAppPackage.getName());
                }
            }
        });

        mForceStopButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Log.d(TAG, "onClick Force stop");
                // The force-stop dialog is built only when none exists; the back key, OK and
                // cancel paths all set the field to null so the next click builds a new one.
                if (mContactDialog == null) {
                    mContactDialog = new CommonDialog(mContext, 1, 0, 5);

                    mContactDialog.createDialog();
                    mContactDialog.setFocusToButtons();
                    mContactDialog.setCanceledOnTouchOutside(false);

                    mContactDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            // Back cancels the dialog and is consumed; all other keys fall through
                            // to the default handling.
                            if (keyCode == KeyEvent.KEYCODE_BACK) {

                                mContactDialog.cancel();
                                mContactDialog = null;

                                return true;
                            } else {
                                return false;
                            }
                        }
                    });

                    mContactDialog.setTitle(getString(R.string.setting_alpm_dialog_title));

                    mContactDialog.setMessage(getResources().getString(
                            R.string.samsung_apps_force_stop_dialog_message));
                    mContactDialog.setTextToOkBtn(getString(R.string.samsung_apps_force_stop));

                    mContactDialog.setOkBtnListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (hostManagerInterface != null) {
                                List<String> pkgName;
                                pkgName = new ArrayList<String>();
                                // The clean request carries a single entry, the class name of the
                                // current regular app.
                                pkgName.add(mCurrentAppPackage.getClassName());

                                Log.d(TAG, "Class Name is " + mCurrentAppPackage.getClassName());

                                // For this one class name a delayed broadcast is also sent, in
                                // addition to the RAM clean request below.
                                if ("com.samsung.fmm-fit-phone".equals(mCurrentAppPackage.getClassName())) {
                                    Log.d(TAG, "Force Stopping FMD");
                                    sendMsgToCloseFMD();
                                }

                                hostManagerInterface.sendWearableRamCleanNow(pkgName);
                            }

                            if (hostManagerInterface != null) {
                                // Usage information is requested again after the stop request.
                                hostManagerInterface.getWearableBatteryUsageInfo();
                                hostManagerInterface.getWearableRamUsageInfo();
                            }

                            // The button stays disabled for the life of this view; nothing in this
                            // class enables it again.
                            mForceStopButton.setEnabled(false);
                            mForceStopButton.setSelected(false);

                            mContactDialog.dismiss();
                            mContactDialog = null;

                            new LoggerUtil.Builder(mContext, "A301")
                                    .setExtra("FORCE STOP").buildAndSend();
                        }
                    });

                    mContactDialog.setCancelBtnListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            mContactDialog.cancel();
                            mContactDialog = null;

                            new LoggerUtil.Builder(mContext, "A301")
                                    .setExtra("CANCEL").buildAndSend();
                        }
                    });
                }
            }
        });

    }

    private void sendMsgToCloseFMD() {
        Log.d(TAG, "sendMsgToCloseFMD");
        // The Handler binds to the calling thread's looper, here the UI thread of the click, and
        // the broadcast goes out 1.5 seconds later.
        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            public void run() {
                Log.d(TAG, "sendMsgToCloseFMD run method");
                Intent intent = new Intent("com.samsung.cleanram.founddeviceFMD");
                BroadcastHelper.sendBroadcast(mContext, intent);
            }
        }, 1500);
    }

    @Override
    protected void customizeActionBar() {
        // get the fragments action bar helper to add the required elements.
        mActionBarHelper.removeAllActionBarButtons();
        // The title is the only action bar element kept after the buttons are removed.
        mActionBarHelper.setActionBarTitle(R.string.samsung_apps_info_title);
    }

    /**
     * An update counts as available when any value is stored for the app's package name in the
     * "updateAppList_tempfile" preference file; a NullPointerException, for example with no
     * current regular app, is logged and the row is left unchanged.
     */
    private void checkVersionInfo() {

        // The instance is fetched again here because the handler can call this method at any time;
        // without it the activity is finished.
        hostManagerInterface = HostManagerInterface.getInstance();
        if (hostManagerInterface == null) {
            getActivity().finish();
            return;
        }

        if (hostManagerInterface != null) {
            try {

                if (hostManagerInterface.getPreferenceWithFilename(
                        HostManagerUtils.getCurrentDeviceID(mContext),
                        "updateAppList_tempfile", mCurrentAppPackage.getPackageName()) != null) {
                    // new apk needs to be updated
                    // for the specific wearable app installed.
                    // state will change to "update"/"new version available"
                    mVersionInfoText.setText(R.string.new_version_available);
                    // Clicking the "new version" text logs the event and opens the store product
                    // page for the package name.
                    mVersionInfoText.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            new LoggerUtil.Builder(mContext, "PM08")
                                    .setExtra(mCurrentAppPackage.getPackageName()).buildAndSend();

                            new GalaxyApps(mContext, 13,
                                    "samsungapps://ProductDetail/", mCurrentAppPackage.getPackageName(),
                                    null);

                        }
                    });
                } else {
                    // no update available
                    mVersionInfoText.setText(R.string.latest_version);
                    // Only clickability is turned off; a listener set on an earlier "new version"
                    // pass stays attached but can no longer fire.
                    mVersionInfoText.setClickable(false);
                }

            } catch (NullPointerException e) {
                Log.d(TAG, "checkVersionInfo: Null Pointer exception");
                e.printStackTrace();
            }
        }
    }

    /**
     * Same update check as checkVersionInfo, keyed on the font entry's package name.
     */
    private void checkVersionInfoFont() {
        hostManagerInterface = HostManagerInterface.getInstance();
        if (hostManagerInterface == null) {
            getActivity().finish();
            return;
        }

        if (hostManagerInterface != null) {
            try {
                if (hostManagerInterface.getPreferenceWithFilename(
                        HostManagerUtils.getCurrentDeviceID(mContext),
                        "updateAppList_tempfile", mCurrentFontPackage.getPackageName()) != null) {
                    // new apk needs to be updated
                    // for the specific wearable app installed.
                    // state will change to "update"/"new version available"
                    mVersionInfoText.setText(R.string.new_version_available);
                    mVersionInfoText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            new LoggerUtil.Builder(mContext, "PM08")
                                    .setExtra(mCurrentFontPackage.getPackageName()).buildAndSend();
                            new GalaxyApps(mContext, 13,
                                    "samsungapps://ProductDetail/",
                                    mCurrentFontPackage.getPackageName(), null);

                        }
                    });
                } else {
                    // no update available
                    mVersionInfoText.setText(R.string.latest_version);
                    mVersionInfoText.setClickable(false);
                }

            } catch (NullPointerException e) {
                Log.d(TAG, "checkVersionInfo: Null Pointer exception");
                e.printStackTrace();
            }
        }
    }

    /**
     * Same update check as checkVersionInfo, keyed on the input method's package name.
     */
    private void checkVersionInfoIME() {
        hostManagerInterface = HostManagerInterface.getInstance();

        if (hostManagerInterface == null) {
            getActivity().finish();
            return;
        }

        if (hostManagerInterface != null) {
            try {

                if (hostManagerInterface.getPreferenceWithFilename(
                        HostManagerUtils.getCurrentDeviceID(mContext),
                        "updateAppList_tempfile", mCurrentIMEPackage.getPackageName()) != null) {
                    // new apk needs to be updated
                    // for the specific wearable app installed.
                    // state will change to "update"/"new version available"
                    mVersionInfoText.setText(R.string.new_version_available);
                    mVersionInfoText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            new LoggerUtil.Builder(mContext, "PM08")
                                    .setExtra(mCurrentIMEPackage.getPackageName()).buildAndSend();

                            new GalaxyApps(mContext, 13,
                                    "samsungapps://ProductDetail/",
                                    mCurrentIMEPackage.getPackageName(), null);

                        }
                    });
                } else {
                    // no update available
                    mVersionInfoText.setText(R.string.latest_version);
                    mVersionInfoText.setClickable(false);
                }

            } catch (NullPointerException e) {
                Log.d(TAG, "checkVersionInfo: Null Pointer exception");
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the icon bytes by image name for the current device, stores a copy through
     * copyAppImageFile, decodes and shows them, then sets name and version; any exception is
     * printed and leaves the header partly filled.
     */
    private void updateAppinfo() {
        Log.d(TAG, "updateAppinfo");
        // update image
        try {

            byte[] mBlob = HostManagerInterface.getInstance()
                    .getImageByteArray(
                            HostManagerUtils.getCurrentDeviceID(mContext.getApplicationContext()),
                            mCurrentAppPackage.getImageName());

            // With no image bytes the image view keeps whatever the layout gives it, and only the
            // name and version are set.
            if (mBlob != null) {
                HostManagerUtils.copyAppImageFile(mContext.getApplicationContext(),
                        mCurrentAppPackage.getImageName(), mBlob);

                Bitmap bitmap = BitmapFactory.decodeByteArray(mBlob, 0, mBlob.length);
                BitmapDrawable drawable = new BitmapDrawable(mContext.getApplicationContext()
                        .getResources(), bitmap);
                mGearAppimgae.setImageDrawable(drawable);

            }

            // update name
            mGearAppName.setText(mCurrentAppPackage.getName());

            // update version
            mGearAppVersion.setText(mCurrentAppPackage.getVersion());

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Input methods name their icon through getImageFileName rather than getImageName; the rest
     * follows updateAppinfo.
     */
    private void updateAppinfoIME() {
        Log.d(TAG, "updateAppinfo");
        try {

            byte[] mBlob = HostManagerInterface.getInstance()
                    .getImageByteArray(
                            HostManagerUtils.getCurrentDeviceID(mContext.getApplicationContext()),
                            mCurrentIMEPackage.getImageFileName());

            if (mBlob != null) {
                HostManagerUtils.copyAppImageFile(mContext.getApplicationContext(),
                        mCurrentIMEPackage.getImageFileName(), mBlob);

                Bitmap bitmap = BitmapFactory.decodeByteArray(mBlob, 0, mBlob.length);
                BitmapDrawable drawable = new BitmapDrawable(mContext.getApplicationContext()
                        .getResources(), bitmap);
                mGearAppimgae.setImageDrawable(drawable);

            }

            // update name
            mGearAppName.setText(mCurrentIMEPackage.getName());

            // update version
            mGearAppVersion.setText(mCurrentIMEPackage.getVersion());

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Font variant of updateAppinfo, reading the font entry's image name, name and version.
     */
    private void updateAppinfoFont() {
        Log.d(TAG, "updateAppinfo");
        try {

            byte[] mBlob = HostManagerInterface.getInstance()
                    .getImageByteArray(
                            HostManagerUtils.getCurrentDeviceID(mContext.getApplicationContext()),
                            mCurrentFontPackage.getImageName());

            if (mBlob != null) {
                HostManagerUtils.copyAppImageFile(mContext.getApplicationContext(),
                        mCurrentFontPackage.getImageName(), mBlob);

                Bitmap bitmap = BitmapFactory.decodeByteArray(mBlob, 0, mBlob.length);
                BitmapDrawable drawable = new BitmapDrawable(mContext.getApplicationContext()
                        .getResources(), bitmap);
                mGearAppimgae.setImageDrawable(drawable);

            }

            // update name
            mGearAppName.setText(mCurrentFontPackage.getName());

            // update version
            mGearAppVersion.setText(mCurrentFontPackage.getVersion());

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Only logs; the battery row stays hidden as set in onCreateView.
     */
    private void updateBatteryUsage() {
        Log.d(TAG, "updateBatteryUsage");
    }

    private void updateDataUsage() {
        Log.d(TAG, "updateDataUsage");
    }

    private void updateRAMUsage() {
        Log.d(TAG, "updateRAMUsage");
    }

    /**
     * Unregisters the handler from all four slots so results no longer reach this fragment, then
     * closes the progress dialog if it is still showing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (hostManagerInterface != null) {
            hostManagerInterface.setUninstallHandler(null);
            hostManagerInterface.setMainPageListener(null);
            hostManagerInterface.setFontsSetupListener(null);
            hostManagerInterface.setIMESetupListener(null);
        }
        if (mDataCheckdialog != null && mDataCheckdialog.isShowing()) {
            mDataCheckdialog.dismiss();
        }
        // The static field is cleared even when the dialog was not showing, so a later instance
        // creates a fresh dialog.
        mDataCheckdialog = null;
    }

    /**
     * Only ever disables the uninstall button, and only for a regular app whose entry is flagged
     * not removable.
     */
    private void checkRemovable() {
        Log.d(TAG, "checkRemoveable()");
        if (mCurrentAppPackage != null) {
            if (!mCurrentAppPackage.getIsRemovable()) {

                mUninstallButton.setEnabled(false);
                mUninstallButton.setSelected(false);

            }
        }
    }

    protected void onCreateDialog(int id, String app_name) {

        Log.d(TAG, "uninstall onCreateDialog app_name = " + app_name);

        final String deviceID = HostManagerUtils.getCurrentDeviceID(mContext);

        String final_app_name = null;

        if (app_name.contains("\u200B")) {
            try {
                final_app_name = app_name.replaceAll("\\u200B", "");
                final_app_name = final_app_name.trim();
            } catch (Exception e) {
                Log.d(TAG, "Exception catched when replacing character : " + e);
            }
        } else {
            final_app_name = app_name;
        }

        Log.d(TAG, "uninstall onCreateDialog app_name = " + final_app_name);

        switch (id) {
            case ADD_TAG_DIALOG:
                // The message template takes the cleaned name as its single format argument.
                String uninstal = mContext.getResources().getString(R.string.clocks_noti_uninstall_clock);
                uninstal = String.format(uninstal, final_app_name);

                // While a dialog already exists, a second click builds nothing new.
                if (mUninstallDialog == null) {
                    mUninstallDialog = new CommonDialog(mContext, 1, 0, 3);
                    mUninstallDialog.createDialog();
                    mUninstallDialog.setTitle(mContext.getResources().getString(
                            R.string.title_dialog_uninstall));
                    mUninstallDialog.setMessage(uninstal);
                    mUninstallDialog.setOkBtnListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            new LoggerUtil.Builder(mContext, "P002")
                                    .setExtra("OK").buildAndSend();
                            if (HostManagerInterface.getInstance() != null) {
                                // When the app being removed is bound to the power-key double
                                // press, that binding is reset to "none" before the uninstall
                                // request is sent.
                                SettingsSetup settingsInfo = HostManagerInterface.getInstance()
                                        .getSettingsSetup(null);
                                if (settingsInfo != null) {
                                    String powerDoublePressingPkgName = null;
                                    String pdPressingClzName = settingsInfo.getPDPressing();
                                    if (pdPressingClzName.equals(mCurrentAppPackage.getClassName())) {
                                        powerDoublePressingPkgName = mCurrentAppPackage
                                                .getPackageName();
                                    }
                                    // The reset happens exactly when the class names match, since
                                    // the package name is then taken from the same entry it is
                                    // compared against.
                                    if (powerDoublePressingPkgName != null
                                            && powerDoublePressingPkgName
                                                    .equals(mCurrentAppPackage.getPackageName())) {
                                        sendPowerKeyDoubleData("none");
                                    } else {
                                        Log.e(TAG,
                                                "onCreateDialog()  powerDoublePressingPkgName is null...");
                                    }
                                }

                                // The request is sent for the package name with type code 3; the
                                // progress dialog stays up until the handler reports a result or
                                // the timeout fires.
                                HostManagerInterface
                                        .getInstance()
                                        .uninstallApp(deviceID,
                                                mCurrentAppPackage.getPackageName(), 3);
                                showloadingIcon();
                            } else {
                                Log.d(TAG, "HostManagerInterface is null.");
                            }
                            // Dismissing triggers the dismiss listener below, which sets
                            // mUninstallDialog back to null.
                            mUninstallDialog.dismiss();
                        }
                    });
                    mUninstallDialog.setCancelBtnListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            new LoggerUtil.Builder(mContext, "P002")
                                    .setExtra("CANCEL").buildAndSend();
                            mUninstallDialog.cancel();
                        }
                    });
                    mUninstallDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public void onDismiss(final DialogInterface dialog) {
                            Log.d(TAG, "call the onDismiss.");
                            mUninstallDialog = null;
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Font uninstall dialog; unlike the regular-app version it keeps the dialog in a local final
     * variable, adds no guard against a second dialog and skips the power-key check.
     */
    protected void onCreateDialogFont(int id, String font_name) {

        Log.d(TAG, "uninstall onCreateDialog font_name = " + font_name);

        final String deviceID = HostManagerUtils.getCurrentDeviceID(mContext);

        final CommonDialog dialog;

        String final_app_name = null;
        if (font_name.contains("\u200B")) {
            try {
                final_app_name = font_name.replaceAll("\\u200B", "");
                final_app_name = final_app_name.trim();
            } catch (Exception e) {
                Log.d(TAG, "Exception catched when replacing character : " + e);
            }
        } else {
            final_app_name = font_name;
        }

        switch (id) {
            case ADD_TAG_DIALOG:
                String uninstal = mContext.getResources().getString(R.string.clocks_noti_uninstall_clock);
                uninstal = String.format(uninstal, final_app_name);

                dialog = new CommonDialog(mContext, 1, 0, 3);
                dialog.createDialog();
                dialog.setTitle(mContext.getResources().getString(R.string.title_dialog_uninstall));
                dialog.setMessage(uninstal);
                dialog.setOkBtnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new LoggerUtil.Builder(mContext, "P002")
                                .setExtra("OK").buildAndSend();
                        if (HostManagerInterface.getInstance() != null) {
                            HostManagerInterface
                                    .getInstance()
                                    .uninstallApp(deviceID,
                                            mCurrentFontPackage.getPackageName(), 4);
                            showloadingIcon();
                        } else {
                            Log.d(TAG, "HostManagerInterface is null.");
                        }
                        dialog.dismiss();
                    }
                });
                dialog.setCancelBtnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new LoggerUtil.Builder(mContext, "P002")
                                .setExtra("CANCEL").buildAndSend();
                        dialog.cancel();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Input-method uninstall dialog with the same structure as the font version.
     */
    protected void onCreateDialogIME(int id, String ime_name) {

        Log.d(TAG, "uninstall onCreateDialog ime_name = " + ime_name);

        final String deviceID = HostManagerUtils.getCurrentDeviceID(mContext);

        String final_app_name = null;

        final CommonDialog dialog;

        if (ime_name.contains("\u200B")) {
            try {
                final_app_name = ime_name.replaceAll("\\u200B", "");
                final_app_name = final_app_name.trim();
            } catch (Exception e) {
                Log.d(TAG, "Exception catched when replacing character : " + e);
            }
        } else {
            final_app_name = ime_name;
        }

        switch (id) {
            case ADD_TAG_DIALOG:
                String uninstal = mContext.getResources().getString(R.string.clocks_noti_uninstall_clock);
                uninstal = String.format(uninstal, final_app_name);

                dialog = new CommonDialog(mContext, 1, 0, 3);
                dialog.createDialog();
                dialog.setTitle(mContext.getResources().getString(R.string.title_dialog_uninstall));
                dialog.setMessage(uninstal);
                dialog.setOkBtnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new LoggerUtil.Builder(mContext, "P002")
                                .setExtra("OK").buildAndSend();
                        if (HostManagerInterface.getInstance() != null) {
                            HostManagerInterface
                                    .getInstance()
                                    .uninstallApp(deviceID,
                                            mCurrentIMEPackage.getPackageName(), 6);
                            showloadingIcon();
                        } else {
                            Log.d(TAG, "HostManagerInterface is null.");
                        }
                        dialog.dismiss();
                    }
                });
                dialog.setCancelBtnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new LoggerUtil.Builder(mContext, "P002")
                                .setExtra("CANCEL").buildAndSend();
                        dialog.cancel();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Reuses the static dialog when it exists and inflates fresh content each time; it cannot be
     * cancelled by back or outside touches, so only a result, the timeout or onDestroy removes it.
     */
    private void showloadingIcon() {
        if (mDataCheckdialog == null) {
            mDataCheckdialog = new Dialog(mContext, R.style.DataReceiveProgressDialog);
        }
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.progress_circle, null);
        mDataCheckdialog.setContentView(layout);
        mDataCheckdialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        mDataCheckdialog.setCancelable(false);

        mDataCheckdialog.setCanceledOnTouchOutside(false);

        // Returning false leaves every key to default handling, which setCancelable(false) already
        // stops from closing the dialog.
        mDataCheckdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return false;
            }
        });

        if (mDataCheckdialog != null) {
            mDataCheckdialog.show();
            // The spinner animation starts only after show, once the dialog's content view holds
            // the image.
            startConnectUI();
        }

        // hide the progress dialog after a timeout
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideDataCheckDialog();
            }
        }, 45000);
    }

    /**
     * Finds the spinner image in the progress layout and runs the rotate animation with restart
     * mode; when either is missing nothing is animated.
     */
    private void startConnectUI() {
        Log.d(TAG, "startConnectUI");
        ImageView barProgress = (ImageView) mDataCheckdialog.findViewById(R.id.loadingdatacheck);

        Animation myRotation = AnimationUtils.loadAnimation(mDataCheckdialog.getContext(),
                R.anim.rotate);

        if (barProgress != null && myRotation != null) {
            myRotation.setFillAfter(true);
            myRotation.setRepeatMode(Animation.RESTART);
            barProgress.startAnimation(myRotation);
            myRotation.setRepeatCount(Animation.INFINITE);
        }
    }

    /**
     * Static so the handler can call it; the field is cleared only when the dialog was showing, so
     * a built but hidden dialog is kept for reuse, and any exception from cancel is logged.
     */
    private static void hideDataCheckDialog() {
        try {
            if (mDataCheckdialog != null && mDataCheckdialog.isShowing()) {
                mDataCheckdialog.cancel();
                mDataCheckdialog = null;
            }
        } catch (Exception ex) {
            Log.e(TAG, "Exception at hideDataCheckDialog");
        }

    }

    /**
     * The toast appears only when the flag is set and the build is debuggable; failures while
     * showing it are ignored, and the screen closes in every case.
     */
    private void handleIMEUninstallResult(String packageName, boolean toastflag){
        Log.d(TAG, "handleIMEUninstallResult() Remove PackageName = " + packageName);
        try {
            if (toastflag && Utilities.DEBUGGABLE()) {
                Toast.makeText(getActivity(),
                        getActivity().getResources().getString(R.string.clocks_uninstalled),
                        Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
        }
        closeActivity();

    }

    /**
     * Same flow as the IME result; declared to throw, so the handler wraps each call in a try
     * block.
     */
    private void handleWappsUninstallResult(String packageName, boolean toastflag)
            throws Exception {
        Log.d(TAG, "handleWappsUninstallResult() Remove PackageName = " + packageName);
        try {
            if (toastflag && Utilities.DEBUGGABLE()) {
                Toast.makeText(getActivity(),
                        getActivity().getResources().getString(R.string.clocks_uninstalled),
                        Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
        }
        closeActivity();
    }

    /**
     * Same flow as the IME result, for fonts.
     */
    private void handleFontUninstallResult(String packageName, boolean toastflag) {
        Log.d(TAG, "handleFontUninstallResult() Remove PackageName = " + packageName);
        try {
            if (toastflag && Utilities.DEBUGGABLE()) {
                Toast.makeText(getActivity(),
                        getActivity().getResources().getString(R.string.clocks_uninstalled),
                        Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
        }
        closeActivity();
    }

    /**
     * Hides the shared progress dialog first, then finishes the host activity.
     */
    private void closeActivity(){
        hideDataCheckDialog();
        getActivity().finish();
    }

    /**
     * Writes the "powerkeydoublepressing" setting for the current device; the only caller passes
     * "none".
     */
    private void sendPowerKeyDoubleData(final String newPkgName) {
        String btAddr = HostManagerUtils.getCurrentDeviceID(mContext);
        HostManagerInterface.getInstance().setSettingsSetup(btAddr,
                "powerkeydoublepressing", newPkgName);
        Log.d(TAG, "sendPowerKeyDoubleData() newPkgName = " + newPkgName + " sent");
    }
}
