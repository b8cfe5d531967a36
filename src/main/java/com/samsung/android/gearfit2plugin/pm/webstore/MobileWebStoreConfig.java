package com.samsung.android.gearfit2plugin.pm.webstore;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.gearfit2plugin.pm.webstore.listener.WebStoreEventListener;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;

/**
 * The web store page to open on phones without the Galaxy store: an app, a category or a target
 * page. It travels to WebStoreWebViewActivity as the "config" parcelable of the "bundle" extra.
 */
public class MobileWebStoreConfig implements Parcelable {
    private static final String TAG = "PM:MobileWebStoreConfig";

    private String mAppID;
    private String mProductID;
    private String mReferID;
    private String mCategoryID;
    private String mTarget;
    private String mType;
    private String mFromWhere;

    private Context mContext;
    private WebStoreEventListener mListener;

    public MobileWebStoreConfig(Context context) {
        mContext = context;
    }

    public MobileWebStoreConfig(Context context, String appId, String productId, String referId) {
        this(context);
        mAppID = appId;
        mProductID = productId;
        mReferID = referId;
    }

    private MobileWebStoreConfig(Parcel in) {
        mAppID = in.readString();
        mProductID = in.readString();
        mReferID = in.readString();
        mCategoryID = in.readString();
        mTarget = in.readString();
        mType = in.readString();
        mFromWhere = in.readString();
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void setWebStoreEventListener(WebStoreEventListener listener) {
        mListener = listener;
    }

    public void setAppID(String appId) {
        mAppID = appId;
    }

    public String getAppID() {
        return mAppID;
    }

    public void setCategoryID(String categoryId) {
        mCategoryID = categoryId;
    }

    public String getCategoryID() {
        return mCategoryID;
    }

    public void setTarget(String target) {
        mTarget = target;
    }

    public String getTarget() {
        return mTarget;
    }

    public void setType(String type) {
        mType = type;
    }

    public void setFromWhere(String fromWhere) {
        mFromWhere = fromWhere;
    }

    /**
     * Hands the listener the store's main page for this watch: the page asked for, with the watch's
     * store model and OS version, as the Galaxy store gets them. Without a web store host the
     * listener gets null.
     */
    public void sendAppsinfoToWebserver(String deviceId) {
        String domain = PrefUtils.getWebStoreDomianPref(mContext, GlobalConst.WEB_STORE_DOMAIN);
        if (TextUtils.isEmpty(domain)) {
            domain = CommonUtils.getDomainUrlForWebStore();
        }
        String url = null;
        if (!TextUtils.isEmpty(domain)) {
            Uri.Builder builder = new Uri.Builder().scheme("https").encodedAuthority(domain).appendPath("main")
                    .appendQueryParameter("fakeModel", HostManagerUtils.getGearFakeModel(deviceId))
                    .appendQueryParameter("GOSVERSION", HostManagerUtils.getGearOSVersion(deviceId));
            append(builder, "appID", mAppID);
            append(builder, "productID", mProductID);
            append(builder, "source", mReferID);
            append(builder, "categoryID", mCategoryID);
            append(builder, "target", mTarget);
            append(builder, "type", mType);
            append(builder, "from", mFromWhere);
            url = builder.build().toString();
            MobileWebStoreUtils.setWebStoreHost(Uri.parse(url).getHost());
        }
        Log.d(TAG, "sendAppsinfoToWebserver main url " + url);
        if (mListener != null) {
            mListener.getMainURLEvent(url);
        }
    }

    private static void append(Uri.Builder builder, String key, String value) {
        if (value != null) {
            builder.appendQueryParameter(key, value);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAppID);
        dest.writeString(mProductID);
        dest.writeString(mReferID);
        dest.writeString(mCategoryID);
        dest.writeString(mTarget);
        dest.writeString(mType);
        dest.writeString(mFromWhere);
    }

    public static final Creator<MobileWebStoreConfig> CREATOR = new Creator<MobileWebStoreConfig>() {
        @Override
        public MobileWebStoreConfig createFromParcel(Parcel in) {
            return new MobileWebStoreConfig(in);
        }

        @Override
        public MobileWebStoreConfig[] newArray(int size) {
            return new MobileWebStoreConfig[size];
        }
    };
}
