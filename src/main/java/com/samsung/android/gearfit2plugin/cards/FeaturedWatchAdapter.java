/*
 * Binds WatchFacePromotion entries into item views showing an icon, a name and a rating, and opens
 * the item's page on tap. For each item it looks for an icon file at
 * <filesDir>/featured_card/<gear model>/watch_face/<productId>. When the promotion reports that
 * cached file usable, the file is decoded synchronously. Otherwise, if the file is missing and the
 * position is 15 or lower, a background download starts through the presenter. mUrlsInProgress
 * stops a second download of the same URL from starting. ImageListener applies a finished bitmap
 * only if the ImageView's tag still matches that URL. The tap handler depends on
 * CommonUtils.isSamsungDevice().
 */
package com.samsung.android.gearfit2plugin.cards;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.featured.FeaturedInterface;
import com.samsung.android.gearfit2plugin.pm.GalaxyApps;
import com.samsung.android.gearfit2plugin.pm.apprating.AppRatingSettings;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.gearfit2plugin.util.SALogUtil;
import com.samsung.android.hostmanager.aidl.WatchFacePromotion;
import com.samsung.android.hostmanager.constant.PMConstant;
import com.samsung.android.hostmanager.utils.CommonUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FeaturedWatchAdapter extends RecyclerView.Adapter<FeaturedWatchAdapter.ViewHolder> {
    private static final String TAG = "FeaturedWatchAdapter";
    private static final String FEATURED_CARD_FOLDER_NAME = "featured_card";
    private static final String WATCH_FACE_FOLDER_NAME = "watch_face";

    /**
     * Downloads are allowed while position <= 15, which covers positions 0 through 15, or 16
     * items. Later items never trigger a download.
     */
    private final int FEATURED_COUNT = 15;
    /**
     * Item positions map onto four analytics slots through position % 4.
     */
    private final int FEATURED_SA_LOG_COUNT = 4;
    private LayoutInflater mLayoutInflater;
    private List<WatchFacePromotion> mDataset;
    private int mListSize = 0;
    private FeaturedInterface.Presenter mFeaturedPresenter;
    private LinearLayout.LayoutParams mParamsLeft;
    private LinearLayout.LayoutParams mParamsRight;
    private Context mContext = null;
    /**
     * Icon URLs with a download already started, which guards against duplicate threads when an
     * item is rebound before its image arrives. ImageListener empties the whole set whenever any
     * download delivers a non-null bitmap.
     */
    private Set<String> mUrlsInProgress = new HashSet<>();

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView watchFaceImage;
        private TextView name;
        private TextView rate;
        /**
         * The last bitmap decoded from cache into this holder. It is recycled before the next
         * cache decode on rebind.
         */
        private Bitmap bitmaPrefHolder;

        public ViewHolder(View v) {
            super(v);
            watchFaceImage = v.findViewById(R.id.item_featured_watch_imageview);
            name = (TextView) v.findViewById(R.id.item_featured_watch_textview);
            name.setGravity(Gravity.CENTER);
            rate = (TextView) v.findViewById(R.id.item_featured_rate_textview);
            v.setOnClickListener(this);
        }

        /**
         * Empty. onBindViewHolder sets a new click listener on the item view, which replaces this
         * one.
         */
        @Override
        public void onClick(View arg0) {
        }
    }

    /**
     * Holds the view and URL through weak references. The bitmap is applied only while the view's
     * tag still equals the requested URL, because onBindViewHolder retags a recycled view with its
     * new item's URL. A null bitmap or a cleared view reference leaves both the view and
     * mUrlsInProgress untouched.
     */
    class ImageListener implements FeaturedInterface.ImageListener {
        WeakReference<ImageView> mImageView;
        WeakReference<String> mProductUrl;

        ImageListener(ImageView imageView, String productUrl) {
            mImageView = new WeakReference<ImageView>(imageView);
            mProductUrl = new WeakReference<String>(productUrl);
        }

        @Override
        public void onFinished(Bitmap bm) {
            ImageView imageView = mImageView.get();
            if (imageView != null && bm != null) {
                String productUrl = mProductUrl.get();
                if (productUrl != null && productUrl.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bm);
                }
                mUrlsInProgress.clear();
            }
        }
    }

    /**
     * Carries the download arguments onto a background thread. The presenter's downloadImage
     * reports the result through mListener.
     */
    class ImageDownloadTask implements Runnable {
        int mType;
        String mProductId;
        String mProductURL;
        FeaturedInterface.ImageListener mListener;

        ImageDownloadTask(int type, String productId, String productURL,
                FeaturedInterface.ImageListener listener) {
            mType = type;
            mProductId = productId;
            mProductURL = productURL;
            mListener = listener;
        }

        @Override
        public void run() {
            mFeaturedPresenter.downloadImage(mType, mProductId, mProductURL, mListener);
        }
    }

    /**
     * Keeps the list reference without copying. mListSize records the size at construction only.
     */
    public FeaturedWatchAdapter(ArrayList<WatchFacePromotion> myDataset,
            FeaturedInterface.Presenter featuredPresenter, Context context) {
        mDataset = myDataset;
        mListSize = myDataset.size();
        mContext = context;
        mFeaturedPresenter = featuredPresenter;
        mLayoutInflater = LayoutInflater.from(mContext);
        mUrlsInProgress.clear();
    }

    /**
     * Replaces only the list reference. The caller must notify the adapter afterwards for the
     * RecyclerView to rebind.
     */
    public void updateDataSet(ArrayList<WatchFacePromotion> watchFaceList) {
        Log.d(TAG, "updateDataSet");
        mDataset = watchFaceList;
    }

    @Override
    public FeaturedWatchAdapter.ViewHolder onCreateViewHolder(
            ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds item views itself.
        View v = mLayoutInflater.inflate(R.layout.item_featured_watch, parent, false);

        mParamsLeft = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mParamsRight = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        FeaturedWatchAdapter.ViewHolder vh = new FeaturedWatchAdapter.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final WatchFacePromotion watchFacePromotion = mDataset.get(position);

        // When isSamsungDevice() is false, the listener gets the whole promotion so it can pass
        // both the host app ID and the product ID. Otherwise only the host app ID is passed.
        if (!CommonUtils.isSamsungDevice()) {
            Log.d(TAG, "Non samsung device");
            holder.itemView.setOnClickListener(new onItemOnClickListenerForNonSamsung(
                    watchFacePromotion, position));
        } else {
            String appID = watchFacePromotion.getHostAppID();
            holder.itemView.setOnClickListener(new onItemOnClickListener(appID, position));
        }

        String productId = watchFacePromotion.getProductID();
        // The tag records which URL this view should show, and ImageListener compares against it
        // to drop results meant for an earlier binding.
        holder.watchFaceImage.setTag(watchFacePromotion.getProductIconURL());
        boolean decodeImage = false;

        String deviceID = HostManagerUtils.getCurrentDeviceID(mContext);
        String gearModelName = HostManagerUtils.getGearModelName(mContext, deviceID);
        String imageCacheFolderPath = mContext.getFilesDir().getAbsolutePath() + File.separator
                + FEATURED_CARD_FOLDER_NAME + File.separator + gearModelName + File.separator
                + WATCH_FACE_FOLDER_NAME;

        String absProductIconPath = imageCacheFolderPath + File.separator + productId;

        // Uses the cached file when the promotion reports it usable and decodes it on the calling
        // thread. An OutOfMemoryError leaves the image empty instead of propagating. decodeImage
        // set to true also rules out a download below.
        if (watchFacePromotion.isFetchGearWatchFaceImagesFromCache(absProductIconPath)) {
            decodeImage = true;
            // Frees the bitmap kept from this holder's previous cache decode before a new one is
            // made.
            if (holder.bitmaPrefHolder != null && !holder.bitmaPrefHolder.isRecycled()) {
                holder.bitmaPrefHolder.recycle();
            }
            try {
                Bitmap image = HostManagerUtils.decodeSampledBitmapFromResource(
                        absProductIconPath,
                        R.dimen.featured_card_item_watch_image_size,
                        R.dimen.featured_card_item_watch_image_size);
                holder.watchFaceImage.setImageBitmap(image);
                holder.bitmaPrefHolder = image;
            } catch (OutOfMemoryError e) {
                Log.d(TAG, "OutOfMemoryError Exception Bitmap issue");
                holder.watchFaceImage.setImageBitmap(null);
                holder.bitmaPrefHolder = null;
            }
        }

        String productName = watchFacePromotion.getProductName();

        holder.name.setText(productName);
        // A missing or unparsable rate falls back to 0. The stored rate is halved for display, so
        // a rate of "9" shows 4.5 and a fallback of 0 shows 0.0.
        double productRate = 0;
        try {
            productRate = Double.parseDouble(watchFacePromotion.getProductRate());
        } catch (NumberFormatException | NullPointerException exception) {
            Log.d(TAG, "Format Error" + exception);
        }
        double productRateText = productRate / 2;
        holder.rate.setText(String.valueOf(productRateText));

        File path = new File(absProductIconPath);
        // A download starts only when the cache wasn't used and the file is absent. If the file
        // exists but the cache check failed, nothing is fetched and the view keeps whatever image
        // it had.
        if (!decodeImage) { // decodeImage == false
            if (!path.exists()) { // Image not exits in local directory
                Log.w(TAG, "Image doesn't exist. So, re-try download");
                if (position <= FEATURED_COUNT) {
                    // If the URL is already pending, a repeat bind only logs and starts nothing.
                    if (!mUrlsInProgress.contains(watchFacePromotion.getProductIconURL())) {
                        mUrlsInProgress.add(watchFacePromotion.getProductIconURL());
                        ImageDownloadTask downloadTask = new ImageDownloadTask(0,
                                watchFacePromotion.getProductID(),
                                watchFacePromotion.getProductIconURL(),
                                new ImageListener(holder.watchFaceImage,
                                watchFacePromotion.getProductIconURL()));
                        Thread downloadThread = new Thread(downloadTask, "FeaturedWatch::download");
                        downloadThread.start();
                    } else {
                        Log.d(TAG, "Image URL already exists");
                    }
                }
            }
        }
    }

    /**
     * Counts a rating event and logs the position slot. It then constructs GalaxyApps with mode
     * 13, no scheme, the host app ID and the product ID.
     */
    private class onItemOnClickListenerForNonSamsung implements View.OnClickListener {
        private WatchFacePromotion mWatchFacePromotion;
        private int mPosition;

        public onItemOnClickListenerForNonSamsung(WatchFacePromotion watchFacePromotion,
                                                  int position) {
            mWatchFacePromotion = watchFacePromotion;
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            AppRatingSettings.addCount(mContext, 1, false);
            insertSALog(mPosition);
            new GalaxyApps(mContext, 13, null, mWatchFacePromotion.getHostAppID(),
                    mWatchFacePromotion.getProductID(), PMConstant.WATCH_CARD_BUTTON_LOGGING);
        }
    }

    /**
     * Same steps as the other listener, but it passes the scheme constant and the host app ID,
     * with the item logging tag.
     */
    private class onItemOnClickListener implements View.OnClickListener {
        private String mPackageInfo;
        private int mPosition;

        public onItemOnClickListener(String packageInfoKey, int position) {
            mPackageInfo = packageInfoKey;
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            AppRatingSettings.addCount(mContext, 1, false);
            insertSALog(mPosition);
            new GalaxyApps(mContext, 13, PMConstant.SAMSUNG_APPS_SCHEME,
                    mPackageInfo, PMConstant.WATCH_CARD_ITEM_LOGGING);
        }
    }

    private void insertSALog(int position) {
        // Slots repeat every four positions. For example, position 5 gives 5 % 4 = 1 and logs
        // WATCH_2.
        int saPosition = position % FEATURED_SA_LOG_COUNT;
        switch (saPosition) {
            case 0:
                SALogUtil.insertSALog(SALogUtil.SA_INFO_TAB_SCREEN_ID, SALogUtil.SA_INFO_WATCH_1);
                break;
            case 1:
                SALogUtil.insertSALog(SALogUtil.SA_INFO_TAB_SCREEN_ID, SALogUtil.SA_INFO_WATCH_2);
                break;
            case 2:
                SALogUtil.insertSALog(SALogUtil.SA_INFO_TAB_SCREEN_ID, SALogUtil.SA_INFO_WATCH_3);
                break;
            case 3:
                SALogUtil.insertSALog(SALogUtil.SA_INFO_TAB_SCREEN_ID, SALogUtil.SA_INFO_WATCH_4);
                break;
            default:
                break;
        }
    }

    /**
     * Counts the current list, so it reflects updateDataSet, unlike mListSize.
     */
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Uses the position as the item ID. This class never turns on stable IDs.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
