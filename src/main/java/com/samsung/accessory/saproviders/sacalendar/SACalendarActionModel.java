/*
 * Wraps the calendar action, launch, alert, first-day-of-week, notification and sequence messages
 * as JSON. Outgoing types take their values in the constructor and build a new JSONObject on each
 * toJSON call, using key constants inherited from SACalendarModel interfaces. Incoming types parse
 * a JSON string in fromJSON, and their getters then return the parsed values. Each instance is one
 * message, and the types share no state. The request models built with the no-argument constructor
 * return zero or false from their getters until fromJSON has run.
 */
package com.samsung.accessory.saproviders.sacalendar;

import org.json.JSONException;
import org.json.JSONObject;

public class SACalendarActionModel {
	
	static public class EventFirstDayOfWeekUpdateRequest implements SACalendarModel.EventFirstDayOfWeekUpdateReqMessage {
		/**
		 * The message id is fixed to the first-day-of-week indication, so only the data string
		 * varies between instances.
		 */
		private String msgId = SACalendarModel.CALENDARS_FIRSTDAYOFWEEK_IND;
		private String data;
		
		public EventFirstDayOfWeekUpdateRequest(String data){
			this.data = data;
		}
		
		public Object toJSON() throws JSONException {
			JSONObject jObject = new JSONObject();
			// The keys are qualified through the interface, but they are the same "msgId" and
			// "data" strings as the unqualified names used below.
			jObject.put(SACalendarModel.EventFirstDayOfWeekUpdateReqMessage.MSG_ID, msgId);
			jObject.put(SACalendarModel.EventFirstDayOfWeekUpdateReqMessage.DATA, data);
			return jObject;
		}
	}
	
	public static class EventFirstDayOfWeekResponse implements SACalendarModel.EventFirstDayOfWeekResMessage{
		/**
		 * The message id is fixed to the first-day-of-week response, unlike the launch and action
		 * replies, whose id the caller passes in.
		 */
		private String msgId = SACalendarModel.CALENDARS_FIRSTDAYOFWEEK_RSP;
		private String data;
		
		public EventFirstDayOfWeekResponse(String data){
			this.data = data;
		}
		
		public Object toJSON() throws JSONException {
			JSONObject jObject = new JSONObject();
			jObject.put(MSG_ID, msgId);
			jObject.put(DATA, data);
			return jObject;
		}
	}
	public static class EventLaunchResponse implements SACalendarModel.EventLaunchResMessage{
        private String msgId;
        private String result;

        public EventLaunchResponse(String msgId,String result) {
            this.msgId = msgId;
            this.result = result;
        }

        public Object toJSON() throws JSONException {
            JSONObject jObject = new JSONObject();
            jObject.put(MSG_ID, msgId);
            jObject.put(RESULT, result);
            return jObject;
        }
    }
	
	public static class EventLaunchRequstModel implements SACalendarModel.EventLaunchReqMessage{
        private long id;

        public void fromJSON(Object jsonObject) throws JSONException {
            // The argument must be a String holding JSON text. Any other type throws
            // ClassCastException, and malformed text or a missing "id" throws JSONException.
            JSONObject j = new JSONObject((String) jsonObject);
            this.id = j.getLong(EVENT_ID);
        }
        public long getEventId() {
            return this.id;
        }
	}
	
	public static class EventAlertResponseModel implements SACalendarModel.EventNotificationResMessage{
        private String msgId;
        private String result;

        public EventAlertResponseModel(String msgId,String result) {
            this.msgId = msgId;
            this.result = result;
        }

        public Object toJSON() throws JSONException {
            JSONObject jObject = new JSONObject();
            jObject.put(MSG_ID, msgId);
            jObject.put(RESULT, result);
            return jObject;
        }
    }

    /**
     * Implements no SACalendarModel interface, so its only key is the local "value" constant.
     */
    public static class EventAlertRequestModel {
        private static final String VALUE = "value";
        private String value;

        public EventAlertRequestModel(String value) {
            this.value = value;
        }

        public void fromJSON(Object jsonObject) throws JSONException {
            JSONObject j = new JSONObject((String) jsonObject);
            // If "value" is absent, getString throws and the value given to the constructor stays
            // in place.
            value = j.getString(VALUE);
        }

        public String getValue() {
            return value;
        }
    }

	
	public static class EventActionResponse implements SACalendarModel.EventActionResMessage {
		private String msgId;
		private String result;
		private int reason;
		
		public EventActionResponse(String msgId, String result, int reason){
			this.msgId = msgId;
			this.result = result;
			this.reason = reason;
		}
		
		public Object toJSON() throws JSONException {
			JSONObject jObject = new JSONObject();
			jObject.put(MSG_ID, msgId);
			jObject.put(RESULT, result);
			// The reason is written as a JSON number, while msgId and result are strings.
			jObject.put(REASON, reason);
			return jObject;
		}
	}


    public static class EventActionRequstModel implements SACalendarModel.EventActionReqMessage {
        private String action;
        private long id;
        
        private boolean isEvent;
        private int notifyId;

        public EventActionRequstModel() {
        }

        public String getMessageAction() {
            return action;
        }

        /**
         * All four keys are required and are read in order. If one is missing, the JSONException
         * leaves the fields read before it already overwritten.
         */
        public void fromJSON(Object jsonObject) throws JSONException {
        	JSONObject j = new JSONObject((String) jsonObject);
            action = j.getString(MSG_ACTION);
            id = j.getLong(EVENT_ID);
            notifyId = j.getInt(NOTIFY_ID);
            isEvent = j.getBoolean(IS_EVENT);
        }
        
        public long getEventId(){
        	return id;
        }
        
        public boolean isEvent(){
        	return isEvent;
        }
        
        public int getNotifyId(){
        	return notifyId;
        }
        
    }
    
    /**
     * Sends the event payload under the "vcs" key, which the interface's DATA constant maps to,
     * together with the event id and notifyId.
     */
    public static class CalendarNotificationModel implements SACalendarModel.EventNotificaitonMessage {
        private String msgId;
        private long id;
        private int notifyId;
        private String data;

        public CalendarNotificationModel(String msgId, long id, int notifyId, String data) {
            this.msgId = msgId;
            this.id = id;
            this.notifyId = notifyId;
            this.data = data;
        }

        public Object toJSON() throws JSONException {
            JSONObject jObject = new JSONObject();
            jObject.put(SACalendarModel.EventNotificaitonMessage.MSG_ID, msgId);
            jObject.put(SACalendarModel.EventNotificaitonMessage.EVENT_ID, id);
            jObject.put(SACalendarModel.EventNotificaitonMessage.NOTIFY_ID, notifyId);
            jObject.put(SACalendarModel.EventNotificaitonMessage.DATA, data);
            return jObject;
        }
    }
    
    /**
     * Declares its own MSG_ID and SEQUENCE keys instead of implementing a model interface. The
     * message id is fixed to the sequence response.
     */
    public static class EventSequenceResponse {
        private String msgId = SACalendarModel.CALENDARS_SEQUENCE_RSP;
        private long sequence;

        public static final String MSG_ID = "msgId";
        public static final String SEQUENCE = "sequence";

        public EventSequenceResponse(long sequence){
        	this.sequence = sequence;
        }

        public Object toJSON() throws JSONException {
            JSONObject jObject = new JSONObject();
            jObject.put(MSG_ID, msgId);
            jObject.put(SEQUENCE, sequence);            
            return jObject;
        }   
    }
}
