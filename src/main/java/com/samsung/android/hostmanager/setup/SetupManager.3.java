package com.samsung.android.hostmanager.setup;

import android.os.Build;
import android.util.Log;
import com.samsung.android.hostmanager.aidl.AppInfo;
import com.samsung.android.hostmanager.aidl.ClocksSetup;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;
import com.samsung.android.hostmanager.exception.DeviceNotSupportedException;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.manager.ISetupManager;
import com.samsung.android.hostmanager.manager.IStatusManager;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.service.JSONSender;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class SetupManager implements ISetupManager {

    /* Debug property */
    private static final String TAG;

    private DeviceSetup mDeviceSetup = null;
    private String mDataFullPath = null;
    private String mDeviceId;

    /**
     * Check Do Not Sync conditions
     */
    private boolean checkNegativeSync(String deviceId, String packageName) {

        if (deviceId == null) {
            Log.e(TAG, "ST::deviceID is null!!! I can't do Negative Sync.");
            return false;
        }

        if (packageName == null) {
            Log.e(TAG, "ST::packageName is null!!! I can't do Negative Sync.");
            return false;
        }

        IStatusManager statusMan = null;
        try {
            statusMan = ManagerUtils.getStatusManager(deviceId);
        } catch (DeviceNotSupportedException e1) {
            e1.printStackTrace();
        }
        if (statusMan != null)
        {
            DeviceInfo deviceInfo = statusMan.getWearableStatus();
            if (deviceInfo != null) {

                ArrayList<AppInfo> list = deviceInfo.getAppInfoList();
                if (list != null) {
                    AppInfo appInfo;

                    /* 1. Check Not Sync */
                    final String enableString = "Enabled";
                    final String stfalseString = "false";

                    Iterator<AppInfo> it = list.iterator();
                    while (it.hasNext()) {
                        appInfo = it.next();

                        if (appInfo != null && appInfo.getPackageName().equals(packageName)) {
                            HashMap map = (HashMap) appInfo.getFeatures().get(enableString);

                            if (map != null) {
                                String value = (String) map.get(enableString);             //The "Enabled" feature holds its value under the key "Enabled" itself
                                Log.d(TAG, "ST::checkNegativeSync package=" + packageName + " enabled=" + value);

                                if (stfalseString.equalsIgnoreCase(value)) {
                                    return true;
                                }
                            }
                        }
                    }
                } else {
                    Log.e(TAG, "ST::getAppInfoList() is null!!! I can't do Negative Sync.");
                }
            } else {
                Log.e(TAG, "ST::deviceInfo is null!!! I can't do Negative Sync.");
            }
        } else {
            Log.e(TAG, "ST::StatusManager is null!!! I can't do Negative Sync.");
        }

        return false;
    }

    public DeviceSetup getDeviceSetup() {
        Log.i(TAG, "getDeviceSetup() mDeviceId is " + mDeviceId + ", mDeviceSetup = " + mDeviceSetup);
        if (mDeviceSetup == null) {
            mDeviceSetup = new DeviceSetup();
            mDeviceSetup.setSetupDataFromFile("clocklist.xml");
            if (mDeviceSetup != null) {
                Log.i(TAG, "getDeviceSetup() new DeviceSetup is created. mDeviceSetup.getClockList().size() = "
                        + ((mDeviceSetup.getClockList() != null) ? mDeviceSetup.getClockList().size() : "Zero..."));
            }
            mDeviceSetup.setSetupDataFromFile("wapplist.xml");
            if (mDeviceSetup != null) {
                Log.i(TAG, "getDeviceSetup() new DeviceSetup is created. mDeviceSetup.getMyAppsList().size() = "
                        + ((mDeviceSetup.getMyAppsList() != null) ? mDeviceSetup.getMyAppsList().size() : "Zero..."));
            }
            mDeviceSetup.setSetupDataFromFile("fontlist.xml");
            if (mDeviceSetup != null) {
                Log.i(TAG, "getDeviceSetup() new DeviceSetup is created. mDeviceSetup.getFontsList.size() = "
                        + ((mDeviceSetup.getFontsList() != null) ? mDeviceSetup.getFontsList().size() : "Zero..."));
            }
            mDeviceSetup.setSetupDataFromFile("ttslist.xml");
            if (mDeviceSetup != null) {
                Log.i(TAG, "getDeviceSetup() new DeviceSetup is created. mDeviceSetup.getTTSList.size() = "
                        + ((mDeviceSetup.getTTSList() != null) ? mDeviceSetup.getTTSList().size() : "Zero..."));
            }
            mDeviceSetup.setSetupDataFromFile("imelist.xml");
            if (mDeviceSetup != null) {
                Log.i(TAG, "getDeviceSetup() new DeviceSetup is created. mDeviceSetup.getIMEList.size() = "
                        + ((mDeviceSetup.getIMEList() != null) ? mDeviceSetup.getIMEList().size() : "Zero..."));
            }
            mDeviceSetup.setSetupDataFromFile("settings_result.xml");
            if (mDeviceSetup != null) {
                Log.i(TAG, "getDeviceSetup() new DeviceSetup is created. mDeviceSetup.getSettings() = "
                        + mDeviceSetup.getSettings());
            }
        }

        Log.i(TAG, "getDeviceSetup() mDeviceId is " + mDeviceId + ", mDeviceSetup = " + mDeviceSetup);
        return mDeviceSetup;
    }

    public boolean isFileExists(String fileName) {
        File file = new File(mDataFullPath + fileName);
        boolean exists = file.exists();
        Log.d(TAG, "isFileExists() fileName = " + fileName + ", mDataFullPath = " + mDataFullPath + ", file = " + file + ", exists = " + exists);
        return exists;
    }
    private void parseClockInfo(ArrayList<ClocksSetup> clockList, InputStream inputStream) {
        Log.i(TAG, "parseClockInfo()");
        ArrayList<ClocksSetup> clockSetupList = new ArrayList<ClocksSetup>();
        try {
            DocumentBuilderFactory dbFactoty = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactoty.newDocumentBuilder();
            // parse using builder to get DOM representation of the XML file
            Document dom = dBuilder.parse(inputStream);
            NodeList nodeList = dom.getElementsByTagName("item");
            final int nodeListLength = nodeList.getLength();
            String appName;
            String packageName;
            String className;
            String imageFileName;
            String settingFileName;
            String preLoad;
            String version;
            String idleClock;
            String clockType;
            String pushPrivilegeVal;

            Log.d(TAG, "nodeListLength = " + nodeListLength);

            // Skip duplicated package names.
            Set<String> packageNameList = new HashSet<String>();
            for(int i = 0; i < nodeListLength; i++){

                Element node = (Element)nodeList.item(i);
                appName = node.getElementsByTagName("AppName").item(0).getTextContent();
                packageName = node.getElementsByTagName("PackageName").item(0).getTextContent();
                className = node.getElementsByTagName("ClassName").item(0).getTextContent();
                imageFileName = node.getElementsByTagName("ImageFileName").item(0).getTextContent();
                settingFileName = node.getElementsByTagName("SettingFileName").item(0).getTextContent();
                preLoad = node.getElementsByTagName("PreLoad").item(0).getTextContent();
                if(packageName != null){
                    if(packageNameList.contains(packageName)){
                        Log.d(TAG, "Already have package name : " + packageName);
                    }else{
                        Log.d(TAG, "new Package Name : "+ packageName);

                        NodeList versionVal = node.getElementsByTagName("Version");
                        if (versionVal != null && versionVal.getLength()>0) {
                            version = ((versionVal.item(0)!=null) ? versionVal.item(0).getTextContent() : "dummy");
                            Log.d(TAG, "version : " + version);
                        }
                        else
                        {
                            version = "dummy";
                        }
                        idleClock = node.getElementsByTagName("IsShown").item(0).getTextContent();

                        if (node.getElementsByTagName("ClockType") != null)
                        {
                            clockType = node.getElementsByTagName("ClockType").item(0).getTextContent();
                        }
                        else
                        {
                            Log.e(TAG, "clockType is null!!! , packageName is : " + packageName );
                            clockType = "";
                        }

                        boolean isPreload = "true".equalsIgnoreCase(preLoad);
                        boolean isIdle = "true".equalsIgnoreCase(idleClock);

                        if(isIdle){
                            Log.i(TAG, "parseClockInfo() - idleClock is " + packageName);
                        }

                        NodeList appCategoryVal = node.getElementsByTagName("AppCategory");
                        String appCategory;
                        if (appCategoryVal != null && appCategoryVal.getLength()>0 && appCategoryVal.item(0)!=null)
                        {
                            appCategory = (node.getElementsByTagName("AppCategory").item(0).getTextContent());
                        }
                        else
                        {
                            appCategory = "WATCH_CLOCK";
                        }
                        if(!"WATCH_CLOCK".equals(appCategory)){
                            Log.e(TAG, "parseClockInfo() appName = " + appName + ". AppCategory is wrong : " + appCategory);
                        }

                        NodeList hasElementNode;
                        pushPrivilegeVal = "false";

                        hasElementNode = node.getElementsByTagName("PushPrivilege");
                        if ( (hasElementNode != null) &&
                                (hasElementNode.getLength() > 0) &&
                                (hasElementNode.item(0) != null)) {
                            pushPrivilegeVal = ((node.getElementsByTagName("PushPrivilege").item(0)).getTextContent());
                        } else {
                            Log.e(TAG, "pushPrivilegeVal is null!!! , packageName is : " + packageName );
                        }

                        boolean pushPrivilege = "true".equalsIgnoreCase(pushPrivilegeVal);
                        if( checkNegativeSync(mDeviceId, packageName) == false) {
                            clockSetupList.add( new ClocksSetup(appName, packageName, className, imageFileName, settingFileName, isPreload, version, isIdle, appCategory, clockType, pushPrivilege));
                            packageNameList.add(packageName);
                        }
                    }
                }else{
                    Log.d(TAG, "packageName is Null!");
                }
            }
            Log.e(TAG, "clockSetupList size ="+ clockSetupList.size());
            clockList.clear();
            clockList.addAll(clockSetupList);
            Log.e(TAG, "clockList size ="+ clockList.size());
        } catch (ParserConfigurationException e) {
            Log.e(TAG, "ParserConfigurationException e = " + e);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != inputStream) {
                    inputStream.close();
                    inputStream = null;
                }
            } catch (IOException e) {
                Log.e(TAG, "parseClockInfo() IOException in closing inputStream.");
            }
        }
    }

    private void parseMyAppsInfo(ArrayList<MyAppsSetup> myAppsList, InputStream inputStream) {
        if(myAppsList == null){
            //We do not have to return. Just make an empty list.
            Log.d(TAG, "parseMyAppsInfo() myAppsList is null...");
            myAppsList = new ArrayList<MyAppsSetup>();
        }

        myAppsList.clear();
        try {
            DocumentBuilderFactory dbFactoty = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactoty.newDocumentBuilder();
            // parse using builder to get DOM representation of the XML file
            Document dom = dBuilder.parse(inputStream);
            NodeList nodeList = dom.getElementsByTagName("item");
            final int nodeListLength = nodeList.getLength();

            Log.d(TAG, "nodelist size = " + nodeListLength);
            String appName;
            String packageName;
            String className;
            String imageFileName;
            String settingFileName;
            String preLoad;
            String isAppWidget;
            String preCheckSettings;
            String version;
            String appCategory;
            String isRemovable;
            String pushPrivilege;
            String notiPrivilege;
            String noDisplay;

            //Do not have a wapp EVENT
            if (nodeListLength == 0) {
                JSONObject message = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WAPPSLIST_REQ, mDeviceId);
                JSONSender sender = JSONSender.getInstance();
                sender.sendNotSecureMessage(message.toString());
                // Leaves without logging the list size; the stream is still closed below.
                return;
            } else {
                for (int i = 0; i < nodeListLength; i++) {
                    Element node = (Element) nodeList.item(i);

                    appName = node.getElementsByTagName("AppName").item(0).getTextContent();
                    className = node.getElementsByTagName("ClassName").item(0).getTextContent();
                    packageName = node.getElementsByTagName("PackageName").item(0).getTextContent();
                    imageFileName = node.getElementsByTagName("ImageFileName").item(0).getTextContent();
                    settingFileName = node.getElementsByTagName("SettingFileName").item(0).getTextContent();
                    preLoad = (node.getElementsByTagName("PreLoad").item(0)).getTextContent();

                    boolean isPreload = preLoad.equalsIgnoreCase("true");

                    NodeList isAppWidgetVal = node.getElementsByTagName("IsAppWidget");
                    boolean isWidgetOnly = false;
                    if(isAppWidgetVal != null && isAppWidgetVal.getLength() > 0){
                        isAppWidget = (node.getElementsByTagName("IsAppWidget").item(0)).getTextContent();
                        isWidgetOnly = ( isAppWidget != null && isAppWidget.equalsIgnoreCase("true"));
                    }

                    NodeList preCheckSettingsVal = node.getElementsByTagName("PreCheckSettingsCondition");
                    if (preCheckSettingsVal != null && preCheckSettingsVal.getLength() > 0) {
                        preCheckSettings = (node.getElementsByTagName("PreCheckSettingsCondition").item(0)).getTextContent();
                        preCheckSettings = (preCheckSettings.equalsIgnoreCase("true")) ? /*TRUE*/ preCheckSettings : /*FALSE*/"false";
                    } else {
                        preCheckSettings = "false";
                    }

                    NodeList versionVal = node.getElementsByTagName("Version");
                    if (versionVal != null && versionVal.item(0) != null) {
                        version = (versionVal.item(0).getTextContent());
                    } else {
                        version = "0.0.1";
                    }

                    NodeList appCategoryVal = node.getElementsByTagName("AppCategory");
                    if (appCategoryVal != null && appCategoryVal.getLength()>0 && appCategoryVal.item(0)!=null){
                        appCategory = (node.getElementsByTagName("AppCategory").item(0).getTextContent());
                    }
                    else{
                        appCategory = "WATCH_APP";
                    }
                    if(!"WATCH_APP".equals(appCategory)){
                        Log.e(TAG, "parseMyAppsInfo() appname = " + appName + ". AppCategory is wrong : " + appCategory);
                    }

                    NodeList isRemovableVal = node.getElementsByTagName("IsRemovable");
                    if( isRemovableVal != null && isRemovableVal.getLength() > 0){
                        isRemovable = (node.getElementsByTagName("IsRemovable").item(0)).getTextContent();
                        isRemovable = ((isRemovable != null) && isRemovable.equalsIgnoreCase("true")) ?/*TRUE*/isRemovable:/*FALSE*/"false";
                    } else {
                        isRemovable = "false";
                    }

                    NodeList pushPrivilegeVal;
                    if( (pushPrivilegeVal = node.getElementsByTagName("PushPrivilege")) != null &&
                            pushPrivilegeVal.getLength() > 0 ){
                        pushPrivilege = (node.getElementsByTagName("PushPrivilege").item(0)).getTextContent();
                        pushPrivilege = ((pushPrivilege != null) && pushPrivilege.equalsIgnoreCase("true")) ?"true":"false";
                    } else {
                        pushPrivilege = "false";
                    }

                    NodeList notiPrivilegeVal;
                    if( (notiPrivilegeVal = node.getElementsByTagName("NotiPrivilege")) != null &&
                            notiPrivilegeVal.getLength() > 0 ){
                        notiPrivilege = (node.getElementsByTagName("NotiPrivilege").item(0)).getTextContent();
                        notiPrivilege = ((notiPrivilege != null) && notiPrivilege.equalsIgnoreCase("true")) ?"true":"false";
                    } else {
                        notiPrivilege = "false";
                    }

                    NodeList noDisplayVal;
                    if ((noDisplayVal = node.getElementsByTagName("NoDisplay")) != null &&
                            noDisplayVal.getLength() > 0) {
                        noDisplay = (node.getElementsByTagName("NoDisplay").item(0)).getTextContent();
                        noDisplay = ((noDisplay != null) && noDisplay.equalsIgnoreCase("true")) ? "true" : "false";
                    } else {
                        noDisplay = "false";
                    }

                    // 19 = KitKat
                    if(className.equalsIgnoreCase("com.samsung.message") && Build.VERSION.SDK_INT < 19){
                        settingFileName = "null";
                    }

                    MyAppsSetup myApps;
                    myApps = new MyAppsSetup(appName, packageName, className, imageFileName, settingFileName, isWidgetOnly, isPreload, Boolean.valueOf(preCheckSettings), version, appCategory, Boolean.valueOf(isRemovable), Boolean.valueOf(pushPrivilege), Boolean.valueOf(notiPrivilege), Boolean.valueOf(noDisplay));

                    if(checkNegativeSync(mDeviceId, packageName) == false) {
                        Log.d(TAG, "parseMyAppsInfo()  NOT Supporting Widget Only");
                        myAppsList.add(myApps);
                    }
                }
            }
        } catch (ParserConfigurationException e) {
            Log.e(TAG, "ParserConfigurationException e = " + e);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != inputStream) {
                    inputStream.close();
                    inputStream = null;
                }
            } catch (IOException e) {
                Log.e(TAG, "parseMyAppsInfo() IOException in closing InputStream.");
            }
        }
        Log.d(TAG, "parseMyAppsInfo() myAppsList size = " + myAppsList.size());
    }

}
