package com.samsung.android.gearfit2plugin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.samsung.android.gearfit2plugin.PluginTestBed;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.notification.NotificationListActivity;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The plug-in's main screen, opened for a watch as the companion app opens it: its header, its
 * two tabs and the second-level screens it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final PluginTestBed bed = new PluginTestBed();

    @After
    public void close() {
        bed.close();
    }

    @Test
    public void openingForAWatchShowsTheHeaderAndTheInfoAndSettingsTabs() {
        HMRootActivity screen = bed.openMainScreen().get();
        assertEquals(PluginTestBed.ADDRESS, HostManagerUtils.getCurrentDeviceID(screen));
        assertEquals(2, ((TabLayout) screen.findViewById(R.id.tabLayout)).getTabCount());
        ViewPager pager = screen.findViewById(R.id.pager);
        assertTrue(((HMRootActivity.ViewPagerAdapter) pager.getAdapter()).getItem(0) instanceof HMInfoTab);
        assertTrue(((HMRootActivity.ViewPagerAdapter) pager.getAdapter()).getItem(1) instanceof HMSettingTab);
        assertNotNull(screen.findViewById(R.id.menu_connection_info));
    }

    @Test
    public void tappingConnectInTheHeaderOfADisconnectedWatchStartsConnecting() {
        HMRootActivity screen = bed.openMainScreen().get();
        bed.app.sendBroadcast(new Intent("com.samsung.android.wearable.action.WEARABLE_DEVICE_DISCONNECTED"));
        PluginTestBed.idle();
        View connect = screen.findViewById(R.id.button_connect);
        assertEquals(View.VISIBLE, connect.getVisibility());
        connect.performClick();
        PluginTestBed.idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fullsync_progressbar).getVisibility());
        Dialog connecting = ShadowDialog.getLatestDialog();
        assertTrue(connecting.isShowing());
        assertEquals(screen.getString(R.string.title_activity_connect_popup),
                ((TextView) connecting.findViewById(R.id.textView_popuptitle)).getText().toString());
    }

    @Test
    public void selectingTheInfoTabShowsTheWatchCards() {
        HMRootActivity screen = bed.openMainScreen().get();
        ((TabLayout) screen.findViewById(R.id.tabLayout)).getTabAt(0).select();
        ShadowLooper.idleMainLooper(350, TimeUnit.MILLISECONDS);
        assertEquals(0, ((ViewPager) screen.findViewById(R.id.pager)).getCurrentItem());
        assertNotNull(PluginTestBed.infoCard(screen, "Shealth Card"));
    }

    @Test
    public void tappingNotificationsInTheSettingsTabOpensTheNotificationList() {
        HMRootActivity screen = bed.openMainScreen().get();
        ((TabLayout) screen.findViewById(R.id.tabLayout)).getTabAt(1).select();
        PluginTestBed.idle();
        screen.findViewById(R.id.menu_notifications).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(HMSecondFragmentActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(NotificationListActivity.class.getName(), opened.getStringExtra("class"));
    }

    @Test
    public void aSecondLevelScreenOpensByClassNameAndClosesWhenTheWatchDisconnects() {
        HMRootActivity screen = bed.openMainScreen().get();
        Navigator.startSecondLvlFragment(screen, MuseHelpFragmentActivity.class);
        HMSecondFragmentActivity second = bed.open(HMSecondFragmentActivity.class,
                shadowOf(screen).getNextStartedActivity()).get();
        assertTrue(second.getSupportFragmentManager().findFragmentById(R.id.general_layout)
                instanceof MuseHelpFragmentActivity);
        assertNotNull(second.findViewById(R.id.menu_faq));

        bed.app.sendBroadcast(new Intent("com.samsung.android.wearable.action.WEARABLE_DEVICE_DISCONNECTED"));
        PluginTestBed.idle();
        assertTrue(second.isFinishing());
    }
}
