/*
 * Base result of one socket command. Subclasses parse the reply JSON in one setContent overload,
 * setting bSuccess on full success or mSocketError on failure. The base overloads ignore their
 * input, leaving an unsuccessful result with a null error.
 */
package com.sec.accessory.fotaprovider.socket.request;

import com.sec.android.fotaprovider.common.Log;
import com.sec.android.fotaprovider.deviceinfo.ConsumerInfo;

public class SocketResult  {

	protected boolean bSuccess = false;
	protected SocketError mSocketError = null;
	protected ConsumerInfo mConsumerInfo = null;

	public boolean isSuccess() {
		return bSuccess;
	}

	public SocketError getErrorResult() {
		return mSocketError;
	}

	public ConsumerInfo getConsumerInfo() {
		Log.I("get Consumer Info from Socket connection");
		return mConsumerInfo;
	}

	public void setContent(String jsonString) {
	}

	public void setContent(String jsonString, String deviceName) {
	}
}
