package com.samsung.accessory.goproviders.samusictransfer.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.MediaStore;

import com.samsung.accessory.goproviders.samusictransfer.utils.TransferPreferenceUtils;
import com.samsung.accessory.goproviders.samusictransfer.utils.UiUtils;

/**
 * The screens' commands to the music transfer.
 */
public class ServiceSendUtils {

    /**
     * Stops the transfer: the track being sent and the ones waiting.
     */
    public static void cancel(Context context) {
        Intent intent = new Intent(TransferService.ACTION_CANCEL);
        intent.setComponent(new ComponentName(context, TransferService.class));
        AgentUtils.getInstance(context).onStartCommand(intent);
    }

    /**
     * Keeps the playlists for auto transfer, by id and name (a default playlist's name comes from
     * the resources when shown).
     */
    public static void saveAuto(Context context, long[] playlistIds) {
        SharedPreferences.Editor editor = TransferPreferenceUtils.getPreferences(context).edit();
        editor.putInt(TransferPreferenceUtils.PLAYLISTS_SIZE, playlistIds.length);
        for (int i = 0; i < playlistIds.length; i++) {
            editor.putLong(TransferPreferenceUtils.PLAYLISTS_IDS + i, playlistIds[i]);
            editor.putString(TransferPreferenceUtils.PLAYLISTS_NAME + i,
                    UiUtils.isDefaultPlaylist(playlistIds[i]) ? null : getPlaylistName(context, playlistIds[i]));
        }
        editor.apply();
    }

    private static String getPlaylistName(Context context, long playlistId) {
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists.NAME}, MediaStore.Audio.Playlists._ID + "=?",
                new String[]{String.valueOf(playlistId)}, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
