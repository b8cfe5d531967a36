/*
 * Listens for incoming Bluetooth RFCOMM connections and, on API 21 and later, BLE scan results,
 * and turns a device found either way into an ACTION_AUTO_SWITCH_REQUEST broadcast carrying its
 * address and name. start() cancels any previous accept thread, restarts the BLE scan and launches
 * a fresh AcceptThread, which accepts one connection, closes it and posts MSG_SEND_INTENT after
 * 100 ms plus MSG_RESTART after 20 s to mRestartHandler. MSG_SEND_INTENT stops listening,
 * broadcasts and re-arms the restart, and MSG_RESTART calls start() again, so the cycle repeats
 * while mIsSwitchOn is true. mState is shared with the accept thread and always read and written
 * under the manager's lock.
 */
package com.samsung.android.hostmanager.connectionmanager.autoswitch;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.connectionmanager.ConnectionManager;
import com.samsung.android.hostmanager.connectionmanager.WearableState;
import com.samsung.android.hostmanager.connectionmanager.util.DLog;
import com.samsung.android.hostmanager.constant.GlobalConst;

import java.util.Set;
import java.util.UUID;

public class AutoSwitchManager {
    private final static String TAG = "AutoSwitchManager";
    private static final String NAME_SECURE = "AutoSwitchSecure";
    private static final String NAME_INSECURE = "AutoSwitchInSecure";
    private static final UUID MY_UUID_SECURE = UUID.fromString("0E4D4A34-00A0-B708-EAAC-6043A45596ED");
    /**
     * Secure and insecure listeners share one UUID; start() only ever creates the secure listener.
     */
    private static final UUID MY_UUID_INSECURE = MY_UUID_SECURE;

    private static final int MSG_RESTART = 1000;
    private static final int MSG_SEND_INTENT = 2000;
    private static final String ACTION_AUTO_SWITCH_REQUEST = "com.samsung.android.hostmanager.ACTION_AUTO_SWITCH_REQUEST";
    private BluetoothAdapter mAdapter = null;
    public static final int STATE_NONE = 0;       // we're doing nothing
    public static final int STATE_LISTEN = 1;     // now listening for incoming connections
    public static final int STATE_CONNECTED = 3;  // now connected to a remote device
    /**
     * Delays are in milliseconds: 20000 before relistening, 5000 before retrying a failed listen,
     * 100 before broadcasting.
     */
    public static final int RESTART_DELAYED_TIME = 20*1000;
    public static final int RETRY_LISTEN_DELAYED_TIME = 5*1000;
    public static final int SEND_INTENT_DELAYED_TIME = 100;

    private AcceptThread mSecureAcceptThread = null;
    private WearableState mWearableState = null;
    private Context mContext = null;
    private BLEAutoSwitchManager mBLEScanManager = null;
    private boolean mIsSwitchOn = true;

    /**
     * Below API 21 this is null, but the constructor creates the BLE manager only on API 21 and
     * later, so a null callback is never handed to it.
     */
    private ScanCallback mBLEScanCallback = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)?
            new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);
                    BluetoothDevice bluetoothDevice = result.getDevice();
                    DLog.d_service(TAG, "onScanResult : " + bluetoothDevice.getAddress());
                    // Each scan result goes straight to checkSwitchCondition; this callback
                    // applies no filtering of its own.
                    checkSwitchCondition(bluetoothDevice);
                }

                @Override
                public void onScanFailed(int errorCode) {
                    DLog.d_service(TAG, "onScanFailed : " + errorCode);
                }
            }
            :null;

    /**
     * Bound to the CM main looper, so the accept thread and scan callback hand work to it and
     * start, stop and the broadcast all run on that looper's thread.
     */
    private Handler mRestartHandler = new Handler(ConnectionManager.getCMMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            DLog.d_service(TAG, "mRestartHandler : Received message");
            if ( msg == null ) {
                DLog.w_service(TAG, "msg is null");
                return;
            }

            switch (msg.what)
            {
                case MSG_RESTART:
                    DLog.w_service(TAG, "MSG_RESTART_MESSAGE");
                    AutoSwitchManager.this.start();
                    break;
                case MSG_SEND_INTENT:
                    DLog.w_service(TAG, "MSG_SEND_INTENT");
                // Listening and scanning are torn down before broadcasting, then one restart is
                // scheduled 20 s later so the manager listens again after the switch request.
                AutoSwitchManager.this.stop();
                BluetoothDevice device = (BluetoothDevice)msg.obj;
                AutoSwitchManager.this.sendSwitchIntent(device);
                restartWithTimer(RESTART_DELAYED_TIME);
                break;
                default:
                    DLog.w_service(TAG, "it is unexpected message. error case");
                    break;
            }
        }

        // The delay comes from the argument; the only caller passes RESTART_DELAYED_TIME.
        public void restartWithTimer(int delaytime){
            DLog.w_service(TAG, "It will be restart after 20s");
            Message msg = obtainMessage(MSG_RESTART);
            // obtainMessage does not enqueue anything, so removing MSG_RESTART here clears only
            // older pending restarts and leaves exactly one queued.
            removeMessages(MSG_RESTART);
            sendMessageDelayed(msg,delaytime);
        }
    };

    private int mState;
    /**
     * The constructor prepares the adapter and BLE scanner but does not listen; start() must be
     * called to begin.
     */
    public AutoSwitchManager(Context ctx) {
        DLog.d_service(TAG, "AutoSwitchManager - BR-EDR & BLE");
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        mState = STATE_NONE;
        mContext = ctx;

        mWearableState = WearableState.getInstance(ctx);

        if ( Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT ) {

            mBLEScanManager = new BLEAutoSwitchManager(mContext, mBLEScanCallback);
            mBLEScanManager.setScanSettings();

            DLog.d_service(TAG, "AutoSwitchManager - mBLEScanManager created");
        }
    }

    public void setSwitchState(boolean mode){
        DLog.d_service(TAG, "setSwitchState: "+mode);
        // The flag is checked only by start() and AcceptThread.restart(); turning it off does not
        // stop a listener or scan already running.
        mIsSwitchOn = mode;
    }

    private void checkSwitchCondition(BluetoothDevice device){
        DLog.d_service(TAG, "checkSwitchCondition");

        // While the gear is worn, scan results are dropped without scheduling anything.
        if(mWearableState.getGearWearingState()) {
            DLog.d_service(TAG, "Now on wearing connected gear.so can not try new autoSwitch with other device.");
            return;
        }

        if ( mRestartHandler == null ) {
            DLog.d_service(TAG, "run() : mCallbackHandler is null");
            return;
        }
        Message msg = new Message();
        msg.what = MSG_SEND_INTENT;
        msg.obj = device;

        DLog.k_service(TAG, "[AUTO_SWITCH] device was connected : "+device.getAddress());

        // Removing the pending send first collapses bursts into one broadcast for the latest
        // device: results at 0 ms and 50 ms leave only the second device, sent at 150 ms.
        mRestartHandler.removeMessages(MSG_SEND_INTENT);
        mRestartHandler.sendMessageDelayed(msg, SEND_INTENT_DELAYED_TIME);
        DLog.d_service(TAG, "it should disconnect in "+SEND_INTENT_DELAYED_TIME+" ms ");

        // Pushes any pending restart to 20 s from now; the MSG_SEND_INTENT handler re-arms it
        // again after broadcasting.
        mRestartHandler.removeMessages(MSG_RESTART);
        mRestartHandler.sendEmptyMessageDelayed(MSG_RESTART, RESTART_DELAYED_TIME);
    }

    /**
     * Synchronized so callers see the value the accept thread writes under the same lock.
     */
    public synchronized int getState() {
        return mState;
    }

    /**
     * Set the current state of the auto switch
     * @param state  An integer defining the current connection state
     */
    private synchronized void setState(int state) {
        DLog.d_service(TAG, "setState() " + mState + " -> " + state);
        mState = state;
    }

    /**
     * A null device throws on getAddress, and that exception, like any other failure here, is
     * caught and logged, so it never reaches the handler. getName can be null, and the broadcast
     * goes only to receivers holding the given permission.
     */
    public synchronized void sendSwitchIntent(BluetoothDevice device) {
        Intent autoSwitchRequest = new Intent(ACTION_AUTO_SWITCH_REQUEST);
        try{
            String address = device.getAddress();
            String modelName = device.getName();
            DLog.d_service(TAG, "AutoSwitch::Switching to " + modelName);
            autoSwitchRequest.putExtra("device_address", address);
            autoSwitchRequest.putExtra("MODEL_NAME", modelName);
            DLog.d_service(TAG, "AutoSwitch::startActivity for Auto Switch Gear Device!");
            BroadcastHelper.sendBroadcast(mContext, autoSwitchRequest, GlobalConst.ACCESS_UNIFIED_HOST_MANAGER_PERM);
        } catch(Exception e){
            DLog.d_service(TAG, "startActivity exception: " + e.getMessage());
        }
    }
    /**
     * Start the auto switch. Specifically start the BLE scan and AcceptThread
     * to begin a session in listening (server) mode.
     */
    public synchronized void start() {
        DLog.d_service(TAG, "start AutoSwitch Thread");

        // When switched off, whatever is already running is left as it is.
        if ( mIsSwitchOn == false ){
            DLog.d_service(TAG, "isSwitchOn: " + mIsSwitchOn + ". Don't start auto switch");
            return;
        }

        // Cancel any existing accept thread
        if (mSecureAcceptThread != null) {
            DLog.d_service(TAG, "thread was already exist! so stop & restart");
            // Closing the server socket makes a blocked accept() in the old thread throw, so that
            // thread returns; cancel also drops a pending MSG_RESTART.
            mSecureAcceptThread.cancel();
            mSecureAcceptThread = null;
        }

        // Restart the BLE scan
        if( mBLEScanManager != null ) {
            if( mBLEScanManager.isLEScanRunning() ){
                DLog.d_service(TAG, "mBLEScanManager exist! so stop & restart");
                mBLEScanManager.stopLEScan();
            }
            // The scan is stopped first when running, so every start() begins a fresh scan.
            mBLEScanManager.startLEScan();
        }

        DLog.d_service(TAG, "mSecureAcceptThread start");
        // The thread starts while this method still holds the manager lock, so its first state
        // check waits until start() has returned.
        mSecureAcceptThread = new AcceptThread(true, mRestartHandler);
        mSecureAcceptThread.setName("THR:CM_AutoSwitch");
        mSecureAcceptThread.start();

        // Resetting to LISTEN matters: after an accepted connection the state stays CONNECTED, and
        // without this the new thread would see CONNECTED and exit at once.
        setState(STATE_LISTEN);
    }

    /**
     * Stop all threads
     */
    public synchronized void stop() {
        DLog.d_service(TAG, "stop AutoSwitch Thread");

        // When a thread exists, cancel also removes a pending MSG_RESTART, so stop() alone leaves
        // no restart queued unless a caller schedules one.
        if (mSecureAcceptThread != null) {
            DLog.d_service(TAG, "mSecureAcceptThread stop");
            mSecureAcceptThread.cancel();
            mSecureAcceptThread = null;
        } else {
            DLog.d_service(TAG, "mSecureAcceptThread was already null");
        }

        if( mBLEScanManager != null ) {
            if( mBLEScanManager.isLEScanRunning() ){
                DLog.d_service(TAG, "mBLEScanManager exist! so stop & restart");
                mBLEScanManager.stopLEScan();
            }
        }

        setState(STATE_NONE);
    }

    /**
     * Acts only when an accept thread exists and Bluetooth is enabled, delegating to
     * AcceptThread.restart, which closes the listener and schedules start() 20 s later if
     * switching is on.
     */
    public synchronized void restart() {

        if( mAdapter == null ){
            mAdapter = BluetoothAdapter.getDefaultAdapter();
            DLog.w_service(TAG, "Bluetooth Adapter get");
        }

        if( !mAdapter.isEnabled() ){
            DLog.w_service(TAG, "Bluetooth was not enabled");
            return;
        }

        if (mSecureAcceptThread != null) {
            DLog.d_service(TAG, "mSecureAcceptThread will restart");
            mSecureAcceptThread.restart();
        }
    }

    /**
     * This thread runs while listening for incoming connections. It behaves
     * like a server-side client. It runs until a connection is accepted
     * (or until cancelled).
     */
    private class AcceptThread extends Thread {
        // The local server socket
        private final BluetoothServerSocket mmServerSocket;
        private String mSocketType;
        private Handler mCallbackHandler = null;

        /**
         * Runs on the caller's thread, inside start() under the manager lock. If listening fails,
         * a retry of start() is queued for 5 s and the socket stays null.
         */
        public AcceptThread(boolean secure, Handler bluetoothCallback) {
            super("THR:CM:AcceptThread");
            BluetoothServerSocket tmp = null;
            mCallbackHandler = bluetoothCallback;

            // Create a new listening server socket
            try {
                mSocketType = secure ? "Secure":"Insecure";
                if (secure) {
                    tmp = mAdapter.listenUsingRfcommWithServiceRecord(NAME_SECURE, MY_UUID_SECURE);

                } else {
                    tmp = mAdapter.listenUsingInsecureRfcommWithServiceRecord(NAME_INSECURE, MY_UUID_INSECURE);
                }

            } catch (Exception e) {
                DLog.w_service(TAG,"Socket Type: " + mSocketType + "listen() failed", e);
                startServerWithTimeout(RETRY_LISTEN_DELAYED_TIME);
            }
            mmServerSocket = tmp;
        }

        public void run() {

            // The retry was already queued by the constructor, so returning here is enough.
            if ( mmServerSocket == null )
            {
                DLog.d_service(TAG, "it will re-try get object again after 5 sec");
                return;
            }

            DLog.d_service(TAG, "[AUTO_SWITCH] Socket Type: " + mSocketType + "BEGIN mAcceptThread" + this);
            BluetoothSocket socket = null;

            while (true) {
                synchronized (AutoSwitchManager.this) {
                    // CONNECTED ends the thread; start() resets the state before any new thread
                    // reaches this check.
                    if (mState == STATE_CONNECTED) {
                        return;
                    }
                }

                try {
                    // This is a blocking call and will only return on a
                    // successful connection or an exception
                    socket = mmServerSocket.accept();
                } catch (Exception e) {
                    DLog.w_service(TAG,"Socket Type: " + mSocketType + "accept() failed", e);
                    // Any failure, including the socket being closed by cancel(), ends the thread
                    // without scheduling a restart itself.
                    return;
                }

                // If a connection was accepted
                if (socket != null) {
                    synchronized (AutoSwitchManager.this) {
                        // replace state with connected
                        mState = STATE_CONNECTED;
                        BluetoothDevice socketDevice = socket.getRemoteDevice();
                        if ( socketDevice != null ) {

                            // A device from the last-connected set triggers no broadcast;
                            // listening just resumes in 20 s.
                            if (isEnableACDevice(socketDevice)) {
                                DLog.d_service(TAG, "AutoSwitch start by only one device & the status of AC is true.");
                                startServerWithTimeout(RESTART_DELAYED_TIME);
                                try{
                                    socket.close();
                                }catch(Exception e){
                                    DLog.w_service(TAG, "run() - " + e.getMessage());
                                }
                                return;
                            }

                            if(mWearableState.getGearWearingState()){
                                DLog.d_service(TAG, "Now on wearing connected gear.so can not try new autoSwitch with other device.");
                                // The manager's restart() is synchronized on the lock this thread
                                // already holds, so the reentrant call proceeds; it closes the
                                // server socket and schedules start() in 20 s when switching is
                                // on.
                                restart();
                                try{
                                    socket.getOutputStream().flush();
                                    socket.close();
                                }catch(Exception e){
                                    e.printStackTrace();
                                    DLog.w_service(TAG, "run() - " + e.getMessage());
                                }
                                return;
                            }

                            // Same hand-off as checkSwitchCondition: a pending send is replaced
                            // and the broadcast runs 100 ms later on the looper.
                            DLog.d_service(TAG, "try new autoSwitch with other device.");                            Message msg = new Message();
                            msg.what = MSG_SEND_INTENT;
                            msg.obj = socketDevice;

                            if ( mCallbackHandler == null ) {
                                DLog.d_service(TAG, "run() : mCallbackHandler is null");
                                return;
                            }

                            DLog.k_service(TAG, "[AUTO_SWITCH] device was connected : " + socketDevice.getAddress());

                            mCallbackHandler.removeMessages(MSG_SEND_INTENT);
                            mCallbackHandler.sendMessageDelayed(msg, SEND_INTENT_DELAYED_TIME);
                            DLog.d_service(TAG, "it should disconnect in " + SEND_INTENT_DELAYED_TIME + " ms ");

                            // Schedules start() in 20 s; the MSG_SEND_INTENT handler later
                            // replaces this with its own 20 s restart.
                            startServerWithTimeout(RESTART_DELAYED_TIME);

                            try{
                                // No data is read or written; the connection serves only to learn
                                // the remote device before it is closed.
                                socket.getOutputStream().flush();
                            }catch(Exception e){
                                e.printStackTrace();
                                DLog.w_service(TAG, "run() - " + e.getMessage());
                            }
                            try{
                                socket.close();
                            }catch(Exception e){
                                DLog.w_service(TAG, "run() - " + e.getMessage());
                            }
                            return;
                        }
                    }
                }
                // Reached only when accept() returned null, after which the loop tries again.
                DLog.d_service(TAG,"END mAcceptThread, socket Type: " + mSocketType);
            }
        }

        public void cancel() {
            DLog.d_service(TAG,"[AUTO_SWITCH] Socket Type" + mSocketType + "cancel " + this);
            // A null socket means listening never started, so there is nothing to close or clear.
            if ( mmServerSocket == null ) {
                DLog.d_service(TAG,"mmServerSocket is null");
                return;
            }
            try {
                mmServerSocket.close();
            } catch (Exception e) {
                DLog.w_service(TAG,"Socket Type" + mSocketType + "close() of server failed", e);
            }

            if (mCallbackHandler != null) {
                // Dropping the pending restart means that after cancel() a caller must schedule a
                // new one, as restart() does.
                mCallbackHandler.removeMessages(MSG_RESTART);
                DLog.d_service(TAG, "cancel() : remove restart message");
            }
        }

        public void restart() {
            DLog.d_service(TAG, "restart() requested from outside");
            cancel();
            if ( mIsSwitchOn == true ) {
                startServerWithTimeout(RESTART_DELAYED_TIME);
            } else {
                DLog.d_service(TAG, "Auto switch is off. Don't restart");
            }
        }

        /**
         * Any pending restart is replaced, so the latest call wins: a queued 5 s retry followed by
         * a 20 s call leaves only the 20 s restart.
         */
        public void startServerWithTimeout(int delaytime) {
            if ( mCallbackHandler == null ) {
                DLog.d_service(TAG, "startServerWithTimeout() : mCallbackHandler is null");
                return;
            }
            mCallbackHandler.removeMessages(MSG_RESTART);
            mCallbackHandler.sendEmptyMessageDelayed(MSG_RESTART, delaytime);
        }
    }

    /**
     * Returns true only when the device's address is in the last-connected set; a null or empty
     * set gives false. The accept thread calls it while holding the manager lock.
     */
    public boolean isEnableACDevice(BluetoothDevice socketDevice)
    {
        boolean result = false;
        Set<String> addrSet = mWearableState.getLastConnectedDeviceAddr();
        if ( addrSet == null || addrSet.isEmpty() ) {
            DLog.w_service(TAG, "addrSet is null or Empty : this means AutoConnectionRunning is false.");
            return false;
        }

        if ( addrSet.contains(socketDevice.getAddress()) ) {
            DLog.d_service(TAG, "AutoSwitch is requested by one device which connected device in the last.");
            result = true;
        }

        return result;
    }
}
