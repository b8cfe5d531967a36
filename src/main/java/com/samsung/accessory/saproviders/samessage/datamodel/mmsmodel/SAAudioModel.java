package com.samsung.accessory.saproviders.samessage.datamodel.mmsmodel;

import android.content.Context;
import android.net.Uri;

/** The sound of a slide, from a stored MMS part; it has no region. */
public class SAAudioModel extends SAMediaModel {

    public SAAudioModel(Context context, Uri partUri) {
        super(context, "audio", partUri, null);
    }
}
