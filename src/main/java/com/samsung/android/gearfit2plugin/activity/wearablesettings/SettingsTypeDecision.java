/*
 * Reads a settings XML file from disk and decides how to open settings for one watch app or clock:
 * either by launching an activity in another package, or by opening the plugin's own SettingsMain
 * screen with the file path and app details. startSetting parses the file with DOM and picks a
 * scope. The first <AppSetting> is used when not coming from clocks, the first <ClockSetting> when
 * coming from clocks, and the whole document otherwise. Within that scope, a MotherPackageName tag
 * selects the link path, where MotherPackageIntentAction wins over MotherActivity, and
 * goLinkActivity builds and starts the intent. Once the file is known to exist, every outcome
 * re-enables the clock grid reached through ClockListFragment's static field.
 */
package com.samsung.android.gearfit2plugin.activity.wearablesettings;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;

import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.Navigator;
import com.samsung.android.gearfit2plugin.activity.clocks.ClockListFragment;
import com.samsung.android.gearfit2plugin.activity.tips.setting.TipsSetting;
import com.samsung.android.gearfit2plugin.commonui.CommonDialog;
import com.samsung.android.gearfit2plugin.pm.GalaxyApps;
import com.samsung.android.gearfit2plugin.util.LoggerUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Each instance holds the values given to a constructor, and no shown code changes them
 * afterwards; startSetting and goLinkActivity read them directly.
 */
public class SettingsTypeDecision {
    /**
     * Value passed as sendMethod to goLinkActivity to launch an explicit ComponentName built from
     * the mother package and an activity class name.
     */
    private final int LINK_SETTING_OF_COMPONENT_METHOD = 0;
    /**
     * Value passed as sendMethod to goLinkActivity to launch an implicit intent whose action comes
     * from MotherPackageIntentAction; any other sendMethod value makes goLinkActivity start
     * nothing.
     */
    private final int LINK_SETTING_OF_INTENTACTION_METHOD = 1;
    private String mAppName;
    private String mPackageName;
    /**
     * Filesystem path of the settings XML; startSetting opens it as a File and also forwards it to
     * SettingsMain as the SettingFile extra.
     */
    private String mSettingFileName;
    private String mImageFileName;
    private boolean mShowStatus;
    private boolean mPreloadStatus;
    /**
     * Chooses which top-level block startSetting reads: true selects <ClockSetting>, false selects
     * <AppSetting>. It is also forwarded as the IsFromClocks and FROM_CLOCKS extras.
     */
    private boolean mIsFromClocks;
    private Context mContext;
    private static final String TAG = "SettingsTypeDecision";
    /**
     * Set only by the nine-argument constructor, so it stays false when the eight-argument
     * constructor is used.
     */
    private boolean mIsFromCreateClock;

    /**
     * Leaves mIsFromCreateClock at its default of false.
     */
    public SettingsTypeDecision(String appName, String packageName, String settingFileName,
            String imageFileName, boolean show, boolean preload, boolean isFromClocks,
            Context context) {
        mAppName = appName;
        mPackageName = packageName;
        mSettingFileName = settingFileName;
        mImageFileName = imageFileName;
        mShowStatus = show;
        mPreloadStatus = preload;
        mIsFromClocks = isFromClocks;
        mContext = context;
    }

    public SettingsTypeDecision(String appName, String packageName, String settingFileName,
            String imageFileName, boolean show, boolean preload, boolean isFromClocks,
                                boolean isFromCreateClock, Context context) {
        mAppName = appName;
        mPackageName = packageName;
        mSettingFileName = settingFileName;
        mImageFileName = imageFileName;
        mShowStatus = show;
        mPreloadStatus = preload;
        mIsFromClocks = isFromClocks;
        mIsFromCreateClock = isFromCreateClock;
        mContext = context;
    }

    public void startSetting() {
        Log.i(TAG, "startSetting()");
        Log.d(TAG, "mAppName : " + mAppName
                + " / mSettingFileName : " + mSettingFileName
                + " / mImageFileName : " + mImageFileName
                + " / mShowStatus : " + mShowStatus
                + " / mPreloadStatus : " + mPreloadStatus
                + " / mIsFromClocks : " + mIsFromClocks);
        // Runs before the null check, so the event is recorded even when no settings file name was
        // given.
        LoggerUtil.insertLog(mContext, "S006", "App Pkgname", mAppName);

        // A null path returns here without touching the clock grid, unlike the missing-file and
        // parse paths below.
        if (mSettingFileName == null) {
            Log.e(TAG, "mSettingFileName is null!!!");
            return;
        }

        File settingsFile = new File(mSettingFileName);
        if (settingsFile.exists() == false) {
            Log.e(TAG, "Settings file does not exist..  mSettingFileName = " + mSettingFileName);
            // The grid must be re-enabled here because this early return skips the try/finally
            // that normally does it.
            if (ClockListFragment.mClockListFragment != null && ClockListFragment.mClockListFragment.mClockGridView != null) {
                ClockListFragment.mClockListFragment.mClockGridView.setEnabled(true);
            } else {
                Log.e(TAG, " ClockListFragment.mClockListFragment OR ClockListFragment.mClockListFragment is NULL in else block");
            }
            return;
        }

        // Declared outside the try so that the finally block can close it whether parsing
        // succeeded or threw.
        InputStream inputStream = null;
        try {
            inputStream = new BufferedInputStream(new FileInputStream(settingsFile));
            // Malformed XML makes parse throw SAXException, which is caught below and logged as an
            // invalid settings file.
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputStream, null);

            // Fetch the element
            NodeList appSettingNodes = document.getElementsByTagName("AppSetting");
            NodeList clockSettingNodes = document.getElementsByTagName("ClockSetting");
            Log.d(TAG, "appSetting : " + appSettingNodes.getLength() + ", clockSetting : " + clockSettingNodes.getLength());

            // Scope choice example: a file with both blocks and mIsFromClocks true skips this
            // branch and uses ClockSetting. With mIsFromClocks false and no AppSetting, control
            // goes to the final else, never to ClockSetting.
            if (appSettingNodes.getLength() > 0 && mIsFromClocks == false) {
                Log.d(TAG, "____ Enter AppSetting Tag ___");

                // Show Setting from AppSetting Tag
                Element appSetting = (Element) appSettingNodes.item(0);
                NodeList mpName = appSetting.getElementsByTagName("MotherPackageName");
                if (mpName.getLength() > 0) {
                    Log.d(TAG, "____ LINK Method  ___");

                    String moterPackageName = mpName.item(0).getTextContent();
                    NodeList mpActivity = appSetting.getElementsByTagName("MotherActivity");
                    NodeList mpIntentAction = appSetting.getElementsByTagName("MotherPackageIntentAction");

                    // An intent action takes priority when both action and activity are present.
                    // If neither is present nothing is launched, but the finally block still
                    // re-enables the grid.
                    if (mpIntentAction.getLength() > 0) {
                        Log.d(TAG, "____ LINK Method: MotherPackageIntentAction Method ___");
                        String action = mpIntentAction.item(0).getTextContent();
                        // MotherExtra and its Key and Value children are required. On an empty
                        // NodeList item(0) returns null, so a missing one raises the
                        // NullPointerException caught below and logged as a missing element.
                        Element extra = (Element) appSetting.getElementsByTagName("MotherExtra").item(0);
                        String key = extra.getElementsByTagName("Key").item(0).getTextContent();
                        String value = extra.getElementsByTagName("Value").item(0).getTextContent();
                        goLinkActivity(LINK_SETTING_OF_INTENTACTION_METHOD, moterPackageName, action, key, value);
                    } else if (mpActivity.getLength() > 0) {
                        Log.d(TAG, "____ LINK Method: MotherActivity Method ___");
                        String activityName = mpActivity.item(0).getTextContent();
                        Element extra = (Element) appSetting.getElementsByTagName("MotherExtra").item(0);
                        String key = extra.getElementsByTagName("Key").item(0).getTextContent();
                        String value = extra.getElementsByTagName("Value").item(0).getTextContent();
                        goLinkActivity(LINK_SETTING_OF_COMPONENT_METHOD, moterPackageName, activityName, key, value);
                    }
                } else {
                    Log.d(TAG, "____ XML Method  ___");
                    // Without MotherPackageName the XML itself describes the settings, so
                    // SettingsMain is opened through Navigator, and this handler fills the intent
                    // with the app details and the file path.
                    Navigator.startSecondLvlFragment(mContext, SettingsMain.class, new Navigator.IntentHandler() {
                        @Override
                        public void addDataToIntent(Intent intent) {
                            intent.putExtra("AppName", mAppName);
                            intent.putExtra("PackageName", mPackageName);
                            intent.putExtra("ImageFileName", mImageFileName);
                            intent.putExtra("SettingFile", mSettingFileName);
                            intent.putExtra("ShowStatus", mShowStatus);
                            intent.putExtra("PreloadStatus", mPreloadStatus);
                            intent.putExtra("IsFromClocks", mIsFromClocks);
                            // setFlags replaces any flags already on the intent, so only
                            // FLAG_ACTIVITY_NO_ANIMATION remains.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        }
                    });
                }
            } else if (clockSettingNodes.getLength() > 0 && mIsFromClocks == true) {
                Log.d(TAG, "____ Enter ClockSetting Tag ___");

                // Show Setting from ClockSetting Tag
                Element clockSetting = (Element) clockSettingNodes.item(0);

                NodeList mpName = clockSetting.getElementsByTagName("MotherPackageName");
                if (mpName.getLength() > 0) {
                    Log.d(TAG, "____ LINK Method ___");

                    String moterPackageName = mpName.item(0).getTextContent();
                    NodeList mpActivity = clockSetting.getElementsByTagName("MotherActivity");
                    NodeList mpIntentAction = clockSetting.getElementsByTagName("MotherPackageIntentAction");

                    if (mpIntentAction.getLength() > 0) {
                        Log.d(TAG, "____ LINK Method: MotherPackageIntentAction Method ___");
                        String action = mpIntentAction.item(0).getTextContent();
                        Element extra = (Element) clockSetting.getElementsByTagName("MotherExtra").item(0);
                        String key = extra.getElementsByTagName("Key").item(0).getTextContent();
                        String value = extra.getElementsByTagName("Value").item(0).getTextContent();
                        goLinkActivity(LINK_SETTING_OF_INTENTACTION_METHOD, moterPackageName, action, key, value);
                    } else if (mpActivity.getLength() > 0) {
                        Log.d(TAG, "____ LINK Method: MotherActivity Method ___");
                        String activityName = mpActivity.item(0).getTextContent();
                        Element extra = (Element) clockSetting.getElementsByTagName("MotherExtra").item(0);
                        String key = extra.getElementsByTagName("Key").item(0).getTextContent();
                        String value = extra.getElementsByTagName("Value").item(0).getTextContent();
                        goLinkActivity(LINK_SETTING_OF_COMPONENT_METHOD, moterPackageName, activityName, key, value);
                    }
                } else {
                    Log.d(TAG, "____ XML Method  ___");
                    Navigator.startSecondLvlFragment(mContext, SettingsMain.class, new Navigator.IntentHandler() {
                        @Override
                        public void addDataToIntent(Intent intent) {
                            intent.putExtra("AppName", mAppName);
                            intent.putExtra("PackageName", mPackageName);
                            intent.putExtra("SettingFile", mSettingFileName);
                            intent.putExtra("ImageFileName", mImageFileName);
                            intent.putExtra("ShowStatus", mShowStatus);
                            intent.putExtra("PreloadStatus", mPreloadStatus);
                            intent.putExtra("IsFromClocks", mIsFromClocks);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            // The extra is added only when true, so a receiver sees it absent
                            // rather than false for the false case.
                            if (mIsFromCreateClock) {
                                intent.putExtra("IsFromCreateClock", mIsFromCreateClock);
                            }
                        }
                    });
                }
            } else {
                Log.d(TAG, "____ Enter Normal Tag - There's no <AppSetting> or <ClockSetting> Tag ___");
                // The search now covers the entire document, so tags inside an AppSetting or
                // ClockSetting block that was not selected above still match. An example is clock
                // mode with only an AppSetting block present.
                NodeList mpName = document.getElementsByTagName("MotherPackageName");
                if (mpName.getLength() > 0) {
                    Log.d(TAG, "____ LINK Method ___");

                    String moterPackageName = mpName.item(0).getTextContent();
                    NodeList mpActivity = document.getElementsByTagName("MotherActivity");
                    NodeList mpIntentAction = document.getElementsByTagName("MotherPackageIntentAction");

                    if (mpIntentAction.getLength() > 0) {
                        Log.d(TAG, "____ LINK Method: MotherPackageIntentAction Method ___");
                        String action = mpIntentAction.item(0).getTextContent();
                        // Same requirement as above: a missing MotherExtra, Key or Value leads to
                        // the NullPointerException handler.
                        Element extra = (Element) document.getElementsByTagName("MotherExtra").item(0);
                        String key = extra.getElementsByTagName("Key").item(0).getTextContent();
                        String value = extra.getElementsByTagName("Value").item(0).getTextContent();
                        goLinkActivity(LINK_SETTING_OF_INTENTACTION_METHOD, moterPackageName, action, key, value);
                    } else if (mpActivity.getLength() > 0) {
                        Log.d(TAG, "____ LINK Method: MotherActivity Method ___");
                        String activityName = mpActivity.item(0).getTextContent();
                        Element extra = (Element) document.getElementsByTagName("MotherExtra").item(0);
                        String key = extra.getElementsByTagName("Key").item(0).getTextContent();
                        String value = extra.getElementsByTagName("Value").item(0).getTextContent();
                        goLinkActivity(LINK_SETTING_OF_COMPONENT_METHOD, moterPackageName, activityName, key, value);
                    }
                } else {
                    Log.d(TAG, "____ XML Method  ___");
                    // Same SettingsMain launch and extras as the clock branch, including the
                    // conditional IsFromCreateClock extra.
                    Navigator.startSecondLvlFragment(mContext, SettingsMain.class, new Navigator.IntentHandler() {
                        @Override
                        public void addDataToIntent(Intent intent) {
                            intent.putExtra("AppName", mAppName);
                            intent.putExtra("PackageName", mPackageName);
                            intent.putExtra("SettingFile", mSettingFileName);
                            intent.putExtra("ImageFileName", mImageFileName);
                            intent.putExtra("ShowStatus", mShowStatus);
                            intent.putExtra("PreloadStatus", mPreloadStatus);
                            intent.putExtra("IsFromClocks", mIsFromClocks);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            if (mIsFromCreateClock) {
                                intent.putExtra("IsFromCreateClock", mIsFromCreateClock);
                            }
                        }
                    });
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            Log.d(TAG, "Settings file is not valid", e);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            Log.wtf(TAG, "Required element(s) is missing in " + settingsFile.getName(), e);
        } finally {
            Log.d(TAG, "inside finally block enabling the gridview");
            // Runs after every outcome past the existence check, including the caught exceptions.
            // When the static fragment or its grid is null, only an error is logged.
            if (ClockListFragment.mClockListFragment != null && ClockListFragment.mClockListFragment.mClockGridView != null) {
                ClockListFragment.mClockListFragment.mClockGridView.setEnabled(true);
            } else {
                Log.e(TAG, " ClockListFragment.mClockListFragment OR "
                        + "ClockListFragment.mClockListFragment is NULL in finally block");
            }
            // Stays null if FileInputStream threw, in which case there is nothing to close.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.wtf(TAG, "I/O exception while trying to close XML file", e);
                }
            }
        }
    }

    /**
     * Builds a notice dialog whose OK button opens the weather app's product page through
     * GalaxyApps and then dismisses the dialog. It is used only when goLinkActivity finds the
     * weather app's version check returning 3.
     */
    private void showUpdateDialog() {
        Log.d(TAG, "showUpdateDialog");
        final CommonDialog commonDialog = new CommonDialog(mContext, 1, 0, 1);
        commonDialog.createDialog();
        commonDialog.setTitle(mContext.getResources().getString(R.string.samsung_apps_notice));
        commonDialog.setMessage(mContext.getResources().getString(R.string.weather_tips_content));
        commonDialog.setTextToOkBtn(mContext.getResources().getString(R.string.button_view_update));
        commonDialog.setOkBtnListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new GalaxyApps(mContext, 13, "samsungapps://ProductDetail/", "com.samsung.weather-fit", null);
                commonDialog.dismiss();
            }
        });

    }

    /**
     * Launches a linked settings activity for the given method, adding key and value as one string
     * extra plus the FROM_CLOCKS flag. For an email target it first checks that a mail app is
     * installed, and for the weather package it may show the update dialog instead of launching.
     */
    private void goLinkActivity(int sendMethod, String motherPackageName, String actionOrActivity, String key, String value) {
        Log.i(TAG, "goLinkActivity >> sendMethod : " + sendMethod
                + ", motherPackageName : " + motherPackageName
                + ", actionOrAcivity : " + actionOrActivity
                + ", key : " + key + " value : " + value);

        // For a target containing "saemail", at least one of two email packages must be installed.
        // getPackageInfo throws NameNotFoundException when a package is absent, so the second
        // package is checked only after the first is missing, and the alert and return happen only
        // when both are missing. A null PackageManager skips the check.
        if (actionOrActivity != null && actionOrActivity.contains("saemail")) {
            PackageManager pm = mContext.getPackageManager();
            if (pm != null) {
                try {
                    pm.getPackageInfo("com.android.email", PackageManager.GET_META_DATA);
                } catch (PackageManager.NameNotFoundException e) {
                    try {
                        pm.getPackageInfo("com.samsung.android.email.provider", PackageManager.GET_META_DATA);
                    } catch (PackageManager.NameNotFoundException ne) {
                        String samsungMail = mContext.getString(R.string.sa_email);
                        // The mail app's display name is passed twice as format arguments to the
                        // message string.
                        String content = mContext.getString(R.string.attention_popup_body_app_is_not_installed, samsungMail, samsungMail);
                        new AlertDialog.Builder(mContext).setTitle(R.string.attention_popup_title)
                                    .setMessage(content)
                                    .setPositiveButton(R.string.bnr_ok, new DialogInterface.OnClickListener() {
                                        // Empty handler: AlertDialog buttons dismiss the dialog on
                                        // their own, so OK just closes it.
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                }).setCancelable(true).create().show();
                        return;
                    }
                }
            }
        }

        // Provider packages are served by this plugin itself
        if ("com.samsung.accessory.goproviders".equalsIgnoreCase(motherPackageName) || "com.samsung.accessory.saproviders".equalsIgnoreCase(motherPackageName)) {
            // Example: "com.samsung.accessory.SAproviders" matches, ignoring case, and becomes
            // this app's package name. Only the component path uses motherPackageName afterwards.
            motherPackageName = mContext.getPackageName();
        }

        if (sendMethod == LINK_SETTING_OF_COMPONENT_METHOD) {
            Log.d(TAG, "LINK_SETTING_OF_COMPONENT_METHOD");
            Intent intent = new Intent();
            // ComponentName takes the activity name exactly as read from the XML, so it must be
            // the fully qualified class name within motherPackageName.
            intent.setComponent(new ComponentName(motherPackageName, actionOrActivity));
            intent.putExtra(key, value);
            intent.putExtra("FROM_CLOCKS", mIsFromClocks);
            try {
                // Only a missing target is caught and logged; other exceptions from startActivity
                // propagate to the caller.
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                Log.e(TAG, "can not find activity, intent[" + intent + "]");
            }
        } else if (sendMethod == LINK_SETTING_OF_INTENTACTION_METHOD) {
            Log.d(TAG, "LINK_SETTING_OF_INTENTACTION_METHOD");
            // mPackageName must be non-null here, since equalsIgnoreCase is called on it. The
            // weather package combined with a version check result of 3 shows the update dialog
            // instead of launching anything.
            if (mPackageName.equalsIgnoreCase("com.samsung.weather-fit") && TipsSetting.checkWeatherAppVersion(mContext) == 3) {
                showUpdateDialog();
            } else {
                // The implicit intent carries only an action, with no package set, so the system
                // resolves the target and motherPackageName plays no part in this path.
                Intent intent = new Intent(actionOrActivity);
                intent.putExtra(key, value);
                intent.putExtra("FROM_CLOCKS", mIsFromClocks);
                try {
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    Log.e(TAG, "can not find activity, intent[" + intent + "]");
                }
            }
        }
    }
}
