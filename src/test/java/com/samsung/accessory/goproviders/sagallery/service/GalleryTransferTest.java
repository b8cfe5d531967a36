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
import android.provider.MediaStore;

import com.samsung.accessory.goproviders.TestMediaStore;
import com.samsung.accessory.goproviders.sagallery.SAGalleryTransferSendActivity;
import com.samsung.accessory.goproviders.sagallery.data.SAGalleryLocalAlbum;
import com.samsung.accessory.goproviders.sagallery.data.SAGallerySettings;
import com.samsung.accessory.goproviders.sagallery.utils.SAGalleryAppFeatures;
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

    @Before
    public void attach() {
        watch = Watch.attach(app, "AA:BB:CC:DD:EE:FF", "Gear Fit2");
    }

    @After
    public void detach() {
        watch.detach();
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
    public void chargingWatchGetsTheChosenAlbumsImages() throws Exception {
        Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
        File photo = new File(app.getExternalFilesDir(null), "IMG_0002.jpg");
        Files.write(photo.toPath(), "album photo".getBytes());
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, photo.getPath());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, photo.getName());
        values.put(MediaStore.Images.Media.SIZE, photo.length());
        values.put(MediaStore.Images.Media.DATE_MODIFIED, 1000);
        values.put(MediaStore.Images.Media.BUCKET_ID, "77");
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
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
        assertArrayEquals("album photo".getBytes(), Files.readAllBytes(watch.file("IMG_0002.jpg").toPath()));
    }
}
