/*
 * Callers register an IServiceBinderResult through checkServiceConnection, which starts a bind
 * from IDLE or FAILED and answers at once when already PREPARED. The platform ServiceConnection
 * feeds connect and disconnect events back into the state machine. A connect during INIT hands the
 * binder to the subclass's bindService and then notifies every waiting listener. Listeners are
 * cleared after each notification, so each registration gets at most one callback, and release
 * unbinds a prepared connection and returns to IDLE.
 */
package com.samsung.android.gearfit2plugin.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;

/**
 * Binds to a service of the Samsung Apps package and tracks the binding with a small state machine.
 */
public abstract class ServiceConnectionManager {
    /**
     * FAILED and RELEASING are passed through: their entry actions move straight on to IDLE.
     */
    enum State {
        IDLE, INIT, FAILED, PREPARED, RELEASING;
    }

    public interface IServiceBinderResult {
        public void onServiceBinded();

        public void onServiceBindFailed();
    }

    private String _SevicePath;
    private Context _Context;
    State _State = State.IDLE;
    /**
     * Listeners waiting on the current bind attempt; emptied after each notification.
     */
    ArrayList<IServiceBinderResult> _BinderResultListener = new ArrayList<IServiceBinderResult>();


    public ServiceConnectionManager(Context context, String sevicePath) {
        _SevicePath = sevicePath;
        _Context = context;
    }


    /**
     * Every state change goes through here: exit actions of the old state, then entry actions of
     * the new one, which may call tran again.
     */
    void tran(State state) {
        exit();
        _State = state;
        entry();
    }

    private void entry() {
        Log.d("ServiceBinder", "entry:" + _State.toString());
        switch (_State) {
            case PREPARED:
                notifyPrepared();
                break;
            // Failure notifies the waiters, then resets to IDLE so the next checkServiceConnection
            // retries the bind.
            case FAILED:
                notifyFailed();
                tran(State.IDLE);
                break;
            case RELEASING:
                onUnbindService();
                break;
            case INIT:
                onBindService();
                break;
        }
    }


    private void notifyPrepared() {
        for (IServiceBinderResult res : _BinderResultListener)
            res.onServiceBinded();
        _BinderResultListener.clear();
    }

    private void notifyFailed() {
        for (IServiceBinderResult res : _BinderResultListener)
            res.onServiceBindFailed();
        _BinderResultListener.clear();
    }


    /**
     * Connect events outside INIT are ignored; in INIT the subclass gets the binder before any
     * listener hears of it.
     */
    private void onServiceBinded(IBinder service) {
        switch (_State) {

            case INIT:

                bindService(service);
                tran(State.PREPARED);
                break;
        }
    }


    /**
     * A disconnect while binding counts as a failure; from FAILED, PREPARED or RELEASING it
     * returns to IDLE.
     */
    private void onUnbinded() {
        switch (_State) {
            case FAILED:
                tran(State.IDLE);
                break;
            case PREPARED:
                tran(State.IDLE);
                break;
            case RELEASING:
                tran(State.IDLE);
                break;
            case INIT:
                tran(State.FAILED);
                break;
        }
    }


    /**
     * Binds by action to a fixed package; if bindService returns false the state goes to FAILED,
     * which notifies and resets to IDLE within this same call.
     */
    private void onBindService() {
        Intent intent = new Intent(_SevicePath);
        intent.setPackage("com.sec.android.app.samsungapps");
        if (!_Context.bindService(intent, _ServiceConnection, Context.BIND_AUTO_CREATE))
            tran(State.FAILED);
    }

    /**
     * Unbinds and returns to IDLE at once, without waiting for a disconnect event.
     */
    private void onUnbindService() {
        _Context.unbindService(_ServiceConnection);
        tran(State.IDLE);
    }

    private void exit() {
        Log.d("ServiceBinder", "exit:" + _State.toString());
        switch (_State) {
            case FAILED:

                break;
            case INIT:

                break;
        }
    }


    public void checkServiceConnection(IServiceBinderResult res) {
        Log.d("ServiceBinder", "checkService:" + _State.toString());
        // The listener is queued before the switch; in INIT it simply waits for the pending
        // connect or failure.
        _BinderResultListener.add(res);
        switch (_State) {
            case PREPARED:
                notifyPrepared();
                break;
            case RELEASING:
                notifyFailed();
                break;
            case FAILED:
                tran(State.INIT);
                break;
            case IDLE:
                tran(State.INIT);
                break;
        }
    }

    /**
     * Returns false only while a bind is pending. RELEASING goes back to IDLE once the unbind
     * is issued.
     */
    public boolean release() {
        Log.d("ServiceBinder", "release:" + _State.toString());
        // PREPARED goes to RELEASING, whose entry unbinds and ends in IDLE; FAILED resets to IDLE;
        // IDLE and RELEASING need no action.
        switch (_State) {
            case PREPARED:
                tran(State.RELEASING);
                return true;
            case IDLE:
                break;
            case RELEASING:
                break;
            case FAILED:
                tran(State.IDLE);
                return true;
            case INIT:
                return false;
        }
        return true;
    }

    /**
     * Subclass hook that receives the connected binder before PREPARED is entered.
     */
    protected abstract void bindService(IBinder iBinder);

    ServiceConnection _ServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            onServiceBinded(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            onUnbinded();
        }
    };

}
