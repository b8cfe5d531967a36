/*
 * Shows the connected wearable's storage breakdown: total, available, system, apps, audio and
 * miscellaneous sizes as text, plus proportional bars for apps, audio, system and others. onStart
 * requests wearable info from HostManagerInterface, registers mSettingsHandler as the settings
 * listener and looks up the item views; onStop unregisters that listener. When the storage
 * response arrives, the handler reads a WearableStatusInfo from the message bundle and formats
 * each byte count as MB or GB. It then sizes each bar as that category's share of total memory
 * across the screen width minus a margin.
 */
package com.samsung.android.gearfit2plugin.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.setting.items.SettingDoubleTextItem;
import com.samsung.android.gearfit2plugin.activity.setting.items.SettingDoubleTextWithImageviewItem;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.hostmanager.aidl.WearableStatusInfo;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.util.Locale;

public class HMGearStorage extends BaseFragment {
    private static final String TAG = HMGearStorage.class.getSimpleName();
    private SettingDoubleTextItem mTotalSpaceLayout = null;
    private SettingDoubleTextWithImageviewItem mAvailableSpaceLayout = null;
    private SettingDoubleTextWithImageviewItem mSystemLayout = null;
    private SettingDoubleTextWithImageviewItem mAppsLayout = null;
    private SettingDoubleTextWithImageviewItem mAudioLayout = null;
    private SettingDoubleTextWithImageviewItem mMiscellaneousFilesLayout = null;

    private Context mContext = null;
    private HostManagerInterface mHostManagerInterface;
    /**
     * ID of the current device, read in onStart. In this code it is only logged.
     */
    private String mDeviceId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.i(TAG, "onCreateView()");

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.activity_setting_storage, container, false);
    }

    @Override
    public void onStart() {

        Log.i(TAG, "onStart()");

        mContext = getActivity();
        mDeviceId = HostManagerUtils.getCurrentDeviceID(mContext);

        Log.d(TAG, "mDeviceID : "+mDeviceId);

        mHostManagerInterface = HostManagerInterface.getInstance();
        // A NullPointerException from either call is printed, and onStart goes on to set up the
        // views.
        if (mHostManagerInterface != null) {
            try {
                mHostManagerInterface.getWearableInfo();
                mHostManagerInterface.setSettingsSetupListener(mSettingsHandler);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        // These views are found through the activity, so the ids are searched across the whole
        // activity view hierarchy, not only this fragment's view. Each cast fixes its id to an
        // item type.
        mTotalSpaceLayout = (SettingDoubleTextItem) getActivity().findViewById(R.id.total_space_storage);
        mAvailableSpaceLayout = (SettingDoubleTextWithImageviewItem) getActivity().findViewById(R.id.available_space_storage);
        mSystemLayout = (SettingDoubleTextWithImageviewItem) getActivity().findViewById(R.id.system_storage);
        mAppsLayout = (SettingDoubleTextWithImageviewItem) getActivity().findViewById(R.id.apps_storage);
        mAudioLayout = (SettingDoubleTextWithImageviewItem) getActivity().findViewById(R.id.audio_storage);
        mMiscellaneousFilesLayout = (SettingDoubleTextWithImageviewItem) getActivity().findViewById(R.id.miscellaneous_files_storage);

        // Each category item gets its own color swatch. The total-space item is a
        // SettingDoubleTextItem and gets no color.
        mAvailableSpaceLayout.setImageColor(getResources().getColor(R.color.storage_available));
        mSystemLayout.setImageColor(getResources().getColor(R.color.storage_system));
        mAppsLayout.setImageColor(getResources().getColor(R.color.storage_apps));
        mAudioLayout.setImageColor(getResources().getColor(R.color.storage_audio));
        mMiscellaneousFilesLayout.setImageColor(getResources().getColor(R.color.storage_others));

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
        // Clears the listener set in onStart, so this fragment's handler is no longer the settings
        // listener while the fragment is stopped.
        if (mHostManagerInterface != null) {
            mHostManagerInterface.setSettingsSetupListener(null);
        }

    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "CM::HMAboutDeviceActivity onDestory");
        super.onDestroy();
    }

    @Override
    protected void customizeActionBar() {
        // Removes every action bar button, so only the storage title is shown.
        mActionBarHelper.removeAllActionBarButtons();
        mActionBarHelper.setActionBarTitle(R.string.info_gear_storage);
    }

    /**
     * Same conversion as the adapter's helper: pixels divided by densityDpi/160, truncated, with 0
     * returned if the metrics cannot be read.
     */
    public static int getPixelToDp(Context context, int pixel) {
        int dp = 0;
        try {
            float rate = (float)context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT;
            dp = (int)((float) pixel / rate);
        } catch (Exception e) { }

        return dp;
    }

    /**
     * Handles only the storage response; every other message goes straight to the base Handler.
     */
    private Handler mSettingsHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            Log.d(TAG, "Motion StartHandler");
            switch (msg.what) {
            // All label and bar updates run inside one try block. A non-numeric size string throws
            // NumberFormatException, which is printed, and every label and bar after that point
            // keeps its old value.
            case GlobalConst.JSON_MESSAGE_SETTING_GEAR_STORAGE_GEAR_RESPONSE:
                try {
                    Bundle b = new Bundle();
                    b = msg.getData();
                    WearableStatusInfo wearableStatusInfo = b.getParcelable("WearableStorageInfo");

                    Log.d(TAG, "AppSize = " + wearableStatusInfo.getAppSize());
                    Log.d(TAG, "AudioSize = " + wearableStatusInfo.getAudioSize());
                    Log.d(TAG, "SystemSize = " + wearableStatusInfo.getSystemSize());
                    Log.d(TAG, "ExternalMemoryRemain = " + wearableStatusInfo.getExternalMemoryRemain());
                    Log.d(TAG, "ExternalMemoryTotal = " + wearableStatusInfo.getExternalMemoryTotal());
                    Log.d(TAG, "ImageSize = " + wearableStatusInfo.getImageSize());
                    Log.d(TAG, "MemoryRemain = " + wearableStatusInfo.getMemoryRemain());
                    Log.d(TAG, "MemoryTotal = " + wearableStatusInfo.getMemoryTotal());
                    Log.d(TAG, "OtherSize = " + wearableStatusInfo.getOtherSize());

                    // Each section resets metric to MB before its size check, because an earlier
                    // section may have switched it to GB.
                    String metric = mContext.getResources().getString(R.string.common_mb);
                    double applicationTotal;
                    String applicationVolume;
                    // A missing app size is shown as 0. The bar sizing below also treats it as 0.
                    if(null == wearableStatusInfo.getAppSize()) {
                        applicationTotal = 0;
                    } else applicationTotal = Double.valueOf(wearableStatusInfo.getAppSize());
                    // Bytes are divided by 1024*1024 to get MB, and above 1023 MB one more
                    // division by 1024 gives GB. For 3221225472 bytes, 3072 MB is over 1023, so
                    // 3.00 plus the GB string is shown. 524288000 bytes stays at 500.00 plus the
                    // MB string.
                    if((applicationTotal/(1024*1024)) > 1023) {
                        applicationTotal/=1024;
                        metric = mContext.getResources().getString(R.string.common_gb);
                    }
                    // String.format without a locale uses the default locale, so the decimal
                    // separator follows the device language.
                    applicationVolume = String.format("%.2f", (applicationTotal/(1024*1024)))+metric;
                    mAppsLayout.setSubText(applicationVolume);

                    metric = mContext.getResources().getString(R.string.common_mb);
                    double audioTotal;
                    String audioVolume;
                    if(null == wearableStatusInfo.getAudioSize()) {
                        audioTotal = 0;
                    } else audioTotal = Double.valueOf(wearableStatusInfo.getAudioSize());
                    if((audioTotal/(1024*1024)) > 1023) {
                        audioTotal/=1024;
                        metric = mContext.getResources().getString(R.string.common_gb);
                    }
                    audioVolume = String.format("%.2f", (audioTotal/(1024*1024)))+metric;
                    mAudioLayout.setSubText(audioVolume);

                    metric = mContext.getResources().getString(R.string.common_mb);
                    double systemTotal;
                    String systemVolume;
                    if(null == wearableStatusInfo.getSystemSize()) {
                        systemTotal = 0;
                    } else systemTotal = Double.valueOf(wearableStatusInfo.getSystemSize());
                    if((systemTotal/(1024*1024)) > 1023) {
                        systemTotal /= 1024;
                        metric = mContext.getResources().getString(R.string.common_gb);
                    }
                    systemVolume = String.format("%.2f", (systemTotal/(1024*1024)))+metric;
                    mSystemLayout.setSubText(systemVolume);

                    metric = mContext.getResources().getString(R.string.common_mb);
                    double availableTotal;
                    String availableVolume;
                    availableTotal = Double.valueOf(wearableStatusInfo.getMemoryRemain());
                    if((availableTotal/(1024*1024)) > 1023) {
                        availableTotal/=1024;
                        metric = mContext.getResources().getString(R.string.common_gb);
                    }
                    availableVolume = String.format("%.2f", (availableTotal/(1024*1024)))+metric;
                    mAvailableSpaceLayout.setSubText(availableVolume);

                    metric = mContext.getResources().getString(R.string.common_mb);
                    double totalStorageVolume;
                    String totalSpaceVolume;
                    totalStorageVolume = Double.valueOf(wearableStatusInfo.getMemoryTotal());
                    if((totalStorageVolume/(1024*1024)) > 1023) {
                        totalStorageVolume/=1024;
                        metric = mContext.getResources().getString(R.string.common_gb);
                    }
                    totalSpaceVolume= String.format("%.2f", (totalStorageVolume/(1024*1024)))+metric;
                    mTotalSpaceLayout.setSubText(totalSpaceVolume);
                    // The language codes iw, ar and ur right-align the total-space item.
                    Locale loc = mContext.getResources().getConfiguration().locale;
                    String languageCode = loc.getLanguage();

                    if (languageCode.equalsIgnoreCase("iw") || languageCode.equalsIgnoreCase("ar") || languageCode.equalsIgnoreCase("ur")) {
                        mTotalSpaceLayout.setGravity(Gravity.RIGHT);
                    }

                    metric = mContext.getResources().getString(R.string.common_mb);
                    double otherFilesVolume;
                    String otherFiles;
                    if(null == wearableStatusInfo.getOtherSize()) {
                        otherFilesVolume = 0;
                    } else otherFilesVolume = Double.valueOf(wearableStatusInfo.getOtherSize());
                    if((otherFilesVolume/(1024*1024)) > 1023) {
                        otherFilesVolume/=1024;
                        metric = mContext.getResources().getString(R.string.common_gb);
                    }
                    otherFiles = String.format("%.2f", (otherFilesVolume/(1024*1024)))+metric;
                    mMiscellaneousFilesLayout.setSubText(otherFiles);

                    metric = mContext.getResources().getString(R.string.common_mb);
                    // Total memory is parsed again here as the denominator for every bar width.
                    double totalStorage = Double.parseDouble(wearableStatusInfo.getMemoryTotal());

                    // If the fragment has been detached, the text labels above are already set but
                    // the bars are skipped. This return also skips super.handleMessage.
                    if (getActivity() == null) {
                        return;
                    }
                    float screenWidth = getActivity().getResources()
                            .getDisplayMetrics().widthPixels;
                    Log.d(TAG, "screenWidth ::" + screenWidth);
                    Log.d(TAG, "screenWidth(DP) ::" + (getPixelToDp(mContext, (int) screenWidth)));

                    // totalDivide is the density rate: 1080 px / 360 dp gives 3.
                    float totalDivide = screenWidth / getPixelToDp(mContext, (int) screenWidth);
                    // Width available for the storage bars, in the same units as the bar layout params
                    int barWidth = (int) (getPixelToDp(mContext, (int) screenWidth) * totalDivide - totalDivide * 32);

                    double appStorage = wearableStatusInfo.getAppSize() == null ? 0 : Double.parseDouble(wearableStatusInfo.getAppSize());

                    ViewGroup.LayoutParams lp_apps = getActivity().findViewById(R.id.storage_bar_apps).getLayoutParams();
                    // Each bar is its share of total memory times barWidth, truncated. With 1 GB
                    // of apps on a 4 GB total and barWidth 984, the width is 246.
                    lp_apps.width = (int) (appStorage / totalStorage * barWidth);
                    Log.d(TAG, "lp_apps.width ::" + lp_apps.width);
                    getActivity().findViewById(R.id.storage_bar_apps).setLayoutParams(lp_apps);

                    // Same share calculation for audio; a null audio size gives a zero-width bar.
                    double audioStorage = wearableStatusInfo.getAudioSize() == null ? 0 : Double.parseDouble(wearableStatusInfo.getAudioSize());
                    ViewGroup.LayoutParams lp_audio = getActivity().findViewById(R.id.storage_bar_audio).getLayoutParams();
                    lp_audio.width = (int) (audioStorage / totalStorage * barWidth);
                    Log.d(TAG, "lp_audio.width ::" + lp_audio.width);
                    getActivity().findViewById(R.id.storage_bar_audio).setLayoutParams(lp_audio);

                    // Same share calculation for system storage, with a zero width when the size
                    // is null.
                    double systemStorage = wearableStatusInfo.getSystemSize() == null ? 0 : Double.parseDouble(wearableStatusInfo.getSystemSize());
                    ViewGroup.LayoutParams lp_system = getActivity().findViewById(R.id.storage_bar_system).getLayoutParams();
                    lp_system.width = (int) (systemStorage / totalStorage * barWidth);
                    Log.d(TAG, "lp_system.width ::" + lp_system.width);
                    getActivity().findViewById(R.id.storage_bar_system).setLayoutParams(lp_system);

                    // Same share calculation for other files, with a zero width when the size is
                    // null.
                    double othersStorage = wearableStatusInfo.getOtherSize() == null ? 0 : Double.parseDouble(wearableStatusInfo.getOtherSize());
                    ViewGroup.LayoutParams lp_others = getActivity().findViewById(R.id.storage_bar_others).getLayoutParams();
                    lp_others.width = (int) (othersStorage / totalStorage * barWidth);
                    Log.d(TAG, "lp_others.width ::" + lp_others.width);
                    getActivity().findViewById(R.id.storage_bar_others).setLayoutParams(lp_others);

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
            }
            // Reached for every message, except a storage response that arrives while the fragment
            // is detached.
            super.handleMessage(msg);
        }
    };

}
