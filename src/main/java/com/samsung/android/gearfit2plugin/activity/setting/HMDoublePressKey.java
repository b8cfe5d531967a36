/*
 * A fragment that lets the user pick which watch app a double press of the device key launches,
 * from a single-choice list. On start it fetches the device's app list, drops widgets and hidden
 * entries, and puts "None" and "Last app" entries at the top. It then sorts the rest and marks the
 * row that matches the stored setting. A tap records the chosen app in static fields, sends its
 * class name to the host manager and closes the activity. A handler registered with the host
 * manager rebuilds the list when the wearable reports that the setting changed elsewhere.
 */
package com.samsung.android.gearfit2plugin.activity.setting;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.gearfit2plugin.util.LoggerUtil;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;
import com.samsung.android.hostmanager.aidl.SettingsSetup;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class HMDoublePressKey extends BaseFragment {
    /**
     * Static, like mClassName and mPackageName, so the last selection outlives this instance;
     * these three are set by a list tap and by reading the stored setting.
     */
    private static String mAppName;
    private static final String TAG = HMDoublePressKey.class.getSimpleName();
    private Context mContext = null;
    private HostManagerInterface mHostManagerInterface = null;
    /**
     * Parallel to mPowerKeyDoublePressingItems and filled so entry i holds i; both arrays are
     * rebuilt whenever the list is rebuilt.
     */
    private int mPowerKeyDoublePressing_no[] = null;
    private int mItemIndex;
    private SettingsSetup mSettingsSetup = null;
    private String[] mPowerKeyDoublePressingItems = null;
    private static String mClassName;
    private static String mPackageName;
    private int mCheckSVoice = 0;
    private int mApps = 0;
    private ListView mListView = null;
    /**
     * Position of the checked row in mWappItemsList; getView checks the radio button only at this
     * index, and 0 is the "None" row after sorting.
     */
    private int num = 0;
    private String mDeviceId;
    private int mListvewLayout;
    /**
     * Points at the same list object as mWappItemsList; the adapters read rows through it.
     */
    ArrayList < MyAppsSetup > appList = null;

    /**
     * Caches a row's child views on the row via setTag, so a recycled row skips the findViewById
     * lookups.
     */
    static class ViewHolder {
        public View layout;
        public View watchAppIcon;
        public View appIcon;
        public View watchAppIconDownloaded;
        public View single_select_item_title;
    }
    /**
     * Holds the device's app list, then the filtered and sorted copy with the two fixed entries at
     * index 0 and 1.
     */
    private ArrayList<MyAppsSetup> mWappItemsList = null;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView()");
        View view = inflater.inflate(R.layout.dialog_single_select3, container, false);

        mListView = (ListView) view.findViewById(R.id.listview_single_select);
        return view;
    }

    @Override
    public void onStart()    {
        Log.i(TAG, "onStart()");
        // Context, device id and interface are fetched here rather than at creation, because
        // getActivity is attached by the time the fragment starts.
        mContext = getActivity();
        mDeviceId = HostManagerUtils.getCurrentDeviceID(mContext);
        mHostManagerInterface = HostManagerInterface.getInstance();

        if(mHostManagerInterface != null) {
            try {
                mWappItemsList = mHostManagerInterface.getMyAppsSetup(mDeviceId);
                // Registers the handler below, so later setting changes from the wearable reach
                // this screen.
                mHostManagerInterface.setSettingsSetupListener(mDoublekeyHandler);
                if(mWappItemsList != null) {
                    // Filtering runs before the two fixed entries are added, so only
                    // device-provided entries are checked for widget or hidden status.
                    removeWidgetFromDoublePressingList();
                    mWappItemsList.add(0, new MyAppsSetup(mContext.getString(R.string.common_last_app), "", "lastworkout",
                            "", "", false, false, false, "0.0.1", "WATCH_APP", false, false, false, false));
                    // Inserted at 0 after "Last app", so the order becomes None at 0 and Last app
                    // at 1, which sortPDAppList requires.
                    mWappItemsList.add(0, new MyAppsSetup(mContext.getString(R.string.common_none2), "", "none",
                            "", "", false, false, false, "0.0.1", "WATCH_APP", false, false, false, false));
                    Log.d(TAG, "mWappItemsList.size() : " + mWappItemsList.size());
                    // Returns a new list, so mWappItemsList is reassigned before the string arrays
                    // are built from it.
                    mWappItemsList = sortPDAppList(mWappItemsList);
                    makeWappListString();
                }
            }
            catch (NullPointerException e) { e.printStackTrace(); }

            // Cached for sendPowerKeyDoubleData; getPowerKeyDoublePressingValue below fetches it
            // again.
            mSettingsSetup = mHostManagerInterface.getSettingsSetup(mDeviceId);
        }

        try {
            // Must follow the list build, because the lookup searches mWappItemsList for the
            // stored class name to find the row to check.
            num = getPowerKeyDoublePressingValue();
            Log.d(TAG, "getPowerKeyDoublePressingValue() :: return ::" + num);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Devices at API 21 or newer get a different row layout; both layouts are expected to
        // contain the same child ids used in getView.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            mListvewLayout = R.layout.item_image_single_select_los;
        }else{
            mListvewLayout = R.layout.item_image_single_select;
        }

        appList = mWappItemsList;

        // The adapter binds rows by position into the sorted list, so positions here, num and the
        // tap position all refer to the same order.
        mListView.setAdapter(new ArrayAdapter<MyAppsSetup>(mContext, mListvewLayout, R.id.single_select_item_title, mWappItemsList) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final View result;
                ViewHolder holder;
                Drawable iconDrawable = null;
                // A new row is inflated only when there is no recycled view; otherwise the holder
                // stored in the tag gives back the same child views.
                if (convertView == null) {
                    result = super.getView(position, null, parent);
                    holder = new ViewHolder();
                    holder.layout = result;
                    holder.watchAppIcon = result.findViewById(R.id.WatchApp_icon);
                    holder.appIcon = result.findViewById(R.id.App_icon);
                    holder.watchAppIconDownloaded = result.findViewById(R.id.WatchApp_icon_downloaded);
                    holder.single_select_item_title = result.findViewById(R.id.single_select_item_title);
                    result.setTag(holder);

                } else {
                    holder = (ViewHolder) convertView.getTag();
                    result = holder.layout;
                }
                if(appList != null) {
                    final FrameLayout loc_iconArea = (FrameLayout) holder.appIcon;
                    final String LAST_APP = mContext.getString(R.string.common_last_app);
                    String NONE = mContext.getString(R.string.common_none2);
                    // The fixed entries are recognised by comparing their localized display names,
                    // and they show no icon area.
                    if (LAST_APP.equals(appList.get(position).getName()) || NONE.equals(appList.get(position).getName())) {
                        loc_iconArea.setVisibility(View.GONE);
                    } else {
                        String iconName = appList.get(position).getImageName();
                        HostManagerInterface hmi = HostManagerInterface.getInstance();
                        // The icon is fetched as bytes from the host manager each time a row is
                        // bound; a null array or an undecodable image clears the icon instead.
                        byte[] mImgByteArr = hmi.getImageByteArray(HostManagerUtils.getCurrentDeviceID(mContext),
                                iconName);
                        if (mImgByteArr != null) {
                            iconDrawable = HostManagerUtils.getDrawableFromByteArray(mContext, mImgByteArr);
                        }
                        if (iconDrawable != null) {
                            holder.watchAppIcon.setVisibility(View.VISIBLE);
                            if (appList.get(position).getPreloadState() == true) {
                                holder.watchAppIconDownloaded.setVisibility(View.GONE);
                                android.view.ViewGroup.LayoutParams params = holder.watchAppIcon.getLayoutParams();
                            } else {
                                holder.watchAppIconDownloaded.setVisibility(View.GONE);
                                android.view.ViewGroup.LayoutParams params = holder.watchAppIcon.getLayoutParams();
                            }
                            ((ImageView) holder.watchAppIcon).setImageDrawable(iconDrawable);
                        } else {
                            ((ImageView) holder.watchAppIcon).setImageDrawable(null);
                        }
                        loc_iconArea.setVisibility(View.VISIBLE);
                    }
                    ((TextView) holder.single_select_item_title).setText(appList.get(position).getName());
                    Locale systemLocale = mContext.getResources().getConfiguration().locale;
                    // Hebrew ("iw"), Arabic and Persian locales get right-aligned titles.
                    if (systemLocale.getLanguage().equalsIgnoreCase("iw") || systemLocale.getLanguage().equalsIgnoreCase("ar")||
                            systemLocale.getLanguage().equalsIgnoreCase("fa")) {
                        ((TextView) holder.single_select_item_title).setGravity(Gravity.RIGHT);
                    }
                }
                // The checked state is set on every bind, because recycled rows would otherwise
                // keep the previous row's check mark.
                if (position == num)
                    ((RadioButton) result.findViewById(R.id.single_select_item_radiobutton)).setChecked(true);
                else
                    ((RadioButton) result.findViewById(R.id.single_select_item_radiobutton)).setChecked(false);
                return result;
            }
        });
        // Scrolls so the currently selected row is at the top of the list when the screen opens.
        mListView.setSelectionFromTop(num, 0);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                try {
                    // Copies name, class and package of the tapped entry into the static fields;
                    // any failure is only logged, and the tap still goes on.
                    getWappListString(position);
                } catch (Exception e) {
                    Log.e(TAG, "Exception e = " + e);
                }
                int parentChildCount = arg0.getChildCount();
                Log.d(TAG, "parentChildCount :: " + parentChildCount + "position :: " + position);
                RadioButton isRadio;
                // Only the row views currently on screen are children, so the loop clears just
                // those; off-screen rows are corrected when they are next bound.
                for (int i = 0; i < parentChildCount; i++) {
                    isRadio = (RadioButton) arg0.getChildAt(i).findViewById(R.id.single_select_item_radiobutton);
                    isRadio.setChecked(false);
                }

                RadioButton rd = (RadioButton) arg1.findViewById(R.id.single_select_item_radiobutton);
                rd.setChecked(true);

                // Passes the chosen name to the settings screen through its static field so it can
                // show it as the item's subtitle.
                changePowerKeyDoublePressingNameSubText();
                // Updated before sending so rebound rows check the new position.
                num = position;    
                Log.d(TAG, "ChoiceNumber :: " + num);
                // Sends mClassName as set by the tap above, so getWappListString must run first or
                // a stale value is sent.
                sendPowerKeyDoubleData();
                // The choice is final on tap; the activity closes without a confirm step.
                getActivity().finish();
            }
        });

        super.onStart();
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume()");
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause()");
        super.onPause();
    }

    @Override
    public void onStop() {
        Log.i(TAG, "onStop()");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "CM::HMAboutDeviceActivity onDestory");
        // Clearing the handler reference here does not unregister it from the host manager.
        mHostManagerInterface = null;
        mDoublekeyHandler = null;
        super.onDestroy();
    }

    /**
     * Reads the entry at index into the static name, class and package fields used by the send and
     * subtitle steps.
     */
    private void getWappListString(int index) throws Exception
    {
        // This first log line reads the index array outside the try, so an unset array throws to
        // the caller's catch.
        Log.d(TAG, "getWappListString getWappListString index = [" + index + "], mPowerKeyDoublePressing_no[" + index + "] = [" + mPowerKeyDoublePressing_no[index] + "]");

        try {
            if (mWappItemsList != null) {
                Log.d(TAG, "getWappListString : mWappItemsList is not null");
                mAppName = mWappItemsList.get(index).getName();
                mClassName = mWappItemsList.get(index).getClassName();
                mPackageName = mWappItemsList.get(index).getPackageName();
            }
            else {
                Log.d(TAG, "getWappListString : mWappItemsList null");
            }
            Log.d(TAG, "getWappListString mPowerKeyDoublePressing_no[" + index + "] = " + mPowerKeyDoublePressing_no[index]);
            Log.d(TAG, "getWappListString mAppName[" + mAppName + "],\n mClassName[" + mClassName + "]\n mPackageName[" + mPackageName + "]");
        } catch (Exception e) {
            Log.e(TAG, "Exception e = " + e);
        }
    }

    /**
     * Removes entries flagged as widget type or not displayable from mWappItemsList in place.
     */
    private void removeWidgetFromDoublePressingList()
    {
        boolean isWidgetApp;
        boolean notDisplayable;

        if (mWappItemsList != null) {
            int mWappItemListSize = mWappItemsList.size();
            Log.d(TAG, String.valueOf(mWappItemsList));
            // Walks from the end so a removal does not shift entries not yet visited; with 5
            // entries, removing index 3 leaves index 2 in place for the next check.
            for (int i = mWappItemListSize - 1; i >= 0; i--) {
                isWidgetApp = mWappItemsList.get(i).getAppType();
                notDisplayable = mWappItemsList.get(i).isNotDisplayable();
                if (isWidgetApp || notDisplayable) {
                    Log.d(TAG, "removeWidgetFromDoublePressingList : " + mWappItemsList.get(i).getName());
                    mWappItemsList.remove(i);
                }
            }
        }
    }

    /**
     * Keeps the first two entries as they are, then appends entries whose names begin with an
     * ASCII letter or digit, then all others. Each group is sorted with the shared comparator.
     */
    public ArrayList<MyAppsSetup> sortPDAppList(ArrayList<MyAppsSetup> mWappItemsList)
    {
        ArrayList<MyAppsSetup> alphaOrNumberList = new ArrayList<MyAppsSetup>();
        ArrayList<MyAppsSetup> noneAlphaOrNumberList = new ArrayList<MyAppsSetup>();
        ArrayList<MyAppsSetup> sorted_wapp_list = new ArrayList<MyAppsSetup>();

        // Relies on the insertion order in onStart, which puts "None" at 0 and "Last app" at 1.
        MyAppsSetup NONE_item = mWappItemsList.get(0); // NONE
        MyAppsSetup LAST_APP_item = mWappItemsList.get(1); // Last App
        int wholeListSize = mWappItemsList.size();

        // Example: [None, Last app, Zoo, Écran, 5k] splits into {Zoo, 5k} and {Écran}, and the
        // result is None, Last app, the sorted first group, then Écran.
        for (int i = 2; i < wholeListSize; i++) // The inital 2 items are retained.
        {
            if (isNameStartsWithAlphabetOrNumber(mWappItemsList.get(i).getName())) {
                alphaOrNumberList.add(mWappItemsList.get(i));
            } else {
                noneAlphaOrNumberList.add(mWappItemsList.get(i));
            }
        }

        Collections.sort(alphaOrNumberList, HostManagerUtils.sortMyAppsSetupListIntoAlphabetComparator);
        Collections.sort(noneAlphaOrNumberList, HostManagerUtils.sortMyAppsSetupListIntoAlphabetComparator);

        int alphaOrNumberListSize = alphaOrNumberList.size();
        int noneAlphaOrNumberListSize = noneAlphaOrNumberList.size();

        // Rebuilt as a new list, so the caller's list is not reordered.
        sorted_wapp_list.add(NONE_item);
        sorted_wapp_list.add(LAST_APP_item);

        for (MyAppsSetup item : alphaOrNumberList)
            sorted_wapp_list.add(item);

        for (MyAppsSetup item : noneAlphaOrNumberList)
            sorted_wapp_list.add(item);

        int sorted_wapp_list_size = sorted_wapp_list.size();

        Log.d(TAG, "sortWappListItem() wholeList size = " + wholeListSize +
                ", alphaOrNumberListSize size = " + alphaOrNumberListSize +
                ", noneAlphaOrNumberListSize size = " + noneAlphaOrNumberListSize +
                ", sortedList size = " + sorted_wapp_list_size);

        return sorted_wapp_list;
    }

    private boolean isNameStartsWithAlphabetOrNumber(String appName)
    {
        char ch;
        ch = appName.charAt(0); // value is char . and need to be converted to use Integer.valueOf().
        // Tests the first character's code against ASCII ranges: 48–57 are digits, 65–90 are
        // uppercase and 97–122 are lowercase letters. Accented or non-Latin initials fall in the
        // second group.
        if(Integer.valueOf(ch)> 47 && Integer.valueOf(ch)< 58 || Integer.valueOf(ch)> 64 && Integer.valueOf(ch)< 91 || Integer.valueOf(ch)> 96 && Integer.valueOf(ch)< 123)
            return true;
        else
            return false;
    }

    /**
     * Rebuilds the parallel index and name arrays from the sorted list and resets mItemIndex to 0.
     */
    private void makeWappListString()
    {
        Log.i(TAG, "mWappItemsList_SIZE : " + mWappItemsList.size());
        mPowerKeyDoublePressing_no = new int[ mWappItemsList.size() ];
        mPowerKeyDoublePressingItems = new String[ mWappItemsList.size() ];
        int len = mWappItemsList.size();
        mItemIndex = 0;

        for(int i=0; i < len; i++) {
                mPowerKeyDoublePressing_no[i] = i;
                mPowerKeyDoublePressingItems[i] = mWappItemsList.get(i).getName();
         }
    }

    /**
     * Writes the chosen class name into the cached SettingsSetup and also sends it to the device
     * under the "powerkeydoublepressing" key.
     */
    public void sendPowerKeyDoubleData()
    {
        String Double_click_app;
        // The package/class string is used only for logging and the usage log; the setting itself
        // carries only mClassName.
        Double_click_app = mPackageName+ File.separator +mClassName;
        Log.d(TAG, "Double_click_app = " + Double_click_app);
        if(mSettingsSetup != null) {
            mSettingsSetup.setPDPressing(mClassName);
        }
        mHostManagerInterface.setSettingsSetup(mDeviceId, "powerkeydoublepressing", mClassName);
        Log.d(TAG, "sendPowerKeyDoubleData = " + Double_click_app + " sent");
        LoggerUtil.insertLog(mContext, "S001", "Double home key Choice", Double_click_app);
    }

    /**
     * Writes to a static field of HMSettingActivity, so the subtitle updates when that screen next
     * reads it.
     */
    private void changePowerKeyDoublePressingNameSubText() {
        HMSettingActivity.mAppName = mAppName;
    }

    @Override
    protected void customizeActionBar() {
        mActionBarHelper.removeAllActionBarButtons();
        mActionBarHelper.setActionBarTitle(R.string.setting_home_key_double_pressing);
    }

    /**
     * Turns the stored setting into a row position in mWappItemsList, and returns 0 when no value
     * can be read or parsed.
     */
    private int getPowerKeyDoublePressingValue() throws Exception {
        try {
            String tmpClassName = null;
            try {
                mContext = getActivity();
                mDeviceId = HostManagerUtils.getCurrentDeviceID(mContext);
                mHostManagerInterface = HostManagerInterface.getInstance();
                // Refetched here because the handler also calls this method, possibly after
                // onStart's values went stale.
                mSettingsSetup = mHostManagerInterface.getSettingsSetup(mDeviceId);
                if (mSettingsSetup != null) {
                    String tmpPKGName = mSettingsSetup.getPDPressing();
                    // The stored value is passed to the host manager for expansion; the result is
                    // treated as "package/class" and split below.
                    tmpClassName = mHostManagerInterface.getWappListPackageName(mDeviceId, tmpPKGName);
                }
                Log.d(TAG, "getWappListPackageName return : " + tmpClassName);
            } catch (IOException e) {
                e.printStackTrace();
                if (mSettingsSetup != null) {
                    tmpClassName = mSettingsSetup.getPDPressing();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                if (mSettingsSetup != null) {
                    tmpClassName = mSettingsSetup.getPDPressing();
                }
            } catch (NullPointerException e){
                e.printStackTrace();
            }
            if(tmpClassName!=null) {
                // On Android File.separator is "/", so "pkg/Cls" yields package "pkg" and class
                // "Cls". A value with no separator leaves the whole value as the package.
                String[] tempArr = tmpClassName.split(File.separator);
                mPackageName = tempArr[0];
                if (tempArr.length > 1) {
                    mClassName = tempArr[1];
                }
                else if(mContext.getString(R.string.common_none2).equals(mPackageName) ||
                        "none".equals(mPackageName)){
                    // A lone value matching the "None" label or "none" maps to class "none", the
                    // class name given to the fixed None entry in onStart.
                    mClassName = "none";
                }
                else if(mContext.getString(R.string.common_last_app).equals(mPackageName) ||
                        "lastworkout".equals(mPackageName)) {
                     // Likewise "Last app" or "lastworkout" maps to the fixed Last app entry's
                     // class name.
                     mClassName = "lastworkout";
                }
                Log.d(TAG, "Current DPKEY Value : "+ tmpClassName +
                        "mPackageName : "+mPackageName+
                        "mClassName : "+mClassName);
                // A one-part value that matches neither fixed entry keeps mClassName from earlier
                // use, so the lookup may match whatever that field last held.
                return getWappListIndex(mClassName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when no stored value exists or any step threw; position 0 is the "None" row.
        return 0;
    }

    /**
     * Linear search that returns the first position whose class name equals CurrentClassName,
     * ignoring case. If none matches it returns mApps, which stays 0.
     */
    private int getWappListIndex(String CurrentClassName) throws Exception {
        Log.d(TAG, "getWappListIndex classname = [" + CurrentClassName + "]");

        try {
            // If the list was never loaded, the raw device list is fetched here, without
            // filtering, sorting or the two fixed entries.
            if(mWappItemsList == null)
                mWappItemsList = mHostManagerInterface.getMyAppsSetup(mDeviceId);
            mPowerKeyDoublePressingItems = new String[ mWappItemsList.size() ];
            mPowerKeyDoublePressing_no = new int[ mWappItemsList.size() ];
            int len = mWappItemsList.size();

            mItemIndex = 0;
            for(int i=0; i < len; i++) {
                // Overwrites the shared mClassName on each step, so afterwards it holds the
                // matched entry's class or the last one scanned.
                mClassName = mWappItemsList.get(i).getClassName();
                mPowerKeyDoublePressing_no[i] = i;
                mPowerKeyDoublePressingItems[i]  = mWappItemsList.get(i).getName();
                if(mClassName.equals("com.samsung.bvoice.BVoiceActivity")){
                    mCheckSVoice = mItemIndex;
                }
                // Case-insensitive, so "com.x.App" and "com.x.app" count as the same entry.
                if (mClassName.equalsIgnoreCase(CurrentClassName)) {
                    Log.d(TAG, "getWappListIndex return " + i);
                    return i;
                }
            }
        } catch (NullPointerException e) {
            Log.e(TAG, "NullPointerException e = " + e);
        }
        Log.d(TAG, "getWappListIndex Cannot find index return Apps " + mApps);
        return mApps;
    }

    /**
     * Runs on the main thread's looper when the host manager posts setting changes; it re-reads
     * the setting and replaces the adapter so the check mark follows the wearable.
     */
    private Handler mDoublekeyHandler = new Handler() {
        public void handleMessage(Message msg) {
            Log.d(TAG, "DoublePress StartHandler");
            switch (msg.what) {
                // The bundle's "AppName" is only logged; the new position comes from re-reading
                // the stored setting.
                case GlobalConst.JSON_MESSAGE_CHANGE_SETTING_PDPRESSING_FROM_WEARABLE:
                    Bundle extras = msg.getData();
                    String displayAppName = extras.getString("AppName");
                    Log.d(TAG, "mSettingsHandler case GlobalConst.JSON_MESSAGE_CHANGE_SETTING_PDPRESSING_FROM_WEARABLE: displayAppName = " + displayAppName);
                    try {
                        // Failures keep the previous num, so the old row stays checked.
                        num = getPowerKeyDoublePressingValue();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The list is not re-fetched here, so the rows shown are those built in
                    // onStart.
                    appList = mWappItemsList;
                    mListView.setAdapter(new ArrayAdapter<MyAppsSetup>(mContext, mListvewLayout, R.id.single_select_item_title, mWappItemsList) {

                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            final View result;
                            final ViewHolder holder;
                            Drawable iconDrawable = null;
                            if (convertView == null) {
                                result = super.getView(position, null, parent);
                                holder = new ViewHolder();

                                holder.layout = result;
                                holder.watchAppIcon = result.findViewById(R.id.WatchApp_icon);
                                holder.appIcon = result.findViewById(R.id.App_icon);
                                holder.watchAppIconDownloaded = result.findViewById(R.id.WatchApp_icon_downloaded);
                                holder.single_select_item_title = result.findViewById(R.id.single_select_item_title);
                                result.setTag(holder);

                            } else {
                                holder = (ViewHolder) convertView.getTag();
                                result = holder.layout;
                            }
                            if(appList!=null) {
                                final FrameLayout loc_iconArea = (FrameLayout) holder.appIcon;
                                final String RECENT_APPS = mContext.getString(R.string.common_recent_apps);
                                final String LAST_APP = mContext.getString(R.string.common_last_app);
                                String NONE = mContext.getString(R.string.common_none2);
                                // Besides None and Last app, this adapter also recognises a
                                // "Recent apps" entry by its localized name and gives it a
                                // built-in icon instead of hiding the icon area.
                                if (RECENT_APPS.equals(appList.get(position).getName()) || LAST_APP.equals(appList.get(position).getName()) || NONE.equals(appList.get(position).getName())) {
                                    if(RECENT_APPS.equals(appList.get(position).getName())) {
                                        iconDrawable = getResources().getDrawable(R.drawable.b_home_screen_recents);
                                        ((ImageView)holder.watchAppIcon).setImageDrawable(iconDrawable);
                                        android.view.ViewGroup.LayoutParams params = holder.watchAppIcon.getLayoutParams();
                                        // The built-in icon is sized to the shared list image
                                        // dimension so it lines up with the downloaded app icons.
                                        params.height = getResources().getDimensionPixelSize(R.dimen.myapps_list_image_area_size);
                                        params.width = getResources().getDimensionPixelSize(R.dimen.myapps_list_image_area_size);
                                        holder.watchAppIcon.setLayoutParams(params);
                                    }
                                    else {
                                        loc_iconArea.setVisibility(View.GONE);
                                    }
                                } else {
                                    String iconName = appList.get(position).getImageName();
                                    HostManagerInterface hmi = HostManagerInterface.getInstance();
                                    byte[] mImgByteArr = hmi.getImageByteArray(HostManagerUtils.getCurrentDeviceID(mContext),
                                            iconName);
                                    if (mImgByteArr != null) {
                                        iconDrawable = HostManagerUtils.getDrawableFromByteArray(mContext, mImgByteArr);
                                    }
                                    if (iconDrawable != null) {
                                        holder.watchAppIcon.setVisibility(View.VISIBLE);
                                        if (appList.get(position).getPreloadState() == true) {
                                            holder.watchAppIconDownloaded.setVisibility(View.GONE);
                                            android.view.ViewGroup.LayoutParams params = holder.watchAppIcon.getLayoutParams();
                                        } else {
                                            holder.watchAppIconDownloaded.setVisibility(View.GONE);
                                            android.view.ViewGroup.LayoutParams params = holder.watchAppIcon.getLayoutParams();
                                        }
                                        ((ImageView) holder.watchAppIcon).setImageDrawable(iconDrawable);
                                    } else {
                                        ((ImageView) holder.watchAppIcon).setImageDrawable(null);
                                    }
                                    loc_iconArea.setVisibility(View.VISIBLE);
                                }
                                ((TextView) holder.single_select_item_title).setText(appList.get(position).getName());
                                Locale systemLocale = mContext.getResources().getConfiguration().locale;
                                if (systemLocale.getLanguage().equalsIgnoreCase("iw") || systemLocale.getLanguage().equalsIgnoreCase("ar")||
                                        systemLocale.getLanguage().equalsIgnoreCase("fa")) {
                                    ((TextView) holder.single_select_item_title).setGravity(Gravity.RIGHT);
                                }
                            }
                            // Uses num as just re-read, so the row matching the wearable's new
                            // choice shows checked.
                            if (position == num)
                                ((RadioButton) result.findViewById(R.id.single_select_item_radiobutton)).setChecked(true);
                            else
                                ((RadioButton) result.findViewById(R.id.single_select_item_radiobutton)).setChecked(false);
                            return result;
                        }
                    });
                    // Scrolls the newly checked row to the top, as onStart does.
                    mListView.setSelectionFromTop(num, 0);
                    mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

                    break;
                default:
                    break;
            }
            // Passed to Handler's default handling after the switch, for every message type.
            super.handleMessage(msg);
        }
    };
}
