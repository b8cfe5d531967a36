package com.samsung.accessory.saproviders.samessage.datamodel.mmsmodel;

import android.content.Context;
import android.net.Uri;

/** A file attached to the message outside its slides, from a stored MMS part. */
public class SAAttachmentModel extends SAMediaModel {

    public SAAttachmentModel(Context context, Uri partUri) {
        super(context, "ref", partUri, null);
    }
}
