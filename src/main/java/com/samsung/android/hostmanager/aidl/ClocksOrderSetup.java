package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable entry of the clock order list: one clock package.
 */
public class ClocksOrderSetup implements Parcelable {
    private String packageName;

    public ClocksOrderSetup(String packageName) {
        this.packageName = packageName;
    }

    protected ClocksOrderSetup(Parcel in) {
        packageName = in.readString();
    }

    public static final Creator<ClocksOrderSetup> CREATOR = new Creator<ClocksOrderSetup>() {
        @Override
        public ClocksOrderSetup createFromParcel(Parcel in) {
            return new ClocksOrderSetup(in);
        }

        @Override
        public ClocksOrderSetup[] newArray(int size) {
            return new ClocksOrderSetup[size];
        }
    };

    public String getPackageName() { return packageName; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
    }
}
