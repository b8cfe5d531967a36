/*
 * Drives Wi-Fi Direct (P2P) links between the host and paired wearables as a one-command-at-a-time
 * state machine. Connect and disconnect requests arrive through the ProfileHandler entry points,
 * run at once when the handler is IDLE, or otherwise wait in a FIFO queue. A command moves through
 * the enable, discovery, P2P connect, accessory socket (SAP) connect and disconnect states. It is
 * advanced by WifiP2pManager listeners and group/peer callbacks, enable/disable events from
 * WifiP2pEventHandler, wearable responses passed to methods such as notifyDisconnectResponse and
 * handleCancelConnection, and a single timeout runnable. Each call that sets IDLE synchronously
 * pulls the next queued command, so state changes can re-enter the machine. Per-device host
 * request counts and a wearable-requested flag decide whether a link may be torn down, and a
 * Bluetooth-to-IP map ties each device to its socket connection.
 */
package com.samsung.android.hostmanager.connectionmanager;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.samsung.android.app.watchmanager.plugin.libfactory.wifi.WifiP2pManagerFactory;
import com.samsung.android.hostmanager.aidl.Constant;
import com.samsung.android.hostmanager.connectionmanager.helper.DeviceConverter;
import com.samsung.android.hostmanager.connectionmanager.iface.message.CMCommand;
import com.samsung.android.hostmanager.connectionmanager.iface.message.CMKey;
import com.samsung.android.hostmanager.connectionmanager.util.DLog;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.accessorymanager.SamAccessoryManager;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class WifiP2pHandler extends ProfileHandler implements WifiP2pManager.GroupInfoListener, WifiP2pManager.PeerListListener {
    private static final String TAG = "WifiP2pHandler";
    /**
     * Timeouts in milliseconds. A connect attempt is first guarded for 40000 ms, or 60000 ms when
     * CommonUtils.isSamsungDevice() is false. From the P2P connect request onward the guard
     * becomes 30000 ms, or 50000 ms on the other path.
     */
    private static final int CONNECTION_TIMEOUT = 40000;
    private static final int WAITING_CONNECT_TIMEOUT = 30000;
    private static final int WAITING_CANCEL_TIMEOUT = 10000;
    private static final int DISCONNECTION_TIMEOUT = 20000;
    private static final int NON_SAMSUNG_TIMEOUT_ADD = 20000;
    /**
     * With a limit of 1, a timed-out WAITING_CONNECT gets exactly one cancel-and-retry cycle
     * before the failure is reported.
     */
    private static final int MAX_CONNECTION_REQUEST_RETRY = 1;
    public static final int MAX_WIFI_SOCKET_CON_RETRY = 3;
    /**
     * FIFO of commands deferred while the handler is busy. The copy-on-write list lets callers
     * remove entries while iterating over it, which removeQueuedDisconnectCmd and
     * notifyWifiP2pConnectFailedEvent both do.
     */
    private final CopyOnWriteArrayList<Command> mCommandList = new CopyOnWriteArrayList<Command>();
    /**
     * Doubles as the placeholder address passed to doNextStep when the state handler does not use
     * one, and as the fallback text of getLastCommandStatus.
     */
    private final static String EMPTY_ADDRESS = "";

    /**
     * Error codes published in the connection error event bundle. ERROR_NO_ERROR is only recorded
     * in the last-command status on success.
     */
    private static final String ERROR_TIMEOUT = "WIFIP2P_CONNECT_TIMEOUT";
    private static final String ERROR_P2P_NOT_SUPPORTED = "WIFIP2P_CONNECT_NOT_SUPPORTED";
    private static final String ERROR_P2P_MANAGER = "WIFIP2P_CONNECT_ERROR";
    private static final String ERROR_BUSY = "WIFIP2P_CONNECT_BUSY";
    private static final String ERROR_NO_ERROR = "WIFIP2P_CONNECT_NO_ERROR";

    private WifiP2pManager.Channel mP2pChannel;
    private WifiP2pManager mWifiP2pManager;
    private WifiP2pEventHandler mWifiP2pEventHandler;
    private ControlCallback mControlCallback;
    /**
     * Set to false only when connect() had to switch P2P on itself. restoreWifiP2p then switches
     * it back off once and resets the flag to true.
     */
    private boolean prevWifiP2pState = true;
    /**
     * Static flags. curWifiP2pState tracks the P2P enabled/disabled events, and wifiState is a
     * snapshot of the Wi-Fi radio taken when a request starts, which disable() uses later to
     * choose between turning off only P2P or the whole radio.
     */
    private static boolean curWifiP2pState = false;
    private static boolean wifiState = false;
    /**
     * mConnectRequestRetryCount counts timer-driven connect retries. mWiFiSocketConRetryCount
     * counts connectSAP calls that had to resolve the device from its IP. Both are zeroed on every
     * reported failure or success.
     */
    private int mConnectRequestRetryCount;
    private int mWiFiSocketConRetryCount;

    /**
     * The command being executed. It is null when the queue drained empty, and most state handlers
     * dereference it.
     */
    private Command mCurCommand;
    private State mHandlerState = State.WIFI_P2P_HANDLER_IDLE;

    /**
     * A handler on the connection manager's looper that only ever carries mConnectionTimerTask, so
     * cancelTimer can clear it wholesale.
     */
    private Handler mConnectionTimerHandler = null;
    private ConnectionTimerTask mConnectionTimerTask = null;
    /**
     * Last observed group role. GROUP_CLIENT, or GROUP_OWNER without any claim on the link, makes
     * onConnectRequested refuse new requests.
     */
    private GroupInfo mCurrentWifiP2pGroupInfo = GroupInfo.UNKNOWN;;
    /*
     * Flag used to hold connection in case connect is requested by the wearable
     */
    private boolean isGearRequestedWifiConnection = false;

    //Used to exchange WifiP2p control messages with the wearable
    private DataExchangeController mDataExchangeController = null;

    /* WiFiDirect */
    private static HashMap<String, Integer> mWifiP2pReqCnt;

    //BT address to IP address of the devices connected over WifiP2p
    private static HashMap<String, String> mDeviceIdIpMap;
    /**
     * Human-readable record of the most recent failure or success, overwritten each time.
     */
    private String mLastCommandStatus;

    /**
     * The request-count and IP maps are static but are replaced on every construction, so a new
     * handler starts with empty bookkeeping.
     */
    WifiP2pHandler (ConnectionManager cm){
        super(cm, Event.ServiceType.WIFIP2P);
        mConnectionTimerHandler = new Handler(ConnectionManager.getCMMainLooper());
        mConnectionTimerTask = new ConnectionTimerTask();
        mWifiP2pReqCnt = new HashMap<String, Integer>();
        mDeviceIdIpMap = new HashMap<String, String>();
        mDataExchangeController = getConnectionManager().getDataExchangeController();
    }

    @Override
    public void initialize() {
        DLog.v_service(TAG, "initialize()");
        initializeP2p();
    }

    @Override
    public void terminate() {
        // Clears the event handler reference, so initialize() must run again before P2P events are
        // delivered.
        mWifiP2pEventHandler.terminate();
        mWifiP2pEventHandler = null;
    }

    @Override
    public boolean onConnectionEventReceived(BluetoothDevice device,
            Bundle bundle) {
        // Connection events are not consumed by this profile; returning false leaves them to other
        // handlers.
        return false;
    }

    @Override
    public boolean onConnectRequested(BluetoothDevice device, Bundle bundle) {
        /*
         * 1. check conditions first.
         * 2. If the conditions are not satisfied, return false.
         * 3. Otherwise connect localWifiP2pMacAddress -> WifiP2p connection result callback(modify Connected State) -> respond(make channel)
         */
    	String localWifiP2pMacAddress = getWifiP2pMacAddress(device.getAddress());
        // The command captures both addresses now. Later discovery and group-client matching
        // compare peers against this P2P MAC case-insensitively.
        Command commandToAdd = new Command(device.getAddress(), localWifiP2pMacAddress,
                Command.CONNECT);

        String caller = bundle.getString(CMKey.BUNDLE_CMKEY_STRING_CALLER);
        // Only the exact caller string "WEARABLE" marks a wearable origin. Any other caller, or a
        // missing one, keeps the default HOST_INITIATION.
        if (caller != null && caller.equals("WEARABLE")) {
            commandToAdd.setCommandFrom(Command.FROM_WEARABLE);
        }
        DLog.d_service(TAG, "onConnectRequested()::device = " + device.getAddress()
        		+ " wifiP2p = " + localWifiP2pMacAddress + " caller ="+ caller);

        // Without a P2P MAC the wearable cannot be discovered, so the request is refused. A
        // wearable-originated request also receives code 3 on this and the busy path below, while
        // accepted requests get code 2.
        if (localWifiP2pMacAddress == null || localWifiP2pMacAddress.isEmpty()) {
            notifyWifiP2pConnectFailedEvent(ERROR_P2P_NOT_SUPPORTED, device.getAddress());
			DLog.w_service(TAG, "[WFD] wifi P2p address is empty");
			if (commandToAdd.getCommandFrom() == Command.FROM_WEARABLE) {
                mDataExchangeController.sendConnectCmdWifiP2p(device.getAddress(), 3);
            }
            return false;
        }
		/*
		 * Refuse the request while the WifiP2p group is occupied,
		 * unless a disconnection is in progress.
		 */
        if (mCurrentWifiP2pGroupInfo == GroupInfo.GROUP_CLIENT
				|| (mCurrentWifiP2pGroupInfo == GroupInfo.GROUP_OWNER
						&& getRequestedCount(device.getAddress()) == 0 && !isGearRequestedWifiConnection)) {
			// A pending disconnect is allowed through because the occupied group is being
			// released. The request is then queued behind it, since the handler is not IDLE.
			if (getHandlerState() != State.WIFI_P2P_HANDLER_WAITING_DISCONNECT) {
				DLog.d_service(TAG, "[WFD] Already occupied. Can not proceed. GroupInfo : "
						+ mCurrentWifiP2pGroupInfo.name());

				notifyWifiP2pConnectFailedEvent(ERROR_BUSY, commandToAdd.getBtAddress());
				if (commandToAdd.getCommandFrom() == Command.FROM_WEARABLE) {
					mDataExchangeController.sendConnectCmdWifiP2p(device.getAddress(), 3);
				}
				return false;
			}
        }

        if (commandToAdd.getCommandFrom() == Command.FROM_WEARABLE) {
            mDataExchangeController.sendConnectCmdWifiP2p(device.getAddress(), 2);
        }

        if (getHandlerState() == State.WIFI_P2P_HANDLER_IDLE) {
			// Snapshots the Wi-Fi radio state before this command may turn anything on. disable()
			// later relies on it.
			wifiState = getWiFiState();
            mCurCommand = commandToAdd;

            connect(device.getAddress());
            return true;
        }
        DLog.d_service(TAG, "[WFD] Handler is busy right now : " + getHandlerState());
        // Queued requests still return true: acceptance means the command will run, not that it
        // has connected.
        addCommand(commandToAdd);
        return true;

    }

	/**
	 * Returns true when the device appears in the connected list for ServiceType.ALL. connect()
	 * requires this before attempting P2P.
	 */
	private boolean isAllConnected(BluetoothDevice device) {
		boolean retVal = false;
		CopyOnWriteArrayList<BluetoothDevice> connectedDevices = mWearableState
				.getConnectedDevices(Event.ServiceType.ALL);

		for (BluetoothDevice connectedDevice : connectedDevices) {
			if (connectedDevice.getAddress().equalsIgnoreCase(device.getAddress())) {
				retVal = true;
			}
		}

		return retVal;
	}

    /*
     * Function to increase the count of host connection requests. Used to find if WifiP2p connection is required for communication
     *
     * @param btAddress - BtAddress of the Device
     */
	private void increaseReqCnt(String btAddress) {
		int cnt = 0;

		if (mWifiP2pReqCnt.containsKey(btAddress)) {
			cnt = mWifiP2pReqCnt.get(btAddress);
		}

		// Pre-increment stores the new count. For example, an absent key starts at 0 and stores 1,
		// and a key holding 1 becomes 2.
		mWifiP2pReqCnt.put(btAddress, ++cnt);
		DLog.d_service(TAG, "increaseRequestCount - " + cnt);
	}

    /*
     * Function to decrease the count of host connection requests. Used to find if WifiP2p connection is required for communication
     *
     * @param btAddress - BtAddress of the Device
     */
	private void decreaseReqCnt(String btAddress) {
		int cnt = 0;
		if (mWifiP2pReqCnt.containsKey(btAddress)) {
			cnt = mWifiP2pReqCnt.get(btAddress);
			// Clamps at zero, so an extra disconnect cannot drive the count negative. An absent
			// key is left absent.
			mWifiP2pReqCnt.put(btAddress, --cnt >= 0 ? cnt : 0);
		}

		DLog.d_service(TAG, "decreaseRequestedCount - " + cnt);
    }

    /*
     * Function to reset the request counters when the WifiP2p connection is gone.
     */
    private void clearRequestedCount() {
        // Called only when the group is seen to have no clients, so every device's host claim and
        // the wearable claim are dropped together.
        mWifiP2pReqCnt.clear();
        isGearRequestedWifiConnection = false;
        DLog.d_service(TAG, "clearRequestedCount");
    }

	private int getRequestedCount(String btAddress) {
		int count = 0;
		if (mWifiP2pReqCnt.containsKey(btAddress)) {
			count = mWifiP2pReqCnt.get(btAddress);
		}

		DLog.d_service(TAG, "getRequestedCount - " + btAddress + " : " + count);
		return count;
	}

    /*
     * Function to Update IP Address that is used for making socket connection
     *
     * @param btAddress The btAddress
     * @param ipAddress The ipAddress
     */
	private void setIPAddress(String btAddress, String ipAddress) {
		DLog.d_service(TAG, "setIPAddress - btAddress : " + btAddress + "  ipAddress : "
				+ ipAddress);
		// Overwrites any earlier IP for the device. getDeviceId later reverses this map, and
		// disconnectSAP removes the entry.
		mDeviceIdIpMap.put(btAddress, ipAddress);
    }

    /*
     * Return Current command related with P2p connection
     */
    private Command getCurrentCommand() {
        return mCurCommand;
    }

    /*
     * Function to create socket connection with the ConnectMgr Server
     */
	public void connectSAP(String btAddress, String ipAddress) {
		// Opens the socket link once the wearable's P2P IP is known. A null btAddress means the
		// device must be found from an IP already in the map, which counts as a socket retry.
		DLog.d_service(TAG, "connectSAP - btAddress : " + btAddress + " ipAddress : " + ipAddress);

		if (ipAddress == null) {
			DLog.w_service(TAG, "connectSAP - ipAddress is NULL!");
			return;
		}

        if (btAddress == null) {
            btAddress = getDeviceId(ipAddress);
            // The retry counter is bumped whether or not the lookup succeeds. Callers can compare
            // it against MAX_WIFI_SOCKET_CON_RETRY through getWiFiSocketConRetryCount.
            mWiFiSocketConRetryCount++;
        }

		if (btAddress == null) {
			DLog.w_service(TAG, "connectSAP() btAddress is NULL!");
			return;
		}

		SamAccessoryManager mAccessoryManager = null;
		try {
            mAccessoryManager = SamAccessoryManager.getInstance(getConnectionManager()
                    .getApplicationContext(), getConnectionManager().getEventHandler()
                    .getAccessoryEventCallback());

		} catch (SsdkUnsupportedException e) {
			DLog.w_service(TAG, "[WFD] SsdkUnsupportedException: SamAccessoryManager.getDefaultInstance");
		} catch (Exception e) {
			DLog.w_service(TAG, "[WFD] Exception: SamAccessoryManager.getDefaultInstance");
		}

        // The mapping is stored even when the accessory manager could not be obtained, so a later
        // disconnectSAP or getDeviceId still resolves this device.
        setIPAddress(btAddress, ipAddress);
        if (mAccessoryManager != null) {
            try {
                // 1 : WiFi transport
                mAccessoryManager.connect(ipAddress, Constant.TRANSPORT_WIFI);
                DLog.k_service(TAG, "[SAP] mAccessoryManager.connect called - TRANSPORT_WIFI");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /*
     * Function to decide whether to perform disconnection or not based on the connection request count and current command
     *
     * @param btAddress - BtAddress of the Device
     */
    boolean isPermitDisconnect(String btAddress) {
		// Side effect: every call clears the wearable-requested flag, so a held connection is
		// released as soon as permission is asked. Permission needs no host request for the device
		// and either no current command or one that came from the wearable.
		boolean permitDisconnect = false;

		isGearRequestedWifiConnection = false;
		if (getRequestedCount(btAddress) <= 0
				&& (getCurrentCommand() == null || getCurrentCommand().getCommandFrom() == Command.FROM_WEARABLE)) {
			permitDisconnect = true;
		}

		DLog.d_service(TAG, "[WFD] isPermitDisconnect for device: " + btAddress + " is "
				+ permitDisconnect);

        return permitDisconnect;
    }

    /*
     * Function to handle the disconnect response received from the wearable
     *
     * @param res Disconnect response success(2)/fail(3)
     * @param btAddress - BtAddress of the Device
     */
	void notifyDisconnectResponse(int res, String btAddress) {
		// Responses arriving in any other state are ignored. Any res value other than 2 or 3
		// changes nothing even in WAITING_DISCONNECT.
		if (getHandlerState() == State.WIFI_P2P_HANDLER_WAITING_DISCONNECT) {
			if (res == 2) {
				BluetoothDevice btDevice = DeviceConverter.getBluetoothDevice(btAddress);

				// If the link already dropped, nothing is left to wait for, and going IDLE starts
				// the next queued command. Otherwise the device is marked DISCONNECTING and the
				// group callback finishes the job.
				if (mWearableState.getServiceState(btDevice, Event.ServiceType.WIFIP2P) == Event.ServiceState.DISCONNECTED) {
					cancelTimer();
					setHandlerState(State.WIFI_P2P_HANDLER_IDLE);
				} else {
					setWearableConnectedState(btAddress, Event.ServiceState.DISCONNECTING);
					/*
					 * Need to set the current command to disconnect, otherwise, when all connection is terminated, the handler
					 * will not return to idle, as curCommand is null.
					 */
					String wifiP2pMacAddress = getWifiP2pMacAddress(btAddress);
					if (wifiP2pMacAddress != null) {
						mCurCommand = new Command(btAddress, wifiP2pMacAddress, Command.DISCONNECT);
					}
				}
			} else if (res == 3) {
				cancelTimer();
				setHandlerState(State.WIFI_P2P_HANDLER_IDLE);
				// A refused disconnect means the wearable still wants the link. Setting the flag
				// keeps later busy checks in onConnectRequested from refusing this group owner.
				isGearRequestedWifiConnection = true;
			}
		} else {
			DLog.w_service(TAG, "Received disconnect response but handler state is not \"WAITING_DISCONNECT\".");
		}
	}

    /*
     * Function to cancel connection and make the other devices in the list to do the next step
     */
	@Override
	public boolean onCancelRequested(BluetoothDevice device, Bundle bundle) {
		boolean ret = false;

		DLog.d_service(TAG, "onCancelRequested");
        // Not yet connected means an attempt is in flight and is cancelled. An established link
        // goes through the normal request-counted disconnect instead.
        if (device != null && device.getAddress() != null) {
            if (!isWifiP2pConnected(device.getAddress())) {
                DLog.d_service(TAG, "WiFi P2P of Device(" + device.getAddress() + ") is not connected");
                cancelConnection(device.getAddress());
			} else {
				onDisconnectRequested(device, bundle);
			}

			ret = true;
		} else {
			DLog.w_service(
					TAG,
					"Device information is null"
					);
		}

		return ret;
	}

    /*
     * Function to check if the state is ready for disconnecting WifiP2p
     */
    @Override
    public boolean onDisconnectRequested(BluetoothDevice device, Bundle bundle) {
        DLog.d_service(TAG, "onDisconnectRequested for " + device.getAddress());
        if (!isWifiP2pConnected(device.getAddress())) {
            DLog.w_service(TAG, "WifiP2p is not connected for device(" + device.getAddress() + ")");
            // Also returns false if the device's link is in progress but not yet CONNECTED. Such
            // cases are handled by onCancelRequested.
            return false;
        }

        if (getHandlerState() != State.WIFI_P2P_HANDLER_IDLE) {
            DLog.d_service(TAG, "Handler is busy : " + getHandlerState());
            // The command is queued even if the P2P MAC lookup returned null. Disconnect commands
            // only use the Bluetooth address.
            String localP2pAddress = getWifiP2pMacAddress(device.getAddress());
            addCommand(new Command(device.getAddress(), localP2pAddress, Command.DISCONNECT));
            return true;
        }

        disconnect(device.getAddress());
        // Returns true even when disconnect() only decremented the request count and sent nothing.
        return true;
    }

    /****************************************************************************
     * Private Functions
     ****************************************************************************/
    /*
     * Function used to initialize P2p Connection
     */
    private void initializeP2p() {
        Context context = getConnectionManager().getApplicationContext();

        mWifiP2pManager = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
        // The channel delivers on the application's main looper, while the timer runs on the
        // connection manager's looper.
        mP2pChannel = mWifiP2pManager.initialize(context, context.getMainLooper(), null);
        DLog.d_service(TAG, "initializeP2p, mWifiP2pManager : " + mWifiP2pManager + " mP2pChannel : "
                + mP2pChannel);

        // The event handler receives this object as group and peer listener, and the control
        // callback registered below feeds it enable/disable events.
        mWifiP2pEventHandler = new WifiP2pEventHandler(getConnectionManager(), mWifiP2pManager, mP2pChannel, this);
        mWifiP2pEventHandler.registerCallback(getControlCallback(), CMKey.SERVICE);
    }

    /*
     * Function to Connect Wearable device
     */
    private boolean connect(String btAddress) {
        int connectedTimeout = CONNECTION_TIMEOUT;
        DLog.d_service(TAG, "connect()");

        BluetoothDevice btDevice = DeviceConverter.getBluetoothDevice(btAddress);
        // A device that is not connected in the ServiceType.ALL list fails immediately with
        // ERROR_P2P_MANAGER and no state change, and fetchNextCommand then skips to the next
        // command.
        if (btDevice != null && !isAllConnected(btDevice)) {
            DLog.w_service(
                    TAG,
                    "[WFD] HFP, SPP not connected for device("
                            + btDevice.getAddress() + ")"
                            );
            notifyWifiP2pConnectFailedEvent(ERROR_P2P_MANAGER);
            return false;
        }

		CopyOnWriteArrayList<BluetoothDevice> connectedList = mWearableState
				.getConnectedDevices(Event.ServiceType.WIFIP2P);
        //If Already device is in list and again a request is sent to connect the same device
		for (BluetoothDevice connectedDevice : connectedList) {
			if (connectedDevice.getAddress().equalsIgnoreCase(btAddress)) {
				DLog.d_service(TAG, "[WFD] Already connected");
				notifyWifiP2pConnectState(btAddress, Event.ServiceState.CONNECTED);
				if (getCurrentCommand().getCommandFrom() != Command.FROM_WEARABLE) {
					increaseReqCnt(getCurrentCommand().getBtAddress());
				} else {
					isGearRequestedWifiConnection = true;
				}
				return false;
			}
        }

        setWearableConnectedState(btAddress, Event.ServiceState.CONNECTING);

        if (!CommonUtils.isSamsungDevice()) {
            //Non-Samsung devices get additional time to connect
            connectedTimeout = connectedTimeout + NON_SAMSUNG_TIMEOUT_ADD;
        }
        // Starts the overall guard before P2P is brought up. doNextStep later replaces it with the
        // shorter WAITING_CONNECT timer.
        setTimer(connectedTimeout);

        if (mWifiP2pManager == null || mP2pChannel == null) {
            initializeP2p();
        }

        if (mCurCommand != null) {
            // P2P off: the command parks in WAITING_ENABLE until the enabled event calls
            // doNextStep, which re-enters connect() and takes the discovery branch. The off switch
            // turns P2P back on only when CommonUtils.isSamsungDevice() is true; otherwise it
            // returns false with the timer still armed.
            if (!curWifiP2pState) {
                if (!CommonUtils.isSamsungDevice()) {
                    DLog.i_service(TAG, "connect() : non-samsung can not turn on wifi");
                    return false;
                }
                // Remember that this handler switched P2P on, so restoreWifiP2p turns it off again
                // after the attempt ends.
                prevWifiP2pState = false;

                setHandlerState(State.WIFI_P2P_HANDLER_WAITING_ENABLE);
                enable();
            } else {
                if (getCurrentCommand().getCommandFrom() == Command.HOST_INITIATION) {
                    mDataExchangeController.sendConnectCmdWifiP2p(btAddress, 1);
                }
                setHandlerState(State.WIFI_P2P_HANDLER_WAITING_DISCOVERY);
                // Discovery is started 100 ms later on a fresh Handler, so cancelTimer does not
                // cancel this post.
                new Handler(ConnectionManager.getCMMainLooper()).postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        startDiscovery();
                    }
                }, 100);
            }

            return true;
        }

        return false;
    }

    /*
     * Function to set the timer for the requested command
     */
    private void setTimer(int time) {
        // Cancelling first keeps at most one timer pending. A time of 0 only cancels.
        cancelTimer();
        if (time != 0) {
            DLog.d_service(TAG, "setTimer time : " + time);
            mConnectionTimerHandler.postDelayed(mConnectionTimerTask, time);
        }
    }

    /*
     * Function to stop the timer
     */
    private void cancelTimer() {
        DLog.d_service(TAG, "cancelTimer");
        mConnectionTimerHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Timeout action depends on the current command and state. An expired WAITING_CONNECT is
     * retried once by asking the wearable to cancel and waiting 10000 ms for
     * handleCancelConnection to reconnect. A second expiry, or any other connect state, reports
     * ERROR_TIMEOUT and cancels. Example: on the first expiry the count goes from 0 to 1 and a
     * cancel is sent. If the 10 s timer then fires, 1 is not below 1, so the failure path runs.
     */
    private class ConnectionTimerTask implements Runnable {
        @Override
        public void run() {
            if (getCurrentCommand() != null) {
                DLog.w_service(TAG, "Connection TIMER EXPIRED! btAddress : " + getCurrentCommand().getBtAddress());
                if (getCurrentCommand().getCommand() == Command.CONNECT) {
                    if (getHandlerState() == State.WIFI_P2P_HANDLER_WAITING_CONNECT &&
                            mConnectRequestRetryCount < MAX_CONNECTION_REQUEST_RETRY) {
                        DLog.d_service(TAG, "Retry : " + mConnectRequestRetryCount + "State : " + getHandlerState().name());
                        mConnectRequestRetryCount++;
                        mDataExchangeController.sendCancelConnectWifiP2p(getCurrentCommand().getBtAddress());
                        //Start the timer so that HOST can process next step after timer expires;
                        setTimer(WAITING_CANCEL_TIMEOUT);
                    } else {
                        notifyWifiP2pConnectFailedEvent(ERROR_TIMEOUT);
                        cancelConnection(getCurrentCommand().getBtAddress());
                    }
                } else {
                    if (getHandlerState() == State.WIFI_P2P_HANDLER_WAITING_DISCONNECT) {
                        // A disconnect the wearable never completed is forced locally by
                        // dissolving the group.
                        removeGroup();
                    } else if ((getHandlerState() == State.WIFI_P2P_HANDLER_WAITING_DISCOVERY) &&
                            !canUseSemWifiP2p()) {
                        new Handler(ConnectionManager.getCMMainLooper()).postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        stopDiscovery();
                                    }
                                }, 100);
                    }

                }
            } else {
                // No current command: the timeout is reported without a device (nothing is
                // published, only the status is recorded), and going IDLE pulls the next queued
                // command.
                notifyWifiP2pConnectFailedEvent(ERROR_TIMEOUT);
                setHandlerState(State.WIFI_P2P_HANDLER_IDLE);
            }

            // Runs on every expiry. showToast displays only in debuggable builds and always logs.
            showToast("WiFi Direct connection TIME OUT");
        }
    }

    /*
     * Function to get WifiP2p Configuration
     *
     * @param deviceAddress - Wifi P2p address of the device
     */
	private WifiP2pConfig getWifiP2pConfig(String deviceAddress) {
		// PBC is push-button WPS, and 15 is the highest group owner intent Android accepts, so
		// this side asks to be group owner. onGroupInfoAvailable expects that role when it checks
		// client lists.
		WifiP2pConfig config = new WifiP2pConfig();
		config.deviceAddress = deviceAddress;
		DLog.d_service(TAG, "config.deviceAddress : " + config.deviceAddress);
        config.wps.setup = WpsInfo.PBC;
        config.groupOwnerIntent = 15;

        return config;
    }

    /*
     * Function to check if the Samsung WifiP2p API can be used on this device.
     */
	private Boolean canUseSemWifiP2p() {
		// True only when CommonUtils.isSamsungDevice() holds and the platform is Android 12 (API
		// 31, VERSION_CODES.S) or older. This selects the factory P2P calls over the plain
		// WifiManager and WifiP2pManager paths.
		return CommonUtils.isSamsungDevice() && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S);
	}

    /*
     * Function to enable Wifi P2p module
     */
	private void enable() {
		DLog.d_service(TAG, "[WFD] enable()");

        if (mWifiP2pManager == null || mP2pChannel == null) {
            initializeP2p();
        }
        try {
			if (canUseSemWifiP2p()) {
                WifiP2pManagerFactory.get().enableP2p(mWifiP2pManager, mP2pChannel);
            } else {
                WifiManager manager = (WifiManager) getConnectionManager().getApplicationContext()
                		.getSystemService(Context.WIFI_SERVICE);
                // Without the factory path, P2P is brought up by switching the whole Wi-Fi radio
                // on. The enabled event still arrives through the control callback.
                manager.setWifiEnabled(true);
            }
        } catch (Exception e) {
            // Failures are swallowed, so no enabled event follows and the pending connection timer
            // ends the attempt.
            e.printStackTrace();
			DLog.w_service(TAG, "[WFD] enable() exception");
        }
    }

    /*
     * Function to disable Wifi P2p module
     */
	private void disable() {
		DLog.d_service(TAG, "[WFD] disable(), State is " + getHandlerState().name());

        if (mWifiP2pManager == null || mP2pChannel == null) {
            initializeP2p();
        }

		if (canUseSemWifiP2p()) {
            // If Wi-Fi was off when the request started, the whole radio is turned off again.
            // Otherwise only P2P is disabled, leaving the user's Wi-Fi on.
            if (!wifiState) {
                disableWiFi();
            } else {
                WifiP2pManagerFactory.get().disableWifiP2p(mWifiP2pManager, mP2pChannel);
            }
        } else {
            disableWiFi();
        }
    }

    /*
     * Function to start the discovery of other available wifi P2p devices
     */
    private void startDiscovery() {
        DLog.d_service(TAG, "startDiscovery()");
        if (mWifiP2pManager != null && mP2pChannel != null) {
			if (canUseSemWifiP2p()) {
                // The listener only reports whether the discovery request was accepted. Matching
                // peers arrive later through onPeersAvailable.
                WifiP2pManagerFactory.get().discoverPeers(mWifiP2pManager, mP2pChannel, getDiscoveryListener());
            } else {
                mWifiP2pManager.discoverPeers(mP2pChannel, getDiscoveryListener());
            }
        } else {
            DLog.w_service(TAG, "startDiscovery() wifiP2pManager is not initialized!");
        }
    }

    /*
     * Function to stop the discovery of other available wifi P2p devices
     */
    private void stopDiscovery() {
        DLog.d_service(TAG, "stopDiscovery()");
        if (mWifiP2pManager != null && mP2pChannel != null) {
            mWifiP2pManager.stopPeerDiscovery(mP2pChannel, getDiscoveryListener());
        } else {
            DLog.w_service(TAG, "stopDiscovery() wifiP2pManager is not initialized!");
        }
    }

    /*
     * Function to remove the group connected by Wifi P2p
     */
    private void removeGroup() {
        DLog.d_service(TAG, "removeGroup()");
        if (mWifiP2pManager != null && mP2pChannel != null) {
            // A successful removal is not acted on here. The empty group reported to
            // onGroupInfoAvailable completes the disconnect.
            mWifiP2pManager.removeGroup(mP2pChannel, getRemoveGroupListener());
        } else {
            DLog.w_service(TAG, "removeGroup() wifiP2pManager is not initialized!");
        }
    }

    /**
     * Created lazily and cached, so the same callback instance is registered on every
     * re-initialization.
     */
    private ControlCallback getControlCallback() {
        if (mControlCallback == null) {
            mControlCallback = new ControlCallback() {
                @Override
                public void onReceivedEvent(int eventId, Bundle args, Intent intent) {
                    // 576 : WifiP2p enabled, 577 : WifiP2p disabled
                    if (eventId == CMCommand.EVENT_WIFIP2P_ENABLED) {
                        curWifiP2pState = true;
                        DLog.d_service(TAG, "WifiP2p Enabled");

                        if (getHandlerState() == State.WIFI_P2P_HANDLER_WAITING_ENABLE) {
                            // Resumes a connect that was waiting for P2P. Outside WAITING_ENABLE,
                            // the group info is requested instead so the cached group role is
                            // refreshed.
                            if (mCurCommand != null) {
                                doNextStep(mCurCommand.getBtAddress());
                            }
                        } else {
                            mWifiP2pManager.requestGroupInfo(mP2pChannel, WifiP2pHandler.this);
                        }

                    } else if (eventId == CMCommand.EVENT_WIFIP2P_DISABLED) {
                        DLog.d_service(TAG, "WifiP2p Disabled");
						// The failure is reported before resetHandler, because resetting goes IDLE
						// and refills or clears mCurCommand, and the failure event needs the
						// current command's device.
						notifyWifiP2pConnectFailedEvent(ERROR_P2P_MANAGER);
                        curWifiP2pState = false;
                        resetHandler();

						CopyOnWriteArrayList<BluetoothDevice> connectedList = mWearableState
								.getConnectedDevices(Event.ServiceType.WIFIP2P);
                        // Every P2P-connected device is marked DISCONNECTED and its socket link
                        // closed, since the group is gone with P2P.
                        for (BluetoothDevice connectedDevice : connectedList) {
							setWearableConnectedState(connectedDevice.getAddress(),
									Event.ServiceState.DISCONNECTED);
                            disconnectSAP(connectedDevice.getAddress());
                        }
                    }
                }
            };
        }
        return mControlCallback;
    }

    private void resetHandler() {
        // Marks P2P as not switched on by this handler, so no later restore disables it. The queue
        // is cleared before going IDLE, so the IDLE step finds nothing and leaves mCurCommand
        // null.
        prevWifiP2pState = true;
        getCommandList().clear();
        mWifiP2pReqCnt.clear();
        cancelTimer();
        setHandlerState(State.WIFI_P2P_HANDLER_IDLE);
    }

    /*
     * Function to facilitate the disconnection of the Wifi P2p Connection
     *
     * @param btAddress - BtAddress of the Device
     */
    private boolean disconnect(String btAddress) {
		boolean isRequested = false;

		DLog.d_service(TAG, "disconnect()");

		// Disconnect is reference counted. For example, two host connects leave a count of 2: the
		// first disconnect only lowers it to 1 and returns false, and the second reaches 0, arms
		// the 20000 ms timer, enters WAITING_DISCONNECT and asks the wearable to disconnect.
		decreaseReqCnt(btAddress);
		int cnt = getRequestedCount(btAddress);

		if (cnt <= 0) {
			isRequested = true;
			setTimer(DISCONNECTION_TIMEOUT);
			setHandlerState(State.WIFI_P2P_HANDLER_WAITING_DISCONNECT);
			mDataExchangeController.sendDisconnectWifiP2p(btAddress);
        }

        return isRequested;
    }

    /*
     * Function to check if WifiP2p is connected or not
     *
     * @param btAddress - BtAddress of the Device
     */
	private boolean isWifiP2pConnected(String btAddress) {
		boolean connectionEnabled = false;

		CopyOnWriteArrayList<BluetoothDevice> connectedDevices = mWearableState
				.getConnectedDevices(Event.ServiceType.WIFIP2P);
		for (BluetoothDevice connectedDevice : connectedDevices) {
			// Case-insensitive match against the P2P-connected list from the wearable state.
			if (btAddress.equalsIgnoreCase(connectedDevice.getAddress())) {
				connectionEnabled = true;
			}
		}

		DLog.d_service(TAG, "WiFi P2P of Device(" + btAddress + ") connection : "
                + connectionEnabled);

        return connectionEnabled;
    }

    private WifiP2pManager.ActionListener getConnectListener() {
        return new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                showToast("P2p Connect request Success");
            }

            @Override
            public void onFailure(int reason) {
                showToast("P2p Connect request FAIL = " + reason);
                // Only BUSY and ERROR publish a failure. Other reasons, such as P2P being
                // unsupported, just end the attempt. Every failure goes IDLE, which starts the
                // next queued command.
                if (reason == WifiP2pManager.BUSY || reason == WifiP2pManager.ERROR) {
                    DLog.w_service(TAG, "ConnectListener Fail : ERROR");
                    notifyWifiP2pConnectFailedEvent(ERROR_P2P_MANAGER);
                }
                setHandlerState(State.WIFI_P2P_HANDLER_IDLE);
            }

        };
    }

    private WifiP2pManager.ActionListener getDiscoveryListener() {
        return new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                showToast("P2p discovery Success");
            }

            @Override
            public void onFailure(int reason) {
                showToast("P2p discovery FAIL = " + reason);
                // A rejected discovery fails the command and frees the handler for the next queued
                // one.
                notifyWifiP2pConnectFailedEvent(ERROR_P2P_MANAGER);
                setHandlerState(State.WIFI_P2P_HANDLER_IDLE);
            }

        };
    }

    private WifiP2pManager.ActionListener getRemoveGroupListener() {
        return new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                showToast("P2p removeGroup Success");
            }

            @Override
            public void onFailure(int reason) {
                showToast("P2p removeGroup FAIL = " + reason);
            }

        };
    }

    @Override
    public void onPeersAvailable(WifiP2pDeviceList peers) {
        DLog.d_service(TAG, "onPeersAvailable() success");

        // Only a peer whose address matches the current command while in WAITING_DISCOVERY
        // advances the machine. That step moves to WAITING_CONNECT, so a repeated match later in
        // the list does not connect twice.
        for (WifiP2pDevice device : peers.getDeviceList()) {
            DLog.d_service(TAG, "onPeersAvailable list : " + device.deviceAddress);

            if (getHandlerState() == State.WIFI_P2P_HANDLER_WAITING_DISCOVERY && getCurrentCommand() != null
                    && getCurrentCommand().getWifiP2pAddress().equalsIgnoreCase(device.deviceAddress)) {
                DLog.d_service(TAG, "  -> Addr matched connect to " + device.deviceAddress);
                // The peer's P2P address is passed on, and doNextStep uses it as the WifiP2pConfig
                // target.
                doNextStep(device.deviceAddress);
            }
        }
    }

    @Override
    public void onGroupInfoAvailable(WifiP2pGroup info) {
        DLog.d_service(TAG, "onGroupInfoAvailable WifiP2pGroup : " + info);

        if (isWifiP2pDisconnected(info)) {
            // No connected or invited clients means every link is gone. All bonded devices are
            // marked disconnected and their socket links closed, whatever was pending.
            clearRequestedCount();

            CopyOnWriteArrayList<BluetoothDevice> bondedList = mWearableState
                    .getBondedDevices();
            for (BluetoothDevice connectedDevice : bondedList) {
                setWearableConnectedState(connectedDevice.getAddress(), Event.ServiceState.DISCONNECTED);
                disconnectSAP(connectedDevice.getAddress());
            }

            if (getHandlerState() == State.WIFI_P2P_HANDLER_WAITING_DISCONNECT) {
                cancelTimer();
                setHandlerState(State.WIFI_P2P_HANDLER_IDLE);
            }
            // Checked again after the previous block because going IDLE may already have started a
            // queued command. P2P is restored only if the handler is still idle.
            if (getHandlerState() == State.WIFI_P2P_HANDLER_IDLE) {
                restoreWifiP2p();
            }
            mCurrentWifiP2pGroupInfo = GroupInfo.UNKNOWN;
        } else if (info.isGroupOwner() && info.getClientList() != null) {
            Collection<WifiP2pDevice> bluetoothDevices = info.getClientList();

            if (getHandlerState() == State.WIFI_P2P_HANDLER_WAITING_CONNECT) {
                checkConnection(bluetoothDevices);
            } else if (getHandlerState() == State.WIFI_P2P_HANDLER_WAITING_DISCONNECT) {
                checkDisconnection(bluetoothDevices);
            }

            mCurrentWifiP2pGroupInfo = GroupInfo.GROUP_OWNER;

        } else if (!info.isGroupOwner()) {
            DLog.w_service(TAG, "I'm not a group owner");
            mCurrentWifiP2pGroupInfo = GroupInfo.GROUP_CLIENT;
        }
    }

    private boolean isWifiP2pDisconnected(WifiP2pGroup info) {
        // A null group counts as disconnected. INVITED clients count as present so a link that is
        // still forming is not torn down.
        boolean disconnected = true;
        if (info != null) {
            for (WifiP2pDevice client : info.getClientList()) {
                if (client.status == WifiP2pDevice.CONNECTED ||
                        client.status == WifiP2pDevice.INVITED) {
                    disconnected = false;
                    break;
                }
            }
        }
        DLog.d_service(TAG, "isWifiP2pDisconnected : " + disconnected);
        return disconnected;
    }

    private void checkDisconnection(Collection<WifiP2pDevice> bluetoothDevices) {
        int p2pClientNum = bluetoothDevices.size();

		CopyOnWriteArrayList<BluetoothDevice> connectedList = mWearableState
				.getConnectedDevices(Event.ServiceType.WIFIP2P);

		for (BluetoothDevice connectedDevice : connectedList) {
            // i counts clients checked before a match. Reaching the list size means no match: with
            // 2 clients and the device absent, i ends at 2, which equals the size, so the device
            // is treated as gone. With a null P2P MAC, i stays 0 and matches only an empty list.
            int i = 0;
			String clientMacAddress = getWifiP2pMacAddress(connectedDevice.getAddress());
            if (clientMacAddress != null) {
                for (WifiP2pDevice bluetoothDevice : bluetoothDevices) {
                    if (clientMacAddress.equalsIgnoreCase(bluetoothDevice.deviceAddress)) {
                        DLog.d_service(TAG, "Device found btAddress:" + connectedDevice.getAddress());
                        break;
                    }
                    i++;
                }
            }
            //Device is not in P2P client list so should be disconnected
            if (p2pClientNum == i) {
                showToast("P2p disconnected!");
                doNextStep(connectedDevice.getAddress());
            }
        }
    }

    private void checkConnection(Collection<WifiP2pDevice> bluetoothDevices) {
        DLog.d_service(TAG, "checkConnection");
        Command cntProfileCommand = getCurrentCommand();

        if (cntProfileCommand == null) {
            return;
        }

        for (WifiP2pDevice bluetoothDevice : bluetoothDevices) {
            // A matching client confirms the P2P link. The WAITING_CONNECT step ignores the
            // address, hence EMPTY_ADDRESS.
            if (cntProfileCommand.getWifiP2pAddress().equalsIgnoreCase(bluetoothDevice.deviceAddress)) {
                showToast("P2p Connected!");
                doNextStep(EMPTY_ADDRESS);
            }
        }
    }

    /**
     * Advances the current command by one step according to the handler state. The meaning of
     * btAddress depends on the state: a Bluetooth address for ENABLE, SAP_CONNECT and DISCONNECT,
     * a P2P address for DISCOVERY, and unused for IDLE and CONNECT.
     */
    private void doNextStep(String btAddress) {
		DLog.d_service(TAG, "doNextStep() state : " + getHandlerState().name());

        switch (getHandlerState()) {
        case WIFI_P2P_HANDLER_IDLE:
            cancelTimer();
            // Reached on every switch to IDLE, so finishing one command immediately starts the
            // next queued one.
            fetchNextCommand();
            break;

        case WIFI_P2P_HANDLER_WAITING_ENABLE:
            connect(btAddress);
            break;

        case WIFI_P2P_HANDLER_WAITING_DISCOVERY:
            // On the factory path discovery is stopped before connecting and the guard becomes
            // 30000 ms. Otherwise discovery is left running, and the guard is 50000 ms with the
            // extra time added.
            if (canUseSemWifiP2p()) {
                new Handler(ConnectionManager.getCMMainLooper()).postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                stopDiscovery();
                            }
                        }, 100);

                setTimer(WAITING_CONNECT_TIMEOUT);
            } else {
                setTimer(WAITING_CONNECT_TIMEOUT + NON_SAMSUNG_TIMEOUT_ADD);
            }

            mWifiP2pManager.connect(mP2pChannel, getWifiP2pConfig(btAddress), getConnectListener());
            setHandlerState(State.WIFI_P2P_HANDLER_WAITING_CONNECT);
            break;

        case WIFI_P2P_HANDLER_WAITING_CONNECT:
            // The IP request is sent only when CommonUtils.isSamsungDevice() is true. The socket
            // link itself starts in connectSAP once an IP is supplied.
            if (CommonUtils.isSamsungDevice()) {
                mDataExchangeController.sendRequestWifiP2pIpAddress(getCurrentCommand()
                        .getBtAddress());
            }

            setHandlerState(State.WIFI_P2P_HANDLER_WAITING_SAP_CONNECT);

            // The link counts as claimed from here: a host request adds to the count that
            // disconnect() must bring back to zero, and a wearable request sets the hold flag.
            if (getCurrentCommand().getCommandFrom() != Command.FROM_WEARABLE) {
                increaseReqCnt(getCurrentCommand().getBtAddress());
            } else {
                isGearRequestedWifiConnection = true;
            }
            break;

        case WIFI_P2P_HANDLER_WAITING_SAP_CONNECT:
            BluetoothDevice btDevice = DeviceConverter.getBluetoothDevice(btAddress);
			// Writes the wearable state directly rather than through setWearableConnectedState.
			// processConnectionSuccess has already published CONNECTED before calling this step.
			mWearableState.setConnectedState(btDevice, Event.ServiceType.WIFIP2P,
					Event.ServiceState.CONNECTED);
            setHandlerState(State.WIFI_P2P_HANDLER_IDLE);
            break;

        case WIFI_P2P_HANDLER_WAITING_DISCONNECT:
            cancelTimer();
			setWearableConnectedState(btAddress, Event.ServiceState.DISCONNECTED);
            disconnectSAP(btAddress);

            // Several devices can leave one group. Only the departure of the current command's
            // device ends the disconnect and frees the handler.
            if (mCurCommand != null && btAddress.equalsIgnoreCase(mCurCommand.getBtAddress())) {
                setHandlerState(State.WIFI_P2P_HANDLER_IDLE);
            }
            break;

        default:
            DLog.w_service(TAG, "Shouldn't be here!");
            break;
        }
    }

    private void cancelConnection(String btAddress) {
        DLog.d_service(TAG, "cancelConnection");

		// The device is marked DISCONNECTED first, which also drops its queued disconnect commands
		// and publishes the change.
		setWearableConnectedState(btAddress, Event.ServiceState.DISCONNECTED);

        switch (getHandlerState()) {
        case WIFI_P2P_HANDLER_IDLE:
            return;

        case WIFI_P2P_HANDLER_WAITING_ENABLE:
                mDataExchangeController.sendCancelConnectWifiP2p(btAddress);
            restoreWifiP2p();
            break;

        case WIFI_P2P_HANDLER_WAITING_DISCOVERY:
        case WIFI_P2P_HANDLER_WAITING_CONNECT:
			mDataExchangeController.sendCancelConnectWifiP2p(btAddress);
			CopyOnWriteArrayList<BluetoothDevice> connectedDevices = mWearableState
					.getConnectedDevices(Event.ServiceType.WIFIP2P);
			// P2P is left on while any other device still uses the group.
			if ((connectedDevices == null) || (connectedDevices.size() == 0)) {
                restoreWifiP2p();
            }
            break;

        case WIFI_P2P_HANDLER_WAITING_SAP_CONNECT:
                mDataExchangeController.sendCancelConnectWifiP2p(btAddress);
            // The link is already up, so this goes through the counted disconnect path, which
            // sends the disconnect only when no other host request remains.
            disconnect(btAddress);
            break;

        case WIFI_P2P_HANDLER_WAITING_DISCONNECT:
            break;

        default:
            DLog.w_service(TAG, "Shouldn't be here!");
            break;
        }
        // Every non-idle case ends here, and going IDLE starts the next queued command.
        setHandlerState(State.WIFI_P2P_HANDLER_IDLE);
    }

    private void restoreWifiP2p() {

        // Turns P2P off only if connect() switched it on, and then only once.
        if (!prevWifiP2pState) {
            prevWifiP2pState = true;
            disable();
        }
    }

    private void setWearableConnectedState(String btAddress, Event.ServiceState state) {
        BluetoothDevice btDevice = DeviceConverter.getBluetoothDevice(btAddress);

		// Acts only on a real change, so repeated updates publish no duplicate events.
		if (mWearableState.getServiceState(btDevice, Event.ServiceType.WIFIP2P) != state) {
			mWearableState.setConnectedState(btDevice, Event.ServiceType.WIFIP2P,
					state);
            notifyWifiP2pConnectState(btAddress, state);

            if (state == Event.ServiceState.DISCONNECTED) {
                // Once a device is disconnected, any queued disconnect for it has nothing left to
                // do.
                removeQueuedDisconnectCmd(btAddress);
            }
        }
    }

    private void removeQueuedDisconnectCmd (String btAddress) {
        // Iterating the copy-on-write list walks a snapshot, so removing entries inside the loop
        // is allowed. A null address removes nothing.
        for (Command command : getCommandList()) {
            if (btAddress != null && btAddress.equalsIgnoreCase(command.getBtAddress())) {
                if (command.getCommand() == Command.DISCONNECT) {
                    getCommandList().remove(command);
                }
            }
        }
    }

    private void disconnectSAP (String btAddress) {

        // Removing the mapping means getDeviceId no longer resolves this IP. With no stored IP, no
        // socket link is closed.
        String ipAddress = mDeviceIdIpMap.remove(btAddress);
        if (ipAddress != null) {
            disconnectSAPByIpAddress(ipAddress);
        } else {
            DLog.w_service(TAG, "IP Address in BT, IP Map is null for " + btAddress);
        }
    }

    private void disconnectSAPByIpAddress(String ipAddress) {
        DLog.d_service(TAG, "disconnectSAPByIpAddress ipAddress : " + ipAddress);
        SamAccessoryManager sam = null;

        try {
            sam = SamAccessoryManager.getInstance(getConnectionManager().getApplicationContext(),
                    getConnectionManager().getEventHandler().getAccessoryEventCallback());
        } catch (SsdkUnsupportedException e) {
            DLog.w_service(TAG, "[WFD] SsdkUnsupportedException: SamAccessoryManager.getDefaultInstance");
        } catch (Exception e) {
            DLog.w_service(TAG, "[WFD] Exception: SamAccessoryManager.getDefaultInstance");
        }

        if (sam != null) {
            try {
                // 1 : WiFi transport
                sam.disconnect(ipAddress, 1);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    void handleCancelConnection(String btAddress) {
        DLog.v_service(TAG, "handleCancelConnection");
        Command curCommand = getCurrentCommand();

        // Reconnects only while a timer retry is in progress, meaning the wearable acknowledged
        // the cancel sent by ConnectionTimerTask, and only for the current command's device.
        if ((mConnectRequestRetryCount > 0) && (curCommand != null)) {
            if (!curCommand.getBtAddress().equalsIgnoreCase(btAddress)) {
                DLog.w_service(TAG, "Current command BT address and canceled BT Address is mismatched.");
            } else {
                connect(curCommand.getBtAddress());
            }
        }
    }

    private void fetchNextCommand() {
        // Cleared first so an empty queue leaves no current command. Each command that finishes at
        // once, such as an already connected device or a disconnect with nothing to send, recurses
        // to the next one, so depth is bounded by the queue length.
        mCurCommand = null;

        if (getCommandList() != null && getCommandList().size() > 0) {
            mCurCommand = getCommandList().get(0);
            removeCommand(0);

            if (mCurCommand.getCommand() == Command.CONNECT) {
                if (!connect(mCurCommand.getBtAddress())) {
                    fetchNextCommand();
                }
            } else if (mCurCommand.getCommand() == Command.DISCONNECT) {
                // A disconnect for a device that is no longer connected is dropped without action.
                if (isWifiP2pConnected(mCurCommand.getBtAddress())) {
                    if (!disconnect(mCurCommand.getBtAddress())) {
                        fetchNextCommand();
                    }
                } else {
                    fetchNextCommand();
                }
            }
        }
    }

    public State getHandlerState() {
        return mHandlerState;
    }

    /**
     * Switching to IDLE runs doNextStep synchronously, so by the time this returns a queued
     * command may already have set a different state.
     */
    private void setHandlerState(State handlerState) {
        DLog.v_service(TAG, "setHandlerState  handlerState : " + handlerState.name());
        mHandlerState = handlerState;

        if (handlerState == State.WIFI_P2P_HANDLER_IDLE) {
            doNextStep(EMPTY_ADDRESS);
        }
    }

	private String getWifiP2pMacAddress(String btAddress) {
		String wifiP2pMacAddress = mWearableState.getWifiP2pMacAddress(btAddress);
		if (wifiP2pMacAddress == null) {
			DLog.w_service(TAG, "getWifiP2pMacAddress from WearableState Failed! btAddress : "
					+ btAddress);
		}

		return wifiP2pMacAddress;
	}

    /**
     * Without a current command nothing is reported, and the retry counters are not reset.
     */
    private void notifyWifiP2pConnectFailedEvent(String errorCode) {
        DLog.w_service(TAG, "notifyWifiP2pConnectFailedEvent reason : " + errorCode);

        if (mCurCommand == null) {
            DLog.w_service(TAG, "mCurCommand is null");
            return;
        }

        notifyWifiP2pConnectFailedEvent(errorCode, mCurCommand.getBtAddress());
    }

    private void notifyWifiP2pConnectFailedEvent(String errorCode, String deviceID) {
        DLog.w_service(TAG, "notifyWifiP2pConnectFailedEvent reason : " + errorCode + " state : " + getHandlerState());

        // Any reported failure ends the attempt, so both retry counters restart from zero.
        initializeRetryCount();
        // The status is recorded even when deviceID is null, although no event is published in
        // that case.
        setLastCommandStatus( deviceID, getHandlerState(), errorCode );

        if (deviceID == null) {
            DLog.w_service(TAG, "btAddress is null");
            return;
        }

        Bundle eventBundle = new Bundle();
        eventBundle.putParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE, DeviceConverter.convertToItemBundle(deviceID));
        eventBundle.putString(CMKey.BUNDLE_CMKEY_STRING_SERVICETYPE, "WIFIP2P");
        eventBundle.putString(CMKey.BUNDLE_CMKEY_STRING_ERRORCODE, errorCode);

        // 578 : wearable connection failed
        getConnectionManager().publishEvent(CMCommand.EVENT_WIFIP2P_CONNECTION_ERROR, eventBundle);

        CopyOnWriteArrayList<Command> commands = getCommandList();

        if (commands != null) {
            // Queued connect commands for the failed device are discarded, so one failure does not
            // trigger repeated attempts. Queued disconnect commands stay.
            for (Command command : commands) {
                if (command.getBtAddress().equalsIgnoreCase(deviceID)
                        && command.getCommand() == Command.CONNECT) {
                    commands.remove(command);
                }
            }
        }
    }

    /**
     * function to set initialRetryCount
     */
    private void initializeRetryCount() {
        mConnectRequestRetryCount = 0;
        mWiFiSocketConRetryCount = 0;
    }

    public int getWiFiSocketConRetryCount() {
        return mWiFiSocketConRetryCount;
    }

    /**
     * function to set the last command status
     */
    private void setLastCommandStatus(String deviceId, State handlerState, String errorCode) {
        // Built fresh each time, so only the latest outcome is kept.
        mLastCommandStatus = "*************** WiFi P2p Handler Last Command Status ***************";
        mLastCommandStatus += "\nDeviceId : " + deviceId;
        mLastCommandStatus += "\nWifiP2pHandler State : " + handlerState;
        mLastCommandStatus += "\nerrorCode : " + errorCode;
        mLastCommandStatus += "\n*******************************************************************\n";
    }

    /**
     * function to get last command status
     */
    String getLastCommandStatus() {
        // Falls back to EMPTY_ADDRESS before any outcome has been recorded.
        return (mLastCommandStatus == null )? EMPTY_ADDRESS : mLastCommandStatus;
    }


    private void notifyWifiP2pConnectState(String btAddress, Event.ServiceState serviceStatus) {
        DLog.d_service(TAG, "notifyWifiP2pConnectState");
        if (btAddress == null) {
            DLog.w_service(TAG, "btAddress is null");
            return;
        }

        Bundle eventBundle = new Bundle();

        Bundle wearableBundle = DeviceConverter.convertToItemBundle(btAddress);

        // No event is sent when the address cannot be turned into a device bundle.
        if (wearableBundle == null) {
            DLog.w_service(TAG, "deviceBundle is null");
            return;
        }

        eventBundle.putParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE,
                wearableBundle);
        // The raw address travels alongside the device bundle under a plain string key.
        eventBundle.putString("CM_DEVICE_ADDRESS", btAddress);
        eventBundle.putString(CMKey.BUNDLE_CMKEY_STRING_SERVICETYPE, "WIFIP2P");
        eventBundle.putString(CMKey.BUNDLE_CMKEY_STRING_SERVICESTATE,
                serviceStatus.name());

        // 533 : wearable connection state changed
        getConnectionManager().publishEvent(CMCommand.EVENT_SERVICE_STATE_CHANGED, eventBundle);
    }

    /**
     * Marks the socket link as up for the current command. The final doNextStep is expected to
     * find WAITING_SAP_CONNECT, record CONNECTED and go IDLE. In any other state the step for that
     * state runs instead.
     */
    public void processConnectionSuccess() {
        initializeRetryCount();

        Command curCommand = getCurrentCommand();
        if (curCommand == null) {
            DLog.w_service(TAG, "curCommand is null");
            return;
        }
        String btAddress = curCommand.getBtAddress();
        setLastCommandStatus(btAddress, getHandlerState() , ERROR_NO_ERROR);
        notifyWifiP2pConnectState(btAddress, Event.ServiceState.CONNECTED);
        removeQueuedDisconnectCmd(btAddress);

        doNextStep(btAddress);
    }
    public void processConnectionFail(String ipAddress, final String reason) {

        if (ipAddress == null) {
            DLog.w_service(TAG, "processConnectionFail  ipAddress is null");
            return;
        }

        // The device is resolved from the IP map. If it is unknown, only the status is recorded
        // and the queue is left untouched.
        notifyWifiP2pConnectFailedEvent(ERROR_P2P_MANAGER, getDeviceId(ipAddress));

        if (getCurrentCommand() != null) {
            DLog.w_service(TAG, "Connection Failed! btAddress : "
                    + getCurrentCommand().getBtAddress());
            // The current command is cancelled even if its device is not the one mapped to this
            // IP.
            cancelConnection(getCurrentCommand().getBtAddress());
        }
        // The toast is posted to the application's main looper so it is created there rather than
        // on the calling thread.
        new Handler(getConnectionManager().getApplicationContext().getMainLooper())
        .post(new Runnable() {
            @Override
            public void run() {
                showToast("Connection Fail. reason : " + reason);
            }
        });
    }

    /*
     * Function to retrieve btAddress of a device using IP Address type String - For ex: 192.168.0.1
     *
     * @param ipAddress The IP Address
     */
    public String getDeviceId(String ipAddress) {
        // Linear reverse lookup that returns the first device whose stored IP matches
        // case-insensitively, or null. ipAddress must not be null.
        Iterator<String> itr = mDeviceIdIpMap.keySet().iterator();
        String btAddress;

        while (itr.hasNext()) {
            btAddress = itr.next();

            if (ipAddress.equalsIgnoreCase(mDeviceIdIpMap.get(btAddress))) {
                return btAddress;
            }
        }

        btAddress = null;
        return btAddress;
    }

    public void showToast(String log) {
        // The toast appears only in debuggable builds. The message is always logged.
        if (DLog.DEBUGGABLE()) {
            Toast.makeText(getConnectionManager().getApplicationContext(), log, Toast.LENGTH_LONG).show();
        }
        DLog.v_service(TAG, log);
    }

    private boolean removeCommand(int index) {
        // Throws if the index is out of range. fetchNextCommand only calls it after checking that
        // the list is not empty.
        Command removedCommand = mCommandList.remove(index);
        DLog.v_service(TAG, "removeCommand  index : " + index);
        if (removedCommand != null) {
            DLog.v_service(TAG, "removeCommand  btAddress : " + removedCommand.getBtAddress());
            return true;
        } else {
            return false;
        }
    }

    private boolean addCommand(Command commandToAdd) {
        if (commandToAdd == null) {
            DLog.w_service(TAG, "addCommand  Command is null");
            return false;
        }

        DLog.v_service(TAG, "addCommand  btAddress : " + commandToAdd.getBtAddress());
        // Appends to the tail, so commands run in arrival order.
        boolean ret = mCommandList.add(commandToAdd);
        int index = 0;
        for (Command command : mCommandList) {
            DLog.v_service(TAG, "--------------------- Command (" + index + ") ---------------------");
            DLog.v_service(TAG, "BtAddress : " + command.getBtAddress());
            DLog.v_service(TAG, "wifiP2pAddress : " + command.getWifiP2pAddress());
            DLog.v_service(TAG, "Command : " + (command.getCommand() == Command.CONNECT ? "CONNECT" : "DISCONNECT"));
            DLog.v_service(TAG, "--------------------- Command (" + index + ") ---------------------");
            index++;
        }
        return ret;
    }

    /**
     * Returns the live queue, not a copy; removals through it change what fetchNextCommand will
     * run.
     */
    private CopyOnWriteArrayList<Command> getCommandList() {
        return mCommandList;
    }

    /*
     * Function to check if WiFi is turned on
     */
    private boolean getWiFiState() {
        Context context = getConnectionManager().getApplicationContext();
        WifiManager manager = null;
        // Reports false when either the context or the WifiManager is unavailable.
        if (context != null) {
            manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        }

        boolean wifiEnabled = false;
        if (manager != null) {
            wifiEnabled = manager.isWifiEnabled();
        }
        DLog.d_service(TAG, "getWiFiState " + wifiEnabled);
        return wifiEnabled;
    }

    /*
     * Function to turn off WiFi
     */
    private void disableWiFi() {
        Context context = getConnectionManager().getApplicationContext();
        WifiManager manager = null;
        if (context != null) {
            manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        }

        if (manager != null) {
            manager.setWifiEnabled(false);
        }
    }

    /**
     * A queued request. The addresses are fixed at creation and only the origin can change. The
     * origin defaults to HOST_INITIATION, and onConnectRequested sets FROM_WEARABLE when the
     * caller is the wearable.
     */
    static class Command {
        static final int FROM_WEARABLE = 1;
        static final int HOST_INITIATION = 0;
        /**
         * CONNECT and DISCONNECT are the only command values that fetchNextCommand and the timer
         * act on.
         */
        static final int CONNECT = 21;
        static final int DISCONNECT = 22;
        
        private final String mBtAddress;
        private final String mWifiP2pAddress;
        private int mCommand;
        private int mReqOrRes;

        private Command(String btAddress, String wifiP2pAddress, int command) {
            mBtAddress = btAddress;
            mWifiP2pAddress = wifiP2pAddress;
            mCommand = command;
            mReqOrRes = HOST_INITIATION;
        }

        int getCommandFrom() {
            return mReqOrRes;
        }

        void setCommandFrom(int commandFrom) {
            mReqOrRes = commandFrom;
        }

        /**
         * @return the command
         */
        public int getCommand() {
            return mCommand;
        }

        /**
         * @return the btAddress
         */
        public String getBtAddress() {
            return mBtAddress;
        }

        String getWifiP2pAddress() {
            return mWifiP2pAddress;
        }
    }

    /**
     * Lifecycle of the current command. Each call that sets IDLE pulls the next queued command,
     * and every other state is guarded by the connection timer.
     */
    public enum State {
        WIFI_P2P_HANDLER_IDLE, // P2p is given or not used
        WIFI_P2P_HANDLER_WAITING_ENABLE, // State between handler idle and discovery. Firstly, wifi p2p will be turned on if it is off.
        WIFI_P2P_HANDLER_WAITING_DISCOVERY, // State between enable and connect. Firstly, host will start discovery before trying to connect.
        WIFI_P2P_HANDLER_WAITING_CONNECT, // State between discovery and sap connect. Firstly, request sap connection if wifi p2p is connected
        WIFI_P2P_HANDLER_WAITING_SAP_CONNECT, // State between connect and idle.
        WIFI_P2P_HANDLER_WAITING_DISCONNECT, // disconnect() -> idle;
    }

    /**
     * Role of this device in the current P2P group, as last reported to onGroupInfoAvailable.
     * UNKNOWN at start and after the group empties.
     */
    private enum GroupInfo {
        UNKNOWN, GROUP_OWNER, GROUP_CLIENT
    }

}
