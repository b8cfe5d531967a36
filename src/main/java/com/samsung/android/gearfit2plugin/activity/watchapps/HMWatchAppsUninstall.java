/*
 * Shows the watch apps, fonts and input methods that can be uninstalled and updates the list as
 * uninstall results arrive. onStart takes the app and font lists from the launching intent. When
 * setting support is on, it instead asks the host manager singleton for them, keeping only
 * removable apps, and builds one adapter over the three lists. Uninstall results reach the three
 * receiver callbacks, which post Messages to three handlers. Those handlers call the matching
 * handle*UninstallResult method, which removes the entry through the adapter and then runs
 * uninstallActivityFinishCheck. That check hides empty sections, and once all three lists are
 * empty it shows the blank layout or finishes the activity.
 */
package com.samsung.android.gearfit2plugin.activity.watchapps;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.gearfit2plugin.util.LoggerUtil;
import com.samsung.android.hostmanager.aidl.FontsSetup;
import com.samsung.android.hostmanager.aidl.IMESetup;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Implements all three result receiver interfaces, so outcomes for apps, fonts and input methods
 * all arrive at this one fragment once a toRegister method has handed it to the singleton.
 */
public class HMWatchAppsUninstall extends BaseFragment
		implements HostManagerInterface.wappsUninstallResultReceiver, HostManagerInterface.FontUninstallResultReceiver, HostManagerInterface.IMEUnistallResultReceiver {
	private static final String TAG = HMWatchAppsUninstall.class.getSimpleName();

	/**
	 * Set in onStart from the singleton; onDestroy clears the handlers installed on it before
	 * nulling this field.
	 */
	private HostManagerInterface mHostManagerInterface;
	/**
	 * Comes from the intent extra, but when setting support is on, the host query in onStart
	 * overwrites it.
	 */
	private ArrayList<FontsSetup> mFontsDownloadedSetupList = null;
	/**
	 * Filled only by the host query in the setting-support branch, so it stays null when that flag
	 * is off.
	 */
	private ArrayList<IMESetup> mIMESetupList = null;
	/**
	 * Loading dialog created lazily by showloadingIcon and set back to null when
	 * hideDataCheckDialog cancels a showing dialog.
	 */
	private Dialog mDataCheckdialog = null;

	private ListView mUninstallappList;
	private HMWatchAppsUninstallAdapter mAdapter;
	/**
	 * The removable apps actually listed; the adapter gets this same list object at construction,
	 * so the broadcast receiver clears and refills it in place instead of replacing it.
	 */
	private ArrayList<MyAppsSetup> mWatchAppList;
	/**
	 * Full app list, including entries that cannot be removed, from which the removable subset is
	 * filtered.
	 */
	private ArrayList<MyAppsSetup> mMyAppsSetupList;
	Context mContext;

	/**
	 * On the install broadcast, rebuilds the visible app list from the adapter's whole list,
	 * keeping removable entries only. Example: whole list A (removable), B (not), C (removable)
	 * gives [A, C]. Because initAdapter keeps an existing adapter, the final setAdapter rebinds
	 * the same adapter rather than a new one.
	 */
	private BroadcastReceiver mWappInstalledBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equalsIgnoreCase("com.samsung.android.gearoplugin.ACTION_WAPP_IS_INSTALLED")) {
				if (action.equalsIgnoreCase("com.samsung.android.gearoplugin.ACTION_WAPP_IS_INSTALLED")) {
					Log.d(TAG, "UIUpdatecheck : received message ACTION_WATCH_IS_INSTALLED ");
					String packageName = intent.getStringExtra("packagename");

					Log.d(TAG, "UIUpdatecheck : package" + " = " + " " + packageName);

					// Until onStart has built the adapter and the app list, the broadcast is
					// ignored.
					if (mAdapter != null && mWatchAppList != null) {
						mMyAppsSetupList = mAdapter.getWholeWappsList();
						Log.d(TAG, "UIUpdatecheck : List Refresh");
						mWatchAppList.clear();
						Log.d(TAG, "UIUpdatecheck : mWatchAppList Cleared");
						for (int i = 0, size = mMyAppsSetupList.size(); i < size; i++) {
							Log.d(TAG, "UIUpdatecheck : mMyAppsSetupList : " + mMyAppsSetupList.get(i).getPackageName()
									+ " is Removbeable: " + mMyAppsSetupList.get(i).getIsRemovable());
							if (mMyAppsSetupList.get(i).getIsRemovable()) {
								mWatchAppList.add(mMyAppsSetupList.get(i));
								Log.d(TAG, "UIUpdatecheck : List Added");
							}
						}
						mAdapter.notifyDataSetChanged();
						initAdapter();
						if (mUninstallappList != null)
							mUninstallappList.setAdapter(mAdapter);
					}
				}
			}
		}
	};

	/**
	 * Each handler keeps only a weak reference, so a queued message does not keep the fragment
	 * reachable; a message handled after the fragment is gone is dropped.
	 */
	private final WatchAppsUninstallHandler mWatchAppHandler = new WatchAppsUninstallHandler(this);
	private final FontUninstallHandler mFontHandler = new FontUninstallHandler(this);
	private final IMEUninstallHandler mImeHandler = new IMEUninstallHandler(this);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The receiver registered here stays active until onDestroy unregisters it, so list
		// refreshes can arrive while the fragment is stopped.
		View view = inflater.inflate(R.layout.activity_watchapp_uninstall, container, false);
		mContext = (Context)getActivity();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.samsung.android.gearoplugin.ACTION_WAPP_IS_INSTALLED");
		mContext.registerReceiver(mWappInstalledBroadcastReceiver, intentFilter);

		LoggerUtil.insertLog(getActivity(), "S015", "Delete App");

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Without the singleton nothing can be queried or uninstalled, so the activity is finished
		// and the rest of onStart is skipped.
		mHostManagerInterface = HostManagerInterface.getInstance();
		if (mHostManagerInterface == null) {
			getActivity().finish();
			return;
		}
		mHostManagerInterface.setUninstallHandler(mWatchAppHandler);
		mHostManagerInterface.setUninstallFontHandler(mFontHandler);
		mHostManagerInterface.setUninstallIMEHandler(mImeHandler);

		// Get Current Device ID
		String connectedDeviceID = HostManagerUtils.getCurrentDeviceID(getActivity());

		Intent intent = getActivity().getIntent();
		// Either extra may be absent, leaving the field null; the null checks below and in
		// uninstallActivityFinishCheck allow for that.
		mWatchAppList = intent.getParcelableArrayListExtra("watch_app_uninstall_list");
		mFontsDownloadedSetupList = intent.getParcelableArrayListExtra("font_app_uninstall_list");

		if (mWatchAppList != null) {
			Log.d(TAG, "*** mWatchAppList - getParcelableArrayListExtra(watch_app_uninstall_list) + ***");
			for (MyAppsSetup list : mWatchAppList) {
				Log.d(TAG, "getName : " + list.getName());
			}
		} else {
			Log.e(TAG, "*** mWatchAppList is null!!! ***");
		}

		// With setting support on, the host is queried for apps only when the intent gave none.
		// Fonts and input methods are always queried in this branch.
		if(Utilities.isMyAppsInSettingSupport()) {
			Log.i(TAG, "isMyAppsInSettingSupport() is true!!!");
			if ((mWatchAppList == null) || (mWatchAppList.size() == 0)) {

				mMyAppsSetupList = mHostManagerInterface.getMyAppsSetup(connectedDeviceID);
				if (mMyAppsSetupList != null) {
					Log.d(TAG, "*** mMyAppsSetupList ***");
					for (MyAppsSetup list : mMyAppsSetupList) {
						Log.d(TAG, "getName : " + list.getName());
					}
				} else {
					Log.e(TAG, "mMyAppsSetupList is null!!!");
				}

				// A fresh list is made even when the host returned null, so in this branch
				// mWatchAppList is never null afterwards and is empty in that case.
				mWatchAppList = new ArrayList<MyAppsSetup>();
				if (mMyAppsSetupList != null) {
					mWatchAppList.clear();

					for (int i = 0, size = mMyAppsSetupList.size(); i < size; i++) {
						if (mMyAppsSetupList.get(i).getIsRemovable()) {
							mWatchAppList.add(mMyAppsSetupList.get(i));
						}
					}
				}

				if (mWatchAppList != null) {
					Log.d(TAG, "*** mWatchAppList ***");
					for (MyAppsSetup list : mWatchAppList) {
						Log.d(TAG, "getName : " + list.getName());
						Log.d(TAG, "getClassName : " + list.getClassName());
						Log.d(TAG, "getImageName : " + list.getImageName());
						Log.d(TAG, "===========================================");
					}
				} else {
					Log.e(TAG, "mWatchAppList is null!!!");
				}
			}

			mFontsDownloadedSetupList = mHostManagerInterface.getFontsSetup(connectedDeviceID);
			if (mFontsDownloadedSetupList != null) {
				Log.d(TAG, " mFontsDownloadedSetupList.size() :" + "  " + mFontsDownloadedSetupList.size());
			}

			mIMESetupList = mHostManagerInterface.getIMESetup(connectedDeviceID);

			if (mIMESetupList != null) {
				Log.d(TAG, " mIMESetupList.size() : " + " " + mIMESetupList.size());
			}
		}

		// Total entries across the three lists, with null counting as zero. Example: 2 apps, 0
		// fonts and null input methods gives 2, so the blank layout is left as it is. It is only
		// ever made visible here, never hidden.
		int allcount = 0;
		if (mWatchAppList != null) {
			allcount += mWatchAppList.size();
		}

		if (mFontsDownloadedSetupList != null) {
			allcount += mFontsDownloadedSetupList.size();
		}

		if (mIMESetupList != null) {
			allcount += mIMESetupList.size();
		}

		if(Utilities.isMyAppsInSettingSupport()) {
			Log.d(TAG, "allcount : " + allcount);
			if (allcount == 0) {
				getActivity().findViewById(R.id.watchapps_uninstall_blank_layout).setVisibility(View.VISIBLE);
			}
		}

		// Looked up through the activity rather than the inflated view, so the fragment's view
		// must already be attached.
		mUninstallappList = (ListView) getActivity().findViewById(R.id.watchapps_uninstall_list);

		// On a later onStart the adapter already exists and keeps the lists it was first built
		// with, even if new lists were fetched above.
		initAdapter();

		if (mUninstallappList != null) {
			mUninstallappList.setAdapter(mAdapter);
			mUninstallappList.setItemsCanFocus(true);
		}
		int mListPosition = intent.getIntExtra("appListNum", 0);
		Log.d(TAG, "onCreate mListPosition : " + mListPosition);
	}

	/**
	 * Creates the adapter only when none exists, passing the current list references in the order
	 * apps, input methods, fonts; any list may be null.
	 */
	private void initAdapter() {
		if (mAdapter == null) {
			mAdapter = new HMWatchAppsUninstallAdapter(this, getActivity(), R.layout.item_watchappuninstalllist,
					mWatchAppList, mIMESetupList, mFontsDownloadedSetupList);
		} else {
			Log.d(TAG, "mAdapter is not null.");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.d(TAG, "onDestroy()");

		// The host handlers are cleared first so that no further results are posted to this
		// fragment's handlers.
		if (mHostManagerInterface != null) {
			mHostManagerInterface.setUninstallHandler(null);
			mHostManagerInterface.setUninstallFontHandler(null);
			mHostManagerInterface.setUninstallIMEHandler(null);
			mHostManagerInterface.setUninstallWappHandler(null);
			mHostManagerInterface = null;
		}
		if (mUninstallappList != null) {
			mUninstallappList.setAdapter(null);
			mUninstallappList.setOnKeyListener(null);
			mUninstallappList = null;
		}
		if (mAdapter != null) {
			mAdapter.destroyAdapter();
			mAdapter = null;
		}
		if (mWatchAppList != null) {
			mWatchAppList.clear();
			mWatchAppList = null;
		}

		if (mWappInstalledBroadcastReceiver != null) {
			getActivity().unregisterReceiver(mWappInstalledBroadcastReceiver);
		}

		hideDataCheckDialog();
		mDataCheckdialog = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button acts as back; every item still goes on to the superclass.
		switch (item.getItemId()) {
		case android.R.id.home:
			getActivity().onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void customizeActionBar() {
		mActionBarHelper.removeAllActionBarButtons();

		// The title depends on the same setting-support flag that selects host queries in onStart.
		if(Utilities.isMyAppsInSettingSupport()) {
			mActionBarHelper.setActionBarTitle(R.string.uninstall_app);
		} else {
			mActionBarHelper.setActionBarTitle(R.string.menu_actionbar_uninstall);
		}
	}

	/**
	 * Adds wapps uninstall result receiver interface
	 */
	public void toRegisterWappsUninstallResultReceiver() {
		// Fetches the singleton on each call and registers this fragment, so wapp uninstall
		// results come to onWappsUninstallResultReceived.
		HostManagerInterface mInterface = HostManagerInterface.getInstance();
		mInterface.registerWappsUninstallResultReceiver(this);
	}

	/**
	 * Same as the wapp registration, for font uninstall results.
	 */
	public void toRegisterFontUninstallResultReceiver() {
		HostManagerInterface mInterface = HostManagerInterface.getInstance();
		mInterface.registerFontUninstallResultReceiver(this);
	}

	/**
	 * Same as the wapp registration, for input method uninstall results.
	 */
	public void toRegisterIMEUninstallResultReceiver() {
		HostManagerInterface mInterface = HostManagerInterface.getInstance();
		mInterface.registerIMEUninstallResultReceiver(this);
	}

	@Override
	public void onWappsUninstallResultReceived(final String bPackageName, final int reason) {
		Log.i(TAG, "onWappsUninstallResultReceived, reason: " + reason);
		if (reason == 1) {
			Message msg = Message.obtain();
			msg.what = GlobalConst.MSG_WAPP_UNINSTALL_SUCCEEDED;
			msg.obj = bPackageName;
			mWatchAppHandler.sendMessage(msg);
		} else if (reason == 3) {
			Message msg = Message.obtain();
			msg.what = GlobalConst.MSG_JUST_PROVIDER_UNINSTALLED;
			msg.obj = bPackageName;
			mWatchAppHandler.sendMessage(msg);
		} else if (reason == 2) {
			Message msg = Message.obtain();
			// The failure message carries no package name, and the failure branch of the handler
			// never reads obj.
			msg.what = GlobalConst.MSG_WAPP_UNINSTALL_FAILED;
			mWatchAppHandler.sendMessage(msg);
		}
	}

	@Override
	public void onFontUninstallResultReceived(final String bPackageName, final int reason) {
		Log.d(TAG, "onFontUninstallResultReceived() bPackageName:" + bPackageName + "reason" + reason);
		if (reason == 1) {
			Message msg = Message.obtain();
			msg.what = GlobalConst.MSG_FONT_UNINSTALL_SUCCEEDED;
			msg.obj = bPackageName;
			mFontHandler.sendMessage(msg);
		} else if (reason == 3) {
			Message msg = Message.obtain();
			msg.what = GlobalConst.MSG_JUST_PROVIDER_UNINSTALLED;
			msg.obj = bPackageName;
			mFontHandler.sendMessage(msg);
		} else if (reason == 2) {
			Message msg = Message.obtain();
			msg.what = GlobalConst.MSG_FONT_UNINSTALL_FAILED;
			mFontHandler.sendMessage(msg);
		}
	}

	@Override
	public void onIMEUninstallResultReceived(final String bPackageName, final int reason) {
		Log.d(TAG, "onIMEUninstallResultReceived() bPackageName:" + bPackageName + "reason" + reason);
		if (reason == 1) {
			Message msg = Message.obtain();
			msg.what = GlobalConst.MSG_IME_UNINSTALL_SUCCEEDED;
			msg.obj = bPackageName;
			mImeHandler.sendMessage(msg);
		} else if (reason == 3) {
			Message msg = Message.obtain();
			msg.what = GlobalConst.MSG_JUST_PROVIDER_UNINSTALLED;
			msg.obj = bPackageName;
			mImeHandler.sendMessage(msg);
		} else if (reason == 2) {
			Message msg = Message.obtain();
			msg.what = GlobalConst.MSG_IME_UNINSTALL_FAILED;
			mImeHandler.sendMessage(msg);
		}
	}

	private static class WatchAppsUninstallHandler extends Handler {
		private final WeakReference<HMWatchAppsUninstall> mActivity;

		public WatchAppsUninstallHandler(HMWatchAppsUninstall activity) {
			this.mActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG, "handleMessage: " + msg.what);
			final HMWatchAppsUninstall activity = mActivity.get();
			if (activity != null) {
				if (msg.what == GlobalConst.MSG_WAPP_UNINSTALL_SUCCEEDED) {
					String bPackageName = msg.obj.toString();
					Log.i(TAG, "wapp uninstall succeeded, update UI");
					try {
						activity.handleWappsUninstallResult(bPackageName, true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else if (msg.what == GlobalConst.MSG_WAPP_UNINSTALL_FAILED) {
					Log.d(TAG, "wapp uninstall failed");
					activity.uninstallFailedToast();
					// On failure the loading dialog is hidden only when the adapter still exists.
					if (activity.mAdapter != null) {
						activity.hideDataCheckDialog();
					}
				} else if (msg.what == GlobalConst.MSG_JUST_PROVIDER_UNINSTALLED) {
					String bPackageName = msg.obj.toString();
					try {
						activity.handleWappsUninstallResult(bPackageName, false);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private static class FontUninstallHandler extends Handler {
		private WeakReference<HMWatchAppsUninstall> mFragment;

		public FontUninstallHandler(HMWatchAppsUninstall fragment) {
			this.mFragment = new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			HMWatchAppsUninstall fragment = mFragment.get();
			Log.d(TAG, "handleMessage: " + msg.what);
			if (fragment != null) {
				if (msg.what == GlobalConst.MSG_FONT_UNINSTALL_SUCCEEDED) {
					Log.i(TAG, "Font uninstall succeeded, update UI");
					String bPackageName = msg.obj.toString();
					try {
						fragment.handleFontUninstallResult(bPackageName, true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else if (msg.what == GlobalConst.MSG_FONT_UNINSTALL_FAILED) {
					Log.d(TAG, "Font uninstall failed");
					fragment.uninstallFailedToast();
				} else if (msg.what == GlobalConst.MSG_JUST_PROVIDER_UNINSTALLED) {
					String bPackageName = msg.obj.toString();
					try {
						fragment.handleFontUninstallResult(bPackageName, false);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private static class IMEUninstallHandler extends Handler {
		private WeakReference<HMWatchAppsUninstall> mFragment;

		public IMEUninstallHandler(HMWatchAppsUninstall fragment) {
			this.mFragment = new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			HMWatchAppsUninstall fragment = mFragment.get();
			Log.d(TAG, "handleMessage: " + msg.what);
			if (fragment != null) {
				if (msg.what == GlobalConst.MSG_IME_UNINSTALL_SUCCEEDED) {
					Log.i(TAG, "IME uninstall succeeded, update UI");
					String bPackageName = msg.obj.toString();
					try {
						fragment.handleIMEUninstallResult(bPackageName, true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else if (msg.what == GlobalConst.MSG_IME_UNINSTALL_FAILED) {
					Log.d(TAG, "Font uninstall failed");
					fragment.uninstallFailedToast();
				} else if (msg.what == GlobalConst.MSG_JUST_PROVIDER_UNINSTALLED) {
					String bPackageName = msg.obj.toString();
					try {
						fragment.handleIMEUninstallResult(bPackageName, false);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	/**
	 * On success it shows a debug toast, recreates the adapter if it was cleared, notifies it and
	 * hides the dialog. Both outcomes then remove the package through the adapter and run the
	 * finish check, so a provider-only result also drops the row.
	 */
	private void handleWappsUninstallResult(String bPackageName, boolean bSuccess) throws Exception{
		Log.d(TAG , "handleWappsUninstallResult() Remove PackageName = " + bPackageName);
		if (bSuccess) {
			try {
				if (Utilities.DEBUGGABLE()) {
					String clocksuninstallmsg = getActivity().getResources().getString(R.string.clocks_uninstalled);
					Toast.makeText(getActivity(), clocksuninstallmsg, Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// This is the only result path that can rebuild a missing adapter; the font and input
			// method paths skip removal when it is null.
			if (mAdapter == null) {
				initAdapter();
			}

			if (mAdapter != null) {
				Log.d(TAG, "handleWappsUninstallResult() notifyDataSetChanged");
				mAdapter.notifyDataSetChanged();
			} else {
				Log.d(TAG, "mAdapter is null.");
			}

			hideDataCheckDialog();
		}

		if(mAdapter != null) {
			mAdapter.removeUninstalledWapp(bPackageName);
			Log.d(TAG , "handleWappsUninstallResult() notifyDataSetChanged");
			mAdapter.notifyDataSetChanged();
		}

		uninstallActivityFinishCheck();
	}

	/**
	 * Like the wapp path, but it never recreates the adapter or hides the loading dialog.
	 */
	public void handleFontUninstallResult(String bPackageName, boolean bSuccess) {
		Log.d(TAG , "handleFontUninstallResult() Remove PackageName = " + bPackageName);
		if (bSuccess) {
			try {
				if (Utilities.DEBUGGABLE()) {
					String clocksuninstallmsg = getActivity().getResources().getString(R.string.clocks_uninstalled);
					Toast.makeText(getActivity(), clocksuninstallmsg, Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(mAdapter != null){
			mAdapter.removeUninstalledFont(bPackageName);
			Log.d(TAG , "handleWappsUninstallResult() notifyDataSetChanged");
			mAdapter.notifyDataSetChanged();
		}

		uninstallActivityFinishCheck();
	}

	/**
	 * Input method counterpart of handleFontUninstallResult, removing the entry through
	 * removeUninstalledIME.
	 */
	public void handleIMEUninstallResult(String bPackageName, boolean bSuccess) {
		Log.d(TAG , "handleIMEUninstallResult() Remove PackageName = " + bPackageName);
		if (bSuccess) {
			try {
				if (Utilities.DEBUGGABLE()) {
					String clocksuninstallmsg = getActivity().getResources().getString(R.string.clocks_uninstalled);
					Toast.makeText(getActivity(), clocksuninstallmsg, Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if(mAdapter != null){
			mAdapter.removeUninstalledIME(bPackageName);
			Log.d(TAG , "handleIMEUninstallResult() notifyDataSetChanged");
			mAdapter.notifyDataSetChanged();
		}

		uninstallActivityFinishCheck();
	}

	/**
	 * Shows a fixed connection-lost text only in debuggable builds, and any exception from the
	 * toast is printed and ignored.
	 */
	public void wappConnectionLostToastPopup() {
		try {
			if (Utilities.DEBUGGABLE()) {
				String clocksuninstallmsg = " SAP connection lost.\n" + "please re-connect your watch and try again";
				Toast.makeText(getActivity(), clocksuninstallmsg, Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works on the fragment's own list references. Example: apps empty and fonts [F] hides only
	 * the app list and its margin. Apps empty, fonts empty and input methods null hides the font
	 * section too, pauses 800 ms, then shows the blank layout with setting support on, or finishes
	 * the activity.
	 */
	private void uninstallActivityFinishCheck() {
		Log.d(TAG, "uninstallActivityFinishCheck()");
		if ((mWatchAppList == null) || (mWatchAppList.size() == 0)) {
			getActivity().findViewById(R.id.watchapps_uninstall_list).setVisibility(View.GONE);
			getActivity().findViewById(R.id.watchapps_font_list_margin).setVisibility(View.GONE);
		}
		if ((mFontsDownloadedSetupList == null)||(mFontsDownloadedSetupList.size() == 0)){
			getActivity().findViewById(R.id.watchapps_font_list_margin).setVisibility(View.GONE);
			getActivity().findViewById(R.id.fontUninstallDivider).setVisibility(View.GONE);
			getActivity().findViewById(R.id.font_uninstall_listview).setVisibility(View.GONE);
			// The all-empty test sits inside the fonts-empty branch, so a non-empty font list
			// always keeps the screen open.
			if ((mWatchAppList == null || mWatchAppList.size() == 0)
					&& (mIMESetupList == null || mIMESetupList.size() == 0)
					&& (mFontsDownloadedSetupList == null || mFontsDownloadedSetupList.size() == 0)) {
				try {
					// The pause blocks the calling thread, which here is the handler's looper,
					// before the screen changes.
					Thread.sleep(800);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				//last font app is also uninstalled, no need to show Uninstall UI
				Log.d(TAG, "Last font app was also uninstalled, no need to show Uninstall UI.");
				if(Utilities.isMyAppsInSettingSupport()) {
					getActivity().findViewById(R.id.watchapps_uninstall_blank_layout).setVisibility(View.VISIBLE);
				} else {
					getActivity().finish();
				}
			}
		}
	}

	/**
	 * The plain failure text appears only in debuggable builds; exceptions are printed and
	 * ignored.
	 */
	private void uninstallFailedToast() {
		try {
			if (Utilities.DEBUGGABLE()) {
				String failed = "Failed";
				Toast.makeText(getActivity(), failed, Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cancels and forgets the dialog only while it is showing; a dialog that exists but is not
	 * showing is kept for reuse. Any exception is logged, not thrown.
	 */
	public void hideDataCheckDialog() {
		/* hide Dialog */
		try {
			if (mDataCheckdialog != null && mDataCheckdialog.isShowing()) {
				mDataCheckdialog.cancel();
				mDataCheckdialog = null;
			} else {
				Log.d(TAG, "mDataCheckdialog is null.");
			}
		} catch (Exception ex) {
			Log.e(TAG, "Exception at hideDataCheckDialog");
		}
	}

	/**
	 * Reuses an existing dialog and sets fresh content on each call. The transparent background,
	 * disabled cancelling and a key listener that consumes every key mean only hideDataCheckDialog
	 * can close it, whether called directly or by the 45-second timer below.
	 */
	public void showloadingIcon() {
		if (mDataCheckdialog == null) {
			mDataCheckdialog = new Dialog(mContext, R.style.DataReceiveProgressDialog);
		}
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.progress_circle, null);
		mDataCheckdialog.setContentView(v);
		mDataCheckdialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		mDataCheckdialog.setCancelable(false);
		mDataCheckdialog.setCanceledOnTouchOutside(false);

		mDataCheckdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return true;
			}
		});

		if (mDataCheckdialog != null) {
			mDataCheckdialog.show();
			startConnectUI();
		}

		// The timeout runs on the main looper 45 * 1000 = 45000 ms later; if the dialog is already
		// hidden by then, hideDataCheckDialog only logs.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				// hide Dialog
				hideDataCheckDialog();
			}
		}, 45 * 1000); // 45 Sec.
	}

	/**
	 * Needs mDataCheckdialog to be non-null with the progress layout set, as showloadingIcon does
	 * first; if the image or animation is missing, nothing spins.
	 */
	public void startConnectUI() {
		Log.d(TAG, "startConnectUI");
		ImageView imgView = (ImageView) mDataCheckdialog.findViewById(R.id.loadingdatacheck);
		Animation animation = AnimationUtils.loadAnimation(mDataCheckdialog.getContext(), R.anim.rotate);
		if (imgView != null && animation != null) {
			animation.setFillAfter(true);
			animation.setRepeatMode(Animation.RESTART);
			imgView.startAnimation(animation);
			animation.setRepeatCount(Animation.INFINITE);
		}
	}

	/**
	 * Returns null before showloadingIcon first runs and after hideDataCheckDialog cancels a
	 * showing dialog.
	 */
	public Dialog getDialog(){
		return mDataCheckdialog;
	}
}
