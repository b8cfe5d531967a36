/*
 * Shows the RAM usage of a connected wearable and lets the user free RAM by cleaning the apps
 * checked in a list. onStart gets the HostManagerInterface, registers mSettingsHandler for usage
 * and cleaned responses, then initLayout binds the views and starts the ripple animation; onResume
 * and the refresh button ask for usage info. A usage response drives the percentage score, the
 * size texts and the app list adapter. The clean button sends the checked apps and moves
 * mCleanState to cleaning; the cleaned response moves it to cleared. mIsFirstScanning and
 * isCleanRequested keep the ripple looping in onRoundEnd until the matching response arrives.
 */
package com.samsung.android.gearfit2plugin.activity.setting;

import android.app.Activity;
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
import android.widget.ListView;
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
import com.samsung.android.hostmanager.aidl.WearableRamCleanedInfo;
import com.samsung.android.hostmanager.aidl.WearableRamUsageAppInfo;
import com.samsung.android.hostmanager.aidl.WearableRamUsageInfo;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.uhm.framework.ui.actionbar.ActionBarButton;
import com.samsung.android.uhm.framework.ui.base.ActionBarHelper;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class HMSmartManagerRAM extends BaseFragment implements ActionBarHelper.ActionBarListener, CircleContainer.CircleListener {
    private static final String TAG = "HMSmartManagerRAM";
    /**
     * Values for mCleanState, the progress of a clean request; they are a separate set from
     * STATE_GOOD and STATE_BAD, which share numbers with them but are passed to
     * CircleContainer.setScore.
     */
    private static final int STATE_CLEANING = 1;
    private static final int STATE_CLEARED = 2;
    private static final int STATE_IDLE = 0;
    public static final int STATE_GOOD = 1;
    public static final int STATE_BAD = 3;
    private HMSmartManagerRAMListAdapter mRAMListAdapter = null;
    private ListView mListView = null;
    private Context mContext;
    /**
     * Set when a clean request is sent and cleared by the first cleaned response; while true,
     * onRoundEnd restarts the ripple.
     */
    private boolean isCleanRequested = false;
    private Button mCleanNowBtn;
    private HostManagerInterface mHostManagerInterface;
    private TextView mRamUsedTv;
    private TextView mRamCapacityTv;
    /**
     * The layout's own text colors, captured in onCreateView so setRamValue can restore them after
     * painting the used-RAM text in the bad color.
     */
    private ColorStateList mRamUsedColors;
    private ColorStateList mRamCapacityColors;
    private TextView mRamTotalTv;
    private TextView mRamSystemAndAppsTv;
    private TextView mRamAvaiableTv;
    private TextView mRamReservedTv;
    private CircleContainer mCircleContainer;
    private TextView mRamCleanDescTv;
    /**
     * True from initLayout until the first usage response, keeping the ripple running while the
     * first scan is pending.
     */
    private boolean mIsFirstScanning;
    /**
     * Posts usage requests on the main thread, either once or repeating every DELAY milliseconds.
     */
    private CustomHandler mHandler = new CustomHandler();
    /**
     * The previous clean state; updateCleanRamUI compares the new state against it before
     * overwriting it.
     */
    private int mCleanState = STATE_IDLE;

    /**
     * Scales dp by densityDpi/160, e.g. 110 dp at 480 dpi gives 330 px; any failure reading the
     * metrics yields 0.
     */
    public static float getDpToPixel(Context context, int dp) {
        float pixel = 0;
        try {
            pixel = dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
        } catch (Exception e) {

        }
        Log.d(TAG,"pixel = " + pixel);
        return pixel;
    }

    /**
     * The same handler is registered for both listener kinds, so both replies arrive as messages
     * told apart by msg.what.
     */
    private void initHostManagerInterface() {
        Log.i(TAG, "initHostManagerInterface()");
        mHostManagerInterface = HostManagerInterface.getInstance();
        if(mHostManagerInterface != null){
            try{
                mHostManagerInterface.setRamUsageSetupListener(mSettingsHandler);
                mHostManagerInterface.setRamCleanedListener(mSettingsHandler);
            }catch (NullPointerException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Nothing is returned here; the reply is processed by the handler registered in
     * initHostManagerInterface.
     */
    private void requestRamUseageInfo() {
        Log.i(TAG, "requestRamUseageInfo");
        if (mHostManagerInterface != null) {
            try{
                mHostManagerInterface.getWearableRamUsageInfo();
            }catch (NullPointerException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Zero prints without decimals ("0"), any other value with one decimal, e.g. 2.46 gives "2.5".
     */
    private String getSizeFormatString(double dsize){
        String resizeStr;
        if(dsize == 0.0){
            resizeStr = String.format("%.0f", dsize);
        }else{
            resizeStr = String.format("%.1f", dsize);
        }
        return resizeStr;
    }

    /**
     * Each size is shown in the largest unit whose whole part is nonzero, treating the inputs as
     * KB (1024*1024 of them make one GB). Example used = 1572864: 1572864/1048576 = 1, so "1.5"
     * and the GB unit; used = 524288 gives 0 GB and 512 MB, so "512.0" MB; used = 500 gives
     * "500.0" KB.
     */
    private void updateRamState(int totalRam, int usedRam, int remainRam, int reserved) {
        Log.i(TAG, "updateRamState() total = " + totalRam + " used = " + usedRam + " remain = " + remainRam + " reserved = " + reserved);
        String ramSize ="";
        String ramUnit = "";
        int ramSizeIntType = usedRam / (1024*1024);
        if(ramSizeIntType > 0) {
            ramSize = String.format("%.1f", (float)usedRam / (1024.0f*1024.0f));
            ramUnit = mContext.getResources().getString(R.string.common_body_gb);
        }else{
            // In this branch the value is below 1024*1024, so the remainder is the value itself
            // and this tests whether it reaches a whole MB.
            if(usedRam % (1024*1024) / 1024 > 0){
                ramSize = String.format("%.1f", (usedRam % (1024.0f*1024.0f)) / 1024.0f );
                ramUnit = mContext.getResources().getString(R.string.common_body_mb);
            }else{
                ramSize = String.format("%.1f", (usedRam % (1024.0f*1024.0f)) % 1024.0f );
                ramUnit = mContext.getResources().getString(R.string.common_body_kb);
            }
        }

        mRamUsedTv.setText(ramSize);
        mRamCapacityTv.setText(ramUnit);

        ramSize ="";
        ramUnit = "";
        // The total uses "%.0f", so 786432 KB becomes "768" with the MB unit.
        ramSizeIntType = totalRam / (1024*1024);
        if(ramSizeIntType > 0) {
            ramSize = String.format("%.0f", (float)totalRam/(1024.0f*1024.0f));
            ramUnit = mContext.getResources().getString(R.string.common_body_gb);
        }else{
            if(totalRam % (1024*1024) / 1024 > 0){
                ramSize = String.format("%.0f", (totalRam % (1024.0f*1024.0f)) / 1024.0f );
                ramUnit = mContext.getResources().getString(R.string.common_body_mb);
            }else{
                ramSize = String.format("%.0f", (totalRam % (1024.0f*1024.0f)) % 1024.0f );
                ramUnit = mContext.getResources().getString(R.string.common_body_kb);
            }
        }

        // The total is shown as a slash, the number and the unit with no space, e.g. "/768"
        // followed by the MB string.
        ramSize = "/" + ramSize;
        ramSize += ramUnit;
        mRamTotalTv.setText(ramSize);

        // Used RAM is formatted again, this time through getSizeFormatString and the info_size
        // strings, and wrapped in the system-and-apps label.
        String str = "";
        ramSizeIntType = usedRam / (1024*1024);
        if(ramSizeIntType > 0){
            str = getSizeFormatString(usedRam / (1024.0f*1024.0f));
            str = mContext.getResources().getString(R.string.info_size_GB, str);
        }else{
            if(usedRam % (1024*1024) / 1024 > 0){
                str = getSizeFormatString((usedRam % (1024.0f*1024.0f)) / 1024.0f);
                str = mContext.getResources().getString(R.string.info_size_MB, str);
            }else{
                str = getSizeFormatString((usedRam % (1024.0f*1024.0f)) % 1024.0f);
                str = mContext.getResources().getString(R.string.info_size_KB, str);
            }
        }
        str = mContext.getResources().getString(R.string.system_and_apps, str);
        mRamSystemAndAppsTv.setText(str);

        // ramUnit is reused from above and reassigned in every branch, so the unit passed to
        // available_space always matches the remaining size.
        str = "";
        ramSizeIntType = remainRam / (1024*1024);
        if(ramSizeIntType > 0){
            str = getSizeFormatString(remainRam / (1024.0f*1024.0f));
            ramUnit = mContext.getResources().getString(R.string.common_body_gb);
        }else{
            if(remainRam % (1024*1024) / 1024 > 0){
                str = getSizeFormatString((remainRam % (1024.0f*1024.0f)) / 1024.0f );
                ramUnit = mContext.getResources().getString(R.string.common_body_mb);
            }else{
                str = getSizeFormatString((remainRam % (1024.0f*1024.0f)) % 1024.0f );
                ramUnit = mContext.getResources().getString(R.string.common_body_kb);
            }
        }
        mRamAvaiableTv.setText(mContext.getResources().getString(R.string.available_space, str, ramUnit));

        // Reserved RAM follows the same unit choice as the remaining size.
        str = "";
        ramSizeIntType = reserved / (1024*1024);
        if(ramSizeIntType > 0){
            str = getSizeFormatString(reserved / (1024.0f*1024.0f));
            ramUnit = mContext.getResources().getString(R.string.common_body_gb);
        }else{
            if(reserved % (1024*1024) / 1024 > 0){
                str = getSizeFormatString((reserved % (1024.0f*1024.0f)) / 1024.0f );
                ramUnit = mContext.getResources().getString(R.string.common_body_mb);
            }else{
                str = getSizeFormatString((reserved % (1024.0f*1024.0f)) % 1024.0f );
                ramUnit = mContext.getResources().getString(R.string.common_body_kb);
            }
        }
        mRamReservedTv.setText(mContext.getResources().getString(R.string.reserved_ram_size, str, ramUnit));
    }

    /**
     * Runs the cleaning state machine. Cases compare against the previous state in mCleanState,
     * which is overwritten only at the end, so the new state is stored even when a case did
     * nothing.
     */
    private void updateCleanRamUI(int state, int kbytes) {
        Log.i(TAG, "updateCleanRamUI() mCleanState = " + mCleanState + " state = " + state + " kbytes = " + kbytes);
        switch (state) {
            case STATE_IDLE:
                mRamCleanDescTv.setText(R.string.clean_more_ram_space);
                // The button is enabled in idle state only when the adapter exists and at least
                // one app is checked; before the first list arrives it stays disabled.
                if ((mRAMListAdapter != null) && (mRAMListAdapter.getCount() > 0)
                        && (mRAMListAdapter.getCheckedAppNumber() > 0)) {
                    setButtonEnabled(true);
                } else {
                    setButtonEnabled(false);
                }
                enableListView(true);
                break;
            case STATE_CLEANING:
                // A repeated CLEANING changes nothing.
                if (mCleanState != STATE_CLEANING) {
                    setButtonEnabled(false);
                    enableListView(false);
                    mRamCleanDescTv.setText(R.string.cleaning_ram_space);
                }
                break;
            case STATE_CLEARED:
                // A cleared result updates the UI only when it follows a cleaning state; from any
                // other state the switch leaves the UI as it is, but mCleanState still becomes
                // cleared.
                if (mCleanState == STATE_CLEANING) {
                    double dsize = 0.0f;
                    String sizeStr = null;
                    String sizeUnit = null;
                    if (kbytes > 0) {
                        int resize = 0;
                        // kbytes is scaled like the RAM sizes. Example kbytes = 2048: 2048/1048576
                        // ≈ 0.002, so resize is 0; 2048 % 1048576 / 1024 = 2.0, giving "2.0" in
                        // MB. kbytes = 300 gives 0 MB and falls through to "300.0" in KB.
                        dsize = ( (kbytes*1.0) / (1024.0*1024.0));
                        resize = (int)dsize;
                        Log.i(TAG, "updateCleanRamUI() resize[1] =" + resize);
                        if(resize > 0){
                            sizeStr = String.format("%.1f", dsize);
                            Log.i(TAG, "updateCleanRamUI() sizeStr[1] =" + sizeStr);
                            sizeUnit = mContext.getResources().getString(R.string.common_body_gb);
                        }else {
                            dsize = ((kbytes*1.0) % (1024.0*1024.0) / (1024.0));
                            resize = (int)dsize;
                            Log.i(TAG, "updateCleanRamUI() resize[2] =" + resize);
                            if (resize > 0) {
                                sizeStr = String.format("%.1f", dsize);
                                Log.i(TAG, "updateCleanRamUI() sizeStr[2] =" + sizeStr);
                                sizeUnit = mContext.getResources().getString(R.string.common_body_mb);
                            } else {
                                dsize = ((kbytes*1.0) % (1024.0*1024.0) % (1024.0));
                                sizeStr = String.format("%.1f", dsize);
                                Log.i(TAG, "updateCleanRamUI() sizeStr[3] =" + sizeStr);
                                sizeUnit = mContext.getResources().getString(R.string.common_body_kb);
                            }
                        }
                        mRamCleanDescTv.setText(mContext.getResources().getString(R.string.cleared_ram_space, sizeStr, sizeUnit));
                        // After a successful clean, both the button and the list stay disabled
                        // until another state change re-enables them.
                        setButtonEnabled(false);
                        enableListView(false);
                    }else{
                        setButtonEnabled(true);
                        enableListView(true);
                        mRamCleanDescTv.setText(R.string.clean_more_ram_space);
                    }
                }
                break;
        }
        mCleanState = state;
    }

    /**
     * Looks up semSetGoToTopEnabled by reflection on ListView, so a platform that lacks the method
     * just logs the exception and continues.
     */
    public void twSetGoToTopEnabled(boolean aEnabled, ListView listView) {
        Log.d(TAG, "twSetGoToTopEnabled() = " + aEnabled);
        try {
            Class listView2purplecls = Class.forName("android.widget.ListView");
            Method setScrollTipEnabledMethod = listView2purplecls.getMethod("semSetGoToTopEnabled", boolean.class);
            setScrollTipEnabledMethod.invoke(listView, aEnabled);
            Log.d(TAG, "twSetGoToTopEnabled() = " + aEnabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from every onStart, so the views, the circle listener and the click listener are
     * bound again each time the fragment starts.
     */
    private void initLayout(Activity activity) {
        Log.i(TAG, "initLayout()");
        mCircleContainer = (CircleContainer)activity.findViewById(R.id.circle_container_ram);
        // Circle diameter of 110 dp with half of that as the second argument.
        mCircleContainer.setCircle((int)getDpToPixel(mContext,110), (int)getDpToPixel(mContext, 110) / 2);
        // Set before the listener and ripple start, so onRoundEnd keeps repeating the ripple until
        // the first usage response clears it.
        mIsFirstScanning = true;
        mCircleContainer.setCircleListener(this);;
        mCircleContainer.doRippleAnimation(1, true, true);

        mListView = (ListView) activity.findViewById(R.id.ram_listview);
        if (HostManagerUtils.isSamsungDevice()) {
            twSetGoToTopEnabled(true, mListView);
        }

        mRamUsedTv = (TextView) activity.findViewById(R.id.ram_used_tv);
        mRamCapacityTv = (TextView) activity.findViewById(R.id.ram_capacity_tv);
        mRamTotalTv = (TextView) activity.findViewById(R.id.ram_total_tv);
        mRamSystemAndAppsTv = (TextView) activity.findViewById(R.id.ram_system_and_apps_tv);
        mRamAvaiableTv = (TextView) activity.findViewById(R.id.ram_available_tv);
        mRamReservedTv = (TextView) activity.findViewById(R.id.ram_reserved_tv);

        mCleanNowBtn = (Button) activity.findViewById(R.id.clean_now_button);
        mRamCleanDescTv = (TextView) activity.findViewById(R.id.ram_clean_desc);

        // Puts the clean controls into idle; with no adapter yet this leaves the button disabled.
        updateCleanRamUI(STATE_IDLE, 0);

        mCleanNowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "clean now button onClick");

                // Cancels any queued usage request from mHandler before the clean request goes
                // out.
                mHandler.removeMessage();
                LoggerUtil.insertLog(mContext, "GR01");

                if (mHostManagerInterface == null) {
                    initHostManagerInterface();
                }
                if (mHostManagerInterface != null) {
                    try {
                        // If no usage response has built the adapter yet, this throws a
                        // NullPointerException that the catch below absorbs, so nothing is sent.
                        List<String> targetStr = mRAMListAdapter.getCheckedAppList(true);
                        Log.i(TAG, "clean now - target Str = " + targetStr);
                        if (targetStr != null) {
                            mCircleContainer.doRippleAnimation(1, true, true);
                            mHostManagerInterface.sendWearableRamCleanNow(targetStr);
                            // Set after the send so the ripple keeps looping until the cleaned
                            // response arrives.
                            isCleanRequested = true;
                            updateCleanRamUI(STATE_CLEANING, 0);
                        } else {
                            Log.e(TAG, "no app list to clear ram");
                        }
                    }catch (NullPointerException e){
                        e.printStackTrace();
                    }
                }
                // Runs whether or not a clean request was sent.
                sendMsgToCloseFMD();
            }
        });
    }

    /**
     * The Handler is created on the calling thread; after 1500 ms it broadcasts the action through
     * mContext, even if the fragment has gone by then.
     */
    private void sendMsgToCloseFMD() {
        Log.d(TAG, "sendMsgToCloseFMD");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "sendMsgToCloseFMD run method");
                BroadcastHelper.sendBroadcast(mContext,new Intent("com.samsung.cleanram.founddeviceFMD"));
            }
        }, 1500);
    }

    /**
     * A null list is ignored without touching mCleanState. Otherwise the clean state is reset to
     * idle, so a cleaned response arriving after a usage response takes the idle branch in
     * mSettingsHandler.
     */
    private void setListView(Context context, ArrayList<WearableRamUsageAppInfo> mainData) {
        if (mainData == null) {
            Log.d(TAG, "list object is a null in setListView()");
            return;
        }
        mCleanState = STATE_IDLE;
        Log.i(TAG, "setListView() - " + mainData.toString());
        if (mRAMListAdapter == null) {
            Log.i(TAG, "setListView() [1] list size = " + mainData.size());
            // An empty first list creates no adapter, so the next non-null list goes through this
            // first-time branch again.
            if (mainData.size() > 0) {
                /* apply apk default state */
                ArrayList<WearableRamUsageAppInfo> list = mainData;
                // On first display every app starts checked, so the clean button can be enabled
                // immediately.
                for (int ii = 0; ii < list.size(); ii++) {
                    list.get(ii).setChecked(true);
                }
                mRAMListAdapter = new HMSmartManagerRAMListAdapter(context,
                        R.layout.item_ramapplist, list,
                        new HMSmartManagerRAMListAdapter.onListViewCheckedNumberChangedListener() {
                            @Override
                            public void onNumberChanged(int count) {
                                Log.i(TAG, "onNumberChanged = " + count);
                                if (count == 0) {
                                    setButtonEnabled( false);
                                } else {
                                    setButtonEnabled( true);
                                }
                            }
                        });

                if (mListView != null) {
                        mListView.setAdapter(mRAMListAdapter);
                        mListView.setItemsCanFocus(true);
                        enableListView(true);
                }
            }
        } else {
            Log.i(TAG, "setListView() [2]");
            mRAMListAdapter.updateList(mainData);
            mRAMListAdapter.notifyDataSetChanged();
            enableListView(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView()");
        View view = inflater.inflate(R.layout.activity_gear_ram_smartmanager, container, false);
        // Read from the freshly inflated view, before setRamValue can recolor them.
        mRamUsedColors = ((TextView) view.findViewById(R.id.ram_used_tv)).getTextColors();
        mRamCapacityColors = ((TextView) view.findViewById(R.id.ram_capacity_tv)).getTextColors();

        mContext = getActivity();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        // Receivers must hold the unified host manager permission for their broadcasts to be
        // delivered here; onDestroy unregisters the receiver.
        mContext.registerReceiver(mReceiver, intentFilter, GlobalConst.ACCESS_UNIFIED_HOST_MANAGER_PERM, null);

        return view;
    }

    @Override
    public void onStart() {
        Log.i(TAG, "onStart()");
        super.onStart();
        if (mHostManagerInterface == null) {
            initHostManagerInterface();
        }
        // Needs getActivity() to have the layout inflated by onCreateView, which precedes onStart.
        initLayout(getActivity());
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume()");
        // Sets the title width 200 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mActionBarHelper != null) {
                    mActionBarHelper.setActionBarTitleWidth(mActionBarHelper.getActionBarWidth());
                }
            }
        }, 200);
        // One immediate usage request without repetition.
        mHandler.sendMessage(false);
        mCircleContainer.doRippleAnimation(1, true, true);

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Tears down in order: receiver, host listeners, the handler reference, the adapter and
     * pending requests.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");

        try {
            if(mContext != null){
                mContext.unregisterReceiver(mReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mHostManagerInterface != null) {
            try {
                mHostManagerInterface.setRamUsageSetupListener(null);
                mHostManagerInterface.setRamCleanedListener(null);
            }catch (NullPointerException e){
                e.printStackTrace();
            }
            mHostManagerInterface = null;
        }

        // Cleared after the listeners are detached; an initHostManagerInterface call after this
        // would register null.
        mSettingsHandler = null;

        if(mRAMListAdapter != null){
            mRAMListAdapter.destroyAdapter();
        }

        if(mHandler != null){
            mHandler.removeMessage();
        }
        mIsFirstScanning = false;
        super.onDestroy();
    }

    /**
     * Rebuilds the action bar with one refresh button that restarts the ripple and asks for fresh
     * usage info.
     */
    @Override
    protected void customizeActionBar() {
        Log.i(TAG, "customizeActionBar ()");
        mActionBarHelper.removeAllActionBarButtons();
        mActionBarHelper.setActionBarListener(this);
        mActionBarHelper.setActionBarTitle(R.string.ram_text);
        final View.OnClickListener actionBarButtonListener;

        actionBarButtonListener = new View.OnClickListener() {
            public void onClick(View v) {
                Log.i(TAG, "actionBarButtonListener - onClick()");
                if (mHostManagerInterface == null) {
                    Log.e(TAG, "customizeActionBar() mHostManagerInterface is Null");
                } else {
                    mCircleContainer.doRippleAnimation(1, true, true);
                    // A shown cleared result is reset to idle so the refreshed data replaces the
                    // cleared message.
                    if (mCleanState == STATE_CLEARED) {
                        updateCleanRamUI(STATE_IDLE, 0);
                    }
                    requestRamUseageInfo();
                    LoggerUtil.insertLog(mContext, "GR02");
                }
            };
        };
        ActionBarButton actionButton = new ActionBarButton(0, R.string.menu_actionbar_refresh, 0, actionBarButtonListener);
        actionButton.capital = true;
        mActionBarHelper.addActionButton(actionButton);
    }

    /**
     * Called when a ripple round ends; it restarts the ripple while the first scan or a clean
     * request is still waiting for its response, and lets it stop otherwise.
     */
    @Override
    public void onRoundEnd() {
        Log.d(TAG, "mIsFirstScanning " + mIsFirstScanning + " isCleanRequested " + isCleanRequested);

        if (mIsFirstScanning == true) {
            mCircleContainer.doRippleAnimation(1, true, true);
        } else if (isCleanRequested == true) {
            mCircleContainer.doRippleAnimation(1, true, true);
        } else {
            Log.d(TAG, "OnRound else");
        }
    }

    @Override
    public void closeScreen() {
        Log.d(TAG, "closeScreen");
        // When opened from the info tab, the about-device screen is started before this activity
        // finishes.
        if(HostManagerUtils.isOpenedFromInfoTab(getActivity())){
            Navigator.startSecondLvlFragment(getContext(),HMAboutDeviceActivity.class);
        }

        getActivity().finish();
    }

    /**
     * value is a percentage. Above 95 the used-RAM text and the button switch to the warning look
     * and the score is set as bad; e.g. 96 is bad and 95 is good, which restores the captured
     * colors.
     */
    private void setRamValue(int value){
        Log.i(TAG, "setRamValue = " + value);
        if(value > 95) {//bad
            mRamUsedTv.setTextColor(ContextCompat.getColor(mContext, R.color.score_state_bad_color));
            mRamCapacityTv.setTextColor(ContextCompat.getColor(mContext, R.color.score_state_bad_color));
            mCleanNowBtn.setBackgroundResource(R.drawable.button_clean_now_selector_warning);
            mCircleContainer.setScore(value, STATE_BAD, true, 1000);
        }else{
            mRamUsedTv.setTextColor(mRamUsedColors);
            mRamCapacityTv.setTextColor(mRamCapacityColors);
            mCleanNowBtn.setBackgroundResource(R.drawable.button_clean_now_selector);
            mCircleContainer.setScore(value, STATE_GOOD, true, 1000);
        }
    }

    /**
     * A disabled button is also dimmed to 40 percent opacity.
     */
    private void setButtonEnabled(boolean enable) {
        mCleanNowBtn.setEnabled(enable);
        if(enable){
            mCleanNowBtn.setAlpha(1.0f);
        }else{
            mCleanNowBtn.setAlpha(0.4f);
        }
    }

    /**
     * Returns true when the child view at the last visible position has its bottom below the
     * list's height, false when the list or that child is missing.
     */
    private boolean willListScroll() {
        if (mListView != null) {
            int currentLastVisibleItem = mListView.getLastVisiblePosition();
            Log.i(TAG, "willListScroll = " + currentLastVisibleItem);
            if (((mListView.getChildAt(currentLastVisibleItem)) != null &&
                    (mListView.getChildAt(currentLastVisibleItem).getBottom() > mListView.getHeight()))) {
                return true;
            } else {
                return false;
            }
        } else {
            Log.i(TAG, "willListScroll mListView null");
            return false;
        }
    }


    /**
     * Only the row views currently attached to the list are changed. mListView must already be
     * bound by initLayout.
     */
    private void enableListView(boolean enabled){
        ListView l = mListView;
        int child = l.getChildCount();
        Log.d(TAG, "childcount:"+child+" enable:"+enabled);
        for(int i = 0; i < child; i++){
            View v = l.getChildAt(i);
            v.setEnabled(enabled);
        }
    }

    /**
     * Created without a Looper, so it runs on the thread that constructed the fragment. Messages
     * are processed only while the fragment is resumed; others are dropped, though the base
     * handleMessage still runs.
     */
    private Handler mSettingsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "mSettingsHandler - " + isResumed());

            if (isResumed()) {
                switch (msg.what) {
                    case GlobalConst.JSON_MESSAGE_SETTING_GEAR_RAM_USAGE_RESPONSE: // RAM usage info
                        Bundle data = new Bundle();
                        data = msg.getData();

                        WearableRamUsageInfo mainData = (WearableRamUsageInfo) data.getParcelable("WearableRamUsageInfo");
                        if (mainData == null) {
                            return;
                        }
                        Log.i(TAG, "Total Ram Size " + mainData.getRamTotal());
                        Log.i(TAG, "Used Ram Size " + mainData.getRamUsed());
                        Log.i(TAG, "Remain Ram Size " + mainData.getRamRemain());
                        Log.i(TAG, "Reserved Ram Size " + mainData.getRamReserved());

                        if (mIsFirstScanning == true) {
                            mIsFirstScanning = false;
                        }
                        try{
                            // Percentage of used over total, e.g. 300000 used of 750000 gives 40;
                            // a zero total throws ArithmeticException, which is caught, leaving
                            // the score and colors unchanged.
                            int value = mainData.getRamUsed() * 100 / mainData.getRamTotal();
                            setRamValue(value);
                        }catch (Exception e){
                            Log.e(TAG, "Exception e = " + e);
                        }

                        updateRamState(mainData.getRamTotal(), mainData.getRamUsed(), mainData.getRamRemain(), mainData.getRamReserved());

                        // setListView also resets mCleanState to idle when the app list is
                        // non-null.
                        setListView(getActivity().getApplicationContext(), mainData.getAppInfo());

                        if(HostManagerUtils.isOpenedFromInfoTab(getActivity())){
                            AppRatingSettings.addCount(mContext,1,false);
                        }

                        // After setListView this is idle unless the app list was null, so the idle
                        // controls are refreshed with the new list.
                        if (mCleanState == STATE_IDLE) {
                            updateCleanRamUI(STATE_IDLE, 0);
                        }
                        break;

                    case GlobalConst.JSON_MESSAGE_SETTING_GEAR_RAM_CLEANED_RESPONSE: // RAM cleaned info
                        // The first cleaned response ends the ripple loop started by the clean
                        // button.
                        if (isCleanRequested) {
                            Log.i(TAG, "it is first response after clean now was sent.it has app info to be requested");
                            isCleanRequested = false;
                        }
                        data = new Bundle();
                        data = msg.getData();

                        WearableRamCleanedInfo cleanedInfo = (WearableRamCleanedInfo) data.getParcelable("WearableRamCleanedInfo");
                        if (cleanedInfo == null) {
                            return;
                        } else {
                            int resize = cleanedInfo.getRamCleanedSize();
                            Log.i(TAG, "Cleaned Ram Size " + resize);
                            // The cleared amount is shown only while a clean is in progress; a
                            // late or unsolicited response returns to idle.
                            if (mCleanState == STATE_CLEANING) {
                                updateCleanRamUI(STATE_CLEARED, resize);
                            } else {
                                updateCleanRamUI(STATE_IDLE, 0);
                            }
                        }
                        break;
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * A configuration change finishes the whole activity rather than rebuilding this fragment.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                if (intent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
                    Log.e(TAG, "mReceiver - message : " + Intent.ACTION_CONFIGURATION_CHANGED);
                    getActivity().finish();
                }
            }
        }
    };

    /**
     * Schedules usage requests using message id 0 and a 1000 ms delay.
     */
    private class CustomHandler extends Handler{
        final int MSG_ID = 0;
        final int DELAY = 1000; // 1 second
        boolean repeatable = false;

        @Override
        public void handleMessage(Message msg){
            requestRamUseageInfo();
            // When repeatable, each handled message queues the next, so requests continue every
            // second until removeMessage is called.
            if(repeatable) {
                sendEmptyMessageDelayed(MSG_ID, DELAY);
            }
        }

        /**
         * Both send methods overwrite repeatable, so the latest call decides whether the whole
         * chain repeats.
         */
        public void sendMessageDelay(boolean repeat) {
            repeatable = repeat;
            sendEmptyMessageDelayed(MSG_ID, DELAY);
        }

        public void sendMessage(boolean repeat){
            repeatable = repeat;
            sendEmptyMessage(MSG_ID);
        }

        public void removeMessage(){
            removeMessages(MSG_ID);
        }
    }
}
