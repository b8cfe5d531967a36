/*
 * Lists external-storage images in the albums that are enabled in the stored album settings,
 * newest modified first, for auto-sync. The enabled ids, in the form "prefix:bucket[:suffix]",
 * become a chain of BUCKET_ID = ? clauses joined by OR, with the bucket parts as arguments. Each
 * MediaStore row becomes a SAGalleryLocalImage, and only files with a positive size are kept. The
 * result is null when no album is enabled or when the query throws before the list is created.
 */
package com.samsung.accessory.goproviders.sagallery.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.samsung.accessory.goproviders.sagallery.utils.SAGalleryAppFeatures;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class SAGalleryAutoSyncImages {
    private static final String TAG = "SAGalleryAutoSyncImages";

    /**
     * Used both to open the preferences and to query the content resolver.
     */
    Context mContext;
    private SharedPreferences mSettings;

    public SAGalleryAutoSyncImages(Context context) {
        mContext = context;
        mSettings = mContext.getSharedPreferences(SAGalleryAppFeatures.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns a list of only the images in enabled buckets. It is empty when the cursor is null or
     * has no rows.
     */
    public ArrayList<SAGalleryLocalImage> getAutoSyncImages() {
        ArrayList<SAGalleryLocalImage> images = null;
        Uri imagesUri = null;

        SAGallerySettings albumSetting = SAGallerySettings.getAlbumSettings(mContext.getSharedPreferences(
                SAGalleryAppFeatures.PREFS_NAME, Context.MODE_PRIVATE));
        HashSet<String> setting = albumSetting.mEnabledAlbums;

        // With no enabled albums, no query is run.
        int albumcount = setting.size();
        if (albumcount <= 0)
            return null;

        // get last sync timestamp
        SAGallerySettings settings = SAGallerySettings.getAlbumSettings(mSettings);
        long lastTimeStamp = settings.readLastAutoSyncTimeLocked();
        // Current time in seconds, the same unit as MediaStore DATE_MODIFIED.
        long currTimeStamp = System.currentTimeMillis() / 1000;

        Log.d(TAG, "lastTime : " + lastTimeStamp + " , currrentTime : " + currTimeStamp);

        if (lastTimeStamp > currTimeStamp) {
            Log.d(TAG, "AutoSync last file time is big current time - lastTime : "
                    + lastTimeStamp + " , currentTime : " + currTimeStamp);
        }

        // find local files
        final String[] IMAGE_PROJECTION = new String[] { MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_MODIFIED, };

        imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        StringBuilder sb = new StringBuilder();
        ArrayList<String> bucketIds = new ArrayList<String>();
        Iterator<String> iterator = setting.iterator();

        // Enabled ids {"SAGalleryLocalAlbum:123", "SAGalleryLocalAlbum:456:i"} give "bucket_id = ?
        // OR bucket_id = ?" with the arguments ["123","456"]. The internal suffix is dropped,
        // because the query runs against external storage.
        while (iterator.hasNext()) {
            String tempBucket = iterator.next();
            String[] tmpArray = tempBucket.split(":");
            if (sb.length() > 0) {
                sb.append(" OR ");
            }
            if (tmpArray.length > 1) {
                Log.d(TAG, "adding: " + tmpArray[1]);
                sb.append(MediaStore.Images.ImageColumns.BUCKET_ID + " = ?");
                bucketIds.add(tmpArray[1]);
            }
        }

        Log.d(TAG, sb.toString());

        Cursor cursor = null;
        try {
            // The placeholders and bucketIds are appended in the same loop, so their order
            // matches.
            cursor = mContext.getContentResolver().query(imagesUri, IMAGE_PROJECTION,
                    sb.toString(), bucketIds.toArray(new String[0]), MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            images = new ArrayList<SAGalleryLocalImage>();

            if (cursor != null) {
                cursor.moveToPosition(-1);
                SAGalleryLocalImage image;

                // Get the field indexes first for efficiency
                final int pathIdx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                final int titleIdx = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                final int sizeIdx = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
                final int idIdx = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                final int modDateIdx = cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED);

                while (cursor != null && cursor.moveToNext()) {
                    image = new SAGalleryLocalImage();

                    if (pathIdx >= 0)
                        image.path = cursor.getString(pathIdx);

                    // A missing name column gives the title "Unknown". A missing path, size, id or
                    // date column leaves that field unset.
                    if (titleIdx >= 0)
                        image.title = cursor.getString(titleIdx);
                    else
                        image.title = "Unknown";

                    if (sizeIdx >= 0)
                        image.size = cursor.getLong(sizeIdx);

                    if (idIdx >= 0)
                        image.id = cursor.getLong(idIdx);

                    if (modDateIdx >= 0)
                        image.modifyDate = cursor.getLong(modDateIdx);

                    // Rows whose size is not positive, including those where the size column is
                    // missing, are not returned.
                    if (image.size > 0)
                        images.add(image);
                }

                cursor.close();
            }
        } catch (Exception e) {
            // Any exception is swallowed, so a failure partway through returns the images read so
            // far.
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

        return images;
    }
}
