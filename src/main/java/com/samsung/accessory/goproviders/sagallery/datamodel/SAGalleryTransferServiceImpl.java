/*
 * Holds the message classes for gallery and camera transfer, each turning its fields into a
 * JSONObject keyed by MSG_ID plus its own keys. Outgoing messages are built through constructors
 * and then serialized with toJSON. Incoming messages are either built from a JSONObject in a
 * constructor or created empty and then filled by fromJSON. The list messages use inner helper
 * classes, JSONImage and JSONRect, to convert each list element into a JSON object, and nest the
 * results in a JSONArray under the "list" key.
 */
package com.samsung.accessory.goproviders.sagallery.datamodel;

import static com.samsung.accessory.goproviders.sagallery.datamodel.SAGalleryJSONModel.MSG_ID;

import android.graphics.Rect;
import android.util.Log;

import com.samsung.accessory.goproviders.sagallery.data.SAGalleryLocalImage;
import com.samsung.accessory.goproviders.sagallery.datamodel.SAGalleryJSONModel.JsonSerializable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SAGalleryTransferServiceImpl {
    private static final String TAG = "SAGalleryTransferServiceImpl";
    public static final int SACAMERA_CHANNEL_ID = 4444;

    /**
     * Command response: carries a single command string and serializes it with the fixed response
     * message id.
     */
    public static class GalleryTransferCmdResMsg implements JsonSerializable {
        private final String mMsgId;
        private String mCommand;

        public GalleryTransferCmdResMsg(String command) {
            this.mMsgId = SAGalleryJSONModel.MSG_GALLERYTRANSFER_CMD_RES;
            this.mCommand = command;
        }

        /**
         * Reads the command from a received object; a null object leaves mCommand null, and a
         * missing "key" entry makes getString throw JSONException.
         */
        public GalleryTransferCmdResMsg(JSONObject object) throws JSONException {
            this.mMsgId = SAGalleryJSONModel.MSG_GALLERYTRANSFER_CMD_RES;
            this.mCommand = null;
            if (object != null) {
                this.mCommand = object.getString(SAGalleryJSONModel.KEY_COMMAND);
            }
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject object = new JSONObject();
            object.put(MSG_ID, SAGalleryJSONModel.MSG_GALLERYTRANSFER_CMD_RES);
            // org.json's put with a null value removes the key, so a null command produces an
            // object holding only msgId.
            object.put(SAGalleryJSONModel.KEY_COMMAND, this.mCommand);
            return object;
        }

        @Override
        public void fromJSON(Object o) throws JSONException {
        }
    }

    /**
     * Command request: the same layout as the response, with the request message id; getCommand
     * exposes the parsed command to the caller.
     */
    public static class GalleryTransferCmdReqMsg implements JsonSerializable {
        private final String mMsgId;
        private String mCommand;

        public GalleryTransferCmdReqMsg(String command) {
            this.mMsgId = SAGalleryJSONModel.MSG_GALLERYTRANSFER_CMD_REQ;
            this.mCommand = command;
        }

        /**
         * A null object leaves mCommand null; otherwise "key" must be present, or getString
         * throws.
         */
        public GalleryTransferCmdReqMsg(JSONObject object) throws JSONException {
            this.mMsgId = SAGalleryJSONModel.MSG_GALLERYTRANSFER_CMD_REQ;
            this.mCommand = null;
            if (object != null) {
                this.mCommand = object.getString(SAGalleryJSONModel.KEY_COMMAND);
            }
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject object = new JSONObject();
            object.put(MSG_ID, SAGalleryJSONModel.MSG_GALLERYTRANSFER_CMD_REQ);
            object.put(SAGalleryJSONModel.KEY_COMMAND, this.mCommand);
            return object;
        }

        public String getCommand() {
            return mCommand;
        }

        @Override
        public void fromJSON(Object o) throws JSONException {
        }
    }

    /**
     * Result message that carries a list of images (file path and size) together with result and
     * reason strings and a format version.
     */
    public static final class AutoSyncListMsg implements JsonSerializable {
        public static final String LIST = "list";
        public static final String IMAGE_PATH = "filename";
        public static final String IMAGE_SIZE = "size";
        protected String mResult;
        protected String mReason;
        public static final String VERSION = "version";
        public static final String RESULT = "result";
        public static final String REASON = "reason";
        private List<SAGalleryLocalImage> mImages;

        /**
         * Non-static inner class, so creating one needs an enclosing AutoSyncListMsg; it maps an
         * image's path to "filename" and its size to "size".
         */
        public class JSONImage extends SAGalleryLocalImage {
            /**
             * Both keys are required; getString or getLong throws JSONException when either is
             * absent or the size is not numeric.
             */
            public void fromJSON(JSONObject obj) throws JSONException {
                this.path = obj.getString(IMAGE_PATH);
                this.size = obj.getLong(IMAGE_SIZE);

            }

            public JSONObject toJSON() throws JSONException {
                JSONObject image = new JSONObject();
                image.put(IMAGE_SIZE, this.size);
                image.put(IMAGE_PATH, this.path);
                return image;
            }

            /**
             * Copies only path and size from the given image into a new JSONImage and ignores the
             * receiver's own fields, so one scratch instance can convert any number of images.
             */
            public JSONImage makeJSON(SAGalleryLocalImage image) {
                JSONImage jSONImage = new JSONImage();
                jSONImage.path = image.path;
                jSONImage.size = image.size;
                return jSONImage;
            }
        }

        /**
         * Set to 3 only by the four-argument constructor; the one-argument constructor and
         * fromJSON leave it at its default of 0.
         */
        private int mVersion;

        String mMessageId;

        /**
         * Leaves mImages null along with result and reason, so fromJSON has to fill the object
         * before toJSON or getImages are used.
         */
        public AutoSyncListMsg(String messageId) {
            this.mMessageId = messageId;
        }

        public AutoSyncListMsg(String messageId, String result, String reason,
                List<SAGalleryLocalImage> images) {
            this.mMessageId = messageId;
            this.mResult = result;
            this.mReason = reason;
            this.mVersion = 3;
            // The images are copied into a list owned by the message, so later changes to the
            // caller's list do not change the message; a null list gives an empty "list" array.
            this.mImages = new ArrayList<SAGalleryLocalImage>();
            if (images != null) {
                this.mImages.addAll(images);
            }
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject object = new JSONObject();
            object.put(MSG_ID, this.mMessageId);
            // A null result or reason is dropped by put rather than written as a JSON null.
            object.put(RESULT, this.mResult);
            object.put(REASON, this.mReason);

            JSONArray jArray = new JSONArray();
            final JSONImage siTmp = new JSONImage();
            Log.d(TAG, "AutoSyncListMsg toJSON - list size : " + this.mImages.size());
            for (SAGalleryLocalImage im : mImages) {
                jArray.put(siTmp.makeJSON(im).toJSON());
            }
            object.put(LIST, jArray);

            object.put(VERSION, this.mVersion);
            return object;
        }

        @Override
        public void fromJSON(Object o) throws JSONException {
            // The argument must be a JSONObject, or the cast throws ClassCastException; only
            // msgId, result and list are read, while reason and version are not.
            final JSONObject object = (JSONObject) o;
            this.mMessageId = object.getString(MSG_ID);
            this.mResult = object.getString(RESULT);
            JSONArray deviceList = object.getJSONArray(LIST);
            // A new list replaces any images held before, so repeated calls do not accumulate
            // entries.
            this.mImages = new ArrayList<SAGalleryLocalImage>();
            Log.d(TAG, "AutoSyncListMsg fromJSON - list size : " + deviceList.length());
            // Each array element must be an object with "filename" and "size"; the first bad
            // element throws and stops the parse partway through.
            for (int idx = 0; idx < deviceList.length(); idx++) {
                JSONImage siTmp = new JSONImage();
                siTmp.fromJSON(deviceList.getJSONObject(idx));
                this.mImages.add(siTmp);
            }
        }

        /**
         * Returns the internal list itself, not a copy, so changes made by the caller also change
         * this message.
         */
        public List<SAGalleryLocalImage> getImages() {
            return mImages;
        }
    }

    /**
     * Carries a transfer count under "transfer_count"; the default constructor prepares an
     * outgoing message with count 0, and fromJSON replaces both the id and the count with the
     * received values.
     */
    public static final class TransferCountMsg implements JsonSerializable {
        String mMessageId;
        public static final String TRANSFER_COUNT = "transfer_count";
        int mCount;

        public TransferCountMsg() {
            this.mCount = 0;
            this.mMessageId = SAGalleryJSONModel.SACAMERA_TRANSFER_CNT;
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject object = new JSONObject();
            object.put(MSG_ID, this.mMessageId);
            object.put(TRANSFER_COUNT, this.mCount);
            return object;
        }

        @Override
        public void fromJSON(Object o) throws JSONException {
            final JSONObject object = (JSONObject) o;
            mMessageId = object.getString(MSG_ID);
            // getInt throws JSONException when the count is missing or cannot be read as an int.
            mCount = object.getInt(TRANSFER_COUNT);
        }

        public int getTransferCount() {
            return mCount;

        }
    }

    /**
     * Acknowledgement for the transfer count; its only content is the message id.
     */
    public static final class TransferCountAckMsg implements JsonSerializable {
        String mMessageId;

        public TransferCountAckMsg() {
            this.mMessageId = SAGalleryJSONModel.SACAMERA_TRANSFER_CNT_ACK;
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject object = new JSONObject();
            object.put(MSG_ID, this.mMessageId);
            return object;
        }

        @Override
        public void fromJSON(Object o) throws JSONException {
            final JSONObject object = (JSONObject) o;
            mMessageId = object.getString(MSG_ID);
        }
    }

    /**
     * Stop or cancel message whose id is chosen by the caller, with a free-text reason.
     */
    public static final class TransferStopCancelMsg implements JsonSerializable {
        String mMessageId;
        String mReason;
        public static final String REASON = "reason";

        public TransferStopCancelMsg(String messageId) {
            // An empty reason, unlike a null one, keeps the "reason" key in the serialized output.
            this.mReason = "";
            this.mMessageId = messageId;
        }

        public TransferStopCancelMsg(String messageId, String reason) {
            this.mMessageId = messageId;
            this.mReason = reason;
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject object = new JSONObject();
            object.put(MSG_ID, this.mMessageId);
            object.put(REASON, this.mReason);
            return object;
        }

        @Override
        public void fromJSON(Object o) throws JSONException {
            // Both msgId and reason must be present in the received object, or getString throws.
            final JSONObject object = (JSONObject) o;
            mMessageId = object.getString(MSG_ID);
            mReason = object.getString(REASON);
        }

        public String getReason() {
            return mReason;
        }
    }

    /**
     * Send-start indication with no payload beyond its fixed message id.
     */
    public static final class TransferStartMsg implements JsonSerializable {
        String mMessageId;

        public TransferStartMsg() {
            this.mMessageId = SAGalleryJSONModel.SAGALLEY_SEND_START_IND;
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject object = new JSONObject();
            object.put(MSG_ID, this.mMessageId);
            return object;
        }

        @Override
        public void fromJSON(Object o) throws JSONException {
            final JSONObject object = (JSONObject) o;
            mMessageId = object.getString(MSG_ID);
        }
    }

    /**
     * Describes the face rectangles found in one image file, along with that file's name and its
     * orientation, width and height, all sent as strings.
     */
    public static final class FaceListMsg implements JsonSerializable {
        public static final String LIST = "list";
        public static final String POS_LEFT = "pos_left";
        public static final String POS_TOP = "pos_top";
        public static final String POS_BOTTOM = "pos_bottom";
        public static final String POS_RIGHT = "pos_right";
        public static final String IMAGE_NAME = "filename";
        public static final String IMAGE_ORIENTATION = "orientation";
        public static final String IMAGE_WIDTH = "width";
        public static final String IMAGE_HEIGHT = "height";

        private String mFileName;
        private String mFileOrientation;
        private String mFileWidth;
        private String mFileHeight;

        public static final String FACE_COUNT = "count";
        /**
         * The face count as a string: "0" when no list is given, otherwise the list size at
         * construction time.
         */
        private String mCount;
        private String mMessageId = SAGalleryJSONModel.SAGALLEY_SEND_FACE_DATA;

        /**
         * Non-static inner helper that maps a Rect's four edges to the pos_left, pos_top,
         * pos_right and pos_bottom keys.
         */
        public class JSONRect {
            int left = 0;
            int top = 0;
            int right = 0;
            int bottom = 0;

            public JSONRect() {
            }

            public JSONObject toJSON() throws JSONException {
                JSONObject image = new JSONObject();
                image.put(POS_LEFT, left);
                image.put(POS_TOP, top);
                image.put(POS_RIGHT, right);
                image.put(POS_BOTTOM, bottom);
                return image;
            }

            /**
             * Copies the edges from rect into a new JSONRect and leaves the receiver untouched, so
             * one scratch instance can convert every rectangle.
             */
            public JSONRect makeJSON(Rect rect) {
                JSONRect jsonRc = new JSONRect();
                jsonRc.left = rect.left;
                jsonRc.top = rect.top;
                jsonRc.right = rect.right;
                jsonRc.bottom = rect.bottom;
                return jsonRc;
            }
        }

        private List<Rect> mFaceList;

        public FaceListMsg(String fileName, String orientation, String width, String height,
                List<Rect> list) {
            this.mFileName = fileName;
            this.mFileOrientation = orientation;
            this.mFileWidth = width;
            this.mFileHeight = height;
            this.mCount = "0";
            // The rectangles are copied into the message's own list; for example, a list of 2
            // Rects gives mCount "2" and two entries.
            this.mFaceList = new ArrayList<Rect>();
            if (list != null) {
                this.mCount = String.valueOf(list.size());
                this.mFaceList.addAll(list);
            }
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject object = new JSONObject();
            object.put(MSG_ID, this.mMessageId);
            object.put(IMAGE_NAME, this.mFileName);
            object.put(IMAGE_ORIENTATION, this.mFileOrientation);
            object.put(IMAGE_WIDTH, this.mFileWidth);
            object.put(IMAGE_HEIGHT, this.mFileHeight);
            object.put(FACE_COUNT, this.mCount);
            JSONArray jArray = new JSONArray();
            final JSONRect siTmp = new JSONRect();
            for (Rect im : mFaceList) {
                jArray.put(siTmp.makeJSON(im).toJSON());
            }
            object.put(LIST, jArray);
            return object;
        }

        @Override
        public void fromJSON(Object o) throws JSONException {

        }
    }
}
