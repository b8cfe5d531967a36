package com.samsung.android.hostmanager.br;

import android.content.Context;

import com.samsung.android.hostmanager.homestyler.FontsInfo;
import com.samsung.android.hostmanager.homestyler.TTSAppsInfo;
import com.samsung.android.hostmanager.jsoncontroller.PMJSONReceiver;
import com.samsung.android.hostmanager.log.Log;
import com.samsung.android.hostmanager.manager.IBackupRestoreManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Paths and file steps of the watch backup. The live data of a watch type is in
 * files/&lt;type&gt;/ (its wallpapers in Gallery/, Gallery/digital/ and Gallery/photo/) beside the
 * app's shared_prefs/ and databases/; its backup is in files/hmBackup/&lt;type&gt;/ with the
 * sub-folders files/, shared_prefs/, databases/ and Gallery/. Earlier versions kept the backup in
 * files/backup/ and the live data in files/Gear2/. Every folder path ends with a separator.
 */
public class BackupRestoreUtils {
    private static final String TAG = "BackupRestoreUtils";
    private static final String BACKUP_FOLDER = "hmBackup";
    private static final String GALLERY = "Gallery" + File.separator;

    public static String getInternalFilePath(Context context) {
        return PMJSONReceiver.getInternalFilePath(context);
    }

    /** The app's data folder, which holds files/, shared_prefs/ and databases/. */
    public static String getInternalPath(Context context) {
        return context.getApplicationInfo().dataDir + File.separator;
    }

    public static String getInternalPathForSharePref(Context context) {
        return getInternalPath(context) + "shared_prefs" + File.separator;
    }

    public static String getInternalPathForDatabases(Context context) {
        return getInternalPath(context) + "databases" + File.separator;
    }

    public static String getInternalPathForDeviceType(Context context, IBackupRestoreManager manager) {
        return PMJSONReceiver.getInternalPathForDeviceType(context, manager.mDeviceId);
    }

    public static String getInternalPathByFileName(Context context, String fileName, IBackupRestoreManager manager) {
        return getInternalPathForDeviceType(context, manager) + fileName;
    }

    public static String getInternalPathForBGList(Context context, IBackupRestoreManager manager) {
        return getInternalPathForDeviceType(context, manager) + GALLERY;
    }

    public static String getInternalPathForDigitalBG(Context context, IBackupRestoreManager manager) {
        return getInternalPathForBGList(context, manager) + "digital" + File.separator;
    }

    public static String getInternalPathForMyPhotoBG(Context context, IBackupRestoreManager manager) {
        return getInternalPathForBGList(context, manager) + "photo" + File.separator;
    }

    public static String getInternalPathForDeviceTypeBackupNew(Context context) {
        return getInternalFilePath(context) + File.separator + BACKUP_FOLDER + File.separator;
    }

    public static String getInternalPathForDeviceTypeBackupSubFolder(Context context, IBackupRestoreManager manager) {
        return getInternalPathForDeviceTypeBackupNew(context) + manager.getConnectedDeviceType() + File.separator;
    }

    /** The local backup of the watch type: the backup sub-folder. */
    public static String getIntCardPathForLocalBR(Context context, IBackupRestoreManager manager) {
        return getInternalPathForDeviceTypeBackupSubFolder(context, manager);
    }

    public static String getInternalPathForDeviceTypeBackup(Context context, IBackupRestoreManager manager) {
        return getInternalPathForDeviceTypeBackupSubFolder(context, manager) + "files" + File.separator;
    }

    public static String getInternalPathForPrefTypeBackup(Context context, IBackupRestoreManager manager) {
        return getInternalPathForDeviceTypeBackupSubFolder(context, manager) + "shared_prefs" + File.separator;
    }

    public static String getInternalPathForDatabaseTypeBackup(Context context, IBackupRestoreManager manager) {
        return getInternalPathForDeviceTypeBackupSubFolder(context, manager) + "databases" + File.separator;
    }

    public static String getInternalPathForBGListBackup(Context context, IBackupRestoreManager manager) {
        return getInternalPathForDeviceTypeBackupSubFolder(context, manager) + GALLERY;
    }

    public static String getInternalPathForDigitalBGBackup(Context context, IBackupRestoreManager manager) {
        return getInternalPathForBGListBackup(context, manager) + "digital" + File.separator;
    }

    public static String getInternalPathForMyPhotoBGBackup(Context context, IBackupRestoreManager manager) {
        return getInternalPathForBGListBackup(context, manager) + "photo" + File.separator;
    }

    public static String getIntCardPathForLocalBR_OldPath(Context context) {
        return getInternalFilePath(context) + File.separator + "backup" + File.separator;
    }

    public static String getInternalPath_OldPath(Context context) {
        return getInternalFilePath(context) + File.separator + "Gear2" + File.separator;
    }

    public static String getInternalPath_UpdatedPath(Context context, IBackupRestoreManager manager) {
        return getInternalPathForDeviceType(context, manager);
    }

    // ---- files ----

    /** Creates the file, and the folders above it, when it is missing. */
    public static boolean createFile(File file) {
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                Log.e(TAG, "createFile() cannot make " + parent);
            }
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            Log.e(TAG, "createFile() " + file + ": " + e.getMessage());
            return false;
        }
    }

    /** Copies source over destination; type names the kind of data for the log. */
    public static boolean copyFileToDestination(File source, File destination, String type) {
        try {
            Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "copyFileToDestination() " + type + " " + source + ": " + e.getMessage());
            return false;
        }
    }

    public static void copyDirectory(File source, File destination) {
        File[] files = source.listFiles();
        if (files == null) {
            return;
        }
        if (!destination.exists() && !destination.mkdirs()) {
            Log.e(TAG, "copyDirectory() cannot make " + destination);
        }
        for (File file : files) {
            File target = new File(destination, file.getName());
            if (file.isDirectory()) {
                copyDirectory(file, target);
            } else {
                copyFileToDestination(file, target, "files");
            }
        }
    }

    /** Deletes what is inside the folder, and the folder itself when deleteRoot is true. */
    public static void recursiveDelete(File file, boolean deleteRoot) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                recursiveDelete(child, true);
            }
        }
        if (deleteRoot && !file.delete()) {
            Log.e(TAG, "recursiveDelete() cannot delete " + file);
        }
    }

    // ---- fontlist.xml and ttslist.xml (the format SetupManager writes) ----

    private static List<Element> readItems(String path) {
        List<Element> items = new ArrayList<>();
        File file = new File(path);
        if (file.exists()) {
            try {
                NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
                        .getElementsByTagName("item");
                for (int i = 0; i < nodes.getLength(); i++) {
                    items.add((Element) nodes.item(i));
                }
            } catch (Exception e) {
                Log.e(TAG, "readItems() " + path + ": " + e.getMessage());
            }
        }
        return items;
    }

    private static String text(Element item, String tag) {
        NodeList nodes = item.getElementsByTagName(tag);
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent() : null;
    }

    public static List<FontsInfo> parseFontList(String path) {
        List<FontsInfo> fonts = new ArrayList<>();
        for (Element item : readItems(path)) {
            FontsInfo font = new FontsInfo(text(item, "AppName"), text(item, "PackageName"), text(item, "ClassName"),
                    text(item, "ImageFileName"), text(item, "SettingFileName"), "true".equalsIgnoreCase(text(item, "PreLoad")),
                    text(item, "Version"), "true".equalsIgnoreCase(text(item, "IsShown")), text(item, "FamilyName"));
            font.setAppCategory(text(item, "AppCategory"));
            fonts.add(font);
        }
        return fonts;
    }

    public static List<TTSAppsInfo> parseTTSAPPList(String path) {
        List<TTSAppsInfo> apps = new ArrayList<>();
        for (Element item : readItems(path)) {
            TTSAppsInfo app = new TTSAppsInfo(text(item, "AppName"), text(item, "PackageName"), text(item, "ClassName"),
                    text(item, "Version"), text(item, "ImageFileName"), text(item, "SettingFileName"),
                    "true".equalsIgnoreCase(text(item, "IsInstalled")), "true".equalsIgnoreCase(text(item, "PreLoad")),
                    text(item, "VoiceType"));
            app.setAppCategory(text(item, "AppCategory"));
            apps.add(app);
        }
        return apps;
    }

    /** Writes the fonts to path as a fontlist.xml. */
    public static void updateFontAppsFile(List<FontsInfo> fonts, String path) {
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = document.createElement("Font");
            document.appendChild(root);
            for (FontsInfo font : fonts) {
                Element item = document.createElement("item");
                root.appendChild(item);
                String[][] fields = {{"AppName", font.getName()}, {"PackageName", font.getPackageName()},
                        {"ClassName", font.getClassName()}, {"ImageFileName", font.getImageName()},
                        {"SettingFileName", font.getSettingFileName()}, {"PreLoad", String.valueOf(font.getPreloadState())},
                        {"Version", font.getVersion()}, {"IsShown", String.valueOf(font.getShownState())},
                        {"FamilyName", font.getFamilyName()}, {"AppCategory", font.getAppCategory()}};
                for (String[] field : fields) {
                    Element element = document.createElement(field[0]);
                    element.setTextContent(field[1]);
                    item.appendChild(element);
                }
            }
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(new File(path)));
        } catch (Exception e) {
            Log.e(TAG, "updateFontAppsFile() " + path + ": " + e.getMessage());
        }
    }
}
