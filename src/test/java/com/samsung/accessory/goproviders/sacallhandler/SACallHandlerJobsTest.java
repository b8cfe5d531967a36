package com.samsung.accessory.goproviders.sacallhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.fail;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.samsung.accessory.goproviders.TestContactsProvider;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.Watch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The call agent (profile /callhandler, channel 104) with a contacts provider that knows the caller. */
@RunWith(RobolectricTestRunner.class)
public class SACallHandlerJobsTest {
    private static final int CHANNEL = 104;
    private final Application app = RuntimeEnvironment.getApplication();
    private Watch watch;

    @Before
    public void setUp() {
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_CALL_LOG);
        Robolectric.setupContentProvider(TestContactsProvider.class, ContactsContract.AUTHORITY)
                .addContact("Alice", "5551234", false);
        watch = Watch.attach(app, "AA:BB:CC:DD:EE:FF", "Gear Fit2");
    }

    @After
    public void tearDown() {
        watch.detach();
        SAAgentV2.requestAgent(app, SACallHandlerService.class.getName(), new SAAgentV2.RequestAgentCallback() {
            @Override
            public void onAgentAvailable(SAAgentV2 agent) {
                agent.releaseAgent();
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
    }

    /** The messages the agent sends from its own threads, until one has that identifier. */
    private static JSONObject awaitMessage(Watch.Link link, String identifier) throws Exception {
        List<String> seen = new ArrayList<>();
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            ShadowLooper.idleMainLooper();
            for (byte[] message = link.read(CHANNEL); message != null; message = link.read(CHANNEL)) {
                JSONObject json = new JSONObject(new String(message, StandardCharsets.UTF_8));
                if (identifier.equals(json.optString(SACallHandlerModel.MSG_ID))) {
                    return json;
                }
                seen.add(json.toString());
            }
        }
        fail("no " + identifier + " among " + seen);
        return null;
    }

    @Test
    public void incomingCallReconnectsToTheWatchAndSendsTheCallersName() throws Exception {
        Watch.Link first = watch.connect("/callhandler");
        first.close();

        Shadows.shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");

        Watch.Link link = watch.link("/callhandler");
        assertNotSame(first, link);
        JSONObject name = awaitMessage(link, SACallHandlerModel.CHECK_CONTACT_NAME);
        assertEquals("Alice", name.getString(SACallHandlerModel.ContactNameTAG.CONTACT_NAME));
        assertEquals("5551234", name.getString(SACallHandlerModel.ContactNameTAG.CONTACT_NAME_PHONE_NUMBER));
        JSONObject state = awaitMessage(link, SACallHandlerModel.TAGCallStateChange.IDENTIFIER);
        assertEquals("RINGING", state.getString(SACallHandlerModel.TAGCallStateChange.CALL_STATE_CHANGE));
    }

    @Test
    public void rejectWithMessageSendsTheSms() throws Exception {
        Watch.Link link = watch.connect("/callhandler");

        link.send(CHANNEL, new JSONObject().put(SACallHandlerModel.MSG_ID, SACallHandlerModel.SEND_REJECT_MESSAGE_RQST)
                .put(SACallHandlerModel.RejectMessageTAG.REJECT_MESSAGE_NUMBER, "5551234")
                .put(SACallHandlerModel.RejectMessageTAG.REJECT_MESSAGE, "Can't talk now, call you later")
                .toString().getBytes(StandardCharsets.UTF_8));

        ShadowSmsManager.TextSmsParams sms = Shadows.shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertNotNull(sms);
        assertEquals("5551234", sms.getDestinationAddress());
        assertEquals("Can't talk now, call you later", sms.getText());
    }

    @Test
    public void silenceRingerFromTheWatchSilencesOnlyARingingPhone() throws Exception {
        Watch.Link link = watch.connect("/callhandler");
        AudioManager audio = app.getSystemService(AudioManager.class);
        ShadowTelephonyManager telephony = Shadows.shadowOf(app.getSystemService(TelephonyManager.class));
        byte[] silence = new JSONObject().put(SACallHandlerModel.MSG_ID, SACallHandlerModel.GENERAL_COMMAND_ID)
                .put(SACallHandlerModel.GeneralCommandTAG.GENERAL_COMMAND, "SILENCE_RINGER")
                .toString().getBytes(StandardCharsets.UTF_8);

        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
        link.send(CHANNEL, silence);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());

        telephony.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        link.send(CHANNEL, silence);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void ringerSilencedFromTheWatchComesBackWhenTheCallEnds() throws Exception {
        Watch.Link link = watch.connect("/callhandler");
        AudioManager audio = app.getSystemService(AudioManager.class);
        ShadowTelephonyManager telephony = Shadows.shadowOf(app.getSystemService(TelephonyManager.class));

        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
        link.send(CHANNEL, new JSONObject().put(SACallHandlerModel.MSG_ID, SACallHandlerModel.GENERAL_COMMAND_ID)
                .put(SACallHandlerModel.GeneralCommandTAG.GENERAL_COMMAND, "SILENCE_RINGER")
                .toString().getBytes(StandardCharsets.UTF_8));
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());

        telephony.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }
}
