package com.samsung.accessory.saproviders.samessage.datamodel.mmsmodel;

import android.content.Context;
import android.net.Uri;

/** A video of a slide, from a stored MMS part; it takes the image region. */
public class SAVideoModel extends SAMediaModel {

    public SAVideoModel(Context context, Uri partUri, SASlideshowModel.Region region) {
        super(context, "video", partUri, region);
    }
}
