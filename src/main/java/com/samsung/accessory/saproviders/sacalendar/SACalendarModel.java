/*
 * Declares only constants. The message id strings come in req/rsp or ind/ack pairs. The nested
 * interfaces hold JSON key names, and the model classes implement them so that toJSON and fromJSON
 * can use the keys unqualified. Several interfaces repeat the same key strings, such as "msgId",
 * "result" and "id".
 */
package com.samsung.accessory.saproviders.sacalendar;

/** Message ids, result values and JSON keys used in calendar messages. */
public class SACalendarModel {

    /**
     * Becomes the reminder value when a fetch-with-option request omits it.
     */
    public static final String OFF = "off";

    public static final String CALENDARS_LIST_WITHOPTION_REQ = "calendar-listwithoption-req";

    public static final String CALENDARS_LIST_WITHOPTION_RES = "calendar-listwithoption-rsp";

    public static final String CALENDARS_NOTIFICATION_ACK = "calendar-action-ack";

    public static final String CALENDARS_UPDATE_IND = "calendar-update-ind";

    public static final String CALENDARS_UPDATE_ACK = "calendar-update-ack";

    /**
     * Used as the fixed msgId of EventFirstDayOfWeekUpdateRequest.
     */
    public static final String CALENDARS_FIRSTDAYOFWEEK_IND = "calendar-firstdayofweek-ind";

    public static final String CALENDARS_FIRSTDAYOFWEEK_ACK = "calendar-firstdayofweek-ack";
    
    public static final String CALENDARS_DATECHANGED_REQ = "calendar-datechanged-req";
    
    public static final String CALENDARS_DATECHANGED_RSP = "calendar-datechanged-rsp";

    public static final String CALENDARS_ACTIONUPDATE_IND = "calendar-actionupdate-ind";
    public static final String CALENDARS_ACTIONUPDATE_ACK = "calendar-actionupdate-ack";

    public static final String CALENDARS_FIRSTDAYOFWEEK_REQ = "calendar-firstdayofweek-req";

    /**
     * Used as the fixed msgId of EventFirstDayOfWeekResponse.
     */
    public static final String CALENDARS_FIRSTDAYOFWEEK_RSP = "calendar-firstdayofweek-rsp";

    public static final String CALENDARS_ACTION_REQ = "calendar-action-req";

    public static final String CALENDARS_ACTION_RES = "calendar-action-rsp";

    public static final String CALENDARS_ACTION_IND = "calendar-action-ind";

    public static final String CALENDARS_ENABLE_ALERT_REQ = "calendar-change-req";

    public static final String CALENDARS_ENABLE_ALERT_RES = "calendar-change-rsp";
    
    public static final String CALENDARS_SEQUENCE_REQ = "calendar-sequence-req";

    /**
     * Used as the fixed msgId of EventSequenceResponse.
     */
    public static final String CALENDARS_SEQUENCE_RSP = "calendar-sequence-rsp";
    
    public static final String CALENDARS_LAUNCH_REQ = "calendar-launch-req";

    public static final String CALENDARS_LAUNCH_RSP = "calendar-launch-rsp";
    
    public interface EventLaunchReqMessage {
        String EVENT_ID = "id";
    }
    
    public interface EventLaunchResMessage {
        String MSG_ID = "msgId";
        String RESULT = "result";
    }

    public interface EventActionReqMessage {
        String MSG_ACTION = "action";

        /**
         * Same "id" key as EventLaunchReqMessage.EVENT_ID, so both requests carry the event id
         * under one name.
         */
        String EVENT_ID = "id";
        
        String NOTIFY_ID = "notifyId";
        
        String IS_EVENT = "isEvent";
    }

    public interface EventActionResMessage {
        String MSG_ID = "msgId";
        String RESULT = "result";
        String REASON = "reason";
    }

    /**
     * The failure and success strings are meant for the string "result" fields of the responses.
     */
    public static final String RESULT_FAILURE = "failure";

    public static final String RESULT_SUCESS = "success";

    /**
     * Implemented by CalendarFetchResponse and CalendarSyncResponse. The sync response adds its
     * sequence and deleted-count keys on top of these.
     */
    public interface Apcessory_Message {
        String MSG_ID = "msgId";
        String MSG_RESULT = "result";
        String MSG_REASON = "reason";
        String MSG_COUNT = "count";
        String MSG_LIST = "list";
    }
    
    public interface EventFirstDayOfWeekResMessage {
        String MSG_ID = "msgId";
        String DATA = "data";
    }

    public interface EventNotificationResMessage {
        String MSG_ID = "msgId";
        String RESULT = "result";
    }

    public interface EventNotificaitonMessage {
        String MSG_ID = "msgId";
        /**
         * DATA maps to "vcs" here, while the other DATA keys map to "data".
         */
        String DATA = "vcs";
        String EVENT_ID = "id";
        String NOTIFY_ID = "notifyId";
    }

    public interface EventFirstDayOfWeekUpdateReqMessage {
        String MSG_ID = "msgId";
        String DATA = "data";
    }

}
