package com.samsung.android.hostmanager.jsoncontroller;
import android.util.Log;
import com.samsung.android.hostmanager.wearablesettings.SettingsAppInfo;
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



    private void setSettingsItemInfoValue(ArrayList<SettingsItemInfo> items, String pkgName, String wearablePkgName, SettingsAppInfo appInfo){
        File settingsXmlFile = new File(getDataFileDir(pkgName, wearablePkgName + "_settings.xml"));
        Log.d(TAG, "createResultFromSettingsXml settingsXmlFile = " + settingsXmlFile);

        DocumentBuilder dBuilder = null;
        InputStream inputStream = null;
        Document document = null;
        BufferedInputStream bufferedInputStream = null;
        try {
            dBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();

            inputStream = new FileInputStream(settingsXmlFile);

            if (settingsXmlFile.exists()) {
                bufferedInputStream = new BufferedInputStream(inputStream);
                try {
                    document = dBuilder.parse(bufferedInputStream);

                    Element app = (Element)document.getElementsByTagName("Application").item(0);
                    appInfo.setType(app.getAttribute("type"));

                    // SHOW INFORMATION FROM NodeList
                    NodeList informationNode = document.getElementsByTagName("Item");

                    Log.d(TAG, "informationNode.getLength():" + informationNode.getLength());

                    int cnt = informationNode.getLength();
                    int listSize = 0;
                    String id = null;
                    // keeps the last matched position when an id is not found
                    int position = 0;

                    //inner for cmp
                    int innerCnt = 0;

                    for (int i = 0; i < cnt; i++) {
                        Element is = (Element)informationNode.item(i);

                        id = is.getAttribute("id");
                        listSize = items.size();

                        for(innerCnt = 0; innerCnt < listSize; innerCnt++){
                            if(items.get(innerCnt).getID().compareTo(id) == 0){
                                position = innerCnt;
                                Log.d(TAG, "i:" + innerCnt);
                                break;
                            }
                        }
                        String title_type = is.getAttribute("title_type");
                        String setting_type = is.getAttribute("setting_type");
                        if (title_type.compareTo("title") == 0) {
                            if (setting_type.compareTo("checkbox") == 0) {
                                Element checkbox = (Element)is.getElementsByTagName("CheckBox").item(0);
                                String checked = checkbox.getAttribute("checked");
                                items.get(position).getCheckBox().setChecked(checked);
                            } else if (setting_type.compareTo("switch") == 0) {
                                Element switchBtn = (Element)is.getElementsByTagName("SwitchButton").item(0);
                                String switch_checked = switchBtn.getAttribute("switch_checked");
                                items.get(position).getSwitchBtn().setSwitchChecked(switch_checked);
                            }
                        } else {
                            if (setting_type.compareTo("checkbox") == 0) {
                                Element checkbox = (Element)is.getElementsByTagName("CheckBox").item(0);
                                String checked = checkbox.getAttribute("checked");
                                //if value is not same change subtitle too
                                if(items.get(position).getCheckBox().getChecked().compareTo(checked) != 0){
                                    items.get(position).getCheckBox().setChecked(checked);
                                    String[] checkboxItem = items.get(position).getCheckBox().getItem();
                                    String cardTitle = items.get(position).getSubTitle();
                                    //setSubTitle
                                    if(checkboxItem.length > 0){
                                        if(checkboxItem[0].compareTo(cardTitle) == 0){
                                            items.get(position).setSubTitle(checkboxItem[1]);
                                        } else {
                                            items.get(position).setSubTitle(checkboxItem[0]);
                                        }
                                    }
                                }
                            } else if (setting_type.compareTo("dual_clock") == 0) {
                                Element subTitle_tag = (Element)is.getElementsByTagName("SubTitle").item(0);
                                String dual_clock = subTitle_tag.getTextContent();
                                items.get(position).setSubTitle(dual_clock);
                            } else if (setting_type.compareTo("switch") == 0) {
                                Element switchBtn = (Element)is.getElementsByTagName("SwitchButton").item(0);
                                String switch_checked = switchBtn.getAttribute("switch_checked");

                                //if value is not same change subtitle too
                                if(items.get(position).getSwitchBtn().getSwitchChecked().compareTo(switch_checked) != 0){
                                    items.get(position).getSwitchBtn().setSwitchChecked(switch_checked);
                                    String[] switchBtnItem = items.get(position).getSwitchBtn().getItem();
                                    String cardTitle = items.get(position).getSubTitle();
                                    //setSubTitle
                                    if(switchBtnItem.length > 0){
                                        if(switchBtnItem[0].compareTo(cardTitle) == 0){
                                            items.get(position).setSubTitle(switchBtnItem[1]);
                                        } else {
                                            items.get(position).setSubTitle(switchBtnItem[0]);
                                        }
                                    }
                                }
                            } else if (setting_type.compareTo("inputbox") == 0) {
                                Element subTitle_tag = (Element)is.getElementsByTagName("SubTitle").item(0);
                                String subTitle = subTitle_tag.getTextContent();
                                items.get(position).setSubTitle(subTitle);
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
            if (inputStream != null)
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (bufferedInputStream != null)
                try {
                    bufferedInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }
}
