/*
 * Shows a settings screen with a master switch and one switch per wearable app that holds push
 * privilege, keeps the user's choice in default shared preferences, and sends the chosen package
 * names to the wearable as a JSON list. onStart loads and filters the app list, wires the master
 * switch and row clicks, and builds the list. The row click handler and the master switch listener
 * share mOptimizedApps and mMasterSwitch, and the mKeepAppSelections flag tells the listener
 * whether a change came from a row. A handler registered in onStart and cleared in onStop rebuilds
 * the list when the wearable reorders its apps. On devices judged to use the push service, the
 * user is asked once per view creation to exempt the push client from battery optimization.
 */
package com.samsung.android.gearfit2plugin.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.commonui.CustomSwitch;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HMBackgroundData extends BaseFragment {
    private static final String TAG = "[PUSH]" + HMBackgroundData.class.getSimpleName();

    private static final String DISABLED_APPS_SETTING = "disabledApps";
    private static final String MASTER_SWITCH_SETTING = "backgroundPushData";

    static class ViewHolder {
        /**
         * Layout object for my apps setup
         */
        public View layout;
        /**
         * it should be Type of ImageView in App Item which one is for App Icon
         */
        public View watchAppIcon;
        /**
         * it should be Type of TextView in App Item which one is for App name text
         */
        public View itemTitle;
        /**
         * it should be Type of CustomSwitch in App Item which one is for Push Privilege
         */
        public View dataSwitch;
    }

    /**
     * Package name of the Samsung push service client
     */
    public static final String SPP_CLIENT_PACKAGE = "com.sec.spp.push";

    /**
     * Contains all my app setup which Gear has
     */
    private ArrayList<MyAppsSetup> mWappItemsList = null;

    /**
     * Context of the hosting activity
     */
    private Context mContext = null;

    /**
     * Bridge of commands for plugin from HostMangerActivity
     */
    private HostManagerInterface mHostManagerInterface = null;

    /**
     * Stores the current state of Master switch
     */
    private boolean mMasterSwitch = true;

    /**
     * Set while a row click turns the master switch off, so the per-app selections are kept
     */
    private boolean mKeepAppSelections = false;

    /**
     * My Apps List View
     */
    private ListView mListView = null;

    /**
     * Master Switch View (Custom Switch and TextView )
     */
    private View mBackgroundDataMasterSw = null;

    /**
     * Master Switch
     */
    CustomSwitch mCustomMasterSwitch = null;

    /**
     * contains package names of the WatchApps items which are optimized.
     */
    private HashSet<String> mOptimizedApps = new HashSet<String>();

    /**
     * contains package names of all listed WatchApps items.
     */
    private HashSet<String> mAllApps = new HashSet<String>();

    /**
     * Layout that contains NoItems Text
     */
    private LinearLayout mLayoutNoItems;

    /**
     * Layouts that contains Master Switch and Item List and some more
     */
    private LinearLayout mLayoutListAvailable;

    /**
     * TextView if no WatchApp Item found
     */
    private TextView mNoAvailable = null;

    /**
     * Reloads the list when the wearable reorders its apps
     */
    private Handler mBackgroundDataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only the reorder message is handled; any other message falls through to the base
            // handler unchanged.
            if (msg.what == GlobalConst.JSON_MESSAGE_CHANGE_MY_APPS_REORDER_FROM_WEARABLE) {
                Log.d(TAG, "mBackgroundDataHandler JSON_MESSAGE_CHANGE_MY_APPS_REORDER_FROM_WEARABLE");

                // The interface is nulled in onDestroy, so a message arriving after that changes
                // nothing.
                if (mHostManagerInterface != null) {
                    //get the list from the host manager

                    mWappItemsList = mHostManagerInterface.getMyAppsSetup(mDeviceId);
                    //filter and sort the list
                    mWappItemsList = processAppList(mWappItemsList);

                    // The saved selection is merged in again and trimmed to the new list inside
                    // inflateList, so the set sent next matches the apps now listed.
                    inflateList();
                    // send the current disabled list to the wearable
                    sendPushDisabledData(mOptimizedApps);
                }
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Set in onStart and used both to fetch the app list and as the target of every message sent
     * to the wearable.
     */
    private String mDeviceId;
    /**
     * Reset in onCreateView and set in onStart, so the battery prompt is attempted at most once
     * per view creation, not on every onStart.
     */
    private boolean checkOptimizeBattery = false;
    /**
     * True when isGCMServiceSupported decides the device uses the push service; only then is the
     * battery prompt considered.
     */
    private boolean sppServiceType = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Log.i(TAG, "onCreateView()");
        View mLayout = inflater.inflate(R.layout.fragment_background_data, container, false);

        mLayoutNoItems = (LinearLayout) mLayout.findViewById(R.id.background_data_noitem);
        mLayoutListAvailable = (LinearLayout) mLayout.findViewById(R.id.background_data_list);
        mListView = (ListView) mLayout.findViewById(R.id.listview_single_select);
        mBackgroundDataMasterSw = mLayout.findViewById(R.id.background_data_master_sw);
        mCustomMasterSwitch = (CustomSwitch) mLayout.findViewById(R.id.switch_btn);
        mNoAvailable = (TextView) mLayout.findViewById(R.id.NoAvailableItemsDescription);
        checkOptimizeBattery = false;
        // Computed here, before onStart, because onStart reads it to decide on the battery prompt.
        sppServiceType = isGCMServiceSupported(getActivity());

        return mLayout;
    }

    @Override
    public void onStart() {
        Log.i(TAG, "onStart()");

        // The context must be set before initMasterSwitch and inflateList, which both read shared
        // preferences through it.
        mContext = getActivity();

        mDeviceId = HostManagerUtils.getCurrentDeviceID(mContext);

        mHostManagerInterface = HostManagerInterface.getInstance();
        if (mHostManagerInterface != null) {
            // The raw list can be null; processAppList passes null through, and inflateList then
            // returns without building anything.
            mWappItemsList = mHostManagerInterface.getMyAppsSetup(mDeviceId);
            //filter and sort the list
            mWappItemsList = processAppList(mWappItemsList);
            // From here, reorder messages from the wearable reach mBackgroundDataHandler until
            // onStop removes the listener.
            mHostManagerInterface.setMyAppsSetupListener(mBackgroundDataHandler);

            Log.d(TAG, "mWappItemsList.size() : " + (mWappItemsList == null ? "NULL" : mWappItemsList.size()));
        }

        // Tapping the label area flips the switch, which runs the same checked-change listener as
        // touching the switch itself.
        mBackgroundDataMasterSw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCustomMasterSwitch.setChecked(!mCustomMasterSwitch.isChecked());
            }
        });

        // The master switch is set up before the list is built.
        initMasterSwitch();

        inflateList();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int choiceNumber, long l) {
                // Nothing to map a position to, so the tap is ignored.
                if (mWappItemsList == null) {
                    Log.d(TAG, "mWappItemsList is NULL");
                    return;
                }
                CustomSwitch customSwitch = (CustomSwitch) view.findViewById(R.id.multy_select_item_switch);

                // The row's switch is flipped first, and its new state decides below whether the
                // app is added to or removed from the selection.
                customSwitch.setChecked(!customSwitch.isChecked());

                String  packageName = "";
                try {
                    packageName = mWappItemsList.get(choiceNumber).getPackageName();
                } catch(IndexOutOfBoundsException e){
                    Log.e(TAG,"IndexOutOfBoundsException",e);
                }

                Log.d(TAG, "ChoiceNumber :: " + choiceNumber + " " + packageName);

                // Example: tapping an unchecked row for package a turns it on and adds a, so the
                // saved set grows by one.
                if (customSwitch.isChecked()){
                    mOptimizedApps.add(packageName);
                } else{
                    mOptimizedApps.remove(packageName);
                }

                //save arrays to the preference
                PreferenceManager.getDefaultSharedPreferences(mContext)
                        .edit()
                        .putStringSet(DISABLED_APPS_SETTING, mOptimizedApps)
                        .apply();

                // When every listed app is selected, the master switch is checked; if it was off,
                // its listener calls processMasterSwitchClick(true), which saves and sends the
                // full list.
                if (mAllApps.size() == mOptimizedApps.size()) {
                    mCustomMasterSwitch.setChecked(true);
                } else {
                    // Example: 3 apps all selected with the master on, and the user unchecks one.
                    // The sizes are 2 and 3, the flag makes the listener only update the label and
                    // preference, and the two remaining apps are then sent.
                    if (mMasterSwitch) {
                        mKeepAppSelections = true;
                        mCustomMasterSwitch.setChecked(false);
                        mKeepAppSelections = false;
                    }
                    // Otherwise the master is only turned off and the set is sent directly from here.
                    sendPushDisabledData(mOptimizedApps);
                }
            }
        });
        // The battery prompt only applies when the push service type is in use.
        if(sppServiceType) {
            HostManagerInterface.getInstance().logging(TAG,"onStart() supports SPP Push Service Type" );
            if (!checkOptimizeBattery) {
                HostManagerInterface.getInstance().logging(TAG,"onStart() checkOptimizeBattery, popup shows one time after create" );
                checkOptimizeBattery = true;
                checkOptimizeBatteryIgnored();
            }
        }
        super.onStart();
    }

    @Override
    public void onStop(){
        Log.i(TAG, "onStop()");
        // Removing the listener stops reorder messages from rebuilding a list that is no longer
        // shown.
        if (mHostManagerInterface != null) {
            mHostManagerInterface.setMyAppsSetupListener(null);
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestory()");

        // Set null Instance to avoid Memory Leak
        mHostManagerInterface = null;

        super.onDestroy();
    }

    /**
     * Rebuilds mAllApps from the current list, merges the saved selection into mOptimizedApps,
     * switches between the empty and list layouts, and installs a new adapter over mWappItemsList.
     */
    private void inflateList() {
        if (mWappItemsList == null || mAllApps == null) {
            return;
        }
        //prepare all installed apps from list
        mAllApps.clear();

        for (MyAppsSetup app : mWappItemsList) {
            mAllApps.add(app.getPackageName());
        }

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Saved entries are merged into the current set and entries for apps no longer listed are
        // dropped; when nothing is saved the default is the set itself.
        mOptimizedApps.addAll(preferences.getStringSet(DISABLED_APPS_SETTING, mOptimizedApps));
        // Example: saved set {a, b, c} with only a and b listed now gives {a, b}, so an app
        // removed from the wearable never stays selected.
        mOptimizedApps.retainAll(mAllApps);

        // Only the list's size decides which layout shows; an empty list shows the no-items
        // layout.
        if (mWappItemsList.size() == 0) {
            mLayoutNoItems.setVisibility(View.VISIBLE);
            mLayoutListAvailable.setVisibility(View.INVISIBLE);
        } else {
            mLayoutNoItems.setVisibility(View.INVISIBLE);
            mLayoutListAvailable.setVisibility(View.VISIBLE);
        }

        // The adapter is backed directly by mWappItemsList, so the list and this field must stay
        // the same object while the adapter is in use.
        mListView.setAdapter(new ArrayAdapter<MyAppsSetup>(mContext, R.layout.item_image_multy_switch, R.id.single_select_item_title, mWappItemsList) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View layoutView;
                ViewHolder viewHoler = null;
                // A new row is inflated through the base adapter and its child views are cached in
                // a ViewHolder tag; a recycled row reuses the cached views.
                if (convertView == null) {
                    layoutView = super.getView(position, null, parent);
                    //viewHolder
                    viewHoler = new ViewHolder();
                    viewHoler.layout = layoutView;
                    viewHoler.watchAppIcon = layoutView.findViewById(R.id.WatchApp_icon);
                    viewHoler.itemTitle = layoutView.findViewById(R.id.single_select_item_title);
                    viewHoler.dataSwitch = layoutView.findViewById(R.id.multy_select_item_switch);
                    //add to View
                    layoutView.setTag(viewHoler);
                } else {
                    viewHoler = (ViewHolder) convertView.getTag();
                    layoutView = viewHoler.layout;
                }

                if (mWappItemsList != null) {
                    Drawable drawable = null;

                    // The icon is looked up by the image name from the wearable's app entry for
                    // the current device.
                    String imgName = mWappItemsList.get(position).getImageName();

                    byte[] byteArrayForImage = HostManagerInterface.getInstance().getImageByteArray(HostManagerUtils.getCurrentDeviceID(mContext), imgName);

                    // Icon bytes are fetched on every getView call; a null result or an
                    // undecodable image clears the icon view.
                    if (byteArrayForImage != null) {
                        drawable = HostManagerUtils.getDrawableFromByteArray(mContext, byteArrayForImage);
                    }

                    if (drawable != null) {
                        // The icon view is made visible only when a drawable is decoded.
                        viewHoler.watchAppIcon.setVisibility(View.VISIBLE);
                        ((ImageView) viewHoler.watchAppIcon).setImageDrawable(drawable);
                    } else {
                        ((ImageView) viewHoler.watchAppIcon).setImageDrawable(null);
                    }
                    //set expected title for the item
                    ((TextView)viewHoler.itemTitle).setText(mWappItemsList.get(position).getName());

                    ((CustomSwitch)viewHoler.dataSwitch).setChecked(mOptimizedApps.contains(mWappItemsList.get(position).getPackageName()));

                    Locale current = mContext.getResources().getConfiguration().locale;

                    String currentLocale = current.getLanguage();

                    // Hebrew ("iw"), Arabic and Persian titles are right-aligned.
                    if(currentLocale.equalsIgnoreCase("iw") || currentLocale.equalsIgnoreCase("ar") || currentLocale.equalsIgnoreCase("fa")) {
                        ((TextView)viewHoler.itemTitle).setGravity(Gravity.RIGHT);
                    }
                }
                return layoutView;
            }
        });
        mListView.setEmptyView(mNoAvailable);
        // Each rebuild scrolls back to the first row.
        mListView.setSelectionFromTop(0, 0);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }


    /**
     * Keeps only apps with push privilege and sorts them alphabetically;
     * apps whose names don't start with a letter or digit come first.
     *
     * @return the sorted list, or null if origin is null
     */
    public ArrayList<MyAppsSetup> processAppList(ArrayList<MyAppsSetup> origin) {

        // The result is a new list; origin is only read.
        if (origin == null) {
            return null;
        }

        ArrayList<MyAppsSetup> engAppsList = new ArrayList<MyAppsSetup>();
        ArrayList<MyAppsSetup> exceptEngAppsList = new ArrayList<MyAppsSetup>();

        // Example: entries "Zoo", "apple" and "★Star", all with push privilege, become ["★Star",
        // "apple", "Zoo"] if the comparator orders "apple" before "Zoo"; an entry without push
        // privilege is dropped.
        for (MyAppsSetup setup : origin) {

            if (!setup.getPushPrivilege()) {
                continue;
            }

            if (isNameStartsWithAlphabetOrNumber(setup.getName())) {
                engAppsList.add(setup);
            } else {
                exceptEngAppsList.add(setup);
            }
        }

        //sort by alphabet
        Collections.sort(engAppsList, HostManagerUtils.sortMyAppsSetupListIntoAlphabetComparator);
        // Each group is sorted on its own, so the groups never interleave.
        Collections.sort(exceptEngAppsList, HostManagerUtils.sortMyAppsSetupListIntoAlphabetComparator);

        // The non-alphanumeric group goes first and the alphanumeric group is appended after it.
        exceptEngAppsList.addAll(engAppsList);

        return exceptEngAppsList;
    }

    /**
     * Requires a non-empty name, since the first character is read directly.
     */
    private boolean isNameStartsWithAlphabetOrNumber(String name) {
        // Only the ASCII ranges count, so a name starting with an accented or non-Latin letter
        // lands in the group that is listed first.
        char startChar = name.charAt(0);
        //Number 0~9
        if ((Integer.valueOf(startChar) > 47 && Integer.valueOf(startChar) < 58) //Number check
                //Upper case
                || (Integer.valueOf(startChar) > 64 && Integer.valueOf(startChar) < 91) //Upper Case
                //Lower case
                || (Integer.valueOf(startChar) > 96 && Integer.valueOf(startChar) < 123)) { //Lower Case
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sends the given list of app package names to the wearable
     *
     * @param disabled_apps reported watch apps
     */
    public void sendPushDisabledData(HashSet<String> disabled_apps) {

        // Example: {a, b} becomes [{"pkgID":"a"},{"pkgID":"b"}] in HashSet iteration order; an
        // empty set sends "[]".
        JSONArray jArray = new JSONArray();

        try {
            for (String apps : disabled_apps) {
                JSONObject packageObject = new JSONObject();
                packageObject.put("pkgID", apps);
                jArray.put(packageObject);
            }
        } catch (JSONException jsonexception) {

            Log.e(TAG, "JSONException ", jsonexception);
        }
        Log.d(TAG, "send data " + mDeviceId + " " + jArray.toString());
        // Requires mHostManagerInterface to be set; it is assigned in onStart and nulled in
        // onDestroy.
        mHostManagerInterface.sendJSONDataFromApp(mDeviceId, GlobalConst.JSON_MESSAGE_PUSH_APPS_LIST_DISABLED_REQ, jArray.toString());
    }

    @Override
    protected void customizeActionBar() {
        // Clears any buttons so the bar shows only the battery optimization title.
        mActionBarHelper.removeAllActionBarButtons();
        mActionBarHelper.setActionBarTitle(R.string.menu_actionbar_optimize_battery);
    }

    private void initMasterSwitch() {
        // The label is looked up through the activity, so the fragment's view must already be
        // attached when this runs.
        TextView textView = (TextView) getActivity().findViewById(R.id.TextView_switch);

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        // With nothing saved, the master switch starts off.
        boolean isOn = preferences.getBoolean(MASTER_SWITCH_SETTING, false);
        mMasterSwitch = isOn;
        mCustomMasterSwitch.setChecked(isOn);
        textView.setText(isOn ? R.string.on_text : R.string.off_text);

        // The switch is set before its listener is attached, so restoring the saved state neither
        // sends data nor changes the saved selection.
        processSyncAppListSwitches();

        // A change from the user saves and sends the new state, then sets every visible row to
        // match it.
        mCustomMasterSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d(TAG, "[PUSH]onCheckedChanged() master switch is changed : " + isChecked);
                // mMasterSwitch follows the switch here, before the row sync below reads it.
                mMasterSwitch = isChecked;
                // A row click that leaves some apps unselected sets this flag, so only the label
                // and the saved state change and the selection is kept.
                if (mKeepAppSelections) {
                    ((TextView) getActivity().findViewById(R.id.TextView_switch)).setText(isChecked ? R.string.on_text : R.string.off_text);
                    preferences.edit().putBoolean(MASTER_SWITCH_SETTING, isChecked).apply();
                    return;
                }
                // now send this state to main platform
                processMasterSwitchClick(mMasterSwitch);
                processSyncAppListSwitches();
            }
        });
        // Forces rows to rebind, so getView sets each switch again from mOptimizedApps.
        mListView.invalidateViews();
    }

    /**
     * Updates the label, saves the master state, replaces the selection with every listed app or
     * none, saves it, and sends it to the wearable.
     */
    private void processMasterSwitchClick(boolean isEnabled) {

        TextView textView = (TextView) getActivity().findViewById(R.id.TextView_switch);
        textView.setText(isEnabled ? R.string.on_text : R.string.off_text);

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        //save master switch state
        preferences.edit().putBoolean(MASTER_SWITCH_SETTING, isEnabled).apply();

        if (isEnabled) {
            // A copy is taken so later row toggles change mOptimizedApps without changing
            // mAllApps.
            mOptimizedApps = (HashSet<String>) mAllApps.clone();
        } else {
            mOptimizedApps.clear();
        }
        preferences.edit()
                .putStringSet(DISABLED_APPS_SETTING, mOptimizedApps)
                .apply();

        // Example: with 3 apps listed, turning on sends three package entries and turning off
        // sends "[]".
        if (isEnabled) {
            sendPushDisabledData(mAllApps);
        } else {

            sendPushDisabledData(mOptimizedApps);
        }
    }

    /**
     * Sets the switch of each row view currently attached to the list to the master state;
     * mOptimizedApps is not changed here.
     */
    private void processSyncAppListSwitches() {
        Log.d(TAG, "[PUSH]processSyncAppListSwitches() starts");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "[PUSH]processSyncAppListSwitches().runOnUiThread check all ");
                int appNumbers = mListView.getCount();
                for (int i = 0; i < appNumbers; i++) {
                    // getChildAt indexes only attached rows, so positions past them return null
                    // and are skipped; those rows take their state from getView when bound.
                    View view = mListView.getChildAt(i);
                    if (view != null) {
                        CustomSwitch customSwitch = (CustomSwitch) view.findViewById(R.id.multy_select_item_switch);
                        customSwitch.setChecked(mMasterSwitch);
                    }
                }
            }
        });
    }

    /**
     * A Samsung device counts as supported unless it is a China model; any other phone counts as
     * supported unless it is a China phone.
     */
    private boolean isGCMServiceSupported(Context context) {
        if (HostManagerUtils.isSamsungDevice()) {
            return !HostManagerUtils.isChinaModel(context);
        }
        return !HostManagerUtils.isNonSamsungChinaPhone();
    }

    // ask the user to exempt the push service from battery optimization
    private void checkOptimizeBatteryIgnored() {
        HostManagerInterface.getInstance().logging(TAG,"checkOptimizeBatteryIgnored() starts" );
        // Battery optimization exemptions exist only from API 23 on, so older devices skip the
        // prompt.
        PowerManager mPowerManager = (PowerManager)getActivity().getSystemService(Context.POWER_SERVICE);
        //check if Marshmallow
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean isIgnored = mPowerManager.isIgnoringBatteryOptimizations(SPP_CLIENT_PACKAGE);
            HostManagerInterface.getInstance().logging(TAG,"checkOptimizeBatteryIgnored() isIgnored(" + SPP_CLIENT_PACKAGE + ") = " + isIgnored);
            if (!isIgnored)
            {
                try{
                    // Asks the system to exempt the push client package directly.
                    Intent intent = new Intent(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:"+SPP_CLIENT_PACKAGE));
                    getActivity().startActivity(intent);
                }
                catch(Exception e)
                {
                    HostManagerInterface.getInstance().logging(TAG,"checkOptimizeBatteryIgnored() Ignore Battery Opmization popup throws exception");
                    e.printStackTrace();
                    // If the direct request cannot be started, the general battery optimization
                    // settings list is opened instead; a second failure is only logged.
                    Intent intent2 = new Intent(
                            android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                    try{
                        getActivity().startActivity(intent2);
                    }
                    catch(Exception exception)
                    {
                        HostManagerInterface.getInstance().logging(TAG,"checkOptimizeBatteryIgnored() show Ignore Battery Opmization Setting screen throws excetion too");
                        exception.printStackTrace();
                    }
                }
            }
        }
    }
}
