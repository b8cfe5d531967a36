// Stand-in for the health SDK's SExtra (no registry serves the vendor's health SDK; see README,
// "Stand-ins"): the climb figures of a route point.
package com.samsung.android.sdk.health.sensor;

import android.os.Parcel;
import android.os.Parcelable;

public class SExtra implements Parcelable {
    public float inclineDistance;
    public float declineDistance;

    public SExtra() {
    }

    private SExtra(Parcel in) {
        inclineDistance = in.readFloat();
        declineDistance = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(inclineDistance);
        dest.writeFloat(declineDistance);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SExtra> CREATOR = new Creator<SExtra>() {
        @Override
        public SExtra createFromParcel(Parcel in) {
            return new SExtra(in);
        }

        @Override
        public SExtra[] newArray(int size) {
            return new SExtra[size];
        }
    };
}
