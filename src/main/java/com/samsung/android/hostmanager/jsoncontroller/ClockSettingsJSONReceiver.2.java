package com.samsung.android.hostmanager.jsoncontroller;

import android.os.Bundle;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.ClocksSetup;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.service.HMSetupHandler;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.setup.SetupManager;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.ClockUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class ClockSettingsJSONReceiver implements JSONReceiver {
    private static final String TAG;
    private WatchFaceModifyResultReceiver mWatchFaceModifyResultReceiver;

    private void handleWatchFaceModifyReq(String message, String deviceId) {
        Log.i(TAG, "handleWatchFaceModifyReq()  deviceId = " + deviceId);
        JSONUtil.HMMessage wmMessage = JSONUtil.HMMessage.MGR_WATCHFACE_MODIFY_REQ;
        String packageName = (String) JSONUtil.fromJSON(wmMessage, message, "PackageName");
        String label = (String) JSONUtil.fromJSON(wmMessage, message, "label");
        String data = (String) JSONUtil.fromJSON(wmMessage, message, "data");
        if (!isFileNameOnly(packageName)) {
            Log.e(TAG, "handleWatchFaceModifyReq() - invalid PackageName!!!");
            return;
        }
        SetupManager setupManager = ManagerUtils.getSetupMgr(deviceId);
        setupManager.writeFileToDeviceDataFolder(packageName + "_result.xml", data);
        ArrayList<ClocksSetup> clockSetupList = setupManager.getClockSetupList();
        if (clockSetupList != null) {
            boolean isExist = false;
            Iterator<ClocksSetup> it = clockSetupList.iterator();
            while (it.hasNext()) {
                if (packageName.equals(it.next().getPackageName())) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                // A watch face not yet in the list is created from the settings template of its clock type
                Log.e(TAG, "Create new clock!!!");
                String resultXmlPath = setupManager.getDataFullPath() + packageName + "_result.xml";
                File resultXmlFile = new File(resultXmlPath);
                InputStream is = null;
                try {
                    DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                    is = new BufferedInputStream(new FileInputStream(resultXmlFile));
                    Document resultXmlDoc = builder.parse(is, null);
                    if (resultXmlDoc == null) {
                        Log.e(TAG, "resultXML_Doc is null!!!");
                        return;
                    }
                    String clockType = resultXmlDoc.getDocumentElement().getElementsByTagName("ClockType").item(0).getTextContent();
                    ClockUtils.copyFileFromXML(deviceId, "create_clock_settings_xml" + File.separator + clockType + "_settings.xml", packageName + "_settings.xml");
                    Iterator<ClocksSetup> it2 = clockSetupList.iterator();
                    while (it2.hasNext()) {
                        it2.next().setShownState(false);
                    }
                    String pngFileName = packageName + ".png";
                    String settingFileName = packageName + "_settings.xml";
                    clockSetupList.add(new ClocksSetup(label, packageName, packageName, pngFileName, settingFileName, false, "dummy", true, "WATCH_CLOCK", "pre-watchface", false));
                    setupManager.setChangedClockSetup(clockSetupList);
                    setupManager.saveClockXML();
                } catch (SAXException e) {
                    e.printStackTrace();
                } catch (IOException e2) {
                    e2.printStackTrace();
                } catch (ParserConfigurationException e3) {
                    e3.printStackTrace();
                } catch (Exception e4) {
                    e4.printStackTrace();
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e5) {
                            e5.printStackTrace();
                        }
                    }
                }
            }
        }
        handleWatchFaceIconUpdateReq(wmMessage, message, deviceId, false);
        Bundle passData = new Bundle();
        passData.putString("pkgName", packageName);
        passData.putString("deviceId", deviceId);
        Message msg4 = HMSetupHandler.getInstance().obtainMessage(4030);
        msg4.setData(passData);
        HMSetupHandler.getInstance().sendMessage(msg4);
        JSONObject resObject = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WATCHFACE_MODIFY_RES, deviceId, packageName, "1");
        JSONSender.getInstance().sendSecureMessage(resObject.toString());
    }

    private void handleWatchFaceModifyRes(String message, String deviceId) {
        String resModifiedWatchFacePackageName = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WATCHFACE_MODIFY_RES, message, "result");
        Log.d(TAG, "handleWatchFaceModifyRes() resModifiedWatchFacePackageName= " + resModifiedWatchFacePackageName);
        if (this.mWatchFaceModifyResultReceiver != null) {
            ClocksSetup clockSetup = new ClocksSetup("dummy", "dummy", "dummy", "dummy", "dummy", false, "dummy", false, "dummy", "dummy", false);
            this.mWatchFaceModifyResultReceiver.onWatchFaceModifyResultReceived(true, clockSetup);
        }
    }

    private void handleUninstallWatchFaceReq(String message, String deviceId) {
        Log.i(TAG, "handleUninstallWatchFaceReq()");
        String PackageName = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WATCHFACE_UNINSTALL_REQ, message, "PackageName");
        removeClocksSetupFromList(PackageName, deviceId);
        Message msg4 = HMSetupHandler.getInstance().obtainMessage(6009);
        Bundle passData = new Bundle();
        passData.putString("deviceId", deviceId);
        passData.putString("PackageName", PackageName);
        msg4.setData(passData);
        msg4.sendToTarget();
    }

    private void handleUninstallWatchFaceRes(String message, String deviceId) {
        Log.i(TAG, "handleUninstallWatchFaceRes()");
        int reason = ((Integer) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WATCHFACE_UNINSTALL_RES, message, "reason")).intValue();
        String PackageName = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WATCHFACE_UNINSTALL_RES, message, "result");
        if (reason == 1) {
            removeClocksSetupFromList(PackageName, deviceId);
        }
        Message msg4 = HMSetupHandler.getInstance().obtainMessage(6009);
        Bundle passData = new Bundle();
        passData.putString("deviceId", deviceId);
        passData.putString("PackageName", PackageName);
        passData.putInt("reason", reason);
        msg4.setData(passData);
        msg4.sendToTarget();
    }

    private void handleUniqueClockAddReq(String message, String deviceId) {
        Log.i(TAG, "handleUniqueClockAddReq()  deviceId = " + deviceId);
        String packageName = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_UNIQUE_CLOCK_ADD_REQ, message, "packageName");
        if (!isFileNameOnly(packageName)) {
            Log.e(TAG, "handleUniqueClockAddReq() - invalid packageName!!!");
            return;
        }
        SetupManager setupManager = ManagerUtils.getSetupMgr(deviceId);
        ArrayList<ClocksSetup> clockSetupList = setupManager.getClockSetupList();
        boolean isAlreadyAdded = false;
        if (clockSetupList != null) {
            Iterator<ClocksSetup> it = clockSetupList.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                ClocksSetup tempClockSetup = it.next();
                String pkgNameChecking = tempClockSetup.getPackageName();
                String clockTypeChecking = tempClockSetup.getClockType();
                if (pkgNameChecking.equals(packageName) && clockTypeChecking.equals("pre-unique")) {
                    isAlreadyAdded = true;
                    break;
                }
            }
        }
        if (isAlreadyAdded) {
            Log.e(TAG, packageName + " is pre-unique type and it was already added!!!");
            return;
        }
        String fullPathInHM = setupManager.getDataFullPath();
        String clockName = null;
        String className = null;
        String settingFileName = null;
        String clockType = null;
        ArrayList<ClocksSetup> createClocksSetupList = null;
        try {
            createClocksSetupList = readCreateClockListXML(deviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (createClocksSetupList != null) {
            Iterator<ClocksSetup> it2 = createClocksSetupList.iterator();
            while (it2.hasNext()) {
                ClocksSetup tempClockSetup2 = it2.next();
                String pkgNameChecking2 = tempClockSetup2.getPackageName();
                if (pkgNameChecking2.equals(packageName)) {
                    className = tempClockSetup2.getClassName();
                    clockName = tempClockSetup2.getClockName();
                    settingFileName = tempClockSetup2.getSettingFileName();
                    clockType = tempClockSetup2.getClockType();
                }
            }
        } else {
            Log.e(TAG, "createClocksSetupList is null!!!");
        }
        String sourceFolderPathXML = "create_clock_settings_xml" + File.separator + packageName + "_settings.xml";
        String targetFilePath = packageName + "_settings.xml";
        ClockUtils.copyFileFromXML(deviceId, sourceFolderPathXML, targetFilePath);
        String sourceFilePathPng = fullPathInHM + "clock_preview" + File.separator + "Layout" + File.separator + "watchlist" + File.separator + packageName + ".png";
        String targetFilePathPng = fullPathInHM + packageName + ".png";
        ClockUtils.copyToTargetPath(sourceFilePathPng, targetFilePathPng);
        String pngFileName = className + ".png";
        ClocksSetup clockSetup = new ClocksSetup(clockName, packageName, className, pngFileName, settingFileName, false, "dummy", false, "WATCH_CLOCK", clockType, false);
        if (clockSetupList != null) {
            clockSetupList.add(clockSetup);
        }
        try {
            setupManager.saveClockXML();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        Bundle passData = new Bundle();
        passData.putString("pkgName", packageName);
        passData.putString("deviceId", deviceId);
        Message msg4 = HMSetupHandler.getInstance().obtainMessage(4030);
        msg4.setData(passData);
        HMSetupHandler.getInstance().sendMessage(msg4);
    }

    private void handleUniqueClockDelReq(String message, String deviceId) {
        Log.i(TAG, "handleUniqueClockDelReq()");
        String packageName = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_UNIQUE_CLOCK_DEL_REQ, message, "packageName");
        removeClocksSetupFromList(packageName, deviceId);
        Message msg4 = HMSetupHandler.getInstance().obtainMessage(6009);
        Bundle passData = new Bundle();
        passData.putString("deviceId", deviceId);
        passData.putString("PackageName", packageName);
        msg4.setData(passData);
        msg4.sendToTarget();
    }

    private void handleUniqueClockSettingReq(String message, String deviceId) {
        Log.i(TAG, "handleUniqueClockSettingReq()  deviceId = " + deviceId);
        JSONUtil.HMMessage wmMessage = JSONUtil.HMMessage.MGR_UNIQUE_CLOCK_SETTING_REQ;
        String PackageName = (String) JSONUtil.fromJSON(wmMessage, message, "PackageName");
        String xml_data = (String) JSONUtil.fromJSON(wmMessage, message, "xml_data");
        Log.d(TAG, "handleUniqueClockSettingReq()  pkgName = " + PackageName + ", xml_data = " + xml_data);
        if (!isFileNameOnly(PackageName)) {
            Log.e(TAG, "handleUniqueClockSettingReq() - invalid PackageName!!!");
            return;
        }
        ManagerUtils.getSetupMgr(deviceId).writeFileToDeviceDataFolder(PackageName + "_result.xml", xml_data);
        handleWatchFaceIconUpdateReq(wmMessage, message, deviceId, false);
        Bundle passData = new Bundle();
        passData.putString("pkgName", PackageName);
        passData.putString("deviceId", deviceId);
        Message msg4 = HMSetupHandler.getInstance().obtainMessage(4030);
        msg4.setData(passData);
        HMSetupHandler.getInstance().sendMessage(msg4);
    }

    private void handleWatchFaceIconUpdateReq(JSONUtil.HMMessage wmReqType, String message, String deviceId, boolean noti) {
        Log.i(TAG, "handleWatchFaceIconUpdateReq()");
        String returnName = (String) JSONUtil.fromJSON(wmReqType, message, "PackageName");
        String imagedata = (String) JSONUtil.fromJSON(wmReqType, message, "imagedata");
        if (returnName != null && imagedata != null) {
            Log.d(TAG, "handleWatchFaceIconUpdateReq()  message.fromJSON OK... PackageName = " + returnName + ", imagedata.length = " + imagedata.length());
            if (!isFileNameOnly(returnName)) {
                Log.e(TAG, "handleWatchFaceIconUpdateReq() - invalid PackageName!!!");
                return;
            }
            byte[] decodedByte = Base64.decode(imagedata, 0);
            if (decodedByte == null) {
                return;
            }
            String filePath = StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(), returnName + ".png", deviceId);
            File f = new File(filePath);
            FileOutputStream out = null;
            try {
                f.createNewFile();
                if (f.exists()) {
                    try {
                        out = new FileOutputStream(f);
                        out.write(decodedByte);
                        out.flush();
                    } catch (IOException e3) {
                        e3.printStackTrace();
                    } finally {
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e4) {
                                e4.printStackTrace();
                            }
                        }
                    }
                } else {
                    Log.e(TAG, "file is null!!!");
                }
            } catch (IOException e7) {
                e7.printStackTrace();
            }
            if (noti && imagedata != null) {
                Bundle passData = new Bundle();
                passData.putString("deviceId", deviceId);
                Message msg4 = HMSetupHandler.getInstance().obtainMessage(4042);
                msg4.setData(passData);
                HMSetupHandler.getInstance().sendMessage(msg4);
                return;
            }
            return;
        }
        Log.e(TAG, "handleWatchFaceIconUpdateReq() - fromJSON() returnName parameter is wrong!!!");
    }

    private static boolean isFileNameOnly(String name) {
        return name == null || (name.indexOf('/') < 0 && name.indexOf(File.separatorChar) < 0);
    }

    private void handleClockListForRecover(String message, String deviceId) {
        Log.i(TAG, "handleClockListForRecover()");
        if (message == null) {
            Log.e(TAG, "data is null!!!");
            return;
        }
        Log.d(TAG, "handleClockListForRecover data.length= " + message.length());
        String clocksListStr = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_CLOCKSLIST_RES, message, "clocklist");
        Log.d(TAG, "handleClockListForRecover() clocklist = " + clocksListStr);
        SetupManager manager = ManagerUtils.getSetupMgr(deviceId);
        if (manager != null) {
            manager.writeFileToDeviceDataFolder("clocklist.xml", clocksListStr);
            String setupDataFullPathInHM = manager.getDataFullPath();
            String clockfullPathToSetupInHM = setupDataFullPathInHM + "clocklist.xml";
            File file = new File(clockfullPathToSetupInHM);
            if (!file.exists() || file.length() <= 0L) {
                Log.e(TAG, "handleClockListForRecover() - !file.exists() || file.length() == 0");
            } else {
                Log.d(TAG, "handleClockListForRecover() - file.exists() && file.length() > 0");
                manager.getDeviceSetup().setSetupDataFromFile("clocklist.xml");
            }
        }
    }
}
