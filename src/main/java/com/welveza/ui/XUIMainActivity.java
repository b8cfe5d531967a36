/*
 * Shows a preference screen with three entries (start a session, open settings, view results) and
 * an options menu item that opens a text-command dialog for test tools. onCreate stores the
 * activity in static fields. The nested fragment's static click handlers and the static
 * xuiRemoveMainActivity rely on those fields, so onCreate must run before any of them. Each entry
 * first checks that the DM task reports initialisation done and that neither a sync session nor a
 * transport connection is active; otherwise it only shows a toast. Typed commands are matched
 * case-insensitively and dispatched to reset, logging switches, log copying, preference dialogs
 * and accessory-name handling.
 */
package com.welveza.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welveza.XDMDmUtils;
import com.welveza.adapter.XDMCommonUtils;
import com.welveza.adapter.XDMDevinfAdapter;
import com.welveza.adapter.XDMFeature;
import com.welveza.adapter.XDMTargetAdapter;
import com.welveza.agent.XDMAgent;
import com.welveza.agent.XDMAppConnectSetting;
import com.welveza.agent.XDMAppProtoNetInfo;
import com.welveza.agent.XDMDebug;
import com.welveza.agent.XDMTask;
import com.welveza.db.file.XDB;
import com.welveza.db.file.XDBAccessory;
import com.welveza.db.file.XDBFumoAdp;
import com.welveza.db.file.XDBProfileListAdp;
import com.welveza.eng.core.XDMEvent;
import com.welveza.interfaces.XDMDefInterface;
import com.welveza.interfaces.XDMInterface;
import com.welveza.interfaces.XFOTAInterface;
import com.welveza.interfaces.XUIEventInterface;
import com.welveza.tp.XTPAdapter;
import com.welveza.ui.handler.XDMToastHandler;
import com.sec.android.fotaprovider.R;
import com.sec.android.fotaprovider.common.Log;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class XUIMainActivity extends PreferenceActivity implements XDMDefInterface, XDMInterface, XFOTAInterface {
	/**
	 * Keys of the three preferences in the wsdmuimain XML; PrefsFragment looks each one up by key
	 * and calls a method on the result, so a key absent from the XML makes findPreference return
	 * null and that call throws.
	 */
	private static final String KEY_SOFTWARE_UPDATE = "startdm";
	private static final String KEY_DM_SETTING = "settingdm";
	private static final String KEY_FOTA_RESULT = "resultdm";
	/**
	 * Network info kept in a static field; onCreate builds it and then assigns the value returned
	 * by xdmGetProxyData in its place.
	 */
	public static XDMAppProtoNetInfo g_UiNetInfo;
	/**
	 * Assigned in every onCreate, so these hold the most recently created instance and are read by
	 * the static handlers; they are not cleared when that instance finishes.
	 */
	private static Context m_Context;
	private static Activity m_Activity;
	/**
	 * Dialog and builder of the command-input dialog; both are overwritten each time
	 * xuiInputCommandDialog runs.
	 */
	private static AlertDialog m_ConnectAlertDialog;
	private static AlertDialog.Builder m_Builder;
	/**
	 * Last text typed in either input dialog; both TextWatchers write it and both OK handlers read
	 * it, and nothing clears it between dialogs.
	 */
	private String m_szResponseText = "";
	/**
	 * Full paths collected by xuiFotaLogList; xuiGetFotaLog copies exactly these, so a listing
	 * must fill it before Copy is pressed.
	 */
	private String[] m_szFotaLogList = null;

	/**
	 * Labels for the single-choice dialogs; the checked row index (0 for On, 1 for Off) is what
	 * gets stored as the preference value.
	 */
	private final String[] m_szRaomingSettingList = { "Raoming Check On", "Raoming Check Off" };
	private final String[] m_szSSLSettingList = { "SSL Check On", "SSL Check Off" };
	private final String[] m_szValidationSettingList = { "Validation Check On", "Validation Check Off" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		m_Context = this;
		m_Activity = this;
		// The static fields are assigned before this line, so the fragment's onCreate finds
		// m_Activity set when it disables default key handling.
		getFragmentManager().beginTransaction().replace(android.R.id.content, new PrefsFragment()).commit();

		g_UiNetInfo = new XDMAppProtoNetInfo(m_Context);
		// Supplies empty napAddr and authInfo objects when the constructor left them null.
		if (g_UiNetInfo.napAddr == null) {
			g_UiNetInfo.napAddr = new XDMAppConnectSetting();
		}
		if ( null == g_UiNetInfo.authInfo ) {
			g_UiNetInfo.authInfo = new XDMAppProtoNetInfo.XDMAuthInfo();
		};
		// From here on g_UiNetInfo refers to the object returned by the proxy lookup, not to the
		// one filled above.
		g_UiNetInfo = XDMDmUtils.getInstance().xdmGetProxyData();
	}

	/**
	 * Static, so it holds no reference to an activity instance and reaches the activity only
	 * through the static fields set in XUIMainActivity.onCreate.
	 */
	public static class PrefsFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.wsdmuimain);

			Preference pStartDM = findPreference(KEY_SOFTWARE_UPDATE);
			pStartDM.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					xuiCallUiDmStartDm();
					return true;
				}
			});

			Preference pSettingDM = findPreference(KEY_DM_SETTING);
			pSettingDM.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					xuiCallUiDmSetting();
					return true;
				}
			});

			Preference pResultDM = findPreference(KEY_FOTA_RESULT);
			pResultDM.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					xuiCallUiDmResult();
					return true;
				}
			});
			// Disables default key handling on the hosting activity; together with
			// onSearchRequested returning false, key presses start no search.
			m_Activity.setDefaultKeyMode(DEFAULT_KEYS_DISABLE);
		}
	};

	@Override
	public boolean onSearchRequested() {
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 0 is the value onOptionsItemSelected matches to open the command dialog.
		menu.add(0, 0x0, 0, "Input MasterKey").setIcon(android.R.drawable.ic_menu_manage);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 0x0:
				// For Test input MasterKey
				xuiInputCommandDialog();
				break;
		}
		return super.onOptionsItemSelected(item);
	}


	/**
	 * Opens XUIResultActivity only when DM init is complete, sync mode is zero or less and the
	 * transport reports no connection. Any other case shows the connecting-server toast; for
	 * example, sync mode 1 with no connection still gets only the toast.
	 */
	private static void xuiCallUiDmResult() {
		Intent intentResult;
		boolean bIsConnected = false;

		if (!XDMTask.xdmAgentTaskGetDmInitStatus()) {
			XDMToastHandler.xdmShowToast(m_Context.getString(R.string.STR_DM_UNABLE_NETWORK), Toast.LENGTH_SHORT);
			return;
		}
		bIsConnected = XTPAdapter.xtpAdpGetIsConnected();

		/** check sync session */
		if (XDMAgent.xdmAgentGetSyncMode() <= 0
			&& bIsConnected == false) {
			intentResult = new Intent(m_Context, XUIResultActivity.class);
			m_Context.startActivity(intentResult);
		}
		else {
			XDMToastHandler.xdmShowToast(m_Context.getString(R.string.STR_DM_CONNECTING_SERVER)
				.concat("\n")
				.concat(m_Context.getString(R.string.STR_COMMON_PLEASE_WAIT)),
				Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Uses the same three-step gate as xuiCallUiDmResult but opens XUISettingActivity.
	 */
	private static void xuiCallUiDmSetting() {
		Intent intentSetting;
		boolean bIsConnected = false;

		if (!XDMTask.xdmAgentTaskGetDmInitStatus()) {
			XDMToastHandler.xdmShowToast(m_Context.getString(R.string.STR_DM_UNABLE_NETWORK), Toast.LENGTH_SHORT);
			return;
		}
		bIsConnected = XTPAdapter.xtpAdpGetIsConnected();
		/* check sync session */
		if (XDMAgent.xdmAgentGetSyncMode() <= 0
			&& bIsConnected == false) {
			intentSetting = new Intent(m_Context, XUISettingActivity.class);
			m_Context.startActivity(intentSetting);
		}
		else {
			XDMToastHandler.xdmShowToast(m_Context.getString(R.string.STR_DM_CONNECTING_SERVER)
				.concat("\n")
				.concat(m_Context.getString(R.string.STR_COMMON_PLEASE_WAIT)),
				Toast.LENGTH_SHORT);
		}
	}


	/**
	 * Uses the same gate as the other entries, then either raises the update-start UI event or
	 * begins a new user-initiated session, depending on the stored FUMO status.
	 */
	private static void xuiCallUiDmStartDm() {
		boolean bIsConnected = false;
		String szMsg = "";
		int profileIndex = 0;
		int currentState = 0;
		Log.I("");

		if (!XDMTask.xdmAgentTaskGetDmInitStatus()) {
			XDMToastHandler.xdmShowToast(m_Context.getString(R.string.STR_DM_UNABLE_NETWORK), Toast.LENGTH_SHORT);
			return;
		}
		bIsConnected = XTPAdapter.xtpAdpGetIsConnected();
		// Busy message for the blocked case; the new-session path replaces it with the wait text
		// alone.
		szMsg = m_Context.getString(R.string.STR_DM_CONNECTING_SERVER)
			.concat("\n")
			.concat(m_Context.getString(R.string.STR_COMMON_PLEASE_WAIT));

		/* check sync session */
		if (XDMAgent.xdmAgentGetSyncMode() <= 0
			&& bIsConnected == false) {
			currentState = XDBFumoAdp.xdbGetFUMOStatus();
			// Status values 220, 50 and 251 raise XUI_DL_UPDATE_START instead of opening a
			// session. Any other value, 0 for instance, sets initiated type 1 and starts a
			// user-initiated session for the current profile index.
			if (currentState == 220
				|| currentState == 50
				|| currentState == 251) {
				Log.I("XDL_STATE_POSTPONE_TO_UPDATE && XDL_STATE_READY_TO_UPDATE");
				XDMEvent.XDMSetEvent(null, XUIEventInterface.DL_UIEVENT.XUI_DL_UPDATE_START);
			}
			else {
				szMsg = m_Context.getString(R.string.STR_COMMON_PLEASE_WAIT);
				XDMToastHandler.xdmShowToast(szMsg, Toast.LENGTH_SHORT);

				XDBFumoAdp.xdbSetFUMOInitiatedType(1);
				profileIndex = XDBProfileListAdp.xdbGetProfileIndex();
				XUIAdapter.xuiAdpUserInitiate(1, profileIndex);
			}
		}
		else {
			XDMToastHandler.xdmShowToast(szMsg, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Builds the command dialog from the shared alert layout. The TextWatcher copies the text into
	 * m_szResponseText after every edit, so the OK handler reads the field rather than the
	 * EditText.
	 */
	private void xuiInputCommandDialog() {
		TextView m_pTextMessage = null;
		EditText m_pEditText = null;
		View dialogView = LayoutInflater.from(this).inflate(
				  R.layout.xdmui_uic_alert_dialog, null);
		m_pTextMessage = (TextView) dialogView
				  .findViewById(R.id.wssdmUicInput_message);
		m_pEditText = (EditText) dialogView
				  .findViewById(R.id.wssdmUicInput_edit);
		m_pEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				m_szResponseText = s.toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					  int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					  int count) {
			}
		});

		m_pTextMessage.setText("Input command key string");

		m_Builder = new AlertDialog.Builder(m_Context);
		m_Builder.setTitle(R.string.STR_ADMIN_DM_TITLE);
		m_Builder.setView(dialogView)
		  .setPositiveButton(R.string.STR_BTN_OK,
					 new DialogInterface.OnClickListener() {
						 @Override
						 public void onClick(DialogInterface dialog,
							 int which) {
							 xuiSelectTestMenu(m_szResponseText);
						 }
					 });

		m_ConnectAlertDialog = m_Builder.create();
		// Returns false for every key, so keys keep their default dialog handling; Back, for
		// example, still cancels the dialog.
		m_ConnectAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					  KeyEvent event) {
				return false;
			}
		});
		m_ConnectAlertDialog.show();
	}

	/**
	 * Compares the command with fixed words regardless of case, so "Reset" and "RESET" both reset.
	 * Empty or null input returns at once, and a word matching no branch only produces the log
	 * line.
	 */
	private void xuiSelectTestMenu(String cmdInput) {
		Log.I("key event occured on Dialog : " + cmdInput);

		if (TextUtils.isEmpty(cmdInput)) {
			return;
		}
		// reset
		if ("reset".compareToIgnoreCase(cmdInput) == 0) {
			// Sets FUMO status 0 after the full database reset, so the stored update status reads
			// 0 afterwards.
			XDB.xdbFullResetAll();
			XDBFumoAdp.xdbSetFUMOStatus(0);
			XDMToastHandler.xdmShowToast("Reset FFS Complete", Toast.LENGTH_SHORT);
		}
		// polling
		else if ("polling".compareToIgnoreCase(cmdInput) == 0) {
		}
		// deviceinfo
		else if ("dev".compareToIgnoreCase(cmdInput) == 0) {
			// Writes the device values only to the log; nothing appears on screen.
			Log.I("xdmDevAdpBatteryLifeCheck :"
				+ XDMDevinfAdapter.xdmDevAdpBatteryLifeCheck());
			Log.I("xdmDevAdpGetOEMName :" + XDMDevinfAdapter.xdmDevAdpGetOEMName());
			Log.I("xdmDevAdpGetFullDeviceID "
				+ XDMDevinfAdapter.xdmDevAdpGetFullDeviceID());
			Log.I("xdmDevAdpGetManufacturer :"
				+ XDMDevinfAdapter.xdmDevAdpGetManufacturer());
			Log.I("xdmDevAdpGetModel :" + XDMDevinfAdapter.xdmDevAdpGetModel());
			Log.I("xdmDevAdpGetLanguage :"
				+ XDMDevinfAdapter.xdmDevAdpGetLanguage());
			Log.I("xdmDevAdpGetTelephonyMcc :"
				+ XDMDevinfAdapter.xdmDevAdpGetTelephonyMcc());
			Log.I("xdmDevAdpGetFirmwareVersion :"
				+ XDMDevinfAdapter.xdmDevAdpGetFirmwareVersion());
			Log.I("xdmDevAdpGetSoftwareVersion :"
				+ XDMDevinfAdapter.xdmDevAdpGetSoftwareVersion());
			Log.I("xdmDevAdpGetHardwareVersion :"
				+ XDMDevinfAdapter.xdmDevAdpGetHardwareVersion());
			Log.I("xdmGetAvailableStorageSize :"
				+ XDMTargetAdapter.xdmGetAvailableStorageSize());
		}
		else if ("wbxml".compareToIgnoreCase(cmdInput) == 0) {
			// These three commands call the XDMDebug switches for WBXML file logging, WBXML dumps
			// and private logging; no toast confirms the change.
			XDMDebug.xdmSetWbxmlFileLogOnOff();
		}
		else if ("dump".compareToIgnoreCase(cmdInput) == 0) {
			XDMDebug.xdmSetWbxmlDumpLogOnOff();
		}
		else if ("privatelog".compareToIgnoreCase(cmdInput) == 0) {
			XDMDebug.xdmSetPrivateLogOnOff();
		}
		// log
		 else if ("getlog".compareToIgnoreCase(cmdInput) == 0) {
			 xuiFotaLogList();
		 }
		// roaming
		 else if ("roaming".compareToIgnoreCase(cmdInput) == 0) {
			 xuiRoamingDialog();
		 }
		// ssl
		 else if ("changessl".compareToIgnoreCase(cmdInput) == 0) {
			 xuiSSLSettingDialog();
		 }
		// validation
		 else if ("validation".compareToIgnoreCase(cmdInput) == 0) {
			 xuiValidationSettingDialog();
		 }
		// setname
		 else if ("setname".compareToIgnoreCase(cmdInput) == 0) {
			xuiInputGearName();
		}
		// getname
		 else if ("getname".compareToIgnoreCase(cmdInput) == 0) {
			Log.I("xdbAccessoryGetName :" + XDBAccessory.xdbAccessoryGetName());
		}
	}

	/**
	 * Collects the regular files whose names contain "recovery" in the log folder built from
	 * AFOTA_DIR_PATH, with a leading slash and a trailing "/log/". Found files are offered in a
	 * list dialog with a Copy button; if none are found, a non-cancelable message appears instead.
	 */
	private void xuiFotaLogList() {
		String szLogPath = String.format("/%s/log/", XDMTargetAdapter.AFOTA_DIR_PATH);
		File logDir = new File(szLogPath);
		String[] szFotaLogList = null;
		int count = 0;

		if (!logDir.exists())
			szFotaLogList = null;
		else {
			try {
				FileFilter fileFilter = new FileFilter() {
					@Override
					public boolean accept(File pathname) {
						return pathname.isFile() && pathname.getName().contains("recovery");
					}
				};

				// listFiles returns null when the folder cannot be read; that case is handled the
				// same way as an empty folder.
				File[] logFiles = logDir.listFiles(fileFilter);
				if (logFiles == null || logFiles.length == 0)
					szFotaLogList = null;
				else {
					count = 0;
					szFotaLogList = new String[logFiles.length];
					for (int i = 0; i < logFiles.length; i++) {
						// Stores the folder path plus the file name, for example
						// "/X/log/a_recovery" when AFOTA_DIR_PATH is "X".
						szFotaLogList[i] = szLogPath + logFiles[i].getName();
						count++;
						Log.I(logFiles[i].getName());
					}
				}
			} catch (Exception  e) {
				// On an exception, no dialog is shown; the method logs the exception and returns.
				Log.E(e.toString());
				return;
			}
		}

		// count is tested first, so the short-circuit skips the null list left by the not-found
		// paths.
		if (count == 0 || szFotaLogList.length == 0) {
			Log.I("Not Found Path or Read Permission Denied");
			AlertDialog.Builder alert = new AlertDialog.Builder(XUIMainActivity.this);
			alert.setMessage("Fota Log File Not Found\n");
			alert.setPositiveButton("OK", null);
			alert.setCancelable(false);
			alert.show();
		}
		else {
			// Copies the paths into the field that xuiGetFotaLog reads when Copy is pressed.
			m_szFotaLogList = new String[count];
			int i = 0;
			for (String path : szFotaLogList) {
				m_szFotaLogList[i++] = path;
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(XUIMainActivity.this);
			builder.setTitle("FotaLogList\n");
			// The item listener is empty, and tapping an item closes this list dialog. Only Copy
			// starts copying, and it copies every listed file, not a selected one.
			builder.setItems(m_szFotaLogList, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
				}
			}).setPositiveButton("Copy", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					xuiGetFotaLog();
				}
			}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
			builder.show();
		}
	}

	/**
	 * Copies src to dst in 1024-byte chunks. If opening dst fails, the already open input stream
	 * is closed before the exception is rethrown. Read or write errors are logged and rethrown
	 * wrapped in an IOException, and the finally block closes both streams.
	 */
	private void xuiFileCopy(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		OutputStream out;
		try {
			out = new FileOutputStream(dst);
		} catch (IOException e) {
			in.close();
			throw e;
		}

		// Transfer bytes from in to out
		byte[] buf = new byte[1024];
		int len;
		try {
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} catch (Exception e) {
			Log.E("FILE :"+e.toString());
			Log.E(src.getPath() + " FileCopy error!!");
			throw new IOException(e);
		} finally {
			in.close();
			out.close();
		}

	}

	/**
	 * Copies every path in m_szFotaLogList into a fota_log folder under FOTA_DIR_PATH, after
	 * xdmInitStorageState has run. If the folder cannot be created, it returns without a toast. An
	 * empty FOTA_DIR_PATH shows the storage failure toast instead.
	 */
	private void xuiGetFotaLog() {
		XDMTargetAdapter.xdmInitStorageState();
		if (!TextUtils.isEmpty(XDMTargetAdapter.FOTA_DIR_PATH)) {
			String szSdcardFotaPath = XDMTargetAdapter.FOTA_DIR_PATH + "/fota_log/";
			Log.I("szSdcardFotaPath= " + szSdcardFotaPath);
			String szLocalPath = "";
			String szRemotePath = "";
			File fotaFilePath = new File(szSdcardFotaPath);

			if (!fotaFilePath.exists()) {
				if (!fotaFilePath.mkdirs()) {
					return;
				}
			}

			try {
				for (int i = 0; i < m_szFotaLogList.length; i++) {
					szLocalPath = m_szFotaLogList[i];
					File file = new File(szLocalPath);
					szRemotePath = "";
					// The destination name is the source path with "/cache/fota/" removed, or else
					// with "/data/log/" removed, checked in that order. For example,
					// "/cache/fota/log/a_recovery" becomes "log/a_recovery", which is resolved
					// relative to the fota_log folder.
					if (m_szFotaLogList[i].contains("/cache/fota/"))
						szRemotePath = m_szFotaLogList[i].replace("/cache/fota/", "");
					else if (m_szFotaLogList[i].contains("/data/log/"))
						szRemotePath = m_szFotaLogList[i].replace("/data/log/", "");

					File remotePath = new File(szSdcardFotaPath + szRemotePath);
					// The first IOException ends the loop and shows Copy Failed; files copied
					// before it stay where they were copied.
					xuiFileCopy(file, remotePath);
				}
				Log.I("Copy Successed");
				XDMToastHandler.xdmShowToast("Copy Successed", Toast.LENGTH_SHORT);
			} catch (IOException e) {
				Log.E(e.toString());
				XDMToastHandler.xdmShowToast("Copy Failed", Toast.LENGTH_SHORT);
				return;
			}
		}
		else {
			Log.I("not available internal storage, Copy Failed");
			XDMToastHandler.xdmShowToast("not available internal storage, Copy Failed", Toast.LENGTH_SHORT);
			return;
		}
	}

	/**
	 * Preselects the row matching the stored roaming value. On OK, the checked row index is saved
	 * first, and then XDM_ROAMING_CHECK is refreshed from XDMFeature.
	 */
	private void xuiRoamingDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(XUIMainActivity.this);
		builder.setTitle("Roaming Setting \n");
		builder.setSingleChoiceItems(m_szRaomingSettingList, XDMCommonUtils.xdmGetRoamingPrefValue(),
				  new DialogInterface.OnClickListener() {
					  public void onClick(DialogInterface dialog, int item) {
					  }
				  });
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				int checkedItem = 0;

				// The single-choice listener is empty, so the choice is read from the list view's
				// checked position only when OK is pressed.
				ListView lv = ((AlertDialog) dialog).getListView();
				checkedItem = lv.getCheckedItemPosition();
				XDMCommonUtils.xdmSetRoamingPrefValue(checkedItem);
				XDMDmUtils.getInstance().XDM_ROAMING_CHECK = XDMFeature.xdmGetRoamingCheckFeature();
			}
		});
		builder.show();
	}

	/**
	 * Follows the same pattern as the roaming dialog for the SSL preference, but the refreshed
	 * flag is the static XTPAdapter.XDM_SSL_CHECK.
	 */
	private void xuiSSLSettingDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(XUIMainActivity.this);
		builder.setTitle("SSL Setting \n");
		builder.setSingleChoiceItems(m_szSSLSettingList, XDMCommonUtils.xdmGetSSLPrefValue(),
				  new DialogInterface.OnClickListener() {
					  public void onClick(DialogInterface dialog, int item) {
					  }
				  });
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				int checkedItem = 0;

				ListView lv = ((AlertDialog) dialog).getListView();
				checkedItem = lv.getCheckedItemPosition();
				XDMCommonUtils.xdmSetSSLPrefValue(checkedItem);
				XTPAdapter.XDM_SSL_CHECK = XDMFeature.xdmGetSSLCheckFeature();
			}
		});
		builder.show();
	}

	/**
	 * Follows the same pattern for the validation preference and refreshes XDM_VALIDATION_CHECK on
	 * the XDMDmUtils instance.
	 */
	private void xuiValidationSettingDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(XUIMainActivity.this);
		builder.setTitle("Validation Setting \n");
		builder.setSingleChoiceItems(m_szValidationSettingList, XDMCommonUtils.xdmGetValidationPrefValue(),
				  new DialogInterface.OnClickListener() {
					  public void onClick(DialogInterface dialog, int item) {
					  }
				  });
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				int checkedItem = 0;

				ListView lv = ((AlertDialog) dialog).getListView();
				checkedItem = lv.getCheckedItemPosition();
				XDMCommonUtils.xdmSetValidationPrefValue(checkedItem);
				XDMDmUtils.getInstance().XDM_VALIDATION_CHECK = XDMFeature.xdmGetValidationCheckFeature();
			}
		});
		builder.show();
	}

	/**
	 * Second input dialog on the same layout, reusing m_szResponseText. Pressing OK without typing
	 * therefore passes on the text last typed elsewhere, such as the "setname" command that opened
	 * this dialog.
	 */
	private void xuiInputGearName() {
		TextView m_pTextMessage = null;
		EditText m_pEditText = null;
		View dialogView = LayoutInflater.from(this).inflate(R.layout.xdmui_uic_alert_dialog, null);
		m_pTextMessage = (TextView) dialogView.findViewById(R.id.wssdmUicInput_message);
		m_pEditText = (EditText) dialogView.findViewById(R.id.wssdmUicInput_edit);

		m_pEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				m_szResponseText = s.toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		m_pTextMessage.setText("Input GearName string");
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(m_Context);
		alertDialog.setTitle("Input String");
		alertDialog.setView(dialogView).setPositiveButton(R.string.STR_BTN_OK,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						xuiInputStrig(m_szResponseText);
					}
				});

		AlertDialog dlg = alertDialog.create();
		// As in the command dialog, every key returns false, so default handling such as
		// Back-to-cancel stays in effect.
		dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					  KeyEvent event) {
				return false;
			}
		});
		dlg.show();
	}

	/**
	 * Stores the name only when it is non-empty; the getname command later logs the stored value
	 * back.
	 */
	private void xuiInputStrig(String szGearName) {
		if (TextUtils.isEmpty(szGearName)) {
			return;
		}

		XDBAccessory.xdbAccessorySetName(szGearName);
	}

	/**
	 * Static hook that shows a long toast and finishes the activity held in m_Activity. If no
	 * instance has been created yet, it does nothing.
	 */
	public static void xuiRemoveMainActivity() {
		final String updateFailReason = "Update Fail retry Admin";

		if (m_Activity != null) {
			XDMToastHandler.xdmShowToast(updateFailReason, Toast.LENGTH_LONG);
			m_Activity.finish();
		}
	}

}
