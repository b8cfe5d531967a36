/*
 * Writes messages received from a connected accessory into the phone's SMS and MMS providers and
 * tells the user about them. An SMS item becomes one inbox row inserted through the content
 * resolver. For MMS, a JSON file is read and parsed, and each item is persisted as an inbox PDU.
 * Its Base64 media are stored as parts, arranged into a slideshow that is written back as the
 * body, and the row is then marked read. A list pairing each accessory message id with the new
 * phone id is sent back through SASapServiceManager, one notification points at the last stored
 * message, and the file is deleted.
 */
package com.samsung.accessory.saproviders.samessage.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.Base64;

import androidx.core.app.NotificationManagerCompat;

import com.samsung.accessory.saproviders.R;
import com.samsung.accessory.saproviders.samessage.datamodel.SAMessageStoreItemModel.AttachmentList;
import com.samsung.accessory.saproviders.samessage.datamodel.SAMessageStoreItemModel.FileListInSlide;
import com.samsung.accessory.saproviders.samessage.datamodel.SAMessageNotiSyncModel.PhoneNumberList;
import com.samsung.accessory.saproviders.samessage.datamodel.SAMessageStoreItemModel.RespondStoreMessageItem;
import com.samsung.accessory.saproviders.samessage.datamodel.SAMessageStoreItemModel.ResultRespondList;
import com.samsung.accessory.saproviders.samessage.datamodel.SAMessageStoreItemModel.Slide;
import com.samsung.accessory.saproviders.samessage.datamodel.SAMessageStoreItemModel.StoreMMSMessageItemList;
import com.samsung.accessory.saproviders.samessage.datamodel.SAMessageStoreItemModel.StoreMMSMessageItemModel;
import com.samsung.accessory.saproviders.samessage.datamodel.SAMessageStoreItemModel.StoreMessageItemList;
import com.samsung.accessory.saproviders.samessage.datamodel.mmsmodel.SAAttachmentModel;
import com.samsung.accessory.saproviders.samessage.datamodel.mmsmodel.SAAudioModel;
import com.samsung.accessory.saproviders.samessage.datamodel.mmsmodel.SAImageModel;
import com.samsung.accessory.saproviders.samessage.datamodel.mmsmodel.SAMediaModel;
import com.samsung.accessory.saproviders.samessage.datamodel.mmsmodel.SASlideModel;
import com.samsung.accessory.saproviders.samessage.datamodel.mmsmodel.SASlideshowModel;
import com.samsung.accessory.saproviders.samessage.datamodel.mmsmodel.SATextModel;
import com.samsung.accessory.saproviders.samessage.datamodel.mmsmodel.SAVideoModel;
import com.samsung.accessory.saproviders.samessage.debug.Log;
import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduPart;
import com.google.android.mms.pdu.PduPersister;
import com.google.android.mms.pdu.SendReq;
import com.samsung.accessory.saproviders.samessage.sync.SASapServiceManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class SAStoreMessageToPhone {
    private static final String TAG = "GM/SAStoreMessageToPhone";
    /**
     * Shared by every notification posted here and passed as an intent extra on older platforms,
     * so each new notification replaces the previous one.
     */
    public static final int NOTIFICATION_ID = 9128;
    /**
     * Never filled in this class; the empty map is only passed to persistPart and updateParts,
     * which ask for such a map.
     */
    private static final HashMap<Uri, InputStream> sPreOpenedFilesDummy = new HashMap();

    /**
     * Stores one SMS as an already read and seen inbox message and returns the new row id, or 0
     * when the insert returns no URI or anything throws.
     */
    public static long StoreSmsMessage(Context context, StoreMessageItemList storeSmsItem) {
        long messageId = 0L;
        long date = System.currentTimeMillis();
        String msgSubject = storeSmsItem.getSubject();
        String msgBody = storeSmsItem.getBodyText();
        List<PhoneNumberList> numberList = storeSmsItem.getNumberList();
        // Only the first number is used as the address; with an empty number list the address
        // stays an empty string.
        String destinationAddress = "";
        if(numberList.size() > 0) {
            destinationAddress = numberList.get(0).getMsgNumber();
        }

        try {
            ContentValues values = new ContentValues();
            values.put("date", date);
            values.put("read", 1);
            values.put("seen", 1);
            values.put("subject", msgSubject);
            // Type 1 is the inbox type in the SMS provider, matching how MMS items are persisted
            // to the MMS inbox.
            values.put("type", 1);
            values.put("body", msgBody);
            values.put("address", destinationAddress);
            long threadId = Telephony.Threads.getOrCreateThreadId(context, destinationAddress);
            values.put("thread_id", threadId);
            values.put("app_id", -1);

            Uri uri = context.getContentResolver().insert(Telephony.Sms.CONTENT_URI, values);
            if(uri != null) {
                // The provider returns a URI ending in the new row id, so the last path segment is
                // parsed as the message id.
                String str = uri.getLastPathSegment();
                messageId = Long.parseLong(str);
            } else {
                Log.d(TAG, "StoreSmsMessage fail.. uri is null");
            }
        } catch (Exception ex) {
            Log.e(TAG, "SAStoreMessageToPhone() error");
            return 0L;
        }

        return messageId;
    }

    /**
     * Returns the whole file decoded as UTF-8, or null when opening or reading fails; the stream
     * is closed in every case.
     */
    public static String readFileToString(String filePath) {
        FileInputStream fis = null;
        String strData = null;
        try {
            fis = new FileInputStream(filePath);
            ByteArrayOutputStream ba = new ByteArrayOutputStream();
            // Reads one byte at a time until read returns -1 at end of file.
            int firstByte = fis.read();
            while(firstByte != -1) {
                ba.write(firstByte);
                firstByte = fis.read();
            }
            byte[] bData = ba.toByteArray();
            strData = new String(bData, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(fis != null) {
                try {
                    fis.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return strData;
    }

    /**
     * Does nothing when the preloaded Android Messages app is the default or the file is missing.
     * A JSON parse failure leaves mmsData as an empty list, so an empty result list is still sent,
     * a notification is attempted with id -1, and the file is still deleted.
     */
    public static void StoreMmsMessage(Context context, String filePath) {

        SAMessageDefaultChecker messageDefaultChecker = SAMessageDefaultChecker.getInstance(context);
        if (messageDefaultChecker.isPreloadAndroidMessageDefault() == true) {
            Log.i(TAG, "StoreMmsMessage : Am not Supported");
            return;
        }

        File fp = new File(filePath);
        if (!fp.exists()) {
            Log.d(TAG, "StoreMmsMessage file not exist file = " + filePath);
            return;
        }

        Log.i(TAG, "StoreMmsMessage");

        String strData = readFileToString(filePath);
        if (TextUtils.isEmpty(strData)) {
            return;
        }

        StoreMMSMessageItemModel rcvedMmsModel = new StoreMMSMessageItemModel();
        List<StoreMMSMessageItemList> mmsData = new ArrayList<StoreMMSMessageItemList>();

        try {
            rcvedMmsModel.fromJSON(strData);
            mmsData = rcvedMmsModel.getStoreGearItemList();
        } catch (JSONException e) {
            Log.e(TAG, "mmsItemModel fromJson fail jsonData = " + strData);
        }

        RespondStoreMessageItem respondMsgItem = new RespondStoreMessageItem();
        List<ResultRespondList> resultRespondItemList = respondMsgItem.getResultStoreMessageItemList();
        // Stays -1 if no items are stored; otherwise it holds the id of the last item, which is
        // the only one the notification points at.
        long newMsgId = -1;
        for (int i = 0; i < mmsData.size(); i++) {
            int layoutOrder = mmsData.get(i).getLayoutOrder();
            // Returns the new phone message id, or -1 when the PDU could not be persisted; that -1
            // is still reported back in the result list.
            newMsgId = creatSlideShowNStore(context, mmsData.get(i), layoutOrder);

            ResultRespondList resultRespondItem = new ResultRespondList(mmsData.get(i).getGearMsgId(), newMsgId, "mms");
            resultRespondItemList.add(resultRespondItem);
        }

        respondMsgItem.setResultStoreMessageItemList(resultRespondItemList);

        try {
            Log.v(TAG, "RespondStoreMessageItem = " + respondMsgItem.toJSON().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sends the accessory-id to phone-id pairs back to the accessory before the notification
        // and the file deletion.
        SASapServiceManager.getInstance().sendData(respondMsgItem);

        sendStoreMessageNotification(context, "MMS", newMsgId);

        if (fp.exists()) {
            Log.d(TAG, "StoreMmsMessage Complete.. delete file = " + filePath + ("success " + fp.delete()));
        }
    }

    /**
     * Persists the header first because parts need the message row id, then stores the media parts
     * and builds the slideshow, writes its body back, and finally marks the row read. Returns the
     * row id, or -1 when persisting failed.
     */
    private static long creatSlideShowNStore(Context context, StoreMMSMessageItemList mmsItem, int layoutOrder) {
        // Slide count declared by the sender; it caps how many entries of the slide list are used.
        int importCount = mmsItem.getSlideNum();

        SendReq sendReq = new SendReq();
        String subject = mmsItem.getSubject();
        if (!TextUtils.isEmpty(subject)) {
            sendReq.setSubject(new EncodedStringValue(subject));
        }

        try {
            // 132: M-Retrieve.conf
            sendReq.setMessageType(132);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // First number is the sender, the rest are added as Cc
        List<PhoneNumberList> listAddr = mmsItem.getNumberList();
        // With three numbers, the first becomes From and the other two become Cc entries.
        String[] addrArr = new String[listAddr.size()];
        for (int i = 0; i < listAddr.size(); i++) {
            addrArr[i] = listAddr.get(i).getMsgNumber();
            EncodedStringValue encodedValue = new EncodedStringValue(addrArr[i]);
            if (i == 0) {
                sendReq.setFrom(encodedValue);
            } else {
                sendReq.addCc(encodedValue);
            }
        }

        PduPersister persister = PduPersister.getPduPersister(context);
        Uri mMessageUri = null;
        try {
            // If persisting fails, mMessageUri stays null; each later parseId call then throws
            // inside its own try block, so no parts are stored and the method returns -1.
            mMessageUri = persister.persist(sendReq, Telephony.Mms.Inbox.CONTENT_URI,
                    true, false, null);
        } catch (Exception e) {
            Log.e(TAG, "creatSlideShowNStore Persister persist Exception");
        }

        SASlideshowModel slideshow = SASlideshowModel.createNew();
        // The layout must be set before the slides ask it for their text and image regions.
        slideshow.getLayout().changeTo(layoutOrder);

        List<Slide>  slideList= mmsItem.getSlideList();
        AttachmentList attachmentList = mmsItem.getAttachmentList();
        List<FileListInSlide> mediaFileList = attachmentList.getFileList();
        // Uses the smaller of the declared count and the real list size, for example 3 declared
        // with 2 files gives 2, so the index never runs past the list.
        int mediaCount = (mediaFileList != null)
                ? Math.min(attachmentList.getFileNumber(), mediaFileList.size()) : 0;

        // Files in the attachment list are stored as parts and added as slideshow attachments, not
        // placed on any slide.
        for (int i = 0; i < mediaCount; i++) {
            try {
                PduPart part = getMultiMediaPart(mediaFileList.get(i));
                // A failure on one file, including a null part from empty data, is caught and only
                // skips that file.
                Uri partUri = persister.persistPart(part, ContentUris.parseId(mMessageUri), sPreOpenedFilesDummy);
                slideshow.addAttachment(new SAAttachmentModel(context, partUri));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Log.e(TAG, "creatSlideShowNStore importCount=" + importCount);
        // Same bound as for attachments: importCount 4 with 3 slides gives 3, and a null slide
        // list gives 0.
        int slideCount = (slideList != null) ? Math.min(importCount, slideList.size()) : 0;
        for (int loop = 0; loop < slideCount; loop++) {
            // Get the media list for each slide
            SASlideModel slide = new SASlideModel(slideshow);
            slide.setDuration(slideList.get(loop).getDuration());
            String textData = slideList.get(loop).getText();

            if (!TextUtils.isEmpty(textData)) {
                // Gives each slide's text a distinct name, such as cid:text_0.txt for the first
                // slide and cid:text_1.txt for the second.
                String txtName = "cid:text_" + Integer.toString(loop) + ".txt";
                SATextModel text = new SATextModel(context, "text/plain",
                        txtName, slideshow.getLayout().getTextRegion());
                text.setText(textData);
                slide.add(text);
            }

            List<FileListInSlide> mediaList = slideList.get(loop).getFileListInSlide();
            int mediaNum = (mediaList != null)
                    ? Math.min(slideList.get(loop).getFileNum(), mediaList.size()) : 0;
            PduPart part = null;
            Uri partUri = null;
            for (int i = 0; i < mediaNum; i ++) {
                FileListInSlide media = mediaList.get(i);
                String mediaType = media.getFileType();
                SAMediaModel mMedia = null;

                try {
                    part = getMultiMediaPart(media);
                    partUri = persister.persistPart(part, ContentUris.parseId(mMessageUri), sPreOpenedFilesDummy);
                    Log.e(TAG, "creatSlideShowNStore fileType=" + mediaType);
                    // The media kind comes from the MIME type prefix; a part of any other type is
                    // still persisted but no model is added to the slide.
                    if (mediaType.startsWith("image")) {
                        mMedia = new SAImageModel(context, partUri,
                                slideshow.getLayout().getImageRegion());
                    } else if (mediaType.startsWith("video")) {
                        mMedia = new SAVideoModel(context, partUri,
                                slideshow.getLayout().getImageRegion());
                    } else if (mediaType.startsWith("audio")) {
                        mMedia = new SAAudioModel(context, partUri);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (mMedia != null) {
                    slide.add(mMedia);
                }

            }

            // Inserting at index loop keeps the slides in the same order as the incoming list.
            slideshow.add(loop, slide);
        }

        try {
            // Update parts
            PduBody pb = slideshow.toPduBody();
            sendReq.setBody(pb);

            persister.updateParts(mMessageUri, pb, sPreOpenedFilesDummy);

            // Sync this slideshow
            slideshow.sync(pb);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(mMessageUri != null) {
            Log.e(TAG, "creatSlideShowNStore mMessageUri = " + mMessageUri);
            // Runs only when the header was persisted, marking the stored row read and seen.
            updateMMSPduData(context, mMessageUri);
            long id = ContentUris.parseId(mMessageUri);
            return id;
        } else {
            return -1;
        }

    }

    /**
     * Builds a part from a Base64 file entry, copying its MIME type and using the file name as
     * both content location and file name. It returns null when decoding yields no bytes.
     */
    private static PduPart getMultiMediaPart(FileListInSlide mediaFile) {
        PduPart part = new PduPart();

        byte[] imgByteArray = Base64.decode(mediaFile.getFileData(), Base64.DEFAULT);
        if (imgByteArray != null && imgByteArray.length > 0) {
            part.setData(imgByteArray);
        } else {
            Log.e(TAG, "getMultiMediaPart empty data.. failed.");
            return null;
        }

        part.setContentType(mediaFile.getFileType().getBytes());

        String fileName = mediaFile.getFileName();
        byte[] byteName = fileName.getBytes();
        part.setContentLocation(byteName);
        part.setFilename(byteName);

        int pos = fileName.lastIndexOf('.');
        // The content id is the name without its last extension, for example photo.jpg gives
        // photo. A name with no dot, or whose only dot is at position 0 such as .hidden, keeps the
        // full name.
        byte[] cid = (((pos != -1) && (pos != 0)) ?
                (fileName.substring(0, pos).getBytes()) : byteName);
        part.setContentId(cid);

        return part;
    }

    /**
     * Failures are only logged, so a stored message may keep the header values written by persist.
     */
    private static void updateMMSPduData(Context context, Uri mMessageUri) {
        try {
            ContentValues values = new ContentValues();
            long timestamp = System.currentTimeMillis();
            // This column holds seconds rather than milliseconds, so for example 1234567 ms is
            // stored as 1234.
            timestamp = timestamp / 1000;
            values.put("date", timestamp);
            values.put("read", 1);
            values.put("seen", 1);
            // Same value as the message type set on the SendReq before persisting.
            values.put("m_type", 132);
            values.put("app_id", -1);
            context.getContentResolver().update(mMessageUri,	values, null, null);
        } catch (Exception e) {
            Log.e(TAG, "updateMMSPduData error");
        }
    }

    /**
     * Builds the intent that opens the message app's conversation screen for a thread. A thread id
     * of 0 or less adds no thread data, so the screen opens without a conversation.
     */
    private static Intent makePendingIntent(long threadId) {
        Intent i = new Intent();
        i.setClassName(SAPackageInfo.getMessagePackageName(), SAPackageInfo.ACTIVITY_CONVERSATION_COMPOSER);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if(threadId > 0L) {
                i.putExtra("thread_id", threadId);
                i.setData(getThreadUri(threadId));
                i.setAction(Intent.ACTION_VIEW);
            }
        } else {
            // Before O, the extras that mark the launch as coming from a notification are added
            // even when there is no thread.
            i.putExtra("isFromRecvNoti", true);
            if(threadId > 0L) {
                i.setData(getThreadUri(threadId));
                i.putExtra("thread_id", threadId);
            }

            i.putExtra("noti", true);
            i.putExtra("NOTIFICATION_ID", NOTIFICATION_ID);
        }

        // NEW_TASK is needed because the activity is started from a notification outside any task.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return i;
    }

    /**
     * Looks up the stored message's thread to build the tap target and posts one auto-cancelling
     * notification. When no message URI can be resolved, only a log line is written and nothing is
     * shown.
     */
    public static void sendStoreMessageNotification(Context context, String msgType, long receivedId) {
        // When the id needs converting, the message type names change too, sms to chat and mms to
        // ft, so the URI and thread lookups use the converted pair.
        if(SATelephonyDbUtils.needToUpdateMsgId(receivedId)) {
            receivedId = SATelephonyDbUtils.convertMsgIdIfNeeded(receivedId);
            if("sms".equalsIgnoreCase(msgType)) {
                msgType = "chat";
            } else if("mms".equalsIgnoreCase(msgType)) {
                msgType = "ft";
            }
        }

        Uri msgUri = SATelephonyDbUtils.getMsgUri(receivedId, msgType);
        if(msgUri == null) {
            Log.d(TAG, "sendStoreMessageNotification msgUri is null");
        } else {
            long threadId = SATelephonyDbUtils.getThreadId(context, msgUri, msgType);
            Intent intent = makePendingIntent(threadId);
            String model_name = SADeviceInfo.getModelName(context);
            String content_text = context.getString(R.string.gear_message_save_to_phone, model_name);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and refreshes its
            // extras, which fits the single notification id.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Notification.Builder builder = new Notification.Builder(context);
            builder.setSmallIcon(R.drawable.stat_sys_download);
            builder.setContentTitle(model_name).setContentText(content_text);
            builder.setContentIntent(pendingIntent);
            builder.setAutoCancel(true);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From O onwards a notification needs a channel id to be shown.
                builder.setChannelId("a.GENERAL_NOTIFICATION_CHANNEL_ID");
            }

            // Each new store notification replaces the previous one.
            NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, builder.build());
        }
    }

    /**
     * Appends the thread id to the threads content URI, for example 42 gives that URI ending in
     * /42.
     */
    public static Uri getThreadUri(long threadId) {
        return ContentUris.withAppendedId(Telephony.Threads.CONTENT_URI, threadId);
    }
}
