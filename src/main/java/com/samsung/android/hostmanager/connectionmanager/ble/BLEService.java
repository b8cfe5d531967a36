package com.samsung.android.hostmanager.connectionmanager.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.samsung.android.hostmanager.connectionmanager.util.BluetoothUtil;
import com.samsung.android.hostmanager.connectionmanager.util.DLog;
import com.samsung.android.gearfit2plugin.util.LoggerUtil;

import java.util.Arrays;
import java.util.UUID;

/**
 * Service for mainly reply to the BLE function from BLE Client
 * <p>
 * - This service also sends the notification and data to the connected BLE Client
 */
public class BLEService extends Service {
    private static final String TAG = "BLEService";
    public static final String EXTRA_DEVICE = "DEVICE";
    public static final String EXTRA_SOURCE = "SOURCE";
    public static final String EXTRA_UUID = "UUID";
    public static final String EXTRA_VALUE = "VALUE";
    public static final String EXTRA_ADDR = "ADDRESS";
    public static final String EXTRA_STATUS = "STATUS";
    public static final String EXTRA_RSSI = "RSSI";
    public static final String EXTRA_CONNECTED = "CONNECTED";
    public static final int PROFILE_CONNECT_MSG = 1000;
    public static final int PROFILE_DISCONNECT_MSG = 1001;
    private static final int statusOk = 0;
    private static final int statusNotOk = 6;
    private static final UUID Custom_SERVICE_UUID = UUID.fromString("2e13d940-9d52-11e5-a404-0002a5d5c51b");
    private static final UUID Custom_CHAR_NOTI_UUID = UUID.fromString("4c65fea0-9d52-11e5-9453-0002a5d5c51b");
    private static final UUID Custom_CHAR_DATA_UUID = UUID.fromString("6026c1e0-9d52-11e5-a81d-0002a5d5c51b");
    private static final UUID CCC_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private final IBinder binder = new LocalBinder();
    byte[] SampleValue = null;
    private BluetoothAdapter mBtAdapter = null;
    private BluetoothManager mBtManager = null;
    private BluetoothGattServer mBluetoothGattServer = null;
    private BluetoothLeAdvertiser mAdvertiser = null;
    private BluetoothGattService mGattCustomService = null;
    private BluetoothGattCharacteristic mGattNotificationCharacteristic = null;
    private BluetoothGattCharacteristic mGattDataCharacteristic = null;
    private BluetoothGattDescriptor mGattNotificationDescriptor = null;
    private BluetoothDevice mDevice = null;
    //    Handler used to report connection state changes to the binding client
    private Handler mActivityHandler = null;
    private int mPreparedMessage = 0; //0 : start Capture Command, 1 : Reset Command
    /**
     * Advertisement callback method
     */
    public AdvertiseCallback mAdvCallback = new AdvertiseCallback() {
        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            DLog.d_service(TAG, "onStartSuccess");
        }

        @Override
        public void onStartFailure(int errorCode) {
            DLog.d_service(TAG, "onStartFailure : " + errorCode);
        }
    };
    /**
     * Callback methods for the Gatt Server
     */
    private BluetoothGattServerCallback mGattServerCallbacks = new BluetoothGattServerCallback() {
        /**
         * Handles connection state changes of BLE Clients on the GATT server and reports them to the activity handler.
         */
        @Override
        public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
            DLog.d_service(TAG, "Server onConnectionStateChange (" + device.getAddress() + ")");
            //sends the device address to the activity handler.
            if (newState == BluetoothProfile.STATE_CONNECTED && mBluetoothGattServer != null) {
                mDevice = device;
                Bundle args = new Bundle();
                Message msg = Message.obtain(mActivityHandler, PROFILE_CONNECT_MSG);
                args.putString(EXTRA_ADDR, device.getAddress());
                msg.setData(args);
                msg.sendToTarget();
            }
            if (newState == BluetoothProfile.STATE_DISCONNECTED && mBluetoothGattServer != null) {
                mDevice = null;
                Bundle args = new Bundle();
                Message msg = Message.obtain(mActivityHandler, PROFILE_DISCONNECT_MSG);
                args.putString(BluetoothDevice.EXTRA_DEVICE, device.getAddress());
                msg.setData(args);
                msg.sendToTarget();
            }
        }

        /**
         * Callback to report when a service has been added.
         */
        @Override
        public void onServiceAdded(int status, BluetoothGattService service) {
            DLog.d_service(TAG, "onServiceAdded() - status=" + status + "service UUID = " + service.getUuid());
        }

        /**
         * Callback indicating when notification have been sent successfully
         */
        @Override
        public void onNotificationSent(BluetoothDevice device, int status) {
            DLog.d_service(TAG, "onNotificationSent - status = " + status + " device = " + device.getAddress());
        }

        /**
         * Callback indicating when BLE Client has sent the characteristic write request
         */
        @Override
        public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId,
                                                 BluetoothGattCharacteristic characteristic, boolean preparedWrite,
                                                 boolean responseNeeded, int offset, byte[] value) {
            DLog.d_service(TAG, "onCharacteristicWriteRequest()");
            if (responseNeeded) {
                try {
                    mBluetoothGattServer.sendResponse(device, requestId, statusOk, offset, SampleValue);
                } catch (Exception e) {
                    DLog.w_service(TAG, "onCharacteristicWriteRequest() - " + e.getMessage());
                }
            }
        }

        /**
         * Callback indicating when BLE Client has sent the characteristic Read request
         */
        @Override
        public void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset,
                                                BluetoothGattCharacteristic characteristic) {
            DLog.d_service(TAG, "onCharacteristicReadRequest");
            if (characteristic.equals(mGattNotificationCharacteristic))
                SampleValue = "Sample1".getBytes();
            if (characteristic.equals(mGattDataCharacteristic))
                SampleValue = "Sample2".getBytes();
            if (mBluetoothGattServer != null) {
                try {
                    mBluetoothGattServer.sendResponse(device, requestId, statusOk, offset, SampleValue);
                } catch (Exception e) {
                    DLog.w_service(TAG, "onCharacteristicReadRequest() - " + e.getMessage());
                }
            }
        }

        /**
         * Callback indicating when BLE Client has sent the Descriptor Read request
         */
        @Override
        public void onDescriptorReadRequest(BluetoothDevice device, int requestId, int offset,
                                            BluetoothGattDescriptor descriptor) {
            DLog.d_service(TAG, "onDescriptorReadRequest");
            if (descriptor.getCharacteristic().equals(mGattNotificationCharacteristic))
                SampleValue = "Sample1".getBytes();
            if (mBluetoothGattServer != null) {
                try {
                    mBluetoothGattServer.sendResponse(device, requestId, statusOk, offset, SampleValue);
                } catch (Exception e) {
                    DLog.w_service(TAG, "onDescriptorReadRequest() - " + e.getMessage());
                }
            }
        }

        /**
         * Callback indicating when BLE Client has sent the Descriptor Write request
         */
        @Override
        public void onDescriptorWriteRequest(BluetoothDevice device, int requestId,
                                             BluetoothGattDescriptor descriptor, boolean preparedWrite,
                                             boolean responseNeeded, int offset, byte[] value) {
            DLog.d_service(TAG, "onDescriptorWriteRequest - CCC set");
            if (CCC_UUID.equals(descriptor.getUuid()) && Arrays.equals(value, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                if (mPreparedMessage == 0) {
                    sendDataStartCaptureLogging(false);
                } else if (mPreparedMessage == 1) {
                    sendRequestGearBTReset(false);
                }
            }
            if (responseNeeded) {
                try {
                    mBluetoothGattServer.sendResponse(device, requestId, statusOk, offset, SampleValue);
                } catch (Exception e) {
                    DLog.w_service(TAG, "onDescriptorWriteRequest() - " + e.getMessage());
                }
            }
        }
    };

    /**
     * Initializes the Bluetooth Adapter, Bluetooth Manager and LE advertiser
     */
    @Override
    public void onCreate() {
        super.onCreate();
        DLog.d_service(TAG, "onCreate()");
        //Checks, if Bluetooth Adapter is initialized correctly
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBtAdapter == null) {
            DLog.d_service(TAG, "Unable to get DefaultAdapter");
        } else {
            /*
            Get a system service-level bluetooth objects for the default local Bluetooth system
            This is required for opening a GATT server
             */
            mBtManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
            if (mBtManager == null) {
                DLog.d_service(TAG, "Unable to retrieve BluetoothManager");
            } else {
                mAdvertiser = mBtAdapter.getBluetoothLeAdvertiser();
                if (mAdvertiser == null)
                    DLog.d_service(TAG, "Unable to get BluetoothLeAdvertiser");
            }
        }
    }

    /**
     * The GATT server opens up and it allows the BLE Client to connect to itself
     * <p> The service will be provided to other LE devices and they can add them to their local GATT cache to aid in connectivity
     */
    private void openGattServer() {
        DLog.d_service(TAG, "openGattServer");
        try {
            mBluetoothGattServer = mBtManager.openGattServer(this, mGattServerCallbacks);
        } catch (Exception e) {
            DLog.w_service(TAG, "openGattServer() - " + e.getMessage());
        }
        if (mBluetoothGattServer != null) {
            registerAttributes();
        } else {
            DLog.d_service(TAG, "Unable to retrieve the mBluetoothGattServer!");
        }
    }

    public void registerAttributes() {
        DLog.d_service(TAG, "register attributes");
        //Create a GATT services to be advertised and provided to other BLE devices
        mGattCustomService = new BluetoothGattService(
                Custom_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);

        //Making it Readable and Notifiable only
        mGattNotificationCharacteristic = new BluetoothGattCharacteristic(
                Custom_CHAR_NOTI_UUID,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        mGattDataCharacteristic = new BluetoothGattCharacteristic(
                Custom_CHAR_DATA_UUID,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);

        //Descriptor with READ | WRITE permissions
        mGattNotificationDescriptor = new BluetoothGattDescriptor(CCC_UUID, BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
        mGattNotificationDescriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        mGattNotificationCharacteristic.addDescriptor(mGattNotificationDescriptor);

        //Adding characteristics to the service
        mGattCustomService.addCharacteristic(mGattNotificationCharacteristic);
        mGattCustomService.addCharacteristic(mGattDataCharacteristic);
        try {
            mBluetoothGattServer.addService(mGattCustomService);
        } catch (Exception e) {
            DLog.w_service(TAG, "registerAttributes() - " + e.getMessage());
        }
    }

    /**
     * Called when an entity wants to bind this service i.e., Binds the LocalBinder to access the BLEService directly
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setMessage(int startorReset) {
        mPreparedMessage = startorReset;
    }

    public void setActivityHandler(Handler handler) {
        /*
        The object passed via ‘setActivityHandler’ is the Message Handler that receives
        connection state messages from this Service
         */
        DLog.d_service(TAG, "Activity Handler set");
        mActivityHandler = handler;
        openGattServer();
    }

    public void stopService() {
        //Close the Gatt Server and clear all services
        DLog.d_service(TAG, "stopService()");
        if (mBluetoothGattServer != null) {
            try {
                /*
                Clears all services from the local GATT database and sends a service changed indication to connected devices, if required.
                 */
                mBluetoothGattServer.clearServices();
                /*
                Closes the local GATT Server instance
                 */
                mBluetoothGattServer.close();
            } catch (Exception e) {
                DLog.w_service(TAG, "stopService() - " + e.getMessage());
            }
            mBluetoothGattServer = null;
        }
        /*
        Stops this service
         */
        stopSelf();
    }

    @Override
    public void onDestroy() {
        //Close the Gatt Server and clear all services upon BLE Service is destroyed
        DLog.d_service(TAG, "onDestroy()");
        if (mAdvertiser != null) {
            try {
                mAdvertiser.stopAdvertising(mAdvCallback);
            } catch (Exception e) {
                DLog.w_service(TAG, "onDestroy() - " + e.getMessage());
            }
        }
        if (mBluetoothGattServer != null) {
            try {
                /*
                Clears all services from the local GATT database and sends a service changed indication to connected devices, if required.
                 */
                mBluetoothGattServer.clearServices();
                /*
                Closes the local GATT Server instance
                 */
                mBluetoothGattServer.close();
                mBluetoothGattServer = null;
            } catch (Exception e) {
                DLog.w_service(TAG, "onDestroy() - " + e.getMessage());
            }
        }
        super.onDestroy();
    }

    public void sendNotification(BluetoothDevice device, boolean isIndication) {
        //Send notification message
        SampleValue = "Sample3".getBytes();
        if (mGattNotificationCharacteristic != null)
            mGattNotificationCharacteristic.setValue(SampleValue);
        if (mBluetoothGattServer != null) {
            DLog.d_service(TAG, "Desc notifyCharacteristicChanged");
            try {
                /*
                Sends a notification that a local characteristic has been updated
                 */
                mBluetoothGattServer.notifyCharacteristicChanged(device, mGattNotificationCharacteristic, false);
            } catch (Exception e) {
                DLog.w_service(TAG, "sendNotification() : " + e.getMessage());
            }
        }
    }

    public void sendDataStartCaptureLogging(boolean isIndication) {
        //Send data and start capture logging
        DLog.d_service(TAG, "sendDataStartCaptureLogging");
        byte[] value = new byte[]{0x03, 0x00, 0x00, 0x01};
        if (mGattNotificationCharacteristic != null)
            mGattNotificationCharacteristic.setValue(value);
        if ((mBluetoothGattServer != null) && (mDevice != null)) {
            try {
                /*
                Sends a notification that a local characteristic has been updated
                 */
                mBluetoothGattServer.notifyCharacteristicChanged(mDevice, mGattNotificationCharacteristic, false);
            } catch (Exception e) {
                DLog.w_service(TAG, "sendDataStartCaptureLogging() : " + e.getMessage());
            }
            DLog.d_service(TAG, "sendDataStartCaptureLogging - sent");
            LoggerUtil.insertLog(getApplicationContext(), "G049", "BT_HCI_DUMP_CMD");
            BluetoothUtil.configHciSnoopLogForExternal(true, getApplicationContext());
        }
    }

    public void sendDataStopCaptureLogging(boolean isIndication) {
        //Send data and stop capture logging
        byte[] value = new byte[]{0x03, 0x00, 0x00, 0x00};
        DLog.d_service(TAG, "sendDataStopCaptureLogging");
        if (mGattNotificationCharacteristic != null)
            mGattNotificationCharacteristic.setValue(value);
        if ((mBluetoothGattServer != null) && (mDevice != null)) {
            try {
                /*
                Sends a notification that a local characteristic has been updated
                 */
                mBluetoothGattServer.notifyCharacteristicChanged(mDevice, mGattNotificationCharacteristic, false);
            } catch (Exception e) {
                DLog.w_service(TAG, "sendDataStopCaptureLogging() : " + e.getMessage());
            }
            DLog.d_service(TAG, "sendDataStopCaptureLogging- sent");
            BluetoothUtil.configHciSnoopLogForExternal(false, getApplicationContext());
        }
    }

    public void sendRequestGearBTReset(boolean isIndication) {
        //Sending reset request to Gear
        byte[] value = new byte[]{0x03, 0x00, 0x01, 0x01};
        if (mGattNotificationCharacteristic != null)
            mGattNotificationCharacteristic.setValue(value);
        if ((mBluetoothGattServer != null) && (mDevice != null)) {
            try {
                /*
                Sends a notification that a local characteristic has been updated
                 */
                mBluetoothGattServer.notifyCharacteristicChanged(mDevice, mGattNotificationCharacteristic, false);
            } catch (Exception e) {
                DLog.w_service(TAG, "sendRequestGearBTReset() - " + e.getMessage());
            }
            DLog.d_service(TAG, "SendGearBTResetCommand - sent");
            LoggerUtil.insertLog(getApplicationContext(), "G049", "GEAR_BT_RESET_CMD");
        }
    }

    public void start_Advertising(boolean connectable) {
        /*
         .Advertise settings object used to create Low Energy advertisements.
         .ADVERTISE_MODE_LOW_LATENCY Advertising mode: Perform Bluetooth LE advertising in low latency, but with high power consumption.
         Recommended for applications that will only perform advertising for a short period of time at a time.
         .setConnectable regulates whether the advertisement type should be connectable or non-connectable.
         */
        DLog.d_service(TAG, "start_Advertising");
        AdvertiseSettings settings = new AdvertiseSettings.Builder().setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY).setConnectable(connectable).build();
        /*
        Advertise data object used for Bluetooth LE advertising packet and scan response.
        .setIncludeDeviceName(true) sets whether device name is included in advertise packet.
         */
        AdvertiseData data = new AdvertiseData.Builder().setIncludeDeviceName(true).build();
        try {
            /*
            startAdvertising( AdvertiseSettings settings, AdvertiseData advertiseData, AdvertiseCallback callback)
            - settings : AdvertiseSettings which are used for Bluetooth LE advertising.
            - advertiseData : AdvertiseData which contains the device and the service the device advertises.
            - callback : AdvertiseCallback for advertising status.
             */
            if (mAdvertiser != null) {
                mAdvertiser.startAdvertising(settings, data, mAdvCallback);
            }
        } catch (Exception e) {
            DLog.w_service(TAG, "start_Advertising() - " + e.getMessage());
        }
    }

    public void disconnect(BluetoothDevice device) {
        if (device != null) {
            try {
                if (mBluetoothGattServer != null)
                    mBluetoothGattServer.cancelConnection(device);
            } catch (Exception e) {
                DLog.w_service(TAG, "disconnect() - " + e.getMessage());
            }
        }
    }

    public class LocalBinder extends Binder {
        //This will return the service object, so the binding client can invoke methods on this Service
        public BLEService getService() {
            return BLEService.this;
        }
    }
}
