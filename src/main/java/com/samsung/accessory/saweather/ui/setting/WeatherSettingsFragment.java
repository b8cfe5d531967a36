/*
 * Runs the weather settings screen: it inflates a preference layout, fills the temperature-unit
 * and auto-refresh drop-downs and the current-location entry from a SettingInfo read through the
 * DBRetriever, and writes each choice back through that same retriever. Current-location lookups
 * go out through the InternalNetworkRetriever. Their outcomes arrive as Message codes on
 * getLocDataHandler, which updates dialogs, stores the found city and re-runs init. A receiver
 * registered in onResume and removed in onPause re-reads the settings whenever the widget update
 * action is broadcast. receiveSuccessResponse handles data bundles by their type ordinal.
 */
package com.samsung.accessory.saweather.ui.setting;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.text.format.DateFormat;
import android.view.WindowManager;

import com.samsung.accessory.saweather.R;
import com.samsung.accessory.saweather.common.BroadcastIntentUtil;
import com.samsung.accessory.saweather.common.Utils;
import com.samsung.accessory.saweather.ui.citylist.CityListActivity;
import com.samsung.accessory.saweather.ui.preference.WGPDropDownPreference;
import com.samsung.accessory.saweather.ui.preference.WGPPreference;
import com.samsung.android.app.watchmanager.plugin.libfactory.preference.PreferenceFactory;
import com.samsung.android.weather.common.WeatherDataServiceConstant;
import com.samsung.android.weather.common.base.info.SettingInfo;
import com.samsung.android.weather.common.base.info.WeatherInfo;
import com.samsung.android.weather.common.base.utils.DeviceUtil;
import com.samsung.android.weather.common.base.utils.SLog;
import com.samsung.android.weather.common.weatherdb.retriever.DBRetriever;
import com.samsung.android.weather.resource.activity.IActivityVisibleState;
import com.samsung.android.weather.resource.broadcast.IntentUtil;
import com.samsung.android.weather.resource.util.ResourceUtil;
import com.samsung.android.weather.resource.util.ToastUtil;
import com.samsung.android.weather.resource.view.dialog.CommonDialog;
import com.samsung.android.weather.resource.view.dialog.WeatherDialogInterface;
import com.samsung.android.weather.service.provider.InternalNetworkRetriever;
import com.samsung.android.weather.serviceinterface.RetrieverData;

import java.util.Date;

public class WeatherSettingsFragment extends PreferenceFragment implements IActivityVisibleState, Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    private static final String LOG_TAG = "SETTING";

    /**
     * Bound in setView and cleared again in cleanResource, so setValues and the dialog callbacks
     * check them for null before use.
     */
    private WGPDropDownPreference unit_preferences = null;
    private WGPDropDownPreference autorefresh_preferences = null;
    private WGPPreference useCurrentCity_preferences = null;

    /**
     * Set only through setWeatherDataService; mFP issues location and geo-position requests, while
     * mCP reads and writes SettingInfo and city rows.
     */
    private InternalNetworkRetriever mFP;
    private DBRetriever mCP;

    /**
     * Working copy that the drop-down callbacks edit in place, persist with setSettingInfo and
     * then mark clean with clearChanges once the write did not return -1.
     */
    private SettingInfo mSettingsInfo;

    private int ch_location = 99;
    private int location = 0;

    private static final String KEY_UNIT = "unit";
    private static final String KEY_AUTOREFRESH = "autorefresh";
    private static final String KEY_SET_CURRENT_CITY = "setcurrentcity";
    public static final String KEY_SHOW_CITY_LIST = "showcitylistscreen";

    /**
     * Appended only to the two unit labels, not to the auto-refresh labels.
     */
    private static final String TEXT_PADDING = "    ";
    /**
     * Holds the button code of the last click in the auto-refresh confirmation dialog, stored
     * through setButtenTypeCheck.
     */
    private int CheckType = 0;

    public Dialog mLoadingDialog = null;
    public Dialog mPopupDialog = null;
    public Dialog mNetworkErrorDialog = null;

    private boolean mIsVisible;
    /**
     * cleanResource removes every pending message and runnable from these handlers and then drops
     * them.
     */
    private Handler getDataHandler = new Handler();
    private Handler mMoveHandler = new Handler();
    /**
     * True from onCreate until the first onResume. It lets onResume skip a second setValues right
     * after init has loaded the values, and it makes the auto-refresh callback ignore selections
     * fired while the screen is being built.
     */
    private boolean isCreating = false;

    /**
     * Read from the launching intent in init and forwarded to WeatherSettingsUseCurrentLocation
     * when a package is given or from_settings is true.
     */
    private String settingvalue = null;
    String settingMode = null;
    boolean globalSetting = false;

    public WeatherSettingsFragment() {
    }

    /**
     * setValues reads nothing while both retrievers are still null, so the screen stays unfilled
     * until this is called.
     */
    public void setWeatherDataService(InternalNetworkRetriever fp, DBRetriever cp){
        this.mFP = fp;
        this.mCP = cp;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be added before init, because setView looks up each preference by key
        // in it.
        addPreferencesFromResource( R.xml.menusettings_actionbar );
        isCreating = true;
        setActivityVisibleState(true);
        init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cleanResource();
    }

    @Override
    public void onResume() {
        SLog.d(LOG_TAG, "onResume] " + isCreating);
        super.onResume();

        // reload settings information here
        if (!isCreating) {
            setValues();
        }
        isCreating = false;
        setActivityVisibleState(true);
        // Paired with the unregister in onPause, so the receiver is only active while the fragment
        // is resumed.
        getActivity().registerReceiver(mFPResponseReceiver,
                new IntentFilter("com.sec.android.widgetapp.ap.hero.accuweather.widget.action.APPWIDGET_UPDATE"));
    }

    /**
     * Resource cleaning method
     */
    public void cleanResource() {
        // Called from onDestroy; clearing the handler queues keeps a delayed city-list launch or a
        // queued location message from reaching the fragment after it is gone.
        SLog.d(LOG_TAG, "cleanResource is called");
        unit_preferences = null;
        autorefresh_preferences = null;
        useCurrentCity_preferences = null;

        if (getDataHandler != null) {
            getDataHandler.removeCallbacksAndMessages(null);
            getDataHandler = null;
        }

        if (getLocDataHandler != null) {
            getLocDataHandler.removeCallbacksAndMessages(null);
            getLocDataHandler = null;
        }

        if (mMoveHandler != null) {
            mMoveHandler.removeCallbacksAndMessages(null);
            mMoveHandler = null;
        }

        mLoadingDialog = null;
        mPopupDialog = null;
        mNetworkErrorDialog = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean isActivityVisible() {
        // True from onCreate or onResume until onPause; getLocDataHandler uses it to avoid showing
        // toasts or popups while the screen is paused.
        return mIsVisible;
    }

    @Override
    public void setActivityVisibleState(boolean value) {
        mIsVisible = value;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from any child screen passes the OK through to the caller and closes this
        // screen.
        if (resultCode == Activity.RESULT_OK) {
            getActivity().setResult(resultCode);
            getActivity().finish();
        }

        // Request code 0 reloads the intent extras and every preference value.
        if (requestCode == 0) {
            init();
        }

        // For request 1203 a lookup starts only when DeviceUtil.getLocationCheck does not return
        // 3003 and the current-city flag is still 0; the handler sets it to 1 once a current city
        // is stored.
        if (1203 == requestCode) {
            if (DeviceUtil.getLocationCheck(getActivity()) == 3003) {
                return;
            }
            if (mSettingsInfo.getCheckCurrentCityLocation() == 0) {
                getCurrentLocation();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (ch_location != 99 && location != ch_location) {
            SLog.i(LOG_TAG, "onPause] location setting changed in menusettings");

            Intent intent = new Intent();
            intent.putExtra("flags", ch_location);
            getActivity().setResult(19200, intent);
        }
        // Marked not visible before unregistering, so location results that arrive while paused
        // skip their toasts and popups.
        setActivityVisibleState(false);
        getActivity().unregisterReceiver(mFPResponseReceiver);
    }

    public void init() {
        // Extras are re-read on every call, and init runs from onCreate, from onActivityResult
        // with code 0 and at the end of every getLocDataHandler message.
        settingMode = getActivity().getIntent().getStringExtra("SETTING_MODE");
        settingvalue = getActivity().getIntent().getStringExtra("PACKAGE");
        globalSetting = (getActivity().getIntent().getBooleanExtra("from_settings", false));

        // setView must run first, because setValues writes the stored selections into the
        // preferences that setView looked up.
        setView();
        setValues();
    }

    private void setView() {
        try {
            // A missing key leaves the field null, and the later null checks then skip that
            // preference.
            unit_preferences = (WGPDropDownPreference) findPreference(KEY_UNIT);
            if (unit_preferences != null) {
                unit_preferences.clearItems();
                // Position 0 is Celsius and position 1 Fahrenheit, but the stored scale runs the
                // other way: a stored tempScale of 1 selects position 0 in setValues, and picking
                // position 1 stores 0.
                unit_preferences.addItem(getString(R.string.centigrade) + TEXT_PADDING, 0);
                unit_preferences.addItem(getString(R.string.farenheit) + TEXT_PADDING, 1);
                unit_preferences.setCallback(mUnitCallBack);
                setSummaryColor(unit_preferences, true);
            }

            autorefresh_preferences = (WGPDropDownPreference) findPreference(KEY_AUTOREFRESH);
            if (autorefresh_preferences != null) {
                autorefresh_preferences.clearItems();
                // Values 0 to 5 match the positions, and setValues selects by position with the
                // stored refresh time, so the stored value is this index, with 0 meaning no auto
                // refresh.
                autorefresh_preferences.addItem(getString(R.string.refresh_time_none), 0);
                autorefresh_preferences.addItem(getString(R.string.refresh_time_hour), 1);
                autorefresh_preferences.addItem(getString(R.string.refresh_time_3h), 2);
                autorefresh_preferences.addItem(getString(R.string.refresh_time_6h), 3);
                autorefresh_preferences.addItem(getString(R.string.refresh_time_12h), 4);
                autorefresh_preferences.addItem(getString(R.string.refresh_time_24h), 5);
                autorefresh_preferences.setCallback(mAutorefreshCallBack);
                setSummaryColor(autorefresh_preferences, true);
            }

            useCurrentCity_preferences = (WGPPreference) findPreference(KEY_SET_CURRENT_CITY);
            if (useCurrentCity_preferences != null) {
                useCurrentCity_preferences.setOnPreferenceClickListener(this);
                setSummaryColor(useCurrentCity_preferences, true);
            }

            PreferenceScreen cityListPreference = (PreferenceScreen) findPreference(KEY_SHOW_CITY_LIST);
            if (cityListPreference != null) {
                // On Gear Fit the city-list entry is removed from the screen; elsewhere its clicks
                // go to onPreferenceClick.
                if (DeviceUtil.isGearFit(getActivity().getApplicationContext())) {
                    PreferenceScreen preferenceScreen = this.getPreferenceScreen();
                    preferenceScreen.removePreference(cityListPreference);
                } else {
                    cityListPreference.setOnPreferenceClickListener(this);
                }
            }
        } catch ( NullPointerException e) {
            e.printStackTrace();
            SLog.e(LOG_TAG, "setView : preference is null");
        }
    }

    private void setSummaryColor(Preference pref, boolean isPrimary) {
        // Only Samsung devices get the primary-dark summary color. The NoSuchMethodError is caught
        // because some devices lack the PreferenceFactory method, and on those the default color
        // stays.
        if (DeviceUtil.isSamsungDevice(getActivity().getApplicationContext())) {
            try {
                PreferenceFactory.get().setSummaryColorToColorPrimaryDark(pref, isPrimary);
            } catch (NoSuchMethodError e) {
                // Not available on every device
            }
        }
    }

    public void setValues() {
        SLog.i(LOG_TAG, "setValues");

        // When a retriever is set, the cached SettingInfo is replaced by a fresh read from the
        // DBRetriever; with neither set, the value already held is kept.
        if (mFP != null) {
            mSettingsInfo = getSettingInfo();
        }
        if (mCP != null) {
            mSettingsInfo = getSettingInfo();
        }

        if (mSettingsInfo == null) {
            SLog.e(LOG_TAG, "setValues] settingInfo is null");
            return;
        }

        // Snapshot of the current-city flag taken on each load; onPause compares it with
        // ch_location.
        location = mSettingsInfo.getCheckCurrentCityLocation();
        int unit = mSettingsInfo.getTempScale();
        int autoRefreshTime = mSettingsInfo.getAutoRefreshTime();
        if (unit_preferences != null) {
            unit_preferences.setSelectedPos(unit == 1 ? 0 : 1);
        }

        if (autorefresh_preferences != null) {
            autorefresh_preferences.setSelectedPos(autoRefreshTime);
        }

        if (useCurrentCity_preferences != null) {
            // The agree summary shows only when re-agreement holds and either the location popup
            // flag or the current-city flag is 1; any other mix shows the disagree text.
            if (Utils.isReAgreement(getActivity().getApplicationContext()) &&
                    (mSettingsInfo.getShowUseLocationPopup() == 1 ||
                    mSettingsInfo.getCheckCurrentCityLocation() == 1)) {
                useCurrentCity_preferences.setSummary(ResourceUtil.getEulaAgreeSwitchId(useCurrentCity_preferences.getContext()));
            } else {
                useCurrentCity_preferences.setSummary(ResourceUtil.getEulaDisagreeSwitchId(useCurrentCity_preferences.getContext()));
            }
        }
    }

    private void getCurrentLocation() {
        // Without a network connection the user gets a toast and no request or dialog is started.
        if (!DeviceUtil.checkNetworkConnected(getActivity())) {
            ToastUtil.makeText(getActivity(), R.string.message_network_unavailable);
            return;
        }

        getLocationInfo();
    }

    private void getLocationInfo() {
        // Closes earlier dialogs first, so a retry from the error popup does not stack a second
        // progress dialog on top.
        hideAllDialog();

        LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // The progress dialog appears only when the GPS or network provider is on, but the
        // location request is sent either way.
        if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            showLocatingDialog();
        }
        mFP.getCurrentLocation(true);
    }

    public void showLocatingDialog() {
        // The screen stays on while locating; the dismiss listener clears the flag again.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // An existing progress dialog is reused, so repeated calls show a single dialog.
        if (mLoadingDialog == null) {
            mLoadingDialog = ProgressDialog.show(getActivity(), null, getString(R.string.dialog_gps_progressing), true, true);
            mLoadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Clearing the field here lets the next showLocatingDialog build a fresh
                    // dialog after a dismissal by the user.
                    mLoadingDialog = null;
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            });
        }
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.show();
    }

    private void hideLoadingDialog() {
        if (mLoadingDialog != null) {
            try {
                // Dismiss can throw when the window is already gone. The error is logged and the
                // field is cleared either way.
                mLoadingDialog.dismiss();
            } catch (Exception e) {
                SLog.eng("", "AddCityActivity.hideLoadingDialog() " + e.getLocalizedMessage());
                e.printStackTrace();
            }
            mLoadingDialog = null;
        }
    }

    private void hideAllDialog() {
        hideLoadingDialog();
        if (mNetworkErrorDialog != null) {
            try {
                mNetworkErrorDialog.dismiss();
            } catch (Exception e) {
            }
        }
        if (mPopupDialog != null) {
            try {
                mPopupDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    private void saveData(WeatherInfo info) {

        // Only a result of -90 from Utils.insertInfo closes the screen with result 999; every
        // other result keeps the screen open.
        int resultCode = Utils.insertInfo(getActivity(), mCP, info);
        if (-90 == resultCode) {
            getActivity().setResult(999, null);
            getActivity().finish();
        }

    }

    /**
     * Dispatches on msg.what, and every branch falls through to init, so extras and preference
     * values are reloaded after each message.
     */
    Handler getLocDataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // 1011 reads the stored settings and opens the app detail screen for the last selected
            // location, then closes settings; if no settings can be read, it only logs.
            if (msg.what == 1011) {
                hideLoadingDialog();
                SettingInfo settingInfo = mCP.getSettingInfo();
                if (settingInfo != null) {
                    Intent detailIntent = IntentUtil.makeAppDetailIntent(getActivity().getApplicationContext(), settingInfo.getLastSelLocation());
                    startActivity(detailIntent);
                    getActivity().finish();
                } else {
                    SLog.e(LOG_TAG, "Setting information is null!");
                }
            } else if (msg.what == 1010) {
                if (isActivityVisible()) {
                    hideAllDialog();
                    ToastUtil.makeText(getActivity(), R.string.message_network_connnection_failed);
                }
            } else if (msg.what == 202) {
                hideLoadingDialog();

                if (isActivityVisible()) {
                    mPopupDialog = CommonDialog.showDialog(getActivity(), 1015, new WeatherDialogInterface() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    getLocationInfo();
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    hideAllDialog();
                                    break;
                                default:
                                    break;
                            }
                        }

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            //do nothing
                        }

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            //do nothing
                        }
                    });

                }
            } else if (msg.what == 200) {
                // 200 carries the found WeatherInfo in msg.obj. It is saved under the key
                // cityId:current before the current-city flag is set to 1 and persisted.
                SLog.i(LOG_TAG, "GET_CURRENT_LOCATION_OK");
                WeatherInfo newLocation = (WeatherInfo) msg.obj;
                SLog.d(LOG_TAG, "MS@CityListCount : " + getCityCount());
                newLocation.setKey("cityId:current");
                saveData(newLocation);
                hideAllDialog();
                mSettingsInfo.setCheckCurrentCityLocation(1);
                setSettingInfo();
                mSettingsInfo.clearChanges();
            } else if (msg.what == 999) {
                // 999 closes dialogs and finishes the activity with result 999.
                hideAllDialog();
                getActivity().setResult(999, null);
                getActivity().finish();
            }
            // Runs even after finish in the 1011 and 999 branches.
            init();
        }
    };

    /**
     * True only for the KOR, CMA or JPN cp types, and false when no type is set; the auto-refresh
     * callback uses it to decide on its confirmation dialog.
     */
    public boolean isLocalAreaCPType() {
        String cpType = DeviceUtil.getCPType();

        if (cpType == null) {
            return false;
        }

        if (cpType.equals("KOR") || cpType.equals("CMA") || cpType.equals("JPN")) {
            SLog.d(LOG_TAG, "Local cp type");
            return true;
        }
        return false;
    }


    /**
     * Maps the chosen value to the stored scale, persists it and selects the item. A result of -1
     * from the write is handed to the activity as its result and closes it. It always returns
     * false.
     */
    WGPDropDownPreference.Callback mUnitCallBack = new WGPDropDownPreference.Callback() {
        @Override
        public boolean onItemSelected(int pos, Object value) {
            if (mSettingsInfo == null) {
                SLog.d(LOG_TAG, "onItemSelected] SettingInfo is null");
                return false;
            }
            int unitTempFrom = mSettingsInfo.getTempScale();
            // For example value 0 (Celsius) stores scale 1, and value 1 (Fahrenheit) stores scale
            // 0.
            int unitTempTo = (Integer.parseInt(value.toString()) == 0) ? 1 : 0;

            mSettingsInfo.setTempScale(unitTempTo);

            int result = setSettingInfo();
            SLog.d(LOG_TAG, "onItemSelected] from=" + unitTempFrom + " > to=" + unitTempTo + ", Update Result=" + result);
            if (result == -1) {
                getActivity().setResult(result);
                getActivity().finish();
            } else {
                unit_preferences.setSelectedItem(pos, false);
                mSettingsInfo.clearChanges();
            }
            return false;
        }
    };
    WGPDropDownPreference.Callback mAutorefreshCallBack = new WGPDropDownPreference.Callback() {
        @Override
        public boolean onItemSelected(final int pos, final Object value) {
            // Selections fired while the screen is still being built are ignored, as is any
            // selection made before settings have loaded.
            if (isCreating || mSettingsInfo == null) {
                SLog.d(LOG_TAG, "mAutorefreshCallBack] " + isCreating + " || SettingInfo is null");
                return false;
            }

            final int refreshTime = Integer.parseInt(value.toString());

            // The confirmation dialog appears only on local-cp or US-vendor devices with a SIM
            // enabled, when auto refresh moves from 0 to a non-zero value. For example, with 0
            // stored, picking the 3-hour item (value 2) on a KOR device with a SIM shows dialog
            // 1012 and saves nothing yet.
            if ((isLocalAreaCPType() || DeviceUtil.isUSVender())
                    && DeviceUtil.isSimEnabled(getActivity())
                    && Integer.parseInt(value.toString()) != 0
                    && mSettingsInfo.getAutoRefreshTime() == 0) {

                CommonDialog.showDialog(getActivity(), 1012, new WeatherDialogInterface() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the dialog puts the selection back on no auto refresh.
                        if (autorefresh_preferences != null) {
                            autorefresh_preferences.setSelectedPos(0);
                        }
                    }

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // On dismiss, the selection goes back to no auto refresh unless the
                        // positive button already stored a non-zero time.
                        if (autorefresh_preferences != null && mSettingsInfo != null && mSettingsInfo.getAutoRefreshTime() == 0) {
                            autorefresh_preferences.setSelectedPos(0);
                        }
                    }

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SLog.d(LOG_TAG, "mAutorefreshCallBack] " + which);
                        // The clicked button is recorded before it is handled.
                        setButtenTypeCheck(which);
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The new interval and its next refresh time are stored together
                                // and written in one setSettingInfo call.
                                mSettingsInfo.setAutoRefreshTime(refreshTime);
                                long time = Utils.getNextTime(getActivity(), true, false);
                                mSettingsInfo.setAutoRefNextTime(time);

                                int result = setSettingInfo();
                                SLog.d(LOG_TAG, "mAutorefreshCallBack] #1 RefreshTime=" + refreshTime + ", Result=" + result);
                                if (result == -1) {
                                    getActivity().setResult(result);
                                    getActivity().finish();
                                } else {
                                    autorefresh_preferences.setSelectedItem(pos, false);
                                    mSettingsInfo.clearChanges();
                                }
                                break;

                            case DialogInterface.BUTTON_NEUTRAL:
                            // Neutral and negative both reset the drop-down to no auto refresh
                            // without saving anything.
                            case DialogInterface.BUTTON_NEGATIVE:
                                if (autorefresh_preferences != null) {
                                    autorefresh_preferences.setSelectedPos(0);
                                }
                                break;
                        }
                    }
                });
                // The save is left to the dialog's positive button, so nothing is persisted here.
                return false;
            }

            // Turning auto refresh off never needs confirmation and saves at once.
            if (refreshTime == 0) {
                mSettingsInfo.setAutoRefreshTime(refreshTime);
                long time = Utils.getNextTime(getActivity(), true, false);
                mSettingsInfo.setAutoRefNextTime(time);

                int result = setSettingInfo();
                SLog.d(LOG_TAG, "mAutorefreshCallBack] #2 RefreshTime=" + refreshTime + ", Result=" + result);
                if (result == -1) {
                    getActivity().setResult(result);
                    getActivity().finish();
                } else {
                    autorefresh_preferences.setSelectedItem(pos, false);
                    mSettingsInfo.clearChanges();
                }
            } else {
                // Non-zero choices that need no confirmation, such as moving between two non-zero
                // intervals, also save at once.
                mSettingsInfo.setAutoRefreshTime(refreshTime);
                long time = Utils.getNextTime(getActivity(), true, false);
                mSettingsInfo.setAutoRefNextTime(time);


                int result = setSettingInfo();
                SLog.d(LOG_TAG, "mAutorefreshCallBack] #3 RefreshTime=" + refreshTime + ", Result=" + result);
                if (result == -1) {
                    getActivity().setResult(result);
                    getActivity().finish();
                } else {
                    autorefresh_preferences.setSelectedItem(pos, false);
                }
            }
            return false;
        }

    };


    public void setButtenTypeCheck(int type) {
        // Stores the last button code from the auto-refresh confirmation dialog;
        // getButtenTypeCheck returns it.
        CheckType = type;
    }

    public int getButtenTypeCheck() {
        return CheckType;
    }

    public String checkDateFormat(long date) {
        // Formats epoch milliseconds as a time of day, following the device's 12- or 24-hour
        // setting.
        String translatedTime = DateFormat.getTimeFormat(getActivity()).format(new Date(date));
        return translatedTime;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        SLog.i(LOG_TAG, "onPreferenceChange" );
        // Returning false tells the framework not to keep the new value; the drop-downs report
        // their changes through their callbacks.
        return false;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        SLog.d(LOG_TAG, "onPreferenceClick : " + preference.getKey());

        if (preference.getKey().equals(KEY_SET_CURRENT_CITY)) {
            // Starts in a new task. The extras are added only when a package was passed in or the
            // screen was opened from settings.
            Intent i = new Intent(getActivity(), WeatherSettingsUseCurrentLocation.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (settingvalue != null || globalSetting) {
                i.putExtra("PACKAGE", settingvalue);
                i.putExtra("from_settings", globalSetting);
            }
            startActivity(i);
        }

        if (preference.getKey().equals(KEY_SHOW_CITY_LIST)) {
            // The launch is delayed by 250 ms on mMoveHandler, so cleanResource can cancel it if
            // the fragment is destroyed before it runs.
            Handler mHandler = mMoveHandler;
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    Intent intent = new Intent(getActivity(), CityListActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }, 250);
        }
        // Returns false for every key, so the framework's default click handling still runs.
        return false;
    }

    public void receiveSuccessResponse(Bundle recvData){
        RetrieverData data = new RetrieverData(recvData);
        // The type value is compared against ordinals of WeatherDataServiceConstant.TYPE to choose
        // the branch.
        int tokenType = data.getType();
        SLog.d(LOG_TAG, "receiveSuccessResponse] type=" + tokenType);

        if(tokenType == WeatherDataServiceConstant.TYPE.SETTING.ordinal()) {
            SettingInfo settingInfo = (SettingInfo) data.unpackData(SettingInfo.class);
            if (settingInfo != null) {
                SLog.d(LOG_TAG, "receiveSuccessResponse] SettingInfo is not null, " + isCreating);
                // A new SettingInfo refreshes the screen and then notifies the provider through a
                // broadcast.
                mSettingsInfo = settingInfo;
                setValues();
                BroadcastIntentUtil.sendBroadCastToProvider(getActivity().getApplicationContext(), "WeatherSettingsFragment");
            }
        } else if (tokenType == WeatherDataServiceConstant.TYPE.CURRENTLOC.ordinal()) {
            WeatherInfo weather = (WeatherInfo) data.unpackData(WeatherInfo.class);
            WeatherInfo currentCity = mCP.getCity("cityId:current", true);
            // The current location is written only when none is stored or its location differs.
            // For example, a stored current city with the same location as the new data is left as
            // it is, while any other location is inserted.
            if (currentCity != null && currentCity.getLocation().equals(weather.getLocation())) {
                SLog.d(LOG_TAG, "receiveSuccessResponse] exist current location");
            } else {
                SLog.d(LOG_TAG, "receiveSuccessResponse] save current location, " + ((currentCity != null) ? (currentCity.getLocation() + ", " + currentCity.getName()) : "null"));
                Utils.insertInfo(getActivity().getApplicationContext(), mCP, weather);
            }
        } else if (tokenType == WeatherDataServiceConstant.TYPE.GEOPOSITION.ordinal()) {

        } else if (tokenType == WeatherDataServiceConstant.TYPE.LOCAL.ordinal()) {
            SLog.d(LOG_TAG, "receiveSuccessResponse] type=WeatherDataServiceConstant.TYPE.LOCAL");
        }
    }

    public SettingInfo getSettingInfo(){
        SLog.d(LOG_TAG, "getSettingInfo]");
        // Reads straight from the DBRetriever, so callers see the stored values rather than the
        // cached copy.
        return mCP.getSettingInfo();
    }

    public int setSettingInfo(){
        SLog.d(LOG_TAG, "setSettingInfo]");
        // Writes the whole cached SettingInfo; callers treat a result of -1 as a reason to close
        // the screen.
        return mCP.setSettingInfo(mSettingsInfo);
    }

    public int getCityCount(){
        SLog.d(LOG_TAG, "getCityCount]");
        return mCP.getCityCount();
    }

    public void getGeoPosition(String latitude, String longitude, String language){
        SLog.d(LOG_TAG, "getGeoPosition]");
        // Passes the request straight on to the InternalNetworkRetriever.
        mFP.getGeoPosition(latitude, longitude, language);
    }

    private int checkResultCode(int resultCode) {
        // Both RESULT_OK and RESULT_CANCELED map to 999, and every other code maps to 0.
        if (Activity.RESULT_OK == resultCode || resultCode == Activity.RESULT_CANCELED) {
            return 999;
        } else {
            return 0;
        }
    }

    private BroadcastReceiver mFPResponseReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            SLog.d(LOG_TAG, "mFPResponseReceiver onReceive");
            // Each widget update broadcast reloads the settings and redraws the three preferences.
            setValues();
        }
    };
}
