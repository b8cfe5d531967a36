package com.samsung.android.gearfit2plugin.activity.setting;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.hostmanager.aidl.WearableBatteryUsageAppInfo;
import com.samsung.android.hostmanager.aidl.WearableRamUsageAppInfo;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil.HMMessage;
import com.samsung.android.hostmanager.manager.ManagerUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.nio.file.Files;

/**
 * The watch's battery, memory, storage, background data and key screens: each shows what the watch
 * reports, or sends it what the user chose.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartManagerScreensTest {
    private static final String ADDRESS = SettingsTestBed.ADDRESS;
    private final SettingsTestBed bed = new SettingsTestBed();

    @After
    public void close() {
        bed.close();
    }

    /**
     * About watch, from the settings tab. The screens it leads to circle a ripple until the watch
     * answers, so from here on frames are drawn only as the clock moves.
     */
    private HMAboutDeviceActivity aboutWatch() {
        bed.openMain().findViewById(R.id.menu_aboutgear).performClick();
        HMAboutDeviceActivity about = bed.follow(HMAboutDeviceActivity.class);
        ShadowChoreographer.setPaused(true);
        return about;
    }

    @Test
    public void theBatteryScreenListsTheAppsOfTheWatchsBatteryReport() throws Exception {
        aboutWatch().getActivity().findViewById(R.id.block_battery).performClick();
        HMSmartManagerBattery battery = bed.follow(HMSmartManagerBattery.class);
        // The app icons came with the watch's app list, into the watch's folder.
        File folder = new File(ManagerUtils.getSetupMgr(ADDRESS).getDataFullPath());
        folder.mkdirs();
        Files.write(new File(folder, "steps.png").toPath(), new byte[]{1});
        JSONArray apps = new JSONArray().put(new JSONObject().put("package_name", "com.example.steps")
                .put("app_name", "Steps").put("app_icon", "steps.png").put("ratio", 40));
        bed.send(JSONUtil.toJSON(HMMessage.MGR_WEARABLE_BATTERY_USAGE_RES, ADDRESS, "80", "0", 120, 30, apps));
        ListView list = battery.getActivity().findViewById(R.id.batteryapp_listview);
        SettingsTestBed.waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Steps", ((WearableBatteryUsageAppInfo) list.getAdapter().getItem(0)).getAppName());
    }

    @Test
    public void theMemoryScreenShowsTheWatchsRamUse() throws Exception {
        aboutWatch().getActivity().findViewById(R.id.block_ram).performClick();
        HMSmartManagerRAM ram = bed.follow(HMSmartManagerRAM.class);
        bed.send(JSONUtil.toJSON(HMMessage.MGR_WEARABLE_RAM_USAGE_RES, ADDRESS, 1572864, 0, 786432, 786432,
                new JSONArray(), new JSONArray()));
        TextView used = ram.getActivity().findViewById(R.id.ram_used_tv);
        SettingsTestBed.waitFor(() -> used.getText().length() > 0);
        assertEquals("768.0", used.getText().toString());
    }

    @Test
    public void theMemoryScreenListsAnAppThatHasNoIcon() throws Exception {
        aboutWatch().getActivity().findViewById(R.id.block_ram).performClick();
        HMSmartManagerRAM ram = bed.follow(HMSmartManagerRAM.class);
        JSONArray apps = new JSONArray().put(new JSONObject().put("app_name", "Timer")
                .put("class_name", "com.example.timer").put("ram_used", 20480).put("cpu_usage_ratio", 3));
        bed.send(JSONUtil.toJSON(HMMessage.MGR_WEARABLE_RAM_USAGE_RES, ADDRESS, 1572864, 0, 786432, 786432,
                apps, new JSONArray()));
        ListView list = ram.getActivity().findViewById(R.id.ram_listview);
        SettingsTestBed.waitFor(() -> list.getAdapter() != null);
        assertEquals("Timer", ((WearableRamUsageAppInfo) list.getAdapter().getItem(0)).getAppName());
    }

    @Test
    public void theStorageScreenShowsTheWatchsStorageUse() throws Exception {
        aboutWatch().getActivity().findViewById(R.id.block_storage).performClick();
        HMSmartManagerStorage storage = bed.follow(HMSmartManagerStorage.class);
        bed.send(JSONUtil.toJSON(HMMessage.MGR_WEARABLE_DEVICE_STATUS_RES, ADDRESS, "80", "0", "0",
                "3758096384", "4294967296", "0", "0", "0", "0", "0", "0", "0", "0", "536870912", "0"));
        TextView used = storage.getActivity().findViewById(R.id.storage_used_tv);
        SettingsTestBed.waitFor(() -> used.getText().length() > 0);
        assertEquals("512.0", used.getText().toString());
    }

    @Test
    public void turningBackgroundDataOnSendsTheAppListToTheWatch() throws Exception {
        bed.openMain(new Intent().putExtra("showFragmentInSetting", HMBackgroundData.class.getName()));
        HMBackgroundData data = bed.follow(HMBackgroundData.class);
        data.getActivity().findViewById(R.id.background_data_master_sw).performClick();
        bed.await(HMMessage.MGR_PUSH_APPS_LIST_DISABLED_REQ, "pushAppsListDisabled", "[]");
    }

    @Test
    public void turningOneAppsBackgroundDataOffKeepsTheOtherAppsOn() throws Exception {
        bed.openMain(new Intent().putExtra("showFragmentInSetting", HMBackgroundData.class.getName()));
        String apps = "<wapplist>" + pushApp("Clock") + pushApp("Timer") + "</wapplist>";
        bed.send(JSONUtil.toJSON(HMMessage.MGR_WAPPSLIST_RES, apps, "wapplist.xml", new JSONArray(), new JSONArray(),
                new JSONArray(), new JSONArray(), "", "", "").put("data", apps));
        bed.await(HMMessage.MGR_APPS_ORDER_REQ);
        bed.send(JSONUtil.toJSON(HMMessage.MGR_APPS_ORDER_RES, ADDRESS, "<items>" + ordered("Clock") + ordered("Timer") + "</items>"));
        SettingsTestBed.waitFor(() -> HostManagerInterface.getInstance().getMyAppsSetup(ADDRESS) != null
                && HostManagerInterface.getInstance().getMyAppsSetup(ADDRESS).size() == 2);
        HMBackgroundData data = bed.follow(HMBackgroundData.class);
        data.getActivity().findViewById(R.id.background_data_master_sw).performClick();
        ListView list = data.getActivity().findViewById(R.id.listview_single_select);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        bed.await(HMMessage.MGR_PUSH_APPS_LIST_DISABLED_REQ, "pushAppsListDisabled", "[{\"pkgID\":\"com.example.Timer\"}]");
    }

    private static String pushApp(String name) {
        return "<item><AppName>" + name + "</AppName><ClassName>com.example." + name + ".Main</ClassName><PackageName>com.example."
                + name + "</PackageName><ImageFileName>" + name + ".png</ImageFileName><SettingFileName>null</SettingFileName>"
                + "<PreLoad>false</PreLoad><PushPrivilege>true</PushPrivilege></item>";
    }

    private static String ordered(String name) {
        return "<item><packageName>com.example." + name + "</packageName><className>com.example." + name + ".Main</className></item>";
    }

    @Test
    public void pickingLastAppForTheDoublePressTellsTheWatch() throws Exception {
        bed.openMain(new Intent().putExtra("showFragmentInSetting", HMSettingActivity.class.getName()));
        bed.follow(HMSettingActivity.class).getActivity().findViewById(R.id.WatchSettingPowerLinear).performClick();
        HMDoublePressKey keys = bed.follow(HMDoublePressKey.class);
        ListView list = keys.getView().findViewById(R.id.listview_single_select);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        bed.await(HMMessage.MGR_SETTINGS_POWERKEYDOUBLEPRESSING_REQ, "data", "lastworkout");
    }
}
