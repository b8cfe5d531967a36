package com.samsung.accessory.goproviders.samusictransfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TabHost;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.TestMediaStore;
import com.samsung.accessory.goproviders.sagallery.fragment.SAGalleryTransferMainFragment;
import com.samsung.accessory.goproviders.samusictransfer.dialog.AlertDialogFragment;
import com.samsung.accessory.goproviders.samusictransfer.list.ListViewFragment;
import com.samsung.accessory.goproviders.samusictransfer.list.MainFragment;
import com.samsung.accessory.goproviders.samusictransfer.list.PlaylistAutoFragment;
import com.samsung.accessory.goproviders.samusictransfer.provider.MusicTransferDBHelper;
import com.samsung.accessory.goproviders.samusictransfer.service.AgentUtils;
import com.samsung.accessory.goproviders.samusictransfer.service.TransferService;
import com.samsung.accessory.goproviders.samusictransfer.utils.MusicContents;
import com.samsung.accessory.goproviders.samusictransfer.utils.TransferPreferenceUtils;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.Watch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

/**
 * The music transfer, with the test's media store as the phone's tracks and the accessory
 * stand-in as the watch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MusicTransferTest.RealTabHost.class, MusicTransferTest.RealTabSpec.class})
public class MusicTransferTest {
    /** Robolectric's own TabHost shadow adds no tab views; the picker's tabs need the real ones. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private Watch watch;
    private long trackId;

    @Before
    public void setUp() throws IOException {
        Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        trackId = addTrack("Alpha", "alpha.mp3");
        addTrack("Beta", "beta.mp3");
        watch = Watch.attach(app, "AA:BB:CC:DD:EE:FF", "Gear Fit2");
    }

    @After
    public void tearDown() throws Exception {
        watch.detach();
        SAAgentV2.requestAgent(app, TransferService.class.getName(), new SAAgentV2.RequestAgentCallback() {
            @Override
            public void onAgentAvailable(SAAgentV2 agent) {
                agent.releaseAgent();
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
        for (Class<?> singleton : new Class<?>[]{MusicTransferDBHelper.class, AgentUtils.class}) {
            Field instance = singleton.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    private long addTrack(String title, String fileName) throws IOException {
        File file = new File(app.getExternalFilesDir(null), fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(("track " + title).getBytes());
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ARTIST, "Artist");
        values.put(MediaStore.Audio.Media.DATA, file.getPath());
        values.put(MediaStore.Audio.Media.SIZE, file.length());
        Uri uri = app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        return Long.parseLong(uri.getLastPathSegment());
    }

    @Test
    public void pickedTracksAreSentAndListed() {
        ManualActivity picker = Robolectric.buildActivity(ManualActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ListView tracks = ((ListViewFragment<?>) picker.getFragmentManager().findFragmentByTag("1114113")).getListView();
        assertEquals(2, tracks.getCount());
        tracks.performItemClick(null, 0, tracks.getItemIdAtPosition(0));
        tracks.performItemClick(null, 1, tracks.getItemIdAtPosition(1));
        assertTrue(Shadows.shadowOf(picker).clickMenuItem(R.id.menu_transfer));

        Intent send = Shadows.shadowOf(picker).getNextStartedActivity();
        assertEquals(SendActivity.class.getName(), send.getComponent().getClassName());
        Robolectric.buildActivity(SendActivity.class, send).setup();
        ShadowLooper.idleMainLooper();

        assertArrayEquals("track Alpha".getBytes(), read(watch.file("alpha.mp3")));
        assertArrayEquals("track Beta".getBytes(), read(watch.file("beta.mp3")));
        try (Cursor rows = app.getContentResolver().query(MusicContents.MusicTransfer.CONTENT_URI,
                new String[]{MusicContents.MusicTransfer.TITLE, MusicContents.MusicTransfer.STATE}, null, null, "_id")) {
            assertEquals(2, rows.getCount());
            while (rows.moveToNext()) {
                assertEquals(MusicContents.MusicTransfer.STATE_SENT, rows.getInt(1));
            }
        }
        assertEquals(0, TransferPreferenceUtils.getSendState(app));
    }

    @Test
    public void trackOfATypeTheWatchCannotPlayIsLeftOut() throws IOException {
        long notes = addTrack("Notes", "notes.txt");
        Intent send = new Intent(app, SendActivity.class).setAction(SendActivity.ACTION_MANUAL_SEND)
                .putExtra(TransferService.EXTRA_SEND_TRACK_IDS, new long[]{notes, trackId});
        Robolectric.buildActivity(SendActivity.class, send).setup();
        ShadowLooper.idleMainLooper();

        assertArrayEquals("track Alpha".getBytes(), read(watch.file("alpha.mp3")));
        assertNull(read(watch.file("notes.txt")));
        try (Cursor rows = app.getContentResolver().query(MusicContents.MusicTransfer.CONTENT_URI,
                new String[]{MusicContents.MusicTransfer.TITLE}, null, null, null)) {
            assertEquals(1, rows.getCount());
        }
    }

    @Test
    public void transferHubShowsTheMusicAndGallerySections() {
        Intent open = new Intent("com.samsung.accessory.goproviders.samusictransfer.SATransferActivity");
        ResolveInfo hub = app.getPackageManager().resolveActivity(open, 0);
        assertEquals(SATransferActivity.class.getName(), hub.activityInfo.name);
        SATransferActivity activity = Robolectric.buildActivity(SATransferActivity.class,
                open.setClassName(app, hub.activityInfo.name)).setup().get();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.music_fragment) instanceof MainFragment);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.gallery_fragment)
                instanceof SAGalleryTransferMainFragment);
    }

    @Test
    public void chosenPlaylistIsSavedForAutoTransfer() {
        ContentValues playlist = new ContentValues();
        playlist.put(MediaStore.Audio.Playlists.NAME, "Road");
        long playlistId = Long.parseLong(app.getContentResolver()
                .insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, playlist).getLastPathSegment());
        AutoActivity activity = Robolectric.buildActivity(AutoActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ListView playlists = ((ListViewFragment<?>) activity.getFragmentManager()
                .findFragmentByTag(PlaylistAutoFragment.TAG)).getListView();
        int position = playlists.getCount() - 1;
        assertEquals(playlistId, playlists.getItemIdAtPosition(position));
        playlists.performItemClick(null, position, playlistId);
        Shadows.shadowOf(activity).clickMenuItem(R.id.menu_save);

        assertTrue(activity.isFinishing());
        SharedPreferences preferences = TransferPreferenceUtils.getPreferences(app);
        assertEquals(1, preferences.getInt(TransferPreferenceUtils.PLAYLISTS_SIZE, 0));
        assertEquals(playlistId, preferences.getLong(TransferPreferenceUtils.PLAYLISTS_IDS + 0, 0));
        assertEquals("Road", preferences.getString(TransferPreferenceUtils.PLAYLISTS_NAME + 0, null));
    }

    @Test
    public void failedTransferShowsItsDialog() {
        watch.detach();
        Intent send = new Intent(app, SendActivity.class).setAction(SendActivity.ACTION_MANUAL_SEND)
                .putExtra(TransferService.EXTRA_SEND_TRACK_IDS, new long[]{trackId});
        SendActivity activity = Robolectric.buildActivity(SendActivity.class, send).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getFragmentManager().findFragmentByTag(
                "com.samsung.accessory.goproviders.samusictransfer.action_show_failed_dialog") instanceof AlertDialogFragment);
        try (Cursor rows = app.getContentResolver().query(MusicContents.MusicTransfer.CONTENT_URI,
                new String[]{MusicContents.MusicTransfer.STATE}, null, null, null)) {
            assertTrue(rows.moveToFirst());
            assertEquals(MusicContents.MusicTransfer.STATE_FAILED, rows.getInt(0));
        }
    }

    @Test
    public void failedTransferAlsoShowsItsDialogOnAnEarlierSendScreenLeftInTheBackground() {
        Intent send = new Intent(app, SendActivity.class).setAction(SendActivity.ACTION_MANUAL_SEND)
                .putExtra(TransferService.EXTRA_SEND_TRACK_IDS, new long[]{trackId});
        ActivityController<SendActivity> earlier = Robolectric.buildActivity(SendActivity.class, send).setup();
        earlier.pause().stop().saveInstanceState(new Bundle());
        watch.detach();
        Robolectric.buildActivity(SendActivity.class, send).setup();
        ShadowLooper.idleMainLooper();

        earlier.restart().resume();
        assertTrue(earlier.get().getFragmentManager().findFragmentByTag(
                "com.samsung.accessory.goproviders.samusictransfer.action_show_failed_dialog") instanceof AlertDialogFragment);
    }

    private static byte[] read(File file) {
        try {
            return java.nio.file.Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            return null;
        }
    }
}
