package com.samsung.android.hostmanager.jsoncontroller;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.ClocksSetup;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.service.HMSetupHandler;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.wearablesettings.SettingsAppInfo;
import com.samsung.android.hostmanager.wearablesettings.SettingsClockPreviewInfo;
import com.samsung.android.hostmanager.wearablesettings.SettingsCondition;
import com.samsung.android.hostmanager.wearablesettings.SettingsItemCheckBox;
import com.samsung.android.hostmanager.wearablesettings.SettingsItemInfo;
import com.samsung.android.hostmanager.wearablesettings.SettingsItemSwitchBtn;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ClockSettingsJSONReceiver implements JSONReceiver {
    private static final String TAG;

    public boolean uninstallWatchFace(String deviceId, String filePath, String sceneName) {
        Log.i(TAG, "uninstallWatchFace()");
        if (sceneName.equals("pre-unique")) {
            JSONObject jsonMsg = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_UNIQUE_CLOCK_DEL_REQ, deviceId, filePath);
            JSONSender.getInstance().sendNotSecureMessage(jsonMsg.toString());

            // Remove the clock from the setup list.
            removeClocksSetupFromList(filePath, deviceId);
            Message msg = HMSetupHandler.getInstance().obtainMessage(6009);
            Bundle bundle = new Bundle();
            bundle.putString("deviceId", deviceId);
            bundle.putString("PackageName", filePath);
            bundle.putInt("reason", 1);
            msg.setData(bundle);
            msg.sendToTarget();
        } else if (sceneName.equals("pre-watchface") || sceneName.equals("pre-watchface-single")) {
            JSONObject jsonMsg = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WATCHFACE_UNINSTALL_REQ, deviceId, filePath);
            JSONSender.getInstance().sendNotSecureMessage(jsonMsg.toString());
        } else {
            Log.e(TAG, "Ignore 3rd party watchface restore.");
        }
        return true;
    }

    private ArrayList<ClocksSetup> readCreateClockListXML(String deviceId) throws Exception
    {
        String clockListFile = ManagerUtils.getSetupMgr(deviceId).getDataFullPath() + "create_clocklist.xml";
        File CreateClockList_xml = new File(clockListFile);
        Log.d(TAG, "readCreateClockListXML file = " + CreateClockList_xml);
        ArrayList<ClocksSetup> createClockList = new ArrayList<ClocksSetup>();

        if(CreateClockList_xml.exists())
        {
            InputStream is = null;
            try
            {
                String name = "";
                String packageName = "";
                String className = "";
                String imageFileName = "";
                String settingFileName = "";
                String pushPrivilegeVal = "false";
                boolean pushPrivilege = false;
                String appCategory = "";
                String clockType        = "";

                is = new BufferedInputStream(new FileInputStream(
                        CreateClockList_xml));

                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
                NodeList nodelist = doc.getElementsByTagName("item");

                Log.d(TAG, "nodelist size = " + nodelist.getLength());
                int count = nodelist.getLength();
                HashSet<String> pkgNameList = new HashSet<String>();

                for (int i = 0; i < count; i++)
                {
                    Element item = (Element)nodelist.item(i);
                    name = item.getElementsByTagName("AppName").item(0).getTextContent();
                    packageName = item.getElementsByTagName("PackageName").item(0).getTextContent();
                    className = item.getElementsByTagName("ClassName").item(0).getTextContent();
                    imageFileName = item.getElementsByTagName("ImageFileName").item(0).getTextContent();
                    settingFileName = item.getElementsByTagName("SettingFileName").item(0).getTextContent();
                    appCategory = item.getElementsByTagName("AppCategory").item(0).getTextContent();
                    clockType = item.getElementsByTagName("ClockType").item(0).getTextContent();

                    if(packageName!=null)
                    {
                        if(pkgNameList.contains(packageName))
                        {
                            Log.d(TAG, "Already have package name : " + packageName);
                            continue;
                        }
                        Log.d(TAG, "new Package Name : " + packageName);

                        // Each item defaults to no push privilege.
                        pushPrivilegeVal = "false";
                        NodeList nodePushPrivilege = item.getElementsByTagName("PushPrivilege");

                        if (nodePushPrivilege!=null && nodePushPrivilege.getLength()>0 && nodePushPrivilege.item(0)!=null)
                            pushPrivilegeVal = item.getElementsByTagName("PushPrivilege").item(0).getTextContent();
                        else
                            Log.e(TAG, "pushPrivilegeVal is null!!! , packageName is : " + packageName);

                        if("true".equalsIgnoreCase(pushPrivilegeVal))
                           pushPrivilege = true;
                        else
                           pushPrivilege = false;

                        createClockList.add(new ClocksSetup(name, packageName, className, imageFileName, settingFileName, false, "dummy", false, appCategory, clockType, pushPrivilege));
                        pkgNameList.add(packageName);
                    }
                    else
                    {
                        Log.d(TAG, "packageName is Null!");
                    }
                }
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            }catch (Exception e1) {
                e1.printStackTrace();
            } finally {
                if (is != null) {
                    is.close();
                }
            }
        }
        return createClockList;
    }

    public void createResultFromSettingsXml(String clockName, String deviceId) {
        Log.i(TAG, "createResultFromSettingsXml()");
        String deviceType = StatusUtils.getDeviceType(deviceId);
        SettingsAppInfo appInfo = new SettingsAppInfo();
        ArrayList<SettingsItemInfo> settingsInfoList = new ArrayList<SettingsItemInfo>();

        // parsing settings file
        SettingUIParsing(settingsInfoList, deviceType, clockName);
        setSettingsItemInfoValue(settingsInfoList, deviceType, clockName, appInfo);
        // make result file
        SettingResultMakeXML(settingsInfoList, clockName, deviceId);
        Log.i(TAG, "createResultFromSettingsXml() " + clockName + "_result.xml creation done!!!!");
    }

    public void  createClockResultFromSettingsXml(String clockName, String deviceId) {
        Log.i(TAG, "createClockResultFromSettingsXml()");
        String deviceType = StatusUtils.getDeviceType(deviceId);
        SettingsAppInfo appInfo = new SettingsAppInfo();
        ArrayList<SettingsItemInfo> settingsInfoList = new ArrayList<SettingsItemInfo>();
        SettingsClockPreviewInfo previewInfo = new SettingsClockPreviewInfo();

        // parsing settings file
        SettingsTagParsing_SettingsFile(settingsInfoList, previewInfo, deviceType, clockName, appInfo);
        PreviewTagParsing_SettingsFile(previewInfo, deviceType, clockName, deviceId);

        // parsing result file
        ResultTagParsing_ResultFile(settingsInfoList, previewInfo, deviceType, clockName, appInfo);
        PreviewTagParsing_ResultFile(settingsInfoList, previewInfo, deviceType, clockName);

        // make result file
        makeResultXML(settingsInfoList, previewInfo, clockName, appInfo, deviceId);
        Log.i(TAG, "createClockResultFromSettingsXml() " + clockName + "_result.xml creation done!!!!");
    }

    private void SettingUIParsing(ArrayList<SettingsItemInfo> settingsInfoList, String deviceType, String clockName) {
        File settingsFile = new File(getDataFileDir(deviceType, clockName + "_settings.xml"));
        BufferedInputStream input = null;
        SettingsItemInfo SettingsInfo;
        String condition_type = "";
        String condition_packageName = "";
        String condition_minVersionCode = "";
        NodeList InfomationNode = null;

        try {
            input = new BufferedInputStream(new FileInputStream(settingsFile));
            DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document mSettingsDoc = docBuilder.parse(input, null);

            InfomationNode = mSettingsDoc.getElementsByTagName("Application");
            Log.e(TAG, "__ Normal __");

            // A missing MotherCondition surfaces as a NullPointerException
            try {
                final Element conditionNode = (Element)mSettingsDoc.getElementsByTagName("MotherCondition").item(0);
                if(conditionNode!=null)
                {
                    condition_type = conditionNode.getAttribute("type");
                    condition_packageName = conditionNode.getAttribute("packageName");
                    condition_minVersionCode = conditionNode.getAttribute("minVersionCode");
                    Log.d(TAG,"condition_type:"+condition_type+"    , condition_packageName:"+condition_packageName+"   , condition_minVersionCode:"+ condition_minVersionCode);

                    // condition check
                    if (condition_type.equals("RequiredMother")) {
                        String minVersionCode = condition_minVersionCode;
                        double minVersion = Double.valueOf(minVersionCode);
                        double installedVersion = -1;

                        // check Mother App exist
                        boolean isInstalled = false;

                        try {
                            String tempPackageName = condition_packageName;
                            tempPackageName = tempPackageName.toLowerCase(Locale.US); //Need to make lowercase and support special characters
                            HMApplication.getAppContext().getPackageManager().getApplicationInfo(tempPackageName, PackageManager.GET_META_DATA);
                            installedVersion = HMApplication.getAppContext().getPackageManager().getPackageInfo(condition_packageName, PackageManager.GET_META_DATA).versionCode;
                            isInstalled = true;
                        } catch (PackageManager.NameNotFoundException e) {
                            Log.d(TAG, "RequiredMother >> NameNotFoundException not installed the requiredPackage");
                        }

                        // check Mother App version
                        if (isInstalled == true && minVersion <= installedVersion)
                        {
                            Log.d(TAG, "__ onTrue __");
                            InfomationNode = ((Element)conditionNode.getElementsByTagName("onTrue").item(0)).getElementsByTagName("Item");
                        }
                        else
                        {
                            Log.d(TAG, "__ onFalse __");
                            InfomationNode = ((Element) conditionNode.getElementsByTagName("onFalse").item(0)).getElementsByTagName("Item");
                        }
                    }
                }
                else
                {
                    Log.d(TAG,"Not exist MotherCondition !!");
                    InfomationNode = mSettingsDoc.getElementsByTagName("Item");
                }
            }catch (NullPointerException e){
                Log.d(TAG,"Not exist MotherCondition !!");
                InfomationNode = mSettingsDoc.getElementsByTagName("Item");
            }

                int count = InfomationNode.getLength();
                Log.d(TAG, "InfomationNode_count : " + count);
                for (int i = 0; i < count; i++) {
                    final Element item = (Element) InfomationNode.item(i);
                    String item_id = item.getAttribute("id");
                    String item_titletype = item.getAttribute("title_type");
                    String item_settingtype = item.getAttribute("setting_type");
                    String item_conditional = item.getAttribute("conditional");

                    //noitem check.
                    if (item_settingtype.equals("noitem"))
                        break;

                    String item_title = item.getElementsByTagName("Title").item(0).getTextContent();
                    SettingsInfo = new SettingsItemInfo();
                    SettingsInfo.setID(item_id);
                    SettingsInfo.setTitleType(item_titletype);
                    SettingsInfo.setSettingType(item_settingtype);
                    SettingsInfo.setTitle(item_title);
                    SettingsInfo.setConditional(item_conditional);

                    // Condition
                    if (item_conditional.length() > 0) {
                        String item_conditional_type = "";
                        String item_conditional_text = "";
                        item_conditional_type = ((Element)item.getElementsByTagName("Condition").item(0)).getAttribute("type");
                        item_conditional_text = item.getElementsByTagName("Condition").item(0).getTextContent();
                        SettingsInfo.setCondition(new SettingsCondition(item_conditional_type, item_conditional_text));
                    }

                    if (item_titletype.compareTo("title") == 0) {
                        if (item_settingtype.compareTo("checkbox") == 0) {
                            SettingsItemCheckBox checkBox = new SettingsItemCheckBox();
                            String checked = ((Element) item.getElementsByTagName("CheckBox").item(0)).getAttribute("checked");
                            checkBox.setChecked(checked);
                            SettingsInfo.setCheckBox(checkBox);
                        } else if (item_settingtype.compareTo("switch") == 0) {
                            SettingsItemSwitchBtn switchBtn = new SettingsItemSwitchBtn();
                            String switchChecked = ((Element)item.getElementsByTagName("SwitchButton").item(0)).getAttribute("switch_checked");
                            switchBtn.setSwitchChecked(switchChecked);
                            SettingsInfo.setSwitchBtn(switchBtn);
                        } else if (item_settingtype.compareTo("inputbox") == 0) {
                            String item_subTitle = item.getElementsByTagName("SubTitle").item(0).getTextContent();
                            SettingsInfo.setSubTitle(item_subTitle);
                        }
                    } else {
                        String subTitle = item.getElementsByTagName("SubTitle").item(0).getTextContent();
                        if (item_settingtype.compareTo("checkbox") == 0) {
                            SettingsItemCheckBox checkBox = new SettingsItemCheckBox();
                            Element check = (Element) item.getElementsByTagName("CheckBox").item(0);
                            //Optional id for checkbox
                            String id = check.getAttribute("id");
                            String checked = check.getAttribute("checked");
                            if (id.compareTo("") != 0) {
                                checkBox.setId(id);
                            }
                            checkBox.setChecked(checked);

                            NodeList itemNode = item.getElementsByTagName("CheckBoxItem");
                            int checkItemCount = itemNode.getLength();
                            String[] items = new String[checkItemCount];
                            for (int iCount = 0; iCount < checkItemCount; iCount++) {
                                Element itemNodeElement = (Element) itemNode.item(iCount);
                                items[iCount] = itemNodeElement.getTextContent();
                            }
                            checkBox.setItem(items);
                            SettingsInfo.setCheckBox(checkBox);
                        } else if (item_settingtype.compareTo("switch") == 0) {
                            SettingsItemSwitchBtn switchBtn = new SettingsItemSwitchBtn();
                            Element check = (Element) item.getElementsByTagName("SwitchButton").item(0);
                            //Optional id for switchButton
                            String id = check.getAttribute("id");
                            String switchChecked = check.getAttribute("switch_checked");
                            if (id.compareTo("") != 0) {
                                switchBtn.setId(id);
                            }
                            switchBtn.setSwitchChecked(switchChecked);

                            NodeList itemNode = item.getElementsByTagName("SwitchItem");
                            int switchItemCount = itemNode.getLength();
                            String[] items = new String[switchItemCount];
                            for (int iCount = 0; iCount < switchItemCount; iCount++) {
                                Element itemNodeElement = (Element) itemNode.item(iCount);
                                items[iCount] = itemNodeElement.getTextContent();
                            }
                            switchBtn.setItem(items);
                            SettingsInfo.setSwitchBtn(switchBtn);
                        }
                        SettingsInfo.setSubTitle(subTitle);
                    }

                    settingsInfoList.add(SettingsInfo);
                }
        } catch (NullPointerException e) {
            e.printStackTrace();
            CommonUtils.showToast("Error while parsing " + clockName + "_settings.xml");
        } catch (Exception e){
            e.printStackTrace();
        }
        finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
