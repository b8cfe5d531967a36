package com.samsung.android.hostmanager.aidl;

/**
 * A watch app whose data is in a backup.
 */
public class BackupInfo {
    private String pkgName;

    public String getPkgName() {
        return pkgName;
    }
}
