package com.samsung.accessory.saproviders.samessage.datamodel.mmsmodel;

import android.content.Context;

import com.google.android.mms.pdu.CharacterSets;
import com.google.android.mms.pdu.PduPart;

import java.nio.charset.StandardCharsets;

/** The text of a slide, sent as a UTF-8 part. */
public class SATextModel extends SAMediaModel {
    private String mText = "";

    public SATextModel(Context context, String contentType, String src, SASlideshowModel.Region region) {
        super(context, "text", contentType, src, region);
    }

    public void setText(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }

    @Override
    PduPart toPart() {
        PduPart part = super.toPart();
        part.setCharset(CharacterSets.UTF_8);
        if (mUri == null) {
            part.setData(mText.getBytes(StandardCharsets.UTF_8));
        }
        return part;
    }
}
