/*
 * Reads face rectangles and image metadata for one image file path from content providers, scaling
 * pixel values by a caller-given factor. getFaceRect picks one of three face provider URIs by
 * feature checks and queries four position columns for rows whose data column equals the path. It
 * returns the scaled rectangles, or null when there are none. getFaceMoreInfo queries MediaStore
 * for the orientation, width and height of the first matching image and returns them as strings.
 * Exceptions are caught and printed in both methods, so failures show up as null or empty results
 * instead.
 */
package com.samsung.accessory.goproviders.sagallery.data;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.samsung.accessory.goproviders.sagallery.utils.SAGalleryAppFeatures;

import java.util.ArrayList;

public class SAGalleryFaceData {
    private static final String TAG = "SAGalleryFaceData";

    /**
     * Face tables on three providers. Only one is queried per call, and the choice is made at the
     * top of getFaceRect.
     */
    public static final Uri FACES_URI_MEDIA = Uri.parse("content://media/external/faces");
    public static final Uri FACES_URI_FACE = Uri.parse("content://com.sec.face.provider.FaceProvider/external/faces");
    public static final Uri FACES_URI_CMH = Uri.parse("content://com.samsung.cmh/external/faces");

    /**
     * Column names of the face rectangle edges, in image pixels before scaling.
     */
    public static final String POS_LEFT = "pos_left";
    public static final String POS_TOP = "pos_top";
    public static final String POS_RIGHT = "pos_right";
    public static final String POS_BOTTOM = "pos_bottom";

    /**
     * Column holding the file path that is matched against imagePath.
     */
    public static final String IMAGE_DATA = "data";

    /**
     * Returns one Rect per matching face row, with each edge multiplied by scaleFactor and
     * truncated toward zero. For example, left 101 at factor 0.5 gives 50.
     */
    public static ArrayList<Rect> getFaceRect(Context context, String imagePath, float scaleFactor) {
        ArrayList<Rect> faceItems = new ArrayList<Rect>();
        Cursor cursor = null;
        Uri filePathandle;

        // CMH is tried first, then FACE, and MediaStore is the fallback.
        if (SAGalleryAppFeatures.isUsedCMH(context))
            filePathandle = FACES_URI_CMH;
        else if (SAGalleryAppFeatures.isUsedFACE(context))
            filePathandle = FACES_URI_FACE;
        else
            filePathandle = FACES_URI_MEDIA;

        final String[] COLUMNS = {
                POS_LEFT,
                POS_TOP,
                POS_RIGHT,
                POS_BOTTOM
        };

        String where = IMAGE_DATA + " = ?";

        try {
            cursor = context.getContentResolver().query(filePathandle, COLUMNS, where, new String[] { imagePath }, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        int left, top, right, bottm;
                        Rect tempRect = new Rect();

                        // Reads the columns by position, so the order of COLUMNS must stay left,
                        // top, right, bottom.
                        left = cursor.getInt(0);
                        top = cursor.getInt(1);
                        right = cursor.getInt(2);
                        bottm = cursor.getInt(3);

                        tempRect.left = (int) (left * scaleFactor);
                        tempRect.top = (int) (top * scaleFactor);
                        tempRect.right = (int) (right * scaleFactor);
                        tempRect.bottom = (int) (bottm * scaleFactor);

                        faceItems.add(tempRect);

                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        // A query failure or no matching face returns null rather than an empty list, so callers
        // must check for null.
        if (!faceItems.isEmpty()) {
            for(Rect d: faceItems) {
                Log.d(TAG, "left : " + d.left + " , right : " + d.right
                        + " , top : " + d.top + " , bottm : " + d.bottom);
            }
            return faceItems;
        } else {
            Log.d(TAG, "no face db");
            return null;
        }
    }

    /**
     * Always returns three strings: orientation, scaled width and scaled height. Each stays ""
     * when the row or column is missing. Only width and height are scaled, and they are truncated,
     * so 4032 at factor 0.25 gives "1008".
     */
    public static String[] getFaceMoreInfo(Context context, String imagePath, float scaleFactor) {
        String[] result = {"", "", ""};
        final String ORIENTATION = MediaStore.Images.Media.ORIENTATION;
        final String IMAGE_WIDTH = MediaStore.Images.Media.WIDTH;
        final String IMAGE_HEIGHT = MediaStore.Images.Media.HEIGHT;

        final String[] COLUMNS = {
                ORIENTATION,
                IMAGE_WIDTH,
                IMAGE_HEIGHT,
        };
        final Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String where = MediaStore.Images.Media.DATA + " = ?";
        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(imagesUri, COLUMNS, where, new String[] { imagePath }, null);

            if (cursor != null) {
                cursor.moveToPosition(-1);
                final int orientationIdx = cursor.getColumnIndex(ORIENTATION);
                final int widthIdx = cursor.getColumnIndex(IMAGE_WIDTH);
                final int heightIdx = cursor.getColumnIndex(IMAGE_HEIGHT);

                // Only the first row is read.
                if (cursor.moveToNext()) {
                    if (orientationIdx >= 0)
                        result[0] = cursor.getString(orientationIdx);

                    if (widthIdx >= 0)
                        result[1] = String.valueOf((int)(cursor.getInt(widthIdx) * scaleFactor));

                    if (heightIdx >= 0)
                        result[2] = String.valueOf((int)(cursor.getInt(heightIdx) * scaleFactor));

                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try{
                    cursor.close();
                }catch(Exception e){
                    Log.d(TAG, "Cursor close error!");
                }
            }
        }

        return result;
    }

}
