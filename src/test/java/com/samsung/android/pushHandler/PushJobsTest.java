package com.samsung.android.pushHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * A push is handed to the Firebase service as the phone's push service hands it and passed on to the receiver
 * the manifest names; a token is asked of the real library, which has no Firebase app to answer on this machine.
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
        Bundle push = new Bundle();
        push.putString("from", "fota-sender");
        push.putString("msg", "update ready");
        Robolectric.buildService(GCMListenerService.class).create().get()
                .handleIntent(new RemoteMessage(push).toIntent().setAction("com.google.android.c2dm.intent.RECEIVE"));

        Intent relayed = lastBroadcast("MESSAGE_RECEIVED");
        assertEquals("fota-sender", relayed.getStringExtra("SENDERID_EXTRA"));
        assertEquals("update ready", new JSONObject(relayed.getStringExtra("DATA_EXTRA")).getString("msg"));
        assertReaches(relayed, "com.sec.android.fotaagent.push.FcmPushReceiver");
    }

    @Test
    public void aTokenRequestWithoutThePhonesPushServiceAnnouncesNoToken() throws Exception {
        Robolectric.buildService(RegistrationIntentService.class, new Intent()).create().startCommand(0, 1);

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent registered = null;
        for (int i = 0; i < 500 && registered == null; i++) { // the request runs on the service's own thread
            Thread.sleep(10);
            for (int k = 0; k < sent.size(); k++) {
                registered = "REGISTRATION_COMPLETE".equals(sent.get(k).getAction()) ? sent.get(k) : registered;
            }
        }
        assertNotNull(registered);
        assertTrue(registered.hasExtra("TOKEN_EXTRA"));
        assertNull(registered.getStringExtra("TOKEN_EXTRA"));
    }
}
