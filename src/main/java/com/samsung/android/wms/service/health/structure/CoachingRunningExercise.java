/*
 * Records one running session of end time, duration, distance and training-load peak, and passes
 * it across process boundaries as a Parcelable. Unlike the energy record, duration is an int here.
 * The setter, the constructor and both parcel methods all use int for it, so a value above
 * Integer.MAX_VALUE cannot be stored. writeToParcel emits long, int, double, int, readFromParcel
 * consumes the same sequence, and CREATOR connects the read side through the Parcel constructor.
 */
package com.samsung.android.wms.service.health.structure;

import android.os.Parcel;
import android.os.Parcelable;

public class CoachingRunningExercise implements Parcelable
{
    private long mEndTime;
    private int mDuration;
    private double mDistance;
    private int mETEtrainingLoadPeak;

    public long getEndTime()
    {
        return mEndTime;
    }

    public int getDuration()
    {
        return mDuration;
    }

    public double getDistance()
    {
        return mDistance;
    }

    public void setEndTime(long endTime)
    {
        mEndTime = endTime;
    }

    public void setDuration(int duration)
    {
        mDuration = duration;
    }

    public void setDistance(double distance)
    {
        mDistance = distance;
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
        return "SCoachingRunningExercise:::" + "  EndTime : " + this.mEndTime + " Duration : " + this.mDuration + " Distance : " + this.mDistance
                + " mETEtrainingLoadPeak : " + this.mETEtrainingLoadPeak;
    }

    /**
     * Fields stay at zero until the setters run.
     */
    public CoachingRunningExercise()
    {

    }

    /**
     * The parameters shadow the fields, so each assignment reaches the field only through the
     * this. prefix.
     */
    public CoachingRunningExercise(long mEndTime, int mDuration, double mDistance, int mETEtrainingLoadPeak)
    {
        this.mEndTime = mEndTime;

        this.mDuration = mDuration;

        this.mDistance = mDistance;

        this.mETEtrainingLoadPeak = mETEtrainingLoadPeak;

    }

    /**
     * CREATOR calls this with a parcel positioned at data from writeToParcel.
     */
    public CoachingRunningExercise(Parcel in)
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
        // The mix of widths (8, 4, 8, 4 bytes) must be repeated one for one in readFromParcel, or
        // every later field is read from a shifted position.
        dest.writeLong(mEndTime);
        dest.writeInt(mDuration);
        dest.writeDouble(mDistance);
        dest.writeInt(mETEtrainingLoadPeak);

    }

    private void readFromParcel(Parcel in)
    {
        mEndTime = in.readLong();
        mDuration = in.readInt();
        mDistance = in.readDouble();
        mETEtrainingLoadPeak = in.readInt();
    }

    /**
     * Android needs this public static CREATOR field to rebuild instances; newArray allocates an
     * array whose slots are null.
     */
    public static final Parcelable.Creator<CoachingRunningExercise> CREATOR = new Parcelable.Creator<CoachingRunningExercise>()
    {

        @Override
        public CoachingRunningExercise createFromParcel(Parcel in)
        {
            return new CoachingRunningExercise(in);
        }

        @Override
        public CoachingRunningExercise[] newArray(int size)
        {
            return new CoachingRunningExercise[size];
        }
    };

}
