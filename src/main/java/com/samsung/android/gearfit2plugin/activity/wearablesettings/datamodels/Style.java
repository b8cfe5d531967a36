/*
 * Holds one style entry as an id, a group and a preview string, all set by the constructor and
 * each replaceable through a setter without checks.
 */
package com.samsung.android.gearfit2plugin.activity.wearablesettings.datamodels;

public class Style {

    private static final String TAG = "Style";

    private String mId;
    private String mGroup;
    private String mPreview;

    /**
     * Stores the arguments as given, so null values are kept and later returned by the getters.
     */
    public Style(String id, String group, String preview) {
        this.mId = id;
        this.mGroup = group;
        this.mPreview = preview;
    }

    public String getId() {
        return mId;
    }

    public String getGroup() {
        return mGroup;
    }

    public String getPreview() {
        return mPreview;
    }

    public void setId(String Id) {
        this.mId = Id;
    }

    public void setGroup(String group) {
        this.mGroup = group;
    }

    public void setPreview(String preview) {
        this.mPreview = preview;
    }

}
