package com.samsung.accessory.goproviders.samusictransfer.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.samusictransfer.AutoActivity;
import com.samsung.accessory.goproviders.samusictransfer.service.AgentUtils;
import com.samsung.accessory.goproviders.samusictransfer.service.ServiceSendUtils;
import com.samsung.accessory.goproviders.samusictransfer.service.TransferService;
import com.samsung.accessory.goproviders.samusictransfer.utils.TransferPreferenceUtils;

/**
 * The music transfer's dialogs, told apart by the "extra_result_code" argument.
 */
public class AlertDialogFragment extends DialogFragment {
    public static final String EXTRA_RESULT_CODE = "extra_result_code";
    public static final int RESULT_FAILED = 10002;
    public static final int RESULT_LOW_MEMORY = 10003;
    public static final int RESULT_UNSUPPORTED_FORMAT = 10004;
    public static final int RESULT_AUTO_TRANSFERRING = 10005;
    public static final int RESULT_POWER_CONSUMPTION = 10007;

    public static AlertDialogFragment newInstance(Bundle args) {
        AlertDialogFragment fragment = new AlertDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments() != null ? getArguments() : new Bundle();
        final Context context = getActivity().getApplicationContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        switch (args.getInt(EXTRA_RESULT_CODE)) {
            case RESULT_LOW_MEMORY:
                builder.setMessage(R.string.unable_to_send_low_memory).setPositiveButton(R.string.ok, null);
                break;
            case RESULT_UNSUPPORTED_FORMAT:
                // Saving goes ahead on OK; the watch is sent only the tracks it plays.
                builder.setMessage(R.string.unsupported_tracks_not_transferred)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ServiceSendUtils.saveAuto(context, args.getLongArray(AutoActivity.CHECKED_ITEM_IDS));
                                Activity activity = getActivity();
                                if (activity != null) {
                                    activity.finish();
                                }
                            }
                        });
                break;
            case RESULT_AUTO_TRANSFERRING:
                builder.setMessage(R.string.auto_transferring).setPositiveButton(R.string.ok, null);
                break;
            case RESULT_POWER_CONSUMPTION:
                // Auto transfer is already set on; OK tells the transfer service, Cancel sets it
                // off again.
                setCancelable(false);
                builder.setTitle(R.string.auto_sync_while_charging_title)
                        .setMessage(R.string.power_consumption_message)
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                TransferPreferenceUtils.setAutoEnabled(context, false);
                            }
                        })
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                TransferPreferenceUtils.setDialogInfoChecked(context, true);
                                Intent intent = new Intent(TransferService.ACTION_CHANGE_AUTO_ENABLED);
                                intent.setComponent(new ComponentName(context, TransferService.class));
                                AgentUtils.getInstance(context).onStartCommand(intent);
                            }
                        });
                break;
            default:
                builder.setMessage(R.string.sending_failed).setPositiveButton(R.string.ok, null);
                break;
        }
        return builder.create();
    }
}
