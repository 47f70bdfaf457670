package com.mi.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * One-call binder interface. Stub and Proxy must use the same DESCRIPTOR and transaction code, and
 * must write and read the parcel in the same order.
 */
public interface IAgentService extends IInterface
{
    public ServiceResponse sendCommand(String command) throws RemoteException;

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements IAgentService
    {
        private static final String DESCRIPTOR = "com.mi.service.aidl.IAgentService";

        /** Construct the stub and attach it to the interface. */
        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.mi.service.aidl.IAgentService interface,
         * generating a proxy if needed.
         */
        public static IAgentService asInterface(IBinder obj)
        {
            // A null binder gives a null service, not a Proxy.
            if ((obj==null)) {
                return null;
            }
            // In the same process the binder is the Stub itself, so calls skip parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof IAgentService))) {
                return ((IAgentService)iin);
            }
            return new IAgentService.Stub.Proxy(obj);
        }

        @Override public IBinder asBinder()
        {
            return this;
        }

        static final int TRANSACTION_sendCommand = FIRST_CALL_TRANSACTION;

        @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code)
            {
                // Answers descriptor queries without checking an interface token.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_sendCommand:
                {
                    // Throws SecurityException if the parcel carries another interface token.
                    data.enforceInterface(DESCRIPTOR);
                    String command = data.readString();
                    ServiceResponse _result = sendCommand(command);
                    reply.writeNoException();
                    // The 1/0 marker comes first so that a null response survives the trip. The
                    // Proxy reads it back in this order.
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
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IAgentService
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
            public ServiceResponse sendCommand(String command) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                ServiceResponse _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(command);
                    // Flags 0 make the call block until the service replies.
                    mRemote.transact(Stub.TRANSACTION_sendCommand, _data, _reply, 0);
                    // Rethrows an exception the service wrote, before any result is read.
                    _reply.readException();
                    _result = (0!=_reply.readInt()) ? ServiceResponse.CREATOR.createFromParcel(_reply) : null;
                }
                finally {
                    // In finally, so both parcels go back to the pool even when transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
