/*
 * Encodes images as Base64 strings. Album art is scaled to 320x320 and written as JPEG quality 50
 * without line wrapping. App icons are first turned into a bitmap, then scaled to 36x36 PNG and
 * encoded with default flags. A BitmapDrawable is used directly, while an adaptive icon (API 26+)
 * has its layers flattened and its centre cropped. A null or unconvertible image yields an empty
 * string, not null.
 */
package com.samsung.accessory.goproviders.samusic.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;

public final class SAMusicImageHelper {

    public static String getAlbumArtString(Bitmap bitmap) {
        // Scaling ignores aspect ratio, so non-square art is stretched to a square.
        return convertBitmapToBase64String(bitmap, ALBUMART_SIZE, ALBUMART_SIZE, Bitmap.CompressFormat.JPEG, 50, Base64.NO_WRAP);
    }

    public static String getAppIconString(Drawable drawable) {
        // Drawables of other types give a null bitmap, so the result is "".
        Bitmap bitmap = convertDrawableAppIconToBitmap(drawable);
        return convertBitmapToBase64String(bitmap, APPICON_SIZE, APPICON_SIZE, Bitmap.CompressFormat.PNG, 100, Base64.DEFAULT);
    }

    /**
     * Returns null for unsupported drawable types or when any step throws.
     */
    private static Bitmap convertDrawableAppIconToBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        try {
            if (drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
                Log.i(TAG, "convertDrawableAppIconToBitmap(BitmapDrawable): " + bitmap.getWidth());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && drawable instanceof AdaptiveIconDrawable) {
                // Background goes first so the foreground layer is drawn on top of it.
                Drawable[] layers = new Drawable[2];
                layers[0] = ((AdaptiveIconDrawable) drawable).getBackground();
                layers[1] = ((AdaptiveIconDrawable) drawable).getForeground();
                LayerDrawable adaptiveIcon = new LayerDrawable(layers);
                int width = adaptiveIcon.getIntrinsicWidth();
                int height = adaptiveIcon.getIntrinsicHeight();
                Bitmap iconBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(iconBitmap);
                adaptiveIcon.setBounds(0, 0, width, height);
                adaptiveIcon.draw(canvas);
                bitmap = cropAppIcon(iconBitmap);
                Log.i(TAG, "convertDrawableAppIconToBitmap(AdaptableIconDrawable): " + bitmap.getWidth());
            }
        } catch (Exception e) {
            Log.e(TAG, "convertDrawableAppIconToBitmap(): " + e.toString());
        }
        return bitmap;
    }

    /**
     * Keeps the middle two thirds of the icon; e.g. width 108 gives offset 18 and a 72x72 crop.
     * Both crop dimensions come from the width only.
     */
    private static Bitmap cropAppIcon(Bitmap bitmap) {
        int size = bitmap.getWidth();
        int center = size / 6;
        int cropsize = center * 4;
        Log.i(TAG, "cropAppIcon(" + size + "): [" + center + "], [" + cropsize + "]");
        return Bitmap.createBitmap(bitmap, center, center, cropsize, cropsize);
    }

    public SAMusicImageHelper() {
        Log.i(TAG, "SAMusicImageHelper()");
    }

    private static Bitmap getCircularBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Path path = new Path();
        path.addCircle((float) (width / 2), (float) (height / 2),
                (float) Math.min(width, (height / 2)), Path.Direction.CCW);

        canvas.clipPath(path);
        canvas.drawBitmap(bitmap, 0, 0, null);
        return output;
    }

    /**
     * An opaque rounded rectangle is drawn first, then SRC_IN keeps source pixels only where that
     * shape was painted, giving corners of radius pixels.
     */
    private static Bitmap getRoundCorneredBitmap(Bitmap bitmap, int pixels) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        int color = 0xff424242;
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, width, height);
        RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0 / 255, 0 / 255, 0 / 255, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, pixels, pixels, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * Any failure while scaling, compressing or encoding leaves the result as "".
     */
    private static String convertBitmapToBase64String(Bitmap bitmap, int width, int height, Bitmap.CompressFormat format, int quality, int flags) {
        String stringImage = "";

        if (bitmap != null) {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                resizedBitmap.compress(format, quality, baos);

                byte[] b = baos.toByteArray();
                stringImage = Base64.encodeToString(b, flags);
            } catch (Exception e) {
                Log.e(TAG, "convertBitmapToBase64String(): " + e);
            }
        }

        return stringImage;
    }

    private Bitmap convertBase64StringToBitmap(String imageString) {
        byte[] decodedString = Base64.decode(imageString, Base64.DEFAULT);
        // BitmapFactory returns null when the decoded bytes are not a readable image.
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }

    private static final String TAG = SAMusicImageHelper.class.getSimpleName();
    private static final int ALBUMART_SIZE = 320;
    private static final int APPICON_SIZE = 36;
}
