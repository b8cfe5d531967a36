package com.samsung.android.hostmanager.br;

/**
 * A watch app package as backup and restore list it: its category, group and type.
 */
public interface BPackageInfo {
    String getAppCategory();

    String getGroup();

    boolean getAppType();
}
