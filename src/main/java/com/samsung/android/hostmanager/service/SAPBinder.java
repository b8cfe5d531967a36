/*
 * Obtains the provider service through the accessory SDK's asynchronous requestAgent and acts on
 * it once the agent is ready. establish asks the service to look for peers. handleLoginStateForSCS
 * first stores a peer agent, socket, connection result and device id in fields. It then requests
 * the agent, whose callback passes the stored values to onServiceConnectionResponseForLogin.
 * Because the callback reads the fields later, a second handleLoginStateForSCS call before the
 * first callback runs replaces the values that callback will use.
 */
package com.samsung.android.hostmanager.service;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.connectionmanager.SAAgentServiceV2;
import com.samsung.android.hostmanager.log.Log;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;

public class SAPBinder {

    private static final String TAG = SAPBinder.class.getSimpleName();
    /**
     * These four fields are written only by handleLoginStateForSCS and read by mLoginCallback when
     * the agent becomes available.
     */
    private SAPeerAgent mPeerAgent;
    private SASocket mUSocket;
    private int mIConnResult;
    private String mDeviceID;

    /**
     * Goes through SAAgentServiceV2.requestAgent rather than SAAgentV2 directly. The result
     * arrives later in mConnectionCallback.
     */
    public void establish() {
        Log.d(TAG, "establish");
        SAAgentServiceV2.requestAgent(HMApplication.getAppContext(),
                                      HMSAPProviderService.class.getName(),
                                      mConnectionCallback);
    }

    SAAgentV2.RequestAgentCallback mConnectionCallback = new SAAgentV2.RequestAgentCallback() {

                                                           @Override
                                                           public void onAgentAvailable(
                                                                   SAAgentV2 agent) {
                                                               try {
                                                                   // The cast assumes the agent is the requested
                                                                   // provider service. A ClassCastException or a
                                                                   // failure in findPeers is caught and only printed.
                                                                   HMSAPProviderService mHMProviderService = (HMSAPProviderService) agent;
                                                                   Log.d(TAG,
                                                                         "onAgentAvailable, mHMProviderService["
                                                                                 + mHMProviderService
                                                                                 + "]");
                                                                   mHMProviderService
                                                                           .findPeers();

                                                               }
                                                               catch (Exception e) {
                                                                   e.printStackTrace();
                                                               }

                                                           }

                                                           @Override
                                                           public void onError(int errorCode,
                                                                   String message) {
                                                               // An agent error is only logged: no retry, and the
                                                               // error code and message are dropped.
                                                               Log.d(TAG, "onError");
                                                           }
                                                       };

    /**
     * The parameters share the field names, so the this. prefix is needed to store them. Without
     * it, the assignments would only reassign the parameters.
     */
    public void handleLoginStateForSCS(SAPeerAgent mPeerAgent, SASocket mUSocket, int mIConnResult,
            String mDeviceID) {
        this.mPeerAgent = mPeerAgent;
        this.mUSocket = mUSocket;
        this.mIConnResult = mIConnResult;
        this.mDeviceID = mDeviceID;
        // The fields must be assigned before this request, because mLoginCallback may run later on
        // another call path and reads them at that time.
        SAAgentV2.requestAgent(HMApplication.getAppContext(), HMSAPProviderService.class.getName(),
                               mLoginCallback);
    }

    SAAgentV2.RequestAgentCallback mLoginCallback = new SAAgentV2.RequestAgentCallback() {
                                                      @Override
                                                      public void onAgentAvailable(SAAgentV2 agent) {
                                                          try {
                                                              HMSAPProviderService mHMProviderService = (HMSAPProviderService) agent;
                                                              Log.d(TAG,
                                                                    "onAgentAvailable, mHMProviderService["
                                                                            + mHMProviderService
                                                                            + "]");
                                                              // Hands over the values saved by the latest
                                                              // handleLoginStateForSCS call, not values captured
                                                              // when the request was made.
                                                              mHMProviderService
                                                                      .onServiceConnectionResponseForLogin(mPeerAgent,
                                                                                                           mUSocket,
                                                                                                           mIConnResult,
                                                                                                           mDeviceID);

                                                          }
                                                          catch (Exception e) {
                                                              e.printStackTrace();
                                                          }
                                                      }

                                                      @Override
                                                      public void onError(int errorCode,
                                                              String message) {
                                                          // As with the connection callback, a failure to get
                                                          // the agent is only logged, so the stored login
                                                          // state is never delivered.
                                                          Log.d(TAG, "onError");
                                                      }
                                                  };
}
