package com.samsung.android.gearfit2plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.samsung.android.gearfit2plugin.activity.HMRootActivity;
import com.samsung.android.hostmanager.service.IUHostManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The plug-in's link to the host service: the binder it gets, the watch replies the host routes
 * through it to the screens' handlers, and the connection events that reach the open screens.
 */
@RunWith(RobolectricTestRunner.class)
public class HostManagerInterfaceTest {
    private final PluginTestBed bed = new PluginTestBed();

    @After
    public void close() {
        bed.close();
    }

    @Test
    public void aWatchReplyReachesTheScreenHandlerThroughTheHostBinder() {
        HostManagerInterface hostManager = HostManagerInterface.getInstance();
        hostManager.init(bed.app);
        PluginTestBed.idle();
        assertTrue(hostManager.IsAvailable());

        List<Integer> received = new ArrayList<>();
        hostManager.setMainActivitySetupListener(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                received.add(msg.what);
            }
        });
        IUHostManager.getInstance().sendWearableRequestToApp(PluginTestBed.ADDRESS, 4041);
        PluginTestBed.idle();
        assertEquals(List.of(4041), received);
    }

    @Test
    public void aFontUninstallResultReachesBothHandlersTheUninstallScreenRegisters() {
        HostManagerInterface hostManager = HostManagerInterface.getInstance();
        hostManager.init(bed.app);
        PluginTestBed.idle();

        List<Integer> received = new ArrayList<>();
        Handler screen = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                received.add(msg.what);
            }
        };
        hostManager.setUninstallHandler(screen);
        hostManager.setUninstallFontHandler(screen);
        try {
            IUHostManager.getInstance().onWearableAppUninstallResultReceived(PluginTestBed.ADDRESS,
                    "com.example.font", 4, 1);
            PluginTestBed.idle();
            assertEquals(List.of(1994, 1994), received);
        } finally {
            // Leaves the plug-in as the other tests find it: no screen's handlers, no host link.
            hostManager.setUninstallHandler(null);
            hostManager.setUninstallFontHandler(null);
            hostManager.disconnect(bed.app);
            PluginTestBed.idle();
        }
    }

    @Test
    public void theSapConnectBroadcastTellsTheOpenScreenTheWatchIsConnected() {
        HMRootActivity screen = bed.openMainScreen().get();
        screen.findViewById(R.id.fullsync_progressbar).setVisibility(View.VISIBLE);
        bed.app.sendBroadcast(new Intent("com.samsung.android.app.watchmanager.widget.SAPCONNECT"));
        PluginTestBed.idle();
        assertTrue(ConnectionManager.getInstance().getConnectionStatus());
        assertEquals(View.GONE, screen.findViewById(R.id.fullsync_progressbar).getVisibility());
    }
}
