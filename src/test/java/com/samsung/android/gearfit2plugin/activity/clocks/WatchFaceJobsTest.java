package com.samsung.android.gearfit2plugin.activity.clocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.ImageDecoder;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.DragEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.samsung.android.gearfit2plugin.PluginTestBed;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.HMRootActivity;
import com.samsung.android.gearfit2plugin.activity.HMSecondFragmentActivity;
import com.samsung.android.gearfit2plugin.activity.PluginScreens;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.SettingsMain;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil.HMMessage;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.wallpaper.WallpaperManager;
import com.samsung.android.hostmanager.wearablesettings.SettingsClockPreviewInfo;
import com.samsung.android.sdk.accessory.Watch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Watch faces as the settings tab opens them: the accessory stand-in plays a paired watch that
 * installs two faces, sends its preview resources when asked and reads what the phone sends back;
 * the real host manager serves the plug-in's screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WatchFaceJobsTest.ShadowFileImageDecoder.class)
public class WatchFaceJobsTest {
    private static final String ADDRESS = PluginTestBed.ADDRESS;
    private static final String PHOTO = "com.example.photoface";
    private static final String FITNESS = "com.samsung.watchface-voltpro-B";

    /**
     * Android's image decoding of a file, which the grid's face icons use: Robolectric's decoder
     * reads files only as streams, so the file is handed to it as one.
     */
    @Implements(value = ImageDecoder.class, isInAndroidSdk = false)
    public static class ShadowFileImageDecoder extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
                ImageDecoder.Source src) {
            return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[8192], src);
        }
    }

    private final PluginTestBed bed = new PluginTestBed();
    private Watch watch;
    private Watch.Link link;

    @Before
    public void connect() throws Exception {
        // A new app process: no device manager nor face folder of an earlier test's watch.
        ReflectionHelpers.setStaticField(WearableDeviceFactory.class, "mWearableDeviceFactory", null);
        ClockUtils.initWatchfaceFilePath();
        // The accessory framework's permission, which the app asks for: the host manager's watch-face
        // broadcasts need it.
        shadowOf(bed.app).grantPermissions("com.samsung.accessory.permission.ACCESSORY_FRAMEWORK");
        // The phone's Bluetooth has the watch paired.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName("Gear Fit2 Pro");
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        watch = Watch.attach(bed.app, ADDRESS, "Gear Fit2 Pro");
        link = watch.connect("/hostmanager");
        PluginTestBed.idle();
        send(JSONUtil.toJSON(HMMessage.MGR_WEARABLE_STATUS_RES, ADDRESS, "<DeviceStatus><deviceID>" + ADDRESS
                + "</deviceID><modelNumber>SM-R365</modelNumber></DeviceStatus>", "connect"));
        install(PHOTO, "photo", "Photo");
        install(FITNESS, "fitness", "Fitness");
        Files.write(new File(ManagerUtils.getSetupMgr(ADDRESS).getDataFullPath(), FITNESS + "_settings.xml").toPath(),
                FITNESS_SETTINGS.getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void close() {
        bed.close();
        watch.detach();
    }

    private void send(JSONObject json) {
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        byte[] data = new byte[body.length + 2];
        System.arraycopy(body, 0, data, 2, body.length);
        link.send(103, data);
        PluginTestBed.idle();
    }

    private JSONObject await(HMMessage message) throws Exception {
        return await(message, json -> true);
    }

    /**
     * The next message of that kind that passes the check, waiting for the sender's thread. A long
     * message comes in pieces, each with the flags fragment (bit 0) and last (bit 1) in front.
     */
    private JSONObject await(HMMessage message, Predicate<JSONObject> check) throws Exception {
        ByteArrayOutputStream pieces = new ByteArrayOutputStream();
        for (int i = 0; i < 100; i++) {
            PluginTestBed.idle();
            for (byte[] data = link.read(103); data != null; data = link.read(103)) {
                if ((data[0] & 1) != 0) {
                    pieces.write(data, 2, data.length - 2);
                    if ((data[0] & 2) == 0) {
                        continue;
                    }
                    data = pieces.toByteArray();
                    pieces.reset();
                }
                String text = new String(data, StandardCharsets.UTF_8);
                JSONObject json = new JSONObject(text.substring(text.indexOf('{')));
                if (message.getMsgId().equals(json.optString("msgId")) && check.test(json)) {
                    return json;
                }
            }
            Thread.sleep(50);
        }
        fail("the phone sent no such " + message.getMsgId());
        return null;
    }

    /**
     * The fitness face's settings file, as the watch's setup leaves it in the device folder: a dial
     * with two colours and a date check box.
     */
    private static final String FITNESS_SETTINGS = "<Application type=\"clock\"><PackageName>" + FITNESS
            + "</PackageName><DisplayName>Fitness</DisplayName><ClockType>" + FITNESS + "</ClockType><ClockSetting/>"
            + "<Preview selected_dial=\"fit\" selected_color=\"0\"><Background gallery_menu=\"no\"/>"
            + "<Dial id=\"1\" group=\"fit\">dial.png</Dial><ColorTables share=\"yes\"><ColorTable id=\"1\" group=\"fit\">"
            + "<Color id=\"0\" r=\"255\" g=\"255\" b=\"255\" a=\"255\">white</Color>"
            + "<Color id=\"1\" r=\"255\" g=\"0\" b=\"0\" a=\"255\">red</Color></ColorTable></ColorTables></Preview>"
            + "<Item id=\"color\" title_type=\"title\" setting_type=\"clock_color\"><Title>Color</Title><Fragment>"
            + "<View category_name=\"color\" view_type=\"gridview\" item_type=\"color\" selected=\"0\"/></Fragment></Item>"
            + "<Item id=\"date\" title_type=\"title\" setting_type=\"checkbox\"><Title>Show date</Title>"
            + "<CheckBox checked=\"yes\"/></Item></Application>";

    /** A 1x1 PNG: a face's icon or preview image. */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    /** The watch installs a face: its result XML, name and icon. */
    private void install(String pkg, String type, String name) throws Exception {
        send(JSONUtil.toJSON(HMMessage.MGR_WATCHFACE_INSTALL_REQ, ADDRESS, pkg,
                "<Result><ClockType>" + type + "</ClockType></Result>", name, PNG));
        assertEquals(pkg, await(HMMessage.MGR_WATCHFACE_INSTALL_RES).getString("result"));
    }

    /** Taps watch faces in the settings tab; the watch sends its preview resources and the grid opens. */
    private HMSecondFragmentActivity openFaces() throws Exception {
        HMRootActivity screen = bed.openMainScreen().get();
        ((TabLayout) screen.findViewById(R.id.tabLayout)).getTabAt(1).select();
        PluginTestBed.idle();
        screen.findViewById(R.id.menu_homescreen).performClick();
        PluginTestBed.idle();
        String file = await(HMMessage.MGR_WATCH_FACE_RESOURCE_SEND_REQ).getString("filePath");
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("face_preview.png"));
            out.write(Base64.decode(PNG, Base64.DEFAULT));
        }
        File resource = new File(bed.app.getCacheDir(), file.replace("_XX", "_01"));
        Files.write(resource.toPath(), zip.toByteArray());
        link.sendFile(resource);
        assertEquals("success", await(HMMessage.MGR_WATCH_FACE_RESOURCE_SEND_RES).getString("result"));
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(ClockFragment.class.getName(), opened.getStringExtra("class"));
        return bed.open(HMSecondFragmentActivity.class, opened).get();
    }

    private static GridView grid(HMSecondFragmentActivity faces) {
        return faces.findViewById(R.id.clock_list_gridview);
    }

    @Test
    public void theFaceGridListsTheWatchFacesAndChoosingOneSetsItOnTheWatch() throws Exception {
        GridView grid = grid(openFaces());
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Photo", ((TextView) grid.getChildAt(0).findViewById(R.id.clock_grid_item_textview)).getText().toString());
        assertEquals("Fitness", ((TextView) grid.getChildAt(1).findViewById(R.id.clock_grid_item_textview)).getText().toString());

        grid.getChildAt(1).performClick();
        PluginTestBed.idle();
        await(HMMessage.MGR_CLOCK_SET_IDLE_REQ, json -> FITNESS.equals(json.optString("pkgName")));
    }

    private static DragEvent drag(int action, float x, float y, View dragged) {
        DragEvent event = ReflectionHelpers.callConstructor(DragEvent.class);
        ReflectionHelpers.setField(event, "mAction", action);
        ReflectionHelpers.setField(event, "mX", x);
        ReflectionHelpers.setField(event, "mY", y);
        ReflectionHelpers.setField(event, "mLocalState", dragged);
        return event;
    }

    @Test
    public void closingTheFacesScreenEndsTheMinuteThreadOfItsAnalogPreview() throws Exception {
        openFaces();
        List<Thread> minute = new ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("THR:AnalogClock".equals(thread.getName())) {
                minute.add(thread);
            }
        }
        assertFalse(minute.isEmpty());
        bed.close();
        for (Thread thread : minute) {
            thread.join(1000);
            assertFalse(thread.isAlive());
        }
    }

    @Test
    public void draggingAFaceOntoAnotherSendsTheNewOrderToTheWatch() throws Exception {
        HMSecondFragmentActivity faces = openFaces();
        View list = faces.findViewById(R.id.clock_list_scrollview);
        View photo = grid(faces).getChildAt(0);
        View fitness = grid(faces).getChildAt(1);
        photo.performLongClick();
        // Android's part of the drag: the face is carried from its place over the other face and
        // dropped there.
        int[] target = new int[2];
        int[] origin = new int[2];
        fitness.getLocationInWindow(target);
        list.getLocationInWindow(origin);
        float x = target[0] - origin[0] + fitness.getWidth() / 2f;
        float y = target[1] - origin[1] + fitness.getHeight() / 2f;
        for (int action : new int[] {DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_LOCATION,
                DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED}) {
            list.dispatchDragEvent(drag(action, x, y, photo));
        }
        await(HMMessage.MGR_CLOCKS_ORDER_RES, json -> {
            String order = json.optString("data");
            return order.indexOf(FITNESS) >= 0 && order.indexOf(FITNESS) < order.indexOf(PHOTO);
        });
    }

    @Test
    public void aFaceTheWatchSwitchesToIsDrawnInThePreview() throws Exception {
        HMSecondFragmentActivity faces = openFaces();
        View photo = faces.findViewById(R.id.thirdparty_clock);
        TextView time = faces.findViewById(R.id.fitness_pro2_digital_time);
        assertEquals(View.VISIBLE, ((View) photo.getParent()).getVisibility());

        send(JSONUtil.toJSON(HMMessage.MGR_CLOCK_SET_CLOCK_WIDGET_REQ, ADDRESS, FITNESS));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, ((View) photo.getParent()).getVisibility());
        assertEquals(View.VISIBLE, ((View) time.getParent()).getVisibility());
        assertTrue(time.getText().toString().matches("\\d\\d:\\d\\d"));
    }

    private static View removeButton(HMSecondFragmentActivity faces) {
        return grid(faces).getChildAt(0).findViewById(R.id.clock_uninstall_button_area);
    }

    @Test
    public void onlyInDeleteModeCanAFaceBeRemovedAndTheWatchUninstallsIt() throws Exception {
        HMSecondFragmentActivity faces = openFaces();
        assertNotEquals(View.VISIBLE, removeButton(faces).getVisibility());
        ClockListFragment list = (ClockListFragment) PluginScreens.shown(faces).getChildFragmentManager()
                .findFragmentById(R.id.clock_setting_fragment);
        list.onOptionsItemSelected(new RoboMenuItem(R.id.uninstall_clock));
        PluginTestBed.idle();
        assertEquals(View.VISIBLE, removeButton(faces).getVisibility());
        // Back leaves delete mode and keeps the grid open.
        faces.onBackPressed();
        PluginTestBed.idle();
        assertFalse(faces.isFinishing());
        assertNotEquals(View.VISIBLE, removeButton(faces).getVisibility());

        list.onOptionsItemSelected(new RoboMenuItem(R.id.uninstall_clock));
        PluginTestBed.idle();

        removeButton(faces).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        await(HMMessage.MGR_WATCHFACE_UNINSTALL_REQ, json -> PHOTO.equals(json.optString("PackageName")));
    }

    /** Chooses the fitness face and taps Customize under the preview: what it opens. */
    private Intent customizeFitness() throws Exception {
        HMSecondFragmentActivity faces = openFaces();
        grid(faces).getChildAt(1).performClick();
        PluginTestBed.idle();
        faces.findViewById(R.id.clock_edit_textview).performClick();
        return shadowOf(faces).getNextStartedActivity();
    }

    private HMSecondFragmentActivity openFitnessSettings() throws Exception {
        Intent opened = customizeFitness();
        assertEquals(SettingsMain.class.getName(), opened.getStringExtra("class"));
        return bed.open(HMSecondFragmentActivity.class, opened).get();
    }

    @Test
    public void aFacesSettingsScreenListsTheItemsOfItsSettingsFile() throws Exception {
        ExpandableListView list = openFitnessSettings().findViewById(R.id.list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.text);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        assertEquals(Arrays.asList("Color", "Show date"), titles);
        assertTrue(((CheckBox) list.getChildAt(list.getChildCount() - 1).findViewById(R.id.checkbox)).isChecked());
    }

    @Test
    public void aResultItemTheSettingsFileNoLongerHasChangesNoOtherItem() throws Exception {
        Files.write(new File(ManagerUtils.getSetupMgr(ADDRESS).getDataFullPath(), FITNESS + "_result.xml").toPath(),
                ("<Result><ClockType>fitness</ClockType><Item id=\"date\" title_type=\"title\" setting_type=\"checkbox\">"
                        + "<CheckBox checked=\"yes\"/></Item><Item id=\"seconds\" title_type=\"title\" "
                        + "setting_type=\"checkbox\"><CheckBox checked=\"no\"/></Item></Result>").getBytes(StandardCharsets.UTF_8));
        ExpandableListView list = openFitnessSettings().findViewById(R.id.list);
        assertTrue(((CheckBox) list.getChildAt(list.getChildCount() - 1).findViewById(R.id.checkbox)).isChecked());
    }

    @Test
    public void aColourChosenForTheFaceIsPreviewedAndSavingSendsItToTheWatch() throws Exception {
        HMSecondFragmentActivity settings = openFitnessSettings();
        GridView colours = settings.findViewById(R.id.clock_color_gridview);
        colours.getChildAt(1).performClick();
        assertEquals(android.graphics.Color.RED,
                ((TextView) settings.findViewById(R.id.fitness_pro2_digital_time)).getCurrentTextColor());

        settings.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_button_save).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        JSONObject modify = await(HMMessage.MGR_WATCHFACE_MODIFY_REQ);
        assertEquals(FITNESS, modify.getString("PackageName"));
        assertTrue(modify.getString("data").contains(">red<"));
    }

    @Test
    public void aColourChosenForASummaryFaceSetsItsColourImageInThePreview() throws Exception {
        String summary = ClockUtils.CLOCK_TYPE_SUMMARY1_FIT2;
        install(summary, "summary", "Summary");
        Files.write(new File(ManagerUtils.getSetupMgr(ADDRESS).getDataFullPath(), summary + "_settings.xml").toPath(),
                FITNESS_SETTINGS.replace(FITNESS, summary).replace("</ColorTables>", "</ColorTables><ColorImages group=\"fit\">"
                        + "<ColorImage id=\"0\"><ImageFileName>white.png</ImageFileName></ColorImage><ColorImage id=\"1\">"
                        + "<ImageFileName>red.png</ImageFileName></ColorImage></ColorImages>").getBytes(StandardCharsets.UTF_8));
        HMSecondFragmentActivity faces = openFaces();
        grid(faces).getChildAt(2).performClick();
        PluginTestBed.idle();
        faces.findViewById(R.id.clock_edit_textview).performClick();
        HMSecondFragmentActivity settings = bed.open(HMSecondFragmentActivity.class, shadowOf(faces).getNextStartedActivity()).get();
        File red = new File(ClockUtils.getClockRscFolderFullPath(settings), "red.png");
        red.getParentFile().mkdirs();
        Files.write(red.toPath(), Base64.decode(PNG, Base64.DEFAULT));
        ((GridView) settings.findViewById(R.id.clock_color_gridview)).getChildAt(1).performClick();
        // The chosen colour's image is the 1x1 file.
        ImageView layer = settings.findViewById(R.id.summary1_changeable_sub_layer);
        assertEquals(1, ((BitmapDrawable) layer.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void aWallpaperCellsViewReusedForTheGalleryButtonKeepsNoWallpaper() throws Exception {
        Files.write(new File(ManagerUtils.getSetupMgr(ADDRESS).getDataFullPath(), FITNESS + "_settings.xml").toPath(),
                FITNESS_SETTINGS.replace("selected_color=\"0\"", "selected_color=\"0\" selected_bg=\"1\"")
                        .replace("<Background gallery_menu=\"no\"/>", "<Background gallery_menu=\"yes\">"
                                + "<ImageFileName preview=\"bg.png\">bg.png</ImageFileName></Background>")
                        .replace("setting_type=\"clock_color\"", "setting_type=\"background\"").getBytes(StandardCharsets.UTF_8));
        File wallpaper = new File(WallpaperManager.getInstance().getHomeBGImagePath(ADDRESS) + "/clock_preview/bg.png");
        wallpaper.getParentFile().mkdirs();
        Files.write(wallpaper.toPath(), Base64.decode(PNG, Base64.DEFAULT));
        GridView backgrounds = openFitnessSettings().findViewById(R.id.clock_color_gridview);
        ImageView image = backgrounds.getChildAt(1).findViewById(R.id.clock_color_chip_image);
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        // Android's recycling: the wallpaper cell's view comes back for the button's place.
        backgrounds.getAdapter().getView(0, backgrounds.getChildAt(1), backgrounds);
        assertNull(((BitmapDrawable) image.getDrawable()).getBitmap());
    }

    /** The analog preview's colour step for a face whose settings file has no colour table, after a face of another dial group. */
    @Test
    public void aFaceWithoutColourTablesFollowsAFaceOfAnotherDialGroup() {
        SettingsClockPreviewInfo preview = new SettingsClockPreviewInfo();
        preview.setInitialSelectedClockGroup("first");
        preview.checkColorTableChanged("no colours"); // keeps the colour it had: there is none to take
    }

    @Test
    public void aFaceWhoseSettingsBelongToItsAppOpensThatAppsScreen() throws Exception {
        Files.write(new File(ManagerUtils.getSetupMgr(ADDRESS).getDataFullPath(), FITNESS + "_settings.xml").toPath(),
                ("<Application><ClockSetting><MotherPackageName>com.example.fitness</MotherPackageName>"
                        + "<MotherActivity>com.example.fitness.FaceSettings</MotherActivity><MotherExtra><Key>face</Key>"
                        + "<Value>B</Value></MotherExtra></ClockSetting></Application>").getBytes(StandardCharsets.UTF_8));
        Intent opened = customizeFitness();
        assertEquals("com.example.fitness.FaceSettings", opened.getComponent().getClassName());
        assertEquals("B", opened.getStringExtra("face"));
        assertTrue(opened.getBooleanExtra("FROM_CLOCKS", false));
    }
}
