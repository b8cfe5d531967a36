/*
 * Relays the progress and result of a file transfer to a bound AIDL update-check service, keyed by
 * a package name. A caller first calls bindToSamsungStoreClient with the package name. The binding
 * is asynchronous: onServiceConnected keeps the service interface only while a Gear device id is
 * connected, and otherwise unbinds at once. The listener from getFileTransferListener then
 * forwards progress at most once per second, reports 100 with flag 1 on completion, and unbinds on
 * completion or failure. Until the service is set, each callback only logs.
 */
package com.samsung.android.hostmanager.pm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.connection.HMSAPSASocket;
import com.samsung.android.hostmanager.jsoncontroller.JSONReceiver;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.sec.android.app.samsungapps.updateCheck.aidl.IUpdateCheck;

public class GearTransferNoti implements JSONReceiver {
    private static final String TAG = "PM:" + GearTransferNoti.class.getSimpleName();
    /**
     * Held as a JSONReceiver, created lazily on the first getInstance call and cast back on
     * return.
     */
    private static JSONReceiver instance = null;

    public Context mContext = HMApplication.getAppContext();
    private String mDeviceId;
    public int mprogress = 0;
    private IUpdateCheck samsungStoreService = null;
    private String mpackageName = "";
    /**
     * Earliest wall-clock time in ms at which the next progress report may go out; 0 lets the
     * first report go at once, and a successful unbind resets it to 0.
     */
    private long nextSendTime = 0;
    private long startTime = 0;


    public static GearTransferNoti getInstance() {
        if (instance == null) {
            instance = new GearTransferNoti();
        }
        return (GearTransferNoti) instance;
    }

    public GearTransferNoti() {

        Log.d(TAG, "GearTransferNoti in");
    }

    public HMSAPSASocket.FileTransfer fileTransferListener = new HMSAPSASocket.FileTransfer() {

        @Override
        public void onProgressChanged(int transId, final int progress) {

            if(samsungStoreService != null) {
                try {
                    // Trace: with nextSendTime 0, a call at 5000 sends and sets nextSendTime to
                    // 6000. A call at 5400 gives 600 > 0 and is dropped. A call at 6000 gives 0
                    // and sends.
                    startTime = System.currentTimeMillis();

                    // Report progress to the store at most once per second
                    if ((nextSendTime - startTime) <= 0) {
                        Log.d(TAG, "onprogresschanged : package: " + mpackageName + "progress : " + progress);
                        // The third argument 0 marks an in-progress report; onTransferComplete
                        // sends 1 with progress 100.
                        samsungStoreService.gearFileTransferInfo(mpackageName, progress, 0);
                        nextSendTime = System.currentTimeMillis() + 1000;
                    }
                } catch (RemoteException e) {
                    Log.d(TAG, "onprogresschanged : Remote Exception " + e);
                }
            } else {
                Log.d(TAG, "onprogresschanged : samsungStoreService is null");
            }
        }

        @Override
        public void onFileTransferFailed(int transId, String errorName) {
            Log.d(TAG, "onFileTransferFailed : -> unBindFromSamsungStoreClient");
            // A failure sends no final report to the service; it only drops the reference and
            // releases the binding.
            unBindFromSamsungStoreClient();
        }

        @Override
        public void onFileRequested(int transactionId, String filePath) {
            com.samsung.android.hostmanager.pm.log.Log.d(TAG, "onFileRequested : " + filePath);
        }

        @Override
        public void onTransferComplete(String filePath, int transactionId, String remoteId, final int success) {

            Log.d(TAG, "onTransferComplete : ");
            if(samsungStoreService != null) {
                try {
                    Log.d(TAG, "service is not null : " + " Success");
                    // The completion report is always 100 with flag 1, whatever the success
                    // argument holds.
                    samsungStoreService.gearFileTransferInfo(mpackageName, 100, 1);
                } catch (RemoteException e) {
                    Log.d(TAG, "Remote Exception " + e);
                }
            } else {
                Log.d(TAG, "TransferComplete: samsungStoreService is null");
            }
            // Runs even when the service is null or the report threw, so each completed transfer
            // ends the binding and clears the throttle times.
            unBindFromSamsungStoreClient();
        }
    };

    public HMSAPSASocket.FileTransfer getFileTransferListener() {
        return fileTransferListener;
    }


    /**
     * The package name is stored before binding so that every later report carries it; reports
     * start only after onServiceConnected sets the service.
     */
    public void bindToSamsungStoreClient(String packageName) {
        mpackageName = packageName;
        Log.d(TAG, "bindToSamsungStoreClient");
        Intent serviceIntent = new Intent("com.sec.android.app.samsungapps.UpdateCheckSVC");
        serviceIntent.setPackage("com.sec.android.app.samsungapps");
        this.mContext.bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * The reference is cleared before unbinding, so later callbacks stop reporting even when
     * unbindService throws, for example when nothing is bound. The throttle times are reset only
     * when the unbind returns normally.
     */
    public void unBindFromSamsungStoreClient() {
        Log.d(TAG, " unBindFromSamsungStoreClient");
        samsungStoreService = null;

        try {
            this.mContext.unbindService(mServiceConnection);
            startTime = 0;
            nextSendTime = 0;
        } catch (IllegalArgumentException e1) {
            Log.d(TAG, "Exception : " + e1);
        } catch (Exception e2) {
            Log.d(TAG, "Exception :  " + e2);
        }
    }

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            Log.d(TAG, "onServiceConnected");

            // The binding is kept only if a device of type "Gear" is connected at the moment the
            // service comes up.
            String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
            Log.d(TAG, "deviceID [" + deviceId + "]");


            // With no connected Gear the binding is released at once, and samsungStoreService
            // is cleared.
            if (TextUtils.isEmpty(deviceId)) {
                unBindFromSamsungStoreClient();
            } else {
                Log.d(TAG, "service on");
                samsungStoreService = IUpdateCheck.Stub.asInterface(service);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The service reference is left as it is here; only unBindFromSamsungStoreClient
            // clears it.
            Log.d(TAG, "onServiceDisconnected");
        }
    };

    @Override
    public void onWearableConnected(String deviceId) {
        this.mDeviceId = deviceId;
    }

    @Override
    public void onWearableDisconnected(String deviceId, int code) {
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
    }

    @Override
    public boolean onDataAvailable(String deviceId, String message) {
        Log.d(TAG, "onDataAvailable");
        this.mDeviceId = deviceId;
        JSONUtil.getMsgId(message);
        return false;
    }
}
