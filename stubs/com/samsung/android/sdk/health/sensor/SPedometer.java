// Stand-in for the health SDK's SPedometer (no registry serves the vendor's health SDK; see README,
// "Stand-ins"): one step record.
package com.samsung.android.sdk.health.sensor;

import android.os.Parcel;
import android.os.Parcelable;

public class SPedometer implements Parcelable {
    public long time;
    public float distance;
    public float calories;
    public float speed;
    public int totalStep;
    public int walkStep;
    public int runStep;

    public SPedometer() {
    }

    private SPedometer(Parcel in) {
        time = in.readLong();
        distance = in.readFloat();
        calories = in.readFloat();
        speed = in.readFloat();
        totalStep = in.readInt();
        walkStep = in.readInt();
        runStep = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(time);
        dest.writeFloat(distance);
        dest.writeFloat(calories);
        dest.writeFloat(speed);
        dest.writeInt(totalStep);
        dest.writeInt(walkStep);
        dest.writeInt(runStep);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SPedometer> CREATOR = new Creator<SPedometer>() {
        @Override
        public SPedometer createFromParcel(Parcel in) {
            return new SPedometer(in);
        }

        @Override
        public SPedometer[] newArray(int size) {
            return new SPedometer[size];
        }
    };
}
