package com.samsung.accessory.goproviders.sagallery.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.sagallery.utils.SAGalleryAppFeatures;

import java.util.HashSet;
import java.util.Set;

/**
 * The gallery transfer settings, kept in the given preferences: the albums that auto sync sends
 * (their ids, as SAGalleryLocalAlbum.constructId makes them), whether auto sync is on, the modify
 * time of the last image it sent, and two one-time flags.
 */
public class SAGallerySettings {
    private static final String KEY_ENABLED_ALBUMS = "enabled_albums";
    private static final String KEY_AUTO_SYNC = "auto_sync";
    private static final String KEY_LAST_AUTO_SYNC_TIME = "last_auto_sync_time";
    private static final String KEY_FIRST_AFTER_INSTALL = "first_after_install";
    private static final String KEY_SHOW_AUTO_SYNC_CONFIRM_DIALOG = "show_auto_sync_confirm_dialog";

    private final SharedPreferences mPreferences;
    public final HashSet<String> mEnabledAlbums;

    private SAGallerySettings(SharedPreferences preferences) {
        mPreferences = preferences;
        mEnabledAlbums = new HashSet<>(preferences.getStringSet(KEY_ENABLED_ALBUMS, new HashSet<String>()));
    }

    public static SAGallerySettings getAlbumSettings(SharedPreferences preferences) {
        return new SAGallerySettings(preferences);
    }

    private void writeEnabledAlbums() {
        mPreferences.edit().putStringSet(KEY_ENABLED_ALBUMS, new HashSet<>(mEnabledAlbums)).commit();
    }

    public void setAlbumEnabled(String albumId, boolean enabled) {
        if (enabled ? mEnabledAlbums.add(albumId) : mEnabledAlbums.remove(albumId)) {
            writeEnabledAlbums();
        }
    }

    public boolean areAllEnabled(Set<String> albumIds) {
        return mEnabledAlbums.containsAll(albumIds);
    }

    public void enableAllAlbums(Set<String> albumIds) {
        mEnabledAlbums.addAll(albumIds);
        writeEnabledAlbums();
    }

    public void disableAllAlbums() {
        mEnabledAlbums.clear();
        writeEnabledAlbums();
    }

    public int getEnabledAlbumCount() {
        return mEnabledAlbums.size();
    }

    /**
     * Drops the albums that no longer exist.
     */
    public void pruneObsoleteSettings(Set<String> validAlbumIds) {
        if (mEnabledAlbums.retainAll(validAlbumIds)) {
            writeEnabledAlbums();
        }
    }

    /**
     * The names of the albums auto sync sends, in a line.
     */
    public String getSelectedAlbumsList(Context context) {
        String cameraId = SAGalleryLocalAlbum.constructId(false, SAGalleryAppFeatures.getBucketId(SAGalleryAppFeatures.CAMERA_IMAGE_BUCKET_NAME));
        StringBuilder names = new StringBuilder();
        for (SAGalleryLocalAlbum.AlbumData album : new SAGalleryLocalAlbum(context).findAlbums()) {
            if (mEnabledAlbums.contains(album.id)) {
                names.append(names.length() > 0 ? ", " : "")
                        .append(album.id.equals(cameraId) ? context.getString(R.string.camera_folder_name) : album.title);
            }
        }
        return names.toString();
    }

    public long readLastAutoSyncTimeLocked() {
        return mPreferences.getLong(KEY_LAST_AUTO_SYNC_TIME, 0);
    }

    public void writeLastAutoSyncTimeLocked(long time) {
        mPreferences.edit().putLong(KEY_LAST_AUTO_SYNC_TIME, time).commit();
    }

    public boolean readAutoSyncLocked() {
        return mPreferences.getBoolean(KEY_AUTO_SYNC, false);
    }

    public void writeAutoSyncLocked(boolean autoSync) {
        mPreferences.edit().putBoolean(KEY_AUTO_SYNC, autoSync).commit();
    }

    public boolean readIsFirstAfterInstallLocked() {
        return mPreferences.getBoolean(KEY_FIRST_AFTER_INSTALL, true);
    }

    public void writeIsFirstAfterInstall(boolean first) {
        mPreferences.edit().putBoolean(KEY_FIRST_AFTER_INSTALL, first).commit();
    }

    public boolean readShouldShowAutoSyncConfirmDialog() {
        return mPreferences.getBoolean(KEY_SHOW_AUTO_SYNC_CONFIRM_DIALOG, true);
    }

    public void writeShouldShowAutoSyncConfirmDialog(boolean show) {
        mPreferences.edit().putBoolean(KEY_SHOW_AUTO_SYNC_CONFIRM_DIALOG, show).commit();
    }
}
