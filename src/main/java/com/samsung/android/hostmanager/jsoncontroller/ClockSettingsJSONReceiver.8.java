package com.samsung.android.hostmanager.jsoncontroller;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.wearablesettings.SettingsAppInfo;
import com.samsung.android.hostmanager.wearablesettings.SettingsClockPreviewInfo;
import com.samsung.android.hostmanager.wearablesettings.SettingsCondition;
import com.samsung.android.hostmanager.wearablesettings.SettingsItemAppsClockListItem;
import com.samsung.android.hostmanager.wearablesettings.SettingsItemCheckBox;
import com.samsung.android.hostmanager.wearablesettings.SettingsItemDynamicFragment;
import com.samsung.android.hostmanager.wearablesettings.SettingsItemInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ClockSettingsJSONReceiver implements JSONReceiver {

    private static final String TAG;

    private void SettingsTagParsing_SettingsFile(ArrayList<SettingsItemInfo> settingsItemInfoList, SettingsClockPreviewInfo settingsClockPreviewInfo, String destination, String id, SettingsAppInfo settingsAppInfo) {
        Log.i(TAG, "SettingsTagParsing_SettingsFile() - START");

        File file = new File(getDataFileDir(destination, id + "_settings.xml"));
        BufferedInputStream is = null;

        try {
            is = new BufferedInputStream(new FileInputStream(file));
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is, null);
            NodeList infoTag_Application_NL = document.getElementsByTagName("Application");
            Element device_TAG = (Element) infoTag_Application_NL.item(0);

            String settingFile_Type = device_TAG.getAttribute("type");
            String settingFile_PackageName = document.getElementsByTagName("PackageName").item(0).getTextContent();
            String settingFile_DisplayName = document.getElementsByTagName("DisplayName").item(0).getTextContent();
            String settingFile_ClockType = document.getElementsByTagName("ClockType").item(0).getTextContent();
            // Stays on the Application nodes when the MotherCondition type is not "RequiredMother"
            NodeList itemTag_InformationNode_NL = infoTag_Application_NL;
            Log.d(TAG, "settingFile_PackageName : " + settingFile_PackageName);
            Log.d(TAG, "settingFile_DisplayName : " + settingFile_DisplayName);
            Log.d(TAG, "settingFile_ClockType : " + settingFile_ClockType);

            settingsAppInfo.setType(settingFile_Type);
            settingsAppInfo.setPackageName(settingFile_PackageName);
            settingsAppInfo.setDisplayName(settingFile_DisplayName);

            if (!(settingFile_ClockType == null) && !settingFile_ClockType.isEmpty()) {
                settingsClockPreviewInfo.setSelectedClockType(settingFile_ClockType);
                Log.d(TAG, "settingFile_ClockType : " + settingFile_ClockType);
            }

            try {
                Element Mother_Condition_TAG = (Element) document.getElementsByTagName("MotherCondition").item(0);
                String Condition_type = Mother_Condition_TAG.getAttribute("type");
                String Condition_packageName = Mother_Condition_TAG.getAttribute("PackageName");
                String Condition_minVersionCode = Mother_Condition_TAG.getAttribute("minVersionCode");

                Log.d(TAG, "condition_type: " + Condition_type + ", condition_packageName: " + Condition_packageName + ", condition_minVersionCode: " + Condition_minVersionCode);

                if (Condition_type.equals("RequiredMother")) {
                    double minVersionCode = Double.valueOf(Condition_minVersionCode);
                    double CurrentMotherVersiCode = -1;
                    boolean isInstalled = false;

                    try {
                        HMApplication.getAppContext().getPackageManager().getApplicationInfo(Condition_packageName.toLowerCase(Locale.US),
                                PackageManager.GET_META_DATA);
                        PackageInfo pInfo = HMApplication.getAppContext().getPackageManager().getPackageInfo(Condition_packageName,
                                PackageManager.GET_META_DATA);

                        CurrentMotherVersiCode = pInfo.versionCode;
                        isInstalled = true;

                    } catch (PackageManager.NameNotFoundException e) {
                        isInstalled = false;
                        Log.d(TAG, "RequiredMother >> NameNotFoundException not installed the requiredPackage");
                    }


                    if (isInstalled && minVersionCode <= CurrentMotherVersiCode) {
                        Log.d(TAG, "__ onTrue __");
                        Element onTrue_TAG = (Element) Mother_Condition_TAG.getElementsByTagName("onTrue").item(0);
                        itemTag_InformationNode_NL = onTrue_TAG.getElementsByTagName("Item");
                    } else {
                        Log.d(TAG, "__ onFalse __");
                        Element onFalse_TAG = (Element) Mother_Condition_TAG.getElementsByTagName("onFalse").item(0);
                        itemTag_InformationNode_NL = onFalse_TAG.getElementsByTagName("Item");
                    }
                }

            } catch (Exception e) {
                Log.d(TAG, "Not exist MotherCondition !!");
                itemTag_InformationNode_NL = document.getElementsByTagName("Item");
            }

            settingsClockPreviewInfo.clearComplicationList();

            if (itemTag_InformationNode_NL != null) {
                int InformationNode_count = itemTag_InformationNode_NL.getLength();
                Log.d(TAG, "InformationNode_count : " + InformationNode_count);

                for (int i = 0; i < InformationNode_count; i++) {
                    Element InformationNode_e = (Element) itemTag_InformationNode_NL.item(i);
                    String infoNode_ID_attr = InformationNode_e.getAttribute("id");
                    String infoNode_TitleType_attr = InformationNode_e.getAttribute("title_type");
                    String infoNode_SettingType_attr = InformationNode_e.getAttribute("setting_type");
                    String infoNode_Conditional_attr = InformationNode_e.getAttribute("conditional");

                    if (infoNode_SettingType_attr.equals("noitem")) {
                        break;
                    }

                    String infoNode_Title_TAG = InformationNode_e.getElementsByTagName("Title").item(0).getTextContent();


                    SettingsItemInfo settingsItemInfo = new SettingsItemInfo();
                    settingsItemInfo.setID(infoNode_ID_attr);
                    settingsItemInfo.setTitleType(infoNode_TitleType_attr);
                    settingsItemInfo.setSettingType(infoNode_SettingType_attr);
                    settingsItemInfo.setTitle(infoNode_Title_TAG);
                    settingsItemInfo.setConditional(infoNode_Conditional_attr);

                    int infoNode_Conditional_attr_length = infoNode_Conditional_attr.length();

                    if (infoNode_Conditional_attr_length > 0) {
                        Element Condition_TAG = (Element) InformationNode_e.getElementsByTagName("Condition").item(0);
                        String condition_type = Condition_TAG.getAttribute("type");
                        String condition_element = InformationNode_e.getElementsByTagName("Condition").item(0).getTextContent();

                        SettingsCondition settingsCondition = new SettingsCondition(condition_type, condition_element);
                        settingsItemInfo.setCondition(settingsCondition);
                    }

                    if (infoNode_TitleType_attr.equals("title")) {
                        switch (infoNode_SettingType_attr) {
                            case "checkbox": {
                                SettingsItemCheckBox settingsItemCheckBox = new SettingsItemCheckBox();

                                Element CheckBox_TAG = (Element) InformationNode_e.getElementsByTagName("CheckBox").item(0);
                                settingsItemCheckBox.setChecked(CheckBox_TAG.getAttribute("checked"));
                                settingsItemInfo.setCheckBox(settingsItemCheckBox);
                                break;
                            }
                            case "inputbox":
                                settingsItemInfo.setSubTitle(InformationNode_e.getElementsByTagName("SubTitle").item(0).getTextContent());
                                break;
                            case "clock_dial":
                            case "clock_font":
                            case "clock_hand":
                            case "clock_color": {
                                NodeList TAG_View_NL = ((Element) InformationNode_e.getElementsByTagName("Fragment").item(0)).getElementsByTagName("View");
                                int TAG_View_NL_count = TAG_View_NL.getLength();

                                ArrayList<SettingsItemDynamicFragment> settingsItemDynamicFragmentList = new ArrayList<SettingsItemDynamicFragment>();
                                String categoryName;
                                String viewType;
                                String itemType;
                                int selected;
                                ArrayList<String> viewItems = new ArrayList<>();

                                for (int k = 0; k < TAG_View_NL_count; k++) {
                                    Element TAG_View_e = (Element) TAG_View_NL.item(k);
                                    categoryName = TAG_View_e.getAttribute("category_name");
                                    viewType = TAG_View_e.getAttribute("view_type");
                                    itemType = TAG_View_e.getAttribute("item_type");
                                    selected = Integer.valueOf(TAG_View_e.getAttribute("selected"));

                                    Log.d(TAG, "settingsItemDynamicFragmentList[" + k
                                            + "] = / categoryName : " + categoryName
                                            + " / viewType : " + viewType
                                            + " / itemType : " + itemType
                                            + " / selected : " + selected);

                                    NodeList TAG_ViewItem_NL = TAG_View_e.getElementsByTagName("ViewItem");

                                    if (TAG_ViewItem_NL != null) {
                                        int ViewItem_Count = TAG_ViewItem_NL.getLength();
                                        for (int m = 0; m < ViewItem_Count; m++) {
                                            viewItems.add(TAG_ViewItem_NL.item(m).getTextContent());
                                            Log.d(TAG, "TAG_ViewItem_NL.item(" + m + ").getTextContent() : " + TAG_ViewItem_NL.item(m).getTextContent());
                                        }
                                    }
                                    settingsItemDynamicFragmentList.add(new SettingsItemDynamicFragment(categoryName,
                                            viewType,
                                            itemType,
                                            selected,
                                            viewItems));
                                }

                                settingsItemInfo.setDynamicFragmentItemList(settingsItemDynamicFragmentList);
                                break;
                            }
                        }
                    } else {
                        String infoNode_SubTitle_TAG = InformationNode_e.getElementsByTagName("SubTitle").item(0).getTextContent();
                        switch (infoNode_SettingType_attr) {
                            case "checkbox": {
                                SettingsItemCheckBox settingsItemCheckBox = new SettingsItemCheckBox();

                                Element CheckBox_TAG = (Element) InformationNode_e.getElementsByTagName("CheckBox").item(0);
                                String id_TAG = CheckBox_TAG.getAttribute("id");
                                String checked_TAG = CheckBox_TAG.getAttribute("checked");

                                if (!id_TAG.isEmpty()) {
                                    settingsItemCheckBox.setId(id_TAG);
                                }
                                settingsItemCheckBox.setChecked(checked_TAG);

                                NodeList CheckBoxItem_TAG_NL = InformationNode_e.getElementsByTagName("CheckBoxItem");
                                int CheckBoxItem_TAG_NL_count = CheckBoxItem_TAG_NL.getLength();
                                String[] item = new String[CheckBoxItem_TAG_NL_count];

                                for (int j = 0; j < CheckBoxItem_TAG_NL_count; j++) {
                                    Element checkboxItem = (Element) CheckBoxItem_TAG_NL.item(j);
                                    item[j] = checkboxItem.getTextContent();
                                }

                                settingsItemCheckBox.setItem(item);
                                settingsItemInfo.setCheckBox(settingsItemCheckBox);
                                break;
                            }
                            case "listbox": {
                                // Parse AllList
                                Element AllList_TAG = (Element) InformationNode_e.getElementsByTagName("AllList").item(0);
                                String listType_TAG = AllList_TAG.getAttribute("list_type");
                                NodeList listType_NL = AllList_TAG.getElementsByTagName(listType_TAG);
                                int count = listType_NL.getLength();

                                settingsClockPreviewInfo.clearClockExtraInfoList();
                                String itemId = null;
                                String packageName = null;
                                String displayName = null;
                                String imageFileName = null;

                                for (int l = 0; l < count; l++) {
                                    Element listType_Element = (Element) listType_NL.item(l);
                                    itemId = listType_Element.getAttribute("id");
                                    packageName = listType_Element.getElementsByTagName("PackageName").item(0).getTextContent();
                                    displayName = listType_Element.getElementsByTagName("DisplayName").item(0).getTextContent();
                                    if (listType_Element.getElementsByTagName("ImageFileName") != null &&
                                            listType_Element.getElementsByTagName("ImageFileName").getLength() > 0) {
                                        imageFileName = listType_Element.getElementsByTagName("ImageFileName").item(0).getTextContent();
                                    }

                                    settingsClockPreviewInfo.addClockExtraInfo(itemId, packageName, displayName, imageFileName);
                                }

                                // Parsing SelectedList
                                Element SelectedList_TAG = (Element) InformationNode_e.getElementsByTagName("SelectedList").item(0);
                                listType_TAG = SelectedList_TAG.getAttribute("list_type");
                                listType_NL = SelectedList_TAG.getElementsByTagName(listType_TAG);
                                count = listType_NL.getLength();

                                SettingsItemAppsClockListItem[] settingsItemAppsClockListItem = new SettingsItemAppsClockListItem[count];

                                settingsClockPreviewInfo.clearComplicationList();

                                for (int l = 0; l < count; l++) {
                                    Element listType_Element = (Element) listType_NL.item(l);

                                    itemId = listType_Element.getAttribute("id");
                                    String location = listType_Element.getAttribute("location");
                                    packageName = listType_Element.getElementsByTagName("PackageName").item(0).getTextContent();
                                    displayName = listType_Element.getElementsByTagName("DisplayName").item(0).getTextContent();
                                    String screen = listType_Element.getElementsByTagName("Screen").item(0).getTextContent();

                                    settingsItemAppsClockListItem[l] = new SettingsItemAppsClockListItem(itemId, location, packageName, displayName,
                                            screen);

                                    settingsClockPreviewInfo.addComplication(location, itemId);
                                }

                                SettingsItemInfo[] newSettingsItemInfo = new SettingsItemInfo[count - 1];

                                for (int l = 0; l < count - 1; l++) {
                                    newSettingsItemInfo[l] = new SettingsItemInfo(settingsItemInfo);
                                    newSettingsItemInfo[l].setAppsClockListItem(settingsItemAppsClockListItem[l]);
                                    newSettingsItemInfo[l].setSubTitle(infoNode_SubTitle_TAG);

                                    settingsItemInfoList.add(newSettingsItemInfo[l]);
                                }

                                settingsItemInfo.setAppsClockListItem(settingsItemAppsClockListItem[count - 1]);
                                break;
                            }
                        }
                        settingsItemInfo.setSubTitle(infoNode_SubTitle_TAG);
                    }
                    settingsItemInfoList.add(settingsItemInfo);
                }
            } else {
                Log.e(TAG, "InformationNode is null!!!");
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            CommonUtils.showToast("Error while parsing " + id + "_settings.xml");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
