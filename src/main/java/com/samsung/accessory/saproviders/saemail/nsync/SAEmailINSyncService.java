/*
 * Defines a Binder IPC contract with three calls that carry lists of Bundles. sync and
 * setSyncResult send a list, and getSyncResult sends two ints and gets a list back. On the service
 * side, Stub decodes each incoming transaction and calls the matching abstract method. On the
 * client side, Proxy encodes the arguments and sends them through the remote binder.
 * Stub.asInterface chooses between the local object and a Proxy, and Default gives a do-nothing
 * implementation.
 */
package com.samsung.accessory.saproviders.saemail.nsync;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

public interface SAEmailINSyncService extends IInterface {
    /**
     * Each proxy call writes this token first and onTransact checks it, so both processes must use
     * the same string or the call is rejected.
     */
    String DESCRIPTOR = "com.samsung.accessory.saproviders.saemail.nsync.SAEmailINSyncService";

    class _Parcel {
        /**
         * Reads an int marker: non-zero means an object follows and the creator builds it, while
         * zero yields null; this mirrors writeTypedObject.
         */
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> creator) {
            return parcel.readInt() != 0 ? creator.createFromParcel(parcel) : null;
        }

        /**
         * Writes 1 followed by the object, or a lone 0 for null, so readTypedObject can tell the
         * two apart.
         */
        private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T value, int flags) {
            if (value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, flags);
                return;
            }
            parcel.writeInt(0);
        }
    }

    abstract class Stub extends Binder implements SAEmailINSyncService {
        /**
         * Proxy and stub must agree on these codes; all three fall within the
         * FIRST_CALL_TRANSACTION..LAST_CALL_TRANSACTION range, so every call gets its interface
         * token checked.
         */
        static final int TRANSACTION_getSyncResult = 2;
        static final int TRANSACTION_setSyncResult = 3;
        static final int TRANSACTION_sync = 1;

        public Stub() {
            // Registers this object under DESCRIPTOR so that a same-process queryLocalInterface
            // returns it directly.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null; a local binder that implements the interface is returned as
         * is, so its calls skip parceling; any other binder is wrapped in a Proxy.
         */
        public static SAEmailINSyncService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof SAEmailINSyncService)) {
                return new Proxy(obj);
            }
            return (SAEmailINSyncService) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only call codes carry the token; system codes such as INTERFACE_TRANSACTION arrive
            // without one.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case TRANSACTION_sync:
                    // writeTypedList(null) writes a length of -1, so a null list sent by the proxy
                    // arrives here as null.
                    sync(data.createTypedArrayList(Bundle.CREATOR));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getSyncResult:
                    // Reads status and then what, the same order Proxy.getSyncResult
                    // writes them.
                    List<Bundle> result = getSyncResult(data.readInt(), data.readInt());
                    // The no-exception header must come before the result, because the proxy reads
                    // the exception status first.
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                case TRANSACTION_setSyncResult:
                    setSyncResult(data.createTypedArrayList(Bundle.CREATOR));
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    // Answers descriptor queries so a client can learn which interface this binder
                    // serves.
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client-side wrapper that forwards each method to mRemote as a synchronous transaction.
         */
        private static class Proxy implements SAEmailINSyncService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void sync(List<Bundle> requests) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(requests);
                    // Flags 0 make the call blocking, and readException then rethrows any
                    // exception the service reported.
                    this.mRemote.transact(Stub.TRANSACTION_sync, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Both parcels are recycled in finally, so they go back to the pool even when
                    // the transaction throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public List<Bundle> getSyncResult(int status, int what) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(status);
                    _data.writeInt(what);
                    this.mRemote.transact(Stub.TRANSACTION_getSyncResult, _data, _reply, 0);
                    _reply.readException();
                    // The list is read only after readException succeeds, so an error reply is
                    // never parsed as data.
                    return _reply.createTypedArrayList(Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void setSyncResult(List<Bundle> results) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(results);
                    this.mRemote.transact(Stub.TRANSACTION_setSyncResult, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * No-op implementation: calls do nothing, getSyncResult returns null and asBinder returns
     * null.
     */
    class Default implements SAEmailINSyncService {
        public List<Bundle> getSyncResult(int status, int what) throws RemoteException {
            return null;
        }

        public void setSyncResult(List<Bundle> results) throws RemoteException {
        }

        public void sync(List<Bundle> requests) throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }
    }

    List<Bundle> getSyncResult(int status, int what) throws RemoteException;

    void setSyncResult(List<Bundle> results) throws RemoteException;

    void sync(List<Bundle> requests) throws RemoteException;
}
