/*
 * Hosts one second-level screen picked at runtime. onCreate reads a fully qualified class name
 * from the "class" extra, or uses the notifications page when the setup wizard's "targetActivity"
 * extra asks for it. It loads that class by reflection and, if it is a BaseFragment, shows it with
 * the "fagmentExtra" string. While alive, the activity closes itself on connection events unless
 * it hosts one of the exempt screens, and it turns a wearable-reset broadcast into a confirmation
 * dialog through a Handler. It pushes itself onto ActivityStackManager in onCreate and pops itself
 * in onDestroy, and the Home key finishes every activity on that stack.
 */
package com.samsung.android.gearfit2plugin.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.samsung.android.gearfit2plugin.ConnectionManager;
import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.clocks.ClockFragment;
import com.samsung.android.gearfit2plugin.activity.connection.ConnectionsGroupActivity;
import com.samsung.android.gearfit2plugin.activity.findwearable.HMFindMyWearableActivity;
import com.samsung.android.gearfit2plugin.activity.notification.NotificationManageActivity;
import com.samsung.android.gearfit2plugin.activity.setting.HMSettingActivity;
import com.samsung.android.gearfit2plugin.activity.setting.SATokenTestFragment;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearfit2plugin.commonui.CommonDialog;
import com.samsung.android.gearfit2plugin.commonui.UIUtils;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.uhm.framework.BaseHostManagerInterface;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;
import com.samsung.android.uhm.framework.ui.base.GeneralActivity;

public class HMSecondFragmentActivity extends GeneralActivity {
	/**
	 * Built in onCreate from the last dot-separated part of the class name:
	 * "...clocks.ClockFragment" gives "HMSecondFragmentActivity_ClockFragment".
	 */
	private String TAG = null;
	/**
	 * The value must be a class name that this class's own class loader can resolve.
	 */
	public static final String CLASS_EXTRA = "class";
	private String classname = null;
	private String fragmentExtra = null;
	private Class<?> activityClass;
	
	BaseFragment fragment;
	
	/**
	 * Static, so this value is shared by every instance and survives recreate().
	 */
	public static int notificationListCount = 0;	
	public static boolean isSelectAllNotificationSwitchClicked = false;	
	public static boolean isReadLocally = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The custom-overflow theme is applied only when the comparison with 2016 "B" is at most
		// PLATFORM_UI_VER_SAME and the comparison with 2016 "A" is not SAME. setTheme runs before
		// super.onCreate so the theme is in effect before any view is inflated.
		if(UIUtils.compareSamsungUIConceptVersion(2016, "B") <= 
				UIUtils.PLATFORM_UI_VER_SAME ){
			if(UIUtils.compareSamsungUIConceptVersion(2016, "A") != 
					UIUtils.PLATFORM_UI_VER_SAME ){
				setTheme(R.style.WManagerActionBarWithCustomOverflow);
			}
		}
		// Assigned before super.onCreate so the selector is in place when the base activity's
		// creation runs.
		mActionBarButtonSelectorId = R.drawable.action_bar_button_background_selector;
		super.onCreate(savedInstanceState);
		
		// Keep the window from resizing or panning when the soft keyboard is shown
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

		// Enable hardware acceleration for this window
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

		Utilities.enableStatusBarOpenByNotification(getWindow());

		Intent intent = getIntent();
		classname = intent.getStringExtra(CLASS_EXTRA);
		// The setup wizard's last page, "SimpleFragmentActivity", is the notifications page in
		// setup mode, which reads the same extra.
		if (classname == null && "SimpleFragmentActivity".equalsIgnoreCase(intent.getStringExtra("targetActivity"))) {
			// The wizard sends no "class" extra, so the notifications page is chosen from
			// "targetActivity" instead.
			classname = NotificationManageActivity.class.getName();
		}

		// split takes a regular expression, so the dot is escaped; an unescaped "." would match
		// every character and leave an empty array.
		String clsnm[] = classname.split("\\.");
		TAG = "HMSecondFragmentActivity_" + clsnm[clsnm.length - 1];

		Log.i(TAG, "onCreate");

		// When the shared host-manager interface is absent or unavailable, the callback installed
		// by connectHostManager later recreates this activity. Until then, this onCreate carries
		// on with the current state.
		if(BaseHostManagerInterface.getObject() == null
				|| !BaseHostManagerInterface.getObject().IsAvailable())
		{
			connectHostManager();
		}

		fragmentExtra = getIntent().getStringExtra("fagmentExtra");

		Log.i(TAG, "classname:" + classname);
		try {
			// Passing false loads the class without running its static initializers. newInstance
			// needs an accessible no-argument constructor; its failures are caught below and leave
			// fragment null, so nothing is shown and Back falls through to the default.
			activityClass = Class.forName(classname, false, HMSecondFragmentActivity.class.getClassLoader());
			if (BaseFragment.class.isAssignableFrom(activityClass)) {
				fragment = (BaseFragment) activityClass.newInstance();
				// Marked as second depth and given its extra before showFragment, so both are set
				// before it is displayed.
				fragment.setSecondDepth(true);

				Log.i(TAG, "onCreate() fragmentExtra = " + fragmentExtra);
				fragment.setExtra(fragmentExtra);
				showFragment(fragment);
			} else {
				Log.e(TAG, "not a fragment class : " + classname);
			}

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		// The listener keeps the class name so its callbacks can decide whether to finish. The
		// same instance is subscribed for both event kinds and must be the one unsubscribed in
		// onDestroy.
		mCMListener = new CMListener(classname);
		ConnectionManager.getInstance().subscribe(mCMListener);
		ConnectionManager.getInstance().subscribeupslistener(mCMListener);

		/*
		 * Adding the activity to ActivityStack for exit
		 */
		ActivityStackManager.getInstance().pushActivityStack(this);
		
		if(ClockFragment.class.getName().equals(classname)){
			Log.i(TAG, "This is clock Activity ");
		}

		/*
		 * Listen for wearable reset requests from the host manager
		 */
		final IntentFilter filter = new IntentFilter();
		filter.addAction(GlobalConst.ACTION_WEARABLE_RESET_NEEDED);
		// Only senders holding the unified host manager permission can deliver this action. The
		// receiver is unregistered in onDestroy.
		registerReceiver(mReceiver, filter, GlobalConst.ACCESS_UNIFIED_HOST_MANAGER_PERM, null);
	}

	/**
	 * The connect callback is assigned before init is called, so it is in place by the time the
	 * connection can complete.
	 */
	protected void connectHostManager()
	{
		Log.i(TAG," connectHostManager");

		// get the connectioncb with host manger
		HostManagerInterface.getInstance().connectCallback = new BaseHostManagerInterface.OnConnectedCb()
		{
			// when connection done, onconnect will be called.
			public void onConnected()
			{
				Log.i(TAG," connectHostManager onconnected");

				/*
				 * Restore the cached connection status from the last disconnected device before recreating.
				 */
				String deviceId = HostManagerUtils.getLastDisconnectedDeviceIDFromDB(getApplicationContext(), getPackageName());
				// On connection, ConnectionManager is reinitialised and seeded with whether the
				// last disconnected device (read from the database) is connected. recreate() then
				// rebuilds the activity through onDestroy and onCreate, so the fragment is loaded
				// again with the host manager available.
				ConnectionManager.getInstance().init();
				ConnectionManager.getInstance().setConnectionStatus(HostManagerInterface.getInstance().isConnected(deviceId));

				HMSecondFragmentActivity.this.recreate();
			}
		};

		HostManagerInterface.getInstance().init(this);
	}

	private CMListener mCMListener = null;

	/**
	 * onConnected and onReceived do nothing; only disconnects and state changes can close the
	 * screen.
	 */
	class CMListener implements ConnectionManager.IEvents, ConnectionManager.IUPSEvents {

		private final String mClassName;

		CMListener(String className) {
			mClassName = className;
		}

		@Override
		public void onConnected() {
		}

		@Override
		public void onDisconnected() {
			Log.i(TAG, "onDisconnected() : "+mClassName);
			// On disconnect, the settings, connections and token-test screens stay open and any
			// other hosted screen finishes.
			if(!HMSettingActivity.class.getName().equals(mClassName) &&
					!ConnectionsGroupActivity.class.getName().equals(mClassName) &&
					!SATokenTestFragment.class.getName().equals(mClassName)) {
				Log.i(TAG, "finish the activity");
				finish();
			}
		}

		@Override
		public void onStateCanged(boolean isEnabled) {
			Log.i(TAG, "ConnectionManager onStateCanged: " + isEnabled);
			// On a state change, only the settings and connections screens are exempt, so the
			// token-test screen does finish here.
			if(!HMSettingActivity.class.getName().equals(mClassName) &&
					!ConnectionsGroupActivity.class.getName().equals(mClassName)) {
				finish();
			}
		}

		@Override
		public void onReceived(Intent intent) {
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i(TAG,"onStart");
	}

	@Override
	protected void onResume() {
		Log.i(TAG, "HMSecondFragmentActivity onResume");
		
		// Sets the fade animations for the transition that brings this activity to the front.
		overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
		super.onResume();
	}

	@Override
	protected void onPause() {
		Log.i(TAG, "HMSecondFragmentActivity onPause");
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy");
		
		// All cleanup steps share one try, so an exception from any step skips the ones after it.
		// super.onDestroy still runs after the catch.
		try {
			ConnectionManager.getInstance().unsubscribe(mCMListener);
			ConnectionManager.getInstance().unsubscribeupslistener(mCMListener);
			mCMListener = null;
			ActivityStackManager.getInstance().popActivityStack(this);

			//Unregister the broadcast receiver
			unregisterReceiver(mReceiver);
		} catch (NullPointerException e) {
			Log.i(TAG, "HMMainFragmentActivity.getInstance() is null");
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			Log.i(TAG, "UnregisterReceiver IllegalArgumentException : mReceiver not registered");
			e.printStackTrace();
		}
		
		super.onDestroy();
	}
	

	@Override
	public void onBackPressed() {
		Log.i(TAG, "onBackPressed");
		Log.i(TAG, "classname : " + classname);
		
		// A fragment implementing IBackPressListener decides: true lets the activity finish as
		// usual, false consumes the press. Any other fragment, or a null one, gets the default
		// behaviour.
		if(fragment instanceof IBackPressListener){
			boolean isFinish = ((IBackPressListener)fragment).onBackPressed();
			Log.i(TAG,"isFinish : "+ isFinish);
			if(isFinish)
				super.onBackPressed();
		}else{
			super.onBackPressed();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		// MENU is only logged, on key-up. HOME acts on key-down: it stops find-my-wearable when
		// that screen is hosted, broadcasts the stealth shutdown, starts the home screen and then
		// finishes every stacked activity. Every event is still passed to super.
		switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_MENU:
				if (event.getAction() == KeyEvent.ACTION_UP){
					Log.i(TAG,"gearfit2plugin MENU key pressed!!");
				}
				break;
			case KeyEvent.KEYCODE_HOME:
				if (event.getAction() == KeyEvent.ACTION_DOWN){
					if(HMFindMyWearableActivity.class.getName().equals(classname)){
						HostManagerInterface.
							getInstance().sendJSONDataFromApp(HostManagerUtils.getCurrentDeviceID(this),
									GlobalConst.JSON_MESSAGE_REQUEST_STOP_FIND_MY_WEARABLE_DEVICE_FROM_APPSIDE, "180");
					}

					// Sending stealth shutdown broadcast
					Intent intent = new Intent();
					intent.setAction("com.samsung.uhm.action.STEALTH_SHUTDOWN");
					BroadcastHelper.sendBroadcast(this, intent);

					/* Launching the home screen before clearing up the activity stack */
					Intent i = new Intent(Intent.ACTION_MAIN);
					i.addCategory(Intent.CATEGORY_HOME);
					startActivity(i);

					/* Clearing all the activities in the stack. */
					ActivityStackManager.getInstance().finishAllActivity();
				}
				break;
		}

		return super.dispatchKeyEvent(event);
	}

	/*
	 * Receiver for CM broadcast listening functionality
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The receiver only posts a message; the dialog is built in mHandler, whose
			// no-argument constructor binds it to the looper of the thread that constructs this
			// activity.
			if (GlobalConst.ACTION_WEARABLE_RESET_NEEDED.equals(intent.getAction())) {
				Log.i(TAG, "CM::Receive Gear reset broadcast from HostManager!, send Message to Handler.");

				Message msg = mHandler.obtainMessage(HANDLER_RESET_GEAR);
				mHandler.sendMessage(msg);
			}
		}
	};

	/**
	 * Message code shared by mReceiver and mHandler; any other code is only logged.
	 */
	private static final int HANDLER_RESET_GEAR = 1;

	/*
	 * Handlers for Broadcast messages
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.i(TAG, "CM::mHandler() : "+msg.what);
			if(msg.what == HANDLER_RESET_GEAR){
				Log.i(TAG, "CM::mResetGearHandler() : "+msg.what);
				showGearResetPopup();
			}
		}
	};

	/*
	 * Asks the user to reset the Gear; cancelling disconnects the current device.
	 */
	private void showGearResetPopup() {
		Log.i(TAG, "showGearResetPopup()");
		// createDialog is called before the title, message and button listeners are set. Either
		// button closes the dialog.
		final CommonDialog commonDialog = new CommonDialog(HMSecondFragmentActivity.this, 1, 0, 3);
		commonDialog.createDialog();
		commonDialog.setTitle(getString(R.string.bnr_reset_initialization));
		commonDialog.setMessage(getString(R.string.bnr_reset_gear));
		commonDialog.setOkBtnListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.i(TAG, "CM::Reset send Json message for Gear reset");
				// OK sends the reset request to the current device and then dismisses the dialog.
				HostManagerInterface.getInstance().sendJSONDataFromUHM(HostManagerUtils.getCurrentDeviceID(HMSecondFragmentActivity.this), GlobalConst.JSON_MESSAGE_REQUEST_WEARABLE_RESET_FROM_APPSIDE, null);
				commonDialog.dismiss();

			}
		});
		commonDialog.setCancelBtnListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The connected device is looked up for this package; when there is none, no
				// disconnect is requested, but the dialog is still cancelled.
				String deviceId = HostManagerInterface.getInstance().getConnectedWearableDeviceID("com.samsung.android.gearfit2plugin", getApplicationContext());
				if(deviceId != null) {
					Log.i(TAG, "CM::Cancel disconnect connection, go to DeviceListActivity");
					final int DISCONNECT_DEVICE=2;
					HostManagerInterface.getInstance().manageConnectionInfo(deviceId, DISCONNECT_DEVICE);
				}
				commonDialog.cancel();
			}
		});
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	// Here check the return Result Code
		super.onActivityResult(requestCode, resultCode, intent);
		// Results are only logged here; nothing is forwarded to the hosted fragment.
		HostManagerInterface.getInstance().logging(TAG, "SCS::onActivityResult::requestCode = "+requestCode+", resultCode = "+resultCode);
		
		// Only request code 5001 gets extra logging, which labels it as the battery-optimizing
		// popup and records OK or CANCELED.
		if (requestCode == 5001){
			HostManagerInterface.getInstance().logging(TAG, "SCS::onActivityResult()::REQUEST_ID_BATTERY_OPTIMIZING_POPUP");
    		if (resultCode == Activity.RESULT_OK) {
    			HostManagerInterface.getInstance().logging(TAG, "SCS::onActivityResult()::REQUEST_ID_BATTERY_OPTIMIZING_POPUP::OK");
    		} else if (resultCode == Activity.RESULT_CANCELED) {
    			HostManagerInterface.getInstance().logging(TAG, "SCS::onActivityResult()::REQUEST_ID_BATTERY_OPTIMIZING_POPUP::CANCELED");
    		}
		}		
	}
}
