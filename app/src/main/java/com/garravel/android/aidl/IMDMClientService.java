package com.garravel.android.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMDMClientService extends IInterface
{
    public ServiceResponse doRegister(RegisterRequest req) throws RemoteException;
    public ServiceResponse configComplete(String correlationID) throws RemoteException;
    public ServiceResponse requestConfig() throws RemoteException;

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements IMDMClientService
    {
        private static final String DESCRIPTOR = "com.garravel.android.aidl.IMDMClientService";

        /** Construct the stub and attach it to the interface. */
        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.garravel.android.aidl.IMDMClientService interface,
         * generating a proxy if needed.
         */
        public static IMDMClientService asInterface(IBinder obj)
        {
            if ((obj==null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof IMDMClientService))) {
                return ((IMDMClientService)iin);
            }
            return new IMDMClientService.Stub.Proxy(obj);
        }

        @Override public IBinder asBinder()
        {
            return this;
        }

        static final int TRANSACTION_doRegister = FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_configComplete = FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_requestConfig = FIRST_CALL_TRANSACTION + 2;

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
                    RegisterRequest req = (0!=data.readInt()) ? RegisterRequest.CREATOR.createFromParcel(data) : null;
                    ServiceResponse _result = doRegister(req);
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
                case TRANSACTION_configComplete:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String correlationID = data.readString();
                    ServiceResponse _result = configComplete(correlationID);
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
                case TRANSACTION_requestConfig:
                {
                    data.enforceInterface(DESCRIPTOR);
                    ServiceResponse _result = requestConfig();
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
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IMDMClientService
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
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((req!=null)) {
                        _data.writeInt(1);
                        req.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_doRegister, _data, _reply, 0);
                    _reply.readException();
                    _result = (0!=_reply.readInt()) ? ServiceResponse.CREATOR.createFromParcel(_reply) : null;
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public ServiceResponse configComplete(String correlationID) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                ServiceResponse _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(correlationID);
                    mRemote.transact(Stub.TRANSACTION_configComplete, _data, _reply, 0);
                    _reply.readException();
                    _result = (0!=_reply.readInt()) ? ServiceResponse.CREATOR.createFromParcel(_reply) : null;
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public ServiceResponse requestConfig() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                ServiceResponse _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_requestConfig, _data, _reply, 0);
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
