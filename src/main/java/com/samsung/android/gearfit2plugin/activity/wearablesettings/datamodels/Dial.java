/*
 * Describes one dial: its id, the group used to select it, a preview, an image file name, and a
 * flag saying whether that image is usable. Dials selects a dial by group, not by id.
 */
package com.samsung.android.gearfit2plugin.activity.wearablesettings.datamodels;

public class Dial {
    private static final String TAG = Dial.class.getSimpleName();

    private String mId = "";
    private String mGroup = "";
    private String mPreview = "";
    /**
     * Starts false, so a dial with no state set is treated as having no usable image.
     */
    private boolean mIsUsableImage = false;
    private String mImageFileName = "";

    public String getId() {
        return mId;
    }
    public String getGroup() {
        return mGroup;
    }
    public String getPreview() {
        return mPreview;
    }
    public boolean isUsableImage() {
        return mIsUsableImage;
    }
    public String getImageFileName() {
        return mImageFileName;
    }
    public void setId(String id) {
        mId = id;
    }
    public void setGroup(String group) {
        mGroup = group;
    }
    public void setPreview(String preview) {
        mPreview = preview;
    }
    public void setUsableImageState(boolean isUsableImage) {
        mIsUsableImage = isUsableImage;
    }
    public void setImageFileName(String imagePath) {
        mImageFileName = imagePath;
    }
}
