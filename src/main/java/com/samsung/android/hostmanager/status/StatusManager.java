/*
 * Keeps the status of one paired device, given by its id. Host status comes from
 * hmStatus/HostStatus.xml under the app's files directory when that file exists, and otherwise
 * from a lazily created HostDevice. Wearable status is parsed from hmStatus/<model
 * name>/WearableStatus.xml, gets default feature values for missing keys, and is cached in a list
 * that getWearableStatus refreshes lazily and searches by device id. isChangedHostStatus compares
 * the saved host file and a stored version preference with the phone's current SIM and version
 * values. The model name must be set, or stored in preferences, before any wearable file can be
 * found.
 */
package com.samsung.android.hostmanager.status;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.manager.IStatusManager;
import com.samsung.android.hostmanager.utils.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class StatusManager implements IStatusManager{
	private static final String TAG = StatusManager.class.getSimpleName();

	/**
	 * Cache of parsed wearable statuses; refreshWearableDevices clears it and adds at most one
	 * entry, and clear() empties it.
	 */
	private ArrayList<DeviceInfo> mWearableDeviceStatus;
	/**
	 * Holder returned by getHostStatus whenever HostStatus.xml exists; the same instance comes
	 * back on each such call.
	 */
	private HostStatus mHostDeviceStatus;
	/**
	 * Created on first need by getHostStatus or getHostDevice, from the app context and mDeviceId,
	 * then reused.
	 */
	private HostDevice mHostDevice;

	/**
	 * Fallback feature values, filled once by the constructor; calibrateWearableStatus copies an
	 * entry only when the parsed feature map lacks that key.
	 */
	private HashMap<String, String> mFeaturesDefaultValWearable;

	/**
	 * Matched against a wearable's DeviceID or connectivity peerID, and used as the preference key
	 * for the stored model name and version.
	 */
	protected String mDeviceId;
	private String mTimeStamp;

	private static final String PREFIX_FOLDER = "hmStatus";
	/**
	 * Empty until setModelName is called; it names the subfolder holding WearableStatus.xml, and
	 * refreshWearableDevices treats "" as not loaded yet.
	 */
	private String mModelName;

	/**
	 * String forms of booleans, used as values in the defaults map.
	 */
	public static final String TRUE = "true";
	public static final String FALSE = "false";

	public StatusManager(String deviceId) {
		mWearableDeviceStatus = new ArrayList<DeviceInfo>();
		mHostDeviceStatus = new HostStatus();
		mHostDevice = null;
		mFeaturesDefaultValWearable=new HashMap<String, String>();
		mTimeStamp = null;
		mDeviceId = deviceId;
		mModelName = "";

		Log.i(TAG, "ST::============= Create StatusManager deviceId="+mDeviceId);
		//set default value
		prepareFeaturesDefaultValWearable();
	}

	/**
	 * Values are strings: flags use TRUE or FALSE, while screen.width and screen.height are "320"
	 * and support.moreimages.num is "1".
	 */
	private void prepareFeaturesDefaultValWearable() {
		mFeaturesDefaultValWearable.put("camera", FALSE);
		mFeaturesDefaultValWearable.put("support.backuprestore", TRUE);
		mFeaturesDefaultValWearable.put("support.packagemanager", TRUE);
		mFeaturesDefaultValWearable.put("support.notification", TRUE);
		mFeaturesDefaultValWearable.put("scs", FALSE);
		mFeaturesDefaultValWearable.put("voicecall", FALSE);
		mFeaturesDefaultValWearable.put("gps", FALSE);
		mFeaturesDefaultValWearable.put("wps", FALSE);
		mFeaturesDefaultValWearable.put("wifidirect", FALSE);
		mFeaturesDefaultValWearable.put("screen.width", "320");
		mFeaturesDefaultValWearable.put("screen.height", "320");

		mFeaturesDefaultValWearable.put("sensor.barometer", FALSE);
		mFeaturesDefaultValWearable.put("sensor.magnetometer", FALSE);
		mFeaturesDefaultValWearable.put("sensor.photometer", FALSE);
		mFeaturesDefaultValWearable.put("sensor.heartrate", TRUE);
		mFeaturesDefaultValWearable.put("sensor.ultraviolet", FALSE);
		mFeaturesDefaultValWearable.put("sensor.irled", TRUE);

		mFeaturesDefaultValWearable.put("support.font", FALSE);
		mFeaturesDefaultValWearable.put("support.ime", FALSE);
		mFeaturesDefaultValWearable.put("support.moreimages.num", "1");
		mFeaturesDefaultValWearable.put("support.devicestatus", FALSE);
		mFeaturesDefaultValWearable.put("support.gesture.palmmotion", FALSE);
		mFeaturesDefaultValWearable.put("support.connection.auto.necklet", FALSE);
		mFeaturesDefaultValWearable.put("support.privacypolicy.reportdiagnostic", FALSE);

		mFeaturesDefaultValWearable.put("speaker", FALSE);

		mFeaturesDefaultValWearable.put("install.music", TRUE);
		mFeaturesDefaultValWearable.put("install.svoice", TRUE);

		mFeaturesDefaultValWearable.put("support.privacypolicy.newsbriefing", FALSE);
		mFeaturesDefaultValWearable.put("support.push", FALSE);
		mFeaturesDefaultValWearable.put("support.battery.usage", FALSE);

		mFeaturesDefaultValWearable.put("support.connection.autoconnection", FALSE);
		mFeaturesDefaultValWearable.put("support.fmg.ownerinfo", FALSE);
		mFeaturesDefaultValWearable.put("support.scloudbackup.phase1", FALSE);

        //smart manager
        mFeaturesDefaultValWearable.put("support.smartmanager", FALSE);

		//Safety Response
		mFeaturesDefaultValWearable.put("support.safety.response", FALSE);

	}

	@Override
	public DeviceInfo getHostStatus() {
		Log.i(TAG, "ST::getHostStatus()");

		// Same path as in isChangedHostStatus: <files dir>/hmStatus/HostStatus.xml.
		String fileChk=HMApplication.getAppContext().getFilesDir().getAbsolutePath()
				+File.separator+PREFIX_FOLDER+File.separator+"HostStatus.xml";
		File file = new File(fileChk);
		Log.d(TAG, "ST::getHostStatus::fileChk="+fileChk+" "+file.exists());

		// No saved file, so live status is requested from HostDevice; mHostDeviceStatus is not
		// updated on this path.
		if(file.exists() == false) {
			if (mHostDevice == null) {
				mHostDevice = new HostDevice(HMApplication.getAppContext(), mDeviceId);
			}
			DeviceInfo HostStatus = mHostDevice.requestGetHostStatus();
			return HostStatus;
		} else {
			// Parsed into a fresh DeviceInfo and then passed to the shared holder, so earlier
			// callers holding mHostDeviceStatus see the new content too.
			DeviceInfo hostStatus = new DeviceInfo();
			StatusParser.ParseDeviceStatusFromXML(hostStatus, fileChk);
			mHostDeviceStatus.setHostStatus(hostStatus);
			return mHostDeviceStatus;
		}
	}

	@Override
	public boolean isChangedHostStatus() {
		Log.i(TAG ,"ST::isChangedHostStatus()");

		String fileChk=HMApplication.getAppContext().getFilesDir().getAbsolutePath()
				+File.separator+PREFIX_FOLDER+File.separator+"HostStatus.xml";
		File file = new File(fileChk);
		Log.d(TAG, "ST::isChangedHostStatus::fileChk="+fileChk+" "+file.exists());

		// With no saved file there is nothing to compare, so it reports no change.
		if(file.exists() == false) {
			Log.d(TAG, "ST::isChangedHostStatus::HostStatus.xml not exist");
			return false;
		} else {
			String savedMCC, currentMCC, savedMNC, currentMNC, savedPhoneNumber, currentPhoneNumber;
			HashMap<String, String> savedFeatures;
			String curHMVer;

			String savedGMVerPref;
			DeviceInfo hostStatus = new DeviceInfo();
			StatusParser.ParseDeviceStatusFromXML(hostStatus, fileChk);
			// An empty device id after parsing is taken as a failed parse and also reported as no
			// change.
			if(TextUtils.isEmpty(hostStatus.getDeviceID()) == true) {
				Log.e(TAG, "ST::isChangedHostStatus::HostStatus parse failed");
				return false;
			}

			//mcc
			savedMCC = hostStatus.getMCC();
			// Each null is turned into "" so the equals checks below cannot throw, and a null
			// value matches an empty one.
			if(savedMCC == null) savedMCC = "";

			//mnc
			savedMNC = hostStatus.getMNC();
			if(savedMNC == null) savedMNC = "";

			//phoneNumber
			savedPhoneNumber = null;
			savedFeatures = hostStatus.getDeviceFeature();
			if(savedFeatures != null) {
				savedPhoneNumber = savedFeatures.get("phonenumber");
			}
			if(savedPhoneNumber == null) savedPhoneNumber = "";

			//pref value
			savedGMVerPref = StatusUtils.getGMVerPref(mDeviceId);
			// The version pref is keyed by mDeviceId, so each device keeps its own last-seen
			// version.
			if(savedGMVerPref == null) savedGMVerPref = "";

			//here is our phone. current value
			currentMCC= StatusUtils.getMCC(HMApplication.getAppContext());
			if(currentMCC == null) currentMCC = "";

			//mnc
			currentMNC = StatusUtils.getMNC(HMApplication.getAppContext());
			if(currentMNC == null) currentMNC = "";

			//phone number
			currentPhoneNumber = StatusUtils.getPhoneNumber(HMApplication.getAppContext());
			if(currentPhoneNumber == null) currentPhoneNumber = "";

			//GM version
			curHMVer = CommonUtils.getHMVersion();
			if( curHMVer == null){
				curHMVer = "";
			}
			// Phone numbers appear in the log only in debuggable builds; otherwise they are
			// masked.
			if(CommonUtils.DEBUGGABLE()) {
				Log.d(TAG, "ST::isChangedHostStatus::savedMCC=["+savedMCC+"] currentMCC=["+currentMCC+"]"
						+ " savedMNC=["+savedMNC+"] currentMNC=["+currentMNC+"]"
						+ " savedPhoneNUmber=["+savedPhoneNumber+"] currentPhoneNumber=["+currentPhoneNumber+"]");
			} else {
				Log.d(TAG, "ST::isChangedHostStatus::savedMCC=["+savedMCC+"] currentMCC=["+currentMCC+"]"
						+ " savedMNC=["+savedMNC+"] currentMNC=["+currentMNC+"]"
						+ " savedPhoneNUmber=["+"_____"+"] currentPhoneNumber=["+"_____"+"]");
			}

			//here is the source of changing point
			if( savedGMVerPref.equals(curHMVer) == false ){
				Log.d(TAG, "ST::isChangedHostStatus::" + "GM Version is changed from" + " ["+ savedGMVerPref +"]"+ " to" + " ["+ curHMVer +"]");
				// A version change wins over the SIM check: the new version is stored and true is
				// returned even if the SIM is unchanged. Example: saved pref "" on first run,
				// current version "v2" gives true; the next call finds them equal and compares the
				// SIM values.
				StatusUtils.putGMVerPref(mDeviceId, curHMVer);
				return true;
			}
			else if( savedMCC.equals(currentMCC) && savedMNC.equals(currentMNC) && savedPhoneNumber.equals(currentPhoneNumber) ){
				// All three SIM values must match for no change; for example, saved MCC 450
				// against current MCC 310 gives true in the branch below.
				Log.d(TAG, "ST::isChangedHostStatus::nothing changed");
				return false;
			} else {
				//SIM info is changed
				Log.d(TAG, "ST::isChangedHostStatus::SIM info is changed");
				return true;
			}
		}
	}

	@Override
	public boolean refreshWearableDevices() {
		Log.i(TAG, "ST::refreshWearableDevices() mModelName="+getModelName()+" deviceID="+mDeviceId);

		//model name may not be loaded yet, fall back to the stored one
		if(getModelName().equalsIgnoreCase("") == true) {
			// Falls back to the model name stored under mDeviceId in the private
			// hmStatus_deviceType preferences.
			Log.d(TAG, "ST::refreshWearableDevices:: mModelName is not ready.");
			String modelName = "";
			Context context = HMApplication.getAppContext();
			if(context != null){
				SharedPreferences sharedPreferences=context.getSharedPreferences("hmStatus_deviceType", Context.MODE_PRIVATE);
				modelName=sharedPreferences.getString(mDeviceId, "");
			}
			else{
				Log.e(TAG, "ST::refreshWearableDevices:: HMApplication.getAppContext() is NULL");
			}
			if(modelName.equalsIgnoreCase("") ==  true) {
				// Still no model name, so the file cannot be located; the method returns before
				// the cache is cleared, and old entries stay.
				return false;
			} else {
				Log.d(TAG, "ST::refreshWearableDevices:: Getting ModelName from Pref");
				setModelName(modelName);
			}
		}

		// Cleared only after the model name is known, so a missing file below leaves the cache
		// empty.
		mWearableDeviceStatus.clear();

		// Full path is <files dir>/hmStatus/<model name>/WearableStatus.xml.
		String filePath = HMApplication.getAppContext().getFilesDir().getAbsolutePath()+File.separator+PREFIX_FOLDER+File.separator+mModelName;
		String fullFilePath = filePath+File.separator+"WearableStatus.xml";
		File file = new File(fullFilePath);
		if(file.exists() == true) {
			Log.d(TAG, "ST::refreshWearableDevices::WearableStatus.xml exists!!");
		} else {
			Log.e(TAG, "ST::refreshWearableDevices::WearableStatus.xml not exists!!");
			return false;
		}
		DeviceInfo wearableStatus = new DeviceInfo();
		// The parse result is not checked; whatever was filled in is calibrated and cached.
		StatusParser.ParseDeviceStatusFromXML(wearableStatus, fullFilePath);

		// calibrateWearableStatus changes the object it is given and returns that same object.
		wearableStatus=calibrateWearableStatus(wearableStatus);
		mWearableDeviceStatus.add(wearableStatus);


		return true;
	}

	@Override
	public synchronized DeviceInfo getWearableStatus() {
		String msg;
		// Refresh happens only when the cache is empty; if it fails, the list stays empty and the
		// method returns null.
		if(mWearableDeviceStatus.size() == 0) {
			refreshWearableDevices();
			msg = "ST::getWearableStatus:: tried to refresh status, current size = "+mWearableDeviceStatus.size();
			Log.d(TAG, msg);
		}
		// Loops over an array copy of the list, not the list itself.
		DeviceInfo[] deviceInfos = mWearableDeviceStatus.toArray(new DeviceInfo[mWearableDeviceStatus.size()]);
		for(DeviceInfo deviceItem: deviceInfos) {
			if(deviceItem != null) {
				String deviceId = null;
				if(deviceItem.getConnectivity() != null && deviceItem.getConnectivity().get("peerID") != null) {
					deviceId = deviceItem.getConnectivity().get("peerID");
				}
				String itemDeviceID = null;
				if(deviceItem != null) {
					itemDeviceID = deviceItem.getDeviceID();
				}
				// Matches on either the item's DeviceID or its peerID, and returns the first
				// match; items that do not match are logged and skipped.
				if(mDeviceId.equals(itemDeviceID) == true || mDeviceId.equals(deviceId) == true) {
					return deviceItem;
				}
				msg = "ST::getWearableStatus::deviceId no match. mDeviceId = "+mDeviceId+" / deviceItem.getDeviceID() = "+deviceItem.getDeviceID();
				Log.e(TAG, msg);
			}
		}
		return null;
	}

	@Override
	public boolean syncWearableStatus() {
		Log.i(TAG, "ST::syncWearableStatus()");
		return false;
	}

	private DeviceInfo calibrateWearableStatus(DeviceInfo deviceInfo) {
		String msg;
		Log.i(TAG, "ST::calibrateWearableStatus()");
		// The model number, when present, also becomes the device type.
		String modelNumber = deviceInfo.getModelNumber();
		if(modelNumber != null) {
			deviceInfo.setDeviceType(modelNumber);
		}

		//print out all the feature keys/values
		HashMap<String, String> wearableFeatureMap = deviceInfo.getDeviceFeature();
		// Builds one log line of all feature pairs; this has no effect on the data.
		if(wearableFeatureMap != null) {
			Iterator<Map.Entry<String, String>> it = wearableFeatureMap.entrySet().iterator();
			StringBuffer strBuf = new StringBuffer();
			while (it.hasNext()) {
				@SuppressWarnings("rawtypes")
				Map.Entry pairs = (Map.Entry) it.next();
				strBuf.append("["+(String)pairs.getKey()+"]=");
				strBuf.append((String)pairs.getValue()+" / ");
			}
			msg = "ST::calibrateWearableStatus::WearableDeviceFeature : "+strBuf.toString();
			Log.d(TAG, msg);
		} else {
			Log.d(TAG, "ST::calibrateWearableStatus::WearableDeviceFeature is null");
		}

		//check whether add default value if there is not such value
		String key = null;
		String defaultValue = null;
		// Adds a default only for keys that are absent, so parsed values win. For example, a file
		// without screen.width gets "320", while camera=true from the file stays true; if the
		// feature map is null, no defaults are added at all.
		for(Map.Entry<String, String> entry: mFeaturesDefaultValWearable.entrySet()) {
			key = null;
			defaultValue = null;
			if(entry != null) {
				key = entry.getKey();
				defaultValue = entry.getValue();
			}
			if(wearableFeatureMap != null) {
				if(wearableFeatureMap.containsKey(key) == false) {
					msg = "ST::calibrateWearableStatus:: key=["+key+"] does not exist. DefaultVal=["+defaultValue+"] added";
					Log.d(TAG, msg);
					deviceInfo.getDeviceFeature().put(key, defaultValue);
				}
			}
		}
		return deviceInfo;
	}

	@Override
	public void clear() {
		// Only the wearable cache is emptied, so the next getWearableStatus reads the file again.
		mWearableDeviceStatus.clear();
	}

	@Override
	public boolean hasWearableStatus() {
		// True only after a refresh added an entry and no clear has happened since.
		return (mWearableDeviceStatus.size() > 0);
	}

	@Override
	public HostDevice getHostDevice() {
		// Created lazily and shared with getHostStatus, so both use the same HostDevice.
		if (mHostDevice == null) {
			mHostDevice = new HostDevice(HMApplication.getAppContext(),mDeviceId);
		}
        return mHostDevice;
	}

	public String getModelName() {
		return mModelName;
	}

	@Override
	public void setModelName(String modelName) {
		// This value becomes the wearable folder name used by refreshWearableDevices.
		mModelName = modelName;
	}

	@Override
	public String getTimeStamp() {
		// Only set through setTimeStamp; it is null from construction until then.
		return mTimeStamp;
	}

	@Override
	public void setTimeStamp(String timeStamp) {
		mTimeStamp = timeStamp;
	}
}
