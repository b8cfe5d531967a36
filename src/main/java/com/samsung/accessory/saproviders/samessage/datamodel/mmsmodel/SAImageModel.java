package com.samsung.accessory.saproviders.samessage.datamodel.mmsmodel;

import android.content.Context;
import android.net.Uri;

/** An image of a slide, from a stored MMS part. */
public class SAImageModel extends SAMediaModel {

    public SAImageModel(Context context, Uri partUri, SASlideshowModel.Region region) {
        super(context, "img", partUri, region);
    }

    /** Whether the uri names something of the MMS provider (a message or a part). */
    public static boolean isMmsUri(Uri uri) {
        return "mms".equals(uri.getAuthority());
    }
}
