/*
 * Edits the detail settings of the selected watch face. The settings come from the SettingsParser
 * singleton as an expandable list, and each change is written back to the result XML right away. A
 * clicked row is mapped from its title type and setting type to a row kind, which decides whether
 * it toggles a checkbox, opens a text dialog or only records the position. Gallery backgrounds go
 * through pick, crop and upload to the device, and the static and instance history lists track
 * what to delete on save or cancel. Saving captures the preview as a PNG, writes the result XML
 * and sends it as an install or a modify. Messages from the wearable and locale or shutdown
 * broadcasts close the screen.
 */
package com.samsung.android.gearfit2plugin.activity.clocks;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.IBackPressListener;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.hostmanager.wearablesettings.SettingsItemAppsClockListItem;
import com.samsung.android.hostmanager.wearablesettings.SettingsItemInfo;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.SettingsMain;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.SettingsMultiAdapter;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.SettingsParser;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearfit2plugin.commonui.CommonDialog;
import com.samsung.android.gearfit2plugin.commonui.CustomDialog;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.gearfit2plugin.util.LoggerUtil;
import com.samsung.android.hostmanager.aidl.ClocksSetup;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.parsers.ParserConfigurationException;

/**
 * Also implements the back-press listener, so a back press with unsaved changes opens the save
 * dialog instead of leaving.
 */
public class ClockDetailSettingFragment extends ClockBaseFragment implements IBackPressListener {
    private static final String TAG = "ClockDetailSettingFragment";

    /**
     * Intent extra key used to read a complication's location from the list-selection result.
     */
    public static final String ATTRIBUTE_NAME_LOCATION = "location";
    /**
     * Title-type value that marks a row as single-line. Any other title type is handled as
     * double-line.
     */
    public static final String TITLE_TYPE_ATTRIBUTE_TITLE = "title";

    /**
     * Row kinds derived in onGroupClick from the row's title type and setting type. The click
     * handling then switches on them.
     */
    public static final int ITEM_SINGLE_LINE = 0;
    public static final int ITEM_DOUBLE_LINE = 1;
    public static final int ITEM_SINGLE_LINE_CHECKBOX = 2;
    public static final int ITEM_DOUBLE_LINE_CHECKBOX = 3;
    public static final int ITEM_SINGLE_LINE_SWITCH = 4;
    public static final int ITEM_DOUBLE_LINE_SWITCH = 5;
    public static final int ITEM_SINGLE_LINE_INPUTBOX = 6;
    public static final int ITEM_DOUBLE_LINE_INPUTBOX = 7;
    public static final int ITEM_DOUBLE_LINE_LISTBOX = 8;
    public static final int ITEM_LISTVIEW_CATEGORY = 9;
    public static final int ITEM_BACKGROUND = 10;
    public static final int ITEM_CLOCK_DIAL = 11;
    public static final int ITEM_CLOCK_FONT = 12;
    public static final int ITEM_CLOCK_HAND = 13;
    public static final int ITEM_CLOCK_COLOR = 16;
    public static final int ITEM_CLOCK_STYLE = 17;

    /**
     * Request codes passed with startActivityForResult and matched in onActivityResult.
     */
    public static final int REQUEST_CODE_CHANGE_COMPLICATION = 0xB5F;
    public static final int REQUEST_CODE_GALLERY = 0xB62;
    public static final int REQUEST_CODE_CROP = 0xB63;

    /**
     * Set in onViewCreated from the child fragment manager of the SettingsMain host. The clock
     * view getters below all read their views from it.
     */
    public ClockPreviewFragment mPreviewFragment;
    private DigitalClockView mDigitalClockView;
    private AnalogClockView mAnalogClockView;
    private ColorBandClockView mColorBandClockView;
    private ActivityCirclesClockView mActivityCirclesClockView;
    private Summary1ClockView mSummary1ClockView;
    private Summary2ClockView mSummary2ClockView;
    private ActivitySparklesClockView mActivitySparklesClockView;
    private FitnessPro1ClockView mFitnessPro1ClockView;
    private FitnessPro2ClockView mFitnessPro2ClockView;
    private FitnessPro3ClockView mFitnessPro3ClockView;
    private FitnessPro4ClockView mFitnessPro4ClockView;
    private StepCount2ClockView mStepCount2ClockView;


    /**
     * Orders background file names. Two gallery names of the form extended_wallpaper_<number>.ext
     * are ordered by number, newest first. Any other pair is ordered by the default-locale
     * Collator.
     */
    private static final Comparator<String> myComparator = new Comparator<String>() {
        // The Collator is created once per comparator instance, so every sort uses the locale that
        // was current when the class loaded.
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(String object1, String object2) {

            long index1, index2;

            // if it is not gallery wallpaper, it does not need to compare.
            if (object1.contains("extended_wallpaper_") && object2.contains("extended_wallpaper_")) {
                int len1 = object1.length();
                int len2 = object2.length();
                // index lies between the "extended_wallpaper_" prefix and the 4-char file extension
                index1 = Long.valueOf(object1.substring(19, len1 - 4));
                index2 = Long.valueOf(object2.substring(19, len2 - 4));
            }
            else {
                return collator.compare(object1, object2);
            }

            // latest gallery image is always first.
            if (index1 < index2) {
                return 1;
            }
            else if (index1 > index2) {
                return -1;
            }
            else {
                Log.d(TAG, "Comparator() same index - lhs : " + object1 + ", rhs : " + object2);
            }

            return 0;
        }
    };

    /**
     * Size in pixels that the captured preview is scaled to before it is written as a PNG.
     */
    public static final int CAPTURED_IMAGE_WIDTH = 216;
    public static final int CAPTURED_IMAGE_HEIGHT = 432;

    /**
     * Registered in onResume as the clock setup listener and the settings-main listener, so
     * wearable messages reach this fragment.
     */
    private final ClockDetailSettingHandler mClockDetailSettingHandler = new ClockDetailSettingHandler();

    /**
     * Clock name sent with every gallery add and delete call to the host manager.
     */
    public String mHistoryBGClockName = null;
    /**
     * Gallery images added in this session. cancelSetting asks the device to delete them.
     */
    public ArrayList<String> mCreateHistoryBGList = null;
    /**
     * Gallery images removed in this session. doSave asks the device to delete them.
     */
    public ArrayList<String> mDeleteHistoryBGList = null;
    /**
     * Gallery images currently offered on screen, kept sorted newest first by myComparator.
     */
    public ArrayList<String> mScreenHistoryBGList = null;
    public String mWallpaperFolderPath = null;
    public String mGalleryFolderPath = null;
    public String mGallerySubPath = null;
    public boolean mSupportWallpaper = true;
    /**
     * Target for the preview capture in doSave. Read from the launching intent.
     */
    private String mImageFileName = null;
    private boolean mIsFromClocks = false;
    /**
     * Static, so it is shared by every instance and keeps its last value when a later intent
     * carries no extras. It chooses install or modify when saving.
     */
    private static boolean mIsFromCreateClock = false;

    private Context mContext = null;

    private HostManagerInterface mHostManagerInterface = null;
    private String mDeviceId = null;

    /**
     * Static position of the last clicked row whose kind only records the click, such as
     * background, dial, hand, font, color or style.
     */
    public static int isClicked = -1;
    /**
     * Static index of the last clicked group. onActivityResult uses it to find the row that a
     * complication result updates.
     */
    private static int mMainListIndex = 0;

    private View mInflaterView = null;
    public ExpandableListView mSettingsListView;

    private SettingsMultiAdapter mSettingsMultiAdapter = null;
    private SettingsMain mSettingsMainFragment;
    /**
     * True when this session began without a non-empty original XML. deleteResultXML then removes
     * the result file on cancel.
     */
    private static boolean mIsInitSetting = false;

    private ArrayList<SettingsItemInfo> mSettingsItemInfoList = null;
    public View mFooterDividerView;
    /**
     * Set to true on every onCreateView.
     */
    public boolean isDailExpanded;

    /**
     *
     * @return true if it is from CreateClock
     */
    public static boolean isFromCreateClock() {
        Log.i(TAG, "isFromCreateClock() : " + mIsFromCreateClock);
        return mIsFromCreateClock;
    }

    /**
     * Runs on every group click. It derives a row kind from the item's title type and setting
     * type, then acts on that kind. It always returns false, so the list keeps its own expand and
     * collapse behaviour.
     */
    private ExpandableListView.OnGroupClickListener mItemClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View view, int position, long id) {

            Log.d(TAG, "onItemClick() - position :  " + position);

            // The index is recorded before validation, so even an out-of-range position is stored.
            setClickedIndex(position);
            // An empty or stale list, or a position past its end, ends the click before any item
            // is read.
            if (mSettingsItemInfoList == null || mSettingsItemInfoList.size() == 0
                    || position >= mSettingsItemInfoList.size()) {
                Log.e(TAG, "mSettingsItemInfoList is null!!!");
                return false;
            }

            int setting_type;
            String titleType = mSettingsItemInfoList.get(position).getTitleType();
            String settingType = mSettingsItemInfoList.get(position).getSettingType();

            // Switching on a null title or setting type throws NullPointerException, so parsed
            // items must carry both.
            switch (titleType) {
                // Single-line mapping. For example, title type "title" with setting type
                // "checkbox" gives ITEM_SINGLE_LINE_CHECKBOX (2), and any unknown type gives
                // ITEM_SINGLE_LINE.
                case TITLE_TYPE_ATTRIBUTE_TITLE:
                    switch (settingType) {
                        case "checkbox":
                            setting_type = ITEM_SINGLE_LINE_CHECKBOX;
                            break;

                        case "switch":
                            setting_type = ITEM_SINGLE_LINE_SWITCH;
                            break;

                        case "inputbox":
                            setting_type = ITEM_SINGLE_LINE_INPUTBOX;
                            break;

                        case "category":
                            setting_type = ITEM_LISTVIEW_CATEGORY;
                            break;

                        case "background":
                            setting_type = ITEM_BACKGROUND;
                            break;

                        case "clock_dial" :
                            setting_type = ITEM_CLOCK_DIAL;
                            break;

                        case "clock_hand" :
                            setting_type = ITEM_CLOCK_HAND;
                            break;

                        case "clock_font" :
                            setting_type = ITEM_CLOCK_FONT;
                            break;

                        case "clock_color" :
                            setting_type = ITEM_CLOCK_COLOR;
                            break;

                        case "clock_style" :
                            setting_type = ITEM_CLOCK_STYLE;
                            break;

                        default:
                            setting_type = ITEM_SINGLE_LINE;
                            break;
                    }
                    break;
                default:
                    // Double-line mapping. For example, setting type "listbox" gives
                    // ITEM_DOUBLE_LINE_LISTBOX (8). Category, background and the clock_* setting
                    // types are only recognised under the "title" title type.
                    switch (settingType) {
                        case "listbox":
                            setting_type = ITEM_DOUBLE_LINE_LISTBOX;
                            break;

                        case "inputbox":
                            setting_type = ITEM_DOUBLE_LINE_INPUTBOX;
                            break;

                        case "checkbox":
                            setting_type = ITEM_DOUBLE_LINE_CHECKBOX;
                            break;

                        case "switch":
                            setting_type = ITEM_DOUBLE_LINE_SWITCH;
                            break;
                        default:
                            setting_type = ITEM_DOUBLE_LINE;
                            break;
                    }
                    break;
            }

            Log.d(TAG, "onItemClick() - setting_type = " + setting_type);

            // Navigation-style rows only record the position here. Their own views in the adapter
            // handle the rest.
            switch (setting_type) {
                case ITEM_SINGLE_LINE:
                case ITEM_DOUBLE_LINE:
                case ITEM_DOUBLE_LINE_LISTBOX:
                case ITEM_SINGLE_LINE_INPUTBOX:
                case ITEM_BACKGROUND:
                case ITEM_CLOCK_DIAL :
                case ITEM_CLOCK_FONT :
                case ITEM_CLOCK_HAND :
                case ITEM_CLOCK_COLOR :
                case ITEM_CLOCK_STYLE :
                    Log.d(TAG, "isClicked type - " + setting_type);
                    isClicked = position;
                    break;

                case ITEM_SINGLE_LINE_CHECKBOX:
                case ITEM_DOUBLE_LINE_CHECKBOX:
                    // The checkbox view is flipped first, and the model is then updated from the
                    // view's new state.
                    CheckBox checkbox = view.findViewById(R.id.checkbox);
                    if (checkbox.isChecked()) {
                        checkbox.setChecked(false);
                    } else {
                        checkbox.setChecked(true);
                    }

                    if (setting_type == ITEM_DOUBLE_LINE_CHECKBOX) {
                        TextView textView = view.findViewById(R.id.text1);
                        String checkBoxText = mSettingsItemInfoList.get(position).getSubTitle();
                        // With at least one checkbox item, ChangeCheckedStatus derives a new
                        // subtitle from the current one. A null or empty result keeps the old
                        // subtitle, though the text view is still refreshed.
                        if (mSettingsItemInfoList.get(position).getCheckBox().getItem().length > 0) {
                            checkBoxText = mSettingsItemInfoList.get(position).getCheckBox().ChangeCheckedStatus(checkBoxText);

                            if (checkBoxText != null && checkBoxText.length() > 0) {
                                mSettingsItemInfoList.get(position).setSubTitle(checkBoxText);
                            }

                            textView.setText(mSettingsItemInfoList.get(position).getSubTitle());
                        }
                    }

                    // The model keeps the state as the strings "yes" and "no".
                    if (checkbox.isChecked()) {
                        mSettingsItemInfoList.get(position).getCheckBox().setChecked("yes");
                    } else {
                        mSettingsItemInfoList.get(position).getCheckBox().setChecked("no");
                    }

                    try {
                        // Each toggle is persisted to the result XML at once. A failure is only
                        // printed, and the on-screen state stays changed.
                        SettingsParser.getInstance().makeResultXML();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mSettingsMultiAdapter.notifyDataSetChanged();
                    break;

                case ITEM_LISTVIEW_CATEGORY:
                    break;
                case ITEM_DOUBLE_LINE_INPUTBOX:
                    showInputDialog(position);
                    break;
                default:
                    Log.d(TAG, "Default type : " + setting_type);
                    break;
            }
            return false;
        }
    };

    //================================================================================
    // Override Methods
    //================================================================================

    private CountDownTimer mThumbnailSetTimer = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView()");

        // The host activity is kept as the context. onDestroy clears it, and the delayed capture
        // in captureClockViewToFile checks it for null.
        mContext = getActivity();

        mHostManagerInterface = HostManagerInterface.getInstance();
        mDeviceId = HostManagerUtils.getCurrentDeviceID(mContext);

        // Must run before doInit, because doInit is given mPackageName and mIsFromCreateClock,
        // which this call fills from the intent.
        getIntentExtra();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.samsung.uhm.action.STEALTH_SHUTDOWN");
        intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        // Registered on every create and unregistered in onDestroy. The receiver closes the screen
        // on the two actions.
        mContext.registerReceiver(mBroadcastReceiver, intentFilter);

        doInit(mPackageName, mIsFromCreateClock);

        File xmlFile = new File(mOriginalXMLPath);
        // File.length() is 0 for a missing file as well as an empty one. Either case marks this as
        // an initial setting, and cancel then deletes the result XML.
        mIsInitSetting = (xmlFile.length() > 0) ? false : true;
        mMainListIndex = 0;

        // Launched from the clocks screen, the clock detail layout with a footer divider is used.
        // Otherwise the generic settings layout is used.
        if (mIsFromClocks) {
            mInflaterView = inflater.inflate(R.layout.fragment_clock_detail_setting, container, false);
            mFooterDividerView = mInflaterView.findViewById(R.id.dividerFooter);
        } else {
            mInflaterView =  inflater.inflate(R.layout.fragment_settings_main, container, false);
        }

        isDailExpanded = true;

        return mInflaterView;
    }

    @Override
    protected void customizeActionBar() {
        // Only the clocks-screen entry changes the action bar, and on API 23 and above it also
        // tints the status bar.
        if (mIsFromClocks) {
            super.customizeActionBar();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.clock_sampler_bg_color));
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.i(TAG, "onViewCreated()");

        // The host SettingsMain fragment holds the preview as a child fragment. It is also kept
        // for launching the crop activity.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        Fragment f = fragmentManager.findFragmentById(R.id.general_layout);
        if (f instanceof SettingsMain) {
            mSettingsMainFragment = (SettingsMain)f;

            FragmentManager childFragmentManager = f.getChildFragmentManager();
            Fragment previewFragment = childFragmentManager.findFragmentById(R.id.detail_setting_clock_preview_fragment);
            mPreviewFragment = (ClockPreviewFragment) previewFragment;
        }
        // The clock view getters below need mPreviewFragment from the lookup above.
        mDigitalClockView = mPreviewFragment.getDigitalClock();
        mAnalogClockView = mPreviewFragment.getAnalogClock();
        mColorBandClockView = mPreviewFragment.getColorBandClock();
        mActivityCirclesClockView = mPreviewFragment.getActivityCirclesClock();
        mSummary1ClockView = mPreviewFragment.getSummary1Clock();
        mSummary2ClockView = mPreviewFragment.getSummary2Clock();
        mActivitySparklesClockView = mPreviewFragment.getActivitySparklesClock();
        mFitnessPro1ClockView = mPreviewFragment.getFitnessPro1Clock();
        mFitnessPro2ClockView = mPreviewFragment.getFitnessPro2Clock();
        mFitnessPro3ClockView = mPreviewFragment.getFitnessPro3Clock();
        mFitnessPro4ClockView = mPreviewFragment.getFitnessPro4Clock();
        mStepCount2ClockView = mPreviewFragment.getStepCount2Clock();

        // When an idle clock setup exists, the parser is reloaded and labelled with that clock's
        // package and display name.
        ClocksSetup clocksSetup = ClockUtils.getIdleClockSetup(mContext);
        if (clocksSetup != null) {
            SettingsParser.getInstance().parseXML(mContext);
            SettingsParser.getInstance().getSettingsAppInfo().setPackageName(clocksSetup.getPackageName());
            SettingsParser.getInstance().getSettingsAppInfo().setDisplayName(clocksSetup.getClockName());

            mSettingsItemInfoList = SettingsParser.getInstance().getSettingsItemInfoList();
        }

        initBackground();
        // The list is read again after initBackground, so the adapter always gets the parser's
        // current list even when no idle clock was found.
        mSettingsItemInfoList = SettingsParser.getInstance().getSettingsItemInfoList();

        try {
            // If the adapter cannot be built, the exception is only printed and the list view
            // below receives a null adapter.
            mSettingsMultiAdapter = new SettingsMultiAdapter(mSettingsMainFragment, this, mSettingsItemInfoList, mPackageName);
        } catch(ParserConfigurationException e){
            e.printStackTrace();
        }


        mSettingsListView = (ExpandableListView) mInflaterView.findViewById(R.id.list);

        mSettingsListView.setAdapter(mSettingsMultiAdapter);
        mSettingsListView.setGroupIndicator(null);
        mSettingsListView.setOnGroupClickListener(mItemClickListener);
        mSettingsListView.setItemsCanFocus(true);
        mSettingsListView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
    }

    @Override
    public void onStart() {
        // On phones the screen is marked as a second-depth page before the base onStart runs.
        if(!Utilities.isTablet()) {
            setSecondDepth(true);
        }
        super.onStart();
        Log.i(TAG, "onStart()");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume()");
        // The intent is re-read on every resume, so the flags and names follow the activity's
        // current intent.
        getIntentExtra();

        if (mPreviewFragment != null) {
            ClocksSetup clocksSetup = ClockUtils.getIdleClockSetup(mContext);
            // Redraws the preview from the idle clock setup each time the fragment becomes
            // visible.
            mPreviewFragment.drawClockPreview(clocksSetup);
        }

        // Refreshes the adapter from the parser, because the parser's list can change while
        // another screen is in front.
        mSettingsItemInfoList = SettingsParser.getInstance().getSettingsItemInfoList();
        mSettingsMultiAdapter.updateSettingInfo(mSettingsItemInfoList);
        mSettingsMultiAdapter.notifyDataSetChanged();
        mActionBarHelper.removeAllActionBarButtons();

        if (mHostManagerInterface != null) {
            // The handler is attached on resume, so messages from the wearable reach this fragment
            // only after it has resumed.
            mHostManagerInterface.setClockSetupListener(mClockDetailSettingHandler);
            mHostManagerInterface.setClockSettingsMainListener(mClockDetailSettingHandler);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause()");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "onStop()");
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy()");

        // Undoes the registration from onCreateView. This is skipped if the context is already
        // cleared.
        if(mContext != null) {
            mContext.unregisterReceiver(mBroadcastReceiver);
        }

        if(mThumbnailSetTimer != null){
            mThumbnailSetTimer.cancel();
            mThumbnailSetTimer = null;
        }

        // The adapter is destroyed and detached before the items are freed, so the list no longer
        // draws from them.
        if(mSettingsMultiAdapter != null){
            mSettingsMultiAdapter.destroyAdapter();
            mSettingsMultiAdapter = null;
        }

        if(mSettingsListView != null){
            mSettingsListView.setAdapter((ExpandableListAdapter) null);
            mSettingsListView.setOnGroupClickListener(null);
            mSettingsListView = null;
        }

        // Each item is destroyed and the list emptied. The list came from
        // SettingsParser.getSettingsItemInfoList(), so this clears whatever that call returned.
        if (mSettingsItemInfoList != null) {
            for (SettingsItemInfo info : mSettingsItemInfoList) {
                if (info != null) {
                    info.destroy();
                }
            }
            mSettingsItemInfoList.clear();
            mSettingsItemInfoList = null;
        }

        // Clearing the context makes any capture still pending in captureClockViewToFile return
        // without writing.
        mContext = null;

        super.onDestroy();
    }

    /**
     * Returns the static index set by setClickedIndex, not the row stored in isClicked.
     */
    private int getClickedIndex() {
        Log.i(TAG, "getClickedIndex()");
        return mMainListIndex;
    }

    /**
     *
     * @param position clicked position
     */
    public static void setClickedIndex(int position) {
        // Static, so the last click in any instance decides the row that onActivityResult updates.
        Log.i(TAG, "setClickedIndex() - position : " + position);

        mMainListIndex = position;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i(TAG, "onOptionsItemSelected()");

        // The home button is treated like back, and the base handler still runs after it.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.i(TAG, "onActivityResult() requestCode : " + requestCode + " resultCode : " + resultCode);

        // Handles three flows: a complication pick, a gallery pick that starts a crop, and the
        // crop result.
        switch (requestCode) {
            case REQUEST_CODE_CHANGE_COMPLICATION:
                Log.i(TAG, "onActivityResult() - REQUEST_CODE_CHANGE_COMPLICATION");

                // The list screen reports a pick with result code ITEM_DOUBLE_LINE_LISTBOX (8) and
                // puts the choice in extras. Any other code is ignored.
                if (resultCode == ITEM_DOUBLE_LINE_LISTBOX) {
                    Log.i(TAG, "onActivityResult() - ITEM_DOUBLE_LINE_LISTBOX");

                    String id = data.getStringExtra("id");
                    String location = data.getStringExtra(ATTRIBUTE_NAME_LOCATION);
                    String packageName = data.getStringExtra("packageName");
                    String displayName = data.getStringExtra("displayName");

                    Log.d(TAG, "onActivityResult() - id : " + id + " / location : " + location +
                            " / packageName : " + packageName + " / displayName : " + displayName);

                    // The id is compared with the literal string "null". A missing extra would
                    // make id itself null and throw here.
                    if (!id.equals("null")) {
                        if (mSettingsItemInfoList != null) {
                            // The row updated is the one recorded by setClickedIndex. Its subtitle
                            // and list item take the returned id, location, package and display
                            // name.
                            SettingsItemInfo settingsItemInfo = mSettingsItemInfoList.get(getClickedIndex());
                            settingsItemInfo.setSubTitle(displayName);
                            SettingsItemAppsClockListItem listItem = settingsItemInfo.getAppsClockListItem();
                            listItem.setID(id);
                            listItem.setLocation(location);
                            listItem.setPackageName(packageName);
                            listItem.setDisplayName(displayName);
                            mSettingsMultiAdapter.notifyDataSetChanged();
                        }

                        try {
                            // The pick is persisted even when the item list is null.
                            SettingsParser.getInstance().makeResultXML();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // if ID is null, Watchface settings had been applied from SamsungGear Application.
                        Log.e(TAG, "id is null!!!, New watch setting applied via Samsung Gear application.");
                    }
                }

                break;

            case REQUEST_CODE_GALLERY :
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // The gallery name has no extension yet. The crop output is written under
                        // the external cache directory with that bare name, and ".png" is added
                        // only when the crop result is stored.
                        mSettingsMultiAdapter.sPhotoFile = getNewGalleryFileName();
                        mSettingsMultiAdapter.sPhotoPath = getActivity().getExternalCacheDir() + "/" + mSettingsMultiAdapter.sPhotoFile;
                        Log.d(TAG, "REQUEST_CODE_GALLERY - sPhotoFile : " + mSettingsMultiAdapter.sPhotoFile);
                        Log.d(TAG, "sPhotoPath : " + mSettingsMultiAdapter.sPhotoPath);

                        Uri output = Uri.fromFile(new File(mSettingsMultiAdapter.sPhotoPath));
                        Uri dataUri = data.getData();

                        Log.d(TAG, "dataUri : " + dataUri);

                        String google_photo_url = dataUri.toString();
                        // A URI from the photos content provider named here that contains encoded
                        // ":" and "/" is rebuilt. Its path is cut from "external/" up to
                        // "/ACTUAL", and its authority is set to "media".
                        if(google_photo_url.contains("com.google.android.apps.photos.contentprovider")) {
                            Log.d(TAG, "google photo");
                            if (google_photo_url.contains("%3A") && google_photo_url.contains("%2F")) {
                                Log.d(TAG, "URL was wrong");
                                String path = dataUri.getPath();
                                // If either marker is missing, indexOf returns -1 and substring
                                // throws. The surrounding catch logs it, and no crop starts.
                                path = path.substring(path.indexOf("external/"), path.indexOf("/ACTUAL"));
                                Uri.Builder builder = dataUri.buildUpon();
                                builder.path(path);
                                builder.authority("media");
                                dataUri = builder.build();
                                Log.d(TAG, "newUri : " + dataUri);
                            }
                        }

                        Intent cropIntent = new Intent("com.android.gearmanager.action.CROP");
                        cropIntent.setDataAndType(dataUri, "image/*");
                        // Output size and aspect both use the adapter's resolution, so the crop
                        // matches the device screen in pixels.
                        cropIntent.putExtra("outputX", mSettingsMultiAdapter.mResolutionWidth);
                        cropIntent.putExtra("outputY", mSettingsMultiAdapter.mResolutionHeight);
                        cropIntent.putExtra("aspectX", mSettingsMultiAdapter.mResolutionWidth);
                        cropIntent.putExtra("aspectY", mSettingsMultiAdapter.mResolutionHeight);
                        cropIntent.putExtra("set-as-contactphoto", true);
                        cropIntent.putExtra("noFaceDetection", true);
                        cropIntent.putExtra("scale", true);
                        cropIntent.putExtra("output", output);

                        // Started from the host SettingsMain fragment with REQUEST_CODE_CROP, and
                        // the crop writes to the output URI set above.
                        mSettingsMainFragment.startActivityForResult(cropIntent, REQUEST_CODE_CROP);
                    } catch (Exception e) {
                        Log.w(TAG, e.getMessage(), e);
                    }

                } else {
                    // A cancelled pick restores the background shown before it.
                    mSettingsMultiAdapter.showBackgroundImage();
                }
                break;

            case REQUEST_CODE_CROP :
                if (resultCode == Activity.RESULT_OK) {
                    // For example, a photo file "extended_wallpaper_12345" is stored as
                    // "extended_wallpaper_12345.png". That suffix is the four characters
                    // myComparator strips.
                    String saveFileName = mSettingsMultiAdapter.sPhotoFile + ".png";
                    mHostManagerInterface.setAddGalleryImage(mDeviceId, mHistoryBGClockName, saveFileName, mSettingsMultiAdapter.sPhotoPath);

                    // The new image joins the on-screen list and the list is re-sorted, so it
                    // appears first as the highest index.
                    mScreenHistoryBGList.add(saveFileName);
                    Collections.sort(mScreenHistoryBGList, myComparator);

                    // Recorded as created in this session, so cancelSetting can ask the device to
                    // delete it.
                    mCreateHistoryBGList.add(saveFileName);

                    mSettingsMultiAdapter.updateGalleryImage(saveFileName);
                    mSettingsMultiAdapter.showBackgroundImage();

                } else {
                    mSettingsMultiAdapter.showBackgroundImage();
                }
                break;

            default :
                break;
        }
    }

    /**
     * Shows a text dialog for a double-line input row. The subtitle is stored Base64-encoded, so
     * it is decoded for display and encoded again on OK.
     */
    private void showInputDialog(final int position) {
        Log.i(TAG, "showInputDialog()");

        final CustomDialog renameDialog = new CustomDialog(getActivity(), 4);
        renameDialog.setTitleText(mSettingsItemInfoList.get(position).getTitle());
        String decodedStr = "";
        // Flag 0 is Base64.DEFAULT. A subtitle that is not valid Base64 makes decode throw
        // IllegalArgumentException.
        byte[] decode = Base64.decode(mSettingsItemInfoList.get(position).getSubTitle(), 0);
        decodedStr = new String(decode);
        Log.d(TAG, "decodedSubTitle : " + decodedStr);
        renameDialog.setMessageText(decodedStr);
        renameDialog.setCanceledOnTouchOutside(false);

        renameDialog.setOkHandler(new Handler() {
            @Override
            public void handleMessage(Message msg_confirm) {
                renameDialog.dismiss();
                String sName = renameDialog.getMessageText();

                // An empty name shows a toast and leaves the stored subtitle unchanged. The dialog
                // has already been dismissed at that point.
                if(sName.isEmpty()){
                    Toast.makeText(mContext, "Invalid clock name", Toast.LENGTH_SHORT).show();
                    return;
                }
                // getBytes uses the platform default charset, as does the decoding String
                // constructor above, so both sides use the same encoding.
                String encodedStr = Base64.encodeToString(sName.getBytes(), 0);

                mSettingsItemInfoList.get(position).setSubTitle(encodedStr);

                mSettingsMultiAdapter.notifyDataSetChanged();
                try {
                    // The change is written to the result XML at once, as checkbox toggles are.
                    SettingsParser.getInstance().makeResultXML();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        renameDialog.setCancelHandler(new Handler() {
            @Override
            public void handleMessage(Message msg_cancel) {
                renameDialog.dismiss();
            }
        });
        renameDialog.show();
    }

    /**
     * Looks up a string resource by name in this app's package. For example, "popup_save_body"
     * returns its localized text, while a name with no resource returns itself unchanged.
     */
    public String getStringResourceByName(String aString) {
        String packageName = mContext.getPackageName();
        int resId = getResources()
                .getIdentifier(aString, "string", packageName);
        if (resId == 0) {
            return aString;
        } else
            return getString(resId);
    }

    /**
     * Overwrites the fields only when the intent has extras. Without extras, earlier values stay,
     * including the static mIsFromCreateClock.
     */
    private void getIntentExtra() {
        Log.i(TAG, "getIntentExtra()");
        Intent intent = getActivity().getIntent();
        if (intent.getExtras() != null) {
            mPackageName = intent.getStringExtra("PackageName");
            mImageFileName = intent.getStringExtra("ImageFileName");
            mIsFromClocks = intent.getBooleanExtra("IsFromClocks", false);
            mIsFromCreateClock = intent.getBooleanExtra("IsFromCreateClock", false);

            Log.d(TAG, "getIntentExtra() - mPackageName : " + mPackageName + " / mImageFileName : " + mImageFileName +
                    " / mIsFromClocks : " + mIsFromClocks + " / mIsFromCreateClock : " + mIsFromCreateClock);
        } else {
            Log.d(TAG, "intent.getExtras() is not Exist!!!");
        }
    }

    /**
     * Logs the three history lists. Each null list is skipped.
     */
    private void printHistoryBGList() {
        Log.d(TAG, "printHistoryBGList()");

        if (mCreateHistoryBGList != null) {
            final int size = mCreateHistoryBGList.size();
            for (int index = 0; index < size; index++) {
                Log.d(TAG, "mCreateHistoryBGList[" + index + "] = " + mCreateHistoryBGList.get(index));
            }
        }

        if (mDeleteHistoryBGList != null) {
            final int size = mDeleteHistoryBGList.size();
            for (int index = 0; index < size; index++) {
                Log.d(TAG, "mDeleteHistoryBGList[" + index + "] = " + mDeleteHistoryBGList.get(index));
            }
        }

        if (mScreenHistoryBGList != null) {
            final int size = mScreenHistoryBGList.size();
            for (int index = 0; index < size; index++) {
                Log.d(TAG, "mScreenHistoryBGList[" + index + "] = " + mScreenHistoryBGList.get(index));
            }
        }
    }

    /**
     * Order matters here. The edit history is logged, the preview is captured, and the result XML
     * is written before the temp XML is deleted and the result is sent as install or modify.
     * Finally the clock list is pushed and images removed in this session are deleted on the
     * device. When the result XML cannot be built, it returns false and sends nothing.
     */
    @Override
    public boolean doSave() {
        Log.i(TAG, "doSave()");

        StringBuilder editHistoryString;
        editHistoryString = new StringBuilder("");

        // Builds "key,value" pairs joined by commas with none after the last. For example, the
        // entries {3 -> "red", 5 -> "bold"} give "3,red,5,bold".
        if (SettingsMultiAdapter.getEditHistory().size() > 0) {
            int numOfEntriesRemaining = SettingsMultiAdapter.getEditHistory().size();
            int count = 1;
            for (Map.Entry<Integer, String> entry : SettingsMultiAdapter.getEditHistory().entrySet()) {
                Log.i(TAG, "key = " + entry.getKey() + " value = " + entry.getValue());
                editHistoryString.append(entry.getKey());
                editHistoryString.append(",");
                editHistoryString.append(entry.getValue());
                // count tracks the entry just appended, so the separator is added after every
                // entry except the last.
                if (count != numOfEntriesRemaining) {
                    editHistoryString.append(",");
                    count++;
                }
            }
        }

        String strPackageName = "";
        // The package of the current idle clock is logged. It stays an empty string when there is
        // no idle setup.
        ClocksSetup clocksSetup = ClockUtils.getIdleClockSetup(mContext);
        if (clocksSetup != null) {
            strPackageName = clocksSetup.getPackageName();
        }

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        String savePressedTime = sdf.format(cal.getTime());
        TimeZone current = TimeZone.getDefault();

        Log.i(TAG, "string getting logged = " + editHistoryString.toString());

        // The log record joins the action label, package, edit history, timezone short name and
        // ID, and the local time formatted dd/MM/yyyy HH:mm:ss.
        LoggerUtil.insertLog(mContext, "G048", "Stylize Watch face on manager"
                + "," + strPackageName + "," + editHistoryString.toString() + "," + current.getDisplayName(false, TimeZone.SHORT) +
                " " + current.getID() + "," + savePressedTime);

        // Clearing the changed flag first means a later back press leaves without prompting.
        mSettingsMultiAdapter.setIsSettingChanged(false);

        // Every group is collapsed before the preview is captured.
        for (int index = 0; index < mSettingsMultiAdapter.getGroupCount(); index++) {
            Log.i(TAG, "collapsing tbhe group");
            mSettingsListView.collapseGroup(index);
        }

        View clockView = null;
        // The selected clock type chooses which preview view to capture. onTimeChanged(true) runs
        // on it first. An unknown or null type leaves clockView null, and then no image is
        // written.
        String clockWfType = SettingsParser.getInstance().getSettingsClockPreviewInfo().getSelectedClockType();

        if(clockWfType != null) {
            if(clockWfType.equalsIgnoreCase(ClockUtils.CLOCK_TYPE_DIGITAL_FIT2)) {
                clockView = getDigitalClockView().getView();
                getDigitalClockView().onTimeChanged(true);
            } else if(clockWfType.equalsIgnoreCase(ClockUtils.CLOCK_TYPE_ANALOG_FIT2)) {
                clockView = getAnalogClockView().getView();
                getAnalogClockView().onTimeChanged(true);
            } else if(clockWfType.equalsIgnoreCase(ClockUtils.CLOCK_TYPE_COLOR_BAND_FIT2)) {
                clockView = getColorBandView().getView();
                getColorBandView().onTimeChanged(true);
            } else if(clockWfType.equalsIgnoreCase(ClockUtils.CLOCK_TYPE_ACTIVITY_CIRCLES_FIT2)) {
                clockView = getActivityCirclesView().getView();
                getActivityCirclesView().onTimeChanged(true);
            } else if(clockWfType.equalsIgnoreCase(ClockUtils.CLOCK_TYPE_SUMMARY1_FIT2)) {
                clockView = getSummary1View().getView();
                getSummary1View().onTimeChanged(true);
            } else if(clockWfType.equalsIgnoreCase(ClockUtils.CLOCK_TYPE_SUMMARY2_FIT2)) {
                clockView = getSummary2View().getView();
                getSummary2View().onTimeChanged(true);
            } else if(clockWfType.equalsIgnoreCase(ClockUtils.CLOCK_TYPE_ACTIVITY_SPARKLES_FIT2)) {
                clockView = getActivitySparklesView().getView();
                getActivitySparklesView().onTimeChanged(true);
            } else if(clockWfType.equalsIgnoreCase(ClockUtils.CLOCK_TYPE_FITNESS_PRO1_FIT2)) {
                clockView = getFitnessPro1View().getView();
                getFitnessPro1View().onTimeChanged(true);
            } else if(clockWfType.equalsIgnoreCase(ClockUtils.CLOCK_TYPE_FITNESS_PRO2_FIT2)) {
                clockView = getFitnessPro2View().getView();
                getFitnessPro2View().onTimeChanged(true);
            } else if(clockWfType.equalsIgnoreCase(ClockUtils.CLOCK_TYPE_FITNESS_PRO3_FIT2)) {
                clockView = getFitnessPro3View().getView();
                getFitnessPro3View().onTimeChanged(true);
            } else if(clockWfType.equalsIgnoreCase(ClockUtils.CLOCK_TYPE_FITNESS_PRO4_FIT2)) {
                clockView = getFitnessPro4View().getView();
                getFitnessPro4View().onTimeChanged(true);
            } else if(clockWfType.equalsIgnoreCase(ClockUtils.CLOCK_TYPE_STEP_COUNT2_FIT2)) {
                clockView = getStepCount2View().getView();
                getStepCount2View().onTimeChanged(true);
            }
        }
        // The capture is posted with a delay, so it runs after doSave has returned and after the
        // result XML is written below.
        captureClockViewToFile(mImageFileName, clockWfType, clockView);

        try {
            // If the result XML cannot be built, saving stops here and returns false. The temp XML
            // is kept and nothing is sent.
            SettingsParser.getInstance().makeResultXML();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        File deletedXMLfile = new File (mTempXMLPath);
        boolean mIsdeleted = deletedXMLfile.delete();
        Log.e(TAG, "temp xml file delete is " + mIsdeleted);

        // A clock opened from the create flow is sent as an install, and any other clock as a
        // modify. Both use the idle setup read above.
        if (mIsFromCreateClock) {
            SettingsParser.getInstance().sendSettingResultInfoForInstall(clocksSetup.getClockType());
        } else {
            SettingsParser.getInstance().sendSettingResultInfoForModify(clocksSetup.getClockType());
        }

        ArrayList<ClocksSetup> clocksSetupList = ClockUtils.getClockSetupList(mContext);
        // The full clock setup list is pushed to the device for the current package.
        mHostManagerInterface.setClocksSetup(mDeviceId, clocksSetupList, mPackageName,false);

        // Only images removed during this session are sent for deletion, and only on save.
        if (mDeleteHistoryBGList != null && mDeleteHistoryBGList.size() > 0) {
            Log.d(TAG, "save - send delete image list to WMS");
            mHostManagerInterface.setDeleteGalleryImage(mDeviceId, mHistoryBGClockName, mDeleteHistoryBGList);
        }

        printHistoryBGList();
        return true;
    }

    @Override
    protected boolean doCancel() {
        Log.i(TAG, "doCancel()");
        cancelSetting();
        getActivity().finish();
        return true;
    }

    /**
     * Captures currentView about 50 ms later on the main looper, scales it to 216 by 432 and
     * writes a PNG. A name containing the plugin package string is used as a full path. Any other
     * name goes under the device folder.
     */
    public void captureClockViewToFile(final String fileName, final String clockType, final View currentView) {
        Log.i(TAG, "captureDigitalClockToFile() - fileName : " + fileName + " / clockType : " + clockType);

        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Once onDestroy has cleared the context, the fragment is gone and nothing is
                // captured.
                if (mContext == null) {
                    return;
                }

                Bitmap ret = null;

                if (currentView != null) {
                    // Enabling the drawing cache makes getDrawingCache return the view's current
                    // rendering. It may still return null, and then nothing is saved.
                    currentView.setDrawingCacheEnabled(true);
                    ret = currentView.getDrawingCache();
                }

                if (ret != null) {
                    Bitmap cropped;

                    // The capture is scaled with filtering to the fixed size, whatever the view's
                    // own size is.
                    cropped = Bitmap.createScaledBitmap(ret, CAPTURED_IMAGE_WIDTH, CAPTURED_IMAGE_HEIGHT, true);

                    // A plain file name is resolved against the device folder from ClockUtils.
                    if (!fileName.contains("com.samsung.android.gearfit2plugin")) {
                        String filePath = ClockUtils.getGMDeviceFolderFullPath(mContext) + fileName;
                        File dir = new File(filePath);

                        //create File for image use
                        try {
                            if (dir.createNewFile())
                                Log.w(TAG, "candidate file created successfully");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // The second argument true limits read and write permission to the owner.
                        // A failure is only logged.
                        boolean setReadable = dir.setReadable(true, true);
                        boolean setWritable = dir.setWritable(true, true);
                        if (!setReadable || !setWritable) {
                            Log.e(TAG, "permission denied - setRead : " + setReadable + " / setWrite : " + setWritable);
                        }

                        FileOutputStream outStream = null;

                        try {
                            Log.d(TAG, "saving bitmap to file " + dir);
                            outStream = new FileOutputStream(dir);
                            // PNG is lossless, so the quality value 100 has no effect on the
                            // output.
                            cropped.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                            outStream.flush();
                            Log.d(TAG, "saving image return true");
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            Log.d(TAG, "saving image return true");
                        } catch (IOException e) {
                            e.printStackTrace();
                            Log.d(TAG, "saving image return true");
                        } finally {
                            // The scaled copy is recycled after the write, whether or not the
                            // write succeeded. The drawing cache bitmap itself is left alone.
                            if (cropped != null) {
                                cropped.recycle();
                                cropped = null;
                            }
                            if (outStream != null) {
                                try {
                                    outStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        FileOutputStream outStream = null;

                        try {
                            // The name contains the package string, so it is opened directly as a
                            // path.
                            outStream = new FileOutputStream(fileName);
                            cropped.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                            outStream.flush();
                            Log.d(TAG, "saving image return true");
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            Log.d(TAG, "saving image return true");
                        } catch (IOException e) {
                            e.printStackTrace();
                            Log.d(TAG, "saving image return true");
                        } finally {
                            if (cropped != null) {
                                cropped.recycle();
                                cropped = null;
                            }

                            if (outStream != null) {
                                try {
                                    outStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }, 50);
    }

    @Override
    public boolean onBackPressed() {
        Log.i(TAG, "onBackPressed()");

        // With unsaved changes it returns false and shows the save dialog. Otherwise it discards
        // the changes and returns true.
        if (mSettingsMultiAdapter.isSettingChanged()) {
            showSaveDialog();
            return false;
        }

        cancelSetting();
        return true;
    }

    /**
     * Discards this session. It removes the temp files, removes the result XML when this was an
     * initial setting, clears the changed flag, and asks the device to delete images added in this
     * session.
     */
    private void cancelSetting() {
        Log.i(TAG, "cancelSetting()");

        deleteTempFiles();
        deleteResultXML();

        mSettingsMultiAdapter.setIsSettingChanged(false);

        if (mCreateHistoryBGList != null && mCreateHistoryBGList.size() > 0) {
            Log.d(TAG, "cancel - send delete image list to WMS");
            mHostManagerInterface.setDeleteGalleryImage(mDeviceId, mHistoryBGClockName, mCreateHistoryBGList);
        }

        printHistoryBGList();
    }

    private void deleteResultXML() {
        Log.i(TAG, "deleteResultXML()");

        // Only when no original XML existed at start. The result file named <package>_result.xml
        // is deleted, the parser is reloaded, and the reloaded settings are sent as a modify.
        if (mIsInitSetting) {
            Log.i(TAG, "deleteResultXML() - mIsInitSetting is true!!!");
            String resultPath = ClockUtils.getGMDeviceFolderFullPath(mContext) + mPackageName + "_result.xml";
            File file = new File(resultPath);
            boolean b = file.delete();
            Log.d(TAG, resultPath + "delete [" + b + "]");
            SettingsParser.getInstance().parseXML(mContext);
            SettingsParser.getInstance().sendSettingResultInfoForModify(ClockUtils.getIdleClockSetup(mContext).getClockType());
        }
    }

    /**
     * Three buttons. Cancel keeps editing. Discard drops the changes, clears the edit history and
     * closes. OK saves, clears the history and closes.
     */
    private void showSaveDialog() {
        Log.i(TAG, "showSaveDialog()");

        final CommonDialog commonDialog = new CommonDialog(getActivity(), 0, 0, 6);
        commonDialog.createDialog();

        String dialogBody = mContext.getResources().getString(R.string.popup_save_body);
        commonDialog.setMessage(dialogBody);
        commonDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.dismiss();
            }
        });
        commonDialog.setDiscardBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commonDialog.dismiss();
                cancelSetting();
                clearHistory();
                getActivity().finish();
            }
        });
        commonDialog.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.dismiss();
                // When doSave returns false, the dialog is gone but the screen stays open with the
                // edits in place.
                if (!doSave()) {
                    return;
                }
                clearHistory();
                getActivity().finish();
            }
        });
        commonDialog.show();
    }

    /**
     * The edit history lives in static state on SettingsMultiAdapter, so clearing it affects every
     * instance.
     */
    public static void clearHistory() {
        if (SettingsMultiAdapter.getEditHistory().size() > 0) {
            Log.i(TAG, "mEditHistory Preference history is cleared");
            SettingsMultiAdapter.getEditHistory().clear();
        }
    }

    /**
     * Derives the wallpaper and gallery folders from the host's home background path for the
     * current device.
     */
    private void initBackground() {
        String homePath = mHostManagerInterface.getHomeBGImagePath(mDeviceId);
        String clockType = SettingsParser.getInstance().getSettingsClockPreviewInfo().getSelectedClockType();

        mWallpaperFolderPath = homePath + ClockUtils.CLOCK_PREVIEW_RESOURCE_FOLDER;
        mGalleryFolderPath = homePath + ClockUtils.GALLERY_FOLDER;


        Log.d(TAG, "initBackground()" + " - clockType : " + clockType + ", mWallpaperFolderPath : " + mWallpaperFolderPath +
                ", mGalleryFolderPath : " + mGalleryFolderPath);
    }

    /**
     * Removes the first entry equal to the given name. The loop must stop after removal because
     * the indexes shift and size was read once.
     */
    public void deleteScreenHistoryBG(String delFileName) {
        Log.d(TAG, "deleteScreenHistoryBG() - deletedFileName : " + delFileName);

        if (mScreenHistoryBGList != null) {
            final int size = mScreenHistoryBGList.size();
            for (int index = 0; index < size; index++) {
                String filePath = mScreenHistoryBGList.get(index);
                if (filePath.equals(delFileName)) {
                    Log.d(TAG, "success - " + delFileName + "is deleted in mScreenHistoryBGList");
                    mScreenHistoryBGList.remove(index);
                    break;
                }
            }
        } else {
            Log.e(TAG, "mScreenHistoryBGList is null");
        }
    }

    /**
     * Keeps only the names with the gallery prefix and sorts them newest first. A null input
     * returns without changing the current list.
     */
    private void loadHistoryBG(String[] historyBGList) {
        Log.d(TAG, "loadHistoryBG()");

        if (historyBGList == null) {
            Log.e(TAG, "historyBGList is null.");
            return;
        }

        mScreenHistoryBGList = HostManagerUtils.getFileList(historyBGList, "extended_wallpaper_");
        if (mScreenHistoryBGList == null || mScreenHistoryBGList.size() == 0) {
            Log.d(TAG, "No HistoryBG File.");
        } else {
            Collections.sort(mScreenHistoryBGList, myComparator);
        }
    }

    /**
     * Uses the current time in milliseconds as the index. A later pick gets a larger index and so
     * sorts first under myComparator.
     */
    private String getNewGalleryFileName() {
        long newIndex = System.currentTimeMillis();

        Log.d(TAG, "getNewGalleryFileName() - newIndex : " + newIndex);
        return  "extended_wallpaper_" + newIndex;
    }

    public DigitalClockView getDigitalClockView() {
        return mDigitalClockView;
    }

    public AnalogClockView getAnalogClockView() { return mAnalogClockView; }

    public ColorBandClockView getColorBandView() {
        return mColorBandClockView;
    }

    public ActivityCirclesClockView getActivityCirclesView() { return mActivityCirclesClockView; }

    public Summary1ClockView getSummary1View() { return mSummary1ClockView; }

    public Summary2ClockView getSummary2View() { return mSummary2ClockView; }

    public ActivitySparklesClockView getActivitySparklesView() { return mActivitySparklesClockView; }

    public FitnessPro1ClockView getFitnessPro1View() { return mFitnessPro1ClockView; }

    public FitnessPro2ClockView getFitnessPro2View() { return mFitnessPro2ClockView; }

    public FitnessPro3ClockView getFitnessPro3View() { return mFitnessPro3ClockView; }

    public FitnessPro4ClockView getFitnessPro4View() { return mFitnessPro4ClockView; }

    public StepCount2ClockView getStepCount2View() { return mStepCount2ClockView; }




    //================================================================================
    // BroadCast Receiver
    //================================================================================
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared with equals on it, so a broadcast without an action would
            // throw.
            String action = intent.getAction();
            Log.i(TAG, "action : " + action);

            // Discard pending changes and close on stealth shutdown or locale change
            if (action.equals("com.samsung.uhm.action.STEALTH_SHUTDOWN") ||
                    action.equals(Intent.ACTION_LOCALE_CHANGED)) {
                // The same cleanup as a cancel, except that the history images are not deleted on
                // the device. The activity then finishes.
                deleteTempFiles();
                deleteResultXML();
                getActivity().finish();
                onDestroy();
            }
        }
    };

    /**
     * Receives messages from the wearable once onResume has registered it. Each handled message
     * abandons the local edits and closes the screen.
     */
    private class ClockDetailSettingHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "ClockDetailSettingHandler() - msg.what : " + msg.what);

            // Messages that arrive while the activity is missing or finishing, or while the
            // fragment is not added, are dropped.
            if (getActivity() == null || (getActivity() != null && getActivity().isFinishing()) || !isAdded()) {
                Log.e(TAG, "ClockDetailSettingHandler handleMessage() Activity or fragment is finishing...");
                return;
            }

            // message ids as named in the log lines below
            switch (msg.what) {
                case GlobalConst.JSON_MESSAGE_CLOCK_SET_IDLE_RES_FROM_WEARABLE:
                case GlobalConst.JSON_MESSAGE_CHANGE_IDLE_CLOCK_FROM_WEARABLE:
                case GlobalConst.JSON_MESSAGE_WATCHFACE_ENTERED_DETAILSETTING_FROM_WEARABLE:
                    if (msg.what == GlobalConst.JSON_MESSAGE_WATCHFACE_ENTERED_DETAILSETTING_FROM_WEARABLE) {
                        Log.d(TAG, "ClockDetailSettingHandler() - JSON_MESSAGE_WATCHFACE_ENTERED_DETAILSETTING_FROM_WEARABLE");
                    } else if (msg.what == GlobalConst.JSON_MESSAGE_CLOCK_SET_IDLE_RES_FROM_WEARABLE) {
                        Log.d(TAG, "ClockDetailSettingHandler() - JSON_MESSAGE_CLOCK_SET_IDLE_RES_FROM_WEARABLE");
                    } else if (msg.what == GlobalConst.JSON_MESSAGE_CHANGE_IDLE_CLOCK_FROM_WEARABLE) {
                        Log.d(TAG, "ClockDetailSettingHandler() - JSON_MESSAGE_CHANGE_IDLE_CLOCK_FROM_WEARABLE");
                    }
                    // After discarding the local edits and reloading the clock list, control falls
                    // through into the next cases, so these messages also show the toast and
                    // finish.
                    cancelSetting();
                    ClockUtils.initClocksSetupList(mContext);
                case GlobalConst.JSON_MESSAGE_CLOCK_SETTING_RESPONSE_FROM_WEARABLE:
                case GlobalConst.JSON_MESSAGE_CLOCK_SETTING_CHANGED_FROM_WEARABLE:
                    if (msg.what == GlobalConst.JSON_MESSAGE_CLOCK_SETTING_RESPONSE_FROM_WEARABLE || msg.what == GlobalConst.JSON_MESSAGE_CLOCK_SETTING_CHANGED_FROM_WEARABLE) {
                        Log.d(TAG, "ClockDetailSettingHandler() - "
                              + ((msg.what == GlobalConst.JSON_MESSAGE_CLOCK_SETTING_CHANGED_FROM_WEARABLE) ?
                                  "JSON_MESSAGE_CLOCK_SETTING_CHANGED_FROM_WEARABLE" : "JSON_MESSAGE_CLOCK_SETTING_RESPONSE_FROM_WEARABLE"));
                    }
                    Toast.makeText(mContext, R.string.clock_new_clock_settings_applied_via_gear, Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                    break;

                case GlobalConst.JSON_MESSAGE_CHANGE_MY_APPS_REORDER_FROM_WEARABLE:
                    Log.i(TAG, "ClockDetailSettingHandler() - JSON_MESSAGE_CHANGE_MY_APPS_REORDER_FROM_WEARABLE");
                    // The preview is reconfigured before the toast and finish.
                    mPreviewFragment.configurationClockPreview();
                    Toast.makeText(mContext, R.string.clock_new_clock_settings_applied_via_gear, Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                    break;
                default:
                    break;
            }

            // The base handler runs for every message that passed the guard, including unhandled
            // ones.
            super.handleMessage(msg);
        }
    }
}
