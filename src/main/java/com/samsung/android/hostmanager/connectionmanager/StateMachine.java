/*
 * Decides whether a connection command may run now for one service type on a device, reading the
 * states kept in WearableState. PAN is always allowed; supplement profiles depend on SPP's state;
 * other profiles follow a per-state table in which CONNECTING and DISCONNECTING wait 2000 ms and
 * re-read once for non-SCS profiles but are allowed at once for SCS. The public check is
 * synchronized, so a call that is waiting holds up every other check on the same instance.
 */
package com.samsung.android.hostmanager.connectionmanager;

import android.bluetooth.BluetoothDevice;

import com.samsung.android.hostmanager.connectionmanager.Event.ServiceState;
import com.samsung.android.hostmanager.connectionmanager.Event.ServiceType;
import com.samsung.android.hostmanager.connectionmanager.iface.message.CMCommand;
import com.samsung.android.hostmanager.connectionmanager.util.DLog;

public class StateMachine {
    private static String TAG = StateMachine.class.getSimpleName();
    protected WearableState mWearableState = null;
    private ConnectionManager mManager = null;
    private ServiceType mService = null;
    /**
     * Overwritten by each check with the state just read; only meaningful during a call.
     */
    private ServiceState mCurrentServiceState = null;
    /**
     * Used only as a monitor for the timed wait; nothing in this class notifies it, so each wait
     * lasts the full timeout unless the thread is interrupted.
     */
    private Object mWaitLock = new Object();

    StateMachine(ConnectionManager manager, ServiceType service) {
        mManager = manager;
        mWearableState = WearableState.getInstance(mManager.getApplicationContext());
        mService = service;
        mCurrentServiceState = ServiceState.UNKNOWN;
    }
    /**
     * For supplement profiles the result depends on SPP; otherwise the retry budget is chosen from
     * isScsProfile, 1 for non-SCS and 0 for SCS.
     */
    public synchronized boolean checkIsAvailableCommand(BluetoothDevice device,
            int command, boolean isScsProfile, boolean isSupplementProfile) {
        boolean result = true;
        if (mService.name().equals(ServiceType.PAN.name())) {
            // PAN is available no matter what.
            DLog.d_service(TAG, "checkIsAvailableCommand, service type is PAN!!");
            return result;
        }
        if (isSupplementProfile) {
            mCurrentServiceState = mWearableState.getServiceState(device, mService);
            ServiceState sppServiceState = mWearableState.getServiceState(device, ServiceType.SPP);
            DLog.d_service(TAG,"checkIsAvailableCommand, service type is supplement. ServiceType.SPP sppServiceState is  : "
                    + sppServiceState);
            // Example: SPP DISCONNECTED and this service CONNECTED gives true for CMD_DISCONNECT
            // and false for CMD_CONNECT; if this service is also DISCONNECTED every command is
            // refused.
            if (sppServiceState == ServiceState.DISCONNECTED) {
                if (mCurrentServiceState == ServiceState.DISCONNECTED || command == CMCommand.CMD_CONNECT) {
                    result = false;
                } else {
                    DLog.d_service(TAG, "Permit disconnect even though ServiceType.SPP is disconnected");
                    result = true;
                }
            } else {
                result = true;
            }
            return result;
        }
        
        if (!isScsProfile)
        {
            // Retry count 1 for non-SCS profiles
            DLog.d_service(TAG,"checkIsAvailableCommand, service type is not SCS. retry Count is 1!!");
            return checkIsAvailableCommand(device, command, 1);
        }
        // SCS: retry count 0
        DLog.d_service(TAG,"checkIsAvailableCommand, service type is SCS. retry Count is 0!");
        return checkIsAvailableCommand(device, command, 0);
    }
    
    /**
     * Example: CONNECTED with CMD_CONNECT gives false, DISCONNECTED with CMD_CANCEL gives true,
     * UNKNOWN allows any command.
     */
    private boolean checkIsAvailableCommand(BluetoothDevice device, int command, int retryCount) {
        boolean result = false;
        mCurrentServiceState = mWearableState.getServiceState(device, mService);
        DLog.v_service(TAG, "checkIsAvailableCommand state : " + mCurrentServiceState.name() + " command : "
                + command);
        switch (mCurrentServiceState) {
        case CONNECTED:
            if (command == CMCommand.CMD_DISCONNECT || command == CMCommand.CMD_DISCONNECTALL || command == CMCommand.CMD_CANCEL) {
                result = true;
            }
            break;
        case DISCONNECTING:
        case CONNECTING:
            // Example for a non-SCS profile still CONNECTING after the wait: the recursive call
            // has retryCount 0 and returns true, so a transitional state ends up allowed after at
            // most one 2000 ms pause.
            if (retryCount > 0) {
                DLog.d_service(TAG, "checkIsAvailableCommand retry after 2sec..");
                waitForResult(2000);
                result = checkIsAvailableCommand(device, command, retryCount - 1);
            } else {
                result = true;
            }
            break;
        case DISCONNECTED:
            if (command == CMCommand.CMD_CONNECT || command == CMCommand.CMD_CONNECTALL || command == CMCommand.CMD_CANCEL) {
                result = true;
            }
            break;
        case UNKNOWN:
            result = true;
            break;
        default:
            break;
        }
        DLog.d_service(TAG, "command available is " + result);
        return result;
    }
    
    private void waitForResult(int timeout) {
        synchronized (mWaitLock) {
            try {
                // An interrupt ends the wait early; the exception is logged and the state is
                // re-read as usual.
                mWaitLock.wait(timeout);
            } catch (InterruptedException e) {
                DLog.w_service(TAG, "Catched * " + e.getMessage());
            }
        }
    }
}
