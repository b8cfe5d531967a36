package com.samsung.accessory.saproviders.saemail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An image attachment of a mail, read through the email app's content URI: its size in pixels, its
 * bytes as they are, or its bytes scaled down to a JPEG for the watch.
 */
public class SAEmailImageUri {

    public int mWidth;
    public int mHeight;

    /**
     * Reads only the image's header. Throws IllegalArgumentException when the data is no image.
     */
    public SAEmailImageUri(Context context, Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        mWidth = options.outWidth;
        mHeight = options.outHeight;
        if (mWidth <= 0 || mHeight <= 0) {
            throw new IllegalArgumentException("not an image: " + uri);
        }
    }

    public byte[] getOriginalImageData(Context context, Uri uri) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            byte[] buffer = new byte[8192];
            for (int len; (len = in.read(buffer)) != -1;) {
                out.write(buffer, 0, len);
            }
        }
        return out.toByteArray();
    }

    /**
     * Scaled to fit a square of maxSide pixels, whatever its size in bytes.
     */
    public byte[] getResizedImageData(int maxSide, Uri uri, Context context) throws IOException {
        return getResizedImageData(maxSide, maxSide, Integer.MAX_VALUE, uri, context);
    }

    /**
     * A JPEG of the image scaled to fit maxWidth x maxHeight pixels, its quality lowered until it
     * takes maxSize bytes at most (or the quality reaches 10).
     */
    public byte[] getResizedImageData(int maxWidth, int maxHeight, int maxSize, Uri uri, Context context)
            throws IOException {
        float scale = Math.min(1f, Math.min((float) maxWidth / mWidth, (float) maxHeight / mHeight));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (options.inSampleSize * 2 * scale <= 1f) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            throw new IOException("cannot decode " + uri);
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(mWidth * scale)),
                Math.max(1, Math.round(mHeight * scale)), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        do {
            out.reset();
            scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
            quality -= 10;
        } while (out.size() > maxSize && quality >= 10);
        return out.toByteArray();
    }
}
