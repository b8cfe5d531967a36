/*
 * Manages one Wi-Fi Direct link to the accessory through a bound host-manager AIDL service. When
 * the service is not bound, the requested command is stored in mCommandType, the service is bound,
 * and onServiceConnected replays the command. mIsRequestConnect and mIsConnected block duplicate
 * requests, and the listener callbacks update them; a successful connect starts the backend's peer
 * search. disconnect tears the link down, unbinds and drops the interface, so the next command
 * binds again.
 */
package com.sec.accessory.fotaprovider.wifidirect;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.samsung.android.hostmanager.aidl.ConnectListener;
import com.samsung.android.hostmanager.aidl.Constant;
import com.samsung.android.hostmanager.aidl.IUHostManagerInterface;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.sec.android.fotaprovider.FotaProviderApplication;
import com.sec.android.fotaprovider.common.Log;

public class WifiDirectManager {
	private IUHostManagerInterface mIUHostManager;
	private final Intent serviceIntent = new Intent(Constant.INTERFACE_IUHOSTMANAGER);
	private static WifiDirectManager instance;
	private SAPeerAgent mBTPeerAgent;
	/**
	 * Pending command replayed by onServiceConnected. It is written only when a bind is started.
	 */
	private WifiDirectDefinition.WifiCommandType mCommandType = WifiDirectDefinition.WifiCommandType.DEFAULT;
	/**
	 * Bluetooth address used for the connect, kept so that disconnect targets the same peer.
	 */
	private String mAddress;

	private boolean mIsConnected = false;
	private boolean mIsRequestConnect = false;

	private final ConnectListener.Stub mConnectListener = new ConnectListener.Stub() {
		@Override
		public void onSuccess() throws RemoteException {
			Log.D("connectWifiDirect(onSuccess) - wifiDirectManager");
			mIsConnected = true;
			mIsRequestConnect = false;
			FotaProviderApplication.getBackendAgent().findWifiPeers();
		}

		@Override
		public void onFailure(int errorCode) throws RemoteException {
			// Only codes 8, 7 and 6 get a specific warning. Every failure clears mIsRequestConnect
			// so that a later connect can try again.
			if (errorCode == 8) {
				Log.W("Wifi P2P Connection is not available");
			} else if (errorCode == 7) {
				Log.W("Wifi P2P Connection timeout.");
			} else if (errorCode == 6) {
				Log.W("Wifi P2P Connection error");
			}
			mIsRequestConnect = false;
			Log.E("connectWifiDirect(onFailure) - wifiDirectManager");
		}
	};

	private WifiDirectManager() {
		serviceIntent.setPackage(FotaProviderApplication.getContext().getPackageName());
	}

	/**
	 * Created lazily under the class lock, so concurrent first calls share one instance.
	 */
	public static synchronized WifiDirectManager getInstance() {
		if (instance == null) {
			instance = new WifiDirectManager();
		}
		return instance;
	}

	public boolean isConnected() {
		return mIsConnected;
	}

	private final ServiceConnection mHMServiceConn = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.D("mHMService connected - mIsConnected :" + mIsConnected + ",mCommandType:" + mCommandType);
			mIUHostManager = IUHostManagerInterface.Stub.asInterface(service);
			// Resume the command that was pending while the service was being bound
			switch (mCommandType) {
			case CONNECT:
				connectWifiDirect();
				break;
			case DISCONNECT:
				disconnect();
				break;
			case DEFAULT:
			default:
				break;
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.D("mHMService disconnected");
		}
	};

	public void connect(SAPeerAgent peerAgent) {
		Log.H("connect - peerAgent : " + peerAgent);
		mBTPeerAgent = peerAgent;
		connectWifiDirect();
	}

	private void connectWifiDirect() {
		if (mIUHostManager == null) {
			Log.W("mIUHostManager IS NULL");
			mCommandType = WifiDirectDefinition.WifiCommandType.CONNECT;
			Log.D("bindService - HostManager");
			FotaProviderApplication.getContext().bindService(serviceIntent, mHMServiceConn, Context.BIND_AUTO_CREATE);
			return;
		}
		// The flag is set before the remote call and cleared in either listener callback, so calls
		// made while a request is pending are ignored.
		if (mIsRequestConnect) {
			Log.W("connectWifiDirect - already requested");
			return;
		}
		if (mIsConnected) {
			Log.W("connectWifiDirect - already connected");
			return;
		}

		try {
			// Any exception here clears the request flag so the attempt can be repeated. For
			// example, a null mBTPeerAgent throws a NullPointerException.
			mAddress = mBTPeerAgent.getAccessory().getAddress();
			Log.H("connectWifiDirect - bluetooth address : " + mAddress);
			mIsRequestConnect = true;
			mIUHostManager.connectWifiDirect(mAddress, mConnectListener);
		} catch (Exception e) {
			Log.E(e.toString());
			mIsRequestConnect = false;
		}
	}

	public void disconnect() {
		Log.D("disConnect - mIsConnected : " + mIsConnected);
		// Does nothing unless a connect has succeeded; a pending request that has not reported
		// back is not cancelled.
		if (mIsConnected) {
			if (mIUHostManager == null) {
				Log.W("mIUHostManager IS NULL");
				mCommandType = WifiDirectDefinition.WifiCommandType.DISCONNECT;
				Log.D("bindService - HostManager");
				FotaProviderApplication.getContext().bindService(serviceIntent, mHMServiceConn, Context.BIND_AUTO_CREATE);
				return;
			}
			try {
				Log.H("disConnect - disconnect Wifi direct(" + mAddress + ")");
				// If the remote call throws, the later steps are skipped, so mIsConnected stays
				// true and the service stays bound for another attempt.
				mIUHostManager.disconnectWifiDirect(mAddress);
				mIsConnected = false;
				FotaProviderApplication.getContext().unbindService(mHMServiceConn);
				FotaProviderApplication.getBackendAgent().clearWifiPeers();
				mIUHostManager = null;

				Log.D("unbindService - HostManager");
			} catch (Exception e) {
				Log.E(e.toString());
			}
		}
	}
}
