package com.samsung.accessory.goproviders.sacallhandler;

/**
 * The caller's photo for the watch: the number, the JPEG's size and Base64 text, and whether the
 * number belongs to a contact.
 */
public class SACallHandlerImageStructure {
    private final String mPhoneNumber;
    private final int mWidth;
    private final int mHeight;
    private final String mData;
    private final boolean mCallerImageExists;

    public SACallHandlerImageStructure(String phoneNumber, int width, int height, String data, boolean callerImageExists) {
        mPhoneNumber = phoneNumber;
        mWidth = width;
        mHeight = height;
        mData = data;
        mCallerImageExists = callerImageExists;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public String getData() {
        return mData;
    }

    public boolean getCallerImageExists() {
        return mCallerImageExists;
    }
}
