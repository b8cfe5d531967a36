package com.samsung.accessory.saproviders.samessage.datamodel.mmsmodel;

import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduPart;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * An MMS slideshow: its slides, the files attached beside them and the layout of its image and text regions.
 * toPduBody gives the message body: the SMIL document that lays the slides out, then a part per media and
 * attachment; sync points the media at the parts the body was stored with.
 */
public class SASlideshowModel {
    private final List<SASlideModel> mSlides = new ArrayList<>();
    private final List<SAAttachmentModel> mAttachments = new ArrayList<>();
    private final Layout mLayout = new Layout();

    public static SASlideshowModel createNew() {
        return new SASlideshowModel();
    }

    public Layout getLayout() {
        return mLayout;
    }

    public void add(int location, SASlideModel slide) {
        mSlides.add(location, slide);
    }

    public void addAttachment(SAAttachmentModel attachment) {
        mAttachments.add(attachment);
    }

    public PduBody toPduBody() {
        PduBody body = new PduBody();
        PduPart smil = new PduPart();
        smil.setContentType("application/smil".getBytes(StandardCharsets.UTF_8));
        smil.setContentId("<smil>".getBytes(StandardCharsets.UTF_8));
        smil.setContentLocation("smil.xml".getBytes(StandardCharsets.UTF_8));
        smil.setData(toSmil().getBytes(StandardCharsets.UTF_8));
        body.addPart(smil);
        for (SASlideModel slide : mSlides) {
            for (SAMediaModel media : slide.getMedia()) {
                body.addPart(media.toPart());
            }
        }
        for (SAAttachmentModel attachment : mAttachments) {
            body.addPart(attachment.toPart());
        }
        return body;
    }

    /** Each media takes the stored part of its name. */
    public void sync(PduBody body) {
        List<SAMediaModel> all = new ArrayList<>(mAttachments);
        for (SASlideModel slide : mSlides) {
            all.addAll(slide.getMedia());
        }
        for (SAMediaModel media : all) {
            PduPart part = body.getPartByContentLocation(media.getSrc());
            if (part != null && part.getDataUri() != null) {
                media.setUri(part.getDataUri());
            }
        }
    }

    private String toSmil() {
        StringBuilder smil = new StringBuilder("<smil><head><layout>");
        smil.append("<root-layout width=\"100%\" height=\"100%\"/>");
        smil.append(mLayout.mImage.toSmil()).append(mLayout.mText.toSmil());
        smil.append("</layout></head><body>");
        for (SASlideModel slide : mSlides) {
            smil.append("<par dur=\"").append(slide.getDuration()).append("ms\">");
            for (SAMediaModel media : slide.getMedia()) {
                smil.append(media.toSmil());
            }
            smil.append("</par>");
        }
        return smil.append("</body></smil>").toString();
    }

    /** The regions of a slide: image on top and text below (layout 0), or the other way round (layout 1). */
    public static class Layout {
        public static final int LAYOUT_BOTTOM_TEXT = 0;
        public static final int LAYOUT_TOP_TEXT = 1;

        private final Region mImage = new Region("Image");
        private final Region mText = new Region("Text");

        Layout() {
            changeTo(LAYOUT_BOTTOM_TEXT);
        }

        public void changeTo(int layout) {
            boolean textOnTop = layout == LAYOUT_TOP_TEXT;
            mImage.mTop = textOnTop ? 50 : 0;
            mText.mTop = textOnTop ? 0 : 50;
        }

        public Region getImageRegion() {
            return mImage;
        }

        public Region getTextRegion() {
            return mText;
        }
    }

    /** A region of the slide: the upper or lower half. */
    public static class Region {
        final String mId;
        int mTop;

        Region(String id) {
            mId = id;
        }

        String toSmil() {
            return "<region id=\"" + mId + "\" left=\"0%\" top=\"" + mTop + "%\" width=\"100%\" height=\"50%\"/>";
        }
    }
}
