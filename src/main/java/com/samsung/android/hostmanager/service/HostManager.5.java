package com.samsung.android.hostmanager.service;
import android.app.Service;
import android.content.Intent;
import android.util.Log;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.IMESetup;
import com.samsung.android.hostmanager.aidl.TTSSetup;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.bugreport.BugReportManager;
import com.samsung.android.hostmanager.jsoncontroller.AppsDataJSONReceiver;
import com.samsung.android.hostmanager.jsoncontroller.ClockSettingsJSONReceiver;
import com.samsung.android.hostmanager.jsoncontroller.HomeScreenJSONReceiver;
import com.samsung.android.hostmanager.jsoncontroller.PushJSONReceiver;
import com.samsung.android.hostmanager.jsoncontroller.SettingsJSONReceiver;
import com.samsung.android.hostmanager.jsoncontroller.WatchFaceJSONReceiver;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.pm.autoupdate.AutoUpdateControllerFactory;
import com.samsung.android.hostmanager.service.wifiapcollector.WifiAPCollectorFactory;
import com.samsung.android.hostmanager.setup.SetupManager;
import com.samsung.android.hostmanager.utils.CommonUtils;
import java.util.ArrayList;
import org.json.JSONObject;

public class HostManager extends Service {
    private static final String TAG;
    public void startSetTTSSetup(String deviceID, ArrayList<TTSSetup> mTTSList) {
        SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceID);
        Log.d(TAG, "startSetTTSSetup() setupmgr = " + setupmgr + ", deviceID = " + deviceID);
        try {
            /* Update the Java Object */
            setupmgr.setChangedTTSSetup(mTTSList);
            boolean isTTSFileGenerated = setupmgr.saveTTSXML();
            Log.d(TAG, "startSetTTSSetup() ttslist.xml is generated : " + isTTSFileGenerated);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void startSetIMESetup(String deviceID, ArrayList<IMESetup> mIMEList) {
        SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceID);
        Log.d(TAG,"startSetTTSSetup() setupmgr = " + setupmgr + ", deviceID = " + deviceID);
        try {
            /* Update the Java Object */
            setupmgr.setChangedIMESetup(mIMEList);
            boolean isIMEFileGenerated = setupmgr.saveIMEXML();
            Log.d(TAG,"startSetIMESetup() imelist.xml is generated : " + isIMEFileGenerated);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void requestChangeSettings(String deviceID, String item, String value) {
        Log.d(TAG, "requestChangeSettings()");
        if ("powerkeydoublepressing".equalsIgnoreCase(item)) {
            SettingsJSONReceiver.getInstance().sendPowerKeyDoublePressing(deviceID, value);
        } else if ("smartrelay".equalsIgnoreCase(item)) {
            SettingsJSONReceiver.getInstance().updateSmartRelay(deviceID, value);
        } else if ("wakeupbygesture".equalsIgnoreCase(item)) {
            SettingsJSONReceiver.getInstance().updateWakeupByGesture(deviceID, value);
        }
    }

    public void onSystemBackupRequest(String deviceID, int type) {
        IBackupRestoreManager bnrManager = getBnRManager(deviceID);
        bnrManager.onSystemBackupRequest(type);
    }

    public void sendJSONDataFromApp(String deviceID, int messageID, String data) {
        JSONObject msg = null;
        com.samsung.android.hostmanager.log.Log.d(TAG, "(HM)HostManager.java::sendJSONDataFromApp() deviceID = " + deviceID + " messageID = " + messageID + " data = " + data);

        if (deviceID == null) {
            Log.d(TAG, "(HM)HostManager.java::sendJSONDataFromApp() DeviceId is null!!!!!");
            return;
        }

        switch (messageID) {
            case 4033:
                // The app's data is forwarded to the wearable unchanged
                JSONSender.getInstance().sendNotSecureMessage(data);
                break;
            case 5015:
                msg = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_EULA_SCREEN_LAUNCHED_REQ, deviceID);
                JSONSender.getInstance().sendNotSecureMessage(msg.toString());
                Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_REQUEST_EULA_SCREEN_LAUNCHED_FROM_APPSIDE");
                break;
            case 5002:
                Log.d(TAG,"sendJSONDataFromApp()"+"::JSON_MESSAGE_REQ_DATESTR_CLOCK_FROM_APPSIDE");

            HomeScreenJSONReceiver.getInstance().sendClockDateStringReq(deviceID, data);
            break;


            case 5001:
                Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_SET_IDLE_CLOCK_FROM_APPSIDE");
            ClockSettingsJSONReceiver.getInstance().sendClockChangeOrder(data, deviceID);
            break;

            case 5055:
                Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_WATCHFACE_UPDATE_REORDER_FROM_APPSIDE");
            ClockSettingsJSONReceiver.getInstance().sendClockOrderXml(deviceID);
            break;

            case 5010:
                Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_SET_SETTING_SAFETY_ASSISTANCE_FROM_APPSIDE");
                SettingsJSONReceiver.getInstance().jsonSendSafetyOnOff(data, deviceID, false);
                break;
            case 5011:
                    Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_SET_SETTING_SAFETY_ASSISTANCE_FROM_APPSIDE_UNCONDITIONALLY");
            SettingsJSONReceiver.getInstance().jsonSendSafetyOnOff(data, deviceID, true);
            break;


            case 5006:
                Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_SET_SETTING_POWERKEYDOUBLE_FROM_APPSIDE");
            SettingsJSONReceiver.getInstance().sendPowerKeyDoublePressing(deviceID, data);
            break;

            case 5005:
                Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_SET_SETTING_GESTURE_FROM_APPSIDE");
            SettingsJSONReceiver.getInstance().updateWakeupByGesture(deviceID, data);
            break;

            case 5004:
                Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_SET_SETTING_SMART_RELAY_FROM_APPSIDE");
            SettingsJSONReceiver.getInstance().updateSmartRelay(deviceID, data);
            break;

            case 5019:
            SettingsJSONReceiver.getInstance().sendJsonSettingPalmMotionReqMessage(data, deviceID);
                Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_CHANGE_SETTING_PALM_MOTION_SWIPE_CAPTURE_FROM_APPSIDE");
            break;

            case 5023:
            SettingsJSONReceiver.getInstance().sendJsonSettingPalmMotionReqMessage(data, deviceID);
                Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_CHANGE_SETTING_PALM_MOTION_PAUSE_FROM_APPSIDE");
            break;

            case 7011:
                Log.d(TAG,"sendJSONDataFromApp()::JSON_MESSAGE_SHOW_ON_GEAR_REQ");
            msg = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_SHOW_ON_GEAR_REQ, deviceID, data);
            JSONSender.getInstance().sendNotSecureMessage(msg.toString());
            break;

            case 5007:
                Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_REQUEST_FIND_MY_WEARABLE_DEVICE_FROM_APPSIDE");
            JSONObject fmw_msg;
            fmw_msg = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_FIND_MY_WATCH_START_ALERT_REQ,
                    "180",
                    (data.contains("callState : true")) ? "true" : "false",
                    deviceID);
            JSONSender.getInstance().sendNotSecureMessage(fmw_msg.toString());
            break;
            case 5008:
                Intent intent = new Intent();
            intent.setAction("com.samsung.android.app.watchmanager.widget.fromfindmywatchmenu.STOP");
            BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);
            Log.d(TAG,"Send FindMyWatchAlertStop intent!!! ");
            fmw_msg = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_FIND_MY_WATCH_STOP_ALERT_REQ, "0", deviceID);
            JSONSender.getInstance().sendNotSecureMessage(fmw_msg.toString());
            Log.d(TAG,"sendJSONDataFromApp()::JSON_MESSAGE_REQUEST_FIND_MY_WEARABLE_DEVICE_FROM_APPSIDE");
            break;

            case 5038:
                WatchFaceJSONReceiver.getInstance().sendRequestWatchFaceResource(deviceID);
            Log.d(TAG,"sendJSONDataFromApp()::JSON_MESSAGE_SEND_REQUEST_WATCHFACE_RESOURCE_FROM_APPSIDE");
            break;

            case 5043:
                Log.d(TAG,"sendJSONDataFromApp()::JSON_MESSAGE_SETTING_SMART_REPLY_FROM_APPSIDE");
            SettingsJSONReceiver.getInstance().sendJsonSettingSmartReply(deviceID, data);
            break;

            case 5013:
                Log.d(TAG,"sendJSONDataFromApp()::JSON_MESSAGE_REQUEST_SEND_HELP_MSG_VOICE_RECORDING_FROM_APPSIDE");
            break;

            case 5018:
                msg = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_LOCATION_REQ, deviceID, data);
                JSONSender.getInstance().sendNotSecureMessage(msg.toString());
                Log.d(TAG,"sendJSONDataFromApp()::JSON_MESSAGE_REQUEST_WEARABLE_LOCATION_FROM_APPSIDE");
            break;

            case 5028:
                Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_CHANGE_SETTING_MOBILE_NETWORK_FROM_APPSIDE");
            SettingsJSONReceiver.getInstance().sendJsonMobileNetworkReqMessage(data, deviceID);
            break;

            case 5029:
                com.samsung.android.hostmanager.log.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_REQUEST_HANDLE_RESET_GEAR_FROM_APPSIDE");
            msg = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_HANDLE_FACTORY_RESET_REQ, deviceID);
            JSONSender.getInstance().sendNotSecureMessage(msg.toString());
            break;



            case 5016:
                msg = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_RESET_DEVICE_REQ, deviceID);
                JSONSender.getInstance().sendNotSecureMessage(msg.toString());
                com.samsung.android.hostmanager.log.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_REQUEST_WEARABLE_RESET_FROM_APPSIDE");
                break;


            case 5039:
                Log.d(TAG,"sendJSONDataFromApp()::JSON_MESSAGE_SYNC_WIFI_AP_DATA_FROM_APPSIDE "+data);
                if (CommonUtils.isSupportWifiSync()) {
                    WifiAPCollectorFactory.getWiFiCollectorInstance(HMApplication.getAppContext()).wifiAPShareSettingEnabled(deviceID);
                }
            break;

            case 7001:
                Log.d(TAG, "sendJSONDataFromApp()::" + "JSON_MESSAGE_AUTO_SWITCH_CONNECTION");
                msg = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_AUTO_SWITCH_CONNECTION_REQ, deviceID, Boolean.valueOf(data));
                JSONSender.getInstance().sendNotSecureMessage(msg.toString());
                break;

            /* -------------- MY APPS START  -------------*/
            case 5042:
                Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_SET_MYAPSS_REORDER_FROM_APPSIDE");
            	AppsDataJSONReceiver.getInstance().myAppsReorderSaveAndSend(deviceID);
           break;

            /* -------------- MY APPS END  -------------*/

            case 5020:
            HomeScreenJSONReceiver.getInstance().sendFontSet(data, deviceID);
                Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_SET_FONT_FROM_APPSIDE");
            break;



            case 6013:
                Log.d(TAG,"sendJSONDataFromApp()::JSON_MESSAGE_SHOW_WHILE_WEARING_GEAR_REQ");
            msg = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_NOTIFICATION_SHOW_WHILE_WEARING_GEAR_REQ, deviceID, Boolean.valueOf(data));
            JSONSender.getInstance().sendNotSecureMessage(msg.toString());
            break;

            case 5044:
                Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_MGR_NS_PRIMARY_CONTACTLIST_REQ");
                SettingsJSONReceiver.getInstance().sendPrimaryContactsToGear(deviceID,false);
            break;
            case 5036:
                Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_EMAIL_LOGGING_SETTING");
            BugReportManager.sendReport(HMApplication.getAppContext());
            Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_EMAIL_LOGGING_SETTING ends");
            break;
            case 5045:
                Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_SETTING_AUTO_UPDATE");
                AutoUpdateControllerFactory.getInstance().notifyAutoUpdateSettingChanged();
                break;
            case 5046:
                Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_SETTING_AUTO_UPDATE_NOTIFICATION_SETTING");
                AutoUpdateControllerFactory.getInstance().notifyAutoUpdateNotificationSettingChanged();
                break;

           case 7004:
                SettingsJSONReceiver.getInstance().sendJsonUserAgreementRequestToGear(data,deviceID);
                break;
            
            case 5054:
                Log.d(TAG,"GS::sendJSONDataFromApp()"+"::JSON_MESSAGE_ACCOUNT_INFO_RES");
                String ACCOUNT_INFO_STATUS = null;
                int errorCode=0;
                try {
                	errorCode = Integer.parseInt(data);	
                }catch (NumberFormatException e) {
					e.printStackTrace();
					break;
				}                
                if(errorCode==0)
                       ACCOUNT_INFO_STATUS = "success";
                else
                       ACCOUNT_INFO_STATUS = "failure";
                msg = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_ACCOUNT_INFO_RES,ACCOUNT_INFO_STATUS,errorCode, deviceID);
                JSONSender.getInstance().sendNotSecureMessage(msg.toString());
                break;
             
            case 7005:
                SettingsJSONReceiver.getInstance().sendJsonUserAgreementFMDFMGRequestToGear(data,deviceID);
                break;

            case 7008:
                Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_PUSH_APPS_LIST_DISABLED_REQ");
                PushJSONReceiver.getInstance().sendPushAppsDisabledRequestJSON(deviceID, data);
                break;

            case 5049:
                Log.d(TAG,"sendJSONDataFromApp()::JSON_MESSAGE_SET_PSM_OFF");
                SettingsJSONReceiver.getInstance().handleUPSModeOffRequest(data,deviceID);
                break;
            case 5056:
                Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_WATCHFACE_REORDER_INFO_REQ_FROM_APPSIDE");
            ClockSettingsJSONReceiver.getInstance().reqClocksOrderInfo(deviceID);
             break;
             
            case 5057:
                Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_WATCHFACE_GET_CLOCKLIST_MISMATCH_REQ_FROM_WEARABLE");
                
                msg = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_CLOCKSLIST_REQ, deviceID);
                JSONSender.getInstance().sendNotSecureMessage(msg.toString());
                
                msg = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_CLOCKS_ORDER_REQ, deviceID);
                JSONSender.getInstance().sendSecureMessage(msg.toString());
                
                break;
                
            default:
                break;
        }
    }
}
