/*
 * Defines the message-id strings and JSON key names that the gallery transfer messages share, and
 * the JsonSerializable contract those messages implement. Each message object writes itself into a
 * JSON value with toJSON and fills itself back from one with fromJSON.
 */
package com.samsung.accessory.goproviders.sagallery.datamodel;

import org.json.JSONException;

public class SAGalleryJSONModel {
    /**
     * Name of the JSON key under which every message in SAGalleryTransferServiceImpl stores its
     * message-id string.
     */
    public static final String MSG_ID = "msgId";
    public static final String CMD_OPEN_DIALOG_SEND_MEDIA = "open-dialog-send-media";

    public static final String MSG_GALLERYTRANSFER_CMD_REQ = "gallerytransfer-cmd-req";
    public static final String MSG_GALLERYTRANSFER_CMD_RES = "gallerytransfer-cmd-res";

    public static final String SAGALLEY_AUTO_START_RQST = "gallerytransfer-start-req";
    public static final String SAGALLEY_AUTO_START_RESP = "gallerytransfer-start-rsp";
    public static final String SAGALLEY_AUTO_START_IND = "gallerytransfer-start-ind";
    public static final String SAGALLEY_SEND_START_IND = "gallerytransfer-send-start-ind";
    public static final String SAGALLEY_AUTO_SEND_CANCEL_RQST = "gallerytransfer-cancel-req";

    /**
     * JSON key that holds the command string in the command request and response messages.
     */
    public static final String KEY_COMMAND = "key";
    public static final String SAGALLEY_AUTO_SEND_RQST = "gallerytransfer-send-req";
    public static final String SAGALLEY_SEND_STOP_IND = "gallerytransfer-send-stop-ind";
    public static final String SAGALLEY_SEND_FACE_DATA = "gallerytransfer-send-face-data";
    public static final String SACAMERA_START_REQUEST = "sacamera-start-req";

    /**
     * Implementations build their JSON in toJSON and read a received JSON value in fromJSON;
     * either may throw JSONException when a value cannot be written or read.
     */
    public static interface JsonSerializable {
        public Object toJSON() throws JSONException;

        public void fromJSON(Object object) throws JSONException;
    }

    public static final String SACAMERA_TRANSFER_DONE = "sacamera-transfer-done";
    public static final String SACAMERA_TRANSFER_CNT = "sacamera-transfer-cnt";
    public static final String SACAMERA_TRANSFER_CNT_ACK = "sacamera-transfer-cnt-ack";
}
