package com.samsung.android.gearfit2plugin.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.HMRootActivity;
import com.samsung.android.gearfit2plugin.activity.Navigator;
import com.samsung.android.gearfit2plugin.activity.setting.items.SettingDoubleTextWithSwitchItem;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil.HMMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The watch's and the app's information screens and the older settings list, opened as the
 * program opens them: from the settings tab, or by the extras the launcher receivers add.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutScreensTest {
    private final SettingsTestBed bed = new SettingsTestBed();

    @After
    public void close() {
        bed.close();
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void theOlderSettingsListStoresTheAutoUpdateNoticeChoiceInTheHost() {
        bed.openMain(new Intent().putExtra("showFragmentInSetting", HMSettingActivity.class.getName()));
        HMSettingActivity list = bed.follow(HMSettingActivity.class);
        SettingDoubleTextWithSwitchItem notice = list.getActivity().findViewById(R.id.AutoUpdateNotificationSetting);
        boolean wasOn = notice.isChecked();
        notice.performClick();
        assertEquals(!wasOn, notice.isChecked());
        assertEquals(wasOn ? "1" : "0",
                HostManagerInterface.getInstance().getPreference(SettingsTestBed.ADDRESS, "AutoUpdateNotificationSetting"));
    }

    @Test
    public void aboutWatchOpensFromTheSettingsTabAndLeadsToTheStorageScreen() {
        bed.openMain().findViewById(R.id.menu_aboutgear).performClick();
        HMAboutDeviceActivity about = bed.follow(HMAboutDeviceActivity.class);
        about.getActivity().findViewById(R.id.watch_storage_information).performClick();
        bed.follow(HMGearStorage.class);
    }

    @Test
    public void aboutThisAppOpensFromTheUpdateNoticeAndShowsThePermissionsPage() {
        bed.openMain(new Intent().putExtra("fromUpdateGMLauncherReceiver", "update"));
        HMAboutSamsungGear about = bed.follow(HMAboutSamsungGear.class);
        about.getView().findViewById(R.id.btn_permissions).performClick();
        HMPermissionFragment permissions = bed.follow(HMPermissionFragment.class);
        Context context = permissions.getActivity();
        assertEquals(context.getString(R.string.oobe_permissions_nearby_desc, context.getString(R.string.oobe_permissions_nearby_watch)),
                text(permissions.getView().findViewById(R.id.oobe_permissions_nearby_desc_text_view)));
    }

    @Test
    public void legalInformationShowsTheTermsFromAboutWatch() {
        bed.openMain().findViewById(R.id.menu_aboutgear).performClick();
        bed.follow(HMAboutDeviceActivity.class).getActivity().findViewById(R.id.settingLegalInformationLinear).performClick();
        HMSettingLegalInformation legal = bed.follow(HMSettingLegalInformation.class);
        legal.getActivity().findViewById(R.id.settingSamsungLegalLinear).performClick();
        Dialog terms = ShadowDialog.getLatestDialog();
        assertEquals(legal.getString(R.string.setting_samsung_legal), text(terms.findViewById(R.id.popup_title_text)));
        assertTrue(text(terms.findViewById(R.id.privacypolicy_popup_text)).startsWith(legal.getString(R.string.tnc_eula_010).trim()));
    }

    @Test
    public void theAccountTokenConsoleStoresAnInvalidTokenInTheHost() {
        HMRootActivity main = bed.openMain();
        Navigator.startSecondLvlFragment(main, CollectDump.class);
        bed.follow(CollectDump.class).getView().findViewById(R.id.btn_sa_token).performClick();
        SATokenTestFragment console = bed.follow(SATokenTestFragment.class);
        console.getView().findViewById(R.id.btn_set_invalid_token).performClick();
        String token = bed.bed.app.getSharedPreferences("bnr_scs_pref_HM", Context.MODE_PRIVATE).getString("access_token", "");
        assertTrue(token, token.startsWith("000000000000000000000000"));
    }

    @Test
    public void aWatchDumpAskedForEarlierIsReportedOnANewDumpScreen() throws Exception {
        Navigator.startSecondLvlFragment(bed.openMain(), CollectDump.class);
        bed.follow(CollectDump.class);
        bed.send(JSONUtil.toJSON(HMMessage.MGR_SAMSUNGMEMBERS_DUMPFILE_RES, "log_dump_1.zip", "failure", 1));
        SettingsTestBed.waitFor(() -> "Gear Log Dump failed".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void updateNowAsksTheUpdateProviderToCheck() {
        bed.openMain().findViewById(R.id.menu_aboutgear).performClick();
        bed.follow(HMAboutDeviceActivity.class).getActivity().findViewById(R.id.watch_information_btn_01).performClick();
        HMWearableSoftwareUpgradeActivity update = bed.follow(HMWearableSoftwareUpgradeActivity.class);
        update.getActivity().findViewById(R.id.watch_info_software_layout_update).performClick();
        assertTrue(shadowOf(bed.bed.app).getBroadcastIntents().stream()
                .anyMatch(i -> "sec.fotaprovider.action.SOFTWARE_UPDATE".equals(i.getAction())));
    }

    @Test
    public void allowingUnknownSourcesAfterTheWarningStoresItInTheHost() {
        bed.openMain(new Intent().putExtra("showFragmentInSetting", HMSettingAbout.class.getName()));
        HMSettingAbout about = bed.follow(HMSettingAbout.class);
        about.getActivity().findViewById(R.id.WatchSettingsUnkownSources).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        assertEquals("true", HostManagerInterface.getInstance().getPreference(SettingsTestBed.ADDRESS, "unknown_sources"));
    }

    @Test
    public void theRemoteConnectionProgressAfterASignInClosesWhenTheWatchAnswersItsSetting() throws Exception {
        bed.openMain().findViewById(R.id.menu_aboutgear).performClick();
        HMAboutDeviceActivity about = bed.follow(HMAboutDeviceActivity.class);
        // The sign-in page's answer (REQUEST_CODE_SA_SIGNIN), as Android hands it to the screen.
        about.onActivityResult(1999, Activity.RESULT_OK, new Intent());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        bed.send(JSONUtil.toJSON(HMMessage.MGR_3G_CONNECTION_SETTING_RES, SettingsTestBed.ADDRESS, "wms-token"));
        SettingsTestBed.waitFor(() -> !progress.isShowing());
    }
}
