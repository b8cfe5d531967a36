/*
 * Keeps a binding to a host manager service reached over AIDL and wraps its remote calls for the
 * app. init binds to the service named by Constant.INTERFACE_IUHOSTMANAGER inside the caller's own
 * package. When the connection arrives, mIUHostManager is set, the four optional connect callbacks
 * fire, and the subclass listener from getHMListener is registered. Its key is getPackageName when
 * that is non-null, or else the listener's hash code. Service queries fall back to null, false or
 * -1 when unbound or on RemoteException. unbindService, disconnect and onServiceDisconnected
 * unregister the listener and clear the binder so that init can bind again.
 */
package com.samsung.android.uhm.framework;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.samsung.android.hostmanager.aidl.ConnectionManagerDeviceInfo;
import com.samsung.android.hostmanager.aidl.Constant;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.aidl.IHostManagerListener;
import com.samsung.android.hostmanager.aidl.IUHostManagerInterface;
import com.samsung.android.uhm.framework.appregistry.RegistryDbManagerWithProvider;
import com.samsung.android.uhm.framework.appregistry.data.DeviceRegistryData;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Subclasses supply the listener and its registration key by overriding getHMListener and
 * getPackageName. Both return null here, so the base class registers no listener by itself.
 */
public abstract class BaseHostManagerInterface {

    /////////////////////////////////////////////
    /**
     * HostManager Interface
     */
    public interface OnConnectedCb {
        public void onConnected();
    }

    public interface OnConnectedCbLocal {
        public void onConnected();
    }

    public interface onConnectedSettingTab {
        public void onConnected();
    }

    public interface onConnectedInfoTab {
        public void onConnected();
    }

    /**
     * Notified by mBTReceiver when Bluetooth turns on. Any thread that waits for that must wait on
     * this same monitor.
     */
    private static Object synchObj = new Object();

    protected static final String TAG = "BaseHostManagerInterface";

    protected IUHostManagerInterface mIUHostManager ;

    /**
     * Static, so the last connection type the service accepted in manageConnectionInfo is shared
     * across all instances.
     */
    protected static int lastRequestedConnType = -1;

    protected Context mContext;

	/**
	 * Returned as-is by getObject. Being volatile, a reference stored by one thread is seen by
	 * other threads.
	 */
	protected static volatile BaseHostManagerInterface mHostManagerInterface=null;
    /**
     * Marks a bind request in flight. It is set after bindService and cleared when the connection
     * arrives, drops or is unbound, so init does not issue a second bind in the meantime.
     */
    private boolean mIsInitCalled = false;
    public boolean mIsReadyToSwiching = false;

    public static BaseHostManagerInterface
    getObject() {
        return mHostManagerInterface;
    }

    public boolean
    IsAvailable() {
        // True only while the service binder is held, that is, from onServiceConnected until an
        // unbind or disconnect.
        return (mIUHostManager != null) ? true : false;
    }

    public BaseHostManagerInterface() {

        Log.d(TAG, "iu::BaseHostManagerInterface() created");
    }

    /**
     * Returning null makes onServiceConnected skip registration and makes unregisterListener()
     * return at once.
     */
    protected IHostManagerListener getHMListener() {
        Log.d(TAG, "iu::BaseActivity getHMListener(). return null");
        return null;
    }

    /**
     * A non-null value becomes the listener's key instead of its hash code, both when registering
     * and when unregistering.
     */
    protected String getPackageName(){
        Log.d(TAG, "iu::BaseActivity getpackageName(). return null");
        return null;
    }

    public void init(Context context) {
        Log.d(TAG, "iu::init()::mIUHostManager = " + mIUHostManager);

        // mContext is stored even when the method returns early, so initHMObject can later retry
        // the bind with it.
        mContext = context;
        
        // No bind happens if the context is null, the service is already bound, or a bind is still
        // pending.
        if (context == null || mIUHostManager != null ||  mIsInitCalled) {
            Log.e(TAG, "init()::context is null");
            return;
        }
        Intent service = new Intent(Constant.INTERFACE_IUHOSTMANAGER);

        // Limiting the intent to the caller's own package means the service must be declared in
        // the same app package.
        service.setPackage(context.getPackageName());
        context.bindService(service, mHMServiceConn, Context.BIND_AUTO_CREATE);
        mIsInitCalled = true;

    }

    public void disconnect(Context context){
        // Clearing the flag first lets a later init bind again even if unbinding fails.
        mIsInitCalled = false;
        unbindService(context);
    }
    public OnConnectedCb connectCallback = null;
    public OnConnectedCbLocal connectCallbackLocal = null;
    public onConnectedSettingTab connecCallbackSettingTab = null;
    public onConnectedInfoTab connecCallbackInfoTab = null;
    /**
     * The listener, binder and pending flag are reset here, whether or not unbindService throws
     * IllegalArgumentException.
     */
    public void unbindService(Context context) {
        try {
            unregisterListener();
            // The listener is removed before unbinding, while the binder can still carry the
            // remote call.
            context.unbindService(mHMServiceConn);
            mIUHostManager = null;
            mIsInitCalled = false;
        }
        catch (IllegalArgumentException  e) {
            e.printStackTrace();
            Log.d(TAG, "unbindService() can't unbindService because of exception, but must reset the values");
            unregisterListener();
            mIUHostManager = null;
            mIsInitCalled = false;
        }
    }

    public ArrayList<ConnectionManagerDeviceInfo> getConnectedWearableDevices() {
        try {
            // The remote result is cast to ArrayList. The method returns null when unbound or
            // after a RemoteException.
            if (mIUHostManager != null)
                return (ArrayList<ConnectionManagerDeviceInfo>)mIUHostManager.getConnectedWearableDevices();
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }

        return null;
    }

    public ArrayList<ConnectionManagerDeviceInfo> getAllBondedWearableDevices() {
        try {
            if(mIUHostManager != null)
                return (ArrayList<ConnectionManagerDeviceInfo>)mIUHostManager.getAllBondedWearableDevices();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return null;
    }

    public String getConnectedWearableDeviceID (String PackageName ,Context context) {
        RegistryDbManagerWithProvider registryDbMgr = new RegistryDbManagerWithProvider();
        // Reads the local app registry, not the service, so it works without a binding. The first
        // record whose isConnected is 2 wins, and null comes back if none matches.
        ArrayList<DeviceRegistryData> datalist = (ArrayList<DeviceRegistryData>)registryDbMgr.queryDevicebyPackageNameRegistryData(PackageName, context);
        Iterator<DeviceRegistryData> iterator = datalist.iterator();
        while (iterator.hasNext()){
            DeviceRegistryData data = iterator.next();
            if(data.isConnected == 2)
                return data.deviceBtID;
        }

        return null;
    }

    public String getWearableDeviceIDByPackageNamae (String PackageName ,Context context) {
        RegistryDbManagerWithProvider registryDbMgr = new RegistryDbManagerWithProvider();
        ArrayList<DeviceRegistryData> datalist = (ArrayList<DeviceRegistryData>)registryDbMgr.queryDevicebyPackageNameRegistryData(PackageName, context);
        Iterator<DeviceRegistryData> iterator = datalist.iterator();
        while (iterator.hasNext()){
            DeviceRegistryData data = iterator.next();
            // The first record with a non-null device ID and lastLaunch equal to 1 wins, and null
            // comes back if none matches.
            if(data.deviceBtID != null && data.lastLaunch == 1)
                return data.deviceBtID;
        }

        return null;
    }

    public int getConnectedType(String BTAddress) {
        Log.d(TAG, "getConnectedType() BTAddress = " + BTAddress);
        try {
            if (mIUHostManager != null)
                return mIUHostManager.getConnectedType(BTAddress);
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }

        // -1 means the service is unbound or the remote call failed.
        return -1;
    }

    public String getDeviceType(String BTAddress) {
        Log.d(TAG, "getDeviceType() BTAddress = " + BTAddress);
        try {
            if (mIUHostManager != null)
                return mIUHostManager.getDeviceType(BTAddress);
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }

        return null;
    }

    public DeviceInfo getWearableStatus(String deviceID) {
        Log.d(TAG, "getWearableStatus() deviceID = " + deviceID);
        try {
            // A null deviceID returns null without any remote call.
            if (mIUHostManager != null && deviceID != null)
                return mIUHostManager.getWearableStatus(deviceID);
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }

        return null;
    }

    public int turnOffACMode(String deviceID, boolean value) {
        // result stays -1 when unbound or after a RemoteException. The log line is sent through
        // the service, so it is written only while bound.
        int result = -1;
        try {
            if (mIUHostManager != null) {
                mIUHostManager.logging(TAG, "turnOffACMode()::deviceID = " + deviceID+", value = "+value);
                result = mIUHostManager.turnOffACMode(deviceID, value);
            }
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Return codes: -2 for a null or empty deviceID, -3 when unbound (a rebind is started), the
     * service result otherwise, and -1 after a RemoteException. For example, deviceID "" returns
     * -2 before any bind attempt.
     */
    public int manageConnectionInfo(String deviceID, int connType) {
        int result = -1;
        try {
            if (mIUHostManager != null) {
            	mIUHostManager.logging(TAG, "manageConnectionInfo()::deviceID = " + deviceID+", connType = "+connType);
            }
            if(deviceID==null || deviceID.equals("")){
                return -2;
            }
            if (mIUHostManager != null) {
                Log.d(TAG, "mIUHostManager = "+mIUHostManager);
                if (mIUHostManager == null)
                    return initHMObject(mContext);
                result = mIUHostManager.manageConnectionInfo(deviceID, connType);
                // Only a result of 0 records connType as lastRequestedConnType.
                if (result == 0)
                    lastRequestedConnType = connType;
            } else {
               return initHMObject(mContext);
            }
        }catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Always returns -3, whether or not a rebind was started. It binds with mContext rather than
     * its argument.
     */
    private int initHMObject(Context context) {
        Log.d(TAG, "mIUHostManager is still null.");
        if (mContext != null) {
            Log.d(TAG, "Try to bind with HostManager again.");
                // init does nothing while a bind is pending or the service is bound, so repeated
                // calls here do not stack binds.
                init(mContext);
        } else {
            Log.d(TAG, "mContext is still null.");
        }
        return -3;
    }

    /**
     * Does nothing when the service is unbound.
     */
    public void setAutoSwitchOffOn(String deviceID, boolean autoSwitchOffOn) {
        if (mIUHostManager != null) {
            try{
                mIUHostManager.setAutoSwitchOffOn(deviceID, autoSwitchOffOn);
            }
            catch(RemoteException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * BroadcastReceiver for Bluetooth adapter state changes
     */
    private final BroadcastReceiver mBTReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only ACTION_STATE_CHANGED with EXTRA_STATE equal to STATE_ON wakes a thread. A
            // missing extra reads as 0 and is ignored like every other state.
            String action = intent.getAction();
            Log.d(TAG, "mBTReceiver action = "+action);
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        0);
                Log.d(TAG, "mBTReceiver state = "+state);
                if (state == BluetoothAdapter.STATE_ON) {
                    // notify needs the synchObj monitor held and wakes one thread waiting on it.
                    synchronized (synchObj) {
                        synchObj.notify();
                    }
                }
            }
        }
    };

    private final ServiceConnection mHMServiceConn = new ServiceConnection() {
        /**
         * HostManager Service Connection.
         */
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "IU::onServiceConnected()");
            // The bind has completed, so the pending flag is cleared and a later init is allowed.
            mIsInitCalled = false;
            // The binder is wrapped before the callbacks below run, so they can already call the
            // service.
            mIUHostManager = IUHostManagerInterface.Stub.asInterface(service);
            
            if (connectCallback != null) {
                connectCallback.onConnected();
            }
            if(connectCallbackLocal != null){
            	connectCallbackLocal.onConnected();
            }
            if(connecCallbackSettingTab != null)
            	connecCallbackSettingTab.onConnected();
            if(connecCallbackInfoTab != null)
            	connecCallbackInfoTab.onConnected();
            
            // The key is chosen the same way as in unregisterListener(), so that method later
            // removes the same registration.
            if( BaseHostManagerInterface.this.getHMListener() != null) {
                Log.i(TAG, "IU::onServiceConnected() getHMListener = " + BaseHostManagerInterface.this.getHMListener());
                if( BaseHostManagerInterface.this.getPackageName() != null) {
                    Log.i(TAG, "IU::onServiceConnected() getPackageName = " + BaseHostManagerInterface.this.getPackageName());
                    registerListenerByPackageName(BaseHostManagerInterface.this.getPackageName(), BaseHostManagerInterface.this.getHMListener());
                } else {
                    registerListener( BaseHostManagerInterface.this.getHMListener());
                }
            }
        }

        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "IU::onServiceDisconnected()");
            // Runs before the binder is cleared, because unregisterListener makes no remote call
            // once mIUHostManager is null.
            unregisterListener();
            mIUHostManager = null;
            mIsInitCalled = false;
        }
    };

    public boolean registerListener(IHostManagerListener listener) {
        try {
            Log.i(TAG, "IU::registerListener() listener = " + listener);
            // The listener's decimal hash code is the key, so
            // unregisterListener(IHostManagerListener) must receive the same object to remove it.
            // The listener must be non-null.
            Log.i(TAG, "IU::registerListener() listener.hashcode = " + String.valueOf(listener.hashCode()));
            if (mIUHostManager != null)
                return mIUHostManager.registerListener(String.valueOf(listener.hashCode()), listener);
        }
        catch (RemoteException e) {
            Log.i(TAG, "IU::onServiceConnected() Exception!!");
            e.printStackTrace();
        }
        return false;
    }

    public boolean registerListenerByPackageName(String packagename, IHostManagerListener listener) {
        try {
            Log.i(TAG, "IU::registerListenerByPackageName() listener = " + listener);
            Log.i(TAG, "IU::registerListenerByPackageName() PacageName = " + packagename);
            // The package name takes the place of the hash code as the key on the same remote
            // registerListener call.
            if (mIUHostManager != null)
                return mIUHostManager.registerListener(packagename, listener);
        }
        catch (RemoteException e) {
            Log.i(TAG, "IU::onServiceConnected() Exception!!");
            e.printStackTrace();
        }
        return false;
    }


    public void unregisterListener(IHostManagerListener mListener) {

        // Builds the same hash-code key as registerListener did.
        Log.d(TAG, "Listener::IU::HostManagerInterface.java::unregisterListener() mIHMListener.hashCode = "+mListener.hashCode());
        try {
            if (mIUHostManager != null)
                mIUHostManager.unRegisterListener(String.valueOf(mListener.hashCode()));
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void unregisterListenerByPackageName(String packagename) {
        Log.d(TAG, "Listener::IU::HostManagerInterface.java::unregisterListenerByPackageName() PackageName = "+packagename);
        try {
            if (mIUHostManager != null)
                mIUHostManager.unRegisterListener(packagename);
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void unregisterListener() {

        // Returns early when the subclass supplies no listener. Otherwise the key is picked the
        // same way as at registration.
        if (getHMListener() == null) {
            Log.d(TAG,"there is no listener to unregister");
            return;
        }
        Log.d(TAG, "Listener::IU::HostManagerInterface.java::unregisterListener() mIHMListener.hashCode = "+getHMListener().hashCode());
        try {
            if (mIUHostManager != null) {
                if(getPackageName()!=null){
                    Log.d(TAG, "Listener::IU::HostManagerInterface.java::unregisterListener() getPackageName() = "+getPackageName());
                    mIUHostManager.unRegisterListener(getPackageName());
                }
                else {
                    mIUHostManager.unRegisterListener(String.valueOf(getHMListener().hashCode()));
                }
            }
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
