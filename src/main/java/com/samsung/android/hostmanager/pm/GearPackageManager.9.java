package com.samsung.android.hostmanager.pm;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.setup.SetupManager;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GearPackageManager extends PackageManager {

    private static final String TAG = "PM:" + "GearPackageManager";

    private String mDeviceId = null;

    private Context mContext;

    /**
     * Syncs the installed-wgt-only preferences with the app info read from the
     * package lists of the connected Gear.
     */
    @Override
    public void updateEntriesInInstalledWgtOnly() {

        Log.d(TAG, "updateEntriesInInstalledWgtOnly()");

        String connectedDeviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");

        String deviceType = PrefUtils.getPreferenceWithFilename(mContext, connectedDeviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");

        // The application context is used when none was set, and it is kept for later calls.
        if (mContext == null) {
            mContext = HMApplication.getAppContext();
        }

        if (mContext != null) {

            HashMap<String, WatchAppInfo> xmlList = getInstalledAppInfo();

            if (xmlList != null) {
                Log.d(TAG, "xmlList size :" + xmlList.size());
            } else {
                Log.d(TAG, "xmlList size is null");
            }

            if (xmlList == null || xmlList.isEmpty()) {
                Log.d(TAG, "updateEntriesInInstalledWgtOnly(), Unable to get installed app info " +
                        "or, empty list.");
                return;
            }

            boolean entryStatus = false;

            Set<Map.Entry<String, WatchAppInfo>> watchAppInfoSet = xmlList.entrySet();

            HashSet<String> packageList = new HashSet<>();
            setAllBPackageList(packageList);

            // Every preferences file name is prefixed with the connected device's model name, so
            // each model keeps its own set.
            SharedPreferences.Editor editor = mContext.getSharedPreferences(deviceType
                    + "_bnr_installed_wgt_only_app", Context.MODE_PRIVATE).edit();

            SharedPreferences prefClock = mContext.getSharedPreferences(deviceType + "_bnr_installed_clock_app",
                    Context.MODE_PRIVATE);

            SharedPreferences prefWApp = mContext.getSharedPreferences(deviceType + "_bnr_installed_wapp_app",
                    Context.MODE_PRIVATE);

            SharedPreferences prefFont = mContext.getSharedPreferences(deviceType + "_bnr_installed_font_app",
                    Context.MODE_PRIVATE);

            SharedPreferences prefTTS = mContext.getSharedPreferences(deviceType + "_bnr_installed_tts_app",
                    Context.MODE_PRIVATE);

            SharedPreferences prefIME = mContext.getSharedPreferences(deviceType + "_bnr_installed_ime_app",
                    Context.MODE_PRIVATE);

            for (Map.Entry<String, WatchAppInfo> entry : watchAppInfoSet) {

                if (entry == null)
                    continue;

                String packageName = entry.getKey();
                if (TextUtils.isEmpty(packageName))
                    continue;

                WatchAppInfo watchAppInfo = entry.getValue();

                // appUpdateVersion may exist (if update is available), then it should not be replaced with the current version
                String updateAvailableVersion = HMApplication.getAppContext().
                        getSharedPreferences(deviceType + "_bnr_installed_wgt_only_app", Context.MODE_PRIVATE).
                        getString(packageName.concat("_appUpdateVersion"), null);

                // True when the package already has an "_appId" entry, meaning it was recorded on
                // an earlier sync; only its version keys are refreshed then.
                entryStatus = packageList.contains(packageName);

                Log.d(TAG, watchAppInfo + ", entryStatus = " + entryStatus);

                if (watchAppInfo != null) {

                    String appVersionName = watchAppInfo.getVersionName();

                    String appVersion = changeWGTVersionFormat(appVersionName);

                    if (entryStatus == true) {

                        // With an update version stored, the installed version goes into the
                        // "_appUpdateVersion" and "_appUpdateVersionName" keys, and
                        // "_appVersion"/"_appVersionName" keep their old values.
                        if (updateAvailableVersion != null) {
                            editor.putString(packageName + "_appUpdateVersion", appVersion);
                            editor.putString(packageName + "_appUpdateVersionName", appVersionName);

                        } else {
                            editor.putString(packageName + "_appVersionName", appVersionName);
                            editor.putString(packageName + "_appVersion", appVersion);
                        }

                        // Known packages are removed as they are seen, so after the loop
                        // packageList holds only packages that were recorded before but are absent
                        // from every current list.
                        packageList.remove(packageName);

                    } else {
                        String appName = watchAppInfo.getAppName();
                        String appId = null;

                        // The appId suffix is the app name with all spaces removed, e.g. "My
                        // Clock" gives "MyClock". The package name is used when the name is null.
                        if (appName == null) {
                            appId = "http://yourdomain/" + packageName;
                        } else {
                            appId = "http://yourdomain/" + appName.replaceAll(" ", "");
                        }

                        boolean isPreloaded = watchAppInfo.getPreloadStatus();

                        String strclockAppName = prefClock.getString(packageName, "empty");
                        String strwappAppName = prefWApp.getString(packageName, "empty");
                        String strFONTAppName = prefFont.getString(packageName, "empty");
                        String strTTSAppName = prefTTS.getString(packageName, "empty");
                        String strIMEAppName = prefIME.getString(packageName, "empty");

                        String appNameDummyApp = null;

                        // Lookup order is clock, wapp, font, tts, then ime, and the first hit
                        // wins. "empty" is the default, so a stored value equal to "empty" counts
                        // as no entry.
                        if (!strclockAppName.equals("empty"))
                            appNameDummyApp = strclockAppName;
                        else if (!strwappAppName.equals("empty"))
                            appNameDummyApp = strwappAppName;
                        else if (!strFONTAppName.equals("empty"))
                            appNameDummyApp = strFONTAppName;
                        else if (!strTTSAppName.equals("empty"))
                            appNameDummyApp = strTTSAppName;
                        else if (!strIMEAppName.equals("empty"))
                            appNameDummyApp = strIMEAppName;

                        // When skipped, no keys are written for the package, so it is treated as
                        // new again on the next sync.
                        if (appNameDummyApp != null && CommonUtils.isInstalledApplication(mContext, appNameDummyApp)) {
                            // skip the entry while the matching dummy app is installed
                            continue;
                        } else {
                            editor.putString(packageName + "_appId", appId);
                            // New entries are always flagged "_isNew" true; this method never
                            // resets the flag.
                            editor.putBoolean(packageName + "_isNew", true);
                            editor.putString(packageName + "_appVersionName", appVersionName);
                            editor.putString(packageName + "_appVersion", appVersion);
                            editor.putString(packageName + "_installedAppName", appName);

                            // Preload is stored as an int, 1 or 0, not as a boolean.
                            if (isPreloaded) {
                                editor.putInt(packageName + "_preload", 1);
                            } else {
                                editor.putInt(packageName + "_preload", 0);
                            }
                        }
                    }

                }

            }

            // Leftover packages are purged from the preferences unless they appear in the
            // "dummy_apk_installed" set, whose entries survive even when the watch no longer lists
            // them.
            if (packageList.size() > 0) {
                Set<String> statusPackageList = mContext.getSharedPreferences("dummy_apk_installed", Context.MODE_PRIVATE).getStringSet("packageName", new HashSet<String>());
                Iterator<String> iterator = packageList.iterator();
                while (iterator.hasNext()) {
                    String packageName = iterator.next();
                    if (!statusPackageList.contains(packageName)) {
                        Log.d(TAG, "updateEntriesInInstalledWgtOnly(), " + packageName + " is no more installed on watch side.");

                        // This removes every per-package key, including "_previous_preload", which
                        // this method never writes.
                        editor.remove(packageName + "_appId");
                        editor.remove(packageName + "_isNew");
                        editor.remove(packageName + "_appVersion");
                        editor.remove(packageName + "_appVersionName");
                        editor.remove(packageName + "_installedAppName");
                        editor.remove(packageName + "_preload");
                        editor.remove(packageName + "_previous_preload");
                        editor.remove(packageName + "_appUpdateVersion");
                        editor.remove(packageName + "_appUpdateVersionName");
                    }
                }
            }
            // All puts and removes are committed together by one asynchronous apply; nothing is
            // written when the method returned early above.
            editor.apply();
        } else {
            Log.d(TAG, "updateEntriesInInstalledWgtOnly(), HMApplication context is null.");
        }
    }

    /**
     * Parses the installed-wgt-only preferences file and adds every package name that
     * has an "_appId" entry to the given set.
     *
     * @param packageList set receiving the package names
     */
    private void setAllBPackageList(HashSet<String> packageList) {
        // Names are added to the given set, which is not cleared first; a missing file or a parse
        // error leaves it as it was or partly filled.
        Log.d(TAG, "setAllBPackageList(" + packageList + ")");

        String connectedDeviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");

        String deviceType = PrefUtils.getPreferenceWithFilename(mContext, connectedDeviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");

        if (mContext == null) {
            mContext = HMApplication.getAppContext();
        }

        if (mContext != null) {

            String filePath = mContext.getFilesDir().getAbsolutePath();
            // the files dir ends with "/files"; strip it to reach the shared_prefs folder
            String xmlPath = filePath.substring(0, filePath.length() - 6) + File.separator + "shared_prefs" + File.separator
                    + deviceType + "_bnr_installed_wgt_only_app" + ".xml";

            File appsXml = new File(xmlPath);
            if (!appsXml.exists()) {
                Log.d(TAG, "setAllBPackageList(), " + appsXml.getAbsolutePath() + " is invalid input source.");
                return;
            }

            InputStream inputStream = null;

            Document dom = null;

            try {
                //get input stream of xml file
                inputStream = new BufferedInputStream(new FileInputStream(appsXml));

                //create a new document builder factory and parse xml
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                dom = db.parse(inputStream);

                // SharedPreferences files hold one root "map" whose children are typed by tag
                // name; only "string" children are read here.
                Element docEle = (Element) dom.getElementsByTagName("map").item(0); // the preferences file has a single 'map' element
                NodeList entryNodeList = docEle.getElementsByTagName("string");

                int size = entryNodeList.getLength();

                Log.d(TAG, "setAllBPackageList(), String entries count = " + size);

                for (int i = 0; i < size; i++) {

                    Element entry = (Element) entryNodeList.item(i);
                    String appFlag = entry.getAttribute("name");

                    Log.d(TAG, "setAllBPackageList(), appFlag: " + appFlag);

                    if (appFlag != null) {
                        if (appFlag.endsWith("_appId")) {
                            // lastIndexOf strips only the trailing suffix, e.g. "com.a.b_appId"
                            // gives "com.a.b".
                            String packageName = appFlag.substring(0, appFlag.lastIndexOf("_appId"));

                            packageList.add(packageName);
                        }
                    }
                }
            } catch (final ParserConfigurationException e) {
                Log.e(TAG, "setAllBPackageList(), " + e.getMessage());
            } catch (final DOMException e) {
                Log.e(TAG, "setAllBPackageList(), " + e.getMessage());
            } catch (final SAXException e) {
                Log.e(TAG, "setAllBPackageList(), " + e.getMessage());
            } catch (final IllegalArgumentException e) {
                Log.e(TAG, "setAllBPackageList(), " + e.getMessage());
            } catch (final IOException e) {
                Log.e(TAG, "setAllBPackageList(), " + e.getMessage());
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (final IOException e) {
                        Log.e(TAG, "setAllBPackageList(), " + e.getMessage());
                    }
                }
            }
        } else {
            Log.d(TAG, "setAllBPackageList(), HMApplication context is null.");
        }
    }

    /**
     * Type 0 selects all five list files, 1 to 5 select one each. Any other value yields one null
     * entry, which the caller turns into a file named "null" under the device folder.
     */
    private String[] getPathsByPackageType(int packageType) {
        String[] paths;

        switch (packageType) {
            case 0:
                paths = new String[]{"clocklist.xml", "wapplist.xml", "fontlist.xml",
                        "ttslist.xml", "imelist.xml"};
                break;
            case 1:
                paths = new String[]{"clocklist.xml"};
                break;
            case 2:
                paths = new String[]{"wapplist.xml"};
                break;
            case 3:
                paths = new String[]{"fontlist.xml"};
                break;
            case 4:
                paths = new String[]{"ttslist.xml"};
                break;
            case 5:
                paths = new String[]{"imelist.xml"};
                break;
            default:
                // unknown type: a single null entry
                paths = new String[1];
        }
        Log.d(TAG, "getPathsByPackageType, result ["
                + Arrays.toString(paths) + "] for packageType [" + packageType + "]");

        return paths;
    }

    /**
     * Returns the info of all wgt apps installed on the connected Gear, read from
     * its package list files.
     *
     * @return map of package name to app info, or null
     */
    @Override
    public HashMap<String, WatchAppInfo> getInstalledAppInfo() {
        // Type 0 reads all five package lists.
        return getInstalledAppInfo(0);
    }

    /**
     * Returns null when there is no context, no device type or no list file. Otherwise returns a
     * map keyed by package name, which may be empty or partly filled after a parse error.
     */
    @Override
    @SuppressWarnings("FeatureEnvy")
    public HashMap<String, WatchAppInfo> getInstalledAppInfo(int packageType) {

        Log.d(TAG, "Read apps info at connection time.");
        if (mContext == null) {
            mContext = HMApplication.getAppContext();
        }
        HashMap<String, WatchAppInfo> returnObject = null;

        if (mContext != null) {

            String connectedDeviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");

            String deviceType = getDeviceType(connectedDeviceId);

            if (TextUtils.isEmpty(deviceType)) {
                Log.d(TAG, "Invalid device type; can't get installed app info.");
            } else {
                String[] paths = getPathsByPackageType(packageType);
                // Streams are opened before taking the lock and closed in the finally block below,
                // whether parsing ends normally or with an exception.
                ArrayList<FileInputStream> fisList = new ArrayList<>();
                for (String path : paths) {
                    String filePath = mContext.getFilesDir().getAbsolutePath()
                            + File.separator + deviceType + File.separator + path;
                    File file = new File(filePath);
                    if (!file.exists() || !file.isFile()) {
                        Log.d(TAG, filePath + " doesn't exist.");
                        continue;
                    }
                    try {
                        fisList.add(new FileInputStream(filePath));
                        Log.d(TAG, filePath + " successfully added.");
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // Parse while holding the SetupManager lock.
                SetupManager setupMgr = ManagerUtils.getSetupMgr(mDeviceId);
                synchronized (setupMgr) {
                    try {

                        int size = 0;

                        size = fisList.size();

                        Log.d(TAG, "getInstalledAppInfo() , size =" + size);

                        // No readable file gives null rather than an empty map.
                        if (size <= 0) {

                            Log.d(TAG, "Nothing to parse; No input.");
                            returnObject = null;
                        } else {
                            returnObject = new HashMap<>();

                            // One parser serves every file; setInput resets it for each stream.
                            XmlPullParser parser = Xml.newPullParser();
                            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);

                            for (int loopIndex = 0; loopIndex < size; loopIndex++) {

                                // A null encoding lets the parser detect it from the stream.
                                parser.setInput(fisList.get(loopIndex), null);

                                while (parser.next() != XmlPullParser.END_DOCUMENT) {

                                    int eventType = parser.getEventType();

                                    if (eventType != XmlPullParser.START_TAG) {
                                        continue;
                                    }

                                    Log.d(TAG, "parser.getEventType() = " + eventType);
                                    String tagName = parser.getName();

                                    if (tagName != null && tagName.equals("item")) {

                                        String appName = null;
                                        String packageName = null;
                                        String version = null;
                                        boolean isPreload = false;
                                        String className = null;
                                        String imageFilename = null;

                                        // Child tags are read until the matching "item" end tag;
                                        // nextText consumes each value through its end tag, and
                                        // unknown children are skipped.
                                        while (parser.next() != XmlPullParser.END_DOCUMENT) {

                                            if (parser.getEventType() == XmlPullParser.END_TAG
                                                    && parser.getName().equals("item")) {
                                                break;
                                            }

                                            if (parser.getEventType() != XmlPullParser.START_TAG) {
                                                continue;
                                            }

                                            String tempTagName = parser.getName();

                                            if (tempTagName.equals("AppName")) {
                                                appName = parser.nextText().trim();
                                                Log.d(TAG, "getInstalledAppInfo(), appName :" + appName);
                                            } else if (tempTagName.equals("PackageName")) {
                                                packageName = parser.nextText().trim();
                                                Log.d(TAG, "getInstalledAppInfo(), packageName :" + packageName);
                                            } else if (tempTagName.equals("Version")) {
                                                version = parser.nextText().trim();
                                                Log.d(TAG, "getInstalledAppInfo(), Version :" + version);
                                            } else if (tempTagName.equals("PreLoad")) {
                                                // parseBoolean yields true only for "true" in any
                                                // case; anything else, including a missing tag,
                                                // leaves false.
                                                isPreload = Boolean.parseBoolean(parser.nextText().trim());
                                            } else if (tempTagName.equals("ClassName")) {
                                                className = parser.nextText().trim();
                                            } else if (tempTagName.equals("ImageFileName")) {
                                                imageFilename = parser.nextText().trim();
                                            }
                                        }

                                        // Items without a package name are dropped. A later item
                                        // with the same package, in the same file or a later one
                                        // in path order, replaces the earlier one.
                                        if (packageName != null && !packageName.isEmpty()) {
                                            Log.d(TAG, appName + ": Preloaded = " + isPreload);
                                            returnObject.put(packageName, new WatchAppInfo(appName, version,
                                                    packageName, isPreload, className, imageFilename));
                                        }
                                    } else if (tagName != null && !tagName.equals("item")) {
                                        Log.d(TAG, "getInstalledAppInfo(), tagName :" + tagName);

                                    }
                                }
                            }
                        }
                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        int size = fisList.size();
                        for (int loopIndex = 0; loopIndex < size; loopIndex++) {
                            FileInputStream fis = fisList.get(loopIndex);

                            try {
                                fis.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        fisList.clear();
                    }
                }
            }

            if (returnObject != null) {
                Log.d(TAG, "Installed App count: " + returnObject.size());
            } else {
                Log.d(TAG, "Empty lists.");
            }

        } else {
            Log.d(TAG, "HMApplication context is null.");
        }

        // This is called with null too when nothing was read.
        setAllInstalledGearPackages(returnObject);
        return returnObject;
    }
}
