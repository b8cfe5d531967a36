/*
 * Turns a bitmap into a Base64 string holding a small JPEG. The image is scaled to 320 by 320,
 * compressed at quality 50 into an in-memory stream, and encoded with NO_WRAP so the result has no
 * line breaks. Both the input bitmap and the scaled copy are recycled before returning, so the
 * caller gives up the bitmap it passes in.
 */
package com.samsung.accessory.goproviders.sanotificationservice.util;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class MusicUtil {
    private final static String TAG = "MusicUtil";

    public static String convertBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        // The aspect ratio is not kept: a 640 by 480 image also comes out as 320 by 320.
        Bitmap strAlbumArtBitmap = Bitmap.createScaledBitmap(bitmap, 320, 320, true);
        if (strAlbumArtBitmap != null) {
            NSLog.i(TAG, "MusicProvider - Bitmap strAlbumArtBitmap size = " + strAlbumArtBitmap.getByteCount());
            strAlbumArtBitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
        }

        byte[] byteArray = stream.toByteArray();
        String strMediaImage = null;
        if (byteArray != null) {
            NSLog.i(TAG, "MusicProvider - compressed stream size\t= " + stream.size());
            try {
                strMediaImage = Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
                NSLog.i(TAG, "MusicProvider - mImage length = " + strMediaImage.length());
            } catch (NullPointerException e) {
                NSLog.e(TAG, "MusicProvider - mAudioInfo.mImage is null");
            }
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The caller's bitmap is recycled here, so callers must not draw or reuse it after this
        // returns.
        if (bitmap != null) {
            bitmap.recycle();
        }

        if (strAlbumArtBitmap != null) {
            strAlbumArtBitmap.recycle();
        }

        return strMediaImage;
    }

}
