/*
 * Shows the network connection settings of one device-management profile in a single action-bar
 * tab and writes them back to storage. onCreate loads the network profile list into a public
 * static field, which the save paths read and change. Before the connection reference is stored,
 * the proxy flag is derived from the proxy address. Menu save and Back both save and then finish,
 * while revert finishes without saving. The edit item asks through a dialog whether to save, then
 * opens the profile screen with the profile index this screen was started with.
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

import com.welveza.db.file.XDBConRefAdp;
import com.welveza.db.file.XDBNetworkProfileList;
import com.welveza.db.file.XDBNetworkProfileListAdp;
import com.welveza.db.sql.XDMDbSqlQuery;
import com.welveza.ui.handler.XDMToastHandler;
import com.sec.android.fotaprovider.R;

public class XUINetProfileActivity extends Activity {
    /**
     * Filled by onCreate. Both save paths recompute its ConRef.bProxyUse and write ConRef, and the
     * dialog's Yes handler also sets ActivateID.
     */
    public static XDBNetworkProfileList m_LocalNetworkProfileList_t;

    private static final int DIALOG_PROFILE_EDIT_YES_NO = 1;

    /**
     * Taken from the launching intent (default 0) and handed unchanged to the profile screen.
     */
    private static int m_nProfile;
    /**
     * Set from the selected tab's tag. Only the "tab1" tab is added, so selecting it sets 0.
     */
    private static int m_nNProfile;

    /**
     * onCreate sets this to true each time, and it is read through getUpdateState.
     */
    private static boolean m_bUpdateState;

    /**
     * Kept static, together with mActivity, so the static xuiCallUiDmProfile can start the next
     * screen and finish this one. Both point at the most recently created instance.
     */
    private static Context mContext;
    private static Activity mActivity;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 0, 1 and 2 must match the cases in onOptionsItemSelected.
        menu.add(Menu.NONE, 0, Menu.NONE, "SAVE").setIcon(android.R.drawable.ic_menu_save);// 1-1.저장
        menu.add(Menu.NONE, 1, Menu.NONE, "Revert").setIcon(android.R.drawable.ic_menu_revert);// 1-2.되돌리기
        menu.add(Menu.NONE, 2, Menu.NONE, "Edit Profile Info").setIcon(android.R.drawable.ic_menu_edit);// 1-3.프로파일
																														// 정보수정
        return super.onCreateOptionsMenu(menu);
    }

    public static boolean getUpdateState() {
        return m_bUpdateState;
    }

    /**
     * Only 0 maps to false and any other value maps to true, so 2 or -1 both give true.
     */
    public static void setUpdateState(int nState) {
        if (0 == nState) {
            m_bUpdateState = false;
        } else {
            m_bUpdateState = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		mContext = this;
		mActivity = this;

		m_nProfile = getIntent().getIntExtra("profileIndex", 0);

		m_bUpdateState = true;

        // If network row 1 does not exist, a toast is shown and the activity finishes without
        // building any tab, so m_LocalNetworkProfileList_t keeps its earlier value.
        if( XDMDbSqlQuery.xdmDbExistsNetworkRow(1) == false) {
            // Error-No Info.
            XDMToastHandler.xdmShowToast("Please Setting APN", Toast.LENGTH_SHORT);
            finish();
        }
        else{

            // Loaded before the tab is added, because adding the first tab to an action bar
            // selects it at once and runs the listener.
            m_LocalNetworkProfileList_t = XDBNetworkProfileListAdp.xdbGetNetProfileListInfo();
            ActionBar actionBar = getActionBar();
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

            String szAccountName = XUIMainActivity.g_UiNetInfo.szAccountName;
            ActionBar.Tab tab = actionBar.newTab();
            tab.setText(szAccountName);
            tab.setContentDescription(szAccountName);
            tab.setIcon(getResources().getDrawable(android.R.drawable.btn_star_big_on));
            tab.setTag("tab1");

            // On each selection the listener creates the XUINetProfileActivityTab fragment by its
            // class name.
            tab.setTabListener(new NetProductTabListener(this, XUINetProfileActivityTab.class.getName()));
            actionBar.addTab(tab);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
        case 0: // 최초메뉴 선택
			// Saves first, so the stored connection reference is up to date when the screen
			// closes.
			xuiNetProfileSave();
			finish();
            break;
        case 1: // 2번째 메뉴 선택
			finish();
			break;

		case 2:
			MainDialog.newInstance(DIALOG_PROFILE_EDIT_YES_NO).show(getFragmentManager(), "DIALOG_PROFILE_EDIT_YES_NO");
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Opens the profile screen with the index this screen received, then finishes this activity so
	 * only one of the two screens stays open.
	 */
	private static void xuiCallUiDmProfile(){
		Intent intent = new Intent(mContext, XUIProfileActivity.class);
		intent.putExtra("profileIndex", m_nProfile);
		mContext.startActivity(intent);

		mActivity.finish();
	}

	/**
	 * The dialog id travels in the arguments bundle, so onCreateDialog can rebuild the right
	 * dialog from it.
	 */
	public static class MainDialog extends DialogFragment {
		public static MainDialog newInstance(int id) {
			MainDialog frag = new MainDialog();
			Bundle args = new Bundle();
			args.putInt("id", id);
			frag.setArguments(args);
            return frag;
        }

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			int id = getArguments().getInt("id");

			switch (id) {
			case DIALOG_PROFILE_EDIT_YES_NO:
				return new AlertDialog.Builder(getActivity())
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setIconAttribute(android.R.attr.alertDialogIcon)
						.setTitle("PROFILE EDIT")
						.setMessage("Do you want Save and Close Network info ?")
						.setPositiveButton(
								R.string.STR_BTN_YES,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {

										if (0 == "0.0.0.0".compareTo(m_LocalNetworkProfileList_t.ConRef.PX.Addr)) {
											m_LocalNetworkProfileList_t.ConRef.bProxyUse = false;
										} else {
											m_LocalNetworkProfileList_t.ConRef.bProxyUse = true;
										}
										// Unlike the menu save, this path copies the tab index
										// into ActivateID. Only ConRef is passed to the store
										// below.
										m_LocalNetworkProfileList_t.ActivateID = m_nNProfile;
										XDBConRefAdp.xdbSetConRef(m_LocalNetworkProfileList_t.ConRef);
										xuiCallUiDmProfile();
									}
								})
						.setNegativeButton(R.string.STR_BTN_CANCEL,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// Cancel still switches to the profile screen, but without
										// saving.
										xuiCallUiDmProfile();
									}
								})

						.create();
			}
			;
			// Any id other than DIALOG_PROFILE_EDIT_YES_NO yields no dialog.
			return null;
		}

		/**
		 * Dismissing the dialog with Back or a touch outside closes the host activity with no save
		 * and no screen switch.
		 */
		public void onCancel(DialogInterface dialog) {
            getActivity().finish();
			super.onCancel(dialog);
		}
	};

	/**
	 * Uses the same proxy rule as the dialog but leaves ActivateID untouched, writes only the
	 * connection reference, and toasts "Saved".
	 */
	private void xuiNetProfileSave() {
		if (0 == "0.0.0.0".compareTo(m_LocalNetworkProfileList_t.ConRef.PX.Addr)) {
			m_LocalNetworkProfileList_t.ConRef.bProxyUse = false;
		} else {
			m_LocalNetworkProfileList_t.ConRef.bProxyUse = true;
		}

		XDBConRefAdp.xdbSetConRef(m_LocalNetworkProfileList_t.ConRef);
		XDMToastHandler.xdmShowToast("Saved", Toast.LENGTH_SHORT);
    }

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Releasing the Back key saves before finishing, so leaving this way keeps the edits.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

			xuiNetProfileSave();
			finish();
		}

		return super.onKeyUp(keyCode, event);
	};

    private static class NetProductTabListener implements ActionBar.TabListener {
		private Fragment mFragment;
		private final Activity mActivity;
		private final String mFragName;

		public NetProductTabListener(Activity activity, String fragName) {
			mActivity = activity;
			mFragName = fragName;
		}

		public void onTabReselected(Tab tab, FragmentTransaction ft) {

		}

		public void onTabSelected(Tab tab, FragmentTransaction ft) {

			// A new fragment is created on every selection, so nothing carries over from an
			// earlier selection.
			mFragment = Fragment.instantiate(mActivity, mFragName);
			ft.add(android.R.id.content, mFragment);

			m_nNProfile = (tab.getTag() == "tab1") ? 0
					: (tab.getTag() == "tab2") ? 1 : 2;
		}

		public void onTabUnselected(Tab tab, FragmentTransaction ft) {
			ft.remove(mFragment);
            // Cleared so the next selection builds a new fragment.
            mFragment = null;
		}

	}

}
