/*
 * Builds NotiComponent messages, each a header plus a NotificationInfo whose component array lists
 * attribute IDs, for forwarded notifications, rich-notification error toasts, sync, dismiss, app
 * data, acks and a create-time message. The forward path picks a builder by the unit's source.
 * Source 7 gets a fixed ID list. Any other source derives presence flags from NotificationUnit
 * fields, counts them, then appends IDs in a fixed order after the info's existing components. The
 * forward and toast builders change the passed NotificationInfo in place, may write back into the
 * NotificationUnit (image packet, label, thumbnail, rich JSON) and may write to the DB provider
 * held by the NotificationData singleton. The remaining factories build a fresh NotificationInfo
 * with a max byte size of 300.
 */
package com.samsung.accessory.goproviders.sanotificationservice.others;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;

import com.samsung.accessory.goproviders.sanotificationservice.data.NotificationData;
import com.samsung.accessory.goproviders.sanotificationservice.define.NotiHeaderComponent;
import com.samsung.accessory.goproviders.sanotificationservice.util.CommonUtil;
import com.samsung.accessory.goproviders.sanotificationservice.util.NSLog;
import com.samsung.android.app.watchmanager.plugin.libfactory.pm.PackageManagerFactory;
import com.samsung.android.hostmanager.aidl.NotificationInfo;
import com.samsung.android.hostmanager.utils.CommonUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotiConstructor {

    private static final String TAG = "NotificationConstructor";

    /**
     * Dispatches on notificationUnit.getSource(): exactly 7 goes to createComponetV2SDK and every
     * other value goes to createComponentOtherNoti. Both replace info's component array, so the
     * caller's NotificationInfo comes back changed.
     */
    public NotiComponent makeForwardNotificationComponent(NotificationInfo info, int notificationSequenceNumber, NotificationUnit notificationUnit) {
        NSLog.w(TAG, "makeNotificationComponent(" + info.getDeviceId() + ", " + Integer.toString(info.getAppId()) + ", " + Integer.toString(notificationSequenceNumber) + ")");
        NotiComponent notiComponent = null;
        if(notificationUnit.getSource() == 7) {
            notiComponent = createComponetV2SDK(info, notificationSequenceNumber, notificationUnit);
        } else {
            notiComponent = createComponentOtherNoti(info, notificationSequenceNumber, notificationUnit);
        }
        return notiComponent;
    }

    /**
     * Only delegates to the toast builder; its log line reuses the makeNotificationComponent label
     * of the forward method.
     */
    public NotiComponent makeForwardRichNotificationErrorToastComponent(NotificationInfo info, int notificationSequenceNumber, NotificationUnit notificationUnit) {
        NSLog.i(TAG, "makeNotificationComponent(" + info.getDeviceId() + ", " + Integer.toString(info.getAppId()) + ", " + Integer.toString(notificationSequenceNumber) + ")");
        NotiComponent notiComponent = null;
        notiComponent = createComponentORichNotificationErrorToast(info, notificationSequenceNumber, notificationUnit);
        return notiComponent;
    }

    /**
     * Works in three phases: set one flag per attribute, add up the array size, then fill the
     * array. Each flag that adds a slot in the counting phase must write exactly one ID in the
     * fill phase, or the array ends up too short or with unused trailing slots.
     */
    private NotiComponent createComponentOtherNoti(NotificationInfo info, int notificationSequenceNumber, NotificationUnit notificationUnit) {
        NSLog.i(TAG, "createComponentOtherNoti()");

        // The unit's stored JSON is parsed so the icon URLs can be written into it; on a parse
        // failure only a log line is written and jsonObj stays null.
        String extraJson = notificationUnit.getJsonString();
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(extraJson);
        } catch (JSONException e) {
            NSLog.i(TAG, "error writing object" + e.toString());
        }

        boolean hasLaunchAccApplication = false;
        boolean hasLaunchApplication = false;
        boolean hasContentTitle = false;
        boolean hasContentText = false;
        boolean hasSmallIcon = false;
        boolean hasSmallIconUri = false;
        boolean hasLargeIcon = false;
        boolean hasLargeIconUri = false;
        boolean hasBigText = false;
        boolean hasBigPicture = false;
        boolean hasBigLargeIcon = false;
        boolean hasBigContentTitle = false;
        boolean hasBigLargeIconUri = false;
        boolean hasExtraSubText = false;
        boolean hasInfoText = false;
        boolean hasSummaryText = false;
        boolean hasEmojiNotification = false;
        boolean hasEmojiMarker = false;
        boolean hasActions = false;
        boolean hasGroupKey = false;
        boolean hasCustomField1 = false;
        boolean hasCustomField2 = false;
        boolean hasAppliedItemDbId = false;
        boolean hasSortKey = false;
        boolean hasContactName = false;
        boolean hasAddLine = false;
        boolean hasExtraExtender = false;
        boolean hasWearExtender = false;
        boolean hasImageUriResponse = false;
        boolean hasColor = false;
        boolean hasMessagingStyle = false;
        boolean hasCategory = false;
        boolean remove_appname_thumbnail = false;

        // true when any icon URL was written into the JSON object
        boolean isJsonUpdated = false;

        // Both launch strings count as present only when non-null and non-empty, and they add IDs
        // 9 and 10.
        if (notificationUnit.getLaunchAccApplication() != null && notificationUnit.getLaunchAccApplication().length() > 0) {
            hasLaunchAccApplication = true;
        }
        if (notificationUnit.getLaunchApplication() != null && notificationUnit.getLaunchApplication().length() > 0) {
            hasLaunchApplication = true;
        }

        int appID = info.getAppId();
        int notification_seq = notificationUnit.getSequenceNumber();
        // Title and text count as present when they differ from the empty string.
        if (notificationUnit.getContentTitle().equals("") == false) {
            hasContentTitle = true;
        }

        if (notificationUnit.getContentText().equals("") == false) {
            hasContentText = true;
        }

        // The result of setIconUriByCacheDb, or isSendAllImage, decides whether the icon goes as a
        // URI (ID 18) or inline (ID 100), so at most one of the pair is set. For example, a false
        // cache result with isSendAllImage false gives hasSmallIcon true and ID 100.
        if (notificationUnit.getSmallIcon() != null) {
            hasSmallIconUri = notificationUnit.setIconUriByCacheDb(1, appID, -1);
            if (notificationUnit.isSendAllImage()) {
                hasSmallIconUri = true;
            }
            if (hasSmallIconUri == false) {
                hasSmallIcon = true;
            }
            // A plain assignment for the first icon; the later icon writes OR into it, so any one
            // successful write triggers the DB update below.
            isJsonUpdated = notificationUnit.updateStringToJsonObject(jsonObj, "SMALL_ICON_URI", notificationUnit.getsmallIconURL());
        }
        if (notificationUnit.getLargeIcon() != null) {
            // Same URI-or-inline choice as the small icon, giving ID 19 or 101.
            hasLargeIconUri = notificationUnit.setIconUriByCacheDb(2, appID, -1);
            if (notificationUnit.isSendAllImage()) {
                hasLargeIconUri = true;
            }
            if (hasLargeIconUri == false) {
                hasLargeIcon = true;
            }
            isJsonUpdated |= notificationUnit.updateStringToJsonObject(jsonObj, "LARGE_ICON_URI", notificationUnit.getlargeIconURL());
        }
        if (notificationUnit.getBigpicture() != null) {
            hasBigPicture = true;
        }
        if (notificationUnit.getAddline().equals("") == false) {
            hasAddLine = true;
        }
        if (notificationUnit.getSummaryText().equals("") == false) {
            hasSummaryText = true;
        }
        if (notificationUnit.getBigText().equals("") == false) {
            hasBigText = true;
        }
        if (notificationUnit.getBigContentTitle().equals("") == false) {
            hasBigContentTitle = true;
        }
        if (notificationUnit.getBigLargeIcon() != null) {
            // Same choice for the big large icon, giving ID 28 or 102.
            hasBigLargeIconUri = notificationUnit.setIconUriByCacheDb(3, appID, -1);
            if (notificationUnit.isSendAllImage()) {
                hasBigLargeIconUri = true;
            }
            if (hasBigLargeIconUri == false) {
                hasBigLargeIcon = true;
            }
            isJsonUpdated |= notificationUnit.updateStringToJsonObject(jsonObj, "BIG_LARGE_ICON_URI", notificationUnit.getbigLargeIconURL());
        }
        if (notificationUnit.getInfoText().equals("") == false) {
            hasInfoText = true;
        }
        if (notificationUnit.getExtraSubText().equals("") == false) {
            hasExtraSubText = true;
        }
        // Source 5 sets both emoji flags, which adds IDs 31 and 36.
        if (notificationUnit.getSource() == 5) {
            hasEmojiMarker = true;
            hasEmojiNotification = true;
        }
        if (notificationUnit.getActions().size() > 0) {
            hasActions = true;
        }
        // Group and sort keys need to be non-null and non-empty, adding IDs 33 and 34.
        if (notificationUnit.getGroupKey() != null && notificationUnit.getGroupKey().isEmpty() == false) {
            hasGroupKey = true;
        }

        if (notificationUnit.getSortKey() != null && notificationUnit.getSortKey().isEmpty() == false) {
            hasSortKey = true;
        }

        // Knox app name & icon
        if (NotificationData.getInstance().getDBProvider() != null) {
            // With no stored app record for this app ID and device ID, one is added. The label
            // then comes from getAppInfoKnox when the user ID is nonzero on API 21 or later, and
            // from the package name otherwise. Nothing here runs when getDBProvider() returns
            // null, so remove_appname_thumbnail stays false.
            if (NotificationData.getInstance().getDBProvider().getAppDataObjectByAppIDAndDevID(Integer.toString(info.getAppId()), info.getDeviceId()) == null) {
                NSLog.i(TAG, "AppData == null, --> Store App. info in DB");
                NotificationData.getInstance().getDBProvider().addAppDataInfo(Integer.toString(info.getAppId()), notificationUnit.getPackage(), "thumbnailURL", 2, info.getDeviceId());
                if (notificationUnit.getNotificationUserId() != 0 && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
                    getAppInfoKnox(notificationUnit);
                } else { //Primary case notification
                    notificationUnit.setAppLabel(CommonUtil.getAppNameFromPackageName(notificationUnit.getPackage()));
                }
            } else {
                // For an app already on record, sources 2 and 3 keep the app-name and thumbnail
                // IDs (6 and 7). Every other source drops them from the copied component list
                // below.
                if (notificationUnit.getSource() == 2 || notificationUnit.getSource() == 3) {
                    remove_appname_thumbnail = false;
                } else {
                    remove_appname_thumbnail = true;
                }
                NSLog.i(TAG, "remove_appname_thumbnail = " + (remove_appname_thumbnail == true ? "true, -> App. Info. should not be transfered." : "false, -> App. Info. should be transfered."));
            }
        }

        if (notificationUnit.getCustomField1() != null && notificationUnit.getCustomField1().length() > 0) {
            hasCustomField1 = true;
        }
        if (notificationUnit.getCustomField2() != null && notificationUnit.getCustomField2().length() > 0) {
            hasCustomField2 = true;
        }
        // An applied-item DB ID of -1 means none, so ID 14 is added only for other values.
        if(notificationUnit.getAppliedItemDBID() != -1) {
            hasAppliedItemDbId = true;
        }
        if (notificationUnit.getContactName() != null && notificationUnit.getContactName().length() > 0) {
            hasContactName = true;
        }

        if (notificationUnit.getExtraExtender() != null && notificationUnit.getExtraExtender().length() > 0) {
            hasExtraExtender = true;
        }
        if (notificationUnit.getWearExtender() != null && notificationUnit.getWearExtender().length() > 0) {
            hasWearExtender = true;
        }

        // The image packet covers all image URIs when isSendAllImage is set, otherwise only the
        // to-send URIs, and it is stored on the unit for later sending.
        if (notificationUnit.isSendAllImage()) {
            if (notificationUnit.getAllImageUris() != null && notificationUnit.getAllImageUris().isEmpty() == false) {
                notificationUnit.setImageUriResponse(createImageBytes(notificationUnit.getAllImageUris()));
            }
        } else {
            if (notificationUnit.getImageForSendUris() != null && notificationUnit.getImageForSendUris().isEmpty() == false) {
                notificationUnit.setImageUriResponse(createImageBytes(notificationUnit.getImageForSendUris()));
            }
        }

        // The threshold is 1, not 0, because createImageBytes always writes a leading count byte.
        // A packet where every URI was skipped has length 1 and adds no ID 40.
        if (notificationUnit.getImageUriResponseByte() != null && notificationUnit.getImageUriResponseByte().length > 1) {
            hasImageUriResponse = true;
        }

        // A color of 0 is treated as absent.
        if (notificationUnit.getColor() != 0) {
            hasColor = true;
        }

        if (notificationUnit.getMessagingStyle() != null) {
            hasMessagingStyle = true;
        }

        if (notificationUnit.getCategory() != null) {
            hasCategory = true;
        }

        // The updated JSON is saved to the DB when any icon URL write changed it.
        if (isJsonUpdated) {
            // Keyed by the unit's own sequence number, not by the notificationSequenceNumber
            // parameter.
            NotificationData.getInstance().getDBProvider().updateNotificationJsonString(notification_seq, jsonObj.toString());
        }

        // Counting starts from the existing component count. Example: existing [0, 6, 7] with
        // remove_appname_thumbnail true and only title and text present gives 3 - 2 + 2 fixed + 2
        // = 5 slots.
        int attributeCount = 0;
        int oldAttributeCount = info.getComponent().length;
        attributeCount += oldAttributeCount;

        if (hasLaunchAccApplication) {
            attributeCount += 1;
        }

        // Two slots are taken off for IDs 6 and 7, which the copy loop below skips under the same
        // flag.
        if (remove_appname_thumbnail) {
            attributeCount -= 2;
        }

        if (hasLaunchApplication) {
            attributeCount += 1;
        }

        if (hasCustomField2) {
            attributeCount += 1;
        }

        if (hasCustomField1) {
            attributeCount += 1;
        }
        if (hasAppliedItemDbId) {
            attributeCount += 1;
        }

        attributeCount += 1; //UrgentType은 무조건 붙임.
        attributeCount += 1; //appNotiID(as -1 parameter) 무조건 붙임.

        if (hasContactName) {
            attributeCount += 1;
        }
        if (hasContentTitle) {
            attributeCount += 1;
        }
        if (hasContentText) {
            attributeCount += 1;
        }

        if (hasSmallIcon) {
            attributeCount += 1;
        }
        if (hasSmallIconUri) {
            attributeCount += 1;
        }
        if (hasLargeIcon) {
            attributeCount += 1;
        }
        if (hasLargeIconUri) {
            attributeCount += 1;
        }
        if (hasBigPicture) {
            attributeCount += 1;
        }
        if (hasAddLine) {
            attributeCount += 1;
        }
        if (hasSummaryText) {
            attributeCount += 1;
        }
        if (hasBigText) {
            attributeCount += 1;
        }
        if (hasBigContentTitle) {
            attributeCount += 1;
        }
        if (hasBigLargeIcon) {
            attributeCount += 1;
        }
        if (hasBigLargeIconUri) {
            attributeCount += 1;
        }
        if (hasInfoText) {
            attributeCount += 1;
        }
        if (hasExtraSubText) {
            attributeCount += 1;
        }
        if (hasEmojiNotification) {
            attributeCount += 1;
        }

        if (hasActions) {
            attributeCount += 1;
        }
        if (hasGroupKey) {
            attributeCount += 1;
        }

        if (hasSortKey) {
            attributeCount += 1;
        }

        if (hasExtraExtender) {
            attributeCount += 1;
        }

        if (hasImageUriResponse) {
            attributeCount += 1;
        }

        if (hasColor) {
            attributeCount += 1;
        }
        if (hasMessagingStyle) {
            attributeCount += 1;
        }
        if (hasCategory) {
            attributeCount += 1;
        }
        if (hasWearExtender) {
            attributeCount += 1;
        }
        if (hasEmojiMarker) {
            attributeCount += 1;
        }

        // The fill order here, not the counting order above, sets the order of IDs. The existing
        // IDs are copied first, minus 6 and 7 when flagged. Continuing the example, [0, 6, 7]
        // becomes [0, 11, 32, 26, 27].
        int[] newCompo = new int[attributeCount];
        int i = 0;
        for (int j = 0; j < info.getComponent().length; j++) {
            if ((info.getComponent()[j] == 6 && remove_appname_thumbnail == true) || (info.getComponent()[j] == 7 && remove_appname_thumbnail == true)) {
                continue;
            }
            newCompo[i] = info.getComponent()[j];
            i++;
        }
        if (hasLaunchAccApplication) {
            newCompo[i] = 9;
            i++;
        }

        if (hasLaunchApplication) {
            newCompo[i] = 10;
            i++;
        }

        if (hasCustomField1) {
            newCompo[i] = 12;
            i++;
        }
        if (hasCustomField2) {
            newCompo[i] = 13;
            i++;
        }

        if(hasAppliedItemDbId) {
            newCompo[i] = 14;
            i++;
        }

        // IDs 11 and 32 are written unconditionally to match the two unconditional increments in
        // the count.
        newCompo[i] = 11;
        i++;

        newCompo[i] = 32;
        i++;

        if (hasContactName) {
            newCompo[i] = 15;
            i++;
        }

        if (hasContentTitle) {
            newCompo[i] = 26;
            i++;
        }
        if (hasContentText) {
            newCompo[i] = 27;
            i++;
        }
        // Within each icon pair the URI ID is written before the inline ID, which is the reverse
        // of the counting order; only one of the two can be set.
        if (hasSmallIconUri) {
            newCompo[i] = 18;
            i++;
        }
        if (hasSmallIcon) {
            newCompo[i] = 100;
            i++;
        }
        if (hasLargeIconUri) {
            newCompo[i] = 19;
            i++;
        }
        if (hasLargeIcon) {
            newCompo[i] = 101;
            i++;
        }
        if (hasBigPicture) {
            newCompo[i] = 23;
            i++;
        }
        if (hasAddLine) {
            newCompo[i] = 25;
            i++;
        }
        if (hasSummaryText) {
            newCompo[i] = 21;
            i++;
        }
        if (hasBigText) {
            newCompo[i] = 22;
            i++;
        }
        if (hasBigContentTitle) {
            newCompo[i] = 24;
            i++;
        }
        if (hasBigLargeIconUri) {
            newCompo[i] = 28;
            i++;
        }
        if (hasBigLargeIcon) {
            newCompo[i] = 102;
            i++;
        }
        if (hasInfoText) {
            newCompo[i] = 29;
            i++;
        }
        if (hasExtraSubText) {
            newCompo[i] = 30;
            i++;
        }
        if (hasEmojiNotification) {
            newCompo[i] = 31;
            i++;
        }

        if (hasActions) {
            newCompo[i] = 16;
            i++;
        }

        if (hasGroupKey) {
            newCompo[i] = 33;
            i++;
        }

        if (hasSortKey) {
            newCompo[i] = 34;
            i++;
        }

        if(hasExtraExtender) {
            newCompo[i] = 38;
            i++;
        }

        if (hasImageUriResponse) {
            newCompo[i] = 40;
            i++;
        }

        if (hasColor) {
            newCompo[i] = 43;
            i++;
        }
        if (hasMessagingStyle) {
            newCompo[i] = 44;
            i++;
        }
        if (hasCategory) {
            newCompo[i] = 45;
            i++;
        }
        if (hasWearExtender) {
            newCompo[i] = 41;
            i++;
        }

        // The emoji marker takes the last slot, so the index is not advanced.
        if (hasEmojiMarker) {
            newCompo[i] = 36;
        }

        // The caller's info now holds the new list, and the header's attribute count below reads
        // its length.
        info.setComponent(newCompo);
        double gearOsVersion = CommonUtil.convertGearOSVersionToDouble(CommonUtils.getGearOSVersion(info.getDeviceId()));

        // The app ID is replaced with 216 only when all of these hold: API 28 or later, the named
        // package, category "alarm", and a known device OS version below 3. A version that
        // converts to -1 is excluded. This runs before setAppID below so the header picks up the
        // new value.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && notificationUnit.getPackage().equalsIgnoreCase("com.samsung.accessibility")  && "alarm".equalsIgnoreCase(notificationUnit.getCategory()) && gearOsVersion != -1 && gearOsVersion < 3 ) {
            info.setAppId(216);
            NSLog.w(TAG,"P or More OS,  set Accessibility as a SoundDetector app ID");
        }

        NotiComponent finalNotiComponent = new NotiComponent();
        // Urgent only when the status is exactly 1.
        finalNotiComponent.getHeaderComponent().setUrgent(notificationUnit.getUrgentStatus() == 1);
        finalNotiComponent.getHeaderComponent().setCategoryID(0); // no category ID.
        finalNotiComponent.getHeaderComponent().setAppID(info.getAppId());
        finalNotiComponent.getHeaderComponent().setNotificationSequenceNumber(notificationSequenceNumber);
        finalNotiComponent.setNotificationInfo(info);
        // Pop-up notifications get header type 0 and all others get type 5.
        if (notificationUnit.getIsPopUp()) {
            finalNotiComponent.getHeaderComponent().setType(0); //Popup Type
        } else {
            finalNotiComponent.getHeaderComponent().setType(5); //Immediate Type (Sound)
        }
        finalNotiComponent.getHeaderComponent().setAttributeCount(info.getComponent().length);
        // Sources below 5 pass through unchanged. Source 5 and higher values other than 7 are sent
        // as 0 when a pending intent exists and as 1 otherwise; for example, an emoji notification
        // (source 5) with a pending intent gets header source 0.
        if (notificationUnit.getSource() < 5) {
            finalNotiComponent.getHeaderComponent().setSource(notificationUnit.getSource());
        } else {
            if (notificationUnit.getPendingIntent() != null) {
                finalNotiComponent.getHeaderComponent().setSource(0); //PendingIntent
            } else {
                finalNotiComponent.getHeaderComponent().setSource(1);
            }
        }
        return finalNotiComponent;
    }

    /**
     * Ignores the info's existing components and uses a fixed list 0, 3, 7, 21, 22. ID 32 is added
     * when the associated notification ID is not -1, so the list holds five or six IDs. The list
     * is copied into an int array because setComponent takes int[].
     */
    private NotiComponent createComponetV2SDK(NotificationInfo info, int notificationSequenceNumber, NotificationUnit notificationUnit) {
        NSLog.i(TAG, "createComponetV2SDK()");
        ArrayList<Integer> componentIdList = new ArrayList<Integer>();
        componentIdList.add(0);
        componentIdList.add(3);
        componentIdList.add(7);
        componentIdList.add(21);
        componentIdList.add(22);
        if (notificationUnit.getAssociatedNotiID() != -1) {
            componentIdList.add(32);
        }


        int[] newCompo = new int[componentIdList.size()];
        int index = 0;
        for(int id : componentIdList) {
            newCompo[index] = id;
            index += 1;
        }

        info.setComponent(newCompo);
        NSLog.i(TAG, "current Source value : " + notificationUnit.getSource());
        NotiComponent finalNotiComponent = new NotiComponent();
        finalNotiComponent.getHeaderComponent().setUrgent(notificationUnit.getUrgentStatus() == 1);
        // The source passes through unchanged, and the category is 18 instead of the 0 used for
        // other sources.
        finalNotiComponent.getHeaderComponent().setSource(notificationUnit.getSource()); // Wear v2 SDK : 7
        finalNotiComponent.getHeaderComponent().setCategoryID(18);
        finalNotiComponent.getHeaderComponent().setAppID(info.getAppId());
        finalNotiComponent.getHeaderComponent().setNotificationSequenceNumber(notificationSequenceNumber);
        finalNotiComponent.setNotificationInfo(info);
        if (notificationUnit.getIsPopUp()) {
            finalNotiComponent.getHeaderComponent().setType(0); //Popup Type
        } else {
            finalNotiComponent.getHeaderComponent().setType(5); //Immediate Type (Sound)
        }
        finalNotiComponent.getHeaderComponent().setAttributeCount(info.getComponent().length);

        return finalNotiComponent;
    }

    /**
     * Removes the "uuid" key from the unit's rich JSON before sending. A null, empty or unparsable
     * string is left as it is, with only a stack trace printed on a parse error. The component
     * list is the single ID 20 and the header type is 12.
     */
    private NotiComponent createComponentORichNotificationErrorToast(NotificationInfo info, int notificationSequenceNumber, NotificationUnit notificationUnit) {
        NSLog.i(TAG, "createComponentORichNotificationErrorToast()");
        String extraJson = notificationUnit.getRichjson();

        if (extraJson != null && !extraJson.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(extraJson);
                jsonObject.remove("uuid");
                extraJson = jsonObject.toString();
                notificationUnit.setRichjson(extraJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        ArrayList<Integer> componentIdList = new ArrayList<Integer>();
        componentIdList.add(20);

        int[] newCompo = new int[componentIdList.size()];
        int index = 0;
        for(int id : componentIdList) {
            newCompo[index] = id;
            index += 1;
        }

        info.setComponent(newCompo);

        NSLog.i(TAG, "current Source value : " + notificationUnit.getSource());
        NotiComponent finalNotiComponent = new NotiComponent();
        finalNotiComponent.getHeaderComponent().setUrgent(notificationUnit.getUrgentStatus() == 1);
        finalNotiComponent.getHeaderComponent().setSource(notificationUnit.getSource());
        finalNotiComponent.getHeaderComponent().setCategoryID(18);
        finalNotiComponent.getHeaderComponent().setAppID(info.getAppId());
        finalNotiComponent.getHeaderComponent().setNotificationSequenceNumber(notificationSequenceNumber);
        finalNotiComponent.setNotificationInfo(info);
        finalNotiComponent.getHeaderComponent().setType(12);
        finalNotiComponent.getHeaderComponent().setAttributeCount(info.getComponent().length);

        return finalNotiComponent;
    }

    /**
     * Sync messages carry no component list and an attribute count of 0, use the literal device ID
     * "DUMMY", and have source -1. windowID may be null, as the overload below passes.
     */
    public NotiComponent makeSyncNotificationComponent(int notificationSequenceNumber, String windowID) {
        NotiHeaderComponent header = new NotiHeaderComponent();
        header.setAppID(0);
        header.setAttributeCount(0);
        header.setCategoryID(0);
        header.setNotificationSequenceNumber(notificationSequenceNumber);
        header.setType(2); // Sync Type
        header.setUrgent(false);
        header.setSource(-1);
        header.setWindowID(windowID);

        NotificationInfo info = new NotificationInfo();
        info.setComponent(null);
        info.setAppId(0);
        info.setDeviceId("DUMMY");
        info.setMaxByte(300);

        NotiComponent notiComponent = new NotiComponent();
        notiComponent.setHeaderComponent(header);
        notiComponent.setNotificationInfo(info);

        return notiComponent;
    }

    /**
     * Same shape as the sync message, except for header type 1.
     */
    public NotiComponent makeDismissNotificationComponent(int notificationSequenceNumber, String win_id) {
        NotiHeaderComponent header = new NotiHeaderComponent();
        header.setAppID(0);
        header.setAttributeCount(0);
        header.setCategoryID(0);
        header.setNotificationSequenceNumber(notificationSequenceNumber);
        header.setType(1); //DismissType
        header.setUrgent(false);
        header.setSource(-1);
        header.setWindowID(win_id);

        NotificationInfo info = new NotificationInfo();
        info.setComponent(null);
        info.setAppId(0);
        info.setDeviceId("DUMMY");
        info.setMaxByte(300);

        NotiComponent notiComponent = new NotiComponent();
        notiComponent.setHeaderComponent(header);
        notiComponent.setNotificationInfo(info);

        return notiComponent;
    }

    /**
     * Sync message with no window ID.
     */
    public NotiComponent makeSyncNotificationComponent(int notificationSequenceNumber) {
        return makeSyncNotificationComponent(notificationSequenceNumber, null);
    }


    /**
     * Carries only ID 7 for the given app, with sequence number 0, header type 6 and the literal
     * device ID "DUMMY".
     */
    public NotiComponent makeAppDataComponent(int appID) {
        int[] newCompo = {7};

        NotificationInfo info = new NotificationInfo();
        info.setComponent(newCompo);
        info.setAppId(appID);
        info.setDeviceId("DUMMY");
        info.setMaxByte(300);

        NotiHeaderComponent header = new NotiHeaderComponent();
        header.setAppID(appID);
        header.setAttributeCount(info.getComponent().length);
        header.setCategoryID(0);
        header.setNotificationSequenceNumber(0);
        header.setType(6); // APP DATA
        header.setUrgent(false);
        header.setSource(-1);

        NotiComponent notiComponent = new NotiComponent();
        notiComponent.setHeaderComponent(header);
        notiComponent.setNotificationInfo(info);

        return notiComponent;
    }

    /**
     * Uses ack type 13 and app ID 0.
     */
    public NotiComponent makeAckComponent(boolean isSuccess, int notificationSequenceNumber, int deviceID) {
        return makeAckComponent(13, isSuccess, notificationSequenceNumber, deviceID, 0);
    }

    /**
     * The single component is 35 on success and 37 on failure. The numeric device ID is stored as
     * its decimal string.
     */
    public NotiComponent makeAckComponent(int type, boolean isSuccess, int notificationSequenceNumber, int deviceID, int appID) {
        int[] newCompo = {(isSuccess ? 35 : 37)};

        NotificationInfo info = new NotificationInfo();
        info.setComponent(newCompo);
        info.setAppId(appID);
        info.setDeviceId(String.valueOf(deviceID));
        info.setMaxByte(300);

        NotiHeaderComponent header = new NotiHeaderComponent();
        header.setAppID(appID);
        header.setAttributeCount(info.getComponent().length);
        header.setCategoryID(0);
        header.setNotificationSequenceNumber(notificationSequenceNumber);
        header.setType(type); // ACK
        header.setUrgent(false);
        header.setSource(-1);

        NotiComponent notiComponent = new NotiComponent();
        notiComponent.setHeaderComponent(header);
        notiComponent.setNotificationInfo(info);

        return notiComponent;
    }

    /**
     * Carries only ID 0, a null device ID and app ID 0, with header type 12, the same type value
     * the error toast uses.
     */
    public NotiComponent makeSendNSCreateTimeComponent() {
        int[] newCompo = {0};

        NotificationInfo info = new NotificationInfo();
        info.setComponent(newCompo);
        info.setAppId(0);
        info.setDeviceId(null);
        info.setMaxByte(300);

        NotiHeaderComponent header = new NotiHeaderComponent();
        header.setAppID(0);
        header.setAttributeCount(info.getComponent().length);
        header.setCategoryID(0);
        header.setNotificationSequenceNumber(0);
        header.setType(12); // Send NS create time.
        header.setUrgent(false);
        header.setSource(-1);

        NotiComponent notiComponent = new NotiComponent();
        notiComponent.setHeaderComponent(header);
        notiComponent.setNotificationInfo(info);

        return notiComponent;
    }

    /**
     * Packet layout: one count byte, then for each found image a two-byte URI length, the URI
     * bytes and the image bytes, with no length field for the image. A null or empty list returns
     * null instead of a packet. Example: two URIs, one with a 20-byte URI and a 100-byte cached
     * image and one missing, give 1 + 2 + 20 + 100 = 123 bytes with a count byte of 1.
     */
    private static byte[] createImageBytes(List<Uri> uriList) {
        if (uriList == null || uriList.isEmpty() == true) {
            NSLog.e(TAG, "createImageBytes() uriList is null or empty!");
            return null;
        }

        // totalLength starts at 1 to reserve the count byte, and index counts only the images
        // actually packed.
        int totalLength = 1; // for image number
        int index = 0; // for authentic used images
        LinkedList<byte[]> bytePacketList = new LinkedList<byte[]>();
        for (Uri uri : uriList) {
            NSLog.i(TAG, "[retrieve imageuris]Image Uri : " + uri.toString());

            byte[] image = null;
            try {
                image = NotificationData.getInstance().getDBProvider().getCachedImageByUri(uri);
                // A URI with no cached image is skipped entirely, so neither its length nor its
                // bytes enter the packet.
                if (image == null) {
                    NSLog.w(TAG, "Query image result is null.");
                    continue;
                }
                byte[] byteUri = CommonUtil.stringToByte(uri.toString());
                // The URI length has to fit the two-byte prefix, so encodings longer than 0xFFFF
                // (65535) bytes are skipped.
                if (byteUri.length > 0xFFFF) {
                    NSLog.e(TAG, "encoded uri length is too long" + byteUri.length);
                    continue;
                }

                // The totals are added only after both checks pass, which keeps totalLength equal
                // to the sum of the pieces queued below.
                totalLength += 2; // uri length part
                totalLength += byteUri.length; // uri part
                totalLength += image.length; // image part

                bytePacketList.add(CommonUtil.shortToByte((short) byteUri.length));
                bytePacketList.add(byteUri);
                bytePacketList.add(image);
                index += 1;
            } catch (Exception e) {
                NSLog.w(TAG, "Query image failed for " + uri, e);
                continue;
            }
        }
        // The count is stored as a single byte, and the pieces are copied in queue order starting
        // right after it.
        byte[] packet = new byte[totalLength];
        packet[0] = (byte) index;
        int offset = 1;
        for (int idx = 0; idx < bytePacketList.size(); idx++) {
            byte[] array = bytePacketList.get(idx);
            System.arraycopy(array, 0, packet, offset, array.length);
            offset += array.length;
        }
        NSLog.i(TAG, "Image packet length" + totalLength);
        return packet;
    }

    /**
     * Looks up launcher activities of the package under the notification's user ID and uses the
     * first match's label and icon. The icon is badged for that user and resized to 144x144 before
     * being stored as the thumbnail. With no match, neither label nor thumbnail is set.
     */
    private void getAppInfoKnox(NotificationUnit notificationUnit) {
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN, null);
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launcherIntent.setPackage(notificationUnit.getPackage());
        PackageManager packageManager = NotificationData.getInstance().getContext().getPackageManager();
        List<ResolveInfo> resolveInfoList = PackageManagerFactory.get().queryIntentActivitiesAsUser(packageManager, launcherIntent, 0, notificationUnit.getNotificationUserId());
        if (resolveInfoList != null && resolveInfoList.size() > 0) {
            String appLabel = resolveInfoList.get(0).activityInfo.applicationInfo.loadLabel(packageManager).toString();
            notificationUnit.setAppLabel(appLabel);
            Drawable icondrawble = resolveInfoList.get(0).loadIcon(packageManager);
            Drawable icondrawbleBadge = CommonUtil.getDrawableWithBadge(notificationUnit.getNotificationUserId(), icondrawble);
            // When badging yields null, the label is already set but the thumbnail is left
            // unchanged.
            if (icondrawbleBadge == null) {
                NSLog.i(TAG, "icon drawable is null -" + appLabel);
            } else {
                byte[] data = CommonUtil.convertResizeBitmapToByte(CommonUtil.convertDrawableToBitmap(icondrawbleBadge), 144, 144);
                notificationUnit.setThumbnail(data);
                NSLog.e(TAG, "KNOX app info LABEL : " + appLabel + " icon:" + icondrawbleBadge.toString());
            }
        }
    }
}
