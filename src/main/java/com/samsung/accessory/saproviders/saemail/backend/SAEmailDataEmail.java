package com.samsung.accessory.saproviders.saemail.backend;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.samsung.accessory.saproviders.saemail.SAEmailConfig;
import com.samsung.accessory.saproviders.saemail.SAEmailImageUri;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailNotificationJsonDataModel.AttachDataList;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailNotificationJsonDataModel.ImageDataList;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailNotificationJsonDataModel.PhoneNumberList;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailNotificationJsonDataModel.PolicyDataSet;
import com.samsung.accessory.saproviders.saemail.datastructures.SAEmailEASPolicyDataStructure;
import com.samsung.accessory.saproviders.saemail.datastructures.SAEmailNotificationDataStructure;
import com.samsung.accessory.saproviders.saemail.nsync.model.SAEmailNSyncInfo;
import com.samsung.accessory.saproviders.saemail.nsync.model.SAEmailStateInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

public class SAEmailDataEmail {

    private static final String TAG = "SAEmailDataEmail";
    private static String accountName;
    private static String displayName;
    private static boolean isEasAccount;
    private static int alertType = -1;
    private Context mContext;
    private ContentResolver mContent = null;
    public int mItemId = -1;
    private Object mLockDB = new Object();
    private final static int NOTIFICATION_ID_BASE = 1 << 30;
    private static final int MESSAGE_SMS = 256;

    public SAEmailDataEmail(Context cxt) {
        mContext = cxt;
        mContent = mContext.getContentResolver();
    }

    public ArrayList<SAEmailNotificationDataStructure> getDetails(
            int[] arrayItemIds, String pkgName, int id) {
        ArrayList<SAEmailNotificationDataStructure> caLocalData = new ArrayList<SAEmailNotificationDataStructure>();
        ArrayList<ImageDataList> imgData;
        int nMaxId = arrayItemIds.length;

        if (nMaxId > 100) {
            nMaxId = 100;
        }
        SAEmailNotiLogs.LogD(TAG, "Alerted message size: " + nMaxId);
        setAccountInfo(id);
        boolean isITPolicyAcc = isITPolicyAccount(id);

        Cursor mCursorMessage = null;
        Cursor mCursorBody = null;

        final String[] CONTENT_PROJECTION = {
                "_id",
                "subject",
                "toList",
                "fromList",
                "snippet",
                "timeStamp",
                "ccList",
                "messageType",
                "flagRead",
                "flagStatus",
                "flagFavorite",
                "IRMLicenseFlag"
        };

        StringBuffer selection = new StringBuffer();
        StringBuffer bodySelection = new StringBuffer();

        for (int i = 0; i < nMaxId; i++) {
            selection.append("_id = " + arrayItemIds[i]);
            bodySelection.append("messageKey=" + arrayItemIds[i]);
            if (i < nMaxId - 1) {
                selection.append(" OR ");
                bodySelection.append(" OR ");
            }
        }
        Uri uri = SAEmailConfig.getMessageUri();
        Uri bodyUri = SAEmailConfig.getBodyUri();
        try {
            mCursorMessage = mContent.query(uri, CONTENT_PROJECTION, selection.toString(),
                    null, null);
            mCursorBody = mContent.query(bodyUri, null,
                    bodySelection.toString(), null, null);
        } catch (Exception e) {
            SAEmailNotiLogs.LogE(TAG, "Exeption = " + e.toString());
            if (mCursorMessage != null) {
                try {
                    mCursorMessage.close();
                    mCursorMessage = null;
                } catch (Exception e1) {
                    SAEmailNotiLogs.LogE(TAG, "Exception = " + e.toString());
                } finally {
                    mCursorMessage = null;
                }
            }
        }
        if (mCursorBody != null) {
            mCursorBody.moveToFirst();
        }

        if (mCursorMessage != null && mCursorMessage.getCount() > 0 && mCursorMessage.moveToFirst()) {
            for (int index = 0; index < mCursorMessage.getCount(); index++) {

                mItemId = mCursorMessage.getInt(mCursorMessage
                        .getColumnIndex("_id"));
                SAEmailNotiLogs.LogD(TAG, "getDetails:: " + mItemId);
                String strSubject = mCursorMessage.getString(mCursorMessage
                        .getColumnIndex("subject"));
                String emailAddr = mCursorMessage.getString(mCursorMessage
                        .getColumnIndex("fromList"));
                long base = mCursorMessage.getLong(mCursorMessage
                        .getColumnIndex("timeStamp"));
                boolean isRead = (mCursorMessage.getLong(mCursorMessage
                        .getColumnIndex("flagRead")) == 1) ? true
                        : false;
                int isFavorite = (isEasAccount) ? mCursorMessage.getInt(mCursorMessage
                        .getColumnIndex("flagStatus"))
                        : mCursorMessage.getInt(mCursorMessage
                        .getColumnIndex("flagFavorite"));
                int iRecipientsCnt = 0;

                String toList = mCursorMessage.getString(mCursorMessage
                        .getColumnIndex("toList"));
                String ccList = mCursorMessage.getString(mCursorMessage
                        .getColumnIndex("ccList"));
                JSONArray toReceipiantsList = new JSONArray();
                JSONArray ccRecipiantsList = new JSONArray();

                if (toList != null) {
                    String[] arrTo = toList.split("\u0001");
                    for (int i = 0; i < arrTo.length; i++) {
                        toReceipiantsList.put(arrTo[i]);
                        iRecipientsCnt ++;
                    }
                }

                if (ccList != null) {
                    String[] arrCc = ccList.split("\u0001");
                    for (int i = 0; i < arrCc.length; i++) {
                        ccRecipiantsList.put(arrCc[i]);
                        iRecipientsCnt ++;
                    }
                }

                final int flags = mCursorMessage.getInt(mCursorMessage
                        .getColumnIndex("IRMLicenseFlag"));

                final boolean isSMS = (mCursorMessage.getInt(mCursorMessage.
                            getColumnIndex("messageType")) &
                            MESSAGE_SMS) ==
                            MESSAGE_SMS;

                final boolean isMultipleRecipients = (iRecipientsCnt > 1);

                int nAttachCnt = 0;

                ArrayList<AttachDataList> AttachDatas = getAttachInfo(mItemId);
                nAttachCnt = AttachDatas.size();

                int nBodyPos = getMessageBodyPosition(mItemId, mCursorBody);
                String strBody = new String();
                boolean hasImageInBody = false;

                if (nBodyPos != -1 && mCursorBody != null) {
                    String txtBody = mCursorBody.getString(mCursorBody
                            .getColumnIndex("textContent"));
                    String srcText = mCursorBody.getString(mCursorBody
                            .getColumnIndex("htmlContent"));
                    if (srcText != null) {
                        txtBody = SAEmailDataEmailSnippet.fromHtmlTextWithImage(srcText, 
                                                                srcText.length());
                        hasImageInBody = parseHtmlATag(srcText.toUpperCase());
                        if (hasImageInBody) {
                            SAEmailNotiLogs.LogD(TAG, "body has image");
                        } else {
                            SAEmailNotiLogs.LogD(TAG, "body does not contain image");
                        }
                    }
                    
                    if (txtBody != null) {
                        if (isMaxMsgLength(txtBody)) {
                            char[] arrayBody = txtBody.toCharArray();
                            int len = (arrayBody.length < 500) ? arrayBody.length : 500;
                            char[] newArrayBody = new char[500];
                            for (int i = 0; i < len; i++) {
                                newArrayBody[i] = arrayBody[i];
                            }
                            strBody = new String(newArrayBody, 0, len) + "<tag:thisisover500>";
                        } else {
                            if (!txtBody.equals(" ")) {
                                strBody = txtBody + "<tag:thisisover-1>";
                            } else {
                                strBody = "<tag:thisisover-1>";
                            }
                        }
                    } else {
                        strBody = "<tag:thisisover-1>";
                    }
                } else {
                    strBody = "<tag:thisisover-1>";
                }
                List<String> contentIdList = parseImageDatafromCid(strBody);

                imgData = getImageData(contentIdList, mItemId);

                SAEmailNotificationDataStructure mEmail = new SAEmailNotificationDataStructure();
                mEmail.setPkgName(pkgName);
                mEmail.setItemId(mItemId);
                mEmail.setTime(base);
                mEmail.setContactName("");
                mEmail.setMainText(strSubject);
                mEmail.setPhoneNumber(getAllPhoneNumber(-1));
                mEmail.setTextMessage(strBody);
                mEmail.setEmailAddr(emailAddr);
                mEmail.setAttachedNum(nAttachCnt);
                mEmail.setPhoto("");
                mEmail.setLaunchIntent("com.android.email");
                mEmail.setLaunchToAccIntent("");
                mEmail.setHasImage(hasImageInBody);
                mEmail.setAccountName(accountName);
                mEmail.setDisplayName(displayName);
                mEmail.setIsEASField(isEasAccount);
                mEmail.setIsITPolicyField(isITPolicyAcc);
                mEmail.setNotificationId(id);
                mEmail.setAccountId(id - SAEmailDataEmail.NOTIFICATION_ID_BASE);
                mEmail.setTypeDistinguish(false);
                mEmail.setIsMultipleRecipients(isMultipleRecipients);
                mEmail.setIsSMS(isSMS);
                mEmail.setIRM(flags);
                mEmail.setAlertType(alertType);

                mEmail.setIsRead(isRead);
                mEmail.setFavorite(isFavorite);

                mEmail.setImageData(imgData);

                mEmail.setAttachInfo(AttachDatas);
                mEmail.setToList(toReceipiantsList);
                mEmail.setCCList(ccRecipiantsList);
                caLocalData.add(mEmail);

                if (!mCursorMessage.moveToNext()) {
                    break;
                }
            }
        }
        if (mCursorBody != null)
            mCursorBody.close();
        if (mCursorMessage != null)
            mCursorMessage.close();
        return caLocalData;
    }

    private int getMessageBodyPosition(int rank, Cursor body) {
        if (body != null && body.getCount() > 0 && body.moveToFirst()) {
            do {
                if (body.getInt(body
                        .getColumnIndex("messageKey")) == rank) {
                    return body.getPosition();
                }
            } while (body.moveToNext());
        }
        return -1;
    }


    public static List<String> parseImageDatafromCid(String text) {

        List<String> contentIdList = new ArrayList<String>();
        SAEmailNotiLogs.LogD(TAG,"parseCidTag enter");

        String cidTagRegex = "<tag:cid:+.*?>";
        Pattern pattern = Pattern.compile(cidTagRegex);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            SAEmailNotiLogs.LogD(TAG, "while enter");
            String cidAttachedItem = matcher.group();
            contentIdList.add(cidAttachedItem.substring(9, 
                    cidAttachedItem.length()-1));
        }

        return contentIdList;
    }

    public ArrayList<ImageDataList> getImageData(List<String> srviceId, long msgId) {
        ArrayList<ImageDataList> caImageField = new ArrayList<ImageDataList>();
        StringBuffer selection = new StringBuffer();
        String[] selectionArgs = new String[srviceId.size()];

        for (int i = 0; i < srviceId.size(); i++) {
            selection.append("contentId = ?");
            selectionArgs[i] = srviceId.get(i);
            if (i < srviceId.size() - 1) {
                selection.append(" OR ");
            }
        }

        Cursor Attach = null;

        if (!selection.toString().equals("")) {

            String[] ATTACHMENT_PROJECTION_SHORT = {
                    "fileName", "mimeType",
                    "size", "contentId",
                    "contentUri",
                    "messageKey",
                    "isInline"
            };
            try {
                Attach = mContent.query(
                        SAEmailConfig.getAttachmentUri(), ATTACHMENT_PROJECTION_SHORT,
                        "(" + selection.toString() + ")" +
                               " AND isInline == 1" +
                                " AND messageKey = " +
                                msgId, selectionArgs, null);
            } catch (Exception e) {
                SAEmailNotiLogs.LogE(TAG, "Exeption = " + e.toString());
            }

            if (Attach != null && Attach.getCount() > 0 && Attach.moveToFirst()) {
                do {
                    ImageDataList mImageItem = new ImageDataList();
                    mImageItem.setContentId(Attach.getString(Attach
                            .getColumnIndex("contentId")));
                    mImageItem.setContentType(Attach.getString(Attach
                            .getColumnIndex("mimeType")));
                    mImageItem.setContentName(Attach.getString(Attach
                            .getColumnIndex("fileName")));
                    mImageItem.setContentSize(Attach.getInt(Attach
                            .getColumnIndex("size")));
                    if(Attach.getString(Attach
                            .getColumnIndex("contentUri")) != null)
                    {
                        byte[] resizedImageData = doImageResizing(Uri.parse(Attach.getString(Attach
                                .getColumnIndex("contentUri"))),
                                Attach.getInt(Attach
                                .getColumnIndex("size")));

                        if (resizedImageData != null) {
                            String resizedImageString = Base64.encodeToString(
                                    resizedImageData, Base64.NO_WRAP);
                            mImageItem.setContentData(resizedImageString);
                        }
                    }
                    caImageField.add(mImageItem);
                } while (Attach.moveToNext());
            }
        }
        if (Attach != null)
            Attach.close();
        return caImageField;
    }

    private byte[] doImageResizing(Uri uri, int dataSize) {

        Log.d(TAG, "uri = " + uri);
        SAEmailImageUri index;
        try {
            index = new SAEmailImageUri(mContext, uri);
            byte[] DataMsgs = null;
            Log.d(TAG, "size = " + dataSize);
            if (dataSize <= 51200
                    && index.mWidth <= 360) {

                Log.d(TAG, "send original image.");

                DataMsgs = index.getOriginalImageData(mContext, uri);

            } else {
                DataMsgs = index.getResizedImageData(
                        360,
                        360,
                        102400,
                        uri, mContext);
                Log.d(TAG, "send resized image.");
            }

            return DataMsgs;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "****resizing failed****");
        }
        return null;
    }

    public ArrayList<AttachDataList> getAttachInfo(int nAttachId) {
        ArrayList<AttachDataList> caAttachField = new ArrayList<AttachDataList>();
        Cursor mCursorAttch = null;

        final String[] ATTACHMENT_PROJECTION_SHORT = {
                "_id",
                "fileName",
                "mimeType",
                "size",
                "messageKey",
                "isInline"
        };

        try {
            mCursorAttch = mContent.query(
                    SAEmailConfig.getAttachmentUri(), ATTACHMENT_PROJECTION_SHORT,
                    "messageKey=" + nAttachId + " AND isInline != 1",
                    null,
                    null);

        } catch (Exception e) {
            SAEmailNotiLogs.LogE(TAG, "Exeption = " + e.toString());
        }
        if (mCursorAttch != null && mCursorAttch.getCount() > 0 && mCursorAttch.moveToFirst()) {
            do {
                AttachDataList mAttachItem = new AttachDataList();
                mAttachItem.setContentId(mCursorAttch.getInt(mCursorAttch
                        .getColumnIndex("_id")));
                mAttachItem.setContentType(mCursorAttch.getString(mCursorAttch
                        .getColumnIndex("mimeType")));
                mAttachItem.setContentName(mCursorAttch.getString(mCursorAttch
                        .getColumnIndex("fileName")));
                mAttachItem.setContentSize(mCursorAttch.getInt(mCursorAttch
                        .getColumnIndex("size")));
                caAttachField.add(mAttachItem);
            } while (mCursorAttch.moveToNext());
        }
        if (mCursorAttch != null)
            mCursorAttch.close();
        return caAttachField;
    }

    public static boolean parseHtmlATag(String htmlText) {
        SAEmailNotiLogs.LogD(TAG, "parseHtmlATag enter");
        if(htmlText == null)
            return false;
        String htmlATagRegex = "<IMG+.*?>";
        Pattern pattern = Pattern.compile(htmlATagRegex);
        Matcher matcher = pattern.matcher(htmlText);

        while (matcher.find()) {
            SAEmailNotiLogs.LogD(TAG, "while enter");
            String htmlTagItem = matcher.group();

            if (htmlTagItem != null) {
                SAEmailNotiLogs.LogD(TAG, "if enter");
                if (htmlTagItem.contains("SRC=\"")
                        || htmlTagItem
                                .contains("SRC='")) {
                    SAEmailNotiLogs.LogD(TAG, "returning true");
                    return true; /* html includes image attachment */
                }
            }
        }

        return false;
    }

    public boolean isEasAccount(int notificationId) {
        Cursor cursorAccount = null;
        Cursor cursorHostAuth = null;
        Cursor cursorPolicies = null;

        final String selectionFields = "_id =" +
                notificationId;

        Boolean isExchange = false;
        try {

            cursorAccount = mContent.query(
                    SAEmailConfig.getAccountUri(), null, selectionFields, null, null);

            if (cursorAccount != null && cursorAccount.getCount() > 0) {
                cursorAccount.moveToFirst();
                long hostAuth = cursorAccount.getLong(cursorAccount
                        .getColumnIndex("hostAuthKeyRecv"));
                cursorHostAuth = mContent.query(
                        SAEmailConfig.getHostauthUri(), null, "_id ="
                                + hostAuth, null, null);
                if (cursorHostAuth != null && cursorHostAuth.getCount() > 0) {
                    cursorHostAuth.moveToFirst();
                    isExchange = "eas".equals(cursorHostAuth
                            .getString(cursorHostAuth
                                    .getColumnIndex("protocol")));
                    if (isExchange) {
                        cursorPolicies = mContent.query(
                                SAEmailConfig.getPolicyUri(), null,
                                "account_id = " + notificationId, null, null);

                        if (cursorPolicies == null
                                || cursorPolicies.getCount() <= 0) {
                            return false;
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursorAccount != null && !cursorAccount.isClosed())
                cursorAccount.close();
            if (cursorHostAuth != null && !cursorHostAuth.isClosed())
                cursorHostAuth.close();
            if (cursorPolicies != null && !cursorPolicies.isClosed())
                cursorPolicies.close();
        }

        return isExchange;
    }

    
    public void setAccountInfo(int notificationId) {
        Cursor cursorAccount = null;
        Cursor cursorHostAuth = null;

        final String selectionFields = "_id =" + (notificationId- SAEmailDataEmail.NOTIFICATION_ID_BASE);
        accountName = null;
        displayName = null;
        isEasAccount = false;
        alertType = -1;
        try {
            cursorAccount = mContent.query(
                    SAEmailConfig.getAccountUri(), null, selectionFields, null, null);

            if (cursorAccount != null && cursorAccount.getCount() > 0) {
                cursorAccount.moveToFirst();
                accountName = cursorAccount.getString(cursorAccount.getColumnIndex("emailAddress"));
                displayName = cursorAccount.getString(cursorAccount.getColumnIndex("displayName"));
                long hostAuth = cursorAccount.getLong(cursorAccount.getColumnIndex("hostAuthKeyRecv"));
                cursorHostAuth = mContent.query(SAEmailConfig.getHostauthUri(), null, "_id =" + hostAuth, null, null);
                if (cursorHostAuth != null && cursorHostAuth.getCount() > 0) {
                    cursorHostAuth.moveToFirst();
                    isEasAccount = "eas".equals(cursorHostAuth.getString(cursorHostAuth.getColumnIndex("protocol")));
                }

                int flags = cursorAccount.getInt(cursorAccount.getColumnIndex("flags"));
                String ringTone = cursorAccount.getString(cursorAccount.getColumnIndex("ringtoneUri"));
                boolean isVibrateonly = ((flags & 2) != 0);

                if(ringTone != null) {
                    if(isVibrateonly){
                       alertType = 3;
                    } else {
                       alertType = 2;
                    }
                } else {
                    if(isVibrateonly){
                        alertType = 1;
                    } else {
                        alertType = 0;
                    }
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            if (cursorAccount != null && !cursorAccount.isClosed())
                cursorAccount.close();
            if (cursorHostAuth != null && !cursorHostAuth.isClosed())
                cursorHostAuth.close();

        }

    }

    public List<Integer> getEasAccountIds() {
        List<Integer> easAccountList = new ArrayList<Integer>();

        Cursor cursorAccount = null;
        Cursor cursorHostAuth = null;
        Cursor cursorPolicies = null;
        String[] selectionFields = { "_id", "hostAuthKeyRecv"};

        try {

            cursorAccount = mContent.query(SAEmailConfig.getAccountUri(), selectionFields, null, null, null);

            if (cursorAccount != null && cursorAccount.getCount() > 0) {
                cursorAccount.moveToFirst();
                do {
                    long hostAuth = cursorAccount.getLong(cursorAccount.getColumnIndex("hostAuthKeyRecv"));
                    cursorHostAuth = mContent.query(SAEmailConfig.getHostauthUri(), null, "_id = " + hostAuth, null, null);

                    if (cursorHostAuth != null && cursorHostAuth.getCount() > 0) {
                        cursorHostAuth.moveToFirst();
                        boolean isExchange = "eas".equals(cursorHostAuth.getString(cursorHostAuth.getColumnIndex("protocol")));
                        int id = cursorHostAuth.getInt(cursorHostAuth.getColumnIndex("accountKey"));
                        if (isExchange) {

                            cursorPolicies = mContent.query(SAEmailConfig.getPolicyUri(), null, "account_id = " + id, null, null);
                            if (cursorPolicies != null && cursorPolicies.getCount() > 0) {
                                easAccountList.add(id);
                            }
                        }

                    }
                    if (cursorHostAuth != null && !cursorHostAuth.isClosed())
                        cursorHostAuth.close();
                    if (cursorPolicies != null && !cursorPolicies.isClosed())
                        cursorPolicies.close();

                } while (cursorAccount.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            if (cursorAccount != null && !cursorAccount.isClosed())
                cursorAccount.close();
        }

        return easAccountList;
    }


    // True when the account has a PasswordMode policy with a value above zero.
    public boolean isITPolicyAccount(int id) {
        Cursor cursorPolicies = null;
        boolean isITPolicy = false;
        int accountKey = id - SAEmailDataEmail.NOTIFICATION_ID_BASE;

        final String selectionPolicies = "account_id =" + accountKey
                + " AND name = 'PasswordMode'";
        try {
            cursorPolicies = mContent.query(SAEmailConfig.getPolicyUri(), null, selectionPolicies, null, null);

            if (cursorPolicies != null && cursorPolicies.getCount() > 0) {
                cursorPolicies.moveToFirst();
                int passwordMode = cursorPolicies.getInt(cursorPolicies.getColumnIndex("value"));
                isITPolicy = (passwordMode > 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursorPolicies != null && !cursorPolicies.isClosed())
                cursorPolicies.close();
        }
        return isITPolicy;
    }

    public PolicyDataSet getAccountEASpolicy(int accountId) {
        Uri uriPolicy = null;
        SAEmailEASPolicyDataStructure mEasPolicy = new SAEmailEASPolicyDataStructure();
        PolicyDataSet mPolicySet = null;
        Cursor mCursor = null;

        uriPolicy = SAEmailConfig.getPolicyUri();

        try {
            mCursor = mContent
                    .query(uriPolicy, null,
                            "account_id = " + accountId, null, null);

            if (mCursor != null && mCursor.getCount() > 0) {
                mCursor.moveToFirst();
                do {
                    if (mCursor.getString(
                            mCursor.getColumnIndex("name"))
                            .equals("PasswordMode")) {
                        mEasPolicy.setDevicePasswordEnabled(mCursor.getInt(
                                mCursor.getColumnIndex("value")) != 0);
                        mEasPolicy.setPasswordMode(mCursor.getInt(
                                mCursor.getColumnIndex("value")));
                    } else if (mCursor
                            .getString(
                                    mCursor.getColumnIndex("name"))
                            .equals("AllowSimpleDevicePassword")) {
                        mEasPolicy.setAllowSimpleDevicePassword(mCursor.getString(
                                mCursor.getColumnIndex("value")).equalsIgnoreCase("true"));
                    } else if (mCursor
                            .getString(
                                    mCursor.getColumnIndex("name"))
                            .equals("MinPasswordComplexCharacters")) {
                        mEasPolicy.setMinPasswordComplexCharacters(mCursor.getInt(
                                mCursor.getColumnIndex("value")));
                    } else if (mCursor
                            .getString(
                                    mCursor.getColumnIndex("name"))
                            .equals("MinDevicePasswordLength")) {
                        mEasPolicy.setMinDevicePasswordLength(mCursor.getInt(
                                mCursor.getColumnIndex("value")));
                    } else if (mCursor
                            .getString(
                                    mCursor.getColumnIndex("name"))
                            .equals("MaxDevicePasswordFailedAttempts")) {
                        mEasPolicy.setMaxDevicePasswordFailedAttempts(mCursor
                                .getInt(mCursor
                                        .getColumnIndex("value")));
                    } else if (mCursor
                            .getString(
                                    mCursor.getColumnIndex("name"))
                            .equals("MaxInactivityTime")) {
                        mEasPolicy.setMaxInactivityTime(mCursor.getInt(
                                mCursor.getColumnIndex("value")));
                    } else if (mCursor
                            .getString(
                                    mCursor.getColumnIndex("name"))
                            .equals("PasswordRecoveryEnabled")) {
                        mEasPolicy.setPasswordRecoveryEnabled(mCursor.getString(
                                mCursor.getColumnIndex("value")).equalsIgnoreCase("true"));
                    } else if (mCursor
                            .getString(
                                    mCursor.getColumnIndex("name"))
                            .equals("DevicePasswordExpiration")) {
                        mEasPolicy.setDevicePasswordExpiration(mCursor
                                .getInt(mCursor
                                        .getColumnIndex("value")));
                    } else if (mCursor
                            .getString(
                                    mCursor.getColumnIndex("name"))
                            .equals("DevicePasswordHistory")) {
                        mEasPolicy.setDevicePasswordHistory(mCursor.getInt(
                                mCursor.getColumnIndex("value")));
                    } else if (mCursor
                            .getString(
                                    mCursor.getColumnIndex("name"))
                            .equals("RequireDeviceEncryption")) {
                        mEasPolicy.setRequireDeviceEncryption(mCursor.getString(
                                mCursor.getColumnIndex("value")).equalsIgnoreCase("true"));
                    } else if (mCursor
                            .getString(
                                    mCursor.getColumnIndex("name"))
                            .equals("AllowBluetoothMode")) {
                        mEasPolicy.setAllowBluetoothMode(mCursor.getInt(mCursor
                                .getColumnIndex("value")) > 1);
                    } else if (mCursor
                            .getString(
                                    mCursor.getColumnIndex("name"))
                            .equals("AllowBrowser")) {
                        mEasPolicy.setAllowBrowser(mCursor.getString(
                                mCursor.getColumnIndex("value")).equalsIgnoreCase("true"));
                    } else if (mCursor
                            .getString(
                                    mCursor.getColumnIndex("name"))
                            .equals("AllowCamera")) {
                        mEasPolicy.setAllowCamera(mCursor.getString(
                                mCursor.getColumnIndex("value")).equalsIgnoreCase("true"));
                    } else if (mCursor
                            .getString(
                                    mCursor.getColumnIndex("name"))
                            .equals("AllowPOPIMAPEmail")) {
                        mEasPolicy.setAllowPopImapEmail(mCursor.getString(
                                mCursor.getColumnIndex("value")).equalsIgnoreCase("true"));
                    } else if (mCursor
                            .getString(
                                    mCursor.getColumnIndex("name"))
                            .equals("AllowDesktopSync")) {
                        mEasPolicy.setAllowDesktopSync(mCursor.getString(
                                mCursor.getColumnIndex("value")).equalsIgnoreCase("true"));
                    } else if (mCursor
                            .getString(
                                    mCursor.getColumnIndex("name"))
                            .equals("AllowInternetSharing")) {
                        mEasPolicy.setAllowInternetSharing(mCursor.getString(
                                mCursor.getColumnIndex("value")).equalsIgnoreCase("true"));
                    } else if (mCursor
                            .getString(
                                    mCursor.getColumnIndex("name"))
                            .equals("AllowStorageCard")) {
                        mEasPolicy.setAllowStorageCard(mCursor.getString(
                                mCursor.getColumnIndex("value")).equalsIgnoreCase("true"));
                    } else if (mCursor
                            .getString(
                                    mCursor.getColumnIndex("name"))
                            .equals("AllowTextMessaging")) {
                        mEasPolicy.setAllowTextMessaging(mCursor.getString(
                                mCursor.getColumnIndex("value")).equalsIgnoreCase("true"));
                    } else if (mCursor
                            .getString(
                                    mCursor.getColumnIndex("name"))
                            .equals("AllowWifi")) {
                        mEasPolicy.setAllowWifi(mCursor.getString(
                                mCursor.getColumnIndex("value")).equalsIgnoreCase("true"));
                    }
                } while (mCursor.moveToNext());
            }

            if (mEasPolicy.getPasswordMode() == 0) {
                mPolicySet = new PolicyDataSet(
                        mEasPolicy.getPasswordMode(),
                        false,
                        mEasPolicy.getAllowSimpleDevicePassword(),
                        0,
                        0,
                        0,
                        mEasPolicy.getMaxInactivityTime(),
                        false, 0,
                        0,
                        false,
                        mEasPolicy.getAllowBluetoothMode(),
                        mEasPolicy.getAllowBrowser(),
                        mEasPolicy.getAllowCamera(),
                        mEasPolicy.getAllowPopImapEmail(),
                        mEasPolicy.getAllowDesktopSync(),
                        mEasPolicy.getAllowInternetSharing(),
                        mEasPolicy.getAllowStorageCard(),
                        mEasPolicy.getAllowTextMessaging(),
                        mEasPolicy.getAllowWifi());
            } else {
                mPolicySet = new PolicyDataSet(
                        mEasPolicy.getPasswordMode(),
                        mEasPolicy.getDevicePasswordEnabled(),
                        mEasPolicy.getAllowSimpleDevicePassword(),
                        mEasPolicy.getMinPasswordComplexCharacters(),
                        mEasPolicy.getMinDevicePasswordLength(),
                        mEasPolicy.getMaxDevicePasswordFailedAttempts(),
                        mEasPolicy.getMaxInactivityTime(),
                        mEasPolicy.getPasswordRecoveryEnabled(),
                        mEasPolicy.getDevicePasswordExpiration(),
                        mEasPolicy.getDevicePasswordHistory(),
                        mEasPolicy.getRequireDeviceEncryption(),
                        mEasPolicy.getAllowBluetoothMode(),
                        mEasPolicy.getAllowBrowser(),
                        mEasPolicy.getAllowCamera(),
                        mEasPolicy.getAllowPopImapEmail(),
                        mEasPolicy.getAllowDesktopSync(),
                        mEasPolicy.getAllowInternetSharing(),
                        mEasPolicy.getAllowStorageCard(),
                        mEasPolicy.getAllowTextMessaging(),
                        mEasPolicy.getAllowWifi());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }

        return mPolicySet;

    }

    public ArrayList<PhoneNumberList> getAllPhoneNumber(int fid) {
        ArrayList<PhoneNumberList> caPhoneNo = new ArrayList<PhoneNumberList>();

        if (fid < 0) {
            PhoneNumberList mPhoneNumberitem = new PhoneNumberList();

            mPhoneNumberitem.setMsgNumber("");
            mPhoneNumberitem.setMsgType("");
            caPhoneNo.add(mPhoneNumberitem);
        }
        return caPhoneNo;
    }

    public String getAccountNamebyId(int id) {
        Cursor cursorAccount = null;
        String accountName = "";
   
        final String selectionFields = "_id =" + id;
        try {
            cursorAccount = mContent.query(
                    SAEmailConfig.getAccountUri(), null, selectionFields, null, null);

            if (cursorAccount != null && cursorAccount.getCount() > 0) {
                cursorAccount.moveToFirst();
                accountName = cursorAccount.getString(cursorAccount
                        .getColumnIndex("emailAddress"));
                
            }
        } catch (Exception e) {
            
            e.printStackTrace();
        } finally{
            if (cursorAccount != null && !cursorAccount.isClosed())
                cursorAccount.close();
            }
   
        return accountName;
    }

    private boolean isMaxMsgLength(String inputMsg) {
        return inputMsg.length() >= 498;
    }

    private void updateDeleteStateItem() {
        SAEmailNotiLogs.LogD(TAG, "updateDeleteStateItem()");
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        ContentProviderOperation.Builder b = ContentProviderOperation.newUpdate(SAEmailStateInfo.CONTENT_URI);
        b.withValue(SAEmailStateInfo.COLUMN_ISDELETED, 0);
        ops.add(b.build());
        try {
            mContent.applyBatch(SAEmailNSyncInfo.AUTHORITY, ops);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
        ops.clear();
    }

    public void updateMessageDBState() {
        int[] arrayItemIds = null;

        updateDeleteStateItem();

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        Cursor result = mContent.query(SAEmailStateInfo.CONTENT_URI, null, null, null, null);
        List<Long> irmMailboxFound = new ArrayList<Long>();
        if (result != null && result.getCount() > 0) {
            arrayItemIds = new int[result.getCount()];
            int i = 0;
            result.moveToFirst();
            do {
                arrayItemIds[i++] = result.getInt(result
                        .getColumnIndex("item_id"));
            } while (result.moveToNext());
        }
        if (result != null && !result.isClosed())
            result.close();

        if (arrayItemIds != null) {
            int nMaxId = arrayItemIds.length;

            Cursor mMessageDeleted = null;
            Cursor mMessageLeft = null;

            final String[] CONTENT_PROJECTION_SHORT = {
                    "_id", "flagRead", "flagFavorite",
                    "accountKey", "flagStatus",
            "mailboxType", "accountSchema", "mailboxKey",
            "IRMLicenseFlag"
         };

            final String[] MAILBOX_PROJECTION = {
                    "_id",
                    "accountKey",
                    "type"
            };

            StringBuffer selection = new StringBuffer();

            for (int i = 0; i < nMaxId; i++) {
                selection.append("_id = " + arrayItemIds[i]);
                if (i < nMaxId - 1) {
                    selection.append(" OR ");
                }
            }
            Uri uri = SAEmailConfig.getMessageUri();
            Uri uriMailbox = SAEmailConfig.getMailboxUri();

            try {
            mMessageDeleted = mContent.query(uri, CONTENT_PROJECTION_SHORT, selection.toString(),
                    null, null);

                mMessageLeft = mContent
                        .query(uriMailbox, MAILBOX_PROJECTION,
                                              "type = 6",
                                null, null);
            } catch (Exception e) {
                SAEmailNotiLogs.LogE(TAG, "Exeption = " + e.toString());
                if (mMessageDeleted != null) {
                    try {
                        mMessageDeleted.close();
                        mMessageDeleted = null;
                    } catch (Exception ee) {
                        SAEmailNotiLogs.LogE(TAG, "Exception = " + e.toString());
                    } finally {
                        mMessageDeleted = null;
                    }
                }
            }

            if (mMessageLeft != null && mMessageLeft.getCount() > 0
                    && mMessageLeft.moveToFirst()) {
                for (int i = 0; i < mMessageLeft.getCount(); i++) {
                    int itemId = mMessageLeft
                            .getColumnIndex("_id");
                    long irmMailboxId = mMessageLeft.getLong(itemId);
                    SAEmailNotiLogs.LogD(TAG, "get mailbox Details:: " + irmMailboxId);
                    irmMailboxFound.add(irmMailboxId);
                    if (!mMessageLeft.moveToNext()) {
                        break;
                    }
                }
            }

            if (mMessageDeleted != null && mMessageDeleted.getCount() > 0
                    && mMessageDeleted.moveToFirst()) {
                for (int i = 0; i < mMessageDeleted.getCount(); i++) {
                    final int itemId = mMessageDeleted
                            .getInt(mMessageDeleted
                                    .getColumnIndex("_id"));

                    SAEmailNotiLogs.LogD(TAG, "get message Details:: " + itemId);
                    final long accountId = mMessageDeleted.getLong(mMessageDeleted
                            .getColumnIndex("accountKey"));
                    final long existReadMsg = mMessageDeleted.getLong(mMessageDeleted
                            .getColumnIndex("flagRead"));
                    final long existFavMsg = mMessageDeleted.getLong(mMessageDeleted
                            .getColumnIndex("flagFavorite"));
                    final long flagStatus = mMessageDeleted.getLong(mMessageDeleted
                            .getColumnIndex("flagStatus"));
                    final long irmMailbox = mMessageDeleted.getLong(mMessageDeleted
                            .getColumnIndex("mailboxKey"));
                    final String accountSchema =
                            mMessageDeleted.getString(mMessageDeleted
                            .getColumnIndex("accountSchema"));
                    final long irmValue = mMessageDeleted.getLong(mMessageDeleted
                            .getColumnIndex("IRMLicenseFlag"));
         
                    ContentProviderOperation.Builder output = ContentProviderOperation.newUpdate(SAEmailStateInfo.CONTENT_URI);
                    output.withSelection("item_id =? ",
                            new String[] {
                                String.valueOf(itemId)
                            });
                    output.withValue(SAEmailStateInfo.COLUMN_ACCOUNT_ID, accountId);
                    output.withValue(SAEmailStateInfo.COLUMN_READ, existReadMsg);

                    if (accountSchema != null) {
                        output.withValue(SAEmailStateInfo.COLUMN_FLAG, flagStatus);
                    } else {
                        output.withValue(SAEmailStateInfo.COLUMN_FLAG, existFavMsg);
                    }
                    output.withValue(SAEmailStateInfo.COLUMN_ISEAS, (accountSchema != null) ? 1 : 0);
                    output.withValue(SAEmailStateInfo.COLUMN_ISDELETED,
                            (irmMailboxFound.contains(irmMailbox) ? 0 : 1));
                    output.withValue(SAEmailStateInfo.COLUMN_IRM_DELETED, irmValue);
                    ops.add(output.build());
                    if (!mMessageDeleted.moveToNext()) {
                        break;
                    }
                }
                synchronized (mLockDB) {
                    try {
                        mContent.applyBatch(SAEmailNSyncInfo.AUTHORITY, ops);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (OperationApplicationException e) {
                        e.printStackTrace();
                    }
                }
            }
            ops.clear();
            if (mMessageDeleted != null)
                mMessageDeleted.close();

            if (mMessageLeft != null)
                mMessageLeft.close();
        }
    }
}
