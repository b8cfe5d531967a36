package com.samsung.android.hostmanager.service.wifiapcollector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ProxyInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FeatureUtil;
import com.samsung.android.app.watchmanager.plugin.libfactory.wifi.WifiP2pManagerFactory;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.constant.GlobalConst;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.log.Log;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.service.IUHostManager;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WifiAPCollectorBase {
    static {
        TAG = WifiAPCollectorBase.class.getSimpleName();
        EXTERNAL_PATH = "Android" + File.separator + "data" + File.separator + "com.samsung.android.gearfit2plugin" + File.separator + "WifiAPCollector";

        INSTANCE = null;
        WIFI_ON_TIMEOUT = 60000;

        WIFI_WPACONF_FILE_NAME = "wifi_wpaconf.xml";
        WPA_SUPPLCONF_FILE_NAME = "wpa_supplicant.conf";

        WIFI_DATA_URI_REQUEST_INTENT = "com.sec.android.intent.action.REQUEST_CREATE_URI_WIFIWPACONF";
        WIFI_DATA_URI_RESPONSE_INTENT = "com.sec.android.intent.action.RESPONSE_CREATE_URI_WIFIWPACONF";
        WIFI_DATA_REQUEST_INTENT = "com.sec.android.intent.action.REQUEST_BACKUP_WIFIWPACONF";
        WIFI_DATA_REQUEST_PERMISSION = "com.wssnps.permission.COM_WSSNPS";

        sIsIdle = false;
    }

    private static final String TAG;
    public static final int MAX_COUNT = 100;
    public static final int NETWORK_CHANGED = 1;
    public static final int GEAR_CONNECTED = 2;
    public static final int FLAG_RECEIVER_INCLUDE_BACKGROUND = 0x01000000;

    public static final String PSK_START = "<psk>";
    public static final String PSK_END = "<\\/psk>";

    public static final String EXTERNAL_PATH;
    public static WifiAPCollectorBase INSTANCE;
    public static int WIFI_ON_TIMEOUT;
    public static String WIFI_WPACONF_FILE_NAME;
    public static String WPA_SUPPLCONF_FILE_NAME;
    public static String WIFI_DATA_URI_REQUEST_INTENT;
    public static String WIFI_DATA_URI_RESPONSE_INTENT;
    public static String WIFI_DATA_REQUEST_INTENT;
    public static String WIFI_DATA_REQUEST_PERMISSION;
    public static boolean sIsIdle;

    public final String KEY_WIFI_AP_CHANGED = "is_ap_changed";
    public final String PREF_WIFI_AP = "pref_wifi_status";

    public Context mContext;
    public MessageDigest mDigest;
    public List<WifiData> mSavedNetworkData = null;

    public HandlerThread mWorkerThread = null;
    public Handler mHandler = null;
    public WifiManager mWFManager = null;
    public int mWifiState = WiFi.UNKNOWN;
    public String mDeviceId = null;
    public boolean mSendIfChangesOnly = false;
    public ArrayList<String> mBlockedList;
    public String mAppFilePath = null;
    public Message message = null;
    public LinkedList<WifiData> mWiFiAccessPointsCache = null;

    public String mJsonHistory = "";
    public String mJsonHistoryTime = "";

    public String WIFI_AP_PREF = "wifi_ap_collect_history";
    public String mDump_InitTime = "";
    public int mDump_ListCollectRequested = 0;
    public int mDump_ListSent = 0;
    public int mDump_NotBTTypeRequest = 0;
    public int mDump_ListNotChanged = 0;
    public int mDump_ProfileOffed = 0;
    public int mDump_permissionError = 0;

    protected static class Command {
        protected static final int START = 1;
        protected static final int EXCHANGE_WIFI_DATA = 3;
        protected static final int CHECK_WIFI = 2;
        protected static final int REQUEST_WIFI_CONFIG = 4;
        protected static final int PROCESS_WIFI_CONFIG = 5;
        protected static final int WIFI_STATE_CHANGED = 6;
        protected static final int WIFI_NETWORK_CONNECTED = 7;
        protected static final int WAIT_FOR_FILES = 8;
        protected static final int SHUTDOWN = 10;
        protected static final int TIMEOUT = 11;
        protected static final int CLEANUP = 12;
        protected static final int SET_HISTORY = 13;
    }

    protected static class Command_getWifi {
        protected static final int GET_DATA = 0;
        protected static final int GET_FORCE = 1;
    }

    protected static class WiFi {
        protected static final int UNKNOWN = -2;
        protected static final int OFF = 0;
        protected static final int ENABLING = 1;
        protected static final int ON = 2;
        protected static final int ON_TEMP = 3;
        protected static final int DISABLING = 4;
        protected static final int LOCAL_CACHE = 5; // use local data cache
    }

    protected static class Dump_Reason {
        protected static final String SENTED = "Sented";

        protected static final String PROFILE_OFF = "Sync Profile does not Activated";
        protected static final String HANDLER_DIE = "Handler is died";
        protected static final String EXCEPTIONAL = "Wifi Off & RAM  X & no change history";

        protected static final String NOT_BT = "is not BT Connection";
        protected static final String DATA_NOT_CHANGE = "Wifi Data has not been changed";
        protected static final String PERMISSION_NOT_GRANTED = "Permission is not granted";
    }

    protected static class Wifi_KeyMgmt {
        protected static final int WPA3_SAE = 8;
        protected static final String SAE = "8";
        protected static final String WEP = "WEP";
        protected static final String WPA_EAP = "2";
    }

    protected static class WiFiDataAggregator {
        protected static final int EMPTY_FREQ = 0;

        protected static List<WifiData> getWifiData(Map<String, WifiPasswords> ssids, List<WifiConfiguration> configs) {
            List<WifiData> networks = new LinkedList<WifiData>();
            String[] encodings = {"UTF-8", "EUC-KR"};

            if (ssids == null) {
                ssids = Collections.emptyMap();
                Log.e(TAG, "Ssids is null");
            }

            if (configs != null) {
                for (WifiConfiguration config : configs) {
                    String wifissid = "";
                    String key = "";
                    boolean showKey = false;

                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                        if (Wifi_KeyMgmt.SAE.equals(keyMgmtConfig(config))) {
                            continue;
                        }
                        wifissid = getPrintableState(config.SSID);
                        if (ssids.containsKey(config.SSID)) {
                            key = ssids.get(config.SSID).psk;
                            key = getPrintableState(key);
                        } else if (ssids.containsKey(wifissid)) {
                            key = ssids.get(wifissid).psk;
                            key = getPrintableState(key);
                        }

                        if (TextUtils.isEmpty(key)) {
                            key = "";
                        }
                    } else {
                        final String shownsuffix = config.preSharedKey == null ? "" : "*";
                        String ssidPass = "";
                        if (config.SSID == null || config.SSID.length() < 2) {
                            Log.d(TAG, "SSID is NULL - skip it");
                            continue;
                        }

                        wifissid = getPrintableState(config.SSID);

                        ssidPass = wifissid + shownsuffix;
                        Map<String, WifiPasswords> checkedSsids = ssids;
                        WifiPasswords passwords = checkedSsids.get(ssidPass);
                        if (passwords == null) {
                            for (String encoding : encodings) {
                                ssidPass = getEncodedString(wifissid, encoding) + shownsuffix;
                                passwords = checkedSsids.get(ssidPass);
                                if (passwords != null) {
                                    Log.d(TAG, wifissid + " is found " + encoding);
                                    break;
                                }
                            }
                        }

                        if (passwords != null) {
                            if (passwords.wepKey != null) {
                                key = passwords.wepKey;
                                showKey = true;
                            } else {
                                key = passwords.psk;
                            }
                        }
                        if (TextUtils.isEmpty(key) || "*".equals(key)) {
                            key = "";
                        }
                    }

                    WifiData data = new WifiData(wifissid, key, showKey ? Wifi_KeyMgmt.WEP : keyMgmtConfig(config), config.hiddenSSID, proxyConfig(config), EAPConfig(config), EMPTY_FREQ);
                    networks.add(data);
                }
            } else {
                Log.e(TAG, "Configs == null");
            }

            return networks;
        }


        protected static String getEncodedString(String encoded, String enc) {
            byte[] byteSubstring = null;
            StringBuilder strInnerBuffer = new StringBuilder();

            try {
                byteSubstring = encoded.getBytes(enc);
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "UnsupportedEncodingException " + enc);
            }

            if (byteSubstring != null) {
                for (byte b : byteSubstring) {
                    strInnerBuffer.append(Character.forDigit((b >> 4) & 0x0F, 16));
                    strInnerBuffer.append(Character.forDigit(b & 0x0F, 16));
                }
            }

            return strInnerBuffer.toString();
        }

        protected static String keyMgmtConfig(WifiConfiguration config) {
            String wifikeymgmt = "NONE";
            if (config != null && config.allowedKeyManagement != null) {
                int number = config.allowedKeyManagement.length() - 1; // index of the highest set bit
                if (number <= Wifi_KeyMgmt.WPA3_SAE) {
                    wifikeymgmt = WifiConfiguration.KeyMgmt.strings[Character.getNumericValue(config.allowedKeyManagement.toString().charAt(1))];
                    if (config.allowedKeyManagement.get(Wifi_KeyMgmt.WPA3_SAE)) {
                        wifikeymgmt = String.valueOf(Wifi_KeyMgmt.WPA3_SAE);
                    }
                } else {
                    wifikeymgmt = String.valueOf(number);
                }

                Log.e(TAG, "Wifi KeyMgmt : " + wifikeymgmt);
            }

            return wifikeymgmt;
        }

        protected static String EAPConfig(WifiConfiguration config) {
            StringBuilder strEAPBuffer = new StringBuilder();
            WifiEnterpriseConfig eapConfig = config != null ? config.enterpriseConfig : null;

            if (eapConfig == null) {
                return ":::";
            } else {
                strEAPBuffer.append(eapConfig.getIdentity()).append(":").append(eapConfig.getPassword())
                        .append(":").append(EAPMethod(eapConfig)).append(":").append(phase2Method(eapConfig));
            }

            return strEAPBuffer.toString();
        }

        protected static String EAPMethod(WifiEnterpriseConfig eapConfig) {
            String strEAPMethod;
            switch (eapConfig.getEapMethod()) {
                case WifiEnterpriseConfig.Eap.PEAP:
                    strEAPMethod = "PEAP";
                    break;
                case WifiEnterpriseConfig.Eap.TLS:
                    strEAPMethod = "TLS";
                    break;
                case WifiEnterpriseConfig.Eap.TTLS:
                    strEAPMethod = "TTLS";
                    break;
                case WifiEnterpriseConfig.Eap.PWD:
                    strEAPMethod = "PWD";
                    break;
                case WifiEnterpriseConfig.Eap.SIM:
                    strEAPMethod = "SIM";
                    break;
                case WifiEnterpriseConfig.Eap.AKA:
                    strEAPMethod = "AKA";
                    break;
                default:
                    strEAPMethod = "";
                    break;
            }
            return strEAPMethod;
        }

        protected static String phase2Method(WifiEnterpriseConfig eapConfig) {
            String strPh2;
            switch (eapConfig.getPhase2Method()) {
                case WifiEnterpriseConfig.Phase2.PAP:
                    strPh2 = "PAP";
                    break;
                case WifiEnterpriseConfig.Phase2.MSCHAP:
                    strPh2 = "MSCHAP";
                    break;
                case WifiEnterpriseConfig.Phase2.MSCHAPV2:
                    strPh2 = "MSCHAPV2";
                    break;
                case WifiEnterpriseConfig.Phase2.GTC:
                    strPh2 = "GTC";
                    break;
                default:
                    strPh2 = "";
                    break;
            }
            return strPh2;
        }

        protected static String proxyConfig(WifiConfiguration config) {
            StringBuilder strProxyBuffer = new StringBuilder();
            if (config == null)
                return ":::";

            ProxyInfo httpProxy = WifiP2pManagerFactory.get().getHttpProxy(config);
            if (httpProxy != null) {
                strProxyBuffer.append(httpProxy.getHost()).append(":").append(httpProxy.getPort()).append(":")
                        .append(proxyPassword(httpProxy));
            } else {
                return ":::";
            }

            return strProxyBuffer.toString();
        }

        protected static String proxyPassword(ProxyInfo proxy) {
            StringBuilder strProxyAccnt = new StringBuilder();

            if (proxy == null) {
                return ":";
            }

            String userName = WifiP2pManagerFactory.get().getProxyUsername(proxy);
            String password = WifiP2pManagerFactory.get().getProxyPassword(proxy);
            strProxyAccnt.append(userName == null ? "" : userName).append(":").append(password == null ? "" : password);
            return strProxyAccnt.toString();
        }

        protected static String buildXMLOutput(List<WifiData> listData) {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder;
            try {
                dBuilder = dbFactory.newDocumentBuilder();
                Document doc = dBuilder.newDocument();

                Element rootElement = doc.createElement("configured_networks");
                doc.appendChild(rootElement);

                for (WifiData data : listData) {
                    Log.d(TAG, "Network data " + data.toStringSecured());
                    Element networkElement = doc.createElement("network");
                    rootElement.appendChild(networkElement);

                    networkElement.setAttribute("ssid", data.mSSID);

                    Element key = doc.createElement("psk");
                    key.appendChild(doc.createTextNode(data.mPSK));
                    networkElement.appendChild(key);

                    Element channel = doc.createElement("channel");
                    channel.appendChild(doc.createTextNode(data.getChannel()));
                    networkElement.appendChild(channel);

                    if (data.mHiddenSSID) {
                        Element hiddenSSID = doc.createElement("hidden");
                        hiddenSSID.appendChild(doc.createTextNode("true"));
                        networkElement.appendChild(hiddenSSID);
                    }

                    Element keySecurity = doc.createElement("key_sec");
                    keySecurity.appendChild(doc.createTextNode(data.mKeySecurity));
                    networkElement.appendChild(keySecurity);

                    String[] proxySettings = data.proxySettings();
                    if (proxySettings != null) {
                        if (proxySettings.length > 1) {
                            Element proxyContainer = doc.createElement("proxy");
                            Element proxy = doc.createElement("host");
                            proxy.appendChild(doc.createTextNode(proxySettings[0]));
                            proxyContainer.appendChild(proxy);

                            Element port = doc.createElement("port");
                            port.appendChild(doc.createTextNode(proxySettings[1]));
                            proxyContainer.appendChild(port);
                            if (proxySettings.length > 2) {
                                Element name = doc.createElement("name");
                                name.appendChild(doc.createTextNode(proxySettings[2]));
                                proxyContainer.appendChild(name);

                                // a trailing empty password is dropped by split()
                                Element password = doc.createElement("password");
                                password.appendChild(doc.createTextNode(proxySettings.length > 3 ? proxySettings[3] : ""));
                                proxyContainer.appendChild(password);
                            }
                            networkElement.appendChild(proxyContainer);
                        }
                    }

                    String[] eapSettings = data.eapSettings();
                    if (eapSettings != null) {
                        Element eapContainer = doc.createElement("eap");
                        if (eapSettings[0] != null && !eapSettings[0].isEmpty()) {
                            Element identity = doc.createElement("identity");
                            identity.appendChild(doc.createTextNode(eapSettings[0]));
                            eapContainer.appendChild(identity);
                        }

                        if (eapSettings[1] != null && !eapSettings[1].isEmpty()) {
                            Element password = doc.createElement("password");
                            password.appendChild(doc.createTextNode(eapSettings[1]));
                            eapContainer.appendChild(password);
                        }

                        if (eapSettings[2] != null && !eapSettings[2].isEmpty()) {
                            Element method = doc.createElement("eap_method");
                            method.appendChild(doc.createTextNode(eapSettings[2]));
                            eapContainer.appendChild(method);
                        }

                        if (eapSettings[3] != null && !eapSettings[3].isEmpty()) {
                            Element phase2 = doc.createElement("ph2_method");
                            phase2.appendChild(doc.createTextNode(eapSettings[3]));
                            eapContainer.appendChild(phase2);
                        }

                        networkElement.appendChild(eapContainer);
                    }
                }
                Transformer tr = TransformerFactory.newInstance().newTransformer();
                DOMSource source = new DOMSource(doc);
                StringWriter writer = new StringWriter();
                StreamResult result = new StreamResult(writer);
                tr.transform(source, result);

                return writer.toString();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (TransformerConfigurationException e) {
                e.printStackTrace();
            } catch (TransformerException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    public static class WifiData {
        public String mSSID;
        public String mPSK;
        public String mKeySecurity;
        public int mChannel;
        public boolean mHiddenSSID;
        public String mProxySettings;
        public String mEAPSettings;

        public WifiData(String mSSID, String mPSK, String mKeySecurity, boolean mHiddenSSID, String mProxySettings, String mEAPSettings, int mChannel) {
            this.mSSID = mSSID;
            this.mPSK = mPSK;
            this.mKeySecurity = mKeySecurity;
            this.mHiddenSSID = mHiddenSSID;
            this.mProxySettings = mProxySettings;
            this.mEAPSettings = mEAPSettings;
            this.mChannel = mChannel;
        }

        public String[] proxySettings() {
            if (mProxySettings != null && !":::".equals(mProxySettings)) {
                return mProxySettings.split(":");
            } else {
                return null;
            }
        }

        public String[] eapSettings() {
            if (mEAPSettings != null && !":::".equals(mEAPSettings)) {
                return mEAPSettings.split(":", -1);
            } else {
                return null;
            }
        }

        public String getSSID() {
            return mSSID;
        }

        public String getChannel() {
            return mChannel < 0 ? "" : Integer.toString(mChannel);
        }

        @Override
        public String toString() {
            return new StringBuilder().append("[").append(mSSID).append(":").append(mPSK).append(":").append(mKeySecurity).append(":").append(mHiddenSSID ? "T" : "F")
                    .append("(").append(mProxySettings).append(")").append("(").append(mEAPSettings).append(")").append(mChannel).append("]").toString();
        }

        public String toStringSecured() {
            return new StringBuilder().append("[").append(maskStr(mSSID)).append(":").append((mPSK != null && !mPSK.toString().equals("")) ? mPSK.length() : "NULL")
                    .append(":").append(mKeySecurity).append(":").append(mChannel).append("]").toString();
        }
    }

    public static String maskStr(String str) {
        String newStr = str;

        if (str.length() > 1) {
            StringBuffer headStr = new StringBuffer(str);
            for (int i = 0; i < str.length() - 1; i++) {
                if (i % 2 == 1) {
                    try {
                        headStr.setCharAt(i, '*');
                    } catch (IndexOutOfBoundsException e) {
                        Log.e(TAG, "Error at Encrypt SSID " + e);
                    }
                }
            }
            newStr = headStr.toString();
        }

        return newStr;
    }

    public static class WifiPasswords {
        public String psk = null;
        public String wepKey = null;
        public int channel = -1;
    }

    public static class NetworkListener extends BroadcastReceiver {
        public static String ACTION_CONFIG_WIFI_NETWORKS_CHANGE = "android.net.wifi.CONFIGURED_NETWORKS_CHANGE";
        public static String NETWORK_STATE_CHANGED = "android.net.wifi.STATE_CHANGE";
        public static String WIFI_TEST = "wifitesttesttesttest";
        public static String WIFI_STATE_CHANGED = "android.net.wifi.WIFI_STATE_CHANGED";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action == null) {
                return;
            }

            if (action.equals(NETWORK_STATE_CHANGED) || action.equals(WIFI_STATE_CHANGED)) {
                Log.d(TAG, "NetworkListener() Received : " + action);
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    Log.i(TAG, "NetworkListener() CONNECTED");
                    WifiAPCollectorFactory.getWiFiCollectorInstance(HMApplication.getAppContext()).onWifiNetworkConnected();
                } else {
                    Log.d(TAG, "NetworkListener() : is not Wifi Type Connected ");
                }
            } else if (action.equals(ACTION_CONFIG_WIFI_NETWORKS_CHANGE)) {
                Log.d(TAG, "NetworkListener() Received : " + action);
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    Log.i(TAG, "NetworkListener() CONNECTED");
                    WifiAPCollectorFactory.getWiFiCollectorInstance(HMApplication.getAppContext()).onWifiNetworkConnected();
                } else {
                    Log.d(TAG, "NetworkListener() : is not Wifi Type Connected ");
                }
            }
        }
    }

    public static String getPrintableState(String ssid) {
        String newSsid = "";

        String result = "";
        if (ssid != null && !ssid.equals("")) {
            int len = ssid.length();
            if (len > 2) {
                String subStr = ssid;
                if (ssid.charAt(0) == '"') {
                    Log.i(TAG, "getPrintableState:: is ASCII Style Psk Data");
                    try {
                        result = subStr.substring(1, len - 1);
                    } catch (StringIndexOutOfBoundsException e) {
                        Log.e(TAG, "OutofBoundError in Ssid = " + subStr + " // " + e);
                    } catch (Exception e) {
                        Log.e(TAG, "Exception : Ssid = " + subStr + " // " + e);
                    }
                } else {
                    Log.i(TAG, "getPrintableState:: is HEX Style Psk Data");
                    result = ssid;
                }
            } else {
                Log.e(TAG, "getPrintableState :: String is too short - skip it");
            }
        } else {
            Log.e(TAG, "getPrintableState:: String is NULL - skip it");
        }

        newSsid = result;

        return newSsid;
    }

    public static boolean isIdle() {
        return sIsIdle;
    }

    public WifiAPCollectorBase(Context context, boolean isWFServiceActive) {
        this.mContext = context;
    }

    private void init(Context context) {
        int currentapiVersion = Build.VERSION.SDK_INT;
        boolean wifiServiceActive = currentapiVersion > Build.VERSION_CODES.O_MR1;
        init(context, wifiServiceActive);
    }

    protected void init(Context context, boolean isWFServiceActive) {
        Log.e(TAG, "init " + isWFServiceActive);
    }

    public boolean canRequestWifiPasswords() {
        boolean result = false;
        result = CommonUtils.isSamsungDevice() && (!CommonUtils.isChinaModel() || (CommonUtils.isChinaModel() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M));
        Log.e(TAG, "canRequestWifiPasswords " + result);
        return result;
    }

    public void wifiAPShareSettingEnabled(String deviceID) {
        Log.i(TAG, "wifiAPShareSettingEnabled");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.i(TAG, "wifiAPShareSettingEnabled - have to send data latest version");
            updateWifiAPChanged(true);
        }
        sendWifiData(deviceID, false);
    }

    public void onWifiNetworkConnected() {
    }

    public boolean isValidCondition() {
        String gearId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        if (gearId != null) {
            if (IUHostManager.getInstance().isConnectedWithCM(gearId)) {
                return true;
            }
        }

        return false;
    }

    public void onWearableDisconnected() {
    }

    public void startWifiCollecting(boolean immediate) {
        Log.d(TAG, "startWifiCollecting");
    }

    protected Map<String, WifiPasswords> restorePasswds(String password) {
        Map<String, WifiPasswords> ssids = new HashMap<>();
        FileInputStream inputStream = null;
        InputStream decryptIs = null;
        final String endl = "";
        String key = "";
        String network;
        WifiPasswords passwords;
        String ssid;

        try {
            inputStream = new FileInputStream(mAppFilePath + File.separator + WPA_SUPPLCONF_FILE_NAME);
            decryptIs = decryptStream(inputStream, password);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String config = (decryptIs != null) ? getStringFromInputStream(decryptIs) : null;
        if (decryptIs != null) {
            try {
                decryptIs.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                Log.e(TAG, "Exception during file Stream");
                e.printStackTrace();
            }
        }

        if (config == null)
            return Collections.emptyMap();
        for (String line : config.split("network=")) {
            if (line == null || line.equals(endl))
                continue;
            passwords = new WifiPasswords();
            ssid = getParameterValue(line, "ssid");
            if (ssid == null || ssid.isEmpty()) {
                continue;
            }
            Log.i(TAG, "ssid : " + maskStr(ssid));

            key = getParameterValue(line, "psk");
            passwords.psk = key;
            if (key != null && !key.isEmpty()) {
                ssid = ssid + "*";
            }

            key = getParameterValue(line, "wep_key0");
            passwords.wepKey = (key == null || key.isEmpty()) ? null : key;

            String freqValue = getParameterValue(line, "frequency");

            if (freqValue == null) {
                passwords.channel = -1;
            } else {
                try {
                    passwords.channel = Integer.decode(freqValue);
                } catch (NumberFormatException e) {
                    passwords.channel = -1;
                    Log.e(TAG, "NumberFormatException");
                } catch (StringIndexOutOfBoundsException e) {
                    passwords.channel = -1;
                    Log.e(TAG, "StringIndexOutOfBoundsException");
                }
            }

            ssids.put(ssid, passwords);
        }
        return ssids;
    }

    public InputStream decryptStream(InputStream inputStream, String password) throws Exception {
        Cipher inCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] iv = new byte[inCipher.getBlockSize()];
        inputStream.read(iv);
        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
        SecretKeySpec secretKeySpec;
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(password.getBytes(StandardCharsets.UTF_8));
        byte[] key = new byte[16];
        System.arraycopy(digest.digest(), 0, key, 0, key.length);
        secretKeySpec = new SecretKeySpec(key, "AES");
        inCipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
        return new CipherInputStream(inputStream, inCipher);
    }

    public String getStringFromInputStream(InputStream inputStream) {
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();
        String line;

        try {
            br = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return sb.toString();
    }

    public String getParameterValue(String line, String parameter) {
        if (line == null || parameter == null)
            return null;
        parameter = parameter + '=';
        int pos = line.indexOf(parameter);
        if (pos == -1)
            return null;
        pos += parameter.length();
        int endPos = line.indexOf('\u0009', pos);
        String result = null;

        if (pos > line.length() || pos < 0 || endPos > line.length() || endPos < 0) {
            Log.e(TAG, "pos error");
            return null;
        }

        try {
            result = line.substring(pos, endPos);

            if (result != null && result.length() > 1 && result.charAt(0) == '"' && result.charAt(result.length() - 1) == '"') {
                Log.d(TAG, "valueLength error");
                result = result.substring(1, result.length() - 1);
                Log.d(TAG, "valueLength error after " + result.length());
            }
        } catch (StringIndexOutOfBoundsException e) {
            result = null;
            Log.e(TAG, "getParameterValue() StringIndexOutOfBoundsException");
        }

        return result;
    }

    public boolean isWifiDataHaveChanged(List<WifiData> wifiData) {
        boolean dataChanged = false;
        Set<String> oldSet = new HashSet<>();
        Set<String> newSet = new HashSet<>();

        if (mSavedNetworkData != null) {
            for (final WifiData data : mSavedNetworkData) {
                oldSet.add(encodeWifiData(data.toString()));
            }
        } else {
            oldSet.add("0");
        }

        Log.d(TAG, "Saved " + oldSet.size() + " network records");
        for (WifiData data : wifiData) {
            newSet.add(encodeWifiData(data.toString()));
        }

        if (newSet.isEmpty()) {
            Log.e(TAG, "No data received from WifiConfig");
            return false;
        }

        if (oldSet.size() != newSet.size() || !oldSet.containsAll(newSet) || !oldSet.equals(newSet)) {
            Log.i(TAG, "Received " + newSet.size() + " network records");
            dataChanged = true;
            updateWifiAPChanged(dataChanged);
        }

        Log.d(TAG, "Wifi networks settings changed = " + dataChanged);
        mSavedNetworkData = wifiData;
        return dataChanged;
    }

    public boolean getWifiAPChanged() {
        if (mContext == null) {
            Log.d(TAG, "getWifiAPChanged :: Context is NULL");
            return true;
        }

        SharedPreferences prefs = mContext.getSharedPreferences(PREF_WIFI_AP + "_" + mDeviceId, Context.MODE_PRIVATE);
        boolean hasChanged = prefs.getBoolean(KEY_WIFI_AP_CHANGED, true);
        Log.d(TAG, "getWifiAPChanged result :: " + hasChanged);
        return hasChanged;
    }

    public void updateWifiAPChanged(boolean hasChanged) {
        Log.d(TAG, "updateWifiAPChanged =" + hasChanged);
        SharedPreferences prefs = mContext.getSharedPreferences(PREF_WIFI_AP + "_" + mDeviceId, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean(KEY_WIFI_AP_CHANGED, hasChanged);
        prefsEditor.apply();
    }

    public String encodeWifiData(String ssid) {
        String encodedData = "";
        if (mDigest == null) {
            try {
                mDigest = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }

        if (mDigest != null) {
            try {
                byte[] bytes = ssid.getBytes("UTF-8");
                mDigest.update(bytes, 0, bytes.length);
                BigInteger encInt = new BigInteger(1, mDigest.digest());
                encodedData = encInt.toString(16);
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "Unsupported character set " + e);
            }
        }

        return encodedData;
    }

    public void loadPrefValues() {
        Log.d(TAG, "loadPrefValues");

        SharedPreferences pref_listed = mContext.getSharedPreferences(WIFI_AP_PREF, Context.MODE_PRIVATE);
        Set<String> listSet = pref_listed.getStringSet("Dump_BlockedList", null);
        if (mBlockedList == null) {
            mBlockedList = new ArrayList<>();
            if (listSet != null) {
                mBlockedList.clear();
                mBlockedList.addAll(listSet);
            }
        }
        mDump_InitTime = PrefUtils.getPreferenceWithFilename(mContext, mDeviceId, WIFI_AP_PREF, "Dump_InitTime");
        mDump_ListCollectRequested = PrefUtils.getPreferenceInt(mContext, WIFI_AP_PREF, "Dump_ListCollectRequested");
        mDump_ListSent = PrefUtils.getPreferenceInt(mContext, WIFI_AP_PREF, "Dump_ListSent");
        mDump_NotBTTypeRequest = PrefUtils.getPreferenceInt(mContext, WIFI_AP_PREF, "Dump_NotBTTypeRequest");
        mDump_ListNotChanged = PrefUtils.getPreferenceInt(mContext, WIFI_AP_PREF, "Dump_ListNotChanged");
        mDump_ProfileOffed = PrefUtils.getPreferenceInt(mContext, WIFI_AP_PREF, "Dump_ProfileOffed");
        mDump_permissionError = PrefUtils.getPreferenceInt(mContext, WIFI_AP_PREF, "Dump_PermissionNotGranted");
    }

    private String getCurrentTime() {
        long now = System.currentTimeMillis();
        Date date = new Date(now);
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
        String strCurrentTime = null;

        try{
            strCurrentTime = sdf.format(date).toString();
        } catch(Exception e){
            Log.d(TAG, "getCurrentTime - " + e.getMessage());
            strCurrentTime = "";
        }

        return strCurrentTime;
    }

    public void dumpWifiAPHandler(PrintWriter writer) {
        Log.d(TAG, "dumpWifiAPHandler");
        loadPrefValues();
        writer.println("\n\n--------------- [WiFi AP Collect Request] ---------------");

        if (!TextUtils.isEmpty(mDump_InitTime)) {
            writer.println("\n Initial Connecttion : " + mDump_InitTime);
        } else {
            mDump_InitTime = getCurrentTime();
            PrefUtils.setPreferenceWithFilename(mContext, mDeviceId, WIFI_AP_PREF, "Dump_InitTime", mDump_InitTime);
            writer.println("\n Initial Connecttion : " + mDump_InitTime);
        }

        writer.println("\n AP Collect [Request / Sented] : [" + mDump_ListCollectRequested + " / " + mDump_ListSent +"]");
        writer.println(" Not Sented : [Not BT / List NotChanged / Profile off / Permission Error] : ["
                + mDump_NotBTTypeRequest + " / " + mDump_ListNotChanged + " / " + mDump_ProfileOffed + " / " + mDump_permissionError +"]");
        writer.println(" Wifi Sync On : " + PrefUtils.getPreferenceDefaultTrue(mContext, GlobalConst.SYNC_WIFI_AP_SETTING));
        writer.println(" Mobile OS version / supportSem : " + Build.VERSION.SDK_INT + " / " + FeatureUtil.supportSem());
        writer.println(" Last Sent Message : \n" + getLastHistoryLog());

        if (mBlockedList != null) {
            writer.println("\n[Wifi Data Sent history]");

            for (int i = 0; i < mBlockedList.size(); i++) {
                writer.println("- " + mBlockedList.get(i).toString());
            }
        }

        if (mSavedNetworkData != null) {
            writer.println("\n[WIFI List] " + mSavedNetworkData.size());
            if (mSavedNetworkData != null && mSavedNetworkData.size() != 0) {
                for (int i = 0; i < mSavedNetworkData.size(); i++) {
                    writer.println(" " + mSavedNetworkData.get(i).mSSID + "/ " + mSavedNetworkData.get(i).mPSK.length() + " /" + mSavedNetworkData.get(i).mKeySecurity);
                }
            }
        }
        writer.println("---------------------------------------------------------\n");
    }

    protected String getLastHistoryLog() {
        String modifiedJsonSavedHistory = "";

        try {
            if (CommonUtils.isEngBuild()) {
                return mJsonHistoryTime + " : " + mJsonHistory;
            }

            int count = 0;
            int pskS = 0;
            int pskE = 0;
            int copyStart = 0;

            // mask every psk value, keeping only every third character
            for (count = 0; count < MAX_COUNT; count++) {
                pskS = mJsonHistory.indexOf(PSK_START, pskE);
                pskE = mJsonHistory.indexOf(PSK_END, pskS + 5);
                if (pskS == -1) {
                    break;
                }
                String psk = mJsonHistory.substring(pskS + 5, pskE);
                String maskedPsk = "";
                for (int y = 0; y < psk.length(); y++) {
                    maskedPsk += (y % 3 == 0) ? psk.charAt(y) : '*';
                }
                modifiedJsonSavedHistory += mJsonHistory.substring(copyStart, pskS) + PSK_START + maskedPsk + PSK_END;
                copyStart = pskE + 7;
            }

            if (MAX_COUNT != count) {
                modifiedJsonSavedHistory += mJsonHistory.substring(copyStart, mJsonHistory.length() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "History - " + mJsonHistoryTime + " : " + modifiedJsonSavedHistory;
    }

    public void saveWifiHistory(String reason) {
        Log.d(TAG, "saveWifiHistory()");
        String currentTime = getCurrentTime();

        Context context = mContext;
        SharedPreferences pref_listed = context.getSharedPreferences(WIFI_AP_PREF, Context.MODE_PRIVATE);
        Set<String> listSet = new HashSet<String>();
        listSet = pref_listed.getStringSet("Dump_BlockedList", null);
        SharedPreferences.Editor editor = pref_listed.edit();

        if (mBlockedList == null) {
            mBlockedList = new ArrayList<String>();
            if (listSet != null) {
                Log.d(TAG, "listSet is not null");
                mBlockedList.clear();
                mBlockedList.addAll(listSet);
            }
        }

        PrefUtils.setPreference(mContext, mDeviceId, WIFI_AP_PREF, "Dump_ListCollectRequested", String.valueOf(mDump_ListCollectRequested), "int");
        PrefUtils.setPreference(mContext, mDeviceId, WIFI_AP_PREF, "Dump_ListSent", String.valueOf(mDump_ListSent), "int");
        PrefUtils.setPreference(mContext, mDeviceId, WIFI_AP_PREF, "Dump_NotBTTypeRequest", String.valueOf(mDump_NotBTTypeRequest), "int");
        PrefUtils.setPreference(mContext, mDeviceId, WIFI_AP_PREF, "Dump_ListNotChanged", String.valueOf(mDump_ListNotChanged), "int");
        PrefUtils.setPreference(mContext, mDeviceId, WIFI_AP_PREF, "Dump_ProfileOffed", String.valueOf(mDump_ProfileOffed), "int");

        Log.d(TAG, "--------------- [WiFi AP Collect Request] ---------------");

        if (!TextUtils.isEmpty(mDump_InitTime)) {
            Log.d(TAG, "Initial Connecttion : " + mDump_InitTime);
        } else {
            Log.d(TAG, "Initial Connecttion : Data has Cleared");
        }

        Log.d(TAG, "AP Collect Request / Sented : " + mDump_ListCollectRequested + " / " + mDump_ListSent);
        Log.d(TAG, "Not Sented : Not BT / List NotChanged / Profile off / Permission Error : "
                + mDump_NotBTTypeRequest + " / " + mDump_ListNotChanged + " / " + mDump_ProfileOffed + " / " + mDump_permissionError);
        Log.d(TAG, "Wifi Sync On : " + PrefUtils.getPreferenceDefaultTrue(mContext, GlobalConst.SYNC_WIFI_AP_SETTING));

        Log.d(TAG, "Last Sent Message : " + getLastHistoryLog());
        Log.d(TAG, " ");
        Log.d(TAG, "Sent history");

        if (!reason.equals(Dump_Reason.SENTED)) {
            if (mBlockedList.size() >= 10) {
                mBlockedList.remove(0);
            }

            mBlockedList.add(currentTime + " : " + reason);
            Set<String> prefSet = new HashSet<String>();
            prefSet.addAll(mBlockedList);
            editor.putStringSet("Dump_BlockedList", prefSet);
            editor.apply();
        }

        for (int i = 0; i < mBlockedList.size(); i++) {
            Log.d(TAG, "" + mBlockedList.get(i).toString());
        }

        if (mSavedNetworkData != null) {
            Log.d(TAG, "[WIFI List]: : " + mSavedNetworkData.size());
            if (mSavedNetworkData != null && mSavedNetworkData.size() != 0) {
                for (int i = 0; i < mSavedNetworkData.size(); i++) {
                    Log.d(TAG, "[ " + mSavedNetworkData.get(i).mSSID + "/ " + mSavedNetworkData.get(i).mPSK.length() + " /" + mSavedNetworkData.get(i).mKeySecurity + " ]");
                }
            }
        }
        Log.d(TAG, "---------------------------------------------------------");
    }

    public void sendWifiData(String deviceId, boolean immediate) {
        mDump_ListCollectRequested++;

        if (!CommonUtils.isSupportWifiSync())
            return;

        if (!TextUtils.isEmpty(mDeviceId) && !mDeviceId.equalsIgnoreCase(deviceId)) {
            mSavedNetworkData = null;
        }

        mDeviceId = deviceId;

        if (immediate) {
            mDump_InitTime = TextUtils.isEmpty(mDump_InitTime) ? getCurrentTime() : mDump_InitTime;
            Log.d(TAG, "sendWifiData " + mDump_InitTime);
            PrefUtils.setPreference(mContext, mDeviceId, WIFI_AP_PREF, "Dump_InitTime", mDump_InitTime, null);
        }

        startWifiCollecting(immediate);
    }

    protected void sendJSONMessage(String message, String deviceId) {
        Log.d(TAG, "Send Wifi data JSON");
        if (deviceId == null) {
            deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        }

        if (deviceId != null && !deviceId.isEmpty()) {
            JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WIFI_NETWORKS_INFO_IND, deviceId, message);
            JSONSender sender = JSONSender.getInstance();
            mDump_ListSent++;
            mJsonHistory = json.toString();
            mJsonHistoryTime = getCurrentTime();
            saveWifiHistory(Dump_Reason.SENTED);
            sender.sendSecureMessage(json.toString());
            updateWifiAPChanged(false);
            sIsIdle = false;
        }
    }
}
