/*
 * Keeps per-profile notification policy flags in NotificationData up to date from policy-change
 * intents. On construction it broadcasts a request for current settings for each profile that
 * PersonaManagerFactory reports, so NotificationData must already hold a context. Later,
 * onReceivedEvent reads the policy and profile ID and stores a boolean per ID with putKnoxHash.
 * When the policy becomes true, it also queues scheduler code 28 with that ID.
 */
package com.samsung.accessory.goproviders.sanotificationservice.eventhandler;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.os.UserHandle;
import android.os.UserManager;

import com.samsung.accessory.goproviders.sanotificationservice.data.NotificationData;
import com.samsung.accessory.goproviders.sanotificationservice.sap.ForwardScheduler;
import com.samsung.accessory.goproviders.sanotificationservice.util.NSLog;
import com.samsung.android.app.watchmanager.plugin.libfactory.knox.PersonaManagerFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.userhandle.UserHandleFactory;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.constant.GlobalConst;

import java.util.List;

public class KnoxEventHandler implements EventCallback{

    private static final String TAG = "KnoxEventHandler";


    private NotificationData mNotiData = null;


    private final String STR_NOTIFICATIONS_STR = "Notifications";
    private final String STR_SANITIZE_POLICY = "knox-sanitize-data";
    private final String STR_PERSONAL_ID = "personaId";
    private final String STR_POLICY = "policy";
    private final String STR_POLICY_BUNDLE = "policyChangedBundle";
    private final String STR_POLICY_NAME = "policyName";
    private final String STR_POLICY_VALUE = "policyValue";
    private final String STR_SYNCER_LIST = "syncerList";

    public KnoxEventHandler() {

        mNotiData = NotificationData.getInstance();
        // Runs during construction, so the settings request goes out as soon as the handler is
        // created.
        sendNotiforKnoxContainer( mNotiData.getContext());
    }

    @Override
    public void onReceivedEvent(Message msg) {
        Intent i = (Intent) msg.obj;
        if("samsung.knox.intent.action.NOTIFICATION_POLICY_CHANGED".equals(i.getAction())) {
            processNotiPolicyChanged(i);
        }
        else
            NSLog.i(TAG, "must not enter here. Itent api is not defined");
    }

    private void processNotiPolicyChanged(Intent i)
    {
        NSLog.i(TAG, "[Intent] processNotiPolicyChanged");

        String policy = i.getStringExtra("policy");
        // An absent personaId, read as -1, ends handling before anything is stored.
        int uid = i.getIntExtra("personaId", -1);
        if( uid == -1)
            return;

        NSLog.i(TAG, "uid : " + uid + " policy : " + policy);

        // A null policy is logged above but stores nothing.
        if(null != policy)
            checkpolicyAndPushFwdScheduler(policy, uid);
    }

    private void checkpolicyAndPushFwdScheduler(String policy, int uid)
    {
        // Only the exact string true enables the flag. Any other value, such as TRUE or false,
        // stores false and queues nothing.
        if(policy.equals("true"))
        {
            mNotiData.putKnoxHash(uid, true);
            // The profile ID travels as the last scheduler argument, where the other handlers here
            // pass null.
            ForwardScheduler.getInstance().pushScheduler(28,null, null, null, -1, -1, uid);
        }
        else
        {
            mNotiData.putKnoxHash(uid, false);
        }
    }

    private void sendNotiforKnoxContainer(Context context){
        NSLog.i(TAG, "[Intent] sendNotiforKnoxContainer");

        // On API 21 and above, profiles are enumerated and one identical broadcast is sent per
        // matching profile, so two matching profiles give two broadcasts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            UserManager um = (UserManager)context.getSystemService(Context.USER_SERVICE);
            List<UserHandle> users = um.getUserProfiles();
            if (users != null) {
                for (UserHandle iUserHandle : users) {
                    int userId = UserHandleFactory.get().getIdentifier(iUserHandle);
                    if (PersonaManagerFactory.get().isKnoxUser(userId)) {
                        BroadcastHelper.sendBroadcast(context, new Intent(GlobalConst.ACTION_PLUGIN_CHANGE_NOTI));
                        NSLog.i(TAG, "request Knox setting values : " + userId);
                    }
                }
            }
        }
        else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            BroadcastHelper.sendBroadcast(context, new Intent(GlobalConst.ACTION_PLUGIN_CHANGE_NOTI));
            NSLog.i(TAG, "KK - request Knox setting values");
        }
    }



}
