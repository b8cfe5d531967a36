package com.samsung.accessory.saproviders.samessage.datamodel.mmsmodel;

import java.util.ArrayList;
import java.util.List;

/** One slide of a slideshow: how long it shows (ms) and its media. */
public class SASlideModel {
    private static final int DEFAULT_DURATION = 5000;

    private final SASlideshowModel mSlideshow;
    private final List<SAMediaModel> mMedia = new ArrayList<>();
    private int mDuration = DEFAULT_DURATION;

    public SASlideModel(SASlideshowModel slideshow) {
        mSlideshow = slideshow;
    }

    public void setDuration(int duration) {
        mDuration = duration > 0 ? duration : DEFAULT_DURATION;
    }

    public int getDuration() {
        return mDuration;
    }

    public boolean add(SAMediaModel media) {
        return mMedia.add(media);
    }

    List<SAMediaModel> getMedia() {
        return mMedia;
    }
}
