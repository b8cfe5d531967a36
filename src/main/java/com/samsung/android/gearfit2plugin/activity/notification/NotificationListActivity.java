/*
 * Shows and edits the notification-forwarding settings for the currently selected wearable. These
 * are a master on/off switch, several per-feature switch rows, and a row that opens the per-app
 * list and shows how many apps are marked. On every resume the fragment reads the
 * NotificationSettings for mDeviceId through getNotificationSettings, binds the rows to them,
 * registers a broadcast receiver and a settings Handler, and then enables or disables rows by the
 * master state and by ultra power saving mode. Click handlers write changes back through
 * NSHostManager, either field by field or by saving the whole settings object, and one handler
 * also sends a JSON message through HostManagerInterface. When the app list is not built yet, a
 * wait dialog appears and a background task polls until the list exists. onPause and onDestroy
 * unregister the receiver, and onDestroy also detaches listeners and nulls the fields that the
 * polling task and handler check.
 */
package com.samsung.android.gearfit2plugin.activity.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.app.watchmanager.plugin.libfactory.settings.LockPatternFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.userhandle.UserHandleFactory;
import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.NSHostManager;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.HMSecondFragmentActivity;
import com.samsung.android.gearfit2plugin.activity.Navigator;
import com.samsung.android.gearfit2plugin.activity.setting.items.SettingDoubleTextItem;
import com.samsung.android.gearfit2plugin.activity.setting.items.SettingDoubleTextWithSwitchItem;
import com.samsung.android.gearfit2plugin.activity.tips.setting.TipsSetting;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearfit2plugin.commonui.CommonDialog;
import com.samsung.android.gearfit2plugin.commonui.CustomSwitch;
import com.samsung.android.gearfit2plugin.pm.apprating.AppRatingSettings;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.gearfit2plugin.util.LoggerUtil;
import com.samsung.android.hostmanager.aidl.NotificationApp;
import com.samsung.android.hostmanager.aidl.NotificationSettings;
import com.samsung.android.hostmanager.aidl.SettingsSetup;
import com.samsung.android.hostmanager.constant.GlobalConst;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.util.ArrayList;

/**
 * Fragment for the notification settings.
 */
public class NotificationListActivity extends BaseFragment {
	private final static String TAG = NotificationListActivity.class.getSimpleName();

    /**
     * Obtained in onResume; it carries both the settings listener registration and the JSON send
     * path, and onDestroy clears its listener before nulling it.
     */
    private HostManagerInterface mHostManagerInterface;
    /**
     * Only checked for null in onResume; a device with no setup makes the hosting activity finish.
     */
    private SettingsSetup mSettingsetup;

    /**
     * Set in onCreateView; onDestroy treats null here as a view that was never created and skips
     * all cleanup.
     */
    private Context mContext;
    private SettingDoubleTextItem gearManageLinear;
    private View gearNotiIndicatorDivider;
    private SettingDoubleTextWithSwitchItem gearNotiIndicatorLayout;
    private LinearLayout linearMSwitch;
    private SettingDoubleTextWithSwitchItem mShowWhileWearingGearLayout;
    /**
     * Resolved in onCreateView; every NSHostManager read and write in this class is keyed by this
     * ID.
     */
    private String mDeviceId;
    /**
     * Refreshed on each resume; when true, displayUPSM overrides the rows after the master state
     * is applied, and the new-UX silent alerts switch ignores changes.
     */
    private boolean mIsUPSM;
    /**
     * Taken from the singleton when the fragment is built; onDestroy nulls it, which ends
     * RetrievingTask's loop and makes getNotificationSettings fall back to a default object.
     */
    private NSHostManager mNSHostManagerInterface = NSHostManager.getInstance();
    private SettingDoubleTextWithSwitchItem gearTurnScreenOnLayout;
    private SettingDoubleTextWithSwitchItem gearViewDetailsByGestureLayout;
    private SettingDoubleTextWithSwitchItem mShowWhileUsingPhoneLayout;
    /**
     * Most recent poll task started by showRetrieveDialog; cancelled in onDestroy.
     */
    private RetrievingTask mRetrievingTask;
    private SettingDoubleTextWithSwitchItem gearSilentPhoneAlertsLayout;
    private View gearSilentPhoneAlertDivider;
    /**
     * Wait dialog reused across calls to showRetrieveDialog and dismissed by RetrievingTask once
     * the list exists.
     */
    private CommonDialog retrieveDialog = null;
    private Boolean isSmartRelayChecked = false;
    private CommonDialog mShowWhileUsingPhoneDialog = null;


    /**
     * When true, the indicator and silent alerts rows open NotificationItemDetailFragment on
     * click, and their inline switches become clickable and write settings directly; when false, a
     * row click flips its own switch.
     */
    private boolean shouldShowNewUX = false;


    /**
     * Clears the static isReadLocally flag before base setup, so getNotificationListCheckedCount
     * counts marks in the host manager list instead of using the static count kept by
     * HMSecondFragmentActivity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate()");
        HMSecondFragmentActivity.isReadLocally = false;

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity is cached as context here; the rows are looked up through the activity
        // later in onResume, so the inflated layout must be attached by then.
        mContext = getActivity();
        getActivity().setTitle(mContext.getString(R.string.menu_notification));
        mDeviceId = HostManagerUtils.getCurrentDeviceID(mContext);
        Log.i(TAG, "onCreateView, mDeviceId = " + mDeviceId);

        return inflater.inflate(R.layout.notification_activity, container, false);
    }

    /**
     * Rebuilds the screen on every resume. It registers the receiver, rereads UPSM, attaches the
     * settings handler, looks up rows, loads switch states and attaches listeners. The master
     * state and UPSM overrides are applied last so they take precedence over the per-row states.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Paired with unregisterReceiver in onPause, so broadcasts are handled only while the
        // fragment is in the foreground.
        registerUpdateReceiver();

//        UPSM
        mIsUPSM = Utilities.isUltraPowerSavingMode(mDeviceId);


        mHostManagerInterface = HostManagerInterface.getInstance();
        // mSettingsHandler receives indicator changes that come from the wearable; onDestroy
        // clears this listener.
        mHostManagerInterface.setSettingsSetupListener(mSettingsHandler);
        mSettingsetup = mHostManagerInterface.getSettingsSetup(mDeviceId);
        if (mSettingsetup == null) {
            Log.i(TAG, "mSettingsetup is null, processing further is not possible");
            getActivity().finish();
        }

        gearTurnScreenOnLayout = (SettingDoubleTextWithSwitchItem) getActivity().findViewById(R.id.GearTurnScreenOnLinear);
        gearViewDetailsByGestureLayout = (SettingDoubleTextWithSwitchItem) getActivity().findViewById(R.id.GearViewDetailsByGestureLinear);
        gearNotiIndicatorLayout = (SettingDoubleTextWithSwitchItem) getActivity().findViewById(R.id.GearNotiIndicatorLinear);
        gearManageLinear = (SettingDoubleTextItem) getActivity().findViewById(R.id.ManageLinear);
        linearMSwitch = (LinearLayout) getActivity().findViewById(R.id.Linear_MSwitch);

        mShowWhileWearingGearLayout = (SettingDoubleTextWithSwitchItem) getActivity().findViewById(R.id.ShowWhileWearingGearLinear);

        // Must run before loadSettings and the listeners below, because it assigns
        // gearSilentPhoneAlertsLayout, which they dereference.
        loadGearSilentPhoneAlertsUi();

        // Master on/off state, read once here and applied at the end through isSwitchOn and
        // displayUPSM.
        boolean isNSOn = getNotificationSettings().isOn();


        // Sets the indicator and silent alerts switches from stored settings; both rows are looked
        // up above.
        loadSettings();

        gearNotiIndicatorDivider = getActivity().findViewById(R.id.GearNotiIndicatorDivider);
        // The divider must be looked up first, because this method only shows views that are
        // non-null.
        checkSupportFeatureIndcator();

        // A tap anywhere on the master row is handled as a user toggle: manageMasterSwitch(true)
        // flips the switch and saves the new state.
        linearMSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manageMasterSwitch(true);
            }
        });

        mShowWhileUsingPhoneLayout = (SettingDoubleTextWithSwitchItem) getActivity().findViewById(R.id.ShowWhileUsingPhoneLinear);
        Resources resource = getResources();

        // String.format inserts the manage_notifications label into the description's placeholder;
        // the subtext stays unset if getResources returns null.
        if (resource != null) {
            String formatString = resource.getString(R.string.show_while_wearing_gear_desc);
            String showWhileWearingGear = resource.getString(R.string.manage_notifications);
            String subText = String.format(formatString, showWhileWearingGear);
            mShowWhileWearingGearLayout.setSubText(subText);
        }

        // The tap flips the row first and then reads the new state. That state is stored three
        // ways: a JSON request to the wearable, the whole settings object saved through
        // NSHostManager, and the dependent silent alerts row.
        mShowWhileWearingGearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShowWhileWearingGearLayout.toggle();
                Log.i(TAG, "onCLick showWhileWearingGearLayout.isChecked():" + mShowWhileWearingGearLayout.isChecked());
                if (mNSHostManagerInterface != null) {
                    NotificationSettings noti = getNotificationSettings();
                    boolean flag = mShowWhileWearingGearLayout.isChecked();
                    noti.setShowWhileWearingGear(flag);
                    TipsSetting.setFlag(mContext, false, 3);

                    // count for app rating
                    if (flag) {
                        // Counted for app rating only on the turn-on path, as in the other
                        // handlers that count.
                        AppRatingSettings.addCount(mContext, 1, false);
                    }

                    mHostManagerInterface.sendJSONDataFromApp(mDeviceId, GlobalConst.JSON_MESSAGE_SHOW_WHILE_WEARING_GEAR_REQ, Boolean.toString(flag));
                    mNSHostManagerInterface.setNotificationSettings(mDeviceId, noti);

                    // Turning this off unchecks and disables silent phone alerts. Turning it on
                    // enables that row again but leaves it unchecked, so silent alerts must be
                    // switched on separately.
                    gearSilentPhoneAlertsLayout.setChecked(false);
                    gearSilentPhoneAlertsLayout.setEnabled(flag);
                }

            }
        });

        if (resource != null) {
            String formatString = resource.getString(R.string.show_while_using_phone_desc_modified);
            String manageNotifications = resource.getString(R.string.manage_notifications);

            String subText = String.format(formatString, manageNotifications);
            mShowWhileUsingPhoneLayout.setSubText(subText);
        }

        mShowWhileUsingPhoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the row is already on and the lock screen is None, the tap does not turn it
                // off: the explanatory dialog is shown and the row stays checked. In every other
                // case the tap flips the row.
                if (mShowWhileUsingPhoneLayout.isChecked() && (isLockNone() == true)) {
                    Log.i(TAG, "LockScreen mode none : All notifications are pushed to gear regardless of the phone screen state");
                    showWhileUsingPhoneDialog();
                } else {
                    mShowWhileUsingPhoneLayout.toggle();

                }
                TipsSetting.setFlag(mContext, false, 3);

                // count for app rating
                if (mShowWhileUsingPhoneLayout.isChecked()) {
                    AppRatingSettings.addCount(mContext, 1, false);
                }
                // Whichever branch ran, the row's current state is saved; in the lock-None case
                // that stores true again.
                if (mNSHostManagerInterface != null) {
                    NotificationSettings st = getNotificationSettings();
                    st.setShowWhileUsingPhone(mShowWhileUsingPhoneLayout.isChecked());
                    mNSHostManagerInterface.setNotificationSettings(mDeviceId, st);
                }
            }
        });

        //         This is to Handle Case when Lock screen is None and Show while using Phone Notifications option is not set.
        if ((isLockNone() == true) && (getNotificationSettings().getShowWhileUsingPhone() == false)) {
            if (mShowWhileUsingPhoneLayout.isEnabled()) {
                mShowWhileUsingPhoneLayout.setChecked(true);
                if (mNSHostManagerInterface != null) {
                    NotificationSettings notificationSettings = getNotificationSettings();
                    notificationSettings.setShowWhileUsingPhone(true);
                    mNSHostManagerInterface.setNotificationSettings(mDeviceId, notificationSettings);
                }
            }
        } else {
            if (mShowWhileUsingPhoneLayout.isEnabled()) {
                mShowWhileUsingPhoneLayout.setChecked(getNotificationSettings().getShowWhileUsingPhone());
            }
        }


        gearNotiIndicatorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Old UX: the checked state before the flip picks the opposite value for
                // setNotiIndication (checked sends false, unchecked sends true and counts for app
                // rating). New UX opens the detail screen instead.
                if (shouldShowNewUX == false) {
                    if (gearNotiIndicatorLayout.isChecked()) {
                        Log.i(TAG, "indicator, isChecked : True");
                        mNSHostManagerInterface.setNotiIndication(mDeviceId, false);
                    } else {
                        Log.i(TAG, "indicator, isChecked : False");
                        // count for app rating
                        AppRatingSettings.addCount(mContext, 1, false);
                        mNSHostManagerInterface.setNotiIndication(mDeviceId, true);
                    }

                    TipsSetting.setFlag(mContext, false, 3);

                    // Reads isChecked before the flip on the next line, so both lines use the new
                    // value !isChecked; swapping them would store the old state.
                    getNotificationSettings().setIndicationOnoff(!(gearNotiIndicatorLayout.isChecked()));
                    gearNotiIndicatorLayout.setChecked(!gearNotiIndicatorLayout.isChecked());
                } else {
                    Log.i(TAG, "indicator, isChecked : " + gearNotiIndicatorLayout.isChecked());
                    launchDetailFragment(NotificationConstants.INTENT_NOTI_INDICATOR);
                }
            }
        });

//        Listener for ScreenOnOff
        gearTurnScreenOnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checked state before the flip picks the value for
                // setNotificationScreenOnoff: checked sends false, unchecked sends true. Only the
                // turn-on path sets the tips flag and counts for app rating, and the row is
                // flipped last.
                if (gearTurnScreenOnLayout.isChecked()) {
                    Log.i(TAG, "gearTurnScreenOnLayout, isChecked : True");
                    mNSHostManagerInterface.setNotificationScreenOnoff(mDeviceId, false);
                } else {
                    Log.i(TAG, "gearTurnScreenOnLayout, isChecked : False");
                    TipsSetting.setFlag(mContext, false, 3);
                    // count for app rating
                    AppRatingSettings.addCount(mContext, 1, false);
                    mNSHostManagerInterface.setNotificationScreenOnoff(mDeviceId, true);

                }
                getNotificationSettings().setScreenOnoff(gearTurnScreenOnLayout.isChecked());
                gearTurnScreenOnLayout.setChecked(!gearTurnScreenOnLayout.isChecked());
            }
        });


        gearViewDetailsByGestureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pre-flip decision for setDetailByGesture: checked sends false, unchecked
                // sends true and counts for app rating; the row is flipped last.
                if (gearViewDetailsByGestureLayout.isChecked()) {
                    Log.i(TAG, "gesture, isChecked : True");
                    mNSHostManagerInterface.setDetailByGesture(mDeviceId, false);
                } else {
                    Log.i(TAG, "gesture, isChecked : False");
                    // count for app rating
                    AppRatingSettings.addCount(mContext, 1, false);
                    mNSHostManagerInterface.setDetailByGesture(mDeviceId, true);
                }
                TipsSetting.setFlag(mContext, false, 3);
                getNotificationSettings().setDetailByGesture(gearViewDetailsByGestureLayout.isChecked());
                gearViewDetailsByGestureLayout.setChecked(!gearViewDetailsByGestureLayout.isChecked());
            }
        });


        // Row states for screen-on, gesture, show-while-wearing and silent alerts are taken from
        // the stored settings on each resume.
        gearTurnScreenOnLayout.setChecked(getNotificationSettings().getScreenOnoff());
        gearViewDetailsByGestureLayout.setChecked(getNotificationSettings().getDetailByGesture());

        mShowWhileWearingGearLayout.setChecked(getNotificationSettings().getShowWhileWearingGear());
        gearSilentPhoneAlertsLayout.setChecked(getNotificationSettings().getSilentPhoneAlert());


        gearManageLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the per-app list; returning from it resumes this fragment, which recounts
                // the marked apps.
                Navigator.startSecondLvlFragment(getContext(), NotificationManageActivity.class);
            }
        });
        // If the list is not built yet, this shows the retrieve dialog, starts polling and shows
        // the zero-count text.
        updateSelectedCount();


        // In the new UX the indicator's inline switch writes directly. Its isChecked value goes to
        // setNotiIndication and to the settings object, counting for app rating on turn-on.
        if (shouldShowNewUX == true) {// This new listener is needed for Switch in Indicator
            gearNotiIndicatorLayout.setSwitchClickable(true);
            gearNotiIndicatorLayout.setSwitchCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                                       @Override
                                                                       public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                                           Log.i(TAG, " onCheckedChanged 5 isChecked:" + isChecked + " gearNotiIndicatorLayout.isChecked():" + gearNotiIndicatorLayout.isChecked());
                                                                           TipsSetting.setFlag(mContext, false, 3);
//                                                                          count for app rating
                                                                           if (isChecked) {
                                                                               AppRatingSettings.addCount(mContext, 1, false);
                                                                           }

                                                                           mNSHostManagerInterface.setNotiIndication(mDeviceId, isChecked);
                                                                           getNotificationSettings().setIndicationOnoff(isChecked);

//                                                                         Updating the UI as per isChecked
                                                                           gearNotiIndicatorLayout.setChecked(isChecked);
                                                                       }
                                                                   }

            );
        }

        // Applied after all row states are set, so the enabled states follow the master switch;
        // silent alerts is enabled only when the master is on and show-while-wearing is checked.
        isSwitchOn(isNSOn);

        // Power saving overrides run after isSwitchOn so they win; only the indicator still
        // follows the master state.
        if (mIsUPSM) {
            displayUPSM(isNSOn);
        }

        // Keeps silent alerts disabled whenever show-while-wearing is off, including when
        // displayUPSM did not run.
        if (mShowWhileWearingGearLayout.isChecked() == false) {
            gearSilentPhoneAlertsLayout.setEnabled(false);
        }

    }


    /**
     * Picks one of three subtexts by count: 0 gives the none-selected text, 1 the singular text,
     * and any larger n the formatted plural, so 5 gives the plural text filled with 5. Nothing
     * changes if the row is not looked up yet.
     */
    private void updateSelectedCount() {
//        get count and put to setText()
        int selectedCount = getNotificationListCheckedCount();
        if (gearManageLinear != null) {

            if (selectedCount == 0) {
                gearManageLinear.setSubText(R.string.no_application_selected);
            } else if (selectedCount == 1) {
                gearManageLinear.setSubText(R.string.one_application_selected);
            } else {
                gearManageLinear.setSubText(getString(R.string.no_of_application_selected, selectedCount));
            }
        }
    }

    /***
     * Loads the silent phone alerts item; it is hidden below API level 24.
     */
    private void loadGearSilentPhoneAlertsUi() {
        Log.i(TAG, "loadGearSilentPhoneAlertsUi");

        // Both views are looked up in either branch, because onResume and isSwitchOn later
        // dereference gearSilentPhoneAlertsLayout even when the row is hidden.
        gearSilentPhoneAlertDivider = getActivity().findViewById(R.id.GearSilentPhoneDivider);
        gearSilentPhoneAlertsLayout = (SettingDoubleTextWithSwitchItem) getActivity().findViewById(R.id.GearSilentPhoneLinear);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            // Old UX: a row click only toggles the switch, and the checked-change listener
            // registered next saves whatever state the row then reports.
            gearSilentPhoneAlertsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                if (shouldShowNewUX == false) {
                    gearSilentPhoneAlertsLayout.toggle();
                    } else {
                        launchDetailFragment(NotificationConstants.INTENT_SILENT_PHONE_ALERTS);

                    }
                }
            });
            // Reads the state from the row rather than from isChecked and saves the whole settings
            // object; this handler does not count for app rating.
            gearSilentPhoneAlertsLayout.setSwitchCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                                           @Override
                                                                           public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                                               Log.i(TAG, "onCheckedChanged gearSilentPhoneAlertsLayout.isChecked():" + gearSilentPhoneAlertsLayout.isChecked());
                                                                               TipsSetting.setFlag(mContext, false, 3);

                                                                               if (mNSHostManagerInterface != null) {
                                                                                   NotificationSettings settings = getNotificationSettings();
                                                                                   settings.setSilentPhoneAlert(gearSilentPhoneAlertsLayout.isChecked());
                                                                                   mNSHostManagerInterface.setNotificationSettings(mDeviceId, settings);
                                                                               }
                                                                           }
                                                                       }

            );

            // The new-UX listener ignores changes under UPSM. Otherwise it mirrors isChecked onto
            // the row before saving the whole settings object.
            if (shouldShowNewUX == true) {//This new listener is needed for Switch in SilentPhoneAlerts

                gearSilentPhoneAlertsLayout.setSwitchClickable(true);
                gearSilentPhoneAlertsLayout.setSwitchCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                                               @Override
                                                                               public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                                                                                   Log.i(TAG, " onCheckedChanged 6 isChecked:" + isChecked + " gearSilentPhoneAlertsLayout.isChecked():" + gearSilentPhoneAlertsLayout.isChecked());
                                                                                   if (mIsUPSM == true) {
                                                                                       return;
                                                                                   } else {
                                                                                       TipsSetting.setFlag(mContext, false, 3);
                                                                                       gearSilentPhoneAlertsLayout.setChecked(isChecked);
                                                                                       if (mNSHostManagerInterface != null) {
                                                                                           NotificationSettings settings = getNotificationSettings();
                                                                                           settings.setSilentPhoneAlert(gearSilentPhoneAlertsLayout.isChecked());
                                                                                           mNSHostManagerInterface.setNotificationSettings(mDeviceId, settings);
                                                                                       }

                                                                                   }
                                                                               }
                                                                           }

                );
            }
        } else {
            // Below API level 24 the row and its divider are hidden, but the fields stay assigned
            // for the code that still uses them.
            Log.i(TAG, "SilentPhoneAlert is not Supported, so Hide it");
            gearSilentPhoneAlertDivider.setVisibility(View.GONE);
            gearSilentPhoneAlertsLayout.setVisibility(View.GONE);
        }


    }

    /***
     * Counts the notification apps that are marked.
     *
     * @return number of marked apps
     */
    private int getNotificationListCheckedCount() {
        int checkedCount = 0;

        Log.i(TAG, "HMSecondFragmentActivity.isReadLocally:" + HMSecondFragmentActivity.isReadLocally);
        // Unless isReadLocally is set, every app in the merged list with getMark true is counted.
        // An app that appears in several source lists is counted once per appearance, and a null
        // list, meaning not built yet, counts as 0.
        if (HMSecondFragmentActivity.isReadLocally == false) {
            ArrayList<NotificationApp> notificationList = this.getNotificationList();

            if (notificationList != null) {
                for (NotificationApp notificationApp : notificationList) {
                    if (notificationApp.getMark() == true) {
                        ++checkedCount;
                    }
                }
            }
        } else {
            // When isReadLocally is set, the static count kept by HMSecondFragmentActivity is used
            // without reading the list.
            checkedCount = HMSecondFragmentActivity.notificationListCount;
        }

        return checkedCount;
    }

    /**
     * Unregisters on every pause; onResume registers the receiver again.
     */
    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver();
    }

    /**
     * mContext null means onCreateView never ran, so there is nothing to release. Otherwise
     * onDestroy dismisses dialogs, detaches row click listeners, clears the settings listener and
     * nulls shared fields. Nulling mNSHostManagerInterface makes a running RetrievingTask stop at
     * its next check.
     */
    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        if (mContext == null) {
            super.onDestroy();
            return;
        }

        unregisterReceiver();
        // Nulled after unregistering, so any later unregisterReceiver call skips the platform
        // call.
        mUpdateReceiver = null;

        if (retrieveDialog != null && retrieveDialog.isShowing()) {
            retrieveDialog.dismiss();
        }
        retrieveDialog = null;

        if(mShowWhileUsingPhoneLayout != null) {
            mShowWhileUsingPhoneLayout.setOnClickListener(null);
            mShowWhileUsingPhoneLayout = null;
        }
        if(gearTurnScreenOnLayout != null) {
            gearTurnScreenOnLayout.setOnClickListener(null);
            gearTurnScreenOnLayout = null;
        }
        if(gearViewDetailsByGestureLayout != null) {
            gearViewDetailsByGestureLayout.setOnClickListener(null);
            gearViewDetailsByGestureLayout = null;
        }
        if(gearNotiIndicatorLayout != null) {
            gearNotiIndicatorLayout.setOnClickListener(null);
            gearNotiIndicatorLayout = null;
        }
        gearNotiIndicatorDivider = null;
        if(mShowWhileWearingGearLayout != null) {
            mShowWhileWearingGearLayout.setOnClickListener(null);
            mShowWhileWearingGearLayout = null;
        }
        if(gearSilentPhoneAlertsLayout != null) {
            gearSilentPhoneAlertsLayout.setOnClickListener(null);
            gearSilentPhoneAlertsLayout = null;
        }
        if (mShowWhileUsingPhoneDialog != null && mShowWhileUsingPhoneDialog.isShowing()) {
            mShowWhileUsingPhoneDialog.dismiss();
        }
        mShowWhileUsingPhoneDialog = null;

        if (mHostManagerInterface != null) {
            mHostManagerInterface.setSettingsSetupListener(null);
            mHostManagerInterface = null;
        }
        mSettingsetup = null;

        mSettingsHandler = null;
        gearManageLinear = null;
        mDeviceId = null;
        mContext = null;
        mNSHostManagerInterface = null;

        if (mRetrievingTask != null) {
            // cancel(true) interrupts the sleeping thread. The interrupt is only logged, and the
            // loop then exits through the null manager check, since mNSHostManagerInterface was
            // nulled above; onPostExecute does not run for a cancelled AsyncTask.
            mRetrievingTask.cancel(true);
        }

        if (Utilities.isTablet()) {
            Log.i(TAG, "onDestroy takes this model is a TABLET");
        }
        System.gc();
        super.onDestroy();
        Log.i(TAG, "onDestroy ends");
    }

    /**
     * Background poll that checks once a second whether the host manager has built the app list
     * for mDeviceId, then dismisses the wait dialog on the UI thread. It reads the fragment's
     * fields directly, so a destroyed fragment ends the loop through the null manager.
     */
    private class RetrievingTask extends AsyncTask<String, Integer, String> {

        RetrievingTask() {
        }

        @Override
        protected String doInBackground(String... params) {
            Thread.currentThread().setName("AST:RetrievingTask");
            boolean isCreated = false;

            do {
                try {
                    // Sleeps before the first check, so even a list that is already built keeps
                    // the dialog up for about a second.
                    Thread.sleep(1 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Stop polling once the fragment has been destroyed
                NSHostManager nsHostManager = mNSHostManagerInterface;
                if (nsHostManager == null) {
                    isCreated = true;
                } else {
                    isCreated = nsHostManager.isListCreated(mDeviceId);
                }
            } while (!isCreated);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // gearManageLinear is null after onDestroy, so a late result leaves the dialog alone;
            // the count is not refreshed here.
            if (gearManageLinear != null && retrieveDialog != null) {
                retrieveDialog.dismiss();
            }
        }

    }

    /***
     * Gets the notification app list from NSHostManager.
     * If the list is not created yet, shows the retrieve dialog and returns null.
     *
     * @return the notification app list, or null
     */
    private ArrayList<NotificationApp> getNotificationList() {
        // A null manager or an unbuilt list takes the dialog path, and the null return makes
        // getNotificationListCheckedCount report 0.
        if ((mNSHostManagerInterface == null) || (mNSHostManagerInterface.isListCreated(mDeviceId) == false)) {

            showRetrieveDialog();
            return null;
        }

        // Requests four lists by the numeric codes 1, 4, 2 and 8, held as others, all, user and
        // removed; the result is built by appending onto the list returned for code 4.
        ArrayList<NotificationApp> others = (ArrayList<NotificationApp>) mNSHostManagerInterface.getNotificationList(mDeviceId, 1, false);
        ArrayList<NotificationApp> all = (ArrayList<NotificationApp>) mNSHostManagerInterface.getNotificationList(mDeviceId, 4, false);
        ArrayList<NotificationApp> user = (ArrayList<NotificationApp>) mNSHostManagerInterface.getNotificationList(mDeviceId, 2, false);
        ArrayList<NotificationApp> removed = (ArrayList<NotificationApp>) mNSHostManagerInterface.getNotificationList(mDeviceId, 8, false);

        // If any of the first three lists is missing, nothing is merged and a toast appears only
        // in debuggable builds. all is still returned and may be null.
        if ((others == null) || (all == null) || (user == null)) {

            try {
                if (Utilities.DEBUGGABLE()) {
                    Toast.makeText(getActivity(), getString(R.string.progressdialog_please_wait), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // others is skipped when the current device's connected type is 2, while user is
            // always appended. Example: type 1 gives all, then others, then user, then removed.
            if (HostManagerUtils.getConnectedType(HostManagerUtils.getCurrentDeviceID(getContext())) != 2) {
                all.addAll(others);
            }
            all.addAll(user);
        }
        // removed is appended whenever both lists exist, including on the partial path above.
        if ((removed != null) && (all != null)) {
            all.addAll(removed);
        }


        return all;
    }

    /**
     * A call while the dialog is showing returns at once and starts no second task. Otherwise the
     * dialog is shown, created on first use, and a new RetrievingTask is started.
     */
    void showRetrieveDialog() {
        if (retrieveDialog == null) {
            retrieveDialog = createRetrieveDialog();
            retrieveDialog.show();
        } else if (retrieveDialog.isShowing()) {
            return;
        } else {
            retrieveDialog.show();
        }

        mRetrievingTask = new RetrievingTask();
        mRetrievingTask.execute();

    }

    private CommonDialog createRetrieveDialog() {
        // Dismisses a showing dialog before the field is replaced, so no visible dialog is left
        // without a reference.
        if ((retrieveDialog != null) && retrieveDialog.isShowing()) {
            retrieveDialog.dismiss();
        }

        retrieveDialog = new CommonDialog(mContext, 0, 4, 0);
        retrieveDialog.createDialog();
        retrieveDialog.setMessage(getString(R.string.retrieve_dialog_desc));

        return retrieveDialog;
    }

    /**
     * Checks whether the phone's lock screen is set to none.
     *
     * @return true if the lock screen is disabled
     */
    private boolean isLockNone() {
        // Asks the platform lock settings about the current user; called on each
        // show-while-using-phone tap and up to twice per resume.
        boolean isLockNone = LockPatternFactory.get().isLockScreenDisabled(mContext, UserHandleFactory.get().myId());
        Log.i(TAG, "isLockNone : " + isLockNone);
        return isLockNone;
    }

    /***
     * Load indicator and silent phone alert switch setting.
     */
    private void loadSettings() {
        // Both rows must be looked up first, so onResume calls this after
        // loadGearSilentPhoneAlertsUi and after finding the indicator row.
        loadIndicatorSetting();
        loadSilentPhoneAlert();
    }

//    Showwhileusingphone Dialog
    private void showWhileUsingPhoneDialog(){
        // Replaces any showing instance so only one copy is visible; the OK button only dismisses
        // and changes no setting.
        if (mShowWhileUsingPhoneDialog != null && mShowWhileUsingPhoneDialog.isShowing()) {
            mShowWhileUsingPhoneDialog.dismiss();
        }
        mShowWhileUsingPhoneDialog = new CommonDialog(mContext, 1, 0, 1);
        mShowWhileUsingPhoneDialog.createDialog();
        mShowWhileUsingPhoneDialog.setTitle(getString(R.string.show_while_using_phone_dialog));
        mShowWhileUsingPhoneDialog.setMessage(getString(R.string.show_while_using_phone_dialog_desc));
        mShowWhileUsingPhoneDialog.setOkBtnListener(new View.OnClickListener() {
            public void onClick(View v) {
                mShowWhileUsingPhoneDialog.dismiss();
            }
        });
        mShowWhileUsingPhoneDialog.show();

    }

    private void checkSupportFeatureIndcator() {
//            Always show Indicator
        Log.i(TAG, "Indicator is Supported, so Show it");
        // The null check covers a layout without these IDs; this method never hides the indicator.
        if ((gearNotiIndicatorDivider != null) && (gearNotiIndicatorLayout != null)) {
            gearNotiIndicatorDivider.setVisibility(View.VISIBLE);
            gearNotiIndicatorLayout.setVisibility(View.VISIBLE);
        }
    }

    private void loadIndicatorSetting() {
        Log.i(TAG, "loadIndicator");
        // Mirrors getIndicationOnoff onto the row; when no settings are stored, the default object
        // from getNotificationSettings decides the value.
        if (getNotificationSettings().getIndicationOnoff() == true) {
            Log.i(TAG, "loadIndicatorSetting NOT checked. So Check it");

            gearNotiIndicatorLayout.setChecked(true);
        } else {
            Log.i(TAG, "loadIndicatorSetting Checked. So UNcheck it");
            gearNotiIndicatorLayout.setChecked(false);
        }
    }


    /***
     * Load SilentPhoneAlert setting.
     */
    private void loadSilentPhoneAlert() {
        Log.i(TAG, "loadSilentPhoneAlert");
        // Mirrors getSilentPhoneAlert onto the row, with the same default fallback as the
        // indicator.
        if (getNotificationSettings().getSilentPhoneAlert() == true) {
            gearSilentPhoneAlertsLayout.setChecked(true);
        } else {
            gearSilentPhoneAlertsLayout.setChecked(false);
        }
    }


    /**
     * The Handler is built without a Looper, so it binds to the thread that constructs the
     * fragment. Only the indicator message is handled: state 1 checks the row and any other value,
     * such as 0, unchecks it. After onDestroy the row is null and the message is dropped.
     */
    private Handler mSettingsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "mSettingsHandler in Noti");
            // Notification indicator state update
            if (msg.what == GlobalConst.JSON_MESSAGE_CHANGE_SETTING_NOTI_INDICATOR_FROM_WEARABLE) {
                if (gearNotiIndicatorLayout == null) {
                    return;
                }
                Bundle bundle = msg.getData();
                int state = bundle.getInt("state");
                Log.i(TAG, "Noti Indicator : " + state);
                if (state == 1) {
                    gearNotiIndicatorLayout.setChecked(true);
                } else {
                    gearNotiIndicatorLayout.setChecked(false);
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Returns the manager's settings for mDeviceId, or a newly built default object when the
     * manager is null, as after onDestroy, or has none. Setters called on a default object affect
     * nothing unless that object is passed to setNotificationSettings.
     */
    private NotificationSettings getNotificationSettings() {
        NotificationSettings notiSetting = null;
        if (mNSHostManagerInterface != null) {
            notiSetting = mNSHostManagerInterface.getNotificationSettings(mDeviceId);
        }

        if (notiSetting == null) {
            notiSetting = new NotificationSettings(false, false, false, false, true, true, false);
        }

        return notiSetting;
    }

    /***
     * Check switch on or off and change item based on it.
     *
     * @param isOn true if switch of notification is on otherwise false.
     */
    private void isSwitchOn(boolean isOn) {
        // Enables or disables each dependent row to match the master state; silent alerts also
        // requires show-while-wearing to be checked. A NullPointerException from a row missing
        // from the layout is caught and logged, and the rows after it stay unchanged.
        try {
            mShowWhileUsingPhoneLayout.setEnabled(isOn);

            gearTurnScreenOnLayout.setEnabled(isOn);
            gearViewDetailsByGestureLayout.setEnabled(isOn);
            gearManageLinear.setEnabled(isOn);

            gearNotiIndicatorLayout.setEnabled(isOn);

            mShowWhileWearingGearLayout.setEnabled(isOn);

            if ((isOn == true)) {
                gearSilentPhoneAlertsLayout.setEnabled(mShowWhileWearingGearLayout.isChecked());
            } else {
                gearSilentPhoneAlertsLayout.setEnabled(false);
            }


        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    private void displayUPSM(boolean isOn) {
        try {
            // Power saving mode turns show-while-using-phone, screen-on, show-while-wearing and
            // silent alerts off and disables them. It leaves gesture checked and disabled, and
            // lets only the indicator follow isOn; callers run it after isSwitchOn so these values
            // take precedence.
            mShowWhileUsingPhoneLayout.setEnabled(false);
            mShowWhileUsingPhoneLayout.setChecked(false);

            gearTurnScreenOnLayout.setEnabled(false);
            gearTurnScreenOnLayout.setChecked(false);

            gearViewDetailsByGestureLayout.setEnabled(false);
            gearViewDetailsByGestureLayout.setChecked(true);


            gearNotiIndicatorLayout.setEnabled(isOn);

            mShowWhileWearingGearLayout.setEnabled(false);
            mShowWhileWearingGearLayout.setChecked(false);

            gearSilentPhoneAlertsLayout.setChecked(false);
            gearSilentPhoneAlertsLayout.setEnabled(false);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }

    }


    private void registerUpdateReceiver() {
        // List updates refresh the marked count and settings updates resync the master switch; the
        // action strings must be spelled exactly as in onReceive.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.hostmanager.action.NOTIFICATION_LIST_UPDATE");
        intentFilter.addAction("android.intent.hostmanager.action.NOTIFICATION_SETTTING_UPDATE");
        getActivity().registerReceiver(mUpdateReceiver, intentFilter);
    }

    private void unregisterReceiver() {
        // Catches the IllegalArgumentException the platform throws for a receiver that is not
        // registered, as when onDestroy runs after onPause has already unregistered it.
        try {
            if (mUpdateReceiver != null) {
                getActivity().unregisterReceiver(mUpdateReceiver);
            }
        } catch (IllegalArgumentException e) {
            Log.i(TAG, "Receiver not registered");
            e.printStackTrace();
        }
    }

    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        //  Receiver runs on the Main Thread
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread. A settings update calls manageMasterSwitch(false), which
            // only sets the master switch and its label from the stored state; isNSOn is read here
            // just for the log.
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (action.equals("android.intent.hostmanager.action.NOTIFICATION_LIST_UPDATE")) {
                updateSelectedCount();
            } else if (action.equals("android.intent.hostmanager.action.NOTIFICATION_SETTTING_UPDATE")) {
                boolean isNSOn = getNotificationSettings().isOn();
                Log.i(TAG, "Notification setting changed isOn : " + isNSOn);
                manageMasterSwitch(false);
            }
        }
    };

    /***
     * Checks whether the device's sales code is one of the listed codes.
     *
     * @return status of condition
     */
    private Boolean isSmartTossNeeded() {
         String salesCode = Utilities.getSalesCode();

        // equalsIgnoreCase lets any letter case of the four codes match.
        return salesCode.equalsIgnoreCase("DCM") || salesCode.equalsIgnoreCase("KDI")
                || salesCode.equalsIgnoreCase("XJP") || salesCode.equalsIgnoreCase("SBM");

    }


    @Override
    protected void customizeActionBar() {
        // Clears inherited action bar buttons, sets the title, and syncs the master switch from
        // storage without writing anything.
        mActionBarHelper.removeAllActionBarButtons();
        mActionBarHelper.setActionBarTitle(R.string.menu_notification);

        manageMasterSwitch(false);
    }

    private void manageMasterSwitch(boolean shouldInvoke) {
        // With shouldInvoke false, this only copies the stored state onto the switch and its
        // label. With true it handles a user tap: it flips the switch, updates the label and rows,
        // counts for app rating on turn-on, saves with setNotificationOnOff, sends a log event
        // with the new value and reapplies UPSM overrides. Nothing happens if the layout has no
        // masterSwitch.
        boolean isNSOn = getNotificationSettings().isOn();
        CustomSwitch masterSwitch = (CustomSwitch)getActivity().findViewById(R.id.masterSwitch);
        TextView tv = (TextView) getActivity().findViewById(R.id.TextView_switch);
        if (masterSwitch != null) {
            if(shouldInvoke == false) {

                masterSwitch.setChecked(isNSOn);
                if (masterSwitch.isChecked()) {
                    tv.setText(R.string.on_text);

                } else {
                    tv.setText(R.string.off_text);
                }

            } else {

                // Example: a switch that is on gets the off label, is set off, disables the rows
                // through isSwitchOn and sends setNotificationOnOff with false.
                if(masterSwitch.isChecked()) {
                    tv.setText(R.string.off_text);
                    masterSwitch.setChecked(false);
                } else {

                    tv.setText(R.string.on_text);
                    masterSwitch.setChecked(true);
                }

                isSwitchOn(masterSwitch.isChecked());

                TipsSetting.setFlag(mContext, false, 3);

                if (masterSwitch.isChecked()) {
                    AppRatingSettings.addCount(mContext, 1, false);
                }

                if (mNSHostManagerInterface != null) {
                    mNSHostManagerInterface.setNotificationOnOff(mDeviceId, masterSwitch.isChecked());
                }


                new LoggerUtil.Builder(mContext, "N001")
                        .setOnOffValue(masterSwitch.isChecked())
                        .buildAndSend();
                // Runs after isSwitchOn, which would otherwise re-enable rows that power saving
                // mode keeps disabled.
                if (mIsUPSM) {
                    displayUPSM(masterSwitch.isChecked());
                }
            }
        }
    }


/* Opens the detail fragment for the given notification item type */
    void launchDetailFragment(final String type) {
        // Passes the item type as the "type" extra; the callers pass either the indicator constant
        // or the silent phone alerts constant.
        Navigator.startSecondLvlFragment(mContext, NotificationItemDetailFragment.class, new Navigator.IntentHandler() {
            @Override
            public void addDataToIntent(Intent intent) {
                intent.putExtra("type", type);
            }
        });
    }

}
