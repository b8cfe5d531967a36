/*
 * Scales an image file down so its longer side is 720 pixels and writes the result as PNG or JPEG
 * into a temp folder under the app's files directory. Selected EXIF tags (date, orientation, GPS)
 * are copied from the original into the new file. resizeImage reports its outcome through two
 * fields that callers read with the getters after the call. On any refusal or failure the path
 * stays the input path and the rate stays 1. The delete methods remove files only under that same
 * temp folder.
 */
package com.samsung.accessory.goproviders.sagallery.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SAGalleryResizeUtil {
    private static final String TAG = "SAGalleryImageResize";
    /**
     * Appended to the files directory path, so both slashes are needed to form a folder path that
     * file names can be concatenated onto.
     */
    private static final String TEMP_DIR_NAME = "/sagallery_resize_image_tmp/";

    /**
     * Target length in pixels for the longer side; the shorter side is scaled by the same factor,
     * keeping the aspect ratio.
     */
    private static final int RESIZE_WIDTH_HEIGHT = 720;

    Context mContext = null;

    /**
     * Path of the last output file, or the input path when resizeImage did not produce one.
     */
    private String mResizedImagePath = "";

    /**
     * Factor from original to output dimensions. For example, 4000x3000 becomes 720x540 and gives
     * 0.18.
     */
    private float mScaledRate = 1;

    public SAGalleryResizeUtil(Context context) {
        mContext = context;
    }

    public String getResizedImagePath() {
        return mResizedImagePath;
    }

    public float getmScaledRate() {
        return mScaledRate;
    }

    /**
     * Returns true only when a new file was written. Both fields are reset at the start, so values
     * from an earlier call never leak into this one. The date argument only makes the output file
     * name distinct.
     */
    public boolean resizeImage(String filePath, long date) {
        File origininalFile = new File(filePath);
        mResizedImagePath = filePath;
        mScaledRate = 1;
        boolean result = false;

        if (!SAGalleryAppFeatures.isSupoorResize() || !origininalFile.exists()) {
            Log.d(TAG, "Failed resize - resize not support or file not exist : " + mResizedImagePath);
            return result;
        }

        Bitmap srcBtimap = null;
        Bitmap dstBitmap = null;

        try {
            String fileName = origininalFile.getName();
            int dotIndex = fileName.lastIndexOf(".");
            // The part after the last dot is the extension; a name with no dot keeps its whole
            // name and gets an empty extension.
            String imageName = dotIndex < 0 ? fileName : fileName.substring(0, dotIndex);
            String imageExt = dotIndex < 0 ? "" : fileName.substring(dotIndex + 1, fileName.length());

            if ("gif".equalsIgnoreCase(imageExt)) {
                Log.d(TAG, "Failed resize - gif image : " + mResizedImagePath);
                return result;
            } else if (!"jpg".equalsIgnoreCase(imageExt) && !"jpeg".equalsIgnoreCase(imageExt) && !"png".equalsIgnoreCase(imageExt))
                imageExt = "png";

            // EXIF is read from the original before anything is written, because the output file
            // is a new file with no EXIF of its own.
            ExifInformation originalExifInformation = new ExifInformation(mResizedImagePath);
            String resizeDirPath = mContext.getFilesDir().toString() + TEMP_DIR_NAME;
            String resizeFileName = resizeDirPath + imageName + "_" + date + "." + imageExt;

            int srcOriginalWidth;
            int srcOriginalHeight;
            float resizeScaleValue = 0.0f;
            int sampleSize = 1;

            // get original image width,height
            BitmapFactory.Options imageOption = new BitmapFactory.Options();
            imageOption.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, no pixels are decoded; only outWidth and outHeight are
            // filled in.
            BitmapFactory.decodeFile(mResizedImagePath, imageOption);
            srcOriginalWidth = imageOption.outWidth;
            srcOriginalHeight = imageOption.outHeight;

            // Images up to 730 pixels on both sides are left alone. For example, 730x500 returns
            // false.
            if (srcOriginalWidth <= RESIZE_WIDTH_HEIGHT + 10 && srcOriginalHeight <= RESIZE_WIDTH_HEIGHT + 10) {
                Log.d(TAG, "Failed resize - image size is small : " + mResizedImagePath);
                return result;
            } else {
                //original image wide ratio resize
                if (srcOriginalWidth > srcOriginalHeight) {
                    // Halves the size while the half still exceeds 720, so sampleSize stays a
                    // power of two and the decoded long side stays above 720. For example, 4000
                    // goes to 2000 and then 1000 with sampleSize 4, and the scale becomes 720/1000
                    // = 0.72.
                    while ((srcOriginalWidth / 2) > RESIZE_WIDTH_HEIGHT) {
                        srcOriginalWidth = srcOriginalWidth / 2;
                        srcOriginalHeight = srcOriginalHeight / 2;
                        sampleSize *= 2;
                    }
                    resizeScaleValue = (float) RESIZE_WIDTH_HEIGHT / srcOriginalWidth;
                }
                //original image high ratio resize
                else {
                    while ((srcOriginalHeight / 2) > RESIZE_WIDTH_HEIGHT) {
                        srcOriginalWidth = srcOriginalWidth / 2;
                        srcOriginalHeight = srcOriginalHeight / 2;
                        sampleSize *= 2;
                    }
                    resizeScaleValue = (float) RESIZE_WIDTH_HEIGHT / srcOriginalHeight;
                }
            }
            // This switches to a real decode that subsamples by sampleSize, with no density
            // scaling, in 32-bit color.
            imageOption.inJustDecodeBounds = false;
            imageOption.inDither = false;
            imageOption.inSampleSize = sampleSize;
            imageOption.inScaled = false;
            imageOption.inPreferredConfig = Bitmap.Config.ARGB_8888;

            srcBtimap = BitmapFactory.decodeFile(mResizedImagePath, imageOption);
            if (srcBtimap == null) {
                Log.d(TAG, "Failed resize - srcBtimap is null. : " + mResizedImagePath);
                return result;
            }

            Matrix matrix = new Matrix();
            matrix.postScale(resizeScaleValue, resizeScaleValue);
            // The total factor combines subsampling and matrix scaling. For example, 0.72 / 4 =
            // 0.18.
            mScaledRate = resizeScaleValue / sampleSize;
            // The filter flag set to true smooths the pixels while the matrix scales them down.
            dstBitmap = Bitmap.createBitmap(srcBtimap, 0, 0, srcBtimap.getWidth(), srcBtimap.getHeight(), matrix, true);

            File fResizeDir = new File(resizeDirPath);
            if (!fResizeDir.isDirectory()) {
                fResizeDir.mkdirs();
            }

            FileOutputStream out = new FileOutputStream(resizeFileName);

            if ("png".equalsIgnoreCase(imageExt)) {
                dstBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                dstBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            out.close();

            // EXIF is written only after the stream is closed, because ExifInterface reopens the
            // finished file from disk.
            saveImageInfo(resizeFileName, originalExifInformation);
            mResizedImagePath = resizeFileName;
            result = true;
            Log.d(TAG, "Success resize : " + mResizedImagePath);
        } catch (FileNotFoundException e) {
            Log.d(TAG, "Failed resize - exception occurred : " + mResizedImagePath);
            e.printStackTrace();
        } catch (IOException e) {
            Log.d(TAG, "Failed resize - exception occurred : " + mResizedImagePath);
            e.printStackTrace();
        } finally {
            // The finally block also runs for the early returns inside try, so a refused image
            // always leaves the rate at 1.
            if (!result) {
                mScaledRate = 1;
            }
            if (srcBtimap != null && !srcBtimap.isRecycled()) {
                srcBtimap.recycle();
            }
            if (dstBitmap != null && !dstBitmap.isRecycled()) {
                dstBitmap.recycle();
            }
        }
        return result;
    }

    /**
     * Deletes the file only when its path contains the temp folder path; any other path returns
     * false and is left untouched.
     */
    public boolean deleteTempFile(String filePath) {
        Log.d(TAG, "deleteTempFile : " + filePath);
        String resizeDirPath = mContext.getFilesDir().toString() + TEMP_DIR_NAME;

        if (filePath.contains(resizeDirPath)) {
            File delFile = new File(filePath);
            return delFile.delete();
        }

        return false;
    }

    public boolean deleteTempDir() {
        Log.d(TAG, "deleteTempDir");
        String resizeDirPath = mContext.getFilesDir().toString() + TEMP_DIR_NAME;
        return deleteDir(resizeDirPath);
    }

    /**
     * Deletes depth first, because a directory must be empty before it can be deleted. listFiles
     * returns null for a missing path or a plain file. Only the result of deleting the top path is
     * returned; failures on children are ignored.
     */
    private boolean deleteDir(String path) {
        File f = new File(path);
        File[] files = f.listFiles();
        if (files != null) {
            for (File child : files) {
                if (child.isDirectory()) {
                    deleteDir(child.getAbsolutePath());
                } else {
                    child.delete();
                }
            }
        }
        return f.delete();
    }

    /**
     * Holds EXIF values read from one file. A field is null when its tag is absent, and every
     * field stays null if the file cannot be opened.
     */
    private static class ExifInformation {
        String dateTime;
        String orientaion;
        String gpsAltitude;
        String gpsAltitudeRef;
        String gpsDateStamp;
        String gpsLatitude;
        String gpsLatitudeRef;
        String gpsLongitude;
        String gpsLongitudeRef;
        String gpsProcessMethod;
        String gpsTimeStamp;

        public ExifInformation(String dstImagePath) {
            try {
                ExifInterface ei = new ExifInterface(dstImagePath);
                dateTime = ei.getAttribute(ExifInterface.TAG_DATETIME);
                orientaion = ei.getAttribute(ExifInterface.TAG_ORIENTATION);
                gpsAltitude = ei.getAttribute(ExifInterface.TAG_GPS_ALTITUDE);
                gpsAltitudeRef = ei.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF);
                gpsDateStamp = ei.getAttribute(ExifInterface.TAG_GPS_DATESTAMP);
                gpsLatitude = ei.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
                gpsLatitudeRef = ei.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
                gpsLongitude = ei.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
                gpsLongitudeRef = ei.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
                gpsProcessMethod = ei.getAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD);
                gpsTimeStamp = ei.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes only the tags that were present in the original, then saveAttributes rewrites the
     * file with them.
     */
    private void saveImageInfo(String dstImagePath, ExifInformation info) {
        ExifInterface ei = null;
        try {
            ei = new ExifInterface(dstImagePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (info.dateTime != null) {
            ei.setAttribute(ExifInterface.TAG_DATETIME, info.dateTime);
        }
        if (info.orientaion != null) {
            ei.setAttribute(ExifInterface.TAG_ORIENTATION, info.orientaion);
        }
        if (info.gpsAltitude != null) {
            ei.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, info.gpsAltitude);
        }
        if (info.gpsAltitudeRef != null) {
            ei.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, info.gpsAltitudeRef);
        }
        if (info.gpsDateStamp != null) {
            ei.setAttribute(ExifInterface.TAG_GPS_DATESTAMP, info.gpsDateStamp);
        }
        if (info.gpsLatitude != null) {
            ei.setAttribute(ExifInterface.TAG_GPS_LATITUDE, info.gpsLatitude);
        }
        if (info.gpsLatitudeRef != null) {
            ei.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, info.gpsLatitudeRef);
        }
        if (info.gpsLongitude != null) {
            ei.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, info.gpsLongitude);
        }
        if (info.gpsLongitudeRef != null) {
            ei.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, info.gpsLongitudeRef);
        }
        if (info.gpsProcessMethod != null) {
            ei.setAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD, info.gpsProcessMethod);
        }
        if (info.gpsTimeStamp != null) {
            ei.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP, info.gpsTimeStamp);
        }

        try {
            ei.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
