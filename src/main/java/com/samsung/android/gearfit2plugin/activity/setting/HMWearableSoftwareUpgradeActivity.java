/*
 * Builds the watch software update settings screen from two rows: one starts a manual update
 * check, the other switches automatic updates. onStart reads the last check date and the
 * auto-update state from system settings and fills in the rows' text. Taps on the rows are sent to
 * the update provider as broadcasts. onCreateView registers a receiver for the update-in-progress
 * action and onDestroyView unregisters it, so these two calls must stay paired. isChinaModel picks
 * the region-specific summary strings.
 */
package com.samsung.android.gearfit2plugin.activity.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.samsung.android.app.watchmanager.plugin.libfactory.systemproperty.SystemPropertyFactory;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.ActivityStackManager;
import com.samsung.android.gearfit2plugin.activity.setting.items.SettingDoubleTextWithBadgeItem;
import com.samsung.android.gearfit2plugin.activity.setting.items.SettingDoubleTextWithSwitchItem;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.gearfit2plugin.util.LoggerUtil;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.log.Log;
import com.samsung.android.hostmanager.provider.Settings;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HMWearableSoftwareUpgradeActivity extends BaseFragment {
    /**
     * Key of the system setting that holds the last update check. Its value is either a
     * day/month/year date string or the text None.
     */
    public static final String FOTA_PROVIDER_LAST_UPDATE_CHECK = "FOTAPROVIDER_LAST_UPDATE_CHECK";
    /**
     * Key of the auto-update state: 1 means on. onStart reads it with a default of 1, so a missing
     * value shows the switch as on.
     */
    public static final String FOTA_PROVIDER_POLLING_SETTINGS_STATE = "FOTAPROVIDER_UPDATE_AUTO_UPDATE";
    /**
     * Passed as the broadcast permission to registerReceiver, so mReceiver only accepts broadcasts
     * from senders holding this permission.
     */
    private static final String ACCESS_UNIFIED_HOST_MANAGER_PERM = "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER";
    /**
     * Preference key counting manual update taps. It is stored in the UPDATE_MANUALLY_SHARED_PREF
     * file.
     */
    private static final String DOWNLOAD_COUNT = "DownloadCount";
    private static final String TAG = HMWearableSoftwareUpgradeActivity.class.getSimpleName();
    private static final String UPDATE_MANUALLY_SHARED_PREF = "PrefUpdateManually";
    private SettingDoubleTextWithBadgeItem layoutUpdate = null;
    private SettingDoubleTextWithSwitchItem layoutAutoUpdate = null;
    private Context mContext = null;
    private String mUpdateNow_sub = null;
    /**
     * On the update-in-progress action it asks ActivityStackManager to finish activities, passing
     * "HMRootActivity". Any other non-null action is ignored, and a null action is only logged.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "action = " + intent.getAction());
            String msgAction = intent.getAction();
            if (null != msgAction) {
                if (msgAction.equals("com.samsung.android.hostmanager.FOTA_UPDATE_IN_PROGRESS")) {
                    android.util.Log.d(HMWearableSoftwareUpgradeActivity.TAG, "CM::FOTA is started. Finish setting activity.");
                    ActivityStackManager.getInstance().finishAllActivity("HMRootActivity");
                    return;
                }
                return;
            }
            android.util.Log.d(HMWearableSoftwareUpgradeActivity.TAG, "Invalid action.");
        }
    };

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.samsung.android.hostmanager.FOTA_UPDATE_IN_PROGRESS");
        // The receiver lives from view creation until onDestroyView, which is the only place it is
        // unregistered.
        getActivity().registerReceiver(this.mReceiver, filter, ACCESS_UNIFIED_HOST_MANAGER_PERM, null);
        return inflater.inflate(R.layout.activity_wearable_software_update, container, false);
    }

    public void onStart() {
        String lastCheck;
        android.util.Log.d(TAG, "onStart");
        super.onStart();
        this.mContext = getActivity();
        // The rows are looked up in the host activity's view tree on every start, so the
        // fragment's layout must already be attached by then.
        this.layoutUpdate = (SettingDoubleTextWithBadgeItem) getActivity().findViewById(R.id.watch_info_software_layout_update);
        this.layoutAutoUpdate = (SettingDoubleTextWithSwitchItem) getActivity().findViewById(R.id.watch_info_software_layout_auto_update);
        // From API 23 the value is read with a "None" default. The platform call used below API 23
        // returns null when the key is absent, so the check below handles both cases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            lastCheck = Settings.System.getString(this.mContext.getContentResolver(), FOTA_PROVIDER_LAST_UPDATE_CHECK, "None");
        } else {
            lastCheck = android.provider.Settings.System.getString(this.mContext.getContentResolver(), FOTA_PROVIDER_LAST_UPDATE_CHECK);
        }
        if (lastCheck == null || lastCheck.equalsIgnoreCase("None")) {
            if (isChinaModel()) {
                this.layoutUpdate.setSubText(this.mContext.getString(R.string.update_summary) + "\r\n" + this.mContext.getString(R.string.update_summary2_chn));
            } else {
                this.layoutUpdate.setSubText(this.mContext.getString(R.string.update_summary) + "\r\n" + this.mContext.getString(R.string.update_summary2));
            }
        } else {
            // The user's first locale is used from API 24 and the single legacy locale field
            // before that.
            DateFormat dt = DateFormat.getDateInstance(DateFormat.SHORT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? this.mContext.getResources().getConfiguration().getLocales().get(0) : this.mContext.getResources().getConfiguration().locale);
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            try {
                Date result = format.parse(lastCheck);
                lastCheck = dt.format(result);
                android.util.Log.d(TAG, "Locale lastcheckedondate " + lastCheck);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (isChinaModel()) {
                this.layoutUpdate.setSubText(this.mContext.getString(R.string.last_update_check) + " " + lastCheck + "\r\n" + this.mContext.getString(R.string.update_summary2_chn));
            } else {
                this.layoutUpdate.setSubText(this.mContext.getString(R.string.last_update_check) + " " + lastCheck + "\r\n" + this.mContext.getString(R.string.update_summary2));
            }
        }
        // Manual update tap: it bumps the tap counter, sends a logger event, broadcasts the
        // software update action and clears the recommendation tip flag.
        this.layoutUpdate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FragmentActivity activity = HMWearableSoftwareUpgradeActivity.this.getActivity();
                SharedPreferences pref = activity.getSharedPreferences(HMWearableSoftwareUpgradeActivity.UPDATE_MANUALLY_SHARED_PREF, Context.MODE_PRIVATE);
                // The counter defaults to 0, so the first tap stores 1.
                int downloadCountOfManually = pref.getInt(HMWearableSoftwareUpgradeActivity.DOWNLOAD_COUNT, 0) + 1;
                new LoggerUtil.Builder(HMWearableSoftwareUpgradeActivity.this.mContext, "ING").buildAndSend();
                SharedPreferences.Editor edit = pref.edit();
                edit.putInt(HMWearableSoftwareUpgradeActivity.DOWNLOAD_COUNT, downloadCountOfManually);
                // apply writes the preference in the background, so the broadcast below does not
                // wait for the disk write.
                edit.apply();
                Intent intent = new Intent();
                // The receiver still gets this even if its app has not been started.
                intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                intent.setAction("sec.fotaprovider.action.SOFTWARE_UPDATE");
                BroadcastHelper.sendBroadcast(HMWearableSoftwareUpgradeActivity.this.mContext, intent);
                // Turns off the update recommendation tip for the current device once the user has
                // asked for an update.
                HostManagerUtils.setPref(HostManagerUtils.getCurrentDeviceID(HMWearableSoftwareUpgradeActivity.this.mContext), GlobalConst.GEAR_FOTA_RECOMMENDATION_TIP_SHOW, false);
                android.util.Log.d(HMWearableSoftwareUpgradeActivity.TAG, "sendBroadcast : sec.fotaprovider.action.SOFTWARE_UPDATE");
            }
        });
        boolean isAutoUpdateOn = true;
        // Any stored value other than 1, such as 0, shows the switch as off.
        if (Settings.System.getInt(this.mContext.getContentResolver(), FOTA_PROVIDER_POLLING_SETTINGS_STATE, 1) != 1) {
            isAutoUpdateOn = false;
        }
        this.layoutAutoUpdate.setChecked(isAutoUpdateOn);
        if (isChinaModel()) {
            this.layoutAutoUpdate.setSubText(this.mContext.getString(R.string.auto_update_summary_chn));
        } else {
            this.layoutAutoUpdate.setSubText(this.mContext.getString(R.string.auto_update_summary));
        }
        // The whole row is clickable and flips the switch itself. The new state is then written to
        // system settings and broadcast as "changed_data".
        this.layoutAutoUpdate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                android.util.Log.d(HMWearableSoftwareUpgradeActivity.TAG, "onCheckedChanged : auto update");
                HMWearableSoftwareUpgradeActivity.this.layoutAutoUpdate.setChecked(!HMWearableSoftwareUpgradeActivity.this.layoutAutoUpdate.isChecked());
                // This is read after the flip, so a switch that was on stores 0 and broadcasts 0.
                int autoUpdate = HMWearableSoftwareUpgradeActivity.this.layoutAutoUpdate.isChecked() ? 1 : 0;
                Settings.System.putInt(HMWearableSoftwareUpgradeActivity.this.mContext.getContentResolver(), HMWearableSoftwareUpgradeActivity.FOTA_PROVIDER_POLLING_SETTINGS_STATE, autoUpdate);
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                intent.putExtra("changed_data", autoUpdate);
                intent.setAction("sec.fotaprovider.intent.AUTOUPDATE");
                BroadcastHelper.sendBroadcast(HMWearableSoftwareUpgradeActivity.this.mContext, intent);
            }
        });
        // The badge on the update row follows HostManagerUtils.isAvailableFOTA on each start.
        this.layoutUpdate.showbadge(HostManagerUtils.isAvailableFOTA(this.mContext));
    }

    /**
     * Unregisters before the view is torn down, matching the registration in onCreateView.
     */
    public void onDestroyView() {
        getActivity().unregisterReceiver(this.mReceiver);
        super.onDestroyView();
    }

    /**
     * On Samsung devices the answer comes from the sales code system property, and a null code
     * also counts as true. On other devices it is true only when the MCC is 460.
     */
    public boolean isChinaModel() {
        if (HostManagerUtils.isSamsungDevice()) {
            String salesCode = SystemPropertyFactory.getAndroidSystemProperty().get("ro.csc.sales_code");
            return salesCode == null || "CHZ".equals(salesCode) || "CHN".equals(salesCode) || "CHM".equals(salesCode) || "CHU".equals(salesCode) || "CTC".equals(salesCode) || "CHC".equals(salesCode);
        } else if ("460".equals(HostManagerUtils.getMCC(this.mContext))) {
            return true;
        }
        return false;
    }

    /**
     * Clears every action bar button, so the bar shows only the screen title.
     */
    protected void customizeActionBar() {
        this.mActionBarHelper.removeAllActionBarButtons();
        this.mActionBarHelper.setActionBarTitle(R.string.info_software_update);
    }
}
