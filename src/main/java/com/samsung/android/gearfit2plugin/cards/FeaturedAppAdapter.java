/*
 * Shows promoted apps as cards, each with an icon, a name and a rating, in a RecyclerView. Each
 * bind picks a click handler by device type, computes the left and right margins from the screen
 * width, and loads the icon from a cache file under a path built from the gear model and product
 * ID. If no cached image or file exists, a background thread asks the presenter to download it.
 * The presenter then reports to an ImageListener, which sets the bitmap only if the view's tag
 * still matches the URL. mUrlsInProgress is shared by binding and those listeners so that the same
 * icon is not requested twice at once.
 */
package com.samsung.android.gearfit2plugin.cards;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.featured.FeaturedInterface;
import com.samsung.android.gearfit2plugin.pm.GalaxyApps;
import com.samsung.android.gearfit2plugin.pm.apprating.AppRatingSettings;
import com.samsung.android.gearfit2plugin.pm.webstore.MobileWebStoreConfig;
import com.samsung.android.gearfit2plugin.pm.webstore.MobileWebStoreUtils;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.gearfit2plugin.util.SALogUtil;
import com.samsung.android.hostmanager.aidl.AppInfoPromotion;
import com.samsung.android.hostmanager.constant.PMConstant;
import com.samsung.android.hostmanager.utils.CommonUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FeaturedAppAdapter extends RecyclerView.Adapter<FeaturedAppAdapter.ViewHolder> {

    private Context mContext;
    private List<AppInfoPromotion> mDataset;
    /**
     * Set in the constructor and in updateDataSet, so the last-card margin in onBindViewHolder
     * follows the current list's size.
     */
    private int mListSize;
    private LayoutInflater mLayoutInflater;
    /**
     * Downloads are retried only for positions 0 through 15 inclusive, which is 16 cards.
     */
    private final int FEATURED_COUNT = 15;
    /**
     * Click logging cycles through four slots, chosen by position modulo this value.
     */
    private final int FEATURED_SA_LOG_COUNT = 4;
    /**
     * Both are reassigned with fresh objects on every bind, so they never hold layout state
     * between items.
     */
    private LinearLayout.LayoutParams mParamsLeft, mParamsRight;

    private FeaturedInterface.Presenter mFeaturedPresenter;
    private static final String TAG = FeaturedAppAdapter.class.getSimpleName();
    private static final String FEATURED_CARD_FOLDER_NAME = "featured_card";
    private static final String APPS_FOLDER_NAME = "apps";
    /**
     * Icon URLs whose download has been started. Any finished download with a live view and a
     * non-null bitmap clears the whole set, not just its own URL.
     */
    private Set<String> mUrlsInProgress = new HashSet<>();

    /**
     * The list must be non-null because its size is read at once. The adapter keeps the caller's
     * list reference rather than a copy.
     */
    public FeaturedAppAdapter(ArrayList<AppInfoPromotion> data, FeaturedInterface.Presenter
            featuredPresenter, Context context) {
        mDataset = data;
        mListSize = mDataset.size();
        mContext = context;
        mFeaturedPresenter = featuredPresenter;
        mLayoutInflater = LayoutInflater.from(context);
        mUrlsInProgress.clear();
    }

    /*
    * To update DataSet
    * */
    public void updateDataSet(ArrayList<AppInfoPromotion> mList) {
        Log.d(TAG, "updateDataSet");
        mDataset = mList;
        mListSize = mDataset.size();
    }

    //return the ViewHolder
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches item views itself.
        View itemView = mLayoutInflater.inflate(R.layout.item_featured_app, parent, false);
        return new ViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The icon URL is stored as the image view's tag so a late download result can tell
        // whether this recycled view still shows the same app.
        final AppInfoPromotion mAppPromotion = mDataset.get(position);
        holder.appImage.setTag(mAppPromotion.getProductIconURL());
        // Off Samsung devices, a click opens the web store with the whole promotion. On Samsung
        // devices, only the watch app ID is passed on.
        if (!CommonUtils.isSamsungDevice()) {
            Log.d(TAG, "Non samsung device");
            holder.itemView.setOnClickListener(new onItemOnClickListenerForNonSamsung(mAppPromotion, position));
        } else {
            final String mPackageInfo = mAppPromotion.getWatchAppID();
            holder.itemView.setOnClickListener(new onItemOnClickListener(mPackageInfo, position));
        }

        int listMargin = (int) mContext.getResources().getDimension(R.dimen
                .featured_card_listview_margin_left_right);
        int itemMargin = getMarginRight(mContext, listMargin);
        mParamsLeft = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup
                .LayoutParams.WRAP_CONTENT);
        mParamsRight = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup
                .LayoutParams.WRAP_CONTENT);
        // The first card gets the list margin on its left and the computed gap on its right. The
        // last card gets the list margin on its right. Every other card gets the gap on its right.
        // With a single item, position 0 wins, so there is no right list margin.
        if (position == 0) {
            mParamsLeft.setMargins(listMargin, 0, itemMargin, 0);
            holder.itemView.setLayoutParams(mParamsLeft);
        } else if (position == mListSize - 1) {
            mParamsRight.setMargins(0, 0, listMargin, 0);
            holder.itemView.setLayoutParams(mParamsRight);
        } else {
            mParamsRight.setMargins(0, 0, itemMargin, 0);
            holder.itemView.setLayoutParams(mParamsRight);
        }

        final String productID = mAppPromotion.getProductID();
        String gearID = HostManagerUtils.getCurrentDeviceID(mContext);
        String modelName = HostManagerUtils.getGearModelName(mContext, gearID);

        // Builds a path like <filesDir>/featured_card/<model>/apps/<productID>. This is the same
        // file that the cache check and the existence check below look at.
        String downloadPath = mContext.getFilesDir().getAbsolutePath();
        String downloadFilePath = downloadPath + File.separator + FEATURED_CARD_FOLDER_NAME + File
                .separator + modelName + File.separator +
                APPS_FOLDER_NAME
                + File.separator + productID;

        boolean isImageFecthed = mAppPromotion.isFetchGearAppsForYouImagesFromCache(downloadFilePath);
        if (isImageFecthed) {
            // The image view is cleared before the old bitmap is recycled so it never draws a
            // recycled bitmap. The old one is freed before decoding to lower memory pressure.
            if (holder.bitmaPrefHolder != null && !holder.bitmaPrefHolder.isRecycled()) {
                holder.appImage.setImageDrawable(null);
                holder.bitmaPrefHolder.recycle();
                holder.bitmaPrefHolder = null;
            }
            try {
                Bitmap m = HostManagerUtils.decodeSampledBitmapFromResource(downloadFilePath
                        , R.dimen.featured_card_item_app_image_size, R.dimen.featured_card_item_app_image_size);
                holder.appImage.setImageBitmap(m);
                holder.bitmaPrefHolder = m;
            } catch (OutOfMemoryError e) {
                Log.d(TAG, "OutOfMemoryError Exception Bitmap issue");
            }
        }
        final String productName = mAppPromotion.getProductName();
        holder.name.setText(productName);

        String productRate = mAppPromotion.getProductRate();
        // The store rate is halved for display. For example, "9" becomes 4.5 and shows "4.5". A
        // null or unparsable rate shows "0.0".
        double rateV = 0f;
        try {
            double parseRate = Double.parseDouble(productRate);
            rateV = parseRate / 2;
        } catch (NumberFormatException | NullPointerException e) {
            Log.d(TAG, "Format Error" + e);
        }
        String rating = String.valueOf(rateV);
        holder.rate.setText(rating);

        File file = new File(downloadFilePath);
        // A download is tried only when the cache check failed and no file exists at the path. It
        // is skipped for positions past FEATURED_COUNT.
        if (!isImageFecthed && !file.exists()) {
            Log.w(TAG, "Image doesn't exist. So, re-try download");
            if (position <= FEATURED_COUNT) {
                // This dedupes by URL, so rebinding the same card while its download is running
                // starts no second thread.
                if (!mUrlsInProgress.contains(mAppPromotion.getProductIconURL())) {
                    mUrlsInProgress.add(mAppPromotion.getProductIconURL());
                    // A new thread is started per download. The listener holds the view only
                    // weakly, so a pending download does not keep it alive.
                    ImageDownloadTask mTask = new ImageDownloadTask(1, mAppPromotion.getProductID(), mAppPromotion
                            .getProductIconURL(), new ImageListener(holder.appImage, mAppPromotion.getProductIconURL
                            ()));
                    Thread thread = new Thread(mTask, "FeaturedApp::download");
                    thread.start();
                } else {
                    Log.d(TAG, "Image URL already exists");
                }
            }
        }
    }

    /**
     * Computes the gap between cards so that about four and a half text-width cards fill the
     * screen. Note that (int) 4.5 is 4. For example, screen 1080, list margin 40 and text width
     * 200 give 200*4.5=900, then (1080-40-900)/4 = 35. Integer division truncates, and the result
     * goes negative if the content is wider than the screen.
     */
    private int getMarginRight(Context context, int listViewMargin) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int widthTextView = (int) context.getResources().getDimension(R.dimen
                .featured_card_item_app_text_length);
        double widthTextViewFloat = widthTextView * 4.5;
        widthTextView = (int) widthTextViewFloat;
        int itemMargin = (screenWidth - listViewMargin
                - widthTextView) / (int) 4.5;
        return itemMargin;
    }

    /**
     * For example, positions 0, 4 and 8 log APP_1 and position 5 logs APP_2. Non-negative
     * positions never reach the default case.
     */
    private void insertSALog(int position) {
        switch (position % FEATURED_SA_LOG_COUNT) {
            case 0:
                SALogUtil.insertSALog(SALogUtil.SA_INFO_TAB_SCREEN_ID, SALogUtil.SA_INFO_APP_1);
                break;
            case 1:
                SALogUtil.insertSALog(SALogUtil.SA_INFO_TAB_SCREEN_ID, SALogUtil.SA_INFO_APP_2);
                break;
            case 2:
                SALogUtil.insertSALog(SALogUtil.SA_INFO_TAB_SCREEN_ID, SALogUtil.SA_INFO_APP_3);
                break;
            case 3:
                SALogUtil.insertSALog(SALogUtil.SA_INFO_TAB_SCREEN_ID, SALogUtil.SA_INFO_APP_4);
                break;
            default:
                break;
        }
    }

    //return the Size of DataSet
    @Override
    public int getItemCount() {
        // The count comes straight from the current list, not from mListSize.
        return mDataset.size();
    }

    /**
     * Ids equal positions, so an id identifies a slot rather than a particular app.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * bitmaPrefHolder keeps the bitmap decoded from cache so the next bind of this holder can
     * recycle it. Bitmaps set by ImageListener are not stored there.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        private Bitmap bitmaPrefHolder;
        private ImageView appImage;
        private TextView name;
        private TextView rate;

        public ViewHolder(View v) {
            super(v);
            appImage = (ImageView) v.findViewById(R.id.item_featured_app_imageview);
            name = (TextView) v.findViewById(R.id.item_featured_app_textview);
            name.setGravity(Gravity.CENTER);
            rate = (TextView) v.findViewById(R.id.item_featured_rate_textview);
            // onBindViewHolder later sets its own listener on this same view, replacing this one.
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Runs the presenter's downloadImage off the main thread with the given type, product ID, URL
     * and listener. The download and its callback are handled by the presenter.
     */
    class ImageDownloadTask implements Runnable {

        int mType;
        String mProductId;
        String mProductURL;
        FeaturedInterface.ImageListener mListener;

        ImageDownloadTask(int type, String productId, String productURL, FeaturedInterface
                .ImageListener listener) {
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
     * Holds the target view and URL through weak references. If the view has been collected, the
     * result is dropped.
     */
    class ImageListener implements FeaturedInterface.ImageListener {

        WeakReference<ImageView> mImageView;
        WeakReference<String> mProductUrl;

        ImageListener(ImageView view, String productUrl) {
            mImageView = new WeakReference<ImageView>(view);
            mProductUrl = new WeakReference<String>(productUrl);
        }

        @Override
        public void onFinished(Bitmap bitmap) {
            if (mImageView.get() != null && bitmap != null) {
                // A recycled view bound to another app carries a different URL tag, so this stale
                // result is not shown there.
                if (mProductUrl.get() != null && mProductUrl.get().equals(mImageView.get().getTag())) {
                    mImageView.get().setImageBitmap(bitmap);
                }
                // The set is cleared only on this path. A download that returns a null bitmap
                // leaves its URL in the set, so later binds in this adapter skip that URL.
                mUrlsInProgress.clear();
            }
        }
    }

    /**
     * Samsung path: adds one to the rating counter, logs the slot, and constructs a GalaxyApps
     * with the watch app ID. The object is not kept, so any store action comes from its
     * constructor.
     */
    private class onItemOnClickListener implements View.OnClickListener {

        private String mPackageInfo;
        private int mPosition;

        public onItemOnClickListener(String packageInfo, int position) {
            mPackageInfo = packageInfo;
            mPosition = position;
        }

        @Override
        public void onClick(View view) {
            AppRatingSettings.addCount(mContext, 1, false);
            insertSALog(mPosition);
            GalaxyApps galaxyApps = new GalaxyApps(mContext,
                    13,
                    PMConstant.SAMSUNG_APPS_SCHEME,
                    mPackageInfo,
                    PMConstant.APPS_CARD_ITEM_LOGGING);
        }
    }

    /**
     * Non-Samsung path: after the same counting and logging, it builds a web store config from the
     * watch app ID and product ID and opens the web store.
     */
    private class onItemOnClickListenerForNonSamsung implements View.OnClickListener {

        private AppInfoPromotion mAppPromotion;
        private int mPosition;

        public onItemOnClickListenerForNonSamsung(AppInfoPromotion appPromotion, int position) {
            mAppPromotion = appPromotion;
            mPosition = position;
        }

        @Override
        public void onClick(View view) {
            AppRatingSettings.addCount(mContext, 1, false);
            insertSALog(mPosition);

            String mPackageInfo = mAppPromotion.getWatchAppID();
            String mPackageProductId = mAppPromotion.getProductID();
            MobileWebStoreConfig config = new MobileWebStoreConfig(mContext, mPackageInfo,
                    mPackageProductId, PMConstant.APPS_CARD_BUTTON_LOGGING);
            MobileWebStoreUtils.openWebStoreForNonSamsung(mContext, config);
        }
    }
}
