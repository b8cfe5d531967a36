/*
 * Reacts to Bluetooth bond, link, adapter and network events for wearable devices, and runs the
 * pairing, auto-connect, reconnect and adapter-shutdown commands that the connection manager
 * routes here. Events enter through onReceivedEvent, which publishes them to subscribers and then
 * dispatches them to a handler for each event kind. Commands enter as CVMessage objects that
 * ConnectionControlWorker handles on the manager's executor. Both paths mostly act by building a
 * fresh Bundle (the device item bundle plus a step or service-type string) and sending it back to
 * the connection manager as a new command, so much of the work loops back through the worker
 * later. Per-device state lives in mWearableState and in the AutoConnectSet stored for each
 * address, and several Handlers delay work by 500 or 1000 ms.
 */
package com.samsung.android.hostmanager.connectionmanager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.samsung.android.app.watchmanager.plugin.libfactory.bluetooth.BluetoothAdapterFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.bluetooth.BluetoothDeviceFactory;
import com.samsung.android.hostmanager.connectionmanager.helper.DeviceConverter;
import com.samsung.android.hostmanager.connectionmanager.iface.CVMessage;
import com.samsung.android.hostmanager.connectionmanager.iface.message.CMCommand;
import com.samsung.android.hostmanager.connectionmanager.iface.message.CMKey;
import com.samsung.android.hostmanager.connectionmanager.recovery.AutoConnectSet;
import com.samsung.android.hostmanager.connectionmanager.recovery.PrevAutoConnectHandler;
import com.samsung.android.hostmanager.connectionmanager.recovery.ReConnectHandler;
import com.samsung.android.hostmanager.connectionmanager.recovery.RecoveryHandler;
import com.samsung.android.hostmanager.connectionmanager.recovery.SCSLEAutoConnectHandler;
import com.samsung.android.hostmanager.connectionmanager.recovery.StandardAutoConnectHandler;
import com.samsung.android.hostmanager.connectionmanager.util.BluetoothUtil;
import com.samsung.android.hostmanager.connectionmanager.util.DLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * The constructor registers this controller with the event handler under CMKey.CONNECTION, which
 * is how events reach onReceivedEvent; createWorker supplies the worker that runs commands.
 */
public class ConnectionController extends ControlMessageHandler implements ControlCallback {

	/**
	 * removeAutoConnecter passes these two values to mWearableState as the scan interval and scan
	 * window whenever a device's auto-connect set is torn down.
	 */
	private static final int DEFAULT_LE_SCAN_INTERVAL = 65535;
	private static final int DEFAULT_LE_SCAN_WINDOW = 65535;

	private static String TAG = ConnectionController.class.getSimpleName();

	private EventHandler mEventHandler = null;

	/**
	 * Set true when the adapter reports STATE_OFF and set false again at STATE_ON, so between
	 * those two states isSetRecoveryFlag returns true.
	 */
	private boolean RecoveryFlag = false;
	/**
	 * btShutdown sets this before shutting the adapter down. The runnable posted after STATE_OFF
	 * then re-enables the adapter instead of requesting auto-connection, and btEnable clears it.
	 */
	private boolean mBtShutDownFlag = false;
	/**
	 * The shared ReConnectHandler instance. It receives CMD_RECONNECT bundles and answers the SPP
	 * and SCS retry-recovered queries.
	 */
	private RecoveryHandler mRecoveryHandler = null;

	private ConnectionManager mConntionManager = null;

	/**
	 * restartAutoConnection posts this runner with a 1000 ms delay. stopAutoConnection and
	 * cancelAutoConnectionRunner remove it while it is still pending.
	 */
	Runnable mAutoConnectionRunner = new Runnable() {
		@Override
		public void run() {
			postedAutoConnection();
		}
	};

	/**
	 * Built with the no-argument constructor, so it posts to the looper of the thread that
	 * constructs this controller, not to the connection manager's main looper.
	 */
	private Handler mAutoConnectionHandler = new Handler();
	/**
	 * Link-type value from an ACL disconnect intent for which handleEventLinkStateChanged posts no
	 * DISCONNECTED notification.
	 */
	protected static final int LE_LINK_TYPE = 2;

	private boolean mIsPrevBleACServiceAvailable = false;

	/**
	 * Runs ConnectionRequestTask instances on the connection manager's main looper.
	 */
	private Handler mConnectionRequestHandler = null;

	/**
	 * Posts the ServiceController.NotifyEvent tasks that report DISCONNECTED states after adapter
	 * and link events.
	 */
	private Handler mDelayedNotifyHandler = null;
	private Handler mShutdownHandler = null;
	/**
	 * Holds one reusable task per device address. requestWaitingConnectionTask creates the task on
	 * first use and afterwards only replaces its bundle.
	 */
	private HashMap<String, ConnectionRequestTask> mConnectionRequestTaskMap = null;

	/**
	 * Entries are set to false rather than removed, so a missing entry and a false entry both read
	 * as not force-pairing.
	 */
	private HashMap<String /* Device address */, Boolean /* Is Force paring */> mForcePairingFlagMap = new HashMap<String, Boolean>();

	private boolean mIsDebugMode = false;

	/**
	 * Set when CMD_PAIRING is issued for an address, so the next BONDED transition for that
	 * address schedules the waiting connection. The flag is cleared after that request.
	 */
	private HashMap<String /* device address */, Boolean /* createBond flag */> mCreateBondFlag = new HashMap();

	/**
	 * Only EVENT_ERROR is handled, and only by logging the error code from the bundle. Every other
	 * event type falls through without effect.
	 */
	private DataExchangeController.IDataExchangeEventListener mDataExchangeEventListener = new DataExchangeController.IDataExchangeEventListener() {

		@Override
		public void onEvent(int event, Bundle bundle) {
			DLog.d_service(TAG, "ConnectionController, onEvent() eventType: " + event);

			switch (event) {
			case DataExchangeController.EVENT_ERROR:
				int errorCode = bundle.getInt(CMKey.BUNDLE_CMKEY_INT_ERRORCODE);
				DLog.w_service(TAG, "onEvent(), errorCode = " + errorCode);
				break;
			}

		}
	};

	/**
	 * Fetches the event handler before registering with it, and takes the shared ReConnectHandler.
	 * It then builds three handlers on the connection manager's main looper and the task map, and
	 * subscribes to data-exchange events through initialize as the last step.
	 */
	public ConnectionController(ConnectionManager conMgr) {
		super(conMgr);

		mConntionManager = conMgr;
		mEventHandler = getConnectionManager().getEventHandler();
		mEventHandler.registerCallback(this, CMKey.CONNECTION);

		mRecoveryHandler = ReConnectHandler.getInstance(mConntionManager);
		mConnectionRequestHandler = new Handler(ConnectionManager
				.getCMMainLooper());
		mShutdownHandler = new Handler(ConnectionManager.getCMMainLooper());

		mConnectionRequestTaskMap = new HashMap<String, ConnectionRequestTask>();
		mDelayedNotifyHandler = new Handler(ConnectionManager
				.getCMMainLooper());

		initialize();
	}

	private void initialize() {
		getConnectionManager().getDataExchangeController().addEventListener(
				mDataExchangeEventListener);
	}

	public boolean isRunningBleAutoConnectService() {
		return mIsPrevBleACServiceAvailable;
	}

	@Override
	protected Worker createWorker() {
		return new ConnectionControlWorker();
	}

	// Create Bond Flag
	private void setCreateBondFlag(String address) {
		// A null address is ignored. The map is recreated lazily if null, the same way in the
		// unset and query methods.
		if (address == null) {
			return;
		}
		if (mCreateBondFlag == null) {
			mCreateBondFlag = new HashMap();
		}
		DLog.d_service(TAG, "set Create Bond Flag");
		mCreateBondFlag.put(address, true);
	}

	/**
	 * Stores false instead of removing the entry, which isCreateBondFlag treats the same as an
	 * address never flagged.
	 */
	private void unsetCreateBondFlag(String address) {
		if (address == null) {
			return;
		}
		if (mCreateBondFlag == null) {
			mCreateBondFlag = new HashMap();
		}
		DLog.d_service(TAG, "unset Create Bond Flag");
		mCreateBondFlag.put(address, false);
	}

	/**
	 * Returns false for a null address or an address with no entry, and otherwise the stored
	 * value.
	 */
	private boolean isCreateBondFlag(String address) {
		if (address == null) {
			return false;
		}
		if (mCreateBondFlag == null) {
			mCreateBondFlag = new HashMap();
		}
		Boolean flag = mCreateBondFlag.get(address);
		if (flag == null) {
			DLog.w_service(TAG, "CreateBond flag: false(null)");
			return false;
		} else {
			DLog.d_service(TAG, "CreateBond flag: " + flag.toString());
			return flag.booleanValue();
		}
	}

	/**
	 * Starts feature exchange
	 *
	 */
	private void doFeatureExchange(String address) {
		getConnectionManager().getDataExchangeController()
				.doFeatureExchange(address);
	}

	private void doFindPeer(String address) {
		getConnectionManager().getDataExchangeController().doFindPeer(address);
	}

	/**
	 * Returns true only when createBond reports that bonding was started. A null device, or any
	 * thrown exception, gives false, and the exception message is logged.
	 */
	private boolean createBond(BluetoothDevice device) {
		try {
			DLog.d_service(TAG, "Create Bond...");

			if (device == null) {
				DLog.w_service(TAG, "device is null!!");
				return false;
			}

			Boolean returnCode = device.createBond();

			if (returnCode == null) {
				DLog.w_service(TAG, "createBond() returns null!!");
				return false;
			} else {
				DLog.d_service(TAG, "createBond success");
				return returnCode.booleanValue();
			}
		} catch (Exception e) {
			DLog.w_service(TAG, e.getMessage());
			return false;
		}
	}

	/**
	 * Removes the bond through BluetoothDeviceFactory rather than on the device itself. A null
	 * result or any exception is reported as false.
	 */
	private boolean removeBond(BluetoothDevice device) {
		try {
			DLog.d_service(TAG, "Remove Bond...");

			Boolean returnCode = BluetoothDeviceFactory.get().removeBond(
					device);

			if (returnCode == null) {
				DLog.w_service(TAG, "removeBond() returns null!!");
				return false;
			} else {
				DLog.d_service(TAG, "removeBond success");
				return returnCode.booleanValue();
			}
		} catch (Exception e) {
			DLog.w_service(TAG, e.getMessage());
			return false;
		}
	}

	/**
	 * Hands the raw event id and bundle unchanged to the connection manager's subscribers.
	 */
	private void notify2Subscriber(int eventID, Bundle profileData) {
		getConnectionManager().publishEvent(eventID, profileData);
	}

	/**
	 * Schedules ServiceController.requestWaitingConnection for the bundle's device 500 ms from
	 * now, and ignores devices not in the requested list. The address's pending task is removed
	 * and reposted with the new bundle, so calls close together collapse into one request with the
	 * latest bundle. For example, calls at 0 ms and 300 ms give a single run at 800 ms.
	 */
	private void requestWaitingConnectionTask(Bundle profileBundle) {
		DLog.d_service(TAG, "requestWaitingConnectionTask()");
		BluetoothDevice bDevice = DeviceConverter.convertToBluetoothDevice(
				profileBundle.<Bundle> getParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE));
		if (bDevice == null) {
			DLog.w_service(TAG, "wDevice is null");
			return;
		}
		if (!mWearableState.isRequestedDeviceList(bDevice.getAddress())) {
			DLog.w_service(TAG, "No requested device by HM");
			return;
		}
		ConnectionRequestTask waitingTask;
		if (mConnectionRequestTaskMap.get(bDevice.getAddress()) == null) {
			ConnectionRequestTask task = new ConnectionRequestTask();
			task.setBundle(profileBundle);
			mConnectionRequestTaskMap.put(bDevice.getAddress(), task);
		}
		waitingTask = mConnectionRequestTaskMap.get(bDevice.getAddress());
		// Cancels any earlier posting of the same task, so that only the newest bundle is
		// delivered.
		mConnectionRequestHandler.removeCallbacks(waitingTask);
		waitingTask.setBundle(profileBundle);
		mConnectionRequestHandler.postDelayed(waitingTask, 500);
	}

	/**
	 * Kept per address so that removeCallbacks can find the earlier posting. Its bundle is
	 * replaced each time it is rescheduled.
	 */
	class ConnectionRequestTask implements Runnable {

		private Bundle bundle;

		public void setBundle(Bundle bundle) {
			this.bundle = bundle;
		}

		@Override
		public void run() {
			getConnectionManager().getServiceController()
					.requestWaitingConnection(bundle);
		}
	}

	/**
	 * Treats CONNECTED, CONNECTING and LOGGED_OUT as an active SCS service. Callers cancel such a
	 * service, or skip starting a new connection. Any other state gives false.
	 */
	private boolean isEnableSCSServiceState(BluetoothDevice device) {
		Event.ServiceState sppState = mWearableState.getServiceState(
				device, Event.ServiceType.SCS
				);
		DLog.d_service(TAG, "SCS Service State is " + sppState);
		return sppState.equals(Event.ServiceState.CONNECTED)
				|| sppState.equals(Event.ServiceState.CONNECTING)
				|| sppState.equals(Event.ServiceState.LOGGED_OUT);
	}

	/**
	 * Handles a move to BONDED. When the previous state was BONDING, an active SCS session is
	 * cancelled with CMD_CANCEL. The device is then recorded as adapter-bonded, unbonded devices
	 * are pruned from the used set, and the HFP and SPP handlers recompute their state. If
	 * CMD_PAIRING started this bond, the waiting connection is scheduled and the flag is cleared.
	 */
	private void handleBondState(Bundle profileData, Intent intent, Bundle addrBundle, BluetoothDevice device) {
		DLog.d_service(TAG, "handleBondState - BOND_STATE");
		if (device == null) {
			DLog.w_service(TAG, "disconnect SCS device is null");
			return;
		}
		// previous bond state was BOND_BONDING
		if (intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, Integer.MIN_VALUE) == BluetoothDevice.BOND_BONDING) {
			Bundle profileBundle = DeviceConverter.convertToItemBundle(device);
			DLog.v_service(TAG, "disconnection with SCS by BT bonded");
			if (isEnableSCSServiceState(device)) {
				DLog.d_service(TAG, "SCS connection state is Connected/Connecting. cancel it");
				requestCommandWithBundleAndString(CMCommand.CMD_CANCEL, profileBundle,
						CMKey.BUNDLE_CMKEY_STRING_SERVICETYPE, Event.ServiceType.SCS.name());
			} else {
				DLog.d_service(TAG, "SCS connection state is not Connected/Connecting. ignore it");
			}
		}
		mWearableState.addAdapterBondedDevice(device.getAddress());
		mWearableState.removeUnbondedDeviceFromUsedDeviceSet();
		DLog.v_service(TAG, "setServiceDiscovery after BONDING");
		DLog.d_service(TAG, "intent action: " + intent.getAction());
		updateReversedState(device);
		// Only CMD_PAIRING sets this flag, so bonds made any other way do not schedule the waiting
		// connection.
		if (isCreateBondFlag(device.getAddress())) {
			DLog.d_service(TAG, "Request Connection after Bonding");
			requestWaitingConnectionTask(profileData);
			unsetCreateBondFlag(device.getAddress());
		}
	}

	/**
	 * Handles a move to NONE. Auto-connection for the device is stopped, an active SCS session is
	 * cancelled, and the address leaves the adapter-bonded and last-connected lists. With the
	 * force-pairing flag set, the waiting connection is rescheduled and the flag is cleared.
	 * Otherwise the waiting connection info for the address is discarded.
	 */
	private void handleBondNoneState(Bundle profileData, Intent intent, Bundle addrBundle, BluetoothDevice device) {
		DLog.d_service(TAG, "handleBondNoneState - BOND_NONE_STATE");
		if (device == null) {
			DLog.w_service(TAG, "device is null, return");
			return;
		}
		DLog.d_service(TAG, "Remove Auto Connection List for Unpaired");
		// Uses the single-argument form, so the connector is also asked to drop its delayed
		// message.
		stopAutoConnection(device);
		if (device != null) {
			// previous bond state was BOND_BONDING
			if (intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_NONE) == BluetoothDevice.BOND_BONDING) {
				// A missing previous-state extra defaults to BOND_NONE here, so only a real
				// BONDING to NONE move marks the service controller to respond to the host
				// manager.
				DLog.d_service(TAG, "prev status : BOND_BONDING. need to send disconnect all");
				getConnectionManager().getServiceController().setNeedResponse2HM(device.getAddress(), true);
			}
			if (isEnableSCSServiceState(device)) {
				Bundle profileBundle = DeviceConverter.convertToItemBundle(device);
				DLog.v_service(TAG, "disconnection with SCS by BT unbonded");
				DLog.d_service(TAG, "SCS connection state is Connected/Connecting. cancel it");
				requestCommandWithBundleAndString(CMCommand.CMD_CANCEL, profileBundle,
						CMKey.BUNDLE_CMKEY_STRING_SERVICETYPE, Event.ServiceType.SCS.name());
			} else {
				DLog.d_service(TAG, "SCS connection state is not Connected/Connecting. ignore it");
			}
			mWearableState.removeAdapterBondedDevice(device.getAddress());
			mWearableState.removeLastConnectedDeviceAddr(device.getAddress());
			if (isForcePairing(device.getAddress())) {
				DLog.d_service(TAG, "Request Connection after Unbonding");
				requestWaitingConnectionTask(profileData);
				getConnectionManager().getConnectionController().unsetForcePairingFlag(device.getAddress());
			} else {
				getConnectionManager().getServiceController().removeWaitingConnectionInfo(device.getAddress());
			}
		}
	}

	/**
	 * For a non-null device, every bond change first drops the feature-exchange item and sets all
	 * services to DISCONNECTED. It then dispatches on the BONDSTATE string. Values other than NONE
	 * and BONDED stop after that reset, and a null profileData or device does nothing.
	 */
	private void handleBondStateChange(Bundle profileData, Intent intent, Bundle addrBundle, BluetoothDevice device) {
		if (profileData != null) {
			String bondState = profileData.getString(CMKey.BUNDLE_CMKEY_STRING_BONDSTATE);
			DLog.d_service(TAG, "handleBondStateChange state:" + bondState);
			if (device != null) {
				if (mWearableState.removeFeatureExchangeItem(device.getAddress())) {
					DLog.d_service(TAG, "FeatureExchangeItem removed!");
				} else {
					DLog.w_service(TAG, "removeFeatureExchangeItem() - FAIL");
				}
				DLog.d_service(TAG, "Connection all event: BONDED -> Device state initialized to DISCONNECTED ");
				mWearableState.setConnectedState(device, Event.ServiceType.ALL, Event.ServiceState.DISCONNECTED);
				if (bondState != null && bondState.equals("NONE")) {
					handleBondNoneState(profileData, intent, addrBundle, device);
				} else if (bondState != null && bondState.equals("BONDED")) {
					handleBondState(profileData, intent, addrBundle, device);
				}
			}
		}
	}

	/**
	 * An event carrying a device is published to subscribers before the dispatch below. For a
	 * device outside the requested list, every event except a bond change is dropped entirely,
	 * dispatch included. An event without a resolvable device skips publishing and goes straight
	 * to the dispatch.
	 */
	@Override
	public void onReceivedEvent(final int eventID,
			final Bundle profileData, final Intent intent) {
		DLog.v_service(TAG, "onReceivedEvent()");

		Bundle addrBundle = null;
		BluetoothDevice bDevice = null;
		if (profileData != null) {
			addrBundle = profileData.getParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE);
		}

		if (addrBundle != null)
			bDevice = DeviceConverter.convertToBluetoothDevice(addrBundle);

		if (bDevice != null) {
			if (eventID != CMCommand.EVENT_BOND_STATE_CHANGED && !mWearableState.isRequestedDeviceList(bDevice.getAddress())) {
				DLog.w_service(TAG, "(Unknown device) Not notified to subscriber");
				return;
			}
			DLog.d_service(TAG, "Bond state change event notified to subscriber");
			notify2Subscriber(eventID, profileData);
		}

		switch (eventID) {
		case CMCommand.EVENT_BOND_STATE_CHANGED:
			handleBondStateChange(profileData, intent, addrBundle, bDevice);
			break;

		case CMCommand.EVENT_LINK_STATE_CHANGED:
			handleEventLinkStateChanged(intent, profileData, addrBundle);
			break;

		// Both this event and event 546 are forwarded unchanged as CMD_AUTO_CONNECT when they
		// carry a bundle.
		case CMCommand.EVENT_GATT_ACTION_CONNECTION_STATE_CHANGED:

			if (profileData != null) {
				getConnectionManager().requestCommand(CMCommand.CMD_AUTO_CONNECT, profileData);
			}
			break;
		case 546:

			if (profileData != null) {
				getConnectionManager().requestCommand(CMCommand.CMD_AUTO_CONNECT, profileData);
			}
			break;

		// Only logs the profile state read from the intent; no action follows.
		case CMCommand.EVENT_BTADAPTER_ACTION_CONNECTION_STATE_CHANGED:
			DLog.d_service(TAG,
					"[INTENT] profile state change, state is "
					+ intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0));

			break;
		case CMCommand.EVENT_CONNECTIVITY_ACTION_STATE_CHANGED:
			handleEventConnectivityActionStateChanged();
			break;
		case CMCommand.EVENT_BTADAPTER_ACTION_STATE_CHANGED:
			handleEventBTAdapterActionStateChanged(intent);
			break;

		// Takes the device from the intent extras, not from profileData, and resumes
		// auto-connection at the MSG_WAIT_FOR_CM_GATTSERVICE_BINDING step. Without a device the
		// event is dropped.
		case CMCommand.EVENT_MSG_WAIT_FOR_CM_GATTSERVICE_BINDING:
			BluetoothDevice btDevice = intent
			.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			if (btDevice != null) {
				requestCommandWithBundleAndString(
						CMCommand.CMD_AUTO_CONNECT,
						DeviceConverter.convertToItemBundle(btDevice),
						CMKey.AUTO_CONNECTION_STRING_STEP,
						"MSG_WAIT_FOR_CM_GATTSERVICE_BINDING");
			} else {
				DLog.w_service(TAG,
						"onReceivedEvent() device is null");
				return;
			}
			break;
		default:
			DLog.w_service(TAG,
					"onReceivedEvent: Invalid event! Should NOT enter here.");
			break;
		}
	}

	/**
	 * Same as the two-argument form with isRemove true, so the connector is asked to remove its
	 * delayed message as well.
	 */
	public void stopAutoConnection(final BluetoothDevice device) {
		stopAutoConnection(device, true);
	}

	/**
	 * The runner removal affects every device, because the runner is shared. A stop command is
	 * sent only when the device has an auto-connect set whose connector reports a running
	 * auto-connection. The command carries step STOP_AUTO_CONNECTION and REMOVEDELAYMESSAGE equal
	 * to isRemove, and it is executed later by the worker rather than inside this call.
	 */
	public void stopAutoConnection(final BluetoothDevice device,
			boolean isRemove) {
		// regardless of flag states, AC Handler should be cleared.
		mAutoConnectionHandler.removeCallbacks(mAutoConnectionRunner); // remove
		// before
		// executed
		// message.
		if (device == null) {
			DLog.w_service(TAG, "stopAutoConnection : device is null");
			return;
		}
		AutoConnectSet set = getDeviceSet(device.getAddress());
		if (set == null) {
			DLog.w_service(TAG, "stopAutoConnection : deviceSet is null");
			return;
		}

		if (set.getAutoConnector() == null) {
			DLog.w_service(TAG,
			"stopAutoConnection - mAutoConnecter is null");
			return;
		}

		if (isAutoConnectionRunning(device)) {
			Bundle wbundle = new Bundle();
			Bundle profileBundle = DeviceConverter.convertToItemBundle(device);
			wbundle.putParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE,
					profileBundle);
			if (isRemove) {
				DLog.d_service(TAG,
						"when bt status set into 'off', request to remove delayed AC handler. ");
				wbundle.putBoolean(
						CMKey.BUNDLE_CMKEY_BUNDLE_REMOVEDELAYMESSAGE, true);
			} else {
				DLog.d_service(TAG,
				"Don't request to remove delayed AC handler. ");
				wbundle.putBoolean(
						CMKey.BUNDLE_CMKEY_BUNDLE_REMOVEDELAYMESSAGE, false);
			}
			wbundle.putString(CMKey.AUTO_CONNECTION_STRING_STEP,
					"STOP_AUTO_CONNECTION");

			getConnectionManager().requestCommand(CMCommand.CMD_AUTO_CONNECT, wbundle);
		}
	}

	/**
	 * The device argument is not used. The single shared runner is cancelled, which stops the
	 * pending restart for every device.
	 */
	public void cancelAutoConnectionRunner(final BluetoothDevice device) {
		if (mAutoConnectionHandler != null) {
			DLog.d_service(TAG,
			"cancel AutoConnectionRunner call...");
			mAutoConnectionHandler.removeCallbacks(mAutoConnectionRunner);
		}
	}

	/**
	 * Resolves each last-connected address through the default adapter and stops its
	 * auto-connection; an empty set only logs. The first iteration already removes the shared
	 * runner, so later ones only add per-device stop commands.
	 */
	public void stopAutoConnectionAll() {
		Set<String> addrSet = mWearableState.getLastConnectedDeviceAddr();
		Iterator<String> itor = addrSet.iterator();
		if (addrSet.isEmpty()) {
			DLog.w_service(TAG,
			"stopAutoConnectionAll - addrSet is Empty");
			return;
		}

		if (itor != null) {
			while (itor.hasNext()) {
				BluetoothAdapter adapter = BluetoothAdapter
				.getDefaultAdapter();
				BluetoothDevice device = adapter.getRemoteDevice(itor
						.next());

				if (device != null) {
					DLog.d_service(TAG,
							"stopAutoConnectionAll - send message for stop auto connect (bt off)");
					stopAutoConnection(device);
				}
			}
		}
	}

	/**
	 * Clears the remote flag on every last-connected device whose flag is currently true.
	 * setRemoteflag writes each changed set back to mWearableState.
	 */
	public void resetRemoteFlagtoAll() {
		Set<String> resetFlag = mWearableState.getLastConnectedDeviceAddr();
		Iterator<String> iter = resetFlag.iterator();

		if (resetFlag.isEmpty()) {
			DLog.w_service(TAG,
			"resetRemoteFlagtoAll - addrSet is Empty");
			return;
		}

		if (iter != null) {
			while (iter.hasNext()) {
				String target = iter.next();
				if (target != null) {
					DLog.v_service(TAG,
							"resetRemoteFlagtoAll. Set flag false for device:"
							+ target);
					BluetoothDevice bDevice = DeviceConverter
					.getBluetoothDevice(target);

					if (bDevice != null && isRemoteflagEnable(bDevice)) {

						DLog.d_service(TAG,
								" remote flag is true, set to false for a device: " +
								target);
						setRemoteflag(bDevice, false);
					}
				}
			}
		}
	}

	/**
	 * Asks the device's connector whether it is running. Returns false when the device has no
	 * auto-connect set or no connector yet. The device itself must be non-null, because its
	 * address is read first.
	 */
	public boolean isAutoConnectionRunning(BluetoothDevice device) {
		AutoConnectSet set = getDeviceSet(device.getAddress());
		if (set == null) {
			DLog.w_service(TAG,
			"CMD_AUTO_CONNECT : deviceSet is null");
			return false;
		}
		RecoveryHandler autoConnecter = set.getAutoConnector();
		if (autoConnecter == null) {
			DLog.w_service(TAG,
			"isAutoConnectionRunning : mAutoConnecter is null");
			return false;
		}

		return autoConnecter.isAutoConnectionRunning(device);
	}

	public boolean isSetRecoveryFlag() {
		DLog.d_service(TAG, "getChangedBTStateFlag : " + RecoveryFlag);
		return RecoveryFlag;
	}

	private void setRecoveryFlag(boolean flag) {
		DLog.d_service(TAG, "setChangedBTStateFlag : " + flag);
		RecoveryFlag = flag;
	}

	/**
	 * Both retry-recovered queries return false when no recovery handler exists, and otherwise
	 * defer to the shared ReConnectHandler.
	 */
	public boolean isSppRetryRecoveried(String macAddr) {
		if (mRecoveryHandler == null) {
			DLog.w_service(TAG,
			"isAutoConnectionRunning : mRecoveryHandler is null");
			return false;
		}

		return mRecoveryHandler.isSppRetryRecoveried(macAddr);
	}

	public boolean isScsRetryRecoveried(String macAddr) {
		if (mRecoveryHandler == null) {
			DLog.w_service(TAG,
			"isAutoConnectionRunning : mRecoveryHandler is null");
			return false;
		}

		return mRecoveryHandler.isScsRetryRecoveried(macAddr);
	}

	/**
	 * Reads the remote flag from the device's auto-connect set. A null device or a missing set
	 * gives false.
	 */
	public boolean isRemoteflagEnable(final BluetoothDevice device) {
		if (device == null) {
			DLog.w_service(TAG, "IsRemoteflagEnable - device is null");
			return false;
		}
		AutoConnectSet set = getDeviceSet(device.getAddress());
		if (set == null) {
			DLog.w_service(TAG, "IsRemoteflagEnable : deviceSet is null");
			return false;
		}

		return set.getRemoteFlag();
	}

	/**
	 * Changes the flag on the set and then stores the set again under the device address in
	 * mWearableState.
	 */
	public void setRemoteflag(final BluetoothDevice device, boolean flag) {
		if (device == null) {
			DLog.w_service(TAG, "setRemoteflag - device is null");
			return;
		}
		AutoConnectSet set = getDeviceSet(device.getAddress());
		if (set == null) {
			DLog.w_service(TAG, "setRemoteflag : deviceSet is null");
			return;
		}
		set.setRemoteFlag(flag);
		mWearableState.updateACdeviceSet(device.getAddress(), set);
	}

	/**
	 * Runs 1000 ms after restartAutoConnection. Each last-connected address first gets an
	 * auto-connect set if it lacks one. While the adapter is disabled, only an SCS connection is
	 * requested, and only when the wearable supports SCS. Once the adapter is enabled,
	 * adapterEnabledAction picks the profile to connect from the current SPP and HFP states.
	 */
	private void postedAutoConnection() {
		Set<String> addrSet = mWearableState.getLastConnectedDeviceAddr();
		if ((addrSet != null) && !addrSet.isEmpty()) {
			Iterator<String> itor = addrSet.iterator();
			if (itor != null) {
				while (itor.hasNext()) {
					BluetoothAdapter adapter = BluetoothAdapter
					.getDefaultAdapter();
					BluetoothDevice device = adapter.getRemoteDevice(itor
							.next());

					if (device != null) {
						mWearableState.putDeviceMacForACDeviceSet(device
								.getAddress());
						// With the adapter off, continue skips the Bluetooth profile logic for
						// this device.
						if (!adapter.isEnabled()) {
							if (mWearableState.isScsSupported(device
									.getAddress())) {
								Bundle profileBundle = DeviceConverter
								.convertToItemBundle(device);
								DLog.v_service(TAG, "Request SCS Connection");
								requestCommandWithBundleAndString(
										CMCommand.CMD_CONNECT,
										profileBundle,
										CMKey.BUNDLE_CMKEY_STRING_SERVICETYPE,
										Event.ServiceType.SCS.name());
							} else {
								DLog.w_service(TAG,
										"Do not Request SCS Connection as wearable not support wifi or cellular");
							}
							continue;
						}
						DLog.v_service(
								TAG,
								"--check whether device is already connected hfp or not "
								+ device.getAddress());
						adapterEnabledAction(device);
					}
				}
			}
		} else {
			DLog.w_service(TAG,
			"restartAutoConnection - addrSet is null or Empty");
		}
	}

	/**
	 * Asks the HFP and SPP profile handlers to recompute the device's connected state after
	 * bonding, when the service controller has them. Each handler is looked up by service-type
	 * name and cast, so the registered objects must be of those types.
	 */
	private void updateReversedState(BluetoothDevice device) {
		DLog.v_service(TAG, "update reversed state after bonding");
		if (device == null) {
			return;
		}
		// update HFP and SPP state

		SPPHandler spp = (SPPHandler) getConnectionManager().getServiceController().getProfileHandler(
				Event.ServiceType.SPP.name());
		HFPHandler hfp = (HFPHandler) getConnectionManager().getServiceController().getProfileHandler(
				Event.ServiceType.HFP.name());

		if (hfp != null) {
			hfp.updateConnectedState(device);
		}
		if (spp != null) {
			spp.updateConnectedState(device);
		}
	}

	/**
	 * Posts the shared runner with a fixed 1000 ms delay. Calling again before it fires adds a
	 * second posting instead of replacing the first.
	 */
	public void restartAutoConnection() {
		final long BT_SRART_DELAY_TIME = 1000L;
		mAutoConnectionHandler.postDelayed(mAutoConnectionRunner,
				BT_SRART_DELAY_TIME);
	}

	/**
	 * Resets the scan parameters to the defaults whenever the device has an auto-connect set, even
	 * if no connector is attached. It then closes an existing connector, clears it and stores the
	 * set, so a later setAutoConnectionHandler attaches a new connector.
	 */
	public void removeAutoConnecter(BluetoothDevice device) {
		if (device == null) {
			DLog.w_service(TAG, "removeAutoConnecter : device is empty");
			return;
		}
		AutoConnectSet set = getDeviceSet(device.getAddress());
		if (set == null) {
			DLog.w_service(TAG, "removeAutoConnecter : deviceSet is empty");
			return;
		}

		DLog.v_service(
				TAG,
				"removeAutoConnecter : set connection scan parameter values to default!");

		mWearableState.setConnectionScanParameter(
				DEFAULT_LE_SCAN_INTERVAL,
				DEFAULT_LE_SCAN_WINDOW);

		RecoveryHandler autoConnecter = set.getAutoConnector();
		String address = device.getAddress();

		if (autoConnecter != null) {
			autoConnecter.close();
			set.setAutoConnector(null);
			updateDataSet(address, set);
			DLog.d_service(TAG, "mAutoConnecter is successfully finished!");
		}
	}

	/**
	 * Attaches a connector only when the set has none, chosen by platform. If
	 * BluetoothUtil.isSupportBLEDevice is false, Standard is used. On API 18 and lower,
	 * isSeparatedLEaddrFromBR picks Standard, else HFP support picks Prev, else SCSLE. On API 19,
	 * a separated address picks Standard, else SCSLE. On API 21 and up, Standard is used only for
	 * a separated address without LE scan-filter support, else SCSLE.
	 */
	private void setAutoConnectionHandler(BluetoothDevice device) {
		DLog.d_service(TAG, "setAutoConnectionHandler");

		AutoConnectSet set = getDeviceSet(device.getAddress());

		if (set == null) {
			DLog.w_service(TAG,
			"CMD_AUTO_CONNECT : deviceSet is null");
			return;
		}

		// create new AutoConnecter
		DLog.d_service(TAG,
		"AutoConnection instance will be created.. mIsAC is true");


		if (set.getAutoConnector() == null) {
			if (BluetoothUtil.isSupportBLEDevice()) {
				// Creating auto connecter.
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					if (mWearableState.isSeparatedLEaddrFromBR(device.getAddress())) {
						DLog.d_service(TAG,
								"4.3 + static = StandardAutoConnectHandler");
						set.setAutoConnector(StandardAutoConnectHandler
								.getInstance(mConntionManager));
					} else if (mWearableState.isHFPSupported(device.getAddress())) {
						DLog.d_service(TAG,
								"4.3 + public + HFP = PrevAutoConnectHandler");
						set.setAutoConnector(PrevAutoConnectHandler
								.getInstance(mConntionManager));
					} else {
						DLog.d_service(TAG,
								"4.3 + public + SPP only = SCSLEAutoConnectHandler");
						// SCSLEAutoConnectHandler is the only connector built with the event
						// handler's GATT and scan callbacks.
						set.setAutoConnector(SCSLEAutoConnectHandler
								.getInstance(mConntionManager,
										mEventHandler.getGattCallback(),
										mEventHandler.getScanCallback()));
					}

				} else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
					if (mWearableState.isSeparatedLEaddrFromBR(device.getAddress())) {
						DLog.d_service(TAG,
								"4.4 + static = StandardAutoConnectHandler");
						set.setAutoConnector(StandardAutoConnectHandler
								.getInstance(mConntionManager));
					} else {
						DLog.d_service(TAG,
								"4.4 + public  = SCSLEAutoConnectHandler");
						set.setAutoConnector(SCSLEAutoConnectHandler
								.getInstance(mConntionManager,
										mEventHandler.getGattCallback(),
										mEventHandler.getScanCallback()));
					}
				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					if (mWearableState.isSeparatedLEaddrFromBR(device.getAddress())
							&& !BluetoothUtil.isBleScanFilterSupported()) {
						DLog.d_service(
								TAG,
								"upper 5.0 + static but not support LE scan filter = StandardAutoConnectHandler");
						set.setAutoConnector(StandardAutoConnectHandler
								.getInstance(mConntionManager));
					} else {
						DLog.d_service(TAG,
								"upper 5.0 static/public = SCSLEAutoConnectHandler");
						set.setAutoConnector(SCSLEAutoConnectHandler
								.getInstance(mConntionManager,
										mEventHandler.getGattCallback(),
										mEventHandler.getScanCallback()));
					}
				} else {
					// With BLE support, only API 20, the one level between KITKAT and LOLLIPOP,
					// reaches this branch.
					DLog.d_service(TAG,
							"No Condition for this = StandardAutoConnectHandler");
					set.setAutoConnector(StandardAutoConnectHandler
							.getInstance(mConntionManager));
				}
			} else {
				DLog.d_service(TAG,
						"non samsung device = StandardAutoConnectHandler");
				set.setAutoConnector(StandardAutoConnectHandler
						.getInstance(mConntionManager));
			}
		}
		// The set is stored again even when a connector already existed.
		updateDataSet(device.getAddress(), set);
	}

	/**
	 * Removes a device from auto-connection. It drops the device from the last-connected list and
	 * the auto-connect set map, clears its random-LE notified flag when isSupportBLEDevice is
	 * true, and clears pending notify tasks. A failed removal is only logged, so the remaining
	 * steps still run.
	 */
	public void removeACAddress(String address) {
		if (address == null) {
			DLog.w_service(TAG, "removeACAddress - Addr is null");
			return;
		}

		DLog.d_service(
				TAG,
				"removeACAddress : removeACDeviceSet and removeLastConnectedDeviceAddr & removeWearableProfileVersion");

		if (!mWearableState.removeLastConnectedDeviceAddr(address)) {
			DLog.w_service(TAG,
			"FAIL: removeLastConnectedDeviceAddr: " + address);
		}
		if (mWearableState.isContainDeviceSet(address)) {
			mWearableState.removeACDeviceSet(address);
		} else {
			DLog.w_service(TAG,
			"FAIL: removeACDeviceSet: " + address);
		}
		if (BluetoothUtil.isSupportBLEDevice()) {
			// clear
			if (mWearableState.removeIsGearNotifiedRandomLeTrueFlag(address)) {
				DLog.d_service(TAG,
				"SUCCESS: removeIsGearNotifiedRandomLeTrueFlag");
			} else {
				DLog.w_service(TAG,
				"FAIL: removeIsGearNotifiedRandomLeTrueFlag");
			}
		}

		// clear related notify task if any
		mConntionManager.getServiceController().clearNotifyEventTask(
				address);
	}

	/**
	 * Returns null for a null address or an address with no stored set; otherwise the set from
	 * mWearableState.
	 */
	private AutoConnectSet getDeviceSet(String macAddr) {
		if (macAddr == null) {
			DLog.d_service(TAG, "macAddr is null");
			return null;
		}

		return mWearableState.getACDeviceSet(macAddr);
	}

	/**
	 * A null address is ignored; otherwise the set is stored under the address in mWearableState.
	 */
	private void updateDataSet(String address, AutoConnectSet info) {
		DLog.d_service(TAG, "updateDataSet : Address is " + address);

		if (address == null) {
			return;
		}
		mWearableState.updateACdeviceSet(address, info);
	}

	/**
	 * Requests CMD_CONNECT with service type ALL, covering every Bluetooth profile for the device
	 * in one command.
	 */
	public void connectAllBTProfile(BluetoothDevice bDevice) {
		if (bDevice == null) {
			DLog.w_service(TAG, "connectAllBTProfile device is null");
			return;
		}
		Bundle profileBundle = DeviceConverter.convertToItemBundle(bDevice);
		DLog.d_service(TAG,
				"establish connection with BT Profile(SPP & HFP) after SCS is Disconnected");
		requestCommandWithBundleAndString(CMCommand.CMD_CONNECT,
				profileBundle, CMKey.BUNDLE_CMKEY_STRING_SERVICETYPE,
				Event.ServiceType.ALL.name());
	}

	private void connectSCS(BluetoothDevice bDevice) {
		if (bDevice == null) {
			DLog.w_service(TAG, "connect SCS device is null");
			return;
		}
		Bundle profileBundle = DeviceConverter.convertToItemBundle(bDevice);
		DLog.d_service(TAG, "connection with SCS");
		requestCommandWithBundleAndString(CMCommand.CMD_CONNECT,
				profileBundle, CMKey.BUNDLE_CMKEY_STRING_SERVICETYPE,
				Event.ServiceType.SCS.name());
	}

	/**
	 * handleBondNoneState reads this flag to reschedule the waiting connection after an unbond.
	 */
	public void setForcePairingFlag(String address) {
		DLog.d_service(TAG, "set Force paring flag : " + address);
		mForcePairingFlagMap.put(address, true);
	}

	public void unsetForcePairingFlag(String address) {
		DLog.d_service(TAG, "unset Force paring flag : " + address);
		mForcePairingFlagMap.put(address, false);
	}

	/**
	 * Returns true only when an entry exists and is true.
	 */
	public boolean isForcePairing(String address) {
		boolean flag = false;

		if (mForcePairingFlagMap == null) {
			return false;
		}

		if (mForcePairingFlagMap.get(address) == null) {
			return false;
		}

		flag = mForcePairingFlagMap.get(address).booleanValue();

		return flag;
	}

	private void setBtShutdownFlag() {
		DLog.d_service(TAG, "set BT Shut down flag");

		mBtShutDownFlag = true;
	}

	private void unsetBtShutdownFlag() {
		DLog.d_service(TAG, "unset BT Shut down flag");

		mBtShutDownFlag = false;
	}

	private boolean isSetBtShutdownFlag() {
		return mBtShutDownFlag;
	}

	/**
	 * Sets the shutdown flag before the adapter goes down, so the STATE_OFF handling that follows
	 * re-enables the adapter. It tries the factory shutdown and, if that throws,
	 * BluetoothAdapter.disable; a failure there is only logged. With no default adapter nothing
	 * happens and the flag is left unchanged.
	 */
	private void btShutdown() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

		if (adapter == null) {
			return;
		}

		setBtShutdownFlag();

		try {
			DLog.d_service(TAG, "BT shutdown - BluetoothAdapter");
			BluetoothAdapterFactory.get().shutdown(adapter);
		} catch (Exception e) {
			DLog.w_service(TAG, "BT disable - BluetoothAdapter");
			try {
				adapter.disable();
			} catch (Exception ne) {
				DLog.w_service(TAG, "btShutdown() - " + ne.getMessage());
			}
		}
	}

	/**
	 * Clears the shutdown flag even when no adapter exists, then requests enable and only logs any
	 * exception.
	 */
	private void btEnable() {
		unsetBtShutdownFlag();

		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

		if (adapter == null) {
			return;
		}

		DLog.d_service(TAG, "BT enable - BluetoothAdapter");

		try {
			adapter.enable();
		} catch (Exception e) {
			DLog.w_service(TAG, "btEnable() - " + e.getMessage());
		}
	}

	/**
	 * Shows nothing unless the build type is eng and mIsDebugMode is true. The toast is posted to
	 * the connection manager's main looper rather than shown on the calling thread.
	 */
	public void showToast(final String msg) {
		if (Build.TYPE.equals("eng") && mIsDebugMode) {
			Handler delayedHandler = new Handler(
					mConntionManager.getMainLooper());
			delayedHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mConntionManager.getApplicationContext(),
							msg, Toast.LENGTH_SHORT).show();
				}

			});
		}
	}

	/**
	 * Wraps an item bundle and one string extra into a new bundle and sends it as a command. Most
	 * requests in this class go through this helper.
	 */
	private void requestCommandWithBundleAndString(int cmd, Bundle profileBundle, String key, String str) {
		Bundle bundle = new Bundle();
		bundle.putParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE, profileBundle);
		bundle.putString(key, str);
		getConnectionManager().requestCommand(cmd, bundle);
	}

	private void handleEventBTAdapterActionStateChanged(Intent intent) {
		// Missing extras default to Integer.MIN_VALUE, which matches no adapter state and ends in
		// the logging default below.
		int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
		int previousState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, Integer.MIN_VALUE);
		// ON -> ON or ON -> TURNING_ON
		if ((state == BluetoothAdapter.STATE_ON && previousState == BluetoothAdapter.STATE_ON)
				|| (state == BluetoothAdapter.STATE_TURNING_ON && previousState == BluetoothAdapter.STATE_ON)) {
			// For these transitions, each requested device already seen as disconnected for all
			// services is set to DISCONNECTED again and gets a DISCONNECTED notify event. The
			// normal state handling below then still runs.
			DLog.d_service(TAG, "BT chipset is abnormal status. ");
			Set<String> addrSet = mWearableState.getRequestedDeviceList();
			DLog.d_service(TAG, "Connection all event: BT-ON -> Device state initialized to " + Event.ServiceState.DISCONNECTED.name() + " ");
			// change state about "All" as Disconnected.
			for (String addr : addrSet) {
				BluetoothDevice device = DeviceConverter.getBluetoothDevice(addr);
				if (device != null) {
					if (mWearableState.isDisconnected(device, Event.ServiceType.ALL)) {
						Bundle profileBundle = DeviceConverter.convertToItemBundle(device);
						mWearableState.setConnectedState(device, Event.ServiceType.ALL, Event.ServiceState.DISCONNECTED);
						ServiceController.NotifyEvent event = getConnectionManager()
								.getServiceController().getNotifyEventTask(
								device);
						event.setEventData(profileBundle,
								Event.ServiceState.DISCONNECTED.name());
						mDelayedNotifyHandler.post(event);
					}
				}
			}
		}

		DLog.d_service(TAG, "[INTENT] BluetoothAdapter.ACTION_STATE_CHANGED - state : " + state);
		// STATE_OFF has its own handler, and TURNING_OFF and ON are dispatched here. Any other
		// state, including TURNING_ON, is only logged.
		if (state != BluetoothAdapter.STATE_OFF) {
			switch (state) {
			case BluetoothAdapter.STATE_TURNING_OFF:
				handleAdapterStateTurningOff();
				break;
			case BluetoothAdapter.STATE_ON:
				handleAdapterStateOn();
				break;
			default:
				DLog.w_service(TAG, "handleEventBTAdapterActionStateChanged: Invalid state! Should NOT enter here.");
				break;
			}
		} else {
			handleAdapterStateOff();
		}
	}

	/**
	 * Marks every bonded device DISCONNECTED for all services and clears waiting connection info.
	 * Remote flags are reset before the stop commands for last-connected devices are queued.
	 */
	private void handleAdapterStateTurningOff() {
		DLog.v_service(TAG, "resetWearableState()...");

		for (BluetoothDevice device : mWearableState.getBondedDevices()) {
			DLog.v_service(TAG, "Reset Wearable State(DISCONNECTED) - " + device.getAddress());
			mWearableState.setConnectedState(device, Event.ServiceType.ALL,
					Event.ServiceState.DISCONNECTED);
		}

		getConnectionManager().getServiceController().clearWaitingConnectionInfo();
		DLog.d_service(TAG, "recevie BluetoothAdapter.STATE_TURNING_OFF");

		resetRemoteFlagtoAll();

		stopAutoConnectionAll();
	}

	/**
	 * Stops auto-connection again and sets the recovery flag. When isSupportBLEDevice is true, it
	 * asks the recovery handler to reset the SPP retry count of each requested device already
	 * marked recovered. Otherwise, above API 22, it posts DISCONNECTED notifications for requested
	 * devices. autoConnectRunnable then runs 500 ms later on the calling thread's looper.
	 */
	private void handleAdapterStateOff() {
		DLog.d_service(TAG, "recevie BluetoothAdapter.STATE_OFF");
		DLog.v_service(TAG, "wait for 500ms");
		stopAutoConnectionAll();

		setRecoveryFlag(true);

		if (BluetoothUtil.isSupportBLEDevice()) {
			DLog.v_service(TAG, "this device is made by our company");
			Set<String> addrSet = mWearableState.getRequestedDeviceList();

			for (String addr : addrSet) {
				if (addr != null) {
					DLog.d_service(TAG, "it is not put Last Connected Device - INIT_RECOVERY_RETRY_CNT_SPP");
					if (getConnectionManager().getConnectionController().isSppRetryRecoveried(addr)) {
						requestCommandWithBundleAndString(
								CMCommand.CMD_RECONNECT,
								DeviceConverter.convertToItemBundle(addr),
								CMKey.RECONNECTION_STRING_STEP, "INIT_RECOVERY_RETRY_CNT_SPP"
								);
					}
				}
			}
		} else {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
				Set<String> requestedDevices = mWearableState.getRequestedDeviceList();
				DLog.d_service(TAG, "onReceivedEvent: BT-OFF -> Device states set to " + Event.ServiceState.DISCONNECTED.name() + " ");
				for (String addr : requestedDevices) {
					BluetoothDevice device = DeviceConverter.getBluetoothDevice(addr);
					if (device != null) {
						Bundle profileBundle = DeviceConverter.convertToItemBundle(device);
						ServiceController.NotifyEvent event = getConnectionManager().getServiceController().
								getNotifyEventTask(device);
						event.setEventData(profileBundle, Event.ServiceState.DISCONNECTED.name());
						mDelayedNotifyHandler.post(event);
						DLog.d_service(TAG, "Found device for set to "
								+ Event.ServiceState.DISCONNECTED.name() + " - " + addr);
					}
				}
			}
		}
		new Handler().postDelayed(autoConnectRunnable, 500);
	}

	/**
	 * Visits each last-connected device. If btShutdown set the flag, it re-enables the adapter;
	 * otherwise it sends CMD_AUTO_CONNECT at step ACTION_STATE_CHANGED with adapter state 10.
	 * btEnable clears the flag, so with two devices the first re-enables the adapter and the
	 * second gets the command. A device that cannot be resolved ends the run at once, so later
	 * devices and the final check are skipped.
	 */
	private Runnable autoConnectRunnable = new Runnable() {

		@Override
		public void run() {
			Set<String> packageSet = mWearableState
			.getLastConnectedDeviceAddr();
			Iterator<String> itor = packageSet.iterator();
			if (itor != null) {
				while (itor.hasNext()) {
					BluetoothDevice device = DeviceConverter
					.getBluetoothDevice(itor.next());
					if (device == null) {
						DLog.v_service(TAG,
						"device is null.");
						return;
					}
					Bundle sendBundle = new Bundle();
					sendBundle
					.putParcelable(
							CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE,
							DeviceConverter
							.convertToItemBundle(device));
					sendBundle
					.putString(
							CMKey.AUTO_CONNECTION_STRING_STEP,
							"ACTION_STATE_CHANGED");
					sendBundle
					.putInt(
							CMKey.BUNDLE_CMKEY_INT_BLUETOOTHADAPTER_STATE,
							10);

					if (isSetBtShutdownFlag()){
						btEnable();
					} else {
						getConnectionManager().requestCommand(
								CMCommand.CMD_AUTO_CONNECT, sendBundle);
					}
				}
			}
			// When the set is empty the loop never runs, so this check is what re-enables the
			// adapter after a shutdown.
			if (isSetBtShutdownFlag()){
				btEnable();
			}
		}
	};

	/**
	 * Refreshes the bonded-device cache when it is empty, then clears the recovery flag. A pending
	 * manual connection takes priority: it gets an auto-connect set if needed and has its check
	 * counter and connection step reset. The manual address is cleared and CMD_CONNECTALL is sent.
	 * Otherwise each last-connected device gets CMD_AUTO_CONNECT at step ACTION_STATE_CHANGED with
	 * adapter state 12. The manual branch's early returns skip the final restartAutoSwitch.
	 */
	private void handleAdapterStateOn() {

		DLog.d_service(TAG, "received BluetoothAdapter.STATE_ON");
		// update bonded devices if the list is empty
		if (mWearableState.getBondedDevices().isEmpty())
			mWearableState.updateBondedDevices();

		setRecoveryFlag(false);
		String manualConnAddr = mWearableState.getManualConnectionAddr();
		if (manualConnAddr != null) {
			DLog.d_service(TAG,
			"handleAdapterStateOn - send a CMD_CONNECTALL from manual connection");
			BluetoothAdapter localAdapter = BluetoothAdapter
			.getDefaultAdapter();
			BluetoothDevice device = localAdapter
			.getRemoteDevice(manualConnAddr);
			if (device == null) {
				DLog.d_service(TAG, "device is null. so return.");
				return;
			}

			if (!mWearableState.isContainDeviceSet(device.getAddress())) {
				DLog.d_service(TAG,
				"putDeviceMacForACDeviceSet for CMD_CONNECTALL");
				mWearableState.putDeviceMacForACDeviceSet(device.getAddress());
			}

			AutoConnectSet connectSet = getDeviceSet(device.getAddress());
			if (connectSet == null) {
				DLog.w_service(TAG,
				"connectAll : deviceSet is null. ");
				return;
			}

			connectSet.setCheckPassed(0);
			mWearableState.updateConnectionStep(device,
					WearableState.ConnectionStep.CURRENT_STATUS_INIT); // reset
			// connection
			// step
			mWearableState.setManualConnectionAddr(null);

			Bundle wbundle = new Bundle();
			Bundle profileBundle = DeviceConverter
			.convertToItemBundle(device);

			wbundle.putParcelable(
					CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE,
					profileBundle);
			getConnectionManager().requestCommand(
					CMCommand.CMD_CONNECTALL, wbundle);
		} else {
			Set<String> addrSet = mWearableState.getLastConnectedDeviceAddr();
			Iterator<String> itor = addrSet.iterator();
			if (itor != null) {
				while (itor.hasNext()) {
					DLog.d_service(TAG,
					"handleAdapterStateOn - send a CMD_AUTO_CONNECT from auto connection");
					BluetoothAdapter adapter = BluetoothAdapter
					.getDefaultAdapter();
					BluetoothDevice device = adapter.getRemoteDevice(itor
							.next());

					Bundle wbundle = new Bundle();
					Bundle profileBundle = DeviceConverter
					.convertToItemBundle(device);

					wbundle.putParcelable(
							CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE,
							profileBundle);
					wbundle.putString(
							CMKey.AUTO_CONNECTION_STRING_STEP,
							"ACTION_STATE_CHANGED");
					wbundle.putInt(
							CMKey.BUNDLE_CMKEY_INT_BLUETOOTHADAPTER_STATE,
							12
							);

					getConnectionManager().requestCommand(
							CMCommand.CMD_AUTO_CONNECT, wbundle);
				}
			}
		}
		getConnectionManager().getServiceController()
			.restartAutoSwitch();
	}

	/**
	 * Acts only when the connection manager reports a network. For each requested device with a
	 * waiting SCS entry, the entry is removed. SCS is then connected if it is preferred and not
	 * already active. The entry is removed even when the preference is false, so this path will
	 * not try that device again.
	 */
	private void handleEventConnectivityActionStateChanged() {
		DLog.v_service(TAG,
				"notification received for connectivity state changed ");
		boolean networkState = getConnectionManager().isWifiOr3GConnected();
		if (networkState) {
			DLog.d_service(TAG, "connectivity state changed - Available");
			Set<String> waitingDevicesForSCS = mWearableState.getRequestedDeviceList();
			for (String address : waitingDevicesForSCS) {
				if (getConnectionManager().getServiceController().getSCSWaitingConnectionInfo().containsKey(address)) {
					DLog.d_service(TAG, "SCS connection is waiting for device address " + address);
					BluetoothDevice device = DeviceConverter.getBluetoothDevice(address);
					getConnectionManager().getServiceController().removeSCSWaitingConnectionInfo(address);
					if (mWearableState.isScsPreference(address)) {
						DLog.d_service(TAG, "SCS preference is true. try to Connect SCS for device  "
								+ address);
						if (!isEnableSCSServiceState(device)) {
							connectSCS(device);
						} else {
							DLog.v_service(TAG, "SCS is in enabling state already.   " + address);
						}
					} else {
						DLog.d_service(TAG,
								"SCS preference is false. Dont Connect SCS for device  " +
								address);
					}
				} else {
					DLog.d_service(TAG, "SCS connection is not waiting for device address " + address);
				}
			}
		} else {
			DLog.d_service(TAG,
					"connectivity state changed - wait for SAP event");
		}

	}

	/**
	 * Acts only on a DISCONNECTED link state. It sends CMD_AUTO_CONNECT at step
	 * ACTION_ACL_DISCONNECTED with the disconnect reason and link type, delayed 500 ms when the
	 * reason equals RecoveryHandler's remote-disconnect code. It then marks all services
	 * DISCONNECTED, resets the check counter and connection step, and posts a DISCONNECTED notify
	 * event unless the link is LE.
	 */
	private void handleEventLinkStateChanged(Intent intent, final Bundle profileData, Bundle addrBundle) {
		if (profileData != null && addrBundle != null) {
			String state = profileData.getString(CMKey.BUNDLE_CMKEY_STRING_LINKSTATE);
			if (state.equals("DISCONNECTED")) {
				final Bundle requestbundle = new Bundle();
				requestbundle.putParcelable(
						CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE,
						addrBundle);
				requestbundle.putString(
						CMKey.AUTO_CONNECTION_STRING_STEP,
						"ACTION_ACL_DISCONNECTED");

				// Missing reason and link-type extras default to 0 and are passed on like real
				// values.
				int reasonCode = intent.getIntExtra(BluetoothDeviceFactory.get()
						.getExtraDisconnectionReason(), 0);
				int linkType = intent.getIntExtra(BluetoothDeviceFactory.get()
						.getExtraLinkType(), 0);

				// AC request to recovery handler is delayed 0.5 sec on remote disconnection
				long mDelayTime = 0L;
				requestbundle.putInt(BluetoothDeviceFactory.get()
						.getExtraDisconnectionReason(), reasonCode);

				requestbundle.putInt(
						BluetoothDeviceFactory.get().getExtraLinkType(),
						linkType);

				DLog.d_service(
						TAG,
						"received link state changed event BluetoothDevice.ACTION_ACL_DISCONNECTED"
								+ ", reason is " + reasonCode + " linktype is "
								 + linkType);

				if (reasonCode == RecoveryHandler
						.getRemoteDisconnectReasonCode()) {
					DLog.v_service(TAG, "delayTime is 500ms");
					mDelayTime = 500L;
				}

				// Posted through a Handler on the calling thread's looper even with zero delay, so
				// the command is sent after the current work returns, not inside this call.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						getConnectionManager().requestCommand(
								CMCommand.CMD_AUTO_CONNECT, requestbundle);
					}
				}, mDelayTime);

				DLog.k_service(TAG,
						"Connection all event: ACL_DISCONNECTED -> Device state initialized to " +
						Event.ServiceState.DISCONNECTED.name() + " ");
				BluetoothDevice device = DeviceConverter
						.convertToBluetoothDevice(addrBundle);

				if (device == null) {
					DLog.d_service(TAG,
							"device is null. so return. ");
					return;
				}
				mWearableState.setConnectedState(device, Event.ServiceType.ALL, Event.ServiceState.DISCONNECTED);
				// reset connection step
				AutoConnectSet connectSet = getDeviceSet(device.getAddress());
				if (connectSet == null) {
					DLog.w_service(TAG,
							"connectAll : deviceSet is null. ");
					return;
				}
				connectSet.setCheckPassed(0);
				mWearableState.updateConnectionStep(device,
						WearableState.ConnectionStep.CURRENT_STATUS_INIT);

				// An LE link drop still resets the state and connection step above; only the
				// subscriber notification is skipped.
				if (LE_LINK_TYPE == linkType) { /* LE link disconnection is ignored */
					DLog.i_service(TAG,
							"LINK State changed, le link type. Ignore");
				} else {
					ServiceController.NotifyEvent event = getConnectionManager().getServiceController()
							.getNotifyEventTask(device);
					event.setEventData(addrBundle, Event.ServiceState.DISCONNECTED.name());
					mDelayedNotifyHandler.post(event);
				}
			}

		}
	}

	/**
	 * Clears the BR/EDR connecting flag, then picks the next request. HFP up and SPP down gives an
	 * SPP connect. Both down gives an SCS connect when supported, followed by
	 * RESTART_AUTO_CONNECT. SPP up and HFP down gives an HFP connect when supported. Both up sends
	 * nothing.
	 */
	private void adapterEnabledAction(BluetoothDevice device) {
		boolean sppConnected = mWearableState.isConnected(device, Event.ServiceType.SPP);
		boolean hfpConnected = mWearableState.isConnected(device, Event.ServiceType.HFP);
		DLog.v_service(TAG, "unset BR/EDR Connecting Flag..");
		mWearableState.setBREDRConnectingFlag(device, false);
		if (hfpConnected) {
			if (!sppConnected) {
				Bundle profileBundle = DeviceConverter.convertToItemBundle(device);
				DLog.d_service(TAG, "Request SPP Connectoin for HFP is already connected state");
				requestCommandWithBundleAndString(CMCommand.CMD_CONNECT, profileBundle,
						CMKey.BUNDLE_CMKEY_STRING_SERVICETYPE, Event.ServiceType.SPP.name());
			} else {
				DLog.d_service(TAG, "SPP already connected for old AC");
			}
		} else {
			Bundle profileBundle = DeviceConverter.convertToItemBundle(device);
			if (!sppConnected && mWearableState.isScsSupported(device.getAddress())) {
				DLog.v_service(TAG, "Request SCS Connection");
				requestCommandWithBundleAndString(CMCommand.CMD_CONNECT, profileBundle,
						CMKey.BUNDLE_CMKEY_STRING_SERVICETYPE, Event.ServiceType.SCS.name());
			}
			if (sppConnected) {
				if (mWearableState.isHFPSupported(device.getAddress())) {
					DLog.d_service(TAG, "Request HFP Connection as SPP is already connected state, if HFP is supported");
					requestCommandWithBundleAndString(CMCommand.CMD_CONNECT, profileBundle,
							CMKey.BUNDLE_CMKEY_STRING_SERVICETYPE, Event.ServiceType.HFP.name());
				}
			} else {
				DLog.d_service(TAG, "requestCommand re start" + device.getAddress());
				requestCommandWithBundleAndString(CMCommand.CMD_AUTO_CONNECT, profileBundle,
						CMKey.AUTO_CONNECTION_STRING_STEP, "RESTART_AUTO_CONNECT");
			}
		}
	}

	/**
	 * Each message is handled on ConnectionManager.excutor rather than on the caller's thread.
	 * Messages without an item bundle, or whose bundle converts to no device, are dropped before
	 * dispatch, so every command, CMD_BT_SHUTDOWN included, must carry a device bundle.
	 */
	private class ConnectionControlWorker extends ControlMessageHandler.Worker {
		@Override
		public void work(final CVMessage message) {
			ConnectionManager.excutor.execute(new Runnable() {
				@Override
				public void run() {
					DLog.d_service(TAG, "BluetoothDevice work : " + message.getCmdID());
					Bundle bundle = message.getBundle();
					Bundle itemBundle = (Bundle) bundle.getParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE);
					BluetoothDevice device = null;
					if (itemBundle == null) {
						DLog.w_service(TAG,
								"itembundle is null. so can't make device instance!!");
						return;
					}
					device = DeviceConverter
							.convertToBluetoothDevice(itemBundle);
					if (device == null) {
						DLog.w_service(TAG,
								"device is null. so return");
						return;
					}

					Event.ServiceState spp = mWearableState.getServiceState(
							device, Event.ServiceType.SPP);
					DLog.d_service(TAG,
							"Current State: " + spp.toString());

					switch (message.getCmdID()) {
					case CMCommand.CMD_PAIRING:
						DLog.k_service(TAG, "CMD_PAIRING");
						// The flag is set before bonding starts, so a BONDED event for this
						// address finds it in handleBondState.
						setCreateBondFlag(device.getAddress());
						requestPairing(device, spp, itemBundle);

						// For a device that is already bonded, the waiting connection is scheduled
						// directly instead of waiting for handleBondState.
						if (mWearableState.isBonded(device)) {
							DLog.w_service(TAG, "CMD_PAIRING: the device already bonded!");
							requestWaitingConnectionTask(bundle);
						}
						break;
					case CMCommand.CMD_UNPAIRING:
						DLog.k_service(TAG, "CMD_UNPAIRING");
						requestUnpairing(device, spp, itemBundle);
						break;
					case CMCommand.CMD_AUTO_CONNECT:
						DLog.k_service(TAG, "CMD_AUTO_CONNECT, we should is AutoConnection instance created??");
						triggerAutoConnection(device, bundle);
						break;
					case CMCommand.CMD_RECONNECT:
						DLog.k_service(TAG, "CMD_RECONNECT");
						// The whole command bundle, including any step string, is forwarded to the
						// shared recovery handler.
						if (mRecoveryHandler != null) {
							mRecoveryHandler.sendCommandMessage(device, bundle);
						} else {
							DLog.w_service(TAG,
									"mRecoveryHandler is null");
						}
						break;
					case CMCommand.CMD_FEATURE_EXCHANGE:
						DLog.k_service(TAG, "CMD_FEATURE_EXCHANGE");
						if (device.getAddress() != null) {
							doFeatureExchange(device.getAddress());
						} else {
							DLog.w_service(TAG,
									"CMD_FEATURE_EXCHANGE, device address is null");
						}
						break;
					case CMCommand.CMD_FIND_PEER:
						DLog.k_service(TAG, "CMD_FIND_PEER");
						if (device.getAddress() != null) {
							DLog.d_service(TAG,
									"CMD_FIND_PEER, device address : " + device.getAddress());
							doFindPeer(device.getAddress());
						} else {
							DLog.w_service(TAG,
									"CMD_FIND_PEER, device address is null");
						}
						break;
					case CMCommand.CMD_BT_SHUTDOWN:
						DLog.k_service(TAG, "CMD_BT_SHUTDOWN");
						btShutdown();
						break;
					default:
						DLog.w_service(TAG, "Invalid command ID! Should NOT enter here.");
						break;
					}
				}

				// Replies through response with ERRORTYPE SUCCESS or FAIL, taken from removeBond.
				// The reply carries the same item bundle that came with the command.
				private void requestUnpairing(BluetoothDevice device,
						Event.ServiceState serviceState, Bundle profileBundle) {
					Bundle responseBundle = new Bundle();
					responseBundle
							.putParcelable(
									CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE,
									profileBundle);

					if (device == null) {
						DLog.w_service(TAG, "Bluetooth Device is null");
						responseBundle.putString(CMKey.BUNDLE_CMKEY_STRING_ERRORTYPE,
								"FAIL");
						response(responseBundle);
						return;
					}

					if (removeBond(device)) {
						responseBundle.putString(CMKey.BUNDLE_CMKEY_STRING_ERRORTYPE,
								"SUCCESS");
					} else {
						responseBundle.putString(CMKey.BUNDLE_CMKEY_STRING_ERRORTYPE,
								"FAIL");
					}

					response(responseBundle);
				}

				// SUCCESS means only that createBond started bonding. On failure the bonded-device
				// cache is refreshed before FAIL is sent, which keeps the isBonded check made
				// afterwards by the caller current.
				private boolean requestPairing(BluetoothDevice device, Event.ServiceState serviceState, Bundle profileBundle) {
					Bundle returnBundle = new Bundle();
					returnBundle.putParcelable(
							CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE,
							profileBundle);

					if (device == null) {
						DLog.w_service(TAG, "Bluetooth Device is null");
						returnBundle.putString(CMKey.BUNDLE_CMKEY_STRING_ERRORTYPE, "FAIL");
						response(returnBundle);
						return false;
					}

					if (createBond(device)) {
						returnBundle.putString(CMKey.BUNDLE_CMKEY_STRING_ERRORTYPE,
								"SUCCESS");
						response(returnBundle);
						return true;
					} else {
						DLog.w_service(TAG,
								"create bond fail!! -> update bonded devices");
						mWearableState.updateBondedDevices();
						returnBundle.putString(CMKey.BUNDLE_CMKEY_STRING_ERRORTYPE,
								"FAIL");
						response(returnBundle);
						return false;
					}
				}


				// Makes sure the device has an auto-connect set and lets setAutoConnectionHandler
				// attach a connector if one is missing. The connector is read afterwards and
				// receives the whole command bundle, step string and extras included. If no
				// connector is found, the command is only logged.
				private void triggerAutoConnection(BluetoothDevice device, Bundle bundle) {
					if (device == null) {
						DLog.w_service(TAG, "CMD_AUTO_CONNECT : device is null");
						return;
					}
					if (mWearableState == null) {
						return;
					}
					if (!mWearableState.isContainDeviceSet(device.getAddress())) {
						DLog.d_service(TAG,
								"putDeviceMacForACDeviceSet for CMD_AUTO_CONNECT");
						mWearableState.putDeviceMacForACDeviceSet(device.getAddress());
					}
					AutoConnectSet set = getDeviceSet(device.getAddress());
					if (set == null) {
						DLog.w_service(TAG,
								"CMD_AUTO_CONNECT : deviceSet is null");
						return;
					}
					setAutoConnectionHandler(device);
					DLog.d_service(TAG,
							"request to create AutoConnection instance.. ");
					RecoveryHandler autoConnecter = set.getAutoConnector();
					if (autoConnecter != null) {
						autoConnecter.sendCommandMessage(device, bundle);
					} else {
						DLog.w_service(TAG,
								"AutoConnection instance is not created...please check Android ver or BT ver");
					}
				}
			});
		}
	}

	public void terminate() {
	}
}
