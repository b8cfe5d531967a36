package com.samsung.android.hostmanager.setup;

import android.content.Context;
import android.util.Log;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.AppsOrderSetup;
import com.samsung.android.hostmanager.aidl.ClocksOrderSetup;
import com.samsung.android.hostmanager.aidl.ClocksSetup;
import com.samsung.android.hostmanager.aidl.FontsSetup;
import com.samsung.android.hostmanager.aidl.IMESetup;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;
import com.samsung.android.hostmanager.aidl.SettingsSetup;
import com.samsung.android.hostmanager.aidl.TTSSetup;
import com.samsung.android.hostmanager.manager.ISetupManager;
import com.samsung.android.hostmanager.utils.PrefUtils;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class SetupManager implements ISetupManager {

    private static final String TAG;
    private DeviceSetup mDeviceSetup = null;
    private String mDeviceId;

    private void parseFontsInfo(ArrayList<FontsSetup> fontsList, InputStream is) {
        if (fontsList == null) {
            Log.d(TAG, "parseFontsInfo() fontsList is null...");
            fontsList = new ArrayList<FontsSetup>();
        }
        fontsList.clear();
        try {
            DocumentBuilderFactory dbf;
            dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(is);
            NodeList nlist = doc.getElementsByTagName("item");
            Log.d(TAG, "nodelist size = " + nlist.getLength());
            String appName = null;
            String className = null;
            String imageFullName = null;
            String packageName = null;
            String settingFullName = null;
            String version = "0.0.1";
            boolean preLoad = false;
            boolean isShown = false;
            String familyName = "none";
            String category = "FONT";
            for (int i = 0; i < nlist.getLength(); i++) {

                Element element = (Element) nlist.item(i);
                appName = element.getElementsByTagName("AppName").item(0).getTextContent();
                className = element.getElementsByTagName("ClassName").item(0).getTextContent();
                imageFullName = element.getElementsByTagName("ImageFileName").item(0).getTextContent();
                packageName = element.getElementsByTagName("PackageName").item(0).getTextContent();
                settingFullName = element.getElementsByTagName("SettingFileName").item(0).getTextContent();
                preLoad = element.getElementsByTagName("PreLoad").item(0).getTextContent().equalsIgnoreCase("true");
                version = "0.0.1";
                NodeList versionNodeList = element.getElementsByTagName("Version");
                if(versionNodeList != null) {
                    Node node = versionNodeList.item(0);
                    if(node != null){
                        version = node.getTextContent();
                    }
                }
                isShown = false;
                NodeList isShownNodeList = element.getElementsByTagName("IsShown");
                if(isShownNodeList != null) {
                    Node node = isShownNodeList.item(0);
                    if(node != null){
                        String isShownStr = node.getTextContent();
                        isShown = (isShownStr != null && isShownStr.equalsIgnoreCase("true"));
                    }
                }
                familyName = "none";
                NodeList familyNameNodeList = element.getElementsByTagName("FamilyName");
                if(familyNameNodeList != null) {
                    Node node = familyNameNodeList.item(0);
                    if(node != null){
                        familyName = node.getTextContent();
                        Log.d(TAG, "parseFontsInfo() familyName : " + familyName);
                    }
                }

                // check appCategory
                NodeList appCategoryList = element.getElementsByTagName("AppCategory");
                if (appCategoryList != null && appCategoryList.getLength() > 0 && appCategoryList.item(0) != null) {
                    category = element.getElementsByTagName("AppCategory").item(0).getTextContent();
                } else {    // not found AppCategory, default : FONT
                    category = "FONT";
                }

                if (!"FONT".equals(category)) {
                    Log.e(TAG, "parseFontsInfo() appname = " + appName + ". AppCategory is wrong : " + category);
                }
                FontsSetup setup = new FontsSetup(appName, packageName, className, imageFullName, settingFullName,preLoad,version,isShown,familyName,category);
                if(!checkNegativeSync(mDeviceId,packageName)){
                    fontsList.add(setup);
                }
            }

        } catch (ParserConfigurationException e) {
            Log.e(TAG, "ParserConfigurationException e = " + e);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e(TAG, "parseFontsInfo() IOException in closing InputStream.");
                }
            }
        }

        Log.d(TAG, "parseFontsInfo() fontsList size = " + fontsList.size());
    }

    private void parseTTSInfo(ArrayList<TTSSetup> ttsList, InputStream is) {
        if (ttsList == null) {
            Log.d(TAG, "parseTTSInfo() ttsList is null...");
            ttsList = new ArrayList<TTSSetup>();
        }
        ttsList.clear();
        try {
            DocumentBuilderFactory dbf;
            dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(is);
            NodeList nlist = doc.getElementsByTagName("item");
            Log.d(TAG, "nodelist size = " + nlist.getLength());
            String appName = null;
            String packageName = null;
            String className = null;
            String imageFullName = null;
            String settingFullName = null;
            String version = "0.0.1";
            boolean isInstalled = false;
            boolean preLoad = false;
            String voiceType = "male";
            String category = "TTS";

            for (int i = 0; i < nlist.getLength(); i++) {

                Element element = (Element) nlist.item(i);
                appName = element.getElementsByTagName("AppName").item(0).getTextContent();
                packageName = element.getElementsByTagName("PackageName").item(0).getTextContent();
                className = element.getElementsByTagName("ClassName").item(0).getTextContent();
                imageFullName = element.getElementsByTagName("ImageFileName").item(0).getTextContent();
                settingFullName = element.getElementsByTagName("SettingFileName").item(0).getTextContent();
                version = "0.0.1";
                NodeList versionNodeList = element.getElementsByTagName("Version");
                if(versionNodeList != null) {
                    Node node = versionNodeList.item(0);
                    if(node != null){
                        version = node.getTextContent();
                    }
                }
                isInstalled = element.getElementsByTagName("IsInstalled").item(0).getTextContent().equalsIgnoreCase("true");
                preLoad = element.getElementsByTagName("PreLoad").item(0).getTextContent().equalsIgnoreCase("true");
                voiceType = "male";
                NodeList voiceTypeNodeList = element.getElementsByTagName("VoiceType");
                if(voiceTypeNodeList != null) {
                    Node node = voiceTypeNodeList.item(0);
                    if(node != null){
                        voiceType = node.getTextContent();
                        Log.d(TAG, "voiceType: "+voiceType);
                    }
                }

                // check appCategory
                NodeList appCategoryList = element.getElementsByTagName("AppCategory");
                if (appCategoryList != null && appCategoryList.getLength() > 0 && appCategoryList.item(0) != null) {
                    category = element.getElementsByTagName("AppCategory").item(0).getTextContent();
                } else {    // not found AppCategory, default : TTS
                    category = "TTS";
                }

                if (!"TTS".equals(category)) {
                    Log.e(TAG, "parseTTSInfo() appName = " + appName + ". AppCategory is wrong : " + category);
                }
                TTSSetup setup = new TTSSetup(appName, packageName, className, version, imageFullName, settingFullName, isInstalled, preLoad, voiceType, category);
                if(!checkNegativeSync(mDeviceId,packageName)){
                    ttsList.add(setup);
                }
            }

        } catch (ParserConfigurationException e) {
            Log.e(TAG, "ParserConfigurationException e = " + e);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                Log.e(TAG, "parseTTSInfo() IOException in closing InputStream.");
            }
        }
        Log.d(TAG, "parseTTSInfo() ttsList size = " + ttsList.size());
    }

    private void parseIMEInfo(ArrayList<IMESetup> imeList, InputStream is) {
        if (imeList == null) {
            Log.d(TAG, "parseIMEInfo() imeList is null...");
            imeList = new ArrayList<IMESetup>();
        }
        imeList.clear();
        try {
            DocumentBuilderFactory dbf;
            dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(is);
            NodeList nlist = doc.getElementsByTagName("item");
            Log.d(TAG, "nodelist size = " + nlist.getLength());
            String appName = null;
            String packageName = null;
            String className = null;
            String imageFullName = null;
            String settingFullName = null;
            String version = "0.0.1";
            String appCategory = "WATCH_IME";
            boolean preLoad = false;
            boolean isInstalled = true;

            for (int i = 0; i < nlist.getLength(); i++) {

                Element element = (Element) nlist.item(i);
                appName = element.getElementsByTagName("AppName").item(0).getTextContent();
                packageName = element.getElementsByTagName("PackageName").item(0).getTextContent();
                className = element.getElementsByTagName("ClassName").item(0).getTextContent();
                imageFullName = element.getElementsByTagName("ImageFileName").item(0).getTextContent();
                settingFullName = element.getElementsByTagName("SettingFileName").item(0).getTextContent();
                version = "0.0.1";
                NodeList versionNodeList = element.getElementsByTagName("Version");
                if(versionNodeList != null) {
                    Node node = versionNodeList.item(0);
                    if(node != null){
                        version = node.getTextContent();
                    }
                }
                appCategory = "WATCH_IME";
                NodeList appCategoryList = element.getElementsByTagName("AppCategory");
                if(appCategoryList != null) {
                    Node node = appCategoryList.item(0);
                    if(node != null){
                        appCategory = node.getTextContent();
                        Log.d(TAG, "appCategory: "+appCategory);
                    }
                }
                preLoad = element.getElementsByTagName("PreLoad").item(0).getTextContent().equalsIgnoreCase("true");
                IMESetup setup = new IMESetup(appName, packageName, className, version, imageFullName, settingFullName, isInstalled, appCategory, preLoad);
                if(!checkNegativeSync(mDeviceId,packageName)){
                    imeList.add(setup);
                }
            }

        } catch (ParserConfigurationException e) {
            Log.e(TAG, "ParserConfigurationException e = " + e);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                Log.e(TAG, "parseIMEInfo() IOException in closing InputStream.");
            }
        }
        Log.d(TAG, "parseIMEInfo() imeList size = " + imeList.size());
    }

    private void parseAppsOrderInfo(ArrayList<AppsOrderSetup> appsOrderList, InputStream is) {

        if (appsOrderList == null) {
            Log.d(TAG, "parseAppOrderInfo() appsOrderList is null...");
            appsOrderList = new ArrayList<AppsOrderSetup>();
        }
        appsOrderList.clear();
        try {
            DocumentBuilderFactory dbf;
            dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(is);
            NodeList nlist = doc.getElementsByTagName("item");
            Log.d(TAG, "nodelist size = " + nlist.getLength());

            String packageName = null;
            String className = null;

            for (int i = 0; i < nlist.getLength(); i++) {

                Element element = (Element) nlist.item(i);
                packageName = element.getElementsByTagName("packageName").item(0).getTextContent();
                className = element.getElementsByTagName("className").item(0).getTextContent();
                AppsOrderSetup setup = new AppsOrderSetup(packageName, className);
                appsOrderList.add(setup);
            }

        } catch (ParserConfigurationException e) {
            Log.e(TAG, "ParserConfigurationException e = " + e);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e(TAG, "parseAppsOrderInfo() IOException in closing InputStream.");
                }
            }
        }
    }

    private void parseClocksOrderInfo(ArrayList<ClocksOrderSetup> clocksOrderList, InputStream is) {
        if (clocksOrderList == null) {
            Log.d(TAG, "parseClocksOrderInfo() clocksOrderList is null...");
            clocksOrderList = new ArrayList<ClocksOrderSetup>();
        }
        clocksOrderList.clear();
        try {
            DocumentBuilderFactory dbf;
            dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(is);
            NodeList nlist = doc.getElementsByTagName("PackageName");
            Log.d(TAG, "nodelist size = " + nlist.getLength());
            String packageName = null;

            for (int i = 0; i < nlist.getLength(); i++) {
                packageName = nlist.item(i).getTextContent();
                Log.d(TAG, "packageName" + packageName);
                ClocksOrderSetup setup = new ClocksOrderSetup(packageName);
                clocksOrderList.add(setup);
            }

        } catch (ParserConfigurationException e) {
            Log.e(TAG, "ParserConfigurationException e = " + e);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e(TAG, "parseClocksOrderInfo() IOException in closing InputStream.");
                }
            }
        }
    }

    private SettingsSetup parseSettingsInfo(InputStream is) {
        SettingsSetup setting = null;
        try {
            DocumentBuilderFactory dbf;
            dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(is, null);

            String smartRelay = doc.getElementsByTagName("smartrelay").item(0).getTextContent();
            String wakeupByGesture = doc.getElementsByTagName("wakeupbygesture").item(0).getTextContent();
            String alwaysOnClock = doc.getElementsByTagName("alwaysonclock").item(0).getTextContent();
            String musicController = doc.getElementsByTagName("musiccontroller").item(0).getTextContent();
            String powerKeyDoublePressing = doc.getElementsByTagName("powerkeydoublepressing").item(0).getTextContent();
            String clockColor = doc.getElementsByTagName("clockcolor").item(0).getTextContent();
            String contacts = doc.getElementsByTagName("contacts").item(0).getTextContent();
            String logs = doc.getElementsByTagName("logs").item(0).getTextContent();
            String safety = doc.getElementsByTagName("safety").item(0).getTextContent();


            boolean smartRelayVal = getBooleanValFromString(smartRelay);
            // wake up by gesture is on for "on", "on1" or "true"
            boolean wakeupByGestureVal = ((wakeupByGesture.equals("on") || wakeupByGesture.equals("on1")) || (wakeupByGesture.equals("true")));
            boolean alwaysOnClockVal = getBooleanValFromString(alwaysOnClock);
            boolean musicControllerVal = getBooleanValFromString(musicController);
            int clockColorVal = Integer.parseInt(clockColor);
            boolean contactsVal = getBooleanValFromString(contacts);
            boolean logsVal = getBooleanValFromString(logs);
            boolean safetyVal = getBooleanValFromString(safety);
            Context context = HMApplication.getAppContext();
            setting = new SettingsSetup();
            setting.initSettingsSetup(smartRelayVal, wakeupByGesture, alwaysOnClockVal, musicControllerVal, powerKeyDoublePressing, clockColorVal, contactsVal, logsVal, safetyVal);

            Log.d(TAG, "parseSettingsInfo() smartRelayVal : " + smartRelayVal + ", wakeupByGestureVal : "
                    + wakeupByGestureVal + ", alwaysOnClockVal : " + alwaysOnClockVal + ", musicControllerVal : "
                    + musicControllerVal +", powerkeyDoublePressingVal : "+powerKeyDoublePressing
                    + ", clockColorVal : " + clockColorVal + ", contactsVal : " + contactsVal
                    + ", contactsVal : " + contactsVal + ", logsVal : " + logsVal + ", safetyVal : " + safetyVal);

            boolean wearOnOff = PrefUtils.getGearWearOnOffPref(context, "value");
            setting.setGearWearOnOff(wearOnOff);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return setting;

    }

    @Override
    public ArrayList<ClocksSetup> getClockSetupList() {
        if(mDeviceSetup == null){
            getDeviceSetup();
        }
        Log.d(TAG, "getClockSetupList()  mDeviceSetup is " + mDeviceSetup);
        return mDeviceSetup != null ? mDeviceSetup.getClockList():null;
    }

    @Override
    public ArrayList<ClocksOrderSetup> getClockOrderSetupList() {
        if(mDeviceSetup == null){
            getDeviceSetup();
        }
        Log.d(TAG, "getClockOrderSetupList()  mDeviceSetup is " + mDeviceSetup);
        return mDeviceSetup != null ? mDeviceSetup.getClocksOrderList():null;
    }

    @Override
    public ArrayList<MyAppsSetup> getMyAppsSetupList() {
        if(mDeviceSetup == null){
            getDeviceSetup();
        }
        Log.d(TAG, "getMyAppsSetupList()  mDeviceSetup is " + mDeviceSetup);
        return mDeviceSetup != null ? mDeviceSetup.getMyAppsList():null;
    }

    @Override
    public ArrayList<FontsSetup> getFontsSetupList() {
        if(mDeviceSetup == null){
            getDeviceSetup();
        }
        Log.d(TAG, "getFontsSetupList()  mDeviceSetup is " + mDeviceSetup);
        return mDeviceSetup != null ? mDeviceSetup.getFontsList():null;
    }

    @Override
    public ArrayList<TTSSetup> getTTSSetupList() {
        if(mDeviceSetup == null){
            getDeviceSetup();
        }
        Log.d(TAG, "getTTSSetupList()  mDeviceSetup is " + mDeviceSetup);
        return mDeviceSetup != null ? mDeviceSetup.getTTSList():null;
    }

    @Override
    public ArrayList<IMESetup> getIMESetupList() {
        if(mDeviceSetup == null){
            getDeviceSetup();
        }
        Log.d(TAG, "getIMESetupList()  mDeviceSetup is " + mDeviceSetup);
        return mDeviceSetup != null ? mDeviceSetup.getIMEList():null;
    }

    @Override
    public ArrayList<AppsOrderSetup> getAppsOrderSetupList() {
        if(mDeviceSetup == null){
            getDeviceSetup();
        }
        Log.d(TAG, "getAppsOrderSetupList()  mDeviceSetup is " + mDeviceSetup);
        return mDeviceSetup != null ? mDeviceSetup.getAppsOrderList():null;
    }

    @Override
    public SettingsSetup getSettingsSetup() {
        if(mDeviceSetup == null){
            getDeviceSetup();
        }
        Log.d(TAG, "getSettingsSetup()  mDeviceSetup is " + mDeviceSetup);
        return mDeviceSetup != null ? mDeviceSetup.getSettings():null;
    }

}
