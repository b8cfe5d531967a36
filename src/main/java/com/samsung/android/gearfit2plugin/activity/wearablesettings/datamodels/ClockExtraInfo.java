/*
 * Holds one extra clock entry as four strings: id, package name, display name and image file name.
 * The fields are public, so callers may write them directly or through the setters; both paths
 * change the same state, and nothing is checked or copied.
 */
package com.samsung.android.gearfit2plugin.activity.wearablesettings.datamodels;

public class ClockExtraInfo {
    private static final String TAG = ClockExtraInfo.class.getSimpleName();
    public String mID;
	public String mPackageName;
    public String mDisplayName;
    public String mImageFileName;

	public ClockExtraInfo(String id, String packageName, String displayName, String imageFileName) {
		this.mID = id;
        this.mPackageName = packageName;
        this.mDisplayName = displayName;
        this.mImageFileName = imageFileName;
	}

    public String getID() { return mID; }
    public String getPackageName() { return mPackageName; }
    public String getDisplayName() { return mDisplayName; }
    public String getImageFileName() { return mImageFileName; }

    public void setID(String ID) { this.mID = ID; }
    public void setPackageName(String packageName) { this.mPackageName=packageName; }
    public void setDisplayName(String displayName) { this.mDisplayName=displayName; }
    public void setImageFileName(String imageFileName) { this.mImageFileName=imageFileName; }
}
