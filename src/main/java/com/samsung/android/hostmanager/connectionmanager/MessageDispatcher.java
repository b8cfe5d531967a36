package com.samsung.android.hostmanager.connectionmanager;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;

import com.samsung.android.hostmanager.connectionmanager.helper.DeviceConverter;
import com.samsung.android.hostmanager.connectionmanager.iface.CVMessage;
import com.samsung.android.hostmanager.connectionmanager.iface.message.CMKey;
import com.samsung.android.hostmanager.connectionmanager.util.Contant2Msg;
import com.samsung.android.hostmanager.connectionmanager.util.DLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Takes the connection manager's commands, from its clients and from itself, in order on its own
 * thread and hands each to the controller that serves it. Requests that only read or set the
 * kept state are answered at once by requestSync.
 */
public class MessageDispatcher extends Thread {
    private static String TAG = MessageDispatcher.class.getSimpleName();

    private final ConnectionManager mConnectionManager;
    private final LinkedBlockingQueue<CVMessage> mQueue = new LinkedBlockingQueue<CVMessage>();
    private volatile boolean mStopFlag = false;

    public MessageDispatcher(ConnectionManager connectionManager) {
        super("THR:MessageDispatcher");
        mConnectionManager = connectionManager;
    }

    public boolean putQ(CVMessage msg) {
        return mQueue.offer(msg);
    }

    public void setStopFlag() {
        mStopFlag = true;
        interrupt();
    }

    @Override
    public void run() {
        while (!mStopFlag) {
            try {
                dispatch(mQueue.take());
            } catch (InterruptedException e) {
                DLog.d_service(TAG, "interrupted");
            }
        }
    }

    private void dispatch(CVMessage msg) {
        DLog.d_service(TAG, "dispatch : " + Contant2Msg.getCMD(msg.getCmdID()));
        switch (msg.getCmdID()) {
            case 17:
            case 18:
                mConnectionManager.getDiscoveryController().requestMessage(msg);
                break;
            case 19:
            case 20:
            case 23:
            case 24:
            case 33:
            case 34:
            case 37:
                mConnectionManager.getConnectionController().requestMessage(msg);
                break;
            case 21:
            case 22:
            case 25:
            case 32:
            case 35:
            case 36:
            case 38:
            case 39:
            case 40:
                mConnectionManager.getServiceController().requestMessage(msg);
                break;
            default:
                DLog.w_service(TAG, "no controller for command " + msg.getCmdID());
                break;
        }
    }

    /**
     * Answers bonded (275) and connected (277) device lists, shutdown (278), the SCS preference
     * (279) and the auto-connect address (280).
     */
    public CVMessage requestSync(CVMessage msg) {
        Bundle request = msg.getBundle();
        Bundle result = new Bundle();
        WearableState wearableState = WearableState.getInstance(ConnectionManager.getContext());
        switch (msg.getCmdID()) {
            case 275:
                result.putParcelableArrayList(CMKey.BUNDLE_CMKEY_BUNDLELIST_WEARABLEDEVICELIST,
                        toItemBundles(wearableState.getBondedDevices()));
                break;
            case 277:
                Event.ServiceType type = Event.ServiceType.valueOf(request.getString(CMKey.BUNDLE_CMKEY_STRING_SERVICETYPE));
                result.putParcelableArrayList(CMKey.BUNDLE_CMKEY_BUNDLELIST_WEARABLEDEVICELIST,
                        toItemBundles(wearableState.getConnectedDevices(type)));
                break;
            case 278:
                mConnectionManager.shutDown();
                break;
            case 279:
                BluetoothDevice device = DeviceConverter.convertToBluetoothDevice(
                        (Bundle) request.getParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE));
                wearableState.setScsPreference(device, request.getBoolean(CMKey.BUNDLE_CMKEY_BOOLEAN_SCS_PREFERENCE));
                break;
            case 280:
                result.putString(CMKey.BUNDLE_STRING_ADDRESS, wearableState.getACmodeDeviceAddress());
                break;
            default:
                DLog.w_service(TAG, "requestSync : unknown command " + msg.getCmdID());
                return null;
        }
        CVMessage reply = new CVMessage(3, msg.getCmdID(), result);
        reply.setMsgID(msg.getMsgID());
        return reply;
    }

    private ArrayList<Bundle> toItemBundles(List<BluetoothDevice> devices) {
        ArrayList<Bundle> list = new ArrayList<Bundle>();
        for (BluetoothDevice device : devices) {
            if (device != null) {
                list.add(DeviceConverter.convertToItemBundle(device));
            }
        }
        return list;
    }
}
