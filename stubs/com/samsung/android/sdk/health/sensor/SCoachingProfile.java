// Stand-in for the health SDK's SCoachingProfile (no registry serves the vendor's health SDK; see README,
// "Stand-ins"): the coaching goals of one exercise type.
package com.samsung.android.sdk.health.sensor;

import android.os.Parcel;
import android.os.Parcelable;

public class SCoachingProfile implements Parcelable {
    public int type;
    public int caloryGoal;
    public int distanceGoal;
    public int timeGoal;
    public long timeStamp;
    public int trainingEffectIntensityGoal;
    public int trainingEffectTimeGoal;

    public SCoachingProfile() {
    }

    private SCoachingProfile(Parcel in) {
        type = in.readInt();
        caloryGoal = in.readInt();
        distanceGoal = in.readInt();
        timeGoal = in.readInt();
        timeStamp = in.readLong();
        trainingEffectIntensityGoal = in.readInt();
        trainingEffectTimeGoal = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(caloryGoal);
        dest.writeInt(distanceGoal);
        dest.writeInt(timeGoal);
        dest.writeLong(timeStamp);
        dest.writeInt(trainingEffectIntensityGoal);
        dest.writeInt(trainingEffectTimeGoal);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SCoachingProfile> CREATOR = new Creator<SCoachingProfile>() {
        @Override
        public SCoachingProfile createFromParcel(Parcel in) {
            return new SCoachingProfile(in);
        }

        @Override
        public SCoachingProfile[] newArray(int size) {
            return new SCoachingProfile[size];
        }
    };
}
