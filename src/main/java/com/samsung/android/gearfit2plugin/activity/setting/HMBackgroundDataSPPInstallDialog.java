/*
 * Asks the user, through a dialog-styled activity, to install the push service client, and records
 * the answer in a host manager preference file. The dialog is built only once the host manager is
 * available, either at once or from the connection callback. On OK, the first installed store from
 * a fixed list is opened at the client's page and "true" is recorded; when no listed store is
 * installed, a second dialog lists the stores and finishes the activity when dismissed. Cancel
 * records "false" and finishes.
 */
package com.samsung.android.gearfit2plugin.activity.setting;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.commonui.CommonDialog;
import com.samsung.android.uhm.framework.BaseHostManagerInterface;

public class HMBackgroundDataSPPInstallDialog extends Activity {

    private static final String TAG = "[PUSH]" + HMBackgroundDataSPPInstallDialog.class.getSimpleName();

    /**
     * Dialog currently shown
     */
    private CommonDialog commonDialog = null;
    /**
     * Set in onCreate and used as the context for each dialog built here.
     */
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Must run before any content is added to the window, which is why it precedes init.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // If the host manager is not ready yet, wait for the connection.
        BaseHostManagerInterface baseObj = BaseHostManagerInterface.getObject();

        // When the host manager is already available, the dialog is built at once.
        if (baseObj != null && baseObj.IsAvailable() == true) {
            init();
        } else {
            connectHostManager();
        }
    }

    private void init() {

        makeInstallSPPDialog();

        // Touches outside the window do not finish the activity, and its transparent background
        // leaves only the dialog visible.
        setFinishOnTouchOutside(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
    }

    /**
     * The callback is stored before init starts the connection, so the connection cannot complete
     * before the callback is in place.
     */
    private void connectHostManager() {

        BaseHostManagerInterface.OnConnectedCb connectCb = new BaseHostManagerInterface.OnConnectedCb() {
            @Override
            public void onConnected() {
                // connection is ready and now do something you want
                init();
            }
        };

        //set callback before init process
        HostManagerInterface.getInstance().connectCallback = connectCb;
        //Get Unified-HostManger Base interface. This will initiate connection.
        HostManagerInterface.getInstance().init(this);
    }

    /**
     * A null store means nothing is launched.
     */
    private void requestSppInstallation(String app_store)
    {
        Log.d(TAG, "app_store " + app_store);
        if(app_store == null) return;

        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setData(Uri.parse("market://details?id=" + HMBackgroundData.SPP_CLIENT_PACKAGE));
        // Limiting the intent to the chosen store makes only that store handle the market link; if
        // it cannot, the failure is logged and the activity still finishes.
        intent.setPackage(app_store);

        try
        {
            startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            Log.w(TAG, "startInstallViaIntent()", e);
        }
    }

    private String getTargetAppStorePkg()
    {
        // The array order is the priority: the first store found installed is used.
        final String[] APP_STORES = {"com.android.vending", // Google Play Store
                "com.qihoo.appstore", // QiHoo Store
                "com.baidu.appsearch",  // Baidu Store
                "com.tencent.android.qqdownloader"} ; // Tencent Store
        for(int i = 0; i < APP_STORES.length; i++)
        {
            if(checkInstalledPackage(APP_STORES[i]))
            {
                return APP_STORES[i];
            }
        }
        return null;
    }

    /**
     * Reports whether the package is installed by asking for its application info; a missing
     * package is logged and gives false.
     */
    private boolean checkInstalledPackage(String pckg)
    {
        boolean isFound = false;
        try
        {
            getPackageManager().getApplicationInfo(pckg, PackageManager.GET_META_DATA);
            isFound = true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.d(TAG, "Cannot find a package name " + pckg);
        }
        return isFound;
    }

    private void makeInstallMarketDialog() {
        commonDialog = new CommonDialog(mContext, 1, 0, 1);

        commonDialog.createDialog();

        String install_app_store_string = getResources().getString(R.string.install_app_store_text);
        // The names of the stores are appended to the message as a short list.
        install_app_store_string += "\n - 360\n - Baidu\n - Tencent";

        commonDialog.setTitle(getResources().getString(R.string.install_app_store_header));
        commonDialog.setMessage(install_app_store_string);
        commonDialog.setCanceledOnTouchOutside(false);

        commonDialog.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.dismiss();
            }
        });

        // Dismissing this dialog, whether by OK or otherwise, ends the activity.
        commonDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // finish app activity
                finish();
            }
        });
    }

    public void makeInstallSPPDialog() {
        Log.d(TAG, "showDisableSamsungappsPopup()");

        commonDialog = new CommonDialog(mContext, 1, 0, 3);

        commonDialog.createDialog();

        String spp_push_name = getResources().getString(R.string.samsung_push_service);

        String installing_spp_push_string = getResources().getString(R.string.use_background_data_text_1);
        installing_spp_push_string += "\n\n";
        installing_spp_push_string += getResources().getString(R.string.use_background_data_text_2, spp_push_name);

        commonDialog.setTitle(getResources().getString(R.string.use_background_data_header));
        commonDialog.setMessage(installing_spp_push_string);
        commonDialog.setCanceledOnTouchOutside(false);

        commonDialog.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String target_app_store = getTargetAppStorePkg();

                // The preference is written only when a store was found and an install page was
                // requested.
                if(target_app_store != null) {
                    requestSppInstallation(target_app_store);
                    HostManagerInterface.getInstance().setPreferenceWithFilename(null,
                            "pushservice_pref_data",
                            "request_install_spp",
                            "true");
                    commonDialog.dismiss();
                    finish();
                } else {
                    // The first dialog is dismissed before commonDialog is replaced by the store
                    // dialog, whose dismissal then finishes the activity.
                    commonDialog.dismiss();
                    makeInstallMarketDialog();
                }
            }
        });

        commonDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HostManagerInterface.getInstance().setPreferenceWithFilename(null,
                        "pushservice_pref_data",
                        "request_install_spp",
                        "false");
                commonDialog.dismiss();
                finish();
            }
        });
    }
}
