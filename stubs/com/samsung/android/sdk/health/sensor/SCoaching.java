// Stand-in for the health SDK's SCoaching (no registry serves the vendor's health SDK; see README,
// "Stand-ins"): the coaching state of an exercise coach.
package com.samsung.android.sdk.health.sensor;

import android.os.Parcel;
import android.os.Parcelable;

public class SCoaching implements Parcelable {
    public char ac;
    public char maxHeartRate;
    public long maxMET;
    public int recourceRecovery;
    public long startDate;
    public int trainingLevel;
    public long lastTrainingLevelUpdate;
    public int previousTrainingLevel;
    public int previousToPreviousTrainingLevel;
    public char latestFeedbackPhraseNumber;
    public long latestExerciseTime;

    public SCoaching() {
    }

    private SCoaching(Parcel in) {
        ac = (char) in.readInt();
        maxHeartRate = (char) in.readInt();
        maxMET = in.readLong();
        recourceRecovery = in.readInt();
        startDate = in.readLong();
        trainingLevel = in.readInt();
        lastTrainingLevelUpdate = in.readLong();
        previousTrainingLevel = in.readInt();
        previousToPreviousTrainingLevel = in.readInt();
        latestFeedbackPhraseNumber = (char) in.readInt();
        latestExerciseTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ac);
        dest.writeInt(maxHeartRate);
        dest.writeLong(maxMET);
        dest.writeInt(recourceRecovery);
        dest.writeLong(startDate);
        dest.writeInt(trainingLevel);
        dest.writeLong(lastTrainingLevelUpdate);
        dest.writeInt(previousTrainingLevel);
        dest.writeInt(previousToPreviousTrainingLevel);
        dest.writeInt(latestFeedbackPhraseNumber);
        dest.writeLong(latestExerciseTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SCoaching> CREATOR = new Creator<SCoaching>() {
        @Override
        public SCoaching createFromParcel(Parcel in) {
            return new SCoaching(in);
        }

        @Override
        public SCoaching[] newArray(int size) {
            return new SCoaching[size];
        }
    };
}
