package com.samsung.accessory.saproviders.samessage.exif;

import android.media.ExifInterface;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;

/** The EXIF tags of an image, as the framework's ExifInterface reads them. */
public class SAExifInterface {
    public static final String TAG_ORIENTATION = ExifInterface.TAG_ORIENTATION;

    private ExifInterface mExif;

    /** Reads the image's tags; the framework reads them from a stream from Android 7 on. */
    public void readExif(InputStream in) throws IOException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            throw new IOException("no EXIF reading from a stream before Android 7");
        }
        mExif = new ExifInterface(in);
    }

    /** The tag's value, or null when the image has none. */
    public Integer getTagIntValue(String tag) {
        if (mExif == null || mExif.getAttribute(tag) == null) {
            return null;
        }
        return mExif.getAttributeInt(tag, 0);
    }

    /** The clockwise turn, in degrees, that shows an image of that orientation upright. */
    public static int getRotationForOrientationValue(short orientation) {
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
}
