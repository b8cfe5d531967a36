/*
 * Shows a dialog saying the voice recorder needs one permission, named by its permission group
 * label, with a button to the app's system settings page. The static setArguments factory stores
 * the permission string in the arguments, and onCreateDialog reads it back to build the message
 * and to decide what cancel does.
 */
package com.samsung.accessory.goproviders.savoicerecorder;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.samsung.accessory.goproviders.R;

public class SAVoiceRecorderPermissionDialogFragment extends DialogFragment {
    private static final String TAG = "SAVoiceRecorderPermissionDialogFragment";
    /**
     * The permission is kept in the arguments bundle, so each instance, including one restored
     * by the fragment manager, shows its own permission.
     */
    public static SAVoiceRecorderPermissionDialogFragment setArguments(String permission) {
        SAVoiceRecorderPermissionDialogFragment dialogFragment = new SAVoiceRecorderPermissionDialogFragment();
        Bundle args = new Bundle();
        args.putString("permission", permission);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        // The same string drives both the group label shown and the cancel behaviour below.
        final String permission = getArguments().getString("permission");
        String permissionGroupName = getPermissionGroupName(activity, permission);
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        StringBuilder sb = new StringBuilder();
        // The message is the app-name sentence, then a line starting with " - " that holds the
        // group label, or the raw permission string when no label is found.
        sb.append(activity.getString(R.string.permission_popup_app, activity.getString(R.string.voicerecorder_setting_app_name)));
        sb.append("\n - ");
        sb.append(permissionGroupName);
        alert.setMessage(sb.toString());
        alert.setPositiveButton(R.string.action_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d(TAG, "onClick ok - Go settings");
                dismiss();
                try {
                    // Opens the system details page for this package through a package: URI, with
                    // the new-task flag set. If no activity handles it, the error is logged and
                    // the dialog has already been dismissed.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    StringBuilder uriBuilder = new StringBuilder();
                    uriBuilder.append("package:");
                    uriBuilder.append(getActivity().getPackageName());
                    intent.setData(Uri.parse(uriBuilder.toString()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "ActivityNotFoundException !", e);
                }
            }
        });
        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d(TAG, "onClick cancel");
                dismiss();
                // Only a refused storage permission closes the hosting activity; for any other
                // permission, cancel just dismisses the dialog.
                if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
                    Log.d(TAG, "Storage permission canceled ~~!!");
                    getActivity().finish();
                }
            }
        });
        return alert.create();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
    }

    /**
     * Looks up the permission and then its group and returns the group's display label; an unknown
     * name throws NameNotFoundException, and the permission string itself is returned instead.
     */
    private static String getPermissionGroupName(Context context, String permission) {
        PackageManager packageManager = context.getPackageManager();
        try {
            PermissionInfo pinfo = packageManager.getPermissionInfo(permission, 0);
            if (pinfo != null) {
                String label = packageManager.getPermissionGroupInfo(pinfo.group, 0).loadLabel(packageManager).toString();
                Log.i(TAG, "getPermissionGroupName " + label);
                return label;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return permission;
    }
}
