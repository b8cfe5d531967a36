package com.samsung.android.gearfit2plugin.commonui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.constant.GlobalConst;

/**
 * Asks whether the watch app from an unknown source named in "h_packageName" may be installed,
 * and answers the host with UNKNOWN_SOURCE_RESULT: result 1 installs it, 0 drops it.
 */
public class UnknownSourceInstallDialog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String packageName = getIntent().getStringExtra(GlobalConst.PENDING_H_PACKAGE_NAME);
        new AlertDialog.Builder(this)
                .setTitle(R.string.unknown_sources_title)
                .setMessage(getString(R.string.unknown_sources_message, packageName))
                .setPositiveButton(R.string.unknown_sources_install, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendResult(packageName, 1);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendResult(packageName, 0);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        sendResult(packageName, 0);
                    }
                })
                .show();
    }

    private void sendResult(String packageName, int result) {
        Intent intent = new Intent(GlobalConst.UNKNOWN_SOURCE_RESULT_ACTION);
        intent.putExtra(GlobalConst.PENDING_H_PACKAGE_NAME, packageName);
        intent.putExtra(GlobalConst.PENDING_APP_INSTALL_DEVICE_ID, getIntent().getStringExtra(GlobalConst.PENDING_APP_INSTALL_DEVICE_ID));
        intent.putExtra("result", result);
        BroadcastHelper.sendBroadcast(this, intent);
        finish();
    }
}
