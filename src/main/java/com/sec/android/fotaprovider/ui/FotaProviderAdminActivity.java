/*
 * Shows an admin screen with registration, agreement, polling and accessory state read from the
 * local stores, plus a command dialog that launches test screens, resets state or closes the
 * screen. onCreate places an AdminPreferenceFragment as the content and keeps a reference to it,
 * which onResume, the Refresh menu item and the reset command use to redraw the summaries. The
 * Input MasterKey item opens CommandDialogFragment, which stores its AlertDialog back into this
 * activity so a later showCommand can dismiss it before opening a new one. The dialog casts
 * getActivity() to this class, so it must be hosted here.
 */
package com.sec.android.fotaprovider.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welveza.db.file.XDBAccessory;
import com.welveza.db.file.XDBAccessoryInfo;
import com.welveza.db.file.XDBPollingAdp;
import com.welveza.db.file.XDBRegister;
import com.welveza.ui.XUIMainActivity;
import com.sec.android.fota.feature.FotaFeature;
import com.sec.android.fotaagent.polling.Polling;
import com.sec.android.fotaprovider.R;
import com.sec.android.fotaprovider.appstate.FotaProviderState;
import com.sec.android.fotaprovider.appstate.GearManagerState;
import com.sec.android.fotaprovider.common.Log;
import com.sec.android.fotaprovider.deviceinfo.ConsumerInfo;
import com.sec.android.fotaprovider.util.StringChanger;

import java.util.List;

public class FotaProviderAdminActivity extends PreferenceActivity
{
	private static final int MENU_REFRESH = 200;
	private static final int MENU_COMANND = 220;
		
	/**
	 * Command strings compared ignoring case in the dialog's OK handler; input matching none of
	 * them does nothing.
	 */
	private static final String FOTA_DM_COMMAND = "geardm8736364";
	private static final String FOTA_SOCKET_COMMAND = "gearsa1234";
	private static final String FOTA_INIT = "gearfotaclear";
	private static final String FOTA_FINISH = "finish";
	
	private AdminPreferenceFragment mAdminPreferenceFragment = null;
	private AlertDialog mAlertDialog = null;
	
	/**
	 * Looks the header resource up by name at run time: getIdentifier returns 0 when it is absent,
	 * so no headers are loaded, and any other exception is swallowed.
	 */
	@Override
	public void onBuildHeaders(List<Header> target)
	{
		try
		{
			int id = getResources().getIdentifier("admin_header", "xml", getPackageName());
			if (id <= 0) return;
			loadHeadersFromResource(id, target);
		}
		catch (Exception e)
		{
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// If the fragment cannot be placed, the exception is logged and the activity finishes.
		try
		{
			mAdminPreferenceFragment = new AdminPreferenceFragment();
			FragmentTransaction mTransaction = getFragmentManager().beginTransaction();
	        if (mTransaction == null) return;
	        mTransaction.replace(android.R.id.content, mAdminPreferenceFragment);
	        mTransaction.commit();
		}
		catch (Exception e)
		{
			Log.E("Exception : " + e.toString());
			finish();
		}
	}
	
	@Override
	protected void onResume()
	{
		// The null check covers a failure in onCreate before the fragment was assigned.
		if (mAdminPreferenceFragment != null) { mAdminPreferenceFragment.refreshInfo();}
		super.onResume();
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuItem item = menu.add(0, MENU_REFRESH, 0, "Refresh");
        item.setIcon(android.R.drawable.ic_menu_rotate);
        item = menu.add(0, MENU_COMANND, 0, "Input MasterKey");
        item.setIcon(android.R.drawable.ic_menu_manage);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case MENU_REFRESH:
                if (mAdminPreferenceFragment != null) { mAdminPreferenceFragment.refreshInfo();}
                break;
            case MENU_COMANND:
                showCommand();
                break;
            default:
                break;
        }
        // Both handled cases still fall through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

	private void showCommand()
	{
		try
		{
			// Dismisses a dialog left from an earlier call, and removes any fragment already
			// tagged "dialog" in the same transaction, so only one command dialog is shown at a
			// time.
			if (mAlertDialog != null)
			{
			    mAlertDialog.dismiss();
				mAlertDialog = null;
			}

			FragmentTransaction transaction = getFragmentManager().beginTransaction();

			Fragment preFragment = getFragmentManager().findFragmentByTag("dialog");
			if (preFragment != null) { transaction.remove(preFragment);}
			transaction.addToBackStack(null);
			CommandDialogFragment newFragment = CommandDialogFragment.newInstance();
			newFragment.show(transaction, "dialog");
		}
		catch (Exception e)
		{
			Log.W("Exception : " + e.toString());
			// Any failure here closes the whole activity, not just the dialog.
			finish();
		}
	}
	

	
	public static class CommandDialogFragment extends DialogFragment
	{
		public static CommandDialogFragment newInstance()
		{
			CommandDialogFragment f = new CommandDialogFragment();
			// An empty arguments bundle is attached; onCreateDialog reads nothing from it.
			Bundle args = new Bundle();
			f.setArguments(args);
			return f;
		}
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			// The layout must provide views with these two ids, since setText and getText are
			// called on them without null checks.
			View content = inflater.inflate(R.layout.xdmui_uic_alert_dialog, null);

			final TextView messageView = (TextView) content.findViewById(R.id.wssdmUicInput_message);
			final EditText commandEditText = (EditText) content.findViewById(R.id.wssdmUicInput_edit);
			messageView.setText("Input command key string");

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(StringChanger.STR_ACCESSORY_SWUPDATE_TITLE);
			builder.setView(content);

			builder.setOnKeyListener(new DialogInterface.OnKeyListener()
			{
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
				{
					// Consumes Back and Menu key-down events so those keys cannot close the
					// dialog; key-up events and other keys pass through.
					if (event.getAction() == KeyEvent.ACTION_DOWN)
					{
						if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)
						{
							return true;
						}
					}
					return false;
				}
			});
			builder.setPositiveButton(R.string.STR_BTN_OK, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int whichButton)
				{
					if (commandEditText.getText() == null)
					{
						Log.W("Edit Texi is null!!");
						return;
					}

					String inputString = commandEditText.getText().toString();
					// Because each comparison ignores case, "FINISH" also closes the activity; the
					// positive button dismisses the dialog after this handler in every branch.
					if (FOTA_DM_COMMAND.equalsIgnoreCase(inputString))
					{
						((FotaProviderAdminActivity) getActivity()).runDMTestActivity();
					}
					else if (FOTA_SOCKET_COMMAND.equalsIgnoreCase(inputString))
					{
						((FotaProviderAdminActivity) getActivity()).runSocketTestActivity();
					}
					else if (FOTA_INIT.equalsIgnoreCase(inputString))
					{
						//fota state 초기화
						FotaProviderState.resetData(getActivity());
						
						// The summaries are redrawn right after the reset so the screen shows the
						// reset data.
						FotaProviderAdminActivity mainActivity = (FotaProviderAdminActivity) getActivity();
						if (mainActivity.mAdminPreferenceFragment != null) { mainActivity.mAdminPreferenceFragment.refreshInfo();}
					}
					else if (FOTA_FINISH.equalsIgnoreCase(inputString))
					{
						getActivity().finish();
					}
				}
			});
			FotaProviderAdminActivity main = (FotaProviderAdminActivity) getActivity();
			// Kept on the activity so showCommand can dismiss this dialog before creating the next
			// one.
			main.mAlertDialog = builder.create();
			return main.mAlertDialog;
		}
	}
	
	private void runDMTestActivity()
	{
		// CLEAR_TOP finishes activities above an existing instance of the target in its task
		// instead of stacking another copy on top.
		Intent intent = new Intent(this, XUIMainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		this.startActivity(intent);
	}
	
	private void runSocketTestActivity()
	{
		Intent intent = new Intent(this, SocketTestActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		this.startActivity(intent);
	}
	
	public static class AdminPreferenceFragment extends PreferenceFragment
	{
		/**
		 * Keys must match the preference keys in test_adminpref; findPreference returns null for
		 * an absent key, and the update methods call setSummary on these fields unchecked.
		 */
		private static final String POLLING_TIME = "PollingTime";
		private static final String PUSH_REGISTERD = "PushRegisterd";
		private static final String DEVICE_REGISTERD = "DeviceRegisterd";
		private static final String EULA_AGREED = "EulaAgreed";
		private static final String ACCESSORY_ID = "AccessoryID";
		private static final String ACCESSORY_SALESCODE = "AccessorySalesCode";
		private static final String ACCESSORY_VERSION = "AccessoryVersion";
		private static final String ACCESSORY_STATUS = "AccessoryStatus";
		
		private Context mContext = null;
		private Preference mEulaAgreePref = null;
		private Preference mDeviceRegisterPref = null;
		private Preference mPushRegisterPref = null;
		private Preference mPollingTimePref = null;
		private Preference mAccessoryIDPref = null;
		private Preference mAccessorySalesCodePref = null;
		private Preference mAccessoryVersionPref = null;
		private Preference mAccessoryStatusPref = null;

		public AdminPreferenceFragment()
		{
		}

		@Override
		public void onCreate(Bundle bundle)
		{
			super.onCreate(bundle);
			mContext = getActivity();
			
			ActionBar actionBar = getActivity().getActionBar();
			if (actionBar != null) { actionBar.setTitle(R.string.STR_TEST_ADMIN_PROVIDER_ADMIN);}
			
			// The XML must be loaded before the init methods, since findPreference searches the
			// loaded hierarchy, and init must precede update, which dereferences the found
			// preferences.
			addPreferencesFromResource(R.xml.test_adminpref);
			
			initProviderComponent();
			initConsumerComponent();
			
			updateProviderComponent();
			updateConsumerComponent();
		}
		
		/**
		 * Private, yet callable from the outer activity and the dialog because all are nested in
		 * the same top-level class.
		 */
		private void refreshInfo()
		{
		    updateProviderComponent();
		    updateConsumerComponent();
		}
		
		private void initProviderComponent()
		{
			mEulaAgreePref = findPreference(EULA_AGREED);
			mDeviceRegisterPref = findPreference(DEVICE_REGISTERD);
			mPushRegisterPref = findPreference(PUSH_REGISTERD);
			mPollingTimePref = findPreference(POLLING_TIME);
		}
		
		private void initConsumerComponent()
		{
			mAccessoryIDPref = findPreference(ACCESSORY_ID);
			mAccessorySalesCodePref = findPreference(ACCESSORY_SALESCODE);
			mAccessoryVersionPref = findPreference(ACCESSORY_VERSION);
			mAccessoryStatusPref = findPreference(ACCESSORY_STATUS);
		}
		
		public void updateProviderComponent()
		{
			
			mEulaAgreePref
					.setSummary(GearManagerState.isEulaAgreeSettings(mContext) ? "Agree" : "Not agree");
			// Only a register status of exactly 1 counts as registered; any other value shows Not
			// registered.
			mDeviceRegisterPref
					.setSummary(XDBRegister.xdbRegisterGetRegisterStatus() == 1 ? "Registered"
							: "Not registered");
			// The push status that means registered depends on the push type: 1 when isSPPPushType
			// is true, otherwise 2. For example, a stored 1 shows Not registered in the second
			// case.
			if (FotaFeature.isSPPPushType())
			{
				mPushRegisterPref
						.setSummary(XDBRegister.xdbRegisterGetPushStatus() == 1 ? "Registered"
								: "Not registered");
			}
			else
			{
				mPushRegisterPref
						.setSummary(XDBRegister.xdbRegisterGetPushStatus() == 2 ? "Registered"
								: "Not registered");
			}
			mPollingTimePref.setSummary(Polling.displayTime(XDBPollingAdp.xdbGetPollingNextPollingTime()));
			
		}

		public void updateConsumerComponent()
		{
		    XDBAccessoryInfo accinfo = XDBAccessory.xdbAccessoryGetInfo();
		    
		    // With no stored record, the accessory summaries are left unchanged rather than
		    // cleared.
		    if(accinfo == null)
		    {
		        return;
		    }
		    
			mAccessoryIDPref.setSummary(accinfo.m_deviceid);
			mAccessorySalesCodePref.setSummary(accinfo.m_cc);
			mAccessoryVersionPref.setSummary(accinfo.m_fwv);
			// An unrecognised status code shows as an empty summary, since displayConsumerStatus
			// returns "" for it.
			mAccessoryStatusPref.setSummary(ConsumerInfo.displayConsumerStatus(accinfo.m_status));
		}
	}
}
