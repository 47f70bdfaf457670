/*
 * Client for a separate Android service, reached by binding to an explicit component and called
 * through the ISmartCard binder interface. The protected low-level calls (read, write, create,
 * delete, encrypt, decrypt, sign, verify, apdu) first require a live binding. They then forward to
 * the service, turn a negative return into SmartCardInternException carrying the positive code,
 * and wrap RemoteException in SmartCardServiceException. Slot builds per-slot object ids and RSA
 * work on top of these calls: padding, key and certificate storage, and PKCS#12 import. Binding
 * and card insert/eject events arrive on binder threads and are posted through a Handler to the
 * listeners, so card calls only work once onConnected has been delivered.
 */
package com.teltemex.android;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Each instance owns one service binding, requested in the constructor and released by disconnect
 * or finalize.
 */
@SuppressWarnings("unused")
public class SmartCard extends SmartCardConstants {

	/**
	 * PIN length limits in characters, checked by validatePin: user PINs 4 to 16, admin PINs 8 to
	 * 32.
	 */
	private static final int LENGTH_MAX_ADMINPIN = 32;
	private static final int LENGTH_MAX_CRS = 16;
	private static final int LENGTH_MAX_USERPIN = 16;
	private static final int LENGTH_MIN_ADMINPIN = 8;
	private static final int LENGTH_MIN_CRS = 16;
	private static final int LENGTH_MIN_USERPIN = 4;
	private static final String LOG_TAG = "SmartCardApi";
	/**
	 * Second byte of an RSA block; padForPublicKey writes RSA_BLOCKTYPE_PUBLIC_KEY there.
	 */
	private static final byte RSA_BLOCKTYPE_PRIVATE_KEY = 1;
	private static final byte RSA_BLOCKTYPE_PUBLIC_KEY = 2;
	/**
	 * Fixed buffer sizes for service reads; each read returns how many bytes it filled, and
	 * callers trim to that count.
	 */
	private static final int SIZEOF_CERTIFICATE = 4096;
	/**
	 * Padding overhead is the 3 fixed bytes (leading zero, block type, separator zero) plus at
	 * least 8 random bytes, 11 in total.
	 */
	private static final int SIZEOF_ENCRYPTION_HEADER = 3;
	private static final int SIZEOF_ENCRYPTION_PADDING = 11;
	/**
	 * 640 bytes hold five 128-byte CRT segments; 512 bytes hold two 256-byte public-key segments.
	 */
	private static final int SIZEOF_PRIVATE_KEY = 640;
	private static final int SIZEOF_PRIVATE_KEY_SEGMENT = 128;
	private static final int SIZEOF_PUBLIC_KEY = 512;
	private static final int SIZEOF_PUBLIC_KEY_SEGMENT = 256;
	private static final int SIZEOF_SERIAL = 4;
	private static final int SIZEOF_SIGNATURE = 256;
	private static final int SIZEOF_SLOTNAME = 256;

	/**
	 * Explicit package and class target used by getSmartCardServiceIntent, so the bind goes to
	 * exactly this component.
	 */
	private static final String SMARTCARD_SERVICE = "com.teltemex.android.smartcardservice.SmartCardService";
	private static final String SMARTCARD_SERVICE_PACKAGE = "com.teltemex.android.smartcardservice";

	private final int SMARTCARD_CARDID = 0;

	private Context mContext;
	/**
	 * new Handler() takes the Looper of the thread that builds the SmartCard, so construction must
	 * happen on a Looper thread, and all listener callbacks run there.
	 */
	private Handler mHandler = new Handler();

	protected OnConnectionListener mConnectionListener;
	/**
	 * Null until onServiceConnected and again after onServiceDisconnected; isConnected and
	 * checkConnection test only this field.
	 */
	protected ISmartCard mSmartCardClient;

	protected OnStatusChangedListener mStatusChangedListener;

	/**
	 * Android calls these on the main thread once the bind requested in connect completes or the
	 * service process is lost.
	 */
	private ServiceConnection mSmartCardClientConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.d(LOG_TAG, "onServiceConnected");
			// The status callback is registered before connected listeners are told; a
			// registration failure is only logged, and the connection is still reported as up.
			mSmartCardClient = ISmartCard.Stub.asInterface(service);
			try {
				mSmartCardClient.registerStatusChangedCallback(mStatusCallback);
			} catch (RemoteException e) {
				Log.e(LOG_TAG, "error registering callback");
			}
			postOnConnectionListener(true);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.d(LOG_TAG, "onServiceDisconnected");
			// Clearing the proxy makes every later card call fail in checkConnection until the
			// service is bound again.
			mSmartCardClient = null;
			postOnConnectionListener(false);
		}
	};

	/**
	 * Called by the service on a binder thread; posting to mHandler moves the listener call onto
	 * the Handler's thread.
	 */
	protected ISmartCardStatusCallback mStatusCallback = new ISmartCardStatusCallback.Stub() {

		@Override
		public void statusChanged(int newStatus) throws RemoteException {
			// A status of 0 maps to Ejected and every other value to Inserted.
			postOnStatusChangedListener(newStatus == 0
					? OnStatusChangedListener.Status.Ejected
					: OnStatusChangedListener.Status.Inserted);
		}
	};

	/**
	 * Returns as soon as the bind is requested; the proxy is set later, so card calls made before
	 * onConnected throw SmartCardConnectionException.
	 */
	public SmartCard(Context context) throws SmartCardServiceNotAvailableException {
		mContext = context;
		connect();
	}

	private void checkConnection() throws SmartCardConnectionException {
		if (!isConnected()) {
			Log.e(LOG_TAG, "not connected to SmartCard");
			throw new SmartCardConnectionException();
		}
	}

	private void connect() throws SmartCardServiceNotAvailableException {
		Intent intent = getSmartCardServiceIntent();
		// bindService returning true only means the bind was accepted, not that the service is
		// already connected.
		if (!mContext.bindService(intent, mSmartCardClientConnection, Context.BIND_AUTO_CREATE)) {
			throw new SmartCardServiceNotAvailableException();
		}
	}

	private Intent getSmartCardServiceIntent() {
		Intent intent = new Intent();
		intent.setClassName(SMARTCARD_SERVICE_PACKAGE, SMARTCARD_SERVICE);
		return intent;
	}

	/**
	 * Sends a raw command buffer; the service fills responseBuffer and returns the response
	 * length, or a negative code, e.g. -5 becomes SmartCardInternException(5).
	 */
	protected int apdu(byte[] commandBuffer, byte[] responseBuffer) throws SmartCardConnectionException,
		SmartCardServiceException, SmartCardInternException {
		checkConnection();
		try {
			int responseLength = mSmartCardClient.apdu(commandBuffer, responseBuffer);
			if (responseLength < 0) {
				throw new SmartCardInternException(-responseLength);
			}
			return responseLength;
		} catch (RemoteException e) {
			throw new SmartCardServiceException(e);
		}
	}

	/**
	 * verify returns the negated service result: 0 means success, 16 means locked, any other value
	 * above 15 is an internal error, and the rest, including negatives, count as a failed login
	 * carrying the code.
	 */
	public void authenticatePin(String pin) throws SmartCardPinLengthException, SmartCardPinEncodingException,
		SmartCardInternException, SmartCardConnectionException, SmartCardServiceException,
		SmartCardLoginFailedException, SmartCardLockedException {
		validateUserPin(pin);
		// The length check counts characters while the service receives bytes in the platform
		// default charset, which can differ for non-ASCII PINs; a null pin throws
		// NullPointerException in validatePin.
		int result = verify(1, pin.getBytes());
		if (result == 16) {
			throw new SmartCardLockedException();
		} else if (result > 15) {
			throw new SmartCardInternException(result);
		} else if (result != 0) {
			throw new SmartCardLoginFailedException(result);
		}
	}

	/**
	 * Same result mapping as authenticatePin, but against PIN id 255, the id
	 * getAttemptsRemainingAdmin reads.
	 */
	public void authenticatePinAdmin(String pin) throws SmartCardPinLengthException, SmartCardPinEncodingException,
		SmartCardInternException, SmartCardConnectionException, SmartCardServiceException,
		SmartCardLoginFailedException, SmartCardLockedException {
		validateAdminPin(pin);
		int result = verify(255, pin.getBytes());
		if (result == 16) {
			throw new SmartCardLockedException();
		} else if (result > 15) {
			throw new SmartCardInternException(result);
		} else if (result != 0) {
			throw new SmartCardLoginFailedException(result);
		}
	}

	/**
	 * Deletes the same object that getCardState reads.
	 */
	public void clearCardState() throws SmartCardConnectionException, SmartCardServiceException,
		SmartCardInternException {
		delete(0x10000001);
	}

	/**
	 * Unlike the length-returning calls, any non-zero result is an error here.
	 */
	public void close() throws SmartCardServiceException, SmartCardConnectionException, SmartCardInternException {
		checkConnection();
		try {
			int result = mSmartCardClient.close();
			if (result != 0) {
				throw new SmartCardInternException(-result);
			}
		} catch (RemoteException e) {
			throw new SmartCardServiceException(e);
		}
	}

	protected void create(int objectID, int size) throws SmartCardConnectionException, SmartCardServiceException,
		SmartCardInternException {
		checkConnection();
		try {
			int response = mSmartCardClient.create(objectID, size);
			if (response < 0) {
				throw new SmartCardInternException(-response);
			}
		} catch (RemoteException e) {
			throw new SmartCardServiceException(e);
		}
	}

	/**
	 * Output must be sized by the caller; the returned length says how much of it the service
	 * filled.
	 */
	protected int decrypt(int objectID, byte[] input, byte[] output) throws SmartCardConnectionException,
		SmartCardServiceException, SmartCardInternException {
		checkConnection();
		try {
			int length = mSmartCardClient.decrypt(objectID, input, output);
			if (length < 0) {
				throw new SmartCardInternException(-length);
			}
			return length;
		} catch (RemoteException e) {
			throw new SmartCardServiceException(e);
		}
	}

	protected void delete(int objectID) throws SmartCardConnectionException, SmartCardServiceException,
		SmartCardInternException {
		checkConnection();
		try {
			int response = mSmartCardClient.delete(objectID);
			if (response < 0) {
				throw new SmartCardInternException(-response);
			}
		} catch (RemoteException e) {
			throw new SmartCardServiceException(e);
		}
	}

	/**
	 * Android does not call onServiceDisconnected for an explicit unbind, so listeners get no
	 * onDisconnected from this call.
	 */
	public void disconnect() {
		mContext.unbindService(mSmartCardClientConnection);
	}

	protected int encrypt(int objectID, byte[] input, byte[] output) throws SmartCardConnectionException,
		SmartCardServiceException, SmartCardInternException {
		checkConnection();
		try {
			int length = mSmartCardClient.encrypt(objectID, input, output);
			if (length < 0) {
				throw new SmartCardInternException(-length);
			}
			return length;
		} catch (RemoteException e) {
			throw new SmartCardServiceException(e);
		}
	}

	/**
	 * The service array is returned as is; only a RemoteException is turned into an exception
	 * here.
	 */
	protected int[] enumerateCards() throws SmartCardServiceException, SmartCardConnectionException {
		checkConnection();
		try {
			return mSmartCardClient.enumerateCards();
		} catch (RemoteException e) {
			throw new SmartCardServiceException(e);
		}
	}

	/**
	 * Replaces every zero byte with 0xFF, so random padding never holds a zero that unpad would
	 * take for the separator; e.g. {0x00, 0x3A} becomes {0xFF, 0x3A}.
	 */
	protected void fillNonZeroRandom(byte[] buffer) throws SmartCardConnectionException, SmartCardServiceException,
		SmartCardInternException {
		fillRandom(buffer);
		for (int i = 0; i < buffer.length; i++) {
			if (buffer[i] == 0) {
				buffer[i] = (byte) 0xFF;
			}
		}
	}

	/**
	 * The buffer length sets how many bytes are read from object 0x10000002.
	 */
	public void fillRandom(byte[] buffer) throws SmartCardConnectionException, SmartCardServiceException,
		SmartCardInternException {
		read(0x10000002, buffer);
	}

	@Override
	protected void finalize() throws Throwable {
		disconnect();
		super.finalize();
	}

	/**
	 * Result array comes straight from the service with no check for a negative code.
	 */
	protected int[] find(int matchMaskObjectID, int matchObjectID) throws SmartCardServiceException,
		SmartCardConnectionException {
		checkConnection();
		try {
			return mSmartCardClient.find(matchMaskObjectID, matchObjectID);
		} catch (RemoteException e) {
			throw new SmartCardServiceException(e);
		}
	}

	/**
	 * Reads a 4-byte value from object 1, the id authenticatePin verifies against; decoding is
	 * done by Utils.byteArrayToInteger, and its IOException becomes SmartCardServiceException.
	 */
	public int getAttemptsRemaining() throws SmartCardConnectionException, SmartCardServiceException,
		SmartCardInternException {
		byte[] buffer = new byte[4];
		read(1, buffer);
		try {
			return Utils.byteArrayToInteger(buffer);
		} catch (IOException e) {
			throw new SmartCardServiceException(e);
		}
	}

	public int getAttemptsRemainingAdmin() throws SmartCardConnectionException, SmartCardServiceException,
		SmartCardInternException {
		byte[] buffer = new byte[4];
		read(255, buffer);
		try {
			return Utils.byteArrayToInteger(buffer);
		} catch (IOException e) {
			throw new SmartCardServiceException(e);
		}
	}

	/**
	 * The decoded value indexes CardState by ordinal: 0 is Uninitialized, 1 is Initialized, and
	 * any other value throws ArrayIndexOutOfBoundsException.
	 */
	public CardState getCardState() throws SmartCardConnectionException, SmartCardServiceException,
		SmartCardInternException {
		byte[] buffer = new byte[4];
		read(0x10000001, buffer);
		int value;
		try {
			value = Utils.byteArrayToInteger(buffer);
		} catch (IOException e) {
			throw new SmartCardServiceException(e);
		}
		return CardState.values()[value];
	}

	protected String getReturncodeText(int returnCode) throws SmartCardServiceException, SmartCardConnectionException {
		checkConnection();
		try {
			return mSmartCardClient.getReturncodeText(returnCode);
		} catch (RemoteException e) {
			throw new SmartCardServiceException(e);
		}
	}

	/**
	 * Reads a 4-byte value from object 0x20000002 and decodes it with the same helper as the
	 * attempt counters.
	 */
	public int getSerial() throws SmartCardConnectionException, SmartCardServiceException, SmartCardInternException {
		byte[] buffer = new byte[4];
		read(0x20000002, buffer);
		try {
			return Utils.byteArrayToInteger(buffer);
		} catch (IOException e) {
			throw new SmartCardServiceException(e);
		}
	}

	/**
	 * Creates a fresh handle with no service call; slots hold no cached state, so several handles
	 * to one slot are interchangeable.
	 */
	public Slot getSlot(SlotID slotID) {
		return new Slot(this, slotID);
	}

	/**
	 * Issues one slot-info command per SlotID in ordinal order; the first failing slot aborts the
	 * whole call.
	 */
	protected Slot.SlotInfo[] getSlotInfos() throws SmartCardConnectionException, SmartCardServiceException,
		SmartCardInternException {
		List<Slot.SlotInfo> slotInfos = new ArrayList<Slot.SlotInfo>();
		for (SlotID slotID : SlotID.values()) {
			slotInfos.add(new Slot(this, slotID).getSlotInfo());
		}
		return slotInfos.toArray(new Slot.SlotInfo[slotInfos.size()]);
	}

	public Slot[] getSlots() {
		List<Slot> slots = new ArrayList<Slot>();
		for (SlotID slotID : SlotID.values()) {
			slots.add(new Slot(this, slotID));
		}
		return slots.toArray(new Slot[slots.size()]);
	}

	public boolean isConnected() {
		return mSmartCardClient != null;
	}

	/**
	 * Opens card 0; any non-zero response is an error.
	 */
	public void open() throws SmartCardInternException, SmartCardServiceException, SmartCardConnectionException {
		checkConnection();
		try {
			int response = mSmartCardClient.open(0);
			if (response != 0) {
				throw new SmartCardInternException(-response);
			}
		} catch (RemoteException e) {
			throw new SmartCardServiceException(e);
		}
	}

	protected void postOnConnectionListener(boolean connected) {
		Log.d(LOG_TAG, "postConnectionListener");
		mHandler.post(new OnConnectionListenerHandler(connected));
	}

	protected void postOnStatusChangedListener(OnStatusChangedListener.Status status) {
		Log.d(LOG_TAG, "postStatusChangedListener");
		mHandler.post(new OnStatusChangedListenerHandler(status));
	}

	/**
	 * Returns the byte count the service wrote into buffer; callers trim or decode using that
	 * count.
	 */
	protected int read(int objectID, byte[] buffer) throws SmartCardConnectionException, SmartCardServiceException,
		SmartCardInternException {
		checkConnection();
		try {
			int length = mSmartCardClient.read(objectID, buffer);
			if (length < 0) {
				throw new SmartCardInternException(-length);
			}
			return length;
		} catch (RemoteException e) {
			throw new SmartCardServiceException(e);
		}
	}

	/**
	 * Writes the PIN bytes to object 1 with no length check, unlike the authenticate methods.
	 */
	public void reset(String pin) throws SmartCardConnectionException, SmartCardServiceException,
		SmartCardInternException {
		write(1, pin.getBytes());
	}

	public void setOnConnectionListener(OnConnectionListener connectionListener) {
		mConnectionListener = connectionListener;
	}

	public void setOnStatusChangedListener(OnStatusChangedListener statusChangedListener) {
		mStatusChangedListener = statusChangedListener;
	}

	protected int sign(int objectID, byte[] input, byte[] output) throws SmartCardConnectionException,
		SmartCardServiceException, SmartCardInternException {
		checkConnection();
		try {
			int length = mSmartCardClient.sign(objectID, input, output);
			if (length < 0) {
				throw new SmartCardInternException(-length);
			}
			return length;
		} catch (RemoteException e) {
			throw new SmartCardServiceException(e);
		}
	}

	/**
	 * Returns false for results 1 to 15; a result of 16 falls into the above-15 branch here and
	 * raises SmartCardInternException(16) instead of a locked exception.
	 */
	public boolean tryAuthenticatePin(String pin) throws SmartCardPinLengthException, SmartCardPinEncodingException,
		SmartCardInternException, SmartCardConnectionException, SmartCardServiceException {
		validateUserPin(pin);
		int result = verify(1, pin.getBytes());
		if (result > 15) {
			throw new SmartCardInternException(result);
		}
		return result == 0;
	}

	public boolean tryAuthenticatePinAdmin(String pin) throws SmartCardConnectionException, SmartCardServiceException,
		SmartCardInternException, SmartCardPinLengthException, SmartCardPinEncodingException {
		validateAdminPin(pin);
		int result = verify(255, pin.getBytes());
		if (result > 15) {
			throw new SmartCardInternException(result);
		}
		return result == 0;
	}

	void validateAdminPin(String pin) throws SmartCardPinLengthException, SmartCardPinEncodingException {
		validatePin(pin, LENGTH_MIN_ADMINPIN, LENGTH_MAX_ADMINPIN);
	}

	/**
	 * Rejects lengths outside [minLength, maxLength], inclusive at both ends; e.g. a 3-character
	 * user PIN fails against 4..16.
	 */
	void validatePin(String pin, int minLength, int maxLength) throws SmartCardPinLengthException,
		SmartCardPinEncodingException {
		if (pin.length() < minLength || pin.length() > maxLength) {
			throw new SmartCardPinLengthException(pin.length(), minLength, maxLength);
		}
	}

	void validateUserPin(String pin) throws SmartCardPinLengthException, SmartCardPinEncodingException {
		validatePin(pin, LENGTH_MIN_USERPIN, LENGTH_MAX_USERPIN);
	}

	/**
	 * Negates the raw result without checking its sign; callers decide what each value means.
	 */
	protected int verify(int pinID, byte[] pin) throws SmartCardConnectionException, SmartCardServiceException,
		SmartCardInternException {
		checkConnection();
		int result;
		try {
			result = mSmartCardClient.verify(pinID, pin);
		} catch (RemoteException e) {
			throw new SmartCardServiceException(e);
		}
		return -result;
	}

	protected int write(int objectID, byte[] data) throws SmartCardConnectionException, SmartCardServiceException,
		SmartCardInternException {
		checkConnection();
		try {
			int length = mSmartCardClient.write(objectID, data);
			if (length < 0) {
				throw new SmartCardInternException(-length);
			}
			return length;
		} catch (RemoteException e) {
			throw new SmartCardServiceException(e);
		}
	}

	/**
	 * Order matters: getCardState maps the stored integer onto these ordinals.
	 */
	public static enum CardState {
		Uninitialized, Initialized
	};

	/**
	 * Ordinal plus one becomes the low bits of each slot object id, so SLOT1..SLOT8 map to 1..8.
	 */
	public static enum SlotID {
		SLOT1, SLOT2, SLOT3, SLOT4, SLOT5, SLOT6, SLOT7, SLOT8
	};

	/**
	 * Lightweight handle pairing a SmartCard with a SlotID; every call reads or writes the card
	 * through the owning instance.
	 */
	public static final class Slot {

		private SlotID mId;
		private SmartCard mSmartCard;

		protected Slot(SmartCard smartCard, SlotID id) {
			mSmartCard = smartCard;
			mId = id;
		}

		/**
		 * Byte count passed to create as the new key size, e.g. 768 bits gives 96; a KeyLength
		 * with no case would give 0.
		 */
		private static int getKeyLengthInByte(KeyLength length) {
			int keyLength = 0;
			switch (length) {
				case KeyLength768Bit:
					keyLength = 96;
					break;
				case KeyLength1024Bit:
					keyLength = 128;
					break;
				case KeyLength2048Bit:
					keyLength = 255;
					break;
			}
			return keyLength;
		}

		/**
		 * ORs the object type with the slot number, e.g. type 0x70000000 on SLOT3 gives
		 * 0x70000003.
		 */
		private int getObjectID(int type) {
			return type | (mId.ordinal() + 1);
		}

		/**
		 * Builds a PKCS#1 v1.5 type-2 block, zero, block type, nonzero random bytes, zero, data.
		 * With keyLength 128 and 20 input bytes, dataOffset is 108: random fills 2..106, byte 107
		 * is zero, data fills 108..127. The largest accepted input is keyLength minus 11, e.g. 117
		 * for 128.
		 */
		private byte[] padForPublicKey(byte[] input, int keyLength) throws SmartCardConnectionException,
			SmartCardServiceException, SmartCardInternException, SmartCardIllegalBlockSizeException {

			if (input.length + SIZEOF_ENCRYPTION_PADDING > keyLength) {
				throw new SmartCardIllegalBlockSizeException(input.length, keyLength);
			}

			byte[] padded = new byte[keyLength];
			int dataOffset = keyLength - input.length;
			int randomLength = dataOffset - SIZEOF_ENCRYPTION_HEADER;
			byte[] random = new byte[randomLength];

			mSmartCard.fillNonZeroRandom(random);

			padded[0] = 0;
			padded[1] = RSA_BLOCKTYPE_PUBLIC_KEY;
			System.arraycopy(random, 0, padded, SIZEOF_ENCRYPTION_HEADER - 1, randomLength);
			padded[dataOffset - 1] = 0;

			System.arraycopy(input, 0, padded, dataOffset, input.length);
			return padded;
		}

		/**
		 * Skips the fixed part of the header and takes everything after the first zero found from
		 * index 10 on. E.g. a 128-byte block with its separator at 107 yields bytes 108..127, 20
		 * bytes. If no zero appears, dataOffset stays at input.length and the result is empty.
		 */
		private byte[] unpad(byte[] input) {
			int dataOffset = Math.max(input.length, SIZEOF_ENCRYPTION_PADDING - 1);
			for (int i = SIZEOF_ENCRYPTION_PADDING - 1; i < input.length; i += 1) {
				if (input[i] == 0) {
					dataOffset = i + 1;
					break;
				}
			}
			int resultLength = input.length - dataOffset;
			byte[] result = new byte[resultLength];
			System.arraycopy(input, dataOffset, result, 0, resultLength);
			return result;
		}

		/**
		 * Removes name, then both keys, then the certificate; an exception from one step leaves
		 * the later objects in place.
		 */
		public void clear() throws SmartCardConnectionException, SmartCardServiceException, SmartCardInternException {
			clearName();
			clearKeyPair();
			clearCertificate();
		}

		public void clearCertificate() throws SmartCardConnectionException, SmartCardServiceException,
			SmartCardInternException {
			// Type 0x40000000 is the object that getCertificateRaw reads and setCertificateRaw
			// writes.
			int objectID = getObjectID(0x40000000);
			mSmartCard.delete(objectID);
		}

		public void clearKeyPair() throws SmartCardConnectionException, SmartCardServiceException,
			SmartCardInternException {
			// Deletes the 0x70000000 object, then the 0x60000000 object.
			clearPrivateKey();
			clearPublicKey();
		}

		public void clearName() throws SmartCardConnectionException, SmartCardServiceException,
			SmartCardInternException {
			int objectID = getObjectID(0x50000000);
			mSmartCard.delete(objectID);
		}

		/**
		 * use clearKeyPair
		 */
		@Deprecated
		public void clearPrivateKey() throws SmartCardConnectionException, SmartCardServiceException,
			SmartCardInternException {
			int objectID = getObjectID(0x70000000);
			mSmartCard.delete(objectID);
		}

		/**
		 * use clearKeyPair
		 */
		@Deprecated
		public void clearPublicKey() throws SmartCardConnectionException, SmartCardServiceException,
			SmartCardInternException {
			int objectID = getObjectID(0x60000000);
			mSmartCard.delete(objectID);
		}

		/**
		 * Creates the 0x70000000 object, the one sign and decrypt use, with the byte size from
		 * getKeyLengthInByte.
		 */
		public void createKeyPair(KeyLength length) throws SmartCardConnectionException, SmartCardServiceException,
			SmartCardInternException {
			int objectID = getObjectID(0x70000000);
			int keyLength = getKeyLengthInByte(length);
			mSmartCard.create(objectID, keyLength);
		}

		public byte[] decrypt(byte[] input) throws SmartCardConnectionException, SmartCardServiceException,
			SmartCardInternException {
			// The output buffer matches the input size; the length the service returns is not
			// used, and unpad works on the whole buffer.
			byte[] padded = new byte[input.length];
			int objectID = getObjectID(0x70000000);
			mSmartCard.decrypt(objectID, input, padded);
			return unpad(padded);
		}

		public byte[] encrypt(byte[] input) throws SmartCardConnectionException, SmartCardServiceException,
			SmartCardInternException, SmartCardIllegalBlockSizeException {
			// The block size is read from the stored public key on every call, so encrypting costs
			// an extra service read.
			int objectID = getObjectID(0x60000000);
			int keyLength = getKeyLength();
			byte[] padded = padForPublicKey(input, keyLength);
			byte[] result = new byte[keyLength];
			mSmartCard.encrypt(objectID, padded, result);
			return result;
		}

		public X509Certificate getCertificate() throws SmartCardConnectionException, SmartCardServiceException,
			SmartCardInternException, CertificateException {
			byte[] certificateRaw = getCertificateRaw();
			X509Certificate certificate = null;
			// Parses the DER or PEM bytes read from the slot; malformed or empty data raises
			// CertificateException.
			CertificateFactory factory = CertificateFactory.getInstance("X.509");
			if (factory != null) {
				InputStream in = new ByteArrayInputStream(certificateRaw);
				certificate = (X509Certificate) factory.generateCertificate(in);
			}
			return certificate;
		}

		public byte[] getCertificateRaw() throws SmartCardConnectionException, SmartCardServiceException,
			SmartCardInternException {
			int objectID = getObjectID(0x40000000);
			// Certificates longer than 4096 bytes do not fit this read buffer.
			byte[] buffer = new byte[SIZEOF_CERTIFICATE];
			int length = mSmartCard.read(objectID, buffer);
			return Utils.shrinkByteArray(buffer, length);
		}

		public int getKeyLength() throws SmartCardConnectionException, SmartCardServiceException,
			SmartCardInternException {
			byte[] buffer = new byte[SIZEOF_PUBLIC_KEY];
			int objectID = getObjectID(0x60000000);
			int length = mSmartCard.read(objectID, buffer);
			// The public key object holds two equal segments, the modulus first and right-aligned.
			// The modulus bytes after its leading zeros give the key size.
			int segmentLength = length / 2;
			// E.g. a 1024-bit modulus right-aligned in a 256-byte segment has 128 leading zeros,
			// giving 256 - 128 = 128 bytes.
			int offset = 0;
			while (offset < segmentLength && buffer[offset] == 0) {
				offset += 1;
			}
			return segmentLength - offset;
		}

		public String getName() throws SmartCardConnectionException, SmartCardServiceException,
			SmartCardInternException {
			// Decoded with the platform default charset over only the bytes the service returned.
			byte[] buffer = new byte[SIZEOF_SLOTNAME];
			int objectID = getObjectID(0x50000000);
			int length = mSmartCard.read(objectID, buffer);
			return new String(buffer, 0, length);
		}

		public PublicKey getPublicKey() throws SmartCardConnectionException, SmartCardServiceException,
			SmartCardInternException, InvalidKeySpecException, NoSuchAlgorithmException {
			byte[] publicKeyRaw = getPublicKeyRaw();
			int length = publicKeyRaw.length;
			// The raw object is split in half: first half modulus, second half exponent.
			int segmentLength = length / 2;
			byte[] modulus = new byte[segmentLength];
			System.arraycopy(publicKeyRaw, 0, modulus, 0, segmentLength);
			byte[] publicExponent = new byte[segmentLength];
			// Walks back from the last byte while it is zero, stopping before index segmentLength
			// + 1. E.g. with 512 bytes and an exponent in 256..258 followed by zeros, length ends
			// at 259 and 3 bytes are copied to 253..255.
			for (int i = publicKeyRaw.length - 1; i > segmentLength && publicKeyRaw[i] == 0; i -= 1) {
				length -= 1;
			}
			// drop trailing zeros and right-align the exponent
			System.arraycopy(publicKeyRaw, segmentLength, publicExponent, publicKeyRaw.length - length,
					length - segmentLength);
			// The signum of 1 reads both byte arrays as unsigned, so a leading high bit does not
			// produce a negative modulus.
			RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(new BigInteger(1, modulus), new BigInteger(1,
					publicExponent));
			KeyFactory factory = KeyFactory.getInstance("RSA");
			return factory.generatePublic(publicKeySpec);
		}

		/**
		 * use getPublicKey
		 */
		@Deprecated
		public byte[] getPublicKeyRaw() throws SmartCardConnectionException, SmartCardServiceException,
			SmartCardInternException {
			// Returns the 512-byte layout written by setPublicKey, trimmed to the length the
			// service reports.
			byte[] buffer = new byte[SIZEOF_PUBLIC_KEY];
			int objectID = getObjectID(0x60000000);
			int length = mSmartCard.read(objectID, buffer);
			return Utils.shrinkByteArray(buffer, length);
		}

		public SlotInfo getSlotInfo() throws SmartCardConnectionException, SmartCardServiceException,
			SmartCardInternException {
			// The response holds two bytes per slot: a status byte, then a flag byte for SlotInfo.
			byte[] commandBuffer = new byte[] { (byte) 0xba, 0x40, 0x00, 0x00, (byte) 0xff };
			byte[] responseBuffer = new byte[20];

			int length = mSmartCard.apdu(commandBuffer, responseBuffer);
			// Java assertions are disabled by default, so normally a short response is not caught
			// here.
			assert (length == responseBuffer.length);

			// E.g. SLOT1 reads status at index 2 and flags at 3, and SLOT8 reads 16 and 17; a
			// non-zero status throws.
			byte value = responseBuffer[getObjectID(0) * 2];
			if (value != 0) {
				throw new SmartCardServiceException("Invalid slot info");
			}
			return new SlotInfo(responseBuffer[getObjectID(0) * 2 + 1]);
		}

		/**
		 * Loads the keystore with the given password and walks every alias. Each alias that has a
		 * private key, a certificate and a public key is written to this slot, so with several
		 * such aliases the last one processed remains.
		 */
		public void importPkcs12(InputStream in, char[] password) throws SmartCardConnectionException,
			SmartCardServiceException, SmartCardInternException, CertificateException {
			KeyStore keyStore;
			try {
				keyStore = KeyStore.getInstance("PKCS12");
				try {
					keyStore.load(in, password);
				} catch (NoSuchAlgorithmException e) {
					throw new SmartCardServiceException(e);
				} catch (IOException e) {
					throw new SmartCardServiceException(e);
				}
				Enumeration<String> aliases = keyStore.aliases();
				while (aliases.hasMoreElements()) {
					String currentAlias = aliases.nextElement();
					try {
						// A non-RSA key or certificate here throws ClassCastException, which is
						// not wrapped.
						RSAPrivateCrtKey privateKey = (RSAPrivateCrtKey) keyStore.getKey(currentAlias, password);
						if (privateKey != null) {
							X509Certificate certificate = (X509Certificate) keyStore.getCertificate(currentAlias);
							if (certificate != null) {
								RSAPublicKey publicKey = (RSAPublicKey) certificate.getPublicKey();
								if (publicKey != null) {
									// Public key first, then private key, then certificate; a
									// failure midway leaves the slot partly written.
									setPublicKey(publicKey);
									setPrivateKey(privateKey);
									setCertificate(certificate);
								}
							}
						}
					} catch (NoSuchAlgorithmException e) {
						throw new SmartCardServiceException(e);
					} catch (UnrecoverableKeyException e) {
						throw new SmartCardServiceException(e);
					}
				}
			} catch (KeyStoreException e1) {
				Log.d("SmartCardApi", e1.getMessage());
				throw new SmartCardServiceException(e1);
			}
		}

		public boolean isEmpty() throws SmartCardConnectionException, SmartCardServiceException,
			SmartCardInternException {
			// One slot-info command per call, no caching.
			return getSlotInfo().isEmpty();
		}

		public void setCertificate(X509Certificate certificate) throws SmartCardConnectionException,
			SmartCardServiceException, SmartCardInternException, CertificateEncodingException {
			// getEncoded gives the DER form, which getCertificate parses back.
			byte[] certificateRaw = certificate.getEncoded();
			setCertificateRaw(certificateRaw);
		}

		public void setCertificateRaw(byte[] certificate) throws SmartCardConnectionException,
			SmartCardServiceException, SmartCardInternException {
			int objectID = getObjectID(0x40000000);
			mSmartCard.write(objectID, certificate);
		}

		public void setName(String name) throws SmartCardConnectionException, SmartCardServiceException,
			SmartCardInternException {
			// Encoded with the platform default charset; getName reads at most 256 bytes back.
			byte[] buffer = name.getBytes();
			int objectID = getObjectID(0x50000000);
			mSmartCard.write(objectID, buffer);
		}

		public void setPrivateKey(RSAPrivateCrtKey privateKey) throws SmartCardConnectionException,
			SmartCardServiceException, SmartCardInternException {
			// BigInteger.toByteArray is big-endian two's complement, so a value with its top bit
			// set gains a leading zero byte.
			byte[] dp = privateKey.getPrimeExponentP().toByteArray(); // dp
			byte[] dq = privateKey.getPrimeExponentQ().toByteArray(); // dq
			byte[] p = privateKey.getPrimeP().toByteArray(); // p
			byte[] q = privateKey.getPrimeQ().toByteArray(); // q
			byte[] u = privateKey.getCrtCoefficient().toByteArray(); // U

			// Five segments at fixed offsets: dp at 0, dq at 128, p at 256, q at 384, CRT
			// coefficient at 512.
			byte[] nk = new byte[SIZEOF_PRIVATE_KEY];
			Utils.alignByteArrayLeft(nk, dp, SIZEOF_PRIVATE_KEY_SEGMENT, 0);
			Utils.alignByteArrayLeft(nk, dq, SIZEOF_PRIVATE_KEY_SEGMENT, 1);
			Utils.alignByteArrayLeft(nk, p, SIZEOF_PRIVATE_KEY_SEGMENT, 2);
			Utils.alignByteArrayLeft(nk, q, SIZEOF_PRIVATE_KEY_SEGMENT, 3);
			Utils.alignByteArrayLeft(nk, u, SIZEOF_PRIVATE_KEY_SEGMENT, 4);

			setPrivateKeyRaw(nk);
		}

		/**
		 * use setPrivateKey
		 */
		@Deprecated
		public void setPrivateKeyRaw(byte[] privateKey) throws SmartCardConnectionException, SmartCardServiceException,
			SmartCardInternException {
			int objectID = getObjectID(0x70000000);
			mSmartCard.write(objectID, privateKey);
		}

		public void setPublicKey(RSAPublicKey publicKey) throws SmartCardConnectionException,
			SmartCardServiceException, SmartCardInternException {
			byte[] modulus = publicKey.getModulus().toByteArray();
			byte[] exponent = publicKey.getPublicExponent().toByteArray();

			// Modulus right-aligned in bytes 0..255 and exponent in 256..511; getKeyLength relies
			// on the modulus being right-aligned.
			byte[] nk = new byte[512];
			Utils.alignByteArrayRight(nk, modulus, SIZEOF_PUBLIC_KEY_SEGMENT, 0);
			Utils.alignByteArrayRight(nk, exponent, SIZEOF_PUBLIC_KEY_SEGMENT, 1);

			setPublicKeyRaw(nk);
		}

		/**
		 * use setPublicKey
		 */
		@Deprecated
		public void setPublicKeyRaw(byte[] publicKey) throws SmartCardConnectionException, SmartCardServiceException,
			SmartCardInternException {
			int objectID = getObjectID(0x60000000);
			mSmartCard.write(objectID, publicKey);
		}

		public byte[] sign(byte[] data) throws SmartCardConnectionException, SmartCardServiceException,
			SmartCardInternException {
			// Reads up to 256 bytes and trims to the length the service returns.
			byte[] buffer = new byte[SIZEOF_SIGNATURE];
			int objectID = getObjectID(0x70000000);
			int length = mSmartCard.sign(objectID, data, buffer);
			return Utils.shrinkByteArray(buffer, length);
		}

		public byte[] verify(byte[] input) throws SmartCardConnectionException, SmartCardServiceException,
			SmartCardInternException {
			// Runs the public-key operation on the 0x60000000 object and strips the padding,
			// returning the recovered block contents.
			int objectID = getObjectID(0x60000000);
			byte[] padded = new byte[input.length];
			mSmartCard.encrypt(objectID, input, padded);
			return unpad(padded);
		}

		/**
		 * Bit flags from the slot-info flag byte; each has* method tests one bit.
		 */
		public static final class SlotInfo {
			final static byte SLOTINFO_CERTIFICATE = 0x01;
			final static byte SLOTINFO_PRIVATE_KEY = 0x02;
			final static byte SLOTINFO_PUBLIC_KEY = 0x04;
			final static byte SLOTINFO_SLOTNAME = 0x08;

			byte mRaw;

			protected SlotInfo(byte value) {
				mRaw = value;
			}

			public boolean hasCertificate() {
				return (mRaw & SLOTINFO_CERTIFICATE) != 0;
			}

			public boolean hasName() {
				return (mRaw & SLOTINFO_SLOTNAME) != 0;
			}

			public boolean hasPrivateKey() {
				return (mRaw & SLOTINFO_PRIVATE_KEY) != 0;
			}

			public boolean hasPublicKey() {
				return (mRaw & SLOTINFO_PUBLIC_KEY) != 0;
			}

			/**
			 * True only when no bit is set at all, so an unknown bit above 0x08 also makes the
			 * slot count as not empty.
			 */
			public boolean isEmpty() {
				return mRaw == 0x00;
			}
		}
	};

	public static enum KeyLength {
		KeyLength768Bit, KeyLength1024Bit, KeyLength2048Bit
	};

	public interface OnConnectionListener {
		void onConnected();

		void onDisconnected();
	}

	/**
	 * Carries the connection state into a posted Runnable, so the listener runs on the Handler's
	 * thread.
	 */
	private class OnConnectionListenerHandler implements Runnable {

		boolean mConnected;

		public OnConnectionListenerHandler(boolean connected) {
			mConnected = connected;
		}

		@Override
		public void run() {
			// The listener is read when the Runnable runs, so one set after posting still receives
			// the event.
			if (mConnectionListener != null) {
				if (mConnected) {
					mConnectionListener.onConnected();
				} else {
					mConnectionListener.onDisconnected();
				}
			}
		}
	}

	public interface OnStatusChangedListener {
		public enum Status {
			Inserted, Ejected
		};

		void onStatusChanged(Status status);
	}

	protected class OnStatusChangedListenerHandler implements Runnable {

		OnStatusChangedListener.Status mStatus;

		public OnStatusChangedListenerHandler(OnStatusChangedListener.Status status) {
			mStatus = status;
		}

		@Override
		public void run() {
			// Events that arrive with no listener set are dropped.
			if (mStatusChangedListener != null) {
				mStatusChangedListener.onStatusChanged(mStatus);
			}
		}
	}
}
