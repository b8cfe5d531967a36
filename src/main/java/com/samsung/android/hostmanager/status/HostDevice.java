/*
 * Builds the phone's own status record for a paired wearable, and parses app-feature XML.
 * requestGetHostStatus gathers Bluetooth identity, build and carrier data, display size, a
 * string-valued feature map and a list of packages the wearable requires. It then saves the record
 * to HostStatus.xml and wraps it in a HostStatus. The required-package list comes from the
 * wearable status held by the status manager resolved in the constructor. Each per-app feature map
 * there has the nested shape that parseAppFeatureXMLFile produces: element name mapped to a map of
 * that element's text plus its attributes. Without a status manager or a wearable status, the list
 * is empty.
 */
package com.samsung.android.hostmanager.status;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.samsung.android.hostmanager.aidl.AppInfo;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.exception.DeviceNotSupportedException;
import com.samsung.android.hostmanager.manager.IStatusManager;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.utils.CommonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class HostDevice {
    private static final String TAG = HostDevice.class.getSimpleName();
    private static final boolean FEATURE_HOSTSTATUS_APPINFO = false;
    private final String mDeviceId;
    private IStatusManager mStatusManager;
    private final Context mContext;
    /**
     * One of the packages whose presence forces telephony and messaging to true in
     * requestGetHostStatus.
     */
    private static final String RETAIL_MODE_APP = "kr.co.rightbrain.RetailModeB2Provider";

    public HostDevice(Context context, String deviceId) {
        mContext = context;
        mDeviceId = deviceId;
        mStatusManager = null;
        // An unsupported device id leaves mStatusManager null, which later makes getHostAppInfo
        // return an empty list instead of failing.
        try {
            mStatusManager = WearableDeviceFactory.getInstance().getDeviceManager(deviceId).getStatusManager();
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gathers host identity and capabilities into a new DeviceInfo on each call; nothing is
     * cached, and the result is also written to HostStatus.xml before returning.
     */
    public HostStatus requestGetHostStatus() {
        Log.i(TAG, "ST::requestGetHostStatus()");

        DeviceInfo hostInfo = new DeviceInfo();
        HostStatus hostStatus = new HostStatus();

        BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();

        // The Bluetooth adapter address serves as the device ID, and a missing adapter name
        // becomes "none" below.
        hostInfo.setDeviceID(ba.getAddress());

        String btName = ba.getName();
        if (btName != null) {
            hostInfo.setDeviceName(btName);
        } else {
            hostInfo.setDeviceName("none");
        }

        hostInfo.setDevicePlatform("android");
        hostInfo.setDevicePlatformVersion(Build.VERSION.RELEASE);
        hostInfo.setModelNumber(Build.MODEL);
        hostInfo.setSwVersion(Build.DISPLAY);
        hostInfo.setSalesCode(CommonUtils.getSalesCode());
        hostInfo.setCountryCode(StatusUtils.getCountryCode());

        hostInfo.setDeviceType("Host");

        ArrayList<AppInfo> appInfos = getHostAppInfo(mContext);
        // getHostAppInfo returns an empty list rather than null when nothing applies, so on a
        // normal return the list is set on every call.
        if (appInfos != null) {
            hostInfo.setAppInfoList(appInfos);
        }

        String mcc = StatusUtils.getMCC(mContext);
        Log.d(TAG, "ST::requestGetHostStatus::MCC=" + mcc);
        hostInfo.setMCC(mcc);

        String mnc = StatusUtils.getMNC(mContext);
        Log.d(TAG, "ST::requestGetHostStatus::MNC=" + mnc);
        hostInfo.setMNC(mnc);

        hostInfo.setSDKVersion(String.valueOf(Build.VERSION.SDK_INT));

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Point point = new Point();
            Display display = wm.getDefaultDisplay();
            int y;
            int x;
            // getRealSize includes system decorations, so a 1080 by 2340 pixel panel gives the
            // string "1080x2340".
            display.getRealSize(point);
            x = point.x;
            y = point.y;
            String resolution = String.format("%dx%d", x, y);
            hostInfo.setResolution(resolution);
            com.samsung.android.hostmanager.log.Log.e(TAG, "device resolution : " + resolution);
        } else
            com.samsung.android.hostmanager.log.Log.e(TAG, "fail to get WindowManager, Can't get Window Resolution");

        HashMap<String, String> deviceFeatureMap = new HashMap<String, String>();
        // Either of these two packages, or this model name, forces telephony and messaging to
        // "true"; otherwise StatusUtils decides. All map values are strings such as "true" or
        // "false".
        if (CommonUtils.isInstalledApplication(mContext, RETAIL_MODE_APP) || CommonUtils.isInstalledApplication(mContext, "com.samsung.retailmode_fit2pro") || Build.MODEL.equals("SM-G900X")) {
            Log.i(TAG, "ST::requestGetHostStatus:: LDU Device found");
            deviceFeatureMap.put("telephony", "true");
            deviceFeatureMap.put("messaging", "true");
        } else {
            deviceFeatureMap.put("telephony", "" + StatusUtils.supportTelephony(mContext));
            deviceFeatureMap.put("messaging", "" + StatusUtils.supportMessaging(mContext));
        }
        deviceFeatureMap.put("tablet", "" + CommonUtils.isTablet(mContext));
        deviceFeatureMap.put("vendor", getVendor());
        deviceFeatureMap.put("smartrelay", "" + StatusUtils.supportSmartRelay(mContext));
        deviceFeatureMap.put("safetyassistance", "" + StatusUtils.supportSafetyAssistance(mContext));
        boolean autolock = true;

        // autolock is "true" only when all four checks pass: Samsung device, admin user, no
        // smart-lock support and not a mass model; any failing check stores "false".
        if (CommonUtils.isSamsungDevice() && CommonUtils.isAdminUser(mContext) && !CommonUtils.isSmartLockSupport(mContext) && !CommonUtils.isMassModel()) {
            deviceFeatureMap.put("autolock", "" + autolock);
            Log.d(TAG, "DEVICE_FEATURE_HOST_AUTOLOCK :: " + (autolock ? "TRUE" : "FALSE"));
        } else {
            autolock = false;
            deviceFeatureMap.put("autolock", "" + autolock);
            Log.d(TAG, "DEVICE_FEATURE_HOST_AUTOLOCK :: " + (autolock ? "TRUE" : "FALSE"));

        }

        // The "telephony" key is always present here because both branches above put it. The phone
        // number is added only when telephony is "true", and a null number leaves the key absent.
        if (deviceFeatureMap.get("telephony").equalsIgnoreCase("true")) {
            String phoneNum = StatusUtils.getPhoneNumber(mContext);
            if (phoneNum != null) {
                deviceFeatureMap.put("phonenumber", phoneNum);
                CommonUtils.printPhoneNumber(TAG, "ST::requestGetHostStatus:: success to get phonenumber of host", phoneNum);
            } else {
                Log.e(TAG, "ST::requestGetHostStatus:: phoneNumber is null");
            }
        }
        deviceFeatureMap.put("support.ime.wordstransfer", "" + StatusUtils.supportSwiftKey(mContext));
        deviceFeatureMap.put("support.push", "true");

        hostInfo.setDeviceFeature(deviceFeatureMap);

        // Saving happens before wrapping, so the XML file reflects every field set above.
        StatusParser.SaveDeviceStatusToXML(mContext, hostInfo, "HostStatus.xml");

        hostStatus.setHostStatus(hostInfo);
        return hostStatus;
    }

    /**
     * Builds one AppInfo for each required package named by the wearable's apps, recording whether
     * it is installed here and which app requires it. Each feature key that begins with
     * requiredPackage or RequiredPackage counts. An app with keys RequiredPackage1 and
     * RequiredPackage2 yields two entries, and one package listed by two apps yields two entries
     * with different RequiringPackage values.
     */
    private ArrayList<AppInfo> getHostAppInfo(Context context) {
        Log.i(TAG, "ST::getHostAppInfo()");
        long startTime = System.currentTimeMillis();

        ArrayList<AppInfo> appInfos = new ArrayList<AppInfo>();
        PackageManager packageManager = context.getPackageManager();


        //wearable 에서 등록된 App list 를 찾는다.
        if (mStatusManager != null && mStatusManager.hasWearableStatus()) {
            // A null mDeviceId only logs, and the list stays empty.
            if (mDeviceId == null) {
                Log.e(TAG, "ST::getHostAppInfo:: deviceID is null");
            } else {
                DeviceInfo wearableStatus = mStatusManager.getWearableStatus();
                Log.i(TAG, "ST::getHostAppInfo:: Checking RequiredPackage");
                if (wearableStatus == null) {
                    Log.e(TAG, "ST::getHostAppInfo:: wearablestatus is null");
                } else {

                    // The app list of a non-null wearable status is expected to be non-null here.
                    int size = wearableStatus.getAppInfoList().size();
                    for (int i = 0; i < size; i++) {
                        for (String featureID : wearableStatus.getAppInfoList().get(i).getFeatures().keySet()) {
                            StringBuffer msg = new StringBuffer()
                                    .append("ST::getHostAppInfo::");
                            // The package name is read as features[featureID][featureID], which is
                            // the element text in the nested layout built by
                            // parseAppFeatureXMLFile.
                            if (featureID.startsWith("requiredPackage") || featureID.startsWith("RequiredPackage")) {
                                // 가져온 featureID 로 해당 Feature 의 정보값을 가져온다.
                                // requiredPackage 를 가져온다.
                                String requiredPackage = wearableStatus.getAppInfoList().get(i).getFeatures().get(featureID).get(featureID);
                                AppInfo requiredAppInfo = new AppInfo();
                                requiredAppInfo.setPackageName(requiredPackage);
                                msg.append(" [RequiredPackage]=[" + requiredPackage + "]");

                                try {
                                    // If the package is not found, NameNotFoundException leaves
                                    // the version unset, and processing continues with the
                                    // installed check.
                                    requiredAppInfo.setVersion("" + packageManager.getPackageInfo(requiredPackage, PackageManager.GET_PERMISSIONS).versionCode);
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                }

                                //requiredPackage 설치 여부를 확인한다.
                                boolean isInstalled = CommonUtils.isInstalledApplication(context, requiredPackage);
                                // Installed and RequiringPackage use the same nested layout: each
                                // is a feature map keyed by its own name, with string values.
                                HashMap<String, String> feature1 = new HashMap<String, String>();
                                feature1.put("Installed", "" + isInstalled);
                                requiredAppInfo.getFeatures().put("Installed", feature1);
                                msg.append(" [installed]=" + isInstalled);

                                // wearable 에서 등록된 Listener Package 를 가져온다.
                                HashMap<String, String> feature2 = new HashMap<String, String>();
                                String requiringPackage = wearableStatus.getAppInfoList().get(i).getPackageName();
                                feature2.put("RequiringPackage", requiringPackage);
                                requiredAppInfo.getFeatures().put("RequiringPackage", feature2);
                                msg.append(" [RequiringPackage]=[" + requiringPackage + "]");
                                Log.d(TAG, msg.toString());

                                appInfos.add(requiredAppInfo);
                            }
                        }
                    }
                }
            }
        }
        long endTime = System.currentTimeMillis();
        // Elapsed time is logged in seconds; for example, 250 ms logs 0.25.
        Log.d(TAG, "ST::getHostAppInfo:: done, Elapsed time ::" + (endTime - startTime) / 1000.0);

        return appInfos;
    }

    /**
     * Fills appInfoFeature from the children of the first features element. Each element maps its
     * name to a map holding its text under that same name, plus each attribute by name. For
     * <features><a x="1">v</a></features>, the result gains a mapped to {a=v, x=1}. A repeated
     * element name overwrites the earlier entry, and an attribute named like its element
     * overwrites the text. The stream is always closed, so callers must not reuse it.
     */
    public void parseAppFeatureXMLFile(InputStream inputStream, HashMap<String, HashMap<String, String>> appInfoFeature) {
        Log.i(TAG, "ST::parseAppFeatureXMLFile()");
        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            // Keep external entities out where the parser allows it
            try {
                // External general and parameter entities are turned off where the parser supports
                // it; a parser that rejects these features only logs a warning, and parsing goes
                // on.
                documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException e) {
                Log.w(TAG, "ST::parseAppFeatureXMLFile::entity features not supported");
            }
            documentBuilderFactory.setExpandEntityReferences(false);
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            Document document = documentBuilder.parse(inputStream, null);

            if (document != null) {
                // A document without a features element makes item(0) null, so this line throws
                // and the RuntimeException handler below logs it, adding nothing to
                // appInfoFeature.
                int num = document.getElementsByTagName("features").item(0).getChildNodes().getLength();
                for (int i = 0; i < num; i++) {
                    String nodeName = document.getElementsByTagName("features").item(0).getChildNodes().item(i).getNodeName();
                    String content = document.getElementsByTagName("features").item(0).getChildNodes().item(i).getTextContent();

                    HashMap<String, String> hm = new HashMap();
                    hm.put(nodeName, content);

                    Node featchild = document.getElementsByTagName("features").item(0).getChildNodes().item(i);
                    if (featchild.hasAttributes()) {
                        NamedNodeMap attributes = featchild.getAttributes();
                        int attrNum = attributes.getLength();
                        for (int j = 0; j < attrNum; j++) {
                            Attr attribute = (Attr) attributes.item(j);
                            if (attribute != null) {
                                hm.put(attribute.getName(), attribute.getValue());
                            }
                        }
                    }

                    // Whitespace between elements arrives as #text nodes, which are skipped here.
                    if (!"#text".equals(nodeName)) {
                        appInfoFeature.put(nodeName, hm);
                    }
                }
            }
        } catch (RuntimeException e2) {
            Log.e(TAG, "ST::parseAppFeatureXMLFile::RuntimeException");
            e2.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "ST::parseAppFeatureXMLFile::failed to remove uninstalled app's notification.");
        } finally {
            // The stream is closed on success and failure alike, and a failed close is only
            // logged.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns Build.MANUFACTURER as-is, except that manufacturer samsung with brand google,
     * compared ignoring case, becomes samsungGED.
     */
    private String getVendor() {
        final String mManufacturer = Build.MANUFACTURER;
        final String mBrand = Build.BRAND;
        String vendor = mManufacturer;

        Log.d(TAG, "ST::getVendor() manufacturer=" + mManufacturer + " brand=" + mBrand);

        if (mManufacturer.equalsIgnoreCase("samsung") && mBrand.equalsIgnoreCase("google")) {
            vendor = "samsungGED";
        }
        return vendor;
    }
}
