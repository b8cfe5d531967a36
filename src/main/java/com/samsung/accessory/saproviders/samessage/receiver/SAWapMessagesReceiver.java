/*
 * Filters WAP push broadcasts down to MMS PDUs while the messaging package is the default SMS app,
 * or while no default is reported. The raw PDU is parsed, and its message type picks one of two
 * routes. Delivery reports, read reports and, from API 23 with auto-retrieve off, notification
 * indications are sent to checkMmsDdm on sec devices, which builds an SADdmEvent. Every other PDU
 * type starts SATelephonyChangedService with ACTION_DATA_CHANGED.
 */
package com.samsung.accessory.saproviders.samessage.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Telephony;

import com.samsung.accessory.saproviders.samessage.SAAccessoryConfig;
import com.samsung.accessory.saproviders.samessage.SATelephonyChangedService;
import com.samsung.accessory.saproviders.samessage.debug.Log;
import com.samsung.accessory.saproviders.samessage.event.SADdmEvent;
import com.google.android.mms.pdu.DeliveryInd;
import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.NotificationInd;
import com.google.android.mms.pdu.PduHeaders;
import com.google.android.mms.pdu.PduParser;
import com.google.android.mms.pdu.ReadOrigInd;
import com.samsung.accessory.saproviders.samessage.setting.SAMessageSetting;
import com.samsung.accessory.saproviders.samessage.sync.SATelephonyChangedServiceHandler;
import com.samsung.accessory.saproviders.samessage.utils.SAMessageDefaultChecker;
import com.samsung.accessory.saproviders.samessage.utils.SAPackageInfo;
import com.samsung.accessory.saproviders.samessage.utils.SATelephonyDbUtils;

public class SAWapMessagesReceiver extends BroadcastReceiver {
    private static final String TAG = "GM/WapMessagesReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v(TAG, "onReceive() " + intent.getAction());

        if (Telephony.Sms.Intents.WAP_PUSH_RECEIVED_ACTION.equals(intent.getAction())) {
            // A null default package is not treated as a mismatch, so processing continues; only a
            // different, known default stops it here.
            String defaultSiapPackageName = SAMessageDefaultChecker.getInstance(context).getDefaultSmsPackage();
            if (defaultSiapPackageName != null && !defaultSiapPackageName.equals(SAPackageInfo.getMessagePackageName())) {
                return;
            }

            /* 
               Receive only mms push.
            */ 
            String type = intent.getType();
            // Other push content types fall through with no action.
            if ("application/vnd.wap.mms-message".equals(type)) {
                byte[] objData = intent.getByteArrayExtra("data");
                
                PduParser parser = new PduParser(objData, true);
                GenericPdu pdu = parser.parse();
                
                // A payload that fails to parse is logged and dropped, and no data-changed sync is
                // started.
                if (pdu == null) {
                    Log.e(TAG, "Invalid PUSH data");
                    return;
                }
                
                int dataType = pdu.getMessageType();
                
                int currentVersion = android.os.Build.VERSION.SDK_INT;
                boolean mOreoVersion = false;
                // True for SDK_INT 23 and above; it only gates whether notification indications
                // take the report path.
                if (currentVersion >= android.os.Build.VERSION_CODES.M) {
                    mOreoVersion = true;
                }
                // Read with the default package name, which may still be null at this point.
                boolean isAutoRetrieve = SAMessageSetting.getAutoRetreive(context, defaultSiapPackageName, false);

                // 134: delivery ind, 136: read orig ind, 130: notification ind
                if (dataType == PduHeaders.MESSAGE_TYPE_DELIVERY_IND ||
                    dataType == PduHeaders.MESSAGE_TYPE_READ_ORIG_IND ||
                    (dataType == PduHeaders.MESSAGE_TYPE_NOTIFICATION_IND && mOreoVersion)) {
                    
                    // With auto-retrieve on, a notification indication is dropped completely: it
                    // produces neither a report event nor a data-changed start.
                    if (dataType == PduHeaders.MESSAGE_TYPE_NOTIFICATION_IND && isAutoRetrieve) {
                        return ;
                    }
                    
                    // Info of a sec device
                    if (!SAAccessoryConfig.isSecDevice()) {
                        // On other devices all three report types are dropped with no fallback to
                        // a data-changed sync.
                        Log.d(TAG, "onReceive() mms ddm or noti.. but just return. it is not a sec device");
                        return ;
                    }

                    checkMmsDdm(context, pdu, dataType);
                } else {
                    // Covers every other PDU type, including notification indications below API
                    // 23. The service is started at once, without SAOtherIntentReceiver's
                    // three-second debounce and without the no_delay extra.
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(SAOtherIntentReceiver.ACTION_DATA_CHANGED);
                    sendIntent.setClass(context, SATelephonyChangedService.class);
                    SATelephonyChangedServiceHandler.beginStartingService(context, sendIntent);
                }
            }
        }
    }
   
    /**
     * Fills only the fields that match the PDU type and passes the rest at their defaults: status
     * 0, expiry 0, size 0 and a null subject for delivery and read reports. mmsDdmType is 1 for
     * delivery, 2 for read and 3 for notification indications.
     */
    private void checkMmsDdm(Context context, GenericPdu pdu, int dataType) {
        String number = null;
        int status = 0;
        long threadId = 0;
        long expiry = 0;
        long messageSize = 0;
        String subject = null;
        int mmsDdmType = -1;
        boolean isNoti = false;
        
        // The thread is looked up from the PDU before branching, so every type passes a threadId.
        threadId = SATelephonyDbUtils.findMmsThreadId(context, pdu, dataType);
        
        if (dataType == PduHeaders.MESSAGE_TYPE_DELIVERY_IND) {
            DeliveryInd ddm = ((DeliveryInd)pdu);
            mmsDdmType = 1;
            
            EncodedStringValue[] ddmTo = ddm.getTo();
            // Several recipients are joined into one string; a null or empty recipient list leaves
            // number null.
            if(ddmTo != null && ddmTo.length > 0) {
                number = EncodedStringValue.concat(ddmTo);
            }
            
            status = ddm.getStatus();
        } else if (dataType == PduHeaders.MESSAGE_TYPE_READ_ORIG_IND) {
            number = pdu.getFrom().getString();
            status = ((ReadOrigInd)pdu).getReadStatus();
            mmsDdmType = 2;
        } else if (dataType == PduHeaders.MESSAGE_TYPE_NOTIFICATION_IND) {
            number = pdu.getFrom().getString();
            NotificationInd noti = ((NotificationInd)pdu);
            expiry = noti.getExpiry();
            messageSize = noti.getMessageSize();
            mmsDdmType = 3;
            isNoti = true;
            EncodedStringValue tempSubject = noti.getSubject();
            // A notification with no subject sends an empty string, never null, unlike the other
            // two types.
            if (tempSubject == null) {
                subject = "";
            } else {
                subject = tempSubject.getString();
            }
        }
        
        // 5: MMS message type
        SADdmEvent ddmEvent = new SADdmEvent(context, 5, isNoti);
        // isNoti is true only for notification indications; the final two arguments are fixed at
        // false and 0 for every call.
        ddmEvent.sendDdmMsg(context, threadId, status, expiry, messageSize, subject, number, mmsDdmType, false, 0);
    }
}
