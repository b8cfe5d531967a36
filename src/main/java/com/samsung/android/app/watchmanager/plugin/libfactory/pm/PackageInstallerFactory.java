package com.samsung.android.app.watchmanager.plugin.libfactory.pm;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;

import com.samsung.android.app.watchmanager.plugin.libinterface.pm.OnstatusReturned;
import com.samsung.android.app.watchmanager.plugin.libinterface.pm.PackageInstallerInterface;

/**
 * Uninstalls a package through the PackageInstaller and hands the result (1 = success) to the
 * listener.
 */
public class PackageInstallerFactory {
    private static final String ACTION_UNINSTALL_RESULT = "com.samsung.android.app.watchmanager.plugin.UNINSTALL_RESULT";

    public static PackageInstallerInterface get(Context context) {
        return new Installer(context.getApplicationContext());
    }

    private static class Installer implements PackageInstallerInterface {
        private final Context mContext;
        private OnstatusReturned mListener;

        Installer(Context context) {
            mContext = context;
        }

        @Override
        public void SetOnStatusReturned(OnstatusReturned listener) {
            mListener = listener;
        }

        @Override
        public void uninstallPackage(final String packageName) {
            String action = ACTION_UNINSTALL_RESULT + "." + packageName;
            mContext.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
                    if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
                        Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                        if (confirm != null) {
                            confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(confirm);
                        }
                        return;
                    }
                    context.unregisterReceiver(this);
                    if (mListener != null) {
                        mListener.packageUninstalled(packageName, status == PackageInstaller.STATUS_SUCCESS ? 1 : -1);
                    }
                }
            }, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
            Intent result = new Intent(action).setPackage(mContext.getPackageName());
            PendingIntent sender = PendingIntent.getBroadcast(mContext, 0, result,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            mContext.getPackageManager().getPackageInstaller().uninstall(packageName, sender.getIntentSender());
        }
    }
}
