package com.samsung.accessory.saproviders.samessage.event;

/**
 * A message as the event lists compare them: its type (the SAEventType index), its id in the message table, the
 * token that tells one message from another across types, and the few columns the comparison needs.
 */
public class SAMsgItem {
    public int mType;
    public String mTokenId;
    public long mMsgId;
    public int mMmsType;
    public int mRead;
    public int mProtocol;
    public long mDateTime;
    public int mBoxType;
}
