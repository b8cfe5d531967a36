/*
 * Stores coaching state (activity count, maximum heart rate, maximum MET, current and earlier
 * training levels, and several timestamps) and moves it between processes as a Parcelable. The
 * eleven-argument constructor or the setters fill the fields. writeToParcel writes them in
 * declaration order, and readFromParcel reads that same order when CREATOR builds an object from a
 * Parcel. The setters range-check nothing, so the char fields keep their full value in memory and
 * are cut to a byte only when the object crosses a Parcel.
 */
package com.samsung.android.wms.service.health.structure;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Coaching state kept as primitives. The two char fields are narrowed to one byte in transit, so
 * only values 0 to 255 survive a round trip unchanged.
 */
public class CoachingVars implements Parcelable
{

    private int mAC; // ACTIVITY_COUNT
    private char mMaxHr; // 최대 심박수
    private long mMaxMET; // 최대 산소 섭취량
    private int mRecourceRecovery; // 운동중 가장 높은 RecourceRecovery
    private long mStartDate; // 단말 처음 켠 날짜
    private int mTrainingLevel; // 현재 운동 레벨
    private long mLastTrainingLevelUpdate; // 마지막으로 운동레벨을 업데이트 한 날짜
    private int mPreviousToPreviousTrainingLevel; // 저번 운동레벨의 전단계의 운동레벨
    private int mPreviousTrainingLevel; // 저번 운동레벨
    private char mLatestFeedbackPhraseNumber; // 가장 최근의 피드백 문구의 ID
    private long mLatestExerciseTime; // 가장 최근 운동을 했던 시간.

    public int getAC()
    {
        return mAC;
    }

    public char getMaxHr()
    {
        return mMaxHr;
    }

    public long getMaxMET()
    {
        return mMaxMET;
    }

    public int getRecourceRecovery()
    {
        return mRecourceRecovery;
    }

    public long getStartDate()
    {
        return mStartDate;
    }

    public int getTrainingLevel()
    {
        return mTrainingLevel;
    }

    public long getLastTrainingLevelUpdate()
    {
        return mLastTrainingLevelUpdate;
    }

    public int getPreviousToPreviousTrainingLevel()
    {
        return mPreviousToPreviousTrainingLevel;
    }

    public int getPreviousTrainingLevel()
    {
        return mPreviousTrainingLevel;
    }

    public char getLatestFeedbackPhraseNumber()
    {
        return mLatestFeedbackPhraseNumber;
    }

    public long getLatestExerciseTime()
    {
        return mLatestExerciseTime;
    }

    public void setAC(int aC)
    {
        mAC = aC;
    }

    /**
     * Any char up to 65535 is accepted and kept as given; only after a parcel round trip is it cut
     * to its low byte, so 300 (0x12C) comes back as 44.
     */
    public void setMaxHr(char maxHr)
    {
        mMaxHr = maxHr;
    }

    public void setMaxMET(long maxMET)
    {
        mMaxMET = maxMET;
    }

    public void setRecourceRecovery(int recourceRecovery)
    {
        mRecourceRecovery = recourceRecovery;
    }

    public void setStartDate(long startDate)
    {
        mStartDate = startDate;
    }

    public void setTrainingLevel(int trainingLevel)
    {
        mTrainingLevel = trainingLevel;
    }

    public void setLastTrainingLevelUpdate(long lastTrainingLevelUpdate)
    {
        mLastTrainingLevelUpdate = lastTrainingLevelUpdate;
    }

    public void setPreviousToPreviousTrainingLevel(int previousToPreviousTrainingLevel)
    {
        mPreviousToPreviousTrainingLevel = previousToPreviousTrainingLevel;
    }

    public void setPreviousTrainingLevel(int previousTrainingLevel)
    {
        mPreviousTrainingLevel = previousTrainingLevel;
    }

    /**
     * As with the heart rate, 256 is held unchanged here but reads back as 0 after a parcel round
     * trip, since its low byte is zero.
     */
    public void setLatestFeedbackPhraseNumber(char latestFeedbackPhraseNumber)
    {
        mLatestFeedbackPhraseNumber = latestFeedbackPhraseNumber;
    }

    public void setLatestExerciseTime(long latestExerciseTime)
    {
        mLatestExerciseTime = latestExerciseTime;
    }

    @Override
    public String toString()
    {
        // The (int)(byte) cast prints the low byte as signed, so a stored 200 shows as -56 here
        // while getMaxHr returns 200; every value from 128 to 255 prints negative.
        return "SCoachingVars:::  AC : " + this.mAC + " MaxHr : " + (int) (byte) this.mMaxHr + " MaxMET : " + this.mMaxMET + " RecourceRecovery : " + this.mRecourceRecovery
                + " StatrDate : " + this.mStartDate + " TrainingLevel : " + this.mTrainingLevel + " LastTrainingLevelUpdate : " + this.mLastTrainingLevelUpdate
                + " PreviousToPreviousTrainingLevel : " + this.mPreviousToPreviousTrainingLevel + " PreviousTrainingLevel : " + this.mPreviousTrainingLevel
                + " LatestFeedbackPhraseNumber : " + (int) (byte) this.mLatestFeedbackPhraseNumber + " LatestExerciseTime : " + this.mLatestExerciseTime;
    }

    public CoachingVars()
    {

    }

    /**
     * The argument order follows the field declarations and the parcel order; both char arguments
     * are stored whole and are narrowed only when written to a Parcel.
     */
    public CoachingVars(int mAC, char mMaxHr, long mMaxMET, int mRecourceRecovery, long mStartDate, int mTrainingLevel, long mLastTrainingLevelUpdate,
            int mPreviousToPreviousTrainingLevel, int mPreviousTrainingLevel, char mLatestFeedbackPhraseNumber, long mLatestExerciseTime)
    {

        this.mAC = mAC;

        this.mMaxHr = mMaxHr;

        this.mMaxMET = mMaxMET;

        this.mRecourceRecovery = mRecourceRecovery;

        this.mStartDate = mStartDate;

        this.mTrainingLevel = mTrainingLevel;

        this.mLastTrainingLevelUpdate = mLastTrainingLevelUpdate;

        this.mPreviousToPreviousTrainingLevel = mPreviousToPreviousTrainingLevel;

        this.mPreviousTrainingLevel = mPreviousTrainingLevel;

        this.mLatestFeedbackPhraseNumber = mLatestFeedbackPhraseNumber;

        this.mLatestExerciseTime = mLatestExerciseTime;

    }

    /**
     * Only CREATOR calls this, with a parcel positioned at data from writeToParcel.
     */
    public CoachingVars(Parcel in)
    {
        readFromParcel(in);
    }

    @Override
    public int describeContents()
    {
        // Zero means the flattened form holds no file descriptors, which fits a body that writes
        // only primitives.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // char fields travel as a single byte
        dest.writeInt(mAC);
        // The cast keeps the low eight bits, so 456 (0x1C8) is written as the same byte as 200 and
        // both read back as 200.
        dest.writeByte((byte) mMaxHr);
        dest.writeLong(mMaxMET);
        dest.writeInt(mRecourceRecovery);
        dest.writeLong(mStartDate);
        dest.writeInt(mTrainingLevel);
        dest.writeLong(mLastTrainingLevelUpdate);
        dest.writeInt(mPreviousToPreviousTrainingLevel);
        dest.writeInt(mPreviousTrainingLevel);
        // The feedback phrase number gets the same one-byte narrowing as the heart rate before the
        // final long is written.
        dest.writeByte((byte) mLatestFeedbackPhraseNumber);
        dest.writeLong(mLatestExerciseTime);

    }

    private void readFromParcel(Parcel in)
    {
        // Reads must follow the write order one for one; asking for an int where a long was
        // written would misalign every field after it.
        mAC = in.readInt();
        // readByte returns a signed byte; the mask keeps it unsigned, so -56 comes back as 200.
        mMaxHr = (char) (in.readByte() & 0xFF);
        mMaxMET = in.readLong();
        mRecourceRecovery = in.readInt();
        mStartDate = in.readLong();
        mTrainingLevel = in.readInt();
        mLastTrainingLevelUpdate = in.readLong();
        mPreviousToPreviousTrainingLevel = in.readInt();
        mPreviousTrainingLevel = in.readInt();
        // This gets the same narrowing as the heart rate, so phrase IDs up to 255 read back
        // unchanged.
        mLatestFeedbackPhraseNumber = (char) (in.readByte() & 0xFF);
        mLatestExerciseTime = in.readLong();
    }

    /**
     * Android finds this public static field by the name CREATOR when unmarshalling; newArray only
     * allocates an array of nulls.
     */
    public static final Parcelable.Creator<CoachingVars> CREATOR = new Parcelable.Creator<CoachingVars>()
    {

        @Override
        public CoachingVars createFromParcel(Parcel in)
        {
            return new CoachingVars(in);
        }

        @Override
        public CoachingVars[] newArray(int size)
        {
            return new CoachingVars[size];
        }
    };

}
