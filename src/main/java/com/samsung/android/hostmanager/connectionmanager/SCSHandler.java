/*
 * Drives the SCS transport of a wearable through SamAccessoryManager, tracking each device's SCS
 * state in mWearableState. initialize builds the accessory manager on a background thread and,
 * once it exists, replays connections that were parked earlier for lack of Wi-Fi or mobile data or
 * of a manager. Connect and disconnect requests check the device's states first, then set
 * CONNECTING or DISCONNECTING before calling the manager, and roll back to DISCONNECTED if that
 * call throws. While the manager is null, a connect parks the device and a delayed ScsInitTask
 * re-runs initialize on the CM main looper, at most twice. setAccount separately activates a
 * SamAccount built from its arguments.
 */
package com.samsung.android.hostmanager.connectionmanager;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;

import com.samsung.android.hostmanager.aidl.Constant;
import com.samsung.android.hostmanager.connectionmanager.Event.ServiceState;
import com.samsung.android.hostmanager.connectionmanager.Event.ServiceType;
import com.samsung.android.hostmanager.connectionmanager.helper.DeviceConverter;
import com.samsung.android.hostmanager.connectionmanager.iface.message.CMCommand;
import com.samsung.android.hostmanager.connectionmanager.iface.message.CMKey;
import com.samsung.android.hostmanager.connectionmanager.util.DLog;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.accessorymanager.SamAccessoryManager;
import com.samsung.android.sdk.accessorymanager.SamAccount;

import java.io.IOException;

public class SCSHandler extends ProfileHandler {
	private static String TAG = SCSHandler.class.getSimpleName();
	/**
	 * Compared with retryInitCount, which is incremented before each task is posted, so with a
	 * value of 2 at most two delayed ScsInitTask runs are ever queued.
	 */
	private final static int SCS_MAX_INIT_RETRY_COUNT = 2;
	private  SamAccessoryManager.AccessoryEventListener mEsapEventCallback = null;
	/**
	 * Volatile because it is written on the "THR:SCSHandler" thread and read by connect,
	 * disconnect and ScsInitTask on other threads; null means not yet created or creation failed.
	 */
	private volatile SamAccessoryManager mAccessoryManager = null;
	/**
	 * Bound to the CM main looper, so every ScsInitTask posted by retryGetDefaultInstance runs on
	 * that thread.
	 */
	private Handler mInitHandler = null;
	private int retryInitCount = 0;
	/**
	 * True while an initialize thread may be running; retryGetDefaultInstance reads it to avoid
	 * queueing a second init, relying on the running one to replay parked connections.
	 */
	private volatile boolean isdefaultInstanceProgress = false;

	public SCSHandler(ConnectionManager cm) {
		super(cm, ServiceType.SCS);
		mInitHandler = new Handler(ConnectionManager.getCMMainLooper());

	}

	@Override
	public void initialize() {
		DLog.d_service(TAG, "initialize");
		// Cleared before the thread starts, so any connect arriving meanwhile sees null and parks
		// its device instead of using an old manager.
		mAccessoryManager = null;
		// Set on the calling thread as well, so a retry check made before the new thread is
		// scheduled already sees an init in progress.
		isdefaultInstanceProgress = true;
		new Thread(new Runnable() {

			@Override
			public void run() {
				isdefaultInstanceProgress = true;
				DLog.v_service(TAG, "initialize as part of new thread - start");
				// Fetched on every init so the new manager reports accessory events to the current
				// event handler.
				mEsapEventCallback = getConnectionManager().getEventHandler().getAccessoryEventCallback();
                try {
                    mAccessoryManager = SamAccessoryManager.getInstance(getConnectionManager().getApplicationContext(), mEsapEventCallback);
                    // Reached only if getInstance returned without throwing, so parked connections
                    // are replayed only once a manager exists.
                    handlePendingSCSConnections();
                } catch (SsdkUnsupportedException e) {
                    DLog.w_service(TAG, "SsdkUnsupportedException: SamAccessoryManager.getDefaultInstance");
                    isdefaultInstanceProgress = false;
                    mAccessoryManager = null;
                } catch (Exception e) {
                    DLog.w_service(TAG, "Exception: SamAccessoryManager.getDefaultInstance");
                    isdefaultInstanceProgress = false;
                    mAccessoryManager = null;
                }
                // Cleared on both the success and the failure path, letting a later
                // retryGetDefaultInstance queue another attempt.
                isdefaultInstanceProgress = false;
				DLog.v_service(TAG, "initialize as part new of thread - End");
			}
		}, "THR:SCSHandler").start();

	}

	@Override
	public void terminate() {
		DLog.d_service(TAG, "terminate");
	}

	@Override
	public boolean onConnectRequested(BluetoothDevice remoteDevice, Bundle data) {
		// Without Wi-Fi or mobile data, the address is parked with type SCS so
		// handlePendingSCSConnections can reissue CMD_CONNECT later; nothing else changes.
		if (!getConnectionManager().isWifiOr3GConnected()) {
			DLog.d_service(TAG, "onConnectRequested:  isWifiOr3GConnected is false, Don't connect SCS, set SCS waiting Info ");
			getConnectionManager().getServiceController().setSCSWaitingConnectionInfo(remoteDevice.getAddress(),
					ServiceType.SCS.name());
			return false;
		}
		DLog.v_service(TAG, "onConnectRequested: isWifiOr3GConnected is true, continue SCS Connection");
		// The network is up, so any earlier parking for this device is dropped here even if a
		// later check refuses the connection.
		getConnectionManager().getServiceController().removeSCSWaitingConnectionInfo(remoteDevice.getAddress());
		if(!mWearableState.isScsPreference(remoteDevice.getAddress()))
		{
			DLog.d_service(TAG, "SCS preference is false. Dont Connect SCS for device  "+remoteDevice.getAddress() );
			return false;
		}
		// SCS is available only when SPP & HFP disconnected.
		boolean sppIsDisconnected = mWearableState.isDisconnected(remoteDevice, ServiceType.SPP);
		boolean hfpIsDisconnected = mWearableState.isDisconnected(remoteDevice, ServiceType.HFP);

		// Example: SPP DISCONNECTED but HFP CONNECTED gives false with no state change; both
		// DISCONNECTED goes on to connect.
		if (sppIsDisconnected && hfpIsDisconnected)
		{
			DLog.d_service(TAG,"Connecting SCS as SPP & HFP are in disconnected state"); 
			return connect(remoteDevice, data);
		}
		else
		{
			DLog.d_service(TAG,"Ignored Connecting SCS as SPP & HFP not in disconnected state"); 
			return false;
		}

	}

	@Override
	public boolean onCancelRequested(BluetoothDevice remoteDevice, Bundle data) {
		DLog.v_service(TAG, "onCancelRequested");
		return disconnect(remoteDevice, data);
	}

	@Override
	public boolean onDisconnectRequested(BluetoothDevice remoteDevice, Bundle data) {
		DLog.v_service(TAG, "onDisconnectRequested");
		return disconnect(remoteDevice, data);
	}

	@Override
	public boolean onConnectionEventReceived(BluetoothDevice device, Bundle data) {
		// Returns true only when SCS has settled (CONNECTED or DISCONNECTED) and the connection
		// controller reports recovery for this address; it then sends CMD_RECONNECT with step
		// "INIT_RECOVERY_RETRY_CNT_SCS" for the device.
		DLog.d_service(TAG, "onConnectionEventReceived");

		if (device == null) {
			DLog.w_service(TAG, "device is null!!");
			return false;
		}
		ServiceState state = mWearableState.getServiceState(device, ServiceType.SCS);
		if ((state == ServiceState.CONNECTED || state == ServiceState.DISCONNECTED)
				&& getConnectionManager().getConnectionController().isScsRetryRecoveried(device.getAddress())) {
			int count = 0;
			Bundle bundle = new Bundle();
			bundle.putParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE, DeviceConverter.convertToItemBundle(device));
			bundle.putString(CMKey.RECONNECTION_STRING_STEP, "INIT_RECOVERY_RETRY_CNT_SCS");
			getConnectionManager().requestCommand(CMCommand.CMD_RECONNECT, bundle);
			DLog.d_service(TAG, "onConnectionEventReceived: Retry count is initialized to " + count);
			return true;
		}
		return false;
	}


	/**
	 * Returns true only when the manager's connect call returned without throwing, leaving the
	 * state at CONNECTING; every refusal returns false.
	 */
	private boolean connect(BluetoothDevice device, Bundle data) {
		if (device == null) {
			DLog.w_service(TAG, "Device is null");
			return false;
		}
		
		String serverAddress = device.getAddress();

		if (serverAddress == null) {
			DLog.w_service(TAG, "Device address is null");
			return false;
		}
		DLog.d_service(TAG, "SCS connect("+device.getAddress()+")");

		// Only a CONNECTED state is refused here; a device already in CONNECTING goes on to a
		// second connect call.
		if (mWearableState.isConnected(device, ServiceType.SCS)) {
			DLog.d_service(TAG, "Already Connected!!");
			return false;
		}
		// No manager yet: the device is parked so a later successful initialize replays it through
		// handlePendingSCSConnections, and a delayed re-init is requested.
		if(mAccessoryManager == null)
		{
			DLog.d_service(TAG, "mAccessoryManager is null, handle it before request SCS");
			getConnectionManager().getServiceController().setSCSWaitingConnectionInfo(device.getAddress(),
					ServiceType.SCS.name());
			retryGetDefaultInstance();
			return false;
		}
		// Changing connection state CONNECTING
		mWearableState.setConnectedState(device, ServiceType.SCS, ServiceState.CONNECTING);
		DLog.v_service(TAG, "SCS Connection state changed to CONNECTING");
		try {
			getConnectionManager().getConnectionController().showToast("SCS Connection Requested(CM)");
			DLog.k_service(TAG, "[SAP] SamAccessoryManager.connect(SCS) : " + serverAddress);
			mAccessoryManager.connect(serverAddress, Constant.TRANSPORT_SCS);

		} catch (Exception e) {
			DLog.k_service(TAG, "[SAP] SamAccessoryManager.connect(SCS) exception");
			DLog.w_service(TAG, e.toString());
			mWearableState.setConnectedState(device, ServiceType.SCS, ServiceState.DISCONNECTED);
			return false;
		}
		return true;
	}

	private void retryGetDefaultInstance() {
		// Example: first null-manager request moves the count 0 to 1 and posts a task for 2000 ms
		// later, the second moves it to 2, the third only logs; while an init is in progress
		// nothing is posted and the count stays.
		if (retryInitCount >= SCS_MAX_INIT_RETRY_COUNT) {
			DLog.d_service(TAG, "retryGetDefaultInstance , already max retry happened");
			return;
		}
		if (isdefaultInstanceProgress == false) {
			retryInitCount++;
			DLog.d_service(TAG, "initialize once again for getDefaultInstance after 2 sec as mAccessoryManager is null");
			ScsInitTask scsInittask = new ScsInitTask();
			mInitHandler.postDelayed(scsInittask, 2000);
		} else {
			DLog.d_service(TAG, "getDefaultInstance is in progress, connect SCS after success");
		}
	}
	/** 
	 * handle pending SCS Connections due to 3G/WiFi connecting failed 
	*/
	private void handlePendingSCSConnections() {

		DLog.v_service(TAG, "handlePendingSCSConnections entry");
		// Called from the init thread right after the manager is created; with no network it
		// returns and every parked entry stays for a later run.
		if (getConnectionManager().isWifiOr3GConnected() == false) {
			DLog.d_service(TAG, "handlePendingSCSConnections : isWifi3GEnabled false");
			return;
		}
		
		// Only devices in the requested list are checked, so a parked address missing from that
		// list is left in the waiting info.
		for (String address : mWearableState.getRequestedDeviceList()) {
			if (getConnectionManager().getServiceController().getSCSWaitingConnectionInfo().containsKey(address)) {
				DLog.d_service(TAG, "SCS connection is waiting for device address " + address);
				BluetoothDevice deviceinfo = DeviceConverter.getBluetoothDevice(address);
				// The entry is removed before CMD_CONNECT is requested, so the command goes
				// through onConnectRequested again and may park the device anew if the network
				// drops.
				getConnectionManager().getServiceController().removeSCSWaitingConnectionInfo(address);
				Bundle prepareBundle = new Bundle();
				prepareBundle.putParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE,
						DeviceConverter.convertToItemBundle(deviceinfo));
				prepareBundle.putString(CMKey.BUNDLE_CMKEY_STRING_SERVICETYPE, ServiceType.SCS.name());
				DLog.v_service(TAG, "connection with SCS");
				getConnectionManager().requestCommand(CMCommand.CMD_CONNECT, prepareBundle);
			} else {
				DLog.d_service(TAG, "SCS connection is not waiting for device address " + address);
			}

		}

	}

	/**
	 * Returns true only when the manager's disconnect call returned without throwing, leaving the
	 * state at DISCONNECTING.
	 */
	private boolean disconnect(BluetoothDevice remoteDevice, Bundle data) {

		if (remoteDevice == null) {
			DLog.w_service(TAG, "Device is null");
			return false;
		}
		
		String serverAddress = remoteDevice.getAddress();

		if (serverAddress == null) {
			DLog.w_service(TAG, "Device address is null");
			return false;
		}
		// Drops any parked SCS connect for this device so it is not replayed after a disconnect
		// was asked for.
		getConnectionManager().getServiceController().removeSCSWaitingConnectionInfo(remoteDevice.getAddress());

		DLog.v_service(TAG, "SCS disconnect(" + serverAddress + ")");
		
		// A disconnect already under way is not repeated; returns false.
		if (mWearableState.getServiceState(remoteDevice, ServiceType.SCS).equals(ServiceState.DISCONNECTING)) {
			DLog.d_service(TAG, "Already Disconnecting !. ignore request");
			return false;
		}
		if (mWearableState.isDisconnected(remoteDevice, ServiceType.SCS)) {
			DLog.d_service(TAG, "Already Disconnected!!");
			// Enable SPP & HFP profile.
			if(getConnectionManager().getConnectionController().isRemoteflagEnable(remoteDevice))
			{
				// When SCS is already down and the remote flag is set, the flag is cleared and one
				// CMD_CONNECT for ServiceType.ALL brings SPP and HFP back; false is returned
				// either way.
				getConnectionManager().getConnectionController().setRemoteflag(remoteDevice, false);
				Bundle connectBundle = new Bundle();
				connectBundle.putParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE,
						DeviceConverter.convertToItemBundle(remoteDevice));
				connectBundle.putString(CMKey.BUNDLE_CMKEY_STRING_SERVICETYPE, ServiceType.ALL.name());
				DLog.d_service(TAG, "establish connection with BT Profile(SPP & HFP) after SCS disconnected");
				getConnectionManager().requestCommand(CMCommand.CMD_CONNECT, connectBundle);
			}
			return false;
		}

		// Unlike connect, nothing is parked here, so this disconnect is not replayed once the
		// manager exists.
		if(mAccessoryManager == null)
		{
			DLog.d_service(TAG, "mAccessoryManager is null, handle it before request SCS");
			retryGetDefaultInstance();
			return false;
		}
		// Changing connection state To DisConnecting
		mWearableState.setConnectedState(remoteDevice, ServiceType.SCS, ServiceState.DISCONNECTING);
		DLog.v_service(TAG, "SCS Connection state changed to DISCONNECTING");
		
		try {

			getConnectionManager().getConnectionController().showToast("SCS Disconnection Requested(CM)");
			mAccessoryManager.disconnect(serverAddress, Constant.TRANSPORT_SCS);
			DLog.k_service(TAG, "[SAP] SamAccessoryManager.disconnect(SCS) : " + serverAddress);

		} catch (Exception e) {
			DLog.w_service(TAG, "[SAP] SamAccessoryManager.disconnect(SCS) exception");
			DLog.w_service(TAG, e.toString());
			mWearableState.setConnectedState(remoteDevice, ServiceType.SCS, ServiceState.DISCONNECTED);
			return false;
		}
		return true;
	}
	
	/**
	 * Builds a SamAccount from all arguments and returns what activate returns; if activate throws
	 * IOException the preset rc is returned, and other exceptions reach the caller.
	 */
	public int setAccount(String hubAppId, String checksum, String token
                       , String hubId, String preAuthorizedKey, String samsungAccessToken, String accountServerUrl, 
                       boolean isOnDemandConn, int validity,int color, String deviceNickName) {
          SamAccount deviceinfo;
          deviceinfo = new SamAccount(hubAppId, checksum, token, hubId, preAuthorizedKey, 
                  samsungAccessToken, accountServerUrl, isOnDemandConn, validity, color, deviceNickName);
          // Returned unchanged when activate throws IOException.
          int rc = -1342177277; 

          try
          {
              DLog.k_service( TAG,"[SAP] setAccount called : " + hubAppId + 
                      ", " + checksum + 
                      ", " + hubId + 
                      ", " + accountServerUrl + 
                      ", " + isOnDemandConn + 
                      ", " + validity + 
                      ", " + color + 
                      ", " + deviceNickName );
                  rc = deviceinfo.activate(); 
                  DLog.k_service( TAG,"setAccount result : "+rc);
          }
          catch (IOException e) {
                  DLog.w_service( TAG,"IOException : "+e);
          }
          return rc;
        }

	/**
	 * Runnable to initialize SCS Manager
	 */
	class ScsInitTask implements Runnable {
		public ScsInitTask() {

		}

		@Override
		public void run() {
			// Runs on the CM main looper 2000 ms after being posted; if a manager appeared in the
			// meantime it does nothing, otherwise it starts a fresh initialize thread.
			DLog.v_service(TAG, "ScsInitTask start initialize task");
			if (mAccessoryManager == null) {
				SCSHandler.this.initialize();
			} 
			else {
				DLog.d_service(TAG, " ScsInitTask : mAccessoryManager is not null, ignore ");
			}
		}
	}
}
