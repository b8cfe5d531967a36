package com.samsung.android.hostmanager.connectionmanager.iface;

import android.os.Bundle;
import android.os.Messenger;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A message between the connection manager service and its clients. Its type tells how the id is
 * read: the command of a request (2) or reply (3), or the event of an event or subscription (4).
 * The messenger is where replies and events go: each is sent to it as a Message whose data holds
 * the CVMessage under BUNDLE_KEY.
 */
public class CVMessage implements Parcelable {
    public static final String BUNDLE_KEY = "CVMESSAGE";

    private int mMsgType;
    private int mID;
    private long mMsgID;
    private Bundle mBundle;
    private Messenger mMessenger;

    public CVMessage() {
        mBundle = new Bundle();
    }

    public CVMessage(int msgType, int id, Bundle bundle) {
        mMsgType = msgType;
        mID = id;
        mBundle = bundle;
    }

    protected CVMessage(Parcel in) {
        mMsgType = in.readInt();
        mID = in.readInt();
        mMsgID = in.readLong();
        mBundle = in.readBundle(getClass().getClassLoader());
        mMessenger = Messenger.readMessengerOrNullFromParcel(in);
    }

    public static final Creator<CVMessage> CREATOR = new Creator<CVMessage>() {
        @Override
        public CVMessage createFromParcel(Parcel in) {
            return new CVMessage(in);
        }

        @Override
        public CVMessage[] newArray(int size) {
            return new CVMessage[size];
        }
    };

    public int getMsgType() { return mMsgType; }
    public void setMsgType(int msgType) { mMsgType = msgType; }
    public int getCmdID() { return mID; }
    public void setCmdID(int cmdID) { mID = cmdID; }
    public int getEventID() { return mID; }
    public long getMsgID() { return mMsgID; }
    public void setMsgID(long msgID) { mMsgID = msgID; }
    public Bundle getBundle() { return mBundle; }
    public void setBundle(Bundle bundle) { mBundle = bundle; }
    public Messenger getMessenger() { return mMessenger; }
    public void setMessenger(Messenger messenger) { mMessenger = messenger; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mMsgType);
        dest.writeInt(mID);
        dest.writeLong(mMsgID);
        dest.writeBundle(mBundle);
        Messenger.writeMessengerOrNullToParcel(mMessenger, dest);
    }
}
