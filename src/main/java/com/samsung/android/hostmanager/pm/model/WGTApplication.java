/*
 * Implements the wearable application contract as a mutable record. The constructor fixes the
 * name, package, version name and version code. Setters later fill in the download URL, size,
 * downloaded location, image path, app ID, origin value and whether the app is packaged inside an
 * APK. Getters return each stored value as is, with no validation and no default except that size
 * starts at zero.
 */
package com.samsung.android.hostmanager.pm.model;

import android.net.Uri;

public class WGTApplication implements IWearableApplication {
    
    private String applicationName;
    private String packageName;
    private String versionName;
    private String versionCode;
    private boolean isWgtInApk;
    private String imagePath;
    private String mappID;
    
    private String downloadURL;
    /**
     * Zero is returned until setSize is called.
     */
    private long size = 0;
    private String downloadedPath;
    private Uri mUri;
    
    /**
     * Stored and returned as a plain int with no range check, so its meaning rests with the
     * callers that set it.
     */
    private int fromWhere;
    
    public WGTApplication(String name, String packageName, String versionName, String versionCode) {
        this.applicationName = name;
        this.packageName = packageName;
        this.versionName = versionName;
        this.versionCode = versionCode;
    }
    
    @Override
    public String getName() {
        return applicationName;
    }
    
    @Override
    public String getPackageName() {
        return packageName;
    }
    
    @Override
    public String getVersionName() {
        return versionName;
    }
    
    @Override
    public String getVersionCode() {
        return versionCode;
    }
    
    @Override
    public void setDownloadURL(String url) {
        this.downloadURL = url;
    }
    
    @Override
    public String getDownloadURL() {
        return downloadURL;
    }
    
    @Override
    public void setSize(long size) {
        this.size = size;
    }
    
    @Override
    public long getSize() {
        return size;
    }
    
    @Override
    public void setDownloadedPath(String path) {
        downloadedPath = path;
    }
    
    /**
     * This overload stores the Uri in a field separate from the string path. Setting one leaves
     * the other unchanged, and they are read back through getDownloadedUri and getDownloadedPath.
     */
    @Override
    public void setDownloadedPath(Uri mUri) {
        this.mUri = mUri;
    }
    
    @Override
    public String getDownloadedPath() {
        return downloadedPath;
    }
    
    @Override
    public Uri getDownloadedUri() {
        return mUri;
    }
    
    @Override
    public String toString() {
        // Only the four constructor fields appear in the text, so two objects that differ only in
        // download, image or origin data print the same.
        String str = "\n" + "applicationName [" + applicationName + "], " + "packageName [" + packageName + "], "
                + "versionName [" + versionName + "], " + "versionCode [" + versionCode + "]";
        
        return "\n[-- WGTApplication --]" + str + "\n-------------------------";
    }
    
    @Override
    public void setFromWhere(int from) {
        this.fromWhere = from;
    }
    
    @Override
    public void setWgtInApk(boolean isWgt) {
        this.isWgtInApk = isWgt;
    }
    
    @Override
    public void setPackageName(String pkgName) {
        this.packageName = pkgName;
    }
    
    @Override
    public boolean getWgtInAPk() {
        return isWgtInApk;
    }
    
    @Override
    public int getFromWhere() {
        return fromWhere;
    }
    
    @Override
    public void setAppName(String appName) {
        this.applicationName = appName;
    }
    
    @Override
    public String getImagePath() {
        return imagePath;
    }
    
    @Override
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
    
    @Override
    public void setappID(String appID) {
        this.mappID = appID;
    }

    @Override
    public String getappID() {
        return this.mappID;
    }
}
