/*
 * Turns two launch actions into starts of HMRootActivity, marking the target screen with a from…
 * extra and forwarding the caller's deviceid extra unchanged.
 */
package com.samsung.android.gearfit2plugin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.samsung.android.gearfit2plugin.activity.HMRootActivity;

public class SettingLauncherReceiver extends BroadcastReceiver {
	private static final String TAG = SettingLauncherReceiver.class.getSimpleName();
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// A null action is skipped. The two actions are tested in separate ifs, but any one action
		// can match at most one of them.
		if(action != null){
			Log.d(TAG, action);
			if(action.equals("com.samsung.android.gearfit2plugin.ACTION_LAUNCH_NOTIFICATION")){
				Log.d(TAG, "ACTION_LAUNCH_NOTIFICATION");
				Intent i = new Intent(context.getApplicationContext(), HMRootActivity.class);
				i.putExtra("fromNotificationListLauncherReceiver", "true");
				i.putExtra("deviceid", intent.getStringExtra("deviceid"));
				// NEW_TASK is needed to start an activity from a receiver context.
				i.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
			if(action.equals("com.samsung.android.gearfit2plugin.ACTION_LAUNCH_TTS")){

				String dest = intent.getStringExtra("dest");
				Log.d(TAG, "android.intent.action.ACTION_LAUNCH_TTS dest = " + dest);

				Intent i = new Intent(context.getApplicationContext(), HMRootActivity.class);
				// Calling equalsIgnoreCase on the literal means a missing dest compares false in
				// every case and lands in the TTS default branch.
				if("texttempate".equalsIgnoreCase(dest)){
					Log.d(TAG, "Launch texttempate ");
					i.putExtra("fromTextTemplateLauncherReceiver", "true");
				}else if("callrejection".equalsIgnoreCase(dest)){
					Log.d(TAG, "Launch callrejection ");
					i.putExtra("fromCallrejectionLauncherReceiver", "true");
				}else if("updategm".equalsIgnoreCase(dest)) {
					Log.d(TAG, "Launch update ger manager ");
					i.putExtra("fromUpdateGMLauncherReceiver", "true");
				} else {
					Log.d(TAG, "Launch TTS ");
					i.putExtra("fromTTSLauncherReceiver","true");
				}
				i.putExtra("deviceid", intent.getStringExtra("deviceid"));
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
		}

	}

}
