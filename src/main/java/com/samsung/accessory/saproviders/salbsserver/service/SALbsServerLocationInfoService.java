/*
 * Manages location requests for two sources on behalf of a handler: method 1 drives the GPS
 * provider and method 2 the network provider. Every result goes to the injected handler as a
 * Message with what=2. Single fixes go out with arg1 1 or 2 and the Location in obj. Precondition
 * results reuse arg1 1 or 2 with arg2 4, 2 or 3. Batched arrays go out with arg1 3. When batching
 * is on, each listener appends fixes to a per-source array instead of forwarding them. A Timer per
 * source flushes that array every batching interval under a per-source mutex, and removeLocation
 * or changeBatchingInterval flushes it once more before stopping or rescheduling.
 */
package com.samsung.accessory.saproviders.salbsserver.service;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import com.samsung.accessory.saproviders.salbsserver.SALbsServerModel;
import com.samsung.accessory.saproviders.salbsserver.SALbsServerProviderImpl;
import com.samsung.accessory.saproviders.salbsserver.SALbsServerjSonDataModel;

import java.util.Timer;
import java.util.TimerTask;

public class SALbsServerLocationInfoService
{
	private static String TAG = "SALbsServerLocationInfoService";
	/**
	 * Used for the permission checks and for the content resolver when writing the system location
	 * mode.
	 */
	private Context mContext;
	private LocationManager locationManager;
	private LocationListener gpsLocationListener;
	private LocationListener wpsLocationListener;
	/**
	 * Set only by checkPreCondition, so they hold the provider state seen at the last precondition
	 * check, not a live value.
	 */
	private boolean isGpsEnabled;
	private boolean isWpsEnabled;
	/**
	 * Set true once requestLocationUpdates has been issued and cleared by removeLocation;
	 * updateLocation uses them to reject a second start for the same source.
	 */
	private boolean isGpsRunning = false;
	private boolean isWpsRunning = false;
	/**
	 * Read by the listeners to decide between forwarding each fix and appending it to the array;
	 * written under the matching mutex by removeLocation and changeBatchingInterval.
	 */
	private boolean isGpsBatchingRunning = false;
	private boolean isWpsBatchingRunning = false;
	/**
	 * Batching periods in seconds; 0 means off, and the timer tasks skip flushing while the value
	 * is 0.
	 */
	private int mGpsBatchingInterval = 0;
	private int mWpsBatchingInterval = 0;
	/**
	 * A cancelled java.util.Timer cannot be scheduled again, so every start or reschedule creates
	 * a fresh Timer and task.
	 */
	private Timer mGpsTimer;
	private Timer mWpsTimer;
	private TimerTask mGpsBatchingTimerTask;
	private TimerTask mWpsBatchingTimerTask;
	/**
	 * Receives every result message this class produces; it must be non-null before any method
	 * sending a message is called.
	 */
	private Handler mProvidehandler = null;

    /**
     * Buffers of batched fixes; flushLocationInfo hands the current instance to the handler and
     * replaces it, so the handler owns the array it receives.
     */
    private SALbsServerjSonDataModel.LocationInfoArray mGpsLocationInfoArray = null;
    private SALbsServerjSonDataModel.LocationInfoArray mWpsLocationInfoArray = null;
    /**
     * Each lock guards its source's array, batching flag, interval and timer swap against the
     * Timer thread and the listener callbacks.
     */
    private Object mGpsMutex = new Object();
    private Object mWpsMutex = new Object();
    
    /**
     * Listeners and both empty arrays are built here, so the handler and context must be ready
     * before any start call.
     */
    public SALbsServerLocationInfoService(Context mContext,SALbsServerProviderImpl.ProvideHandler pHandler) {
    	mProvidehandler = pHandler;
    	Log.d(TAG,"Created of SALbsServerLocationInfoService");
    	this.mContext = mContext;
		locationManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
		initLocationListener();
	}
    
    /**
     * Reports provider availability to the handler and returns -1 only when the provider is absent
     * from getAllProviders (or that list is null). A present but disabled provider still returns
     * 0, after sending arg2 2; an enabled one sends arg2 3. Any other provider string sends
     * nothing and returns 0.
     */
    public int checkPreCondition(String provider)
	{
		Log.d(TAG,"CheckPreCondition");
		Message msg = null;
		
		// GPS branch: arg1 1 marks GPS in the message, and arg2 4 is sent for the missing-provider
		// case.
		if(provider.equals(LocationManager.GPS_PROVIDER))
			{
				if(locationManager.getAllProviders() == null)
				{
					if (SALbsServerModel.DEBUG)
						Log.d(TAG,"preCondition : GPS_PROVIDER is NO SERVICE");
							msg = new Message();
			                msg.what = 2;
			                msg.arg1 = 1;
			                msg.arg2 = 4;
			                msg.obj = null;
			                mProvidehandler.sendMessage(msg);
										return -1;
					}else{
							// Reached when the provider list exists; absence of GPS from it is
							// treated like a null list.
							if(!locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER))
							{
									if (SALbsServerModel.DEBUG)
										Log.d(TAG,"preCondition : GPS_PROVIDER is NO SERVICE");
									msg = new Message();
									msg.what = 2;
									msg.arg1 = 1;
									msg.arg2 = 4;
									msg.obj = null;
									mProvidehandler.sendMessage(msg);

									return -1;
							}
							else{
							    // The cached flag is refreshed here, and the message sent below
							    // mirrors it with arg2 2 for disabled and arg2 3 for enabled.
							    isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
							    if (!isGpsEnabled) {
							    	if (SALbsServerModel.DEBUG)
										Log.d(TAG,"preCondition : disabled GPS_PROVIDER");
							    	msg = new Message();
					                msg.what = 2;
					                msg.arg1 = 1;
					                msg.arg2 = 2;
					                msg.obj = null;
					                mProvidehandler.sendMessage(msg);
					                
							    }else{
							    	if (SALbsServerModel.DEBUG)
										Log.d(TAG,"preCondition : enabled GPS_PROVIDER");
							    	msg = new Message();
					                msg.what = 2;
					                msg.arg1 = 1;
					                msg.arg2 = 3;
					                msg.obj = null;
					                mProvidehandler.sendMessage(msg);
							    }
							}
						}
				}
		    // Network branch mirrors the GPS one with arg1 2, storing the enabled state in
		    // isWpsEnabled.
		    if(provider.equals(LocationManager.NETWORK_PROVIDER))
			{
					if(locationManager.getAllProviders() == null)
					{
			        	if (SALbsServerModel.DEBUG)
							Log.d(TAG,"preCondition : NETWORK_PROVIDER is NO SERVICE");
			        		msg = new Message();
					        msg.what = 2;
					        msg.arg1 = 2;
					        msg.arg2 = 4;
					        msg.obj = null;
					        mProvidehandler.sendMessage(msg);
								return -1;
					}else{
							if(!locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER))
							{
									if (SALbsServerModel.DEBUG)
										Log.d(TAG,"preCondition : NETWORK_PROVIDER is NO SERVICE");
									msg = new Message();
							        msg.what = 2;
							        msg.arg1 = 2;
							        msg.arg2 = 4;
							        msg.obj = null;
							        mProvidehandler.sendMessage(msg);
									return -1;
							}else{
								    isWpsEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
								    if (!isWpsEnabled) {
								    	if (SALbsServerModel.DEBUG)
											Log.d(TAG,"preCondition : disabled NETWORK_PROVIDER");
								    	msg = new Message();
						                msg.what = 2;
						                msg.arg1 = 2;
						                msg.arg2 = 2;
						                msg.obj = null;
						                mProvidehandler.sendMessage(msg);
								    }else{
								    	if (SALbsServerModel.DEBUG)
											Log.d(TAG,"preCondition : enabled NETWORK_PROVIDER");
								    	msg = new Message();
						                msg.what = 2;
						                msg.arg1 = 2;
						                msg.arg2 = 3;
						                msg.obj = null;
						                mProvidehandler.sendMessage(msg);
								    }
								}
					}
			}
		return 0;
	}

	/**
	 * Stops one source; the try covers the whole body, so a failure in removeUpdates also skips
	 * the batching teardown. Unknown methods do nothing.
	 */
	public void removeLocation(int method){
		Log.d(TAG,"RemoveLocation");
		 try {
		    	if(1 == method){
		                        // The running flag is cleared right after removeUpdates, so a
		                        // later updateLocation for the same source is accepted again.
		                        locationManager.removeUpdates(gpsLocationListener);
		    	         isGpsRunning = false;
                             // Under the mutex the timer is cancelled first and the remaining
                             // buffered fixes are flushed, so fixes gathered since the last tick
                             // still reach the handler before batching is marked off.
                             synchronized (mGpsMutex) {
                             if(isGpsBatchingRunning) {
                                 mGpsTimer.cancel();
                                 flushLocationInfo(1);
                                 isGpsBatchingRunning = false;
                                 mGpsBatchingInterval = 0;
                                 Log.d(TAG,"GPS Location Batching Off");
                             }
                             }
		    		}else if(2 == method){
		    		             locationManager.removeUpdates(wpsLocationListener);
		    		             isWpsRunning = false;
                                 synchronized (mWpsMutex) {
                                 if(isWpsBatchingRunning) {
                                     mWpsTimer.cancel();
	                                 flushLocationInfo(2);
	                                 isWpsBatchingRunning = false;
	                                 mWpsBatchingInterval = 0;
	                                 Log.d(TAG,"WPS Location Batching Off");
                                 }
                                 }
		    			}
		    	} catch (Exception e) {
                e.printStackTrace();
                }
	}
	
	/**
	 * Starts updates for one source and returns -1 when it is already running or the method is
	 * unknown, and 0 otherwise. Returns 0 also when permission is missing or a precondition fails,
	 * without starting. interval is in seconds and batchingInterval in seconds with 0 or less
	 * meaning no batching.
	 */
	public int updateLocation(int method, int interval, int batchingInterval){
		Log.d(TAG,"UpdateLocation");
	    // A zero interval becomes 1 so the minimum time passed to requestLocationUpdates is never
	    // 0 ms.
	    if (interval == 0) {
	        interval = 1;
	    }
	    
		switch(method){
			case 1:
			// From API 23 runtime permission is checked first; GPS needs fine location and network
			// needs coarse location, and older releases skip the check.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
				int fineLocationPermission = mContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
				if(fineLocationPermission == PackageManager.PERMISSION_GRANTED){
					// Already-running check comes before the precondition, so a repeated call
					// sends no precondition message.
					if(isGpsRunning) {
                        Log.d(TAG,"updateLocation(GPS) is already called");
                        return -1;
					}
					// Minimum update time for GPS is 1003 ms per interval unit, e.g. interval 5
					// gives 5015 ms. Minimum distance is 0 so only time limits updates. With a
					// null Looper the callbacks arrive on the calling thread's Looper.
					if(checkPreCondition(LocationManager.GPS_PROVIDER) == 0){
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 
			                1003 * interval, 0.0f, gpsLocationListener, null); 
					isGpsRunning = true;
					// Only a positive batchingInterval starts the timer; the period is seconds
					// times 1000, e.g. 30 gives 30000 ms, and the first run happens at delay 0.
					if(batchingInterval > 0) {
                        try {
                            // Cancels any timer still running from an earlier batching setup
                            // before the new Timer replaces it.
                            if(isGpsBatchingRunning)
                                mGpsTimer.cancel();
                            isGpsBatchingRunning = true;
                            mGpsBatchingInterval = batchingInterval;
                            mGpsTimer = new Timer();
                            mGpsBatchingTimerTask = new gpsBatchingTimerTask();
                            mGpsTimer.schedule(mGpsBatchingTimerTask, 0L, mGpsBatchingInterval * 1000);
                            Log.d(TAG,"GPS Location Batching On");
                        } catch (Exception e) { e.printStackTrace(); }
                    }
					}
					
				}else {
					// Missing permission only logs here; the method still reaches the break and
					// returns 0.
					Log.d(TAG,"GPS Location is not permitted");
				}
				}else {
					if(isGpsRunning) {
                        Log.d(TAG,"updateLocation(GPS) is already called");
                        return -1;
                    }
                    if(checkPreCondition(LocationManager.GPS_PROVIDER) == 0){
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                                1003 * interval, 0.0f, gpsLocationListener, null);
                        isGpsRunning = true;
                        if(batchingInterval > 0) {
                            try {
                                isGpsBatchingRunning = true;
                                mGpsBatchingInterval = batchingInterval;
                                mGpsTimer = new Timer();
                                mGpsBatchingTimerTask = new gpsBatchingTimerTask();
                                mGpsTimer.schedule(mGpsBatchingTimerTask, 0L, mGpsBatchingInterval * 1000);
                                Log.d(TAG,"GPS Location Batching On");
                            } catch (Exception e) { e.printStackTrace(); }
                        }
                    }

				}
			   break;
			   
			// Network source works like case 1, but with coarse permission and a minimum time of
			// 1000 ms per interval unit, e.g. interval 5 gives 5000 ms.
			case 2:
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
					int coarseLocationPermission = mContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
					if(coarseLocationPermission == PackageManager.PERMISSION_GRANTED){
						if(isWpsRunning) {
                            Log.d(TAG,"updateLocation(WPS) is already called");
                            return -1;
						}
	                    if(checkPreCondition(LocationManager.NETWORK_PROVIDER) == 0) {
		                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
		                            1000 * interval, 0.0f, wpsLocationListener, null);
		                    isWpsRunning = true;
		                    if(batchingInterval > 0) {
                                try {
                                    if(isWpsBatchingRunning)
                                        mWpsTimer.cancel();
                                    isWpsBatchingRunning = true;
                                    mWpsBatchingInterval = batchingInterval;
                                    mWpsTimer = new Timer();
                                    mWpsBatchingTimerTask = new wpsBatchingTimerTask();
                                    mWpsTimer.schedule(mWpsBatchingTimerTask, 0L, mWpsBatchingInterval * 1000);
                                    Log.d(TAG,"WPS Location Batching On");
                                } catch (Exception e) { e.printStackTrace(); }
                            }
	                    }
						
					}else {
						Log.d(TAG,"WPS Location is not permitted");
					}
					}else {
						if(isWpsRunning) {
	                        Log.d(TAG,"updateLocation(WPS) is already called");
	                        return -1;
						}
	                    if(checkPreCondition(LocationManager.NETWORK_PROVIDER) == 0) {
		                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
		                            1000 * interval, 0.0f, wpsLocationListener, null);
		                    isWpsRunning = true;
		                    if(batchingInterval > 0) {
	                            try {
	                                isWpsBatchingRunning = true;
	                                mWpsBatchingInterval = batchingInterval;
	                                mWpsTimer = new Timer();
	                                mWpsBatchingTimerTask = new wpsBatchingTimerTask();
	                                mWpsTimer.schedule(mWpsBatchingTimerTask, 0L, mWpsBatchingInterval * 1000);
	                                Log.d(TAG,"WPS Location Batching On");
	                            } catch (Exception e) { e.printStackTrace(); }
	                        }
		                }

					}
			   break;
			// Only methods 1 and 2 are valid; anything else returns -1.
			default:
				Log.d(TAG,"unavailable method was used for updateLocation");
				return -1;
		}
	return 0;
	}
	/**
	 * Reschedules or stops batching for one source. It does not depend on whether location updates
	 * are running, so a positive value turns batching on even for a stopped source. Exceptions are
	 * printed and swallowed.
	 */
	public void changeBatchingInterval(int method, int batchingInterval){
		Log.d(TAG,"ChangeBatchingInterval");
		try {
		    if(1 == method) {
		        synchronized (mGpsMutex) {
                    // Flushes before changing anything, so fixes gathered under the old interval
                    // are delivered at once, even an empty array when batching was off.
                    flushLocationInfo(method);
                    mGpsBatchingInterval = batchingInterval;
                    // The old timer is cancelled only if batching was marked running; after that a
                    // new Timer is always built for a positive interval.
                    if(isGpsBatchingRunning)
                        mGpsTimer.cancel();
                    if(batchingInterval > 0) {
                        if(!isGpsBatchingRunning)
                            isGpsBatchingRunning = true;
                        mGpsTimer = new Timer();
                        mGpsBatchingTimerTask = new gpsBatchingTimerTask();
                        mGpsTimer.schedule(mGpsBatchingTimerTask, 0L, mGpsBatchingInterval * 1000);
                        Log.d(TAG,"GPS Location Batching Interval Changed : " + mGpsBatchingInterval);
                    } else {
                        isGpsBatchingRunning = false;
                        mGpsBatchingInterval = 0;
                        Log.d(TAG,"GPS Location Batching Off");
                    }
                }
		    } else if(2 == method) {
		        synchronized (mWpsMutex) {
                    flushLocationInfo(method);
                    mWpsBatchingInterval = batchingInterval;
                    if(isWpsBatchingRunning)
                        mWpsTimer.cancel();
                    if(batchingInterval > 0) {
                        if(!isWpsBatchingRunning)
                            isWpsBatchingRunning = true;
                        mWpsTimer = new Timer();
                        mWpsBatchingTimerTask = new wpsBatchingTimerTask();
                        mWpsTimer.schedule(mWpsBatchingTimerTask, 0L, mWpsBatchingInterval * 1000);
                        Log.d(TAG,"WPS Location Batching Interval Changed : " + mWpsBatchingInterval);
                    } else {
                        isWpsBatchingRunning = false;
                        mWpsBatchingInterval = 0;
                        Log.d(TAG,"WPS Location Batching Off");
                    }
                }
		    }
	    } catch (Exception e) { e.printStackTrace(); }
	}
	/**
	 * Reports the flag set by updateLocation and cleared by removeLocation, not the provider's own
	 * state; unknown methods give false.
	 */
	public boolean getRunningStatus(int method) {
		Log.d(TAG,"GetRunningStatus : "+method);
		if(1 == method) {
            return isGpsRunning;
		} else if(2 == method){
            return isWpsRunning;
		} else {
            return false;
        }
	}
	/**
	 * Unknown methods give false, matching getRunningStatus.
	 */
	public boolean getBatchingStatus(int method) {
		if(1 == method) {
            Log.d(TAG,"GetBatchingStatus Method GPS : " + isGpsBatchingRunning);
            return isGpsBatchingRunning;
		} else if(2 == method){
            Log.d(TAG,"GetBatchingStatus Method WPS : " + isWpsBatchingRunning);
            return isWpsBatchingRunning;
		} else {
            return false;
        }
	}

	/**
	 * Returns the stored period in seconds, 0 when batching is off, and -1 for an unknown method
	 * so callers can tell it from "off".
	 */
	public int getBatchingInterval(int method) {
        if(1 == method) {
            Log.d(TAG, "GetBatchingInterval Method GPS : " + mGpsBatchingInterval);
            return mGpsBatchingInterval;
        } else if(2 == method) {
            Log.d(TAG, "GetBatchingInterval Method WPS : " + mWpsBatchingInterval);
            return mWpsBatchingInterval;
        } else {
            return -1;
        }
    }

	/**
	 * Queries LocationManager live each call, unlike the isGpsEnabled and isWpsEnabled fields;
	 * unknown methods give false.
	 */
	public boolean getProviderStatus(int method){
	Log.d(TAG,"GetProviderStatus");
    if(1 == method){
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    } else if(2 == method) {
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
    return false;
	}
    /**
     * Writes the system location mode and returns 1 when putInt reports success, 2 on failure, a
     * SecurityException or an unknown switchMethod. It returns 3 when the build manufacturer is
     * null or not the expected one.
     */
    public int switchLocationSetting(int switchMethod)
    {
        Log.d(TAG,"SwitchLocationSetting : " + switchMethod);
        String manufacturer = android.os.Build.MANUFACTURER;
        int result = 2;
    	// Comparison ignores case, so any capitalisation of the expected manufacturer name passes.
    	if ((manufacturer == null) || (manufacturer.equalsIgnoreCase("samsung") == false)) {
            Log.d(TAG,"SwitchLocSetting is not supported.");
    	    return 3;
        }
        boolean switchRet = false;
        try {
            // switchMethod 1 turns location off, 2 selects high accuracy, 3 battery saving and 4
            // sensors only.
            switch(switchMethod) {
                case 1:
                    switchRet = Settings.Secure.putInt(mContext.getContentResolver(),
                            Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
                    break;
                case 2:
                    switchRet = Settings.Secure.putInt(mContext.getContentResolver(),
                            Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
                    break;
                case 3:
                    switchRet = Settings.Secure.putInt(mContext.getContentResolver(),
                            Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_BATTERY_SAVING);
                    break;
                case 4:
                    switchRet = Settings.Secure.putInt(mContext.getContentResolver(),
                            Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_SENSORS_ONLY);
                    break;
                default :
                    Log.d(TAG,"Invalid SwitchMethod : " + switchMethod);
                    break;
            }
        } catch(SecurityException secEx) {
            secEx.printStackTrace();
        }
        Log.d(TAG,"SwitchResult : " + switchRet);
        if (switchRet) result = 1;
        else result = 2;
        return result;
    }

	/**
	 * Sends the current batch array as one message with arg1 3 and replaces it with an empty one.
	 * Callers hold the matching mutex, so a listener cannot append between the send and the swap.
	 * An empty array is sent when nothing was gathered.
	 */
	private void flushLocationInfo(int method)
	{
        Log.d(TAG,"flushLocationInfo");
        Message msg = null;
        if(method == 1) {
            msg = new Message();
            msg.what = 2;
            msg.arg1 = 3;
            // arg2 reflects the provider state at flush time: 0 when enabled, 2 when disabled, so
            // a batch delivered after the user turned the provider off is still sent but marked.
            if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                msg.arg2 = 0;
            else
                msg.arg2 = 2;
            msg.obj = mGpsLocationInfoArray;
            mProvidehandler.sendMessage(msg);
            // A new array is created instead of clearing the old one, since the handler may still
            // be reading the instance it was given.
            mGpsLocationInfoArray = new SALbsServerjSonDataModel.LocationInfoArray();

        } else if(method == 2) {
            msg = new Message();
            msg.what = 2;
            msg.arg1 = 3;
            if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
                msg.arg2 = 0;
            else
                msg.arg2 = 2;
            msg.obj = mWpsLocationInfoArray;
            mProvidehandler.sendMessage(msg);
            mWpsLocationInfoArray = new SALbsServerjSonDataModel.LocationInfoArray();
        }
    }

	/**
	 * Builds both listeners and fresh batch arrays. The null checks only log and do not stop the
	 * rebuild.
	 */
	private void initLocationListener(){
		Log.d(TAG,"InitLocationListener");
		// Both fields are null when called from the constructor, so neither message appears there.
		if(gpsLocationListener != null) {
		    Log.e(TAG,"already init gpsLocationListener");
		} else if(wpsLocationListener != null) {
            Log.e(TAG,"already init wpsLocationListener");
		}
        mGpsLocationInfoArray = new SALbsServerjSonDataModel.LocationInfoArray();
        mWpsLocationInfoArray = new SALbsServerjSonDataModel.LocationInfoArray();
		gpsLocationListener = new LocationListener() {
				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {}
				
				@Override
				public void onProviderEnabled(String provider) {}
				
				@Override
				public void onProviderDisabled(String provider) {}
				
				@Override
				public void onLocationChanged(Location location) {
                    // Without batching each fix is forwarded at once with arg1 1 and arg2 0 and
                    // the Location itself in obj.
                    if(!(isGpsBatchingRunning)) {
                        Message msg = new Message();
                        msg.what = 2;
                        msg.arg1 = 1;
                        msg.arg2 = 0;
                        msg.obj = location;
                        mProvidehandler.sendMessage(msg);
                    } else {
                        // The flag is read outside the lock. A fix arriving just after batching
                        // ends is appended to the fresh array and stays there until the next
                        // flush.
                        try {
                            synchronized (mGpsMutex) {
                                // The first argument tags the record as GPS; fields are copied out
                                // of the Location, and the last argument is always -1.0 for both
                                // sources.
                                mGpsLocationInfoArray.addLocationInfo(1,
                                        location.getTime(), location.getLatitude(), location.getLongitude(),
                                        location.getAltitude(), location.getSpeed(), location.getBearing(),
                                        location.getAccuracy(), -1.0);
                            }
                        } catch ( Exception e) {
                            e.printStackTrace();
                        }
                    }
				}
			};
		// Same as the GPS listener but tags records and messages with 2 and uses the network array
		// and mutex.
		wpsLocationListener = new LocationListener() {
				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {}
				
				@Override
				public void onProviderEnabled(String provider) {}
				
				@Override
				public void onProviderDisabled(String provider) {}

				@Override
				public void onLocationChanged(Location location) {
                    if(!(isWpsBatchingRunning)) {
                        Message msg = new Message();
                        msg.what = 2;
                        msg.arg1 = 2;
                        msg.arg2 = 0;
                        msg.obj = location;
                        mProvidehandler.sendMessage(msg);
                    } else {
                        try {
                            synchronized (mWpsMutex) {
                                mWpsLocationInfoArray.addLocationInfo(2,
                                        location.getTime(), location.getLatitude(), location.getLongitude(),
                                        location.getAltitude(), location.getSpeed(), location.getBearing(),
                                        location.getAccuracy(), -1.0);
                            }
                        } catch ( Exception e) {
                            e.printStackTrace();
                        }
                    }
				}
			};
		}

    /**
     * Runs on the Timer's own thread. The interval and flag are checked under the mutex, so a tick
     * that was already queued when batching stopped does nothing.
     */
    private class wpsBatchingTimerTask extends TimerTask {
        @Override
        public void run ()
        {
            synchronized (mWpsMutex) {
                Log.d(TAG, "called WPS LocationBatchingTimerTask run()");
                if ((mWpsBatchingInterval != 0) && isWpsBatchingRunning) {
                    flushLocationInfo(2);
                }
            }
        }
    }

    /**
     * GPS counterpart of the network task. Its first run happens at scheduling time, so a batch,
     * often empty, is sent as soon as batching starts.
     */
    private class gpsBatchingTimerTask extends TimerTask {
        @Override
        public void run ()
        {
            synchronized (mGpsMutex) {
                Log.d(TAG, "called GPS LocationBatchingTimerTask run()");
                if ((mGpsBatchingInterval != 0) && isGpsBatchingRunning) {
                    flushLocationInfo(1);
                }
            }
        }
    }
}
