/*
 * Decides from a settings XML file whether a setting may be shown, based on a required package. It
 * finds a MotherCondition element and, when its type is "RequiredMother", checks that the named
 * package is installed with at least the minimum version code. The result is false only when that
 * check fails and the first Item under onFalse has setting_type "noitem". Every other outcome
 * returns true, including any parse, lookup or number error, which is caught and printed.
 */
package com.samsung.android.gearfit2plugin.activity.wearablesettings;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SettingsPreCheckSettingCondition {

    private static final String TAG = SettingsPreCheckSettingCondition.class.getSimpleName();
    /**
     * Public constant with no use in this class.
     */
    public static final String APP_SETTING = "AppSetting";
    private Context mContext = null;

    public SettingsPreCheckSettingCondition(Context _mcontext) {
        mContext = _mcontext;
    }

    public boolean getResultParsingMotherConditionOfSetting(String xmlFile, String name) {
        Log.d(TAG, "settingFile : " + xmlFile + ", fromSetting : " + name);

        File motherSetting = new File(xmlFile);
        InputStream is = null;
        //default value is true
        boolean motherConditionResult = true;
        double itsVersionCode = -1;
        boolean isFirstPackageExist;

        try {
            is = new BufferedInputStream(new FileInputStream(motherSetting));
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(is, null);
            NodeList motherConditionList = doc.getElementsByTagName(name);
            Element motherConditionElement;
            // If an element named `name` exists, only MotherCondition children of its first
            // occurrence count. If it has none, item(0) is null, getAttribute throws a
            // NullPointerException, and that is caught with the result left true.
            if (motherConditionList.getLength() > 0) {
                motherConditionList =
                        ((Element) motherConditionList.item(0)).getElementsByTagName("MotherCondition");
                motherConditionElement = (Element) motherConditionList.item(0);
            } else {
                motherConditionElement =
                        (Element) doc.getElementsByTagName("MotherCondition").item(0);
            }
            // DOM getAttribute returns "" for a missing attribute, so an absent type simply fails
            // the "RequiredMother" test.
            String conditionType = motherConditionElement.getAttribute("type");
            String conditionPakgName = motherConditionElement.getAttribute("packageName");
            String conditionVeriCode = motherConditionElement.getAttribute("minVersionCode");
            Log.d(TAG, "condition_type : " + conditionType +
                    ", condition_packageName : " + conditionPakgName + ", condition_minVersionCode : " + conditionVeriCode);
            if (conditionType.equals("RequiredMother")) {
                // An empty or non-numeric minVersionCode throws NumberFormatException here, which
                // is caught below with the result still true.
                double reqVersionCode = Double.valueOf(conditionVeriCode);

                try { // in case there is no package
                    // Existence and version are both checked with the package name as written.
                    mContext.getPackageManager().getApplicationInfo(conditionPakgName, PackageManager.GET_META_DATA);
                    isFirstPackageExist = true;
                    itsVersionCode = mContext.getPackageManager().getPackageInfo(conditionPakgName, PackageManager.GET_META_DATA).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    Log.d(TAG, "RequiredMother >> NameNotFoundException not installed the requiredPackage");
                    isFirstPackageExist = false;
                }
                // Example: minVersionCode "300" with an installed versionCode of 250 gives 300 >
                // 250, so the onFalse branch is read. A missing package also takes this branch
                // through the flag.
                if (isFirstPackageExist == false || reqVersionCode > itsVersionCode) {
                    Element onFalseElement =
                            (Element) (motherConditionElement.getElementsByTagName("onFalse")).item(0);
                    NodeList motherConditionItemList =
                            (onFalseElement.getElementsByTagName("Item"));
                    Element motherConditionItemElement =
                            (Element) motherConditionItemList.item(0);
                    String itemType = motherConditionItemElement.getAttribute("setting_type");
                    // Any other setting_type leaves the result true even though the package check
                    // failed.
                    if (itemType.equals("noitem")) {
                        motherConditionResult = false;
                    }
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Closes the stream in every path; a close failure is logged and does not change the
            // result.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.d(TAG, "XML file Close FAIL!!!");
                }
            }
        }

        Log.d(TAG, "==> returnValue:" + motherConditionResult);
        return motherConditionResult;

    }

}
