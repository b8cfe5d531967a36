/*
 * Carries the outcome of one exercise, an end time, a distance and three integer scores, between
 * components as a Parcelable. An object is built by the five-argument constructor, by the setters,
 * or by CREATOR, which hands a Parcel to the Parcel constructor and so to readFromParcel.
 * writeToParcel and readFromParcel agree on the sequence long, double, int, int, int, and that
 * shared sequence is what lets the receiving side restore each field. toString prints every field
 * for logging.
 */
package com.samsung.android.wms.service.health.structure;

import android.os.Parcel;
import android.os.Parcelable;

public class CoachingExerciseResult implements Parcelable
{

    private long mEndTime;
    private double mDistance;
    private int mETEtrainingLoadPeak;
    private int mETEmaximalMET;
    private int mETEresourceRecovery;

    @Override
    public String toString()
    {
        return "SCoachingExerciseResult:::  EndTime : " + this.mEndTime + " Distance : " + this.mDistance + " ETEtrainingLoadPeak : " + this.mETEtrainingLoadPeak
                + " ETEmaximalMET : " + this.mETEmaximalMET + " mETEresourceRecovery : " + this.mETEresourceRecovery;
    }

    /**
     * All five fields start at zero until the setters are called.
     */
    public CoachingExerciseResult()
    {
    }

    public CoachingExerciseResult(long mEndTime, double mDistance, int mETEtrainingLoadPeak, int mETEmaximalMET, int mETEresourceRecovery)
    {

        this.mEndTime = mEndTime;

        this.mDistance = mDistance;

        this.mETEtrainingLoadPeak = mETEtrainingLoadPeak;

        this.mETEmaximalMET = mETEmaximalMET;

        this.mETEresourceRecovery = mETEresourceRecovery;
    }

    /**
     * Only CREATOR calls this; it assumes the parcel holds data laid out by writeToParcel.
     */
    public CoachingExerciseResult(Parcel in)
    {
        readFromParcel(in);
    }

    @Override
    public int describeContents()
    {
        // Zero states that the flattened form holds no file descriptors, which matches a body that
        // writes only primitives.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(mEndTime);
        // Distance is written as an eight-byte double; if its type changed here without the same
        // change in readFromParcel, the three ints after it would be read from the wrong offset.
        dest.writeDouble(mDistance);
        dest.writeInt(mETEtrainingLoadPeak);
        dest.writeInt(mETEmaximalMET);
        dest.writeInt(mETEresourceRecovery);
    }

    private void readFromParcel(Parcel in)
    {
        mEndTime = in.readLong();
        mDistance = in.readDouble();
        mETEtrainingLoadPeak = in.readInt();
        mETEmaximalMET = in.readInt();
        mETEresourceRecovery = in.readInt();
    }

    /**
     * Android looks up this public static field by the name CREATOR to unmarshal the class;
     * newArray returns an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<CoachingExerciseResult> CREATOR = new Parcelable.Creator<CoachingExerciseResult>()
    {

        @Override
        public CoachingExerciseResult createFromParcel(Parcel in)
        {
            return new CoachingExerciseResult(in);
        }

        @Override
        public CoachingExerciseResult[] newArray(int size)
        {
            return new CoachingExerciseResult[size];
        }
    };

    public long getEndTime()
    {
        return mEndTime;
    }

    public double getDistance()
    {
        return mDistance;
    }

    public int getETEtrainingLoadPeak()
    {
        return mETEtrainingLoadPeak;
    }

    public int getETEmaximalMET()
    {
        return mETEmaximalMET;
    }

    public int getETEresourceRecovery()
    {
        return mETEresourceRecovery;
    }

    public void setEndTime(long endTime)
    {
        mEndTime = endTime;
    }

    public void setDistance(double distance)
    {
        mDistance = distance;
    }

    public void setETEtrainingLoadPeak(int eTEtrainingLoadPeak)
    {
        mETEtrainingLoadPeak = eTEtrainingLoadPeak;
    }

    public void setETEmaximalMET(int eTEmaximalMET)
    {
        mETEmaximalMET = eTEmaximalMET;
    }

    public void setETEresourceRecovery(int eTEresourceRecovery)
    {
        mETEresourceRecovery = eTEresourceRecovery;
    }

}
