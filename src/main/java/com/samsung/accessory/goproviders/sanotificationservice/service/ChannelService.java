/*
 * Bound Android service that exposes an AIDL interface through which other apps post, dismiss and
 * remove rich notifications and show error toasts, all forwarded to the RichNotificationHandler
 * singleton. onBind returns the binder only for one specific action. The post and dismiss calls
 * first verify through the package manager that the calling uid owns the package name it claims.
 * The service also stores its base context in a static field so other code can reach it via
 * getContextfromChannel.
 */
package com.samsung.accessory.goproviders.sanotificationservice.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.samsung.accessory.goproviders.sanotificationservice.data.NotificationData;
import com.samsung.accessory.goproviders.sanotificationservice.rich.RichNotificationHandler;
import com.samsung.accessory.goproviders.sanotificationservice.util.NSLog;
import com.samsung.accessory.goproviders.sanotificationserviceaidl.INotificationChannelService;

public class ChannelService extends Service
{
    private static final   String            TAG              = "ChannelService";
    /**
     * Stub methods run on binder threads, so Binder.getCallingUid inside them gives the remote
     * caller's uid.
     */
    private final   INotificationChannelService.Stub mBinder = new INotificationChannelService.Stub() {

                                                                 @Override
                                                                 public void sendNotification(String pkgName, Bundle notification)
                                                                         throws RemoteException {
                                                                     NSLog.i(TAG, "In sendNotification");
                                                                     // checkPermission throws before the handler is
                                                                     // called, so a caller claiming another app's package
                                                                     // never reaches onRichNotificationPosted; the
                                                                     // SecurityException is sent back to the caller by
                                                                     // the binder.
                                                                     checkPermission(Binder.getCallingUid(), pkgName);
                                                                     NSLog.i(TAG, "Valid Package calling onRichNotificationPosted");
                                                                     RichNotificationHandler.getInstance().onRichNotificationPosted(notification, pkgName);

                                                                 }

                                                                 @Override
                                                                 public void dismissNotification(String pkgName, String notificationid)
                                                                         throws RemoteException {
                                                                     NSLog.i(TAG, "In dismissNotification ");
                                                                     checkPermission(Binder.getCallingUid(), pkgName);
                                                                     NSLog.i(TAG, "Valid Package calling dismissNotification");
                                                                     RichNotificationHandler.getInstance().onRichNotificationDismiss(pkgName, notificationid);
                                                                 }

                                                                 @Override
                                                                 public void removeNotification(String notificationId) throws RemoteException {
                                                                     NSLog.i(TAG, "In removeNotification ");
                                                                     checkPermission(Binder.getCallingUid(), notificationId);
                                                                     NSLog.i(TAG, "Valid Package calling removeNotification");
                                                                     RichNotificationHandler.getInstance().onRichNotificationRemoved(notificationId);
                                                                 }

                                                                 @Override
                                                                 public void showErrorToast(Bundle errorBundle) throws RemoteException {
                                                                     NSLog.i(TAG, "In showErrorToast ");
                                                                     RichNotificationHandler.getInstance().onRichNotificationErrorToast(errorBundle);
                                                                 }

                                                                 @Override
                                                                 public boolean isConnected() {
                                                                     // Reports the socket availability tracked by the
                                                                     // NotificationData singleton.
                                                                     return NotificationData.getInstance().isSocketAvailable();
                                                                 }
                                                             };

    /**
     * Static and set only in onCreate, so getContextfromChannel returns null until the service has
     * been created.
     */
    static Context  mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        NSLog.i(TAG, "Service started");
        mContext = getBaseContext();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NSLog.i(TAG,"Received start id " + startId + ": " + intent);
        // START_STICKY asks the system to recreate the service after it is killed, possibly with a
        // null intent, which is only logged here.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        NSLog.i(TAG, "Service onBind");
        // Any other action gets null, which means the client's bind is not given an interface.
        if ("com.samsung.accessory.goproviders.sanotificationservice.BIND_NOTIFICATION_CHANNEL".equals(intent.getAction())) {
            return mBinder;
        }
        else {
            return null;
        }
    }

    public static Context getContextfromChannel() {
        return mContext;
    }

    protected void checkPermission(int callingUid, String pkgName)
    {
        PackageManager pm = getPackageManager();
        boolean isPackageMatched = false;

        // One uid can own several packages when they share a user id, so every package of the
        // caller is compared and the loop stops at the first exact match.
        for(String packageNameForUid : pm.getPackagesForUid(callingUid))
        {
            if(packageNameForUid.equals(pkgName))
            {
                isPackageMatched = true;
                NSLog.i(TAG, "Valid In checkPermission: " + pkgName);
                break;
            }
        }

        // Example: uid 10123 owning only com.a.app and claiming com.b.app leaves the flag false
        // and raises a SecurityException naming both.
        if(!isPackageMatched)
        {
            NSLog.i(TAG, "Invalid package: " + pkgName);
            throw new SecurityException("NotificationSideChannelService: Uid " + callingUid
                    + " is not authorized for package " + pkgName);
        }
    }
}
