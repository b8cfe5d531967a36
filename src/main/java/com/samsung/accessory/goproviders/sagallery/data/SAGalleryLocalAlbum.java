/*
 * Groups MediaStore images into albums keyed by bucket id. findAlbums(boolean, map) walks the rows
 * newest modified first. It creates an AlbumData from the first row of each new bucket, so the
 * thumbnail is that bucket's most recently modified image. Later rows only raise the count and may
 * lower the earliest date taken. Ids come from constructId, so internal and external buckets with
 * the same bucket id get different keys. The no-argument findAlbums scans external storage only
 * and returns the map's values.
 */
package com.samsung.accessory.goproviders.sagallery.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.util.Collection;
import java.util.HashMap;

public class SAGalleryLocalAlbum {

    public static final String TAG = "SAGalleryLocalAlbum";

    /**
     * Leading part of every album id. Other classes split ids on ":" to get the bucket id back.
     */
    public static final String BUCKET_ID_PREFIX = "SAGalleryLocalAlbum";

    protected ContentResolver mResolver;
    Context mContext;
    private final String mUnknownAlbumName = "Unknown";

    /**
     * count is the number of images in the bucket. updated is the smallest date taken seen, and 0
     * means none has been seen yet.
     */
    public static class AlbumData {
        public String id;
        public long thumbnailId;
        public String thumbnailUrl;
        public String title;
        public int count;
        public long updated;
    }

    public SAGalleryLocalAlbum(Context context) {
        mContext = context;
        mResolver = context.getContentResolver();
    }

    /**
     * Fills the caller's map. Entries already present are extended, so calling this twice for the
     * same storage counts each image twice.
     */
    public void findAlbums(boolean internal, HashMap<String, AlbumData> albums) {

        final String[] PROJECTION = new String[] { MediaStore.Images.Media.DATA,
                MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media._ID };

        final Uri imagesUri = internal ? MediaStore.Images.Media.INTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = null;
        try {
            cursor = mResolver.query(imagesUri, PROJECTION, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            if (cursor != null) {
                cursor.moveToPosition(-1);

                final int pathIdx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                final int albumIdIdx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID);
                final int albumTitleIdx = cursor
                        .getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
                final int dateTakenIdx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);
                final int idIdx = cursor.getColumnIndex(MediaStore.Images.Media._ID);

                // Without a bucket column, no album is added.
                if (albumIdIdx < 0) {
                    Log.d(TAG, "can't find the ID column!");
                } else {
                    while (cursor.moveToNext()) {
                        // A null bucket id becomes the text "null" through string concatenation,
                        // so all such rows share one album.
                        String albumId = constructId(internal, cursor.getString(albumIdIdx));
                        AlbumData album = albums.get(albumId);
                        boolean newValues = false;

                        // With the DATE_MODIFIED DESC order, the first row seen for a bucket is
                        // its newest image, which becomes the thumbnail.
                        if (albums.get(albumId) == null) {
                            newValues = true;
                            album = new AlbumData();
                            album.id = albumId;

                            if (pathIdx >= 0)
                                album.thumbnailUrl = cursor.getString(pathIdx);

                            if (albumTitleIdx >= 0) {
                                album.title = cursor.getString(albumTitleIdx);
                            } else {
                                album.title = mUnknownAlbumName;
                            }

                            if (idIdx >= 0)
                                album.thumbnailId = cursor.getLong(idIdx);

                            album.count++;
                            Log.d(TAG, album.title + " found");
                        } else {
                            albums.get(albumId).count++;
                        }

                        // Keeps the earliest date taken. Rows with 300 and then 200 leave 200.
                        // Because 0 counts as unset, a row with date 0 is replaced by the next
                        // row's date.
                        if (dateTakenIdx >= 0) {
                            long date = cursor.getLong(dateTakenIdx);

                            if (album.updated != 0) {
                                date = Math.min(album.updated, date);
                            }

                            album.updated = date;
                        }

                        // Existing albums were changed in place above, so only new ones need
                        // adding.
                        if (newValues) {
                            albums.put(albumId, album);
                        }
                    }
                }

                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    Log.d(TAG, "Cursor close error!");
                }
            }
        }
    }

    /**
     * (false, "123") gives "SAGalleryLocalAlbum:123", and (true, "123") gives
     * "SAGalleryLocalAlbum:123:i".
     */
    public static String constructId(boolean internal, String albumId) {
        return BUCKET_ID_PREFIX + ":" + albumId + (internal ? ":i" : "");
    }

    /**
     * Returns the values view of a map built inside this call. Each call scans again.
     */
    public Collection<AlbumData> findAlbums() {
        Log.d(TAG, "finding albums");

        HashMap<String, AlbumData> albumList = new HashMap<String, AlbumData>();
        findAlbums(false, albumList);

        Log.d(TAG, "found " + albumList.size() + " items.");
        return albumList.values();
    }
}
