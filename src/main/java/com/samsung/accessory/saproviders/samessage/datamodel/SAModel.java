package com.samsung.accessory.saproviders.samessage.datamodel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Interface SAModel.
 */
public interface SAModel {

    /** The key action. */
    public static final String KEY_ACTION = "action";

    /** The parameter for to notify setup MSSI channel to be execute or not. */
    public static final String ACTION_ENABLE_CHANNEL_MSSI = "enabled_channel";

    /** The consumer need to start updating the in-progressed file transfer item. */
    public static final String ACTION_FILE_TRANSFER_NOTI = "notification_file_transfer_noti";

    /** The consumer need to make operation for file transfer. */
    public static final String ACTION_FILE_TRANSFER_READY = "notification_file_transfer_ready";

    /** The consumer need to notify that provider received request of file transfer. */
    public static final String ACTION_FILE_TRANSFER_REQUEST = "notification_file_transfer_req";

    /** The provider need to notify the acceptance/reject of showing on device to consumer. */
    public static final String ACTION_SHOW_ON_DEVICE_REQUEST = "show_on_device_request";

    /** The result of storing a message. */
    public static final String ACTION_STORE_MESSAGE_RESULT = "store_message_result";

    /** The consumer need to check if store message was successful or not. */
    public static final String ACTION_RESPOND_STORE_MESSAGE_STATUS = "respond_store_message_status";

    /** The consumer need to check if timestamp, typing status, read status are registered in accessory or not. */
    public static final String ACTION_NOTIFICATION_ACK_STATUS = "notification_ack_status";

    /** The parameter for to inform  default SMS application to accessory.*/
    public static final String ACTION_DEFAULT_SMS_APPLICATION_RESPONSE = "default_sms_application_response";

    /** The parameter for notify the latest status of noti to accessory. */
    public static final String ACTION_NOTIFY_NOTI_DELETE_UPDATE = "noti_delete_update";

    /** The parameter for notify the latest status of clear action to accessory. */
    public static final String ACTION_NOTIFY_NOTI_CLEAR_UPDATE = "noti_clear_update";

    /** The parameter for Notify result of MSSI display db created complete. */
    public static final String ACTION_NOTIFY_DB_SYNC_DONE = "notify_db_sync_done";

    /** The parameter for to send attach status changed. */
    public static final String ACTION_ATTACH_EVENT_REQUEST = "peer_attached";

    /** The parameter for to send multi sim info. */
    public static final String ACTION_SEND_MULTISIM_INFO = "send_multisim_info";

    /** The parameter for to inform the result of image resize. */
    public static final String ACTION_RESIZE_IMAGE_UPDATE = "resize_image_update";

    /** The parameter for notification attachment info. */
    public static final String ACTION_ATTACH_INFO = "notification_attach_info";

    /** The parameter for a send retry message request. */
    public static final String ACTION_SEND_RETRY_MESSAGE = "send_retry_message";

    /** The parameter for a send message request. */
    public static final String ACTION_SEND_MESSAGE = "send_message";

    /** The parameter for a message status response. */
    public static final String ACTION_RESPOND_MESSAGE_STATUS = "respond_message_status";

    /**The parameter for MSSI display store list*/
    public static final String ACTION_STORE_GEAR_ITEM_LIST = "StoreGearItemList";

    /**The parameter for MSSI display store item message*/
    public static final String ACTION_STORE_GEAR_ITEM_MESSAGE = "StoreGearItemMessage";

    /**The parameter for MSSI display alert list*/
    public static final String ACTION_ALERTNOTIFICATION_ITEM_LIST = "AlertNotificationItemList";

    /**The parameter for MSSI display alert item message*/
    public static final String ACTION_ALERTNOTIFICATION_ITEM_MESSAGE = "AlertNotificationItemMessage";

    /**The parameter for MSSI display update alert list*/
    public static final String ACTION_NOTIFICATION_UPDATE_LIST = "NotificationUpdatedList";

    /**The parameter for MSSI display update alert item message*/
    public static final String ACTION_NOTIFICATION_UPDATE_MESSAGE = "NotificationUpdateMessage";

    /**The parameter for MSSI display update alert item param*/
    public static final String ACTION_NOTIFICATION_UPDATE_PARAM = "NotificationUpdateParam";

    /**The parameter for MSSI display check alert item message*/
    public static final String ACTION_NOTIFICATION_CHECKED_MESSAGE = "NotificationCheckedMessage";

    /**The parameter for MSSI display check alert item param*/
    public static final String ACTION_NOTIFICATION_CHECKED_PARAM = "NotificationCheckedParam";

    /**The parameter for MSSI display updated list request message*/
    public static final String ACTION_NOTIFICATION_UPDATE_LIST_REQUEST = "NotificationUpdatedListMessageRequest";

    /**The parameter for MSSI display File list item message*/
    public static final String ACTION_FILE_LIST_IN_SLIDE = "FileListInSlide";

    /**The parameter for MSSI display Phonenumber list item message*/
    public static final String ACTION_PHONE_NUMBER_LIST = "PhoneNumberList";

    /**The parameter for Group chat message*/
    public static final String ACTION_REQUEST_GROUPCHAT_RECIPIENTS = "RequestGroupChatRecipients";

    /**The parameter for Group chat response message*/
    public static final String ACTION_RESPONSE_GROUPCHAT_RECIPIENTS = "ResponseGroupChatRecipients";

    /**The parameter for multi sim info list*/
    public static final String ACTION_MULTISIM_INFO_LIST = "MultiSimInfoList";

    /**The parameter for attachment*/
    public static final String ACTION_ATTACHMENT = "attachment";

    /**The parameter for slide*/
    public static final String ACTION_SLIDE = "slide";

    /**The parameter for slide details*/
    public static final String ACTION_SLIDE_INFO = "slide_details";

    /**
     * Filled json object from java model object
     *
     * @return the java json object
     * @throws JSONException the jSON exception
     */
    public JSONObject toJSON() throws JSONException;

    /**
     * Filled java model object from json string
     *
     * @param jsonString Json to be set in the object
     * @throws JSONException the jSON exception
     */
    public void fromJSON(String jsonString) throws JSONException;

    /**
     * Gets the action.
     *
     * @return the action
     */
    public String getAction();


}
