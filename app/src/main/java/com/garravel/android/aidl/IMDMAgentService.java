package com.garravel.android.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMDMAgentService extends IInterface
{
    public ServiceResponse doRegister(RegisterRequest req) throws RemoteException;
    public ServiceResponse doCommand(String commandXml) throws RemoteException;

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements IMDMAgentService
    {
        /**
         * The proxy writes this as the interface token, and enforceInterface checks it on the stub
         * side. Both sides must use the same string.
         */
        private static final String DESCRIPTOR = "com.garravel.android.aidl.IMDMAgentService";

        /** Construct the stub and attach it to the interface. */
        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.garravel.android.aidl.IMDMAgentService interface,
         * generating a proxy if needed.
         */
        public static IMDMAgentService asInterface(IBinder obj)
        {
            if ((obj==null)) {
                return null;
            }
            // In the same process the binder is the Stub itself, so calls go to it directly
            // without parceling. Otherwise a Proxy marshals them.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof IMDMAgentService))) {
                return ((IMDMAgentService)iin);
            }
            return new IMDMAgentService.Stub.Proxy(obj);
        }

        @Override public IBinder asBinder()
        {
            return this;
        }

        /**
         * Codes follow declaration order, and Proxy and Stub must agree on them. Adding a method
         * at the end keeps the existing codes.
         */
        static final int TRANSACTION_doRegister = FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_doCommand = FIRST_CALL_TRANSACTION + 1;

        @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_doRegister:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // A leading int of 1 means a RegisterRequest follows, and 0 means null. This
                    // must mirror Proxy.doRegister.
                    RegisterRequest req = (0!=data.readInt()) ? RegisterRequest.CREATOR.createFromParcel(data) : null;
                    ServiceResponse _result = doRegister(req);
                    // The no-exception header must come before the result, since the proxy calls
                    // readException before reading it.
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
                case TRANSACTION_doCommand:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String commandXml = data.readString();
                    ServiceResponse _result = doCommand(commandXml);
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
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IMDMAgentService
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
            public ServiceResponse doRegister(RegisterRequest req) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                ServiceResponse _result;
                try {
                    // Fields are written in the exact order onTransact reads them.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((req!=null)) {
                        _data.writeInt(1);
                        req.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_doRegister, _data, _reply, 0);
                    // Rethrows an exception the remote side wrote into the reply, before the
                    // result is read.
                    _reply.readException();
                    _result = (0!=_reply.readInt()) ? ServiceResponse.CREATOR.createFromParcel(_reply) : null;
                }
                finally {
                    // Recycled in finally so the pooled Parcels go back even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public ServiceResponse doCommand(String commandXml) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                ServiceResponse _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the string is sent. A null commandXml is written as null by writeString
                    // and read back as null.
                    _data.writeString(commandXml);
                    mRemote.transact(Stub.TRANSACTION_doCommand, _data, _reply, 0);
                    _reply.readException();
                    _result = (0!=_reply.readInt()) ? ServiceResponse.CREATOR.createFromParcel(_reply) : null;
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
