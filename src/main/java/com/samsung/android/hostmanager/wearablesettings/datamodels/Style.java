/*
 * Mutable holder for a style's id, group and preview strings. The constructor sets all three and
 * the setters replace them, with no checks on any value.
 */
package com.samsung.android.hostmanager.wearablesettings.datamodels;

/**
 * Class that stores information about Style.
 * 
 * 
 */
public class Style {
    private static final String TAG = "Style";
    private String mId;
    private String mGroup;
    private String mPreview;

    /**
     * Values are stored exactly as given, including null.
     */
    public Style(String id, String group, String preview) {
        this.mId = id;
        this.mGroup = group;
        this.mPreview = preview;
    }

    public String getId() {
        return this.mId;
    }

    public String getGroup() {
        return this.mGroup;
    }

    public String getPreview() {
        return this.mPreview;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public void setGroup(String mGroup) {
        this.mGroup = mGroup;
    }

    public void setPreview(String mPreview) {
        this.mPreview = mPreview;
    }

}
