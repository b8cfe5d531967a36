/*
 * Loads image thumbnails off the UI thread and keeps them in one process-wide LRU cache keyed by
 * file path. getThumbnailBitmap returns a cached bitmap at once. Otherwise it puts a placeholder
 * drawable into the ImageView, holding a weak link to a new task, and starts that task on the
 * shared thread pool. The task reads a MediaStore thumbnail, or for id -1 decodes the file itself:
 * downsampled, rotated by EXIF and center-cropped to 64x64. onPostExecute caches the result, or
 * the default bitmap, and sets it only if the view's drawable still points to this task, so a
 * recycled view never shows another row's image.
 */
package com.samsung.accessory.goproviders.sagallery.data;

import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import androidx.collection.LruCache;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class SAGalleryThumbnailTask extends AsyncTask<Object, Void, Bitmap> {
    private static final String TAG = "SAGalleryThumbnailTask";
    private static final float CACHE_PERCENTAGE = 0.3F;
    /**
     * The cache limit is 30% of the maximum heap in bytes, and sizeOf counts each entry by
     * getByteCount; for example a 256 MB heap gives a limit of about 80.5 MB.
     */
    private static final int CACHE_SIZE = Math.round(CACHE_PERCENTAGE * (float) Runtime.getRuntime().maxMemory());
    /**
     * Held weakly so a pending task does not keep a discarded row view alive.
     */
    private WeakReference<ImageView> mThumbView;
    private Bitmap mDefaultBitmap;
    private String mPath;
    private long mThumbId;
    /**
     * Static, so all tasks and adapters share one cache until clean() evicts it.
     */
    private static LruCache<String, Bitmap> mThumbnailCache = new LruCache<String, Bitmap>(CACHE_SIZE) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public SAGalleryThumbnailTask(ImageView imageView, long id, String path, Bitmap defaultBitmap) {
        mThumbView = new WeakReference<ImageView>(imageView);
        mThumbId = id;
        mPath = path;
        mDefaultBitmap = defaultBitmap;
    }

    /**
     * params must be Context, Long id and String path in that order, as getThumbnailBitmap passes
     * them; any other type or order throws ClassCastException.
     */
    protected Bitmap doInBackground(Object... params) {
        Thread.currentThread().setName("AST:"+SAGalleryThumbnailTask.this.getClass().getSimpleName());
        return getThumbnail((Context)params[0], (Long)params[1], (String)params[2]);
    }

    protected void onPostExecute(Bitmap result) {
        if (isCancelled())
            result = null;
        // A failed load caches the default bitmap under the path, so later calls for that path
        // return the default at once and never retry.
        updateThumbnailtCache(mPath, result);
        if (mThumbView == null || result == null)
            return;
        ImageView preview = mThumbView.get();
        // The view may have been rebound to another task after adapter recycling; only the task
        // its drawable names may set the image.
        if ((preview == null) || (this != getThumbnailTask(preview)))
            return;
        preview.setImageBitmap(result);
    }

    private void updateThumbnailtCache(String key, Bitmap result) {
        // The first value stored for a path is kept, and later results for it are dropped.
        if (mThumbnailCache.get(key) != null) {
            return;
        }
        if (result == null) {
            result = mDefaultBitmap;
        }
        mThumbnailCache.put(key, result);
    }

    private static SAGalleryThumbnailTask getThumbnailTask(ImageView imageView) {
        if (imageView == null) {
            return null;
        }
        Drawable drawable = imageView.getDrawable();
        if ((drawable instanceof ThumbnailDrawable)) {
            ThumbnailDrawable asyncDrawable = (ThumbnailDrawable) drawable;
            return asyncDrawable.getThumbnailTask();
        }
        return null;
    }

    public static Bitmap getThumbnailBitmap(Context context, ImageView imageView, long id, String path, Bitmap defaultBitmap) {
        Bitmap bitmap = mThumbnailCache.get(path);
        if (bitmap != null) {
            return bitmap;
        }
        SAGalleryThumbnailTask task = getThumbnailTask(imageView);
        // A task for the same id and path is left running. A task for a different id or path is
        // cancelled and replaced.
        if ((task != null) && !path.equals(task.mPath)) {
            task.cancel(true);
            task = null;
        }
        // A task with a matching nonzero id keeps running; any other task is cancelled and
        // replaced, so id 0 always starts a new load.
        if (!isThumbnailTaskRunning(task, id)) {
            task = new SAGalleryThumbnailTask(imageView, id, path, defaultBitmap);
            ThumbnailDrawable drawable = new ThumbnailDrawable(context.getResources(), defaultBitmap, task);
            imageView.setImageDrawable(drawable);
            task.executeOnExecutor(THREAD_POOL_EXECUTOR, context, id, path);
        }
        // null means the load is asynchronous, and the view shows the placeholder until
        // onPostExecute.
        return null;
    }

    private static boolean isThumbnailTaskRunning(SAGalleryThumbnailTask task, long id) {
        if (task == null) {
            return false;
        }
        long taskId = task.mThumbId;
        if ((taskId != 0L) && (taskId == id)) {
            return true;
        }
        task.cancel(true);
        return false;
    }

    private static Bitmap getThumbnail(Context context, long origId, String path) {
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, origId);
        if (uri == null) {
            return null;
        }
        Bitmap bitmap = null;
        // id -1 marks an image with no MediaStore row, so it is decoded straight from its path.
        if (origId == -1L) {
            Bitmap resultBitmap = null;
            Matrix matrix = new Matrix();
            try {
                bitmap = getSampleSizeBitmap(256, path);
                resultBitmap = transform(matrix, bitmap, 64, 64);
                // The decoded bitmap is recycled only when transform produced a separate bitmap,
                // never the one being returned.
                if (bitmap != null && bitmap != resultBitmap) {
                    bitmap.recycle();
                }
                return resultBitmap;
            } catch (Exception e) {
                if (bitmap != null) {
                    bitmap.recycle();
                }
                e.printStackTrace();
            }
            bitmap = resultBitmap;
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 4;
            // Kind 3 is MediaStore.Images.Thumbnails.MICRO_KIND.
            bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), origId, 3, options);
        }
        return bitmap;
    }

    public static void clean() {
        mThumbnailCache.evictAll();
    }

    private static Bitmap transform(Matrix scaler, Bitmap source, int targetWidth, int targetHeight) {
        if (source == null) {
            return null;
        }
        // Scales the shorter side to the target and crops the centre. For example, a 200x400
        // source with a 64x64 target scales by 0.32 to 64x128; dy is 64, so the crop starts at
        // y=32.
        float scale = (source.getWidth() < source.getHeight()) ?
                (float) targetWidth / source.getWidth() :
                (float) targetHeight / source.getHeight();
        Bitmap scaledBitmap = source;
        if (scaler != null) {
            scaler.setScale(scale, scale);
            scaledBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), scaler, true);
        }
        int dx = Math.max(0, scaledBitmap.getWidth() - targetWidth);
        int dy = Math.max(0, scaledBitmap.getHeight() - targetHeight);

        Bitmap result = Bitmap.createBitmap(scaledBitmap, dx / 2, dy / 2, targetWidth, targetHeight);
        // Only a separate intermediate bitmap is recycled, never the caller's source or the
        // returned result.
        if (!scaledBitmap.equals(source) && !scaledBitmap.equals(result)) {
            scaledBitmap.recycle();
        }
        return result;
    }

    /**
     * Rotates about the centre; if it runs out of memory, the source comes back unrotated.
     */
    private static Bitmap rotate(Bitmap srcBitmap, int rotation) {
        if ((rotation == 0) || (srcBitmap == null)) {
            return srcBitmap;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(rotation, srcBitmap.getWidth() / 2.0F, srcBitmap.getHeight() / 2.0F);
        try {
            Bitmap newBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true);
            if (!srcBitmap.equals(newBitmap)) {
                srcBitmap.recycle();
                srcBitmap = newBitmap;
            }
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
        }
        return srcBitmap;
    }

    private static Bitmap getSampleSizeBitmap(int size, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // A bounds-only pass fills outWidth and outHeight without allocating pixels.
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        if (size != -1) {
            int restoreWidth = options.outWidth;
            int restoreHeight = options.outHeight;
            int sizeWidth = size;
            // Starts from the larger side ratio, then steps down if a side would fall below size.
            // For example, 1000x600 with size 256 gives max(3,2)=3; 600/3=200 is under 256, so the
            // sample size becomes 2. If the bounds pass fails, -1/256 is 0, which becomes 1.
            int sampleSize = Math.max(restoreWidth / sizeWidth, restoreHeight / sizeWidth);
            if (sampleSize == 0) {
                sampleSize = 1;
            }
            if ((sampleSize > 1) && (restoreWidth > sizeWidth) &&
                    (restoreWidth / sampleSize < sizeWidth)) {
                sampleSize--;
            }
            if ((sampleSize > 1) && (restoreHeight > sizeWidth) &&
                    (restoreHeight / sampleSize < sizeWidth)) {
                sampleSize--;
            }
            options.inSampleSize = sampleSize;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        int rotation = getExifOrientation(path);
        if (rotation != 0) {
            bitmap = rotate(bitmap, rotation);
        }
        return bitmap;
    }

    /**
     * Returns degrees of clockwise rotation; an unreadable file, a missing tag or any other
     * orientation such as a flip gives 0.
     */
    private static int getExifOrientation(String path) {
        ExifInterface ef = null;
        try {
            ef = new ExifInterface(path);
        } catch (IOException e) {
            Log.e(TAG, "getExifOrientation - cannot read exif");
        }
        int orientation = ExifInterface.ORIENTATION_UNDEFINED;
        if (ef != null) {
            orientation = ef.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (orientation != -1) {
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        return 90;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        return 180;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        return 270;
                }
            }
        }
        return 0;
    }

    /**
     * Placeholder showing the default bitmap, whose weak task link lets getThumbnailTask tell
     * which load owns a view.
     */
    private static class ThumbnailDrawable extends BitmapDrawable {
        private final WeakReference<SAGalleryThumbnailTask> mThumbnailTask;

        public ThumbnailDrawable(Resources res, Bitmap bitmap, SAGalleryThumbnailTask bitmapWorkerTask) {
            super(res, bitmap);
            mThumbnailTask = new WeakReference<SAGalleryThumbnailTask>(bitmapWorkerTask);
        }

        public SAGalleryThumbnailTask getThumbnailTask() {
            return this.mThumbnailTask.get();
        }
    }

}
