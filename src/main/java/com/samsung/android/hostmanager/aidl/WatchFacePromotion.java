/*
 * Carries one watch-face promotion entry (product ID, name, app ID, icon URL and rating, all as
 * strings) between processes as a Parcelable, with plain getters and setters. writeToParcel and
 * the private Parcel constructor handle the five fields in one fixed order, and CREATOR relies on
 * that order to rebuild an instance. A separate helper checks whether a given absolute path is an
 * entry in its parent directory, independent of the stored fields.
 */
package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.File;

public class WatchFacePromotion implements Parcelable {

    private String mProductID;
    private String mProductName;
    private String mAppId;
    private String mIconImgURL;
    private String mProductRate;
    private static final String TAG = "WatchFacePromotion";


    /**
     * The Parcelable contract requires this rebuilder; createFromParcel delegates to the private
     * constructor.
     */
    public static final Creator<WatchFacePromotion> CREATOR = new Creator<WatchFacePromotion>() {
        @Override
        public WatchFacePromotion createFromParcel(Parcel in) {
            return new WatchFacePromotion(in);
        }

        @Override
        public WatchFacePromotion[] newArray(int size) {
            return new WatchFacePromotion[size];
        }
    };

    public WatchFacePromotion() {
    }

    public WatchFacePromotion(String mProductID,
                              String mProductName,
                              String mAppId,
                              String mIconImgURL,
                              String mProductRate) {
        Log.d(TAG, "AppInfoPromotion()");
        printAppInfoPromotion();
        this.mProductID = mProductID;
        this.mProductName = mProductName;
        this.mAppId = mAppId;
        this.mIconImgURL = mIconImgURL;
        this.mProductRate = mProductRate;
    }

    // checks whether the given file is present in its cache directory
    public boolean isFetchGearWatchFaceImagesFromCache(String fileName){
        // Takes everything before the last separator as the directory: "/a/cache/x.png" gives
        // "/a/cache". fileName must contain a separator, otherwise lastIndexOf returns -1 and
        // substring(0, -1) throws.
        File temp = new File(fileName.substring(0, fileName.lastIndexOf(File.separator)));
        boolean found = false;
        // Only logs; the lookup below runs either way.
        if(!temp.exists()) {
            Log.d(TAG, " isFetchGearWatchFaceImagesFromCache() cache not found!");
        } else {
            Log.d(TAG, " isFetchGearWatchFaceImagesFromCache() cache found, cache file: " + fileName);
        }


        // listFiles returns null when the directory is missing or unreadable, which leaves found
        // false.
        File[] files = temp.listFiles();
        if(files != null) {
            for (int i = 0; i < files.length; i++) {
                // Compares against each entry's absolute path ignoring case, so "/A/Cache/X.PNG"
                // matches "/a/cache/x.png" but a relative fileName does not match.
                if (fileName.equalsIgnoreCase(files[i].getAbsolutePath())) {
                    found = true;
                    Log.d(TAG, "isFetchGearWatchFaceImagesFromCache() file: " + files[i].getName());
                    break;
                }
            }
        }

        return found;
    }


    /**
     * Reads the five strings in the order writeToParcel writes them; changing one side alone
     * shifts every later field.
     */
    private WatchFacePromotion(Parcel in) {
        mProductID = in.readString();
        mProductName = in.readString();
        mAppId = in.readString();
        mIconImgURL = in.readString();
        mProductRate = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mProductID);
        dest.writeString(mProductName);
        dest.writeString(mAppId);
        dest.writeString(mIconImgURL);
        dest.writeString(mProductRate);
    }

    public void printAppInfoPromotion(){
        Log.d(TAG, "ProductID: "+mProductID);
        Log.d(TAG, "Product Name: " + mProductName);
        Log.d(TAG, "App ID: " + mAppId);
        Log.d(TAG, "Product Icon URL: " + mIconImgURL);
        Log.d(TAG, "Product Average Rating : " + mProductRate);
    }

    public String getProductID() {
        return mProductID;
    }

    public void setProductID(String mProductID) {
        this.mProductID = mProductID;
    }

    public String getProductName() {
        return mProductName;
    }

    public void setProductName(String mProductName) {
        this.mProductName = mProductName;
    }

    public String getHostAppID() {
        return mAppId;
    }

    public void setHostAppID(String mAppId) {
        this.mAppId = mAppId;
    }

    public String getProductIconURL() {
        return mIconImgURL;
    }

    public void setProductIconURL(String mIconImgURL) {
        this.mIconImgURL = mIconImgURL;
    }

    public String getProductRate() {
        return mProductRate;
    }

    public void setProductRate(String mProductRate) {
        this.mProductRate = mProductRate;
    }
}
