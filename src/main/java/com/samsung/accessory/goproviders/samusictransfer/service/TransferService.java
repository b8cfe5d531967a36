package com.samsung.accessory.goproviders.samusictransfer.service;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.samsung.accessory.goproviders.samusictransfer.FinishedReceiver;
import com.samsung.accessory.goproviders.samusictransfer.dialog.AlertDialogFragment;
import com.samsung.accessory.goproviders.samusictransfer.list.query.PlaylistTrackQueryArgs;
import com.samsung.accessory.goproviders.samusictransfer.utils.ContentResolverWrapper;
import com.samsung.accessory.goproviders.samusictransfer.utils.MusicContents;
import com.samsung.accessory.goproviders.samusictransfer.utils.TransferPreferenceUtils;
import com.samsung.accessory.goproviders.samusictransfer.utils.UiUtils;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;
import com.samsung.android.sdk.accessoryfiletransfer.SAFileTransfer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The music transfer agent. Tracks handed to it are listed in the transfer list (MusicContents
 * .MusicTransfer) and sent to the watch one file at a time; each row then records whether its
 * track was sent. The watch asks for the auto transfer playlists with "musictransfer-auto-req"
 * (while it charges), and is told with "musictransfer-auto-ind" whether auto transfer is on.
 * Screens reach it through AgentUtils with intents, as a service's start commands.
 */
public class TransferService extends SAAgentV2 implements SAFileTransfer.EventListener {
    private static final String TAG = TransferService.class.getSimpleName();

    public static final String ACTION_MANUAL_SEND = "com.samsung.accessory.goproviders.samusictransfer.service.action.MANUAL_SEND";
    public static final String ACTION_CANCEL = "com.samsung.accessory.goproviders.samusictransfer.service.action.CANCEL";
    public static final String ACTION_CHANGE_AUTO_ENABLED = "com.samsung.accessory.goproviders.samusictransfer.service.action.CHAGE_AUTO_ENABLED";
    public static final String EXTRA_SEND_TRACK_IDS = "extra_send_track_ids";
    public static final int CHANNEL = 130;
    /** The watch has no room left for the file. */
    private static final int ERROR_SPACE_NOT_AVAILABLE = 11;

    private final Context mContext;
    private SASocket mSocket;
    private SAPeerAgent mPeerAgent;
    private SAFileTransfer mFileTransfer;
    private int mTransferId = -1;
    private long mTransferRowId = -1;

    public TransferService(Context context) {
        super(TransferService.class.getName(), context, TransferSocket.class);
        mContext = context.getApplicationContext();
    }

    public void onStartCommand(Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, "onStartCommand " + action);
        if (ACTION_MANUAL_SEND.equals(action)) {
            send(intent.getLongArrayExtra(EXTRA_SEND_TRACK_IDS), 1);
        } else if (ACTION_CANCEL.equals(action)) {
            cancel();
        } else if (ACTION_CHANGE_AUTO_ENABLED.equals(action)) {
            sendAutoIndication();
        }
    }

    /**
     * Lists the tracks as waiting, in the given order, and starts sending them.
     */
    private void send(long[] trackIds, int sendState) {
        if (trackIds == null || trackIds.length == 0) {
            return;
        }
        StringBuilder selection = new StringBuilder(MediaStore.Audio.Media._ID + " IN (");
        String[] args = new String[trackIds.length];
        for (int i = 0; i < trackIds.length; i++) {
            selection.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(trackIds[i]);
        }
        selection.append(')');
        List<ContentValues> rows = new ArrayList<>();
        try (Cursor cursor = mContext.getContentResolver().query(MusicContents.getMediaContentUri(),
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA},
                selection.toString(), args, null)) {
            while (cursor != null && cursor.moveToNext()) {
                if (!UiUtils.isSupportType(cursor.getString(2))) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put(MusicContents.MusicTransfer.AUDIO_ID, cursor.getLong(0));
                values.put(MusicContents.MusicTransfer.TITLE, cursor.getString(1));
                values.put(MusicContents.MusicTransfer.DATA, cursor.getString(2));
                values.put(MusicContents.MusicTransfer.STATE, MusicContents.MusicTransfer.STATE_WAITING);
                rows.add(values);
            }
        }
        for (long trackId : trackIds) {
            for (ContentValues values : rows) {
                if (values.getAsLong(MusicContents.MusicTransfer.AUDIO_ID) == trackId) {
                    mContext.getContentResolver().insert(MusicContents.MusicTransfer.CONTENT_URI, values);
                }
            }
        }
        TransferPreferenceUtils.setSendState(mContext, sendState);
        sendNext();
    }

    /**
     * Sends the next waiting track, once connected to the watch; with none left the transfer is
     * over.
     */
    private void sendNext() {
        if (mTransferId != -1) {
            return;
        }
        long rowId = -1;
        String path = null;
        try (Cursor cursor = mContext.getContentResolver().query(MusicContents.MusicTransfer.CONTENT_URI,
                new String[]{"_id", MusicContents.MusicTransfer.DATA}, MusicContents.MusicTransfer.STATE + "=?",
                new String[]{String.valueOf(MusicContents.MusicTransfer.STATE_WAITING)}, "_id")) {
            if (cursor != null && cursor.moveToFirst()) {
                rowId = cursor.getLong(0);
                path = cursor.getString(1);
            }
        }
        if (rowId == -1) {
            if (TransferPreferenceUtils.getSendState(mContext) != 0) {
                TransferPreferenceUtils.setSendState(mContext, 0);
                mContext.sendBroadcast(new Intent(FinishedReceiver.ACTION_FINISHED).setPackage(mContext.getPackageName()));
            }
            return;
        }
        if (mSocket == null || mFileTransfer == null) {
            findPeerAgents();
            return;
        }
        setState(rowId, MusicContents.MusicTransfer.STATE_SENDING);
        mTransferRowId = rowId;
        mTransferId = mFileTransfer.send(mPeerAgent, path);
    }

    private void setState(long rowId, int state) {
        ContentValues values = new ContentValues();
        values.put(MusicContents.MusicTransfer.STATE, state);
        mContext.getContentResolver().update(MusicContents.MusicTransfer.CONTENT_URI, values, "_id=?",
                new String[]{String.valueOf(rowId)});
    }

    /**
     * Every track not yet sent fails, and the transfer is over.
     */
    private void failAll(int resultCode) {
        ContentValues values = new ContentValues();
        values.put(MusicContents.MusicTransfer.STATE, MusicContents.MusicTransfer.STATE_FAILED);
        mContext.getContentResolver().update(MusicContents.MusicTransfer.CONTENT_URI, values,
                MusicContents.MusicTransfer.STATE + "<?", new String[]{String.valueOf(MusicContents.MusicTransfer.STATE_SENT)});
        mTransferId = -1;
        Bundle extras = new Bundle();
        extras.putInt(AlertDialogFragment.EXTRA_RESULT_CODE, resultCode);
        String action = resultCode == AlertDialogFragment.RESULT_LOW_MEMORY
                ? "com.samsung.accessory.goproviders.samusictransfer.action_show_low_memory_manual_dialog"
                : "com.samsung.accessory.goproviders.samusictransfer.action_show_failed_dialog";
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(action).putExtras(extras));
        sendNext();
    }

    private void cancel() {
        if (mTransferId != -1 && mFileTransfer != null) {
            try {
                mFileTransfer.cancel(mTransferId);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "cancel: " + e);
            }
        }
        mTransferId = -1;
        mContext.getContentResolver().delete(MusicContents.MusicTransfer.CONTENT_URI, MusicContents.MusicTransfer.STATE + "<?",
                new String[]{String.valueOf(MusicContents.MusicTransfer.STATE_SENT)});
        sendNext();
    }

    /**
     * The tracks of the playlists chosen for auto transfer.
     */
    private void sendAuto() {
        if (!TransferPreferenceUtils.isAutoEnabled(mContext) || TransferPreferenceUtils.getSendState(mContext) != 0) {
            return;
        }
        int size = TransferPreferenceUtils.getPreferences(mContext).getInt(TransferPreferenceUtils.PLAYLISTS_SIZE, 0);
        List<Long> trackIds = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            long playlistId = TransferPreferenceUtils.getPreferences(mContext).getLong(TransferPreferenceUtils.PLAYLISTS_IDS + i, 0);
            PlaylistTrackQueryArgs args = new PlaylistTrackQueryArgs(mContext, playlistId);
            try (Cursor cursor = ContentResolverWrapper.query(mContext, args)) {
                int column = cursor == null ? -1 : cursor.getColumnIndex(MusicContents.getMatchedAudioCol(String.valueOf(playlistId)));
                while (column >= 0 && cursor.moveToNext()) {
                    if (!trackIds.contains(cursor.getLong(column))) {
                        trackIds.add(cursor.getLong(column));
                    }
                }
            }
        }
        send(UiUtils.toArray(trackIds), 2);
    }

    private void sendAutoIndication() {
        if (mSocket == null) {
            return;
        }
        try {
            JSONObject message = new JSONObject().put("msgId", "musictransfer-auto-ind")
                    .put("enable", TransferPreferenceUtils.isAutoEnabled(mContext));
            mSocket.send(CHANNEL, message.toString().getBytes());
        } catch (JSONException | IOException e) {
            Log.e(TAG, "sendAutoIndication: " + e);
        }
    }

    @Override
    protected void onFindPeerAgentsResponse(SAPeerAgent[] peerAgents, int result) {
        if (result == PEER_AGENT_FOUND && peerAgents != null && peerAgents.length > 0) {
            requestServiceConnection(peerAgents[0]);
        } else {
            Log.e(TAG, "onFindPeerAgentsResponse " + result);
            failAll(AlertDialogFragment.RESULT_FAILED);
        }
    }

    @Override
    protected void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket socket, int result) {
        if ((result == CONNECTION_SUCCESS || result == CONNECTION_ALREADY_EXIST) && socket != null) {
            mSocket = socket;
            mPeerAgent = socket.getConnectedPeerAgent();
            if (mFileTransfer == null) {
                mFileTransfer = new SAFileTransfer(this, this);
            }
            sendNext();
        } else {
            Log.e(TAG, "onServiceConnectionResponse " + result);
            failAll(AlertDialogFragment.RESULT_FAILED);
        }
    }

    @Override
    public void onProgressChanged(int id, int progress) {
    }

    @Override
    public void onTransferCompleted(int id, String fileName, int errorCode) {
        Log.d(TAG, "onTransferCompleted " + id + " " + errorCode);
        if (id != mTransferId) {
            return;
        }
        mTransferId = -1;
        if (errorCode == SAFileTransfer.ERROR_NONE) {
            setState(mTransferRowId, MusicContents.MusicTransfer.STATE_SENT);
            sendNext();
        } else {
            failAll(errorCode == ERROR_SPACE_NOT_AVAILABLE ? AlertDialogFragment.RESULT_LOW_MEMORY : AlertDialogFragment.RESULT_FAILED);
        }
    }

    @Override
    public void onTransferRequested(int id, String fileName) {
    }

    @Override
    public void onCancelAllCompleted(int errorCode) {
    }

    public class TransferSocket extends SASocket {
        public TransferSocket() {
            super(TransferSocket.class.getName());
        }

        @Override
        public void onReceive(int channelId, byte[] data) {
            try {
                if ("musictransfer-auto-req".equals(new JSONObject(new String(data)).optString("msgId"))) {
                    sendAuto();
                }
            } catch (JSONException e) {
                Log.e(TAG, "onReceive: " + Arrays.toString(data));
            }
        }

        @Override
        public void onError(int channelId, String errorMessage, int errorCode) {
            Log.e(TAG, "onError " + errorMessage);
        }

        @Override
        protected void onServiceConnectionLost(int reason) {
            mSocket = null;
            mPeerAgent = null;
            mFileTransfer = null;
            if (mTransferId != -1) {
                failAll(AlertDialogFragment.RESULT_FAILED);
            }
        }
    }
}
