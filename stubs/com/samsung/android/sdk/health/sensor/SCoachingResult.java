// Stand-in for the health SDK's SCoachingResult (no registry serves the vendor's health SDK; see README,
// "Stand-ins"): the coaching result of one exercise.
package com.samsung.android.sdk.health.sensor;

import android.os.Parcel;
import android.os.Parcelable;

public class SCoachingResult implements Parcelable {
    public long endTime;
    public double distance;
    public int eteTrainingLoadPeak;
    public int eteMaxMET;
    public int eteResourceRecovery;

    public SCoachingResult() {
    }

    private SCoachingResult(Parcel in) {
        endTime = in.readLong();
        distance = in.readDouble();
        eteTrainingLoadPeak = in.readInt();
        eteMaxMET = in.readInt();
        eteResourceRecovery = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(endTime);
        dest.writeDouble(distance);
        dest.writeInt(eteTrainingLoadPeak);
        dest.writeInt(eteMaxMET);
        dest.writeInt(eteResourceRecovery);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SCoachingResult> CREATOR = new Creator<SCoachingResult>() {
        @Override
        public SCoachingResult createFromParcel(Parcel in) {
            return new SCoachingResult(in);
        }

        @Override
        public SCoachingResult[] newArray(int size) {
            return new SCoachingResult[size];
        }
    };
}
