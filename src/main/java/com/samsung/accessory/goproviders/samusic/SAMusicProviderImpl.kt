/*
 * Bridges an accessory peer connection to a media controller: it registers an agent named "smedia"
 * whose sockets use the SMediaNodeHelper class, and starts the controller as soon as the object is
 * built. Peer discovery connects to the first peer found, and incoming requests from any non-null
 * peer are accepted. Each successful connection hands the peer and socket to the controller.
 * Releasing the agent stops the controller first.
 */
package com.samsung.accessory.goproviders.samusic

import android.content.Context
import android.util.Log
import com.samsung.accessory.goproviders.samusic.mediasession.SMediaController
import com.samsung.accessory.goproviders.samusic.message.SAPMessageSocket as SMediaNodeHelper
import com.samsung.android.sdk.accessory.SAAgentV2
import com.samsung.android.sdk.accessory.SAPeerAgent
import com.samsung.android.sdk.accessory.SASocket

class SAMusicProviderImpl(private val context: Context) : 
    SAAgentV2("smedia", context, SMediaNodeHelper::class.java) {
    
    companion object {
        private const val TAG = "smedia"
    }

    /**
     * Although lazy, this is created during construction, because init calls start() on it.
     */
    private val mediaController by lazy { SMediaController(context) }

    init {
        Log.i(TAG, "SMediaProviderImpl.SAMusicProviderImpl(): [$context]")
        mediaController.start()
    }

    override fun releaseAgent() {
        // Stops the controller before the agent is released, mirroring the start() in init.
        mediaController.stop()
        Log.i(TAG, "SMediaProviderImpl.releaseAgent()")
        super.releaseAgent()
    }

    override fun onFindPeerAgentsResponse(peerAgents: Array<SAPeerAgent?>?, result: Int) {
        if (peerAgents != null) {
            try {
                Log.i(TAG, "SMediaProviderImpl.onFindPeerAgentsResponse(${peerAgents.size}, $result)")
                // Only index 0 is tried; if that entry is null, no connection is requested, even
                // when later peers exist.
                if (peerAgents.isNotEmpty()) {
                    peerAgents[0]?.let { agent -> 
                        requestServiceConnection(agent)
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "SMediaProviderImpl.onFindPeerAgentsResponse(): $e")
            }
        }
    }

    override fun onServiceConnectionRequested(peerAgent: SAPeerAgent?) {
        if (peerAgent != null) {
            try {
                Log.i(TAG, "SMediaProviderImpl.onServiceConnectionRequested()")
                // The peer is accepted as soon as it asks, with no filtering.
                acceptServiceConnectionRequest(peerAgent)
            } catch (e: Exception) {
                Log.e(TAG, "SMediaProviderImpl.onServiceConnectionRequested(): $e")
            }
        }
    }

    override fun onServiceConnectionResponse(peerAgent: SAPeerAgent?, socket: SASocket?, result: Int) {
        // Failed results return early, so the controller is told only about successful
        // connections.
        if (result != SAAgentV2.CONNECTION_SUCCESS) {
            Log.i(TAG, "SMediaProviderImpl.onServiceConnectionResponse(): result is not successful")
            return
        }
        
        // A null peer or socket is dropped without a log entry.
        if (peerAgent != null && socket != null) {
            try {
                Log.i(TAG, "SMediaProviderImpl.onServiceConnectionResponse(${peerAgent.peerId})")
                mediaController.onDeviceConnectionStateChanged(peerAgent, socket)
            } catch (e: Exception) {
                Log.e(TAG, "SMediaProviderImpl.onServiceConnectionResponse(): $e")
            }
        }
    }
}
