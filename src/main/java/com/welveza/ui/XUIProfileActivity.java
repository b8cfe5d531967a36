/*
 * Lets the user view and edit two device-management server profiles, one per action-bar tab, and
 * save them. onCreate loads the profile array into a public static field and builds both tabs,
 * selecting the one that matches the intent's profileIndex. Each tab selection records its index
 * and creates a tab fragment that receives that index. Saving re-parses each profile's server URL
 * into address, port and protocol, mirrors these into the _Org fields, and stores both profiles
 * and the selected index. The edit item offers to save, then opens the network screen with the
 * selected index.
 */
package com.welveza.ui;

import android.app.ActionBar;
import android.app.ActionBar.Tab;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.welveza.db.file.XDB;
import com.welveza.db.file.XDBProfileAdp;
import com.welveza.db.file.XDBProfileInfo;
import com.welveza.db.file.XDBProfileListAdp;
import com.welveza.db.file.XDBUrlInfo;
import com.welveza.interfaces.XDMInterface;
import com.welveza.tp.XTPHttpUtil;
import com.welveza.ui.handler.XDMToastHandler;
import com.sec.android.fotaprovider.R;
import com.sec.android.fotaprovider.common.Log;

public class XUIProfileActivity extends Activity implements XDMInterface {
    private static final int DIALOG_NETWORK_PROFILE_EDIT_YES_NO = 1;

    /**
     * Starts from the intent, is changed by each tab selection, and is then stored by
     * xuiProfileSave and passed to the network screen.
     */
    private static int m_nSelectedIndex;

    /**
     * xuiProfileSave reads entries 0 and 1, so the array must hold at least two profiles.
     */
    public static XDBProfileInfo[] m_LocalSyncDMInfo_t;

    /**
     * Set in onCreate, together with mContext, so the static xuiCallUiDmNetProfile can start the
     * network screen and finish this one.
     */
    private static Activity mActivity;
    private static Context mContext;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 0, 1 and 2 must match the cases in onOptionsItemSelected.
        menu.add(Menu.NONE, 0, Menu.NONE, "SAVE").setIcon(android.R.drawable.ic_menu_save);// 1-1.저장
        menu.add(Menu.NONE, 1, Menu.NONE, "revert").setIcon(android.R.drawable.ic_menu_revert);// 1-2.되돌리기
        menu.add(Menu.NONE, 2, Menu.NONE, "Edit Network Info").setIcon(android.R.drawable.ic_menu_edit);// 1-3.Edit
																														// 네트워크
																														// 정보
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.I("");

		mContext = this;
		mActivity = this;

		// 0 selects the first tab and any other value selects the second (see DrawTab).
		m_nSelectedIndex = getIntent().getIntExtra("profileIndex", 0);
		m_LocalSyncDMInfo_t = XDB.xdbGetReadProfileListInfo();
        DrawTab(m_nSelectedIndex);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case 0: // 최초메뉴 선택
			// DB에 저장
			xuiProfileSave();
			finish();
			break;
		case 1: // 2번째 메뉴 선택
			finish();
			break;

		case 2:
			ProfileDialog.newInstance(DIALOG_NETWORK_PROFILE_EDIT_YES_NO).show(getFragmentManager(), "DIALOG_NETWORK_PROFILE_EDIT_YES_NO");
			break;
        }
        return super.onOptionsItemSelected(item);
    }

	/**
	 * Adding the first tab selects it, so tab.select() does not change the selection and
	 * tab2.select() moves it. For example, nIndex 1 or 5 both end on tab2, which sets
	 * m_nSelectedIndex to 1.
	 */
	private void DrawTab(int nIndex) {

		ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		Tab tab = actionBar.newTab();

		// Tab labels come from the stored names of profiles 0 and 1.
		tab.setText(XDBProfileAdp.xdbGetProfileName(0));
		tab.setContentDescription(XDBProfileAdp.xdbGetProfileName(0));
		tab.setTag("tab1");
		tab.setTabListener(new ProductTabListener(this, XUIProfileActivityTab.class.getName()));

		actionBar.addTab(tab);

		Tab tab2 = actionBar.newTab();
		tab2.setText(XDBProfileAdp.xdbGetProfileName(1));
		tab2.setContentDescription(XDBProfileAdp.xdbGetProfileName(1));
		tab2.setTag("tab2");
		tab2.setTabListener(new ProductTabListener(this, XUIProfileActivityTab.class.getName()));

        actionBar.addTab(tab2);

		if (nIndex == 0)
			tab.select();
		else
			tab2.select();
	}

	/**
	 * Passes the currently selected tab index, not just the one this screen started with.
	 */
	private static void xuiCallUiDmNetProfile() {
		Intent intent = new Intent(mContext, XUINetProfileActivity.class);
		intent.putExtra("profileIndex", m_nSelectedIndex);
		mContext.startActivity(intent);

		mActivity.finish();
	};

	public static class ProfileDialog extends DialogFragment {
		public static ProfileDialog newInstance(int id) {
            ProfileDialog frag = new ProfileDialog();
			Bundle args = new Bundle();
			args.putInt("id", id);
			frag.setArguments(args);
            return frag;
        }

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			int id = getArguments().getInt("id");

			switch (id) {
			case DIALOG_NETWORK_PROFILE_EDIT_YES_NO:
				return new AlertDialog.Builder(getActivity())
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setIconAttribute(android.R.attr.alertDialogIcon)
						.setTitle("NETWORK PROFILE EDIT")
						.setMessage("Do you want Save and Close Profile info ?")
						.setPositiveButton(
								R.string.STR_BTN_YES,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// DB에 저장
										xuiProfileSave();
										// Saves first, so the stored profiles and index are
										// current before the switch.
										xuiCallUiDmNetProfile();
									}
								})
						.setNegativeButton(R.string.STR_BTN_CANCEL,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// Cancel switches screens without saving.
										xuiCallUiDmNetProfile();
									}
								})

						.create();
			}
			;
			// Any id other than DIALOG_NETWORK_PROFILE_EDIT_YES_NO yields no dialog.
			return null;
		}

		/**
		 * Dismissing the dialog closes the host activity with no save and no switch.
		 */
		public void onCancel(DialogInterface dialog) {
            getActivity().finish();
			super.onCancel(dialog);
		}
	};

	private static void xuiProfileSave() {
		int i;
		XDBUrlInfo pUrlInfo_t;
		String szAddress;
		int nPort = 0;
		String szProtocol;

		// Fixed at two profiles, matching the two tabs.
		for (i = 0; i < 2; i++) {

			pUrlInfo_t = XTPHttpUtil.xtpURLParser(m_LocalSyncDMInfo_t[i].ServerUrl);

			szAddress = pUrlInfo_t.pAddress;
			nPort = pUrlInfo_t.nPort;
			szProtocol = pUrlInfo_t.pProtocol;

			// The parsed URL replaces the raw one, and its host, port and protocol fill the
			// separate fields.
			m_LocalSyncDMInfo_t[i].ServerUrl = pUrlInfo_t.pURL;
			m_LocalSyncDMInfo_t[i].ServerIP = szAddress;
			m_LocalSyncDMInfo_t[i].ServerPort = nPort;
			m_LocalSyncDMInfo_t[i].Protocol = szProtocol;
			// The _Org fields are copied after the current fields are overwritten, so each one
			// holds the newly parsed value.
			m_LocalSyncDMInfo_t[i].ServerUrl_Org = m_LocalSyncDMInfo_t[i].ServerUrl;
			m_LocalSyncDMInfo_t[i].ServerIP_Org = m_LocalSyncDMInfo_t[i].ServerIP;
			m_LocalSyncDMInfo_t[i].ServerPort_Org = m_LocalSyncDMInfo_t[i].ServerPort;
			m_LocalSyncDMInfo_t[i].Protocol_Org = m_LocalSyncDMInfo_t[i].Protocol;

			XDBProfileListAdp.xdbSetProfileName(i, m_LocalSyncDMInfo_t[i].ProfileName);
			XDBProfileAdp.xdbSetProfileInfo(i, m_LocalSyncDMInfo_t[i]);
		}

		Log.H("iTapIndex=" + m_nSelectedIndex);
		// Stores the selected tab index along with both profiles.
		XDBProfileListAdp.xdbSetProfileIndex(m_nSelectedIndex);
		XDMToastHandler.xdmShowToast("Saved", Toast.LENGTH_SHORT);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Releasing the Back key saves before finishing, so leaving this way keeps the edits.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// 저장
			xuiProfileSave();
			finish();
		}

		return super.onKeyUp(keyCode, event);
	};

    private static class ProductTabListener implements ActionBar.TabListener {
		private final String mFragName;
		private Fragment mFragment;
		private final Activity mActivity;

		public ProductTabListener(Activity activity, String fragName) {
			mActivity = activity;
			mFragName = fragName;
		}

		public void onTabReselected(Tab tab, FragmentTransaction ft) {

		};

		public void onTabSelected(Tab tab, FragmentTransaction ft) {

			// Tag "tab1" gives 0, "tab2" gives 1, and anything else gives 2.
			if (tab.getTag() == "tab1")
				m_nSelectedIndex = 0;
			else if (tab.getTag() == "tab2")
				m_nSelectedIndex = 1;
			else
				m_nSelectedIndex = 2;

			Bundle bData = new Bundle();
			bData.putInt("index", m_nSelectedIndex);
			// The index reaches the fragment through its arguments under the key "index".
			mFragment = Fragment.instantiate(mActivity, mFragName, bData);
			ft.add(android.R.id.content, mFragment);
		};

		public void onTabUnselected(Tab tab, FragmentTransaction ft) {
			// Removes this tab's fragment and clears it, so the next selection creates a fresh
			// one.
			ft.remove(mFragment);
            mFragment = null;
		}
	}

}
