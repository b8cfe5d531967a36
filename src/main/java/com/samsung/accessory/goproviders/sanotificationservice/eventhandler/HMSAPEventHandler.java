/*
 * Turns host-side intents about per-app blocking, wear state, device reset and app-name changes
 * into work for the notification pipeline. onReceivedEvent reads the Intent carried in msg.obj and
 * picks a handler by exact action string. Most handlers build a NotificationUnit, or push a bare
 * request code, onto the ForwardScheduler singleton. The wear and reset paths also update
 * NotificationData state. The Handler given at construction is used only to post message 1001
 * after a reset.
 */
package com.samsung.accessory.goproviders.sanotificationservice.eventhandler;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.samsung.accessory.goproviders.sanotificationservice.data.DBProvider;
import com.samsung.accessory.goproviders.sanotificationservice.data.NotificationData;
import com.samsung.accessory.goproviders.sanotificationservice.others.NotificationUnit;
import com.samsung.accessory.goproviders.sanotificationservice.sap.ForwardScheduler;
import com.samsung.accessory.goproviders.sanotificationservice.util.HMinterface;
import com.samsung.accessory.goproviders.sanotificationservice.util.NSLog;
import com.samsung.accessory.goproviders.sanotificationservice.util.NotiUtil;
import com.samsung.android.hostmanager.constant.GlobalConst;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;

public class HMSAPEventHandler implements EventCallback{
    private static final String TAG = "HMSAPEventHandler";
    /**
     * Receives the reset-complete message. It may be null, in which case the reset path skips
     * posting it.
     */
    private Handler mHandler;

    public HMSAPEventHandler(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void onReceivedEvent(Message msg) {
        // msg.obj must be an Intent. A null obj makes the first getAction call throw, and an
        // action matching none of the six strings is only logged.
        Intent i = (Intent) msg.obj;

        if("android.intent.action.GEAR_APP_BLOCKED_FROM_GM".equals(i.getAction())) {
            processGearAppBlockFromGM(i);
        } else if ("android.intent.action.GEAR_APP_UNBLOCKED_FROM_GM".equals(i.getAction())) {
            processGearAppUnblockFromGM(i);
        } else if ("android.intent.action.GEAR_APP_BLOCKED_FROM_GEAR".equals(i.getAction())) {
            processGearAppBlockFromGear(i);
        } else if (GlobalConst.ACTION_GEAR_WEAR_ONOFF_SETTING_UPDATE.equals(i.getAction())) {
            processGearWearingStateUpdate(i);
        } else if ("com.sec.android.app.MGR_B_SETUPWIZARD_FINISHED_MESSAGAE_REQ".equals(i.getAction())) {
            processGearDeviceReset(i);
        } else if ("android.intent.hostmanager.action.NOTIFICATION_APP_NAME_UPDATE".equals(i.getAction())) {
            processNotificationAppNameUpdate(i);
        }
        else
            NSLog.i(TAG, "must not enter here. Itent is not defined");
    }

    private void processGearAppBlockFromGM(Intent i)
    {
        String packageName = i.getStringExtra("package_name");
        NSLog.i(TAG,"[Intent] processGearAppBlockFromGM " + i.getStringExtra("application_name") + " : " + packageName);
        NotificationUnit nu = new NotificationUnit();
        nu.setPackageName(packageName);
        // The JSON payload is built from the block-request message type and the package name. A
        // missing package_name extra passes null into both setPackageName and toJSON.
        nu.setJsonString(com.samsung.android.hostmanager.jsonmodel.JSONUtil.toJSON(com.samsung.android.hostmanager.jsonmodel.JSONUtil.HMMessage.MGR_NOTIFICATION_GEAR_APP_BLOCK_REQ, packageName).toString());
        // Code 20 selects the block-request work. Only the code and the unit are supplied; the
        // remaining arguments are -1 or null.
        ForwardScheduler.getInstance().pushScheduler(20, null, nu, null, -1, -1, null);
    }

    private void processGearAppUnblockFromGM(Intent i)
    {
        String packageName = i.getStringExtra("package_name");
        NSLog.i(TAG,"[Intent] processGearAppUnblockFromGM - " + i.getStringExtra("application_name") + " : " + packageName);
        NotificationUnit nu = new NotificationUnit();
        nu.setPackageName(packageName);
        nu.setJsonString(com.samsung.android.hostmanager.jsonmodel.JSONUtil.toJSON(com.samsung.android.hostmanager.jsonmodel.JSONUtil.HMMessage.MGR_NOTIFICATION_GEAR_APP_UNBLOCK_REQ, packageName).toString());
        // Same shape as the block request, but with the unblock message type and scheduler code
        // 22.
        ForwardScheduler.getInstance().pushScheduler(22, null, nu, null, -1, -1, null);
    }

    private void processGearAppBlockFromGear(Intent i)
    {
        String packageName = i.getStringExtra("package_name");
        NSLog.i(TAG,"[Intent] processGearAppBlockFromGear - "+packageName);
        NotificationUnit nu = new NotificationUnit();
        nu.setPackageName(packageName);
        // Builds a block response rather than a request, with an extra integer argument of 1 after
        // the package name, and queues it under code 21.
        nu.setJsonString(com.samsung.android.hostmanager.jsonmodel.JSONUtil.toJSON(com.samsung.android.hostmanager.jsonmodel.JSONUtil.HMMessage.MGR_NOTIFICATION_GEAR_APP_BLOCK_RES, packageName, 1).toString());
        ForwardScheduler.getInstance().pushScheduler(21, null, nu, null, -1, -1, null);
    }

    private void processGearWearingStateUpdate(Intent i)
    {
        boolean isWorn;
        NSLog.i(TAG,"[Intent] processGearWearingStateUpdate");

        // A missing value extra defaults to 0, which counts as worn. States 0 and 1 both mean
        // worn; any other value, for example 2, clears the on-hand flag.
        int state = i.getIntExtra("value", 0);
        isWorn = (state == 0) || (state == 1);

        NSLog.i(TAG,"Gear wear state: " + isWorn);


        if(isWorn)
        {
            // The on-hand flag is set before the requests are queued. Codes 19 and then 3 are
            // pushed in that order, and neither carries a unit.
            NotificationData.getInstance().setGearOnHand(true);
            ForwardScheduler.getInstance().pushScheduler(19, null, null, null, -1, -1, null);
            ForwardScheduler.getInstance().pushScheduler(3, null, null, null, -1, -1, null);
        } else {
            NotificationData.getInstance().setGearOnHand(false);
        }

        // Runs on both branches, so every wear-state change, on or off, reaches NotiUtil.
        NotiUtil.requestDisableNotiEffect(NotiUtil.FROM_WEAR_STATE_CHANGE);
    }

    private void processGearDeviceReset(Intent i) {
        NSLog.i(TAG,"[Intent] processGearDeviceReset");


        // Stored app data and the light DB are cleared only when a DB provider exists and the
        // connected device ID is non-empty. Otherwise nothing is deleted.
        DBProvider db = NotificationData.getInstance().getDBProvider();
        if (db != null) {
            String deviceID = HMinterface.getInstance().getConnectedDeviceID();
            if (deviceID != null && deviceID.length() > 0) {
                db.deleteAppDatabyDeviceID(deviceID);
                db.clearDataFromLightDB();
                NSLog.i(TAG, "data cleared for device = " + deviceID);
            }
        }
        // Logged whether or not the clear above actually ran.
        NSLog.i(TAG, "ACTION_DEVICE_RESET received, DB cleared ");
        if (mHandler != null) {
            // Message 1001 is posted after any clearing, and also when clearing was skipped.
            mHandler.sendEmptyMessage(1001);
        }
    }
    private void processNotificationAppNameUpdate(Intent i)
    {
        NSLog.i(TAG,"[Intent] processNotificationAppNameUpdate");

        // Code 29 is queued without a unit, and the intent's extras are never read.
        ForwardScheduler.getInstance().pushScheduler(29, null, null, null, -1, -1, null);

    }

}
