package com.samsung.android.hostmanager.setup;

import android.util.Log;

import com.samsung.android.hostmanager.aidl.AppsOrderSetup;
import com.samsung.android.hostmanager.aidl.ClocksOrderSetup;
import com.samsung.android.hostmanager.aidl.ClocksSetup;
import com.samsung.android.hostmanager.aidl.FontsSetup;
import com.samsung.android.hostmanager.aidl.IMESetup;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;
import com.samsung.android.hostmanager.aidl.TTSSetup;
import com.samsung.android.hostmanager.manager.ISetupManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * Every file path is built as mDataFullPath plus a bare file name, so mDataFullPath must already
 * end with a path separator. Otherwise the name is glued onto the last directory name.
 */
public abstract class SetupManager implements ISetupManager {

    private static final String TAG;
    private DeviceSetup mDeviceSetup = null;
    private String mDataFullPath = null;
    private String mDeviceId;

    public boolean saveClocksOrderXML() throws Exception {
        boolean result = true;
        // An existing file is deleted first, and the document is then written fresh from the
        // in-memory list.
        File f = new File(mDataFullPath + "clocklist_order.xml");

        if(f.exists()){
            boolean isF = f.delete();
            Log.d(TAG, "file delete result = " + isF);

        }
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
        Document oldDoc = documentBuilder.newDocument();

        Element root = oldDoc.createElement("Order");
        oldDoc.appendChild(root);


        DeviceSetup deviceSetup = getDeviceSetup();
        if (deviceSetup == null) {
            Log.e(TAG, "saveClocksOrderXML() cannot clocklist_order.xml.. deviceSetup for mDeviceId("
                    + mDeviceId + ") is null...");
            result = false;
            return result;
        }
        ArrayList<ClocksOrderSetup> clocksOrderSetupList = deviceSetup.getClocksOrderList();

        int clocksOrderSetupList_size = clocksOrderSetupList.size();
        String clocksOrderSetupListSize = Integer.toString(clocksOrderSetupList_size);
        Log.d(TAG, "clocksOrderSetupList_size : " + clocksOrderSetupList_size);

        // TotalCount always equals the number of PackageName elements written under Items. For
        // example, three clocks give <TotalCount>3</TotalCount> followed by three PackageName
        // children.
        Element TotalCount = oldDoc.createElement("TotalCount");
        Text clocksOrderSetupListSize_text = oldDoc.createTextNode(clocksOrderSetupListSize);
        TotalCount.appendChild(clocksOrderSetupListSize_text);
        root.appendChild(TotalCount);

        Element items = oldDoc.createElement("Items");

        root.appendChild(items);

        for (ClocksOrderSetup clocksOrderSetup : clocksOrderSetupList) {
            Element item = oldDoc.createElement("PackageName");
            item.setTextContent(clocksOrderSetup.getPackageName());
            items.appendChild(item);
        }

        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        Transformer transformer = transformerFactory.newTransformer();

        DOMSource domSource = new DOMSource(oldDoc);
        StreamResult streamResult = new StreamResult(f);

        transformer.transform(domSource, streamResult);
        // transform throws on a write failure, so false here comes only from a missing device
        // setup. After a transform that returns normally, the result just confirms the file is
        // present.
        return f.exists();
    }

    /**
     * Writes the apps order list to apps_order.xml and returns whether the file exists afterwards.
     */
    public boolean saveAppsOrderXML() throws Exception {

        File f = new File(mDataFullPath + "apps_order.xml");

        if(f.exists()){
            boolean isF = f.delete();
            Log.d(TAG, "file delete result = " + isF);

        }

        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
        Document oldDoc = documentBuilder.newDocument();

        Element root = oldDoc.createElement("data");
        oldDoc.appendChild(root);

        DeviceSetup deviceSetup = getDeviceSetup();
        if (deviceSetup == null) {
            Log.e(TAG, "saveAppsOrderXML() cannot save apps_order.xml.. deviceSetup for mDeviceId("
                    + mDeviceId + ") is null...");
            return false;
        }

        Element itemsPage = oldDoc.createElement("itemperPage");
        // The per-page count is the fixed text "11", written whatever the list size.
        Text itemsPageSize_text = oldDoc.createTextNode("11");
        itemsPage.appendChild(itemsPageSize_text);
        root.appendChild(itemsPage);

        ArrayList<AppsOrderSetup> appsOrderSetupList = deviceSetup.getAppsOrderList();

        Element item;
        // Each item element is a direct child of data, next to itemperPage. Apps are not wrapped
        // in a separate container element.
        for (AppsOrderSetup appOrderSetup : appsOrderSetupList) {
            item = oldDoc.createElement("item");
            root.appendChild(item);

            Element item_packageName = oldDoc.createElement("packageName");
            item_packageName.setTextContent(appOrderSetup.getPackageName());
            item.appendChild(item_packageName);

            Element item_className = oldDoc.createElement("className");
            item_className.setTextContent(appOrderSetup.getClassName());
            item.appendChild(item_className);
        }

        TransformerFactory transformerFactory = TransformerFactory.newInstance();

        Transformer transformer = transformerFactory.newTransformer();
        DOMSource domSource = new DOMSource(oldDoc);
        StreamResult streamResult = new StreamResult(f);

        transformer.transform(domSource, streamResult);
        return f.exists();
    }
    /**
     * Reads a whole file from the data directory into memory. The name is appended to
     * mDataFullPath as given.
     */
    public byte[] getImageByteArray(String imageName) {
        byte[] imageByteArray = null;
        File imgFile = new File(mDataFullPath + imageName);
        FileInputStream imgFis = null;
        BufferedInputStream imgBis = null;
        int imgFisSize = 0;

        // Returns null when the image file does not exist, or when opening the stream throws.
        if (imgFile.exists()) {
            Log.d(TAG, "getImageByteArray() " + imgFile.getAbsolutePath() + " exists..");
            try {
                imgFis = new FileInputStream(imgFile);
                imgBis = new BufferedInputStream(imgFis);

                // The array is sized from available() and filled by a single read call. imgFisSize
                // records how many bytes that call returned, is only logged, and is not compared
                // with the array length.
                imageByteArray = new byte[imgBis.available()];
                imgFisSize = imgBis.read(imageByteArray);

                imgBis.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (imgBis != null) {
                    try {
                        imgBis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        Log.d(TAG, "getImageByteArray() imgData.length = "
                + (imageByteArray != null ? imageByteArray.length : 0) + ", imgFisSize = "
                + imgFisSize);
        return imageByteArray;
    }

    /**
     * Reads a settings file from the data directory as one string. The name is appended to
     * mDataFullPath as given.
     */
    public String getAppSettingString(String settingFileName) {
        Log.d(TAG, "getAppSettingString()  settingFileName = " + settingFileName);
        File settingFile = new File(mDataFullPath + settingFileName);
        InputStream is = null;
        int isSize = 0;
        FileInputStream fis = null;
        StringBuilder sb = null;
        String appsettingData = null;
        if (settingFile.exists()) {
            try {
                fis = new FileInputStream(settingFile);
                is = new BufferedInputStream(fis);
                isSize = is.available();
                // The 10,000,000-byte limit is checked against available(), which also sets the
                // buffer size below. Above the limit the method returns null after closing both
                // streams itself.
                if (isSize > 10000000) {
                    Log.e(TAG,
                            "getAppSettingString() "
                                    + "InputStream too large !!!!!! Failed to load appsetting to plugin..."
                                    + " returning null. isSize = " + isSize);
                    Log.e(TAG,
                            "getAppSettingString() "
                                    + "InputStream too large !!!!!! Failed to load appsetting to plugin..."
                                    + " returning null. isSize = " + isSize);
                    Log.e(TAG,
                            "getAppSettingString() "
                                    + "InputStream too large !!!!!! Failed to load appsetting to plugin..."
                                    + " returning null. isSize = " + isSize);
                    is.close();
                    fis.close();
                    return null;
                }
                // The buffer is reused for every read, and each chunk is decoded on its own with
                // the platform default charset before being appended.
                byte[] data = new byte[isSize];
                sb = new StringBuilder();

                int bytecount = 0;
                // For an empty file isSize is 0, so data has length 0 and read returns 0 at once.
                // The loop never runs and the method returns "" rather than null.
                while ((bytecount = is.read(data)) > 0) {
                    sb.append(new String(data, 0, bytecount));
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            Log.e(TAG, "Not exists settingFile!!!");
        }

        // sb is created only after a successful size check, so null is returned when the file is
        // missing, too large, or an IOException hits before reading starts. An IOException during
        // the read loop returns whatever text was gathered so far.
        if (sb != null) {
            appsettingData = sb.toString();
            Log.d(TAG, "getAppSettingString() sb.length = " + appsettingData);
        } else {
            Log.e(TAG, "getAppSettingString() NO String in file => "
                    + settingFile.getAbsolutePath());
        }

        return appsettingData;
    }

    /**
     * Like the other setChanged methods, this logs and does nothing when there is no device setup
     * for mDeviceId.
     */
    public void setChangedClockSetup(ArrayList<ClocksSetup> clocksSetupList) {
        DeviceSetup deviceSetup = getDeviceSetup();
        if (deviceSetup == null) {
            Log.e(TAG, "setChangedClockSetup() deviceSetup for mDeviceId(" + mDeviceId + ") is null...");
            return;
        }
        deviceSetup.changeClockList(clocksSetupList);
    }

    public void setChangedClocksOrderSetup(
            ArrayList<ClocksOrderSetup> clocksOrderSetupList) {

        DeviceSetup deviceSetup = getDeviceSetup();
        if (deviceSetup == null) {
            Log.e(TAG,
                    "setChangedClocksOrderSetup() deviceSetup for mDeviceId(" + mDeviceId
                            + ") is null...");
            return;
        }

        deviceSetup.changeClockOrderList(clocksOrderSetupList);

    }

    public void setChangedMyAppSetup(ArrayList<MyAppsSetup> myappsSetupList) {
        DeviceSetup deviceSetup = getDeviceSetup();
        if (deviceSetup == null) {
            Log.e(TAG, "setChangedMyAppSetup() deviceSetup for mDeviceId(" + mDeviceId + ") is null...");
            return;
        }
        deviceSetup.changeMyAppList(myappsSetupList);
    }

    public void setChangedAppsOrderSetup(ArrayList<AppsOrderSetup> appsOrderSetupList) {
        DeviceSetup deviceSetup = getDeviceSetup();
        if (deviceSetup == null) {
            Log.e(TAG,
                    "setChangedAppsOrderSetup() deviceSetup for mDeviceId(" + mDeviceId
                            + ") is null...");
            return;
        }
        deviceSetup.changeAppsOrderList(appsOrderSetupList);
    }

    public void setChangedFontSetup(ArrayList<FontsSetup> fontList) {
        DeviceSetup deviceSetup = getDeviceSetup();
        if (deviceSetup == null) {
            Log.e(TAG, "setChangedFontSetup() deviceSetup for mDeviceId(" + mDeviceId + ") is null...");
            return;
        }

        deviceSetup.changeFontsList(fontList);
    }

    public void setChangedTTSSetup(ArrayList<TTSSetup> ttsList) {
        DeviceSetup deviceSetup = getDeviceSetup();
        if (deviceSetup == null) {
            Log.e(TAG, "setChangedTTSSetup() deviceSetup for mDeviceId(" + mDeviceId + ") is null...");
            return;
        }

        deviceSetup.changeTTSList(ttsList);
    }

    public void setChangedIMESetup(ArrayList<IMESetup> imeSetupList) {
        DeviceSetup deviceSetup = getDeviceSetup();
        if (deviceSetup == null) {
            Log.e(TAG, "setChangedIMESetup() deviceSetup for mDeviceId(" + mDeviceId + ") is null...");
            return;
        }

        deviceSetup.changeIMEList(imeSetupList);
    }

    /**
     * saveSetting runs before updateSettingsSetup. Both always run, since this method makes no
     * device setup check of its own.
     */
    public void setChangedSettingsSetup(String prop, String value) {
        saveSetting(prop, value);
        updateSettingsSetup(prop, value);
    }

    /**
     * Only 1, 2, 5 and 6 load a file. Any other index does nothing and logs nothing.
     */
    public void setDevcieSetupFromXML(int indexContext) {
        DeviceSetup deviceSetup = getDeviceSetup();
        if (deviceSetup == null) {
            Log.e(TAG, "setDevcieSetupFromXML() deviceSetup for mDeviceId(" + mDeviceId
                    + ") is null.. ");
            return;
        }

        // 1: clocks, 2: my apps, 5: settings, 6: fonts
        switch (indexContext) {
            case 1:
                deviceSetup.setSetupDataFromFile("clocklist.xml");
                break;
            case 2:
                // wapplist.xml and fontlist.xml are the same names saveMyAppsXML and saveFontXML
                // write. Changing a name on one side alone breaks the round trip.
                deviceSetup.setSetupDataFromFile("wapplist.xml");
                break;
            case 5:
                deviceSetup.setSetupDataFromFile("settings_result.xml");
                break;
            case 6:
                deviceSetup.setSetupDataFromFile("fontlist.xml");
                break;
        }
    }

    public void addClocksOrderSetup(String packageName) {
        Log.i(TAG, "addClocksOrderSetup() - packageName : " + packageName);

        // This uses the mDeviceSetup field directly rather than getDeviceSetup() like the other
        // methods do. No duplicate check is made, so adding the same package twice gives two
        // entries and two PackageName elements in the saved order file.
        if (mDeviceSetup != null) {
            ArrayList<ClocksOrderSetup> clocksOrderSetupList = mDeviceSetup.getClocksOrderList();
            ClocksOrderSetup clocksOrderSetup = new ClocksOrderSetup(packageName);
            clocksOrderSetupList.add(clocksOrderSetup);
        } else {
            Log.e(TAG, "mDeviceSetup is null!!!");
        }
    }
    /**
     * Matches by equals on each stored package name. Nothing happens beyond a log line when there
     * is no device setup.
     */
    public void removeClocksOrderSetup(String packageName) {
        Log.i(TAG, "removeClocksOrderSetup() - packageName : " + packageName);

        if (mDeviceSetup != null) {
            ArrayList<ClocksOrderSetup> clocksOrderSetupList = mDeviceSetup.getClocksOrderList();

            for (ClocksOrderSetup clocksOrderSetup : clocksOrderSetupList) {
                if (clocksOrderSetup.getPackageName().equals(packageName)) {
                    // Removing from an ArrayList inside its for-each loop makes the next iteration
                    // throw ConcurrentModificationException, so the loop must break right after
                    // the remove. Only the first entry with a matching package name goes; any
                    // duplicates stay.
                    clocksOrderSetupList.remove(clocksOrderSetup);
                    Log.d(TAG, "remove [" + packageName + "] from ClocksOrderList");
                    break;
                }
            }
        } else {
            Log.e(TAG, "mDeviceSetup is null!!!");
        }
    }

    /**
     * Writes the current my-apps list to wapplist.xml and returns whether the file exists
     * afterwards.
     */
    public boolean saveMyAppsXML() throws Exception {
        File f = new File(mDataFullPath + "wapplist.xml");

        if (f.exists()) {
            boolean isF = f.delete();
            Log.d(TAG, "file delete result = " + isF);

        }

        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
        Document oldDoc = documentBuilder.newDocument();

        // The root is Wapp, and each app is an item directly under it.
        Element root = oldDoc.createElement("Wapp");
        oldDoc.appendChild(root);

        DeviceSetup deviceSetup = getDeviceSetup();
        if (deviceSetup == null) {
            Log.e(TAG, "saveMyAppsXML() cannot save wapplist.xml.. deviceSetup for mDeviceId("
                    + mDeviceId + ") is null...");
            return false;
        }

        Element item;
        ArrayList<MyAppsSetup> myappsSetupList = deviceSetup.getMyAppsList();
        // Every app writes the same ten child elements in a fixed order. Boolean fields are stored
        // as the literal text "true" or "false".
        for (MyAppsSetup myAppsSetup : myappsSetupList) {
            item = oldDoc.createElement("item");
            root.appendChild(item);

            Element item_name = oldDoc.createElement("AppName");
            item_name.setTextContent(myAppsSetup.getName());
            item.appendChild(item_name);

            Element item_packageName = oldDoc.createElement("PackageName");
            item_packageName.setTextContent(myAppsSetup.getPackageName());
            item.appendChild(item_packageName);

            Element item_className = oldDoc.createElement("ClassName");
            item_className.setTextContent(myAppsSetup.getClassName());
            item.appendChild(item_className);

            Element item_imageFileName = oldDoc.createElement("ImageFileName");
            item_imageFileName.setTextContent(myAppsSetup.getImageName());
            item.appendChild(item_imageFileName);

            Element item_settingFileName = oldDoc.createElement("SettingFileName");
            item_settingFileName.setTextContent(myAppsSetup.getSettingFileName());
            item.appendChild(item_settingFileName);

            Element item_isWidget = oldDoc.createElement("IsAppWidget");
            item_isWidget.setTextContent(myAppsSetup.getAppType() ? "true"
                    : "false");
            item.appendChild(item_isWidget);

            Element item_isPreload = oldDoc.createElement("PreLoad");
            item_isPreload.setTextContent(myAppsSetup.getPreloadState() ? "true"
                    : "false");
            item.appendChild(item_isPreload);

            Element item_version = oldDoc.createElement("Version");
            item_version.setTextContent(myAppsSetup.getVersion());
            item.appendChild(item_version);

            Element item_appCategory = oldDoc.createElement("AppCategory");
            item_appCategory.setTextContent(myAppsSetup.getAppCategory());
            item.appendChild(item_appCategory);

            Element item_isRemovable = oldDoc.createElement("IsRemovable");
            item_isRemovable.setTextContent(myAppsSetup.getIsRemovable() ? "true"
                    : "false");
            item.appendChild(item_isRemovable);

            Element item_isPushPrivilege = oldDoc.createElement("PushPrivilege");
            item_isPushPrivilege.setTextContent(myAppsSetup.getPushPrivilege() ? "true"
                    : "false");
            item.appendChild(item_isPushPrivilege);



        }

        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        Transformer transformer = transformerFactory.newTransformer();
        DOMSource domSource = new DOMSource(oldDoc);
        StreamResult streamResult = new StreamResult(f);

        transformer.transform(domSource, streamResult);
        return f.exists();
    }

    /**
     * Writes the current fonts list to fontlist.xml and returns whether the file exists
     * afterwards.
     */
    public boolean saveFontXML() throws Exception {
        File f = new File(mDataFullPath + "fontlist.xml");

        if(f.exists()){
            boolean isF = f.delete();
            Log.d(TAG, "file delete result = " + isF);

        }

        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
        Document oldDoc = documentBuilder.newDocument();

        // The root is Font, and each font is an item directly under it.
        Element root = oldDoc.createElement("Font");
        oldDoc.appendChild(root);

        DeviceSetup deviceSetup = getDeviceSetup();
        if (deviceSetup == null) {
            Log.e(TAG, "saveFontXML() cannot save fontlist.xml.. deviceSetup for mDeviceId("
                    + mDeviceId + ") is null...");
            return false;
        }

        Element item;
        ArrayList<FontsSetup> fontsSetupList = deviceSetup.getFontsList();
        // The tag names here, including AppName for the font name, make up the format of
        // fontlist.xml, which case 6 above loads back.
        for (FontsSetup fontsSetup : fontsSetupList) {
            item = oldDoc.createElement("item");
            root.appendChild(item);

            Element item_name = oldDoc.createElement("AppName");
            item_name.setTextContent(fontsSetup.getName());
            item.appendChild(item_name);

            Element item_packageName = oldDoc.createElement("PackageName");
            item_packageName.setTextContent(fontsSetup.getPackageName());
            item.appendChild(item_packageName);

            Element item_className = oldDoc.createElement("ClassName");
            item_className.setTextContent(fontsSetup.getClassName());
            item.appendChild(item_className);

            Element item_imageFileName = oldDoc.createElement("ImageFileName");
            item_imageFileName.setTextContent(fontsSetup.getImageName());
            item.appendChild(item_imageFileName);

            Element item_settingFileName = oldDoc.createElement("SettingFileName");
            item_settingFileName.setTextContent(fontsSetup.getSettingFileName());
            item.appendChild(item_settingFileName);

            Element item_isPreload = oldDoc.createElement("PreLoad");
            item_isPreload.setTextContent(fontsSetup.getPreloadState() ? "true"
                    : "false");
            item.appendChild(item_isPreload);

            Element item_version = oldDoc.createElement("Version");
            item_version.setTextContent(fontsSetup.getVersion());
            item.appendChild(item_version);

            Element item_isShown = oldDoc.createElement("IsShown");
            item_isShown.setTextContent(fontsSetup.getShownState() ? "true"
                    : "false");
            item.appendChild(item_isShown);

            Element item_family_name = oldDoc.createElement("FamilyName");
            item_family_name.setTextContent(fontsSetup.getFamilyName());
            item.appendChild(item_family_name);

            Element item_app_category = oldDoc.createElement("AppCategory");
            item_app_category.setTextContent(fontsSetup.getAppCategory());
            item.appendChild(item_app_category);

        }

        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        Transformer transformer = transformerFactory.newTransformer();
        DOMSource domSource = new DOMSource(oldDoc);
        StreamResult streamResult = new StreamResult(f);

        transformer.transform(domSource, streamResult);
        return f.exists();
    }

}
