// Stand-in: the app store's service that opens its list of watch app updates.
package com.sec.android.app.samsungapps.gearapi;

interface IGearUpdateList {
    void showUpdateListGear2(String fakeModel, String osVersion);
}
