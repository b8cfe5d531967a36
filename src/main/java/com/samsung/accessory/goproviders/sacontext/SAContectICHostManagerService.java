package com.samsung.accessory.goproviders.sacontext;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.samsung.accessory.goproviders.GoProviderApplication;
import com.samsung.android.hostmanager.aidl.ICHostManagerInterface;

import java.util.List;

/**
 * The context agent's binding to the host manager, which knows the package behind each app id the
 * watch uses for its notifications. Apps asked for before the binding is made are launched when
 * it is: the handler then gets MESSAGE_LAUNCH_PENDING_APPS.
 */
public class SAContectICHostManagerService {
    private static final String TAG = "SAContectICHostManagerService";
    private static final String IC_HOST_MANAGER = "com.samsung.android.hostmanager.service.ICHostManager";

    private final Context mContext;
    private ICHostManagerInterface mICHostManager;
    private Handler mHandler;
    private boolean mBound;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "onServiceConnected");
            mICHostManager = ICHostManagerInterface.Stub.asInterface(service);
            if (mHandler != null) {
                mHandler.sendEmptyMessage(SAContextManager.MESSAGE_LAUNCH_PENDING_APPS);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected");
            mICHostManager = null;
        }
    };

    public SAContectICHostManagerService() {
        mContext = GoProviderApplication.getAppContext();
        if (mContext == null) {
            Log.e(TAG, "no application context");
            return;
        }
        Intent intent = new Intent(IC_HOST_MANAGER);
        intent.putExtra("binderName", IC_HOST_MANAGER);
        intent.setPackage(mContext.getPackageName());
        mBound = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    /** The package of the app with that id on the connected watch; null while not bound or unknown. */
    public String getPackageName(int appId) {
        if (mICHostManager == null) {
            return null;
        }
        try {
            List<String> deviceIds = mICHostManager.getConnectedWearableDeviceID();
            if (deviceIds == null || deviceIds.isEmpty()) {
                return null;
            }
            return mICHostManager.getPackageName(deviceIds.get(0), appId);
        } catch (RemoteException e) {
            Log.e(TAG, "getPackageName", e);
            return null;
        }
    }

    public void close() {
        if (mBound) {
            mContext.unbindService(mConnection);
            mBound = false;
        }
        mICHostManager = null;
    }
}
