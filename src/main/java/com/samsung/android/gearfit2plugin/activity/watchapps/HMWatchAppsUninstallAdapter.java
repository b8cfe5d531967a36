/*
 * Backs a single list of items that can be uninstalled from the connected watch: watch apps, fonts
 * and IMEs, shown one after another in one flat list. Three running size counters map each row
 * index to one of the three lists. getView reuses row views through a shared holder and binds each
 * row's name and icon; icons come from the host manager as byte arrays and are decoded here.
 * Tapping a row's uninstall button opens one confirmation dialog, whose OK button registers a
 * result receiver on the owning HMWatchAppsUninstall, sends the uninstall request and shows a
 * loading icon. The remove methods drop a finished entry by package name, shrink the matching
 * counter and hide the owner's data-check dialog.
 */
package com.samsung.android.gearfit2plugin.activity.watchapps;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearfit2plugin.commonui.CommonDialog;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.gearfit2plugin.util.LoggerUtil;
import com.samsung.android.hostmanager.aidl.FontsSetup;
import com.samsung.android.hostmanager.aidl.IMESetup;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;

import java.util.ArrayList;

public class HMWatchAppsUninstallAdapter extends ArrayAdapter<MyAppsSetup>
{
	/**
	 * The three size counters below belong to each instance of this adapter; the constructor sets
	 * a counter only when its list is non-null, and a null list leaves that counter at 0.
	 */
	private static String TAG = "HMWatchAppsUninstallAdapter";
	/**
	 * The one confirmation dialog shared by apps, fonts and IMEs. While it is non-null, further
	 * taps build no new dialog; onDismiss sets it back to null so the next tap can build one.
	 */
	private CommonDialog mCommonDialog = null;
	/**
	 * The only id the three onCreateDialog methods act on; any other id falls through their switch
	 * and nothing happens.
	 */
	private static final int ADD_TAG_DIALOG = 3378;

	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<MyAppsSetup> mAppList;
	private ArrayList<FontsSetup> mFontList;
	private ArrayList<IMESetup> mIMElist;
	private String mDeviceId;
	/**
	 * Holder of the row bound most recently. getView assigns it before calling a setUp method, and
	 * the setUp methods write into it, so they must only run from getView.
	 */
	private ViewHolder mView;
	private HMWatchAppsUninstall mWatchAppsUninstall; 
	/**
	 * getCount and the row mapping read these counters instead of the lists, so each remove method
	 * decrements its counter together with its list to keep them in step.
	 */
	private int mAppsSize = 0;
	private int mFontSize = 0;
	private int mIMESize = 0;

	public HMWatchAppsUninstallAdapter(HMWatchAppsUninstall mWatchAppsUninstalls, Context context, int rowId, ArrayList<MyAppsSetup> mAppList,ArrayList<IMESetup> mIMElist, ArrayList<FontsSetup> mFontList)
	{
		// Only the app list is handed to ArrayAdapter; getCount is overridden, so the row count
		// comes from the three counters and not from the superclass.
		super(context, rowId, mAppList);
		Log.i(TAG, "HMWatchAppsUninstallAdapter() - Constructor");
		mContext = context;
		mWatchAppsUninstall = mWatchAppsUninstalls;
		mInflater = LayoutInflater.from(mContext);
		// Cached for getWholeWappsList; the setUp and dialog methods fetch the current device ID
		// again each time instead.
		mDeviceId = HostManagerUtils.getCurrentDeviceID(mContext);
		this.mAppList = mAppList;
		this.mIMElist = mIMElist;
		this.mFontList = mFontList;

		Log.d(TAG, "*** mAppList ***");
		if (mAppList != null) {
			mAppsSize = mAppList.size();
			Log.d(TAG, "mAppsSize : " + mAppsSize);
			for(MyAppsSetup app : mAppList) {
				Log.d(TAG, "getName : " + app.getName());
			}
		} else {
			Log.e(TAG, "mAppList is null!!!");
		}
		
		if(mFontList != null){
			mFontSize = mFontList.size();
			Log.d(TAG, "mFontSize : " + mFontSize);
			for(FontsSetup fontlist : mFontList) {
				Log.d(TAG, "Font getName : " + fontlist.getName());
			}
		}
		
		if(mIMElist != null){
			mIMESize = mIMElist.size();
			Log.d(TAG, "mIMESize : " + mIMESize);
			for(IMESetup imelist : mIMElist) {
				Log.d(TAG, "IME getName : " + imelist.getName());
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Log.d(TAG,"WatchAppUninstallAdapter getView position = "+ position);
		// A new row is inflated with no parent, and its holder is stored as the view's tag, so
		// recycled rows skip the findViewById lookups.
		if(convertView== null)
		{
			Log.d(TAG,"WatchAppUninstallAdapter convertView ok");
			convertView= mInflater.inflate(R.layout.item_watchappuninstalllist,
					null);

			mView = new ViewHolder();
			mView.appImage = (ImageView) convertView.findViewById(R.id.watchapp_icon);
			mView.downloadAppImage = (ImageView) convertView.findViewById(R.id.watchapp_icon_downloaded);
			mView.appName = (TextView) convertView.findViewById(R.id.watchapp_name);
			
			mView.btnUninstall = ((RelativeLayout) convertView.findViewById(R.id.uninstall_app_list_item));
			convertView.setTag(mView);
		}
		else
		{
			mView = (ViewHolder) convertView.getTag();
		}
		
		// Rows are laid out as apps, then fonts, then IMEs
		if(position < mAppsSize) {
			Log.d(TAG, "APP");
			setUpApplist(position);
		} else if(position > mAppsSize - 1 && position < mFontSize+mAppsSize) {
			Log.d(TAG, "Font");
			setUpFontlist(position);
		} else if(position > (mAppsSize+mFontSize) - 1) {
			Log.d(TAG, "IME");
			setUpIMElist(position);
		}

		return convertView;
	}

	private void setUpApplist(int position){
		MyAppsSetup myapps = null;
		// The position is used as the app index directly, which holds because this runs only when
		// position < mAppsSize.
		myapps = mAppList.get(position);
		BitmapDrawable watchAppImageFile = null;
		if(myapps != null)
		{
			Log.d(TAG,"WatchAppsUninstallAdapter app ok");
			String imageFileName = null;
			imageFileName = myapps.getImageName();
			// With no image name or no bytes, the drawable stays null, and setImageDrawable(null)
			// then clears any icon left over from a recycled row.
			if(imageFileName != null)
			{
				byte[] imageByte = HostManagerInterface.getInstance().getImageByteArray(HostManagerUtils.getCurrentDeviceID(mContext), imageFileName);
				if(imageByte != null)
				{
					Bitmap bmImageFile = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);
					watchAppImageFile = new BitmapDrawable(getContext().getResources(),bmImageFile);
				}
			}
			mView.appName.setText(myapps.getName());
			mView.downloadAppImage.setVisibility(View.GONE);
			mView.appImage.setVisibility(View.VISIBLE);
			mView.appImage.setImageDrawable(watchAppImageFile);	
			mView.btnUninstall.setVisibility(View.VISIBLE);
			// A new listener is attached on every bind, carrying the current position, so a
			// recycled button acts on the row it now shows.
			mView.btnUninstall.setOnClickListener(new uninstallButtonClickListener(position));
		}
	}

	private void setUpIMElist(int position){
		IMESetup ime = null;
		if(mIMElist.size()>0){
			// IME index = position minus apps and fonts; with 3 apps and 2 fonts, position 6 maps
			// to mIMElist index 1.
			ime = mIMElist.get(position - ( mAppsSize + mFontSize));
		}else{
			ime = null;
		}
		BitmapDrawable ImageFile = null;
		if(ime != null)
		{
			Log.d(TAG,"WatchAppsUninstallAdapter ime ok");
			String imageFileName = null;
			imageFileName = ime.getImageFileName();
			if(imageFileName != null)
			{
				byte[] imageByte = HostManagerInterface.getInstance().getImageByteArray(HostManagerUtils.getCurrentDeviceID(mContext), imageFileName);
				if(imageByte != null)
				{
					Bitmap bmImageFile = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);
					ImageFile = new BitmapDrawable(getContext().getResources(),bmImageFile);
				}
			}
			mView.appName.setText(ime.getName());
			mView.downloadAppImage.setVisibility(View.GONE);
			mView.appImage.setVisibility(View.VISIBLE);
			mView.appImage.setImageDrawable(ImageFile);	
			// The listener gets the IME-list index, not the row position, because
			// onCreateDialogIME indexes mIMElist directly.
			mView.btnUninstall.setOnClickListener(new IMEuninstallButtonClickListener(position - ( mAppsSize + mFontSize)));
		}
	}

	private void setUpFontlist(int position){
		FontsSetup font = null;
		if(mFontList.size()>0){
			// Font index = position minus apps; with 3 apps, position 4 maps to mFontList index 1.
			font = mFontList.get(position - mAppsSize);
		}else{
			font = null;
		}
		BitmapDrawable ImageFile = null;
		if(font != null)
		{
			Log.d(TAG,"WatchAppsUninstallAdapter font ok");
			String imageFileName = null;
			imageFileName = font.getImageName();
			if(imageFileName != null)
			{
				byte[] imageByte = HostManagerInterface.getInstance().getImageByteArray(HostManagerUtils.getCurrentDeviceID(mContext), imageFileName);
				if(imageByte != null)
				{
					Bitmap bmImageFile = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);
					ImageFile = new BitmapDrawable(getContext().getResources(),bmImageFile);
				}
			}
			mView.appName.setText(font.getName());
			mView.downloadAppImage.setVisibility(View.GONE);
			mView.appImage.setVisibility(View.VISIBLE);
			mView.appImage.setImageDrawable(ImageFile);	
			// Like the IME branch, the listener carries the font-list index that
			// onCreateDialogFont reads from mFontList.
			mView.btnUninstall.setOnClickListener(new FontuninstallButtonClickListener(position - mAppsSize));
		}
	}

	
	@Override
	public int getCount(){
		Log.d(TAG,"mAppsSize = " + mAppsSize + " mFontSize = " + mFontSize + "mIMESize = " + mIMESize );
		// Example: 3 apps, 2 fonts and 4 IMEs give 9 rows.
		return mAppsSize+mFontSize+mIMESize;
	}
	
	
	/**
	 * Reloads the app list from the host manager and replaces mAppList. It does not change
	 * mAppsSize or the list held by the ArrayAdapter superclass.
	 */
	public ArrayList<MyAppsSetup> getWholeWappsList()
	{
		Log.i(TAG, "getWholeClockList()" );
		// The device ID is only fetched if the constructor could not get one.
		if (mDeviceId == null)
		{
			mDeviceId = HostManagerUtils.getCurrentDeviceID(mContext);
		}
		if (mContext != null)
		{
			mAppList = HostManagerInterface.getInstance().getMyAppsSetup(mDeviceId);
			Log.e(TAG, "mAppList has been filled" );
			if (mAppList != null && !mAppList.isEmpty())
				Log.e(TAG, "mAppList is null& empty" );
			else
			{
				if (mAppList == null)
					Log.e(TAG, "mAppList is null!!!" );
				else if (mAppList.isEmpty())
					Log.e(TAG, "mAppList is empty!!!" );
			}
		}
		else
			Log.e(TAG, "mContext is null!!!" );
		return mAppList;
	}

	void removeUninstalledWapp(String bPackageName)
	{
		// Matches by package name and removes only the first match. The break right after remove
		// is needed, because the for-each iterator would throw ConcurrentModificationException if
		// the loop went on after the list changed.
		for(MyAppsSetup app : mAppList) {
			if(app.getPackageName().equals(bPackageName))
			{
				Log.d(TAG, "remove uninstalled wapp from list, bPackageName = " + bPackageName);
				mAppList.remove(app);
				mAppsSize--;
				break;    
			}
		}

		// Runs whether or not a match was found; with no match, the list and counter stay as they
		// were.
		mWatchAppsUninstall.hideDataCheckDialog();
	}

	void removeUninstalledFont(String bPackageName)
	{
		// Same first-match removal as for apps, applied to the font list and mFontSize.
		for(FontsSetup font : mFontList) {
			if(font.getPackageName().equals(bPackageName))
			{
				Log.d(TAG, "remove uninstalled font from list, bPackageName = " + bPackageName);
				mFontList.remove(font);
				mFontSize--;
				break;    
			}
		}

		mWatchAppsUninstall.hideDataCheckDialog();
	}

	void removeUninstalledIME(String bPackageName)
	{
		// Same first-match removal as for apps, applied to the IME list and mIMESize.
		for(IMESetup ime : mIMElist) {
			if(ime.getPackageName().equals(bPackageName))
			{
				Log.d(TAG, "remove uninstalled ime from list, bPackageName = " + bPackageName);
				mIMElist.remove(ime);
				mIMESize--;
				break;    
			}
		}

		mWatchAppsUninstall.hideDataCheckDialog();
	}

	protected void onCreateDialogFont(int id, final int position, String font_name)
	{
		Log.d(TAG, "uninstall onCreateDialog font_name = " + font_name + ", position = " + position);

		// Strip zero-width spaces from the displayed name
		if(font_name.contains("\u200b")) {
			try {
				font_name = font_name.replaceAll("\\u200B","");
				font_name = font_name.trim();
			} catch (Exception e) { 
				Log.d(TAG, "Exception catched when replacing character : " + e ); 
			}
		}
		
		
		// Captured once as final so the OK listener sends the request to the device that was
		// current when the dialog was built.
		final String deviceId = HostManagerUtils.getCurrentDeviceID(mContext);
		String message = "";
		switch (id)
		{
			case ADD_TAG_DIALOG:
				// The name is substituted into the uninstall-confirmation string resource, which
				// is the same one used for apps and IMEs.
				message = String.format(
						mContext.getResources().getString(R.string.clocks_noti_uninstall_clock),
						font_name);

				// If a dialog is already open, this call does nothing, so only one confirmation
				// exists at a time.
				if (mCommonDialog == null)
				{
					mCommonDialog = new CommonDialog(mContext, 1, 0, 3);
					mCommonDialog.createDialog();

					mCommonDialog.setTitle(mContext.getResources().getString(
							R.string.title_dialog_uninstall));
					mCommonDialog.setMessage(message);
					mCommonDialog.setCanceledOnTouchOutside(false);
					mCommonDialog.setOkBtnListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							if (HostManagerInterface.getInstance() != null)
							{
								if (mFontList != null && mFontList.size() != 0)
								{
									Log.d(TAG, "onCreateDialog() positon =" + position);
									try
									{
										// The font result receiver is registered before the
										// request goes out, so a receiver is already waiting for
										// the reply.
										mWatchAppsUninstall.toRegisterFontUninstallResultReceiver();
										// The package is looked up by font index when OK is
										// pressed, not when the dialog was built. If the list has
										// shrunk by then, IndexOutOfBoundsException is caught and
										// nothing is sent.
										String packagename = mFontList.get(position).getPackageName();
										Log.d(TAG, "onCreateDialog() packageName =" + packagename);
										// Fonts pass 4 as the third argument, IMEs pass 6 and apps
										// pass 3; each kind keeps its own code.
										HostManagerInterface.getInstance().uninstallApp(deviceId, packagename, 4);
										mWatchAppsUninstall.showloadingIcon();
										
										try {
											// The toast shows only in debuggable builds, and any
											// exception it throws is swallowed so it cannot stop
											// the dismiss below.
											if(Utilities.DEBUGGABLE())
												Toast.makeText(mContext, R.string.clocks_uninstalling, Toast.LENGTH_SHORT).show();
										} catch (Exception e) { e.printStackTrace(); }
									}
									catch (IndexOutOfBoundsException e)
									{
										e.printStackTrace();
									}
								}
								else
								{
									Log.d(TAG, "mFontList is null or mFontList size is 0");
									if (mFontList != null)
									{
										Log.d(TAG, "mIMElist of size = "
												+ mFontList.size());
									}
								}
							}
							else
							{
								Log.d(TAG, "HostManagerInterface is null.");
							}

							// Reached on every path, whether or not a request was sent.
							mCommonDialog.dismiss();
						}
					});
					mCommonDialog.setCancelBtnListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							mCommonDialog.cancel();
						}
					});

					// Clearing the field here is what lets the next tap build a fresh dialog.
					mCommonDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
					{
						@Override
						public void onDismiss(DialogInterface dialog)
						{
							Log.d(TAG, "call the onDismiss.");
							mCommonDialog = null;
						}
					});
				}
		}
	}
	
	
	
	protected void onCreateDialogIME(int id, final int position, String ime_name)
	{
		Log.d(TAG, "uninstall onCreateDialog ime_name = " + ime_name + ", position = " + position);

		// Strip zero-width spaces from the displayed name
		if(ime_name.contains("\u200b")) {
			try {
				ime_name = ime_name.replaceAll("\\u200B","");
				ime_name = ime_name.trim();
			} catch (Exception e) { 
				Log.d(TAG, "Exception catched when replacing character : " + e ); 
			}
		}
		
		final String deviceId = HostManagerUtils.getCurrentDeviceID(mContext);
		String message = "";
		switch (id)
		{
			case ADD_TAG_DIALOG:
				message = String.format(
						mContext.getResources().getString(R.string.clocks_noti_uninstall_clock),
						ime_name);

				if (mCommonDialog == null)
				{
					mCommonDialog = new CommonDialog(mContext, 1, 0, 3);
					mCommonDialog.createDialog();

					mCommonDialog.setTitle(mContext.getResources().getString(
							R.string.title_dialog_uninstall));
					mCommonDialog.setMessage(message);
					mCommonDialog.setCanceledOnTouchOutside(false);
					mCommonDialog.setOkBtnListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							if (HostManagerInterface.getInstance() != null)
							{
								if (mIMElist != null && mIMElist.size() != 0)
								{
									Log.d(TAG, "onCreateDialog() positon =" + position);
									try
									{
										// The IME receiver is registered before the request, as in
										// the font flow.
										mWatchAppsUninstall.toRegisterIMEUninstallResultReceiver();
										// The position here is the IME-list index passed in by
										// IMEuninstallButtonClickListener; if it is out of range,
										// the catch below skips the request.
										String packagename = mIMElist.get(position).getPackageName();
										Log.d(TAG, "onCreateDialog() packageName =" + packagename);
										HostManagerInterface.getInstance().uninstallApp(deviceId, packagename, 6);
										mWatchAppsUninstall.showloadingIcon();

										try {
											if(Utilities.DEBUGGABLE())
												Toast.makeText(mContext, R.string.clocks_uninstalling, Toast.LENGTH_SHORT).show();
										} catch (Exception e) { e.printStackTrace(); }

									}
									catch (IndexOutOfBoundsException e)
									{
										e.printStackTrace();
									}
								}
								else
								{
									Log.d(TAG, "mIMElist is null or mIMElist size is 0");
									if (mIMElist != null)
									{
										Log.d(TAG, "mIMElist of size = "
												+ mIMElist.size());
									}
								}
							}
							else
							{
								Log.d(TAG, "HostManagerInterface is null.");
							}

							mCommonDialog.dismiss();
						}
					});
					mCommonDialog.setCancelBtnListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							mCommonDialog.cancel();
						}
					});

					mCommonDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
					{
						@Override
						public void onDismiss(DialogInterface dialog)
						{
							Log.d(TAG, "call the onDismiss.");
							mCommonDialog = null;
						}
					});
				}
		}
	}
	
	
	
	/**
	 * Unlike the font and IME dialogs, the app name is not cleaned of zero-width spaces before it
	 * goes into the message.
	 */
	protected void onCreateDialog(int id, final int position, String app_name)
	{
		Log.d(TAG, "uninstall onCreateDialog app_name = " + app_name + ", position = " + position);
		final String deviceId = HostManagerUtils.getCurrentDeviceID(mContext);
		String message = "";
		switch (id)
		{
			case ADD_TAG_DIALOG:
				message = String.format(
						mContext.getResources().getString(R.string.clocks_noti_uninstall_clock),
						app_name);
				
				if (mCommonDialog == null)
				{
					mCommonDialog = new CommonDialog(mContext, 1, 0, 3);
					mCommonDialog.createDialog();

					mCommonDialog.setTitle(mContext.getResources().getString(
							R.string.title_dialog_uninstall));
					mCommonDialog.setMessage(message);
					mCommonDialog.setCanceledOnTouchOutside(false);
					// Read when the dialog is built, so if position is out of range this throws
					// before any dialog listener is set. Example: with list [A, B, C] and a dialog
					// for position 1 (B), removing A before OK makes get(1) return C, the check
					// below fails and nothing is sent.
					final String selected_package_name = mAppList.get(position).getPackageName();

					mCommonDialog.setOkBtnListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							if (HostManagerInterface.getInstance() != null)
							{
								if (mAppList != null && mAppList.size() != 0)
								{
									Log.d(TAG, "onCreateDialog() positon =" + position);
									try
									{
										// The receiver is registered before the package check, so
										// it is registered even when the check below sends
										// nothing.
										mWatchAppsUninstall.toRegisterWappsUninstallResultReceiver();
										String packagename = mAppList.get(position).getPackageName();
										Log.d(TAG, "onCreateDialog() packageName =" + packagename);
										Log.d(TAG, "onCreateDialog() selected_app_name =" + selected_package_name);
										// Only uninstall if the list hasn't shifted since the dialog opened
										if(selected_package_name.equals(packagename)) {
											// A usage event carrying the package name is logged
											// before the uninstall request is sent.
											new LoggerUtil.Builder(mContext, "P002").setExtra(packagename).buildAndSend();
											HostManagerInterface.getInstance().uninstallApp(deviceId, packagename, 3);
											mWatchAppsUninstall.showloadingIcon();
											try {
												if(Utilities.DEBUGGABLE())
													Toast.makeText(mContext, R.string.clocks_uninstalling, Toast.LENGTH_SHORT).show();
											} catch (Exception e) { e.printStackTrace(); }
										}

									}
									catch (IndexOutOfBoundsException e)
									{
										e.printStackTrace();
									}
								}
								else
								{
									Log.d(TAG, "mAppList is null or mAppList size is 0");
									if (mAppList != null)
									{
										Log.d(TAG, "mAppList of size = "
												+ mAppList.size());
									}
								}
							}
							else
							{
								Log.d(TAG, "HostManagerInterface is null.");
								// Only the app flow tells the user about a lost connection; the
								// font and IME flows only log it.
								mWatchAppsUninstall.wappConnectionLostToastPopup();
							}
							mCommonDialog.dismiss();
						}
					});
					mCommonDialog.setCancelBtnListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// Cancel leaves mCommonDialog to the dismiss listener registered
							// below.
							mCommonDialog.cancel();
						}
					});

					mCommonDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
					{
						@Override
						public void onDismiss(DialogInterface dialog)
						{
							Log.d(TAG, "call the onDismiss.");
							mCommonDialog = null;
						}
					});
				}
		}
	}
	
	
	
	/**
	 * Each instance holds the font-list index it was created with in getView.
	 */
	private class FontuninstallButtonClickListener implements View.OnClickListener {

		int mPositon;

		public FontuninstallButtonClickListener(int positon) {
			mPositon = positon;
		}

		@Override
		public void onClick(final View v)
		{
			// The button is disabled at once and re-enabled 1000 ms later on this thread's
			// Handler, so rapid repeat taps are ignored for a second.
			v.setEnabled(false);
			
			// The name is read from the font list at tap time, using the font index rather than
			// the row position.
			onCreateDialogFont(ADD_TAG_DIALOG, mPositon, (mFontList.get(mPositon).getName()));

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					v.setEnabled(true);
				}
			}, 1000);
		}
	}
	
	
	private class IMEuninstallButtonClickListener implements View.OnClickListener {

		int mPositon;

		public IMEuninstallButtonClickListener(int positon) {
			mPositon = positon;
		}

		@Override
		public void onClick(final View v)
		{
			v.setEnabled(false);
			
			// The name is read by IME-list index at tap time.
			onCreateDialogIME(ADD_TAG_DIALOG, mPositon, (mIMElist.get(mPositon).getName()));

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					v.setEnabled(true);
				}
			}, 1000);
		}
	}

	/**
	 * Each instance holds an app-list index, which equals the row position for apps.
	 */
	private class uninstallButtonClickListener implements View.OnClickListener {

		int mPositon;

		public uninstallButtonClickListener(int positon) {
			mPositon = positon;
		}

		@Override
		public void onClick(final View v)
		{
			v.setEnabled(false);
			
			// The name is read at tap time; onCreateDialog then looks up the package again for its
			// stale-list check.
			onCreateDialog(ADD_TAG_DIALOG, mPositon, (mAppList.get(mPositon).getName()));

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					v.setEnabled(true);
				}
			}, 1000);
		}
	}


	/**
	 * One row's child views, stored as the row's tag so a recycled row keeps its lookups.
	 */
	static public class ViewHolder
	{
		public ImageView appImage;
		public ImageView downloadAppImage;
		public TextView appName;
		public RelativeLayout btnUninstall;
	}

	/**
	 * Detaches the listener only from the row bound last, then drops the holder and the inflater.
	 * After this call getView must not be asked to inflate a new row, because mInflater is null.
	 */
	void destroyAdapter()
	{
		if (mView != null)
		{
			mView.btnUninstall.setOnClickListener(null);

			mView = null;
		}

		mInflater = null;
	}
}
