package com.teltemex.android;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface through which the card service reports a status change. Stub is the receiving
 * side and Proxy the sending side, and both must agree on DESCRIPTOR and the transaction code.
 */
public interface ISmartCardStatusCallback extends IInterface
{
    public void statusChanged(int newStatus) throws RemoteException;

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements ISmartCardStatusCallback
    {
        private static final String DESCRIPTOR = "com.teltemex.android.ISmartCardStatusCallback";

        /** Construct the stub and attach it to the interface. */
        public Stub()
        {
            // Registering this object under DESCRIPTOR lets asInterface in the same process get
            // the stub back directly, so nothing is parceled.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.teltemex.android.ISmartCardStatusCallback interface,
         * generating a proxy if needed.
         */
        public static ISmartCardStatusCallback asInterface(IBinder obj)
        {
            if ((obj==null)) {
                return null;
            }
            // A local binder yields this stub itself. A binder from another process yields nothing
            // here and is wrapped in a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof ISmartCardStatusCallback))) {
                return ((ISmartCardStatusCallback)iin);
            }
            return new ISmartCardStatusCallback.Stub.Proxy(obj);
        }

        @Override public IBinder asBinder()
        {
            return this;
        }

        /**
         * Proxy sends this code and onTransact dispatches on it. Renumbering it breaks callers
         * built against the old value.
         */
        static final int TRANSACTION_statusChanged = FIRST_CALL_TRANSACTION;

        @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_statusChanged:
                {
                    // Rejects a parcel whose leading token is not DESCRIPTOR, which Proxy writes
                    // first with writeInterfaceToken.
                    data.enforceInterface(DESCRIPTOR);
                    int newStatus = data.readInt();
                    statusChanged(newStatus);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISmartCardStatusCallback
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
            public void statusChanged(int newStatus) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(newStatus);
                    // Flags 0 make the call synchronous: it blocks until the remote statusChanged
                    // returns. readException then rethrows any exception the remote side reported.
                    mRemote.transact(Stub.TRANSACTION_statusChanged, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    // Parcels taken from the pool with obtain() go back to it even when transact
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
