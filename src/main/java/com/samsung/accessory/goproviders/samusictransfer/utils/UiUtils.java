package com.samsung.accessory.goproviders.samusictransfer.utils;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;

import com.samsung.accessory.goproviders.samusictransfer.SATransferActivity;

import java.util.List;
import java.util.Locale;

public class UiUtils {
    private static final String[] SUPPORTED_TYPES = {"mp3", "m4a", "aac", "ogg", "oga", "wav", "amr", "3ga", "flac", "wma"};

    /**
     * The fixed name of the connected watch, from the device registry; null when none is
     * connected.
     */
    public static String getGearName(Context context) {
        String name = null;
        try (Cursor cursor = context.getContentResolver().query(SATransferActivity.DeviceInfo.DEVICE_CONTENT_URI,
                null, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                if (cursor.getInt(cursor.getColumnIndex(SATransferActivity.DeviceInfo.DEVICE_CONNECTED))
                        == SATransferActivity.DeviceBTState.BT_CONNECTED) {
                    name = cursor.getString(cursor.getColumnIndex(SATransferActivity.DeviceInfo.DEVICE_FIXED_NAME));
                    break;
                }
            }
        } catch (RuntimeException e) {
            name = null;
        }
        return name;
    }

    public static long[] toArray(List<Long> list) {
        long[] array = new long[list.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = list.get(i);
        }
        return array;
    }

    public static long[] convertListToArray(List<Long> list) {
        return toArray(list);
    }

    /**
     * Whether the watch plays the file, told by its extension; a null path is not supported.
     */
    public static boolean isSupportType(String path) {
        if (path == null) {
            return false;
        }
        String extension = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        for (String type : SUPPORTED_TYPES) {
            if (type.equals(extension)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isDefaultPlaylist(long playlistId) {
        return ListUtils.getListItemTextResId(playlistId) != -1;
    }

    public static String getDefaultPlaylistName(Resources res, long playlistId) {
        return res.getString(ListUtils.getListItemTextResId(playlistId));
    }
}
