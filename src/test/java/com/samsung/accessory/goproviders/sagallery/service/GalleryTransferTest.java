package com.samsung.accessory.goproviders.sagallery.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.widget.ListView;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.TestMediaStore;
import com.samsung.accessory.goproviders.sagallery.SAGalleryAlbumListActivity;
import com.samsung.accessory.goproviders.sagallery.SAGalleryTransferSendActivity;
import com.samsung.accessory.goproviders.sagallery.data.SAGalleryLocalAlbum;
import com.samsung.accessory.goproviders.sagallery.data.SAGallerySettings;
import com.samsung.accessory.goproviders.sagallery.utils.SAGalleryAppFeatures;
import com.samsung.accessory.goproviders.samusictransfer.SATransferActivity;
import com.samsung.android.hostmanager.PairedWatch;
import com.samsung.android.hostmanager.connectionmanager.CMTestBed;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.service.HostManager;
import com.samsung.android.hostmanager.service.IUHostManager;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.Watch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * Photos between the watch and the phone's gallery, with the accessory stand-in as the watch.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryTransferTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Watch watch;
    private final CMTestBed bed = new CMTestBed();

    @Before
    public void attach() {
        watch = Watch.attach(app, "AA:BB:CC:DD:EE:FF", "Gear Fit2");
    }

    @After
    public void detach() {
        watch.detach();
        if (bed.connectionManager != null) {
            ShadowLooper.idleMainLooper();
            bed.connectionManager.destroy();
            bed.agentService.destroy();
            bed.freshProcess();
        }
        for (Class<?> agent : new Class<?>[]{SAGalleryReceiverFTService.class, SAGalleryTransferFTService.class}) {
            SAAgentV2.requestAgent(app, agent.getName(), new SAAgentV2.RequestAgentCallback() {
                @Override
                public void onAgentAvailable(SAAgentV2 a) {
                    a.releaseAgent();
                }

                @Override
                public void onError(int errorCode, String message) {
                }
            });
        }
    }

    @Test
    public void photoFromTheWatchLandsInTheGalleryFolder() throws Exception {
        Watch.Link link = watch.connect("/gallery/receiver");
        link.send(4444, "{\"msgId\":\"sacamera-transfer-cnt\",\"transfer_count\":1}".getBytes());
        assertEquals("sacamera-transfer-cnt-ack", new JSONObject(new String(link.read(4444))).getString("msgId"));

        File photo = new File(app.getCacheDir(), "IMG_0001.jpg");
        Files.write(photo.toPath(), "jpeg bytes".getBytes());
        assertTrue(link.sendFile(photo) > 0);
        ShadowLooper.idleMainLooper();

        File received = new File(SAGalleryReceiverFTService.PICTURES_RECV_DIR, "IMG_0001.jpg");
        assertArrayEquals("jpeg bytes".getBytes(), Files.readAllBytes(received.toPath()));
    }

    @Test
    public void photoWithATakenNameIsKeptBesideTheOldOne() throws Exception {
        File taken = new File(SAGalleryReceiverFTService.PICTURES_RECV_DIR, "IMG_0003.jpg");
        taken.getParentFile().mkdirs();
        Files.write(taken.toPath(), "old photo".getBytes());
        Watch.Link link = watch.connect("/gallery/receiver");
        link.send(4444, "{\"msgId\":\"sacamera-transfer-cnt\",\"transfer_count\":1}".getBytes());

        File photo = new File(app.getCacheDir(), "IMG_0003.jpg");
        Files.write(photo.toPath(), "new photo".getBytes());
        assertTrue(link.sendFile(photo) > 0);
        ShadowLooper.idleMainLooper();

        assertArrayEquals("old photo".getBytes(), Files.readAllBytes(taken.toPath()));
        assertArrayEquals("new photo".getBytes(), Files.readAllBytes(
                new File(SAGalleryReceiverFTService.PICTURES_RECV_DIR, "IMG_0003(0).jpg").toPath()));
    }

    @Test
    public void photoWithATakenNameAndNoExtensionIsKeptBesideTheOldOne() throws Exception {
        File taken = new File(SAGalleryReceiverFTService.PICTURES_RECV_DIR, "IMG_0004");
        taken.getParentFile().mkdirs();
        Files.write(taken.toPath(), "old photo".getBytes());
        Watch.Link link = watch.connect("/gallery/receiver");
        link.send(4444, "{\"msgId\":\"sacamera-transfer-cnt\",\"transfer_count\":1}".getBytes());

        File photo = new File(app.getCacheDir(), "IMG_0004");
        Files.write(photo.toPath(), "new photo".getBytes());
        assertTrue(link.sendFile(photo) > 0);
        ShadowLooper.idleMainLooper();

        assertArrayEquals("old photo".getBytes(), Files.readAllBytes(taken.toPath()));
        assertArrayEquals("new photo".getBytes(), Files.readAllBytes(
                new File(SAGalleryReceiverFTService.PICTURES_RECV_DIR, "IMG_0004(0)").toPath()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void chosenPhotoIsResizedAndSentToTheWatch() throws Exception {
        File photo = new File(app.getExternalFilesDir(null), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Activity activity = Robolectric.buildActivity(SAGalleryTransferSendActivity.class).setup().get();
        ShadowActivity shadow = Shadows.shadowOf(activity);
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        File sent = watch.file("photo_" + photo.length() + ".jpg");
        for (int i = 0; i < 100 && !sent.exists(); i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(50);
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sent.getPath(), bounds);
        assertEquals(720, bounds.outWidth);
        assertEquals(540, bounds.outHeight);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void chosenPhotoWithoutAnExtensionIsResizedAndSentToTheWatchAsPng() throws Exception {
        File photo = new File(app.getExternalFilesDir(null), "photo");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Activity activity = Robolectric.buildActivity(SAGalleryTransferSendActivity.class).setup().get();
        ShadowActivity shadow = Shadows.shadowOf(activity);
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        File sent = watch.file("photo_" + photo.length() + ".png");
        for (int i = 0; i < 100 && !sent.exists(); i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(50);
        }
        assertEquals(720, BitmapFactory.decodeFile(sent.getPath()).getWidth());
    }

    @Test
    public void chargingWatchGetsTheChosenAlbumsImages() throws Exception {
        Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
        File photo = addImage("IMG_0002.jpg", "77", "Holiday", 1000);
        SAGallerySettings settings = SAGallerySettings.getAlbumSettings(
                app.getSharedPreferences(SAGalleryAppFeatures.PREFS_NAME, Context.MODE_PRIVATE));
        settings.writeAutoSyncLocked(true);
        settings.setAlbumEnabled(SAGalleryLocalAlbum.constructId(false, "77"), true);

        Watch.Link link = watch.connect("/gallery/transfer");
        link.send(4444, "{\"msgId\":\"gallerytransfer-start-req\"}".getBytes());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        JSONObject start = new JSONObject(new String(link.read(4444)));
        assertEquals("gallerytransfer-start-rsp", start.getString("msgId"));
        JSONArray images = start.getJSONArray("list");
        assertEquals(photo.getPath(), images.getJSONObject(0).getString("filename"));

        link.send(4444, new JSONObject().put("msgId", "gallerytransfer-send-req").put("result", "success")
                .put("list", images).toString().getBytes());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(watch.file("IMG_0002.jpg").toPath()));
    }

    private File addImage(String name, String bucket, String album, long modified) throws Exception {
        File photo = new File(app.getExternalFilesDir(null), name);
        Files.write(photo.toPath(), name.getBytes());
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, photo.getPath());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, photo.getName());
        values.put(MediaStore.Images.Media.SIZE, photo.length());
        values.put(MediaStore.Images.Media.DATE_MODIFIED, modified);
        values.put(MediaStore.Images.Media.BUCKET_ID, bucket);
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, album);
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return photo;
    }

    /** The last start indication the phone sent on the transfer link it opened, after the clock has gone on. */
    private JSONObject lastStartIndication(int seconds) throws Exception {
        JSONObject last = null;
        for (int i = 0; i < seconds * 2; i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            Watch.Link link = watch.link("/gallery/transfer");
            for (byte[] message = link == null ? null : link.read(4444); message != null; message = link.read(4444)) {
                last = new JSONObject(new String(message));
            }
        }
        assertEquals("gallerytransfer-start-ind", last == null ? null : last.getString("msgId"));
        return last;
    }

    @Test
    public void aNewImageInAChosenAlbumGoesToTheConnectedWatchAndOneInAnotherAlbumDoesNot() throws Exception {
        Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
        addImage("IMG_A1.jpg", "77", "Holiday", 1000);
        addImage("IMG_B1.jpg", "88", "Screenshots", 1000);
        // The watch, named as a Gear Fit2 is, paired and connected through the connection manager, and
        // recorded in the device registry as the watch manager asks.
        watch.detach();
        bed.freshProcess();
        Shadows.shadowOf(CMTestBed.pairWristWatch(PairedWatch.ADDRESS)).setName("Gear Fit2 (SM-R360)");
        PairedWatch paired = new PairedWatch(app);
        watch = Watch.find(PairedWatch.ADDRESS);
        bed.startConnectionManager();
        bed.handConnectionManagerToClients();
        Robolectric.buildService(HostManager.class).create();
        IUHostManager.getInstance().manageConnectionInfo(PairedWatch.ADDRESS, 1);
        paired.send(JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_READY_FOR_RESTORE_RES, PairedWatch.ADDRESS).toString());
        bed.waitFor(() -> {
            try {
                return IUHostManager.getInstance().isConnected(PairedWatch.ADDRESS);
            } catch (RemoteException e) {
                throw new AssertionError(e);
            }
        });
        app.sendBroadcast(new Intent("com.samsung.android.hostmanager.REQUEST_UPDATE_DB"));

        // The transfer hub the settings tab opens: its gallery section turns auto sync on (confirmed)
        // and opens the album list, where Holiday is picked and the choice confirmed.
        Activity hub = Robolectric.buildActivity(SATransferActivity.class,
                new Intent("com.samsung.accessory.goproviders.samusictransfer.SATransferActivity")).setup().get();
        hub.findViewById(R.id.enable_image_autosync).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.samsung.android.gearfit2plugin.R.id.ok_btn).performClick();
        hub.findViewById(R.id.selected_folder).performClick();
        SAGalleryAlbumListActivity albums = Robolectric.buildActivity(SAGalleryAlbumListActivity.class,
                Shadows.shadowOf(hub).getNextStartedActivity()).setup().get();
        ListView list = albums.getListView();
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < list.getChildCount(); i++) {
            if ("Holiday".equals(((SAGalleryLocalAlbum.AlbumData) list.getItemAtPosition(i)).title)) {
                list.getChildAt(i).performClick();
            }
        }
        Shadows.shadowOf(albums).clickMenuItem(1);
        lastStartIndication(2);

        File chosen = addImage("IMG_A2.jpg", "77", "Holiday", 2000);
        addImage("IMG_B2.jpg", "88", "Screenshots", 2000);
        JSONArray offered = lastStartIndication(4).getJSONArray("list");
        assertTrue(offered.toString(), offered.toString().contains("IMG_A2.jpg") && !offered.toString().contains("IMG_B"));
        watch.link("/gallery/transfer").send(4444, new JSONObject().put("msgId", "gallerytransfer-send-req")
                .put("result", "success").put("list", offered).toString().getBytes());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertArrayEquals(Files.readAllBytes(chosen.toPath()), Files.readAllBytes(watch.file("IMG_A2.jpg").toPath()));
    }
}
