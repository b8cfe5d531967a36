/*
 * Test screen that sends numbered token test-mode commands to the host manager for the current
 * device and appends the result logs that come back to an on-screen console. onActivityCreated
 * resolves the device ID. It then wires the buttons through init, either right away or from the
 * connect callback when the host manager interface is not yet available, and registers the log
 * receiver. onClick maps each button to a fixed mode code. onDestroy sends code 2, the same code
 * as the test-mode-off button, and unregisters the receiver.
 */
package com.samsung.android.gearfit2plugin.activity.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.samsung.android.gearfit2plugin.HostManagerApplication;
import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.uhm.framework.BaseHostManagerInterface;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

public class SATokenTestFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = SATokenTestFragment.class.getSimpleName();
    private Context mContext;
    private String mDeviceId;
    private View mRootView;
    private TextView mTvConsoleLog;
    /**
     * Appends the "result_log" extra to the console. It adds the platform line separator only when
     * the text contains none, so each single-line message ends on its own line. Intents without
     * the extra are ignored.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("result_log")) {
                String log = intent.getStringExtra("result_log");
                Log.d(SATokenTestFragment.TAG, "log : " + log);
                String lineSeparator = System.getProperty("line.separator");
                if (log.indexOf(lineSeparator) == -1) {
                    log = log + lineSeparator;
                }
                SATokenTestFragment.this.mTvConsoleLog.append(log);
            }
        }
    };

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated root is kept because init looks up every button and the console view in it.
        this.mRootView = inflater.inflate(R.layout.sa_token_test_fragment, container, false);
        return this.mRootView;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated()");
        this.mContext = getActivity();
        this.mDeviceId = HostManagerUtils.getCurrentDeviceID(this.mContext);
        // When the interface is not connected yet, init is deferred until onConnected fires after
        // init(app context). Otherwise the buttons are wired at once.
        if (!HostManagerInterface.getInstance().IsAvailable()) {
            HostManagerInterface.getInstance().connectCallback = new BaseHostManagerInterface.OnConnectedCb() {
                public void onConnected() {
                    SATokenTestFragment.this.init();
                }
            };
            HostManagerInterface.getInstance().init(HostManagerApplication.getAppContext());
        } else {
            init();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.samsung.android.hostmanager.ACTION_SA_TOKEN_TEST_RESULT_LOG");
        // Registered on the activity context without a permission. onDestroy unregisters it
        // through the same context.
        this.mContext.registerReceiver(this.mReceiver, filter);
    }

    /**
     * Each button sends one mode code: kill process 4, clear SCS pref 3, error routine 1, get
     * token 5, invalid token 0, and off 2. Unknown IDs and a null view do nothing.
     */
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.btn_kill_hm_process:
                    HostManagerInterface.getInstance().cmdSATokenTestMode(this.mDeviceId, 4);
                    return;
                case R.id.btn_clear_scs_token_pref:
                    HostManagerInterface.getInstance().cmdSATokenTestMode(this.mDeviceId, 3);
                    return;
                case R.id.btn_call_sap_token_error_routine:
                    HostManagerInterface.getInstance().cmdSATokenTestMode(this.mDeviceId, 1);
                    return;
                case R.id.btn_get_token:
                    HostManagerInterface.getInstance().cmdSATokenTestMode(this.mDeviceId, 5);
                    return;
                case R.id.btn_set_invalid_token:
                    HostManagerInterface.getInstance().cmdSATokenTestMode(this.mDeviceId, 0);
                    return;
                case R.id.btn_test_mode_off:
                    HostManagerInterface.getInstance().cmdSATokenTestMode(this.mDeviceId, 2);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Sets this fragment as the click listener of all six buttons, enables them and caches the
     * console view. It needs mRootView to be inflated first.
     */
    public void init() {
        Button btnKillHMProcess = (Button) this.mRootView.findViewById(R.id.btn_kill_hm_process);
        btnKillHMProcess.setOnClickListener(this);
        btnKillHMProcess.setEnabled(true);
        Button btnClearScsTokenPref = (Button) this.mRootView.findViewById(R.id.btn_clear_scs_token_pref);
        btnClearScsTokenPref.setOnClickListener(this);
        btnClearScsTokenPref.setEnabled(true);
        Button btnGetToken = (Button) this.mRootView.findViewById(R.id.btn_get_token);
        btnGetToken.setOnClickListener(this);
        btnGetToken.setEnabled(true);
        Button btnSetInvalidToken = (Button) this.mRootView.findViewById(R.id.btn_set_invalid_token);
        btnSetInvalidToken.setOnClickListener(this);
        btnSetInvalidToken.setEnabled(true);
        Button btnCallSapTokenErrorRoutine = (Button) this.mRootView.findViewById(R.id.btn_call_sap_token_error_routine);
        btnCallSapTokenErrorRoutine.setOnClickListener(this);
        btnCallSapTokenErrorRoutine.setEnabled(true);
        Button btnTestModeOff = (Button) this.mRootView.findViewById(R.id.btn_test_mode_off);
        btnTestModeOff.setOnClickListener(this);
        btnTestModeOff.setEnabled(true);
        this.mTvConsoleLog = (TextView) this.mRootView.findViewById(R.id.console_log);
    }

    /**
     * Leaving the screen sends code 2 to end test mode. The unregister call catches
     * IllegalArgumentException, which the platform throws when the receiver is not registered.
     */
    public void onDestroy() {
        super.onDestroy();
        HostManagerInterface.getInstance().cmdSATokenTestMode(this.mDeviceId, 2);
        if (this.mContext != null) {
            try {
                this.mContext.unregisterReceiver(this.mReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }
}
