package com.samsung.accessory.saproviders.samessage.datamodel.mmsmodel;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.android.mms.pdu.PduPart;

import java.nio.charset.StandardCharsets;

/**
 * One media of an MMS slideshow: its SMIL element (tag), its content type and name, and the stored MMS part
 * that holds it (uri), or its own data. A media made from a part reads the part's type and name.
 */
public abstract class SAMediaModel {
    protected final Context mContext;
    protected final String mTag;
    protected final SASlideshowModel.Region mRegion;
    protected String mContentType;
    protected String mSrc;
    protected Uri mUri;

    protected SAMediaModel(Context context, String tag, String contentType, String src,
            SASlideshowModel.Region region) {
        mContext = context;
        mTag = tag;
        mContentType = contentType;
        mSrc = src;
        mRegion = region;
    }

    protected SAMediaModel(Context context, String tag, Uri partUri, SASlideshowModel.Region region) {
        this(context, tag, null, null, region);
        mUri = partUri;
        try (Cursor c = context.getContentResolver().query(partUri, new String[] {"ct", "cl", "name", "fn"}, null,
                null, null)) {
            if (c != null && c.moveToFirst()) {
                mContentType = c.getString(0);
                for (int i = 1; i < 4 && mSrc == null; i++) {
                    mSrc = c.getString(i);
                }
            }
        }
        if (mSrc == null) {
            mSrc = partUri.getLastPathSegment();
        }
    }

    public String getContentType() {
        return mContentType;
    }

    public String getSrc() {
        return mSrc;
    }

    public Uri getUri() {
        return mUri;
    }

    void setUri(Uri uri) {
        mUri = uri;
    }

    /** The SMIL element that shows this media. */
    String toSmil() {
        return "<" + mTag + " src=\"" + mSrc + "\"" + (mRegion == null ? "" : " region=\"" + mRegion.mId + "\"")
                + "/>";
    }

    /** The part that carries this media in the message body. */
    PduPart toPart() {
        PduPart part = new PduPart();
        part.setContentType(mContentType.getBytes(StandardCharsets.UTF_8));
        part.setContentLocation(mSrc.getBytes(StandardCharsets.UTF_8));
        int dot = mSrc.lastIndexOf('.');
        part.setContentId((dot > 0 ? mSrc.substring(0, dot) : mSrc).getBytes(StandardCharsets.UTF_8));
        part.setDataUri(mUri);
        return part;
    }
}
