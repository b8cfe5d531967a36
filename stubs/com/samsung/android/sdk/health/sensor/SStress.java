// Stand-in for the health SDK's SStress (no registry serves the vendor's health SDK; see README,
// "Stand-ins"): one stress reading.
package com.samsung.android.sdk.health.sensor;

import android.os.Parcel;
import android.os.Parcelable;

public class SStress implements Parcelable {
    public long time;
    public int state;

    public SStress() {
    }

    private SStress(Parcel in) {
        time = in.readLong();
        state = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(time);
        dest.writeInt(state);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SStress> CREATOR = new Creator<SStress>() {
        @Override
        public SStress createFromParcel(Parcel in) {
            return new SStress(in);
        }

        @Override
        public SStress[] newArray(int size) {
            return new SStress[size];
        }
    };
}
