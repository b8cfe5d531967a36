package com.samsung.android.hostmanager.jsoncontroller;
import android.util.Log;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.ClocksSetup;
import com.samsung.android.hostmanager.br.BackupRestoreUtils;
import com.samsung.android.hostmanager.exception.DeviceNotSupportedException;
import com.samsung.android.hostmanager.manager.IBackupRestoreManager;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.wearablesettings.SettingsAppInfo;
import com.samsung.android.hostmanager.wearablesettings.SettingsClockPreviewInfo;
import com.samsung.android.hostmanager.wearablesettings.SettingsItemAppsClockListItem;
import com.samsung.android.hostmanager.wearablesettings.SettingsItemInfo;
import com.samsung.android.hostmanager.wearablesettings.datamodels.ClockHands;
import com.samsung.android.hostmanager.wearablesettings.datamodels.Color;
import com.samsung.android.hostmanager.wearablesettings.datamodels.Dials;
import com.samsung.android.hostmanager.wearablesettings.datamodels.Font;
import com.samsung.android.hostmanager.wearablesettings.datamodels.Fonts;
import com.samsung.android.hostmanager.wearablesettings.datamodels.Style;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import javax.xml.parsers.DocumentBuilder;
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

public class ClockSettingsJSONReceiver implements JSONReceiver {
    private static final String TAG;

    /**
     * Builds the result document for a watch face: Application with PackageName, DisplayName, a
     * Preview of the current selections, and a Result with one Item per setting. It then saves the
     * document to the backup path for deviceType. settingsAppInfo, clockPreviewInfo and its BG
     * info are read without null checks. Only parser, missing-file and transform failures are
     * caught and logged.
     */
    private void makeResultXML(ArrayList<SettingsItemInfo> settingsItemInfoList, SettingsClockPreviewInfo clockPreviewInfo, String pkgName, SettingsAppInfo settingsAppInfo, String deviceType) {
        Log.i(TAG, "makeResultXML()");
        DocumentBuilderFactory docBuilderFac = null;
        DocumentBuilder docBuilder = null;
        FileOutputStream fos = null;
        try {
            docBuilderFac = DocumentBuilderFactory.newInstance();
            docBuilder = docBuilderFac.newDocumentBuilder();

            Document doc = docBuilder.newDocument();

            String applicationPkgName = settingsAppInfo.getPackageName();
            String applicationDisplayName = settingsAppInfo.getDisplayName();
            String watchFaceClockType = clockPreviewInfo.getSelectedClockType();

            Element rootApplication = doc.createElement("Application");
            doc.appendChild(rootApplication);

            rootApplication.setAttribute("type", settingsAppInfo.getType());
            Element packageName = doc.createElement("PackageName");
            packageName.setTextContent(applicationPkgName);
            rootApplication.appendChild(packageName);

            Element displayName = doc.createElement("DisplayName");
            displayName.setTextContent(applicationDisplayName);
            rootApplication.appendChild(displayName);


            /* <Preview>  */
            Element nodePreview = doc.createElement("Preview");
            // Preview is attached before Result, so it comes first in the output. Elements added
            // to Preview inside the loop below still land inside it, after Style.
            rootApplication.appendChild(nodePreview);

            /* <ClockType>  */
            Element nodeClockType = doc.createElement("ClockType");
            nodeClockType.setTextContent(watchFaceClockType);
            nodePreview.appendChild(nodeClockType);

            /* <Background>  */
            ArrayList<String> bgList = clockPreviewInfo.getBGInfo().getSelectedBGList();
            Element nodeBackground = doc.createElement("Background");
            // Only the first selected background is written. A null or empty list leaves
            // Background out.
            if (bgList != null && (!bgList.isEmpty())) {
                nodeBackground.setTextContent(clockPreviewInfo.getBGInfo().getSelectedBGList().get(0));
                nodePreview.appendChild(nodeBackground);
            }

            /* <Color>  */
            Color colorTheme = clockPreviewInfo.getSelectedColor();
            if (colorTheme != null) {
                Element nodeColor = doc.createElement("Color");
                nodeColor.setAttribute("id", colorTheme.getId());
                nodeColor.setAttribute("r", colorTheme.getR());
                nodeColor.setAttribute("g", colorTheme.getG());
                nodeColor.setAttribute("b", colorTheme.getB());
                nodeColor.setAttribute("a", colorTheme.getA());
                nodeColor.setTextContent(colorTheme.getColorCode());
                nodePreview.appendChild(nodeColor);
            }

            /* <ClockHands> */
            ClockHands selectedClockHands = clockPreviewInfo.getClockHandsInfo();
            if (selectedClockHands != null) {

                String clockHandsGroupName = selectedClockHands.getSelectedGroup();

                // ClockHands is written only when both the hands info and its selected group are
                // present.
                if (clockHandsGroupName != null) {
                    Element nodeClockHands = doc.createElement("ClockHands");
                    nodeClockHands.setTextContent(clockHandsGroupName);
                    nodePreview.appendChild(nodeClockHands);
                }
            }

            /* <Style>  */
            Style selectedStyle = clockPreviewInfo.getSelectedStyle();
            if (selectedStyle != null) {
                Element nodeStyle = doc.createElement("Style");
                nodeStyle.setAttribute("id", selectedStyle.getId());
                nodeStyle.setTextContent(selectedStyle.getGroup());
                nodePreview.appendChild(nodeStyle);
            }


            /* <Result>  */
            Element nodeResult = doc.createElement("Result");
            rootApplication.appendChild(nodeResult);

            // List order sets the order of Items in Result and of the loop-added Preview elements.
            for (int position = 0; position < settingsItemInfoList.size(); position++) {
                SettingsItemInfo settingsItemInfo = settingsItemInfoList.get(position);
                String settingsType = settingsItemInfoList.get(position).getSettingType();

                // Sampler entries are skipped entirely. They produce neither an Item nor any
                // Preview element.
                if (settingsType.equals("sampler"))
                    continue;

                Element nodeItem = doc.createElement("Item");

                // Listbox items are not attached here. Their Item may be merged into an existing
                // one below, and is only attached at the append after the search when no match is
                // found. Attributes set afterwards still show in the output, because DOM elements
                // are changed in place.
                if (settingsType.equals("listbox") == false) {
                    nodeResult.appendChild(nodeItem);
                }
                // id 추가
                nodeItem.setAttribute("id", settingsItemInfo.getID());
                // title_type 추가
                nodeItem.setAttribute("title_type", settingsItemInfo.getTitleType());
                // setting_type 추가
                nodeItem.setAttribute("setting_type", settingsItemInfo.getSettingType());

                if (settingsType.equals("checkbox")) { // CheckBox
                    Element nodeCheckBox = doc.createElement("CheckBox");

                    String checkBoxId = settingsItemInfo.getCheckBox().getId();
                    String checkBoxChecked = settingsItemInfo.getCheckBox().getChecked();

                    if (checkBoxId != null)
                        nodeCheckBox.setAttribute("id", checkBoxId);

                    nodeCheckBox.setAttribute("checked", checkBoxChecked);

                    nodeItem.appendChild(nodeCheckBox);

                } else if (settingsType.equals("switch")) { // SwitchButton
                    Element nodeSwitchFace = doc.createElement("SwitchButton");

                    String switchFaceId = settingsItemInfo.getSwitchBtn().getId();
                    String switchChecked = settingsItemInfo.getSwitchBtn().getSwitchChecked();
                    if (switchFaceId != null)
                        nodeSwitchFace.setAttribute("id", switchFaceId);

                    nodeSwitchFace.setAttribute("switch_checked", switchChecked);
                    nodeItem.appendChild(nodeSwitchFace);

                    // Every switch item also writes its state into Preview as ShowDate. Two switch
                    // items give two ShowDate elements.
                    Element nodeShowDate = doc.createElement("ShowDate");
                    nodeShowDate.setTextContent(switchChecked);
                    nodePreview.appendChild(nodeShowDate);

                } else if (settingsType.equals("inputbox")) { // inputbox
                    if (settingsItemInfo.getSubTitle() != null && settingsItemInfo.getSubTitle().length() > 0) {
                        Element nodeSubTitle = doc.createElement("SubTitle");
                        nodeSubTitle.setTextContent(settingsItemInfo.getSubTitle());
                        nodeItem.appendChild(nodeSubTitle);
                    }
                } else if (settingsType.equals("listbox")) { // Complication

                    boolean isExist = false;

                    // Reuse an Item already in the document with the same id
                    NodeList nodeList = doc.getElementsByTagName("Item");
                    for (int i = 0; i < nodeList.getLength(); i++) {
                        Element element = (Element) nodeList.item(i);

                        if (nodeItem.getAttribute("id").equals(element.getAttribute("id"))) {
                            // On a match, the freshly built Item and its attributes are dropped.
                            // DisplayInformation is added to the earlier Item instead. Two listbox
                            // entries with id "1" therefore give one Item with two
                            // DisplayInformation children, and it keeps the first entry's
                            // attributes.
                            nodeItem = (Element) nodeList.item(i);
                            isExist = true;
                            break;

                        } else {
                            isExist = false;
                        }
                    }

                    SettingsItemAppsClockListItem settingsItemAppsClockListItem = settingsItemInfo.getAppsClockListItem();
                    Element displayInformationNode = doc.createElement("DisplayInformation");

                    String localId = settingsItemAppsClockListItem.getID();
                    String location = settingsItemAppsClockListItem.getLocation();

                    displayInformationNode.setAttribute("id", localId);
                    displayInformationNode.setAttribute("location", location);

                    Element packageNameNode = doc.createElement("PackageName");
                    packageNameNode.setTextContent(settingsItemInfo.getAppsClockListItem().getPackageName());
                    Log.d(TAG, "settingsItemAppsClockListItem.getPackageName() : " + settingsItemAppsClockListItem.getPackageName());
                    displayInformationNode.appendChild(packageNameNode);

                    Element displayNameNode = doc.createElement("DisplayName");
                    displayNameNode.setTextContent(settingsItemInfo.getAppsClockListItem().getDisplayName());
                    Log.d(TAG, "settingsItemAppsClockListItem.getDisplayName() : " + settingsItemAppsClockListItem.getDisplayName());
                    displayInformationNode.appendChild(displayNameNode);

                    nodeItem.appendChild(displayInformationNode);

                    if (isExist == false) {
                        nodeResult.appendChild(nodeItem);
                    }

                    // Complication
                    Element nodeComplication = doc.createElement("Complication");

                    String id = settingsItemAppsClockListItem.getID();
                    String complicationPkgName = settingsItemAppsClockListItem.getPackageName();

                    nodeComplication.setAttribute("id", id);
                    nodeComplication.setAttribute("location", settingsItemAppsClockListItem.getLocation());
                    nodeComplication.setTextContent(complicationPkgName);

                    // A Complication is added to Preview for every listbox entry, including merged
                    // ones. Each Preview therefore gets one Complication per entry, not one per
                    // Item.
                    nodePreview.appendChild(nodeComplication);

                } else if (settingsType.equals("clock_dial")) {
                    // A clock_dial Item carries only its attributes. The chosen dial goes into
                    // Preview, one Dial per clock_dial entry. Nothing is written when no dial is
                    // selected.
                    Dials selectedDials = clockPreviewInfo.getDialsInfo();

                    if (selectedDials != null && selectedDials.getSelectedDial() != null) {

                        Element dial = doc.createElement("Dial");
                        if (clockPreviewInfo.getDialsInfo().getSelectedDial() != null) {
                            dial.setAttribute("id", clockPreviewInfo.getDialsInfo().getSelectedDial().getId());
                        }
                        dial.setTextContent(clockPreviewInfo.getDialsInfo().getSelectedGroup());
                        nodePreview.appendChild(dial);

                    }

                } else if (settingsType.equals("clock_font")) {
                    // Like clock_dial, the font choice goes into Preview and is skipped when no
                    // font is selected.
                    Fonts selectedFonts = clockPreviewInfo.getFontsInfo();

                    if (selectedFonts != null) {

                        Font selectedFont = selectedFonts.getSelectedFont();

                        if (selectedFont != null) {
                            Element font = doc.createElement("Font");
                            font.setAttribute("id", selectedFont.getId());
                            font.setTextContent(selectedFonts.getSelectedGroup());
                            nodePreview.appendChild(font);
                        }

                    }

                }

            }

            // The output is UTF-8 with indentation on. Readers of the file see a pretty-printed
            // document.
            Transformer tf = TransformerFactory.newInstance().newTransformer();
            tf.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            tf.setOutputProperty(OutputKeys.INDENT, "yes");

            DOMSource source = new DOMSource(doc);
            File fileXML = null;
            // 디바이스 타입
            IBackupRestoreManager bnrManager = null;
            try {
                // An unsupported device type leaves bnrManager null, which skips the file write
                // below.
                bnrManager = ManagerUtils.getBackupRestoreManager(deviceType);
            } catch (DeviceNotSupportedException e) {
                e.printStackTrace();
            }
            // With an unsupported device type, nothing is written and only an error is logged. The
            // caller gets no signal either way.
            if (bnrManager != null) {
                //xml 파일 생성
                String pathForDeviceType = BackupRestoreUtils.getInternalPathForDeviceType(HMApplication.getAppContext(), bnrManager);
                // The file name is appended straight to the returned path. For pkgName "com.a.b"
                // it ends in "com.a.b_result.xml". Both builders write this same name, so for one
                // package and device type the later call replaces the earlier file.
                String filePath  = pathForDeviceType + pkgName + "_result.xml";
                fileXML = new File(filePath);

                // Opening the stream truncates any earlier result file before the transform
                // starts. If the transform then fails, an empty or partial file is left behind.
                fos = new FileOutputStream(fileXML);
                StreamResult result = new StreamResult(fos);
                tf.transform(source, result);

                Log.d(TAG, "File saved!");
            } else {
                Log.e(TAG, "bnrManager is null!!!");
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed on every path once it was opened. A failed close is only
            // logged.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds a plainer result document with no Preview section. It writes a lower-case packageName
     * element and a SettingsResult element, then saves to the same "_result.xml" name as
     * makeResultXML.
     */
    private void SettingResultMakeXML(ArrayList<SettingsItemInfo> settingsItemInfoList, String pkgName, String deviceType) {
        Log.d(TAG, "SettingResultMakeXML() pkgName="+pkgName);
        DocumentBuilderFactory docBuilderFac = null;
        DocumentBuilder docBuilder = null;
        FileOutputStream fos = null;
        try {
            docBuilderFac = DocumentBuilderFactory.newInstance();
            docBuilder = docBuilderFac.newDocumentBuilder();

            Document doc = docBuilder.newDocument();

            Element rootApplication = doc.createElement("Application");
            doc.appendChild(rootApplication);

            Element packageName = doc.createElement("packageName");
            packageName.appendChild(doc.createTextNode(pkgName));
            rootApplication.appendChild(packageName);

            Element nodeSettingsResult = doc.createElement("SettingsResult");
            rootApplication.appendChild(nodeSettingsResult);

            int position = 0;
            while (position < settingsItemInfoList.size()) {
                Element nodeItem = doc.createElement("Item");
                // Listbox, apps_clock and style_clock entries still get an Item built and filled
                // below, but it is never attached. Nothing from them reaches the file.
                if (settingsItemInfoList.get(position).getSettingType().equals("listbox") == false
                        && settingsItemInfoList.get(position).getSettingType().equals("apps_clock") == false
                        && settingsItemInfoList.get(position).getSettingType().equals("style_clock") == false) {
                    nodeSettingsResult.appendChild(nodeItem);
                }
                // id 추가
                nodeItem.setAttribute("id", settingsItemInfoList.get(position).getID());
                // title_type 추가
                nodeItem.setAttribute("title_type", settingsItemInfoList.get(position).getTitleType());
                // setting_type 추가
                nodeItem.setAttribute("setting_type", settingsItemInfoList.get(position).getSettingType());
                if (settingsItemInfoList.get(position).getSettingType().compareTo("checkbox") == 0) { // CheckBox
                    Element nodeCheckBox = doc.createElement("CheckBox");

                    String checkBoxId = settingsItemInfoList.get(position).getCheckBox().getId();
                    String checkBoxChecked = settingsItemInfoList.get(position).getCheckBox().getChecked();

                    if (checkBoxId != null)
                        nodeCheckBox.setAttribute("id", checkBoxId);

                    nodeCheckBox.setAttribute("checked", checkBoxChecked);

                    nodeItem.appendChild(nodeCheckBox);
                } else if (settingsItemInfoList.get(position).getSettingType().compareTo("dual_clock") == 0) { // SubTitle
                    if (settingsItemInfoList.get(position).getSubTitle() != null && settingsItemInfoList.get(position).getSubTitle().length() > 0) {
                        Element nodeSubTitle = doc.createElement("SubTitle");
                        nodeSubTitle.setTextContent(settingsItemInfoList.get(position).getSubTitle());
                        nodeItem.appendChild(nodeSubTitle);
                        Log.d(TAG, "settingsItemInfoList.get(position).getSubTitle() : " + settingsItemInfoList.get(position).getSubTitle());
                    }
                } else if (settingsItemInfoList.get(position).getSettingType().compareTo("switch") == 0) { // SwitchButton
                    Element nodeSwitchFace = doc.createElement("SwitchButton");
                    String switchFaceId = settingsItemInfoList.get(position).getSwitchBtn().getId();
                    String SwitchChecked = settingsItemInfoList.get(position).getSwitchBtn().getSwitchChecked();
                    if (switchFaceId != null)
                        nodeSwitchFace.setAttribute("id", switchFaceId);

                    nodeSwitchFace.setAttribute("switch_checked", SwitchChecked);
                    nodeItem.appendChild(nodeSwitchFace);
                } else if (settingsItemInfoList.get(position).getSettingType().compareTo("inputbox") == 0) { // inputbox
                    if (settingsItemInfoList.get(position).getSubTitle() != null && settingsItemInfoList.get(position).getSubTitle().length() > 0) {
                        Element nodeSubTitle = doc.createElement("SubTitle");
                        nodeSubTitle.setTextContent(settingsItemInfoList.get(position).getSubTitle());
                        nodeItem.appendChild(nodeSubTitle);
                    }
                }
                position++;
            }

            Transformer tf = TransformerFactory.newInstance().newTransformer();
            tf.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            tf.setOutputProperty(OutputKeys.INDENT, "yes");

            DOMSource source = new DOMSource(doc);
            File fileXML = null;
            // 디바이스 타입
            IBackupRestoreManager bnrManager = null;
            try {
                bnrManager = ManagerUtils.getBackupRestoreManager(deviceType);
            } catch (DeviceNotSupportedException e) {
                e.printStackTrace();
            }
            if (bnrManager != null) {
                //xml 파일 생성
                String pathForDeviceType = BackupRestoreUtils.getInternalPathForDeviceType(HMApplication.getAppContext(), bnrManager);
                String filePath  = pathForDeviceType + pkgName + "_result.xml";
                fileXML = new File(filePath);

                fos = new FileOutputStream(fileXML);
                StreamResult result = new StreamResult(fos);
                tf.transform(source, result);

                Log.d(TAG, "File saved!!!! :: " + pkgName + "_result.xml");
            } else {
                Log.e(TAG, "getBackupRestoreManager() is null");
            }

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Resolves a file under the app's files directory. For dataDir "d" and fileName "f.xml" it
     * returns "<filesDir>/d/f.xml".
     */
    private String getDataFileDir(String dataDir, String fileName) {
        return HMApplication.getAppContext().getFilesDir().getAbsolutePath() + File.separator + dataDir + File.separator + fileName;
    }

    /**
     * Connection and lifecycle callbacks do nothing for this receiver.
     */
    @Override
    public void onWearableConnected(String nodeID) {

    }

    @Override
    public void onWearableDisconnected(String nodeID, int error) {

    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {

    }

    /**
     * Callback for the result of a watch face change, with the ClocksSetup it applies to.
     */
    public interface WatchFaceModifyResultReceiver {
        void onWatchFaceModifyResultReceived(final boolean result, final ClocksSetup clockSetup);
    }
}
