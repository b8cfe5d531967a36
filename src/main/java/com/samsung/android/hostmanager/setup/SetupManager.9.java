package com.samsung.android.hostmanager.setup;
import android.util.Log;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.AppsOrderSetup;
import com.samsung.android.hostmanager.aidl.ClocksOrderSetup;
import com.samsung.android.hostmanager.aidl.ClocksSetup;
import com.samsung.android.hostmanager.aidl.FontsSetup;
import com.samsung.android.hostmanager.aidl.IMESetup;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;
import com.samsung.android.hostmanager.aidl.SettingsSetup;
import com.samsung.android.hostmanager.aidl.TTSSetup;
import com.samsung.android.hostmanager.br.BackupRestoreUtils;
import com.samsung.android.hostmanager.exception.DeviceNotSupportedException;
import com.samsung.android.hostmanager.jsoncontroller.ClockSettingsJSONReceiver;
import com.samsung.android.hostmanager.manager.IBackupRestoreManager;
import com.samsung.android.hostmanager.manager.ISetupManager;
import com.samsung.android.hostmanager.manager.ManagerUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class SetupManager implements ISetupManager  {

	private static final String TAG;

	public class DeviceSetup {
		private ArrayList<ClocksSetup> mClocksSetupList = null;
		private ArrayList<ClocksOrderSetup> mClocksOrderSetupList = null;
		private ArrayList<MyAppsSetup> mMyAppsSetupList = null;
		private ArrayList<FontsSetup> mFontsSetupList = null;
		private ArrayList<TTSSetup> mTTSSetupList = null;
		private ArrayList<IMESetup> mIMESetupList = null;
		private ArrayList<AppsOrderSetup> mAppsOrderSetupList = null;
		private SettingsSetup mSettingsSetup = null;

		/**
		 * Every list starts empty rather than null, while mSettingsSetup stays null until it is
		 * set.
		 */
		protected DeviceSetup() {
			mClocksSetupList = new ArrayList<ClocksSetup>();
			mClocksOrderSetupList = new ArrayList<ClocksOrderSetup>();
			mMyAppsSetupList = new ArrayList<MyAppsSetup>();
			mFontsSetupList = new ArrayList<FontsSetup>();
			mTTSSetupList = new ArrayList<TTSSetup>();
			mIMESetupList = new ArrayList<IMESetup>();
			mAppsOrderSetupList = new ArrayList<AppsOrderSetup>();
		}
	}
	
	private ArrayList<DetailedSetting> mRestoreWappList;
	private static class DetailedSetting {
        public String packageName;
        public String clockType;
        public String appName;
        public String settingFileName;
	}

	@Override
	public int restoreClockSettingsForPreType(String deviceId, String watchFacePackageName, String watchFaceClassName,
			String filename, String watchfaceType) {
		Log.i(TAG, "restoreClockSettingsForPreType()");
		// Stays 1 unless the result XML exists and watchfaceType is one of the two pre-watchface
		// types; only then does it become 0.
		int returnValue = 1 ;
		IBackupRestoreManager bnrManager = null;
		// An unsupported device leaves bnrManager null, so the method returns 1 without touching
		// any file.
		try {
			bnrManager = ManagerUtils.getBackupRestoreManager(deviceId);
		} catch (DeviceNotSupportedException e) {
			e.printStackTrace();
		}
		if (bnrManager != null) {
			String fullpath = BackupRestoreUtils.getInternalPathForDeviceTypeBackup(HMApplication.getAppContext(), bnrManager) + filename;
			File file = new File(fullpath);
			if (file.exists()) {
				Log.d(TAG, "clock setting filename = " + filename);
				// split takes a regex and keeps the text before the first match, so
				// "abc_settings.xml" gives "abc_result.xml". A name without the suffix is kept
				// whole, so "abc.xml" gives "abc.xml_result.xml".
				String resultPrefix = (filename.split("_settings.xml")[0]);
				String resultFileName = resultPrefix + "_result.xml";
				Log.d(TAG, "clock setting result filename = " + resultFileName);
				// Both files are looked up under the device-type backup path, unlike
				// restoreWappSettings, which uses getInternalPathForDeviceType.
				String resultfullPath = BackupRestoreUtils.getInternalPathForDeviceTypeBackup(HMApplication.getAppContext(), bnrManager) + resultFileName;
				File resultFile = new File(resultfullPath);
				if (resultFile.exists() == true) {
					Log.d(TAG, "resultFile exist...");
					Log.d(TAG, "Send Clock Setting...");
					// A null watchfaceType throws here. Any type other than the two below sends
					// nothing and leaves 1.
					if (watchfaceType.equals("pre-watchface")){
						ClockSettingsJSONReceiver.getInstance().sendSettingResultXML_Modify("pre-watchface", watchFaceClassName, watchFacePackageName,resultFileName, deviceId);
						returnValue = 0;
					} else if(watchfaceType.equals("pre-watchface-single")){
						ClockSettingsJSONReceiver.getInstance().sendSettingResultXML_Modify("pre-watchface-single", watchFaceClassName, watchFacePackageName,resultFileName, deviceId);
						returnValue = 0;
					}
				} else {
					Log.d(TAG, "Clock result XML not exist..");
				}
			} else {
				Log.d(TAG, "Clock setting XML not exist..");
			}
		} else {
			Log.e(TAG, "async task restoreClockSettingsForPreType() bnrManager is Null");
		}
		
		return returnValue;
	}
	
	/**
	 * Appends to the caller's list without clearing it, and fills only packageName and
	 * settingFileName. A missing file leaves the list unchanged and throws nothing.
	 */
	private void readWappListXML(String filePath, ArrayList<DetailedSetting> list) throws Exception {
		InputStream is = null;
        File xmlFile = new File(filePath);
        Log.d(TAG, "readXML file = " + xmlFile);
        if (xmlFile.exists()) {
            try {
                // open the input stream
                is = new BufferedInputStream(
                        new FileInputStream(xmlFile));
                // setup the DOM parser
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                try {
                    // reject DOCTYPE declarations so no external entities are resolved
                    dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException ignored) {
                    // parser does not support the feature; keep its defaults
                }
                DocumentBuilder db;

          	    db = dbf.newDocumentBuilder();

                Document dom = db.parse(is);
                // get a list of child nodes matching the specific tag name
                NodeList nodeList = dom.getElementsByTagName("item");
                Log.d(TAG, "nodelist size = " + nodeList.getLength());

                // go through all the returned child nodes
                for (int i = 0, len = nodeList.getLength(); i < len; ++i) {
                    Element appElement = (Element) nodeList.item(i);

                    // An item without PackageName or SettingFileName makes item(0) null and
                    // throws. The catch below ends the loop, so entries added before it stay in
                    // the list.
                    String pkgName = appElement.getElementsByTagName("PackageName").item(0).getTextContent();
                    String filename = appElement.getElementsByTagName("SettingFileName").item(0).getTextContent();
                    DetailedSetting info = new DetailedSetting();
                    info.packageName = pkgName;
                    info.settingFileName = filename;
                    list.add(info);
                }
                Log.d(TAG, "readXML() installedClockList size = " + list.size());

            } catch (ParserConfigurationException e) {
                Log.e(TAG, "ParserConfigurationException e = " + e);
            } catch (Exception e) {
                Log.e(TAG, "Exception e = " + e);
                e.printStackTrace();
            } finally {
                // Closing runs on every path once the stream is open. An error from close
                // propagates to the caller.
                if (is != null) {
                    is.close();
                }
            }
        }
	}
	
	/**
	 * Each listed file is checked under the device-type path. A null mRestoreWappList or an
	 * unsupported device does nothing.
	 */
	private void restoreWappSettings(String deviceId){
		
		IBackupRestoreManager bnrManager = null;
		try {
			bnrManager = ManagerUtils.getBackupRestoreManager(deviceId);
		} catch (DeviceNotSupportedException e) {
			e.printStackTrace();
		}
		
		if(bnrManager == null){
			Log.e(TAG, "restoreWappSettings() bnrManager is Null");
			return;
		}
		
		if (mRestoreWappList != null) {
			for (int i = 0, len = mRestoreWappList.size(); i < len; i++) {
				String filename = mRestoreWappList.get(i).settingFileName;
				String packageName = mRestoreWappList.get(i).packageName;
				String fullpath = BackupRestoreUtils.getInternalPathForDeviceType(HMApplication.getAppContext(), bnrManager) + filename;
				File file = new File(fullpath);

				if (file.exists()) {
					Log.d(TAG, "wapp setting filename = " + filename);
					// Same prefix rule as in restoreClockSettingsForPreType: "abc_settings.xml"
					// maps to "abc_result.xml".
					String resultPrefix = (filename.split("_settings.xml")[0]);
					String resultFileName = resultPrefix + "_result.xml";
					Log.d(TAG, "wapp setting result filename = " + resultFileName);
					String resultfullPath = BackupRestoreUtils.getInternalPathForDeviceType(HMApplication.getAppContext(), bnrManager) + resultFileName;
					File resultFile = new File(resultfullPath);
					if (resultFile.exists() == true) {
						Log.d(TAG, "resultFile exist...");
						Log.d(TAG, "Send Wapp Setting...");
					}
				}else{
					Log.d(TAG, "Clock Setting XML not exist..");
				}				
			}
		}
	}
}
