package com.samsung.accessory.saproviders.saemail.backend;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import com.samsung.accessory.saproviders.saemail.SAEmailConfig;
import com.samsung.accessory.saproviders.saemail.SAEmailFTService;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailModel;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailNotificationJsonDataModel;
import com.samsung.accessory.saproviders.saemail.datastructures.SAEmailSyncDataStructure;
import com.samsung.accessory.saproviders.saemail.observer.SAEmailEASPolicyCheckObserver;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Queue;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * class for provider of SAEmail
 */

public class SAEmailProviderImpl extends SAAgentV2 {
    private static String TAG = SAEmailProviderImpl.class.getSimpleName();

    /**
     * The map, current connection, peer id, ack flag and context are static and shared by all
     * instances of this agent.
     */
    private static HashMap<Integer, SANotiProviderConnection> mConnectionsMap = null;
    private static SANotiProviderConnection myConnection;
    public SAEmailFTService mSAEmailFTService;
    private SAEmailEASPolicyCheckObserver mEASPolicyCheckObserver;
    private SAPeerAgent mPeerAgent;

    private Handler mMessageHandler;
    private static String mConnectedPeerId = "0";
    private static boolean isAckSupport = false;

    /**
     * A value of -1 means no connection loss has been recorded.
     */
    private long mLostTime = -1;
    private String mLostDescription = null;

    private Queue<Integer> mCommandQueue;

    private static Context sContext;

    /**
     * Reports whether a connection is registered under the current peer id. It is false before the
     * first non-Wi-Fi connection creates the map.
     */
    public boolean isConnected()
    {
        SAEmailNotiLogs.LogI(TAG, "isConnected");
        if(mConnectionsMap == null)
            return false;
        if (mConnectionsMap != null) {
            // mConnectedPeerId starts as "0". After a connection it holds the connection id; after
            // any IncomingMessage() it holds that message's peerID. The result is true only when
            // that value, parsed as an integer, is a key in the map.
            if(mConnectionsMap.get(Integer.parseInt(mConnectedPeerId)) == null)
                return false;
            SAEmailNotiLogs.LogI(TAG, "isConnected :: Connection is already established");
            return true;
        }
        SAEmailNotiLogs.LogI(TAG, "isConnected :: Connection is already established");
        return true;
    }

    private void findPeers(int operation) {
        SAEmailNotiLogs.LogI(TAG, "findPeers()");
        // Operation 1 starts discovery without being queued. Any other operation is queued first,
        // then discovery starts.
        if (operation != 1) {
            mCommandQueue.offer(operation);
        }

        findPeerAgents();
    }

    @Override
    protected void onFindPeerAgentsResponse(SAPeerAgent[] peerAgents, int result) {
        // Only result 0 updates the transport type or mPeerAgent. A service connection is
        // requested for every returned peer whatever the result.
        if ((peerAgents != null)) {
            for (SAPeerAgent peerAgent : peerAgents) {
                SAEmailNotiLogs.LogI(TAG, "onPeerAgentAvailable: " +
                        "Use this info when you want provider to initiate peer id = " + peerAgent.getPeerId());
                SAEmailNotiLogs.LogD(TAG, "onFindPeerAgentResponse : result = "
                        +result);
                if(result == 0) {
                    SAEmailNotiLogs.LogD(TAG, "onFindPeerAgentResponse : PEER_AGENT_FOUND"
                            +"\n appName = "
                            +peerAgent.getAppName()
                            +" deviceName = "
                            +peerAgent.getAccessory().getName()
                            +" productId = "
                            +peerAgent.getAccessory().getProductId()
                            +" profileVersion = "
                            +peerAgent.getProfileVersion()
                            +" vendorId = "
                            +peerAgent.getAccessory().getVendorId());
                    if(peerAgent.getAccessory().getTransportType()== 16)
                    {
                        Log.d(TAG,"SCS connected");
                        SAEmailConfig.setTransportType(1);
                        mPeerAgent = peerAgent;
                    }
                    else if(peerAgent.getAccessory().getTransportType() == 2)
                    {
                        Log.d(TAG,"BT connected");
                        SAEmailConfig.setTransportType(0);
                        mPeerAgent = peerAgent;
                    }
                    else if(peerAgent.getAccessory().getTransportType() ==1)
                    {
                        Log.d(TAG,"WIFI connected");
                        mSAEmailFTService.sendFilesToPeer(peerAgent);
                    }
                }
                SAEmailNotiLogs.LogE(TAG,"requestServiceConnection : "+peerAgent.getPeerId());
                requestServiceConnection(peerAgent);
            }
        } else {
            SAEmailNotiLogs.LogE(TAG,"onFindPeerAgentResponse : No matching peers found for Message provider consumer");
        }
    }

    @Override
    protected void onError(SAPeerAgent peerAgent, String errorMessage, int errorCode) {
        SAEmailNotiLogs.LogE(TAG,"ERROR: " + errorCode + ": " + errorMessage);
    }

    @Override
    protected void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket thisConnection, int result) {
        SAEmailNotiLogs.LogD(TAG,"onServiceConnectionResponse");
        if (result == 0) {
            if (thisConnection != null) {
                myConnection = (SANotiProviderConnection) thisConnection;
                // The peerAgent argument is replaced by the peer the socket reports, so the
                // transport checks below use the connected peer.
                peerAgent = myConnection.getConnectedPeerAgent();
                // Connections on transport type 1 (logged as Wi-Fi) are never put in
                // mConnectionsMap and never change mConnectedPeerId. They are only handed to
                // mSAEmailFTService for file sending below.
                if(peerAgent.getAccessory().getTransportType() != 1)
                {
                    if (mConnectionsMap == null) {
                        mConnectionsMap = new HashMap<Integer, SANotiProviderConnection>();
                    }
                    // The connection id is only the low 8 bits of the current time in
                    // milliseconds, so it always falls in 0..255. For example, a clock reading
                    // ending in ...1234 gives 1234 & 255 = 210. The id is used as the key of
                    // mConnectionsMap.
                    myConnection.mConnectionId = (int)(System.currentTimeMillis() & 255);
                    mConnectionsMap.put(myConnection.mConnectionId, myConnection);

                    // The id is kept as a decimal string because isConnected() parses
                    // mConnectedPeerId back into the Integer map key. IncomingMessage() also
                    // overwrites this field with the sender's peer id.
                    mConnectedPeerId = String.valueOf(myConnection.mConnectionId);

                    SAEmailNotiLogs.LogD(TAG,"onServiceConnection connectionID = " + myConnection.mConnectionId + " _ mConnectedPeerId : " + mConnectedPeerId);
                    SAEmailNotiLogs.LogD(TAG, "Connection established with RemotePeer");
                }
                // Transport 16 (logged as SCS) sets the config transport to 1, and transport 2
                // (logged as BT) sets it to 0. Only these two update mPeerAgent. The init handling
                // later depends on transport 0.
                if(peerAgent.getAccessory().getTransportType()== 16)
                {
                    SAEmailNotiLogs.LogD(TAG,"SCS connected");
                    SAEmailConfig.setTransportType(1);
                    mPeerAgent = peerAgent;
                }
                else if(peerAgent.getAccessory().getTransportType() == 2)
                {
                    SAEmailNotiLogs.LogD(TAG,"BT connected");
                    SAEmailConfig.setTransportType(0);
                    mPeerAgent = peerAgent;
                }
                else if(peerAgent.getAccessory().getTransportType() ==1)
                {
                    Log.d(TAG,"WIFI connected");
                    mSAEmailFTService.sendFilesToPeer(peerAgent);
                }
            } else {
                SAEmailNotiLogs.LogE(TAG,"SASocket object is null");
            }
        } else if (result == 1029) {
            SAEmailNotiLogs.LogE(TAG,"onServiceConnectionResponse result error = " + "CONNECTION_ALREADY_EXIST");
            if(mLostTime != -1) {
                Date lostTime = new Date(mLostTime);
                if(mLostDescription != null) {
                    SAEmailNotiLogs.LogE(TAG, "Latest lost time : " + lostTime.toString()
                            + " real lost time : " + mLostDescription);
                }
            } else {
                SAEmailNotiLogs.LogE(TAG,"not losted.");
            }
        } else if (result == 1030) {
            SAEmailNotiLogs.LogE(TAG,"onServiceConnectionResponse result error = " + "CONNECTION_FAILURE_PEERAGENT_NO_RESPONSE");
        } else {
            SAEmailNotiLogs.LogE(TAG,"onServiceConnectionResponse result error = " + result);
        }
    }

    /**
     * Hands the payload to mMessageHandler as message 0, carrying peer, channel and data in a
     * MessageStruct, instead of handling it in this call.
     */
    public void onDataAvailableonChannel(String peerID,long channelID, String data) {
        SAEmailNotiLogs.LogI(TAG, "onDataAvailableonChannel()");
        SAEmailModel.MessageStruct msgStruct = new SAEmailModel.MessageStruct(peerID,channelID, data);
        Message msg = mMessageHandler.obtainMessage(0, msgStruct);
        mMessageHandler.sendMessage(msg);
    }

    /**
     * Dispatch uses substring matching in a fixed order, and the first marker found wins. A
     * payload containing two markers is handled only by the earlier branch.
     */
    public void IncomingMessage(String peerID,long channelID, String data) {
        SAEmailNotiLogs.LogI(TAG, " This is response received" + data);
        SAEmailNotiLogs.LogI(TAG, "incoming data on channel = " + channelID + ": from peer =" + peerID);
        String strBuf = new String(data);
        // Every incoming message retargets later write() calls, including its own acks, to the
        // peer that sent it.
        mConnectedPeerId = peerID;
        // Most request branches follow the same order: parse seqId, ack it to the sender, then do
        // the work. If seqId is missing or the JSON fails to parse, no ack is sent, but the work
        // still runs.
        if (strBuf.contains("email-launch-req")) {
            SAEmailNotiLogs.LogI(TAG," NEWNOTIFICATION_LAUNCH_REQ");
            SAEmailNotificationJsonDataModel.NotificationLaunchMessageRequest notificationLaunchMsg = new SAEmailNotificationJsonDataModel.NotificationLaunchMessageRequest();
            String dataString;
            try {
                notificationLaunchMsg.fromJSON(data);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            SAEmailNotificationJsonDataModel.NotificationLaunchParam launchParam = (SAEmailNotificationJsonDataModel.NotificationLaunchParam)notificationLaunchMsg.getMsgLaunchParam();
            SAEmailNotiLogs.LogD(TAG, "start activity ::" + launchParam.getPkgName());
            SAEmailNotificationJsonDataModel.NotificationLaunchMessageResponse notificationMsg;
            // The package name only decides between launching and replying 0. The launched intent
            // uses a fixed account-creation action, not the package name.
            if (!launchParam.getPkgName().equals("")) {
                Intent tempIntent = new Intent();
                if(SAEmailConfig.isNewEmail()){
                    tempIntent.setAction("com.samsung.android.email.ui.CREATE_ACCOUNT");
                }else{
                    tempIntent.setAction("com.android.email.CREATE_ACCOUNT");
                }
                tempIntent.addCategory(Intent.CATEGORY_DEFAULT);

                PowerManager pm = (PowerManager) sContext.getSystemService(Context.POWER_SERVICE);
                // A full wake lock with ACQUIRE_CAUSES_WAKEUP turns the screen on. The 5000 ms
                // timeout releases it automatically, which is why there is no release call.
                PowerManager.WakeLock wakelock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
                wakelock.acquire(5000);
                // The keyguard is dismissed before startActivity so the launched screen is not
                // left behind the lock screen.
                dismissKeyguard();

                // Any exception from starting the activity is only logged, and the response below
                // still reports 1.
                try{
                    addDefaultFlag(tempIntent);
                    sContext.startActivity(tempIntent);
                }catch(Exception e){
                    SAEmailNotiLogs.LogE(TAG, "startActivity : ActivityNotFoundException");
                }


                notificationMsg = new SAEmailNotificationJsonDataModel.NotificationLaunchMessageResponse(1);
            } else {
                SAEmailNotiLogs.LogD(TAG,"activity name is null");
                notificationMsg = new SAEmailNotificationJsonDataModel.NotificationLaunchMessageResponse(0);
            }

            try {
                dataString = notificationMsg.toJSON().toString();
                SAEmailNotiLogs.LogV(TAG,">>> Send Notification Setting Response message: " + dataString);
            } catch (JSONException e1) {
                e1.printStackTrace();
                dataString = null;
            }

            write(mConnectedPeerId,dataString);
        } else if(strBuf.contains("email-update-ind")) {
            SAEmailNotiLogs.LogI(TAG,"NOTIFICATION_UPDATE_REQ");
            SAEmailNotificationJsonDataModel.NotificationUpdateMessage updateMsg = new SAEmailNotificationJsonDataModel.NotificationUpdateMessage();
            try {
                updateMsg.fromJSON(data);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            SAEmailNotificationJsonDataModel.NotificationUpdateParam updateParam = (SAEmailNotificationJsonDataModel.NotificationUpdateParam)updateMsg.getMsgNotiUpdateParam();

            sendNotifcationItemUpdate(updateParam.getPkgName(),updateParam.getItemID(),updateParam.getNotificationID());

        }else if (strBuf.contains("email-mail-state-ind")) {
            SAEmailNotiLogs.LogI(TAG, "EMAIL_MAIL_STATE_IND");
            try {
                JSONObject jsonObject = new JSONObject(data);
                int appseqID = (int) jsonObject.getInt("seqId");

                SAEmailNotificationJsonDataModel.EmailAckMessage emailAckMsg = new SAEmailNotificationJsonDataModel.EmailAckMessage(appseqID);
                SAEmailNotiLogs.LogD(TAG, "EMAIL_MAIL_STATE_IND ACK: " + emailAckMsg.toJSON().toString());

                write(mConnectedPeerId, emailAckMsg.toJSON().toString());

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            sendItemState(data);
        }else if (strBuf.contains("email-attachment-check-req")) {
            SAEmailNotiLogs.LogI(TAG,"EMAIL_ATTACHMENT_CHECK_REQ");
            try {
                JSONObject jsonObject = new JSONObject(data);
                int appseqID = (int) jsonObject.getInt("seqId");

                SAEmailNotificationJsonDataModel.EmailAckMessage emailAckMsg = new SAEmailNotificationJsonDataModel.EmailAckMessage(appseqID);
                SAEmailNotiLogs.LogD(TAG, "EMAIL_ATTACHMENT_CHECK_REQ ACK: " + emailAckMsg.toJSON().toString());

                write(mConnectedPeerId, emailAckMsg.toJSON().toString());

            } catch (JSONException e1) {      
                e1.printStackTrace();
            }
            sendAttachmentCheckReq(data);
        }else if (strBuf.contains("email-attachment-download-req")) {
            SAEmailNotiLogs.LogI(TAG,"EMAIL_ATTACHMENT_DOWNLOAD_REQ");
            try {
                JSONObject jsonObject = new JSONObject(data);
                int appseqID = (int) jsonObject.getInt("seqId");

                SAEmailNotificationJsonDataModel.EmailAckMessage emailAckMsg = new SAEmailNotificationJsonDataModel.EmailAckMessage(appseqID);
                SAEmailNotiLogs.LogD(TAG, "EMAIL_ATTACHMENT_DOWNLOAD_REQ_ACK : " + emailAckMsg.toJSON().toString());

                write(mConnectedPeerId, emailAckMsg.toJSON().toString());

            } catch (JSONException e1) {      
                e1.printStackTrace();
            }
            sendAttachmentDownloadReq(data);
        }else if (strBuf.contains("email-inline-image-download-req")) {
            SAEmailNotiLogs.LogI(TAG,"EMAIL_INLINE_IMAGE_DONWLOAD_REQ");
            try {
                JSONObject jsonObject = new JSONObject(data);
                int appseqID = (int) jsonObject.getInt("seqId");

                SAEmailNotificationJsonDataModel.EmailAckMessage emailAckMsg = new SAEmailNotificationJsonDataModel.EmailAckMessage(appseqID);
                SAEmailNotiLogs.LogD(TAG, "EMAIL_INLINE_IMAGE_DONWLOAD_REQ_ACK : " + emailAckMsg.toJSON().toString());

                write(mConnectedPeerId, emailAckMsg.toJSON().toString());

            } catch (JSONException e1) {      
                e1.printStackTrace();
            }
            sendInlineImageDownloadReq(data);
        }
        else if(strBuf.contains("email-sync-ind")) {
            SAEmailNotificationJsonDataModel.NotificationSyncMessage syncMsg = new SAEmailNotificationJsonDataModel.NotificationSyncMessage();
            try {
                syncMsg.fromJSON(data);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            int count = syncMsg.getMsgCount();
            ArrayList<SAEmailSyncDataStructure> sendMessage = new ArrayList<SAEmailSyncDataStructure>();
            // A negative message count skips the sync request entirely. A count of 0 still sends
            // an empty list.
            if(count >= 0) {
                SAEmailNotiLogs.LogI(TAG, "NOTIFICATION_SYNC_IND :: send to NS");
                for (SAEmailNotificationJsonDataModel.NotificationSyncList syncList : syncMsg.getMsgSyncList()) {
                    SAEmailSyncDataStructure data1 = new SAEmailSyncDataStructure();
                    data1.setPkgName(syncList.getPkgName());
                    SAEmailNotiLogs.LogI(TAG, "list.getPkgName()" + syncList.getPkgName());
                    data1.setItemList(syncList.getItemID());
                    data1.setmNotiId(syncList.getNotificationID());
                    SAEmailNotiLogs.LogI(TAG, "list.getNotificationID()" + syncList.getNotificationID());
                    sendMessage.add(data1);
                }
                sendSyncRequestToNs(sendMessage, 1);
            }
        }else if(strBuf.contains("email-reply-req")) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                int appseqID = (int) jsonObject.getInt("seqId");

                SAEmailNotificationJsonDataModel.EmailAckMessage emailAckMsg = new SAEmailNotificationJsonDataModel.EmailAckMessage(appseqID);
                SAEmailNotiLogs.LogD(TAG, "REPLY_REQ_ACK : " + emailAckMsg.toJSON().toString());

                write(mConnectedPeerId, emailAckMsg.toJSON().toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
            Intent intent = new Intent();
            if(SAEmailConfig.isNewEmail()){
                intent.setAction("com.samsung.android.email.intent.action.REPLY_BACKGROUND");
            }else{
                intent.setAction("com.android.email.intent.action.REPLY_BACKGROUND");
            }
            intent.putExtra("data", data);

            // The stored signature is attached when preferences are available; otherwise an empty
            // signature is sent.
            SAEmailPreferences aPrefs = SAEmailPreferences.getPreferences(sContext);
            if(aPrefs != null){
                intent.putExtra("signature", aPrefs.getSignturePref());
            }else{
                intent.putExtra("signature", "");
            }
            BroadcastHelper.sendBroadcast(sContext, intent);
        }else if(strBuf.contains("email-init-req")) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                int appseqID = (int) jsonObject.getInt("seqId");

                SAEmailNotificationJsonDataModel.EmailAckMessage emailAckMsg = new SAEmailNotificationJsonDataModel.EmailAckMessage(appseqID);
                SAEmailNotiLogs.LogD(TAG, "INIT_REQ_ACK : " + emailAckMsg.toJSON().toString());

                write(mConnectedPeerId, emailAckMsg.toJSON().toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                JSONObject jsonObject = new JSONObject(data);
                JSONObject jsonObject1 = (JSONObject) jsonObject.getJSONObject("param");

                // isAckSupport is static, so it applies to all instances. If "param" or
                // "ack-support" is missing, the previous value is kept.
                isAckSupport = (boolean) jsonObject1.getBoolean("ack-support");
                SAEmailNotiLogs.LogD(TAG, "ack-support :  " + isAckSupport);

            } catch (JSONException e) {

                e.printStackTrace();
            }

            // After the ack, the init response is sent, then account data, then the VIP list.
            sendInitResponse();
            sendInitAccount();
            initVIPListItem();
            // Config transport 0 is set only for transport type 2, so the message DB refresh and
            // state response happen only on that link.
            if(SAEmailConfig.getTransportType() == 0){
                new SAEmailDataEmail(sContext).updateMessageDBState();
                sendEmailStateResponse(true);
            }

        }else if(strBuf.contains("email-moreover-req")) {
            sendMoreoverResponse(data);
        }else if(strBuf.contains("email-send-req")) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                int appseqID = (int) jsonObject.getInt("seqId");

                SAEmailNotificationJsonDataModel.EmailAckMessage emailAckMsg = new SAEmailNotificationJsonDataModel.EmailAckMessage(appseqID);
                SAEmailNotiLogs.LogD(TAG, "SEND_REQ_ACK : " + emailAckMsg.toJSON().toString());

                write(mConnectedPeerId, emailAckMsg.toJSON().toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
            Intent intent = new Intent();
            if(SAEmailConfig.isNewEmail()){
                intent.setAction("com.samsung.android.email.intent.action.SEND_BACKGROUND");
            }else{
                intent.setAction("com.android.email.intent.action.SEND_BACKGROUND");
            }
            intent.putExtra("data", data);

            SAEmailPreferences aPrefs = SAEmailPreferences.getPreferences(sContext);
            if(aPrefs != null){
                intent.putExtra("signature", aPrefs.getSignturePref());
            }else{
                intent.putExtra("signature", "");
            }
            BroadcastHelper.sendBroadcast(sContext, intent);
        }else if(strBuf.contains("email-recipients-req")) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                int appseqID = (int) jsonObject.getInt("seqId");

                SAEmailNotificationJsonDataModel.EmailAckMessage emailAckMsg = new SAEmailNotificationJsonDataModel.EmailAckMessage(appseqID);
                SAEmailNotiLogs.LogD(TAG, "GETRECIPIENTS_REQ_ACK : " + emailAckMsg.toJSON().toString());

                write(mConnectedPeerId, emailAckMsg.toJSON().toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendGetRecipientsResponse(data);
        }else if(strBuf.contains("email-originalmsg-req")) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                int appseqID = (int) jsonObject.getInt("seqId");

                SAEmailNotificationJsonDataModel.EmailAckMessage emailAckMsg = new SAEmailNotificationJsonDataModel.EmailAckMessage(appseqID);
                SAEmailNotiLogs.LogD(TAG, "ORIGINALMSG_REQ_ACK : " + emailAckMsg.toJSON().toString());

                write(mConnectedPeerId, emailAckMsg.toJSON().toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // API 19 and up only. On older releases the request is acked but gets no response.
            if(Build.VERSION.SDK_INT >= 19) {
                sendOriginalMsgCheckResponse(data);
            }
        }else if(strBuf.contains("email-showondevice-ind")){
            showOnDevice(data);
        }else if(strBuf.contains("email-irm-req")){
            try {
                JSONObject jsonObject = new JSONObject(data);
                int appseqID = (int) jsonObject.getInt("seqId");

                SAEmailNotificationJsonDataModel.EmailAckMessage emailAckMsg = new SAEmailNotificationJsonDataModel.EmailAckMessage(appseqID);
                SAEmailNotiLogs.LogD(TAG, "IRM_REQ_ACK : " + emailAckMsg.toJSON().toString());

                write(mConnectedPeerId, emailAckMsg.toJSON().toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendQueryIRMRespense(data);
        }else if(strBuf.contains("email-multi-req")){
            try {
                JSONObject jsonObject = new JSONObject(data);
                int appseqID = (int) jsonObject.getInt("seqId");

                SAEmailNotificationJsonDataModel.EmailAckMessage emailAckMsg = new SAEmailNotificationJsonDataModel.EmailAckMessage(appseqID);
                SAEmailNotiLogs.LogD(TAG, "IRM_REQ_ACK : " + emailAckMsg.toJSON().toString());

                write(mConnectedPeerId, emailAckMsg.toJSON().toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }

            //For KLP
            if(Build.VERSION.SDK_INT >= 19) {
                sendEASmailInfoResponse(data);
            }
        }else if(strBuf.contains("email-launch-composer-req")){
            launchComposerActivity(data);
        }
    }

    private void IncomingMessageFromEasConsumer(String peerID,long channelID, String data) {
        // This handler does not update mConnectedPeerId. Its ack goes to whichever peer last sent
        // through IncomingMessage() or last connected.
        SAEmailNotiLogs.LogI(TAG, " This is response received" + data);
        SAEmailNotiLogs.LogI(TAG, "incoming data on channel = " + channelID + ": from peer =" + peerID);
        String strBuf = new String(data);
        if(strBuf.contains("eas-it-policy-ind-res")) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                int appseqID = (int) jsonObject.getInt("seqId");

                SAEmailNotificationJsonDataModel.EmailAckMessage emailAckMsg = new SAEmailNotificationJsonDataModel.EmailAckMessage(appseqID);
                SAEmailNotiLogs.LogD(TAG, "IRM_REQ_ACK : " + emailAckMsg.toJSON().toString());

                write(mConnectedPeerId, emailAckMsg.toJSON().toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                JSONObject jsonObject = new JSONObject(data);
                JSONObject jsonObject1 = (JSONObject) jsonObject.getJSONObject("param");
                boolean policyResult = (boolean) jsonObject1.getBoolean("result");
                // Only an explicit false result re-sends the policy. A parse failure or a true
                // result sends nothing.
                if(policyResult == false){
                    mEASPolicyCheckObserver.sendPolicy();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
