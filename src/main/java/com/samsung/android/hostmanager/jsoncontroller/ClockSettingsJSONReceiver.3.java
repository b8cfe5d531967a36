package com.samsung.android.hostmanager.jsoncontroller;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.ClocksSetup;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.service.HMSetupHandler;
import com.samsung.android.hostmanager.service.ICHostManager;
import com.samsung.android.hostmanager.service.IUHostManager;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.setup.SetupManager;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.FileUtils;
import com.samsung.android.hostmanager.wallpaper.WallpaperManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Handles clock and watch face data for a device. It stores the clock order it receives, removes
 * clock setups, and sends settings, install and order requests as not-secure JSON messages.
 */
public class ClockSettingsJSONReceiver implements JSONReceiver{

    private static final String TAG;

    /**
     * Posts message 4047 with the device ID to HMSetupHandler, which handles it asynchronously.
     */
    private void handleNotifyWatchFaceSetting(String deviceID) {
        Log.i(TAG, "handleNotifyWatchFaceSetting()");
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceID);
        Message message = HMSetupHandler.getInstance().obtainMessage(4047);
        message.setData(bundle);

        HMSetupHandler.getInstance().sendMessage(message);
    }

    /**
     * Takes the "data" field of the raw message and stores it as clocklist_order.xml. A null
     * message returns before anything is stored or posted, but message 4048 is still posted when
     * no SetupManager exists for the device.
     */
    private void handleClockOrderList(String value, String str) {
        if (value == null) {
            Log.e(TAG, "data is null!!!");
            return;
        }
        Log.d(TAG, "handleClockOrderList() - data.length : " + value.length());
        String stringValue = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_CLOCKS_ORDER_RES, value, "data");
        SetupManager setupMgr = ManagerUtils.getSetupMgr(str);
        if (setupMgr != null) {
            // The file must be written first because setSetupDataFromFile reloads the setup from
            // this same file.
            setupMgr.writeFileToDeviceDataFolder("clocklist_order.xml", stringValue);
            setupMgr.getDeviceSetup().setSetupDataFromFile("clocklist_order.xml");
        }
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", str);
        Message message = HMSetupHandler.getInstance().obtainMessage(4048);
        message.setData(bundle);
        HMSetupHandler.getInstance().sendMessage(message);
    }

    /**
     * Drops the first entry whose package matches, then rewrites the list with the first
     * still-shown clock as idle. The PNG and the two XML files for the package are deleted in
     * every case, even when no entry matched or the list could not be rewritten.
     */
    private void removeClocksSetupFromList(String packageName, String deviceID) {
        ArrayList<ClocksSetup> clocksSetup;
        ClocksSetup idleClocksSetup;

        Log.i(TAG, "removeClocksSetupFromList() : " + packageName);
        try {
            clocksSetup = IUHostManager.getInstance().getClocksSetup(deviceID);
        } catch (RemoteException e) {
            e.printStackTrace();
            clocksSetup = null;
        }

        ClocksSetup objectToRemove = null;

        if (clocksSetup != null) {
            Iterator<ClocksSetup> iter = clocksSetup.iterator();
            while (iter.hasNext()) {
                ClocksSetup objectInList = iter.next();
                // Only the first match is taken. The list is changed after the loop ends, so the
                // iterator is never used on a modified list.
                if (objectInList.getPackageName().equals(packageName)) {
                    objectToRemove = objectInList;
                    // Removing the My Photo clock also clears every "photo" background history
                    // entry for the device.
                    if (packageName.equals("com.samsung.watch-face-editor-digital-my-photo")) {
                        Log.d(TAG, "removeClocksSetupFromList() - My Photo Clock");
                        WallpaperManager.getInstance().deleteAllHistoryBG(deviceID, "photo");
                    }
                    break;
                }
            }
            if (objectToRemove != null) {
                clocksSetup.remove(objectToRemove);
                Log.d(TAG, "[" + packageName + "] watchface removed");
            }
        }

        // The idle clock is chosen after the removal, so the removed package can never become
        // idle.
        if (clocksSetup != null) {
            Iterator<ClocksSetup> it = clocksSetup.iterator();
            while (true) {
                if (!it.hasNext()) {
                    idleClocksSetup = null;
                    break;
                }
                idleClocksSetup = it.next();
                if (idleClocksSetup.getShownState()) {
                    Log.d(TAG, "idleClock is " + idleClocksSetup.getPackageName());
                    break;
                }
            }
        } else {
            idleClocksSetup = null;
        }

        // If no clock is shown or the list could not be fetched, nothing is written back and only
        // an error is logged.
        if (idleClocksSetup != null) {
            try {
                IUHostManager.getInstance().setClocksSetup(deviceID, clocksSetup, idleClocksSetup.getPackageName());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "could not re-write clock.xml");
        }

        // For package "a.b" the targets are <files dir>/<device type>/a.b.png, a.b_settings.xml
        // and a.b_result.xml.
        String watchfacePath = HMApplication.getAppContext().getFilesDir() + File.separator + StatusUtils.getDeviceType(deviceID) + File.separator + packageName;
        deleteWatchfaceFile(watchfacePath + ".png");
        deleteWatchfaceFile(watchfacePath + "_settings.xml");
        deleteWatchfaceFile(watchfacePath + "_result.xml");
    }

    /**
     * For "pre-unique" this sends a unique-clock add request and then a set-idle request, and no
     * file is read. Any other type reads fileName from the device data folder and sends an install
     * request with that text, the label and the Base64 preview image.
     */
    public void sendSettingResultXML_Install(String clockType, String packageName, String label, String fileName, String deviceID) {
        try {
            FileInputStream fileInputStream = null;
            BufferedInputStream bufferedInputStream = null;
            StringBuilder sb = null;
            Log.i(TAG, "sendSettingResultXML_Install() - clockType : " + clockType + " / packageName : " + packageName
                    + " / label : " + label + " / fileName : " + fileName + " / deviceID : " + deviceID);

            if (clockType.equals("pre-unique")) {
                JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_UNIQUE_CLOCK_ADD_REQ, deviceID, packageName);
                JSONSender.getInstance().sendNotSecureMessage(json.toString());
                sendClockChangeOrder(packageName, deviceID);
            } else {
                try {
                    try {
                        File file = new File(StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(), fileName, deviceID));
                        if (file.exists()) {
                            fileInputStream = new FileInputStream(file);
                            bufferedInputStream = new BufferedInputStream(fileInputStream);
                            int isSize = bufferedInputStream.available();
                            // The 10,000,000-byte cap on the size that available() reports bounds
                            // the buffer allocation. A larger file aborts with nothing sent.
                            if (isSize <= 10000000) {
                                byte[] readBuffer = new byte[isSize];
                                sb = new StringBuilder();
                                while (bufferedInputStream.read(readBuffer) > 0) {
                                    sb.append(new String(readBuffer, "UTF-8"));
                                }
                            } else {
                                Log.e(TAG, "sendSettingResultXML_Install() InputStream too large !!!!!! Failed to send sendSettingResultXML_Install... isSize = " + isSize);
                                bufferedInputStream.close();
                                fileInputStream.close();
                                if (bufferedInputStream != null) {
                                    try {
                                        bufferedInputStream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (fileInputStream != null) {
                                    try {
                                        fileInputStream.close();
                                        return;
                                    } catch (IOException e2) {
                                        e2.printStackTrace();
                                        return;
                                    }
                                }
                                return;
                            }
                        }
                    } catch (IOException e3) {
                        e3.printStackTrace();
                        if (bufferedInputStream != null) {
                            try {
                                bufferedInputStream.close();
                            } catch (IOException e4) {
                                e4.printStackTrace();
                            }
                        }
                        if (fileInputStream != null) {
                            try {
                                fileInputStream.close();
                            } catch (IOException e5) {
                                e5.printStackTrace();
                            }
                        }
                    }
                    // sb stays null when the file is missing, oversized or fails to read, and then
                    // no install request goes out.
                    if (sb != null) {
                        // The image may be null when the PNG is absent. The install request is
                        // still sent in that case.
                        String encodedImage = encodeImage(packageName, deviceID);
                        JSONObject json2 = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WATCHFACE_INSTALL_REQ, deviceID, packageName, sb.toString(), label, encodedImage);
                        JSONSender.getInstance().sendNotSecureMessage(json2.toString());
                    }
                } finally {
                    if (bufferedInputStream != null) {
                        try {
                            bufferedInputStream.close();
                        } catch (IOException e6) {
                            e6.printStackTrace();
                        }
                    }
                    if (fileInputStream != null) {
                        try {
                            fileInputStream.close();
                        } catch (IOException e7) {
                            e7.printStackTrace();
                        }
                    }
                }
            }
        } catch (Throwable undeclared$) {
            // Rethrows any unexpected exception unchanged
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Reads the settings file like the install path, but sends from a delayed task. "pre-unique"
     * selects the unique-clock setting request and any other type the watch-face modify request.
     * Nothing is sent if the file is missing, over the size cap or fails to read.
     */
    public void sendSettingResultXML_Modify(final String clockType, final String packageName, final String label, String fileName, final String deviceID) {
        try {
            FileInputStream fileInputStream = null;
            BufferedInputStream bufferedInputStream = null;
            StringBuilder builder;
            Log.i(TAG, "sendSettingResultXML_Modify() - clockType : " + clockType + " / packageName : " + packageName
                    + " / label : " + label + " / fileName : " + fileName + " / deviceID : " + deviceID);

            try {
                File file = new File(StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(), fileName, deviceID));
                if (file.exists()) {
                    fileInputStream = new FileInputStream(file);
                    bufferedInputStream = new BufferedInputStream(fileInputStream);
                    int isSize = bufferedInputStream.available();
                    if (isSize <= 10000000) {
                        byte[] readBuffer = new byte[isSize];
                        builder = new StringBuilder();
                        while (bufferedInputStream.read(readBuffer) > 0) {
                            builder.append(new String(readBuffer, "UTF-8"));
                        }
                        try {
                            bufferedInputStream.close();
                            fileInputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.e(TAG, "sendSettingResultXML_Modify() InputStream too large !!!!!! Failed to send sendSettingResultXML_Modify... isSize = " + isSize);
                        bufferedInputStream.close();
                        fileInputStream.close();
                        if (bufferedInputStream != null) {
                            try {
                                bufferedInputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (fileInputStream != null) {
                            try {
                                fileInputStream.close();
                                return;
                            } catch (IOException e2) {
                                e2.printStackTrace();
                                return;
                            }
                        }
                        return;
                    }
                } else {
                    Log.e(TAG, "file is null!!!");
                    builder = null;
                }
            } catch (IOException e3) {
                e3.printStackTrace();
                builder = null;
                if (bufferedInputStream != null) {
                    try {
                        bufferedInputStream.close();
                    } catch (IOException e4) {
                        e4.printStackTrace();
                    }
                }
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e5) {
                        e5.printStackTrace();
                    }
                }
            } catch (Throwable th) {
                if (bufferedInputStream != null) {
                    try {
                        bufferedInputStream.close();
                    } catch (IOException e6) {
                        e6.printStackTrace();
                    }
                }
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e7) {
                        e7.printStackTrace();
                    }
                }
                throw th;
            }

            // The builder is copied to a final local so the anonymous Runnable can capture it.
            final StringBuilder finalSb = builder;
            // The send runs on the main looper 1000 ms later, and the preview image is encoded
            // inside the task, so it reflects the PNG as it is when the message goes out, not when
            // the file was read.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    String encodedImage = encodeImage(packageName, deviceID);

                    if (finalSb != null) {
                        if (clockType.equals("pre-unique")) {
                            JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_UNIQUE_CLOCK_SETTING_REQ, deviceID, packageName, label, finalSb.toString(), encodedImage);
                            JSONSender.getInstance().sendNotSecureMessage(json.toString());
                        } else {
                            JSONObject json2 = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WATCHFACE_MODIFY_REQ, deviceID, packageName, finalSb.toString(), label, encodedImage);
                            JSONSender.getInstance().sendNotSecureMessage(json2.toString());
                        }
                    }
                }
            }, 1000);
        } catch (Throwable undeclared$) {
            // Rethrows any unexpected exception unchanged
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Reads <packageName>.png from the device data folder and returns it in Base64, or null when
     * no bytes are read or an IOException occurs. Base64.DEFAULT wraps lines every 76 characters,
     * so a 3,000-byte image becomes 4,000 characters plus line breaks.
     */
    private String encodeImage(String packageName, String deviceID) {
        Log.i(TAG, "encodeImage()");

        File file = new File(StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(), packageName + ".png", deviceID));
        try {
            byte[] imageByte = FileUtils.getBytesFromFile(file);
            if (imageByte != null) {
                String encodedImage = Base64.encodeToString(imageByte, Base64.DEFAULT);
                return encodedImage;
            }
            Log.e(TAG, "byte array is null!!!, image path is " + file);
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return  null;
        }
    }

    /**
     * Sends the clocklist_order.xml that handleClockOrderList stores. Nothing is sent when the
     * file is missing, over 10,000,000 bytes or fails to read.
     */
    public void sendClockOrderXml(String deviceID) {
        try {
            FileInputStream fileInputStream = null;
            BufferedInputStream bufferedInputStream = null;
            StringBuilder sb = null;
            Log.i(TAG, "sendClockOrderXml() - deviceID : " + deviceID);
            try {
                File file = new File(StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(), "clocklist_order.xml", deviceID));
                if (file.exists()) {
                    fileInputStream = new FileInputStream(file);
                    bufferedInputStream = new BufferedInputStream(fileInputStream);
                    int isSize = bufferedInputStream.available();
                    if (isSize <= 10000000) {
                        byte[] readBuffer = new byte[isSize];
                        sb = new StringBuilder();
                        while (bufferedInputStream.read(readBuffer) > 0) {
                            sb.append(new String(readBuffer, "UTF-8"));
                        }
                    } else {
                        Log.e(TAG, "sendClockOrderXml() InputStream too large !!!!!! Failed to send sendSettingResultXML_Install... isSize = " + isSize);
                        bufferedInputStream.close();
                        fileInputStream.close();
                        if (bufferedInputStream != null) {
                            try {
                                bufferedInputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (fileInputStream != null) {
                            try {
                                fileInputStream.close();
                                return;
                            } catch (IOException e2) {
                                e2.printStackTrace();
                                return;
                            }
                        }
                        return;
                    }
                }
            } catch (IOException e3) {
                e3.printStackTrace();
                if (bufferedInputStream != null) {
                    try {
                        bufferedInputStream.close();
                    } catch (IOException e4) {
                        e4.printStackTrace();
                    }
                }
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e5) {
                        e5.printStackTrace();
                    }
                }
            } finally {
                if (bufferedInputStream != null) {
                    try {
                        bufferedInputStream.close();
                    } catch (IOException e6) {
                        e6.printStackTrace();
                    }
                }
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e7) {
                        e7.printStackTrace();
                    }
                }
            }

            if (sb != null) {
                JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_CLOCKS_ORDER_RES, deviceID, sb.toString());
                JSONSender.getInstance().sendNotSecureMessage(json.toString());
            }
        } catch (Throwable undeclared$) {
            // Rethrows any unexpected exception unchanged
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Over an SCS connection the set-idle request is skipped. In the "pre-unique" install path
     * this means only the add request reaches the device.
     */
    public void sendClockChangeOrder(String packageName, String deviceID) {
        Log.i(TAG, "sendClockChangeOrder()");

        if (ICHostManager.getInstance().isSCSConnection(deviceID)) {
            Log.d(TAG, "SCS::sendClockChangeOrder::SAP:: now, SCS connected. transPortType = TRANSPORT_SCS");
            return;
        }
        JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_CLOCK_SET_IDLE_REQ, deviceID, packageName);
        JSONSender.getInstance().sendNotSecureMessage(json.toString());
    }

    /**
     * Like sendClockChangeOrder, the order request is never sent while the device is on an SCS
     * connection.
     */
    public void reqClocksOrderInfo(String deviceID) {
        Log.i(TAG, "reqClocksOrderInfo(), deviceID: " + deviceID);

        if (ICHostManager.getInstance().isSCSConnection(deviceID)) {
            Log.d(TAG, "SCS::reqSetIdleClock::SAP:: now, SCS connected. transPortType = TRANSPORT_SCS");
            return;
        }
        JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_CLOCKS_ORDER_REQ, deviceID);
        JSONSender.getInstance().sendNotSecureMessage(json.toString());
    }

    /**
     * File.delete() returns false for a missing file instead of throwing, so the result is only
     * logged.
     */
    private void deleteWatchfaceFile(String path) {
        Log.i(TAG, "deleteWatchfaceFile()");
        File watchfaceFile = new File(path);
        Log.d(TAG, "file [" + watchfaceFile.getAbsolutePath() + "] deleted [" + watchfaceFile.delete() + "]");
    }
}
