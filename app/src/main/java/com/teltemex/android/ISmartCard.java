package com.teltemex.android;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface to a smart card service. Most calls return an int code that getReturncodeText
 * turns into text. Stub and Proxy must agree on DESCRIPTOR, the codes below, and the order in
 * which each call writes and reads its parcel.
 */
public interface ISmartCard extends IInterface
{
    /**
     * commandBuffer is sent whole. Only responseBuffer's length is sent, and the reply bytes are
     * copied back into it.
     */
    public int apdu(byte[] commandBuffer, byte[] responseBuffer) throws RemoteException;
    public int open(int cardID) throws RemoteException;
    public int close() throws RemoteException;
    public int create(int objectID, int size) throws RemoteException;
    public int delete(int objectID) throws RemoteException;
    /**
     * buffer is out-only: only its length is sent, not its contents, and it is filled from the
     * reply.
     */
    public int read(int objectID, byte[] buffer) throws RemoteException;
    /**
     * buffer is in-only: it is sent whole and nothing comes back into it.
     */
    public int write(int objectID, byte[] buffer) throws RemoteException;
    /**
     * For encrypt, decrypt and sign, input is sent whole and output works like read's buffer.
     */
    public int encrypt(int objectID, byte[] input, byte[] output) throws RemoteException;
    public int decrypt(int objectID, byte[] input, byte[] output) throws RemoteException;
    public int sign(int objectID, byte[] input, byte[] output) throws RemoteException;
    /**
     * pin is sent whole and is not copied back.
     */
    public int verify(int pinID, byte[] pin) throws RemoteException;
    /**
     * Both arrays returned here are new arrays built from the reply, and they are null if the
     * service returns null.
     */
    public int[] find(int matchMaskObjectID, int matchObjectID) throws RemoteException;
    public int[] enumerateCards() throws RemoteException;
    public String getReturncodeText(int returnCode) throws RemoteException;
    /**
     * A null callback is sent as a null binder and arrives as null.
     */
    public void registerStatusChangedCallback(ISmartCardStatusCallback callback) throws RemoteException;

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements ISmartCard
    {
        private static final String DESCRIPTOR = "com.teltemex.android.ISmartCard";

        /** Construct the stub and attach it to the interface. */
        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.teltemex.android.ISmartCard interface,
         * generating a proxy if needed.
         */
        public static ISmartCard asInterface(IBinder obj)
        {
            if ((obj==null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof ISmartCard))) {
                return ((ISmartCard)iin);
            }
            return new ISmartCard.Stub.Proxy(obj);
        }

        @Override public IBinder asBinder()
        {
            return this;
        }

        /**
         * Codes count up from FIRST_CALL_TRANSACTION in method order. Inserting or reordering a
         * method renumbers the rest, so both sides must be built from the same list.
         */
        static final int TRANSACTION_apdu = FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_open = FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_close = FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_create = FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_delete = FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_read = FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_write = FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_encrypt = FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_decrypt = FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_sign = FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_verify = FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_find = FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_enumerateCards = FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_getReturncodeText = FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_registerStatusChangedCallback = FIRST_CALL_TRANSACTION + 14;

        @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code)
            {
                // Answers descriptor queries from Binder without an interface token check.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_apdu:
                {
                    // Throws SecurityException when the caller wrote another interface token.
                    // Every case starts with this check.
                    data.enforceInterface(DESCRIPTOR);
                    // createByteArray gives null when the Proxy sent a null array.
                    byte[] commandBuffer = data.createByteArray();
                    // Only the caller's buffer length arrives, and -1 stands for null. The service
                    // fills a new zero-filled array of that length, so a 258-byte responseBuffer
                    // gives it new byte[258].
                    int responseBuffer_length = data.readInt();
                    byte[] responseBuffer = (responseBuffer_length<0) ? null : new byte[responseBuffer_length];
                    int _result = apdu(commandBuffer, responseBuffer);
                    reply.writeNoException();
                    // The result goes first and the filled buffer second, the order in which the
                    // Proxy reads them.
                    reply.writeInt(_result);
                    reply.writeByteArray(responseBuffer);
                    return true;
                }
                case TRANSACTION_open:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int cardID = data.readInt();
                    int _result = open(cardID);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_close:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = close();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_create:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int objectID = data.readInt();
                    int size = data.readInt();
                    int _result = create(objectID, size);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_delete:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int objectID = data.readInt();
                    int _result = delete(objectID);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_read:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int objectID = data.readInt();
                    int buffer_length = data.readInt();
                    // Out-only buffer, handled as in apdu.
                    byte[] buffer = (buffer_length<0) ? null : new byte[buffer_length];
                    int _result = read(objectID, buffer);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    reply.writeByteArray(buffer);
                    return true;
                }
                case TRANSACTION_write:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int objectID = data.readInt();
                    // The whole buffer arrives, and changes made to it here are not sent back.
                    byte[] buffer = data.createByteArray();
                    int _result = write(objectID, buffer);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_encrypt:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int objectID = data.readInt();
                    byte[] input = data.createByteArray();
                    // output is handled like apdu's responseBuffer, and input arrives whole.
                    int output_length = data.readInt();
                    byte[] output = (output_length<0) ? null : new byte[output_length];
                    int _result = encrypt(objectID, input, output);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    reply.writeByteArray(output);
                    return true;
                }
                case TRANSACTION_decrypt:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int objectID = data.readInt();
                    byte[] input = data.createByteArray();
                    // Same layout as encrypt.
                    int output_length = data.readInt();
                    byte[] output = (output_length<0) ? null : new byte[output_length];
                    int _result = decrypt(objectID, input, output);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    reply.writeByteArray(output);
                    return true;
                }
                case TRANSACTION_sign:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int objectID = data.readInt();
                    byte[] input = data.createByteArray();
                    // Same layout as encrypt.
                    int output_length = data.readInt();
                    byte[] output = (output_length<0) ? null : new byte[output_length];
                    int _result = sign(objectID, input, output);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    reply.writeByteArray(output);
                    return true;
                }
                case TRANSACTION_verify:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int pinID = data.readInt();
                    // The PIN bytes arrive whole and are not written back.
                    byte[] pin = data.createByteArray();
                    int _result = verify(pinID, pin);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_find:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int matchMaskObjectID = data.readInt();
                    int matchObjectID = data.readInt();
                    int[] _result = find(matchMaskObjectID, matchObjectID);
                    reply.writeNoException();
                    // A null result is written as length -1 and reaches the Proxy as null.
                    reply.writeIntArray(_result);
                    return true;
                }
                case TRANSACTION_enumerateCards:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int[] _result = enumerateCards();
                    reply.writeNoException();
                    reply.writeIntArray(_result);
                    return true;
                }
                case TRANSACTION_getReturncodeText:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int returnCode = data.readInt();
                    String _result = getReturncodeText(returnCode);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_registerStatusChangedCallback:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // asInterface turns a null binder into null. When the callback lives in this
                    // process, it gives the callback object itself.
                    ISmartCardStatusCallback callback = ISmartCardStatusCallback.Stub.asInterface(data.readStrongBinder());
                    registerStatusChangedCallback(callback);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not listed go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Each method writes its parcel in the order the matching Stub case reads it. It reads the
         * reply in the order the case writes it.
         */
        private static class Proxy implements ISmartCard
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
            public int apdu(byte[] commandBuffer, byte[] responseBuffer) throws RemoteException
            {
                // Parcels come from a pool, and the finally block returns both.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(commandBuffer);
                    // Only the length travels, with -1 for null, so the service sizes its own
                    // buffer.
                    _data.writeInt((responseBuffer==null) ? -1 : responseBuffer.length);
                    // Flags 0 make the call block until the service replies.
                    mRemote.transact(Stub.TRANSACTION_apdu, _data, _reply, 0);
                    // Rethrows an exception reported by the service, before any result is read.
                    _reply.readException();
                    _result = _reply.readInt();
                    // Copies the returned bytes into responseBuffer in place. Parcel requires the
                    // returned length to equal responseBuffer.length.
                    _reply.readByteArray(responseBuffer);
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int open(int cardID) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(cardID);
                    mRemote.transact(Stub.TRANSACTION_open, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int close() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_close, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int create(int objectID, int size) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(objectID);
                    _data.writeInt(size);
                    mRemote.transact(Stub.TRANSACTION_create, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int delete(int objectID) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(objectID);
                    mRemote.transact(Stub.TRANSACTION_delete, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int read(int objectID, byte[] buffer) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(objectID);
                    // Sends only the length. The reply bytes are copied into buffer after the
                    // result.
                    _data.writeInt((buffer==null) ? -1 : buffer.length);
                    mRemote.transact(Stub.TRANSACTION_read, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(buffer);
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int write(int objectID, byte[] buffer) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(objectID);
                    // Sent whole, so the service sees the caller's bytes. Nothing is read back
                    // into buffer.
                    _data.writeByteArray(buffer);
                    mRemote.transact(Stub.TRANSACTION_write, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int encrypt(int objectID, byte[] input, byte[] output) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(objectID);
                    _data.writeByteArray(input);
                    // output is handled as in apdu: its length goes out and the bytes are copied
                    // back.
                    _data.writeInt((output==null) ? -1 : output.length);
                    mRemote.transact(Stub.TRANSACTION_encrypt, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(output);
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int decrypt(int objectID, byte[] input, byte[] output) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(objectID);
                    _data.writeByteArray(input);
                    _data.writeInt((output==null) ? -1 : output.length);
                    mRemote.transact(Stub.TRANSACTION_decrypt, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(output);
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int sign(int objectID, byte[] input, byte[] output) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(objectID);
                    _data.writeByteArray(input);
                    _data.writeInt((output==null) ? -1 : output.length);
                    mRemote.transact(Stub.TRANSACTION_sign, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(output);
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int verify(int pinID, byte[] pin) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(pinID);
                    _data.writeByteArray(pin);
                    mRemote.transact(Stub.TRANSACTION_verify, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int[] find(int matchMaskObjectID, int matchObjectID) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(matchMaskObjectID);
                    _data.writeInt(matchObjectID);
                    mRemote.transact(Stub.TRANSACTION_find, _data, _reply, 0);
                    _reply.readException();
                    // A new array built from the reply, null if the service returned null.
                    _result = _reply.createIntArray();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int[] enumerateCards() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_enumerateCards, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createIntArray();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getReturncodeText(int returnCode) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(returnCode);
                    mRemote.transact(Stub.TRANSACTION_getReturncodeText, _data, _reply, 0);
                    _reply.readException();
                    // Null when the service returned null.
                    _result = _reply.readString();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void registerStatusChangedCallback(ISmartCardStatusCallback callback) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback goes out as a null binder, and the service's asInterface
                    // then yields null.
                    _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
                    mRemote.transact(Stub.TRANSACTION_registerStatusChangedCallback, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
