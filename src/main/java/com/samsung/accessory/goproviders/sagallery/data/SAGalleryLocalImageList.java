/*
 * Turns the image URIs carried by an incoming Intent into SAGalleryLocalImage records.
 * getLocalImageList takes either the clip data items or the single data URI and passes each URI to
 * getUritoLocalImageList(Context, Uri). That method unwraps Google Photos URIs, rejects video
 * media URIs and queries the DATA column for a file path. It then looks up the full metadata in
 * MediaStore by that path, or falls back to reading the file itself. Each step returns null when
 * nothing usable is found. The methods are all static and share no state.
 */
package com.samsung.accessory.goproviders.sagallery.data;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import com.samsung.accessory.goproviders.sagallery.utils.SAGalleryLoggerUtil;

import java.io.File;
import java.util.ArrayList;

public class SAGalleryLocalImageList {
    private static final String COM_GOOGLE_ANDROID_APPS_PHOTOS_CONTENTPROVIDER = "com.google.android.apps.photos.contentprovider";
    private static final String TAG = "SAGalleryLocalImageList";

    /**
     * Returns null when there is no clip data and no data URI, or when the clip data has zero
     * items. Otherwise it returns a list whose entries come from the URI lookups.
     */
    public static ArrayList<SAGalleryLocalImage> getLocalImageList(Context context, Intent intent) {
        ArrayList<SAGalleryLocalImage> localImages;
        // On API 16 and up, clip data is used when it is present. Otherwise the single getData URI
        // is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && intent.getClipData() != null) {
            Log.d(TAG, "ALLOW_MULTIPLE support");
            ClipData clipData = intent.getClipData();
            ArrayList<Uri> uriList = new ArrayList<>();
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uriList.add(clipData.getItemAt(i).getUri());
            }
            // uriList gets one entry per clip item, so this branch is taken only when the clip
            // data has zero items.
            if (uriList.size() == 0) {
                Log.d(TAG, "UriList data is null!");
                return null;
            }
            // Logs the number of requested URIs before they are resolved, so the logged count can
            // be larger than the number of images actually returned.
            SAGalleryLoggerUtil.insertLog(context, "G041", null, String.valueOf(uriList.size()));
            localImages = getUritoLocalImageList(context, uriList);
            // Both this early return and the final return hand back the same list. The branch only
            // adds the log line for the empty case.
            if (localImages == null || localImages.size() == 0) {
                Log.d(TAG, "paths is empty!");
                return localImages;
            }
        } else if (intent.getData() == null) {
            Log.d(TAG, "No Image URI - finish");
            return null;
        } else {
            Log.d(TAG, "ALLOW_MULTIPLE not support");
            localImages = new ArrayList<>();
            localImages.add(0, getUritoLocalImageList(context, intent.getData()));
        }
        return localImages;
    }

    /**
     * Resolves the URIs in order and drops those that come back null, so the result can be shorter
     * than the input and its indexes need not match. For example, three URIs whose second one is a
     * video URI give a two-element list holding the first and the third.
     */
    public static ArrayList<SAGalleryLocalImage> getUritoLocalImageList(Context context, ArrayList<Uri> uriList) {
        ArrayList<SAGalleryLocalImage> localImages = new ArrayList<>();
        int i = 0;
        while (i < uriList.size()) {
            SAGalleryLocalImage localImage = getUritoLocalImageList(context, uriList.get(i));
            if (localImage != null) {
                localImages.add(localImage);
            }
            i++;
        }
        return localImages;
    }

    public static SAGalleryLocalImage getUritoLocalImageList(Context context, Uri uri) {
        SAGalleryLocalImage localImage;
        Cursor cursor = null;
        String path = null;
        // A Google Photos URI is replaced by the content URI embedded in its path, so that the
        // DATA query goes to the underlying provider.
        if (isFromGooglePhoto(uri)) {
            uri = checkGoogleUriImage(uri);
        }
        // Any URI whose path lies under the external video media table is rejected here, which
        // keeps videos out of the image list.
        if (uri != null && uri.getPath().contains("/external/video/media/")) {
            return null;
        }
        // Only the file path is requested here. The other metadata comes from the second lookup by
        // path.
        String[] projection = {MediaStore.Images.Media.DATA};
        try {
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            path = null;
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception unused) {
                    Log.d(TAG, "Cursor close error!");
                }
            }
        }
        // Without a path, only file-scheme URIs can still be resolved, by reading the file
        // straight from disk. Every other scheme gives null.
        if (path == null) {
            if ("file".equals(uri.getScheme())) {
                return getFileUritoLocalImageList(uri);
            }
            return null;
        }
        // A MediaStore images row is preferred. If no row matches the path exactly, the record is
        // built from the file on disk instead, which gives null when the file does not exist.
        localImage = getPathtoLocalImageList(context, path);
        if (localImage == null) {
            return getPathtoLocalImageListFromFileSystem(path);
        }
        return localImage;
    }

    /**
     * Builds a record from the file alone. The id of -1 marks that the record has no MediaStore
     * row. lastModified is in milliseconds and is divided by 1000 to give whole seconds, so 5,250
     * ms becomes 5. Returns null when the file is missing.
     */
    private static SAGalleryLocalImage getPathtoLocalImageListFromFileSystem(String path) {
        SAGalleryLocalImage sAGalleryLocalImage = null;
        File file = new File(path);
        if (file.exists()) {
            sAGalleryLocalImage = new SAGalleryLocalImage();
            sAGalleryLocalImage.path = path;
            sAGalleryLocalImage.title = file.getName();
            sAGalleryLocalImage.id = -1L;
            sAGalleryLocalImage.modifyDate = file.lastModified() / 1000;
            sAGalleryLocalImage.size = file.length();
        }
        return sAGalleryLocalImage;
    }

    private static SAGalleryLocalImage getFileUritoLocalImageList(Uri uri) {
        SAGalleryLocalImage sAGalleryLocalImage = null;
        // Same construction as the file-system fallback, but the path is taken from the file URI
        // itself rather than from a MediaStore column.
        String path = uri.getPath();
        File file = new File(path);
        if (file.exists()) {
            sAGalleryLocalImage = new SAGalleryLocalImage();
            sAGalleryLocalImage.path = path;
            sAGalleryLocalImage.title = file.getName();
            sAGalleryLocalImage.id = -1L;
            sAGalleryLocalImage.modifyDate = file.lastModified() / 1000;
            sAGalleryLocalImage.size = file.length();
        }
        return sAGalleryLocalImage;
    }

    /**
     * Looks up the external images table for a row whose _data equals the path exactly and uses
     * only the first matching row. Any column that is missing keeps the constructor default,
     * except the title, which becomes "Unknown". Returns null when no row matches or the query
     * throws.
     */
    public static SAGalleryLocalImage getPathtoLocalImageList(Context context, String path) {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE, MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_MODIFIED};
        String selection = "_data = ?";
        String[] selectionArgs = {path};
        SAGalleryLocalImage sAGalleryLocalImage = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null) {
                // The cursor is placed before the first row so that the single moveToNext below
                // lands on the first match.
                cursor.moveToPosition(-1);
                int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                int displayNameIndex = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                int sizeIndex = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
                int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                int dateModifiedIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED);
                if (cursor.moveToNext()) {
                    sAGalleryLocalImage = new SAGalleryLocalImage();
                    if (dataIndex >= 0) {
                        sAGalleryLocalImage.path = cursor.getString(dataIndex);
                    }
                    if (displayNameIndex >= 0) {
                        sAGalleryLocalImage.title = cursor.getString(displayNameIndex);
                    } else {
                        sAGalleryLocalImage.title = "Unknown";
                    }
                    if (sizeIndex >= 0) {
                        sAGalleryLocalImage.size = cursor.getLong(sizeIndex);
                    }
                    if (idIndex >= 0) {
                        sAGalleryLocalImage.id = cursor.getLong(idIndex);
                    }
                    if (dateModifiedIndex >= 0) {
                        sAGalleryLocalImage.modifyDate = cursor.getLong(dateModifiedIndex);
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
                } catch (Exception unused) {
                    Log.d(TAG, "Cursor close error!");
                }
            }
        }
        return sAGalleryLocalImage;
    }

    // Google Photos wraps the original content URI in its path, ending with "/ACTUAL"
    public static Uri checkGoogleUriImage(Uri uri) {
        // The URI is returned unchanged unless it has the Google Photos authority and contains
        // "/ACTUAL".
        if (uri == null || !isFromGooglePhoto(uri) || !uri.toString().contains("/ACTUAL")) {
            return uri;
        }
        String path = uri.getPath();
        return Uri.parse(path.substring(path.indexOf("content"), path.lastIndexOf("/ACTUAL")));
    }

    public static boolean isFromGooglePhoto(Uri uri) {
        // The match is on the authority alone, so every path under that provider counts.
        return COM_GOOGLE_ANDROID_APPS_PHOTOS_CONTENTPROVIDER.equals(uri.getAuthority());
    }
}
