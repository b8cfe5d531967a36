/*
 * Collects the phone's saved Wi-Fi networks and sends them as a sync message to the connected
 * device, choosing between two ways of reading them. When passwords can be requested, a privileged
 * configured-network list is walked entry by entry to pull SSID, pre-shared or WEP key, key
 * management, hidden flag, proxy and EAP settings. Otherwise, after a location and Wi-Fi-state
 * permission check, the standard configured-network list goes to WiFiDataAggregator. Both paths
 * fill one list, which is sent only when the profile-sync preference is on, the data changed or
 * the change flag is set, and the connection condition holds. Each skip reason is written to the
 * Wi-Fi history and counted in the inherited dump counters.
 */
package com.samsung.android.hostmanager.service.wifiapcollector;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.samsung.android.app.watchmanager.plugin.libfactory.wifi.WifiAPDataFactory;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.constant.GlobalConst;
import com.samsung.android.hostmanager.utils.PrefUtils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class WifiAPCollector_Hidden extends WifiAPCollectorBase {
    private static final String TAG = WifiAPCollector_Hidden.class.getSimpleName();
    /**
     * Static start flag passed to the constructor when getInstance builds the single instance; the
     * constructor also writes it back, so it holds the value given to the last instance built.
     */
    public static boolean needWIFION = false;

    public WifiAPCollector_Hidden(Context context, boolean start_now) {
        super(context, start_now);
        needWIFION = start_now;
    }

    /**
     * Returns the shared INSTANCE, building it only on first use; a null context falls back to the
     * application context.
     */
    public static WifiAPCollectorBase getInstance(Context context) {
        Log.d(TAG, "getInstance");

        if (INSTANCE != null) {
            return INSTANCE;
        }

        if (context == null) {
            context = HMApplication.getAppContext();
        }

        INSTANCE = new WifiAPCollector_Hidden(context, needWIFION);
        // init is given false here and ignores both of its arguments anyway; it only fetches the
        // WifiManager through the inherited mContext.
        INSTANCE.init(context, false);

        return INSTANCE;
    }

    @Override
    public void init(Context context, boolean start_now) {
        Log.d(TAG, "init");
        this.mWFManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    public void startWifiCollecting(boolean checkIdle) {
        Log.d(TAG, "startWifiCollecting");

        getWifiDataFromHidden();
    }

    private void getWifiDataFromHidden() {
        Log.d(TAG, "getWifiDataFromHidden");
        int count = 0;
        String err = "";
        List<WifiData> mWifiData = new LinkedList<WifiData>();
        String psk = "";
        String ssid = "";
        boolean phone_profile_available = PrefUtils.getPreferenceDefaultTrue(mContext, GlobalConst.SYNC_WIFI_AP_SETTING);
        try {
            // When the app cannot request Wi-Fi passwords, the public WifiManager path is used;
            // the flag name only labels that case.
            boolean mIsChinaModel = !canRequestWifiPasswords();

            boolean useWifiManagerAPI = false;

            if (mIsChinaModel) {
                Log.d(TAG, "getWifiDataFromHidden is china model");
                useWifiManagerAPI = true;
            } else {
                Log.d(TAG, "getWifiDataFromHidden can uses hidden api");
                useWifiManagerAPI = false;
            }

            if (useWifiManagerAPI) {
                // Both location and Wi-Fi-state permissions are needed for getConfiguredNetworks;
                // if either is missing, the reason is stored in history and the method returns
                // before any send.
                if (ContextCompat.checkSelfPermission(HMApplication.getAppContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(HMApplication.getAppContext(),
                                Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
                    Log.e(TAG, "Permission Not granted");
                    mDump_permissionError++;
                    err = "Permission is not granted";
                    saveWifiHistory(err);
                    return;
                }
                List<WifiConfiguration> wifiConfigs = null;

                try {
                    wifiConfigs = mWFManager.getConfiguredNetworks();
                } catch (SecurityException e) {
                    Log.e(TAG, "SecurityException : " + e);
                } catch (NullPointerException e) {
                    Log.e(TAG, "NullPointerException : " + e);
                } catch (Exception e) {
                    Log.e(TAG, "Exception : " + e);
                }
                // wifiConfigs stays null if the call above threw; the aggregator builds the list
                // from whatever it holds, and count comes from that list's size.
                mWifiData = WiFiDataAggregator.getWifiData(null, wifiConfigs);

                if (mWifiData != null) {
                    count = mWifiData.size();
                }
            } else {
                WifiData mWifiDummy = null;
                boolean exist_wepKeys = false;
                // Privileged read through the plugin factory, which can include passwords; a null
                // result only logs and leaves count at zero, so nothing is sent.
                List<WifiConfiguration> myWifiConfig = WifiAPDataFactory.get().getPrivilegedConfiguredNetworks(mWFManager);

                if (myWifiConfig != null) {
                    Iterator<WifiConfiguration> iter = myWifiConfig.iterator();
                    while (iter.hasNext()) {
                        exist_wepKeys = false;
                        mWifiDummy = null;
                        WifiConfiguration wifiConf = iter.next();
                        ssid = getPrintableState(wifiConf.SSID);
                        // Entries whose printable SSID is empty are dropped and not counted.
                        if (ssid.isEmpty()) {
                            continue;
                        }
                        Log.d(TAG, "New style SSID : " + maskStr(ssid));
                        // A non-empty pre-shared key takes precedence over any WEP keys.
                        if (wifiConf.preSharedKey != null && !wifiConf.preSharedKey.equals("")) {
                            Log.d(TAG, "Psk Exist");
                            psk = "";
                            psk = getPrintableState(wifiConf.preSharedKey);
                        } else {
                            if (wifiConf.wepKeys != null) {
                                Log.d(TAG, "wepKey Exist");
                                exist_wepKeys = true;
                                psk = "";
                                // Each non-empty WEP slot overwrites psk, so the highest filled
                                // index wins: for keys {null, "a", "", "b"} the key from index 3
                                // is used.
                                for (int i = 0; i < wifiConf.wepKeys.length; i++) {
                                    if (wifiConf.wepKeys[i] != null && !wifiConf.wepKeys[i].equals("")) {
                                        Log.d(TAG, "key index is " + i);
                                        psk = getPrintableState(wifiConf.wepKeys[i]);
                                    }
                                }
                                // A WEP array with no filled slot is treated as no WEP, so key
                                // management falls back to keyMgmtConfig.
                                if (psk.equals("")) {
                                    Log.d(TAG, "wepKey Exist but could not get data");
                                    exist_wepKeys = false;
                                }
                            } else {
                                psk = "";
                                Log.d(TAG, "No Password");
                            }
                        }

                        // Entries read through the hidden API carry no network id
                        mWifiDummy = new WifiData(ssid,
                                psk,
                                exist_wepKeys ? Wifi_KeyMgmt.WEP : WiFiDataAggregator.keyMgmtConfig(wifiConf),
                                wifiConf.hiddenSSID,
                                WiFiDataAggregator.proxyConfig(wifiConf),
                                WiFiDataAggregator.EAPConfig(wifiConf),
                                -1);

                        mWifiData.add(mWifiDummy);
                        count++;
                        Log.d(TAG, "count wifidata list " + count);
                    }
                } else {
                    Log.e(TAG, "hidden API wifiConfigs is null");
                }
            }
        } catch (SecurityException e) {
            // Failures are only logged; the code below still runs with the entries collected
            // before the throw, and count matches them.
            Log.d(TAG, "SecurityException : " + e);
        } catch (NullPointerException e) {
            Log.d(TAG, "NullPointerException : " + e);
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (mWifiData != null) {

            // An empty list ends here with no send and no history entry.
            if (count > 0) {
                if (phone_profile_available) {
                    // While the sent counter is zero the change flag is forced on, so the first
                    // non-empty collection is sent even if isWifiDataHaveChanged reports no
                    // change.
                    if (mDump_ListSent == 0) {
                        updateWifiAPChanged(true);
                    }

                    // A send needs either a change reported by isWifiDataHaveChanged or the change
                    // flag, plus isValidCondition accepting the current connection.
                    if (isWifiDataHaveChanged(mWifiData) || getWifiAPChanged()) {
                        if (isValidCondition()) {
                            Log.d(TAG, "is valid Condition, Sented SSID ");
                            sendJSONMessage(WiFiDataAggregator.buildXMLOutput(mWifiData), mDeviceId);
                        } else {
                            Log.d(TAG, "is not valid Condition, not BT Connected Type// do not send");
                            err = "is not BT Connection";
                            mDump_NotBTTypeRequest++;
                        }
                    } else {
                        Log.d(TAG, "Wifi data has not been changed");
                        err = "Wifi Data has not been changed";
                        mDump_ListNotChanged++;
                    }
                } else {
                    Log.d(TAG, "Sync Profile option is not activated");
                    err = "Sync Profile does not Activated";
                    mDump_ProfileOffed++;
                }
            }
        }

        // Only skip paths set err, so a successful send writes no history entry.
        if (!TextUtils.isEmpty(err)) {
            saveWifiHistory(err);
        }
    }

    @Override
    public void onWifiNetworkConnected() {
        Log.d(TAG, "onWifiNetworkConnected() is idle : " + this.isIdle());
        // Each connection event is counted and triggers a fresh collection; the idle state is only
        // logged, never checked.
        mDump_ListCollectRequested++;
        getWifiDataFromHidden();
    }
}
