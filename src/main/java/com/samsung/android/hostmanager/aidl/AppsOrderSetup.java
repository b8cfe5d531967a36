/*
 * Parcelable holder for one package name and class name that can travel over IPC. The fields are
 * written and read in the same fixed order, package first, and CREATOR rebuilds instances through
 * the Parcel constructor.
 */
package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class AppsOrderSetup implements Parcelable {
    private String packageName;
    private String className;

    public AppsOrderSetup(String packageName, String className) {
        this.packageName = packageName;
        this.className = className;
    }

    /**
     * Leaves both names null until readFromParcel fills them.
     */
    public AppsOrderSetup() {
    }

    /**
     * Used by CREATOR; reads the fields in place through readFromParcel.
     */
    public AppsOrderSetup(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<AppsOrderSetup> CREATOR = new Creator<AppsOrderSetup>() {
        @Override
        public AppsOrderSetup createFromParcel(Parcel in) {
            return new AppsOrderSetup(in);
        }

        @Override
        public AppsOrderSetup[] newArray(int size) {
            return new AppsOrderSetup[size];
        }
    };

    public String getPackageName() {
        return packageName;
    }

    public String getClassName() {
        return className;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(className);
    }

    /**
     * Must read in the same order writeToParcel wrote, package then class, or the two values swap.
     */
    public void readFromParcel(Parcel in) {
        packageName = in.readString();
        className = in.readString();
    }
}
