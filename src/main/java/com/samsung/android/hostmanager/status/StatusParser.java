package com.samsung.android.hostmanager.status;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.samsung.android.hostmanager.aidl.AppInfo;
import com.samsung.android.hostmanager.aidl.DeviceInfo;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes a DeviceInfo to an XML file under files/hmStatus/ and reads one back: HostStatus.xml for
 * the phone, &lt;model&gt;/WearableStatus.xml for a watch.
 * Format: &lt;DeviceStatus&gt; with one element per value (deviceID, deviceName, ...), the maps
 * deviceFeature, notification and connectivity as &lt;item name="key"&gt;value&lt;/item&gt;, and
 * &lt;app packageName="..."&gt; elements whose &lt;feature id="..."&gt; hold items the same way.
 */
public class StatusParser {
    private static final String TAG = StatusParser.class.getSimpleName();
    private static final String FOLDER = "hmStatus";
    private static final String[] VALUES = {"deviceID", "deviceName", "deviceType", "devicePlatform",
            "devicePlatformVersion", "modelNumber", "swVersion", "salesCode", "countryCode", "mcc", "mnc",
            "serialNumber", "sdkVersion", "resolution"};

    private static final String[] MAPS = {"deviceFeature", "notification", "connectivity"};

    public static void SaveDeviceStatusToXML(Context context, DeviceInfo info, String fileName) {
        File file = new File(context.getFilesDir(), FOLDER + File.separator + fileName);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            XmlSerializer xml = Xml.newSerializer();
            xml.setOutput(out, "UTF-8");
            xml.startDocument("UTF-8", true);
            xml.startTag(null, "DeviceStatus");
            String[] values = {info.getDeviceID(), info.getDeviceName(), info.getDeviceType(),
                    info.getDevicePlatform(), info.getDevicePlatformVersion(), info.getModelNumber(),
                    info.getSwVersion(), info.getSalesCode(), info.getCountryCode(), info.getMCC(),
                    info.getMNC(), info.getSerialNumber(), info.getSDKVersion(), info.getResolution()};
            for (int i = 0; i < VALUES.length; i++) {
                if (values[i] != null) {
                    xml.startTag(null, VALUES[i]).text(values[i]).endTag(null, VALUES[i]);
                }
            }
            writeMap(xml, MAPS[0], info.getDeviceFeature());
            writeMap(xml, MAPS[1], info.getNotification());
            writeMap(xml, MAPS[2], info.getConnectivity());
            if (info.getAppInfoList() != null) {
                for (AppInfo app : info.getAppInfoList()) {
                    xml.startTag(null, "app").attribute(null, "packageName", String.valueOf(app.getPackageName()));
                    for (Map.Entry<String, HashMap<String, String>> feature : app.getFeatures().entrySet()) {
                        xml.startTag(null, "feature").attribute(null, "id", feature.getKey());
                        writeItems(xml, feature.getValue());
                        xml.endTag(null, "feature");
                    }
                    xml.endTag(null, "app");
                }
            }
            xml.endTag(null, "DeviceStatus");
            xml.endDocument();
        } catch (Exception e) {
            Log.e(TAG, "ST::SaveDeviceStatusToXML failed: " + file, e);
        }
    }

    private static void writeMap(XmlSerializer xml, String tag, HashMap<String, String> map) throws Exception {
        if (map == null) {
            return;
        }
        xml.startTag(null, tag);
        writeItems(xml, map);
        xml.endTag(null, tag);
    }

    private static void writeItems(XmlSerializer xml, HashMap<String, String> map) throws Exception {
        for (Map.Entry<String, String> entry : map.entrySet()) {
            xml.startTag(null, "item").attribute(null, "name", entry.getKey())
                    .text(String.valueOf(entry.getValue())).endTag(null, "item");
        }
    }

    /**
     * Fills info from the file; a missing or broken file leaves what was read so far.
     */
    public static void ParseDeviceStatusFromXML(DeviceInfo info, String path) {
        ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
        info.setAppInfoList(apps);
        try (InputStream in = new FileInputStream(path)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            HashMap<String, String> map = null;
            AppInfo app = null;
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                if (tag.equals("app")) {
                    app = new AppInfo();
                    app.setPackageName(parser.getAttributeValue(null, "packageName"));
                    apps.add(app);
                } else if (tag.equals("feature") && app != null) {
                    map = new HashMap<String, String>();
                    app.getFeatures().put(parser.getAttributeValue(null, "id"), map);
                } else if (tag.equals("item") && map != null) {
                    String name = parser.getAttributeValue(null, "name");
                    map.put(name, parser.nextText());
                } else if (tag.equals(MAPS[0])) {
                    map = new HashMap<String, String>();
                    info.setDeviceFeature(map);
                } else if (tag.equals(MAPS[1])) {
                    map = new HashMap<String, String>();
                    info.setNotification(map);
                } else if (tag.equals(MAPS[2])) {
                    map = new HashMap<String, String>();
                    info.setConnectivity(map);
                } else if (!tag.equals("DeviceStatus")) {
                    setValue(info, tag, parser.nextText());
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "ST::ParseDeviceStatusFromXML failed: " + path, e);
        }
    }

    private static void setValue(DeviceInfo info, String tag, String value) {
        switch (tag) {
            case "deviceID": info.setDeviceID(value); break;
            case "deviceName": info.setDeviceName(value); break;
            case "deviceType": info.setDeviceType(value); break;
            case "devicePlatform": info.setDevicePlatform(value); break;
            case "devicePlatformVersion": info.setDevicePlatformVersion(value); break;
            case "modelNumber": info.setModelNumber(value); break;
            case "swVersion": info.setSwVersion(value); break;
            case "salesCode": info.setSalesCode(value); break;
            case "countryCode": info.setCountryCode(value); break;
            case "mcc": info.setMCC(value); break;
            case "mnc": info.setMNC(value); break;
            case "serialNumber": info.setSerialNumber(value); break;
            case "sdkVersion": info.setSDKVersion(value); break;
            case "resolution": info.setResolution(value); break;
            default: break;
        }
    }
}
