/*
 * Talks to the in-app nsync service through the SAEmailINSyncService binder: bindNotiNsSync binds
 * it, the ServiceConnection stores the proxy in mNsService, and the sync, getSyncResult and send
 * methods call it once bound. A call made while mNsService is null drops its request and only
 * starts a bind, so the caller has to retry after onServiceConnected. The send methods put a
 * header bundle naming the sync kind at index 0 and the payload bundle after it. RemoteExceptions
 * are printed and swallowed.
 */
package com.samsung.accessory.saproviders.saemail.backend;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.samsung.accessory.saproviders.saemail.datastructures.SAEmailSyncDataStructure;
import com.samsung.accessory.saproviders.saemail.nsync.SAEmailINSyncService;
import com.samsung.accessory.saproviders.saemail.nsync.model.SAEmailNSyncInfo;

import java.util.ArrayList;
import java.util.List;

public class SAEmailNotiNsSync {
    private static String TAG = "SAEmailNotiNsSync";

    private Context mContext;
    
    public static final String EXTRA_ITEM_URI  = "NOTIFICATION_ITEM_URI";
    public static final String EXTRA_PACKAGE_NAME  = "NOTIFICATION_PACKAGE_NAME";
    public static final String EXTRA_ITEM_ID       = "NOTIFICATION_ITEM_ID";
    public static final String EXTRA_ID            = "NOTIFICATION_ID";
    public static final String EXTRA_TYPE_DISTINGUISH = "NOTIFICATION_TYPE_DISTINGUISH";
    
    SAEmailINSyncService mNsService = null;

    /**
     * Codes placed under SAEmailNSyncInfo.EXTRA_SYNC_WHAT in the header bundle; the send methods
     * in this class use SYNC_NEED_DELIVERY and SYNC_NEED_DELETE.
     */
    public static final int SYNC_ALL                 = 0x1000;
    public static final int SYNC_NEED_DELIVERY       = 0x1001;
    public static final int SYNC_NEED_DELETE         = 0x1002;
    
    public SAEmailNotiNsSync(Context context) {
        mContext = context;
    }
    
    /**
     * Sets mNsService on connect and clears it on disconnect, so calls made after the service dies
     * fall back to rebinding.
     */
    ServiceConnection mNsConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mNsService = SAEmailINSyncService.Stub.asInterface(service);
            SAEmailNotiLogs.LogD(TAG, "INSyncService::onServiceConnected::" + mNsService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            SAEmailNotiLogs.LogD(TAG, "INSyncService::onServiceDisconnected");
            mNsService = null;
        }

    };

    public void bindNotiNsSync() {
        SAEmailNotiLogs.LogD(TAG, "INSyncService::bindNotiNsSync");
        // setPackage makes the intent explicit, so it resolves only to the service in this app's
        // own package, as bindService requires. BIND_AUTO_CREATE starts the service if it is not
        // running.
        Intent intent = new Intent("com.samsung.accessory.saproviders.saemail.nsync.SAEmailNSyncService");
        intent.setPackage(mContext.getPackageName());
        mContext.bindService(intent, mNsConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Converts each entry into a bundle with package name, notification id and item id array, in
     * list order, with no header bundle. The bundles are built even when unbound and are discarded
     * in that case.
     */
    public void sync(List<SAEmailSyncDataStructure> noti) {
        List<Bundle> bundle = new ArrayList<Bundle>();
        for (SAEmailSyncDataStructure p : noti) {
            Bundle b = new Bundle();
            b.putString(EXTRA_PACKAGE_NAME, p.getPkgName());
            b.putInt(EXTRA_ID, p.getmNotiId());
            b.putIntArray(EXTRA_ITEM_ID, p.getItemList());
            bundle.add(b);
        }
        if (mNsService != null) {
            SAEmailNotiLogs.LogD(TAG, "sync");
            try {
                mNsService.sync(bundle);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            SAEmailNotiLogs.LogD(TAG, "sync is null");
            bindNotiNsSync();
        }
    }

    /**
     * Returns an empty list, not null, when unbound or when the remote call throws; otherwise
     * whatever the service returns is passed through.
     */
    public List<Bundle> getSyncResult(int status, int what) {
        List<Bundle> response = new ArrayList<Bundle>();
        if (mNsService != null) {
            SAEmailNotiLogs.LogD(TAG, "getSyncResult()");
            try {
                response = mNsService.getSyncResult(status, what);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            SAEmailNotiLogs.LogD(TAG, "getSyncResult is null");
            bindNotiNsSync();
        }
        return response;
    }

    public void sendSyncResultToNs(List<Bundle> bundle) {
        SAEmailNotiLogs.LogD(TAG, "sendSyncResultToNs");
        if (mNsService != null) {
            try {
                mNsService.setSyncResult(bundle);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            SAEmailNotiLogs.LogD(TAG, "mNsService is null");
            bindNotiNsSync();
        }
    }

    /**
     * Builds a two-bundle list: index 0 holds SYNC_NEED_DELETE under EXTRA_SYNC_WHAT, index 1 the
     * package, uri and item ids. An id of -1 means no notification id, so EXTRA_ID is left out;
     * the other fields are written even when null.
     */
    public void sendCheckToNs(String pkgName, int[] itemID,String uri, int id) {
        SAEmailNotiLogs.LogD(TAG, "sendCheckBroadcast");
        List<Bundle> bundle = new ArrayList<Bundle>();
        Bundle b = new Bundle();
        b.putInt(SAEmailNSyncInfo.EXTRA_SYNC_WHAT, SYNC_NEED_DELETE);
        bundle.add(0, b);
        b = new Bundle();
        b.putString(EXTRA_PACKAGE_NAME, pkgName);
        b.putString(EXTRA_ITEM_URI, uri);
        if (id != -1) {
            b.putInt(EXTRA_ID, id);
        }
        b.putIntArray(EXTRA_ITEM_ID, itemID);
        bundle.add(b);
        if (mNsService != null) {
            try {
                mNsService.setSyncResult(bundle);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            SAEmailNotiLogs.LogD(TAG, "mNsService is null");
            bindNotiNsSync();
        }
    }

    /**
     * Same two-bundle layout as sendCheckToNs but headed by SYNC_NEED_DELIVERY. Payload fields are
     * optional: a null or empty package name, an id of -1 and a null item array are left out,
     * while the distinguish flag is always written. The flag argument is only logged.
     */
    public void sendAlertToNs(String pkgName, int id, boolean distinguish, int[] itemID, boolean flag) {
        SAEmailNotiLogs.LogD(TAG, "sendAlertBroadcast");
        SAEmailNotiLogs.LogD(TAG, pkgName + "-_-" + id + "-_-" + distinguish + "-_-" + flag);
        List<Bundle> bundle = new ArrayList<Bundle>();
        Bundle b = new Bundle();
        b.putInt(SAEmailNSyncInfo.EXTRA_SYNC_WHAT, SYNC_NEED_DELIVERY);
        bundle.add(0, b);
        b = new Bundle();
        if (pkgName != null && !pkgName.equals("")) {
            b.putString(EXTRA_PACKAGE_NAME, pkgName);
        }
        if (id != -1) {
            b.putInt(EXTRA_ID, id);
        }
        b.putBoolean(EXTRA_TYPE_DISTINGUISH, distinguish);
        if (itemID != null) {
            b.putIntArray(EXTRA_ITEM_ID, itemID);
        }
        bundle.add(b);
        SAEmailNotiLogs.LogD(TAG, "" + bundle);
        if (mNsService != null) {
            try {
                mNsService.setSyncResult(bundle);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            SAEmailNotiLogs.LogD(TAG, "mNsService is null");
            bindNotiNsSync();
        }

    }

    /**
     * unbindService throws IllegalArgumentException if the connection is not currently registered,
     * so this must follow a bindNotiNsSync.
     */
    public void doUnbindNsService() {
            SAEmailNotiLogs.LogD(TAG, "doUnbindNsService");
            mContext.unbindService(mNsConnection);
    }
}
