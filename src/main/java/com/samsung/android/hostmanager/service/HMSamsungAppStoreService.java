/*
 * Exposes a bound binder service through which one store app, identified by its package name and
 * one expected signing certificate, asks for apps on the connected wearable to be installed,
 * uninstalled, launched and queried. Binder calls pass the work to the package manager that
 * getPMInstance resolves, often on a new thread under HMApplication.sPMLock, and store the
 * caller's callback in installObserver or unInstallObserver. The package manager reports progress
 * by posting messages to the two handlers registered in onBind. HMInstallStateHandler keeps
 * per-request install and uninstall records and fires their stored callbacks, while
 * HMGearStateHandler answers waiting storage checks. The records tie create, file-path,
 * transfer-ID and result messages together by package name, file path or transfer ID, and
 * cancelInstall and the state getters read them.
 */
package com.samsung.android.hostmanager.service;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.widget.Toast;

import com.samsung.android.aidl.ICancelInstallCallback;
import com.samsung.android.aidl.ICheckAppInstallState;
import com.samsung.android.aidl.ICheckAppInstallStateCallback;
import com.samsung.android.aidl.ICheckAppUnInstallStateCallback;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.R;
import com.samsung.android.hostmanager.aidl.Constant;
import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.pm.autoupdate.InstallationQueue;
import com.samsung.android.hostmanager.pm.log.Log;
import com.samsung.android.hostmanager.pm.model.IWearableApplication;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The record lists and the two observer fields created in onCreate are the state shared between
 * binder threads, the install worker threads and the handler thread that runs on the service's
 * looper.
 */
public class HMSamsungAppStoreService extends Service {
    private static final String TAG = "PM:" + HMSamsungAppStoreService.class.getSimpleName();

    /**
     * Default install callback, set in onCreate. It only logs, so records created before any
     * binder install call has replaced installObserver report their results only to the log.
     */
    class CheckAppInstallResultObserver extends ICheckAppInstallStateCallback.Stub {
        @Override
        public void packageInstalled(String packageName, int returnCode) throws RemoteException {
            android.util.Log.d(TAG, "packageInstalled  packageName:" + packageName
                    + ", returnCode = " + returnCode);
        }
    }

    /**
     * Default uninstall callback, set in onCreate. It only logs until removeApp stores a caller's
     * observer in unInstallObserver.
     */
    class CheckAppUnInstallResultObserver extends ICheckAppUnInstallStateCallback.Stub {
        @Override
        public void packageUnInstalled(String packageName, int returnCode) throws RemoteException {
            android.util.Log.d(TAG,"packageUnInstalled  packageName:" + packageName + ", returnCode = " + returnCode);
        }
    }

    /**
     * cancelInstall does not use these constants. It reports through its own local constants,
     * which have the same values, 1 and -1.
     */
    public final static int CANCEL_INSTALL_FAILED = -1;
    public final static int CANCEL_INSTALL_SUCCEEDED = 1;

    /**
     * Used as Message.what values for the toast handler built in executeApp. EXECUTE_FAILED picks
     * the "connect via bluetooth" text and EXECUTE_SUCCESSED picks the "check your device" text.
     */
    public final static int EXECUTE_FAILED = -1;
    public final static int EXECUTE_SUCCESSED = 1;

    /**
     * Message.what codes that the package manager posts to mHandler, which dispatches on them in
     * HMInstallStateHandler.handleMessage. The install and uninstall codes must stay distinct from
     * each other for that switch to work.
     */
    public final static int MESSAGE_SET_PACKAGE_NAME_WGT_ONLY = 1987;
    public final static int MESSAGE_SET_FILE_PATH = 1988;
    public final static int MESSAGE_BAPP_CONNECTED_STATE = 1983;

    public final static int MESSAGE_SET_UNINSTALL_PACKAGE_NAME_WGT_ONLY = 2501;
    public final static int MESSAGE_BAPP_CONNECTED_STATE_FOR_UNINSTALL = 2502;
    /**
     * BEGIN , for handler message
     */
    public final static int MESSAGE_BAPP_INSTALL_RESULT = 1981;
    public final static int MESSAGE_BAPP_INSTALLING_STATE = 1982;

    /**
     * MESSAGE_BAPP_GEAR_STORAGE_RESULT is the only code handled by mGearHandler. The others in
     * this group go to mHandler.
     */
    public final static int MESSAGE_BAPP_GEAR_STORAGE_RESULT = 1989;
    public final static int MESSAGE_BAPP_UNINSTALLING_STATE = 2503;
    public final static int MESSAGE_CREATE_UNINSTALL_STATE_OBJECT = 2500;
    public final static int MESSAGE_CREATE_INSTALL_STATE_OBJECT = 1986;
    public final static int MESSAGE_FILE_TRANSFER_ID = 1984;
    public final static int MESSAGE_FILE_TRANSFER_COMPLETE = 1985;


    public final static int MESSAGE_BAPP_UNINSTALL_RESULT = 2504;

    /**
     * Returned by getInstallingState and getInstalledResult to callers that fail checkUidForBind.
     * It differs from 0, which those methods return when there is no matching record.
     */
    public final static int DUMMY_VALUE_INT = -123456;
    public final static int INSTALL_SPACE_AVAILABLE = 0;
    public final static int INSTALL_FAIL_SPACE_NOT_AVAILABLE =  -1007;
    public final static int INSTALL_FAIL_UNKNOWN =  -1000;


    /**
     * New install records start in this state. getInstallingState returns it while no
     * installing-state message has updated the record.
     */
    public final static int INSTALL_INSTALLING = 2;

    /**
     * Codes passed to the caller's callback when an install is refused: -401 when the ultra power
     * saving check passes on a Bluetooth link, -402 on the SCS transport, and -1002 for any other
     * transport or when no package manager can be resolved.
     */
    public final static int INSTALL_FAIL_STATUS_UPSMODE = -401;
    public final static int INSTALL_FAIL_STATUS_REMOTE = -402;

    public final static int INSTALL_FAIL_SAP_CONNECTION = -1002;
    public final static int INSTALL_FAIL_FC_CONNECTION = -1005;
    public final static int UNINTALL_FAIL_BT_CONNECTION = -1006;

    //Failure return code for samsung apps
    public final static int ERROR_UNINSTALL_IDLECLOCK = -600;
    public final static int UNINSTALL_SUCCESS = 0;
    public final static int UNINSTALL_FAILURE = 1;
    public final static int UNINSTALL_UNINSTALLING = 2;

    /**
     * Request codes accepted by getWearableInfo. Any other code yields an empty string.
     */
    public final static int WEARABLE_INFO_CSC_VERSION = 2001;
    public final static int WEARABLE_INFO_MODEL_NAME = 2002;
    public final static int WEARABLE_INFO_SWVERSION = 2003;
    public final static int WEARABLE_INFO_SERIAL = 2004;
    public final static int WEARABLE_INFO_GEAROSVERSION = 2005;
    public final static int WEARABLE_INFO_FAKE_MODEL = 2006;
    public final static int WEARABLE_INFO_GEARNAME = 2007;
    public final static int WEARABLE_INFO_ISVOLTDEVICE = 3001;

    /**
     * Callback given to install records when they are created. Every install entry point
     * overwrites it, so a record gets the callback of the most recent install call made before its
     * create message is handled.
     */
    private ICheckAppInstallStateCallback installObserver;
    /**
     * Callback given to uninstall records when MESSAGE_CREATE_UNINSTALL_STATE_OBJECT is handled.
     * removeApp overwrites it before starting each uninstall.
     */
    private ICheckAppUnInstallStateCallback unInstallObserver;
    /**
     * Expected signing certificate of the store package. checkExpectedSignature compares it
     * against that package's single signature.
     */
    private static final Signature SIGNATURES = new Signature("30820247308201b0a003020102020451068735300d06092a864886f70d01010505003068310b3009060355040613024b52310e300c060355040813055375776f6e310e300c060355040713055375776f6e31143012060355040a130b53616d73756e6741707073310d300b060355040b13045445414d311430120603550403130b53616d73756e6741707073301e170d3133303132383134313230355a170d3433303132313134313230355a3068310b3009060355040613024b52310e300c060355040813055375776f6e310e300c060355040713055375776f6e31143012060355040a130b53616d73756e6741707073310d300b060355040b13045445414d311430120603550403130b53616d73756e674170707330819f300d06092a864886f70d010101050003818d003081890281810087968cead7b144a9d31a2209c8c4e9b481bbad5f89160c661d4b9bd4fca61ac131994dea46c2142f0fb294147dd2980091bf2dd15d367e7d15175db67d8d3531f0fb49baf7a1bff7fdb35e15fe64939b6d7daa3e0e0c2ea6d6321190328c2461e74a1767d927705b80abe1061864c3bba510f1bd555554a72b75c2eec5810daf0203010001300d06092a864886f70d010105050003818100115191e525981813f758b9921c0ab0ae28ed71b95aacb5692bf551dc6196dfae1583fa55eeba90f242dec3674404056a960d92442a851a9101be437bb67bd561c5db6274fd7dabb103f460ea53f23c6d00cbafce5954ae9e5ae067a81e77843bdf53ed65634c35678030c0c77b1a02ab3323ddc190b50f886715280b0f50a5d7");
    /**
     * The only caller package that checkUidForBind accepts. It is also the package whose signature
     * and INSTALL_PACKAGES grant are checked.
     */
    private static final String SAMSUNG_APPS_PACKAGENAME = "com.sec.android.app.samsungapps";
    /**
     * One record per pending install. Records are added and removed only inside
     * HMInstallStateHandler, and the binder getters and cancelInstall read them.
     */
    private ArrayList<installPackageState> mInstallPackageState;

    //get Downloaded file remain storage
    private ArrayList<GearStorageState> mGearStorageState;

    /**
     * One record per pending uninstall. Records are added on the create message and removed on a
     * result message or a connection-state message.
     */
    private ArrayList<UnInstallPackageState> mUnInstallPackageState;

    private static final boolean isSupportedToNonSamsungDevice = false;

    /**
     * Passed to the package manager in onBind and in checkInstalledWGTVersion. It is created
     * together with the service, so it runs on the looper of the thread that constructs the
     * service.
     */
    private final HMInstallStateHandler mHandler = new HMInstallStateHandler(this);
    /**
     * Answers checkGearState requests once the package manager posts a storage result.
     */
    private final HMGearStateHandler mGearHandler = new HMGearStateHandler(this);

    // Static Handler
    public static class HMInstallStateHandler extends Handler {
        /**
         * Held weakly, so a message still queued after the service is gone does not keep the
         * service alive. Such a message is then dropped.
         */
        private WeakReference<HMSamsungAppStoreService> mService;

        public HMInstallStateHandler(HMSamsungAppStoreService Service) {
            mService = new WeakReference<HMSamsungAppStoreService>(Service);
        }

        @Override
        public void handleMessage(Message msg) {
            HMSamsungAppStoreService mService = this.mService.get();

            if (mService != null) {
                android.util.Log.d(TAG, "handleMessage");
                // Both list sizes are captured before the switch. Cases that remove items inside a
                // loop refresh their own count. The create cases add entries without reading these
                // counts.
                int install_state_count = 0;
                install_state_count = mService.mInstallPackageState.size();
                int uninstall_state_count = 0;
                uninstall_state_count = mService.mUnInstallPackageState.size();

                int install_object = -1;

                switch (msg.what) {
                    // A connection-state broadcast ends every pending uninstall. Each callback
                    // receives arg1 as the return code, and the list is then emptied.
                    case MESSAGE_BAPP_CONNECTED_STATE_FOR_UNINSTALL:
                        int state_for_uninstall = msg.arg1;
                        Log.d(TAG, "MESSAGE_BAPP_CONNECTED_STATE_FOR_INSTALL, state: " + state_for_uninstall );
                        for (int m = 0; m < uninstall_state_count; m++) {
                            mService.mUnInstallPackageState.get(m).setUnInstallingState(state_for_uninstall);
                            try {
                                mService.mUnInstallPackageState.get(m).getUnInstallCallback().packageUnInstalled(mService.mUnInstallPackageState.get(m).getPackageName(), state_for_uninstall);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        // Clearing after the loop means a callback that throws RemoteException
                        // still has its record dropped.
                        mService.mUnInstallPackageState.clear();
                        break;

                    // Gives a package name to the uninstall record created for the matching app
                    // ID. Later uninstall state and result messages look records up by package
                    // name.
                    case MESSAGE_SET_UNINSTALL_PACKAGE_NAME_WGT_ONLY: {
                        final String hPackageName = msg.getData().getString("hPackageName");
                        String _appId = msg.getData().getString("_appId");
                        for(int m =0; m< mService.mUnInstallPackageState.size(); m++){
                            if(mService.mUnInstallPackageState.get(m).getappId().equals(_appId)){
                                Log.d(TAG, "Setting package name to uninstall state object in wgtOnly:" + hPackageName);
                                mService.mUnInstallPackageState.get(m).setPackageName(hPackageName);
                                break;
                            }
                        }
                        break;
                    }

                    // Only the first record whose name matches is updated. Records with a null
                    // name are skipped with a log line.
                    case MESSAGE_BAPP_UNINSTALLING_STATE:
                        String packageName_UninstallingState = msg.getData().getString(
                                "hPackageName");
                        int Uninstall_state = msg.getData().getInt("state");

                        Log.d(TAG, "MESSAGE_BAPP_UNINSTALLING_STATE hPackageName : "
                                + packageName_UninstallingState + ", state :" + Uninstall_state);
                        for (int m = 0; m < uninstall_state_count; m++) {
                            String iPackageName_UninstallingState = mService.mUnInstallPackageState.get(m).getPackageName();
                            if (iPackageName_UninstallingState != null
                                    && iPackageName_UninstallingState.equals(packageName_UninstallingState)) {
                                android.util.Log.d(TAG, "index = " + m
                                        + ", Uninstall_state : " + Uninstall_state);
                                mService.mUnInstallPackageState.get(m).setUnInstallingState(
                                        Uninstall_state);

                                break;
                            } else if (iPackageName_UninstallingState == null) {
                                Log.d(TAG, "package name null in install state object ");
                            }
                        }
                        break;
                    // The callback stored in the new record is whatever unInstallObserver holds at
                    // this moment: the observer of the latest removeApp call, or the logging
                    // default from onCreate.
                    case MESSAGE_CREATE_UNINSTALL_STATE_OBJECT:
                        String hPackageName_UnInstall = msg.getData().getString("hPackageName");
                        String _appID = msg.getData().getString("_appId");

                        Log.d(TAG, "MESSAGE_CREATE_UNINSTALL_STATE_OBJECT, packageName: "
                                + hPackageName_UnInstall);

                        // The two int arguments are not kept by UnInstallPackageState. Only the
                        // name, app ID and callback are stored.
                        mService.mUnInstallPackageState.add(mService.new UnInstallPackageState(hPackageName_UnInstall,
                                INSTALL_INSTALLING, 0, _appID, mService.unInstallObserver));
                        break;

                    // Notifies and removes the first record whose name matches. Records with a
                    // null name that come before it are removed without a callback. For example,
                    // with [null, "a"] and a result for "a": index 0 is removed, the count drops
                    // to 1 and m steps back to 0, then "a" at index 0 matches, is notified and is
                    // removed.
                    case MESSAGE_BAPP_UNINSTALL_RESULT:
                        final String packageName_uninstallresult = msg.getData().getString("hPackageName");
                        int returnCode_Uninstall = msg.getData().getInt("returnCode");

                        Log.d(TAG, "MESSAGE_BAPP_UNINSTALL_RESULT hPackageName : "
                                + packageName_uninstallresult + ", returnCode : " + returnCode_Uninstall);

                        android.util.Log.d(TAG, "MESSAGE_BAPP_UNINSTALL_RESULT mUnInstallPackageState_count" + uninstall_state_count);

                        for (int m = 0; m < uninstall_state_count; m++) {
                            String jPackageName_Uninstall = mService.mUnInstallPackageState.get(m).getPackageName();
                            if (jPackageName_Uninstall != null && jPackageName_Uninstall.equals(packageName_uninstallresult)) {
                                try {
                                    android.util.Log.d(TAG, "return Uninstall callback hpackageName : "
                                            + packageName_uninstallresult);
                                    mService.mUnInstallPackageState.get(m).getUnInstallCallback().packageUnInstalled(packageName_uninstallresult, returnCode_Uninstall);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                                android.util.Log.d(TAG, "index = " + m + ", returnCode : "
                                        + returnCode_Uninstall);
                                UnInstallPackageState temp_unInstallPackageState_obj = mService.mUnInstallPackageState
                                        .get(m);
                                mService.mUnInstallPackageState.remove(m);
                                break;
                            } else if (jPackageName_Uninstall == null) {
                                Log.d(TAG, "package name null in Uninstall state object ");
                                mService.mUnInstallPackageState.remove(m);
                                uninstall_state_count = mService.mUnInstallPackageState.size();
                                // Stepping back keeps the element that shifted into index m from
                                // being skipped on the next iteration.
                                m--;
                            }
                        }
                        break;
                    // Only the first record with a matching name is updated. getInstallingState
                    // later returns this value to the store.
                    case MESSAGE_BAPP_INSTALLING_STATE:
                        String packageName_InstallingState = msg.getData().getString("hPackageName");
                        int state = msg.getData().getInt("state");

                        Log.d(TAG, "MESSAGE_BAPP_INSTALLING_STATE hPackageName : "
                                + packageName_InstallingState + ", state :" + state);
                        for (int m = 0; m < install_state_count; m++) {
                            String iPackageName_InstallingState = mService.mInstallPackageState
                                    .get(m).getPackageName();
                            if (iPackageName_InstallingState != null
                                    && iPackageName_InstallingState
                                    .equals(packageName_InstallingState)) {
                                android.util.Log.d(TAG, "index = " + m + ", state : "
                                        + state);
                                mService.mInstallPackageState.get(m).setInstallingState(
                                            state);
                                break;
                            } else if (iPackageName_InstallingState == null) {
                                Log.d(TAG, "package name null in install state object ");
                            }
                        }
                        break;

                    // New records start as INSTALL_INSTALLING with result 0 and transfer ID 0.
                    // They take installObserver as it stands now, which is the callback of the
                    // latest install call.
                    case MESSAGE_CREATE_INSTALL_STATE_OBJECT: {
                        final String  hPackageName = msg.getData().getString(
                                "hPackageName");
                        String filePath = msg.getData().getString("filePath");
                        Log.d(TAG, "MESSAGE_CREATE_INSTALL_STATE_OBJECT, packageName: "
                                + hPackageName
                                + ", filePath: " + filePath);

                        mService.mInstallPackageState.add(mService.new installPackageState(hPackageName,INSTALL_INSTALLING,0,filePath,mService.installObserver));
                        break;
                    }
                    // Matches by file path because a record created for a widget-only install may
                    // carry no package name. Once the name is set, the installing-state and result
                    // messages, which match by name, can find the record.
                    case MESSAGE_SET_PACKAGE_NAME_WGT_ONLY:
                        final String hPackageName_wgt = msg.getData().getString("hPackageName");
                        String filePathWGT = msg.getData().getString("filePath");
                        for(int m =0; m< mService.mInstallPackageState.size(); m++){
                            if(mService.mInstallPackageState.get(m).getFilepath() != null && mService.mInstallPackageState.get(m).getFilepath().equals(filePathWGT)){
                                Log.d(TAG, "Setting package name to install state object in wgtOnly:" + hPackageName_wgt);
                                mService.mInstallPackageState.get(m).setPackageName(hPackageName_wgt);
                                break;
                            }
                        }

                        break;
                    // A connection-state broadcast ends every pending install. arg1 is stored as
                    // both the result and the state, each callback receives arg1, and the list is
                    // then emptied.
                    case MESSAGE_BAPP_CONNECTED_STATE:
                        install_object = msg.arg1;
                        Log.d(TAG, "MESSAGE_BAPP_CONNECTED_STATE, state: " + install_object );
                        for (int m = 0; m < install_state_count; m++) {
                            mService.mInstallPackageState.get(m).setInstalledResult(install_object);
                            mService.mInstallPackageState.get(m).setInstallingState(install_object);
                            try {
                                mService.mInstallPackageState.get(m).getInstallCallback().packageInstalled(mService.mInstallPackageState.get(m).getPackageName(), install_object);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        mService.mInstallPackageState.clear();
                        break;

                    // Notifies and removes the first record whose name matches. Each record with a
                    // null name before it is also notified, using the reported name and code, and
                    // removed. For example, with [null (cbA), "x" (cbB)] and result 0 for "x": cbA
                    // gets ("x", 0) and is removed, m steps back to 0, then cbB gets ("x", 0) and
                    // is removed, leaving the list empty.
                    case MESSAGE_BAPP_INSTALL_RESULT:
                        final String packageName = msg.getData().getString("hPackageName");
                        int returnCode = msg.getData().getInt("returnCode");

                        Log.d(TAG, "MESSAGE_BAPP_INSTALL_RESULT hPackageName : " + packageName + ", returnCode : " + returnCode);
                        for (int m = 0; m < install_state_count; m++) {
                            String jPackageName = mService.mInstallPackageState.get(m).getPackageName();
                            if (jPackageName != null && jPackageName.equals(packageName)) {
                                try {
                                    Log.d(TAG,"return install callback hpackageName : " + packageName);
                                    mService.mInstallPackageState.get(m).getInstallCallback().packageInstalled(packageName, returnCode);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                                android.util.Log.d(TAG, "index = " + m + ", returnCode : " + returnCode);

                                mService.mInstallPackageState.remove(m);
                                break;
                            } else if (jPackageName == null) {
                                android.util.Log.d(TAG, "package name null in install state object ");
                                try {
                                    Log.d(TAG,"return install callback hpackageName : " + packageName);
                                    mService.mInstallPackageState.get(m).getInstallCallback().packageInstalled(packageName, returnCode);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                                mService.mInstallPackageState.remove(m);
                                install_state_count = mService.mInstallPackageState.size();
                                m--;
                            }
                        }
                        break;

                    // msg.obj must hold an Integer for this cast to unbox. Resetting the ID to 0
                    // makes cancelInstall refuse to cancel a transfer that has already completed.
                    case MESSAGE_FILE_TRANSFER_COMPLETE:
                        final int completedTransferID = (int)msg.obj;
                        Log.d(TAG, "MESSAGE_FILE_TRANSFER_COMPLETE, transferID = " + completedTransferID);
                        for(int m =0; m<install_state_count; m++){
                            if(mService.mInstallPackageState.get(m).getTransferID() == completedTransferID) {
                                Log.d(TAG, "MESSAGE_FILE_TRANSFER_COMPLETE setTransferID to 0" );
                                mService.mInstallPackageState.get(m).setTransferID(0);
                                break;
                            }
                        }
                        break;

                    // Stores the transfer ID on the first record whose file path matches.
                    // cancelInstall needs a non-zero, non -1 ID to cancel sending the file.
                    case MESSAGE_FILE_TRANSFER_ID: {
                        int transferID_installState = msg.getData().getInt("id");
                        String filePath = msg.getData().getString("filePath");
                        Log.d(TAG, "MESSAGE_FILE_TRANSFER_ID, transferID = " + transferID_installState + ", filePath = " + filePath);
                        for(int m =0; m<install_state_count; m++){
                            String sentFilepath = mService.mInstallPackageState.get(m).getFilepath();
                            if (sentFilepath != null && sentFilepath.equals(filePath)) {
                                Log.d(TAG, "MESSAGE_FILE_TRANSFER_ID save transferID :" + transferID_installState);
                                mService.mInstallPackageState.get(m).setTransferID(transferID_installState);
                                break;
                            } else if (sentFilepath == null) {
                                Log.d(TAG,"filepath is null in install state object ");
                            }
                        }
                        break;
                    }

                    // Attaches the file path to the record matching by package name. The path is
                    // what the transfer-ID message matches on, and it is the file that
                    // cancelInstall deletes.
                    case MESSAGE_SET_FILE_PATH:
                        final String hPackageNameFilepath = msg.getData().getString("hPackageName");
                        String filepathToPackage = msg.getData().getString("filePath");
                        Log.d(TAG, "MESSAGE_SET_FILE_PATH, hPackageName : " + hPackageNameFilepath + "filePath:" + filepathToPackage);
                        for (int m = 0; m < install_state_count; m++) {
                            String kPackageName = mService.mInstallPackageState.get(m).getPackageName();
                            if (kPackageName != null && kPackageName.equals(hPackageNameFilepath)) {
                                android.util.Log.d(TAG,hPackageNameFilepath + " found in install state list, Setting the file path");
                                mService.mInstallPackageState.get(m).setFilePath(filepathToPackage);
                                break;
                            } else if (kPackageName == null) {
                                android.util.Log.d(TAG, "package name null in install state object ");
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Holds the service weakly for the same reason as HMInstallStateHandler. Its only case answers
     * the storage checks queued by checkGearState.
     */
    public static class HMGearStateHandler extends Handler {
        private WeakReference<HMSamsungAppStoreService> mService;

        public HMGearStateHandler(HMSamsungAppStoreService Service) {
            mService = new WeakReference<HMSamsungAppStoreService>(Service);
        }

        @Override
        public void handleMessage(Message msg) {
            HMSamsungAppStoreService mService = this.mService.get();

            if (mService != null) {
                android.util.Log.d(TAG, "handleMessage");
                switch (msg.what) {

                    // Only the oldest waiting storage request gets a callback, with code 0, the
                    // value of INSTALL_SPACE_AVAILABLE. The list is emptied before that callback,
                    // so every other queued request is dropped without a callback.
                    case MESSAGE_BAPP_GEAR_STORAGE_RESULT:
                        String remainStorage = msg.getData().getString("remainStorage");
                        int returnCode = msg.getData().getInt("returnCode");
                        GearStorageState firstState = null;
                        // Locks the service instance, the same lock checkGearState takes when
                        // adding. Taking the first request and clearing the list therefore happen
                        // as one step, and the callback runs outside the lock.
                        synchronized (mService) {
                            if (mService.mGearStorageState != null && mService.mGearStorageState.size() >= 1) {
                                firstState = mService.mGearStorageState.get(0);
                                mService.mGearStorageState.clear();
                            }
                        }
                        if (firstState != null) {
                            String packageName = firstState.mPackageName;
                            try {
                                firstState.mObserver.packageInstalled(packageName, 0);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }


    /**
     * The lists must exist before any handler message arrives, because HMInstallStateHandler reads
     * the sizes of both lists unconditionally. The observers start as the logging defaults.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        android.util.Log.d(TAG, "onCreate()");
        installObserver = new CheckAppInstallResultObserver();
        mInstallPackageState = new ArrayList<installPackageState>();

        mGearStorageState = new ArrayList<GearStorageState>();

        unInstallObserver = new CheckAppUnInstallResultObserver();
        mUnInstallPackageState = new ArrayList<UnInstallPackageState>();
    }

    /**
     * Registers both handlers with the package manager of the currently connected device. If none
     * resolves, nothing is registered until checkInstalledWGTVersion registers them.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind() called ");
        IPackageManager pm = getPMInstance();
        if (pm != null) {
            pm.setCheckInstallStatusHandler(mHandler);
            pm.setCheckGearStateHandler(mGearHandler);
        } else {
            Log.d(TAG, "IPackageManager instance is null in onBind");
        }
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "onUnbind(intent) called ");
        return super.onUnbind(intent);
    }

    /**
     * Passing null detaches the handlers so the package manager stops posting to this instance.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy() called ");
        IPackageManager pm = getPMInstance();
        if (pm != null) {
            pm.setCheckInstallStatusHandler(null);
            pm.setCheckGearStateHandler(null);
        } else {
            Log.d(TAG, "IPackageManager instance is null in onDestroy");
        }
        super.onDestroy();
    }

    /**
     * Pending install record. Messages find it by package name, file path or transfer ID, and it
     * keeps the caller's callback until a result or connection-state message removes it.
     */
    private class installPackageState{
        String mPackageName = null;
        int mInstallingState = 0;
        int mInstalledResult = 0;
        String mFilePath = null;
        ICheckAppInstallStateCallback mInstallCallback = null;
        /**
         * 0 means no active transfer. It is set by MESSAGE_FILE_TRANSFER_ID and reset to 0 by
         * MESSAGE_FILE_TRANSFER_COMPLETE.
         */
        int mTransferID;

        public installPackageState(String hPackageName, int iInstallingState, int iInstalledResult, String filePath, ICheckAppInstallStateCallback Callback){
            this.mPackageName = hPackageName;
            this.mInstallingState = iInstallingState;
            this.mInstalledResult = iInstalledResult;
            this.mFilePath = filePath;
            this.mTransferID = 0;
            this.mInstallCallback = Callback;
        }

        public void setInstallingState(int iInstallingState){
            this.mInstallingState = iInstallingState;
        }

        public void setInstalledResult(int Result){
            this.mInstalledResult = Result;
        }

        public void setTransferID(int transferID){
            this.mTransferID = transferID;
        }

        public void setPackageName(String hPackageName){
            this.mPackageName = hPackageName;
        }

        public void setFilePath(String filePath){
            this.mFilePath = filePath;
        }

        public String getPackageName(){
            return mPackageName;
        }

        public int getInstallingState(){
            return mInstallingState;
        }

        public int getInstalledState(){
            return mInstalledResult;
        }

        public int getTransferID(){
            return mTransferID;
        }

        public String getFilepath(){
            return mFilePath;
        }

        public ICheckAppInstallStateCallback getInstallCallback(){
            return mInstallCallback;
        }
    };

    /**
     * One waiting storage check queued by checkGearState. The storage handler reads the package
     * name and observer.
     */
    private class GearStorageState {
        String mPackageName;
        String mFileSize;
        ICheckAppInstallStateCallback mObserver;

        public GearStorageState(String hPackageName, String filesize,
                                ICheckAppInstallStateCallback Callback) {
            this.mPackageName = hPackageName;
            this.mFileSize = filesize;
            this.mObserver = Callback;

        }
    }
    ;

    /**
     * Pending uninstall record, matched by app ID when its package name is set, and by package
     * name for state and result messages.
     */
    private class UnInstallPackageState {
        String mPackageName = null;
        String mappID = null;
        ICheckAppUnInstallStateCallback mUnInstallCallback = null;

        public UnInstallPackageState(String hPackageName, int iInstallingState,
                                     int iInstalledResult, String appId, ICheckAppUnInstallStateCallback Callback) {
            this.mPackageName = hPackageName;
            this.mappID = appId;
            this.mUnInstallCallback = Callback;
        }

        public void setUnInstallingState(int iUninstallingState) {
        }

        ;

        public void setPackageName(String hPackageName) {
            this.mPackageName = hPackageName;
        }

        ;

        public String getPackageName() {
            return mPackageName;
        }

        ;

        public String getappId() {
            return mappID;
        }

        ;

        public ICheckAppUnInstallStateCallback getUnInstallCallback() {
            return mUnInstallCallback;
        }
        ;
    }
    ;



    /**
     * Resolves the device ID of the connected wearable of the type passed to
     * getConnectedDeviceIdByType, then the package manager for that ID. Every caller checks the
     * result for null before using it.
     */
    private IPackageManager getPMInstance() {
        String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType(
                "Gear");
        IPackageManager pm = CommonUtils.getPackageManager(deviceId);
        android.util.Log.d(TAG,"Device id instance for getPMInstance()-->" + deviceId);
        return pm;
    }

    /**
     * Binder interface given to clients in onBind. Every method except isAppExecutable first runs
     * checkUidForBind. Binder calls arrive on binder threads, not on the handler's looper.
     */
    private final ICheckAppInstallState.Stub mBinder = new ICheckAppInstallState.Stub() {
        // Returns at once and installs on a new thread. The sPMLock block serializes this with the
        // other threaded install calls, so installObserver and the package manager call change
        // together. A refused caller gets no callback.
        @Override
        public void installViaPackageName(final String packageName, final ICheckAppInstallStateCallback iObserver) throws RemoteException
        {
            Log.d(TAG,"installViaPackageName(), packagename: "+packageName);
            if (checkUidForBind()) {
                try {
                    android.util.Log.d(TAG, "installViaPackageName() start");
                    new Thread("THR:" + "SamsungAppStore") {
                        public void run() {
                            synchronized (HMApplication.sPMLock) {
                                android.util.Log.d(TAG, "installApp() inside synchronized block");
                                installObserver = iObserver;
                                IPackageManager pm = getPMInstance();
                                if (pm != null) {
                                    // No result is returned here. The outcome arrives later
                                    // through the handler messages and the record's callback.
                                    pm.installApp("", packageName, null, 1);
                                } else {
                                    android.util.Log.d(TAG, "IPackageManager instance is null in installViaPackageName ");
                                    try {
                                        // Without a package manager, the caller hears -1002
                                        // directly, since no record will ever be created for this
                                        // request.
                                        iObserver.packageInstalled(packageName, INSTALL_FAIL_SAP_CONNECTION);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }.start();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                android.util.Log.d(TAG, "installViaPackageName() is denied since caller has not permission");
            }
        }

        // Runs on a new thread under sPMLock. The checks depend on the transport of the connected
        // device: a Bluetooth link that passes the power-saving check queues the file on
        // InstallationQueue, and every other case calls back at once with a failure code. Failure
        // callbacks pass the file path in the package-name argument.
        @Override
        public void installWGT(final String filePath, final ICheckAppInstallStateCallback iObserver) throws RemoteException
        {
            Log.d(TAG,"installWGT(), packagename: "+filePath);
            if (checkUidForBind()) {
                try {
                    Log.d(TAG, "installWGT() start");
                    new Thread("THR:" + "SamsungAppStore2") {
                        public void run() {
                            synchronized (HMApplication.sPMLock) {
                                android.util.Log.d(TAG, "installWGT() inside synchronized block");
                                installObserver = iObserver;
                                IPackageManager pm = getPMInstance();
                                // The device ID is resolved again here to read its connection type
                                // from SAPHolder, which decides the branch taken below.
                                String connectedDeviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType(
                                        "Gear");
                                int connectedTransport = SAPHolder.getCMConnectType(connectedDeviceId);

                                // 2: Bluetooth transport, 16: remote (SCS) transport
                                if (Constant.TRANSPORT_BT == connectedTransport) {
                                    android.util.Log.d(TAG, "GlobalConstants.TRANSPORT_BT");
                                    if (CommonUtils.isUltraPowerSavingMode()) {
                                        android.util.Log.d(TAG, "Install Rejected, reason of Gear is in UPS mode");
                                        installObserver(filePath, iObserver, INSTALL_FAIL_STATUS_UPSMODE);

                                    } else {
                                        if (pm != null) {
                                            // The package manager is only checked for null here.
                                            // The install itself goes through the shared
                                            // InstallationQueue as an application stub carrying
                                            // the path and flags.
                                            InstallationQueue queue = InstallationQueue.getInstance(HMApplication.getAppContext());
                                            IWearableApplication application = queue.getApplicationStubInstance();
                                            application.setDownloadedPath(filePath);
                                            application.setFromWhere(1);
                                            application.setWgtInApk(false);
                                            queue.addApp(application);
                                        } else {
                                            // In this branch the caller gets no callback.
                                            android.util.Log.d(TAG, "IPackageManager instance is null in installWGT ");
                                        }
                                    }
                                } else if (Constant.TRANSPORT_SCS == connectedTransport) {
                                    android.util.Log.d(TAG, "Install Rejected, reason of Gear is in SCS");
                                    installObserver(filePath, iObserver, INSTALL_FAIL_STATUS_REMOTE);
                                } else {
                                    installObserver(filePath, iObserver, INSTALL_FAIL_SAP_CONNECTION);
                                }
                            }
                        }
                    }.start();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                android.util.Log.d(TAG, "installWGT() is denied since caller has not permission");
            }
        }

        // Forwards the popup flag only when the caller passes the check and a package manager
        // exists. Otherwise it does nothing.
        @Override
        public void skipCompanionDeeplinkPopup(String packageName, boolean skipPopup) throws RemoteException {
            IPackageManager pm = getPMInstance();
            if(checkUidForBind() && pm != null) {
                pm.skipCompanionDeeplinkPopup(packageName, skipPopup);
            }
        }

        // Same flow as installWGT, but the file comes as a Uri. Its path string is computed before
        // the thread starts, and the queue entry receives both the string and the Uri.
        @Override
        public void installWGTOverN(final Uri uriPath, final ICheckAppInstallStateCallback iObserver) throws RemoteException
        {
            Log.d(TAG,"installWGTOverN(), packagename: "+uriPath.getPath());
            if (checkUidForBind()) {
                try {
                    android.util.Log.d(TAG, "installWGT() start");
                    final String filePath = uriPath.getPath();
                    new Thread("THR:" + "SamsungAppStore6") {
                        public void run() {
                            synchronized (HMApplication.sPMLock) {
                                android.util.Log.d(TAG, "installWGT() inside synchronized block");
                                installObserver = iObserver;
                                IPackageManager pm = getPMInstance();
                                String connectedDeviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType(
                                        "Gear");
                                int connectedTransport = SAPHolder.getCMConnectType(connectedDeviceId);

                                if (Constant.TRANSPORT_BT == connectedTransport) {
                                    android.util.Log.d(TAG, "GlobalConstants.TRANSPORT_BT");
                                    if (CommonUtils.isUltraPowerSavingMode()) {
                                        android.util.Log.d(TAG, "Install Rejected, reason of Gear is in UPS mode");
                                        installObserver(filePath, iObserver, INSTALL_FAIL_STATUS_UPSMODE);

                                    } else {
                                        if (pm != null) {
                                            InstallationQueue queue = InstallationQueue.getInstance(HMApplication.getAppContext());
                                            IWearableApplication application = queue.getApplicationStubInstance();
                                            // Two overloads of setDownloadedPath: one takes the
                                            // path string, the other the Uri.
                                            application.setDownloadedPath(filePath);
                                            application.setDownloadedPath(uriPath);
                                            application.setFromWhere(1);
                                            application.setWgtInApk(false);
                                            queue.addApp(application);
                                        } else {
                                            android.util.Log.d(TAG, "IPackageManager instance is null in installWGT ");
                                        }
                                    }
                                } else if (Constant.TRANSPORT_SCS == connectedTransport) {
                                    android.util.Log.d(TAG, "Install Rejected, reason of Gear is in SCS");
                                    installObserver(filePath, iObserver, INSTALL_FAIL_STATUS_REMOTE);
                                } else {
                                    installObserver(filePath, iObserver, INSTALL_FAIL_SAP_CONNECTION);
                                }
                            }
                        }
                    }.start();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                android.util.Log.d(TAG, "installWGT() is denied since caller has not permission");
            }
        }

        // Same flow as installWGTinAPK, but with a Uri. The queued entry carries the path string,
        // the Uri, the package name and wgtInApk set to true.
        @Override
        public void installWGTinAPKOverN(final String packageName, final Uri uriPath, final ICheckAppInstallStateCallback iObserver) throws RemoteException {
            Log.d(TAG,"installWGTinAPKOverN(), packagename: "+packageName);
            if (checkUidForBind()) {
                try {
                    android.util.Log.d(TAG, "installWGTinAPKOverN() start");
                    final String filePath = uriPath.getPath();

                    new Thread("THR:" + "SamsungAppStore7") {
                        public void run() {
                            synchronized (HMApplication.sPMLock) {
                                android.util.Log.d(TAG, "installWGTinAPKOverN() inside synchronized block");
                                installObserver = iObserver;
                                IPackageManager pm = getPMInstance();
                                String connectedDeviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType(
                                        "Gear");
                                int connectedTransport = SAPHolder.getCMConnectType(connectedDeviceId);

                                if (Constant.TRANSPORT_BT == connectedTransport) {
                                    android.util.Log.d(TAG, "GlobalConstants.TRANSPORT_BT");
                                    if (CommonUtils.isUltraPowerSavingMode()) {
                                        android.util.Log.d(TAG, "Install Rejected, reason of Gear is in UPS mode");
                                        installObserver(filePath, iObserver, INSTALL_FAIL_STATUS_UPSMODE);

                                    } else {
                                        if (pm != null) {
                                            InstallationQueue queue = InstallationQueue.getInstance(HMApplication.getAppContext());
                                            IWearableApplication application = queue.getApplicationStubInstance();
                                            application.setDownloadedPath(uriPath);
                                            application.setDownloadedPath(filePath);
                                            application.setFromWhere(1);
                                            application.setWgtInApk(true);
                                            application.setPackageName(packageName);
                                            queue.addApp(application);
                                        } else {
                                            android.util.Log.d(TAG, "IPackageManager instance is null in installWGTinAPKOverN");
                                        }
                                    }
                                } else if (Constant.TRANSPORT_SCS == connectedTransport) {
                                    android.util.Log.d(TAG, "Install Rejected, reason of Gear is in SCS");
                                    installObserver(filePath, iObserver, INSTALL_FAIL_STATUS_REMOTE);
                                } else {
                                    installObserver(filePath, iObserver, INSTALL_FAIL_SAP_CONNECTION);
                                }
                            }
                        }
                    }.start();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                android.util.Log.d(TAG, "installWGTinAPK() is denied since caller has not permission");
            }
        }


        // Returns null when the caller is refused, no package manager resolves, or the lookup
        // throws. Exceptions are caught and only printed.
        @Override
        public String checkInstalledWGTVersionName(String packageName) throws RemoteException {
            String version = null;
            if (checkUidForBind()) {
                try {
                    android.util.Log.d(TAG, "checkInstalledWGTVersionName() start");
                    IPackageManager pm = getPMInstance();
                    if(pm != null) {
                        version = pm.getWGTOnlyVersionName(packageName);
                    } else {
                        android.util.Log.d(TAG, "IPackageManager instance is null in checkInstalledWGTVersionName");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (version != null)
                    Log.d(TAG,"checkInstalledWGTVersionName(), packageName :"+packageName + ", version: "+version);
            } else {
                android.util.Log.d(TAG, "checkInstalledWGTVersionName() is denied since caller has not permission");
            }
            return version;
        }
        // Asks the package manager for the device state first. A non-zero state is sent straight
        // back through the callback. A zero state queues the request and asks for storage, and
        // HMGearStateHandler answers it. A missing package manager yields -1002, and a refused
        // caller gets nothing.
        @Override
        public void checkGearState(String packageName, String fileSize, final ICheckAppInstallStateCallback iObserver) throws RemoteException
        {
            if (checkUidForBind()) {
                IPackageManager pm = getPMInstance();
                android.util.Log.d(TAG, "checkGearState = " + pm);
                if (pm != null) {
                    int stateResult = pm.checkGMState();
                    if (stateResult != 0) {
                        iObserver.packageInstalled(packageName, stateResult);
                    } else {
                        // The list may have been replaced with null elsewhere, so it is recreated
                        // before adding. The add happens under the same lock the storage handler
                        // clears under.
                        synchronized (HMSamsungAppStoreService.this) {
                            if(mGearStorageState == null) mGearStorageState = new ArrayList<GearStorageState>();
                            mGearStorageState.add(new GearStorageState(packageName, fileSize, iObserver));
                        }
                        // Called after the request is queued, so the storage result can never
                        // arrive before its request is in the list.
                        pm.checkGearStorageState() ;
                    }
                } else {
                    iObserver.packageInstalled(packageName, INSTALL_FAIL_SAP_CONNECTION);
                }
            }
        }

        // Same flow as installWGT, except the queued entry is marked wgtInApk and carries the
        // package name.
        @Override
        public void installWGTinAPK(final String packageName, final String filePath, final ICheckAppInstallStateCallback iObserver) throws RemoteException
        {
            Log.d(TAG,"installWGTinAPK(), packagename: "+packageName);
            if (checkUidForBind()) {
                try {
                    android.util.Log.d(TAG, "installWGTinAPK() start");
                    new Thread("THR:" + "SamsungAppStore3") {
                        public void run() {
                            synchronized (HMApplication.sPMLock) {
                                android.util.Log.d(TAG, "installWGTinAPK() inside synchronized block");
                                installObserver = iObserver;
                                IPackageManager pm = getPMInstance();
                                String connectedDeviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType(
                                        "Gear");
                                int connectedTransport = SAPHolder.getCMConnectType(connectedDeviceId);

                                if (Constant.TRANSPORT_BT == connectedTransport) {
                                    android.util.Log.d(TAG, "GlobalConstants.TRANSPORT_BT");
                                    if (CommonUtils.isUltraPowerSavingMode()) {
                                        android.util.Log.d(TAG, "Install Rejected, reason of Gear is in UPS mode");
                                        installObserver(filePath, iObserver, INSTALL_FAIL_STATUS_UPSMODE);

                                    } else {
                                        if (pm != null) {
                                            InstallationQueue queue = InstallationQueue.getInstance(HMApplication.getAppContext());
                                            IWearableApplication application = queue.getApplicationStubInstance();
                                            application.setDownloadedPath(filePath);
                                            application.setFromWhere(1);
                                            application.setWgtInApk(true);
                                            application.setPackageName(packageName);
                                            queue.addApp(application);
                                        } else {
                                            android.util.Log.d(TAG, "IPackageManager instance is null in installWGTinAPK");
                                        }
                                    }
                                } else if (Constant.TRANSPORT_SCS == connectedTransport) {
                                    android.util.Log.d(TAG, "Install Rejected, reason of Gear is in SCS");
                                    installObserver(filePath, iObserver, INSTALL_FAIL_STATUS_REMOTE);
                                } else {
                                    installObserver(filePath, iObserver, INSTALL_FAIL_SAP_CONNECTION);
                                }
                            }
                        }
                    }.start();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                android.util.Log.d(TAG, "installWGTinAPK() is denied since caller has not permission");
            }
        }

        // Reports an immediate refusal. The first argument is whatever identifier the caller
        // passed in, which is the file path at every call site here. A RemoteException from a dead
        // caller is printed and ignored.
        private void installObserver(String filePath, ICheckAppInstallStateCallback iObserver, int resultCode) {
            try {
                iObserver.packageInstalled(filePath, resultCode);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // Unlike the other install calls, this runs on the binder thread itself, without sPMLock,
        // and passes the path and OS version directly to the package manager rather than through
        // InstallationQueue.
        @Override
        public void installWGTinAPKFromGearStore(final String packageName, final String filePath, final String gearOsVersion, final ICheckAppInstallStateCallback iObserver) throws RemoteException
        {
            Log.d(TAG,"installWGTinAPKFromGearStore(), packagename: "+packageName);
            if (checkUidForBind()) {
                try {
                    android.util.Log.d(TAG, "installWGTinAPKFromGearStore() start");
                    installObserver = iObserver;
                    IPackageManager pm = getPMInstance();
                    String connectedDeviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType(
                            "Gear");
                    int connectedTransport = SAPHolder.getCMConnectType(connectedDeviceId);

                    if (Constant.TRANSPORT_BT == connectedTransport) {
                        android.util.Log.d(TAG, "GlobalConstants.TRANSPORT_BT");
                        if (CommonUtils.isUltraPowerSavingMode()) {
                            android.util.Log.d(TAG, "Install Rejected, reason of Gear is in UPS mode");
                            installObserver(filePath, iObserver, INSTALL_FAIL_STATUS_UPSMODE);

                        } else {
                            if (pm != null) {
                                // On success, the result again arrives through the handler
                                // messages and the records.
                                pm.installAppWithSignatureFromGearStore("", packageName, filePath, 1, gearOsVersion);
                            } else {
                                android.util.Log.d(TAG, "IPackageManager instance is null in installWGTinAPKFromGearStore");
                            }
                        }
                    } else if(Constant.TRANSPORT_SCS == connectedTransport){
                        android.util.Log.d(TAG, "Install Rejected, reason of Gear is in SCS");
                        installObserver(filePath, iObserver, INSTALL_FAIL_STATUS_REMOTE);
                    } else{
                        installObserver(filePath, iObserver, INSTALL_FAIL_SAP_CONNECTION);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                android.util.Log.d(TAG, "installWGTinAPKFromGearStore() is denied since caller has not permission");
            }
        }

        // The loop has no break, so when several records share the name, the last one wins. It
        // returns 0 when no record matches.
        @Override
        public int getInstallingState(String packageName) throws RemoteException {
            final String hPackageName = packageName;
            android.util.Log.d(TAG, "getInstallingState()");
            if (checkUidForBind()) {
                int install_state = 0;
                int mInstallPackageCount = mInstallPackageState.size();
                for (int i = 0; i < mInstallPackageCount; i++) {
                    if (mInstallPackageState.get(i).getPackageName() != null && mInstallPackageState.get(i).getPackageName().equals(hPackageName)) {
                        install_state = mInstallPackageState.get(i).getInstallingState();
                        android.util.Log.d(TAG, "getInstalledResult() STATE = " + install_state);
                    }
                }

                return install_state;
            } else {
                android.util.Log.d(TAG, "getInstallingState()"
                        + "is denied since caller has not permission");
                return DUMMY_VALUE_INT;
            }
        }

        // Returns the stored result of the last record with a matching name, or 0 when none
        // matches. Only MESSAGE_BAPP_CONNECTED_STATE sets a result, and that message also empties
        // the list.
        @Override
        public int getInstalledResult(String packageName) throws RemoteException {
            final String hPackageName = packageName;
            android.util.Log.d(TAG, "getInstalledResult()");
            if (checkUidForBind()) {
                int returnCode = 0;
                int mInstallPackageCount = mInstallPackageState.size();
                for (int i = 0; i < mInstallPackageCount; i++) {
                    if (mInstallPackageState.get(i).getPackageName() != null && mInstallPackageState.get(i).getPackageName().equals(hPackageName)) {
                        returnCode = mInstallPackageState.get(i).getInstalledState();
                        android.util.Log.d(TAG, "getInstalledResult(), returnCode = "
                                + returnCode);
                    }
                }

                return returnCode;
            } else {
                android.util.Log.d(TAG, "getInstalledResult() is denied since caller has not permission");
                return DUMMY_VALUE_INT;
            }
        }
        // A cancel is attempted only when the package appears in none of the five per-model
        // installed-app preference files. If it is found in any of them, or no pending record
        // matches, the callback is never called.
        @Override
        public void cancelInstall(String packageName, ICancelInstallCallback callback) throws RemoteException {
            Log.d(TAG,"cancelInstall called from samsung apps");
            String connectedDeviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType(
                    "Gear");
            // The model name is read from the per-device preference file. It becomes the prefix of
            // the preference file names below, so each watch model keeps separate lists.
            String currentWatchSet = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), connectedDeviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");
            if (checkUidForBind()) {
                Boolean ret = true;
                final int SUCCESS_CANCEL_INSTALL = 1;
                final int FAIL_CANCEL_INSTALL = -1;
                // getString returns "empty" when the key is missing. That default is how each list
                // below reports that the package is absent.
                SharedPreferences installedClockApplist = HMSamsungAppStoreService.this.getSharedPreferences(currentWatchSet+"_bnr_installed_clock_app",Context.MODE_PRIVATE);
                SharedPreferences installedWappApplist = HMSamsungAppStoreService.this.getSharedPreferences(currentWatchSet+"_bnr_installed_wapp_app",Context.MODE_PRIVATE);
                SharedPreferences installedFontApplist = HMSamsungAppStoreService.this.getSharedPreferences(currentWatchSet+"_bnr_installed_font_app",Context.MODE_PRIVATE);
                SharedPreferences installedTtsApplist = HMSamsungAppStoreService.this.getSharedPreferences(currentWatchSet+"_bnr_installed_tts_app",Context.MODE_PRIVATE);
                SharedPreferences installedImeApplist = HMSamsungAppStoreService.this.getSharedPreferences(currentWatchSet+"_bnr_installed_ime_app",Context.MODE_PRIVATE);
                String clockPackageName = installedClockApplist.getString(packageName, "empty");
                String wappPackageName = installedWappApplist.getString(packageName, "empty");
                String fontPackageName = installedFontApplist.getString(packageName, "empty");
                String ttsPackageName = installedTtsApplist.getString(packageName, "empty");
                String imePackageName = installedImeApplist.getString(packageName, "empty");

                if(!clockPackageName.equals("empty")){
                    ret = false;
                }else if(!wappPackageName.equals("empty")){
                    ret = false;
                }else if(!fontPackageName.equals("empty")){
                    ret = false;
                }else if(!ttsPackageName.equals("empty")){
                    ret = false;
                }else if(!imePackageName.equals("empty")){
                    ret = false;
                }else{
                    android.util.Log.d(TAG, "INVALID CASE PLEASE CHECK...");
                }
                android.util.Log.d(TAG,"pref_log cancelInstall() check pref installed_clock_app, installed_wapp_app (isNew " + ret + ")");
                // ret stays true only when every list returned "empty".
                if(ret){
                    android.util.Log.d(TAG,"cancelInstall() this app is not installed on watch, cancel-able");
                    int mInstallPackageCount = mInstallPackageState.size();
                    for (int i = 0; i < mInstallPackageCount; i++) {
                        if (mInstallPackageState.get(i).getPackageName() != null && mInstallPackageState.get(i).getPackageName().equals(packageName)) {
                            int installTransferID = mInstallPackageState.get(i).getTransferID();
                            android.util.Log.d(TAG,"cancelInstall() transfer id = "+ installTransferID);

                            // An ID of 0 means no transfer is in progress, either because none
                            // started or because MESSAGE_FILE_TRANSFER_COMPLETE reset it. Both 0
                            // and -1 report failure to the caller.
                            if(installTransferID == 0 || installTransferID == -1){
                                android.util.Log.d(TAG, "cancel install failed.");
                                callback.cancelInstallResult(packageName, FAIL_CANCEL_INSTALL);
                                return;
                            }

                            String filePath = mInstallPackageState.get(i).getFilepath();
                            ICHostManager host = ICHostManager.getInstance();

                            if(host != null) {
                                // If no host manager instance exists, the sending is not
                                // cancelled, but success is still reported on the next line.
                                host.cancelFileonSending(installTransferID, packageName);
                            }
                            callback.cancelInstallResult(packageName, SUCCESS_CANCEL_INSTALL);
                            // Deletes the local file at the record's path. A failed delete is only
                            // logged. The record itself stays in the list.
                            File INS_APK_File = new File(filePath);
                            if (INS_APK_File.exists()) {
                                if (!INS_APK_File.delete()) {
                                    android.util.Log.d(TAG, "Unable to delete file at: " +INS_APK_File.getAbsolutePath());
                                }
                            }
                            break;
                        }
                    }
                }
            }else{
                android.util.Log.d(TAG, "cancelInstall() is denied since caller has not permission");
            }

        }

        // Records the package as prepared by writing true under its name in a private preference
        // file. A refused caller changes nothing.
        @Override
        public void prepareInstall(String packageName) throws RemoteException {
            Log.d(TAG,"HMSamsungAppStoreService prepareInstall(), packagename: "+packageName);
            if (checkUidForBind()) {
                SharedPreferences sp = getSharedPreferences("prepared_install_from_samsungapps",MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean(packageName, true);
                // apply() writes to disk asynchronously, and the in-memory value is visible at
                // once.
                editor.apply();
            } else {
                android.util.Log.d(TAG, "prepareInstall() is denied since caller has not permission");
            }
        }

        // Besides returning the version, this re-registers both handlers. That attaches them when
        // onBind ran while no device was connected.
        @Override
        public String checkInstalledWGTVersion(String packageName) throws RemoteException {
            String version = null;

            if (checkUidForBind()) {
                try {
                    android.util.Log.d(TAG, "checkInstalledWGTVersion() start");
                    IPackageManager pm = getPMInstance();
                    if (pm != null) {
                        pm.setCheckInstallStatusHandler(mHandler);
                        pm.setCheckGearStateHandler(mGearHandler);
                        version = pm.getWGTOnlyVersion(packageName);
                    } else {
                        android.util.Log.d(TAG, "IPackageManager instance is null in checkInstalledWGTVersion");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (version != null)
                    Log.d(TAG, "checkInstalledWGTVersion(), packageName : " + packageName + ", version: " + version);
            } else {
                android.util.Log.d(TAG, "checkInstalledWGTVersion() is denied since caller has not permission");
            }
            return version;

        }

        // Returns null when the caller is refused or no package manager resolves.
        @Override
        public List<String> getInstalledWGTPackageInfo() throws RemoteException {
            List<String> info = null;
            if (checkUidForBind()) {
                Log.d(TAG, "getInstalledWGTPackageInfo() start");
                IPackageManager pm = getPMInstance();
                if (pm != null) {
                    info = pm.getInstalledWGTPackageInfo();
                } else {
                    android.util.Log.d(TAG, "IPackageManager instance is null in getInstalledWGTPackageInfo");
                }
            } else {
                android.util.Log.d(TAG, "getInstalledWGTPackageInfo() is denied since caller has not permission");
            }
            return info;
        }

        // Returns null for a refused caller and an empty string for an unknown code. The first
        // four values come from a preference file that is not scoped by device ID, unlike the
        // per-device file read in cancelInstall.
        @Override
        public String getWearableInfo(int requestedInfo) throws RemoteException {
            String value = "";
            if (checkUidForBind()) {
                SharedPreferences devicePref = HMSamsungAppStoreService.this.getSharedPreferences("bnr_wearableinfoforsamsungapps", Context.MODE_PRIVATE);
                String connectedDeviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
                if (devicePref != null) {
                    switch (requestedInfo) {
                        case WEARABLE_INFO_CSC_VERSION:
                            value = devicePref.getString("CSC", "");
                            break;
                        case WEARABLE_INFO_MODEL_NAME:
                            value = devicePref.getString("MODELNAME", "");
                            break;
                        case WEARABLE_INFO_SWVERSION:
                            value = devicePref.getString("SWVERSION", "");
                            break;
                        case WEARABLE_INFO_SERIAL:
                            value = devicePref.getString("SERIAL", "");
                            break;
                        case WEARABLE_INFO_GEAROSVERSION:
                            value = CommonUtils.getGearOSVersion(connectedDeviceId);
                            break;
                        case WEARABLE_INFO_FAKE_MODEL:
                            value = StatusUtils.getGearFakeModel(connectedDeviceId);
                            break;
                        // The Bluetooth device name is taken from a separate preference file and
                        // shortened by CommonUtils.getSimpleBTName.
                        case WEARABLE_INFO_GEARNAME:
                            SharedPreferences btPref = HMApplication.getAppContext().getSharedPreferences("bnr_deviceinfo", Context.MODE_PRIVATE);
                            String deviceName = btPref.getString("MODEL_NAME", "");
                            value = CommonUtils.getSimpleBTName(deviceName);
                            break;
                        // This code always answers "true" without consulting the device.
                        case WEARABLE_INFO_ISVOLTDEVICE:
                            value = "true";
                            break;
                        default:
                            break;
                    }
                }
                android.util.Log.d(TAG, "getWearableInfo(" + requestedInfo + ") returned:" + value);
           }else{
                android.util.Log.d(TAG, "getWearableInfo() is denied since caller has not permission");
                return null;
            }
            return value;
        }

        // Returns 1 when the package manager says the app is removable on the connected device,
        // and 0 otherwise, including for refused callers, a missing package manager and the
        // literal name "empty".
        @Override
        public int isAppRemovable(String packageName, String provider) throws RemoteException {
            android.util.Log.d(TAG,"isAppRemovable called in hostmanager");
            int isRemovable = 0;
            String connectedDeviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType(
                    "Gear");
            if (checkUidForBind()) {
                IPackageManager  pm = getPMInstance();
                android.util.Log.d(TAG,"pm = "+ pm);
                if (pm != null) {
                    if (packageName.equals("empty")) return 0;
                    pm.getWappsSetUpList(connectedDeviceId); // ensure that list is filled
                    pm.getClocksSetupList(connectedDeviceId);
                    // The wapps and clocks setup lists are loaded just before this check, so it
                    // runs against filled lists.
                    if(pm.isRemovable(connectedDeviceId,packageName))
                            isRemovable = 1;
                    else isRemovable = 0;
                    android.util.Log.d(TAG,"isAppRemovable "+ isRemovable);
                } else {
                    android.util.Log.d(TAG, "IPackageManager instance is null in installWGT ");
                }
            }
            return isRemovable;
        }

        // Stores the caller's observer before starting the uninstall. The record created later on
        // MESSAGE_CREATE_UNINSTALL_STATE_OBJECT picks up that observer. Without a package manager,
        // the caller gets no callback.
        @Override
        public void removeApp(String packageName, String provider, ICheckAppUnInstallStateCallback iObserver) throws RemoteException {
            android.util.Log.d(TAG, "removeApp(" + packageName + "," + provider + ")");
            if (checkUidForBind()) {
                unInstallObserver = iObserver;
                IPackageManager pm = getPMInstance();
                if (pm != null) {
                    pm.uninstallApp("", packageName, -1, true);
                }
            }
        }


        // Answers true for every input and does not check the caller.
        @Override
        public boolean isAppExecutable(String appName, boolean isProvider) throws RemoteException {
            android.util.Log.d(TAG,"isAppExecutable called in hostmanager");
            return true;
        }

        // Returns -1 when the device is not on a Bluetooth link. Otherwise it returns the code of
        // the last launch attempted, or 0 if none was attempted or the caller is refused. The
        // toasts are posted to a main-looper handler because this runs on a binder thread.
        @Override
        public int executeApp(String PackageName, boolean isProvider) throws RemoteException {
            int ret = 0;

            if (checkUidForBind()) {
                android.util.Log.d(TAG,"executeApp called in hostmanager"+PackageName+ " isProvider = "+isProvider);
                String connectedDeviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType(
                        "Gear");
                String currentWatchSet = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), connectedDeviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");
                Handler mExecuteHandler = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {

                        if (msg.what == EXECUTE_FAILED) {
                            Toast.makeText(HMApplication.getAppContext(), getString(R.string.connect_via_bluetooth), Toast.LENGTH_LONG).show();
                        } else if (msg.what == EXECUTE_SUCCESSED) {
                            Toast.makeText(HMApplication.getAppContext(), getString(R.string.check_your_gear), Toast.LENGTH_LONG).show();
                        }
                    }
                };


                // 2: Bluetooth transport
                if (SAPHolder.getCMConnectType(connectedDeviceId) != 2) {
                    android.util.Log.d(TAG, "executeApp called ,but It is not Connected.");
                    mExecuteHandler.sendEmptyMessage(EXECUTE_FAILED);
                    return -1;
                } else {
                    // The success toast is queued before any launch is tried, so it appears even
                    // if no package is found below.
                    mExecuteHandler.sendEmptyMessage(EXECUTE_SUCCESSED);
                }
                IPackageManager  pm = getPMInstance();
                android.util.Log.d(TAG,"pm = "+ pm);
                if (pm != null) {
                    // Widget-only apps are launched by their own name. Other apps are looked up in
                    // the per-model wapp, ime and clock lists.
                    if (pm.isWgtOnlyApp(PackageName)) {
                        ret = pm.executeApp(PackageName);    // For WgtOnly Apps
                    } else {
                        SharedPreferences installedWappApplist;
                        SharedPreferences installedClockApplist ;
                        SharedPreferences installedImeApplist;
                        installedWappApplist = HMSamsungAppStoreService.this.getSharedPreferences(currentWatchSet + "_bnr_installed_wapp_app", Context.MODE_PRIVATE);
                        installedClockApplist = HMSamsungAppStoreService.this.getSharedPreferences(currentWatchSet + "_bnr_installed_clock_app", Context.MODE_PRIVATE);
                        installedImeApplist = HMSamsungAppStoreService.this.getSharedPreferences(currentWatchSet+"_bnr_installed_ime_app",Context.MODE_PRIVATE);
                        String wappsName = installedWappApplist.getString(PackageName, "empty");
                        String clockappName = installedClockApplist.getString(PackageName, "empty");
                        String imeappName = installedImeApplist.getString(PackageName, "empty");

                        String bPackagename;
                        // Each list that contains the package triggers a launch of its stored
                        // value, in the order wapp, ime, clock. ret keeps the last result, so for
                        // a package found in both the wapp and clock lists, the clock launch code
                        // is returned.
                        if (!wappsName.equals("empty")) {
                            bPackagename = wappsName;
                            android.util.Log.d(TAG, "bPackagename is  " + bPackagename);
                            ret = pm.executeApp(bPackagename);
                        }
                        if (!imeappName.equals("empty")) {
                            bPackagename = imeappName;
                            android.util.Log.d(TAG, "bPackagename is  " + bPackagename);
                            ret = pm.executeApp(bPackagename);
                        }
                        if (!clockappName.equals("empty")) {
                            bPackagename = clockappName;
                            android.util.Log.d(TAG, "bPackagename is  " + bPackagename);
                            ret = pm.executeApp(bPackagename);
                        } else {
                            android.util.Log.d(TAG, "bPackagename is not  launchable ");
                        }
                    }
                } else {
                    android.util.Log.d(TAG, "IPackageManager instance is null in installWGT ");
                }
            }
            return ret;
        }

        // Forwards the device state check. It returns -1002 when the caller is refused or no
        // package manager resolves.
        @Override
        public int checkGMState() {
            IPackageManager pm = getPMInstance();
            android.util.Log.d(TAG, "pm = " + pm);
            if (checkUidForBind() && pm != null) {
                return pm.checkGMState();
            }
            return INSTALL_FAIL_SAP_CONNECTION;
        }

        // Returns null when the caller is refused or no package manager resolves.
        @Override
        public byte[] getImageByteArray(String packageName) {
            android.util.Log.d(TAG,"getImageByteArray packageName :"+packageName );
            byte[] iconbyteArray = null;
            IPackageManager pm = getPMInstance();
            String connectedDeviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
            if (checkUidForBind() && pm != null) {
                 iconbyteArray = pm.getImageByteArray(connectedDeviceId,packageName);
            }
            return iconbyteArray;

        }

    };

    /**
     * True when the file size times four is less than the remaining storage. For example, size 100
     * with 500 remaining gives 400 < 500, which is true, while 200 with 500 gives 800, which is
     * false. If either string does not parse as an int, the answer is true.
     */
    private static boolean isSpaceAvailable(String filesizeFromSamsungApps, String remainStorage) {
        int filesize = 0;
        int remainStorageSize = 0;

        android.util.Log.d(TAG, "fileSize : " + filesizeFromSamsungApps + ", remainStorage : " + remainStorage);

        try {
            filesize = Integer.parseInt(filesizeFromSamsungApps);
            remainStorageSize = Integer.parseInt(remainStorage);

        } catch (NumberFormatException e) {
            return true;
        }

        return (filesize * 4 < remainStorageSize) ? true : false;

    }

    /**
     * Checks whether the store package holds INSTALL_PACKAGES, using the platform package manager.
     */
    private boolean hasPermission() {
        if (getPackageManager().checkPermission(Manifest.permission.INSTALL_PACKAGES, SAMSUNG_APPS_PACKAGENAME) == PackageManager.PERMISSION_GRANTED) {
            android.util.Log.d(TAG, "Samsung Apps is System App");
            return true;

        } else {
            android.util.Log.d(TAG, "Samsung Apps is not System App");
            return false;

        }
    }

    /**
     * Accepts the call only when one of the packages sharing the caller's UID is the store
     * package, and that package's signature also matches. Every binder method except
     * isAppExecutable calls this on the binder thread, where getCallingUid identifies the remote
     * caller.
     */
    public boolean checkUidForBind() {
        int callerUid = Binder.getCallingUid();
        String[] callerPackageName = getPackageManager().getPackagesForUid(callerUid);
        for(String packageName : callerPackageName) {
            if(SAMSUNG_APPS_PACKAGENAME.equals(packageName)) {
                return checkExpectedSignature();
            }
        }
        return false;
    }

    /**
     * Requires the installed store package to have exactly one signature, equal to SIGNATURES. A
     * package with several signatures, or no such package at all, returns false.
     */
    public boolean checkExpectedSignature() {

        try {
            PackageInfo packageInfo = HMApplication.getAppContext().getPackageManager().getPackageInfo("com.sec.android.app.samsungapps", PackageManager.GET_SIGNATURES);
            if(packageInfo.signatures != null && packageInfo.signatures.length == 1) {
                if(SIGNATURES.equals(packageInfo.signatures[0])) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            android.util.Log.d(TAG, "samsung apps is not existed");
        }
        return false;

    }

    /**
     * Returns the signatures array of any installed package, and throws NameNotFoundException when
     * the package is absent.
     */
    private Signature[] getSignatures(String packageName) throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        return packageInfo.signatures;

    }

}
