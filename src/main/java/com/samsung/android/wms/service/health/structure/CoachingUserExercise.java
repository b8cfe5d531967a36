/*
 * Holds a user exercise summary of end time, duration and calories, and marshals it as a
 * Parcelable. Calories are a double here, so fractional values survive the round trip.
 * writeToParcel emits long, long, double, and readFromParcel reads them back in that order when
 * CREATOR builds an object from a Parcel.
 */
package com.samsung.android.wms.service.health.structure;

import android.os.Parcel;
import android.os.Parcelable;

public class CoachingUserExercise implements Parcelable
{

    private long mEndTime;
    private long mDuration;
    private double mCalories;

    public long getEndTime()
    {
        return mEndTime;
    }

    public long getDuration()
    {
        return mDuration;
    }

    public double getCalories()
    {
        return mCalories;
    }

    public void setEndTime(long endTime)
    {
        mEndTime = endTime;
    }

    public void setDuration(long duration)
    {
        mDuration = duration;
    }

    public void setCalories(double calories)
    {
        mCalories = calories;
    }

    @Override
    public String toString()
    {
        return "SCoachingUserExercise:::" + "EndTime: " + this.mEndTime + "Duration: " + this.mDuration + "Calories :" + this.mCalories;
    }

    public CoachingUserExercise()
    {

    }

    /**
     * The parameter names shadow the fields, so the this. prefix is what makes each assignment
     * reach the field and not the parameter.
     */
    public CoachingUserExercise(long mEndTime, long mDuration, double mCalories)
    {
        this.mEndTime = mEndTime;

        this.mDuration = mDuration;

        this.mCalories = mCalories;

    }

    public CoachingUserExercise(Parcel in)
    {
        readFromParcel(in);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The three writes are consumed in this exact order by readFromParcel, so any new field
        // must be appended in both places at the same position.
        dest.writeLong(mEndTime);
        dest.writeLong(mDuration);
        dest.writeDouble(mCalories);

    }

    private void readFromParcel(Parcel in)
    {
        mEndTime = in.readLong();
        mDuration = in.readLong();
        mCalories = in.readDouble();
    }

    /**
     * The framework resolves this public static field by the name CREATOR; newArray returns a
     * null-filled array.
     */
    public static final Parcelable.Creator<CoachingUserExercise> CREATOR = new Parcelable.Creator<CoachingUserExercise>()
    {

        @Override
        public CoachingUserExercise createFromParcel(Parcel in)
        {
            return new CoachingUserExercise(in);
        }

        @Override
        public CoachingUserExercise[] newArray(int size)
        {
            return new CoachingUserExercise[size];
        }
    };

}
