/*
 * Builds and drives one dashboard card that shows a connected device's battery, storage and RAM
 * figures in three animated circles, with text beneath each. onCreateView creates a
 * SmartManagerPresenter with this card as its view, inflates the layout, binds the widgets in
 * init() and calls refreshUI(). refreshUI() switches the card between a live look and a greyed-out
 * look based on the presenter's connection type, and when connected it starts the presenter on a
 * new thread. The presenter-facing setBatteryInformation, setStorageInformation and
 * setRAMInformation fill in the text and circle scores, while deviceConnected, deviceDisconnected
 * and two tab listeners registered with HMTabsSubscriber trigger further refreshes. Row taps go
 * through onClick to detail screens, and onDestroy releases the presenter and both listeners.
 */
package com.samsung.android.gearfit2plugin.cards;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.HMTabsSubscriber;
import com.samsung.android.gearfit2plugin.activity.ITabs;
import com.samsung.android.gearfit2plugin.activity.Navigator;
import com.samsung.android.gearfit2plugin.activity.SmartManager;
import com.samsung.android.gearfit2plugin.activity.SmartManagerPresenter;
import com.samsung.android.gearfit2plugin.activity.setting.HMAboutDeviceActivity;
import com.samsung.android.gearfit2plugin.activity.setting.HMSmartManagerBattery;
import com.samsung.android.gearfit2plugin.activity.setting.HMSmartManagerRAM;
import com.samsung.android.gearfit2plugin.activity.setting.HMSmartManagerStorage;
import com.samsung.android.gearfit2plugin.activity.setting.circle.CircleContainer;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.gearfit2plugin.util.LoggerUtil;
import com.samsung.android.gearfit2plugin.util.SALogUtil;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.gear_cards_sdk.model.GearCard;
import com.samsung.gear_cards_sdk.model.GearCardCollection;

import java.util.HashSet;
import java.util.Set;

/**
 * Serves both as the card collection handed to the host and as the presenter's view. Every widget
 * field stays null until onCreateView runs init(), so the view callbacks and refreshUI() need
 * onCreateView to have inflated the layout first.
 */
public class SmartManagerCard extends GearCardCollection implements SmartManager.View, View.OnClickListener {
    private static final String CARD_NAME = "Smart Manager Card";
    private static final String TAG = "SmartManagerCard";
    /**
     * Device id read in onCreateView; onClick uses it to look up the connection type directly
     * instead of asking the presenter.
     */
    private String mBTAddress;
    private Context mContext;
    private View smartManagerView;
    private SmartManager.Presenter mPresenter;
    private ImageView batteryImage;
    private ImageView storageImage;
    private ImageView ramImage;
    /**
     * Colour state passed to every ripple animation and to the zero scores shown while
     * disconnected; the data callbacks pick 1 or 3 on their own.
     */
    private int COLORSTATE = 1;
    private TextView batteryChargePerc;
    private TextView batteryDescValue;
    private TextView batteryDescName;
    private TextView storageUsedValue;
    private TextView storageTotalValue;
    private TextView storageDescValue;
    private TextView storageDescName;
    private TextView ramUsed;
    private TextView ramTotal;
    private TextView ramDescValue;
    private TextView ramDescName;
    private boolean isFirstConnect = false;
    private CircleContainer mBatteryCircle;
    private CircleContainer mStorageCircle;
    private CircleContainer mRamCircle;
    private RelativeLayout batteryClick;
    private RelativeLayout storageClick;
    private RelativeLayout ramClick;
    /**
     * Set true at the end of onCreateView and cleared by a tab-2 selection; while true, a tab-1
     * selection does not call refreshUI().
     */
    private boolean isCallFromOncreate = false;

    @Override
    public Set<GearCard> onCreateView(Context context) {
        com.samsung.android.hostmanager.log.Log.d(TAG, "onCreateView of Smart Manager card");
        mContext = context;
        // The presenter hands itself back through setPresenter()
        new SmartManagerPresenter(this, mContext);
        // The smc_created flag makes the decision sticky. Once a card has been built, later calls
        // build it again even if getIsSupportBatteryUsage() returns false. Only while the flag is
        // unset can an unsupported device get an empty set and no listeners.
        SharedPreferences prefs = mContext.getSharedPreferences("smart_manager_card_pref", Context.MODE_PRIVATE);
        boolean isCreated = prefs.getBoolean("smc_created", false);
        if (isCreated) {
            com.samsung.android.hostmanager.log.Log.d(TAG, "smc created is true");
        } else if (!mPresenter.getIsSupportBatteryUsage()) {
            com.samsung.android.hostmanager.log.Log.d(TAG, "not going to make Smart Manager Card");
            return new HashSet<>();
        }
        // commit() writes synchronously, so the flag is stored before the card is built.
        prefs.edit().putBoolean("smc_created", true).commit();
        com.samsung.android.hostmanager.log.Log.d(TAG, "going to make Smart Manager Card");
        // Subscriptions happen only on the path that builds the card; onDestroy removes the same
        // two listeners.
        HMTabsSubscriber.getInstance().subscribe(mSelectedTabListener);
        HMTabsSubscriber.getInstance().subscribe(mConnectedTabListener);
        // Inflated without a parent; the resulting view is handed over through card.cardView
        // below.
        smartManagerView = LayoutInflater.from(mContext).inflate(R.layout.volt_smart_manager_card, null);
        mBTAddress = HostManagerUtils.getCurrentDeviceID(context);
        isFirstConnect = HostManagerInterface.getInstance().getIsfirstConnection();
        com.samsung.android.hostmanager.log.Log.d(TAG, " SmartManagerCard isFirstConnect: " + isFirstConnect);
        // init() must run before refreshUI(), which touches every widget and circle that init()
        // binds.
        init();
        // Set before refreshUI(), so a later tab-1 selection event is skipped until tab 2 has been
        // selected.
        isCallFromOncreate = true;
        refreshUI();

        final GearCard card = new GearCard(CARD_NAME, 25);
        card.cardView = smartManagerView;
        com.samsung.android.hostmanager.log.Log.d(TAG, " returning the SmartManagerCard view from onCreateView");
        // Returns a one-element set built with an instance initializer, which makes an anonymous
        // HashSet subclass holding just this card.
        return new HashSet<GearCard>() {
            {
                add(card);
            }
        };
    }

    /**
     * Binds every widget from the inflated layout and sizes the three circles alike. For 70 dp at
     * a densityDpi of 480, getDpToPixel gives 210, so each circle gets 210 and half of it, 105.
     * Each circle also starts its ripple animation here, before any data arrives.
     */
    private void init() {
        mBatteryCircle = smartManagerView.findViewById(R.id.circle_container_battery);
        mBatteryCircle.setCircle((int) getDpToPixel(mContext, 70),
                (int) getDpToPixel(mContext, 70) / 2);
        mBatteryCircle.doRippleAnimation(COLORSTATE, true, true);

        mStorageCircle = smartManagerView.findViewById(R.id.circle_container_storage);
        mStorageCircle.setCircle((int) getDpToPixel(mContext, 70),
                (int) getDpToPixel(mContext, 70) / 2);
        mStorageCircle.doRippleAnimation(COLORSTATE, true, true);

        mRamCircle = smartManagerView.findViewById(R.id.circle_container_ram);
        mRamCircle.setCircle((int) getDpToPixel(mContext, 70),
                (int) getDpToPixel(mContext, 70) / 2);
        mRamCircle.doRippleAnimation(COLORSTATE, true, true);

        batteryChargePerc = smartManagerView.findViewById(R.id.battery_value);
        batteryDescValue = smartManagerView.findViewById(R.id.battery_desc_value);
        batteryDescName = smartManagerView.findViewById(R.id.battery_desc_name);
        batteryImage = smartManagerView.findViewById(R.id.image_battery);
        batteryClick = smartManagerView.findViewById(R.id.battery_clickable_layout);

        storageUsedValue = smartManagerView.findViewById(R.id.storage_used_tv);
        storageTotalValue = smartManagerView.findViewById(R.id.storage_total_tv);
        storageDescValue = smartManagerView.findViewById(R.id.storage_desc_value);
        storageDescName = smartManagerView.findViewById(R.id.storage_desc_name);
        storageImage = smartManagerView.findViewById(R.id.image_storage);
        storageClick = smartManagerView.findViewById(R.id.storage_clickable_layout);

        ramUsed = smartManagerView.findViewById(R.id.ram_used_tv);
        ramTotal = smartManagerView.findViewById(R.id.ram_total_tv);
        ramDescValue = smartManagerView.findViewById(R.id.ram_desc_value);
        ramDescName = smartManagerView.findViewById(R.id.ram_desc_name);
        ramImage = smartManagerView.findViewById(R.id.image_ram);
        ramClick = smartManagerView.findViewById(R.id.ram_clickable_layout);

    }

    @Override
    public void setPresenter(SmartManager.Presenter presenter) {
        com.samsung.android.hostmanager.log.Log.d(TAG, "Setting the Smart Manager presenter");
        mPresenter = presenter;
    }

    /**
     * Converts dp to pixels by scaling with densityDpi over the 160 dpi baseline; for example, 70
     * dp at 320 dpi gives 70 * 2.0 = 140. Any exception while reading the metrics is caught, and
     * the method then returns 0, which callers pass to setCircle unchanged.
     */
    public static float getDpToPixel(Context context, int dp) {
        float pixel = 0.0f;
        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // densityDpi is an int, so dividing by 160.0f keeps the fractional scale; 240 dpi
            // gives 1.5 rather than 1.
            pixel = (dp * (metrics.densityDpi / 160.0f));
        } catch (Exception e) {
        }
        Log.d(TAG, "pixel = " + pixel);
        return pixel;
    }

    @Override
    public void onDestroy() {
        // Releases the presenter only if onCreateView created one, then drops both tab listeners
        // so they stop calling refreshUI() on this card.
        super.onDestroy();
        com.samsung.android.hostmanager.log.Log.d(TAG, "onDestroy()");
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
        HMTabsSubscriber.getInstance().unsubscribe(mSelectedTabListener);
        HMTabsSubscriber.getInstance().unsubscribe(mConnectedTabListener);
    }

    /**
     * Presenter callback with storage figures split into display value and unit strings, plus raw
     * totals. The used amount is shown as a large value followed by a smaller unit, and the total
     * as a slash-prefixed suffix. The circle score is recomputed from the raw longs rather than
     * taken from percentUsedStorage.
     */
    @Override
    public void setStorageInformation(String usedStorageValue, String usedStorageUnit, String totalStorageValue, String totalStorageUnit,
                                      String freeStorageValue, String freeStorageUnit, long storageTotal, long storageUsed,
                                      int percentUsedStorage) {
        com.samsung.android.hostmanager.log.Log.d(TAG, " setStorageInformation usedStorageValue: " + usedStorageValue + " usedStorageUnit: " + usedStorageUnit + " totalStorageValue: " + totalStorageValue + " totalStorageUnit: " + totalStorageUnit + " percentUsedStorage: " + percentUsedStorage);
        storageUsedValue.setVisibility(View.VISIBLE);
        storageTotalValue.setVisibility(View.VISIBLE);
        storageDescValue.setVisibility(View.VISIBLE);

        // For a total value of 16 with unit GB, this yields /16GB, shown next to the used figure.
        String totalStorageValuewithslash = "/" + totalStorageValue + totalStorageUnit;
        // Making the units value to small size
        SpannableString usedStorageValueString = new SpannableString(usedStorageValue);
        int start1 = 0;
        int end1 = usedStorageValue.length();
        // The true flag makes 19 a dip size, so the number scales with density; the unit below
        // uses 14 dip.
        usedStorageValueString.setSpan(new AbsoluteSizeSpan(19, true), start1, end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString usedStorageUnitString = new SpannableString(usedStorageUnit);
        int start2 = 0;
        int end2 = usedStorageUnit.length();
        usedStorageUnitString.setSpan(new AbsoluteSizeSpan(14, true), start2, end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // concat keeps each part's span, so the number and unit keep their separate sizes in one
        // text.
        CharSequence finalUsedStorage = TextUtils.concat(usedStorageValueString, usedStorageUnitString);

        storageUsedValue.setText(finalUsedStorage);
        storageTotalValue.setText(totalStorageValuewithslash);

        String freespace;

        // Equal raw totals mean nothing is free, so the fixed no-space message replaces the
        // formatted free amount.
        if (storageTotal == storageUsed) {
            com.samsung.android.hostmanager.log.Log.d(TAG, "setStorageInformation storageTotal = storageUsed");
            freespace = mContext.getResources().getString(R.string.no_space_available);
        } else {
            freespace = String.format(mContext.getResources().getString(R.string.size_free_text), freeStorageValue, freeStorageUnit);
        }
        int color;
        // Colour 3 is chosen only above 95 percent: 96 gives 3, while 95 gives 1.
        if (percentUsedStorage > 95) {
            color = 3;
        } else {
            color = 1;
        }
        storageDescValue.setText(freespace);
        // Guards the division; with 12 used of 16 total, the score is 1200 / 16 = 75. When the
        // total is zero or negative, the circle keeps its previous score.
        if (storageTotal > 0) {
            mStorageCircle.setScore((int) ((storageUsed * 100) / storageTotal), color, true, 1000);
        }
    }

    /**
     * Presenter callback for RAM. It is laid out like storage, but text sizes depend on the length
     * of the value string, and the circle score comes from the int totals.
     */
    @Override
    public void setRAMInformation(String usedRamValue, String usedRamUnit, String totalRamValue, String totalRamUnit, String freeRamValue, String freeRamUnit,
                                  int ramTotalInt, int ramUsedInt, int percentUsedRam) {
        com.samsung.android.hostmanager.log.Log.d(TAG, "setRAMInformation usedRamValue: " + usedRamValue + " usedRamUnit: " + usedRamUnit + " totalRamValue: " + totalRamValue + " totalRamUnit: " + totalRamUnit + " percentUsedRam: " + percentUsedRam);
        ramTotal.setVisibility(View.VISIBLE);
        ramUsed.setVisibility(View.VISIBLE);
        ramDescValue.setVisibility(View.VISIBLE);
        // Making the units value to small size
        CharSequence finalUsedRam;
        // Values longer than three characters, such as 1.25, get 15 and 12 dip for number and unit
        // instead of 19 and 14; a value like 512 keeps the larger sizes.
        if (usedRamValue.length() > 3) {
            SpannableString usedRamValueString = new SpannableString(usedRamValue);
            int start1 = 0;
            int end1 = usedRamValue.length();
            usedRamValueString.setSpan(new AbsoluteSizeSpan(15, true), start1, end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            int start2 = 0;
            int end2 = usedRamUnit.length();
            SpannableString usedRamUnitString = new SpannableString(usedRamUnit);
            usedRamUnitString.setSpan(new AbsoluteSizeSpan(12, true), start2, end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            finalUsedRam = TextUtils.concat(usedRamValueString, usedRamUnitString);
        } else {
            SpannableString usedRamValueString = new SpannableString(usedRamValue);
            int start1 = 0;
            int end1 = usedRamValue.length();
            usedRamValueString.setSpan(new AbsoluteSizeSpan(19, true), start1, end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            SpannableString usedRamUnitString = new SpannableString(usedRamUnit);
            int start2 = 0;
            int end2 = usedRamUnit.length();
            usedRamUnitString.setSpan(new AbsoluteSizeSpan(14, true), start2, end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            finalUsedRam = TextUtils.concat(usedRamValueString, usedRamUnitString);
        }
        ramUsed.setText(finalUsedRam);

        String freeRamString;

        // Equal totals select the fixed no-RAM message; otherwise the same size_free_text format
        // used for storage is filled with the free value and unit.
        if (ramTotalInt == ramUsedInt) {
            com.samsung.android.hostmanager.log.Log.d(TAG, "setRAMInformation ramTotalInt = ramUsedInt");
            freeRamString = mContext.getResources().getString(R.string.no_ram_available);
        } else {
            freeRamString = String.format(mContext.getResources().getString(R.string.size_free_text), freeRamValue, freeRamUnit);
        }

        int color;
        // Same threshold as storage: colour 3 is chosen only above 95 percent.
        if (percentUsedRam > 95) {
            color = 3;
        } else {
            color = 1;
        }

        ramDescValue.setText(freeRamString);

        String totalRamWithSlash = "/" + totalRamValue + totalRamUnit;
        ramTotal.setText(totalRamWithSlash);

        // Integer score; for example, 1536 used of 2048 total gives 153600 / 2048 = 75. A
        // non-positive total leaves the circle as it was and only logs.
        if (ramTotalInt > 0) {
            mRamCircle.setScore((ramUsedInt * 100) / (ramTotalInt), color, true, 1000);
        } else {
            com.samsung.android.hostmanager.log.Log.d(TAG, "setRAMInformation has incorrect value of ramTotalInt: " + ramTotalInt);
        }
    }

    /**
     * Both connection callbacks just rerun refreshUI(), which reads the current type from the
     * presenter and redraws the matching state.
     */
    @Override
    public void deviceConnected() {
        com.samsung.android.hostmanager.log.Log.d(TAG, " device Connected");
        refreshUI();

    }

    @Override
    public void deviceDisconnected() {
        com.samsung.android.hostmanager.log.Log.d(TAG, " device Disconnected");
        refreshUI();
    }

    /**
     * Chooses between two looks from getConnectedType(). Types 1 and 2 give the live look: the
     * presenter starts on a separate thread, circles ripple, icons hide, value texts show and rows
     * become clickable. Any other type gives the greyed-out look, with icons shown, values hidden
     * and every circle scored 0.
     */
    public void refreshUI() {
        com.samsung.android.hostmanager.log.Log.d(TAG, " inside refreshUI()");
        // Requires mPresenter, so this must not run before setPresenter; onCreateView ensures that
        // order by creating the presenter first.
        int connectedType = mPresenter.getConnectedType();
        com.samsung.android.hostmanager.log.Log.d(TAG, " refreshUI getConnectedType: " + connectedType);

        if (connectedType == 1 || connectedType == 2) {
            com.samsung.android.hostmanager.log.Log.d(TAG, "refresh UI Connected with BT");

            // mPresenter.start() runs off the calling thread, so the view updates below happen
            // without waiting for it to return.
            new Thread() {
                public void run() {
                    com.samsung.android.hostmanager.log.Log.d(TAG, "Refresh UI new Thread for getting the values");
                    mPresenter.start();
                }
            }.start();

            // Restarts the ripple on each circle, since the greyed-out look had set them to a zero
            // score.
            mBatteryCircle.doRippleAnimation(COLORSTATE, true, true);
            mStorageCircle.doRippleAnimation(COLORSTATE, true, true);
            mRamCircle.doRippleAnimation(COLORSTATE, true, true);
            batteryImage.setVisibility(View.GONE);
            storageImage.setVisibility(View.GONE);
            ramImage.setVisibility(View.GONE);
            batteryChargePerc.setVisibility(View.VISIBLE);
            batteryDescValue.setVisibility(View.VISIBLE);

            storageUsedValue.setVisibility(View.VISIBLE);
            storageTotalValue.setVisibility(View.VISIBLE);
            storageDescValue.setVisibility(View.VISIBLE);

            ramUsed.setVisibility(View.VISIBLE);
            ramTotal.setVisibility(View.VISIBLE);
            ramDescValue.setVisibility(View.VISIBLE);

            batteryDescName.setTextColor(mContext.getResources().getColor(R.color.shortcut_icon_good_tint_color));
            storageDescName.setTextColor(mContext.getResources().getColor(R.color.shortcut_icon_good_tint_color));
            ramDescName.setTextColor(mContext.getResources().getColor(R.color.shortcut_icon_good_tint_color));

            // Click listeners and pressed-state backgrounds are restored here because the
            // greyed-out look may have cleared them.
            batteryClick.setOnClickListener(this);
            storageClick.setOnClickListener(this);
            ramClick.setOnClickListener(this);
            batteryClick.setBackgroundResource(R.drawable.xml_listitem_selector_battery_card);
            storageClick.setBackgroundResource(R.drawable.xml_listitem_selector_battery_card);
            ramClick.setBackgroundResource(R.drawable.xml_listitem_selector_battery_card);

        } else {
            com.samsung.android.hostmanager.log.Log.d(TAG, "refresh UI NOT Connected with BT");
            batteryImage.setVisibility(View.VISIBLE);
            storageImage.setVisibility(View.VISIBLE);
            ramImage.setVisibility(View.VISIBLE);
            batteryChargePerc.setVisibility(View.GONE);
            batteryDescValue.setVisibility(View.GONE);

            storageUsedValue.setVisibility(View.GONE);
            storageTotalValue.setVisibility(View.GONE);
            storageDescValue.setVisibility(View.GONE);

            ramUsed.setVisibility(View.GONE);
            ramTotal.setVisibility(View.GONE);
            ramDescValue.setVisibility(View.GONE);

            // Zero scores empty each circle while no live figures are shown.
            mBatteryCircle.setScore(0, COLORSTATE, true, 1000);
            mStorageCircle.setScore(0, COLORSTATE, true, 1000);
            mRamCircle.setScore(0, COLORSTATE, true, 1000);

            batteryDescName.setTextColor(mContext.getResources().getColor(R.color.list_text_disabled));
            storageDescName.setTextColor(mContext.getResources().getColor(R.color.list_text_disabled));
            ramDescName.setTextColor(mContext.getResources().getColor(R.color.list_text_disabled));

            if (connectedType != 2) {
                com.samsung.android.hostmanager.log.Log.d(TAG, " refreshUI is not SCS Connected so making the click events null");
                // With listeners and backgrounds removed, the rows take no taps, so onClick is not
                // reached in this state.
                batteryClick.setOnClickListener(null);
                storageClick.setOnClickListener(null);
                ramClick.setOnClickListener(null);
                batteryClick.setBackground(null);
                storageClick.setBackground(null);
                ramClick.setBackground(null);
            } else {
                com.samsung.android.hostmanager.log.Log.d(TAG, " refreshUI connection type is SCS so not making clickevents null");
                batteryClick.setOnClickListener(this);
                storageClick.setOnClickListener(this);
                ramClick.setOnClickListener(this);
                batteryClick.setBackgroundResource(R.drawable.xml_listitem_selector_battery_card);
                storageClick.setBackgroundResource(R.drawable.xml_listitem_selector_battery_card);
                ramClick.setBackgroundResource(R.drawable.xml_listitem_selector_battery_card);
            }
        }
    }

    /**
     * Presenter callback: shows the styled level, then a status line chosen by charging mode and
     * remaining time, and scores the battery circle with the level itself.
     */
    @Override
    public void setBatteryInformation(int level, int chargingMode, int remainingTime) {
        com.samsung.android.hostmanager.log.Log.d(TAG, "setbatteryInformation level: " + level + " chargingMode: " + chargingMode + " remainingTime: " + remainingTime);
        batteryChargePerc.setVisibility(View.VISIBLE);
        batteryDescValue.setVisibility(View.VISIBLE);
        batteryImage.setVisibility(View.GONE);
        SpannableString batteryPercentage = CommonUtils.getBatteryStyledString(mContext, level,
                R.style.batteryValue_style1, R.style.batteryPercent_style1);
        batteryChargePerc.setText(batteryPercentage);
        // Mode 0 shows either the learning message, when remainingTime is -1, or a formatted
        // remaining time. Any other mode shows the charging text whatever remainingTime holds.
        if (chargingMode == 0) {
            if (remainingTime == -1) {
                batteryDescValue.setText(mContext.getResources().getString(R.string.Learning_usage_patterns));
            } else {
                setBatteryRemainingTime(remainingTime);
            }
        } else {
            batteryDescValue.setText(mContext.getResources().getString(R.string.battery_charing_text));
        }
        int color;
        // Levels below 15 use colour 3: 14 gives 3 and 15 gives 1. The circle score is the level
        // in both cases.
        if (level < 15) {
            color = 3;
            mBatteryCircle.setScore(level, color, true, 1000);
        } else {
            color = 1;
            mBatteryCircle.setScore(level, color, true, 1000);
        }
    }

    /**
     * Splits a minute count into days, hours and minutes and picks the shortest matching format.
     * For 1565 minutes: 1565 / 1440 = 1 day, and 1565 % 1440 = 125 leaves 2 hours and 5 minutes,
     * so the day-hour-minute string is used. For 45 minutes, only the minute string is used.
     */
    private void setBatteryRemainingTime(int time) {
        String msgdisplay = "";
        int i_days, i_hours, i_minutes;
        i_days = time / (24 * 60);
        i_hours = (time % (24 * 60)) / 60;
        i_minutes = (time % (24 * 60)) % 60;
        // A formatting failure is logged, and the description keeps its previous text.
        try {
            if (i_days > 0) {
                msgdisplay = String.format(mContext.getResources().getString(R.string.info_gear_battery_remain_time_dhm), i_days, i_hours, i_minutes);
            } else {
                if (i_hours > 0) {
                    msgdisplay = String.format(mContext.getResources().getString(R.string.info_gear_battery_remain_time_hm), i_hours, i_minutes);
                } else {
                    msgdisplay = String.format(mContext.getResources().getString(R.string.info_gear_battery_remain_time_m), i_minutes);
                }
            }
            batteryDescValue.setText(msgdisplay);
            com.samsung.android.hostmanager.log.Log.d(TAG, "day = " + i_days + "hour = " + i_hours + " min = " + i_minutes);
        } catch (Exception e) {
            com.samsung.android.hostmanager.log.Log.e(TAG, "Exception e = " + e);
        }
    }

    /**
     * Handles taps on the three rows and re-reads the connection type for mBTAddress at tap time.
     * Type 2 opens the about-device screen whichever row was tapped. Otherwise, each row records
     * two log entries and opens its own detail screen with FROM_INFO_TAB set to true.
     */
    @Override
    public void onClick(View view) {
        com.samsung.android.hostmanager.log.Log.d(TAG, " inside onClick");
        int connectedType = HostManagerUtils.getConnectedType(mBTAddress);
        com.samsung.android.hostmanager.log.Log.d(TAG, " connectedType while on clicking on the battery card: " + connectedType);
        if (connectedType == 2) {
            Navigator.startSecondLvlFragment(mContext, HMAboutDeviceActivity.class);
        } else {
            // Dispatches on the row id; the three row layouts are the only views given this
            // listener in refreshUI().
            switch (view.getId()) {
                case R.id.battery_clickable_layout:
                    LoggerUtil.insertLog(mContext, GlobalConst.GSIM_LOGGING_SMART_MANAGER, GlobalConst.GSIM_LOGGING_SMART_MANAGER_CARD_BATTERY);
                    SALogUtil.insertSALog(SALogUtil.SA_INFO_TAB_SCREEN_ID, GlobalConst.SA_LOGGING_SMARTMANAGER_BATTERY);
                    Navigator.startSecondLvlFragment(mContext, HMSmartManagerBattery.class, new Navigator.IntentHandler() {
                        @Override
                        public void addDataToIntent(Intent intent) {
                            intent.putExtra(GlobalConst.FROM_INFO_TAB, true);
                        }
                    });
                    break;

                case R.id.storage_clickable_layout:
                    LoggerUtil.insertLog(mContext, GlobalConst.GSIM_LOGGING_SMART_MANAGER, GlobalConst.GSIM_LOGGING_SMART_MANAGER_CARD_STORAGE);
                    SALogUtil.insertSALog(SALogUtil.SA_INFO_TAB_SCREEN_ID, GlobalConst.SA_LOGGING_SMARTMANAGER_STORAGE);
                    Navigator.startSecondLvlFragment(mContext, HMSmartManagerStorage.class, new Navigator.IntentHandler() {
                        @Override
                        public void addDataToIntent(Intent intent) {
                            intent.putExtra(GlobalConst.FROM_INFO_TAB, true);
                        }
                    });
                    break;

                case R.id.ram_clickable_layout:
                    LoggerUtil.insertLog(mContext, GlobalConst.GSIM_LOGGING_SMART_MANAGER, GlobalConst.GSIM_LOGGING_SMART_MANAGER_CARD_RAM);
                    SALogUtil.insertSALog(SALogUtil.SA_INFO_TAB_SCREEN_ID, GlobalConst.SA_LOGGING_SMARTMANAGER_RAM);
                    Navigator.startSecondLvlFragment(mContext, HMSmartManagerRAM.class, new Navigator.IntentHandler() {
                        @Override
                        public void addDataToIntent(Intent intent) {
                            intent.putExtra(GlobalConst.FROM_INFO_TAB, true);
                        }
                    });
                    break;

                default:
                    com.samsung.android.hostmanager.log.Log.d(TAG, "nothing matching with switch statement");
            }
        }
    }

    /**
     * Select-tab events: tab 1 refreshes unless onCreateView has just refreshed, and tab 2 clears
     * that flag. After creation, tab-1 selections are skipped until tab 2 has been selected once.
     */
    private final ITabs.ISelectTabListener mSelectedTabListener = new ITabs.ISelectTabListener() {

        @Override
        public void action(int tabId) {
            Log.d(TAG, "mSelectedTabListener :: action tabId [" + tabId + "]");

            if (tabId == 1 && !isCallFromOncreate) {
                com.samsung.android.hostmanager.log.Log.d(TAG, "refreshing the UI from TAB SELECTION");
                refreshUI();
            } else if (tabId == 2) {
                com.samsung.android.hostmanager.log.Log.d(TAG, "refreshing the UI from TAB SELECTION");
                isCallFromOncreate = false;
            }
        }
    };
    /**
     * Connect-tab events for tab 1 always refresh, without checking isCallFromOncreate.
     */
    private final ITabs.IConnectTabListener mConnectedTabListener = new ITabs.IConnectTabListener() {

        @Override
        public void action(int tabId) {
            Log.d(TAG, "mConnectedTabListener :: action tabId [" + tabId + "]");

            if (tabId == 1) {
                refreshUI();
            }
        }
    };
}
