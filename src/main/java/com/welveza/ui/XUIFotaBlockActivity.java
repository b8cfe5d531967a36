/*
 * Shows a blocking dialog picked by an integer id passed as the launching intent's action string,
 * and finishes right away for any id it does not handle. onCreate parses the action into a
 * DM_UIEVENT value. Only XUI_ROAMING_WIFI_DISCONNECTED shows a dialog, through
 * MyRoamingBlockDialogFragment. That fragment builds the AlertDialog and stores it in the host's
 * m_BlockDialog so onDestroy can dismiss it. The id and the activity reference are static and
 * shared across instances: onUserLeaveHint finishes the registered instance, and onResume finishes
 * when the id is XUI_CHECK_DEVICE_DIALOG_FINISH.
 */
package com.welveza.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welveza.interfaces.XUIEventInterface.DM_UIEVENT;
import com.sec.android.fotaprovider.R;
import com.sec.android.fotaprovider.common.Log;
import com.sec.android.fotaprovider.util.GeneralUtil;

public class XUIFotaBlockActivity extends Activity {


    /**
     * Static, so it outlives the instance; if a later action fails to parse, the previous launch's
     * id is used (0 on first launch).
     */
    private static int m_nBlockDialogId = 0;
    /**
     * Holds the most recently created instance, so onUserLeaveHint can finish it from any
     * instance.
     */
    private static Activity m_BlockDialogActivity = null;
    /**
     * Assigned by MyRoamingBlockDialogFragment.onCreateDialog, not by this class.
     */
    private Dialog m_BlockDialog = null;


    public XUIFotaBlockActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_BlockDialogActivity = XUIFotaBlockActivity.this;
        final String m_szAction = getIntent().getAction();

        try {
            // An action of "5" gives id 5; a non-numeric or null action throws, is logged, and
            // leaves the old static id in place.
            m_nBlockDialogId = Integer.valueOf(m_szAction);
        } catch (Exception e) {
            Log.E(e.toString());
        }

        Log.I("BlockDialog id : " + DM_UIEVENT.valueOf(m_nBlockDialogId));

        switch (DM_UIEVENT.valueOf(m_nBlockDialogId)) {

            case XUI_ROAMING_WIFI_DISCONNECTED:
                showRoamingBlock();
                break;
            default:
                // Unhandled ids get no UI, so the activity closes instead of showing an empty
                // screen.
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        Log.I("");

        try {

            // Dismissing can throw at teardown; the exception is logged and finally clears the
            // reference either way.
            if (m_BlockDialog != null && m_BlockDialog.isShowing()) {
                m_BlockDialog.dismiss();
            }

        } catch (RuntimeException re){
            Log.E(re.toString());
        } finally {
            m_BlockDialog = null;
        }

        // Cleared only if still registered to this instance, so a newer instance's registration
        // survives this one's destroy.
        if (m_BlockDialogActivity == this) {
            m_BlockDialogActivity = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // The check compares against the enum ordinal, so the integer sent in the action must
        // follow DM_UIEVENT's declaration order.
        if (m_nBlockDialogId == DM_UIEVENT.XUI_CHECK_DEVICE_DIALOG_FINISH.ordinal()) {
            Log.I("BlockDialog id : " + DM_UIEVENT.valueOf(m_nBlockDialogId));
            finish();
        }
        super.onResume();
    }

    private void showRoamingBlock() {
        try {
            Log.I("show dialog : XUI_ROAMING_WIFI_DISCONNECTED");
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            // Any earlier dialog with the same tag is removed first, so a repeated call replaces
            // it instead of stacking a second one.
            Fragment prev = getFragmentManager().findFragmentByTag("roaming_block_dialog");

            if (prev != null) {
                ft.remove(prev);
            }

            ft.addToBackStack(null);

            // Create and show the dialog.
            DialogFragment newFragment = MyRoamingBlockDialogFragment.newInstance();
            newFragment.show(ft, "roaming_block_dialog");

        } catch (Exception ex) {
            Log.E(ex.toString());
            finish();
        }
    }

    @Override
    protected void onUserLeaveHint() {
        try {
            if (null != m_BlockDialogActivity) {
                // The id is reset so a later instance that fails to parse its action does not
                // inherit this event.
                m_nBlockDialogId = 0;
                Log.I("FotaBlockActivity Remove and reset m_BlockDialogActivity");
                m_BlockDialogActivity.finish();
            }
        } catch (Exception e) {
            Log.E(e.toString());
        }

        super.onUserLeaveHint();
    }

    public static class MyRoamingBlockDialogFragment extends DialogFragment {

        public static MyRoamingBlockDialogFragment newInstance() {
            MyRoamingBlockDialogFragment f = new MyRoamingBlockDialogFragment();

            Bundle args = new Bundle();
            f.setArguments(args);

            return f;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final String strDialogMessage = GeneralUtil.replaceWifiToWlanForChina(R.string.STR_ROAMING_WIFI_DISCONNECTED);

            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View titleView = inflater.inflate(R.layout.alertdialogtitle, null);
            TextView tvTitle = (TextView) titleView.findViewById(R.id.tv_alertdialog_title);
            tvTitle.setText(R.string.STR_ROAMING_WIFI_DISCONNECTED_TITLE);
            View dialogView = inflater.inflate(R.layout.alertdialog, null);
            TextView tvText = (TextView) dialogView.findViewById(R.id.tv_alertdialog_text);
            tvText.setText(strDialogMessage);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.FotaProviderTheme_Dialog);

            builder.setCustomTitle(titleView);
            builder.setView(dialogView);

            builder.setPositiveButton(R.string.STR_BTN_OK, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // launch WI-FI settings when press the OK button.
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    // CLEAR_TOP brings an existing settings activity to the front instead of
                    // adding a new copy on top of it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    // The host finishes after starting settings, so returning from settings does
                    // not land on this dialog.
                    getActivity().finish();
                }
            });

            builder.setNegativeButton(R.string.STR_BTN_CANCEL, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    getActivity().finish();
                }
            });

            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // swallow the menu key
                    if (keyCode == KeyEvent.KEYCODE_MENU) {
                        // Returning true consumes the menu key; other keys return false, so back
                        // still cancels the dialog and reaches onCancel.
                        return true;
                    }
                    return false;
                }
            });

            // The cast requires the host to be XUIFotaBlockActivity; any other host would throw
            // ClassCastException here.
            XUIFotaBlockActivity fotaBlockActivity = ((XUIFotaBlockActivity) getActivity());
            fotaBlockActivity.m_BlockDialog = builder.create();
            return fotaBlockActivity.m_BlockDialog;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Cancelling by back key or outside touch finishes the host too, so the activity does
            // not stay open without its dialog.
            getActivity().finish();
            super.onCancel(dialog);
        }
    }
}
