/*
 * Base for replies to requests from the consumer device. createSocketResponse picks a subclass
 * from the raw request text. onRequest stores the socket, lets the subclass process the request,
 * then sends the subclass's reply.
 */
package com.sec.accessory.fotaprovider.socket.response;

import com.sec.accessory.fotaprovider.backend.FotaSASocket;
import com.sec.android.fotaprovider.common.Log;

public abstract class SocketResponse {
	protected FotaSASocket mSocket = null;
	protected String mRequestData = null;
	protected abstract void handleRequest();
	protected abstract byte[] setResponseData();
	protected abstract String getSocketName();

	/*
	 * Description : Socket response factory method */
	public static SocketResponse createSocketResponse(String requestData) {
		// This is a plain substring test on the whole text, so requestData must be non-null, and
		// text matching neither ID yields null.
		if (requestData.contains("fota-updateresult-req")) {
			return new SocketResponseUpdateReport(requestData);
		} else if (requestData.contains("fota-sysscopestatus-req")) {
			return new SocketResponseSysScopeStatus(requestData);
		}
		return null;
	}
	
	/**
	 *  Description : Receive request from socket connection */
	public void onRequest(FotaSASocket socket) {
		Log.I("Receive Request from Socket Connection: " + getSocketName());
		mSocket = socket;
		handleRequest();
		onResponse();
	}
	
	/**
	 *  Description : Send response to socket connection */
	public void onResponse() {
		Log.I("Send Response to Socket Connection: " + getSocketName());
		// The send runs on its own thread, so onRequest returns before the reply goes out, and any
		// failure in building or sending is only logged.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					mSocket.send(125, setResponseData());
				} catch (Exception e) {
					Log.E(e.toString());
				}
			}
		}, "THR:SocketResponse").start();
	}
}
