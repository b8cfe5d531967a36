// Stand-in for the health SDK's SProfile (no registry serves the vendor's health SDK; see README,
// "Stand-ins"): the user's body profile, in the SDK's unit and gender codes.
package com.samsung.android.sdk.health.sensor;

import android.os.Parcel;
import android.os.Parcelable;

public class SProfile implements Parcelable {
    public long time;
    public int age;
    public String birthday;
    public int distanceUnit;
    public int gender;
    public float height;
    public int heightUnit;
    public float weight;
    public int weightUnit;

    public SProfile() {
    }

    private SProfile(Parcel in) {
        time = in.readLong();
        age = in.readInt();
        birthday = in.readString();
        distanceUnit = in.readInt();
        gender = in.readInt();
        height = in.readFloat();
        heightUnit = in.readInt();
        weight = in.readFloat();
        weightUnit = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(time);
        dest.writeInt(age);
        dest.writeString(birthday);
        dest.writeInt(distanceUnit);
        dest.writeInt(gender);
        dest.writeFloat(height);
        dest.writeInt(heightUnit);
        dest.writeFloat(weight);
        dest.writeInt(weightUnit);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SProfile> CREATOR = new Creator<SProfile>() {
        @Override
        public SProfile createFromParcel(Parcel in) {
            return new SProfile(in);
        }

        @Override
        public SProfile[] newArray(int size) {
            return new SProfile[size];
        }
    };
}
