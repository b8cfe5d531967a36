// Stand-in for the health SDK's SHeartRateMonitor (no registry serves the vendor's health SDK; see README,
// "Stand-ins"): one heart rate reading.
package com.samsung.android.sdk.health.sensor;

import android.os.Parcel;
import android.os.Parcelable;

public class SHeartRateMonitor implements Parcelable {
    public long time;
    public int heartRate;

    public SHeartRateMonitor() {
    }

    private SHeartRateMonitor(Parcel in) {
        time = in.readLong();
        heartRate = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(time);
        dest.writeInt(heartRate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SHeartRateMonitor> CREATOR = new Creator<SHeartRateMonitor>() {
        @Override
        public SHeartRateMonitor createFromParcel(Parcel in) {
            return new SHeartRateMonitor(in);
        }

        @Override
        public SHeartRateMonitor[] newArray(int size) {
            return new SHeartRateMonitor[size];
        }
    };
}
