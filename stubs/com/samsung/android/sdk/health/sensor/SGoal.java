// Stand-in for the health SDK's SGoal (no registry serves the vendor's health SDK; see README,
// "Stand-ins"): a step goal and when it was set.
package com.samsung.android.sdk.health.sensor;

import android.os.Parcel;
import android.os.Parcelable;

public class SGoal implements Parcelable {
    public int goal;
    public long time;

    public SGoal() {
    }

    private SGoal(Parcel in) {
        goal = in.readInt();
        time = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(goal);
        dest.writeLong(time);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SGoal> CREATOR = new Creator<SGoal>() {
        @Override
        public SGoal createFromParcel(Parcel in) {
            return new SGoal(in);
        }

        @Override
        public SGoal[] newArray(int size) {
            return new SGoal[size];
        }
    };
}
