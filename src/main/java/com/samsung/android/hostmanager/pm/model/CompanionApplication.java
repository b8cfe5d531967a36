/*
 * Holds descriptive data for one companion application: name, package, version, minimum version,
 * status and a preloaded flag, all set by the constructor. Only the minimum version and the
 * package name can be changed later, through their setters; every other value stays as
 * constructed.
 */
package com.samsung.android.hostmanager.pm.model;

public class CompanionApplication {
    
    private String mAppName;
    
    private String mHPackageName;
    
    private String mAppVersion;
    
    private String mMinVersion;
    
    private String mStatus;
    
    /**
     * Returned as given to the constructor, because no method in this class changes it.
     */
    private boolean mIsPreloaded;
    
    public CompanionApplication(String name, String packageName, String appversion, String min, String status, boolean isPreLoaded) {
        this.mAppName = name;
        this.mHPackageName = packageName;
        this.mAppVersion = appversion;
        this.mMinVersion = min;
        this.mStatus = status;
        this.mIsPreloaded = isPreLoaded;
    }
    
    public String getAppName() {
        return mAppName;
    }
    
    public String getHPackageName() {
        return mHPackageName;
    }
    
    public String getAppVersion() {
        return mAppVersion;
    }
    
    public String getMinVersion() {
        return mMinVersion;
    }
    
    public void setMinVersion(String min) {
        mMinVersion = min;
    }
    
    public void setHPackageName(String packageName) {
        mHPackageName = packageName;
    }
    
    public String getStatus() {
        return mStatus;
    }
    
    public boolean getIsPreloaded() {
        return mIsPreloaded;
    }
}
