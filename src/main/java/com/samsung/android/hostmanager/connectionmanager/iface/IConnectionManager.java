/*
 * Binder contract between the connector and the connection-manager service: four calls, each
 * carrying the caller's package name and a CVMessage. Stub is the service side. Its onTransact
 * checks the interface token, unmarshals the arguments, calls the implementation and writes the
 * result. Proxy is the client side: it marshals arguments in the same order, sends a blocking
 * transaction and reads the reply. _Parcel writes a possibly null CVMessage behind an int presence
 * flag, and Default is an implementation that does nothing.
 */
package com.samsung.android.hostmanager.connectionmanager.iface;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * The AIDL interface for connection manager core
 */
public interface IConnectionManager extends IInterface {
	/** Local-side IPC implementation stub class. */
	public abstract static class Stub extends Binder implements IConnectionManager {
		/**
		 * Stub and Proxy must agree on these codes and on each call's argument order, since
		 * together they define the wire format.
		 */
		static final int TRANSACTION_requestAsync = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_requestSync = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_subscribeEvent = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_unsubscribeEvent = (IBinder.FIRST_CALL_TRANSACTION + 3);

		/** Construct the stub at attach it to the interface. */
		public Stub() {
			// Registering the descriptor lets queryLocalInterface return this object within the
			// same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IConnectionManager interface, generating a
		 * proxy if needed.
		 */
		public static IConnectionManager asInterface(android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			// Same-process callers get the implementation directly, so calls skip parceling
			// entirely.
			if (((iin != null) && (iin instanceof IConnectionManager))) {
				return ((IConnectionManager) iin);
			}
			return new IConnectionManager.Stub.Proxy(obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
				throws android.os.RemoteException {
			// Only user transaction codes carry an interface token. enforceInterface throws when
			// the token does not match DESCRIPTOR, while system codes such as
			// INTERFACE_TRANSACTION skip the check.
			if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
				data.enforceInterface(DESCRIPTOR);
			}

			switch (code) {

			case INTERFACE_TRANSACTION: {
				// Answers descriptor queries with the string the Proxy writes as its token.
				reply.writeString(DESCRIPTOR);
				return true;
			}

			case TRANSACTION_requestAsync: {
				String pkg = data.readString();
				// Reads the package name, then the flag and CVMessage, in the order the Proxy
				// wrote them.
				CVMessage cvMsg = _Parcel.readTypedObject(data, CVMessage.CREATOR);
				final boolean _result = this.requestAsync(pkg, cvMsg);
				reply.writeNoException();
				// Booleans travel as 1 or 0, and the Proxy treats any non-zero value as true.
				reply.writeInt(((_result) ? (1) : (0)));
				return true;
			}

			case TRANSACTION_requestSync: {
				String pkg = data.readString();
				CVMessage cvMsg = _Parcel.readTypedObject(data, CVMessage.CREATOR);
				final CVMessage _result = this.requestSync(pkg, cvMsg);
				reply.writeNoException();
				// A null result is written as a single 0 flag and arrives at the client as null.
				_Parcel.writeTypedObject(reply, _result, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				return true;
			}

			case TRANSACTION_subscribeEvent: {
				String pkg = data.readString();
				CVMessage cvMsg = _Parcel.readTypedObject(data, CVMessage.CREATOR);
				final boolean _result = this.subscribeEvent(pkg, cvMsg);
				reply.writeNoException();
				reply.writeInt(((_result) ? (1) : (0)));
				return true;
			}

			case TRANSACTION_unsubscribeEvent: {
				String pkg = data.readString();
				CVMessage cvMsg = _Parcel.readTypedObject(data, CVMessage.CREATOR);
				this.unsubscribeEvent(pkg, cvMsg);
				reply.writeNoException();
				return true;
			}
			}
			// Unrecognized codes fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IConnectionManager {

			private android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public boolean requestAsync(String packageName, CVMessage cvMsg) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(packageName);
					_Parcel.writeTypedObject(_data, cvMsg, 0);
					// Flags 0 make this a two-way call that blocks until the service replies.
					mRemote.transact(Stub.TRANSACTION_requestAsync, _data, _reply, 0);
					// Rethrows an exception the service wrote into the reply before any result is
					// read.
					_reply.readException();
					_result = ((_reply.readInt() != 0));
				} finally {
					// Recycling in finally returns both pooled parcels even when the transaction
					// throws.
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public CVMessage requestSync(String packageName, CVMessage cvMsg) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				CVMessage _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(packageName);
					_Parcel.writeTypedObject(_data, cvMsg, 0);
					mRemote.transact(Stub.TRANSACTION_requestSync, _data, _reply, 0);
					_reply.readException();
					_result = _Parcel.readTypedObject(_reply, CVMessage.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public boolean subscribeEvent(String packageName, CVMessage cvMsg) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(packageName);
					_Parcel.writeTypedObject(_data, cvMsg, 0);
					mRemote.transact(Stub.TRANSACTION_subscribeEvent, _data, _reply, 0);
					_reply.readException();
					_result = ((_reply.readInt() != 0));
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void unsubscribeEvent(String packageName, CVMessage cvMsg) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(packageName);
					_Parcel.writeTypedObject(_data, cvMsg, 0);
					mRemote.transact(Stub.TRANSACTION_unsubscribeEvent, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}

	static class _Parcel {
		private static <T extends android.os.Parcelable> void writeTypedObject(android.os.Parcel parcel, T value,
				int parcelableFlags) {
			if (value != null) {
				// Example: null writes one int 0, while a message writes int 1 followed by its own
				// fields.
				parcel.writeInt(1);
				value.writeToParcel(parcel, parcelableFlags);
			} else {
				parcel.writeInt(0);
			}
		}

		private static <T> T readTypedObject(android.os.Parcel parcel, android.os.Parcelable.Creator<T> c) {
			// Must pair with writeTypedObject: the flag is read first, and the object only when it
			// is non-zero.
			if (parcel.readInt() != 0) {
				return c.createFromParcel(parcel);
			} else {
				return null;
			}
		}
	}

	/**
	 * Written by the Proxy as the interface token and checked by the Stub on each user call.
	 */
	static public final String DESCRIPTOR = "com.samsung.android.hostmanager.connectionmanager.iface.IConnectionManager";

	public boolean requestAsync(String packageName, CVMessage cvMsg) throws android.os.RemoteException;

	public CVMessage requestSync(String packageName, CVMessage cvMsg) throws android.os.RemoteException;

	public boolean subscribeEvent(String packageName, CVMessage cvMsg) throws android.os.RemoteException;

	public void unsubscribeEvent(String packageName, CVMessage cvMsg) throws android.os.RemoteException;

	class Default implements IConnectionManager {
		/**
		 * Every call is a no-op: booleans are false, requestSync returns null and asBinder returns
		 * null.
		 */
		public boolean requestAsync(String packageName, CVMessage cvMsg) throws android.os.RemoteException {
			return false;
		}

		public CVMessage requestSync(String packageName, CVMessage cvMsg) throws android.os.RemoteException {
			return null;
		}

		public boolean subscribeEvent(String packageName, CVMessage cvMsg) throws android.os.RemoteException {
			return false;
		}

		public void unsubscribeEvent(String packageName, CVMessage cvMsg) throws android.os.RemoteException {
		}

		public android.os.IBinder asBinder() {
			return null;
		}
	}
}
