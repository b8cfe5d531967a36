package com.samsung.accessory.contactsdk;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;

import com.samsung.accessory.contactsdk.constants.PhotoData;
import com.samsung.accessory.contactsdk.constants.PhotoDataSerializable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads contact photos for the watch. With sendChangedPhotoOnly it remembers the data version of
 * each raw contact's photo it handed out (PhotoDataSerializable) and leaves out the photos that did
 * not change since.
 */
public class ContactPhotoSyncManager {
    private static final String TAG = "ContactPhotoSyncManager";
    private final Context mContext;
    private boolean mSendChangedPhotoOnly;

    public ContactPhotoSyncManager(Context context, boolean sendChangedPhotoOnly) {
        mContext = context;
        mSendChangedPhotoOnly = sendChangedPhotoOnly;
    }

    /** Forgets the photos handed out, so that all are sent again. */
    public static void resetPhotoData(Context context) {
        PhotoDataSerializable.deleteDataSerializableFile(context);
    }

    public void setSendChangedPhotoOnly(boolean sendChangedPhotoOnly) {
        mSendChangedPhotoOnly = sendChangedPhotoOnly;
    }

    /** The photo rows of the Data table that the selection picks. */
    public ArrayList<PhotoData> getPhotoData(String selection, String[] selectionArgs) {
        ArrayList<PhotoData> photos = new ArrayList<>();
        PhotoDataSerializable synced = mSendChangedPhotoOnly ? PhotoDataSerializable.readSerializeObject(mContext) : null;
        if (mSendChangedPhotoOnly && synced == null) {
            synced = new PhotoDataSerializable();
        }
        Cursor cur = mContext.getContentResolver().query(Data.CONTENT_URI,
                new String[] { Data.RAW_CONTACT_ID, Data.MIMETYPE, Data.DATA15, Data.DATA_VERSION }, selection, selectionArgs, null);
        if (cur == null) {
            return photos;
        }
        try {
            PhotoData photo = new PhotoData();
            while (cur.moveToNext()) {
                photo.setRawContactId(cur.getString(0));
                photo.setMimetype(cur.getString(1));
                photo.setData15(cur.getBlob(2));
                photo.setDataVersion(cur.getInt(3));
                if (synced != null) {
                    HashMap<Integer, PhotoData> map = synced.getPhotoSyncedMap();
                    Integer rawContactId = Integer.valueOf(photo.getRawContactId());
                    PhotoData sent = map.get(rawContactId);
                    if (sent != null && sent.getDataVersion() == photo.getDataVersion()) {
                        continue;
                    }
                    map.put(rawContactId, photo.clone());
                }
                photos.add(photo.clone());
            }
        } finally {
            cur.close();
        }
        if (synced != null) {
            PhotoDataSerializable.writeSerializableObject(mContext, synced);
        }
        SecLog.d(TAG, "getPhotoData: " + photos.size());
        return photos;
    }

    /** Whether the contact has a display photo, beside its thumbnail. */
    public boolean hasHighDefinitionPhoto(long contactId) {
        Cursor cur = mContext.getContentResolver().query(ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId),
                new String[] { Contacts.PHOTO_FILE_ID }, null, null, null);
        if (cur == null) {
            return false;
        }
        try {
            return cur.moveToFirst() && !cur.isNull(0);
        } finally {
            cur.close();
        }
    }

    /** The contact's photo scaled to width x height, as JPEG; the thumbnail when isThumbnail. null without a photo. */
    public byte[] getHighDefinitionPhoto(long contactId, int width, int height, boolean isThumbnail) {
        InputStream in = Contacts.openContactPhotoInputStream(mContext.getContentResolver(),
                ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId), !isThumbnail);
        if (in == null) {
            return null;
        }
        try {
            Bitmap photo = BitmapFactory.decodeStream(in);
            if (photo == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Bitmap.createScaledBitmap(photo, width, height, true).compress(Bitmap.CompressFormat.JPEG, 90, out);
            return out.toByteArray();
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                SecLog.e(TAG, "getHighDefinitionPhoto: " + e);
            }
        }
    }
}
