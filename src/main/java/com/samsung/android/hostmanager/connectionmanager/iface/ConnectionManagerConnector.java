/*
 * Client side of the binding to a connection-manager service in this app's own package. connect
 * starts the service and then binds to it. The ServiceConnection stores the IConnectionManager
 * proxy and reports a ConnectorState message to the Handler.Callback given through setCallback.
 * Requests and event subscriptions are forwarded over that proxy, each tagged with the app's
 * package name, and they return a failure value while the proxy is null. Subscriptions are also
 * recorded locally so disconnect can unsubscribe each one before unbinding. setCallback must come
 * before connect, or the connected event finds no callback.
 */
package com.samsung.android.hostmanager.connectionmanager.iface;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.samsung.android.hostmanager.connectionmanager.util.DLog;
import com.samsung.android.hostmanager.service.ServiceHelper;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Objects;

//========================================================================================
// ConnectionManagerConnector Class
//========================================================================================

final class ConnectionManagerConnector implements IConnector {
	/**
	 * Returned by requestAsync when nothing was sent or the service refused the request.
	 */
	public final static long INVALID_REQUEST_ID = -1;
	
	private static String TAG = "ConnectionManagerConnector";

	/**
	 * Held weakly, so the connector does not keep the Context alive. Once it is collected,
	 * starting and binding return false and unbinding skips the platform call.
	 */
	private WeakReference<Context> mContextRef = null;
	private String mID = null;
	private Handler.Callback mConnectionCallback = null;

	/**
	 * Every subscription made through subscribeEvent, kept so unsubscribeAll can release them.
	 * Equal subscriptions collapse into one entry.
	 */
	private HashSet<EventHandlerData> mEventHandlerSet = null;
	/**
	 * Last component reported by the connection callbacks. unbindConnectionManagerService reuses
	 * it to raise the disconnect notification itself.
	 */
	private ComponentName mComponentName = null;
	/**
	 * Non-null only between onServiceConnected and onServiceDisconnected. Each request method
	 * checks it first.
	 */
	private IConnectionManager mIConnectionManager = null;

	/**
	 * Key for one subscription: event id, the caller's original bundle (possibly null) and the
	 * handler.
	 */
	private static class EventHandlerData {

		private int mEventId;
		Bundle mBundle;
		EventHandler mHanlder;

		public EventHandlerData(int eventId, Bundle bundle, EventHandler handler) {
			mEventId = eventId;
			mBundle = bundle;
			mHanlder = handler;
		}

		public boolean equals(Object obj) {
			EventHandlerData data = (EventHandlerData) obj;
			if (obj == null) {
				return false;
			}

			if (this == obj) {
				return true;
			}

			if (!(obj instanceof EventHandlerData)) {
				return false;
			}

			// Non-null bundles are compared with Bundle.equals, which Bundle inherits from Object. An
			// entry therefore matches only when the caller passes the very Bundle instance (or null)
			// used when subscribing.
			return (data.mEventId == mEventId && Objects.equals(data.mBundle, mBundle) && data.mHanlder.equals(mHanlder));
		}

		/**
		 * Hashes the same three fields that equals compares, so HashSet lookups in
		 * removeHandlerFromHashSet find the stored entry.
		 */
		public int hashCode() {
			return Objects.hash(mEventId, mBundle, mHanlder);
		}
	}

	public ConnectionManagerConnector(Context context) {
		mContextRef = new WeakReference<Context>(context);

		ApplicationInfo info = context.getApplicationInfo();
		// The package name becomes the caller id passed as the first argument of every IPC call.
		mID = info.packageName;
		
		mEventHandlerSet = new HashSet<EventHandlerData>();
	}

	public void setCallback(Handler.Callback callback) {
		mConnectionCallback = callback;
	}

	//========================================================================================
	// Connection Manager Service
	//========================================================================================

	private boolean startConnectionManagerService() {

		Intent startService = null;

		Context context = mContextRef.get();

		if (context == null) {
			return false;
		}

		startService = new Intent("com.samsung.android.hostmanager.connectionmanager.ConnectionManager.START_SERVICE");

		// setPackage limits the action to components of this app's own package.
		startService.setPackage(context.getPackageName());
		ServiceHelper.startService(context, startService);

		return true;
	}

	private boolean bindConnectionManagerService() {

		Intent bindService = null;
		Context context = mContextRef.get();

		if (context == null) {
			return false;
		}

		bindService = new Intent("com.samsung.android.hostmanager.connectionmanager.ConnectionManager.START_SERVICE");
		bindService.setPackage(context.getPackageName());

		// Flags 0 means the bind does not create the service, so it depends on the startService
		// just before it. The boolean result is ignored by connect.
		return context.bindService(bindService, mServiceConnection, 0);
	}

	/**
	 * unbindService does not deliver onServiceDisconnected, so it is called here while the binder
	 * is still alive. That clears the interface and notifies the listener. The connection object
	 * is kept, so this instance can bind again. Returns true even when the context
	 * is gone or unbinding throws.
	 */
	private boolean unbindConnectionManagerService() {
		if (mServiceConnection == null) {
			return false;
		}

		try {
			Context context = mContextRef.get();
			if (context != null) {
				context.unbindService(mServiceConnection);
				// Only when the binder is still alive, so the listener is not told twice after a
				// real disconnect already cleared the proxy.
				if (isServiceConnected()) {
					mServiceConnection.onServiceDisconnected(mComponentName);
				}
			}
		} catch (Exception e) {
		}

		return true;
	}

	private void onConnected() {
		if (mConnectionCallback != null) {
			// The callback runs synchronously on the calling thread, with the state carried in
			// Message.obj.
			Message m = new Message();
			m.obj = ScmConnector.ConnectorState.SERVICE_CONNECTED;
			mConnectionCallback.handleMessage(m);
		}
	}

	private void onDisconnected() {
		if (mConnectionCallback != null) {
			Message m = new Message();
			m.obj = ScmConnector.ConnectorState.SERVICE_DISCONNECTED;
			mConnectionCallback.handleMessage(m);
		}
	}

	private void addHandlerToHashSet(int eventId, Bundle paraBundle, EventHandler handler) {

		EventHandlerData data = new EventHandlerData(eventId, paraBundle, handler);
		// Example: subscribing twice to event 7 with the same null bundle and handler adds one
		// entry, because the second is equal to the first.
		mEventHandlerSet.add(data);
	}

	private void removeHandlerFromHashSet(int eventId, Bundle paraBundle, EventHandler handler) {

		EventHandlerData data = new EventHandlerData(eventId, paraBundle, handler);
		mEventHandlerSet.remove(data);
	}

	private void unsubscribeAll() {
		if (mIConnectionManager == null) {
			return;
		}

		// Each entry is released separately. A failed remote call is ignored and the rest
		// continue. The set is cleared afterwards either way.
		for (EventHandlerData tempData : mEventHandlerSet) {
			try {
				// A stored null bundle is sent as an empty Bundle, matching what subscribeEvent
				// sent.
				CVMessage cvMessage = new CVMessage(4, tempData.mEventId, tempData.mBundle != null ? tempData.mBundle : new Bundle());
				cvMessage.setMessenger(new Messenger(tempData.mHanlder));
				mIConnectionManager.unsubscribeEvent(mID, cvMessage);
			} catch (RemoteException e) {
			}
		}

		mEventHandlerSet.clear();
	}

	@Override
	public void connect() {
		// Returns only while the binder is alive. After the remote process dies, connect starts
		// and binds again even if the proxy field is still set.
		if (isServiceConnected()) {
			return;
		}

		if (startConnectionManagerService()) {
			bindConnectionManagerService();
		}
	}

	@Override
	public void disconnect() {
		if (isServiceConnected() == false) {
			// Without a live service there is no proxy to unsubscribe through, but the unbind
			// still runs to release a binding that may be pending.
			unbindConnectionManagerService();
			return;
		}

		// Must precede the unbind. Unbinding clears the proxy through onServiceDisconnected, after
		// which unsubscribeAll would return without sending anything.
		unsubscribeAll();

		unbindConnectionManagerService();
	}

	@Override
	public long requestAsync(CVMessage cvMsg, ResponseHandler handler) {
		if (mIConnectionManager == null || handler == null) {
			return INVALID_REQUEST_ID;
		}

		if (cvMsg.getBundle() == null) {
			cvMsg.setBundle(new Bundle());
		}

		// nanoTime gives the id that is returned to the caller and travels in the message, so a
		// response delivered to the handler can be matched to this call.
		long requestId = System.nanoTime();
		cvMsg.setMsgID(requestId);
		cvMsg.setMsgType(2);
		// The reply comes back asynchronously through this Messenger wrapping the caller's
		// handler.
		cvMsg.setMessenger(new Messenger(handler));

		boolean requestResult = false;
		try {
			requestResult = mIConnectionManager.requestAsync(mID, cvMsg);
		} catch (RemoteException e) {
			return INVALID_REQUEST_ID;
		}

		// The id is returned only when the service accepted the request.
		if (requestResult == true) {
			return requestId;
		} else {
			return INVALID_REQUEST_ID;
		}
	}

	@Override
	public CVMessage requestSync(CVMessage cvMsg) {
		
		CVMessage resultMessage = null;

		if (mIConnectionManager == null || cvMsg == null) {
			// Returns an empty CVMessage instead of null for no connection or a null message, and
			// likewise when the remote call fails. A null reply from the service is still passed
			// through unchanged.
			return new CVMessage();
		}

		if (cvMsg.getBundle() == null) {
			cvMsg.setBundle(new Bundle());
		}

		cvMsg.setMsgType(2);

		try {
			resultMessage = mIConnectionManager.requestSync(mID, cvMsg);
		} catch (RemoteException e) {
			resultMessage = new CVMessage();
		} catch (NullPointerException e) {
			resultMessage = new CVMessage();
		}
		
		return resultMessage;
	}

	@Override
	public boolean subscribeEvent(int eventId, Bundle paraBundle, EventHandler handler) {

		if (mIConnectionManager == null) {
			return false;
		}

		boolean result = false;

		// recordedBundle keeps the caller's argument, possibly null, so a later unsubscribeEvent
		// with the same argument matches the entry. The IPC message always gets a non-null Bundle.
		Bundle recordedBundle = paraBundle;
		if (paraBundle == null) {
			paraBundle = new Bundle();
		}

		CVMessage cvMessage = new CVMessage(4, eventId, paraBundle);
		cvMessage.setMessenger(new Messenger(handler));

		// Recorded before the remote call and kept even if that call fails or returns false.
		// unsubscribeAll will then send an unsubscribe for it too.
		addHandlerToHashSet(eventId, recordedBundle, handler);

		try {
			result = mIConnectionManager.subscribeEvent(mID, cvMessage);
		} catch (RemoteException e) {
			result = false;
		}

		return result;
	}

	@Override
	public void unsubscribeEvent(int eventId, Bundle paraBundle, EventHandler handler) {
		if (mIConnectionManager == null) {
			return;
		}

		Bundle recordedBundle = paraBundle;
		if (paraBundle == null) {
			paraBundle = new Bundle();
		}

		CVMessage cvMessage = new CVMessage(4, eventId, paraBundle);
		cvMessage.setMessenger(new Messenger(handler));

		// The local entry is removed whatever the remote outcome.
		removeHandlerFromHashSet(eventId, recordedBundle, handler);

		try {
			mIConnectionManager.unsubscribeEvent(mID, cvMessage);
		} catch (RemoteException e) {
		}

	}

	@Override
	public void destroyInstance() {
	}

	@Override
	public boolean isServiceConnected() {

		if (mIConnectionManager == null) {
			return false;
		}

		// Checks binder liveness, so a dead service process counts as disconnected before
		// onServiceDisconnected arrives.
		return mIConnectionManager.asBinder().isBinderAlive();
	}

	//========================================================================================
	// ServiceConnection
	//========================================================================================

	private ServiceConnection mServiceConnection = new ServiceConnection() {

		// Called when the connection with the service is established
		public void onServiceConnected(ComponentName className, IBinder service) {

			mComponentName = className;
			// asInterface returns the service object itself when it lives in this process,
			// otherwise a proxy.
			mIConnectionManager = IConnectionManager.Stub.asInterface(service);

			DLog.d_service(TAG, "onServiceConnected : " + mComponentName);

			ConnectionManagerConnector.this.onConnected();
		}

		// Called when the connection with the service is lost
		public void onServiceDisconnected(ComponentName className) {
			mComponentName = className;
			// Clearing the proxy makes every request method fail fast until the next
			// onServiceConnected.
			mIConnectionManager = null;

			DLog.d_service(TAG, "onServiceDisconnected : " + mComponentName);

			ConnectionManagerConnector.this.onDisconnected();
		}
	};

}
