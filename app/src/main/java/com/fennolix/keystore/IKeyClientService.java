/*
 * Defines a one-call Binder interface that passes a key byte array and a profile ID string across
 * processes. Stub.asInterface returns the object itself when the binder is in the same process,
 * and otherwise wraps the IBinder in Proxy. Proxy writes the interface token, key and profile into
 * a Parcel and sends TRANSACTION_restoreKey. On the receiving side, Stub.onTransact checks the
 * token, reads the same fields in the same order and calls the implementation's restoreKey. The
 * write order in Proxy and the read order in onTransact must stay identical.
 */
package com.fennolix.keystore;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IKeyClientService extends IInterface
{
	void restoreKey(byte[] key, String ProfileID) throws RemoteException;
	
	 /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements IKeyClientService
    {
        /**
         * Must be the same string on both sides; enforceInterface rejects a parcel whose token
         * differs.
         */
        private static final String DESCRIPTOR = "com.fennolix.keystore.IKeyClientService";

        /** Construct the stub and attach it to the interface. */
        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.fennolix.keystore.IKeyClientService interface,
         * generating a proxy if needed.
         */
        public static IKeyClientService asInterface(IBinder obj)
        {
            if ((obj==null)) {
                return null;
            }
            // This is non-null only when the binder lives in this process, so local callers skip
            // parceling entirely.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof IKeyClientService))) {
                return ((IKeyClientService)iin);
            }
            return new IKeyClientService.Stub.Proxy(obj);
        }

        @Override public IBinder asBinder()
        {
            return this;
        }

         
		/**
		 * FIRST_CALL_TRANSACTION is the first code free for user calls. Proxy and onTransact must
		 * use the same value.
		 */
		static final int TRANSACTION_restoreKey = FIRST_CALL_TRANSACTION;		
        
		@Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code)
            {
                // The framework sends this code to ask for the interface descriptor.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_restoreKey:
                {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] key;
                    // Reads in Proxy's write order: byte array first, then string.
                    key = data.createByteArray();
                    String ProfileID = data.readString();
                    restoreKey(key,ProfileID);
                    // Marks the reply as successful, so the proxy's readException returns
                    // normally.
                    reply.writeNoException();
                    return true;
                }
               
            }
            // Codes not handled here fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IKeyClientService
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
			public void restoreKey(byte[] key, String ProfileToRestore) throws RemoteException 
			{
				Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(key);
                    _data.writeString(ProfileToRestore);
                   
                    // Flags 0 makes the call synchronous: it blocks until the remote restoreKey
                    // returns.
                    mRemote.transact(Stub.TRANSACTION_restoreKey, _data, _reply, 0);
                    // Rethrows here any exception the remote side recorded in the reply.
                    _reply.readException();
                   
                }
                finally {
                    // Recycling in finally returns both parcels to the pool even when transact
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
			}
        }

        
    }
	
	
}
