/*
 * Settings screen for choosing the active DM profile and opening its profile and network editors.
 * PrefsFragment rebuilds its whole hierarchy on every onResume from XDBProfileListAdp, so changes
 * made in the editor activities appear when the user returns. Tapping the profile entry opens
 * SettingDialog, a single-choice list: Select stores the chosen index, and Edit opens
 * XUIProfileActivity for it. The network entry opens XUINetProfileActivity for the selected index
 * and takes its title from XUIMainActivity.g_UiNetInfo. The profile names, selected index, context
 * and screen references are static so the fragment, the dialog and the helper methods can share
 * them.
 */
package com.welveza.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.text.TextUtils;

import com.welveza.XDMDmUtils;
import com.welveza.db.file.XDBProfileListAdp;
import com.sec.android.fotaprovider.R;
import com.sec.android.fotaprovider.util.StringChanger;

public class XUISettingActivity extends PreferenceActivity {

    /**
     * Profile names reloaded in createPreferenceHierarchy and indexed by selectedProfileIndex to
     * title the profile entry.
     */
    private static String[] m_szItemProfile;

    private static final int DIALOG_SELECT_PROFILE = 1;

    private static PreferenceScreen m_PrefScreenProfile;

    private static SettingDialog dialogFragment;

    private static Context mContext;

    /**
     * Loaded from storage when the hierarchy or the dialog is built, changed in memory by tapping
     * list rows, and written back only by Select.
     */
    private static int selectedProfileIndex;

    /**
     * Fills g_UiNetInfo from proxy data only when it is null; after that the cached object is
     * reused here. An empty or missing account name shows as "Unknown". It requires
     * PrefsFragment.m_PrefScreenNet to be set already.
     */
    private static void xuiUpdateNetworkProfile() {
        if (XUIMainActivity.g_UiNetInfo == null) {
            XUIMainActivity.g_UiNetInfo = XDMDmUtils.getInstance().xdmGetProxyData();
        }

        String aName = "";

        if (!TextUtils.isEmpty(XUIMainActivity.g_UiNetInfo.szAccountName)) {
            aName = XUIMainActivity.g_UiNetInfo.szAccountName;
        }
        String val;

        if (TextUtils.isEmpty(aName)) {
            val = "Unknown";
        } else {
            val = aName;
        }
        PrefsFragment.m_PrefScreenNet.setTitle(val);
    }

    /**
     * Both launchers pass the index as the "profileIndex" extra and start the activity from
     * mContext, which onCreate sets.
     */
    private static void xuiCallUiDmProfile(int indexProfile) {
        final Intent intentUIProfile = new Intent(mContext, XUIProfileActivity.class);
        intentUIProfile.putExtra("profileIndex", indexProfile);
        mContext.startActivity(intentUIProfile);
    }
    
    private static void xuiCallUiDmNetProfile(int indexProfile) {
        final Intent intentUINetProfile = new Intent(mContext, XUINetProfileActivity.class);
        intentUINetProfile.putExtra("profileIndex", indexProfile);
        mContext.startActivity(intentUINetProfile);
    }

    /**
     * Needs m_szItemProfile loaded and selectedProfileIndex within its bounds. For example, index
     * 2 with only two names would throw.
     */
    private static void xuiUpdateProfile() {

        m_PrefScreenProfile.setTitle(m_szItemProfile[selectedProfileIndex]);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getFragmentManager().beginTransaction().replace(android.R.id.content, new PrefsFragment()).commit();
        mContext = this;
    }

    public static class PrefsFragment extends PreferenceFragment {

        public PreferenceScreen m_PrefRoot;

        public static PreferenceScreen m_PrefScreenNet;

        /**
         * The order matters: names and index load first because xuiUpdateProfile reads them, and
         * m_PrefScreenNet is assigned before xuiUpdateNetworkProfile sets its title.
         */
        public PreferenceScreen createPreferenceHierarchy() {
            m_szItemProfile = XDBProfileListAdp.xdbGetProfileName();
            selectedProfileIndex = XDBProfileListAdp.xdbGetProfileIndex();
            m_PrefRoot = getPreferenceManager().createPreferenceScreen(this.getActivity());

            PreferenceCategory prefCat = new PreferenceCategory(this.getActivity());
            prefCat.setTitle(this.getString( StringChanger.STR_ACCESSORY_SWUPDATE_TITLE ) + " "
                    +this.getString(R.string.STR_TEST_DM_MENU_SETTING_DM));
            m_PrefRoot.addPreference(prefCat);

            prefCat = new PreferenceCategory(this.getActivity());
            prefCat.setTitle(R.string.STR_TEST_DM_MENU_PROFILE_NAME);
            m_PrefRoot.addPreference(prefCat);

            m_PrefScreenProfile = this.getPreferenceManager().createPreferenceScreen(this.getActivity());
            m_PrefScreenProfile.setKey("screen_preference");
            xuiUpdateProfile();
            m_PrefRoot.addPreference(m_PrefScreenProfile);

            m_PrefScreenProfile.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                public boolean onPreferenceClick(Preference preference) {
                    // Dismisses any dialog already shown under this tag, so repeated taps never
                    // stack two profile lists.
                    Fragment prev = getFragmentManager().findFragmentByTag("DIALOG_SELECT_PROFILE");
                    if (prev != null) {
                        DialogFragment df = (DialogFragment) prev;
                        df.dismiss();
                    }
                    dialogFragment = SettingDialog.newInstance(DIALOG_SELECT_PROFILE);
                    dialogFragment.show(getFragmentManager(), "DIALOG_SELECT_PROFILE");
                    // Returning false leaves the click unconsumed, so default preference handling
                    // still runs.
                    return false;
                }
            });

            prefCat = new PreferenceCategory(this.getActivity());
            prefCat.setTitle(R.string.STR_TEST_DM_MENU_NETWORK_PROFILE);
            m_PrefRoot.addPreference(prefCat);

            m_PrefScreenNet = this.getPreferenceManager().createPreferenceScreen(this.getActivity());
            m_PrefScreenNet.setKey("screen_preferencenet");
            xuiUpdateNetworkProfile();
            m_PrefRoot.addPreference(m_PrefScreenNet);

            m_PrefScreenNet.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                public boolean onPreferenceClick(Preference preference) {
                    xuiCallUiDmNetProfile(selectedProfileIndex);
                    return false;
                }
            });

            return m_PrefRoot;
        }

        @Override
        public void onResume() {
            super.onResume();
            // Rebuilt on each resume instead of once in onCreate, so a profile renamed or switched
            // elsewhere shows up on return.
            setPreferenceScreen(createPreferenceHierarchy());
        }
    }

    public static class SettingDialog extends DialogFragment {
        public String[] itemProfile;

        public static SettingDialog newInstance(int id) {
            SettingDialog frag = new SettingDialog();
            Bundle args = new Bundle();
            args.putInt("id", id);
            frag.setArguments(args);
            return frag;
        }

        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int id = getArguments().getInt("id");

            Dialog dialog;
            switch (id) {
                case DIALOG_SELECT_PROFILE:
                    // Re-read each time the dialog is built, so the checked row matches the stored
                    // choice rather than an earlier unsaved tap.
                    selectedProfileIndex = XDBProfileListAdp.xdbGetProfileIndex();
                    itemProfile = XDBProfileListAdp.xdbGetProfileName();

                    AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
                    dialog = b.setTitle(getString(R.string.STR_TEST_DM_MENU_PROFILE_NAME))
                            .setSingleChoiceItems(itemProfile, selectedProfileIndex, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // A row tap changes only the in-memory index; nothing is
                                    // stored until Select is pressed.
                                    selectedProfileIndex = which;
                                }
                            })
                            .setPositiveButton(R.string.STR_TEST_COMMON_SELECT, new DialogInterface.OnClickListener() {
                                // Select refreshes both entry titles from the in-memory index,
                                // then stores that index.
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    xuiUpdateProfile();
                                    xuiUpdateNetworkProfile();

                                    XDBProfileListAdp.xdbSetProfileIndex(selectedProfileIndex);
                                }
                            }).setNegativeButton(R.string.STR_BTN_EDIT, new DialogInterface.OnClickListener() {
                                // Edit opens the editor for the highlighted row, which may be an
                                // unsaved choice; the stored index stays unchanged.
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    xuiCallUiDmProfile(selectedProfileIndex);
                                }
                            }).create();
                    break;
                default:
                    dialog = null;
                    break;
            }
            return dialog;
        }

        /**
         * Cancelling the profile list closes the whole settings screen, not just the dialog.
         */
        public void onCancel(DialogInterface dialog) {
            getActivity().finish();
            super.onCancel(dialog);
        }
    }
}
