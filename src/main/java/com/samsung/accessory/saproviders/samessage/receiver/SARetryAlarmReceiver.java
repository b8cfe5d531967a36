/*
 * Reacts to the retry alarm broadcast by posting SASapServiceManager.handleRetryAlarm with the
 * received intent onto a Handler on the receiving thread, so the retry work runs after onReceive
 * returns rather than inside it. Every other action is only logged.
 */
package com.samsung.accessory.saproviders.samessage.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.samsung.accessory.saproviders.samessage.debug.Log;
import com.samsung.accessory.saproviders.samessage.sync.SASapServiceManager;

public class SARetryAlarmReceiver extends BroadcastReceiver{
    private static final String TAG = "GM/SARetryAlarmReceiver";    
    public static final String RETRY_ALGORITHM_ACTION = "com.samsung.accessory.saprovider.samessageprovicer.RETRY_ALARM_ACTION";
	private Handler mRetryAlarmHandler = null;
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		Log.d(TAG, "onReceive action : " +  intent.getAction());
		
		if(RETRY_ALGORITHM_ACTION.equals(intent.getAction())) {
		    // The handler is created on first use in this receiver instance and bound to the
		    // looper of the thread running onReceive.
		    if (mRetryAlarmHandler == null) {
		        mRetryAlarmHandler = new Handler();
		    }
		    
			mRetryAlarmHandler.post(new Runnable() {
                @Override
                public void run() {
                    SASapServiceManager.getInstance().handleRetryAlarm(intent);
                }
		    });
		}
	}
}
