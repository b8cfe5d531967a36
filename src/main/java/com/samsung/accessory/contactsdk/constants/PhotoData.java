/*
 * Carries a raw-contact id, a MIME type, a byte array and a data version. Its Java serialization
 * keeps only mDataVersion, because the other fields are transient and come back null after a round
 * trip. clone copies all four fields and shares the array.
 */
package com.samsung.accessory.contactsdk.constants;

import java.io.Serializable;

public class PhotoData implements Serializable {
	
	transient String rawContactId ;
	transient String mimetype;	
	transient byte[] data15;	
	/**
	 * Of the four fields, this is the only one that Java serialization writes and restores.
	 */
	int mDataVersion;
	
	
	
	public String getMimetype() {
		return mimetype;
	}
	public void setMimetype(String mimetype) {
		this.mimetype = mimetype;
	}
	public String getRawContactId() {
		return rawContactId;
	}
	public void setRawContactId(String rawContactId) {
		this.rawContactId = rawContactId;
	}
	public byte[] getData15() {
		return data15;
	}
	public void setData15(byte[] data15) {
		this.data15 = data15;
	}
	public int getDataVersion() {
		return mDataVersion;
	}
	public void setDataVersion(int mDataVersion) {
		this.mDataVersion = mDataVersion;
	}

	@Override
	public PhotoData clone()
	{
		PhotoData resultPhotoData = new PhotoData();
		resultPhotoData.rawContactId = this.rawContactId;
    resultPhotoData.mimetype = this.mimetype;
    // Shares the array reference, so the clone and the original see the same bytes.
    resultPhotoData.data15 = this.data15;
    resultPhotoData.mDataVersion = this.mDataVersion;
    return resultPhotoData;
	}
}
