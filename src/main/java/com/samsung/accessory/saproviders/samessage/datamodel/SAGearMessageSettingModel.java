/*
 * Defines JSON message models for gear messaging settings; each implements SAModel and reports a
 * fixed action string. attachEventRequest and defaultSmsApplicationResponse write that action
 * under "action" along with a status field, and attachEventRequest can also read the status back.
 * MssiChannelList parses a "channel_list" array into MssiChannel entries, each reading its channel
 * name and connection flag from one object. These two types only parse, and their toJSON returns
 * null.
 */
package com.samsung.accessory.saproviders.samessage.datamodel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SAGearMessageSettingModel {
	
	public static final class attachEventRequest implements SAModel {
		/**
		 * Defaults to 1, so toJSON sends 1 unless fromJSON has replaced it with a received status.
		 */
		int mIsAttached=1;
		public static final String KEY_STATUS  = "status";
		public JSONObject toJSON() throws JSONException {
			JSONObject obj = new JSONObject();
			obj.put("action", getAction());
			obj.put(KEY_STATUS, mIsAttached);
			
			return obj;
		}

		public void fromJSON(String json) throws JSONException {
			JSONObject obj = new JSONObject(json);
			// getInt throws JSONException when "status" is missing or not numeric, so the previous
			// value is kept.
			mIsAttached=obj.getInt(KEY_STATUS);
		}
		
		public int getAttachStatus(){
			return mIsAttached;
		}

		public String getAction() {
			return SAModel.ACTION_ATTACH_EVENT_REQUEST;
		}
	}
	
	public static final class defaultSmsApplicationResponse implements SAModel {
		public static final String KEY_STATUS  = "status";
		boolean isDefaultSmsApplication;
		public defaultSmsApplicationResponse(boolean status){
			isDefaultSmsApplication = status;
		}
		
		public JSONObject toJSON() throws JSONException {
			JSONObject obj = new JSONObject();
			obj.put("action", getAction());
			// Written as a JSON boolean, unlike the integer status of attachEventRequest.
			obj.put(KEY_STATUS, isDefaultSmsApplication);
			return obj;
		}

		public void fromJSON(String json) throws JSONException {
			JSONObject obj = new JSONObject(json);
			isDefaultSmsApplication = obj.getBoolean(KEY_STATUS);
		}
			
		public String getAction() {
			return SAModel.ACTION_DEFAULT_SMS_APPLICATION_RESPONSE;
		}
	}

	/*
	 * Connection state of one enabled channel (BT or SCS)
	 */
	public static final class MssiChannel implements SAModel {
		private String BT = "BT";
		private String SCS = "SCS";
		private JSONObject mObject ;
		private String channelName ;
		private boolean Connection ;

		/**
		 * Parse errors are printed and swallowed; an object with neither key leaves channelName
		 * null and Connection false.
		 */
		public MssiChannel( JSONObject jsonObject ) {
			this.Connection = false;
			mObject = jsonObject ;
			try {
				fromJSON(mObject.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public JSONObject toJSON() throws JSONException {
			return null;
		}

		public void fromJSON(String json) throws JSONException {
			JSONObject jObject = new JSONObject(json);
			// When an object carries both keys, BT wins and SCS is ignored.
			if ( jObject.has(BT) ) {
				channelName = BT ;
				this.Connection = jObject.getBoolean(channelName);
			} else if ( jObject.has(SCS) ){
				channelName = SCS ;
				this.Connection = jObject.getBoolean(channelName);
			}
		}

		public String getChannelName() {
			return channelName;
		}

		public boolean getConnection() {
			return Connection;
		}

		public String getAction() {
			return SAModel.ACTION_ENABLE_CHANNEL_MSSI;
		}
	}

	public static final class MssiChannelList implements SAModel {
		private String CHANNEL_LIST = "channel_list" ;
		ArrayList<MssiChannel> channel ;
		public MssiChannelList(){
			channel = new ArrayList<MssiChannel>();
		}

		public JSONObject toJSON() throws JSONException {
			return null;
		}

		/**
		 * Channels are appended, so a second fromJSON call on the same list adds to it rather than
		 * replacing it; a missing "channel_list" throws.
		 */
		public void fromJSON(String json) throws JSONException {
			JSONObject jObject = new JSONObject(json);
			JSONArray jArray = jObject.getJSONArray(CHANNEL_LIST);

			for (int i=0; i < jArray.length(); i++)
			{
				JSONObject showObject = jArray.getJSONObject(i);
				channel.add(new MssiChannel(showObject));
			}
		}
		/**
		 * Returns the internal list itself, so callers' changes affect this model.
		 */
		public ArrayList<MssiChannel> getChannelList() {
			return channel ;
		}

		public String getAction() {
			return SAModel.ACTION_ENABLE_CHANNEL_MSSI;
		}
	}
}
