package com.samsung.android.gearfit2plugin.activity.watchapps;

import static com.samsung.android.hostmanager.PairedWatch.ADDRESS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.PluginTestBed;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.HMSecondFragmentActivity;
import com.samsung.android.gearfit2plugin.activity.PluginScreens;
import com.samsung.android.hostmanager.PairedWatch;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil.HMMessage;
import com.samsung.android.hostmanager.manager.ManagerUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * The watch apps screens on the apps the connected watch reports: the list with each app's info,
 * and the reorder screen whose drop sends the new order to the watch.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchAppsScreensTest {
    private final PluginScreens screens = new PluginScreens();

    @Before
    public void watchReportsItsApps() throws Exception {
        String apps = "<wapplist>" + app("Clock", "com.example.clock", false) + app("Timer", "com.example.timer", true)
                + "</wapplist>";
        screens.watch.send(JSONUtil.toJSON(HMMessage.MGR_WAPPSLIST_RES, apps, "wapplist.xml", new JSONArray(),
                new JSONArray(), new JSONArray(), new JSONArray(), "", "", "").put("data", apps).toString());
        screens.watch.await(HMMessage.MGR_APPS_ORDER_REQ.getMsgId());
        String order = "<items><item><packageName>com.example.clock</packageName><className>com.example.clock.Main</className></item>"
                + "<item><packageName>com.example.timer</packageName><className>com.example.timer.Main</className></item></items>";
        screens.watch.send(JSONUtil.toJSON(HMMessage.MGR_APPS_ORDER_RES, ADDRESS, order).toString());
        assertTrue(PairedWatch.waitFor(() -> {
            List<?> kept = HostManagerInterface.getInstance().getMyAppsSetup(ADDRESS);
            return kept != null && kept.size() == 2;
        }));
    }

    private static String app(String name, String packageName, boolean removable) {
        return "<item><AppName>" + name + "</AppName><ClassName>" + packageName + ".Main</ClassName><PackageName>"
                + packageName + "</PackageName><ImageFileName>" + name + ".png</ImageFileName><SettingFileName>null"
                + "</SettingFileName><PreLoad>false</PreLoad><IsRemovable>" + removable + "</IsRemovable></item>";
    }

    @After
    public void close() {
        screens.close();
    }

    @Test
    public void theAppsScreenListsTheWatchAppsAndOpensAnAppsInfo() {
        HMWatchApps screen = screens.open(HMWatchApps.class);
        ListView list = screen.getActivity().findViewById(R.id.watchapp_listview);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Timer", ((TextView) row.findViewById(R.id.watchapp_name)).getText().toString());

        row.findViewById(R.id.settingLayout).performClick();
        HMGearAppInfo info = PluginScreens.shown(screens.next(screen.getActivity(), HMSecondFragmentActivity.class));
        assertEquals("Timer", ((TextView) info.getActivity().findViewById(R.id.gearappname)).getText().toString());
    }

    /** The watch has sent the icon of that app alone into the device folder: a 1x1 PNG. */
    private static void iconOnlyFor(String name) throws Exception {
        Files.write(new File(ManagerUtils.getSetupMgr(ADDRESS).getDataFullPath(), name + ".png").toPath(), Base64.decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", 0));
    }

    @Test
    public void anAppWhoseIconHasNotArrivedShowsNoOtherAppsIcon() throws Exception {
        iconOnlyFor("Timer");
        HMWatchApps screen = screens.open(HMWatchApps.class);
        ListView list = screen.getActivity().findViewById(R.id.watchapp_listview);
        View clock = list.getAdapter().getView(0, null, list);
        assertNull(((ImageView) clock.findViewById(R.id.watchapp_icon)).getDrawable());
    }

    @Test
    public void inTheReorderScreenAnAppWhoseIconHasNotArrivedShowsThePlaceholder() throws Exception {
        iconOnlyFor("Clock");
        HMWatchAppsLayout screen = screens.open(HMWatchAppsLayout.class);
        RecyclerView list = screen.getActivity().findViewById(R.id.watchapp_listview);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        ImageView timer = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.watchapp_icon);
        assertEquals(R.drawable.samsung_gear, shadowOf(timer.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void droppingAMovedAppSendsTheNewOrderToTheWatch() throws Exception {
        HMWatchAppsLayout screen = screens.open(HMWatchAppsLayout.class);
        RecyclerView list = screen.getActivity().findViewById(R.id.watchapp_listview);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        // What the touch helper does while the first row is dragged below the second and let go.
        ItemTouchHelper.Callback drag = ReflectionHelpers.getField(list.getItemDecorationAt(0), "mCallback");
        RecyclerView.ViewHolder clock = list.findViewHolderForAdapterPosition(0);
        drag.onMove(list, clock, list.findViewHolderForAdapterPosition(1));
        drag.clearView(list, clock);
        PluginTestBed.idle();

        JSONObject sent = screens.watch.await(HMMessage.MGR_APPS_ORDER_RES.getMsgId());
        String order = sent.getString("data");
        assertTrue(order, order.indexOf("com.example.timer") < order.indexOf("com.example.clock"));
    }

    @Test
    public void theUninstallScreenOffersOnlyTheAppsTheWatchCanRemove() throws Exception {
        HMWatchAppsUninstall screen = screens.open(HMWatchAppsUninstall.class);
        ListView list = screen.getActivity().findViewById(R.id.watchapps_uninstall_list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Timer", ((TextView) row.findViewById(R.id.watchapp_name)).getText().toString());

        row.findViewById(R.id.uninstall_app_list_item).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        JSONObject sent = screens.watch.await(HMMessage.MGR_WAPPS_UNINSTALL_REQ.getMsgId());
        assertEquals("com.example.timer", sent.getString("packageName"));
    }
}
