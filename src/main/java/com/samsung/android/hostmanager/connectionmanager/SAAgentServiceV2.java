/*
 * Wraps the accessory SDK agent so a host can find a supported wearable peer, open a service
 * connection to it, and hear about data and connection events through two listener interfaces. A
 * caller sets an ISAPEventListener and calls findPeer. It then gets onPeerAgentFound for each peer
 * whose product id BluetoothUtil accepts, and passes that peer to makeServiceConnection. The SDK
 * answers in onServiceConnectionResponse with a HostConnection socket, which is kept for
 * closeConnection on success; each socket then delivers received bytes and loss reasons to its own
 * IPeerEventListener. Failed discovery is retried up to two times with growing delays, while some
 * connection failures are handed back to the listener to retry.
 */
package com.samsung.android.hostmanager.connectionmanager;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.samsung.android.hostmanager.connectionmanager.util.BluetoothUtil;
import com.samsung.android.hostmanager.connectionmanager.util.DLog;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.accessory.SA;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.SAPeerAccessory;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;

/**
 * Agent registered with HostConnection as its socket type, so every socket the SDK returns to this
 * agent can be cast to HostConnection.
 */
public class SAAgentServiceV2 extends SAAgentV2 {

    public static final String TAG = "SAAgentService";

    /**
     * Created in the constructor and used only to run the delayed findPeer retries.
     */
    private Handler mHandler = null;

    /**
     * Number of delayed retries already scheduled in the current discovery round: 0, 1 or 2.
     */
    private int retryFindPeerCount = 0;

    private static final String GEAROPLUGIN = "gearoplugin";
    private static final String FIT2PLUGIN = "gearfit2plugin";

    /**
     * Single receiver of all agent events; each callback checks it for null, so events arriving
     * before setEventListener are dropped.
     */
    private ISAPEventListener mEventListener = null;
    /**
     * Socket of the last connection reported as CONNECTION_SUCCESS; null until then and again
     * after closeConnection.
     */
    private HostConnection mConnectionHandler = null;
    /**
     * Passed to the superclass so the SDK builds HostConnection instances for new connections.
     */
    private final static Class<HostConnection> SASOCKET_CLASS = HostConnection.class;

    /**
     * Callbacks the agent raises toward its owner; each is invoked only when a listener has been
     * set.
     */
    public interface ISAPEventListener {
        void onDestroy();

        void onPeerAgentFound(SAPeerAgent peerAgent, int findPeerResult);

        void onError(String address, String error, int errorCode);

        void onConnected(SAPeerAgent agent, HostConnection connectedSocket,
                         AgentErrorType errorType);

        void onRetryRequestServiceConnection(SAPeerAgent mPeerAgent);
    }

    /**
     * Outcome flag passed with onConnected and onReceivedData.
     */
    public enum AgentErrorType {
        FAIL,
        SUCCESS
    }

    public SAAgentServiceV2(Context context) {
        super(TAG, context, SASOCKET_CLASS);

        // new Handler() binds to the constructing thread's Looper, so the agent must be built on a
        // thread that has one, such as the main thread.
        this.mHandler = new Handler();

        SA mAccessory = new SA();
        try {
            // Initialization failures do not stop construction: an unsupported-SDK exception is
            // only classified and logged, and any other exception is only printed.
            mAccessory.initialize(context);
        } catch (SsdkUnsupportedException e) {
            if (processUnsupportedException(e) == false) {
                return;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Returns true only if a stored socket existed and was closed; a socket reported through
     * CONNECTION_ALREADY_EXIST is never stored here, so this returns false for it.
     */
    public boolean closeConnection() {
        if (mConnectionHandler != null) {
            mConnectionHandler.close();
            mConnectionHandler = null;
            return true;
        }
        return false;
    }

    /**
     * Returns false only for LIBRARY_UPDATE_IS_RECOMMENDED; every other type, including
     * unrecognized ones, returns true.
     */
    private boolean processUnsupportedException(SsdkUnsupportedException e) {
        e.printStackTrace();
        int errType = e.getType();
        if (errType == SsdkUnsupportedException.VENDOR_NOT_SUPPORTED
                || errType == SsdkUnsupportedException.DEVICE_NOT_SUPPORTED) {
            // Samsung Accessory SDK cannot be used on this device
            return true;
        } else if (errType == SsdkUnsupportedException.LIBRARY_NOT_INSTALLED) {
            Log.e(TAG, "You need to install Samsung Accessory SDK to use this application.");
            return true;
        } else if (errType == SsdkUnsupportedException.LIBRARY_UPDATE_IS_REQUIRED) {
            Log.e(TAG, "You need to update Samsung Accessory SDK to use this application.");
            return true;
        } else if (errType == SsdkUnsupportedException.LIBRARY_UPDATE_IS_RECOMMENDED) {
            Log.e(TAG, "We recommend that you update your Samsung Accessory SDK before using this application.");
            return false;
        }
        return true;
    }

    public void setEventListener(ISAPEventListener eventListener) {
        this.mEventListener = eventListener;
    }

    /**
     * Starts discovery; the answer arrives asynchronously in onFindPeerAgentsResponse. The retry
     * task also calls this.
     */
    public void findPeer() {
        DLog.d_service(TAG, "[SAP] findPeer Request");
        findPeerAgents();
    }

    /**
     * Expects a peer obtained from onPeerAgentFound; the outcome arrives in
     * onServiceConnectionResponse.
     */
    public void makeServiceConnection(SAPeerAgent mPeerAgent) {
        DLog.d_service(TAG, "[SAP] makeServiceConnection : requestServiceConnection");
        requestServiceConnection(mPeerAgent);
    }

    /**
     * Only notifies the listener; it neither closes the stored socket nor cancels a pending retry.
     */
    public void onDestroy() {
        if (mEventListener != null) {
            mEventListener.onDestroy();
        }
    }

    @Override
    protected void onError(SAPeerAgent mPeerAgent, String errorString, int errorCode) {
        super.onError(mPeerAgent, errorString, errorCode);
        DLog.w_service(TAG, "[SAP] onError, errorMessage: " + errorString + ", errorCode: " + errorCode);
        if (mPeerAgent != null && mPeerAgent.getAccessory() != null && mEventListener != null)
            mEventListener.onError(mPeerAgent.getAccessory().getAddress(), errorString, errorCode);
    }

    @Override
    protected void onFindPeerAgentsResponse(final SAPeerAgent[] peerAgents, int errorCode) {

        // A null array ends the callback without notifying the listener, so no retry is scheduled
        // either.
        if (peerAgents == null) {
            DLog.w_service(TAG, "[SAP] onFindPeerAgentResponse - SAPeerAgent is null");
            return;
        }

        boolean checkStatus = false;
        for (SAPeerAgent peerAgent : peerAgents) {
            SAPeerAccessory peerAccessory = peerAgent.getAccessory();

            // A peer with no accessory or no product id ends the whole callback, so later peers in
            // the array are not examined.
            if (peerAccessory == null) {
                DLog.w_service(TAG, "[SAP] onFindPeerAgentResponse - SAPeerAgent.getAccessory() is null");
            	return;
            }

            String accesoryConnectedId = peerAccessory.getProductId();

            if (accesoryConnectedId == null) {
                DLog.w_service(TAG, "[SAP] onFindPeerAgentResponse - getProductId is null");
                return;
            }
            // checkStatus is reset for each peer, so only a peer with a supported model is handled.
            checkStatus = false;
            if (BluetoothUtil.isSupportedModel(accesoryConnectedId)) {
                checkStatus = true;
            }

            DLog.d_service(TAG, "current checkStatus : " + checkStatus);
            if (checkStatus) {
            	if (mEventListener == null) {
            		DLog.w_service(TAG, "[SAP] onFindPeerAgentResponse - mEventListener is null");
            		return;
            	}
            	
                // errorCode is the same for every peer in the array, so each supported peer takes
                // the same branch; with two supported peers and the code logged as
                // FINDPEER_SERVICE_NOT_FOUND, retryFindPeer runs twice in one callback.
                if (errorCode == PEER_AGENT_FOUND) {
                    DLog.k_service(TAG, "[SAP] onFindPeerAgentResponse : PEER_AGENT_FOUND");
                    // A success cancels any pending retry and resets the counter, so the next
                    // discovery failure starts again at the 1 s delay.
                    if (retryFindPeerCount != 0) {
                        retryFindPeerCount = 0;
                        mHandler.removeCallbacks(mFindPeerTask);
                    }
                    // Called once per supported peer, so the listener can receive several peers
                    // from one response.
                    mEventListener.onPeerAgentFound(peerAgent, errorCode);
                } else if (errorCode == 1794) {
                    DLog.k_service(TAG, "[SAP] onFindPeerAgentResponse : FINDPEER_SERVICE_NOT_FOUND");
                    retryFindPeer(); // schedule another findPeer attempt
                } else if (errorCode == 3085) {
                    DLog.d_service(TAG, "[SAP] onFindPeerAgentResponse : FINDPEER_DUPLICATE_REQUEST");
            		if (mEventListener != null) {
            			// Reported with a null address, unlike the other error paths.
            			mEventListener.onError(null, "FINDPEER_DUPLICATE_REQUEST", 3085);
            		}
                } else {
                    DLog.w_service(TAG, "[SAP] onFindPeerAgentResponse errorCode: " + errorCode);
                }
            } else {
                DLog.k_service(TAG, "[SAP] onFindPeerAgentResponse * MISMATCH WITH PACKAGE *"+accesoryConnectedId);
            }
        }
    }

    /**
     * Posted by retryFindPeer; rerunning findPeer feeds its result back into
     * onFindPeerAgentsResponse, which may call retryFindPeer again.
     */
    private Runnable mFindPeerTask = new Runnable() {
        @Override
        public void run() {
            DLog.d_service(TAG, "retry to call findPeer()");
            findPeer();
        }
    };

    // Retries findPeer after 1 s, then after 2 s, then gives up
    private void retryFindPeer() {

        // Trace: the first failed response sees count 0, sets it to 1 and schedules findPeer in
        // 1000 ms; if that also fails, count goes from 1 to 2 with a 2000 ms delay; a third
        // failure takes the else branch, logs, resets to 0 and schedules nothing.
        if (retryFindPeerCount == 0) {
            ++retryFindPeerCount;
            mHandler.postDelayed(mFindPeerTask, 1000);
        } else if (retryFindPeerCount == 1) {
            ++retryFindPeerCount;
            mHandler.postDelayed(mFindPeerTask, 2000);
        } else {
            DLog.w_service(TAG, "fail to call findPeer() with 3 retry");
            retryFindPeerCount = 0;
            mHandler.removeCallbacks(mFindPeerTask);
        }
    }

    @Override
    protected void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket socket, int result) {

    	// The cast holds because SASOCKET_CLASS makes the SDK create HostConnection sockets; it
    	// runs before the result check, so failure results pass the same reference to the listener
    	// too.
    	HostConnection mConnectedSocket = (HostConnection) socket;
    	if (result == CONNECTION_SUCCESS) {
        	DLog.d_service(TAG, "[SAP] onServiceConnectionResponse : CONNECTION_SUCCESS");
        	// Only this branch stores the socket, so closeConnection acts on it.
        	mConnectionHandler = mConnectedSocket;
        	if (mEventListener != null ) {
        		DLog.d_service(TAG, "[SAP] onServiceConnectionResponse : onConnected");
        		mEventListener.onConnected(peerAgent, mConnectedSocket, AgentErrorType.SUCCESS);
        	}
        } else if (result == CONNECTION_ALREADY_EXIST) {
        	DLog.d_service(TAG, "[SAP] onServiceConnectionResponse : CONNECTION_ALREADY_EXIST");
            // Reported as SUCCESS with the socket the SDK returned, but that socket is not stored
            // in mConnectionHandler.
            if (mEventListener != null ) {
                DLog.d_service(TAG, "[SAP] onServiceConnectionResponse : onConnected");
                mEventListener.onConnected(peerAgent, mConnectedSocket, AgentErrorType.SUCCESS);
            }
        } else if (result == CONNECTION_FAILURE_PEERAGENT_NO_RESPONSE) {
        	DLog.w_service(TAG, "[SAP] onServiceConnectionResponse : CONNECTION_FAILURE_PEERAGENT_NO_RESPONSE");
        	// This and the next two failure results are handed back through
        	// onRetryRequestServiceConnection; the agent itself does not retry them.
        	if (mEventListener != null ) {
                DLog.v_service(TAG, "onRetryRequestServiceConnection");
                mEventListener.onRetryRequestServiceConnection(peerAgent);
            }
        } else if (result == 1280) {
        	DLog.w_service(TAG, "[SAP] onServiceConnectionResponse : CONNECTION_FAILURE_NETWORK");
        	if (mEventListener != null ) {
            	DLog.v_service(TAG, "onRetryRequestServiceConnection");
                mEventListener.onRetryRequestServiceConnection(peerAgent);
            }
        } else if (result == 1037) {
        	DLog.w_service(TAG, "[SAP] onServiceConnectionResponse : CONNECTION_FAILURE_SERVICE_LIMIT_REACHED");
        	if (mEventListener != null ) {
            	DLog.v_service(TAG, "onRetryRequestServiceConnection");
                mEventListener.onRetryRequestServiceConnection(peerAgent);
            }
        } else if (result == 1028) {
        	if (mEventListener != null) {
                DLog.w_service(TAG, "[SAP] onError : CONNECTION_FAILURE_DEVICE_UNREACHABLE");

                // The listener gets onError with the accessory address; when the peer or its
                // accessory is null, the failure is only logged and the listener hears nothing.
                if(peerAgent == null || peerAgent.getAccessory() == null) {
                    DLog.w_service(TAG, "[SAP] onServiceConnectionResponse : peerAgent/Accessory  is null");
                }else {
                    mEventListener.onError(peerAgent.getAccessory().getAddress(), "CONNECTION_FAILURE_DEVICE_UNREACHABLE", result);
                }
            }
        } else {
        	DLog.w_service(TAG, "[SAP] onServiceConnectionResponse erorCode: " + result);
        	// Any other result code reports onConnected with FAIL.
        	if (mEventListener != null) {
            	mEventListener.onConnected(peerAgent, mConnectedSocket, AgentErrorType.FAIL);
            }
        }
    }

    // Connection Handler
    public class HostConnection extends SASocket {
        public static final String TAG = "HostConnection";
        /**
         * Per-socket receiver of data and loss events, separate from the agent's
         * ISAPEventListener; until setPeerEventListener is called, received data and loss notices
         * are dropped.
         */
        IPeerEventListener mSocketListener = null;

        /**
         * Non-static inner class, so each instance holds a reference to its enclosing agent.
         */
        public HostConnection() {
            super(HostConnection.class.getName());

            DLog.v_service(TAG, "HostConnection constructor!!");
        }

        public void setPeerEventListener(IPeerEventListener socketListener) {
            mSocketListener = socketListener;
        }

        @Override
        public void onError(int channelId, String errorString, int error) {
            DLog.w_service(TAG, "HostConnection onError!!");
        }

        @Override
        public void onReceive(int channelId, byte[] data) {

        	// The log line reads the connected peer's accessory before the listener check, so it
        	// runs on every receive; data is always forwarded with SUCCESS.
        	DLog.d_service(TAG, "onReceive, address : "+getConnectedPeerAgent().getAccessory().getAddress());
            if (mSocketListener != null) {
                mSocketListener.onReceivedData(data, AgentErrorType.SUCCESS);
            }
        }

        @Override
        protected void onServiceConnectionLost(int errorCode) {
        	DLog.d_service(TAG, "[SAP] HostConnection onServiceConnectionLost : " + errorCode);
        	if (mSocketListener != null) {
                // The raw SDK code is turned into a ConnectionLostReason before it reaches the
                // listener.
                mSocketListener.onServiceConnectionLost(getReason(errorCode));
            }
        }

		/**
		 * Maps CONNECTION_LOST_PEER_DISCONNECTED to PEER_DISCONNECTED and 521 to DEVICE_DETACHED;
		 * 512 and every other code, for example an unlisted 600, yield UNKNOWN_REASON.
		 */
		private ConnectionLostReason getReason(int errorCode) {
			switch (errorCode) {
        	case CONNECTION_LOST_PEER_DISCONNECTED:
				return ConnectionLostReason.PEER_DISCONNECTED;
			case 521:
				return ConnectionLostReason.DEVICE_DETACHED;
        	case 512:
				return ConnectionLostReason.UNKNOWN_REASON;
			default:
				return ConnectionLostReason.UNKNOWN_REASON;
			}
		}
    }

    /**
     * Only these three outcomes reach socket listeners; getReason chooses among them.
     */
    public enum ConnectionLostReason {
    	DEVICE_DETACHED, PEER_DISCONNECTED, UNKNOWN_REASON
    }

    /**
     * Set per HostConnection through setPeerEventListener.
     */
    public interface IPeerEventListener {
        void onReceivedData(byte[] data, AgentErrorType result);

		void onServiceConnectionLost(ConnectionLostReason connectionLostReason);
    }
}
