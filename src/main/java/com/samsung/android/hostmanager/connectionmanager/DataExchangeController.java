/*
 * Keeps one DataExchanger per wearable Bluetooth address, binds to SAAgentService to reach the SAP
 * agent, and turns the agent's callbacks into listener events and ConnectionManager commands. The
 * expected order is constructor, then initialize (which creates the listener list and starts the
 * asynchronous bind), then setAddress for each device before any SAP callback can act on it. A
 * find-peer request goes to the bound service; onPeerAgentFound stores the peer and requests a
 * service connection, and onConnected stores the socket and reports EVENT_FIND_PEER to listeners.
 * onError retries discovery, checks the accessory link on a worker thread, or reports EVENT_ERROR,
 * and always ends by publishing a fatal SAP event unless it returned early. Most public send and
 * WiFi P2P methods only look up the device's DataExchanger and delegate to it, while PAN and WiFi
 * P2P connect requests go to ConnectionManager.requestCommand.
 */
package com.samsung.android.hostmanager.connectionmanager;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.samsung.android.hostmanager.connectionmanager.helper.DeviceConverter;
import com.samsung.android.hostmanager.connectionmanager.iface.message.CMCommand;
import com.samsung.android.hostmanager.connectionmanager.iface.message.CMKey;
import com.samsung.android.hostmanager.connectionmanager.util.DLog;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessorymanager.SamAccessoryManager;
import com.samsung.android.sdk.accessorymanager.SamDevice;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DataExchangeController {
    private static String TAG = "DataExchangeController";
    /**
     * Event ids passed to IDataExchangeEventListener.onEvent: EVENT_FIND_PEER carries an ERRORTYPE
     * of SUCCESS or FAIL plus the address, and EVENT_ERROR carries FAIL, the SAP error code and
     * the address.
     */
    public static final int EVENT_FIND_PEER = 1;
    public static final int EVENT_FEATURE_EXCHANGE = 2;
    public static final int EVENT_ERROR = 256;

    /**
     * Created in initialize and set to null in terminate, which is why notifyEvent checks for
     * null; copy-on-write lets notifyEvent iterate a snapshot while other threads add listeners.
     */
    private CopyOnWriteArrayList<IDataExchangeEventListener> mListenerList = null;
    /**
     * Self reference handed to every DataExchanger that setAddress creates.
     */
    private DataExchangeController mDataExchangeController = null;
    private ConnectionManager mConnectionManager = null;
    private WearableState mWearableState = null;
    /**
     * Set in onServiceConnected and cleared on disconnect or unbind; findPeer checks it for null
     * before asking for discovery.
     */
    private SAAgentServiceV2 mSAPService = null;
    /**
     * Runs on the ConnectionManager main looper; it holds the delayed find-peer retry posted by
     * onError, and doUnbindSAAgentService removes everything queued on it.
     */
    private Handler mHandler = null;
    /**
     * True only when bindService returned true, so unbinding is attempted only for a bind that
     * actually succeeded.
     */
    private boolean mIsServiceBound = false;
    /**
     * Address to DataExchanger map; entries are added only through setAddress and dropped only by
     * the clear calls in initialize and terminate.
     */
    private HashMap<String,DataExchanger> mMultiDataExchangerMap = new HashMap<String,DataExchanger>();
    /**
     * Takes WearableState and the looper from ConnectionManager statics, so ConnectionManager must
     * already be set up when this controller is built.
     */
    public DataExchangeController(ConnectionManager connectionManager) {
        mDataExchangeController = this;
        mConnectionManager = connectionManager;
        mWearableState = WearableState.getInstance(ConnectionManager.getContext());
        mHandler = new Handler(ConnectionManager.getCMMainLooper());
    }

    /**
     * Must run before addEventListener, because the listener list is created here. Binding is
     * asynchronous, so mSAPService stays null and findPeer returns false until onServiceConnected
     * has run.
     */
    public void initialize() {
        mListenerList = new CopyOnWriteArrayList<IDataExchangeEventListener> ();
        mMultiDataExchangerMap.clear();

        doBindSAAgentService();
    }

    /**
     * Unbinds first, so pending retries are removed and mSAPService is nulled before the listener
     * list goes away; after this, notifyEvent returns at once because the list is null.
     */
    public void terminate () {
        doUnbindSAAgentService();
        mListenerList.clear();
        mMultiDataExchangerMap.clear();
        mListenerList = null;
    }

    /**
     * The address must have been registered with setAddress; an unknown address is logged and
     * nothing is sent.
     */
    public void doFeatureExchange(String deAddress) {
        DLog.k_service(TAG, "5. send Request data");
        DataExchanger dataExchanger = mMultiDataExchangerMap.get(deAddress);
        if(dataExchanger == null) {
            DLog.w_service(TAG, "doFeatureExchange: DataExchanger is null");
            return;
        }
        dataExchanger.doFeatureExchange();
    }

    protected ConnectionManager getConnectionManager() {
        return mConnectionManager;
    }


    /**
     * A null address is ignored; otherwise the type is stored per device in WearableState.
     */
    public void setCellularNetworkType(String deAddress, String type) {
        if(deAddress != null) {
            mWearableState.setCellularNetworkType(deAddress, type);
        }
    }

    /**
     * Same rule as setCellularNetworkType: a null address is ignored.
     */
    public void setWifiNetworkType(String deAddress, String type) {
        if(deAddress != null) {
            mWearableState.setWifiNetworkType(deAddress, type);
        }
    }

    /**
     * Discovery is skipped only when a registered exchanger already reports a connected peer
     * agent. findPeer itself is not limited to this address, so results come back through
     * onPeerAgentFound for any accessory.
     */
    public void doFindPeer(String deAddress) {

        DataExchanger dataExchanger = getDataExchanger(deAddress);
        if((dataExchanger != null) && (dataExchanger.getIsPeerAgentConnected()) ) {
            DLog.d_service(TAG, "SAP, already connected, no need to find peer");
            return;
        }

        findPeer();
    }
    /**
     * Creates an exchanger only when none exists, so a repeated call keeps the existing exchanger
     * with its socket, peer agent and retry count.
     */
    public void setAddress(String DeviceAddress) {
        if(getDataExchanger(DeviceAddress) == null) {
            DataExchanger dataExchanger = new DataExchanger(DeviceAddress, mConnectionManager, mDataExchangeController);
            setDataExchangerInfo(DeviceAddress, dataExchanger);
        }
        else {
            DLog.d_service(TAG, "setAddress: data exchanger already exists");
        }
    }
    /**
     * Returns false and does nothing more while the service is not bound; it returns true once the
     * discovery request has been handed to the service, and the results arrive asynchronously
     * through mSAPEventListener.
     */
    private boolean findPeer() {
        if (mSAPService == null) {
            DLog.d_service(TAG, "SAP Service not connected, Set FindPeerPending");
            return false;
        }
        DLog.k_service(TAG, "SAP, call findPeerAgents()");
        mSAPService.findPeer();
        return true;
    }

    /**
     * BIND_AUTO_CREATE starts the service if it is not running. A null ConnectionManager or any
     * exception from bindService is reported as false, and the bound flag is set only from a
     * returned result.
     */
    private boolean doBindSAAgentService() {
        if (mConnectionManager == null) {
            return false;
        }

        boolean result = false;
        try {
            result = mConnectionManager.bindService(new Intent(mConnectionManager, SAAgentService.class), mConnection,
                    Context.BIND_AUTO_CREATE);
            mIsServiceBound = result;
            DLog.d_service(TAG, "SAP, bindService result : " + result);
        } catch (Exception e) {
            result = false;
            DLog.w_service(TAG, "SAP, bindService error!!");
        }
        return result;
    }

    /**
     * removeCallbacksAndMessages(null) drops every runnable queued on mHandler, including a
     * delayed find-peer retry, so no retry can run after the service reference is gone.
     */
    private void doUnbindSAAgentService() {
        // Unbinds whenever a bind succeeded, even before onServiceConnected or after a disconnect.
        mHandler.removeCallbacksAndMessages(null);
        if (mIsServiceBound) {
            mIsServiceBound = false;
            mConnectionManager.unbindService(mConnection);
        }
        // Cleared whether or not a bind happened, so later findPeer calls return false until a new
        // bind connects.
        mSAPService = null;
    }

    /**
     * A null address or an unregistered device is logged and ignored; otherwise the exchanger
     * clears its details and then removes only its finish task from its handler.
     */
    public void clearDataExhangerDetails(String deAddress) {
        if(deAddress == null) {
            DLog.w_service(TAG, "clearDataExhangerDetails : deAddress  is null");
            return;
        }
        DataExchanger dataExchanger = getDataExchanger(deAddress);
        if(dataExchanger != null) {
            dataExchanger.clearDataExhangerDetails();
            dataExchanger.removeOnlyFinishTaskHandler();
        }
        else {
            DLog.w_service(TAG, "clearDataExhangerDetails : DataExchanger is null");
        }
    }

    /**
     * Forwarded unchanged to WearableState; no null check on the address here, unlike the network
     * type setters.
     */
    public void setAutoLockService (String deviceAddress, String support) {
        mWearableState.setAutoLockService(deviceAddress,support);
    }

    public void setRandomLEAddressSupport(String deviceAddress, String support) {
        mWearableState.setRandomLEAddressSupport (deviceAddress, support);
    }

    /**
     * Stores a fixed marker string for the device instead of a caller-supplied value.
     */
    public void setIsGearNotifiedRandomLeTrueFlag (String deviceAddress) {
        mWearableState.setIsGearNotifiedRandomLeTrueFlag (deviceAddress,
                "IS_GEAR_NOTIFIED_RANDOM_LE_SUPPORT#TRUE");
    }

    /**
     * Forwarded unchanged to WearableState for the given device.
     */
    public void setWifiP2pMacAddress (String deviceAddress, String wifiP2pMacAddress) {
        mWearableState.setWifiP2pMacAddress (deviceAddress, wifiP2pMacAddress);
    }

    /**
     * Looks up the profile handler registered under the WIFIP2P service type name and casts it, so
     * that handler must be a WifiP2pHandler; when no handler is registered the request is only
     * logged.
     */
    public void connectSAAccessoryWifi(String accessoryid, String wifiIpAddress) {
        final WifiP2pHandler wifiP2pHandler =(WifiP2pHandler) mConnectionManager
            .getServiceController().getProfileHandler(Event.ServiceType.WIFIP2P.name());

        if (wifiP2pHandler != null) {
            wifiP2pHandler.connectSAP(accessoryid, wifiIpAddress);
        }
        else {
            DLog.w_service(TAG, "connectSAAccessoryWifi wifiP2pHandler is null");
        }
    }

    /**
     * Same lookup as connectSAAccessoryWifi; the cancel is dropped with a log when no WiFi P2P
     * handler exists.
     */
    public void notifyWifiP2pConnectionCanceled (String deviceAddress) {
        final WifiP2pHandler wifiP2pHandler =(WifiP2pHandler) mConnectionManager
                .getServiceController().getProfileHandler(Event.ServiceType.WIFIP2P.name());

        if (wifiP2pHandler != null) {
            wifiP2pHandler.handleCancelConnection(deviceAddress);
        }
        else {
            DLog.w_service(TAG, "handleCancelConnection wifiP2pHandler is null");
        }
    }

    /**
     * Defaults to false, so a missing WiFi P2P handler is treated as not permitting the
     * disconnect.
     */
    public boolean isPermitDisconnect (String deviceAddress) {
        boolean result = false;

        final WifiP2pHandler wifiP2pHandler =(WifiP2pHandler) mConnectionManager
                .getServiceController().getProfileHandler(Event.ServiceType.WIFIP2P.name());

        if (wifiP2pHandler != null) {
            result = wifiP2pHandler.isPermitDisconnect(deviceAddress);
        }
        else {
            DLog.w_service(TAG, " isPermitDisconnect wifiP2p wifiP2pHandler is null");
        }
        return result;
    }

    /////////////////////PAN Profile//////////////////////
    public void configurePan(final String address) {

        // Builds a CMD_CONNECT request: the outer bundle names the PAN service and the WEARABLE
        // caller, and a nested bundle carries the device address, matching the layout used by
        // connectWifiP2p.
        DLog.d_service(TAG, "request PAN configuration");

        // A null address stops before any bundle is built, so no connect command is sent.
        if(address == null) {
            DLog.w_service(TAG, "DataExchanger adddress is null");
            return;
        }

        // Delivery
        Bundle param = new Bundle();
        param.putString(CMKey.BUNDLE_CMKEY_STRING_SERVICETYPE, Event.ServiceType.PAN.name());

        Bundle wearableDeivceInfo = new Bundle();
        wearableDeivceInfo.putString(CMKey.BUNDLE_STRING_ADDRESS, address);

        param.putParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE, wearableDeivceInfo);
        param.putString(CMKey.BUNDLE_CMKEY_STRING_CALLER, "WEARABLE");

        mConnectionManager.requestCommand(CMCommand.CMD_CONNECT, param);
    }

    /**
     * Requires initialize to have run, since the list is null before it and after terminate. The
     * list accepts duplicates, so a listener added twice receives every event twice.
     */
    public void addEventListener(IDataExchangeEventListener listener) {
        DLog.d_service(TAG, "DataExchanger, addEventListener: current size = " + mListenerList.size());
        mListenerList.add(listener);
    }

    /**
     * Single callback used for every event id; the meaning of the bundle keys depends on eventId.
     */
    public interface IDataExchangeEventListener {
        void onEvent(int eventId, Bundle data);
    }

    /**
     * Delivers synchronously on the caller's thread, which for SAP callbacks is whatever thread
     * the service uses; null entries are skipped, and nothing happens when no listener is
     * registered.
     */
    public void notifyEvent(int eventValue, Bundle data) {
        if((mListenerList == null) || (mListenerList.isEmpty()) ) return;

        for (IDataExchangeEventListener listener : mListenerList)
            if (listener != null)
                listener.onEvent(eventValue, data);
    }
    /**
     * Registered with the SAP service in onServiceConnected; every callback resolves the device by
     * the accessory's address and acts only through the matching DataExchanger.
     */
    private SAAgentServiceV2.ISAPEventListener mSAPEventListener = new SAAgentServiceV2.ISAPEventListener() {

        @Override
        public void onConnected(SAPeerAgent peerAgent, SAAgentServiceV2.HostConnection socket,
                SAAgentServiceV2.AgentErrorType error) {

            DLog.d_service(TAG, "ISAPEventListener.onConnected, error : " + error.toString());

            // The accessory address is the key into the exchanger map, so a callback without a
            // peer agent, accessory or address cannot be routed and is dropped without notifying
            // anyone.
            if((peerAgent == null) || (peerAgent.getAccessory() == null) ) {
                DLog.w_service(TAG, "onConnected : peerAgent/Accessory  is null");
                return;
            }
            String deAddress = peerAgent.getAccessory().getAddress();
            if (deAddress == null) {
                DLog.w_service(TAG, "onConnected : address  is null");
                return;
            }
            // On SUCCESS the socket is stored and the peer is marked connected only when the
            // exchanger exists and the socket is non-null, yet listeners receive a SUCCESS
            // EVENT_FIND_PEER in every case.
            if (error == SAAgentServiceV2.AgentErrorType.SUCCESS) {
                DLog.d_service(TAG, "onConnected");

                DataExchanger dataExchanger = getDataExchanger(deAddress);
                if (dataExchanger != null) {
                    if (socket != null) {
                        dataExchanger.setSocket(socket);
                        dataExchanger.setIsPeerAgentConnected(true);
                    } else {
                        DLog.d_service(TAG, "Error: socket is null");
                    }
                }
                else {
                    DLog.d_service(TAG, "Error: Data Exchanger does not exist");
                }

                // Listeners get the address twice: as a plain string and inside the device bundle
                // built by DeviceConverter.
                final Bundle bundle = new Bundle();
                bundle.putString(CMKey.BUNDLE_CMKEY_STRING_ERRORTYPE, "SUCCESS");
                bundle.putString(CMKey.BUNDLE_STRING_ADDRESS, deAddress);
                bundle.putParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE,
                        DeviceConverter.convertToItemBundle(deAddress));

                notifyEvent(EVENT_FIND_PEER, bundle);
            } else {
                // Clearing the connected flag lets a later doFindPeer or onPeerAgentFound try to
                // connect this device again.
                DataExchanger dataExchanger = getDataExchanger(deAddress);
                if (dataExchanger != null) {
                    dataExchanger.setIsPeerAgentConnected(false);
                } else {
                    DLog.w_service(TAG, "Error: Could not set flag to false for address : " + deAddress);
                }
                final Bundle bundle = new Bundle();
                bundle.putString(CMKey.BUNDLE_CMKEY_STRING_ERRORTYPE, "FAIL");
                bundle.putString(CMKey.BUNDLE_STRING_ADDRESS, deAddress);
                bundle.putParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE,
                        DeviceConverter.convertToItemBundle(deAddress));

                notifyEvent(EVENT_FIND_PEER, bundle);

            }
        }

        // Chooses an action by error code, then publishes EVENT_SAP_AGENT_ERROR to
        // ConnectionManager. The only paths that skip that publish are the early returns on a null
        // address in the retry branch.
        @Override
        public void onError(final String deAddress, String errorMessage, int errorCode) {
            DLog.w_service(TAG, "onError, errorMessage: "+ errorMessage + " errorCode: " +errorCode);


            // Code 3085 schedules mFindPeerTask after 10000 ms on mHandler instead of retrying at
            // once; unbinding removes the pending task.
            if (errorCode == 3085) {
                mHandler.postDelayed(mFindPeerTask, 10000);

            } else if ((errorCode == 1280) || (errorCode == 1030) || (errorCode == 1031) || (errorCode == 1037)) {
                // For these four codes the retry budget is per device. Starting from 0, errors
                // seen at counts 0, 1 and 2 each call findPeer and raise the count to 3; the next
                // such error sees 3, resets the count to 0 and reports EVENT_ERROR. An
                // unregistered address does neither.
                if(deAddress == null) {
                    DLog.w_service(TAG, "onError, final String deAddress is null");
                    return;
                }
                DataExchanger dataExchanger = getDataExchanger(deAddress);
                if(dataExchanger != null) {
                    int retryCount = dataExchanger.getRetryCount();
                    if (retryCount >= 3) {
                        dataExchanger.setRetryCount(0);
                        final Bundle bundle = new Bundle();
                        bundle.putString(CMKey.BUNDLE_CMKEY_STRING_ERRORTYPE, "FAIL");
                        bundle.putInt(CMKey.BUNDLE_CMKEY_INT_ERRORCODE, errorCode);
                        bundle.putString(CMKey.BUNDLE_STRING_ADDRESS, deAddress);

                        notifyEvent(EVENT_ERROR, bundle);
                    } else {
                        retryCount++;
                        dataExchanger.setRetryCount(retryCount);
                        findPeer();
                    }
                } //dataExchanger
            }
            else if (errorCode == 1028) {
                // For code 1028 the accessory check runs on a new thread so this callback returns
                // without waiting for SamAccessoryManager.
                if(deAddress == null) {
                    DLog.w_service(TAG, "deAddress is null. Could not start checkSAP Connection. ");
                }
                else {
                    Thread getSamAccessoryInstanceThread = new Thread(new Runnable() {
                        @Override
                        public void run() {

                            DLog.d_service(TAG, "checkSAPConnection - start diff thread ");
                            checkSAPConnection(deAddress);

                            DLog.v_service(TAG, "checkSAPConnection - end diff thread ");
                        }
                    },"THR:DataExchangeController2");
                    getSamAccessoryInstanceThread.start();
                }
            } else {
                // Any other code with a known address is passed to listeners as EVENT_ERROR with
                // its code.
                if(deAddress == null) {
                    DLog.w_service(TAG, "deAddress is null. Could not start checkSAP Connection. ");
                } else {
                    final Bundle bundle = new Bundle();
                    bundle.putString(CMKey.BUNDLE_CMKEY_STRING_ERRORTYPE, "FAIL");
                    bundle.putInt(CMKey.BUNDLE_CMKEY_INT_ERRORCODE, errorCode);
                    bundle.putString(CMKey.BUNDLE_STRING_ADDRESS, deAddress);

                    notifyEvent(EVENT_ERROR, bundle);
                }
            }//else

            /*
             * In case of any SAP ERROR btw hostmanager & wearable,
             * Higher layer communication between HM & wearable will not happen.
             * So notify CM of FATAL error, irrespective of error code.
             */
            final Bundle wearableDeivceInfo = new Bundle();

            // The fatal event carries no device bundle, only the SPP_FATAL code, so
            // ConnectionManager learns that an error happened but not which device.
            wearableDeivceInfo.putParcelable(
                    CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE, null);
            wearableDeivceInfo.putString(CMKey.BUNDLE_CMKEY_STRING_ERRORCODE,
                    "SPP_FATAL");

            mConnectionManager.publishEvent(CMCommand.EVENT_SAP_AGENT_ERROR, wearableDeivceInfo);

        }

        // Posted only by the 3085 branch; when it runs it calls findPeer, which does nothing if
        // the service has been unbound in the meantime.
        private Runnable mFindPeerTask = new Runnable() {
            @Override
            public void run() {
                DLog.d_service(TAG, "retry findPeer");
                findPeer();
            }
        };

        // Releases the accessory manager on a separate thread; if getInstance throws, the
        // exception is logged and release is skipped.
        @Override
        public void onDestroy() {
            DLog.v_service(TAG, "SAAgent.onDestroy()");

            Thread getSamAccessoryInstanceThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    SamAccessoryManager accessoryManager = null;
                    DLog.d_service(TAG, "SAAgent.onDestroy() - start diff thread ");
                    try {
                        accessoryManager = SamAccessoryManager.getInstance(mConnectionManager.getApplicationContext(),
                                                    mConnectionManager.getEventHandler().getAccessoryEventCallback());
                    }
                    catch(SsdkUnsupportedException e) {
                        DLog.w_service(TAG, "SsdkUnsupportedException: SamAccessoryManager.getDefaultInstance");
                    }
                    catch(Exception e) {
                        DLog.w_service(TAG, "Exception: SamAccessoryManager.getDefaultInstance");
                    }

                    if(accessoryManager != null) {
                        accessoryManager.release();
                    }
                    DLog.v_service(TAG, "SAAgent.onDestroy() - End  diff thread ");
                }
            },"THR:DataExchangeController3");
            getSamAccessoryInstanceThread.start();
        }

        // Connects only devices registered through setAddress that are not yet connected. The peer
        // agent is stored before makeServiceConnection so the exchanger holds it when onConnected
        // or onRetryRequestServiceConnection arrives.
        @Override
        public void onPeerAgentFound(SAPeerAgent pPeerAgent, int result) {
            DataExchanger dataExchanger = null;

            if((pPeerAgent == null) || (pPeerAgent.getAccessory() == null) ) {
                DLog.w_service(TAG, "onPeerAgentFound : peerAgent/Accessory  is null");
                return;
            }
            String devAddress = pPeerAgent.getAccessory().getAddress();
            if (devAddress == null) {
                DLog.w_service(TAG, "onPeerAgentFound : devAddress  is null");
                return;
            }
            dataExchanger = getDataExchanger(devAddress);
            if(dataExchanger == null ) {
                DLog.d_service(TAG, "onPeerAgentFound : ignore this device : not part of CM list" + devAddress);
                return;
            }
            if(dataExchanger.getIsPeerAgentConnected() == true) {
                DLog.d_service(TAG, "onPeerAgentFound : peerAgent already connected");
                return;
            }
            DLog.k_service(TAG, "onPeerAgentFound. peerId : " + pPeerAgent.getPeerId() + " peerAddress : " + pPeerAgent.getAccessory().getAddress());

            dataExchanger.setmPeerAgent(pPeerAgent);
            // The connection result comes back asynchronously through onConnected.
            mSAPService.makeServiceConnection(pPeerAgent);
        }

        // Keeps a peer agent the exchanger already holds and stores the given one only when it has
        // none, then lets the exchanger retry its service connection request.
        @Override
        public void onRetryRequestServiceConnection(SAPeerAgent pPeerAgent) {
            DataExchanger dataExchanger;

            if((pPeerAgent == null) || (pPeerAgent.getAccessory() == null) ) {
                DLog.w_service(TAG, "onRetryRequestServiceConnection : peerAgent/Accessory  is null");
                return;
            }
            String deAddress = pPeerAgent.getAccessory().getAddress();
            if (deAddress == null) {
                DLog.w_service(TAG, "onRetryRequestServiceConnection : deAddress  is null");
                return;
            }

           dataExchanger = getDataExchanger(deAddress);
            if (dataExchanger != null) {
                if (dataExchanger.getmPeerAgent() == null) {
                    dataExchanger.setmPeerAgent(pPeerAgent);
                }
                dataExchanger.retryRequestServiceConnection();
            } else {
                DLog.w_service(TAG, "Error: Could not set flag to false for address : " + deAddress);
            }
        }
    };

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            DLog.d_service(TAG, "SAP, bindService, onServiceConnected");
            // The cast assumes the binder is SAAgentService.LocalBinder, which holds when the
            // service runs in this process and returns that binder.
            SAAgentService.LocalBinder mLocalBinder = (SAAgentService.LocalBinder) service;
            mSAPService = mLocalBinder.getService();
            // Without this registration none of the mSAPEventListener callbacks reach this
            // controller.
            mSAPService.setEventListener(mSAPEventListener);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            DLog.d_service(TAG, "SAP, onServiceDisconnected!!");

            // mIsServiceBound is left unchanged, so terminate still unbinds after the service
            // process goes away.
            mSAPService = null;
        }
    };

    /**
     * Gets a SamAccessoryManager on the calling thread and then scans its connected accessories on
     * a further thread, so the check finishes after this method returns; the result is false on
     * every path and does not report whether the device was found.
     */
    private boolean checkSAPConnection(String deAddress) {
        SamAccessoryManager accessoryManager = null;
        try {
            accessoryManager = SamAccessoryManager.getInstance(mConnectionManager.getApplicationContext(),
                    mConnectionManager.getEventHandler().getAccessoryEventCallback());
        }
        catch(SsdkUnsupportedException e) {
            DLog.w_service(TAG, "SsdkUnsupportedException: SamAccessoryManager.getDefaultInstance");
        }
        catch(Exception e) {
            DLog.w_service(TAG, "Exception: SamAccessoryManager.getDefaultInstance");
        }

        if(accessoryManager == null) {
            return false;
        }

        // For an accessory whose address matches, forces the SPP state to CONNECTED in
        // WearableState and restarts discovery; any exception during the scan is logged and ends
        // the task.
        class RecoverTask implements Runnable {
            SamAccessoryManager accessoryManager = null;
            String address = null;

            RecoverTask(SamAccessoryManager amInstance, String deAddress) {
                this.accessoryManager = amInstance;
                this.address = deAddress;
            }
            @Override
            public void run() {
                try {
                    DLog.d_service(TAG, "call mAccessoryManager.getConnectedAccessories in Handler");
                    List<SamDevice> list = accessoryManager.getConnectedAccessories();
                    if (list != null) {
                        BluetoothDevice device = null;
                        for (SamDevice accessory : list) {
                            // address is non-null here because onError only starts this check when
                            // deAddress is non-null.
                            if (address.equals(accessory.getAddress())) {
                                device = DeviceConverter.getBluetoothDevice(accessory.getAddress());

                                DLog.d_service(TAG, "Set already SPP connected device to Wearable State : "
                                        + device.getAddress());

                                // Forcefully change wearable state as connected
                                mWearableState.setConnectedState(device, Event.ServiceType.SPP, Event.ServiceState.CONNECTED);

                                findPeer();
                            }
                        }
                    }
                } catch (Exception e) {
                    DLog.w_service(TAG, "findPeerAgents exception : " + e.toString());
                }
            }
        };

        // The task captures the manager and address so the worker thread needs no further state
        // from this call.
        Thread thread = new Thread(new RecoverTask(accessoryManager, deAddress), "THR:DataExchangeController");
        thread.start();

        return false;
    }

    /**
     * When deAddress is null the device's address is used, so at least one of the two arguments
     * must be non-null; an unregistered address is logged and nothing is sent.
     */
    public void sendDisconnectedNotification(String deAddress, BluetoothDevice device, boolean isProgressdialogNedded) {

        if (deAddress == null) {
            deAddress = device.getAddress();
        }

        DLog.d_service(TAG, "sendDisconnectedNotification");
        DataExchanger dataExchanger = getDataExchanger(deAddress);
        if (dataExchanger == null) {
            DLog.w_service(TAG, "sendDisconnectedNotification : DataExchanger instance is null");
            return;
        }
        dataExchanger.sendDisconnectedNotification(device, isProgressdialogNedded);
    }

    /**
     * Same address fallback and lookup as sendDisconnectedNotification, then the exchanger sends
     * the available HFP slot notice for the device.
     */
    public void sendAvailableHFPSlotNotification(String deAddress, BluetoothDevice device) {

        if (deAddress == null) {
            deAddress = device.getAddress();
        }
        DLog.d_service(TAG, "sendAvailableHFPSlotNotification");
        DataExchanger dataExchanger = getDataExchanger(deAddress);
        if (dataExchanger == null) {
            DLog.w_service(TAG, "sendAvailableHFPSlotNotification : DataExchanger instance is null");
            return;
        }

        dataExchanger.sendAvailableHFPSlotNotification(device);
    }

    /**
     * Same address fallback and lookup rules; the exchanger sends the unavailable HFP slot notice.
     */
    public void sendUnavailableHFPSlotNotification(String deAddress, BluetoothDevice device) {

        if (deAddress == null) {
            deAddress = device.getAddress();
        }

        DLog.d_service(TAG, "sendUnavailableHFPSlotNotification");
        DataExchanger dataExchanger = getDataExchanger(deAddress);
        if (dataExchanger == null) {
            DLog.w_service(TAG, "sendUnavailableHFPSlotNotification : DataExchanger instance is null");
            return;
        }

        dataExchanger.sendUnavailableHFPSlotNotification (device);


    }

    /**
     * Same fallback rule; the exchanger cancels its pending disconnect task for the device.
     */
    public void removeDisconnectTask(String deAddress, BluetoothDevice device) {
        if (deAddress == null) {
            deAddress = device.getAddress();
        }

        DLog.d_service(TAG, "removeDisconnectTask");
        DataExchanger dataExchanger = getDataExchanger(deAddress);
        if (dataExchanger == null) {
            DLog.w_service(TAG, "removeDisconnectTask : DataExchanger instance is null");
            return;
        }
        DLog.v_service(TAG, "removeCallbacks for mDisconnectTask");

        dataExchanger.removeDisconnectTask();
    }
    /**
     * Builds the same nested CMD_CONNECT bundle as configurePan but for the WIFIP2P service.
     */
    public void connectWifiP2p(String deAddress, int requestSource) {
        DLog.d_service(TAG, "request Wifi P2P connection");

        if(deAddress == null) {
            DLog.w_service(TAG, "DataExchanger.adddress = null");
            return;
        }

        // Delivery
        Bundle param = new Bundle();
        param.putString(CMKey.BUNDLE_CMKEY_STRING_SERVICETYPE, Event.ServiceType.WIFIP2P.name());

        Bundle wearableDeivceInfo = new Bundle();
        wearableDeivceInfo.putString(CMKey.BUNDLE_STRING_ADDRESS, deAddress);

        param.putParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE, wearableDeivceInfo);

        // 1: requested by the wearable, 2: host response
        if (requestSource == 1) {
            // A requestSource other than 1 or 2 sends the command with no caller key at all.
            param.putString(CMKey.BUNDLE_CMKEY_STRING_CALLER, "WEARABLE");
        } else if (requestSource == 2) {
            param.putString(CMKey.BUNDLE_CMKEY_STRING_CALLER, "HOST_RES");
        }
        mConnectionManager.requestCommand(CMCommand.CMD_CONNECT, param);

    }

    /**
     * Delegates to the registered exchanger with the same request source; an unknown or null
     * address is logged and ignored.
     */
    public void sendConnectCmdWifiP2p(String deAddress, int requestSource) {
        DLog.d_service(TAG, "sendConnectCmdWifiP2p");

        DataExchanger dataExchanger = getDataExchanger(deAddress);
        if (dataExchanger == null) {
            DLog.w_service(TAG, "sendConnectCmdWifiP2p : DataExchanger instance is null");
            return;
        }
        dataExchanger.sendConnectCmdWifiP2p( requestSource);
    }

    /**
     * Delegates the WiFi P2P disconnect to the device's exchanger; unknown addresses are ignored.
     */
    public void sendDisconnectWifiP2p(String deAddress) {
        DataExchanger dataExchanger = getDataExchanger(deAddress);
        if (dataExchanger == null) {
            DLog.w_service(TAG, "sendDisconnectWifiP2p : DataExchanger instance is null");
            return;
        }
        dataExchanger.sendDisconnectWifiP2p();
    }

    /**
     * Delegates the IP address request to the device's exchanger; unknown addresses are ignored.
     */
    public void sendRequestWifiP2pIpAddress(String deAddress) {
        DataExchanger dataExchanger = getDataExchanger(deAddress);
        if (dataExchanger == null) {
            DLog.w_service(TAG, "sendRequestWifiP2pIpAddress : DataExchanger instance is null");
            return;
        }
        dataExchanger.sendRequestWifiP2pIpAddress();
    }

    /**
     * Delegates the cancel to the device's exchanger; unknown addresses are ignored.
     */
    public void sendCancelConnectWifiP2p(String deAddress) {
        DataExchanger dataExchanger = getDataExchanger(deAddress);
        if (dataExchanger == null) {
            DLog.w_service(TAG, "sendRequestWifiP2pIpAddress : DataExchanger instance is null");
            return;
        }
        dataExchanger.sendCancelConnectWifiP2p();
    }

    /**
     * Passes the response value unchanged to the device's exchanger; unknown addresses are
     * ignored.
     */
    public void wifiP2pDisconnectResponse(String deAddress, int response) {
        DataExchanger dataExchanger = getDataExchanger(deAddress);
        if (dataExchanger == null) {
            DLog.w_service(TAG, "sendRequestWifiP2pIpAddress : DataExchanger instance is null");
            return;
        }
        dataExchanger.wifiP2pDisconnectResponse( response);
    }
    /**
     * Both branches store the exchanger, so an existing entry is replaced and only the log message
     * differs; a null exchanger is never stored.
     */
    private void setDataExchangerInfo(String deAddress,DataExchanger dataExchanger) {
        if(dataExchanger== null) {
            DLog.w_service(TAG, "DataExchanger instance is null ");
            return;
        }
        if(!mMultiDataExchangerMap.containsKey(deAddress)) {
            DLog.v_service(TAG, "set DataExchanger Info : " + deAddress + " : " + dataExchanger);
            mMultiDataExchangerMap.put(deAddress,dataExchanger);
        }
        else {
            DLog.v_service(TAG, "update DataExchanger Info " + deAddress + " : " + dataExchanger);
            mMultiDataExchangerMap.put(deAddress,dataExchanger);
        }
    }
    /**
     * Returns null both for a null address and for an address that was never registered, logging
     * each case, and callers treat null as an unknown device.
     */
    private DataExchanger getDataExchanger(String address) {
        if(mMultiDataExchangerMap == null || address == null) {
            DLog.w_service(TAG, "Hashmap or address is null.");
           return null;
        }
        if(mMultiDataExchangerMap.containsKey(address)) {
            return mMultiDataExchangerMap.get(address);
        }
        else {
            DLog.w_service(TAG, "Address not present in map.");
            return null;
        }
    }

    /**
     * Needs a bound service, because mSAPService is used without a null check here.
     */
    public void makeServieConnection(SAPeerAgent peerAgent)
    {
        mSAPService.makeServiceConnection(peerAgent);
    }



}
