/*
 * A plain data holder for one message event that the event readers fill in and return. It extends
 * SAMsgItem with public fields for the sender, body, thread, SIM, group and attachment details.
 * The copy constructor starts it from an existing SAMsgItem, and each reader then sets only the
 * fields it can read from its own provider row.
 */
package com.samsung.accessory.saproviders.samessage.event;

import android.net.Uri;

import java.util.ArrayList;

public class SANewMsgItem extends SAMsgItem {
    public String mAddress;
    public ArrayList<String> mAddresses = null;
    public String mCallbackNumber;
    public String mContactName;
    public String mText;
    public long mThreadId;
    public long mExpires;
    public String mSubject;
    public int mAttachedCount;
    public int mServiceCategory;
    public String mImageName = null;
    public Uri mImageUri = null;
    public ArrayList<SAEvent.FilePathDetails> mFilePathDetails;
    public ArrayList<SAEvent.SlideDeatils> mSlideDetails;
    public String mSimImsi;
    /**
     * Stays -1 when the SIM columns are not reported or reading them throws, as happens in the SMS
     * and WAP readers.
     */
    public int mSimSlot = -1;
    /**
     * SASmsEvent collects group addresses only when this is above zero, so the default -1 skips
     * that step.
     */
    public long mGroupId = -1;
    public boolean mHidden = false;
    public String mMessageId = null;
    public String mTransactionId = null;
    public int mDNStatus = 0;
    public String mImdnId = null;
    public long mRcsPduId = 0;

    public SANewMsgItem() {
    }

    /**
     * Copies the eight shared base fields only; every field declared in this class keeps its
     * default until a reader fills it.
     */
    public SANewMsgItem(SAMsgItem item) {
        mType = item.mType;
        mTokenId = item.mTokenId;
        mMsgId = item.mMsgId;
        mMmsType = item.mMmsType;
        mRead = item.mRead;
        mProtocol = item.mProtocol;
        mDateTime = item.mDateTime;
        mBoxType = item.mBoxType;
    }
}
