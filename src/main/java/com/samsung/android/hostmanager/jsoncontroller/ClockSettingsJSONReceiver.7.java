package com.samsung.android.hostmanager.jsoncontroller;
import android.util.Log;
import com.samsung.android.hostmanager.wearablesettings.SettingsClockPreviewInfo;
import com.samsung.android.hostmanager.wearablesettings.SettingsItemAppsClockListItem;
import com.samsung.android.hostmanager.wearablesettings.SettingsItemInfo;
import com.samsung.android.hostmanager.wearablesettings.datamodels.ClockExtraInfo;
import com.samsung.android.hostmanager.wearablesettings.datamodels.Color;
import com.samsung.android.hostmanager.wearablesettings.datamodels.Complication;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ClockSettingsJSONReceiver implements JSONReceiver {
    private static final String TAG;

    private void PreviewTagParsing_ResultFile (ArrayList<SettingsItemInfo> appsClockListItemInfo, SettingsClockPreviewInfo previewInfo, String portNumber, String packageName) {
        int complicationCount;
        NodeList itemList;

        Log.i(TAG, "PreviewTagParsing_ResultFile() - START");

        FileInputStream fileInputStream = null;
        InputStream inputStream = null;
        File resultXmlFile = new File(getDataFileDir(portNumber, packageName + "_result.xml"));
        Log.d(TAG, "PreviewTagParsing_ResultFile() - resultXmlFile : " + resultXmlFile);
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document resultDoc = null;

            if (resultXmlFile.exists() && resultXmlFile.length() > 0) {
                fileInputStream = new FileInputStream(resultXmlFile);
                inputStream = new BufferedInputStream(fileInputStream);

                resultDoc = dBuilder.parse(inputStream);
            }

            if (resultDoc != null){
                try {
                    Element BackgroundListItem;
                    BackgroundListItem = (Element)resultDoc.getElementsByTagName("Background").item(0);
                    if (BackgroundListItem == null) {
                        Log.e(TAG, "No Background!!!");
                    } else {
                        ArrayList<String> bgList = new ArrayList<String>();
                        bgList.add(BackgroundListItem.getTextContent());
                        previewInfo.getBGInfo().setSelectedBGList(previewInfo.getClockHandsInfo(), bgList);
                    }

                    BackgroundListItem = (Element)resultDoc.getElementsByTagName("Dial").item(0);
                    if (BackgroundListItem == null) {
                        Log.e(TAG, "No Dial!!!");
                    } else {
                        previewInfo.getDialsInfo().setSelectedGroup(BackgroundListItem.getTextContent());
                    }

                    BackgroundListItem = (Element)resultDoc.getElementsByTagName("ClockHands").item(0);
                    if (BackgroundListItem == null) {
                        Log.e(TAG, "No ClockHands!!!");
                    } else {
                        previewInfo.getClockHandsInfo().setSelectedGroup(BackgroundListItem.getTextContent());
                    }

                    BackgroundListItem = (Element)resultDoc.getElementsByTagName("Font").item(0);
                    if (BackgroundListItem != null) {
                        previewInfo.getFontsInfo().setSelectedGroup(BackgroundListItem.getTextContent());
                    }

                    BackgroundListItem = (Element)resultDoc.getElementsByTagName("Color").item(0);
                    if (BackgroundListItem == null) {
                        Log.e(TAG, "No Color!!!");
                    } else {
                        Color color = new Color(BackgroundListItem.getAttribute("id"), BackgroundListItem
                                .getAttribute("r"), BackgroundListItem
                                .getAttribute("g"), BackgroundListItem
                                .getAttribute("b"), BackgroundListItem
                                .getAttribute("a"), BackgroundListItem.getTextContent());
                        previewInfo.setSelectedColor(previewInfo.getDialsInfo().getSelectedGroup(), color);
                    }

                    BackgroundListItem = (Element)resultDoc.getElementsByTagName("Style").item(0);
                    if (BackgroundListItem == null) {
                        Log.e(TAG, "No Style!!!");
                    } else {
                        previewInfo.setSelectedStyleGroup(BackgroundListItem.getTextContent());
                    }

                    itemList = resultDoc.getElementsByTagName("Complication");
                    if (itemList == null) {
                        Log.e(TAG, "No Complication!!!");
                        complicationCount = 0;
                    } else {
                        complicationCount = itemList.getLength();
                        Log.d(TAG, "complicationItemLength : " + itemList.getLength());
                    }

                    ArrayList<ClockExtraInfo> clockExtraInfoList = previewInfo.getClockExtraInfoList();

                    for (int i = 0; i < complicationCount; i++) {
                        Element ComplicationListItem = (Element) itemList.item(i);

                        String id = ComplicationListItem.getAttribute("id");
                        String displayName = ComplicationListItem.getTextContent();

                        Element shortcut = (Element)(ComplicationListItem.getElementsByTagName("Shortcut").item(0));
                        String pkgId = null;
                        if (shortcut == null) {
                            Log.e(TAG, "shortcut is null!!!");
                        }else {
                            pkgId = shortcut.getElementsByTagName("PkgId").item(0).getTextContent();
                        }

                        String location = ComplicationListItem.getAttribute("location");

                        Log.d(TAG, "id : " + id + " / name : " + displayName + " / location : " + location);

                        // shortcut ids may carry a trailing line and the package id; keep only the leading part
                        if (id != null && id.contains("shortcut")){
                            Log.d(TAG, "id.contains(\"shortcut\")");
                            if (id.contains("\n")){
                                Log.d(TAG, "id.contains(\"\\n\")");
                                id = id.split("\n")[0];
                            }

                            if (pkgId != null){
                                if (id.contains(pkgId)){
                                    Log.d(TAG, "id.contains(pkgId)");
                                    id = id.split(pkgId)[0];
                                }
                            } else {
                                Log.e(TAG, "pkgId is null!!!");
                            }
                            Log.e(TAG, "id = " + id + ", location = " + location);
                        }

                        Complication item = previewInfo.getCurrentComplication(location);
                        if (item != null) {
                            item.setID(id);

                            Element dDay = (Element)(ComplicationListItem.getElementsByTagName("D-Day").item(0));
                            if (dDay != null) {
                                String dDay_Date = dDay.getElementsByTagName("Date").item(0).getTextContent();
                                String dDay_Text = dDay.getElementsByTagName("Text").item(0).getTextContent();
                                item.setUTC_D_day(dDay_Date);
                                item.setHintText_D_day(dDay_Text);
                            }

                            if (shortcut != null) {
                                if (pkgId != null) {
                                    item.setShortcutAppClassName(pkgId);
                                }else {
                                    Log.e(TAG, "pkgId is null!!!");
                                }
                            }else {
                                Log.e(TAG, "shortcut is null!!!");
                            }
                        }

                        for (SettingsItemInfo item_ : appsClockListItemInfo) {
                            SettingsItemAppsClockListItem AppsClockListItem = item_.getAppsClockListItem();
                            if (AppsClockListItem != null && AppsClockListItem.getLocation().equals(location)) {
                                AppsClockListItem.setID(id);
                                for (ClockExtraInfo ci : clockExtraInfoList) {
                                    if (ci.getID().equals(id)) {
                                        AppsClockListItem.setPackageName(ci.getPackageName());
                                        AppsClockListItem.setDisplayName(ci.getDisplayName());
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (inputStream != null) {
                // the file was read but gave no document
                Log.e(TAG, "resultRoot is null!!!");
                Log.e(TAG, "result.xml is not exist!!!");
            }

        } catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
        }

        Log.i(TAG, "PreviewTagParsing_ResultFile - END");
    }
}
