package com.samsung.android.gearfit2plugin.activity;

import android.content.Context;
import android.os.IBinder;

import com.sec.android.app.samsungapps.gearapi.IGearUpdateList;

/**
 * Binds the app store's watch service, whose API opens the store's list of watch app updates.
 */
public class GearServiceConnectionManager extends ServiceConnectionManager {
    private IGearUpdateList mApi;

    public GearServiceConnectionManager(Context context) {
        super(context, "com.sec.android.app.samsungapps.gearapi.IGearUpdateList");
    }

    /**
     * The result is told once the service is bound, or at once when it is bound already.
     */
    public void connect(IServiceBinderResult result) {
        checkServiceConnection(result);
    }

    public IGearUpdateList getApi() {
        return mApi;
    }

    @Override
    protected void bindService(IBinder iBinder) {
        mApi = IGearUpdateList.Stub.asInterface(iBinder);
    }
}
