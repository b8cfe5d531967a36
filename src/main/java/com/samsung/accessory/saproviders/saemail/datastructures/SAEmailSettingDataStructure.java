/*
 * Carries a package name and a string value across process boundaries as a Parcelable, with
 * CREATOR rebuilding instances from a Parcel.
 */
package com.samsung.accessory.saproviders.saemail.datastructures;

import android.os.Parcel;
import android.os.Parcelable;

public class SAEmailSettingDataStructure implements Parcelable {

    public String mPkgName;
    public String mValue;

    public SAEmailSettingDataStructure(Parcel in) {
        // The read order must mirror writeToParcel, package name first and then value; swapping
        // the order on one side swaps the two fields.
        this.mPkgName = in.readString();
        this.mValue = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mPkgName);
        dest.writeString(this.mValue);
    }

    public static final Parcelable.Creator<SAEmailSettingDataStructure> CREATOR =
        new Parcelable.Creator<SAEmailSettingDataStructure>() {
            public SAEmailSettingDataStructure createFromParcel(Parcel in) {
                return new SAEmailSettingDataStructure(in);
            }

            public SAEmailSettingDataStructure[] newArray(int size) {
                return new SAEmailSettingDataStructure[size];
            }
        };

}
