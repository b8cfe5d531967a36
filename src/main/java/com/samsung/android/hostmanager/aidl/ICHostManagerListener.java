/*
 * Defines a Binder interface whose only method is asBinder, so the channel carries no calls of its
 * own. Stub is the receiving side, Proxy wraps a binder that belongs to another process, and
 * asInterface picks between them. Stub answers one transaction code itself and hands every other
 * code to Binder.
 */
package com.samsung.android.hostmanager.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICHostManagerListener extends IInterface {
    String DESCRIPTOR = "com.samsung.android.hostmanager.aidl.ICHostManagerListener";

    abstract class Stub extends Binder implements ICHostManagerListener {

        /**
         * Registering this object under DESCRIPTOR lets asInterface find it through
         * queryLocalInterface when the caller is in the same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        private static class Proxy implements ICHostManagerListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }
        }

        /**
         * A null binder gives null. A same-process Stub is returned as is, and any other binder is
         * wrapped in a Proxy.
         */
        public static ICHostManagerListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iIn = obj.queryLocalInterface(DESCRIPTOR);
            if (iIn != null && (iIn instanceof ICHostManagerListener)) {
                return (ICHostManagerListener) iIn;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // For this code, the descriptor is written into the reply so the caller can check
                // which interface it reached.
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /**
     * Its asBinder returns null, so this object has no binder to send across processes.
     */
    public static class Default implements ICHostManagerListener {
        @Override
        public IBinder asBinder() {
            return null;
        }

    }
}
