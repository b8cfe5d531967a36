/*
 * Builds the calendar list replies and parses the fetch-with-option and date-changed requests.
 * CalendarModelJson holds one uid and one vcs string, and it serializes as a one-key object,
 * either "vcs" or "deleted_vcs". The two response types copy the caller's lists and emit every
 * entry into a single "list" array next to the msgId, result, reason and count fields. The request
 * types take a JSON string in fromJSON. Start and end times are required, and the optional limits
 * fall back to defaults.
 */
package com.samsung.accessory.saproviders.sacalendar;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SACalendarFetchModel {

	/**
	 * The uid is carried for the caller's use only. Neither JSON form writes it.
	 */
	public static final class CalendarModelJson {
        public String m_uid;
        public String m_vcs;
        
        public static final String VCS = "vcs";
        public static final String Deleted_VCS = "deleted_vcs";
        public String get_uid(){
        	return m_uid;
        }
        public String get_vcs(){
        	return m_vcs;
        }

        public CalendarModelJson(String uid, String vcs){
        	m_uid = uid;
        	m_vcs = vcs;
        }
        
        public Object toJSON() throws JSONException {
            JSONObject jObject = new JSONObject();
            jObject.put(VCS, m_vcs);           
            return jObject;
        }
        
        /**
         * Writes the same vcs text under "deleted_vcs", so the receiver can tell a deletion from a
         * current entry in the shared list.
         */
        public Object toJSONForDelete() throws JSONException {
            JSONObject jObject = new JSONObject();
            jObject.put(Deleted_VCS, m_vcs);            
            return jObject;
        }
    }
    
    static public class CalendarFetchResponse implements SACalendarModel.Apcessory_Message {
        private String msgId;
        private String result;
        private int reason;
        private int count;
        
        private List<CalendarModelJson> calendar_list;
        /**
         * The count is taken from the caller, not from the list size. The list is copied into a
         * new ArrayList, and a null list throws NullPointerException at addAll.
         */
        public CalendarFetchResponse(String msgId, String result, int reason, int count, List<CalendarModelJson> calendar_list){
            this.msgId = msgId;
            this.result = result;
            this.reason = reason;
            this.count = count;
            this.calendar_list = new ArrayList<CalendarModelJson>();
            this.calendar_list.addAll(calendar_list);
        }
        
        /**
         * The JSON array is rebuilt on every call, so changing the caller's original list
         * afterwards does not change the output.
         */
        public Object toJSON() throws JSONException {
            JSONObject jObject = new JSONObject();
            jObject.put(MSG_ID, msgId);
            jObject.put(MSG_REASON, reason);
            jObject.put(MSG_RESULT, result);
            jObject.put(MSG_COUNT, count);
            
            JSONArray calendarlist = new JSONArray();
            for (CalendarModelJson calendar : calendar_list) {
                calendarlist.put(calendar.toJSON());
            }
            jObject.put(MSG_LIST, calendarlist);
            return jObject;
        }
        
        public int getMessageCount(){
        	return count;
        }
    }
    
    public static class CalendarSyncResponse implements SACalendarModel.Apcessory_Message {
        private String msgId;
        private String result;
        private int reason;
        private int count;
        
        private List<CalendarModelJson> calendar_deleted_list;
        private List<CalendarModelJson> calendar_list;
        private long sequence;
        private int deleted_count;
        private ArrayList<Long> deleted_uid;

        public static final String DELETED_UID = "deleted_uid";
        public static final String MSG_DELETED_COUNT = "deleted_count";
        public static final String MSG_SEQUENCE = "sequence";
        
        /**
         * calendar_list must be non-null, but calendar_deleted_list may be null. deleted_count
         * comes from the deleted list's size, while count comes from the caller. For example, with
         * 2 deleted and 3 current entries, deleted_count is 2 and the list holds 5 objects.
         */
        public CalendarSyncResponse(String msgId, String result, int reason, int count, List<CalendarModelJson> calendar_list,List<CalendarModelJson> calendar_deleted_list, long sequenceNum){
            this.msgId = msgId;
            this.result = result;
            this.reason = reason;
            this.count = count;
            
            this.calendar_list = new ArrayList<CalendarModelJson>();
            this.calendar_list.addAll(calendar_list);
            
            if(calendar_deleted_list!=null){
                this.calendar_deleted_list = new ArrayList<CalendarModelJson>();
                this.calendar_deleted_list.addAll(calendar_deleted_list);
                this.deleted_count = calendar_deleted_list.size();
            } else {
                // A null deleted list is kept as null, and toJSON checks for that before
                // iterating.
                this.calendar_deleted_list = null;
                this.deleted_count = 0;
            }
            
            this.sequence = sequenceNum;
            Log.d("SACalendarProvider::Fetch","sequence = "+sequence);
        }
        
        public Object toJSON() throws JSONException {
            JSONObject jObject = new JSONObject();
            jObject.put(MSG_ID, msgId);
            jObject.put(MSG_REASON, reason);
            jObject.put(MSG_RESULT, result);
            jObject.put(MSG_COUNT, count); 
            jObject.put(MSG_SEQUENCE, sequence);
            jObject.put(MSG_DELETED_COUNT,deleted_count);
            
            
            JSONArray calendarlist = new JSONArray();
            // The deleted entries go first as "deleted_vcs" objects, followed by the current
            // entries as "vcs" objects, all in the one array. With 1 deleted and 2 current
            // entries, the list is [deleted, current, current].
            if(calendar_deleted_list!=null && calendar_deleted_list.size()>0){
                for (CalendarModelJson calendar : calendar_deleted_list) {
                    calendarlist.put(calendar.toJSONForDelete());
                }
            }
            if(calendar_list.size()>0){
                for (CalendarModelJson calendar : calendar_list) {
                    calendarlist.put(calendar.toJSON());
                }
            }
            jObject.put(MSG_LIST, calendarlist);
            
            return jObject;
        }
        
        public int getMessageCount(){
            return count;
        }
    }
        
    
    public static final class CalendarFetchWithOptionRequest {
      
    	private long startTime;
    	private long endTime;
    	
    	private int maxTextLength;
    	private int maxEventCnt;
    	private int maxAlldayEventCnt;
    	private String reminder;
    	
    	private static final String MSG_START_TIME = "startTime";
    	private static final String MSG_END_TIME = "endTime";

    	private static final String MSG_TEXTMAX_COUNT = "maxTextLength";
    	private static final String MSG_MAX_EVENT_COUNT = "maxEventCnt";
    	private static final String MSG_MAX_ALLDAY_EVENT_COUNT = "maxAlldayEventCnt";
    	private static final String MSG_REMINDER = "reminder";

    	/**
    	 * The argument must be a JSON String. A missing startTime or endTime throws JSONException,
    	 * while each of the remaining fields has its own fallback.
    	 */
    	public void fromJSON(final Object jsonObject) throws JSONException {
    		JSONObject j = new JSONObject((String) jsonObject);
    		this.startTime = j.getLong(MSG_START_TIME);
    		this.endTime = j.getLong(MSG_END_TIME);
    		
            // If the key is absent or its value cannot be read as an int, the field becomes 0. The
            // two counts below follow the same rule.
            try{
                this.maxTextLength = j.getInt(MSG_TEXTMAX_COUNT);
            }catch(JSONException ex){
                this.maxTextLength = 0;
            }
            
            try{
                this.maxEventCnt = j.getInt(MSG_MAX_EVENT_COUNT);
            }catch(JSONException ex){
                this.maxEventCnt = 0;
            }
            
            try{
                this.maxAlldayEventCnt = j.getInt(MSG_MAX_ALLDAY_EVENT_COUNT);
            }catch(JSONException ex){
                this.maxAlldayEventCnt = 0;
            }
            
            try{
                this.reminder = j.getString(MSG_REMINDER);
            }catch(JSONException ex){
                // A missing reminder defaults to SACalendarModel.OFF, which is "off".
                this.reminder = SACalendarModel.OFF;
            }
    	}

    	public long getStartTime() {
    		return startTime;
    	}
    	public long getEndTime() {
    		return endTime;
    	}
    	public int getMaxTextLength() {
    		return maxTextLength;
    	}
    	public int getMaxEventCnt(){
    		return maxEventCnt;
       	}
    	public int getMaxAlldayEventCnt(){
    		return maxAlldayEventCnt;
       	}
    	public String getReminder(){
    		return reminder;
       	}
    }
    /**
     * Carries only the time range. Both keys are required, and unlike the fetch request it has no
     * fallbacks.
     */
    public static final class CalendarDateChangedRequest {
      
    	private long startTime;
    	private long endTime;
    	
    	private static final String MSG_START_TIME = "startTime";
    	private static final String MSG_END_TIME = "endTime";

    	public void fromJSON(final Object jsonObject) throws JSONException {
    		JSONObject j = new JSONObject((String) jsonObject);
    		this.startTime = j.getLong(MSG_START_TIME);
    		this.endTime = j.getLong(MSG_END_TIME);
    	}

    	public long getStartTime() {
    		return startTime;
    	}
    	public long getEndTime() {
    		return endTime;
    	}
    }

}
