/*
 * Entry point for requests coming from the remote device, passing each to the right handler.
 * Notification updates, extra-info requests and show-on-device calls go to the ForwardManager
 * owned by this instance. Responses, sync-all, action and block-app requests are queued on the
 * ForwardScheduler singleton. receiveActionReq chooses between opening the notification on the
 * phone and queuing the action by inspecting the JSON result list in the request bundle.
 */
package com.samsung.accessory.goproviders.sanotificationservice.sap;

import android.os.Bundle;
import android.text.TextUtils;

import com.samsung.accessory.goproviders.sanotificationservice.others.NotificationUnit;
import com.samsung.accessory.goproviders.sanotificationservice.util.NSLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReceiveScheduler {

	private static String	TAG	= "ReceiveScheduler";

	private ForwardManager mFowardManager = null;

	private static final String KEY = "key";
	private static final String VALUE = "value";

	public ReceiveScheduler()
	{
		// The field is always null here, so each ReceiveScheduler builds its own ForwardManager.
		if (mFowardManager ==null)
		{
			mFowardManager = new ForwardManager();
		}
	}

	/**
	 * @brief Method for receiving notification update
	 * @param unit notification unit
	 * @return none
	 */
	public void receiveNotification(NotificationUnit unit){
		NSLog.i(TAG, "receiveNotification(String wDeviceSrc, SamsungNotification sNotification)");
		mFowardManager.receiveNotification(unit);
	}

	/**
	 * @brief Method for receiving notification response
	 * @param notificationID Notification ID
	 * @param resultCode Result code
	 */
	public void receiveNotificationResponse(int notificationID, int resultCode)
	{
		NSLog.i(TAG, "receiveNotificationResponse("+notificationID+", "+resultCode+")");
		ForwardScheduler.getInstance().pushScheduler(2, null, null, null, notificationID, resultCode, null);
	}

	public void receiveSyncAll(String wDeviceSrc, int type, int messageID){

		// A null or empty source device is normalised to an empty string, so the scheduler never
		// receives null for it.
		if(wDeviceSrc != null && wDeviceSrc.length() >0){
			NSLog.i(TAG, "receiveSyncAll("+wDeviceSrc+", "+type+", "+messageID+")");
			ForwardScheduler.getInstance().pushScheduler(5, null, null, null, messageID, type, wDeviceSrc);
		}else{
			NSLog.i(TAG, "receiveSyncAll(NULL, "+type+", "+messageID+")");
			ForwardScheduler.getInstance().pushScheduler(5, null, null, null, messageID, type, "");
		}
	}

	public void receiveAdditionalInfoRequest(int windowID)
	{
		NSLog.i(TAG, "receiveAdditionalInfoRequest("+windowID+")");
		mFowardManager.receiveAdditionalInfoRequest(windowID);
	}
	
	public void receiveShowOnDevice(int windowID, int type, NotificationUnit unit)
	{
		NSLog.i(TAG, "receiveShowOnDevice("+windowID+")");
		// unit must not be null. A non-empty launch application means the unit itself is shown;
		// otherwise the window is looked up by id and type.
		if(unit.getLaunchApplication() !=null && unit.getLaunchApplication().length() >0){
			mFowardManager.showOnDevice(unit);
		}else{
			mFowardManager.showOnDevice(windowID, type);
		}
	}

	public void receiveActionReq(NotificationUnit unit, int remoteActionType, Bundle requestActionData, int windowID, int type)
	{
		if(unit != null)
		{
			// Only action types 0 and 18 are handled; any other type, or a null unit, is ignored.
			if(remoteActionType == 0 || remoteActionType == 18)
			{
				if(requestActionData == null)
				{
					NSLog.i(TAG, "request is null");
					receiveShowOnDevice(windowID, type, unit);
				}
				else
				{
					String requestString = requestActionData.getString("request_string");
					requestActionData.getInt("request_action_type");

					if(!TextUtils.isEmpty(requestString) )
					{
						try
						{
							// Parsing the action results
							JSONObject jsonMainObject = new JSONObject(requestString);
							JSONArray jsonActionArray = jsonMainObject.getJSONArray( "results" );

							// Stays true unless at least one result has both key and value
							// different from the literal text "null"; an empty results array also
							// leaves it true. Example: [{key:"null",value:"hi"}] keeps it true and
							// triggers showOnDevice.
							boolean isKeyAndValueNull = true;

							for (int itr = 0; itr < jsonActionArray.length(); itr++)
							{
								JSONObject jobj = jsonActionArray.getJSONObject(itr);
								String key1= jobj.getString(KEY);
								String value1 = jobj.getString(VALUE);

							    if(!(key1.equals("null")) && !(value1.equals("null")))
							    {
							    	isKeyAndValueNull = false;
							    }

							    NSLog.i(TAG,String.format("key : %s, value : %s", key1, value1));
							}

							if( isKeyAndValueNull )
							{
								NSLog.i(TAG,"as key and value is null, flag value: "+isKeyAndValueNull+" and performing showOnDevice");
								receiveShowOnDevice(windowID, type, unit);
							}

							// Queued whether or not showOnDevice ran above.
							ForwardScheduler.getInstance().pushActionRequest(unit, remoteActionType, requestActionData);
						}
						catch (Exception e)
						{
							e.printStackTrace();
							// If the JSON is malformed or an entry lacks key or value, the request
							// is still queued, but showOnDevice is skipped.
							ForwardScheduler.getInstance().pushActionRequest(unit, remoteActionType, requestActionData);

						}
					}
					else
					{
						NSLog.i(TAG, "requestString is null");
						receiveShowOnDevice(windowID, type, unit);
					}
				}
			}
		}
	}

	public void receiveBlockApp(NotificationUnit unit, int blockType)
	{
		NSLog.i(TAG, "receiveBlockApp appId : "+blockType);
		ForwardScheduler.getInstance().pushBlockAppRequest(unit, blockType);
	}
}
