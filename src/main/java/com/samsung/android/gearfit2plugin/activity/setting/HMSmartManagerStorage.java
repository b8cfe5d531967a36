/*
 * Shows a paired wearable's storage usage and lets the user ask for its cache to be cleaned, using
 * the shared HostManagerInterface for both the storage request and the clean command. onStart
 * binds the views, shows the idle clean UI and registers mSettingsHandler as the settings
 * listener; onResume and the refresh action then call requestStorageInfo. The handler turns each
 * storage response into size text, a used-percentage score for the circle and a warning decision,
 * then moves the clean UI to cleared or idle. Shared fields such as mCleanState, isCleanRequested,
 * mIsFirstScanning and the two cache sizes tie the button click, the ripple animation callback and
 * the response handler together. A configuration-change broadcast finishes the hosting activity,
 * and onDestroy removes the listener and the receiver.
 */
package com.samsung.android.gearfit2plugin.activity.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.Navigator;
import com.samsung.android.gearfit2plugin.activity.setting.circle.CircleContainer;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.gearfit2plugin.pm.apprating.AppRatingSettings;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.gearfit2plugin.util.LoggerUtil;
import com.samsung.android.hostmanager.aidl.WearableStatusInfo;
import com.samsung.android.uhm.framework.ui.actionbar.ActionBarButton;
import com.samsung.android.uhm.framework.ui.base.ActionBarHelper;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

public class HMSmartManagerStorage extends BaseFragment implements ActionBarHelper.ActionBarListener, CircleContainer.CircleListener {
    private static final String TAG = HMSmartManagerStorage.class.getSimpleName();

    /**
     * Score states passed to CircleContainer.setScore: GOOD for normal usage, BAD when the warning
     * path in createWarning is taken.
     */
    public static final int STATE_GOOD = 1;
    public static final int STATE_BAD = 3;

    /**
     * The clean states are separate from the score states above.
     */
    private static final int STATE_IDLE = 0;
    /**
     * mCleanState is only ever compared against these three values, never against the score
     * states, even though STATE_CLEANING and STATE_GOOD share the value 1.
     */
    private static final int STATE_CLEANING = 1;
    private static final int STATE_CLEARED = 2;

    /**
     * Cache bytes from the latest storage response, or 0 when the response has no cache size; a
     * value above 0 is what enables the clean button in the idle and cleared states.
     */
    private long mCurCacheSize = 0;
    /**
     * Cache bytes from the response before the latest one; after a clean this is reported as the
     * amount cleared.
     */
    private long mPrevCacheSize = 0;

    private TextView storageUsedTextView;
    private TextView storageUsedCapacityTextView;
    private TextView storageTotalTextView;
    private TextView storageSystemAndAppsTextView;
    private TextView storageUnnecessaryTextView;
    private TextView storageRemainTextView;
    private TextView storageAudioTextView;
    private TextView storageAppTextView;
    private TextView storageCleanDescTv;
    private Button mCleanNowBtn;
    /**
     * Original text colors of the used-size views, captured the first time a warning recolors
     * them; stays null until then, and setStorageValue only restores colors when it is set.
     */
    private ColorStateList mUsedTextColors;
    private ColorStateList mUsedCapacityTextColors;

    /**
     * True from onStart until the first storage response arrives; while true, onRoundEnd keeps
     * restarting the ripple so the circle animates during the initial scan.
     */
    private boolean mIsFirstScanning;
    private CircleContainer mCircleContainer;
    private String mBTAddress;
    private HostManagerInterface mHostManagerInterface;

    /**
     * Set once the clean command is sent and reset by the next storage response; while set,
     * onRoundEnd keeps the ripple running.
     */
    private boolean isCleanRequested = false;
    private Context mContext;
    /**
     * The two item rows hidden after a clean that reported cleared bytes and shown otherwise;
     * filled in onStart, so updateCleanStorageUI must not run before that.
     */
    private LinearLayout[] mStorageItemLayout = new LinearLayout[2];
    /**
     * Last state passed to updateCleanStorageUI; the cleared transition is only honoured when this
     * is STATE_CLEANING.
     */
    private int mCleanState = STATE_IDLE;


    /**
     * Inflates the layout, keeps the activity as mContext for resources and receivers, and
     * registers the configuration receiver that onDestroy later unregisters; views are looked up
     * later in onStart through the activity.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView()");

        View view = inflater.inflate(R.layout.activity_gear_storage_smartmanager, container, false);
        mContext = getActivity();
        Log.d(TAG, "BTaddress1: " + mBTAddress);
        IntentFilter checkConfiguration = new IntentFilter();
        checkConfiguration.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        // With a broadcast permission given, only senders holding that permission can deliver to
        // this receiver; the null scheduler runs onReceive on the main thread.
        mContext.registerReceiver(this.mReceiver, checkConfiguration,
                GlobalConst.ACCESS_UNIFIED_HOST_MANAGER_PERM, null);
        Log.d(TAG, "CM::HMSmartManagerStorage onCreateView");
        return view;
    }

    /**
     * Registers mSettingsHandler on the singleton so storage responses reach this fragment; if
     * getInstance returns null the call throws, the exception is logged, and the field stays null
     * so later requests and clicks are skipped.
     */
    private void initHostManagerInterface() {
        Log.i(TAG, "initHostManagerInterface");
        this.mHostManagerInterface = HostManagerInterface.getInstance();
        try {
            mHostManagerInterface.setSettingsSetupListener(mSettingsHandler);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the storage request and ignores any return value; the figures are handled when the
     * handler receives the storage response message. Does nothing when the interface was never
     * obtained or was cleared in onDestroy.
     */
    private void requestStorageInfo() {
        Log.i(TAG, "requestStorageInfo");
        if (mHostManagerInterface != null) {
            try {
                mHostManagerInterface.getWearableInfo();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStart() {
        Log.i(TAG, "onStart()");

        super.onStart();
        mActionBarHelper.setActionBarTitle(getActivity().getResources().getString(R.string.storage_text));
        mCircleContainer = (CircleContainer) getActivity().findViewById(R.id.circle_container_storage);
        // 110 dp converted to pixels for the circle diameter, with half of it passed as the second
        // argument; at 480 dpi this gives 110 * 3 = 330 px and 165.
        int circleSize = (int) getDpToPixel(mContext, 110);
        mCircleContainer.setCircle(circleSize, circleSize / 2);
        // Marks the initial scan so the ripple started next keeps repeating through onRoundEnd
        // until a response clears the flag.
        mIsFirstScanning = true;
        mCircleContainer.setCircleListener(this);
        mCircleContainer.doRippleAnimation(1, true, true);
        mStorageItemLayout[0] = (LinearLayout) getActivity().findViewById(R.id.focusLayout2);
        mStorageItemLayout[1] = (LinearLayout) getActivity().findViewById(R.id.focusLayout4);
        storageUsedTextView = (TextView) getActivity().findViewById(R.id.storage_used_tv);
        storageUsedCapacityTextView = (TextView) getActivity().findViewById(R.id.storage_capacity_tv);
        storageTotalTextView = (TextView) getActivity().findViewById(R.id.storage_total_tv);
        storageSystemAndAppsTextView = (TextView) getActivity().findViewById(R.id.storage_system_and_apps_tv);
        storageUnnecessaryTextView = (TextView) getActivity().findViewById(R.id.storage_unnecessary_tv);
        storageRemainTextView = (TextView) getActivity().findViewById(R.id.storage_available_tv);
        storageAudioTextView = (TextView) getActivity().findViewById(R.id.drag_handle2);
        storageAppTextView = (TextView) getActivity().findViewById(R.id.drag_handle4);
        storageCleanDescTv = (TextView) getActivity().findViewById(R.id.storage_clean_desc);
        mCleanNowBtn = (Button) getActivity().findViewById(R.id.clean_now_button);
        // The click sends the clean command, then flags the request, switches the UI to cleaning
        // and restarts the ripple. If the send throws, the exception is caught before any flag or
        // UI change, and with no interface the click does nothing.
        mCleanNowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "clean now button onClick cache Sz = " + mCurCacheSize);
                LoggerUtil.insertLog(mContext, "GS01");
                if (mHostManagerInterface != null) {
                    try {
                        mHostManagerInterface.sendWearableStorageCleanNow();
                        isCleanRequested = true;
                        updateCleanStorageUI(STATE_CLEANING, 0);
                        mCircleContainer.doRippleAnimation(1, true, true);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Idle UI before any response: rows shown, default text, and the button enabled only when
        // a cache size above 0 is already known, which on a new instance it is not.
        updateCleanStorageUI(STATE_IDLE, 0);
        // The listener is registered only after every view is bound, because the handler writes
        // into these views.
        initHostManagerInterface();
    }

    /**
     * Runs on every resume: a delayed action bar title-width update, a fresh storage request and a
     * new ripple. It relies on onStart having already set mCircleContainer.
     */
    public void onResume() {
        Log.i(TAG, "onResume()");
        // The Handler is bound to the calling thread's looper, and the runnable runs 200 ms later;
        // it is skipped if the helper is gone by then.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (mActionBarHelper != null) {
                    mActionBarHelper.setActionBarTitleWidth(mActionBarHelper.getActionBarWidth());
                }
            }
        }, 200);
        requestStorageInfo();
        super.onResume();
        mCircleContainer.doRippleAnimation(1, true, true);
    }

    /**
     * Unregisters the listener before dropping the interface reference, then unregisters the
     * receiver; any exception from unregisterReceiver, such as for a receiver that is not
     * registered, is caught and logged.
     */
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        if (mHostManagerInterface != null) {
            try {
                mHostManagerInterface.setSettingsSetupListener(null);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            mHostManagerInterface = null;
        }
        try {
            if (mContext != null && mReceiver != null) {
                mContext.unregisterReceiver(this.mReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Dropped only after the listener slot was set to null above, so the interface no longer
        // holds it through this fragment.
        mSettingsHandler = null;
        mIsFirstScanning = false;
        super.onDestroy();
    }

    /**
     * Replaces all action bar buttons with a single refresh button whose click restarts the
     * ripple, re-requests storage info and logs an event; clicks are ignored while the interface
     * is null.
     */
    protected void customizeActionBar() {
        mActionBarHelper.removeAllActionBarButtons();
        mActionBarHelper.setActionBarListener(this);
        mActionBarHelper.setActionBarTitle(R.string.storage_text);

        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                if (mHostManagerInterface == null) {
                    Log.e(TAG, "customizeActionBar() mHostManagerInterface is Null");
                    return;
                }
                mCircleContainer.doRippleAnimation(1, true, true);
                requestStorageInfo();
                LoggerUtil.insertLog(mContext, "GS02");
            }
        };

        ActionBarButton refresh = new ActionBarButton(0, R.string.menu_actionbar_refresh,
                0, listener);
        refresh.capital = true;
        mActionBarHelper.addActionButton(refresh);
    }

    /**
     * Called by CircleContainer when a ripple round ends. The ripple restarts while the first scan
     * or a clean request is still waiting for its response; otherwise it is left to stop.
     */
    public void onRoundEnd() {
        Log.d(TAG, "mIsFirstScanning " + mIsFirstScanning + " isCleanRequested " + isCleanRequested);
        if (mIsFirstScanning) {
            mCircleContainer.doRippleAnimation(1, true, true);
        } else if (isCleanRequested) {
            mCircleContainer.doRippleAnimation(1, true, true);
        } else {
            Log.d(TAG, "OnRound else");
        }
    }

    /**
     * When the screen was opened from the info tab, the about-device screen is opened before the
     * activity finishes.
     */
    public void closeScreen() {
        Log.d(TAG, "closeScreen");
        if (HostManagerUtils.isOpenedFromInfoTab(getActivity())) {
            Navigator.startSecondLvlFragment(getContext(), HMAboutDeviceActivity.class);
        }
        getActivity().finish();
    }

    private void setStorageValue(int storagePercent, boolean needCleanNow) {
        Log.d(TAG, "setStorageValue " + storagePercent);
        // The warning path passes score state STATE_BAD and colors the used text. Otherwise
        // STATE_GOOD is used.
        if (needCleanNow) {
            createWarning(storagePercent);
        } else {
            // Colors are only restored after an earlier warning saved them; before any warning the
            // views already have their original colors.
            if (mUsedTextColors != null) {
                storageUsedTextView.setTextColor(mUsedTextColors);
                storageUsedCapacityTextView.setTextColor(mUsedCapacityTextColors);
            }
            mCleanNowBtn.setBackgroundResource(R.drawable.button_clean_now_selector);
            mCircleContainer.setScore(storagePercent, STATE_GOOD, true, 1000);
        }
    }

    /**
     * Saves the original colors only on the first warning, so later warnings never save the bad
     * color as the color to restore.
     */
    private void createWarning(int storagePercent) {
        if (mUsedTextColors == null) {
            mUsedTextColors = storageUsedTextView.getTextColors();
            mUsedCapacityTextColors = storageUsedCapacityTextView.getTextColors();
        }
        storageUsedTextView.setTextColor(ContextCompat.getColor(mContext, R.color.score_state_bad_color));
        storageUsedCapacityTextView.setTextColor(ContextCompat.getColor(mContext, R.color.score_state_bad_color));
        mCleanNowBtn.setBackgroundResource(R.drawable.button_clean_now_selector_warning);
        mCircleContainer.setScore(storagePercent, STATE_BAD, true, 1000);
    }

    /**
     * Zero is printed without decimals and anything else with one, using the default locale: 0.0
     * gives "0" and 12.345 gives "12.3".
     */
    private String getSizeFormatString(double storageSize) {
        if (storageSize == 0.0) {
            return String.format("%.0f", new Object[]{Double.valueOf(storageSize)});
        }
        return String.format("%.1f", new Object[]{Double.valueOf(storageSize)});
    }

    /**
     * Scales dp by densityDpi / 160; for example 110 dp at 320 dpi gives 220 px. Any exception,
     * such as a null context, leaves the result at 0.
     */
    public static float getDpToPixel(Context context, int dp) {
        float valueInPixels = 0.0f;
        try {
            valueInPixels = ((float) dp) * (((float) context.getResources().getDisplayMetrics().densityDpi) / 160.0f);
        } catch (Exception e) {
        }
        Log.d(TAG, "pixel = " + valueInPixels);
        return valueInPixels;
    }

    private void setButtonDisable() {
        mCleanNowBtn.setAlpha(0.4f);
    }

    // Switches the clean description, item rows and button between idle, cleaning and cleared states
    private void updateCleanStorageUI(int state, long bytes) {
        // Every branch ends by recording the requested state in mCleanState, including a cleared
        // request that was ignored because no clean was running.
        Log.i(TAG, "updateCleanStorageUI() mCleanState = " + mCleanState + " state = " + state + " bytes = " + bytes);
        // Idle shows both rows and the default description, and enables the button only when the
        // last response reported a cache above 0.
        if (state == STATE_IDLE) {
            for (int i = 0; i < mStorageItemLayout.length; i++) {
                mStorageItemLayout[i].setVisibility(View.VISIBLE);
            }
            storageCleanDescTv.setText(R.string.clean_more_storage_space);
            if (mCurCacheSize > 0) {
                setButtonEnabled(true);
            } else {
                setButtonEnabled(false);
            }
        } else if (state == STATE_CLEANING) {
            // Only the first cleaning call changes the UI; repeated calls while cleaning
            // do nothing visible.
            if (mCleanState != STATE_CLEANING) {
                setButtonEnabled(false);
                storageCleanDescTv.setText(R.string.cleaning_ram_space);
            }
        } else if (state == STATE_CLEARED && mCleanState == STATE_CLEANING) {
            if (bytes > 0) {
                // bytes become KB, then GB as KB / 1048576. Example 2,147,483,648 bytes: 2,097,152
                // KB, 2.0 GB, shown as "2.0" GB.
                double sizeKb = bytes * 1.0d / 1024.0d;
                double sizeGb = sizeKb / 1048576.0d;
                int resize = (int) sizeGb;
                Log.i(TAG, "updateCleanStorageUI() resize[1] =" + resize);
                String sizeStr;
                String sizeType;
                if (resize > 0) {
                    sizeStr = String.format("%.1f", new Object[]{Double.valueOf(sizeGb)});
                    Log.i(TAG, "updateCleanStorageUI() sizeStr[1] =" + sizeStr);
                    sizeType = mContext.getResources().getString(R.string.common_body_gb);
                } else {
                    // Reached only when under 1 GB, so remainKb equals sizeKb. Example 3,145,728
                    // bytes: 3072 KB, 3.0 MB, shown as "3.0" MB.
                    double remainKb = sizeKb % 1048576.0d;
                    double sizeMb = remainKb / 1024.0d;
                    int resizeMb = (int) sizeMb;
                    Log.i(TAG, "updateCleanStorageUI() resize[2] =" + resizeMb);
                    if (resizeMb > 0) {
                        sizeStr = String.format("%.1f", new Object[]{Double.valueOf(sizeMb)});
                        Log.i(TAG, "updateCleanStorageUI() sizeStr[2] =" + sizeStr);
                        sizeType = mContext.getResources().getString(R.string.common_body_mb);
                    } else {
                        // Reached only when under 1 MB, so the modulo leaves remainKb unchanged.
                        // Example 512,000 bytes: 500 KB, shown as "500.0" KB.
                        sizeStr = String.format("%.1f", new Object[]{Double.valueOf(remainKb % 1024.0d)});
                        Log.i(TAG, "updateCleanStorageUI() sizeStr[3] =" + sizeStr);
                        sizeType = mContext.getResources().getString(R.string.common_body_kb);
                    }
                }
                storageCleanDescTv.setText(mContext.getResources().getString(R.string.cleared_ram_space, sizeStr, sizeType));
                for (int i = 0; i < mStorageItemLayout.length; i++) {
                    mStorageItemLayout[i].setVisibility(View.GONE);
                }
                // Rows stay hidden after a clean, while the button follows the cache size from the
                // latest response.
                if (mCurCacheSize > 0) {
                    setButtonEnabled(true);
                } else {
                    setButtonEnabled(false);
                }
            } else {
                setButtonEnabled(true);
                for (int i = 0; i < mStorageItemLayout.length; i++) {
                    mStorageItemLayout[i].setVisibility(View.VISIBLE);
                }
                storageCleanDescTv.setText(R.string.clean_more_ram_space);
            }
        }
        mCleanState = state;
    }

    /**
     * A disabled button is also dimmed to 40% opacity so the state is visible.
     */
    private void setButtonEnabled(boolean enable) {
        mCleanNowBtn.setEnabled(enable);
        if (enable) {
            mCleanNowBtn.setAlpha(1.0f);
        } else {
            mCleanNowBtn.setAlpha(0.4f);
        }
    }

    /**
     * Any configuration change broadcast finishes the hosting activity instead of rebuilding this
     * screen.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
                Log.e(TAG, "mReceiver - message : android.intent.action.CONFIGURATION_CHANGED");
                getActivity().finish();
            }
        }
    };
    /**
     * Messages that arrive while the fragment is not resumed are logged and dropped, not queued,
     * so a response racing a pause is lost until the next request.
     */
    private Handler mSettingsHandler = new Handler() {
        public void handleMessage(Message msg) {
            Log.d(TAG, "mSettingsHandler = " + isResumed());
            if (!isResumed()) {
                Log.e(TAG, "not be shown on screen");
            } else if (msg.what == GlobalConst.JSON_MESSAGE_SETTING_GEAR_STORAGE_GEAR_RESPONSE) {
                new Bundle();
                // A response without the parcelable ends handling early, before the flags are
                // cleared and before the superclass handler is called.
                WearableStatusInfo wearableStorageInfo = (WearableStatusInfo) msg.getData().getParcelable("WearableStorageInfo");
                if (wearableStorageInfo == null) {
                    return;
                }
                Log.d(TAG, "AppSize = " + wearableStorageInfo.getAppSize());
                Log.d(TAG, "AudioSize = " + wearableStorageInfo.getAudioSize());
                Log.d(TAG, "SystemSize = " + wearableStorageInfo.getSystemSize());
                Log.d(TAG, "ExternalMemoryRemain = " + wearableStorageInfo.getExternalMemoryRemain());
                Log.d(TAG, "ExternalMemoryTotal = " + wearableStorageInfo.getExternalMemoryTotal());
                Log.d(TAG, "ImageSize = " + wearableStorageInfo.getImageSize());
                Log.d(TAG, "MemoryRemain = " + wearableStorageInfo.getMemoryRemain());
                Log.d(TAG, "MemoryTotal = " + wearableStorageInfo.getMemoryTotal());
                Log.d(TAG, "OtherSize = " + wearableStorageInfo.getOtherSize());
                Log.d(TAG, "MemoryUsed = " + wearableStorageInfo.getMemoryUsed());
                Log.d(TAG, "CacheSize = " + wearableStorageInfo.getCacheSize());
                // Ending the first scan lets onRoundEnd stop the ripple after its current round.
                if (mIsFirstScanning) {
                    mIsFirstScanning = false;
                }
                // Clearing this also stops the ripple loop; the cleared amount itself is decided
                // further down from mCleanState.
                if (isCleanRequested) {
                    Log.i(TAG, "it is first response after clean now was sent.it has app info to be requested");
                    isCleanRequested = false;
                }
                // Byte counts become MB by dividing by 1048576, and a null count counts as 0.
                // Above 1023 MB the value is shown in GB: 1,610,612,736 bytes is 1536 MB, shown as
                // "1.5" GB.
                double memoryUsed = (wearableStorageInfo.getMemoryUsed() == null ? 0.0d : Long.valueOf(wearableStorageInfo.getMemoryUsed()).longValue()) / 1048576.0d;
                String unit;
                String memSize;
                if (memoryUsed > 1023.0d) {
                    unit = mContext.getResources().getString(R.string.common_body_gb);
                    memSize = String.format("%.1f", new Object[]{Double.valueOf(memoryUsed / 1024.0d)});
                } else {
                    unit = mContext.getResources().getString(R.string.common_body_mb);
                    memSize = String.format("%.1f", new Object[]{Double.valueOf(memoryUsed)});
                }
                storageUsedTextView.setText(memSize);
                storageUsedCapacityTextView.setText(unit);
                // The total is shown as a whole number: 4,294,967,296 bytes is 4096 MB, shown as
                // "/4" followed by the GB unit.
                double memoryTotal = (wearableStorageInfo.getMemoryTotal() == null ? 0.0d : Long.valueOf(wearableStorageInfo.getMemoryTotal()).longValue()) / 1048576.0d;
                String totalUnit;
                String totalSize;
                if (memoryTotal > 1023.0d) {
                    totalUnit = mContext.getResources().getString(R.string.common_body_gb);
                    totalSize = String.format("%.0f", new Object[]{Double.valueOf(memoryTotal / 1024.0d)});
                } else {
                    totalUnit = mContext.getResources().getString(R.string.common_body_mb);
                    totalSize = String.format("%.0f", new Object[]{Double.valueOf(memoryTotal)});
                }
                storageTotalTextView.setText("/" + totalSize + totalUnit);
                double systemSize = (wearableStorageInfo.getSystemSize() == null ? 0.0d : Long.valueOf(wearableStorageInfo.getSystemSize()).longValue()) / 1048576.0d;
                if (systemSize > 1023.0d) {
                    getSizeFormatString(systemSize / 1024.0d);
                    mContext.getResources().getString(R.string.common_body_gb);
                } else {
                    getSizeFormatString(systemSize);
                    mContext.getResources().getString(R.string.common_body_mb);
                }
                double appSize = (wearableStorageInfo.getAppSize() == null ? 0.0d : Long.valueOf(wearableStorageInfo.getAppSize()).longValue()) / 1048576.0d;
                String appSizeStr;
                String appUnit;
                if (appSize > 1023.0d) {
                    appSizeStr = getSizeFormatString(appSize / 1024.0d);
                    appUnit = mContext.getResources().getString(R.string.common_body_gb);
                } else {
                    appSizeStr = getSizeFormatString(appSize);
                    appUnit = mContext.getResources().getString(R.string.common_body_mb);
                }
                storageAppTextView.setText(appSizeStr + appUnit);
                // System and app bytes are added before the MB conversion, and a null part counts
                // as 0.
                double systemAndApps = ((wearableStorageInfo.getSystemSize() == null ? 0.0d : Long.valueOf(wearableStorageInfo.getSystemSize()).longValue())
                        + (wearableStorageInfo.getAppSize() == null ? 0.0d : Long.valueOf(wearableStorageInfo.getAppSize()).longValue())) / 1048576.0d;
                String systemAndAppsSizeType;
                String systemAndAppsSize;
                if (systemAndApps > 1023.0d) {
                    systemAndAppsSizeType = mContext.getResources().getString(R.string.common_body_gb);
                    systemAndAppsSize = getSizeFormatString(systemAndApps / 1024.0d);
                } else {
                    systemAndAppsSizeType = mContext.getResources().getString(R.string.common_body_mb);
                    systemAndAppsSize = getSizeFormatString(systemAndApps);
                }
                storageSystemAndAppsTextView.setText(mContext.getResources().getString(R.string.system_and_apps, new Object[]{systemAndAppsSize + " " + systemAndAppsSizeType}));
                double fileCacheSz = 0.0d;
                // The old cache size is kept before it is overwritten, so the cleared amount
                // reported below is the cache seen before this response.
                mPrevCacheSize = mCurCacheSize;
                if (wearableStorageInfo.getCacheSize() == null) {
                    mCurCacheSize = 0;
                } else {
                    fileCacheSz = (double) Long.valueOf(wearableStorageInfo.getCacheSize()).longValue();
                    mCurCacheSize = Long.valueOf(wearableStorageInfo.getCacheSize()).longValue();
                }
                double unnecessaryData = fileCacheSz / 1048576.0d;
                // Cache as a truncated percentage of the total in MB; more than 3% triggers the
                // warning. Example 200 MB of 4096 MB gives 4.88, so 4 and a warning. With a total
                // of 0 the result is not used, because setStorageValue is then called with 0 and
                // no warning.
                int resize = (int) ((unnecessaryData * 100.0d) / memoryTotal);
                boolean needCleanNow = resize > 3;
                String sizeType;
                String unnecessarySize;
                if (unnecessaryData > 1023.0d) {
                    unnecessarySize = getSizeFormatString(unnecessaryData / 1024.0d);
                    sizeType = mContext.getResources().getString(R.string.common_body_gb);
                } else {
                    unnecessarySize = getSizeFormatString(unnecessaryData);
                    sizeType = mContext.getResources().getString(R.string.common_body_mb);
                }
                storageUnnecessaryTextView.setText(mContext.getResources().getString(R.string.storage_unnecessary_data, unnecessarySize, sizeType));
                double availableSt = (wearableStorageInfo.getMemoryRemain() == null ? 0.0d : Long.valueOf(wearableStorageInfo.getMemoryRemain()).longValue()) / 1048576.0d;
                String availableUnit;
                String availableSize;
                if (availableSt > 1023.0d) {
                    availableUnit = mContext.getResources().getString(R.string.common_body_gb);
                    availableSize = getSizeFormatString(availableSt / 1024.0d);
                } else {
                    availableUnit = mContext.getResources().getString(R.string.common_body_mb);
                    availableSize = getSizeFormatString(availableSt);
                }
                storageRemainTextView.setText(mContext.getResources().getString(R.string.available_space, new Object[]{availableSize, availableUnit}));
                double audioSt = (wearableStorageInfo.getAudioSize() == null ? 0.0d : Long.valueOf(wearableStorageInfo.getAudioSize()).longValue()) / 1048576.0d;
                String audioSize;
                String audioUnit;
                if (audioSt > 1023.0d) {
                    // Audio sizes use two decimals, unlike the one-decimal formatting used for the
                    // other sizes.
                    audioSize = String.format("%.2f", new Object[]{Double.valueOf(audioSt / 1024.0d)});
                    audioUnit = mContext.getResources().getString(R.string.common_body_gb);
                } else {
                    audioSize = String.format("%.2f", new Object[]{Double.valueOf(audioSt)});
                    audioUnit = mContext.getResources().getString(R.string.common_body_mb);
                }
                storageAudioTextView.setText(audioSize + audioUnit);
                mContext.getResources().getString(R.string.common_body_mb);
                double otherSt = (wearableStorageInfo.getOtherSize() == null ? 0.0d : Long.valueOf(wearableStorageInfo.getOtherSize()).longValue()) / 1048576.0d;
                if (otherSt > 1023.0d) {
                    mContext.getResources().getString(R.string.common_body_gb);
                    String.format("%.2f", new Object[]{Double.valueOf(otherSt / 1024.0d)});
                } else {
                    String.format("%.2f", new Object[]{Double.valueOf(otherSt)});
                }
                // The score uses raw bytes. If either value is 0 the circle shows 0 without a
                // warning, even when the cache check asked for one.
                double UseSize = (double) (wearableStorageInfo.getMemoryUsed() == null ? 0 : Long.valueOf(wearableStorageInfo.getMemoryUsed()).longValue());
                double FullSize = (double) (wearableStorageInfo.getMemoryTotal() == null ? 0 : Long.valueOf(wearableStorageInfo.getMemoryTotal()).longValue());
                if (UseSize == 0.0d || FullSize == 0.0d) {
                    setStorageValue(0, false);
                } else {
                    // Example 3,758,096,384 of 4,294,967,296 bytes gives 87; any value above 95
                    // forces the warning regardless of cache size.
                    int per = (int) ((UseSize * 100.0d) / FullSize);
                    if (per > 95) {
                        needCleanNow = true;
                    }
                    Log.d(TAG, "Need warning? " + needCleanNow);
                    setStorageValue(per, needCleanNow);
                }
                // The size passed is the cache reported before this response, so the cleared amount
                // shown is the cache that existed before the clean.
                if (mCleanState == STATE_CLEANING) {
                    updateCleanStorageUI(STATE_CLEARED, mPrevCacheSize);
                } else {
                    updateCleanStorageUI(STATE_IDLE, 0);
                }
                // When the screen came from the info tab, each handled storage response adds one
                // to the app rating count.
                if (HostManagerUtils.isOpenedFromInfoTab(getActivity())) {
                    AppRatingSettings.addCount(mContext, 1, false);
                }
            }
            // Reached for every message except a storage response without the parcelable, which
            // returns early.
            super.handleMessage(msg);
        }
    };
}
