package com.samsung.android.hostmanager.br;

/**
 * One watch app of the watch's app list (wapplist.xml) as backup and restore read it. The
 * constructor takes the whole list entry; only the name, package, preload and removable columns
 * are kept, the ones the restore steps look at.
 */
public class WatchAppsInfo {
    private final String mName;
    private final String mPackageName;
    private final boolean mPreload;
    private final boolean mRemovable;

    public WatchAppsInfo(String name, String packageName, String className, String imageName,
                         String settingFileName, boolean isAppWidget, boolean isPreload,
                         boolean preCheckSettingCondition, String version, String appCategory,
                         boolean isRemovable) {
        mName = name;
        mPackageName = packageName;
        mPreload = isPreload;
        mRemovable = isRemovable;
    }

    public String getName() {
        return mName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public boolean getPreloadState() {
        return mPreload;
    }

    public boolean getIsRemovable() {
        return mRemovable;
    }
}
