/*
 * Holds one int code explaining why a socket request failed and turns it into a short label. Codes
 * are set by SocketConnect's failure states and by the reply parsers, then passed to the action's
 * receiver.
 */
package com.sec.accessory.fotaprovider.socket.request;

import java.io.Serializable;

public class SocketError implements Serializable {
	// error code
	public static final int ERROR_UNKNOWN = 0;

	/**
	 * Transport failures, chained in steps of 10: connect 110, command 120, file transfer 130,
	 * time out 140, connection lost 150, low memory 160.
	 */
	public static final int ERROR_CONNECT = 110;
	public static final int ERROR_COMMAND = ERROR_CONNECT + 10;
	public static final int ERROR_FILE_TRANSFER = ERROR_COMMAND + 10;
	public static final int ERROR_TIME_OUT = ERROR_FILE_TRANSFER + 10;
	public static final int ERROR_CONNECTION_LOST = ERROR_TIME_OUT + 10;
	public static final int ERROR_LOW_MEMORY = ERROR_CONNECTION_LOST + 10;

	/**
	 * Reply failures, chained from 210: different device 210, wrong message id 220, JSON 230,
	 * consumer result 240, scanning 250, modified 260, MDM blocked 270.
	 */
	public static final int ERROR_DIFFERENT_DEVICE = 210;
	public static final int ERROR_WRONG_MSGID = ERROR_DIFFERENT_DEVICE + 10;
	public static final int ERROR_JSON_EXCEPTION = ERROR_WRONG_MSGID + 10;
	public static final int ERROR_CONSUMER_RESULT = ERROR_JSON_EXCEPTION + 10;
	public static final int ERROR_CONSUMER_SCANNING = ERROR_CONSUMER_RESULT + 10;
	public static final int ERROR_CONSUMER_MODIFIED = ERROR_CONSUMER_SCANNING + 10;
	public static final int ERROR_CONSUMER_MDM_BLOCKED = ERROR_CONSUMER_MODIFIED + 10;

	/**
	 * 215 lies between the chained values; it has no label, so displayError returns an empty
	 * string for it.
	 */
	public static final int ERROR_CHANGED_DEVICE_ID_TYPE = 215;

	/**
	 * The constructor always overwrites this default.
	 */
	private int mErrorState = ERROR_UNKNOWN;

	public static SocketError createSocketError(int errorCode) {
		return new SocketError(errorCode);
	}

	public SocketError(int errorCode) {
		mErrorState = errorCode;
	}

	public int getErrorState() {
		return mErrorState;
	}

	/**
	 * Unlisted codes, including ERROR_UNKNOWN and 215, give an empty string.
	 */
	public String displayError() {

		String displayError;
		switch (mErrorState) {
			case ERROR_CONNECT:
				displayError = "Connect";
				break;
			case ERROR_COMMAND:
				displayError = "Command";
				break;
			case ERROR_FILE_TRANSFER:
				displayError = "File transfer";
				break;
			case ERROR_TIME_OUT:
				displayError = "Time out";
				break;
			case ERROR_CONNECTION_LOST:
				displayError = "Connection Lost";
				break;
			case ERROR_LOW_MEMORY:
				displayError = "Gear Low memory";
				break;
			case ERROR_DIFFERENT_DEVICE:
				displayError = "Different device";
				break;
			case ERROR_WRONG_MSGID:
				displayError = "Wrong Msg ID";
				break;
			case ERROR_JSON_EXCEPTION:
				displayError = "Json exception";
				break;
			case ERROR_CONSUMER_RESULT:
				displayError = "Consumer failed";
				break;
			case ERROR_CONSUMER_SCANNING:
				displayError = "Scanning device";
				break;
			case ERROR_CONSUMER_MODIFIED:
				displayError = "Modified device";
				break;
			case ERROR_CONSUMER_MDM_BLOCKED:
				displayError = "mdm blocked";
				break;
			default:
				displayError = "";
				break;
		}

		return displayError;
	}
}
