/*
 * Shows the stored FUMO update record as a read-only list of preferences: server URL, server IP,
 * auth type, object size, correlator and result code. onCreate loads the record and the host
 * context into static fields, then attaches PrefsFragment, which reads those statics to fill each
 * summary. When the record is missing or has no usable server URL, the fragment shows MainDialog
 * instead, and both its OK button and cancelling it finish the activity. The statics exist so the
 * static nested fragment and dialog can reach data and the activity without holding an instance
 * reference.
 */
package com.welveza.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.text.TextUtils;

import com.welveza.db.file.XDBFumoAdp;
import com.welveza.db.file.XDBFumoInfo;
import com.welveza.interfaces.XDMInterface;
import com.welveza.interfaces.XFOTAInterface;
import com.sec.android.fotaprovider.R;
import com.sec.android.fotaprovider.common.Log;

public class XUIResultActivity extends PreferenceActivity implements XDMInterface, XFOTAInterface {
    private static final String KEY_SERVER_URL				= "serverurl";
    private static final String KEY_SERVER_IP				= "serverip";
    private static final String KEY_AUTH_TYPE				= "authtype";
    private static final String KEY_OBJECTSIZE				= "objectsize";
    private static final String KEY_CORRELATOR				= "correlator";
    private static final String KEY_RESULT					= "result";

    /**
     * Display names for the authentication type, indexed directly by XDBFumoInfo.AuthType, so a
     * stored type must lie between 0 and 4.
     */
    private final static String[] m_szAuthType = {		"NONE",
            "BASIC",
            "MD5",
            "HMAC",
            "MD5 Not BASE64"	};

    /**
     * Each result pairs a dense position with a three-digit code string and a label. GENERIC_MAX
     * is an end marker whose position of 19 sizes the array built in PrefsFragment. Only
     * GENERIC_SUCCESSFUL carries a non-empty label.
     */
    private enum eResult {
        GENERIC_SUCCESSFUL(0, "200", "Successful"),
        GENERIC_SUCCESSFUL_VENDOR_SPECIFIED(1, "250", ""),
        GENERIC_CLIENT_ERROR(2, "400", ""),
        GENERIC_USER_CANCELED_DOWNLOAD(3, "401", ""),
        GENERIC_CORRUPTED_FW_UP(4, "402", ""),
        GENERIC_PACKAGE_MISMATCH(5, "403", ""),
        GENERIC_FAILED_FW_UP_VALIDATION(6, "404", ""),
        GENERIC_NOT_ACCEPTABLE(7, "405", ""),
        GENERIC_AUTHENTICATION_FAILURE(8, "406", ""),
        GENERIC_REQUEST_TIME_OUT(9, "407", ""),
        GENERIC_NOT_IMPLEMENTED(10, "408", ""),
        GENERIC_UNDEFINED_ERROR(11, "409", ""),
        GENERIC_UPDATE_FAILED(12, "410", ""),
        GENERIC_BAD_URL(13, "411", ""),
        GENERIC_SERVER_UNAVAILABLE(14, "412", ""),
        GENERIC_SERVER_ERROR(15, "500", ""),
        GENERIC_DOWNLOAD_FAILED_OUT_MEMORY(16, "501", ""),
        GENERIC_UPDATE_FAILED_OUT_MEMORY(17, "502", ""),
        GENERIC_DOWNLOAD_FAILED_NETWORK(18, "503", ""),
        GENERIC_MAX(19, "", "");


        private final int nindex;
        private final String szidx;
        private final String szbuf;

        private eResult(int nindex, String szidx, String szbuf) {
            this.nindex = nindex;
            this.szidx = szidx;
            this.szbuf = szbuf;
        }

        int index() {
            return this.nindex;
        }

        String szIndex() {
            return this.szidx;
        }

        String szBuf() {
            return this.szbuf;
        }
    }

    /**
     * Filled in onCreate and read later by PrefsFragment.onCreate. It is static because the
     * fragment is a static nested class with no link to this instance.
     */
    private static XDBFumoInfo m_Presultdata;
    /**
     * Reassigned on every onCreate; MainDialog builds its AlertDialog from m_Context and its OK
     * button finishes m_Activity.
     */
    private static Context m_Context;
    private static Activity m_Activity;
    private static final int DIALOG_NO_DATA_RECEIVED         = 1;

    private static MainDialog dialogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_Context = this;
        m_Activity = this;
        // This must run before the transaction below, because the fragment it adds reads
        // m_Presultdata when it is created.
        m_Presultdata = XDBFumoAdp.xdbGetObjectFUMO();
        getFragmentManager().beginTransaction().replace(android.R.id.content, new PrefsFragment()).commit();
        XDBFumoAdp.xdbSetUiMode(0);
        Log.I("UI MODE SESSION RESET");
    }

    public static class PrefsFragment extends PreferenceFragment {
        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Every key used below must exist in this XML resource. The lookups and setTitle calls
            // run outside the try block, so a missing key is not caught there.
            addPreferencesFromResource(R.xml.wsdmuiresultpref);

            // init Preference
            final Preference serverurl = findPreference(KEY_SERVER_URL);
            serverurl.setTitle(R.string.STR_TEST_DM_MENU_SERVER_ADDRESS);

            final Preference serverip = findPreference(KEY_SERVER_IP);
            serverip.setTitle(R.string.STR_TEST_DM_MENU_SERVER_IP);

            final Preference authtype = findPreference(KEY_AUTH_TYPE);
            authtype.setTitle(R.string.STR_TEST_DM_MENU_AUTH_TYPE);

            final Preference objectsize = findPreference(KEY_OBJECTSIZE);
            objectsize.setTitle(R.string.STR_TEST_DM_MENU_FIRMWARE_SIZE);

            final Preference correlator = findPreference(KEY_CORRELATOR);
            correlator.setTitle(R.string.STR_TEST_DM_MENU_CORRELATOR);

            final Preference result = findPreference(KEY_RESULT);
            result.setTitle(R.string.STR_TEST_COMMON_RESULT);

            // Set to 1 whenever there is no usable data. A nonzero value shows the no-data dialog
            // after the summaries are filled.
            int nNoDataFlag = 0;
            try {
                final XDBFumoInfo presultdata = m_Presultdata;

                if (presultdata.ServerUrl.equals("http://") || presultdata.ServerUrl.length() < 8) {

                    serverurl.setSummary(R.string.STR_ADMIN_PROFILE_NONE);
                    serverip.setSummary(R.string.STR_ADMIN_PROFILE_NONE);
                    authtype.setSummary(m_szAuthType[0]);
                    objectsize.setSummary("0");
                    nNoDataFlag = 1;
                } else {

                    serverurl.setSummary(presultdata.ServerUrl);
                    serverip.setSummary(presultdata.ServerIP);
                    authtype.setSummary(m_szAuthType[presultdata.AuthType]);
                    objectsize.setSummary(String.valueOf(presultdata.nObjectSize));
                }

                // The correlator is checked separately from the URL, so it can show a value even
                // when the server fields show placeholders.
                if (TextUtils.isEmpty(presultdata.Correlator)) {

                    correlator.setSummary(R.string.STR_ADMIN_PROFILE_NONE);
                } else {

                    correlator.setSummary(presultdata.Correlator);
                }

                // A result is listed only when a code is stored and the URL check above passed.
                if (!(TextUtils.isEmpty(presultdata.ResultCode)) && nNoDataFlag == 0) {

                    final eResult[] arrResult = eResult.values();
                    // GENERIC_MAX.index() is 19, giving one slot for each of positions 0 to 18.
                    final String[] arrstrIndex = new String[eResult.GENERIC_MAX.index()];

                    for (final eResult e : arrResult) {

                        // Stops at the end marker, whose position of 19 would fall outside the
                        // 19-slot array.
                        if (e.index() == eResult.GENERIC_MAX.index()) {

                            break;
                        }

                        arrstrIndex[e.index()] = e.szIndex();
                        if (e.szIndex().equals(presultdata.ResultCode)) {

                            result.setSummary(e.szBuf());
                        }
                    }
                    // The summary left in place is the stored code string itself, for example
                    // "200".
                    result.setSummary(presultdata.ResultCode);
                } else {

                    result.setSummary(R.string.STR_ADMIN_PROFILE_NONE);
                }
            } catch (NullPointerException nullPointer) {
                Log.E(nullPointer.toString());
                nNoDataFlag = 1;
            }

            if (nNoDataFlag != 0) {
                dialogFragment = MainDialog.newInstance(DIALOG_NO_DATA_RECEIVED);
                dialogFragment.show(getFragmentManager(), "DIALOG_NO_DATA_RECEIVED");
            }
        }
    }

    public static class MainDialog extends DialogFragment{
        /**
         * The dialog kind goes in the arguments bundle, so it is still there when the fragment
         * manager re-creates the fragment.
         */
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

            Dialog dialog;
            Log.I("id : " + id);
            // Only DIALOG_NO_DATA_RECEIVED builds a dialog; any other id returns null.
            switch (id) {
                case DIALOG_NO_DATA_RECEIVED:
                    final AlertDialog.Builder b = new AlertDialog.Builder(m_Context);
                    dialog = b.setTitle(R.string.STR_TEST_COMMON_RESULT).setMessage(R.string.STR_FOTA_NO_UPDATE)
                            .setPositiveButton(R.string.STR_BTN_OK, new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int whichButton) {
                                    // Closing the dialog with OK also closes the result screen,
                                    // since there is nothing to show.
                                    m_Activity.finish();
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
         * Dismissing with Back or an outside touch finishes the activity too, matching the OK
         * button.
         */
        public void onCancel(DialogInterface dialog) {
            getActivity().finish();
            super.onCancel(dialog);
        }
    }
}
