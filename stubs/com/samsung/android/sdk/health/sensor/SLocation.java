// Stand-in for the health SDK's SLocation (no registry serves the vendor's health SDK; see README,
// "Stand-ins"): one point of an exercise route.
package com.samsung.android.sdk.health.sensor;

import android.os.Parcel;
import android.os.Parcelable;

public class SLocation implements Parcelable {
    public long time;
    public double latitude;
    public double longitude;
    public double altitude;
    public float speed;
    public SExtra extra;

    public SLocation() {
    }

    private SLocation(Parcel in) {
        time = in.readLong();
        latitude = in.readDouble();
        longitude = in.readDouble();
        altitude = in.readDouble();
        speed = in.readFloat();
        extra = in.readTypedObject(SExtra.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(time);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeDouble(altitude);
        dest.writeFloat(speed);
        dest.writeTypedObject(extra, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SLocation> CREATOR = new Creator<SLocation>() {
        @Override
        public SLocation createFromParcel(Parcel in) {
            return new SLocation(in);
        }

        @Override
        public SLocation[] newArray(int size) {
            return new SLocation[size];
        }
    };
}
