/*
 * Asks the user whether to download an update, showing its version, size in megabytes and
 * description, plus a link to Wi-Fi settings. The download button records the click and clears
 * indicators. If the stored FUMO status is 200 it runs the download memory check; otherwise it
 * sends message 40 and sets UI mode 1. The cancel button resets the Wi-Fi wait mode, starts the
 * download agent with 53 and sets the initiated type to 0. The first press of either button, the
 * Wi-Fi link and the back key each finish the screen, and a static reference lets other code close
 * it through xuiDownloadConfirmActivityFinish.
 */
package com.welveza.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welveza.XDMSecBroadcastReceiver;
import com.welveza.XDMService;
import com.welveza.agent.fota.XFOTADl;
import com.welveza.agent.fota.XFOTADlAgentHandler;
import com.welveza.db.file.XDBFumoAdp;
import com.welveza.db.file.XDBFumoInfo;
import com.welveza.eng.core.XDMMsg;
import com.welveza.interfaces.XDMDefInterface;
import com.welveza.interfaces.XDMInterface;
import com.welveza.interfaces.XEventInterface;
import com.welveza.interfaces.XFOTAInterface;
import com.welveza.interfaces.XUIInterface;
import com.sec.android.fotaprovider.R;
import com.sec.android.fotaprovider.actionlogging.ActionLogging;
import com.sec.android.fotaprovider.common.Log;
import com.sec.android.fotaprovider.util.GeneralUtil;

import java.util.Locale;

public class XUIDownloadConfirmActivity extends Activity implements  XDMInterface, XEventInterface, XUIInterface, XFOTAInterface, XDMDefInterface {
    /**
     * The most recently created instance; onDestroy clears it only when it still points to itself,
     * so destroying an older screen does not drop a newer one.
     */
    private static Activity m_ConfirmActivity;
    /**
     * Per-instance guards: once a button is handled its flag turns false, so any later click on it
     * only logs.
     */
    private boolean activation_bt_download = true;
    private boolean activation_bt_cancel = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.I("");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xfotaui_accessory_download_confirm_detail);
        m_ConfirmActivity = this;
        XDBFumoInfo fumoinfo = XDBFumoAdp.xdbGetObjectFUMO();
        double dObjSize = XDBFumoAdp.xdbGetObjectSizeFUMO() / 1048576.0;

        // The indicator is first set to OFF, then to the download-start-confirm level, in that
        // order.
        XUINotificationManager.xuiSetIndicator(XUI_INDICATOR_OFF);
        XUINotificationManager.xuiSetIndicator(XUI_INDICATOR_DOWNLOAD_START_CONFIRM);

        String sWebviewMsg = String.format(getString(R.string.WSS_RSR_STR_FOTA_UpdateSizeMB),String.format(Locale.getDefault(),"%.2f" , dObjSize));
        TextView descriptionText = (TextView) findViewById(R.id.tv_download_confirm_size);
        descriptionText.setText(sWebviewMsg);

        if (!TextUtils.isEmpty(fumoinfo.szUpdateFWVer)) {
            TextView tvVersion = (TextView) findViewById(R.id.tv_download_confirm_version);
            String szDetails = String.format(getString(R.string.WSS_RSR_STR_UPDATE_VERSION), fumoinfo.szUpdateFWVer);
            tvVersion.setText(szDetails);

        } else {
            ((TextView) findViewById(R.id.tv_download_confirm_version)).setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(fumoinfo.szDescription)) {
            TextView descriptionTextLink = (TextView) findViewById(R.id.tv_download_confirm_description);
            descriptionTextLink.setText(fumoinfo.szDescription);
        }

        TextView tv_wi_fi_settings = (TextView) findViewById(R.id.tv_download_confirm_wifi_setting_title);
        tv_wi_fi_settings.setText(GeneralUtil.replaceWifiToWlanForChina(R.string.WSS_RSR_STR_BTN_WIFI_SETTING));
        tv_wi_fi_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system Wi-Fi settings and closes this screen without running either
                // button's steps, so indicators and stored state stay as they were; setFlags
                // replaces any flags already on the intent.
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        TextView tv_wifi_setting_detail = (TextView) findViewById(R.id.tv_download_confirm_wifi_setting_detail);
        tv_wifi_setting_detail.setText(R.string.WSS_RSR_STR_FOTA_Wifi_settings_Detail);

        Button bt_download = (Button) findViewById(R.id.bt_download_confirm_download);
        bt_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ignore repeated taps until the activity finishes
                if (activation_bt_download == false) {
                    Log.I("already clicked download, not allowed duplication");
                } else {
                    Log.I("clicked download");

                    // Disabling the button stops further taps from being delivered, while the flag
                    // turns away any click that arrives after this one.
                    activation_bt_download = false;
                    bt_download.setEnabled(activation_bt_download);
                    // The click state and indicator reset happen before the status branch, so they
                    // apply on both paths.
                    XDMSecBroadcastReceiver.xdmSetDownloadClickState(true);
                    XUINotificationManager.xuiSetIndicator(XUI_INDICATOR_ALL_OFF);
                    ActionLogging.loggingDownloadButton();

                    if (XDBFumoAdp.xdbGetFUMOStatus() == 200) {
                        XFOTADl.xfotaDownloadMemoryCheck(1);
                    } else {
                        XDMMsg.xdmSendMessage(40, null, null);
                        XUIAdapter.xuiAdpSetUiMode(1);
                    }
                    finish();
                }
            }
        });

        Button bt_cancel = (Button) findViewById(R.id.bt_download_confirm_cancel);
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activation_bt_cancel == false) {
                    Log.I("already clicked cancel, not allowed duplication");
                } else {
                    Log.I("clicked cancel");
                    activation_bt_cancel = false;
                    bt_cancel.setEnabled(activation_bt_cancel);
                    ActionLogging.loggingLaterButton();
                    // Besides clearing the Wi-Fi wait mode, cancel sets the initiated type to 0
                    // only after the agent has been started.
                    XDMService.m_bWaitWifiConnectMode = 0;
                    XUINotificationManager.xuiSetIndicator(XUI_INDICATOR_ALL_OFF);
                    XFOTADlAgentHandler.xfotaDlAgentHdlrStartOMADLAgent(53);
                    XDBFumoAdp.xdbSetFUMOInitiatedType(0);
                    finish();
                }
            }
        });
    }

    /**
     * The action-bar home button behaves like back; other items get the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen without running either button's steps; the key event is still
        // passed to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (m_ConfirmActivity == this) {
            m_ConfirmActivity = null;
        }
        super.onDestroy();
    }

    /**
     * Lets other code close the confirm screen; does nothing when none is alive, and an exception
     * from finish is logged instead of thrown.
     */
    public static void xuiDownloadConfirmActivityFinish() {
        try {
            if (m_ConfirmActivity != null) {
                Log.I("DownloadConfirm Actvity finish!!");
                m_ConfirmActivity.finish();
            }
        } catch (Exception e) {
            Log.E(e.toString());
        }
    }
}
