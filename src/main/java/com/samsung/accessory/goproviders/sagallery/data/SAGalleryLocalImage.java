/*
 * Holds the metadata of one local image (id, title, file path, size, modify time and send state)
 * and carries it across process boundaries as a Parcelable. The Parcel constructor calls
 * readFromParcel, which reads the fields in the same order that writeToParcel writes them: long
 * id, string title, string path, long size, long modifyDate, int sendState.
 */
package com.samsung.accessory.goproviders.sagallery.data;

import android.os.Parcel;
import android.os.Parcelable;

public class SAGalleryLocalImage implements Parcelable {
    /**
     * Send-state values for sendState. New objects start at STATE_WAIT.
     */
    public static final int STATE_SENDING = 1;
    public static final int STATE_SENT = 2;
    public static final int STATE_WAIT = 0;

    public long id;
    public long modifyDate;
    public String path;
    public int sendState;
    public long size;
    public String title;

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public SAGalleryLocalImage createFromParcel(Parcel parcel) {
            return new SAGalleryLocalImage(parcel);
        }

        @Override
        public SAGalleryLocalImage[] newArray(int i) {
            return new SAGalleryLocalImage[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public SAGalleryLocalImage() {
        this.id = 0L;
        this.title = "";
        this.path = "";
        this.size = 0L;
        this.modifyDate = 0L;
        this.sendState = STATE_WAIT;
    }

    public SAGalleryLocalImage(Parcel parcel) {
        // These defaults are overwritten right away by readFromParcel. They only match the
        // no-argument constructor.
        this.id = 0L;
        this.title = "";
        this.path = "";
        this.size = 0L;
        this.modifyDate = 0L;
        this.sendState = STATE_WAIT;
        readFromParcel(parcel);
    }

    /**
     * The read order must stay in step with writeToParcel, field for field. If a field is added or
     * moved on one side only, every later field is read from the wrong position.
     */
    private void readFromParcel(Parcel parcel) {
        this.id = parcel.readLong();
        this.title = parcel.readString();
        this.path = parcel.readString();
        this.size = parcel.readLong();
        this.modifyDate = parcel.readLong();
        this.sendState = parcel.readInt();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // writeToParcel ignores the flags argument and writes the same six values in every case.
        parcel.writeLong(this.id);
        parcel.writeString(this.title);
        parcel.writeString(this.path);
        parcel.writeLong(this.size);
        parcel.writeLong(this.modifyDate);
        parcel.writeInt(this.sendState);
    }
}
