package com.samsung.android.hostmanager.setup;
import android.util.Log;
import com.samsung.android.hostmanager.jsoncontroller.ClockSettingsJSONReceiver;
import com.samsung.android.hostmanager.manager.ISetupManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Abstract base that keeps setup state as XML files under mDataFullPath. Every file name is
 * appended to that prefix directly, so the prefix must already end with a path separator.
 */
public abstract class SetupManager implements ISetupManager {
    private static final String TAG;
    private String mDataFullPath = null;
    private String mDeviceId;

    @Override
    public void changeIdleWatchfaceandSendJson(String className) {
        changeIdleClock(className);
        ClockSettingsJSONReceiver.getInstance().sendClockChangeOrder(className, this.mDeviceId);
    }

    public void changeIdleFont(String selectedFontFamilyName) {
        String str = TAG;
        // The path is a plain concatenation, e.g. prefix "/data/x/" gives "/data/x/fontlist.xml".
        File xmlFile = new File(this.mDataFullPath + "fontlist.xml");
        Log.d(str, "changeIdleFont file = " + xmlFile);
        FileInputStream isFileStream = null;
        InputStream isXmlStream = null;
        try {
            // A missing file makes this constructor throw, so the method ends in the
            // FileNotFoundException handler and nothing is written. The exists() checks below are
            // reached only when the file was opened.
            isFileStream = new FileInputStream(xmlFile);
            if (xmlFile.exists()) {
                isXmlStream = new BufferedInputStream(isFileStream);
                Log.d(str, "changeIdleFont() save to XML file, filepath = " + xmlFile.getAbsolutePath());
                if (xmlFile.exists()) {
                    try {
                        // The whole file is parsed into memory before anything is written back.
                        // Any item lacking an IsShown or FamilyName child throws in the loops; the
                        // generic handler catches it before transform runs, so the file stays
                        // unchanged.
                        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(isXmlStream);
                        NodeList n = document.getElementsByTagName("item");
                        Log.d(str, "nodelist size = " + n.getLength());
                        int nListTotal = n.getLength();
                        // Hide every font first, then show only the selected family
                        for (int j = 0; j < nListTotal; j++) {
                            Element element = (Element) n.item(j);
                            if (element.getElementsByTagName("IsShown").item(0).getTextContent().equals("true")) {
                                element.getElementsByTagName("IsShown").item(0).setTextContent("false");
                            }
                        }
                        // The match is exact and case-sensitive. Every item with that family is
                        // shown, and with no match all items stay hidden.
                        for (int i = 0; i < nListTotal; i++) {
                            Element e1 = (Element) n.item(i);
                            if (e1.getElementsByTagName("FamilyName").item(0).getTextContent().equals(selectedFontFamilyName)) {
                                e1.getElementsByTagName("IsShown").item(0).setTextContent("true");
                            }
                        }
                        TransformerFactory factory = TransformerFactory.newInstance();
                        Transformer transformer = factory.newTransformer();
                        DOMSource source = new DOMSource(document);
                        // The same file is overwritten in place with default transformer settings,
                        // so the output carries no indentation.
                        StreamResult result = new StreamResult(xmlFile);
                        transformer.transform(source, result);
                    } catch (ParserConfigurationException e1) {
                        Log.e(TAG, "ParserConfigurationException e = " + e1);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    } finally {
                        try {
                            // Closing the buffered stream also closes the file stream beneath it.
                            // The outer finally closes both again, which these streams accept.
                            isXmlStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (isFileStream != null) {
                try {
                    isFileStream.close();
                } catch (IOException e4) {
                    e4.printStackTrace();
                }
            }
            if (isXmlStream != null) {
                try {
                    isXmlStream.close();
                } catch (IOException e42) {
                    e42.printStackTrace();
                }
            }
        }
    }

    public void changeIdleIME(String className) {
        String str = TAG;
        File xmlFile = new File(this.mDataFullPath + "imelist.xml");
        Log.d(str, "changeIdleIME file = " + xmlFile);
        FileInputStream isFileStream = null;
        InputStream isXmlStream = null;
        try {
            isFileStream = new FileInputStream(xmlFile);
            if (xmlFile.exists()) {
                isXmlStream = new BufferedInputStream(isFileStream);
                Log.d(str, "changeIdleIME() save to XML file, filepath = " + xmlFile.getAbsolutePath());
                if (xmlFile.exists()) {
                    try {
                        // Same rule as for fonts: any item without IsShown or ClassName aborts the
                        // rewrite and leaves the file as it was.
                        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(isXmlStream);
                        NodeList n = document.getElementsByTagName("item");
                        Log.d(str, "nodelist size = " + n.getLength());
                        int nListTotal = n.getLength();
                        // Hide every IME first, then show only the selected class
                        for (int j = 0; j < nListTotal; j++) {
                            Element element = (Element) n.item(j);
                            if (element.getElementsByTagName("IsShown").item(0).getTextContent().equals("true")) {
                                element.getElementsByTagName("IsShown").item(0).setTextContent("false");
                            }
                        }
                        // The IME is matched by ClassName exactly. Duplicates are all shown, and
                        // with no match every IME stays hidden.
                        for (int i = 0; i < nListTotal; i++) {
                            Element e1 = (Element) n.item(i);
                            if (e1.getElementsByTagName("ClassName").item(0).getTextContent().equals(className)) {
                                e1.getElementsByTagName("IsShown").item(0).setTextContent("true");
                            }
                        }
                        TransformerFactory factory = TransformerFactory.newInstance();
                        Transformer transformer = factory.newTransformer();
                        DOMSource source = new DOMSource(document);
                        StreamResult result = new StreamResult(xmlFile);
                        transformer.transform(source, result);
                    } catch (ParserConfigurationException e1) {
                        Log.e(TAG, "ParserConfigurationException e = " + e1);
                    } catch (Exception e22) {
                        Log.e(TAG, "Exception e = " + e22);
                    } finally {
                        try {
                            isXmlStream.close();
                        } catch (IOException e42222) {
                            e42222.printStackTrace();
                        }
                    }
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (isFileStream != null) {
                try {
                    isFileStream.close();
                } catch (IOException e4) {
                    e4.printStackTrace();
                }
            }
            if (isXmlStream != null) {
                try {
                    isXmlStream.close();
                } catch (IOException e42) {
                    e42.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds a fresh settings_result.xml, replacing any existing file. Only smartrelay,
     * wakeupbygesture and powerkeydoublepressing come from the caller; the other children get
     * fixed values. The order of the children is the order of the appends below.
     */
    public void createInitialSyncSettings(String smartRelay, String wakeByGesture, String keyGuard) {
        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            Document document = documentBuilderFactory.newDocumentBuilder().newDocument();
            Element root = document.createElement("root");
            document.appendChild(root);
            Element smartRelayTag = document.createElement("smartrelay");
            root.appendChild(smartRelayTag);
            smartRelayTag.setTextContent(smartRelay);
            Element wakeupByGestureTag = document.createElement("wakeupbygesture");
            root.appendChild(wakeupByGestureTag);
            wakeupByGestureTag.setTextContent(wakeByGesture);
            Element safetyTag = document.createElement("safety");
            root.appendChild(safetyTag);
            safetyTag.setTextContent("true");
            Element alwaysOnClockTag = document.createElement("alwaysonclock");
            root.appendChild(alwaysOnClockTag);
            alwaysOnClockTag.setTextContent("false");
            Element powerKeyDoublePressingTag = document.createElement("powerkeydoublepressing");
            root.appendChild(powerKeyDoublePressingTag);
            powerKeyDoublePressingTag.setTextContent(keyGuard);
            Element musicControlTag = document.createElement("musiccontroller");
            root.appendChild(musicControlTag);
            musicControlTag.setTextContent("true");
            Element clockColorTag = document.createElement("clockcolor");
            root.appendChild(clockColorTag);
            clockColorTag.setTextContent("0");
            Element phoneNumberAccessTag = document.createElement("contacts");
            root.appendChild(phoneNumberAccessTag);
            phoneNumberAccessTag.setTextContent("true");
            Element call_logsAccessTag = document.createElement("logs");
            root.appendChild(call_logsAccessTag);
            call_logsAccessTag.setTextContent("true");
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // These keys are the standard OutputKeys names for encoding and indentation.
            transformer.setOutputProperty("encoding", "utf-8");
            transformer.setOutputProperty("indent", "yes");
            DOMSource source = new DOMSource(document);
            File resultFile = new File(this.mDataFullPath + "settings_result.xml");
            // FileOutputStream truncates the existing file before the transform writes.
            OutputStream out = new BufferedOutputStream(new FileOutputStream(resultFile));
            try {
                transformer.transform(source, new StreamResult(out));
            } finally {
                // Closing flushes the buffered output. A transform failure still closes the stream
                // before the outer handlers log it.
                out.close();
            }
        } catch (ParserConfigurationException e4) {
            e4.printStackTrace();
        } catch (Exception e22) {
            e22.printStackTrace();
        }
    }

    /**
     * Returns the AppName of the first item whose ClassName equals name. Returns null when the
     * file is absent, nothing matches, or parsing fails. Only an IOException from closing the
     * stream reaches the caller.
     */
    public String getWappListDisplayName(String name) throws IOException {
        File file = new File(this.mDataFullPath + "wapplist.xml");
        Log.e(TAG, "getWappListDisplayName() name = " + name);
        if (file.exists()) {
            InputStream inputStream = null;
            try {
                inputStream = new BufferedInputStream(new FileInputStream(file));
                NodeList n = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputStream).getElementsByTagName("item");
                int nListTotal = n.getLength();
                for (int i = 0; i < nListTotal; i++) {
                    Element e = (Element) n.item(i);
                    // Both children are read before the compare. A non-matching item without
                    // ClassName or AppName therefore still throws and ends the search with null.
                    String tempClassName = e.getElementsByTagName("ClassName").item(0).getTextContent();
                    String returnString = e.getElementsByTagName("AppName").item(0).getTextContent();
                    if (tempClassName.equals(name)) {
                        // The stream is closed here before returning, and the finally block closes
                        // it once more.
                        inputStream.close();
                        Log.e(TAG, "getWappListDisplayName() returnString = " + returnString);
                        return returnString;
                    }
                    // This is logged once for every item that does not match, not only when the
                    // search fails.
                    Log.e(TAG, "getWappListDisplayName() nothing");
                }
                inputStream.close();
            } catch (ParserConfigurationException e3) {
                Log.e(TAG, "getWappListDisplayName()  ParserConfigurationException e = " + e3);
            } catch (Exception e22) {
                Log.e(TAG, "getWappListDisplayName()  Exception e = " + e22);
                e22.printStackTrace();
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
            }
        }
        return null;
    }
}
