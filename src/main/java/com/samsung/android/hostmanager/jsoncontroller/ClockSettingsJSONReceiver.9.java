package com.samsung.android.hostmanager.jsoncontroller;

import android.util.Log;
import com.samsung.android.hostmanager.wearablesettings.SettingsAppInfo;
import com.samsung.android.hostmanager.wearablesettings.SettingsClockPreviewInfo;
import com.samsung.android.hostmanager.wearablesettings.SettingsItemAppsClockListItem;
import com.samsung.android.hostmanager.wearablesettings.SettingsItemInfo;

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

public class ClockSettingsJSONReceiver implements JSONReceiver {

    private static final String TAG;

    /**
     * Reads the result XML file and applies its values to the settings items and
     * to the complications of the clock preview.
     */
    private void ResultTagParsing_ResultFile(ArrayList<SettingsItemInfo> settingsItemInfoList, SettingsClockPreviewInfo settingsClockPreviewInfo, String dataPath, String cp_pkg, SettingsAppInfo settingsAppInfo) {
        Log.i(TAG, "ResultTagParsing_ResultFile() - START");

        File resultXmlFile = new File(getDataFileDir(dataPath, cp_pkg + "_result.xml"));
        Log.i(TAG, "ResultTagParsing_ResultFile resultXmlFile = " + resultXmlFile);

        InputStream settingsXmlStream = null;
        FileInputStream settingsFileStream = null;
        InputStream resultXmlStream = null;
        DocumentBuilderFactory resultFactory = null;
        DocumentBuilder resultBuilder = null;
        Document settingsXmlDoc = null;
        Document resultXmlDoc = null;
        Element resultElement = null;
        int findIndex = 0;

        try {
            resultFactory = DocumentBuilderFactory.newInstance();
            resultBuilder = resultFactory.newDocumentBuilder();
            // An absent or empty result file leaves every settings item and the preview unchanged.
            if (resultXmlFile.exists() && resultXmlFile.length() > 0) {
                resultXmlStream = new FileInputStream(resultXmlFile);
                // The buffered wrapper replaces the reference to the raw stream, so the finally
                // block has a single stream to close.
                resultXmlStream = new BufferedInputStream(resultXmlStream);

                // Any exception while parsing or applying is logged and ends the loop over Items.
                // There is no rollback of items already changed.
                try {
                    resultXmlDoc = resultBuilder.parse(resultXmlStream);
                    NodeList ResultXmlNodeList = resultXmlDoc.getElementsByTagName("Item");

                    int resultXmlNodeList_count = ResultXmlNodeList.getLength();
                    Log.d(TAG, "resultXmlNodeList.getLength() : " + ResultXmlNodeList.getLength());

                    for (int i=0; i<resultXmlNodeList_count; i++) {
                        resultElement = (Element) ResultXmlNodeList.item(i);
                        String string_id = resultElement.getAttribute("id");

                        Log.d(TAG, "string_id : " + string_id);

                        int settingsItemInfoList_count = settingsItemInfoList.size();
                        Log.d(TAG, "settingsItemInfoList_count : " + settingsItemInfoList_count);

                        for (int j = 0; j < settingsItemInfoList_count; j++) {
                            String settingsItemInfoId = settingsItemInfoList.get(j).getID();
                            if (settingsItemInfoId.equals(string_id)) {
                                // findIndex is never reset. When no settings item has this id, it
                                // keeps its previous value (0 for the first Item), and the values
                                // below go to that item.
                                findIndex = j;
                                break;
                            }
                        }
                        Log.i(TAG, "findIndex : " + findIndex);

                        String settings_title_type = resultElement.getAttribute("title_type");
                        String settings_result_sub_type = resultElement.getAttribute("setting_type");

                        // For title items the checked value is copied as is, with no subtitle
                        // change. Category and sampler items carry nothing to apply.
                        if (settings_title_type.equals("title")) {
                            switch (settings_result_sub_type) {
                                case "checkbox":
                                    NodeList settingsItemCheckBoxNodeList_2 = resultElement.getElementsByTagName("CheckBox");
                                    // Only the first CheckBox under the Item is read. An Item with
                                    // no CheckBox throws and ends processing through the inner
                                    // catch.
                                    Element settingsItemCheckBoxElement_2 = (Element) settingsItemCheckBoxNodeList_2.item(0);
                                    String settingsItemCheckBoxChecked = settingsItemCheckBoxElement_2.getAttribute("checked");
                                    settingsItemInfoList.get(findIndex).getCheckBox().setChecked(settingsItemCheckBoxChecked);
                                    break;

                                case "category":
                                    break;

                                case "sampler":
                                    break;
                            }
                        } else {
                            // Any setting_type other than checkbox, inputbox or listbox is
                            // ignored.
                            switch (settings_result_sub_type) {
                                case "checkbox":
                                    NodeList settingsItemCheckBoxNodeList = resultElement.getElementsByTagName("CheckBox");
                                    Element settingsItemCheckBoxElement = (Element) settingsItemCheckBoxNodeList.item(0);
                                    String settingsItemCheckBoxChecked_2 = settingsItemCheckBoxElement.getAttribute("checked");
                                    // Only a real change of state updates the checkbox, so the
                                    // subtitle toggles once per change and not on every result
                                    // file.
                                    if (settingsItemInfoList.get(findIndex).getCheckBox().getChecked().equals(settingsItemCheckBoxChecked_2) == false) {
                                        settingsItemInfoList.get(findIndex).getCheckBox().setChecked(settingsItemCheckBoxChecked_2);
                                        String[] settingsItemInfoItem = settingsItemInfoList.get(findIndex).getCheckBox().getItem();
                                        String settingsItemInfoSubTtitle = settingsItemInfoList.get(findIndex).getSubTitle();
                                        if (settingsItemInfoItem.length > 0) {
                                            // Toggles the subtitle between the two labels: it
                                            // becomes item[1] if it showed item[0], and item[0]
                                            // otherwise.
                                            if (settingsItemInfoItem[0].equals(settingsItemInfoSubTtitle)) {
                                                settingsItemInfoList.get(findIndex).setSubTitle(settingsItemInfoItem[1]);
                                            } else {
                                                settingsItemInfoList.get(findIndex).setSubTitle(settingsItemInfoItem[0]);
                                            }
                                        }
                                    }
                                    break;

                                case "inputbox":
                                    NodeList settingsItemSubTitleNodeList = resultElement.getElementsByTagName("SubTitle");
                                    // Only the first SubTitle is used, and its full text content
                                    // becomes the subtitle.
                                    Element settingsItemSubtitleElement = (Element) settingsItemSubTitleNodeList.item(0);
                                    String settingsItemSubTitleText_2 = settingsItemSubtitleElement.getTextContent();
                                    settingsItemInfoList.get(findIndex).setSubTitle(settingsItemSubTitleText_2);
                                    break;

                                case "listbox":
                                    File settingsXmlFile = new File(getDataFileDir(dataPath, cp_pkg + "_settings.xml"));
                                    Log.i(TAG, "ResultTagParsing_ResultFile settingsXmlFile = " + settingsXmlFile);
                                    // A missing settings file throws here, before the exists()
                                    // check. The outer catch then stops all remaining Items, and
                                    // the items already updated keep their new values.
                                    settingsFileStream = new FileInputStream(settingsXmlFile);
                                    if (settingsXmlFile.exists()) {
                                        settingsXmlStream = new BufferedInputStream(settingsFileStream);
                                        settingsXmlDoc = resultBuilder.parse(settingsXmlStream);
                                    }

                                    if (settingsXmlDoc != null) {
                                        // The AllList root names, in its list_type attribute, the
                                        // tag of the entries to scan.
                                        Element settingsRoot = (Element) settingsXmlDoc.getElementsByTagName("AllList").item(0);
                                        String settingsRootType = settingsRoot.getAttribute("list_type");
                                        NodeList settingsXmlNodeList = settingsRoot.getElementsByTagName(settingsRootType);
                                        int settingsXmlNodeList_count = settingsXmlNodeList.getLength();
                                        NodeList resultItemNodeList2 = resultElement.getElementsByTagName("DisplayInformation");
                                        Element resultElement2;
                                        int resultXmlNodeList_count_2 = resultItemNodeList2.getLength();

                                        // The complication list is rebuilt from scratch by every
                                        // listbox Item, so only the complications of the last
                                        // listbox Item in the file remain.
                                        settingsClockPreviewInfo.clearComplicationList();
                                        String settings_id = "";
                                        for (int k = 0; k < resultXmlNodeList_count_2; k++) {
                                            resultElement2 = (Element) resultItemNodeList2.item(k);
                                            String result_id = resultElement2.getAttribute("id");
                                            resultElement2.getTextContent();
                                            String result_location = resultElement2.getAttribute("location");
                                            String settings_displayName = null;
                                            // Package name element of the matching (or, with no match, the last) settings entry
                                            Element settings_packageNameElement = null;

                                            // Stops at the first entry whose id equals result_id.
                                            // The display name is taken only from that entry.
                                            for (int l = 0; l < settingsXmlNodeList_count; l++) {
                                                Element settings_element = (Element) settingsXmlNodeList.item(l);
                                                settings_id = settings_element.getAttribute("id");
                                                Element settings_displayElement = (Element) settings_element.getElementsByTagName("DisplayName").item(0);
                                                settings_packageNameElement = (Element) settings_element.getElementsByTagName("PackageName").item(0);
                                                Log.i(TAG, "result_id : " + result_id);
                                                Log.i(TAG, "settings_id : " + settings_id);
                                                Log.i(TAG, "settings_displayElement : " + settings_displayElement.getTextContent());
                                                Log.i(TAG, "settings_packageNameElement : " + settings_packageNameElement.getTextContent());
                                                if (settings_id.equals(result_id)) {
                                                    Log.i(TAG, "settings_id equal to result_id!!!");
                                                    Log.i(TAG, "set settings_diplayName to result_displayName.");
                                                    settings_displayName = settings_displayElement.getTextContent();
                                                    break;
                                                }
                                            }

                                            SettingsItemAppsClockListItem settingsItemAppsClockListItem = settingsItemInfoList.get(findIndex).getAppsClockListItem();
                                            if (settingsItemAppsClockListItem != null) {
                                                settingsItemAppsClockListItem.setID(result_id);
                                                if (settings_packageNameElement != null)
                                                    settingsItemAppsClockListItem.setPackageName(settings_packageNameElement.getTextContent());
                                                settingsItemAppsClockListItem.setDisplayName(settings_displayName);
                                                settingsItemAppsClockListItem.setLocation(result_location);
                                            } else {
                                                Log.e(TAG, "settingsItemAppsClockListItem is null!!!");
                                            }

                                            // If no settings entry has result_id,
                                            // settings_displayName stays null and the subtitle is
                                            // set to null.
                                            settingsItemInfoList.get(findIndex).setSubTitle(settings_displayName);
                                            settingsClockPreviewInfo.addComplication(result_location, result_id);
                                            // Each DisplayInformation goes to the next settings
                                            // item in order, starting at the matched one. For
                                            // example, a match at index 3 with three entries fills
                                            // items 3, 4 and 5 and leaves findIndex at 6, which
                                            // the next Item keeps if its id matches nothing.
                                            findIndex++;
                                        }
                                    }
                                    // The settings streams are closed per listbox Item because a
                                    // later listbox Item opens them again.
                                    try { settingsFileStream.close(); } catch (IOException e) { e.printStackTrace(); }
                                    if (settingsXmlStream != null) {
                                        try {
                                            settingsXmlStream.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } finally {
            // Closing the buffered stream also closes the FileInputStream it wraps.
            if (resultXmlStream != null) {
                try {
                    resultXmlStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
