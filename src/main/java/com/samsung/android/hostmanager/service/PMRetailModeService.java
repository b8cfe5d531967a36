/*
 * Bound service that lets another app install a retail-mode package on the connected wearable,
 * read its version, and list registered and connected device details. Each binder call looks up
 * the currently connected device of one fixed type through WearableDeviceFactory. The install and
 * version calls go to that device's package manager. Device details come from StatusUtils and are
 * formatted as JSON. When no package manager is available, a toast is posted to the main thread
 * and the install and version calls do nothing or return null.
 */
package com.samsung.android.hostmanager.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.gearplugin.retailmode.IRetailModeApi;

import org.json.JSONException;
import org.json.JSONObject;

public class PMRetailModeService extends Service {

    private static final String TAG = PMRetailModeService.class.getSimpleName();
    /**
     * Returned from onBind. Its methods run on binder threads, which is why showToast hands the
     * toast to the main looper.
     */
    private final IRetailModeApi.Stub mBinder = new IRetailModeApi.Stub() {

        @Override
        public void InstallRetailMode(String apkPath,String packageName) throws RemoteException {

            // getPMInstance has already shown a toast when this is null, so the install request is
            // dropped without an exception.
            IPackageManager iPackageManager = getPMInstance();

            if (iPackageManager != null)
                iPackageManager.installRetailMode(apkPath,packageName);

        }

        @Override
        public String getRetailModeVersion(String packageName) throws RemoteException {

            // Stays null when no package manager is found. The version check also uses a
            // separately looked-up id for the connected device.
            String version = null;
            IPackageManager iPackageManager = getPMInstance();

            String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
            if (iPackageManager != null)
                version = iPackageManager.checkWappVersionExistInSetup(deviceId,packageName);
            return version;
        }

        @Override
        public String getRegisteredDeviceList() throws RemoteException {

            String registerdDeviceList = null;
            // The returned string is whatever CommonUtils builds from the application context.
            registerdDeviceList = CommonUtils.getAllRegisteredDeviceList(HMApplication.getAppContext());
            return registerdDeviceList;
        }

        @Override
        public String getConnectedDeviceInfo() throws RemoteException {

            String deviceInfo = null;
            deviceInfo = getDeviceInfo();
            return deviceInfo;
        }

    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Resolves the package manager for the connected device of the fixed type. If none is found,
     * it logs, tells the user to reconnect and returns null.
     */
    private IPackageManager getPMInstance() {

        IPackageManager iPackageManager = null;
        String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        iPackageManager = CommonUtils.getPackageManager(deviceId);

        if (iPackageManager == null) {
            Log.d(TAG, "Device is null in getPMInstance()");
            showToast("Disconnect Case or Connection Status is bad. Please re-connect to gear.");
        }
        return iPackageManager;
    }

    private void showToast(final String message) {

        // A Toast needs a thread with a Looper, so the message is posted to the main looper rather
        // than shown on the calling binder thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(HMApplication.getAppContext(), message, Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Returns a string in one of three forms: a JSON object of device fields, "DeviceInfo is
     * null." when no device info was found, or "Not BT Connection" when the connection type is not
     * 2.
     */
    private String getDeviceInfo() {

        DeviceInfo di = null;

        String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        // di stays null when no device of that type is connected, which leads to the "DeviceInfo
        // is null." text if the type check passes.
        if (deviceId != null)
            di = StatusUtils.getDeviceInfo(deviceId);

        JSONObject jSONObject = new JSONObject();
        // connection type 2 is the Bluetooth (SAP) connection
        if (2 == SAPHolder.getCMConnectType(deviceId)) {

            if (di != null) {
                // If a put throws, the fields added so far are kept and the partial object is
                // still returned.
                try {
                    jSONObject.put("deviceId", di.getDeviceID());
                    jSONObject.put("deviceName", di.getDeviceName());
                    jSONObject.put("devicePlatform", di.getDevicePlatform());
                    jSONObject.put("devicePlatformVersion", di.getDevicePlatformVersion());
                    jSONObject.put("modelNumber", di.getModelNumber());
                    jSONObject.put("swVersion", di.getSwVersion());
                    jSONObject.put("salesCode", di.getSalesCode());
                    jSONObject.put("countryCode", di.getCountryCode());
                    jSONObject.put("serialNumber", di.getSerialNumber());

                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
                return jSONObject.toString();
            } else
                return "DeviceInfo is null.";
        } else
            return "Not BT Connection";
    }
}
