package com.samsung.accessory.goproviders.samusictransfer.ui;

public interface SearchLaunchable {
    void launchSearch();
}
