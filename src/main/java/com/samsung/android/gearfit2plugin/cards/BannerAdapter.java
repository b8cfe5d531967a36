/*
 * Supplies pages for a ViewPager that loops endlessly over banner images read from files. getCount
 * reports Integer.MAX_VALUE, and each requested position is reduced modulo the banner count from
 * CardUtil, so a small set of banners repeats without end. In error mode, or when that count is
 * not positive, each page shows a fixed error image that shows a toast when tapped. Tapping a real
 * banner reads the preferences saved for its slot and then either hands a product-set-list or
 * product-detail address to GalaxyApps or opens a stored link URL.
 */
package com.samsung.android.gearfit2plugin.cards;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.pm.GalaxyApps;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.gearfit2plugin.util.SALogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class BannerAdapter extends PagerAdapter {

    private static final String TAG = BannerAdapter.class.getSimpleName();

    Context mContext;
    /**
     * Indexed by slot number, so the array must hold at least as many files as the banner count or
     * instantiateItem indexes past its end.
     */
    File[] mImages;
    /**
     * When true, every page uses the error layout whatever the images are.
     */
    boolean mIsError;

    BannerAdapter(Context context, File[] images, boolean isError) {
        mContext = context;
        mImages = images;
        mIsError = isError;
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        View view;
        // Read again for each page, so a changed count applies to pages built after the change.
        int mBannerCount = CardUtil.getMaxBannerCount(mContext);

        // Declared outside the try so the finally block can close it.
        FileInputStream imageStream = null;

        if (!mIsError && mBannerCount > 0) {
            // Maps the virtual position onto a real banner; e.g. with 3 banners, position 7 gives
            // 7 % 3 = 1, the second file.
            final int realPos = position % mBannerCount;
            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (layoutInflater == null) {
                Log.e(TAG, "layoutInflater is null. so return.");
                return null;
            }
            view = layoutInflater.inflate(R.layout.item_banner_image, container, false);

            if (view == null) {
                Log.e(TAG, "banner image layout is null. so return.");
                return null;
            }

            ImageView bannerImageView = (ImageView) view.findViewById(R.id.bannerImageView);
            bannerImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // A missing file is only logged, which leaves the image view empty.
            try {
                imageStream = new FileInputStream(mImages[realPos]);
                Bitmap buffer = BitmapFactory.decodeStream(imageStream);
                bannerImageView.setImageBitmap(buffer);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (imageStream != null) {
                    try {
                        imageStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // The listener captures realPos, so each page reads the preferences for its own slot.
            bannerImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mContext == null) {
                        Log.e(TAG, "context is null");
                        return;
                    }

                    SALogUtil.insertSALog(SALogUtil.SA_INFO_TAB_SCREEN_ID, SALogUtil.SA_INFO_BANNER);

                    // The preference file name is the base name plus the slot, e.g. slot 2 reads
                    // banner_card_pref_real2; a missing type defaults to the list type.
                    String bannerType = HostManagerUtils.getPrefString(mContext, BANNER_CARD_PREF_NAME_REAL + realPos,
                                                                       BANNER_CARD_PREF_KEY_TYPE, BANNER_CARD_TYPE_LIST);
                    String bannerProductId = HostManagerUtils.getPrefString(mContext,
                                                                            BANNER_CARD_PREF_NAME_REAL + realPos,
                                                                            BANNER_CARD_PREF_KEY_PRODUCT_ID, null);
                    String bannerGuid = HostManagerUtils.getPrefString(mContext, BANNER_CARD_PREF_NAME_REAL + realPos,
                                                                       BANNER_CARD_PREF_KEY_GUID, null);
                    String bannerLinkUrl = HostManagerUtils.getPrefString(mContext, BANNER_CARD_PREF_NAME_REAL + realPos,
                                                                          BANNER_CARD_PREF_KEY_LINK_URL, null);

                    // Type "1" opens a product set list by product id and type "2" opens the link.
                    // Any other type falls back to the product detail page by GUID.
                    if (BANNER_CARD_TYPE_LIST.equals(bannerType)) {
                        new GalaxyApps(mContext, SAMSUNG_RENEWAL_OPEN_PRODUCT_SET_LIST, bannerProductId);
                    } else if (BANNER_CARD_TYPE_LINK.equals(bannerType)) {
                        // A link-type banner with no stored URL shows the error toast instead of
                        // launching anything.
                        if (bannerLinkUrl == null) {
                            Log.e(TAG, "bannerLinkUrl is null");
                            Toast.makeText(mContext, R.string.banner_card_error_msg, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bannerLinkUrl));
                        // NEW_TASK lets startActivity work when the context is not an Activity,
                        // and MULTIPLE_TASK lets each tap start its own task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        mContext.startActivity(intent);

                    } else {
                        // open banner by GUID
                        new GalaxyApps(mContext, SAMSUNG_RENEWAL_OPEN_PRODUCT_DETAIL, bannerGuid);
                    }
                }
            });

        } else {
            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (layoutInflater == null) {
                Log.e(TAG, "layoutInflater is null. so return.");
                return null;
            }
            view = layoutInflater.inflate(R.layout.item_banner_error_image, container, false);

            if (view == null) {
                Log.e(TAG, "error image layout is null. so return.");
                return null;
            }

            // The whole error page responds to taps, not only its image.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(mContext, R.string.banner_card_error_msg, Toast.LENGTH_SHORT).show();
                }
            });

            ImageView bannerImageView = (ImageView) view.findViewById(R.id.errImageView);
            bannerImageView.setImageResource(R.drawable.gm_info_banner_ic_error);

        }

        // The pager expects the view to be added here; the same view is returned as the key that
        // isViewFromObject compares.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Casts to LinearLayout, so the root view of both banner layouts must be a LinearLayout or
        // this throws ClassCastException.
        container.removeView((LinearLayout) object);
    }

    @Override
    public int getCount() {
        // A near-infinite count means swiping never reaches an end; instantiateItem wraps each
        // position with the modulo.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Each page view is its own key, so a reference comparison is enough.
        return view == object;
    }

    /**
     * Preference file, keys and banner-type values read by the click handler; the types are
     * compared as strings with equals.
     */
    private static final String BANNER_CARD_PREF_NAME_REAL = "banner_card_pref_real";
    private static final String BANNER_CARD_PREF_KEY_PRODUCT_ID = "banner_product_id";
    private static final String BANNER_CARD_PREF_KEY_GUID = "banner_guid";
    private static final String BANNER_CARD_PREF_KEY_TYPE = "banner_type";
    private static final String BANNER_CARD_PREF_KEY_LINK_URL = "banner_link_url";
    private static final String BANNER_CARD_TYPE_LIST = "1";
    private static final String BANNER_CARD_TYPE_LINK = "2";
    private static final String SAMSUNG_RENEWAL_OPEN_PRODUCT_DETAIL = "samsungapps://GearProductDetail/";
    private static final String SAMSUNG_RENEWAL_OPEN_PRODUCT_SET_LIST = "samsungapps://GearProductSetList/";
}
