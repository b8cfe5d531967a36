// Stand-in for the health SDK's SSleep (no registry serves the vendor's health SDK; see README,
// "Stand-ins"): one night's sleep and its levels over time.
package com.samsung.android.sdk.health.sensor;

import android.os.Parcel;
import android.os.Parcelable;

public class SSleep implements Parcelable {
    public long startTime;
    public long endTime;
    public float efficiency;
    public int[] status;
    public long[] time;

    public SSleep() {
    }

    private SSleep(Parcel in) {
        startTime = in.readLong();
        endTime = in.readLong();
        efficiency = in.readFloat();
        status = in.createIntArray();
        time = in.createLongArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeFloat(efficiency);
        dest.writeIntArray(status);
        dest.writeLongArray(time);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SSleep> CREATOR = new Creator<SSleep>() {
        @Override
        public SSleep createFromParcel(Parcel in) {
            return new SSleep(in);
        }

        @Override
        public SSleep[] newArray(int size) {
            return new SSleep[size];
        }
    };
}
