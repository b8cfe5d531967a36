/*
 * Carries one email or message notification's fields as a plain holder with getter and setter
 * pairs: package, ids, time, sender, text, recipients, attachments, images and account flags.
 * Nothing is computed here. Each setter stores its argument and each getter returns the field, so
 * callers must fill the object before reading it. List and JSON array arguments are kept by
 * reference, so later edits to the passed object show through here.
 */
package com.samsung.accessory.saproviders.saemail.datastructures;

import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailNotificationJsonDataModel;

import java.util.ArrayList;

import org.json.JSONArray;

public class SAEmailNotificationDataStructure {

    public String mPkgName;
    public int mItemId;
    public int mNotificationId;
    public long mTime;
    public String mContactName;
    public String mMainText;
    /**
     * Set by setPhoneNumber without copying, so the caller's list and this field are the same
     * object.
     */
    public ArrayList<SAEmailNotificationJsonDataModel.PhoneNumberList> mPhoneNumber;
    public String mTextMessage;
    public String mEmailAddr;
    /**
     * No setter exists for this field, so getUrl returns whatever was assigned directly to the
     * public field, or null.
     */
    public String mUrl;
    public int mAttachedNum;
    public String mPhoto;
    public String mLaunchIntent;
    public String mLaunchToAccIntent;
    /**
     * The flags mhasImage, mTypeDistinguish, mIsEAS, mIsITPolicy, mIsMultipleRecipients, mIsSMS
     * and mIsRead use the Boolean wrapper and start as null. Their getters return primitive
     * boolean, so reading one before its setter has run unboxes null and throws
     * NullPointerException.
     */
    public Boolean mhasImage;
    public Boolean mTypeDistinguish;
    public int mAccountId;
    public Boolean mIsEAS;
    public Boolean mIsITPolicy;
    public String mAccountName;
    /**
     * Unlike the other fields this one is private, so it is reachable only through getDisplayName
     * and setDisplayName.
     */
    private String mDisplayName;
    public Boolean mIsMultipleRecipients;
    public Boolean mIsSMS;
    public int mAlertType;
    public Boolean mIsRead;
    public int mFavorite;
    public int mIrm;
    public ArrayList<SAEmailNotificationJsonDataModel.ImageDataList> mImageData;
    public ArrayList<SAEmailNotificationJsonDataModel.AttachDataList> mAttachInfo;
    /**
     * JSON arrays of To and CC recipients, held by reference exactly as passed to setToList and
     * setCCList.
     */
    public JSONArray mToList;
    public JSONArray mCCList;

    public String getPkgName() {
        return mPkgName;
    }

    public void setPkgName(String pkgName) {
        this.mPkgName = pkgName;
    }

    public int getItemId() {
        return mItemId;
    }

    public void setItemId(int itemId) {
        this.mItemId = itemId;
    }

    public int getNotificationId() {
        return mNotificationId;
    }

    public void setNotificationId(int notificationId) {
        this.mNotificationId = notificationId;
    }

    public long getTime() {
        return mTime;
    }

    public void setTime(long time) {
        this.mTime = time;
    }

    public String getContactName() {
        return mContactName;
    }

    public void setContactName(String Name) {
        this.mContactName = Name;
    }

    public String getMainText() {
        return mMainText;
    }

    public void setMainText(String MainText) {
        this.mMainText = MainText;
    }

    public ArrayList<SAEmailNotificationJsonDataModel.PhoneNumberList> getPhoneNumber() {
        return mPhoneNumber;
    }

    public void setPhoneNumber(ArrayList<SAEmailNotificationJsonDataModel.PhoneNumberList> NumberList) {
        this.mPhoneNumber = NumberList;
    }

    public String getTextMessage() {
        return mTextMessage;
    }

    public void setTextMessage(String TextMessage) {
        this.mTextMessage = TextMessage;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getEmailAddr() {
        return mEmailAddr;
    }

    public void setEmailAddr(String SubEmailAddr) {
        this.mEmailAddr = SubEmailAddr;
    }

    public int getAttachedNum() {
        return  mAttachedNum;
    }

    /**
     * The parameter shares the field's name, so the this qualifier is what makes the assignment
     * reach the field instead of the parameter itself.
     */
    public void setAttachedNum(int mAttachedNum) {
        this.mAttachedNum = mAttachedNum;
    }

    public String getPhoto() {
        return mPhoto;
    }

    public void setPhoto(String photo) {
        this.mPhoto = photo;
    }

    public String getLaunchIntent() {
        return mLaunchIntent;
    }

    public void setLaunchIntent(String launchIntent) {
        this.mLaunchIntent = launchIntent;
    }

    public String getLaunchToAccIntent() {
        return mLaunchToAccIntent;
    }

    public void setLaunchToAccIntent(String launchIntent) {
        this.mLaunchToAccIntent = launchIntent;
    }

    public boolean getHasImage() {
        return mhasImage;
    }

    public void setHasImage(boolean hasImage) {
        this.mhasImage = hasImage;
    }

    public boolean getTypeDistinguish() {
        return mTypeDistinguish;
    }

    public void setTypeDistinguish(boolean typeDistinguish) {
        this.mTypeDistinguish = typeDistinguish;
    }

    public int getAccountId() {
        return mAccountId;
    }

    public void setAccountId(int accountId) {
        this.mAccountId = accountId;
    }

    public boolean isEASAccount() {
        return mIsEAS;
    }

    public void setIsEASField(boolean isEAS) {
        this.mIsEAS = isEAS;
    }

    public boolean isITPolicyAccount() {
        return mIsITPolicy;
    }

    public void setIsITPolicyField(boolean isITPolicy) {
        this.mIsITPolicy = isITPolicy;
    }

    public String getAccountName() {
        return mAccountName;
    }

    public void setAccountName(String accountName) {
        this.mAccountName = accountName;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String displayName) {
        this.mDisplayName = displayName;
    }

    public void setIsMultipleRecipients(boolean multipleRecipients) {
        this.mIsMultipleRecipients = multipleRecipients;
    }

    public boolean isMultipleRecipients() {
        return mIsMultipleRecipients;
    }

    public void setIsSMS(boolean isSMS) {
        this.mIsSMS = isSMS;
    }

    public boolean isSMS() {
        return mIsSMS;
    }

    public void setAlertType(int alertType) {
        this.mAlertType = alertType;
    }

    public int getAlertType() {
        return mAlertType;
    }

    public void setIsRead(boolean isRead) {
        this.mIsRead = isRead;
    }

    public boolean isRead() {
        return mIsRead;
    }

    public void setFavorite(int favorite) {
        this.mFavorite = favorite;
    }

    public int getFavorite() {
        return mFavorite;
    }

    public void setIRM(int irm) {
        this.mIrm = irm;
    }

    public int getIRM() {
        return mIrm;
    }

    public ArrayList<SAEmailNotificationJsonDataModel.ImageDataList> getImageData() {
        return mImageData;
    }

    /**
     * Stores the caller's list itself, not a copy, so adding images to that list later changes
     * what getImageData returns.
     */
    public void setImageData(ArrayList<SAEmailNotificationJsonDataModel.ImageDataList> ImageData) {
        this.mImageData = ImageData;
    }

    public ArrayList<SAEmailNotificationJsonDataModel.AttachDataList> getAttachInfo() {
        return mAttachInfo;
    }

    public void setAttachInfo(ArrayList<SAEmailNotificationJsonDataModel.AttachDataList> attachInfo) {
        this.mAttachInfo = attachInfo;
    }

    public JSONArray getToList() {
        return mToList;
    }

    public void setToList(JSONArray toList) {
        this.mToList = toList;
    }

    public JSONArray getCCList() {
        return mCCList;
    }

    public void setCCList(JSONArray CCList) {
        this.mCCList = CCList;
    }
}
