package com.samsung.android.gearfit2plugin;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.samsung.android.gearfit2plugin.activity.HMRootActivity;
import com.samsung.android.hostmanager.PairedWatch;
import com.samsung.android.hostmanager.connectionmanager.CMTestBed;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.service.IUHostManager;
import com.samsung.android.uhm.framework.ui.base.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start (mvn -B test -Dtest=StartExample): Robolectric starts the app from the
 * manifest as Android starts it (HostManagerApplication in the main process), the accessory
 * stand-in brings a paired watch that the connection manager connects and that talks to the host
 * manager's agent, and the companion app opens the main screen for that watch. The screen is drawn
 * to target/main-screen.png. This class plays only the host's part (Android's: the services the
 * app starts and binds, built and their binders handed on; the companion app's: the launch) and
 * the watch's.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        PluginTestBed host = new PluginTestBed();
        // The phone's Bluetooth has the watch paired.
        CMTestBed.pairWristWatch(PairedWatch.ADDRESS);
        PairedWatch watch = new PairedWatch(host.app);

        // The connection manager that the app's start started and bound (with the agent service it
        // binds), its binder handed to that binding.
        CMTestBed bluetooth = new CMTestBed();
        bluetooth.startConnectionManager();
        bluetooth.handConnectionManagerToClients();
        // The companion app asks the host manager to connect the watch and opens the plug-in for it;
        // the watch tells the host manager it is ready.
        IUHostManager.getInstance().manageConnectionInfo(PairedWatch.ADDRESS, 1);
        PairedWatch.waitFor(() -> host.host.isConnectedWithCM(PairedWatch.ADDRESS));
        BaseActivity.startPluginActivity(host.app, host.app.getPackageName(), PairedWatch.ADDRESS, false, null, 0);
        HMRootActivity screen = host.open(HMRootActivity.class, shadowOf(host.app).getNextStartedActivity()).get();
        watch.send(JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_READY_FOR_RESTORE_RES, PairedWatch.ADDRESS).toString());
        PairedWatch.waitFor(() -> ConnectionManager.getInstance().getConnectionStatus());

        View window = screen.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        try (FileOutputStream png = new FileOutputStream(new File("target", "main-screen.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        host.close();
        watch.detach();
    }
}
