package com.samsung.accessory.goproviders.sacontact.backend;

/**
 * A contact id and the time its contact was last updated.
 */
class SAContactB2ContactIdTimeStampModel {
    private final long mLastUpdatedTimeStamp;
    private final String mContactId;

    SAContactB2ContactIdTimeStampModel(long lastUpdatedTimeStamp, String contactId) {
        mLastUpdatedTimeStamp = lastUpdatedTimeStamp;
        mContactId = contactId;
    }

    String getContactId() {
        return mContactId;
    }

    long getLastUpdatedTimeStamp() {
        return mLastUpdatedTimeStamp;
    }
}
