/*
 * Started service that sends the user to the app store page for the wearable, either its update
 * list or the store's main page. On Samsung phones the update list is reached by binding through
 * GearServiceConnectionManager and calling showUpdateListGear2 with a combined model string and
 * the wearable's OS version. On other phones a web store is opened, pointed at its my-apps tab
 * when an update page is wanted. Each start request is dispatched and then the service stops
 * itself.
 */
package com.samsung.android.gearfit2plugin.pm.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.samsung.android.gearfit2plugin.activity.GearServiceConnectionManager;
import com.samsung.android.gearfit2plugin.activity.ServiceConnectionManager;
import com.samsung.android.gearfit2plugin.pm.GalaxyApps;
import com.samsung.android.gearfit2plugin.pm.webstore.MobileWebStoreConfig;
import com.samsung.android.gearfit2plugin.pm.webstore.MobileWebStoreUtils;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.gearfit2plugin.util.StubCommon;
import com.samsung.android.hostmanager.constant.PMConstant;
import com.samsung.android.hostmanager.utils.CommonUtils;

public class OpenUpdatePageService extends Service {
    static final String TAG = "OpenUpdatePageService";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is used only through startService.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand, intent [" + intent + "]");
        // A null intent skips all work but still reaches stopSelf below.
        if (intent != null) {
            boolean openUpdatePage = intent.getBooleanExtra("openUpdatePage", false);
            Log.d(TAG, "openUpdatePage:" + openUpdatePage);
            if (CommonUtils.isSamsungDevice()) {
                if (openUpdatePage) {
                    Log.d(TAG, "Samsung device. Opening the update page ");
                    openSamsungUpdatePage();
                } else {
                    Log.d(TAG, "Samsung Device. Opening Main Page");
                    new GalaxyApps(getApplicationContext(), 5);
                }
            } else {
                MobileWebStoreConfig mobileWebStoreConfig = new MobileWebStoreConfig(getApplicationContext());
                // Without the update flag the config keeps its default target, so the web store
                // opens at its default page.
                if (openUpdatePage) {
                    Log.d(TAG, "Non Samsung Deivce. Opening the webStore Update page");
                    mobileWebStoreConfig.setTarget(PMConstant.NONSAMSUNG_RENEWAL_OPEN_MYAPPS_TAB);
                }
                MobileWebStoreUtils.openWebStoreForNonSamsung(getApplicationContext(), mobileWebStoreConfig);
            }
        }
        // stopSelf(startId) stops the service only if no newer start request has arrived, and
        // START_NOT_STICKY means the system will not recreate it after it is killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void openSamsungUpdatePage() {
        Log.d(TAG, "openSamsungUpdatePage");
        // Read before connecting, so the callback uses the address of the device that was current
        // when the request came in.
        final String BTAddress = HostManagerUtils.getCurrentDeviceID(getApplicationContext());
        final GearServiceConnectionManager serviceConnectionManager = new GearServiceConnectionManager(getApplicationContext());
        serviceConnectionManager.connect(new ServiceConnectionManager.IServiceBinderResult() {

            @Override
            public void onServiceBinded() {
                try {
                    Log.d(OpenUpdatePageService.TAG, "IServiceBinderResult :: SamsungAppBadgeService Bind Succeeded.");
                    if (serviceConnectionManager != null) {
                        // Both arguments are computed only once the binding succeeds; a
                        // RemoteException from the call is only printed.
                        serviceConnectionManager.getApi().showUpdateListGear2(OpenUpdatePageService.this.getGearFakeModel(), HostManagerUtils.getGearOSVersion(BTAddress));
                        return;
                    }
                    Log.d(OpenUpdatePageService.TAG, "IServiceBinderResult :: mServiceConnectionManager = " + String.valueOf(serviceConnectionManager));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceBindFailed() {
                // A failed bind is only logged, so the user sees no page.
                Log.d(OpenUpdatePageService.TAG, "SamsungAppBadgeService Bind Failed.");
            }
        });
    }

    // Phone model name joined with the wearable model name stored for Samsung Apps
    public String getGearFakeModel() {
        Log.d(TAG, "getGearFakeModel");
        // If no MODELNAME was stored, string concatenation turns the null into the text null after
        // the underscore.
        String fakeModelName = StubCommon.getModelName() + "_" + getApplicationContext().getSharedPreferences("bnr_wearableinfoforsamsungapps", MODE_PRIVATE).getString("MODELNAME", null);
        Log.d(TAG, "getGearFakeModel fakeModel:" + fakeModelName);
        return fakeModelName;
    }
}
