/*
 * Defines a two-call Binder interface, storeKey and retrieveKey, marshalled by hand through
 * Parcels. storeKey sends a key byte array, a profile ID and two more strings holding a client
 * package and service class name. retrieveKey sends only the interface token and gets back a
 * boolean encoded as an int. Stub.asInterface gives in-process callers the object itself and wraps
 * remote binders in Proxy. Each Proxy method must write fields in the same order that the matching
 * onTransact case reads them.
 */
package com.fennolix.keystore;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IKeyStoreService extends IInterface
{
	public void storeKey(byte[] key,String ProfileID,String KeyClientPackage,String KeyClientServiceClass) throws RemoteException;
	public boolean retrieveKey() throws RemoteException;
	
	 /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements IKeyStoreService
    {
        /**
         * Must match on both sides; enforceInterface rejects any parcel carrying a different
         * token.
         */
        private static final String DESCRIPTOR = "com.fennolix.keystore.IKeyStoreService";

        /** Construct the stub and attach it to the interface. */
        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.fennolix.keystore.IKeyStoreService interface,
         * generating a proxy if needed.
         */
        public static IKeyStoreService asInterface(IBinder obj)
        {
            if ((obj==null)) {
                return null;
            }
            // This is non-null only for a binder in this process, so local calls bypass Proxy and
            // parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof IKeyStoreService))) {
                return ((IKeyStoreService)iin);
            }
            return new IKeyStoreService.Stub.Proxy(obj);
        }

        @Override public IBinder asBinder()
        {
            return this;
        }

         
		/**
		 * The codes are consecutive from FIRST_CALL_TRANSACTION. Renumbering one requires both
		 * Proxy and onTransact to change together.
		 */
		static final int TRANSACTION_storeKey = FIRST_CALL_TRANSACTION;		
		static final int TRANSACTION_retrieveKey = FIRST_CALL_TRANSACTION + 1;
        @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_storeKey:
                {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] key;
                    // Reads key, profile, package and class in exactly the order Proxy.storeKey
                    // writes them; swapping two readString calls would silently swap the values.
                    key = data.createByteArray();
                    String ProfileID = data.readString();
                    String KeyClientPackage = data.readString();
                    String KeyClientServiceClass = data.readString();
                    storeKey(key,ProfileID,KeyClientPackage,KeyClientServiceClass);
                    reply.writeNoException();
                    return true;
                }
                
                case  TRANSACTION_retrieveKey:
                {
                	data.enforceInterface(DESCRIPTOR);
                	// The caller's parcel carries only the interface token, so there is nothing
                	// more to read.
                	boolean _result = retrieveKey();
                    reply.writeNoException();
                    // Written after the no-exception header because Proxy reads that header first
                    // and then the int.
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
            }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IKeyStoreService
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
			public void storeKey(byte[] key, String ProfileToStore, String KeyClientPackage, String KeyClientServiceClass) throws RemoteException 
			{
				Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(key);
                    _data.writeString(ProfileToStore);
                    _data.writeString(KeyClientPackage);
                    _data.writeString(KeyClientServiceClass);
                    // Synchronous call; it blocks until the remote storeKey returns.
                    mRemote.transact(Stub.TRANSACTION_storeKey, _data, _reply, 0);
                    _reply.readException();
                   
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
			}

			@Override
			public boolean retrieveKey() throws RemoteException 
			{
				Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                // Assigned only inside try; if transact or readException throws, the exception
                // propagates and the return below is never reached.
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    
                    mRemote.transact(Stub.TRANSACTION_retrieveKey, _data, _reply, 0);
                    _reply.readException();
                    // Any non-zero int counts as true, matching the 1 or 0 that onTransact writes.
                    _result = (0!=_reply.readInt());
                }
                finally {
                    // Recycling in finally frees both parcels whether or not the transaction
                    // threw.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
			}
        }
    }
}
