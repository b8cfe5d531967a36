/*
 * Fetches the phone's saved Wi-Fi configuration from the settings app through a content URI and
 * passes it on as XML through the base class. A single shared instance from getInstance runs every
 * step as a message on one HandlerThread. First it creates the storage folder and registers a
 * reply receiver, then arms a 5-second timer and broadcasts a request. On a reply it copies the
 * URI's content to a local file, parses SSIDs and pre-shared keys, merges them with the
 * WifiManager's configured networks and hands the result to sendJSONMessage. Replies and timer
 * expiries race through mReplyPending and share retryCount, so the third failed or unanswered
 * attempt in a row ends the cycle with a done broadcast.
 */
package com.samsung.android.hostmanager.service.wifiapcollector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Xml;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.constant.GlobalConst;
import com.samsung.android.hostmanager.log.Log;
import com.samsung.android.hostmanager.utils.FileUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Its state is touched from three threads: the worker handler thread, the main thread that runs
 * the reply receiver, and the timer thread.
 */
public class WifiAPCollector_FileProvider extends WifiAPCollectorBase{
	private static final String TAG = WifiAPCollector_FileProvider.class.getSimpleName();
	/**
	 * Created fresh on each registration and cleared on unregister, so it is non-null only while a
	 * reply is awaited.
	 */
	private BroadcastReceiver mWifiConfigReceiver = null;
	private WifiAPCollecterListener mListener = null;
	/**
	 * Wraps the one pending java.util.Timer; setReceiverTimer replaces it and cancelReceiverTimer
	 * nulls it.
	 */
	private requestTimer mTimer = null;
	/**
	 * Counts failed or unanswered requests in the current cycle for both the reply and timeout
	 * paths; reset on start and on a good reply.
	 */
	private int retryCount = 0;
	/**
	 * True from when the timer is armed until a reply or the timeout claims it with
	 * getAndSet(false), so only the first of the two acts on a request.
	 */
	private final AtomicBoolean mReplyPending = new AtomicBoolean(false);

	private interface WifiAPCollecterListener {
		public void uriReceived(Uri uri);
		public void requestTimerExpired();
		public void receiverRegistered();
		public void fileDirCreated();
		public void wifiConfigCreated();
	}

	/**
	 * Each callback only posts messages to the worker handler, so the steps run in order on one
	 * thread whichever thread calls them.
	 */
	private void setListener() {
		mListener = new WifiAPCollecterListener() {

			@Override
			public void wifiConfigCreated() {

			}

			@Override
			public void uriReceived(Uri uri) {
				// The timer is cancelled whether or not this reply is still wanted; if the timeout
				// already claimed the request, the reply is dropped below.
				sendMessage(Constant.CASE_CANCEL_TIMER, "", -1);
				if (!mReplyPending.getAndSet(false))
					return;
				// With MAX_RETRY 3, the first bad reply makes retryCount 1 and re-registers after
				// 3000 ms, the second makes it 2, and the third makes it 3 and sends the done
				// broadcast instead.
				if((uri == null) || getConfigFromUri(uri) == false){
					if(++retryCount >= Constant.MAX_RETRY)
						sendMessage(Constant.CASE_SEND_BROADCAST, "", Constant.ACTION_PROCESS_DONE);
					else
						sendMessageDelay(Constant.CASE_REGIST_RECEIVER, 1, 3000);
				}
				else{
					retryCount = 0;
					sendMessage(Constant.CASE_RECEIVE_DATA_FROM_URI_DONE, "", -1);
				}

			}

			@Override
			public void requestTimerExpired() {
				// Runs on the Timer thread. Once retryCount reaches MAX_RETRY the run is ended
				// with a done broadcast.
				if (!mReplyPending.getAndSet(false))
					return;
				// Timeouts take retryCount from 0 to 1 and from 1 to 2, each re-registering, which
				// re-arms the timer and re-sends the request; the third takes it to 3 and CASE_END
				// stops the run.
				if(++retryCount < Constant.MAX_RETRY)
					sendMessage(Constant.CASE_REGIST_RECEIVER, "", -1);
				else
					sendMessage(Constant.CASE_END, "", -1);
			}

			@Override
			public void receiverRegistered() {
				// The timer is armed before the request goes out, so a fast reply finds
				// mReplyPending already true.
				sendMessage(Constant.CASE_SET_TIMER, "", -1);
				sendMessage(Constant.CASE_SEND_BROADCAST, "", Constant.ACTION_REQUEST);
			}

			@Override
			public void fileDirCreated() {
				sendMessage(Constant.CASE_REGIST_RECEIVER, "", -1);

			}
		};
	}

	public WifiAPCollector_FileProvider(Context context, boolean sendToPhone) {
		super(context, sendToPhone);
		return;
	}

	/**
	 * Builds the shared INSTANCE on the first call only; later calls return it and ignore both
	 * arguments. A null context falls back to the application context.
	 */
	public static WifiAPCollectorBase getInstance(Context context, boolean sendToPhone) {
		Log.i(TAG,"getInstance");

		if (null == INSTANCE) {
			if (context == null)
				context = HMApplication.getAppContext();

			INSTANCE = new WifiAPCollector_FileProvider(context, sendToPhone);
			// The constructor does not set anything up; init is what builds the worker thread and
			// handler.
			INSTANCE.init(context, sendToPhone);
		}
		return INSTANCE;
	}

	@Override
	protected void init(Context mContext, boolean sendToPhone) {
		Log.i(TAG,"init");
		// The parameter mContext shadows the field: this check reads the field to skip a repeated
		// init, while the next check tests the argument.
		if (this.mContext != null && mHandler != null && mWorkerThread != null && mListener != null) {
			Log.e(TAG,"init()handler is exist");
			return;
		}
		Log.e(TAG,"init()handler is not exist so make new one");
		if (mContext == null) {
			Log.e(TAG,"init() Context is null");
			return;
		}
		retryCount = 0;
		this.mContext = mContext;
		mAppFilePath = new File(mContext.getFilesDir(), Constant.WIFI_CONFIG_DATA_FOLDER).getPath();
		// The listener is not set yet, so creating the folder here does not fire fileDirCreated;
		// the request chain starts only from startWifiCollecting.
		createStorageDirectory();
		loadPrefValues();
		setListener();
		mWFManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		mWorkerThread = new HandlerThread("WIFI_exchange");
		mWorkerThread.start();
		Looper looper = mWorkerThread.getLooper();
		// Messages posted by sendMessage run on this one looper thread; before this line they are
		// dropped because mHandler is null.
		mHandler = new Handler(looper, new MessagesHandler(mContext));
	}

	@Override
	public void startWifiCollecting(boolean sendToPhone) {
		Log.i(TAG,"startWifiCollecting");
		retryCount = 0;
		// Starts the chain: folder, receiver, timer plus request broadcast, then reply or timeout
		// handling.
		sendMessage(Constant.CASE_MAKE_STORAGE_FOLDER, "", -1);
	}

	private boolean registFileProviderReceiver() {
		Log.d(TAG,"registFileProviderReceiver");
		// Removing an old receiver first keeps only one registered at a time.
		if (mWifiConfigReceiver != null)
			unRegistFileProviderReceiver();

		mWifiConfigReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (TextUtils.isEmpty(action)) {
					return;
				}
				if (action.equals(WIFI_DATA_URI_RESPONSE_INTENT)) {
					Log.d(TAG, "onReceive action: " + action);
					Uri uri = intent.getData();
					if(mListener != null)
						mListener.uriReceived(uri);

					// Posted after the messages from uriReceived, so on the worker thread it runs
					// after them and before any 3-second delayed re-registration.
					sendMessage(Constant.CASE_UNREGIST_RECEIVER, "", -1);
				}
			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction(WIFI_DATA_URI_RESPONSE_INTENT);
		// Only replies carrying a content URI with a text MIME type match; an intent with the
		// action but no such data is not delivered here.
		filter.addDataScheme(Constant.INTENT_DATA_SCHEME);
		try {
			filter.addDataType(Constant.INTENT_DATA_TYPE);
		} catch (IntentFilter.MalformedMimeTypeException e) {
			Log.e(TAG, "registFileProviderReceiver Exception Filter " + e);
			return false;
		}
		// Delivery is limited to senders holding WIFI_DATA_REQUEST_PERMISSION, and the null
		// scheduler runs onReceive on the main thread.
		mContext.registerReceiver(mWifiConfigReceiver, filter, WIFI_DATA_REQUEST_PERMISSION, null);
		// The chain continues only after registration; the MIME failure above returns before
		// reaching this.
		if(mListener != null)
			mListener.receiverRegistered();
		return true;
	}

	private void unRegistFileProviderReceiver() {
		Log.d(TAG,"unRegistFileProviderReceiver");
		if (mWifiConfigReceiver != null) {
			try {
				// Unregistering a receiver that is not registered throws; that is logged and
				// ignored, and the field is cleared either way.
				mContext.unregisterReceiver(mWifiConfigReceiver);
			} catch (Exception e) {
				Log.e(TAG,"unRegistFileProviderReceiver is not exist");
			}
		}
		mWifiConfigReceiver = null;
	}

	private void createStorageDirectory() {
		boolean result = true;
		File file = new File(mContext.getFilesDir(), Constant.WIFI_CONFIG_DATA_FOLDER);

		mAppFilePath = file.getPath();

		if (TextUtils.isEmpty(mAppFilePath)) {
			Log.e(TAG, "mAppFilePath returns null");
			result = false;
		} else {
			Log.d(TAG, "mAppFilePath : " + mAppFilePath);
			// An existing folder counts as success, so fileDirCreated fires on every start.
			if (!file.exists()) {
				result = file.mkdirs();
			}
		}
		if(result == false) {
			Log.e(TAG, "mAppFilePath creation Failed" + mAppFilePath);
			return;
		}

		if(mListener != null)
			mListener.fileDirCreated();

	}

	private boolean getConfigFromUri(Uri uri) {
		boolean result = false;
		if (TextUtils.isEmpty(uri.toString()) == false) {
			// A separator is added only when the folder path lacks one before appending
			// WPA_SUPPLCONF_FILE_NAME.
			String filePathName = mAppFilePath + (mAppFilePath.endsWith(File.separator) ? "":File.separator) + WPA_SUPPLCONF_FILE_NAME;
			// The copy runs only when deleteFileIfExist reports true; otherwise false goes back
			// and the caller treats it as a failed reply.
			if (FileUtils.deleteFileIfExist(filePathName) == true) {
				result = FileUtils.copyFilefromUri(mContext, uri, filePathName);
			}
		}
		return result;
	}

	private void makeWifiConfigFile() {
		// The sync setting reads as true when never set.
		boolean profilePrefValue = PrefUtils.getPreferenceDefaultTrue(mContext, GlobalConst.SYNC_WIFI_AP_SETTING);
		String logString = "";

		List<WifiData> wifiDataList = null;
		Map<String,WifiPasswords> wifiConfigMap = null;
		// Passwords are parsed from the copied file only when canRequestWifiPasswords allows;
		// otherwise a null map is passed on.
		if ( canRequestWifiPasswords() == true ) {
			wifiConfigMap = getWifiConfigFromFile();
			if (wifiConfigMap != null) {
				Log.i(TAG, "wifiConfigMap list size " + wifiConfigMap.size());
			}
		}

		try {
			// Any exception leaves wifiDataList null, which skips sending and leaves logString
			// empty.
			wifiDataList =  WiFiDataAggregator.getWifiData(wifiConfigMap, mWFManager.getConfiguredNetworks());
		} catch (SecurityException e) {
			Log.e(TAG, "SecurityException : " + e);
		} catch (NullPointerException e) {
			Log.e(TAG, "NullPointerException : " + e);
		} catch (Exception e) {
			Log.e(TAG, "Exception : " + e);
		}

		if (profilePrefValue) {
			if (wifiDataList != null ) {
				// While mDump_ListSent is zero the AP-changed flag is forced on, so the change
				// test below passes.
				if(mDump_ListSent == 0){
					updateWifiAPChanged(true);
				}

				// Sending needs changed data or the changed flag, plus isValidCondition; each skip
				// bumps its own counter and records a history line.
				if ( isWifiDataHaveChanged(wifiDataList) == false && getWifiAPChanged() == false ) {
					Log.e(TAG, "Wifi data has not been changed");
					mDump_ListNotChanged++;
					logString = "Wifi Data has not been changed";
				} else if (isValidCondition() == false) {
					Log.e(TAG, "is not valid Condition");
					mDump_NotBTTypeRequest++;
					logString = "is not BT Connection";
				} else {
					Log.e(TAG,"is valid Condition");
					Log.i(TAG, "SSID Sented");
					String message = WiFiDataAggregator.buildXMLOutput(wifiDataList);
					sendJSONMessage(message, mDeviceId);
				}
			}
		} else {
			Log.e(TAG, "Sync Profile option is not activated");
			mDump_ProfileOffed++;
			logString = "Sync Profile does not Activated";
		}

		// A non-empty logString marks a skip and is stored with saveWifiHistory; otherwise the
		// empty wifiConfigCreated callback runs.
		if (TextUtils.isEmpty(logString) == false) {
			saveWifiHistory(logString);
		} else {
			if(mListener != null)
				mListener.wifiConfigCreated();
		}
		return;
	}

	/**
	 * Walks forward to the first string element whose first attribute is SSID and returns its
	 * text, or an empty string if the document ends first. The parser is left just past that text,
	 * so parsePasswords continues inside the same WifiConfiguration. After any other start tag one
	 * extra event is skipped.
	 */
	private String parseSsid(XmlPullParser parser) throws XmlPullParserException, IOException {
		Log.e(TAG,"parseSsid");
		String ssid = "";
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				if (parser.getName().equals("string")) {
					if (parser.getAttributeValue(0).equals("SSID")) {
						if (parser.next() == XmlPullParser.TEXT) {
							ssid = parser.getText();
							break;
						}
					}
				} else {
					parser.next();
				}
			}
		}

		return ssid;
	}

	/**
	 * Scans from the current parser position to the end of the current WifiConfiguration for the
	 * first PreSharedKey string. The result is never null; channel is always 1 and wepKey always
	 * empty, and psk keeps the WifiPasswords default when no key is found.
	 */
	private WifiPasswords parsePasswords(XmlPullParser parser) throws XmlPullParserException, IOException {
		Log.e(TAG,"parsePasswords");
		WifiPasswords data = new WifiPasswords();
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.END_TAG && parser.getName().equals("WifiConfiguration"))
				break;
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				if (parser.getName().equals("string")) {
					if (parser.getAttributeValue(0).equals("PreSharedKey")) {
						if (parser.next() == XmlPullParser.TEXT) {
							data.psk = parser.getText();
							if (data.psk == null)
								data.psk = "";
						}
						// Stop at the first PreSharedKey entry, whether or not it holds text
						break;
					}
				} else {
					parser.next();
				}
			}
		}
		data.channel = 1;
		data.wepKey = "";

		return data;
	}

	/**
	 * Expects a WifiBackupData root; another root or any parse or read error is logged and the
	 * entries parsed so far are returned. Entries with an empty SSID are dropped and a repeated
	 * SSID overwrites the earlier one.
	 */
	private HashMap<String, WifiPasswords> wifiXmlParser(InputStream is) {
		Log.e(TAG, "wifiXmlParser");
		HashMap<String, WifiPasswords> wifiMap = new HashMap<String, WifiPasswords>();
		try {
			XmlPullParser xmlPullParser = Xml.newPullParser();
			xmlPullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);

			// A null encoding lets the parser detect it from the input.
			xmlPullParser.setInput(is, null);
			xmlPullParser.nextTag();

			xmlPullParser.require(XmlPullParser.START_TAG, null, "WifiBackupData");
			while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {
				if (xmlPullParser.getEventType() == XmlPullParser.START_TAG) {
					if (xmlPullParser.getName().equals("WifiConfiguration")) {
						String tempSsid = parseSsid(xmlPullParser);
						WifiPasswords passwords = parsePasswords(xmlPullParser);
						if (!TextUtils.isEmpty(tempSsid) && passwords != null) {
							wifiMap.put(tempSsid, passwords);
						}
					} else {
						xmlPullParser.next();
					}
				}
			}
		} catch (XmlPullParserException | IOException e) {
			Log.e(TAG,"wifiXmlParser error occured " + e);
		}

		return wifiMap;
	}

	/**
	 * Never returns null: a missing file, unreadable XML or no entries all yield an empty map.
	 */
	private Map<String, WifiPasswords> getWifiConfigFromFile() {
		HashMap<String, WifiPasswords> ret = new HashMap<String, WifiPasswords>();
		Log.e(TAG, "getWifiCOnfigFromFile: is Exist? : " + FileUtils.isExistedFile(mAppFilePath + (mAppFilePath.endsWith(File.separator) ? "":File.separator )+ WPA_SUPPLCONF_FILE_NAME));
		InputStream is = null;
		try {
			is = new FileInputStream(mAppFilePath + (mAppFilePath.endsWith(File.separator) ? "":File.separator )+ WPA_SUPPLCONF_FILE_NAME);
		} catch (Exception e) {
			Log.e(TAG,"Exception during FileInputStream");
			e.printStackTrace();
		}
		if (is != null) {
			ret = wifiXmlParser(is);
			try {
				is.close();
			} catch (IOException e) {
				Log.e(TAG,"Exception during getStringFromInputStream");
				e.printStackTrace();
			}
		}

		if (ret == null || ret.size() < 1) {
			Log.e(TAG,"ret is null ");
			return Collections.emptyMap();
		}

		return ret;
	}

	/**
	 * Cancelling first leaves only one timeout pending; the flag is set before scheduling so the
	 * expiry can claim it.
	 */
	private void setReceiverTimer() {
		cancelReceiverTimer();
		mTimer = new requestTimer();
		mReplyPending.set(true);
		mTimer.setTimer();
	}

	private void cancelReceiverTimer() {
		if(mTimer != null){
			mTimer.cancelTimer();
			mTimer = null;
		}
	}

	@Override
	public void onWifiNetworkConnected() {
		startWifiCollecting(false);
	}

	@Override
	public void onWearableDisconnected() {
		// Ends the run: done broadcast, receiver removed, timer cancelled.
		sendMessage(Constant.CASE_END, "", -1);
	}
	/**
	 * Dispatches on msg.what; arg1 carries the action value used by CASE_SEND_BROADCAST. Returning
	 * false lets the Handler's own handleMessage run too.
	 */
	private class MessagesHandler implements Handler.Callback {
		private final Context mContext;

		private MessagesHandler(Context context) {
			this.mContext = context;
		}

		@Override
		public boolean handleMessage(Message msg) {
			final int action = msg.arg1;
			switch (msg.what) {
				case Constant.CASE_MAKE_STORAGE_FOLDER:
					createStorageDirectory();
					break;
				case Constant.CASE_SEND_BROADCAST:
					sendBroadCast(action);
					break;
				case Constant.CASE_RECEIVE_DATA_FROM_URI_DONE:
					makeWifiConfigFile();
					break;
				case Constant.CASE_REGIST_RECEIVER:
					boolean res = registFileProviderReceiver();
					if(res == false){
						Log.e(TAG,"Regist Receiver failed ");
					}
					break;
				case Constant.CASE_UNREGIST_RECEIVER:
					unRegistFileProviderReceiver();
					break;
				case Constant.CASE_END:
					Log.e(TAG,"CASE_END");
					sendBroadCast(Constant.ACTION_PROCESS_DONE);
					unRegistFileProviderReceiver();
					cancelReceiverTimer();

					break;
				case Constant.CASE_CANCEL_TIMER:
					cancelReceiverTimer();
					break;
				case Constant.CASE_SET_TIMER:
					setReceiverTimer();
					break;
				default:
					break;
			}
			return false;
		}
	}

	/**
	 * Each setTimer creates a new java.util.Timer whose own thread runs the 5000 ms task;
	 * cancelTimer discards it along with its task.
	 */
	private class requestTimer {
		Timer timer = null;

		public requestTimer() {
		}

		public void setTimer() {
			Log.d(TAG,"requestTimer setted");
			timer = new Timer();
			timer.schedule( new TimerTask() {
				@Override
				public void run() {
					Log.e(TAG,"requestTimer Expired");
					if(mListener != null)
						mListener.requestTimerExpired();

				}
			}, 5000 );
		}

		public void cancelTimer(){
			Log.d(TAG,"requestTimer canceld");
			if(timer != null){
				timer.cancel();
				timer = null;
			}

		}
	}

	/**
	 * Sends the request or done broadcast to the settings package alone, with a fixed requester
	 * package name and the action value as extras. Receivers must hold the request permission, and
	 * the flags let stopped or background receivers get it.
	 */
	private  void sendBroadCast(int action) {
		Log.d(TAG,"sendBroadCast " + action);
		String broadcastAction = WIFI_DATA_URI_REQUEST_INTENT;
		Intent intent = new Intent(broadcastAction);
		intent.setPackage(Constant.SETTING_APP_PAKCAGE_NAME);
		intent.putExtra(Constant.DATA_URI_PACKAGE_NAME, "com.samsung.android.gearfit2plugin");
		intent.putExtra(Constant.DATA_URI_ACTION, action);
		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		intent.addFlags(FLAG_RECEIVER_INCLUDE_BACKGROUND);

		BroadcastHelper.sendBroadcast(mContext, intent,
				WIFI_DATA_REQUEST_PERMISSION);
	}

	/**
	 * Unlike sendMessage it leaves msg.obj unset; here it delays the re-registration after a bad
	 * reply.
	 */
	private void sendMessageDelay(int case_carry, int action , int delay) {
		if (mHandler == null)
			return;
		Message msg = mHandler.obtainMessage(case_carry);
		msg.arg1 = action;
		mHandler.sendMessageDelayed(msg, delay);
	}

	/**
	 * Does nothing until init has created mHandler.
	 */
	private void sendMessage(int case_carry, String json, int action) {
		if (mHandler == null)
			return;
		Message msg = mHandler.obtainMessage(case_carry);
		msg.obj = json;
		msg.arg1 = action;
		mHandler.sendMessage(msg);
	}

	/**
	 * CASE_ values are the msg.what codes for MessagesHandler; ACTION_ values travel in arg1 and
	 * the actionValue extra, 1 for a request and 0 for done.
	 */
	private static class Constant {
		private static final int CASE_END 						= -1;
		private static final int CASE_MAKE_STORAGE_FOLDER       = 0;
		private static final int CASE_RECEIVE_DATA_FROM_URI_DONE   = 1;
		private static final int CASE_REGIST_RECEIVER        	= 2;
		private static final int CASE_UNREGIST_RECEIVER    		= 3;
		private static final int CASE_SEND_BROADCAST            = 4;
		private static final int CASE_URI_INCOMMING   			= 5;
		private static final int CASE_SET_TIMER     			= 6;
		private static final int CASE_CANCEL_TIMER              = 7;

		private static final String WIFI_CONFIG_DATA_FOLDER     = "WifiAPCollector";
		private static final String DATA_URI_PACKAGE_NAME 		= "requestPackage";
		private static final String DATA_URI_ACTION 			= "actionValue";
		private static final String INTENT_DATA_SCHEME		 	= "content";
		private static final String INTENT_DATA_TYPE		 	= "text/*";

		/**
		 * Shared by both retry paths, so a success in between resets the count.
		 */
		private static final int	MAX_RETRY					= 3;
		private static final int    ACTION_REQUEST              = 1;
		private static final int    ACTION_PROCESS_DONE         = 0;
		private static final String SETTING_APP_PAKCAGE_NAME 	= "com.android.settings";
	}
}
