package com.samsung.accessory.saproviders.saalarm;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the JSON message classes of the alarm link. Each class either builds one outgoing message with
 * toJSON or reads one incoming message with fromJSON.
 */
public class SAAlarmjSonDataModel {
    public static final String MSG_ID = "msgId";
    public static final String ID = "id";
    public static final String ACTION = "action";
    public static final String RESULT = "result";
    public static final String VERSION = "version";

    public static final String ALARM_ALERT_IND = "alarm-alert-ind";
    public static final String ALARM_ACTION_RSP = "alarm-action-rsp";
    public static final String ALARM_NOTIFICATION_RSP = "alarm-notification-rsp";
    public static final String MUTE_ALARM_REQ = "mute-alarm-req";

    /** The watch turns alarm notifications on or off and tells its version. */
    public static class AlarmNotificationOnOffReq {
        private static final String ON_OFF = "onOff";
        private String onOff;
        private int consumerVersion;

        public void fromJSON(Object jsonObject) throws JSONException {
            JSONObject j = new JSONObject((String) jsonObject);
            onOff = j.getString(ON_OFF);
            consumerVersion = j.optInt(VERSION);
        }

        public String getOnOff() {
            return onOff;
        }

        public int getConsumerVersion() {
            return consumerVersion;
        }
    }

    public static class AlarmNotificationOnOffRes {
        private String result;
        private int version;

        public AlarmNotificationOnOffRes(String result, int version) {
            this.result = result;
            this.version = version;
        }

        public Object toJSON() throws JSONException {
            JSONObject jObject = new JSONObject();
            jObject.put(MSG_ID, ALARM_NOTIFICATION_RSP);
            jObject.put(RESULT, result);
            jObject.put(VERSION, version);
            return jObject;
        }
    }

    /**
     * A ringing alarm ("on"), with the alarm's record. Read back from the stored copy, it tells when the
     * record was taken.
     */
    public static class AlarmAlertNotification {
        private static final String STATE = "state";
        private static final String ALARM = "alarm";
        private static final String UNLIMITED_SNOOZE = "unlimitedSnooze";
        private String state;
        private int id;
        private AlarmModelJson alarm;
        private int unlimitedSnooze;
        private long currentTime;

        public AlarmAlertNotification() {
        }

        public AlarmAlertNotification(String state, int id, AlarmModelJson alarm, int unlimitedSnooze) {
            this.state = state;
            this.id = id;
            this.alarm = alarm;
            this.unlimitedSnooze = unlimitedSnooze;
        }

        /** Without a record (no clock provider row), the time reads 0. */
        public void fromJSON(Object jsonObject) throws JSONException {
            JSONObject j = new JSONObject((String) jsonObject);
            JSONObject record = j.optJSONObject(ALARM);
            currentTime = record == null ? 0 : record.optLong(AlarmModelJson.CURRENT_TIME);
        }

        public long getCurrentTime() {
            return currentTime;
        }

        public Object toJSON() throws JSONException {
            JSONObject jObject = new JSONObject();
            jObject.put(MSG_ID, ALARM_ALERT_IND);
            jObject.put(STATE, state);
            jObject.put(ID, id);
            jObject.put(UNLIMITED_SNOOZE, unlimitedSnooze);
            if (alarm != null) {
                jObject.put(ALARM, alarm.toJSON());
            }
            return jObject;
        }
    }

    /** The alarm stopped ringing on the phone. */
    public static class AlarmAlertStopNotification {
        private int id = -1;

        public AlarmAlertStopNotification() {
        }

        public AlarmAlertStopNotification(int id) {
            this.id = id;
        }

        public Object toJSON() throws JSONException {
            JSONObject jObject = new JSONObject();
            jObject.put(MSG_ID, ALARM_ALERT_IND);
            jObject.put(AlarmAlertNotification.STATE, "off");
            jObject.put(ID, id);
            return jObject;
        }
    }

    /** The watch asks to enable, disable, snooze or dismiss the alarm with that id. */
    public static class AlarmActionReqMsgArgs {
        private int id;
        private String actionVal;

        public void fromJSON(Object jsonObject) throws JSONException {
            JSONObject j = new JSONObject((String) jsonObject);
            id = j.getInt(ID);
            actionVal = j.getString(ACTION);
        }

        public int getId() {
            return id;
        }

        public String getActionVal() {
            return actionVal;
        }
    }

    public static class AlarmActionRespMsgArgs {
        private static final String SUCCESS = "success";
        private static final String ACTION_TYPE = "actionType";
        private int id;
        private String action;
        private boolean success;
        private String result;
        private int actionType;

        public AlarmActionRespMsgArgs() {
        }

        public AlarmActionRespMsgArgs(int id, String action, boolean success, String result, int actionType) {
            this.id = id;
            this.action = action;
            this.success = success;
            this.result = result;
            this.actionType = actionType;
        }

        public Object toJSON() throws JSONException {
            JSONObject jObject = new JSONObject();
            jObject.put(MSG_ID, ALARM_ACTION_RSP);
            jObject.put(ID, id);
            jObject.put(ACTION, action);
            jObject.put(SUCCESS, success);
            jObject.put(RESULT, result);
            jObject.put(ACTION_TYPE, actionType);
            return jObject;
        }
    }

    /**
     * One alarm of the clock app's provider, its columns by their position there, and the time the record
     * was taken. The name stays out of the first place, as the agent's log drops it by its key.
     */
    public static class AlarmModelJson {
        static final String CURRENT_TIME = "currentTime";
        private final String alarmName;
        private final int column4;
        private final int id;
        private final int active;
        private final int column7;
        private final long alertTime;
        private final int column8;
        private final int column9;
        private final int column10;
        private final int column15;
        private final long currentTime;

        public AlarmModelJson(String alarmName, int column4, int id, int active, int column7, long alertTime,
                int column8, int column9, int column10, int column15, long currentTime) {
            this.alarmName = alarmName;
            this.column4 = column4;
            this.id = id;
            this.active = active;
            this.column7 = column7;
            this.alertTime = alertTime;
            this.column8 = column8;
            this.column9 = column9;
            this.column10 = column10;
            this.column15 = column15;
            this.currentTime = currentTime;
        }

        public Object toJSON() throws JSONException {
            JSONObject jObject = new JSONObject();
            jObject.put(ID, id);
            jObject.put("alarmName", alarmName);
            jObject.put("active", active);
            jObject.put("alertTime", alertTime);
            jObject.put("column4", column4);
            jObject.put("column7", column7);
            jObject.put("column8", column8);
            jObject.put("column9", column9);
            jObject.put("column10", column10);
            jObject.put("column15", column15);
            jObject.put(CURRENT_TIME, currentTime);
            return jObject;
        }
    }

    /**
     * Mute: the watch asks the phone to silence the ringing alarm, and the phone tells the watch the same when
     * its palm-flip motion is seen.
     */
    public static class PalmFlipMotionNotification {
        private String messageId = MUTE_ALARM_REQ;

        public void fromJSON(Object jsonObject) throws JSONException {
            messageId = new JSONObject((String) jsonObject).getString(MSG_ID);
        }

        public String getMessageId() {
            return messageId;
        }

        public Object toJSON() throws JSONException {
            JSONObject jObject = new JSONObject();
            jObject.put(MSG_ID, messageId);
            return jObject;
        }
    }
}
