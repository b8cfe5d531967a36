// Stand-in for the health SDK's SExercise (no registry serves the vendor's health SDK; see README,
// "Stand-ins"): one exercise with its figures and route.
package com.samsung.android.sdk.health.sensor;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class SExercise implements Parcelable {
    public long time;
    public int type;
    public int fitnessLevel;
    public long duration;
    public float distance;
    public float calorie;
    public float heartRate;
    public Bundle extra;
    public SLocation[] location;

    public SExercise() {
    }

    private SExercise(Parcel in) {
        time = in.readLong();
        type = in.readInt();
        fitnessLevel = in.readInt();
        duration = in.readLong();
        distance = in.readFloat();
        calorie = in.readFloat();
        heartRate = in.readFloat();
        extra = in.readBundle(getClass().getClassLoader());
        location = in.createTypedArray(SLocation.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(time);
        dest.writeInt(type);
        dest.writeInt(fitnessLevel);
        dest.writeLong(duration);
        dest.writeFloat(distance);
        dest.writeFloat(calorie);
        dest.writeFloat(heartRate);
        dest.writeBundle(extra);
        dest.writeTypedArray(location, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SExercise> CREATOR = new Creator<SExercise>() {
        @Override
        public SExercise createFromParcel(Parcel in) {
            return new SExercise(in);
        }

        @Override
        public SExercise[] newArray(int size) {
            return new SExercise[size];
        }
    };
}
