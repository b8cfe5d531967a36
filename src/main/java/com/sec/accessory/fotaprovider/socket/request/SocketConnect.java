/*
 * Runs one request to a connected accessory as a state machine on a dedicated HandlerThread.
 * onPrepare stores the agent and refuses while it is busy. onRequest marks the agent busy,
 * installs command and file-transfer receivers on it, then posts the first state. Agent callbacks
 * and timers only post state messages to SocketHandler, which connects, sends the request on a
 * worker thread and, for file-transfer actions, uploads a file. Each failure, timeout or success
 * state posts STATE_COMPLETED_SOCKET, which detaches the receivers and hands mSocketResult and
 * mSocketError to the action's receiver through onResponse.
 */
package com.sec.accessory.fotaprovider.socket.request;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.sec.accessory.fotaprovider.backend.FotaSAAgent;
import com.sec.accessory.fotaprovider.backend.SACommandReceiver;
import com.sec.accessory.fotaprovider.backend.SAFileTransferReceiver;
import com.sec.android.fotaprovider.common.Log;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class SocketConnect {

	/**
	 * 40 s limit armed once the socket is connected, covering the command send and the wait for
	 * its reply.
	 */
	private static final long DEFAULT_TIMEOUT = 40000;
	private static final long CONNECTING_TIMEOUT = 60000; // 1 min for connecting
		// socket
	private static final long SENDING_FILE_TIMEOUT = 60000; // 1 min for sending file

	// Socket Connection State
	private static final int STATE_CONNECTING_SOCKET = 10;
	private static final int STATE_CONNECTED_SUCCESS = 20;
	private static final int STATE_CONNECTED_FAIL = 25;
	private static final int STATE_SENT_COMMAND_COMPLETED = 30;
	private static final int STATE_SENT_COMMAND_FAIL = 35;
	private static final int STATE_START_SENDING_FILE = 40;
	private static final int STATE_SENDING_FILE = 50;
	private static final int STATE_SENT_FILE_SUCCESS = 51;
	private static final int STATE_SENT_FILE_FAIL = 52;
	/**
	 * Timeout and connection-lost states can be posted at any phase, from the timer thread or an
	 * agent callback.
	 */
	private static final int STATE_TIMEOUT_FAIL = 70;
	private static final int STATE_CONNECTLOST_FAIL = 60;
	private static final int STATE_COMPLETED_SOCKET = 200;

	/**
	 * Static, so one handler thread is shared by every instance; onRequest replaces it only when
	 * quitting the previous one succeeds.
	 */
	public static HandlerThread thread = null;
	private volatile Looper mSocketLooper;
	private SocketHandler mSocketHandler = null;
	/**
	 * Static and holding only the most recently armed timer; removeTimeout cancels that one.
	 */
	private static Timer mTimeOutTimer = null;
	private FotaSAAgent mAgent = null;
	private SocketAction mSocketAction = null;
	/**
	 * Set by the command reply or, for file transfers, by the transfer completion callback; may
	 * still be null when onResponse runs after a failure.
	 */
	private SocketResult mSocketResult = null;
	private SocketError mSocketError = null;

	/**
	 * Must run before onRequest, which relies on the stored agent; returns false when the agent is
	 * null or a previous request has not yet reached onResponse.
	 */
	public boolean onPrepare(FotaSAAgent agent) {

		Log.I("Prepare Socket Connection");

		mAgent = agent;
		if (mAgent == null) {
			Log.W("Socket Service is null");
			return false;
		}
		if (mAgent.isProgress()) {
			return false;
		}

		return true;
	}

	public void onRequest(SocketAction socket) {

		Log.I("Request Socket Connection");

		if (mAgent == null) {
			Log.W("Socket Service is null");
			return;
		}
		// The busy flag is set before any other work and cleared only in onResponse.
		mAgent.setProgress(true);

		// check thread
		if (thread != null) {
			// When quit succeeds, a fresh thread, looper and handler are created; when it fails,
			// the existing thread and mSocketHandler are reused.
			if (thread.quit()) {
				thread = null;
			}
		}
		if (thread == null) {
			thread = new HandlerThread("T[GFotaSocketConnectHandler]");
			thread.start();
			// HandlerThread.getLooper waits until the started thread has prepared its looper.
			mSocketLooper = thread.getLooper();
			if (mSocketLooper != null) {
				mSocketHandler = new SocketHandler(mSocketLooper);
			} else {
				Log.W("Thread Looper is null");
			}
		}

		mSocketAction = socket;
		// A null action installs no receivers and goes straight to the completion state with
		// ERROR_CONNECT.
		if (mSocketAction == null) {
			Log.W("Wrong input Parameters");
			mSocketError = SocketError.createSocketError(SocketError.ERROR_CONNECT);
			mSocketHandler.sendNextState(STATE_COMPLETED_SOCKET);
			return;
		}
		Log.I("Socket Action: " + mSocketAction.getSocketName());

		// set agent
		SACommandReceiver commandRcv = new SACommandReceiver() {
			@Override
			public void onConnected(boolean result) {
				if (result == true) {
					mSocketHandler.sendNextState(STATE_CONNECTED_SUCCESS);
				} else {
					mSocketHandler.sendNextState(STATE_CONNECTED_FAIL);
				}
			}

			@Override
			public void onReceiveResult(String jsonString) {
				// An empty device name means the reply cannot be tied to a device, so it is
				// handled as a failed command.
				String mDeviceNmae = mAgent.getDeviceNameByBTAddress();
				if (TextUtils.isEmpty(mDeviceNmae)) {
					mSocketHandler.sendNextState(STATE_SENT_COMMAND_FAIL);
					return;
				}

				// A null parse result turns STATE_SENT_COMMAND_COMPLETED into
				// STATE_SENT_COMMAND_FAIL.
				mSocketResult = mSocketAction.getCmdResult(jsonString, mDeviceNmae);
				// type 20: the command is followed by a file upload
				if (mSocketAction.getType() == SocketAction.TYPE_FILE_TRANSFER) {
					// On a successful reply the result is cleared, so the final result comes from
					// the file transfer. On failure the reply is reported as a completed command.
					if (mSocketResult != null && mSocketResult.isSuccess()) {
						mSocketResult = null;
						mSocketHandler.sendNextState(STATE_START_SENDING_FILE);
					} else {
						mSocketHandler.sendNextState(STATE_SENT_COMMAND_COMPLETED);
					}
				} else {
					mSocketHandler.sendNextState(STATE_SENT_COMMAND_COMPLETED);
				}
			}

			@Override
			public void onConnectionLost(int reason, boolean result) {

				// Reason and result are ignored; a lost connection in any phase ends the request
				// with ERROR_CONNECTION_LOST.
				mSocketHandler.sendNextState(STATE_CONNECTLOST_FAIL);
			}
		};
		mAgent.setCommandReceiver(commandRcv);

		// file transfer
		SAFileTransferReceiver fileRcv = new SAFileTransferReceiver() {
			@Override
			public void onFileTransferStart() {
				// Forwarded straight to the receiver on the callback's thread rather than through
				// the handler.
				notifyFileStart();
			}

			@Override
			public void onFileTransferProgress(int persent) {
				// Each progress report re-arms the 60 s send timer, so only a gap of 60 s with no
				// progress times out.
				mSocketHandler.sendNextState(STATE_SENDING_FILE);
				notifyFileProgress(persent);
			}

			@Override
			public void onFileTransferSendComplete(boolean result, int errorCode) {

				// Replaces the command result that was cleared before the upload started.
				mSocketResult = mSocketAction.getFilTransResult(result);
				int error = SocketError.ERROR_FILE_TRANSFER;
				if (result == true) {
					mSocketHandler.sendNextState(STATE_SENT_FILE_SUCCESS);
				} else {
					// Maps the transfer error for arg1: 11 gives ERROR_LOW_MEMORY (160); 4, 5, 8
					// and 9 give ERROR_CONNECTION_LOST (150); anything else gives
					// ERROR_FILE_TRANSFER (130).
					switch (errorCode) {
						case 11:
							error = SocketError.ERROR_LOW_MEMORY;
							break;

						case 4:
						case 5:
						case 8:
						case 9:
							error = SocketError.ERROR_CONNECTION_LOST;
							break;

						default:
							error = SocketError.ERROR_FILE_TRANSFER;
							break;
						}
					mSocketHandler.sendNextState(STATE_SENT_FILE_FAIL, error);
				}
			}
		};
		mAgent.setFileTransferReceiver(fileRcv);

		// Initialize the socket connection
		mSocketHandler.sendNextState(STATE_CONNECTING_SOCKET);
	}

	/**
	 * Clears the busy flag before reporting, so the receiver may start the next request from
	 * onResponse.
	 */
	private void onResponse() {

		Log.I("Response Socket Connection");

		mAgent.setProgress(false);
		// Response Result
		if (mSocketAction.getSocketReceiver() != null) {
			mSocketAction.getSocketReceiver().onResponse(mSocketResult, mSocketError);
		}
	}

	/**
	 * Runs every state on the shared thread's looper, so state handling is serialized even though
	 * states are posted from several threads.
	 */
	private class SocketHandler extends Handler {

		SocketHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case STATE_CONNECTING_SOCKET:
					Log.I("Socket State: Start connecting socket");
					// The 60 s connection timer is armed before connecting; if the socket is not
					// already connected, the outcome arrives later through onConnected.
					updateTimeoutForConnecting();
					try {
						if (mAgent.getSocket() != null && mAgent.getSocket().isConnected()) {
							mSocketHandler.sendNextState(STATE_CONNECTED_SUCCESS);
						} else {
							mAgent.findBTPeersForRequestConnect();
						}
					} catch (Exception e) {
						Log.W("Exception : " + e.toString());
						mSocketHandler.sendNextState(STATE_CONNECTED_FAIL);
					}
					break;

				case STATE_CONNECTED_SUCCESS:
					Log.I("Socket State: Complete to connect socket");
					// Replaces the connection timer with the 40 s command timer.
					updateTimeout();
					if (mAgent.getSocket() == null) {
						mSocketHandler.sendNextState(STATE_SENT_COMMAND_FAIL);
					} else {
						// The send runs off the handler thread so the looper stays free to handle
						// a timeout; a successful send posts nothing, and the next state comes
						// from onReceiveResult.
						new Thread(new Runnable() {
							public void run() {
								try {
									mAgent.getSocket().send(125, mSocketAction.getRequestData());
								} catch (IOException ie) {
									Log.W("IOException : " + ie.toString());
									mSocketHandler.sendNextState(STATE_SENT_COMMAND_FAIL);
								} catch (Exception e) {
									Log.W("Socket State: cannot get socket. Failure");
									Log.W("Exception : " + e.toString());
									mSocketHandler.sendNextState(STATE_SENT_COMMAND_FAIL);
								}
							}
						}, "THR:SocketConnect").start();
					}
					break;

				case STATE_CONNECTED_FAIL:
					Log.I("Socket State: Fail to connect socket");
					removeTimeout();
					mSocketError = SocketError.createSocketError(SocketError.ERROR_CONNECT);
					mSocketHandler.sendNextState(STATE_COMPLETED_SOCKET);
					break;

				case STATE_SENT_COMMAND_COMPLETED:
					Log.I("Socket State: Complete to send command");
					// With no parsed result the command is treated as failed.
					if (mSocketResult != null) {
						removeTimeout();
						// A successful parse leaves the result's error null, so the receiver gets
						// a result with no error.
						mSocketError = mSocketResult.getErrorResult();
						mSocketHandler.sendNextState(STATE_COMPLETED_SOCKET);
					} else {
						mSocketHandler.sendNextState(STATE_SENT_COMMAND_FAIL);
					}
					break;

				case STATE_SENT_COMMAND_FAIL:
					Log.I("Socket State: Fail to send command");
					removeTimeout();
					mSocketError = SocketError.createSocketError(SocketError.ERROR_COMMAND);
					mSocketHandler.sendNextState(STATE_COMPLETED_SOCKET);
					break;

				case STATE_START_SENDING_FILE:
					Log.I("Socket State: Start sending file");
					// Replaces the 40 s command timer with the 60 s upload timer.
					updateTimeoutForSendingFile();
					// Socket, path, file existence and the agent's acceptance are checked in turn;
					// each failure posts STATE_SENT_FILE_FAIL with 130, and acceptance posts
					// nothing because progress and completion callbacks drive the next states.
					if (mAgent.getSocket() == null) {
						Log.I("Socket State: Fail to send file - cannot get socket");
						mSocketHandler.sendNextState(STATE_SENT_FILE_FAIL, SocketError.ERROR_FILE_TRANSFER);
					} else {
						String requestFilePath = mSocketAction.getRequestFilePath();
						if (TextUtils.isEmpty(requestFilePath)) {
							Log.I("Socket State: Fail to send file - cannot get file path");
							mSocketHandler.sendNextState(STATE_SENT_FILE_FAIL, SocketError.ERROR_FILE_TRANSFER);
						} else {
							File file = new File(requestFilePath);
							if (!file.exists()) {
								Log.I("Socket State: Fail to send file - cannot get file");
								mSocketHandler.sendNextState(STATE_SENT_FILE_FAIL, SocketError.ERROR_FILE_TRANSFER);
							} else {
								if (!mAgent.sendFile(requestFilePath)) {
									Log.I("Socket State: Fail to send file - cannot send file");
									mSocketHandler.sendNextState(STATE_SENT_FILE_FAIL, SocketError.ERROR_FILE_TRANSFER);
								}
							}
						}
					}
					break;

				case STATE_SENDING_FILE:
					Log.I("Socket State: Sending file.....");
					updateTimeoutForSendingFile();
					break;

				case STATE_SENT_FILE_SUCCESS:
					Log.I("Socket State: Succss to send file");
					removeTimeout();
					mSocketHandler.sendNextState(STATE_COMPLETED_SOCKET);
					break;

				case STATE_SENT_FILE_FAIL:
					Log.I("Socket State: Fail to send file");
					removeTimeout();
					// Stops the transfer with the agent's current transfer id before reporting.
					mAgent.stopFile(mAgent.getTransId());
					// arg1 carries the code chosen by the sender, for example 150 when the
					// transfer callback reported error 8.
					mSocketError = SocketError.createSocketError(msg.arg1);
					mSocketHandler.sendNextState(STATE_COMPLETED_SOCKET);
					break;

				case STATE_CONNECTLOST_FAIL:
					Log.I("Socket State: Lost socket connection");
					removeTimeout();
					mSocketError = SocketError.createSocketError(SocketError.ERROR_CONNECTION_LOST);
					mSocketHandler.sendNextState(STATE_COMPLETED_SOCKET);
					break;

				case STATE_TIMEOUT_FAIL:
					Log.I("Socket State: Time out to communicate socket");
					removeTimeout();
					// A timeout can fire in any phase, so the transfer is stopped whatever phase
					// was active.
					mAgent.stopFile(mAgent.getTransId());
					mSocketError = SocketError.createSocketError(SocketError.ERROR_TIME_OUT);
					mSocketHandler.sendNextState(STATE_COMPLETED_SOCKET);
					break;

				case STATE_COMPLETED_SOCKET:
					Log.I("Socket State: Finish socket connection");
					// Receivers are detached before reporting so late agent callbacks cannot post
					// into a finished request.
					mAgent.setCommandReceiver(null);
					mAgent.setFileTransferReceiver(null);
					onResponse();
					break;

				default:
					Log.W("Socket State: Unknown state: " + msg.what);
					break;
			}
			super.handleMessage(msg);
		}

		/**
		 * sendMessage appends to the queue, so states run in the order they were posted.
		 */
		public void sendNextState(int state) {
			Message msg = new Message();
			msg.what = state;
			sendMessage(msg);
		}

		/**
		 * Only STATE_SENT_FILE_FAIL reads arg1.
		 */
		public void sendNextState(int state, int errorCode) {
			Message msg = new Message();
			msg.what = state;
			msg.arg1 = errorCode;
			sendMessage(msg);
		}
	}

	/**
	 * Cancelling before arming keeps at most one referenced timer live per phase.
	 */
	private void updateTimeoutForConnecting() {
		removeTimeout();
		setConnectingTimeout();
	}

	private void updateTimeoutForSendingFile() {
		removeTimeout();
		setSendingFileTimeout();
	}

	private void updateTimeout() {
		removeTimeout();
		setTimeout();
	}

	private void notifyFileStart() {
		if (mSocketAction.getSocketReceiver() != null) {
			mSocketAction.getSocketReceiver().onFileTransferStart();
		}
	}

	private void notifyFileProgress(int persent) {
		if (mSocketAction.getSocketReceiver() != null) {
			mSocketAction.getSocketReceiver().onFileProgress(persent);
		}
	}

	/**
	 * A cancelled java.util.Timer accepts no further tasks, so each arming creates a new Timer.
	 */
	private void setConnectingTimeout() {
		Log.I("Set timer for Init");
		mTimeOutTimer = new Timer("T:SocketConnection");
		mTimeOutTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				Log.W("Detect Time-out in Init");
				mSocketHandler.sendNextState(STATE_TIMEOUT_FAIL);
			}
		}, CONNECTING_TIMEOUT);
	}

	private void setSendingFileTimeout() {
		Log.I("Set timer for Send");
		mTimeOutTimer = new Timer("T:SocketConnection2");
		mTimeOutTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				Log.W("Detect Time-out in Sending File");
				mSocketHandler.sendNextState(STATE_TIMEOUT_FAIL);
			}
		}, SENDING_FILE_TIMEOUT);
	}

	private void setTimeout() {
		Log.I("Set timer");
		mTimeOutTimer = new Timer("T:SocketConnection3");
		mTimeOutTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				Log.W("Detect Time-out");
				mSocketHandler.sendNextState(STATE_TIMEOUT_FAIL);
			}
		}, DEFAULT_TIMEOUT);
	}

	/**
	 * Cancelling an already cancelled Timer has no effect, so repeated calls are harmless; the
	 * error log appears only when no timer has been armed yet.
	 */
	private void removeTimeout() {
		if (mTimeOutTimer != null) {
			Log.I("Timer removed");
			mTimeOutTimer.cancel();
		} else {
			Log.E("failed to remove timer");
		}
	}

}
