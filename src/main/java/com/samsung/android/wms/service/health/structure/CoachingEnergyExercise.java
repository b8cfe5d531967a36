/*
 * Holds one exercise record of end time, duration, calories and a training-load peak, and moves it
 * across Android process boundaries as a Parcelable. Values come in through the four-argument
 * constructor or the setters. writeToParcel flattens them as long, long, int, int. CREATOR
 * rebuilds an object through the Parcel constructor, which reads the values back in that same
 * order. No field is checked, so zero, negative or any other values pass through unchanged.
 */
package com.samsung.android.wms.service.health.structure;

import android.os.Parcel;
import android.os.Parcelable;

public class CoachingEnergyExercise implements Parcelable
{
    private long mEndTime;
    private long mDuration;
    private int mCalories;
    private int mETEtrainingLoadPeak;

    public long getEndTime()
    {
        return mEndTime;
    }

    public long getDuration()
    {
        return mDuration;
    }

    public int getCalories()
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

    public void setCalories(int calories)
    {
        mCalories = calories;
    }

    public int getETEtrainingLoadPeak()
    {
        return mETEtrainingLoadPeak;
    }

    public void setETEtrainingLoadPeak(int eTEtrainingLoadPeak)
    {
        mETEtrainingLoadPeak = eTEtrainingLoadPeak;
    }

    @Override
    public String toString()
    {
        return "SCoachingEnergyExercise:::  EndTime : " + this.mEndTime + " Duration : " + this.mDuration + " Calories : " + this.mCalories
                + " mETEtrainingLoadPeak : " + this.mETEtrainingLoadPeak;
    }

    /**
     * Leaves every field at Java's default of zero, for callers that fill the object through the
     * setters.
     */
    public CoachingEnergyExercise()
    {
    }

    public CoachingEnergyExercise(long mEndTime, long mDuration, int mCalories, int eTEtrainingLoadPeak)
    {

        this.mEndTime = mEndTime;

        this.mDuration = mDuration;

        this.mCalories = mCalories;

        this.mETEtrainingLoadPeak = eTEtrainingLoadPeak;

    }

    /**
     * Only CREATOR calls this, and it expects the parcel to be positioned at data that
     * writeToParcel produced.
     */
    public CoachingEnergyExercise(Parcel in)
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
        // A Parcel carries no field names, so this order and these types must match readFromParcel
        // exactly; swapping the calories and peak writes would swap their values on the receiving
        // side.
        dest.writeLong(mEndTime);
        dest.writeLong(mDuration);
        dest.writeInt(mCalories);
        dest.writeInt(mETEtrainingLoadPeak);
    }

    private void readFromParcel(Parcel in)
    {
        mEndTime = in.readLong();
        mDuration = in.readLong();
        mCalories = in.readInt();
        mETEtrainingLoadPeak = in.readInt();
    }

    /**
     * Android finds this public static field by the name CREATOR when unmarshalling; newArray only
     * allocates an array whose slots are null.
     */
    public static final Parcelable.Creator<CoachingEnergyExercise> CREATOR = new Parcelable.Creator<CoachingEnergyExercise>()
    {

        @Override
        public CoachingEnergyExercise createFromParcel(Parcel in)
        {
            return new CoachingEnergyExercise(in);
        }

        @Override
        public CoachingEnergyExercise[] newArray(int size)
        {
            return new CoachingEnergyExercise[size];
        }
    };

}
