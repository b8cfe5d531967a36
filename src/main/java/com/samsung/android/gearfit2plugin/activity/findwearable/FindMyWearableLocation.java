/*
 * Runs a single request for the wearable's position and reports the result in dialogs.
 * addressLookupTask sends a "request" message to the current device, registers SetupHandler with
 * HostManagerInterface, and queues a start message followed by a delayed timeout. The handler
 * settles whichever of timeout, cancel or location response comes first, and uses three flags to
 * ignore any later messages. A non-zero position goes to GetAddressTask when a network is
 * connected, and its reply comes back as CMW_LOCATION_SHARE_INFO; otherwise the raw coordinates
 * are shown. mLocation, the scanning dialog and the handler are shared between these paths.
 */
package com.samsung.android.gearfit2plugin.activity.findwearable;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;

import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.commonui.CommonDialog;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.gearfit2plugin.util.LoggerUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FindMyWearableLocation {
	private static final String TAG = "FindMyWearableLocation";

	private HostManagerInterface mHostManagerInterface;
	/**
	 * Set when a non-zero position arrives and read when the address reply comes back, so the
	 * success dialog's map button uses those same coordinates.
	 */
	private Location mLocation;
	/**
	 * Holds the scanning dialog so a later dismiss call can close it; reset to null after
	 * dismissal so the next show builds a new one.
	 */
	private CommonDialog mScanningCustomDialog = null;
	
	private Context mContext;
	/**
	 * Created lazily by addressLookupTask or by the scanning dialog's cancel button, then reused
	 * for later requests until a dismiss with no context drops it.
	 */
	private SetupHandler mSetupHandler;
	
	
    /**
     * Both constructors store only the context and the interface; appName and the activity
     * argument are not kept. The popup methods cast the context to Activity, so an Activity must
     * be passed.
     */
    public FindMyWearableLocation(Context context, HostManagerInterface hostManagerInterface, String appName,
            HMFindMyWearableActivity activity) {
        mContext = context;
        mHostManagerInterface = hostManagerInterface;
    }

    public FindMyWearableLocation(Context context, HostManagerInterface hostManagerInterface, String appName,
            HMRemoteContolActivity activity) {
        mContext = context;
        mHostManagerInterface = hostManagerInterface;
    }

	/* Gear Location Scan */
	public void showGearLocationScanningPopup(final boolean isDismiss) {
		// With isDismiss true this closes the scanning dialog; with false it opens one unless one
		// is already showing.
		Log.d(TAG, "showGearLocationSuccessPopup()" + "isDismiss = " + isDismiss);
		
		if (isDismiss) {
			// With no context there is no dialog to close, so pending handler messages are cleared
			// and the handler is dropped; the next request creates a new one.
			if(mContext == null){
				mSetupHandler.removeCallbacksAndMessages(null);
				mSetupHandler = null;
				return;
			}
			
			// The dialog is dismissed only while it is showing and the activity is still alive.
			// The field is then cleared so a later show does not reuse a closed dialog.
			if(mScanningCustomDialog != null && mScanningCustomDialog.isShowing() && !((Activity) mContext).isFinishing()){
				mScanningCustomDialog.setCancelBtnListener(null);
				mScanningCustomDialog.dismiss();
				mScanningCustomDialog = null;
			}
		} else {
			if (mContext != null && !((Activity) mContext).isFinishing()) {
				// Prevents stacking a second scanning dialog on top of a visible one.
				if(mScanningCustomDialog == null || !mScanningCustomDialog.isShowing()){
					mScanningCustomDialog = new CommonDialog(mContext, 1, 4, 2);
					mScanningCustomDialog.createDialog();
					mScanningCustomDialog.setTitle(mContext.getString(R.string.gear_location_popup_title));
					mScanningCustomDialog.setMessage(mContext.getString(R.string.gear_location_popup_message));
					mScanningCustomDialog.setCanceledOnTouchOutside(false);
					// Outside touches and the back key cannot close this dialog, so only its
					// cancel button or a dismiss call removes it.
					mScanningCustomDialog.setCancelable(false);
					mScanningCustomDialog.setFocusToButtons();
					
					mScanningCustomDialog.setCancelBtnListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							    if(mScanningCustomDialog != null){
							        mScanningCustomDialog.dismiss();
							    }
							    // Cancel can be pressed before any handler exists. In that case
							    // one is created and the location handler is unregistered, so
							    // CMW_LOCATION_REQ_CANCEL below still runs and tells the device to
							    // stop.
							    if(mSetupHandler == null){
							    	mSetupHandler = new SetupHandler();
							    	mHostManagerInterface.setLocationHandler(null);
							    }
								mSetupHandler.sendEmptyMessage(GlobalConst.CMW_LOCATION_REQ_CANCEL);
						}
					});
				}
			}
		}
	}
	
	/****************** Location failure popup *************/
	
	public void showGearLocationFailurePopup() {
		Log.d(TAG, "showGearLocationFailurePopup()");
		
		// A null context passes this check, but the next block then shows nothing.
		if (mContext != null && ((Activity) mContext).isFinishing()) {
			Log.d(TAG, "showGearLocationFailurePopup(), could not show Dialog because of destroying activity");
			return;
		}
		
		if (mContext != null) {
			//1 Button Dialog
			final CommonDialog commonDialog = new CommonDialog(mContext, 1, 0, 1);
			commonDialog.createDialog();
			commonDialog.setTitle(mContext.getString(R.string.gear_unable_to_locate_title));
			commonDialog.setMessage(mContext.getString(R.string.gear_unable_to_locate_message));
			
			commonDialog.setOkBtnListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					commonDialog.dismiss();
				}
			});
		}
	}
	
	public void showGearLocationSuccessPopup(final String timeStamp, final String address, final Location location) {
		Log.d(TAG, "showGearLocationSuccessPopup()");
		
		if (mContext != null && ((Activity) mContext).isFinishing()) {
			Log.d(TAG, "showGearLocationSuccessPopup(), could not show Dialog because of destroying activity");
			return;
		}

		// This URI is used only to ask the package manager whether any activity handles a geo
		// ACTION_VIEW intent. The map button builds its own URI from the real location in
		// startGoogleMap.
		String uriString = "geo:0,0?q=0.0,0.0";
		if(mContext != null){
			uriString += mContext.getString(R.string.FMG_show_on_map_uri_text);
		}
		final Uri uri = Uri.parse(uriString);
		Intent findMapsIntent = new Intent(Intent.ACTION_VIEW);
		findMapsIntent.setData(uri);
		final List<ResolveInfo> activities = mContext.getPackageManager()
				.queryIntentActivities(findMapsIntent, 0);
		// When a map handler exists, the dialog gets two buttons and its cancel button is
		// relabelled "show on map". Otherwise it has only OK.
		if (activities.size() > 0) {
			Log.d(TAG, "There is an Application(s) can handle (SHOW ON MAP) intent");
			//2 Button Dialog
			final CommonDialog commonDialog = new CommonDialog(mContext, 1, 0, 3);
			commonDialog.createDialog();
			if(mContext != null){
				commonDialog.setTitle(mContext.getResources().getString(R.string.gear_found_title));
			}
			// The message is the timestamp on one line and the address below it, for example
			// "03/07 14:05" then the address text.
			String contents = timeStamp + "\n" + address;
			commonDialog.setMessage(contents);
			
			commonDialog.setOkBtnListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LoggerUtil.insertLog(mContext, "C017", "OK"); // logs for Gear location shared "OK"
					commonDialog.dismiss();												 
				}
			});
			
			commonDialog.setCancelBtnListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The cancel button here means show on map: it closes the dialog, logs the
					// connection type, then opens the map.
					commonDialog.cancel();
					String deviceId = HostManagerUtils.getCurrentDeviceID(mContext);
					int connectivity = HostManagerUtils.getConnectedType(deviceId);
					Log.d(TAG, "Connect Type = " + connectivity);
					LoggerUtil.insertLog(mContext, "C013", "Show on Map"); // logs for Gear location shared "Show on Map"
					startGoogleMap(location);
				}
			});
			
			commonDialog.setTextToCancelBtn(mContext.getString(R.string.cmw_show_on_map));
		} else {
			Log.d(TAG, "no application present to handle (SHOW ON MAP) intent");
			//1 Button Dialog
			final CommonDialog commonDialog = new CommonDialog(mContext, 1, 0, 1);
			commonDialog.createDialog();
			if(mContext != null){
				commonDialog.setTitle(mContext.getResources().getString(R.string.gear_found_title));
			}
			String contents = timeStamp + "\n" + address;
			commonDialog.setMessage(contents);
			commonDialog.setOkBtnListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    LoggerUtil.insertLog(mContext, "C017", "OK"); // logs for Gear location shared "OK"
					commonDialog.dismiss();
				}
			});
		}
	}

	/**
	 * A null location does nothing. For latitude 37.5 and longitude 127.0 the command becomes
	 * "geo:0,0?q=37.5,127.0" followed by the resource suffix. If startActivity throws, the failure
	 * dialog is shown instead.
	 */
	private void startGoogleMap(Location location) {
		if (location != null) {
			String cmd = "geo:0,0?q=" + location.getLatitude() + "," + location.getLongitude() + mContext.getString(R.string.FMG_show_on_map_uri_text);
			Uri uriString = Uri.parse(cmd);

			Log.d(TAG,"uriString::" + uriString);
			
			try {
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
				intent.setData(uriString);
				mContext.startActivity(intent);
			} catch (Exception e) {
				Log.d(TAG,"Exception occurred " + e);
				showGearLocationFailurePopup();
			}
		}
	}

	/**
	 * Returns true when the active network of any type is connected. A null network or any
	 * exception during the lookup gives false.
	 */
	private boolean isMobileNetworkAvailable() {
		boolean isConnectedMobile = false;
		try {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = mConnectivityManager.getActiveNetworkInfo();
			isConnectedMobile = activeNetInfo != null && activeNetInfo.isConnected();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isConnectedMobile;
	}

	public void addressLookupTask() {
		// The device is asked for its position first; the reply reaches SetupHandler through the
		// handler registered just below.
		HostManagerInterface.getInstance().sendJSONDataFromApp(HostManagerUtils.getCurrentDeviceID(mContext), GlobalConst.JSON_MESSAGE_REQUEST_WEARABLE_LOCATION_FROM_APPSIDE, "request");
		Log.d(TAG, "addressLookupTask : request sent to gear 3G for latitude and longitude");
		
		if(mSetupHandler == null){
			mSetupHandler = new SetupHandler();
		}
		mHostManagerInterface.setLocationHandler(mSetupHandler);
		// The handler may be left over from an earlier request, so the start message resets its
		// flags. The timeout then fires FMG_LOCATION_TIME_OUT_PERIOD later unless a response or
		// cancel removes it.
		mSetupHandler.sendEmptyMessage(GlobalConst.CMW_LOCATION_REQ_START);
		mSetupHandler.sendEmptyMessageDelayed(GlobalConst.CMW_LOCATION_SHARE_TIMEOUT, GlobalConst.FMG_LOCATION_TIME_OUT_PERIOD);

	}
	
	/**
	 * Formats the current time as month, day, hour and minute. At 14:05 on 7 March the Japanese
	 * 24-hour form gives "03/07 14:05" and the Spanish one gives "07/03 14:05". h counts hours
	 * 1-12, so 14:05 becomes 2:05. The Japanese 12-hour form keeps K, hours 0-11, as that locale
	 * writes them, so 12:05 shows as PM 0:05.
	 */
	private String getCurrentDate() {
		Log.d(TAG, "getCurrentDate");

		Locale currentLocale = mContext.getResources().getConfiguration().locale;
		Log.d(TAG, "currentLocale : " + currentLocale);

		String currentLocaleLanguage = currentLocale.getLanguage();
		Log.d(TAG, "currentLocaleLanguage : " + currentLocaleLanguage);

		SimpleDateFormat dateFormat;

		// Spanish and Japanese use fixed patterns. The Spanish format is built with the default
		// locale, since no locale is passed. All other languages get a pattern localized by
		// getLocalizedPattern.
		if ("es".equalsIgnoreCase(currentLocaleLanguage)) {
			if (android.text.format.DateFormat.is24HourFormat(mContext)) {
				String spanishFormat = "dd/MM HH:mm";
				dateFormat = new SimpleDateFormat(spanishFormat);
			} else {
				String spanishFormat = "dd/MM h:mm a";
				dateFormat = new SimpleDateFormat(spanishFormat);
			}
		} else if ("ja".equalsIgnoreCase(currentLocaleLanguage)) {
			if (android.text.format.DateFormat.is24HourFormat(mContext)) {
				String japaneseFormat = "MM/dd HH:mm";
				dateFormat = new SimpleDateFormat(japaneseFormat, Locale.JAPANESE);
			} else {
				String japaneseFormat = "MM/dd aK:mm";
				dateFormat = new SimpleDateFormat(japaneseFormat, Locale.JAPANESE);
			}
		} else {
			String pattern;
			if (android.text.format.DateFormat.is24HourFormat(mContext)) {
				pattern = "MM/dd HH:mm";
				pattern = getLocalizedPattern(pattern, currentLocale);
			} else {
				pattern = "MM/dd h:mm a";
				pattern = getLocalizedPattern(pattern, currentLocale);
			}
			dateFormat = new SimpleDateFormat(pattern, currentLocale);
		}

		Date currentDate = new Date();
		String str = dateFormat.format(currentDate);
		return str;
	}
	
	/**
	 * From API 18, getBestDateTimePattern may reorder the skeleton's fields for the locale; a
	 * day-first locale can turn "MM/dd HH:mm" into "dd/MM HH:mm". Before that, toLocalizedPattern
	 * keeps the field order and only maps the pattern letters to the locale's symbols.
	 */
	private static String getLocalizedPattern(String pattern, Locale locale){
		int version =  Build.VERSION.SDK_INT;
        String localized ;
        if (version >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
           localized =  DateFormat.getBestDateTimePattern(locale, pattern);
        } else { //getBestDateTimePattern needs API level 18
                SimpleDateFormat sdf = new SimpleDateFormat(pattern, locale);
                localized = sdf.toLocalizedPattern();
        }
        return localized;
		
	}

	/**
	 * Built without a Looper, so it runs on the looper of the thread that creates it. It is an
	 * inner class, so it calls the outer popup methods and reads mLocation directly.
	 */
	@SuppressLint("HandlerLeak")
	private class SetupHandler extends Handler {

		/**
		 * mTimeoutFlag is set when the timeout fires with no data, and mDismissFlag when the user
		 * cancels. mDataReceiveFlag is set by either kind of response. Once either of the first
		 * two is set, later responses are only logged.
		 */
		private boolean mTimeoutFlag;
		private boolean mDismissFlag;
		private boolean mDataReceiveFlag;

		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG, "handleMessage()-->" + msg.what);
			switch (msg.what) {
				case GlobalConst.CMW_LOCATION_REQ_START:
					mTimeoutFlag = mDataReceiveFlag = mDismissFlag = Boolean.FALSE;
					break;
				case GlobalConst.CMW_LOCATION_SHARE_TIMEOUT:
					// If data has already arrived, the timeout does nothing but the cleanup below.
					if (mDataReceiveFlag) {
						Log.d(TAG, "No time-out.");
					} else {
						Log.d(TAG, "time-out. + dissmissFlag = " + mDismissFlag);
						mTimeoutFlag = true;
						// If the user has already cancelled, the scanning dialog is gone, so no
						// failure dialog is shown.
						if(!mDismissFlag){
							showGearLocationScanningPopup(true);
							showGearLocationFailurePopup();
						}
					}
					// Unregistering the handler and removing queued messages stops a late response
					// from being handled after the timeout.
					mHostManagerInterface.setLocationHandler(null);
					removeMessages(GlobalConst.CMW_LOCATION_SHARE_TIMEOUT);
					removeMessages(GlobalConst.MSG_FMG_WEARABLE_LOCATION_RES);
					break;
				case GlobalConst.MSG_FMG_WEARABLE_LOCATION_RES:
					mDataReceiveFlag = true;
					Bundle locationData = msg.getData();
					int result = locationData.getInt("RESULT");
					double currentLatitude = locationData.getDouble("LATITUDE");
					double currentLongitude = locationData.getDouble("LONGITUDE");
					Log.d(TAG, "response from gear 3G about latitude and longitude. Result is :  " + result + " mDismissFlag " + mDismissFlag + " mTimeoutFlag " + mTimeoutFlag);
					if(!mTimeoutFlag && !mDismissFlag){
						// Only result codes 0, 1 and 2 show a dialog. Any other code shows
						// nothing, but the cleanup below still runs.
						if (result == 0) {
							/*Below condition checks if latitude and longitude has some non-zero values. We are receiving (0.0, 0.0) in DND case.
							This is to show proper error popup in that case*/
							if(currentLatitude == 0.0 && currentLongitude == 0.0){
								Log.d(TAG, "failure... ");
								showGearLocationScanningPopup(true);
								showGearLocationFailurePopup();
							}
							else{
								mLocation = new Location("gear");
								mLocation.setLatitude(currentLatitude);
								mLocation.setLongitude(currentLongitude);
								// With a connected network, the scanning dialog stays open until
								// the CMW_LOCATION_SHARE_INFO reply closes it. Without one, the
								// success dialog shows two labelled lines, for example the
								// latitude label followed by " :  37.5", then the longitude label
								// followed by " :  127.0". Only the timestamp preference is
								// updated in that case.
								if(isMobileNetworkAvailable()){
									new GetAddressTask(mContext, mSetupHandler).execute(mLocation);     // Start async task
								}
								else{
									String currentDate = getCurrentDate();
									String latitude = mContext.getResources().getString(R.string.latitude)+ " :  "  + currentLatitude + "\n";
									String longitude = mContext.getResources().getString(R.string.longitude)+ " :  " + currentLongitude;
									String latitudelongitude = latitude + longitude; 
									showGearLocationScanningPopup(true);
									showGearLocationSuccessPopup(currentDate, latitudelongitude, mLocation);
									if(mHostManagerInterface != null){
										mHostManagerInterface.updatePreference(HostManagerUtils.getCurrentDeviceID(mContext), GlobalConst.CMW_LOCATION_TIMESTAMP, currentDate);
									}
								}
							}
						} else if (result == 1) {  // Failed.
							Log.d(TAG, "failure... ");
							showGearLocationScanningPopup(true); 
							showGearLocationFailurePopup();
						} else if (result == 2) {  // Failed as Gear location sharing setting is turned off.
							Log.d(TAG, "failed as gear location sharing setting is turned off ");
							showGearLocationScanningPopup(true);
							showGearLocationFailurePopup();
						}
					}
					else{
						Log.d(TAG, "Timed out on MSG_FMG_WEARABLE_LOCATION_RES.");
					}
					// This cleanup unregisters the location handler but leaves
					// CMW_LOCATION_SHARE_INFO in the queue. GetAddressTask holds the handler
					// directly, so its address reply is still delivered.
					removeMessages(GlobalConst.CMW_LOCATION_SHARE_TIMEOUT);
					removeMessages(GlobalConst.CMW_LOCATION_REQ_CANCEL);
					removeMessages(GlobalConst.MSG_FMG_WEARABLE_LOCATION_RES);
					if (mHostManagerInterface != null) {
						mHostManagerInterface.setLocationHandler(null);
					}
					break;
				case GlobalConst.CMW_LOCATION_REQ_CANCEL:
					// The dismiss flag makes any reply still in flight be ignored. Pending
					// timeout, response and address messages are removed, the scanning dialog is
					// closed, and the device is sent "cancel".
					mDismissFlag = true;
					mHostManagerInterface.setLocationHandler(null);
					removeMessages(GlobalConst.CMW_LOCATION_SHARE_TIMEOUT);
					removeMessages(GlobalConst.MSG_FMG_WEARABLE_LOCATION_RES);
					removeMessages(GlobalConst.CMW_LOCATION_SHARE_INFO);
					showGearLocationScanningPopup(true);
					mHostManagerInterface.sendJSONDataFromApp(HostManagerUtils.getCurrentDeviceID(mContext), GlobalConst.JSON_MESSAGE_REQUEST_WEARABLE_LOCATION_FROM_APPSIDE, "cancel");
					break;
				case GlobalConst.CMW_LOCATION_SHARE_INFO:
					// This is the reply sent by GetAddressTask. It counts as success only when
					// IsSuccess is true and an address is present. A null address, returned when
					// the geocoder finds nothing, and the error text sent with IsSuccess false
					// both lead to the failure dialog.
					mDataReceiveFlag = true;
					if (!mTimeoutFlag && !mDismissFlag) {
						Log.d(TAG, "GlobalConst.CMW_LOCATION_SHARE_INFO");
						showGearLocationScanningPopup(true);
						Bundle bundle = msg.getData();
						String loAddress = bundle.getString("LocationAddress");
						Boolean reply = bundle.getBoolean("IsSuccess");
						Log.d(TAG, "location address : " + loAddress + " result :" + reply);

						if (reply && loAddress != null) {
							String currentDate = getCurrentDate();
							showGearLocationSuccessPopup(currentDate, loAddress, mLocation);
							if(mHostManagerInterface != null){
								// Unlike the no-network path, both the address and the timestamp
								// are saved as preferences.
								mHostManagerInterface.updatePreference(HostManagerUtils.getCurrentDeviceID(mContext), GlobalConst.CMW_LOCATION_ADDRESS, loAddress);
								mHostManagerInterface.updatePreference(HostManagerUtils.getCurrentDeviceID(mContext), GlobalConst.CMW_LOCATION_TIMESTAMP, currentDate);
							}
						} else {
							showGearLocationFailurePopup();
						} 
	
					} else {
						Log.d(TAG, "Timed out on CMW_LOCATION_SHARE_INFO.");
					}
					break;
				default:
					break;
			}
		}
	}
	
}
