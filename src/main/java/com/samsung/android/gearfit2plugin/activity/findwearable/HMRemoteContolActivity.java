/*
 * Shows a settings screen that turns remote control of the connected wearable on or off and, while
 * it is on, opens locate, lock and reset actions. onStart binds the views from the host activity
 * and builds the status manager and the location helper. onResume registers SetupHandler as the
 * setup listener, redraws the screen from stored preferences and asks for fine location
 * permission. Turning the feature on goes through the status manager with a fresh handler, which
 * may start account sign-in or a web view; their results come back in onActivityResult under
 * request codes 1999 and 1998. The on/off state is kept in a private shared preference, and
 * wearable replies reach SetupHandler.
 */
package com.samsung.android.gearfit2plugin.activity.findwearable;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.Navigator;
import com.samsung.android.gearfit2plugin.activity.connection.SAWebViewActivity;
import com.samsung.android.gearfit2plugin.activity.setting.items.SettingDoubleTextItem;
import com.samsung.android.gearfit2plugin.commonui.CommonDialog;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.gearfit2plugin.util.LoggerUtil;
import com.samsung.android.hostmanager.service.samsungaccount.SARequestAppInfo;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * This class will handle Remote Control specific logic 1. on/off functionality
 * 2. track my gear 3. Reset my Gear ...etc
 */
public class HMRemoteContolActivity extends BaseFragment implements View.OnClickListener {
    private static String TAG = "HMRemoteContolActivity";

    private HostManagerInterface mHostManagerInterface = null;
    private String mBTAddress;
    /**
     * Set once from getActivity in onStart and reused for preferences, dialogs, toasts and
     * logging.
     */
    private Activity mContext = null;
    private String mDeviceId;
    private RelativeLayout locateLayout, resetLayout;
    private TextView mRemoteDescriptionText, mOnOffTextView;
    private TextView locateTv, resetTv;

    private LinearLayout mRemoteOnOffLayout;
    private Switch mRemoteOnOffSwitch;

    private SetupHandler mSetupHandler;
    /**
     * Static, so every instance of this fragment shares it; each onStart replaces it, and
     * onDestroy closes its popup and sets it to null.
     */
    private static FindMyWearableLocation mFindMyWearableLocation;
    private SettingDoubleTextItem lockLayout = null;
    /**
     * Static flag read by the delayed locate task. It starts true and is overwritten in onResume
     * and in onRequestPermissionsResult.
     */
    private static boolean mIsLocationPersmissionSet = true;
    /**
     * Runs the delayed locate task, so onDestroy can cancel it. The on/off click debounce uses its
     * own new Handler, which onDestroy does not cancel.
     */
    private final Handler handler = new Handler();
    private ControlRemotelyStatusManager mControlRemotelyStatusManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment host attaches the returned view
        // itself.
        View rootView = inflater.inflate(R.layout.activity_fmg_remote_control, container, false);
        return rootView;
    }

    @Override
    public void onStart() {
        // Views are looked up through the host activity rather than the inflated root, so they
        // must already be in the activity's view tree. onStart runs on every return to the
        // foreground, so the handler, the manager and the location helper are rebuilt each time.
        super.onStart();
        Log.d(TAG, "onStart()");
        if(mContext == null) {
            mContext = getActivity();
        }
        mSetupHandler = new SetupHandler();
        locateLayout = (RelativeLayout) getActivity().findViewById(R.id.remote_control_locate_gear);
        // The locate row is shown only while isSupportGetLocation returns true.
        if(isSupportGetLocation()) {
            locateLayout.setVisibility(View.VISIBLE);
        } else{
            locateLayout.setVisibility(View.GONE);
        }
        lockLayout = (SettingDoubleTextItem) getActivity().findViewById(R.id.remote_control_lock_gear);
        resetLayout = (RelativeLayout) getActivity().findViewById(R.id.remote_control_reset_gear);
        locateTv = (TextView) getActivity().findViewById(R.id.tv_locate_gear);
        resetTv = (TextView) getActivity().findViewById(R.id.tv_reset_gear);
        mRemoteDescriptionText = (TextView) getActivity().findViewById(R.id.control_remotely_text);
        mRemoteOnOffLayout = (LinearLayout) getActivity().findViewById(R.id.on_off_layout);
        mRemoteOnOffSwitch = (Switch) getActivity().findViewById(R.id.remote_on_off_switch);
        mOnOffTextView = (TextView) getActivity().findViewById(R.id.on_off_text_view);

        // The manager is created and initialised here, before any click or setup message can call
        // into it.
        mControlRemotelyStatusManager = new ControlRemotelyStatusManager(getActivity());
        mControlRemotelyStatusManager.init();
        mRemoteOnOffLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping disables the row for 500 ms so a quick double tap cannot toggle twice;
                // the posted runnable makes it clickable again.
                mRemoteOnOffLayout.setClickable(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mRemoteOnOffLayout) {
                            mRemoteOnOffLayout.setClickable(true);
                        }
                    }
                }, 500);
                // Any exception thrown while toggling is printed and swallowed, so a failure does
                // not escape the click callback.
                try {
                    onClickRemoteConnectionOnOff();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // This listener only logs the new value under event S009 and changes no state. setChecked
        // in setUIForControlRemotelyLayout also fires it whenever the value actually changes.
        mRemoteOnOffSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                new LoggerUtil.Builder(mContext, "S009").setOnOffValue(b).buildAndSend();
            }
        });

        mDeviceId = HostManagerUtils.getCurrentDeviceID(mContext);
        String mDeviceName = HostManagerUtils.getBTName(mDeviceId);
        Log.d(TAG, "mDeviceName : " + mDeviceName);
        mHostManagerInterface = HostManagerInterface.getInstance();

        locateLayout.setOnClickListener(this);
        lockLayout.setOnClickListener(this);
        resetLayout.setOnClickListener(this);

        // The same current device ID as mDeviceId. It is the device key for screen-lock
        // preferences, token requests and the location helper.
        mBTAddress = HostManagerUtils.getCurrentDeviceID(mContext);
        // The fragment passes itself as the last argument, so the helper holds a reference back to
        // this screen.
        mFindMyWearableLocation = new FindMyWearableLocation(mContext, mHostManagerInterface, mBTAddress, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
        // Registered on each resume and cleared only in onDestroy, so setup messages also arrive
        // while the screen is paused.
        HostManagerInterface.getInstance().setControlRemotelyFMGSetupListener(mSetupHandler);
        prepareRemoteControlActivity();

        //Asking for location permission if not granted
        mIsLocationPersmissionSet = mContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // If fine location is not granted, a rationale dialog is shown when the platform reports
        // an earlier refusal; otherwise the permission is requested directly. Either path ends in
        // onRequestPermissionsResult.
        if(mContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "android.Manifest.permission_group.LOCATION not granted.Lets request");
            if(this.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                showAlertDialog(GlobalConst.MY_PERMISSIONS_REQUEST_LOCATION);
            } else {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, GlobalConst.MY_PERMISSIONS_REQUEST_LOCATION);
            }
        }
    }

    /**
     * Returns true only while the current time is not after a fixed cutoff date parsed as
     * day/month/year text. SimpleDateFormat uses the default time zone, so the cutoff falls at
     * local midnight. A ParseException also returns false, which hides the locate row.
     */
    private boolean isSupportGetLocation() {
        try {
            String validDate = "15/03/2021";
            Date feb2021 = new SimpleDateFormat("dd/MM/yyyy").parse(validDate);
            Date dateNow = Calendar.getInstance().getTime();
            boolean isDisappear = dateNow.after(feb2021);
            if(isDisappear) {
                Log.i(TAG, "isSupportGetLocation not support get Location from phone" );
                return false;
            }
            return true;
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Applies one on/off state to the description, the label, the switch, the enabled, focusable
     * and clickable state of the locate and reset rows, and the enabled state of the lock row. The
     * locate and reset text turns to the disabled colour when off. The orange sub text colour on
     * the lock row is set only in the on case.
     */
    private void setUIForControlRemotelyLayout(boolean isChecked) {
        // ui
        if (isChecked) {
            mRemoteDescriptionText.setText(R.string.control_remotely_on_text);
            mOnOffTextView.setText(R.string.on_text);
        } else {
            mRemoteDescriptionText.setText(R.string.control_remotely_off_text);
            mOnOffTextView.setText(R.string.off_text);
        }
        mRemoteOnOffSwitch.setChecked(isChecked);
        locateLayout.setEnabled(isChecked);
        locateLayout.setFocusable(isChecked);
        locateLayout.setClickable(isChecked);

        resetLayout.setEnabled(isChecked);
        resetLayout.setFocusable(isChecked);
        resetLayout.setClickable(isChecked);
        int resourceId = (isChecked) ? R.color.normal_text_color : R.color.list_text_disabled;
        locateTv.setTextColor(getResources().getColor(resourceId));

        lockLayout.setEnabled(isChecked);
        if (isChecked) {
            lockLayout.setSubTextColor(getResources().getColor(R.color.choosed_subtext_orange));
        }
        resetTv.setTextColor(isChecked ? getResources().getColor(R.color.normal_text_color)
                : getResources().getColor(R.color.list_text_disabled));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.remote_control_locate_gear: {
                locateLayout.setEnabled(false);
                LoggerUtil.insertLog(mContext, "C011", "Locate Gear");
                handler.postDelayed(new  Runnable() {
                    @Override
                    public void run() {
                        if(!mIsLocationPersmissionSet) {
                            Toast.makeText(mContext, "Location Permission is disabled ", Toast.LENGTH_LONG).show();
                        } else {
                            Log.d(TAG, "onClicked popupmenu item1");
                            // Called with false here; onDestroy calls
                            // showGearLocationScanningPopup with true.
                            mFindMyWearableLocation.addressLookupTask();
                            mFindMyWearableLocation.showGearLocationScanningPopup(false);
                        }
                        locateLayout.setEnabled(true);
                    }
                }, 250);
                break;
            }
            case R.id.remote_control_lock_gear: {
                Log.d(TAG, "onClicked popupmenu item3 lock gear");
                LoggerUtil.insertLog(mContext, "C016", "Lock Gear Tab");
                Navigator.startSecondLvlFragment(getActivity(), HMLockGearFromFMG.class);
                break;
            }
            case R.id.remote_control_reset_gear: {
                Log.d(TAG, "onClicked popupmenu item4");
                Navigator.startSecondLvlFragment(getContext(), HMResetGearFromFMG.class);
            }
        }
    }

    /**
     * Branches on the switch state as currently shown. When it is on, the preference is saved as
     * false and the UI is switched off at once. When it is off, neither the preference nor the UI
     * changes here; the status manager reports back through the new handler with an update-UI or
     * launch message.
     */
    public void onClickRemoteConnectionOnOff() {
        Log.d(TAG, "onClickRemoteConnectionOnOff");
        if (mRemoteOnOffSwitch.isChecked()) {
            Log.d(TAG, "onClickRemoteConnectionOnOff :: isChecked " + mRemoteOnOffSwitch.isChecked());
            updatePreferenceForControlRemotely(false);

            setUIForControlRemotelyLayout(false); //switch off
        } else {
            Log.d(TAG, "onClickRemoteConnectionOnOff :: isChecked " + mRemoteOnOffSwitch.isChecked());
            launchSamsungAccountSignalHandler handler = new launchSamsungAccountSignalHandler();
            mControlRemotelyStatusManager.controlRemotelyOn(handler);
        }
    }

    /**
     * The file name and the key are both findMyDeviceControlRemotelyPref, matching the read in
     * prepareRemoteControlActivity, which defaults to false. apply updates the in-memory value at
     * once and writes to disk asynchronously.
     */
    private void updatePreferenceForControlRemotely(Boolean isChecked) {
        SharedPreferences sharedPref = mContext.getSharedPreferences("findMyDeviceControlRemotelyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("findMyDeviceControlRemotelyPref", isChecked);
        editor.apply();
    }

    /**
     * Handles only the connection-value-set message; any other what value is ignored. A bundle
     * whose end_progress string is "true" dismisses the turn-on dialog once the setting and any
     * error popup have been passed to the manager.
     */
    private class SetupHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if(msg.what == GlobalConst.JSON_MESSAGE_3G_CONNECTION_VALUE_SET_FROM_WEARABLE) {
                Log.d(TAG, "ConnectionsGroupListener::dismiss remote dialog");
                Bundle data = msg.getData();
                // Values arrive as strings. Boolean.valueOf returns true only for "true" in any
                // case, so "TRUE" gives true, while null or "yes" give false.
                boolean settingValue = Boolean.valueOf(data.getString("setting_value"));
                boolean endProgress = Boolean.valueOf(data.getString("end_progress"));
                String errorCode = data.getString("error_code");
                Log.d(TAG, "mConnectionsGroupListener.handleMessage() settingValue : " + settingValue + " endProgress : " + endProgress + " errorCode : "
                        + errorCode);
                mControlRemotelyStatusManager.updateRemoteControlSetting(settingValue);
                mControlRemotelyStatusManager.showSAErrorPopup(errorCode);
                if(endProgress) {
                    // isAdded and isRemoving are passed so the manager knows whether the fragment
                    // is still attached before it touches the dialog.
                    mControlRemotelyStatusManager.dismissRemoteTurnOnDialog(isAdded(), isRemoving());
                }

            }
        }
    }

    /**
     * Receives progress from the status manager after a turn-on attempt. Update UI re-reads the
     * preferences, and the two launch codes start sign-in screens whose results return under 1999
     * or 1998.
     */
    private class launchSamsungAccountSignalHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GlobalConst.SCS_REMOTE_CONNECTION_UPDATE_UI:
                    Log.d(TAG, "GlobalConst.SCS_REMOTE_CONNECTION_UPDATE_UI:");
                    prepareRemoteControlActivity();
                    break;
                case GlobalConst.SCS_LAUNCH_SAMSUNG_ACCOUNT:
                    // Launch Samsung account sign-in.
                    Log.d(TAG, "SCS::Handler::trigger launch SA");
                    try {
                        // If building or starting the popup-style intent throws anything, the
                        // plain sign-in intent is started instead, under the same request code
                        // 1999.
                        startActivityForResult(HostManagerUtils.getSamsungAccountIntentPopupInterface(),
                                1999);
                    } catch (Exception e) {
                        startActivityForResult(
                                HostManagerUtils.getSamsungAccountIntent(),
                                1999);
                    }
                    break;
                case GlobalConst.SCS_LAUNCH_SAMSUNG_ACCOUNT_WEBVIEW:
                    // Launch Samsung account web view.
                    Log.d(TAG, "SCS::Handler::trigger launch SAWebView");
                    // The device's ANDROID_ID is read only for the log line below.
                    String uid = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
                    Log.d(TAG, "SCS::Redirect to SCS for other devices...uid : " + uid);
                    Intent intent = new Intent(getActivity(), SAWebViewActivity.class);
                    // The web view gets the same token request mode that onActivityResult uses for
                    // code 1999, and its result returns under 1998.
                    intent.putExtra("requestMode", SARequestAppInfo.REQUEST_MODE.GET_TOKEN_ALL_FOR_SCS);
                    startActivityForResult(intent, 1998);
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "SCS::requestCode : " + requestCode + ", resultCode : " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // For 1999, RESULT_OK requests a token for mBTAddress and then shows the turn-on dialog;
        // any other result sends request3GConnectionSetting(false). For 1998, a network error code
        // shows a one-button error dialog, RESULT_OK shows the turn-on dialog, and any other code
        // does nothing.
        if (requestCode == 1999) {
            // The interface is fetched again if the field is still null when the result arrives.
            if(mHostManagerInterface == null) {
                mHostManagerInterface = HostManagerInterface.getInstance();
            }
            boolean auth = (resultCode == Activity.RESULT_OK ? true : false);
            if (auth) {
                int requestMode = SARequestAppInfo.requestModeToCode(SARequestAppInfo.REQUEST_MODE.GET_TOKEN_ALL_FOR_SCS);
                mHostManagerInterface.requestToken(requestMode, mBTAddress);
            } else {
                mHostManagerInterface.request3GConnectionSetting(false);
            }
            if (resultCode == Activity.RESULT_OK) {
                mControlRemotelyStatusManager.runRemoteTurnOnDialog();
            }
        } else if(requestCode == 1998){
            if (resultCode == GlobalConst.SCS_WEBVIEW_NETWORK_ERROR) {
                final CommonDialog errorDialog = new CommonDialog(mContext, 1,
                        0, 1);
                errorDialog.createDialog();
                errorDialog.setTitle(getResources().getString(R.string.title_dialog_pm_error));
                errorDialog.setMessage(getResources().getString(R.string.sa_network_error_text));
                errorDialog.setOkBtnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        errorDialog.dismiss();
                    }
                });
                errorDialog.show();
            } else if (resultCode == Activity.RESULT_OK) {
                if(mControlRemotelyStatusManager != null) {
                    mControlRemotelyStatusManager.runRemoteTurnOnDialog();
                }
            }
		}
    }

    /**
     * Only MY_PERMISSIONS_REQUEST_LOCATION sets a message and button listeners; for any other
     * status, msg stays null. The dialog cannot be cancelled, so the user must choose OK, which
     * requests again, or Cancel, which leaves the screen through onBackPressed.
     */
    private void showAlertDialog(int status) {
        Log.d(TAG, "showAlertDialog() status:" + status);
        final CommonDialog commonDialog = new CommonDialog(mContext, 1, 0,
                3);
        commonDialog.createDialog();
        commonDialog.setTitle("Permission");
        commonDialog.setCancelable(false);

        String msg = null;
        switch (status) {
            case GlobalConst.MY_PERMISSIONS_REQUEST_LOCATION:
                msg = "Need Location permission for working functionality";
                break;
        }

        commonDialog.setMessage(msg);

        switch (status) {
            case GlobalConst.MY_PERMISSIONS_REQUEST_LOCATION:
                commonDialog.setOkBtnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        commonDialog.dismiss();
                        // The OK button asks for the fine location that onResume checks, on
                        // every Android version. The request code stays 130, so the result still
                        // reaches the same branch in onRequestPermissionsResult.
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, GlobalConst.MY_PERMISSIONS_REQUEST_LOCATION);
                    }
                });
                commonDialog.setCancelBtnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Skips leaving the screen when mContext was never set.
                        if(mContext != null) {
                            Log.d(TAG, "Clicked cancel on permission dialog");
                            getActivity().onBackPressed();
                        }
                    }
                });
                break;
        }
        commonDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The decision uses only the first grant result. An empty array, as when the request is
        // interrupted, counts as denied. Other request codes are ignored.
        if(requestCode == GlobalConst.MY_PERMISSIONS_REQUEST_LOCATION) {
            mIsLocationPersmissionSet = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) // Now User accepted and allowed the permission
                Log.d(TAG, "onRequestPermissionsResult() STATUS_REQUEST_PERMISSION_GRANTED: granted");
            else //The user denied the permission
                Log.d(TAG, "onRequestPermissionsResult() STATUS_REQUEST_PERMISSION_LOCATION: denied");
        }
    }


    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        if (null != mSetupHandler) {
            mSetupHandler = null;
        }

        handler.removeCallbacksAndMessages(null);
        if (mFindMyWearableLocation != null) {
            mFindMyWearableLocation.showGearLocationScanningPopup(true);
            mFindMyWearableLocation = null;
        }

        HostManagerInterface.getInstance().setControlRemotelyFMGSetupListener(null);
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        super.onDestroyView();
    }

    /**
     * The lock row reads On only when the stored screen-lock value equals "gearLock"; null or any
     * other value reads Off. Both UI updates are skipped unless the fragment is attached, because
     * this also runs from handler messages, and the resource lookups need an attached fragment.
     */
    private void prepareRemoteControlActivity() {
        //remote lock
        boolean flag_remotelock = false;
        String value = mHostManagerInterface.getPreferenceWithFilename(mBTAddress,
                GlobalConst.PREF_SCREEN_LOCK, GlobalConst.PREF_SCREEN_LOCK_KEY);
        if ("gearLock".equals(value)) {
            flag_remotelock = true;
        }
        Log.d(TAG, "flag_remotelock" + flag_remotelock);
        if (isAdded()) {
            if (flag_remotelock) {
                lockLayout.setSubText(R.string.on_text);
            } else {
                lockLayout.setSubText(R.string.off_text);
            }
        }

        SharedPreferences sharedPref = mContext.getSharedPreferences("findMyDeviceControlRemotelyPref", Context.MODE_PRIVATE);
        // A missing preference defaults to false, so a first visit shows remote control off and
        // the locate and reset rows disabled.
        Boolean findMyDeviceControlRemotelyPref = sharedPref.getBoolean("findMyDeviceControlRemotelyPref", false);
        Log.d(TAG, "findMyDeviceControlRemotelyPref : " + findMyDeviceControlRemotelyPref);
        if (isAdded()) {
            setUIForControlRemotelyLayout(findMyDeviceControlRemotelyPref);
        }
    }


    @Override
    protected void customizeActionBar() {
        mActionBarHelper.removeAllActionBarButtons();
        mActionBarHelper.setActionBarTitle(R.string.remote_control);
    }
}
