/*
 * Holds one notification as a mutable record of text, flags, identifiers, icon bytes, icon content
 * URIs, image URI lists and up to three actions, and moves that data to and from JSON. The static
 * updateSNotiFromJson parses the JSON string kept in mJsonStr and copies its keys onto the same
 * unit through the setters. Along the way it calls loadIconInfo, which pulls icon bytes from the
 * image cache of the NotificationData singleton's database provider. The reverse direction uses
 * setIconUriByCacheDb, which stores an icon in that cache and records the resulting content URI.
 * The numeric icon type (1 small, 2 large, 3 big large, 4 big picture) is the shared key that
 * getIcon, setIcon, getIconUri and setIconUri all switch on.
 */
package com.samsung.accessory.goproviders.sanotificationservice.others;

import android.app.PendingIntent;
import android.net.Uri;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import com.samsung.accessory.goproviders.sanotificationservice.data.NotificationData;
import com.samsung.accessory.goproviders.sanotificationservice.define.NotificationAction;
import com.samsung.accessory.goproviders.sanotificationservice.util.CommonUtil;
import com.samsung.accessory.goproviders.sanotificationservice.util.NSLog;
import com.samsung.accessory.goproviders.sanotificationservice.util.UtilMessagingStyle;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationUnit {

    private static final String TAG = "NotificationUnit";
    /**
     * Final and created in every constructor, so it is never null; addAction appends to it and
     * getActions hands out this same live list.
     */
    private final List<NotificationAction> actions;

    private int sequenceNumber;
    private int source;

    private boolean bShouldPopUP;
    private boolean bSetRouting;
    private int notiFlag;
    private boolean isSamsungEmail;

    /**
     * Icon byte fields are written only through the setters below, which keep a private copy of
     * the input. Null or zero-length input leaves whatever was stored before.
     */
    private byte[] thumbNail;
    private byte[] smallIcon;
    private byte[] largeIcon;
    private byte[] bigPicture;
    private byte[] bigLargeIcon;
    private byte[] richImageUriResponse;
    private byte[] imageUriResponse;
    /**
     * Both extender strings are replaced by updateSNotiFromJson only when their keys are present,
     * so otherwise they keep their last value, starting from "".
     */
    private String extraExtender = "";
    private String wearExtender = "";
    private String bigLargeIconURL = "";
    private String bigPictureURL = "";
    private String smallIconURL = "";
    private String largeIconURL = "";

    public void setExtraExtender(String extra_Extender) {
        this.extraExtender = extra_Extender;
    }

    public String getExtraExtender() {
        return this.extraExtender;
    }

    public void setWearExtender(String wear_Extender) {
        this.wearExtender = wear_Extender;
    }

    public String getWearExtender() {
        return this.wearExtender;
    }

    /**
     * The 100 is only the initial capacity, not a limit on the number of URIs.
     */
    private List<Uri> imageForSendUris = new ArrayList<Uri>(100);

    /**
     * Replaces the list reference itself, so later addImageForSendUri calls add to the caller's
     * list.
     */
    public void setImageForSendUris(List<Uri> uris) {
        this.imageForSendUris = uris;
    }

    public List<Uri> getImageForSendUris() {
        return this.imageForSendUris;
    }

    private ArrayList<Uri> allImageUris = new ArrayList<Uri>();

    public ArrayList<Uri> getAllImageUris() {
        return allImageUris;
    }

    /**
     * Like setImageForSendUris, this keeps the given list object, and addAllImageUri then mutates
     * it.
     */
    public void setAllImageUris(ArrayList<Uri> allImageUris) {
        this.allImageUris = allImageUris;
    }

    /**
     * Skips a URI that is already present (Uri.equals), so the list stays free of duplicates; the
     * check is a linear scan.
     */
    public void addAllImageUri(Uri imageUri) {
        if (!this.allImageUris.contains(imageUri)) {
            this.allImageUris.add(imageUri);
        }
    }

    public void addImageForSendUri(Uri imageUri) {
        if (!this.imageForSendUris.contains(imageUri)) {
            this.imageForSendUris.add(imageUri);
        }
    }

    private String appLabel = "";

    public String getAppLabel() {
        return appLabel;
    }

    public void setAppLabel(String app_Label) {
        this.appLabel = app_Label;
    }

    private boolean bSendAllImage;

    public boolean isSendAllImage() {
        return bSendAllImage;
    }

    public void setSendAllImage(boolean sendAllImage) {
        this.bSendAllImage = sendAllImage;
    }

    private String groupKey = "";

    public void setGroupKey(String groupKey) {
        this.groupKey = groupKey;
    }

    public String getGroupKey() {
        return this.groupKey;
    }

    private String sortKey = "";

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    private String windowId = "";

    public void setWindowID(String windowId) {
        this.windowId = windowId;
    }

    /**
     * From Lollipop on, the key of the status bar notification is the window id. Older releases
     * have no such key, so one is built from the package name, notification id and tag through
     * CommonUtil.generateWindowId.
     */
    public void setWindowID(StatusBarNotification sbn) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.windowId = sbn.getKey();
        } else {
            this.windowId = CommonUtil.generateWindowId(sbn.getPackageName(), sbn.getId(), sbn.getTag());
        }
    }

    public String getSortKey() {
        return this.sortKey;
    }

    /**
     * Leaves sequenceNumber, source, time and the flags at Java defaults, and line1 and line2 at
     * null. The notification id is set to -1, matching the field default.
     */
    public NotificationUnit() {
        actions = new ArrayList<NotificationAction>();

        this.largeIcon = null;
        this.smallIcon = null;
        this.bigPicture = null;
        this.bigLargeIcon = null;

        this.notificationId = -1;
        this.smallIconURL = "";
        this.largeIconURL = "";
        this.bigLargeIconURL = "";

        this.messagingStyle = null;
        this.category = null;
    }

    /**
     * This is the only constructor that takes the JSON string updateSNotiFromJson later parses,
     * and the only one that sets sequenceNumber, source, line1 and line2. Because
     * updateSNotiFromJson chooses how to decode the thumbnail by source, that value must be right
     * before the JSON is applied.
     */
    public NotificationUnit(final int sequenceNumber, final int notificationID, final String key, final long time,
            final String line1, final String line2, final String tag, final int bIsUrgent, final int source,
            final String jsonObject) {
        this.sequenceNumber = sequenceNumber;
        this.notificationId = notificationID;
        this.applicationPackage = key;
        this.time = time;
        this.line1 = line1;
        this.line2 = line2;
        this.tag = tag;
        this.bIsUrgent = bIsUrgent;
        this.source = source;
        this.bShouldPopUP = false;
        this.bSetRouting = false;
        this.notiFlag = 0;
        this.thumbNail = null;
        this.pendingIntent = null;
        this.contactName = "";
        this.iAlertType = 0;
        this.mJsonStr = jsonObject;
        actions = new ArrayList<NotificationAction>();

        this.largeIcon = null;
        this.smallIcon = null;
        this.bigPicture = null;
        this.bigLargeIcon = null;
        this.smallIconURL = "";
        this.largeIconURL = "";
        this.bigLargeIconURL = "";

        this.messagingStyle = null;
        this.category = null;
    }

    /**
     * The boolean urgency is stored as an int, with true as 1 and false as 0. mJsonStr starts as
     * null, so updateSNotiFromJson has nothing to read until setJsonString is called.
     */
    public NotificationUnit(final String packageName, final int notificationUserId, final long postTime,
            final int notificationId, final String id, final boolean bIsUrgent, final String richjson) {

        this.applicationPackage = packageName;
        this.notificationUserId = notificationUserId;
        this.time = postTime;
        this.notificationId = notificationId;
        this.tag = id;
        this.bIsUrgent = (bIsUrgent) ? 1 : 0;
        this.bShouldPopUP = false;
        this.bSetRouting = false;
        this.notiFlag = 0;
        this.thumbNail = null;
        this.pendingIntent = null;
        this.mJsonStr = null;
        this.contactName = "";
        this.stringActionFromRemote = "";
        this.richjson = richjson;

        this.iAlertType = 0;
        actions = new ArrayList<NotificationAction>();

        this.largeIcon = null;
        this.smallIcon = null;
        this.bigPicture = null;
        this.bigLargeIcon = null;
        this.smallIconURL = "";
        this.largeIconURL = "";
        this.bigLargeIconURL = "";

        this.messagingStyle = null;
        this.category = null;
    }

    /**
     * Without a tag parameter, the tag falls back to the same placeholder string the field starts
     * with. The unit is always marked urgent (1), and the given UUID is stored.
     */
    public NotificationUnit(final String packageName, final int notificationId, final long postTime,
            final String richjson, final UUID uuid) {

        this.applicationPackage = packageName;
        this.time = postTime;
        this.notificationId = notificationId;
        this.tag = "#%_VALUE_NULL_%#";
        this.bIsUrgent = 1;
        this.bShouldPopUP = false;
        this.bSetRouting = false;
        this.notiFlag = 0;
        this.thumbNail = null;
        this.pendingIntent = null;
        this.mJsonStr = null;
        this.contactName = "";
        this.stringActionFromRemote = "";
        this.richjson = richjson;
        this.uuid = uuid;

        this.iAlertType = 0;
        actions = new ArrayList<NotificationAction>();
        this.largeIcon = null;
        this.smallIcon = null;
        this.bigPicture = null;
        this.bigLargeIcon = null;
        this.smallIconURL = "";
        this.largeIconURL = "";
        this.bigLargeIconURL = "";

        this.messagingStyle = null;
        this.category = null;
    }

    private UtilMessagingStyle messagingStyle;
    private String category;

    private String mJsonStr;
    private String addline = "";
    /**
     * The associated id and tag keep these defaults unless the JSON carries the keys, because
     * updateSNotiFromJson sets them only when the keys exist.
     */
    private String associatedNotiTag = "#%_VALUE_NULL_%#";
    private String bigContentTitle = "";
    private String bigText = "";
    private String contactName = "";
    private String contentText = "";
    private String contentTitle = "";
    private String customField1 = "";
    private String customField2 = "";
    private String infoText = "";
    private String applicationPackage = "";
    /**
     * Unlike the associated id, this is reset to -1 on every updateSNotiFromJson call whose JSON
     * lacks NOTIFICATION_ITEM_IDENTIFIER.
     */
    private int appliedItemDBID = -1;
    private int associatedNotiID = -1;
    private int bIsUrgent;
    private int iAlertType;
    private int iStatus;
    private int notificationId = -1;
    private int notificationUserId;
    private long time;
    private UUID uuid;
    private int color;
    /**
     * The same placeholder string serves as the default here, in the fourth constructor, and as
     * the fallback for ASSOCIATED_NOTI_TAG in updateSNotiFromJson.
     */
    private String tag = "#%_VALUE_NULL_%#";
    private String ticker = "";
    private String summaryText = "";

    private String line1;
    private String line2;
    private String launchApplication = "";
    private String launchAccApplication = "";
    private PendingIntent pendingIntent;
    private boolean isKnoxSanitized;
    private String richjson = "";

    private String stringActionFromRemote = "";

    /**
     * Package-private, so outside this package the UUID can only be set through the fourth
     * constructor or the "uuid" key in updateSNotiFromJson.
     */
    void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public String getRichjson() {
        return richjson;
    }

    public UUID getUuid() {
        return uuid;
    }

    void setRichjson(String richjson) {
        this.richjson = richjson;
    }

    public void setRichImageUriResponse(byte[] richImageUriResponse) {
        this.richImageUriResponse = richImageUriResponse;
    }

    public void setImageUriResponse(byte[] imageUriResponse) {
        this.imageUriResponse = imageUriResponse;
    }

    public byte[] getRichImageUriResponseByte() {
        return richImageUriResponse;
    }

    public byte[] getImageUriResponseByte() {
        return imageUriResponse;
    }

    public void setAssociatedNotiID(int associatedNotiID) {
        this.associatedNotiID = associatedNotiID;
    }

    public void setAssociatedNotiTag(String associatedNotiTag) {
        this.associatedNotiTag = associatedNotiTag;
    }

    public int getAssociatedNotiID() {
        return this.associatedNotiID;
    }

    public String getAssociatedNotiTag() {
        return this.associatedNotiTag;
    }

    public int getAppliedItemDBID() {
        return appliedItemDBID;
    }

    public void setAppliedItemDBID(int id) {
        this.appliedItemDBID = id;
    }

    public String getCustomField1() {
        return customField1;
    }

    public void setCustomField1(String customField1) {
        this.customField1 = customField1;
    }

    public String getCustomField2() {
        return customField2;
    }

    public void setCustomField2(String customField2) {
        this.customField2 = customField2;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public int getUrgentStatus() {
        return this.bIsUrgent;
    }

    public void setUrgentStatus(final int urgentStatus) {
        this.bIsUrgent = urgentStatus;
    }

    public void setColor(final int color) {
        this.color = color;
    }

    public int getColor() {
        return this.color;
    }

    public void setMessagingStyle(final UtilMessagingStyle messagingStyle) {
        this.messagingStyle = messagingStyle;
    }

    public UtilMessagingStyle getMessagingStyle() {
        return this.messagingStyle;
    }

    public void setCategory(final String category) {
        this.category = category;
    }

    public String getCategory() {
        return this.category;
    }

    public String getJsonString() {
        return this.mJsonStr;
    }

    public void setJsonString(String jsonStr) {
        this.mJsonStr = jsonStr;
    }

    public String getbigLargeIconURL() {
        return bigLargeIconURL;
    }

    public void setbigLargeIconURL(String bigLargeIconURL) {
        this.bigLargeIconURL = bigLargeIconURL;
    }

    public String getlargeIconURL() {
        return largeIconURL;
    }

    public void setlargeIconURL(String largeIconURL) {
        this.largeIconURL = largeIconURL;
    }

    public String getsmallIconURL() {
        return smallIconURL;
    }

    public void setsmallIconURL(String smallIconURL) {
        this.smallIconURL = smallIconURL;
    }

    public String getBigPictureURL() {
        return bigPictureURL;
    }

    public void setBigPictureURL(String BigPictureURL) {
        this.bigPictureURL = BigPictureURL;
    }

    public String getStringActionFromRemote() {
        return this.stringActionFromRemote;
    }

    public void setStringActionFromRemote(final String action) {
        this.stringActionFromRemote = action;
    }

    public String getLaunchApplication() {
        return this.launchApplication;
    }

    public void setLaunchApplication(final String launchApp) {
        this.launchApplication = launchApp;
    }

    public String getLaunchAccApplication() {
        return this.launchAccApplication;
    }

    public void setLaunchAccApplication(final String launchApp) {
        this.launchAccApplication = launchApp;
    }

    public PendingIntent getPendingIntent() {
        return this.pendingIntent;
    }

    public void setPendingIntent(final PendingIntent intent) {
        this.pendingIntent = intent;
    }

    public String getTag() {
        return this.tag;
    }

    public void setTag(final String id) {
        this.tag = id;
    }

    public String getPackage() {
        return this.applicationPackage;
    }

    public long getTime() {
        return this.time;
    }

    public void setLine1(final String line1) {
        this.line1 = line1;
    }

    public String getLine1() {
        return this.line1;
    }

    public void setLine2(final String line2) {
        this.line2 = line2;
    }

    public String getLine2() {
        return this.line2;
    }

    public void setNotificationID(final int notificationId) {
        this.notificationId = notificationId;
    }

    public int getNotificationID() {
        return this.notificationId;
    }

    public String getWindowID() {
        return this.windowId;
    }

    public void setSequenceNumber(final int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public int getSequenceNumber() {
        return this.sequenceNumber;
    }

    public void setAlertType(final int iAlertType) {
        this.iAlertType = iAlertType;
    }

    public void setAllFlag(final int iAllFlag) {
        this.notiFlag = iAllFlag;
    }

    public int getAllFlag() {
        return this.notiFlag;
    }

    public int getAlertType() {
        return this.iAlertType;
    }

    public void setStatus(final int iStatus) {
        this.iStatus = iStatus;
    }

    public int getStatus() {
        return this.iStatus;
    }

    public void setPackageName(final String packageName) {
        this.applicationPackage = packageName;
    }

    public int getNotificationUserId() {
        return notificationUserId;
    }

    public void setNotificationUserId(int notificationUserId) {
        this.notificationUserId = notificationUserId;
    }

    public void setTime(final long time) {
        this.time = time;
    }

    /**
     * Both branches return the stored array itself, not a copy, so callers can change the unit's
     * bytes in place.
     */
    public byte[] getThumbnail() {
        if (this.thumbNail != null) {
            return this.thumbNail;
        } else {
            return null;
        }
    }

    /**
     * Copies the input into a new array so later changes to the caller's array do not reach this
     * unit. A zero-length array is ignored and keeps the previous thumbnail. This is why a missing
     * NOTIFICATION_APP_ICON, read as new byte[0], does not erase an existing thumbnail.
     */
    public void setThumbnail(final byte[] thumbNailbyte) {
        try {
            if (thumbNailbyte != null) {
                if (thumbNailbyte.length > 0) {
                    this.thumbNail = new byte[thumbNailbyte.length];
                    System.arraycopy(thumbNailbyte, 0, this.thumbNail, 0, thumbNailbyte.length);
                }
            } else {
                NSLog.i(TAG, "thumbNailbyte == null");
            }
        } catch (final Exception e) {
            NSLog.i(TAG, e.toString());
            e.printStackTrace();
        }
    }

    public int getSource() {
        return this.source;
    }

    public void setSource(final int source) {
        this.source = source;
    }

    public boolean getIsPopUp() {
        return this.bShouldPopUP;
    }

    public void setIsPopUp(final boolean isPopUp) {
        this.bShouldPopUP = isPopUp;
    }

    public boolean getRoutingCondition() {
        return this.bSetRouting;
    }

    public void setRoutingCondition(final boolean routingCondition) {
        this.bSetRouting = routingCondition;
    }

    public void setContentTitle(final String contentTitle) {
        this.contentTitle = contentTitle;
    }

    public String getContentTitle() {
        return this.contentTitle;
    }

    public void setContentText(final String contentText) {
        this.contentText = contentText;
    }

    public String getContentText() {
        return this.contentText;
    }

    /**
     * Follows the same copy rule as setThumbnail: null is logged, an empty array is ignored, and
     * anything else replaces the icon with a copy.
     */
    public void setSmallIcon(final byte[] smallIconByte) {
        try {
            if (smallIconByte != null) {
                if (smallIconByte.length > 0) {
                    this.smallIcon = new byte[smallIconByte.length];
                    System.arraycopy(smallIconByte, 0, this.smallIcon, 0, smallIconByte.length);
                }
            } else {
                NSLog.i(TAG, "SmallIcon == null");
            }
        } catch (final Exception e) {
            NSLog.i(TAG, e.toString());
            e.printStackTrace();
        }
    }

    public byte[] getSmallIcon() {
        if (this.smallIcon != null) {
            return this.smallIcon;
        } else {
            return null;
        }
    }

    public void setLargeIcon(final byte[] largeIconByte) {
        try {
            if (largeIconByte != null) {
                if (largeIconByte.length > 0) {
                    this.largeIcon = new byte[largeIconByte.length];
                    System.arraycopy(largeIconByte, 0, this.largeIcon, 0, largeIconByte.length);
                }
            } else {
                NSLog.i(TAG, "LargeIcon == null");
            }
        } catch (final Exception e) {
            NSLog.i(TAG, e.toString());
            e.printStackTrace();
        }
    }

    public byte[] getLargeIcon() {
        if (this.largeIcon != null) {
            return this.largeIcon;
        } else {
            return null;
        }
    }

    public String getTicker() {
        return this.ticker;
    }

    // BigPictureByte store module
    public void setBigpicture(final byte[] bigpictureByte) {
        try {
            if (bigpictureByte != null) {
                if (bigpictureByte.length > 0) {
                    this.bigPicture = new byte[bigpictureByte.length];
                    System.arraycopy(bigpictureByte, 0, this.bigPicture, 0, bigpictureByte.length);
                }
            } else {
                NSLog.i(TAG, "Bigpicture == null");
            }
        } catch (final Exception e) {
            NSLog.i(TAG, e.toString());
            e.printStackTrace();
        }
    }

    public byte[] getBigpicture() {
        if (this.bigPicture != null) {
            return this.bigPicture;
        } else {
            return null;
        }
    }

    public void setAddline(final String addline) {
        this.addline = addline;
    }

    public String getAddline() {
        return this.addline;
    }

    public void setSummaryText(final String summaryText) {
        this.summaryText = summaryText;
    }

    public String getSummaryText() {
        return this.summaryText;
    }

    public void setBigText(final String bigText) {
        this.bigText = bigText;
    }

    public String getBigText() {
        return this.bigText;
    }

    public void setBigContentTitle(final String bigContentTitle) {
        this.bigContentTitle = bigContentTitle;
    }

    public String getBigContentTitle() {
        return this.bigContentTitle;
    }

    public void setBigLargeIcon(final byte[] bigLargeIconByte) {
        try {
            if (bigLargeIconByte != null) {
                if (bigLargeIconByte.length > 0) {
                    this.bigLargeIcon = new byte[bigLargeIconByte.length];
                    System.arraycopy(bigLargeIconByte, 0, this.bigLargeIcon, 0, bigLargeIconByte.length);
                }
            } else {
                NSLog.i(TAG, "BigLargeIcon == null");
            }
        } catch (final Exception e) {
            NSLog.i(TAG, e.toString());
            e.printStackTrace();
        }
    }

    public byte[] getBigLargeIcon() {
        if (this.bigLargeIcon != null) {
            return this.bigLargeIcon;
        } else {
            return null;
        }
    }

    public void setInfoText(final String infoText) {
        this.infoText = infoText;
    }

    public String getInfoText() {
        return this.infoText;
    }

    private String subText = "";

    public void setExtraSubText(final String subText) {
        this.subText = subText;
    }

    public String getExtraSubText() {
        return this.subText;
    }

    // Json format
    public JSONObject getActionListJSONFormat() throws JSONException {
        // jsonobject with the action count and up to 3 action objects

        final JSONObject obj = new JSONObject();

        // Key names shared with updateSNotiFromJson, which reads the same three keys back; the two
        // lists must stay in step.
        final String[] actionString = { "action_item1", "action_item2", "action_item3" };

        // Records the full list size even when more than three actions exist. With 5 actions,
        // action_count is 5 but only action_item1 to action_item3 are written, and the reader then
        // stops at three.
        obj.put("action_count", actions.size());

        for (int i = 0; i < actions.size(); i++) {
            if (i < 3) {
                obj.put(actionString[i], actions.get(i).toJson());
            } else {
                // Logged once per action past the third; that action is left out of the JSON.
                NSLog.i(TAG, "More than 3 actions. ERROR. #= " + actions.size());
            }
        }

        return obj;
    }

    /**
     * Null is dropped silently. Duplicates are not checked, so applying the same action list twice
     * doubles the entries.
     */
    public void addAction(final NotificationAction action) {
        if (action != null) {
            actions.add(action);
        }
    }

    public List<NotificationAction> getActions() {
        return this.actions;
    }

    /**
     * Any JSONException from the lookup, such as a value that cannot become an int, is swallowed,
     * and the default is returned. For example, a key holding "abc" with default -1 yields -1.
     */
    public static int getIntFromJsonObject(JSONObject jsonObject, String key, int defaultValue) {
        if (jsonObject.has(key)) {
            try {
                return jsonObject.getInt(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }

    /**
     * Returns the default when the key is missing or the lookup throws, otherwise the stored
     * string. The default may itself be null, as in the thumbnail case of updateSNotiFromJson.
     */
    public static String getStringFromJsonObject(JSONObject jsonObject, String key, String defaultValue) {
        if (jsonObject.has(key)) {
            try {
                return (jsonObject.getString(key) == null) ? defaultValue : jsonObject.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }

    /**
     * A missing key yields a fresh zero-length array rather than null, so callers can pass the
     * result straight to the byte setters.
     */
    public static byte[] getByteArrayFromJsonObject(JSONObject jsonObject, String key) {
        byte[] defaultByte = new byte[0];
        if (jsonObject.has(key)) {
            try {
                // String values are turned into their UTF-8 bytes, so "abc" becomes 3 bytes, not a
                // decoded image.
                if (jsonObject.get(key) instanceof String) {
                    return jsonObject.get(key).toString().getBytes(Charset.forName("UTF-8"));
                }
                // Any non-string value is cast to byte[]. Only JSONException is caught here, so a
                // failed cast reaches the caller; in updateSNotiFromJson that is the outer catch,
                // which ends the update.
                return (jsonObject.get(key) == null) ? defaultByte : (byte[]) jsonObject.get(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return defaultByte;
    }

    public void setIsKnoxSanitized(boolean isknox) {
        this.isKnoxSanitized = isknox;
    }

    public boolean getIsKnoxSanitized() {
        return this.isKnoxSanitized;
    }

    public void setIsSamsungEmail(boolean isSamsungEmail) {
        this.isSamsungEmail = isSamsungEmail;
    }

    public boolean getIsSamsungEmail() {
        return this.isSamsungEmail;
    }

    /**
     * Copies the fields in mJsonStr onto nUnit in a fixed order. Any exception is caught once at
     * the end, so a failure partway leaves the earlier fields updated and the later ones
     * untouched. Many setters are called with a default when their key is missing and so are reset
     * every time. Others run only when their key exists and keep their old values otherwise.
     * Actions are appended, not replaced, so calling this twice on one unit repeats them.
     */
    public static void updateSNotiFromJson(NotificationUnit nUnit) {
        String jsonString = null;
        JSONObject jsonObj = null;
        try {
            jsonString = nUnit.getJsonString();

            // If the stored string cannot be parsed, the catch below logs it and no field is
            // changed.
            jsonObj = new JSONObject(jsonString);

            NSLog.w(TAG, "Setting bundle fields for noti");

            nUnit.setAppliedItemDBID(
                    getIntFromJsonObject(jsonObj, "NOTIFICATION_ITEM_IDENTIFIER", -1));
            // The current id is the default, so JSON without NOTIFICATION_ID keeps the id given at
            // construction.
            nUnit.setNotificationID(getIntFromJsonObject(jsonObj, "NOTIFICATION_ID", nUnit.getNotificationID()));
            nUnit.setCustomField1(getStringFromJsonObject(jsonObj, "NOTIFICATION_CUSTOM_FIELD1", ""));
            nUnit.setCustomField2(getStringFromJsonObject(jsonObj, "NOTIFICATION_CUSTOM_FIELD2", ""));
            nUnit.setContactName(getStringFromJsonObject(jsonObj, "NOTIFICATION_CONTACT_NAME", ""));
            nUnit.setLaunchApplication(getStringFromJsonObject(jsonObj, "NOTIFICATION_LAUNCH_INTENT", ""));
            nUnit.setLaunchAccApplication(getStringFromJsonObject(jsonObj, "NOTIFICATION_LAUNCH_TOACC_INTENT", ""));

            // The icon encoding depends on the source set earlier. Source 3 reads raw bytes or the
            // UTF-8 bytes of a string, and source 2 passes the string to CommonUtil.stringToByte.
            // For any other source the thumbnail is left as is.
            if (nUnit.getSource() == 3) {
                nUnit.setThumbnail(
                        getByteArrayFromJsonObject(jsonObj, "NOTIFICATION_APP_ICON"));
            } else if (nUnit.getSource() == 2) {
                nUnit.setThumbnail(CommonUtil.stringToByte(
                        getStringFromJsonObject(jsonObj, "NOTIFICATION_APP_ICON", null)));
            }

            nUnit.setContentTitle(getStringFromJsonObject(jsonObj, "CONTENT_TITLE", ""));
            nUnit.setContentText(getStringFromJsonObject(jsonObj, "CONTENT_TEXT", ""));

            // icon types: 1 small icon, 2 large icon, 3 big large icon, 4 big picture
            loadIconInfo(nUnit, 1,
                    getStringFromJsonObject(jsonObj, "SMALL_ICON_URI", ""));

            loadIconInfo(nUnit, 2,
                    getStringFromJsonObject(jsonObj, "LARGE_ICON_URI", ""));

            loadIconInfo(nUnit, 4,
                    getStringFromJsonObject(jsonObj, "BIG_PICTURE_URI", ""));

            nUnit.setAddline(getStringFromJsonObject(jsonObj, "ADD_LINE", ""));
            nUnit.setSummaryText(getStringFromJsonObject(jsonObj, "SUMMARY_TEXT", ""));
            nUnit.setBigText(getStringFromJsonObject(jsonObj, "BIG_CONTENT_TEXT", ""));
            nUnit.setBigContentTitle(getStringFromJsonObject(jsonObj, "BIG_CONTENT_TITLE", ""));

            // The big large icon is loaded after the text fields. If an earlier setter throws,
            // this icon is never looked up.
            loadIconInfo(nUnit, 3,
                    getStringFromJsonObject(jsonObj, "BIG_LARGE_ICON_URI", ""));

            nUnit.setInfoText(getStringFromJsonObject(jsonObj, "INFO_TEXT", ""));
            nUnit.setExtraSubText(getStringFromJsonObject(jsonObj, "SUB_TEXT", ""));

            nUnit.setRichjson(getStringFromJsonObject(jsonObj, "NOTIFICATION_DATA", ""));
            nUnit.setAlertType(getIntFromJsonObject(jsonObj, "NOTIFICATION_ALERT_TYPE", 0));

            nUnit.setGroupKey(getStringFromJsonObject(jsonObj, "NOTI_GROUP_KEY", ""));
            nUnit.setSortKey(getStringFromJsonObject(jsonObj, "NOTI_SORT_KEY", ""));

            // Guarded by has(), so without this key the associated id keeps its previous value
            // instead of returning to -1.
            if (jsonObj.has("ASSOCIATED_NOTI_ID")) {
                nUnit.setAssociatedNotiID(getIntFromJsonObject(jsonObj, "ASSOCIATED_NOTI_ID", -1));
            }

            if (jsonObj.has("ASSOCIATED_NOTI_TAG")) {
                nUnit.setAssociatedNotiTag(
                        getStringFromJsonObject(jsonObj, "ASSOCIATED_NOTI_TAG", "#%_VALUE_NULL_%#"));
            }

            // Uses getInt directly rather than the safe helper, so a value that is not an int
            // throws into the outer catch and skips every later field.
            if (jsonObj.has("NOTIFICATION_ALL_FLAG")) {
                nUnit.setAllFlag(jsonObj.getInt("NOTIFICATION_ALL_FLAG"));
            }


            // The action list is stored as a string holding another JSON object, so it is parsed a
            // second time here.
            if (jsonObj.has("NOTIFICATION_ACTION_LIST")) {
                final String[] actionString = { "action_item1", "action_item2", "action_item3" };

                final JSONObject actionListJSONObj = new JSONObject(
                        getStringFromJsonObject(jsonObj, "NOTIFICATION_ACTION_LIST", ""));
                // action_count is required. Without it getInt throws, and no actions or later
                // fields are applied.
                final int actionCount = actionListJSONObj.getInt("action_count");

                // only the first 3 actions are stored
                for (int i = 0; i < actionCount && i < actionString.length; i++) {
                    // An item missing for an index below the count is skipped rather than ending
                    // the loop. With count 3 and only item1 and item3 present, two actions are
                    // added.
                    if (actionListJSONObj.has(actionString[i])) {
                        final NotificationAction action = new NotificationAction();
                        action.fromJson(actionListJSONObj.getJSONObject(actionString[i]));

                        nUnit.addAction(action);
                    }
                }

            }

            if (jsonObj.has("NOTIFICATION_EXTRA_EXTENDER")) {
                nUnit.setExtraExtender(jsonObj.getString("NOTIFICATION_EXTRA_EXTENDER"));
            }
            if (jsonObj.has("NOTIFICATION_WEARABLE_EXTEND_JSON")) {
                nUnit.setWearExtender(jsonObj.getString("NOTIFICATION_WEARABLE_EXTEND_JSON"));
            }

            // Builds a new list and replaces the old one, so URIs added before this call are
            // dropped. Every element must be a string, or the cast throws into the outer catch.
            if (jsonObj.has("NOTIFICATION_ALL_IMAGE_LIST")) {
                ArrayList<Uri> allUri = new ArrayList<Uri>();
                final JSONArray allUriArq = jsonObj.getJSONArray("NOTIFICATION_ALL_IMAGE_LIST");
                int n = allUriArq.length();
                for (int i = 0; i < n; ++i) {
                    allUri.add(Uri.parse((String) allUriArq.get(i)));
                }
                nUnit.setAllImageUris(allUri);
            }

            // Same as the all-image list, but it replaces the to-send list.
            if (jsonObj.has("NOTIFICATION_IMAGE_FOR_SEND_LIST")) {
                ArrayList<Uri> allUri = new ArrayList<Uri>();
                final JSONArray sendUriArq = jsonObj.getJSONArray("NOTIFICATION_IMAGE_FOR_SEND_LIST");
                int n = sendUriArq.length();
                for (int i = 0; i < n; ++i) {
                    allUri.add(Uri.parse((String) sendUriArq.get(i)));
                }
                nUnit.setImageForSendUris(allUri);
            }

            if (jsonObj.has("NOTIFICATION_MESSAGING_STYLE")) {
                nUnit.setMessagingStyle(CommonUtil.getMessagingStyleFromJson(
                        jsonObj.getJSONObject("NOTIFICATION_MESSAGING_STYLE")));
            }

            // Only the value 1 turns routing on; any other int turns it off, and without the key
            // the routing flag is not changed.
            if (jsonObj.has("[NS]extra_enable_panel_noti")) {
                NSLog.w(TAG, "jsonObj.getInt(BundleFields.EXTRA_ENABLE_PANEL_NOTI) : "
                        + jsonObj.getInt("[NS]extra_enable_panel_noti"));
                nUnit.setRoutingCondition(jsonObj.getInt("[NS]extra_enable_panel_noti") == 1);
            }
            if (jsonObj.has("NOTIFICATION_CATEGORY")) {
                nUnit.setCategory(jsonObj.getString("NOTIFICATION_CATEGORY"));
            }

            // The UUID is read last. A malformed value makes UUID.fromString throw into the catch,
            // after every other field has already been set.
            String uuidString = getStringFromJsonObject(jsonObj, "uuid", "");
            if (!uuidString.equals("")) {
                nUnit.setUuid(UUID.fromString(uuidString));
            }

        } catch (Exception e) {
            NSLog.e(TAG, e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Fills one icon's bytes and URI from the shared image cache, using the URI carried in the
     * JSON. Source 7 never loads from the cache. For other sources an icon is loaded only if the
     * unit has no URI for that type yet, so a URI set earlier, for example by setIconUriByCacheDb,
     * is never replaced here.
     */
    private static void loadIconInfo(NotificationUnit nUnit, int type, String iconUriFromBundle) {
        if (iconUriFromBundle.isEmpty()) {
            // If the uri from bundle is empty, then dont update. dont clear the previous uri
            return;
        }

        if (nUnit.getSource() != 7) {
            // getIconUri returns "" for an unknown type, so an unknown type still reaches the
            // cache lookup, but setIcon and setIconUri then ignore it.
            if ((nUnit.getIconUri(type) == null) || nUnit.getIconUri(type).isEmpty()) {
                byte[] iconDataFromUri = NotificationData.getInstance().getDBProvider()
                        .getCachedImageByUri(Uri.parse(iconUriFromBundle));

                if (iconDataFromUri != null) {
                    // the cached data starts with a 5 byte header
                    nUnit.setIcon(type,
                            Arrays.copyOfRange(iconDataFromUri, 5, iconDataFromUri.length));

                    // The URI is recorded only after the bytes are stored, so a later call sees a
                    // non-empty URI and skips this type. With a cached array of 105 bytes the icon
                    // gets 100 bytes. An array shorter than 5 makes copyOfRange throw before this
                    // line, into the catch of updateSNotiFromJson.
                    nUnit.setIconUri(type, iconUriFromBundle);

                    NSLog.w(TAG,
                            "updateSNotiFromBundle:loadIconInfo(" + type + ") ICON URI from bundle " + iconUriFromBundle);

                } else {
                    NSLog.w(TAG,
                            "updateSNotiFromBundle:loadIconInfo(" + type + ") getCachedImageByUri is empty");
                }

            } else {
                NSLog.w(TAG, "updateSNotiFromBundle:loadIconInfo(" + type
                        + ") ICON URI already loaded " + iconUriFromBundle);
            }
        }
    }

    public boolean updateStringToJsonObject(JSONObject jsonObject, String key, String uriFromBundle) {
        boolean updateStatus = false;

        if (jsonObject == null) {
            NSLog.i(TAG, "updateStringToJsonObject : jsonObject is null!");
        } else {
            String iconUriFromJsonStr = getStringFromJsonObject(jsonObject, key, "");

            // A null bundle value counts as no change, so a key is never cleared through this
            // method.
            if ((uriFromBundle == null) || uriFromBundle.equals(iconUriFromJsonStr)) {
                NSLog.w(TAG,
                        "Ignore " + key + " : URI from Bundle = " + iconUriFromJsonStr);
            } else {
                NSLog.w(TAG, key + " updation to " + uriFromBundle);

                try {
                    jsonObject.put(key, uriFromBundle);
                } catch (JSONException je) {
                    NSLog.e(TAG, "error writing object" + je.toString());
                }

                // This also runs when put threw, so mJsonStr is rewritten and true is returned
                // even if the key was not updated.
                setJsonString(jsonObject.toString());
                updateStatus = true;
            }
        }

        return updateStatus;
    }

    /**
     * Uses the unit's sequence number as the id, which the longer overload only writes to the log.
     */
    public boolean setIconUriByCacheDb(int type, int routingType) {
        return setIconUriByCacheDb(type, routingType, this.sequenceNumber);
    }

    /**
     * Ensures the icon of the given type is in the image cache and points its URI at the cache
     * row. The cache is looked up by routingType as a string together with a hash of the icon
     * bytes. It returns true only when a new row was inserted. A cache hit still sets the URI but
     * returns false, and a failed insert returns false with the URI unchanged.
     */
    public boolean setIconUriByCacheDb(int type, int routingType, int incrementalNotiId) {
        long uri_id;
        String myUri = "";
        boolean modifyStatus = false;

        String sNotiId = String.valueOf(routingType);
        byte[] iconBmpBytes;

        // Without a database provider nothing is hashed or stored, and the icon URI keeps its old
        // value.
        if (NotificationData.getInstance().getDBProvider() == null) {
            NSLog.e(TAG, "getUriID() gDbProvider is null!");
            return modifyStatus;
        }

        iconBmpBytes = getIcon(type);
        // The hash lets identical icon bytes under the same routing type reuse one cache row
        // instead of adding a copy.
        String iconHash = CommonUtil.generateHash(iconBmpBytes);

        // checkIcon cache DB
        uri_id = NotificationData.getInstance().getDBProvider().isImageCached(sNotiId, iconHash, type, "", -1);

        NSLog.w(TAG,
                "cache check for type [" + type + "] uri_id = " + uri_id + " incrementalId : "
                        + incrementalNotiId);

        // A result of -1 from isImageCached is treated as not cached, which triggers the insert.
        if (uri_id == -1) {
            uri_id = NotificationData.getInstance().getDBProvider()
                    .addImageToCache(-1, sNotiId, type, iconHash, iconBmpBytes, "");

            // addImageToCache also reports failure as -1. Otherwise the new row id becomes the
            // last path segment, so id 42 yields a URI ending in /image/42.
            if (uri_id == -1) {
                NSLog.i(TAG, "Failed to insert image into DB");
            } else {
                modifyStatus = true;
                NSLog.i(TAG, "image not found in cache, new uri_id = " + uri_id);
                myUri = "content://com.samsung.accessory.goproviders.sanotificationservice.panel_notification/image/"
                        + uri_id;
                setIconUri(type, myUri);
            }
        } else {
            // Same URI form as for a new row, built from the id that was found.
            myUri = "content://com.samsung.accessory.goproviders.sanotificationservice.panel_notification/image/"
                    + uri_id;
            setIconUri(type, myUri);
        }

        return modifyStatus;
    }

    /**
     * Types 1 to 4 pick the small icon, large icon, big large icon and big picture. Any other type
     * is logged and returns null, which is what setIconUriByCacheDb then hashes.
     */
    public byte[] getIcon(int type) {
        if (type == 1) {
            return getSmallIcon();
        } else if (type == 2) {
            return getLargeIcon();
        } else if (type == 3) {
            return getBigLargeIcon();
        } else if (type == 4) {
            return getBigpicture();
        }

        NSLog.e(TAG, "getIcon() Not available type : " + type);

        return null;
    }

    /**
     * Unlike getIcon, an unknown type returns "" rather than null, which callers such as
     * loadIconInfo read as no URI set.
     */
    public String getIconUri(int type) {
        if (type == 1) {
            return getsmallIconURL();
        } else if (type == 2) {
            return getlargeIconURL();
        } else if (type == 3) {
            return getbigLargeIconURL();
        } else if (type == 4) {
            return getBigPictureURL();
        }

        NSLog.e(TAG, "getIconUri() Not available type : " + type);

        return "";
    }

    /**
     * An unknown type changes nothing, but the log line is still written.
     */
    public void setIconUri(int type, String myUri) {
        if (type == 1) {
            setsmallIconURL(myUri);
        } else if (type == 2) {
            setlargeIconURL(myUri);
        } else if (type == 3) {
            setbigLargeIconURL(myUri);
        } else if (type == 4) {
            setBigPictureURL(myUri);
        }

        NSLog.i(TAG, "setIconUri() : " + type);
    }

    /**
     * Goes through the copying setters, so a null or empty array for a valid type keeps the
     * existing bytes.
     */
    public void setIcon(int type, byte[] icon) {
        if (type == 1) {
            setSmallIcon(icon);
        } else if (type == 2) {
            setLargeIcon(icon);
        } else if (type == 3) {
            setBigLargeIcon(icon);
        } else if (type == 4) {
            setBigpicture(icon);
        }
        NSLog.i(TAG, "setIcon() : " + type);
    }

    /**
     * Maps the unit's source and routing flag to one of two values. Source 7 gives 4, source 5
     * gives 4 only with routing on, any source of 3 or less (0 and negatives too) gives 4, and
     * everything else gives 2. For example, source 5 with routing off, 6 or 8 gives 2.
     */
    public int getGearManagerSourceType() {
        if (getSource() == 7) {
            return 4;
        } else if ((getSource() == 5) &&
                getRoutingCondition()) {
            return 4;
        } else if (getSource() <= 3) {
            return 4;
        }

        return 2;
    }

}
