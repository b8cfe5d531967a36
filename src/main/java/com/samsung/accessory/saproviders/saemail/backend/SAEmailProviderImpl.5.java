package com.samsung.accessory.saproviders.saemail.backend;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import com.samsung.accessory.saproviders.saemail.SAEmailConfig;
import com.samsung.accessory.saproviders.saemail.SAEmailFTService;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailComposeJsonDataModel;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailEASJsonDataModel;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailModel;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailNotificationJsonDataModel;
import com.samsung.android.hostmanager.aidl.IUHostManagerInterface;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SAEmailProviderImpl extends SAAgentV2 {
    private static String TAG = "SAEmailProviderImpl";
    private static String mConnectedPeerId = "0";
	public static SAEmailNotiNsSync mNsSync;
	public SAEmailFTService mSAEmailFTService;
    private static Context sContext;
    private IUHostManagerInterface mIUHostManager;
    private SAPeerAgent mPeerAgent;
    private static int mSeqId;
    private static boolean isAckSupport = false;


    // Send original msg check response to the Peer
    private void sendOriginalMsgCheckResponse(String data) {

        int seqId = 0;
        SAEmailComposeJsonDataModel.OriginalMsgResponseMessage mOriginalMsgResponseMessage = null;
        String text = null;
        long originalMsgId = 0;
        boolean isFound = false;
        SAEmailNotiLogs.LogD(TAG, "sendOriginalMsgCheckResponse()");
        seqId = mSeqId;

        //Json object
        try {
			JSONObject obj = new JSONObject(data);
			originalMsgId = obj.getJSONObject("param").getLong("originalMsgId");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

        try (Cursor cursor = sContext.getContentResolver().query(SAEmailConfig.getMessageUri(), null, "_id" + "=" + originalMsgId, null, null)) {
            if (cursor != null && cursor.getCount() > 0) {
                isFound = false;
            } else {
                isFound = true;
            }
        } catch (Exception e) {
        	SAEmailNotiLogs.LogE(TAG, "Exeption = " + e.toString());
        }

        SAEmailComposeJsonDataModel.OriginalMsgResponseParam param = new SAEmailComposeJsonDataModel.OriginalMsgResponseParam (isFound, originalMsgId);
		mOriginalMsgResponseMessage = new SAEmailComposeJsonDataModel.OriginalMsgResponseMessage(param, seqId);
		try{
			text = mOriginalMsgResponseMessage.toJSON().toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		SAEmailNotiLogs.LogV(TAG, ">>> Text sendOriginalMsgCheckResponse message: " + text);
		mSeqId++;
		if (text != null) {
			if (isAckSupport) {
				sendEmailData(mOriginalMsgResponseMessage);
			} else {
				write(mConnectedPeerId, text);
			}
		}
    }


    private void sendGetRecipientsResponse(String data) {

        int seqId = 0;
        SAEmailComposeJsonDataModel.RecipientsResponseMessage mRecipentResponseMessage = null;
        String text = null;
        long originalMsgId = 0;
        JSONArray mToList = new JSONArray();
        JSONArray mCcList = new JSONArray();
        SAEmailNotiLogs.LogD(TAG, "sendGetRecipientsResponse()");
        seqId = mSeqId;

        //Json object
        try {

			JSONObject obj = new JSONObject(data);
			originalMsgId = obj.getJSONObject("param").getLong("originalMsgId");

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

        try (Cursor cursor = sContext.getContentResolver().query(SAEmailConfig.getMessageUri(), null, "_id" + "=" + originalMsgId, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String toList = cursor.getString(cursor.getColumnIndex("toList"));
                String ccList = cursor.getString(cursor.getColumnIndex("ccList"));

                // Addresses in the lists are separated by \u0001
                if (toList != null) {
                    String[] list = toList.split("\u0001");
                    for (int i = 0; i < list.length; i++) {
                        mToList.put(list[i]);
                    }
                }
                if (ccList != null) {
                    String[] list = ccList.split("\u0001");
                    for (int i = 0; i < list.length; i++) {
                        mCcList.put(list[i]);
                    }
                }
            }
        } catch (Exception e) {
        	SAEmailNotiLogs.LogE(TAG, "Exeption = " + e.toString());
        }

		SAEmailComposeJsonDataModel.RecipientsResponseMessageParam param = new SAEmailComposeJsonDataModel.RecipientsResponseMessageParam(mToList, mCcList, originalMsgId);
		mRecipentResponseMessage = new SAEmailComposeJsonDataModel.RecipientsResponseMessage(param, seqId);
		try {
			text = mRecipentResponseMessage.toJSON().toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		SAEmailNotiLogs.LogV(TAG, ">>> Text sendGetRecipientsResponse message: " + text);
		mSeqId++;
		if (text != null) {
			if (isAckSupport) {
				sendEmailData(mRecipentResponseMessage);
			} else {
				write(mConnectedPeerId, text);
			}
		}
    }


    private void sendReplySentResponse(Intent intent) {

        String text = null;
        String account_address;
        long original_msg_id;
        SAEmailNotiLogs.LogD(TAG, "sendReplySentResponse()");
        if (intent.getStringExtra("account-id") != null) {
            account_address = intent.getStringExtra("account-id");
        } else {
            account_address = "";
        }
        if (account_address.equals("")) {
    		SAEmailNotiLogs.LogV(TAG, ">>> Text sendReplySentResponse message: account_address is empty.");
            return;
        }

        if (intent.getLongExtra("originalMsgId", -1) != -1) {
            original_msg_id = intent.getLongExtra("originalMsgId", -1);
        } else {
            original_msg_id = intent.getLongExtra("original-msg-id", -1);
        }
        if (original_msg_id == 0 || original_msg_id == -1) {
    		SAEmailNotiLogs.LogV(TAG, ">>> Text sendReplySentResponse message: original_msg_id is" + original_msg_id);
        	return;
        }
        int seqId = mSeqId;
		SAEmailComposeJsonDataModel.ReplyResponseMessageParam param = new SAEmailComposeJsonDataModel.ReplyResponseMessageParam(account_address, original_msg_id);
		SAEmailComposeJsonDataModel.ReplyResponseMessage mReplyResponseMessage = new SAEmailComposeJsonDataModel.ReplyResponseMessage(param, seqId);
        try {
            text = mReplyResponseMessage.toJSON().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

		SAEmailNotiLogs.LogV(TAG, ">>> Text sendReplySentResponse message: " + text);
		mSeqId++;
		if (text != null) {
			if (isAckSupport) {
				sendEmailData(mReplyResponseMessage);
			} else {
				write(mConnectedPeerId, text);
			}
		}
    }

    private void sendSentResponse(Intent intent) {

        String text = null;
        long original_msg_id;
        SAEmailNotiLogs.LogD(TAG, "sendSentResponse()");
        String account_address = intent.getStringExtra("accountAddress");
        if (account_address == null || account_address.equals("")) {
    		SAEmailNotiLogs.LogV(TAG, ">>> Text sendSentResponse message: account_address is empty.");
            return;
        }
        original_msg_id = intent.getLongExtra("originalMsgId", -1);
        if (original_msg_id == 0) {
    		SAEmailNotiLogs.LogV(TAG, ">>> Text sendSentResponse message: original_msg_id is" + original_msg_id);
        	return;
        }
        int seqId = mSeqId;
        String action = intent.getStringExtra("action");
        Boolean result = intent.getBooleanExtra("result", true);
		SAEmailComposeJsonDataModel.SendResponseMessageParam param = new SAEmailComposeJsonDataModel.SendResponseMessageParam(action, result, account_address, original_msg_id);
		SAEmailComposeJsonDataModel.SendResponseMessage mSendResponseMessage = new SAEmailComposeJsonDataModel.SendResponseMessage(param, seqId);
        try {
            text = mSendResponseMessage.toJSON().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

		SAEmailNotiLogs.LogV(TAG, ">>> Text sendSentResponse message: " + text);
		mSeqId++;
		if (text != null) {
			if (isAckSupport) {
				sendEmailData(mSendResponseMessage);
			} else {
				write(mConnectedPeerId, text);
			}
		}
    }

	private boolean sendNotifcationItemChecked(String appPkgName, int[] NotificationItemId, String uri, int NotificationId,
			boolean isDeleted, int accountId, boolean isChecked) {

        if(SAEmailConfig.isNewEmail()) {
            if(SAEmailConfig.isOneApkEmail()) {
                appPkgName = "com.samsung.android.email.provider";
            } else {
                appPkgName = "com.samsung.android.email.sync";
            }
        }

        if (NotificationItemId == null) {
        	int defaultNotificationItemId[] = {0};
        	NotificationItemId = defaultNotificationItemId;
        }

        // Go on only if a notification is pending for the account or the item was deleted; the pending state is cleared.
        if (!SAEmailPreferences.getPreferences(sContext).getNotificationPref(accountId)) {
        	if(!isDeleted) return false;
        }
        else {
            SAEmailPreferences.getPreferences(sContext).setNotificationPref(accountId, false);
        }
        requestConnect();
		if (uri == null) uri ="";
        int seqId = mSeqId;
        SAEmailNotiLogs.LogD(TAG,"sendNotifcationItemChecked :"+appPkgName);

		SAEmailNotificationJsonDataModel.NotificationCheckedParam param = new SAEmailNotificationJsonDataModel.NotificationCheckedParam(appPkgName, NotificationItemId, NotificationId, isDeleted, isChecked);
		SAEmailNotificationJsonDataModel.NotificationCheckedMessage NotificationMessage = new SAEmailNotificationJsonDataModel.NotificationCheckedMessage(param, seqId);
		String text = null;
        try {
			text = NotificationMessage.toJSON().toString();
			SAEmailNotiLogs.LogV(TAG, ">>> Text sendNotifcationItemCheck message: " + text);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mSeqId++;
		String finPkgName = appPkgName;
		int[] finNotificationItemId = NotificationItemId;
		String finUri = uri;
        if (text != null) {
        	if (isAckSupport) {
        		sendEmailData(NotificationMessage);

            	if (isConnected() && mNsSync != null){
            		mNsSync.sendCheckToNs(finPkgName, finNotificationItemId, finUri, NotificationId);
        		}
        	} else {
				SAEmailModel.SendFinishedListener o = new SAEmailModel.SendFinishedListener() {
					@Override
					public void onFinished(boolean result) {
						if (result) {
							if (mNsSync != null) {
								mNsSync.sendCheckToNs(finPkgName, finNotificationItemId, finUri, NotificationId);
							}
						}
					}
				};
				write(mConnectedPeerId, text, o);
			}
            SAEmailPreferences.getPreferences(sContext).setDeletedAccountPref(accountId);
        }

		return true;
	}

    // Clear the new-message flag bit (0x40000) on all messages
    private void resetNewMessageFlag() {

        Uri uri = SAEmailConfig.getMessageUri();
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        try (Cursor cursor = sContext.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    int flags = cursor.getInt(cursor.getColumnIndex("flags"));
                    int messageId = cursor.getInt(cursor.getColumnIndex("_id"));
                    if ((flags & 0x40000) != 0) {
                        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(ContentUris.withAppendedId(uri, messageId));
                        builder.withValue("flags", flags & ~0x40000);
                        ops.add(builder.build());
                    }
                }
            }
            if (SAEmailConfig.isNewEmail()) {
                sContext.getContentResolver().applyBatch("com.samsung.android.email.provider", ops);
            } else {
                sContext.getContentResolver().applyBatch("com.android.email.provider", ops);
            }
            ops.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Values above 0x40000000 name a single account; others reset every account
    private void resetNewCount(final int accountId) {
        if (accountId - 1073741824 > 0) {
            ContentValues values = new ContentValues();
            values.put("newMessageCount", 0);
            Uri uri = ContentUris.withAppendedId(SAEmailConfig.getAccountUri(), accountId - 1073741824);
            sContext.getContentResolver().update(uri, values, null, null);
        } else {
        	try (Cursor cursor = sContext.getContentResolver().query(SAEmailConfig.getAccountUri(), null, null, null, null)) {
        		if (cursor != null && cursor.getCount() > 0) {
        			cursor.moveToPosition(-1);
        			while (cursor.moveToNext()) {
        				int iAccountId = cursor.getInt(cursor.getColumnIndex("_id"));
        				ContentValues values = new ContentValues();
        				values.put("newMessageCount", 0);
        				Uri uri = ContentUris.withAppendedId(SAEmailConfig.getAccountUri(), iAccountId);
        				sContext.getContentResolver().update(uri, values, null, null);
        				SAEmailPreferences.getPreferences(sContext).setNotificationPref(iAccountId, false);
        			}
        		}
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
    }

    private void sendNotifcationItemUpdate(String pkgName, int[] itemId, final int NotificationId) {
        SAEmailNotiLogs.LogI(TAG, "sendNotifcationItemUpdate :: "+pkgName);
        if (itemId == null) {
            int defaultMsgId[] = {-1};
            itemId = defaultMsgId;
        }

        if (pkgName == null || pkgName.equals("") || !pkgName.equals("email")) {
        	SAEmailNotiLogs.LogE(TAG, "pkgName is null or no value");
        	return;
        }

        SAEmailNotiLogs.LogI(TAG, "sendNotifcationItemUpdate pkg :: "+pkgName);
		SAEmailNotiUtils.runAsync(new Runnable() {
			@Override
			public void run() {
				resetNewCount(NotificationId);
				resetNewMessageFlag();
			}
        });
        if (SAEmailConfig.isNewEmail()) {
            if (SAEmailConfig.isOneApkEmail()) {
                pkgName = "com.samsung.android.email.provider";
            } else {
                pkgName = "com.samsung.android.email.sync";
            }
        } else {
            pkgName = "com.android.email";
        }
        try (Cursor cursor = sContext.getContentResolver().query(SAEmailConfig.getMessageUri(), null, "_id" + "=" + itemId[0], null, null)) {
            if (cursor == null || cursor.getCount() == 0) {
                itemId[0] = 0; // Email Original Msg is deleted.
                SAEmailNotiLogs.LogD(TAG, "Original message is deleted");
            }
        } catch (Exception e) {
            SAEmailNotiLogs.LogE(TAG, "Exeption = " + e.toString());
        }

        Intent bi = new Intent("com.samsung.accessory.intent.action.UPDATE_NOTIFICATION_ITEM", null);
        bi.putExtra("NOTIFICATION_PACKAGE_NAME", pkgName);
        bi.putExtra("NOTIFICATION_ITEM_ID", itemId);
        bi.putExtra("NOTIFICATION_ITEM_URI", "");
        bi.putExtra("NOTIFICATION_ID", NotificationId);
        BroadcastHelper.sendBroadcast(sContext, bi);
    }

    public void sendRemoteWipeMessage() {
        SAEmailNotiLogs.LogD(TAG, "sendRemoteWipeMessage :: ");
        String text = null;
        int seqId = mSeqId;

		SAEmailEASJsonDataModel.AlertEASRemoteWipeMessage mNotificationMessage = new SAEmailEASJsonDataModel.AlertEASRemoteWipeMessage(seqId);
		try {
			text = mNotificationMessage.toJSON().toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		SAEmailNotiLogs.LogV(TAG, ">>> Text sendRemoteWipeMessage : " + text);
		mSeqId++;
		if (text != null) {
			if (isAckSupport) {
				sendEmailData(mNotificationMessage);
			} else {
				write(mConnectedPeerId, text);
			}
		}
    }

    public void sendAttachmentRes(long messageItemid, long attachmentId, String AttachmentName, boolean downloaded) {
        SAEmailNotiLogs.LogD(TAG, "sendAttachmentRes :: ");
        String text = null;
        int seqId = mSeqId;
		SAEmailNotificationJsonDataModel.AttachmentDownloadResMessageParam param = new SAEmailNotificationJsonDataModel.AttachmentDownloadResMessageParam(messageItemid, attachmentId, AttachmentName, downloaded);
		SAEmailNotificationJsonDataModel.AttachmentDownloadResMessage mNotificationMessage = new SAEmailNotificationJsonDataModel.AttachmentDownloadResMessage(param, seqId);
		try {
			text = mNotificationMessage.toJSON().toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		SAEmailNotiLogs.LogV(TAG, ">>> Text sendAttachmentRes message: " + text);
		mSeqId++;
		if (text != null) {
			if (isAckSupport) {
				sendEmailData(mNotificationMessage);
			} else {
				write(mConnectedPeerId, text);
			}
		}
    }

    private void sendAttachmentDownloadRes(Intent intent) {
        long attachmentId = -1;
        long messageItemId = -1;
        long attachmentSize = -1;
        String mimeType = "";
        SAEmailNotiLogs.LogD(TAG, "sendAttachmentDownloadRes :: ");

        messageItemId = intent.getLongExtra("MESSAGE_ITEM_ID", -1);
        Boolean showImages = intent.getBooleanExtra("MESSAGE_SHOW_IMAGE", false);

        if (!showImages) {
            String attachmentname = intent.getStringExtra("ATTACHMENT_NAME");
            String contentUri = "";
            Cursor cursor = null;

            final String[] attachmentProjection = new String[] {
                    "_id", "fileName", "contentUri", "messageKey", "mimeType", "size"};
            try {
                cursor = sContext.getContentResolver().query(SAEmailConfig.getAttachmentUri(),
                                    attachmentProjection, "fileName " + "= ?" + " AND messageKey" + "= " + messageItemId,
                                    new String[] {attachmentname}, null);
            } catch (Exception e) {
                SAEmailNotiLogs.LogE(TAG, "Exeption = " + e.toString());
            }

            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst())
            {
                do {
                    contentUri = cursor.getString(cursor.getColumnIndex("contentUri"));
                    attachmentId = cursor.getLong(cursor.getColumnIndex("_id"));
                    mimeType = cursor.getString(cursor.getColumnIndex("mimeType"));
                    attachmentSize = cursor.getLong(cursor.getColumnIndex("size"));
                    SAEmailNotiLogs.LogE(TAG,"sendAttachmentDownloadRes contentUri :: "+contentUri);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }

            if (mIUHostManager == null) {
                SAEmailNotiLogs.LogD(TAG, "HostManager  == null ");
                bindHMService();
            }
			mSAEmailFTService.addFilestoSend(mPeerAgent, contentUri, attachmentname, messageItemId, attachmentId, mimeType, attachmentSize);
        }
    }
}
