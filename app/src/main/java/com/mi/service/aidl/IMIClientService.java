package com.mi.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface for registering with the client service. DESCRIPTOR, the transaction code and
 * the parcel order must match on both sides.
 */
public interface IMIClientService extends IInterface
{
    public ServiceResponse register(RegisterRequest req) throws RemoteException;

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements IMIClientService
    {
        private static final String DESCRIPTOR = "com.mi.service.aidl.IMIClientService";

        /** Construct the stub and attach it to the interface. */
        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.mi.service.aidl.IMIClientService interface,
         * generating a proxy if needed.
         */
        public static IMIClientService asInterface(IBinder obj)
        {
            // A null binder gives a null service.
            if ((obj==null)) {
                return null;
            }
            // A local binder is returned as is, so the call is a direct method call.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof IMIClientService))) {
                return ((IMIClientService)iin);
            }
            return new IMIClientService.Stub.Proxy(obj);
        }

        @Override public IBinder asBinder()
        {
            return this;
        }

        static final int TRANSACTION_register = FIRST_CALL_TRANSACTION;

        @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_register:
                {
                    // Rejects a parcel written for another interface with SecurityException.
                    data.enforceInterface(DESCRIPTOR);
                    // Matches the Proxy's 1/0 marker, and 0 means register receives null.
                    RegisterRequest req = (0!=data.readInt()) ? RegisterRequest.CREATOR.createFromParcel(data) : null;
                    ServiceResponse _result = register(req);
                    reply.writeNoException();
                    // The same marker is used on the way back, so a null response reaches the
                    // Proxy as null.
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
            // Other codes go to Binder.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IMIClientService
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
            public ServiceResponse register(RegisterRequest req) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                ServiceResponse _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null req sends only the 0 marker. Otherwise the fields follow in
                    // RegisterRequest's order.
                    if ((req!=null)) {
                        _data.writeInt(1);
                        req.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    // Blocks until the service replies, since flags are 0.
                    mRemote.transact(Stub.TRANSACTION_register, _data, _reply, 0);
                    // Throws here if the service side reported an exception.
                    _reply.readException();
                    _result = (0!=_reply.readInt()) ? ServiceResponse.CREATOR.createFromParcel(_reply) : null;
                }
                finally {
                    // Recycled even when transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
