package com.samsung.accessory.saproviders.saemail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.PowerManager;

import com.samsung.android.hostmanager.PairedWatch;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.service.HostManager;
import com.samsung.android.sdk.accessory.Watch;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowBuild;

/**
 * A new mail reaches the watch paired with the host manager, which the email agent asks which watches get
 * mail. The same setting as SAEmailJobsTest (its own sandbox, the manufacturer set before the email classes load).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(instrumentedPackages = "com.samsung.accessory.saproviders.saemail")
public class SAEmailNotificationTest {

    @Test
    public void newMailInTheMailAppReachesTheWatch() throws Exception {
        ShadowBuild.setManufacturer("samsung");
        System.setProperty("javax.xml.parsers.DocumentBuilderFactory", SAEmailJobsTest.ANDROID_DOM);
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(SAEmailJobsTest.MailProvider.class, "com.samsung.android.email.provider");
        SAEmailJobsTest.insert(app, "account", "_id", 1, "displayName", "Home", "emailAddress", "me@home.example",
                "hostAuthKeyRecv", 10);
        SAEmailJobsTest.insert(app, "hostauth", "_id", 10, "protocol", "imap", "accountKey", 1);
        SAEmailJobsTest.insert(app, "message", "_id", 7, "subject", "Lunch", "fromList", "ann@example.com",
                "toList", "me@home.example", "timeStamp", 1000);
        SAEmailJobsTest.insert(app, "message", "_id", 8, "subject", "Report", "fromList", "bob@example.com",
                "toList", "me@home.example", "timeStamp", 2000);
        SAEmailJobsTest.insert(app, "message", "_id", 9, "subject", "Tea", "fromList", "ann@example.com",
                "toList", "me@home.example", "timeStamp", 3000);
        SAEmailJobsTest.insert(app, "body", "messageKey", 7, "textContent", "Lunch at noon?");
        HostManager hostManager = Robolectric.buildService(HostManager.class).create().get();
        for (String action : new String[]{"com.samsung.android.hostmanager.service.IUHostManager",
                "com.samsung.android.hostmanager.service.ICHostManager"}) {
            Intent bind = new Intent(action).setPackage(app.getPackageName());
            Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                    new ComponentName(app, HostManager.class), hostManager.onBind(bind));
        }
        // The phone has the mail app, so the host manager lists "email" among the watch's notifications.
        PackageInfo mailApp = new PackageInfo();
        mailApp.packageName = "com.samsung.android.email.provider";
        mailApp.applicationInfo = new ApplicationInfo();
        mailApp.applicationInfo.packageName = mailApp.packageName;
        Shadows.shadowOf(app.getPackageManager()).installPackage(mailApp);
        PairedWatch paired = new PairedWatch(app);
        try {
            assertTrue(PairedWatch.waitFor(() -> {
                try {
                    return ManagerUtils.getNotificationManager(PairedWatch.ADDRESS).isListCreated();
                } catch (Exception e) {
                    return false;
                }
            }));
            Watch.Link link = Watch.find(PairedWatch.ADDRESS).connect("/email");
            // The phone lies unused, so the mail goes to the watch whatever its setting for a phone in use.
            Shadows.shadowOf(app.getSystemService(PowerManager.class)).setIsScreenOn(false);

            // Mail of an account that is not ticked for the watch (here one the settings don't hold) is not sent.
            alert(app, 0x40000002, 8);
            alert(app, 0x40000001, 7);

            JSONObject alert = SAEmailJobsTest.read(link);
            assertEquals("email-received-ind", alert.getString("msgId"));
            JSONObject mail = alert.getJSONArray("list").getJSONObject(0);
            assertEquals(7, mail.getInt("itemId"));
            assertEquals("Lunch", mail.getString("mainText"));
            assertEquals("Lunch at noon?<tag:thisisover-1>", mail.getString("textMessage"));

            // A mail the watch was already sent is not sent again.
            alert(app, 0x40000001, 7);
            alert(app, 0x40000001, 9);
            assertEquals(9, SAEmailJobsTest.read(link).getJSONArray("list").getJSONObject(0).getInt("itemId"));
        } finally {
            System.clearProperty("javax.xml.parsers.DocumentBuilderFactory");
            paired.detach();
        }
    }

    /** The mail app's notification of new mail in the account with that notification id. */
    private static void alert(Application app, int notificationId, int mail) {
        app.sendBroadcast(new Intent("com.samsung.accessory.intent.action.ALERT_NOTIFICATION_ITEM")
                .putExtra("NOTIFICATION_PACKAGE_NAME", "com.samsung.android.email.provider")
                .putExtra("NOTIFICATION_ID", notificationId).putExtra("NOTIFICATION_ITEM_ID", new int[]{mail}),
                SAEmailJobsTest.MAIL_APP_PERMISSION);
    }
}
