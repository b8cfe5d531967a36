package com.samsung.android.hostmanager.connectionmanager;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;

import com.samsung.android.hostmanager.connectionmanager.helper.DeviceConverter;
import com.samsung.android.hostmanager.connectionmanager.iface.CVMessage;
import com.samsung.android.hostmanager.connectionmanager.iface.message.CMCommand;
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
            case CMCommand.CMD_START_SCAN:
            case CMCommand.CMD_STOP_SCAN:
                mConnectionManager.getDiscoveryController().requestMessage(msg);
                break;
            case CMCommand.CMD_PAIRING:
            case CMCommand.CMD_UNPAIRING:
            case CMCommand.CMD_AUTO_CONNECT:
            case CMCommand.CMD_RECONNECT:
            case CMCommand.CMD_FIND_PEER:
            case CMCommand.CMD_FEATURE_EXCHANGE:
            case CMCommand.CMD_BT_SHUTDOWN:
                mConnectionManager.getConnectionController().requestMessage(msg);
                break;
            case CMCommand.CMD_CONNECT:
            case CMCommand.CMD_DISCONNECT:
            case CMCommand.CMD_CONNECTALL:
            case CMCommand.CMD_DISCONNECTALL:
            case CMCommand.CMD_MANUAL_DISCONNECT:
            case CMCommand.CMD_CANCEL:
            case CMCommand.CMD_SCS_SETACCOUNT:
            case CMCommand.CMD_SET_AUTO_CONNECT_MODE:
            case CMCommand.CMD_SET_AUTO_SWITCH_OFF_ON:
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
            case CMCommand.CMD_GET_BONDED_DEVICES:
                result.putParcelableArrayList(CMKey.BUNDLE_CMKEY_BUNDLELIST_WEARABLEDEVICELIST,
                        toItemBundles(wearableState.getBondedDevices()));
                break;
            case CMCommand.CMD_GET_CONNECTED_DEVICES:
                Event.ServiceType type = Event.ServiceType.valueOf(request.getString(CMKey.BUNDLE_CMKEY_STRING_SERVICETYPE));
                result.putParcelableArrayList(CMKey.BUNDLE_CMKEY_BUNDLELIST_WEARABLEDEVICELIST,
                        toItemBundles(wearableState.getConnectedDevices(type)));
                break;
            case CMCommand.CMD_SHUTDOWN:
                mConnectionManager.shutDown();
                break;
            case CMCommand.CMD_SCS_PREFERENCE:
                BluetoothDevice device = DeviceConverter.convertToBluetoothDevice(
                        (Bundle) request.getParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE));
                wearableState.setScsPreference(device, request.getBoolean(CMKey.BUNDLE_CMKEY_BOOLEAN_SCS_PREFERENCE));
                break;
            case CMCommand.CMD_GET_AC_DEVICE_ADDR:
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
