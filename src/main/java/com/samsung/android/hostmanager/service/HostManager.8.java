package com.samsung.android.hostmanager.service;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.aidl.WearableBatteryUsageInfo;
import com.samsung.android.hostmanager.aidl.WearableConnectInfo;
import com.samsung.android.hostmanager.aidl.WearableRamCleanedInfo;
import com.samsung.android.hostmanager.aidl.WearableRamUsageInfo;
import com.samsung.android.hostmanager.aidl.WearableSmartManagerInfo;
import com.samsung.android.hostmanager.aidl.WearableStatusInfo;
import com.samsung.android.hostmanager.connection.IWConnectionManager;
import com.samsung.android.hostmanager.connectionmanager.iface.ScmWearableDevice;
import com.samsung.android.hostmanager.exception.DeviceNotSupportedException;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.manager.IBackupRestoreManager;
import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.manager.IStatusManager;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;
import com.samsung.android.uhm.framework.appregistry.BaseContentProvider;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Service-side facade: requests go to connected wearables as JSON through JSONSender, and wearable
 * replies are forwarded to mIUHostManager. True from a request method means the message was handed
 * to JSONSender, not that a reply arrived.
 */
public class HostManager extends Service{

    private static final String TAG;
	private Context mContext;


	private HMSetupHandler mHMSetupHandler;

	private IWConnectionManager mWearableConnectionManager;


	private IUHostManager mIUHostManager ;

	/**
	 * Request the battery usage info from every connected Gear.
	 * Connection type 6 is BT, connection type 0 is SCS.
	 * @return boolean true or false
	 */
	public boolean getWearableBatteryUsageInfo(){
		// BT devices take precedence. The SCS list is used only when the BT list is null or empty,
		// so when both lists hold devices only the BT ones get the request. Both lists are always
		// fetched first.
		ArrayList connectionManagerDeviceListBT;
		connectionManagerDeviceListBT = mWearableConnectionManager.getConnectedDeviceList(6);
		ArrayList connectionManagerDeviceListSCS;
		connectionManagerDeviceListSCS = mWearableConnectionManager.getConnectedDeviceList(0);

		//BT
		if ((connectionManagerDeviceListBT != null) && (connectionManagerDeviceListBT.size()>0)) {
			int SIZE = connectionManagerDeviceListBT.size();
			for (int i=0; SIZE>i; i++) {
				Log.d(TAG, "getconnectedDeviceList()::connectionManagerDeviceListBT.get(i).getBTAddress() = "  + ((ScmWearableDevice) connectionManagerDeviceListBT.get(i)).getBTAddress());

				// The instance is fetched again for each device. If it turns null partway through,
				// the method returns false even though earlier devices in the list were already
				// sent the request.
				ICHostManager icHostManager = ICHostManager.getInstance();
				if(icHostManager != null) {
					JSONObject jsonObject = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_BATTERY_USAGE_REQ,
							((ScmWearableDevice) connectionManagerDeviceListBT.get(i)).getBTAddress());
					JSONSender.getInstance().sendNotSecureMessage(jsonObject.toString());
				} else {

					// This branch runs only when ICHostManager.getInstance() returns null. The log
					// text does not reflect that condition.
					Log.d(TAG, "SCS connected. Don't send getWearableBatteryUsageInfo to Gear.");
					return false;

				}
			}

		}
		else if ((connectionManagerDeviceListSCS != null) && (connectionManagerDeviceListSCS.size()>0)) {
			//SCS
			int SIZE = connectionManagerDeviceListSCS.size();
			for (int i=0; SIZE>i; i++) {
				Log.d(TAG, "getconnectedDeviceList()::connectionManagerDeviceListSCS.get(i).getBTAddress() = "  + ((ScmWearableDevice) connectionManagerDeviceListSCS.get(i)).getBTAddress());
				ICHostManager icHostManager = ICHostManager.getInstance();
				if(icHostManager != null) {
					JSONObject jsonObject = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_BATTERY_USAGE_REQ,
							((ScmWearableDevice) connectionManagerDeviceListSCS.get(i)).getBTAddress());
					JSONSender.getInstance().sendNotSecureMessage(jsonObject.toString());
				} else {

					Log.d(TAG, "SCS connected. Don't send getWearableBatteryUsageInfo to Gear.");
					return false;

				}
			}
		}
		else {
			// False when neither list has a device. Nothing is sent in that case.
			return false;
		}
		return true;
	}

	public void getSOSSolutionInstallstate(String btaddress, int version, int state) {
		mIUHostManager.getSOSSolutionInstallstate(btaddress, version, state);

	}


	/**
	 * Forwards directly, so mIUHostManager must be set before any wearable callback arrives.
	 */
	public void onWearableSmartManagerInfo(WearableSmartManagerInfo wear) {
		Log.d(TAG, "onWearableSmartManagerInfo");
		mIUHostManager.onWearableSmartManagerInfo(wear);
	}

	public void onWearableRamUsageInfo(WearableRamUsageInfo wear) {
		Log.d(TAG, "onWearableRamUsageInfo");
		mIUHostManager.onWearableRamUsageInfo(wear);
	}

	public void onWearableRamCleanedInfo(WearableRamCleanedInfo wear) {
		Log.d(TAG, "onWearableRamCleanedInfo");
		mIUHostManager.onWearableRamCleanedInfo(wear);
	}

	/**
	 * Request the smart manager info from the Gear with the given address.
	 * Connection type 2 is SCS.
	 * @param btaddress -BT address
	 * @return Request status
	 */
	public boolean getWearableSmartManagerInfo(String btaddress) {

		ICHostManager icHostManager = ICHostManager.getInstance();
		if(icHostManager != null){
			// The request is skipped only when the connected type is exactly 2. Any other value,
			// including one for an address the manager does not know, lets the message go out.
			if(icHostManager.getConnectedType(btaddress) != 2){
				JSONObject jsonObject = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_SMART_MANAGER_REQ,
						btaddress);
				JSONSender.getInstance().sendNotSecureMessage(jsonObject.toString());
			} else {
				Log.d(TAG, "SCS connected. Don't send getWearableRamUsageInfo to Gear.");
				return false;
			}
		} else {

			// Reached when ICHostManager has no instance. Nothing is sent and false is returned,
			// the same as for type 2.
			Log.d(TAG, "SCS connected. Don't send getWearableRamUsageInfo to Gear.");
			return false;

		}

		return true;
	}

	/**
	 * Request the smart manager info from every connected Gear.
	 * @return Request status
	 */
	public boolean getWearableSmartManagerInfo() {
		ArrayList connectionManagerDeviceListBT;
		connectionManagerDeviceListBT = mWearableConnectionManager.getConnectedDeviceList(6);
		ArrayList connectionManagerDeviceListSCS;
		connectionManagerDeviceListSCS = mWearableConnectionManager.getConnectedDeviceList(0);

		//BT
		if ((connectionManagerDeviceListBT != null) && (connectionManagerDeviceListBT.size()>0)) {
			int SIZE = connectionManagerDeviceListBT.size();
			for (int i=0; SIZE>i; i++) {
				Log.d(TAG, "getconnectedDeviceList()::connectionManagerDeviceListBT.get(i).getBTAddress() = "  + ((ScmWearableDevice) connectionManagerDeviceListBT.get(i)).getBTAddress());

				ICHostManager icHostManager = ICHostManager.getInstance();
				if(icHostManager != null) {
					JSONObject jsonObject = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_SMART_MANAGER_REQ,
							((ScmWearableDevice) connectionManagerDeviceListBT.get(i)).getBTAddress());
					JSONSender.getInstance().sendNotSecureMessage(jsonObject.toString());
				} else {

					Log.d(TAG, "SCS connected. Don't send getWearableSmartManagerInfo to Gear.");
					return false;

				}
			}

		}
		else if ((connectionManagerDeviceListSCS != null) && (connectionManagerDeviceListSCS.size()>0)) {
			//SCS
			int SIZE = connectionManagerDeviceListSCS.size();
			for (int i=0; SIZE>i; i++) {
				Log.d(TAG, "getconnectedDeviceList()::connectionManagerDeviceListSCS.get(i).getBTAddress() = "  + ((ScmWearableDevice) connectionManagerDeviceListSCS.get(i)).getBTAddress());
				ICHostManager icHostManager = ICHostManager.getInstance();
				if(icHostManager != null) {
					JSONObject jsonObject = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_SMART_MANAGER_REQ,
							((ScmWearableDevice) connectionManagerDeviceListSCS.get(i)).getBTAddress());
					JSONSender.getInstance().sendNotSecureMessage(jsonObject.toString());
				} else {

					Log.d(TAG, "SCS connected. Don't send getWearableSmartManagerInfo to Gear.");
					return false;

				}
			}
		}
		else {
			return false;
		}
		return true;
	}
	/**
	 * Request the Ram usage info from every connected Gear
	 * @return boolean true or false
	 */
	public boolean getWearableRamUsageInfo() {
		ArrayList connectionManagerDeviceListBT;
		connectionManagerDeviceListBT = mWearableConnectionManager.getConnectedDeviceList(6);
		ArrayList connectionManagerDeviceListSCS;
		connectionManagerDeviceListSCS = mWearableConnectionManager.getConnectedDeviceList(0);

		//BT
		if ((connectionManagerDeviceListBT != null) && (connectionManagerDeviceListBT.size()>0)) {
			int SIZE = connectionManagerDeviceListBT.size();
			for (int i=0; SIZE>i; i++) {
				Log.d(TAG, "getconnectedDeviceList()::connectionManagerDeviceListBT.get(i).getBTAddress() = "  + ((ScmWearableDevice) connectionManagerDeviceListBT.get(i)).getBTAddress());

				ICHostManager icHostManager = ICHostManager.getInstance();
				if(icHostManager != null) {
					JSONObject jsonObject = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_RAM_USAGE_REQ,
							((ScmWearableDevice) connectionManagerDeviceListBT.get(i)).getBTAddress());
					JSONSender.getInstance().sendNotSecureMessage(jsonObject.toString());
				} else {

					Log.d(TAG, "SCS connected. Don't send getWearableRamUsageInfo to Gear.");
					return false;

				}
			}

		}
		else if ((connectionManagerDeviceListSCS != null) && (connectionManagerDeviceListSCS.size()>0)) {
			//SCS
			int SIZE = connectionManagerDeviceListSCS.size();
			for (int i=0; SIZE>i; i++) {
				Log.d(TAG, "getconnectedDeviceList()::connectionManagerDeviceListSCS.get(i).getBTAddress() = "  + ((ScmWearableDevice) connectionManagerDeviceListSCS.get(i)).getBTAddress());
				ICHostManager icHostManager = ICHostManager.getInstance();
				if(icHostManager != null) {
					JSONObject jsonObject = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_RAM_USAGE_REQ,
							((ScmWearableDevice) connectionManagerDeviceListSCS.get(i)).getBTAddress());
					JSONSender.getInstance().sendNotSecureMessage(jsonObject.toString());
				} else {

					Log.d(TAG, "SCS connected. Don't send getWearableRamUsageInfo to Gear.");
					return false;

				}
			}
		}
		else {
			return false;
		}
		return true;
	}
	/**
	 * Request the Ram usage info from Gear
	 * @param btaddress -BT address
	 * @return boolean true or false
	 */
	public boolean getWearableRamUsageInfo(String btaddress) {

		ICHostManager icHostManager = ICHostManager.getInstance();
		if(icHostManager != null){
			if(icHostManager.getConnectedType(btaddress) != 2){
				JSONObject jsonObject = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_RAM_USAGE_REQ,
						btaddress);
				JSONSender.getInstance().sendNotSecureMessage(jsonObject.toString());
			} else {
				Log.d(TAG, "SCS connected. Don't send getWearableRamUsageInfo to Gear.");
				return false;
			}
		} else {

			Log.d(TAG, "SCS connected. Don't send getWearableRamUsageInfo to Gear.");
			return false;

		}

		return true;
	}

	/**
	 * send Gear BT Address and Ram usage Clean Now request
	 * @param btaddress - BT address
	 * @param packageN - package names
	 * @return boolean true or false
	 */
	public boolean sendWearableRamCleanNow(String btaddress, List<String> packageN) {

		ICHostManager icHostManager = ICHostManager.getInstance();
		if(icHostManager != null){
			if(icHostManager.getConnectedType(btaddress) != 2){
				// The package names travel as a JSON array in the message, in list order.
				JSONObject jsonObject = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_RAM_CAEAN_NOW_REQ,
						btaddress, new JSONArray(packageN));
				JSONSender.getInstance().sendNotSecureMessage(jsonObject.toString());
			} else {
				Log.d(TAG, "SCS connected. Don't send sendWearableStorageCleanNow to Gear.");
				return false;
			}
		} else {

			Log.d(TAG, "SCS connected. Don't send sendWearableStorageCleanNow to Gear.");
			return false;

		}

		return true;
	}

	/**
	 * send RAM usage Clean Now request with package names for all connected Gear
	 * @param packageN - package names
	 * @return boolean true or false
	 */

	public boolean sendWearableRamCleanNow(List<String>packageN) {
		ArrayList connectionManagerDeviceListBT;
		connectionManagerDeviceListBT = mWearableConnectionManager.getConnectedDeviceList(6);
		ArrayList connectionManagerDeviceListSCS;
		connectionManagerDeviceListSCS = mWearableConnectionManager.getConnectedDeviceList(0);

		//BT
		if ((connectionManagerDeviceListBT != null) && (connectionManagerDeviceListBT.size()>0)) {
			int SIZE = connectionManagerDeviceListBT.size();
			for (int i=0; SIZE>i; i++) {
				Log.d(TAG, "getconnectedDeviceList()::connectionManagerDeviceListBT.get(i).getBTAddress() = "  + ((ScmWearableDevice) connectionManagerDeviceListBT.get(i)).getBTAddress());

				ICHostManager icHostManager = ICHostManager.getInstance();
				if(icHostManager != null) {
					// Each device gets the same package list. The list is wrapped again for every
					// device.
					JSONObject jsonObject = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_RAM_CAEAN_NOW_REQ,
							((ScmWearableDevice) connectionManagerDeviceListBT.get(i)).getBTAddress(), new JSONArray(packageN));
					JSONSender.getInstance().sendNotSecureMessage(jsonObject.toString());
				} else {

					Log.d(TAG, "SCS connected. Don't send sendWearableStorageCleanNow to Gear.");
					return false;

				}
			}

		}
		else if ((connectionManagerDeviceListSCS != null) && (connectionManagerDeviceListSCS.size()>0)) {
			//SCS
			int SIZE = connectionManagerDeviceListSCS.size();
			for (int i=0; SIZE>i; i++) {
				Log.d(TAG, "getconnectedDeviceList()::connectionManagerDeviceListSCS.get(i).getBTAddress() = "  + ((ScmWearableDevice) connectionManagerDeviceListSCS.get(i)).getBTAddress());
				ICHostManager icHostManager = ICHostManager.getInstance();
				if(icHostManager != null) {
					JSONObject jsonObject = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_RAM_CAEAN_NOW_REQ,
							((ScmWearableDevice) connectionManagerDeviceListSCS.get(i)).getBTAddress(), packageN);
					JSONSender.getInstance().sendNotSecureMessage(jsonObject.toString());
				} else {

					Log.d(TAG, "SCS connected. Don't send sendWearableStorageCleanNow to Gear.");
					return false;

				}
			}
		}
		else {
			return false;
		}
		return true;
	}

	/**
	 * send Gear BT Address and Storage clean now request
	 * @param btaddress - BT address
	 * @return boolean true or false
	 */
	public boolean sendWearableStorageCleanNow(String btaddress) {

		ICHostManager icHostManager = ICHostManager.getInstance();
		if(icHostManager != null){
			if(icHostManager.getConnectedType(btaddress) != 2){
				JSONObject jsonObject = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_STORAGE_CAEAN_NOW_REQ,
						btaddress);
				JSONSender.getInstance().sendNotSecureMessage(jsonObject.toString());
			} else {
				Log.d(TAG, "SCS connected. Don't send sendWearableStorageCleanNow to Gear.");
				return false;
			}
		} else {

			Log.d(TAG, "SCS connected. Don't send sendWearableStorageCleanNow to Gear.");
			return false;

		}

		return true;
	}

	/**
	 * send Storage clean now request for all connected Gear
	 * @return boolean true or false
	 */

	public boolean sendWearableStorageCleanNow() {
		ArrayList connectionManagerDeviceListBT;
		connectionManagerDeviceListBT = mWearableConnectionManager.getConnectedDeviceList(6);
		ArrayList connectionManagerDeviceListSCS;
		connectionManagerDeviceListSCS = mWearableConnectionManager.getConnectedDeviceList(0);

		//BT
		if ((connectionManagerDeviceListBT != null) && (connectionManagerDeviceListBT.size()>0)) {
			int SIZE = connectionManagerDeviceListBT.size();
			for (int i=0; SIZE>i; i++) {
				Log.d(TAG, "getconnectedDeviceList()::connectionManagerDeviceListBT.get(i).getBTAddress() = "  + ((ScmWearableDevice) connectionManagerDeviceListBT.get(i)).getBTAddress());

				ICHostManager icHostManager = ICHostManager.getInstance();
				if(icHostManager != null) {
					JSONObject jsonObject = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_STORAGE_CAEAN_NOW_REQ,
							((ScmWearableDevice) connectionManagerDeviceListBT.get(i)).getBTAddress());
					JSONSender.getInstance().sendNotSecureMessage(jsonObject.toString());
				} else {

					Log.d(TAG, "SCS connected. Don't send sendWearableStorageCleanNow to Gear.");
					return false;

				}
			}

		}
		else if ((connectionManagerDeviceListSCS != null) && (connectionManagerDeviceListSCS.size()>0)) {
			//SCS
			int SIZE = connectionManagerDeviceListSCS.size();
			for (int i=0; SIZE>i; i++) {
				Log.d(TAG, "getconnectedDeviceList()::connectionManagerDeviceListSCS.get(i).getBTAddress() = "  + ((ScmWearableDevice) connectionManagerDeviceListSCS.get(i)).getBTAddress());
				ICHostManager icHostManager = ICHostManager.getInstance();
				if(icHostManager != null) {
					JSONObject jsonObject = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_STORAGE_CAEAN_NOW_REQ,
							((ScmWearableDevice) connectionManagerDeviceListSCS.get(i)).getBTAddress());
					JSONSender.getInstance().sendNotSecureMessage(jsonObject.toString());
				} else {
					Log.d(TAG, "SCS connected. Don't send sendWearableStorageCleanNow to Gear.");
					return false;

				}
			}
		}
		else {
			return false;
		}
		return true;
	}

	/**
	 * The app size is logged before forwarding, so a null argument throws here rather than in
	 * mIUHostManager.
	 */
	public void onWearableStatusInfo(WearableStatusInfo wearableStatusInfo){
		Log.d(TAG, "wearableStatusInfo.getAppSize()"+wearableStatusInfo.getAppSize());
		mIUHostManager.onWearableStatusInfo(wearableStatusInfo);
	}

	/**
	 * Delegate method for getWearableBatteryUsageInfo response
	 * @param wearableBatteryUsageInfo
	 */

	public void onWearableBatteryUsageInfo(WearableBatteryUsageInfo wearableBatteryUsageInfo) {
		Log.d(TAG, "onWearableBatteryUsageInfo");
		mIUHostManager.onWearableBatteryUsageInfo(wearableBatteryUsageInfo);

	}

	/**
	 * Returns null when the device is not supported (the exception is only printed) or when
	 * ManagerUtils returns null, so callers must null-check. A non-null manager always has
	 * mHMSetupHandler as its listener, so its results reach the setup handler.
	 */
	private IBackupRestoreManager getBnRManager(String btAddress) {
		IBackupRestoreManager backupRestoreManager = null;
		try {
			backupRestoreManager = ManagerUtils.getBackupRestoreManager(btAddress);
			if (backupRestoreManager != null) {
				backupRestoreManager.setListener(mHMSetupHandler);
			}
		}
		catch (DeviceNotSupportedException e) {
			e.printStackTrace();
		}

		return backupRestoreManager;
	}

	/**
	 * Same listener wiring as getBnRManager, without exception handling. Callers must still
	 * null-check the result.
	 */
	private IPackageManager getPackageManager(String btAddress) {
		IPackageManager packageManager = CommonUtils.getPackageManager(btAddress);
		if (packageManager != null) {
			packageManager.setListener(mHMSetupHandler);
		}
		return packageManager;
	}

	/**
	 * Uses mContext, which must be set before this is called.
	 */
	public List<WearableConnectInfo> getListOfRegisteredDevices() {
		Log.d(TAG, "getListOfRegisteredDevices:");
		return getListOfRegisteredDevices(mContext);
	}

	/**
	 * Builds one entry per row of the device content provider. A row is skipped when its status
	 * manager is unavailable or has no device info. Returns an empty list when the query yields
	 * null or no rows.
	 */
	private List<WearableConnectInfo> getListOfRegisteredDevices(Context context) {
		Log.d(TAG,"getListOfRegisteredDevices:");
		List<WearableConnectInfo> listOfDevice = new ArrayList<WearableConnectInfo>();

		Cursor deviceCursor = null;
		try {
			deviceCursor = context.getContentResolver().query(BaseContentProvider.DEVICE_CONTENT_URI, null, null, null, null);
			if (deviceCursor != null && deviceCursor.moveToFirst()) {
				do {
					// The "package_name" column is what is passed as the device type of
					// WearableConnectInfo.
					String deviceType = deviceCursor.getString(deviceCursor.getColumnIndex("package_name"));
					int connectwithHot = deviceCursor.getInt(deviceCursor.getColumnIndex("connected"));
					String bt_Id = deviceCursor.getString(deviceCursor.getColumnIndex("bt_id"));
					String deviceName = deviceCursor.getString(deviceCursor.getColumnIndex("device_name"));
					IStatusManager statusManager = null;
					try {
						statusManager = ManagerUtils.getStatusManager(bt_Id);
					} catch (DeviceNotSupportedException e){
						e.printStackTrace();
					}
					if(statusManager != null) {
						DeviceInfo deviceInfo = statusManager.getWearableStatus();
						if(deviceInfo != null ) {
							// The preference key is the status device type plus a fixed suffix,
							// e.g. type "watch" reads "watch_SupportWearableStatus". This type
							// comes from DeviceInfo, not from the row's "package_name".
							boolean isSupported = PrefUtils.getPreferenceBoolean(context, deviceInfo.getDeviceType()+"_SupportWearableStatus");
							listOfDevice.add(new WearableConnectInfo(deviceType, connectwithHot, bt_Id, deviceName, isSupported));
						}else {
							Log.e(TAG,"getListOfRegisteredDevices() deviceinfo is null");
						}

					}
				} while (deviceCursor.moveToNext());

			}

			if(deviceCursor != null) {
				deviceCursor.close();
			}
		} catch (IllegalArgumentException e){
			Log.e(TAG, "IllegalArgumentException while getListOfRegisteredDevices");
			e.printStackTrace();
		}
		Log.d(TAG,"DB::listOfDevice return "+listOfDevice.size());
		return listOfDevice;
	}

	/**
	 * Returns 1 clock, 2 wapp, 3 font, 4 tts, 5 ime, 0 if the package is not installed.
	 */
	public int getInstalledAppType(String type, String package_D){
		Log.d(TAG, "getInstalledAppType(" + type + ", " + package_D + ")");

		WearableDeviceFactory mDeviceFactory = WearableDeviceFactory.getInstance();
		String btAddress =
				mDeviceFactory.getConnectedDeviceIdByType("Gear");

		SharedPreferences clock_sp;
		SharedPreferences wapp_sp;
		SharedPreferences font_sp;
		SharedPreferences tts_sp;
		SharedPreferences ime_sp;

		// The model name is read with mContext, while the five files below come from this
		// service's own getSharedPreferences.
		String wname = PrefUtils.getPreferenceWithFilename(mContext, btAddress, "bnr_wearableinfoforsamsungapps", "MODELNAME");
		// File names are the model name plus a suffix, e.g. model "M" opens
		// "M_bnr_installed_clock_app".
		clock_sp = getSharedPreferences(wname + "_bnr_installed_clock_app", Context.MODE_PRIVATE);
		wapp_sp = getSharedPreferences(wname + "_bnr_installed_wapp_app", Context.MODE_PRIVATE);
		font_sp = getSharedPreferences(wname + "_bnr_installed_font_app", Context.MODE_PRIVATE);
		tts_sp = getSharedPreferences(wname + "_bnr_installed_tts_app", Context.MODE_PRIVATE);
		ime_sp = getSharedPreferences(wname + "_bnr_installed_ime_app", Context.MODE_PRIVATE);

		// "empty" is the sentinel for absent. A package whose stored value is literally "empty"
		// counts as not installed in that file.
		String get_C = clock_sp.getString(package_D, "empty");
		String get_W = wapp_sp.getString(package_D, "empty");
		String get_F = font_sp.getString(package_D, "empty");
		String get_T = tts_sp.getString(package_D, "empty");
		String get_I = ime_sp.getString(package_D, "empty");

		if (!get_C.equals("empty")) {
			return 1;
		} else if (!get_W.equals("empty")) {
			return 2;
		} else if (!get_F.equals("empty")) {
			return 3;
		} else if (!get_T.equals("empty")) {
			return 4;
		} else if (!get_I.equals("empty")) {
			return 5;
		} else {
			return 0;
		}
	}

}
