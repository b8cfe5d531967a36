package com.samsung.android.hostmanager.service;

import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import com.samsung.android.hostmanager.R;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.connection.IWConnectionManager;
import com.samsung.android.hostmanager.connectionmanager.iface.ScmWearableDevice;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.log.LongLifeLogger;
import com.samsung.android.hostmanager.manager.IStatusManager;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.service.samsungaccount.SARequestAppInfo;
import com.samsung.android.hostmanager.service.samsungaccount.SamsungAccountController;
import com.samsung.android.hostmanager.service.wifiapcollector.WifiAPCollectorFactory;
import com.samsung.android.hostmanager.setup.SetupManager;
import com.samsung.android.hostmanager.textinput.SACallRejectTemplateProvider;
import com.samsung.android.hostmanager.textinput.SATextTemplateProvider;
import com.samsung.android.hostmanager.textinput.datamodel.SACallRejectJSonTableModel;
import com.samsung.android.hostmanager.textinput.datamodel.SATextTemplateJSonTableModel;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.uhm.framework.appregistry.RegistryDbManagerWithProvider;
import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class HostManager extends Service {
	private static final String TAG;
	private SATextTemplateProvider mSATextTemplateProvider = null;
	private SACallRejectTemplateProvider mCallRejectTemplateProvider = null;
	private RegistryDbManagerWithProvider provider = null;
	private Context mContext;
	private Cursor templateCursor = null;
	private IWConnectionManager mWearableConnectionManager;

	public void startPushResultFileToHM(String packageName, String versionName, String mWearableDeviceID){
		SetupManager mSetupManager = ManagerUtils.getSetupMgr(mWearableDeviceID);
		Log.d(TAG,"startPushResultFileToHM() setupmgr = " + mSetupManager + ", deviceID = " + mWearableDeviceID);

		mSetupManager.pushResultFileToHM(packageName, versionName);
	}

	public String[] startGetAppsData(String mWearableDeviceID) {
		SetupManager mSetupManager = ManagerUtils.getSetupMgr(mWearableDeviceID);
		Log.d(TAG,"startGetAppsData() setupmgr = " + mSetupManager + ", deviceID = " + mWearableDeviceID);

		return mSetupManager.getAppsData();
	}

	public ArrayList<String> getTextinputNames(String mWearableDeviceID, int req) {
		Log.d(TAG, "getTextinputNames type: " + req);

		// Type 2 selects the call-reject templates; every other value selects the quick text
		// templates.
		if (req == 2) {
			mCallRejectTemplateProvider = new SACallRejectTemplateProvider(this);
			// Rows come newest first ("time DESC"), so the returned list is in that order too.
			templateCursor = mCallRejectTemplateProvider.query(null, SACallRejectTemplateProvider.PROJECTION, null, null, "time DESC");
			if(templateCursor != null){
				Log.d(TAG, "QUICK_CALLREJECT templateCursor size() " + templateCursor.getCount());
			}
		}else{
			mSATextTemplateProvider = new SATextTemplateProvider(this);
			templateCursor = mSATextTemplateProvider.query(null, SATextTemplateProvider.PROJECTION, null, null, "time DESC");
			if(templateCursor != null){
				Log.d(TAG, "QUICK_TEXTTEMPLATE templateCursor size() " + templateCursor.getCount());
			}
		}

		ArrayList<String> items = new ArrayList<String>();
		String msgs[];
		// Call-reject templates always use templates_wc; only quick text templates switch between
		// the new and old arrays.
		if(CommonUtils.isQuickMessageLatest()){
			msgs = mContext.getResources().getStringArray((req == 2) ? R.array.templates_wc : R.array.templates_b3_new);
		}else{
			msgs = mContext.getResources().getStringArray((req == 2) ? R.array.templates_wc : R.array.templates_b3_old);
		}
		// A null cursor yields an empty list, never null.
		if (templateCursor != null) {
			templateCursor.moveToFirst();
			int cnt = templateCursor.getCount();
			for (int i = 0; i < cnt; i++) {
				// Column 2 holds an index into msgs for a preset message; a negative value marks a
				// user-typed entry whose text is read from column 1 instead.
				if (templateCursor.getInt(2) >= 0) {
					// The "emoticon_smile" preset is not shown as its key but replaced with the
					// smile emoji built by getEmijoByUnicode().
					if ("emoticon_smile".equals(msgs[templateCursor.getInt(2)])) {
						items.add(getEmijoByUnicode());
					} else {
						items.add(msgs[templateCursor.getInt(2)]);
					}
				} else {
					String str = templateCursor.getString(1);
					Log.d(TAG, "getTextinputNames item set: " + str);
					items.add(str);
				}
				templateCursor.moveToNext();
			}

		}
		return items;
	}

	public String getEmijoByUnicode() {
		// 0x1F603 lies above U+FFFF, so Character.toChars returns a surrogate pair and the
		// returned String has length 2, not 1.
		int uniCode = 0x1F603;// smile
		return new String(Character.toChars(uniCode));
	}

	/**
	 * The template is created only when the query returned a cursor; the method always returns
	 * null.
	 */
	public String getTextinputString(String mWearableDeviceID, String str, int type) {
		if (type == 2) {
			mCallRejectTemplateProvider = new SACallRejectTemplateProvider(this);
			templateCursor = mCallRejectTemplateProvider.query(null, SACallRejectTemplateProvider.PROJECTION, null, null, "time DESC");
			if (templateCursor != null) {
				mCallRejectTemplateProvider.createTemplate(str);
			}
		} else {
			mSATextTemplateProvider = new SATextTemplateProvider(this);
			templateCursor = mSATextTemplateProvider.query(null, SATextTemplateProvider.PROJECTION, null, null, "time DESC");
			if (templateCursor != null) {
				mSATextTemplateProvider.createTemplate(str);
			}
		}
		return null;
	}

	public void setTextInputStringFromList(String mWearableDeviceID, List<String> str, int[] checkedvalue, int type) {
		if (type == 2) {
			Log.d(TAG, "setTextInputStringFromList mWearableDeviceID: " + mWearableDeviceID);
			mCallRejectTemplateProvider = new SACallRejectTemplateProvider(this);
			templateCursor = mCallRejectTemplateProvider.query(null, SACallRejectTemplateProvider.PROJECTION, null, null, "time DESC");
			// The query runs and replaces templateCursor before this check, so even a rejected
			// null list changes the cursor field.
			if (str == null || checkedvalue == null) {
				Log.d(TAG, "List is null so cannot be added in the DB");
				return;
			}
			if (templateCursor != null) {
				mCallRejectTemplateProvider.createTemplate(str, checkedvalue);
			}
		} else {
			Log.d(TAG, "setTextInputStringFromList mWearableDeviceID: " + mWearableDeviceID);
			mSATextTemplateProvider = new SATextTemplateProvider(this);
			templateCursor = mSATextTemplateProvider.query(null, SATextTemplateProvider.PROJECTION, null, null, "time DESC");
			if (str == null || checkedvalue == null) {
				Log.d(TAG, "List is null so cannot be added in the DB");
				return;
			}
			if (templateCursor != null) {
				mSATextTemplateProvider.createTemplate(str, checkedvalue);
			}
		}

	}

	/**
	 * Stores str together with its bound index; the return value is always null.
	 */
	public String getTextinputStringCheckedValue(String mWearableDeviceID, String str, int type, int checkedvalue) {
		if (type == 2) {
			Log.d(TAG, "getTextinputString GlobalConst.QUICK_CALLREJECT str: " + str + " checked value: " + checkedvalue);
			mCallRejectTemplateProvider = new SACallRejectTemplateProvider(this);
			templateCursor = mCallRejectTemplateProvider.query(null, SACallRejectTemplateProvider.PROJECTION, null, null, "time DESC");
			if (templateCursor != null) {
				mCallRejectTemplateProvider.createTemplate(str, checkedvalue);
			}
		} else {
			Log.d(TAG, "getTextinputString GlobalConst.QUICK_TEXTTEMPLATE str: " + str + "  checkedvalue: " + checkedvalue);
			mSATextTemplateProvider = new SATextTemplateProvider(this);
			templateCursor = mSATextTemplateProvider.query(null, SATextTemplateProvider.PROJECTION, null, null, "time DESC");
			if (templateCursor != null) {
				mSATextTemplateProvider.createTemplate(str, checkedvalue);
			}
		}
		return null;
	}

	/**
	 * Counts the rows of the chosen table; 0 when the query returns no cursor.
	 */
	public int getTextupdateCount(String mWearableDeviceID, int type) {
		if (type == 2) {
			mCallRejectTemplateProvider = new SACallRejectTemplateProvider(this);
			templateCursor = mCallRejectTemplateProvider.query(null, SACallRejectTemplateProvider.PROJECTION, null, null, "time DESC");
		} else {
			mSATextTemplateProvider = new SATextTemplateProvider(this);
			templateCursor = mSATextTemplateProvider.query(null, SATextTemplateProvider.PROJECTION, null, null, "time DESC");
		}
		if (templateCursor != null) {
			return templateCursor.getCount();
		} else {
			return 0;
		}
	}
	/**
	 * To get data from database and bound index to the quick reply view
	 * @return bound index
	 */
	public int getTextinputCheckedIndex(String mWearableDeviceID, int count, int type) {
		if (type == 2) {
			mCallRejectTemplateProvider = new SACallRejectTemplateProvider(this);
			templateCursor = mCallRejectTemplateProvider.query(null, SACallRejectTemplateProvider.PROJECTION, null, null, "time DESC");
		}else {
			mSATextTemplateProvider = new SATextTemplateProvider(this);
			templateCursor = mSATextTemplateProvider.query(null, SATextTemplateProvider.PROJECTION, null, null, "time DESC");
		}
		int boundIndex = 0;
		if (templateCursor != null) {
			// count is a zero-based row position in newest-first order, so 0 is the most recent
			// template.
			templateCursor.moveToPosition(count);
			//the third column holds the bound index
			boundIndex = templateCursor.getInt(2);

		}
		return boundIndex;
	}
	/**
	 * To get the message body at the given position
	 */
	public String getTextinputBody(String mWearableDeviceID, int count, int type) {
		String body = null;
		if (type == 2) {
			mCallRejectTemplateProvider = new SACallRejectTemplateProvider(this);
			templateCursor = mCallRejectTemplateProvider.query(null, SACallRejectTemplateProvider.PROJECTION, null, null, "time DESC");
		} else {
			mSATextTemplateProvider = new SATextTemplateProvider(this);
			templateCursor = mSATextTemplateProvider.query(null, SATextTemplateProvider.PROJECTION, null, null, "time DESC");
		}
		if (templateCursor != null) {
			// As in getTextinputCheckedIndex(), count is a zero-based position in newest-first
			// order; the body is read from column 1.
			templateCursor.moveToPosition(count);
			body = templateCursor.getString(1);
		}
		return body;
	}

	public void getTextinputDelete(String mWearableDeviceID, int bodyid, int type) {

		if (type == 2) {
			mCallRejectTemplateProvider = new SACallRejectTemplateProvider(this);
			templateCursor = mCallRejectTemplateProvider.query(null, SACallRejectTemplateProvider.PROJECTION, null, null, "time DESC");
			if (templateCursor != null) {
				mCallRejectTemplateProvider.deleteTemplate(templateCursor, bodyid);
			}

		} else {
			mSATextTemplateProvider = new SATextTemplateProvider(this);
			// Unlike the call-reject branch, no query runs before this check, so it tests the
			// cursor left in the field by the last call on this instance. A bodyid of -1 drops the
			// whole template table instead of one row.
			if (templateCursor != null) {
				if (bodyid == -1) {
					int value = mSATextTemplateProvider.deleteTemplateTable();
					Log.d(TAG, "result value after table deletion: " + value);
				} else {
					templateCursor = mSATextTemplateProvider.query(null, SATextTemplateProvider.PROJECTION, null, null, "time DESC");
					mSATextTemplateProvider.deleteTemplate(templateCursor, bodyid);
				}
			}
		}

	}

	public void getTextinputUpdate(String mWearableDeviceID, int bodyid, String str, int type) {
		if (type == 2) {
			mCallRejectTemplateProvider = new SACallRejectTemplateProvider(this);
			templateCursor = mCallRejectTemplateProvider.query(null, SACallRejectTemplateProvider.PROJECTION, null, null, "time DESC");

			if (templateCursor != null) {
				// The trailing true is passed for both template types.
				mCallRejectTemplateProvider.updateTemplate(templateCursor, bodyid, str, true);
			}
		} else {
			mSATextTemplateProvider = new SATextTemplateProvider(this);
			templateCursor = mSATextTemplateProvider.query(null, SATextTemplateProvider.PROJECTION, null, null, "time DESC");

			if (templateCursor != null) {
				mSATextTemplateProvider.updateTemplate(templateCursor, bodyid, str, true);
			}
		}
	}

    public void sendMessageListToWMS(String deviceId) {
        Log.d(TAG, "sendMessageListToWMS() callrejectmessage");
        mCallRejectTemplateProvider = new SACallRejectTemplateProvider(this);
        Cursor callRejectCursor = mCallRejectTemplateProvider.query(null, SACallRejectTemplateProvider.PROJECTION, null, null,"time DESC");
        mSATextTemplateProvider = new SATextTemplateProvider(this);
        Cursor replyCursor = mSATextTemplateProvider.query(null, SATextTemplateProvider.PROJECTION, null, null, "time DESC");
        try {
            // Both tables are read newest first and sent together as one sync request. On
            // JSONException the trace is printed and nothing is sent.
            JSONObject data = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_DB_SYNC_TABLE_REQ, deviceId,
                    new SACallRejectJSonTableModel(replyCursor).getJSONArray(),
                    new SATextTemplateJSonTableModel(callRejectCursor).getJSONArray());
            JSONSender.getInstance().sendNotSecureMessage(data.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * noty_id is mapped to a request mode for the Samsung account controller; deviceId is passed
     * through unchanged.
     */
    public void procHandleGearAuthCode(int noty_id, String deviceId) {

        com.samsung.android.hostmanager.log.Log.d(TAG, "sendGearAuthCodeMessage() starts .. it supports Gear SA Client, requestId : " + noty_id);

        SharedPreferences pref = getSharedPreferences("bnr_scs_pref_WMS",
                Context.MODE_PRIVATE);
        String authCode = pref.getString("auth_code", "");
        String authServerUrl = pref.getString("auth_server_url", "");
        String apiServerUrl = pref.getString("api_server_url", "");
        String loginId = pref.getString("login_id", "");

        // All four stored values must be non-empty; if any is missing, no auth response is
        // processed and the call only logs.
        if (!TextUtils.isEmpty(authCode) && !TextUtils.isEmpty(authServerUrl)
                && !TextUtils.isEmpty(apiServerUrl) && !TextUtils.isEmpty(loginId)) {
            ((SamsungAccountController) SamsungAccountController.getInstance()).createDSCIfNotExist();
            SARequestAppInfo.REQUEST_MODE mode = SARequestAppInfo.requestModeFromCode(noty_id);
            ((SamsungAccountController) SamsungAccountController.getInstance()).authResponseProcess(mode,deviceId,authCode,
                    authServerUrl, apiServerUrl, loginId);
        } else {
            com.samsung.android.hostmanager.log.Log.d(TAG, "sendGearAuthCodeMessage() data is empty, can't send request meessage");
        }
    }

    public void procHandleReactivationLock(int noty_id,String requestDeviceId) {
        String wearableDeviceID = requestDeviceId;
        // An empty or null id falls back to the connected device of type "Gear", which may itself
        // be null when none is connected.
        if(TextUtils.isEmpty(requestDeviceId)) {
            wearableDeviceID = WearableDeviceFactory
                    .getInstance()
                    .getConnectedDeviceIdByType("Gear");
        }
        com.samsung.android.hostmanager.log.Log.d(TAG, "RL::CM::SCS::procHandleReactivationLock() deviceID = " + wearableDeviceID +
                ", requestCode = " + noty_id);
        // Only Samsung devices request an auth code here; on other devices nothing is sent, and
        // procHandleGearAuthCode() is the path to use.
        if (CommonUtils.isSamsungDevice()) {
            SARequestAppInfo.REQUEST_MODE mode = SARequestAppInfo.requestModeFromCode(noty_id);
            ((SamsungAccountController) SamsungAccountController.getInstance()).requestAuthCode(mode, wearableDeviceID);
        } else {
            com.samsung.android.hostmanager.log.Log.d(TAG, "RL::CM::SCS::procHandleReactivationLock() " +
                    "non samsung device should call procHandleGearAuthCode() method");
        }
    }

    /* (non-Javadoc)
     * @see android.app.Service#dump(java.io.FileDescriptor, java.io.PrintWriter, java.lang.String[])
     */
    @Override
    protected void dump(FileDescriptor fd, PrintWriter writer, String[] args) {

        // Everything that gathers device data sits in this try, so a failure in any step still
        // lets super.dump() run below.
        try {
            String wearableDeviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
            writer.println("===============================");
            writer.println("[Gear Information]");
            IStatusManager statusManager = ManagerUtils.getStatusManager(wearableDeviceID);
            // With no status manager, the device info lines are skipped entirely, with no "not
            // connected" line either.
            if(statusManager != null) {
                DeviceInfo wearabledeviceinfo = statusManager.getWearableStatus();
                if (wearabledeviceinfo != null) {
                    writer.println("Model Name : " + wearabledeviceinfo.getModelNumber());
                    writer.println("SW version : " + wearabledeviceinfo.getSwVersion());
                    writer.println("CSC : " + wearabledeviceinfo.getSalesCode());
                } else {
                    writer.println("Gear is not connected.");
                }
            }
            /*dump noti*/
           ManagerUtils.getNotificationManager(wearableDeviceID).dumpNotificationData(writer);
            /*Adding Wi-Fi AP to dump */
            WifiAPCollectorFactory.getWiFiCollectorInstance(mContext).dumpWifiAPHandler(writer);
            // Log the long life log
            LongLifeLogger.generateLongLifeLog(mContext);
        } catch(Exception e) {
            e.printStackTrace();
        }
        super.dump(fd, writer, args);
    }

    public boolean getSOSInfo(final String bt_address, String contactName){
		Log.d(TAG,"Call getSOSInfo::hostManager");
		// Nothing is sent when there is no ICHostManager instance or when the address reports
		// connection type 2, which the log treats as an SCS connection. In both cases the result
		// is false.
		if(ICHostManager.getInstance()!=null&&ICHostManager.getInstance().getConnectedType(bt_address)!= 2){
			JSONObject msg = JSONUtil.toJSON(
					JSONUtil.HMMessage.MGR_SETTINGS_SAFETY_PARTNER_APP_INSTALL_REQ, bt_address,contactName);
			JSONSender.getInstance().sendNotSecureMessage(msg.toString());
		}else{
			Log.d(TAG, "SCS connected. Don't send getWearableInfo to Gear.");
			return false;
		}
		return true;
    }
    public boolean getWearableInfo(final String bt_address) {
        // Same gate as getSOSInfo(): no instance, or connection type 2, means no request and a
        // false result.
        if(ICHostManager.getInstance()!=null&&ICHostManager.getInstance().getConnectedType(bt_address)!= 2){
            JSONObject msg = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_DEVICE_STATUS_REQ, bt_address);
            JSONSender.getInstance().sendNotSecureMessage(msg.toString());
        }else{
            Log.d(TAG, "SCS connected. Don't send getWearableInfo to Gear.");
            return false;
        }
        return true;
    }

	public boolean getWearableInfo() {
		// The list for type 6 is tried first; the list for type 0 is used only when the first is
		// null or empty, so both are never sent to in one call.
		ArrayList connectionManagerDeviceListBT = mWearableConnectionManager.getConnectedDeviceList(6);
		ArrayList connectionManagerDeviceListSCS = mWearableConnectionManager.getConnectedDeviceList(0);
		if(connectionManagerDeviceListBT != null&&connectionManagerDeviceListBT.size()>0){
			final int SIZE = connectionManagerDeviceListBT.size();
			for (int i = 0; SIZE > i; i++) {
				Log.d(TAG, "getconnectedDeviceList()::connectionManagerDeviceListBT.get(i).getBTAddress() = " + ((ScmWearableDevice) connectionManagerDeviceListBT.get(i)).getBTAddress());
				if(ICHostManager.getInstance()!=null){
					JSONObject msg = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_DEVICE_STATUS_REQ, ((ScmWearableDevice) connectionManagerDeviceListBT.get(i)).getBTAddress());
					JSONSender.getInstance().sendNotSecureMessage(msg.toString());
				}else{
					Log.d(TAG, "SCS connected. Don't send getWearableInfo to Gear.");
					// Returning here leaves any status requests already sent to earlier devices in
					// the list in place; the result is false even though some were sent.
					return false;
				}
			}
		}else if(connectionManagerDeviceListSCS != null&& connectionManagerDeviceListSCS.size()>0){
			final int SIZE = connectionManagerDeviceListSCS.size();
			for (int i = 0; SIZE > i; i++) {
				Log.d(TAG, "getconnectedDeviceList()::connectionManagerDeviceListSCS.get(i).getBTAddress() = " + ((ScmWearableDevice) connectionManagerDeviceListSCS.get(i)).getBTAddress());
				if(ICHostManager.getInstance()!=null){
					JSONObject msg = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_DEVICE_STATUS_REQ, ((ScmWearableDevice) connectionManagerDeviceListSCS.get(i)).getBTAddress());
					JSONSender.getInstance().sendNotSecureMessage(msg.toString());
				}else{
					Log.d(TAG, "SCS connected. Don't send getWearableInfo to Gear.");
					return false;
				}
			}
		}else{
			return false;
		}
		
		return true;
	}
	
	public boolean getWearableBatteryUsageInfo(final String bt_address) {
        // Same gate as getWearableInfo(String): the battery usage request goes out only for a
        // non-type-2 connection.
        if(ICHostManager.getInstance()!=null&&ICHostManager.getInstance().getConnectedType(bt_address)!= 2){
            JSONObject msg = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_BATTERY_USAGE_REQ, bt_address);
            JSONSender.getInstance().sendNotSecureMessage(msg.toString());
        }else{
            Log.d(TAG, "SCS connected. Don't send getWearableBatteryUsageInfo to Gear.");
            return false;
        }
        return true;
    }

}
