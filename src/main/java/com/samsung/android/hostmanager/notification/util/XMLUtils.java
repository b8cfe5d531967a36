/*
 * Reads and writes the XML files that hold notification app lists and notification settings,
 * converting between DOM nodes and NotificationApp or NotificationSettings objects. readXML parses
 * a list file, turns each "entry" into a NotificationApp through convertXmlItem2NotiApp, filters
 * it by device capability and list type, and fills the caller's list. The reverse path is
 * prepareDocForAppList, which builds entries through convertNotiApp2XmlItem, then
 * saveDocToXMLFile, which writes the DOM into the app's files directory. Settings use the same
 * pairing: prepareDocForNotiSettings builds a "settings" document, and getNotificationSettings
 * reads it back, falling back to defaults for tags it cannot find. copyFileFromAsset seeds files
 * from assets, and updateGearApps rewrites entry names inside an existing list file.
 */
package com.samsung.android.hostmanager.notification.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;
import com.samsung.android.hostmanager.aidl.NotificationApp;
import com.samsung.android.hostmanager.aidl.NotificationSettings;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.notification.define.NSConstants;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XMLUtils {
    private static final String TAG = "XMLUtils";
    /**
     * Sentinel maxByte value: only apps whose maxByte equals it get a geariconimagefilename tag
     * when written, and only for them is that tag read back.
     */
    private static final int MAX_BYTE = Integer.MAX_VALUE;


    /**
     * Picks the alert asset file name by Utils.isSamsungDevice(), so callers seeding the alert
     * list from assets get the variant for the current device.
     */
    public static String getAlertAssetXML() {
        return Utils.isSamsungDevice() ?
                NSConstants.ASSET_XML_ALERT_SAMSUNG :
                NSConstants.ASSET_XML_ALERT_NON_SAMSUNG;
    }

    public static String getNormalAssetXML() {
        return Utils.isSamsungDevice() ?
                NSConstants.ASSET_XML_NORMAL_SAMSUNG :
                NSConstants.ASSET_XML_NORMAL_NON_SAMSUNG;
    }

    /**
     * For each app in appsLists that has notification privilege, copies its name into the
     * entryname of every file entry with the same package and into the label of every matching
     * NotificationApp in notiAppList. It then rewrites the whole file and broadcasts that the
     * locale update finished. The file is rewritten even when nothing matched. On any exception
     * the file is left unwritten and no broadcast is sent.
     */
    public static void updateGearApps(String xmlFilePath,
            ArrayList<MyAppsSetup> appsLists,
            ArrayList<NotificationApp> notiAppList) {
        InputStream input = null;
        try {
            File xmlFile = new File(xmlFilePath);
            input = new BufferedInputStream(new FileInputStream(xmlFile));
            // The whole file is parsed into memory here, which is what allows the same file to be
            // overwritten from the DOM at the end.
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(input);
            NodeList nodelist = doc.getElementsByTagName("entry");
            int entryLength = nodelist.getLength();
            String strPkgName = null;
            String strAppName = null;
            NSHMLog.i(TAG, "[loc] nodelist size : " + entryLength);

            for (int counter = 0; counter < appsLists.size(); counter++) {
                MyAppsSetup item = appsLists.get(counter);
                if (!item.getNotiPrivilege()) {
                    continue;
                }

                strPkgName = item.getPackageName();
                strAppName = item.getName();

                for (int idex = 0; idex < entryLength; idex++) {
                    Element entry = (Element) nodelist.item(idex);
                    // Assumes every entry has a package child; an entry without one throws, and
                    // the generic catch then abandons the whole update before the file is written.
                    String pkgName = entry.getElementsByTagName("package").item(0)
                            .getTextContent();
                    // Each entry with the same package is renamed, so duplicate entries for one
                    // package all receive the new name.
                    if (pkgName.equals(strPkgName)) {
                        NSHMLog.i(TAG, "[loc] updateGearAppName : "
                                + entry.getElementsByTagName("entryname").item(0)
                                .getTextContent()
                                + " -> " + strAppName);
                        entry.getElementsByTagName("entryname").item(0).setTextContent(strAppName);
                    }
                }

                // notiAppList is scanned on its own, so it may hold fewer apps than the file has
                // entries.
                for (int idex = 0; idex < notiAppList.size(); idex++) {
                    NotificationApp app = notiAppList.get(idex);
                    if (strPkgName.equals(app.getPackageName())) {
                        NSHMLog.i(TAG, "[loc] change List : " + app.getPackageName() + " -> "
                                + item.getName());
                        app.setLabel(item.getName());
                    }
                }
            }
            // Uses a default Transformer without the encoding and indent properties that
            // saveDocToXMLFile sets, and writes straight back to the file that was parsed.
            TransformerFactory.newInstance().newTransformer()
                    .transform(new DOMSource(doc), new StreamResult(xmlFile));
            // Reached only after the rewrite succeeds, so listeners hear about the update only
            // once the file holds the new names.
            BroadcastHelper.sendBroadcast(HMApplication.getAppContext(),
                    new Intent("android.intent.watchmanager.gearnotification_locale_update_finished"));
        } catch (ParserConfigurationException e) {
            NSHMLog.e(TAG, "ParserConfigurationException e = " + e);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies the asset at from_path into the app's files directory under dest_filename, replacing
     * any existing file. It returns without copying when context is null or dest_filename is
     * empty, even though the log mentions only the context. It also copies nothing if the app's
     * own resources cannot be resolved.
     */
    public static void copyFileFromAsset(Context context, String from_path, String dest_filename) {
        if (context == null || TextUtils.isEmpty(dest_filename)) {
            NSHMLog.e(TAG, "copyFile :: context is null");
            return;
        }
        String path = context.getFilesDir().getPath();
        path = path + File.separator + dest_filename;
        PackageManager pkgManager = context.getPackageManager();
        Resources res = null;
        try {
            res = pkgManager.getResourcesForApplication(context.getPackageName());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (res != null) {
            AssetManager asset = res.getAssets();

            try {
                // The stream is cast to AssetInputStream; any exception here, including from the
                // cast, goes to the outer catch, which deletes the destination path.
                AssetManager.AssetInputStream temp = (AssetManager.AssetInputStream) asset
                        .open(from_path);

                // Each read fills at most BUFFER bytes of data, and only the count actually read
                // is written.
                final int BUFFER = 1014;
                int count;
                FileOutputStream out = null;

                try {
                    out = new FileOutputStream(path);
                    byte data[] = new byte[BUFFER];

                    while ((count = temp.read(data, 0, BUFFER)) != -1) {
                        // A zero-length read ends the copy just as end of stream (-1) does.
                        if (count == 0) {
                            break;
                        }
                        out.write(data, 0, count);
                    }

                } finally {
                    // Both streams are closed even when the copy fails; an exception from close
                    // also reaches the outer catch and triggers the delete.
                    if (out != null) {
                        out.close();
                    }
                    if (temp != null) {
                        temp.close();
                    }
                }
            } catch (Exception e) {
                NSHMLog.e(TAG, "copyFile Error = " + from_path);
                e.printStackTrace();
                NSHMLog.e(TAG, "due to error let's delete file = " + path);
                // Removes a partly written copy so later readers never see a truncated file;
                // delete returns false when the file was never created.
                boolean rc = new File(path).delete();
                NSHMLog.e(TAG, "file was deleted = " + rc);
            }
        }
    }

    public static void deleteFile(String filepath) {
        // The result is only logged, not returned, so callers cannot tell a missing file from a
        // successful delete.
        boolean result = new File(filepath).delete();
        NSHMLog.i(TAG, "deleteFile : " + filepath + " - " + result);
    }

    /**
     * Parses xmlFile and fills listObj with the entries that survive filtering for listType. It
     * returns true after a full pass, and also after a ParserConfigurationException or
     * RuntimeException, when listObj may already be cleared or only partly filled. It returns
     * false for a missing file, for other checked exceptions such as parse or I/O errors, and for
     * a NOTI_GEAR list that holds an app with a null package.
     */
    public static boolean readXML(Context context, String gearModel, int listType, File xmlFile,
            ArrayList<NotificationApp> listObj) {
        InputStream input = null;
        try {
            input = new BufferedInputStream(new FileInputStream(xmlFile));
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(input, null);
            NodeList nodelist = doc.getElementsByTagName("entry");

            // Clearing first means the NOTI_GEAR duplicate check below only sees entries taken
            // from this file. Within the file, the first entry for a package wins.
            if (listObj != null) {
                listObj.clear();
            }

            String strPkgName;
            NotificationApp app;
            // Capability flags are computed once, before the loop, rather than per entry.
            boolean telephonyEnabled = StatusUtils.supportTelephony(context);
            boolean noMessagingSupport = !StatusUtils.supportMessaging(context);
            boolean massModel = StatusUtils
                    .isSupportFeatureWearable(gearModel,
                            "support.mass");
            int nodelistSize = nodelist.getLength();

            // list types: 1 = alert, 2 = more, 4 = normal, 8 = gear
            for (int idex = 0; idex < nodelistSize; idex++) {
                // convertXmlItem2NotiApp returns null for an entry it cannot read. The
                // getPackageName call then throws NullPointerException, which ends the loop
                // through the RuntimeException branch and still returns true with the apps added
                // so far.
                app = convertXmlItem2NotiApp(doc, idex, context);
                strPkgName = app.getPackageName();
                // Skips messages when messaging is unsupported, and call, missedcall and voicemail
                // when there is no telephony. Lists other than NOTI_GEAR drop apps not installed
                // for the entry's user, and NOTI_ALERT keeps only user 0.
                if ((noMessagingSupport && strPkgName.equals("messages"))
                        || (!telephonyEnabled && (strPkgName.equals("call")
                        || strPkgName.equals("missedcall")
                        || strPkgName.equals("voicemail")))
                        || (listType != NSConstants.NOTI_GEAR && !Utils.isInstalledDefaultApp(context,
                        strPkgName, app.getUserId()))
                        || (listType == NSConstants.NOTI_ALERT && app.getUserId() != 0)) {
                    continue;
                }

                // Email is left out of every list type when the mass-model check passes. Which
                // check applies depends on whether the wearable model has the "support.mass"
                // feature.
                boolean exclude = strPkgName.equals("email");
                if (exclude) {
                    if (massModel ? Utils.isMassModelEmail()
                            : CommonUtils.isMassModelforPlugin()) {
                        NSHMLog.i(TAG, "Email as panel noti for mass model");
                        continue;
                    }
                }

                if (listType == NSConstants.NOTI_MORE) {
                    if (listObj != null) {
                        // Uses the same exclusion test that prepareDocForAppList applies when
                        // saving the more list, so excluded predefined apps stay out in both
                        // directions.
                        if (!Utils.isExcludePredefinedApps(app)) {
                            listObj.add(app);
                        } else {
                            NSHMLog.i(TAG,
                                    "No need to add excluded app in more app list: " + app.getPackageName());
                        }
                    } else {
                        NSHMLog.e(TAG, "readXML :: NOTI_MORE LIST is NULL");
                    }
                } else if (listType == NSConstants.NOTI_NORMAL) {
                    if (listObj != null) {
                        // For the normal list, weather is dropped on Android O and later, and the
                        // reminder package is dropped on every version; both comparisons ignore
                        // case.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                                && strPkgName.equalsIgnoreCase("com.samsung.android.weather")) {
                            NSHMLog.i(TAG, "readXML :: do not add com.samsung.android.weather  to normal list from oos");
                        } else if (!strPkgName.equalsIgnoreCase("com.samsung.android.app.reminder")) {
                            listObj.add(app);
                        }
                    } else {
                        NSHMLog.e(TAG, "readXML :: NOTI_NORMAL LIST is NULL");
                    }
                } else if (listType == NSConstants.NOTI_ALERT) {
                    if (listObj != null) {
                        listObj.add(app);
                    } else {
                        NSHMLog.e(TAG, "readXML :: alertNotiAppList is NULL");
                    }
                } else if (listType == NSConstants.NOTI_GEAR) {
                    if (listObj != null) {
                        boolean strPkgNameExist = false;
                        // Linear scan per entry, so building a gear list of n entries costs on the
                        // order of n squared comparisons.
                        for (NotificationApp appData : listObj) {
                            String strAppPackage = appData.getPackageName();
                            if (strAppPackage == null) {
                                NSHMLog.i(TAG, "strPkgName is null. so return. ");
                                // Returns false with listObj only partly filled; the finally block
                                // still closes the input.
                                return false;
                            } else {
                                if (strPkgName.equals(strAppPackage)) {
                                    NSHMLog.i(TAG, strPkgName + " already exists : abort");
                                    strPkgNameExist = true;
                                    break;
                                }
                            }
                        }
                        if (!strPkgNameExist) {
                            listObj.add(app);
                        }
                    } else {
                        NSHMLog.e(TAG, "readXML :: gearNotiAppList is NULL");
                    }
                }
            }
            return true;
        } catch (ParserConfigurationException e) {
            NSHMLog.e(TAG, "ParserConfigurationException e = " + e);
            // Reports success even though the list was not loaded, so callers cannot tell this
            // case from a normal read.
            return true;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return true;
        } catch (FileNotFoundException e) {
            // A missing file is the common first-run case and yields false, so the caller can fall
            // back, for example to copying from assets.
            NSHMLog.e(TAG, "readXML(): There is no file [" + xmlFile + "]");
        } catch (Exception e) {
            NSHMLog.e(TAG, "readXML(type:" + listType + ") error - e " + e);
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    NSHMLog.i(TAG, "XML file Close FAIL!!!");
                }
            }
        }
        return false;
    }

    /**
     * Maps a list type to its data file name under dir. For example, NOTI_MORE with dir "/d" gives
     * "/d" + separator + DATA_XML_MORE. An unknown type leaves filename null, and string
     * concatenation then appends the text "null".
     */
    public static String getXmlFilePath(int listType, String dir) {
        String path = dir + File.separator;
        String filename = null;
        if (listType == NSConstants.NOTI_ALERT) {
            filename = NSConstants.DATA_XML_ALERT;
        } else if (listType == NSConstants.NOTI_MORE) {
            filename = NSConstants.DATA_XML_MORE;
        } else if (listType == NSConstants.NOTI_NORMAL) {
            filename = NSConstants.DATA_XML_NORMAL;
        } else if (listType == NSConstants.NOTI_GEAR) {
            filename = NSConstants.DATA_XML_GEAR;
        } else if (listType == NSConstants.NOTI_SETTINGS) {
            filename = NSConstants.DATA_XML_SETTINGS;
        }
        path += filename;
        NSHMLog.i(TAG, "getXmlFilePath() : " + listType + " path = " + path);
        return path;
    }

    /**
     * Writes doc as indented UTF-8 XML to the files directory under filename, replacing the file.
     * Errors are only printed, so a failure during transform can leave a truncated file in place.
     */
    public static void saveDocToXMLFile(Context context, Document doc, String filename) {
        NSHMLog.i(TAG, "saveDocToXMLFile");
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            DOMSource doms = new DOMSource(doc);

            String path = context.getFilesDir().getAbsolutePath() + File.separator + filename;
            File file = new File(path);

            FileOutputStream os = null;
            try {
                os = new FileOutputStream(file);
                StreamResult sr = new StreamResult(os);
                transformer.transform(doms, sr);
            } finally {
                if (os != null) {
                    os.close();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a "notifications" document with one entry per app, skipping excluded predefined apps
     * for the more list. The root is created on the first kept app, so an empty list, or one where
     * every app is excluded, yields a document with no root element. The result is null only if no
     * DocumentBuilder can be made.
     */
    public static Document prepareDocForAppList(ArrayList<NotificationApp> listObj, int listType) {
        NSHMLog.i(TAG, "prepareDocForAppList");
        Document doc = null;
        Element root = null;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            for (NotificationApp app : listObj) {
                // Matches the exclusion applied in readXML for NOTI_MORE, so an excluded app is
                // neither saved nor loaded.
                if (listType == NSConstants.NOTI_MORE && Utils.isExcludePredefinedApps(app)) {
                    NSHMLog.i(TAG, "No need to add excluded app: " + app.getPackageName());
                    continue;
                }

                Element entry = convertNotiApp2XmlItem(doc, app);
                if (root == null) {
                    root = doc.createElement("notifications");
                    doc.appendChild(root);
                }
                root.appendChild(entry);
            }
        } catch (ParserConfigurationException e) {
            NSHMLog.e(TAG, "ParserConfigurationException e = " + e);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return doc;
    }

    /**
     * Builds a "settings" document with one text child per setting. The tags here are the ones
     * getNotificationSettings reads, and that method looks them up by name, so the order of the
     * children does not matter to it.
     */
    public static Document prepareDocForNotiSettings(NotificationSettings notiSettingsData) {
        NSHMLog.i(TAG, "prepareDocForNotiSettings");
        Document doc = null;

        // Local names do not follow the getters. The value stored under SETTING_IS_ON comes from
        // isOn(), and the one stored under SETTING_SHOW_WHILE_USING_PHONE comes from
        // getShowWhileUsingPhone(). Each tag therefore pairs with the field
        // getNotificationSettings fills from it.
        boolean showWhileUsingPhone = notiSettingsData.isOn();
        boolean limitNotification = notiSettingsData.getShowWhileUsingPhone();
        boolean mirroring = notiSettingsData.getScreenOnoff();
        boolean showPhoneDetail = notiSettingsData.getDetailByGesture();

        boolean displayNotibar = notiSettingsData.getIndicationOnoff();
        boolean showWhileWearingGear = notiSettingsData.getShowWhileWearingGear();
        boolean silentPhoneAlert = notiSettingsData.getSilentPhoneAlert();

        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement("settings");

            Element elem1 = doc.createElement(NSConstants.SETTING_IS_ON);
            root.appendChild(elem1);
            elem1.setTextContent(String.valueOf(showWhileUsingPhone));

            Element elem6 = doc.createElement(NSConstants.SETTING_SCREEN_ONOFF);
            root.appendChild(elem6);
            elem6.setTextContent(String.valueOf(mirroring));

            Element elem7 = doc.createElement(NSConstants.SETTING_DETAIL_GESTURE);
            root.appendChild(elem7);
            elem7.setTextContent(String.valueOf(showPhoneDetail));

            Element elem8 = doc.createElement(NSConstants.SETTING_NOTIFICATION_INDICATION);
            root.appendChild(elem8);
            elem8.setTextContent(String.valueOf(displayNotibar));

            Element elem9 = doc.createElement(NSConstants.SETTING_SHOW_WHILE_USING_PHONE);
            root.appendChild(elem9);
            elem9.setTextContent(String.valueOf(limitNotification));

            Element elem10 = doc.createElement(NSConstants.SETTING_SHOW_WHILE_WEARING_GEAR);
            root.appendChild(elem10);
            elem10.setTextContent(String.valueOf(showWhileWearingGear));

            Element elem11 = doc.createElement(NSConstants.SETTING_SILENT_PHONE_ALERT);
            root.appendChild(elem11);
            elem11.setTextContent(String.valueOf(silentPhoneAlert));

            // The root is attached only after all children are built; this method never writes
            // SETTING_LIMIT_NOTIFICATION.
            doc.appendChild(root);
        } catch (ParserConfigurationException e) {
            NSHMLog.e(TAG, "ParserConfigurationException e = " + e);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return doc;
    }

    /**
     * Reads the settings file from the files directory, starting from defaults so any value not
     * read keeps its default.
     */
    public static NotificationSettings getNotificationSettings(Context context, String countryIso, String xmlFileName) {
        InputStream input = null;

        boolean isOn = true;
        // Defaults to true only when countryIso equals "ATT", ignoring case; otherwise false.
        boolean showWhileUsingPhone = "ATT".equalsIgnoreCase(countryIso);
        boolean screenOnoff = false;
        boolean detailByGesture = true;
        boolean indicationOnoff = true;
        boolean showWhileWearingGear = true;
        boolean silentPhoneAlert = false;

        try {
            File xmlFile = new File(
                    context.getFilesDir().getPath() + File.separator
                            + xmlFileName);
            input = new BufferedInputStream(new FileInputStream(xmlFile));
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(input, null);

            // IS_ON, SCREEN_ONOFF, DETAIL_GESTURE and NOTIFICATION_INDICATION are required. If one
            // is missing, the NullPointerException leaves it and every later field at their
            // defaults, while values read before it are kept.
            isOn = Boolean.valueOf(
                    ((Element) doc.getElementsByTagName(NSConstants.SETTING_IS_ON).item(0)).getTextContent());

            Element elem;
            // fall back to the inverted LIMIT_NOTIFICATION value when SHOW_WHILE_USING_PHONE is absent
            elem = (Element) doc.getElementsByTagName(NSConstants.SETTING_SHOW_WHILE_USING_PHONE).item(0);
            if (elem != null) {
                showWhileUsingPhone = Boolean.valueOf(elem.getTextContent());
            } else {
                // For example, with no SHOW_WHILE_USING_PHONE tag and LIMIT_NOTIFICATION set to
                // "true", showWhileUsingPhone becomes false; if both tags are missing, the default
                // from countryIso stays.
                elem = (Element) doc.getElementsByTagName(NSConstants.SETTING_LIMIT_NOTIFICATION).item(0);
                if (elem != null) {
                    NSHMLog.i(TAG, "Getting value from limit notification ");
                    showWhileUsingPhone = !Boolean.valueOf(elem.getTextContent());
                }
            }

            // Boolean.valueOf gives true only for "true", ignoring case; any other text gives
            // false.
            screenOnoff = Boolean.valueOf(
                    ((Element) doc.getElementsByTagName(NSConstants.SETTING_SCREEN_ONOFF).item(0)).getTextContent());

            detailByGesture = Boolean.valueOf(
                    ((Element) doc.getElementsByTagName(NSConstants.SETTING_DETAIL_GESTURE).item(0)).getTextContent());

            indicationOnoff = Boolean.valueOf(
                    ((Element) doc.getElementsByTagName(NSConstants.SETTING_NOTIFICATION_INDICATION).item(0)).getTextContent());

            elem = (Element) doc.getElementsByTagName(NSConstants.SETTING_SHOW_WHILE_WEARING_GEAR).item(0);
            if (elem != null) {
                showWhileWearingGear = Boolean.valueOf(elem.getTextContent());
            }
            elem = (Element) doc.getElementsByTagName(NSConstants.SETTING_SILENT_PHONE_ALERT).item(0);
            if (elem != null) {
                silentPhoneAlert = Boolean.valueOf(elem.getTextContent());
            }
        } catch (ParserConfigurationException e) {
            NSHMLog.e(TAG, "ParserConfigurationException e = " + e);
        } catch (NullPointerException e) {
            NSHMLog.e(TAG, "NullPointerException e = " + e);
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // set default
            NSHMLog.e(TAG, "There is no notification_settings.xml : Backup Indication/showWhileWearingGear value from preference");
            // Reached for a missing file (FileNotFoundException) and for parse or I/O errors. Only
            // indicationOnoff is restored, from the preference "NOTIFICATION_INDICATION" with a
            // default of true; every other field keeps its initial default.
            SharedPreferences sf = context.getSharedPreferences("pref_noti_settings",
                    Context.MODE_PRIVATE);
            indicationOnoff = sf.getBoolean("NOTIFICATION_INDICATION",
                    true);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    NSHMLog.i(TAG, "XML file Close FAIL!!!");
                }
            }
        }
        return new NotificationSettings(isOn, showWhileUsingPhone, screenOnoff, detailByGesture,
                indicationOnoff, showWhileWearingGear, silentPhoneAlert);

    }

    /**
     * Builds an "entry" element (package, userid, entryname, id, lastUpdateTime,
     * maxByte, marked and, for MAX_BYTE apps, geariconimagefilename).
     *
     * @param nextApp
     * @return entryElement(from document doc)
     */
    private static Element convertNotiApp2XmlItem(Document doc, NotificationApp nextApp) {
        String packageName = nextApp.getPackageName();
        int userId = nextApp.getUserId();
        String entryName = nextApp.getLabel();
        String lastUpdateTime = nextApp.getLastUpdateTime();
        int id = nextApp.getAppId();
        int maxByte = nextApp.getMaxByte();
        String iconImageFileName = null;
        // The icon file name is taken only for MAX_BYTE apps; for any other app it stays null and
        // shows as null in the log.
        if (maxByte == MAX_BYTE) {
            iconImageFileName = nextApp.getGearIconImageFileName();
        }
        String markString;
        // When no earlier mark was recorded, the current mark is saved even for a greyed-out app.
        if (nextApp.getGreyOut() && nextApp.getMarkBeforeGreyOut() != null) {
            // store the previous user preference, not the current greying out status
            NSHMLog.i(TAG, "saving original mark: " + nextApp.getMarkBeforeGreyOut() + ", for greyout app: " + packageName);
            markString = Boolean.toString(nextApp.getMarkBeforeGreyOut());
        } else {
            markString = Boolean.toString(nextApp.getMark());
        }
        // All seven required children are always appended, even when a value such as
        // lastUpdateTime is null. convertXmlItem2NotiApp indexes these tags across the whole
        // document, so each entry carrying each tag once keeps those indexes aligned.
        Element entry = doc.createElement("entry");

        Element pkg = doc.createElement("package");
        entry.appendChild(pkg);
        pkg.setAttribute("type", "text");
        pkg.setTextContent(packageName);

        Element userid = doc.createElement("userid");
        entry.appendChild(userid);
        userid.setTextContent(String.valueOf(userId));

        Element name = doc.createElement("entryname");
        entry.appendChild(name);
        name.setTextContent(entryName);

        Element idTag = doc.createElement("id");
        entry.appendChild(idTag);
        idTag.setTextContent(String.valueOf(id));

        Element lastUpdateTimeTag = doc.createElement("lastUpdateTime");
        entry.appendChild(lastUpdateTimeTag);
        lastUpdateTimeTag.setTextContent(lastUpdateTime);

        Element maxByteTag = doc.createElement("maxByte");
        entry.appendChild(maxByteTag);
        maxByteTag.setTextContent(String.valueOf(maxByte));

        Element mark = doc.createElement("marked");
        entry.appendChild(mark);
        mark.setTextContent(markString);

        // Written last, and only for MAX_BYTE apps. The reader looks this tag up inside its own
        // entry, so its absence elsewhere does not shift other indexes.
        if (maxByte == MAX_BYTE) {
            Element iconImageFileNameTag = doc.createElement("geariconimagefilename");
            entry.appendChild(iconImageFileNameTag);
            iconImageFileNameTag.setTextContent(iconImageFileName);
        }

        NSHMLog.i(TAG, "[L] " + userId + " | " + markString + " | " + packageName
                + " | " + entryName + " | " + id + " | " + lastUpdateTime
                + " | " + iconImageFileName);

        return entry;
    }

    /**
     * Reads the idex-th entry of the document into a NotificationApp.
     *
     * @param doc from source xml
     * @param idex index of nodelist
     * @param context context
     * @return NotificationApp, or null if the entry could not be read
     */
    private static NotificationApp convertXmlItem2NotiApp(Document doc, int idex, Context context) {
        String packageName;
        int userId;
        String entryName;
        String lastUpdateTime;
        int maxByte;
        String iconFileName = null;
        String markString;
        int id;
        NotificationApp app = null;

        try {
            // Each tag but geariconimagefilename is looked up by its position across the whole
            // document, not inside one entry. So this reads correctly only while every entry
            // carries each tag once, in
            // entry order; an entry missing a required tag shifts every later index.
            packageName = ((Element) doc.getElementsByTagName(
                    "package").item(idex)).getTextContent();
            // A non-numeric userid, id or maxByte throws NumberFormatException, which the catch
            // below turns into a null result.
            userId = Integer.valueOf(((Element) doc.getElementsByTagName(
                    "userid").item(idex)).getTextContent());
            entryName = ((Element) doc.getElementsByTagName(
                    "entryname").item(idex)).getTextContent();
            id = Integer.valueOf(((Element) doc.getElementsByTagName("id").item(idex))
                    .getTextContent());
            // A missing lastUpdateTime does not throw, but because indexing is document-wide it
            // still shifts later values. With three entries where the second lacks the tag, entry
            // 1 reads entry 2's time and entry 2 reads null.
            Element lastUpdateTimeTag = (Element) doc.getElementsByTagName("lastUpdateTime").item(idex);
            lastUpdateTime = lastUpdateTimeTag != null ? lastUpdateTimeTag.getTextContent() : null;
            maxByte = Integer.valueOf(((Element) doc.getElementsByTagName("maxByte").item(idex))
                    .getTextContent());
            markString = ((Element) doc.getElementsByTagName("marked").item(idex)).getTextContent();
            if (maxByte == MAX_BYTE) {
                // The icon is looked up inside the idex-th entry itself, so it is not affected by
                // the document-wide index shift of the other tags.
                Element entryTag = (Element) doc.getElementsByTagName("entry").item(idex);
                Element iconTag = (Element) entryTag.getElementsByTagName("geariconimagefilename")
                        .item(0);
                iconFileName = iconTag != null ? iconTag.getTextContent() : null;
            }
            if (CommonUtils.DEBUGGABLE()) {
                NSHMLog.i(TAG, "[X] " + userId + " | " + markString + " | " + packageName + " | " + entryName
                        + " | " + id + " | " + lastUpdateTime + " | " + iconFileName);
            }
            // Prefers the app's label in the current locale and falls back to the stored entryname
            // only when that lookup returns null.
            String entryLabel = Utils.getLocaleApplicationLabel(context, packageName);
            if (entryLabel == null) {
                entryLabel = entryName;
            }
            // Boolean.parseBoolean gives true only for "true", ignoring case, so an empty or
            // malformed marked value becomes false.
            app = new NotificationApp(userId, packageName, entryLabel, lastUpdateTime, maxByte, Boolean.parseBoolean(markString));
            app.setAppId(id);
            if (app.getMaxByte() == MAX_BYTE) {
                app.setGearIconImageFileName(iconFileName);
            }
        } catch (Exception e) {
            NSHMLog.i(TAG, e.getMessage());
            NSHMLog.e(TAG, "exception is occured. so return null object.");
        }
        return app;
    }

}
