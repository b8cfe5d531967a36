package com.sec.android.fotaagent;

import android.os.Handler;
import android.os.Looper;

import com.welveza.XDMSecReceiverApiCall;
import com.sec.accessory.fotaprovider.socket.request.SocketActionInitDevice;
import com.sec.accessory.fotaprovider.socket.request.SocketConnect;
import com.sec.accessory.fotaprovider.socket.request.SocketError;
import com.sec.accessory.fotaprovider.socket.request.SocketReceiver;
import com.sec.accessory.fotaprovider.socket.request.SocketResult;
import com.sec.android.fotaprovider.FotaProviderApplication;
import com.sec.android.fotaprovider.common.Log;

/**
 * Registers the watch: the watch gives its identity (fota-initdevice-req), which is stored as the
 * consumer record, then the DM engine keeps the device and its push id as registered on the phone
 * (XDMSecReceiverApiCall); nothing is sent to the server.
 */
public class ProcessRegister {
    /** After the setup wizard the watch is given this long to settle before it is asked. */
    private static final long REGISTER_DELAY_MILLISECONDS = 10 * 1000;

    public void registerDeviceOnForeground() {
        registerDevice(true);
    }

    public void registerDeviceOnBackgroundWithDelay() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                registerDevice(false);
            }
        }, REGISTER_DELAY_MILLISECONDS);
    }

    public void updatePushId() {
        Log.I("");
        XDMSecReceiverApiCall.getInstance().xdmUpdatePushId();
    }

    private void registerDevice(final boolean foreground) {
        Log.I("foreground: " + foreground);
        SocketConnect connect = new SocketConnect();
        if (!connect.onPrepare(FotaProviderApplication.getBackendAgent())) {
            Log.W("Previous Progress is not finished..");
            return;
        }

        SocketActionInitDevice initDevice = new SocketActionInitDevice();
        initDevice.setSocketReceiver(new SocketReceiver() {
            @Override
            public void onResponse(SocketResult result, SocketError error) {
                if (result != null && result.isSuccess()) {
                    result.getConsumerInfo().setConsumerDB();
                    XDMSecReceiverApiCall.getInstance().xdmRegisterDevice(foreground);
                } else {
                    Log.W("cannot get device info to register: " + (error != null ? error.displayError() : ""));
                }
            }

            @Override
            public void onFileTransferStart() {
            }

            @Override
            public void onFileProgress(int progress) {
            }
        });
        connect.onRequest(initDevice);
    }
}
