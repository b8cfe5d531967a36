/*
 * Shows one notification setting of the connected wearable, chosen by the "type" intent extra: the
 * notification indicator, silent phone alerts, or, for any other value, smart relay. onCreateView
 * reads the device id and type, onStart binds the views and listeners, and onResume fetches the
 * current values and sets the switch from them. Switch changes go through manageSwitchClick, which
 * writes the chosen setting back through NSHostManager or HostManagerInterface. Setting changes
 * reported by the wearable arrive in mSettingsHandler and update the switch. In smart relay mode,
 * a three-page ViewPager of illustrations replaces the single description and image.
 */
package com.samsung.android.gearfit2plugin.activity.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.NSHostManager;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.commonui.CustomSwitch;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.hostmanager.aidl.NotificationSettings;
import com.samsung.android.hostmanager.aidl.SettingsSetup;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

public class NotificationItemDetailFragment extends BaseFragment {

    private static final String TAG = NotificationItemDetailFragment.class.getName();

    /**
     * Pager positions. They also index the children of mPageMark, so the page marks must be laid
     * out in the same order as the pages.
     */
    private static final int PAGE_INDEX_1 = 0;
    private static final int PAGE_INDEX_2 = 1;
    private static final int PAGE_INDEX_3 = 2;

    private static final int NUM_PAGES = 3;

    private HostManagerInterface mHostManagerInterface = null;
    private NSHostManager mNSHostManagerInterface = NSHostManager.getInstance();

    /**
     * Setup snapshot fetched in onResume. It may be null, so every smart relay path checks it
     * before use and still writes to the device when it is absent.
     */
    private SettingsSetup mSettingsetup;

    private Context mContext;
    private String mDeviceId;

    private CustomSwitch customSwitch;
    private RelativeLayout mSwitchLayout;
    private TextView onOffTextView;
    /**
     * Read once in onCreateView. It selects the branch taken in onResume, initializeView,
     * manageSwitchClick, customizeActionBar and the handler.
     */
    private String type = null;

    private ViewPager mPager = null;
    private PagerAdapter mPagerAdapter = null;

    private LinearLayout mPageMark;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mContext = getActivity();
        mDeviceId = HostManagerUtils.getCurrentDeviceID(mContext);

        // Only the indicator and silent alert constants are matched explicitly; any other value,
        // such as the smart relay constant, falls into the else branches.
        Intent intent = getActivity().getIntent();
        if (intent != null ) {
            type = intent.getStringExtra("type");
        }

        View notificationitemView = inflater.inflate(R.layout.notification_item_detail,
                container, false);
        return notificationitemView;
    }

    @Override
    public void onStart() {
        super.onStart();
        initializeView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is registered again on every resume, so updates from the wearable reach this
        // instance while it is in the foreground.
        mHostManagerInterface = HostManagerInterface.getInstance();
        mHostManagerInterface.setSettingsSetupListener(mSettingsHandler);

        mSettingsetup  = mHostManagerInterface.getSettingsSetup(mDeviceId);

        // initializeView has already run in onStart, so customSwitch and onOffTextView exist when
        // the load methods call setCustomSwitch.
        if (type.equals(NotificationConstants.INTENT_NOTI_INDICATOR)) {
            loadIndicatorSetting();
        } else if (type.equals(NotificationConstants.INTENT_SILENT_PHONE_ALERTS)) {
            loadSilentPhoneAlert();
        } else {
            loadSmartRelaySetting();
        }
    }

    /**
     * Looks up views through the activity rather than the fragment's root view, so the inflated
     * layout must already be attached when onStart calls this.
     */
    void initializeView() {
        ImageView imageView = null;
        mSwitchLayout = (RelativeLayout) getActivity().findViewById(R.id.switch_container);
        mSwitchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "mSwitchLayout onclick  isChecked:" + customSwitch.isChecked());
                // A click on the container hands the inverted current state to manageSwitchClick,
                // which flips the switch itself through setCustomSwitch.
                manageSwitchClick(!customSwitch.isChecked());
            }
        });

        onOffTextView = (TextView) getActivity().findViewById(R.id.switch_text);
        customSwitch  = (CustomSwitch) getActivity().findViewById(R.id.switch_btn);
        customSwitch.setClickable(true);
        // This listener reacts to checked changes made in code as well as by the user. When
        // setCustomSwitch changes the state while a setting loads or a wearable update arrives,
        // the value also passes through manageSwitchClick and is written back.
        customSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.i(TAG, "customSwitch onCheckedChanged  isChecked:" + isChecked);
                if (!isChecked) {
                    onOffTextView.setText(R.string.off_text);
                } else {
                    onOffTextView.setText(R.string.on_text);
                }
                manageSwitchClick(isChecked);
            }
        });

        TextView textview = (TextView) getActivity().findViewById(R.id.text);
        imageView = (ImageView) getActivity().findViewById(R.id.image);

        if (type.equals(NotificationConstants.INTENT_NOTI_INDICATOR)) {
            textview.setText(getString(R.string.noti_indicator_desc));
            imageView.setBackground(getResources().getDrawable(R.drawable.notification_indicator_image));
        } else if (type.equals(NotificationConstants.INTENT_SILENT_PHONE_ALERTS)) {
            textview.setText(getActivity().getString(R.string.silent_phone_alerts_desc));
            imageView.setBackground(getResources().getDrawable(R.drawable.notification_alerts_image));
        } else {
            // Smart relay hides the single image and description and shows the pager section of
            // the same layout instead.
            RelativeLayout detail_layout = (RelativeLayout) getActivity().findViewById(R.id.detail_layout);
            detail_layout.setVisibility(View.GONE);

            LinearLayout pager_layout = (LinearLayout) getActivity().findViewById(R.id.pager_layout);
            pager_layout.setVisibility(View.VISIBLE);

            mPager = (ViewPager) getActivity().findViewById(R.id.pager);
            mPageMark = (LinearLayout) getActivity().findViewById(R.id.indicatorlayout);

            // If the adapter cannot be set, the exception is only logged and the page change
            // listener below is still attached.
            try {
                mPagerAdapter = new SmartRelayAdapter(getActivity());

                mPager.setAdapter(mPagerAdapter);
            } catch (Exception e) {
                Log.e(TAG, "Exception e = " + e);
            }

            // Highlights the page mark of the selected page.
            mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    Log.i(TAG, "selected_page : " + position);
                    try {
                        // The guard skips the update when fewer than three marks exist, so
                        // getChildAt never returns null for the fixed page indexes.
                        if (mPageMark.getChildCount() >= 3) {
                            mPageMark.getChildAt(PAGE_INDEX_2)
                                    .setBackgroundResource(R.drawable.gm_page_indicator_off);
                            mPageMark.getChildAt(PAGE_INDEX_3)
                                    .setBackgroundResource(R.drawable.gm_page_indicator_off);
                            mPageMark.getChildAt(PAGE_INDEX_1)
                                    .setBackgroundResource(R.drawable.gm_page_indicator_off);
                            // Every mark is reset to off first, then only the selected one is lit.
                            // For example, selecting position 2 leaves children 0 and 1 off and
                            // turns child 2 on.
                            mPageMark.getChildAt(position)
                                    .setBackgroundResource(R.drawable.gm_page_indicator_on);
                        }
                    } catch (Exception e) {
                        Log.i(TAG, "Exception : " + e);

                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset,
                        int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
    }

    /**
     * Updates the switch and its label first and then stores the new value for the current type.
     * For NSHostManager types, nothing is written when the singleton is null.
     */
    private void manageSwitchClick(boolean isChecked) {

        setCustomSwitch(isChecked);

        NotificationSettings notiSetting = getNotificationSettings();

        if (type.equals(NotificationConstants.INTENT_NOTI_INDICATOR)) {
            if (mNSHostManagerInterface != null) {
                mNSHostManagerInterface.setNotiIndication(mDeviceId, isChecked);
                // Only the local copy returned by getNotificationSettings is changed here; the
                // device value is sent separately by setNotiIndication.
                notiSetting.setIndicationOnoff(isChecked);
            }
        } else if (type.equals(NotificationConstants.INTENT_SILENT_PHONE_ALERTS)) {
            if (mNSHostManagerInterface != null) {
                // Silent alerts are sent as the whole settings object with only this field
                // changed, so the other fields keep the values just read.
                notiSetting.setSilentPhoneAlert(isChecked);
                mNSHostManagerInterface.setNotificationSettings(mDeviceId, notiSetting);
            }
        } else {
            if (isChecked) {
                // smartRelay Checkbox
                try {
                    // The local snapshot is updated before the device write so that the logs below
                    // show the value being sent.
                    if (mSettingsetup != null) {
                        mSettingsetup.setSmart(true);
                    }
                    Log.i(TAG, "setSmart_true");
                    mHostManagerInterface.setSettingsSetup(mDeviceId, "smartrelay", "true");
                    if (mSettingsetup != null) {
                        Log.i(TAG, "setSettingsSetupSmartRelay_true"
                                + mSettingsetup.getSmart());
                    }
                } catch (Exception e) {
                    // If turning smart relay on throws, the code falls back to writing "false" to
                    // both the snapshot and the device. The switch itself stays on.
                    e.printStackTrace();
                    Log.e(TAG, "onCheckedChanged :: err - " + e);
                    if (mSettingsetup != null) {
                        mSettingsetup.setSmart(false);
                    }
                    Log.i(TAG, "setSmart_false");
                    mHostManagerInterface.setSettingsSetup(mDeviceId, "smartrelay", "false");
                    if (mSettingsetup != null) {
                        Log.i(TAG, "setSettingsSetupSmartRelay_false"
                                + mSettingsetup.getSmart());
                    }
                }
            } else {

                // Turning off: the local copy is updated when present, and the device always.
                if (mSettingsetup != null) {
                    mSettingsetup.setSmart(false);
                }
                Log.i(TAG, "setSmart_false");
                mHostManagerInterface.setSettingsSetup(mDeviceId, "smartrelay", "false");
                if (mSettingsetup != null) {
                    Log.i(TAG, "setSettingsSetupSmartRelay_false"
                            + mSettingsetup.getSmart());
                }
            }
        }

    }
    /**
     * The title follows the same three-way choice as the rest of the fragment, so any unmatched
     * type gets the smart relay title.
     */
    @Override
    protected void customizeActionBar() {
        mActionBarHelper.removeAllActionBarButtons();
        if (type.equals(NotificationConstants.INTENT_NOTI_INDICATOR)) {
            mActionBarHelper.setActionBarTitle(R.string.setting_notification_indicator);
        } else if (type.equals(NotificationConstants.INTENT_SILENT_PHONE_ALERTS)) {
            mActionBarHelper.setActionBarTitle(R.string.setting_mute_connected_phone);
        } else {
            mActionBarHelper.setActionBarTitle(R.string.setting_smart_relay);
        }
    }

    /**
     * Mirrors the stored smart relay flag onto the switch. When the snapshot is null, the switch
     * keeps whatever state it already has.
     */
    private void loadSmartRelaySetting() {
        Log.i(TAG, "loadSmartRelaySetting");

        if (mSettingsetup != null) {
            if (mSettingsetup.getSmart()) {
                Log.i(TAG, "loadSmartRelaySetting NOT checked. So Check it");
                setCustomSwitch(true);
            } else {
                Log.i(TAG, "loadSmartRelaySetting Checked. So UNcheck it");
                setCustomSwitch(false);
            }
        } else {
            Log.e(TAG, "mSettingsetup == null");
        }
    }

    /**
     * Reads the indicator flag from fresh settings. The fallback defaults keep this from failing
     * when the host returns nothing.
     */
    private void loadIndicatorSetting() {
        Log.i(TAG, "loadIndicator");
        NotificationSettings notiSetting = getNotificationSettings();
        if (notiSetting.getIndicationOnoff()) {
            Log.i(TAG, "loadIndicatorSetting NOT checked. So Check it");
            setCustomSwitch(true);
        } else {
            Log.i(TAG, "loadIndicatorSetting Checked. So UNcheck it");
            setCustomSwitch(false);
        }
    }

    private void loadSilentPhoneAlert() {
        Log.i(TAG, "loadSilentPhoneAlert");
        NotificationSettings notiSetting = getNotificationSettings();
        if (notiSetting.getSilentPhoneAlert()) {
            setCustomSwitch(true);
        } else {
            setCustomSwitch(false);
        }
    }

    /**
     * Never returns null. If the singleton is missing or returns no settings, a new object built
     * from fixed constructor defaults is returned. Callers that change that object and send it
     * back therefore send those defaults.
     */
    private NotificationSettings getNotificationSettings() {
        NotificationSettings notificationSettings = null;

        if (mNSHostManagerInterface != null) {
            notificationSettings = mNSHostManagerInterface.getNotificationSettings(mDeviceId);
        }
        if (notificationSettings == null) {
            notificationSettings = new NotificationSettings(false, false, false, false, true, true, false);
        }
        return notificationSettings;
    }

    /**
     * Runs on the thread whose looper was current when the fragment was constructed. It reacts
     * only to updates for the type on display; a message for another setting returns early without
     * calling super.
     */
    private Handler mSettingsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "mSettingsHandler in Noti");
            int state = -1;

            // 4045: notification indicator update, 4001: smart relay update
            switch (msg.what) {
                case GlobalConst.JSON_MESSAGE_CHANGE_SETTING_NOTI_INDICATOR_FROM_WEARABLE:
                    if (!type.equals(NotificationConstants.INTENT_NOTI_INDICATOR)) {
                        return;
                    }
                    // A missing key reads as 0 from the Bundle, so it is treated as off. Only the
                    // value 1 turns the switch on; for example, 2 or -1 also mean off.
                    state = msg.getData().getInt("state");

                    Log.i(TAG, "Noti Indicator : " + state);

                    if (state == 1) {
                        setCustomSwitch(true);
                    } else {
                        setCustomSwitch(false);
                    }
                    break;
                case GlobalConst.JSON_MESSAGE_CHANGE_SETTING_SMART_RELAY_FROM_WEARABLE:
                    if (!type.equals(NotificationConstants.INTENT_SMART_RELAY)) {
                        return;
                    }
                    int smartRelayValue = msg.getData().getInt("smartrelayvalue");
                    Log.i(TAG, "SmartRelayHandler : " + smartRelayValue);

                    // Same rule as the indicator: 1 means on and anything else, including an
                    // absent value, means off.
                    if (smartRelayValue == 1) {
                        setCustomSwitch(true);
                    } else {
                        setCustomSwitch(false);
                    }
                    break;
            }
            // Reached only for messages that were handled or that match neither case; the early
            // returns above skip it.
            super.handleMessage(msg);
        }
    };

    /**
     * Keeps the switch and its on/off label in step. It needs initializeView to have run, because
     * both views are looked up there.
     */
    public void setCustomSwitch(boolean check) {
        if (check) {
            customSwitch.setChecked(true);
            onOffTextView.setText(R.string.on_text);
        } else {
            customSwitch.setChecked(false);
            onOffTextView.setText(R.string.off_text);
        }
    }

    /**
     * Supplies the three smart relay pages. Each page shows the same description text; only the
     * illustration differs by position.
     */
    private class SmartRelayAdapter extends PagerAdapter {

        private final LayoutInflater mInflater;

        public SmartRelayAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public Object instantiateItem(View collection, int position) {
            Log.i(TAG, "instantiateItem()");
            Log.i(TAG, "position : " + position);
            // Inflated without a parent, then added to the pager below at child index 0. Positions
            // outside 0–2 would leave the image unset, but getCount limits the pager to three
            // pages.
            View view = mInflater.inflate(R.layout.setting_notification_detail_page, null);
            TextView textview = (TextView) view.findViewById(R.id.text);
            textview.setText(getActivity().getString(R.string.smart_relay_desc));
            ImageView imageView = (ImageView) view.findViewById(R.id.image);

            switch (position) {
                case PAGE_INDEX_1:
                    imageView.setBackground(getResources().getDrawable(
                            R.drawable.notification_relay_image_01));
                    break;
                case PAGE_INDEX_2:
                    imageView.setBackground(getResources().getDrawable(
                            R.drawable.notification_relay_image_02));
                    break;
                case PAGE_INDEX_3:
                    imageView.setBackground(getResources().getDrawable(
                            R.drawable.notification_relay_image_03));
                    break;
            }
            ((ViewPager) collection).addView(view, 0);
            // The page view itself serves as the key object, which is why isViewFromObject
            // compares by identity and destroyItem casts the object back to a View.
            return view;
        }

        @Override
        public boolean isViewFromObject(View collection, Object view) {
            Log.i(TAG, "isViewFromObject()");
            return collection == view;
        }

        @Override
        public int getItemPosition(Object object) {
            // Defers to the base class, so existing pages are kept in place when the adapter is
            // notified of changes.
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getCount() {
            // Fixed at three pages, matching the three page marks in mPageMark and the three image
            // cases in instantiateItem.
            return NUM_PAGES;
        }
    }
}
