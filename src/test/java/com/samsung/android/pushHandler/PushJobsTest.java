package com.samsung.android.pushHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * J124: pushes and push tokens arrive at the Firebase services (the stand-in hands a push over as the
 * service's start intent) and are passed on to the FOTA and host receivers the manifest names.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent lastBroadcast(String action) {
        Intent found = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found = intent;
            }
        }
        assertNotNull(action + " was not sent", found);
        return found;
    }

    private void assertReaches(Intent broadcast, String receiverClass) {
        boolean reached = false;
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(broadcast, 0);
        for (ResolveInfo info : receivers) {
            reached |= receiverClass.equals(info.activityInfo.name);
        }
        assertTrue(broadcast.getAction() + " reaches no " + receiverClass, reached);
    }

    @Test
    public void aPushMessageIsPassedOnToTheFotaReceiver() throws Exception {
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "fota-sender").putExtra("msg", "update ready");
        Robolectric.buildService(GCMListenerService.class, push).create().startCommand(0, 1);

        Intent relayed = lastBroadcast("MESSAGE_RECEIVED");
        assertEquals("fota-sender", relayed.getStringExtra("SENDERID_EXTRA"));
        assertEquals("update ready", new JSONObject(relayed.getStringExtra("DATA_EXTRA")).getString("msg"));
        assertReaches(relayed, "com.sec.android.fotaagent.push.FcmPushReceiver");
    }

    @Test
    public void aRefreshedTokenIsAnnouncedToTheHost() throws Exception {
        Robolectric.buildService(MyInstanceIDListenerService.class,
                new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);

        assertEquals(FirebaseInstanceId.getInstance().getToken(MyInstanceIDListenerService.SENDER_ID, "FCM"),
                lastBroadcast("REGISTRATION_COMPLETE").getStringExtra("TOKEN_EXTRA"));
        assertReaches(lastBroadcast("com.samsung.android.hostmanager.ALL_PUSH_TOKEN_REFRESH"),
                "com.sec.android.fotaagent.PushTokenRefreshReceiver");
    }
}
