package com.samsung.android.hostmanager.connectionmanager;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * The bound service DataExchangeController binds to reach the connection manager's accessory
 * agent; the agent itself is the SAAgentServiceV2 that lives as long as this service.
 */
public class SAAgentService extends Service {
    private SAAgentServiceV2 mAgent = null;

    public class LocalBinder extends Binder {
        public SAAgentServiceV2 getService() {
            return mAgent;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mAgent = new SAAgentServiceV2(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public void onDestroy() {
        mAgent.onDestroy();
        mAgent.releaseAgent();
        super.onDestroy();
    }
}
