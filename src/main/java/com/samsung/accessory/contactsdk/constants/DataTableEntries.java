/*
 * Mutable holder for one contact data row: contact and raw-contact ids, three int flags, text
 * columns mdata1 to mdata9, a byte array mdata15, a MIME type, a photo id and two further
 * raw-contact ids. Accessors only read or assign fields, without checks, so null and any int value
 * are accepted. clone makes a shallow field-by-field copy.
 */
package com.samsung.accessory.contactsdk.constants;

public class DataTableEntries
{
	/**
	 * Package-private, so other classes in this package can read and write the fields without the
	 * accessors.
	 */
	String mContactId;
	String mRawContactId;
  /**
   * The int fields default to 0 until they are set.
   */
  int mStarred;
  int 	mIsPrimary;
  int 	mIsSuperPrimary; 
	String mdata1;
	String mdata2;
	String mdata3;
	String mdata4;
	String mdata5;
	String mdata6;
	String mdata7;
	String mdata8;
	String mdata9;	
	/**
	 * The getter and setter pass this array by reference, so a caller who changes it changes this
	 * object's data.
	 */
	byte[] mdata15;	
	String mMIMEtype;
	int     mPhotoId;
	String mDisplayRawContactId;
	String mImageRawContactId;	
	
	
	public String getmMIMEtype() {
		return mMIMEtype;
	}
	public void setmMIMEtype(String mMIMEtype) {
		this.mMIMEtype = mMIMEtype;
	}
	public String getmContactId() {
		return mContactId;
	}
	public void setmContactId(String mContactId) {
		this.mContactId = mContactId;
	}
	public String getmRawContactId() {
		return mRawContactId;
	}
	public void setmRawContactId(String mRawContactId) {
		this.mRawContactId = mRawContactId;
	}
	public int getmStarred() {
		return mStarred;
	}
	public void setmStarred(int mStarred) {
		this.mStarred = mStarred;
	}
	public int getmIsPrimary() {
		return mIsPrimary;
	}
	public void setmIsPrimary(int mIsPrimary) {
		this.mIsPrimary = mIsPrimary;
	}
	public int getmIsSuperPrimary() {
		return mIsSuperPrimary;
	}
	public void setmIsSuperPrimary(int mIsSuperPrimary) {
		this.mIsSuperPrimary = mIsSuperPrimary;
	}
	public String getMdata1() {
		return mdata1;
	}
	public void setMdata1(String mdata1) {
		this.mdata1 = mdata1;
	}
	public String getMdata2() {
		return mdata2;
	}
	public void setMdata2(String mdata2) {
		this.mdata2 = mdata2;
	}
	public String getMdata3() {
		return mdata3;
	}
	public void setMdata3(String mdata3) {
		this.mdata3 = mdata3;
	}
	public String getMdata4() {
		return mdata4;
	}
	public void setMdata4(String mdata4) {
		this.mdata4 = mdata4;
	}
	public String getMdata5() {
		return mdata5;
	}
	public void setMdata5(String mdata5) {
		this.mdata5 = mdata5;
	}
	public String getMdata6() {
		return mdata6;
	}
	public void setMdata6(String mdata6) {
		this.mdata6 = mdata6;
	}
	public String getMdata7() {
		return mdata7;
	}
	public void setMdata7(String mdata7) {
		this.mdata7 = mdata7;
	}
	public String getMdata8() {
		return mdata8;
	}
	public void setMdata8(String mdata8) {
		this.mdata8 = mdata8;
	}
	public String getMdata9() {
		return mdata9;
	}
	public void setMdata9(String mdata9) {
		this.mdata9 = mdata9;
	}
	public int getmPhotoId() {
		return mPhotoId;
	}
	public byte[] getMdata15() {
		return mdata15;
	}
	public void setMdata15(byte[] mdata15) {
		this.mdata15 = mdata15;
	}
	public void setmPhotoId(int mPhotoId) {
		this.mPhotoId = mPhotoId;
	}
	
	public String getDisplayRawContactId() {
		return mDisplayRawContactId;
	}
	public void setDisplayRawContactId(String mDisplayRawContactId) {
		this.mDisplayRawContactId = mDisplayRawContactId;
	}
	public String getImageRawContactId() {
		return mImageRawContactId;
	}
	public void setImageRawContactId(String mImageRawContactId) {
		this.mImageRawContactId = mImageRawContactId;
	}
	
	/**
	 * Copies all 19 fields by hand, so any new field must be added here or clones will silently
	 * leave it at its default. Object.clone is not used, which is why the class needs no
	 * Cloneable.
	 */
	@Override
	public DataTableEntries clone()
	{
		DataTableEntries resultEntries = new DataTableEntries();
    resultEntries.mContactId = this.mContactId;
    resultEntries.mdata1 = this.mdata1;
    resultEntries.mdata2 = this.mdata2;
	  resultEntries.mdata3 = this.mdata3;
	  resultEntries.mdata4 = this.mdata4;
	  resultEntries.mdata5 = this.mdata5;
	  resultEntries.mdata6 = this.mdata6;
	  resultEntries.mdata7 = this.mdata7;
	  resultEntries.mdata8 = this.mdata8;
	  resultEntries.mdata9 = this.mdata9;
	  // Only the reference is copied, so the clone and the original share one array, and writing
	  // into either one shows in both.
	  resultEntries.mdata15 = this.mdata15;
    resultEntries.mIsPrimary = this.mIsPrimary;
    resultEntries.mIsSuperPrimary = this.mIsSuperPrimary;
    resultEntries.mMIMEtype = this.mMIMEtype;
    resultEntries.mPhotoId = this.mPhotoId;
    resultEntries.mRawContactId = this.mRawContactId;
    resultEntries.mStarred = this.mStarred;    
    resultEntries.mDisplayRawContactId = this.mDisplayRawContactId;
    resultEntries.mImageRawContactId = this.mImageRawContactId;
    return resultEntries;
	}
}
