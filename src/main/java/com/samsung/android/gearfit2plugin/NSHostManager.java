package com.samsung.android.gearfit2plugin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.samsung.android.hostmanager.aidl.Constant;
import com.samsung.android.hostmanager.aidl.NSHostManagerInterface;
import com.samsung.android.hostmanager.aidl.NotificationApp;
import com.samsung.android.hostmanager.aidl.NotificationSettings;

import java.util.List;

/**
 * The notification screens' client of the host manager's notification settings service
 * (hostmanager.service.NSHostManager, bound with its action). Until the service is bound the calls
 * do nothing and the getters answer false or null.
 */
public class NSHostManager {
    private static final String TAG = "GearFit2Plugin::NSHostManager";
    private static NSHostManager sInstance;

    private NSHostManagerInterface mService;
    private boolean mIsBinding;

    public static synchronized NSHostManager getInstance() {
        if (sInstance == null) {
            sInstance = new NSHostManager();
        }
        return sInstance;
    }

    public void init(Context context) {
        if (mService != null || mIsBinding) {
            return;
        }
        Intent service = new Intent(Constant.INTERFACE_NSHOSTMANAGER);
        service.setPackage(context.getPackageName());
        mIsBinding = context.bindService(service, mConnection, Context.BIND_AUTO_CREATE);
    }

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Log.d(TAG, "onServiceConnected");
            mIsBinding = false;
            mService = NSHostManagerInterface.Stub.asInterface(binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected");
            mService = null;
        }
    };

    public boolean isListCreated(String deviceId) {
        try {
            return mService != null && mService.isListCreated(deviceId);
        } catch (RemoteException e) {
            Log.e(TAG, "isListCreated", e);
            return false;
        }
    }

    public List<NotificationApp> getNotificationList(String deviceId, int type, boolean sorted) {
        try {
            return mService == null ? null : mService.getNotificationList(deviceId, type, sorted);
        } catch (RemoteException e) {
            Log.e(TAG, "getNotificationList", e);
            return null;
        }
    }

    public NotificationSettings getNotificationSettings(String deviceId) {
        try {
            return mService == null ? null : mService.getNotificationSettings(deviceId);
        } catch (RemoteException e) {
            Log.e(TAG, "getNotificationSettings", e);
            return null;
        }
    }

    public void setNotificationSettings(String deviceId, NotificationSettings settings) {
        try {
            if (mService != null) {
                mService.setNotificationSettings(deviceId, settings);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "setNotificationSettings", e);
        }
    }

    public boolean setNotificationAppMarked(String deviceId, int appId, boolean status, boolean allUnchecked) {
        try {
            return mService != null && mService.setNotificationAppMarked(deviceId, appId, status, allUnchecked);
        } catch (RemoteException e) {
            Log.e(TAG, "setNotificationAppMarked", e);
            return false;
        }
    }

    public void setNotificationMarkAll(String deviceId, boolean enabled) {
        try {
            if (mService != null) {
                mService.setNotificationMarkAll(deviceId, enabled);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "setNotificationMarkAll", e);
        }
    }

    public void setNotificationScreenOnoff(String deviceId, boolean enabled) {
        try {
            if (mService != null) {
                mService.setNotificationScreenOnOff(deviceId, enabled);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "setNotificationScreenOnOff", e);
        }
    }

    public void setDetailByGesture(String deviceId, boolean enabled) {
        try {
            if (mService != null) {
                mService.setDetailByGesture(deviceId, enabled);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "setDetailByGesture", e);
        }
    }

    public void setNotiIndication(String deviceId, boolean enabled) {
        try {
            if (mService != null) {
                mService.setNotiIndication(deviceId, enabled);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "setNotiIndication", e);
        }
    }

    public void setNotificationOnOff(String deviceId, boolean enabled) {
        try {
            if (mService != null) {
                mService.setNotificationOnOff(deviceId, enabled);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "setNotificationOnOff", e);
        }
    }

    public void updateAppList(String deviceId, int id, boolean on, int type) {
        try {
            if (mService != null) {
                mService.updateAppList(deviceId, id, on, type);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "updateAppList", e);
        }
    }

    public void updateAppListAll(String deviceId) {
        try {
            if (mService != null) {
                mService.updateAppListAll(deviceId);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "updateAppListAll", e);
        }
    }
}
