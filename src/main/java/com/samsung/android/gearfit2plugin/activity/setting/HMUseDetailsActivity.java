/*
 * Shows battery usage details for one wearable app, chosen by the extras of the host activity's
 * intent, and gives it one action button. The extras are read in onCreate, the views are found in
 * onCreateView, and onStart fills them through initialize after registering a message handler and
 * a broadcast receiver. For the watch face package, the button either opens ClockFragment at once
 * or requests watch face files from the device. While the files load, a progress dialog tracks
 * handler updates until a success or failure broadcast closes it. If the clock data is still
 * incomplete afterwards, a waiting dialog is shown until an icon broadcast or a 20 second timeout
 * opens the menu anyway.
 */
package com.samsung.android.gearfit2plugin.activity.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.Navigator;
import com.samsung.android.gearfit2plugin.activity.backuprestore.RestoreCommonDialog;
import com.samsung.android.gearfit2plugin.activity.clocks.ClockFragment;
import com.samsung.android.gearfit2plugin.activity.clocks.ClockUtils;
import com.samsung.android.gearfit2plugin.activity.notification.NotificationManageActivity;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearfit2plugin.commonui.CommonDialog;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

public class HMUseDetailsActivity extends BaseFragment {
    public static final String CLASS_NAME_NOTIFICATIONS = "com.samsung.wnotification2";
    public static final String CLASS_NAME_WATCH_FACE = "com.samsung.watchface";
    private static final String STATE_FT_FAILED = "failure";
    private static final String STATE_FT_SUCCESS = "success";
    private static final String TAG = HMUseDetailsActivity.class.getSimpleName();
    /**
     * Static, so one waiting dialog is shared by every instance of this fragment;
     * startWaitingProgress sets it, and closeWaitingProgress, the timeout runnable and onDestroy
     * clear it.
     */
    private static CommonDialog mWaitingProgressDialog;
    /**
     * Holds STATE_FT_SUCCESS or STATE_FT_FAILED. startWFLoading sets it from a stored preference,
     * and the preview broadcasts overwrite it; isWFLoaded reads it.
     */
    private String isFileLoaded;
    private String mAppIconName;
    private ImageView mAppiconCircle;
    private TextView mAppNameText;
    private String mAppPackageName;
    private Context mContext;
    private int mBatteryRatio;
    private TextView mFirstSubText;
    private String mAppname;
    private Button mUseDetailsButton;
    private TextView mSecondSubText;
    /**
     * Becomes true on the first progress update, when the dialog switches from indeterminate to
     * determinate. Nothing shown sets it back to false, so dialogs built later by prepareWFDialog
     * open with the loading message instead of "please wait".
     */
    private boolean mIndeterminateProgessState = false;
    /**
     * Non-null only while a watch face dialog exists. Both the back key and closeWFDialog null it,
     * and that is how closeWFProgressDialog tells whether a load is still awaited.
     */
    private RestoreCommonDialog mWatchfaceCommonDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        // getExtras returns null when the intent has no extras, so this fragment must be started
        // with an intent that carries them. getInt falls back to 0 when battery_ratio is absent.
        Bundle args = getActivity().getIntent().getExtras();
        mBatteryRatio = args.getInt("battery_ratio");
        mAppname = args.getString(GlobalConst.EXTRA_APP_NAME);
        mAppIconName = args.getString("app_icon");
        mAppPackageName = args.getString("app_package_name");

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView()");
        View rootView;
        rootView = inflater.inflate(R.layout.activity_use_details_smartmanager,
                container, false);
        // The activity is kept as context for the whole lifecycle, including in the receiver and
        // the delayed runnables, which check it for null before navigating.
        mContext = getActivity();
        mAppiconCircle = (ImageView) rootView.findViewById(R.id.appicon_circle);
        mAppNameText = (TextView) rootView.findViewById(R.id.appname_text);
        mFirstSubText = (TextView) rootView.findViewById(R.id.first_subtext);
        mSecondSubText = (TextView) rootView.findViewById(R.id.second_subtext);
        mUseDetailsButton = (Button) rootView.findViewById(R.id.button_use_details_smart_manager);

        Log.d(TAG, "CM::HMUseDetailsActivity onCreateView");
        return rootView;
    }

    private final Handler mMainActivityHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            Log.d(TAG, "mMainActivityHandler ..");

            switch (msg.what) {
                // watch face progress update from the wearable
                case GlobalConst.JSON_MESSAGE_WATCH_FACE_PROGESS_UPDATE_FROM_WEARABLE: {
                    final Bundle data = msg.getData();
                    final int progress = data.getInt("progress_value");
                    Log.d(TAG, "JSON_MESSAGE_WATCH_FACE_PROGESS_UPDATE_FROM_WEARABLE - progress_value: " + progress);
                    onWFProgressUpdate(progress, null);
                    break;
                }
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Reacts to three of the registered actions. A preview success or failure records the state,
     * then closes the progress dialog without forcing entry. MGR_APPS_ICON_RES ends the waiting
     * dialog, which also opens the clock menu.
     */
    private BroadcastReceiver mWatchFaceBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equalsIgnoreCase("JSON_MESSAGE_RECEIVE_CLOCK_PREVIEW__FROM_WEARABLE")) {
                Log.i(TAG, "broadcastMessage : JSON_MESSAGE_RECEIVE_CLOCK_PREVIEW__FROM_WEARABLE");
                isFileLoaded = STATE_FT_SUCCESS;
                // Passing false means the menu opens only if a dialog was still showing. After the
                // user backs out of the dialog, a later success broadcast just records the state.
                closeWFProgressDialog(false);
            } else if (action.equalsIgnoreCase("JSON_MESSAGE_RECEIVE_CLOCK_PREVIEW__FROM_WEARABLE_FAILED")) {
                Log.i(TAG, "broadcastMessage : JSON_MESSAGE_RECEIVE_CLOCK_PREVIEW__FROM_WEARABLE_FAILED");
                isFileLoaded = STATE_FT_FAILED;
                closeWFProgressDialog(false);
            } else if (action.equalsIgnoreCase("MGR_APPS_ICON_RES")) {
                Log.i(TAG, "broadcastMessage : MGR_APPS_ICON_RES intent");
                if (Utilities.DEBUGGABLE()) {
                    Toast.makeText(mContext, "broadcastMessage : MGR_APPS_ICON_RES intent",
                            Toast.LENGTH_LONG).show();
                }
                closeWaitingProgress();
            }
        }
    };

    @Override
    public void onStart() {
        Log.i(TAG, "onStart()");
        super.onStart();
        // Routes progress messages from the host to mMainActivityHandler while the fragment is
        // started; onStop clears the listener again.
        HostManagerInterface.getInstance().setMainActivitySetupListener(mMainActivityHandler);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("JSON_MESSAGE_RECEIVE_CLOCK_PREVIEW__FROM_WEARABLE");
        intentFilter.addAction("JSON_MESSAGE_RECEIVE_CLOCK_PREVIEW__FROM_WEARABLE_FAILED");
        intentFilter.addAction("com.samsung.android.gearoplugin.GEARPAY_CHANGED_ENABLE");
        intentFilter.addAction("MGR_APPS_ICON_RES");

        // Only senders holding the accessory framework permission can deliver these actions.
        mContext.registerReceiver(mWatchFaceBroadcastReceiver, intentFilter, "com.samsung.accessory.permission.ACCESSORY_FRAMEWORK", null);
        // Runs on every onStart, so views, texts and click listeners are rebuilt each time the
        // fragment returns to the foreground.
        initialize();
    }
    @Override
    public void onResume() {
        Log.i(TAG, "onResume()");
        // Sets the action bar title width 200 ms later, presumably once the bar has been laid out;
        // the null check covers a helper that is not yet available.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mActionBarHelper != null) {
                    mActionBarHelper.setActionBarTitleWidth(mActionBarHelper.getActionBarWidth());
                }
            }
        }, 200);
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause()");
        super.onPause();
        // The watch face dialog does not outlive the visible fragment. Any loading state it
        // tracked is dropped with it.
        closeWFDialog();
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop()");
        super.onStop();
        HostManagerInterface.getInstance().setMainActivitySetupListener(null);

        try {
            if (mWatchFaceBroadcastReceiver != null) {
                // unregisterReceiver throws if the receiver is not registered. Here any exception
                // is swallowed, so a stop without a matching registration goes quietly.
                mContext.unregisterReceiver(mWatchFaceBroadcastReceiver);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        // The static dialog would otherwise stay on screen, and stay referenced, after this
        // fragment is gone.
        if (mWaitingProgressDialog != null) {
            mWaitingProgressDialog.dismiss();
            mWaitingProgressDialog = null;
        }
        super.onDestroy();
    }

    @Override
    protected void customizeActionBar() {
        mActionBarHelper.removeAllActionBarButtons();
        mActionBarHelper.setActionBarTitle(R.string.use_details_activity);
    }

    void initialize() {
        mActionBarHelper.setActionBarTitle(mContext.getResources().getString(R.string.use_details_activity));
        mAppNameText.setText(mAppname);
        // The battery ratio fills the format argument of the last-used text, e.g. 12 gives that
        // string with 12 inserted.
        mFirstSubText.setText(getString(R.string.last_used_text_battery, mBatteryRatio));

        // mAppPackageName must be non-null here, since equals is called on it. A package matching
        // neither constant keeps the name and battery text only, and its button has no listener.
        if (mAppPackageName.equals(CLASS_NAME_WATCH_FACE)) {
            Drawable watchface_icon = null;
            // Context.getDrawable exists from Lollipop on; older releases use the Resources call.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                watchface_icon = mContext.getDrawable(R.drawable.gear_manager_watchface);
            } else {
                watchface_icon = mContext.getResources().getDrawable(R.drawable.gear_manager_watchface);
            }

            if (watchface_icon != null) {
                mAppiconCircle.setImageDrawable(watchface_icon);
            }

            mSecondSubText.setText(getString(R.string.second_subtext_watchface_battery_tip));
            mUseDetailsButton.setText(getString(R.string.menu_home_screen).toUpperCase());

            // In ultra power saving mode on the current device, the button is disabled and greyed
            // and gets no listener, so the watch face menu cannot be reached from here.
            if (Utilities.isUltraPowerSavingMode(HostManagerUtils.getCurrentDeviceID(mContext))) {
                mUseDetailsButton.setEnabled(false);
                mUseDetailsButton.setTextColor(getResources().getColor(R.color.list_text_disabled));
            } else {
                mUseDetailsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startWFLoading();
                    }
                });
            }
        } else if (mAppPackageName.equals(CLASS_NAME_NOTIFICATIONS)) {
            // The notifications icon comes from image bytes held by the host for the current
            // device, not from local resources. A null result leaves the layout's default image.
            BitmapDrawable notification_icon = getIconDrawable(mAppIconName);

            if (notification_icon != null) {
                mAppiconCircle.setImageDrawable(notification_icon);
            }

            mSecondSubText.setText(getString(R.string.second_subtext_notifications_battery_tip));
            mUseDetailsButton.setText(getString(R.string.manage_notifications).toUpperCase());
            mUseDetailsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Navigator.startSecondLvlFragment(mContext,
                            NotificationManageActivity.class,
                            new Navigator.IntentHandler() {
                                @Override
                                public void addDataToIntent(Intent intent) {
                                    // The new-task flag lets the intent start from mContext even
                                    // when it is not an activity context.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                }
                            });
                }
            });
        }
    }

    /**
     * Returns null when the name is null or the host has no bytes for it. Otherwise it saves the
     * bytes to an app image file through HostManagerUtils, then decodes them into a drawable bound
     * to the app's resources.
     */
    BitmapDrawable getIconDrawable(String appIconName) {
        BitmapDrawable d = null;
        if (appIconName == null) {
            Log.e(TAG, "getIconDrawable appIconName is null.");
            return d;
        }

        byte[] iconBytes = HostManagerInterface.getInstance().getImageByteArray(
                HostManagerUtils.getCurrentDeviceID(mContext), appIconName);
        if (iconBytes != null) {
            HostManagerUtils.copyAppImageFile(mContext, appIconName, iconBytes);

            Bitmap iconBitmap = BitmapFactory.decodeByteArray(iconBytes, 0,
                    iconBytes.length);
            d = new BitmapDrawable(mContext.getResources(), iconBitmap);
        }
        return d;
    }

    private void startWFLoading() {
        String connectedDeviceID = HostManagerUtils.getCurrentDeviceID(mContext);
        String deviceType = HostManagerUtils.getDeviceType(connectedDeviceID);
        // The preference key is the device type plus "_isFileLoaded", so each device type tracks
        // its own loaded files.
        String loadedFileVersion = HostManagerInterface.getInstance().getPreferenceWithFilename(
                connectedDeviceID, GlobalConst.WATCH_FACE_PREF, deviceType + "_isFileLoaded");
        // A missing or empty stored value counts as not loaded. For example, "" gives
        // STATE_FT_FAILED and takes the request branch below; any non-empty value gives success.
        isFileLoaded = (loadedFileVersion == null || loadedFileVersion.isEmpty())
                ? STATE_FT_FAILED : STATE_FT_SUCCESS;
        Log.d(TAG, "isFileLoaded " + isFileLoaded + " loadedFileVersion " + loadedFileVersion);

        if (STATE_FT_FAILED.equalsIgnoreCase(isFileLoaded)
                || TextUtils.isEmpty(isFileLoaded)) {
            Log.d(TAG, "isFileLoaded " + isFileLoaded + "Sending watch req to gear");
            // request the watch face files from the connected device
            HostManagerInterface.getInstance().sendJSONDataFromApp(
                    connectedDeviceID, GlobalConst.JSON_MESSAGE_SEND_REQUEST_WATCHFACE_RESOURCE_FROM_APPSIDE, null);

            // show the progress dialog
            showWFProgressDialog();
        } else {
            // files are already loaded
            closeWFProgressDialog(true);
        }
    }

    /**
     * Reuses the existing dialog when there is one, and avoids calling show twice on a dialog
     * already visible.
     */
    private void showWFProgressDialog() {
        Log.d(TAG, "showWFProgressDialog");
        mWatchfaceCommonDialog = prepareWFDialog();
        if (!mWatchfaceCommonDialog.isShowing()) {
            mWatchfaceCommonDialog.show();
        }
    }

    /**
     * On the first update it switches the dialog to determinate with the loading message. Progress
     * only moves forward: at 40, an update of 30 is ignored and an update of 55 is applied to both
     * bar and text.
     */
    private void onWFProgressUpdate(int progress, String timeLeft) {
        Log.d(TAG, "onWFProgressUpdate [" + progress + "]");
        if (mWatchfaceCommonDialog != null) {
            if (!mIndeterminateProgessState) {
                Log.d(TAG, "Removing the IndeterminateProgessState");
                if (mWatchfaceCommonDialog != null) {
                    mWatchfaceCommonDialog.setIndeterminate(false);
                    mWatchfaceCommonDialog.setMessage(mContext.getString(R.string.popup_loading_watchface));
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
     * The clock menu opens only when the files are marked loaded and either a visible dialog was
     * just closed or the caller forces entry. Opening the menu also requires the clock list XML
     * and verified images. Example: after a success broadcast with the dialog showing, closed is
     * true and isWFLoaded is true. Without the XML, startWaitingProgress runs instead.
     */
    private void closeWFProgressDialog(boolean forceEnterMenu) {
        Log.d(TAG, "closeWFProgressDialog");

        // close dialog
        boolean closed = closeWFDialog();

        // enter to watch face menu if file transfer was success
        if ((closed || forceEnterMenu) && isWFLoaded()) {
            if (mContext != null) {
                boolean hasClocklist = ClockUtils.hasClockListXml(mContext);
                boolean hasImages = ClockUtils.verifyClocksData(mContext);
                if (hasClocklist && hasImages) {
                    Navigator.startSecondLvlFragment(mContext,
                            ClockFragment.class);
                } else {
                    if (Utilities.DEBUGGABLE()) {
                        if (!hasClocklist) {
                            Toast.makeText(mContext, "No clocklist.xml!!!",
                                    Toast.LENGTH_LONG).show();
                        }
                        if (!hasImages) {
                            Toast.makeText(mContext, "No all image files!!!",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    Log.e(TAG, "Failed to enter watchface menu!!!");

                    // start progress drawable
                    startWaitingProgress();
                }
            }
        }
    }

    /**
     * The comparison is case-sensitive and tolerates a null state, which counts as not loaded.
     */
    private boolean isWFLoaded() {
        return STATE_FT_SUCCESS.equals(isFileLoaded);
    }

    /**
     * The dialog and its listeners are built only on first use. Later calls return the same
     * instance until it is dismissed and nulled.
     */
    private RestoreCommonDialog prepareWFDialog() {
        if (mWatchfaceCommonDialog == null) {
            mWatchfaceCommonDialog = new RestoreCommonDialog(mContext);
            mWatchfaceCommonDialog.createDialog();

            if (!mIndeterminateProgessState) {
                mWatchfaceCommonDialog.setIndeterminate(true);
                mWatchfaceCommonDialog.setMessage(mContext.getString(R.string.progressdialog_please_wait));
            } else {
                mWatchfaceCommonDialog.setMessage(mContext.getString(R.string.popup_loading_watchface));
            }
            mWatchfaceCommonDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(final DialogInterface dialog, final int keyCode,
                                     final KeyEvent event) {
                    // Pressing back dismisses the dialog and drops the reference. A later result
                    // broadcast then finds closeWFDialog returning false and does not open the
                    // menu.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        Log.d(TAG, "cancelling dialog");
                        mWatchfaceCommonDialog.dismiss();
                        mWatchfaceCommonDialog = null;
                        return true;
                    }

                    return false;
                }
            });
            mWatchfaceCommonDialog.setTitle(mContext.getString(R.string.menu_home_screen));
        }
        return mWatchfaceCommonDialog;
    }

    /**
     * Reports true only when a visible dialog was dismissed. A dialog that exists but is hidden is
     * neither dismissed nor cleared.
     */
    private boolean closeWFDialog() {
        boolean dismissed = mWatchfaceCommonDialog !=null && mWatchfaceCommonDialog.isShowing();
        Log.d(TAG, "dismissing dialog [" + dismissed + "]");
        if (dismissed) {
            mWatchfaceCommonDialog.dismiss();
            mWatchfaceCommonDialog = null;
        }

        return dismissed;
    }

    // start progress drawable
    private void startWaitingProgress() {
        Log.i(TAG, "startWaitingProgress()");
        if (mContext != null) {
            // This replaces any earlier waiting dialog referenced by the static field without
            // dismissing it.
            mWaitingProgressDialog = new CommonDialog(mContext, 0, 4, 0);
            mWaitingProgressDialog.createDialog();
            mWaitingProgressDialog.setMessage(getString(R.string.progressdialog_please_wait));
        } else {
            Log.e(TAG, "context is null!!!");
        }

        // fall back to the watch face menu after 20 seconds
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mWaitingProgressDialog != null
                        && mWaitingProgressDialog.isShowing()) {
                    // close progress drawable
                    mWaitingProgressDialog.dismiss();
                    mWaitingProgressDialog = null;
                    if (mContext != null) {
                        Navigator.startSecondLvlFragment(mContext, ClockFragment.class);
                    } else {
                        Log.e(TAG, "context is null!!!");
                    }
                }
            }
        }, 20000);
    }

    // close progress drawable
    private void closeWaitingProgress() {
        Log.i(TAG, "closeWaitingProgress()");
        if (mWaitingProgressDialog != null) {
            if (mWaitingProgressDialog.isShowing()) {
                // close progress drawable
                mWaitingProgressDialog.dismiss();
                mWaitingProgressDialog = null;

                if (mContext != null) {
                    Navigator.startSecondLvlFragment(mContext,
                            ClockFragment.class);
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
}
