/*
 * Declares the contract between a featured-items screen and its presenter. The view sends image
 * requests and retries to the presenter. The presenter pushes back an item list, an error case, a
 * download state or a clear. Image results come back through a one-method callback.
 */
package com.samsung.android.gearfit2plugin.activity.featured;

import android.graphics.Bitmap;

import com.samsung.android.gearfit2plugin.BasePresenter;
import com.samsung.android.gearfit2plugin.BaseView;

import java.util.ArrayList;

public interface FeaturedInterface {

    interface Presenter extends BasePresenter {
        void downloadImage(int featuredType, String productId, String url, ImageListener listener);

        void retry();

        void onDestroy();
    }

    interface View<T> extends BaseView<Presenter> {
        void setAdapter(ArrayList<T> items);

        void setViewErrorCase(int errorCase);

        void setViewDownloadCase();

        void clear();
    }

    public interface ImageListener {
        void onFinished(Bitmap result);
    }
}
