/*
 * Builds one gear card that shows the watch's battery level, charging state and power-saving
 * state. It returns an empty set instead when the "smc_created" preference is true or the wearable
 * reports the battery card-info feature. onCreateView creates a BatteryStatusPresenter, wires the
 * views and starts the presenter. refreshBatteryStatus shows a loading spinner and asks the
 * presenter for status. setBatteryIconImage then draws the result and re-enables clicks.
 * Connection callbacks and tab-1 select/connect events all trigger a refresh. onDestroy releases
 * the presenter and the tab subscriptions.
 */
package com.samsung.android.gearfit2plugin.cards;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.BatteryStatus;
import com.samsung.android.gearfit2plugin.activity.BatteryStatusPresenter;
import com.samsung.android.gearfit2plugin.activity.HMTabsSubscriber;
import com.samsung.android.gearfit2plugin.activity.ITabs;
import com.samsung.android.gearfit2plugin.activity.Navigator;
import com.samsung.android.gearfit2plugin.activity.setting.HMAboutDeviceActivity;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearfit2plugin.commonui.UIUtils;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.gearfit2plugin.util.LoggerUtil;
import com.samsung.android.gearfit2plugin.util.SALogUtil;
import com.samsung.gear_cards_sdk.model.GearCard;
import com.samsung.gear_cards_sdk.model.GearCardCollection;

import java.text.NumberFormat;
import java.util.HashSet;
import java.util.Set;

/**
 * Acts as the presenter's view callbacks and as the click listener for the card's clickable area.
 */
public class BatteryCard extends GearCardCollection implements BatteryStatus.View, View.OnClickListener {

    private static final String TAG = BatteryCard.class.getSimpleName();
    private static final String CARD_NAME = "Battery Card";

    private Context mContext;
    /**
     * Assigned only through setPresenter, so it stays null until the presenter hands itself back.
     */
    private BatteryStatus.Presenter mBatteryPresenter;
    /**
     * Device id read once in onCreateView and reused by onClick.
     */
    private String mBTAddress;
    /**
     * Re-read from the presenter on every battery update and decides whether the power-saving
     * drawing replaces the normal one.
     */
    private boolean mUPSMode = false;
    private TextView batteryTextview;
    private TextView batteryTextview_sub;
    private TextView batteryHeading;
    private ImageView batteryFillImage;
    private ImageView batteryChargingImage;
    private ImageView batteryImage;
    private ImageView batteryLowImage;
    private ImageView batteryFillImagetop;
    private RelativeLayout batteryImageLayout;
    private LinearLayout batteryLoadingLayout;
    private TextView batteryDescription;
    private RelativeLayout headingLayout;
    private RelativeLayout disconnectArea;
    private LinearLayout batteryPercentageLayout;
    private ProgressBar mProgressBar;
    private View batteryView;
    private FrameLayout clickableLayout;
    private int level = -1;
    private int isCharging = -1;


    @Override
    public Set<GearCard> onCreateView(Context context) {
        Log.d(TAG, "onCreateView()");

        mContext = context;
        mBTAddress = HostManagerUtils.getCurrentDeviceID(mContext);
        // When "smc_created" is true, no presenter, subscription or view is created, so onDestroy
        // must cope with null presenter and view.
        SharedPreferences cardPreference = mContext.getSharedPreferences("smart_manager_card_pref", Context.MODE_PRIVATE);
        final boolean smcCreated = cardPreference.getBoolean("smc_created",false);
        if (smcCreated) {
            com.samsung.android.hostmanager.log.Log.d(TAG, "smcCreated is true");
            return new HashSet<>();
        }

        // Support for this feature means the card is skipped, not shown.
        if (Utilities.isSupportFeatureWearable(mBTAddress, GlobalConst.DEVICE_FEATURE_BATTERY_CARDINFO)) {
            com.samsung.android.hostmanager.log.Log.d(TAG, "not going to make Battery Card");
            return new HashSet<>();
        }

        com.samsung.android.hostmanager.log.Log.d(TAG, "going to make Battery Card");

        // The new presenter is not stored here, so the start() call below relies on its
        // constructor calling setPresenter with itself.
        new BatteryStatusPresenter(this, mContext);

        HMTabsSubscriber.getInstance().subscribe(mSelectedTabListener);
        HMTabsSubscriber.getInstance().subscribe(mConnectedTabListener);

        // Inflated without a parent; the view is handed to the GearCard below rather than attached
        // here.
        this.batteryView = LayoutInflater.from(context).inflate(R.layout.volt_battery_card, null);
        // Must run before anything below, because it fills every view field used afterwards,
        // including batteryDescription.
        init();
        // Fills the time-description template with four fixed strings once; later battery updates
        // never change this text.
        String oldBatteryCardDescription = String.format(mContext.getResources().getString(R.string.old_gear_battery_card_time_desc),
                mContext.getResources().getString(R.string.about_gear_bettery1),
                mContext.getResources().getString(R.string.about_gear_bettery2),
                mContext.getResources().getString(R.string.about_gear_bettery3),
                mContext.getResources().getString(R.string.about_gear_bettery4));
        Log.d(TAG, "inside setOldBatteryRemainTime() descString " + oldBatteryCardDescription);
        batteryDescription.setText(oldBatteryCardDescription);
        // Kept hidden until the first setBatteryIconImage call makes it visible.
        batteryImageLayout.setVisibility(View.GONE);

        // Started only after the views are wired, because presenter callbacks write straight to
        // them.
        mBatteryPresenter.start();

        GearCard batteryCard = new GearCard(CARD_NAME, 10);
        batteryCard.cardView = batteryView;

        // Anonymous HashSet subclass holding just this one card.
        return new HashSet<GearCard>() {
            {
                add(batteryCard);
            }
        };
    }

    private void init() {
        Log.d(TAG, " inside init()");

        batteryPercentageLayout = (LinearLayout) batteryView.findViewById(R.id.ll_battery_percentage_layout);
        batteryLoadingLayout = (LinearLayout) batteryView.findViewById(R.id.ll_battery_loading_layout);
        batteryTextview = (TextView) batteryView.findViewById(R.id.tv_battery);
        batteryTextview_sub = (TextView) batteryView.findViewById(R.id.tv_sub_battery);
        batteryHeading = (TextView) batteryView.findViewById(R.id.tv_battery_heading);
        batteryFillImagetop = (ImageView) batteryView.findViewById(R.id.bg2);
        batteryFillImage = (ImageView) batteryView.findViewById(R.id.bg1);
        batteryChargingImage = (ImageView) batteryView.findViewById(R.id.bolt);
        batteryImage = (ImageView) batteryView.findViewById(R.id.name);
        batteryImageLayout = (RelativeLayout) batteryView.findViewById(R.id.rl_battery_image_layout);
        batteryDescription = (TextView) batteryView.findViewById(R.id.tv_time_remaining);
        headingLayout = (RelativeLayout) batteryView.findViewById(R.id.rl_top_heading_layout);
        batteryLowImage = (ImageView) batteryView.findViewById(R.id.low_battery_image);
        mProgressBar = (ProgressBar) batteryView.findViewById(R.id.battery_status_loading);
        clickableLayout = (FrameLayout) batteryView.findViewById(R.id.clickable_area);
        // bringToFront keeps the clickable area above its siblings so taps on the card reach
        // onClick.
        clickableLayout.setOnClickListener(this);
        clickableLayout.bringToFront();
        disconnectArea = (RelativeLayout) batteryView.findViewById(R.id.disconnect_area);

        // Tints the loading spinner with the same color used for the remaining-time text.
        UIUtils.setColorFilter(mContext.getResources().getColor(R.color.battery_card_time_remaing), mProgressBar.getIndeterminateDrawable());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy()");

        // Null when onCreateView returned early.
        if (mBatteryPresenter != null) {
            mBatteryPresenter.onDestroy();
        }

        // A null batteryView means init never ran and clickableLayout was never looked up, so this
        // check avoids a NullPointerException.
        if (batteryView != null) {
            clickableLayout.setEnabled(false);
        }

        // Runs even when onCreateView returned before subscribing.
        HMTabsSubscriber.getInstance().unsubscribe(mSelectedTabListener);
        HMTabsSubscriber.getInstance().unsubscribe(mConnectedTabListener);
    }

    @Override
    public void setPresenter(BatteryStatus.Presenter presenter) {
        Log.d(TAG, "inside setPresenter() +" + presenter);
        mBatteryPresenter = presenter;
    }

    @Override
    public void deviceConnected() {
        Log.d(TAG, "deviceConnected");
        //show connected UI
        changeUI(true);
        // Refreshing right after changeUI disables clicks again until a fresh level arrives.
        refreshBatteryStatus();

    }

    @Override
    public void deviceDisconnected() {
        Log.d(TAG, "deviceDisconnected");
        //show disconnected UI
        if (batteryView != null) {
            clickableLayout.setEnabled(false);
            changeUI(false);
        }
    }

    /**
     * Connected shows the clickable area and full-strength heading; disconnected shows the
     * disconnect area and dims the heading to 40% alpha.
     */
    private void changeUI(boolean isConnected) {
        Log.d(TAG, " inside Change UI isCOnnected: " + isConnected);

        if (isConnected) {
            clickableLayout.setVisibility(View.VISIBLE);
            disconnectArea.setVisibility(View.GONE);
            headingLayout.setAlpha(1.0f);
        } else {
            clickableLayout.setVisibility(View.GONE);
            disconnectArea.setVisibility(View.VISIBLE);
            headingLayout.setAlpha(0.4f);

        }
        batteryHeading.setEnabled(isConnected);
    }


    @Override
    public void setBatteryIconImage(int batteryLevel, int isBatteryCharging) {
        // Only connect type 1, which the log text calls BT, is drawn; other types leave the
        // current view untouched.
        if (mBatteryPresenter == null || mBatteryPresenter.getConnectType() != 1) {
            Log.d(TAG, "inside setBatteryIconImage connect type is not BT or Presenter is NULL!!! ");
            return;
        }

        Log.d(TAG, "inside setBatteryIconImage");
        this.level = batteryLevel;
        this.isCharging = isBatteryCharging;

        // Re-enables taps that refreshBatteryStatus disabled, so the card is only clickable once a
        // level has been shown.
        clickableLayout.setEnabled(true);


        try {
            // Formats with the device locale so digits match the UI language.
            String batteryLevelStr = NumberFormat.getNumberInstance(mContext.getResources().getConfiguration().locale).format(batteryLevel);
            batteryTextview.setText(batteryLevelStr);

            batteryImageLayout.setVisibility(View.VISIBLE);
            headingLayout.setAlpha(1.0f);

            batteryLoadingLayout.setVisibility(View.GONE);
            batteryPercentageLayout.setVisibility(View.VISIBLE);

            batteryTextview.setVisibility(View.VISIBLE);
            batteryTextview_sub.setVisibility(View.VISIBLE);

            final float scale = mContext.getResources().getDisplayMetrics().density;

            // The fill height is a third of the level in dp, truncated before scaling. For
            // example, level 60 gives 60*0.33=19.8, which becomes 19 dp and then 38 px at density
            // 2.0.
            int pixels
                    = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    (int) (batteryLevel * 0.33),
                    mContext.getResources().getDisplayMetrics());
            Log.d(TAG, "height" + pixels + "scale" + scale + " isCharging " + isBatteryCharging);

            ViewGroup.LayoutParams params = batteryFillImage.getLayoutParams();
            params.height = pixels;
            batteryFillImage.setLayoutParams(params);
            batteryFillImage.setVisibility(View.VISIBLE);

            // Any nonzero value counts as charging.
            if (isBatteryCharging != 0) {
                batteryChargingImage.setVisibility(View.VISIBLE);
            } else {
                batteryChargingImage.setVisibility(View.INVISIBLE);
            }

            mUPSMode = mBatteryPresenter.getUPSMode();
            Log.d(TAG, " mUPSMode value: " + mUPSMode);

            // A level of 15 or lower while not charging shows the low-battery image and hides the
            // fill. For example, 15 counts as low and 16 counts as normal. Charging at any level
            // counts as normal.
            if (batteryLevel > 15 || isBatteryCharging != 0) {
                batteryLowImage.setVisibility(View.INVISIBLE);
                batteryFillImage.setVisibility(View.VISIBLE);
                batteryFillImagetop.setVisibility(View.VISIBLE);
                batteryFillImagetop.setBackgroundColor(Color.parseColor("#CCCCCC"));
                batteryImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.gm_settings_gear_battery_bg));
            } else {
                batteryLowImage.setVisibility(View.VISIBLE);
                batteryFillImage.setVisibility(View.INVISIBLE);
                batteryImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.gm_settings_gear_battery_bg));
                batteryFillImagetop.setVisibility(View.VISIBLE);
                batteryFillImagetop.setBackgroundColor(Color.parseColor("#eec1a9"));
            }

            //Power saving mode on
            if (mUPSMode == true) {
                batteryFillImagetop.setVisibility(View.INVISIBLE);
                batteryFillImage.setVisibility(View.INVISIBLE);
                batteryChargingImage.setVisibility(View.INVISIBLE);
                batteryImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.gm_settings_gear_battery_powersaving));
                batteryLowImage.setVisibility(View.INVISIBLE);
            }

        } catch (Exception e) {
            Log.e(TAG, "Exception e = " + e);
        }
    }

    @Override
    public void refreshBatteryStatus() {
        Log.d(TAG, " inside refreshBatteryStatus()");

        // Blocks taps while the status is being re-fetched.
        if (batteryView != null) {
            clickableLayout.setEnabled(false);
        }

        // Does not null-check the presenter, so it must not be called before setPresenter.
        if (mBatteryPresenter.getConnectType() != 1) {
            Log.d(TAG, " is not connected with BT ");
            clickableLayout.setVisibility(View.GONE);
            disconnectArea.setVisibility(View.VISIBLE);
            headingLayout.setAlpha(0.4f);
        } else {
            Log.d(TAG, " is connected with BT ");
            clickableLayout.setVisibility(View.VISIBLE);
            disconnectArea.setVisibility(View.GONE);

            batteryImageLayout.setVisibility(View.GONE);
            // The spinner stays until setBatteryIconImage swaps it for the percentage layout.
            batteryLoadingLayout.setVisibility(View.VISIBLE);
            batteryPercentageLayout.setVisibility(View.GONE);

            mBatteryPresenter.getBatteryStatus();
        }
    }

    @Override
    public void showConnectedUPSStatus() {
        Log.d(TAG, " showConnectedUPSStatus() ");
        // A power-saving change reuses the full refresh so mUPSMode and the drawing are re-read
        // together.
        refreshBatteryStatus();
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onclick() ");

        // Records the open event in both logging channels before navigating.
        LoggerUtil.insertLog(mContext, GlobalConst.GSIM_LOGGING_BATTERY_CARD_OPEN);
        SALogUtil.insertSALog(SALogUtil.SA_INFO_TAB_SCREEN_ID, GlobalConst.SA_LOGGING_BATTERY);

        Log.d(TAG, " connectedType while on clicking on the battery card: " + HostManagerUtils.getConnectedType(mBTAddress));

        Utilities.isSupportFeatureWearable(mBTAddress, GlobalConst.DEVICE_FEATURE_WEARABLE_BATTERY_USAGE);
        // Tapping the card opens the about-device screen.
        Navigator.startSecondLvlFragment(mContext, HMAboutDeviceActivity.class);
    }

    private final ITabs.IConnectTabListener mConnectedTabListener = new ITabs.IConnectTabListener() {
        @Override
        public void action(int tabId) {
            Log.d(TAG, "mConnectedTabListener :: action tabId [" + tabId + "]");
            // Only tab id 1 triggers a refresh; other tab ids are just logged.
            if (tabId == 1) {
                refreshBatteryStatus();
            }
        }
    };

    private final ITabs.ISelectTabListener mSelectedTabListener = new ITabs.ISelectTabListener() {
        @Override
        public void action(int tabId) {
            Log.d(TAG, "mSelectedTabListener :: action tabId [" + tabId + "]");
            // Same tab-1 filter as the connect listener, so selecting or connecting that tab both
            // re-fetch status.
            if (tabId == 1) {
                refreshBatteryStatus();
            }
        }
    };
}
