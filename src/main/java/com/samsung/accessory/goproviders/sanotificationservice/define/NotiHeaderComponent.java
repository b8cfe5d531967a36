package com.samsung.accessory.goproviders.sanotificationservice.define;

/**
 * The header fields of a notification packet; PacketConstructor writes them.
 */
public class NotiHeaderComponent {
    private int mType;
    private int mNotificationSequenceNumber;
    private int mSource;
    private boolean mUrgent;
    private String mWindowID;
    private int mAttributeCount;
    private int mAppID;
    private int mCategoryID;

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public int getNotificationSequenceNumber() {
        return mNotificationSequenceNumber;
    }

    public void setNotificationSequenceNumber(int sequenceNumber) {
        mNotificationSequenceNumber = sequenceNumber;
    }

    public int getSource() {
        return mSource;
    }

    public void setSource(int source) {
        mSource = source;
    }

    public boolean isUrgent() {
        return mUrgent;
    }

    public void setUrgent(boolean urgent) {
        mUrgent = urgent;
    }

    public String getWindowID() {
        return mWindowID;
    }

    public void setWindowID(String windowID) {
        mWindowID = windowID;
    }

    public int getAttributeCount() {
        return mAttributeCount;
    }

    public void setAttributeCount(int attributeCount) {
        mAttributeCount = attributeCount;
    }

    public int getAppID() {
        return mAppID;
    }

    public void setAppID(int appID) {
        mAppID = appID;
    }

    public int getCategoryID() {
        return mCategoryID;
    }

    public void setCategoryID(int categoryID) {
        mCategoryID = categoryID;
    }
}
