package com.fennolix.securelauncher.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface to the launcher service. Every call carries a uid, and each answers a
 * LauncherResponse that may be null.
 */
public interface ILauncherService extends IInterface
{
    public LauncherResponse startLaunch(String path, String type, String uid, long length) throws RemoteException;
    public LauncherResponse streamFile(String uid, int count, byte[] buffer) throws RemoteException;
    public LauncherResponse doLaunch(String uid) throws RemoteException;

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements ILauncherService
    {
        /**
         * The interface token written first in every call and checked by enforceInterface. Both
         * sides must use exactly this string, or calls are rejected.
         */
        private static final String DESCRIPTOR = "com.fennolix.securelauncher.aidl.ILauncherService";

        /** Construct the stub and attach it to the interface. */
        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.fennolix.securelauncher.aidl.ILauncherService interface,
         * generating a proxy if needed.
         */
        public static ILauncherService asInterface(IBinder obj)
        {
            // A null binder gives a null interface.
            if ((obj==null)) {
                return null;
            }
            // In the same process, queryLocalInterface returns the Stub itself, so calls run
            // directly without parcels. Otherwise calls go through a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof ILauncherService))) {
                return ((ILauncherService)iin);
            }
            return new ILauncherService.Stub.Proxy(obj);
        }

        @Override public IBinder asBinder()
        {
            return this;
        }

        /**
         * Transaction codes are numbered by position. Client and service must agree on them, so
         * reordering the methods breaks any peer built with the old numbering.
         */
        static final int TRANSACTION_startLaunch = FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_streamFile = FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_doLaunch = FIRST_CALL_TRANSACTION + 2;

        @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code)
            {
                // Answers the descriptor to a peer that asks which interface this binder
                // implements.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_startLaunch:
                {
                    // Rejects a call whose interface token differs from DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    // The arguments are read in the exact order the Proxy writes them: path, type,
                    // uid, length.
                    String path = data.readString();
                    String type = data.readString();
                    String uid = data.readString();
                    long length = data.readLong();
                    LauncherResponse _result = startLaunch(path, type, uid, length);
                    // The no-exception header comes before the result, because the Proxy's
                    // readException reads it first.
                    reply.writeNoException();
                    if (_result!=null) {
                        // A flag of 1 followed by the response, or 0 alone for null; the Proxy
                        // reads the flag to know which.
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_streamFile:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String uid = data.readString();
                    // count travels as its own int, apart from the array. It is passed on as sent.
                    int count = data.readInt();
                    // The array arrives whole; if the caller wrote null, createByteArray gives
                    // null.
                    byte[] buffer = data.createByteArray();
                    LauncherResponse _result = streamFile(uid, count, buffer);
                    reply.writeNoException();
                    if (_result!=null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_doLaunch:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String uid = data.readString();
                    LauncherResponse _result = doLaunch(uid);
                    reply.writeNoException();
                    if (_result!=null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else {
                        reply.writeInt(0);
                    }
                    return true;
                }
            }
            // Codes not handled here, such as the binder's built-in pings and dumps, go to
            // Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side of the interface. Each call writes its arguments into a Parcel, sends them
         * to the remote binder, and blocks for the reply, since flags of 0 mean the call is not
         * one-way.
         */
        private static class Proxy implements ILauncherService
        {
            private IBinder mRemote;
            Proxy(IBinder remote)
            {
                mRemote = remote;
            }
            @Override public IBinder asBinder()
            {
                return mRemote;
            }
            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            @Override
            public LauncherResponse startLaunch(String path, String type, String uid, long length) throws RemoteException
            {
                // Parcels come from a pool and are recycled in finally, even when transact or
                // reading the reply throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                LauncherResponse _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(path);
                    _data.writeString(type);
                    _data.writeString(uid);
                    _data.writeLong(length);
                    mRemote.transact(Stub.TRANSACTION_startLaunch, _data, _reply, 0);
                    // Rethrows here an exception the service reported in its reply, before any
                    // result is read.
                    _reply.readException();
                    // A flag of 0 means the service returned null.
                    _result = (0!=_reply.readInt()) ? LauncherResponse.CREATOR.createFromParcel(_reply) : null;
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public LauncherResponse streamFile(String uid, int count, byte[] buffer) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                LauncherResponse _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(uid);
                    _data.writeInt(count);
                    // The array is written in full; the service receives the count separately.
                    _data.writeByteArray(buffer);
                    mRemote.transact(Stub.TRANSACTION_streamFile, _data, _reply, 0);
                    _reply.readException();
                    _result = (0!=_reply.readInt()) ? LauncherResponse.CREATOR.createFromParcel(_reply) : null;
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public LauncherResponse doLaunch(String uid) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                LauncherResponse _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(uid);
                    mRemote.transact(Stub.TRANSACTION_doLaunch, _data, _reply, 0);
                    _reply.readException();
                    _result = (0!=_reply.readInt()) ? LauncherResponse.CREATOR.createFromParcel(_reply) : null;
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
