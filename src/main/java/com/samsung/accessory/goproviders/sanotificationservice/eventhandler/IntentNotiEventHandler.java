/*
 * Accepts notification intents from other apps and forwards them into the notification pipeline.
 * onReceivedEvent takes the Intent from msg.obj and routes it by action. An alert is copied field
 * by field from its extras into a NotificationUnit and queued on ForwardScheduler with code 11. A
 * check request queues code 14 with only the package and ID. A clear request goes straight to the
 * notification listener held in NotificationData.
 */
package com.samsung.accessory.goproviders.sanotificationservice.eventhandler;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.samsung.accessory.goproviders.sanotificationservice.data.NotificationData;
import com.samsung.accessory.goproviders.sanotificationservice.others.NotificationUnit;
import com.samsung.accessory.goproviders.sanotificationservice.sap.ForwardScheduler;
import com.samsung.accessory.goproviders.sanotificationservice.util.CommonUtil;
import com.samsung.accessory.goproviders.sanotificationservice.util.NSLog;

public class IntentNotiEventHandler implements EventCallback{

    private static final String TAG = IntentNotiEventHandler.class.getSimpleName();
    /**
     * Captured once at construction. The clear path asks it for the listener on each call, so a
     * listener set later is still seen.
     */
    private NotificationData mNotiData = NotificationData.getInstance();

    public IntentNotiEventHandler() {
    }
    @Override
    public void onReceivedEvent(Message msg) {

        // Unknown actions are logged as errors and dropped.
        Intent i = (Intent) msg.obj;
        String action = i.getAction();
        NSLog.i(TAG, "onReceivedEvent "+action);
        if("com.samsung.accessory.intent.action.ALERT_NOTIFICATION_ITEM".equals(action)) {
            process3rdPartyIntentNotiAlert(i);
        } else if("com.samsung.accessory.intent.action.CHECK_NOTIFICATION_ITEM".equals(action)) {
            process3rdPartyIntentNotiSync(i);
        } else if("com.samsung.accessory.goproviders.sanotificationservice.ACTION_CLEAR_NOTIFICATION_FROM_GEAR".equals(action)){
            process3rdPartyClearNoti(i);
        } else {
            NSLog.e(TAG, "Intent api is not defined: "+ action);
        }
    }


    private void process3rdPartyClearNoti(Intent intent){

        NSLog.i(TAG,"[Intent] process3rdPartyClearNoti");

        // getExtras() is called without a null check, so an intent without extras throws out of
        // this method. Missing keys fall back to an empty package, an empty tag and ID -1.
        String packageName = intent.getExtras().getString("packageName", "");
        String tag = intent.getExtras().getString("tag", "");
        int id = intent.getIntExtra("notificationId", -1);

        NSLog.i(TAG, "ACTION_CLEAR_NOTIFICATION_FROM_PANEL / packageName : " + packageName + ", tag : " +tag+", notificationId : "+ id );
        // An empty tag is replaced by the same marker the alert path stores as its tag.
        if( tag.equals("")){
            tag = "#%_VALUE_NULL_%#";
        }

        NotificationListenerWrapper mNoti = mNotiData.getNotificationListener();

        // All three conditions must hold: a listener exists, the package is non-empty and the ID
        // is not -1. If any one fails, control lands in the else branch and nothing is cleared.
        if(mNoti != null && !packageName.equals("") && id != -1){
            mNoti.clearNotificationFromPanel(id, packageName, tag);
        } else {
            NSLog.i(TAG,"process3rdPartyIntentNotiSync - NLS is null");
        }

    }

    private void process3rdPartyIntentNotiAlert(Intent i) {
        NSLog.i(TAG,"[Intent] process3rdPartyIntentNotiAlert");

        // The outer try catches any exception, for example from null extras. It logs the error and
        // drops the notification, so nothing is queued.
        try {
            NotificationUnit notificationUnit = new NotificationUnit();

            // The version defaults to 2 when absent, and it decides below how
            // NOTIFICATION_APP_ICON is read.
            int source = i.getExtras().getInt("NOTIFICATION_VERSION", 2);
            Bundle extras = i.getExtras();

            notificationUnit.setPackageName(extras.getString("NOTIFICATION_PACKAGE_NAME", ""));

            // A missing time falls back to the moment this intent is handled.
            notificationUnit.setTime(extras.getLong("NOTIFICATION_TIME", System.currentTimeMillis()));

            notificationUnit.setLine1(extras.getString("NOTIFICATION_MAIN_TEXT", ""));
            notificationUnit.setLine2(extras.getString("NOTIFICATION_TEXT_MESSAGE", ""));

            // Alerts always use the fixed marker tag, the same value that tagless clear requests
            // are rewritten to.
            notificationUnit.setTag("#%_VALUE_NULL_%#");

            notificationUnit.setSource(source);
            NSLog.i(TAG, "ALERT Noti. Source Type = "+source);
            // Thumbnail errors are caught separately. A bad icon only leaves the thumbnail unset,
            // and the rest of the unit is still built and queued.
            try {

                // Version 2 sends the icon as a string, which CommonUtil.stringToByte converts;
                // version 3 sends raw bytes. Any other version, for example 1 or 4, leaves the
                // thumbnail unset.
                if (source == 2) {
                    String thumbNail = "";
                    thumbNail = extras.getString("NOTIFICATION_APP_ICON", thumbNail);
                    notificationUnit.setThumbnail(CommonUtil.stringToByte(thumbNail));
                } else if (source == 3) {
                    notificationUnit.setThumbnail(extras.getByteArray("NOTIFICATION_APP_ICON"));
                }


                if (notificationUnit.getThumbnail() != null) {
                    NSLog.w(TAG, "thumbnail size in bytes = "
                            + notificationUnit.getThumbnail().length);
                } else {
                    NSLog.i(TAG, "thumbnail is null");
                }


            } catch (Exception e) {
                NSLog.i(TAG, "Thumbnail set failed. " + e.getMessage());
                e.printStackTrace();
            }

            // Both IDs default to -1 when absent.
            notificationUnit.setAppliedItemDBID(extras.getInt("NOTIFICATION_ITEM_IDENTIFIER", -1));
            notificationUnit.setNotificationID(extras.getInt("NOTIFICATION_ID", -1));

            notificationUnit.setCustomField1(extras.getString("NOTIFICATION_CUSTOM_FIELD1", ""));

            notificationUnit.setCustomField2(extras.getString("NOTIFICATION_CUSTOM_FIELD2", ""));

            notificationUnit.setLaunchApplication(extras.getString("NOTIFICATION_LAUNCH_INTENT", ""));
            notificationUnit.setLaunchAccApplication(extras.getString("NOTIFICATION_LAUNCH_TOACC_INTENT", ""));
            notificationUnit.setContactName(extras.getString("NOTIFICATION_CONTACT_NAME", ""));

            // Every alert is marked as a pop-up.
            notificationUnit.setIsPopUp(true);

            // The window ID is derived from the package and notification ID set above, so those
            // setters must run first.
            notificationUnit.setWindowID(CommonUtil.generateWindowId(notificationUnit.getPackage(), notificationUnit.getNotificationID(), null));
            // A failed JSON conversion is only logged, and the unit is still queued without its
            // JSON string.
            try{
                notificationUnit.setJsonString(CommonUtil.ConvertBundleToJson(extras));
            } catch (Exception e) {
                NSLog.i(TAG,"Failed to put the bundle extra");
            }

            ForwardScheduler.getInstance().pushScheduler(11, null, notificationUnit, null, -1, -1, null);
        } catch (Exception e) {
            NSLog.i(TAG, "External notification push failed. " + e.getMessage());
            e.printStackTrace();
        }

    }

    private void process3rdPartyIntentNotiSync(Intent i) {
        NSLog.i(TAG, "[Intent] process3rdPartyIntentNotiSync");

        try {
            int id = i.getIntExtra("NOTIFICATION_ID", -1);
            // Extras are not validated: a missing package stays null and a missing ID becomes -1,
            // and both are queued as they are.
            String packageName = i.getStringExtra("NOTIFICATION_PACKAGE_NAME");
            NotificationUnit notificationUnit = new NotificationUnit();
            notificationUnit.setPackageName(packageName);
            notificationUnit.setNotificationID(id);
            ForwardScheduler.getInstance().pushScheduler(14, null, notificationUnit, null, -1, -1, null);

        } catch (Exception e) {
            NSLog.i(TAG, e.getMessage());
        }
    }
}
