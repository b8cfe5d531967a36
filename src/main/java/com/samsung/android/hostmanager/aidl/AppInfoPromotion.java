package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * Parcelable entry of the apps-for-you promotion list.
 */
public class AppInfoPromotion implements Parcelable {
    private String productID;
    private String productName;
    private String hostAppID;
    private String watchAppID;
    private String productIconURL;
    private String productRate;

    public AppInfoPromotion() {
    }

    protected AppInfoPromotion(Parcel in) {
        productID = in.readString();
        productName = in.readString();
        hostAppID = in.readString();
        watchAppID = in.readString();
        productIconURL = in.readString();
        productRate = in.readString();
    }

    public static final Creator<AppInfoPromotion> CREATOR = new Creator<AppInfoPromotion>() {
        @Override
        public AppInfoPromotion createFromParcel(Parcel in) {
            return new AppInfoPromotion(in);
        }

        @Override
        public AppInfoPromotion[] newArray(int size) {
            return new AppInfoPromotion[size];
        }
    };

    public String getProductID() { return productID; }
    public String getProductName() { return productName; }
    public String getWatchAppID() { return watchAppID; }
    public String getProductIconURL() { return productIconURL; }
    public String getProductRate() { return productRate; }
    public void setProductID(String productID) { this.productID = productID; }
    public void setProductName(String productName) { this.productName = productName; }
    public void setHostAppID(String hostAppID) { this.hostAppID = hostAppID; }
    public void setWatchAppID(String watchAppID) { this.watchAppID = watchAppID; }
    public void setProductIconURL(String productIconURL) { this.productIconURL = productIconURL; }
    public void setProductRate(String productRate) { this.productRate = productRate; }

    /**
     * Whether the promotion image was already downloaded to the given path.
     */
    public boolean isFetchGearAppsForYouImagesFromCache(String fileName) {
        return new File(fileName).exists();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productID);
        dest.writeString(productName);
        dest.writeString(hostAppID);
        dest.writeString(watchAppID);
        dest.writeString(productIconURL);
        dest.writeString(productRate);
    }
}
