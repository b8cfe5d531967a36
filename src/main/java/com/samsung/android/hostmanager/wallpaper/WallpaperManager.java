/*
 * Keeps watch home-background gallery images as files under the app's data directory, one folder
 * per device type and clock, and keeps them in step with the watch manager service through JSON
 * messages. Outgoing paths read image files, Base64-encode them and send gallery add requests.
 * Incoming handlers check paths by canonical containment before writing or deleting, then reply
 * with result messages. The isRestoreGallery flag is set during restoreHomeBGSettings and read by
 * getGalleryListFromWMS, which then skips its local wipe once. A second part merges a backed-up
 * home-background XML into the current one, consulting wapplist.xml for the digital-photo clock.
 */
package com.samsung.android.hostmanager.wallpaper;

import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.br.BackupRestoreUtils;
import com.samsung.android.hostmanager.br.WatchAppsInfo;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.manager.IBackupRestoreManager;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.ClockUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Used as a process-wide singleton, so the isRestoreGallery flag is shared by every caller.
 */
public class WallpaperManager {

    private static final String TAG = "WallpaperManager";

    // variable that checks restoration for HistoryBG images.
    private boolean isRestoreGallery = false;

    /**
     * Created by the first getInstance call and reused afterwards.
     */
    private static WallpaperManager instance;

    private WallpaperManager() {

    }

    /**
     * Creates the instance lazily on first call; there is no locking around the null check.
     */
    public static WallpaperManager getInstance() {
        if (instance == null) {
            instance = new WallpaperManager();
        }

        return instance;
    }

    /**
     * Restore Homebackground Settings for Backup&Restore
     * @param deviceId
     */
    public void restoreHomeBGSettings(String deviceId) {
        Log.d(TAG, "restoreHomeBGSettings()");

        // Raised before any image is sent so that a gallery list response arriving meanwhile does
        // not delete local images; it is lowered again at the end of this method and also by
        // getGalleryListFromWMS.
        isRestoreGallery = true;
        Log.d(TAG, "restore HistoryBG for digital clock");
        // "digital" and "photo" are used both as gallery folder names and as the package id in the
        // add requests.
        String fileDir = getHistoryBGPath(deviceId, "digital");

        // The return value only selects the log line; nothing else depends on it.
        if (!restoreMoreImagesToWMS(deviceId, fileDir, "digital")) {
            Log.d(TAG, "digital : no restore more images to WMS.");
        } else {
            Log.d(TAG, "digital : complete to restore more images to WMS.");
        }

        printFileList(fileDir);

        Log.d(TAG, "restore HistoryBG for my photo");
        String fileDir2 = getHistoryBGPath(deviceId, "photo");

        if (!restoreMoreImagesToWMS(deviceId, fileDir2, "photo")) {
            Log.d(TAG, "my photo : no restore more images to WMS.");
        } else {
            Log.d(TAG, "my photo : complete to restore more images to WMS.");
        }

        printFileList(fileDir2);
        isRestoreGallery = false;
    }

    /**
     * Restore images from directory to Watch Manager Service.
     * @param deviceId
     * @param fileDir
     * @param packageId
     * @return true is completed.
     */
    public boolean restoreMoreImagesToWMS(String deviceId, String fileDir, String packageId) {
        Log.d(TAG, "restoreMoreImagesToWMS()");

        // Only files whose names start with this prefix are taken, as filtered by
        // FileUtils.getFileList.
        String prefix = "extended_wallpaper_";

        ArrayList<String> fileList = FileUtils.getFileList(fileDir, prefix);

        // A null list returns false with nothing sent; an empty list returns true, also with
        // nothing sent.
        if (fileList != null) {
            int count = fileList.size();

            for (int i = 0; i < count; i++) {
                Log.d(TAG, "restore fileName : " + fileList.get(i));
                byte[] data = null;
                // The directory from getHistoryBGPath ends with a separator, so the file name can
                // be appended directly.
                File file = new File(fileDir + fileList.get(i));

                // A failure on one file is logged and the loop goes on, and the method still
                // returns true afterwards.
                try {
                    data = FileUtils.getBytesFromFile(file);
                    // Base64.DEFAULT inserts line breaks into the text; the receiving side decodes
                    // it with the same flag.
                    String textData = Base64.encodeToString(data, Base64.DEFAULT);
                    JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WATCH_GALLERY_ADD_REQ, deviceId, packageId,
                            fileList.get(i), textData);

                    JSONSender.getInstance().sendNotSecureMessage(json.toString());
                } catch (IOException e) {
                    Log.d(TAG, "IOException");
                    e.printStackTrace();
                } catch (Exception e) {
                    Log.d(TAG, "Exception");
                    e.printStackTrace();
                }
            }
            return true;
        } else {
            Log.d(TAG, "It does not need to restore about more images.");
            return false;
        }
    }

    /**
     * Restore HistoryBG image to Watch Manager Service.
     * @param deviceId
     * @param pkgName
     * @param fileName
     * @return true if the image was sent.
     */
    public boolean restoreHistoryBGToWMS(String deviceId, String pkgName, String fileName) {
        Log.d(TAG, "restoreHistoryBGToWMS() - clockName : " + pkgName + ", fileName : " + fileName);

        // Uses the same clock folder as the restore loop, so pkgName doubles as the folder name.
        String fileDir = getHistoryBGPath(deviceId, pkgName);


        byte[] data = null;
        File file = new File(fileDir + fileName);

        try {
            data = FileUtils.getBytesFromFile(file);
            String textData = Base64.encodeToString(data, Base64.DEFAULT);
            JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WATCH_GALLERY_ADD_REQ, deviceId, pkgName, fileName,
                    textData);
            JSONSender.getInstance().sendNotSecureMessage(json.toString());
            // True only when reading, encoding and the send call all finished without an
            // exception.
            return true;
        } catch (IOException e) {
            Log.d(TAG, "IOException");
            e.printStackTrace();
        } catch (Exception e) {
            Log.d(TAG, "Exception");
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Get the home background image directory for the device type.
     * @param deviceId
     * @return directory path
     */
    public String getHomeBGImagePath(String deviceId) {
        Log.d(TAG, "getHomeBGImagePath()");
        String type = StatusUtils.getDeviceType(deviceId);
        // With data directory D and device type T this yields D/files/T, with no trailing
        // separator, so callers must add one before appending.
        String path = HMApplication.getAppContext().getApplicationInfo().dataDir + "/files/" + type;

        return path;
    }

    /**
     * Get path for history directory.
     * @param deviceId
     * @param clockName
     * @return directory path ending with a separator
     */
    public String getHistoryBGPath(String deviceId, String clockName) {
        // For example D/files/T/Gallery/digital/; clockName is not checked here, which is why
        // incoming handlers also call isHistoryBGFilePath.
        String path = getHomeBGImagePath(deviceId) + "/Gallery/" + clockName
                + File.separator;

        return path;
    }

    /**
     * Check that path lies below baseDir once both are resolved.
     * @param baseDir
     * @param path
     * @return true if path is inside baseDir.
     */
    private boolean isInsideDir(String baseDir, String path) {
        try {
            // Both paths are canonicalised, resolving ".." and links, and the separator is
            // appended so a sibling such as Gallery2 does not match Gallery; a path equal to
            // baseDir itself also fails, since it lacks the trailing separator.
            String base = new File(baseDir).getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            Log.d(TAG, "IOException");
            return false;
        }
    }

    /**
     * Check that the history directory of clockName and fileName inside it stay below the gallery directory.
     * @param deviceId
     * @param clockName
     * @param fileName
     * @return true if the file path is inside the history directory.
     */
    private boolean isHistoryBGFilePath(String deviceId, String clockName, String fileName) {
        String fileDir = getHistoryBGPath(deviceId, clockName);
        // The first check rejects clock names that escape Gallery, such as "..", and the second
        // rejects file names such as "../x.png". An empty fileName canonicalises to fileDir
        // without its separator and fails, and an empty clockName resolves to Gallery itself and
        // fails too.
        return isInsideDir(getHomeBGImagePath(deviceId) + "/Gallery/", fileDir)
                && isInsideDir(fileDir, fileDir + fileName);
    }

    /**
     * Get file names below the home background image directory.
     * @param deviceId
     * @param subPath
     * @return file names
     */
    public String[] getHomeBGImageNames(String deviceId, String subPath) {
        Log.d(TAG, "getHomeBGImageNames() - subPath : " + subPath);
        // subPath is appended with no separator and no containment check, so it must begin with a
        // separator.
        return FileUtils.getFileNameList(getHomeBGImagePath(deviceId) + subPath);
    }

    /**
     * Add image to Watch Manager Service.
     * @param deviceId
     * @param clockName
     * @param fileName
     * @param resultPath : insert image path
     */
    public void setAddGalleryImage(String deviceId, String clockName, String fileName, String resultPath) {
        Log.d(TAG, "setAddGalleryImage() - clockName : " + clockName + ", fileName : " + fileName
                + ", imagePath : " + resultPath);

        String textData = null;
        // The local copy goes into the clock's history folder under fileName, while the image
        // bytes come from resultPath.
        String fileDir = getHistoryBGPath(deviceId, clockName);
        String filePath = fileDir + fileName;
        try {
            File file = new File(resultPath);

            byte[] data = null;

            data = FileUtils.getBytesFromFile(file);

            if (data != null) {
                Bitmap bitmap = CommonUtils.getBitmapFromBytearray(data);
                // The stored copy is re-encoded from a decoded bitmap, whereas the message below
                // carries the original file bytes.
                CommonUtils.saveImageFile(bitmap, filePath, 2);

                textData = Base64.encodeToString(data, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        printFileList(fileDir);

        // Sent whether or not the local save succeeded.
        JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WATCH_GALLERY_ADD_REQ, deviceId, clockName, fileName,
                textData);
        JSONSender.getInstance().sendNotSecureMessage(json.toString());
    }

    /**
     * save HistoryBG Image.
     * @param filePath
     * @param data
     * @return success values.
     */
    private boolean saveGalleryImg(String filePath, String data) {
        Log.d(TAG, "saveGalleryImg() - filePath : " + filePath);
        boolean result = false;

        try {
            // Base64.decode throws IllegalArgumentException on bad input, which gives false; other
            // exceptions from decoding or saving are not caught here.
            result = CommonUtils.saveImageFile(
                    CommonUtils.getBitmapFromBytearray(Base64.decode(data, Base64.DEFAULT)), filePath,
                    2);

        } catch (IllegalArgumentException e) {
            Log.d(TAG, "IllegalArgumentException : ");
            e.printStackTrace();
        }

        return result;
    }

    /**
     * received AddGalleryImage data from Watch Manager Service.
     * @param fileName
     * @param clockName
     * @param data
     * @param deviceId
     * @param gms
     */
    public void getAddGalleryImageFromWMS(String fileName, String clockName, String data, String deviceId, boolean gms) {
        Log.d(TAG, "getAddGalleryImageFromWMS() - clockName : " + clockName + ", fileName : " + fileName);

        // filePath is built before validation, but it is only written after isHistoryBGFilePath
        // accepts it.
        String fileDir = getHistoryBGPath(deviceId, clockName);
        String filePath = fileDir + fileName;

        JSONObject json;
        // if data is null, report failure.
        if (data == null) {
            Log.d(TAG, "data is null");
            // gms decides whether any response goes back; without it, outcomes are only logged.
            if (gms) {
                int errNum = 1;
                // Error number 1 marks missing data, and 2 below marks a rejected path or failed
                // save.
                json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WATCH_GALLERY_ADD_RES, deviceId, "failure", errNum);
                JSONSender.getInstance().sendNotSecureMessage(json.toString());
            }
        } else {
            // if data is not null, receive data and save image file.
            if (isHistoryBGFilePath(deviceId, clockName, fileName) && saveGalleryImg(filePath, data)) {
                Log.d(TAG, "saveGalleryImage is success");
                if (gms) {
                    json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WATCH_GALLERY_ADD_RES, deviceId, "success", 0);
                    JSONSender.getInstance().sendNotSecureMessage(json.toString());
                }
            } else {
                Log.d(TAG, "saveGalleryImage is failure");
                if (gms) {
                    json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WATCH_GALLERY_ADD_RES, deviceId, "failure", 2);
                    JSONSender.getInstance().sendNotSecureMessage(json.toString());
                }
            }
            printFileList(fileDir);
        }
    }

    /**
     * print file list in the DirPath.
     * @param fileDir
     */
    private void printFileList(String fileDir) {
        Log.d(TAG, "printFileList() - fileDir : " + fileDir);
        File dir = new File(fileDir);

        File[] fileNames = dir.listFiles();

        if (fileNames != null && fileNames.length > 0) {
            for (File file : fileNames) {
                Log.d(TAG, "fileName : " + file.getName());
            }
        }
    }

    /**
     * delete HistoryBG Image.
     * @param deviceId
     * @param clockName
     * @param data
     */
    public void setDeleteGalleryImage(String deviceId, String clockName, List<String> data) {
        Log.d(TAG, "setDeleteGalleryImage() - clockName : " + clockName);
        // Local deletion here does no containment check on the names.
        String fileDir = getHistoryBGPath(deviceId, clockName);
        // A null list does nothing at all: no deletion, no message and no listing.
        if (data != null) {
            int size = data.size();
            String[] imageList = new String[size];
            for (int i = 0; i < size; i++) {
                Log.d(TAG, "data[" + i + "] = " + data.get(i));
                // The outcome of each deletion is ignored, and the delete request is sent with
                // every name regardless.
                FileUtils.deleteFileInFolder(fileDir, data.get(i));

                // Copies the names into an array for JSONUtil.getJSONArray.
                imageList[i] = data.get(i);
            }

            JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WATCH_GALLERY_DEL_REQ, deviceId, clockName,
                    JSONUtil.getJSONArray(imageList));
            JSONSender.getInstance().sendNotSecureMessage(json.toString());
            printFileList(fileDir);
        }
    }

    /**
     * get DeletedGalleryImages from Watch Manager Service.
     * @param deviceId
     * @param clockName
     * @param data
     */
    public void getDeletedGalleryImagesFromWMS(String deviceId, String clockName, String[] data) {
        Log.d(TAG, "getDeletedGalleryImagesFromWMS() - clockName : " + clockName);

        String fileDir = getHistoryBGPath(deviceId, clockName);
        JSONObject json;

        // Holds only the latest file's outcome, since each iteration overwrites it.
        boolean result = false;

        if (data != null) {
            for (String fileName : data) {
                Log.d(TAG, "fileName : " + fileName);
                // A name that escapes the folder is treated like a failed deletion and is not
                // deleted.
                result = isHistoryBGFilePath(deviceId, clockName, fileName)
                        && FileUtils.deleteFileInFolder(fileDir, fileName);
                // Each failed name sends its own failure reply. For ["a","b"] where "a" fails and
                // "b" succeeds, one failure reply goes out and then one success reply.
                if (!result) {
                    String status = "failure";
                    int errNum = 1;
                    json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WATCH_GALLERY_DEL_RES, deviceId, status, errNum);
                    JSONSender.getInstance().sendNotSecureMessage(json.toString());
                }
            }
        }

        // The success reply depends only on the last name; a null or empty array leaves result
        // false, so no reply is sent.
        if (result) {
            String status = "success";
            int errNum = 0;
            json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WATCH_GALLERY_DEL_RES, deviceId, status, errNum);
            JSONSender.getInstance().sendNotSecureMessage(json.toString());
        } else {
            Log.d(TAG, "result is fales.");
        }

        printFileList(fileDir);
    }

    /**
     * get gallery list from Watch Manager Service.
     * @param clockName
     * @param data
     * @param deviceId
     */
    public void getGalleryListFromWMS(String clockName, String[] data, String deviceId) {
        Log.d(TAG, "getGalleryListFromWMS() - clockName : " + clockName);
        String status = "success";
        // The success reply is sent before any local work, whatever happens after.
        JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WATCH_GALLERY_SYNC_RES, deviceId, clockName, status);
        JSONSender.getInstance().sendNotSecureMessage(json.toString());

        Log.d(TAG, "isRestoreGallery : " + isRestoreGallery);

        // Consumes the flag: one sync response during restore skips the wipe, and the next one
        // proceeds normally.
        if (isRestoreGallery) {
            Log.d(TAG, "HistoryBG images are being restored.");
            isRestoreGallery = false;
            return;
        }

        // synchronised data from Watch Manager Service.
        Log.d(TAG, "delete HistoryBG about " + clockName);
        String fileDir = getHistoryBGPath(deviceId, clockName);
        String fileExt = ".png";

        // Bulk deletion of .png files only happens when the clock folder resolves inside Gallery.
        if (isInsideDir(getHomeBGImagePath(deviceId) + "/Gallery/", fileDir)) {
            FileUtils.deleteFileExtensionInFolder(fileDir, fileExt);
        } else {
            Log.d(TAG, "HistoryBG directory is not below the gallery directory.");
        }

        Log.d(TAG, "delete HistoryBG list for digital");
        // The gallery XML index is removed for any clock name, not only digital, despite the log
        // text.
        FileUtils.deleteFileInFolder(getHomeBGImagePath(deviceId) + "/Gallery/",
                "HomeBackground_Gallery.xml");

        // Null means the watch reports no images; otherwise each listed name is requested again
        // after the wipe.
        if (data == null) {
            Log.d(TAG, clockName + " has no HistoryBG.");
        } else {
            requestGalleryImage(clockName, data, deviceId);
        }

        printFileList(fileDir);

    }

    /**
     * request for Watch Manager Service to send HistoryBG image.
     * @param clockName
     * @param data
     * @param deviceId
     */
    public void requestGalleryImage(String clockName, String[] data, String deviceId) {
        Log.d(TAG, "requestGalleryImage() - clockName : " + clockName);

        // data must not be null; getGalleryListFromWMS checks this before calling.
        int size = data.length;

        // One image request is sent per name, in array order.
        for (int i = 0; i < size; i++) {
            JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WATCH_GALLERY_IMG_SEND_REQ, deviceId, clockName,
                    data[i]);
            JSONSender.getInstance().sendNotSecureMessage(json.toString());
        }
    }

    /**
     * check file is existed.
     * @param deviceId
     * @param filePath
     * @return true if the file exists.
     */
    public boolean isExistedFile(String deviceId, String filePath) {
        Log.d(TAG, "isExistedFile() - filePath : " + filePath);
        // filePath is appended directly to the home background path, so it needs its own leading
        // separator.
        return FileUtils.isExistedFile(getHomeBGImagePath(deviceId) + filePath);
    }

    /**
     * deleted all history background
     * @param deviceId
     * @param packageId
     */
    public void deleteAllHistoryBG(String deviceId, String packageId) {
        Log.d(TAG, "deleteAllHistoryBG() - clockName : " + packageId);
        // Removes the whole clock folder; packageId is not checked for containment here.
        FileUtils.removeDir(getHomeBGImagePath(deviceId) + "/Gallery/" + packageId);
    }

    /**
     * update restoration homebackground xml that synchronize galleryname to current clocks.
     * @param filePath
     * @param filePath2
     * @param biManager
     */
    public void restoreBackgroudXML(String filePath, String filePath2, IBackupRestoreManager biManager) {
        Log.d(TAG, "restoreBackgroudXML()");

        // filePath is the current XML, which is edited and written back, and filePath2 is the
        // backup, which is only read.
        HMHomeBackgroundXML homeBgXML = new HMHomeBackgroundXML(filePath);
        HMHomeBackgroundXML backupBgXML = new HMHomeBackgroundXML(filePath2);

        int backupXMLCount = backupBgXML.getClockCount();

        Log.d(TAG, "backupXMLCount : " + backupXMLCount);

        for (int i = 0; i < backupXMLCount; i++) {
            // Entries for the digital-photo clock are kept only if that clock is installed after
            // restore; otherwise its entry is removed from the current XML.
            if (ClockUtils.isDigitalPhotoClock(backupBgXML.getPackageName(i))) {
                Log.d(TAG, "preloaded digital clock");

                // wapplist.xml is read again for each matching entry, since the result is not
                // cached.
                if (checkPreloadDigitalClock(biManager)) {
                    Log.d(TAG, "preloaded digital clock is existed.");
                    homeBgXML.updateBackground(backupBgXML.getPackageName(i), backupBgXML.getGalleryName(i));
                } else {
                    Log.d(TAG, "preloaded digital clock is deleted.");
                    homeBgXML.removeBackground(backupBgXML.getPackageName(i));
                }
            } else {
                // Entries for any other clock are copied over unchanged.
                homeBgXML.updateBackground(backupBgXML.getPackageName(i), backupBgXML.getGalleryName(i));
            }
        }
        // Written once, after every backup entry has been applied.
        homeBgXML.writeBackgroundXML();
    }

    /**
     * check if digital-photo clock app if existed after restoring, true if exist, otherwise false.
     * @return
     */
    public boolean checkPreloadDigitalClock(IBackupRestoreManager biManager) {
        Log.d(TAG, "checkPreloadDigitalClock()");

        String fileName = "wapplist.xml";

        // The app list lives in the backup internal path for the device type returned by
        // BackupRestoreUtils.
        String filePath = BackupRestoreUtils.getInternalPathForDeviceType(HMApplication.getAppContext(), biManager)
                + File.separator + fileName;

        ArrayList<WatchAppsInfo> installedClockList = new ArrayList<WatchAppsInfo>();

        // Parse errors are swallowed, so a partial or empty list simply yields false.
        try {
            this.readWappListXML(filePath, installedClockList);
        } catch (Exception e) {
            e.printStackTrace();
        }

        int clockCount = installedClockList.size();

        Log.d(TAG, "FileName: " + fileName + " filePath: " + filePath + " count:" + clockCount);

        for (int i = 0; i < clockCount; i++) {
            // Exact package-name match; the first hit returns true.
            if ("com.samsung.watch-face-editor-digital-photo".equals(installedClockList.get(i)
                    .getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Read wapplist.xml into the given list.
     * @param filePath
     * @param installedAppsList
     * @throws Exception
     */
    private void readWappListXML(String filePath, ArrayList<WatchAppsInfo> installedAppsList) throws Exception {

        File file = new File(filePath);
        Log.d(TAG, "readXML file = " + file);

        // A missing file leaves the list unchanged, so the caller sees no installed clocks.
        if (file.exists()) {
            InputStream is = null;
            try {
                is = new BufferedInputStream(new FileInputStream(file));
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // refuse DOCTYPE declarations so no external entities get resolved
                try {
                    // setFeature throws when the parser lacks the feature; parsing then goes on
                    // without it.
                    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException e) {
                    Log.d(TAG, "disallow-doctype-decl is not supported");
                }
                DocumentBuilder builder = factory.newDocumentBuilder();
                Document doc = builder.parse(is);
                // Each item element describes one app; getElementsByTagName also matches nested
                // descendants.
                NodeList nodes = doc.getElementsByTagName("item");
                Log.d(TAG, "nodelist size = " + nodes.getLength());

                int nodesSize = nodes.getLength();
                for (int i = 0; i < nodesSize; i++) {
                    Element element = (Element) nodes.item(i);
                    // These tags are required: if one is missing, item(0) is null and the
                    // NullPointerException is caught below, stopping the loop while keeping items
                    // already added.
                    String appName = element.getElementsByTagName("AppName").item(0).getTextContent();
                    String className = element.getElementsByTagName("ClassName").item(0).getTextContent();
                    String packageName = element.getElementsByTagName("PackageName").item(0).getTextContent();
                    String imageFileName = element.getElementsByTagName("ImageFileName").item(0).getTextContent();
                    String settingFileName = element.getElementsByTagName("SettingFileName").item(0)
                            .getTextContent();
                    String strPreloadState = element.getElementsByTagName("PreLoad").item(0).getTextContent();
                    String versionCode = element.getElementsByTagName("Version").item(0).getTextContent();

                    // Only a case-insensitive "true" gives true; any other text gives false.
                    boolean preloadState = strPreloadState.equalsIgnoreCase("true") ? true : false;
                    boolean isAppWidget = element.getElementsByTagName("IsAppWidget").item(0).getTextContent()
                            .equalsIgnoreCase("true") ? true : false;

                    NodeList preCheckSettingConditionList = element
                            .getElementsByTagName("PreCheckSettingsCondition");
                    boolean preCheckSettingConditionState = false;
                    // PreCheckSettingsCondition is optional and defaults to false.
                    if (preCheckSettingConditionList.getLength() > 0) {
                        preCheckSettingConditionState = "true".equalsIgnoreCase(
                                ((Element) preCheckSettingConditionList.item(0)).getTextContent()) ? true : false;
                        Log.d(TAG, "preCheckSettingConditionState" + preCheckSettingConditionState);

                    }

                    // AppCategory is optional, with "unused" as the default.
                    String appCategory = "unused";
                    NodeList appNodeList = element.getElementsByTagName("AppCategory");
                    if (appNodeList != null && appNodeList.getLength() > 0 && appNodeList.item(0) != null) {
                        appCategory = element.getElementsByTagName("AppCategory").item(0).getTextContent();
                    }

                    boolean isRemovable = element.getElementsByTagName("IsRemovable").item(0).getTextContent()
                            .equalsIgnoreCase("true") ? true : false;
                    installedAppsList.add(new WatchAppsInfo(appName, packageName, className, imageFileName,
                            settingFileName, isAppWidget, preloadState, preCheckSettingConditionState,
                            versionCode, appCategory, isRemovable));

                }
                Log.d(TAG, "readXML() installedClockList size = " + installedAppsList.size());

            } catch (ParserConfigurationException e) {
                Log.e(TAG, "ParserConfigurationException e = " + e);
            } catch (Exception e) {
                Log.e(TAG, "Exception e = " + e);
            } finally {
                // Closes the stream on every path once it has been opened.
                if (is != null) {
                    is.close();
                }
            }
        }

    }
}
