/*
 * Shows the apps installed on the connected watch as a list and manages the store auto-update
 * settings for that device. On each start, loadMyAppsList pulls MyAppsSetup entries, and font and
 * IME entries when the device supports them, from the HostManagerInterface singleton. It filters
 * them and binds them to the list view through HMWatchAppsListAdapter. onResume registers the
 * inner MyHandler for app, locale and XML changes and wires the auto-update row and its
 * notification switch; onPause unregisters those listeners. Menu items and the action-bar button
 * open the reorder and uninstall screens through Navigator, passing lists as parcelable intent
 * extras. Auto-update choices are kept as per-device string preferences and are also sent to the
 * watch as JSON messages.
 */
package com.samsung.android.gearfit2plugin.activity.watchapps;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.samsung.android.app.watchmanager.plugin.libfactory.systemproperty.SystemPropertyFactory;
import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.Navigator;
import com.samsung.android.gearfit2plugin.activity.setting.items.SettingDoubleTextItem;
import com.samsung.android.gearfit2plugin.activity.setting.items.SettingDoubleTextWithSwitchItem;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.gearfit2plugin.pm.GalaxyApps;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.gearfit2plugin.util.LoggerUtil;
import com.samsung.android.hostmanager.aidl.FontsSetup;
import com.samsung.android.hostmanager.aidl.IMESetup;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;
import com.samsung.android.uhm.framework.ui.actionbar.ActionBarButton;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment whose list fields are replaced on every reload, so any code holding one of them must
 * re-read the field rather than keep an older reference.
 */
public class HMWatchApps extends BaseFragment {

    private static String TAG = HMWatchApps.class.getSimpleName();

    /**
     * Public, and refetched from getInstance in several methods; it stays null when getInstance
     * returns null, and each entry point checks or refetches it before use.
     */
    public HostManagerInterface mHostManagerInterface = null;
    private HMWatchAppsListAdapter mWatchAppsListAdapter = null;
    private ListView mWatchAppsListView = null;
    /**
     * Full list returned by the host, including entries hidden from display. The action-bar
     * uninstall click builds its list from it, and onDestroy clears it and sets it to null.
     */
    private ArrayList<MyAppsSetup> mMyAppsSetupList = null;
    /**
     * Starts empty on each load and is filled only when the device reports font support; the
     * locale-change branch rebuilds it with only non-preloaded fonts.
     */
    private ArrayList<FontsSetup> mFontsDownloadedSetupList = null;
    private ArrayList<IMESetup> mIMEDownloadedSetupList = null;
    /**
     * Created fresh by each successful load and refilled by the action-bar uninstall click. It
     * stays null until a load gets past the host and list checks.
     */
    private ArrayList<MyAppsSetup> mMyAppsUninstallList = null;
    private SettingDoubleTextItem mAutoUpdateSetting = null;
    private SettingDoubleTextWithSwitchItem mAutoUpdateNotificationSetting = null;
    /**
     * List scroll state saved in onPause and restored in onResume once the list view exists.
     */
    Parcelable mState = null;
    /**
     * Index of the current auto-update option: 0 off, 1 Wi-Fi or WLAN only, 2 always. An empty
     * preference falls back to 1, and the popup adapter highlights this position.
     */
    private int mAutoUpdateDefaultIndex;
    private PopupWindow mAutoUpdateOptionsPopUpWindow;
    /**
     * Option labels rebuilt each time the popup is created; their order must match the 0, 1, 2
     * index mapping used for the preference.
     */
    private String[] mAutoUpdateOptins;
    private String mDeviceId = null;
    /**
     * True when getExtra returned a non-empty string. In that case the uninstall button is not
     * added, the list is narrowed to entries with usable settings files, and the font list is
     * skipped on locale change.
     */
    private boolean mIsLaunchFromSettingActivity = false;
    /**
     * Cleared when the reorder screen opens, so onPause keeps the apps listener registered;
     * loadMyAppsList sets it back to true.
     */
    private boolean mMyAppsSetupListener_flag = true;

    /**
     * The no-argument Handler constructor binds it to the Looper of the thread that constructs the
     * fragment, so host messages are handled on that thread.
     */
    private final MyHandler mMyAppsChangeHandler = new MyHandler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView()");
        setHasOptionsMenu(true);

        // Any non-empty extra counts as a launch from the settings activity; its content is not
        // otherwise read.
        String extra = getExtra();
        if (extra != null && extra.length() > 0) {
            mIsLaunchFromSettingActivity = true;
        }

        mHostManagerInterface = HostManagerInterface.getInstance();

        getActivity().setTitle(getActivity().getApplicationContext().getString(R.string.settings_tab_apps));

        // The list, scroll view and settings rows are later found through
        // getActivity().findViewById, so this layout must already be in the activity's view tree
        // when onStart and onResume run.
        return inflater.inflate(R.layout.activity_watchapp, container, false);
    }

    @Override
    public void onStart() {
        Log.i(TAG, "onStart()");
        super.onStart();
        Log.i(TAG, "Call :: loadMyAppsList() :: onStart");
        // Reloading on every start refreshes the list after returning from the uninstall or
        // reorder screens.
        loadMyAppsList();
    }

    @Override
    protected void customizeActionBar() {
        Log.i(TAG, "customizeActionBar()");
        // Clears existing buttons first so repeated calls do not stack duplicate uninstall
        // buttons.
        mActionBarHelper.removeAllActionBarButtons();
        mActionBarHelper.setActionBarTitle(R.string.settings_tab_apps);
        mActionBarHelper.setActionBarTitleIcon(R.drawable.w_manager);

        View.OnClickListener uninstallClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click that arrives while the fragment is detached or being removed would have
                // no activity to navigate from.
                if (!isAdded() || isRemoving()) {
                    return;
                }

                int counter = 0;
                int size = 0;
                // Before the first successful load this list is null, so nothing is collected and
                // a null extra is put into the intent.
                if (mMyAppsUninstallList != null) {
                    mMyAppsUninstallList.clear();
                    // mMyAppsSetupList is non-null whenever the uninstall list is, because
                    // loadMyAppsList creates the uninstall list only after checking the setup
                    // list, and onDestroy sets both to null.
                    size = mMyAppsSetupList.size();
                    for (int i = 0; i < size; i++) {
                        // Keeps every non-preloaded entry from the full list, including entries
                        // hidden from display. add at counter always appends, because counter
                        // equals the current size.
                        if (mMyAppsSetupList.get(i).getPreloadState() == false) {
                            mMyAppsUninstallList.add(counter, mMyAppsSetupList.get(i));
                            counter++;
                        }
                    }
                }

                Navigator.startSecondLvlFragment(
                        getActivity(),
                        HMWatchAppsUninstall.class,
                        new Navigator.IntentHandler() {
                            @Override
                            public void addDataToIntent(Intent intent) {
                                // The receiving screen reads both lists under these keys; the font
                                // list may be the empty default when fonts are unsupported.
                                intent.putParcelableArrayListExtra("watch_app_uninstall_list", mMyAppsUninstallList);
                                intent.putParcelableArrayListExtra("font_app_uninstall_list", mFontsDownloadedSetupList);
                            }
                        }
                );

            }
        };

        // A settings-activity launch gets no uninstall button.
        if (!mIsLaunchFromSettingActivity) {
            ActionBarButton uninstallButton = new ActionBarButton(
                    R.drawable.manager_action_bar_icon_delete,
                    0,
                    R.string.menu_actionbar_remove,
                    uninstallClickListener);
            mActionBarHelper.addActionButton(uninstallButton);
            // The button is added in a disabled state through index 0; after
            // removeAllActionBarButtons it is the only button added here.
            mActionBarHelper.disableActionBarButton(0);

        }


    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume()");
        super.onResume();
        // Refetched because the singleton may be null, or may differ from the one cached earlier.
        mHostManagerInterface = HostManagerInterface.getInstance();
        if (mHostManagerInterface == null) {
            Log.e(TAG, "onResume() mHostManagerInterface is Null");
            return;
        }

        // One handler serves all three listener slots, and MyHandler tells the events apart by
        // msg.what.
        mHostManagerInterface.setMyAppsSetupListener(mMyAppsChangeHandler);
        mHostManagerInterface.setLocaleChagnedSetupListener(mMyAppsChangeHandler);
        mHostManagerInterface.setMyAppsXMLSetupListener(mMyAppsChangeHandler);
        ScrollView svTemp = (ScrollView) getActivity().findViewById(R.id.watchapp_scorllView);
        svTemp.setFocusableInTouchMode(true);
        // With FOCUS_BEFORE_DESCENDANTS, the scroll view takes focus before any of its children,
        // so a focusable child inside it is not given focus first.
        svTemp.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

        mAutoUpdateSetting = (SettingDoubleTextItem) getActivity().findViewById(R.id.AutoUpdateSetting_myApps);
        mAutoUpdateNotificationSetting = (SettingDoubleTextWithSwitchItem) getActivity().findViewById(R.id.AutoUpdateNotificationSetting_myApps);
        View divAutoUpdateSetting = getActivity().findViewById(R.id.AutoUpdateSettingDivider_myApps);
        View divNotificationAutoUpdateSetting = getActivity().findViewById(R.id.AutoUpdateNotificationSettingDivider_myApps);
        // When this version check passes, both auto-update rows and their dividers are hidden.
        // Their listeners are still attached below.
        if (HostManagerUtils.isAvailableSamsungAppsVersion(getActivity(), 400000000)) {
            mAutoUpdateSetting.setVisibility(View.GONE);
            mAutoUpdateNotificationSetting.setVisibility(View.GONE);
            divAutoUpdateSetting.setVisibility(View.GONE);
            divNotificationAutoUpdateSetting.setVisibility(View.GONE);
        }
        mAutoUpdateSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is rebuilt on each click so its highlight reflects the current
                // mAutoUpdateDefaultIndex. It is shown 14 dp to the right of the row and 60 dp
                // above its bottom edge.
                createAutoUpdateOptinsPopUp();
                mAutoUpdateOptionsPopUpWindow.showAsDropDown(view, dpToPx(14), dpToPx(-60));
            }
        });

        mAutoUpdateSetting.setSubTextColor(getResources().getColor(R.color.normal_text_color));
        String connectionOption = HostManagerInterface.getInstance().getPreference(HostManagerUtils.getCurrentDeviceID(getActivity()),
                GlobalConst.AUTO_UPDATE_CONNECTION_SETTING);
        // The preference is stored as a string. Empty gives 1, "2" gives 2, and a non-numeric
        // value makes Integer.valueOf throw NumberFormatException.
        mAutoUpdateDefaultIndex = TextUtils.isEmpty(connectionOption) ? 1 : Integer.valueOf(connectionOption);

        // Sets the row's sub text and enables or disables the notification switch to match the
        // stored index.
        updateAutoUpdateDescription(mAutoUpdateSetting, mAutoUpdateDefaultIndex);

        updateAutoUpdateNotificationStatus();
        mAutoUpdateNotificationSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception from the toggle or the send is logged, so a failure does not
                // escape the click handler.
                try {
                    onClickAutoUpdateNotificationSetting();
                } catch (Exception e) {
                    Log.e(TAG, "Exception e = " + e);
                }
            }
        });

        // On the first resume mState is null. Later it holds the scroll position saved in onPause.
        if (mState != null) {
            if (mWatchAppsListView != null) {
                mWatchAppsListView.onRestoreInstanceState(mState);
            }
        }
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause()");
        if (mWatchAppsListView != null) {
            // Saves the scroll position before leaving, so onResume can restore it.
            mState = mWatchAppsListView.onSaveInstanceState();
        }
        if (mHostManagerInterface != null) {
            // The apps listener is left registered while the reorder screen is open, so changes
            // made there still reach this fragment's handler.
            if (mMyAppsSetupListener_flag == true) {
                mHostManagerInterface.setMyAppsSetupListener(null);
            }
            mHostManagerInterface.setLocaleChagnedSetupListener(null);
            mHostManagerInterface.setMyAppsXMLSetupListener(null);
            // Clears the apps-page listener as well, although this class never sets it.
            mHostManagerInterface.setAppsPageListener(null);
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        Log.i(TAG, "onStop()");
        super.onStop();
        // Removes the four window flags that unlockScreen adds after a locale change, so they do
        // not outlive the visible screen.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy()");
        if (mWatchAppsListAdapter != null) {
            // Releases adapter resources and drops references to the list view and lists before
            // the fragment is destroyed.
            mWatchAppsListAdapter.destroyAdapter();
            mWatchAppsListAdapter = null;
        }
        if (mWatchAppsListView != null) {
            mWatchAppsListView.setAdapter(null);
            mWatchAppsListView.setOnKeyListener(null);
            mWatchAppsListView = null;
        }
        if (mMyAppsSetupList != null) {
            mMyAppsSetupList.clear();
            mMyAppsSetupList = null;
        }
        if (mMyAppsUninstallList != null) {
            mMyAppsUninstallList.clear();
            mMyAppsUninstallList = null;
        }
        super.onDestroy();
        // Requests garbage collection after the references are dropped; the runtime may ignore the
        // request.
        System.gc();
    }

    /**
     * Calls ListView.semSetGoToTopEnabled through reflection. On builds without that method, the
     * lookup throws, the exception is printed, and the call has no other effect.
     */
    public void twSetGoToTopEnabled(boolean enabled, ListView mListView) {
        Log.d(TAG, "twSetGoToTopEnabled() = " + enabled);
        try {
            Class<?> clazz = Class.forName("android.widget.ListView");
            Method mthdSetGoToTopEnable = clazz.getMethod("semSetGoToTopEnabled", boolean.class);
            mthdSetGoToTopEnable.invoke(mListView, enabled);
            Log.d(TAG, "twSetGoToTopEnabled() = " + enabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes action-bar buttons after each list load: removeActionBarButtons on tablets and
     * removeAllActionBarButtons otherwise.
     */
    private void checkUninstallState() {
        if (Utilities.isTablet()) {
            mActionBarHelper.removeActionBarButtons();
        } else {
            mActionBarHelper.removeAllActionBarButtons();
        }
    }

    /**
     * Null entries are always dropped. When not launched from settings, every other entry is kept.
     * From settings, an entry survives only if its settings file name is non-null, is not the
     * literal string "null", and is not one of the two listed files. For example, an entry whose
     * file name is "null" is dropped.
     */
    private ArrayList<MyAppsSetup> getWidgetOnlySupportMyAppList(ArrayList<MyAppsSetup> list) {
        Log.i(TAG, "getWidgetOnlySupportMyAppList()");
        ArrayList<MyAppsSetup> widgetOnlySupportMyAppList = new ArrayList<>();

        for (final MyAppsSetup mySetup : list) {
            if (mySetup != null) {
                // In system app settings screen, the apps below are included in MyAppsSetup,
                // but only need to show Widgets type apps.
                if (!mIsLaunchFromSettingActivity
                        || (mySetup.getSettingFileName() != null
                        && !mySetup.getSettingFileName().equals("null")
                        && !mySetup.getSettingFileName().equals("com.samsung.w-music-player_settings.xml")
                        && !mySetup.getSettingFileName().equals("com.samsung.w-gallery_settings.xml"))) {
                    widgetOnlySupportMyAppList.add(mySetup);
                }
            }
        }

        return widgetOnlySupportMyAppList;
    }

    /**
     * Rebuilds the adapter from host data. It returns early, leaving the list as it was, when the
     * host interface or the app list is null.
     */
    public void loadMyAppsList() {
        Log.i(TAG, "loadMyAppsList()");
        // Restores normal listener removal in onPause once the list is reloaded, for example after
        // returning from the reorder screen.
        mMyAppsSetupListener_flag = true;

        mHostManagerInterface = HostManagerInterface.getInstance();
        mDeviceId = HostManagerUtils.getCurrentDeviceID(getActivity());
        if (mHostManagerInterface == null) {
            Log.e(TAG, "onStart() mHostManagerInterface is Null");
            return;
        }

        mMyAppsSetupList = mHostManagerInterface.getMyAppsSetup(mDeviceId);
        if (mMyAppsSetupList == null) {
            Log.e(TAG, "onStart() mMyAppsSetupList is null");
            return;
        }

        Log.d(TAG, "*** mMyAppsSetupList ***");

        for (MyAppsSetup my : mMyAppsSetupList) {
            Log.d(TAG, "getName : " + my.getName());
        }

        Log.d(TAG, "onStart() mMyAppsSetupList.size() = " + mMyAppsSetupList.size());

        ArrayList<MyAppsSetup> mMyAppsDisplayList = new ArrayList<MyAppsSetup>();

        int displayCounter = 0;
        // Keeps only displayable entries, in their original order; add at displayCounter always
        // appends.
        for (int i = 0; i < mMyAppsSetupList.size(); i++) {
            if (!mMyAppsSetupList.get(i).isNotDisplayable()) {
                Log.d(TAG, "AppName: " + mMyAppsSetupList.get(i).getName() + " isNotDisplayable: " + mMyAppsSetupList.get(i).isNotDisplayable() + " PackageName: " + mMyAppsSetupList.get(i).getPackageName());
                mMyAppsDisplayList.add(displayCounter, mMyAppsSetupList.get(i));
                displayCounter++;
            } else {
                Log.d(TAG, mMyAppsSetupList.get(i).getName() + " isNotDisplayable() :: " + mMyAppsSetupList.get(i).isNotDisplayable());
            }
        }
        Log.d(TAG, "onStart() mMyAppsDisplayList.size() = " + mMyAppsDisplayList.size());

        ArrayList<MyAppsSetup> mWidgetOnlySupportMyAppList = getWidgetOnlySupportMyAppList(mMyAppsDisplayList);

        // A fresh, empty uninstall list; the action-bar click fills it from mMyAppsSetupList.
        mMyAppsUninstallList = new ArrayList<MyAppsSetup>();

        try {
            // Both lists start empty, so they are not left holding a previous device's data when a
            // feature is unsupported.
            mFontsDownloadedSetupList = new ArrayList<FontsSetup>();

            mIMEDownloadedSetupList = new ArrayList<IMESetup>();

            Log.d(TAG, "DEVICE_FEATURE_WEARABLE_FONT " + Utilities.isSupportFeatureWearable(mDeviceId, "support.font"));
            Log.d(TAG, "DEVICE_FEATURE_WEARABLE_IME " + Utilities.isSupportFeatureWearable(mDeviceId, "support.ime"));

            if (Utilities.isSupportFeatureWearable(mDeviceId, GlobalConst.DEVICE_FEATURE_WEARABLE_FONT)) {
                Log.d(TAG, "Fonts supported : Initializing fonts..");
                mFontsDownloadedSetupList = mHostManagerInterface.getFontsSetup(mDeviceId);
            }
            if (Utilities.isSupportFeatureWearable(mDeviceId, GlobalConst.DEVICE_FEATURE_WEARABLE_IME)) {
                Log.d(TAG, "IME supported : Initializing IME..");
                mIMEDownloadedSetupList = mHostManagerInterface.getIMESetup(mDeviceId);
            }

            // The list view lives in the activity's layout, so it is looked up through the
            // activity rather than the inflated fragment view.
            mWatchAppsListView = (ListView) getActivity().findViewById(R.id.watchapp_listview);
            if (HostManagerUtils.isSamsungDevice()) {
                twSetGoToTopEnabled(true, mWatchAppsListView);
            }

            mWatchAppsListAdapter = new HMWatchAppsListAdapter(
                    getActivity(),
                    R.layout.item_watchapplist,
                    mWidgetOnlySupportMyAppList,
                    mFontsDownloadedSetupList,
                    mIMEDownloadedSetupList
            );

            // The adapter is built even when the view is missing; it is only attached when the
            // lookup succeeded.
            if (mWatchAppsListView != null) {
                mWatchAppsListView.setAdapter(mWatchAppsListAdapter);
                mWatchAppsListView.setItemsCanFocus(true);
            }

            // Runs last so that action-bar buttons are removed after a successful load.
            checkUninstallState();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Exception e = " + e);
        }

    }

    /**
     * Lets the window turn the screen on, show over the lock screen, dismiss the keyguard and keep
     * the screen on; onStop clears the same four flags.
     */
    private void unlockScreen() {
        Log.d(TAG, "unlockScreen()");
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d(TAG, "onCreateOptionsMenu");
        inflater.inflate(R.menu.applications_more_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected() selected item : " + item.getTitle());
        int itemId = item.getItemId();
        switch (itemId) {
            // Each branch logs an "A303" event with a label before acting, and returns true to
            // mark the item as handled.
            case R.id.menu_download_history_gear:
                new LoggerUtil.Builder(getActivity().getApplicationContext(), "A303")
                        .setExtra("Downloaded history")
                        .buildAndSend();

                new GalaxyApps(getActivity(), 1);
                return true;
            case R.id.menu_reorder_i:
                Log.d(TAG, "reorder :: onClick");
                new LoggerUtil.Builder(getActivity().getApplicationContext(), "A303")
                        .setExtra("Reorder")
                        .buildAndSend();
                LoggerUtil.insertLog(getActivity(), "G015", "Apps layout");

                // Cleared before navigating, so onPause leaves the apps listener registered during
                // reordering.
                mMyAppsSetupListener_flag = false;
                Navigator.startSecondLvlFragment(
                        getActivity(),
                        HMWatchAppsLayout.class);

                return true;
            case R.id.menu_uninstall_i:
                new LoggerUtil.Builder(getActivity().getApplicationContext(), "A303")
                        .setExtra("Uninstall")
                        .buildAndSend();
                openUninstallListPage();
                return true;
        }
        // Items not listed here are reported as unhandled.
        return false;
    }


    /**
     * Fetches a fresh app list instead of using mMyAppsSetupList, and keeps only entries that are
     * both displayable and removable. With a null host or a null list, the size stays 0 and an
     * empty list is sent.
     */
    private void openUninstallListPage() {
        Log.d(TAG, "uninstall_app selected");
        if (!isAdded() && isRemoving()) {
            return;
        }
        ArrayList<MyAppsSetup> myAppsUninstallSetupList = null;
        mHostManagerInterface = HostManagerInterface.getInstance();
        mDeviceId = HostManagerUtils.getCurrentDeviceID(getActivity());
        if (mHostManagerInterface == null) {
            Log.e(TAG, "onOptionsItemSelected() mHostManagerInterface is Null");
        } else {
            myAppsUninstallSetupList = mHostManagerInterface.getMyAppsSetup(mDeviceId);
        }
        if (myAppsUninstallSetupList == null) {
            Log.e(TAG, "onOptionsItemSelected() myAppsUninstallSetupList is null");
        }

        ArrayList<MyAppsSetup> myAppsUninstallList = new ArrayList<MyAppsSetup>();

        int counter = 0;
        int size = 0;
        if (myAppsUninstallSetupList != null) {
            size = myAppsUninstallSetupList.size();
        }

        for (int i = 0; i < size; i++) {
            if (myAppsUninstallSetupList.get(i).isNotDisplayable() == false &&
                    myAppsUninstallSetupList.get(i).getIsRemovable() == true) {
                myAppsUninstallList.add(counter, myAppsUninstallSetupList.get(i));
                counter++;
            }
        }

        Log.d(TAG, "*** myAppsUninstallList After Sorting***");
        for (MyAppsSetup my : myAppsUninstallList) {
            Log.d(TAG, "onOptionsItemSelected()Deleteable app getName : " + my.getName());
            Log.d(TAG, "onOptionsItemSelected()Deleteable app getClassName : " + my.getClassName());
            Log.d(TAG, "onOptionsItemSelected()Deleteable app getImageName : " + my.getImageName());
            Log.d(TAG, "===========================================");
        }
        // The intent handler captures this copy, so clearing myAppsUninstallList at the end does
        // not empty what is later put into the intent.
        final ArrayList<MyAppsSetup> finalCopy = new ArrayList<MyAppsSetup>(myAppsUninstallList);

        Navigator.startSecondLvlFragment(
                getActivity(),
                HMWatchAppsUninstall.class,
                new Navigator.IntentHandler() {
                    @Override
                    public void addDataToIntent(Intent intent) {
                        intent.putParcelableArrayListExtra("watch_app_uninstall_list", finalCopy);
                    }
                }
        );


        myAppsUninstallList.clear();
    }

    /**
     * Labels are added in index order (off, Wi-Fi or WLAN only, always), matching the values
     * stored in the preference and sent to the watch.
     */
    private void createAutoUpdateOptinsPopUp() {
        List<String> optionList = new ArrayList<String>();
        optionList.add(getString(R.string.settings_autoupdate_turn_off));
        // The middle option is labelled WLAN when isChinaModel returns true, and Wi-Fi otherwise.
        int isAllowMobileNetwork = isChinaModel() ? R.string.settings_autoupdate_wlan_only : R.string.settings_autoupdate_wifi_only;
        optionList.add(getString(isAllowMobileNetwork));
        optionList.add(getString(R.string.settings_autoupdate_always));
        mAutoUpdateOptins = new String[optionList.size()];
        optionList.toArray(mAutoUpdateOptins);
        mAutoUpdateOptionsPopUpWindow = autoUpateOptionsPopUpWindow();
    }

    /**
     * On Samsung devices, compares the ro.csc.sales_code system property with six listed codes; a
     * null property gives false. On other devices, it compares the MCC returned by
     * HostManagerUtils.getMCC with "460".
     */
    public boolean isChinaModel() {
        boolean isChina = false;
        if (HostManagerUtils.isSamsungDevice()) {

            String sSalesCode = SystemPropertyFactory.getAndroidSystemProperty().get("ro.csc.sales_code");

            if (sSalesCode != null && ("CHZ".equals(sSalesCode) || "CHN".equals(sSalesCode) || "CHM".equals(sSalesCode) || "CHU".equals(sSalesCode) || "CTC".equals(sSalesCode) || "CHC".equals(sSalesCode))) {
                isChina = true;
            }
        } else {
            if ("460".equals(HostManagerUtils.getMCC(getActivity()))) {
                isChina = true;
            }
        }

        return isChina;
    }

    /**
     * An empty preference counts as 0. The switch is checked only when the value is 0, which is
     * the value onClickAutoUpdateNotificationSetting stores when turning it on.
     */
    private void updateAutoUpdateNotificationStatus() {

        String autoUpdateNotificationSetting = HostManagerInterface.getInstance().getPreference(HostManagerUtils.getCurrentDeviceID(getActivity()),
                "AutoUpdateNotificationSetting");
        Log.d(TAG, "updateAutoUpdateNotificationStatus [" + autoUpdateNotificationSetting + "]");
        int autoUpdateNotification = TextUtils.isEmpty(autoUpdateNotificationSetting) ? 0 : Integer.valueOf(autoUpdateNotificationSetting);
        mAutoUpdateNotificationSetting.setChecked(autoUpdateNotification == 0);
    }

    /**
     * Builds a focusable, outside-touchable popup holding a divider-less list of the options. Its
     * width is the widest measured item plus half the background's minimum width. For example, a
     * 300 px item and an 80 px minimum width give 340 px.
     */
    private PopupWindow autoUpateOptionsPopUpWindow() {
        Log.d(TAG, "autoUpateOptionsPopUpWindow");
        PopupWindow window = new PopupWindow(getActivity());
        ListView list = new ListView(getActivity());
        final ArrayAdapter<String> optionsAdapter = autoUpdateOptionsAdapter(mAutoUpdateOptins);
        list.setAdapter(optionsAdapter);
        list.setDivider(null);
        list.setOnItemClickListener(new AutoUpafteOptionsOnItemClickListener());
        int mPopUpWindowWidth = getWidestView(getActivity(), optionsAdapter);
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        window.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        final Drawable popUpWindowBackground = getActivity().getResources().getDrawable(R.drawable.winset_menu_popup_panel);
        window.setBackgroundDrawable(popUpWindowBackground);
        window.setWidth(mPopUpWindowWidth + popUpWindowBackground.getMinimumWidth() / 2);
        window.setContentView(list);
        return window;
    }

    private ArrayAdapter<String> autoUpdateOptionsAdapter(String[] list) {

        // getView inflates a new popup_menu_item every time and ignores convertView. Row labels
        // come from the array passed in.
        final ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Log.d(TAG, "getView position:" + position);
                Log.d(TAG, "getView mAutoUpdateDefaultIndex:" + mAutoUpdateDefaultIndex);
                LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
                convertView = layoutInflater.inflate(R.layout.popup_menu_item, null);

                TextView title = (TextView) convertView.findViewById(R.id.title);
                TextView subTitle = (TextView) convertView.findViewById(R.id.sub_title);
                title.setText(getItem(position));
                // The current option is drawn in a highlight colour and the others in black.
                if (position == mAutoUpdateDefaultIndex) {
                    title.setTextColor(Color.parseColor("#e09721"));
                } else {
                    title.setTextColor(Color.parseColor("#000000"));
                }
                int padding = 40;
                // Only the "always" row (position 2) shows a subtitle. Its 40 px padding is split
                // so the title has no bottom padding and the subtitle has no top padding.
                if (position == 2) {
                    subTitle.setText(R.string.settings_autoupdate_always_subtitle);
                    subTitle.setVisibility(View.VISIBLE);
                    title.setPadding(padding, padding, padding, 0);
                    subTitle.setPadding(padding, 0, padding, padding);
                } else {
                    title.setPadding(padding, padding, padding, padding);
                }
                return convertView;
            }
        };

        return mAdapter;
    }

    /**
     * Handles a tap in the auto-update popup. It stores the new index, updates the row text, logs
     * it, sends it to the watch, closes the popup, and re-reads the stored value into
     * mAutoUpdateDefaultIndex.
     */
    private class AutoUpafteOptionsOnItemClickListener implements AdapterView.OnItemClickListener {

        /**
         * Shadows the outer TAG, so log lines from this listener carry this string.
         */
        String TAG = "DogsDropdownOnItemClickListener.java";

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int newIndex, long id) {


            Log.d(TAG, "AutoUpafteOptionsOnItemClickListener onItemClick newIndex:" + newIndex);
            // The new index is stored as its decimal string, such as "2", which onResume and the
            // popup later parse back.
            HostManagerInterface.getInstance().updatePreference(HostManagerUtils.getCurrentDeviceID(getActivity()),
                    GlobalConst.AUTO_UPDATE_CONNECTION_SETTING, String.valueOf(newIndex));

            updateAutoUpdateDescription(mAutoUpdateSetting, newIndex);

            // Sends a "PM06" log event whose value is the chosen index, for indices 0 to 2.
            if (newIndex == 0) {
                new LoggerUtil.Builder(getActivity().getApplicationContext(), "PM06")
                        .setValue(0L)
                        .buildAndSend();
            } else if (newIndex == 1) {
                new LoggerUtil.Builder(getActivity().getApplicationContext(), "PM06")
                        .setValue(1L)
                        .buildAndSend();
            } else if (newIndex == 2) {
                new LoggerUtil.Builder(getActivity().getApplicationContext(), "PM06")
                        .setValue(2L)
                        .buildAndSend();
            }

            // Uses mDeviceId from the last loadMyAppsList, while the preference above uses the
            // current device ID looked up directly.
            mHostManagerInterface.sendJSONDataFromApp(
                    mDeviceId,
                    GlobalConst.JSON_MESSAGE_SETTING_AUTO_UPDATE,
                    String.valueOf(newIndex));

            mAutoUpdateOptionsPopUpWindow.dismiss();
            String connectionOption = HostManagerInterface.getInstance().getPreference(HostManagerUtils.getCurrentDeviceID(getActivity()),
                    GlobalConst.AUTO_UPDATE_CONNECTION_SETTING);
            // Re-reading the stored value keeps the next popup's highlight equal to what was
            // saved, with the empty case falling back to 1.
            mAutoUpdateDefaultIndex = TextUtils.isEmpty(connectionOption) ? 1 : Integer.valueOf(connectionOption);
        }
    }

    /**
     * Index 0 gives the "off" text, 1 the Wi-Fi or WLAN text, and any other value the "always"
     * text. For example, newIndex 2 shows "always" and disables the notification switch.
     */
    private void updateAutoUpdateDescription(SettingDoubleTextItem autoUpdateSetting, int newIndex) {
        int resutltect = R.string.settings_autoupdate_always;

        if (newIndex == 0) {
            resutltect = R.string.settings_autoupdate_turn_off;
        } else if (newIndex == 1) {
            resutltect = isChinaModel() ? R.string.settings_autoupdate_wlan_only : R.string.settings_autoupdate_wifi_only;
        }
        autoUpdateSetting.setSubText(resutltect);
        mAutoUpdateNotificationSetting.setEnabled(newIndex != 2);
    }

    /**
     * Measures each adapter row with unspecified size (measure(0, 0)) inside a throwaway
     * FrameLayout parent and returns the largest width; an empty adapter gives 0.
     */
    private int getWidestView(Context context, ArrayAdapter<String> mAdapter) {
        int maxwidth = 0;
        View view = null;
        FrameLayout fakeParent = new FrameLayout(context);

        int count = mAdapter.getCount();
        for (int position = 0; position < count; position++) {
            view = mAdapter.getView(position, view, fakeParent);
            view.measure(0, 0);
            int itemwidth = view.getMeasuredWidth();
            if (maxwidth < itemwidth) {
                maxwidth = itemwidth;
            }
        }
        return maxwidth;
    }


    /**
     * Scales by the horizontal pixel density over 160. For example, with an xdpi of 480, 14 dp
     * gives round(14 × 3) = 42 px.
     */
    private int dpToPx(int dp) {
        float density = getActivity().getResources().getDisplayMetrics().xdpi;
        return Math.round(dp * (density / 160));
    }

    /**
     * Flips the switch, then stores and sends "1" when turning it off or "0" when turning it on.
     * The value is read back by updateAutoUpdateNotificationStatus.
     */
    private void onClickAutoUpdateNotificationSetting() {
        Log.d(TAG, "onClickAutoUpdateNotificationSetting()");
        String updateStatus;
        if (mAutoUpdateNotificationSetting.isChecked()) {
            mAutoUpdateNotificationSetting.setChecked(false);
            updateStatus = String.valueOf(1);
        } else {
            mAutoUpdateNotificationSetting.setChecked(true);
            updateStatus = String.valueOf(0);
        }

        HostManagerInterface.getInstance().updatePreference(HostManagerUtils.getCurrentDeviceID(getActivity()),
                "AutoUpdateNotificationSetting", updateStatus);

        mHostManagerInterface.sendJSONDataFromApp(
                mDeviceId,
                GlobalConst.JSON_MESSAGE_SETTING_AUTO_UPDATE_NOTIFICATION_SETTING,
                updateStatus);
    }

    /**
     * Receives host events for this screen; messages that arrive while the fragment is detached
     * are dropped.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Log.e(TAG, "mMyAppsChangeHandler() handleMessage");
            if (!isAdded()) {
                return;
            }

            // Reorders from the watch and app-side data changes both trigger a full reload.
            if (msg.what == GlobalConst.JSON_MESSAGE_CHANGE_MY_APPS_REORDER_FROM_WEARABLE) {
                Log.i(TAG, "JSON_MESSAGE_CHANGE_MY_APPS_REORDER_FROM_WEARABLE");
                loadMyAppsList();
            } else if (msg.what == GlobalConst.JSON_MESSAGE_SET_MYAPSS_DATA_FROM_APPSIDE) {
                Log.i(TAG, "GlobalConst.JSON_MESSAGE_SET_MYAPSS_DATA_FROM_APPSIDE");
                loadMyAppsList();
            } else if (msg.what == GlobalConst.JSON_MESSAGE_LOCALE_CHANGED_FROM_WEARABLE) {
                Log.i(TAG, "mMyAppsChangeHandler() GlobalConst.JSON_MESSAGE_LOCALE_CHANGED_FROM_WEARABLE");
                if (mHostManagerInterface == null) {
                    mHostManagerInterface = HostManagerInterface.getInstance();
                }

                mMyAppsSetupList = mHostManagerInterface.getMyAppsSetup(mDeviceId);
                if (mMyAppsSetupList == null) {
                    Log.e(TAG, "mMyAppsChangeHandler() mMyAppsSetupList is Null");
                    return;
                }

                Log.d(TAG, "Size of apps list = " + mMyAppsSetupList.size());

                ArrayList<MyAppsSetup> mMyAppsDisplayList = new ArrayList<MyAppsSetup>();

                int displayCounter = 0;
                for (int i = 0; i < mMyAppsSetupList.size(); i++) {
                    if (!mMyAppsSetupList.get(i).isNotDisplayable()) {
                        Log.d(TAG, "mMyAppsSetupList.get(i).getName() :: " + mMyAppsSetupList.get(i).getName() +
                                "   " + "mMyAppsSetupList.get(i).isNotDisplayable() :: " + mMyAppsSetupList.get(i).isNotDisplayable() +
                                "   " + "mMyAppsSetupList.get(i).getPackageName() :: " + mMyAppsSetupList.get(i).getPackageName());
                        mMyAppsDisplayList.add(displayCounter, mMyAppsSetupList.get(i));
                        displayCounter++;
                    }
                }

                ArrayList<MyAppsSetup> mWidgetOnlySupportMyAppList = getWidgetOnlySupportMyAppList(mMyAppsDisplayList);

                mMyAppsUninstallList = new ArrayList<MyAppsSetup>();
                mHostManagerInterface.setMyAppsSetupListener(mMyAppsChangeHandler);
                mHostManagerInterface.setLocaleChagnedSetupListener(mMyAppsChangeHandler);

                int appListItemHeight = getResources().getDimensionPixelSize(R.dimen.myapps_list_item_height);
                mWatchAppsListView = (ListView) getActivity().findViewById(R.id.watchapp_listview);
                mWatchAppsListAdapter = new HMWatchAppsListAdapter(getActivity(), R.layout.item_watchapplist, mWidgetOnlySupportMyAppList, mFontsDownloadedSetupList, mIMEDownloadedSetupList);
                if (mWatchAppsListView != null) {
                    // Size the list to fit all of its items
                    int dividerHeight = mWatchAppsListView.getDividerHeight();
                    int listViewCount = mWatchAppsListAdapter != null ? mWatchAppsListAdapter.getCount() : 0;
                    // Sizes the list to show every row. For example, 5 rows of 100 px with a 2 px
                    // divider give 500 + 2 × 6 = 512 px.
                    int listViewHeight = (appListItemHeight * listViewCount) + (dividerHeight * (listViewCount + 1));
                    // The cast requires the list view's parent to be a LinearLayout.
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mWatchAppsListView.getLayoutParams();
                    layoutParams.height = listViewHeight;
                    mWatchAppsListView.setLayoutParams(layoutParams);

                    mWatchAppsListView.setAdapter(mWatchAppsListAdapter);
                    mWatchAppsListView.setItemsCanFocus(true);
                }
                // A settings-activity launch never shows the font list.
                if (mIsLaunchFromSettingActivity) {
                    Log.d(TAG, "onStart()  Do not show Font list.  mIsLaunchFromSettingActivity");
                } else if (Utilities.isSupportFeatureWearable(mDeviceId, GlobalConst.DEVICE_FEATURE_WEARABLE_FONT)) {
                    ArrayList<FontsSetup> mDownloadedFontsSetupList = mHostManagerInterface.getFontsSetup(mDeviceId);
                    mFontsDownloadedSetupList = new ArrayList<FontsSetup>();

                    for (FontsSetup myFont : mDownloadedFontsSetupList) {
                        // Only non-null, non-preloaded fonts are kept for display.
                        if (myFont != null && myFont.getPreloadState() == false) {
                            mFontsDownloadedSetupList.add(myFont);
                            Log.d(TAG, "mMyAppsChangeHandler() font name = " + myFont.getName());
                        }
                    }

                    // The font divider and font list are shown only when at least one downloaded
                    // font remains, and hidden otherwise.
                    if (mFontsDownloadedSetupList != null && mFontsDownloadedSetupList.size() > 0) {
                        Log.d(TAG, "mMyAppsChangeHandler() mFontsDownloadedSetupList.size() = " + mFontsDownloadedSetupList.size());
                        getActivity().findViewById(R.id.fontDivider).setVisibility(View.VISIBLE);
                        getActivity().findViewById(R.id.myapps_font_listview).setVisibility(View.VISIBLE);
                    } else {
                        getActivity().findViewById(R.id.fontDivider).setVisibility(View.GONE);
                        getActivity().findViewById(R.id.myapps_font_listview).setVisibility(View.GONE);
                    }
                }
                checkUninstallState();
                unlockScreen();
            } else if (msg.what == GlobalConst.JSON_MESSAGE_INSTALLED_OR_UNINSTALL_APP_RES_FOR_APPPAGE) {
                Log.i(TAG, "mMyAppsChangeHandler() GlobalConst.JSON_MESSAGE_INSTALLED_OR_UNINSTALL_APP_RES_FOR_APPPAGE");
                if (mWatchAppsListAdapter != null) {
                    mWatchAppsListAdapter.notifyDataSetChanged();
                }
            }
        }
    }

}
