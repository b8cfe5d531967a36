package com.samsung.android.hostmanager.service;

import android.app.Service;
import android.provider.Settings;
import android.util.Log;
import com.samsung.android.hostmanager.aidl.AppsOrderSetup;
import com.samsung.android.hostmanager.aidl.ClocksOrderSetup;
import com.samsung.android.hostmanager.aidl.ClocksSetup;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.aidl.FontsSetup;
import com.samsung.android.hostmanager.aidl.IMESetup;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;
import com.samsung.android.hostmanager.aidl.SettingsSetup;
import com.samsung.android.hostmanager.aidl.TTSSetup;
import com.samsung.android.hostmanager.connection.IWConnectionManager;
import com.samsung.android.hostmanager.exception.InvalidBTAddressException;
import com.samsung.android.hostmanager.jsoncontroller.HomeScreenJSONReceiver;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.setup.SetupManager;
import com.samsung.android.hostmanager.utils.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import org.json.JSONObject;

/**
 * Service whose public methods forward requests to ICHostManager, to the wearable connection
 * manager, or to the SetupManager of a given device ID.
 */
public class HostManager extends Service{
    private static final String TAG;
    /**
     * Singleton instance fixed when the service object is created. Status getters still check it
     * for null and return null when it is missing.
     */
    private final ICHostManager mICHostManager = ICHostManager.getInstance();
    private IWConnectionManager mWearableConnectionManager;

    /**
     * Start to manage connection information with CM Service
     * @param address Address of device to manage
     * @param conn_type Connection type for manage
     * @return Whether start manage with CM Success or not
     */
    public int startManageConnectionInfo(String address, int conn_type){
        printConntype(conn_type);
        // Reset the connected wearable settings when they do not name a Gear device
        if(conn_type == 1 || conn_type == 4 || conn_type == 6 ){
            String writerelay = null;
            try {
                // From API 23 the value is read from and written to this package's own Settings
                // provider. Below 23 the platform Settings.System table is used directly.
                if (android.os.Build.VERSION.SDK_INT >= 23) {
                    writerelay = com.samsung.android.hostmanager.provider.Settings.System.getString(getContentResolver(), "connected_wearable");
                } else {
                    writerelay = android.provider.Settings.System.getString(getContentResolver(), "connected_wearable");
                }
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            // A missing key (null) is left alone, and so is any value containing "gear" in any
            // case, such as "Gear2" or "GEAR S". Every other value is reset.
            if(writerelay!=null){
                if(!writerelay.toLowerCase().contains("gear")){
                    Log.d("CrossConnection","StartManageConnectionInfo, Write Gear");
                    if (android.os.Build.VERSION.SDK_INT >= 23){
                        // After these three writes, connected_wearable and connected_wearable_id
                        // are both empty. The "Gear2" value is overwritten by the very next write.
                        com.samsung.android.hostmanager.provider.Settings.System.putString(getContentResolver(), "connected_wearable", "Gear2");
                        com.samsung.android.hostmanager.provider.Settings.System.putString(getContentResolver(), "connected_wearable", "");
                        com.samsung.android.hostmanager.provider.Settings.System.putString(getContentResolver(), "connected_wearable_id", "");

                        // On Samsung devices the platform table is cleared too. Writing platform
                        // Settings.System can throw on API 23 and later, so failures here are
                        // logged and skipped.
                        if(CommonUtils.isSamsungDevice()){
                            try {
                                android.provider.Settings.System.putString(getContentResolver(), "connected_wearable", "Gear2");
                                android.provider.Settings.System.putString(getContentResolver(), "connected_wearable", "");
                                android.provider.Settings.System.putString(getContentResolver(), "connected_wearable_id", "");
                            } catch (Exception e) {
                                e.printStackTrace();
                                com.samsung.android.hostmanager.log.Log.d(TAG, "CM::write setting exeption = "+e.toString());
                            }
                        }
                    }else{
                        android.provider.Settings.System.putString(getContentResolver(), "connected_wearable", "Gear2");
                        android.provider.Settings.System.putString(getContentResolver(), "connected_wearable", "");
                        android.provider.Settings.System.putString(getContentResolver(), "connected_wearable_id", "");
                    }
                }
            }
        }
        // Stays -1 when there is no connection manager or the address is rejected with
        // InvalidBTAddressException, so callers see -1 in both cases.
        int connResult = -1;
        if(mWearableConnectionManager != null){
            try {
                connResult = mWearableConnectionManager.manageConnectionInfo(address, conn_type);
                // Only a result of 0 records conn_type in SAPHolder. A failed attempt leaves the
                // previously stored type in place.
                if(connResult == 0){
                    SAPHolder.setHostManagerConnectionType(conn_type);
                }
            } catch (InvalidBTAddressException e) {
                e.printStackTrace();
            }
        }
        com.samsung.android.hostmanager.log.Log.d(TAG,"CM::startManageConnectionInfo() connResult = " + connResult);

        return connResult;
    }

    /**
     * Does nothing when no connection manager is set.
     */
    public void setAutoSwitchOffOn(String address, boolean connectSwitch){
        if(mWearableConnectionManager != null ){
            mWearableConnectionManager.setAutoSwitchOffOn(address, connectSwitch);
        }
    }


    /** 
     * Start to manage setup information
     * @param settingsList
     * @param deviceID
     * @return
     */
    public boolean startManageSetupInfo(int settingsList, String deviceID){ 
        Log.d(TAG, "startManageSetupInfo() deviceID = " + deviceID);
        // A null or empty deviceID is rejected before any SetupManager lookup.
        if(deviceID == null || (deviceID != null && deviceID.length() < 1)){
            return false;
        }
        SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceID);
        Log.d(TAG, "startManageSetupInfo() setupmgr = " + setupMgr + ", deviceID = " + deviceID);
        setupMgr.manageSetupInfo(settingsList);
        // Every path returns false, so the result does not tell whether setup info was managed.
        return false;
    }

    /**
     * Get Status of all connected Wearable.
     * @return list of device information
     */
    public ArrayList<DeviceInfo> startGetAllWearableStatus(){
        ArrayList<DeviceInfo> infoList = null;

        Log.i(TAG, "ST::startGetAllWearableStatus()");
        if (mICHostManager != null) {
            infoList = mICHostManager.getAllWearableStatus();
        }else{
            Log.e(TAG, "ST::startGetAllWearableStatus()::mICHostManager is null");
        }

        return infoList;
    }
    
    /**
     * Get Status of a specific, connected Wearable.
     * @param deviceID
     * @return device information
     */
    public DeviceInfo startGetWearableStatus(String deviceID){
        DeviceInfo info = null;

        Log.i(TAG, "ST::startGetWearableStatus()::deviceId="+deviceID);
        if (mICHostManager != null) {
            info = mICHostManager.getWearableStatus(deviceID);
        }else{
            Log.e(TAG, "ST::startGetWearableStatus()::mICHostManager is null");
        }
        
        
        return info;
    }

    /**
     * Get status of HostManager.
     * @return device information
     */
    public DeviceInfo startGetHostStatus(){
        DeviceInfo info = null;

        Log.i(TAG, "ST::startGetHostStatus()");
        if (mICHostManager != null) {
            info = mICHostManager.getHostStatus();
        }else{
            Log.e(TAG, "ST::startGetHostStatus()::mICHostManager is null");
        }

        return info;
    }
    
    public void cancelFileonSending(int TrID, String deviceID) {
        mICHostManager.cancelFileonSending(TrID, deviceID);
    }
    
    /**
     * Get ClockSetup Data.
     * @param deviceID : deviceID
     * @return
     */
    public ArrayList<ClocksSetup> startGetClockSetup(String deviceID){
        
        Log.i(TAG, "startGetClockSetup() - deviceID : " + deviceID);
        SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceID);
        if (setupMgr != null) {
            return setupMgr.getClockSetupList();
        }
        return null;
        
    }
    
    /**
     * Get ClockOrderSetup Data.
     * @param deviceID : deviceID
     * @return
     */
    public ArrayList<ClocksOrderSetup> startGetClockOrderSetup(String deviceID) {

        Log.i(TAG, "startGetClockOrderSetup() - deviceID : " + deviceID);
        SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceID);
        if (setupMgr.getDeviceSetup() == null) {
            Log.e(TAG, "startGetClockOrderSetup() setupmgr.getDeviceSetup() is Null!. start Re-fill DeviceSetup data....");
            // With device setup missing, this calls manageSetupInfo for indexes 1 to 10. Index 11
            // is skipped.
            for (int i = 1; i < 12; i++) {
                if (i != 11) {
                    setupMgr.manageSetupInfo(i);
                }
            }
            Log.e(TAG, "startGetClockSetup() setupmgr.getDeviceSetup() is Null!. end Re-fill Done. setupmgr.getDeviceSetup() is " + setupMgr.getDeviceSetup());
        }   
        if (setupMgr != null) {
            return setupMgr.getClockOrderSetupList();
        }
        return null;
    }
    
    /**
     * Run recovery clocklist  
     * @param deviceID : deviceID
     */
    public void startRecoveryClockslist(String deviceID) {

        SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceID);
        Log.d(TAG, "startRecoveryClockslist() setupmgr = " + setupMgr + ", deviceID = " + deviceID);  
        if (setupMgr != null) {
            // Plain string concatenation, so getDataFullPath() must already end with a path
            // separator.
            String clockPath = setupMgr.getDataFullPath() +"clocklist.xml";
            File file = new File(clockPath);
            // A non-empty clocklist.xml is loaded locally. A missing or zero-length file makes the
            // device get asked for its clock list instead.
            if (file.exists() && file.length() != 0) {
                setupMgr.getDeviceSetup().setSetupDataFromFile("clocklist.xml");
            } else {
                if (file.exists() == false) {
                    Log.e(TAG, "clocklist.xml is not exist!!!");
                } else if (file.length() == 0) {
                    Log.e(TAG, "clocklist.xml length is 0!!!");
                    // A zero-length file is removed, so the next call takes the missing-file
                    // branch until a new list is saved.
                    file.delete();
                }
                Log.e(TAG, "send mgr_clockslist_req!!!");
                JSONObject jsonObj = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_CLOCKSLIST_REQ, deviceID);
                // The request goes out through sendNotSecureMessage.
                JSONSender.getInstance().sendNotSecureMessage(jsonObj.toString());
            }

        }       

    }

    public void startSetSettingsSetup(String deviceID, String tag, String value) {
        boolean smart = false;
        Log.d(TAG, "deviceID : " + deviceID + " , tag : " + tag + " , value : " + value);
        SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceID);
        Log.d(TAG, "startSetSettingsSetup() setupmgr = " + setupMgr + ", deviceID = " + deviceID);
        if (setupMgr != null) {
            // The local setup is updated before the change request is sent for the same tag and
            // value.
            setupMgr.setChangedSettingsSetup(tag, value);
            requestChangeSettings(deviceID, tag, value);           
            
            Log.d(TAG, "mSetupManager is not null");
            SettingsSetup settingSetup = setupMgr.getSettingsSetup();
            
            if (settingSetup != null) {
                Log.d(TAG, "settingSetup is not null");
                // smart is read only for the log line below and does not affect behaviour.
                smart = settingSetup.getSmart();
            }
        }

        Log.d(TAG, "smart relay value = " + smart);
    }
    
    /**
     * Get MyAppsSetup List
     * @param deviceID device serial number
     * @return MyAppslist
     */
    public ArrayList<MyAppsSetup> startGetMyAppsSetup(String deviceID) {

        SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceID);
        Log.d(TAG, "startGetMyAppsSetup() setupmgr = " + setupMgr + ", deviceID = " + deviceID);
        ArrayList<MyAppsSetup> myappslist = setupMgr.getMyAppsSetupList();
        if (setupMgr.getDeviceSetup() == null) {
            Log.e(TAG, "startGetMyAppsSetup() setupmgr.getDeviceSetup() is Null!. start Re-fill DeviceSetup data....");
            // With device setup missing, this calls manageSetupInfo for indexes 2 to 11. Index 1
            // is skipped. The fonts, TTS and IME getters use the same range.
            for (int i = 1; i < 12; i++) {
                if (i != 1) {
                    setupMgr.manageSetupInfo(i);
                }
            }
            Log.e(TAG, "startGetMyAppsSetup() setupmgr.getDeviceSetup() is Null!. end Re-fill Done. setupmgr.getDeviceSetup() is " + setupMgr.getDeviceSetup());
        } else if (myappslist == null || (myappslist != null && myappslist.size() < 1)) {
            Log.e(TAG, "startGetMyAppsSetup() setupmgr.getDeviceSetup() is Null!. start Re-fill. myappslist = " + myappslist);
            setupMgr.manageSetupInfo(2);
            // myappslist still points to the list read before the refill, so this log shows the
            // earlier state. The return below reads the list again.
            Log.e(TAG, "startGetMyAppsSetup() setupmgr.getDeviceSetup() is Null!. end Re-fill Done. myappslist = " + myappslist + (myappslist != null ? "myappslist size is " + myappslist.size() : "myappslist is Null !!") );
        } 
        // Read again so the result reflects any refill done above.
        return setupMgr.getMyAppsSetupList();
        
    }
    
    /**
     * Get Fonts Setup List
     * @param deviceID device serial number
     * @return Fonts FontsSetup List
     */    
    public ArrayList<FontsSetup> startGetFontsSetup(String deviceID) {

        SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceID);
        Log.d(TAG, "startGetFontsSetup() setupmgr = " + setupMgr + ", deviceID = " + deviceID);  
        if (setupMgr.getDeviceSetup() == null) {
            Log.e(TAG, "startGetFontsSetup() setupmgr.getDeviceSetup() is Null!. start Re-fill DeviceSetup data....");
            for (int i = 1; i < 12; i++) {
                if (i != 1) {
                    setupMgr.manageSetupInfo(i);
                }
            }
            Log.e(TAG, "startGetFontsSetup() setupmgr.getDeviceSetup() is Null!. end Re-fill Done. setupmgr.getDeviceSetup() is " + setupMgr.getDeviceSetup());
        }   
        
        return setupMgr.getFontsSetupList();
        
    }

    /**
     * Get TTSSetup List
     * @param deviceID device serial number
     * @return TTSSetup List
     */    
    public ArrayList<TTSSetup> startGetTTSSetup(String deviceID) {

        SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceID);
        Log.d(TAG, "startGetTTSSetup() setupmgr = " + setupMgr + ", deviceID = " + deviceID);    
        if (setupMgr.getDeviceSetup() == null) {
            Log.e(TAG, "startGetTTSSetup() setupmgr.getDeviceSetup() is Null!. start Re-fill DeviceSetup data....");
            for (int i = 1; i < 12; i++) {
                if (i != 1) {
                    setupMgr.manageSetupInfo(i);
                }
            }
            Log.e(TAG, "startGetTTSSetup() setupmgr.getDeviceSetup() is Null!. end Re-fill Done. setupmgr.getDeviceSetup() is " + setupMgr.getDeviceSetup());
        }   
        
        return setupMgr.getTTSSetupList();
        
    }
    
    /**
     * Get IMESetup List
     * @param deviceID device serial number
     * @return IMESetup List
     */
    public ArrayList<IMESetup> startGetIMESetup(String deviceID) {

        SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceID);
        Log.d(TAG, "startGetIMESetup() setupmgr = " + setupMgr + ", deviceID = " + deviceID);

        if (setupMgr.getDeviceSetup() == null) {
            Log.e(TAG, "startGetIMESetup() setupmgr.getDeviceSetup() is Null!. start Re-fill DeviceSetup data....");
            for (int i = 1; i < 12; i++) {
                if (i != 1) {
                    setupMgr.manageSetupInfo(i);
                }
            }
            Log.e(TAG, "startGetIMESetup() setupmgr.getDeviceSetup() is Null!. end Re-fill Done. setupmgr.getDeviceSetup() is "
                    + setupMgr.getDeviceSetup());
        }

        return setupMgr.getIMESetupList();

    }

    /**
     * Get AppsOrderSetup List
     * @param deviceID device serial number
     * @return AppsOrderSetup List
     */
    public ArrayList<AppsOrderSetup> startGetAppsOrderSetup(String deviceID) {

        SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceID);
        Log.d(TAG, "startGetAppsOrderSetup() setupmgr = " + setupMgr + ", deviceID = " + deviceID);
        // Refreshes index 7 before reading. The result is ignored, and an empty deviceID skips the
        // refresh but still reads the list.
        startManageSetupInfo(7, deviceID);
        return setupMgr.getAppsOrderSetupList();

    }    
    
    /**
     * Set Clock List
     * @param deviceID Device Serial Number
     * @param realClockPackageList ClockSetup List
     * @param idleClockPkgName Idle Clock Package Name
     */
    public void startSetClocksSetup(String deviceID, final ArrayList<ClocksSetup> realClockPackageList, String idleClockPkgName){ 

        Log.d(TAG, "HostManager Side clockList(From App) idleClockPkgName = " + idleClockPkgName);

        SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceID);
        Log.d(TAG, "startSetClocksSetup() setupmgr = " + setupMgr + ", deviceID = " + deviceID);              
        Log.d(TAG, "startSetClocksSetup() clockList:" +realClockPackageList);
        try {
            // The new list is applied before it is saved to clocklist.xml. Exceptions are printed
            // and swallowed, so the caller gets no failure signal.
            setupMgr.setChangedClockSetup(realClockPackageList);
            boolean isScgn = setupMgr.saveClockXML();
            Log.d(TAG, "clocklist.xml is generated : " + isScgn);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    
    /**
     * Set Clock order List
     * @param deviceID Device Serial Number
     * @param clockOrderList ClockOrderSetup List
     */
    public void startSetClocksOrderSetup(String deviceID, final ArrayList<ClocksOrderSetup> clockOrderList) {

        Log.i(TAG, "startSetClocksOrderSetup() - deviceID : " + deviceID);

        SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceID);

        try {
            if (setupMgr != null) {
                // The order list is applied before it is saved to clock_order.xml. Exceptions are
                // printed and swallowed.
                setupMgr.setChangedClocksOrderSetup(clockOrderList);
                boolean isXML = setupMgr.saveClocksOrderXML();
                Log.d(TAG, "clock_order.xml is generated : " + isXML);
            } else {
                Log.e(TAG, "setupMgr is null!!!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Get clock date string
     * @param deviceID device serial number
     */
    public void getClockDateString(String deviceID) {

        Log.d(TAG, "HostManager Side getClockDateString(From App)");

        Calendar cal = Calendar.getInstance();
        
        // The current time is sent as epoch milliseconds in decimal text, for example
        // "1700000000000".
        HomeScreenJSONReceiver.getInstance().sendClockDateStringReq(deviceID, String.valueOf(cal.getTimeInMillis()));
    }

    /**
     * Set MyApps List
     * @param deviceID Device Serial Number
     * @param myAppsList MyApps List
     */    
    public void startSetMyAppsSetup(String deviceID, ArrayList<MyAppsSetup> myAppsList){
        
        Log.d(TAG, "startSetMyAppsSetup() HostManager Side myAppsList(From App) deviceID = " + deviceID );
        if (deviceID == null) {
            Log.e(TAG, "startSetMyAppsSetup() didn't run. returned!!");
            return;

        } else if (myAppsList == null || (myAppsList != null && myAppsList.size() < 1)) {
            Log.e(TAG, "startSetMyAppsSetup() didn't run. returned!!");
            return;
        } else {
            Log.d(TAG, "startSetMyAppsSetup() HostManager Side myAppsList(From App) size = " + myAppsList.size() + ", deviceID = " + deviceID);
        }
            
        SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceID);
        Log.d(TAG, "startSetMyAppsSetup() setupmgr = " + setupMgr + ", deviceID = " + deviceID);
        try {
            // The list is applied before it is saved to wapplist.xml. Exceptions are printed and
            // swallowed.
            setupMgr.setChangedMyAppSetup(myAppsList);
            boolean isXML = setupMgr.saveMyAppsXML();
            Log.d(TAG, "wapplist.xml is generated : " + isXML);
        } catch (Exception e) {
            e.printStackTrace();
        }            
        
    }

    /**
     * Set Apps Order List
     * @param deviceID Device Serial Number
     * @param myAppsOrderList AppsOrder List
     */
    public void startSetAppsOrderSetup(String deviceID, ArrayList<AppsOrderSetup> myAppsOrderList){
        
        Log.d(TAG, "startSetAppsOrderSetup() HostManager Side myAppsOrderList(From App) deviceID = " + deviceID );
        if (deviceID == null) {
            Log.e(TAG, "startSetAppsOrderSetup() didn't run. returned!!");
            return;
        } else if (myAppsOrderList == null || (myAppsOrderList != null && myAppsOrderList.size() < 1)) {
            Log.e(TAG, "startSetAppsOrderSetup() didn't run. returned!!");
            return;
        } else {
            Log.d(TAG, "startSetAppsOrderSetup() HostManager Side myAppsOrderList(From App) size = " + myAppsOrderList.size() + ", deviceID = " + deviceID);
        }
            
        SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceID);
        Log.d(TAG, "startSetAppsOrderSetup() setupmgr = " + setupMgr + ", deviceID = " + deviceID);
        try {
            // The list is applied before it is saved to apps_order.xml. Exceptions are printed and
            // swallowed.
            setupMgr.setChangedAppsOrderSetup(myAppsOrderList);
            boolean isXML = setupMgr.saveAppsOrderXML();
            Log.d(TAG, "apps_order.xml is generated : " + isXML);
        } catch (Exception e) {
            e.printStackTrace();
        }            
        
    }

    /**
     * Set Font List
     * @param deviceID Device Serial Number
     * @param fontsList FontsSetup List
     */    
    public void startSetFontsSetup(String deviceID, ArrayList<FontsSetup> fontsList){  
        
        SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceID);
        Log.d(TAG, "startSetFontsSetup() setupmgr = " + setupMgr + ", deviceID = " + deviceID);  
        try {
            setupMgr.setChangedFontSetup(fontsList);
            boolean isXML = setupMgr.saveFontXML();
            Log.d(TAG, "startSetFontsSetup() fontlist.xml is generated : " + isXML);
            // The font is announced only after fontlist.xml was saved successfully.
            if(isXML == true) {
                String fontfamilyName = null;
                // Reads the list back from the SetupManager rather than using the fontsList
                // argument.
                ArrayList<FontsSetup> localFontList = setupMgr.getFontsSetupList();
                // The first non-null font whose shown state is true wins. If no font is shown,
                // fontfamilyName stays null and nothing is sent.
                for (FontsSetup f : localFontList) {
                    if (f != null) {
                        boolean shown = f.getShownState();
                        if (shown) {
                            fontfamilyName = f.getFamilyName();
                            break;
                        }
                    }
                }
                Log.d(TAG, "startSetFontsSetup() idleFontFamilyname is " + fontfamilyName);
                if (fontfamilyName != null) {
                    HomeScreenJSONReceiver.getInstance().sendFontSet(fontfamilyName, deviceID);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }            
        
    }
    
}
