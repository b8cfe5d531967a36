package com.samsung.accessory.goproviders.sacontact.datastructures;

/**
 * One contacts or favourites fetch: why it is sent (mReason), the ids of all listed contacts
 * ("12|40|"), and the span of contact update times it covers. setFetchedInfo keeps what the watch
 * confirmed holding: the number of contacts and the time they are up to.
 */
public class SAContactB2FetchInfoDS {
    /** Every contact, to be sent as a file. */
    public static final int REASON_ALL = 0;
    /** The contacts changed since the watch's last confirmed fetch, as a file. */
    public static final int REASON_CHANGES = 1;
    /** The favourites, sent on the connection. */
    public static final int REASON_FAVOURITES = 2;
    /** A search's matches, sent on the connection. */
    public static final int REASON_SEARCH = 3;

    public int mReason;
    public String mIndex;
    public long mTimeStamp_from;
    public long mTimeStamp_to;
    private int mFetchedAmount;
    private long mFetchedTimeStamp;

    public void setIndex(String index) {
        mIndex = index;
    }

    public synchronized void setFetchedInfo(int amount, long timeStamp) {
        mFetchedAmount = amount;
        mFetchedTimeStamp = timeStamp;
    }

    public synchronized int getFetchedAmount() {
        return mFetchedAmount;
    }

    public synchronized long getFetchedTimeStamp() {
        return mFetchedTimeStamp;
    }
}
