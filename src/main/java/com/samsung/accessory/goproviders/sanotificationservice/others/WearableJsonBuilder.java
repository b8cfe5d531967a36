/*
 * Turns a notification's wearable extensions into JSON strings for a paired device. buildJson
 * assembles the actions, content icon, hide-icon hint, background and per-page fields. Each image
 * goes through getCachedImageUri, which stores the bytes in the image cache database, returns a
 * content URI and records that URI in two static lists. buildJson empties those lists on entry, so
 * getImageForSendUris and getAllImageUris only reflect the most recent build and must be read
 * after it and before the next one. buildExtraJson works on its own and describes the priority,
 * visibility, style and content action of a single notification.
 */
package com.samsung.accessory.goproviders.sanotificationservice.others;

import android.app.Notification;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import com.samsung.accessory.goproviders.sanotificationservice.data.NotificationData;
import com.samsung.accessory.goproviders.sanotificationservice.util.CommonUtil;
import com.samsung.accessory.goproviders.sanotificationservice.util.NSLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WearableJsonBuilder {

    private static final String TAG = "WearableJsonBuilder";

    /**
     * JSON keys written into each action object and into the top-level object built by buildJson.
     */
    private static final String ACTIONS = "actions";

    private static final String ACTION_ICON_URI = "icon_uri";

    private static final String ACTION_TITLE = "title";

    private static final String ACTION_REMOTEINPUTS = "remote_inputs";

    private static final String ACTION_ID = "action_id";

    private static final String REMOTEINPUT_LABEL = "label";

    private static final String REMOTEINPUT_KEY = "key";

    private static final String REMOTEINPUT_CHOICES = "choices";

    private static final String REMOTEINPUT_ALLOW_FREE_INPUT = "allow_free_input";

    private static final String CONTENT_ICON_URI = "content_icon_uri";

    private static final String WEARABLE_BACKGROUND_URI = "background_uri";

    /**
     * Key of the array that pagesToJson fills with one object per page.
     */
    private static final String PAGE = "page";

    private static final String EXTRA_TITLE = "hint_hide_icon";

    private static final String EXTRA_TITLE_BIG = "extra_title_big";

    private static final String EXTRA_TEXT = "extra_content_text";
    
    private static final String EXTRA_BIG_TEXT = "big_text";

    private static final String EXTRA_PICTURE_URI = "extra_picture_uri";

    private static final String EXTRA_LARGE_ICON_BIG_URI = "extra_big_large_icon_uri";

    private static final String START_SCROLL_BOTTOM = "start_scroll_bottom";

    private static final String HINT_HIDE_ICON = "hint_hide_icon";

    private static final String EXTRA_SMALL_ICON_URI = "extra_small_icon_uri";

    private static final String EXTRA_LARGE_ICON_URI = "extra_large_icon_uri";

    private static final String CONTENT_ACTION = "content_action";

    private static final String PRIORITY = "priority";

    private static final String VISIBILITY = "visibility";

    private static final String STYLE = "style";

    /**
     * Image type passed to both isImageCached and addImageToCache, so lookups and inserts use the
     * same category.
     */
    private static final int IMAGE_FOR_SEND = 5;

    /**
     * URIs of images newly inserted into the cache during the current build; filled by
     * getCachedImageUri and cleared at the start of buildJson.
     */
    private static final List<Uri> imageUris = new ArrayList<Uri>(100);
    /**
     * URIs of every image referenced by the current build, whether it was already cached or just
     * inserted; within one build this holds everything in imageUris.
     */
    private static final ArrayList<Uri> allImageUris = new ArrayList<Uri>(100);


    /**
     * Actions and pages may be null or empty, in which case their keys are left out, while
     * hint_hide_icon is always written. A JSONException from any put escapes with the URI lists
     * holding only the images handled up to that point.
     */
    public static String buildJson(String packageName, List<WearableAction> actions, List<Notification> pages,
           Bitmap background, Bitmap contentIcon, boolean hintHideIcon)
            throws JSONException {


        // Resets the per-build URI lists so that URIs from a previous notification are not
        // reported with this one.
        if(!imageUris.isEmpty() || !allImageUris.isEmpty())
        {
            imageUris.clear();
            allImageUris.clear();
        }

        JSONObject jsonObject = new JSONObject();

        /* ACTION */
        if (actions != null && actions.size() > 0) {
            JSONArray array = new JSONArray();
            for (WearableAction action : actions) {
                JSONObject actionObject = new JSONObject();

                // The action's icon resource id is resolved against the posting package and
                // cached; when getCachedImageUri returns null, icon_uri is left out and the action
                // is still sent.
                String imageUri = getCachedImageUri(
                        CommonUtil.getPackageResource(packageName, action.getIcon()));
                if (imageUri != null) {
                    actionObject.put(ACTION_ICON_URI, imageUri);
                }

                actionObject.put(ACTION_TITLE, action.getTitle());
                // action_id is the id that WearableManager assigned; mapSeqNumberToWearableActions
                // later reads it back from this JSON to link a window to its executors.
                actionObject.put(ACTION_ID, action.getId());
                NSLog.i(TAG, "action_id : "+ action.getId() + " getIcon :" + action.getIcon());

                // remote_inputs is written only for actions that carry remote inputs.
                if (action.hasRemoteInputs()) {
                    actionObject.put(ACTION_REMOTEINPUTS, buildRemoteInputArray(action.getRemoteInputs()));
                }
                array.put(actionObject);
            }
            jsonObject.put(ACTIONS, array);
        }

        /* CONTENT_ICON */
        if (contentIcon != null) {
            // The content icon bitmap is converted to bytes and cached, and only the resulting URI
            // goes into the JSON.
            String iconUri = getCachedImageUri(
                    CommonUtil.convertBitmapToByte(contentIcon));
            if (iconUri != null) {
                jsonObject.put(CONTENT_ICON_URI, iconUri);
            }
        }

        /* HINT_HIDE_ICON */
        jsonObject.put(HINT_HIDE_ICON, hintHideIcon);

        /* BACKGROUND */
        if (background != null) {
            String backgroundUri = getCachedImageUri(
                    CommonUtil.convertBitmapToByte(background));
            if (backgroundUri != null) {
                jsonObject.put(WEARABLE_BACKGROUND_URI, backgroundUri);
            }
        }

        /* PAGE */
        pagesToJson(pages, jsonObject, packageName);

        return jsonObject.toString();
    }

    /**
     * Builds a second, smaller JSON from one notification, with priority, visibility, optional
     * style, mIndex, chatId, content_action and a fixed version field.
     */
    public static String buildExtraJson(Notification notification)
            throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put(PRIORITY, notification.priority);


        // Visibility and extras are read only on Lollipop and later; older releases get a fixed
        // VISIBILITY_PRIVATE and no style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            jsonObject.put(VISIBILITY, notification.visibility);
            Bundle extras = NotificationCompat.getExtras(notification);
            if(extras != null) {
                String template = extras.getString(Notification.EXTRA_TEMPLATE);
                String mIndex = extras.getString("mIndex");
                if (template != null) {
                    // The template extra holds a class name whose nested part follows a '$', so
                    // the segment after the first '$' is kept. For example,
                    // android.app.Notification$BigTextStyle gives BigTextStyle.
                    String[] parts = template.split("\\$");
                    template = parts[1];
                }

                // An empty segment leaves style out.
                if(template != null && template.length()>0) {
                    jsonObject.put(STYLE, template);
                }

                if(mIndex != null)
                {
                    jsonObject.put("mIndex", mIndex);
                }

                // The chat id extra is copied as chatId with whatever value type the bundle holds.
                if (extras.containsKey("line.chat.id")) {
                    jsonObject.put("chatId", extras.get("line.chat.id"));
                }
            }
        } else {
            jsonObject.put(VISIBILITY, Notification.VISIBILITY_PRIVATE);
        }

        NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender(
                notification);

        // content_action is written only when the extender has one set; UNSET_ACTION_INDEX marks
        // none.
        if (wearableExtender.getContentAction() != NotificationCompat.WearableExtender.UNSET_ACTION_INDEX) {
            jsonObject.put(CONTENT_ACTION, wearableExtender.getContentAction());
        }

        // Format version of this extra JSON.
        jsonObject.put("version", 1);

        return jsonObject.toString();
    }


    /**
     * Looks up the image by a hash of its bytes and returns a content URI ending in the cache row
     * id, inserting the bytes first when no row matches. It returns null only when that insert
     * reports -1. Example: bytes already stored as row 42 give .../image/42 and add that URI to
     * allImageUris only; new bytes stored as row 43 give .../image/43 and add it to both lists.
     */
    public static String getCachedImageUri(byte[] imageByte) {
        String hashCode = CommonUtil.generateHash(imageByte);
        long cachedImageID = NotificationData.getInstance().getDBProvider().isImageCached("",
                hashCode,
                IMAGE_FOR_SEND, "",
                -1);

        // -1 from isImageCached means no row matched this hash and type.
        if (cachedImageID != -1) {

            NSLog.w(TAG, "already cached add one uri list, uriID=" + cachedImageID);
            Uri createUri = Uri.parse("content://com.samsung.accessory.goproviders.sanotificationservice.panel_notification/image/" +
                    cachedImageID);

            // The same image can be used several times in one notification, for example as a page
            // icon and as a background; the contains check keeps repeats out of allImageUris on
            // this path.
            if(!allImageUris.contains(createUri))
            {
                allImageUris.add(createUri);
            }

            return "content://com.samsung.accessory.goproviders.sanotificationservice.panel_notification/image/" +
                    cachedImageID;
        } else {

                cachedImageID = NotificationData.getInstance().getDBProvider().addImageToCache(-1,
                        "",
                        IMAGE_FOR_SEND, hashCode,
                        imageByte, "");

                // A failed insert yields no URI, and callers then omit the matching key.
                if(cachedImageID == -1)
                    return null;

            NSLog.i(TAG, "image cached add both uri list, uriID=" + cachedImageID);
            // Newly stored images go to both lists, so imageUris holds only images stored during
            // this build.
            imageUris.add(Uri.parse("content://com.samsung.accessory.goproviders.sanotificationservice.panel_notification/image/" +
                    cachedImageID));
            allImageUris.add(Uri.parse("content://com.samsung.accessory.goproviders.sanotificationservice.panel_notification/image/" +
                    cachedImageID));

            return "content://com.samsung.accessory.goproviders.sanotificationservice.panel_notification/image/" +
                    cachedImageID;
        }
    }


    /**
     * Returns the live static list, not a copy, and its contents change on the next buildJson.
     */
    public static List<Uri> getImageForSendUris() {
        return imageUris;
    }

    /**
     * Same live list that buildJson clears; it includes cached as well as newly stored images.
     */
    public static ArrayList<Uri> getAllImageUris() {
        return allImageUris;
    }

    /**
     * Produces one JSON object per RemoteInput, in array order.
     */
    private static JSONArray buildRemoteInputArray(RemoteInput[] remoteInputs)
            throws JSONException {
        JSONArray remoteInputsArray = new JSONArray();
        for (RemoteInput remoteInput : remoteInputs) {
            remoteInputsArray.put(buildRemoteInput(remoteInput));
        }
        return remoteInputsArray;
    }

    private static JSONObject buildRemoteInput(RemoteInput remoteInput)
            throws JSONException {
        JSONObject remoteInputObject = new JSONObject();
        // A null label becomes an empty string, so the label key is always present.
        remoteInputObject.put(REMOTEINPUT_LABEL, remoteInput.getLabel() != null ? remoteInput.getLabel().toString() : "");
        remoteInputObject.put(REMOTEINPUT_KEY, remoteInput.getResultKey());
        // The free-form flag is sent as 1 or 0 rather than a boolean.
        remoteInputObject.put(REMOTEINPUT_ALLOW_FREE_INPUT, remoteInput.getAllowFreeFormInput() ? 1 : 0);
        CharSequence[] choices = remoteInput.getChoices();
        // choices is omitted entirely when the input has none; each choice is sent as plain text.
        if (choices != null) {
            JSONArray choicesJSONArray = new JSONArray();
            for (CharSequence choice : choices) {
                choicesJSONArray.put(choice.toString());
            }

            remoteInputObject.put(REMOTEINPUT_CHOICES, choicesJSONArray);
        }

        return remoteInputObject;
    }

    private static String encodeBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            NSLog.e(TAG, "decoding bitmap failed.");
            return null;
        }

        String encodedBitmap = null;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            encodedBitmap = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
        } finally {

            bitmap.recycle();
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
        return encodedBitmap;
    }

    /**
     * Writes one object per page into a page array, in list order, and adds nothing when pages is
     * null or empty. Extras-based fields are read only when the page has an extras bundle, while
     * extender fields such as start_scroll_bottom and hint_hide_icon are written for every page.
     */
    private static void pagesToJson(List<Notification> pages, JSONObject jsonObject,
                                    String packageName) throws JSONException {
        if (pages != null && pages.size() > 0) {

            JSONArray array = new JSONArray();
            for (Notification notification : pages) {
                NSLog.i(TAG, "[Page TO JSON ]#n");
                Bundle extras = NotificationCompat.getExtras(notification);
                JSONObject obj = new JSONObject();

                    if (extras != null) {
                    if (extras.containsKey(NotificationCompat.EXTRA_TITLE)) {

                        NSLog.i(TAG, "EXTRA_TITLE exist");
                        Object title = extras
                                .get(NotificationCompat.EXTRA_TITLE);
                        if (title != null) {
                            // Title and text values pass through makeHtmlString before being
                            // stored, so the receiver gets the formatted string rather than the
                            // raw CharSequence.
                            obj.put(EXTRA_TITLE,
                                    CommonUtil.makeHtmlString(title, true));
                        }
                    }

                    if (extras.containsKey(NotificationCompat.EXTRA_TITLE_BIG)) {
                        NSLog.i(TAG, "EXTRA_TITLE_BIG exist");
                        Object titleBig = extras
                                .get(NotificationCompat.EXTRA_TITLE_BIG);
                        if (titleBig != null) {
                            obj.put(EXTRA_TITLE_BIG,
                                    CommonUtil.makeHtmlString(titleBig, true));
                        }
                    }

                    if (extras.containsKey(NotificationCompat.EXTRA_TEXT)) {
                        if (extras.get(NotificationCompat.EXTRA_TEXT) == null) {

                        } else {
                            NSLog.i(TAG, "EXTRA_TEXT exist");

                            Object text = extras
                                    .get(NotificationCompat.EXTRA_TEXT);
                            if (text != null) {
                                obj.put(EXTRA_TEXT,
                                        CommonUtil.makeHtmlString(text, true));
                            }
                        }

                    }

                    if (extras
                            .containsKey(NotificationCompat.EXTRA_BIG_TEXT)) {
                        if (extras
                                .get(NotificationCompat.EXTRA_BIG_TEXT) == null) {

                        } else {
                            NSLog.i(TAG, "EXTRA_BIG_TEXT exist");

                            Object bigtext = extras.get(
                                    NotificationCompat.EXTRA_BIG_TEXT);

                            if (bigtext != null) {
                                String text = CommonUtil.makeHtmlString(bigtext, true);

                                obj.put(EXTRA_BIG_TEXT,
                                        text);

                                NSLog.i(TAG, "[Extra big Text : ] length:"+ text.length());
                            }
                        }
                    }

                    // Picture and icon bitmaps are converted to bytes and cached, and only the
                    // resulting URIs go into the page object.
                    if (extras.containsKey(NotificationCompat.EXTRA_PICTURE)) {
                        NSLog.i(TAG, "EXTRA_PICTURE exist");
                        Bitmap picture = (Bitmap) extras
                                .getParcelable(NotificationCompat.EXTRA_PICTURE);

                        String pictureUri = getCachedImageUri(
                                CommonUtil.convertBitmapToByte(picture));
                        if (pictureUri != null) {
                            obj.put(EXTRA_PICTURE_URI, pictureUri);
                        }
                    }

                    if (extras.containsKey(
                            NotificationCompat.EXTRA_LARGE_ICON_BIG)) {
                        NSLog.i(TAG, "EXTRA_LARGE_ICON_BIG exist");
                        Bitmap largeIconBig = (Bitmap) extras
                                .getParcelable(
                                        NotificationCompat.EXTRA_LARGE_ICON_BIG);

                        String largeIconBigUri = getCachedImageUri(
                                CommonUtil.convertBitmapToByte(largeIconBig));
                        if (largeIconBigUri != null) {
                            obj.put(EXTRA_LARGE_ICON_BIG_URI, largeIconBigUri);
                        }
                    }

                    if (extras.containsKey(NotificationCompat.EXTRA_LARGE_ICON)) {
                        NSLog.i(TAG, "EXTRA_LARGE_ICON exist");
                        Bitmap largeIcon = (Bitmap) extras
                                .getParcelable(NotificationCompat.EXTRA_LARGE_ICON);

                        String largeIconUri = getCachedImageUri(
                                CommonUtil.convertBitmapToByte(largeIcon));
                        NSLog.i(TAG, "EXTRA_SMALL_ICON from parcelable -> Bitmap");
                        if (largeIconUri != null) {
                            obj.put(EXTRA_LARGE_ICON_URI, largeIconUri);
                        }
                    }

                    if (extras.containsKey(NotificationCompat.EXTRA_SMALL_ICON)) {
                        NSLog.i(TAG, "EXTRA_SMALL_ICON exist");
                        // A small icon id of 0 counts as absent; a non-zero id is loaded from the
                        // posting package's resources, and a failed load is only logged.
                        if (extras.getInt(NotificationCompat.EXTRA_SMALL_ICON) == 0) {

                            NSLog.i(TAG, "EXTRA_SMALL_ICON is 0");
                        } else {
                            byte[] smallIconBytes = CommonUtil.getPackageResource(packageName, extras.getInt(NotificationCompat.EXTRA_SMALL_ICON));
                            if (smallIconBytes != null) {
                                String smallIconUri = getCachedImageUri(smallIconBytes);
                                if (smallIconUri != null) {
                                    obj.put(EXTRA_SMALL_ICON_URI, smallIconUri);
                                }
                            } else {
                                NSLog.e(TAG, "EXTRA_SMALL_ICON is null");
                            }

                        }

                    }
                }


                NotificationCompat.WearableExtender extender = new NotificationCompat.WearableExtender(notification);
                NSLog.i(TAG, "getStartScrollBottom() : " + extender.getStartScrollBottom());
                // start_scroll_bottom is written for every page and is false when the extender
                // doesn't set it.
                obj.put(START_SCROLL_BOTTOM, extender.getStartScrollBottom());


                    if (extender.getBackground() != null) {
                    NSLog.i(TAG, "background exist");
                    String background = getCachedImageUri(
                            CommonUtil.convertBitmapToByte(extender.getBackground()));
                    if (background != null) {
                        obj.put(WEARABLE_BACKGROUND_URI, background);
                    }
                }

                // 0 means the page has no content icon resource, so no lookup is made.
                if (extender.getContentIcon() != 0) {
                    NSLog.i(TAG, "getContentIcon exist" + extender.getContentIcon());
                    String contentIcon = getCachedImageUri(CommonUtil.getPackageResource(packageName, extender.getContentIcon()));

                    if (contentIcon != null) {
                        obj.put(CONTENT_ICON_URI, contentIcon);

                    }
                }

                NSLog.i(TAG, "getHintHideIcon exist" + extender.getHintHideIcon());
                obj.put(HINT_HIDE_ICON, extender.getHintHideIcon());


                // As in buildExtraJson, content_action is written only when one is set.
                if (extender.getContentAction() != NotificationCompat.WearableExtender.UNSET_ACTION_INDEX) {
                    NSLog.i(TAG, "getContentAction exist" + extender.getContentAction());
                    obj.put(CONTENT_ACTION, extender.getContentAction());

                }

                array.put(obj);
            }
            jsonObject.put(PAGE, array);
            NSLog.w(TAG, "[Page TO JSON ]# END");
        }
    }
}
