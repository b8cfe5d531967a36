package com.samsung.android.hostmanager.setup;

import android.util.Log;
import com.samsung.android.hostmanager.aidl.ClocksSetup;
import com.samsung.android.hostmanager.aidl.IMESetup;
import com.samsung.android.hostmanager.aidl.TTSSetup;
import com.samsung.android.hostmanager.manager.ISetupManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Persists a device's TTS, IME and clock lists as XML files under mDataFullPath, and edits single
 * values in the settings_result.xml file there.
 */
public abstract class SetupManager implements ISetupManager {

    private static final String TAG;
    /**
     * File names are appended directly to this path, so it must end with a path separator.
     */
    private String mDataFullPath = null;

    private String mDeviceId;

    /**
     * Rewrites ttslist.xml from the current TTS list, with one item element per entry under a TTS
     * root. An empty list produces just an empty root element.
     */
    public boolean saveTTSXML() throws Exception {
        boolean isSaveSuccess = false;
        File file = new File(mDataFullPath + "ttslist.xml");
        boolean isDeleted;
        // The old file is removed before anything else is checked, so if this method returns false
        // early, no list file exists any more.
        if (file.exists()) {
            isDeleted = file.delete();
            Log.d(TAG, "file delete result = " + isDeleted);
        }
        DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        Document document = documentBuilder.newDocument();
        Element TTSList = document.createElement("TTS");
        document.appendChild(TTSList);

        DeviceSetup deviceSetup = getDeviceSetup();
        // Returns false without writing a file when no DeviceSetup is available. The old file has
        // already been deleted at this point.
        if (deviceSetup == null) {
            Log.e(TAG, "saveTTSXML() cannot save ttslist.xml.. deviceSetup for mDeviceId(" + mDeviceId + ") is null...");
            return false;
        }

        // The child element order within each item is the file layout. Keep the tag names
        // unchanged if any reader matches them by name.
        for (TTSSetup setup : deviceSetup.getTTSList()) {
            Element rootChild = document.createElement("item");
            TTSList.appendChild(rootChild);

            Element childType = document.createElement("AppName");
            childType.setTextContent(setup.getName());
            rootChild.appendChild(childType);

            childType = document.createElement("PackageName");
            childType.setTextContent(setup.getPackageName());
            rootChild.appendChild(childType);

            childType = document.createElement("ClassName");
            childType.setTextContent(setup.getClassName());
            rootChild.appendChild(childType);

            childType = document.createElement("Version");
            childType.setTextContent(setup.getVersion());
            rootChild.appendChild(childType);

            childType = document.createElement("ImageFileName");
            childType.setTextContent(setup.getImageFileName());
            rootChild.appendChild(childType);

            childType = document.createElement("SettingFileName");
            childType.setTextContent(setup.getSettingFileName());
            rootChild.appendChild(childType);

            childType = document.createElement("IsInstalled");
            childType.setTextContent(setup.getInstalledState() ? "true" : "false");
            rootChild.appendChild(childType);

            childType = document.createElement("PreLoad");
            childType.setTextContent(setup.getPreloadState() ? "true" : "false");
            rootChild.appendChild(childType);

            childType = document.createElement("VoiceType");
            childType.setTextContent(setup.getVoiceType());
            rootChild.appendChild(childType);

            childType = document.createElement("AppCategory");
            childType.setTextContent(setup.getAppCategory());
            rootChild.appendChild(childType);
        }

        TransformerFactory factory = TransformerFactory.newInstance();
        Transformer transformer = factory.newTransformer();
        transformer.transform(new DOMSource(document), new StreamResult(file));
        // Success only means the file exists after the transform, because transform throws rather
        // than returning a status.
        if (file.exists()) {
            isSaveSuccess = true;
        }
        return isSaveSuccess;
    }

    /**
     * Rewrites imelist.xml in the same way as saveTTSXML, under an IME root with its own set of
     * child tags.
     */
    public boolean saveIMEXML() throws Exception {
        boolean isSaveSuccess = false;
        File file = new File(mDataFullPath + "imelist.xml");
        boolean isDeleted;
        if (file.exists()) {
            isDeleted = file.delete();
            Log.d(TAG, "file delete result = " + isDeleted);
        }
        DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        Document document = documentBuilder.newDocument();
        Element IMEList = document.createElement("IME");
        document.appendChild(IMEList);

        DeviceSetup deviceSetup = getDeviceSetup();
        if (deviceSetup == null) {
            Log.e(TAG, "saveIMEXML() cannot save imelist.xml.. deviceSetup for mDeviceId(" + mDeviceId + ") is null...");
            return false;
        }

        for (IMESetup setup : deviceSetup.getIMEList()) {
            Element rootChild = document.createElement("item");
            IMEList.appendChild(rootChild);

            Element childType = document.createElement("AppName");
            childType.setTextContent(setup.getName());
            rootChild.appendChild(childType);

            childType = document.createElement("PackageName");
            childType.setTextContent(setup.getPackageName());
            rootChild.appendChild(childType);

            childType = document.createElement("ClassName");
            childType.setTextContent(setup.getClassName());
            rootChild.appendChild(childType);

            childType = document.createElement("Version");
            childType.setTextContent(setup.getVersion());
            rootChild.appendChild(childType);

            childType = document.createElement("ImageFileName");
            childType.setTextContent(setup.getImageFileName());
            rootChild.appendChild(childType);

            childType = document.createElement("SettingFileName");
            childType.setTextContent(setup.getSettingFileName());
            rootChild.appendChild(childType);

            childType = document.createElement("IsShown");
            childType.setTextContent(setup.getPreloadState() ? "true" : "false");
            rootChild.appendChild(childType);

            childType = document.createElement("AppCategory");
            childType.setTextContent(setup.getAppCategory());
            rootChild.appendChild(childType);

            childType = document.createElement("PreLoad");
            childType.setTextContent(setup.getPreloadState() ? "true" : "false");
            rootChild.appendChild(childType);
        }

        TransformerFactory factory = TransformerFactory.newInstance();
        Transformer transformer = factory.newTransformer();
        transformer.transform(new DOMSource(document), new StreamResult(file));
        if (file.exists()) {
            isSaveSuccess = true;
        }
        return isSaveSuccess;
    }

    /**
     * Rewrites clocklist.xml under a Clock root. changeIdleClock later reads the item, PackageName
     * and IsShown tags written here, so renaming them breaks that method.
     */
    public boolean saveClockXML() throws Exception {
        boolean isSaveSuccess = false;
        File file = new File(mDataFullPath + "clocklist.xml");
        boolean isDeleted;
        if (file.exists()) {
            isDeleted = file.delete();
            Log.d(TAG, "file delete result = " + isDeleted);
        }
        DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        Document document = documentBuilder.newDocument();
        Element ClockList = document.createElement("Clock");
        document.appendChild(ClockList);

        DeviceSetup deviceSetup = getDeviceSetup();
        if (deviceSetup == null) {
            Log.e(TAG, "saveClockXML() cannot save clocklist.xml.. deviceSetup for mDeviceId(" + mDeviceId + ") is null...");
            return false;
        }

        ArrayList<ClocksSetup> clockList = deviceSetup.getClockList();
        Log.d(TAG, "saveClockXML(): clockList:" + clockList);

        for (ClocksSetup setup : clockList) {
            Element rootChild = document.createElement("item");
            ClockList.appendChild(rootChild);

            Element childType = document.createElement("AppName");
            childType.setTextContent(setup.getClockName());
            rootChild.appendChild(childType);

            childType = document.createElement("PackageName");
            childType.setTextContent(setup.getPackageName());
            rootChild.appendChild(childType);

            childType = document.createElement("ClassName");
            childType.setTextContent(setup.getClassName());
            rootChild.appendChild(childType);

            childType = document.createElement("ImageFileName");
            childType.setTextContent(setup.getClockImageName());
            rootChild.appendChild(childType);

            childType = document.createElement("SettingFileName");
            childType.setTextContent(setup.getSettingFileName());
            rootChild.appendChild(childType);

            childType = document.createElement("PreLoad");
            childType.setTextContent(setup.getPreloadedState() ? "true" : "false");
            rootChild.appendChild(childType);

            childType = document.createElement("Version");
            childType.setTextContent(setup.getVersion());
            rootChild.appendChild(childType);

            // IsShown marks the idle clock. changeIdleClock rewrites it in place.
            childType = document.createElement("IsShown");
            childType.setTextContent(setup.getShownState() ? "true" : "false");
            rootChild.appendChild(childType);

            childType = document.createElement("AppCategory");
            childType.setTextContent(setup.getAppCategory());
            rootChild.appendChild(childType);

            childType = document.createElement("ClockType");
            childType.setTextContent(setup.getClockType());
            rootChild.appendChild(childType);
        }

        TransformerFactory factory = TransformerFactory.newInstance();
        Transformer transformer = factory.newTransformer();
        transformer.transform(new DOMSource(document), new StreamResult(file));
        if (file.exists()) {
            isSaveSuccess = true;
        }
        return isSaveSuccess;
    }

    /**
     * Replaces the text of the first element named by element in settings_result.xml and writes
     * the file back indented as UTF-8. If the file is missing, nothing happens and no file is
     * created. Every failure is only printed, never thrown.
     */
    public void saveSetting(String element, String value) {
        Log.d(TAG, "saveSetting():: element = " + element + ", value = " + value);
        InputStream inputStream = null;
        FileOutputStream fileOuputStream = null;
        StreamResult streamResult = null;

        try {
            File settingFile = new File(mDataFullPath + "settings_result.xml");
            if (settingFile.exists()) {
                Log.d(TAG, "saveSetting():: " + settingFile.getAbsolutePath() + "is exist");

                inputStream = new BufferedInputStream(new FileInputStream(settingFile));

                Document document = DocumentBuilderFactory.newInstance()
                        .newDocumentBuilder().parse(inputStream, null);

                // If no element has that tag name, item(0) is null and the NullPointerException is
                // caught below. The file is not touched in that case, because the output stream is
                // opened only after this point.
                Node newParent = document.getElementsByTagName(element).item(0);
                newParent.setTextContent(value);

                Transformer transformer = TransformerFactory.newInstance().newTransformer();
                transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
                transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                DOMSource source = new DOMSource(document);
                File file = new File(mDataFullPath + "settings_result.xml");
                // Opening this stream truncates the file, so it must stay after the parse and
                // update have succeeded.
                fileOuputStream = new FileOutputStream(file);
                streamResult = new StreamResult(fileOuputStream);

                transformer.transform(source, streamResult);

                Log.d(TAG, "saveSetting():: save setting finished");
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileOuputStream != null) {
                try {
                    fileOuputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                if (streamResult != null && streamResult.getOutputStream() != null) {
                    streamResult.getOutputStream().close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Marks exactly the clocks whose package matches idleClockPackageName as shown, both in
     * clocklist.xml and in the in-memory clock list. Every other clock is set to not shown.
     */
    public void changeIdleClock(String idleClockPackageName) {
        Log.i(TAG, "changeIdleClock() - idleClockPackageName = " + idleClockPackageName);

        File file = new File(mDataFullPath + "clocklist.xml");
        Log.d(TAG, "changeIdleClock file = " + file);

        FileInputStream fIn = null;
        BufferedInputStream bIn = null;
        try {
            // The stream is opened before the exists check, so a missing file ends in the
            // FileNotFoundException handler and the file step is skipped. The in-memory update
            // below still runs.
            fIn = new FileInputStream(file);
            if (file.exists()) {
                bIn = new BufferedInputStream(fIn);
                Log.d(TAG, "changeIdleClock() save to XML file, filepath = " + file.getAbsolutePath());
                if (file.exists()) {
                    try {
                        DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        Document document = documentBuilder.parse(bIn);
                        NodeList nodeList = document.getElementsByTagName("item");
                        Log.d(TAG, "nodelist size = " + nodeList.getLength());

                        // The first pass clears IsShown on every item, and the second pass sets it
                        // only on matches. This order guarantees that no earlier idle clock stays
                        // marked. If no package matches, every item ends up false. If several
                        // items share the package, all of them end up true.
                        int size = nodeList.getLength();
                        // change false to all items
                        for (int i = 0; i < size; i++) {
                            Element rootChild = (Element)nodeList.item(i);
                            // An item without an IsShown or PackageName child throws a
                            // NullPointerException. It is caught by the generic handler, and the
                            // file is left unwritten.
                            Element childType = (Element)rootChild.getElementsByTagName("IsShown").item(0);
                            childType.setTextContent("false");
                        }

                        for (int i = 0; i < size; i++) {
                            Element rootChild = (Element)nodeList.item(i);
                            Element childType = (Element)rootChild.getElementsByTagName("PackageName").item(0);
                            String packageName = childType.getTextContent();
                            if (packageName.equals(idleClockPackageName)) {
                                childType = (Element)rootChild.getElementsByTagName("IsShown").item(0);
                                childType.setTextContent("true");
                            }
                        }
                        TransformerFactory factory = TransformerFactory.newInstance();
                        Transformer transformer = factory.newTransformer();
                        // The file is written while its input stream is still open, and it is
                        // rewritten without indentation.
                        transformer.transform(new DOMSource(document), new StreamResult(file));

                        bIn.close();
                    } catch (ParserConfigurationException e) {
                        Log.e(TAG, "ParserConfigurationException e = " + e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            bIn.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fIn != null) {
                try {
                    fIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bIn != null) {
                try {
                    bIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // This runs whether or not the file update succeeded, so the in-memory list and
        // clocklist.xml can disagree after a failure.
        DeviceSetup deviceSetup = getDeviceSetup();
        if (deviceSetup != null) {
            ArrayList<ClocksSetup> clocksSetupList = deviceSetup.getClockList();
            if (clocksSetupList != null) {
                for(ClocksSetup clocksSetup : clocksSetupList) {
                    // A null idleClockPackageName leaves every clock not shown here. In the file
                    // pass, a null value likewise matches no item.
                    if (clocksSetup.getPackageName().equals(idleClockPackageName)) {
                        Log.d(TAG, "set idle clock to clocksSetupList in deviceSetup.");
                        clocksSetup.setShownState(true);
                    } else {
                        clocksSetup.setShownState(false);
                    }
                }
            }
        }
    }
}
