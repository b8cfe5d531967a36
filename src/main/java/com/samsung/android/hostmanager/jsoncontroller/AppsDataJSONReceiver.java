/*
 * Keeps per-device copies of a wearable's app list, app order, clock list and locale-dependent app
 * info in step with JSON messages from that wearable. onDataAvailable picks a handler by message
 * id. For order data, the payload is written to apps_order.xml, orderMyAppsSetupData rebuilds the
 * SetupManager's MyAppsSetup list in that order, and myAppsSaveChangedToFile writes the list back
 * out as wapplist.xml. The handlers share no fields; their shared state is the per-device data
 * files named through StatusUtils.getDataFileDirAsType. Results reach the app as HMSetupHandler
 * messages, and replies or follow-up requests go back to the wearable through JSONSender.
 */
package com.samsung.android.hostmanager.jsoncontroller;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.AppsOrderSetup;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;
import com.samsung.android.hostmanager.br.BackupRestoreUtils;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.constant.GlobalConst;
import com.samsung.android.hostmanager.exception.DeviceNotSupportedException;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil.HMMessage;
import com.samsung.android.hostmanager.manager.IBackupRestoreManager;
import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.service.HMSetupHandler;
import com.samsung.android.hostmanager.service.ICHostManager;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.setup.SetupManager;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Stateless apart from the singleton reference, so each call works only from its arguments, the
 * data files and the managers looked up by deviceId.
 */
public class AppsDataJSONReceiver implements JSONReceiver {

	private static String TAG = AppsDataJSONReceiver.class.getSimpleName();
	/**
	 * Created on the first getInstance call and typed as the interface, which is why getInstance
	 * casts it back to this class.
	 */
	private static JSONReceiver instance = null;

	private AppsDataJSONReceiver() {
	}

	/**
	 * This is singleton class method.
	 */
	public static AppsDataJSONReceiver getInstance() {
		// No locking here; the instance is built lazily on whichever thread calls first.
		if (instance == null) {
			instance = new AppsDataJSONReceiver();
		}
		return (AppsDataJSONReceiver) instance;
	}

	/**
	 * Returns true when the message id belongs to one of the branches below, and false for any
	 * other id so the caller can tell it was not handled here.
	 */
	@Override
	public boolean onDataAvailable(final String deviceId, final String data) {
		boolean isJson = true;

		String msgId = JSONUtil.getMsgId(data);

		if (msgId.equals(HMMessage.MGR_APPS_ORDER_REQ.getMsgId())) {
			Log.i(TAG, "onDataAvailable() MGR_APPS_ORDER_REQ");
			// The wearable asks for the stored order, and the reply is the raw text of
			// apps_order.xml.
			sendAppsOrderFile(deviceId);
		} else if (msgId.equals(HMMessage.MGR_WAPPSLIST_RES.getMsgId())) {
			Log.i(TAG, "onDataAvailable() MGR_WAPPSLIST_RES");
			// HandleWappList stores the setting, image and list files. watchAppsXMLFromGear then
			// overwrites wapplist.xml with this message's "data" field, so the reload below reads
			// that field's XML.
			HandleWappList(data, deviceId);
			watchAppsXMLFromGear(data, deviceId);
			SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceId);
			if (setupMgr != null) {
				setupMgr.getDeviceSetup().setSetupDataFromFile("wapplist.xml");
			}

			// Once the list is in, the order is requested; the wearable answers with
			// MGR_APPS_ORDER_RES, which is handled in the next branch.
			JSONObject requestAppsOrder = JSONUtil.toJSON(HMMessage.MGR_APPS_ORDER_REQ, deviceId);
			JSONSender.getInstance().sendNotSecureMessage(requestAppsOrder.toString());
			IPackageManager packageManager = CommonUtils.getPackageManager(deviceId);
			if (packageManager != null) {
				packageManager.addEntriesInInstalledWgtOnly(false);
			}
		} else if (msgId.equals(HMMessage.MGR_APPS_ORDER_RES.getMsgId())) {
			Log.i(TAG, "onDataAvailable() MGR_APPS_ORDER_RES");
			try {
				// Replaces apps_order.xml with the received order before it is applied, because
				// orderMyAppsSetupData reads the file and not the message.
				saveAppsOrder(data, deviceId);
				// The order type is fixed, so these two log lines only record that the XML-file
				// ordering path is taken.
				String appsOrderType = "appsOrderXml";
				Log.i(TAG, "appsOrderType : " + appsOrderType);

				Log.i(TAG, "StatusUtils.getSupportFeatureWearable() - GlobalConst.DEVICE_FEATURE_WEARABLE_MYAPPS_ORDER == GlobalConst.MYAPPS_ORDER_TYPE_APPS_ORDER_XML");

				orderMyAppsSetupData(deviceId);
				SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceId);
				// Without a setup manager the order cannot be applied, so it is requested again
				// and false is returned even though the id was recognized.
				if(setupMgr == null) {
					Log.d(TAG, "request again :: MGR_APPS_ORDER_REQ1");
					JSONObject requestAppsOrder = JSONUtil.toJSON(HMMessage.MGR_APPS_ORDER_REQ, deviceId);
					JSONSender.getInstance().sendNotSecureMessage(requestAppsOrder.toString());
					return false;
				}
				try {
					// Persists the reordered list into wapplist.xml. orderMyAppsSetupData has
					// already done this once, so the file is written twice on this path.
					myAppsSaveChangedToFile(setupMgr.getMyAppsSetupList(),deviceId);
				} catch (TransformerException e) {
					e.printStackTrace();
				}

				// Tells the setup handler that the order changed; the handler learns which device
				// from the "deviceId" bundle entry.
				Message msg = HMSetupHandler.getInstance().obtainMessage(GlobalConst.JSON_MESSAGE_CHANGE_MY_APPS_REORDER_FROM_WEARABLE);
				Bundle bundle = new Bundle();
				bundle.putString("deviceId", deviceId);
				msg.setData(bundle);
				msg.sendToTarget();
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(TAG, "--- MGR_APPS_ORDER_RES  IOException while closeing inputstream " + e);
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				Log.e(TAG, "--- MGR_APPS_ORDER_RES  ParserConfigurationException while document parser operation "
						+ e);
			} catch (SAXException e) {
				e.printStackTrace();
				Log.e(TAG, "--- MGR_APPS_ORDER_RES  SAXException while closeing inputstream " + e);
			}
		} else if (msgId.equals(HMMessage.MGR_SETTINGS_SAFETY_PARTNER_APP_INSTALL_RES.getMsgId())) {

			Log.i(TAG, "onDataAvailable() MGR_SETTINGS_SAFETY_ADT_INSTALL_RES");
			// Payload carries app_name, install and available values for a partner app on the
			// wearable.
			checkSOSSolutionFromGear(data,deviceId);
		} else if (msgId.equals(HMMessage.MGR_WATCHAPPS_LIST_SEND.getMsgId())) {
			Log.i(TAG, "onDataAvailable() MGR_WATCHAPPS_LIST_SEND");
			watchAppsXMLFromGear(data,deviceId);
		} else if (msgId.equals(HMMessage.MGR_CLOCKAPPS_LIST_SEND.getMsgId())) {
			Log.i(TAG, "onDataAvailable() MGR_CLOCKAPPS_LIST_SEND");
			clockAppsXMLFromGear(data,deviceId);
		} else if (msgId.equals(HMMessage.MGR_UPDATE_APPINFO_AFTER_SYNC_LOCALE_REQ.getMsgId())) {
			Log.d(TAG, "onDataAvailable() MGR_UPDATE_APPINFO_AFTER_SYNC_LOCALE_REQ");
			// Files are rewritten first, then the reorder message is sent, so the handler sees the
			// updated names.
			handleUpdateAppInfoAfterLocale(data, deviceId);
			Log.e(TAG,"sendToTarget - MGR_UPDATE_APPINFO_AFTER_SYNC_LOCALE_REQ");

			Message msg = HMSetupHandler.getInstance().obtainMessage(GlobalConst.JSON_MESSAGE_CHANGE_MY_APPS_REORDER_FROM_WEARABLE);
			Bundle bundle = new Bundle();
			bundle.putString("deviceId", deviceId);
			msg.setData(bundle);
			msg.sendToTarget();
		} else {
			isJson = false;
		}

		return isJson;
	}

	/**
	 * Reapplies the stored apps_order.xml to the setup list, rewrites wapplist.xml, notifies the
	 * handler and then sends the order file to the wearable. It returns before any of that when
	 * there is no setup manager for the device.
	 */
	public void appOrderRestoreSync(String deviceId) {
		Log.e(TAG,"appOrderRestoreSync()");
		SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceId);
		if (setupMgr == null) {
			Log.d(TAG, "setupmgr is null");
			return;
		}

		try {
			// Parse and read errors are only printed, so the save, the notification and the send
			// still run with whatever list the setup manager holds.
			try {
				orderMyAppsSetupData(deviceId);
			} catch (SAXException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			try {
				myAppsSaveChangedToFile(setupMgr.getMyAppsSetupList(), deviceId);
			} catch (TransformerException e1) {
				e1.printStackTrace();
			}
			Message msg = HMSetupHandler.getInstance().obtainMessage(GlobalConst.JSON_MESSAGE_CHANGE_MY_APPS_REORDER_FROM_WEARABLE);
			Bundle bundle = new Bundle();
			bundle.putString("deviceId", deviceId);
			msg.setData(bundle);
			msg.sendToTarget();
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
			Log.e(TAG, "--- MGR_APPS_ORDER_RES  ParserConfigurationException while document parser operation " + e1);
		}
		// Runs even after a ParserConfigurationException, because it sits outside the try.
		sendAppsOrderFile(deviceId);
	}

	/**
	 * Like appOrderRestoreSync but without the explicit wapplist.xml rewrite or the handler
	 * message: it reorders from apps_order.xml and sends that file to the wearable.
	 */
	public void myAppsReorderSaveAndSend(String deviceId) {

		Log.e(TAG,"myAppsReorderSaveAndSend()");
		ManagerUtils.getSetupMgr(deviceId);

		try {
			orderMyAppsSetupData(deviceId);
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		} catch (SAXException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// Sent even if reordering threw, because each exception is caught above.
		sendAppsOrderFile(deviceId);
	}

	/**
	 * Reads apps_order.xml whole into a string and sends it as the "data" of MGR_APPS_ORDER_RES.
	 * Nothing is sent when the path or file is missing, the file is too large, or reading fails.
	 */
	private void sendAppsOrderFile(String deviceId) {
		Log.d(TAG, "sendAppsOrderFile()");
		String fileFullName = StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(), "apps_order.xml", deviceId);
		Log.d(TAG, "fileFullName :: " + fileFullName);

		if (fileFullName == null) {
			Log.e(TAG, fileFullName + " doesn't exists!!! ");
			return;
		}

		File file = new File(fileFullName);

		if (!file.exists()) {
			Log.e(TAG, fileFullName + " doesn't exists!!! ");
			return;
		}

		StringBuilder sb = null;

		InputStream fis = null;
		try {
			fis = new FileInputStream(file);
			InputStream bis = new BufferedInputStream(fis);

			// For a file stream, available() gives the remaining byte count, so the buffer is
			// sized to hold the whole file in one read.
			int bufferSize = bis.available();
			// Files over 10,000,000 bytes leave sb null, so the send at the end is skipped. An
			// empty file gives a zero-length buffer, read returns 0, the loop ends and an empty
			// string is sent.
			if (bufferSize > 10000000) {
				Log
						.e(
								TAG,
								"sendAppsOrderFile() InputStream too large !!!!!! Failed to send apps order... isSize = "
										+ bufferSize);
			} else {
				sb = new StringBuilder();
				byte[] buffer = new byte[bufferSize];
				int len = 0;
				while ((len = bis.read(buffer)) > 0) {
					sb.append(new String(buffer, 0, len));
				}
			}
			bis.close();
			fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// sb is non-null only when the size check passed and no exception was thrown before its
		// creation.
		if (sb != null) {
			JSONObject reply = JSONUtil.toJSON(HMMessage.MGR_APPS_ORDER_RES, deviceId, sb.toString());
			JSONSender.getInstance().sendNotSecureMessage(reply.toString());
		}
	}

	/**
	 * Takes the "data" string from an MGR_APPS_ORDER_RES message and stores it as apps_order.xml
	 * for this device, encoded with the platform default charset.
	 */
	private void saveAppsOrder(String jsonData, String deviceId) {
		HMMessage msgId = HMMessage.MGR_APPS_ORDER_RES;
		String receivedString = (String) JSONUtil.fromJSON(msgId, jsonData, "data");
		OutputStream outputStream = null;
		File file = new File(StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(), "apps_order.xml", deviceId));
		// The old copy is removed first. The delete result is only logged, and the write goes
		// ahead either way.
		if (file.exists()) {
			boolean isDeleted = file.delete();
			Log.d(TAG, "file delete result = " + isDeleted);
		}
		Log
				.d(TAG, "saveAppsOrder()..  receivedString length: " + receivedString.length() + ", receivedString = "
						+ receivedString);
		// Write errors are printed and leave the file missing or partial; the caller is not told.
		try {
			outputStream = new BufferedOutputStream(new FileOutputStream(file));
			outputStream.write(receivedString.getBytes());
			outputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Rebuilds the setup manager's MyAppsSetup list in the order given by apps_order.xml, then
	 * reloads device setup from that file and rewrites wapplist.xml. Parse and configuration
	 * errors propagate to the caller.
	 */
	private void orderMyAppsSetupData(String deviceId) throws ParserConfigurationException, SAXException, IOException {
		Log.d(TAG, "orderMyAppsSetupData() deviceID = " + deviceId);
		SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceId);
		if (setupMgr == null) {
			Log.d(TAG, "setupmgr is null");
			return;
		}
		NodeList differedAppsList = null;
		ArrayList<MyAppsSetup> myAppsList = null;
		ArrayList<AppsOrderSetup> appsOrderList = new ArrayList<AppsOrderSetup>();
		ArrayList<MyAppsSetup> orderedMyAppsSetupList = new ArrayList<MyAppsSetup>();
		InputStream is = null;

		myAppsList = setupMgr.getMyAppsSetupList();

		File orderfile = new File(StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(),
				"apps_order.xml", deviceId));
		Log.d(TAG, "orderMyAppsSetupData() orderfile =" + orderfile);
		try {

			is = new BufferedInputStream(new FileInputStream(orderfile));
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document buildDoc = null;
			buildDoc = dBuilder.parse(is);
			// Each <item> must contain packageName and className children; the first of each is
			// used.
			differedAppsList = buildDoc.getElementsByTagName("item");
			final String ITEM_TAG = "packageName";
			final String ITEM_TAG_R = "className";
			int differedAppsListCount = differedAppsList.getLength();
			int curMyAppsCount = myAppsList.size();
			Log.d(TAG, "favoritelist_reorder.xml app count = " + differedAppsListCount + ", curMyAppsCount = "
					+ curMyAppsCount);

			// appsOrderList gets one entry per <item>, so its size equals differedAppsListCount.
			for (int index_r = 0; index_r < differedAppsListCount; index_r++) {
				Element boItem_r = (Element) differedAppsList.item(index_r);
				NodeList pos_r = boItem_r.getElementsByTagName(ITEM_TAG);
				String packagename_r = pos_r.item(0).getTextContent();
				NodeList classPos_r = boItem_r.getElementsByTagName(ITEM_TAG_R);

				String classname_r = classPos_r.item(0).getTextContent();
				appsOrderList.add(new AppsOrderSetup(packagename_r, classname_r));

				Log.d(TAG, "orderMyAppsSetupData() make appsOrderList.. packagename_r : " + packagename_r
						+ ", classname_r : " + classname_r);
			}

			Log.d(TAG, "orderMyAppsSetupData() mgr_apps_order_res skip sort by screen and cell id");

			/**
			 * 1. add non-widget apps of myAppsList in the order given by appsOrderList.
			 */
			int orderedMyAppsListCount_r = appsOrderList.size();
			// Example: order [B, A, W], with W a widget (getAppType true), and my apps [A, B, W,
			// C]. This pass yields [B, A]: W matches but is left out, and C is not in the order.
			for (int order_index = 0; order_index < orderedMyAppsListCount_r; order_index++) {
				String packagename_r = appsOrderList.get(order_index).getPackageName();
				String classname_r = appsOrderList.get(order_index).getClassName();
				for (MyAppsSetup myApps : myAppsList) {
					String packagename_cur = myApps.getPackageName();
					String classname_cur = myApps.getClassName();
					// Only the first app with the same package and class is taken for each order
					// entry.
					if (packagename_r.equals(packagename_cur) && classname_r.equals(classname_cur)) {
						if (!myApps.getAppType()) {
							orderedMyAppsSetupList.add(myApps);
						}
						break;
					}
				}
			}

			/**
			 * 2. append apps of myAppsList that are missing from appsOrderList.
			 */
			for (MyAppsSetup myApps : myAppsList) {
				// Continuing the example: A, B and W each match an order entry and break out. C
				// reaches order_index 2, which is differedAppsListCount - 1, and is appended,
				// giving [B, A, C]. A widget named in the order file therefore appears in neither
				// pass, while an unnamed one is appended here.
				String packagename_cur = myApps.getPackageName();
				String classname_cur = myApps.getClassName();
				String appname_cur = myApps.getName();
				// With an empty order file this loop never runs, so nothing is appended and the
				// final list stays empty.
				for (int order_index = 0; order_index < orderedMyAppsListCount_r; order_index++) {
					String packagename_r = appsOrderList.get(order_index).getPackageName();
					String classname_r = appsOrderList.get(order_index).getClassName();

					if (packagename_r.equals(packagename_cur) && classname_r.equals(classname_cur)) {
						break;
					}

					// Reaching the last index without a break means the app is absent from the
					// order file.
					if (order_index == (differedAppsListCount - 1)) {
						orderedMyAppsSetupList.add(myApps);
						Log.e(TAG, "orderMyAppsSetupData() MUST NOT COME HERE >> NONE reordered package exists!! "
								+ "[appname] " + appname_cur + ", [packagename_cur] " + packagename_cur
								+ " added to orderedMyAppsSetupList");
					}

				}
			}

			Log.d(TAG, "orderMyAppsSetupData() orderedMyAppsSetupList size : " + orderedMyAppsSetupList.size());

			// check list generation is correct
			for (MyAppsSetup app : orderedMyAppsSetupList) {
				String packagename_r = app.getPackageName();
				Log.d(TAG, "orderMyAppsSetupData() final orderedMyAppsSetupList packagename_r : " + packagename_r);
			}

			// An empty result leaves the setup manager's current list untouched.
			if (orderedMyAppsSetupList.size() > 0) {
				setupMgr.setChangedMyAppSetup(orderedMyAppsSetupList);
			}

			if (is != null) {
				is.close();
			}

		} catch (IOException e) {
			Log.e(TAG, "--- orderMyAppsSetupData Exception e = " + e);
		} finally {
			if (is != null) {
				is.close();
			}
		}

		if (setupMgr == null) {
			Log.d(TAG, "setupmgr is null!");
			return;
		}
		if(setupMgr != null)
		{
			Log.d(TAG, "but now setupmgr is not null!");

			try {
				// Loads device setup from apps_order.xml, then writes the manager's list
				// (reordered or not) to wapplist.xml.
				setupMgr.getDeviceSetup().setSetupDataFromFile("apps_order.xml");
				myAppsSaveChangedToFile(setupMgr.getMyAppsSetupList(), deviceId);

			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (TransformerException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes the given list as wapplist.xml: a Wapp root holding one <item> per app, with names,
	 * file names, version and boolean flags written as "true" or "false". A null or empty list
	 * writes nothing and asks the wearable for its list again.
	 */
	private void myAppsSaveChangedToFile(ArrayList<MyAppsSetup> orderedMyAppsSetupList, String deviceId)
			throws ParserConfigurationException, TransformerConfigurationException, TransformerException {
		// The list argument is serialized, but the lock below is taken on the device's setup
		// manager.
		SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceId);

		File jsonFile = new File(StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(),
				"wapplist.xml", deviceId));
		Log.d(TAG, "myAppsSaveChangedToFile() file = " + jsonFile);

		DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder = dbfac.newDocumentBuilder();
		Document doc = docBuilder.newDocument();
		Element rootElement = doc.createElement("Wapp");
		doc.appendChild(rootElement);
		// Any other block that locks the same SetupManager cannot run while the list is being
		// read.
		synchronized (setupMgr) {
			// The existing wapplist.xml stays as it was; the MGR_WAPPSLIST_REQ reply later refills
			// it through the MGR_WAPPSLIST_RES branch.
			if (orderedMyAppsSetupList == null || orderedMyAppsSetupList.size() == 0) {
				if (orderedMyAppsSetupList == null) {
					Log.d(TAG, "orderedMyAppsList is null");
				}

				else if (orderedMyAppsSetupList.size() == 0) {
					Log.d(TAG, "orderedMyAppsList.size() is zero");
				}

				Log.d(TAG, "request again :: MGR_WAPPSLIST_REQ2");
				JSONObject requestWappList = JSONUtil.toJSON(HMMessage.MGR_WAPPSLIST_REQ, deviceId);
				JSONSender.getInstance().sendNotSecureMessage(requestWappList.toString());
				return;
			}

			for (int i = 0, count = orderedMyAppsSetupList.size(); i < count; i++) {
				Element itemInfo = doc.createElement("item");
				rootElement.appendChild(itemInfo);

				Element appName = doc.createElement("AppName");
				appName.setTextContent(orderedMyAppsSetupList.get(i).getName());
				itemInfo.appendChild(appName);

				Element packageName = doc.createElement("PackageName");
				packageName.setTextContent(orderedMyAppsSetupList.get(i).getPackageName());
				itemInfo.appendChild(packageName);

				Element className = doc.createElement("ClassName");
				className.setTextContent(orderedMyAppsSetupList.get(i).getClassName());
				itemInfo.appendChild(className);

				Element iconName = doc.createElement("ImageFileName");
				iconName.setTextContent(orderedMyAppsSetupList.get(i).getImageName());
				itemInfo.appendChild(iconName);

				Element settingFileName = doc.createElement("SettingFileName");
				settingFileName.setTextContent(orderedMyAppsSetupList.get(i).getSettingFileName());
				itemInfo.appendChild(settingFileName);

				Element isAppWidget = doc.createElement("IsAppWidget");
				// getAppType true is stored as IsAppWidget, the same flag orderMyAppsSetupData
				// uses to leave widgets out of the ordered pass.
				if (orderedMyAppsSetupList.get(i).getAppType()) {
					isAppWidget.setTextContent("true");
				} else {
					isAppWidget.setTextContent("false");
				}
				itemInfo.appendChild(isAppWidget);

				Element isPreLoad = doc.createElement("PreLoad");
				if (orderedMyAppsSetupList.get(i).getPreloadState()) {
					isPreLoad.setTextContent("true");
				} else {
					isPreLoad.setTextContent("false");
				}
				itemInfo.appendChild(isPreLoad);

				Element preCheckSettingsCondition = doc.createElement("PreCheckSettingsCondition");
				if (orderedMyAppsSetupList.get(i).getPreCheckSettingCondition()) {
					preCheckSettingsCondition.setTextContent("true");
				} else {
					preCheckSettingsCondition.setTextContent("false");
				}
				itemInfo.appendChild(preCheckSettingsCondition);

				Element versionName = doc.createElement("Version");
				versionName.setTextContent(orderedMyAppsSetupList.get(i).getVersion());
				itemInfo.appendChild(versionName);

				Element isRemovable = doc.createElement("IsRemovable");
				if (orderedMyAppsSetupList.get(i).getIsRemovable()) {
					isRemovable.setTextContent("true");
				} else {
					isRemovable.setTextContent("false");
				}
				itemInfo.appendChild(isRemovable);

				Element pushPrivilege = doc.createElement("PushPrivilege");
				pushPrivilege.setTextContent((orderedMyAppsSetupList.get(i).getPushPrivilege()) ? "true" : "false");
				itemInfo.appendChild(pushPrivilege);

				Element notiPrivilege = doc.createElement("NotiPrivilege");
				notiPrivilege.setTextContent((orderedMyAppsSetupList.get(i).getNotiPrivilege()) ? "true" : "false");
				itemInfo.appendChild(notiPrivilege);

				Element isNoDisplay = doc.createElement("NoDisplay");
				isNoDisplay.setTextContent((orderedMyAppsSetupList.get(i).isNotDisplayable()) ? "true" : "false");
				itemInfo.appendChild(isNoDisplay);
			}

		}

		// The transformer uses default output settings and replaces the whole file.
		TransformerFactory tranFactory = TransformerFactory.newInstance();
		Transformer transformer = tranFactory.newTransformer();
		Source src = new DOMSource(doc);
		Result dest = new StreamResult(jsonFile);
		transformer.transform(src, dest);

	}

	/**
	 * Stores the message's "data" string, read under the MGR_WATCHAPPS_LIST_SEND id, as this
	 * device's wapplist.xml.
	 */
	private void watchAppsXMLFromGear(String data, String deviceId) {
		Log.d(TAG, "watchAppsXMLFromGear entered.");

		HMMessage msgId = HMMessage.MGR_WATCHAPPS_LIST_SEND;
		String clockList = null;

		File fileFullName = new File(StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(),
				"wapplist.xml", deviceId));

		FileOutputStream fos = null;
		try {
			// Opening the stream truncates the existing file before the payload is even read.
			fos = new FileOutputStream(fileFullName);
			clockList = (String) JSONUtil.fromJSON(msgId, data, "data");
			fos.write(clockList.getBytes());
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * An install value of 2 raises a notification broadcast. Any other value passes the app name
	 * and both state values to ICHostManager.
	 */
	private void checkSOSSolutionFromGear(String data, String deviceId) {
		Log.d(TAG, "checkSOSSolutionFromGear entered.");

		HMMessage msgId = HMMessage.MGR_SETTINGS_SAFETY_PARTNER_APP_INSTALL_RES;

		String appName = (String) JSONUtil.fromJSON(msgId, data, "app_name");
		int mCheck_SOS_Solution_install;
		int appInstallState, appAvailableState;

		// The install and available fields are cast to Integer, so they must arrive as JSON
		// integers.
		mCheck_SOS_Solution_install = (Integer) JSONUtil.fromJSON(msgId, data, "install");
		appInstallState = mCheck_SOS_Solution_install;

		appAvailableState = (Integer) JSONUtil.fromJSON(msgId, data, "available");

		Log.d(TAG, "mCheck_SOS_Solution_install :: " + mCheck_SOS_Solution_install);

		if (mCheck_SOS_Solution_install == 2) {
			BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), new Intent("UHM.ACTION_SHOW_ADT_INSTALL_NOTIFICATION"));
		} else {
			ICHostManager.getInstance().getSOSSolutionInstallstate(appName, appInstallState, appAvailableState);
		}
	}

	/**
	 * Same as watchAppsXMLFromGear, but the payload under MGR_CLOCKAPPS_LIST_SEND goes into
	 * clocklist.xml.
	 */
	private void clockAppsXMLFromGear(String data, String deviceId) {
		Log.d(TAG, "clockAppsXMLFromGear entered.");

		HMMessage msgId = HMMessage.MGR_CLOCKAPPS_LIST_SEND;
		String clockList = null;

		// MAKE FILE WITH XML DATA
		File fileFullName = new File(StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(),
				"clocklist.xml", deviceId));

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(fileFullName);
			clockList = (String) JSONUtil.fromJSON(msgId, data, "data");
			fos.write(clockList.getBytes());
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onWearableConnected(String deviceId) {

	}

	/**
	 * Updates the stored app info after the wearable's locale changed.
	 */
	public void handleUpdateAppInfoAfterLocale(String dataFromWearable, String deviceId) {

		// A null payload returns before any file is touched and without a reply to the wearable.
		if(dataFromWearable == null){
			Log.e(TAG, "payload is null!!!");
			return;
		}

		Log.d(TAG, "handleUpdateAppInfoAfterLocale() payload.length() = " + dataFromWearable.length());
		long startTime = System.currentTimeMillis();

		JSONArray appinfolist_json;
		HMMessage msgId = HMMessage.MGR_UPDATE_APPINFO_AFTER_SYNC_LOCALE_REQ;

		if ((msgId) != null) {
			// Without an appinfolist array the update stops here, with no files written and no
			// reply.
			appinfolist_json = (JSONArray) JSONUtil.fromJSON(msgId, dataFromWearable, "appinfolist");
			if (appinfolist_json == null) {
				Log.e(TAG, "array is null!!!");
				return;
			}
		} else
			appinfolist_json = null;


		ArrayList<localeRelatedAppInfo> appInfoArray = new ArrayList<localeRelatedAppInfo>();
		// fill array
		for (int index = 0, count = appinfolist_json.length(); index < count; index++) {
			// Entries whose classname cannot be read are skipped. The other text fields fall back
			// to null, and category and family name fall back to "" when absent or JSON null.
			localeRelatedAppInfo appinfo = new localeRelatedAppInfo();
			JSONObject object = new JSONObject();
			try {
				// If this lookup fails, object stays an empty JSONObject, so the classname read
				// below throws and the entry is skipped.
				object = (JSONObject) appinfolist_json.get(index);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String appnameString = null;
			try {
				appnameString = object.getString("appname");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String classnameString = null;
			try {
				classnameString = object.getString("classname");
			} catch (JSONException e) {
				e.printStackTrace();
				continue;
			}

			try{
				object.getString("packagename");
			} catch (JSONException e){
				e.printStackTrace();
			}
			String imageDataString = null;
			try {
				imageDataString = object.getString("imagedata");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			String appCategoryString = "";
			try {
				if (!object.isNull("appcategory")) {
					appCategoryString = object.getString("appcategory");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String familyNameString = "";
			try {
				if (!object.isNull("familyname")) {
					familyNameString = object.getString("familyname");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			appinfo.appName = appnameString;
			appinfo.className = classnameString;
			appinfo.imageData = imageDataString;
			appinfo.appCategory = appCategoryString;
			appinfo.familyName = familyNameString;

			appInfoArray.add(appinfo);
		}


		// If every entry lacked a classname, nothing is updated and no reply is sent.
		if (appInfoArray.size() == 0) {
			Log.e(TAG, "handleUpdateAppInfoAfterLocale() appInfoArray from WMS is null..!!!!");
			return;
		}

		for (int i = 0; i < appInfoArray.size(); i++) {
			Log.d(TAG, "handleUpdateAppInfoAfterLocale() appInfoArray[" + i + "] appName = " + appInfoArray.get(i).appName);
		}

		String[] settingFileNameArray;
		String[] settingFileDataArray;

		// Setting files come as two parallel arrays, names and contents, matched by index.
		JSONArray settingFileNameJsonArray =  (JSONArray) JSONUtil.fromJSON(msgId, dataFromWearable, "settingfilenamearray");
		settingFileNameArray = JSONUtil.getStringArray(settingFileNameJsonArray);

		JSONArray settingFileDataJsonArray =  (JSONArray) JSONUtil.fromJSON(msgId, dataFromWearable, "settingfiledataarray");
		settingFileDataArray = JSONUtil.getStringArray(settingFileDataJsonArray);

		int appinfoListCount = appInfoArray.size();
		// -1 marks an absent array. When both are absent the counts are equal and the write loop
		// runs zero times; when only one is absent the counts differ and writing is skipped.
		int settingFileCount = -1;
		int settingNameCount = -1;

		if (settingFileNameArray != null) {
			settingNameCount = settingFileNameArray.length;
		}
		if (settingFileDataArray != null) {
			settingFileCount = settingFileDataArray.length;

			Log.d(TAG, "handleUpdateAppInfoAfterLocale() appInfoArray size = " + appinfoListCount
					+ ", settingFileNameArray size = " + settingNameCount
					+ ", settingFileDataArray = " + settingFileCount);

			// Bounded by the shorter array. It is also safe when names are absent, since min(-1,
			// n) stops the loop at once.
			for(int i = 0; i < Math.min(settingNameCount, settingFileCount); i++) {
				Log.d(TAG, "handleUpdateAppInfoAfterLocale() settingFileNameArray[" + i + "] = " + settingFileNameArray[i]
						+ " :: settingFileDataArray = " + settingFileDataArray[i]);
			}
		}
		/**
		 * update filelist.xml (wapplist.xml, clocklist.xml, fontlist.xml)
		 */
		String wappAppListPath = StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(), "wapplist.xml", deviceId);
		String clockAppListPath = StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(),
				"clocklist.xml", deviceId);
		// Renames by ClassName match in both list files, so the displayed names follow the
		// wearable's new locale.
		updataAppNameInfoAfterLocaleChanged(wappAppListPath, appInfoArray);
		updataAppNameInfoAfterLocaleChanged(clockAppListPath, appInfoArray);

		if(StatusUtils.isSupportFeatureWearable(deviceId, "support.font")) {
			Log.d(TAG, "handleUpdateAppInfoAfterLocale()  font supported");

			ArrayList<localeRelatedAppInfo> font_array = new ArrayList<localeRelatedAppInfo>();
			int array_size = appInfoArray.size();
			for (int i = 0; i < array_size; i++) {
				// appCategory is never null here because it defaults to "", so equals cannot
				// throw.
				if (appInfoArray.get(i).appCategory.equals("FONT")) {
					font_array.add(appInfoArray.get(i));
				}
			}
			String fontAppListPath = StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(), "fontlist.xml", deviceId);
			updataFontNameInfofterLocaleChanged(fontAppListPath, font_array);
		}

		SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceId);
		// generate raw data
		if (settingNameCount == settingFileCount) {

			// Each setting file goes to the backup manager's internal folder for this device type.
			// Names that would resolve outside it, such as "../x", are logged and skipped.
			for (int i = 0; i < settingNameCount; i++) {
				try {
					IBackupRestoreManager backUpMgr = null;
					try {
						backUpMgr = ManagerUtils.getBackupRestoreManager(deviceId);
					} catch (DeviceNotSupportedException e) {
						e.printStackTrace();
					}

					FileOutputStream fos;
					if(backUpMgr != null) {
						String internalPath = BackupRestoreUtils.getInternalPathForDeviceType(HMApplication.getAppContext(), backUpMgr);
						if (isInsideFolder(internalPath, settingFileNameArray[i])) {
							fos = new FileOutputStream(internalPath + settingFileNameArray[i]);
						} else {
							Log.e(TAG, "handleUpdateAppInfoAfterLocale() invalid setting file name : " + settingFileNameArray[i]);
							fos = null;
						}
					}else{
						fos = null;
					}
					if (fos != null) {
						try {
							fos.write(settingFileDataArray[i].getBytes());
							fos.flush();
						} finally {
							// The stream is closed even when the write throws; the IOException is
							// then caught below and the loop moves to the next file.
							fos.close();
						}
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			Log.d(TAG,"handleUpdateAppInfoAfterLocale() setting file name/data count misssmatch");
		}

		// Icons are written as className + ".png" into the same folder. Entries with no image data
		// or fewer than 5 characters of it are skipped.
		for(int srl = 0; srl < appinfoListCount; srl++) {

			if( ( appInfoArray.get(srl).imageData == null ) ||
					(appInfoArray.get(srl).imageData.length() < 5)) {
				continue;
			}

			FileOutputStream fos = null;
			try {
				IBackupRestoreManager backUpMgr = null;
				try {
					backUpMgr = ManagerUtils.getBackupRestoreManager(deviceId);
				} catch (DeviceNotSupportedException e) {
					e.printStackTrace();
				}

				if(backUpMgr != null) {
					String internalPath = BackupRestoreUtils.getInternalPathForDeviceType(HMApplication.getAppContext(), backUpMgr);
					String pngName = appInfoArray.get(srl).className + ".png";
					if (isInsideFolder(internalPath, pngName)) {
						fos = new FileOutputStream(internalPath + pngName);
					} else {
						Log.e(TAG, "handleUpdateAppInfoAfterLocale() invalid image file name : " + pngName);
						fos = null;
					}
				}else {
					Log.e(TAG,"getBackupRestoreManager() is null");
					fos = null;
				}
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				fos = null;
			}

			// Decoding happens whether or not a stream was opened; the bytes are written only when
			// fos is set.
			byte[] png_file = Base64.decode(appInfoArray.get(srl).imageData, Base64.DEFAULT);
			try {
				if (fos == null) {
					Log.e(TAG,"handleUpdateAppInfoAfterLocale() fos is null.. cannot update file!!");
				}else {
					fos.write(png_file);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Runs after every list, setting and icon file above has been written: codes 1 to 5, then
		// 8 when fonts are supported, and 7 last.
		for (int i = 1; i < 6; i++) {
			setupMgr.manageSetupInfo(i);
		}

		if(StatusUtils.isSupportFeatureWearable(deviceId, "support.font")) {
			Log.e(TAG,"handleUpdateAppInfoAfterLocale() Font support");
			setupMgr.manageSetupInfo(8);
		}

		setupMgr.manageSetupInfo(7);

		long endTimenTime = System.currentTimeMillis();
		Log.d(TAG, "handleUpdateAppInfoAfterLocale() done," + " Elapsed time ::" + (double) (endTimenTime - startTime)
				/ 1000);

		Log.d(TAG, "updataAppInfo() done. Send to app ::  JSON_MESSAGE_LOCALE_CHANGED_FROM_WEARABLE");

		// The handler gets the locale-changed message before the reply to the wearable goes out.
		Message msg = HMSetupHandler.getInstance().obtainMessage(GlobalConst.JSON_MESSAGE_LOCALE_CHANGED_FROM_WEARABLE);
		Bundle bundle = new Bundle();
		bundle.putString("deviceId", deviceId);
		msg.setData(bundle);
		HMSetupHandler.getInstance().sendMessage(msg);

		// The reply carries the phone's current locale after handleUnsupportableLocaleUpdate has
		// mapped it.
		String current_locale = CommonUtils.handleUnsupportableLocaleUpdate(HMApplication.getAppContext().getResources()
				.getConfiguration().locale).toString();
		Log.d(TAG,
				"handleUpdateAppInfoAfterLocale()  current locale = " + current_locale + ", deviceId=" + deviceId);
		JSONObject send_locale = JSONUtil.toJSON(HMMessage.MGR_UPDATE_APPINFO_AFTER_SYNC_LOCALE_RES, deviceId,
				current_locale);
		JSONSender.getInstance().sendNotSecureMessage(send_locale.toString());

		// remove NEXT_CONNECTION_FULLSYNC mode
		SharedPreferences reset_shared_pref = HMApplication.getAppContext().getSharedPreferences(
				"bnr_hm_shared_preference", Context.MODE_PRIVATE);
		SharedPreferences.Editor reset_editor = reset_shared_pref.edit();
		// apply() stores the flag asynchronously, so this method does not wait for the disk write.
		reset_editor.putBoolean("NEXT_CONNECTION_FULLSYNC", false);
		reset_editor.apply();

		Log.d(TAG, "handleUpdateAppInfoAfterLocale()  pref value NEXT_CONNECTION_FULLSYNC set to false. ");

	}

	/**
	 * True only when fileName resolves to a path strictly inside folderPath. folderPath is joined
	 * by plain concatenation, so it must end with a separator. Example: "/d/bk/" with "a.xml"
	 * gives base "/d/bk" and target "/d/bk/a.xml", which passes; "../a.xml" resolves to "/d/a.xml"
	 * and fails. With "/d/bk" and no trailing slash, the base becomes "/d/bk." and every name
	 * fails.
	 */
	private static boolean isInsideFolder(String folderPath, String fileName) {
		if (fileName == null) {
			return false;
		}
		try {
			// Appending "." and resolving canonically turns "/d/bk/" into "/d/bk", with symlinks
			// and dot segments removed, so both sides are compared in the same form.
			String base = new File(folderPath + ".").getCanonicalPath();
			String target = new File(folderPath + fileName).getCanonicalPath();
			// Adding the separator stops a sibling such as "/d/bk2/x" from passing on a bare
			// prefix match.
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * @param filepath
	 * @param item
	 */
	private synchronized void updataAppNameInfoAfterLocaleChanged(String filepath, ArrayList<localeRelatedAppInfo> item) {
		// The method is synchronized on the singleton, so two list-file rewrites through it never
		// interleave. The font variant below has no such lock.
		InputStream istream = null;

		try {
			int appnameListCount = item.size();

			File file = new File(filepath);

			// A missing file throws FileNotFoundException, is caught as an IOException, and leaves
			// nothing rewritten.
			istream = new BufferedInputStream(new FileInputStream(file));
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(istream);
			NodeList nodes = doc.getElementsByTagName("item");

			final String ITEM_TAG = "AppName";
			final String ITEM_TAG_R = "ClassName";

			int count = nodes.getLength();
			Log.d(TAG, "updataAppNameInfofterLocaleChanged() NodeList size = " + count);

			// Example: an item with ClassName "c.Foo" and an entry {className "c.Foo", appName
			// "Uhr"} gets AppName text "Uhr". Items with no matching entry keep their old name.
			for (int index = 0; index < count; index++) {
				Element boItem = (Element) nodes.item(index);
				NodeList classPos = boItem.getElementsByTagName(ITEM_TAG_R);
				String arb_Name_r = classPos.item(0).getTextContent();

				for (int search_index = 0; search_index < appnameListCount; search_index++) {
					if (item.get(search_index).className.equals(arb_Name_r)) {
						String new_appname = item.get(search_index).appName;

						Log.d(TAG, "--- updataAppNameInfofterLocaleChanged() change appName to : " + new_appname + "("
								+ arb_Name_r + ")");

						// A null appName, from an entry whose appname was missing, clears the
						// AppName element's text under DOM setTextContent rules.
						boItem.getElementsByTagName(ITEM_TAG).item(0).setTextContent(new_appname);
						break;

					}
				}
			}
			TransformerFactory transformerfactory = TransformerFactory.newInstance();
			Transformer transformer;
			transformer = transformerfactory.newTransformer();
			Source source = new DOMSource(doc);
			Result result = new StreamResult(file);
			// The document is written back to the same file it was parsed from.
			transformer.transform(source, result);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} finally {
			if (istream != null) {
				try {
					istream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * @param filepath
	 * @param item
	 */
	private void updataFontNameInfofterLocaleChanged(String filepath, ArrayList<localeRelatedAppInfo> item) {
		// Works like the app-name rewrite but sets FamilyName. Entries without a family name carry
		// "" and so clear that element's text.
		InputStream istream = null;

		try {
			int appnameListCount = item.size();

			File file = new File(filepath);

			istream = new BufferedInputStream(new FileInputStream(file));
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(istream);
			NodeList nodes = doc.getElementsByTagName("item");

			final String ITEM_TAG = "FamilyName";
			final String ITEM_TAG_R = "ClassName";

			int count = nodes.getLength();
			Log.d(TAG, "updataFontNameInfofterLocaleChanged() NodeList size = " + count);

			for (int index = 0; index < count; index++) {
				Element boItem = (Element) nodes.item(index);
				NodeList classPos = boItem.getElementsByTagName(ITEM_TAG_R);
				String arb_Name_r = classPos.item(0).getTextContent();

				for (int search_index = 0; search_index < appnameListCount; search_index++) {
					if (item.get(search_index).className.equals(arb_Name_r)) {
						String new_familyName = item.get(search_index).familyName;

						Log.d(TAG, "--- updataFontNameInfofterLocaleChanged() change familyName to : " + new_familyName );

						boItem.getElementsByTagName(ITEM_TAG).item(0).setTextContent(new_familyName);
						break;

					}
				}
			}
			TransformerFactory transformerfactory = TransformerFactory.newInstance();
			Transformer transformer;
			transformer = transformerfactory.newTransformer();
			Source source = new DOMSource(doc);
			Result result = new StreamResult(file);
			transformer.transform(source, result);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} finally {
			if (istream != null) {
				try {
					istream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}


	/**
	 * @param data
	 */
	public void HandleWappList(String data,String deviceId) {

		// Handles MGR_WAPPSLIST_RES: it stores the list file, setting files and icons through the
		// setup manager, reloads setup, and checks that the files arrived. On failure it reports
		// back to the wearable, and in both cases it notifies the handler.
		if (data == null) {
			Log.e(TAG, "data is null!!!");
			return;
		}

		Log.d(TAG, "HandleWappList" + " data.length() = " + data.length());
		HMMessage msgId = HMMessage.MGR_WAPPSLIST_RES;
		String clockList = null;
		String wapplistname;
		String[] setting_name = null;
		String[] setting_data = null;
		String[] image_name = null;
		String[] image_data = null;

		// The list's XML text arrives under "clocklist" and is saved under the file name given in
		// "wapplistname".
		clockList = (String) JSONUtil.fromJSON(msgId, data, "clocklist");

		wapplistname = (String) JSONUtil.fromJSON(msgId, data, "wapplistname");

		// The key name is read exactly as the wearable sends it.
		JSONArray settinganmearray = (JSONArray) JSONUtil.fromJSON(msgId, data, "settinganmearray");
		setting_name = JSONUtil.getStringArray(settinganmearray);

		JSONArray settingdataarray = (JSONArray) JSONUtil.fromJSON(msgId, data, "settingdataarray");
		setting_data = JSONUtil.getStringArray(settingdataarray);

		JSONArray imagenamearray = (JSONArray) JSONUtil.fromJSON(msgId, data, "imagenamearray");
		image_name = JSONUtil.getStringArray(imagenamearray);

		JSONArray imagedataarray = (JSONArray) JSONUtil.fromJSON(msgId, data, "imagedataarray");
		image_data = JSONUtil.getStringArray(imagedataarray);

		Log.d(TAG, "HandleWappList() wapplist = " + wapplistname + " :: " + clockList);

		if (setting_name != null) {
			for (int i = 0; i < setting_name.length; i++) {
				Log.d(TAG, "HandleWappList() setting_name[" + i + "] = " + setting_name[i] + " :: setting_data = "
						+ ((setting_data != null && i < setting_data.length) ? setting_data[i] : "Null"));
			}
		}

		if (image_name != null) {
			for (int i = 0; i < image_name.length; i++) {
				Log.d(TAG, "HandleWappList() image_name[" + i + "] = " + image_name[i] + " :: image_data.length() = "
						+ ((image_data != null && i < image_data.length && image_data[i] != null) ? image_data[i].length() : "Null"));
			}
		}

		SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceId);
		if (setupMgr == null) {
			Log.d(TAG, "setupmgr is null");
			return;
		}
		setupMgr.writeFileToDeviceDataFolder(wapplistname, clockList);

		// Setting and image files are written only when all four arrays are present and have equal
		// lengths; otherwise none of them are written.
		if (setting_name != null && image_name != null) {
			if (setting_name.length == image_name.length && setting_data != null && image_data != null
					&& setting_data.length == setting_name.length && image_data.length == image_name.length) {
				Log.d(TAG, "setting_name.length in");
				for (int i = 0, count = setting_name.length; i < count; i++) {
					// A setting name equal to the string "null" marks an app with no setting file,
					// so only its decoded icon is written.
					if (setting_name[i].equals("null")) {
						Log.d(TAG, "wapps : no setting file");
						byte[] png_file = Base64.decode(image_data[i], Base64.DEFAULT);
						setupMgr.writeFileToDeviceDataFolder(image_name[i], png_file);
					} else {
						Log.d(TAG, "wapps : have setting file");
						byte[] png_file = Base64.decode(image_data[i], Base64.DEFAULT);
						setupMgr.writeFileToDeviceDataFolder(setting_name[i], setting_data[i]);

						setupMgr.writeFileToDeviceDataFolder(image_name[i], png_file);
					}
				}
			} else {
				Log.d(TAG, "setting_name.length != image_name.length");
			}
		} else {
			Log.d(TAG, "setting_name == null or image_name == null");
		}


		// The check sees wapplist.xml before onDataAvailable calls watchAppsXMLFromGear, so it
		// reflects only what was written so far.
		boolean isFileNameWapplistexist = setupMgr.isFileExists("wapplist.xml");
		int filenamecount = -1;
		boolean isAllFileExist = true;

		if (image_name != null) {
			filenamecount = image_name.length;
		}
		// With no image names, filenamecount stays -1, the loop does not run, and isAllFileExist
		// stays true.
		for (int i = 0; i < filenamecount; i++) {
			if (setupMgr.isFileExists(image_name[i])) {
				isAllFileExist = true;
				continue;
			} else {
				isAllFileExist = false;
				break;
			}

		}

		ArrayList<MyAppsSetup> tempApplist = null;

		tempApplist = setupMgr.getMyAppsSetupList();
		if (tempApplist != null) {
			int count = tempApplist.size();
			Log.d(TAG, "HandleWappList - before size : " + count);
		}
		if (isFileNameWapplistexist == true) {
			// Setup is rebuilt from XML only when wapplist.xml exists; the before and after sizes
			// are logged for comparison.
			setupMgr.setDevcieSetupFromXML(2);

			tempApplist = setupMgr.getMyAppsSetupList();
			if (tempApplist != null) {
				int count = tempApplist.size();
				Log.d(TAG, "HandleWappList - after size : " + count);
			} else
				Log.d(TAG, "HandleWappList tempAppslist is null!!");

		}
		if ((isFileNameWapplistexist == true) && (isAllFileExist == true)) {
			Log.d(TAG, "wapps data received successfully");
			Log.d(TAG, "HandleWappList() isInitialedGear = " + false);

			File wappfile = new File(StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(),
					"wapplist.xml", deviceId));
			Log.d(TAG, "file :: wappfile = " + wappfile);

			saveNonPreloadAppInfo(wappfile);

		} else {
			Log.d(TAG, "fail to receive wapps data");
			// The failure reply carries "failure" and 0, and goes out when either the list file or
			// any image is missing.
			JSONObject reply = JSONUtil.toJSON(HMMessage.MGR_WAPPS_LIST_RES, deviceId, "failure", 0);
			JSONSender.getInstance().sendNotSecureMessage(reply.toString());

		}

		Log.i(TAG, "requestWappsListXML...END");
		// Sent on both the success and the failure path.
		Message msg = HMSetupHandler.getInstance().obtainMessage(GlobalConst.JSON_MESSAGE_SET_MYAPSS_DATA_FROM_APPSIDE);
		Log.d(TAG, "Message :: msg = " + msg);
		HMSetupHandler.getInstance().sendMessage(msg);

	}


	/**
	 * Scans the list file and logs the package name of each item whose PreLoad text is "false",
	 * ignoring case; nothing is stored. An item without PreLoad or PackageName throws a
	 * NullPointerException, which the general catch logs, ending the scan.
	 */
	private void saveNonPreloadAppInfo(File JsonFile) {
		Log.d(TAG, "saveNonPreloadAppInfo() ");
		InputStream is = null;
		try {
			is = new BufferedInputStream(new FileInputStream(JsonFile));
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = dbf.newDocumentBuilder();
			Document doc = docBuilder.parse(is);
			Log.d(TAG, "InputStream :: fis =  " + is);
			Log.d(TAG, "Document :: doc =  " + doc);

			NodeList itemlist = doc.getElementsByTagName("item");
			int nodeListLength = itemlist.getLength();
			Log.d(TAG, "nodelist :: nodeListLength =  " + nodeListLength);

			for (int i = 0; i < nodeListLength; i++) {
				Element iteminfo = (Element) itemlist.item(i);
				Log.d(TAG, "Element :: iteminfo =  " + iteminfo);

				String preLoad = iteminfo.getElementsByTagName("PreLoad").item(0).getTextContent();
				Log.d(TAG, "String :: preLoad =  " + preLoad);

				if ("false".equalsIgnoreCase(preLoad)) {
					String packagename_cur =
							iteminfo.getElementsByTagName("PackageName").item(0).getTextContent();
					Log.d(TAG, "non-preload app package name = " + packagename_cur);


				}
			}
		} catch (ParserConfigurationException pce) {
			Log.e(TAG, "ParserConfigurationException e = " + pce);

		} catch (Exception e) {
			Log.e(TAG, "Exception e = " + e);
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




	/**
	 * This callback and the two below do nothing, because the receiver holds no resources between
	 * messages.
	 */
	@Override
	public void onCreate() {

	}

	@Override
	public void onDestroy() {

	}

	/**
	 * @param deviceId
	 * @param state
	 */
	@Override
	public void onWearableDisconnected(String deviceId, int state) {

	}

	/**
	 * Holds one appinfolist entry from a locale update. Any entry that is kept has a non-null
	 * className, and appCategory and familyName are never null since they default to "". appName
	 * and imageData may be null.
	 */
	public static class localeRelatedAppInfo {
		public String appName = null;
		public String className = null;
		public String imageData = null;
		public String familyName = null;
		public String appCategory = null;
	}
}
